/*
 * Reads the body of a lyrics frame: one encoding byte, three language bytes, a content
 * description, then the lyrics text, in that order from the buffer's current position. Subclasses
 * choose the buffer and call doBaseReadTag. That method reports the text and a result code to the
 * listener given at construction, and returns whether every step succeeded.
 */
package com.almero.audiotag.id3.frame.lyrics;

import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.common.util.GlobalUtil;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.frame.AudioTagFrameData;
import com.almero.audiotag.frame.IAudioTagFrameListener;
import com.almero.audiotag.id3.frame.AbsID3TagDetailFrameReader;
import com.almero.audiotag.textcoder.TextDecoding;

import java.io.IOException;
import java.nio.ByteBuffer;

abstract class AbsID3LYRICSReader extends AbsID3TagDetailFrameReader {

    protected final int LYRICS_HEADER_ENCODING_LENGTH = 1;
    protected final int LYRICS_HEADER_LANGUAGE_LENGTH = 3;
    /**
     * Bytes the header takes before the description: the encoding byte plus the language bytes, 1
     * + 3.
     */
    protected final int LYRICS_DEFAULT_USED_LENGTH = 4;

    protected AudioTagFrameData mAudioTagFrameData;
    protected IAudioTagFrameListener mIAudioTagFrameListener;

    public AbsID3LYRICSReader(AudioTagFrameData audioTagFrameData, IAudioTagFrameListener frameListener) {
        mAudioTagFrameData = audioTagFrameData;
        mIAudioTagFrameListener = frameListener;
    }

    protected boolean doBaseReadTag(ByteBuffer fileBuffer) throws IOException, ReadException {

        boolean retVal = true;
        int frameSkipedLength = 0;
        int resultCode = 0;

        // A bad encoding byte records -1002, but the read goes on, so the -1 code is passed to the
        // later decoding calls.
        int encoding = getTextEncoding(fileBuffer.get());
        if (encoding < 0) {
            retVal = false;
            resultCode = -1002;
        }

        byte[] languageBuffer = new byte[LYRICS_HEADER_LANGUAGE_LENGTH];
        fileBuffer.get(languageBuffer, 0, LYRICS_HEADER_LANGUAGE_LENGTH);
        String language = ByteOperation.convertToString(languageBuffer);

        //Content description
        byte retValByte[] = null;
        retValByte = TextDecoding.getStringByte(fileBuffer, encoding, mAudioTagFrameData.mFrameLen);
        // Each failing step overwrites resultCode, so the last failure wins: a bad encoding
        // followed by empty lyrics reports -1001, not -1002.
        if (retValByte != null && retValByte.length != mAudioTagFrameData.mFrameLen) {
            LLog.i("Data size: " + retValByte.length + " Description: " + ByteOperation.convertToString(retValByte));

        } else {
            LLog.e("Error: LYRICS READER doBaseReadTag>> Content descriptor is null");
            retVal = false;
            resultCode = -1003;
        }

        // Offset of the lyrics inside the frame. With a 6-byte description this is 4 + 6 = 10, and
        // a null description counts as 0.
        frameSkipedLength =  LYRICS_DEFAULT_USED_LENGTH + (retValByte == null ? 0 : retValByte.length);
        String stringResult = TextDecoding.getStringBySizeWithEncode(fileBuffer, encoding, mAudioTagFrameData.mFrameLen, frameSkipedLength, language);
        // Text that is only whitespace counts as missing, and only text that passes this check
        // goes through alignLyrics.
        if (stringResult == null || stringResult.trim().equals("")) {
            LLog.e("Error: LYRICS READER doBaseReadTag>> Lyrics/text is null");
            retVal = false;
            resultCode = -1001;
        }else {
            stringResult = GlobalUtil.alignLyrics(stringResult);
        }

        LLog.i("encoding: " + encoding + " language: " + language + " LYRICS: " + stringResult);
        // The listener is called once per read, even on failure, with the text (which may be null)
        // and the last result code.
        mIAudioTagFrameListener.onEndReadFrame(stringResult, resultCode);
        return retVal;
    }

    @Override
    public int getTextEncoding(byte data) {

        // Bytes 0x00 to 0x03 map to TextDecoding codes, and any other byte gives -1. 0x01 (UTF-16
        // with a byte order mark) maps to 32, as in the text reader.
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
