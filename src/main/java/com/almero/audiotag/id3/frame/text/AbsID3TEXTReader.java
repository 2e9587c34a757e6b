/*
 * Reads a text frame body as one encoding byte followed by the text, decoding the rest of the
 * frame from the buffer's position. doBaseReadTag always reports the decoded string and a result
 * code to the listener. Its boolean says whether both the encoding and the text were valid.
 */
package com.almero.audiotag.id3.frame.text;

import com.almero.audiotag.common.LLog;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.frame.AudioTagFrameData;
import com.almero.audiotag.frame.IAudioTagFrameListener;
import com.almero.audiotag.id3.frame.AbsID3TagDetailFrameReader;
import com.almero.audiotag.textcoder.TextDecoding;

import java.io.IOException;
import java.nio.ByteBuffer;

abstract class AbsID3TEXTReader extends AbsID3TagDetailFrameReader {

    protected byte[] mFrameDataFlagByte;
    protected int mFrameDataLength;
    protected AudioTagFrameData mAudioTagFrameData;
    protected IAudioTagFrameListener mIAudioTagFrameListener;

    /**
     * Text encoding ($xx)
     */
    protected static final int TEXT_HEADER_ENCODING_LENGTH = 1;

    public AbsID3TEXTReader(AudioTagFrameData audioTagFrameData, IAudioTagFrameListener frameListener) {
        mAudioTagFrameData = audioTagFrameData;
        mIAudioTagFrameListener = frameListener;
    }

    protected boolean doBaseReadTag(ByteBuffer fileBuffer) throws IOException, ReadException{

        boolean retVal = true;
        int resultCode = 0;

        // An unknown encoding byte records -4002, but decoding still runs with -1; a null text
        // then overwrites that code with -4001.
        int encoding = getTextEncoding(fileBuffer.get());
        if(encoding < 0) {
            retVal = false;
            resultCode = -4002;
        }

        //get string body
        String stringResult = TextDecoding.getStringBySizeWithEncode(fileBuffer, encoding,
                mAudioTagFrameData.mFrameLen, TEXT_HEADER_ENCODING_LENGTH, null);

        // The 1 passed above accounts for the encoding byte already read out of mFrameLen. Only
        // null fails here, so an empty or blank string is reported with code 0, unlike the lyrics
        // reader.
        if(stringResult == null) {
            retVal = false;
            resultCode = -4001;
            LLog.e("Error: TEXT READER doBaseReadTag>> Text is null");
        }

        LLog.i("encoding: " + encoding + " TEXT: " + stringResult);
        // Called on every read, failures included, with a string that may be null.
        mIAudioTagFrameListener.onEndReadFrame(stringResult, resultCode);
        return retVal;
    }

    @Override
    public int getTextEncoding(byte data) {

        // Maps 0x00 to 0x03 to TextDecoding codes and anything else to -1. 0x01 is UTF-16 with a
        // byte order mark, as in the lyrics reader.
        switch (data) {
        case 0x00:
            return 16;

        case 0x01:
            return 32;

        case 0x02:
            return 128;

        case 0x03:
            return 512;

        default:
            return -1;
        }
    }
}
