/*
 * Shows a full-screen dialog that streams a walk-through video and runs a looping loading
 * animation until the player is prepared. The video URL comes from the saved language preference.
 * Tapping cancel first calls the caller's myOnClickListener and then dismisses; the video
 * finishing also dismisses, but without that callback. Each open records the walk-through status
 * as false and logs a viewed event, and onDismiss logs a closed event when this object is used as
 * a dismiss listener.
 */
package com.app.editorji;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.airbnb.lottie.LottieAnimationView;

public class WalkThroughDialog extends Dialog implements DialogInterface.OnDismissListener {
    public myOnClickListener myListener;
    private VideoView mVideoView;
    /**
     * Must be an Activity, because onCreate casts it to read the display metrics.
     */
    private Context context;
    private MediaPlayer mMediaPlayer;
    private String mVideoUri;
    private RelativeLayout rl_loading;
    private LottieAnimationView loading;
    /**
     * Created in onCreate and cancelled both when the video is prepared and in onStop.
     */
    private ValueAnimator valueAni;


    public WalkThroughDialog(Context context, myOnClickListener listener) {
        super(context);
        this.context = context;
        myListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        CleverTapEvents.addCleverTapWalkThroughClosedEvent();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, or the framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_walk_through);
        CleverTapEvents.addCleverTapWalkThroughViewedEvent();

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sets the width to the display's pixel width and the height to match parent, so the
        // dialog fills the screen.
        this.getWindow().setLayout(metrics.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView cancel = (ImageView) findViewById(R.id.img_cancel);
        // A dim amount of 1 turns the area behind the dialog fully dark.
        getWindow().setDimAmount(1);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called before dismissal and must not be null.
                myListener.onButtonClick();
                WalkThroughDialog.this.dismiss();
            }
        });
        AppUtils.setShowWalkThroughStatus(context,false);
        mVideoView = (VideoView) findViewById(R.id.videoView);
        // Places the video surface above the dialog window so the video is visible.
        mVideoView.setZOrderOnTop(true);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        loading = (LottieAnimationView) findViewById(R.id.loading);
        loading.setProgress(0f);
        startVideoProgressAnimation();
        // Without a network, no URI is set and a toast is shown; start is still called.
        if (AppUtils.isNetworkAvailable(context)) {
            // The "language" preference defaults to "en". Only "hi", compared without case, picks
            // the Hindi URL.
            if((AppController.getInstance().getPrefs().getString("language", "en")).equalsIgnoreCase("hi")){

                mVideoView.setVideoURI(Uri.parse(AppUtils.WALKURL_HINDI));
            }else {

                mVideoView.setVideoURI(Uri.parse(AppUtils.WALKURL));
            }
        } else {
            AppUtils.showToast(context, context.getResources().getString(R.string.check_internet));
        }
        mVideoView.start();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // When the player is ready, the loading overlay is hidden and both the Lottie view
                // and the animator driving it are stopped.
                rl_loading.setVisibility(View.GONE);
                loading.cancelAnimation();
                valueAni.cancel();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion closes the dialog without calling onButtonClick.
                WalkThroughDialog.this.dismiss();
            }
        });

    }

    /**
     * The loading view's progress is set frame by frame from this animator instead of by its own
     * playback.
     */
    private void startVideoProgressAnimation() {
        // 5000 ms each way, repeating until onPrepared or onStop cancels it.
        valueAni = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(5000);
        valueAni.setRepeatCount(ValueAnimator.INFINITE);
        valueAni.setRepeatMode(ValueAnimator.REVERSE);
        valueAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                loading.setProgress((float) updatedAnimation.getAnimatedValue());

            }
        });
        valueAni.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // valueAni is always set in onCreate, so it exists here. Cancelling stops the infinite
        // loop from updating the view after the dialog stops.
        valueAni.cancel();
    }

    /**
     * Callback for the cancel button; it is invoked only from that tap, not on video completion.
     */
    public interface myOnClickListener {
        void onButtonClick();
    }
}
