/*
 * List view that sends adapter, drawing, touch, scroll and over-scroll events to an
 * IndexedListviewScrollerHelper, which overlays the current index character, a fast-scroll popup
 * and an index bar. Each constructor builds the helper. setAdapter hands it any non-null adapter,
 * which must implement IAdapterCommon. Touches go to the helper first, and the list handles them
 * only when the helper does not consume them. If drawing the rows throws
 * IndexOutOfBoundsException, that frame skips the overlay instead of crashing. setScrollerType
 * makes the view its own scroll listener, which is how scroll callbacks reach the helper.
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

public class IndexedListView extends MusicListView implements AbsListView.OnScrollListener, Indexbar.IndexScrollType {

    final static String TAG = "VMusicIndexBar";
    /**
     * True only during a fling; touch scroll and idle clear it, and isScrolling reports it.
     */
    boolean isDragCheckScroll = false;
    /**
     * Set to 0 (SCROLL_STATE_IDLE) at init and passed to the helper on every touch event.
     */
    protected int miScrollState;
    
    IndexedListviewScrollerHelper mIndexScrollerHelper;

    public IndexedListView(Context context) {
    	super(context, null);
    	initIndexedListView(context,null);
    }
    
    public IndexedListView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	initIndexedListView(context,attrs);
    }
    
    public IndexedListView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	initIndexedListView(context,attrs);
    }
    
    private void initIndexedListView(Context context, AttributeSet attrs) {
    	miScrollState = 0;
    	mScrollerType = 0;
    	// Every constructor reaches this, so the helper exists before setAdapter, drawing or touch
    	// handling use it without a null check.
    	mIndexScrollerHelper = new IndexedListviewScrollerHelper(context,this);
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // A null adapter reaches super but not the helper; a non-null one must implement
        // IAdapterCommon or the cast throws.
        if (adapter != null) mIndexScrollerHelper.setAdapter((IAdapterCommon)adapter);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas)  {
    	// Only IndexOutOfBoundsException is caught, and its stack trace is printed; any other
    	// exception from drawing the rows still propagates.
    	try {
    		super.dispatchDraw(canvas);
    	}catch (IndexOutOfBoundsException ioobe){
    		ioobe.printStackTrace();
    		// skip the index drawing for this frame
    		return;
    	}    	
    	// Drawn after the rows so the index title, popup and bar sit on top of them.
    	mIndexScrollerHelper.dispatchDraw(mScrollerType,mFastScrollerOverlayVisible,mIndexOverlayPopupVisible,canvas);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	boolean dispatchedEvent = mIndexScrollerHelper.dispatchTouchEvent(mScrollerType, miScrollState, isFastScrollerVisible(), mIndexOverlayPopupVisible, ev);
        // A true result from the helper consumes the event and super never sees it.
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
		// Type 1 enables the platform fast scroller; any other type disables it, and type 2 relies
		// on the helper's index bar.
		setFastScrollEnabled((type == 1));
        mIndexOverlayPopupVisible = isOverlayPopup;
        // Replaces any scroll listener set earlier so that scroll callbacks reach the helper.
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
    public void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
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
