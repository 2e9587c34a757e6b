/*
 * Touch listener for a GridView that turns a sideways drag into multi-selection. A press records
 * the item under the finger and the opposite of its checked state. A move past 100 px that is
 * mostly horizontal switches to select mode, and from then on each item the finger leaves, and the
 * one it lifts on, gets that state. Vertical or short moves stay in scroll mode and return false,
 * so the grid scrolls normally. Item bounds cached in the border fields let moves within one item
 * be consumed without work.
 */
package com.almero.app.music.list.component;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.almero.app.music.R;
import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.component.view.CheckableFrameLayout;
import com.almero.app.music.list.db.SelectCallbackParam;
import com.almero.app.music.utils.MLog;

public class GridDragTouchIntercepter implements View.OnTouchListener
{
	private static final String TAG = "DraggableGridViewListener";
	private boolean mDebuggable = false;
	
	/**
	 * State applied to every item crossed in a drag; it is the inverse of the first item's state,
	 * so starting on an unchecked item checks items and starting on a checked one clears them.
	 */
	private boolean mCheckedState;
	
	/**
	 * Bounds of the item last under the finger, in grid coordinates, copied from that child's
	 * left, top, right and bottom.
	 */
	private int mBorderLeft;
	private int mBorderRight;
	private int mBorderTop;
	private int mBorderBottom;
	
	private float mFirstTouchX;
	private float mFirstTouchY;
	private EVENT_STATE mEventState;
	/**
	 * Distance in pixels on either axis before the gesture is classified; dx 120 and dy 40
	 * selects, while dx 40 and dy 130 stays scroll.
	 */
	private static final float EVENT_THRESHOLD = 100;
	
	/**
	 * Adapter position of the tracked item that has not yet received mCheckedState; it is applied
	 * when the finger moves to another item or lifts.
	 */
	private int mItemPosToCheck;
	
	/**
	 * Position where the gesture began, or INVALID_POSITION when it began between items, which
	 * keeps the whole gesture in scroll mode.
	 */
	private int mFirstItemPos;
	
	private GridView mGridView;
	private IAdapterCommon mIAdapter;
	
	
	private enum EVENT_STATE
	{
		SCROLL,
		SELECTE
	}
	
	public GridDragTouchIntercepter(GridView gridView, IAdapterCommon iAdapter) {
		mGridView = gridView;
		mIAdapter = iAdapter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		final float x = event.getX();
		final float y = event.getY();
		
		int pos;
		
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			
			if(mDebuggable)
				MLog.w(TAG, "ALDEN - MotionEvent.ACTION_DOWN");
			
			mEventState = EVENT_STATE.SCROLL;
			
			mFirstTouchX = x;
			mFirstTouchY = y;
			pos = mGridView.pointToPosition((int)x, (int)y);
			
			
			if( pos != AdapterView.INVALID_POSITION)
			{
				mItemPosToCheck = pos;
				mFirstItemPos = pos;
				
				// getChildAt takes a visible index, so the first visible position is subtracted;
				// position 13 with first visible 10 is child 3.
				ViewGroup item = (ViewGroup)(mGridView.getChildAt(pos - mGridView.getFirstVisiblePosition()));
				setBorder(item);
				
				mCheckedState = !getCheckedState(mGridView, mItemPosToCheck);
				
			}
			else
			{
				mFirstItemPos = AdapterView.INVALID_POSITION;
			}
			
			
			
			// The down event is not consumed, so the grid still receives the press.
			break;
		case MotionEvent.ACTION_MOVE:
			
			//SELECT MODE에 들어갔다면
			if(mEventState != EVENT_STATE.SCROLL)
			{
			
				//BORDER 안이라면 이벤트를 소비한다
				if( isInBorder((int)x,(int)y) ) 
				{
					// Moves that stay within the current item are consumed with no change.
					return true;
				}
				else
				{
					changeBorder((int)x, (int)y);
					
					// While leaving the starting item, a synthetic ACTION_CANCEL is dispatched to
					// the view, ending the press that began there.
					if(mFirstItemPos == mItemPosToCheck)
					{
						MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, y, 0, 0, 0, 0, 0, 0, 0);
						v.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
						
					
					int curItemPos = mGridView.pointToPosition((int)x, (int)y);
					
					if( curItemPos != AdapterView.INVALID_POSITION )
					{
						if(mDebuggable)
							MLog.w(TAG, "ALDEN - curItemPos != AdapterView.INVALID_POSITION");
						
						// The item being left gets the state before tracking moves on; between
						// items, neither changes.
						changeCheckState(mGridView, mItemPosToCheck, mCheckedState);
						mItemPosToCheck = curItemPos;
					}
					return true;
				}
				
				
			}
			//SCROLL EVENT가 발생했는지 체크한다.
			else if(mEventState == EVENT_STATE.SCROLL)
			{
				float xSlop = Math.abs(x- mFirstTouchX);
				float ySlop = Math.abs(y - mFirstTouchY);
				
				//임계점을 초과한 상태라면 EVENT TYPE을 체크
				if(mFirstItemPos != AdapterView.INVALID_POSITION && (xSlop > EVENT_THRESHOLD || ySlop > EVENT_THRESHOLD))
				{
					// Past the threshold, a mostly horizontal move enters select mode; a vertical
					// one stays in scroll mode and is tested again on the next move.
					mEventState = xSlop > ySlop ? EVENT_STATE.SELECTE : EVENT_STATE.SCROLL;
				}

			}
			
			
			break;
		case MotionEvent.ACTION_UP:
			
			
			//SELECT MODE에 들어갔다면
			if(mEventState == EVENT_STATE.SELECTE)
			{
				// On lift, the item under the finger gets the state and the event is consumed; off
				// any item, the last tracked item gets it and the up event passes on.
				pos = mGridView.pointToPosition((int)x, (int)y);
				if( pos != AdapterView.INVALID_POSITION )
				{
					if(mFirstItemPos == pos)
					{
						MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, y, 0, 0, 0, 0, 0, 0, 0);
						v.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
						
					
					changeCheckState(mGridView, pos, mCheckedState);
					return true;
				}
				else
				{
					changeCheckState(mGridView, mItemPosToCheck, mCheckedState);
				}
			}
			
			
			
			break;
		}
		
