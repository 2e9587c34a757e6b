/*
 * Parses the fixed header of a synchronised-lyrics frame and stores each field in protected
 * fields: the encoding byte, a 3-byte language, the timestamp format, the content type and then a
 * descriptor. doParseProcess reads these in that order from the buffer's current position,
 * advancing it, and stops with a distinct negative code at the first check that fails. Subclasses
 * decide which encoding bytes are accepted through getTextEncoding. The frame length and flag
 * bytes are copied from FrameData when the parser is built.
 */
package com.almero.parser.id3.detailframe.synclyrics;

import com.almero.parser.id3.detailframe.ParseInterface;
import com.almero.parser.id3.frame.FrameData;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.LLog;
import com.almero.parser.id3.utils.TextDecoding;

import java.nio.ByteBuffer;
import java.util.HashMap;

public abstract class SYLTParser implements ParseInterface {
    
    
    /**
     * Header field widths in bytes, consumed in the order encoding, language, timestamp format,
     * content type.
     */
    protected static final int SYLT_HEADER_ENCODING_LENGTH = 1;
    
    protected static final int SYLT_HEADER_LANGUAGE_LENGTH = 3;
    
    protected static final int SYLT_HEADER_TIMESTAMP_FORMAT_LENGTH = 1;
    
    protected static final int SYLT_HEADER_CONTENT_TYPE_LENGTH = 1;
    
    protected static final int SYLT_HEADER_TIME_LENGTH = 4;
    
    private HashMap<String, String> mSYLTData = new HashMap<String, String>();
    
    protected int mFrameLength;
    
    protected int mEncodingType;
    
    protected String mTextLanguage;
    
    protected int mTimeStampFormat;
    
    protected int mContentType;
    
    protected byte[] mDescriptorByte;
    
    protected byte[] mFrameFlagByte;
    
    
    public SYLTParser(FrameData frameData) {
        this.mFrameLength = frameData.mFrameLen;
        this.mFrameFlagByte = frameData.mFrameFlag;
    }
    
    @Override
    public int doParseProcess(ByteBuffer byteBuff) throws Exception {
        
        // The encoding byte goes through the subclass mapping; -1 for an unmapped byte returns
        // -3001 before anything else is read.
        mEncodingType = getTextEncoding(byteBuff.get()); // get encoding
        
        if (mEncodingType < 0) {
            return -3001;
        }
        
        LLog.i("encoding type: " + mEncodingType);
        
        byte[] tempArray = new byte[SYLT_HEADER_LANGUAGE_LENGTH];
        byteBuff.get(tempArray, 0, tempArray.length);
        mTextLanguage = ByteOperation.convertToString(tempArray);
        
        LLog.i("Language=" + this.mTextLanguage);
        
        // Only timestamp formats 1 and 2 pass; any other value returns -3002 with the content-type
        // byte still unread.
        byte[] tempFormat = new byte[SYLT_HEADER_TIMESTAMP_FORMAT_LENGTH];
        byteBuff.get(tempFormat, 0, tempFormat.length);
        this.mTimeStampFormat = ByteOperation.convertToInt(tempFormat);
        
        LLog.i("Time Stamp Format=" + this.mTimeStampFormat);
        // 1, 2만 있고 나머지 reserved(예약됨)
        if (this.mTimeStampFormat < 1 || this.mTimeStampFormat > 2) {
            LLog.e("Error: SYLTParser doProcess>> Time stamp foramt: " + this.mTimeStampFormat);
            return -3002;
        }
        
        byte[] tempContentType = new byte[SYLT_HEADER_CONTENT_TYPE_LENGTH];
        byteBuff.get(tempContentType, 0, tempContentType.length);
        this.mContentType = ByteOperation.convertToInt(tempContentType);
        
        LLog.i("Content Type=" + this.mContentType);
        // Only content type 1 is accepted, so a byte of 2 returns -3003.
        if (this.mContentType != 1) {
            LLog.e("Error: SYLTParser doProcess>> Content type: " + this.mContentType);
            return -3003;
        }
        
        // The descriptor is read with mFrameLength as its bound. A null result is only logged and
        // parsing goes on; a result as long as the whole frame returns -3004.
        mDescriptorByte = TextDecoding.getStringByte(byteBuff, mEncodingType, mFrameLength);
        if (mDescriptorByte == null) {
            LLog.e("Error: USLTParser doProcess>> Content descriptor is null");
        } else if (mDescriptorByte.length == mFrameLength) {
            LLog.e("Error: USLTParser doProcess>> Content descriptor is full size");
            return -3004;
        }
        
        // Every header that passes the checks ends here with -3000, so this method never returns
        // 0; reads past the buffer limit throw from ByteBuffer instead of giving a code.
        return -3000;
    }
    
    /**
     * Returns null rather than an empty map, so callers must check for null.
     */
    public HashMap<String, String> getSYLTData() {
        return (mSYLTData == null || mSYLTData.isEmpty()) ? null : mSYLTData;
    }
    
    public abstract int getTextEncoding(byte encodingByte);
}
