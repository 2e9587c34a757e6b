/*
 * Checks whether a file ends with an ID3v1 tag. doReadTag moves the stream to the last 128 bytes,
 * reads the 3-byte name and returns true only when it equals "TAG". Only the tag data size (125)
 * has a real value here; the v2-only getters return fixed values.
 */
package com.almero.audiotag.id3.header;

import com.almero.audiotag.AudioFileStream;
import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;

import java.io.IOException;

public class ID3TagHeaderV1 extends AbsID3TagHeader {
    public ID3TagHeaderV1(long fileSize){
        super(fileSize);
    }
    
    @Override
    public int getTagDataSize() {
        return HEADER_V1_TAG_DATA_SIZE;
    }
    
    @Deprecated
    @Override
    public int getMagerVersion() {
        return -1;
    }

    @Deprecated
    @Override
    public boolean isUnsynchronization() {
        return false;
    }

    @Deprecated
    @Override
    public int getExtendedHeaderSize() {
        return 0;
    }

    @Deprecated
    @Override
    public int getFooterSize() {
        return 0;
    }

    @Override
    public boolean doReadTag(AudioFileStream afStream) throws IOException {
        LLog.i("---------------------------------------");
        // Name를 읽기 위해 Position을 이동한다.(Current pos. = mFileSize - HEADER_V1_ALL_TAG_SIZE)
        afStream.skip(mFileSize - HEADER_V1_ALL_TAG_SIZE);
        byte[] temp = afStream.readBySize(HEADER_V1_NAME_LENGTH);
        String tagName = ByteOperation.convertToString(temp);
        LLog.i("Header V1X Tag name: " + tagName, true);
        
        LLog.i("---------------------------------------");
        
        // compare with "TAG"
        return tagName != null && tagName.equals(AbsID3TagHeader.HEADER_V1_NAME);
    }

}
