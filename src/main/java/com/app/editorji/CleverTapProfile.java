/*
 * Static helpers that push user attributes to the CleverTap profile held by AppController. Each
 * one builds a fresh map and calls profile.push once, so a call updates only its own keys. The
 * controller is looked up on first use and cached in a static field shared by both getters.
 */
package com.app.editorji;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.HashMap;

public class CleverTapProfile {
    /**
     * Null until getCleverTap or getDeviceToken first runs. After that, the same AppController
     * instance is reused.
     */
    static AppController app;

    static
    CleverTapAPI getCleverTap() {
        if (app == null) {
            app = AppController.getInstance();
        }
        return app.getCleverTap();
    }

    static String getDeviceToken() {
        if (app == null) {
            app = AppController.getInstance();
        }
        return app.getDeviceToken();
    }

    public static void setNotification(boolean enabled) {
        HashMap<String, Object> dataset = new HashMap<String, Object>();
        dataset.put("MSG-push", enabled);
        getCleverTap().profile.push(dataset);
    }

    public static void setOnlyAudio(boolean enabled) {
        HashMap<String, Object> dataset = new HashMap<String, Object>();
        dataset.put("onlyAudio", enabled);
        getCleverTap().profile.push(dataset);
    }

    public static void setGender(String gender) {
        HashMap<String, Object> dataset = new HashMap<String, Object>();
        dataset.put("gender", gender);
        getCleverTap().profile.push(dataset);
    }

    public static void setLanguage(String language) {
        HashMap<String, Object> dataset = new HashMap<String, Object>();
        dataset.put("language", language);
        getCleverTap().profile.push(dataset);
    }

    /**
     * Pushes the whole user profile in one map and adds the device token from AppController under
     * Identity.
     */
    public static void setUserInfo(String name, String email, String loginWith, String language, String gender, String msgPush, String age, String photo) {
        HashMap<String, Object> dataset = new HashMap<String, Object>();
        dataset.put("Name", name);
        dataset.put("Email", email);
        dataset.put("LoginWith", loginWith);
        dataset.put("language", language);
        dataset.put("gender", gender);
        // MSG-push is sent here as the given string, while setNotification sends a boolean under
        // the same key.
        dataset.put("MSG-push", msgPush);
        dataset.put("Age", age);
        dataset.put("Photo", photo);
        dataset.put("Identity", getDeviceToken());
        getCleverTap().profile.push(dataset);
    }

    public static void setAge(String age) {
        HashMap<String, Object> dataset = new HashMap<String, Object>();
        dataset.put("Age", age);
        getCleverTap().profile.push(dataset);
    }

    public static void setPhoto(String photo) {
        HashMap<String, Object> dataset = new HashMap<String, Object>();
        dataset.put("Photo", photo);
        getCleverTap().profile.push(dataset);
    }

    /**
     * The category string itself is the key, so each category is a separate attribute;
     * setCategory("sports", 1) pushes {"sports": 1}.
     */
    public static void setCategory(String category, int selected) {
        HashMap<String, Object> dataset = new HashMap<String, Object>();
        dataset.put(category, selected);
        getCleverTap().profile.push(dataset);
    }

    public static void setCities(String cities) {
        HashMap<String, Object> dataset = new HashMap<String, Object>();
        dataset.put("cities", cities);
        getCleverTap().profile.push(dataset);
    }

    public static void setMasala(String masala) {
        HashMap<String, Object> dataset = new HashMap<String, Object>();
        dataset.put("news_masala", masala);
        getCleverTap().profile.push(dataset);
    }

    public static void setOpinion(int position) {
        HashMap<String, Object> dataset = new HashMap<String, Object>();
        dataset.put("opinion", position);
        getCleverTap().profile.push(dataset);
    }

    public static void setTime(int time) {
        HashMap<String, Object> dataset = new HashMap<String, Object>();
        dataset.put("default_time", time);
        getCleverTap().profile.push(dataset);
    }

    /**
     * The key is "anchor_" plus the given key; for example, setAnchors("7", 2) pushes {"anchor_7":
     * 2}.
     */
    public static void setAnchors(String key, int value) {
        HashMap<String, Object> dataset = new HashMap<String, Object>();
        dataset.put("anchor_" + key, value);
        getCleverTap().profile.push(dataset);
    }
}
