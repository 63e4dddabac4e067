/*
 * Checks the daily viewing limit, which compares the limit index chosen in SPController with
 * today's total view time in the history table. One test shows the main and search screens handing
 * over to the time-over screen once today's time reaches the chosen limit. The other walks
 * isTimeOver through times below and at a limit, with the limit chosen, switched, and released.
 */
package io.tm.kids.stream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.tm.kids.stream.common.SPController;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.data.HistoryItem;
import io.tm.kids.stream.ui.MainActivity;
import io.tm.kids.stream.ui.SearchActivity;
import io.tm.kids.stream.ui.TimeOverActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TimeLimitTest extends TestSupport {

    /**
     * Stores the total under today's day key; a second call for the same day overwrites the first,
     * which the later test relies on.
     */
    private void watchedToday(long time) {
        app().getDBController().insertOrUpdateHistoryItem(new HistoryItem(Util.getDateDefaultString(System.currentTimeMillis())).setViewTime(time));
    }

    @Test
    public void screensHandOverToTimeOverOnceTheLimitIsReached() {
        app().getSPController().setTimeLimitSettings(3);
        watchedToday(SPController.TIME_LIMITS[3]);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen finishes itself at once, and next asserts that the screen it started is
        // TimeOverActivity.
        assertTrue(main.isFinishing());
        next(main, TimeOverActivity.class);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        next(search, TimeOverActivity.class);
    }

    @Test
    public void limitAppliesOnlyWhenChosenReachedAndNotReleased() {
        SPController sp = app().getSPController();
        watchedToday(SPController.TIME_LIMITS[1] - 1);
        // One millisecond under limit 1 never counts, chosen or not; reaching it counts only while
        // setting 1 stays chosen, not under 0 or 2, and releasing clears it.
        assertFalse(sp.isTimeOver());
        sp.setTimeLimitSettings(1);
        assertFalse(sp.isTimeOver());

        watchedToday(SPController.TIME_LIMITS[1]);
        assertTrue(sp.isTimeOver());
        sp.setTimeLimitSettings(0);
        assertFalse(sp.isTimeOver());
        sp.setTimeLimitSettings(2);
        assertFalse(sp.isTimeOver());

        sp.setTimeLimitSettings(1);
        sp.releaseSettingsTimeLimit();
        assertFalse(sp.isTimeOver());
    }
}
