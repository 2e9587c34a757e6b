/*
 * Adds frame-flag handling and a four-way encoding mapping to the base lyrics parser. When the
 * flag bytes are nonzero, the frame body goes through GlobalUtil's flag and unsync helper before
 * parsing. Encoding bytes 0, 1, 2 and 3 map to TextDecoding types 0, 4, 3 and 5.
 */
package com.almero.parser.id3.detailframe.lyrics;

import com.almero.parser.id3.frame.FrameData;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.GlobalUtil;

import java.nio.ByteBuffer;

public class USLTParserV24 extends USLTParser {
		
	public USLTParserV24(FrameData data) {
		super(data);
	}

	@Override
	public int doParseProcess(ByteBuffer buffer) throws Exception {		
			
		// check flag
		ByteBuffer newByteBuffer;
		if (mFrameFlagByte != null && ByteOperation.convertToInt(mFrameFlagByte) != 0) {
			newByteBuffer = buffer.duplicate();
			// The duplicate shares content but has its own position. Advancing the original by
			// mFrameLength puts the caller at the next frame, whatever the helper consumes.
			buffer.position(buffer.position() + mFrameLength);
			byte[] resultByte = GlobalUtil.checkFrameFlagIndicatorAndUnsyncForV24(newByteBuffer, mFrameLength, mFrameFlagByte);
			if (resultByte != null) {
				newByteBuffer = ByteBuffer.wrap(resultByte);
				newByteBuffer.rewind();
				// Later length checks must use the processed size. If the helper returns null, the
				// duplicate is parsed with the original length.
				mFrameLength = resultByte.length;
			}
			return super.doParseProcess(newByteBuffer);
		} else {
			return super.doParseProcess(buffer);
		}
	}

	@Override
	public int getTextEncoding(byte encodingByte) {
		int encoding = encodingByte;
		switch (encoding) {
		case 0 :
			return 0;
		case 1 :
			return 4;
		case 2 :
			return 3;
		case 3 :
			return 5;
		default:
			return -1;
		}
	}
}
