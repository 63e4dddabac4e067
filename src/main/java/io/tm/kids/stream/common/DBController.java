/*
 * Opens the app's single SQLite file and hands each request to the static query method of
 * ChannelItem, VideoItem or HistoryItem, together with the open database. The three tables are
 * created together when the file is first made; after that each call only reads or writes rows.
 * Every method takes its connection from getWritableDatabase, which the helper opens once and then
 * reuses, so callers never hold a database themselves.
 */
package io.tm.kids.stream.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.tm.kids.stream.data.ChannelItem;
import io.tm.kids.stream.data.HistoryItem;
import io.tm.kids.stream.data.VideoItem;

import java.util.List;

/**
 * The app's SQLite database: channels, watched videos and the viewing time of each day. The
 * queries themselves live with each item class.
 */
public class DBController extends SQLiteOpenHelper {
    private static final String DB_NAME = "kids_stream.db";
    /**
     * Raising this makes existing installs run onUpgrade instead of onCreate, which leaves their
     * tables as they are.
     */
    private static final int DB_VERSION = 1;

    public DBController(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called by the helper only when the database file does not exist yet, so all three tables
        // are made in one go.
        ChannelItem.createTableChannel(db);
        VideoItem.createTableVideo(db);
        HistoryItem.createTableHistory(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<ChannelItem> getChannelItemByCategory(int category) {
        return ChannelItem.getChannelItemsByCategory(getWritableDatabase(), category);
    }

    public List<ChannelItem> getChannelItemByCategory(int category, String country) {
        return ChannelItem.getChannelItemsByCategory(getWritableDatabase(), category, country);
    }

    public ChannelItem getChannelItem(String id) {
        return ChannelItem.getChannelItem(getWritableDatabase(), id);
    }

    /**
     * Every stored channel. Those of My Channel are the ones the user added, and are marked so.
     */
    public List<ChannelItem> getChannelList() {
        List<ChannelItem> items = ChannelItem.getChannelItems(getWritableDatabase(), null, null, null, null, null, null, null);
        // The added flag is derived here from the category, so a My Channel row always comes back
        // marked added and any other row unmarked.
        for (ChannelItem item : items) {
            item.setChannelAdded(item.getChannelCategory() == ChannelItem.CATEGORY_MY_CHANNEL);
        }
        return items;
    }

    public boolean insertOrUpdateChannelItem(ChannelItem item) {
        return ChannelItem.insertOrUpdateChannelItem(getWritableDatabase(), item);
    }

    public boolean deleteChannelItem(ChannelItem item) {
        return ChannelItem.deleteChannelItem(getWritableDatabase(), item);
    }

    public VideoItem getVideoItem(String videoId) {
        return VideoItem.getVideoItem(getWritableDatabase(), videoId);
    }

    public boolean insertOrUpdateVideoItem(VideoItem item) {
        return VideoItem.insertOrUpdateVideoItem(getWritableDatabase(), item);
    }

    public List<VideoItem> getVideoHistoryList() {
        // Only videos with a view count above zero, the most recently watched first.
        return VideoItem.getWatchedVideoItems(getWritableDatabase());
    }

    public long getAverageHistoryTime() {
        // The mean over the recorded days, 0 when there are none.
        return HistoryItem.getAverageViewTime(getWritableDatabase());
    }

    public HistoryItem getHistoryItem(String date) {
        return HistoryItem.getHistoryItem(getWritableDatabase(), date);
    }

    public boolean insertOrUpdateHistoryItem(HistoryItem item) {
        return HistoryItem.insertOrUpdateHistoryItem(getWritableDatabase(), item);
    }
}
