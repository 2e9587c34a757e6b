/*
 * Extends SkyExpandableListView with an alphabetical index overlay, fed by an
 * IndexedCursorTreeAdapter and drawn by that adapter's IndexbarEx. setAdapter links the adapter,
 * the list and the index bar. dispatchDraw then finds the index character of the first visible
 * group and asks the index bar to paint a title, a fast-scroll popup or a helper, as mScrollerType
 * selects. Touch and scroll callbacks post to a private Handler, which turns the title flag on and
 * off and wakes the index bar after an overscroll. setScrollerType registers the view as its own
 * scroll listener, and the scroll callbacks depend on that registration.
 */
package com.almero.app.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.almero.app.music.adapter.IndexedCursorTreeAdapter;
import com.almero.app.music.adapter.NormalCursorTreeAdapter;
import com.almero.app.music.utils.MLog;

/**
 * Every adapter given to this view is cast to IndexedCursorTreeAdapter, so any other
 * ExpandableListAdapter type fails with ClassCastException in setAdapter, dispatchDraw and the
 * touch and scroll callbacks.
 */
public class IndexedExpandableListView extends SkyExpandableListView implements AbsListView.OnScrollListener, IndexbarEx.IndexScrollType
{
	/**
	 * Last state passed to onScrollStateChanged; dispatchTouchEvent reads it to hide the title
	 * when a finger lifts during a touch scroll.
	 */
	protected int miScrollState;
	/**
	 * Last index character drawn; it starts as '\0', so the first draw with any other character
	 * copies that character into mStrCurrentIndex.
	 */
	protected char mCurrentIndex;
	/**
	 * Delay in milliseconds (6 s) before a queued HIDE_INDEX_TITLE clears the title; scroll
	 * callbacks re-queue it, so the title stays up while scrolling goes on.
	 */
	static final int INDEX_TITLE_AUTO_HIDE_TIME = 6000;
	
	/**
	 * Message codes handled by mIndexTitleHandler.
	 */
	private static final int HIDE_INDEX_TITLE			= 0;
	private static final int SHOW_INDEX_TITLE			= 1;

	private static final int SHOW_OVERSCROLLED_INDEXBAR	= 2;

	/**
	 * When true, dispatchDraw paints the current index title; only mIndexTitleHandler changes it.
	 */
	protected boolean mbShowIndexTitle;
	protected float mfSeparatorTop;
	/**
	 * Row threshold for the helper: -1 until the first dispatchDraw computes it from the visible
	 * range, then kept for the life of the view.
	 */
	private int mChildMaxCount = -1;


	protected Rect mRectDrawing = new Rect();
	protected StringBuffer mStrCurrentIndex = new StringBuffer();
	/**
	 * Set by ACTION_DOWN and onResume, cleared by ACTION_MOVE; while it is set, onScroll neither
	 * wakes the index bar nor shows the title, so only scrolling that follows a finger move shows
	 * them.
	 */
	boolean mLock = true;

	/**
	 * True during a touch scroll or a fling and false when idle; onScroll needs it together with a
	 * clear mLock. isDragCheckScroll is true only during a fling and is what isScrolling returns.
	 */
	boolean isScrolled = false;
	boolean isDragCheckScroll = false;

	public IndexedExpandableListView(Context context)
	{
		super(context, null);		
		initIndexedListView(context, null);
	}	
	
