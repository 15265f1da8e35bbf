/*
 * Holds one MediaPlayer at a time for the bound activity, which sets the list and position and
 * then calls playSong. Preparation is asynchronous, so the shouldPlay and prepared flags carry
 * play requests across the gap until onPrepared. The broadcasts let the activity refresh its
 * title, seek bar and play button without polling.
 */
package com.app.editorji;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.app.models.VideoModels;

import java.util.ArrayList;

/**
 * Plays the audio (mp3Path) of a video list for AudioPlayerActivity, which binds and starts it.
 * It broadcasts "title" (extra "position") when an item starts, "seek" (extra "time", the track
 * length in ms) once the track is prepared and "playpause" after every play or pause. At the end
 * of a track it moves on to the next item.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * LocalBinder hands the binding activity this service object directly.
     */
    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private ArrayList<VideoModels> videoList = new ArrayList<>();
    private int position;
    private boolean prepared;
    /**
     * Whether onPrepared starts playback. playSong and playMedia set it to true, and
     * setShouldPlay(false) keeps a newly prepared track paused.
     */
    private boolean shouldPlay = true;

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    public void setVideoList(ArrayList<VideoModels> videoList) {
        // Keeps the caller's list itself, not a copy, so later changes to that list are seen here.
        this.videoList = videoList;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** Starts preparing the item at the current position; it plays once prepared. */
    public void playSong() {
        // The old player is released first, so skipping never leaves two tracks playing. This also
        // resets prepared to false.
        releasePlayer();
        // Out of range, nothing plays, and the previous track stays released.
        if (position < 0 || position >= videoList.size()) {
            return;
        }
        shouldPlay = true;
        sendBroadcast(new Intent("title").putExtra("position", position));
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(videoList.get(position).getMp3Path());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("MediaPlayerService", "playSong", e);
        }
        // Sent while the track is still preparing, so the activity can refresh its button at once.
        sendBroadcast(new Intent("playpause"));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        sendBroadcast(new Intent("seek").putExtra("time", mp.getDuration()));
        if (shouldPlay) {
            mp.start();
            sendBroadcast(new Intent("playpause"));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Advances while a next item exists. After the last item only the button state is
        // refreshed.
        if (position < videoList.size() - 1) {
            position++;
            playSong();
        } else {
            sendBroadcast(new Intent("playpause"));
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("MediaPlayerService", "error what=" + what + " extra=" + extra);
        // Returning true marks the error handled, so onCompletion does not fire and the list does
        // not advance.
        return true;
    }

    public boolean isPlaying() {
        // prepared is checked first, so no state query reaches a player that is still preparing.
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setShouldPlay(boolean shouldPlay) {
        this.shouldPlay = shouldPlay;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void playMedia() {
        if (mediaPlayer == null) {
            return;
        }
        if (!prepared) {
            // Starts as soon as the preparation finishes.
            shouldPlay = true;
            return;
        }
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            sendBroadcast(new Intent("playpause"));
        }
    }

    public void resumeMedia() {
        playMedia();
    }

    public void pauseMedia() {
        // Does nothing unless a prepared track is playing, and in that case sends no broadcast.
        if (isPlaying()) {
            mediaPlayer.pause();
            sendBroadcast(new Intent("playpause"));
        }
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
