/*
 * Adapts a text frame to IReadTagByteBuffer. The constructor saves the frame ID and picks a reader
 * by version, registering itself as that reader's listener. doReadTag delegates to the reader,
 * whose callback stores the result. getResultData then returns it, converting genre frames through
 * GenreUtil.
 */
package com.almero.audiotag.id3.frame.text;

import com.almero.audiotag.IReadTagByteBuffer;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.common.util.GenreUtil;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.frame.AudioTagFrameData;
import com.almero.audiotag.frame.IAudioTagFrameListener;
import com.almero.audiotag.id3.ID3TagGlobal;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ID3TEXT implements IReadTagByteBuffer, IAudioTagFrameListener {

    private AbsID3TEXTReader mTEXTReader;
    private Object mResultText;
    private int mResultCode;
    /**
     * Kept only to recognise the genre frames in getResultData.
     */
    private String mFrameID;

    public ID3TEXT(AudioTagFrameData audioTagFrameData, int mp3Version) {
        LLog.i("version: " + ID3TagGlobal.getMP3Version() + " frameLength: " + audioTagFrameData.mFrameLen + " frameID: " + audioTagFrameData.mFrameID);
        mFrameID = audioTagFrameData.mFrameID;
        mTEXTReader = makeReader(audioTagFrameData, mp3Version);
    }

    @Override
    public boolean doReadTag(ByteBuffer fileBuffer) throws IOException, ReadException {
        return mTEXTReader.doReadTag(fileBuffer);
    }

    @Override
    public int getResultCode() {
        return mResultCode;
    }

    @Override
    public Object getResultData() {

        Object object = null;
        // The IDs TCO and TCON mark genre frames, and their text is passed through
        // GenreUtil.getGenreString. The cast needs the stored result to be a String, as
        // doBaseReadTag delivers.
        if (mResultText != null && (mFrameID.equals("TCO") || mFrameID.equals("TCON"))) {
            object = GenreUtil.getGenreString((String) mResultText);

        }else if (mResultText != null) {
            // Other frames return the stored object unchanged, which for versions 5 and 6 is the
            // map built by the version 1 reader.
            object = mResultText;
        }

        return object;
    }

    @Override
    public void onEndReadFrame(Object object, int resultCode) {
        mResultText = object;
        mResultCode = resultCode;
    }

    private AbsID3TEXTReader makeReader(AudioTagFrameData audioTagFrameData, int mp3Version) {

        AbsID3TEXTReader textReader = null;
        // Versions 5 and 6 both read a version 1 block; values outside 2 to 6 leave the reader
        // null.
        switch(mp3Version) {

            case 4 : {
                textReader = new ID3TEXTReaderV24(audioTagFrameData, this);
                break;
            }

            case 3 : {
                textReader = new ID3TEXTReaderV23(audioTagFrameData, this);
                break;
            }

            case 5 :
            case 6 : {
                textReader = new ID3TEXTReaderV1(audioTagFrameData, this);
                break;
            }

            case 2 : {
                textReader = new ID3TEXTReaderV22(audioTagFrameData, this);
                break;
            }
        }
        return textReader;
    }
}
