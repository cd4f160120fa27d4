/*
 * Binds row_data rows in a RecyclerView to position i of three string lists, one list per
 * TextView. The view holder looks up the three TextViews once when a row is inflated, and
 * onBindViewHolder fills them for each position it is given.
 */
package com.lordevo.wmalu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows three texts per row, taken from three parallel string lists.
 */
public class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> {

    /**
     * These are the caller's lists. Changes to them show up on the next bind, but RecyclerView
     * only rebinds after it is notified.
     */
    private final ArrayList<String> first, second, third;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once per inflated row, so binding does no view lookups.
         */
        private TextView firstText, secondText, thirdText;

        public MyViewHolder(View view) {
            super(view);
            firstText = view.findViewById(R.id.first);
            secondText = view.findViewById(R.id.second);
            thirdText = view.findViewById(R.id.third);
        }
    }

    /**
     * Keeps the caller's list objects rather than copies, like DataAdapter2.
     */
    public DataAdapter(MainActivity activity, ArrayList<String> firstList, ArrayList<String> secondList, ArrayList<String> thirdList) {
        first = firstList;
        second = secondList;
        third = thirdList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_data, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // second and third must be at least as long as first. The row count comes from first only,
        // so a shorter list throws IndexOutOfBoundsException here.
        holder.firstText.setText(first.get(position));
        holder.secondText.setText(second.get(position));
        holder.thirdText.setText(third.get(position));
    }

    // The row count follows the first list only.
    @Override
    public int getItemCount() {
        return first.size();
    }
}
