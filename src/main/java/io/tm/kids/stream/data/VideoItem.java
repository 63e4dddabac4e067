/*
 * Maps one row of the video table to an object and back, keyed by the site's video id rather than
 * the local row number. Rows are read through one helper that fills each item field by field with
 * TableObject's cursor readers, and written by updating the row with the same id or inserting one
 * when none matched. PlayerActivity reuses a stored item when a page lists a known video, so the
 * watched time, count and completion carry over, then saves the whole item after each change. The
 * setters return the item so several changes chain into one save call.
 */
package io.tm.kids.stream.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.tm.kids.stream.common.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A video of a channel and what was watched of it: time, count and whether it was seen to the
 * end. date holds the length as the site shows it ("3:21").
 */
public class VideoItem extends TableObject {
    public static final String TABLE_NAME = "video";

    /**
     * Local row number; it is never read into an item, which is found by VIDEO_ID instead.
     */
    public static final String ROW_ID = "_id";
    public static final String VIDEO_ID = "video_id";
    public static final String VIDEO_CHANNEL_ID = "video_channel_id";
    public static final String VIDEO_TITLE = "video_title";
    public static final String VIDEO_THUMBNAIL = "video_thumbnail";
    public static final String VIDEO_DATE = "video_date";
    public static final String VIDEO_VIEW_TIME = "video_view_time";
    public static final String VIDEO_VIEW_COUNT = "video_view_count";
    public static final String VIDEO_VIEW_COMPLETE = "video_view_complete";
    public static final String VIDEO_AT = "video_at";                        // last watched

    private String videoId;
    private String channelId;
    private String title;
    private String thumbnail;
    private String date;
    /**
     * Total milliseconds watched, summed across every play.
     */
    private long viewTime;
    private int viewCount;
    private boolean viewComplete;
    /**
     * Epoch milliseconds of the last load or watched-time report; the history list is ordered by
     * it.
     */
    private long videoAt;

    public static void createTableVideo(SQLiteDatabase db) {
        // VIDEO_ID is unique and not null, so every row has an id and no two rows share one.
        db.execSQL("create table " + TABLE_NAME + " (" + ROW_ID + " integer primary key autoincrement, "
                + VIDEO_ID + " text not null unique, " + VIDEO_CHANNEL_ID + " text, " + VIDEO_TITLE + " text, "
                + VIDEO_THUMBNAIL + " text, " + VIDEO_DATE + " text, " + VIDEO_VIEW_TIME + " integer, "
                + VIDEO_VIEW_COUNT + " integer, " + VIDEO_VIEW_COMPLETE + " integer, " + VIDEO_AT + " integer)");
    }

    public static VideoItem getVideoItem(SQLiteDatabase db, String videoId) {
        List<VideoItem> items = getVideoItems(db, VIDEO_ID + " = ?", new String[]{videoId}, null);
        // Null when no row has that id; the unique column means at most one can match.
        return items.size() > 0 ? items.get(0) : null;
    }

    /**
     * Videos watched at least once, the latest first.
     */
    public static List<VideoItem> getWatchedVideoItems(SQLiteDatabase db) {
        // The column's integer affinity makes the bound "0" compare as a number, so only counts of
        // one or more pass.
        return getVideoItems(db, VIDEO_VIEW_COUNT + " > ?", new String[]{"0"}, VIDEO_AT + " desc");
    }

    private static List<VideoItem> getVideoItems(SQLiteDatabase db, String selection, String[] args, String orderBy) {
        List<VideoItem> items = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE_NAME, null, selection, args, null, null, orderBy)) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and the list stays empty.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                item.videoId = item.s(cursor, VIDEO_ID);
                item.channelId = item.s(cursor, VIDEO_CHANNEL_ID);
                item.title = item.s(cursor, VIDEO_TITLE);
                item.thumbnail = item.s(cursor, VIDEO_THUMBNAIL);
                item.date = item.s(cursor, VIDEO_DATE);
                item.viewTime = item.l(cursor, VIDEO_VIEW_TIME);
                item.viewCount = item.i(cursor, VIDEO_VIEW_COUNT);
                // Stored as 1 or 0; any other value reads back as false.
                item.viewComplete = item.i(cursor, VIDEO_VIEW_COMPLETE) == 1;
                item.videoAt = item.l(cursor, VIDEO_AT);
                items.add(item);
            }
        } catch (Exception e) {
            // Rows read before the error stay in the returned list.
            LogUtil.log("VideoItem", e);
        }
        return items;
    }

    public static boolean insertOrUpdateVideoItem(SQLiteDatabase db, VideoItem item) {
        try {
            ContentValues values = new ContentValues();
            values.put(VIDEO_ID, item.videoId);
            values.put(VIDEO_CHANNEL_ID, item.channelId);
            values.put(VIDEO_TITLE, item.title);
            values.put(VIDEO_THUMBNAIL, item.thumbnail);
            values.put(VIDEO_DATE, item.date);
            values.put(VIDEO_VIEW_TIME, item.viewTime);
            values.put(VIDEO_VIEW_COUNT, item.viewCount);
            values.put(VIDEO_VIEW_COMPLETE, item.viewComplete ? 1 : 0);
            values.put(VIDEO_AT, item.videoAt);
            // Every column is rewritten from the item, so it must carry all the stored values,
            // such as one loaded by getVideoItem, or the row's counts and times become the item's.
            if (db.update(TABLE_NAME, values, VIDEO_ID + " = ?", new String[]{item.videoId}) == 0) {
                // Reached only when no row had this id, so each id keeps a single row.
                db.insert(TABLE_NAME, null, values);
            }
            return true;
        } catch (Exception e) {
            LogUtil.log("VideoItem", e);
            return false;
        }
    }

    public String getVideoId() {
        return videoId;
    }

    public VideoItem setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public VideoItem setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public VideoItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public VideoItem setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public String getDate() {
        return date;
    }

    public VideoItem setDate(String date) {
        this.date = date;
        return this;
    }

    public long getViewTime() {
        return viewTime;
    }

    public VideoItem setViewTime(long viewTime) {
        this.viewTime = viewTime;
        return this;
    }

    public int getViewCount() {
        return viewCount;
    }

    public VideoItem setViewCount(int viewCount) {
        this.viewCount = viewCount;
        return this;
    }

    public boolean isViewComplete() {
        return viewComplete;
    }

    public VideoItem setViewComplete(boolean viewComplete) {
        this.viewComplete = viewComplete;
        return this;
    }

    public VideoItem setVideoAt(long videoAt) {
        this.videoAt = videoAt;
        return this;
    }
}
