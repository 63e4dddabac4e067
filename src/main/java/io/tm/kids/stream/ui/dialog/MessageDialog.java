/*
 * Shows a modal message dialog with an optional title, message, notice line, progress bar and up
 * to two buttons. Each setter stores its value in a field and returns this for chaining, but
 * touches views only once they exist. After the views are found, initializeViews replays every
 * stored value, so setters work both before and after the dialog is shown. The fields are saved in
 * onSaveInstanceState and restored in onCreate, so a recreated dialog shows the same content. A
 * button click notifies the matching listener with the tag and then dismisses.
 */
package io.tm.kids.stream.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.tm.kids.stream.R;
import io.tm.kids.stream.base.BaseDialogFragment;

public class MessageDialog extends BaseDialogFragment {

    public static final String TAG = MessageDialog.class.getSimpleName();
    private static final String TAG_TITLE = "title";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_POSITIVE_LABEL = "positive_label";
    private static final String TAG_NEGATIVE_LABEL = "negative_label";
    private static final String TAG_SHOW_PROGRESS = "show_progress";
    private static final String TAG_NOTI = "noti";

    private TextView titleText;
    private LinearLayout titleLayout;
    private TextView messageText;
    private View buttonLayout;
    private Button positiveButton;
    private Button negativeButton;
    private ProgressBar progressBar;
    private String title;
    private String message;
    private String positiveLabel;
    private String negativeLabel;
    private boolean showProgress;
    private String noti;
    private TextView notiText;

    /**
     * Builds an empty dialog and passes the tag to createArguments; content is set afterwards
     * through the chained setters.
     */
    public static MessageDialog newInstance(String tag) {
        MessageDialog frag = new MessageDialog();
        frag.createArguments(tag);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false, false);

        // On recreation the saved fields replace whatever was set. On a first creation, an unset
        // or null title becomes "", which setTitle shows as a visible but empty title text inside
        // a hidden title layout.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(TAG_TITLE);
            message = savedInstanceState.getString(TAG_MESSAGE);
            positiveLabel = savedInstanceState.getString(TAG_POSITIVE_LABEL);
            negativeLabel = savedInstanceState.getString(TAG_NEGATIVE_LABEL);
            showProgress = savedInstanceState.getBoolean(TAG_SHOW_PROGRESS);
            noti = savedInstanceState.getString(TAG_NOTI);
        } else if (title == null) {
            title = "";
        }
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        titleText = fv(R.id.text_dlg_title);
        titleLayout = fv(R.id.layout_dlg_title);
        messageText = fv(R.id.text_message);
        progressBar = fv(R.id.progress);
        buttonLayout = fv(R.id.layout_button);
        positiveButton = fv(R.id.button_positive);
        negativeButton = fv(R.id.button_negative);
        notiText = fv(R.id.text_noti);

        initializeViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        // Sets the dialog width to 40 percent of the display width in pixels. For example, a 1920
        // px wide display gives (int)(1920 * 0.4f) = 768 px. This runs on every resume, so the
        // width is set again each time.
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = (int)(metrics.widthPixels * 0.4f);
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(TAG_TITLE, title);
        outState.putString(TAG_MESSAGE, message);
        outState.putString(TAG_POSITIVE_LABEL, positiveLabel);
        outState.putString(TAG_NEGATIVE_LABEL, negativeLabel);
        outState.putBoolean(TAG_SHOW_PROGRESS, showProgress);
        outState.putString(TAG_NOTI, noti);
    }

    /**
     * The title text and the title layout follow different rules. null hides both, "" shows the
     * text view but hides the layout, and "Hi" shows both. A null title skips setText, so the old
     * text stays in the hidden view.
     */
    public MessageDialog setTitle(String title) {
        this.title = title;

        if (!isViewCreated()) {
            return this;
        }

        if(title != null) {
            titleText.setText(title);
        }
        titleText.setVisibility(title != null ? View.VISIBLE : View.GONE);
        titleLayout.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        return this;
    }

    /**
     * Unlike the other setters, this one never hides its view; a null message shows as empty text.
     */
    public MessageDialog setMessage(String message) {
        this.message = message;

        if (!isViewCreated()) {
            return this;
        }

        messageText.setText(message == null ? "" : message);

        return this;
    }

    /**
     * The notice line is hidden for null and shown for any other value, including an empty string.
     */
    public MessageDialog setNoti(String noti) {
        this.noti = noti;

        if (!isViewCreated()) {
            return this;
        }

        if(noti != null) {
            notiText.setText(noti);
        }
        notiText.setVisibility(noti != null ? View.VISIBLE : View.GONE);

        return this;
    }

    /**
     * The positive button is shown only for a non-null label. The button row is then recomputed
     * from both label fields, so this.positiveLabel has to be assigned before setButtonLayout
     * runs.
     */
    public MessageDialog setPositiveLabel(String label) {
        this.positiveLabel = label;

        if (!isViewCreated()) {
            return this;
        }

        if(label != null) {
            positiveButton.setText(label);
        }
        positiveButton.setVisibility(label != null ? View.VISIBLE : View.GONE);
        setButtonLayout();

        return this;
    }

    /**
     * The negative button follows the same rule as the positive one, and also recomputes the row
     * from both fields.
     */
    public MessageDialog setNegativeLabel(String label) {
        this.negativeLabel = label;

        if (!isViewCreated()) {
            return this;
        }

        if(label != null) {
            negativeButton.setText(label);
        }
        negativeButton.setVisibility(label != null ? View.VISIBLE : View.GONE);
        setButtonLayout();

        return this;
    }

    public MessageDialog showProgress(boolean show) {
        this.showProgress = show;

        if (!isViewCreated()) {
            return this;
        }

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);

        return this;
    }

    /**
     * Each button first notifies its listener, if one is set, and then dismisses, so either button
     * closes the dialog even with no listener. The replayed setters below pass the isViewCreated
     * check here and touch every view, so all lookups in onCreateView must come before this call.
     */
    private void initializeViews() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(positiveListener != null) {
                    positiveListener.onDialogPositive(MessageDialog.this, tag);
                }
                dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(negativeListener != null) {
                    negativeListener.onDialogNegative(MessageDialog.this, tag);
                }
                dismiss();
            }
        });

        setTitle(title);
        setMessage(message);
        setPositiveLabel(positiveLabel);
        setNegativeLabel(negativeLabel);
        showProgress(showProgress);
        setNoti(noti);
    }

    /**
     * negativeButton serves as the marker that views exist. It is found in onCreateView before
     * initializeViews runs, and every view the setters use must be found before that point as
     * well.
     */
    private boolean isViewCreated() {
        return negativeButton != null;
    }

    /**
     * The row hides only when both labels are null; a single label, even an empty string, keeps it
     * visible.
     */
    private void setButtonLayout() {
        buttonLayout.setVisibility(positiveLabel == null && negativeLabel == null
                ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_message;
    }
}
