/*
 * Feeds rows of photos, each with an id label, from two parallel lists indexed by position.
 * getView reuses rows through a ViewHolder tag and asks the shared ImageLoader to put the image
 * URL at that position into the row's ImageView.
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

import org.json.JSONObject;

public class GalleryAdapter extends BaseAdapter {

    Context con;
    ArrayList<String> EVENTIDArray = new ArrayList<String>();
    ArrayList<String> EVENTImageArray = new ArrayList<String>();
    /**
     * Static and reassigned by every constructor call, so the last GalleryAdapter created decides
     * the loader all instances use.
     */
    public static ImageLoader imageLoader;
    public int position;
    private final LayoutInflater mInflater;
    public JSONObject json;
    public GalleryAdapter(ArrayList<String> Id, ArrayList<String> img, Context con) {

        mInflater = LayoutInflater.from(con);
        EVENTIDArray = Id;
        EVENTImageArray = img;
        imageLoader = new ImageLoader(con.getApplicationContext());
        this.con = con;
    }

    @Override
    public int getCount() {

        // The image list sets the count, so the id list must be at least as long.
        return EVENTImageArray.size();
    }

    @Override
    public Object getItem(int index) {

        return EVENTImageArray.get(index);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_view, null);
            holder = new ViewHolder();

            holder.eventID = (TextView) convertView.findViewById(R.id.id);
            holder.eventimg  = (ImageView) convertView.findViewById(R.id.imgstyle);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

           // Filled on every bind, not only at creation, because a recycled row still shows its
           // previous position's id.
           holder.eventID.setText(EVENTIDArray.get(position));

            imageLoader.DisplayImage(EVENTImageArray.get(position), holder.eventimg);
        return convertView;
    }

    private class ViewHolder {
        TextView eventID;
        ImageView eventimg;
    }

}
