/*
 * Expandable list that stores an index scroller type, an index popup flag and a fast-scroll
 * overlay flag for subclasses to read, and reports fixed scroll state. Type 1 turns on the
 * platform fast scroller. isFastScrollerVisible always reports true, and isScrolling always
 * reports false. Each ACTION_UP clears the overlay flag before the list handles the event.
 */
package com.almero.app.music.list.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.almero.app.music.list.adapter.helper.Indexbar;

public class MusicExpandableListView extends ExpandableListView implements IMusicListScrollState,Indexbar.IndexScrollType{

	int mScrollerType;
	boolean mIndexOverlayPopupVisible;
	boolean mFastScrollerOverlayVisible;

	public MusicExpandableListView(Context context) {
		super(context, null);
		init(context);
	}

	public MusicExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MusicExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		mFastScrollerOverlayVisible = false;
		mScrollerType = 0;
		mIndexOverlayPopupVisible = false;
	}
	

	/**
	 * Unlike the indexed subclass, this version registers no scroll listener.
	 */
	public void setScrollerType(int type, boolean isOverlayPopup) {
	
		mScrollerType = type;
		setFastScrollEnabled((type == 1));
        mIndexOverlayPopupVisible = isOverlayPopup;
	}
	
	public int getScrollerType() {
		return mScrollerType;
	}

	public boolean isFastScrollOverlayPopupVisible() {
		return mFastScrollerOverlayVisible;
	}
	
	@Override
	public boolean isFastScrollerVisible() {
		
		return true;
	}

	@Override
	public boolean isScrolling() {
		return false;
	}
	

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	if (ev.getAction() == MotionEvent.ACTION_UP) {
    		// Cleared on every release, including taps that never scrolled.
    		mFastScrollerOverlayVisible = false;
    	}
    	return super.dispatchTouchEvent(ev);
    }
}
