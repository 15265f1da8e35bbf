/*
 * Loads one flat list of videos from the server's category listing and shows, in a two-column
 * grid, only those whose names contain the search text. getVideos posts the access token; its
 * response goes through parseJSON, which rebuilds videos, and then filter, which copies the
 * matching subset into the adapter. Each text change reruns filter over the full list. A card tap
 * copies the adapter's current, filtered list into the shared Constants.videos before the player
 * starts, so the position indexes that list.
 */
package com.app.editorji;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.adapter.PopularSearchCardAdapter;
import com.app.models.VideoModels;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every video of "category-videos" (each once), filtered by name as the user types. A tap plays
 * the shown list from that card in VideoPlayerActivity2.
 */
public class PopularSearchActivity extends AppCompatActivity {

    AppController app;
    EditText searchedit;
    PopularSearchCardAdapter adapter;
    /**
     * Full, unfiltered result of the last response; filter reads it and never changes it.
     */
    ArrayList<VideoModels> videos = new ArrayList<VideoModels>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_search);
        app = AppController.getInstance();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter starts empty and gets data only through filter.
        adapter = new PopularSearchCardAdapter(this, new ArrayList<VideoModels>(), new PopularSearchCardAdapter.PlayListener() {
            @Override
            public void onPlay(int position) {
                // Clearing first replaces any list another screen left here, so the player gets
                // exactly the cards shown, in grid order.
                Constants.videos.clear();
                Constants.videos.addAll(adapter.getData());
                Intent intent = new Intent(PopularSearchActivity.this, VideoPlayerActivity2.class);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        list.setAdapter(adapter);
        searchedit = findViewById(R.id.searchtext);
        searchedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every keystroke; before the response arrives videos is empty, so the
                // grid stays empty.
                filter();
            }
        });
        searchedit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a search action with non-empty text is logged; returning false lets the
                // default editor-action handling go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
                    CleverTapEvents.addCleverSearchEvent(v.getText().toString(), "popular_search");
                }
                return false;
            }
        });
        getVideos();
    }

    /**
     * Rebuilds the shown list from all videos: names containing the typed text, case ignored.
     */
    void filter() {
        // An empty string is contained in every name, so empty input shows all videos. Example: "
        // Cric " becomes "cric" and matches "IPL Cricket".
        String str = searchedit.getText().toString().trim().toLowerCase();
        ArrayList<VideoModels> searched = new ArrayList<VideoModels>();
        for (VideoModels v : videos) {
            if (v.getVideoName().toLowerCase().contains(str)) {
                searched.add(v);
            }
        }
        adapter.setData(searched);
        adapter.notifyDataSetChanged();
    }

    void getVideos() {
        // With no connection the request is never sent, and the grid stays empty.
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(this, getString(R.string.check_internet));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            // If put fails, the request is still sent, just without the token.
            params.put("accessToken", app.getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, app.getUrl() + "category-videos", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Parsing before filtering applies the current search text to the fresh list at
                // once.
                parseJSON(response);
                filter();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the grid keeps what it showed before.
                error.printStackTrace();
            }
        });
        app.addToRequestQueue(request);
    }

    /**
     * Same fields as AddVideoPagerFragment reads; a video already listed under another category is
     * skipped.
     */
    void parseJSON(JSONObject json) {
        // Cleared first so a repeated response replaces the list instead of appending to it.
        videos.clear();
        HashSet<String> ids = new HashSet<String>();
        try {
            // The expected shape is data.items.list, an array of categories, each holding a video
            // array. A missing required key throws, and the catch below keeps only the rows parsed
            // before that point.
            JSONArray array = json.getJSONObject("data").getJSONObject("items").getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONArray videoArray = array.getJSONObject(i).getJSONArray("video");
                for (int j = 0; j < videoArray.length(); j++) {
                    JSONObject item = videoArray.getJSONObject(j);
                    String videoid = item.getString("video_id");
                    // add returns false for an ID already seen, so only the first occurrence in
                    // response order is kept.
                    if (!ids.add(videoid)) {
                        continue;
                    }
                    // The m3u8 URL is preferred. If it is absent, empty or the text "null",
                    // video_rendition_path is used instead, and that field must exist.
                    String url = item.optString("video_m3u8", "");
                    if (url.equals("") || url.equals("null")) {
                        url = item.getString("video_rendition_path");
                    }
                    VideoModels videoModels = new VideoModels();
                    videoModels.setVideoName(item.getString("video_name"));
                    videoModels.setVideoUrl(url);
                    // Optional fields use a null fallback, so a missing one does not abort the
                    // parse.
                    videoModels.setVideoShareUrl(item.optString("video_share_url", null));
                    videoModels.setPartnerThumbnailLogo(item.optString("partner_thumbnail_logo", null));
                    videoModels.setVideoType(item.getString("video_type"));
                    videoModels.setMp3Path(item.optString("video_mp3", null));
                    videoModels.setVideoThumbnailUrl(item.getString("video_rendition_thumbnail"));
                    videoModels.setVideoId(videoid);
                    videoModels.setJsonObject(item);
                    // optInt gives 0 when duration is missing or not numeric.
                    videoModels.setDuration(item.optInt("duration"));
                    videos.add(videoModels);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
