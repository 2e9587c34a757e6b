/*
 * Reads a whole version 1 tag block in one call. Fixed-width fields are read in sequence from the
 * current position, then one byte for the genre, plus a track byte when the comment slot holds
 * one. Instead of a single string it delivers a map from field number to value, always with result
 * code 0 and a true return. It also records through ID3TagGlobal whether the block had a track.
 */
package com.almero.audiotag.id3.frame.text;

import com.almero.audiotag.common.LLog;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.frame.AudioTagFrameData;
import com.almero.audiotag.frame.IAudioTagFrameListener;
import com.almero.audiotag.id3.ID3TagGlobal;
import com.almero.audiotag.textcoder.TextDecoding;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

class ID3TEXTReaderV1 extends AbsID3TEXTReader {

    private static final int V1X_TITLE_LENGTH = 30;
    private static final int V1X_ARTIST_LENGTH = 30;
    private static final int V1X_ALBUM_LENGTH = 30;
    private static final int V1X_YEAR_LENGTH = 4;
    private static final int V1X_COMMENT_LENGTH = 30;

    /**
     * The same decoding code that getTextEncoding in the base class gives for the byte 0x00.
     */
    private static final int ID3_V1X_ENCODING = 16;

    public ID3TEXTReaderV1(AudioTagFrameData audioTagFrameData, IAudioTagFrameListener frameListener) {
        super(audioTagFrameData, frameListener);
    }

    @Override
    public boolean doReadTag(ByteBuffer fileBuffer) throws IOException, ReadException {

        LLog.i("---------------------------------------");
        //Get Title data
        String title = TextDecoding.getStringBySizeWithEncode(fileBuffer, ID3_V1X_ENCODING, V1X_TITLE_LENGTH, 0, null);
        //Get Artist data
        String artist = TextDecoding.getStringBySizeWithEncode(fileBuffer, ID3_V1X_ENCODING, V1X_ARTIST_LENGTH, 0, null);
        //Get Album data
        String album = TextDecoding.getStringBySizeWithEncode(fileBuffer, ID3_V1X_ENCODING, V1X_ALBUM_LENGTH, 0, null);
        //Get Year data
        String year = TextDecoding.getStringBySizeWithEncode(fileBuffer, ID3_V1X_ENCODING, V1X_YEAR_LENGTH, 0, null);

        //check comment
        String comment;
        String track = null;
        // An absolute get, so this test does not move the position; a zero there selects the
        // layout with a track number.
        if(fileBuffer.get(122) == 0x00) {

            // A 29-byte comment plus the track byte uses the same 30 bytes as the plain comment,
            // so the genre read below starts at the same position either way.
            comment = TextDecoding.getStringBySizeWithEncode(fileBuffer, ID3_V1X_ENCODING, V1X_COMMENT_LENGTH - 1, 0, null);
            track = Integer.toString(fileBuffer.get());
            ID3TagGlobal.setMP3V1Version(6);

        }else {
            comment = TextDecoding.getStringBySizeWithEncode(fileBuffer, ID3_V1X_ENCODING, V1X_COMMENT_LENGTH, 0, null);
            // Without a track, track stays null and is put into the map as a null value under key
            // 5.
            ID3TagGlobal.setMP3V1Version(5);
        }

        // get returns a signed byte, so it is masked to keep values above 127 positive. The track
        // is read without a mask.
        String genre = Integer.toString(fileBuffer.get() & 0xFF);

        LLog.i("(V1)TITLE\t: " + title);
        LLog.i("(V1)ARTIST\t: " + artist);
        LLog.i("(V1)ALBUM\t: " + album);
        LLog.i("(V1)YEAR\t: " + year);
        LLog.i("(V1)COMMENT\t: " + comment);
        LLog.i("(V1)TRACK\t: " + track);
        LLog.i("(V1)GENRE\t: " + genre);

        // Key 6 is not used; the keys are 1 to 5, 7 and 8.
        HashMap<Integer, String> v1TextMap = new HashMap<Integer, String>();
        v1TextMap.put(1, title);
        v1TextMap.put(2, artist);
        v1TextMap.put(3, album);
        v1TextMap.put(4, genre);
        v1TextMap.put(5, track);
        v1TextMap.put(7, year);
        v1TextMap.put(8, comment);

        mIAudioTagFrameListener.onEndReadFrame(v1TextMap, 0);

        return true;
    }

    //V1.x doesn't use
    @Override
    public int getTextEncoding(byte data) {
        return -1;
    }

}
