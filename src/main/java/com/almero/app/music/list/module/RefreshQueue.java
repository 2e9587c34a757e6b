/*
 * Asks the bound playback service to refresh its queue and does nothing when no service is bound;
 * a RemoteException is only printed.
 */
package com.almero.app.music.list.module;

import android.os.RemoteException;

import com.almero.app.music.list.fragment.IContextServiceWrapper;

public class RefreshQueue implements Runnable{

	IContextServiceWrapper mContextServiceWrapper;
	
	public RefreshQueue(IContextServiceWrapper contextServiceWrapper){
		mContextServiceWrapper = contextServiceWrapper;
	}
	
	@Override
	public void run() {
		try {
			if(mContextServiceWrapper.getService() != null)
				mContextServiceWrapper.getService().refreshQueue();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}

}
