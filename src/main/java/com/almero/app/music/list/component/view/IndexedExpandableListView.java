/*
 * Expandable list that routes adapter, drawing, touch and scroll events through an
 * IndexedListviewScrollerHelper. It reads the scroller type, popup flag and overlay flag kept by
 * MusicExpandableListView and passes them to the helper on each draw and each touch. The parent's
 * isFastScrollerVisible always returns true. Because of that, scroller type 1 with the overlay
 * popup enabled sends every touch to the index bar once an adapter is set. The adapter given to
 * setAdapter must implement IAdapterCommon.
 */
package com.almero.app.music.list.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;

import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.utils.MLog;

public class IndexedExpandableListView extends MusicExpandableListView
		implements AbsListView.OnScrollListener, Indexbar.IndexScrollType {

	final static String TAG = "VMusicIndexBar";
	/**
	 * Set true by a fling and cleared by idle or touch scroll.
	 */
	boolean isDragCheckScroll = false;
	protected int miScrollState;

	IndexedListviewScrollerHelper mIndexScrollerHelper;

	public IndexedExpandableListView(Context context) {
		super(context, null);
		initIndexedListView(context, null);
	}

	public IndexedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIndexedListView(context, attrs);
	}

	public IndexedExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initIndexedListView(context, attrs);
	}

	private void initIndexedListView(Context context, AttributeSet attrs) {
		miScrollState = 0;
		mScrollerType = 0;
		// Every constructor reaches this, so the helper exists before setAdapter, drawing or touch
		// handling use it without a null check.
		mIndexScrollerHelper = new IndexedListviewScrollerHelper(context,this);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// A null adapter reaches super but not the helper, which keeps its previous adapter; a
		// non-null one must implement IAdapterCommon.
		if (adapter != null)
			mIndexScrollerHelper.setAdapter((IAdapterCommon) adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The parent's overlay flag is passed here; the parent clears it on ACTION_UP.
		mIndexScrollerHelper.dispatchDraw(mScrollerType,mFastScrollerOverlayVisible,mIndexOverlayPopupVisible,canvas);
	}



	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatchedEvent = mIndexScrollerHelper.dispatchTouchEvent(mScrollerType, miScrollState, isFastScrollerVisible(), mIndexOverlayPopupVisible, ev);
        // When the helper consumes an event, the parent's dispatchTouchEvent is skipped, so its
        // ACTION_UP reset of the overlay flag does not run for that event.
        return dispatchedEvent ? true : super.dispatchTouchEvent(ev);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			invalidateViews();
			MLog.d("onWindowFocusChanged ");
		}
	}
	
	@Override
	public void setScrollerType(int type, boolean isOverlayPopup) {
		// Repeats the parent's setup and adds the scroll listener registration, which the parent's
		// version lacks.
		mScrollerType = type;
		setFastScrollEnabled((type == 1));
        mIndexOverlayPopupVisible = isOverlayPopup;
        setOnScrollListener(this);
	}
	
	@Override
	public int getScrollerType() {
		return mScrollerType;
	}

	public boolean getOverlayPopupEnable() {
		return mIndexOverlayPopupVisible;
	}

	/**
	 * Overrides the parent's version, which always returns false.
	 */
	public boolean isScrolling() {
		return isDragCheckScroll;
	}

	@Override
	public void onScroll(AbsListView listview, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mIndexScrollerHelper.onScroll(listview, firstVisibleItem, visibleItemCount, totalItemCount);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Only a fling counts as scrolling; every state is still forwarded to the helper.
		switch (scrollState) {
		case SCROLL_STATE_FLING:
			isDragCheckScroll = true;
			break;
		case SCROLL_STATE_IDLE:
			isDragCheckScroll = false;
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			isDragCheckScroll = false;
			break;
		}

		mIndexScrollerHelper.onScrollStateChanged(view, scrollState);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		mIndexScrollerHelper.onOverScrolled(scrollX,scrollY,clampedX,clampedY);
	}

}
