/*
 * Base for the app's dialogs: inflates a subclass layout in a borderless, transparent dialog
 * window and routes results to positive, negative and dismiss listeners. Listeners come from the
 * setters or, on attach, from the target fragment or else the hosting activity. The dialog tag
 * lives in the arguments bundle through createArguments and the back-forwarding flag in saved
 * state, so both survive recreation. The keyboard is hidden before each dismiss or cancel, using
 * the EditTexts a subclass returns from getEditTexts.
 */
package io.tm.kids.stream.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.tm.kids.stream.BaseApplication;
import io.tm.kids.stream.common.DBController;
import io.tm.kids.stream.common.LogUtil;
import io.tm.kids.stream.common.SPController;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.network.Api;

public abstract class BaseDialogFragment extends DialogFragment  implements Api.ApiListener {

    protected static final String DIALOG_TAG = "DIALOG_TAG";
    private static final String DISPATCH_TO_ACTIVITY_ON_BACK_PRESSED = "dispatch_to_activity_on_back_pressed";

    protected BaseApplication app;
    protected DBController db;
    protected SPController sp;
    protected BaseApplication.ResourceWrapper r;

    protected DialogPositiveListener positiveListener;
    protected DialogNegativeListener negativeListener;
    protected DialogDismissListener dismissListener;

    private boolean dispatchToActivityOnBackPressed = false;

    private View v;

    protected View dialogCloseButton;
    protected TextView dialogTitleText;

    protected String tag;

    private boolean softCancel;

    protected boolean byCloseButton = false;


    public abstract void onCreateView(Bundle savedInstanceState);

    public abstract int getLayoutId();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A target fragment takes priority: when one is set, the activity is not checked even for
        // listener types the fragment lacks. Listeners already given through a setter are kept.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof DialogDismissListener && dismissListener == null) {
                dismissListener = (DialogDismissListener) targetFragment;
            }
            if (targetFragment instanceof DialogPositiveListener && positiveListener == null) {
                positiveListener = (DialogPositiveListener) targetFragment;
            }
            if (targetFragment instanceof DialogNegativeListener && negativeListener == null) {
                negativeListener = (DialogNegativeListener) targetFragment;
            }
        } else {
            if (activity instanceof DialogDismissListener && dismissListener == null) {
                dismissListener = (DialogDismissListener) activity;
            }
            if (activity instanceof DialogPositiveListener && positiveListener == null) {
                positiveListener = (DialogPositiveListener) activity;
            }
            if (activity instanceof DialogNegativeListener && negativeListener == null) {
                negativeListener = (DialogNegativeListener) activity;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app controllers are first read here, so they stay null until onCreate has run.
        app = (BaseApplication) getActivity().getApplication();
        sp = app.getSPController();
        db = app.getDBController();
        r = app.getResourceWrapper();

        // The tag comes back from the arguments after recreation too.
        if (getArguments() != null) tag = getArguments().getString(DIALOG_TAG);

        // Restores the flag set by setCancelable, since a recreated dialog gets its state from the
        // bundle and not from the earlier setter call.
        if (savedInstanceState != null) {
            dispatchToActivityOnBackPressed = savedInstanceState.getBoolean
                    (DISPATCH_TO_ACTIVITY_ON_BACK_PRESSED, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is stored in v before the hook runs, so fv already works inside the subclass's
        // onCreateView(Bundle).
        v = inflater.inflate(getLayoutId(), container, false);
        onCreateView(savedInstanceState);
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before content is set, so it is done while
        // building the dialog; the transparent background lets the layout draw its own shape.
        dialog.getWindow().requestFeature (Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Only the key up is forwarded, so one press tells the activity once. Returning
                    // false keeps normal back handling, so a cancelable dialog is still cancelled
                    // after the activity has been told.
                    if (dispatchToActivityOnBackPressed) {
                        getActivity().onBackPressed();
                    }
                }
                return false;
            }
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DISPATCH_TO_ACTIVITY_ON_BACK_PRESSED, dispatchToActivityOnBackPressed);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // Nothing here sets byCloseButton, so it is false unless a subclass sets it before the
            // dismiss.
            dismissListener.onDialogDismiss(this, tag, byCloseButton);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel by back press or outside touch does not go through dismiss(), so the keyboard
        // is hidden here too.
        hideKeyboard();
        super.onCancel(dialog);
    }

    @Override
    public void dismiss() {
        hideKeyboard();
        try {
            // Any exception from the dismiss is ignored, so dismissing twice or after state is
            // saved does not crash the caller.
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The width is in pixels, not dp, so the dialog is 600 px wide whatever the screen
        // density; it is set in onStart because the dialog window exists by then.
        params.width = 600;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void dismissAllowingStateLoss() {
        hideKeyboard();
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // A non-cancelable dialog forwards back presses to the activity by default; a cancelable
        // one does not.
        dispatchToActivityOnBackPressed = !cancelable;
    }

    public void setCancelable(boolean cancelable, boolean notifyActivity) {
        super.setCancelable(cancelable);
        // Lets the two be chosen separately, e.g. (true, true) tells the activity on key up and
        // then still cancels the dialog.
        dispatchToActivityOnBackPressed = notifyActivity;
    }

    public void setPositiveListener(DialogPositiveListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(DialogNegativeListener listener) {
        negativeListener = listener;
    }

    public void setDismissListener(DialogDismissListener listener) {
        dismissListener = listener;
    }

    public String getDialogTag() {
        return tag;
    }

    protected Bundle createArguments(String tag) {
        // A null tag falls back to the class's simple name, the same name the log methods use.
        if (tag == null) {
            tag = getDefaultTag();
        }

        this.tag = tag;

        Bundle args = new Bundle();
        args.putString(DIALOG_TAG, tag);
        // Stored in the arguments so onCreate reads it back after recreation; this has to run
        // before the dialog is shown so the tag is there when onCreate runs.
        setArguments(args);

        return args;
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
            // v is set only in onCreateView, so this works from that hook onward.
            return (T) v.findViewById(id);
        } catch (ClassCastException e) {
            return null;
        }
    }

    protected EditText[] getEditTexts() {
        // The default null means there are no fields, so hideKeyboard returns at once; subclasses
        // with text input return their EditTexts.
        return null;
    }

    protected void log(String msg) {
        LogUtil.log(getDefaultTag(), msg);
    }

    protected void log(Throwable t) {
        LogUtil.log(getDefaultTag(), t);
    }

    private String getDefaultTag() {
        return getClass().getSimpleName();
    }

    private void hideKeyboard() {
        EditText ets[] = getEditTexts();
        if (ets == null) {
            return;
        }

        for (EditText et : ets) {
            // Null entries are skipped, so the array may hold views that fv did not find.
            if (et != null) {
                Util.hideKeyBoard(et);
            }
        }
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


    public interface DialogPositiveListener {
        void onDialogPositive(BaseDialogFragment dialog, String tag);
    }

    public interface DialogNegativeListener {
        void onDialogNegative(BaseDialogFragment dialog, String tag);
    }

    public interface DialogDismissListener {
        void onDialogDismiss(BaseDialogFragment dialog, String tag, boolean byCloseButton);
    }

    /**
     * Same shape as BaseFragment.BaseFragmentCreator, declared separately inside this class.
     */
    public interface BaseFragmentCreator<T extends BaseFragment> {
        int getFrameId();

        T create();
    }
}
