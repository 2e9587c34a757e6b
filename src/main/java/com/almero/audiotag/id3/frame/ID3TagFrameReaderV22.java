/*
 * Parses a 6-byte v2.2-style frame header made of a 3-byte ID and a 3-byte size, with no flag
 * bytes. doReadTag checks both fields and saves them through the base class even when they fail.
 * It leaves the buffer at the frame body, which the caller skips with skipPreviousFrame. The
 * is...Frame checks compare the saved ID against the 3-character IDs.
 */
package com.almero.audiotag.id3.frame;

import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.frame.AudioTagFrameData;

import java.io.IOException;
import java.nio.ByteBuffer;

class ID3TagFrameReaderV22 extends AbsID3TagFrameReader{
    public ID3TagFrameReaderV22(int version) {
        super(version);
    }

    public boolean doReadTag(ByteBuffer byteBuffer) throws IOException, ReadException {
        // Clearing first ensures a failed read never reports the previous frame's ID or length.
        this.clearValue();
        String frameId = null;
        int frameLen = 0;
        byte[] FrameIDByte = null;
        boolean result = true;

        LLog.i("---------------------------------------");
        byte[] strBuf = new byte[3];
        byteBuffer.get(strBuf, 0, strBuf.length);
        frameId = ByteOperation.convertToString(strBuf);

        byte[] buf = new byte[3];
        byteBuffer.get(buf, 0, buf.length);
        // The size is decoded by ByteOperation.convertToInt, with no sync-safe branch in this
        // reader.
        frameLen = ByteOperation.convertToInt(buf);

        // A trimmed ID shorter than three characters marks the header invalid. The three size
        // bytes are then saved as the ID bytes, so isPadding reports padding only when those are
        // all zero.
        if (frameId != null && frameId.trim().length() < FRAME_V2_ID_LENGTH) {
            LLog.e( "Error: frameID is empty : " + frameId);
            FrameIDByte = buf;
            result =  false;
        }

        // Unlike the v2.3/v2.4 reader, a zero length passes here; only values outside 0 to
        // 16777216 fail.
        boolean isCheckLenth = this.checkLengthSize(frameLen);
        if(!isCheckLenth) {
        	LLog.e("Error: frame size over 16MB or under 0 : " + frameLen);
            result = false;
        }

        LLog.i("result: " + result + " frameId=" + frameId +
        		" frameIDByte: " + FrameIDByte + " length: " + frameLen);
        // Saved regardless of the result, so callers can still inspect or skip a rejected frame.
        this.saveFrameData(frameId, FrameIDByte, frameLen);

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
		if (frameId.equals(FRAME_ID_USLT_V2)) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean isTextFrame() {
		String frameId = getFrameID();
		boolean result = false;
		if (frameId.equals(FRAME_ID_TEXT_TITLE_V2)
				|| frameId.equals(FRAME_ID_TEXT_ARTIST_V2)
				|| frameId.equals(FRAME_ID_TEXT_ALBUM_V2)
				|| frameId.equals(FRAME_ID_TEXT_GENRE_V2)
				|| frameId.equals(FRAME_ID_TEXT_TRACK_V2)
				|| frameId.equals(FRAME_ID_TEXT_YEAR_V2)) {
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean isPictureFrame() {
		String frameId = getFrameID();
		boolean result = false;
		if (frameId.equals(FRAME_ID_APIC_V2)) {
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

}
