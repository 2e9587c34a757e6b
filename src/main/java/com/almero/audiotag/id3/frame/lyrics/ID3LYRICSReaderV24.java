/*
 * Reads version 4 lyrics frames. When the frame has nonzero flag bytes, the body is first handed
 * to ITunesFileUtil, which may return replacement bytes, before the base read runs.
 */
package com.almero.audiotag.id3.frame.lyrics;

import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.frame.AudioTagFrameData;
import com.almero.audiotag.frame.IAudioTagFrameListener;
import com.almero.audiotag.id3.util.ITunesFileUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ID3LYRICSReaderV24 extends AbsID3LYRICSReader {

    public ID3LYRICSReaderV24(AudioTagFrameData audioTagFrameData, IAudioTagFrameListener frameListener) {
        super(audioTagFrameData, frameListener);
    }

    @Override
    public boolean doReadTag(ByteBuffer fileBuffer) throws IOException, ReadException {
        boolean baseReadTagResult;
        if (mAudioTagFrameData.mFrameFlag != null &&
                (ByteOperation.convertToInt(mAudioTagFrameData.mFrameFlag) != 0)) {

            // The duplicate reads the frame from its start, while the original buffer is moved
            // past the whole frame at once, so the caller's position is right whatever the flag
            // handling consumes.
            ByteBuffer buffer = fileBuffer.duplicate();
            fileBuffer.position(fileBuffer.position() + mAudioTagFrameData.mFrameLen);
            byte [] checkedData = ITunesFileUtil.checkFrameFlagIndicatorAndUnsyncForV24(buffer, mAudioTagFrameData.mFrameLen, mAudioTagFrameData.mFrameFlag);
            if (checkedData != null) {
                buffer = ByteBuffer.wrap(checkedData);
                buffer.rewind();
                // The length shared through mAudioTagFrameData is replaced by the returned byte
                // count, so the base read bounds itself by it. With a null result, the duplicate
                // and the old length are used.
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
