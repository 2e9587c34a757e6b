/*
 * Base for the per-version frame header readers. It owns one FrameData for the frame read last,
 * answers questions about it and moves a buffer past that frame's body. Subclasses fill mFrameData
 * from a header after clearValue resets it. previousFrameSkip has to run before the next header
 * read, because clearing drops the stored length.
 */
package com.almero.parser.id3.frame;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public abstract class FrameParser {
	protected static final String FRAME_ID_APIC_V22 = "PIC";
	
	protected static final String FRAME_ID_APIC_V23_V24 = "APIC";
	
	public static final String FRAME_ID_TEXT_TITLE_V22 = "TT2";
	
	public static final String FRAME_ID_TEXT_ARTIST_V22 =  "TP1";
	
	public static final String FRAME_ID_TEXT_GENRE_V22 = "TCO";
	
	public static final String FRAME_ID_TEXT_ALBUM_V22 = "TAL";
	
	public static final String FRAME_ID_TEXT_TRACK_V22 = "TRK";
	
	public static final String FRAME_ID_TEXT_TITLE_V23_V24 = "TIT2";
	
	public static final String FRAME_ID_TEXT_ARTIST_V23_V24 = "TPE1";
	
	public static final String FRAME_ID_TEXT_GENRE_V23_V24 = "TCON";
	
	public static final String FRAME_ID_TEXT_ALBUM_V23_V24 = "TALB";
	
	public static final String FRAME_ID_TEXT_TRACK_V23_V24 = "TRCK";
	
	protected static final String FRAME_ID_USLT_V2x = "ULT";
	
	protected static final String FRAME_ID_USLT_V23_V24 = "USLT";
	
	protected static final String FRAME_ID_SYLT_V22 = "SLT";
	
	protected static final String FRAME_ID_SYLT_V23_V24 = "SYLT";
	
	
	protected int mVersion;
	
	/**
	 * 2^24 bytes; checkLengthSize accepts 0 through this value inclusive.
	 */
	private static final int FRAME_MAX_SIZE = 16777216; // 16 MByte
	
	protected int mGetType;
	
	protected FrameData mFrameData = new FrameData();
	
	public FrameParser(int version, int getType) {
		mVersion = version;
		mGetType = getType;
	}
	
	/**
	 * Gives the empty string instead of null, so callers can compare without a null check.
	 */
	public String getFrameID() {
		
		return (mFrameData.mFrameID != null) ? mFrameData.mFrameID : "";
	}
	
	public int getFrameLength() {
		return mFrameData.mFrameLen;
	}
	
	public boolean isUSLTFrame() {
	    return (mFrameData.mFrameID != null) ? mFrameData.isUsltFrame(mVersion) : false;
	}
	
	
	
	public boolean isTEXTFrame() {
        return (mFrameData.mFrameID != null) ? mFrameData.isTextFrame(mVersion) : false;
    }
	
	public boolean isAPICFrame() {
	    return (mFrameData.mFrameID != null) ? mFrameData.isApicFrame(mVersion) : false;
	}
	
	public boolean isSYLTFrame() {
	    return (mFrameData.mFrameID != null) ? mFrameData.isSyltFrame(mVersion) : false;
	}
	
	/**
	 * True only when a subclass stored the raw ID bytes and every one is zero. A header with a
	 * full identifier leaves mFrameIDByte null and gives false.
	 */
	public boolean isPadding() {
		if (mFrameData.mFrameIDByte != null) {
			for (int i=0; i<mFrameData.mFrameIDByte.length; i++) {
				if (mFrameData.mFrameIDByte[i] != 0) {
					return false;
				}
			}
			
			return true;
		}
		return false;
	}
	/*
	 * Reads past the data of the frame parsed last.
	 */
	public void previousFrameSkip(ByteBuffer byteBuffer) throws Exception {
		// A zero or negative length skips nothing. A length beyond what remains throws before the
		// position moves, leaving the buffer unchanged.
		if (byteBuffer != null && mFrameData.mFrameLen > 0) {
			if (mFrameData.mFrameLen > byteBuffer.remaining()) {
				throw new BufferUnderflowException();
			}
			byteBuffer.position(byteBuffer.position() + mFrameData.mFrameLen);
		}
	}
	
	protected boolean checkLengthSize(int len) {
		return ((len <= FRAME_MAX_SIZE) && len >= 0);
	}
	
	public boolean checkFrameFlagOK() {
	    return mFrameData.mIsFrameFlagOK;
	}
	
	/**
	 * A new FrameData replaces the old one rather than resetting it. A FrameData handed out
	 * earlier, e.g. to a detail parser, therefore keeps the previous frame's values.
	 */
	public void clearValue() {
	    this.mFrameData = null;
	    this.mFrameData = new FrameData();
	    this.mFrameData.clearData();
	}
	
	public FrameData getResultFrameData() {
	    return mFrameData;
	}
}
