package com.almero.parser.id3;

import com.almero.parser.id3.stream.InputStreamRandomAccessFile;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.LLog;
import com.almero.parser.id3.utils.TextDecoding;
import com.almero.parser.id3.utils.TextEncodingUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * ID3FileStream Class
 * ID3를 읽기 위해 FileStream를 관리하고 기본 함수 등을 포함 한다.
 * 
 * This Class manage RandomAccessFile, InputStreamRandomAccessFile, Get Frame Data
 * and etc for read ID3 Data
 */
public class ID3FileStream {
	private RandomAccessFile mFile = null;
	private InputStreamRandomAccessFile mIs = null;
	private long mIs_offset;
	private long mFileSize;
	private int mLyricsDescriptionLength;
	
	/**
	 * Until open succeeds, mIs is null and the read methods return false, null or -1.
	 */
	ID3FileStream() {
	}
	
	/**
	 * open RandomAccessFile, InputStreamRandomAccessFile by path
	 * @param path
	 */
	public boolean open(String path) {
		// State is cleared first, so a failed open leaves size, offset and lyric length at zero.
		mFileSize = 0;
		mIs_offset = 0;
		mLyricsDescriptionLength = 0;
		boolean result = false;
		try {
			mFile = new RandomAccessFile(path, "r");
			mIs = new InputStreamRandomAccessFile(mFile);
			mFileSize = mFile.length();
			// An empty file still opens but returns false, and its streams stay open until
			// close().
			if( 0 < mFileSize ){
				result = true;
			}
		} catch (Exception e) {
			LLog.e("error=" + e);
			close();
		}
		return result;
	}
	
	/**
	 * getting RandomAccessFile
	 * @return
	 */
	public RandomAccessFile getFile() {
		return mFile;
	}
	
	/**
	 * ID3FileStream close
	 * 
	 * - close InputStreamRandomAccessFile, RandomAccessFile
	 */
	public void close() {
		// The wrapper is closed before the file it wraps. Neither field is nulled, so open can be
		// called again.
		try {
			if (null != mIs) {
				mIs.close();
			}
			
			if (null != mFile) {
				mFile.close();
			}
			
		} catch (IOException e) {
			LLog.e("error=" + e);
		}
		
		return;
	}
	
