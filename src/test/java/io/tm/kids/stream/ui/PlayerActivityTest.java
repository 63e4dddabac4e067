/*
 * Runs PlayerActivity under Robolectric for channel UCa against a site built from CATALOGUE, which
 * site() starts and stop() stops for each test. Setting youtube.player.video.millis to 3000 makes
 * ClockPlayer end each video three seconds after it starts. The tests check the recorded view
 * times, that reaching the daily limit finishes the player and opens TimeOverActivity, and that
 * the control-limit setting locks the list.
 */
package io.tm.kids.stream.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import io.tm.kids.stream.TestSupport;
import io.tm.kids.stream.common.DBController;
import io.tm.kids.stream.common.SPController;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.data.HistoryItem;
import io.tm.kids.stream.data.VideoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PlayerActivityTest extends TestSupport {
    HttpServer server;
    DBController db;
    String today = Util.getDateDefaultString(System.currentTimeMillis());

    @Before
    public void site() throws Exception {
        server = site(CATALOGUE);
        // This is set before play() because ClockPlayer reads the length at each loadVideo. When
        // it is unset, ClockPlayer uses 60000 ms and the waits below stretch to minutes.
        System.setProperty("youtube.player.video.millis", "3000");
        db = app().getDBController();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private PlayerActivity play() throws Exception {
        Intent intent = new Intent(app(), PlayerActivity.class).putExtra("data_channel_item", channel("UCa", 1, "en"));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        waitFor(() -> player.current == 0);
        return player;
    }

    @Test
    public void playsTheChannelsVideosInTurnAndRecordsTheTimeWatched() throws Exception {
        PlayerActivity player = play();
        assertEquals(2, player.lv.getAdapter().getItemCount());
        assertEquals("A one", texts(row(player.lv, 0)).get(0));

        // va2 is complete only once both 3000 ms videos have played, about six seconds after
        // play() returns.
        waitFor(() -> db.getVideoItem("va2") != null && db.getVideoItem("va2").isViewComplete());

        VideoItem first = db.getVideoItem("va1");
        assertTrue(first.isViewComplete());
        assertEquals(1, first.getViewCount());
        // The window tops out at 3000 ms, the largest position ClockPlayer reports for this
        // length, and allows 200 ms below it.
        assertTrue(first.getViewTime() >= 2800 && first.getViewTime() <= 3000);
        long watched = db.getHistoryItem(today).getViewTime();
        // Two videos at 2800–3000 ms each give a day total of 5600–6000 ms.
        assertTrue(watched >= 5600 && watched <= 6000);
        assertEquals(2, db.getVideoHistoryList().size());
    }

    @Test
    public void reachingTheLimitWhileWatchingOpensTimeOver() throws Exception {
        app().getSPController().setTimeLimitSettings(1);
        // Today's record starts 1000 ms under TIME_LIMITS[1], the limit this test pairs with
        // setting 1. About one second of the 3000 ms video therefore crosses the limit before the
        // video ends.
        db.insertOrUpdateHistoryItem(new HistoryItem(today).setViewTime(SPController.TIME_LIMITS[1] - 1000));
        PlayerActivity player = play();

        waitFor(() -> player.isFinishing());

        next(player, TimeOverActivity.class);
        assertTrue(db.getHistoryItem(today).getViewTime() >= SPController.TIME_LIMITS[1]);
    }

    @Test
    public void controlLimitLocksTheList() throws Exception {
        app().getSPController().setSettingsControlLimit(true);
        PlayerActivity player = play();

        row(player.lv, 1).performClick();

        assertTrue(player.adapter.isLockMode());
        // Row 1 is the second video, but the locked list keeps current at 0.
        assertEquals(0, player.current);
    }
}
