/*
 * Contract a library activity offers its fragments: page info, search-mode switching, a
 * current-fragment check, the playback service and a shared thread pool.
 */
package com.almero.app.music.library;

import android.app.Fragment;

import com.almero.app.music.fragments.LibraryPageInfo;
import com.almero.app.music.service.IMusicPlaybackService;

import java.util.concurrent.ThreadPoolExecutor;

public interface InterfaceLibraryActivity {
	public LibraryPageInfo getPageInfo();
	public void setSearchModeChange(int oper);
	public boolean isCurrentFragment(Fragment f);
	public IMusicPlaybackService getService();
	public ThreadPoolExecutor getExecutor();
}
