package com.app.editorji;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
 * Plays search results: Constants.videos from the int extra "position" (voice search), or the
 * single Constants.model when started without "position" (search list "add and play").
 */
public class VideoPlayerActivity2 extends AppCompatActivity {
    VideoView videoView;
    ProgressBar loading;
    TextView number, name, back, previous, next;
    ImageView play;
    ArrayList<VideoModels> videoUrlList = new ArrayList<>();
    int currentPosition = 0;
    // Playback position saved in onPause; -1 when nothing is to be resumed.
    int pausedAt = -1;
    boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUpPlayer(savedInstanceState, R.layout.activity_video_player2);

        if (!getIntent().hasExtra("position") && Constants.model != null) {
            videoUrlList.add(Constants.model);
        } else {
            videoUrlList.addAll(Constants.videos);
            currentPosition = getIntent().getIntExtra("position", 0);
        }

        if (videoUrlList.size() == 0) {
            number.setText("0/0");
            name.setText(R.string.player_no_videos);
        } else {
            playVideo(Math.min(currentPosition, videoUrlList.size() - 1));
        }
    }

    /**
     * Creates the screen from the layout and wires the controls both players share: back, play
     * and pause, next and previous, and moving on when a video ends.
     */
    void setUpPlayer(Bundle savedInstanceState, int layout) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(layout);
        videoView = findViewById(R.id.video_view);
        loading = findViewById(R.id.loading);
        number = findViewById(R.id.videoNumber);
        name = findViewById(R.id.videoNameText);
        back = findViewById(R.id.back);
        previous = findViewById(R.id.previous);
        next = findViewById(R.id.next);
        play = findViewById(R.id.play);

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
    }

    void playVideo(int pos) {
        if (pos < 0 || pos >= videoUrlList.size())
            return;
        currentPosition = pos;
        pausedAt = -1;
        paused = false;
        VideoModels video = videoUrlList.get(pos);
        setVideoTitle(pos);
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

    // Whether the video on screen is to be resumed after the screen was hidden.
    boolean isShowingVideo() {
        return videoUrlList.size() > 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isShowingVideo())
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
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
