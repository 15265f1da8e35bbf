/*
 * Holds process-wide state: the single instance reached through getInstance, a lazily built Volley
 * queue, image loader and analytics handles, caches of server data, and the video and anchor state
 * that screens hand to one another. Server calls go through post, which blocks on a RequestFuture,
 * so getValues, getVideoList and getHeadline must run off the main thread. They fill the caches
 * and playlist fields that the getters read later. Every queued URL also passes through localUrl,
 * and a change to the server_url pref re-derives the walkthrough URLs.
 */
package com.app.editorji;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.LruCache;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.models.Anchor;
import com.app.models.AutomaticModels;
import com.app.models.VideoModels;
import com.appsflyer.AppsFlyerLib;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Application: process-wide caches, the shared Volley queue and image loader, the analytics
 * handles and the user's token. Every request goes to the server named by the "server_url" pref.
 */
public class AppController extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static AppController mInstance;

    // Caches filled by getValues() (and by MenuActivity.getValues()).
    JSONArray preferences, categories, cities, newsCastDownloadTime;
    /**
     * Like the arrays above, these stay null until getValues succeeds, so callers of the getters
     * must handle null.
     */
    JSONObject settings, opinions;

    /**
     * Built on first use by getRequestQueue; the image loader shares this queue.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private CleverTapAPI cleverTap;
    private FirebaseAnalytics firebaseAnalytics;
    // Kept here because SharedPreferences holds its listeners weakly.
    private SharedPreferences.OnSharedPreferenceChangeListener serverUrlListener;

    private JSONObject addVideoData;
    /**
     * Never null, because setVideoModelsList turns a null argument into an empty list.
     */
    private ArrayList<VideoModels> videoModelsList = new ArrayList<VideoModels>();
    private ArrayList<VideoModels> headlineList = new ArrayList<VideoModels>();
    /**
     * Both start empty and are overwritten on each successful getVideoList, from optional fields
     * that default to empty.
     */
    private String playlistId = "", shareUrl = "";
    private File recordedFile;
    private Uri videoUri;
    private VideoModels video;
    private SaveAllData saveAll;
    /**
     * These are final, so getCategoryJSON and getRegionJSON always return the same list objects;
     * any change goes into their contents.
     */
    private final ArrayList<JSONObject> categoryJSON = new ArrayList<JSONObject>();
    private final ArrayList<JSONObject> regionJSON = new ArrayList<JSONObject>();
    private int anchorSliderValue;
    private ArrayList<Anchor> anchorList = new ArrayList<Anchor>();
    private ArrayList<AutomaticModels> saveTime = new ArrayList<AutomaticModels>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getInstance works for anything started from this point on.
        mInstance = this;
        // Derived once at start, because the listener below fires only on later changes.
        setWalkUrls();
        serverUrlListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Other keys, such as language or accessToken, leave the walkthrough URLs alone.
                if ("server_url".equals(key)) {
                    setWalkUrls();
                }
            }
        };
        getPrefs().registerOnSharedPreferenceChangeListener(serverUrlListener);
    }

    private void setWalkUrls() {
        // The base is joined as is, so it must end with a slash: a base ending in "api/" gives
        // "api/media/walkthrough_en.mp4".
        AppUtils.WALKURL = getUrl() + "media/walkthrough_en.mp4";
        AppUtils.WALKURL_HINDI = getUrl() + "media/walkthrough_hi.mp4";
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public SharedPreferences getPrefs() {
        // Every pref this class reads or writes lives in this one private file.
        return getSharedPreferences("editorji", MODE_PRIVATE);
    }

    public String getUrl() {
        // A stored server_url overrides the base built into the resources.
        return getPrefs().getString("server_url", getString(R.string.server_url));
    }

    /**
     * Maps the fixed outside URLs in the code onto the server base: the link shortener onto
     * "shorten", and any ".../v1/<path>" onto "<base><path>". Other URLs are returned unchanged.
     */
    public String localUrl(String url) {
        String base = getUrl();
        if (url.startsWith("https://tinycc.pro/?")) {
            // The shortener's query string is kept: "...?c=x&u=y" becomes base +
            // "shorten?c=x&u=y".
            return base + "shorten?" + url.substring(url.indexOf('?') + 1);
        }
        // The startsWith(base) test keeps URLs already on the server from being rewritten.
        // Everything after the first "/v1/" is kept, so ".../v1/news/list" becomes base +
        // "news/list".
        if ((url.startsWith("http://") || url.startsWith("https://")) && !url.startsWith(base) && url.contains("/v1/")) {
            return base + url.substring(url.indexOf("/v1/") + 4);
        }
        return url;
    }

    /**
     * A user who has not signed in gets a guest token, created once and kept in the prefs.
     */
    public synchronized String getAccessToken() {
        String token = getPrefs().getString("accessToken", "");
        // A stored empty string counts as no token and gets replaced.
        if (token.isEmpty()) {
            // The method is synchronized, so two threads cannot each create and store a different
            // guest token.
            token = "guest-" + UUID.randomUUID();
            // commit writes synchronously, so the token is saved before it is returned and sent.
            getPrefs().edit().putString("accessToken", token).commit();
        }
        return token;
    }

    public boolean isTest() {
        return false;
    }

    public boolean isLoggedIn() {
        return getPrefs().getBoolean("logged_in", false);
    }

    public int getHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // HurlStack lets each request's URL be rewritten just before it is opened. This is how
            // localUrl reaches all traffic on this queue, image loads included.
            mRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return localUrl(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // LruCache counts entries here, not bytes, because sizeOf is not overridden, so at
                // most 20 bitmaps are kept.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public Context getMyApplicationContext() {
        return getApplicationContext();
    }

    public synchronized CleverTapAPI getCleverTap() {
        if (cleverTap == null) {
            // Fetched once and reused; synchronized so that concurrent first calls share one
            // handle.
            cleverTap = CleverTapAPI.getDefaultInstance(this);
        }
        return cleverTap;
    }

    public synchronized FirebaseAnalytics getFireBaseAnalyticsInstance() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }

    /**
     * The identity sent with analytics events: this device's id.
     */
    public String getDeviceToken() {
        return getDeviceID();
    }

    /**
     * ANDROID_ID, or a UUID stored once when the platform gives none.
     */
    public synchronized String getDeviceID() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is preferred; the stored fallback is consulted only when the platform returns
        // null.
        if (id == null) {
            id = getPrefs().getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // Committed at once so that later calls return the same fallback id.
                getPrefs().edit().putString("device_id", id).commit();
            }
        }
        return id;
    }

    public void addCleverTapEditNewsCastEvent(String deviceId) {
        HashMap<String, Object> eventObj = new HashMap<String, Object>();
        eventObj.put("identity", deviceId);
        pushEvent("edit_newscast", eventObj);
    }

    public void addCleverTapCustomizationEvent(String deviceId, String status) {
        HashMap<String, Object> eventObj = new HashMap<String, Object>();
        eventObj.put("identity", deviceId);
        eventObj.put("status", status);
        pushEvent("customization", eventObj);
    }

    // Sends one event to CleverTap, AppsFlyer and Firebase, as CleverTapEvents does.
    private void pushEvent(String name, HashMap<String, Object> eventObj) {
        // The same name and map go to all three services. Firebase takes a Bundle, so each value
        // is turned into text with String.valueOf, and a null becomes "null".
        getCleverTap().event.push(name, eventObj);
        AppsFlyerLib.getInstance().trackEvent(getMyApplicationContext(), name, eventObj);
        Bundle params = new Bundle();
        for (Map.Entry<String, Object> e : eventObj.entrySet()) {
            params.putString(e.getKey(), String.valueOf(e.getValue()));
        }
        getFireBaseAnalyticsInstance().logEvent(name, params);
    }

    public JSONArray getCities() {
        return cities;
    }

    public void setCities(JSONArray cities) {
        this.cities = cities;
    }

    public JSONObject getOpinions() {
        return opinions;
    }

    public void setOpinions(JSONObject opinions) {
        this.opinions = opinions;
    }

    public JSONObject getSettings() {
        return settings;
    }

    public JSONArray getNewsCastDownloadTime() {
        return newsCastDownloadTime;
    }

    public void setNewsCastDownloadTime(JSONArray newsCastDownloadTime) {
        this.newsCastDownloadTime = newsCastDownloadTime;
    }

    public JSONArray getPreferences() {
        return preferences;
    }

    public JSONArray getCategories() {
        return categories;
    }

    public void setAddVideoData(JSONObject addVideoData) {
        this.addVideoData = addVideoData;
    }

    public ArrayList<VideoModels> getVideoModelsList() {
        return videoModelsList;
    }

    public void setVideoModelsList(ArrayList<VideoModels> videoModelsList) {
        this.videoModelsList = videoModelsList == null ? new ArrayList<VideoModels>() : videoModelsList;
    }

    public void setRecordedFile(File recordedFile) {
        this.recordedFile = recordedFile;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public void setVideo(VideoModels video) {
        this.video = video;
    }

    /**
     * POSTs accessToken and lang to the given path on the app queue and waits for the body.
     * Must be called off the main thread (the response is delivered there).
     */
    private String post(String path) throws Exception {
        // The future serves as both the success and the error listener, so get returns the body or
        // throws an ExecutionException wrapping the VolleyError.
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.POST, getUrl() + path, future, future) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accessToken", getAccessToken());
                params.put("lang", getPrefs().getString("language", "en"));
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is decoded as UTF-8, whatever charset the headers name.
                    return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Turns off Volley's response cache for this request, so every call reaches the server.
        request.setShouldCache(false);
        addToRequestQueue(request);
        // Waits up to 30 seconds, and a timeout throws TimeoutException into the caller's catch.
        // Volley delivers the response on the main thread, which is why post must not block that
        // thread.
        return future.get(30, TimeUnit.SECONDS);
    }

    /**
     * Fills the preference caches from get-preferences-data, as MenuActivity.getValues() does.
     * Synchronous: call it off the main thread.
     */
    public void getValues() {
        try {
            JSONObject obj = new JSONObject(post("get-preferences-data"));
            // Any message other than "success" leaves every cache as it was.
            if (obj.getString("message").equals("success")) {
                JSONObject res = obj.getJSONObject("data");
                // The fields are assigned one by one. A missing key throws partway through,
                // leaving the earlier caches updated and the later ones unchanged.
                preferences = res.getJSONArray("preference_1");
                categories = res.getJSONArray("preference_2");
                settings = res.getJSONObject("user-info");
                Constants.defaultTime = settings.getString("user_preference_duration_type");
                getPrefs().edit().putString("anchor_preference_value", settings.getString("user_anchor_preference")).commit();
                opinions = res.getJSONObject("opinion");
                cities = res.getJSONArray("locations");
                newsCastDownloadTime = res.getJSONArray("news-cast");
                getPrefs().edit().putInt("android_latest_version", res.getInt("android_version")).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the playlist from the server, or offline from the downloaded copy, and stores it.
     * Synchronous: call it off the main thread. Returns an empty list on failure.
     */
    public ArrayList<VideoModels> getVideoList(boolean offline) {
        ArrayList<VideoModels> list = new ArrayList<VideoModels>();
        try {
            JSONObject data;
            if (offline) {
                // Reads filesDir/offline/playlist.json. The "\A" delimiter makes next() return the
                // whole file as one token.
                Scanner in = new Scanner(new File(new File(getFilesDir(), "offline"), "playlist.json"), "UTF-8");
                try {
                    data = new JSONObject(in.useDelimiter("\\A").next());
                } finally {
                    in.close();
                }
            } else {
                JSONObject obj = new JSONObject(post("playlist"));
                if (!obj.getString("message").equals("success")) {
                    // A non-success reply returns the empty list without touching playlistId,
                    // shareUrl or the stored list.
                    return list;
                }
                // The playlist sits two levels down, under data.data.
                data = obj.getJSONObject("data").getJSONObject("data");
            }
            list = parseVideoList(data.getJSONArray("newslist"));
            if (offline) {
                // The downloaded copy names local files instead of URLs.
                for (VideoModels m : list) {
                    m.setOffline(true);
                    // Each offline model's URL is copied into its offline path.
                    m.setOfflinePath(m.getVideoUrl());
                }
            }
            playlistId = data.optString("playlist_id", "");
            shareUrl = data.optString("share_url", "");
            // Only a complete parse gets here, so on any failure the stored list stays as it was
            // and the caller gets an empty list.
            setVideoModelsList(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads the headline list (same shape as the playlist). Synchronous: call it off the main thread.
     */
    public ArrayList<VideoModels> getHeadline() {
        ArrayList<VideoModels> list = new ArrayList<VideoModels>();
        try {
            JSONObject obj = new JSONObject(post("headline"));
            if (obj.getString("message").equals("success")) {
                list = parseVideoList(obj.getJSONObject("data").getJSONObject("data").getJSONArray("newslist"));
                // Replaced only on success. On failure the old headlineList stays, while the
                // caller still gets an empty list.
                headlineList = list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<VideoModels> getHeadlineList() {
        return headlineList;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Builds the models of a "newslist" array with the field rules of VideoListActivity.parseJSON.
     */
    public static ArrayList<VideoModels> parseVideoList(JSONArray jsonArray) throws JSONException {
        ArrayList<VideoModels> list = new ArrayList<VideoModels>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String videoUrl = null;
            // video_m3u8 is preferred; if it is absent, empty or the literal "null",
            // video_rendition_path is used.
            if (jsonObject.has("video_m3u8"))
                videoUrl = jsonObject.getString("video_m3u8");
            if (videoUrl == null || videoUrl.equals("") || videoUrl.equals("null"))
                videoUrl = jsonObject.getString("video_rendition_path");

            VideoModels videoModels = new VideoModels();
            // getString throws on any missing required field, which aborts the whole array instead
            // of skipping that item.
            videoModels.setVideoName(jsonObject.getString("video_name"));
            videoModels.setVideoUrl(videoUrl);
            videoModels.setVideoShareUrl(jsonObject.getString("video_share_url"));
            videoModels.setVideoType(jsonObject.getString("video_type"));
            videoModels.setPartnerThumbnailLogo(jsonObject.getString("partner_thumbnail_logo"));
            videoModels.setVideoDescription(jsonObject.getString("video_description"));
            videoModels.setVideoThumbnailUrl(jsonObject.getString("video_rendition_thumbnail"));
            videoModels.setVideoId(jsonObject.getString("video_id"));
            videoModels.setMp3Path(jsonObject.getString("video_mp3"));
            // When video_m3u8 exists, its raw value is used here even if videoUrl fell back above.
            videoModels.setVideoLandUrl(jsonObject.optString("video_m3u8", videoUrl));
            videoModels.setJsonObject(jsonObject);
            // Comment items are flagged by their type string, compared case-sensitively.
            if (jsonObject.getString("video_type").equals("Comment"))
                videoModels.setComment(true);
            // duration and video_version_id are optional and set only when present.
            if (jsonObject.has("duration"))
                videoModels.setDuration(jsonObject.getInt("duration"));
            if (jsonObject.has("video_version_id"))
                videoModels.setVideoVersionID(jsonObject.getString("video_version_id"));
            list.add(videoModels);
        }
        return list;
    }

    public SaveAllData getSaveAll() {
        return saveAll;
    }

    public void setSaveAll(SaveAllData saveAll) {
        this.saveAll = saveAll;
    }

    public ArrayList<JSONObject> getCategoryJSON() {
        return categoryJSON;
    }

    public ArrayList<JSONObject> getRegionJSON() {
        return regionJSON;
    }

    public int getAnchorSliderValue() {
        return anchorSliderValue;
    }

    public void setAnchorSliderValue(int anchorSliderValue) {
        this.anchorSliderValue = anchorSliderValue;
    }

    public ArrayList<Anchor> getAnchorList() {
        return anchorList;
    }

    public void setAnchorList(ArrayList<Anchor> anchorList) {
        this.anchorList = anchorList;
    }

    public ArrayList<AutomaticModels> getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(ArrayList<AutomaticModels> saveTime) {
        this.saveTime = saveTime;
    }
}
