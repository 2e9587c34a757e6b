/*
 * Writes edited ID3 tags into the audio file at mPath, using tag layout values that ID3Global
 * already holds from an earlier read: version, header, tag and padding sizes, audio start and the
 * unsynchronization flag. doProcess reads every byte before the audio into a buffer. writeV2Data
 * then picks a path by write type and version: a 128-byte V1 tag written at the end, an existing
 * V2 tag rebuilt frame by frame, or a new V2.3 tag put in front of the audio. A rebuilt tag that
 * keeps its old length is written over the file in place; a longer one is written with the audio
 * into a temp file that then takes the original's name. mConvertedData must be built, by
 * getTagGapSize or writeV2NewWrite, before any frame bytes are added.
 */
package com.almero.parser.id3;

import com.almero.parser.id3.data.Data;
import com.almero.parser.id3.data.ID3Data;
import com.almero.parser.id3.data.ID3NewTextDataV1;
import com.almero.parser.id3.data.ID3NewTextDataV2;
import com.almero.parser.id3.data.ID3OldTextDataV1;
import com.almero.parser.id3.data.ID3OldTextDataV2;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.exception.WriteException;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.FileUtil;
import com.almero.parser.id3.utils.LLog;
import com.almero.parser.id3.utils.SyncSafeInteger;
import com.almero.parser.id3.utils.Unsynchronization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 
 * This is the way as follows
 * - Make new ID3 V2 Frame data
 * - Make body area data and bodyBuffer have all of them added
 * - bodyBuffer will added padding ended amount of gap on end of body area
 * - Get old buffer and take header data from it
 *   - getHeaderData() : headerBuffer
 * - Combine headerBuffer and bodyBuffer
 * - If the new tag fits in the old tag area, it is written over the file directly
 *   - writeOnFile()
 * - Otherwise it is written to a temp file with the audio data, 
 *   and the temp file replaces the original one
 *   - writeOnTempFile()
 * 
 */
public class ID3WriteParser extends ID3BaseParser{
	
	/**
	 * Values requested by the caller; they are combined with the old frames into mConvertedData
	 * and turned into a V1 tag by writeV1NewWrite.
	 */
	private ID3Data mNewData;
	/**
	 * Frames of the existing V2 tag in insertion order; changeFrameData copies the gap from the
	 * current buffer position to each entry in turn, so entries must come in ascending file
	 * position or the gap length turns negative.
	 */
	private LinkedHashMap<Integer, ID3OldTextDataV2> mOldV2DataArray;
	/**
	 * Fields of the existing V1 tag; writeV1NewWrite throws WriteException when this is null.
	 */
	private ID3OldTextDataV1 mOldV1Data;
	/**
	 * Chooses the branch in writeV2Data; only WRITE_TYPE_V1 and WRITE_TYPE_V2 are handled, and any
	 * other value makes it throw.
	 */
	private int mWriteType = 0;
	
	/**
	 * Frame bytes and write flags built from mNewData and mOldV2DataArray; null until
	 * getTagGapSize or writeV2NewWrite runs.
	 */
	private ID3NewTextDataV2 mConvertedData;
	
	/**
	 * getType goes to the base parser together with the path; the other arguments are only stored,
	 * and nothing is read or written until doProcess.
	 */
	public ID3WriteParser(String path, int getType, ID3Data newData, 
			LinkedHashMap<Integer, ID3OldTextDataV2> oldData, ID3OldTextDataV1 oldV1Data, int writeType) {
		super(path, getType);
		
		mNewData = newData;
		mOldV2DataArray = oldData;
		mOldV1Data = oldV1Data;
		mWriteType = writeType;
				
	}
	
	@Override
	public int getResultCode(){		
		return getCode();
	}

	/**
	 * Writing produces no tag data, so this returns null and only the result code reports the
	 * outcome.
	 */
	@Override
	public ID3Data getResultData(String path) { 
		LLog.w("Write Process don't have result data");
		return null;
	}
	
	/**
	 * Runs the whole write and reports through the result code: 0 once the write completes, -1
	 * when any exception escapes, after printing its stack trace.
	 */
	@Override
	public void doProcess() {
		
		ByteBuffer oldBuffer = null;  
		ByteBuffer newBuffer = null;
		
		File file = new File(mPath);	
		
		try {
			if(preCheck(file)){
		
				// Version 2, 3 or 4 means an existing V2 tag was found; for any other value
				// oldBuffer stays null and endTagPos stays 0, which the new-tag and V1 branches
				// never read.
				int version = ID3Global.getMP3Version();
				
				long endTagPos = 0;
				long fileSize = file.length();
				
				switch (version) {
				case 2:
				case 3:
				case 4:
					/**  Get Audio start position : it is same between old audio start position and new audio start position */
					endTagPos = ID3Global.getAudioStartPos();
					// Holds everything before the audio start in memory: header, frames, padding
					// and any other bytes of the old tag. The rewind leaves position 0, which
					// writeV2OverWrite marks and later resets to for the header.
					oldBuffer = getOldBuffer(file, endTagPos);
					oldBuffer.rewind();
					break;
				default:
					break;
				}
				
				writeV2Data(file, oldBuffer, newBuffer, fileSize, endTagPos, version);
				
			}else{
				setCode(-6000);
			}
			
			setCode(0);        
			LLog.i("*****************************************************************", true);        
			LLog.i("********************* ID3 Write Complete! ***********************", true);        
			LLog.i("*****************************************************************", true);
		}catch (Exception e) {
			e.printStackTrace();
			setCode(-1);
			LLog.e("*****************************************************************");        
			LLog.e("************************ ID3 Write Fail *************************");        
			LLog.e("*****************************************************************");
		}
		
	}

