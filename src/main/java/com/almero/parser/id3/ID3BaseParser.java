/*
 * Abstract base for parsers that keep a path and a type and build two data holders from that path.
 * Subclasses supply doProcess and the result getters. The helpers open an ID3FileStream, hand
 * header parsing to a HeaderParser, and keep the result code inside mID3V2Data.
 */
package com.almero.parser.id3;

import com.almero.parser.id3.data.ID3Data;
import com.almero.parser.id3.data.ID3OldTextDataV1;
import com.almero.audiotag.exception.ReadException;
import com.almero.parser.id3.header.HeaderParser;
import com.almero.parser.id3.utils.LLog;

/**
 * Base ID3 parser class.
 *
 */
public abstract class ID3BaseParser {
    public static final int WRITE_TYPE_V1 = 1;
    public static final int WRITE_TYPE_V2 = 2;
	
	/**
	 * Internal status values; they sit outside the ID3Global code ranges.
	 */
	protected static final int CODE_NOT_WANT_FRAME = 777;
    protected static final int CODE_DO_NOT_SKIP = 778;

	protected ID3Data mID3V2Data;
	protected ID3OldTextDataV1 mID3V1Data;

	protected String mPath;
	protected int mType;
    protected int mCode, mVersion;
	
	public ID3BaseParser(String path, int type) {
        mPath = path;
        mType = type;
        
        // Built in the constructor so setCode and getCode can use mID3V2Data at once.
        mID3V2Data = new ID3Data(mPath);
        mID3V1Data = new ID3OldTextDataV1(mPath);		
	}

	public abstract void doProcess();

	protected boolean openFile(String filePath,
			ID3FileStream ifs) {
		LLog.i("open file: " + filePath);

		// A path that is empty after trim, such as "  ", returns false without touching ifs.
		if (null == ifs || null == filePath || filePath.trim().equals("")) {
			return false;
		}
		
		return ifs.open(filePath);
	}

	protected boolean doHeaderParsing(HeaderParser header,
			ID3FileStream ifs) throws Exception{
		// Missing inputs throw ReadException instead of returning false.
		if( null == header || null == ifs) {
			throw new ReadException("Header Parsing Error");
        }
		
		return header.doHeaderProcess(ifs);
	}
	
	protected void setCode(int code) {
		LLog.i("setCode: " + code);
		mID3V2Data.setResultCode(code);
    }

	protected int getCode() {
		return mID3V2Data.getResultCode();
    }
	
	public abstract int getResultCode();
	public abstract ID3Data getResultData(String field);
}
