/*
 * Robolectric tests that open the home screen from the package's launcher intent against a stub
 * server, and check which screen each button, permission result, broadcast and incoming extra
 * leads to, and with what extras. The nested shadows replace the fused location client and the
 * Geocoder. Tests put the last location and the geocoded addresses into the shadows' static fields
 * before the call that reads them. Those fields keep their values from one test to the next. setUp
 * starts the server for each test, and tearDown finishes background work before stopping it.
 */
package com.app.editorji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.*;
import android.view.View;
import android.widget.TextView;

import com.app.stubserver.StubServer;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.*;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.*;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering both nested shadows here makes every activity these tests build use them in place of
 * the real location client and Geocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HomeTest.Fix.class, HomeTest.Geo.class})
public class HomeTest {
    private AppController app;
    private StubServer server;

    /** Google's location service is not in the host: the test gives the last known fix. */
    @Implements(FusedLocationProviderClient.class)
    public static class Fix {
        static Location fix;

        @Implementation
        protected Task<Location> getLastLocation() {
            // Tasks.forResult gives a task that is already complete, so listeners added to it get
            // the location without waiting; it stays null until a test sets it.
            return Tasks.forResult(fix);
        }
    }

    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Returned as the same list whatever the coordinates and the max count, so a test controls
         * the lookup by adding to or clearing it.
         */
        static List<Address> found = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return found;
        }
    }

    @Before
    public void setUp() {
        app = AppController.getInstance();
        server = TestHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Background work is finished while the server can still answer its requests, and only
        // then is the server stopped.
        TestHost.finishBackground();
        server.stop();
    }

    private PlayNewsCastActivity home(Intent extras) {
        // The launch intent carries the component the manifest marks as launcher; the result below
        // is typed as PlayNewsCastActivity on that basis.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(PlayNewsCastActivity.class, launch.putExtras(extras)).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    // Pops started intents until one names a component, then checks its class; if the queue runs
    // out first, the null intent throws.
    private static Intent started(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i.getComponent() == null) i = shadowOf(a).getNextStartedActivity();   // permission requests
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void startLoadsTheValuesAndPlayStartsThePlayerOnlineOrOffline() throws Exception {
        PlayNewsCastActivity home = home(new Intent());
        // Play is pressed only once the settings and a non-empty video list have loaded.
        TestHost.await(() -> app.getSettings() != null && app.getVideoModelsList().size() > 0);

        click(home, R.id.playnewscast);
        Intent online = started(home, VideoPlayerActivity.class);
        // A plain play sends an empty "type", unlike the "headline" type the headlines button
        // sends.
        assertEquals("", online.getStringExtra("type"));
        assertFalse(online.getBooleanExtra("offline", false));
        // commit() writes at once, so the second click already sees the offline download as
        // available.
        app.getSharedPreferences("download", Context.MODE_PRIVATE).edit().putBoolean("download_available", true).commit();
        click(home, R.id.playnewscast);
        assertTrue(started(home, VideoPlayerActivity.class).getBooleanExtra("offline", false));
    }

    @Test
    public void leavingHomeEndsItsLoopingAnimation() throws Exception {
        // Pausing the choreographer keeps frame callbacks from running, so animators stay started
        // while they are counted.
        ShadowChoreographer.setPaused(true);
        // A baseline count, since animators from earlier work may still be running.
        int running = TestHost.endlessAnimators();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        org.robolectric.android.controller.ActivityController<PlayNewsCastActivity> home =
                Robolectric.buildActivity(PlayNewsCastActivity.class, launch).setup();
        assertEquals(running + 1, TestHost.endlessAnimators());
        // Taking the activity through pause, stop and destroy must end the one endless animator
        // its setup added.
        home.pause().stop().destroy();
        assertEquals(running, TestHost.endlessAnimators());
    }

    @Test
    public void headlinesCustomiseAndSpeakOpenTheirScreens() {
        PlayNewsCastActivity home = home(new Intent());
        click(home, R.id.headlines);
        assertEquals("headline", started(home, VideoPlayerActivity.class).getStringExtra("type"));
        // Reset first, so the 2 read after the click can only have been set by the customise
        // button.
        AppUtils.PersonalizeScreen = 0;
        click(home, R.id.customize);
        assertEquals(app.getAccessToken(), started(home, CustomizePreferencesActivity.class).getStringExtra("token"));
        assertEquals(2, AppUtils.PersonalizeScreen);

        // no microphone permission yet: it is asked for, and granting it goes on to voice search
        click(home, R.id.speak);
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        assertEquals(RECORD_AUDIO, ask.requestedPermissions[0]);
        // The shadow records the request but does not answer it, so the test grants the permission
        // and delivers the result by hand, as the system would.
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent voice = started(home, VoiceSearchActivity.class);
        // Cleared so the null check after the cancelled result sees only what that result started.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(voice, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(home).receiveResult(voice, Activity.RESULT_OK, new Intent());
        started(home, VideoPlayerActivity.class);
    }

    @Test
    public void grantedLocationChecksTheUserStateByGeocoderOrNearestCapital() throws Exception {
        PlayNewsCastActivity home = home(new Intent());
        TestHost.await(() -> app.getSettings() != null && app.getVideoModelsList().size() > 0);
        // The last request made at launch is the one granted here; the result below passes two
        // grants, one per requested permission.
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        Address address = new Address(Locale.ENGLISH);
        address.setAdminArea("Karnataka");
        Geo.found.add(address);
        Fix.fix = new Location("gps");
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestHost.await(() -> checked().contains("Karnataka"));

        // With the Geocoder returning nothing, the state has to come from the coordinates alone: a
        // location near Kolkata must check West Bengal.
        Geo.found.clear();
        Fix.fix.setLatitude(22.57);   // Kolkata
        Fix.fix.setLongitude(88.36);
        home.setLocation();
        TestHost.await(() -> checked().contains("West Bengal"));
    }

    // Names of the states whose "is_check" is "Yes"; a null cities array gives an empty list.
    private List<String> checked() throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray states = app.getCities();
        for (int i = 0; states != null && i < states.length(); i++) {
            if ("Yes".equals(states.getJSONObject(i).getString("is_check"))) {
                names.add(states.getJSONObject(i).getString("state_name"));
            }
        }
        return names;
    }

    @Test
    public void pushAndDeepLinksRouteToTheirScreens() {
        // With "wzrk_acct_id" present, a "screen" of "setting" opens the menu at launch and
        // "personalise" later opens personalisation.
        PlayNewsCastActivity home = home(new Intent().putExtra("wzrk_acct_id", "a").putExtra("screen", "setting"));
        started(home, MenuActivity.class);
        home.onNewIntent(new Intent().putExtra("wzrk_acct_id", "a").putExtra("screen", "personalise"));
        started(home, CustomizePreferencesActivity.class);
        // Without "wzrk_acct_id" the same "screen" extra starts nothing.
        home.onNewIntent(new Intent().putExtra("screen", "setting"));
        assertNull(shadowOf(home).getNextStartedActivity());

        Intent player = started(home(new Intent().putExtra("deeplink", true).putExtra("fromnotification", true)), VideoPlayerActivity.class);
        assertTrue(player.getBooleanExtra("deeplink", false));
        assertTrue(player.getBooleanExtra("fromnotification", false));
        assertTrue(started(home(new Intent().putExtra("offline", true)), VideoPlayerActivity.class).getBooleanExtra("offline", false));
    }

    @Test
    public void finishBroadcastWithHomeShowsSavedUntilBack() throws Exception {
        PlayNewsCastActivity home = home(new Intent());
        TextView title = home.findViewById(R.id.title);
        String saved = home.getString(R.string.your_preferences_have_now_been_saved);
        app.sendBroadcast(new Intent("finish"));
        // An always-true condition gives the broadcast a turn to be handled before the title is
        // checked: without the "home" extra the title must stay as it was.
        TestHost.await(() -> true);
        assertNotEquals(saved, title.getText().toString());
        app.sendBroadcast(new Intent("finish").putExtra("home", true));
        TestHost.await(() -> saved.equals(title.getText().toString()));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.customize).getVisibility());
        // The first back restores the customised-channel title and keeps home open; only the
        // second finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.you_customized_news_channel), title.getText().toString());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void updateDialogOnlyWhenTheLatestVersionIsAboveTheInstalledOne() {
        home(new Intent());
        // With the stored latest version left unset, no update dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        // The test relies on the installed version being below 2, so this value makes the next
        // home screen show the dialog.
        app.getPrefs().edit().putInt("android_latest_version", 2).commit();
        home(new Intent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
