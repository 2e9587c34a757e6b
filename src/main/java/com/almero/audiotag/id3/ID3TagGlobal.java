/*
 * Holds the constants and the process-wide state shared by the ID3 tag reading and writing code.
 * The constants give write-mode flags, result codes (zero for success, negative for failure) and
 * version identifiers. The static fields record what was found in the current file, such as its
 * tag version, section sizes, audio start offset and which tag kinds are present, through paired
 * setters and getters, so every caller in the process sees the same values. resetValues returns
 * them to their defaults before the next file is handled.
 */
package com.almero.audiotag.id3;

public class ID3TagGlobal {

	/**
	 * Each write type sets a different bit (0x0100, 0x0001, 0x0010), so several can be OR-ed into
	 * one value and tested with a mask.
	 */
	public static final int WRITE_TYPE_V1 					= 0x0100;
	public static final int WRITE_TYPE_V2						= 0x0001;
	public static final int WRITE_TYPE_V2_OVERWRITE_V1 	= 0x0010;

	/**
	 * Every success alias equals 0, so callers can only tell success from failure, not which
	 * operation succeeded.
	 */
	public static final int CODE_OK    		= 0x0000;
	public static final int CODE_OK_READ    		= 0x0000;
	public static final int CODE_OK_USLT    	= 0x0000;
	public static final int CODE_OK_SYLT    		= 0x0000;
	public static final int CODE_OK_WRITE    	= 0x0000;
	public static final int CODE_OK_READ_END    	= 0x0000;
	public static final int CODE_OK_RESULT = 0x0000;
	public static final int CODE_OK_APIC = 0x0000;
	public static final int CODE_OK_TEXT = 0x0000;

	/**
	 * These four generic failures all equal -1 and cannot be told apart by value.
	 */
	public static final int CODE_ERROR_READ  = -1;
	public static final int CODE_ERROR_WRITE  = -1;
	public static final int CODE_ERROR_RESULT             = -1;
	public static final int CODE_ERROR                    = -1;
	/**
	 * Specific failures are grouped by magnitude: tens and hundreds for header and frame reading,
	 * and a thousands block per frame type with the last digits naming the failing field, for
	 * example -1002 for a USLT encoding error.
	 */
	public static final int CODE_ERROR_READ_HEADER        = -10;
	public static final int CODE_ERROR_READ_FRAME         = -100;
	public static final int CODE_ERROR_FIND_FRAME         = -200;
	public static final int CODE_ERROR_USLT    	     	= -1000;
	public static final int CODE_ERROR_USLT_LYRICS   	= -1001;
	public static final int CODE_ERROR_USLT_ENCODING    	= -1002;
	public static final int CODE_ERROR_USLT_DESCRIPTION   = -1003;
	public static final int CODE_ERROR_SYLT     = -3000;
	public static final int CODE_ERROR_SYLT_ENCODING    = -3001;
	public static final int CODE_ERROR_SYLT_TIMESTAMP   = -3002;
	public static final int CODE_ERROR_SYLT_CONTENTTYPE   = -3003;
	public static final int CODE_ERROR_SYLT_DESCRIPTION   = -3004;
	public static final int CODE_ERROR_V24_FRAME_CHECK = -9000;
	public static final int CODE_ERROR_READ_END = -5000;

	public static final int CODE_ERROR_APIC = -2000;
	public static final int CODE_ERROR_APIC_ENCODING = -2001;
	public static final int CODE_ERROR_APIC_MIMETYPE = -2002;
	public static final int CODE_ERROR_APIC_DESCRIPTION = -2003;

	public static final String ID3_TEXT_UNKNOWN = "Unknown";

	/**
	 * The 2.x versions map to their minor number (2.3 is 3), and the 1.x versions continue at 5
	 * and 6 so the two families never collide.
	 */
	public static final int MP3_VERSION_2_0 = 0;
	public static final int MP3_VERSION_2_1 = 1;
	public static final int MP3_VERSION_2_2 = 2;
	public static final int MP3_VERSION_2_3 = 3;
	public static final int MP3_VERSION_2_4 = 4;
	public static final int MP3_VERSION_1_0 = 5;
	public static final int MP3_VERSION_1_1 = 6;

