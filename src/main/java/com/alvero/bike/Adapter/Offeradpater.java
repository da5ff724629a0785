/*
 * Lists offers from five parallel lists indexed by row position: the offer's picture, heading,
 * description and date.
 */
package com.alvero.bike.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvero.bike.Other.ImageLoader;
import com.alvero.bike.R;

import java.util.ArrayList;

/**
 * Rows come from index position, not from Offer_bean objects, so all five lists must stay in the
 * same order.
 */
public class Offeradpater extends BaseAdapter {

    Context con;
    /**
     * Each list is replaced by the caller's list in the constructor, so a change the caller makes
     * to its list shows here after notifyDataSetChanged.
     */
    ArrayList<String> EVENTIDArray = new ArrayList<String>();
    ArrayList<String> EVENTDateArray = new ArrayList<String>();
    ArrayList<String> EVENTTitleArray = new ArrayList<String>();
    ArrayList<String> EVENTDescArray = new ArrayList<String>();
    ArrayList<String> EVENTImageArray = new ArrayList<String>();
    ImageLoader imageLoader;
    private final LayoutInflater mInflater;

    public Offeradpater(ArrayList<String> id, ArrayList<String> date, ArrayList<String> title,
                        ArrayList<String> desc, ArrayList<String> img, Context con) {
        mInflater = LayoutInflater.from(con);
        EVENTIDArray = id;
        EVENTDateArray = date;
        EVENTTitleArray = title;
        EVENTDescArray = desc;
        EVENTImageArray = img;
        imageLoader = new ImageLoader(con);
        this.con = con;
    }

    @Override
    public int getCount() {
        // The row count comes from the id list only. The date, title, description and image lists
        // must be at least as long, or get(position) throws for the extra rows.
        return EVENTIDArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the offer's id string, not a bean.
        return EVENTIDArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in as the row id, so ids are not stable when the lists change.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The layout is inflated and its views looked up only for a new row. A recycled row reuses
        // the holder kept in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_offer, parent, false);
            holder = new ViewHolder();

            holder.eventimg = (ImageView) convertView.findViewById(R.id.row_offer_image);
            holder.eventTitle = (TextView) convertView.findViewById(R.id.row_offer_heading);
            holder.eventDesc = (TextView) convertView.findViewById(R.id.row_offer_description);
            holder.eventDate = (TextView) convertView.findViewById(R.id.row_offer_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All four views are set on every call, so a recycled row never keeps the previous offer's
        // text or picture.
        holder.eventTitle.setText(EVENTTitleArray.get(position));
        holder.eventDesc.setText(EVENTDescArray.get(position));
        holder.eventDate.setText(EVENTDateArray.get(position));
        imageLoader.DisplayImage(EVENTImageArray.get(position), holder.eventimg);

        return convertView;
    }

    /**
     * Caches the four child views of one row, so scrolling skips findViewById.
     */
    private class ViewHolder {
        ImageView eventimg;
        TextView eventTitle, eventDesc, eventDate;
    }
}
