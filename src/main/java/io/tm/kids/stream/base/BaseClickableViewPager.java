/*
 * A ViewPager that also reports taps on the current page to a listener while keeping normal
 * swiping. A touch listener feeds each event to a GestureDetector and returns false, so the pager
 * still handles the events; a confirmed single tap reports getCurrentItem(). With no adapter or an
 * empty one, touches are neither intercepted nor passed to the detector.
 */
package io.tm.kids.stream.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class BaseClickableViewPager extends ViewPager {
    Context context;

    OnItemClickListener mOnItemClickListener;

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // onSingleTapConfirmed fires only after the double-tap timeout passes, so a double tap
            // produces no click.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getCurrentItem());
            }
            return true;
        }
    }

    public BaseClickableViewPager(Context context) {
        super(context);
        init();
    }

    public BaseClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void init() {
        final GestureDetector detector = new GestureDetector(context, new TapGestureListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getAdapter() == null || getAdapter().getCount() == 0) {
                    return false;
                }
                detector.onTouchEvent(event);
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return super.getChildDrawingOrder(childCount, i);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
