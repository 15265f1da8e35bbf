/*
 * Robolectric tests that drive VoiceSearchActivity from its microphone permission request through
 * speech recognition, the server lookup and the results list, then into the video player. Words
 * are fed to the screen through the shadow speech recogniser's result callback. The activity
 * answers on later main-looper ticks, so each test polls with TestHost.awaitTicking until a view,
 * toast or recogniser appears. The server field is shared with the @After method, which stops
 * whatever server is still running once background work has been finished.
 */
package com.app.editorji;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    private final AppController app = AppController.getInstance();
    private StubServer server;

    @After
    public void stop() throws Exception {
        TestHost.finishBackground();
        // Two tests never set this field and one clears it after stopping the server itself, hence
        // the null check.
        if (server != null) server.stop();
    }

    /** The search screen as the players open it, with the record permission, listening once its hint is up. */
    private VoiceSearchActivity listen() throws Exception {
        server = TestHost.startServer();
        return listening();
    }

    /**
     * The permission is granted before setup so the activity need not ask for it. The recogniser
     * is created after setup returns, so this waits for it; it also serves the test that brings
     * its own answering server.
     */
    private VoiceSearchActivity listening() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceSearchActivity a = Robolectric.buildActivity(VoiceSearchActivity.class).setup().get();
        TestHost.awaitTicking(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        return a;
    }

    /** What the host's recogniser heard, handed to ai.api's listener as the platform does. */
    private static void hear(String words) {
        Bundle b = new Bundle();
        // A single recognised phrase becomes a one-element results list under the key the platform
        // uses.
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        // "Latest" means the recogniser the activity made most recently, which matters once
        // ShadowSpeechRecognizer.reset has cleared the earlier one.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(b);
    }

    private static String name(RecyclerView list, int row) {
        // getChildAt only sees rows that are laid out, so the list must be measured and laid out
        // before this is called.
        return ((TextView) list.getChildAt(row).findViewById(R.id.txt_news_headline)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void spokenQueryListsServerMatchesAndPlaysOne() throws Exception {
        server = TestHost.startServer();
        VoiceSearchActivity a = Robolectric.buildActivity(VoiceSearchActivity.class).setup().get();
        // asks for the microphone first; a refusal explains and asks again
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The activity asks for RECORD_AUDIO alone, under request code 3; the later assertions
        // rely on that code.
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        assertEquals(3, asked.requestCode);
        a.onRequestPermissionsResult(3, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog click posts its work, so the looper is idled before checking that a second
        // request was made.
        shadowOf(Looper.getMainLooper()).idle();
        // A new request object, rather than the first one, proves the permission was asked for
        // again.
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        assertEquals(3, shadowOf(a).getLastRequestedPermission().requestCode);
        // The shadow app is granted the permission first, so any check the activity makes agrees
        // with the GRANTED result delivered next.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        a.onRequestPermissionsResult(3, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The first hint shows at once, while the second waits until the recogniser exists.
        assertTrue(shown(a, R.id.ln_hintview1));
        TestHost.awaitTicking(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        assertTrue(shown(a, R.id.ln_hintview2));

        hear("cricket and hockey news");
        TextView query = a.findViewById(R.id.txt_resolve_query);
        // The server answer arrives asynchronously, so the test waits for the third hint before
        // reading the query views.
        TestHost.awaitTicking(() -> shown(a, R.id.ln_hintview3));
        assertEquals("cricket and hockey news", query.getText().toString());
        assertEquals("cricket and hockey news", ((TextView) a.findViewById(R.id.txt_hint_4)).getText().toString());
        RecyclerView list = a.findViewById(R.id.recyclerViewVideolist);
        // The stub server returns two matches for this phrase, in the order asserted below.
        assertEquals(2, list.getAdapter().getItemCount());
        // measure(0, 0) passes UNSPECIFIED specs, and the 1080x1920 layout then creates the row
        // views that name() reads.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("India win the cricket series", name(list, 0));
        assertEquals("Hockey team reaches the final", name(list, 1));

        // Clicking row 1 should start the player with position 1 and leave the static
        // Constants.videos holding the listed videos.
        list.getChildAt(1).findViewById(R.id.rl_item).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity2.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals("Hockey team reaches the final", Constants.videos.get(1).getVideoName());
        // the played list holds the rows' own videos
        TestHost.rebindKeepsTheLatestThumbnail(list, Constants.videos, R.id.img_videothumbnail);
    }

    @Test
    public void unmatchedQueryShowsNotFoundAndServerError() throws Exception {
        VoiceSearchActivity a = listen();
        hear("zebra quantum");
        TextView query = a.findViewById(R.id.txt_resolve_query);
        // A query with no match shows a toast, so the test waits for one to appear.
        TestHost.awaitTicking(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No news found for \"zebra quantum\"", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.data_not_found_voice_search), query.getText().toString());
        // On no match the third hint stays hidden and the mic button returns.
        assertTrue(!shown(a, R.id.ln_hintview3) && shown(a, R.id.rl_mic));
    }

    @Test
    public void closingTheScreenEndsItsLoopingAnimations() throws Exception {
        // With the choreographer paused, no animation frame runs, so looping animators stay
        // running. The count taken first is a baseline that excludes animators started elsewhere.
        ShadowChoreographer.setPaused(true);
        int running = TestHost.endlessAnimators();
        server = TestHost.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<VoiceSearchActivity> ctl = Robolectric.buildActivity(VoiceSearchActivity.class).setup();
        // Setup starts three endless animators on this screen.
        assertEquals(running + 3, TestHost.endlessAnimators());
        // After the full teardown the count must return to the baseline.
        ctl.pause().stop().destroy();
        assertEquals(running, TestHost.endlessAnimators());
    }

    @Test
    public void anAnswerThatIsNotOkOffersMicAgain() throws Exception {
        // A local server that answers every request with this body, whose status code is 206
        // rather than 200.
        HttpServer ai = TestHost.answering("{\"result\":{\"resolvedQuery\":\"cricket\",\"fulfillment\":{\"speech\":\"\"}},"
                + "\"status\":{\"code\":206,\"errorType\":\"partial_content\"}}");
        // listening() rather than listen(), because this test's server is the answering one.
        VoiceSearchActivity a = listening();
        hear("cricket");
        TestHost.awaitTicking(() -> shown(a, R.id.rl_mic));
        assertEquals(app.getString(R.string.data_not_found_voice_search),
                ((TextView) a.findViewById(R.id.txt_resolve_query)).getText().toString());
        // Stopped here, because the @After method only stops the server field.
        ai.stop(0);
    }

    @Test
    public void recogniserOrServerFailureOffersMicAgain() throws Exception {
        VoiceSearchActivity a = listen();
        // The error is handled at once, so the mic button is shown without waiting.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_AUDIO);
        assertTrue(shown(a, R.id.rl_mic));

        // the mic restarts listening; the server is gone when the words arrive
        ShadowSpeechRecognizer.reset();
        a.findViewById(R.id.img_mic).performClick();
        assertTrue(!shown(a, R.id.rl_mic) && shown(a, R.id.ln_hintview1));
        TestHost.awaitTicking(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        // The server stops before the words arrive, so the lookup fails, and the field is cleared
        // so @After skips it.
        server.stop();
        server = null;
        hear("cricket");
        TestHost.awaitTicking(() -> shown(a, R.id.rl_mic));
        assertTrue(!shown(a, R.id.ln_hintview3) && !shown(a, R.id.ln_hintview4));
        // A failed request shows no toast, unlike the no-match case.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
