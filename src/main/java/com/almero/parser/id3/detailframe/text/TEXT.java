/*
 * Chooses a text parser from the global ID3v2 version at construction, a separate one for each of
 * versions 2, 3 and 4. Any other version leaves no parser, so startParsing returns CODE_ERROR_TEXT
 * and getData returns null instead of throwing.
 */
package com.almero.parser.id3.detailframe.text;

import com.almero.parser.id3.ID3Global;
import com.almero.parser.id3.detailframe.DetailFrame;
import com.almero.parser.id3.frame.FrameData;

import java.nio.ByteBuffer;

/**
 * Text information frame: parsed by the reader of the file's ID3v2 version.
 */
public class TEXT extends DetailFrame {
	private TEXTParser mParser;

	public TEXT(FrameData data) {
		switch (ID3Global.getMP3Version()) {
		case 2:
			mParser = new TEXTParserV22(data);
			break;
		case 3:
			mParser = new TEXTParserV23(data);
			break;
		case 4:
			mParser = new TEXTParserV24(data);
			break;
		}
	}

	@Override
	public int startParsing(ByteBuffer buffer) throws Exception {
		return mParser != null ? mParser.doParseProcess(buffer) : ID3Global.CODE_ERROR_TEXT;
	}

	@Override
	public Object getData() {
		return mParser != null ? mParser.getText() : null;
	}
}
