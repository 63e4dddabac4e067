/*
 * Seeds today's history with 65 minutes and yesterday's with 5, then checks SettingsActivity's
 * time texts and day paging. It also checks that the limit and control radio buttons save into
 * SPController, and that the history and channel-manager buttons open their activities.
 */
package io.tm.kids.stream.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import io.tm.kids.stream.R;
import io.tm.kids.stream.TestSupport;
import io.tm.kids.stream.common.DBController;
import io.tm.kids.stream.common.SPController;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.data.HistoryItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends TestSupport {

    private static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDailyAndAverageTimeAndSavesTheLimits() throws Exception {
        long now = System.currentTimeMillis();
        DBController db = app().getDBController();
        // 65 × 60000 ms is 3,900,000 ms, shown as 1:05:00 with an hour part.
        db.insertOrUpdateHistoryItem(new HistoryItem(Util.getDateDefaultString(now)).setViewTime(65 * 60000));
        // 86400000 ms is 24 hours, which puts this record on the previous day.
        db.insertOrUpdateHistoryItem(new HistoryItem(Util.getDateDefaultString(now - 86400000)).setViewTime(5 * 60000));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals("1:05:00", text(settings, R.id.text_time_today));
        // The average of the two days, (65 + 5) / 2 = 35 minutes, is shown without an hour part.
        assertEquals("35:00", text(settings, R.id.text_time_total));
        // Today is the newest recorded day, so there is no next day to page to.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.button_next).getVisibility());
        settings.findViewById(R.id.button_prev).performClick();
        // After paging back, the text shows yesterday's 5 minutes and the date label follows.
        assertEquals("5:00", text(settings, R.id.text_time_today));
        assertEquals(Util.getDateString(now - 86400000), text(settings, R.id.text_date));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_next).getVisibility());

        settings.findViewById(R.id.radio_limit_2).performClick();
        settings.findViewById(R.id.radio_on).performClick();
        SPController sp = app().getSPController();
        assertEquals(2, sp.getTimeLimitSettings());
        assertTrue(sp.isSettingsControlLimit());

        settings.findViewById(R.id.button_history).performClick();
        next(settings, HistoryActivity.class);
        settings.findViewById(R.id.button_channel_manager).performClick();
        next(settings, ChannelManagerActivity.class);
    }
}
