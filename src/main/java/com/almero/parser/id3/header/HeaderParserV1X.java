/*
 * Checks whether the next three bytes of the stream spell the ID3v1 marker "TAG". It returns false
 * when they differ or convert to null. HeaderParser places the stream at the file's last 128 bytes
 * before calling it.
 */
package com.almero.parser.id3.header;

import com.almero.parser.id3.HeaderInterface;
import com.almero.parser.id3.ID3FileStream;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.LLog;

import java.io.IOException;

public class HeaderParserV1X implements HeaderInterface {
	protected final static String HEADER_V1X_NAME = "TAG";
	protected final static int HEADER_V1X_NAME_LENGTH = 3; // bytes size
	
	public HeaderParserV1X() {
	}
	
	@Override
	public boolean doHeaderProcess(ID3FileStream ifs) throws IOException {
		LLog.i("---------------------------------------");
		
		byte[] temp = ifs.readBySize(HEADER_V1X_NAME_LENGTH);
		String tagName = ByteOperation.convertToString(temp);
		LLog.i("Header V1X Tag name: " + tagName, true);
		
		LLog.i("---------------------------------------");
		
		return (tagName != null && tagName.equals(HEADER_V1X_NAME)) ? true : false;
	}
	

}
