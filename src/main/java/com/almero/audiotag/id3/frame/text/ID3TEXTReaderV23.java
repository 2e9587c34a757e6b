/*
 * Reads text frames for version 3 the same way as version 2: the base read runs directly on the
 * given buffer, and the encoding table is the base one unchanged.
 */
package com.almero.audiotag.id3.frame.text;

import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.frame.AudioTagFrameData;
import com.almero.audiotag.frame.IAudioTagFrameListener;

import java.io.IOException;
import java.nio.ByteBuffer;

class ID3TEXTReaderV23 extends AbsID3TEXTReader {

    public ID3TEXTReaderV23(AudioTagFrameData audioTagFrameData, IAudioTagFrameListener frameListener) {
        super(audioTagFrameData, frameListener);
    }

    @Override
    public boolean doReadTag(ByteBuffer fileBuffer) throws IOException, ReadException {
        return super.doBaseReadTag(fileBuffer);
    }

    @Override
    public int getTextEncoding(byte data) {
        return super.getTextEncoding(data);
    }

}
