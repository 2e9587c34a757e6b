/*
 * A touch listener for a list that lets a finger drag along the checkbox strip at the right edge
 * to give many rows one check value. A drag begins with ACTION_DOWN inside the strip, where the
 * value is chosen as the opposite of the start row's state. On each ACTION_MOVE that leaves the
 * current row's border band, the row being left and every row skipped in between get that value
 * through the adapter helper. DragStateInfo carries the drag across events, and clearGestureFlags
 * resets it on UP or CANCEL. A gesture that starts outside the strip and moves into it sends one
 * synthetic CANCEL to the row under the finger.
 */
package com.almero.app.music.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.almero.app.music.R;
import com.almero.app.music.adapter.MusicAdapterHandler;
import com.almero.app.music.utils.MLog;

public class DragCheckTouchInterceptor implements OnTouchListener {

    public final static String TAG = "VMusicTouchDrag";
    
    private Context mContext = null;
    private ListView mListView = null;
    private MusicAdapterHandler mAdapterHelper = null;
    
    private boolean mDebugLog = false;

    /**
     * The vertical band, in list coordinates, of the row currently being dragged over, widened by
     * the divider height on both sides. Moves inside this band do not change rows.
     */
    private int mBorderTop = 0;
    private int mBorderBottom = 0;

    private int mLayoutDividerSize = 0;
    
    DragStateInfo mDragStateInfo = new DragStateInfo();
    
    private Resources mResources = null; 
    
    /**
     * Static, so every instance shares the width set by the most recent constructor call.
     */
    private static int mDragBoxWidth = 0;

    int mFastScrollWidth = 0;
    
    private enum OUT_OF_BORDER_DIRECTION {UP, DOWN};    
    
    
    private OUT_OF_BORDER_DIRECTION mDirection;
    
    public DragCheckTouchInterceptor(Context context, ListView listview, MusicAdapterHandler adapterHelper) {
        mContext = context;
        mListView = listview;
        mAdapterHelper = adapterHelper;
        
        mResources = mContext.getResources();
        mLayoutDividerSize = (int) mResources.getDimension(R.dimen.ListViewDividerHeight);

        mDragBoxWidth = (int)mResources.getDimension(R.dimen.ListViewSubViewCheckboxLayoutWidth);
        
        mFastScrollWidth = mResources.getDimensionPixelSize(R.dimen.FastScrollOverlayTouchEnableWidth);
        // Warning : it need mList.getwidth() for calc 
        mFastScrollWidth /= 2;
    
    }

    /**
     * True when x lies within the rightmost mDragBoxWidth pixels. For example, width 1080 with a
     * box of 120 gives the range x > 960.
     */
    public boolean isDragCheckRagne(float x, int totalWidth) {
        return ((x > (totalWidth - mDragBoxWidth)) ? true : false);
    }

    /**
     * Returns false when there is no adapter helper, so in that case no row is ever treated as a
     * separator.
     */
    private boolean isListviewSeperator(ListView listview, int position) {
        if (mAdapterHelper == null || mAdapterHelper.getAdapterHelper() == null) 
            return false;
        // view type 1 is the separator row
        return ((mAdapterHelper.getAdapterHelper().getViewType(listview, position) == 1) ? true : false);
    }

    /**
     * Uses x = 0 because only the row matters. The adapter position becomes a child index by
     * subtracting the first visible position, so position 12 with first visible 10 gives child 2.
     * When dragStateInfo is non-null, the start position is also recorded there.
     */
    private View getCurrentSelectedView(MotionEvent event, DragStateInfo dragStateInfo) {
        final int curY = (int) event.getY();
        final int startPosition = mListView.pointToPosition(0, curY);

        if (startPosition != AdapterView.INVALID_POSITION) {
            final int firstVisiblePosition = mListView.getFirstVisiblePosition();
            if (firstVisiblePosition != AdapterView.INVALID_POSITION) {
                if (dragStateInfo != null)
                    dragStateInfo.mDraggingStartPosition = startPosition;
                return mListView.getChildAt(startPosition - firstVisiblePosition);
            }
            if( mDebugLog )
               MLog.w(TAG, "firstVisiblePosition is invalid");
        } else {
            if( mDebugLog )
               MLog.w(TAG, "startPosition is invalid");
        }
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v == null) {
            return false;
        } 

