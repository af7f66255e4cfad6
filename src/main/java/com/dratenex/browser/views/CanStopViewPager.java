package com.dratenex.browser.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be stopped (while a header menu bar is open); setCurrentItem
 * still works while stopped.
 */
public class CanStopViewPager extends ViewPager {
    private boolean isStop = false;

    public CanStopViewPager(Context context) {
        super(context);
    }

    public CanStopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStop(boolean stop) {
        this.isStop = stop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While stopped, touches go to the children and no swipe can start. setCurrentItem doesn't
        // use touches, so it still works.
        return !isStop && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isStop && super.onTouchEvent(ev);
    }
}
