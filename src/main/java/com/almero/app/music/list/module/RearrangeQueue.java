/*
 * Copies every row of a shared cursor into a MusicItemInfo array on a worker thread. Then, on the
 * activity's main thread, it asks the bound service to reorder its queue to that array and
 * notifies the listener.
 */
package com.almero.app.music.list.module;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.fragment.IContextServiceWrapper;

public class RearrangeQueue implements Runnable {
	IContextServiceWrapper mContextServiceWrapper;
	Cursor mCursor;
	Object mCursorLock = null;
	RearrangePlaylist.RearrangeCompleteListener mCallback;
	
	public RearrangeQueue(IContextServiceWrapper contextServiceWrapper,  Cursor cursor, Object cursorLock, RearrangePlaylist.RearrangeCompleteListener callback){
		mContextServiceWrapper = contextServiceWrapper;
		mCursor = cursor;
		mCursorLock = cursorLock;
		mCallback = callback;
		mHandler = new Handler(mContextServiceWrapper.getActivity().getMainLooper()){
            @Override
            public void handleMessage(Message msg){
                 if(msg.what == 1){
                	 MusicItemInfo[] tmpList = (MusicItemInfo[]) msg.obj;
                	 try {
						if(mContextServiceWrapper.getService() != null){
							mContextServiceWrapper.getService().rearrangeQueue(tmpList);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
                	 // The listener is called even when no service is bound or the remote call
                	 // fails.
                	 mCallback.onRearrangeComplete();
                 }
            }
       };
	}
	
	
	@Override
	public void run() {
		MusicItemInfo[] tmpList = null;
		// The cursor is read under the caller's lock so no other thread changes or moves it during
		// the copy; moving it here also changes its position for other users.
		synchronized (mCursorLock) {
            if(mCursor != null){
            	int nCount = mCursor.getCount();
            	tmpList = new MusicItemInfo[nCount];
            	for(int i = 0;i < nCount; i++){
            		mCursor.moveToPosition(i);
            		tmpList[i] = new MusicItemInfo(mCursor, 1);
            	}
            }
		}
		// A null cursor sends a null array.
		mHandler.obtainMessage(1, tmpList).sendToTarget();
	}
	Handler mHandler = null;
}
