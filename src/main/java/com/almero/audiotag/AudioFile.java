package com.almero.audiotag;

import com.almero.audiotag.common.LLog;
import com.almero.audiotag.editor.AbsAudioFileEditor;
import com.almero.audiotag.editor.FLACAudioFileEditor;
import com.almero.audiotag.editor.MP3AudioFileEditor;

/**
 * Picks a tag editor by file type. Without an editor, read and write do nothing and results are -1
 * or null.
 */
public class AudioFile {
	
    public static final int AUDIOFILE_TYPE_UNKNOWN   = -1;
    public static final int AUDIOFILE_TYPE_MP3       = 1;
    public static final int AUDIOFILE_TYPE_FLAC      = 2;
    
    public static final String AUDIOFILE_DESCRIPTION_MP3         = "MP3";
    public static final String AUDIOFILE_DESCRIPTION_FLAC        = "FLAC";
    
	
	public static final int GET_TYPE_LYRICS_USYNC	= 1;
	public static final int GET_TYPE_TEXT			= 2;
	public static final int GET_TYPE_PICTURE			= 3;
	public static final int WRITE_TYPE_DEFAULT				= 1;
	public static final int WRITE_TYPE_OVERWRITE_ID3_V1		= 16;
	public static final int WRITE_TYPE_ABNORMAL_ID3_V1		= 256;
	
	private int mGetType   = -1;
	private int mFileType  = -1;
	private AbsAudioFileEditor mAudioEditor;
	
	/**
	 * Constructor
	 * @param getType : AudioFile.GET_TYPE_LYRICS_USYNC, AudioFile.GET_TYPE_TEXT, AudioFile.GET_TYPE_PICTURE
	 */
	public AudioFile(int getType) {
	    LLog.v("getType: " + getType);
	    setGetType(getType);
	    // Defaults to MP3 but creates no editor, so reads and writes do nothing until
	    // setFileType(String) is called.
	    setFileType( AUDIOFILE_TYPE_MP3 );
	}
	
	/**
	 * Constructor
	 * @param getType : AudioFile.GET_TYPE_LYRICS_USYNC, AudioFile.GET_TYPE_TEXT, AudioFile.GET_TYPE_PICTURE
	 * @param fileType : AudioFile.AUDIOFILE_TYPE_MP3
	 */
	public AudioFile(int getType, int fileType) {
	    LLog.v("getType: " + getType + " fileType: " + fileType);
		setGetType(getType);
		setFileType(fileType);
		makeEditor(getType);
	}
		
	/**
	 * Constructor
	 * @param getType : AudioFile.GET_TYPE_LYRICS_USYNC, AudioFile.GET_TYPE_TEXT, AudioFile.GET_TYPE_PICTURE
	 * @param path : The input path of audio file
	 */	
	public AudioFile(int getType, String path) {
	    LLog.v("getType: " + getType + " path: " + path);
	    setGetType(getType);
	    setFileType( checkFileType( path ) );
		// An unrecognised extension leaves no editor.
		makeEditor( getType , path , getFileType() );
	}
	
	/**
	 * Constructor
	 * @param getType: AudioFile.GET_TYPE_LYRICS_USYNC, AudioFile.GET_TYPE_TEXT, AudioFile.GET_TYPE_PICTURE
	 * @param path : The input path of audio file
	 * @param filetype: AUDIOFILE_TYPE_MP3
	 */
	public AudioFile(int getType, String path, int filetype) {
        LLog.v("getType: " + getType + " filetype: " + filetype + " path: " + path);
        setGetType(getType);
        setFileType( filetype );
        // The given type is used as is; it is not checked against the path's extension.
        makeEditor( getType , path , filetype );
    }
	
	/**
	 * setFileType
	 * @param path : The input path of audio file
	 */
	public void setFileType(String path) {
		// The editor is rebuilt without a path, unlike in the path constructors.
		int fileType = checkFileType( path );
		setFileType(fileType);
		makeEditor(getType());
	}
	