	/**
	 * With WRITE_TYPE_V2 and no recognised V2 version, a new tag is made only when the version is
	 * -1 and an audio start is known; any other state falls back to writing a V1 tag.
	 */
	private void writeV2Data(File file, ByteBuffer oldBuffer, ByteBuffer newBuffer, long fileSize, long endTagPos, int version) throws Exception{
		
		printCondition();
		
		long audioPosition = ID3Global.getAudioStartPos();

		LLog.d("-------------------------------------------------------------");

		switch (mWriteType) {
		case WRITE_TYPE_V1:
			/** V1 tag should write no matter what ID3V2 version is there.
				If V1 version is available, it will be overwritten on that area,
				If not, it will be insert on end of file */ 
			LLog.d("WRITE: Write V1 Tag", true);
			writeV1NewWrite(file);
			break;

		case WRITE_TYPE_V2:

			if(version > 1 && version < 5){
				LLog.d("WRITE: Exist V2 Version. Change ID3 V2 TAG", true);
				writeV2OverWrite(file, oldBuffer, newBuffer, endTagPos, version);
				
			}else if(ID3Global.getMP3Version() == -1 && audioPosition >= 0 ){
				LLog.d("WRITE: Not exist V2 Version. Make NEW ID3 V2 TAG", true);
				writeV2NewWrite(file, newBuffer, audioPosition); 
				
			}else{
				LLog.d("WRITE: Write V1 Tag", true);
				writeV1NewWrite(file);
			}
			break;
			
		default:
			throw new WriteException("Can not find any write mode"); 
		}
		
		LLog.d("-------------------------------------------------------------");
		
	}
	
