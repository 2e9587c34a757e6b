package com.android.internal.hardware;

import android.util.Log;

/**
 * Base thread with stop and suspend signalling
 * 
 *
 */
public abstract class SkyThreadHelper extends Thread{
	private final	String	LOG_TAG = "SkyThreadHelper";	
	private final	boolean	DEBUG	= true;
	
	/*
	 * variables for thread state
	 */
	private boolean		mIsRunning 				= false;
	private boolean 	mIsSuspend 				= false;
	private boolean		mIsReceiveStopSignal	= false;
	private boolean		mIsReceiveSuspendSignal	= false;

	/**
	 * get running state of this thread
	 * 
	 * @return state of thread 
	 */
	public final boolean isRunning(){
		return mIsRunning;
	}
	
	public SkyThreadHelper() {	}
	
	/**
	 * stop thread, exit suspend state
	 */
	public final void stopSignal(){	
		if(DEBUG)Log.d(LOG_TAG, "+stopSignal");
		synchronized (this) {
			mIsReceiveStopSignal	= true;
		}
		// Wakes a suspended wait so the run loop sees the stop flag without waiting out the
		// timeout.
		exitSuspend();
		if(DEBUG)Log.d(LOG_TAG, "-stopSignal");
	}

	/**
	 * get boolean value for stop signal
	 */
	final protected boolean isReceiveStopSignal(){
		return mIsReceiveStopSignal;
	}

	/**
	 * Suspend skylight thread
	 */
	public final boolean suspendSignal(){
		if(DEBUG)Log.d(LOG_TAG, "+suspendSignal");
		boolean	bRet = false;
		synchronized (this) {
			// Accepted only while running; run() takes it before the next work() and waits until
			// exitSuspend.
			if (true == mIsRunning) {
				mIsReceiveSuspendSignal = true;
				bRet = true;
			} else {
				bRet = false;
			}

		}
		if(DEBUG)Log.d(LOG_TAG, "-suspendSignal");
		return bRet;
	}

	/**
	 * suspend of skylight thread
	 * 
	 * @param waitMS
	 * 				wait time for suspend, 0 or less waits until woken
	 */

	final protected void enterSuspend(final int waitMS) {
		int	waitCal = 0;
		int	waitCheck = waitMS;
		long	startTime =	0;

		if(DEBUG)Log.d(LOG_TAG, "+enterSuspend:wait:" + waitMS +"ms");

		// Before run() starts or after it ends, this returns at once without waiting.
		if(false == mIsRunning){
			if(DEBUG)Log.d(LOG_TAG, "-enterSuspend: not running");
			return;
		}

		try{
			synchronized (this) {

				// If already suspended, this returns without waiting.
				if (false == mIsSuspend) {
					mIsSuspend = true;
					
					startTime = System.currentTimeMillis();

					if (waitCheck > 0) {
						while (true == mIsSuspend) {
							// Waits only the time left, so an early wake-up resumes the wait, e.g.
							// woken at 300 of 720 ms it waits 420 more.
							wait(waitCheck - waitCal);
							waitCal = (int)(System.currentTimeMillis() - startTime);

							if (waitCal >= waitCheck) {
								break;
							}
						}
						// Cleared so the next timed call is not skipped by the check above.
						mIsSuspend = false;
					} else {
						while (mIsSuspend && false == mIsReceiveStopSignal) {
							wait();
						}
						mIsSuspend = false;
					}
				}
			}

		}catch(Exception e){
			if(DEBUG)Log.d(LOG_TAG, "=enterSuspend:catch (InterruptedException):" + e.toString());
		}
	
		if(DEBUG)Log.d(LOG_TAG, "-enterSuspend");
		
	}
	
	/**
	 * exit from suspend of skylight thread
	 */
	public final boolean exitSuspend() {
		boolean	bTryWake = false;

		if(DEBUG)Log.d(LOG_TAG, "+exitSuspend");
		if(false == mIsRunning){
			if(DEBUG)Log.d(LOG_TAG, "-exitSuspend: not running");
			return false;
		}


		synchronized (this) {
			if (true == mIsSuspend) {				
				mIsSuspend = false;
				bTryWake = true;
				notify();
				// Also drops a pending suspend request.
				mIsReceiveSuspendSignal = false;
			}
		}

		if(DEBUG)Log.d(LOG_TAG, "-exitSuspend");

		return bTryWake;
	}
	
	/**
	 * Runs work() until it returns false or a stop signal is received
	 */
	@Override
	public void run() {
		if(DEBUG)Log.d(LOG_TAG, "+run");
		boolean				bDoWork			= true;
		this.mIsRunning			= true;

		// The stop flag is read only between steps; a wait in progress is ended by stopSignal.
		while (true == bDoWork && false == mIsReceiveStopSignal) {
			if(true == mIsReceiveSuspendSignal){
				mIsReceiveSuspendSignal = false;
				this.enterSuspend(0);
			}else{
				bDoWork = work();
			}
		}

		this.mIsRunning = false;
		
		if(DEBUG)Log.d(LOG_TAG, "-run");
	}

	/**
	 * One step of the thread's work
	 * 
	 * @return false to end the thread loop
	 */
	public abstract boolean work();
}
