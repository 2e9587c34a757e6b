/*
 * Checks and extracts ID3v2.4 frame data from a tag body held in memory. The size check walks
 * 10-byte frame headers from offset 0. It reads each size either as a plain integer or as a
 * sync-safe integer, and fails as soon as a size is invalid or a frame would run past the given
 * length. The extractor reads a frame body from a buffer already positioned past its header,
 * dropping a data length indicator and undoing unsynchronization as the bits of flag[1] direct.
 */
package com.almero.audiotag.id3.util;

import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ITunesFileUtil {
    
	/**
	 * When check is true, sizes are read as plain four-byte integers; when it is false, they are
	 * read as sync-safe integers. Example: with length 30, a first size of 5 moves readPos to 15;
	 * a second size of 6 gives 15+6+10=31 > 30, so the method returns false. A tail shorter than
	 * 10 bytes ends the loop and is accepted.
	 */
	public static boolean checkiTunesHackFileTotalFrameSizeV24(byte[] readData, long length, boolean check) {
		int dataLen = 0;
		int readPos = 0;
		long totalPos = length;
		
		ByteBuffer buf = ByteBuffer.wrap(readData);
		buf.rewind();
		
		// walk the frames: 10-byte header (4-byte id, 4-byte size, 2-byte flags) followed by data
		while( (readPos + 10 <= totalPos) ) {
    	    buf.position(readPos);
    	    byte[] id = new byte[4];
    	    buf.get(id);
    	    
    	    byte[] size = new byte[4];
    	    buf.get(size);
    	    if(check) {
    	        dataLen = ByteOperation.convertToInt(size);
    	    }
    	    else {
    	        dataLen = SyncSafeInteger.convertFromByteToInteger(size);
        			if(dataLen < 0) {
        			    LLog.e("Error: removeUnsynchronizationV24 checkSyncSafeIntegerValid");
        			    return false;
        			}
    	    }

    	    // The long cast makes the sum long, so a large size cannot wrap it to a small int.
    	    if( dataLen < 0 || (readPos + (long)dataLen + 10) > totalPos ) {
    	        LLog.e("Error: removeUnsynchronizationV24 over the total frame size: "
    	                + (readPos + (long)dataLen + 10) + "/" + totalPos + "checkiTunes:" + check);
    	        return false;
    	    }
    	    
    	    readPos += 10 + dataLen;
		}

		return true;
	}
	
	/**
	 * Returns null and leaves buf untouched when flag[1] has neither bit 0 nor bit 1 set. dataLen
	 * includes the four-byte indicator, so a size of 20 leaves 16 body bytes to read.
	 */
	public static byte[] checkFrameFlagIndicatorAndUnsyncForV24(ByteBuffer buf, int dataLen, byte[] flag) {
	    byte[] encodedData = null;
	    
        if( (flag[1] & 1) != 0 ) {
            LLog.w("checkFrameFlagIndicatorAndUnsyncForV24: Data indicator length flag is exists");
            
            // skip the 4-byte data length indicator
            byte[] dataSize = new byte[4];
            buf.get(dataSize);
            
            dataLen = dataLen - 4;
            encodedData = readFrameData(buf, dataLen);
        }
        
        if( (flag[1] & 2) != 0 ) {
            // Reuses a body that the indicator branch already read, so buf advances past the data
            // only once.
            if(encodedData == null) {
                encodedData = readFrameData(buf, dataLen);
            }
            byte[] temp = encodedData;
            encodedData = Unsynchronization.removeUnsynchronization(encodedData);
            LLog.w("checkFrameFlagIndicatorAndUnsyncForV24: Unsynchronization flag is exists >> result origin: "
                    + temp.length + " result: " + encodedData.length);
        }
        
        return encodedData;
	}

	private static byte[] readFrameData(ByteBuffer buf, int dataLen) {
	    // Rejects a negative length, or one larger than what remains, before anything is allocated
	    // or read.
	    if (dataLen < 0 || dataLen > buf.remaining()) {
	        throw new BufferUnderflowException();
	    }
	    byte[] data = new byte[dataLen];
	    buf.get(data, 0, dataLen);
	    return data;
	}
}
