/*
 * Lists messages with their times from two parallel lists passed in by the caller, indexed by row
 * position. getView inflates message_view only for new rows, caches its text views on the view's
 * tag, and refills them for each position.
 */
package com.alvero.bike.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvero.bike.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {

    Context con;
    ArrayList<String> EVENTMessageArray = new ArrayList<String>();
    ArrayList<String> EVENTTimeArray = new ArrayList<String>();
    private final LayoutInflater mInflater;
    public JSONObject json;

    public MessageAdapter(ArrayList<String> messages, ArrayList<String> times, Context con) {
        mInflater = LayoutInflater.from(con);
        EVENTMessageArray = messages;
        // The second list holds the times shown beside each message; it must be at least as long
        // as the message list.
        EVENTTimeArray = times;
        this.con = con;
    }

    @Override
    public int getCount() {
        // The message count alone sets the row count.
        return EVENTMessageArray.size();
    }

    @Override
    public Object getItem(int position) {
        return EVENTMessageArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.message_view, null);
            holder = new ViewHolder();

            holder.eventMessage = (TextView) convertView.findViewById(R.id.message);
            holder.eventTime = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both views are rewritten on every bind, so a recycled row never keeps an earlier message
        // or time.
        holder.eventMessage.setText(EVENTMessageArray.get(position));
        holder.eventTime.setText(EVENTTimeArray.get(position));

        return convertView;
    }

    private class ViewHolder {
        TextView eventMessage, eventphone, eventTime;

    }
}
