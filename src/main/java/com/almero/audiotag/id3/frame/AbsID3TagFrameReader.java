/*
 * Holds the header of the most recently parsed ID3 frame for a version-specific subclass and
 * answers questions about it. A subclass's doReadTag calls clearValue first, parses a header, and
 * calls saveFrameData last. Callers then query the ID, length, padding and flag state. They call
 * skipPreviousFrame to consume the body before the next header is read. All state lives in one
 * AudioTagFrameData instance, which clearValue replaces rather than empties in place.
 */
package com.almero.audiotag.id3.frame;

import com.almero.audiotag.frame.AbsAudioTagFrameReader;
import com.almero.audiotag.frame.AudioTagFrameData;

import java.nio.ByteBuffer;

public abstract class AbsID3TagFrameReader extends AbsAudioTagFrameReader {
    /**
     * Inclusive upper bound on a parsed frame length; checkLengthSize applies the same value.
     */
    protected static final int FRAME_MAX_SIZE = 16777216;
    protected static final String FRAME_ID_APIC_V2 = "PIC";
    protected static final String FRAME_ID_USLT_V2 = "ULT";
    public static final String FRAME_ID_TEXT_YEAR_V2 = "TYE";
    public static final String FRAME_ID_TEXT_TRACK_V2 = "TRK";
    public static final String FRAME_ID_TEXT_GENRE_V2 = "TCO";
    public static final String FRAME_ID_TEXT_ALBUM_V2 = "TAL";
    public static final String FRAME_ID_TEXT_ARTIST_V2 = "TP1";
    public static final String FRAME_ID_TEXT_TITLE_V2 = "TT2";
    /**
     * v2.2 headers use a 3-byte ID and a 3-byte size with no flags; the v2.3/v2.4 lengths below
     * give 4 + 4 + 2 = 10 header bytes.
     */
    protected static final int FRAME_V2_ID_LENGTH = 3;
    protected static final int FRAME_V2_SIZE_LENGTH = 3;
    protected static final String FRAME_ID_APIC_V23V24 = "APIC";
    protected static final String FRAME_ID_USLT_V23V24 = "USLT";
    public static final String FRAME_ID_TEXT_YEAR_V23V24 = "TYER";
    public static final String FRAME_ID_TEXT_TRACK_V23V24 = "TRCK";
    public static final String FRAME_ID_TEXT_GENRE_V23V24 = "TCON";
    public static final String FRAME_ID_TEXT_ALBUM_V23V24 = "TALB";
    public static final String FRAME_ID_TEXT_ARTIST_V23V24 = "TPE1";
    public static final String FRAME_ID_TEXT_TITLE_V23V24 = "TIT2";
    protected static final int FRAME_V23V24_ID_LENGTH = 4;
    protected static final int FRAME_V23V24_SIZE_LENGTH = 4;
    protected static final int FRAME_V23V24_FLAG_LENGTH = 2;
    /**
     * clearValue replaces this object rather than reusing it, so a reference returned earlier by
     * getFrameData keeps the previous frame's values.
     */
    private AudioTagFrameData mID3FrameData = new AudioTagFrameData();
    /**
     * Tag version from the constructor; subclasses branch on it for size decoding and flag checks.
     */
    protected int mVersion;

    public AbsID3TagFrameReader(int version) {
        super();
        this.mVersion = version;
    }

    /**
     * Consumes exactly mFrameLen bytes by copying them into a throwaway array. With a zero length
     * or a null buffer nothing moves, and fewer remaining bytes than the length makes
     * ByteBuffer.get throw BufferUnderflowException.
     */
    public void skipPreviousFrame(ByteBuffer byteBuffer) {
        if(byteBuffer != null && this.mID3FrameData.mFrameLen > 0) {
            byte[] frameBuf = new byte[this.mID3FrameData.mFrameLen];
            byteBuffer.get(frameBuf, 0, frameBuf.length);
        }

    }

    public String getFrameID() {
        // Returning an empty string instead of null lets subclasses call equals on the result
        // without a null check.
        return this.mID3FrameData.mFrameID != null?this.mID3FrameData.mFrameID:"";
    }

    public int getFrameLength() {
        return this.mID3FrameData.mFrameLen;
    }

    /**
     * Padding means the saved ID bytes exist and are all zero; with no saved ID bytes the answer
     * is false, and the first nonzero byte ends the scan early.
     */
    public boolean isPadding() {
        boolean isPadding = false;
        if(this.mID3FrameData.mFrameIDByte != null) {
            for(int i = 0; i < this.mID3FrameData.mFrameIDByte.length; ++i) {
                if(this.mID3FrameData.mFrameIDByte[i] != 0) {
                    return isPadding;
                }
            }

            isPadding = true;
        }

        return isPadding;
    }

    public boolean isValidFrameFlag() {
        return this.mID3FrameData.mIsFrameFlagOK;
    }

    public AudioTagFrameData getFrameData() {
        return this.mID3FrameData;
    }

    public void clearValue() {
        // A fresh object means no value from the previous frame survives, even in the flag fields
        // that the three-argument saveFrameData does not set.
        this.mID3FrameData = new AudioTagFrameData();
        this.mID3FrameData.clear();
    }

    protected boolean checkLengthSize(int length) {
        // Accepts 0 through 16777216 inclusive; e.g. -1 or 16777217 fails, while a zero length
        // passes and must be rejected separately where a body is required.
        return length <= 16777216 && length >= 0;
    }

    protected void saveFrameData(String frameId, byte[] frameIdByte, int length) {
        this.mID3FrameData.mFrameID = frameId;
        this.mID3FrameData.mFrameIDByte = frameIdByte;
        this.mID3FrameData.mFrameLen = length;
    }

    /**
     * Records the flag bytes and their verdict after the shared ID and length fields, for headers
     * that carry flags.
     */
    protected void saveFrameData(String frameId, byte[] frameIdByte, int length, byte[] frameFlagByte, boolean isFrameFlagOK) {
        this.saveFrameData(frameId, frameIdByte, length);
        this.mID3FrameData.mFrameFlag = frameFlagByte;
        this.mID3FrameData.mIsFrameFlagOK = isFrameFlagOK;
    }
}