        boolean consumed = false;
        final int totalWidth = v.getWidth();

        // The listener requires a view that implements SkyScrollState and throws a
        // RuntimeException otherwise.
        if (!(v instanceof SkyScrollState)) {
            throw new RuntimeException("절대 오면 안됨");
        }
        
        final SkyScrollState localListVew = (SkyScrollState)v;

        // Refreshed on every event so the checks below see the current fast-scroller and scrolling
        // status.
        mDragStateInfo.mHasFastScrollerPopup = localListVew.isFastScrollerVisible();
        mDragStateInfo.mIsScrolling = localListVew.isScrolling();

        // has fastscroll return; it need for Process Touch event about Motion
        if (mDragStateInfo.mHasFastScrollerPopup) {
            // While the fast-scroller popup is shown, the event is left to the list, but an UP or
            // CANCEL still resets the drag state.
            clearGestureFlags(event);
            return false;
        }
        
        // Check if the action is inside the range of checkbox do checked draggin
        if (isDragCheckRagne(event.getX(), totalWidth)) {

            if (mDebugLog)
                MLog.d(TAG, "Range Inside Event:" + event );

            // A gesture that began outside the strip and has now entered it rewrites this event to
            // CANCEL, dispatches it to the row under the finger and returns it unconsumed.
            // mPrevSimulatedMotionAction limits this to one send until the flags clear.
            if (event.getAction() == MotionEvent.ACTION_MOVE 
                    && mDragStateInfo.mPrevSimulatedMotionAction != MotionEvent.ACTION_CANCEL
                    && mDragStateInfo.mStartFromOutSide) {
                View selChild = getCurrentSelectedView(event, null);
                if (selChild != null) {
                    if (mDebugLog)
                        MLog.w(TAG, "Simulate MotionEvent.ACTION_CANCEL for Out->In->Out Scrolling");
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    selChild.dispatchTouchEvent(event);
                    // only once simulate need
                    mDragStateInfo.mPrevSimulatedMotionAction = MotionEvent.ACTION_CANCEL;
                    
                    return false;
                }
            }

            // While the list is scrolling, strip events are consumed without toggling anything.
            if (mDragStateInfo.mIsScrolling) {
                if (mDebugLog)
                    MLog.w(TAG, "IsScrolling skip");
                clearGestureFlags(event);
                return true;
            }
            
            // do for if ActionDown is not in Checkbox Range
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Also stores the touched row in mDraggingStartPosition, which the separator check
                // and the drag start read next.
                final View selChild = getCurrentSelectedView(event, mDragStateInfo);
                if (selChild == null) {
                    if( mDebugLog )
                       MLog.w(TAG, "Child View => null");
                    break;
                } 
                
                if (isListviewSeperator(mListView, mDragStateInfo.mDraggingStartPosition)) {
                    if( mDebugLog )
                       MLog.w(TAG, "Child is seperator");
                    break;
                }
                
                // The border band starts as the touched row, so small moves within it keep the
                // drag on that row.
                setBorder(selChild);
                
                // Start check box dragging for each row 
                mDragStateInfo.setDragTouchStart(true, mDragStateInfo.mDraggingStartPosition);

                // setDragTouchStart has just set mStartFromCheckboxRange, so this fails only while
                // mDraggingStopped is still set from an earlier cancel that clearGestureFlags has
                // not reset.
                if (!mDragStateInfo.dragTouchEnable()) {
                    if( mDebugLog )
                        MLog.w(TAG, "dragTouch Disable");
                    break;
                }

                if (mAdapterHelper != null && mAdapterHelper.getAdapterHelper() != null) {
                    // The drag value is the opposite of the start row's current state. Starting on
                    // a checked row unchecks every row dragged over; starting on an unchecked row
                    // checks them.
                    mDragStateInfo.mDraggingCheckValue = !mAdapterHelper.getAdapterHelper().getCheckedState(mListView, mDragStateInfo.mDraggingPosition);
        
                    // Fixed for ICS, KitKat need PressedState for show checkbox alwasy press state
                    changePressedState(mListView, mDragStateInfo.mDraggingPosition, event, mDragStateInfo.mDraggingCheckValue, true, true);
                }

                break;
            }
                
