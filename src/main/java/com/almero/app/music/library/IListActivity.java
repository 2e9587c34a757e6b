/*
 * Declares host-activity calls used by list screens: pager moves, search queries, the playback
 * service and the action-mode bottom view.
 */
package com.almero.app.music.library;

import android.view.View;

import com.almero.app.music.service.IMusicPlaybackService;

public interface IListActivity {
    public void requestViewPagerPosition(int position);
    public void requestSearchQuery(String query);
    public IMusicPlaybackService getService();
    public View getActionModeBottomLayout();
}
