/*
 * Reads the 4-byte extended-header size that follows the main header, then skips the rest of the
 * extended header so the stream is left at the byte after it. Version 2.3 decodes the size as a
 * plain integer and version 2.4 as a sync-safe one. getExtendedHeaderSize converts both to the
 * full byte count including the size field.
 */
package com.almero.audiotag.id3.header;

import com.almero.audiotag.AudioFileStream;
import com.almero.audiotag.IReadTagFileStream;
import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.id3.util.SyncSafeInteger;

import java.io.IOException;

public class ID3TagHeaderV2Extended implements IReadTagFileStream{
    // Extended header size    $xx xx xx xx
    // Extended Flags          $xx xx
    // Size of padding         $xx xx xx xx
    // Crc data                $xx xx xx xx
    private static final int EXTENDED_HEADER_SIZE_LENGTH = 4;
    /**
     * Holds the raw size as decoded, whose meaning differs by version. It stays 0 for versions
     * other than 3 and 4, which then fail the check below.
     */
    private int mExtendedHeaderSize = 0;
    private int mVersion;

    public ID3TagHeaderV2Extended(int version){
        mVersion = version;
    }
    
    @Override
    public boolean doReadTag(AudioFileStream afStream) throws IOException {
        boolean isOK;
        byte[] temp;
        LLog.i("---------------------------------------");
        temp = afStream.readBySize(EXTENDED_HEADER_SIZE_LENGTH);
        if(temp != null){
            if(mVersion == 3){
                // In 2.3 the size excludes its own four bytes.
                mExtendedHeaderSize = ByteOperation.convertToInt(temp);
            }else if(mVersion == 4){
                // In 2.4 the size is sync-safe and includes its own four bytes.
                mExtendedHeaderSize = SyncSafeInteger.convertFromByteToInteger(temp);
            }
            LLog.i("ExtendedHeader Size= " + (LLog.getIsJavProjectMode() ? mExtendedHeaderSize : "0x"));
            ByteOperation.printHEX(temp);
        }
        // A size below 6 is rejected, and the stream is not advanced past the size field.
        if(temp != null && mExtendedHeaderSize >= 6){
            // Worked example: a 2.3 size of 6 skips 6 bytes, and a 2.4 size of 10 skips 10 - 4 =
            // 6. Both remove the same remaining bytes after the size field.
            afStream.skip(mVersion == 4 ? mExtendedHeaderSize - EXTENDED_HEADER_SIZE_LENGTH : mExtendedHeaderSize);
            isOK = true;
        }else{
            LLog.e("Error: Not Available Extended Header Infomation: Header Size>> " + mExtendedHeaderSize);
            isOK = false;
        }
        
        return isOK;
    }
    
    public int getExtendedHeaderSize(){
        // Both versions report the total here: a 2.3 size of 6 gives 6 + 4 = 10, and a 2.4 size of
        // 10 stays 10.
        return mVersion == 3 ? mExtendedHeaderSize + EXTENDED_HEADER_SIZE_LENGTH : mExtendedHeaderSize;
    }
    
}
