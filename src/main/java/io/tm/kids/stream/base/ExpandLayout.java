/*
 * Shows and hides a frame, optionally with a 200 ms fade, and tells an optional listener after
 * each change. Both calls first cancel any fade in progress so two animations never act on the
 * view at once.
 */
package io.tm.kids.stream.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel that opens over the screen and closes again, fading when animated.
 */
public class ExpandLayout extends FrameLayout {
    private static final long DURATION = 200;

    private ExpandLayoutListener listener;

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand(boolean animate) {
        animate().cancel();
        setVisibility(VISIBLE);
        // Starting from zero alpha gives the fade-in somewhere to go; without animation the panel
        // appears fully opaque at once.
        setAlpha(animate ? 0f : 1f);
        if (animate) animate().alpha(1f).setDuration(DURATION).start();
        if (listener != null) listener.onExpanded();
    }

    public void collapse(boolean animate) {
        animate().cancel();
        if (animate) {
            // The view becomes GONE only when the fade-out ends, so it stays visible while fading.
            animate().alpha(0f).setDuration(DURATION).withEndAction(() -> setVisibility(GONE)).start();
        } else {
            setVisibility(GONE);
        }
        // The listener hears this as soon as the call is made, before an animated fade has
        // finished.
        if (listener != null) listener.onCollapsed();
    }

    public void setExpandLayoutListener(ExpandLayoutListener listener) {
        this.listener = listener;
    }

    public interface ExpandLayoutListener {
        void onExpanded();

        void onCollapsed();
    }
}
