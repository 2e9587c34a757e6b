/*
 * Reads ID3 v2.3 and v2.4 frame headers, made of a 4-byte identifier, a 4-byte length and 2 flag
 * bytes, and decides whether the frame can be parsed. Lengths go through SyncSafeInteger for v2.4
 * unless ID3Global marks the file as an iTunes hack file. For the lyrics frame and four of the
 * text frames, checkFrameFlag tests the flag bytes. A rejection is recorded in mFrameData, so
 * callers can tell it apart from a bad or missing header.
 */
package com.almero.parser.id3.frame;

import com.almero.parser.id3.FrameInterface;
import com.almero.parser.id3.ID3Global;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.LLog;
import com.almero.parser.id3.utils.SyncSafeInteger;

import java.nio.ByteBuffer;

public class FrameParserV23V24 extends FrameParser implements FrameInterface {
	
	private static final int FRAME_ID_LENGTH = 4;
	
	private static final int FRAME_SIZE_LENGTH = 4;
	
	private static final int FRAME_FLAG_LENGTH = 2;
	
	
	public FrameParserV23V24(int version, int getType) {
		super(version, getType);
	}
	
	@Override
    public boolean doFrameProcess(ByteBuffer byteBuff) throws Exception {
		
	    boolean isNextFrameOK = false;
		clearValue();
		
		LLog.i("---------------------------------------");
		
		byte[] tempByte = new byte[FRAME_ID_LENGTH];
		byteBuff.get(tempByte, 0, tempByte.length);
		mFrameData.mFrameID = ByteOperation.convertToString(tempByte);
		ByteOperation.printHEX(tempByte);
		LLog.i("frameId=" + mFrameData.mFrameID);
		
		// Fewer than four non-blank characters ends the read: the bytes are kept for isPadding and
		// false is returned without reading a length.
		if (mFrameData.mFrameID.trim().length() < FRAME_ID_LENGTH) {
			mFrameData.mFrameIDByte = tempByte;
		} else {
			tempByte = new byte[FRAME_SIZE_LENGTH];
			byteBuff.get(tempByte, 0, tempByte.length);
			
			// v2.4 sizes are sync-safe unless the file is flagged as an iTunes hack
			if (mVersion == 4 && !ID3Global.getiTunesHackFile()) {
				mFrameData.mFrameLen = SyncSafeInteger.convertFromByteToInteger(tempByte);
			} else {
				mFrameData.mFrameLen = ByteOperation.convertToInt(tempByte);
			}
			
			// An out-of-range length returns false right after the length bytes, leaving the flag
			// bytes unread.
			if (!checkLengthSize(mFrameData.mFrameLen)) {
	            LLog.e("Error: frame size over 16MB or length error");
	            return false;
    		} else {
    			LLog.i("length=" + mFrameData.mFrameLen);
    			// only the frames in use get their flags checked
    			if (mFrameData.mFrameLen >= 1){
    			    tempByte = new byte[FRAME_FLAG_LENGTH];
                    byteBuff.get(tempByte, 0, tempByte.length);
                    mFrameData.mFrameFlag = tempByte;
    				LLog.i("frameFlag=" + ByteOperation.convertToInt(mFrameData.mFrameFlag));
    				// Checked after the flags are read, so remaining counts only body bytes.
    				if (mFrameData.mFrameLen > byteBuff.remaining()) {
    				    LLog.e("Error: frame size exceeds remaining data");
    				    return false;
    				}
    				// Only USLT, TALB, TPE1, TCON and TIT2 are flag-checked. Other identifiers,
    				// including TRCK, APIC and SYLT, return true whatever their flags.
    				if (mFrameData.mFrameID != null &&
    				        (mFrameData.mFrameID.equals(FRAME_ID_USLT_V23_V24) || 
    				              mFrameData.mFrameID.equals(FRAME_ID_TEXT_ALBUM_V23_V24) || 
    				              mFrameData.mFrameID.equals(FRAME_ID_TEXT_ARTIST_V23_V24) || 
    				              mFrameData.mFrameID.equals(FRAME_ID_TEXT_GENRE_V23_V24) || 
    				              mFrameData.mFrameID.equals(FRAME_ID_TEXT_TITLE_V23_V24)) ) {
    				    LLog.i("Check Frame Flag");
    					isNextFrameOK = checkFrameFlag(tempByte);
    				} else {
    	                isNextFrameOK = true;
    				}
    			}
    		}
		}
		
		
		return isNextFrameOK;
	}
	
	/**
	 * For version 3, either of the top two bits of the second flag byte rejects the frame. For
	 * version 4, bits 0x03 of the first byte are only logged, and bits 0x0C of the second byte
	 * reject it, so a second byte of 0x08 gives false and 0x01 gives true. Any other version
	 * passes.
	 */
	private boolean checkFrameFlag(byte[] frameFlag) {
		
		if (mVersion == 3) {
			// only version 2.3
			
			if ((frameFlag[1] & 0xC0) != 0) {
				LLog.w("Warning: Check Frame Flag>> encryption or compression" + (frameFlag[1] & 0xc0));
				// Recorded so that checkFrameFlagOK reports false, matching the false that
				// doFrameProcess returns.
				mFrameData.mIsFrameFlagOK = false;
                return false;
			}
			
		} else if (mVersion == 4) {
		    if ((frameFlag[0] & 0x03) != 0) {
                LLog.w("Warning: Check Frame Flag>> data length indicator or unsynchronization" + (frameFlag[0] & 0x03));
                LLog.w("Warning: Save flag for parse frame: " + frameFlag[0]);
            }
			// version 2.4
			if ((frameFlag[1] & 0x0C) != 0) {
				LLog.w("Warning: Check Frame Flag>> encryption or compression" + (frameFlag[1] & 0x0c));
                mFrameData.mIsFrameFlagOK = false;
				return false;
			}
		}
		
		return true;
	} 

}
