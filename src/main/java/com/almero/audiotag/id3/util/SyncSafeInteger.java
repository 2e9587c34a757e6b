/*
 * Converts between ints and ID3v2 sync-safe integers, in which each byte carries seven value bits
 * and its top bit stays clear. The byte-to-int decoder validates the bytes first and returns -1 on
 * failure. The string-based decoder instead clears the top bits and parses what is left.
 */
package com.almero.audiotag.id3.util;

import com.almero.audiotag.common.ByteOperation;

public class SyncSafeInteger {
    
    // 4bytes > 28bit size value
    public static int convertFromByteToInteger(byte[] size) {        
        // Reads bytes 0 to 3, most significant first, seven bits each. For example, 00 00 02 01
        // gives (2<<7)+1 = 257.
        return checkSyncSafaIntegerValid(size) ?
                ( (((size[0] & 0xFF) << 21) + ((size[1] & 0xFF) << 14) + ((size[2] & 0xFF) << 7) + (size[3] & 0xFF)))
                                : -1;
    }
    
    // 28bit value > 4bytes
    public static byte[] convertFromIntegerToByte(int size) {
        // Each mask selects one seven-bit group, and bits above 27 are dropped. For example, 257
        // becomes 00 00 02 01.
        byte[] result = { (byte)((size & 0xFE00000) >> 21), (byte)((size & 0x1FC000) >> 14),
                          (byte)((size & 0x3F80) >> 7), (byte)(size & 0x7F) };
        
        return result;
    }

    public static boolean checkSyncSafaIntegerValid(byte[] size) {
        
    	for(int i=0; i < size.length; i++) {
    		if( (size[i] & 0x80) > 0 )
    			return false;
    	}
    	return true;
    }
    
    /**
     * Clears the top bit of each byte in the caller's array itself, then keeps characters 1 to 7
     * of every eight-character group of the binary string and parses them in base 2. Returns -1
     * for null or when parsing fails.
     */
    public static int convertSyncSafeIntegerByte(byte[] preByte) {
        try {
            if (preByte != null) {
                    for (int j = 0; j < preByte.length; j++) {
                            preByte[j] = (byte) (preByte[j] & 0x7F);
                    }
    
                    int length = preByte.length;
                    String binaryString = ByteOperation.convertFromIntToBinaryString
                    		(ByteOperation.convertToInt(preByte), length);
                    String bBins = "";
    
                    for (int i = 0; i < length; i++) {
                            bBins = bBins + binaryString.substring((1 + (i * 8)), (8 * (i + 1)));
                    }
    
                    if (!(bBins.equals(""))) {
                            return Integer.parseInt(bBins, 2);
                    }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }    
}
