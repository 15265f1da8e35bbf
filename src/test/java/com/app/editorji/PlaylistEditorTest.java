/*
 * Tests the playlist editor, VideoListActivity, by opening it from VideoPlayerActivity's edit
 * button and driving its fragments against a StubServer started for each test. open sets ctl and
 * a; the other helpers reach rows, pages and cards through a's current fragment, so open runs
 * first. Server state is read with plain HTTP form posts (post and onServer), and awaitServer
 * polls until the server's playlist ids equal an expected list. Most tests drive the screen
 * through clicks, touches and back presses; the ones after the divider call the activity's methods
 * directly to pin down the ordering and comparison rules.
 */
package com.app.editorji;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.models.VideoModels;
import com.app.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playlist editor, opened as a new user opens it: the player's edit button, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistEditorTest {
    private StubServer server;
    /**
     * Set by open; tests use it to pause, stop, restart or destroy the editor.
     */
    private ActivityController<VideoListActivity> ctl;
    /**
     * The editor under test; every view helper reads from it.
     */
    private VideoListActivity a;

    @Before
    public void start() {
        // Each test gets its own server, so playlist edits from one test do not reach another.
        server = TestHost.startServer();
    }

    /** Lets the app's queued AsyncTasks (the language change reloads its values) end while the server still runs. */
    @After
    public void stop() throws Exception {
        TestHost.finishBackground();
        server.stop();
    }

    // ---- one test per feature

    @Test
    public void listRemovesARowAndUndoesIt() throws Exception {
        open(true);
        // The editor starts with exactly the server's playlist, and the count label shows its
        // size.
        List<String> before = onServer();
        assertEquals(before, ids(a.videoModelsList));
        assertEquals("" + before.size(), text(R.id.count));
        // Only the first row shows the play icon.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.play_icon_layour).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.play_icon_layour).getVisibility());
        int d = a.videoModelsList.get(1).getDuration();
        // The duration reads as minutes and seconds of milliseconds: 125000 gives "02:05".
        assertEquals(String.format("%02d:%02d", d / 60000, d / 1000 % 60),
                ((TextView) row(1).findViewById(R.id.duration)).getText().toString());
        // Deleting row 1 saves the shorter list to the server; the snackbar's undo puts the id
        // back in its old place, both on the server and locally.
        row(1).findViewById(R.id.delete).performClick();
        List<String> left = new ArrayList<>(before);
        left.remove(1);
        awaitServer(left);
        assertEquals("" + left.size(), text(R.id.count));
        click(R.id.snackbar_action);
        awaitServer(before);
        assertEquals(before, ids(a.videoModelsList));
    }

    @Test
    public void dragTheHandleReordersThenPlayPlaysTheEditedList() throws Exception {
        open(true);
        // Dragging row 0's handle down should swap the first two rows.
        List<String> moved = ids(a.videoModelsList);
        Collections.swap(moved, 0, 1);
        RecyclerView rv = a.findViewById(R.id.newsListRecycler);
        View h = row(0).findViewById(R.id.move);
        // The touch starts 2 px inside the handle, in coordinates relative to the RecyclerView;
        // six quarter-row steps move it one and a half rows down, past the second row.
        int[] r = new int[2], p = new int[2];
        rv.getLocationInWindow(r);
        h.getLocationInWindow(p);
        float x = p[0] - r[0] + 2, y = p[1] - r[1] + 2, step = row(0).getHeight() / 4f;
        touch(rv, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 6; i++) touch(rv, MotionEvent.ACTION_MOVE, x, y + step * i);
        touch(rv, MotionEvent.ACTION_UP, x, y + step * 6);
        TestHost.await(() -> moved.equals(ids(a.videoModelsList)));
        // Play after an edit finishes with changed set, position 0 and the app's list replaced by
        // the edited order.
        click(R.id.play);
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("changed", false));
        assertEquals(0, Constants.position);
        assertEquals(moved, ids(app().getVideoModelsList()));
        // The server holds the new order once the editor has been torn down.
        ctl.pause().stop().destroy();
        awaitServer(moved);
    }

    @Test
    public void tapOnARowPlaysIt() throws Exception {
        open(true);
        // A tap on an unchanged list plays that row: RESULT_OK, position 2 and changed false.
        row(2).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, Constants.position);
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("changed", true));
    }

    @Test
    public void doubleTapRenamesARecordedComment() throws Exception {
        // A recorded comment is uploaded directly as multipart data with boundary B, an
        // accessToken part and a one-byte file part.
        HttpURLConnection c = (HttpURLConnection) new URL(app().getUrl() + "video/video_comment").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        try (OutputStream o = c.getOutputStream()) {
            o.write(("--B\r\nContent-Disposition: form-data; name=\"accessToken\"\r\n\r\n" + app().getAccessToken()
                    + "\r\n--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"r.mp4\"\r\n\r\nx\r\n--B--\r\n")
                    .getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        // The comment's id "c1" is inserted second in the server playlist through edit-playlist,
        // so it appears as row 1 when the editor opens.
        List<String> ids = onServer();
        ids.add(1, "c1");
        JSONArray list = new JSONArray();
        for (String id : ids) list.put(new JSONObject().put("video_id", id));
        post("edit-playlist", "accessToken=" + token() + "&video_json="
                + URLEncoder.encode(new JSONObject().put("playlist", list).toString(), "UTF-8"));
        open(true);
        TextView title = row(1).findViewById(R.id.videotitle);
        // An unnamed recorded comment shows the new-recording hint as its title.
        assertEquals(a.getString(R.string.hint_new_video_recorded), title.getText().toString());
        // A single tap on a comment row does not play it or close the editor.
        row(1).performClick();
        assertFalse(a.isFinishing());
        // Two taps on the title open the rename field.
        title.performClick();
        title.performClick();
        EditText name = row(1).findViewById(R.id.rename);
        assertEquals(View.VISIBLE, name.getVisibility());
        // the row's holder reused for another row shows that row's title; back on this row the editor opens again
        RecyclerView.ViewHolder holder = rows().findViewHolderForAdapterPosition(1);
        rows().getAdapter().onBindViewHolder(holder, 0);
        assertTrue(name.getVisibility() == View.GONE && title.getVisibility() == View.VISIBLE);
        rows().getAdapter().onBindViewHolder(holder, 1);
        title.performClick();
        title.performClick();
        name.setText("My take");
        // The IME done action saves the name, and the server's playlist then contains it.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestHost.await(() -> post("playlist", "accessToken=" + token()).contains("\"My take\""));
        assertEquals("My take", ((TextView) row(1).findViewById(R.id.videotitle)).getText().toString());
    }

    @Test
    public void promptsStoreDontShowAgainInverted() throws Exception {
        // The first-use tip is left open to test the prompts.
        open(false);
        assertEquals("newslistpromt", tag());
        assertEquals(View.GONE, a.findViewById(R.id.toplayout).getVisibility());
        // Ticking "don't show" and then ok stores false under promt_newslist, the inverse of the
        // checkbox.
        tick();
        click(R.id.ok);
        assertEquals("newslist", tag());
        assertFalse(app().getPrefs().getBoolean("promt_newslist", true));
        click(R.id.new_editplaylist);
        assertEquals("newnewslistpromt", tag());
        tick();
        click(R.id.close);
        assertEquals("newslist", tag());
        assertFalse(app().getPrefs().getBoolean("promt_new_newslist", true));
        click(R.id.new_editplaylist);
        assertEquals("newlistfragment", tag());
        click(R.id.go_back);
        assertEquals("newslist", tag());
        click(R.id.new_editplaylist);
        click(R.id.rec_videos);
        assertEquals("recordpromt", tag());
        assertEquals(0, a.videoModelsList.size());
        click(R.id.close);
        assertEquals("newlistfragment", tag());
        // Closing the record prompt without ticking leaves promt_record true, so it shows again.
        assertTrue(app().getPrefs().getBoolean("promt_record", false));
        click(R.id.rec_videos);
        tick();
        click(R.id.record);
        assertFalse(app().getPrefs().getBoolean("promt_record", true));
        // Recording first asks for login with request code 10.
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(10, login.requestCode);
    }

    @Test
    public void newListYesThenAddVideosStartsFromEmpty() throws Exception {
        open(true);
        click(R.id.new_editplaylist);
        // yes starts a new empty list; play is dimmed to 0.4 alpha while nothing is in it.
        click(R.id.yes);
        assertEquals("newlistfragment", tag());
        assertEquals(0.4f, a.findViewById(R.id.play).getAlpha(), 0.01);
        // Adding from an empty list opens the add screen with nothing selected; back returns to
        // the new-list screen.
        click(R.id.add_videos);
        assertEquals(0, a.videoModelsList.size());
        back();
        assertEquals("newlistfragment", tag());
        click(R.id.add_videos);
        awaitPages();
        // A tap on a card's thumbnail adds that video, so the server list is that single id.
        cell(0, 0).findViewById(R.id.thumbnail_news_cast).performClick();
        String id = page(0).searchedlist.get(0).getVideoId();
        awaitServer(Collections.singletonList(id));
        back();
        assertEquals("newslist", tag());
        // Back on the list, the new row's title begins with "added".
        assertTrue(((TextView) row(0).findViewById(R.id.videotitle)).getText().toString().startsWith("added"));
    }

    @Test
    public void addByCategoryKeepsTabsAndPagesInStep() throws Exception {
        open(true);
        click(R.id.add);
        // The title reads "add" and the add option is drawn in the selected colour.
        assertEquals(a.getString(R.string.add), text(R.id.title));
        ViewGroup option = a.findViewById(R.id.ln_bottom_left).findViewById(R.id.add);
        assertEquals(Color.parseColor("#0766fb"), ((TextView) option.getChildAt(1)).getCurrentTextColor());
        ViewPager pager = awaitPages();
        RecyclerView tabs = a.findViewById(R.id.add_video_categories);
        // A tap on tab 2 moves the pager to page 2; moving the pager to page 1 recolours tab 1 as
        // selected and tab 2 as grey.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1, false);
        TestHost.await(() -> true);
        assertEquals(Color.parseColor("#0766fb"), ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        assertEquals(Color.parseColor("#808080"), ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
        AddListFragment add = (AddListFragment) a.getCurrentFragment();
        // On every page, a card's selected mark is visible exactly when its video is already in
        // the playlist.
        for (int p = 0; p < add.fragments.size(); p++) {
            for (int k = 0; k < page(p).searchedlist.size(); k++) {
                boolean in = ids(a.videoModelsList).contains(page(p).searchedlist.get(k).getVideoId());
                assertEquals(in ? View.VISIBLE : View.GONE, cell(p, k).findViewById(R.id.selected).getVisibility());
            }
        }
        List<String> list = ids(a.videoModelsList);
        // firstFree gives the first card on page 1 whose video is not yet in the playlist.
        int k = firstFree(1);
        String id = page(1).searchedlist.get(k).getVideoId();
        cell(1, k).findViewById(R.id.thumbnail_news_cast).performClick();
        // A video added from a card goes before the last entry: [a, b, c] becomes [a, b, x, c]; a
        // second tap removes it again.
        list.add(list.size() - 1, id);
        awaitServer(list);
        assertEquals("" + list.size(), text(R.id.count));
        cell(1, k).findViewById(R.id.thumbnail_news_cast).performClick();
        list.remove(id);
        awaitServer(list);
    }

    @Test
    public void addAndPlayPlaysTheAddedVideoLast() throws Exception {
        open(true);
        click(R.id.add);
        awaitPages();
        int k = firstFree(0);
        VideoModels v = page(0).searchedlist.get(k);
        // Add-and-play finishes with the toast flag and plays the added video last, at the very
        // object from the card.
        cell(0, k).findViewById(R.id.addplay).performClick();
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("toast", false));
        List<VideoModels> played = app().getVideoModelsList();
        assertEquals(played.size() - 1, Constants.position);
        assertSame(v, played.get(Constants.position));
        ctl.pause().stop().destroy();
        awaitServer(ids(played));
    }

    @Test
    public void searchAddsAndPlaysResultsThenGoesBack() throws Exception {
        open(true);
        click(R.id.add);
        awaitPages();
        // The card and catalogue counts are kept so the return from search can be checked against
        // them.
        int cards = page(0).searchedlist.size(), all = Constants.allvideos.size();
        VideoModels v = page(0).searchedlist.get(firstFree(0));
        click(R.id.search);
        assertEquals("searchlist", tag());
        EditText q = a.findViewById(R.id.search);
        // The query is the video's name in upper case, and exactly one result comes back.
        q.setText(v.getVideoName().toUpperCase());
        q.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.await(() -> true);
        RecyclerView res = a.findViewById(R.id.videoListRecycler);
        assertEquals(1, res.getAdapter().getItemCount());
        View card = res.findViewHolderForAdapterPosition(0).itemView;
        // Adding from a search card saves to the server like a page card does.
        card.findViewById(R.id.thumbnail_news_cast).performClick();
        awaitServer(ids(a.videoModelsList));
        assertTrue(onServer().contains(v.getVideoId()));
        // Play on a search card opens VideoPlayerActivity2 with Constants.model set to that video.
        card.findViewById(R.id.addplay).performClick();
        assertEquals(VideoPlayerActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertSame(v, Constants.model);
        // Closing the search returns to the add list.
        click(R.id.img_close);
        assertEquals("addlist", tag());
        // the pages' views are made again without their videos twice
        awaitPages();
        assertEquals(cards, page(0).searchedlist.size());
        assertEquals(all, Constants.allvideos.size());
    }

    @Test
    public void leavingTheAddListEndsItsLoopingAnimation() throws Exception {
        open(true);
        // The choreographer is paused so the add list's looping animator stays counted until the
        // screen is left.
        ShadowChoreographer.setPaused(true);
        int running = TestHost.endlessAnimators();
        click(R.id.add);
        assertEquals(running + 1, TestHost.endlessAnimators());
        back();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("newslist", tag());
        assertEquals(running, TestHost.endlessAnimators());
    }

    @Test
    public void aRecycledCardKeepsItsOwnThumbnail() throws Exception {
        open(true);
        click(R.id.add);
        awaitPages();
        // TestHost checks that a rebound card shows its own latest thumbnail.
        TestHost.rebindKeepsTheLatestThumbnail(page(0).getRecyclerView(), page(0).searchedlist, R.id.thumbnail_news_cast);
    }

    @Test
    public void shareSendsTheShortLinkAndCountsTheShare() throws Exception {
        // A chat app is registered as a share target; its label is expected to show as "Chat".
        TestHost.addChatShareTarget("com.chat", "com.chat.Share");
        open(true);
        click(R.id.share);
        // The progress dialog is waited out until the app chooser dialog replaces it.
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list);
        assertEquals("Chat", ((TextView) apps.getAdapter().getView(0, null, apps)).getText().toString());
        AtomicBoolean shared = new AtomicBoolean();
        // The flag turns true once a finished request ends in playlist-shared, so the share count
        // has been sent.
        app().getRequestQueue().addRequestFinishedListener(r -> shared.compareAndSet(false, r.getUrl().endsWith("playlist-shared")));
        apps.performItemClick(null, 0, 0);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("com.chat", sent.getPackage());
        // With (?s) the greedy pattern removes everything up to the last newline, leaving the
        // short link.
        String link = sent.getStringExtra(Intent.EXTRA_TEXT).replaceAll("(?s).*\n", "");
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        c.setInstanceFollowRedirects(false);
        // The short link redirects to the playlist's view page.
        assertTrue(c.getHeaderField("Location").endsWith("playlist-view/" + a.playlistid));
        TestHost.await(shared::get);
        // The reply to a further playlist-shared post for the playlist is checked for a count of
        // 2.
        assertTrue(post("playlist-shared", "playlist_id=" + a.playlistid).contains("\"count\":2"));
    }

    @Test
    public void aFailedShareClosesItsWaitAndItsRetryEndsWithTheScreen() throws Exception {
        open(true);
        // Port 1 refuses connections, so the share fails and has to close its wait dialog.
        app().getPrefs().edit().putString("server_url", "http://127.0.0.1:1/").commit();
        click(R.id.share);
        Dialog wait = ShadowDialog.getLatestDialog();
        TestHost.await(() -> !wait.isShowing());
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The failed share leaves a connectivity receiver for the retry, and destroying the editor
        // unregisters it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(change));
        ctl.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(change));
    }

    @Test
    public void backAsksThenPlaysOrReverts() throws Exception {
        open(true);
        List<String> before = ids(a.videoModelsList);
        // After a deletion, back asks first; the positive button plays the edited list.
        row(0).findViewById(R.id.delete).performClick();
        back();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(before.subList(1, before.size()), ids(app().getVideoModelsList()));
        // Reopened with that list, a further deletion followed by the negative button keeps the
        // list the player handed in, and the server is set back to it.
        open(true);
        List<String> edited = ids(a.videoModelsList);
        row(1).findViewById(R.id.delete).performClick();
        back();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertEquals(edited, ids(app().getVideoModelsList()));
        ctl.pause().stop().destroy();
        awaitServer(edited);
    }

    @Test
    public void languageChangeRestartsFromHome() throws Exception {
        open(true);
        click(R.id.change_language);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        TestHost.await(() -> true);
        assertEquals("hi", app().getPrefs().getString("language", ""));
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayNewsCastActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void changedSettingsReloadTheListOnReturn() throws Exception {
        open(true);
        // Changing the newscast duration on the server gives a different playlist.
        post("set-newscast-duration", "accessToken=" + token() + "&duration=3");
        List<String> fresh = onServer();
        assertFalse(fresh.equals(ids(a.videoModelsList)));
        app().getPrefs().edit().putBoolean("change_setting", true).commit();
        // Coming back with change_setting set reloads that playlist and clears the flag; leaving
        // by back sets it again.
        ctl.pause().stop().restart().resume();
        TestHost.await(() -> fresh.equals(ids(a.videoModelsList)) && rows().getAdapter().getItemCount() == fresh.size());
        assertFalse(app().getPrefs().getBoolean("change_setting", true));
        assertEquals(fresh, onServer());
        back();
        assertTrue(a.isFinishing());
        assertTrue(app().getPrefs().getBoolean("change_setting", false));
    }

    @Test
    public void aFailedReloadClearsTheOverlayAndAnEntryWithoutAStreamPlaysItsRendition() throws Exception {
        open(true);
        String url = app().getUrl();
        // The reload fails on a refused port and still hides the loading overlay.
        app().getPrefs().edit().putString("server_url", "http://127.0.0.1:1/").commit();
        a.getVideoList();
        TestHost.await(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        app().getPrefs().edit().putString("server_url", url).commit();
        JSONObject data = new JSONObject(post("playlist", "accessToken=" + token())).getJSONObject("data").getJSONObject("data");
        JSONObject first = data.getJSONArray("newslist").getJSONObject(0);
        // Without video_m3u8, parseJSON uses video_rendition_path as the entry's URL.
        first.remove("video_m3u8");
        a.parseJSON(data);
        assertEquals(onServer(), ids(a.videoModelsList));
        assertEquals(first.getString("video_rendition_path"), a.videoModelsList.get(0).getVideoUrl());
    }

    // ---- the rules the features rest on

    @Test
    public void isChangedComparesEntriesByIdentity() throws Exception {
        open(true);
        // A new list holding the same objects is unchanged; an equal id in a new object, or a
        // shorter list, counts as changed.
        assertFalse(a.isChanged());
        a.videoModelsList = new ArrayList<>(a.listFromPlayer);
        assertFalse(a.isChanged());
        VideoModels copy = new VideoModels();
        copy.setVideoId(a.videoModelsList.get(0).getVideoId());
        a.videoModelsList.set(0, copy);
        assertTrue(a.isChanged());
        a.videoModelsList = new ArrayList<>(a.listFromPlayer.subList(1, a.listFromPlayer.size()));
        assertTrue(a.isChanged());
    }

    @Test
    public void addedGoesBeforeTheLastAndRecordedAfterThePlayersVideo() throws Exception {
        open(true);
        List<String> list = ids(a.videoModelsList);
        // onAdded puts a video before the last entry.
        a.onAdded(video("124", false));
        list.add(list.size() - 1, "124");
        assertEquals(list, ids(a.videoModelsList));
        // A recorded comment goes right after the player's entry at position, and at the end when
        // position is past the list.
        a.onCommentUploaded(video("c1", true));
        list.add(1, "c1");
        assertEquals(list, ids(a.videoModelsList));
        a.position = list.size();
        a.onCommentUploaded(video("c2", true));
        list.add("c2");
        assertEquals(list, ids(a.videoModelsList));
    }

    @Test
    public void undoAfterTheListShrankAppends() throws Exception {
        open(true);
        // The last row is scrolled into view so its delete button exists.
        int last = a.videoModelsList.size() - 1;
        String id = a.videoModelsList.get(last).getVideoId();
        rows().scrollToPosition(last);
        TestHost.await(() -> true);
        row(last).findViewById(R.id.delete).performClick();
        TestHost.await(() -> true);
        View undo = a.findViewById(R.id.snackbar_action);
        click(R.id.new_editplaylist);
        click(R.id.yes);
        click(R.id.add_videos);
        // Undo, once the list has been emptied by a new list, appends the id and starts no
        // activity.
        undo.performClick();
        assertEquals(Collections.singletonList(id), ids(a.videoModelsList));
        assertNull(shadowOf(a).getNextStartedActivity());
        awaitServer(Collections.singletonList(id));
    }

    @Test
    public void makeJsonSendsTheOrderAndTheCommentFlag() throws Exception {
        open(true);
        a.videoModelsList = new ArrayList<>();
        // An empty list gives an empty playlist array; each entry sends its id and isComment as
        // "1" or "0", in list order.
        assertEquals("{\"playlist\":[]}", a.makeJSON());
        a.videoModelsList.add(video("c1", true));
        a.videoModelsList.add(video("101", false));
        assertEquals("{\"playlist\":[{\"video_id\":\"c1\",\"isComment\":\"1\"},{\"video_id\":\"101\",\"isComment\":\"0\"}]}",
                a.makeJSON());
    }

    @Test
    public void backStepsSearchAddListThenLeaves() throws Exception {
        open(true);
        click(R.id.add);
        awaitPages();
        click(R.id.search);
        // Back steps from search to the add list, then to the list, then leaves without a dialog
        // because nothing changed.
        back();
        assertEquals("addlist", tag());
        back();
        assertEquals("newslist", tag());
        back();
        assertTrue(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- helpers

    private void open(boolean closeTip) throws Exception {
        // The player is built without extras; the edit button is clicked until the started intent
        // carries a playlist_id, after which the editor is built from that intent.
        VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        Intent[] edit = new Intent[1];
        TestHost.await(() -> {
            p.findViewById(R.id.editplaylist).performClick();
            edit[0] = shadowOf(p).getNextStartedActivity();
            return edit[0].getStringExtra("playlist_id") != null;
        });
        ctl = Robolectric.buildActivity(VideoListActivity.class, edit[0]).setup();
        a = ctl.get();
        // An always-true wait, used after each action in this file before the screen is read.
        TestHost.await(() -> true);
        // ok closes the first-use tip that covers the list.
        if (closeTip) click(R.id.ok);
    }

    private static AppController app() {
        return AppController.getInstance();
    }

    private static String token() throws Exception {
        return URLEncoder.encode(app().getAccessToken(), "UTF-8");
    }

    private void click(int id) throws Exception {
        a.findViewById(id).performClick();
        TestHost.await(() -> true);
    }

    private void back() throws Exception {
        a.onBackPressed();
        TestHost.await(() -> true);
    }

    private void press(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestHost.await(() -> true);
    }

    private void tick() {
        ((CheckBox) a.findViewById(R.id.dont_show)).setChecked(true);
    }

    private String tag() {
        return a.getCurrentFragment().getTag();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private RecyclerView rows() {
        return a.findViewById(R.id.newsListRecycler);
    }

    private View row(int i) {
        return rows().findViewHolderForAdapterPosition(i).itemView;
    }

    private ViewPager awaitPages() throws Exception {
        ViewPager pager = a.findViewById(R.id.pager);
        // Pages are ready once the pager has an adapter and the add list has built one fragment
        // per page.
        TestHost.await(() -> pager.getAdapter() != null
                && ((AddListFragment) a.getCurrentFragment()).fragments.size() == pager.getAdapter().getCount());
        return pager;
    }

    private AddVideoPagerFragment page(int p) {
        return ((AddListFragment) a.getCurrentFragment()).fragments.get(p);
    }

    private View cell(int p, int k) {
        return page(p).getRecyclerView().findViewHolderForAdapterPosition(k).itemView;
    }

    private int firstFree(int p) {
        // Walks page p until it reaches a card whose video id is not in the playlist.
        int k = 0;
        while (ids(a.videoModelsList).contains(page(p).searchedlist.get(k).getVideoId())) k++;
        return k;
    }

    private static VideoModels video(String id, boolean comment) {
        VideoModels v = new VideoModels();
        v.setVideoId(id);
        v.setVideoName(id);
        v.setComment(comment);
        return v;
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Each event is recycled after dispatch.
        e.recycle();
    }

    private static List<String> ids(List<VideoModels> list) {
        List<String> ids = new ArrayList<>();
        for (VideoModels v : list) ids.add(v.getVideoId());
        return ids;
    }

    /** The ids of the playlist the server now holds for this user. */
    private static List<String> onServer() throws Exception {
        // The playlist ids sit in data.data.newslist of the playlist reply.
        JSONArray l = new JSONObject(post("playlist", "accessToken=" + token())).getJSONObject("data")
                .getJSONObject("data").getJSONArray("newslist");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < l.length(); i++) ids.add(l.getJSONObject(i).getString("video_id"));
        return ids;
    }

    private static void awaitServer(List<String> ids) throws Exception {
        // Polls until the server's ids equal the expected list, in order.
        TestHost.await(() -> ids.equals(onServer()));
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app().getUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes the Scanner return the whole reply as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
