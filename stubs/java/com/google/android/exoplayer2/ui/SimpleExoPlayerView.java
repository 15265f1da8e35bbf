// Stand-in for the old ExoPlayer 2 UI class com.google.android.exoplayer2.ui.SimpleExoPlayerView: a FrameLayout
// holding a SurfaceView that the SimpleExoPlayer renders into, sized to the video by the resize mode
// (0 fit, 1 fixed width, 2 fixed height, otherwise fill). It shows no playback controls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout implements SurfaceHolder.Callback, MediaPlayer.OnVideoSizeChangedListener {

    private final SurfaceView surfaceView;
    private SimpleExoPlayer player;
    private int resizeMode, videoWidth, videoHeight;

    /**
     * The attributes are only passed to FrameLayout in this stub. The library reads its own XML
     * attributes, such as the resize mode and whether to use the controller, so here those
     * settings must be made in code.
     */
    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (this.player != null) {
            this.player.setVideoSurface(null);
            this.player.setVideoSizeListener(null);
        }
        this.player = player;
        if (player != null) {
            player.setVideoSizeListener(this);
            Surface surface = surfaceView.getHolder().getSurface();
            if (surface != null && surface.isValid()) { // null only under a test shadow
                player.setVideoSurface(surface);
            }
        }
    }

    /** No controls are shown, so there is no fast-forward button to step with. */
    public void setFastForwardIncrementMs(int fastForwardMs) {
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0 && resizeMode <= 2) {
            int w = getMeasuredWidth(), h = getMeasuredHeight();
            float aspect = (float) videoWidth / videoHeight;
            if (resizeMode == 1 || (resizeMode == 0 && w / aspect <= h)) {
                h = Math.round(w / aspect);
            } else {
                w = Math.round(h * aspect);
            }
            surfaceView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setVideoSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setVideoSurface(null);
        }
    }
}
