/*
 * Checks that the package's launcher intent opens the home screen, with its play button visible
 * and its headline, customise and speak controls labelled, while the stub server runs.
 */
package com.app.editorji;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void finish() throws Exception {
        TestHost.finishBackground();
    }

    @Test
    public void launcherIntentOpensHomeWithItsControls() throws Exception {
        // The Robolectric application must be the AppController singleton, or state set through
        // one would not be seen through the other.
        assertSame(RuntimeEnvironment.getApplication(), AppController.getInstance());
        TestHost.startServer();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded from the intent's component rather than named, so the manifest's
        // launcher entry is what gets tested.
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertEquals(PlayNewsCastActivity.class, home.getClass());
        assertEquals(View.VISIBLE, home.findViewById(R.id.playnewscast).getVisibility());
        // Labels are compared with English text, so the check depends on the English strings being
        // in use.
        assertEquals("Headlines", ((TextView) home.findViewById(R.id.headlines)).getText().toString());
        assertEquals("Customise", ((TextView) home.findViewById(R.id.customize)).getText().toString());
        assertEquals("Speak", ((TextView) home.findViewById(R.id.speak)).getText().toString());
    }
}
