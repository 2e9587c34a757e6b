/*
 * Grid view that passes its adapter, drawing, touch, scroll and over-scroll events to an
 * IndexedListviewScrollerHelper, which draws and drives the index overlay on top of the grid. Each
 * constructor builds the helper. setAdapter then hands it any non-null adapter, which must
 * implement IAdapterCommon or the cast throws ClassCastException. Touch events go to the helper
 * first, and the grid handles them only if the helper does not consume them. setScrollerType makes
 * the view its own scroll listener, which is what routes scroll callbacks to the helper.
 */
package com.almero.app.music.list.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.utils.MLog;

public class IndexScrollerGridView extends MusicGridView implements
		AbsListView.OnScrollListener,Indexbar.IndexScrollType {

	final static String TAG = "VMusicIndexBar";
	/**
	 * True only while the grid is flinging; a finger drag or idle clears it, and isScrolling
	 * reports it.
	 */
	boolean isDragCheckScroll = false;
	/**
	 * Set to 0 (SCROLL_STATE_IDLE) at init and passed to the helper's touch handling on every
	 * event.
	 */
	protected int miScrollState;

	IndexedListviewScrollerHelper mIndexScrollerHelper;

	public IndexScrollerGridView(Context context) {
		super(context, null);
		initIndexScrollerGridView(context, null);
	}

	public IndexScrollerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIndexScrollerGridView(context, attrs);
	}

	public IndexScrollerGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initIndexScrollerGridView(context, attrs);
	}

	private void initIndexScrollerGridView(Context context, AttributeSet attrs) {
		miScrollState = 0;
		mScrollerType = 0;
		// Every constructor reaches this, so the helper exists before setAdapter, dispatchDraw or
		// the touch and scroll handlers use it without a null check.
		mIndexScrollerHelper = new IndexedListviewScrollerHelper(context,this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A null adapter reaches super but not the helper, which keeps its previous adapter.
		if (adapter != null)
			mIndexScrollerHelper.setAdapter((IAdapterCommon) adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the index title, popup and bar overlay the grid items.
		mIndexScrollerHelper.dispatchDraw(mScrollerType,mFastScrollerOverlayVisible,mIndexOverlayPopupVisible,canvas);
	}



	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatchedEvent = mIndexScrollerHelper.dispatchTouchEvent(mScrollerType, miScrollState, isFastScrollerVisible(), mIndexOverlayPopupVisible, ev);
        // The helper goes first: a true result consumes the event and super never sees it.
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
		mScrollerType = type;
		// Type 1 turns on the platform fast scroller; any other type turns it off, and type 2 uses
		// the helper's index bar instead.
		setFastScrollEnabled((type == 1));
        mIndexOverlayPopupVisible = isOverlayPopup;
        // Replaces any scroll listener set earlier, so scroll callbacks reach this view and then
        // the helper.
        setOnScrollListener(this);
	}
	
	@Override
	public int getScrollerType() {
		return mScrollerType;
	}

	@Override
	public boolean getOverlayPopupEnable() {
		return mIndexOverlayPopupVisible;
	}
	
	@Override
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
		// Only a fling counts as scrolling for isScrolling; every state is still forwarded to the
		// helper.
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
