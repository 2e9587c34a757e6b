/*
 * Deletes the selected items on a background thread and reports the deleted count on the main
 * thread. Favorites pages delete favorite entries and now-playing pages delete entries from the
 * service queue; every other category deletes songs through a DBInterfaceDelete instance. The
 * count is posted as message 1 to a main-looper handler, which passes arg1 to the listener.
 */
package com.almero.app.music.list.module;

import android.os.Handler;
import android.os.Message;

import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.db.DBInterfaceDelete;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;

import java.util.Collection;

public class DeleteContents implements Runnable {
	IContextServiceWrapper mContextServiceWrapper;
	DBInterfaceDelete mDBDelete;
	PageInfoType mPageInfo;
	OnDeleteCompleteListener mListener;
	Handler mHandler;
	Collection<SelectManager.SelectInfo> mSelectedList;
	
	public interface OnDeleteCompleteListener {
		public void onDeleteComplete(int count);
	}
	
	public DeleteContents(IContextServiceWrapper contextServiceWrapper, PageInfoType pageInfo, Collection<SelectManager.SelectInfo> selectedList, OnDeleteCompleteListener callback) {
		mContextServiceWrapper = contextServiceWrapper;
		mPageInfo = pageInfo;
		// Used only by the last branch of run; the favorites and queue branches call static
		// methods.
		mDBDelete = new DBInterfaceDelete(mContextServiceWrapper.getActivity().getApplicationContext());
		mSelectedList = selectedList;
		mListener = callback;
		
		// Bound to the main looper so onDeleteComplete runs on the UI thread.
		mHandler = new Handler(mContextServiceWrapper.getActivity().getApplicationContext().getMainLooper()) {
			
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
					case 1:
						mListener.onDeleteComplete(msg.arg1);
			    		break;
			    	default :
			    		break;
				}
			} 
		};		
	}
	
	@Override
	public void run() {

		// Taken before the delete, so the sleep call below receives the time the delete began.
		long startTime =System.currentTimeMillis(); 
		int deleteCount = 0;
		
		if (mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_FAVORITES)) {
			deleteCount = DBInterfaceDelete.deleteFavorites(mContextServiceWrapper, mSelectedList);
		} else if (mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_NOWPLAYING)) {
			deleteCount = DBInterfaceDelete.deleteServiceQueues(mContextServiceWrapper, mSelectedList);
		} else {
			deleteCount = mDBDelete.deleteSongs(mContextServiceWrapper, mPageInfo.getCategoryType(), mSelectedList);
		}
						
		MusicLibraryUtils.guarenteeNSecSleep(startTime, 800);
		// The count goes into both arg1 and arg2, but the handler reads only arg1.
		mHandler.obtainMessage(1, deleteCount, deleteCount).sendToTarget();
	}
}
