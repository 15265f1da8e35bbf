/*
 * Shows a recorded video comment for review, compresses it and uploads it against a playlist id
 * and a video id, then hands the resulting VideoModels to the host activity. onCreateView starts
 * CompressVideoTask and local ExoPlayer playback, and compression reports back through
 * onCompleteListener, which stores the compressed path. Ticking the terms box starts the
 * uploadVideo AsyncTask, either at once when the compressed path is known or later from
 * onCompleteListener, and videoFileStatus carries that hand-off between the two. The task
 * publishes its result through recordedVideo, uploaded and the review button's alpha, which the
 * review click reads before calling onCommentUploaded. Close and cancel stop a running upload, or
 * otherwise tell the host to cancel.
 */
package com.app.editorji;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.models.VideoModels;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromtRecordCommentPostFragment extends Fragment implements OnCompressCompleteListener {
    public PromtRecordCommentPostFragment() {
        // Required empty public constructor
    }

    /**
     * Set in onAttach and cleared in onDetach; the close, cancel and review handlers call it
     * without a null check, so they rely on the fragment being attached.
     */
    private OnRecordPostPromt mListener;
    String path;
    LottieAnimationView uploadanim;
    ImageView thumb;
    private TextView progress_text;
    AppController app;
    String playlistid;
    String videoid;
    int position;
    /**
     * Becomes true only when a parsed server reply produced recordedVideo; the review click needs
     * both before it hands the video to the host.
     */
    boolean uploaded = false;
    boolean uploading = false;
    VideoModels recordedVideo = null;
    private ImageView play;
    private SimpleExoPlayer player;
    private SimpleExoPlayerView playerView;
    /**
     * Playback length in milliseconds, read from the player on its first ready state; it stays 0
     * if the player never becomes ready, and is cast to int when stored in VideoModels.
     */
    long duration;
    private boolean durationSet = false;
    private CheckBox terms_check;
    private TextView review;
    /**
     * The running upload task, or null. While it is non-null, close and cancel abort the upload
     * instead of leaving the screen; while it is null, upload progress callbacks are dropped.
     */
    private uploadVideo async;
    private ValueAnimator progressAnimator;
    private ProgressDialog dialog;
    /**
     * Example: starting offline sets 2; a later tick while online restarts compression and sets 1,
     * and onCompleteListener then starts the upload.
     */
    private int videoFileStatus = 0;   //0 for nothing, 1 for waiting for compressed url, 2 for compression not started yet
    /**
     * Path of the compressed file, filled in by onCompleteListener; while no path has arrived the
     * upload cannot start, and ticking the box waits for compression instead.
     */
    private String compressedUrl = "";

    /**
     * Packs the ids, position and local video path into the argument bundle that onCreate reads
     * back, so they are restored if the fragment is recreated.
     */
    public static PromtRecordCommentPostFragment newInstance(String playlistid, String videoid, int position, String path) {
        PromtRecordCommentPostFragment fragment = new PromtRecordCommentPostFragment();
        Bundle args = new Bundle();
        args.putString("playlist_id", playlistid);
        args.putString("videoid", videoid);
        args.putString("path", path);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppController.getInstance();
        if (getArguments() != null) {
            Bundle b = getArguments();
            playlistid = b.getString("playlist_id");
            videoid = b.getString("videoid");
            path = b.getString("path");
            position = b.getInt("position", 0);
        }
    }

    /**
     * Set by onCancelled and reset by onPreExecute; onPostExecute returns early when it is true,
     * so a cancelled upload reports neither success nor failure.
     */
    boolean cancelled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promt_record_comment_post, container, false);
        Log.i("aldmaldmam", path);


        TextView terms = (TextView) view.findViewById(R.id.terms_text);
        terms_check = (CheckBox) view.findViewById(R.id.terms_check);
        ImageView close = (ImageView) view.findViewById(R.id.close_new);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        review = (TextView) view.findViewById(R.id.review);

        uploadanim = (LottieAnimationView) view.findViewById(R.id.uploading_anim);

        thumb = (ImageView) view.findViewById(R.id.thumb);
        thumb.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND));
        // Compression starts right away when online, so it can run while the user reads the terms;
        // offline, status 2 records that it must be started once the box is ticked.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            new CompressVideoTask(getActivity(), this, path).execute();
        } else {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            videoFileStatus = 2;
        }

        try {
            // Reads the duration metadata, a millisecond string, for the label; if the file can't
            // be read or the key is missing, setDataSource or parseInt throws and the label keeps
            // its layout text.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            String timeData = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mmr.release();
            TextView txt_duration = (TextView) view.findViewById(R.id.txt_duration);
            txt_duration.setText(AppUtils.getVideoDuration(Integer.parseInt(timeData)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                    intent.setDataAndType(Uri.parse(path), "video/*");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        progress_text = (TextView) view.findViewById(R.id.progress_text);
        play = (ImageView) view.findViewById(R.id.play);
        playerView = (SimpleExoPlayerView) view.findViewById(R.id.player);
        // playVideo needs play and playerView assigned first, since it binds the player to the
        // view and sets the pause icon.
        playVideo(new File(path));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With an upload running, a blocking dialog is shown for onCancelled to dismiss,
                // the task is interrupted and the box is unticked. async is nulled here so
                // progress callbacks stop updating the text before onCancelled runs.
                if (async != null) {
                    if (getActivity() != null) {
                        dialog = ProgressDialog.show(getActivity(), "", getString(R.string.dialog_cancel_upload));
                    }
                    async.cancel(true);
                    uploadanim.setVisibility(View.GONE);
                    async = null;
                    terms_check.setChecked(false);
                } else
                    mListener.onCancel();
            }

        });
        // The review button's alpha doubles as its enabled state: 0.3 means not ready, and only
        // the reply handlers set it to 1.
        review.setAlpha(0.3f);
        review.setText(getString(R.string.submit));
        terms_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a tick acts; unticking, including the programmatic unticks after a cancel
                // or a failed upload, has no effect here.
                if (isChecked) {
                    ConnectionDetector mConnection = new ConnectionDetector(getActivity());
                    // Offline: the tick is undone and a snackbar offers the wireless settings,
                    // falling back to the general settings screen in a new task if that screen
                    // can't be opened.
                    if (!mConnection.isConnectingToInternet()) {
                        terms_check.setChecked(false);
                        Snackbar.make(getActivity().findViewById(R.id.content_video_list), "No Internet Connection", Snackbar.LENGTH_LONG)
                                .setAction("Open Settings", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    }
                                }).show();
                    } else {

                        // No compressed path yet: compression is restarted if it never began
                        // (status 2), then status 1 tells onCompleteListener to start the upload
                        // when it finishes. The box is disabled meanwhile so the request can't be
                        // toggled.
                        if (compressedUrl.equalsIgnoreCase("")) {
                            if (videoFileStatus == 2) {
                                new CompressVideoTask(getActivity(), PromtRecordCommentPostFragment.this, path).execute();
                            }
                            videoFileStatus = 1;
                            review.setAlpha(0.3f);
                            uploadanim.setVisibility(View.VISIBLE);
                            progress_text.setText(R.string.preparing_for_upload);
                            terms_check.setEnabled(false);
                        } else {
                            // Compression already finished, so the upload starts immediately and
                            // the box is locked until the task ends or is cancelled.
                            async = new uploadVideo();
                            async.execute();
                            terms_check.setEnabled(false);
                        }
                    }
                }
            }
        });

        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when the button is at full alpha, the terms are ticked and no
                // upload is flagged. A reply that reached full alpha without building a model,
                // such as a top-level success with a different nested message, ends in the failure
                // toast.
                if (review.getAlpha() != 1)
                    return;
                if (!terms_check.isChecked())
                    return;
                if (uploading)
                    return;
                if (uploaded && recordedVideo != null) {
                    mListener.onCommentUploaded(recordedVideo);
                } else {
                    Toast.makeText(getActivity(),"Upload Failed",Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as close, except the upload animation is left for onCancelled to hide.
                if (async != null) {
                    dialog = ProgressDialog.show(getActivity(), "", getString(R.string.dialog_cancel_upload));
                    async.cancel(true);
                    async = null;
                    terms_check.setChecked(false);
                } else
                    mListener.onCancel();
            }

        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between playing and paused and shows the icon for the new state.
                player.setPlayWhenReady(!player.getPlayWhenReady());
                if (player.getPlayWhenReady()) {
                    play.setImageResource(R.mipmap.btn_pause);
                } else {
                    play.setImageResource(R.mipmap.btn_play_rec);
                }
            }
        });


        // Turns the terms phrase inside the acceptance sentence into a black underlined link that
        // opens LegalActivity.
        createLink(terms, getString(R.string.i_accept_all_temrs), getString(R.string.terms_and_conditions), new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                Intent i=new Intent(getActivity(),LegalActivity.class);
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(Color.BLACK);
            }
        });


        // Ends any animator left from an earlier view and resets the frame; the loop is restarted
        // through post so it runs after the view is laid out. The animation stays hidden until an
        // upload or a compression wait shows it.
        if (progressAnimator != null)
            progressAnimator.end();
        uploadanim.setProgress(0f);
        close.post(new Runnable() {
            @Override
            public void run() {
                startProgressAnimation();
            }
        });

        uploadanim.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * Callback contract the host activity must implement; onAttach enforces it.
     */
    public interface OnRecordPostPromt {
        public void onCancel();

        public void onCommentUploaded(VideoModels recordedVideo);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement OnRecordPostPromt.
        if (context instanceof OnRecordPostPromt) {
            mListener = (OnRecordPostPromt) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Stops and releases the player created by playVideo when the fragment leaves its host.
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    /**
     * The upload animation's animator repeats forever, so it ends with the view it draws on.
     * onCreateView starts it again for a new view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressAnimator != null)
            progressAnimator.end();
    }

    /**
     * Builds an ExoPlayer 2 instance with adaptive track selection and default buffering, binds it
     * to the view, and plays the local file through an extractor source built from its file Uri,
     * starting automatically.
     */
    void playVideo(File f) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector, loadControl);
        playerView.setPlayer(player);
        playerView.setFastForwardIncrementMs(5000);
        playerView.setResizeMode(1);
        player.setPlayWhenReady(true);
        DefaultBandwidthMeter bandwidthMeter2 = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory2 = new DefaultDataSourceFactory(getActivity(),
                Util.getUserAgent(getActivity(), "VideoApp"), bandwidthMeter2);
        DefaultExtractorsFactory extractorsFactory2 = new DefaultExtractorsFactory();
        ExtractorMediaSource videoSource2 = new ExtractorMediaSource(Uri.fromFile(f), dataSourceFactory2, extractorsFactory2, null, null);
        player.prepare(videoSource2);
        play.setImageResource(R.mipmap.btn_pause);
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The duration is captured once, on the first ready state, since it is not known
                // before the media is prepared.
                if (playbackState == ExoPlayer.STATE_READY && !durationSet) {
                    duration = player.getDuration();
                    durationSet = true;
                }
                switch (playbackState) {
                    // At the end, playback rewinds to the start and pauses, so pressing play
                    // replays from the beginning.
                    case ExoPlayer.STATE_ENDED:
                        player.seekTo(0);
                        player.setPlayWhenReady(false);
                        play.setImageResource(R.mipmap.btn_play);
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity() {

            }
        });
    }

    /**
     * Wraps the first occurrence of linkText inside fullText with the span and lets
     * LinkMovementMethod pass taps on it to the span. linkText must occur in fullText: otherwise
     * indexOf gives -1 and setSpan throws.
     */
    public static TextView createLink(TextView textView, String fullText,
                                      String linkText, ClickableSpan clickableSpan) {

        SpannableString spannableString = new SpannableString(fullText);

        int startIndexOfLink = fullText.indexOf(linkText);

        spannableString.setSpan(clickableSpan, startIndexOfLink,
                startIndexOfLink + linkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        return textView;

    }

    /**
     * Volley multipart upload to the same endpoint as uploadVideo2. Its reply handling fills the
     * same fields as uploadVideo's onPostExecute, but here the share url and partner logo keys are
     * required and no thumbnail is set.
     */
    public void RequestMultiPart(final File file,
                                 final String fileFieldName, final String fileContentType,
                                 final Map<String, String> params) {
        review.setAlpha(0.3f);
        final String reqUrl = app.isTest() ? "http://203.0.113.10/api/web/v1/video/video_comment" :
                "https://api.videoapp.example/v1/video/video_comment";
        CustomMultipartRequest customMultipartRequest = new CustomMultipartRequest(reqUrl,
                params, file, fileFieldName, fileContentType, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the button goes back to full alpha while uploaded and recordedVideo
                // stay unchanged, so a review click shows the failure toast.
                review.setAlpha(1f);
                uploading = false;
                Log.d("Multipart Request Url: ", reqUrl);
                Log.d("Multipart ERROR", "error => " + error.toString());
                uploadanim.setVisibility(View.INVISIBLE);
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonString) {
                review.setAlpha(1f);
                uploading = false;
                uploadanim.setVisibility(View.INVISIBLE);
                Log.d("MediaSent Response", jsonString);

                try {
                    JSONObject response = new JSONObject(jsonString);
                    String message = response.getString("message");
                    // The upload counts only when the top-level message is success and the nested
                    // message matches exactly; any missing key throws JSONException, which is
                    // logged and leaves uploaded false.
                    if (message.equals("success")) {
                        review.setText("SUBMIT");
                        JSONObject data = response
                                .getJSONObject("data");
                        String response2 = data.getString("message");
                        if (response2.equals("Record save sucessfully.")) {
                            JSONObject res = data
                                    .getJSONObject("comment_res");
                            String videoRenditionPath = res.getString("video_rendition_path");
                            String videoName = res.getString("video_name");
                            String videoDescription = res
                                    .getString("video_description");
                            String videoRenditionThumbnail = res
                                    .getString("video_rendition_thumbnail");
                            String video_id = res.getString("video_id");

                            VideoModels video = new VideoModels();
                            video.setVideoName(videoName);
                            video.setVideoUrl(videoRenditionPath);
                            video.setVideoShareUrl(res.getString("video_share_url"));
                            video.setVideoType(res.getString("video_type"));
                            video.setPartnerThumbnailLogo(res.getString("partner_thumbnail_logo"));
                            video.setVideoDescription(videoDescription);
                            video.setVideoThumbnailUrl(videoRenditionThumbnail);
                            video.setVideoId(video_id);
                            video.setComment(true);
                            try {
                                video.setDuration((int) duration);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recordedVideo = video;
                            uploaded = true;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }) {
        };

        // Waits up to 60 seconds, retries once, and with a backoff multiplier of 1.0 the retry
        // gets the same timeout.
        customMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, 1, 1.0f));
        app.addToRequestQueue(customMultipartRequest);


    }

    /**
     * Lazily builds a single animator that sweeps 0 to 1 over 2000 ms and back again forever,
     * feeding each value to the Lottie progress; later calls only restart it.
     */
    private void startProgressAnimation() {
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofFloat(0, 1).setDuration(2000);
            progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
            progressAnimator.setRepeatMode(ValueAnimator.REVERSE);
            progressAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(
                                ValueAnimator animation) {
                            uploadanim
                                    .setProgress((Float) animation.getAnimatedValue());
                        }
                    });
        }
        progressAnimator.start();
    }

    /**
     * Runs uploadVideo2 off the main thread, while onPreExecute, onPostExecute and onCancelled
     * update the screen on the main thread. After cancel(true), AsyncTask calls onCancelled
     * instead of onPostExecute.
     */
    public class uploadVideo extends AsyncTask<Void, Void, Void> {
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            review.setAlpha(0.3f);
            uploadanim.setVisibility(View.VISIBLE);
            progress_text.setText(R.string.video_uploading);
            // Reset on every start so that a retry after a cancel is not treated as cancelled.
            cancelled = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            response = uploadVideo2();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Cleared first so that progress callbacks arriving later are dropped and close and
            // cancel go back to leaving the screen.
            async = null;
            if (cancelled)
                return;
            Log.d("video upload", "finish");
            // An empty response is uploadVideo2's result when offline or after an IOException.
            if (response.equals("")) {
                progress_text.setText(R.string.upload_failed);
                // The box is unticked and enabled again, so ticking it retries the upload.
                terms_check.setChecked(false);
                terms_check.setEnabled(true);
                uploadanim.setVisibility(View.INVISIBLE);
            } else {
                uploading = false;
                uploadanim.setVisibility(View.INVISIBLE);
                Log.d("MediaSent Response", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    if (message.equals("success")) {
                        review.setText("SUBMIT");
                        review.setAlpha(1f);
                        JSONObject data = jsonObject
                                .getJSONObject("data");
                        String response2 = data.getString("message");
                        if (response2.equals("Record save sucessfully.")) {
                            JSONObject res = data
                                    .getJSONObject("comment_res");

                            String videoRenditionPath = res.getString("video_rendition_path");
                            String videoName = res.getString("video_name");
                            String videoDescription = res
                                    .getString("video_description");
                            String videoRenditionThumbnail = res
                                    .getString("video_rendition_thumbnail");
                            String video_id = res.getString("video_id");

                            VideoModels video = new VideoModels();
                            video.setVideoName(videoName);
                            video.setVideoUrl(videoRenditionPath);
                            // The share url and partner logo are optional here; every other key is
                            // required, and a missing one throws JSONException, which shows the
                            // failure text.
                            if (res.has("video_share_url"))
                                video.setVideoShareUrl(res.getString("video_share_url"));
                            if (res.has("partner_thumbnail_logo"))
                                video.setPartnerThumbnailLogo(res.getString("partner_thumbnail_logo"));
                            video.setVideoType(res.getString("video_type"));
                            video.setVideoDescription(videoDescription);
                            video.setVideoThumbnailUrl(videoRenditionThumbnail);
                            video.setVideoId(video_id);
                            video.setComment(true);
                            // The thumbnail is made from the original local file rather than
                            // fetched from the returned thumbnail url.
                            video.setThumb(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND));
                            try {
                                video.setDuration((int) duration);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recordedVideo = video;
                            uploaded = true;
                            progress_text.setText(R.string.video_uploaded);
                        }

                    } else {
                        // A top-level message other than success shows the failure text and leaves
                        // uploaded and recordedVideo unchanged.
                        progress_text.setText(R.string.upload_failed);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress_text.setText(R.string.upload_failed);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancelled = true;
            terms_check.setChecked(false);
            terms_check.setEnabled(true);
            progress_text.setText(R.string.ready_for_upload);
            uploadanim.setVisibility(View.INVISIBLE);
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Runs on the AsyncTask's background thread: posts the access token, ids, status and language
     * as form fields with the compressed file, and returns the body given by Execute. Returns an
     * empty string when offline or on IOException; the offline toast is shown only while attached.
     */
    String uploadVideo2() {
        if (AppUtils.isNetworkAvailable(app)) {
            String url = app.isTest() ? "http://203.0.113.10/api/web/v1/video/video_comment" :
                    "https://api.videoapp.example/v1/video/video_comment";
            try {
                MultipartUtility multipart = new MultipartUtility(url, "UTF-8", new MultipartUtility.FileUploadListener() {
                    @Override
                    public void onUpdateProgress(final int percentage, long uploaded) {
                        // Progress arrives on the upload thread, so the text change is posted to
                        // the view's thread. Example: 40 shows "40%" with the uploaded string on
                        // the next line.
                        progress_text.post(new Runnable() {
                            @Override
                            public void run() {
                                // Progress callbacks can still arrive after a cancel, after the
                                // task has finished or after the screen was left. A null async
                                // or a detached fragment drops them so the cancel/finished text
                                // is not overwritten.
                                if (async == null || !isAdded()) {
                                    return;
                                }
                                progress_text.setText(percentage + "%\n" + getString(R.string.uploaded));
                            }
                        });

                    }

                    @Override
                    public boolean isCanceled() {
                        return (false);
                    }
                });

                multipart.addFormField("accessToken", app.getAccessToken());
                multipart.addFormField("playlist_id", playlistid);
                multipart.addFormField("video_id", videoid);
                multipart.addFormField("status", "1");
                // The language comes from the app preferences and defaults to "en" when none is
                // stored.
                String lang = AppController.getInstance().getPrefs().getString("language", "en");
                multipart.addFormField("lang", lang);
                // Sends the compressed file rather than the original recording; the tick handler
                // and onCompleteListener only start the task once compressedUrl is set.
                multipart.addFilePart("file", new File(compressedUrl));

                return multipart.Execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (getActivity() != null)
                AppUtils.showToast(getActivity(), getString(R.string.check_internet));
        }
        return "";
    }

    @Override
    public void onCompleteListener(String compressedPath) {
        this.compressedUrl = compressedPath;
        if (videoFileStatus != 0) {
            if (videoFileStatus == 1) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accessToken", app
                        .getAccessToken());
                params.put("playlist_id", playlistid);
                params.put("video_id", videoid);
                params.put("status", "1");
                async = new uploadVideo();
                async.execute();
                terms_check.setEnabled(false);
            }
        }
        Log.i("aomalmcaa", compressedPath);
    }
}