	/**
	 * Make Editor
	 */
	private void makeEditor(int getType) {
		// Cases are the AUDIOFILE_TYPE_* values. An unknown type keeps whatever editor was already
		// set.
		switch ( getFileType() ) {
		case AUDIOFILE_TYPE_MP3: // MP3
		    mAudioEditor = new MP3AudioFileEditor(getType);
			break;
		case AUDIOFILE_TYPE_FLAC: // FLAC
            mAudioEditor = new FLACAudioFileEditor(getType);
            break;
		case AUDIOFILE_TYPE_UNKNOWN: // unknown
			break;
		}
	}
	/**
     * Make Editor
     */
	private void makeEditor(int getType, String path, int fileType) {
        switch ( fileType ) {
        case AUDIOFILE_TYPE_MP3: // MP3
            mAudioEditor = new MP3AudioFileEditor(getType, path);
            break;
        case AUDIOFILE_TYPE_FLAC: // FLAC
            mAudioEditor = new FLACAudioFileEditor(getType, path);
            break;
        }
	}
	
	/**
	 * Check file type
	 */
	private int checkFileType(String path) {
		// Only the text after the last dot counts, and only if that dot is not the first
		// character: "song.mp3" gives MP3, "a.b.flac" gives FLAC, ".mp3" and "song" are unknown.
		int fileType = AUDIOFILE_TYPE_UNKNOWN;
		// check file type
		if ( path != null ) {
			// extract extension from path name
			int pos_ = path.lastIndexOf(".");
			if ( pos_ > 0 ) {
				String extension_ = path.substring( pos_+1 , (path.length()) );
				extension_ = extension_.toUpperCase();
				// check file type
				if      ( extension_.equalsIgnoreCase( AUDIOFILE_DESCRIPTION_MP3 ) ) {
				    fileType = AUDIOFILE_TYPE_MP3;
				}
				else if ( extension_.equalsIgnoreCase( AUDIOFILE_DESCRIPTION_FLAC ) ) {
                    fileType = AUDIOFILE_TYPE_FLAC;
                }
			}
		}
		
		return fileType;
	}
	
	/**
	 * @param path : The input full path of audio file
	 */
	public void doReadProcess(String path) {
		if ( mAudioEditor != null ) {
			mAudioEditor.doRead(path);
		}
	}
	
	/**
	 * @param path : The output full path of audio file
	 */
    public void doWriteProcess(String path, AudioFileTagData writeData) {
        if ( mAudioEditor != null ) {
            mAudioEditor.doWrite(path, writeData);
        }
    }
	
	/**
	 * @return This common result according to read or write, -1 if there is no editor
	 */
	public int getResultCode() {
		// The -1 here equals AudioFileGlobal.CODE_ERROR.
		return ( mAudioEditor != null ) ? mAudioEditor.getResultCode() : -1;
	}
	
	/**
	 * @return This object that has own value included by read
	 */
	public Object getResultData(String path) {
		return ( mAudioEditor != null ) ? mAudioEditor.getResult(path) : null;
	}
	
	public int getWriteType() {
	    return ( mAudioEditor != null ) ? mAudioEditor.getWriteType() : -1;
	}
	
	/**
	 * @param getType : AudioFile.GET_TYPE_LYRICS_USYNC, AudioFile.GET_TYPE_TEXT, AudioFile.GET_TYPE_PICTURE
	 */
	public void setGetType(int getType) {
	    mGetType = getType;
	}

	public int getType() {
	    return mGetType;
	}
	
	private void setFileType(int fileType) {
	    mFileType = fileType;
	}

	public int getFileType() {
	    return mFileType;
	}
	
	/**
     * @param path : The input full path of audio file
     */
	public String getUnSyncLyrics(String path){
		Object obj = getResultData(path);
		// Assumes the editor returns a String for this get type; any other result type throws
		// ClassCastException.
		return (obj != null) ?  (String) obj : null; 
	}
}
