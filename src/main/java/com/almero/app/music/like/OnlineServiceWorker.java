/*
 * Runs a minimum-priority background thread with its own Looper, so handlers built on getLooper()
 * run their work off the caller's thread. The constructor blocks until run() has published the
 * Looper, and stopWorker() blocks again until the loop has ended. Static slots hold an image
 * worker and a data worker, alongside a lock-guarded usage counter.
 */
package com.almero.app.music.like;

import android.os.Looper;
import android.util.Log;

public class OnlineServiceWorker implements Runnable{

    private final Object mLockStart = new Object();
    private final Object mLockStop = new Object();

	private static OnlineServiceWorker mImgUpdateWorker = null;
	private static OnlineServiceWorker mGetDataWorker = null;
	
	private static final Object mLockThreadStatus = new Object();
	private static int USED_THREAD_COUNT = 0;
	
	private Looper mLooper;

	/**
	 * Blocks the caller until run() has set mLooper; an interrupt only prints a trace, and the
	 * wait goes on.
	 */
	public OnlineServiceWorker(String szWorkName){
		Thread thread = new Thread(null, this, szWorkName);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();

		synchronized (mLockStart){
			while (mLooper == null){
				try {
					mLockStart.wait();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public Looper getLooper(){
		return mLooper;
	}
	
	@Override
	public void run() {
		synchronized (mLockStart) {
			// Preparing and publishing inside the lock means notifyAll runs only after mLooper is
			// set, so the constructor's loop cannot miss it.
			Looper.prepare();
			mLooper = Looper.myLooper();
			mLockStart.notifyAll();
		}

		Looper.loop();
		
        // Runs only after loop() returns on quit; clearing mLooper under mLockStop releases
        // stopWorker.
        synchronized (mLockStop) {
            mLockStop.notifyAll();
            mLooper = null;
        }
	}
	
	/**
	 * Waits for the worker thread to leave loop(), so calling it on that thread would block
	 * forever. stopGetImageWorker quits without waiting.
	 */
	public void stopWorker(){
		mLooper.quit();

		synchronized (mLockStop) {
			while (mLooper != null) {
				try {
					mLockStop.wait();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public void stopGetImageWorker(){
		mLooper.quit();
	}
	
	public static void setmImgUpdateWorker(OnlineServiceWorker mImgUpdateThread) {
		OnlineServiceWorker.mImgUpdateWorker = mImgUpdateThread;
	}

	public static void setmGetDataWorker(OnlineServiceWorker mGetDataThread) {
		OnlineServiceWorker.mGetDataWorker = mGetDataThread;
	}
	
	public static OnlineServiceWorker getmImgUpdateWorker() {
		return mImgUpdateWorker;
	}

	public static OnlineServiceWorker getmGetDataWorker() {
		return mGetDataWorker;
	}
	
	/**
	 * The argument is a delta: two calls with 1 and one with -1 leave the count at 1.
	 */
	public static void setIsUsedThreadCount(int iIsUsed){
		synchronized (mLockThreadStatus) {
			USED_THREAD_COUNT += iIsUsed;
			Log.i("MusicOnlineService", "set   IsUsedThreadCount: "+USED_THREAD_COUNT);
		}
	}
	
	public static int getIsUsedThreadCount(){
		synchronized (mLockThreadStatus) {
			Log.i("MusicOnlineService", "get   IsUsedThreadCount: "+USED_THREAD_COUNT);
			return USED_THREAD_COUNT;
		}
	}
}
