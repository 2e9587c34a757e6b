/*
 * Draws and drives an index overlay for a list or grid: a current-character title, a fast-scroll
 * popup and an index bar obtained from the adapter. Host views forward setAdapter, dispatchDraw,
 * dispatchTouchEvent, onScroll, onScrollStateChanged and onOverScrolled here. Scroll callbacks
 * post messages to a Handler bound to the thread that builds the helper. Those messages show the
 * title, then hide it six seconds later, or at once when scrolling stops or every row already
 * fits. Touches go to the index bar for scroller type 2, or for type 1 with a visible fast
 * scroller and popup. Otherwise a touch only updates a lock that keeps a bare tap-down from waking
 * the bar. onScroll uses the adapter and bar without null checks once scrolling starts, so
 * setAdapter must come first.
 */
package com.almero.app.music.list.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.almero.app.music.R;
import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.adapter.helper.IndexSeparatorHelper;
import com.almero.app.music.list.adapter.helper.Indexbar;

public class IndexedListviewScrollerHelper {
	AbsListView mListview;
	Context mContext;
	IndexSeparatorHelper mSeperaterHelper;
	/**
	 * Set by a fling or touch scroll and cleared at idle; onScroll acts only while it is true.
	 */
	boolean isScrolled = false;
	/**
	 * Written only by handler messages; dispatchDraw draws the title only while it is true.
	 */
	protected boolean  mbShowIndexTitle;

    /**
     * Last index character seen by dispatchDraw; it starts as char 0.
     */
    protected char mCurrentIndex;
    protected Rect mRectDrawing = new Rect();
    protected StringBuffer mStrCurrentIndex = new StringBuffer();
    private static final int HIDE_INDEX_TITLE = 0;
    private static final int SHOW_INDEX_TITLE = 1;
    private static final int SHOW_OVERSCROLLED_INDEXBAR = 2;
    /**
     * Stays -1 until the first draw with laid-out children; after that it estimates rows per
     * screen.
     */
    int mChildMaxCount = -1;
    static final int INDEX_TITLE_AUTO_HIDE_TIME = 6000;
    /**
     * True from ACTION_DOWN until the next ACTION_MOVE, for touches not claimed by the index bar;
     * while true, onScroll neither wakes the bar nor shows the title.
     */
    boolean mLock;
    
    private final Handler mIndexTitleHandler = new Handler() {
        
		@Override
        public void handleMessage(Message msg) {
            // The earlier state is kept so that hiding invalidates only when the title was
            // visible.
            boolean bShow = mbShowIndexTitle;
            switch (msg.what) {
            case HIDE_INDEX_TITLE:
            	mbShowIndexTitle = false;
                if (true == bShow) {
                    mListview.invalidate();
                }
                break;
            case SHOW_INDEX_TITLE:
            	mbShowIndexTitle = true;
                break;
            case SHOW_OVERSCROLLED_INDEXBAR:
            	// Arrives 200 ms after the last over-scroll; mIndexBar stays null until setAdapter
            	// runs.
            	if(mIndexBar != null) mIndexBar.awakenScrollBars();
            }
        }
    };
	
	
	public IndexedListviewScrollerHelper(Context context, AbsListView listview) {
		mContext = context;
		mListview = listview;
    	mbShowIndexTitle = false;
    	// Holds one char so dispatchDraw can call setCharAt(0, ...) without an index error.
    	mStrCurrentIndex.append('A');
    	mbShowIndexTitle = false;
	}
	
	IAdapterCommon mIAdapter;
	Indexbar mIndexBar;
    public void setAdapter (IAdapterCommon iAdapter) {
    	mIAdapter = iAdapter;
    	// The bar is re-read from each new adapter and attached to the host view with that
    	// adapter's page info.
    	mIndexBar = mIAdapter.cmGetIndexBar();
        mIndexBar.setAttachView(mListview, mIAdapter.cmGetPageInfo());
    	mSeperaterHelper = mIAdapter.cmGetIndexSeperaterHelper();
    }
	
