/*
 * Reads version 4 text frames. Any frame with nonzero flag bytes first goes through
 * ITunesFileUtil, which may return replacement bytes for the body before the base read decodes it.
 */
package com.almero.audiotag.id3.frame.text;

import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.frame.AudioTagFrameData;
import com.almero.audiotag.frame.IAudioTagFrameListener;
import com.almero.audiotag.id3.util.ITunesFileUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

class ID3TEXTReaderV24 extends AbsID3TEXTReader {

    public ID3TEXTReaderV24(AudioTagFrameData audioTagFrameData, IAudioTagFrameListener frameListener) {
        super(audioTagFrameData, frameListener);
    }

    @Override
    public boolean doReadTag(ByteBuffer fileBuffer) throws IOException, ReadException {

        boolean baseReadTagResult;
        if(mAudioTagFrameData.mFrameFlag != null &&
                (ByteOperation.convertToInt(mAudioTagFrameData.mFrameFlag) != 0)) {

            ByteBuffer buffer = fileBuffer.duplicate();
            // The original buffer jumps past the full frame while the duplicate keeps the start.
            // The next frame is then found from the stated length, however many bytes the flag
            // handling or decoding takes.
            fileBuffer.position(fileBuffer.position() + mAudioTagFrameData.mFrameLen);
            byte [] checkedData = ITunesFileUtil.checkFrameFlagIndicatorAndUnsyncForV24(buffer, mAudioTagFrameData.mFrameLen, mAudioTagFrameData.mFrameFlag);
            if(checkedData != null) {
                buffer = ByteBuffer.wrap(checkedData);
                buffer.rewind();
                // The frame length in the shared frame data now matches the wrapped array, which
                // the base read treats as the whole frame.
                mAudioTagFrameData.mFrameLen = checkedData.length;
            }

            baseReadTagResult = super.doBaseReadTag(buffer);
        }else {
            baseReadTagResult = super.doBaseReadTag(fileBuffer);
        }

        return baseReadTagResult;
    }

    @Override
    public int getTextEncoding(byte data) {
        return super.getTextEncoding(data);
    }
}
