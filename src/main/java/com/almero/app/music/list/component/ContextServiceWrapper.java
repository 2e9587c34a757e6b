/*
 * Holds the activity and the playback service through weak references, so getActivity and
 * getService return null once either has been garbage collected.
 */
package com.almero.app.music.list.component;

import android.app.Activity;

import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.service.IMusicPlaybackService;

import java.lang.ref.WeakReference;

public class ContextServiceWrapper implements IContextServiceWrapper {
	WeakReference<Activity> mActivityRef;
	WeakReference<IMusicPlaybackService> mServiceRef;
	public ContextServiceWrapper(Activity activity, IMusicPlaybackService IService) {
		mActivityRef = new WeakReference<Activity>(activity);
		mServiceRef = new WeakReference<IMusicPlaybackService>(IService);
	}
	/**
	 * Callers must expect null here.
	 */
	public Activity getActivity(){
		return mActivityRef.get();
	}
	public IMusicPlaybackService getService(){
		return mServiceRef.get();
	}

}
