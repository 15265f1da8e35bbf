/*
 * Sends each app analytics event to CleverTap, AppsFlyer and Firebase Analytics, each public
 * method covering one event. Every method first asks for the CleverTap instance, builds a map of
 * properties for CleverTap and AppsFlyer, then builds a Bundle holding the same keys for Firebase.
 * The only shared state is the static controller field, filled on first use by the three getters.
 * For most events nothing at all is sent when CleverTap is null, but the anchor-video,
 * download-time and button-click events still log to Firebase in that case. The video events copy
 * every field of a JSON metadata object into both payloads before adding their fixed keys.
 */
package com.app.editorji;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers never create an instance; the cached controller in app is the
 * one value all the event methods share.
 */
public class CleverTapEvents {

    /**
     * Filled lazily by the getters below from AppController.getInstance() and reused for the rest
     * of the process, so an event method can be the first code that touches it.
     */
    static AppController app;
    /**
     * Returns whatever the controller holds for CleverTap, which may be null; each event method
     * checks this result and uses it to decide whether to send anything.
     */
    static CleverTapAPI getCleverTap(){
        if(app == null){
            app = AppController.getInstance();
        }
        return app.getCleverTap();
    }

    /**
     * The returned Firebase instance is used directly by the event methods with no null check, so
     * the controller must be able to supply it by the time any event fires.
     */
    static FirebaseAnalytics getFirebaseAnalyticsInstance(){
        if(app == null){
            app = AppController.getInstance();
        }
        return app.getFireBaseAnalyticsInstance();
    }

    /**
     * Called once per payload, so most events ask the controller twice: once for the
     * CleverTap/AppsFlyer map and once for the Firebase Bundle.
     */
    static String getDeviceToken(){
        if(app == null){
            app = AppController.getInstance();
        }
        return app.getDeviceToken();
    }

    /**
     * Both payloads carry the same three keys (language, identity, page) under the event name
     * "select_language".
     */
    public static void addCleverTapLanguageEvent(String language, String page) {
        CleverTapAPI clevertap = getCleverTap();
        // With no CleverTap instance the whole event is dropped, including the AppsFlyer and
        // Firebase copies inside this block.
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();
            eventObj.put("language", language);
            eventObj.put("identity",getDeviceToken());
            eventObj.put("page",page);
            clevertap.event.push("select_language", eventObj);
            // AppsFlyer receives the very same map object just pushed to CleverTap, so any key
            // added to eventObj reaches both services.
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"select_language",eventObj);

            // Firebase takes a Bundle rather than a map, so the same values are written again by
            // hand; a new key must be added in both places to appear in all three services.
            Bundle params = new Bundle();
            params.putString("language", language);
            params.putString("identity",getDeviceToken());
            params.putString("page",page);

