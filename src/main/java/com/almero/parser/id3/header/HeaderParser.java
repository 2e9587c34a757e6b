/*
 * Detects whether a file has an ID3v2 tag at its start and an ID3v1 tag in its last 128 bytes,
 * using one shared ID3FileStream for both probes. The v2 probe reads from the current position.
 * The v1 probe then rolls the stream back, skips to the tail and reads the three-byte name. Size
 * and version getters delegate to the v2 parser and return 0 or false until doHeaderProcess has
 * run.
 */
package com.almero.parser.id3.header;

import com.almero.parser.id3.HeaderInterface;
import com.almero.parser.id3.ID3FileStream;

import java.io.IOException;

public class HeaderParser implements HeaderInterface {
	private HeaderParserV1X mHeaderParserV1X;
	private HeaderParserV2X mHeaderParserV2X;
	private long mFileSize;
	
	private boolean mIs1XAvailable;
	private boolean mIs2XAvailable;
	
	public final static int HEADER_V1X_TAG_SIZE = 128; // 128 bytes
	public final static int HEADER_V1X_NAME_LENGTH = 3; // bytes size
	
	public HeaderParser(long filesize) {
		this.mFileSize = filesize;
	}
	
	@Override
	public boolean doHeaderProcess(ID3FileStream ifs) throws IOException {
		 boolean returnBool;
		 
		// 1. V2가 있는 판별 --> 여기서 V2가 있다면 beginning으로 돌려보내 준다.
		 ifs.markPosition((int) mFileSize);
		 mHeaderParserV2X = new HeaderParserV2X();
		 mIs2XAvailable = mHeaderParserV2X.doHeaderProcess(ifs);
		 
		 // 2. 1. && V1X가 있는 판별 --> 판별해보고 beginning으로 돌려보내 준다.
		 long currentPos = ifs.getCurrentReadPosition();
		 ifs.rollBackPosition(currentPos);
		 ifs.markPosition((int) mFileSize);
		 // Example: a 5000-byte file skips 4872 bytes to reach its last 128 bytes, where an ID3v1
		 // tag starts with its name.
		 ifs.skip((int) (mFileSize - HEADER_V1X_TAG_SIZE));
		 mHeaderParserV1X = new HeaderParserV1X();
		 mIs1XAvailable = mHeaderParserV1X.doHeaderProcess(ifs);
		 ifs.rollBackPosition(ifs.getCurrentReadPosition()); 
		 ifs.skip((int) currentPos);
		 
		 // Both probes have already run, so the result is true if either tag was found.
		 returnBool = mIs2XAvailable | mIs1XAvailable;

		
		return returnBool;
	}

	public boolean getV1XAvailable() {
		return mIs1XAvailable;
	}
	
	public boolean getV2XAvailable() {
		return mIs2XAvailable;
	}
	
	public long getTagSize() {
		return (mHeaderParserV2X != null) ? mHeaderParserV2X.getTagSize() : 0;
	}
	
	public long getExtendedHeaderSize() {
		return (mHeaderParserV2X != null) ? mHeaderParserV2X.getExtendedHeaderSize() : 0;
	}
	
	public long getFooterSize() {
		return (mHeaderParserV2X != null) ? mHeaderParserV2X.getFooterSize() : 0;
	}
	
	public int getMagerVersion() {
		return (mHeaderParserV2X != null) ? mHeaderParserV2X.getMagerVersion() : 0;
	}
	
	public boolean getIsUnsynchronization() {
		return (mHeaderParserV2X != null) ? mHeaderParserV2X.getIsUnsynchronization() : false;
	}

}
