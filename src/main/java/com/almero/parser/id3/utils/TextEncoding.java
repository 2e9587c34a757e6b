package com.almero.parser.id3.utils;

import com.almero.audiotag.textcoder.TextCoder;

/**
 * Guesses the double-byte encoding of ISO-8859-1 tag text: each two-byte character narrows the
 * candidates, and getAssumePossibleEncodingType gives the guess and starts a new one.
 */
public class TextEncoding {

	// candidates in order of preference, with the bit audiotag's TextEncoding reports for each
	private static final int[] ENCODINGS = {
		ByteOperation.TEXT_ENCODING_EUC_KR, ByteOperation.TEXT_ENCODING_SHIFT_JIS,
		ByteOperation.TEXT_ENCODING_GBK, ByteOperation.TEXT_ENCODING_BIG5
	};
	private static final int[] CODER_BITS = {
		TextCoder.TEXT_ENCODING_EUC_KR, TextCoder.TEXT_ENCODING_SHIFT_JIS,
		TextCoder.TEXT_ENCODING_GBK, TextCoder.TEXT_ENCODING_BIG5
	};
	private static final int ALL = (1 << ENCODINGS.length) - 1;

	private static int mPossible = ALL;

	/**
	 * ch holds the lead byte in bits 8-15 and the trail byte in bits 0-7. Drops every candidate
	 * that does not decode the pair as one character.
	 */
	public static synchronized void findPossibleEncodings(int ch) {
		int found = com.almero.audiotag.textcoder.TextEncoding.findPossibleEncodings(ch);
		for (int i = 0; i < ENCODINGS.length; i++) {
			if ((found & CODER_BITS[i]) == 0) {
				mPossible &= ~(1 << i);
			}
		}
	}

	/**
	 * The first remaining candidate (EUC-KR when none or all remain), as an encoding code of
	 * ByteOperation.
	 */
	public static synchronized int getAssumePossibleEncodingType() {
		int result = ByteOperation.TEXT_ENCODING_EUC_KR;
		for (int i = 0; i < ENCODINGS.length; i++) {
			if ((mPossible & (1 << i)) != 0) {
				result = ENCODINGS[i];
				break;
			}
		}
		mPossible = ALL;
		LLog.i("getAssumePossibleEncodingType() result encoding: " + result);
		return result;
	}
}
