/*
 * Application subclass that builds the app-wide helpers once in onCreate and exposes them, along
 * with device and build strings, through a static instance. The constructor stores sInstance, so
 * getInstance returns this object as soon as the system creates it. The SP and DB controllers, the
 * resource wrapper, the version and the device identifier stay null until onCreate has run.
 * ResourceWrapper gives short accessors over the app Resources.
 */
package io.tm.kids.stream;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import io.tm.kids.stream.common.DBController;
import io.tm.kids.stream.common.SPController;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.data.MainURLItem;

import java.util.ArrayList;

public class BaseApplication extends MultiDexApplication {
    private ResourceWrapper resourceWrapper;
    private SPController spController;
    private DBController database;

    /**
     * Set when the field is initialised, so it reads as "Android " followed by the release string,
     * e.g. "Android 13".
     */
    private String os = "Android " + Build.VERSION.RELEASE;
    private String version;
    private String deviceIdentifier;
    private String modelName = Build.MODEL;
    private String deviceName;

    private ArrayList<MainURLItem> mainURLItems = new ArrayList<>();

    private static BaseApplication sInstance;
    public BaseApplication() {
        sInstance = this;
    }

    public static synchronized BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        spController = new SPController(getApplicationContext());
        database = new DBController(getApplicationContext());
        resourceWrapper = new ResourceWrapper(getResources());
        version = Util.getVersion(getApplicationContext());
        deviceName = Build.MODEL;
        // Derived by passing Util.getMACAddress() through Util.sha256, so it is only as stable
        // across runs as the value getMACAddress returns.
        deviceIdentifier = Util.sha256(Util.getMACAddress());
    }

    public SPController getSPController() {
        return spController;
    }

    public DBController getDBController() {
        return database;
    }


    public ResourceWrapper getResourceWrapper() {
        return resourceWrapper;
    }

    public String getOS() {
        return os;
    }
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
    public String getVersion() {
        return version;
    }
    public String getDeviceName() {
        return deviceName;
    }
    public String getModelName() {return modelName;}
    public String getDeviceIdentifier() {return deviceIdentifier;}
    public String getOSName() {return "Android";}

    public static class ResourceWrapper {
        private Resources resources;

        public ResourceWrapper(Resources resources) {
            this.resources = resources;
        }

        public int px(int id) {
            return resources.getDimensionPixelSize(id);
        }

        public String s(int id) {
            return resources.getString(id);
        }
        public String[] sa(int id) { return resources.getStringArray(id); }

        /**
         * Returns 0 when context is null, which is the same int as a fully transparent colour.
         */
        public int c(Context context, int id) {
            if (context == null)
                return 0;
            return ContextCompat.getColor(context, id);
        }
        /**
         * Returns null when context is null, so callers must check before setting the drawable.
         */
        public Drawable d(Context context, int id) {
            if (context == null)
                return null;
            return ContextCompat.getDrawable(context, id);
        }
        public boolean b(int id) {
            return resources.getBoolean(id);
        }

        public int i(int id) {
            return resources.getInteger(id);
        }
        /**
         * Reads the resource as a string and parses it, so the string must hold a plain decimal
         * long or Long.parseLong throws NumberFormatException.
         */
        public long l(int id) { return Long.parseLong(s(id)); }

    }
}