	/**
	 * Rebuilds an existing V2 tag. The body is filled in a fixed order: new frames, old frames
	 * with replacements, remaining old bytes, optional unsynchronization, then zero padding. Its
	 * size is fixed in advance from gapSize, the extra bytes the new frames need, so the last step
	 * can check that the buffer came out exactly full.
	 */
	private void writeV2OverWrite(File file, ByteBuffer oldBuffer, ByteBuffer newBuffer, long endTagPos, int version) throws Exception{
		try {	
			
			// This call also builds mConvertedData, which every later frame step reads, so it has
			// to come first.
			long gapSize = getTagGapSize();
			long headerSize = ID3Global.getHeaderSize();
			long originalPaddingSize = ID3Global.getPaddingSize();
			long makePaddingSize = originalPaddingSize;
			
			int bodySize = 0;		
			boolean canByteOverWriteByPadding = false;
			
			/** 
			 * 'makePaddingSize' is supposed to change gapSize
			 * If makePaddingSize is over 0, it means it can ByteOverWrite
			 * If makePaddingSize is under 0, it can't ByteOverWrite
			 * */			
			if(gapSize <= 0L){
				/** Original size is larger than new size need (Smaller need = gapSize is under 0)*/
				bodySize = (int) (endTagPos - ID3Global.getHeaderSize());
				// Example: endTagPos 1034, headerSize 10, padding 200 and gapSize -20 give
				// bodySize 1024 and makePaddingSize 220, so the tag keeps its length and the 20
				// freed bytes become padding.
				makePaddingSize += (-1L * gapSize); //After add all of information, rest of size is added on padding
				
			}else{
				int checkGap = 0;	// If originalPaddingSize is over gapSize, then change it to "bodySize"
				// The padding must be strictly larger than the gap; with padding 50 and gap 50 the
				// else branch is taken and the file is rewritten through a temp file.
				if(originalPaddingSize > 0L && originalPaddingSize > gapSize){
					checkGap = 1;
				}
								
				if(checkGap == 1){
					/**Case: the original padding covers the gap,
					 * 'bodySize' is variable included changed paddingSize
					 * 'gapSize' is values that must be increased in the original file size
					 * 'makePaddingSize' is variable that notifies byteOverwrite
					 * (Even though it is smaller than gap, byteOverwriting can be done
					 * when MakePaddingSize value is greater than 0)
					 * 
					 * ---------- oldBuffer ------------    *(headerSize -> origianlPadding)
					 * oriHeader|oriFrames|oriPadding
					 * ---------- newBuffer -----------------------    *(bodySize -> makePadding)
					 * newHeader|newFrames|addedOldOtherData|makePadding
					 */
					LLog.d("Padding cover the gapSize! " +
							"originPadding/gapsize: " + originalPaddingSize + "/" + gapSize);
					
					bodySize = (int) (endTagPos - ID3Global.getHeaderSize());
					// Example: padding 200 and gapSize 50 leave bodySize at 1024 (endTagPos 1034,
					// header 10) and makePaddingSize at 150, so the new frames eat into the
					// padding and the tag keeps its length.
					makePaddingSize = makePaddingSize - gapSize;
					canByteOverWriteByPadding = true;
					
				}else{
					/**Case: the gap is bigger than the original padding,
					 * 'bodySize' is variable included changed paddingSize
					 * 'gapSize' is bigger than paddingSize, so it should be changed on tempFile
					 * 
					 * ---------- oldBuffer ------------    * (headerSize -> (origianlPadding + otherData))
					 * oriHeader|oriFrames|oriPadding|otherData
					 * ---------- newBuffer ------------------------    *(bodySize: gap add on oldBody size -> paddingSize)
					 * newHeader|newFrames|addedOldOtherData|makePadding
					 */
					bodySize = (int) ( (endTagPos + gapSize) - ID3Global.getHeaderSize() - originalPaddingSize );
					// Example: endTagPos 1034, header 10, padding 200 and gapSize 300 give
					// bodySize 1124 with no padding, 100 bytes more than the old 1024; the -1
					// later selects the temp-file write and a larger size field.
					makePaddingSize = -1L; // it means 'tagSize' beyond 'originalTagSize'
				}
			}

			LLog.d("endTagPos: " + endTagPos +
					" gapSize: " + gapSize +
					" headerSize: " + headerSize +
					" bodySize: " + bodySize +
					" makePaddingSize: " + makePaddingSize);

			// oldBuffer is at 0 here after the rewind in doProcess; the mark lets reset return
			// there to read the old header once the body is built.
			oldBuffer.mark();			
			// Old frame positions are offsets from the file start, so reading the body begins just
			// past the header.
			oldBuffer.position((int)headerSize); 
			
			// A put past bodySize throws BufferOverflowException, and addPaddingAndCheckBuffer
			// throws if the buffer does not end up filled exactly.
			ByteBuffer bodyBuffer = ByteBuffer.allocate(bodySize);  
			bodyBuffer.rewind();
			
			// New frames go in front, ahead of everything copied from oldBuffer.
			addNewFrameData(bodyBuffer);
			
			changeFrameData(oldBuffer, bodyBuffer);
			
			// Copies what lies after the last handled frame up to the start of the old padding;
			// the old padding is left out because new padding is added below.
			addOtherData(oldBuffer, bodyBuffer, endTagPos, originalPaddingSize);
			
			if( version != 4             // V2.4 tag is not unsynchronized here
					&& ID3Global.getUnsynchronization()
					&& Unsynchronization.isRequiresUnsynchronization(bodyBuffer.array())){
				
				// Only the bytes written so far are unsynchronized, leaving the unfilled padding
				// area out; unSyncGap is the number of bytes the insertion added, and it is taken
				// out of the padding.
				byte[] newBodyByte = Unsynchronization.insertUnsynchronization(Arrays.copyOf(bodyBuffer.array(), bodyBuffer.position()));
				int unSyncGap = ( newBodyByte.length -  bodyBuffer.position());
				
				LLog.w("Unsynchronization gap Size: " + unSyncGap);
				
				makePaddingSize = makePaddingSize - unSyncGap;
				// If the padding cannot absorb the growth the tag becomes longer, so bodySize
				// follows the new length and the negative padding later forces the temp-file path.
				// Example: padding 10 and 15 inserted bytes give -5.
				if(makePaddingSize < 0L){
					bodySize = newBodyByte.length;
				}
				bodyBuffer.clear();
				
				// With padding left, the new buffer holds exactly the unsynchronized bytes plus
				// that padding, which addPaddingAndCheckBuffer then fills; with zero or less it
				// holds only the bytes.
				if(makePaddingSize > 0L ){
					bodyBuffer = ByteBuffer.allocate((int)(newBodyByte.length + makePaddingSize));
				}else{
					bodyBuffer = ByteBuffer.allocate(newBodyByte.length);
				}
				bodyBuffer.rewind();
				bodyBuffer.put(newBodyByte);
				
				LLog.w("Unsynchronization change values >> bodySize: " + bodySize + " paddingSize: " + makePaddingSize);

			}
			
			addPaddingAndCheckBuffer(bodyBuffer, makePaddingSize);
			
			// Back to offset 0 so getHeaderData copies the old header bytes, keeping the flags and
			// any further bytes counted in headerSize.
			oldBuffer.reset();
			
			ByteBuffer headerBuffer; 
			
			// A non-negative padding means the tag keeps its old size field. Otherwise the growth
			// of the body is added to it.
			if(makePaddingSize >= 0L){
				headerBuffer = getHeaderData(oldBuffer, 0L, headerSize);
			}else{				
				/** Make TagSize that is the body growth added to originalTagSize */
				headerBuffer = getHeaderData(oldBuffer, bodySize - (endTagPos - headerSize), headerSize);
			}		
					
			// In both in-place cases bodySize equals endTagPos minus headerSize, so the combined
			// buffer is exactly as long as the old tag region. In the grown example of 1124 body
			// bytes, the size field is raised by 1124 - 1024 = 100.
			ByteBuffer combinedBuffer = ByteBuffer.wrap(new byte[(int) (bodySize + headerSize)]);
			combinedBuffer.rewind();
			
			headerBuffer.rewind();
			bodyBuffer.rewind();
			
			combinedBuffer.put(headerBuffer);
			combinedBuffer.put(bodyBuffer);

			// A tag that grew cannot fit before the audio, so it is written with a copy of the
			// audio into a temp file; otherwise only the tag bytes at the file start are
			// overwritten.
			if((gapSize > 0 && !canByteOverWriteByPadding) || makePaddingSize < 0L){
				//Make same file for writing temp > combine new field data > and setLastModify
				LLog.d("Write Mode: FILE OVERWRITE", true);
				writeOnTempFile(file, combinedBuffer, ID3Global.getAudioStartPos());				
			}else{
				LLog.d("Write Mode: BYTE OVERWRITE", true);
				writeOnFile(combinedBuffer);
			}
			
		}catch (Exception e) {
			throw e;
		}
		
	}
	
