/*
 * Turns a vertical drag along the left strip of a music list into checking or unchecking every row
 * the finger passes. onTouch tests whether the touch x falls within a width chosen in the
 * constructor. A touch that starts there records its row in DragStateInfo and picks the opposite
 * of that row's current check state. It then applies that state to each row it leaves, filling in
 * rows skipped by a fast move. The touched row's bounds, widened by the divider height, form a
 * border, so rows are only committed once the finger crosses out of it. Plain lists set the icon
 * directly, expandable lists go through SelectManager, and ACTION_UP or ACTION_CANCEL resets all
 * drag state.
 */
package com.almero.app.music.list.component;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.almero.app.music.R;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.component.view.CheckableImageView;
import com.almero.app.music.list.component.view.IMusicListScrollState;
import com.almero.app.music.list.component.view.ScrollLockViewPager;
import com.almero.app.music.list.db.SelectCallbackParam;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.fragment.IFragmentSelectable;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

/**
 * Serves both as the list's touch listener and as the completion listener that forceSelect hands
 * to SelectManager.select.
 */
public class ListDragTouchIntercepter implements View.OnTouchListener, SelectManager.AsyncSelectDoneListener{
    public final static String TAG = "VMusicDragMultiSelect";
    private boolean mDebugLog = false;
    /**
     * Gesture state shared by every onTouch call; it lives as long as this object and is reset
     * field by field when a gesture ends.
     */
    DragStateInfo mDragStateInfo = new DragStateInfo();
    /**
     * Per instance, so each list keeps the width set by its own constructor.
     */
    private int mDragRangeWidth = 0;

    private Context mContext;

    ScrollLockViewPager mViewPager;
    private ListView mListView;
    /**
     * Pixel y-range of the row under the finger, stretched by the divider height on both sides;
     * set on ACTION_DOWN and each time the finger leaves the range.
     */
    private int mBorderTop;
    private int mBorderBottom;
    private enum OUT_OF_BORDER_DIRECTION {UP, DOWN;}
    private OUT_OF_BORDER_DIRECTION mDirection;
    private IAdapterCommon mIAdapter;
    IFragmentSelectable mISelectable;

    PageInfoType mPageInfo;
    SelectManager mSelectManager;

    private int mLayoutDividerSize;
    private Resources mResources;

    DragTouchListener mListener = null;
    /**
     * Icon that was last given a pressed state, so clearPressedState can release it; it is
     * overwritten on each changePressedState call, even with null.
     */
    CheckableImageView mBackupCheckBox = null;

