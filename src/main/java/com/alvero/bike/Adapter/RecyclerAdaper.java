/*
 * Binds feedback rows from four lists read at the same position. getItemCount uses names, so
 * ratings, comments and dates must be at least as long. onCreateViewHolder inflates row_feedback,
 * and the ViewHolder looks up its four views once. onBindViewHolder then only fills them for
 * whichever position the RecyclerView asks for.
 */
package com.alvero.bike.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvero.bike.R;

import java.util.ArrayList;

/**
 * Feedback rows: name, rating, comment and date, from four parallel lists.
 */
public class RecyclerAdaper extends RecyclerView.Adapter<RecyclerAdaper.ViewHolder> {

    ArrayList<String> names;
    ArrayList<String> ratings;
    ArrayList<String> comments;
    ArrayList<String> dates;
    Context context;

    public RecyclerAdaper(ArrayList<String> names, ArrayList<String> ratings, ArrayList<String> comments,
                          ArrayList<String> dates, Context context) {
        this.names = names;
        this.ratings = ratings;
        this.comments = comments;
        this.dates = dates;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row the parent's layout params and
        // leaves attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feedback, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(names.get(position));
        // Ratings arrive as strings, e.g. "3.5" becomes 3.5f. A null or non-numeric string makes
        // parseFloat throw while the row is bound.
        holder.rating.setRating(Float.parseFloat(ratings.get(position)));
        holder.comment.setText(comments.get(position));
        holder.date.setText(dates.get(position));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, comment, date;
        RatingBar rating;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.row_feedback_name);
            rating = (RatingBar) itemView.findViewById(R.id.row_feedback_rating);
            comment = (TextView) itemView.findViewById(R.id.row_feedback_comment);
            date = (TextView) itemView.findViewById(R.id.row_feedback_date);
        }
    }
}
