/*
 * Shows and edits the playlist a player screen handed over, swapping fragments in one container as
 * the bottom buttons (new list, add, record, share, play) are tapped. The working list lives in
 * videoModelsList and is shared with the fragments, which call back through the implemented
 * listener interfaces. Each edit (add, remove, recorded upload, undo) follows the same path:
 * change the list, POST it to edit-playlist, refresh the count badge and notify the news list
 * fragment. listFromPlayer keeps a snapshot of the incoming list, and isChanged compares against
 * it to decide the play index and the back-button dialog. Results reach the caller through the
 * static Constants fields, AppController's list and the result intent. Recording goes login, then
 * permissions, then the camera, then processVideo, then the comment-post fragment, then
 * onCommentUploaded.
 */
package com.app.editorji;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.app.adapter.ShareAdapter;
import com.app.models.VideoModels;
import com.app.views.CustomToast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each listener interface lets one fragment hand control back here. Almost every callback ends by
 * calling removeAllFragments, setSelectedOptions and setBackgroundAndHeader, so the container
 * returns to the news list with the header restyled.
 */
public class VideoListActivity extends FragmentActivity implements NewsListFragment.OnFragmentInteractionListener, PromtNewsListFragment.OnNewsListPromtClose,PromtNewNewsListFragment.OnNewsListPromtClose,PromtRecordFragment.OnRecordPromtClose,NewListFragment.OnNewListFragmentClick,PromtRecordCommentPostFragment.OnRecordPostPromt,AddListFragment.OnAddFragmentListener,SearchListFragment.OnAddFragmentListener, SharedPreferences.OnSharedPreferenceChangeListener {

    FrameLayout container;
    private FragmentManager fragmentManager;

    ImageView menu,back,mic,change_language;
    TextView title,count;
    private ImageView play;
    private LinearLayout add,share;
    AddListFragment addlistfragment;
    LinearLayout rec, new_editplaylist;

    /**
     * The working playlist every screen edits. onCreate replaces this initial empty list with
     * AppController's list, and onSwap may later replace the reference with a fragment's reordered
     * list.
     */
    public ArrayList<VideoModels> videoModelsList=new ArrayList<>();
    /**
     * A copy taken in setOtherValues (new ArrayList copies the element references), so later edits
     * to videoModelsList leave it unchanged. isChanged compares against it, and "revert" restores
     * it.
     */
    public ArrayList<VideoModels> listFromPlayer=new ArrayList<>();

    RelativeLayout toplayout;
    private NewsListFragment newslist;
    private NewListFragment newlistfragment;
    PromtNewsListFragment newslistpromt;
    /**
     * Index of the video the player was on, read from the intent. onCommentUploaded inserts after
     * it, the play button returns it when nothing changed, and parseJSON resets it to 0.
     */
    int position=0;
    /**
     * Set by onAddVideos when the add screen is opened from the new-list flow. removeAllFragments
     * clears it unless the new-list fragment is current, and onBackPressed uses it to go back to
     * the new list while the list is still empty.
     */
    boolean addfromnew=false;

    Uri videoUri;
    AppController app;
    LinearLayout ln_bottom_left;
    RelativeLayout content_video_list;
    View divider;
    private LoadToast lt;
    public String accessToken;
    String playlistid, videoid, shareUrl;
    private String short_url = "";

    /**
     * Set in onRestart when a settings change forced a reload; onBackPressed then writes
     * change_setting back to true before finishing.
     */
    boolean resettings = false;
    ArrayList<VideoModels> currentlist=new ArrayList<>();

    /**
     * Passed to NewsListFragment.newInstance whenever removeAllFragments recreates the news list;
     * the add button sets it to -1 and onAdded sets it to the insertion index.
     */
    int newaddedpos=0;
    /**
     * removeposition and removedVideo hold the most recent removal so the undo action in onRemoved
     * can put it back.
     */
    int removeposition=0;
    public static final String FAVORITES = "Favorite";
    SharedPreferences prefs;
    CoordinatorLayout parent;
    VideoModels removedVideo;

    boolean nativeCam=true;
    /**
     * Stays 0 until setCount's first posted run has measured the badge; while it is 0, setCount
     * defers its measuring to after layout.
     */
    int cheight=0;
    /**
     * Progress dialog shown while getShortUrl waits; both response paths dismiss it.
     */
    public ProgressDialog dialog;

