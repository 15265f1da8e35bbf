/*
 * Shows a list of times as checkable rows, each with a remove icon, and keeps the selection and
 * deletion state on the AutomaticModels objects themselves. onBindViewHolder turns each stored
 * 24-hour time into lowercase 12-hour text, styles the row by its selected flag, and wires two
 * click handlers that change the list and then rebind every row. The list given to the constructor
 * is edited in place, so the caller reads the result back through getTimeList, and reads removed
 * items that have a non-empty id through getDeletedList.
 */
package com.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.app.editorji.R;
import com.app.models.AutomaticModels;
import com.app.views.FontCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AutomaticAdapter extends RecyclerView.Adapter<AutomaticAdapter.MyViewHolder> {

    /**
     * The caller's own list, not a copy, so removals and selection changes made here are visible
     * to whoever passed it in.
     */
    public ArrayList<AutomaticModels> timeList;
    /**
     * Collects removed items that have a non-empty id, each also flagged deleted, so the caller
     * can act on them later.
     */
    public ArrayList<AutomaticModels> deletedTimes = new ArrayList<>();

    Context context;

    public AutomaticAdapter(ArrayList<AutomaticModels> timeList, Context context) {
        this.timeList = timeList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.automatic_list_resource, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        AutomaticModels models = timeList.get(position);

        // Items already flagged deleted keep their adapter position but collapse on screen. The
        // else branch is needed because a recycled view may still be GONE from an earlier row.
        if (models.isDeleted()) {
            holder.itemView.setVisibility(View.GONE);

        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        //hide first zero from time
        if (getTime(models.getTime()).toLowerCase().startsWith("0")) {
            holder.time.setText(getTime(models.getTime()).toLowerCase().replaceFirst("0", ""));
        } else {
            holder.time.setText(getTime(models.getTime()).toLowerCase());
        }

        if (models.isSelected()) {
            holder.time.setChecked(true);
            holder.time.setTextColor(Color.parseColor("#0766fb"));
            Typeface tf = FontCache.getTypeface("fontMuliBlack.ttf", context);
            holder.time.setTypeface(tf);

        } else {
            holder.time.setChecked(false);
            holder.time.setTextColor(Color.parseColor("#000000"));
            Typeface tf = FontCache.getTypeface("fontMuliSemiBold.ttf", context);
            holder.time.setTypeface(tf);
        }

        // INVISIBLE rather than GONE keeps the icon's space in the row layout.
        if (!models.isCanDelete()) {
            holder.removetime.setVisibility(View.INVISIBLE);
        } else {
            holder.removetime.setVisibility(View.VISIBLE);
        }

        // The handlers below read the position from these tags at click time. Each
        // notifyDataSetChanged rebinds the rows, which refreshes the tags after a removal shifts
        // the indexes.
        holder.time.setTag(position);
        holder.removetime.setTag(position);

        holder.time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());

                CheckedTextView txt = (CheckedTextView) v;
                // The view's checked state is flipped first and then copied to the model. The
                // rebind that follows restyles the colour and font from the model.
                txt.toggle();

                if (txt.isChecked()) {
                    timeList.get(position).setSelected(true);
                } else {
                    timeList.get(position).setSelected(false);
                }
                notifyDataSetChanged();
            }
        });

        holder.removetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = Integer.parseInt(view.getTag().toString());
                // Items with an empty id are dropped from the list without being recorded. Other
                // items are flagged deleted and kept in deletedTimes.
                if(!timeList.get(position).getId().equals("")) {

                    timeList.get(position).setDeleted(true);
                    deletedTimes.add(timeList.get(position));
                }
                timeList.remove(position);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return timeList.size();
    }

    /**
     * Converts a "HH:mm:ss" string to "hh:mm aa" form, for example "14:30:00" to "02:30 PM", with
     * the am/pm text taken from the default locale. If parsing fails, the stack trace is printed
     * and the input is returned unchanged.
     */
    String getTime(String time) {

        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm aa");
        try {
            Date _24HourDt = _24HourSDF.parse(time);
            return _12HourSDF.format(_24HourDt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    // method to get time list from adapter
    public ArrayList<AutomaticModels> getTimeList() {
        return timeList;
    }

    // method to get deleted time list from adapter
    public ArrayList<AutomaticModels> getDeletedList() {
        return deletedTimes;
    }


    /**
     * Holds the checkable time text and the remove icon, looked up once for each inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView time;
        ImageView removetime;

        public MyViewHolder(View view) {
            super(view);
            time = (CheckedTextView) view.findViewById(R.id.time);
            removetime = (ImageView) view.findViewById(R.id.removeTime);
        }
    }
}
