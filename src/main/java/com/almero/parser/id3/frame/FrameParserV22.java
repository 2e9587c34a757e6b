/*
 * Reads an ID3 v2.2 frame header: a 3-byte identifier and a 3-byte length, with no flag bytes, so
 * mFrameFlag stays null. doFrameProcess returns true only for a full identifier whose length is
 * within 16 MB and within what the buffer still holds. On true, the buffer sits at the start of
 * the frame body.
 */
package com.almero.parser.id3.frame;

import com.almero.parser.id3.FrameInterface;
import com.almero.parser.id3.ID3FileStream;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.LLog;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FrameParserV22 extends FrameParser implements FrameInterface {
	
	private static final int FRAME_ID_LENGTH = 3;
	
	private static final int FRAME_SIZE_LENGTH = 3;
	
	
	public FrameParserV22(int version, int getType) {
		super(version, getType);
	}
	
	/**
	 * Verify that the frame data is valid. If header ID is less then 3, then return false.
	 * 
	 * @throws Exception - "When an error occurs during parsing"
	 */
	@Override
    public boolean doFrameProcess(ByteBuffer byteBuff) throws Exception {
		
	    boolean isNextFrameOK = false;
		clearValue();
		
		LLog.i("---------------------------------------");
		
		byte[] tempByte = new byte[FRAME_ID_LENGTH];
		byteBuff.get(tempByte, 0, tempByte.length);
		mFrameData.mFrameID = ByteOperation.convertToString(tempByte);
		LLog.i("frameId=" + mFrameData.mFrameID);
		
		// An identifier with fewer than three non-blank characters ends the read: its bytes are
		// kept for isPadding, no length is read and false is returned.
		if (mFrameData.mFrameID.trim().length() < FRAME_ID_LENGTH) {
			mFrameData.mFrameIDByte = tempByte;
		} else {
			tempByte = new byte[FRAME_SIZE_LENGTH];
			byteBuff.get(tempByte, 0, tempByte.length);
			mFrameData.mFrameLen = ByteOperation.convertToInt(tempByte);
			LLog.i("length=" + mFrameData.mFrameLen);
			
			// A zero length passes all three checks and returns true, unlike the v2.3/v2.4 reader.
			if (!checkLengthSize(mFrameData.mFrameLen)) {
	            LLog.e("Error: frame size over 16MB");
	        } else if (mFrameData.mFrameLen > byteBuff.remaining()) {
	            LLog.e("Error: frame size exceeds remaining data");
	        } else if (mFrameData.mFrameLen >= 0) {
				isNextFrameOK = true;
			}
		}
		
		return isNextFrameOK;
	}
	
	
	
	/**
	 * Skips the body length on a file stream instead of a buffer; a null stream does nothing.
	 */
	public void skipParser(ID3FileStream ifs) throws IOException {
		if (ifs != null) {
			ifs.skip(mFrameData.mFrameLen);
		}
	}
}
