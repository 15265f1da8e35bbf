/*
 * Tests the video players and the audio mode by driving real activities on Robolectric against a
 * StubServer that TestHost starts fresh for each test. Each test first brings up a player through
 * cast, audio or a direct build, which set the fields a, list and n; the helpers showing, text,
 * click and events then read those fields, so they only work after that step. The checks cover the
 * counter, title and playing media, the CleverTap events recorded since setUp, and the results the
 * players exchange with the editor, the menu and each other. Once audio has bound
 * MediaPlayerService, showing checks the media player's data source instead of the VideoView path.
 */
package com.app.editorji;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.os.*;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;

import com.app.models.VideoModels;
import com.app.stubserver.StubServer;
import com.clevertap.android.sdk.CleverTapAPI;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.*;
import java.time.Duration;
import java.util.*;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The video players and audio mode (AudioPlayerActivity with MediaPlayerService). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private AppController app;
    private StubServer server;
    /**
     * Stays null until the first audio call in a test; showing uses its nullness to choose between
     * checking video and audio playback.
     */
    private MediaPlayerService service;
    private ActivityController<AudioPlayerActivity> ctl;
    /**
     * The activity under test, which every view helper reads from.
     */
    private Activity a;
    /**
     * The entries the test expects the player to show, in order, and their count, which showing
     * uses as the counter's denominator.
     */
    private List<VideoModels> list;
    /**
     * seen holds how many CleverTap events existed before the test, so events counts only the ones
     * this test caused.
     */
    private int n, seen;

    @Before
    public void setUp() {
        app = AppController.getInstance();
        // A new server for each test, stopped again in tearDown.
        server = TestHost.startServer();
        // This static flag outlives a single activity and test, so it is cleared before each test;
        // the audio hand-over test expects it to become true.
        VideoPlayerActivity.isSwitchedBack = false;
        seen = app.getCleverTap().getEvents().size();
    }

    @After
    public void tearDown() throws Exception {
        // Queued background work is drained before the server goes down, so it does not fail on a
        // closed port.
        TestHost.finishBackground();
        server.stop();
    }

    /** The video player as home starts it, once its list is loaded. */
    private VideoPlayerActivity cast(Intent extras) throws Exception {
        // The defaults come first, so extras passed by the caller, such as type or offline,
        // replace or add to them.
        Intent i = new Intent().putExtra("token", app.getAccessToken()).putExtra("type", "");
        VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity.class, i.putExtras(extras)).setup().get();
        // The list loads asynchronously; reading the app's list before loadingList drops would see
        // the one from before this start.
        TestHost.await(() -> !p.loadingList);
        a = p;
        // The list comes from the app after loading, so assertions compare against exactly what
        // this player loaded.
        list = app.getVideoModelsList();
        n = list.size();
        return p;
    }

    /** The audio player as VideoPlayerActivity hands over to it. */
    private void audio(int position) throws Exception {
        // Binding is set up once per test; later audio calls reuse the same service and list, so a
        // second AudioPlayerActivity finds playback already set up.
        if (service == null) {
            // Every data source reports a 5000 ms track, which gives the seek bar maximum and the
            // five-second track end used by the audio tests.
            ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
            // The service is created by hand and then registered as the binder answer for its
            // component, so the activity's bindService reaches this instance.
            service = Robolectric.setupService(MediaPlayerService.class);   // the host does not create bound services
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
            // The list is fetched off the main thread through TestHost and kept as the expected
            // list for showing.
            TestHost.inBackground(() -> list = app.getVideoList(false));
            n = list.size();
        }
        ctl = Robolectric.buildActivity(AudioPlayerActivity.class, new Intent()
                .putExtra("playlist_id", app.getPlaylistId()).putExtra("position", position)).setup();
        a = ctl.get();
        // The activity has started playback on the bound service before any check runs.
        TestHost.await(() -> service.isPlaying());
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private String path() {
        return shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoPath();
    }

    /** Counter, title and the playing media show entry i. */
    private void showing(int i) throws Exception {
        // The counter is one-based, so entry i of n reads "(i+1)/n", for example "1/5" for i = 0
        // with five entries; it is awaited because it can update after the triggering click
        // returns.
        TestHost.await(() -> text(R.id.videoNumber).equals((i + 1) + "/" + n));
        assertEquals(list.get(i).getVideoName(), text(R.id.videoNameText));
        // In video mode the VideoView's path must equal the video URL; in audio mode the media
        // player's data source must equal the entry's mp3 path.
        if (service == null) assertEquals(list.get(i).getVideoUrl(), path());
        else assertEquals(DataSource.toDataSource(list.get(i).getMp3Path()), shadowOf(service.getMediaPlayer()).getDataSource());
    }

    private int events(String name) {
        int count = 0;
        List<CleverTapAPI.Event> all = app.getCleverTap().getEvents();
        // Only events from index seen onward count; with seen = 3 and seven events recorded,
        // indices 3 to 6 are checked against the name.
        for (CleverTapAPI.Event e : all.subList(seen, all.size())) if (e.name.equals(name)) count++;
        return count;
    }

    /** The playlist editor opened by the player takes the rows of list and plays row i. */
    private void edited(Intent edit, int i) {
        // The editor is built from the very intent the player started for a result, as the
        // framework would deliver it.
        VideoListActivity editor = Robolectric.buildActivity(VideoListActivity.class, edit).setup().get();
        // A copy is handed over, so the test's list object is not the one given to the editor.
        editor.onSwap(new ArrayList<>(list));
        editor.onPlay(i);
        // The editor's result code and intent go back to the player under the same request intent,
        // which triggers the player's onActivityResult.
        shadowOf(a).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static void started(Activity from, Class<?> c) {
        // Reading the next started activity removes it from the shadow's queue, so each call
        // checks a different start.
        assertEquals(c.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static Intent forResult(Activity from, Class<?> c) {
        // The intent is returned so a test can check its extras and later answer it with
        // receiveResult.
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void videoPlaysTheNewscastInOrderWithNextAndPreviousStoppingAtTheEnds() throws Exception {
        // No extras, so the default empty type plays the newscast.
        cast(new Intent());
        showing(0);
        // Previous on the first entry stays at entry 0.
        click(R.id.previous);
        showing(0);
        click(R.id.next);
        showing(1);
        // Playing to the end of a video moves on like next, yet the "next" count below shows that
        // it is not logged as a next event.
        shadowOf((VideoView) a.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        showing(2);
        click(R.id.previous);
        showing(1);
        // From entry 1, n-2 presses reach the last entry; the last two presses leave it there.
        for (int i = 0; i < n; i++) click(R.id.next);
        showing(n - 1);
        // Entries shown were 0, 1, 2 and 1, then 2 up to n-1, which is n+2 views, so each view
        // counts even when an entry repeats; presses that did not move add no next or previous
        // event.
        assertEquals(n - 1, events("next"));
        assertEquals(1, events("previous"));
        assertEquals(n + 2, events("video_viewed"));
    }

    @Test
    public void headlineTypePlaysTheHeadlines() throws Exception {
        cast(new Intent().putExtra("type", "headline"));
        assertEquals(app.getHeadlineList(), list);
        showing(0);
    }

    @Test
    public void offlinePlaysTheDownloadedNewscastWithoutTheServer() throws Exception {
        // The newscast is downloaded while the server still runs, and the server is then stopped,
        // so playback has to come from the stored files.
        TestHost.inBackground(() -> {
            try {
                MyBroadcastReceiver.downloadNewsCast(app);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server.stop();
        cast(new Intent().putExtra("offline", true));
        showing(0);
        assertTrue(new File(path()).length() > 0);   // a downloaded file
        // A new server is started so tearDown still has a server to drain work against and stop.
        server = TestHost.startServer();
    }

    @Test
    public void videoEditPlaylistMenuAndMicOpenTheirScreensAndTheirResultsAreTaken() throws Exception {
        VideoPlayerActivity p = cast(new Intent());
        click(R.id.editplaylist);
        // The editor is opened for a result with the playlist and the id of the entry now playing,
        // which is entry 0.
        Intent edit = forResult(p, VideoListActivity.class);
        assertEquals(app.getPlaylistId(), edit.getStringExtra("playlist_id"));
        assertEquals(list.get(0).getVideoId(), edit.getStringExtra("videoid"));
        // The test's list is reversed, and the editor hands it back playing row 1, so showing(1)
        // checks the reversed order.
        list = new ArrayList<>(list);
        Collections.reverse(list);
        edited(edit, 1);
        showing(1);
        assertEquals(View.VISIBLE, p.findViewById(R.id.offline_text).getVisibility());

        click(R.id.menu);
        Intent menu = forResult(p, MenuActivity.class);
        // "play": video goes on, or audio mode (switched on in the menu) takes over
        shadowOf(p).receiveResult(menu, 201, null);
        assertNull(shadowOf(p).getNextStartedActivityForResult());
        // With audio_status set to "Y", the same 201 result now starts AudioPlayerActivity.
        app.getPrefs().edit().putString("audio_status", "Y").commit();
        shadowOf(p).receiveResult(menu, 201, null);
        started(p, AudioPlayerActivity.class);
        click(R.id.mic);
        started(p, VoiceSearchActivity.class);
    }

    @Test
    public void audioModeHandOverAndTheAudioPlayersResults() throws Exception {
        // Audio mode is on before the player starts, so it hands over right after loading and
        // never sets a video path.
        app.getPrefs().edit().putString("audio_status", "Y").commit();
        VideoPlayerActivity p = cast(new Intent());
        Intent audio = forResult(p, AudioPlayerActivity.class);
        assertEquals(app.getPlaylistId(), audio.getStringExtra("playlist_id"));
        assertNull(path());
        // settings changed (10): the list is loaded again and handed over again from the start
        app.getPrefs().edit().putBoolean("change_setting", true).commit();
        // Code 10 with change_setting set makes the player reload and hand over again from
        // position 0, ignoring the 3 it was sent.
        shadowOf(p).receiveResult(audio, 10, new Intent().putExtra("position", 3).putExtra("switched", true));
        TestHost.await(() -> !p.loadingList);
        assertEquals(0, forResult(p, AudioPlayerActivity.class).getIntExtra("position", -1));
        // switched to video: the same list goes on as video at the audio player's position
        app.getPrefs().edit().putString("audio_status", "N").commit();
        // RESULT_OK with switched, after audio mode is turned off, continues as video at the
        // position the audio player returned.
        shadowOf(p).receiveResult(audio, RESULT_OK, new Intent().putExtra("position", 2).putExtra("switched", true));
        assertTrue(VideoPlayerActivity.isSwitchedBack);
        showing(2);
        shadowOf(p).receiveResult(audio, Activity.RESULT_CANCELED, null);   // back in the audio player
        assertTrue(p.isFinishing());
    }

    @Test
    public void player2PlaysSearchResultsFromTheGivenPosition() throws Exception {
        // The same list is stored in Constants.videos and kept as the expected list for showing.
        TestHost.inBackground(() -> list = Constants.videos = app.getVideoList(false));
        n = list.size();
        // Starting at n-2, the first next reaches the last entry and the second has nowhere to go.
        a = Robolectric.buildActivity(VideoPlayerActivity2.class, new Intent().putExtra("position", n - 2)).setup().get();
        showing(n - 2);
        click(R.id.next);
        click(R.id.next);
        showing(n - 1);
        click(R.id.previous);
        showing(n - 2);
    }

    @Test
    public void audioPlaysWithTitleCounterPlayPauseAndSeek() throws Exception {
        audio(1);
        showing(1);
        SeekBar bar = a.findViewById(R.id.exo_progress);
        // The maximum equals the 5000 ms duration that the media info provider reports.
        assertEquals(5000, bar.getMax());
        // exo_play toggles playback: the first press pauses and the second resumes.
        click(R.id.exo_play);
        assertFalse(service.isPlaying());
        click(R.id.exo_play);
        assertTrue(service.isPlaying());
        // A user seek to 2000 ms, followed by one second of playback on the idled main looper,
        // leaves the bar at 3000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3000, bar.getProgress());
    }

    private void swipe(float dx) {
        // Down, move and up share one down time 40 ms apart, as one horizontal drag of dx pixels
        // from (500, 500) on the audio layout; the tests use negative dx for next and positive dx
        // for previous.
        long t = SystemClock.uptimeMillis();
        View v = a.findViewById(R.id.audio_layout);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500 + dx / 2, 500, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500 + dx, 500, 0));
    }

    @Test
    public void audioNextAndPreviousByButtonsSwipesAndTrackEndStopAtTheEnds() throws Exception {
        audio(0);
        // Previous on the first entry stays at entry 0.
        click(R.id.exo_prev);
        showing(0);
        swipe(-400);
        showing(1);
        swipe(400);
        showing(0);
        // Five idle seconds match the 5000 ms track, so the track end moves playback on to entry
        // 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        showing(1);
        for (int i = 0; i < n; i++) click(R.id.exo_next);
        showing(n - 1);
        assertEquals(n - 1, events("next"));
        assertEquals(1, events("previous"));
        // the editor hands back an emptied list: next has nowhere to go
        app.setVideoModelsList(new ArrayList<>());
        Constants.result = Activity.RESULT_OK;
        Constants.position = 0;
        ((AudioPlayerActivity) a).onActivityResult(1, Activity.RESULT_OK, new Intent());
        click(R.id.exo_next);
        // The next count is unchanged, so next on an emptied list logs nothing.
        assertEquals(n - 1, events("next"));
    }

    private String vote(VideoModels v) throws Exception {
        // The stub server's private users map, keyed by access token, is read by reflection,
        // followed by that user's votes map, keyed by video version id; null means no vote.
        Field f = StubServer.class.getDeclaredField("users");
        f.setAccessible(true);
        Object user = ((Map<?, ?>) f.get(server)).get(app.getAccessToken());
        f = user.getClass().getDeclaredField("votes");
        f.setAccessible(true);
        // The read holds the server's monitor, the same object whose fields the lookup reads.
        synchronized (server) {
            return (String) ((Map<?, ?>) f.get(user)).get(v.getVideoVersionID());
        }
    }

    @Test
    public void likeAndDislikeKeepOneVoteOnTheServerAndCommentsAreRefused() throws Exception {
        audio(0);
        VideoModels v = list.get(0);
        // exo_ffwd is the like control and exo_rew the dislike control.
        click(R.id.exo_ffwd);
        TestHost.await(() -> "1".equals(vote(v)));
        click(R.id.exo_rew);
        // A dislike replaces the like, so the server keeps one vote for the video.
        TestHost.await(() -> "-1".equals(vote(v)));
        assertTrue(v.isDislike() && !v.isLiked());
        click(R.id.exo_rew);
        // A second dislike clears the vote, yet it still counts as a dislike event, which gives
        // two dislikes and one like.
        TestHost.await(() -> vote(v) == null);
        assertEquals(1, events("like"));
        assertEquals(2, events("dislike"));
        // Entries flagged as comments cannot be liked: a toast appears and the like flag stays
        // off.
        v.setComment(true);
        click(R.id.exo_ffwd);
        assertEquals("Comment can not be liked", ShadowToast.getTextOfLatestToast());
        assertFalse(v.isLiked());
    }

    @Test
    public void audioShareSendsTheVideosShortLinkToThePickedApp() throws Exception {
        TestHost.addChatShareTarget("org.example.chat", "Chat");
        audio(0);
        // an unreachable shortener closes the wait
        String url = app.getUrl();
        // Port 1 on loopback refuses connections, so the short link request fails and must still
        // close its wait dialog.
        app.getPrefs().edit().putString("server_url", "http://127.0.0.1:1/").commit();
        click(R.id.img_share);
        Dialog wait = ShadowDialog.getLatestDialog();
        TestHost.await(() -> !wait.isShowing());
        app.getPrefs().edit().putString("server_url", url).commit();
        click(R.id.img_share);
        // Sharing pauses playback while the app chooser is shown.
        assertFalse(service.isPlaying());
        TestHost.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.custom_list) != null);
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list);
        assertEquals("Chat", ((TextView) apps.getAdapter().getView(0, null, apps)).getText().toString());
        apps.performItemClick(null, 0, 0);

        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("org.example.chat", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The short link is the last line of the shared text.
        String link = text.substring(text.lastIndexOf('\n') + 1);
        assertTrue(link.startsWith(app.getUrl() + "s/"));
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be checked against
        // the video's share URL.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        assertEquals(list.get(0).getVideoShareUrl(), c.getHeaderField("Location"));
        assertEquals(1, events("share_single_video"));
    }

    @Test
    public void audioHelpPlaysTheWalkthroughInTheChosenLanguageAndResumes() throws Exception {
        app.getPrefs().edit().putString("language", "hi").commit();
        audio(0);
        // The choreographer is paused so running animators stay counted by
        // TestHost.endlessAnimators.
        ShadowChoreographer.setPaused(true);
        int running = TestHost.endlessAnimators();
        click(R.id.img_help);
        assertFalse(service.isPlaying());
        Dialog help = ShadowDialog.getLatestDialog();
        // The help dialog starts one looping animator, and cancelling it ends that animator and
        // resumes playback.
        assertEquals(running + 1, TestHost.endlessAnimators());
        VideoView video = help.findViewById(R.id.videoView);
        // The walkthrough URL carries the language code set in preferences.
        assertEquals(app.getUrl() + "media/walkthrough_hi.mp4", shadowOf(video).getVideoURIString());
        help.findViewById(R.id.img_cancel).performClick();
        TestHost.await(() -> service.isPlaying());
        assertFalse(help.isShowing());
        assertEquals(running, TestHost.endlessAnimators());
    }

    @Test
    public void audioSwitchToVideoBackAndChangedSettingsReturnTheirResults() throws Exception {
        app.getPrefs().edit().putString("audio_status", "Y").commit();
        audio(2);
        click(R.id.switch_to_video);
        // Switching to video turns audio mode off in preferences and returns the current position
        // with switched set.
        assertEquals("N", app.getPrefs().getString("audio_status", ""));
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("position", -1));
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("switched", false));

        // A new AudioPlayerActivity on the same bound service; back sets RESULT_CANCELED.
        audio(0);
        a.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        audio(1);
        app.getPrefs().edit().putBoolean("change_setting", true).commit();
        // Returning to the activity with change_setting set finishes it with code 10 and the
        // current position.
        ctl.pause().stop().restart();
        assertEquals(10, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("position", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void audioMicPlaylistAndMenuOpenTheirScreensAndTheirResultsAreTaken() throws Exception {
        audio(0);
        click(R.id.mic);
        started(a, VoiceSearchActivity.class);
        click(R.id.editplaylistLayout);
        Intent edit = forResult(a, VideoListActivity.class);
        // The editor result drops the first entry; n is used as the end index before it is
        // decremented, so with n = 5 entries 1 to 4 remain and the counter becomes "/4".
        list = new ArrayList<>(list.subList(1, n--));
        edited(edit, 0);
        showing(0);

        click(R.id.menu);
        Intent menu = forResult(a, MenuActivity.class);
        assertFalse(service.isPlaying());
        // Code 2112 from the menu finishes the audio player with RESULT_OK.
        shadowOf(a).receiveResult(menu, 2112, null);   // audio switched off in the menu
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void audioLanguageChoiceRestartsAtHome() throws Exception {
        audio(0);
        click(R.id.change_language);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("hi", app.getPrefs().getString("language", ""));
        // peek leaves the intent queued, so started can still read it next.
        assertTrue((shadowOf(a).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        started(a, PlayNewsCastActivity.class);
        assertTrue(a.isFinishing());
    }
}
