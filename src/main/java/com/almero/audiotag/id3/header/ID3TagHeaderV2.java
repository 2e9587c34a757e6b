/*
 * Parses the 10-byte ID3v2 header at the stream's current position in a fixed order: name,
 * version, flag byte, then sync-safe size. Each field is read only if the previous one passed, and
 * any failure is logged and ends with false. When the flag byte is nonzero, processExtraHeader
 * hands it to the version-specific checker: ID3TagHeaderV22 for 2.2, or ID3TagHeaderV23V24 for 2.3
 * and 2.4. For 2.3 and 2.4 it may also read and skip the extended header, recording its size and
 * whether a 10-byte footer follows. Results stay in fields that the getters return afterwards.
 */
package com.almero.audiotag.id3.header;

import com.almero.audiotag.AudioFileStream;
import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.id3.ID3TagGlobal;
import com.almero.audiotag.id3.util.SyncSafeInteger;

import java.io.IOException;

/**
 * ID3Tag version 2.0 ~ 2.4 Header정보를 읽기 위한 클래스 <br>
 * Compression flag는 2.2에만 적용되므로 별도의 클래스로 정의한다. <br>
 */
public class ID3TagHeaderV2 extends AbsID3TagHeader {
    /**
     * Stays -1 until a version byte has been read, so a failed read before that point reports -1.
     */
    protected int  mMagerVersion           = -1;
    protected int  mTagDataSize;
    protected int  mExtendedTagSize        = 0;
    protected int  mFooterSize             = 0;
    protected boolean mIsUnsynchronization = false;
    protected String  mHeaderID;
    
    public ID3TagHeaderV2() {
        super();
    }

    public ID3TagHeaderV2(long fileSize) {
        super(fileSize);
    }
    
    @Override
    public int getMagerVersion() {
        return mMagerVersion;
    }

    @Override
    public boolean isUnsynchronization() {
        return mIsUnsynchronization;
    }
    
    @Override
    public int getTagDataSize() {
        return mTagDataSize;
    }

    @Override
    public int getExtendedHeaderSize() {
        return mExtendedTagSize;
    }

    @Override
    public int getFooterSize() {
        return mFooterSize;
    }

