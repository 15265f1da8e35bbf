/*
 * Checks, against a local stub server, that the app's start-up load fills its caches and that its
 * video list follows server-side playlist edits. Loads run on a worker thread while the main
 * looper is idled, and assertions read the app singleton's caches afterwards.
 */
package com.app.editorji;

import com.app.models.VideoModels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerDataTest {

    private final AppController app = AppController.getInstance();

    @Test
    public void startUpLoadFillsCachesAndFollowsEditPlaylist() throws Exception {
        TestHost.startServer();
        // getValues and getVideoList run in order on one worker thread, and assertions start only
        // after both have returned.
        TestHost.inBackground(() -> {
            app.getValues();
            app.getVideoList(false);
        });
        assertEquals(6, app.getCategories().length());
        assertTrue(app.getCities().length() > 0);
        assertEquals("10", app.getSettings().getString("user_preference_duration_type"));
        assertEquals(1, app.getPrefs().getInt("android_latest_version", 0));
        ArrayList<VideoModels> list = app.getVideoModelsList();
        assertTrue(list.size() > 2);

        // The two ids are posted in reverse order, so a reload that kept its old cache would fail
        // the order checks below.
        String second = list.get(1).getVideoId();
        String first = list.get(0).getVideoId();
        editPlaylist(app.getAccessToken(), "{\"playlist\":[{\"video_id\":\"" + second + "\",\"isComment\":\"0\"},"
                + "{\"video_id\":\"" + first + "\",\"isComment\":\"0\"}]}");
        TestHost.inBackground(() -> app.getVideoList(false));

        list = app.getVideoModelsList();
        assertEquals(2, list.size());
        assertEquals(second, list.get(0).getVideoId());
        assertEquals(first, list.get(1).getVideoId());
    }

    @Test
    public void eachTokenKeepsItsOwnPlaylist() throws Exception {
        TestHost.startServer();
        // The token differs from the app's own, so emptying that playlist must leave the app's
        // list non-empty.
        editPlaylist("someone-else", "{\"playlist\":[]}");
        TestHost.inBackground(() -> app.getVideoList(false));
        assertTrue(app.getVideoModelsList().size() > 0);
    }

    /**
     * Posts a form-encoded body with the JSON URL-encoded; getResponseCode sends the request and
     * requires 200.
     */
    private void editPlaylist(String token, String videoJson) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(app.getUrl() + "edit-playlist").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("accessToken=" + URLEncoder.encode(token, "UTF-8") + "&playlist_id=p1&video_json="
                    + URLEncoder.encode(videoJson, "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
