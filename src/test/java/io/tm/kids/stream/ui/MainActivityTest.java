/*
 * Drives the home screen over seven stored channels, with en as the language setting. Four are in
 * category 1 with en, and one of them, UC3, is cut off. One is in category 1 with es, and one each
 * is in category 7 with en and with es. The tests read main.list through ids, which sees filler
 * entries as well as channels. They check the home row, the my-channel menu and the language
 * buttons. They also check that taps start the search or player screen and that channels without
 * artwork are filled in from a local site.
 */
package io.tm.kids.stream.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import io.tm.kids.stream.R;
import io.tm.kids.stream.TestSupport;
import io.tm.kids.stream.common.DBController;
import io.tm.kids.stream.data.ChannelItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends TestSupport {
    DBController db;

    @Before
    public void channels() {
        db = app().getDBController();
        // Only UC1 has a thumbnail, a banner and a current channel time, which matters to the
        // artwork test.
        db.insertOrUpdateChannelItem(channel("UC1", 1, "en").setChannelThumbnail("t").setChannelBanner("b").setChannelAt(System.currentTimeMillis()));
        db.insertOrUpdateChannelItem(channel("UC2", 1, "en"));
        db.insertOrUpdateChannelItem(channel("UC3", 1, "en").setChannelCutOff(true));
        db.insertOrUpdateChannelItem(channel("UC4", 1, "en"));
        db.insertOrUpdateChannelItem(channel("UC5", 1, "es"));
        db.insertOrUpdateChannelItem(channel("UC6", 7, "en"));
        db.insertOrUpdateChannelItem(channel("UC7", 7, "es"));
        app().getSPController().setLanguageSettings("en");
    }

    private static List<String> ids(MainActivity main) {
        List<String> ids = new ArrayList<>();
        for (ChannelItem item : main.list) ids.add(item.getChannelId());
        return ids;
    }

    @Test
    public void homeRowShowsTheCategoryInTheLanguageWithAnAnimatedThirdSlot() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // UC3 does not appear, es and category 7 channels are left out, and the third slot is the
        // entry id_channel_lottie, whose row shows the animation view.
        assertEquals(List.of("UC1", "UC2", "id_channel_lottie", "UC4"), ids(main));
        assertEquals(4, main.channelView.getAdapter().getItemCount());
        assertEquals(List.of("Title UC1"), texts(row(main.channelView, 0)));
        assertEquals(View.VISIBLE, row(main.channelView, 2).findViewById(R.id.lottie).getVisibility());
    }

    @Test
    public void myChannelMenuShowsAllLanguagesAndTheAddCellLast() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.layout_menu_my_channel).performClick();

        // The my-channel menu lists category 7 in both languages and hides the language buttons;
        // it ends with the lottie slot and an add cell, and tapping the add cell, row 3, opens
        // search.
        assertEquals(List.of("UC6", "UC7", "id_channel_lottie", "id_channel_add"), ids(main));
        assertEquals(View.GONE, main.findViewById(R.id.button_en).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.button_es).getVisibility());
        row(main.channelView, 3).performClick();
        next(main, SearchActivity.class);
    }

    @Test
    public void languageButtonReloadsTheRowAndMarksTheActiveLanguage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.button_es).performClick();

        // Pressing es stores the language, reloads the row with only UC5, and disables the button
        // of the active language while enabling the other.
        assertEquals(List.of("UC5"), ids(main));
        assertEquals("es", app().getSPController().getLanguageSettings());
        assertFalse(main.findViewById(R.id.button_es).isEnabled());
        assertTrue(main.findViewById(R.id.button_en).isEnabled());
    }

    @Test
    public void channelsWithoutArtworkGetItFromTheChannelPage() throws Exception {
        // UCa has no artwork, and its id matches the first channel of CATALOGUE, which the local
        // site serves on a free port.
        db.insertOrUpdateChannelItem(channel("UCa", 1, "en"));
        HttpServer server = site(CATALOGUE);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

            // UCa sits at index 4, after the four home entries. The wait covers the page fetch.
            // Afterwards the stored row has thumbnail, banner and a channel time within the last
            // minute, while UC1, which had artwork, keeps its thumbnail.
            waitFor(() -> "https://img.test/a.png".equals(main.list.get(4).getChannelThumbnail()));
            ChannelItem stored = db.getChannelItem("UCa");
            assertEquals("https://img.test/a.png", stored.getChannelThumbnail());
            assertEquals("https://img.test/a-banner.png", stored.getChannelBanner());
            assertTrue(System.currentTimeMillis() - stored.getChannelAt() < 60000);
            assertEquals("t", db.getChannelItem("UC1").getChannelThumbnail());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void tappingAChannelOpensThePlayerWithIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Row 1 is UC2, and the player screen receives that channel.
        row(main.channelView, 1).performClick();

        PlayerActivity player = next(main, PlayerActivity.class);
        assertEquals("UC2", player.channelItem.getChannelId());
    }
}
