package com.app.editorji;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.models.VideoModels;

import java.util.ArrayList;

/**
 * The newscast player started from home. Loads the headlines, the full playlist or the downloaded
 * one, and plays it in order. In audio mode (pref "audio_status" = "Y") it hands the list over to
 * AudioPlayerActivity and takes its result back.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    /**
     * Set when the audio player switched back to video; MenuActivity clears it on every audio
     * toggle, so the menu's choice wins again.
     */
    public static boolean isSwitchedBack;

    VideoView videoView;
    ProgressBar loading;
    TextView number, name, offline_text, back, previous, next, editplaylist, menu, mic;
    ImageView play;
    private ArrayList<VideoModels> videoUrlList = new ArrayList<>();
    private String playlistId;
    private String shareUrl;
    AppController app;
    SharedPreferences prefs;
    int currentPosition = 0;
    // Playback position saved in onPause; -1 when nothing is to be resumed.
    int pausedAt = -1;
    boolean paused, loadingList, inAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        app = AppController.getInstance();
        prefs = app.getPrefs();
        setContentView(R.layout.activity_video_player);
        videoView = findViewById(R.id.video_view);
        loading = findViewById(R.id.loading);
        number = findViewById(R.id.videoNumber);
        name = findViewById(R.id.videoNameText);
        offline_text = findViewById(R.id.offline_text);
        back = findViewById(R.id.back);
        previous = findViewById(R.id.previous);
        next = findViewById(R.id.next);
        play = findViewById(R.id.play);
        editplaylist = findViewById(R.id.editplaylist);
        menu = findViewById(R.id.menu);
        mic = findViewById(R.id.mic);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loading.setVisibility(View.GONE);
            }
        });
        // The default error dialog stays; its button calls the completion listener, which moves on.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loading.setVisibility(View.GONE);
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (currentPosition < videoUrlList.size() - 1) {
                    playVideo(currentPosition + 1);
                } else {
                    paused = true;
                    play.setImageResource(R.mipmap.btn_play);
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the last index next does nothing; the event records the entry being left.
                if (currentPosition >= videoUrlList.size() - 1)
                    return;
                CleverTapEvents.addCleverTapNextVideoEvent(videoUrlList.get(currentPosition).getJsonObject(), false);
                playVideo(currentPosition + 1);
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPosition == 0 || videoUrlList.size() == 0)
                    return;
                CleverTapEvents.addCleverTapPreviousVideoEvent(videoUrlList.get(currentPosition).getJsonObject(), false);
                playVideo(currentPosition - 1);
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paused = !paused;
                if (paused) {
                    videoView.pause();
                    play.setImageResource(R.mipmap.btn_play);
                } else {
                    videoView.start();
                    play.setImageResource(R.mipmap.btn_pause);
                }
            }
        });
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

    void playVideo(int pos) {
        if (pos < 0 || pos >= videoUrlList.size())
            return;
        currentPosition = pos;
        pausedAt = -1;
        paused = false;
        VideoModels video = videoUrlList.get(pos);
        setVideoTitle(pos);
        Log.d("video player", "play position=" + pos + " " + video.getVideoUrl());
        loading.setVisibility(View.VISIBLE);
        videoView.setVideoPath(video.getVideoUrl());
        videoView.start();
        play.setImageResource(R.mipmap.btn_pause);
        CleverTapEvents.addCleverTapVideoViewedEvent(video.getJsonObject());
    }

    void setVideoTitle(int pos) {
        // The counter is 1-based: index 2 of 10 shows "3/10".
        number.setText((pos + 1) + "/" + videoUrlList.size());
        name.setText(videoUrlList.get(pos).getVideoName());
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
    protected void onPause() {
        super.onPause();
        if (!inAudio && !loadingList && videoUrlList.size() > 0)
            pausedAt = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The surface is rebuilt after the screen was hidden, so the video restarts at the saved
        // position.
        if (pausedAt >= 0 && videoUrlList.size() > 0) {
            videoView.seekTo(pausedAt);
            if (!paused)
                videoView.start();
            pausedAt = -1;
        }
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

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