	/**
	 * Puts a fresh V2.3 tag in front of the audio of a file that has no V2 tag. The buffer is 10
	 * header bytes plus the frame total, and the audio from audioPosition is copied behind it
	 * through a temp file.
	 */
	private void writeV2NewWrite(File file, ByteBuffer newBuffer, long audioPosition) throws Exception{
		
		// This must exist before addNewFrameData, which reads only this object.
		mConvertedData = new ID3NewTextDataV2(mNewData, mOldV2DataArray);
		
		long newFrameSize = mConvertedData.getTotalSize();		
		LLog.e("newFrameSize: " + newFrameSize);
		
		// 10 byte tag header + frames
		ByteBuffer buffer = ByteBuffer.allocate((int) (10L + newFrameSize));
		buffer.rewind();
		
		makeHeaderData(buffer, newFrameSize);
		
		addNewFrameData(buffer);

		writeOnTempFile(file, buffer, audioPosition);
		
	}
	
	/**
	 * Writes the 128-byte V1 tag built from mNewData and mOldV1Data directly into the file,
	 * replacing an existing V1 tag or appending one, without touching any V2 tag.
	 */
	private void writeV1NewWrite(File file) throws Exception{
		
		if(mOldV1Data == null){
			throw new WriteException("Old V1 tag data is null");
		}
		
		if(preCheck(file)){		
			
			FileChannel fcOut = null;
			FileLock fileLock = null;
			try {
				
				// With "rws" each write reaches the storage device, content and metadata, before
				// it returns. The lock is taken before the tag is built, so a lock held by another
				// program stops the write early.
				fcOut = new RandomAccessFile(file, "rws").getChannel();
				fileLock = getFileLockForWriting(fcOut, file.getPath());
				
				ID3NewTextDataV1 data = new ID3NewTextDataV1(mNewData, mOldV1Data);
								
				ByteBuffer bb = ByteBuffer.wrap(data.getV1FullTagByte());
				bb.rewind();
				
				if (ID3Global.getV1TagAvailable()) {
					LLog.d("WRITE: V1 tag mode >> CHANGE OVERWRITE");
					// A V1 tag takes the last 128 bytes of the file, so writing here replaces it
					// in place and the file length stays the same.
					fcOut.position(file.length() - 128L);
					
				} else {
					LLog.d("WRITE: V1 tag mode >> INSERT END OF FILE");
					fcOut.position(file.length());
				}
				
				fcOut.write(bb);
				
			} catch (Exception e) {
				throw e;
			} finally {
				// The lock is released before the channel is closed; a null lock is skipped when
				// no lock was obtained.
				if(fcOut != null){
					if (fileLock != null) {
						fileLock.release();
					}
			        if(fcOut.isOpen()) {
			        	fcOut.close();
			        }
				}
			}
		}
	}
	
	/**
	 * Fills the rest of the body with zero bytes and then demands that the buffer be exactly full;
	 * a zero or negative makePadding adds nothing, so in that case the body must already be full.
	 * Example: capacity 1024, position 874 and makePadding 150 end at 1024 and pass; any other
	 * count throws WriteException.
	 */
	private void addPaddingAndCheckBuffer(ByteBuffer bodyBuffer, long makePadding) throws Exception{
		
		int byteBufferSize = bodyBuffer.array().length;
		
		LLog.i("addPadding bodyBuffer.array().length: " + byteBufferSize);
		LLog.i("addPadding bodyBuffer.position() START: " + bodyBuffer.position());
		LLog.i("addPadding bodyBuffer possible add: " + (byteBufferSize - bodyBuffer.position()));
		LLog.i("addPadding makePadding: " + makePadding);

		if(makePadding > 0){
			bodyBuffer.put(new byte[(int) makePadding]);
		}
		
		LLog.i("addPadding bodyBuffer.position() END: " + bodyBuffer.position());
		
		if( (byteBufferSize != bodyBuffer.position()) ){
			throw new WriteException("addPadding() bodyBuffer no reach the end position");
		}
		
	}

