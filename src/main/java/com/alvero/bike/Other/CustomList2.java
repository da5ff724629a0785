/*
 * Binds each row's text and icon from the same index of title and imageId. The count comes from
 * title through the superclass, so imageId must be at least as long.
 */
package com.alvero.bike.Other;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvero.bike.R;

/**
 * ListView rows of an icon and its title, from two arrays in the same order.
 */
public class CustomList2 extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] title;
    private final Integer[] imageId;

    public CustomList2(Activity context, String[] title, Integer[] imageId) {
        // The layout id given here is not used for drawing, because getView inflates the row
        // itself.
        super(context, R.layout.row_share, title);
        this.context = context;
        this.title = title;
        this.imageId = imageId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call, and the recycled view passed in is ignored.
        View rowView = inflater.inflate(R.layout.row_share, parent, false);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.row_share_title);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.row_share_icon);
        txtTitle.setText(title[position]);
        imageView.setImageResource(imageId[position]);
        return rowView;
    }
}
