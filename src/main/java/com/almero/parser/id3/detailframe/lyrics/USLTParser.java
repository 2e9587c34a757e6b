/*
 * Parses a lyrics frame body in four steps: a 1-byte text encoding, a 3-byte language code, a
 * content descriptor, then the lyrics text. The aligned result is left in mTextLyrics. Subclasses
 * supply only the mapping from the raw encoding byte to the encoding numbers that TextDecoding
 * uses. Frame length and flag bytes come from FrameData at construction and bound the reads.
 * doParseProcess returns 0 on success, -1002 for an unmapped encoding, -1003 for a bad descriptor
 * and -1001 for empty lyrics.
 */
package com.almero.parser.id3.detailframe.lyrics;

import com.almero.parser.id3.detailframe.ParseInterface;
import com.almero.parser.id3.frame.FrameData;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.LLog;
import com.almero.parser.id3.utils.TextDecoding;
import com.almero.parser.id3.utils.Util;

import java.nio.ByteBuffer;

public abstract class USLTParser implements ParseInterface {
	
	protected final int LYRICS_HEADER_ENCODING_LENGTH = 1;
	protected final int LYRICS_HEADER_LANGUAGE_LENGTH = 3;
	/**
	 * Header bytes read before the descriptor: 1 encoding byte plus 3 language bytes, which makes
	 * 4.
	 */
	protected final int LYRICS_DEFAULT_USED_LENGTH = LYRICS_HEADER_ENCODING_LENGTH + LYRICS_HEADER_LANGUAGE_LENGTH;

	protected byte[] mDescriptionByte;
	protected byte[] mFrameFlagByte;
	protected int mEncodingType;
	protected String mTextLanguage;
	protected int mFrameLength;
	protected String mTextLyrics = "";
	
	public USLTParser(FrameData data) {
		mFrameLength = data.mFrameLen;
		mFrameFlagByte = data.mFrameFlag;
	}
	
	@Override
	public int doParseProcess(ByteBuffer buffer) throws Exception {

		// encoding type
		mEncodingType = getTextEncoding(buffer.get());
		// A negative value from getTextEncoding means the encoding byte is not supported by this
		// version.
		if (mEncodingType < 0) {
			return -1002;
		}
		
		LLog.i("encoding type: " + mEncodingType);
			
		// language
		byte[] tempArray = new byte[LYRICS_HEADER_LANGUAGE_LENGTH];
		buffer.get(tempArray, 0, LYRICS_HEADER_LANGUAGE_LENGTH);
		mTextLanguage = ByteOperation.convertToString(tempArray);
		LLog.i("Language=" + mTextLanguage);
		
		// Content descriptor
		mDescriptionByte = TextDecoding.getStringByte(buffer, mEncodingType, mFrameLength); 
		// A descriptor as long as the whole frame would leave no room for the lyrics, so it is
		// treated like a missing one.
		if (mDescriptionByte == null || mDescriptionByte.length == mFrameLength) {
			LLog.e("Error: USLTParser doProcess>> Content descriptor is null");
			return -1003;
		}
		
		LLog.i("Data size: " + mDescriptionByte.length  + " Description: " + ByteOperation.convertToString(mDescriptionByte));
		
		// Lyrics/text
		int fixLength = LYRICS_DEFAULT_USED_LENGTH + mDescriptionByte.length;
		String lyrics = TextDecoding.getStringBySizeWithEncode(buffer, mEncodingType, mFrameLength, fixLength, mTextLanguage);
		// Lyrics made only of whitespace count as missing.
		if (lyrics == null || lyrics.trim().equals("")) {
			LLog.e("Error: USLTParser23 doProcess>> Lyrics/text is null");
			return -1001;
		}
		// mTextLyrics is assigned only on success, so after a failed first parse getLyricsText
		// still returns "".
		mTextLyrics = Util.alignLyrics(lyrics);
		
		return 0;
	}
	
	public abstract int getTextEncoding(byte encodingByte);
	
	public String getLyricsText() {
		LLog.d("LYRICS RESULT: \n" + mTextLyrics);
		return mTextLyrics;
	}
	

	
}
