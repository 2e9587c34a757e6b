/*
 * Reads the MIME type as a fixed three-character code such as "JPG" or "PNG", which checkMimeType
 * matches against the version-2 constants. All other parsing is the base class's.
 */
package com.almero.parser.id3.detailframe.picture;

import com.almero.parser.id3.frame.FrameData;
import com.almero.parser.id3.utils.ByteOperation;

import java.nio.ByteBuffer;

public class APICParserV22 extends APICParser {

	private final static int APIC_HEADER_MIMETYPE_LENGTH_V22 = 3;
	
	public APICParserV22(int version, FrameData data) {
		super(version, data);
	}

	@Override
	public int doParseProcess(ByteBuffer buffer) throws Exception {
		return super.doParseProcess(buffer);
	}

	@Override
	public String getMimeType(ByteBuffer byteBuffer) {
		// Exactly 3 bytes with no terminator. The base size calculation then subtracts 3 for the
		// MIME type.
		byte[] temp = new byte[APIC_HEADER_MIMETYPE_LENGTH_V22];
		byteBuffer.get(temp, 0, APIC_HEADER_MIMETYPE_LENGTH_V22);
		return ByteOperation.convertToString(temp);
	}
}
