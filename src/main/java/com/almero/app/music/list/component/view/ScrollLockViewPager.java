package com.almero.app.music.list.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.almero.app.music.component.ExtendViewPager;

/**
 * Pager of the list screens. Swiping stops while a screen holds its lock (action mode) and while
 * the index bar of a list is being touched (mViewPagerScrollFix is false then).
 */
public class ScrollLockViewPager extends ExtendViewPager {

    /**
     * Cleared by the index bar on touch down and set again when the touch ends.
     */
    public static boolean mViewPagerScrollFix = true;

    public ScrollLockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollLock() {
        setPageFixed(true);
    }

    public void setScrollUnLock() {
        setPageFixed(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mViewPagerScrollFix ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mViewPagerScrollFix ? super.onTouchEvent(ev) : false;
    }
}