	/**
	 * Return header buffer that added new changed gap value
	 * @param oldBuffer
	 * @param gapSize
	 * @param headerSize
	 * @return ByteBuffer
	 * @throws Exception 
	 */
	private ByteBuffer getHeaderData(ByteBuffer oldBuffer, long gapSize, long headerSize) throws Exception {

		// Reads headerSize bytes from oldBuffer's current position, which must be the start of the
		// tag.
		byte[] oldHeaderByte = new byte[(int)headerSize];
		oldBuffer.get(oldHeaderByte);
		ByteOperation.printHEX("putHeaderData OLD:", oldHeaderByte);
		
		// The tag size recorded by the earlier read plus the growth; a gapSize of 0 rewrites the
		// same value.
		long newHeaderSize = ID3Global.getTagSize() + gapSize;
		byte[] newHeaderByte = SyncSafeInteger.convertFromIntegerToByte((int)newHeaderSize);
		
		// tag size takes the 4 bytes after the 6 byte header start
		for(int i = 0; i < 4; i++){
			oldHeaderByte[i + 6] = newHeaderByte[i];
		}
	
		ByteOperation.printHEX("putHeaderData NEW:", oldHeaderByte);
		
		return ByteBuffer.wrap(oldHeaderByte);
	}
	
	private void makeHeaderData(ByteBuffer newBuffer, long newFrameSize) throws Exception{
		
		byte[] defaultHeaderByte = {(byte) 0x49, 0x44, 0x33, 0x03}; //ID3, V2, version 3
		// The two zero bytes fill the revision byte and the flags byte, so with the 4 size bytes
		// the header is the standard 10 bytes.
		byte[] flagByte = new byte[2];
		// The size counts only the frames, not the 10 header bytes, and is stored through
		// SyncSafeInteger.
		byte[] tagSizeByte = SyncSafeInteger.convertFromIntegerToByte((int) newFrameSize);
		
		newBuffer.put(defaultHeaderByte);
		newBuffer.put(flagByte);		
		newBuffer.put(tagSizeByte);		
		
	}
	
	/**
	 * Puts the frames that don't exist in the old tag yet
	 * @param newBuffer
	 */
	private void addNewFrameData(ByteBuffer newBuffer) throws Exception {

		/** add TITLE data*/
		if(mConvertedData.getIsWriteTitle() && mConvertedData.getIsNewTitle()){
			
			// Only frames that are both marked for writing and new to the tag are put here, in the
			// order title, album, artist, genre, track. Marked frames that are not new are
			// replaced in place by changeFrameData instead.
			newBuffer.put(mConvertedData.getTitleByte());
			LLog.e("addNewFrameData >> TITLE");
		}
		
		/** add ALBUM data*/		
		if(mConvertedData.getIsWriteAlbum() && mConvertedData.getIsNewAlbum() ){
			
			newBuffer.put(mConvertedData.getAlbumByte());
			LLog.e("addNewFrameData >> ALBUM");
		}
		
		/** add ARTIST data*/		
		if(mConvertedData.getIsWriteArtist() && mConvertedData.getIsNewArtist() ){
			
			newBuffer.put(mConvertedData.getArtistByte());
			LLog.e("addNewFrameData >> ARTIST");
		}
		
		/** add GENRE data*/	
		if(mConvertedData.getIsWriteGenre()&& mConvertedData.getIsNewGenre() ){
			
			newBuffer.put(mConvertedData.getGenreByte());
			LLog.e("addNewFrameData >> GENRE");
		}

		/** add TRACK data*/	
		if(mConvertedData.getIsWriteTrack() && mConvertedData.getIsNewTrack() ){
			
			newBuffer.put(mConvertedData.getTrackByte());
			LLog.e("addNewFrameData >> TRACK");
		}

	}
	
