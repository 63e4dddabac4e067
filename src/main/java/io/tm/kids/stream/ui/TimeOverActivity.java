/*
 * Shows a blocking screen with a looping Lottie animation and a lock button that slides open a
 * parent password panel held in an ExpandLayout. The panel's ParentPasswordFragment reports back
 * through parentPasswordListener. Closing collapses the panel. Opening settings collapses it,
 * releases the settings time limit through sp, starts MainActivity and finishes this activity. The
 * expand and collapse callbacks keep the close button and the fragment's visibility hint matched
 * to the panel state.
 */
package io.tm.kids.stream.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

import io.tm.kids.stream.R;
import io.tm.kids.stream.base.BaseActivity;
import io.tm.kids.stream.base.ExpandLayout;
import io.tm.kids.stream.ui.fragment.ParentPasswordFragment;

public class TimeOverActivity extends BaseActivity {

    LottieAnimationView lottieAnimationView;
    ImageButton lockButton;
    ExpandLayout parentPasswordExpand;
    ParentPasswordFragment parentPasswordFragment;
    /**
     * Both callbacks first collapse the panel with animation. onOpenSettings then leaves this
     * screen, and finish() takes it off the back stack so going back from MainActivity does not
     * land here again.
     */
    ParentPasswordFragment.ParentPasswordListener
            parentPasswordListener = new ParentPasswordFragment.ParentPasswordListener() {
        @Override
        public void onCloseButtonClicked() {
            if(parentPasswordExpand != null) {
                parentPasswordExpand.collapse(true);
            }
        }

        @Override
        public void onOpenSettings() {
            if(parentPasswordExpand != null) {
                parentPasswordExpand.collapse(true);
            }

            // 설정 타임아웃시간 해제
            sp.releaseSettingsTimeLimit();

            Intent i = new Intent(TimeOverActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SDK 레벨 21에서 부터...
        if (Build.VERSION.SDK_INT > 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue_a100));

        }

        setContentView(R.layout.activity_timeover);

        lottieAnimationView = fv(R.id.lottie_timeover);
        // The animation repeats up to 10000 times, so it keeps running while the screen stays up.
        lottieAnimationView.playAnimation();
        lottieAnimationView.setRepeatCount(10000);
        initView();
    }

    private void initView() {
        lockButton = fv(R.id.button_lock);
        lockButton.setOnClickListener(v-> {
            if(parentPasswordExpand != null) {
                parentPasswordExpand.expand(true);
            }
        });

        parentPasswordExpand = fv(R.id.expand_parent_password);
        // The panel starts collapsed without animation. The listener is attached only after this
        // initial collapse, and its callbacks use closeExpandButton, which is assigned at the end
        // of this method.
        parentPasswordExpand.collapse(false);
        parentPasswordExpand.setExpandLayoutListener(new ExpandLayout.ExpandLayoutListener() {
            @Override
            public void onExpanded() {
                closeExpandButton.setVisibility(View.VISIBLE);
                if(parentPasswordFragment != null) {
                    parentPasswordFragment.setUserVisibleHint(true);
                }
            }

            @Override
            public void onCollapsed() {
                closeExpandButton.setVisibility(View.GONE);
                if(parentPasswordFragment != null) {
                    parentPasswordFragment.setUserVisibleHint(false);
                }
            }
        });

        // The fragment gets this activity's listener before the transaction places it into
        // layout_parent_password inside the panel.
        parentPasswordFragment = new ParentPasswordFragment();
        parentPasswordFragment.setListener(parentPasswordListener);
        parentPasswordFragment.setMode(1);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_parent_password, parentPasswordFragment)
                .commit();

        closeExpandButton = fv(R.id.button_close_expand_parent_password);
        closeExpandButton.setOnClickListener(v-> {
            if(parentPasswordExpand != null) {
                parentPasswordExpand.collapse(true);
            }
        });
        // The close button starts hidden to match the collapsed start; onExpanded shows it.
        closeExpandButton.setVisibility(View.GONE);

    }

    View closeExpandButton;

    /**
     * The empty body means the back key cannot dismiss this screen; onOpenSettings is the way out
     * in the shown code.
     */
    @Override
    public void onBackPressed() {
    }
}
