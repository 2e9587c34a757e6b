/*
 * Records one text frame found while parsing: its frame ID reduced to a type code, its position,
 * its frame size and its decoded string value. Both the three-letter and the four-letter forms of
 * each frame ID map to the same code. getTypeName turns the code back into a label by comparing it
 * with the Data type constants.
 */
package com.almero.parser.id3.data;

public class ID3OldTextDataV2 {

	// 1: title, 2: album, 3: artist, 4: genre, 5: track, 0: unknown
	private int mType;
		
	private int mPosition;
	
	private int mFrameSize;
	
	private String mName;
	
	public ID3OldTextDataV2(String frameID, int position, int frameSize, String strValue) {
		setTypeByString(frameID);
		mPosition = position;
		mFrameSize = frameSize;
		mName = strValue;
	}
	
	/**
	 * For example, "TAL" and "TALB" both give 2. Any other ID, such as "COMM", leaves the type at
	 * 0. A null frameID throws NullPointerException.
	 */
	private void setTypeByString(String frameName) {
		int type = 0;
		if (frameName.equals("TT2") || frameName.equals("TIT2")) {
			type = 1;
		} else if (frameName.equals("TAL") || frameName.equals("TALB")) {
			type = 2;
		} else if (frameName.equals("TP1") || frameName.equals("TPE1")) {
			type = 3;
		} else if (frameName.equals("TCO") || frameName.equals("TCON")) {
			type = 4;
		} else if (frameName.equals("TRK") || frameName.equals("TRCK")) {
			type = 5;
		}
		setType(type);
	}
	
	public int getType() {
		return mType;
	}
	
	/**
	 * A type set through setType that matches none of the Data constants is reported as "UNKNOWN".
	 */
	public String getTypeName() {
		String type;
		switch (mType) {
		case Data.TYPE_TITLE:
			type = "TITLE";
			break;
		case Data.TYPE_ALBUM:
			type = "ALBUM";
			break;
		case Data.TYPE_ARTIST:
			type = "ARTIST";
			break;
		case Data.TYPE_GENRE:
			type = "GENRE";
			break;
		case Data.TYPE_TRACK:
			type = "TRACK";
			break;
		default:
			type = "UNKNOWN";
			break;
		}
		return type;
	}
	
	public void setType(int type) {
		mType = type;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	public int getFrameSize() {
		return mFrameSize;
	}

	public void setFrameSize(int frameSize) {
		this.mFrameSize = frameSize;
	}

}
