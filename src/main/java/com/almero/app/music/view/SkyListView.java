/*
 * ListView that records an index scroller type, turns on the system fast scroller only for type 1,
 * and tracks whether a touch is in progress while the vertical scrollbar reports hidden.
 */
package com.almero.app.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class SkyListView extends ListView implements SkyScrollState, 
												IndexbarEx.IndexScrollType {
	int mScrollerType = 0;
	boolean mIndexOverlayPopupVisible = false;
	boolean mFastScrollerOverlayVisible = false;
	
	public SkyListView(Context context) {
		super(context);
		init(context);
	}
	
	public SkyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SkyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mFastScrollerOverlayVisible = false;
		mScrollerType = 0;
		mIndexOverlayPopupVisible = false;
	}
	
	/**
	 * Enables fast scrolling for type 1 and disables it for every other type; visibility is
	 * returned by getOverlayPopupEnable.
	 */
	@Override
	public void setScrollerType(int type, boolean visibility) {
		mScrollerType = type;
		// type 1 uses the system fast scroller
		setFastScrollEnabled(type == 1);
		mIndexOverlayPopupVisible = visibility;
	}
	
	@Override
	public int getScrollerType() {
		return mScrollerType;
	}
	
	public boolean getOverlayPopupEnable() {
		return mIndexOverlayPopupVisible;
	}
	
	@Override
	public boolean isFastScrollOverlayPopupVisible() {
		return mFastScrollerOverlayVisible;
	}

	@Override
	public boolean isFastScrollerVisible() {
		return isVerticalScrollBarHidden();
	}
	
	@Override
	public boolean isScrolling() {
		// always return false
		return false;
	}

	/**
	 * A down event while the scrollbar reports hidden marks the overlay visible, and an up event
	 * clears it; the event is always passed on to super.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (isVerticalScrollBarHidden()) {
				mFastScrollerOverlayVisible = true;
			}
		} 
		else if (ev.getAction() == MotionEvent.ACTION_UP) {
			mFastScrollerOverlayVisible = false;
		}
        return super.dispatchTouchEvent(ev);
	}
}
