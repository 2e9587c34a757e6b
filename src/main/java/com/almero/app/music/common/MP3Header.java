package com.almero.app.music.common;

import com.almero.app.music.utils.MLog;

import org.jaudiotagger.audio.mp3.MP3AudioHeader;

import java.io.File;

/**
 * Reads the MPEG audio header of an MP3 file: the first frame after any ID3v2 tag.
 */
public class MP3Header {
    private static final String TAG = "MP3Header";

    private int mBitrate = 0;

    /** Returns false when the file can't be read or holds no MPEG audio frame. */
    public boolean ReadMP3Information(String path) {
        try {
            MP3AudioHeader header = new MP3AudioHeader(new File(path));
            mBitrate = (int) header.getBitRateAsNumber();
            return true;
        } catch (Exception e) {
            MLog.e(TAG, "ReadMP3Information(" + path + "): " + e);
            mBitrate = 0;
            return false;
        }
    }

    /** The bitrate in kbit/s (the average one for a VBR file). */
    public int getBitrate() {
        return mBitrate;
    }
}
