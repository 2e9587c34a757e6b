/*
 * Reads lyrics frames for versions 2 and 3 by running the base read directly on the given buffer,
 * with the base encoding table unchanged.
 */
package com.almero.audiotag.id3.frame.lyrics;

import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.frame.AudioTagFrameData;
import com.almero.audiotag.frame.IAudioTagFrameListener;

import java.io.IOException;
import java.nio.ByteBuffer;

class ID3LYRICSReaderV22V23 extends AbsID3LYRICSReader {

    public ID3LYRICSReaderV22V23(AudioTagFrameData audioTagFrameData, IAudioTagFrameListener frameListener) {
        super(audioTagFrameData, frameListener);
    }

    @Override
    public boolean doReadTag(ByteBuffer fileBuffer) throws IOException, ReadException {
        // The base read starts at fileBuffer's current position, and its relative gets move that
        // position.
        return super.doBaseReadTag(fileBuffer);
    }

    @Override
    public int getTextEncoding(byte data) {
        return super.getTextEncoding(data);
    }
}
