/*
 * Adapts a lyrics frame to the IReadTagByteBuffer interface. The constructor picks a reader by ID3
 * version and passes itself as that reader's listener. doReadTag then delegates the reading, and
 * the reader's onEndReadFrame callback fills the fields that getResultData and getResultCode
 * return afterwards.
 */
package com.almero.audiotag.id3.frame.lyrics;

import com.almero.audiotag.IReadTagByteBuffer;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.frame.AudioTagFrameData;
import com.almero.audiotag.frame.IAudioTagFrameListener;
import com.almero.audiotag.id3.ID3TagGlobal;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ID3LYRICS implements IReadTagByteBuffer, IAudioTagFrameListener {

    private AbsID3LYRICSReader mAbsID3LYRICSReader;
    private Object mResultLyrics;
    private int mResultCode;

    public ID3LYRICS(AudioTagFrameData audioTagFrameData, int mp3Version) {
        LLog.i("version: " + ID3TagGlobal.getMP3Version() + " frameLength: " + audioTagFrameData.mFrameLen + " frameID: " + audioTagFrameData.mFrameID);
        mAbsID3LYRICSReader = makeReader(audioTagFrameData, mp3Version);
    }

    @Override
    public Object getResultData() {
        return mResultLyrics;
    }

    @Override
    public int getResultCode() {
        return mResultCode;
    }

    @Override
    public void onEndReadFrame(Object object, int resultCode) {
        // Each read replaces the previous result; before any read the getters return null and 0.
        mResultLyrics = object;
        mResultCode = resultCode;
    }

    @Override
    public boolean doReadTag(ByteBuffer fileBuffer) throws IOException, ReadException {
        return mAbsID3LYRICSReader.doReadTag(fileBuffer);
    }

    private AbsID3LYRICSReader makeReader(AudioTagFrameData audioTagFrameData, int version) {

        AbsID3LYRICSReader absID3LYRICSReader = null;
        // Versions 2 and 3 share one reader and version 4 gets its own; any other value leaves the
        // reader null.
        switch (version) {

            case 2:
            case 3: {

                absID3LYRICSReader = new ID3LYRICSReaderV22V23(audioTagFrameData, this);
                break;
            }

            case 4: {

                absID3LYRICSReader = new ID3LYRICSReaderV24(audioTagFrameData, this);
                break;
            }

        }
        return absID3LYRICSReader;
    }
}
