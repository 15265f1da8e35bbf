/*
 * Shows a settings menu that summarises the user's saved preferences and opens the screens that
 * edit them. Preference data is read from the shared AppController. If no city data is loaded yet,
 * getValues fetches it from the server, stores it back on the controller and then calls setFields
 * again to fill the badges and switches. onResume refreshes the summaries each time the screen
 * returns, and child screens report back through onActivityResult with request code 101. A change
 * to the "language" preference makes the activity refresh data in the background and restart the
 * task at the newscast player.
 */
package com.app.editorji;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.models.CategoryModels;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Calls AppController.getValues on a background thread, so the main thread is not blocked
     * while the preference change handler starts the restart.
     */
    public class getData extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... p1) {
            app.getValues();
            return null;
        }
    }
    
    ImageView back;
    TextView home;
    TextView search;
    TextView menu;
    TextView name;
    LinearLayout profile;
    AppController app;
    RelativeLayout rl_play;
    ImageView profilepic;
    LinearLayout customize;
    LinearLayout cities;
    TextView cities_text;
    LinearLayout categories;
    TextView categories_text;
    TextView legal;
    TextView rate;
    LinearLayout opinion;
    TextView opinion_text;
    LinearLayout offlinedownload;
    TextView offlinedownloadtext;
    LinearLayout duration;
    TextView duration_text;
    LinearLayout language;
    TextView language_text;
    Switch notification;
    Switch audio;
    Switch anchor_videos;
    Switch tips;
    SharedPreferences prefs;
    /**
     * Audio preference captured at the end of onCreate; onBackPressed compares it with the current
     * value to decide the result code.
     */
    boolean isAudio = false;
    
    /**
     * Guards the anchor-video switch listener. setFields sets it to false before it attaches that
     * listener.
     */
    boolean isFirstTime = true;
    
    /**
     * Only acts on API 21 and above. The gradient is set as the window background and the status
     * bar is made transparent, so the gradient shows behind the status bar; older devices keep the
     * default window.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarGradiant(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.blue_gradient);
            // This flag is needed for setStatusBarColor and setNavigationBarColor to have any
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
            window.setBackgroundDrawable(background);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarGradiant(this);
        setContentView(R.layout.activity_menu);
        app = AppController.getInstance();
        prefs = app.getPrefs();
        profile = (LinearLayout) findViewById(R.id.profile);
        rl_play = (RelativeLayout) findViewById(R.id.rl_play);
        profilepic = (ImageView) findViewById(R.id.profile_pic);
        customize = (LinearLayout) findViewById(R.id.customize);
        name = (TextView) findViewById(R.id.name);
        cities = (LinearLayout) findViewById(R.id.cities);
        cities_text = (TextView) findViewById(R.id.city_text);
        categories = (LinearLayout) findViewById(R.id.categories);
        categories_text = (TextView) findViewById(R.id.categories_text);
        legal = (TextView) findViewById(R.id.legal);
        rate = (TextView) findViewById(R.id.rate);
        opinion = (LinearLayout) findViewById(R.id.opinion);
        opinion_text = (TextView) findViewById(R.id.opinion_text);
        offlinedownload = (LinearLayout) findViewById(R.id.offlinedownload);
        offlinedownloadtext = (TextView) findViewById(R.id.offlinedownloadtext);
        duration = (LinearLayout) findViewById(R.id.duration);
        duration_text = (TextView) findViewById(R.id.duration_text);
        language = (LinearLayout) findViewById(R.id.language);
        language_text = (TextView) findViewById(R.id.language_text);
        notification = (Switch) findViewById(R.id.noti_switch);
        audio = (Switch) findViewById(R.id.audio_switch);
        anchor_videos=(Switch)findViewById(R.id.anchor_videos_switch);
        tips = (Switch) findViewById(R.id.tips_switch);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        home = (TextView) findViewById(R.id.home);
        search = (TextView) findViewById(R.id.search);
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showLanguageDialog(MenuActivity.this);
            }
        });
        
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                Intent intent = new Intent(MenuActivity.this, PopularSearchActivity.class);
                startActivity(intent);
            }
        });
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.isLoggedIn()) {
                    Intent profileIntent = new Intent(MenuActivity.this, ProfileActivity.class);
                    startActivity(profileIntent);
                } else {
                    Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        customize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each personalise entry sets this shared flag to 1 before launching. It starts
                // the child for result with code 101, which is the code onActivityResult checks.
                // The label extra is copied from this activity's own launching intent.
                AppUtils.PersonalizeScreen = 1;
                Intent i = new Intent(MenuActivity.this, CustomizePreferencesActivity.class);
                i.putExtra("onlylogin", true);
                i.putExtra("label", getIntent().getStringExtra("label"));
                i.putExtra("token", app.getAccessToken());
                startActivityForResult(i, 101);
            }
        });
        cities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.PersonalizeScreen = 1;
                Intent i = new Intent(MenuActivity.this, CitySelectionActivity.class);
                i.putExtra("onlylogin", true);
                i.putExtra("label", getIntent().getStringExtra("label"));
                i.putExtra("token", app.getAccessToken());
                startActivityForResult(i, 101);
            }
        });
        TextView feedback = (TextView) findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String to = "feedback@newsapp.example";
                String subject = getString(R.string.feedback);
                
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps. Uri.encode
                // escapes the address and subject so spaces and symbols survive in the query
                // string.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + Uri.encode(to) +
                        "?subject=" + Uri.encode(subject)));
                startActivity(Intent.createChooser(intent, "Send mail..."));
            }
        });
        categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.PersonalizeScreen = 1;
                Intent i = new Intent(MenuActivity.this, CustomizeSelectCategoriesActivity.class);
                i.putExtra("onlylogin", true);
                i.putExtra("label", getIntent().getStringExtra("label"));
                i.putExtra("token", app.getAccessToken());
                startActivityForResult(i, 101);
            }
        });
        opinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.PersonalizeScreen = 1;
                Intent i = new Intent(MenuActivity.this, CustomizeAnchorsActivity.class);
                i.putExtra("onlylogin", true);
                i.putExtra("label", getIntent().getStringExtra("label"));
                i.putExtra("token", app.getAccessToken());
                startActivityForResult(i, 101);
            }
        });
        offlinedownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.PersonalizeScreen = 1;
                Intent i = new Intent(MenuActivity.this, CustomizeAutomaticDownloadActivity.class);
                i.putExtra("onlylogin", true);
                i.putExtra("label", getIntent().getStringExtra("label"));
                i.putExtra("token", app.getAccessToken());
                startActivityForResult(i, 101);
            }
        });
        duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.PersonalizeScreen = 1;
                // Opens the same activity as the offline download entry, with the same extras.
                Intent i = new Intent(MenuActivity.this, CustomizeAutomaticDownloadActivity.class);
                i.putExtra("onlylogin", true);
                i.putExtra("label", getIntent().getStringExtra("label"));
                i.putExtra("token", app.getAccessToken());
                startActivityForResult(i, 101);
            }
        });
        
        // Builds a SaveAllData bound to the current token and the app's stored height, marks it
        // onlylogin, and registers it on the controller.
        SaveAllData saveAllData = new SaveAllData(this, app.getAccessToken(), app.getHeight());
        saveAllData.onlylogin = true;
        app.setSaveAll(saveAllData);
        rl_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result 201 tells the caller to play; it is not the 2112 that onBackPressed can
                // set.
                setResult(201);
                finish();
            }
        });
        legal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MenuActivity.this,LegalActivity.class);
                startActivity(intent);
            }
        });
        // Registered here and unregistered in onDestroy, so language changes are heard for the
        // whole life of the activity, including while it is in the background.
        prefs.registerOnSharedPreferenceChangeListener(this);
        ImageView facebook=(ImageView)findViewById(R.id.facebook);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.facebook.com/sample-page/"));
                startActivity(intent);
            }
        });
        ImageView twitter=(ImageView)findViewById(R.id.twitter);
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://twitter.com/sample-account"));
                startActivity(intent);
            }
        });
        // A missing value counts as "N", so audio starts as off.
        isAudio = prefs.getString("audio_status","N").equals("Y");
    }
    
    @Override
    public void onBackPressed() {
        // Result 2112 is set only when audio was on at creation and is off now. For example,
        // isAudio true with the stored value now "N" gives 2112. Turning audio on from off sets no
        // result.
        if(isAudio != prefs.getString("audio_status","N").equals("Y")) {
            if(isAudio){
                setResult(2112);
            }
        }
        super.onBackPressed();
        // Must follow super.onBackPressed, which finishes the activity, so the custom back
        // animation replaces the default one.
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    
        // setFields can throw from JSON parsing, for example when a newscast entry lacks a key.
        // The catch keeps onResume going, but the remaining steps of setFields are skipped, such
        // as filling the switches.
        try {
            setFields();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (app.isLoggedIn()) {
            // Only the first line of the stored name is shown, lowercased. "Asha Rao\nx" becomes
            // "hi! asha rao". An empty stored name gives "hi! ".
            String[] splitname = prefs.getString("name", "").split("\n");
            name.setText("hi! " + splitname[0].toLowerCase());
        } else {
            name.setText(getString(R.string.sign_in_sign_up));
        }
        
        // An empty stored URL skips Glide and shows the default icon. Otherwise that same icon is
        // the placeholder while loading and the fallback if loading fails.
        if (!prefs.getString("profile_pic", "").equals("")) {
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.icon_menu_profile)
                    .error(R.mipmap.icon_menu_profile);
            
            Glide.with(this).load(prefs.getString("profile_pic", "")).apply(requestOptions).into(profilepic);
        } else {
            profilepic.setImageResource(R.mipmap.icon_menu_profile);
        }
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries the store app's market URI first. If no app handles it, the
                // ActivityNotFoundException falls back to the store's web page for the same
                // package.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    /**
     * Fills every summary from data cached on AppController. With no cities cached it calls
     * getValues instead, and the server response comes back here once app.cities is set. Checked
     * JSON errors other than the cities and opinions ones propagate to the caller.
     */
    void setFields() throws Exception {
        JSONArray cities = app.getCities();
        if (cities == null) {
            // Only cities is checked, so a loaded city list with other fields still null goes down
            // the else branch. There, a null categories array is skipped by parseJSONArray, and a
            // null newscast array or null opinions clears its text.
            getValues();
        } else {
            
            if (cities != null) {
                try {
                    parseCitiesJSONARRAY(cities);
                } catch (JSONException e) {
                    cities_text.setText("");
                    e.printStackTrace();
                }
            } else {
                cities_text.setText("");
            }
            
            // parseJSONArray returns at once on null, so the category badge keeps its old text in
            // that case.
            parseJSONArray(app.categories);
            JSONObject opinions = app.getOpinions();
            if (opinions != null) {
                // A missing "slider-data" or "slider" clears the opinion count. A slider value of 0
                // clears it too.
                try {
                    int sliderCategory=opinions.getJSONObject("slider-data").getInt("slider");
                    if(sliderCategory==0){
                        opinion_text.setText("");
                    }
                    else {
                        JSONArray opinionData=opinions.getJSONArray("opinion-data");
                        // The badge shows only a positive count. For example, three anchors with
                        // priorities "1", "-1" and "4" show "2".
                        int anchorCount = parseAnchorJSON(opinionData);
                        opinion_text.setText(anchorCount > 0 ? "" + anchorCount : "");
                    }
                } catch (JSONException e) {
                    opinion_text.setText("");
                    e.printStackTrace();
                }
            } else {
                opinion_text.setText("");
            }
     
            JSONArray newsCastDownloadTime = app.getNewsCastDownloadTime();
            if (newsCastDownloadTime != null) {
                // Holds the last enabled slot. Its time is used only when exactly one slot is
                // enabled, so it is never read while still empty.
                JSONObject obj = new JSONObject();
                int enabled_counter=0;
                for(int i=0;i<newsCastDownloadTime.length();i++) {
                    JSONObject newsCastDownloadTimeJSON= newsCastDownloadTime.getJSONObject(i);
                    String newsCastEnabled=newsCastDownloadTimeJSON.getString("user_newscast_status");
                    if(newsCastEnabled.equalsIgnoreCase("enabled")){
                        enabled_counter++;
                        obj=newsCastDownloadTimeJSON;
                    }
                    
                }
                // Two or more enabled slots show the "multiple slots" string. Exactly one shows
                // its time, so "07:30:00" becomes "07:30 am". None clears the text.
                if (enabled_counter>1) {
                    offlinedownloadtext.setText(R.string.multiple_slots);
                } else if (enabled_counter>0) {
                    String timeStr = obj.getString("user_newscast_time");
                    offlinedownloadtext.setText(getTime(timeStr).toLowerCase());
                } else {
                    offlinedownloadtext.setText("");
                }
            } else {
                offlinedownloadtext.setText("");
            }
            // "-1" in Constants.defaultTime means no duration has been set there, so the value
            // comes from the user settings object. getValues copies the settings value into this
            // constant after a fetch.
            if (Constants.defaultTime.equalsIgnoreCase("-1")) {
                if (app.getSettings() != null) {
                    try {
                        // A missing key only logs the error and leaves the text unchanged, unlike
                        // the other fields, which are cleared.
                        String durationType = app.getSettings().getString("user_preference_duration_type");
                        duration_text.setText(durationType + " " + getString(R.string.mins));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
            } else {
                duration_text.setText(Constants.defaultTime + " " + getString(R.string.mins));
            }
            // The switch states are set before their listeners are attached below, so filling them
            // here does not write the preferences back or send tracking events.
            notification.setChecked(prefs.getString("notification_status", "Y").equalsIgnoreCase("Y"));
            tips.setChecked(prefs.getString("tips_status", "Y").equals("Y"));
            audio.setChecked(prefs.getString("audio_status", "N").equals("Y"));
            //default anchors Keys -- user_anchor_preference
            anchor_videos.setChecked(prefs.getString("anchor_preference_value","Yes").equalsIgnoreCase("Yes"));
            isFirstTime = false;
            
            Log.d("menu", "language=" + prefs.getString("language", "en"));
            // Any stored language code other than "en" shows the Hindi label. toLowerCase turns
            // "English" into "english" and leaves the Devanagari text as it is.
            language_text.setText((prefs.getString("language", "en").equals("en") ? "English" : "हिंदी").toLowerCase());
            notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Stores "Y" or "N" synchronously through commit, then mirrors the new state
                    // to the user profile helper.
                    if (b == true) {
                        prefs.edit().putString("notification_status", "Y").commit();
                    } else {
                        prefs.edit().putString("notification_status", "N").commit();
                    }
          
                    CleverTapProfile.setNotification(b);
                }
            });
            tips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b == true) {
                        prefs.edit().putString("tips_status", "Y").commit();
                    } else {
                        prefs.edit().putString("tips_status", "N").commit();
                    }
                }
            });
            audio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b == true) {
                        // Besides storing the value, each direction records a mode-switch event
                        // named "audio" or "video". The video player's isSwitchedBack flag is
                        // reset on every toggle.
                        prefs.edit().putString("audio_status", "Y").commit();
                        CleverTapEvents.addCleverTapModeSwitchedEvent("audio");

                     
                    } else {
                        prefs.edit().putString("audio_status", "N").commit();
                        CleverTapEvents.addCleverTapModeSwitchedEvent("video");
                    }
                    VideoPlayerActivity.isSwitchedBack = false;
                    CleverTapProfile.setOnlyAudio(b);
                }
            });
            // pushing anchor preferences to server
            anchor_videos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // setFields sets isFirstTime to false before this listener is attached, so the
                    // early return covers only calls made while it is true.
                    if(isFirstTime)
                        return;
                    
                    if (b) {
                        prefs.edit().putString("anchor_preference_value","Yes").commit();
                    }
                    else{
                        prefs.edit().putString("anchor_preference_value","No").commit();
                    }
    
                    // The change_setting flag is what onActivityResult checks before showing the
                    // "settings saved" snackbar. The stored "Yes" or "No" string is then sent
                    // through AppUtils.setAnchorVideoApi.
                    AppController.getInstance().getPrefs().edit().putBoolean("change_setting", true).commit();
                    AppUtils.setAnchorVideoApi(MenuActivity.this,prefs.getString("anchor_preference_value","Yes"));
                    
                }
               
              });
        }
    }
    
    /**
     * Counts entries whose is_check is anything but exactly "No", and remembers the state_name of
     * the first one. Given "Yes" Delhi, "No" Pune, "Yes" Goa, it shows "delhi+1". A single match
     * shows just the name, and no match clears the text.
     */
    void parseCitiesJSONARRAY(JSONArray array) throws JSONException {
        int counter = 0;
        String firstPlace = "";
        for (int i = 0; i < array.length(); i++) {
            JSONObject mObject = array.getJSONObject(i);
            if (!mObject.getString("is_check").equals("No")) {
                // Uses the empty string as the "not yet set" marker, so a first match whose
                // state_name is empty lets a later match replace it.
                if (firstPlace.equals("")) {
                    firstPlace = (mObject.getString("state_name"));
                }
                counter++;
            }
        }
        if (counter > 0) {
            if (counter == 1) {
                cities_text.setText(firstPlace.toLowerCase());
            } else {
                cities_text.setText((firstPlace.toLowerCase()) + "+" + (counter - 1));
            }
        } else {
            cities_text.setText("");
        }
    }
    
    /**
     * Turns a 24-hour "HH:mm:ss" string into 12-hour "hh:mm aa" in the default locale, so
     * "18:05:00" becomes "06:05 PM". If parsing fails, it logs the error and returns the input
     * unchanged.
     */
    String getTime(String time) {
        Log.d("menu", "time=" + time);
        try {
            SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss");
            Date d = parser.parse(time);
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa");
            return formatter.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
    
    /**
     * Refreshes the language label from the stored preference and sends that code to the server
     * through editLanguageService.
     */
    public void setSelectedLanguage() {
        language_text.setText((prefs.getString("language", "en").equals("en") ? "English" : "हिंदी").toLowerCase());
        editLanguageService(prefs.getString("language", "en"));

    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only the "language" key matters. It starts a background refresh, then opens
        // PlayNewsCastActivity as the root of a fresh task, clearing every activity above it, and
        // finishes this one.
        if (s.equals("language")) {
            new getData().execute();
            Intent intent = new Intent(this, PlayNewsCastActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener registered in onCreate.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }
    
    /**
     * Offline, this shows a toast and sends nothing. The request uses the app's queue. The response
     * is only logged.
     */
    public void editLanguageService(String language) {
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(this, this.getString(R.string.check_internet));
            return;
        }
        try {
            // POSTs a JSON body holding the access token and the language code to the base URL
            // plus "set-language-preference".
            String urls = app.getUrl()  + "set-language-preference";
            Log.d("url", "url=" + urls);
            RequestQueue rq = app.getRequestQueue();
            JSONObject js= new JSONObject();
            js.put("accessToken",app.getAccessToken());
            js.put("language_code",language);
            
            JsonObjectRequest personalRequest = new JsonObjectRequest(Request.Method.POST,urls,js,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d("Response", response.toString());
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                        }
                        
                        
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            rq.add(personalRequest);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    

    
    /**
     * Counts anchors whose user_priority is set, meaning not empty, not the text "null" and not
     * "-1", in any letter case for the last two. For example, "2", "null", "", "-1" and "7" give
     * 2.
     */
    int parseAnchorJSON(JSONArray array) throws JSONException {
        int count = 0;
        Log.d("anchor", "json list=" + array.length() + "  json=" + array.toString());
        for (int i = 0; i < array.length(); i++) {
            JSONObject mObject = array.getJSONObject(i);
            String userPriority = mObject.getString("user_priority");
            if (!userPriority.isEmpty() && !userPriority.equalsIgnoreCase("null") && !userPriority.equalsIgnoreCase("-1")) {
                count++;
            } else {
                Log.e("", "count" + count);
            }
        }
        return count;
    }
    
    /**
     * Builds CategoryModels from the categories array and passes them to setCountBadge. A blank
     * priority becomes "2", so such a category counts as selected. Spaces in names become line
     * breaks, and each model keeps its array index as pos.
     */
    void parseJSONArray(JSONArray items) throws JSONException {
        if (items == null) {
            return;
        }
        List<CategoryModels> mList = new ArrayList<>();
        
        Log.d("select categories", "items=" + items.length());
        for (int i = 0; i < items.length(); i++) {
            
            JSONObject category = items.getJSONObject(i);
            
            String category_id = category.getString("category_id");
            String category_name = category.getString("category_name");
            Log.d("select cat", "name=" + category_name);
            category_name = category_name.replace(" ", "\n");
            Log.d("select cat", "name after=" + category_name);
            String priority = category.getString("priority");
            if(priority.trim().equals("")){
                priority = "2";
            }
            System.out.println(category_name+" prio="+priority);
            CategoryModels m = new CategoryModels();
            m.setCategoryId(category_id);
            m.setPriority(priority);
            m.setCategoryName(category_name);
            m.setPos(i);
            mList.add(m);
        }
    
        setCountBadge(mList);
        Log.d("select categories", "getCatSize=" + mList.size());
    }
    
    /**
     * Counts categories whose priority is not exactly "-1". For example, priorities "1", "-1" and
     * "2" show "2", and zero clears the badge.
     */
    void setCountBadge(List<CategoryModels> mList) {
        int count = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (!mList.get(i).getPriority().equals("-1")) {
                count++;
            }
        }
        if (count > 0) {
            categories_text.setText(""+count);
        } else {
            categories_text.setText("");
        }

    }
    
    /**
     * Loads all preference data from the server and stores it on AppController for setFields. When
     * offline it hides the spinner and posts the toast to the main looper, so it is shown on the
     * UI thread.
     */
    void getValues() {
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            RelativeLayout loading = (RelativeLayout) findViewById(R.id.loading);
            loading.setVisibility(View.GONE);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    AppUtils.showToast(getApplicationContext(), getString(R.string.check_internet));
                }
            });
            return;
        }
        RelativeLayout loading = (RelativeLayout) findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        
        String url = app.getUrl()+ "get-preferences-data";
        
        // Fully expiring the cache entry for this URL makes Volley fetch fresh data instead of
        // returning a stored response.
        app.getRequestQueue().getCache().invalidate(url, true);
        
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("CustomSettings", "result=" + response);
                try {
                    RelativeLayout loading = (RelativeLayout) findViewById(R.id.loading);
                    loading.setVisibility(View.GONE);
                    JSONObject obj = new JSONObject(response);
                    // Only a "success" message updates the data; any other message just hides the
                    // spinner.
                    if (obj.getString("message").equals("success")) {
                        JSONObject res = obj.getJSONObject("data");
                        // Every field is assigned before setFields is called. app.cities in
                        // particular must be non-null by then, or setFields would call getValues
                        // again.
                        app.preferences = res.getJSONArray("preference_1");
                        app.categories = res.getJSONArray("preference_2");
                        app.settings = res.getJSONObject("user-info");
                        Constants.defaultTime = app.settings.getString("user_preference_duration_type");
                   
                        // Overwrites the local anchor-video preference with the server's value, so
                        // the switch filled by setFields matches the server.
                        AppController.getInstance().getPrefs().edit().putString("anchor_preference_value",app.settings.getString("user_anchor_preference")).commit();
                      
                        app.opinions = res.getJSONObject("opinion");
                        app.cities = res.getJSONArray("locations");
                        app.newsCastDownloadTime = res.getJSONArray("news-cast");
                        setFields();
                        // Stored after setFields, so if setFields throws, the catch below skips
                        // saving the latest Android version.
                        AppController.getInstance().getPrefs().edit().putInt("android_latest_version", res.getInt("android_version")).commit();
                        Log.d("app controller", "opinion=" + res.getString("opinion"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // error part
            
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                
                RelativeLayout loading = (RelativeLayout) findViewById(R.id.loading);
                loading.setVisibility(View.GONE);
                
                // Only server errors with a body are decoded. The charset comes from the response
                // headers, with UTF-8 as the default, and the body is parsed as JSON just to print
                // it. Other errors only hide the spinner.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        System.out.println("error" + obj);
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not JSONObject?
                        e2.printStackTrace();
                    }
                }
            }
        }) {
            
            @Override
            protected Map<String, String> getParams() {
                Log.d("login", "params");
                Map<String, String> params = new HashMap<String, String>();
                params.put("accessToken", app.getAccessToken());
                params.put("lang", app.getPrefs().getString("language", "en"));
                Log.d("programs", "params=" + new JSONObject(params));
                return params;
            }
        };
        app.addToRequestQueue(stringRequest);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only child screens started with code 101 that finish with result 20101 are handled. The
        // snackbar shows only if a setting change was flagged under "change_setting"; this method
        // reads that flag but does not reset it.
        if (requestCode == 101 && resultCode == 20101) {
            if (AppController.getInstance().getPrefs().getBoolean("change_setting", false)) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.parentLayout), getString(R.string.snack_setting_saved), Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.undo_color));
                CleverTapEvents.addCleverUpdateSettingEvent();
                // Restyles the snackbar's own text view: white text, the bundled font, vertical
                // centring and a check icon to its left.
                TextView snackbar_text = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                snackbar_text.setTextColor(Color.parseColor("#ffffff"));
                snackbar_text.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fontMuliSemiBold.ttf"));
                snackbar_text.setGravity(Gravity.CENTER_VERTICAL);
                snackbar_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_circle, 0, 0, 0);
                snackbar_text.setCompoundDrawablePadding(10);
                
                // An action with a blank label gives the snackbar a tap target that dismisses it
                // early.
                snackbar.setAction(" ", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
            }
        }
    }
}
