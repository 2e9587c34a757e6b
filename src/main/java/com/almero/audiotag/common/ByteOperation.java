/*
 * Static helpers convert between byte arrays, ints, binary strings and text for tag parsing, and
 * dump bytes as hex through LLog. Integer conversions come in big-endian forms (convertToInt,
 * convertFromInt) and little-endian forms (getIntLE, getLongLE, getSizeLEInt32). None of the
 * methods keep state, so they can be called in any order.
 */
package com.almero.audiotag.common;

import com.almero.audiotag.textcoder.TextCoder;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteOperation {
    /**
     * Right-aligns up to four bytes into a big-endian int and zero-fills on the left; for a longer
     * array only its last four bytes count. Example: {0x01, 0x02} becomes {0, 0, 1, 2} and returns
     * 258.
     */
    public static int convertToInt(byte[] bytes) {
        final int intSize=4;
        
        ByteBuffer buff = ByteBuffer.allocate(intSize);
        
        byte[] newBytes = new byte[intSize];
        for(int i = 0; i < intSize; i++) {
            if(bytes.length + i < intSize) {
                newBytes[i] = 0x00;                
            } else {
                newBytes[i] = bytes[bytes.length+i-intSize];
            }
        }
        buff = ByteBuffer.wrap(newBytes);
        buff.order(ByteOrder.BIG_ENDIAN);
        return buff.getInt();
    }

    /**
     * Returns null when bytes is null or encodingType is negative, and an empty string after an
     * error log when the charset name is not supported; an empty charset name from TextCoder falls
     * back to the platform default charset.
     */
    public static String convertToString(byte[] bytes, int encodingType) {
        String s;
        
        if(bytes != null && encodingType >= 0) {
            try {
                String charset = TextCoder.getTextEncodingCharsetName(encodingType);
                if(!charset.equals("")) {
                    s = new String(bytes, charset);
                } else {
                    s = new String(bytes);
                }
            } catch (UnsupportedEncodingException e) {
                s = "";
                LLog.e("Exception:" + e);
            }
        } else {
            s = null;
        }
        
        return s;
    }

    public static String convertToString(byte[] bytes) {
        return new String(bytes);
    }
    
    public static byte[] convertFromInt(int integer) {
        ByteBuffer buff;
        byte[] bs = null;
        
        try {
            buff = ByteBuffer.allocate(4);
            buff.putInt(integer);
            buff.order(ByteOrder.BIG_ENDIAN);
            bs = buff.array();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return bs;
    }
    
    /**
     * Writes the low byteSize bytes of integer most significant first, so 0x1234 with byteSize 3
     * gives {0x00, 0x12, 0x34}.
     */
    public static byte[] convertFromInt(int integer, int byteSize) {
        byte[] bytes = new byte[byteSize];
        
        for(int i=0; i<byteSize; i++) {
            bytes[i] = (byte)((integer >> ((byteSize-(i+1))*8)) & 0xFF);
        }
        
        return bytes;
    }
    
    /**
     * Pads toBinaryString with the leading zeros it omits to reach 32 characters, then keeps the
     * last byteCount*8. Example: 5 with byteCount 1 gives 29 zeros plus "101", and substring(24,
     * 32) yields "00000101"; a byteCount outside 0..4 makes substring throw, and null is returned.
     */
    public static String convertFromIntToBinaryString(int decValue, int byteCount) {
        String str = null;
        
        try {
            int i = 0;
            String s = "";
            while (i < Integer.numberOfLeadingZeros(decValue)) {
                s += "0";
                i++;
            }
            s += Integer.toBinaryString(decValue);
            str = s.substring(32-byteCount*8, 32);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        
        return str;
    }
    
    /**
     * Each character is printed as four hex digits, which LLog.format emits only in system-out
     * mode.
     */
    public static void printHEX(String st) {
        for (int i =0; i < st.length(); i++) {
            int ch = (int) st.charAt(i);
            LLog.format("%04X", ch);
        }
    }

    /**
     * toHexString sign-extends negative bytes (0x80 gives "ffffff80"), so only the last two digits
     * are kept and single digits are left-padded; {0x05, (byte)0x80} becomes " 05 80". The line
     * goes through LLog.i, so it appears only when the info bit is allowed.
     */
    public static void printHEX(String frontMsg, byte[] buf) {
        String res = "";
        for (int ix = 0; ix < buf.length; ++ix) {
            String token = Integer.toHexString(buf[ix]);
            if( token.length() >= 2) {
                token = token.substring(token.length() - 2);
            } else {
                for (int jx = 0; jx < (2 - token.length()); ++jx) {
                    token = "0" + token;
                }
            }
            res += (" " + token);
        }
        LLog.i(frontMsg + res.toUpperCase());
    }

    /**
     * Digits go out through LLog.format, so they show only in system-out mode; the empty LLog.i
     * call ends the line.
     */
    public static void printHEX(byte [] buf) {
        for (int i =0; i < buf.length; i++) {
            byte ch = buf[i];
            LLog.format("%02X", ch);
        }
        LLog.i("");
    }

    public static void printHEX(byte ba) {
        LLog.format("%02X", ba);
        LLog.i("");
    }

    /**
     * Passes the last index as the inclusive end, so every byte is read; {0x34, 0x12} gives
     * 0x1234.
     */
    public static int getIntLE(byte[] b) { // (Little Endian) b[0] + (b[1] << 8) + (b[2] << 16) ... ...
        return (int) getLongLE(ByteBuffer.wrap(b), 0, b.length - 1);
    }

    /**
     * Adds byte start+i shifted left by 8*i over the inclusive range start..end, least significant
     * first; the buffer's own order and position are not used.
     */
    public static long getLongLE(ByteBuffer b, int start, int end) {
        long number = 0;
        for (int i = 0; i < end-start+1; i++) {
            number += (long) ((b.get(start+i) & 0xFF) << (i*8));
        }
        return number;
    }
    
    /**
     * Example: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
     */
    public static byte[] getSizeLEInt32(int size) { // Little Endian Unsigned int
        byte[] b = { 
                (byte) (size),  // low byte
                (byte) ((size >>> 8) & 0xFF),
                (byte) ((size >>> 16) & 0xFF), 
                (byte) ((size >>> 24) & 0xFF)  // high byte
                };
        return b;
    }

    /**
     * Reads the single character at index order as a number, so "00000101" with order 5 gives 1; a
     * null string or an index past the end returns -1.
     */
    public static int getBinaryCodeFromString(String binaryString, int order) {
        String temp = null;
        try {
            if(binaryString != null) {
                temp = binaryString.substring(order, order+1);
            }
            if(temp != null) {
                return Integer.parseInt(temp);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        
        // In error case
        return -1;
    }
    
    
}
