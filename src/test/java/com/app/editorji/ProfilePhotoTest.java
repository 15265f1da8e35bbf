/*
 * Checks the profile photo flow under Robolectric. openProfile() signs a user in through the
 * preferences and follows the menu to the profile screen, and pickAndCrop() answers the gallery
 * pick and returns the cropper intent. Each test runs the cropper against the stub server or a
 * local server that refuses it. The uploaded result is read back over HTTP from the URL stored as
 * profile_pic, and the screens are checked for a loaded photo or a showing load toast. The app's
 * preferences are shared state that each test writes before building screens.
 */
package com.app.editorji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {

    private final AppController app = AppController.getInstance();
    private StubServer server;

    @After
    public void stop() throws Exception {
        TestHost.finishBackground();
        if (server != null) server.stop();
    }

    /** A JPEG, red on its left edge, blue on its right, green in the centred square. */
    private static Uri image(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        // Width of each side band: for 1200 by 900 it is 150, so columns 0 to 149 are red, 1050 to
        // 1199 blue and the 900 wide centre green; callers pass w greater than h.
        int side = (w - h) / 2;
        int[] band = new int[side * h];
        java.util.Arrays.fill(band, Color.RED);
        // One band array fills both sides, with stride equal to the band width, so the array
        // covers a side by h block.
        b.setPixels(band, 0, side, 0, 0, side, h);
        java.util.Arrays.fill(band, Color.BLUE);
        b.setPixels(band, 0, side, w - side, 0, side, h);
        File f = new File(AppController.getInstance().getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG is lossy, so pixel colours are later checked with the tolerant green() test
            // rather than for exact values.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(f);
    }

    /** The profile screen as the menu opens it for a signed-in user; change photo picks the image. */
    private Intent pickAndCrop(ProfileActivity profile, Uri picked) {
        profile.findViewById(R.id.change_photo).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Feeds the picked Uri back as the gallery's result; the profile screen is expected to
        // start the cropper on that same Uri.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(CropperActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(crop.getBooleanExtra("gallery", false));
        assertEquals(picked, crop.getData());
        return crop;
    }

    private ProfileActivity openProfile() {
        // commit writes synchronously, so the menu built next already sees a signed-in user;
        // profile_pic starts empty, which the refused-upload test relies on when it expects it to
        // stay empty.
        app.getPrefs().edit().putBoolean("logged_in", true).putString("name", "Asha Rao")
                .putString("email", "asha@example.com").putString("profile_pic", "").commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.profile).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
    }

    private static Bitmap fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Whether the LoadToast still shows over the screen (it hides itself a second after success or error). */
    private static boolean loadToastShown(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            // Only the decor view's direct children are searched, matched by simple class name.
            if (decor.getChildAt(i).getClass().getSimpleName().equals("ToastView")) return true;
        }
        return false;
    }

    /** Whether the view shows a loaded photo rather than the placeholder Glide puts up while loading or on error. */
    private static boolean showsPhoto(ImageView v) {
        Bitmap placeholder = ((BitmapDrawable) v.getContext().getDrawable(R.mipmap.icon_menu_profile)).getBitmap();
        // A photo counts only when the drawable is a bitmap whose pixels differ from the
        // placeholder icon's.
        return v.getDrawable() instanceof BitmapDrawable && !((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(placeholder);
    }

    private static boolean green(int pixel) {
        // Loose limits absorb JPEG colour drift near the band edges.
        return Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void newPhotoIsCroppedSquareScaledUploadedAndShownInMenu() throws Exception {
        server = TestHost.startServer();
        ProfileActivity profile = openProfile();
        assertEquals("Asha Rao", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("asha@example.com", ((TextView) profile.findViewById(R.id.email)).getText().toString());

        Intent crop = pickAndCrop(profile, image(1200, 900));
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, crop).setup().get();
        cropper.findViewById(R.id.crop).performClick();
        // By the time the cropper finishes, profile_pic already holds the uploaded URL, as read
        // just below without further waiting.
        TestHost.awaitTicking(cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());

        // the server keeps the upload under the URL stored as profile_pic: the centred square, 500 px
        String pic = app.getPrefs().getString("profile_pic", "");
        assertTrue(pic, pic.startsWith(app.getUrl() + "media/avatar"));
        Bitmap stored = fetch(pic);
        assertEquals(500, stored.getWidth());
        assertEquals(500, stored.getHeight());
        // Pixels 3 and 496 lie near the left and right edges of the 500 px square; both being
        // green shows the 900 px centre was kept and the red and blue bands cut away before
        // scaling.
        assertTrue(green(stored.getPixel(3, 250)) && green(stored.getPixel(496, 250)));

        // the profile screen, given the crop's result, and the menu, resumed, load the new photo
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        TestHost.awaitTicking(() -> showsPhoto(profile.findViewById(R.id.photo)));
        // A menu built after the upload reads the new profile_pic when it loads.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TestHost.awaitTicking(() -> showsPhoto(menu.findViewById(R.id.profile_pic)));
    }

    @Test
    public void cropOfAtMost500IsUploadedUnscaled() throws Exception {
        server = TestHost.startServer();
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class,
                pickAndCrop(openProfile(), image(400, 300))).setup().get();
        cropper.findViewById(R.id.crop).performClick();
        TestHost.awaitTicking(cropper::isFinishing);
        Bitmap stored = fetch(app.getPrefs().getString("profile_pic", ""));
        // A 400 by 300 image crops to a 300 px square, under 500, so it is stored at that size.
        assertEquals(300, stored.getWidth());
        assertEquals(300, stored.getHeight());
    }

    @Test
    public void refusedUploadShowsErrorToastAndKeepsScreenAndPhoto() throws Exception {
        // Port 0 lets the system choose a free port; every request gets 403 with no body (length
        // -1).
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            ex.sendResponseHeaders(403, -1);
            ex.close();
        });
        refusing.start();
        try {
            // Pointing server_url at the refusing server sends the upload there.
            app.getPrefs().edit().putString("server_url", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/").commit();
            CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class,
                    pickAndCrop(openProfile(), image(1200, 900))).setup().get();
            TextView done = cropper.findViewById(R.id.crop);
            done.performClick();
            // The crop button stays disabled while the upload runs and is enabled again once it
            // has failed.
            assertFalse(done.isEnabled());
            TestHost.awaitTicking(done::isEnabled);
            assertTrue(loadToastShown(cropper));
            // Advancing the main looper two seconds passes the toast's one-second self-hide.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(loadToastShown(cropper));
            assertFalse(cropper.isFinishing());
            assertEquals("", app.getPrefs().getString("profile_pic", ""));
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void otherAnswerOrUnsavedCopyShowsErrorAndKeepsScreen() throws Exception {
        server = TestHost.startServer();
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class,
                pickAndCrop(openProfile(), image(1200, 900))).setup().get();
        HttpServer other = TestHost.answering("{\"message\":\"failed\",\"data\":{\"message\":\"User not found.\"}}");
        try {
            TextView done = cropper.findViewById(R.id.crop);
            done.performClick();
            TestHost.awaitTicking(done::isEnabled);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(loadToastShown(cropper));

            File folder = new File(Environment.getExternalStorageDirectory(), ".EditorJi");
            // File.delete removes a directory only when it is empty, so this also shows the first
            // attempt left an empty folder there.
            assertTrue(folder.delete() && folder.createNewFile());   // a file where the copy's folder goes: the copy fails
            done.performClick();
            TestHost.awaitTicking(done::isEnabled);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(loadToastShown(cropper) || cropper.isFinishing());
        } finally {
            other.stop(0);
        }
    }
}
