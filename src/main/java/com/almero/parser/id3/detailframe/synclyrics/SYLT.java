package com.almero.parser.id3.detailframe.synclyrics;

import com.almero.parser.id3.ID3Global;
import com.almero.parser.id3.detailframe.DetailFrame;
import com.almero.parser.id3.frame.FrameData;

import java.nio.ByteBuffer;

/**
 * Synchronised lyrics frame: parsed by the reader of the file's ID3v2 version into a map of
 * time stamp to text.
 */
public class SYLT extends DetailFrame {
	private SYLTParser mParser;

	public SYLT(FrameData data) {
		switch (ID3Global.getMP3Version()) {
		case 2:
		case 3:
			mParser = new SYLTParserV22V23(data);
			break;
		case 4:
			mParser = new SYLTParserV24(data);
			break;
		}
	}

	@Override
	public int startParsing(ByteBuffer buffer) throws Exception {
		return mParser != null ? mParser.doParseProcess(buffer) : ID3Global.CODE_ERROR_SYLT;
	}

	@Override
	public Object getData() {
		return mParser != null ? mParser.getSYLTData() : null;
	}
}
