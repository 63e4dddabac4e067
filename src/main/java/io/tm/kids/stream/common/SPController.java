package io.tm.kids.stream.common;

import android.content.Context;
import android.content.SharedPreferences;

import io.tm.kids.stream.BaseApplication;
import io.tm.kids.stream.data.HistoryItem;

/**
 * The app's preferences: language, channel-list state and the parent's limits.
 */
public class SPController {
    private static final String PREF_NAME = "kids_stream";

    private static final String LANGUAGE = "language";
    private static final String CHANNEL_LIST_VERSION = "channel_list_version";
    private static final String INIT_CHANNEL_LIST = "init_channel_list";
    private static final String ADD_CHANNEL_LIST = "add_channel_list";
    private static final String TIME_LIMIT = "time_limit";
    private static final String CONTROL_LIMIT = "control_limit";
    private static final String TIME_LIMIT_RELEASED = "time_limit_released";   // the day it was released

    /**
     * Daily viewing time of each time-limit setting: 0 none, 1 half an hour, 2 one hour, 3 two
     * hours, as the Settings screen labels them.
     */
    public static final long[] TIME_LIMITS = {0, 30 * 60 * 1000L, 60 * 60 * 1000L, 120 * 60 * 1000L};

    private SharedPreferences prefs;

    public SPController(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getLanguageSettings() {
        return prefs.getString(LANGUAGE, "");
    }

    public void setLanguageSettings(String language) {
        prefs.edit().putString(LANGUAGE, language).apply();
    }

    public String getChannelListVersion() {
        return prefs.getString(CHANNEL_LIST_VERSION, "");
    }

    public void setChannelListVersion(String version) {
        prefs.edit().putString(CHANNEL_LIST_VERSION, version).apply();
    }

    public void setInitChannelList(boolean init) {
        prefs.edit().putBoolean(INIT_CHANNEL_LIST, init).apply();
    }

    public void setAddChannelList(String list) {
        prefs.edit().putString(ADD_CHANNEL_LIST, list).apply();
    }

    public int getTimeLimitSettings() {
        return prefs.getInt(TIME_LIMIT, 0);
    }

    public void setTimeLimitSettings(int limit) {
        prefs.edit().putInt(TIME_LIMIT, limit).apply();
    }

    public boolean isSettingsControlLimit() {
        return prefs.getBoolean(CONTROL_LIMIT, false);
    }

    public void setSettingsControlLimit(boolean limit) {
        prefs.edit().putBoolean(CONTROL_LIMIT, limit).apply();
    }

    /**
     * True when a limit is chosen, today's viewing time has reached it and it was not released
     * today.
     */
    public boolean isTimeOver() {
        int limit = getTimeLimitSettings();
        if (limit <= 0 || limit >= TIME_LIMITS.length) return false;
        String today = Util.getDateDefaultString(System.currentTimeMillis());
        if (today.equals(prefs.getString(TIME_LIMIT_RELEASED, ""))) return false;
        HistoryItem item = BaseApplication.getInstance().getDBController().getHistoryItem(today);
        return item != null && item.getViewTime() >= TIME_LIMITS[limit];
    }

    /**
     * Lifts today's limit; it applies again from tomorrow.
     */
    public void releaseSettingsTimeLimit() {
        prefs.edit().putString(TIME_LIMIT_RELEASED, Util.getDateDefaultString(System.currentTimeMillis())).apply();
    }
}
