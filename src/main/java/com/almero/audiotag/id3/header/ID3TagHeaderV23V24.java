/*
 * Interprets an ID3v2.3 or 2.4 header flag byte that the caller has already read; doReadTag takes
 * no bytes from the stream. It rejects flag bytes whose undefined low bits are set, logs the
 * unsynchronisation bit, and records the extended-header bit and, for 2.4 only, the footer bit.
 * Callers query these through isExtendedHeader and isFooter after doReadTag.
 */
package com.almero.audiotag.id3.header;

import com.almero.audiotag.AudioFileStream;
import com.almero.audiotag.IReadTagFileStream;
import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.exception.ReadException;

import java.io.IOException;

/**
 * ID3Tag version 2.3, 2.4 Header Flag를 해석한다.<br>
 * Extended Header 여부와 (2.4의 경우) Footer 여부를 확인한다.
 */
public class ID3TagHeaderV23V24 implements IReadTagFileStream {
    private byte[] mHeaderFlagByte;
    protected boolean mHasExtendedHeader = false;
    private boolean mHasFooter = false;
    private int mVersion;
    
    public ID3TagHeaderV23V24(byte[] headerFlagByte, int magerVersion){
        mHeaderFlagByte = headerFlagByte;
        mVersion = magerVersion;
    }
    
    @Override
    public boolean doReadTag(AudioFileStream afStream) throws IOException, ReadException {
        boolean isOK = true;
        String temp;
        temp = getBinaryString(mHeaderFlagByte);
        // getBinaryString returns null for a flag value that is not positive, so a zero flag byte
        // gives false. ID3TagHeaderV2 calls this only for nonzero flags.
        if(temp != null){
            if(checkHeaderAvailable(mHeaderFlagByte)){
                int tempCode;
                tempCode = ByteOperation.getBinaryCodeFromString(temp, 0);
                // The unsynchronisation bit is only logged here, because ID3TagHeaderV2 stores it
                // itself.
                LLog.d("Header Unsynchronisation: " + tempCode);
                if(tempCode == 1){
                    LLog.i("Header Unsynchronisation is exist");
                }

                if (mVersion == 4){
                    // Position 3 is consulted only for version 4, since the footer flag exists
                    // only in 2.4.
                    tempCode = ByteOperation.getBinaryCodeFromString(temp, 3); 
                    LLog.d("Header Footer: " + tempCode);
                    if(tempCode == 1){
                        mHasFooter = true;
                    }
                }
                
                // Position 1 is the extended-header flag in both versions.
                tempCode = ByteOperation.getBinaryCodeFromString(temp, 1);
                LLog.d("Header ExtendedHeader: " + tempCode);
                if(tempCode == 1){
                    mHasExtendedHeader = true;
                }
            }else{
                isOK = false;
            }
        }else{
            isOK = false;
        }
        
        return isOK;
    }

    private boolean checkHeaderAvailable(byte[] flag) {
        boolean isOK = false;
        switch(mVersion){
            // ID3v2.3 defines only the top three flag bits, so 0x1F must be clear. For example,
            // 0x40 passes and 0x41 fails.
            case 3:
                // Check Available Header for 00011111
                if ((flag[0] & 0x1F) == 0) {
                    isOK = true;
                }
                break;
            // ID3v2.4 adds the footer bit 0x10, so only 0x0F must be clear. For example, 0x10
            // passes here but fails under version 3. Any other version returns false.
            case 4:
                // Check Available Header for 00001111
                if ((flag[0] & 0x0F) == 0) {
                    isOK = true;
                }
                break;
        }

        return isOK;
    }

    
    
    private String getBinaryString(byte[] headerFlagByte){
        String temp = null;
        int tempCode = ByteOperation.convertToInt(headerFlagByte);
        // Only a positive value is converted; zero or negative leaves null, which doReadTag treats
        // as failure.
        if(tempCode > 0){
            temp = ByteOperation.convertFromIntToBinaryString(tempCode,1);
        }

        return temp;
    }
    
    public boolean isExtendedHeader(){
        return mHasExtendedHeader;
    }
    
    public boolean isFooter(){
        return mHasFooter;
    }
}
