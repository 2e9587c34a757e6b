/*
 * Holds the shared layout constants and getter contract for reading ID3 tag headers from an
 * AudioFileStream. The constants cover the ID3v2 header fields, the fixed 128-byte ID3v1 block at
 * the end of a file and an upper bound on tag size. Concrete readers fill their state in doReadTag
 * and expose it through the abstract getters, so the getters give parsed values only after
 * doReadTag has run.
 */
package com.almero.audiotag.id3.header;

import com.almero.audiotag.IReadTagFileStream;

/**
 * ID3Tag Header정보를 읽기 위한 추상클래스<br>
 */
public abstract class AbsID3TagHeader implements IReadTagFileStream {
    protected static final String HEADER_V2_NAME = "ID3";
    protected static final int    HEADER_V2_NAME_LENGTH             = 3;  // Tag의 문자열길이
    protected static final int    HEADER_V2_VERSION_LENGTH          = 2;  // Tag의 버전
    protected static final int    HEADER_V2_FLAG_LENGTH             = 1;  // Header의 Flags
    protected static final int    HEADER_V2_SIZE_LENGTH             = 4;  // Header의 Size
    /**
     * ID3Tag의 최대크기 (3MB)<br>
     */
    public static final int    HEADER_TAG_MAX_SIZE               = 3145728;
    public static final int    HEADER_V1_ALL_TAG_SIZE            = 128;
    /**
     * The constant it reads is qualified by the class name, so it can refer to the one declared
     * just below; the result is 128 - 3 = 125 bytes of v1 data after the name.
     */
    public static final int    HEADER_V1_TAG_DATA_SIZE           = HEADER_V1_ALL_TAG_SIZE - AbsID3TagHeader.HEADER_V1_NAME_LENGTH;
    public static final String HEADER_V1_NAME                    = "TAG"; // v1.0, v1.1
    public static final int    HEADER_V1_NAME_LENGTH             = 3;
    /**
     * Matches the sum of the v2 fields above: 3 name + 2 version + 1 flag + 4 size = 10 bytes.
     */
    public static final int HEADER_NORMAL_SIZE                  = 10;
    public static final int HEADER_FOOTER_SIZE                  = 10;
    
    /**
     * Set only by the fileSize constructor and stays 0 otherwise; the v1 reader uses it to find
     * the block at the end of the file.
     */
    long mFileSize;
    
    public AbsID3TagHeader() {
        super();
    }

    public AbsID3TagHeader(long fileSize) {
        super();
        mFileSize = fileSize;
    }
    
    /**
     * The v1 header returns fixed values for the v2-only getters below, so callers should read
     * them only after a v2 header read.
     */
    public abstract int getMagerVersion();
    public abstract boolean isUnsynchronization();
    public abstract int getTagDataSize();
    public abstract int getExtendedHeaderSize();
    public abstract int getFooterSize();
}
