package io.tm.kids.stream.common;

import android.content.Context;
import android.content.res.Configuration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.tm.kids.stream.base.BaseDialogFragment;
import io.tm.kids.stream.base.BaseFragment;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Static helpers shared by the application, the base classes, the adapters and the screens.
 */
public class Util {

    /**
     * The video site's base address, read in this one place. The system property site.url points
     * it at another server; without it the real site is used.
     */
    public static String getSiteURL() {
        return System.getProperty("site.url", "https://www.youtube.com");
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String sha256(String s) {
        if (s == null) return "";
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The wlan0 hardware address as "aa:bb:...", or the placeholder Android itself reports when it
     * can't be read.
     */
    public static String getMACAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (!ni.getName().equalsIgnoreCase("wlan0") || mac == null) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(":");
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtil.log("Util", e);
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Adds the creator's fragment to its frame unless one with the tag is already there.
     */
    public static <T extends BaseFragment> T addf(FragmentManager fm, String tag, BaseFragment.BaseFragmentCreator<T> creator) {
        T f = ff(fm, tag);
        if (f == null) {
            f = creator.create();
            fm.beginTransaction().add(creator.getFrameId(), f, tag).commit();
        }
        return f;
    }

    public static <T extends BaseFragment> T ff(FragmentManager fm, String tag) {
        Fragment f = fm == null ? null : fm.findFragmentByTag(tag);
        return f instanceof BaseFragment ? (T) f : null;
    }

    public static <T extends BaseDialogFragment> T fdf(FragmentManager fm, String tag) {
        Fragment f = fm == null ? null : fm.findFragmentByTag(tag);
        return f instanceof BaseDialogFragment ? (T) f : null;
    }

    public static void hdf(FragmentManager fm, String tag) {
        BaseDialogFragment df = fdf(fm, tag);
        if (df != null) df.dismiss();
    }

    public static void sdf(FragmentManager fm, BaseDialogFragment df) {
        if (fm != null && df != null) df.show(fm, df.getDialogTag());
    }

    public static void hideKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showToast(Context context, String text, boolean isLong) {
        if (context == null) return;
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    /**
     * A duration as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String convertToStringTime(long ms) {
        long s = Math.max(ms, 0) / 1000;
        if (s >= 3600) return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /**
     * The day MainActivity compares artwork check times by.
     */
    public static String getCompareDateString(long ms) {
        return format("yyyy-MM-dd", ms);
    }

    /**
     * The key of a day: the history row's date and the "today" that SettingsActivity compares.
     */
    public static String getDateDefaultString(long ms) {
        return format("yyyyMMdd", ms);
    }

    /**
     * The day as SettingsActivity shows it.
     */
    public static String getDateString(long ms) {
        return format("MMM d, yyyy (EEE)", ms);
    }

    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    /**
     * "" for a missing or null key.
     */
    public static String optString(JSONObject object, String key) {
        return object == null || object.isNull(key) ? "" : object.optString(key, "");
    }
}
