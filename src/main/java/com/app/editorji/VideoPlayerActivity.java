package com.app.editorji;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.app.models.VideoModels;

import java.util.ArrayList;

/**
 * The newscast player started from home. Loads the headlines, the full playlist or the downloaded
 * one, and plays it in order. In audio mode (pref "audio_status" = "Y") it hands the list over to
 * AudioPlayerActivity and takes its result back.
 */
public class VideoPlayerActivity extends VideoPlayerActivity2 {
    /**
     * Set when the audio player switched back to video; MenuActivity clears it on every audio
     * toggle, so the menu's choice wins again.
     */
    public static boolean isSwitchedBack;

    TextView offline_text, editplaylist, menu, mic;
    private String playlistId;
    private String shareUrl;
    AppController app;
    SharedPreferences prefs;
    boolean loadingList, inAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = AppController.getInstance();
        prefs = app.getPrefs();
        setUpPlayer(savedInstanceState, R.layout.activity_video_player);
        offline_text = findViewById(R.id.offline_text);
        editplaylist = findViewById(R.id.editplaylist);
        menu = findViewById(R.id.menu);
        mic = findViewById(R.id.mic);

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VideoPlayerActivity.this, MenuActivity.class);
                // Request code 1001: results 201 and 2112 are handled in onActivityResult.
                startActivityForResult(intent, 1001);
                overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
                CleverTapEvents.addCleverTapSettingPageViewedEvent(CleverTapEvents.SETTING_VIDEO);
            }
        });
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VideoPlayerActivity.this, VoiceSearchActivity.class));
            }
        });
        editplaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playlist();
            }
        });

        new getList().execute();
    }

    boolean isAudioMode() {
        return prefs.getString("audio_status", "N").equals("Y") && !isSwitchedBack;
    }

    /**
     * Loads the list off the main thread: "headline" type, the downloaded list offline, or the
     * full playlist. When done it plays from currentPosition, or hands over in audio mode.
     */
    public class getList extends AsyncTask<Void, Void, ArrayList<VideoModels>> {
        @Override
        protected void onPreExecute() {
            loadingList = true;
            pausedAt = -1;
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<VideoModels> doInBackground(Void... arg0) {
            if ("headline".equals(getIntent().getStringExtra("type")))
                return app.getHeadline();
            return app.getVideoList(getIntent().getBooleanExtra("offline", false));
        }

        @Override
        protected void onPostExecute(ArrayList<VideoModels> list) {
            loadingList = false;
            loading.setVisibility(View.GONE);
            if (isFinishing())
                return;
            // A list loaded after a settings change clears the flag, as VideoListActivity's reload
            // does; otherwise every restart of the audio player would return 10 again.
            if (list.size() > 0)
                prefs.edit().putBoolean("change_setting", false).commit();
            videoUrlList = new ArrayList<>(list);
            playlistId = app.getPlaylistId();
            shareUrl = app.getShareUrl();
            app.setVideoModelsList(new ArrayList<>(videoUrlList));
            if (currentPosition >= videoUrlList.size())
                currentPosition = 0;
            if (videoUrlList.size() == 0) {
                number.setText("0/0");
                name.setText(R.string.player_no_videos);
            } else if (isAudioMode()) {
                setVideoTitle(currentPosition);
                audioPlayer();
            } else {
                playVideo(currentPosition);
            }
        }
    }

    /**
     * Hands the list over to the audio player at the current position (request 2).
     */
    void audioPlayer() {
        videoView.stopPlayback();
        pausedAt = -1;
        inAudio = true;
        Intent i = new Intent(this, AudioPlayerActivity.class);
        i.putExtra("playlist_id", playlistId);
        i.putExtra("shareUrl", shareUrl);
        i.putExtra("position", currentPosition);
        app.setVideoModelsList(new ArrayList<VideoModels>(videoUrlList));
        startActivityForResult(i, 2);
    }

    /**
     * Opens the playlist editor exactly as AudioPlayerActivity.playlist() does.
     */
    public void playlist() {
        app.addCleverTapEditNewsCastEvent(app.getDeviceID());
        Intent i = new Intent(this, VideoListActivity.class);
        i.putExtra("token", app.getAccessToken());
        i.putExtra("playlist_id", playlistId);
        i.putExtra("shareUrl", shareUrl);
        try {
            i.putExtra("videoid", videoUrlList.get(currentPosition).getVideoId());
            i.putExtra("position", currentPosition);
            CleverTapEvents.addCleverTapEditPlaylistEvent(playlistId, videoUrlList.get(currentPosition).getVideoId(), CleverTapEvents.EDITLIST_CLICKED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        app.setVideoModelsList(new ArrayList<VideoModels>(videoUrlList));
        startActivityForResult(i, 1);
        overridePendingTransition(R.anim.bottom_up, 0);
    }

    void setOfflineText() {
        offline_text.setVisibility(View.VISIBLE);
        offline_text.setText(R.string.you_are_viewing_your_customised_newslist);
        offline_text.setSelected(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onactivityresult", "request code=" + requestCode + " result code=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            inAudio = false;
            if (resultCode == RESULT_OK) {
                // Back from audio mode: same list (left in the app), same position.
                isSwitchedBack = data.getBooleanExtra("switched", false);
                videoUrlList = new ArrayList<>(app.getVideoModelsList());
                playVideo(data.getIntExtra("position", 0));
            } else if (resultCode == 10) {
                currentPosition = 0;
                if (!loadingList)
                    new getList().execute();
            } else {
                finish();
            }
        } else if (requestCode == 1 && Constants.result == RESULT_OK) {
            // The edited list is left in the app; Constants.position is where to go on.
            videoUrlList = new ArrayList<>(app.getVideoModelsList());
            if (data != null && data.getBooleanExtra("changed", false))
                setOfflineText();
            else
                offline_text.setVisibility(View.GONE);
            currentPosition = Constants.position;
            if (isAudioMode())
                audioPlayer();
            else
                playVideo(Constants.position);
        } else if ((requestCode == 1001 || requestCode == 1) && videoUrlList.size() > 0) {
            // 201 = play, 2112 = audio switched off, or a plain back: audio mode if it is now on,
            // else onResume resumes the video.
            if (isAudioMode())
                audioPlayer();
        }
    }

    @Override
    boolean isShowingVideo() {
        return !inAudio && !loadingList && super.isShowingVideo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Settings changed in another screen: reload the list, as the siblings do.
        if (prefs.getBoolean("change_setting", false) && !loadingList) {
            currentPosition = 0;
            new getList().execute();
        }
    }
}
