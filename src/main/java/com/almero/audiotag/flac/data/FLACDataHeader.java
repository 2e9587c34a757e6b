package com.almero.audiotag.flac.data;

/**
 * FLAC Metadata BLock Header를 파싱 결과로 담고있는 클래스이다. <br>
 * <br>
 * 내용은 flag, type, length 이다.
 * 
 */
public class FLACDataHeader {

	/**
	 * All three fields start at -1 and are set only by the constructor; there are no setters, so a
	 * header never changes after construction.
	 */
	private int lastFlag = -1;
	private int lastType = -1;
	private int lastLength = -1;

	public FLACDataHeader(int flag, int type, int length) {
		lastFlag = flag;
		lastType = type;
		lastLength = length;
	}

	/**
	 * @return - Last-Metadata-block flag를 리턴한다.
	 */
	public int getFlag() {
		return lastFlag;
	}

	/**
	 * @return - 설정된 block type을 리턴한다.
	 */
	public int getType() {
		return lastType;
	}

	/**
	 * @return - USE:<br>
	 *         Length of metadata to follow.<br>
	 *         <br>
	 *         <CAUTION>:<br>
	 *         It is length w/o header.
	 */
	public int getLength() {
		return lastLength;
	}
}
