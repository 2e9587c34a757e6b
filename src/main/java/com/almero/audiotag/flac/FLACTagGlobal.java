package com.almero.audiotag.flac;

/**
 * Static state for one FLAC parse at a time. resetValues must run before each read, or values from
 * the previous file carry over.
 */
public class FLACTagGlobal {
	// Reset Value
	public static final int CODE_ERROR = -1;
	public static final int CODE_OK = 0;
	
	// for Reading
	public static final int CODE_ERROR_READ = -1;
	/**
	 * The read and write codes reuse -1 and 0, so a -1 result alone does not say which step
	 * failed.
	 */
	public static final int CODE_OK_RESULT = 0;
	public static final int CODE_ERROR_RESULT = -1;
	// FLAC Tag Reading Error (-10: TAG 이름 확인 에러)
	public static final int CODE_ERROR_READ_TAG = -10;

	// for Writing
	public static final int CODE_ERROR_WRITE = -1;
	public static final int CODE_OK_WRITE = 0;
	
	// 파일 열기 실패
	public static final int CODE_ERROR_OPEN_FILE = -6000;

	/**
	 * Last Op Result
	 */
	public static int RESULT_CODE = CODE_ERROR;
	
	
	/**
	 * VORBIS COMMENT DATA START POSITION (include FLAC META DATA)
	 */
	// 아래 값은 START ~ END 사이의 모든 데이터를 읽어야하므로 데이터 전체 크기와 현재 읽은 Position값을 기억해야함
	private static int FLAC_VORBISDATA_BLOCK_SIZE = -1;                           // Data 블록크기
	/**
	 * -1 means no Vorbis comment block was recorded yet.
	 */
	private static int FLAC_VORBISDATA_BLOCK_START_POSITION = -1;                 // Data 읽기 시작 위치
	/**
	 * Counts calls to setHasVorbisDataBlock since the last reset.
	 */
	private static int FLAC_VORBISDATA_BLOCK_NUMBER_COUNT = 0;                    // VorbisData Block 횟수

	/**
	 * STREAMINFO Metadata Block의 START, END Position
	 */
	private static int FLAC_STREAMINFO_METADATA_BLOCK_END_POSITION = -1;          // Data 읽기 시작 위치(FLAC 헤더 ~ ID3 Tag Skip 된 이후부터)
	/**
	 * The reader reports success only when this is true.
	 */
	private static boolean FLAC_STREAMINFO_BLOCK_ENABLE = false;
	
	/**
	 * 나머지 Metadata의 Block의 크기 - STREAMINFO의 위치를 파악하기 위해서
	 * Writing시 AudioData 역시 Skip 하므로 Byte로 처리
	 */
	private static int FLAC_OTHER_METADATA_BLOCK_ENABLE_COUNT = 0;
	

	/**
	 * Result Code Set/Get Method
	 */
	public static void setResultCode(int resultCode){
		RESULT_CODE = resultCode;
	}
	
	public static int getResultCode(){
		return RESULT_CODE;
	}
	
	/**
	 * Reset Values
	 */
	public static void resetValues(){
		// for Reading
		RESULT_CODE = CODE_ERROR_READ;
		// Sizes and positions go back to -1 and counters back to 0; RESULT_CODE takes the read
		// error code until a later setResultCode call.
		FLAC_VORBISDATA_BLOCK_SIZE = -1;               // Data 블록크기
		FLAC_VORBISDATA_BLOCK_START_POSITION = -1;     // Data 읽기 시작 위치
		FLAC_VORBISDATA_BLOCK_NUMBER_COUNT = 0;        // VorbisData Block 횟수
		
		FLAC_STREAMINFO_METADATA_BLOCK_END_POSITION = -1; // Data 읽기 시작 위치(FLAC 헤더 ~ ID3 Tag Skip 된 이후부터)
		FLAC_STREAMINFO_BLOCK_ENABLE = false;
		
		FLAC_OTHER_METADATA_BLOCK_ENABLE_COUNT = 0;

	}
	
	
	
	/**
	 * Vorbis Data Block 관련 Get/Set Method
	 */
	public static void setVorbisDataSize(int vorbisDataSize){
		FLAC_VORBISDATA_BLOCK_SIZE = vorbisDataSize;
	}
	
	public static void setVorbisDataStartPosition(int startPosition){
		FLAC_VORBISDATA_BLOCK_START_POSITION = startPosition;
	}
	
	public static void setHasVorbisDataBlock(boolean hasVorbisDataBlock){
		// Vorbis Data Block 횟수 증가 (인자 값과 무관하게 증가)
		FLAC_VORBISDATA_BLOCK_NUMBER_COUNT ++;
	}
	
	/**
	 * STREAMINFO Metadata Block의 START, END Position
	 */
	public static void setStreamInfoMetaDataBlockEndPosition(int currentReadPosition){
		FLAC_STREAMINFO_METADATA_BLOCK_END_POSITION = currentReadPosition;
	}
	
	public static void setFlacStreamInfoBlockEnable(boolean enable){
		FLAC_STREAMINFO_BLOCK_ENABLE = enable;
	}
	
	/**
	 * 나머지 Metadata의 Block의 크기 - STREAMINFO의 위치를 파악하기 위해서
	 * Writing시 AudioData 역시 Skip 하므로 Byte로 처리
	 */
	public static void setOtherDataBlockEnableCount(int size){
		// Adds to the running total: calls with 34 and then 12 give 46. Only resetValues sets it
		// back to zero.
		FLAC_OTHER_METADATA_BLOCK_ENABLE_COUNT += size;
	}
	
	
	/**
	 * Vorbis Data Block 관련 Get Method
	 */
	public static int getVorbisDataSize(){
		return FLAC_VORBISDATA_BLOCK_SIZE;
	}
	
	public static int getVorbisDataStartPosition(){
		return FLAC_VORBISDATA_BLOCK_START_POSITION;
	}
	
	public static boolean getHasVorbisDataBlock(){
		// True after at least one call since the last reset.
		return FLAC_VORBISDATA_BLOCK_NUMBER_COUNT > 0;
	}
	
	
	/**
	 * STREAMINFO Metadata Block의 START, END Position(= FLAC 헤더 ~ ID3 Tag Skip 된 이후부터)
	 */
	public static int getStreamInfoMetaDataBlockEndPosition(){
		return FLAC_STREAMINFO_METADATA_BLOCK_END_POSITION;
	}
	
	public static boolean getFlacStreamInfoBlockEnable(){
		return FLAC_STREAMINFO_BLOCK_ENABLE;
	}
	

	/**
	 * 나머지 Metadata의 Block의 크기 - STREAMINFO의 위치를 파악하기 위해서
	 * Writing시 AudioData 역시 Skip 하므로 Byte로 처리
	 */
	public static int getOtherDataBlockEnableCount(){
		return FLAC_OTHER_METADATA_BLOCK_ENABLE_COUNT;
	}
	
	
	/**
	 * Vorbis Data Block의 End Position
	 */
	public static int getVorbisDataEndPosition(){
		// Start 42 and size 100 give 142. With both still -1 after a reset the result is -2, so
		// check getHasVorbisDataBlock first.
		return FLAC_VORBISDATA_BLOCK_START_POSITION + FLAC_VORBISDATA_BLOCK_SIZE;
	}
}
