/*
 * Reads one 4-byte FLAC metadata block header from the stream and splits it into a last-block
 * flag, a block type and a 3-byte body length. The result is stored as an FLACDataHeader for
 * getFLACHeaderData.
 */
package com.almero.audiotag.flac.metadata;

import com.almero.audiotag.AudioFileStream;
import com.almero.audiotag.IReadTagFileStream;
import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.flac.data.FLACDataHeader;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * [FLAC Tag Reader @ METADATA_BLOCK_HEADER]<br>
 *
 */
public class FLACMetadataBlockHeader implements IReadTagFileStream {

	public static final int FLAC_HEADER_LENGTH 		= 4;

	public static final int BLOCKTYPE_STREAMINFO 	= 0;
	public static final int BLOCKTYPE_PADDING 		= 1;
	public static final int BLOCKTYPE_APPLICATION 	= 2;
	public static final int BLOCKTYPE_SEEKTABLE 	= 3;
	public static final int BLOCKTYPE_VORBISCOMMENT = 4;
	public static final int BLOCKTYPE_CUESHEET 		= 5;
	public static final int BLOCKTYPE_PICTURE 		= 6;
	
	private static final String TAG = "[FLACMetadataBlockHeader] ";
	
	private FLACDataHeader mFLACDataHeader;
	
	public FLACMetadataBlockHeader() {

	}
	
	@Override
	public boolean doReadTag(AudioFileStream afStream) throws IOException,
			ReadException {
		boolean ret = true;
		
		ByteBuffer headerBuffer = ByteBuffer.wrap(afStream.readBySize(FLAC_HEADER_LENGTH));
		headerBuffer.rewind();
		
		byte flag_and_type = headerBuffer.get();
		
		// The top bit is the flag and the low seven bits are the type. For example, 0x84 gives
		// flag 1 and type 4, meaning the last block is a Vorbis comment. The masks also remove the
		// sign extension of the byte.
		int flag = (flag_and_type & 0x00000080) >>> 7;
		int type = flag_and_type & 0x0000007F;
		
		byte[] lengthByte = new byte[3];
		
		headerBuffer.get(lengthByte);

		int length = ByteOperation.convertToInt(lengthByte);
		
		LLog.d(TAG + "FLAC header flag: " + flag + " type: " + type + " length: " + length);

		// Masking already bounds flag to 0..1 and type to 0..127, so in effect this check rejects
		// type 127. On rejection, the stored header keeps its previous value.
		if ((flag > 1) || (flag < 0) || (type < 0) || (type > 126)
				|| (length < 0)) {
			LLog.w(TAG + "FLAC Header has invalid value. flag: " + flag
					+ " type: " + type + " length: " + length);
			ret = false;
		} else {
			mFLACDataHeader = new FLACDataHeader(flag, type, length);
		}

		return ret;
	}

	public FLACDataHeader getFLACHeaderData() {
		return mFLACDataHeader;
	}
}
