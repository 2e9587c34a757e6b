/*
 * Validates the flag byte of an ID3v2.2 header without reading the stream. It accepts the byte
 * only when the compression bit 0x40 and the six lower bits are all clear. With a null flag array
 * the result stays true.
 */
package com.almero.parser.id3.header;

import com.almero.parser.id3.ID3FileStream;
import com.almero.parser.id3.utils.LLog;

import java.io.IOException;

public class HeaderParserV22 extends HeaderParserV2X {

	private boolean mCheckHeader = true;
	byte[] mHeaderFlag;

	public HeaderParserV22(byte[] headerFlag) {
		this.mHeaderFlag = headerFlag;
	}

	@Override
	public boolean doHeaderProcess(ID3FileStream ifs) throws IOException {

		if (mHeaderFlag != null) {
			mCheckHeader = getCheckHeaderFlag(mHeaderFlag);
			LLog.i("Check Compression Header? >> " + mCheckHeader);
		}

		return mCheckHeader;
	}
	
	private boolean getCheckHeaderFlag(byte[] headerFlag) {
		boolean tempBool = true;
		
		// Example: 0x80 passes both checks, 0x40 fails the second check, and 0x01 fails the first.
		if( (headerFlag[0] & 0x3f) == 0) {// check the lower flag bits
			if( (headerFlag[0] & 0x40) == 0) {// check compression flag.
				tempBool = true; // is ok.
			} else {
				//is bad.
				tempBool = false;
			}
		} else {
			//is bad.
			tempBool = false;
		}
		
		return tempBool;
	}
	
}