            getFirebaseAnalyticsInstance().logEvent("select_language", params);
        }
    }

    /**
     * The property key and the event name are both "hide_anchor_video", and no identity is
     * attached.
     */
    public static void addCleverTapAnchorVideoEvent(String status) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();
            eventObj.put("hide_anchor_video", status);
            clevertap.event.push("hide_anchor_video", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"hide_anchor_video",eventObj);
        }
        // This Bundle sits outside the null check, so Firebase still gets the event when CleverTap
        // is missing and the other two services are skipped.
        Bundle params = new Bundle();
        params.putString("hide_anchor_video", status);

        getFirebaseAnalyticsInstance().logEvent("hide_anchor_video", params);
    }

    /**
     * The caller picks the event name, so one method serves several timing events; duration is
     * sent as the caller's string, with no conversion to a number.
     */
    public static void addCleverTapDownloadTimeEvent(String eventName, String duration) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();
            eventObj.put("duration", duration);
            eventObj.put("identity",getDeviceToken());
            clevertap.event.push(eventName, eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),eventName,eventObj);
        }

        // Firebase is logged regardless of CleverTap, as in the anchor-video event, so timings
        // still reach Firebase when CleverTap is unavailable.
        Bundle params = new Bundle();
        params.putString("duration", duration);
        params.putString("identity",getDeviceToken());
        getFirebaseAnalyticsInstance().logEvent(eventName, params);
    }

    /**
     * The button name itself becomes the event name in all three services, and no properties or
     * identity are attached.
     */
    public static void addCleverTapButtonClicked(String buttonName) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            // A null property map is passed, so the event carries only its name.
            clevertap.event.push(buttonName, null);


            //Appsflyer
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),buttonName,null);
        }

        // Runs even when CleverTap is null, with no parameter Bundle.
        getFirebaseAnalyticsInstance().logEvent(buttonName, null);
    }

    /**
     * Builds a "next" event from the flag plus every metadata field; nothing is sent at all when
     * CleverTap is null.
     */
    public static void addCleverTapNextVideoEvent(JSONObject videoMetaData, boolean isAudio) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();
            Bundle params = new Bundle();

            // The flag becomes the text "1" or "0". It is written before the metadata, so a
            // metadata key named "audio" replaces it: with isAudio true and metadata
            // {"audio":"x"}, both payloads end with audio = "x".
            eventObj.put("audio",isAudio ? "1" : "0");
            params.putString("audio",isAudio ? "1" : "0");
            // A null metadata object is skipped, and the event then carries only audio and
            // identity.
            if(videoMetaData != null )
            {
                // names() gives null for an object with no keys, which the loop condition below
                // guards against.
                JSONArray names = videoMetaData.names();
                try {

                    // Each key is copied into both payloads in the order names() returns them.
                    for(int i = 0; names != null && i< names.length(); i++)
                    {
                        String field = names.getString(i);
                        // getString returns the value as text, so numbers and booleans in the
                        // metadata arrive as strings in both payloads.
                        String value = videoMetaData.getString(field);
                        eventObj.put(field,value);
                        params.putString(field,value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Added after the metadata, so the device token always wins over any "identity" key
            // the metadata carries.
            eventObj.put("identity",getDeviceToken());
            clevertap.event.push("next", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"next",eventObj);
            params.putString("identity",getDeviceToken());
            getFirebaseAnalyticsInstance().logEvent("next", params);
        }
    }

    /**
     * Same steps as the next-video event under the name "previous"; here identity is written into
     * the Bundle before the push, which changes no payload content.
     */
    public static void addCleverTapPreviousVideoEvent(JSONObject videoMetaData, boolean isAudio) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();
            Bundle params = new Bundle();
            eventObj.put("audio",isAudio ? "1" : "0");
            params.putString("audio",isAudio ? "1" : "0");

            if(videoMetaData != null )
            {
                JSONArray names = videoMetaData.names();
                try {

                    for(int i = 0; names != null && i< names.length(); i++)
                    {
                        String field = names.getString(i);
                        String value = videoMetaData.getString(field);
                        eventObj.put(field,value);
                        params.putString(field,value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            eventObj.put("identity",getDeviceToken());
            params.putString("identity",getDeviceToken());
            clevertap.event.push("previous", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"previous",eventObj);

            getFirebaseAnalyticsInstance().logEvent("previous", params);
        }
    }

    /**
     * Copies the metadata like the next-video event but with no audio flag, then adds identity and
     * a formatted timestamp.
     */
    public static void addCleverTapVideoViewedEvent(JSONObject videoMetaData) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            Bundle params = new Bundle();

            if(videoMetaData != null )
            {
                JSONArray names = videoMetaData.names();
                try {

                    for(int i = 0; names != null && i< names.length(); i++)
                    {
                        String field = names.getString(i);
                        String value = videoMetaData.getString(field);
                        eventObj.put(field,value);
                        params.putString(field,value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Written after the metadata, so these fixed keys override metadata fields of the same
            // name.
            eventObj.put("identity", getDeviceToken());
            // The map uses the key "CurrentTime" while the Bundle uses "current_time", so the
            // timestamp appears under different names in CleverTap/AppsFlyer and in Firebase.
            eventObj.put("CurrentTime",getCurrentTimeUsingDate());
            params.putString("identity", getDeviceToken());
            // The time is formatted a second time here, so the two payloads can differ by a second
            // when the call straddles a second boundary.
            params.putString("current_time",getCurrentTimeUsingDate());
            clevertap.event.push("video_viewed", eventObj);

            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"video_viewed",eventObj);
            getFirebaseAnalyticsInstance().logEvent("video_viewed", params);

        }
    }



    /**
     * Returns the present moment as day/month/year with a 24-hour clock and seconds, each field
     * zero-padded to two digits except the four-digit year.
     */
    public static String getCurrentTimeUsingDate() {
        Date date = new Date();
        // Uses the device's default locale and time zone; a new formatter is made on each call, so
        // no formatter object is shared between callers.
        SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Records a video removed from a playlist: the video metadata, the playlist id and the device
     * token.
     */
    public static void addCleverTapRemoveVideoEvent(JSONObject videoMetaData, String playlistID) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            Bundle params = new Bundle();

            if(videoMetaData != null )
            {
                JSONArray names = videoMetaData.names();
                try {

                    for(int i = 0; names != null && i< names.length(); i++)
                    {
                        String field = names.getString(i);
                        String value = videoMetaData.getString(field);
                        eventObj.put(field,value);
                        params.putString(field,value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // identity and playlist_id are set after the metadata copy, so they replace any
            // metadata fields with those names; a null playlistID is stored as a null value in the
            // map.
            eventObj.put("identity", getDeviceToken());
            eventObj.put("playlist_id",playlistID);
            params.putString("playlist_id", playlistID);
            params.putString("identity",getDeviceToken());
            clevertap.event.push("remove_from_playlist", eventObj);

            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"remove_from_playlist",eventObj);
            getFirebaseAnalyticsInstance().logEvent("remove_from_playlist", params);

        }
    }

    /**
     * Copies the metadata the same way as the remove event, then sends "add_to_playlist" with
     * identity and playlist_id.
     */
    public static void addCleverTapAddVideoEvent(JSONObject videoMetaData, String playlistID) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            Bundle params = new Bundle();

            if(videoMetaData != null )
            {
                JSONArray names = videoMetaData.names();
                try {

                    for(int i = 0; names != null && i< names.length(); i++)
                    {
                        String field = names.getString(i);
                        String value = videoMetaData.getString(field);
                        eventObj.put(field,value);
                        params.putString(field,value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Placed after the metadata copy so these two keys override metadata fields of the
            // same name.
            eventObj.put("identity", getDeviceToken());
            eventObj.put("playlist_id",playlistID);
            clevertap.event.push("add_to_playlist", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"add_to_playlist",eventObj);

            // The Bundle gets identity and playlist_id only after the CleverTap and AppsFlyer
            // calls, still before the Firebase log that reads it.
            params.putString("identity", getDeviceToken());
            params.putString("playlist_id",playlistID);

            getFirebaseAnalyticsInstance().logEvent("add_to_playlist", params);

        }
    }

    /**
     * Sends the three chosen preference names as plain strings under international, national and
     * local, plus identity, with no validation of the values.
     */
    public static void addCleverTapSelectPreferencesEvent(String internationalName,String nationalName,String localName){
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("international", internationalName);
            eventObj.put("national", nationalName);
            eventObj.put("local", localName);
            eventObj.put("identity",getDeviceToken());
            clevertap.event.push("select_preferences", eventObj);

            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"select_preferences",eventObj);

            Bundle params = new Bundle();

            params.putString("international",internationalName);
            params.putString("national",nationalName);
            params.putString("local",localName);
            params.putString("identity", getDeviceToken());
            getFirebaseAnalyticsInstance().logEvent("select_preferences", params);

        }
    }

    /**
     * The region's name and id go out under regions_name and regions_id, as the caller gave them.
     */
    public static void addCleverTapRegionsOfInterestEvent(String name, String id) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("regions_name", name);
            eventObj.put("regions_id", id);
            eventObj.put("identity",getDeviceToken());
            clevertap.event.push("regions_of_interest", eventObj);

            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"regions_of_interest",eventObj);

            Bundle params = new Bundle();

            params.putString("regions_name",name);
            params.putString("regions_id",id);
            params.putString("identity", getDeviceToken());
            getFirebaseAnalyticsInstance().logEvent("regions_of_interest", params);

        }
    }

    /**
     * priority is passed and sent as a string; the event name in all three services is "category".
     */
    public static void addCleverTapSelectedCategoryEvent(String categorId, String categoryName, String priority) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null) {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity", getDeviceToken());
            eventObj.put("category_id", categorId);
            eventObj.put("category_name", categoryName);
            eventObj.put("priority", priority);
            clevertap.event.push("category", eventObj);

            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(), "category", eventObj);
            Bundle params = new Bundle();

            params.putString("category_id", categorId);
            params.putString("category_name", categoryName);
            params.putString("priority", priority);
            params.putString("identity", getDeviceToken());

            getFirebaseAnalyticsInstance().logEvent("category", params);
        }
    }

    /**
     * Records a share with the playlist id and the receiving app's name under app_name.
     */
    public static void addCleverTapShareEvent(String playlistID, String appName) {
        CleverTapAPI clevertap = getCleverTap();

        if(clevertap != null)
        {

            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity",getDeviceToken());
            eventObj.put("playlist_id",playlistID);
            eventObj.put("app_name",appName);

            clevertap.event.push("share", eventObj);

            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"share",eventObj);

            Bundle params = new Bundle();

            params.putString("playlist_id", playlistID);
            params.putString("app_name", appName);
            params.putString("identity",getDeviceToken());

            getFirebaseAnalyticsInstance().logEvent("share", params);

        }
    }

    /**
     * type is sent as given under "type"; this method does not check it against any fixed set of
     * values.
     */
    public static void addCleverTapEditPlaylistEvent(String playlistID, String videoID, String type) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {

            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity",getDeviceToken());
            eventObj.put("playlist_id",playlistID);
            eventObj.put("video_id",videoID);
            eventObj.put("type",type);
            clevertap.event.push("edit_playlist", eventObj);

            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"edit_playlist",eventObj);

            Bundle params = new Bundle();

            params.putString("playlist_id", playlistID);
            params.putString("video_id", videoID);
            params.putString("type",type);
            params.putString("identity",getDeviceToken());

            getFirebaseAnalyticsInstance().logEvent("edit_playlist", params);

        }
    }


    /**
     * One of several identity-only events: the payload holds just the device token, and only the
     * event name differs between them.
     */
    public static void addCleverTapWalkThroughViewedEvent() {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity",getDeviceToken());

            clevertap.event.push("walkthrough_viewed", eventObj);

            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"walkthrough_viewed",eventObj);

            Bundle params = new Bundle();

            params.putString("identity",getDeviceToken());

            getFirebaseAnalyticsInstance().logEvent("walkthrough_viewed", params);

        }
    }

    /**
     * Identity-only event under "walkthrough_closed".
     */
    public static void addCleverTapWalkThroughClosedEvent() {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity",getDeviceToken());

            clevertap.event.push("walkthrough_closed", eventObj);

            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"walkthrough_closed",eventObj);

            Bundle params = new Bundle();

            params.putString("identity",getDeviceToken());

            getFirebaseAnalyticsInstance().logEvent("walkthrough_closed", params);

        }
    }

    /**
     * Identity-only event under "voice_search"; the search text is not included.
     */
    public static void addCleverTapVoiceSearchEvent() {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity",getDeviceToken());

            clevertap.event.push("voice_search", eventObj);

            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"voice_search",eventObj);

            Bundle params = new Bundle();

            params.putString("identity",getDeviceToken());

            getFirebaseAnalyticsInstance().logEvent("voice_search", params);

        }
    }

    /**
     * Identity-only event under "mute_clicked"; the new mute state is not recorded.
     */
    public static void addCleverTapMuteClickedEvent() {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity",getDeviceToken());

            clevertap.event.push("mute_clicked", eventObj);

            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"mute_clicked",eventObj);

            Bundle params = new Bundle();

            params.putString("identity",getDeviceToken());

            getFirebaseAnalyticsInstance().logEvent("mute_clicked", params);

        }

    }

    /**
     * The caller's screen name goes under from_screen alongside identity.
     */
    public static void addCleverTapSettingPageViewedEvent(String source) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();
            eventObj.put("identity",getDeviceToken());
            eventObj.put("from_screen",source);

            clevertap.event.push("setting_page_viewed", eventObj);

            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"setting_page_viewed",eventObj);

            Bundle params = new Bundle();

            params.putString("from_screen",source);
            params.putString("identity",getDeviceToken());

            getFirebaseAnalyticsInstance().logEvent("setting_page_viewed", params);

        }
    }

    /**
     * Follows the next-video pattern under "share_single_video": audio flag first, then metadata,
     * then identity.
     */
    public static  void addCleverTapSingleVideoShare(JSONObject videoMetaData, boolean isAudio){
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            Bundle params = new Bundle();

            // As in the next-video event, a metadata key named "audio" replaces this flag in both
            // payloads.
            eventObj.put("audio",isAudio ? "1" : "0");
            params.putString("audio",isAudio ? "1" : "0");
            if(videoMetaData != null )
            {
                JSONArray names = videoMetaData.names();
                try {

                    for(int i = 0; names != null && i< names.length(); i++)
                    {
                        String field = names.getString(i);
                        String value = videoMetaData.getString(field);
                        eventObj.put(field,value);
                        params.putString(field,value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            eventObj.put("identity",getDeviceToken());
            clevertap.event.push("share_single_video", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"share_single_video",eventObj);

            params.putString("identity",getDeviceToken());

            getFirebaseAnalyticsInstance().logEvent("share_single_video", params);

        }
    }

    /**
     * Metadata copy and identity ordering follow the next-video event. The boolean is written
     * under the "like" key as "1" or "0".
     */
    public static void addCleverTapLikeVideoEvent(JSONObject videoMetaData, boolean isLike) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            Bundle params = new Bundle();

            eventObj.put("like",isLike ? "1" : "0");
            params.putString("like",isLike ? "1" : "0");
            // Because the flag is written first, a metadata field named "like" overwrites it in
            // both payloads.
            if(videoMetaData != null )
            {
                JSONArray names = videoMetaData.names();
                try {

                    for(int i = 0; names != null && i< names.length(); i++)
                    {
                        String field = names.getString(i);
                        String value = videoMetaData.getString(field);
                        eventObj.put(field,value);
                        params.putString(field,value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            eventObj.put("identity",getDeviceToken());
            clevertap.event.push("like", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"like",eventObj);

            params.putString("identity",getDeviceToken());

            getFirebaseAnalyticsInstance().logEvent("like", params);

        }
    }

    /**
     * Mirrors the like event under the name "dislike", with the boolean under "dislike".
     */
    public static void addCleverTapDislikeVideoEvent(JSONObject videoMetaData, boolean isDislike) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            Bundle params = new Bundle();

            eventObj.put("dislike",isDislike ? "1" : "0");
            params.putString("dislike",isDislike ? "1" : "0");
            // A metadata field named "dislike" would replace the flag set just above.
            if(videoMetaData != null )
            {
                JSONArray names = videoMetaData.names();
                try {

                    for(int i = 0; names != null && i< names.length(); i++)
                    {
                        String field = names.getString(i);
                        String value = videoMetaData.getString(field);
                        eventObj.put(field,value);
                        params.putString(field,value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            eventObj.put("identity",getDeviceToken());
            clevertap.event.push("dislike", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"dislike",eventObj);

            params.putString("identity",getDeviceToken());

            getFirebaseAnalyticsInstance().logEvent("dislike", params);

        }
    }

    /**
     * The sign-in method given by the caller is sent under the key "LoginWith" in both payloads.
     */
    public static void addCleverTapSignInEvent(String type) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity",getDeviceToken());
            eventObj.put("LoginWith",type);

            clevertap.event.push("signin", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"signin",eventObj);
            Bundle params = new Bundle();

            params.putString("LoginWith",type);

            params.putString("identity",getDeviceToken());

            getFirebaseAnalyticsInstance().logEvent("signin", params);

        }
    }

    /**
     * Identity-only event under "signup".
     */
    public static void addCleverTapSignUpEvent() {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity",getDeviceToken());
            clevertap.event.push("signup", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"signup",eventObj);
            Bundle params = new Bundle();

            params.putString("identity",getDeviceToken());

            getFirebaseAnalyticsInstance().logEvent("signup", params);

        }
    }

    /**
     * Identity-only event under "forgotpassword", written as one word.
     */
    public static void addCleverTapForgotPasswordEvent() {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity",getDeviceToken());
            clevertap.event.push("forgotpassword", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"forgotpassword",eventObj);
            Bundle params = new Bundle();

            params.putString("identity",getDeviceToken());

            getFirebaseAnalyticsInstance().logEvent("forgotpassword", params);

        }
    }

    /**
     * Identity-only event under "new_playlist"; the playlist's details are not included.
     */
    public static void addCleverTapNewPlayListEvent(){
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity",getDeviceToken());
            clevertap.event.push("new_playlist", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"new_playlist",eventObj);
            Bundle params = new Bundle();

            params.putString("identity",getDeviceToken());

            getFirebaseAnalyticsInstance().logEvent("new_playlist", params);

        }
    }

    /**
     * The caller's URL is sent as given under share_url, with no parsing.
     */
    public static void addCleverTapSharePlayListEvent(String url) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity",getDeviceToken());
            eventObj.put("share_url",url);
            clevertap.event.push("share_playlist", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"share_playlist",eventObj);
            Bundle params = new Bundle();

            params.putString("identity",getDeviceToken());
            params.putString("share_url",url);
            getFirebaseAnalyticsInstance().logEvent("share_playlist", params);

        }
    }

    /**
     * The event name keeps its capital S ("mode_Switched") in all three services, and the caller's
     * mode string goes under mode_type.
     */
    public static void addCleverTapModeSwitchedEvent(String mode) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity",getDeviceToken());
            eventObj.put("mode_type",mode);
            clevertap.event.push("mode_Switched", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"mode_Switched",eventObj);
            Bundle params = new Bundle();

            params.putString("identity",getDeviceToken());
            params.putString("mode_type",mode);
            getFirebaseAnalyticsInstance().logEvent("mode_Switched", params);

        }
    }


    /**
     * The single argument is stored under the key playlist_id in both payloads.
     */
    public static void addCleverTapViewMoreNewsEvent(String s) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity",getDeviceToken());

            eventObj.put("playlist_id",s);
            clevertap.event.push("view_more_news", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"view_more_news",eventObj);
            Bundle params = new Bundle();

            params.putString("identity",getDeviceToken());
            params.putString("playlist_id",s);
            getFirebaseAnalyticsInstance().logEvent("view_more_news", params);

        }
    }

    /**
     * Identity-only event under "tnc_clicked".
     */
    public static void addCleverTapTermsClickedEvent() {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null) {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity", getDeviceToken());

            clevertap.event.push("tnc_clicked", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(), "tnc_clicked", eventObj);
            Bundle params = new Bundle();

            params.putString("identity", getDeviceToken());
            getFirebaseAnalyticsInstance().logEvent("tnc_clicked", params);
        }

    }

    /**
     * Identity-only event under "record_submit"; no recording details are attached.
     */
    public static void addCleverTapRecordSubmitEvent() {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null) {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity", getDeviceToken());

            clevertap.event.push("record_submit", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(), "record_submit", eventObj);
            Bundle params = new Bundle();

            params.putString("identity", getDeviceToken());
            getFirebaseAnalyticsInstance().logEvent("record_submit", params);
        }
    }

    /**
     * Identity-only event under "record_cancel".
     */
    public static void addCleverTapRecordCancelledEvent() {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null) {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity", getDeviceToken());

            clevertap.event.push("record_cancel", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(), "record_cancel", eventObj);
            Bundle params = new Bundle();

            params.putString("identity", getDeviceToken());
            getFirebaseAnalyticsInstance().logEvent("record_cancel", params);
        }
    }

    /**
     * Identity-only event under "update_setting"; which setting changed is not recorded.
     */
    public static void addCleverUpdateSettingEvent() {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null) {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity", getDeviceToken());

            clevertap.event.push("update_setting", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(), "update_setting", eventObj);
            Bundle params = new Bundle();

            params.putString("identity", getDeviceToken());
            getFirebaseAnalyticsInstance().logEvent("update_setting", params);
        }
    }

    /**
     * Sends the search text under keyword and the caller's source under search_from, plus
     * identity.
     */
    public static void addCleverSearchEvent(String keyword, String source) {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null)
        {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity", getDeviceToken());

            eventObj.put("keyword",keyword);
            eventObj.put("search_from", source);
            clevertap.event.push("search", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(),"search",eventObj);
            Bundle params = new Bundle();

            params.putString("keyword",keyword);
            params.putString("search_from", source);
            params.putString("identity",getDeviceToken());
            getFirebaseAnalyticsInstance().logEvent("search", params);
        }
    }

    /**
     * Identity-only event under "explore_editorji".
     */
    public static void addCleverExploreEvent() {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null) {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity", getDeviceToken());

            clevertap.event.push("explore_editorji", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(), "explore_editorji", eventObj);
            Bundle params = new Bundle();

            params.putString("identity", getDeviceToken());
            getFirebaseAnalyticsInstance().logEvent("explore_editorji", params);
        }
    }

    /**
     * Identity-only event under "play_again".
     */
    public static void addCleverPlayAgainEvent() {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null) {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity", getDeviceToken());

            clevertap.event.push("play_again", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(), "play_again", eventObj);
            Bundle params = new Bundle();

            params.putString("identity", getDeviceToken());
            getFirebaseAnalyticsInstance().logEvent("play_again", params);
        }
    }

    /**
     * Public string values callers can pass as arguments; they are not final, and the methods here
     * do not check any argument against them.
     */
    static public String SETTING_NEWSLIST = "newslist";
    static public String SETTING_VIDEO = "video";
    static public String SETTING_AUDIO = "audio";

    /**
     * More public, non-final string values; edit-playlist's type parameter accepts any string,
     * these included.
     */
    static public String EDITLIST_ADDED = "added";
    static public String EDITLIST_DELETED = "deleted";
    static public String EDITLIST_REPOSITION = "reposition";
    static public String EDITLIST_CLICKED = "clicked";

    /**
     * Identity-only event under "low_bandwidth_selection", sent only when CleverTap is available,
     * like the other identity-only events.
     */
    public static void addLowBandwidthEvent() {
        CleverTapAPI clevertap = getCleverTap();
        if(clevertap != null) {
            HashMap<String, Object> eventObj = new HashMap<String, Object>();

            eventObj.put("identity", getDeviceToken());

            clevertap.event.push("low_bandwidth_selection", eventObj);
            AppsFlyerLib.getInstance().trackEvent(AppController.getInstance().getMyApplicationContext(), "low_bandwidth_selection", eventObj);
            Bundle params = new Bundle();

            params.putString("identity", getDeviceToken());
            getFirebaseAnalyticsInstance().logEvent("low_bandwidth_selection", params);
        }
    }
}
