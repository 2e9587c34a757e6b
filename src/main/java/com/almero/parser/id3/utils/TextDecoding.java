/*
 * Decodes one text field from an ID3 frame held in a ByteBuffer. getStringBySizeWithEncode sends
 * encoding types 0 and 5 to a single-byte path and types 1 to 4 to a two-byte path. Each path
 * copies frameSize minus otherUsedByte bytes out of the shared buffer, then getStringByte cuts
 * that copy at its first zero terminator. The single-byte path may swap type 0 for a guessed
 * charset code, and ByteOperation.convertToString makes the String. Errors are logged and give
 * null.
 */
package com.almero.parser.id3.utils;

import java.nio.ByteBuffer;

public class TextDecoding {

	/**
	 * Returns null for any type outside 0 to 5 without reading the buffer; locale only has an
	 * effect for type 0, through getEncodingTypeByByte.
	 */
	public static String getStringBySizeWithEncode(ByteBuffer frameId3Frame, int encodingType, int frameSize, int otherUsedByte, String locale) {
		String id3DataString = null;

		switch (encodingType) {
		case 0:
			id3DataString = getStringISOAndUTF8(frameId3Frame, encodingType, frameSize, otherUsedByte, locale);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			id3DataString = getStringUnicodeWith(frameId3Frame, encodingType, frameSize, otherUsedByte);
			break;
		case 5:
			id3DataString = getStringISOAndUTF8(frameId3Frame, encodingType, frameSize, otherUsedByte, locale);
			break;
		default:
			id3DataString = null;
			break;
		}

		return id3DataString;
	}

	private static String getStringUnicodeWith(ByteBuffer frameId3Frame, int encodingType, int frameSize, int otherUsedByte) {

		String strSize = null;

		try {
			//---------- Size of the text data ----------//
			int getFrameSize = frameSize - otherUsedByte;
			// This check keeps the bulk get from underflowing. For example, frameSize 20 and
			// otherUsedByte 4 read 16 bytes and need at least 16 remaining. A negative
			// result means the prefix is larger than the frame.
			if (getFrameSize < 0 || getFrameSize > frameId3Frame.remaining()) {
				LLog.e("getStringUnicodeWith invalid size: " + getFrameSize);
				return null;
			}

			try {
				// Copying all getFrameSize bytes moves the frame buffer past the whole field, even
				// when the string ends early at a terminator, so the caller's next read starts
				// after this field.
				byte[] byteBuffer = new byte[getFrameSize];
				frameId3Frame.get(byteBuffer, 0, getFrameSize);

				ByteBuffer bufferByteBuffer = ByteBuffer.wrap(byteBuffer);
				bufferByteBuffer.rewind();
				byte[] bt = getStringByte(bufferByteBuffer, encodingType, getFrameSize);
				// At least two bytes are needed because the first two are read as a possible
				// byte-order mark just below.
				if (bt == null || bt.length <= 1) {
					LLog.e("getStringUnicodeWith result byte is Error: " + bt);
					return null;
				}
				int bomEncoding = encodingType;
				// Types 1 and 2 take their byte order from the first two bytes: FF then FE gives
				// 4, FE then FF gives 3, anything else falls back to 4. Types 3 and 4 are used as
				// given.
				if (bomEncoding == 1 || bomEncoding == 2) {
					// Pick the byte order from the BOM
					byte[] temp = { bt[0], bt[1] };
					bomEncoding = TextEncodingUtil.checkUTF16BOM(temp);
					if (bomEncoding < 0)
						bomEncoding = 4;
				}
				// bt still holds the mark bytes and, when one was found, the zero terminator pair;
				// all of it is passed to the conversion.
				strSize = byteToStringWithEncoding(bt, bt.length, bomEncoding);

			} catch (Exception e) {
				e.printStackTrace();
			} 
			return strSize;
		} finally {
		}
	}

	/**
	 * Same copy, trim and convert steps as the two-byte path, but one byte of text is enough and
	 * no mark is read.
	 */
	private static String getStringISOAndUTF8(ByteBuffer frameId3Frame, int encodingType, int frameSize, int otherUsedByte, String locale) {

		String strSize = null;
		try {
			//---------- Size of the text data ----------//
			int getFrameSize = frameSize - otherUsedByte;
			if (getFrameSize < 0 || getFrameSize > frameId3Frame.remaining()) {
				LLog.e("getStringISOAndUTF8 invalid size: " + getFrameSize);
				return null;
			}

			try {
				byte[] byteBuffer = new byte[getFrameSize];
				frameId3Frame.get(byteBuffer, 0, getFrameSize);

				ByteBuffer bufferByteBuffer = ByteBuffer.wrap(byteBuffer);
				bufferByteBuffer.rewind();

				byte[] bt = getStringByte(bufferByteBuffer, encodingType, getFrameSize);
				if (bt == null || bt.length <= 0) {
					LLog.e("getStringISOAndUTF8 result byte is Error: " + bt);
					return null;
				}

				// Type 5 comes back unchanged, so only type 0 can be replaced by a guessed code
				// here.
				int encoding = getEncodingTypeByByte(encodingType, bt, locale);
				strSize = byteToStringWithEncoding(bt, bt.length, encoding);

			} catch (Exception e) {
				e.printStackTrace();
			} 
			return strSize;
		} finally {
		}
	}

