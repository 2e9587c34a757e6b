/*
 * Interprets the flag byte of an ID3v2.3 or v2.4 header. The byte is rejected when bits that the
 * version leaves undefined are set. Otherwise it records unsynchronisation and, for v2.4 only, a
 * footer, and it runs ExtendedHeaderParser when the extended-header bit is set so that header is
 * consumed from the stream. Flags are read by position from a binary string of the byte: 0 for
 * unsynchronisation, 1 for the extended header and 3 for the footer. HeaderParserV2X reads the
 * extended header size and footer presence back afterwards.
 */
package com.almero.parser.id3.header;

import com.almero.parser.id3.ID3FileStream;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.LLog;
import com.almero.parser.id3.utils.Util;

import java.io.IOException;

public class HeaderParserV23V24 extends HeaderParserV2X {
	protected boolean mHasExtendedHeader = false;
	private boolean mHasFooter = false; //for V2.4
	private int mVersion;
	private byte[] mHeaderFlag;
	private ExtendedHeaderParser mEhp;

	public HeaderParserV23V24(byte[] headerFlag, int version) {
		this.mHeaderFlag = headerFlag;
		mVersion = version;
	}

	@Override
	public boolean doHeaderProcess(ID3FileStream ifs) throws IOException {
		int tempCode;
		boolean tempBool = true;
		String tempString = getBinaryString();
		
		// getBinaryString returns null when the flag value converts to zero or less, and that case
		// also counts as failure.
		if (tempString == null || !checkHeaderAvailable(mHeaderFlag)) {
			tempBool = false;
		} else {
			// check Unsynchronisation
			tempCode = Util.getBinaryCodeFromString(tempString, 0);
			LLog.d("Header Unsynchronisation: " + tempCode);
			if (tempCode == 1) {
				mIsUnsynchronization = true;
			}
			
			// check footer
			if (mVersion == 4) {
				tempCode = Util.getBinaryCodeFromString(tempString, 3);
				LLog.d("Header Footer: " + tempCode);
				if (tempCode == 1) {
					mHasFooter = true;
				}
			}
			
			// check extended header
			tempCode = Util.getBinaryCodeFromString(tempString, 1);
			LLog.d("Header ExtendedHeader: " + tempCode);
			if (tempCode == 1) {
				// The extended header result becomes the overall result, so a bad extended header
				// rejects the tag even when the other flags were fine.
				tempBool=  parsingExtenedHeader(ifs); // extended header parsing..!
			}
			
			// <there is no check Experimental indicator.>
		}

		return tempBool;
	}

	private boolean checkHeaderAvailable(byte[] headerFlag) {
		boolean tempBool = false;
		
		switch(mVersion) {
		case 3: 
			// Version 3 defines only the top three flag bits, so any set bit under mask 0x1f
			// rejects the header. Version 4 defines four bits, hence 0xf. Any other version stays
			// false.
			if((headerFlag[0] & 0x1f) == 0) {
				tempBool = true;
			} else {
				tempBool = false;
			}
			break;
		case 4:
			if((headerFlag[0] & 0xf) == 0) {
				tempBool = true;
			} else {
				tempBool = false;
			}
			break;
		}

		return tempBool;
	}

	private String getBinaryString() {
		int temp = ByteOperation.convertToInt(mHeaderFlag);
		String tempString = null;
		if (temp > 0) {
			tempString = ByteOperation.convertFromIntToBinaryString(
					temp, HEADER_FLAG_LENGTH);
		}
		return tempString;
	}

	private boolean parsingExtenedHeader(ID3FileStream ifs) {
		boolean tempBool = false;
		LLog.d("parsingExtenedHeader() Start parsing Extended Header");
		mEhp = new ExtendedHeaderParser(mVersion);
		try {
			tempBool = mEhp.doHeaderProcess(ifs);
		} catch (IOException e) {
			e.printStackTrace();
			tempBool = false;
		}
		return tempBool;
	}
	
	@Override
	public int getExtendedHeaderSize() {
		// Returns 0 when no extended header was parsed.
		return (mEhp != null) ? mEhp.getExtendedHeaderSize() : 0;
	}
	
	public boolean getExistFooter() {
		return mHasFooter;
	}
}
