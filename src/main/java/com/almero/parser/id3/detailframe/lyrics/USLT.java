/*
 * Chooses a lyrics parser from the global ID3v2 version at construction: versions 2 and 3 share
 * one reader, and version 4 has its own. Any other version leaves no parser, so startParsing
 * returns CODE_ERROR_USLT and getData returns null.
 */
package com.almero.parser.id3.detailframe.lyrics;

import com.almero.parser.id3.ID3Global;
import com.almero.parser.id3.detailframe.DetailFrame;
import com.almero.parser.id3.frame.FrameData;

import java.nio.ByteBuffer;

/**
 * Unsynchronised lyrics frame: parsed by the reader of the file's ID3v2 version.
 */
public class USLT extends DetailFrame {
	private USLTParser mParser;

	public USLT(FrameData data) {
		switch (ID3Global.getMP3Version()) {
		case 2:
		case 3:
			mParser = new USLTParserV22V23(data);
			break;
		case 4:
			mParser = new USLTParserV24(data);
			break;
		}
	}

	@Override
	public int startParsing(ByteBuffer buffer) throws Exception {
		return mParser != null ? mParser.doParseProcess(buffer) : ID3Global.CODE_ERROR_USLT;
	}

	@Override
	public Object getData() {
		return mParser != null ? mParser.getLyricsText() : null;
	}
}
