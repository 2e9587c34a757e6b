package com.almero.app.music.list.listener;

import android.widget.AbsListView;

/**
 * List fragment에서 스크롤을 하는 동안의 상태를 관찰하여, 특별한 기능이 필요한 경우 동작을 수행하기 
 * 위한 callback 인터페이스.
 */

public interface IListScollListener {
     /**
     * Callback method to be invoked while the list view or grid view is being scrolled.
     *
     * @param view The view whose scroll state is being reported
     *
     * @param scrollState The current scroll state. One of
     * {@link AbsListView.OnScrollListener#SCROLL_STATE_IDLE},
     * {@link AbsListView.OnScrollListener#SCROLL_STATE_TOUCH_SCROLL} or
     * {@link AbsListView.OnScrollListener#SCROLL_STATE_FLING}.
     */
    public void onListScrollStateChanged(AbsListView view, int scrollState);

    /**
     * Callback method to be invoked when the list or grid has been scrolled.
     *
     * @param view The view whose scroll state is being reported
     *
     * @param firstVisibleItem the index of the first visible cell (ignore if
     *        visibleItemCount == 0)
     *
     * @param visibleItemCount the number of visible cells
     *
     * @param totalItemCount the number of items in the list adaptor
     */
    public void onListScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount);
}
