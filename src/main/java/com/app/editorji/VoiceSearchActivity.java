/*
 * Runs a voice search screen. Once the record-audio permission is confirmed, init sets up the
 * speech query service, the hint list and three looping progress animations. showSecondHint then
 * starts listening 1.5 s after the first hint appears. The listener callbacks swap which mic image
 * is visible by audio level, then show the resolved query or a not-found message. resolvedQuery
 * parses the stored result's rich data into a RichResponse and, on status "1", setVideoList shows
 * its videos. init must run before showSecondHint because the delayed step uses aiService.
 */
package com.app.editorji;

import ai.api.AIListener;
import ai.api.android.AIConfiguration;
import ai.api.android.AIService;
import ai.api.model.AIError;
import ai.api.model.AIResponse;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import com.app.adapter.VoiceSearchVideoAdapter;
import com.app.editorji.databinding.ActivityVoiceSearchBinding;
import com.app.models.RichResponse;
import com.google.gson.JsonObject;

public class VoiceSearchActivity extends Activity {
    private ActivityVoiceSearchBinding viewBinding;
    private AIService aiService;
    /**
     * Last result from onResult; resolvedQuery reads it later, so onResult must have run first.
     */
    private AIResponse aiResponse;
    /**
     * Parsed rich response, set in resolvedQuery and read by setVideoList.
     */
    private RichResponse response;
    /**
     * Set when listening finishes so later audio-level callbacks stop toggling mic images; cleared
     * again when listening starts.
     */
    private boolean isfinished = false;
    /**
     * Kept so onDestroy can cancel the infinitely repeating animators.
     */
    private ValueAnimator voiceAnim2, voiceAnim3, swipeAnim;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewBinding = DataBindingUtil.setContentView(this, R.layout.activity_voice_search);
        // With the permission already held, setup runs now; otherwise onRequestPermissionsResult
        // runs the same two calls once it is granted.
        if (checkRecordPermission()) {
            init();
            showSecondHint();
        } else {
            requestRecordPermission();
        }
        // Runs on every create, whether or not the permission is granted yet.
        CleverTapEvents.addCleverTapVoiceSearchEvent();

    }


    public void init() {
        String[] hints = getResources().getStringArray(R.array.voice_hint);
        ArrayAdapter<String> listViewAdaptar = new ArrayAdapter<String>(this, R.layout.row_voice_hint, hints);
        viewBinding.listViewCategory.setAdapter(listViewAdaptar);

        final AIConfiguration config = new AIConfiguration("YOUR_API_AI_CLIENT_ACCESS_TOKEN",
                AIConfiguration.SupportedLanguages.English,
                AIConfiguration.RecognitionEngine.System);
        // Points the service at the app's own base URL plus "ai/" instead of the configuration's
        // default endpoint.
        config.setServiceUrl(AppController.getInstance().getUrl() + "ai/");

        aiService = AIService.getService(this, config);
        aiService.setListener(new AIListener() {
            @Override
            public void onResult(AIResponse result) {
                // Stores the result for resolvedQuery, hides the listening hint and shows the
                // result panel.
                aiResponse = result;
                Log.i("Api Response", "Action: " + result.getResult().getResolvedQuery());
                viewBinding.lnHintview2.setVisibility(View.GONE);
                viewBinding.lnHintview4.setVisibility(View.VISIBLE);
                // Only a 200 status with non-null fulfillment data animates the resolved query
                // text. That branch leaves the mic views as onListeningFinished set them, while
                // every other case stops the animation and shows the not-found text.
                if (aiResponse.getStatus().getCode() == 200) {
                    if (aiResponse.getResult().getFulfillment().getData() != null) {
                        viewBinding.txtResolveQuery.animateText(aiResponse.getResult().getResolvedQuery());
                    } else {
                        stopVoiceAnim();
                        viewBinding.txtResolveQuery.setText(R.string.data_not_found_voice_search);
                    }
                } else {
                    stopVoiceAnim();
                    viewBinding.txtResolveQuery.setText(R.string.data_not_found_voice_search);
                }
            }

            @Override
            public void onError(AIError error) {
                Log.i("onError", "onError " + error.getMessage());
                // Only the mic views are reset; the hint panels keep their current state.
                stopVoiceAnim();
            }

            @Override
            public void onAudioLevel(float level) {
                Log.i("onAudioLevel", "onAudioLevel" + level);
                if (!isfinished) {
                    // A level below 10 shows the quieter image 2 and anything else shows image 3,
                    // e.g. 4 gives image 2 and 12 gives image 3.
                    if (level < 10) {
                        viewBinding.voiceAnimImg3.setVisibility(View.GONE);
                        viewBinding.voiceAnimImg2.setVisibility(View.VISIBLE);
                    } else {
                        viewBinding.voiceAnimImg2.setVisibility(View.GONE);
                        viewBinding.voiceAnimImg3.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onListeningStarted() {
                viewBinding.rlMic.setVisibility(View.GONE);
                // Re-enables level-driven switching and replaces image 1, shown during the hint
                // delay, with image 2.
                isfinished = false;
                Log.i("onListeningStarted", "onListeningStarted");
                viewBinding.voiceAnimImg1.setVisibility(View.GONE);
                viewBinding.voiceAnimImg2.setVisibility(View.VISIBLE);
                viewBinding.voiceAnimImg3.setVisibility(View.GONE);

            }

            @Override
            public void onListeningCanceled() {
                Log.i("onListeningCanceled", "onListeningCanceled");
                stopVoiceAnim();

            }

            @Override
            public void onListeningFinished() {
                isfinished = true;
                Log.i("onListeningFinished", "onListeningFinished");
                viewBinding.voiceAnimImg1.setVisibility(View.GONE);
                viewBinding.voiceAnimImg2.setVisibility(View.GONE);
                viewBinding.voiceAnimImg3.setVisibility(View.GONE);
                // Shows the swipe animation while the result is awaited.
                viewBinding.imgSwipeMusic.setVisibility(View.VISIBLE);
            }
        });
        viewBinding.imgMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the hint sequence, which starts listening again after the delay.
                showSecondHint();
            }
        });
        viewBinding.imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listening is stopped before finishing so the recognizer does not keep using the
                // microphone.
                aiService.stopListening();
                finish();
            }
        });
        // Resets the swipe view's progress, then starts the three looping animators, which
        // onDestroy later cancels.
        viewBinding.imgSwipeMusic.setProgress(0f);
        startVoiceAnim2();
        startVoiceAnim3();
        startSwipeAnim();

    }

    /**
     * Resets every panel to the first-hint state, with image 1 showing and the mic button hidden.
     */
    public void showSecondHint() {
        viewBinding.rlMic.setVisibility(View.GONE);
        viewBinding.voiceAnimImg1.setVisibility(View.VISIBLE);
        viewBinding.voiceAnimImg2.setVisibility(View.GONE);
        viewBinding.voiceAnimImg3.setVisibility(View.GONE);
        viewBinding.lnHintview1.setVisibility(View.VISIBLE);
        viewBinding.lnHintview2.setVisibility(View.GONE);
        viewBinding.lnHintview4.setVisibility(View.GONE);
        viewBinding.lnHintview3.setVisibility(View.GONE);
        // A Handler created with no looper argument posts to the calling thread's looper. Every
        // caller shown here runs on the main thread, so the delayed step touches views on the UI
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Animation bottomUp = AnimationUtils.loadAnimation(VoiceSearchActivity.this, R.anim.to_up);
                bottomUp.reset();
                viewBinding.lnHintview2.setVisibility(View.VISIBLE);
                viewBinding.lnHintview2.clearAnimation();
                viewBinding.lnHintview2.startAnimation(bottomUp);
                viewBinding.lnHintview1.setVisibility(View.GONE);
                AppUtils.replaceViewWithAnimation(VoiceSearchActivity.this, viewBinding.lnHintview1, viewBinding.lnHintview2);
                // Listening starts only after hint 2 has replaced hint 1, 1500 ms after this
                // method was called.
                aiService.startListening();
            }
        }, 1500);
    }

    /**
     * Needs response to be set by resolvedQuery. The result panel is swapped for the list panel,
     * and txtHint4 shows the response type.
     */
    public void setVideoList() {
        viewBinding.lnHintview4.setVisibility(View.GONE);
        viewBinding.lnHintview3.setVisibility(View.VISIBLE);
        VoiceSearchVideoAdapter voiceVideoAdapter = new VoiceSearchVideoAdapter(this, response.getNewsList());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        viewBinding.recyclerViewVideolist.setLayoutManager(layoutManager);
        viewBinding.recyclerViewVideolist.addItemDecoration(new VideoDividerItemDecoration(this));
        viewBinding.recyclerViewVideolist.setAdapter(voiceVideoAdapter);
        viewBinding.txtHint4.setText(response.getType());
    }

    private boolean checkRecordPermission() {
        int result;
        // Below API 23, runtime permissions do not exist and install-time grants apply, so the
        // check returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        result = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Called only when the check returned false, which happens only on API 23 or higher. Request
     * code 3 is matched in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestRecordPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 3);

        } else {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 3);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // An empty result array, which comes back when the request is interrupted, leaves
                // the screen unchanged.
                if (grantResults.length > 0) {
                    boolean permissionAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (permissionAccepted) {
                        init();
                        showSecondHint();
                    } else {
                        // On denial, a dialog offers to ask again. Cancel leaves the screen open
                        // with no listening started.
                        new AlertDialog.Builder(VoiceSearchActivity.this)
                                .setTitle("Permission")
                                .setMessage("Provide Permission to speak")
                                .setIcon(R.mipmap.ic_launcher)
                                .setPositiveButton("Provide Permission", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestRecordPermission();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();

                    }
                }

                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The looping animators start in init(), which waits for the record permission.
        if (swipeAnim != null) {
            // swipeAnim is assigned last of the three in init, so its being set means the other
            // two are set as well.
            voiceAnim2.cancel();
            voiceAnim3.cancel();
            swipeAnim.cancel();
        }
        super.onDestroy();
    }

    /**
     * Hides all listening visuals and shows the mic button so the user can start another attempt.
     */
    public void stopVoiceAnim() {
        viewBinding.voiceAnimImg1.setVisibility(View.GONE);
        viewBinding.voiceAnimImg2.setVisibility(View.GONE);
        viewBinding.voiceAnimImg3.setVisibility(View.GONE);
        viewBinding.imgSwipeMusic.setVisibility(View.GONE);
        viewBinding.rlMic.setVisibility(View.VISIBLE);
    }

    /**
     * Loops 0→1→0 until onDestroy with ValueAnimator's default duration of 300 ms each way.
     */
    private void startVoiceAnim2() {
        // Each frame's animated float drives image 2's progress.
        ValueAnimator valueAni = ValueAnimator.ofFloat(0, 1);
        valueAni.setRepeatCount(ValueAnimator.INFINITE);
        valueAni.setRepeatMode(ValueAnimator.REVERSE);
        valueAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                viewBinding.voiceAnimImg2.setProgress((float) updatedAnimation.getAnimatedValue());

            }
        });
        valueAni.start();
        voiceAnim2 = valueAni;
    }

    /**
     * Same 0 to 1 reversing loop as startVoiceAnim2, but driving image 3.
     */
    private void startVoiceAnim3() {
        ValueAnimator valueAni = ValueAnimator.ofFloat(0, 1);
        valueAni.setRepeatCount(ValueAnimator.INFINITE);
        valueAni.setRepeatMode(ValueAnimator.REVERSE);
        valueAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                viewBinding.voiceAnimImg3.setProgress((float) updatedAnimation.getAnimatedValue());
            }
        });
        valueAni.start();
        voiceAnim3 = valueAni;
    }

    private void startSwipeAnim() {
        // A 2500 ms duration each way gives a full 0 to 1 to 0 cycle of 5000 ms.
        ValueAnimator valueAni = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(2500);
        valueAni.setRepeatCount(ValueAnimator.INFINITE);
        valueAni.setRepeatMode(ValueAnimator.REVERSE);
        valueAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                viewBinding.imgSwipeMusic.setProgress((float) updatedAnimation.getAnimatedValue());

            }
        });
        valueAni.start();
        swipeAnim = valueAni;
    }

    /**
     * Stops the mic visuals first. Nothing else happens unless the stored result has status 200
     * and non-null fulfillment data.
     */
    public void resolvedQuery() {
        stopVoiceAnim();
        if (aiResponse.getStatus().getCode() == 200) {
            if (aiResponse.getResult().getFulfillment().getData() != null) {
                // The "richResponse" entry of the fulfillment data is cast to a Gson JsonObject
                // and mapped onto RichResponse.
                JsonObject json = (JsonObject) aiResponse.getResult().getFulfillment().getData().get("richResponse");
                Log.d("voice", "response=" + json);
                response = AppUtils.getGsonInstance().fromJson(json, RichResponse.class);
                // A status of "1", compared without case, means success and shows the list; any
                // other status toasts the response's error text and shows the not-found message.
                if (response.getStatus().equalsIgnoreCase("1")) {
                    setVideoList();
                } else {
                    AppUtils.showToast(this, response.getError());
                    viewBinding.txtResolveQuery.setText(R.string.data_not_found_voice_search);
                }
            }
        }
    }
}