	private void changeFrameData(ByteBuffer oldBuffer, ByteBuffer bodyBuffer) throws Exception{
		
		/** frame header size: 10 byte, 6 byte for V2.2 */
		int extraPos = getExtraPosition();
		
		/** Adding all new and old frame datas*/
		Iterator<ID3OldTextDataV2> iterator = mOldV2DataArray.values().iterator();

		// For each old frame, copies oldBuffer up to the frame's start. A type marked for writing
		// is replaced by the new bytes and skipped in oldBuffer, and a known but unmarked frame is
		// copied whole. An unknown type is copied only up to its start, so its bytes go out with
		// the next gap or in addOtherData.
		while(iterator.hasNext()){
			
			ID3OldTextDataV2 old = iterator.next();

			int oldBufferPos = oldBuffer.position(); 
			int mustReadposition = old.getPosition();
			// The bytes between oldBuffer's position and this frame's start, such as frames not
			// listed in the map; the count is negative, and allocation fails, if the frame lies
			// behind the current position.
			int oldBufferReadSize = (mustReadposition - oldBufferPos);
			boolean isWrite = false;

			byte[] writeByte = null;

			LLog.i("-----------------------------------------------------");
			LLog.i("START oldBuf    position: " + oldBufferPos);
			LLog.i("START oldFrame  position: " + mustReadposition);
			LLog.i("START oldBuffer readSize: " + oldBufferReadSize);
			
			switch (old.getType()) {
			
			case Data.TYPE_TITLE:
				if(mConvertedData.getIsWriteTitle()){
					writeByte = mConvertedData.getTitleByte();
					isWrite = true;
				}else{
					// Extends the copy over the whole old frame, its frameSize plus the frame
					// header length from extraPos. Example: position 10 and a V2.3 frame at 10
					// with frameSize 20 give 30 bytes, leaving oldBuffer at 40.
					oldBufferReadSize = (old.getFrameSize() + extraPos + oldBufferReadSize);					
				}
				break;
				
			case Data.TYPE_ALBUM:
				if(mConvertedData.getIsWriteAlbum()){
					writeByte = mConvertedData.getAlbumByte();
					isWrite = true;
				}else{
					oldBufferReadSize = (old.getFrameSize() + extraPos + oldBufferReadSize);
				}

				break;
				
			case Data.TYPE_ARTIST:
				if(mConvertedData.getIsWriteArtist()){
					writeByte = mConvertedData.getArtistByte();
					isWrite = true;
				}else{
					oldBufferReadSize = (old.getFrameSize() + extraPos + oldBufferReadSize);					
				}

				break;
				
			case Data.TYPE_GENRE:
				if(mConvertedData.getIsWriteGenre()){
					writeByte = mConvertedData.getGenreByte();
					isWrite = true;
				}else{
					oldBufferReadSize = (old.getFrameSize() + extraPos + oldBufferReadSize);	
				}

				break;
				
			case Data.TYPE_TRACK:
				if(mConvertedData.getIsWriteTrack()){
					writeByte = mConvertedData.getTrackByte();
					isWrite = true;
				}else{
					oldBufferReadSize = (old.getFrameSize() + extraPos + oldBufferReadSize);					
				}

				break;
				
			default:
				break;
				
			}
			
			LLog.i("Middle oldBuffer readSize: " + oldBufferReadSize);

			byte[] gapByte = new byte[oldBufferReadSize];
			oldBuffer.get(gapByte);		
			bodyBuffer.put(gapByte);
			
			LLog.w("Middle oldBuf position: " + oldBuffer.position());

			if(isWrite && writeByte != null ){
				
				LLog.w("OVER WRITE: " + old.getTypeName());

				LLog.w("bodyBuffer SIZE: " + bodyBuffer.array().length);
				LLog.w("bodyBuffer POSITION: " + bodyBuffer.position());
				LLog.w("writeByte size: " + writeByte.length);
				
				bodyBuffer.put(writeByte);
				
				// Skips the replaced old frame: for a frame at 10 with frameSize 20 and a 10-byte
				// header, oldBuffer moves to 40, whatever length the new frame has.
				int nextOldBufferPos = old.getPosition() + (old.getFrameSize() + extraPos);
				oldBuffer.position(nextOldBufferPos);	

			}else{
				
				LLog.w("NOT WRITE: " + old.getType());

			}
			
			LLog.i("END newBuf position: " + bodyBuffer.position());
			LLog.i("END oldBuf position: " + oldBuffer.position());
		}
	}
	
	/**
	 * Writes the whole tag buffer from offset 0 of the file over the old tag; the caller uses it
	 * only when the buffer is exactly as long as the old tag region, so the audio that follows is
	 * unchanged.
	 */
	private void writeOnFile(ByteBuffer newBuffer) throws Exception{
    
    	if(newBuffer == null){
    		throw new WriteException("writeOnFile() newBuffer is not available");
    	}
    	
    	FileChannel fcOut = null;
    	FileLock fileLock = null;
    	
    	File file = new File(mPath);
    	try{
    		
    		if(file == null || !file.exists()){
    			throw new WriteException("writeOnFile() File isn't exist. path: " + mPath);
    		}
    		if(!file.canRead() || !file.canWrite()){
    			throw new WriteException("writeOnFile() File can't access >> Read or Write. path: " +mPath);				
    		}
        	
        	// A fresh channel starts at position 0, so no seek is needed before the write.
        	fcOut = new RandomAccessFile(file, "rws").getChannel();
			fileLock = getFileLockForWriting(fcOut, file.getPath());
    		newBuffer.rewind();

    		fcOut.write(newBuffer);
    		
    	}catch(Exception e){
    		throw e;
    		
    	}finally{
    		if(fcOut != null){
    			if (fileLock != null) {
    				fileLock.release();
    			}
    	        if(fcOut.isOpen()) {
    	        	fcOut.close();
    	        }
    		}
    	}
    }
	
	/**
	 * Copies old bytes from oldBuffer's position up to where the original padding starts, at
	 * endTagPos minus originalPadding. Example: position 600, endTagPos 1034 and padding 200 copy
	 * 234 bytes; a position past 834 gives a negative count and throws WriteException.
	 */
	private void addOtherData(ByteBuffer oldBuffer, ByteBuffer bodyBuffer, long endTagPos, long originalPadding) throws Exception{
		
		/** Init: check remain amount of size*/
		long newBufferPossibleAdd = (bodyBuffer.array().length - bodyBuffer.position());
		long otherDataRemain = endTagPos - (oldBuffer.position() + originalPadding);
		
		LLog.i("addOtherData() end tag position       : " + endTagPos);
		LLog.i("addOtherData() otherData remain       : " + otherDataRemain);
		LLog.i("addOtherData() newBuffer possible add : " + newBufferPossibleAdd);		
		
		if(otherDataRemain < 0){
			throw new WriteException("'oldBuffer remain size' is under 0");
		}		
		
		byte[] otherData = new byte[(int) otherDataRemain];
		oldBuffer.get(otherData);
		bodyBuffer.put(otherData);
		
	}
    
