/*
 * Alarm-driven offline download, run on a worker thread while goAsync keeps the broadcast open.
 * The playlist is requested with the token and language as a form, each remote media URL is
 * fetched once and swapped for its local path, and only then are playlist.json and the flag
 * written. Any exception ends the run with a log entry and leaves the flag as it was.
 */
package com.app.editorji;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Target of the daily download alarm (extra "time"). Off the main thread it loads the playlist,
 * downloads each video's media into getFilesDir()/offline/, writes offline/playlist.json (the
 * playlist's data.data with the media URLs replaced by the local paths) and sets
 * download_available in the "download" prefs.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
    /**
     * The video fields that may hold media URLs. Values not starting with "http" are left as they
     * are.
     */
    private static final String[] MEDIA_KEYS = {"video_m3u8", "video_rendition_path", "video_mp3",
            "video_rendition_thumbnail", "partner_thumbnail_logo"};

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("alarm receiver", "time=" + intent.getStringExtra("time"));
        // result.finish() in the finally block ends the pending broadcast on success and on
        // failure alike.
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadNewsCast(context.getApplicationContext());
                } catch (Exception e) {
                    Log.e("alarm receiver", "offline download failed", e);
                } finally {
                    result.finish();
                }
            }
        }).start();
    }

    static void downloadNewsCast(Context context) throws Exception {
        AppController app = AppController.getInstance();
        // URLEncoder.encode throws on a null token, which ends the run before any request.
        String form = "accessToken=" + URLEncoder.encode(app.getAccessToken(), "UTF-8")
                + "&lang=" + URLEncoder.encode(app.getPrefs().getString("language", "en"), "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(app.getUrl() + "playlist").openConnection();
        JSONObject response;
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(form.getBytes("UTF-8"));
            os.close();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(conn.getInputStream(), body);
            response = new JSONObject(body.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
        // A non-success reply returns quietly, leaving any earlier playlist.json and the flag
        // untouched.
        if (!response.getString("message").equals("success")) {
            return;
        }
        JSONObject data = response.getJSONObject("data").getJSONObject("data");
        File dir = new File(context.getFilesDir(), "offline");
        dir.mkdirs();
        // Maps each remote URL to its local path, so a URL shared by several videos or fields is
        // downloaded only once.
        Map<String, String> done = new HashMap<>();
        JSONArray newslist = data.getJSONArray("newslist");
        for (int i = 0; i < newslist.length(); i++) {
            JSONObject video = newslist.getJSONObject(i);
            for (String key : MEDIA_KEYS) {
                String url = video.optString(key, "");
                if (!url.startsWith("http")) {
                    continue;
                }
                String local = done.get(url);
                if (local == null) {
                    // The name is the URL's hash in hex plus its last path segment: hash -1 and
                    // ".../clip.mp4" give "ffffffff_clip.mp4". The hash keeps same-named files
                    // from different URLs apart unless their hashes collide.
                    File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + Uri.parse(url).getLastPathSegment());
                    // A failed download throws out of the loop, so playlist.json is not written,
                    // while files already fetched stay in the folder.
                    download(url, file);
                    local = file.getAbsolutePath();
                    done.put(url, local);
                }
                video.put(key, local);
            }
        }
        // Replaces any previous playlist.json. It is reached only after every download has
        // succeeded.
        OutputStream out = new FileOutputStream(new File(dir, "playlist.json"));
        try {
            out.write(data.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // Set only after the playlist file is fully written.
        context.getSharedPreferences("download", Context.MODE_PRIVATE).edit()
                .putBoolean("download_available", true).apply();
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                copy(conn.getInputStream(), out);
            } finally {
                out.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Closes only the input stream, so callers close the output themselves.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
