/*
 * Static helpers the screens share: a network check, toasts posted to the main thread, one shared
 * Gson, duration formatting, the language picker, keyboard hiding, a view swap animation and two
 * fire-and-forget POSTs. Helpers that touch prefs or the server reach them through
 * AppController.getInstance, so they assume the Application has been created.
 */
package com.app.editorji;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.adapter.LanguageAdapter;
import com.app.models.LanguageModels;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens.
 */
public class AppUtils {

    /** 1: personalisation was opened from MenuActivity; 2: from PlayNewsCastActivity. */
    public static int PersonalizeScreen;

    /** Walkthrough videos, set from the server base by AppController. */
    public static String WALKURL, WALKURL_HINDI;

    /**
     * Created on first use by getGsonInstance and reused after that.
     */
    private static Gson gson;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network and a network not yet connected all count as
        // offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows a short toast. Posted to the main looper, so any thread may call it.
     */
    public static void showToast(final Context context, final String msg) {
        // The context stays referenced until the posted toast has run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static synchronized Gson getGsonInstance() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Milliseconds as "mm:ss" (minutes not capped at 60), as VideoAdapter shows durations.
     */
    public static String getVideoDuration(int ms) {
        // Integer division truncates. 125999 ms is 125 s, that is 2 min 5 s, shown as "02:05";
        // 3725000 ms gives "62:05".
        int seconds = ms / 1000;
        int min = seconds / 60;
        int sec = seconds % 60;
        return (min < 10 ? "0" + min : "" + min) + ":" + (sec < 10 ? "0" + sec : "" + sec);
    }

    /**
     * Lets the user pick English or Hindi. The choice is sent to the server and written to the
     * "language" pref; the screens listening to that pref reload themselves.
     */
    public static void showLanguageDialog(final Activity activity) {
        // The list order is the dialog order, so which indexes it directly: 0 is English and 1 is
        // Hindi.
        final ArrayList<LanguageModels> languages = new ArrayList<LanguageModels>();
        LanguageModels en = new LanguageModels();
        en.languageCode = "en";
        en.languageTitle = "English";
        languages.add(en);
        LanguageModels hi = new LanguageModels();
        hi.languageCode = "hi";
        hi.languageTitle = "हिंदी";
        languages.add(hi);

        new AlertDialog.Builder(activity)
                .setAdapter(new LanguageAdapter(languages, activity), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppController app = AppController.getInstance();
                        String language = languages.get(which).languageCode;
                        // The activity's simple class name is recorded as the screen the change
                        // came from.
                        CleverTapEvents.addCleverTapLanguageEvent(language, activity.getClass().getSimpleName());
                        CleverTapProfile.setLanguage(language);
                        setLanguageApi(language);
                        // The pref is written last, after the events and the server request have
                        // gone out. commit notifies the pref's listeners, and that is what makes
                        // the screens reload.
                        app.getPrefs().edit().putString("language", language).commit();
                    }
                })
                .show();
    }

    // POSTs the chosen language to set-language-preference; the response is only logged.
    static void setLanguageApi(String language) {
        try {
            AppController app = AppController.getInstance();
            JSONObject js = new JSONObject();
            // Unlike the form posts elsewhere, this one sends a JSON body.
            js.put("accessToken", app.getAccessToken());
            js.put("language_code", language);
            app.addToRequestQueue(new JsonObjectRequest(Request.Method.POST, app.getUrl() + "set-language-preference", js,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("language", "response=" + response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }));
        } catch (Exception e) {
            // Only failures while building the request land here; network errors go to the error
            // listener.
            e.printStackTrace();
        }
    }

    /**
     * Stores the first launch time once.
     */
    public static void checkInstallationDate(Context context) {
        AppController app = AppController.getInstance();
        // contains decides, not a default value, so the first stored time is never overwritten.
        if (!app.getPrefs().contains("install_date")) {
            app.getPrefs().edit().putLong("install_date", System.currentTimeMillis()).commit();
        }
    }

    /**
     * Hides the first view and slides the second one in.
     */
    public static void replaceViewWithAnimation(Context context, View out, View in) {
        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        out.startAnimation(fadeOut);
        out.setVisibility(View.GONE);
        Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.to_up);
        // in is made visible before its animation starts so that the slide is drawn, while out
        // leaves the layout at once.
        in.setVisibility(View.VISIBLE);
        in.startAnimation(slideIn);
    }

    public static void setShowWalkThroughStatus(Context context, boolean status) {
        AppController.getInstance().getPrefs().edit().putBoolean("show_walkthrough", status).commit();
    }

    public static void onKeyBoardDown(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token still identifies this window to the
        // input method.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sends the anchor-video choice ("Yes"/"No") to the server and records the event.
     */
    public static void setAnchorVideoApi(Context context, final String status) {
        final AppController app = AppController.getInstance();
        StringRequest request = new StringRequest(Request.Method.POST, app.getUrl() + "set-anchor-video",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("anchor video", "response=" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // getParams runs when the request is sent, so the token is read at that moment.
                params.put("accessToken", app.getAccessToken());
                params.put("status", status);
                return params;
            }
        };
        app.addToRequestQueue(request);
        // The event is recorded as soon as the request is queued, whether or not the server
        // accepts it.
        CleverTapEvents.addCleverTapAnchorVideoEvent(status);
    }
}
