/*
 * Renders a customer's service booking history from ten parallel string lists, one entry per
 * booking at the same index. getView inflates or recycles a single_history_view row and fills
 * bike, model, number, mileage, time, detail, services, booking id and status date. It turns the
 * numeric status code into a label and panel colour, and stripes rows by position. The bike list
 * sets the row count, so the other lists must be at least as long.
 */
package com.alvero.bike.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvero.bike.R;

import java.util.ArrayList;

public class HistoryAdbater extends BaseAdapter {

    Context con;

    private ArrayList<String> EVENTBIKEArray = new ArrayList<String>();
    private ArrayList<String> EVENTBIKEMODELArray = new ArrayList<String>();
    private ArrayList<String> EVENTBIKENOArray = new ArrayList<String>();
    private ArrayList<String> BIkeKM = new ArrayList<String>();
    private ArrayList<String> EVENTTIMEArray = new ArrayList<String>();
    private ArrayList<String> EVENTDETAILArray = new ArrayList<String>();
    private ArrayList<String> EVENTSERVICESArray = new ArrayList<String>();
    private ArrayList<String> EVENTBOOKINGIDArray = new ArrayList<String>();
    private ArrayList<String> EVENTSTATUSArray = new ArrayList<String>();
    private ArrayList<String> EVENTSTATUSDATEArray = new ArrayList<String>();
    private final LayoutInflater mInflater;

    /**
     * Stores references to the caller's lists; nothing is copied or checked for matching lengths.
     */
    public HistoryAdbater(ArrayList<String> bike, ArrayList<String> bikemodel,ArrayList<String> bikeno,ArrayList<String> bickkm,ArrayList<String> time,ArrayList<String> detailarray,ArrayList<String> services,ArrayList<String> bookingid,ArrayList<String> status,ArrayList<String> statusdate, Context con) {
        mInflater = LayoutInflater.from(con);
        EVENTBIKEArray = bike;
        EVENTBIKEMODELArray = bikemodel;
        EVENTBIKENOArray = bikeno;
        BIkeKM = bickkm;
        EVENTTIMEArray = time;
        EVENTDETAILArray = detailarray;
        EVENTSERVICESArray = services;
        EVENTBOOKINGIDArray = bookingid;
        EVENTSTATUSArray = status;
        EVENTSTATUSDATEArray = statusdate;
        this.con = con;
    }

    @Override
    public int getCount() {
        return EVENTBIKEArray.size();
    }

    @Override
    public Object getItem(int position) {
        return EVENTBIKEArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so root layout parameters from the XML are ignored.
            convertView = mInflater.inflate(R.layout.single_history_view, null);
            holder = new ViewHolder();

            holder.eventbike = (TextView) convertView.findViewById(R.id.bike);
            holder.eventbikemodel = (TextView) convertView.findViewById(R.id.bikemodel);
            holder.eventbikeno = (TextView) convertView.findViewById(R.id.bikeno);
            holder.bikekm = (TextView) convertView.findViewById(R.id.bikekm);
            holder.eventtime = (TextView) convertView.findViewById(R.id.datetime);
            holder.eventdetail= (TextView) convertView.findViewById(R.id.detail);
            holder.eventservices = (TextView) convertView.findViewById(R.id.service);
            holder.eventbookingid = (TextView) convertView.findViewById(R.id.bookingid);
            holder.eventstatus = (TextView) convertView.findViewById(R.id.status);
            holder.eventstatusdate = (TextView) convertView.findViewById(R.id.statusdate);
            // The status panel is coloured by status, separately from the row's stripe background.
            holder.statuspanal = (RelativeLayout)convertView.findViewById(R.id.statuspanal);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.eventbike.setText(EVENTBIKEArray.get(position));
        holder.eventbikemodel.setText(EVENTBIKEMODELArray.get(position));
        holder.eventbikeno.setText(EVENTBIKENOArray.get(position));

        // An empty mileage leaves the field blank instead of showing a bare prefix; otherwise 1200
        // is shown as KM 1200.
        if (BIkeKM.get(position).equals("")) {
            holder.bikekm.setText("");
        }
        else
        {
            holder.bikekm.setText("KM " + BIkeKM.get(position));
        }
        holder.eventtime.setText(EVENTTIMEArray.get(position));


        holder.eventdetail.setText(EVENTDETAILArray.get(position));
        holder.eventservices.setText(EVENTSERVICESArray.get(position));

        // For example, an id of 57 reads as Booking Id : 57.
        holder.eventbookingid.setText("Booking Id : "+EVENTBOOKINGIDArray.get(position));

              // String.matches needs the whole code to equal the digit, so 0 to 4 map to Pending,
              // Accepted, Complete, Delivered and Cancel, while a value like 10, or 1 with spaces,
              // matches none. An unmatched code leaves the label and panel colour a recycled row
              // had before, and a fresh row keeps the layout's defaults.
              if (EVENTSTATUSArray.get(position).matches("0")) {
                     holder.eventstatus.setText("Pending");
                     holder.statuspanal.setBackgroundColor(Color.parseColor("#808080"));
              }
              else if  (EVENTSTATUSArray.get(position).matches("1")) {
                     holder.eventstatus.setText("Accepted");
                     holder.statuspanal.setBackgroundColor(Color.parseColor("#15c915"));
              }
               else if (EVENTSTATUSArray.get(position).matches("2")) {
                     holder.eventstatus.setText("Complete");
                     holder.statuspanal.setBackgroundColor(Color.parseColor("#228B22"));
              }
              else if (EVENTSTATUSArray.get(position).matches("3")) {
                     holder.eventstatus.setText("Delivered");
                     holder.statuspanal.setBackgroundColor(Color.parseColor("#5760d6"));
             }
              else if (EVENTSTATUSArray.get(position).matches("4")) {
                     holder.eventstatus.setText("Cancel");
                    holder.statuspanal.setBackgroundColor(Color.parseColor("#d8192c"));
             }


        // The status date is set whatever the status code is.
        holder.eventstatusdate.setText(EVENTSTATUSDATEArray.get(position));

        // Alternates row backgrounds: even positions (0, 2, ...) get light blue and odd ones
        // white; both branches set a colour, so recycled rows never keep the wrong stripe.
        if (position % 2 == 1) {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#CAEAF0"));
        }

        return convertView;
    }

    /**
     * Caches the row's views so getView looks each one up only once per inflated row.
     */
    private class ViewHolder {
        TextView eventbike,eventbikemodel,eventbikeno,eventtime,bikekm,eventdetail,eventservices,eventbookingid,eventstatus,eventstatusdate;
        RelativeLayout statuspanal;
    }
}
