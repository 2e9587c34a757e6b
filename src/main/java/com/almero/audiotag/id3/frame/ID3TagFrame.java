/*
 * Presents one ID3 frame header through a reader chosen by tag version at construction: versions 0
 * to 2 get the 3-byte-ID reader, and 3 and 4 the 4-byte-ID reader. Every override forwards to that
 * reader, so reading, querying and skipping all act on that reader's saved header. Any other
 * version leaves no reader, and each method then returns a fixed default of false, 0 or null
 * without touching the buffer. The static getTypeKeyOfFrame maps frame IDs of either length to
 * shared integer keys.
 */
package com.almero.audiotag.id3.frame;

import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.frame.AbsAudioTagFrame;
import com.almero.audiotag.frame.AudioTagFrameData;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ID3TagFrame extends AbsAudioTagFrame {
	public final static int FRAME_MIN_SIZE = 11;
	private AbsID3TagFrameReader mAbsID3TagFrameReader;
	
	public ID3TagFrame(int tagType, int id3Ver) {
		super(1, tagType, id3Ver);
		mAbsID3TagFrameReader = makeReader(id3Ver);
	}
	
	/**
	 * Returns null for versions outside 0 to 4, which is why every forwarding method below checks
	 * for a missing reader.
	 */
	private AbsID3TagFrameReader makeReader(int id3Ver) {
		AbsID3TagFrameReader reader = null;
		switch (id3Ver) {
		case 0:
		case 1:
		case 2:
			reader = new ID3TagFrameReaderV22(id3Ver);
			break;
		case 3:
		case 4:
			reader = new ID3TagFrameReaderV23V24(id3Ver);
			break;
		}
		return reader;
	}

	@Override
	public boolean doReadTag(ByteBuffer byteBuffer) throws IOException,
			ReadException {
		// With no reader the buffer position is left unchanged and false is returned.
		return mAbsID3TagFrameReader != null ? mAbsID3TagFrameReader.doReadTag(byteBuffer) : false;
	}

	@Override
	public void skipPreviousFrame(ByteBuffer byteBuffer) {
		if(mAbsID3TagFrameReader != null)
			mAbsID3TagFrameReader.skipPreviousFrame(byteBuffer);
	}

	@Override
	public String getFrameID() {
		// Returns null when there is no reader, whereas the readers themselves return an empty
		// string for an unset ID.
		return mAbsID3TagFrameReader != null ? mAbsID3TagFrameReader.getFrameID() : null;
	}

	@Override
	public int getFrameLength() {
		return mAbsID3TagFrameReader != null ? mAbsID3TagFrameReader.getFrameLength() : 0;
	}

	@Override
	public boolean isPadding() {
		return mAbsID3TagFrameReader != null ? mAbsID3TagFrameReader.isPadding() : false;
	}
	
	@Override
	public boolean isLyricsFrame() {
		return mAbsID3TagFrameReader != null ? mAbsID3TagFrameReader.isLyricsFrame() : false;
	}
	
	@Override
	public boolean isTextFrame() {
		return mAbsID3TagFrameReader != null ? mAbsID3TagFrameReader.isTextFrame() : false;
	}
	
	@Override
	public boolean isPictureFrame() {
		return mAbsID3TagFrameReader != null ? mAbsID3TagFrameReader.isPictureFrame() : false;
	}

	@Override
	public boolean isValidFrameFlag() {
		return mAbsID3TagFrameReader != null ? mAbsID3TagFrameReader.isValidFrameFlag() : false;
	}

	@Override
	public AudioTagFrameData getFrameData() {
		return mAbsID3TagFrameReader != null ? mAbsID3TagFrameReader.getFrameData() : null;
	}

	// utility
	public static int getTypeKeyOfFrame(String frameId) {
		// Both the 3-character and 4-character ID of a field map to the same key; e.g. TP1 and
		// TPE1 both give 2. Keys run 1 to 5 and then 7, and unknown IDs give -1. frameId must be
		// non-null, since equals is called on it.
		int result = -1;
		if (frameId.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_TITLE_V2) || frameId.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_TITLE_V23V24)) {
			result = 1;
		} else if (frameId.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_ARTIST_V2) || frameId.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_ARTIST_V23V24)) {
			result = 2;
		} else if (frameId.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_ALBUM_V2) || frameId.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_ALBUM_V23V24)) {
			result = 3;
		} else if (frameId.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_GENRE_V2) || frameId.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_GENRE_V23V24)) {
			result = 4;
		} else if (frameId.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_TRACK_V2) || frameId.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_TRACK_V23V24)) {
			result = 5;
		} else if (frameId.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_YEAR_V2) || frameId.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_YEAR_V23V24)) {
			result = 7;
		}
		return result;
	}
}
