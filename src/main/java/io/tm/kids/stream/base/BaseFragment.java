/*
 * Base for content fragments that shares the application controllers and a layout-driven view
 * setup with BaseDialogFragment. onCreate reads the controllers from the application. The final
 * onCreateView inflates getLayoutId() and then calls the abstract onCreateView(Bundle) hook, so
 * subclasses look up views with fv there instead of overriding the framework method. The fragment
 * helpers use the manager this fragment belongs to.
 */
package io.tm.kids.stream.base;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.tm.kids.stream.BaseApplication;
import io.tm.kids.stream.common.DBController;
import io.tm.kids.stream.common.LogUtil;
import io.tm.kids.stream.common.SPController;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.network.Api;

public abstract class BaseFragment extends Fragment implements Api.ApiListener {

    protected BaseApplication app;
    protected DBController db;
    protected SPController sp;
    protected BaseApplication.ResourceWrapper r;

    private View v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (BaseApplication) getActivity().getApplication();
        sp = app.getSPController();
        db = app.getDBController();
        r = app.getResourceWrapper();

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(getLayoutId(), container, false);
        onCreateView(savedInstanceState);
        return v;
    }

    @Override
    public BaseActivity getApiActivity() {
        return null;
    }

    @Override
    public FragmentManager getApiFragmentManager() {
        return null;
    }

    protected void log(String msg) {
        LogUtil.log(getClass().getSimpleName(), msg);
    }

    protected void log(Throwable t) {
        LogUtil.log(getClass().getSimpleName(), t);
    }

    protected <T extends BaseFragment> T ff(String tag) {
        return Util.ff(getFragmentManager(), tag);
    }

    protected <T extends BaseDialogFragment> T fdf(String tag) {
        return Util.fdf(getFragmentManager(), tag);
    }

    protected void hdf(String tag) {
        Util.hdf(getFragmentManager(), tag);
    }

    protected void sdf(BaseDialogFragment df) {
        Util.sdf(getFragmentManager(), df);
    }

    protected <T extends View> T fv(int id) {
        try {
            return (T) v.findViewById(id);
        } catch (ClassCastException e) {
            // A view of another type is logged under the class name before null is returned.
            log(e.getMessage());
            return null;
        }
    }


    public abstract void onCreateView(Bundle savedInstanceState);


    public abstract int getLayoutId();


    /**
     * BaseActivity.addf takes this creator, which supplies a frame id and builds the fragment.
     */
    public interface BaseFragmentCreator<T extends BaseFragment> {
        int getFrameId();

        T create();
    }

    @Override
    public void handleApiMessage(Message msg) {

    }
}
