/*
 * A ViewPager whose page can be locked: while it is fixed, key handling, touch handling and touch
 * interception all return false, so swipes and keys leave the page as it is.
 */
package com.almero.app.music.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ExtendViewPager extends ViewPager {
    private boolean mPageFixed;
	
	public ExtendViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return mPageFixed ? false : super.executeKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPageFixed ? false : super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mPageFixed ? false : super.onInterceptTouchEvent(ev);
    }

    /**
     * Checked on each event; setCurrentItem still changes pages while the pager is fixed.
     */
    public void setPageFixed(boolean isFixed) {
        mPageFixed = isFixed;
    }	
}
