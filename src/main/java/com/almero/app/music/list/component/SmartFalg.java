/*
 * Keeps pending-work bits, which are set at construction and then set, cleared and tested by
 * callers.
 */
package com.almero.app.music.list.component;

public class SmartFalg {
	public static final int PENDING_QUERY = 0x00000001;
	public static final int PENDING_VIEW_UPDATE = 0x00000002;
	
	private long mPendingMask = 0; 
	
	public SmartFalg(int default_pending){
		mPendingMask = 0;
		mPendingMask |= default_pending;
	}
	
	public void set(int mask){
		mPendingMask |= mask;
	}
	
	public void clear(int mask){
		mPendingMask &= ~mask;
	}
	
	/**
	 * True only if every bit in mask is set.
	 */
	public boolean check(int mask){
		return (mPendingMask & mask) == mask;
	}
}
