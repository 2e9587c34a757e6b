/*
 * Plays an ISkyLightPattern on the LED from its own thread. run opens the LED for the pattern's
 * app id, lets the base loop call work repeatedly, then closes the LED. Each work call plays one
 * entry through doLedICWork and suspends for the returned duration, or until woken when it is 0.
 */
package com.android.internal.hardware;

import android.content.Context;
import android.util.Log;

/**
 * Thread that plays an LED pattern.
 *
 */
public class SkyLightPatternPlayer extends SkyThreadHelper {
	final static String 		TAG = "SkyLightPatternPlayer";
	final static boolean		DEBUG = true;
	
	
	SkyLighting	mSkyLight;
	
	protected ISkyLightPattern mPattern;
	protected int	mRepeat;
	protected int	mPos;
	protected boolean	mLoop;
	protected int mAppId;
	protected byte[]	mLed;
	protected byte[] mOffLed;

	/**
	 * @param context
	 * 				context
	 * @see Context
	 */

	public SkyLightPatternPlayer(Context context){
		this(null,1);
	}
	
	/**
	 * @param context
	 * 				context
	 * @param pattern
	 * 				ISkyLightPattern for pattern
	 * @param cycleCount
	 * 				repeat count, negative for an endless loop
	 *
	 * @see Context
	 * @see ISkyLightPattern
	 */
	public SkyLightPatternPlayer(Context context, ISkyLightPattern pattern, int cycleCount){
		this(pattern,cycleCount);
	}
	
	public SkyLightPatternPlayer(){
		this(null,1);
	}
	
	/**
	 * For cycleCount 0 or 1 the single pass ends with mRepeat at -1 or 0, both <= 0, so the
	 * pattern plays once.
	 */
	public SkyLightPatternPlayer(ISkyLightPattern pattern, int cycleCount){
		mPattern	= pattern;
		mRepeat 	= cycleCount;
		mPos		= 0;
		if(cycleCount < 0){
			mLoop		= true;
		}else{
			mLoop		= false;
		}
	}
	
	public void stopThread()
	{
		Log.e(TAG, "+stopThread");

		if(this.isAlive())
		{
			// stopSignal also wakes a suspended wait, so join returns after run has closed the
			// LED.
			stopSignal();
			
			try{
				join();
			}catch(InterruptedException e){}
		}
		Log.e(TAG, "-stopThread");
	}

	@Override
	public void run() {
		if(isEnable())
		{
			mSkyLight = new SkyLighting();

			mLed 			= new byte[2];
			mOffLed 		= new byte[2];

			// mPattern must be set before start; the constructors without a pattern leave it null.
			mAppId 		= mPattern.getAppId();


			if (!mSkyLight.open(mAppId)) {
				if (DEBUG)Log.e(TAG,"failed to open LED");
			}

			super.run();

			if (!mSkyLight.close(mAppId)) {
				if (DEBUG)Log.e(TAG,"failed to close LED");
			}
		}
	}
	
	private boolean isEnable() {
		return true;
	}
	protected int doLedICWork(){
		
		final int mPatternCount	= mPattern.getCount();
		
		if( mPos >= mPatternCount ){
			--mRepeat;
			
			if( mRepeat <= 0 ){
				return -1;
			}else{
				mPos = 0;
			}
		}	

		
		int sleepMS			= mPattern.getData(mPos, mLed);
		int offMS			= 0;

		mPos++;

		if (DEBUG) Log.d(TAG, "LED Data mLoop = "+mLoop+", duration = "+sleepMS+", length = "+mPatternCount+", mPos = "+mPos+ ", mRepeat = "+mRepeat);

		// A looping two-entry pattern is played as one on/off blink: the second entry supplies the off time
		if( true == mLoop && sleepMS == 0 && mPatternCount == 2  && mPos < 2)
		{
			// For a looped FullBatteryPattern, entry 0 gives sleepMS 0 and {GREEN,GREEN}, entry 1
			// gives offMS -1 and {BLACK,BLACK}, so playLedIC gets on 0, off -1, colors
			// {GREEN,BLACK}, and mPos reaches 2.
			offMS = mPattern.getData(mPos, mOffLed);
			if (DEBUG) Log.d(TAG, "LED Second Data color : "+mOffLed[0]+", duration : "+sleepMS+", mPos : "+mPos+", offMS : "+offMS);
			mLed[1] = mOffLed[0];
			mPos++;
		}
		
		if (DEBUG) Log.d(TAG, "LED Data color : "+mLed[0]+", duration : "+sleepMS+", id : "+this.mAppId+", offMS : "+offMS);

		int ret = mSkyLight.playLedIC(mAppId, sleepMS, offMS, mLed);
		if(DEBUG)Log.d(TAG, "mSkyLight.playLedIC() = "+ret+" (0 : Play, 1 : Skip, -1 : fail)");
		
		// Looping players wrap here, so they never count down mRepeat after a completed pass.
		if( mLoop && mPos >= mPatternCount ) mPos = 0;
		// With a positive off time the whole blink is handed to the LED call, so 0 is returned and
		// work waits until woken.
		if (offMS > 0){
			sleepMS = 0;
		}

		return sleepMS;
	}
			
	/**
	 * Plays one entry per call with playLed; repeat and wrap handling match doLedICWork, but
	 * without on/off pairing.
	 */
	protected int doWork(){
		
		final int mPatternCount	= mPattern.getCount();
		
		if( mPos >= mPatternCount ){
			--mRepeat;
			
			if( mRepeat <= 0 ){
				return -1;
			}else{
				mPos = 0;
			}
		}
		final int sleepMS			= mPattern.getData(mPos, mLed);
		
		if (DEBUG) Log.d(TAG, "LED Data color : "+mLed[0]+", duration : "+sleepMS+", id : "+this.mAppId);
		
		int ret = mSkyLight.playLed(mAppId, sleepMS, mLed);		
		if(DEBUG)Log.d(TAG, "mSkyLight.playLed() = "+ret+" (0 : Play, 1 : Skip, -1 : fail)");
		
		if (ret < 0) {
			if(DEBUG)Log.e(TAG, "mSkyLight.playLed() fail");
		}
		
		mPos++;
		
		if( mLoop && mPos >= mPatternCount ) mPos = 0;
									
		return sleepMS;
	}
	
	@Override
	public boolean work()
	{
		final int sleepMS = doLedICWork();
		if(DEBUG)Log.d(TAG,"work sleepMS = "+sleepMS);
		if(sleepMS<0)
		{
			// -1 ends the loop, either after the last pass or from an entry whose duration is -1;
			// other negative values continue without waiting.
			if(-1 == sleepMS)
				return false;
			else 
				return true;
		}
		if( sleepMS > 0 ) 
		{
			enterSuspend(sleepMS);
		}else{
			enterSuspend(0);
		}
		return true;
	}
}
