/*
 * Plays a list of items as audio through a bound MediaPlayerService and shows the title, the
 * position, the like/dislike state and a seek bar. onCreate wires the buttons and swipes, takes
 * the shared list from AppController, then binds and starts the service. Once connected, the
 * service is given the list and the current index and starts playing. It reports back through
 * three broadcasts ("title", "playpause", "seek") that update currentPosition, the play icon and
 * the progress bar. Playlist editing, settings and mode switching open other activities, whose
 * results in onActivityResult reload the list or close this screen with a result for the caller.
 */
package com.app.editorji;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.app.adapter.ShareAdapter;
import com.app.models.VideoModels;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to the app's shared preferences, so that a change of the "language" key relaunches
 * the news flow from its first screen.
 */
public class AudioPlayerActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener  {
    ImageButton dislike,like,previous,next,play;
    ImageView back,img_help,img_share,change_language, mic;
    ImageView menu;
    TextView number,name,editplaylist,offline_text;
    private MediaPlayerService player;
    boolean serviceBound = false;
    static final boolean pause = true;
    /**
     * Items being played, indexed by currentPosition. The same reference is passed to the service
     * through setVideoList, so both sides read one list until onActivityResult swaps in a new
     * copy.
     */
    private ArrayList<VideoModels> videoUrlList=new ArrayList<>();
    private String playlistId;

    private String shareUrl;
    private Intent playIntent;
    AppController app;
    private boolean hasComment;
    public ProgressDialog dialog;
    RelativeLayout switch_to_video;
    LinearLayout audioLayout;
    SharedPreferences prefs;
    SeekBar progress;
    /**
     * Index of the current item. It starts from the "position" extra, moves with next and
     * previous, and is overwritten by the index in each "title" broadcast from the service.
     */
    int currentPosition=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        app=AppController.getInstance();
        playlistId=getIntent().getStringExtra("playlist_id");
        shareUrl = getIntent().getStringExtra("shareUrl");
        currentPosition=getIntent().getIntExtra("position",0);
        prefs = app.getPrefs();
        // Paired with the unregister call in onDestroy, so the listener does not outlive the
        // activity.
        prefs.registerOnSharedPreferenceChangeListener(this);

