/*
 * Shows VideoModels as cards with a title and a thumbnail loaded through Volley, styled by each
 * video's selected flag. Thumbnail taps are handed to a PlayListener as a position. The adapter
 * never changes selection itself; it only reads isSelected while binding, so the caller decides
 * what a tap does and when to refresh. setData swaps the list reference without notifying, and
 * getData returns that same list. The options layout in each card is hidden on every bind.
 */
package com.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.app.editorji.AppController;
import com.app.editorji.R;
import com.app.models.VideoModels;

import java.util.ArrayList;

public class PopularSearchCardAdapter extends RecyclerView.Adapter<PopularSearchCardAdapter.MyViewHolder> {

    /**
     * The constructor and setData replace this list; the empty list is only a default.
     */
    private ArrayList<VideoModels> cardList = new ArrayList<VideoModels>();
    private Context mContext;
    AppController app;
    PlayListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public NetworkImageView imageView;
        public TextView newsTitle;
        LinearLayout options;
        RelativeLayout addplay;
        RelativeLayout add;
        FrameLayout selected;
        TextView seprator;

        public MyViewHolder(View view) {
            super(view);
            imageView = (NetworkImageView) view.findViewById(R.id.thumbnail_news_cast);
            newsTitle = (TextView) view.findViewById(R.id.newsTitle);
            options = (LinearLayout) view.findViewById(R.id.options_layout);
            addplay = (RelativeLayout) view.findViewById(R.id.addplay);
            add = (RelativeLayout) view.findViewById(R.id.add);
            selected = (FrameLayout) view.findViewById(R.id.selected);
            seprator = (TextView) view.findViewById(R.id.seprator);
        }
    }


    public PopularSearchCardAdapter(Context mContext, ArrayList<VideoModels> cardList, PlayListener listener) {
        // The list is stored as passed, not copied.
        this.cardList = cardList;
        this.mContext = mContext;

        Log.d("add video card adapter","in size=" + cardList.size());
        app = AppController.getInstance();
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_card, null);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        VideoModels video = cardList.get(position);
        holder.newsTitle.setText(video.getVideoName());

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        // The placeholder is shown while loading and on error. setImageUrl lets the view load
        // the URL itself and drop a pending request for an earlier URL when the row is recycled.
        holder.imageView.setDefaultImageResId(R.mipmap.placeholder);
        holder.imageView.setErrorImageResId(R.mipmap.placeholder);
        holder.imageView.setImageUrl(video.getVideoThumbnailUrl(), imageLoader);

        // Hidden on every bind, whatever its state was on a recycled card.
        holder.options.setVisibility(View.GONE);

        // Selected cards show the overlay, a blue title and a gradient separator. The else branch
        // resets all three because a recycled card may still carry the selected look.
        if(video.isSelected()){
            holder.selected.setVisibility(View.VISIBLE);
            holder.newsTitle.setTextColor(Color.parseColor("#0766fb"));
            holder.seprator.setBackgroundResource(R.drawable.blue_gradient);
        }else {
            holder.selected.setVisibility(View.GONE);
            holder.newsTitle.setTextColor(Color.parseColor("#b3000000"));
            holder.seprator.setBackgroundColor(Color.parseColor("#eaeaea"));
        }

        // The thumbnail's tag is an OptionsView while the other views hold a bare Integer, so each
        // click handler must read its tag as the matching type.
        holder.imageView.setTag(new OptionsView(holder.options,position));
        holder.newsTitle.setTag(position);
        holder.addplay.setTag(position);
        holder.add.setTag(position);
        holder.selected.setTag(position);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos = ((OptionsView)v.getTag()).position;

                Log.d("add card","position="+pos+" selected="+cardList.get(pos).isSelected()+" id="+cardList.get(pos).getVideoId());
                // Only the position is passed on, so the listener resolves it against the list it
                // holds.
                listener.onPlay(pos);

            }
        });


    }

    /**
     * No notify call here; the caller must refresh the adapter after swapping the data.
     */
    public void setData(ArrayList<VideoModels> data){
        this.cardList = data;
    }

    public ArrayList<VideoModels> getData(){
        return this.cardList;
    }

    @Override
    public int getItemCount() {
        return cardList.size();
    }

    public interface PlayListener{
        void onPlay(int position);
    }

    /**
     * Pairs a card's options layout with its bound position so that one view tag can carry both.
     */
    class OptionsView{
        LinearLayout options;
        int position;

        OptionsView(LinearLayout options, int position) {
            this.options = options;
            this.position = position;
        }
    }

}
