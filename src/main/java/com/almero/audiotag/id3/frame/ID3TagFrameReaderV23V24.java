/*
 * Parses a 10-byte v2.3/v2.4 frame header made of a 4-byte ID, a 4-byte size and two flag bytes.
 * How the size is decoded depends on mVersion and on ID3TagGlobal.getiTunesHackFile(), and the
 * length must be 1 to 16777216. For the lyrics frame and the title, artist, album and genre text
 * frames, checkFrameFlag rejects compressed or encrypted frames. Whatever the outcome, the header
 * is saved through the base class and the buffer is left at the frame body. The is...Frame checks
 * compare against the 4-character IDs.
 */
package com.almero.audiotag.id3.frame;

import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.frame.AudioTagFrameData;
import com.almero.audiotag.id3.ID3TagGlobal;
import com.almero.audiotag.id3.util.SyncSafeInteger;

import java.io.IOException;
import java.nio.ByteBuffer;

class ID3TagFrameReaderV23V24 extends AbsID3TagFrameReader{
    public ID3TagFrameReaderV23V24(int version) {
        super(version);
    }
    // check frame header flag
    public boolean doReadTag(ByteBuffer byteBuffer) throws IOException,
            ReadException {
        // Clearing first keeps the previous frame's values out of a failed read.
        this.clearValue();
        boolean result = false;
        String frameId = null;
        int frameLen = 0;

        boolean isFrameFlagOK = true;
        byte[] FrameIDByte = null;
        byte[] FrameFlag = null;
        result = true;

        LLog.i("---------------------------------------");
        byte[] strBuf = new byte[4];
        byteBuffer.get(strBuf, 0, strBuf.length);
        frameId = ByteOperation.convertToString(strBuf);
        ByteOperation.printHEX(strBuf);

        byte[] buf = new byte[4];
        byteBuffer.get(buf, 0, buf.length);
        // ID3v2.4 frame sizes are sync-safe integers unless the file was written by iTunes
        if (mVersion == 4 && !ID3TagGlobal.getiTunesHackFile()) {
            frameLen = SyncSafeInteger.convertFromByteToInteger(buf);
        } else {
            frameLen = ByteOperation.convertToInt(buf);
        }

        // buf now holds the flag bytes and FrameFlag keeps that same array, so every later use of
        // buf sees the flags.
        buf = new byte[2]; // FrameFlag
        byteBuffer.get(buf, 0, buf.length);
        FrameFlag = buf;
        
        // A trimmed ID shorter than four characters invalidates the header. The two flag bytes are
        // then saved as the ID bytes, so isPadding reports padding only when both flags are zero.
        if (frameId.trim().length() < AbsID3TagFrameReader.FRAME_V23V24_ID_LENGTH) {
            FrameIDByte = buf;
            result =  false;
        }

        // A zero length fails here, unlike in the v2.2 reader; e.g. 0 or 16777217 makes the result
        // false, while 1 passes.
        if(!this.checkLengthSize(frameLen) || frameLen < 1) {
            LLog.e("Error: frame size over 16MB or length error or frame length is under 0 : " + frameLen);
            result = false;
        }

        // Only USLT, TALB, TPE1, TCON and TIT2 have their flags checked; TRCK, TYER, APIC and
        // every other ID keep isFrameFlagOK true whatever their flags.
        if(frameId != null
				&& (frameId.equals(AbsID3TagFrameReader.FRAME_ID_USLT_V23V24)
						|| frameId
								.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_ALBUM_V23V24)
						|| frameId
								.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_ARTIST_V23V24)
						|| frameId
								.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_GENRE_V23V24) || frameId
							.equals(AbsID3TagFrameReader.FRAME_ID_TEXT_TITLE_V23V24))) {
            isFrameFlagOK = this.checkFrameFlag(buf);
            if (!isFrameFlagOK)
                result = false;
        }

        LLog.i("frameId=[" + frameId + "] length: " + frameLen +
        		" flagOK: " + isFrameFlagOK + " result: " + result);
        // Saved even when the result is false, so the caller can still skip the body using the
        // saved length.
        this.saveFrameData(frameId, FrameIDByte, frameLen, FrameFlag, isFrameFlagOK);

        return result;
    }

    public void skipPreviousFrame(ByteBuffer byteBuffer) {
        super.skipPreviousFrame(byteBuffer);
    }

    public String getFrameID() {
        return super.getFrameID();
    }

    public int getFrameLength() {
        return super.getFrameLength();
    }

    public boolean isPadding() {
        return super.isPadding();
    }

	@Override
	public boolean isLyricsFrame() {
		String frameId = getFrameID();
		boolean result = false;
		if (frameId.equals(FRAME_ID_USLT_V23V24)) {
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean isTextFrame() {
		String frameId = getFrameID();
		boolean result = false;
		if (frameId.equals(FRAME_ID_TEXT_TITLE_V23V24)
				|| frameId.equals(FRAME_ID_TEXT_ARTIST_V23V24)
				|| frameId.equals(FRAME_ID_TEXT_ALBUM_V23V24)
				|| frameId.equals(FRAME_ID_TEXT_GENRE_V23V24)
				|| frameId.equals(FRAME_ID_TEXT_TRACK_V23V24)
				|| frameId.equals(FRAME_ID_TEXT_YEAR_V23V24)) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean isPictureFrame() {
		String frameId = getFrameID();
		boolean result = false;
		if (frameId.equals(FRAME_ID_APIC_V23V24)) {
			result = true;
		}
		return result;
	}

    public boolean isValidFrameFlag() {
        return super.isValidFrameFlag();
    }

    public AudioTagFrameData getFrameData() {
        return super.getFrameData();
    }

	/**
	 * Checks the flags of the frame header.
	 * 
	 * @param flagBytes
	 *            the two flag bytes of the frame header
	 * @return false if the frame is compressed or encrypted, otherwise true
	 */
	private boolean checkFrameFlag(byte[] flagBytes) {
		// Versions other than 3 and 4 skip both branches and return true.
		boolean result = true;

		// The combined value feeds only the log line below.
		int flag = ByteOperation.convertToInt(flagBytes);

		LLog.i("Check Frame Flag: " + flag);

		// In v2.3 the top two bits of the second flag byte decide; e.g. 0x80 & 0xC0 = 0x80 rejects
		// the frame, while 0x20 & 0xC0 = 0 passes.
		if (mVersion == 3) {
			// compression or encryption bits
			if (((flagBytes[1] & 0xC0) != 0)) {
				LLog.w("Warning: Check Frame Flag>> encryption or compression"
						+ (flagBytes[1] & 0xC0));
				result = false;
			} else {
				result = true;
			}
		} else if (mVersion == 4) {
			// These two low bits of the first byte only produce warnings and never change the
			// result.
			if (((flagBytes[0] & 0x03) != 0)) {
				LLog.w("Warning: Check Frame Flag>> data length indicator or unsynchronization"
						+ (flagBytes[0] & 0x03));
				LLog.w("Warning: Save flag for parse frame: " + flagBytes[0]);
			}
			// compression or encryption bits
			if(((flagBytes[1] & 0x0C) != 0)){
				LLog.w("Warning: Check Frame Flag>> encryption or compression"
						+ (flagBytes[1] & 0x0C));
				// Any bit of mask 0x0C in the second byte rejects the frame; e.g. 0x08 & 0x0C =
				// 0x08 rejects, while 0x40 & 0x0C = 0 passes.
				result = false;
			} else {
				result = true;
			}
		}

		return result;
	}
}