    RelativeLayout loading;
    private LottieAnimationView loadinganim;
    /**
     * Drives the loading animation forever; onDestroy cancels it.
     */
    private ValueAnimator animator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the window background and bar colours are set before any
        // view is attached.
        setStatusBarGradiant(this);
        setContentView(R.layout.activity_video_list);
        count=(TextView)findViewById(R.id.count);
        title=(TextView)findViewById(R.id.title);
        back=(ImageView)findViewById(R.id.back);
        change_language=(ImageView)findViewById(R.id.change_language);
        rec = (LinearLayout)findViewById(R.id.rec);
        menu=(ImageView)findViewById(R.id.menu);
        mic=(ImageView)findViewById(R.id.mic);
        container=(FrameLayout)findViewById(R.id.container);
        toplayout=(RelativeLayout)findViewById(R.id.toplayout);
        loadinganim = (LottieAnimationView) findViewById(R.id.loading_anim);
        loading = (RelativeLayout) findViewById(R.id.loading);
        // The animation starts at once but its overlay stays hidden; getVideoList makes it visible
        // during a reload.
        loadinganim.setProgress(0.0f);
        startVideoProgressAnimation();
        loading.setVisibility(View.GONE);
        divider=findViewById(R.id.divider);
        new_editplaylist=(LinearLayout)findViewById(R.id.new_editplaylist);
        ln_bottom_left=(LinearLayout)findViewById(R.id.ln_bottom_left);
        content_video_list=(RelativeLayout)findViewById(R.id.content_video_list);
        videoid = getIntent().getStringExtra("videoid");
        position=getIntent().getIntExtra("position",0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        app = AppController.getInstance();
        prefs = app.getPrefs();

        // The mic is hidden for the "hi" language; onResume runs the same check again, with an
        // else branch that shows it.
        if(prefs.getString("language", "").equals("hi")){

            mic.setVisibility(View.GONE);
        }
        // Registered here and unregistered in onDestroy; a change of "language" restarts the app
        // through onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);


        // Resets the shared result to cancelled and index 0, so a caller reading Constants after a
        // plain finish (no setResultAndFinish) sees a cancel.
        Constants.result=Activity.RESULT_CANCELED;
        Constants.position=0;
        parent = (CoordinatorLayout) findViewById(R.id.parentLayout);
        
        playlistid = getIntent().getStringExtra("playlist_id");
        shareUrl = getIntent().getStringExtra("shareUrl");
        accessToken = getIntent().getStringExtra("token");
        // The list must be loaded before setOtherValues below, which flags its entries and takes
        // the listFromPlayer snapshot.
        videoModelsList = app.getVideoModelsList();
        // Keeps the fragment container's bottom margin equal to the bottom bar's height, so no
        // fragment draws under the bar.
        ln_bottom_left.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        container.getLayoutParams();
                // requestLayout triggers another global layout pass, so without this equality
                // check the listener would relayout forever; with a 120 px bar the margin becomes
                // 120 once and later passes return here.
                if (layoutParams.bottomMargin == ln_bottom_left.getHeight())
                    return;
                layoutParams.bottomMargin = ln_bottom_left.getHeight();
                container.setLayoutParams(layoutParams);
                ln_bottom_left.requestLayout();
            }
        });
        change_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showLanguageDialog(VideoListActivity.this);
            }
        });

        setOtherValues();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The first news list is created with -1, whereas removeAllFragments later passes
        // newaddedpos.
        newslist = NewsListFragment.newInstance(playlistid,-1);
        fragmentTransaction.add(R.id.container, newslist, "newslist");
        fragmentTransaction.commit();

        add=(LinearLayout) findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap on add either does nothing (already on the add screen), pops back from
                // search to the add screen beneath it, or resets to the news list and opens a
                // fresh AddListFragment. getTag is called without a null check, so a fragment must
                // be in the container.
                if(getCurrentFragment().getTag().equals("addlist")){
                    return ;
                }
                // The search screen was pushed onto the back stack above the add screen by
                // showSearchScreen, so popping returns to it.
                if(getCurrentFragment().getTag().equals("searchlist")){
                    fragmentManager.popBackStack();
                    return;
                }
                newaddedpos=-1;
                removeAllFragments();
                setSelectedOptions(2);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                addlistfragment=AddListFragment.newInstance(playlistid,videoModelsList);
                fragmentTransaction.replace(R.id.container, addlistfragment, "addlist");
                fragmentTransaction.commit();
                setBackgroundAndHeader();

            }
        });
        play = (ImageView)findViewById(R.id.play);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play and share are disabled by dimming them to 0.4 alpha (setCount does this for
                // an empty list); only full alpha lets the tap through.
                if(play.getAlpha()!=1)
                    return;
                // An edited list starts from index 0, because the player's old index may no longer
                // point at the same video; an unchanged list resumes at position.
                if(isChanged())

                    setResultAndFinish(0,false);
                else
                    setResultAndFinish(position,false);
            }
        });

        share=(LinearLayout) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(share.getAlpha()!=1)
                    return;
                // Sharing always happens from the news list; other screens are cleared first.
                if(!getCurrentFragment().getTag().equals("newslist")) {
                    removeAllFragments();
                }
                // A non-empty cached short_url is shared directly; otherwise getShortUrl asks the
                // server and shares from its response.
                if (short_url.equalsIgnoreCase("")) {
                    getShortUrl();
                } else {
                    shareSub(short_url);
                    setBackgroundAndHeader();
                }
                Log.d("videolist", "shareurl="+shareUrl);


            }
        });


        new_editplaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAllFragments();
                setSelectedOptions(1);

                // The prompt shows until the user ticks "don't show again"; the prompt callbacks
                // store the inverse of that flag under this key.
                if(prefs.getBoolean("promt_new_newslist", true)){
                    if(getCurrentFragment().getTag().equals("newnewslistpromt"))
                        return;
                    PromtNewNewsListFragment newsListFragment=PromtNewNewsListFragment.newInstance();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container, newsListFragment, "newnewslistpromt");
                    fragmentTransaction.commit();
                    setBackgroundAndHeader();

                }else{
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    newlistfragment=NewListFragment.newInstance();
                    fragmentTransaction.replace(R.id.container, newlistfragment, "newlistfragment");
                    fragmentTransaction.commit();
                    setBackgroundAndHeader();
                }

            }
        });


        rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedOptions(3);
                // The record prompt is added to the back stack, unlike the new-list prompt, so
                // onRecordPromtClose and the camera result can pop it.
                if(prefs.getBoolean("promt_record",true)){
                    if(getCurrentFragment().getTag().equals("recordpromt"))
                        return;
                    PromtRecordFragment recordFragment=PromtRecordFragment.newInstance();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container, recordFragment, "recordpromt");
                    fragmentTransaction.addToBackStack("recordpromt");
                    fragmentTransaction.commit();
                    setBackgroundAndHeader();

                }else {
                    // Only the add and search screens are cleared before recording; other screens
                    // stay in place until processVideo replaces them.
                    if (getCurrentFragment().getTag().equals("addlist") || getCurrentFragment().getTag().equals("searchlist")) {
                        removeAllFragments();
                    }


                    startRecording();
                }
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VideoListActivity.this, MenuActivity.class);
                // Request 101: onActivityResult treats result 201 from the menu as a request to
                // close this screen with the same result.
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
                CleverTapEvents.addCleverTapSettingPageViewedEvent(CleverTapEvents.SETTING_NEWSLIST);
            }
        });


        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VideoListActivity.this, VoiceSearchActivity.class);
                // Request 15: a RESULT_OK from voice search finishes this screen at the returned
                // position.
                startActivityForResult(intent,15);
            }
        });

        // Picks the language toggle icon from the stored language, defaulting to "en".
        if(prefs.getString("language", "en").equalsIgnoreCase("en")) {
            change_language.setImageDrawable(getResources().getDrawable(R.drawable.ic_english_hindi_gray));
        }else {
            change_language.setImageDrawable(getResources().getDrawable(R.drawable.ic_hindi_english_gray));

        }


    }

    /**
     * Clears the fromPlayer and newAdded flags on every video, then marks the one at position as
     * fromPlayer. It snapshots the app's list into listFromPlayer and shows the size on the badge.
     * parseJSON calls it again, so the snapshot then matches the reloaded list.
     */
    private void setOtherValues()
    {
        for(int i=0;i<videoModelsList.size();i++)
        {
            videoModelsList.get(i).setFromPlayer(false);
            videoModelsList.get(i).setNewAdded(false);

        }
        // An out-of-range position (for example 0 on an empty list) throws
        // IndexOutOfBoundsException, which is caught, so no video is marked.
        try{

            videoModelsList.get(position).setFromPlayer(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        listFromPlayer=new ArrayList<>(app.getVideoModelsList());
        count.setText(""+videoModelsList.size());

    }

    @Override
    public void onNewsListPromtClose(boolean dontShowAgain) {
        // The stored value is the inverse of the checkbox: ticking "don't show again" writes
        // false, which hides the prompt next time.
        prefs.edit().putBoolean("promt_newslist",!dontShowAgain).commit();
        fragmentManager.popBackStack();
        setBackgroundAndHeader();
    }


    @Override
    public void onNewNewsListPromtClose(boolean dontShowAgain) {
        prefs.edit().putBoolean("promt_new_newslist",!dontShowAgain).commit();
        removeAllFragments();
        setSelectedOptions(0);
        setBackgroundAndHeader();
    }

    @Override
    public void onYesClicked(boolean dontShowAgain) {
        currentlist.clear();
        currentlist.addAll(videoModelsList);
        prefs.edit().putBoolean("promt_new_newslist",!dontShowAgain).commit();
        removeAllFragments();
        setSelectedOptions(0);
        // Dimming must come after setSelectedOptions, which resets both buttons to full alpha;
        // this keeps play and share disabled while the new list is empty.
        play.setAlpha(.4f);
        share.setAlpha(.4f);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        newlistfragment=NewListFragment.newInstance();
        fragmentTransaction.replace(R.id.container, newlistfragment, "newlistfragment");
        fragmentTransaction.commit();
        setBackgroundAndHeader();
    }

    @Override
    public void onGoBackClicked(boolean dontShowAgain) {
        prefs.edit().putBoolean("promt_new_newslist",!dontShowAgain).commit();
        removeAllFragments();
        setSelectedOptions(0);
        setBackgroundAndHeader();
        setCount();

    }

    @Override
    public void onRecordPromtClose(boolean dontShowAgain) {
        prefs.edit().putBoolean("promt_record",!dontShowAgain).commit();
        // Pops the record prompt that the record button pushed onto the back stack.
        fragmentManager.popBackStack();
        setSelectedOptions(0);
        setBackgroundAndHeader();

    }

    @Override
    public void onRecordClicked(boolean dontShowAgain) {
        prefs.edit().putBoolean("promt_record",!dontShowAgain).commit();
        if (getCurrentFragment().getTag().equals("addlist") || getCurrentFragment().getTag().equals("searchlist")) {
            removeAllFragments();
        }
        startRecording();
    }

    @Override
    public void onAddVideos() {
        // The list is emptied before the add screen opens, so added videos build a new list;
        // addfromnew lets back return to the new-list screen while nothing has been added.
        addfromnew=true;
        videoModelsList.clear();
        setCount();
        // Reuses the add button's own click handler, so the add screen opens exactly as it does
        // from a tap.
        add.callOnClick();
        play.setAlpha(.4f);
        share.setAlpha(.4f);

    }

    @Override
    public void onRecVideos() {
        videoModelsList.clear();
        rec.callOnClick();
    }

    @Override
    public void onGoBack() {
        removeAllFragments();
        setSelectedOptions(0);
    }

    @Override
    public void onCommentUploaded(VideoModels videoModels) {
        CleverTapEvents.addCleverTapRecordSubmitEvent();
        // An indefinite snackbar offers another recording: tapping its text starts recording
        // again, and its action (icon only) closes it.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.parentLayout), getString(R.string.record_another_one),Snackbar.LENGTH_INDEFINITE);
        TextView textView1 = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
        // This text is overwritten by the " " passed to setAction below; only the close icon set
        // on the next line remains visible.
        textView1.setText("aa");
        textView1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_close_snack,0,0,0);
        for (Drawable drawable : textView1.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN));
            }
        }
        textView1.setPadding(5,5,5,5);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#a3ffffff"));
        textView.setTypeface(Typeface.createFromAsset(getResources().getAssets(),"fontMuliSemiBold.ttf"));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.record_another_icon,0,0,0);
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#39ceb5"), PorterDuff.Mode.SRC_IN));
            }
        }
        textView.setCompoundDrawablePadding(10);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecording();
            }
        });
        snackbar.setAction(" ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();

        // Inserts the uploaded comment right after the video the player was on; with position 2
        // and a list of 5, it lands at index 3. A position at or past the end (for example 0 on an
        // empty list) appends instead.
        if(position>=videoModelsList.size())
            videoModelsList.add(videoModels);
        else{
            videoModelsList.add(position+1,videoModels);
            // Scrolls the current news list before removeAllFragments below swaps in the new one.
            newslist.getRecyclerView().scrollToPosition(position);
        }
        removeAllFragments();
        setSelectedOptions(0);
        setBackgroundAndHeader();
        // Sends the list with the new comment to the server before the badge refreshes.
        editPlayList();
        setCount();
    }

    @Override
    public void onCancel() {
        setSelectedOptions(0);
        removeAllFragments();
        setBackgroundAndHeader();
        CleverTapEvents.addCleverTapRecordCancelledEvent();
    }

    @Override
    public void onAdded(VideoModels videoModel) {
        // The newAdded flag marks the video for the list's display.
        videoModel.setNewAdded(true);
        CleverTapEvents.addCleverTapAddVideoEvent(videoModel.getJsonObject(),playlistid);
        CleverTapEvents.addCleverTapEditPlaylistEvent(playlistid,videoModel.getVideoId(),CleverTapEvents.EDITLIST_ADDED);

        // New videos go in before the last element rather than after it. With 4 videos, the new
        // one takes index 3, the old last moves to 4, and newaddedpos becomes 3. An empty list
        // just receives it at 0.
        if(videoModelsList.size()>0)
        {
            newaddedpos=videoModelsList.size()-1;
            videoModelsList.add(videoModelsList.size()-1,videoModel);
        }
        else {
            videoModelsList.add(videoModel);
            newaddedpos=0;
        }
        editPlayList();
        setCount();
        notifyAllFragments();

    }

    @Override
    public void onRemoved(VideoModels videoModel,boolean showUndo) {
        // Matches by video id and stops at the first match, so only one copy of a duplicated id is
        // removed per call.
        for(int i=0;i<videoModelsList.size();i++)
        {
            if(videoModelsList.get(i).getVideoId().equals(videoModel.getVideoId()))
            {
                Log.d("onremove","removed id="+videoModel.getVideoId());
                // Remembers what was removed and where, so undo can restore it in place.
                removedVideo=videoModelsList.get(i);

                removeposition=i;
                videoModelsList.remove(i);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.parentLayout), getString(R.string.video_removed_from_list), Snackbar.LENGTH_LONG);
                TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
                tv.setTextColor(getResources().getColor(R.color.undo_color));
                tv.setTypeface(Typeface.createFromAsset(getResources().getAssets(),"fontMuliBlack.ttf"));
                snackbar.setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // Undo puts the video back at its old index, or appends it if the list
                            // has since shrunk: removed from index 5 with 3 left, it goes to the
                            // end.
                            if(removeposition>=videoModelsList.size())
                                videoModelsList.add(removedVideo);
                            else
                                videoModelsList.add(removeposition,removedVideo);

                            editPlayList();
                            setCount();
                            notifyAllFragments();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                    }
                });
                // Without showUndo the removal is silent: no snackbar and no removal events.
                if (showUndo) {
                    snackbar.show();
                    CleverTapEvents.addCleverTapRemoveVideoEvent(removedVideo.getJsonObject(),playlistid);
                    CleverTapEvents.addCleverTapEditPlaylistEvent(playlistid,removedVideo.getVideoId(),CleverTapEvents.EDITLIST_DELETED);

                }
                break;
            }
        }
        // Runs even when no id matched, so the server and the news list are synced either way.
        setCount();
        editPlayList();
        notifyAllFragments();
    }


    @Override
    public void onPlay(int position) {

        playVideo(position,false);

    }

    @Override
    public void onSwap(ArrayList<VideoModels> list) {
        // Takes the fragment's reordered list as the new working list; AppController only receives
        // it later, in setResultAndFinish.
        videoModelsList=list;
    }

    @Override
    public void onAddAndPlay(VideoModels videoModels) {
        // Appends the chosen video and finishes at its index, asking the player to show a toast.
        videoModelsList.add(videoModels);
        setCount();
        playVideo(videoModelsList.size()-1,true);


    }

    @Override
    public void onCloseSearchFragment() {
        onBackPressed();
    }

    @Override
    public void showSearchScreen() {
        // The search screen receives the current list and goes onto the back stack, so back and
        // the add button both pop it to reveal the add screen.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SearchListFragment listFragment=SearchListFragment.newInstance(playlistid);
        listFragment.setAddedVideos(videoModelsList);
        fragmentTransaction.replace(R.id.container, listFragment, "searchlist");
        fragmentTransaction.addToBackStack("searchlist");
        fragmentTransaction.commit();
        setBackgroundAndHeader();
    }

    @Override
    public void backToNewsList() {
        removeAllFragments();
        title.setText(getString(R.string.newslist));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(prefs.getString("language", "").equals("hi")){

            mic.setVisibility(View.GONE);
        }else{
            mic.setVisibility(View.VISIBLE);

        }
        // Every resume pushes the current list to the server, except during a reload (the stale
        // list would overwrite the one the reload is fetching).
        if(videoModelsList!=null&&loading.getVisibility()!=View.VISIBLE)
            editPlayList();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Lets an open add screen refresh its data when this activity returns to the foreground.
        if(addlistfragment!=null)
            addlistfragment.getUpdateNewsData();
        // A settings change made elsewhere triggers a full reload; resettings makes sure the flag
        // is set again when this screen closes.
        if(AppController.getInstance().getPrefs().getBoolean("change_setting", false)) {
            Log.d("video list", "restart setting change");
            resettings = true;
            getVideoList();
        }
    }

    @Override
    protected void onDestroy() {
        // A final push of the list to the server before teardown.
        editPlayList();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        app.setAddVideoData(null);
        // The receiver is only registered after a failed share-link request, so unregistering may
        // throw; that exception is ignored.
        try{
            unregisterReceiver(networkChangeReceiver);
        }catch (Exception e){
            //ignore
        }
        // The animator repeats forever, so it must be cancelled here or it keeps updating a view
        // that is gone.
        animator.cancel();
        super.onDestroy();
    }

    void playVideo(int position,boolean showToast){
        setResultAndFinish(position,showToast);
    }
    /**
     * Publishes the working list and the chosen index through Constants and AppController, puts
     * "toast" and "changed" in the result, and finishes with RESULT_OK.
     */
    void setResultAndFinish(int position,boolean showToast)
    {
        Constants.result=Activity.RESULT_OK;
        Constants.position=position;
        app.setVideoModelsList(videoModelsList);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("toast",showToast);
        returnIntent.putExtra("changed",isChanged());
        setResult(Activity.RESULT_OK,returnIntent);
        finish();

    }
    /**
     * The same as above, but publishes the given list instead of videoModelsList and sets no
     * "changed" extra.
     */
    void setResultAndFinish(int position,ArrayList<VideoModels> modelsList,boolean showToast)
    {
        Constants.result=Activity.RESULT_OK;
        Constants.position=position;
        app.setVideoModelsList(modelsList);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("toast",showToast);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Menu result 201 is passed on to this activity's own caller, which closes the editor too.
        if (requestCode == 101 && resultCode == 201) {


            setResult(201);
            finish();
            return;
        }

        // Camera success (request 1): pops the record prompt from the back stack, then hands the
        // returned video URI to processVideo.
        if(requestCode==1&&resultCode==Activity.RESULT_OK)
        {

            fragmentManager.popBackStack();
            setBackgroundAndHeader();

            videoUri = data.getData();
            processVideo();
            return;
        }
        // Request 5 with result 5 returns to playing from index 0; any other result for request 5
        // is ignored by the check below.
        if(requestCode==5&&resultCode==5)
        {
            playVideo(0,false);
            return;
        }
        // Voice search picked a video: finishes at that index with AppController's current list.
        if(requestCode==15&&resultCode==Activity.RESULT_OK)
        {
            int position=data.getIntExtra("position",0);

            setResultAndFinish(position,app.getVideoModelsList(),false);
            return;
        }
        if(requestCode==5)
            return;

        // Request 7: result 7 opens the camera, and result 8 does nothing.
        if(requestCode==7&&resultCode==7)
        {
            startNativeCamera();
            return;
        }
        if(requestCode==7&&resultCode==8)
        {

            return;
        }
        // A successful login (request 10 from startRecording) continues the recording flow through
        // the same permission check.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            if (checkStoragePermission())
            {
                startNativeCamera();
            }
            else
            {
                requestStoragePermission();
            }

        }

        // Request 12 with RESULT_OK only records a share event with the server.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            shareEvent();
            return;

        }
    }

    private boolean checkStoragePermission()
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all
            // three are granted; with one denied it is -1, which fails the check.
            int result= ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)+ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)+ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (result== PackageManager.PERMISSION_GRANTED){
                return true;
            }
            else
            {
                return  false;
            }
        }
        else
        {
            // Below Android M, permissions are granted at install time, so nothing is checked.
            return  true;
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission()
    {
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)|| shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)|| shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            // Both branches send the same request under code 2, which onRequestPermissionsResult
            // handles.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},2);

        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 2);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {

                // grantResults is empty when the request is interrupted, so nothing happens then.
                if (grantResults.length > 0) {

                    // The indices follow the order of the request array: 0 storage, 1 camera, 2
                    // audio. The camera starts only when all three are granted; otherwise a dialog
                    // offers to ask again.
                    boolean AudioPermission=grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    boolean CameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (AudioPermission&&CameraPermission&&StoragePermission)
                    {
                        startNativeCamera();
                    }
                    else {

                        new AlertDialog.Builder(this)
                                .setTitle("Permissions")
                                .setMessage("Provide Permissions to upload video")
                                .setIcon(R.mipmap.ic_launcher)
                                .setPositiveButton("Provide Permissions", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        requestStoragePermission();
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

    void processVideo()
    {
        // Resolves the camera URI to a file path, which is stored in AppController with the URI
        // and passed to the post fragment.
        String videoPath = getRealPathFromURIPath(videoUri, this);
        Log.d("video list","path="+videoPath);
        File videoFile=new File(videoPath);
        app.setRecordedFile(videoFile);
        app.setVideoUri(videoUri);

        removeAllFragments();
        setSelectedOptions(0);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The post fragment gets the playlist, the video id, the player position and the file
        // path; its upload returns through onCommentUploaded and its cancel through onCancel.
        PromtRecordCommentPostFragment fragment = PromtRecordCommentPostFragment.newInstance(playlistid,videoid,position,videoPath);
        fragmentTransaction.replace(R.id.container, fragment, "recordpostpromt");

        fragmentTransaction.commit();
        setBackgroundAndHeader();
    }
    private String getRealPathFromURIPath(Uri contentURI, Activity activity) {
        Cursor cursor = activity.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            String path = idx < 0 ? contentURI.getPath() : cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    String makeJSON(){
        // Builds {"playlist":[{"video_id":…,"isComment":"1" or "0"},…]} in list order; a list of
        // two videos yields an array of two objects. A video whose object fails to build is
        // skipped, and if the outer put fails the empty string is returned.
        JSONObject jsonData = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        String json = "";
        for (int i = 0; i < videoModelsList.size(); i++) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("video_id", videoModelsList.get(i).getVideoId());
                // The comment flag is sent as the strings "1"/"0", not as a JSON boolean.
                if(videoModelsList.get(i).isComment()){
                    jsonObject.put("isComment", "1");
                }else{
                    jsonObject.put("isComment", "0");
                }

                System.out.println("jsonobject"+jsonObject.toString());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonData.put("playlist", jsonArray);
            json = jsonData.toString();
            Log.d("videolist", "jsonData="+jsonData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    void editPlayList(){
        // A POST of the whole list that nothing waits on: the response is only logged, errors only
        // printed, and when offline the change is not queued, only a toast shown.
        if (AppUtils.isNetworkAvailable(VideoListActivity.this)) {
            String url = app.getUrl() + "edit-playlist";
            StringRequest editplaylist = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("edit play list","response="+response);
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }
            ) {
                // Volley builds the body from getParams when it sends the request, so makeJSON
                // reads the list as it is then, not as it was when the request was queued.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("playlist_id", playlistid);
                    params.put("accessToken", app.getAccessToken());
                    params.put("video_json", makeJSON());
                    Log.d("delete video", "playlist_id=" + playlistid + " video_json=" + params.get("video_json"));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String utf8String = new String(response.data, "UTF-8");
                        return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (Exception e) {
                        return Response.error(new ParseError(e));
                    }
                }
            };

            app.getRequestQueue().add(editplaylist);
        }
        else {
            String msg = getString(R.string.check_internet);
            AppUtils.showToast(VideoListActivity.this, msg);
        }
    }
    void startNativeCamera()
    {
        if(nativeCam)
        {
            Intent takeVideoIntent= new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if(takeVideoIntent.resolveActivity(getPackageManager()) != null)
            {
                // Limits the clip to 30 seconds. The front-camera extras are not MediaStore
                // constants, and a camera app may ignore them.
                takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                takeVideoIntent.putExtra("android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
                takeVideoIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                takeVideoIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                startActivityForResult(takeVideoIntent, 1);
            }
            else
            {
                Toast.makeText(getApplicationContext(),"Unable to Start Camera",Toast.LENGTH_SHORT).show();
            }
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarGradiant(Activity activity) {
        // Below Lollipop the window keeps its default bars and background.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.blue_gradient);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.black));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Returns whatever sits in the container, or null when it is empty; most callers call getTag
     * on it directly.
     */
    Fragment getCurrentFragment(){
        return fragmentManager.findFragmentById(R.id.container);
    }
    void startRecording()
    {
        // The order is login (request 10), then permissions (request 2), then camera (request 1);
        // each result handler continues the chain from where it stopped.
        if(app.isLoggedIn())
        {
            if (checkStoragePermission())
            {

                startNativeCamera();
            }

            else
            {
                requestStoragePermission();
            }
        }
        else
        {
            Intent intent=new Intent(this,LoginActivity.class);
            intent.putExtra("onlylogin",true);
            startActivityForResult(intent,10);
        }
    }
    void setBackgroundAndHeader(){
        // Fragment commits run asynchronously, so the check is posted to run after the pending
        // transaction has replaced the container's fragment.
        container.post(new Runnable() {
            @Override
            public void run() {
                if(getCurrentFragment()==null)
                    return;
                Log.d("newslist", "tag="+getCurrentFragment().getTag());
                // Every prompt tag contains "promt" (recordpromt, newnewslistpromt,
                // recordpostpromt), and those get the gradient with no header; all other screens
                // get a white background, the header and a title chosen by tag.
                if(!getCurrentFragment().getTag().contains("promt")){
                    content_video_list.setBackgroundColor(Color.WHITE);
                    toplayout.setVisibility(View.VISIBLE
                    );
                    divider.setVisibility(View.VISIBLE);
                    title.setText(getString(R.string.newslist));
                    if(getCurrentFragment().getTag().equals("newslist")){
                        count.setVisibility(View.VISIBLE);
                        title.setText(getString(R.string.newslist));
                    }else if(getCurrentFragment().getTag().equals("addlist")){
                        count.setVisibility(View.VISIBLE);
                        title.setText(getString(R.string.add));

                    }else if(getCurrentFragment().getTag().equals("searchlist")){
                        count.setVisibility(View.VISIBLE);
                        title.setText(getString(R.string.add));

                    }else{
                        count.setVisibility(View.GONE);
                    }
                }else{
                    title.setText(getString(R.string.newslist));

                    content_video_list.setBackgroundResource(R.drawable.blue_gradient_vertical);
                    toplayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);

                }
            }
        });

    }


    @Override
    public void onBackPressed() {

        Log.d("edit list", "onback frag="+getCurrentFragment().getTag());
        AppUtils.onKeyBoardDown(VideoListActivity.this);
        // Backing out of the add screen opened from the new-list flow, while nothing has been
        // added yet, returns to the new-list screen instead of the empty news list.
        if(getCurrentFragment().getTag().equals("addlist")&&addfromnew&&videoModelsList.size()==0){
           removeAllFragments();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            newlistfragment=NewListFragment.newInstance();
            fragmentTransaction.replace(R.id.container, newlistfragment, "newlistfragment");
            fragmentTransaction.commit();
            setSelectedOptions(0);
            setBackgroundAndHeader();
            setCount();
            return;

        }
        // Search sits on the back stack above the add screen, so popping it returns there.
        if(getCurrentFragment().getTag().equals("searchlist")){
           fragmentManager.popBackStack();
           return;
        }

        // Leaving from the news list closes the screen; any other screen just returns to the news
        // list in the else branch.
        if(getCurrentFragment().getTag().equals("newslist")) {

            if (isChanged()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.are_you_sure)
                        .setMessage(R.string.your_changes_will_not)
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton(R.string.btn_play, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                overridePendingTransition(0, R.anim.bottom_down);
                                if(resettings)
                                    AppController.getInstance().getPrefs().edit().putBoolean("change_setting", true).commit();
                                if (isChanged())
                                    setResultAndFinish(0, videoModelsList, false);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.btn_revert, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Revert restores the snapshot taken from the player and finishes
                                // at the original position with that list.
                                videoModelsList = listFromPlayer;
                                setResultAndFinish(position, listFromPlayer, false);

                            }
                        })
                        .show();
            } else {
                // An unchanged list finishes without setting a result, so the caller sees the
                // RESULT_CANCELED stored in Constants by onCreate.
                if(resettings)
                    AppController.getInstance().getPrefs().edit().putBoolean("change_setting", true).commit();
                finish();
            }
        }else{

            removeAllFragments();
            setSelectedOptions(0);
            setBackgroundAndHeader();
            setCount();
        }
    }
    // Pops the back stack down to the given entry and puts back the fragments that were above it
    void removeFromBackStack(String levelname){
        if( fragmentManager.findFragmentByTag(levelname) == null )
            return;
        ArrayList<Fragment> fragments=new ArrayList<>();
        int backstack=fragmentManager.getBackStackEntryCount();
        // Walks the stack from the top. Entries above the target are collected and popped, then
        // the target itself is popped. With stack A,B,C and target B, C is kept, C and B are
        // popped, and C is pushed back, leaving A,C.
        for(int i=backstack-1;i>=0;i--){
            String name=fragmentManager.getBackStackEntryAt(i).getName();
            if(name.equals(levelname)){
                fragmentManager.popBackStack();
                break;
            }else{
                Log.d("newslist", "added to list fragment: tag="+name);
                fragments.add(fragmentManager.findFragmentByTag(name));
                fragmentManager.popBackStack();
            }

        }
        Log.d("newslist", "size="+fragments.size());

        // Re-adds the collected fragments in reverse collection order, which restores their
        // original stacking order.
        for(int i=fragments.size()-1;i>=0;i--){
            Log.d("newslist", "added to stack: tag="+fragments.get(i).getTag());
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragments.get(i), fragments.get(i).getTag());
            fragmentTransaction.addToBackStack(fragments.get(i).getTag());
            fragmentTransaction.commit();
        }
    }



    void notifyAllFragments(){
        // Only the news list fragment is told about the list and position; other screens read the
        // list when they are created.
        newslist.onNotify(videoModelsList,position);
    }
    // Updates the count badge and keeps it square
    void setCount(){
        // The first call posts its work so the badge has been laid out and has a real size; the
        // height stored then marks that later calls can measure at once.
        if(cheight==0) {
            count.post(new Runnable() {
                @Override
                public void run() {
                    count.setText("" + videoModelsList.size());
                    int wi = count.getWidth();
                    int he = count.getHeight();
                    cheight = count.getHeight();
                    // Makes the badge square on its larger side: 30 wide and 24 high becomes 30 by
                    // 30.
                    if (wi != he) {
                        if (wi > he) {
                            he = wi;
                        } else {
                            wi = he;
                        }
                    }
                    count.getLayoutParams().width = wi;
                    count.getLayoutParams().height = he;
                }
            });
        }else{
            count.setText("" + videoModelsList.size());
            int wi = count.getWidth();
            int he = count.getHeight();
            if (wi != he) {
                if (wi > he) {
                    he = wi;
                } else {
                    wi = he;
                }
            }
            count.getLayoutParams().width = wi;
            count.getLayoutParams().height = he;
        }
        // An empty list dims play and share, which their click handlers treat as disabled.
        if(videoModelsList.size()==0){
            play.setAlpha(.4f);
            share.setAlpha(.4f);
        }else{
            play.setAlpha(1.0F);
            share.setAlpha(1.0F);

        }
    }

    void removeAllFragments()
    {
        setSelectedOptions(0);
        // addfromnew survives only while the new-list fragment is current; any other screen ends
        // that flow.
        if(addfromnew){
            if(getCurrentFragment().getTag().equals("newlistfragment"))
            {
                addfromnew=true;
            }
            else
            {
                addfromnew=false;
            }
        }

        // Removes every fragment not tagged newslist, each in its own commit.
        try {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if(fragment.getTag()==null||!fragment.getTag().equals("newslist"))
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Commits are asynchronous, so this check still sees the fragment that was current before
        // the removals above; only when that was the news list is no new one added.
        if(getCurrentFragment().getTag().equals("newslist"))
            return;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
         // A fresh news list is created with newaddedpos, since a replace transaction earlier
         // removed the previous one.
         newslist = NewsListFragment.newInstance(playlistid,newaddedpos);
        fragmentTransaction.add(R.id.container,newslist, "newslist");
        fragmentTransaction.commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A language change reloads the app's values in the background and restarts at
        // PlayNewsCastActivity in a cleared task.
        if (key.equals("language")) {

            new getData().execute();
            Intent i = new Intent(this, PlayNewsCastActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * Runs app.getValues off the main thread.
     */
    public class getData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {


            app.getValues();

            return null;
        }

    }
    public void setSelectedOptions(int option) {
        // Resets both buttons to full alpha; setCount right after dims them again when the list is
        // empty.
        play.setAlpha(1F);
        share.setAlpha(1F);
        setCount();
        // 1 highlights new list, 2 add, 3 record and 4 share, and any other value highlights none;
        // the highlight colour is radion_not_selected. Each button's layout must have its icon as
        // child 0 and its label as child 1, or the casts fail.
        switch (option) {
            case 1:

                ((ImageView) new_editplaylist.getChildAt(0)).setColorFilter(getResources().getColor(R.color.radion_not_selected));
                ((TextView) new_editplaylist.getChildAt(1)).setTextColor(getResources().getColor(R.color.radion_not_selected));
                ((ImageView) add.getChildAt(0)).setColorFilter(getResources().getColor(R.color.black));
                ((TextView) add.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));
                ((ImageView) rec.getChildAt(0)).setColorFilter(getResources().getColor(R.color.black));
                ((TextView) rec.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));
                ((ImageView) share.getChildAt(0)).setColorFilter(getResources().getColor(R.color.black));
                ((TextView) share.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));


                break;
            case 2:
                ((ImageView) new_editplaylist.getChildAt(0)).setColorFilter(getResources().getColor(R.color.black));
                ((TextView) new_editplaylist.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));
                ((ImageView) add.getChildAt(0)).setColorFilter(getResources().getColor(R.color.radion_not_selected));
                ((TextView) add.getChildAt(1)).setTextColor(getResources().getColor(R.color.radion_not_selected));
                ((ImageView) rec.getChildAt(0)).setColorFilter(getResources().getColor(R.color.black));
                ((TextView) rec.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));
                ((ImageView) share.getChildAt(0)).setColorFilter(getResources().getColor(R.color.black));
                ((TextView) share.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));


                break;
            case 3:

                ((ImageView) new_editplaylist.getChildAt(0)).setColorFilter(getResources().getColor(R.color.black));
                ((TextView) new_editplaylist.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));
                ((ImageView) add.getChildAt(0)).setColorFilter(getResources().getColor(R.color.black));
                ((TextView) add.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));
                ((ImageView) rec.getChildAt(0)).setColorFilter(getResources().getColor(R.color.radion_not_selected));
                ((TextView) rec.getChildAt(1)).setTextColor(getResources().getColor(R.color.radion_not_selected));
                ((ImageView) share.getChildAt(0)).setColorFilter(getResources().getColor(R.color.black));
                ((TextView) share.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));

                break;
            // Cases 4 and default tint with MULTIPLY, while cases 1 to 3 use the one-argument
            // setColorFilter.
            case 4:

                ((ImageView) new_editplaylist.getChildAt(0)).setColorFilter(ContextCompat.getColor(VideoListActivity.this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
                ((TextView) new_editplaylist.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));
                ((ImageView) add.getChildAt(0)).setColorFilter(ContextCompat.getColor(VideoListActivity.this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
                ((TextView) add.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));
                ((ImageView) rec.getChildAt(0)).setColorFilter(ContextCompat.getColor(VideoListActivity.this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
                ((TextView) rec.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));
                ((ImageView) share.getChildAt(0)).setColorFilter(ContextCompat.getColor(VideoListActivity.this, R.color.radion_not_selected), android.graphics.PorterDuff.Mode.MULTIPLY);
                ((TextView) share.getChildAt(1)).setTextColor(getResources().getColor(R.color.radion_not_selected));
                break;

            default:

                ((ImageView) new_editplaylist.getChildAt(0)).setColorFilter(ContextCompat.getColor(VideoListActivity.this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
                ((TextView) new_editplaylist.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));
                ((ImageView) add.getChildAt(0)).setColorFilter(ContextCompat.getColor(VideoListActivity.this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
                ((TextView) add.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));
                ((ImageView) rec.getChildAt(0)).setColorFilter(ContextCompat.getColor(VideoListActivity.this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
                ((TextView) rec.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));
                ((ImageView) share.getChildAt(0)).setColorFilter(ContextCompat.getColor(VideoListActivity.this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
                ((TextView) share.getChildAt(1)).setTextColor(getResources().getColor(R.color.black_60));
                break;

        }
    }

    /**
     * Asks the server for a short share link for the current list and shares it. On a network
     * error a connectivity receiver is registered, which retries on each connectivity broadcast
     * until a success or onDestroy unregisters it.
     */
    void getShortUrl() {
        // Offline, only a toast is shown and no retry receiver is registered.
        if (AppUtils.isNetworkAvailable(this)) {
            dialog = ProgressDialog.show(this, "", getString(R.string.dialog_wait));
            String url = app.getUrl() + "create-share-url";
            RequestQueue mRequestQueue = app.getRequestQueue();
            StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if(dialog != null){
                            dialog.dismiss();
                        }
                        Log.d("video-share_url", "response=" + response);
                        JSONObject jsonMainObj = new JSONObject(response);
                        String msg = jsonMainObj.getString("message");
                        // The link is read from data.data.tiny_url; any other message, or a JSON
                        // error, shows a "No Video" toast.
                        if (msg.equalsIgnoreCase("success")) {
                            jsonMainObj = jsonMainObj.getJSONObject("data");
                            jsonMainObj = jsonMainObj.getJSONObject("data");
                            String shorturl = "";
                            shorturl = jsonMainObj.getString("tiny_url");
                            // Replaces one host prefix in the returned link with another before
                            // sharing it.
                            shorturl = shorturl.replaceAll("http://link.example","https://www.videos.example");
                            shareSub(shorturl);
                            // Success ends any retry loop started by an earlier error.
                            try{
                                unregisterReceiver(networkChangeReceiver);
                            }catch (Exception e){
                                //ignore
                            }
                        }else{
                            new CustomToast(VideoListActivity.this).showToast("No Video",false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new CustomToast(VideoListActivity.this).showToast("No Video",false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    // retry once connectivity changes
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    // The receiver calls getShortUrl on each connectivity broadcast, so each retry
                    // shows the progress dialog again and may register once more on failure.
                    registerReceiver(networkChangeReceiver, filter);
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Sends the activity's intent token, while editPlayList sends the one from
                    // AppController.
                    params.put("accessToken", accessToken);
                    params.put("video_json", makeJSON());
                    params.put("playlist_id", playlistid);
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String utf8String = new String(response.data, "UTF-8");
                        return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (Exception e) {
                        return Response.error(new ParseError(e));
                    }
                }
            };

            mRequestQueue.add(mStringRequest);
        } else {
            String msg = getString(R.string.check_internet);
            AppUtils.showToast(VideoListActivity.this, msg);
        }
    }

    /**
     * Created with the activity; registered only by getShortUrl's error handler.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("app", "Network connectivity change");
            getShortUrl();
        }
    };

    private void shareEvent(){
        if (AppUtils.isNetworkAvailable(this)) {
            String url = app.getUrl() + "playlist-shared";
            // Drops any cached response for this URL so the POST goes to the server.
            app.getRequestQueue().getCache().invalidate(url, true);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("shareResponse", "response=" + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("playlist_id", playlistid);
                    Log.d("share params", "params=" + new JSONObject(params));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };
            app.addToRequestQueue(stringRequest);
        } else {
            String msg = getString(R.string.check_internet);
            AppUtils.showToast(this, msg);
        }
    }
    private void shareSub(final String url) {
        // The share text is the localized description with the link on a new line.
        String shareBody = getString(R.string.share_desc_txt) + "\n" + url;

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

        PackageManager pm = this.getPackageManager();
        // Lists every app that accepts a plain-text ACTION_SEND; appNames is built in the same
        // order, so index i in both lists names the same app.
        final List<ResolveInfo> activities = pm.queryIntentActivities(shareIntent, 0);
        List<String> appNames = new ArrayList<String>();
        for(ResolveInfo info : activities){
            appNames.add(info.loadLabel(getPackageManager()).toString());
        }
         final Dialog dialog = new Dialog(VideoListActivity.this);
        View shareView = getLayoutInflater().inflate(R.layout.share_dialog, null);
        ListView listView = (ListView) shareView.findViewById(R.id.custom_list);
        listView.setAdapter(new ShareAdapter(this, activities, appNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Sets the chosen app's package on the share intent so it opens directly, without
                // the system chooser.
                ResolveInfo info = activities.get(i);
                CleverTapEvents.addCleverTapShareEvent(playlistid, appNames.get(i));
                CleverTapEvents.addCleverTapSharePlayListEvent(url);
                shareEvent();
                shareIntent.setPackage(info.activityInfo.packageName);
                startActivity(shareIntent);
                dialog.dismiss();
            }
        });
        dialog.setContentView(shareView);
        dialog.show();
    }

    public void getVideoList(){



        // While this overlay is visible, onResume skips editPlayList so the stale list does not
        // overwrite the reload.
        loading.setVisibility(View.VISIBLE);
            if (AppUtils.isNetworkAvailable(this)) {
                String url = app.getUrl()+"playlist";
                RequestQueue mRequestQueue = app.getRequestQueue();
                StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{

                            Log.d("video-play", "response=" + response);
                            JSONObject jsonObjectMain = new JSONObject(response);
                            String msg = jsonObjectMain.getString("message");
                            System.out.println("response in video player "+jsonObjectMain);
                            // On success the change_setting flag is cleared, and the playlist is
                            // read from data.data.
                            if (msg.equals("success")) {
                                AppController.getInstance().getPrefs().edit().putBoolean("change_setting", false).commit();
                                jsonObjectMain = jsonObjectMain.getJSONObject("data");
                                String longString = jsonObjectMain.toString();
                                int maxLogSize = 1000;

                                // log the response in chunks, logcat truncates long lines
                                for(int i = 0; i <= longString.length() / maxLogSize; i++) {
                                    // Logs the data in 1000-character slices: a 2500-character
                                    // string gives 0–1000, 1000–2000 and 2000–2500; at exactly
                                    // 2000 characters the last slice is the empty 2000–2000.
                                    int start = i * maxLogSize;
                                    int end = (i+1) * maxLogSize;
                                    end = end > longString.length() ? longString.length() : end;
                                    Log.v("videoplayer", longString.substring(start, end));
                                }
                                jsonObjectMain = jsonObjectMain.getJSONObject("data");
                                parseJSON(jsonObjectMain);
                            }else {
                                loading.setVisibility(View.GONE);
                                new CustomToast(VideoListActivity.this).showToast("No Video",false);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);
                            new CustomToast(VideoListActivity.this).showToast("No Video",false);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        loading.setVisibility(View.GONE);
                        new CustomToast(VideoListActivity.this).showToast("Server Error",false);
                    }
                }
                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // The reload uses the intent token and the stored language, defaulting to
                        // "en".
                        params.put("accessToken", accessToken);
                        String currentLanguage = AppController.getInstance().getPrefs().getString("language", "en");
                        params.put("lang", currentLanguage);
                        return params;
                    }


                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        try {
                            String utf8String = new String(response.data, "UTF-8");
                            return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                        } catch (UnsupportedEncodingException e) {
                            return Response.error(new ParseError(e));
                        } catch (Exception e) {
                            return Response.error(new ParseError(e));
                        }
                    }
                };

                mRequestQueue.add(mStringRequest);
            } else {
                loading.setVisibility(View.GONE);
                String msg = getString(R.string.check_internet);
                AppUtils.showToast(VideoListActivity.this, msg);
            }

    }
    void parseJSON(JSONObject responObj) throws JSONException {
        removeAllFragments();
        // Playlist id and share URL come from the response, each defaulting to the empty string
        // when absent.
        playlistid  = responObj.optString("playlist_id", "");
        shareUrl = responObj.optString("share_url", "");
        JSONArray jsonArray = responObj.getJSONArray("newslist");
        Log.d("video-play", "size="+jsonArray.length());
        videoModelsList.clear();

        for (int i=0; i<jsonArray.length();i++){

            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String videoUrl = null;
            // The stream URL is video_m3u8 unless it is missing, empty or the text "null"; then
            // video_rendition_path is used.
            if(jsonObject.has("video_m3u8"))
                videoUrl = jsonObject.getString("video_m3u8");
            if(videoUrl==null||videoUrl.equals("")||videoUrl.equals("null"))
                videoUrl = jsonObject.getString("video_rendition_path");

            // optString returns video_m3u8 whenever the key is present, even if empty, and
            // videoUrl otherwise.
            String videoLandUrl = jsonObject.optString("video_m3u8", videoUrl);

            String videoName = jsonObject.getString("video_name");
            String videoDescription = jsonObject.getString("video_description");
            String videoThumbnailUrl = jsonObject.getString("video_rendition_thumbnail");
            String videoId=jsonObject.getString("video_id");
            VideoModels videoModels = new VideoModels();
            videoModels.setVideoName(videoName);
            videoModels.setVideoUrl(videoUrl);
            videoModels.setVideoShareUrl(jsonObject.getString("video_share_url"));
            videoModels.setVideoType(jsonObject.getString("video_type"));
            videoModels.setPartnerThumbnailLogo(jsonObject.getString("partner_thumbnail_logo"));
            videoModels.setVideoDescription(videoDescription);
            videoModels.setVideoThumbnailUrl(videoThumbnailUrl);
            videoModels.setVideoId(videoId);
            videoModels.setMp3Path(jsonObject.getString("video_mp3"));
            videoModels.setVideoLandUrl(videoLandUrl);
            videoModels.setJsonObject(jsonObject);

            // A video_type of "Comment" sets the flag that makeJSON sends as isComment "1";
            // duration and version id are read only when present.
            if(jsonObject.has("video_type")&&jsonObject.getString("video_type").equals("Comment"))
                videoModels.setComment(true);
            if(jsonObject.has("duration"))
                videoModels.setDuration(jsonObject.getInt("duration"));
            if(jsonObject.has("video_version_id"))
                videoModels.setVideoVersionID(jsonObject.getString("video_version_id"));



            videoModelsList.add(videoModels);
            Log.d("video player", "url position="+i+" "+videoUrl);

        }
        // A reloaded list starts at index 0, so setOtherValues marks the first video and
        // re-snapshots listFromPlayer, making isChanged compare against the reloaded list.
        position = 0;
        app.setVideoModelsList(videoModelsList);
        setOtherValues();
        notifyAllFragments();
        setCount();
        // The overlay stays up 500 ms longer, while the news list applies the notify.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.GONE);
            }
        },500);

    }
    /**
     * Plays the loading animation back and forth until onDestroy.
     */
    private void startVideoProgressAnimation() {
        // Runs 5 seconds in each direction, reversing at each end.
        animator = ValueAnimator.ofFloat(0F, 1F).setDuration(5000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                loadinganim.setProgress((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    // True when the list differs from the one the player opened this screen with
    boolean isChanged()
    {
        boolean flag=false;
        // A size difference means changed without checking elements.
        if(listFromPlayer.size()!=videoModelsList.size())
            return true;
        for(int i=0;i<listFromPlayer.size();i++)
        {
            // Compares references, not contents: swapping two videos makes indices differ and
            // returns true, and so does a reload that builds new objects for the same videos.
            if(listFromPlayer.get(i)!=videoModelsList.get(i)){
                flag=true;
                break;
            }
        }
        return flag;
    }
}
