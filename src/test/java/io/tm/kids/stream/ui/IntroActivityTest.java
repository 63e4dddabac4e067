/*
 * Checks how the launcher screen syncs the channel list against a local database file and storage
 * directory, both named through system properties. Before each test, a remote list with UCa and
 * UCn is written under lists/ in a temp directory. A database file is also written, giving version
 * 7 and a gs address for that list. The storage property is the temp directory above lists/,
 * matching the path part of the address. Each test launches the launcher screen, waits until it
 * starts the next activity, and checks that screen and the stored channels.
 */
package io.tm.kids.stream.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import io.tm.kids.stream.TestSupport;
import io.tm.kids.stream.common.DBController;
import io.tm.kids.stream.common.SPController;
import io.tm.kids.stream.data.ChannelItem;
import io.tm.kids.stream.data.HistoryItem;
import io.tm.kids.stream.common.Util;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class IntroActivityTest extends TestSupport {
    DBController db;
    SPController sp;

    @Before
    public void remote() throws Exception {
        db = app().getDBController();
        sp = app().getSPController();
        File list = write("lists/channels.json", "[{\"channel_id\":\"UCa\",\"channel_category\":1,\"channel_title\":\"Remote A\","
                + "\"channel_thumbnail\":\"remote.png\",\"channel_country\":\"en\"},"
                + "{\"channel_id\":\"UCn\",\"channel_category\":2,\"channel_title\":\"New\",\"channel_country\":\"es\"}]");
        System.setProperty("firebase.storage.dir", list.getParentFile().getParent());
        System.setProperty("firebase.database.file", write("db.json",
                "{\"version_info\":{\"KIDS_STREAM\":{\"version\":\"7\",\"list_url\":\"gs://bucket/lists/channels.json\"}}}").getPath());
    }

    /**
     * peek leaves the started intent in place, so next can still take it and check its class.
     */
    private Activity splashEnds() throws Exception {
        Activity intro = launch();
        waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
        return intro;
    }

    @Test
    public void newVersionMergesTheListThenOpensMain() throws Exception {
        // UCa starts with its own thumbnail and category 2; UCu, in category 7, and UCx, in
        // category 1, are absent from the remote list.
        db.insertOrUpdateChannelItem(channel("UCa", 2, "en").setChannelThumbnail("own.png"));
        db.insertOrUpdateChannelItem(channel("UCu", 7, "en"));
        db.insertOrUpdateChannelItem(channel("UCx", 1, "en"));

        next(splashEnds(), MainActivity.class);

        // Version 7 is new, so the list is merged. UCa takes the remote category and title but
        // keeps its stored thumbnail, and UCn is added. UCu in category 7 survives, while UCx is
        // removed. The version is saved and the language setting reads en.
        ChannelItem updated = db.getChannelItem("UCa");
        assertEquals(1, updated.getChannelCategory());
        assertEquals("Remote A", updated.getChannelTitle());
        assertEquals("own.png", updated.getChannelThumbnail());
        assertEquals("New", db.getChannelItem("UCn").getChannelTitle());
        assertEquals(7, db.getChannelItem("UCu").getChannelCategory());
        assertNull(db.getChannelItem("UCx"));
        assertEquals("7", sp.getChannelListVersion());
        assertEquals("en", sp.getLanguageSettings());
    }

    @Test
    public void sameVersionOpensMainWithoutDownloading() throws Exception {
        // With version 7 already stored nothing is fetched: UCx keeps its title and UCa is never
        // added.
        sp.setChannelListVersion("7");
        db.insertOrUpdateChannelItem(channel("UCx", 1, "en"));

        next(splashEnds(), MainActivity.class);

        assertEquals("Title UCx", db.getChannelItem("UCx").getChannelTitle());
        assertNull(db.getChannelItem("UCa"));
    }

    /**
     * No readable database, no version node, an empty list address and a missing list file: the
     * app still opens, with the stored channels.
     */
    @Test
    public void failedSyncStillOpensMain() throws Exception {
        db.insertOrUpdateChannelItem(channel("UCx", 1, "en"));
        // null becomes an empty database path; the others are wrapped under version_info and
        // KIDS_STREAM, with single quotes turned into double quotes. Each case launches afresh.
        for (String remote : new String[]{null, "{}", "{'version':'8','list_url':''}", "{'version':'8','list_url':'gs://bucket/none.json'}"}) {
            System.setProperty("firebase.database.file", remote == null ? "" :
                    write("db.json", ("{'version_info':{'KIDS_STREAM':" + remote + "}}").replace('\'', '"')).getPath());

            next(splashEnds(), MainActivity.class);
        }
        assertEquals("Title UCx", db.getChannelItem("UCx").getChannelTitle());
    }

    @Test
    public void limitOverOpensTimeOver() throws Exception {
        // The stored version skips the sync, and today's view time equals limit 1, so the launcher
        // hands over to the time-over screen instead of main.
        sp.setChannelListVersion("7");
        sp.setTimeLimitSettings(1);
        db.insertOrUpdateHistoryItem(new HistoryItem(Util.getDateDefaultString(System.currentTimeMillis())).setViewTime(SPController.TIME_LIMITS[1]));

        next(splashEnds(), TimeOverActivity.class);
    }
}
