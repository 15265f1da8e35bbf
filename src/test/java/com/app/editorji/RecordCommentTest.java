/*
 * Exercises recording a video comment for a playlist under Robolectric, from the editor's record
 * button through the camera and the post screen's upload to the comment's place in the playlist on
 * the stub server. openEditor() starts the server, loads the playlist and opens the editor at
 * position 1 with a camera registered. record() plays the camera's part by writing the clip and
 * returning its Uri. Tests then tick the terms box, wait for the fragment's uploaded flag, and
 * check the editor's list and, through serverList() and get(), what the server holds. Some tests
 * swap in a paused AsyncTask executor to decide when background work runs, or use local servers
 * that fail.
 */
package com.app.editorji;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.models.VideoModels;
import com.app.stubserver.StubServer;
import com.app.video.Config;
import com.clevertap.android.sdk.CleverTapAPI;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordCommentTest {

    /**
     * Order matters: it is compared with the editor's permission request, and answerPermissions
     * pairs each result with the name at the same index.
     */
    private static final String[] PERMS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"};
    private final AppController app = AppController.getInstance();
    private StubServer server;
    /**
     * The recorded file's bytes; the compressed copy and the uploaded file are both compared with
     * them byte for byte.
     */
    private final byte[] clip = "a recorded clip".getBytes();

    @After
    public void stop() throws Exception {
        TestHost.finishBackground();
        if (server != null) server.stop();
    }

    /** The playlist editor opened as the players open it, on the server's playlist, at position 1. */
    private VideoListActivity openEditor(boolean signedIn, boolean prompt) throws Exception {
        server = TestHost.startServer();
        // promt_record decides whether tapping record first shows the prompt screen, which only
        // the signed-out test turns on.
        app.getPrefs().edit().putBoolean("promt_newslist", false).putBoolean("promt_record", prompt)
                .putBoolean("logged_in", signedIn).commit();
        // The playlist must be loaded here, since the intent below reads the id of its second
        // entry.
        TestHost.inBackground(() -> app.getVideoList(false));
        Intent i = new Intent(app, VideoListActivity.class).putExtra("token", app.getAccessToken())
                .putExtra("playlist_id", app.getPlaylistId()).putExtra("shareUrl", app.getShareUrl())
                .putExtra("videoid", app.getVideoModelsList().get(1).getVideoId()).putExtra("position", 1);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Record";
        // Registering an activity for ACTION_VIDEO_CAPTURE gives the capture intent something to
        // resolve to in Robolectric's package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        return Robolectric.buildActivity(VideoListActivity.class, i).setup().get();
    }

    /** The camera app answers request 1 with a file Uri of a small clip; returns the post screen. */
    private PromtRecordCommentPostFragment record(VideoListActivity list) throws Exception {
        Intent capture = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The camera is asked for at most 30 seconds of video.
        assertEquals(30, capture.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        File rec = new File(app.getExternalFilesDir(null), "rec.mp4");
        Files.write(rec.toPath(), clip);
        Uri uri = Uri.fromFile(rec);
        // Both the player and the metadata retriever are told the clip lasts 600000 ms, which is
        // why the preview reads 10:00 and the comment's duration is 600000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaMetadataRetriever.addMetadata(rec.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "600000");
        // Returning the file Uri as the result is what makes the editor switch to the post screen
        // awaited next.
        shadowOf(list).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(uri));
        TestHost.await(() -> list.getCurrentFragment() instanceof PromtRecordCommentPostFragment);
        return (PromtRecordCommentPostFragment) list.getCurrentFragment();
    }

    @Test
    public void signedInRecordingEndsAsRenamedPlayableCommentInServerPlaylist() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        VideoListActivity list = openEditor(true, false);
        list.findViewById(R.id.rec).performClick();
        PromtRecordCommentPostFragment post = record(list);
        View v = post.getView();

        // preview: the player plays the recording and its button pauses and resumes it
        assertEquals("10:00", ((TextView) v.findViewById(R.id.txt_duration)).getText().toString());
        ImageView play = v.findViewById(R.id.play);
        // The preview starts playing by itself, so the first tap pauses it and shows the play
        // icon, and the second resumes it and shows pause.
        play.performClick();
        assertEquals(R.mipmap.btn_play_rec, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.mipmap.btn_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // the compressed copy under the Config folders is what is uploaded once the terms are accepted
        File dir = new File(Environment.getExternalStorageDirectory(),
                Config.VIDEO_COMPRESSOR_APPLICATION_DIR_NAME + Config.VIDEO_COMPRESSOR_COMPRESSED_VIDEOS_DIR);
        // The copy is written in the background, so the wait is for exactly one file in the
        // folder.
        TestHost.await(() -> dir.listFiles() != null && dir.listFiles().length == 1);
        assertArrayEquals(clip, Files.readAllBytes(dir.listFiles()[0].toPath()));
        submit(post);
        assertEquals(app.getString(R.string.video_uploaded), ((TextView) v.findViewById(R.id.progress_text)).getText().toString());

        // inserted after the player's position with the player's duration, the list pushed to the server
        VideoModels comment = list.videoModelsList.get(2);
        assertTrue(comment.isComment());
        assertEquals(600000, comment.getDuration());
        // The server learns of the new list asynchronously, so this waits until its third entry
        // carries the comment's id.
        TestHost.await(() -> comment.getVideoId().equals(serverList().getJSONObject(2).getString("video_id")));
        assertArrayEquals(clip, get(comment.getVideoUrl()));
        // "record another one" opens the camera again
        TestHost.await(() -> list.findViewById(R.id.snackbar_text) != null);
        TextView another = list.findViewById(R.id.snackbar_text);
        assertEquals(app.getString(R.string.record_another_one), another.getText().toString());
        another.performClick();
        // Request code 1 is the camera capture, as started in record().
        assertEquals(1, shadowOf(list).getNextStartedActivityForResult().requestCode);

        // it plays only once renamed (double tap on its title)
        TestHost.await(() -> list.getCurrentFragment() instanceof NewsListFragment);
        RecyclerView rows = list.getCurrentFragment().getView().findViewById(R.id.newsListRecycler);
        TestHost.await(() -> rows.findViewHolderForAdapterPosition(2) != null);
        View row = rows.findViewHolderForAdapterPosition(2).itemView;
        // A tap on the still unnamed comment leaves the editor open.
        row.performClick();
        assertFalse(list.isFinishing());
        row.findViewById(R.id.videotitle).performClick();
        row.findViewById(R.id.videotitle).performClick();
        EditText name = row.findViewById(R.id.rename);
        name.setText("My view");
        // The Done action saves the name; the wait below confirms it reached the server's copy of
        // the list.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestHost.await(() -> "My view".equals(serverList().getJSONObject(2).getString("video_name")));
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Once renamed, the same tap closes the editor after setting Constants.position to the
        // comment's index and giving the app the edited list.
        assertTrue(list.isFinishing());
        assertEquals(2, Constants.position);
        assertEquals(comment, app.getVideoModelsList().get(2));
    }

    @Test
    public void signedOutRecordingGoesThroughPromptSignInAndPermissionsIntoServerPlaylist() throws Exception {
        VideoListActivity list = openEditor(false, true);
        list.findViewById(R.id.rec).performClick();
        TestHost.await(() -> list.getCurrentFragment() instanceof PromtRecordFragment);
        View prompt = list.getCurrentFragment().getView();
        prompt.findViewById(R.id.dont_show).performClick();
        prompt.findViewById(R.id.record).performClick();
        // Ticking don't-show before record turns promt_record off for later visits.
        assertFalse(app.getPrefs().getBoolean("promt_record", true));

        ShadowActivity.IntentForResult gate = shadowOf(list).getNextStartedActivityForResult();
        // Request code 10 opens sign-in with onlylogin set, as the gate before recording.
        assertEquals(10, gate.requestCode);
        assertTrue(gate.intent.getBooleanExtra("onlylogin", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, gate.intent).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("asha@example.com");
        // With only the email filled in, sign-in shows a toast and keeps the screen open.
        login.findViewById(R.id.sign_in).performClick();
        TestHost.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Email and password required", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.sign_in).performClick();
        TestHost.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(app.isLoggedIn());
        // The values checked from here are what the stub server returns for this sign-in, stored
        // into preferences and reported to CleverTap.
        assertTrue(app.getAccessToken().startsWith("user-"));
        assertEquals("asha", app.getPrefs().getString("name", ""));
        assertEquals("asha@example.com", app.getPrefs().getString("email", ""));
        assertEquals(app.getUrl() + "media/avatar.jpg", app.getPrefs().getString("profile_pic", ""));
        assertEquals("asha@example.com", app.getCleverTap().getProfile().get("Email"));
        List<CleverTapAPI.Event> events = app.getCleverTap().getEvents();
        assertEquals("signin", events.get(events.size() - 1).name);

        // back from sign-in: the three permissions are asked for; a refusal offers to ask again
        shadowOf(list).receiveResult(gate.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        // Handing the sign-in result back makes the editor request the three permissions in PERMS
        // order.
        assertArrayEquals(PERMS, shadowOf(list).getLastRequestedPermission().requestedPermissions);
        answerPermissions(list, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        // One refusal starts no camera; instead a dialog offers to ask again, and its positive
        // button repeats the request that is answered below with all three granted.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.await(() -> true);
        shadowOf(app).grantPermissions(PERMS);
        answerPermissions(list, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        submit(record(list));
        String id = list.videoModelsList.get(2).getVideoId();
        TestHost.await(() -> id.equals(serverList().getJSONObject(2).getString("video_id")));
    }

    @Test
    public void termsLinkOpensLegalAndCancelStopsTheUploadUntilRetried() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        // A paused executor holds AsyncTask background work until runAll, so the test decides when
        // each queued step runs.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        VideoListActivity list = openEditor(true, false);
        int size = list.videoModelsList.size();
        list.findViewById(R.id.rec).performClick();
        PromtRecordCommentPostFragment post = record(list);
        View v = post.getView();
        // Already started activities are drained first, so the next one read is the one the terms
        // link opens; the link is the first clickable span in the terms text.
        TextView terms = v.findViewById(R.id.terms_text);
        while (shadowOf(list).getNextStartedActivity() != null) ;
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertEquals(LegalActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Runs the background work queued so far before the box is ticked.
        tasks.runAll();
        TestHost.await(() -> true);
        CheckBox box = v.findViewById(R.id.terms_check);
        box.performClick();
        // Cancel arrives while the upload still waits in the paused executor.
        v.findViewById(R.id.cancel).performClick();
        // The queued upload runs only after the cancel, and must not leave the comment marked
        // uploaded.
        tasks.runAll();
        TestHost.await(() -> !box.isChecked() && box.isEnabled());
        assertEquals(app.getString(R.string.ready_for_upload), ((TextView) v.findViewById(R.id.progress_text)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(post.uploaded);

        // Ticking again retries the upload, which this time completes.
        box.performClick();
        tasks.runAll();
        TestHost.await(() -> post.uploaded);
        // with no upload running, cancel leaves without inserting
        v.findViewById(R.id.cancel).performClick();
        TestHost.await(() -> list.getCurrentFragment() instanceof NewsListFragment);
        assertEquals(size, list.videoModelsList.size());
    }

    @Test
    public void leavingTheScreenWhileTheUploadRunsLetsItFinish() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        VideoListActivity list = openEditor(true, false);
        list.findViewById(R.id.rec).performClick();
        PromtRecordCommentPostFragment post = record(list);
        tasks.runAll();
        TestHost.await(() -> true);
        ((CheckBox) post.getView().findViewById(R.id.terms_check)).performClick();
        // Back leaves the post screen while the upload is still queued in the paused executor.
        list.onBackPressed();
        TestHost.await(() -> list.getCurrentFragment() instanceof NewsListFragment);
        tasks.runAll();
        // The upload still finishes after the screen is gone.
        TestHost.await(() -> post.uploaded);
    }

    @Test
    public void offlineRecordingIsCompressedAndUploadedOnceTermsAreAcceptedOnline() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        VideoListActivity list = openEditor(true, false);
        list.findViewById(R.id.rec).performClick();
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Kept so the network can be restored after the offline part.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the recording is still taken, but ticking the terms box is
        // refused with a snackbar.
        net.setActiveNetworkInfo(null);
        PromtRecordCommentPostFragment post = record(list);
        CheckBox box = post.getView().findViewById(R.id.terms_check);
        box.performClick();
        assertFalse(box.isChecked());
        TestHost.await(() -> list.findViewById(R.id.snackbar_text) != null);
        assertEquals("No Internet Connection", ((TextView) list.findViewById(R.id.snackbar_text)).getText().toString());

        net.setActiveNetworkInfo(online);
        box.performClick();
        // Back online, ticking disables the box while the upload is prepared.
        assertFalse(box.isEnabled());
        assertEquals(app.getString(R.string.preparing_for_upload),
                ((TextView) post.getView().findViewById(R.id.progress_text)).getText().toString());
        TestHost.await(() -> post.uploaded);
    }

    @Test
    public void commentRecordedForANewListBecomesItsOnlyEntry() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        // Turning this prompt off lets the new-list button go straight to the new list screen.
        app.getPrefs().edit().putBoolean("promt_new_newslist", false).commit();
        VideoListActivity list = openEditor(true, false);
        list.findViewById(R.id.new_editplaylist).performClick();
        TestHost.await(() -> list.getCurrentFragment() instanceof NewListFragment);
        list.getCurrentFragment().getView().findViewById(R.id.rec_videos).performClick();
        submit(record(list));
        // The comment is the new list's only entry, at index 0, and the server's list ends up with
        // just that entry.
        assertEquals(1, list.videoModelsList.size());
        String id = list.videoModelsList.get(0).getVideoId();
        TestHost.await(() -> serverList().length() == 1 && id.equals(serverList().getJSONObject(0).getString("video_id")));
    }

    @Test
    public void cameraOpensOnlyWhenAllThreePermissionsAreHeld() throws Exception {
        // With storage and camera but not audio, record asks for permissions (request code 2)
        // instead of opening the camera (code 1).
        shadowOf(app).grantPermissions(PERMS[0], PERMS[1]);
        VideoListActivity list = openEditor(true, false);
        list.findViewById(R.id.rec).performClick();
        assertEquals(2, shadowOf(list).getNextStartedActivityForResult().requestCode);
        shadowOf(app).grantPermissions(PERMS[2]);
        list.findViewById(R.id.rec).performClick();
        assertEquals(1, shadowOf(list).getNextStartedActivityForResult().requestCode);
    }

    /** A camera app's provider whose rows have a name but no file path. */
    public static class NoPathProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the Uri or arguments, the cursor has just a display-name column with one
            // row, so a reader asking for a file path gets none.
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Video.Media.DISPLAY_NAME});
            rows.addRow(new Object[]{"rec.mp4"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aRecordingWithoutAFilePathStillOpensThePostScreen() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        VideoListActivity list = openEditor(true, false);
        list.findViewById(R.id.rec).performClick();
        // Registers the provider under the authority of the Uri below, so the editor's query on
        // that Uri reaches query() above.
        Robolectric.setupContentProvider(NoPathProvider.class, "camera.files");
        Uri uri = Uri.parse("content://camera.files/video/1");
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(uri));
        // The post screen must open even though the Uri cannot be turned into a file path.
        TestHost.await(() -> list.getCurrentFragment() instanceof PromtRecordCommentPostFragment);
    }

    @Test
    public void failedUploadsNeverReachTheList() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        VideoListActivity list = openEditor(true, false);
        int size = list.videoModelsList.size();
        // A one-element array lets the handler lambda see the answer set for each round; null
        // means fail with 500.
        String[] answer = new String[1];
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            while (ex.getRequestBody().read() != -1) ;
            // The handler has already read the whole request body; a null answer becomes a 500
            // with a short text body, any other a 200 carrying the JSON.
            byte[] body = answer[0] == null ? "down".getBytes() : answer[0].getBytes();
            ex.sendResponseHeaders(answer[0] == null ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        app.getPrefs().edit().putString("server_url", "http://127.0.0.1:" + fake.getAddress().getPort() + "/").commit();
        try {
            // Three rounds: a server error, a JSON failure, and a success that only queues the
            // file; none may count as an upload.
            for (String a : new String[]{null, "{\"message\":\"failed\",\"data\":{\"message\":\"File required\"}}",
                    "{\"message\":\"success\",\"data\":{\"message\":\"Queued\"}}"}) {
                answer[0] = a;
                list.findViewById(R.id.rec).performClick();
                PromtRecordCommentPostFragment post = record(list);
                View v = post.getView();
                TextView progress = v.findViewById(R.id.progress_text);
                CheckBox box = v.findViewById(R.id.terms_check);
                box.performClick();
                // Waits until the review button turns fully opaque or the progress text reports a
                // failed upload, whichever this answer brings.
                TestHost.await(() -> v.findViewById(R.id.review).getAlpha() == 1f
                        || app.getString(R.string.upload_failed).contentEquals(progress.getText()));
                if (a == null) {
                    // a failed transfer leaves the box ready to be ticked again for another try
                    assertTrue(box.isEnabled() && !box.isChecked());
                    assertEquals(View.INVISIBLE, v.findViewById(R.id.uploading_anim).getVisibility());
                }
                ShadowToast.reset();
                v.findViewById(R.id.review).performClick();
                // Review shows Upload Failed only after the Queued answer; the other two rounds
                // show no toast.
                assertEquals(a != null && a.contains("Queued") ? "Upload Failed" : null, ShadowToast.getTextOfLatestToast());
                assertFalse(post.uploaded);
                assertSame(post, list.getCurrentFragment());
                // Closing returns to the list, which must still have its original size.
                v.findViewById(R.id.close_new).performClick();
                TestHost.await(() -> list.getCurrentFragment() instanceof NewsListFragment);
                assertEquals(size, list.videoModelsList.size());
            }
        } finally {
            fake.stop(0);
        }
    }

    @Test
    public void volleyMultipartRequestPostsToTheMappedCommentPath() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        VideoListActivity list = openEditor(true, false);
        list.findViewById(R.id.rec).performClick();
        PromtRecordCommentPostFragment post = record(list);
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", app.getAccessToken());
        params.put("playlist_id", post.playlistid);
        params.put("video_id", post.videoid);
        params.put("status", "1");
        // Calls the multipart request directly with the fragment's recorded path, the file field
        // name and type, and the form fields built above.
        post.RequestMultiPart(new File(post.path), "file", "video/mp4", params);
        TestHost.await(() -> post.uploaded);
        // The review button turns fully opaque once the upload succeeds.
        assertEquals(1f, post.getView().findViewById(R.id.review).getAlpha(), 0);
        // The comment's URL on the server serves exactly the recorded bytes.
        assertArrayEquals(clip, get(post.recordedVideo.getVideoUrl()));
    }

    /** The system's answer to the permission request (code 2) of the editor. */
    private static void answerPermissions(VideoListActivity list, int... results) {
        // Robolectric records the permission request as an activity started for result; the editor
        // uses request code 2 for it.
        ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(2, ask.requestCode);
        // The results are matched by position against PERMS, as the platform's permission result
        // extras are.
        shadowOf(list).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    private static void submit(PromtRecordCommentPostFragment post) throws Exception {
        ((CheckBox) post.getView().findViewById(R.id.terms_check)).performClick();
        // Review is tapped only after the fragment reports the upload done.
        TestHost.await(() -> post.uploaded);
        post.getView().findViewById(R.id.review).performClick();
    }

    private JSONArray serverList() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.getUrl() + "playlist").openConnection();
        // Writing a body makes this a POST of the form fields accessToken and lang.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("accessToken=" + app.getAccessToken() + "&lang=en").getBytes());
        }
        // The playlist sits under data, then data again, then newslist in the reply.
        return new JSONObject(new String(read(c))).getJSONObject("data").getJSONObject("data").getJSONArray("newslist");
    }

    private static byte[] get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static byte[] read(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(b)) > 0; ) bytes.write(b, 0, n);
        }
        return bytes.toByteArray();
    }
}
