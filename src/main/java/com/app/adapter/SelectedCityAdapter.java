/*
 * Lists chosen State names, each with a delete icon, and leaves removal to the caller. A delete
 * tap only passes the row's name to OnCityUpdate.onUpdated; the adapter changes neither the list
 * nor any flag. Any change to what is shown therefore comes from the caller passing a list through
 * setStates and notifying the adapter.
 */
package com.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.editorji.AppController;
import com.app.editorji.R;
import com.app.models.State;

import java.util.ArrayList;
import java.util.List;

public class SelectedCityAdapter extends RecyclerView.Adapter<SelectedCityAdapter.MyViewHolder> {

    Context context;
    AppController app;
    /**
     * Stored as passed, not copied; setStates swaps the reference.
     */
    public List<State> states = new ArrayList<>();
    OnCityUpdate listener;

    public SelectedCityAdapter(Context context, List<State> states, OnCityUpdate listener) {
        this.context = context;
        this.states = states;
        app = AppController.getInstance();
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView delete;
        public MyViewHolder(View view) {
            super(view);
            delete = (ImageView) view.findViewById(R.id.delete);
            name = (TextView) view.findViewById(R.id.name);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_selected_city, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        State state = states.get(position);
        holder.name.setText(state.getName());

        // The position is kept on the view and read at click time, so it matches states only while
        // the list is unchanged since the last bind.
        holder.delete.setTag(position);

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());

                Log.d("cities adapter","on deleted="+states.get(position).getName());
                // Only the name is sent, so the listener identifies the city by name rather than
                // by position.
                listener.onUpdated(states.get(position).getName());

            }
        });


    }

    @Override
    public int getItemCount() {
        return states.size();
    }

    /**
     * No notify call here; the caller must refresh after replacing the list.
     */
    public void setStates(List<State> states){
        this.states = states;
    }

    public interface OnCityUpdate{
        void onUpdated(String name);
    }

}
