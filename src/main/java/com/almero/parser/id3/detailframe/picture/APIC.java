/*
 * Chooses a picture parser from the global ID3v2 version at construction and passes that version
 * on: version 2 has its own reader, and versions 3 and 4 share one. Any other version leaves no
 * parser, so startParsing returns CODE_ERROR_APIC and getData returns null.
 */
package com.almero.parser.id3.detailframe.picture;

import com.almero.parser.id3.ID3Global;
import com.almero.parser.id3.detailframe.DetailFrame;
import com.almero.parser.id3.frame.FrameData;

import java.nio.ByteBuffer;

/**
 * Attached picture frame: parsed by the reader of the file's ID3v2 version into a Bitmap.
 */
public class APIC extends DetailFrame {
	private APICParser mParser;

	public APIC(FrameData data) {
		int version = ID3Global.getMP3Version();
		switch (version) {
		case 2:
			mParser = new APICParserV22(version, data);
			break;
		case 3:
		case 4:
			mParser = new APICParserV23V24(version, data);
			break;
		}
	}

	@Override
	public int startParsing(ByteBuffer buffer) throws Exception {
		return mParser != null ? mParser.doParseProcess(buffer) : ID3Global.CODE_ERROR_APIC;
	}

	@Override
	public Object getData() {
		return mParser != null ? mParser.getPicture() : null;
	}
}