    /**
     * Builds the new file as the tag bytes followed by everything from audioStart to the old end,
     * then swaps it in with replaceFile while keeping the old modification time. A failure while
     * copying the audio or swapping deletes the temp file before the exception goes on.
     */
    private void writeOnTempFile(File file, ByteBuffer newBuffer, long audioStart) throws Exception{
    	
    	LLog.i("writeOnTempFile() audioStart: " + audioStart);
    	
    	File paddedFile = null;
    	FileChannel fcIn = null;
    	FileChannel fcOut;
    	
    	try {
			// The temp file is made in the original's directory, so the later rename stays within
			// one file system.
			paddedFile = File.createTempFile(FileUtil.getBaseFilenameForTempFile(file), 
					".new", file.getParentFile());
			
			LLog.i("Created temp file:" + paddedFile.getName() + " for " + file.getName());
			
		} catch (Exception e) {
			throw new WriteException("Can not make temp file: " + mPath);
		}
		
		try {
			fcOut = new FileOutputStream(paddedFile).getChannel();
    		newBuffer.rewind();

    		// Tag bytes come first, and the audio is appended behind them through the same
    		// channel.
    		fcOut.write(newBuffer);
		} catch (FileNotFoundException fnfe) {
			throw new WriteException("Can not modify temp file in folder");
		}
		try {
			fcIn = new FileInputStream(file).getChannel();
    		
    		final long audiolength = file.length() - audioStart;
            
            LLog.i("writeOnTempFile() Audio length: " + audiolength);
            
            // audio over 10MB is copied in chunks
            if(audiolength > 10485760L) {
	            fcIn.position(audioStart);
	            
	            final long noOfChunks = (audiolength / 10485760L);
	            final long lastChunkSize = (audiolength % 10485760L);
				long audioWrite = 0L;
				
				for (int i = 0; i < noOfChunks; i++) {		            
					ByteBuffer bb = ByteBuffer.allocate(10485760);
					fcIn.read(bb);
		    		bb.rewind();

		    		audioWrite += fcOut.write(bb);		            
					
				}
				
			    ByteBuffer restBB = ByteBuffer.allocate((int) (lastChunkSize));
			    fcIn.read(restBB);
	    		restBB.rewind();

	    		audioWrite += fcOut.write(restBB);	    		
	    		
				LLog.i("audioWrite: " + audioWrite);
				LLog.i("audiolength: " + audiolength);
				
				// The bytes written must equal the audio length; a short read shows up here as a
				// smaller count and aborts before the original file is touched.
				if (audioWrite != audiolength) {
					if(paddedFile != null){
						paddedFile.delete();
					}
					throw new RuntimeException("It is differnt audioWrite size to audiolength");
				}
            } else {
            	
				fcIn.position(audioStart);
            	
            	ByteBuffer bb = ByteBuffer.allocate((int) audiolength);
				fcIn.read(bb);
	    		bb.rewind();
	    		
	    		long audioWrite = fcOut.write(bb);	    		
	    		
				LLog.i("audioWrite: " + audioWrite, true);
				LLog.i("audiolength: " + audiolength, true);
				
				if (audioWrite != audiolength) {
					if(paddedFile != null){
						paddedFile.delete();
					}
					throw new RuntimeException("It is differnt audioWrite size to audiolength");
				}
            }
            
            // Read before replaceFile, since afterwards this path names the new file.
            long lastModified = file.lastModified();
            
			// Both channels are closed before the renames, so every write has gone through and no
			// handle to either file stays open during the swap.
			if (fcIn != null && fcIn.isOpen()) {
				fcIn.close();
			}
	        if(fcOut != null && fcOut.isOpen()) {
	        	fcOut.close();
	        }
            
            replaceFile(file, paddedFile);
           
            file.setLastModified(lastModified); // Will be set new file last modify time same with old file
            
		} catch (Exception e) {
            if(paddedFile != null){
            	paddedFile.delete();
            }
            throw e;
		} finally {
			try{				
				if (fcIn != null && fcIn.isOpen()) {
					fcIn.close();
				}
		        if(fcOut != null && fcOut.isOpen()) {
		        	fcOut.close();
		        }
			}catch(Exception e){
				throw new WriteException("Closing channels and locks error");
			}
        }
		
	}
    
