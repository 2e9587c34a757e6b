/*
 * Runs one process-wide looper thread at minimum priority for online album art work, shared
 * through a static instance and a usage count. `makeInstance` creates the worker if absent and
 * always adds one user. `getInstance` adds one only when it has to create the worker. The stop
 * methods subtract one, and at zero they quit the looper and drop the static instance.
 * `stopWorkerSync` also waits until the loop has ended. The constructor blocks until the new
 * thread has prepared its looper, so `getLooper` is non-null right after construction.
 */
package com.almero.app.music.common;

import android.os.Looper;

import com.almero.app.music.utils.MLog;

public class OnlineAlbumartWorker implements Runnable {
	private static OnlineAlbumartWorker mOnlineAlbumartWorker = null;
	private static final Object mLockThreadStatus = new Object();
	/**
	 * Number of users holding the worker, guarded by `mLockThreadStatus` rather than by either
	 * synchronized lock.
	 */
	private static int USED_THREAD_COUNT = 0;
	
    private Looper mLooper;
    private final Object mLockStart = new Object();
    private final Object mLockStop = new Object();
    
    public OnlineAlbumartWorker(String name) {
        Thread thread = new Thread(null, this, name);
        //Thread priority 5 -> 1
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
        
        synchronized (mLockStart) {
            // The loop guards against spurious wakeups, and an interrupt is only logged before
            // waiting again.
            while (mLooper == null) {
                try {mLockStart.wait();}
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public Looper getLooper() {
        return mLooper;
    }

    public void run() {
        // The looper is published under the same lock the constructor waits on, so the constructor
        // cannot miss the notification.
        synchronized (mLockStart) {
            Looper.prepare();
            mLooper = Looper.myLooper();
            mLockStart.notifyAll();
        }

        Looper.loop();

        // Waiters in `stopWorkerSync` wake only after this block exits, by which time `mLooper` is
        // already `null`.
        synchronized (mLockStop) {
            mLockStop.notifyAll();
            mLooper = null;
        }
    }
    
    public synchronized void stopWorkerAsync() {
    	MLog.i( "stopWorkerAsync()");
    	
    	/* Downloader Thread를 사용하는 모든 Activity에서 사용이 끝나면 해제 한다. */
    		setIsUsedThreadCount(-1);
    		if( getIsUsedThreadCount() == 0 ) {
		    	if(mLooper != null) {
		    		mLooper.quit();
		    	} 
		    	// Dropping the static reference makes the next `getInstance` start a new thread.
		    	mOnlineAlbumartWorker = null;
    		}
    }
    
    public synchronized void stopWorkerSync() {
    	MLog.i( "stopWorkerSync()");
    	
    	/* Downloader Thread를 사용하는 모든 Activity에서 사용이 끝나면 해제 한다. */
    		setIsUsedThreadCount(-1);
			if( getIsUsedThreadCount() == 0 ) {
		    	if(mLooper != null) {
		            mLooper.quit();
		            
		            synchronized (mLockStop) {
		                // Returns once `run` has left `Looper.loop()` and cleared `mLooper`.
		                while (mLooper != null) {
		                    try {mLockStop.wait();}
		                    catch (InterruptedException ex) {
		                        ex.printStackTrace();
		                    }
		                }
		            }
		            
		            mOnlineAlbumartWorker = null;
				} 
        	}
    }
	
    private synchronized static void setAlbumartWorker( OnlineAlbumartWorker imgUpdateWorker ) {
    	mOnlineAlbumartWorker = imgUpdateWorker;
    }
    
    public synchronized static OnlineAlbumartWorker getInstance() {
    	MLog.i( "getInstance()");
    	
    	if( mOnlineAlbumartWorker == null )
    		makeInstance();
    	
    	return mOnlineAlbumartWorker;
    }
     
    public synchronized static OnlineAlbumartWorker makeInstance() {
    	MLog.i( "makeInstance()");
    	
    	if( mOnlineAlbumartWorker == null ) {
    		MLog.e( "Worker doen't exist. make Worker" );
    		
        	// Blocks until the new thread's looper exists.
        	setAlbumartWorker(new OnlineAlbumartWorker( "OnlineAlbumart Thread" ));
    	}
    	
    	setIsUsedThreadCount(1);
    	return mOnlineAlbumartWorker;
    }
    
    private static void setIsUsedThreadCount( int count ) {
    	synchronized (mLockThreadStatus) {
	    	USED_THREAD_COUNT = USED_THREAD_COUNT + count;
	    	MLog.i("set IsUsedThreadCount: " + USED_THREAD_COUNT);
    	}
    }
    
    private static int getIsUsedThreadCount() {
    	synchronized (mLockThreadStatus) {
    		MLog.i("get IsUsedThreadCount: " + USED_THREAD_COUNT);
    		return USED_THREAD_COUNT;
    	}
    }
}
