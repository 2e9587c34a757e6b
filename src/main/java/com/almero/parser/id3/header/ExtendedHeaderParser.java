/*
 * Reads the size field at the start of an ID3v2 extended header and then skips past the rest of
 * that header, so the stream ends up after it. The size is decoded with ByteOperation.convertToInt
 * for version 3 or as a synchsafe integer for version 4. The decoded value is kept for
 * getExtendedHeaderSize.
 */
package com.almero.parser.id3.header;

import com.almero.parser.id3.HeaderInterface;
import com.almero.parser.id3.ID3FileStream;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.LLog;
import com.almero.parser.id3.utils.SyncSafeInteger;

import java.io.IOException;

public class ExtendedHeaderParser implements HeaderInterface {
	
	private static final int EXTENDED_HEADER_SIZE_LENGTH = 4;
	
	private int mVersion;
	private int mExtendedHeaderSize = 0;
	
	
	public ExtendedHeaderParser(int version) {
		mVersion = version;
	}

	@Override
	public boolean doHeaderProcess(ID3FileStream ifs) throws IOException {
		boolean returnBool = true;
		LLog.i("---------------------------------------");
		byte[] temp;
		temp = ifs.readBySize(EXTENDED_HEADER_SIZE_LENGTH);
		
		if(temp !=null) {
			if(mVersion == 3) {
				mExtendedHeaderSize = ByteOperation.convertToInt(temp);
			} else if (mVersion == 4) {
				mExtendedHeaderSize = SyncSafeInteger
						.convertFromByteToInteger(temp);
			}
			
			LLog.i("ExtendedHeader Size= " + ((LLog.getIsJavProjectMode()) ? mExtendedHeaderSize : "0x"));
			ByteOperation.printHEX(temp);
		}
		
		// A size under 6 is rejected without skipping anything. This includes the 0 that stays
		// when the version is neither 3 nor 4.
		if(temp == null || mExtendedHeaderSize < 6) {
			//6바이트 보다 작으면 error임.
			LLog.e("Error: Not Available Extended Header Infomation: Header Size>> " + mExtendedHeaderSize);
			returnBool = false;
		} else {
			// Version 4 counts the four size bytes in the size, so only the remainder is skipped.
			// Version 3 does not count them, so the whole value is skipped. Example: a version 4
			// size of 10 skips 6 bytes, and a version 3 size of 10 skips 10.
			ifs.skip(mVersion == 4 ? mExtendedHeaderSize - EXTENDED_HEADER_SIZE_LENGTH : mExtendedHeaderSize); // Header만큼 제외.
		}
		
		return returnBool;
	}
	
	public int getExtendedHeaderSize(){
		// V2.3: the size bytes themselves are added to the extended header size
		return mVersion == 3 ? mExtendedHeaderSize + EXTENDED_HEADER_SIZE_LENGTH : mExtendedHeaderSize;
	}

}
