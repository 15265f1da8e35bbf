/*
 * Home screen that loops a Lottie animation on its play button and sends taps to the video player,
 * the preferences screen, headline playback or voice search. onCreate reads the offline and
 * deeplink extras, may start the player at once, and starts getData so the application controller
 * loads values and the video list in the background. Once location and storage permissions are
 * granted, setLocation turns the last known location into a region name, addCurrentState posts it,
 * and a success reply makes getStates load the location list into the controller. A "finish"
 * broadcast with home=true marks preferences as saved by hiding customize; onResume and
 * onBackPressed read that visibility as state. onDestroy undoes the receiver registration and the
 * animator started during creation.
 */
package com.app.editorji;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayNewsCastActivity extends AppCompatActivity {

    /**
     * Main play button; its progress is set by progressAnimator rather than by Lottie's own
     * playback.
     */
    LottieAnimationView playnewscast;
    TextView customize, headlines, speak, version,title;
    private FusedLocationProviderClient mFusedLocationClient;
    private String city;
    /**
     * Read once in onCreate and then passed as the "token" extra to each launched screen and
     * placed in the location and states request bodies.
     */
    private String accessToken;
    public String duration;
    AppController app;
    /**
     * Taken from the "offline" extra in onCreate; when true the player is started immediately with
     * offline=true.
     */
    private boolean offline;
    private BroadcastReceiver finishreceiver;
    /**
     * Created by startCheckAnimation; stays null until then, which can be up to 200 ms after
     * onCreate on the deeplink path.
     */
    private ValueAnimator progressAnimator;
    public static final String FAVORITES = "Favorite";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("new intent","new intent");
        checkBundle(intent.getExtras());

    }

    /**
     * Navigates only when the extras hold both wzrk_acct_id and screen: "setting" (any case) opens
     * MenuActivity, and any other screen value opens CustomizePreferencesActivity. The catch also
     * absorbs the NullPointerException from a null bundle, which getExtras returns for an intent
     * without extras, so such intents cause no navigation.
     */
    private void checkBundle(Bundle bundle) {

        try {
            if (bundle.containsKey("wzrk_acct_id")) {
                if (bundle.containsKey("screen")) {
                    if (bundle.getString("screen").equalsIgnoreCase("setting")) {
                        Intent intent = new Intent(this, MenuActivity.class);
                        startActivity(intent);
                    } else {
                        // Set before launching, the same way the customize button does, so the
                        // preferences screen sees one value whichever path opened it.
                        AppUtils.PersonalizeScreen = 2;
                        Intent intent = new Intent(this, CustomizePreferencesActivity.class);
                        startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_news_cast);

        Log.e("new create","new create");

        app = AppController.getInstance();
        // Defaults to false when the launching intent has no "offline" extra.
        offline=getIntent().getBooleanExtra("offline",false);

        playnewscast = (LottieAnimationView) findViewById(R.id.playnewscast);
        customize = (TextView) findViewById(R.id.customize);
        headlines = (TextView) findViewById(R.id.headlines);
        speak = (TextView) findViewById(R.id.speak);
        version = (TextView) findViewById(R.id.test);
        title = (TextView) findViewById(R.id.title);
        version.setText("Test Server : " + app.isTest() + " Build Date : 08-05-2018");
        version.setVisibility(View.GONE);
        // Lottie loads the images its animation refers to from the assets images folder; progress
        // 0 shows the first frame until the animator starts.
        playnewscast.setImageAssetsFolder("images/");
        playnewscast.setProgress(0f);

        accessToken = app.getAccessToken();

        // The launching intent goes through the same routing that onNewIntent applies to later
        // intents.
        checkBundle(getIntent().getExtras());
        AppUtils.checkInstallationDate(this);
        // Runs on every creation, so a skipped update prompt reappears the next time the activity
        // is created.
        forceUpdate(this);

        playnewscast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The download_available flag in the "download" preferences file selects offline
                // playback; in that branch the player opens with offline=true and connectivity is
                // not checked.
                SharedPreferences sp = getSharedPreferences("download", MODE_PRIVATE);

                if (sp.getBoolean("download_available",false)) {
                    Intent intent = new Intent(PlayNewsCastActivity.this, VideoPlayerActivity.class);
                    intent.putExtra("token", accessToken);
                    intent.putExtra("type", "");
                    intent.putExtra("offline",true);
                    startActivity(intent);
                }
                else{

                    // Online playback needs a connection; without one the handler returns before
                    // the player launch and the click event below.
                    if(!new ConnectionDetector(PlayNewsCastActivity.this).isConnectingToInternet()){
                        Toast.makeText(PlayNewsCastActivity.this.getApplicationContext(),"No Internet",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(PlayNewsCastActivity.this, VideoPlayerActivity.class);
                    intent.putExtra("token", accessToken);
                    intent.putExtra("type", "");
                    startActivity(intent);
                }

                // Logged after either launch branch, but not when the no-internet check returned
                // early.
                CleverTapEvents.addCleverTapButtonClicked("home_play_button_clicked");
            }
        });

        customize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!new ConnectionDetector(PlayNewsCastActivity.this).isConnectingToInternet()){
                    Toast.makeText(PlayNewsCastActivity.this.getApplicationContext(),"No Internet",Toast.LENGTH_SHORT).show();
                    return;
                }
                AppUtils.PersonalizeScreen = 2;

                Intent intent = new Intent(PlayNewsCastActivity.this, CustomizePreferencesActivity.class);
                // Forwards this activity's own "label" extra, which is null when the launching
                // intent had none.
                intent.putExtra("label", getIntent().getStringExtra("label"));
                intent.putExtra("token", accessToken);
                startActivity(intent);

                CleverTapEvents.addCleverTapButtonClicked("home_personalise_clicked");
            }
        });

        headlines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!new ConnectionDetector(PlayNewsCastActivity.this).isConnectingToInternet()){
                    Toast.makeText(PlayNewsCastActivity.this.getApplicationContext(),"No Internet",Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(PlayNewsCastActivity.this, VideoPlayerActivity.class);
                intent.putExtra("token", accessToken);
                // "headline" is the only non-empty type passed from this screen; the other player
                // launches pass an empty type.
                intent.putExtra("type", "headline");

                startActivity(intent);
            }
        });

        speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Voice search is started with request code 1, which onActivityResult handles;
                // without the permission, request code 3 is used and a grant in
                // onRequestPermissionsResult starts voice search the same way.
                if(checkRecordPermission()){
                    Intent intent = new Intent(PlayNewsCastActivity.this, VoiceSearchActivity.class);
                    startActivityForResult(intent, 1);
                }
                else{
                    requestRecordPermission();
                }
            }
        });

        // The location lookup needs both fine location and storage; otherwise both are requested
        // under code 2, and a grant calls setLocation from onRequestPermissionsResult.
        if(checkLocationPermission()){
            setLocation();
        }
        else{

            requestLocationPermission();
        }

        // On a deeplink the player starts first, and the animation start is postponed by 200 ms on
        // a Handler created on the main thread, so it runs there.
        if(getIntent().getBooleanExtra("deeplink",false)) {
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra("token", accessToken);
            intent.putExtra("type", "");
            intent.putExtra("deeplink",true);
            intent.putExtra("fromnotification",getIntent().getBooleanExtra("fromnotification",false));
            startActivity(intent);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    startCheckAnimation();
                }
            },200);
        }
        else {
            startCheckAnimation();
        }

        // Checked separately from the deeplink branch, so when both extras are true startActivity
        // is called for the player twice.
        if(offline){
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra("token", accessToken);
            intent.putExtra("type", "");
            intent.putExtra("offline",offline);
            startActivity(intent);
        }

        // Fires controller loading off the main thread; getData has no result callback, so this
        // activity is not notified when it completes.
        new getData().execute();

        // Listens for the "finish" action; an intent without home=true, or with it false, is
        // ignored.
        finishreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean status = intent.getBooleanExtra("home",false);
                if(status == false)
                    return;

                title.setText(R.string.your_preferences_have_now_been_saved);
                // INVISIBLE rather than GONE is the exact value onResume compares against, and
                // isShown in onBackPressed is false for it.
                customize.setVisibility(View.INVISIBLE);
                new getData().execute();


            }
        };
        // Registered for the activity's whole life; onDestroy unregisters this same receiver.
        registerReceiver(finishreceiver,new IntentFilter("finish"));
    }


    /**
     * Posts locationName and accessToken to the base URL plus "set-user-location" and calls
     * getStates only when the reply's message is exactly "success". Without a network it shows a
     * toast and sends nothing; a reply without "message" throws JSONException, which is caught and
     * logged.
     */
    void addCurrentState(String city) {
        if (AppUtils.isNetworkAvailable(this)) {
            try {
                String url = app.getUrl() + "set-user-location";
                RequestQueue request_queue = app.getRequestQueue();
                JSONObject jsonObject = new JSONObject();
                Log.d("playnewscast", "state=" + city);
                jsonObject.put("locationName", city);
                jsonObject.put("accessToken", accessToken);

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                System.out.println(response.toString() + "category resposne");
                                try {

                                    if (response.getString("message").equals("success"))
                                        getStates();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
                request_queue.add(request);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showToast(PlayNewsCastActivity.this, getString(R.string.check_internet));
        }
    }

    private boolean checkLocationPermission() {

        // Below API 23, permissions are granted at install time. This also means the
        // @TargetApi(Build.VERSION_CODES.M) request methods are only reached on 23 and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // True only when both permissions are granted; a single denial makes the caller request
        // both again.
        return (
                ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)  ==PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The rationale checks do not change what is asked: each branch requests both permissions, in
     * the order location then storage, under code 2.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestLocationPermission() {
        if(shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)){
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);}
        else if(shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }

        else
        {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    private boolean checkRecordPermission() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return (
                ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED );

    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestRecordPermission() {
        if(shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)){
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 3);}
        else
        {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 3);
        }

    }


    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request codes 2 (location and storage) and 3 (record audio) come from the request
        // methods above; an empty grantResults, as when the prompt is cancelled, falls through
        // with no action.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0) {

                        // Indices follow the order of the requested array: 0 is fine location and
                        // 1 is storage.
                        boolean fineLocation  = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        boolean writeStorage  = grantResults[1] == PackageManager.PERMISSION_GRANTED;


                    if (fineLocation && writeStorage)
                    {
                        setLocation();
                    }
                    else{

                        // Only one dialog appears: a location denial takes precedence, so when
                        // both are denied only the location message is shown, and either dialog's
                        // positive button asks for both again.
                        if(!fineLocation){

                                new AlertDialog.Builder(this)
                                        .setTitle("Permission")
                                        .setMessage("Provide Permission to show best newscast based on your location")
                                        .setIcon(R.mipmap.ic_launcher)
                                        .setPositiveButton("Provide Permission", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                requestLocationPermission();


                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();

                        }
                        else if(!writeStorage){

                            new AlertDialog.Builder(this)
                                    .setTitle("Permission")
                                    .setMessage("Provide Permission to show news in offline mode also.")
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setPositiveButton("Provide Permission", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            requestLocationPermission();


                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();


                        }
                    }
                }

                break;
            case 3:
                if (grantResults.length > 0) {


                    // A grant starts voice search with request code 1, the same as the speak
                    // button would.
                    boolean recordResult = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (recordResult)
                    {
                        Intent intent = new Intent(PlayNewsCastActivity.this, VoiceSearchActivity.class);
                        startActivityForResult(intent, 1);
                    }
                    else{

                        // Cancel does nothing, so voice search stays unavailable until speak is
                        // tapped again.
                        new AlertDialog.Builder(this)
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
                                }).show();
                    }
                }
                    break;

        }
    }

    /**
     * getLastLocation gives null when no fix is cached, and then nothing is posted. The Geocoder
     * is asked for at most one address, and its admin area is preferred; NearestCity gives the
     * name when there is no address or the admin area is null or the literal text "null".
     * Exceptions from the lookup are caught and logged.
     */
    @SuppressLint("MissingPermission")
    void setLocation() {

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            try {
                                Geocoder gcd = new Geocoder(PlayNewsCastActivity.this, Locale.getDefault());
                                List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location
                                        .getLongitude(), 1);

                                if (addresses.size() > 0) {
                                    Log.d("playnews cast", "location=" + location + " city=" + addresses
                                            .get(0)
                                            .getLocality() + " " + addresses.get(0)
                                            .getCountryName() + " " + addresses.get(0)
                                            .getAdminArea());
                                    System.out.println(addresses.get(0).getLocality());
                                    String state = addresses.get(0).getAdminArea();
                                    // Also rejects the four-character text "null" as well as a
                                    // null reference before using the admin area.
                                    if (state != null && !state.equals("null")) {
                                        city = state;
                                    } else
                                        city =   new NearestCity(PlayNewsCastActivity.this).getCityName(location.getLatitude(), location.getLongitude());
                                } else {

                                    city =   new NearestCity(PlayNewsCastActivity.this).getCityName(location.getLatitude(), location.getLongitude());
                                    Log.d("playnews cast", "location=" + location + " city=" + city);
                                }
                                // Every branch above assigns city before this call, so the posted
                                // name is the admin area or the NearestCity result.
                                addCurrentState(city);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }
                });
    }

    /**
     * Posts accessToken and the stored "language" to the base URL plus "locations" and hands
     * data.items to app.setCities. Only building the body can throw the declared JSONException;
     * reply parsing errors are caught inside the listener.
     */
    public void getStates() throws JSONException {

        if (AppUtils.isNetworkAvailable(this)) {
            final ProgressDialog dialog = new ProgressDialog(this);
            String url = AppController.getInstance().getUrl() + "locations";
            Log.d("url", "url=" + url);
            RequestQueue request_queue = AppController.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessToken", accessToken);
            // Falls back to "en" when no language has been stored.
            jsonObject.put("lang", AppController.getInstance().getPrefs().getString("language", "en"));
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONObject object = response.getJSONObject("data");
                                Log.d("states", object.toString());
                                JSONArray array = object.getJSONArray("items");

                                app.setCities(array);
                            } catch (Exception e) {
                                e.printStackTrace();
                                dialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    dialog.dismiss();
                }
            });
            request_queue.add(request);
        } else {
            AppUtils.showToast(PlayNewsCastActivity.this, getString(R.string.check_internet));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, voice search, is handled; the player opens only when the result is
        // RESULT_OK.
        if(requestCode == 1){
            if(resultCode == RESULT_OK){

                Intent intent = new Intent(PlayNewsCastActivity.this, VideoPlayerActivity.class);
                intent.putExtra("token", accessToken);
                intent.putExtra("type", "");
                startActivity(intent);

            }
        }
    }

    private void startCheckAnimation() {


        // Runs 0 to 1 in 5000 ms and then back, repeating until onDestroy, so one full cycle takes 10 s.
        progressAnimator = ValueAnimator.ofFloat(0, 1).setDuration(5000);
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.setRepeatMode(ValueAnimator.REVERSE);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // The animated value in 0 to 1 maps directly onto Lottie's progress range; with
                // the default accelerate-decelerate interpolator, 2500 ms into a forward pass
                // gives 0.5, the middle frame.
                playnewscast.setProgress((Float) animation.getAnimatedValue());

            }
        });
        progressAnimator.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(finishreceiver);
        // Null when the activity is destroyed before the deferred deeplink start has created the
        // animator.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

    /**
     * Runs two controller loads one after the other on a background thread and returns nothing.
     */
    public class getData extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... params) {

            app.getValues();
            app.getVideoList(false);
            return null;
        }
    }

    @Override
    public void onBackPressed() {

        // Back leaves only while customize is shown; after the "finish" broadcast hid it, the
        // first back press restores the default title and button instead, and a second one leaves.
        if(customize.isShown())
            super.onBackPressed();
        else {
            customize.setVisibility(View.VISIBLE);
            title.setText(R.string.you_customized_news_channel);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An INVISIBLE customize means preferences were saved, so the saved message is kept; any
        // other visibility resets the title and button text to the defaults.
        if(customize.getVisibility() == View.INVISIBLE){
            title.setText(R.string.your_preferences_have_now_been_saved);
            customize.setVisibility(View.INVISIBLE);
        }

        else{
            customize.setVisibility(View.VISIBLE);
            title.setText(R.string.you_customized_news_channel);
            customize.setText(R.string.customize);
        }
    }

    /**
     * Shows the update dialog when the installed version is older than the latest known version.
     * @param context
     */
    public void forceUpdate(Context context){
        int currentVersion = getCurrentVersion(context);
        // The stored latest version defaults to 1, so with nothing stored no dialog appears; for
        // example, installed versionCode 5 against a stored 7 shows the dialog.
        if(currentVersion<AppController.getInstance().getPrefs().getInt("android_latest_version",1)){
            showUpdateDialog(context);
        }
    }

    private int getCurrentVersion(Context context) {
        // Reads the versionCode of this app's own package, named by the context passed in.
        PackageManager packageManager = this.getPackageManager();

        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionCode;
    }
    private void showUpdateDialog(Context context){
        // Not cancelable, so back or an outside tap cannot close it; the user must choose update
        // or skip.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.alert_update_version));
        builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opens a market URI for this package through ACTION_VIEW and leaves this activity
                // in place.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName())));
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Skip stores nothing, so the same stored version triggers the dialog again on the
                // next creation.
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

}