		return false;
	}
	
	
	
	private void setBorder(View view)
	{
		if(mDebuggable)
			MLog.w(TAG, "ALDEN - setBorder");
		
		if(view!=null)
		{
			mBorderTop = view.getTop();
			mBorderBottom = view.getBottom();
			mBorderLeft = view.getLeft();
			mBorderRight = view.getRight();
		}
	} 
	
	private boolean isInBorder(int x, int y)
	{
		return ( x>=mBorderLeft && x<=mBorderRight && y >= mBorderTop && y<= mBorderBottom );
	}
	
	private void changeBorder(int x, int y)
	{
		if(mDebuggable)
			MLog.w(TAG, "ALDEN - Border Changed...");
		
		int pos = mGridView.pointToPosition(x, y);
		if(pos != AdapterView.INVALID_POSITION)
		{ 
			View view = mGridView.getChildAt(pos - mGridView.getFirstVisiblePosition());
			setBorder(view);
		}
	}
	
	
	/**
	 * Returns the item's grid_layer view when it is a CheckableFrameLayout, or null when the
	 * position is off screen or the view has another type.
	 */
	public CheckableFrameLayout getTargetView(AbsListView listview, int position)
	{
		View childView = listview.getChildAt(position - listview.getFirstVisiblePosition());
		if(childView!=null)
		{
			View checkTargetView = childView.findViewById(R.id.grid_layer);
			
			if(checkTargetView instanceof CheckableFrameLayout)
			{
				return (CheckableFrameLayout)checkTargetView;
			}
		}
		return null;
	}
	
	public boolean getCheckedState(AbsListView listview, int position)
	{
		// The checked flag comes from the SelectCallbackParam stored as a tag on the item's grid
		// layer.
		SelectCallbackParam param = (SelectCallbackParam) getTargetView(listview,position).getTag(R.id.tag_id_adapter_select_id);
		
		return param.mIsChecked;
		
	}
	
	
	public void changeCheckState(AbsListView listview, int position, boolean checkState)
	{
		CheckableFrameLayout checkTargetView = getTargetView(listview,position);
		
		// Off-screen or disabled items are left unchanged.
		if(checkTargetView != null && checkTargetView.isEnabled())
		{
			if(mDebuggable)
				MLog.d("VMusicDragMultiSelect", "checkTargetView.setChecked("+checkState+")(was:"+checkState+")");
			checkTargetView.setChecked(checkState);
		}

	}
}
