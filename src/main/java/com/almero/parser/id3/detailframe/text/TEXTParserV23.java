/*
 * Text frame parser for ID3 v2.3 that reads straight from the given buffer.
 */
package com.almero.parser.id3.detailframe.text;

import com.almero.parser.id3.frame.FrameData;

public class TEXTParserV23 extends TEXTParser {
    
    public TEXTParserV23(FrameData frameData) {
        super(frameData);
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
