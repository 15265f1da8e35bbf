/*
 * Lists share targets for an AdapterView. Each row is a plain TextView showing the label at its
 * position, while getItem returns the ResolveInfo at the same index, so both lists must keep the
 * same order.
 */
package com.app.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per share target, showing its label. The two lists are index-aligned.
 */
public class ShareAdapter extends BaseAdapter {
    private Context context;
    private List<ResolveInfo> activities;
    private List<String> labels;

    public ShareAdapter(Context context, List<ResolveInfo> activities, List<String> labels) {
        this.context = context;
        this.activities = activities;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        // The row count follows labels, so activities needs at least as many entries for getItem
        // to work at every position.
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        // Only new rows are styled, since recycled rows keep their padding and text style; every
        // row gets its text set below.
        if (row == null) {
            row = new TextView(context);
            // 16dp of padding converted to pixels, for example 32 px on a screen of density 2.0.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(0xFF000000);
        }
        row.setText(labels.get(position));
        return row;
    }
}
