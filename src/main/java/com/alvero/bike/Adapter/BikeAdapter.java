/*
 * Backs a list of bikes for sale from ten parallel string lists that the caller fills so that the
 * same index describes the same bike. getView inflates or reuses a row, fills it from those lists
 * at the row's position, colours the tag label and loads the photo through a shared ImageLoader.
 * Tapping a row either warns that the bike is already sold or opens SingleBikeView with every
 * field of that bike as intent extras.
 */
package com.alvero.bike.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.bike.Activity.SingleBikeView;
import com.alvero.bike.Other.ImageLoader;
import com.alvero.bike.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class BikeAdapter extends BaseAdapter {

    Context con;
    ArrayList<String> EVENTIDArray = new ArrayList<String>();
    ArrayList<String> EVENTNameArray = new ArrayList<String>();
    ArrayList<String> EVENTPriceArray = new ArrayList<String>();
    ArrayList<String> EVENTMarketPriceArray = new ArrayList<String>();
    ArrayList<String> EVENTModelArray = new ArrayList<String>();
    ArrayList<String> EVENTDetailArray = new ArrayList<String>();
    ArrayList<String> EVENTBikenoArray = new ArrayList<String>();
    ArrayList<String> EVENTTagArray = new ArrayList<String>();
    ArrayList<String> EVENTImageArray = new ArrayList<String>();
    ArrayList<String> EVENTSERESArray = new ArrayList<String>();
    /**
     * Static, so each new BikeAdapter replaces the loader used by all instances.
     */
    public static ImageLoader imageLoader;
    private final LayoutInflater mInflater;
    public JSONObject json;
    /**
     * Keeps the caller's lists themselves rather than copies, so later changes to them show up the
     * next time rows are drawn.
     */
    public BikeAdapter(ArrayList<String> Id,ArrayList<String> name,ArrayList<String> price,ArrayList<String> marketPrice,ArrayList<String> model,ArrayList<String> detail,ArrayList<String> bikeno,ArrayList<String> tag,ArrayList<String> img,ArrayList<String> series, Context con) {
        mInflater = LayoutInflater.from(con);
        EVENTIDArray = Id;
        EVENTNameArray = name;
        EVENTPriceArray=price;
        EVENTMarketPriceArray=marketPrice;
        EVENTModelArray=model;
        EVENTDetailArray=detail;
        EVENTBikenoArray=bikeno;
        EVENTTagArray=tag;
        EVENTImageArray=img;
        imageLoader=new ImageLoader(con.getApplicationContext());
        EVENTSERESArray=series;
        this.con = con;
    }

    @Override
    public int getCount() {
        // The name list sets the row count, so every other list must hold at least as many entries
        // or getView fails with an index error.
        return EVENTNameArray.size();
    }

    @Override
    public Object getItem(int position) {
        return EVENTNameArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the row layout's own root layout parameters are not
            // applied.
            convertView = mInflater.inflate(R.layout.list_view, null);
            holder = new ViewHolder();

            holder.eventID = (TextView) convertView.findViewById(R.id.id);
            holder.eventName = (TextView) convertView.findViewById(R.id.Bike_name);
            holder.eventbikeno = (TextView) convertView.findViewById(R.id.no);
            holder.eventAMount = (TextView) convertView.findViewById(R.id.Bike_no);
            holder.eventModel = (TextView) convertView.findViewById(R.id.Model_no);
            holder.eventTag = (TextView) convertView.findViewById(R.id.tag);
            holder.eventimg = (ImageView) convertView.findViewById(R.id.gallery);
            // The holder is stored on the row so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

            holder.eventID.setText(EVENTIDArray.get(position));
            holder.eventName.setText(EVENTNameArray.get(position));
            // The price gets Rs appended with no space, e.g. 45000 is shown as 45000Rs.
            holder.eventAMount.setText(EVENTPriceArray.get(position) + "Rs");
            holder.eventModel.setText(EVENTModelArray.get(position));
            holder.eventbikeno.setText(EVENTBikenoArray.get(position));



            // Only the exact text Sale gets a red label; any other tag, including a different
            // case, is shown on green.
            if (EVENTTagArray.get(position).equals("Sale")) {
            holder.eventTag.setText(EVENTTagArray.get(position));
            holder.eventTag.setBackgroundColor(Color.RED);
        }
        else
        {
            holder.eventTag.setText(EVENTTagArray.get(position));
            holder.eventTag.setBackgroundColor(Color.GREEN);

        }

            imageLoader.DisplayImage(EVENTImageArray.get(position), holder.eventimg);

        // A new listener is set on every bind, replacing the one from the row's previous position,
        // so a recycled row acts on its current bike.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same Sale check as the label decides whether the bike can be opened.
                if (EVENTTagArray.get(position).equals("Sale")) {
                    Toast.makeText(v.getContext(), "This Bike Already Buy By Another Customer!", Toast.LENGTH_LONG).show();
                } else {

                    Intent in = new Intent(con, SingleBikeView.class);
                    in.putExtra("idvalue",EVENTIDArray.get(position));
                    in.putExtra("bikevalue",EVENTNameArray.get(position));
                    in.putExtra("modelvalue",EVENTModelArray.get(position));
                    in.putExtra("bikenovalue",EVENTBikenoArray.get(position));
                    in.putExtra("prizevalue",EVENTPriceArray.get(position));
                    // The market price and detail lists are not displayed in the row; they are
                    // passed on only here.
                    in.putExtra("marketprizevalue",EVENTMarketPriceArray.get(position));
                    in.putExtra("detailvalue",EVENTDetailArray.get(position));
                    in.putExtra("seriesvalue",EVENTSERESArray.get(position));
                    con.startActivity(in);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView eventName,eventAMount,eventModel,eventID,eventTag,eventbikeno;
        ImageView eventimg;
    }
}
