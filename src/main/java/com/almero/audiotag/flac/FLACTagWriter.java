package com.almero.audiotag.flac;

import com.almero.audiotag.AudioFileTagData;
import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.common.util.FileUtil;
import com.almero.audiotag.common.util.GlobalUtil;
import com.almero.audiotag.data.Data;
import com.almero.audiotag.data.VorbisCommentData;
import com.almero.audiotag.editor.AbsAudioFileTagExecuter;
import com.almero.audiotag.editor.IAudioFileEditorListener;
import com.almero.audiotag.exception.WriteException;
import com.almero.audiotag.flac.data.FLACDataOld;
import com.almero.audiotag.textcoder.MUTF8Util;

import java.io.File;
import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Rewrites only the file prefix that ends at the Vorbis comment block, or at the end of STREAMINFO
 * when no such block exists; the old file is handed to FileUtil.writeOnTempFile with the offset
 * where the copied prefix ends.
 */
public class FLACTagWriter extends AbsAudioFileTagExecuter
{
	private static final String TAG = "[FLACTagWriter] ";
		
	private FLACDataOld mFLACDataOld;
	private AudioFileTagData mUserData;
	
	public FLACTagWriter(String path, int getType, Object readedData, AudioFileTagData userData, IAudioFileEditorListener editorListener)
	{
		super(path, getType, editorListener);
		mUserData = userData;
		mFLACDataOld = (FLACDataOld)readedData;
	}
	
