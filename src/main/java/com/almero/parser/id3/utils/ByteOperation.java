/*
 * Byte and text conversion helpers. Numeric encoding codes map to Java charset names, which
 * convertToString uses to decode byte arrays. Other helpers convert ints to and from big-endian
 * byte arrays and fixed-width binary strings. The printHEX overloads format chars or bytes as
 * hexadecimal and hand the text to LLog.
 */
package com.almero.parser.id3.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteOperation {


	/**
	 * Codes accepted by getTextEncodingCharsetName; codes 1 and 2 both map to UTF-16.
	 */
	public static final int TEXT_ENCODING_ISO_8859_1 = 0;
	public static final int TEXT_ENCODING_UNICODE20 = 1;
	public static final int TEXT_ENCODING_UNICODE_UTF16 = 2;
	public static final int TEXT_ENCODING_UNICODE_UTF16_BE = 3;
	public static final int TEXT_ENCODING_UNICODE_UTF16_LE = 4;
	public static final int TEXT_ENCODING_UNICODE_UTF8 = 5;
	public static final int TEXT_ENCODING_EUC_KR = 6;
	public static final int TEXT_ENCODING_SHIFT_JIS = 7;
	public static final int TEXT_ENCODING_GBK = 8;
	public static final int TEXT_ENCODING_BIG5 = 9;

	/**
	 * Names passed to new String(byte[], String); a name the runtime does not support makes
	 * convertToString return an empty string.
	 */
	public static final String TEXT_ENCODING_CHARSET_SHIFT_JIS = "SJIS";
	public static final String TEXT_ENCODING_CHARSET_ISO_8859_1 = "ISO-8859-1";
	public static final String TEXT_ENCODING_CHARSET_EUC_KR = "EUC-KR";
	public static final String TEXT_ENCODING_CHARSET_UTF16_LE = "UTF-16LE";
	public static final String TEXT_ENCODING_CHARSET_UTF16 = "UTF-16";
	public static final String TEXT_ENCODING_CHARSET_UTF16_BE = "UTF-16BE";
	public static final String TEXT_ENCODING_CHARSET_UTF8 = "UTF-8";
	public static final String TEXT_ENCODING_CHARSET_GBK = "GBK";
	public static final String TEXT_ENCODING_CHARSET_BIG5 = "Big5";



	/**
	 * Right-aligns up to four bytes in a zero-padded 4-byte big-endian buffer, so {0x01, 0x02}
	 * becomes 00 00 01 02 and gives 258. Longer arrays keep only their last four bytes, and an
	 * empty array gives 0.
	 */
	public static int convertToInt(byte[] _byte) {
        ByteBuffer buff = ByteBuffer.allocate(4);
        byte[] newByte = new byte[4];

        for(int i=0; i<4; i++) {
        	if(_byte.length + i < 4) {
        		newByte[i] = 0x00;
        	}else{
         		newByte[i] = _byte[ _byte.length + i -4 ];
        	}
        }

        buff = ByteBuffer.wrap(newByte);
        buff.order(ByteOrder.BIG_ENDIAN);
        return buff.getInt();
    }
	
	/**
	 * Decodes with the charset for the given code. Null bytes or a negative code give null. A code
	 * with no mapping falls back to the platform default charset, and an unsupported charset gives
	 * an empty string.
	 */
	public static String convertToString(byte[] _byte, int type){
		String result = null;
		try{
			if(_byte == null || type < TEXT_ENCODING_ISO_8859_1){
				return null;
			}else{
				String tmp = getTextEncodingCharsetName(type);
				
				if( !tmp.equals("") ) { 
					result = new String(_byte, tmp); 
				} else {
					result = new String(_byte);
				}
			}
		} catch(UnsupportedEncodingException uee) {
			LLog.e("Exception:" + uee);
			result = "";
		}
		return result;
	}
	
	/**
	 * Always decodes with the platform default charset.
	 */
	public static String convertToString(byte[] _byte){
		String result;
		result = new String(_byte);
		return result;
	}

	/**
	 * Returns the four big-endian bytes of an int; e.g. 258 gives 00 00 01 02. putInt before order
	 * still yields big-endian, because a new ByteBuffer starts in that order.
	 */
	public static byte[] convertFromInt(int _int) {
		byte[] result = null;
		try{
			ByteBuffer buff = ByteBuffer.allocate(4);
			buff.putInt(_int);
			buff.order(ByteOrder.BIG_ENDIAN);
			result = buff.array();
		}catch(Exception e){
			e.printStackTrace();
		}
        return result;
    }
	/**
	 * Writes the low dataLength bytes, most significant first; e.g. 0x1234 with length 3 gives
	 * shifts of 16, 8 and 0, producing 00 12 34.
	 */
	public static byte[] convertFromInt(int integer, int dataLength) {
		byte[] result = new byte[dataLength];
		for(int i=0;i<dataLength;i++){
			result[i]=(byte)((integer>>(dataLength-(i+1))*8)&0xff);
		}
        return result;
    }


	/**
	 * Left-pads toBinaryString with numberOfLeadingZeros zeros to reach 32 digits, then keeps the
	 * last byteCount*8 characters; e.g. 5 with byteCount 1 gives 00000101. A byteCount above 4 or
	 * below 0 makes substring throw, and null is returned.
	 */
	public static String convertFromIntToBinaryString(int decValue,int byteCount){
		String binaryString = null;
		try{

			String bits = "";
			for(int i=0;i<Integer.numberOfLeadingZeros(decValue);i++){
				bits += "0";
			}
			bits += Integer.toBinaryString(decValue);

			binaryString = bits.substring(32-(byteCount*8),32);
		}catch(IndexOutOfBoundsException ie){
			ie.printStackTrace();
		}
		return binaryString;
	}

	/**
	 * Formats each char as four hex digits, with one LLog.format call per char.
	 */
	public static void printHEX(String st)
	{
		for(int i = 0; i < st.length(); i++)
		{
			int ch = st.charAt(i);
			LLog.format("%04X", ch);
		}
	}
	
	/**
	 * Builds space-separated two-digit hex after frontMsg and logs it in one LLog.i call.
	 * toHexString sign-extends negative bytes, e.g. -1 gives ffffffff, so only the last two digits
	 * are kept, and 0x5 is padded to 05.
	 */
	public static void printHEX(String frontMsg, byte[] buff) {

		String result = "";

		for(int i = 0; i < buff.length; i++) {

			String temp = Integer.toHexString(buff[i]);

			if( temp.length() >= 2) {
				temp = temp.substring(temp.length() - 2);
			} else {
				int gap = 2 - temp.length();
				for(int j = 0; j < gap; j++) {
					temp = "0" + temp;
				}
			}

			result += " " + temp;	
		}
		LLog.i(frontMsg + result.toUpperCase());
	}

	/**
	 * Formats each byte with %02X, then ends with an empty LLog.i call.
	 */
	public static void printHEX(byte[] buff)
	{
		for(int i = 0; i < buff.length; i++)
			LLog.format("%02X", buff[i]);
		LLog.i("");
	}

	public static void printHEX(byte ba)
	{
		 LLog.format("%02X", ba);
	      LLog.i("");
	}
		
	
	/**
	 * Codes 1 and 2 share UTF-16. Unknown codes give an empty string, which convertToString treats
	 * as a request for the default charset.
	 */
	public static String getTextEncodingCharsetName (int encodingType){

		String result = "";
		switch(encodingType){

		case TEXT_ENCODING_ISO_8859_1 : 
			result = TEXT_ENCODING_CHARSET_ISO_8859_1;
			break;

		case TEXT_ENCODING_UNICODE_UTF16_LE : 
			result = TEXT_ENCODING_CHARSET_UTF16_LE;
			break;

		case TEXT_ENCODING_UNICODE_UTF16_BE : 
			result = TEXT_ENCODING_CHARSET_UTF16_BE;
			break;

		case TEXT_ENCODING_UNICODE20 : 
		case TEXT_ENCODING_UNICODE_UTF16 : 
			result = TEXT_ENCODING_CHARSET_UTF16;
			break;

		case TEXT_ENCODING_UNICODE_UTF8 : 
			result = TEXT_ENCODING_CHARSET_UTF8;
			break;
			
		case TEXT_ENCODING_EUC_KR : 
			result = TEXT_ENCODING_CHARSET_EUC_KR;
			break;
			
		case TEXT_ENCODING_SHIFT_JIS : 
			result = TEXT_ENCODING_CHARSET_SHIFT_JIS;
			break;
			
		case TEXT_ENCODING_GBK : 
			result = TEXT_ENCODING_CHARSET_GBK;
			break;
		case TEXT_ENCODING_BIG5:
			result = TEXT_ENCODING_CHARSET_BIG5;
			break;
		default : 
			result = "";
			break;

		}

		return result;
	}

}
