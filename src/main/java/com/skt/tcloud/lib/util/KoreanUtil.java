/*
 * Reduces each precomposed Hangul syllable in a string to its initial consonant and leaves every
 * other character unchanged, so "한글 A1" becomes "ㅎㄱ A1". spliteString walks the string one char at
 * a time through splitChar. splitChar asks getCategory whether the char lies in the syllable
 * block, and if so derives the initial consonant from the code point using the standard 19×21×28
 * syllable layout.
 */
package com.skt.tcloud.lib.util;

public class KoreanUtil {
	enum Category {
		KOREAN_SYLLABLE,
		KOREAN_COMPATIBILITY_JAMO,
		KOREAN_INITIAL_PHONEME,
		KOREAN_MEDIAL_VOWELS,
		KOREAN_FINAL_CONSONANT,
		ENGLISH_UPPER_CASE,
		ENGLISH_LOWER_CASE,
		NUMERRAL,
		BLANK,
		C_OTHER,
	};
/**
 * 한글 유니 초성.<br>
 */
	final static String[] INITIAL_PHONEMES = { "ㄱ", "ㄲ", "ㄴ", "ㄷ", "ㄸ", "ㄹ",
			"ㅁ", "ㅂ", "ㅃ", "ㅅ", "ㅆ", "ㅇ", "ㅈ", "ㅉ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ", };

/**
 * 한글 유니 중성.<br>
 */
	final static String[] MEDIAL_VOWELS = { "ㅏ", "ㅐ", "ㅑ", "ㅒ", "ㅓ", "ㅔ",
			"ㅕ", "ㅖ", "ㅗ", "ㅘ", "ㅙ", "ㅚ", "ㅛ", "ㅜ", "ㅝ", "ㅞ", "ㅟ", "ㅠ",
			"ㅡ", "ㅢ", "ㅣ", };

/**
 * 한글 유니 종성.<br>
 */
	final static String[] FINAL_CONSONANTS = { " ", "ㄱ", "ㄲ", "ㄳ", "ㄴ", "ㄵ",
			"ㄶ", "ㄷ", "ㄹ", "ㄺ", "ㄻ", "ㄼ", "ㄽ", "ㄾ", "ㄿ", "ㅀ", "ㅁ", "ㅂ",
			"ㅄ", "ㅅ", "ㅆ", "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ", };

	/**
	 * get Category of char<br>
	 * 
	 * @param c
	 *            char of string
	 
	 * @return category of string data
	 */
	private static Category getCategory(char c) {
		Category catValue = null;
		
		// Ranges are tested in this order and the first match wins; in splitChar only
		// KOREAN_SYLLABLE changes the output.
		if ( 0xAC00 <= c && c <=0xD7A3)
			catValue = Category.KOREAN_SYLLABLE;
		else if ( 0x3131 <= c && c <=0x318E)
			catValue = Category.KOREAN_COMPATIBILITY_JAMO;
		else if ( 0x1100 <= c && c <=0x1159)
			catValue = Category.KOREAN_INITIAL_PHONEME;
		else if ( 0x1161 <= c && c <=0x11A2)
			catValue = Category.KOREAN_MEDIAL_VOWELS;
		else if ( 0x11A8 <= c && c <=0x11F9)
			catValue = Category.KOREAN_FINAL_CONSONANT;
		else if ( 'A' <= c && c <='Z'){
			catValue = Category.ENGLISH_UPPER_CASE;
		}
		else if ( 'a' <= c && c <='z')
			catValue = Category.ENGLISH_LOWER_CASE;
		else if ( '0' <= c && c <='9')
			catValue = Category.NUMERRAL;
		else if ( ' ' == c ) {
			catValue = Category.BLANK;
		}
		else {
			catValue = Category.C_OTHER;
		}
		
		return catValue;
	}

	/**
	 * 한글 음절이면 초성을, 그 외의 문자는 그대로 돌려준다.<br>
	 * 
	 * @param c
	 *            char of string
	 * @return 초성 또는 원래 문자
	 */
	private static char splitChar(char c) {
		char initialChar = c;
		int initialNumber = 0;
		int finalNumber = 0;
		int exceptSurtaxValue = 0;
		Category catValue = null;

		// A NUL char skips classification, so catValue stays null and the char is returned
		// unchanged.
		if ((int) c == 0) {
		} else {
			catValue = getCategory(c);
		}
		
		if (catValue == Category.KOREAN_SYLLABLE) {
			// The offset equals (initial*21 + medial)*28 + final. For '한' (U+D55C) the offset is
			// 10588, the final is 10588 % 28 = 4, and the initial is 10584 / 28 / 21 = 18, which
			// indexes ㅎ.
			exceptSurtaxValue = c - 0xAC00;
			finalNumber = exceptSurtaxValue % 28;
			initialNumber = (exceptSurtaxValue - finalNumber) / 28 / 21;
			initialChar = INITIAL_PHONEMES[initialNumber].toCharArray()[0];
		}

		return  initialChar;
	}
	
	/**
	 * Format the string 한글 초성<br>
	 * 
	 * @param string
	 *            Target String
	 
	 * @return formated string
	 */
	static String spliteString(String string) {
		String value = "";
		// Both null and empty input return "". Otherwise the output has the same length as the
		// input, because each char maps to exactly one char.
		if (string!=null) {
			int stringLength =  string.length();
			if (stringLength==0) {
				return value;
			}
			
			char c = (char)0;
			StringBuffer buf = new StringBuffer();
			for (int i=0;i<(stringLength);i++) {
				c = string.charAt(i);
				buf.append(splitChar(c));
			}
			
			value = buf.toString();
		}
		
		return value;
	}
}
