/*
 * Walks the FLAC metadata blocks of a stream one header at a time, starting wherever the stream is
 * positioned, until a header carries the last-block flag. STREAMINFO and other blocks are skipped,
 * and their positions and presence are recorded in FLACTagGlobal. A VORBIS_COMMENT block is read
 * whole into a buffer and parsed by FLACMetadataBlockComment, and its FLACDataOld is kept for
 * getFLACReadedData.
 */
package com.almero.audiotag.flac.metadata;

import com.almero.audiotag.AudioFileStream;
import com.almero.audiotag.IReadTagFileStream;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.flac.FLACTagGlobal;
import com.almero.audiotag.flac.data.FLACDataHeader;
import com.almero.audiotag.flac.data.FLACDataOld;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
* [FLAC Tag Reader @ METADATA_BLOCK]<br>
*
*/
public class FLACMetadataBlock implements IReadTagFileStream {

	private static final String TAG = "[FLACMetadataBlock] ";

	private static final int METADATA_BLOCK_STREAMINFO_LENGTH = 34;

	private FLACDataOld mFLACDataOld;

	@Override
	public boolean doReadTag(AudioFileStream afStream) throws IOException,
			ReadException {

		while (true) {
			FLACMetadataBlockHeader metadataHeader = new FLACMetadataBlockHeader();

			LLog.i("------------------------------------------------");

			// An invalid header aborts the whole read with ReadException instead of returning
			// false.
			if (metadataHeader.doReadTag(afStream) == false) {
				LLog.e(TAG
						+ "FLAC Header parse is Error or Header is empty");
				throw new ReadException(TAG
						+ "FLAC Header parse is Error or Header is empty");
			}

			FLACDataHeader headerData = metadataHeader.getFLACHeaderData();

			LLog.d(TAG + "headerData.getType(): "
					+ headerData.getType());
			switch (headerData.getType()) {
			case FLACMetadataBlockHeader.BLOCKTYPE_STREAMINFO:

				FLACTagGlobal
						.setFlacStreamInfoBlockEnable(true);
				
				// STREAMINFO has a fixed 34-byte body, so the length from its header is not used
				// here.
				afStream.skip(METADATA_BLOCK_STREAMINFO_LENGTH);
				
				FLACTagGlobal
						.setStreamInfoMetaDataBlockEndPosition((int) afStream
								.getCurrentReadPosition());
				break;
			case FLACMetadataBlockHeader.BLOCKTYPE_VORBISCOMMENT:
			{
				int blockSize = headerData.getLength();
				
				FLACTagGlobal.setHasVorbisDataBlock(true);
				FLACTagGlobal.setVorbisDataSize(blockSize);
				// The start position is taken after the 4-byte header, so it points at the vendor
				// length field of the comment block.
				FLACTagGlobal.setVorbisDataStartPosition((int) afStream.getCurrentReadPosition());
				
				ByteBuffer blockBuffer = ByteBuffer.wrap(afStream.readBySize(blockSize));
				
				blockBuffer.rewind();
				
				FLACMetadataBlockComment commentReader = new FLACMetadataBlockComment();
				commentReader.doReadTag(blockBuffer);
				
				// If several comment blocks occur, the last one parsed replaces earlier results.
				mFLACDataOld = commentReader.getCommentData();
			}
			break;
			case FLACMetadataBlockHeader.BLOCKTYPE_APPLICATION:
			case FLACMetadataBlockHeader.BLOCKTYPE_CUESHEET:
			case FLACMetadataBlockHeader.BLOCKTYPE_PADDING:
			case FLACMetadataBlockHeader.BLOCKTYPE_PICTURE:
			case FLACMetadataBlockHeader.BLOCKTYPE_SEEKTABLE:
			default:
				FLACTagGlobal.setOtherDataBlockEnableCount(1);
				afStream.skip(headerData.getLength());
				break;
			}
			// last header escape routine
			if (headerData.getFlag() == 1) {
				break;
			}
		}

		LLog.d(TAG + "FLAC Metadata Parse END");

		return true;
	}

	/**
	 * Returns null until a VORBIS_COMMENT block has been read.
	 */
	public FLACDataOld getFLACReadedData() {
		return mFLACDataOld;
	}

}