            case MotionEvent.ACTION_MOVE: {
                if( !mDragStateInfo.dragTouchEnable() ){
                    if( mDebugLog )
                        MLog.w(TAG, "dragTouch Disable");
                    break;
                }

                final int curY = (int) event.getY();
                if ( isInBorder(curY)) {
                    if(mDebugLog)
                        MLog.d(TAG, "InBorder Top:" + mBorderTop + " Bottom:" + mBorderBottom + " curY" + curY);

                    if (!consumed) {
                        // Inside the band only the current row's pressed look is refreshed; no
                        // check state changes.
                        changePressedState(mListView, mDragStateInfo.mDraggingPosition, event, mDragStateInfo.mDraggingCheckValue, true, false);
                    }
                } else {
                    if(mDebugLog)
                        MLog.d(TAG, "First InBorder Top:" + mBorderTop + " Bottom:" + mBorderBottom +  " curY" + curY);
                    
                    // Fixed for ICS need PressedState for show checkbox alwasy press state
                    clearPressedState();

                    // changeborder
                    changeBorder(curY);

                    // Change check state
                    consumed = changeCheckState(mListView, mDragStateInfo.mDraggingPosition, mDragStateInfo.mDraggingCheckValue, event, true);
                    
                    // Leaving the band has just given the drag value to the row being left. This
                    // finds the row now under the finger.
                    final int curItemPosition = mListView.pointToPosition(0, curY);

                    if (curItemPosition == AdapterView.INVALID_POSITION) {
                        if( mDebugLog )
                           MLog.w(TAG, "invalid position");
                        break;
                    }

                    if (isListviewSeperator(mListView, curItemPosition)) {
                        if( mDebugLog )
                           MLog.w(TAG, "dragTouch seperator");
                        break;
                    }
                    
                    // Fills in rows skipped by a fast move. For example, moving from row 3 to row
                    // 7 sets rows 4, 5 and 6 here. Row 7 itself is set when the finger later
                    // leaves its band or lifts. Separators in the gap are skipped.
                    mDirection = getDirection(curItemPosition);
                    
                    if (mDirection == OUT_OF_BORDER_DIRECTION.DOWN) {
                        // if already done, skip
                        if ( mDragStateInfo.mDraggingPosition != (curItemPosition - 1) ) {
                            for (int position = (mDragStateInfo.mDraggingPosition + 1); position < curItemPosition; position++) {
                                if( !isListviewSeperator(mListView, position) ) {
                                    consumed |= changeCheckState(mListView, position, mDragStateInfo.mDraggingCheckValue, event, true);
                                }
                            }                            
                        }

                    } else {
                        // if already done, skip
                        if ( mDragStateInfo.mDraggingPosition != (curItemPosition + 1) ) {
                            for (int position = (mDragStateInfo.mDraggingPosition - 1); position > curItemPosition; position--) {
                                if( !isListviewSeperator(mListView, position) ) {
                                    consumed |= changeCheckState(mListView, position, mDragStateInfo.mDraggingCheckValue, event, true);
                                }
                            }                            
                        }
                    }

                    // The row under the finger becomes the one that receives the value when it is
                    // left or on lift.
                    mDragStateInfo.mDraggingPosition = curItemPosition;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                //Change check state. if ACTION_MOVE is disabled.
                boolean refreshListView = false;
                // On lift the last row reached gets the value. This is how a plain tap in the
                // strip, with no move, toggles its row.
                if (mDragStateInfo.dragTouchEnable() && !isListviewSeperator(mListView, mDragStateInfo.mDraggingPosition)) {
                    refreshListView = changeCheckState(mListView, mDragStateInfo.mDraggingPosition, mDragStateInfo.mDraggingCheckValue, event, true);
                    mDragStateInfo.mDraggingPosition = AdapterView.INVALID_POSITION;
                }
                consumed = refreshListView;
                break;
            }
            }// switch

