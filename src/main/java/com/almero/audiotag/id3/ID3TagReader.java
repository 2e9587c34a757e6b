/*
 * Reads the ID3 tags of one audio file and reports either lyrics or text entries, depending on the
 * mode held in mGetType. doProcess opens the file, probes for a V1 and a V2 header, then
 * readV2XTag loads the V2 frame area and findFrame walks it frame by frame, while readV1Tag
 * separately reads the V1 block. Facts found along the way (version, header size,
 * unsynchronization, sizes, padding, audio start) are stored in ID3TagGlobal, which prepareProcess
 * resets first, so each run starts clean. In mode 2 the reader also locates the first MPEG frame,
 * and its finally block turns the final result code into a write type before publishing the
 * collected text.
 */
package com.almero.audiotag.id3;

import com.almero.audiotag.AudioFileStream;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.common.util.GlobalUtil;
import com.almero.audiotag.data.Data;
import com.almero.audiotag.editor.AbsAudioFileTagExecuter;
import com.almero.audiotag.editor.IAudioFileEditorListener;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.frame.AudioTagFrameData;
import com.almero.audiotag.id3.data.ID3TagTextOld;
import com.almero.audiotag.id3.frame.ID3TagFrame;
import com.almero.audiotag.id3.frame.lyrics.ID3LYRICS;
import com.almero.audiotag.id3.frame.text.ID3TEXT;
import com.almero.audiotag.id3.header.AbsID3TagHeader;
import com.almero.audiotag.id3.header.ID3TagHeaderV1;
import com.almero.audiotag.id3.header.ID3TagHeaderV2;
import com.almero.audiotag.id3.util.ITunesFileUtil;
import com.almero.audiotag.id3.util.MP3MPEGHeader;
import com.almero.audiotag.id3.util.Unsynchronization;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public class ID3TagReader extends AbsAudioFileTagExecuter{    
	/**
	 * Collects the V1 and V2 text entries of one run; prepareProcess replaces it, so entries never
	 * carry over between runs.
	 */
	private ID3TagTextOld mID3TagTextOld;
	/**
	 * Local result markers for findFrame only: 777 means the frame was not wanted and must be
	 * skipped, 778 means its text reader already consumed it.
	 */
	private static final int CODE_NOT_WANT_FRAME = 777;
	private static final int CODE_DO_NOT_SKIP = 778;
	
	/**
	 * The flag is also stored in ID3TagGlobal so that frame classes reading the global see the
	 * same mode.
	 */
	public ID3TagReader(final String path, int flag, IAudioFileEditorListener listener) {
		super(path, flag, listener);
		ID3TagGlobal.setGetType(flag);
	}	

	@Override
	protected void prepareProcess() {
		super.prepareProcess();
		
		// Must run before any header is parsed, because the header and frame readers write their
		// findings into ID3TagGlobal.
		ID3TagGlobal.resetValues();
		mID3TagTextOld = new ID3TagTextOld();
	}

	@Override
	public void doProcess() {
		prepareProcess();
        
		AudioFileStream afStream = null;
		try {
			afStream = new AudioFileStream(); 
			// 파일을 연다.		
			if (GlobalUtil.openFile(mPath, afStream) == false) {
				// The early return still passes through finally, so the stream is closed, the
				// mode-2 result is published and endProcess runs.
				setCode(-6000);
				return;
			}

			///////////////////////////////////////////////////////////////////
			// V1 태그 헤더를 읽어본다.
			afStream.mark();
			AbsID3TagHeader header_v1 = new ID3TagHeaderV1(afStream.getFileSize());
			boolean isV1_OK = header_v1.doReadTag(afStream);       

			///////////////////////////////////////////////////////////////////
			// V2 태그 헤더를 읽어본다.
			afStream.reset();
			boolean isV2_OK = false;
			// The stream was reset to the mark taken before the V1 probe, so the V2 header parse
			// starts from the same position however far V1 read.
			AbsID3TagHeader header_v2 = new ID3TagHeaderV2(afStream.getFileSize()); 	        	
			isV2_OK = header_v2.doReadTag(afStream);
       	
			// V1 또는 V2 태그가 있는 경우
			if (isV1_OK | isV2_OK) {	        		
				// V1 태그가 데이타가 있을 경우
				if (isV1_OK) {
					ID3TagGlobal.setV1TagAvailable(true);
					if (mGetType == 2) {
						// readV1Tag opens its own stream, so afStream keeps its position for the
						// V2 frame read below.
						readV1Tag(mPath);    
					}
				}
				// V2 태그 데이타가 있을 경우
				if (isV2_OK) {
					ID3TagGlobal.setV2TagAvailable(true);
					ID3TagGlobal.setMP3Version(header_v2.getMagerVersion());       		
					ID3TagGlobal.setUnsynchronization(header_v2.isUnsynchronization());
					// After the V2 header parse this read position is where frame data begins; it
					// later turns buffer offsets into file offsets and marks where the audio
					// search starts.
					ID3TagGlobal.setHeaderSize(afStream.getCurrentReadPosition());
       			
					readV2XTag(afStream, header_v2);	        			
				} 	  
			} else {
				LLog.e("Any tag not available.");
				if (mGetType == 2) {
					// With no tag at all, mode 2 still reports success so that text mode can go
					// on, while other modes report -10.
					setCode(0);	
				} else {
					setCode(-10);
				}	        		        		
			}
       	
			if (mGetType == 2) {
				// Tag와 Frame size에 대하여 오디오파일이 시작하는 시작 위치를 찾는다. 
				int tagSize = header_v2.getTagDataSize();
				// When no V2 tag was found the search starts at file offset 0 instead of after the
				// tag.
				long audioPostion = findAudioStartPosition(isV2_OK, tagSize);
				ID3TagGlobal.setAudioStartPos(audioPostion);
				LLog.i("Audio start position: " + audioPostion);
			}
			
		} catch (Exception e) {
			LLog.e("ID3 Parsing error:");	
			e.printStackTrace();
			setCode(-1);
		} finally {
			if (afStream != null) {
				afStream.close();
			}			
			
			if (mGetType == 2) {
				// Runs after success, failure or early return alike; the write type is derived
				// from whatever code the last step left behind.
				setWriteType(getWriteType());
				setResultData(getCode(), mID3TagTextOld);
			}			
			endProcess();
		}					
	}
	
	/**
	 * Reads the frame area that follows the V2 header, checks its size, undoes tag-level
	 * unsynchronization where it applies and hands the bytes to findFrame; any failure sets -100
	 * or -9000 and leaves no frames parsed.
	 */
	private void readV2XTag(final AudioFileStream ifs, final AbsID3TagHeader header) {
		LLog.i("readV2XTag");
		
		ByteBuffer buffer = null;
		
		try {			
			long fileSize = ifs.getFileSize();
			long tagSize = header.getTagDataSize();
			long extendedHeaderSize = header.getExtendedHeaderSize();
			long footerSize = header.getFooterSize();
			
			// For example, tagSize 1000 with a 10-byte extended header gives 990 frame bytes; the
			// footer size is only logged.
			long readableFrameSize = tagSize - extendedHeaderSize;
			
			// Rejects negative sizes and sizes past the end of the file: with fileSize 5000 and
			// position 10, at most 4990 bytes may be read.
			if (readableFrameSize < 0 || readableFrameSize > fileSize - ifs.getCurrentReadPosition()) {
				LLog.e("V2: Readable frame size is out of file range: " + readableFrameSize);
				setCode(-100);
				return;
			}
			
			// Frame Data를 파일에서 읽는다.
			byte[] tempData = ifs.readBySize((int)readableFrameSize);		 
		
			// frame 사이즈 및 frame 자료형의 정상 유무를 판단 한다.
			if (tempData != null && ID3TagGlobal.getMP3Version() == 4) {
				if (ITunesFileUtil.checkiTunesHackFileTotalFrameSizeV24(tempData, readableFrameSize, false) == false) {
					// A second check with the true flag; if only this one passes, the file is
					// marked as an iTunes hack file, and if neither passes the code becomes -9000.
					if (ITunesFileUtil.checkiTunesHackFileTotalFrameSizeV24(tempData, readableFrameSize, true) == false) {
						LLog.e("Error: Check V2.4 All frame and frame's size.");
						setCode(-9000);
						return;
					} else {
						LLog.w("Warining: This file is a iTunes Hack file");
						ID3TagGlobal.setiTunesHackFile(true);
					}
				}
			}
			
			byte[] v2FrameData;
			if (tempData != null && ID3TagGlobal.getUnsynchronization() == true && ID3TagGlobal.getMP3Version() != 4) {
				v2FrameData = Unsynchronization.removeUnsynchronization(tempData);
				// The size is replaced by the shorter decoded length so the length check below
				// passes and findFrame measures against the decoded bytes.
				readableFrameSize = v2FrameData.length;
			} else {
				v2FrameData = tempData;
			}
			
			// A mismatch means readBySize returned fewer bytes than requested.
			if (v2FrameData != null && v2FrameData.length != readableFrameSize) {
				LLog.e("V2: Frame data is not equal readable frame size");
				setCode(-100);
			} else if (v2FrameData == null) {
				LLog.e("V2: Frame data is not valid v2FrameData: " + v2FrameData);	
				setCode(-100);
			} else {						
				buffer = ByteBuffer.wrap(v2FrameData);
				
				LLog.d("fileSize: " + fileSize + " tagSize: " + tagSize + " extendedHeaderSize: " + extendedHeaderSize + " footerSize: " + footerSize);
				ID3TagGlobal.setTagDataSize(tagSize);
				ID3TagGlobal.setFrameSize(readableFrameSize);

				findFrame(buffer, readableFrameSize, fileSize, tagSize);
				
			}                                  
		} catch (Exception e) {
			e.printStackTrace();
			setCode(-100);
		}

	}
	
	/**
	 * Each pass reads one frame header; in mode 1 the loop stops at the first lyrics frame read
	 * with code 0, in mode 2 it reads every text frame, and other frames are skipped until the
	 * end, padding or an error.
	 */
	private void findFrame(ByteBuffer buffer, long readableFrameSize, long fileSize, long tagSize) throws Exception {
		ID3TagFrame frame = new ID3TagFrame(mGetType, ID3TagGlobal.getMP3Version());			 
		
		long availableSize;
		long readedFrameSize;
		
		while(true) {				
			availableSize = buffer.remaining();
			// Bytes consumed so far: with 990 readable and 300 remaining, 690 have been read.
			readedFrameSize = readableFrameSize - availableSize;
			// Eleven or fewer remaining bytes end parsing successfully; for example 990 readable
			// with 11 remaining stops here with code 0.
			if (availableSize <= 11 || readableFrameSize <= readedFrameSize) {
				LLog.i("----------------------------------------");
				LLog.i("File parsing end because reach tag parsing end position");
				LLog.i("File Total Size: " + fileSize);
				LLog.i("File Tag Size: " + tagSize);
				LLog.i("Remain Tag Size: " + availableSize);
				LLog.i("Total Readable Frame Size: " + readableFrameSize);
				LLog.i("Total Readed   Frame Size: " + readedFrameSize);
				LLog.i("----------------------------------------");
				setCode(0);
				LLog.d("ID3 Parsing End.. Code: 0", true);
				// loop end : reach frame size
				return;
			}
			
			int resultCode = CODE_NOT_WANT_FRAME;
			int currentFrameStartPos = buffer.position();
			// Absolute file offset of the frame: buffer offset 0 with a header size of 10 gives
			// 10, which is stored with the text entry.
			int currentFilePos = (int)(currentFrameStartPos + ID3TagGlobal.getHeaderSize());
			
			if (frame != null && frame.doReadTag(buffer)) {
				switch(mGetType) {
				case 1:
					if(frame.isLyricsFrame()) {
						ID3LYRICS lyricsFrame = new ID3LYRICS(frame.getFrameData(), ID3TagGlobal.getMP3Version());
						lyricsFrame.doReadTag(buffer);
						resultCode = lyricsFrame.getResultCode();
	        			if (resultCode == 0) {
	        				setResultData(0, lyricsFrame.getResultData());
	        			} 
					}
					break;
				case 2:
					if (frame.isTextFrame()) { // 텍스트 프레임일 경우만 처리되도록
						String frameID = frame.getFrameID();
						int frameSize = frame.getFrameLength();
						ID3TEXT textFrame = new ID3TEXT(frame.getFrameData(), ID3TagGlobal.getMP3Version());
						textFrame.doReadTag(buffer);
						
						if (textFrame.getResultCode() == 0) {
							addV2TextData(mPath, frameID, textFrame.getResultData(), currentFilePos, frameSize);
							setResultData(mGetType, mID3TagTextOld);
						}
						// Even a failed text read is marked as consumed, so the frame is not
						// skipped a second time.
						resultCode = CODE_DO_NOT_SKIP;
					}
					break;
				}				
				
				// 이미 읽은 프레임은 건너뛰지 않고, 원하지 않는 프레임은 건너뛴다.
				if (resultCode == CODE_DO_NOT_SKIP) {					
					continue;
				} else if (resultCode == CODE_NOT_WANT_FRAME) {
					// Frames no mode handles, including every frame in modes other than 1 and 2,
					// are skipped without touching the result code.
					frame.skipPreviousFrame(buffer);
					continue;
				}
				
				// A failed lyrics read records its code but keeps scanning, so a later lyrics
				// frame can still succeed and reset the code to 0.
				if (resultCode != 0) {
					LLog.w(frame.getFrameID() + " fail.. Code: " + resultCode);					
					setCode(resultCode);			
					frame.skipPreviousFrame(buffer);
				} else {
					LLog.i(frame.getFrameID() + " OK", true);	
					setCode(0);
					break;
				}
			} else if (frame.isPadding()) {
				// Padding runs to the end of the frame area: 990 readable with padding starting at
				// 700 gives 290.
				ID3TagGlobal.setPaddingSize(readableFrameSize - currentFrameStartPos);
				LLog.w("Warning: Frame reach padding. padding size: " + ID3TagGlobal.getPaddingSize());
				setCode(0);	
				break;
			} else {
				if (frame != null) {					
					// Invalid frame flags alone do not end the loop, which goes on from wherever
					// doReadTag left the buffer; any other unreadable frame ends parsing with
					// -200.
					if (frame.isValidFrameFlag() == false) {						
						LLog.w("Warning: Frame flag is not ok. Continue parse...");
						continue;
					}
				}
				LLog.e("Error: Frame skip or available");					
				setCode(-200);
				break;
			}
		}	
	}	
	
	private void readV1Tag(final String path) {
		LLog.i("readV1XTag");
	
		ByteBuffer buffer = null;		
		AudioFileStream afStreamV1 = new AudioFileStream();
		
		try {
			afStreamV1.open(path);
			
			// The last 125 bytes are the 128-byte ID3v1 block minus its three-byte TAG marker.
			afStreamV1.skip(afStreamV1.getFileSize() - 125);
			
			byte[] data = afStreamV1.readBySize(125);
			buffer = ByteBuffer.wrap(data);
			buffer.rewind();			

			ID3TEXT textFrame = new ID3TEXT(new AudioTagFrameData(), 6);
			boolean code = textFrame.doReadTag(buffer);

			if (code) {
				// Keys 1 to 5 and 7 are copied under the same type numbers; a missing key yields a
				// null text entry.
				HashMap<Integer, String> dataMap = (HashMap<Integer, String>) textFrame.getResultData();

				addV1TextData(path, 1, dataMap.get(1));
				addV1TextData(path, 2, dataMap.get(2));
				addV1TextData(path, 3, dataMap.get(3));
				addV1TextData(path, 4, dataMap.get(4));
				addV1TextData(path, 5, dataMap.get(5));
				addV1TextData(path, 7, dataMap.get(7));
			}
		} catch (Exception e) {			
			// Failures are only printed and set no code, so a bad V1 block does not affect the V2
			// result.
			e.printStackTrace();
		} finally {			
			if (afStreamV1 != null) {
				afStreamV1.close();
			}
		}					
	}
	
	private void addV2TextData(String path, String frame, Object resultData, int currentFilePos, int frameSize) {
		Data id3Data = new Data();
		id3Data.setPath(path);
		int type = ID3TagFrame.getTypeKeyOfFrame(frame);
		id3Data.setType(type);
		// Any non-String result throws ClassCastException, which ends findFrame and makes
		// readV2XTag set -100.
		id3Data.setText((String)resultData);
		id3Data.setPos(currentFilePos);
		id3Data.setFrameSize(frameSize);
		id3Data.setNew(false);
		id3Data.setOld(true);
		mID3TagTextOld.putTextV2(id3Data);
	}
	
	private void addV1TextData(String path, int type, String resultData) {
		
		Data id3Data = new Data();
		id3Data.setPath(path);
		id3Data.setType(type);
		id3Data.setText(resultData);		
		id3Data.setNew(false);
		id3Data.setOld(true);
		mID3TagTextOld.putTextV1(id3Data);
	}
	
	/**
	 * Slides one byte at a time from the end of the V2 tag until MP3MPEGHeader accepts the buffer,
	 * refilling a 5000-byte window from currentPos whenever 196 bytes or fewer remain; e.g. header
	 * size 10 and tag data 990 start the search at 1000.
	 */
	private long findAudioStartPosition(boolean isHeaderOK, int tagDataSize) throws IOException, ReadException {
    	FileInputStream fis = new FileInputStream(new File(mPath));
    	FileChannel fc = fis.getChannel();
    	long startPos = 0;
    	if (isHeaderOK) startPos = tagDataSize + ID3TagGlobal.getHeaderSize();
    	long currentPos;
    	boolean isFind = false;
    	try {
    		currentPos = startPos;

    		ByteBuffer buffer = ByteBuffer.allocateDirect(5000);
    		fc.position(currentPos);
    		fc.read(buffer, startPos);
    		buffer.flip();
        	while (true) {
        		if (buffer.remaining() <= 196) {        			
        			buffer.clear();
        			fc.position(currentPos);        	
        			fc.read(buffer, fc.position());
        			buffer.flip();        			
        			// A refill that still yields 196 bytes or fewer means the file ended without
        			// an MPEG frame.
        			if (buffer.limit() <= 196) {
        				setCode(-7000);
        				throw new ReadException("Can not find MP3 Audio");
        			}
        		}
 
        		if (MP3MPEGHeader.isMPEGFrame(buffer) == false) {        			
        			buffer.position(buffer.position() + 1);
        			currentPos++;     
        			if (!isFind) {
        				continue;
        			}
        		}
        		
        		// 찾은 오디오 시작 위치는 태그 끝 위치보다 앞설 수 없다.
        		if (currentPos < tagDataSize + ID3TagGlobal.getHeaderSize()) {
        			setCode(-7000);
        			throw new ReadException("Audio start position[ " + currentPos
        					+ " ]is smaller than tag end position [ "
        					+ (tagDataSize + ID3TagGlobal.getHeaderSize()) + " ]");
        		}
        		break;
        	}        		        	
    	}  catch (IOException  e) {
			setCode(-7000);
			throw new ReadException(e.getMessage());
		} finally {
			if (fc != null && fc.isOpen()) {
				fc.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
    	
    	return currentPos;
    }
	
	/**
	 * Maps the final read code to how a later write should proceed; codes for frame flag errors or
	 * unknown codes give -1.
	 */
	public int getWriteType() {
		// 실패한 부분이 있으면 여기서 쓰기 타입을 정한다.			        
		int writeType;
		int readResultCode = getCode();

		switch(readResultCode) {
		case ID3TagGlobal.CODE_OK:	
		case ID3TagGlobal.CODE_ERROR_FIND_FRAME:
			writeType = ID3TagGlobal.WRITE_TYPE_V2;
			break;
		case ID3TagGlobal.CODE_ERROR_V24_FRAME_CHECK:
			writeType = ID3TagGlobal.WRITE_TYPE_V2_OVERWRITE_V1;
			break;
		case ID3TagGlobal.CODE_ERROR_READ_FRAME:
			if (ID3TagGlobal.getV2TagAvailable()) {
				LLog.w("WRITE Warning >> CODE_ERROR_READ_FRAME. V2 is exist. Change tag");
				writeType = ID3TagGlobal.WRITE_TYPE_V2;
			} else {
				LLog.w("WRITE Warning >> CODE_ERROR_READ_FRAME. V2 is NOT exist. Insert new tag");
				writeType = ID3TagGlobal.WRITE_TYPE_V2_OVERWRITE_V1;
			}
			break;
		case ID3TagGlobal.CODE_ERROR_AUDIO_POSITION:
			if (ID3TagGlobal.getV2TagAvailable()) {
				LLog.w("WRITE Warning >> Not known audio position & V2 is exist. Change tag");
				writeType = ID3TagGlobal.WRITE_TYPE_V2;
				
				// Write 할 태그의 위치를 옮겨 주어야 한다.
				long tagStartPos = ID3TagGlobal.getHeaderSize() + ID3TagGlobal.getTagDataSize();  
				ID3TagGlobal.setAudioStartPos(tagStartPos);
			} else {
				LLog.w("WRITE Warning >> Not known audio position & V2 is NOT exist. Insert new tag");
				writeType = ID3TagGlobal.WRITE_TYPE_V2_OVERWRITE_V1;
			}
			break;
		case ID3TagGlobal.CODE_ERROR_FRAME_FLAG:
			LLog.e("WRITE ERROR >> V2 Frame has a not available flag");
			writeType = -1;
			break;
		case ID3TagGlobal.CODE_ERROR_READ_HEADER:
			writeType = ID3TagGlobal.WRITE_TYPE_V2_OVERWRITE_V1;
			break;
		default:
			LLog.e("WRITE ERROR >> Can not Write read code: " + readResultCode);
			writeType = -1;		
			break;
		}
		return writeType;
	}	
}
