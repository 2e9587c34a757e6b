/*
 * Parses the ten-byte ID3v2 header at the current stream position. It checks the three-byte "ID3"
 * identifier, the two-byte version, the flag byte and the four-byte synchsafe tag size in turn,
 * and returns false at the first failure. When the flag byte is non-zero, it hands off to
 * HeaderParserV22 or HeaderParserV23V24 to validate the flags. For v2.3 and v2.4 that step also
 * consumes any extended header and notes a footer. Tag size, versions, extended header size,
 * footer size and unsynchronisation are kept in fields for the getters, so those values mean
 * something only after doHeaderProcess. Subclasses reuse the constants and the unsynchronisation
 * field.
 */
package com.almero.parser.id3.header;

import com.almero.parser.id3.HeaderInterface;
import com.almero.parser.id3.ID3FileStream;
import com.almero.parser.id3.ID3Global;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.LLog;
import com.almero.parser.id3.utils.SyncSafeInteger;

import java.io.IOException;

public class HeaderParserV2X implements HeaderInterface {
	
	public final static int HEADER_NORMAL_SIZE = 10;
	public final static int HEADER_FOOTER_SIZE = 10;
	/**
	 * Upper limit for the decoded tag size, 3,145,728 bytes.
	 */
	public final static int HEADER_TAG_MAX_SIZE = 1024*1024*3;
	
	protected static final int HEADER_ID_LENGTH = 3; // bytes size
	protected static final int HEADER_VERSION_LENGTH = 2; // bytes size
	protected static final int HEADER_FLAG_LENGTH = 1; // bytes size
	protected static final int HEADER_SIZE_LENGTH = 4; // bytes size
	
	protected final static String HEADER_ID_NAME = "ID3";

	protected boolean mIsUnsynchronization = false;
	
	protected int mHeaderMagerVersion = -1;
	protected int mHeaderFullVersion;
	protected int mHeaderFlag;
	protected int mTagSize;
	protected int mExtendedTagSize = 0;
	protected int mFooterSize = 0;
	
	protected String mHeaderID;


