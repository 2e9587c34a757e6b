/*
 * A GridView that records which scroller type the list uses and whether overlay popups should
 * show, and exposes both through IMusicListScrollState and Indexbar.IndexScrollType.
 * setScrollerType stores the type and turns the platform fast scroller on only for type 1. Touch
 * dispatch clears the fast-scroller overlay flag when a finger lifts, then passes the event on.
 */
package com.almero.app.music.list.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.almero.app.music.list.adapter.helper.Indexbar;

public class MusicGridView extends GridView implements IMusicListScrollState, Indexbar.IndexScrollType {

    /**
     * Current scroller type. It is 0 until setScrollerType is called, and 1 enables the platform
     * fast scroller.
     */
    int mScrollerType = 0;

    boolean mIndexOverlayPopupVisible = false;
    boolean mFastScrollerOverlayVisible = false;

    public MusicGridView(Context context) {
        super(context);
        init(context);
    }

    public MusicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors call this, so each instance starts with type 0 and both overlay flags
     * off.
     */
    private void init(Context context) {
        mFastScrollerOverlayVisible = false;
        mScrollerType = 0;
        mIndexOverlayPopupVisible = false;
    }

    @Override
    public void setScrollerType(int type, boolean overlayPopup) {
        mScrollerType = type;
        // type 1 is the fast scroller
        setFastScrollEnabled((type == 1));
        mIndexOverlayPopupVisible = overlayPopup;
    }

    @Override
    public int getScrollerType() {
        return mScrollerType;
    }

    public boolean getOverlayPopupEnable() {
        return mIndexOverlayPopupVisible;
    }

    @Override
    public boolean isFastScrollOverlayPopupVisible() {
        return mFastScrollerOverlayVisible;
    }

    /**
     * Returns fixed answers: the fast scroller is always reported visible, and isScrolling always
     * reports false.
     */
    @Override
    public boolean isFastScrollerVisible() {
        return true;
    }

    @Override
    public boolean isScrolling() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is compared as a whole, so only plain down and up actions match. ACTION_UP
        // resets the overlay flag, and every event still reaches GridView's own dispatch.
        switch(ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_UP:
            mFastScrollerOverlayVisible = false;
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