	public IndexedExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initIndexedListView(context, attrs);
	}

	public IndexedExpandableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initIndexedListView(context, attrs);
	}
		
	/**
	 * mStrCurrentIndex needs one character so that dispatchDraw can call setCharAt(0); without the
	 * 'A' that call would throw StringIndexOutOfBoundsException. Scroller type 0 leaves the popup,
	 * the helper and index-bar touch routing off until setScrollerType is called.
	 */
	private void initIndexedListView(Context context, AttributeSet attrs)
	{
		miScrollState = OnScrollListener.SCROLL_STATE_IDLE;
		mStrCurrentIndex.append('A');
		mbShowIndexTitle = false;
		
		mLock = true;
		
		mScrollerType = 0;	
	}

	protected void finalize() throws Throwable 
	{
		mStrCurrentIndex = null;
		super.finalize();
	}

	/**
	 * Scans only the attached child views, top to bottom, and returns the top of the first one
	 * whose group type is 1. A child's id minus 10 is taken as its group position, so id 13 is
	 * looked up as group 3. Returns 0 when there is no adapter or no such child, and also when
	 * that child sits exactly at top 0, which dispatchDraw cannot tell apart from no separator.
	 */
	private int findSeparatorTop()
	{
		IndexedCursorTreeAdapter adapter = (IndexedCursorTreeAdapter) this.getExpandableListAdapter();
		int iVisibleChildCount = getChildCount();
		View v;
		int iIndexType;

		if(adapter == null) 
			return 0;
		for(int i = 0; i < iVisibleChildCount; i++)	//눈에 보이는 range 만큼만 검색한다.
		{
			v = getChildAt(i);
			iIndexType = adapter.getGroupType(v.getId() - 10);	//index 분리 order
			if(1 == iIndexType)
			{
				return v.getTop();	//분리 order가 나온다.
			}
		}
		return 0;
	}	
	/**
	 * setView runs before super.setAdapter, so the adapter already holds this view when the list
	 * starts using it. A null adapter only clears the list.
	 */
	public void setAdapter(ExpandableListAdapter adpter) 
	{
		if(adpter != null)  
		{
			((IndexedCursorTreeAdapter) adpter).setView(this);
		}
		super.setAdapter(adpter);
		if(adpter != null)
		{
			
			// The adapter just set is read back through getExpandableListAdapter and cast to
			// NormalCursorTreeAdapter, to get the list info the index bar attaches with.
			IndexbarEx indexBarWidget = ((IndexedCursorTreeAdapter) adpter).getIndexBar();
			NormalCursorTreeAdapter adapter = (NormalCursorTreeAdapter)getExpandableListAdapter();
			if(indexBarWidget != null)
			{
				indexBarWidget.setAttachView(this, adapter.getListInfo());	
			}
		}
	}
	
	/**
	 * An IllegalStateException from key navigation is printed and reported as unhandled (false). A
	 * posted runnable then calls notifyDataSetChanged, but only when the adapter is a
	 * CursorAdapter; other adapters just get the false return.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean rv = false;
		try
		{
			rv = super.onKeyDown(keyCode, event);
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
			
			this.post(new Runnable() 
			{
				public void run()
				{
					if(getExpandableListAdapter() instanceof CursorAdapter)
					{		
						CursorAdapter cursor = (CursorAdapter)getExpandableListAdapter();
						cursor.notifyDataSetChanged();						
					}
				}});					
		}		
		
		return rv;		
	}
	
	/**
	 * Same guard as onKeyDown, without the posted refresh.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		boolean rv = false;
		try
		{
			rv = super.onKeyUp(keyCode, event);
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();		
		}		
		
		return rv;		
	}	



	@Override
	protected void dispatchDraw(Canvas canvas) 
	{
		// Super runs first so the title, popup and helper are painted over the rows. Without an
		// adapter nothing more is drawn. This method expects a non-null index bar.
		super.dispatchDraw(canvas);
		IndexedCursorTreeAdapter adapter = (IndexedCursorTreeAdapter)getExpandableListAdapter();
		if(adapter == null)
			return;
		IndexbarEx indexBarWidget = adapter.getIndexBar();
		
		// When a separator child has a positive top, the first visible position is used as is;
		// otherwise the next one is used. For example, with first visible position 4 and no
		// separator, position 5 is converted to a packed position and its group supplies the
		// character.
		int iDraghandlerPostion = findSeparatorTop();
		int iFirstVisiblePosition = iDraghandlerPostion > 0 ? getFirstVisiblePosition() : getFirstVisiblePosition() + 1;	// IndexView가 없을경우
		long packedFirstVisiblePosition = getExpandableListPosition(iFirstVisiblePosition);
		int iFirstVisibleGroupPosition = getPackedPositionGroup(packedFirstVisiblePosition);
		char cCurrentIndex = adapter.getIndexCharacterAtAnyPosition(iFirstVisibleGroupPosition);	
		
		//현재 화면에 그려야될 Rect 영역을 받아옴
		Rect rectDrawing = mRectDrawing;
		getDrawingRect(rectDrawing);
	
		if(cCurrentIndex != mCurrentIndex) 	// 캐릭터가 변경되었을 경우에만 업데이트 한다.
		{
			mCurrentIndex = cCurrentIndex;
			mStrCurrentIndex.setCharAt(0, cCurrentIndex);		
		}
		if(mbShowIndexTitle) 	//Indexbar Pressed... Draw current index(0석3글자 먼저)
		{
			indexBarWidget.drawCurrentIndexBar(canvas, rectDrawing, cCurrentIndex, iDraghandlerPostion);
		}
//Fast Scrollbar기능 추가 위해
		if((mScrollerType == 1)
			&&(mFastScrollerOverlayVisible && mIndexOverlayPopupVisible)
			)
		{			
			// The popup is drawn only in fast-scroll mode (type 1), and only while the inherited
			// fast-scroller overlay flag and the popup flag set by setScrollerType or
			// setOverlayPopupEnable are both true.
			indexBarWidget.drawFastscrollOverlayPopup(canvas, rectDrawing, getVerticalScrollbarWidth(), cCurrentIndex);
		}
//동Index Helper기능 추가 위해
		if(mChildMaxCount <= 0)
		{
			// Computed once, from the first drawn layout, and never reset: visible rows plus 3.
			// For example, first 0 and last 9 give 12.
			mChildMaxCount = getLastVisiblePosition() - getFirstVisiblePosition() + 3;
		}
		
		// The helper is drawn only in type 2 and only when the list has more flat rows than the
		// threshold; with a threshold of 12, a getCount() of 12 or less keeps the helper hidden.
		int iCount = getCount();
		if(mScrollerType == 2 &&			
			(adapter != null && adapter.getGroupCount()> 0 &&			
			(mChildMaxCount < iCount )) )
		{			
			indexBarWidget.drawHelper(canvas, rectDrawing, cCurrentIndex, mIndexOverlayPopupVisible);
		}
	}   
	
	/**
	 * The index bar sees the event first in type 2, or in type 1 when the fast scroller is visible
	 * and the popup is on. If it consumes the event, true is returned and the list never gets it.
	 * checkScrollDistance runs for every event while an adapter is set, whatever the index bar
	 * did.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean BindexbarOccupyTouch = false;
		IndexedCursorTreeAdapter adapter = (IndexedCursorTreeAdapter)this.getExpandableListAdapter();
		if(adapter != null)
		{
			IndexbarEx indexBarWidget = adapter.getIndexBar();

			if((mScrollerType == 2) || 
				((mScrollerType == 1 && isFastScrollerVisible()) &&
				mIndexOverlayPopupVisible))
			{
				if(indexBarWidget != null)
				BindexbarOccupyTouch = indexBarWidget.dispatchTouchEvent(ev);
			}

			//Indexbar가 touch를 한 경우를 제외하고. 모 touch를 true로 계속 return하는 경우가 있어... 인덱스를 누르고 뗀 후 바로 멈추는 경우도 결국엔 Indexbar Thread에 의해 invalidate가 불리다보니 expndlist view온 touch를 받은 후 정상 처리되지 못함.
			//ACTION_UP으로 넘어온 경우는 모두 처리.
			if (MotionEvent.ACTION_UP == ev.getAction() && miScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
			{
				// Removing before sending drops any delayed hide, so no older hide fires later.
				mIndexTitleHandler.removeMessages(HIDE_INDEX_TITLE);
				mIndexTitleHandler.sendEmptyMessage(HIDE_INDEX_TITLE);				
			}			
			checkScrollDistance(ev);
		}

		if(BindexbarOccupyTouch)
			return true;
		
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Redraws all rows on regaining window focus; losing focus changes nothing here.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
		
		if(hasWindowFocus)
		{
			invalidateViews();
			MLog.d("onWindowFocusChanged ");
		}
	}
	
	/**
	 * Type 1 turns the platform fast scroller on and any other value turns it off. The call then
	 * registers this view as its scroll listener, replacing any listener set before.
	 */
	public void setScrollerType(int type, boolean overlay)
	{
		mScrollerType = type;
		mIndexOverlayPopupVisible = overlay;		
		setFastScrollEnabled((type == 1) ? true : false);
		this.setOnScrollListener (this);
	}
	
	public int getScrollerType()
	{
		return mScrollerType;
	}
	
	
	public void setOverlayPopupEnable(boolean overlay)
	{
		mIndexOverlayPopupVisible = overlay;
	}
	
	public boolean getOverlayPopupEnable()
	{
		return mIndexOverlayPopupVisible;
	}
	
	/**
	 * True only between a FLING state and the next idle or touch-scroll state.
	 */
	public boolean isScrolling() 
	{
		return isDragCheckScroll;
	}
	
	/**
	 * Runs on the looper of the thread that built the view, so flag changes and invalidate happen
	 * on that thread. HIDE invalidates only when the title was showing, which saves a redraw. SHOW
	 * sets the flag without invalidating, so the title appears on the next draw.
	 */
	private final Handler mIndexTitleHandler =  new Handler()
	{	
		public void handleMessage(Message msg)
		{
			boolean oldShowIndexTitle = mbShowIndexTitle;	
			IndexedCursorTreeAdapter adapter;
			
			switch (msg.what)
			{
				case HIDE_INDEX_TITLE:
					//인덱스 문자 display 전에 스크롤이 끝났을 경우에도, flag를 설정해 놓아야함.
					//아래의 invalidate()함수는 ActivityThread에서 flag check에 의해 paint block을 정상적으로 작동시키기 위함.
					mbShowIndexTitle = false;
					if(oldShowIndexTitle)
						invalidate();

					break;

				case SHOW_INDEX_TITLE:
					mbShowIndexTitle = true;
					break;
				
				// Wakes the index bar's scroll bars when both the adapter and the bar exist, then
				// falls into default, which does nothing.
				case SHOW_OVERSCROLLED_INDEXBAR:
					if(getExpandableListAdapter() != null)
					{
						adapter = (IndexedCursorTreeAdapter)getExpandableListAdapter();
						if(adapter != null)
						{
							IndexbarEx indexBarWidget = adapter.getIndexBar();
							if(indexBarWidget != null)
							{
								indexBarWidget.awakenScrollBars();
							}
						}
					}					
				default:
					break;
			}
		}
	};
	
	
	/**
	 * Acts only after a finger move (mLock clear) while a scroll is active. Each call wakes the
	 * index bar. If fewer child views are attached than there are groups, it shows the title and
	 * pushes the hide to 6 s past this call; for example, 8 children and 30 groups keep the title
	 * up until 6 s after the last scroll callback. When every group fits, the title is hidden at
	 * once.
	 */
	public void onScroll(AbsListView listview, int arg1, int arg2, int arg3)
	{
		IndexedCursorTreeAdapter adapter;
		if(getExpandableListAdapter() != null)
		{
			adapter = (IndexedCursorTreeAdapter)getExpandableListAdapter();
						
			IndexbarEx indexBarWidget = adapter.getIndexBar();			
			if(!mLock && isScrolled)
			{
				indexBarWidget.awakenScrollBars();
			}				
			
			if(!mLock && isScrolled)	//index bar auto hide 수정
			{
				int iVisiableCount = this.getChildCount();
				int iTotal = ((ExpandableListView)listview).getExpandableListAdapter().getGroupCount();

				if (iVisiableCount < iTotal)
				{
					mIndexTitleHandler.sendEmptyMessage(IndexedExpandableListView.SHOW_INDEX_TITLE);
					mIndexTitleHandler.removeMessages(IndexedExpandableListView.HIDE_INDEX_TITLE);
					mIndexTitleHandler.sendEmptyMessageDelayed(IndexedExpandableListView.HIDE_INDEX_TITLE, IndexedExpandableListView.INDEX_TITLE_AUTO_HIDE_TIME);
				}
				else	//전체 화면에 list가 모두 보이는 상황이라면...강제로 invalidate를 시도해 off작업을 시도한다.제목Indexbar에 macro가 적용되어 있다면,
				{
					mIndexTitleHandler.removeMessages(IndexedExpandableListView.HIDE_INDEX_TITLE);
					mIndexTitleHandler.sendEmptyMessage(IndexedExpandableListView.HIDE_INDEX_TITLE);					
				}
			}
		}		
	}
	
	/**
	 * Only DOWN and MOVE change mLock; UP and CANCEL leave it as it was, so it stays clear through
	 * the fling that follows a drag.
	 */
	private void checkScrollDistance(MotionEvent ev)
	{
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_DOWN :	
				mLock = true;
			break;

			case MotionEvent.ACTION_MOVE :
					mLock = false;
			break;
		}
	}
	
	/**
	 * The group count is 0 without an adapter, which sends the touch-scroll and fling cases down
	 * the hide branch.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		miScrollState = scrollState;

		int iVisiableCount = this.getChildCount();
		int iTotal = ((ExpandableListView)view).getExpandableListAdapter() == null ? 0: ((ExpandableListView)view).getExpandableListAdapter().getGroupCount();
		
		switch (scrollState)
		{
			// Idle hides the title at once and drops any queued delayed hide.
			case OnScrollListener.SCROLL_STATE_IDLE:
				MLog.i("SCROLL_STATE_IDLE");
				isScrolled = false;
				isDragCheckScroll = false;
				mIndexTitleHandler.removeMessages(IndexedExpandableListView.HIDE_INDEX_TITLE);
				mIndexTitleHandler.sendEmptyMessage(IndexedExpandableListView.HIDE_INDEX_TITLE);
				break;

			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				MLog.i("SCROLL_STATE_TOUCH_SCROLL");
				isScrolled = true;
				isDragCheckScroll = false;
				
				if (iVisiableCount < iTotal)
				{
					mIndexTitleHandler.sendEmptyMessage(IndexedExpandableListView.SHOW_INDEX_TITLE);
					mIndexTitleHandler.sendEmptyMessageDelayed(IndexedExpandableListView.HIDE_INDEX_TITLE, IndexedExpandableListView.INDEX_TITLE_AUTO_HIDE_TIME);
				}
				else
				{
					mIndexTitleHandler.removeMessages(IndexedExpandableListView.HIDE_INDEX_TITLE);
					mIndexTitleHandler.sendEmptyMessage(IndexedExpandableListView.HIDE_INDEX_TITLE);
				}
				break;

			case OnScrollListener.SCROLL_STATE_FLING:
				MLog.i("SCROLL_STATE_FLING");
				isScrolled = true;
				isDragCheckScroll = true;		
				
				if (iVisiableCount < iTotal)
				{
					mIndexTitleHandler.sendEmptyMessage(IndexedExpandableListView.SHOW_INDEX_TITLE);
					mIndexTitleHandler.sendEmptyMessageDelayed(IndexedExpandableListView.HIDE_INDEX_TITLE, IndexedExpandableListView.INDEX_TITLE_AUTO_HIDE_TIME);
				}
				else
				{
					mIndexTitleHandler.removeMessages(IndexedExpandableListView.HIDE_INDEX_TITLE);
					mIndexTitleHandler.sendEmptyMessage(IndexedExpandableListView.HIDE_INDEX_TITLE);
				}
				break;
				
			default :
				break;
		}
	}
	
	/**
	 * Each overscroll drops the pending message and queues a new one 200 ms later, so a run of
	 * overscroll callbacks wakes the index bar once, 200 ms after the last one.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) 
	{
		Message msg = mIndexTitleHandler.obtainMessage(SHOW_OVERSCROLLED_INDEXBAR,scrollX, scrollY);
		mIndexTitleHandler.removeMessages(SHOW_OVERSCROLLED_INDEXBAR);
		mIndexTitleHandler.sendMessageDelayed(msg, 200);			
	}
	
	/**
	 * Re-arms mLock, so after resuming a scroll needs a fresh finger move before onScroll shows
	 * the title.
	 */
	public void onResume()
	{
		mLock = true;		
	}
	
	public void onPause()
	{
		
	}
	
	public void onDestroy()
	{
		
	}
		
}
