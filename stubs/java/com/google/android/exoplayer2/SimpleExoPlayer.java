// Stand-in for the old ExoPlayer 2 API class com.google.android.exoplayer2.SimpleExoPlayer, playing through
// android.media.MediaPlayer: prepare() prepares asynchronously, state changes reach the listeners posted on the
// main looper (BUFFERING, READY once prepared, ENDED at completion, IDLE after stop), nothing after release().
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady, prepared, released;
    private int state = STATE_IDLE;
    private Surface surface;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(surface);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (playWhenReady) {
                    mp.start();
                }
                setState(STATE_READY);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                error("MediaPlayer error " + what + "/" + extra);
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(context, mediaSource.getUri());
            mediaPlayer.prepareAsync();
            setState(STATE_BUFFERING);
        } catch (Exception e) {
            error(String.valueOf(e));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** In milliseconds; 0 until prepared. */
    public long getDuration() {
        // Gives 0 until prepared in this stub, whereas the library reports C.TIME_UNSET while the
        // duration is unknown.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void seekTo(long positionMs) {
        // A seek before preparation is dropped in this stub, while the library keeps the requested
        // position and starts from it once prepared.
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
            if (state == STATE_ENDED) {
                setState(STATE_READY);
            }
        }
    }

    /** Drops the media; prepare() is needed to play again. */
    public void stop() {
        releasePlayer();
        setState(STATE_IDLE);
    }

    public void release() {
        released = true;
        main.removeCallbacksAndMessages(null);
        listeners.clear();
        releasePlayer();
    }

    /** Where the video is drawn (set by SimpleExoPlayerView; null to detach). */
    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /** Told the video's size once known (used by SimpleExoPlayerView). */
    public void setVideoSizeListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnVideoSizeChangedListener(listener);
        }
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(final int newState) {
        state = newState;
        final boolean play = playWhenReady;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    for (EventListener l : listeners) {
                        l.onPlayerStateChanged(play, newState);
                    }
                }
            }
        });
    }

    private void error(String message) {
        final ExoPlaybackException e = new ExoPlaybackException(message);
        releasePlayer();
        state = STATE_IDLE;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    for (EventListener l : listeners) {
                        l.onPlayerError(e);
                    }
                }
            }
        });
    }
}
