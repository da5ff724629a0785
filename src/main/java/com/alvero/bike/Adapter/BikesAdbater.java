/*
 * Adapts a list of Bikes objects to list rows showing name, model and number. getView inflates the
 * bike_v row once per recycled view and caches its three text views in a ViewHolder stored as the
 * view's tag. It then refills them from the Bikes entry at the row's position.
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

public class BikesAdbater extends BaseAdapter {

    Context con;
    ArrayList<Bikes> list;

    private final LayoutInflater mInflater;
    public BikesAdbater(ArrayList<Bikes> list, Context con) {
        mInflater = LayoutInflater.from(con);
        // Keeps the caller's list itself, so the count and rows follow later changes to it once
        // the list view redraws.
        this.list = list;
        this.con = con;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bike_v, null);
            holder = new ViewHolder();

            holder.eventbike = (TextView) convertView.findViewById(R.id.bike);
            holder.eventbikemodel = (TextView) convertView.findViewById(R.id.bikemodel);
            holder.eventbikeno = (TextView) convertView.findViewById(R.id.bikeno);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.eventbike.setText(list.get(position).bike);
        holder.eventbikemodel.setText(list.get(position).bike_model);
        holder.eventbikeno.setText(list.get(position).bike_no);


        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    private class ViewHolder {
        TextView eventbike,eventbikemodel,eventbikeno;
    }
}