    /*
     * Returns the top of the first visible separator view, or 0 if there is none.
     */
    public int findSeparatorTop() {
        int top = 0;
    	int iTotal = mListview.getChildCount();
    	if(mIAdapter != null) {
	        // Children are scanned top to bottom, so the first tagged separator wins; untagged
	        // children are skipped.
	        for(int iIndex = 0;iIndex < iTotal;iIndex++) {
	            View vChildView = mListview.getChildAt(iIndex);
	            Object objIndex = vChildView.getTag(R.id.tag_id_adapter_seperater_index);
	            if((objIndex != null) &&
	                    (mIAdapter.cmGetViewType((Integer)objIndex) == IAdapterCommon.AdapterViewType.SEPARATER_VIEW)) {
	                top = vChildView.getTop();
	                break;
	            }
	        }
    	}
        return top;
    }
    
    protected void dispatchDraw(int scrollerType, boolean fastScrollerOverlayVisible,
    		boolean indexOverlayPopupVisible, Canvas canvas) {
        if (mIAdapter == null) return;
        int iTop = findSeparatorTop();
        int headerViewCount = 0;
        if (mListview instanceof ListView) headerViewCount = ((ListView)mListview).getHeaderViewsCount();
        // Worked example: first visible position 5, one header, separator top 40 gives 5 - 1 + 0 =
        // 4. With no visible separator, or one at or above the top edge, 1 is added instead,
        // giving 5. Only a ListView has header views; other hosts count 0.
        int iFirstPosition = mListview.getFirstVisiblePosition() - headerViewCount + (iTop <= 0 ? 1 : 0);
                
        // Draws before setAdapter return early above, so mIAdapter is set here.
        char topCharAt = mIAdapter.cmGetIndexSeperaterHelper().getIndexCharacterAtAnyPosition(iFirstPosition);

        Rect rtDrawing = mRectDrawing;
        mListview.getDrawingRect(rtDrawing);
        // The string copy is rewritten only when the character changes.
        if(topCharAt != mCurrentIndex) {
            mCurrentIndex = topCharAt;
            mStrCurrentIndex.setCharAt(0, mCurrentIndex);
        }
        
        if(true == mbShowIndexTitle) {
        	mIndexBar.drawCurrentIndexBar(canvas, rtDrawing, topCharAt, iTop);
        }
        
        // The popup needs type 1 and both overlay flags.
        if (scrollerType == 1 && fastScrollerOverlayVisible && indexOverlayPopupVisible){
        	mIndexBar.drawFastscrollOverlayPopup(canvas, rtDrawing, mListview
                    .getVerticalScrollbarWidth(), topCharAt);
        }
        
        // Computed once, on the first draw with children laid out; e.g. positions 0 to 7 visible
        // gives 7 - 0 + 3 = 10. With no children it stays unset until rows are laid out.
        if(mChildMaxCount <= 0 && mListview.getChildCount() > 0) {
            mChildMaxCount = mListview.getLastVisiblePosition() - mListview.getFirstVisiblePosition() + 3;
        }
        int count = mIAdapter.cmGetItemCount();
        // Type 2 draws the bar only when the items exceed the rows per screen. For example, with
        // 10 rows per screen, 25 items draw it and 8 items do not.
        if(scrollerType == 2 && count > 0 && mChildMaxCount < count) {        		        	
        	mIndexBar.drawHelper(canvas, rtDrawing, indexOverlayPopupVisible);
        }
        
    }
    
	public boolean dispatchTouchEvent(int scrollerType, int miScrollState, boolean isFastScrollerVisible, 
			boolean indexOverlayPopupVisible, MotionEvent ev) {
    	boolean superDispatchedEvent = false;
    	// The bar needs an adapter; before setAdapter, touches fall through to the else branch.
    	if ((scrollerType == 2
    			|| (scrollerType == 1 && isFastScrollerVisible && indexOverlayPopupVisible))
    			&& mIndexBar != null) {
			superDispatchedEvent = mIndexBar.dispatchTouchEvent(ev);
		}else {

			// Lifting the finger while miScrollState is touch scroll cancels the pending delayed
			// hide and hides the title at once.
			if (MotionEvent.ACTION_UP == ev.getAction()
					&& miScrollState == MusicListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				mIndexTitleHandler.removeMessages(HIDE_INDEX_TITLE);
				mIndexTitleHandler.sendEmptyMessage(HIDE_INDEX_TITLE);
			}

	    	checkScrollDistance(ev);
		}
		// Both branches yield superDispatchedEvent, which is false when the bar was not asked.
		return superDispatchedEvent ? true : superDispatchedEvent;
	}
        
