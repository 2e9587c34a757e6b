package com.almero.parser.id3;

/**
 * 전역 상수, 변수, 전역 변수 추가를 위한 관련 메소드를 담은 클래스, 추가 하고 싶을 경우 해당 클래스에
 * 넣고 세터, 게터 함을 만들어 사용한다.
 * 
 * class for constant, valirable of global, to use params, make the setter and getter in this class  
 *
 */
public class ID3Global {
	
	// Result Code
	public static final int CODE_OK = 0;
	/**
	 * Values are shared across groups. 0 is OK everywhere, and -1 is shared by CODE_ERROR,
	 * CODE_ERROR_READ, CODE_ERROR_WRITE and CODE_ERROR_RESULT. A code alone therefore cannot tell
	 * which step failed.
	 */
	public static final int CODE_ERROR = -1;
	public static final int CODE_ERROR_FIND_FRAME = -200;
	
	public static final int CODE_ERROR_READ_FRAME = -100;
	public static final int CODE_OK_READ = 0;
	public static final int CODE_ERROR_READ = -1;
	public static final int CODE_ERROR_READ_HEADER = -10;
	
	public static final int CODE_OK_WRITE = 0;
	public static final int CODE_ERROR_WRITE = -1;
	
	public static final int CODE_OK_RESULT = 0;
	public static final int CODE_ERROR_RESULT = -1;
	public static final int CODE_ERROR_READ_END = -5000;
	public static final int CODE_OK_READ_END = 0;

	/**
	 * Frame codes are grouped by thousands: USLT -1000, APIC -2000, SYLT -3000, text -4000.
	 * Sub-codes count down from each base.
	 */
	public static final int CODE_ERROR_USLT = -1000;
	public static final int CODE_ERROR_USLT_LYRICS = -1001;
	public static final int CODE_ERROR_USLT_ENCODING = -1002;
	public static final int CODE_ERROR_USLT_DESCRIPTION = -1003;
	public static final int CODE_OK_USLT = 0;

	public static final int CODE_ERROR_SYLT = -3000;
	public static final int CODE_ERROR_SYLT_TIMESTAMP = -3002;
	public static final int CODE_ERROR_SYLT_ENCODING =-3001;
	public static final int CODE_OK_SYLT = 0;
	public static final int CODE_ERROR_SYLT_CONTENTTYPE = -3003;
	public static final int CODE_ERROR_SYLT_DESCRIPTION = -3004;

	public static final int CODE_ERROR_APIC = -2000;
	public static final int CODE_ERROR_APIC_ENCODING = -2001;
	public static final int CODE_ERROR_APIC_MIMETYPE = -2002;
	public static final int CODE_ERROR_APIC_DESCRIPTION = -2003;
	public static final int CODE_OK_APIC = 0;

	public static final int CODE_ERROR_TEXT = -4000;
	public static final int CODE_ERROR_TEXT_TEXT = -4001;
	public static final int CODE_ERROR_TEXT_ENCODING = -4002;
	public static final int CODE_OK_TEXT = 0;

	public static final int CODE_ERROR_V24_FRAME_CHECK = -9000;
	public static final int CODE_ERROR_FRAME_FLAG = -8000;
	
	public static final int CODE_ERROR_AUDIO_POSITION = -7000;
	
	public static final int CODE_ERROR_OPEN_FILE = -6000;
	
	// Get Type
	public static final int GET_TYPE_LYRICS_USYNC = 1;
	public static final int GET_TYPE_LYRICS_SYNC = 2;
	public static final int GET_TYPE_PICTURE = 3;
	public static final int GET_TYPE_TEXT = 4;
	
	// Write Type
	public static final int WRITE_TYPE_DEFAULT = 16;
	
	// Version
	public static final int MP3_VERSION_2_0 = 0;
	/**
	 * Version 2 minor numbers map directly to 0-4. v1.0 and v1.1 follow as 5 and 6, so one int
	 * covers both tag families.
	 */
	public static final int MP3_VERSION_2_1 = 1;		
	public static final int MP3_VERSION_2_2 = 2;
	public static final int MP3_VERSION_2_3 = 3;
	public static final int MP3_VERSION_2_4 = 4;
	public static final int MP3_VERSION_1_0 = 5;
	public static final int MP3_VERSION_1_1 = 6;

	// Others
	public static final String ID3_TEXT_UNKNOWN = "Unknown"; //string if Unknown	
	public static final int ID3_V1X_TAG_SIZE = 125; // tag size of v1.x
	
	// For Internal
	private static int TYPE;
	/**
	 * All state below is static and holds one file at a time. Parsing a second file without
	 * resetValues leaves the first file's values in place.
	 */
	private static boolean UNSYNCHRONIZATION = false;
	private static int MP3VERSION = -1;
	/**
	 * -1 marks a size or position not yet known. PADDING_SIZE starts at 0 instead.
	 */
	private static long TAG_SIZE = -1;
	private static long FRAMES_SIZE = -1;
	private static long HEADER_SIZE = -1;
	private static long AUDIO_START = -1;	
	private static long PADDING_SIZE = 0;
	