    public ListDragTouchIntercepter(
            Context context
            , AbsListView listview
            , IAdapterCommon iAdapter
            , IFragmentSelectable iSelectable) {
        mContext = context;
        // The cast requires a ListView or a subclass such as ExpandableListView; any other
        // AbsListView throws ClassCastException here.
        mListView = (ListView)listview;
        mIAdapter = iAdapter;
        mISelectable = iSelectable;

        mPageInfo = mIAdapter.cmGetPageInfo();
        mSelectManager = SelectManager.getInstance(mContext, mPageInfo.getSelectionManagerType());

        mResources = mContext.getResources();
        mLayoutDividerSize = (int)mResources.getDimension(R.dimen.ListViewDividerHeight);

        // Expandable lists add the sub-list left padding to the album art width; for example a
        // 60px icon width plus 20px padding gives a range of x below 80.
        if(listview instanceof ExpandableListView){
            mDragRangeWidth = (int)mResources.getDimension(R.dimen.ListViewAlbumartWidth);
            mDragRangeWidth += context.getResources().getDimensionPixelSize(R.dimen.ExpandableListViewSubListLeftPadding);
        }else {
            if(mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_ARTIST)){
                mDragRangeWidth = (int)mResources.getDimension(R.dimen.ListViewArtistAlbumartWidth);
            }else {
                mDragRangeWidth = (int)mResources.getDimension(R.dimen.ListViewAlbumartWidth);
            }
        }
    }

    public interface DragTouchListener{
        public void onDragMultiSelectModeStart();
        public void onDragMultiSelectModeFinish();
    }

    public void setOnDragMultiSelectModeListener(DragTouchListener listener){
        mListener = listener;
    }

    /**
     * Only the left edge counts: with a width of 80, x = 79.9 is in range and x = 80 is out.
     */
    public boolean isDragCheckRagne(float xpos, int deviceWidth){
        return xpos < mDragRangeWidth;
    }

    /**
     * Negative positions count as separators so every caller skips them, while a null adapter
     * reports no separators. List positions are shifted past header views: position 3 with one
     * header asks the adapter about item 2.
     */
    private boolean isListviewSeperator(ListView listView, int position){
        if(mIAdapter == null)
            return false;

        if(position < 0){
            MLog.e(TAG, " Position Negative");
            return true;
        }

        IAdapterCommon.AdapterViewType viewType = mIAdapter.cmGetViewType(position - listView.getHeaderViewsCount());
        if(mDebugLog){
            MLog.d(TAG, "isListviewSeperator position:" + position + " :  position2:" + (position - listView.getHeaderViewsCount()) + " : " + viewType);
        }
        return IAdapterCommon.AdapterViewType.SEPARATER_VIEW == viewType;
    }

    /**
     * Returns -1 for a plain list, otherwise the packed position type (group, child or null) of a
     * flat list position; callers use a negative result to mean a plain list.
     */
    private int getExpandableViewType(int position){
        int viewType = -1;
        if(mListView instanceof ExpandableListView) {
            long pos2 = ((ExpandableListView)mListView).getExpandableListPosition(position);
            viewType = ExpandableListView.getPackedPositionType(pos2);
        }
        return viewType;
    }

    /**
     * 현재 선택된 View를 취득한다.
     * @param event
     * @param dragStateInfo null이 아니면 시작 position과 Group 여부를 기록한다.
     * @return 터치 위치의 자식 View, 없으면 null
     */
    private View getCurrentSelectedView(MotionEvent event, DragStateInfo dragStateInfo){
        int startYPosition = (int)event.getY();
        // x is fixed at 0, so only the row at the touch height matters, whatever the horizontal
        // position.
        final int startItemPosition = mListView.pointToPosition(0, startYPosition);
        if(startItemPosition != AdapterView.INVALID_POSITION){
            int firstVisiblePosition = mListView.getFirstVisiblePosition();

            if(firstVisiblePosition != AdapterView.INVALID_POSITION){

                // The group flag is only ever set to true here; it is cleared when the gesture
                // ends.
                if(dragStateInfo != null){
                    dragStateInfo.mDraggingStartPosition = startItemPosition;
                    final int viewType = getExpandableViewType(startItemPosition);
                    if(viewType == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
                        dragStateInfo.mDraggingStartGroup = true;
                }

                // Child indexes count from the first visible row: flat position 12 with first
                // visible 10 gives child 2.
                return mListView.getChildAt(startItemPosition - firstVisiblePosition);
            }else {
                if(mDebugLog)MLog.w(TAG, "firstVisiblePosition is invalid");
            }
        }else {
            if(mDebugLog)MLog.w(TAG, "startPosition is invalid");
        }
        return null;

    }
    /**
     * Returns true to consume an event so the list does not scroll. Events in range drive the
     * drag, events outside end or block it, and the shared state is cleared on UP and CANCEL
     * whichever branch ran.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isConsumed = false;

        if(v == null){
            MLog.e("ERROR parentView is Null");
            return false;
        }

        int viewWidth = v.getWidth();

        // Scroll and fast-scroller state are refreshed from the view on every event, and any view
        // not implementing IMusicListScrollState throws.
        if(v instanceof IMusicListScrollState){
            IMusicListScrollState listviewScrollState = (IMusicListScrollState)v;
            mDragStateInfo.mHasFastScrollerPopup = listviewScrollState.isFastScrollerVisible();
            mDragStateInfo.mIsScrolling = listviewScrollState.isScrolling();
        }else {
            throw new RuntimeException("절대 오면 안됨");
        }

        boolean inRange = isDragCheckRagne(event.getX(), viewWidth);

        if(inRange){
        //------------------------------------------------------------------------------
        //InRange
        //------------------------------------------------------------------------------
            if(mDebugLog)MLog.i(TAG, "Range Inside Event:"+event);

            //외부에서 시작된 Drag가 범위 내부로 들어온 경우
            //자식 View에 ACTION_CANCEL을 주입한다.
            if(event.getAction() == MotionEvent.ACTION_MOVE && mDragStateInfo.mPrevSimulatedMotionAction != MotionEvent.ACTION_CANCEL &&
                    mDragStateInfo.mStartFromOutSide){
                View checkView = getCurrentSelectedView(event, null);
                if(checkView != null){
                    if(mDebugLog)MLog.w(TAG, "Simulate MotionEvent.ACTION_CANCEL for Out->In->Out Scrolling");

                    // The event is rewritten in place and false is returned, so the list's own
                    // handling receives it as a cancel. Recording the cancel limits this to once
                    // per gesture and lets later out-of-range moves be consumed.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    checkView.dispatchTouchEvent(event);
                    mDragStateInfo.mPrevSimulatedMotionAction = MotionEvent.ACTION_CANCEL;

                    return false;
                }
            }

            // While the list is scrolling, in-range events are swallowed without touching any
            // rows.
            if(mDragStateInfo.mIsScrolling){
                if(mDebugLog)MLog.w(TAG, "IsScrolling skip");
                return true;
            }

            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:{
                    View checkView = getCurrentSelectedView(event, mDragStateInfo);
                    if(checkView == null){
                        if(mDebugLog)MLog.w(TAG, "Child View => null");
                        break;
                    }

                    if(mDragStateInfo.mDraggingStartPosition < 0){
                        if(mDebugLog)MLog.w(TAG, "Position Invalid "+mDragStateInfo.mDraggingStartPosition);
                        break;
                    }

                    if(isListviewSeperator(mListView, mDragStateInfo.mDraggingStartPosition)){
                        if(mDebugLog)MLog.w(TAG, "Child is seperator");
                        break;
                    }

                    setBorder(checkView);
                    mDragStateInfo.setDragTouchStart(true, mDragStateInfo.mDraggingStartPosition);

                    // At ACTION_DOWN this only fails if a stopped drag was recorded and not yet
                    // cleared by an UP or CANCEL.
                    if(mDragStateInfo.dragTouchEnable() == false){
                        if(mDebugLog)MLog.w(TAG, "dragTouch Disable ACTION_DOWN");
                        break;
                    }

                    if(mListener != null){
                        mListener.onDragMultiSelectModeStart();
                    }

                    // The drag value is the opposite of the start row's state, read from its
                    // SelectCallbackParam tag: starting on a checked row makes the whole drag
                    // uncheck.
                    mDragStateInfo.mDraggingCheckValue = !getCheckedState(mListView, mDragStateInfo.mDraggingPosition);
                    // The start row is only pressed, with a click sound; its check is committed
                    // when the finger leaves the row or lifts.
                    changePressedState(mListView, mDragStateInfo.mDraggingPosition, event, mDragStateInfo.mDraggingCheckValue, true, true);
                    break;
                }

                case MotionEvent.ACTION_UP:{
                    if(mDragStateInfo.dragTouchEnable() == false){
                        if(mDebugLog)MLog.w(TAG, "dragTouch Disable ACTION_UP");
                        break;
                    }
                    // A reset position of INVALID_POSITION counts as a separator here, so a row
                    // that was already committed is not applied twice.
                    if(!isListviewSeperator(mListView, mDragStateInfo.mDraggingPosition)){
                        changeCheckState(mListView, mDragStateInfo.mDraggingPosition, mDragStateInfo.mDraggingCheckValue, event, true);
                        mDragStateInfo.mDraggingPosition = AdapterView.INVALID_POSITION;
                        mDragStateInfo.mDraggingStartGroup = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    if(mDragStateInfo.dragTouchEnable() == false){
                        if(mDebugLog)MLog.w(TAG, "dragTouch Disable ACTION_MOVE");
                        break;
                    }
                    //현재 Y값의 position의 top, bottom이 mBorderTop, mBorderBottom에
                    //포함된 경우
                    int curY = (int)event.getY();
                    // Inside the border the same row stays pressed and nothing is committed.
                    if(isInBorder(curY)){
                        if(mDebugLog)MLog.d(TAG, "InBorder Top:"+mBorderTop+" Bottom:"+mBorderBottom+" curY"+curY);
                        changePressedState(mListView, mDragStateInfo.mDraggingPosition, event, mDragStateInfo.mDraggingCheckValue, true, false);
                    }else {
                        if(mDebugLog)MLog.d(TAG, "First InBorder Top:"+mBorderTop+" Bottom:"+mBorderBottom+" curY"+curY);
                        // Leaving the border: release the old press, move the border to the row
                        // under the finger, and commit the check on the row being left, since
                        // mDraggingPosition still names it.
                        clearPressedState();
                        changeBorder(curY);
                        changeCheckState(mListView, mDragStateInfo.mDraggingPosition, mDragStateInfo.mDraggingCheckValue, event, true);
                        int curItemPosition = mListView.pointToPosition(0, curY);
                        // Stopping here keeps mDraggingPosition on the old row, so the next move
                        // out of the border commits it again and fills from it.
                        if(curItemPosition == AdapterView.INVALID_POSITION){
                            if(mDebugLog)MLog.w(TAG, "invalid position");
                            break;
                        }

                        if(isListviewSeperator(mListView, curItemPosition)){
                            if(mDebugLog)MLog.w(TAG, "dragTouch seperator");
                            break;
                        }

                        // Equal positions count as UP; the adjacency checks below then make the
                        // loop run zero times.
                        mDirection = getDirection(curItemPosition);
                        boolean validRnage = true;

                        // Fills rows skipped by a fast move: moving down from 4 to 8 checks 5, 6
                        // and 7 (row 4 was just committed, row 8 waits). Moving up from 8 to 4
                        // checks 7, 6 and 5.
                        if(mDirection == OUT_OF_BORDER_DIRECTION.DOWN){
                            if(mDragStateInfo.mDraggingPosition != curItemPosition - 1){
                                for(int position = mDragStateInfo.mDraggingPosition + 1; position < curItemPosition; position++){
                                    if(!isListviewSeperator(mListView, position)){
                                        changeCheckState(mListView, position, mDragStateInfo.mDraggingCheckValue, event, validRnage);
                                    }
                                }
                            }
                        }else {
                            if(mDragStateInfo.mDraggingPosition != curItemPosition + 1){
                                for(int position = mDragStateInfo.mDraggingPosition - 1; position > curItemPosition ; position--){
                                    if(!isListviewSeperator(mListView, position)){
                                        changeCheckState(mListView, position, mDragStateInfo.mDraggingCheckValue, event, validRnage);
                                    }
                                }
                            }
                        }
                        // The new row becomes the pending one, committed when the finger leaves it
                        // or lifts.
                        mDragStateInfo.mDraggingPosition = curItemPosition;
                    }
                    break;
                default:
                    break;
            }
            // Every in-range event that reaches this point is consumed, including ones that
            // changed nothing.
            isConsumed = true;
        }else{
        //------------------------------------------------------------------------------
        //OutRange
        //------------------------------------------------------------------------------
            if(mDebugLog)MLog.i(TAG, "Range OutSide Event:"+event);
            //범위외부로 Drag가 나갔을 경우
            if(mDragStateInfo.mStartFromCheckboxRange){
                //Check Area 영역에서 시작된 DragTouch이면
                if(mDebugLog)MLog.d(TAG, "Simulate MotionEvent.ACTION_CANCEL at " + mDragStateInfo.mDraggingPosition);
                //Drag종료로 처리한다.
                mDragStateInfo.setDragTouchCanceled(true);

                // A drag that began in the range and exits sideways commits its pending row and is
                // marked stopped. Later in-range moves then do nothing until the gesture ends,
                // while outside events keep being consumed.
                clearPressedState();
                // The position is reset after the first commit, so further outside events do not
                // commit it again.
                if(mDragStateInfo.mDraggingPosition >= 0 && !isListviewSeperator(mListView, mDragStateInfo.mDraggingPosition)){
                    changeCheckState(mListView, mDragStateInfo.mDraggingPosition, mDragStateInfo.mDraggingCheckValue, event, true);
                    mDragStateInfo.mDraggingPosition = AdapterView.INVALID_POSITION;
                }
                isConsumed = true;

            }else if(event.getAction() == MotionEvent.ACTION_MOVE && mDragStateInfo.mPrevSimulatedMotionAction == MotionEvent.ACTION_CANCEL){
                //자식 ListView로 CANCEL이벤트 주입후, ListView가 우연히 OutRange로 나가는 경우
                //Drag도 이미 종료한 상태이므로, 처리하지 않고, Consume처리만 한다.
                isConsumed = true;
            }

            // A touch starting outside the range is marked stopped and outside-started, which arms
            // the cancel injection if it later enters the range.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                mDragStateInfo.setDragTouchCanceled(true);
                mDragStateInfo.setStartFromOutSide(true);
            }
        }

        // Runs for UP and CANCEL in either branch, so the finish callback fires even when no start
        // callback was sent.
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            clearPressedState();
            mDragStateInfo.mDraggingPosition = AdapterView.INVALID_POSITION;
            mDragStateInfo.mDraggingStartGroup = false;
            mDragStateInfo.mDraggingStopped = false;
            mDragStateInfo.mStartFromCheckboxRange = false;
            mDragStateInfo.mStartFromOutSide = false;
            mDragStateInfo.mPrevSimulatedMotionAction = 0;

            if(mListener != null){
                mListener.onDragMultiSelectModeFinish();
            }

            if(mDebugLog)MLog.d(TAG, "All Flag is Cleared");
        }

        return isConsumed;
    }

    /**
     * Flat list positions map to visible children. The result is null when the row is off screen,
     * since getChildAt returns null for out-of-range indexes, or when its main_icon is not a
     * CheckableImageView.
     */
    public CheckableImageView getTargetView(ListView listview, int position){
        View itemView = listview.getChildAt(position - listview.getFirstVisiblePosition());
        if(itemView != null){
            View checkTargetView = itemView.findViewById(R.id.main_icon);
            if(checkTargetView instanceof CheckableImageView){
                return (CheckableImageView)checkTargetView;
            }
        }
        return null;
    }

    /**
     * A row counts as checked only if its icon carries a SelectCallbackParam tag with mIsChecked
     * set; off-screen or untagged rows read as unchecked.
     */
    public boolean getCheckedState(ListView listview, int position){
        CheckableImageView targetView = getTargetView(listview, position);
        boolean checked = false;
        if(targetView != null){
            SelectCallbackParam param = (SelectCallbackParam)targetView.getTag(R.id.tag_id_adapter_select_id);
            if(param != null){
                checked = param.mIsChecked;
            }
        }
        return checked;
    }

    public void clearPressedState(){
        if(mBackupCheckBox != null){
            if(mDebugLog)MLog.v(TAG, "clear OLD Checkbox PressState");
            mBackupCheckBox.setPressed(false);
        }
    }

    /**
     * The icon is stored even when null or disabled, so clearPressedState only ever releases the
     * most recent one.
     */
    public void changePressedState(ListView listview, int position, MotionEvent event, boolean check, boolean pressed, boolean soundEffect){
        CheckableImageView checkTargetView = getTargetView(listview, position);

        mBackupCheckBox = checkTargetView;
        if(checkTargetView != null){
            if(checkTargetView.isEnabled()){
                if(soundEffect )
                checkTargetView.playSoundEffect( SoundEffectConstants.CLICK );
                if(mDebugLog)MLog.d(TAG, position + " checkTargetView.setPressed("+pressed+")");
                checkTargetView.setPressed(pressed);
            }
        }
    }

    /**
     * Called by SelectManager once an asynchronous select finishes; the fragment is told of a
     * selection with no parameter.
     */
    @Override
    public void onSelectDone() {
        if (mISelectable != null)
            mISelectable.onSelectChanged(true, null);
    }

    /**
     * Selecting is asynchronous and reports through onSelectDone, while unselecting notifies the
     * fragment at once with the parameter. param is dereferenced, so it must be non-null.
     */
    public void forceSelect(SelectManager selectManager, IFragmentSelectable iSelectable, SelectCallbackParam param, boolean check, Object cursorLock){
        if(check){
            selectManager.select(param.mCategory, param.mCursor, param.mPosition, cursorLock, this);
        }else {
            selectManager.unselect(param.mCategory, param.mCursor, param.mPosition, cursorLock);
            if(iSelectable != null)
                iSelectable.onSelectChanged(check, param);
        }
    }

    /**
     * Disabled icons are left alone. Plain lists only flip the icon's checked state, while
     * expandable lists change the selection through SelectManager using the icon's tag. Child rows
     * are skipped when the drag began on a group.
     */
    public void changeCheckState(ListView listview, int position, boolean check, MotionEvent event, boolean enable){
        CheckableImageView checkTargetView = getTargetView(listview, position);
        if(checkTargetView != null){
            if(checkTargetView.isEnabled()){
                int viewType = getExpandableViewType(position);
                if(viewType < 0){
                    if(mDebugLog)MLog.d(TAG, position + " : checkTargetView.setChecked("+check+")(was:"+checkTargetView.isChecked()+")");
                    checkTargetView.setChecked(check);
                }else {
                    SelectCallbackParam param = (SelectCallbackParam)checkTargetView.getTag(R.id.tag_id_adapter_select_id);
                    if(mDebugLog)MLog.d(TAG, position + ":"+param+" checkTargetView.setChecked("+check+")(was:"+checkTargetView.isChecked()+")");

                    if(mDragStateInfo.mDraggingStartGroup &&
                            viewType == ExpandableListView.PACKED_POSITION_TYPE_CHILD ){
                        MLog.e(TAG, "Group 에서 시작된 drag 시 Child 는 skip");
                    }else {
                        forceSelect(mSelectManager, mISelectable, param, check, mIAdapter.cmGetCursorLock());
                    }
                }
            }
        }
    }

    /**
     * Bounds are strict: a row spanning 100 to 200 with a 2px divider gives a border of 98 to 202,
     * so y = 98 is out and 99 through 201 are in.
     */
    public boolean isInBorder(int curY){
        return mBorderTop < curY && curY < mBorderBottom;
    }

    /**
     * When y hits no row the position is -1, getChildAt returns null, and the previous border
     * stays.
     */
    public void changeBorder(int y){
        int draggingPosition = mListView.pointToPosition(0, y);
        View view = mListView.getChildAt(draggingPosition - mListView.getFirstVisiblePosition());
        if(view != null){
            setBorder(view);
        }
        if(mDebugLog)MLog.d(TAG, "ChangeBorder position:" + draggingPosition + " caled:"+(draggingPosition - mListView.getFirstVisiblePosition()));
    }

    public void setBorder(View view){
        if(view != null){
            int top = view.getTop();
            int bottom = view.getBottom();
            mBorderTop = top - mLayoutDividerSize;
            mBorderBottom = bottom + mLayoutDividerSize;
        }
    }

    /**
     * A positive difference means the finger moved to a later row.
     */
    public OUT_OF_BORDER_DIRECTION getDirection(int curItemPosition){
        return (curItemPosition - mDragStateInfo.mDraggingPosition > 0 ? OUT_OF_BORDER_DIRECTION.DOWN : OUT_OF_BORDER_DIRECTION.UP);
    }

    class DragStateInfo {
        boolean mHasFastScrollerPopup;
        boolean mIsScrolling;

        /**
         * Holds ACTION_CANCEL after an injected cancel, and 0 otherwise.
         */
        int mPrevSimulatedMotionAction;

        /**
         * Flat position found at ACTION_DOWN; it is not reset when the gesture ends.
         */
        int mDraggingStartPosition;

        /**
         * Row whose check is still pending; set to INVALID_POSITION after it is committed.
         */
        int mDraggingPosition;
        boolean mDraggingCheckValue;
        boolean mDraggingStartGroup; //Group 에서 시작
        /**
         * Set when a drag leaves the range or a touch starts outside it; cleared only when the
         * gesture ends.
         */
        boolean mDraggingStopped;

        //처음 터치 시작 시 Checkbox 영역에서 시작
        boolean mStartFromCheckboxRange;
        //처음 터치 시작 시 Checkbox 밖에서 시작
        boolean mStartFromOutSide;

        /**
         * A drag is active only if it began inside the range and has not been stopped.
         */
        public boolean dragTouchEnable(){
            if(mStartFromCheckboxRange && !mDraggingStopped ){
                return true;
            }else {
                return false;
            }
        }

        public void setDragTouchStart(boolean set, int position){
            if(mDebugLog)MLog.d(TAG, "Start From Inside set:" + set);
            mStartFromCheckboxRange = set;
            mDraggingPosition = position;
        }

        public void setDragTouchCanceled(boolean cancel){
            if(mDebugLog)MLog.d(TAG, "Drag Cancel set:" + cancel);
            mDraggingStopped = cancel;
        }

        public void setStartFromOutSide(boolean set){
            if(mDebugLog)MLog.d(TAG, "Start From Outside set:" + set);
            mStartFromOutSide = set;
        }
    }
}