	/**
	 * Skip by size
	 * 
	 * @param skipSize
	 * @return true : success
	 * @throws IOException
	 */
	public boolean skip(int skipSize) throws IOException{
		boolean result = false;
		long totalSkip = 0;
		try{
			
			if(null != mIs) {
				
				totalSkip = mIs.skip(skipSize);
				
				// A short skip returns false and leaves mIs_offset unchanged, although the stream
				// has moved.
				if(totalSkip == skipSize){
					mIs_offset += skipSize;
					result = true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	/**
     * Read data by size
     * 
     * @param readSize
	 * @return byte[] ( if fail return null)
     * @throws IOException
     * @throws IndexOutOfBoundsException
     */
    public byte[] readBySize(int readSize) throws IOException, IndexOutOfBoundsException {
		byte[] readData = null;
		int readbyteCount = 0;
    	
		try{
			if( null != mIs ) {
				// Rejects negative sizes and sizes above the whole file before allocating. For
				// example, 5000 bytes from a 4000-byte file gives null.
				if (readSize < 0 || readSize > mFileSize) {
					return null;
				}
				readData = new byte[readSize];
                readbyteCount = mIs.read(readData, 0, readSize);
				// The offset advances by what was actually read, even when the data is discarded
				// below.
				mIs_offset += readbyteCount;

				if (readbyteCount != readSize) {
					readData = null;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			readData = null;
		}
		
		return readData;
	}
   
    public long getFileSize(){
		return mFileSize;
	}
	
    /**
     * This position is counted by hand from skip, read and rollback, not asked of the file.
     */
    public long getCurrentReadPosition() {
    	return mIs_offset;
    }
    public long getCurrentAvailablePosition() {
    	// Returns -1 when nothing is open or available() fails.
    	long offset = -1;
    	
    	if (mIs != null) {
    		try {
				offset = mIs.available();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
    	return offset;
    }
    

    /**
     * Marks the stream so rollBackPosition can return to it.
     */
    public boolean markPosition(int maxFrameLength) {
    	boolean result = false;
    	
    	try{
    		if( null != mIs ){
    			mIs.mark((int)mIs_offset);
    			result = true;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return result;
    }
    
    public boolean rollBackPosition(long rollbackCount) throws IOException {
    	boolean result = false;
    	
    	try{
    		if( null != mIs ) {
				// reset returns to the last mark. The caller passes the bytes read since then. For
				// example, offset 120 with rollbackCount 20 gives 100.
				mIs.reset();
				mIs_offset += (-1L)*rollbackCount;
				result = true;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return result;
    }
    
    /**
     * Reads dataSize bytes of SYLT content as lyric/time pairs. Each entry is text ending in a
     * terminator followed by a 4-byte time. The terminator is two zero bytes for types 1-4 and one
     * zero byte for types 0 and 5. The map is keyed by lyric, so a repeated line keeps only its
     * last time. Returns null if not open, if dataSize is out of range, or if the BOM is not
     * recognised.
     */
    public HashMap<String, String> getSYLTLyricsAndTimeStamp(int encodingType,
    		int dataSize, String language) throws IOException {
		HashMap<String, String> SYLTData = null;
		
		if (mIs == null) {
			return null;
		}
		
		if (dataSize < 0 || dataSize > mFileSize) {
			return null;
		}
		
		SYLTData = new HashMap<String, String>();
		
		// SYLT 프레임(전체) 데이터를 버퍼를 얻기 위해 임시로 읽은 데이터를 저장하기 위한 버퍼
		byte[] bTmpData = new byte[dataSize];
		// Timestamp를읽기 위한 임시 버퍼
		byte[] bDataForTimestamp = new byte[4];
		// 가사의 문자열을 획득하기 위한 버퍼
		byte[] bData = null;
		int readCount = 0;
		int timeReadCount = 0;
		int nSeekAll = 0;
		int nSeek = 0;
		int nEnd = 0;
		boolean isFirstCheck = true;
		String strData = null;

		// UTF-8 또는 UTF-16인 경우의 처리 규칙
		if (encodingType == 1 || encodingType == 2
				|| encodingType == 3 || encodingType == 4) {
			
			// 가사 획득을 하기 위해 문자열의 끝을 목록이 끝나거나 dataSize만큼 읽었을 경우 반복
			while (nSeekAll < dataSize && nSeek + 2 <= dataSize && (readCount = mIs.read(bTmpData,	nSeek, 2)) >= 0) {
				// 첫번째 경우 UTF-16인 경우 BOM을 확인해서 리틀엔디안 혹은 빅엔디안타입 분리
				if (encodingType == 1 || encodingType == 2) {
					// Only the first two bytes are checked as a BOM. The detected type replaces
					// encodingType for the rest of the frame.
					if (nSeekAll == 0 && readCount == 2 ) {
						byte[] bufferTmp = new byte[2];
						bufferTmp[0] = bTmpData[0];
						bufferTmp[1] = bTmpData[1];

						encodingType = TextEncodingUtil.checkUTF16BOM(bufferTmp);
					
						// BOM을 확인해서 문자 인코딩
						// 확인할 수 없을 경우는 해당 프레임의 데이터가 손상되었다고 판단하고 null을 반환한다.
						if (encodingType < 0) {
							return null;
						}
					}
				}
				
				// 한번에 2바이트가 0인 경우 문자열의 끝이라 판단
				if (bTmpData[nSeek] == 0 && bTmpData[nSeek + 1] == 0) {	
					// 4바이트 타임스탬프를 읽는다.
					timeReadCount = mIs.read(bDataForTimestamp, 0, 4);
					
					int timeStamp = ByteOperation.convertToInt(bDataForTimestamp);
					// Divided by 1000 with truncation. For example, 65500 becomes 65.
					timeStamp/=1000;
					
					bData = new byte[nSeek];
					System.arraycopy(bTmpData, 0, bData, 0, bData.length);
					strData = ByteOperation.convertToString(bData, encodingType);
					LLog.i("Time: " + timeStamp + " Lyrics: " + strData);
					SYLTData.put(strData, Integer.toString(timeStamp));
					
					// 전체 읽은 데이터의 길이 계산을 한다.
					nSeekAll += timeReadCount;
					nSeek = 0;
					// Each entry gets a fresh buffer, so the next lyric starts at index 0.
					bTmpData = new byte[dataSize];
					// Timestamp 읽기가 종료한것을 표시한다.
					nEnd = 1;
				}
				// 타임스탬프를 읽은 경우 다음 가사로 넘어간다.
				if (nEnd == 1 ) {
					nEnd = 0;
					nSeekAll += readCount;
					continue;
				}
				
				nSeek += readCount;
				nSeekAll += readCount;
			}	
			// UTF-8 또는 UTF-16이 아닌 경우의 처리 규칙
		} else if (encodingType == 0 || encodingType == 5) {
			// 가사 획득을 하기 위해 문자열의 끝을 목록이 끝나거나 dataSize만큼 읽었을 경우 반복
			while (nSeekAll < dataSize && (readCount = mIs.read(bTmpData, nSeek, 1)) >= 0) {
				// 1바이트가 0인 경우 문자열의 끝이라 판단
				if (bTmpData[nSeek] == 0) {	
					// 4바이트 타임스탬프를 읽는다.
					timeReadCount = mIs.read(bDataForTimestamp, 0, 4);
					int timeStamp = ByteOperation.convertToInt(bDataForTimestamp);
					timeStamp/=1000;
					
					if (isFirstCheck) {
						isFirstCheck = false;
						// Only the first lyric's bytes, together with language, decide the
						// encoding used for every entry.
						encodingType = TextDecoding.getEncodingTypeByByte(encodingType, bTmpData, language);
					} 
				
					bData = new byte[nSeek];
					System.arraycopy(bTmpData, 0, bData, 0, bData.length);
					strData = ByteOperation.convertToString(bData, encodingType);
					LLog.i("Time: " + timeStamp + " Lyrics: " + strData);
					SYLTData.put(strData, Integer.toString(timeStamp));
							
					// 전체 읽은 데이터의 길이 계산을 한다.
					nSeekAll += timeReadCount;
					nSeek = 0;
					bTmpData = new byte[dataSize];
					// Timestamp 읽기가 종료한것을 표시한다.
					nEnd = 1;
				}
				// 타임스탬프를 읽은 경우 다음 가사로 넘어간다.
				if (nEnd == 1 ) {
					nEnd = 0;
					nSeekAll += readCount;
					continue;
				}
				
				nSeek += readCount;
				nSeekAll += readCount;
			}

		}
		// The stream offset advances by everything consumed, timestamps included.
		mIs_offset += nSeekAll;
		
		return SYLTData;
    }
	
	/**
	 * Set to zero by open and not changed elsewhere in this class.
	 */
	public int getLyricsDescriptionLength() {
		return mLyricsDescriptionLength;
	}
}
