/*
 * Common activity base that sets up a full-screen window and hands subclasses the application's
 * shared controllers. onCreate styles the window before calling super, then reads the SP and DB
 * controllers and the resource wrapper from the application object, so a subclass can use them
 * only after its super.onCreate call. The fragment helpers route through Util with the support
 * fragment manager.
 */
package io.tm.kids.stream.base;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.tm.kids.stream.BaseApplication;
import io.tm.kids.stream.R;
import io.tm.kids.stream.common.DBController;
import io.tm.kids.stream.common.LogUtil;
import io.tm.kids.stream.common.SPController;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.network.Api;

public class BaseActivity extends FragmentActivity implements Api.ApiListener {

    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";

    protected SPController sp;
    protected DBController db;
    protected BaseApplication.ResourceWrapper r;

    protected BaseApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Above API 19 the app draws the bars itself in a semi-transparent black; API 19 has no
        // bar color setter, so it falls back to a translucent status bar.
        if(Build.VERSION.SDK_INT > 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_20) );

            getWindow().setNavigationBarColor ( ContextCompat.getColor ( this, R.color.black_20 ) );
        } else if(Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The navigation and status bars are hidden from the start, before the window gains focus.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        app = (BaseApplication) getApplication();
        sp = app.getSPController();
        db = app.getDBController();
        r = app.getResourceWrapper();


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time focus returns, because the system clears the hide-navigation flag on
        // interaction, e.g. after a touch or a dialog; sticky immersive lets the bars appear
        // briefly on a swipe and hide again.
        if (Build.VERSION.SDK_INT >= 19 && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The creator is handed on to Util together with the support fragment manager.
     */
    protected <T extends BaseFragment> T addf(String tag, BaseFragment.BaseFragmentCreator<T> creator) {
        return Util.addf(getSupportFragmentManager(), tag, creator);
    }

    protected <T extends BaseFragment> T ff(String tag) {
        return Util.ff(getSupportFragmentManager(), tag);
    }

    protected <T extends BaseDialogFragment> T fdf(String tag) {
        return Util.fdf(getSupportFragmentManager(), tag);
    }

    protected void hdf(String tag) {
        Util.hdf(getSupportFragmentManager(), tag);
    }

    protected void sdf(BaseDialogFragment df) {
        Util.sdf(getSupportFragmentManager(), df);
    }

    /**
     * findViewById gives null for an id not in the content view, and that null is passed on.
     */
    protected <T extends View> T fv(int id) {
        try {
            return (T) findViewById(id);
        } catch (ClassCastException e) {
            return null;
        }
    }

    protected void log(String msg) {
        LogUtil.log(getClass().getSimpleName(), msg);
    }

    protected void log(Throwable t) {
        LogUtil.log(getClass().getSimpleName(), t);
    }

    /**
     * These listener defaults return null and drop messages unless a subclass overrides them.
     */
    @Override
    public BaseActivity getApiActivity() {
        return null;
    }

    @Override
    public FragmentManager getApiFragmentManager() {
        return null;
    }

    @Override
    public void handleApiMessage(Message msg) {

    }
}