    public void onScroll(final AbsListView listview, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    	if(!mLock && isScrolled) {
            mIndexBar.awakenScrollBars();
    	}
		
		if(!mLock && isScrolled) {
    		int iVisiableCount = mListview.getChildCount();
    		int iTotal = mIAdapter.cmGetCount();
    		// The title is kept only if not every row fits. For example, 12 children of 40 items
    		// shows it and restarts the six-second hide, while 40 of 40 hides it now.
    		if(iVisiableCount < iTotal) {
            	// SHOW is queued first, and then any older HIDE is replaced, so only the latest
            	// delayed hide stays queued.
            	mIndexTitleHandler.sendEmptyMessage(SHOW_INDEX_TITLE);
    			mIndexTitleHandler.removeMessages(HIDE_INDEX_TITLE);
    			mIndexTitleHandler.sendEmptyMessageDelayed(HIDE_INDEX_TITLE,INDEX_TITLE_AUTO_HIDE_TIME);
    		}else {
    			mIndexTitleHandler.removeMessages(HIDE_INDEX_TITLE);
    			mIndexTitleHandler.sendEmptyMessage(HIDE_INDEX_TITLE);
    		}
    	}
    }
    
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	
    	int iVisiableCount = mListview.getChildCount();
    	// Counts from the view's own adapter, and 0 when it has none, so with no adapter the title
    	// is always hidden.
    	int iTotal = view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    	switch(scrollState) {
    	case MusicListView.OnScrollListener.SCROLL_STATE_FLING:	
			isScrolled = true;
    		
    		if(iVisiableCount < iTotal) {
            	mIndexTitleHandler.sendEmptyMessage(SHOW_INDEX_TITLE);
    			mIndexTitleHandler.removeMessages(HIDE_INDEX_TITLE);	
    			mIndexTitleHandler.sendEmptyMessageDelayed(HIDE_INDEX_TITLE,INDEX_TITLE_AUTO_HIDE_TIME);
    		}else {
    			mIndexTitleHandler.removeMessages(HIDE_INDEX_TITLE);
    			mIndexTitleHandler.sendEmptyMessage(HIDE_INDEX_TITLE);
    		}
    		break;
    	case MusicListView.OnScrollListener.SCROLL_STATE_IDLE:
			isScrolled = false;
            mIndexTitleHandler.removeMessages(HIDE_INDEX_TITLE);
            mIndexTitleHandler.sendEmptyMessage(HIDE_INDEX_TITLE);
    		break;
    	case MusicListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			isScrolled = true;
    		// Unlike the fling case, no earlier delayed hide is removed here, so an older one can
    		// still fire first.
    		if(iVisiableCount < iTotal) {
            	mIndexTitleHandler.sendEmptyMessage(SHOW_INDEX_TITLE);
    			mIndexTitleHandler.sendEmptyMessageDelayed(HIDE_INDEX_TITLE,INDEX_TITLE_AUTO_HIDE_TIME);
    		}else {
    			mIndexTitleHandler.removeMessages(HIDE_INDEX_TITLE);
    			mIndexTitleHandler.sendEmptyMessage(HIDE_INDEX_TITLE);
    		}
    		break;
    	}
	}

    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

		// Each call drops the queued message and posts a new one, so only the last over-scroll in
		// a 200 ms burst wakes the bar; the handler ignores scrollX and scrollY.
		Message msg =  mIndexTitleHandler.obtainMessage(SHOW_OVERSCROLLED_INDEXBAR, scrollX, scrollY);
		mIndexTitleHandler.removeMessages(SHOW_OVERSCROLLED_INDEXBAR);
		mIndexTitleHandler.sendMessageDelayed(msg, 200);
	}

	private void checkScrollDistance(final MotionEvent ev) {
		// ACTION_DOWN locks and ACTION_MOVE unlocks; ACTION_UP and other actions leave the lock as
		// it is.
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLock = true;
			break;
		case MotionEvent.ACTION_MOVE:
			mLock = false;
			break;
		default:
			break;			
		}
	}
}
