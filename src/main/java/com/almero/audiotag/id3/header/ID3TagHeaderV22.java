package com.almero.audiotag.id3.header;

import com.almero.audiotag.AudioFileStream;
import com.almero.audiotag.IReadTagFileStream;
import com.almero.audiotag.common.LLog;

import java.io.IOException;

/**
 * ID3Tag version 2.2 Header Flag를 검사한다.<br>
 * Compression bit(0x40)나 정의되지 않은 하위 bit(0x3F)가 설정되어 있으면 사용할 수 없는 Header로 본다.
 */
public class ID3TagHeaderV22 implements IReadTagFileStream {
    byte[] mHeaderFlagByte;
    
    public ID3TagHeaderV22(byte[] headerFlagByte){
        mHeaderFlagByte = headerFlagByte;
    }
    @Override
    public boolean doReadTag(AudioFileStream afStream) throws IOException {
        // Check Compression Header
        boolean isAvailable = getCheckHeaderFlag(mHeaderFlagByte);
        LLog.i("Check Compression Header? >> " + isAvailable);
        
        return isAvailable;
    }

    /**
     * Only bit 0x80 (unsynchronisation) may be set. For example, 0x80 passes and 0xC0 fails.
     */
    private boolean getCheckHeaderFlag(byte[] flag) {
        return ((flag[0] & 0x3F) == 0 && (flag[0] & 0x40) == 0);
    }

}
