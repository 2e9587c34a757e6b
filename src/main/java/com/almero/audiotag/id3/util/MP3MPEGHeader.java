package com.almero.audiotag.id3.util;

import java.nio.ByteBuffer;

public class MP3MPEGHeader {
    public static final int SYNC_BYTE1 = 0x000000FF;
    public static final int SYNC_BYTE2 = 0x000000E0;
    public static final int SYNC_BIT_ANDSAMPING_BYTE3 = 0x000000FC;
    
    public static final int FILE_BUFFER_SIZE = 5000;

    public static final int MIN_BUFFER_REMAINING_REQUIRED = 196;
    
    
    // Checks for an MPEG frame sync at the current buffer position
    public static boolean isMPEGFrame(ByteBuffer buffer) {
        // Uses absolute gets, so the buffer position is unchanged. Three bytes must exist from the
        // position, or get throws IndexOutOfBoundsException.
        int pos = buffer.position();
        
    	// The third test rejects a third byte whose top six bits are all set.
    	if( ( buffer.get(pos) & 0xFF) == SYNC_BYTE1 // First eight bits all set
    			&& ((buffer.get(pos + 1) & 0xFF) & SYNC_BYTE2) == SYNC_BYTE2		// Next Three bits also set
                    		&& ((buffer.get(pos + 2) & 0xFF) & SYNC_BIT_ANDSAMPING_BYTE3) != SYNC_BIT_ANDSAMPING_BYTE3) { //Not set 11111100
    		return true;
    	}
    	return false;
    }
}
