package com.almero.parser.id3;

import android.graphics.Bitmap;

import com.almero.parser.id3.data.ID3Data;
import com.almero.parser.id3.utils.LLog;

import java.util.HashMap;

/**
 * Front end for one read or write at a time. It keeps the last read parser so that a later write
 * can reuse its text frame positions and v1 data. Types below 16 are read requests, and 16 is a
 * write.
 */
public class ID3parser {
    
    private boolean                     mIsData;
    private boolean                     mIsInProcess = false;
    
    private int                         mGetType               = 1;
    private int                         mWriteType             = -1;
    
    /** get data type: Unsync Lyrics */
    public static final int GET_TYPE_LYRICS_USYNC = 1;
    /** get data type: Sync Lyrics */
    public static final int GET_TYPE_LYRICS_SYNC  = 2;
    /** get data type: Picture (Album art) */
    public static final int GET_TYPE_PICTURE      = 3;
    /** get data type: TEXT (TITLE, ALBUM, ARTIST, TRACK, GENRE) */
    public static final int GET_TYPE_TEXT         = 4;
    /** write type: V1 */
    public static final int WRITE_TYPE_V1         = 1;
    /** write type: V2 */
    public static final int WRITE_TYPE_V2         = 2;
    /** write type: Default type */
    public static final int WRITE_TYPE_DEFAULT    = 16;
    
    
    private ID3ReadParser  mReadParser;
    private ID3WriteParser mWriteParser;
    
    

    /**
     * 
     * ID3 Parser API
     * 
     * @param getType
     */
    public ID3parser(int getType) {
        // The type is also stored in the static ID3Global, which every parser instance shares.
        setType(getType);
        ID3Global.setType(getType);
        initValues();
    }


    /**
     * Request ID3 parsing.<br>
     * After call this, you can get data at {@link #getResult getResult()}, {@link #getUnSyncLyrics getUnSyncLyrics()}, {@link #getSyncLyrics getSyncLyrics()} and {@link #getPicture getPicture()} <br>
     * 
     * @param filePath
     */
    public void doReadProcess(String filePath) {
        // The write type is worked out right after reading and kept for a later doWriteProcess.
        LLog.d("START:: ID3 parsing", true);
        startProcess();
        
        mReadParser = new ID3ReadParser(filePath, getType());
        mReadParser.doProcess();
        
        int readResultCode = mReadParser.getWriteType();
        setWriteType(readResultCode);
                
        // A text read counts as having data even when its code is not 0, so partial text results
        // stay available.
        boolean bResultOK = false;
        if ( getCode() == 0 ||
                getType() == GET_TYPE_TEXT ) {
            bResultOK = true;
        }
        
        endProcess(bResultOK);
        
        LLog.d("END:: ID3 parsing RESULT CODE: " + getCode(), true);
    }

    
    /**
     * Request ID3 write processing.<br>
     * After call doWriteProcess(), you can get the result at {@link #getCode getCode()}. 
     * 
     * @param filePath
     * @param setID3Data
     */
    public void doWriteProcess(String filePath, ID3Data setID3Data) {
        LLog.d("START:: ID3 writing", true);
        
        // If no read has been done yet, a text read runs first so the writer has frame positions
        // and v1 data.
        if ( mReadParser == null || mReadParser.mPath == null || !mReadParser.mPath.equals(filePath) ) {
            LLog.w("This File didn't parsed before. Start tag parsing first.");
            setType(GET_TYPE_TEXT);
            doReadProcess(filePath);
        }
        
        startProcess();
        
        // This type stays set afterwards, so getResult returns null and getCode reports the write
        // parser until setType is called again.
        setType(WRITE_TYPE_DEFAULT);
        mWriteParser = new ID3WriteParser(filePath, getType(), setID3Data, 
                mReadParser.getV2ReadedTextData(), mReadParser.getV1ReadedTextData(), getWriteType());
        mWriteParser.doProcess();
        
        boolean bResultOK = false;
        if ( getCode() == 0 ) {
            bResultOK = true;
        }
        
        endProcess(bResultOK);
        
        LLog.d("END:: ID3 writing RESULT CODE: " + getCode(), true);
    }
    

