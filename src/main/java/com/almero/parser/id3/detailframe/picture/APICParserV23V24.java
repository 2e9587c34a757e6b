/*
 * Reads the MIME type as a terminated ISO-8859-1 string through TextDecoding. For version 4 frames
 * with nonzero flag bytes, the body first goes through GlobalUtil's flag and unsync helper on a
 * duplicate buffer. Version 3 frames skip that step even when flags are set.
 */
package com.almero.parser.id3.detailframe.picture;

import com.almero.parser.id3.frame.FrameData;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.GlobalUtil;
import com.almero.parser.id3.utils.LLog;
import com.almero.parser.id3.utils.TextDecoding;

import java.nio.ByteBuffer;

public class APICParserV23V24 extends APICParser {

	public APICParserV23V24(int version, FrameData data) {
		super(version, data);
	}

	@Override
	public int doParseProcess(ByteBuffer buffer) throws Exception {

		// check flag
		ByteBuffer newByteBuffer;
		if (mVersion == 4 && mFrameFlagByte != null && ByteOperation.convertToInt(mFrameFlagByte) != 0) {
			newByteBuffer = buffer.duplicate();
			// Moves the original buffer past the frame so the caller continues at the next frame.
			// The duplicate keeps its own position for parsing.
			buffer.position(buffer.position() + mFrameLength);
			byte[] resultByte = GlobalUtil.checkFrameFlagIndicatorAndUnsyncForV24(newByteBuffer, mFrameLength, mFrameFlagByte);
			if (resultByte != null) {
				newByteBuffer = ByteBuffer.wrap(resultByte);
				newByteBuffer.rewind();
				// The base class's picture-size calculation must use the processed length. If the
				// helper returns null, the original length and the duplicate are used.
				mFrameLength = resultByte.length;
			}
			return super.doParseProcess(newByteBuffer);
		} else {
			return super.doParseProcess(buffer);
		}
	}


	@Override
	public String getMimeType(ByteBuffer byteBuffer) {

		// The MIME type is always ISO-8859-1 (encoding 0), whatever the frame's text encoding.
		mMimeTypeByte = TextDecoding.getStringByte(byteBuffer, (byte) 0, mFrameLength);
		if (mMimeTypeByte != null) {
			mMimeTypeStr = ByteOperation.convertToString(mMimeTypeByte);
		} else {
			LLog.e("Error: APICParser doProcess>> Mime type is null");
			// A null MIME type makes the base parser return -2002.
			return null;
		}

		return mMimeTypeStr;
	}

}
