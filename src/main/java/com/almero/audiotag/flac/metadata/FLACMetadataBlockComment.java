/*
 * Parses the body of a Vorbis comment block from a buffer that begins at the block's first byte.
 * The body holds a little-endian vendor string length, the vendor string, a little-endian comment
 * count, and then that many length-prefixed KEY=value items. Each call to doReadTag starts a fresh
 * FLACDataOld, which receives the count, the count's offset and every item through putParsedData.
 */
package com.almero.audiotag.flac.metadata;

import com.almero.audiotag.IReadTagByteBuffer;
import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.flac.data.FLACDataOld;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * FLAC VORBIS COMMENT BLOCK를 파싱한다.
 *
 */
public class FLACMetadataBlockComment implements IReadTagByteBuffer {
	
	public static final int FIELD_VENDOR_STRING_LENGTH = 4;
	public static final int FIELD_COMMENT_LIST_LENGTH = 4;
	public static final int FIELD_COMMENT_LIST_ITEM_LENGTH = 4;

	private static final int MAX_COMMENT_LIST_ITEM_LENGTH = 10000000;
	
	private static final String TAG = "[FLACMetadataBlockComment] ";
	
	private FLACDataOld mFLACDataOld;
	
	@Override
	public boolean doReadTag(ByteBuffer buffer) throws IOException, ReadException {
		//read size of information
		
		mFLACDataOld = new FLACDataOld();
		
		byte[] bytes = new byte[FIELD_VENDOR_STRING_LENGTH];
		
		buffer.get(bytes);
		
		int information_length = ByteOperation.getIntLE(bytes);
	
		LLog.i(TAG + "information length: " + information_length);
		
		// The offset is absolute within the block, which is why the buffer must start at the block
		// start. The vendor string itself is skipped without being read.
		buffer.position(information_length + FIELD_VENDOR_STRING_LENGTH);
		mFLACDataOld.setPositionFrontOfCommentCount(buffer.position());
		
		bytes = new byte[FIELD_COMMENT_LIST_LENGTH];
		buffer.get(bytes);
		int comment_count = ByteOperation.getIntLE(bytes);
		
		LLog.i(TAG + "comment count: " + comment_count);
		mFLACDataOld.setCommentCount(comment_count);
		
		for(int i = 0; i < comment_count; i++) {
			
			// The recorded start is the offset of the 4-byte length prefix, while comment_length
			// counts only the text after it.
			int itemStartPosition = buffer.position();
			bytes = new byte[FIELD_COMMENT_LIST_ITEM_LENGTH]; 
			buffer.get(bytes);
			int comment_length = ByteOperation.getIntLE(bytes);
			
			// An item that claims more bytes than remain, or more than ten million, stops parsing
			// with ReadException.
			if((comment_length > buffer.remaining()) || (comment_length > MAX_COMMENT_LIST_ITEM_LENGTH)) {
				//FLAC Error!!!
				String err_msg = TAG + "comment list item length is longer than buffer remain or max length: " + comment_length + "/" + buffer.remaining();
				LLog.e(err_msg);
				throw new ReadException(err_msg);
			}
			
			bytes = new byte[comment_length];
			buffer.get(bytes);
			
			String comment_item = ByteOperation.convertToString(bytes, 512);
			
			mFLACDataOld.putParsedData(itemStartPosition, comment_length, comment_item);
		}
		return true;
	}
	
	public FLACDataOld getCommentData() {
		return mFLACDataOld;
	}
}