    /**
     * Set write type.
     * @param type
     */
    private void setWriteType(int type) {
        mWriteType = type;
    }
    
    public int getWriteType() {
        return mWriteType;
    }
    
    
    /**
     * Get ID3 Parser result data.
     *  
     * @param filePath
     * @param getType
     * @return ID3data
     * @see #GET_TYPE_LYRICS_SYNC
     * @see #GET_TYPE_LYRICS_USYNC
     * @see #GET_TYPE_PICTURE
     * @see #GET_TYPE_TEXT
     */
    public ID3Data getResult(String filePath, int getType) {
        ID3Data data = null;
        LLog.d("bData: " + mIsData + " bInProcess: " + mIsInProcess + " path: " + filePath);
        // Returns null for a null path, while a run is in progress, until a run has finished with
        // data, and for a requested type of 16 or more.
        if ( filePath != null && mIsData && !mIsInProcess ) {
            
            if ( getType < WRITE_TYPE_DEFAULT ) {
                if ( mReadParser != null ) {
                    data = mReadParser.getResultData(filePath);
                }
            } else {
                LLog.e("Write Process don't have result data. Only have result code(getCode())");
            }
            
        } 
        return data;
    }

    
    /**
     * Get unSynchronization Lyrics.
     * 
     * @param filePath
     * @return String
     * @see #getSyncLyrics(String)
     */
    public String getUnSyncLyrics(String filePath) {
        String data = null;
        ID3Data ID3Data = getResult(filePath, GET_TYPE_LYRICS_USYNC);
        if ( ID3Data != null ) {
            data = ID3Data.getLyrics();
        }
        return data;

    }

    
    public Bitmap getPicture(String filePath) {
        Bitmap data = null;
        ID3Data ID3Data = getResult(filePath, GET_TYPE_PICTURE);
        if ( ID3Data != null ) {
            data = ID3Data.getAlbumArt();
        }
        return data;
    }
    
    
    /**
     * Get Synchronized Lyrics.
     * 
     * @param filePath
     * @return HashMap&lt;String, String&gt;
     */
    public HashMap<String, String> getSyncLyrics(String filePath) {
        HashMap<String, String> data = null;
        ID3Data ID3Data = getResult(filePath, GET_TYPE_LYRICS_SYNC);
        if ( ID3Data != null ) {
            data = ID3Data.getSYLTData();
        }
        return data;
    }
    
    
    /**
     * Clearing mIsData first stops results of the previous run from being served during this one.
     */
    private void startProcess() {
        initValues();
        mIsInProcess = true;
    }
    
    
    private void endProcess(boolean bData) {
        mIsData = bData;
        mIsInProcess = false;
    }


    private void initValues() {
        mIsInProcess = false;
        mIsData = false;
    }
    
    
    /**
     * Get ID3 Parser result code.
     * Returns -1 when no parser has run yet.
     * 
     * @return int
     */
    public int getCode() {
        // In write mode it falls back to the read code until the write parser exists.
        int errorCode = -1;
        
        if ( getType() < WRITE_TYPE_DEFAULT ) {
            if ( mReadParser != null ) {
                errorCode = mReadParser.getResultCode();
            }
        } else {
            if ( mWriteParser != null ) {
                errorCode = mWriteParser.getResultCode();
            } else if ( mReadParser != null ) {
                errorCode = mReadParser.getResultCode();
            }
        }
        return errorCode;
    }


    /**
     * Set/Get get value for using at get method.
     * @param type
     */
    public void setType(int type) {
        mGetType = type;
    }

    public int getType() {
        return mGetType;
    }
    
    public boolean hasData() {
        return mIsData;
    }

    
}
