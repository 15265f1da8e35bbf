/*
 * Robolectric tests for the settings menu, the personalisation screens and the offline download,
 * run through a local HTTP proxy placed in front of the stub server. setUp starts the server and
 * the proxy, then points the app's "server_url" preference at the proxy. The proxy records each
 * request path in order and answers the path named in refuse with a failure body instead of
 * forwarding it. Tests drive screens by clicks and open each next screen from the intent the last
 * one started. They check results by reading back what the server stored through call and stored,
 * which go through the same proxy.
 */
package com.app.editorji;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.app.stubserver.StubServer;
import com.clevertap.android.sdk.CleverTapAPI;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The menu, personalisation from home and from the menu with its save chain, the offline download. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndPersonalisationTest {

    /**
     * The application singleton, whose preferences, loaded values and access token the tests read
     * and change.
     */
    private final AppController app = AppController.getInstance();
    private StubServer server;
    /**
     * Its handler runs on the server's own thread, not the test thread, which is why the log it
     * fills is a synchronized list.
     */
    private HttpServer proxy;
    /** The paths the app called (a proxy before the server), in order; the one in refuse gets "failed". */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set by a test to the path, without leading slash, that the proxy refuses; it is compared on
     * every request, so a change takes effect at once.
     */
    private String refuse = "";
    /**
     * Status sent with a refused reply: at 200 the app gets a normal response whose body says
     * "failed", at 500 the request fails outright.
     */
    private int refuseStatus = 200;
    /**
     * Set by fromMenu, so a test can later deliver a screen's result back to the menu that started
     * it.
     */
    private Activity menu;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // Read before the preference is pointed at the proxy, so forwarded requests go to the
        // server and not back to the proxy.
        String target = app.getUrl();
        // Port 0 lets the system pick a free port; the real one is read back below for the
        // preference.
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            // The leading slash is dropped so paths compare with names such as "playlist"; the
            // query string is not part of the path.
            String path = ex.getRequestURI().getPath().substring(1);
            // Media requests are left out, keeping the log to the API calls whose order tests
            // assert.
            if (!path.startsWith("media/")) log.add(path);
            // The refusal body is the default and is replaced only when the request is forwarded.
            byte[] out = "{\"message\":\"failed\",\"data\":{\"message\":\"refused\"}}".getBytes();
            if (!path.equals(refuse)) {
                // The full URI, query included, is appended to the server address; writing a body
                // with doOutput set makes the forward a POST whatever method the app used.
                HttpURLConnection c = (HttpURLConnection) new URL(target + ex.getRequestURI().toString().substring(1)).openConnection();
                c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                c.setDoOutput(true);
                c.getOutputStream().write(bytes(ex.getRequestBody()));
                out = bytes(c.getInputStream());
            }
            // Only the refused path gets refuseStatus; every forwarded reply goes back as 200.
            ex.sendResponseHeaders(path.equals(refuse) ? refuseStatus : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        proxy.start();
        // commit() writes at once, so the first screen built afterwards already talks to the
        // proxy.
        app.getPrefs().edit().putString("server_url", "http://127.0.0.1:" + proxy.getAddress().getPort() + "/").commit();
        // Granted for every test, so writing to storage never stops to ask.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.finishBackground();
        // The proxy is stopped with no grace period once background work has finished, then the
        // server.
        proxy.stop(0);
        server.stop();
    }

    /**
     * Reads until read returns 0 or -1 and leaves the stream open.
     */
    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }

    /**
     * Posts the access token plus form, which must be empty or begin with "&", to the base URL the
     * app uses, so these calls pass through the proxy and show in the log too. For example,
     * call("add-state", "&locationId=1") sends "accessToken=<token>&locationId=1" and returns the
     * reply's "data" object.
     */
    private JSONObject call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.getUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("accessToken=" + app.getAccessToken() + form).getBytes("UTF-8"));
        return new JSONObject(new String(bytes(c.getInputStream()), "UTF-8")).getJSONObject("data");
    }

    /** A field of the entry key=id in a list the server stores for the user. */
    private String stored(String list, String key, String id, String field) throws Exception {
        JSONObject data = call("get-preferences-data", "");
        // The opinion list sits one level down, under "opinion"; the other lists are directly in
        // "data".
        JSONArray a = list.equals("opinion-data") ? data.getJSONObject("opinion").getJSONArray(list) : data.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            // The first entry whose key field equals id wins: stored("locations", "state_id", "1",
            // "is_check") reads is_check of state 1, and no match gives null.
            if (a.getJSONObject(i).getString(key).equals(id)) return a.getJSONObject(i).getString(field);
        }
        return null;
    }

    private MenuActivity open() throws Exception {
        MenuActivity m = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The menu counts as open once the download time has loaded and its loading view is gone.
        TestHost.await(() -> app.getNewsCastDownloadTime() != null && m.findViewById(R.id.loading).getVisibility() == View.GONE);
        return m;
    }

    private <T extends Activity> T fromMenu(int row, Class<T> screen) throws Exception {
        menu = open();
        menu.findViewById(row).performClick();
        // The row must start its screen for a result; that intent builds the screen, so the
        // screen's getIntent matches the request when its result is sent back.
        Intent i = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** Opens the screen the last started intent names, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Reads the plain started-activity queue, so it finds nothing for a screen started for a
        // result.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(expected, i).setup().get();
    }

    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static View row(Activity a, int list, int pos, int id) {
        RecyclerView r = a.findViewById(list);
        // The list is measured and laid out at 1000 by 5000 pixels so its view holders exist; a
        // position beyond what fits has no holder and the lookup throws.
        r.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1000, 5000);
        return r.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    private static View withText(View v, String text) {
        // Depth first, returning the first TextView whose whole text equals text, or null.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static View withText(Activity a, int text) {
        // Searches only this activity's window, from the decor view down.
        return withText(a.getWindow().getDecorView(), a.getString(text));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int count(Activity a, int list) {
        // The adapter count, which includes any divider rows.
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    /** Whether the save chain's loading toast still shows over the screen. */
    private static boolean toastShown(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            // Matched by simple class name among the decor view's direct children.
            if (decor.getChildAt(i).getClass().getSimpleName().equals("ToastView")) return true;
        }
        return false;
    }

    /** Waits, letting the app's delayed steps run, until the screen closes. */
    private static void awaitFinish(Activity a) throws Exception {
        TestHost.awaitTicking(a::isFinishing);
    }

    @Test
    public void showsTheUsersStoredSettings() throws Exception {
        // One chosen state, so the city text shows a single name.
        call("add-state", "&locationId=1");
        MenuActivity m = open();
        assertEquals("delhi", text(m, R.id.city_text));
        assertEquals("5", text(m, R.id.categories_text));
        assertEquals("8", text(m, R.id.opinion_text));
        assertEquals("07:00 am", text(m, R.id.offlinedownloadtext));
        assertEquals("10 mins", text(m, R.id.duration_text));
        assertEquals("english", text(m, R.id.language_text));
        assertTrue(((Checkable) m.findViewById(R.id.anchor_videos_switch)).isChecked());
    }

    @Test
    public void countsAndTimeTextFollowTheRules() throws Exception {
        // Three states give the first name followed by "+2" for the other two.
        call("add-state", "&locationId=5,2,1");
        // Of the five categories counted by default, only the one set to "-1" drops out, giving 4.
        call("set-category-values", "&json_data=[{\"category_id\":\"1\",\"priority\":\"-1\"},{\"category_id\":\"2\",\"priority\":\"\"}]");
        // Two anchors at "-1" take the opinion count from 8 to 6.
        call("set-anchor-values", "&anchorId=1,2&priority=-1,-1");
        // A second enabled slot beside the default 7:00 makes the text "multiple slots".
        call("set-download-time", "&json_data=[{\"id\":\"3\",\"newscast_time\":\"18:00:00\",\"status\":\"enabled\",\"deletestatus\":\"no\"}]");
        MenuActivity m = open();
        assertEquals("delhi+2", text(m, R.id.city_text));
        assertEquals("4", text(m, R.id.categories_text));   // "-1" is off, a blank priority is on
        assertEquals("6", text(m, R.id.opinion_text));
        assertEquals("multiple slots", text(m, R.id.offlinedownloadtext));

        call("set-anchor-preference", "&slider=0");
        // The values are reloaded before the next menu opens, so it sees slider 0.
        TestHost.inBackground(app::getValues);
        assertEquals("", text(open(), R.id.opinion_text));   // slider 0: anchors off
    }

    @Test
    public void switchesStoreTheChoiceAndBackReportsAudioOff() throws Exception {
        // Audio starts on, so switching it off makes back report the change.
        app.getPrefs().edit().putString("audio_status", "Y").commit();
        MenuActivity m = open();
        m.findViewById(R.id.anchor_videos_switch).performClick();
        // The anchor switch is stored on the server, so the test waits for the reply there.
        TestHost.await(() -> call("get-preferences-data", "").getJSONObject("user-info").getString("user_anchor_preference").equals("No"));
        m.findViewById(R.id.noti_switch).performClick();
        m.findViewById(R.id.tips_switch).performClick();
        // The notification and tips switches each store "N" in local preferences, read together as
        // "NN".
        assertEquals("NN", app.getPrefs().getString("notification_status", "") + app.getPrefs().getString("tips_status", ""));
        m.findViewById(R.id.audio_switch).performClick();
        m.findViewById(R.id.back).performClick();
        // 2112 is the result code this flow sets when audio was turned off before going back.
        assertEquals(2112, shadowOf(m).getResultCode());
        assertTrue(m.isFinishing());

        m = open();   // audio off at the start: switching it on sets no result
        m.findViewById(R.id.audio_switch).performClick();
        m.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(m).getResultCode());
    }

    @Test
    public void languageIsStoredAndTheAppRestartsAtHome() throws Exception {
        MenuActivity m = open();
        m.findViewById(R.id.language).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);   // हिंदी
        // Waits until the server returns the region name expected for the chosen language, which
        // shows the choice was stored.
        TestHost.await(() -> call("get-preferences-data", "").getJSONArray("preference_1").getJSONObject(0).getString("region_name").equals("उत्तर"));
        Intent home = shadowOf(m).getNextStartedActivity();
        assertEquals(PlayNewsCastActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TASK with the menu finishing means the app restarts at home rather than returning
        // to it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && m.isFinishing());
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        MenuActivity m = open();
        ShadowActivity s = shadowOf(m);
        String opened = "";
        for (int row : new int[]{R.id.cities, R.id.duration}) {   // the other rows: fromMenu
            // Set to 2 before each click, so the 1 checked afterwards must come from that row.
            AppUtils.PersonalizeScreen = 2;
            m.findViewById(row).performClick();
            ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
            // Both rows start their screen for request code 101 with "onlylogin" true.
            assertTrue(r.requestCode == 101 && r.intent.getBooleanExtra("onlylogin", false) && AppUtils.PersonalizeScreen == 1);
            // Short class names are appended in click order, giving the string checked below.
            opened += r.intent.getComponent().getShortClassName();
        }
        assertEquals(".CitySelectionActivity.CustomizeAutomaticDownloadActivity", opened);
        m.findViewById(R.id.feedback).performClick();
        // The feedback row starts a chooser whose wrapped intent carries a mailto address.
        assertTrue(((Intent) s.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString().startsWith("mailto:"));
        for (int link : new int[]{R.id.rate, R.id.facebook, R.id.twitter}) {
            m.findViewById(link).performClick();
            assertEquals(Intent.ACTION_VIEW, s.getNextStartedActivity().getAction());
        }
        m.findViewById(R.id.search).performClick();
        assertEquals(PopularSearchActivity.class.getName(), started(m));
        m.findViewById(R.id.legal).performClick();
        Activity legal = Robolectric.buildActivity(LegalActivity.class, s.getNextStartedActivity()).setup().get();
        assertTrue(text(legal, R.id.terms).startsWith("Terms of use"));
        m.findViewById(R.id.profile).performClick();
        assertEquals(LoginActivity.class.getName(), started(m));

        // logged_in makes the profile row open the profile instead of login; the name is cut at
        // the newline and lowercased, so "Asha K\nx" becomes "hi! asha k".
        app.getPrefs().edit().putBoolean("logged_in", true).putString("name", "Asha K\nx").commit();
        m = open();
        assertEquals("hi! asha k", text(m, R.id.name));
        m.findViewById(R.id.profile).performClick();
        assertEquals(ProfileActivity.class.getName(), started(m));
        m.findViewById(R.id.rl_play).performClick();
        // The play row ends the menu with result 201.
        assertTrue(shadowOf(m).getResultCode() == 201 && m.isFinishing());
    }

    @Test
    public void newUserPersonalisesFromHomeAndTheChainSavesInOrder() throws Exception {
        Activity home = Robolectric.buildActivity(PlayNewsCastActivity.class).setup().get();
        home.findViewById(R.id.customize).performClick();
        Activity prefs = next(home, CustomizePreferencesActivity.class);
        ViewGroup regions = prefs.findViewById(R.id.regions);
        // Waits for the five regions from the server before clicking one.
        TestHost.await(() -> regions.getChildCount() == 5);
        regions.getChildAt(1).performClick();   // South on
        prefs.findViewById(R.id.next).performClick();
        Activity cities = next(prefs, CitySelectionActivity.class);
        row(cities, R.id.citylist, 0, R.id.name).performClick();   // Delhi
        cities.findViewById(R.id.done).performClick();
        Activity cats = next(cities, CustomizeSelectCategoriesActivity.class);
        ((ViewGroup) cats.findViewById(R.id.categories)).getChildAt(5).performClick();   // Technology on
        cats.findViewById(R.id.next).performClick();
        Activity anchors = next(cats, CustomizeAnchorsActivity.class);
        row(anchors, R.id.anchors, 0, R.id.holder).performClick();   // first anchor: "0" -> "1"
        ((SeekBar) anchors.findViewById(R.id.newsSeek)).setProgress(100);
        withText(anchors, R.string.lbl_next).performClick();
        TestHost.await(() -> app.getSaveAll().anchorSaved);   // this screen saves its part at once
        Activity download = next(anchors, CustomizeAutomaticDownloadActivity.class);
        row(download, R.id.automatic_recycler, 1, R.id.time).performClick();   // 8:00 on
        ((SeekBar) download.findViewById(R.id.progSeek)).setProgress(100);
        // Background work is finished and the log cleared, so afterwards the log holds only what
        // the finish click sends.
        TestHost.finishBackground();
        log.clear();
        download.findViewById(R.id.finish).performClick();
        awaitFinish(download);

        // A user who is not signed in is sent to the save screen at the end.
        assertEquals(SaveActivity.class.getName(), shadowOf(download).getNextStartedActivity().getComponent().getClassName());
        // The chain closes every earlier personalisation screen.
        assertTrue(prefs.isFinishing() && cities.isFinishing() && cats.isFinishing() && anchors.isFinishing());
        log.removeAll(Arrays.asList("set-newscast-duration", "set-masala-preference"));   // sent beside the chain
        // No anchor paths appear, since the anchor screen saved its part before the log was
        // cleared.
        assertEquals(Arrays.asList("set-category-values", "set-category-values", "set-download-time",
                "get-preferences-data", "playlist", "headline"), log);
        // Each choice reached the server: region 2 on, state 1 checked, category 6 on, the first
        // anchor at 1 and the 8:00 slot enabled.
        assertEquals("1", stored("preference_1", "region_id", "2", "priority"));
        assertEquals("Yes", stored("locations", "state_id", "1", "is_check"));
        assertEquals("1", stored("preference_2", "category_id", "6", "priority"));
        assertEquals("1", stored("opinion-data", "id", "1", "user_priority"));
        assertEquals("enabled", stored("news-cast", "user_newscast_time", "8:00:00", "user_newscast_status"));
        JSONObject info = call("get-preferences-data", "").getJSONObject("user-info");
        // Both seek bars set to their top give masala "Yes" and a duration of "15".
        assertEquals("Yes", info.getString("user_masala_preference"));
        assertEquals("15", info.getString("user_preference_duration_type"));
    }

    @Test
    public void chainStopsAtARefusedStep() throws Exception {
        // The slider request gets a 200 reply whose body says "failed".
        refuse = "set-anchor-preference";
        Activity anchors = fromMenu(R.id.opinion, CustomizeAnchorsActivity.class);
        ((SeekBar) anchors.findViewById(R.id.progSeek)).setProgress(80);
        withText(anchors, R.string.lbl_next).performClick();
        Activity download = next(anchors, CustomizeAutomaticDownloadActivity.class);
        // Moving the slider and going next already sends it once; the log is then cleared so the
        // resend can be seen.
        TestHost.await(() -> log.contains(refuse));
        log.clear();
        download.findViewById(R.id.finish).performClick();   // the chain sends the unsaved slider again
        TestHost.await(() -> log.contains(refuse));
        // Two seconds of main-looper time with real waits give later steps every chance to run, so
        // the check below does not pass only because nothing had run yet.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // After the refused step, neither the anchor values nor the download times are sent, and
        // the screen stays open.
        assertFalse(log.contains("set-anchor-values") || log.contains("set-download-time") || download.isFinishing());

        refuseStatus = 500;   // the slider request now fails outright: the toast shows the error and goes
        download.findViewById(R.id.finish).performClick();
        // The toast shows at once after the click.
        assertTrue(toastShown(download));
        TestHost.awaitTicking(() -> !toastShown(download));
    }

    @Test
    public void sliderMovedWithNoSavedOpinionsCountsAsAChange() throws Exception {
        refuse = "get-preferences-data";   // nothing loaded: the anchors screen opens with no saved opinions
        // Built directly rather than with open(), whose wait needs values that are never loaded
        // here.
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TestHost.await(() -> log.contains(refuse));
        menu.findViewById(R.id.opinion).performClick();
        Activity anchors = Robolectric.buildActivity(CustomizeAnchorsActivity.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
        ((SeekBar) anchors.findViewById(R.id.progSeek)).setProgress(80);
        anchors.findViewById(R.id.back).performClick();
        // Going back with the slider moved ends with result 20101 and marks the setting as
        // changed.
        assertEquals(20101, shadowOf(anchors).getResultCode());
        assertTrue(app.getPrefs().getBoolean("change_setting", false));
    }

    @Test
    public void videoEventWithEmptyMetadataIsStillSent() {
        // An empty metadata object still records an event, the last one, named "next".
        CleverTapEvents.addCleverTapNextVideoEvent(new JSONObject(), false);
        List<CleverTapAPI.Event> events = app.getCleverTap().getEvents();
        assertEquals("next", events.get(events.size() - 1).name);
    }

    @Test
    public void citySearchAndSelectionAcrossTheTwoLists() throws Exception {
        TestHost.inBackground(app::getValues);   // as home does at start
        Activity c = Robolectric.buildActivity(CitySelectionActivity.class,
                new Intent(app, CitySelectionActivity.class).putExtra("onlylogin", false)).setup().get();
        assertEquals(13, count(c, R.id.citylist));   // 6 top states, the divider, 6 others
        EditText search = c.findViewById(R.id.searchtext);
        search.setText("K");
        assertEquals(2, count(c, R.id.citylist));   // Karnataka (top) and Kerala (others)
        // Row 1 of the two filtered rows is Kerala; selecting it sets the count to 1.
        row(c, R.id.citylist, 1, R.id.name).performClick();
        assertEquals("1", text(c, R.id.count));
        c.findViewById(R.id.img_search_close).performClick();
        assertEquals(13, count(c, R.id.citylist));
        // Closing the search restores all 13 rows and keeps the choice made while filtering.
        assertTrue(((Checkable) row(c, R.id.citylist, 9, R.id.name)).isChecked());   // Kerala
        row(c, R.id.citylist, 0, R.id.name).performClick();   // Delhi
        assertEquals("2", text(c, R.id.count));
        assertEquals("Delhi", "" + ((TextView) row(c, R.id.selected_cities, 0, R.id.name)).getText());
        // Deleting from the selected list also unchecks the row in the main list.
        row(c, R.id.selected_cities, 0, R.id.delete).performClick();
        assertEquals("1", text(c, R.id.count));
        assertFalse(((Checkable) row(c, R.id.citylist, 0, R.id.name)).isChecked());
        search.setText("zz");
        // A search with no match shows the no-result text.
        assertEquals(View.VISIBLE, c.findViewById(R.id.txt_no_result).getVisibility());

        // Done starts the categories screen and saves the choice: Kerala, state 9, checked, and
        // Delhi, state 1, not.
        c.findViewById(R.id.done).performClick();
        assertEquals(CustomizeSelectCategoriesActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        TestHost.await(() -> "Yes".equals(stored("locations", "state_id", "9", "is_check")));
        assertEquals("No", stored("locations", "state_id", "1", "is_check"));
    }

    @Test
    public void menuScreensSaveTheirStepOnBackAndTheMenuSaysSo() throws Exception {
        Activity prefs = fromMenu(R.id.customize, CustomizePreferencesActivity.class);
        ((ViewGroup) prefs.findViewById(R.id.regions)).getChildAt(0).performClick();   // North off
        prefs.findViewById(R.id.back).performClick();
        TestHost.await(() -> "-1".equals(stored("preference_1", "region_id", "1", "priority")));
        // The menu gets the screen's result as the system would deliver it, matched by the
        // screen's intent.
        shadowOf(menu).receiveResult(prefs.getIntent(), shadowOf(prefs).getResultCode(), null);
        TestHost.await(() -> withText(menu, R.string.snack_setting_saved) != null);

        Activity cats = fromMenu(R.id.categories, CustomizeSelectCategoriesActivity.class);
        ((ViewGroup) cats.findViewById(R.id.categories)).getChildAt(0).performClick();   // National off
        cats.findViewById(R.id.back).performClick();
        // Back with a changed category ends with result 20101 and saves the change.
        assertEquals(20101, shadowOf(cats).getResultCode());
        TestHost.await(() -> "-1".equals(stored("preference_2", "category_id", "1", "priority")));
    }

    @Test
    public void slotListDeletesAndKeeps() throws Exception {
        // Signed in, so finishing does not lead to the save screen.
        app.getPrefs().edit().putBoolean("logged_in", true).commit();
        // An empty id adds a new slot, which the list later deletes on the server.
        call("set-download-time", "&json_data=[{\"id\":\"\",\"newscast_time\":\"22:15:00\",\"status\":\"enabled\",\"deletestatus\":\"no\"}]");   // saved before
        Activity home = Robolectric.buildActivity(PlayNewsCastActivity.class).setup().get();
        home.findViewById(R.id.customize).performClick();
        Activity prefs = next(home, CustomizePreferencesActivity.class);
        TestHost.await(() -> app.getNewsCastDownloadTime() != null);
        // Built directly, with the token and "onlylogin" false.
        CustomizeAutomaticDownloadActivity d = Robolectric.buildActivity(CustomizeAutomaticDownloadActivity.class,
                new Intent(prefs, CustomizeAutomaticDownloadActivity.class).putExtra("token", app.getAccessToken())
                        .putExtra("onlylogin", false)).setup().get();   // as the anchor screen opens it
        // Five slots, counting the saved 22:15.
        assertEquals(5, count(d, R.id.automatic_recycler));
        assertEquals(View.INVISIBLE, row(d, R.id.automatic_recycler, 0, R.id.removeTime).getVisibility());   // fixed slot

        withText(d, R.string.lbl_add_time).performClick();
        // The picker is posted, so the main looper runs before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 9:30 is placed at position 2, in time order.
        assertEquals("9:30 am", "" + ((TextView) row(d, R.id.automatic_recycler, 2, R.id.time)).getText());
        // Adding a time already in the list is refused with a toast.
        d.onTimeSet(null, 9, 30);
        assertEquals("Time is Already Added", ShadowToast.getTextOfLatestToast());
        d.onTimeSet(null, 10, 0);
        row(d, R.id.automatic_recycler, 3, R.id.removeTime).performClick();   // 10:00, never saved: dropped
        // Removing row 3 moved 22:15 from position 6 to 5.
        row(d, R.id.automatic_recycler, 5, R.id.removeTime).performClick();   // 22:15, saved: deleted
        d.findViewById(R.id.finish).performClick();
        awaitFinish(d);

        // Five slots: the starting 5, plus 9:30 and 10:00, less the dropped 10:00 and the deleted
        // 22:15.
        assertEquals(5, call("get-preferences-data", "").getJSONArray("news-cast").length());
        assertEquals("enabled", stored("news-cast", "user_newscast_time", "9:30:00", "user_newscast_status"));
        assertNull(stored("news-cast", "user_newscast_time", "22:15:00", "user_newscast_id"));
        assertFalse(String.valueOf(shadowOf(d).getNextStartedActivity()).contains("SaveActivity"));   // signed in
        // Saving also updates the title of the home screen that is still open.
        TestHost.await(() -> text(home, R.id.title).equals(home.getString(R.string.your_preferences_have_now_been_saved)));
    }

    @Test
    public void saveScreenSignsInOrGoesHome() {
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        save.findViewById(R.id.sign_in).performClick();
        Intent login = shadowOf(save).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A successful sign-in goes home and closes the save screen.
        shadowOf(save).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(PlayNewsCastActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        assertTrue(save.isFinishing());
        save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        save.findViewById(R.id.home).performClick();
        // The home button starts home with the task cleared.
        assertTrue((shadowOf(save).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void alarmDownloadsTheNewscastAndHomePlaysItOffline() throws Exception {
        Activity download = fromMenu(R.id.offlinedownload, CustomizeAutomaticDownloadActivity.class);   // 7:00 is on
        row(download, R.id.automatic_recycler, 1, R.id.time).performClick();   // 8:00 on too
        download.findViewById(R.id.finish).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());   // one alarm a time
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        alarm.operation.send();   // the alarm goes off
        // Waits for the flag the download sets once it is done.
        TestHost.await(() -> app.getSharedPreferences("download", Context.MODE_PRIVATE).getBoolean("download_available", false));
        File dir = new File(app.getFilesDir(), "offline");
        JSONArray list = new JSONObject(new String(bytes(new FileInputStream(new File(dir, "playlist.json"))), "UTF-8")).getJSONArray("newslist");
        for (int i = 0; i < list.length(); i++) {
            for (String key : new String[]{"video_m3u8", "video_mp3"}) {
                File f = new File(list.getJSONObject(i).getString(key));
                // Each video's stream and audio files must sit directly in the offline folder and
                // be non-empty.
                assertTrue(dir.equals(f.getParentFile()) && f.length() > 0);
            }
        }
        // Nothing listens on port 1, so the player can only use the stored files.
        app.getPrefs().edit().putString("server_url", "http://127.0.0.1:1/").commit();   // no server now

        Activity home = Robolectric.buildActivity(PlayNewsCastActivity.class).setup().get();
        home.findViewById(R.id.playnewscast).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertTrue(play.getBooleanExtra("offline", false));
        Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        String first = list.getJSONObject(0).getString("video_name");
        // The player shows the first stored video's name and plays its local stream path.
        TestHost.await(() -> text(player, R.id.videoNameText).equals(first));
        ShadowVideoView video = Shadow.extract(player.findViewById(R.id.video_view));
        assertEquals(list.getJSONObject(0).getString("video_m3u8"), video.getVideoPath());
    }
}