	/**
	 * Converts the first strLen bytes of b with the given encoding code after logging them as hex;
	 * strLen must not exceed b.length.
	 */
	private static String byteToStringWithEncoding(byte[] b, int strLen, int encoding) {
		LLog.i("size: " + strLen + " encoding: " + encoding);
		byte[] result = new byte[strLen];
		System.arraycopy(b, 0, result, 0, result.length);
		ByteOperation.printHEX(result);
		return ByteOperation.convertToString(result, encoding);
	}

	/**
	 * frameSize is the most bytes read from the buffer. An unknown type reads nothing and returns
	 * null, and errors in the helpers are printed and also give null.
	 */
	public static byte[] getStringByte(ByteBuffer frameId3Frame, int encodingType, int frameSize) {
		byte[] byteBuffer = null;
		try {
			switch (encodingType) {
			case 0:
			case 5:
				try {
					byteBuffer = getISOAndUTF8StringByte(frameId3Frame, frameSize);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				try {
					byteBuffer = getUnicodeStringByte(frameId3Frame, frameSize);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} finally {
		}
		return byteBuffer;
	}

	/**
	 * Reads two bytes at a time until length bytes are read or the pair just read is 00 00, and
	 * keeps that pair. Example: length 8 with 41 00 42 00 00 00 stops after 6 bytes and returns
	 * those 6.
	 */
	private static byte[] getUnicodeStringByte(ByteBuffer frameId3Frame, int length) {
		byte[] byteBuffer = null;
		try {
			//---------- Bounds Check for data and getting real data length ----------//
			int realDataSize = 0;
			byte[] byteData = new byte[length];
			while (true) {
				frameId3Frame.get(byteData, realDataSize, 2);
				realDataSize += 2;
				if (realDataSize >= length || (byteData[realDataSize - 2] == 0 && byteData[realDataSize - 1] == 0)) {
					break;
				}
			}

			// When no terminator pair turned up before the limit, the result size is clamped to
			// length.
			if (length <= realDataSize) {
				LLog.w("Warning: Data longer than length: calculate size by length");
				realDataSize = length;
			} else {
				LLog.d("Warning: Data less than length");
			}
			LLog.w("getUnicodeStringLength: " + realDataSize);

			byteBuffer = new byte[realDataSize];
			System.arraycopy(byteData, 0, byteBuffer, 0, byteBuffer.length);
			byteData = null;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return byteBuffer;
	}


	/**
	 * Reads one byte at a time up to and including the first 00. Example: frameLen 5 with 41 42 00
	 * returns 41 42 00. frameLen 0 makes the first get throw; that is caught here and gives null.
	 */
	private static byte[] getISOAndUTF8StringByte(ByteBuffer frameId3Frame, int frameLen) throws Exception {
		byte[] byteBuffer = null;
		try {
			//---------- Bounds Check for data and getting real data length ----------//
			int realDataSize = 0;
			byte[] byteData = new byte[frameLen];
			while (true) {
				frameId3Frame.get(byteData, realDataSize, 1);
				realDataSize += 1;
				if(realDataSize >= frameLen || byteData[realDataSize - 1] == 0) {
					break;
				}
			}

			if (frameLen <= realDataSize) {
				LLog.w("Warning: Data longer than frameLen: calculate size by length");
				realDataSize = frameLen;
			} else {
				LLog.d("Warning: Data less than length");
			}
			LLog.w("getISOAndUTF8StringByte: " + realDataSize);

			byteBuffer = new byte[realDataSize];
			System.arraycopy(byteData, 0, byteBuffer, 0, byteBuffer.length);
			byteData = null;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return byteBuffer;
	}
	/**
	 * For type 0, a trimmed locale of "kor" or "KOR" gives 6 without looking at bt; otherwise the
	 * code is guessed from bt's byte pairs. Other types come back unchanged.
	 */
	public static int getEncodingTypeByByte(int encodingType, byte[] bt, String locale) {
		int encoding = encodingType;
		if (encodingType == 0) {
			if (locale != null && (locale.trim().equals("kor") || locale.trim().equals("KOR"))) { 
				encoding = 6;
			} else {
				encoding = TextEncodingUtil.getEncodingTypeISO8859(bt);
				LLog.w("------------ ISO-8859-1 check encoding: " + ByteOperation.getTextEncodingCharsetName(encoding) + " --------------");
			}
		}
		return encoding;
	}

}
