/*
 * Synchronised-lyrics header parser for ID3 v2.4 that accepts encoding bytes 0 to 3. When the
 * frame's flag bytes are nonzero, it parses from a separate view of the frame, which GlobalUtil
 * may replace with a rebuilt byte array.
 */
package com.almero.parser.id3.detailframe.synclyrics;

import com.almero.parser.id3.frame.FrameData;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.GlobalUtil;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SYLTParserV24 extends SYLTParser {
    
    public SYLTParserV24(FrameData frameData) {
        super(frameData);
    }
    
    @Override
    public int doParseProcess(ByteBuffer byteBuff) throws Exception {
        
        // Any nonzero flag value takes the separate path; a null flag array parses in place.
        if (mFrameFlagByte != null && ByteOperation.convertToInt(mFrameFlagByte) != 0) {
            
            // The length is checked before anything moves, so byteBuff keeps its position when
            // this throws.
            if (mFrameLength < 0 || mFrameLength > byteBuff.remaining()) {
                throw new BufferUnderflowException();
            }
            // The duplicate shares content but has its own position, and byteBuff is then moved to
            // the end of the frame. The caller's buffer ends up past the whole frame however much
            // the header parse reads.
            ByteBuffer backBuffer = byteBuff.duplicate();
            byteBuff.position(byteBuff.position() + mFrameLength);
            
            // When a non-null array comes back, parsing switches to it and mFrameLength takes its
            // length, which then bounds the descriptor read.
            byte[] returnByteArray = GlobalUtil.checkFrameFlagIndicatorAndUnsyncForV24(backBuffer, mFrameLength, mFrameFlagByte);
            if (returnByteArray != null) {
                backBuffer = ByteBuffer.wrap(returnByteArray);
                backBuffer.rewind();
                mFrameLength = returnByteArray.length;
            }
            
            return super.doParseProcess(backBuffer);
        } else {
            return super.doParseProcess(byteBuff);
        }
    }

    @Override
    public int getTextEncoding(byte encodingByte) {
        int code = -1;
        
        switch (encodingByte) {
        case 0: code = 0;
                        break;
        case 1: code = 4;
                        break;
        case 2: code = 3;
                        break;
        case 3: code = 5;
                        break;
        }
        
        return code;
    }
}
