/*
 * Picks encoding codes from raw bytes. One method reports high-bit byte pairs to TextEncoding and
 * asks it for a guess; the other reads a two-byte order mark.
 */
package com.almero.parser.id3.utils;

public class TextEncodingUtil {

	public static int getEncodingTypeISO8859(byte[] byteData) {
		// 0x80 ~ 0xff lead byte check
		byte[] bTemp = new byte[2];
		// A byte with its top bit set is paired with the next byte, and that byte is skipped;
		// pairs whose second byte is below 0x40 are not reported.
		for (int i = 0; i < byteData.length - 1 ; i++) {
			bTemp[0] = byteData[i];
			if ((bTemp[0] & 0x80) != 0) {
				i = i + 1;
				bTemp[1] = byteData[i];
				if ((bTemp[1] & 0xff) >= 0x40) {
					TextEncoding.findPossibleEncodings(ByteOperation.convertToInt(bTemp));
				}
			}
		}
		return TextEncoding.getAssumePossibleEncodingType();
	}

	public static int checkUTF16BOM(byte [] temp) {
		int encoding = -1;
		ByteOperation.printHEX(temp);
		if (((temp[0] & 0xff) == 0xff) && (temp[1] & 0xfe) == 0xfe) {
			encoding = 4;
		} else if (((temp[0] & 0xfe) == 0xfe) && (temp[1] & 0xff) == 0xff) {
			encoding = 3;
		}
		LLog.w("checkUTF16BOM() BOM= " + ByteOperation.convertToInt(temp));
		return encoding;
	}
}
