/*
 * Decodes ID3 text fields from a ByteBuffer into Java strings. A call takes length-otherUsedByte
 * bytes from the buffer and scans them up to the encoding's terminator. It strips any UTF-16 byte
 * order mark and the terminator, settles on one concrete encoding, and passes the bytes to
 * ByteOperation.convertToString. ISO-8859-1 fields are decoded with a legacy double-byte encoding
 * chosen by locale or by a byte-pair check. Exceptions are caught and printed, and the result is
 * then null.
 */
package com.almero.audiotag.textcoder;

import com.almero.audiotag.AudioFileStream;
import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.Global;
import com.almero.audiotag.common.LLog;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class TextDecoding extends TextCoder {

    /**
     * Returns null for any code other than the four UTF-16 codes, ISO-8859-1 and UTF-8, including
     * the legacy double-byte codes. For example, length 12 with otherUsedByte 1 takes 11 bytes
     * from buf.
     */
    public static String getStringBySizeWithEncode(ByteBuffer buf, int encodeType, int length, int otherUsedByte, 
            String locale) {
        
        String result = null;
        
        switch (encodeType) {
              case TEXT_ENCODING_UNICODE20:
              case TEXT_ENCODING_UNICODE_UTF16:
              case TEXT_ENCODING_UNICODE_UTF16_BE:
              case TEXT_ENCODING_UNICODE_UTF16_LE:
                  result = getStringUnicodeWith(buf, encodeType, length, otherUsedByte);
                  break;
              case TEXT_ENCODING_ISO_8859_1:
              case TEXT_ENCODING_UNICODE_UTF8:
                  result = getStringISOAndUTF8(buf, encodeType, length, otherUsedByte, locale);
                  break;
        }
        
        return result;
    }
    
    private static String getStringUnicodeWith(ByteBuffer buf, int encodeType, int length, int otherUsedByte) {
        String result = null;
        int getSize = length - otherUsedByte;
        try {
            // Thrown here and caught below, so a negative or too-large size gives null without
            // moving buf.
            if (getSize < 0 || getSize > buf.remaining()) {
                throw new BufferUnderflowException();
            }
            // buf advances by the full getSize even when the text ends early at a terminator, so
            // the caller's next read starts at the following field.
            byte[] dst = new byte[getSize];
            // read num bytes from buffer to byte array.
            buf.get(dst, 0, getSize);
            ByteBuffer strBuf = ByteBuffer.wrap(dst);
            strBuf.rewind();
            
            byte[] resultByte = getStringByte(strBuf, encodeType, getSize);
            
            // Fewer than two bytes cannot hold a UTF-16 code unit, so that case gives null.
            if(resultByte != null && resultByte.length > 1) {
                int tempEncode = encodeType;
                
                // For UNICODE20 and UNICODE_UTF16 the first two bytes are tested as a byte order
                // mark, and little-endian is assumed when none is recognised. A recognised mark is
                // not part of the text and is dropped.
                if(tempEncode == TEXT_ENCODING_UNICODE20 || tempEncode == TEXT_ENCODING_UNICODE_UTF16) {        
                    byte[] temp = {resultByte[0], resultByte[1]};
                    tempEncode = TextEncodingUtil.checkUTF16BOM(temp);
                    // For example, FE FF selects UTF-16BE and those two bytes are dropped. 41 00
                    // matches no mark, so little-endian is used and every byte is kept.
                    if(tempEncode < 0)
                        tempEncode = TEXT_ENCODING_UNICODE_UTF16_LE;
                    else
                        resultByte = Arrays.copyOfRange(resultByte, 2, resultByte.length);
                }
                // A terminating null character ends the text and is not part of it.
                if(resultByte.length > 1 && resultByte[resultByte.length - 1] == 0 && resultByte[resultByte.length - 2] == 0)
                    resultByte = Arrays.copyOf(resultByte, resultByte.length - 2);
                
                result = byteToStringWithEncoding(resultByte, resultByte.length, tempEncode);
            }
            else
                LLog.e("getStringUnicodeWith result byte is Error: " + resultByte);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String getStringISOAndUTF8(ByteBuffer buf, int encodeType, int length, int otherUsedByte, 
            String locale) {
        String result = null;
        int getSize = length - otherUsedByte;
        try {
            // Same rule as the UTF-16 path: a bad size gives null and buf stays where it was.
            if (getSize < 0 || getSize > buf.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] dst = new byte[getSize];
            // read num bytes from buffer to byte array.
            buf.get(dst, 0, getSize);
            ByteBuffer strBuf = ByteBuffer.wrap(dst);
            strBuf.rewind();

            // The scan stops at the first 0x00, so any bytes after it are ignored.
            byte[] resultByte = getStringByte(strBuf, encodeType, getSize);
            
            if(resultByte != null && resultByte.length > 0) {            
                // A terminating null ends the text and is not part of it.
                if(resultByte[resultByte.length - 1] == 0)
                    resultByte = Arrays.copyOf(resultByte, resultByte.length - 1);
                // ISO-8859-1 is swapped for a legacy double-byte encoding here, while UTF-8 passes
                // through unchanged.
                int tempEncode = getEncodingTypeByByte(encodeType, resultByte, locale);
                result = byteToStringWithEncoding(resultByte, resultByte.length, tempEncode);
            }
            else
                LLog.e("getStringISOAndUTF8 result byte is Error: " + resultByte);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Copies the first length bytes, hex-dumps them to the log and decodes them. At both call
     * sites, length equals the array size.
     */
    private static String byteToStringWithEncoding(byte[] resultData, int length, int encodeType) {
        
        LLog.i("size: " + length + " encoding: " + encodeType);
        byte strByte[] = new byte[length];
        System.arraycopy(resultData, 0, strByte, 0, strByte.length);
        ByteOperation.printHEX(strByte);
        
        return ByteOperation.convertToString(strByte, encodeType);
    }
    
    /**
     * Returns the bytes from buf's position up to and including the encoding's terminator, capped
     * at length. Returns null for other codes or when the scan throws.
     */
    public static byte[] getStringByte(ByteBuffer buf, int encodeType, int length) {
        int encoding = encodeType;
        byte[] resultByte = null;
        
        switch (encoding) {
            case TEXT_ENCODING_UNICODE20:
            case TEXT_ENCODING_UNICODE_UTF16:
            case TEXT_ENCODING_UNICODE_UTF16_BE:
            case TEXT_ENCODING_UNICODE_UTF16_LE:
                try {
                    resultByte = getUnicodeStringByte(buf, length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TEXT_ENCODING_ISO_8859_1:
            case TEXT_ENCODING_UNICODE_UTF8:
                try {
                    resultByte = getISOAndUTF8StringByte(buf, length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        
        return resultByte;
    }
    
    // UTF16 (encoded with a BOM)
    // UTF16BE (encoded without a BOM)
    private static byte[] getUnicodeStringByte(ByteBuffer buf, int length) {
        try {
            int dataRead = 0;
            byte[] chars = new byte[length];

            while (true) {
                buf.get(chars, dataRead, 2);
                // Stops after the unit that reaches length or that is a 00 00 terminator, and
                // counts that unit. For example, length 8 with 41 00 00 00 stops with dataRead 4.
                if ((dataRead + 2 >= length) || ((chars[dataRead] == 0) && (chars[dataRead + 1] == 0))) {
                    dataRead += 2;
                    break;
                }
                dataRead += 2;
            }

            int unicodeLen = 0;
            // Data longer than length
            if(length <= dataRead) {
                LLog.v("Warning: Data longer than length: calculate size by length");
                unicodeLen = length;
            }
            else {
                unicodeLen = dataRead;
                LLog.d("Warning: Data less than length");
            }
            LLog.w("getUnicodeStringLength: " + unicodeLen);
            byte[] unicodeString = new byte[unicodeLen];
            
            System.arraycopy(chars, 0, unicodeString, 0, unicodeString.length);
            
            return unicodeString;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
        
    // ISO-8859-1 & UTF-8
    private static byte[] getISOAndUTF8StringByte(ByteBuffer buf, int length) throws Exception {
        try {
            int dataRead = 0;
            byte[] strData = new byte[length];
            while (true) {
                buf.get(strData, dataRead, 1);
                // The same scan one byte at a time. For example, 41 42 00 43 with length 4 stops
                // with dataRead 3, keeping the 00.
                if ((dataRead + 1 >= length) || (strData[dataRead] == 0)) {
                    dataRead += 1;
                    break;
                }
                dataRead += 1;
            }

            int strLen = 0;
            if(length <= dataRead) {
                LLog.w("Warning: Data longer than frameLen: calculate size by length");
                strLen = length;
            }
            else {
                LLog.d("Warning: Data less than length");
                strLen = dataRead;
            }
            
            LLog.w("getISOAndUTF8StringByte: " + strLen);
            byte[] tmpStr = new byte[strLen];
            System.arraycopy(strData, 0, tmpStr, 0, tmpStr.length);
            
            return tmpStr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    
    /**
     * Only ISO-8859-1 is remapped; every other code is returned unchanged. A locale of kor or KOR,
     * after trimming, gives EUC-KR directly. Otherwise the candidate set is ANDed with EUC-KR, and
     * a zero result is replaced by EUC-KR, so this branch also ends on EUC-KR.
     */
    public static int getEncodingTypeByByte(int encodeType, byte[] strByte, String locale) {
        int tempEncode = encodeType;
        if(tempEncode == TEXT_ENCODING_ISO_8859_1) {
            // check locale
            if(locale!= null 
                    && (locale.trim().equals("kor")
                            || locale.trim().equals("KOR"))) {
                tempEncode = TEXT_ENCODING_EUC_KR;
            }
            else {
            	tempEncode = TEXT_ENCODING_EUC_KR;
                
                int checkISO = TextEncodingUtil.getEncodingTypeISO8859(strByte);
                       tempEncode &= checkISO;
             
                if(tempEncode == 0) {
                    tempEncode = TEXT_ENCODING_EUC_KR;
                    LLog.e("------------ ISO-8859-1 check has none. set Default locale :"+TextCoder.getTextEncodingCharsetName(tempEncode) + "--------------");
                }
                else {
                    LLog.w("------------ ISO-8859-1 check encoding: " 
                            + TextCoder.getTextEncodingCharsetName(tempEncode) + " --------------");
                }
            }
        }
        return tempEncode;
    }
    
	/**
	 * Lowercases the locale from Global and matches substrings. A locale containing ja gives
	 * Shift_JIS. One containing zh gives GBK, or Big5 if it also contains zh_tw. Null, empty or
	 * any other locale gives EUC-KR.
	 */
	public static int getSystemLocale() {
		int newEncode = TEXT_ENCODING_EUC_KR;
		String lanuage = Global.getSystemLocale();

		if (lanuage != null && !lanuage.equals("")) {
			lanuage = lanuage.toLowerCase();
			if (lanuage.contains("ja")) {
				newEncode = TEXT_ENCODING_SHIFT_JIS;
			} 
			else if (lanuage.contains("zh")) {
				newEncode = TEXT_ENCODING_GBK;
				if (lanuage.contains("zh_tw"))
					newEncode = TEXT_ENCODING_BIG5;
			}
		}
		return newEncode;
	}
	
    /**
     * Reads one byte at a time, counting zero bytes. At the first non-zero byte it calls reset,
     * relying on the mark set just before that read so the next read starts at that byte. A null
     * read is counted as padding and the loop goes on.
     */
    public static void parsePaddingData(AudioFileStream ifs) throws Exception {
		int paddingCount = 0;
		while (true) {
			ifs.mark();
			byte temp[] = ifs.readBySize(1);
			if (temp != null && (temp[0] & 0xFF) != 0x00) {
				ifs.reset();
				break;
			}
			paddingCount++;
		}
		LLog.i("parsePaddingData count: " + paddingCount);
    }
}
