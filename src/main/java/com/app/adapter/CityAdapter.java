/*
 * Shows a searchable list of State names as checkable rows and reports each selection change to an
 * OnCityUpdate listener. It keeps two lists: states, the full set, and searchedstates, the one
 * actually displayed. The constructor and setStates make searchedstates a new list holding the
 * same State objects, so the two lists can differ in membership while sharing entries. A null
 * entry in the displayed list draws a blue line in place of a name. Clicks go through
 * changeSelection, which updates matching names in both lists, requests a rebind and then calls
 * the listener.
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

import com.app.editorji.R;
import com.app.models.State;
import com.app.views.FontCache;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.MyViewHolder> {

    Context context;
    public ArrayList<State> states = new ArrayList<>();
    public ArrayList<State> searchedstates = new ArrayList<>();
    OnCityUpdate listener;

    public CityAdapter(Context context, ArrayList<State> states, OnCityUpdate listener) {
        this.context = context;
        this.states = states;
        this.searchedstates = new ArrayList<>(states);
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView name;
        View blueline;
        public MyViewHolder(View view) {
            super(view);
            name = (CheckedTextView) view.findViewById(R.id.name);
            blueline = view.findViewById(R.id.blueline);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_city_selection, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        State state = searchedstates.get(position);

        // Null entries act as separators: the blue line is shown, the name is hidden, and no click
        // handler is attached on this path.
        if(state == null){
            holder.blueline.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.INVISIBLE);

        }else {
            holder.blueline.setVisibility(View.INVISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(state.getName());

            // The check flag is a "Yes"/"No" string compared without regard to case; any other
            // value counts as unchecked.
            if (state.getIs_check().equalsIgnoreCase("Yes")) {
                holder.name.setChecked(true);
                holder.name.setTextColor(Color.parseColor("#0766fb"));
                Typeface tf = FontCache.getTypeface("fontMuliBlack.ttf", context);
                holder.name.setTypeface(tf);
            } else {
                holder.name.setChecked(false);
                holder.name.setTextColor(Color.parseColor("#000000"));
                Typeface tf = FontCache.getTypeface("fontMuliSemiBold.ttf", context);
                holder.name.setTypeface(tf);
            }

            holder.name.setTag(position);

            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CheckedTextView txt = (CheckedTextView) v;
                    int statePos = Integer.parseInt(v.getTag().toString());
                    // The tag holds an index into searchedstates, the displayed list, so the name
                    // is taken from that list rather than from states.
                    String stateName = searchedstates.get(statePos).getName();

                    // The view is not toggled here. Passing the opposite of its current check
                    // state lets changeSelection update the models, and the rebind that follows
                    // redraws the row.
                    changeSelection(stateName,!txt.isChecked());
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return searchedstates.size();
    }

    public ArrayList<State> getStates(){
        return  states;
    }

    /**
     * Replaces the displayed list without a refresh, so the change appears only after the adapter
     * is notified.
     */
    public void setSearchedStates(ArrayList<State> searchedstates){
        this.searchedstates = searchedstates;
    }

    /**
     * Resets the displayed list to a fresh copy of the full list, which drops any search filter.
     */
    public void setStates(ArrayList<State> states){
        this.states = states;
        this.searchedstates = new ArrayList<>(states);
    }

    // function to change city selection state
    public void changeSelection(String stateName, boolean isSelected){

        for (int i = 0; i < states.size(); i++) {

                if(states.get(i) != null)
                if (stateName.equalsIgnoreCase(states.get(i).getName())) {
                    states.get(i).setIs_check(isSelected?"Yes":"No");
                }
        }

        for (int i = 0; i < searchedstates.size(); i++) {

                if(searchedstates.get(i) != null)
                if (stateName.equalsIgnoreCase(searchedstates.get(i).getName())) {
                    searchedstates.get(i).setIs_check(isSelected?"Yes":"No");
                }
        }

        notifyDataSetChanged();
        listener.onUpdated();
    }

    public interface OnCityUpdate{
        void onUpdated();
    }

}