	private static boolean V2_TAG_AVAILABLE = false;
	private static boolean V1_TAG_AVAILABLE = false;
	
	private static int MP3V1VERSION = -1;
	private static boolean iTUNES_HACKFILE = false;
	
	
	/**
	 * for setting read Write Mode
	 * 
	 * @param value
	 */
	public static void setType(int value){
		// TYPE is not cleared by resetValues, so the mode survives a reset.
		TYPE = value;
	}
	
	/**
	 * for getting read Write Mode
	 * 
	 * @return
	 */
	public static int getType(){
		return TYPE;
	}
	
	/**
	 * for setting 	Unsynchronization
	 * 
	 * @param value
	 */
	public static void setUnsynchronization(boolean value){
		UNSYNCHRONIZATION = value;
	}
	
	/**
	 * for getting 	Unsynchronization
	 * 
	 * @return
	 */
	public static boolean getUnsynchronization(){
		return UNSYNCHRONIZATION;
	}
	
	/**
	 * for setting MP3Version
	 * 
	 * @param version
	 */
	public static void setMP3Version(int version) {
		MP3VERSION = version;		
	}
	
	/**
	 * for getting MP3Version
	 * 
	 * @return
	 */
	public static int getMP3Version() {
		return MP3VERSION;
	}
	
	/**
	 * for setting Tag Size
	 * 
	 * @param size
	 */
	public static void setTagSize(long size) {
		TAG_SIZE = size;
	}
	
	/**
	 * for getting Tag Size
	 * 
	 * @return
	 */
	public static long getTagSize() {
		return TAG_SIZE;
	}	
	
	/**
	 * for setting Frame Size
	 * 
	 * @param size
	 */
	public static void setFrameSize(long size) {
		FRAMES_SIZE = size;
	}
	
	/**
	 * for getting Frame Size
	 * 
	 * @return
	 */
	public static long getFrameSize() {
		return FRAMES_SIZE;
	}
	
	/**
	 * for setting Header Size
	 * 
	 * @param size
	 */
	public static void setHeaderSize(long size) {
		HEADER_SIZE = size;
	}
	
	/**
	 * for getting Header Size
	 * 
	 * @return
	 */
	public static long getHeaderSize() {
		return HEADER_SIZE;
	}
	
	/**
	 * for setting audio Start Position
	 * 
	 * @param pos
	 */
	public static void setAudioStartPos(long pos) {
		AUDIO_START = pos;
	}

	/**
	 * for getting audio Start Position
	 * 
	 * @return
	 */
	public static long getAudioStartPos() {
		return AUDIO_START;
	}
	
	/**
	 * for setting Padding Size 
	 * 
	 * @param size
	 */
	public static void setPaddingSize(long size) {
		PADDING_SIZE = size;
	}
	
	/**
	 * for getting Padding Size 
	 * 
	 * @return
	 */
	public static long getPaddingSize() {
		return PADDING_SIZE;
	}	
	
	/**
	 * Set if have Tag V2 
	 * 
	 * @param set
	 */
	public static void setV2TagAvailable(boolean set) {
		V2_TAG_AVAILABLE = set;
	}
		
	/**
	 * Check if have Tag v2  
	 * 
	 * @return
	 */
	public static boolean getV2TagAvailable() {
		return V2_TAG_AVAILABLE;
	}	

	/**
	 * Set if have Tag V1 
	 * 
	 * @param set
	 */
	public static void setV1TagAvailable(boolean set) {
		V1_TAG_AVAILABLE = set;
	}
		
	/**
	 * Check if have Tag v1  
	 * 
	 * @return
	 */
	public static boolean getV1TagAvailable() {
		return V1_TAG_AVAILABLE;
	}		

	/**
	 * for setting MP3V1Version
	 * 
	 * @param version
	 */
	public static void setMP3V1Version(int version) {
		MP3V1VERSION = version;		
	}
	
	/**
	 * for getting MP3V1Version
	 * 
	 * @return
	 */
	public static int getMP3V1Version() {
		return MP3V1VERSION;
	}	
	
	/**
	 * for setting iTunes Hack File 
	 * 
	 * @param value
	 */
	public static void setiTunesHackFile(boolean value) {
		iTUNES_HACKFILE = value;
	}
	
	/**
	 * for getting iTunes Hack File
	 * 
	 * @return
	 */
	public static boolean getiTunesHackFile() {
		return iTUNES_HACKFILE;
	}
	
	/**
	 * for resetting values
	 */
	public static void resetValues() {
		// Restores the same start values the fields are declared with, except TYPE.
		UNSYNCHRONIZATION = false;
		MP3VERSION = -1;
		TAG_SIZE = -1;
		FRAMES_SIZE = -1;
		HEADER_SIZE = -1;
		AUDIO_START = -1;	
		PADDING_SIZE = 0;
		V2_TAG_AVAILABLE = false;
		V1_TAG_AVAILABLE = false;
		MP3V1VERSION = -1;
		iTUNES_HACKFILE = false;
	}	

}