            // Every strip event that reaches here is reported consumed, replacing the value set in
            // the switch.
            consumed = true;

        } else { // if (isDragCheckRagne(event.getX(), totalWidth))

            if( mDebugLog ) MLog.i(TAG, "Range OutSide Event:" + event );
            
            // A drag that began in the strip has left it. Further strip moves are disabled until
            // the flags clear, and the row last reached gets the drag value once; after that its
            // position is INVALID, so later events here change nothing.
            if(mDragStateInfo.mStartFromCheckboxRange) {

                if (mDebugLog)
                    MLog.i(TAG, "Simulate MotionEvent.ACTION_CANCEL at " + mDragStateInfo.mDraggingPosition);
                
                mDragStateInfo.setDragTouchCanceled(true);

                // Fixed for ICS need PressedState for show checkbox alwasy press state
                clearPressedState();
                

                if (!isListviewSeperator(mListView, mDragStateInfo.mDraggingPosition)) {
                    // Scrolling후 Checkbox 초기화 하도록 변경 
                    if (mDragStateInfo.mDraggingPosition >= 0)
                        consumed = changeCheckState(mListView, mDragStateInfo.mDraggingPosition, mDragStateInfo.mDraggingCheckValue, event, true);

                    mDragStateInfo.mDraggingPosition = AdapterView.INVALID_POSITION;
                }
                //consume event == true for skip Scrolling that since Checkbox Area
                consumed = true;
            } else {
                //STEP 1 same, 모션이 checkboximageview취소 다음에 들어왔는지 체크
                if (event.getAction() == MotionEvent.ACTION_MOVE && mDragStateInfo.mPrevSimulatedMotionAction == MotionEvent.ACTION_CANCEL) {
                   // After the synthetic CANCEL, later outside moves in that gesture are reported
                   // consumed.
                   consumed = true;
                }
            }
            // A DOWN outside the strip marks the gesture as started outside. That arms the
            // synthetic CANCEL above and keeps strip drags disabled for this gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // flag setting 1. for Touch Interception flag
                mDragStateInfo.setDragTouchCanceled(true);
                mDragStateInfo.setStartFromOutSide(true);
            }

        }

        // Any UP or CANCEL that reaches this point resets the drag state.
        clearGestureFlags(event);

        return consumed;
    }
    
    private void clearPressedState() {
        if (mAdapterHelper != null && mAdapterHelper.getAdapterHelper() != null) {
            mAdapterHelper.getAdapterHelper().clearPressedState();
        }
    }

    /**
     * Resets only at gesture end, on UP or CANCEL. mDraggingStartPosition and mDraggingCheckValue
     * are not reset here.
     */
    private void clearGestureFlags(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {

            // Fixed for ICS need PressedState for show checkbox alwasy press state
            clearPressedState();

            mDragStateInfo.mDraggingPosition = AdapterView.INVALID_POSITION;
            mDragStateInfo.mDraggingStopped = false;
            mDragStateInfo.mStartFromCheckboxRange = false;
            mDragStateInfo.mStartFromOutSide = false;
            mDragStateInfo.mPrevSimulatedMotionAction = 0;

            if( mDebugLog )
               MLog.i(TAG, "All Flag is Cleared");
        } 
    }

    
    /**
     * Returns the helper's result, which onTouch uses as its consumed value. Returns false when no
     * helper is set.
     */
    private boolean changeCheckState(ListView mListView, int mDraggingPosition,
            boolean mDraggingCheckValue, MotionEvent event, boolean mSoundEffect) {

        if (mAdapterHelper != null && mAdapterHelper.getAdapterHelper() != null)
            return mAdapterHelper.getAdapterHelper().changeCheckState(mListView, mDraggingPosition, mDraggingCheckValue, event, mSoundEffect);
        return false;
    }

    private void changePressedState(ListView mListView, int mDraggingPosition,
            MotionEvent event, boolean mDraggingCheckValue, boolean check, boolean mSoundEffect) {
        if (mAdapterHelper != null && mAdapterHelper.getAdapterHelper() != null)
            mAdapterHelper.getAdapterHelper().changePressedState(mListView, mDraggingPosition, event, mDraggingCheckValue, check, mSoundEffect);
    }

    /**
     * The bounds are strict, so a y exactly on a band edge counts as outside. For example, a row
     * at 100..200 with divider 2 gives the band 98..202; y = 150 is inside and y = 202 is outside.
     */
    public boolean isInBorder(final int curY) {
        if (mBorderTop < curY && curY < mBorderBottom) {
            return true;
        }
        return false;
    }

    public void changeBorder(final int curY) {
        int position = mListView.pointToPosition(0, curY);
        
        // When pointToPosition gives INVALID_POSITION, the negative index makes getChildAt return
        // null and the old band is kept.
        final View selChild = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        if (selChild != null) {
           setBorder(selChild);
        }
        
        if(mDebugLog
              ) {
           MLog.d(TAG,
                 "ChangeBorder position:" + position + " caled:" + (position - mListView.getFirstVisiblePosition()));
        }
    }

    public void setBorder(View selectedChild) {
        if (selectedChild != null) {
            int topCheckedBorders = selectedChild.getTop();
            int bottomCheckedBorders = selectedChild.getBottom();

            mBorderTop = topCheckedBorders - mLayoutDividerSize;
            mBorderBottom = bottomCheckedBorders + mLayoutDividerSize;
        }
    }

    public OUT_OF_BORDER_DIRECTION getDirection(final int curItemPosition) {
        // Any later row counts as DOWN, and the same or an earlier row as UP. For example,
        // reaching row 7 from row 3 is DOWN.
        return ((curItemPosition - mDragStateInfo.mDraggingPosition) > 0) ?
               OUT_OF_BORDER_DIRECTION.DOWN : OUT_OF_BORDER_DIRECTION.UP;
    }
    
    /**
     * Drag state for one gesture, shared by onTouch and its helpers. Positions are adapter
     * positions, not child indexes.
     */
    class DragStateInfo {
        int mDraggingStartPosition;
        int mDraggingPosition;
        boolean mDraggingCheckValue;
        
        // this , drag from child inside checkbox else dont' care
        boolean mStartFromCheckboxRange = false;

        // cached fastscrollerauto
        boolean mHasFastScrollerPopup = false;
        /**
         * Along with mHasFastScrollerPopup, this is a copy of the list's status taken at the start
         * of each onTouch.
         */
        boolean mIsScrolling = false;

        /**
         * Holds MotionEvent.ACTION_CANCEL once a synthetic cancel has been sent in this gesture,
         * and 0 otherwise.
         */
        int mPrevSimulatedMotionAction = 0;
        
        // to check scroll event is out->in->out no checkbox state changed event 
        boolean mStartFromOutSide = false;
        
        // this , out draggin from  pressed state simulation
        boolean mDraggingStopped = false;
        
        /**
         * Strip drags take effect only if the gesture started in the strip and no cancel has
         * happened since.
         */
        public boolean dragTouchEnable() {
            return mStartFromCheckboxRange && !mDraggingStopped;
        }
        
        public void setDragTouchStart(boolean set, int startPos) {
            if( mDebugLog )
               MLog.d(TAG, "Start From Inside set:"+ set);
            mStartFromCheckboxRange = set;
            mDraggingPosition = startPos;
        }

        public void setDragTouchCanceled(boolean set) {
            if( mDebugLog )
               MLog.d(TAG, "Drag Cancel set:"+ set);
            mDraggingStopped = set;
        }

        public void setStartFromOutSide(boolean set) {
            if( mDebugLog )
               MLog.d(TAG, "Start From Outside set:"+ set);
            mStartFromOutSide = set;
        }
    }
}
