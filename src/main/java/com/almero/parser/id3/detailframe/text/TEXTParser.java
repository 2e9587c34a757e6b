/*
 * Reads a text-information frame body: one encoding byte mapped by the subclass, then the text
 * decoded by TextDecoding with the frame length as bound. The result stays in mText for getText.
 * doParseProcess returns 0 on success, -4002 for an unmapped encoding byte and -4001 when no text
 * is decoded.
 */
package com.almero.parser.id3.detailframe.text;

import com.almero.parser.id3.detailframe.ParseInterface;
import com.almero.parser.id3.frame.FrameData;
import com.almero.parser.id3.utils.LLog;
import com.almero.parser.id3.utils.TextDecoding;

import java.nio.ByteBuffer;

public abstract class TEXTParser implements ParseInterface {
    
    
    protected final int TEXT_HEADER_ENCODING_LENGTH = 1;
    
    protected int mEncodingType;
    
    protected String mText;
    
    protected int mFrameLength;
    
    protected byte[] mFrameFlagByte;
    
    
    public TEXTParser(FrameData frameData) {
        this.mFrameLength = frameData.mFrameLen;
        this.mFrameFlagByte = frameData.mFrameFlag;
    }
    
    @Override
    public int doParseProcess(ByteBuffer byteBuff) throws Exception {
        
        // The buffer must sit on the first byte of the frame body; this get advances it by one
        // before the text is read.
        mEncodingType = getTextEncoding(byteBuff.get()); // get encoding
        
        if (mEncodingType < 0) {
            return -4002;
        }
        LLog.i("encoding type: " + mEncodingType);
        
        mText = TextDecoding.getStringBySizeWithEncode(byteBuff, mEncodingType,
                mFrameLength, 1, null);
        if (mText == null) {
            LLog.e("Error: TEXTParser doProcess>> Text is null");
            return -4001;
        }
        
        LLog.d("TEXT: " + mText);
        
        return 0;
    }
    
    /**
     * Null until a parse succeeds, and a fresh parser still returns null after -4002 or -4001.
     */
    public String getText() {
        return mText;
    }
    
    public abstract int getTextEncoding(byte encodingByte);
}
