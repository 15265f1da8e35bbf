/*
 * Shows VideoModels as selectable cards, each with a title and a thumbnail loaded through Volley,
 * and reports choices to an AddRemoveListener. Tapping the thumbnail flips the video's selected
 * flag and reports onRemoved or onAdded. The add button always sets the flag and reports onAdded.
 * The addplay button hands the video to onAddandPlay without touching the flag. Each flag change
 * is followed by notifyDataSetChanged, so every card is restyled from the flags. The list is the
 * caller's own and is edited in place, and setData replaces it without a refresh.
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
import java.util.List;

public class SearchCardAdapter extends RecyclerView.Adapter<SearchCardAdapter.MyViewHolder> {

    private List<VideoModels> cardList = new ArrayList<VideoModels>();
    private Context mContext;
    AppController app;
    AddRemoveListener listener;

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


    public SearchCardAdapter(Context mContext, List<VideoModels> cardList, AddRemoveListener listener) {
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
        // The 16:9 placeholder covers both loading and failure. setImageUrl lets the view manage
        // its own request when the card is recycled.
        holder.imageView.setDefaultImageResId(R.mipmap.placeholder169);
        holder.imageView.setErrorImageResId(R.mipmap.placeholder169);
        holder.imageView.setImageUrl(video.getVideoThumbnailUrl(), imageLoader);

        // Hidden on every bind, including on recycled cards.
        holder.options.setVisibility(View.GONE);

        // Styling follows the model flag. Both branches set all three views, so a recycled card
        // never keeps the other look.
        if(video.isSelected()){
            holder.selected.setVisibility(View.VISIBLE);
            holder.newsTitle.setTextColor(Color.parseColor("#0766fb"));
            holder.seprator.setBackgroundResource(R.drawable.blue_gradient);
        }else {
            holder.selected.setVisibility(View.GONE);
            holder.newsTitle.setTextColor(Color.parseColor("#b3000000"));
            holder.seprator.setBackgroundColor(Color.parseColor("#eaeaea"));
        }

        // The thumbnail's tag is an OptionsView, while the buttons below hold a plain Integer read
        // back through toString.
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
                // The flag changes before the listener runs, so the listener sees the new state,
                // and the rebind comes last. Example: tapping an unselected video sets it selected
                // and passes it to onAdded; tapping it again clears the flag and passes it to
                // onRemoved.
                if (cardList.get(pos).isSelected()) {
                    cardList.get(pos).setSelected(false);
                    listener.onRemoved(cardList.get(pos));
                    notifyDataSetChanged();
                } else {
                    cardList.get(pos).setSelected(true);
                    listener.onAdded(cardList.get(pos));
                    notifyDataSetChanged();
                }

            }
        });

        holder.addplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = Integer.parseInt(v.getTag().toString());

                // The video is passed as it is, with its selected flag unchanged.
                listener.onAddandPlay(cardList.get(position));

            }
        });

        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = Integer.parseInt(v.getTag().toString());

                // Sets the flag and reports onAdded without checking the current state, so an
                // already selected video is reported again.
                cardList.get(position).setSelected(true);
                listener.onAdded(cardList.get(position));
                notifyDataSetChanged();

            }
        });


    }

    /**
     * Replaces the list without notifying, so the caller must refresh for the change to show.
     */
    public void setData(ArrayList<VideoModels> data){
        this.cardList = data;
    }

    @Override
    public int getItemCount() {
        return cardList.size();
    }

    /**
     * Each callback receives the VideoModels object itself; for onAdded and onRemoved its selected
     * flag is already updated.
     */
    public interface AddRemoveListener{
        void onAdded(VideoModels newscast);
        void onRemoved(VideoModels newscast);
        void onAddandPlay(VideoModels newscast);
    }

    /**
     * Pairs a card's options layout with its bound position in a single view tag.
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
