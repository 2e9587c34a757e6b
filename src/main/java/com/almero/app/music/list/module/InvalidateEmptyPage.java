/*
 * Decides, each time it runs, whether a list fragment shows its no-contents page and whether its
 * activity's options menu is rebuilt, based on whether the adapter's current cursor is empty. The
 * instance remembers the emptiness it saw on the previous run, so the same object can be run
 * repeatedly and react to changes between runs.
 */
package com.almero.app.music.list.module;

import android.database.Cursor;
import android.text.TextUtils;

import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.fragment.absBaseFragment;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;

public class InvalidateEmptyPage implements Runnable {
	/**
	 * Emptiness seen on the previous run; false until the first run completes.
	 */
	boolean 				mBackupFlagIsCursorEmpty = false;

	/**
	 * Held weakly so a queued run does not keep the fragment alive; run() exits once it is
	 * collected or detached.
	 */
	WeakReference<absBaseFragment>	mFragmentRef;
	
	PageInfoType 			mPageInfo;

	public InvalidateEmptyPage(absBaseFragment fragment, PageInfoType pageInfo) {
		mFragmentRef = new WeakReference<absBaseFragment>(fragment);
		mPageInfo = pageInfo;
		
		// clear backup flag
		mBackupFlagIsCursorEmpty = false;
	}
	
	@Override
	public void run() {
		absBaseFragment fragment = mFragmentRef.get();
		if(fragment == null || fragment.getActivity() == null) {
			return;
		}

		Object strConstraint = (mPageInfo==null) ? "" : (Object) mPageInfo.getCategoryType();	
		
		MLog.i("onViewHierachyChanged // InvalidateEmptyPage " + strConstraint);		
		Cursor cursor = fragment.getIAdapter().cmGetCursor();
		
		boolean isCurrentCursorEmpty = ListUtil.isEmptyCursor(cursor);
		
		MLog.w("#####################################");
		MLog.w("#######  InvalidateEmptyPage  #######");
		MLog.w("####### "+"    "+(cursor == null ? 0 : cursor.getCount())+"/"+cursor+"     #######"); 
		MLog.w("#######     "+mPageInfo+"     #######");
		MLog.w("#####################################");
		
		// a search page without a cursor or a keyword never shows the empty page
		if (mPageInfo.getCategoryType().isSearch() && (cursor == null || TextUtils.isEmpty(mPageInfo.getExtraValue()))) {
			fragment.drawNoContentsPage(false);			
		}  else {
			fragment.drawNoContentsPage(isCurrentCursorEmpty);			
		}
		
		// Equivalent to current or previous emptiness: the menu is rebuilt when the list is empty
		// now or has just stopped being empty, and left alone only when it was non-empty on both
		// runs.
		if(isCurrentCursorEmpty || (mBackupFlagIsCursorEmpty && !isCurrentCursorEmpty))	{
			MLog.i("Invalidate Options Menu");
			fragment.getActivity().invalidateOptionsMenu();
		}
		
		// Must stay after the menu check, which reads the previous run's value.
		mBackupFlagIsCursorEmpty = isCurrentCursorEmpty;			
	}
}
