/*
 * Holds one frame header's fields and the result of its flag check, and classifies the identifier
 * by tag version. The fields are the identifier, its raw bytes, the length and the flag bytes. The
 * classification methods compare mFrameID with FrameParser's identifier constants and need it
 * non-null, which clearData ensures by setting it to the empty string.
 */
package com.almero.parser.id3.frame;

public class FrameData {
    public String mFrameID;
    
    /**
     * Set only when the identifier read was shorter than a full frame ID; FrameParser.isPadding
     * checks these bytes for all zeros.
     */
    public byte[] mFrameIDByte;
    
    public int mFrameLen;
    
    public byte[] mFrameFlag;
    
    /**
     * Starts true and turns false only when FrameParserV23V24 rejects the frame's flags.
     */
    protected boolean mIsFrameFlagOK = true;
    
    public void clearData() {
        mFrameID = "";
        mFrameIDByte = null;
        mFrameLen = 0;
        mFrameFlag = null;
        mIsFrameFlagOK = true;
    }
    
    /**
     * For version 2, both the v2.2 and the v2.3/v2.4 text identifiers match, so TT2 and TIT2 both
     * give true. Versions 3 and 4 match only the four-letter ones, so TT2 gives false there, and
     * any other version gives false.
     */
    public boolean isTextFrame(int version) {
        
        switch (version) {
        case 2:
            if (mFrameID.equals(FrameParser.FRAME_ID_TEXT_TITLE_V22)
                    || mFrameID.equals(FrameParser.FRAME_ID_TEXT_ARTIST_V22)
                    || mFrameID.equals(FrameParser.FRAME_ID_TEXT_GENRE_V22)
                    || mFrameID.equals(FrameParser.FRAME_ID_TEXT_ALBUM_V22)
                    || mFrameID.equals(FrameParser.FRAME_ID_TEXT_TRACK_V22)) {
                return true;
            }
            break;
        case 3:
        case 4:
            break;
        default:
            return false;
        }
        // version 2 also accepts the v2.3/v2.4 identifiers
        if (mFrameID.equals(FrameParser.FRAME_ID_TEXT_TITLE_V23_V24)
                || mFrameID.equals(FrameParser.FRAME_ID_TEXT_ARTIST_V23_V24)
                || mFrameID.equals(FrameParser.FRAME_ID_TEXT_GENRE_V23_V24)
                || mFrameID.equals(FrameParser.FRAME_ID_TEXT_ALBUM_V23_V24)
                || mFrameID.equals(FrameParser.FRAME_ID_TEXT_TRACK_V23_V24)) {
            return true;
        }
        return false;
    }
    
    /**
     * Same version rule as isTextFrame: PIC or APIC for version 2, only APIC for 3 and 4.
     */
    public boolean isApicFrame(int version) {
        
        switch (version) {
        case 2:
            if (mFrameID.equals(FrameParser.FRAME_ID_APIC_V22)) {
                return true;
            }
            break;
        case 3:
        case 4:
            break;
        default:
            return false;
        }
        // version 2 also accepts the v2.3/v2.4 identifier
        if (mFrameID.equals(FrameParser.FRAME_ID_APIC_V23_V24)) {
            return true;
        }
        return false;
    }
    
    /**
     * Each version matches only its own identifier: ULT for 2, USLT for 3 and 4, and nothing for
     * other versions.
     */
    public boolean isUsltFrame(int version) {
        
        switch (version) {
        case 2:
            if (mFrameID.equals(FrameParser.FRAME_ID_USLT_V2x)) {
                return true;
            }
            break;
        case 3:
        case 4:
            if (mFrameID.equals(FrameParser.FRAME_ID_USLT_V23_V24)) {
                return true;
            }
            break;
        }
        return false;
    }
    
    /**
     * Same per-version rule as isUsltFrame: SLT for version 2, SYLT for 3 and 4.
     */
    public boolean isSyltFrame(int version) {
        
        switch (version) {
        case 2:
            if (mFrameID.equals(FrameParser.FRAME_ID_SYLT_V22)) {
                return true;
            }
            break;
        case 3:
        case 4:
            if (mFrameID.equals(FrameParser.FRAME_ID_SYLT_V23_V24)) {
                return true;
            }
            break;
        }
        return false;
    }
}
