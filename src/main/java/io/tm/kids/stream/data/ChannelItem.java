/*
 * Defines the record for one channel row: column names, category and type codes, and the fields
 * that move between a SQLite table, a JSON object and an Android Parcel. Static helpers create the
 * table, query rows into lists, upsert by channel id and delete rows. Each row is rebuilt by
 * chaining the cursor-reading setters in getChannelItems, and the put methods are chained to fill
 * ContentValues when saving. Two items are equal exactly when their channel ids match, so lists
 * and sets de-duplicate by id, not by row id.
 */
package io.tm.kids.stream.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import io.tm.kids.stream.common.LogUtil;
import io.tm.kids.stream.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChannelItem extends TableObject {
    /**
     * Table name used both in the create statement and in every query, update and delete below.
     */
    public static final String TABLE_NAME = "channel";

    /**
     * The column name strings double as JSON keys in the JSON constructor, so renaming one changes
     * the table schema and the expected JSON input together.
     */
    public static final String ROW_ID = "_id";
    public static final String CHANNEL_ID = "channel_id";
    public static final String CHANNEL_TYPE = "channel_type";               // 채널 구분 , 채널, 사용자, 재생목록

    public static final String CHANNEL_CATEGORY = "channel_category";
    public static final String CHANNEL_TITLE = "channel_title";
    public static final String CHANNEL_SUBSCRIBERS = "channel_subscribers";
    public static final String CHANNEL_DESCRIPTION = "channel_description";

    public static final String CHANNEL_THUMBNAIL = "channel_thumbnail";
    public static final String CHANNEL_BANNER = "channel_banner";
    public static final String CHANNEL_VIDEO_COUNT = "channel_video_count";
    public static final String CHANNEL_COUNTRY = "channel_country";

    public static final String CHANNEL_CUTOFF = "channel_cutoff";            // 채널 절삭 상태 , 절삭, 정상

    public static final String CHANNEL_KIND = "channel_kind";                // 채널 등록 구분, 사용자, 카테고리
    public static final String CHANNEL_AT = "channel_at";                    // 채널 등록 날짜
    public static final String CHANNEL_VALUE = "channel_value";              // 카테고리 적용 기준
    public static final String CHANNEL_INDEX = "channel_index";              // 카테고리 인덱스

    public static final String CHANNEL_ETAG = "channel_etag";                // Etag

    /**
     * Category codes stored in channel_category and matched by getChannelItemsByCategory; the
     * field default of -1 matches none of them.
     */
    public static final int CATEGORY_BOOK = 0;      //그림책
    public static final int CATEGORY_ENGLISH = 1;   //영어
    public static final int CATEGORY_MUSIC = 2;     //음악
    public static final int CATEGORY_GAMES = 3;     //놀이
    public static final int CATEGORY_TREE = 4;      //나무
    public static final int CATEGORY_DUCK = 5;      //코코더덕
    public static final int CATEGORY_KIDS = 6;      //키즈
    public static final int CATEGORY_MY_CHANNEL = 7;      //사용자가 추가한 채널

    /**
     * Values for channel_type; the field and the JSON fallback both default to TYPE_CHANNEL_ID.
     */
    public static final int TYPE_CHANNEL_ID = 1;
    public static final int TYPE_USER_ID = 2;
    public static final int TYPE_PLAYLIST_ID = 3;

    private long id;
    private String channelId;
    private int type = TYPE_CHANNEL_ID;
    private int category = -1;
    private String title;
    private String subscribers;
    private String description;
    private String thumbnail;
    private String banner;
    private int videoCount;
    private String country;
    private boolean cutOff = false;
    private String kind;
    private long channelAt;
    private String value;
    private int index;
    private String etag;
    /**
     * Carried only through the Parcel; it has no column, so it is never saved to or read from the
     * table.
     */
    private boolean added = false;

    public ChannelItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the superclass state; any
     * change to one method's order must be made in the other or every later field shifts.
     */
    public ChannelItem(Parcel in) {
        super(in);
        id = in.readLong();
        channelId = in.readString();
        type = in.readInt();
        category = in.readInt();
        title = in.readString();
        subscribers = in.readString();
        description = in.readString();
        thumbnail = in.readString();
        banner = in.readString();
        videoCount = in.readInt();
        country = in.readString();
        // Booleans travel as ints, so any value other than 1 becomes false.
        cutOff = in.readInt() == 1;
        kind = in.readString();
        channelAt = in.readLong();
        value = in.readString();
        index = in.readInt();
        etag = in.readString();
        added = in.readInt() == 1;
    }

    /**
     * Writes the superclass state first, then each field in the order the Parcel constructor reads
     * it back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(channelId);
        dest.writeInt(type);
        dest.writeInt(category);
        dest.writeString(title);
        dest.writeString(subscribers);
        dest.writeString(description);
        dest.writeString(thumbnail);
        dest.writeString(banner);
        dest.writeInt(videoCount);
        dest.writeString(country);
        dest.writeInt(cutOff ? 1 : 0);
        dest.writeString(kind);
        dest.writeLong(channelAt);
        dest.writeString(value);
        dest.writeInt(index);
        dest.writeString(etag);
        dest.writeInt(added ? 1 : 0);
    }

    /**
     * Lets Android rebuild items from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ChannelItem> CREATOR = new Parcelable.Creator<ChannelItem>() {
        @Override
        public ChannelItem createFromParcel(Parcel in) {
            return new ChannelItem(in);
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };

    /**
     * Builds and runs the create statement; it has no "if not exists" clause, so calling it when
     * the table already exists throws from execSQL.
     */
    public static void createTableChannel(SQLiteDatabase db) {
        StringBuilder SQL = new StringBuilder();
        SQL.append("create table ").append(TABLE_NAME).append(" (");
        SQL.append(ROW_ID).append(" integer primary key autoincrement, ");
        // The unique constraint on channel_id is what makes the update-then-insert logic and the
        // single-row lookup work: at most one row holds a given id.
        SQL.append(CHANNEL_ID).append(" text not null unique, ");
        SQL.append(CHANNEL_TYPE).append(" integer, ");
        SQL.append(CHANNEL_CATEGORY).append(" integer, ");
        SQL.append(CHANNEL_TITLE).append(" text, ");
        SQL.append(CHANNEL_SUBSCRIBERS).append(" text, ");
        SQL.append(CHANNEL_DESCRIPTION).append(" text, ");
        SQL.append(CHANNEL_THUMBNAIL).append(" text, ");
        SQL.append(CHANNEL_BANNER).append(" text, ");
        SQL.append(CHANNEL_VIDEO_COUNT).append(" integer, ");
        SQL.append(CHANNEL_COUNTRY).append(" text, ");
        SQL.append(CHANNEL_CUTOFF).append(" integer, ");
        SQL.append(CHANNEL_KIND).append(" text, ");
        SQL.append(CHANNEL_AT).append(" integer, ");
        SQL.append(CHANNEL_VALUE).append(" text, ");
        SQL.append(CHANNEL_INDEX).append(" integer, ");
        SQL.append(CHANNEL_ETAG).append(" text) ");

        db.execSQL(SQL.toString());
    }

    /**
     * Builds an item from a JSON object whose keys are the column names; fields not read here
     * (cut-off, date, value, index, etag, added) keep their field defaults.
     */
    public ChannelItem(JSONObject object) {
        super();

        channelId = Util.optString(object, CHANNEL_ID);
        kind = Util.optString(object, CHANNEL_KIND);

        // A missing or non-integer type falls back to TYPE_CHANNEL_ID, the field default.
        try {
            type = object.getInt(CHANNEL_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
            type = TYPE_CHANNEL_ID;
        }
        // A missing or non-integer category falls back to -1, matching no category code.
        try {
            category = object.getInt(CHANNEL_CATEGORY);
        } catch (Exception e) {
            e.printStackTrace();
            category = -1;
        }
        title = Util.optString(object, CHANNEL_TITLE);
        subscribers = Util.optString(object, CHANNEL_SUBSCRIBERS);
        description = Util.optString(object, CHANNEL_DESCRIPTION);
        thumbnail = Util.optString(object, CHANNEL_THUMBNAIL);
        banner = Util.optString(object, CHANNEL_BANNER);
        // A missing or non-integer count becomes 0.
        try {
            videoCount = object.getInt(CHANNEL_VIDEO_COUNT);
        } catch (Exception e) {
            e.printStackTrace();
            videoCount = 0;
        }
        country = Util.optString(object, CHANNEL_COUNTRY);
    }

    /**
     * Returns the first row whose channel_id matches, or null when none does; the limit of "1"
     * stops the query at the first match.
     */
    public static ChannelItem getChannelItem(SQLiteDatabase db, String id) {
        List<ChannelItem> channelItems = getChannelItems(db, null, CHANNEL_ID + " = ?", new String[]{id}, null, null, null, "1");
        return channelItems.size() > 0 ? channelItems.get(0) : null;
    }

    /**
     * Matches both category and country; the category int is passed as a string, for example 2
     * becomes "2".
     */
    public static List<ChannelItem> getChannelItemsByCategory(SQLiteDatabase db, int category, String country) {
        return getChannelItems(db, null, CHANNEL_CATEGORY + " = ? AND " + CHANNEL_COUNTRY + " = ?",
                                                    new String[]{category + "", country}, null, null, null, null);
    }

    /**
     * Same as the overload above but without the country filter, so it returns the category's rows
     * for every country.
     */
    public static List<ChannelItem> getChannelItemsByCategory(SQLiteDatabase db, int category) {
        return getChannelItems(db, null, CHANNEL_CATEGORY + " = ?",
                new String[]{category + ""}, null, null, null, null);
    }

    /**
     * Runs db.query with the given clauses and maps each row to an item; every cursor setter is
     * called for every row, so each column they read must be present in the cursor.
     */
    public static List<ChannelItem> getChannelItems(SQLiteDatabase db,
                                                    String[] columns,
                                                    String selection,
                                                    String[] selectionArgs,
                                                    String groupBy,
                                                    String having,
                                                    String orderBy,
                                                    String limit) {
        List<ChannelItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Any exception from the query or from reading a row is caught below, and the items
            // collected before it are still returned, so a failure can give an empty or partial
            // list instead of an error.
            cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            // An empty result leaves the cursor after the last row at once, so the loop body never
            // runs and an empty list is returned.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                items.add(new ChannelItem()
                        .setRowId(cursor)
                        .setChannelId(cursor)
                        .setChannelType(cursor)
                        .setChannelCategory(cursor)
                        .setChannelTitle(cursor)
                        .setChannelSubscribers(cursor)
                        .setChannelDescription(cursor)
                        .setChannelThumbnail(cursor)
                        .setChannelBanner(cursor)
                        .setChannelVideoCount(cursor)
                        .setChannelCountry(cursor)
                        .setChannelCutOff(cursor)
                        .setChannelKind(cursor)
                        .setChannelAt(cursor)
                        .setChannelValue(cursor)
                        .setChannelIndex(cursor)
                        .setChannelEtag(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception; it stays null only
            // when db.query itself threw.
            if (cursor != null) cursor.close();
        }
        return items;
    }

    /**
     * Saves an item as an upsert keyed by channel_id: every column except _id is written, so a new
     * row gets its _id from autoincrement and an existing row keeps its own.
     */
    public static boolean insertOrUpdateChannelItem(SQLiteDatabase db, ChannelItem channelItem) {
        try {
            ContentValues values = new ContentValues();
            channelItem.putChannelId(values)
                    .putChannelType(values)
                    .putChannelCategory(values)
                    .putChannelTitle(values)
                    .putChannelSubscribers(values)
                    .putChannelDescription(values)
                    .putChannelThumbnail(values)
                    .putChannelBanner(values)
                    .putChannelVideoCount(values)
                    .putChannelCountry(values)
                    .putChannelCutOff(values)
                    .putChannelKind(values)
                    .putChannelAt(values)
                    .putChannelValue(values)
                    .putChannelIndex(values)
                    .putChannelEtag(values);

            // Tries an update first; the count of changed rows decides whether an insert is
            // needed.
            int affectRow = db.update(TABLE_NAME, values, CHANNEL_ID + " =? ",
                    new String[]{channelItem.getChannelId()});
            // Zero rows changed means no row holds this channel id yet, so the same values are
            // inserted as a new row.
            if (affectRow == 0) {
                db.insert(TABLE_NAME, null, values);
            }

            LogUtil.log("DB Insert SUCCESS !!!! " + channelItem.getChannelTitle());

            // Returns true once no exception was thrown; the result of the insert call is not
            // checked.
            return true;
        } catch (Exception e) {
            LogUtil.log("DB Insert Error !!!! " + channelItem.getChannelTitle());
            LogUtil.log(e.getMessage());
            return false;
        }
    }

    /**
     * Deletes by channel id only, so any item with the same id, even one with other field values,
     * removes the row; returns true even when no row matched.
     */
    public static boolean deleteChannelItem(SQLiteDatabase db, ChannelItem item) {
        try {
            db.delete(TABLE_NAME, CHANNEL_ID + " = ?", new String[]{item.getChannelId()});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes every row but keeps the table; returns false only if the delete throws.
     */
    public static boolean deleteAllChannelItems(SQLiteDatabase db) {
        try {
            db.delete(TABLE_NAME, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Items are equal when their channel ids are equal, or when both ids are null; every other
     * field, row id included, is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ChannelItem)) {
            return false;
        }
        String otherId = ((ChannelItem) obj).channelId;
        return channelId == null ? otherId == null : channelId.equals(otherId);
    }

    /**
     * Follows equals, so equal items share a hash bucket.
     */
    @Override
    public int hashCode() {
        // A null id hashes to 0, consistent with two null-id items being equal.
        return channelId == null ? 0 : channelId.hashCode();
    }

    public long getRowId() {
        return id;
    }

    /**
     * Each cursor setter returns this so getChannelItems can build a whole item in one chain.
     */
    public ChannelItem setRowId(Cursor cursor) {
        id = l(cursor, ROW_ID);
        return this;
    }

    public ChannelItem setRowId(long id) {
        this.id = id;
        return this;
    }

    /**
     * Not part of the chain in insertOrUpdateChannelItem, which leaves _id out of the saved
     * values.
     */
    public ChannelItem putRowId(ContentValues values) {
        values.put(ROW_ID, id);
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public ChannelItem setChannelId(Cursor cursor) {
        channelId = s(cursor, CHANNEL_ID);
        return this;
    }

    public ChannelItem setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    /**
     * Each put method returns this so insertOrUpdateChannelItem can fill one ContentValues in a
     * single chain.
     */
    public ChannelItem putChannelId(ContentValues values) {
        values.put(CHANNEL_ID, channelId);
        return this;
    }

    public int getChannelType() {
        return type;
    }

    public ChannelItem setChannelType(Cursor cursor) {
        type = i(cursor, CHANNEL_TYPE);
        return this;
    }

    public ChannelItem setChannelType(int type) {
        this.type = type;
        return this;
    }

    public ChannelItem putChannelType(ContentValues values) {
        values.put(CHANNEL_TYPE, type);
        return this;
    }

    public int getChannelCategory() {
        return category;
    }

    public ChannelItem setChannelCategory(Cursor cursor) {
        category = i(cursor, CHANNEL_CATEGORY);
        return this;
    }

    public ChannelItem setChannelCategory(int category) {
        this.category = category;
        return this;
    }

    public ChannelItem putChannelCategory(ContentValues values) {
        values.put(CHANNEL_CATEGORY, category);
        return this;
    }

    public String getChannelTitle() {
        return title;
    }

    public ChannelItem setChannelTitle(Cursor cursor) {
        title = s(cursor, CHANNEL_TITLE);
        return this;
    }

    public ChannelItem setChannelTitle(String title) {
        this.title = title;
        return this;
    }

    public ChannelItem putChannelTitle(ContentValues values) {
        values.put(CHANNEL_TITLE, title);
        return this;
    }

    public String getChannelSubscribers() {
        return subscribers;
    }

    public ChannelItem setChannelSubscribers(Cursor cursor) {
        subscribers = s(cursor, CHANNEL_SUBSCRIBERS);
        return this;
    }

    public ChannelItem setChannelSubscribers(String subscribers) {
        this.subscribers = subscribers;
        return this;
    }

    public ChannelItem putChannelSubscribers(ContentValues values) {
        values.put(CHANNEL_SUBSCRIBERS, subscribers);
        return this;
    }

    public String getChannelDescription() {
        return description;
    }

    public ChannelItem setChannelDescription(Cursor cursor) {
        description = s(cursor, CHANNEL_DESCRIPTION);
        return this;
    }

    public ChannelItem setChannelDescription(String description) {
        this.description = description;
        return this;
    }

    public ChannelItem putChannelDescription(ContentValues values) {
        values.put(CHANNEL_DESCRIPTION, description);
        return this;
    }

    public String getChannelThumbnail() {
        return thumbnail;
    }

    public ChannelItem setChannelThumbnail(Cursor cursor) {
        thumbnail = s(cursor, CHANNEL_THUMBNAIL);
        return this;
    }

    public ChannelItem setChannelThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public ChannelItem putChannelThumbnail(ContentValues values) {
        values.put(CHANNEL_THUMBNAIL, thumbnail);
        return this;
    }

    public String getChannelBanner() {
        return banner;
    }

    public ChannelItem setChannelBanner(Cursor cursor) {
        banner = s(cursor, CHANNEL_BANNER);
        return this;
    }

    public ChannelItem setChannelBanner(String banner) {
        this.banner = banner;
        return this;
    }

    public ChannelItem putChannelBanner(ContentValues values) {
        values.put(CHANNEL_BANNER, banner);
        return this;
    }

    public int getChannelVideoCount() {
        return videoCount;
    }

    public ChannelItem setChannelVideoCount(Cursor cursor) {
        videoCount = i(cursor, CHANNEL_VIDEO_COUNT);
        return this;
    }

    public ChannelItem setChannelVideoCount(int videoCount) {
        this.videoCount = videoCount;
        return this;
    }

    public ChannelItem putChannelVideoCount(ContentValues values) {
        values.put(CHANNEL_VIDEO_COUNT, videoCount);
        return this;
    }

    public String getChannelCountry() {
        return country;
    }

    public ChannelItem setChannelCountry(String country) {
        this.country = country;
        return this;
    }

    /**
     * Overload order differs from the other fields but behaves the same: the cursor version reads
     * channel_country.
     */
    public ChannelItem setChannelCountry(Cursor cursor) {
        country = s(cursor, CHANNEL_COUNTRY);
        return this;
    }

    public ChannelItem putChannelCountry(ContentValues values) {
        values.put(CHANNEL_COUNTRY, country);
        return this;
    }

    public boolean isChannelCutOff() {
        return cutOff;
    }

    /**
     * Stored as an integer, so only 1 reads back as true; null or any other value reads as false.
     */
    public ChannelItem setChannelCutOff(Cursor cursor) {
        cutOff = i(cursor, CHANNEL_CUTOFF) == 1;
        return this;
    }

    public ChannelItem setChannelCutOff(boolean cutOff) {
        this.cutOff = cutOff;
        return this;
    }

    /**
     * Written as 1 or 0 so it round-trips through the check in the cursor setter.
     */
    public ChannelItem putChannelCutOff(ContentValues values) {
        values.put(CHANNEL_CUTOFF, cutOff ? 1 : 0);
        return this;
    }

    public String getChannelKind() {
        return kind;
    }

    public ChannelItem setChannelKind(Cursor cursor) {
        kind = s(cursor, CHANNEL_KIND);
        return this;
    }

    public ChannelItem setChannelKind(String kind) {
        this.kind = kind;
        return this;
    }

    public ChannelItem putChannelKind(ContentValues values) {
        values.put(CHANNEL_KIND, kind);
        return this;
    }

    public long getChannelAt() {
        return channelAt;
    }

    /**
     * Read and written as a long, so the full value survives a save and reload.
     */
    public ChannelItem setChannelAt(Cursor cursor) {
        channelAt = l(cursor, CHANNEL_AT);
        return this;
    }

    public ChannelItem setChannelAt(long channelAt) {
        this.channelAt = channelAt;
        return this;
    }

    public ChannelItem putChannelAt(ContentValues values) {
        values.put(CHANNEL_AT, channelAt);
        return this;
    }

    public String getChannelValue() {
        return value;
    }

    public ChannelItem setChannelValue(Cursor cursor) {
        value = s(cursor, CHANNEL_VALUE);
        return this;
    }

    public ChannelItem setChannelValue(String value) {
        this.value = value;
        return this;
    }

    public ChannelItem putChannelValue(ContentValues values) {
        values.put(CHANNEL_VALUE, value);
        return this;
    }

    public int getChannelIndex() {
        return index;
    }

    public ChannelItem setChannelIndex(Cursor cursor) {
        index = i(cursor, CHANNEL_INDEX);
        return this;
    }

    public ChannelItem setChannelIndex(int index) {
        this.index = index;
        return this;
    }

    public ChannelItem putChannelIndex(ContentValues values) {
        values.put(CHANNEL_INDEX, index);
        return this;
    }

    public String getChannelEtag() {
        return etag;
    }

    public ChannelItem setChannelEtag(Cursor cursor) {
        etag = s(cursor, CHANNEL_ETAG);
        return this;
    }

    public ChannelItem setChannelEtag(String etag) {
        this.etag = etag;
        return this;
    }

    public ChannelItem putChannelEtag(ContentValues values) {
        values.put(CHANNEL_ETAG, etag);
        return this;
    }

    public boolean isChannelAdded() {
        return added;
    }

    /**
     * Changes only the in-memory and parceled flag; saving the item does not record it.
     */
    public ChannelItem setChannelAdded(boolean added) {
        this.added = added;
        return this;
    }
}
