/*
 * Lists voice-search results as rows with a title and a thumbnail, loading each image through the
 * app-wide Volley ImageLoader with a placeholder shown while loading and on error. Tapping a row
 * copies the adapter's whole list into the shared Constants.videos list and starts
 * VideoPlayerActivity2 with the tapped index, so the player reads that index against the copy.
 */
package com.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.app.editorji.AppController;
import com.app.editorji.Constants;
import com.app.editorji.R;
import com.app.editorji.VideoPlayerActivity2;
import com.app.models.VideoModels;

import java.util.ArrayList;

public class VoiceSearchVideoAdapter extends RecyclerView.Adapter<VoiceSearchVideoAdapter.MyViewHolder> {

    /**
     * Public and replaceable through setData, so the list shown is whatever reference was last
     * assigned.
     */
    public ArrayList<VideoModels> videoModelsList;
    Activity context;

    public VoiceSearchVideoAdapter(Activity context, ArrayList<VideoModels> videoModelsList) {

        this.context = context;
        this.videoModelsList = videoModelsList;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView newsTitle;
        public NetworkImageView img_videothumbnail;
        public RelativeLayout rl_item;

        public MyViewHolder(View view) {
            super(view);
            img_videothumbnail = view.findViewById(R.id.img_videothumbnail);
            newsTitle = view.findViewById(R.id.txt_news_headline);
            rl_item = view.findViewById(R.id.rl_item);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_video_list, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final VideoModels videoModels = videoModelsList.get(position);
        holder.newsTitle.setText(videoModels.getVideoName());
        ImageLoader mImageLoader;
        mImageLoader = AppController.getInstance().getImageLoader();
        // The placeholder is shown while the URL loads and again if the load fails.
        holder.img_videothumbnail.setDefaultImageResId(R.mipmap.placeholder);
        holder.img_videothumbnail.setErrorImageResId(R.mipmap.placeholder);
        holder.img_videothumbnail.setImageUrl(videoModels.getVideoThumbnailUrl(), mImageLoader);
        holder.img_videothumbnail.setTag(position);
        holder.newsTitle.setTag(position);

        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before being refilled, so the shared list holds exactly this adapter's
                // rows and the position passed below lines up with it.
                Constants.videos.clear();
                Constants.videos.addAll(videoModelsList);

                Intent intent = new Intent(context, VideoPlayerActivity2.class);
                // The index comes from the position captured when this row was bound.
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Replaces the list without notifying, so a notify call is needed before the rows change.
     */
    public void setData(ArrayList<VideoModels> videoModelsList){
        this.videoModelsList=videoModelsList;
    }

    @Override
    public int getItemCount() {
        return videoModelsList.size();
    }

}