        setContentView(R.layout.activity_audio_player);
        dislike = findViewById(R.id.exo_rew);
        like =findViewById(R.id.exo_ffwd);
        previous = findViewById(R.id.exo_prev);
        next = findViewById(R.id.exo_next);
        play= findViewById(R.id.exo_play);
        back= findViewById(R.id.back);
        img_help=findViewById(R.id.img_help);
        img_share=findViewById(R.id.img_share);
        change_language=findViewById(R.id.change_language);
        mic=findViewById(R.id.mic);
        menu=findViewById(R.id.menu);
        number=findViewById(R.id.videoNumber);
        name=findViewById(R.id.videoNameText);
        editplaylist=findViewById(R.id.editplaylistLayout);
        offline_text=findViewById(R.id.offline_text);
        switch_to_video=findViewById(R.id.switch_to_video);
        audioLayout=findViewById(R.id.audio_layout);
        progress=findViewById(R.id.exo_progress);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        change_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showLanguageDialog(AudioPlayerActivity.this);
            }
        });
        // Swipes reuse the buttons' click handlers, so their guards and events apply: right goes
        // to the previous item, left goes to the next, and up opens the playlist editor.
        audioLayout.setOnTouchListener(new OnSwipeTouchListener(this){
            @Override
            public void onSwipeRight() {
                previous.performClick();


            }

            @Override
            public void onSwipeLeft() {
                next.performClick();

            }

            @Override
            public void onSwipeTop() {
                playlist();
                super.onSwipeTop();
            }

            @Override
            public void onSwipeBottom() {
                super.onSwipeBottom();
            }

            @Override
            public void onPlayerTouch(MotionEvent event) {

            }
        });

        switch_to_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CleverTapEvents.addCleverTapModeSwitchedEvent("video");
                // commit() writes the pref synchronously, so the "N" value is stored before
                // finish() hands control back to the caller.
                prefs.edit().putString("audio_status","N").commit();
                Intent intent=new Intent();
                intent.putExtra("position",currentPosition);
                intent.putExtra("switched",true);
                // The caller reads the list from AppController, so a copy is stored there before
                // returning RESULT_OK with the position and switched=true.
                app.setVideoModelsList(new ArrayList<>(videoUrlList));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the last index. With 5 items, position 4 returns at once. With an empty
                // list, 0 >= -1 also returns, so get() is never reached.
                if(currentPosition>=videoUrlList.size()-1)
                    {
                        return;
                    }
                // The event is logged for the item being left, so it is sent before the index is
                // incremented.
                CleverTapEvents.addCleverTapNextVideoEvent(videoUrlList.get(currentPosition).getJsonObject(),true);


                currentPosition++;

                // The service keeps its own index, so it is told the new one before playSong
                // starts that item.
                player.setPosition(currentPosition);
                player.playSong();





            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Already at the first item, so nothing happens.
                if(currentPosition==0)
                {
                    return;
                }
                CleverTapEvents.addCleverTapPreviousVideoEvent(videoUrlList.get(currentPosition).getJsonObject(),true);

                currentPosition--;
                player.setPosition(currentPosition);
                player.playSong();
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("audio act","player playing="+player.isPlaying());
                // Toggles playback from the service's live state. The icon is not changed here; it
                // follows the "playpause" broadcast.
                if(player.isPlaying())
                    {
                        player.pauseMedia();

                    }
                else
                    {
                        player.resumeMedia();
                    }
            }
        });
        // Placeholder range. Each "seek" broadcast replaces it with its "time" extra, and progress
        // then tracks the MediaPlayer position in the same units.
        progress.setMax(100);




        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress1, boolean fromUser) {
                if(player.getMediaPlayer()!=null)
                {
                    // Only drags by the user seek the player. The receiver's own setProgress calls
                    // arrive with fromUser false, so updating the bar does not seek back into the
                    // player.
                    if(fromUser)
                        player.getMediaPlayer().seekTo(progress1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before leaving for settings, a service still preparing gets setShouldPlay(false)
                // and a playing one is paused. The catch keeps navigation going if the player
                // throws.
                if(!player.isPrepared())
                {
                    player.setShouldPlay(false);


                }
                try
                {
                    if(player.isPlaying())
                    player.pauseMedia();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }



                Intent intent = new Intent(AudioPlayerActivity.this, MenuActivity.class);
                // Request code 1001. Its result codes 2112 and 201 are handled in
                // onActivityResult.
                startActivityForResult(intent, 1001);
                overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
                CleverTapEvents.addCleverTapSettingPageViewedEvent(CleverTapEvents.SETTING_AUDIO);
            }
        });

        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!player.isPrepared())
                {
                    player.setShouldPlay(false);


                }

                try
                {
                    if(player.isPlaying())
                        player.pauseMedia();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Voice search is started without a request code, so nothing comes back to
                // onActivityResult from it.
                Intent intent = new Intent(AudioPlayerActivity.this, VoiceSearchActivity.class);
                startActivity(intent);

            }
        });


        editplaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same pause sequence as the menu button, here before opening the playlist editor.
                if(!player.isPrepared())
                {
                    player.setShouldPlay(false);


                }

                try
                {
                    if(player.isPlaying())
                        player.pauseMedia();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                playlist();
            }
        });

        img_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The walkthrough pauses playback while shown, and its button callback resumes
                // playback only if nothing is playing by then.
                WalkThroughDialog dialog = new WalkThroughDialog(AudioPlayerActivity.this, new WalkThroughDialog.myOnClickListener() {
                    @Override
                    public void onButtonClick() {
                        if(!player.isPlaying())
                        {
                            player.resumeMedia();
                        }
                    }
                });
                if(player.isPlaying()) player.pauseMedia();
                dialog.show();
            }
        });

        // The list must be read before startService, because onServiceConnected hands this field
        // to the service.
        videoUrlList= app.getVideoModelsList();

        // Binding completes asynchronously, so player stays null until onServiceConnected runs.
        startService();



   like.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
           // An empty list or a comment item leaves the like state untouched. Otherwise the like
           // toggles: liked sends "0", not liked sends "1". Any dislike is always cleared first.
           if(videoUrlList.size()==0)
           {
               return;
           }
           VideoModels video=videoUrlList.get(currentPosition);
           if(video.isComment())
           {
               Toast.makeText(getApplicationContext(),"Comment can not be liked",Toast.LENGTH_SHORT).show();
               return;
           }
           String value;
           video.setDislike(false);
           if(video.isLiked())
           {
               video.setLiked(false);
               value="0";
           }else
           {

               video.setLiked(true);

               value="1";
           }
           // The model and icons change before the request is sent, so the screen updates even
           // when the network call later fails.
           setLikeAndDislike(video);

           String vid=video.getVideoVersionID();
           likeDislikeVideo(value,vid);

           CleverTapEvents.addCleverTapLikeVideoEvent(video.getJsonObject(),true);


       }
   });
   dislike.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Mirror of like: a repeat tap clears the dislike with "0", a first tap sends "-1",
              // and any like is cleared.
              if(videoUrlList.size()==0)
              {
                  return;
              }
              VideoModels video=videoUrlList.get(currentPosition);
              if(video.isComment())
              {
                  Toast.makeText(getApplicationContext(),"Comment can not be disliked",Toast.LENGTH_SHORT).show();
                  return;
              }
              String value;
              video.setLiked(false);
              if(video.isDislike())
              {
                  video.setDislike(false);
                  value="0";
              }else
              {

                  video.setDislike(true);

                  value="-1";
              }
              setLikeAndDislike(video);

              String vid=video.getVideoVersionID();
              likeDislikeVideo(value,vid);
              CleverTapEvents.addCleverTapDislikeVideoEvent(video.getJsonObject(),true);


          }
      });
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused while sharing. The share dialog's cancel listener restarts it
                // if the user backs out.
                if(player.isPlaying())
                {
                    player.pauseMedia();

                }


                // The current item's share link is shortened first. shareSub runs only if the
                // shortening request reports "OK".
                String url=videoUrlList.get(currentPosition).getVideoShareUrl();

                getShortUrl(url);


            }
        });








    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keeps the bound flag across recreation so onRestoreInstanceState can put it back.
        savedInstanceState.putBoolean("ServiceState", serviceBound);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        serviceBound = savedInstanceState.getBoolean("ServiceState");
    }

    @Override
    protected void onDestroy() {
        // Removes every pending progress runnable, ending the one-second refresh loop started by
        // the "seek" receiver.
        mHandler.removeCallbacksAndMessages(null);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
        // The service is unbound and stopped only when a connection was made. It was also started
        // with startService, so unbinding alone would not stop it.
        if (serviceBound) {
            unbindService(serviceConnection);

            player.stopSelf();
        }

        // The three receivers are registered only in onServiceConnected. If the service never
        // connected, unregisterReceiver throws IllegalArgumentException, which the catch absorbs.
        try{
            unregisterReceiver(currentSong);
            unregisterReceiver(playpause);
            unregisterReceiver(seekTime);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //Binding this Client to the AudioPlayer Service
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registering here means broadcasts are handled only once a service exists to answer
            // them.
            registerReceiver(currentSong,new IntentFilter("title"));
            registerReceiver(playpause,new IntentFilter("playpause"));
            registerReceiver(seekTime,new IntentFilter("seek"));
            // cast the IBinder and get the MediaPlayerService instance
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            player = binder.getService();
            serviceBound = true;
            // The list and index must be set before playSong, which plays the item at that index.
            player.setVideoList(videoUrlList);
            player.setPosition(currentPosition);
            player.playSong();


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the service ends this screen, since no control here works without it.
            serviceBound = false;
            finish();
        }
    };

    BroadcastReceiver currentSong=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           // The service sends the index it is now playing (0 if missing). The like icons and the
           // "n/total" title follow from it.
           int pos=intent.getIntExtra("position",0);
           currentPosition=pos;
            setLikeAndDislike(videoUrlList.get(currentPosition));
            setVideoTitle(currentPosition);

        }
    };
    BroadcastReceiver playpause=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The icon comes from the service's state, not from the intent, so it shows pause
            // while playing and play otherwise.
            if(player.isPlaying())
                play.setImageResource(R.mipmap.btn_pause);
        else
                play.setImageResource(R.mipmap.btn_play);
        }
    };

    BroadcastReceiver seekTime=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "time" extra (default 100) becomes the bar's maximum. Each broadcast then starts
            // a runnable on the UI thread that copies the player's current position into the bar.
            progress.setMax(intent.getIntExtra("time",100));
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(player.getMediaPlayer()!=null) {
                        try {
                            int pos = player.getMediaPlayer().getCurrentPosition();
                            progress.setProgress(pos);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Re-posts itself every 1000 ms, so the bar keeps moving until onDestroy
                    // clears the handler.
                    mHandler.postDelayed(this, 1000);
                }
            });

        }
    };
  /**
   * Created when the activity is built on the main thread, so posted runnables run on the UI
   * thread.
   */
  private  Handler mHandler = new Handler();

    void startService()
    {
        // The playIntent check ensures the service is bound and started once per activity
        // instance. BIND_AUTO_CREATE creates the service if it is not already running.
        if (playIntent == null) {
            playIntent = new Intent(this, MediaPlayerService.class);
            bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(playIntent);
        }
    }
    void setVideoTitle(int pos)
    {
        // Indices past the end are ignored, which also covers an empty list.
        if(pos>=videoUrlList.size()) return;

        // Sharing is hidden when the item has no share URL or the literal text "null".
        if (TextUtils.isEmpty(videoUrlList.get(pos).getVideoShareUrl()) || videoUrlList.get(pos).getVideoShareUrl().equalsIgnoreCase("null")) {
            img_share.setVisibility(View.INVISIBLE);
        } else {
            img_share.setVisibility(View.VISIBLE);
        }
        // Shown 1-based: index 2 in a list of 7 reads "3/7".
        number.setText((pos + 1) + "/" + videoUrlList.size());
        name.setText(videoUrlList.get(pos).getVideoName());
    }
    public void playlist()
    {
        // Opens the playlist editor with the token, playlist id and share URL. The current video
        // id and position are added only if the index is valid.
        app.addCleverTapEditNewsCastEvent(app.getDeviceID());
        Intent i = new Intent(this, VideoListActivity.class);
        i.putExtra("token", app.getAccessToken());
        i.putExtra("playlist_id", playlistId);
        i.putExtra("shareUrl", shareUrl);

        // An empty list makes get() throw. The catch still lets the editor open, without the
        // videoid and position extras.
        try {
            i.putExtra("videoid", videoUrlList.get(currentPosition).getVideoId());
            i.putExtra("position", currentPosition);

            CleverTapEvents.addCleverTapEditPlaylistEvent(playlistId,videoUrlList.get(currentPosition).getVideoId(),CleverTapEvents.EDITLIST_CLICKED);



        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The editor reads the list from AppController, so a copy is stored there. The result
        // comes back under request code 1.
        app.setVideoModelsList(new ArrayList<VideoModels>(videoUrlList));
        startActivityForResult(i, 1);
        overridePendingTransition(R.anim.bottom_up, 0);



    }
    void setOfflineText()
    {

        offline_text.setVisibility(View.VISIBLE);
        offline_text.setText(R.string.you_are_viewing_your_customised_newslist);
        offline_text.setSelected(true);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       Log.e("onactivityresult","request code="+requestCode+" result code="+resultCode);
       super.onActivityResult(requestCode, resultCode, data);
       // For the editor, success is read from Constants.result rather than resultCode, and the new
       // index from Constants.position. The list is copied from AppController and sent to the
       // service, which restarts playback at that index.
       if (requestCode == 1 && Constants.result == RESULT_OK) {
          hasComment = false;
          currentPosition = Constants.position;
          videoUrlList=new ArrayList<>(app.getVideoModelsList());
          player.setVideoList(videoUrlList);
          player.setPosition(currentPosition);
          player.playSong();
          // A "changed" flag shows the customised-list banner. Otherwise any earlier banner is
          // hidden.
          if (data.getBooleanExtra("changed", false))
          {
              setOfflineText();
          }
          else
          {
              offline_text.setVisibility(View.GONE);
          }

       }
       else if(requestCode ==11 && resultCode ==12){
           playlist();
       }
       else if(requestCode==1001 && resultCode ==2112)
       {
           // Result 2112 from settings reuses the switch-to-video handler, returning to the caller
           // in video mode.
           switch_to_video.performClick();
           }
       else if((requestCode == 1001 || requestCode==1)&& resultCode ==201)
       {
           // Result 201 from settings or the editor switches to video only if "audio_status" is
           // "N", which is also the default when it is unset.
           if(prefs.getString("audio_status","N").equals("N"))
           {
               switch_to_video.performClick();
           }
       }

    }
    @Override
    public void onBackPressed() {

        // RESULT_CANCELED lets the caller tell a plain back press apart from the RESULT_OK mode
        // switch.
        setResult(RESULT_CANCELED);

        super.onBackPressed();
    }

    void setLikeAndDislike(VideoModels model)
    {
        Log.d("video play","set like name="+model.getVideoName()+" like="+model.isLiked()+" dislike="+model.isDislike());
        // Both icons are reset first, then at most one is highlighted. Comment items are never
        // highlighted, and a like wins if both flags are set.
        like.setImageResource(R.mipmap.btn_like);
        dislike.setImageResource(R.mipmap.btn_dislike);
        if(!model.isComment()) {
            if (model.isLiked() || model.isDislike()) {
                if(model.isLiked())
                like.setImageResource(R.mipmap.btn_like_blue);
                else if(model.isDislike())
                    dislike.setImageResource(R.mipmap.btn_dislike_blue);
            }
        }
    }
    void likeDislikeVideo(final String value, final String video_version_id) {

        // With no network, only a toast appears. The local like state already changed by the
        // caller stays as it is.
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {

            // The path "like-dislike" is appended to the base URL from AppController.
            String urlJsonObj = app.getUrl() + "like-dislike";


            StringRequest strRequest = new StringRequest(Request.Method.POST, urlJsonObj,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("likedislike", "response=" + response);
                            // The body is parsed only as a check. A non-JSON reply or one without
                            // "message" ends in the catch and is only logged.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                jsonObject.getString("message");
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();


                }
            })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> params=new HashMap<>();
                    // Sent as form fields: the item's version id, the access token and "1", "-1"
                    // or "0" for like, dislike or clear.
                    params.put("video_version_id",video_version_id);
                    params.put("accessToken",app.getAccessToken());
                    params.put("value",value);



                    Log.d("likedislike","params=video_version_id=" + video_version_id + " value=" + value);
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    try {
                        // The body is decoded as UTF-8 regardless of the charset header, and the
                        // response's cache headers are kept.
                        String utf8String = new String(response.data, "UTF-8");
                        return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (Exception e) {
                        return Response.error(new ParseError(e));
                    }
                }
            };


            app.getRequestQueue().add(strRequest);

        } else {
            AppUtils.showToast(AudioPlayerActivity.this, getString(R.string.check_internet));


        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // If settings flagged "change_setting" while this screen was stopped, it closes with
        // result code 10, the current position and switched=true, so the caller can rebuild the
        // player.
        if(AppController.getInstance().getPrefs().getBoolean("change_setting",false))
        {
            Log.d("audio player","restart  setting change");
            Intent intent=new Intent();
            intent.putExtra("position",currentPosition);
            intent.putExtra("switched",true);
            setResult(10,intent);
            finish();

        }
    }
    private void getShortUrl(final String url) {
        // The progress dialog is kept in a field so every response and error path below can
        // dismiss it.
        dialog = ProgressDialog.show(AudioPlayerActivity.this,  "", getString(R.string.msg_sharing_video));
        String requestUrl = "https://tinycc.pro/?c=rest_api&m=shorten&version=2.0.3&login=YOUR_LOGIN&apiKey=YOUR_API_KEY&longUrl=" + Uri.encode(url);
        // Fully expires any cached reply for this exact URL, so a repeat share of the same link
        // makes a fresh request.
        app.getRequestQueue().getCache().invalidate(requestUrl, true);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                requestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("ShortUrl", "response=" + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String statusCode = jObj.getString("statusCode");

                    // Only statusCode "OK" leads to sharing. It reads results.short_url, replaces
                    // the link prefix and passes the result to shareSub.
                    if (statusCode.equals("OK")) {


                        if (dialog != null) dialog.dismiss();

                        JSONObject resObj = jObj.getJSONObject("results");
                        String shareLink = resObj.getString("short_url").replaceAll("http://short.example", " https://www.share.example");

                        shareSub(shareLink);

                    } else {

                        if (dialog != null) dialog.dismiss();

                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (dialog != null) dialog.dismiss();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                boolean isServerError = error instanceof ServerError;
                // Network and server errors only dismiss the dialog. Nothing is shared and no
                // message is shown.
                if (dialog != null) dialog.dismiss();
            }
        })

        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();


                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = null;


                return params;
            }

        };
        app.addToRequestQueue(strReq);

    }
    private void shareSub(final String shareableUrl) {

        // Builds one plain-text ACTION_SEND intent that holds the description and the link. It is
        // reused for whichever app the user picks.
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String fullShareText = getString(R.string.share_desc_txt) +"\n" +shareableUrl ;
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, fullShareText);

        PackageManager pm = getPackageManager();
        // Every activity able to handle this intent is listed, and the labels list is built in the
        // same order so ShareAdapter can pair each label with its app.
        final List<ResolveInfo> activities = pm.queryIntentActivities(shareIntent, 0);
        List<String> values = new ArrayList<>();
        for (final ResolveInfo app : activities) {
            values.add(app.loadLabel(pm).toString());
        }

        final Dialog dialog = new Dialog(this);

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.share_dialog, null);
        ListView lv = (ListView) view.findViewById(R.id.custom_list);
        ShareAdapter adapter = new ShareAdapter(this, activities, values);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ResolveInfo app = activities.get(position);

                // The share event is logged only while currentPosition is still a valid index.
                if(currentPosition<videoUrlList.size()) {
                    CleverTapEvents.addCleverTapSingleVideoShare(videoUrlList.get(currentPosition).getJsonObject(),true);
                }
                // Pinning the package sends the intent straight to the chosen app instead of
                // opening the system chooser.
                shareIntent.setPackage(app.activityInfo.packageName);
                startActivity(shareIntent);

                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Backing out of the dialog restarts playback that the share button paused.
                if(!player.isPlaying())
                {
                    player.playMedia();
                }
            }
        });
        dialog.show();

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the "language" key acts. getData refreshes values in the background, then
        // PlayNewsCastActivity starts in a cleared task and this screen finishes.
        if(key.equals("language"))
        {
            new getData().execute();
            Intent intent = new Intent(AudioPlayerActivity.this, PlayNewsCastActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        }

    }
    /**
     * Runs app.getValues() on a background thread and does nothing when it finishes.
     */
    public class getData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            app.getValues();




            return null;
        }
    }
}