	public static final int ID3_V1_TAG_SIZE = 125;

	public static final int CODE_ERROR_FRAME_FLAG = -8000;
	public static final int CODE_ERROR_TEXT = -4000;
	public static final int CODE_ERROR_TEXT_ENCODING = -4002;
	public static final int CODE_ERROR_TEXT_TEXT = -4001;
	
	public static final int CODE_ERROR_OPEN_FILE = -6000;
	public static final int CODE_ERROR_AUDIO_POSITION = -7000;

	/**
	 * TYPE holds the value given to setGetType, and resetValues leaves it untouched.
	 */
	private static int TYPE;
	private static boolean UNSYNCHRONIZATION = false;
	/**
	 * -1 marks a version that has not been detected yet, which is also the value resetValues
	 * restores.
	 */
	private static int MP3VERSION = -1;
	private static int MP3V1VERSION = -1;
	/**
	 * Sizes and the audio start use -1 as "not yet known", so check for a negative value before
	 * using one as an offset or length.
	 */
	private static long TAG_DATA_SIZE = -1;
	private static long FRAMES_SIZE = -1;
	private static long HEADER_SIZE = -1;
	private static long AUDIO_START = -1;
	/**
	 * Padding starts at 0 rather than -1, so a file with no padding reports the same value as one
	 * that was never read.
	 */
	private static long PADDING_SIZE = 0;
	private static boolean V2_TAG_AVAILABLE = false;
	private static boolean V1_TAG_AVAILABLE = false;
	private static boolean iTUNES_HACKFILE = false;

	public static void setGetType(int type) {
		TYPE = type;
	}

	public static int getGetType() {
		return TYPE;
	}

	public static void setUnsynchronization(boolean unsync) {
		UNSYNCHRONIZATION = unsync;
	}

	public static boolean getUnsynchronization() {
		return UNSYNCHRONIZATION;
	}

	public static void setMP3Version(int version) {
		MP3VERSION = version;
	}

	public static int getMP3Version() {
		return MP3VERSION;
	}

	public static void setTagDataSize(long size) {
		TAG_DATA_SIZE = size;
	}

	public static long getTagDataSize() {
		return TAG_DATA_SIZE;
	}

	public static void setFrameSize(long size) {
		FRAMES_SIZE = size;
	}

	public static long getFrameSize() {
		return FRAMES_SIZE;
	}

	public static void setHeaderSize(long size) {
		HEADER_SIZE = size;
	}

	public static long getHeaderSize() {
		return HEADER_SIZE;
	}

	/**
	 * Despite the parameter name, this stores the offset where audio data starts.
	 */
	public static void setAudioStartPos(long size) {
		AUDIO_START = size;
	}

	public static long getAudioStartPos() {
		return AUDIO_START;
	}

	public static void setPaddingSize(long size) {
		PADDING_SIZE = size;
	}

	public static long getPaddingSize() {
		return PADDING_SIZE;
	}

	public static void setV2TagAvailable(boolean ok) {
		V2_TAG_AVAILABLE = ok;
	}

	public static boolean getV2TagAvailable() {
		return V2_TAG_AVAILABLE;
	}

	public static void setV1TagAvailable(boolean ok) {
		V1_TAG_AVAILABLE = ok;
	}

	public static boolean getV1TagAvailable() {
		return V1_TAG_AVAILABLE;
	}

	public static void setMP3V1Version(int version) {
		MP3V1VERSION = version;
	}

	public static int getMP3V1Version() {
		return MP3V1VERSION;
	}

	public static void setiTunesHackFile(boolean isiTunesHackFile) {
		iTUNES_HACKFILE = isiTunesHackFile;
	}

	public static boolean getiTunesHackFile() {
		return iTUNES_HACKFILE;
	}

	/**
	 * Call this before parsing another file. Otherwise the sizes, versions and presence flags from
	 * the previous file stay visible through the getters.
	 */
	public static void resetValues() {
		UNSYNCHRONIZATION = false;
		MP3VERSION = -1;
		TAG_DATA_SIZE = -1;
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