    /**
     * Swaps the temp file in by renames: the original goes to a free backup name, the temp file
     * takes the original name, then the backup is deleted. Backup names try the base plus ".old",
     * then ".old1", ".old2" and so on. If the second rename fails, the backup is renamed back and
     * the temp file deleted, so the original is back in place unless that restore also fails.
     */
    private void replaceFile(File originalFile, File newFile) throws Exception{
    	LLog.i("replaceFile()");

    	File originalFileBackup;
    	boolean renameOriginalResult;
    	boolean renameResult;
    	boolean deleteResult;
    	
        // Rename original file to backup file
        String originalFilePath = originalFile.getAbsoluteFile().getParentFile().getPath();
    	int count = 1;
    	originalFileBackup = new File(originalFilePath, FileUtil.getOriginalFilename(originalFile) + ".old");

    	while (originalFileBackup.exists()) {
        	originalFileBackup = new File(originalFilePath, FileUtil.getOriginalFilename(originalFile) + ".old" + count);
        	count++;
        }
        renameOriginalResult = originalFile.renameTo(originalFileBackup);
        if(!renameOriginalResult) {
        	newFile.delete();
        	throw new WriteException("Write fail to rename original file to backup path: " 
        			+ originalFile.getAbsolutePath() + " name: " + originalFileBackup.getName());
        }
        
        //Renamed new temp file to original filename
        renameResult = newFile.renameTo(originalFile);
        if(!renameResult) {
        	//Can't rename new file, reset origial file user must get original file back
        	if(newFile.exists() == false) {
        		throw new WriteException("Write fail new file doen't exist. path: " + newFile.getAbsolutePath());
        	}
			
			if (!originalFileBackup.renameTo(originalFile)) {
				throw new WriteException("Write fail rename original backup to original. path: "
						+ originalFileBackup.getAbsolutePath() + "name: " + originalFile.getName());
			}
        
        	newFile.delete();
        	throw new WriteException("Write fail to rename to original file: " + originalFileBackup.getAbsolutePath() + "name: " + newFile.getName());
        }
        
        // The new file already has the original name here, so a failed delete throws although the
        // write itself is done and the backup remains.
        deleteResult = originalFileBackup.delete();
        if(!deleteResult) {
        	throw new WriteException("Write fail to warning unable to delete backup file: " + originalFileBackup.getAbsolutePath() + "name: " + newFile.getName());
        }
    }
    
    /**
     * Builds mConvertedData as a side effect that later frame steps depend on. The returned value
     * is the extra bytes the new frames need over the old ones, zero or negative when they need no
     * more.
     */
    private long getTagGapSize() throws Exception{
    
    	mConvertedData = new ID3NewTextDataV2(mNewData, mOldV2DataArray);
    	return mConvertedData.getCalculateGapSize();
    	
    }
    
    /**
     * Reads the first endTagPos bytes of the file, the whole old tag region, into a heap buffer;
     * endTagPos must fit in an int.
     */
    private ByteBuffer getOldBuffer(File file, long endTagPos) throws Exception {
    	
    	FileInputStream fis = null;
    	
    	fis = new FileInputStream(file);
    	byte[] oldByte = new byte[(int)endTagPos];
    	fis.read(oldByte);
    	ByteBuffer fileBuffer = ByteBuffer.wrap(oldByte);    	
    	if (fis != null) {
			fis.close();
		}    	  	
     
		return fileBuffer;
	} 
    
	/**
	 * Throws WriteException when the file cannot be read or written; it never returns false.
	 */
	private boolean preCheck(File file) throws Exception{
		
		if(!file.canRead() || !file.canWrite()){
			throw new WriteException("File can't access path: " +mPath);
		}
		
		return true;
	}
    
    /**
     * Logs the tag layout from ID3Global and the old and new field values without changing
     * anything.
     */
    private void printCondition(){
    	
    	LLog.d("Condition >> Version V2: " + ID3Global.getMP3Version());
    	LLog.d("Condition >> Version V1: " + ID3Global.getMP3V1Version());
    	LLog.d("Condition >> V2 Tag Size: " + ID3Global.getTagSize());
    	LLog.d("Condition >> V2 Frame Size: " + ID3Global.getFrameSize());
    	LLog.d("Condition >> V2 Header size: " + ID3Global.getHeaderSize());
    	LLog.d("Condition >> Audio start position: " + ID3Global.getAudioStartPos());
    	LLog.d("Condition >> UnSynchronization: " + ID3Global.getUnsynchronization());
    	LLog.d("Condition >> Padding size: " + ID3Global.getPaddingSize());

    	Iterator<ID3OldTextDataV2> iterator = mOldV2DataArray.values().iterator();
    	
		while(iterator.hasNext()){
			ID3OldTextDataV2 data = iterator.next();
			LLog.d("Condition >> V2 OLD DATA: " + Data.getTypeString(data.getType()) + ": " + data.getName() + " size: " + data.getFrameSize());
		}

		LLog.d("NEW TITLE: " + mNewData.getTitle());
		LLog.d("NEW ALBUM: " + mNewData.getAlbum());
		LLog.d("NEW ARTIST: " + mNewData.getArtist());
		LLog.d("NEW GENRE: " + mNewData.getGenre());
		LLog.d("NEW TRACK: " + mNewData.getTrack());

    }
    
	/**
	 * The frame header length that is added to a frame's size to reach the next frame: 10 bytes by
	 * default, 6 for V2.2.
	 */
	private int getExtraPosition(){
		
		int i = 10;
		
		switch(ID3Global.getMP3Version()){

		case 2:
			i = 6; //V2.2 frame header has no flag bytes
			break;
		default:
			break;
				
		}

		return i;
	}
	
	/**
	 * tryLock does not wait. A null result, meaning another program holds an overlapping lock,
	 * throws ReadException, while an IOException returns null and the callers go on writing
	 * without a lock.
	 */
	private FileLock getFileLockForWriting(FileChannel fileChannel, String filePath) throws Exception {
		FileLock lock = null;
		
		try {			
			lock = fileChannel.tryLock();
			if(lock != null) {
				return lock;
			}
		} catch (IOException ioe) {
			return lock;
		}
		
		
		throw new ReadException("Cannot make changes to file because it is being used by another application");
	}
    
}
