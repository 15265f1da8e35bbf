/*
 * Drives the video search screen end to end under Robolectric against the stub server. open()
 * starts the server, follows the menu's search button to the screen and waits for its list to
 * fill. Each test then types into the search field, reads the adapter's data or the laid-out
 * cards, and taps. The server field is set by open() and shut down in stop() after each test, once
 * TestHost has finished background work.
 */
package com.app.editorji;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.adapter.PopularSearchCardAdapter;
import com.app.models.VideoModels;
import com.app.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopularSearchTest {

    private StubServer server;

    @After
    public void stop() throws Exception {
        TestHost.finishBackground();
        if (server != null) server.stop();
    }

    /** The search screen as the menu's search opens it, once the server's videos are in. */
    private PopularSearchActivity open() throws Exception {
        server = TestHost.startServer();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.search).performClick();
        // Under Robolectric the click only records the started intent, so the screen is built from
        // that intent here, carrying whatever extras the menu put on it.
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(PopularSearchActivity.class.getName(), open.getComponent().getClassName());
        PopularSearchActivity a = Robolectric.buildActivity(PopularSearchActivity.class, open).setup().get();
        // The videos arrive asynchronously; without this wait the assertions would see an empty
        // adapter.
        TestHost.await(() -> adapter(a).getItemCount() > 0);
        return a;
    }

    private static PopularSearchCardAdapter adapter(PopularSearchActivity a) {
        return (PopularSearchCardAdapter) ((RecyclerView) a.findViewById(R.id.list)).getAdapter();
    }

    private static List<String> names(PopularSearchActivity a) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's current data, so after setText it gives the filtered list; the tests
        // read it without waiting, so the filter applies on the text change itself.
        for (VideoModels v : adapter(a).getData()) names.add(v.getVideoName());
        return names;
    }

    @Test
    public void typedWordsNarrowServerVideosAndTapPlaysShownList() throws Exception {
        PopularSearchActivity a = open();
        // every video of the user's language from category-videos, once each
        List<String> all = names(a);
        assertEquals(24, all.size());
        // A set of the same names having the same size means no video is listed twice.
        assertEquals(all.size(), new HashSet<>(all).size());
        assertTrue(all.contains("Cheaper 5G phones arrive"));

        ((EditText) a.findViewById(R.id.searchtext)).setText("record");
        assertEquals(java.util.Arrays.asList("City marathon draws record runners", "Markets close at a record high"), names(a));
        RecyclerView list = a.findViewById(R.id.list);
        // Nothing lays the list out by itself in these tests; measuring and laying it out at 1080
        // by 1920 makes the cards exist as children so getChildAt can reach them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Markets close at a record high",
                ((TextView) list.getChildAt(1).findViewById(R.id.newsTitle)).getText().toString());
        list.getChildAt(1).findViewById(R.id.thumbnail_news_cast).performClick();

        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity2.class.getName(), play.getComponent().getClassName());
        // The position sent is the card's index in the filtered list, 1, not its index among all
        // 24, and Constants.videos holds just the two shown, so the two agree.
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals(2, Constants.videos.size());
        assertEquals("Markets close at a record high", Constants.videos.get(1).getVideoName());
    }

    @Test
    public void filterIgnoresCaseAndSpacesAndEmptyTextShowsAll() throws Exception {
        PopularSearchActivity a = open();
        int all = adapter(a).getItemCount();
        EditText search = a.findViewById(R.id.searchtext);
        // Upper case and spaces around the word still match the one cricket story.
        search.setText("  CRICKET ");
        assertEquals(java.util.Collections.singletonList("India win the cricket series"), names(a));
        search.setText("no such story");
        assertEquals(0, adapter(a).getItemCount());
        search.setText("");
        assertEquals(all, adapter(a).getItemCount());
    }

    @Test
    public void aRecycledCardKeepsItsOwnThumbnail() throws Exception {
        PopularSearchActivity a = open();
        RecyclerView list = a.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TestHost.rebindKeepsTheLatestThumbnail(list, adapter(a).getData(), R.id.thumbnail_news_cast);
    }
}