	/**
	 * Result codes: 0 on success, -6000 when the file check fails, -1 on any exception;
	 * endProcess() runs in every case.
	 */
	@Override
	public void doProcess()
	{
		prepareProcess();
		File file = new File(mPath);
		try
		{
			if(GlobalUtil.fileCheck(file))
			{
				// Both conditions end as code -1 through the catch below.
				if(!FLACTagGlobal.getFlacStreamInfoBlockEnable() || mUserData == null)
				{
					LLog.e("There is no STREAMINFO Block. Write fail..");
					throw new WriteException("There is no STREAMINFO Block. Write fail..");
				}
				printOldAndNewItemList(mFLACDataOld, mUserData);
				
				// 파일 처음부터 Vorbis 데이터 끝 지점(Vorbis 블록이 없으면 STREAM INFO BLOCK 끝 지점)까지의 위치 값을 가져오고
				// 기존 오디오 파일로부터 바이트 버퍼에 담아온다. 담아온 바이트 버퍼를 기존파일로부터 데이터를 담는 oldBuffer로 명함..
				ByteBuffer oldBuffer = null;
				// An existing Vorbis block is rewritten in place; otherwise a new one is inserted
				// right after STREAMINFO.
				if(FLACTagGlobal.getHasVorbisDataBlock() && mFLACDataOld != null)
				{
					long flacVorbisEndPos = FLACTagGlobal.getVorbisDataEndPosition();
					oldBuffer = getOldBuffer(file, flacVorbisEndPos);
					writeChangeVorbisDataBlock(file, oldBuffer, mFLACDataOld, mUserData);
				}
				else
				{
					long flacVorbisEndPos = FLACTagGlobal.getStreamInfoMetaDataBlockEndPosition();
					oldBuffer = getOldBuffer(file, flacVorbisEndPos);
					writeMakeNewVorbisDataBlock(file, oldBuffer, mUserData);
					
				}


				setCode(0);
				LLog.i("*****************************************************************");
				LLog.i("********************* FLAC Write Complete! **********************", true);
				LLog.i("*****************************************************************");
				
				return;
			}
			else
			{
				setCode(-6000);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			setCode(-1);
			LLog.e(TAG+"*****************************************************************");
			LLog.e(TAG+"************************ FLAC Write Fail ************************");
			LLog.e(TAG+"*****************************************************************");
		}
		finally
		{
			endProcess();
		}
	}
	
	private void writeMakeNewVorbisDataBlock(File file, ByteBuffer oldBuffer, AudioFileTagData newFlacData) throws Exception
	{
		LLog.d(TAG+"writeMake'New'VorbisDataBlock()", true);
		
		int newBufferSize = FLACTagGlobal.getStreamInfoMetaDataBlockEndPosition();
		int newVorbisCount = newFlacData.getTextMap().size();
		int vorbisTotalSize = 0;
		ArrayList<byte[]> itemByteArray = new ArrayList<byte[]>(newVorbisCount);
		Iterator<Integer> keyIterator = newFlacData.getKeyIterator();
		while(keyIterator.hasNext())
		{
			Integer newDataKey = keyIterator.next();
			byte[] itemByte = VorbisCommentData.getCompleteVorbisCommentByte(newDataKey, newFlacData.getText(newDataKey));
			itemByteArray.add(itemByte);
			vorbisTotalSize = vorbisTotalSize + itemByte.length;
		}
		// Example: STREAMINFO ends at 42 (4-byte marker, 4-byte header, 34-byte body); with items
		// of 20 and 30 bytes the buffer is 42+4+12+50 = 108.
		newBufferSize += 4; // Block Header (Flag/Type + 24bit blockSize)
		newBufferSize = newBufferSize+4+4+4+vorbisTotalSize; // vendorLength(4) + vendorString(4) + commentCount(4) + vorbisTotalSize
		ByteBuffer newBuffer = ByteBuffer.allocate(newBufferSize);
		
		newBuffer.rewind();
		oldBuffer.rewind();

		LLog.i(TAG+"writeMakeNewVorbisDataBlock() newBufferSize: "+newBufferSize);
		
		// Stream INFO Block까지 기존 데이터를 그대로 넣어준다.
		byte[] temp = new byte[FLACTagGlobal.getStreamInfoMetaDataBlockEndPosition()];
		oldBuffer.get(temp);
		// STREAMINFO header byte sits 38 bytes before its end (4-byte header + 34-byte body); clear the last-metadata-block flag since a block now follows it.
		temp[temp.length - 38] = (byte)(temp[temp.length - 38] & 0x7F);
		newBuffer.put(temp);
		
		int header_flag = 0;
		
		// 128 sets bit 7, the FLAC last-metadata-block flag; type 4 is VORBIS_COMMENT. Set only
		// when no other block follows the inserted one.
		if(FLACTagGlobal.getOtherDataBlockEnableCount() == 0) { // 만약 VORBIS  DATA블록 뒤에 더이상 메타데이터 블록이 없다면 Header_flag에 Last Metadata블록을 추가해준다.
			header_flag=128;
		}
		
		int header_type = 4;
		newBuffer.put((byte)(header_flag+header_type)); // Header Flag and Header Type write
		
		byte[] blockSize;
		// For the example above, 108-4-42 = 62, which is the 12 fixed bytes plus 50 item bytes.
		int onlyBlockSize = newBufferSize - 4 - FLACTagGlobal.getStreamInfoMetaDataBlockEndPosition(); // 4를 빼야함.. 빼주지 않으면 4만큼의 용량이 중복되서 더 추가된다.
		blockSize = ByteOperation.convertFromInt(onlyBlockSize, 3); // 24bit로 변경 하고 바이트 배열로 변경..
		newBuffer.put(blockSize); // VORBIS_COMMENT Block size write
		
		// Vendor length and comment count are little-endian per the Vorbis comment layout, unlike
		// the big-endian block length.
		newBuffer.put(ByteOperation.getSizeLEInt32(4)); // vendor_string Length
		newBuffer.put(new byte[4]); // vendor_string (nullbyte)
		newBuffer.put(ByteOperation.getSizeLEInt32(newVorbisCount));
		
		for(byte[] item : itemByteArray)
		{
			newBuffer.put(item);
		}
		
		// oldBuffer ends at STREAMINFO end, so everything after it is kept after the new block.
		FileUtil.writeOnTempFile(file, newBuffer, oldBuffer.position());
	}
	
	private void writeChangeVorbisDataBlock(File file, ByteBuffer oldBuffer, FLACDataOld oldFlacData, AudioFileTagData newFlacData) throws Exception
	{
		LLog.d(TAG+"write'Change'VorbisDataBlock()", true);
		
		int vorbisCommentCountStartPos = oldFlacData.getPositionFrontOfCommentCount(); // Comment 카운트 앞 부분의 Position을 가져온다
		int vorbisBlockStartPos = FLACTagGlobal.getVorbisDataStartPosition();
		// The 4-byte block header sits just before the body start.
		int vorbisCommentBlackHeaderPos = vorbisBlockStartPos-4; 
				
		// 이전 데이터와 새로운 데이터를 비교하여 Comment Count를 구한다.
		int commentCountGap = checkOldAndNewDataCommentCount(oldFlacData, newFlacData);		
		// Old items are never dropped, so the count only grows, by the number of keys that are
		// new.
		int newCommentCount = oldFlacData.getCommentCount() + commentCountGap;
		
		int gapSize = checkOldAndNewDataGapSize(oldFlacData, newFlacData);					// 이전 데이터와 새로운 데이터의 크기 비교 Gap값
		
		// 파일 처음부터 Vorbis Data 끝 위치(+Gap)까지 새로운 Buffer를 생성 그리고 여기에 새로운 데이터와 이전데이터를 넣을 것임
		// 여기서 Vorbis Data End Position은 절대적인 위치를 뜻한다. 예를들면 10번지부터 50번지까지 있으면 getVorbisDataEndPosition()값은 50이 될 것이다. 즉, 50번지 까지 우리가 관심을 갖겠다는 의미이다...
		int newBufferSize = FLACTagGlobal.getVorbisDataEndPosition() + gapSize;		
		ByteBuffer newBuffer = ByteBuffer.allocate(newBufferSize);
		
		newBuffer.rewind();
		oldBuffer.rewind();
	
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//
		//							write new Comment Block Header 
		//
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		byte[] tempByte = new byte[vorbisCommentBlackHeaderPos]; // vorbisCommentBlackHeaderPos까지 old data를 그대로 넣어준다(STREAMINFO Block 포함.).
		oldBuffer.get(tempByte);
		newBuffer.put(tempByte);
		
		// NEW COMMENT BLOCK size write
		tempByte = getBlockHeader(oldBuffer, gapSize);
		newBuffer.put(tempByte);
		oldBuffer.position(vorbisBlockStartPos); // oldBuffer position set (vorbisBlockHeader바이트를 건너뜀.(4 byte))
		
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//
		//							write new Comment Block Value 
		//
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		// Vendor 정보 (Comment Count 앞까지) 복사
		tempByte = new byte[vorbisCommentCountStartPos];
		oldBuffer.get(tempByte);
		newBuffer.put(tempByte);
		
		// COMMENT COUNT write
		tempByte = ByteOperation.getSizeLEInt32(newCommentCount);
		newBuffer.put(tempByte);
		
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//
		//							write new Vorbis Data Block Item 
		//
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		// getVorbisCommentItem(위치 조정용 oldBuffer, 새 Vorbis 데이터의 크기, 이전데이터, 새로운 데이터)
		int newVorbisDataSize = FLACTagGlobal.getVorbisDataSize()+gapSize-(vorbisCommentCountStartPos+4);
		
		// Skips the old comment count, which is replaced with the new one above.
		oldBuffer.position(oldBuffer.position()+4); // oldBuffer position set (기존 COMMENT COUNT를 건너뛴다.(4 byte))
		tempByte = getVorbisCommentItem(oldBuffer, newVorbisDataSize, oldFlacData, newFlacData);
		newBuffer.put(tempByte);
		
		// Both buffers must be fully consumed/filled; otherwise nothing is written and the write
		// fails.
		if(!checkRemaningBuffer(oldBuffer, newBuffer))
		{
			throw new WriteException("Remaning buffer isn't same..");
		}
		
		FileUtil.writeOnTempFile(file, newBuffer, oldBuffer.position());
	}
	
	/**
	 * Writes, in order: new-only items, then old items in stored order (replaced if the new data
	 * has the key, otherwise copied), with unmapped bytes kept; the total must equal
	 * newVorbisDataSize or put() overflows.
	 */
	private byte[] getVorbisCommentItem(ByteBuffer oldBuffer, int newVorbisDataSize, FLACDataOld oldFlacData, AudioFileTagData newFlacData) throws Exception
	{
		LLog.i(TAG+"FLACTagGlobal.getVorbisDataSize()"+FLACTagGlobal.getVorbisDataSize());
		LLog.i(TAG+"FLACTagGlobal.getVorbisDataStartPosition()"+FLACTagGlobal.getVorbisDataStartPosition());
		
		// 기존에 저장되어 있던 데이터의 Set;
		LinkedHashMap<Integer, Data> savedDataMap = oldFlacData.getTextMap();
		
		ByteBuffer resultBuffer = ByteBuffer.allocate(newVorbisDataSize);
		resultBuffer.rewind();
		
		// 새로 만든 Vorbis Data를 먼저 넣는다.
		Iterator<Integer> newKeys = newFlacData.getKeyIterator();
		// 새로운 데이터 Loop
		while(newKeys.hasNext())
		{
			boolean isNew = true;
			byte[] newDataByte = null;
			Integer newDataKey = newKeys.next();
			
			// 기존 데이터 Loop
			Iterator<Integer> oldKeys = oldFlacData.getKeyIterator();
			// oldKeys Loop
			while(oldKeys.hasNext())
			{
				Integer oldDataKey = oldKeys.next();
				if(oldDataKey == newDataKey)
				{
					isNew = false;
				}
				 
			} // end oldkeys
			
			if(isNew) // 기존 데이터와 새로운 데이터의 key 값이 일치하지 않는다면 새로운 데이터의 Key에 해당하는 데이터들을 넣는다.(이때 Key값이 두개일 수 없으므로 isNew는 없거나 한개 꼴이어야 한다.)
			{
				LLog.i(TAG+"getVorbisCommentItem() put new data: "+Data.getTypeString(newDataKey)+" data: "+newFlacData.getText(newDataKey));
				newDataByte = VorbisCommentData.getCompleteVorbisCommentByte(newDataKey, newFlacData.getText(newDataKey));
				resultBuffer.put(newDataByte);
			}

		}// end newKeys
		
		Iterator<Integer> oldKeys = oldFlacData.getKeyIterator();
		// 기존 데이터 Loop
		while(oldKeys.hasNext())
		{	
			boolean isChange = false;
			byte[] newDataByte = null;
			Integer oldDataKey = oldKeys.next();
			
			
			// newKeys Loop
			Iterator<Integer> newKeysInner = newFlacData.getKeyIterator();
			while(newKeysInner.hasNext())
			{
				Integer newDataKey = newKeysInner.next();
				
				if(oldDataKey == newDataKey)
				{
					isChange = true;
				}	
				
			}  // end newKeys
			
			// getPos() is relative to the block body start; bytes between the read position and
			// the item belong to comments not in the map and are copied unchanged so they survive.
			int realOldItemPosition = FLACTagGlobal.getVorbisDataStartPosition()+savedDataMap.get(oldDataKey).getPos();
			int realFilePosition = oldBuffer.position();
			
			LLog.i(TAG+"getVorbisCommentItem() realOldItemPosition/realFilePosition: "+realOldItemPosition+"/"+realFilePosition);
			
			// Old items must be iterated in ascending position order; a later item stored earlier
			// gives a negative length here.
			if((realOldItemPosition-realFilePosition != 0)){
				byte[] temp = new byte[realOldItemPosition-realFilePosition];
				oldBuffer.get(temp);
				resultBuffer.put(temp);
				
				LLog.i(TAG+"getVorbisCommentItem() Has unsigned vorbis data. Put oldBuffer's data to newBuffer: "+oldBuffer.position());
			}
				
			// Old item length as skipped in the buffer; if it differs from the stored bytes, every
			// following position is off.
			int oldBufferFullItemSize = savedDataMap.get(oldDataKey).getFullSize()+4;
			
			if(isChange)
			{
				LLog.d(TAG+"getVorbisCommentItem() CHANGE ITEM [key]new): ["+oldDataKey+"]"+newFlacData.getText(oldDataKey));
				newDataByte = VorbisCommentData.getCompleteVorbisCommentByte(oldDataKey, newFlacData.getText(oldDataKey));
				resultBuffer.put(newDataByte);
				// A replaced item's old bytes are skipped, not copied, so the read position must
				// be advanced by hand.
				oldBuffer.position(oldBuffer.position()+oldBufferFullItemSize);	// 고정된 oldblock은 변경되지 않음(즉, 고정자).. 따라서 여기서 oldBuffer의 길이 정보가 필요함으로 명시적으로 oldBuffer의 포지션을 변환시켜준다.
			}
			else
			{
				LLog.d(TAG+"getVorbisCommentItem() NO CHANGE[key]old): ["+oldDataKey+"]"+oldFlacData.getText(oldDataKey));
				byte[] tempByte = new byte[oldBufferFullItemSize];
				oldBuffer.get(tempByte);
				resultBuffer.put(tempByte);
			}
		} // end oldKeys
		
		
		int endVorbisPos = FLACTagGlobal.getVorbisDataEndPosition(); // Vorbis 데이터 블록의 끝 값이 몇번지를 가리키는지 값을 가져온다.
		// Copies any trailing bytes after the last known item up to the old block end.
		if(endVorbisPos != oldBuffer.position())
		{
			LLog.d(TAG+"getVorbisCommentItem() remain resultBuffer/oldBuffer: "+resultBuffer.remaining()+"/"+(endVorbisPos-oldBuffer.position()));
			LLog.d(TAG+"getVorbisCommentItem() put remain oldBuffer's data: "+oldBuffer.position()+" endVorbisPos: "+endVorbisPos);
			byte[] temp = new byte[endVorbisPos - oldBuffer.position()];
			oldBuffer.get(temp);
			resultBuffer.put(temp);
		}
	
		return resultBuffer.array();
	}

	/**
	 * The gap must equal the byte difference that getVorbisCommentItem produces, or the size check
	 * before writing fails. Replaced items count only the value size change, e.g. 5 old bytes to 8
	 * new bytes adds 3. New keys add their full encoded item. Keys missing from the new data add
	 * nothing, because those items are kept.
	 */
	private int checkOldAndNewDataGapSize(FLACDataOld oldFlacData, AudioFileTagData newFlacData) throws Exception
	{
		int totalGapSize = 0;
		
		// 기존에 저장되어 있던 데이터의 Set;
		LinkedHashMap<Integer, Data> savedDataMap = oldFlacData.getTextMap();
		
		// 새로운 데이터 Loop
		Iterator<Integer> newKeys = newFlacData.getKeyIterator();
		while(newKeys.hasNext())
		{
			boolean hasOld = false;
			Integer newDataKey = newKeys.next();
			
			// 기존 데이터 Loop
			Iterator<Integer> oldKeys = oldFlacData.getKeyIterator();
			// oldKeys Loop
			while(oldKeys.hasNext())
			{
				Integer oldDataKey = oldKeys.next();
				if(newDataKey == oldDataKey)
				{
					// Must be the same encoding that getCompleteVorbisCommentByte writes for the
					// value.
					int newDataSize = MUTF8Util.encode(newFlacData.getText(oldDataKey)).length;
					int oldDataSize = savedDataMap.get(oldDataKey).getDataSize(); 
					int gap = newDataSize - oldDataSize;
					
					totalGapSize = totalGapSize + gap;
					hasOld = true;
				}
			} // end oldkeys
			
			if(!hasOld) // 기존 데이터에 없는 새로운 Key라면 새로운 데이터 전체 크기를 Gap에 더한다.
			{
				byte[] temp = VorbisCommentData.getCompleteVorbisCommentByte(newDataKey, newFlacData.getText(newDataKey));
				totalGapSize = totalGapSize + temp.length;
			}
		}// end newKeys
		
		LLog.d(TAG+"checkOldAndNewData() totalGapSize: "+totalGapSize, true);
		
		return totalGapSize;
	}
	

	private int checkOldAndNewDataCommentCount(FLACDataOld oldFlacData, AudioFileTagData newFlacData) throws Exception
	{
		int gapCount = 0;
		
		// 새로운 데이터 Loop
		Iterator<Integer> newKeys = newFlacData.getKeyIterator();
		while(newKeys.hasNext())
		{
			boolean hasOld = false;
			Integer newDataKey = newKeys.next();
			
			// 기존 데이터 Loop
			Iterator<Integer> oldKeys = oldFlacData.getKeyIterator();
			// oldKeys Loop
			while(oldKeys.hasNext())
			{
				Integer oldDataKey = oldKeys.next();
				if(oldDataKey == newDataKey)
				{
					hasOld = true;
				}
			} // end oldkeys
			
			if(!hasOld) // 기존 데이터에 없는 새로운 Key라면 Comment Count를 하나 늘린다.
			{
				gapCount++;
			}
		}// end newKeys
		
		LLog.d(TAG+"checkOldAndNewDataCommentCount() gapCount:"+gapCount, true);
		
		return gapCount;
	}
	
	private boolean checkRemaningBuffer(ByteBuffer oldBuffer, ByteBuffer newBuffer)
	{
		int oldRemain = oldBuffer.remaining();
		int newRemain = newBuffer.remaining();
		
		LLog.i(TAG+"checkRemaningBuffer() oldRemain/newRemain : "+oldRemain+"/"+newRemain);

		if(oldRemain == newRemain)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	
	/**
	 * FLAC block length is 24 bits and excludes the 4-byte header; new length = old body size +
	 * gap.
	 */
	private byte[] getBlockHeader(ByteBuffer oldBuffer, int gapSize)
	{
		int newBlockSize = FLACTagGlobal.getVorbisDataSize()+gapSize;
		
		ByteBuffer headerBuffer = ByteBuffer.allocate(4);
		headerBuffer.rewind();

		headerBuffer.put(oldBuffer.get()); // Header Flag and Header Type Copy
		headerBuffer.put(ByteOperation.convertFromInt(newBlockSize, 3)); // 24bit 블록 크기를 바이트 배열로 변경..
		
		return headerBuffer.array();
	}

	private ByteBuffer getOldBuffer(File file, long endVorbisDataPos) throws Exception
	{
		FileInputStream fis = new FileInputStream(file);
		byte[] oldByte = new byte[(int)endVorbisDataPos];
		fis.read(oldByte);
		ByteBuffer fileBuffer = ByteBuffer.wrap(oldByte);
		
		if(fis != null)
		{
			fis.close();
		}
		return fileBuffer;
	}
	
	private void printOldAndNewItemList(FLACDataOld oldFlacData, AudioFileTagData userData)
	{
		if(oldFlacData != null)
		{
			Iterator<Integer> oldKeys = oldFlacData.getKeyIterator();
			// 기존 데이터 Loop
			while(oldKeys.hasNext())
			{	
				Integer key = oldKeys.next();
				LLog.d(TAG+"OLD data [type]value: ["+Data.getTypeString(key)+"]"+oldFlacData.getText(key));
			}
		}
		else
		{
			LLog.w(TAG+"OLD data is Empty");
		}
		
		if(userData != null)
		{
			Iterator<Integer> newKeys = userData.getKeyIterator();
			while(newKeys.hasNext())
			{
				Integer key = newKeys.next();
				LLog.d(TAG+"NEW data [type]value: ["+Data.getTypeString(key)+"]"+userData.getText(key));
			}
		}
		else
		{
			LLog.w(TAG+"NEW data is Empty");
		}
	}
}
