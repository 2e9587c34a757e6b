/*
 * Synchronised-lyrics header parser for ID3 v2.2 and v2.3 that reads straight from the given
 * buffer and accepts only encoding bytes 0 and 1.
 */
package com.almero.parser.id3.detailframe.synclyrics;

import com.almero.parser.id3.frame.FrameData;

import java.nio.ByteBuffer;

public class SYLTParserV22V23 extends SYLTParser {
    
    public SYLTParserV22V23(FrameData frameData) {
        super(frameData);
    }
    
    @Override
    public int doParseProcess(ByteBuffer byteBuff) throws Exception {
        
        return super.doParseProcess(byteBuff);
    }

    @Override
    public int getTextEncoding(byte encodingByte) {
        int code = -1;
        
        switch (encodingByte) {
        case 0: code = 0;
                        break;
        case 1: code = 1;
                        break;
        }
        
        return code;
    }
}
