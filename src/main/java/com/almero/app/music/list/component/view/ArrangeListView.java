package com.almero.app.music.list.component.view;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.almero.app.music.R;
import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.list.db.CursorUtils;

/**
 * A list whose rows are reordered by dragging their handle (R.id.rearrangeimgview, or the right
 * end of a row without one). While a row is dragged the adapter shows a copy of its cursor with
 * the row moved; on release the drop listener hears from and to with mode 0. In active mode 0 a
 * row dragged sideways past half the list width is removed instead (mode 2). Active mode 2
 * (selection) turns dragging off.
 */
public class ArrangeListView extends ListView {

    /**
     * from and to are cursor positions; mode 0 is a move, 2 a removal, where removed is the
     * cursor of the original list at the removed row.
     */
    public interface DropListener {
        void drop(int from, int to, int mode, Object removed);
    }

    protected static final int HALF_HEIGHT = 20;

    private static final int DRAG_NONE = -1;

    protected ArrayListCursor m_BackupCursor;
    protected boolean changeFlag;
    protected int mItemHeightHalf;

    private DropListener mDropListener;
    private int mActiveMode;
    private int mDragFrom = DRAG_NONE;
    private int mDragTo = DRAG_NONE;
    private float mDownX;
    private boolean mRemoved;

    public ArrangeListView(Context context) {
        super(context);
    }

    public ArrangeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrangeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Rows with a handle pass its touches on to the list, which starts the drag there.
     */
    public static void setConvertView(View view) {
        View handle = view.findViewById(R.id.rearrangeimgview);
        if (handle != null) {
            handle.setClickable(false);
            handle.setFocusable(false);
        }
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setActiveMode(int mode) {
        mActiveMode = mode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mActiveMode != 2) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            int row = position - getHeaderViewsCount();
            if (position != INVALID_POSITION && row >= 0 && row < getCursorCount()
                    && isOnHandle(getChildAt(position - getFirstVisiblePosition()), ev.getX())) {
                initListForMove();
                changeFlag = true;
                mItemHeightHalf = 0;
                mRemoved = false;
                mDragFrom = row;
                mDragTo = row;
                mDownX = ev.getX();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragFrom == DRAG_NONE) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (mActiveMode == 0 && !mRemoved && Math.abs(ev.getX() - mDownX) > getWidth() / 2) {
                mRemoved = true;
                changeAdapterForDelete(mDragFrom);
                break;
            }
            if (!mRemoved) {
                int y = (int) ev.getY();
                int position = pointToPosition((int) ev.getX(), y + mItemHeightHalf);
                int row = position - getHeaderViewsCount();
                if (position != INVALID_POSITION && row >= 0 && row < getCursorCount() && row != mDragTo) {
                    mDragTo = row;
                    changeAdapter(mDragFrom, mDragTo);
                }
                // Near the edges the list scrolls on under the finger.
                int edge = getHeight() / 8;
                if (y < edge) {
                    smoothScrollBy(-edge, 50);
                } else if (y > getHeight() - edge) {
                    smoothScrollBy(edge, 50);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            endDrag(true);
            break;
        case MotionEvent.ACTION_CANCEL:
            if (!mRemoved && mDragTo != mDragFrom) {
                changeAdapter(mDragFrom, mDragFrom);
            }
            endDrag(false);
            break;
        }
        return true;
    }

    private void endDrag(boolean notify) {
        int from = mDragFrom;
        int to = mDragTo;
        boolean removed = mRemoved;
        mDragFrom = DRAG_NONE;
        mDragTo = DRAG_NONE;
        mRemoved = false;
        if (notify && mDropListener != null) {
            if (removed) {
                Cursor removedRow = m_BackupCursor;
                if (removedRow != null) {
                    removedRow.moveToPosition(from);
                }
                mDropListener.drop(from, from, 2, removedRow);
            } else {
                mDropListener.drop(from, to, 0, null);
            }
        }
    }

    private boolean isOnHandle(View row, float x) {
        if (row == null) {
            return false;
        }
        View handle = row.findViewById(R.id.rearrangeimgview);
        if (handle != null && handle.getVisibility() == View.VISIBLE && handle.getWidth() > 0) {
            int[] rowPos = new int[2];
            int[] handlePos = new int[2];
            row.getLocationInWindow(rowPos);
            handle.getLocationInWindow(handlePos);
            float left = handlePos[0] - rowPos[0] + row.getLeft();
            return x >= left && x <= left + handle.getWidth();
        }
        return x >= row.getRight() - row.getWidth() / 6;
    }

    private CursorAdapter getCursorAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (adapter instanceof CursorAdapter) ? (CursorAdapter) adapter : null;
    }

    private int getCursorCount() {
        CursorAdapter adapter = getCursorAdapter();
        Cursor cursor = (adapter != null) ? adapter.getCursor() : null;
        return (cursor != null) ? cursor.getCount() : 0;
    }

    /**
     * Keeps a copy of the adapter's rows as they were when the drag began.
     */
    protected void initListForMove() {
        CursorAdapter adapter = getCursorAdapter();
        if (adapter != null) {
            m_BackupCursor = (ArrayListCursor) CursorUtils.CopyCursor(adapter.getCursor(), null);
        }
    }

    /**
     * Shows the rows of the drag start with the row at from moved to dest.
     */
    protected void changeAdapter(int from, int dest) {
        CursorAdapter adapter = getCursorAdapter();
        if (adapter != null && m_BackupCursor != null) {
            ArrayListCursor c = m_BackupCursor.clone();
            c.ExchangeForRearrange(from, dest);
            adapter.changeCursor(c);
        }
    }

    /**
     * Shows the rows of the drag start without the row at pos.
     */
    protected void changeAdapterForDelete(int pos) {
        CursorAdapter adapter = getCursorAdapter();
        if (adapter != null && m_BackupCursor != null) {
            ArrayListCursor c = m_BackupCursor.clone();
            c.Delete(pos);
            adapter.changeCursor(c);
        }
    }
}
