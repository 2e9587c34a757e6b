/*
 * Guesses text encodings from raw bytes in two ways. One tests a two-byte UTF-16 byte order mark.
 * The other narrows the four legacy double-byte encodings by checking each byte pair whose first
 * byte is high against TextEncoding.findPossibleEncodings.
 */
package com.almero.audiotag.textcoder;

import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;

public class TextEncodingUtil extends TextCoder {

    // 0xFF 0xFE = UNICODE-LITTLE, 0xFE 0xFF = UNICODE-BIG
    public static int checkUTF16BOM(byte[] temp) {
        // Stays -1 unless the first two bytes match a mark; temp must hold at least two bytes.
        int encodeType = -1;
        
        ByteOperation.printHEX(temp);
        if((temp[0] & 0xFF) == 0xFF && (temp[1] & 0xFE) == 0xFE)
            encodeType = TextCoder.TEXT_ENCODING_UNICODE_UTF16_LE;
        else if((temp[0] & 0xFE) == 0xFE && (temp[1] & 0xFF) == 0xFF)
            encodeType = TextCoder.TEXT_ENCODING_UNICODE_UTF16_BE;
        
        LLog.w("checkUTF16BOM() BOM= " + ByteOperation.convertToInt(temp));
        
        return encodeType;
    }
    
    public static int getEncodingTypeISO8859(byte[] strByte) {

        // Begins with all four legacy candidates set; each checked pair can only clear bits, and 0
        // means no candidate fits every pair.
        int encodeType = (TEXT_ENCODING_SHIFT_JIS         |
                               TEXT_ENCODING_GBK                   | 
                               TEXT_ENCODING_BIG5              |
                               TEXT_ENCODING_EUC_KR
                               );
        int bValue = 0;
        byte[] bytes = new byte[2];
        for (int i = 0; i < strByte.length-1; i++) {
                //Basic ascii
                bytes[0] = strByte[i];
                // A byte with its top bit clear is treated as a single ASCII byte and skipped on
                // its own.
                if ( (bytes[0] & 0x80) == 0 ) {
                        continue;
                }

                // A high byte is paired with the next byte, and both are consumed. A second byte
                // below 0x40 does not narrow the set. A high byte in the last position has no
                // partner and is never checked.
                bytes[1] = strByte[++i];
                bValue = ( bytes[1] & 0xFF );
                if( bValue < 0x40 )	{
                        continue;
                }	
                // narrow the candidate encodings by this double-byte pair
                encodeType &= TextEncoding.findPossibleEncodings(ByteOperation.convertToInt(bytes));
        }
        LLog.i("getEncodingTypeISO8859() result encoding: " + encodeType);
        return encodeType;
    }

}
