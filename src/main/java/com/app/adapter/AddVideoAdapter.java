/*
 * Binds a vertical list of categories, each row showing the upper-cased category name above a
 * horizontal nested list of video cards parsed from that category's JSON video data. The ids of
 * the already chosen videos are copied into a set at construction and again in refresh or
 * setVideoList. Each parsed card is marked selected when its id is in that set. Card clicks from
 * the nested AddVideoCardAdapter are relayed unchanged to this adapter's AddRemoveListener. Since
 * the id set is only a snapshot, rows pick up a changed chosen list only after refresh has run and
 * the rows are bound again.
 */
package com.app.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.editorji.AppController;
import com.app.editorji.CategoryVideoModels;
import com.app.editorji.R;
import com.app.models.VideoModels;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVideoAdapter extends RecyclerView.Adapter<AddVideoAdapter.MyViewHolder> {

    Context context;
    public List<CategoryVideoModels> categoryList = new ArrayList<>();
    public List<VideoModels> videoModelsList = new ArrayList<>();
    AppController app;
    AddRemoveListener listener;
    /**
     * Snapshot of the chosen videos' ids, used at bind time to pre-mark cards; it is rebuilt only
     * by the constructor and refresh, so editing videoModelsList alone does not change it.
     */
    ArrayList<String> ids=new ArrayList<>();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView categoryName;

        public MyViewHolder(View view) {
            super(view);
            recyclerView=(RecyclerView)view.findViewById(R.id.card_recycler_view);
            categoryName=(TextView)view.findViewById(R.id.category_name);
        }
    }



    public AddVideoAdapter( Context context,List<CategoryVideoModels> categoryList,AddRemoveListener listener,List<VideoModels> videoModelsList) {
        this.context = context;
        this.categoryList = categoryList;
        app=AppController.getInstance();
        this.videoModelsList=videoModelsList;
        // Copies the ids up front so every later bind can test membership without scanning the
        // model list.
        for(int i=0;i<this.videoModelsList.size();i++){
            ids.add(this.videoModelsList.get(i).getVideoId());
        }
        this.listener=listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_recycler_resource, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try{
            // The card list is rebuilt from JSON on every bind, so marks reflect the id set at
            // that moment; a NullPointerException anywhere in binding is only logged, leaving the
            // row partly filled.
            CategoryVideoModels item = categoryList.get(position);
            holder.categoryName.setText(item.getCategoryName().toUpperCase());

            String data=item.getVideoData();

            List<VideoModels> allVideoModels = new ArrayList<>();
            try {
                // A malformed array, or a video missing video_name, video_rendition_thumbnail,
                // video_id, video_type or a needed video_rendition_path, throws JSONException;
                // videos parsed before it are still shown and the rest of the category is dropped.
                JSONArray videoDataArray=new JSONArray(data);
                for(int i=0;i<videoDataArray.length();i++){
                    JSONObject singlevideoObjeact=videoDataArray.getJSONObject(i);
                    String videoName=singlevideoObjeact.getString("video_name");
                    String videoThumbnailUrl =singlevideoObjeact.getString("video_rendition_thumbnail");
                    String videoUrl = null;
                    if(singlevideoObjeact.has("video_m3u8")){
                        videoUrl=singlevideoObjeact.getString("video_m3u8");
                    }
                    // Falls back to video_rendition_path when video_m3u8 is absent, empty or the
                    // literal text null; for example {"video_m3u8":"null"} plays the rendition
                    // path instead.
                    if(videoUrl==null || videoUrl.equals("") || videoUrl.equals("null")){
                        videoUrl=singlevideoObjeact.getString("video_rendition_path");
                    }

                    String videoId=singlevideoObjeact.getString("video_id");

                    VideoModels models=new VideoModels();
                    models.setVideoName(videoName);
                    if (singlevideoObjeact.has("video_share_url")) {
                        models.setVideoShareUrl(singlevideoObjeact.getString("video_share_url"));
                    }
                    if (singlevideoObjeact.has("partner_thumbnail_logo")) {
                        models.setPartnerThumbnailLogo(singlevideoObjeact.getString("partner_thumbnail_logo"));
                    }
                    models.setVideoType(singlevideoObjeact.getString("video_type"));
                    models.setVideoUrl(videoUrl);
                    models.setVideoThumbnailUrl(videoThumbnailUrl);
                    models.setVideoId(videoId);
                    if(singlevideoObjeact.has("duration")){
                        models.setDuration(singlevideoObjeact.getInt("duration"));
                    }
                    // Selection is decided by id, not by object identity, so a freshly parsed
                    // model for an already chosen video is still marked.
                    if(ids.contains(videoId)){
                        models.setSelected(true);
                    }else{
                        models.setSelected(false);
                    }
                    allVideoModels.add(models);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

            holder.recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.recyclerView.setLayoutManager(linearLayoutManager);
            holder.recyclerView.setHasFixedSize(true);
            holder.recyclerView.setNestedScrollingEnabled(false);
            // A new card adapter is made on each bind, and its callbacks only relay to this
            // adapter's listener, which must be non-null by the time a card is clicked.
            AddVideoCardAdapter adapter=new AddVideoCardAdapter(context, allVideoModels, new AddVideoCardAdapter.AddRemoveListener() {
                @Override
                public void onAdded(VideoModels video) {
                    listener.onAdded(video);
                }

                @Override
                public void onRemoved(VideoModels video) {
                    listener.onRemoved(video);
                }

                @Override
                public void onAddandPlay(VideoModels video) {
                    listener.onAddandPlay(video);
                }
            });
            holder.recyclerView.setAdapter(adapter);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    /**
     * Rebuilds the id set from the current list; it does not notify, so rows already on screen
     * keep their old marks until they are bound again.
     */
    public void refresh() {
        ids.clear();
        for(int i=0;i<videoModelsList.size();i++){
            ids.add(videoModelsList.get(i).getVideoId());
        }
    }

    /**
     * Replaces the chosen list and rebuilds the id set from it in one step.
     */
    public void setVideoList(ArrayList<VideoModels> videoModelsList) {
        this.videoModelsList=videoModelsList;
        refresh();
    }

    public interface AddRemoveListener{
        void onAdded(VideoModels video);
        void onRemoved(VideoModels video);
        void onAddandPlay(VideoModels video);
    }
}
