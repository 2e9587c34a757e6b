/*
 * Measures wall-clock milliseconds from start() to stop(); elapsedMilliSeconds() returns 0 until
 * stop() first runs.
 */
package com.skt.tcloud.lib.util;

public final class TimeStamp {
	private long mCurrent;
	private long mElapsed;
	
	public TimeStamp() {}
	
	public void start() {
		mCurrent = System.currentTimeMillis();
	}
	
	public void stop() {
		mElapsed = System.currentTimeMillis() - mCurrent;
	}
	
	public long elapsedMilliSeconds() {
		return mElapsed;
	}
}
