/*
 * Saves the reordered rows of a cursor back to a playlist on a worker thread, then reports
 * completion on the activity's main thread. run() skips empty or non-numeric playlist IDs, and in
 * that case the listener is never called.
 */
package com.almero.app.music.list.module;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.almero.app.music.list.db.DBInterfacePlaylist;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;

public class RearrangePlaylist implements Runnable {
	
	Cursor mCursor = null;
	Object mCursorLock = null;
	String mPlaylistID;
	/**
	 * Static, so saves from all instances run one at a time.
	 */
	static Object mRearrangeLock = new Object();
	DefListCommon.CategoryType mCategory;
	IContextServiceWrapper mContextServiceWrapper;
	RearrangeCompleteListener mCallback;

	public RearrangePlaylist(IContextServiceWrapper contextServiceWrapper, DefListCommon.CategoryType category, String playlistID, Cursor cursor, Object cursorLock, RearrangeCompleteListener callback){
		mContextServiceWrapper = contextServiceWrapper;
		mCursor = cursor;
		mCursorLock = cursorLock;
		mCategory = category;
		mPlaylistID = playlistID;
		mCallback = callback;
		// Bound to the activity's main looper, so onRearrangeComplete runs on the UI thread; the
		// activity must be available when this object is constructed.
		mHandler = new Handler(mContextServiceWrapper.getActivity().getMainLooper()){
			@Override
			public void handleMessage(Message msg){
				if(msg.what == 1){
					mCallback.onRearrangeComplete();
				}
			}
		};
	}
	
	@Override
	public void run() {
		if(!TextUtils.isEmpty(mPlaylistID) && TextUtils.isDigitsOnly(mPlaylistID) ){
			int nPlaylistID = Integer.parseInt(mPlaylistID);
			synchronized (mRearrangeLock) {
				 DBInterfacePlaylist.saveReAraangedList(mContextServiceWrapper.getActivity(), mCategory , nPlaylistID, mCursor, mCursorLock);
			}
			// Message 1 is sent only after the save returns and the lock is released.
			mHandler.obtainMessage(1, null).sendToTarget();
		}
		
	}

	Handler mHandler = null;
	public interface RearrangeCompleteListener{
		void onRearrangeComplete();
	}
}
