/*
 * Stores one row per day holding the milliseconds watched that day, with the date string as
 * primary key. PlayerActivity reads today's row, adds to its time and writes it back, and
 * SPController compares the same row against the chosen limit. Every database method catches its
 * own errors, logs them and returns null, 0 or false instead of throwing.
 */
package io.tm.kids.stream.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.tm.kids.stream.common.LogUtil;

/**
 * The viewing time of one day, one row a day keyed by Util.getDateDefaultString.
 */
public class HistoryItem {
    public static final String TABLE_NAME = "history";

    public static final String HISTORY_DATE = "history_date";
    public static final String HISTORY_VIEW_TIME = "history_view_time";

    private String date;
    private long viewTime;

    public HistoryItem(String date) {
        this.date = date;
    }

    public static void createTableHistory(SQLiteDatabase db) {
        // The date is the primary key, so a day can have only one row.
        db.execSQL("create table " + TABLE_NAME + " (" + HISTORY_DATE + " text primary key, "
                + HISTORY_VIEW_TIME + " integer)");
    }

    /**
     * Null when nothing was watched that day.
     */
    public static HistoryItem getHistoryItem(SQLiteDatabase db, String date) {
        try (Cursor cursor = db.query(TABLE_NAME, null, HISTORY_DATE + " = ?", new String[]{date}, null, null, null)) {
            if (!cursor.moveToFirst()) return null;
            // setViewTime returns the item itself, which lets this build and fill it in one
            // expression.
            return new HistoryItem(date).setViewTime(cursor.getLong(cursor.getColumnIndexOrThrow(HISTORY_VIEW_TIME)));
        } catch (Exception e) {
            LogUtil.log("HistoryItem", e);
            return null;
        }
    }

    /**
     * The average viewing time of the recorded days, 0 when there are none.
     */
    public static long getAverageViewTime(SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery("select avg(" + HISTORY_VIEW_TIME + ") from " + TABLE_NAME, null)) {
            // avg gives SQL null on an empty table, which getDouble reads as 0; the cast drops the
            // fraction, so days of 1000 and 1001 ms average to 1000.
            return cursor.moveToFirst() ? (long) cursor.getDouble(0) : 0;
        } catch (Exception e) {
            LogUtil.log("HistoryItem", e);
            return 0;
        }
    }

    public static boolean insertOrUpdateHistoryItem(SQLiteDatabase db, HistoryItem item) {
        try {
            ContentValues values = new ContentValues();
            values.put(HISTORY_DATE, item.date);
            values.put(HISTORY_VIEW_TIME, item.viewTime);
            // REPLACE swaps out an existing row with the same date, so writing the new running
            // total overwrites the day instead of adding a second row.
            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } catch (Exception e) {
            LogUtil.log("HistoryItem", e);
            return false;
        }
    }

    public long getViewTime() {
        return viewTime;
    }

    public HistoryItem setViewTime(long viewTime) {
        this.viewTime = viewTime;
        return this;
    }
}