    @Override
    public boolean doReadTag(AudioFileStream afStream) throws IOException, ReadException {
        boolean isValid = false;
        byte[] temp;
        // The sizes are zeroed first so that a read failing early reports zero for them.
        mTagDataSize = 0;
        mExtendedTagSize = 0;
        int headerFlag = 0;
        LLog.i("---------------------------------------");
        // Name을 읽는다.
        temp = afStream.readBySize(HEADER_V2_NAME_LENGTH);
        if (temp != null) {
            mHeaderID = ByteOperation.convertToString(temp);
            LLog.i("Header V2X Tag name: " + mHeaderID, true);
        }
        
        if (temp != null && mHeaderID.equals(HEADER_V2_NAME)) /* ID3 */ {
            temp = afStream.readBySize(HEADER_V2_VERSION_LENGTH);
            if (temp != null) {
                // The combined two-byte value is only logged. The first byte alone is the major
                // version, for example bytes 03 00 give 3, and the revision byte is not stored.
                int fullVersion = ByteOperation.convertToInt(temp);
                mMagerVersion = temp[0];
                LLog.i("Header Version= " + mMagerVersion + " full version: " + fullVersion);

                if(temp[0] < 255 && temp[1] < 255){
	                if (temp != null && mMagerVersion >= 0 && mMagerVersion <= 4) {
	                    // In the mode where getGetType() returns 2, only versions 2 to 4 are
	                    // accepted. In any other mode, 0 and 1 also pass this check, and with a
	                    // zero flag byte and a valid size they end as valid.
	                    if (ID3TagGlobal.getGetType() == 2 /*GET TYPE TEXT*/
	                    		&& (mMagerVersion < 2 || mMagerVersion > 4))
	                    {
                            LLog.e("Error: Not Available Header Infomation: GET TYPE TEXT isn't available"
                                                        + " Header Version>> " + mMagerVersion);
	                    } else{
	                        // Flags Process
	                        temp = afStream.readBySize(HEADER_V2_FLAG_LENGTH);
	                        if (temp != null) {
    	                        headerFlag = ByteOperation.convertToInt(temp);
    	                        LLog.i("Header Flag= " + (LLog.getIsJavProjectMode() ? "0x": headerFlag));
    	                        ByteOperation.printHEX(temp);
    	                        
    	                        // Get Unsynchronisation flag
    	                        if ((temp[0] & 0x80) > 1) {
    	                            mIsUnsynchronization = true;
    	                        }
    	                        // Header Size Process
    	                        // NOTE Header Size크기는 Header사이즈를 제외한 Tag/Frame 데이터 크기 
    	                        temp = afStream.readBySize(HEADER_V2_SIZE_LENGTH);
    	                        if (temp != null) {
    	                            // Sync-safe decoding uses 7 bits per byte, so bytes 00 00 02
    	                            // 01 give 2 * 128 + 1 = 257.
    	                            mTagDataSize = SyncSafeInteger.convertFromByteToInteger(temp);
    	                            LLog.i("Header Size= " + mTagDataSize);
    	                            ByteOperation.printHEX(temp);
    	                        }
    	                        if(temp[0] < 0x80 && temp[1] < 0x80 && temp[2] < 0x80 && temp[3] < 0x80){
        	                        // Check data size
        	                        if (temp != null && mTagDataSize >= 0 && mTagDataSize <= HEADER_TAG_MAX_SIZE) {
        	                            isValid = true;
        	                            // Process extra header   
        	                            if (headerFlag > 0) {
        	                                isValid = processExtraHeader(afStream, headerFlag);
        	                            }
        	                        } else {
                                        LLog.e("Error: Not Available Header Infomation: Header SIZE>> "
                                                                    + mTagDataSize);
        	                        }
    	                        }else{
	                                LLog.e("Error: Not Available Header Infomation: Header SIZE longer than 0x80");
	                                LLog.e("Error: Header SIZE " + "byteHeaderSize: " + mTagDataSize);
	                                ByteOperation.printHEX(temp);
                                }
	                        }else{
                                LLog.e("Error: Not Available Header Infomation: Header Flag is null");
	                        }
	                    }
	                } else {
                        LLog.e("Error: Not Available Header Infomation: Header Version>> " + mMagerVersion);
	                }
                }else{
                    LLog.e("Error: Not Available Header Infomation: Header Version longer than 0xFF");
                }
            }
        } else {
            LLog.e("Error: Not Available Header Infomation: Header ID>> " + mHeaderID);
        }
        return isValid;
        
    }

    /**
     * Extended Header, Footer를 포함하여 Process함.
     */
    private boolean processExtraHeader(AudioFileStream afStream, int headerFlag) throws IOException, ReadException {
        // 1. 2.2 : Compression Flag
        // 2. 2.3 & 2.4(v1.2) : Extended Header
        //    2.4 : Footer
        boolean isExtraOK = false;

        byte [] headerFlagByte = ByteOperation.convertFromInt(headerFlag);
        if (headerFlagByte != null){
            // Compression은 지원하지 않음.
            switch (mMagerVersion) {
                case 2:
                    ID3TagHeaderV22 id3TagHeaderV22 = new ID3TagHeaderV22(headerFlagByte);
                    isExtraOK = id3TagHeaderV22.doReadTag(afStream);
                    break;
                case 3:
                case 4:
                    ID3TagHeaderV23V24 id3TagHeaderV23V24 =
                            new ID3TagHeaderV23V24(headerFlagByte, mMagerVersion);
                    isExtraOK = id3TagHeaderV23V24.doReadTag(afStream);
                    // The extended header is read only when the flag byte passed, and its outcome
                    // replaces isExtraOK. The stored size is the full byte count reported by
                    // ID3TagHeaderV2Extended.
                    if (isExtraOK && id3TagHeaderV23V24.isExtendedHeader()) {
                        ID3TagHeaderV2Extended id3TagHeaderExtended = new ID3TagHeaderV2Extended(
                                mMagerVersion);
                        isExtraOK = id3TagHeaderExtended.doReadTag(afStream);
                        // Store Extended Header Data Size
                        mExtendedTagSize = id3TagHeaderExtended.getExtendedHeaderSize();
                    }
                    // Set whenever the 2.4 footer bit was seen, whatever the extended-header
                    // outcome was.
                    if(id3TagHeaderV23V24.isFooter()) {
                        mFooterSize = AbsID3TagHeader.HEADER_FOOTER_SIZE;
                    }
                    break;
            }
        }

        return isExtraOK;
    }



}
