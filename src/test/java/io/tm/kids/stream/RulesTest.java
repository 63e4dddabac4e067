/*
 * Checks shared rules without opening any screen: the info line the channel adapter builds, how
 * the database keys channels and averages daily viewing history, and the helpers that format day
 * keys and durations. The adapter part binds each item into a fresh holder and reads its info
 * text. The database part works on the application's own controller taken from TestSupport.
 */
package io.tm.kids.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import io.tm.kids.stream.adapter.ChannelAdapter;
import io.tm.kids.stream.common.DBController;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.data.ChannelItem;
import io.tm.kids.stream.data.HistoryItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class RulesTest extends TestSupport {

    @Test
    public void channelInfoTextShowsWhatTheChannelHas() {
        ArrayList<ChannelItem> items = new ArrayList<>(List.of(
                channel("a", 7, "en").setChannelSubscribers("1K subscribers").setChannelVideoCount(3),
                channel("b", 7, "en").setChannelSubscribers("1K subscribers"),
                channel("c", 7, "en").setChannelVideoCount(3),
                channel("d", 7, "en").setChannelEtag("etag")));
        ChannelAdapter adapter = new ChannelAdapter(app(), R.layout.item_channel_search, items, null);
        List<String> infos = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // The new FrameLayout is only the parent used for inflating; view type 0 is passed as
            // is.
            ChannelAdapter.ChannelHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
            adapter.onBindViewHolder(holder, i);
            infos.add(((TextView) holder.itemView.findViewById(R.id.text_info)).getText().toString());
        }

        // Subscribers and video count are joined with a middle dot when both are set, and either
        // stands alone otherwise; the fourth item, which has neither, shows its etag instead.
        assertEquals(List.of("1K subscribers · 3 videos", "1K subscribers", "3 videos", "etag"), infos);
    }

    @Test
    public void channelIsUpdatedByIdAndHistoryAveragesTheDays() {
        DBController db = app().getDBController();
        db.insertOrUpdateChannelItem(channel("a", 1, "en"));
        // Inserting the same id again replaces the row instead of adding one, so one channel
        // remains and it carries the new title.
        db.insertOrUpdateChannelItem(channel("a", 2, "en").setChannelTitle("Renamed"));
        assertEquals(1, db.getChannelList().size());
        assertEquals("Renamed", db.getChannelItem("a").getChannelTitle());
        // Two items with the same id but a different category and country collapse into one set
        // entry, so equality and hash follow the id alone.
        assertEquals(1, new HashSet<>(List.of(channel("a", 1, "en"), channel("a", 2, "es"))).size());
        // The replaced row carries category 2, and the lookup by category also filters by country,
        // so asking for es finds nothing.
        assertEquals(1, db.getChannelItemByCategory(2, "en").size());
        assertEquals(0, db.getChannelItemByCategory(2, "es").size());

        // With no history the average is 0, not a division by zero; two days of 1000 and 3000 ms
        // then average to 2000.
        assertEquals(0, db.getAverageHistoryTime());
        db.insertOrUpdateHistoryItem(new HistoryItem("20261201").setViewTime(1000));
        db.insertOrUpdateHistoryItem(new HistoryItem("20261202").setViewTime(3000));
        assertEquals(2000, db.getAverageHistoryTime());
    }

    @Test
    public void dayKeysAndDurations() {
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 1, 1, 0);
        long morning = day.getTimeInMillis();
        // Keys one hour apart on the same day match, and a key 24 hours later differs; starting at
        // 1:00 keeps the added hour inside the same day.
        assertEquals(Util.getDateDefaultString(morning), Util.getDateDefaultString(morning + 3600000));
        assertNotEquals(Util.getDateDefaultString(morning), Util.getDateDefaultString(morning + 86400000));
        assertEquals(Util.getCompareDateString(morning), Util.getCompareDateString(morning + 3600000));
        // 59999 ms shows as 0:59, so partial seconds are cut off; 3661000 ms, one hour, one minute
        // and one second, gains an hour field.
        assertEquals("0:59", Util.convertToStringTime(59999));
        assertEquals("1:01:01", Util.convertToStringTime(3661000));
    }
}
