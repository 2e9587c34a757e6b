/*
 * Adds the same alphabetical index overlay to a flat SkyListView, using an IndexedCursorAdapter
 * cached in mAdapter and that adapter's IndexbarEx. setAdapter caches the adapter and attaches the
 * index bar. dispatchDraw reads the index character at the first visible item and paints the
 * title, the fast-scroll popup or the helper, as mScrollerType selects. Touch events decide
 * through mLock whether scroll callbacks may show the title, and mIndexTitleHandler carries out
 * showing, hiding and overscroll wake-ups on the view's thread. setScrollerType registers the view
 * as its own scroll listener.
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
import android.widget.ListAdapter;

import com.almero.app.music.adapter.IndexedCursorAdapter;
import com.almero.app.music.utils.MLog;

public class IndexedListView extends SkyListView implements AbsListView.OnScrollListener, IndexbarEx.IndexScrollType
{
	protected int miScrollState;
	protected char mCurrentIndex;	
	/**
	 * Log tag for the scroll state messages.
	 */
	static final String TAG = "VMusicIndexBar";
	static final int INDEX_TITLE_AUTO_HIDE_TIME = 6000;
	
	private static final int HIDE_INDEX_TITLE			= 0;
	private static final int SHOW_INDEX_TITLE			= 1;
	private static final int SHOW_OVERSCROLLED_INDEXBAR	= 2;

	protected boolean mbShowIndexTitle;
	protected float mfSeparatorTop;
	private int mChildMaxCount = -1;

	protected Rect mRectDrawing = new Rect();
	protected StringBuffer mStrCurrentIndex = new StringBuffer();
	boolean mLock = true;

	boolean isScrolled = false;
	boolean isDragCheckScroll = false;
	
	/**
	 * Cached cast of the adapter given to setAdapter; every overlay path reads this field, and
	 * null turns them all off.
	 */
	IndexedCursorAdapter mAdapter = null;
	
	public IndexedListView(Context context)
	{
		super(context, null);		
		initIndexedListView(context, null);
	}	
	
	public IndexedListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initIndexedListView(context, attrs);
	}

	public IndexedListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initIndexedListView(context, attrs);
	}
	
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
	 * Looks at attached children only. A child's id minus 10 is used as an adapter position, so id
	 * 25 checks item 15, and view type 1 marks a separator. Returns 0 when none is found, and also
	 * when the separator's top is exactly 0.
	 */
	private int findSeparatorTop()
	{
		int iVisibleChildCount = getChildCount();
		View v;
		int iIndexType;

		if(mAdapter == null) return 0;
		for(int i = 0; i < iVisibleChildCount; i++)	//눈에 보이는 range 만큼만 검색한다.
		{
			v = getChildAt(i);
			iIndexType = mAdapter.getItemViewType(v.getId() - 10);	//index 분리 order
			if(1 == iIndexType)
			{
				return v.getTop();	//분리 order가 나온다.
			}
		}
		return 0;
	}

	/**
	 * setView runs before super.setAdapter; an adapter that is not an IndexedCursorAdapter fails
	 * the cast with ClassCastException. Passing null clears mAdapter, which turns off drawing,
	 * touch routing and scroll handling for the overlay.
	 */
	public void setAdapter(ListAdapter adapter) 
	{
		if(adapter != null) 
		{
			((IndexedCursorAdapter)adapter).setView(this);
		}
		mAdapter = (IndexedCursorAdapter)adapter;
		super.setAdapter(adapter);
		if(adapter != null)
		{
			IndexbarEx indexBarWidget = ((IndexedCursorAdapter)adapter).getIndexBar();
			if(indexBarWidget != null)
			{
				indexBarWidget.setAttachView(this, mAdapter.getListInfo());	
			}
		}
	}	

	/**
	 * An IllegalStateException from key handling is printed and false is returned; a refresh of
	 * mAdapter is posted to run after the current event.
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
					if(mAdapter != null)
					{
						mAdapter.notifyDataSetChanged();
					}
				} });
		}
		return rv;
	}	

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
		// Super runs first so the overlays are painted over the rows. Without mAdapter only the
		// rows are drawn; with it, its index bar must be set here.
		super.dispatchDraw(canvas);
		if(mAdapter == null) return;
		IndexbarEx indexBarWidget = mAdapter.getIndexBar();

		int iDraghandlerPostion = findSeparatorTop();
		// The offset is 0 when a separator has a positive top and 1 otherwise. For example, with
		// first visible position 7 and no separator, item 8 supplies the character.
		int iFirstVisiblePosition = iDraghandlerPostion > 0 ? 0 : 1 ;				
		char cCurrentIndex = mAdapter.getIndexCharacterAtAnyPosition(getFirstVisiblePosition()+ iFirstVisiblePosition);	

		//현재 화면에 그려야될 Rect 영역을 받아옴
		Rect rectDrawing = mRectDrawing;
		getDrawingRect(rectDrawing);

		if(cCurrentIndex != mCurrentIndex) 	// 캐릭터가 변경되었을 경우에만 업데이트 한다.
		{
			mCurrentIndex = cCurrentIndex;
			mStrCurrentIndex.setCharAt(0, cCurrentIndex);		
		}	
		if(mbShowIndexTitle) 	// Indexbar Pressed... Draw current index(0석3글자 먼저)
		{
			indexBarWidget.drawCurrentIndexBar(canvas, rectDrawing, cCurrentIndex, iDraghandlerPostion);
		}		
		if((mScrollerType == 1)
			&&(mFastScrollerOverlayVisible && mIndexOverlayPopupVisible)
			)
		{			
			indexBarWidget.drawFastscrollOverlayPopup(canvas, rectDrawing, getVerticalScrollbarWidth(), cCurrentIndex);
		}		

		if(mChildMaxCount <= 0) 
		{
			mChildMaxCount = getLastVisiblePosition() - getFirstVisiblePosition() + 3;	//1.현재 view에 잡히는 child가 수 + invalid child 2개 + 음악정보 child
		}
		
		// The helper needs type 2, a non-empty adapter and more rows than the threshold. getCount
		// here is the list's own count, which includes any header or footer rows.
		int iScrollCount = getCount();	
		if(mScrollerType == 2 &&			
			(mAdapter != null && mAdapter.getCount() > 0 &&			
			(mChildMaxCount < iScrollCount )) )
		{			
			indexBarWidget.drawHelper(canvas, rectDrawing, cCurrentIndex, mIndexOverlayPopupVisible);
		}
	}    

	/**
	 * The index bar gets the first look in type 2, or in type 1 while the fast scroller and the
	 * popup are both visible; a consumed event ends here with true. With mAdapter null, every
	 * event goes straight to super and mLock is not touched.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean BindexbarOccupyTouch = false;

		if(mAdapter != null)
		{
			IndexbarEx indexBarWidget = mAdapter.getIndexBar();
			
			if((mScrollerType == 2) || 
				((mScrollerType == 1 && isFastScrollerVisible()) &&
				mIndexOverlayPopupVisible))
			{
				if(indexBarWidget != null)
				BindexbarOccupyTouch = indexBarWidget.dispatchTouchEvent(ev);	
			}			

			//Indexbar가 touch를 한 경우를 제외하고. 모 touch를 true로 계속 return하는 경우가 있어... 인덱스를 누르고 뗀 후 바로 멈추는 경우도 결국엔 Indexbar Thread에 의해 invalidate가 불리다보니 expndlist view온 touch를 받은 후 정상 처리되지 못함.
			//ACTION_UP으로 넘어온 경우는 모두 처리.
			if (MotionEvent.ACTION_UP == ev.getAction() &&	miScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
			{
				mIndexTitleHandler.removeMessages(HIDE_INDEX_TITLE);	
				mIndexTitleHandler.sendEmptyMessage(HIDE_INDEX_TITLE);				
			}			
			checkScrollDistance(ev);
		}

		if(BindexbarOccupyTouch)
			return true;
		
		return super.dispatchTouchEvent(ev);
	}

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
	 * Type 1 enables the fast scroller and other values disable it. The view then becomes its own
	 * scroll listener, replacing any earlier one.
	 */
	public void setScrollerType(int type, boolean overlay)
	{
		mScrollerType = type;
		setFastScrollEnabled((type == 1) ? true : false);
		mIndexOverlayPopupVisible = overlay;		
		this.setOnScrollListener (this);
	}
	
	public int getScrollerType()
	{
		return mScrollerType;
	}
	
	public boolean getOverlayPopupEnable()
	{
		return mIndexOverlayPopupVisible;
	}
	
	public boolean isScrolling() 
	{
		return isDragCheckScroll;
	}

	/**
	 * HIDE invalidates only when the title was showing. The overscroll case skips the wake-up when
	 * the context or its resources are gone, then falls through to default.
	 */
	private final Handler mIndexTitleHandler =  new Handler() 
	{
		public void handleMessage(Message msg)
		{
			boolean oldShowIndexTitle = mbShowIndexTitle;			
			switch (msg.what)
			{
				case HIDE_INDEX_TITLE:
					mbShowIndexTitle = false;
					if(oldShowIndexTitle)
						invalidate();
					break;

				case SHOW_INDEX_TITLE:
					mbShowIndexTitle = true;
					break;
				
				case SHOW_OVERSCROLLED_INDEXBAR:
					if(mAdapter != null) 
					{
						if(getContext() == null || getContext().getResources() == null) break;
						IndexbarEx indexBarWidget = mAdapter.getIndexBar();
						if(indexBarWidget != null)
						{
							indexBarWidget.awakenScrollBars();
						}
					}
				default:
					break;
			}
		}
	};
	
	/**
	 * Runs the wake-up and the title timing only after a finger move while scrolling. Here the
	 * title shows when fewer children are attached than mAdapter.getCount() items, and every call
	 * pushes the hide back to 6 s after itself.
	 */
	public void onScroll(AbsListView listview, int arg1, int arg2, int arg3)
	{
		if(mAdapter != null)
		{
			IndexbarEx indexBarWidget = mAdapter.getIndexBar();			
			if(!mLock && isScrolled)
			{
				indexBarWidget.awakenScrollBars();
			}

			if(!mLock && isScrolled)	//index bar auto hide 수정
			{
				int iVisiableCount = this.getChildCount();
				int iTotal = mAdapter.getCount();

				if (iVisiableCount < iTotal)
				{
					mIndexTitleHandler.sendEmptyMessage(SHOW_INDEX_TITLE);
					mIndexTitleHandler.removeMessages(HIDE_INDEX_TITLE);
					mIndexTitleHandler.sendEmptyMessageDelayed(HIDE_INDEX_TITLE, INDEX_TITLE_AUTO_HIDE_TIME);
				}
				else	//전체 화면에 list가 모두 보이는 상황이라면...강제로 invalidate를 시도해 off작업을 시도한다.제목Indexbar에 macro가 적용되어 있다면,
				{
					mIndexTitleHandler.removeMessages(HIDE_INDEX_TITLE);
					mIndexTitleHandler.sendEmptyMessage(HIDE_INDEX_TITLE);					
				}
			}			
		}
	}		
	
	/**
	 * The total comes from view.getAdapter(), which for a ListView with header or footer views is
	 * a wrapper that counts them too, unlike mAdapter.getCount() in onScroll.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		miScrollState = scrollState;
		int iVisiableCount = this.getChildCount();
		int iTotal = (view.getAdapter()== null ? 0 : view.getAdapter().getCount());

		switch (scrollState)
		{
			case OnScrollListener.SCROLL_STATE_IDLE:
				MLog.i(TAG, "SCROLL_STATE_IDLE");
				isScrolled = false;
				isDragCheckScroll = false;
				mIndexTitleHandler.removeMessages(HIDE_INDEX_TITLE);
				mIndexTitleHandler.sendEmptyMessage(HIDE_INDEX_TITLE);
				break;

			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				MLog.i(TAG, "SCROLL_STATE_TOUCH_SCROLL");
				isScrolled = true;
				isDragCheckScroll = false;

				if (iVisiableCount < iTotal)
				{
					mIndexTitleHandler.sendEmptyMessage(SHOW_INDEX_TITLE);	
					mIndexTitleHandler.sendEmptyMessageDelayed(HIDE_INDEX_TITLE, INDEX_TITLE_AUTO_HIDE_TIME);
				}
				else 
				{
					mIndexTitleHandler.removeMessages(HIDE_INDEX_TITLE);
					mIndexTitleHandler.sendEmptyMessage(HIDE_INDEX_TITLE);					
				}
				break;

			// A fling sets isDragCheckScroll, so isScrolling returns true until the next state
			// change.
			case OnScrollListener.SCROLL_STATE_FLING:
				MLog.i(TAG, "SCROLL_STATE_FLING");
				isScrolled = true;
				isDragCheckScroll = true;	
				
				if (iVisiableCount < iTotal)
				{
					mIndexTitleHandler.sendEmptyMessage(SHOW_INDEX_TITLE);	
					mIndexTitleHandler.removeMessages(HIDE_INDEX_TITLE);
					mIndexTitleHandler.sendEmptyMessageDelayed(HIDE_INDEX_TITLE, INDEX_TITLE_AUTO_HIDE_TIME);
				}
				else 
				{
					mIndexTitleHandler.removeMessages(HIDE_INDEX_TITLE);
					mIndexTitleHandler.sendEmptyMessage(HIDE_INDEX_TITLE);					
				}
				break;
				
			default :
				break;
		}
	}		
	
	
	/**
	 * Bursts are coalesced: the pending wake-up is dropped and a new one is queued 200 ms later,
	 * so only the last overscroll within 200 ms triggers it.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) 
	{
		Message msg = mIndexTitleHandler.obtainMessage(SHOW_OVERSCROLLED_INDEXBAR,scrollX, scrollY);
		mIndexTitleHandler.removeMessages(SHOW_OVERSCROLLED_INDEXBAR);
		mIndexTitleHandler.sendMessageDelayed(msg, 200);			
	}
	

	/**
	 * Only DOWN and MOVE change mLock; UP leaves it clear after a drag, so the fling that follows
	 * keeps updating the title.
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
	 * Re-arms mLock, so a scroll after resuming needs a new finger move before the title or the
	 * index bar react.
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