	@Override
	public boolean doHeaderProcess(ID3FileStream ifs) throws IOException {
	

		boolean returnBool = false;
		byte[] temp;
		
		// Resets the sizes so a failed parse reports zero for them rather than values from an
		// earlier call.
		mTagSize = 0;
		mExtendedTagSize = 0;
		
		LLog.i("---------------------------------------");
		temp = ifs.readBySize(HEADER_ID_LENGTH);
		
		if(temp !=null) {
			mHeaderID = ByteOperation.convertToString(temp);
			LLog.i("Header V2X Tag name: " + mHeaderID, true);
		}
		
		if(temp == null || !mHeaderID.equals(HEADER_ID_NAME)) {
			LLog.e("Error: Not Available Header Infomation: Header ID>> " + mHeaderID);	
		} else {
			temp = ifs.readBySize(HEADER_VERSION_LENGTH);
			if(temp != null) {
				mHeaderFullVersion = ByteOperation.convertToInt(temp);
				// The first byte is the major version. The full version combines both bytes
				// through convertToInt.
				mHeaderMagerVersion = temp[0];
				LLog.i("Header Version= " + mHeaderMagerVersion);
			
				if(temp[0] >= 0xFF || temp[1] >= 0xFF) {// 2bytes, first checking.
					LLog.e("Error: Not Available Header Infomation: Header Version longer than 0xFF");
				} else {
					
					// Major versions outside 0 to 4 are rejected. Bytes 0x80 and above are
					// negative as Java bytes, so they fail the lower bound.
					if(temp == null || mHeaderMagerVersion < 0 || mHeaderMagerVersion > 4) {
						LLog.e("Error: Not Available Header Infomation: Header Version>> " + mHeaderMagerVersion);
					} else {
						/* 
						 * GET TYPE 추가 처리. ---> 이건 전제가 HEADER가 있다는 가정이 깔려야 한다.
						 * text type supports only versions 2 to 4.
						 * **/
						if((ID3Global.getType() == 4) && (mHeaderMagerVersion < 0x02 || mHeaderMagerVersion > 0x04 )) {
							LLog.e("Error: Not Available Header Infomation: GET TYPE TEXT isn't available Header Version>> " + mHeaderMagerVersion);
						} else {
							
							temp = ifs.readBySize(HEADER_FLAG_LENGTH);
							if(temp !=null) {
								mHeaderFlag = ByteOperation.convertToInt(temp);;
								LLog.i("Header Flag= "+ ((LLog.getIsJavProjectMode()) ? "0x" : mHeaderFlag));
								ByteOperation.printHEX(temp);
								
								// Masking with 0x80 gives either 0 or 128, so this tests only the
								// top flag bit.
								if((temp[0] & 0x80 ) > 1) {
									mIsUnsynchronization = true;
								}
							
								temp = ifs.readBySize(HEADER_SIZE_LENGTH);
								if(temp !=null) {
									// In a synchsafe size each byte carries seven bits. Example:
									// bytes 00 00 02 01 decode to 2*128+1 = 257.
									mTagSize = SyncSafeInteger.convertFromByteToInteger(temp);
									LLog.i("Header Size= " + mTagSize);
									
									ByteOperation.printHEX(temp);
								}
									
								
								if(temp[0] >= 0x80 || temp[1] >= 0x80 || temp[2] >= 0x80 || temp[3] >= 0x80) {
									LLog.e("Error: Not Available Header Infomation: Header SIZE longer than 0x80");
									LLog.e("Error: Header SIZE byteHeaderSize: " + mTagSize);
									ByteOperation.printHEX(temp);
								} else {

									// A decoded size outside 0 to HEADER_TAG_MAX_SIZE rejects the
									// header.
									if(temp == null || mTagSize < 0 || mTagSize > HEADER_TAG_MAX_SIZE ) {
										LLog.e("Error: Not Available Header Infomation: Header SIZE>> " + mTagSize);
									} else {
										returnBool = true;
										
										// A zero flag byte leaves nothing more to check, so the
										// header is accepted. Otherwise the version-specific
										// parser decides the result.
										if(mHeaderFlag > 0) {
											returnBool = processExtraHeader(ifs);
										}
										
										
									}
								}
							} else {
								LLog.e("Error: Not Available Header Infomation: Header Flag is null");
							}
						}
					}
				}
			}
		}

		return returnBool;
	}
	
	private boolean processExtraHeader(ID3FileStream ifs) throws IOException {
		HeaderParserV22 hp22;
		HeaderParserV23V24 hp2324;
		boolean isExtraOK = false;
		
		// The flag value is turned back into a byte array because both version-specific parsers
		// read its first element.
		byte[] tempCheckHeader = ByteOperation.convertFromInt(mHeaderFlag);
		if(tempCheckHeader != null) {
			// Major versions other than 2, 3 and 4 match no case, so isExtraOK stays false.
			switch(mHeaderMagerVersion) {
			case 2:
				hp22 = new HeaderParserV22(tempCheckHeader);
				isExtraOK = hp22.doHeaderProcess(ifs);
				break;
			case 3:
			case 4:
				hp2324 = new HeaderParserV23V24(tempCheckHeader, mHeaderMagerVersion);
				isExtraOK = hp2324.doHeaderProcess(ifs);
				if (isExtraOK) {
					// The extended header size is stored only when validation succeeded. The
					// footer size is set whenever the footer flag was recorded, even if validation
					// failed.
					setExtendedHeaderSize(hp2324.getExtendedHeaderSize());
				}
				if (hp2324.getExistFooter()) {
					setFooterSize(HEADER_FOOTER_SIZE);
				}
				break;
			}
		} else {
			isExtraOK = false;
		}
		
		return isExtraOK;
	}

	public int getTagSize() {
		return mTagSize;
	}
	
	public int getFullVersion() {
		return mHeaderFullVersion;
	}
	
	public int getMagerVersion() {
		return mHeaderMagerVersion;
	}
	
	public int getExtendedHeaderSize() {
		return mExtendedTagSize;
	}
	
	private void setExtendedHeaderSize(int size) {
		mExtendedTagSize = size;
	}
	
	public int getFooterSize() {
		return mFooterSize;
	}
	
	private void setFooterSize(int size) {
		mFooterSize = size;
	}
	

	public boolean getIsUnsynchronization() {
		return mIsUnsynchronization;
	}
}
