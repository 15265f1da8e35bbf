/*
 * Lists category names as tappable labels, colouring the one at index selected blue and the others
 * grey. A tap only reports its position through onCategorySelected. The highlight moves only when
 * the caller passes a position back through setPosition, which rebinds every row.
 */
package com.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.editorji.AppController;
import com.app.editorji.R;

import java.util.ArrayList;
import java.util.List;

public class AddVideoCategoryAdapter extends RecyclerView.Adapter<AddVideoCategoryAdapter.MyViewHolder> {

    Context context;
    public List<String> categories = new ArrayList<>();
    AppController app;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            name=(TextView)view.findViewById(R.id.name);
        }
    }


    public AddVideoCategoryAdapter(Context context, List<String> categories,onCategorySelected listener) {
        this.context = context;
        this.categories = categories;
        app=AppController.getInstance();
        this.listener=listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_add_video_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.name.setText(categories.get(position));
        // selected starts at 0, so the first category is highlighted until setPosition is called;
        // a position outside the list highlights none.
        if(position==selected){
            holder.name.setTextColor(Color.parseColor("#0766fb"));
        }else{
            holder.name.setTextColor(Color.parseColor("#808080"));
        }
        holder.name.setTag(position);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read back from the tag rather than captured, so the value set on
                // the latest bind is used.
                int position=Integer.parseInt(view.getTag().toString());
                AddVideoCategoryAdapter.this.listener.onSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Index of the highlighted category, changed only through setPosition.
     */
    int selected=0;
    onCategorySelected listener;

    public interface onCategorySelected{
        void onSelected(int pos);
    }

    /**
     * Stores the new highlight and rebinds all rows so the old one turns grey and the new one
     * blue.
     */
    public void setPosition(int position) {
        this.selected=position;
        notifyDataSetChanged();
    }
}
