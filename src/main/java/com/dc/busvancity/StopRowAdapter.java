/*
 * Builds list rows for stops, each with a name, a number, a vertical list of estimate views and a
 * star checkbox. Row views are recycled through a holder stored as the view's tag. On every bind,
 * the estimate views are rebuilt from a fresh EstimateArrayAdapter over that row's estimates. The
 * star state comes from the database, looked up by the stop number with its markup stripped.
 */
package com.dc.busvancity;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class StopRowAdapter extends ArrayAdapter<StopRow> {

    Context context;
    int layoutResourceId;
    ArrayList<StopRow> data = null;

    public StopRowAdapter(Context context, int layoutResourceId, ArrayList<StopRow> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        StopRowHolder holder = null;
        // Read before the null check because building a new row also needs this row's estimates.
        StopRow stopRow = data.get(position);

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new StopRowHolder();
            holder.adapter = new EstimateArrayAdapter(context, R.layout.estimate_row, stopRow.estimates);
            holder.stopName = (FadedTextView) row.findViewById(R.id.stopName);
            holder.stopNo = (TextView) row.findViewById(R.id.stopNo);
            holder.estimates = (LinearLayout) row.findViewById(R.id.estimates);

            // Estimate views are created with no parent and added one by one to the vertical
            // layout.
            for (int i = 0; i < holder.adapter.getCount(); i++) {
                View item = holder.adapter.getView(i, null, null);
                holder.estimates.addView(item);
            }

            holder.starredCheckBox = (CheckBox) row.findViewById(R.id.starred_button);

            row.setTag(holder);

        } else {
            holder = (StopRowHolder) row.getTag();
        }

        // Name and number are parsed as HTML, so any markup in them is rendered rather than shown
        // as text.
        holder.stopName.setText(Html.fromHtml(stopRow.stopName));
        holder.stopNo.setText(Html.fromHtml(stopRow.stopNo));
        holder.adapter = new EstimateArrayAdapter(context, R.layout.estimate_row, stopRow.estimates);
        // A recycled row still holds the estimate views of the stop it showed before. Without
        // clearing them, the new estimates would be appended after the old ones.
        holder.estimates.removeAllViews();

        for (int i = 0; i < holder.adapter.getCount(); i++) {
            View item = holder.adapter.getView(i, null, null);
            holder.estimates.addView(item);
        }

        // strip the surrounding markup from the stop number
        String stopNumNoHtml = stopRow.stopNo.substring(3 , stopRow.stopNo.length() - 4);
        // The lookup uses the number with its first 3 and last 4 characters dropped, so
        // "<b>51234</b>" becomes "51234". A stopNo shorter than 7 characters makes the substring
        // throw.
        boolean starred = MainActivity.db.isStopStarred(stopNumNoHtml);

        holder.starredCheckBox.setChecked(starred);

        return row;
    }

    public void refill(ArrayList<StopRow> data) {
        // Clears and re-adds through ArrayAdapter, then notifies once at the end so the list
        // redraws with the new rows.
        this.clear();
        for (StopRow stopRow : data) {
            this.add(stopRow);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts the list given to the constructor, which is the same list the superclass's clear
        // and add change.
        return data.size();
    }

    /**
     * Caches a row's child views and estimate adapter so a recycled row skips the findViewById
     * lookups.
     */
    static class StopRowHolder {
        FadedTextView stopName;
        TextView stopNo;
        LinearLayout estimates;
        EstimateArrayAdapter adapter;
        CheckBox starredCheckBox;
    }

}
