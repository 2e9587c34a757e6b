package com.almero.app.music.list.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.list.listener.IMusicListScrollAmountListener;

/**
 * Base of IndexedListView; holds the scroller type and overlay flags that the subclass passes to
 * the helper, and reports how far the list has scrolled from its top to a scroll-amount listener.
 */
public class MusicListView extends ListView implements IMusicListScrollState, Indexbar.IndexScrollType {

    int mScrollerType;
    boolean mIndexOverlayPopupVisible;
    /**
     * Cleared on every ACTION_UP in dispatchTouchEvent.
     */
    boolean mFastScrollerOverlayVisible;

    IMusicListScrollAmountListener mScrollAmountListener;

    public MusicListView(Context context) {
        super(context, null);
        init(context);
    }

    public MusicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mFastScrollerOverlayVisible = false;
        mScrollerType = 0;
        mIndexOverlayPopupVisible = false;
    }

    public void setScrollerType(int type, boolean isOverlayPopup) {
        mScrollerType = type;
        setFastScrollEnabled((type == 1));
        mIndexOverlayPopupVisible = isOverlayPopup;
    }

    public int getScrollerType() {
        return mScrollerType;
    }

    public boolean getOverlayPopupEnable() {
        return mIndexOverlayPopupVisible;
    }

    public boolean isFastScrollOverlayPopupVisible() {
        return mFastScrollerOverlayVisible;
    }

    @Override
    public boolean isFastScrollerVisible() {
        return true;
    }

    @Override
    public boolean isScrolling() {
        return false;
    }

    public void setOnScrollAmountListener(IMusicListScrollAmountListener listener) {
        mScrollAmountListener = listener;
    }

    /**
     * The list calls this whenever its rows move. depth is the top of the first row while the
     * list shows its first row (0 at rest, negative when scrolled up), else the negative list
     * height.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollAmountListener != null && getChildCount() > 0) {
            View first = getChildAt(0);
            int depth = (getFirstVisiblePosition() == 0) ? first.getTop() - getPaddingTop() : -getHeight();
            mScrollAmountListener.onScrollChangedAmount(l, t, oldl, oldt, depth);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            mFastScrollerOverlayVisible = false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
