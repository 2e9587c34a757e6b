/*
 * Mutable holder of one frame's ID, ID bytes, length and flag bytes. clear restores the defaults
 * so the holder can be reused.
 */
package com.almero.audiotag.frame;

public class AudioTagFrameData {

	public String mFrameID = "";
	public byte[] mFrameIDByte = null;
	public int mFrameLen = 0;
	public byte[] mFrameFlag = null;

	public boolean mIsFrameFlagOK = true;

	public void clear() {
		mFrameID = "";
		mFrameIDByte = null;
		mFrameLen = 0;
		mFrameFlag = null;
		mIsFrameFlagOK = true;
	}
}
