/*
 * Shows one category's videos as a two-column grid for picking videos to add to a playlist. The
 * category's video array arrives as a JSON string in the arguments and is parsed into VideoModels
 * when the view is created. Each video is marked as selected when its id is in the list given by
 * setVideoList, and is also appended to the shared Constants.allvideos. Taps in the grid go to the
 * listener set with setListener, which must be set before the first tap because the callbacks use
 * it without a null check.
 */
package com.app.editorji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.adapter.AddVideoPagerAdapter;
import com.app.models.VideoModels;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVideoPagerFragment extends Fragment {


    AppController app;
    private AddVideoPagerAdapter adapter;
    private OnAddFragmentListener mListener;

    /**
     * Reference to the parent's list of already chosen videos; only the ids taken from it are used
     * here.
     */
    public ArrayList<VideoModels> videoModelsList = new ArrayList<>();
    /**
     * Parsed videos of this page, which the grid adapter shows; the list outlives view
     * re-creation.
     */
    public ArrayList<VideoModels> searchedlist = new ArrayList<>();
    /**
     * Ids taken from the list given to setVideoList; a parsed video whose id is here starts out
     * selected.
     */
    private ArrayList<String> ids = new ArrayList<>();


    RecyclerView recyclerView;

    String playlistid;
    String videoData;

    public AddVideoPagerFragment() {
    }

    public static AddVideoPagerFragment newInstance(String playlistid, String videoData) {
        AddVideoPagerFragment fragment = new AddVideoPagerFragment();
        Bundle args = new Bundle();
        args.putString("playlistid", playlistid);
        args.putString("videoData", videoData);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppController.getInstance();

        if (getArguments() != null) {
            videoData = getArguments().getString("videoData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_video_pager, container, false);


        try {

            // A malformed string throws here, and the grid is still built with whatever
            // searchedlist already holds.
            JSONArray array = new JSONArray(videoData);

            // video_name, video_rendition_thumbnail, video_id and video_type are required. A
            // missing one throws and ends the loop, and the videos parsed before it are kept. A
            // view created again keeps those videos and parses only what follows them.
            for (int i = searchedlist.size(); i < array.length(); i++) {

                JSONObject previewItemJSON = array.getJSONObject(i);
                String name = previewItemJSON.getString("video_name");

                String thumb =  previewItemJSON.getString("video_rendition_thumbnail");

                String m3u8Url = null;
                if (previewItemJSON.has("video_m3u8")){
                    m3u8Url = previewItemJSON.getString("video_m3u8");
                }

                // fall back to the rendition path when there is no usable m3u8 url
                String url = null;
                // The m3u8 url is used only when it is present, non-empty and not the text "null",
                // which Android's getString returns for a JSON null. Otherwise
                // video_rendition_path becomes required, so an item with an empty video_m3u8 and a
                // rendition path plays from the path.
                if (m3u8Url != null && !m3u8Url.equals("") && !m3u8Url.equals("null")){
                    url = m3u8Url;
                }else{
                    url = previewItemJSON.getString("video_rendition_path");
                }

                String videoid = previewItemJSON.getString("video_id");

                VideoModels videoModels = new VideoModels();
                videoModels.setVideoName(name);
                videoModels.setVideoUrl(url);
                if (previewItemJSON.has("video_share_url")) {
                    videoModels.setVideoShareUrl(previewItemJSON.getString("video_share_url"));
                }

                if (previewItemJSON.has("partner_thumbnail_logo")) {
                    videoModels.setPartnerThumbnailLogo(previewItemJSON.getString("partner_thumbnail_logo"));
                }

                videoModels.setVideoType(previewItemJSON.getString("video_type"));
                // The null fallback leaves the mp3 path null when the key is absent.
                videoModels.setMp3Path(previewItemJSON.optString("video_mp3", null));
                videoModels.setVideoThumbnailUrl(thumb);
                videoModels.setVideoId(videoid);
                videoModels.setJsonObject(previewItemJSON);
                // getInt throws when duration is present but not numeric, which ends the loop just
                // as a missing required key does.
                if (previewItemJSON.has("duration")) {
                    videoModels.setDuration(previewItemJSON.getInt("duration"));
                }
                // Selection is decided once, at parse time; a later setVideoList call does not
                // change videos already parsed.
                if (ids.contains(videoid)) {
                    videoModels.setSelected(true);
                } else {
                    videoModels.setSelected(false);
                }
                // Every parsed video is also added to the shared collection, which
                // AddListFragment.newInstance empties.
                Constants.allvideos.add(videoModels);

                searchedlist.add(videoModels);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        recyclerView = view.findViewById(R.id.videoListRecycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off; the parent screen decides about vertical scrolling by
        // asking this RecyclerView through getRecyclerView.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new AddVideoPagerAdapter(getActivity(), searchedlist, new AddVideoPagerAdapter.AddRemoveListener() {
            @Override
            public void onAdded(VideoModels videoModel) {
                    mListener.onAdded(videoModel);
            }

            @Override
            public void onRemoved(VideoModels videoModel) {
                    mListener.onRemoved(videoModel);
            }

            @Override
            public void onAddandPlay(VideoModels videoModel) {
                mListener.onAddAndPlay(videoModel);
            }

        });
        recyclerView.setAdapter(adapter);

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnAddFragmentListener {
        void onAdded(VideoModels videoModel);

        void onRemoved(VideoModels videoModel);

        void onAddAndPlay(VideoModels videoModel);
    }

    void setListener(OnAddFragmentListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Returns null until onCreateView has run.
     */
    RecyclerView getRecyclerView(){
        return recyclerView;
    }


    /**
     * Keeps the list reference and rebuilds ids from it, one id per video with duplicates
     * included. It must be called before the view is created for the ids to affect selection.
     */
    public void setVideoList(ArrayList<VideoModels> videoList) {
        videoModelsList = videoList;
        ids.clear();
        for (int i = 0; i < videoList.size(); i++) {
            ids.add(videoList.get(i).getVideoId());
        }
    }

}
