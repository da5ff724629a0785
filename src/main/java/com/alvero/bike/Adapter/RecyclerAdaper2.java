/*
 * Binds one title per row and, on tap, starts an ACTION_VIEW intent for the link at the same
 * index. The titles list sets the count, so links must be at least as long. The click listener is
 * set again on each bind, replacing the one from the row's previous position.
 */
package com.alvero.bike.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvero.bike.R;

import java.util.ArrayList;

/**
 * Tip rows: the title; a tap opens the tip's link.
 */
public class RecyclerAdaper2 extends RecyclerView.Adapter<RecyclerAdaper2.ViewHolder> {

    ArrayList<String> titles;
    ArrayList<String> links;
    Context context;

    public RecyclerAdaper2(ArrayList<String> titles, ArrayList<String> links, Context context) {
        this.titles = titles;
        this.links = links;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tip, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.title.setText(titles.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time through the holder, not captured from the bind,
                // so a row that has moved opens its current link. The system picks the app that
                // handles the URI, e.g. a browser for an http link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(holder.getAdapterPosition())));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.row_tip_title);
        }
    }
}
