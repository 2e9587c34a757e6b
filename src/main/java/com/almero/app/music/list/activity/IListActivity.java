/*
 * Contract the list screens expose: the playback service, the activity itself, the current page
 * info and the fragments on screen.
 */
package com.almero.app.music.list.activity;

import android.app.Activity;
import android.app.Fragment;

import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.service.IMusicPlaybackService;

public interface IListActivity {
    IMusicPlaybackService getService();
    Activity getActivity();
    boolean isCurrentFragment(Fragment fragment);

    PageInfoType getCurrentPageInfo();
    Fragment[] getCurrentFragments();
    Fragment getCurrentFragment();
}
