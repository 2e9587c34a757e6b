/*
 * Reuses the base lyrics parsing unchanged and accepts only encoding bytes 0 and 1, passing them
 * through as is. Any other byte maps to -1, which makes the base parser return -1002.
 */
package com.almero.parser.id3.detailframe.lyrics;

import com.almero.parser.id3.frame.FrameData;

import java.nio.ByteBuffer;

public class USLTParserV22V23 extends USLTParser {
		
	public USLTParserV22V23(FrameData data) {
		super(data);
	}

	@Override
	public int doParseProcess(ByteBuffer buffer) throws Exception {
		return super.doParseProcess(buffer);
	}

	@Override
	public int getTextEncoding(byte encodingByte) {
		int encoding = encodingByte;
		switch (encoding) {
		case 0 :
			return 0;
		case 1 : 
			return 1;
		default:
			return -1;
		}
	}
}
