/*
 * Decodes a fixed-layout tag block into seven string fields. The text fields are read one after
 * another from the buffer, then a byte check decides whether the comment's last byte holds a track
 * number, and a final byte gives the genre. The getters only return what the last doID3V1XProcess
 * call stored.
 */
package com.almero.parser.id3.v1;

import com.almero.parser.id3.ID3Global;
import com.almero.parser.id3.utils.LLog;
import com.almero.parser.id3.utils.TextDecoding;

import java.nio.ByteBuffer;

public class ID3V1Parser implements ID3V1XInterface {
    private static final int V1X_TITLE_LENGTH   = 30;
    private static final int V1X_ARTIST_LENGTH  = 30;
    private static final int V1X_ALBUM_LENGTH   = 30;
    private static final int V1X_YEAR_LENGTH    = 4;
    private static final int V1X_COMMENT_LENGTH = 30;
    private static final int ID3_V1X_ENCODING   = 0;//fixed value
    
    /**
     * All fields stay null until doID3V1XProcess has run.
     */
    protected String mTitle;
    protected String mArtist;
    protected String mAlbum;
    protected String mYear;
    protected String mComment;
    protected String mTrack;
    protected String mGenre;
	@Override
	public boolean doID3V1XProcess(ByteBuffer buffer) throws Exception
		{
			LLog.i("---------------------------------------");
			// The backing array is indexed absolutely, so the buffer must be array-backed with the
			// title at array index 0.
			byte[] temp = buffer.array();
			
			mTitle = TextDecoding.getStringBySizeWithEncode(buffer, 0, V1X_TITLE_LENGTH, ID3_V1X_ENCODING, null);
			mArtist = TextDecoding.getStringBySizeWithEncode(buffer, 0, V1X_ARTIST_LENGTH, ID3_V1X_ENCODING, null);
			mAlbum = TextDecoding.getStringBySizeWithEncode(buffer, 0, V1X_ALBUM_LENGTH, ID3_V1X_ENCODING, null);
			mYear = TextDecoding.getStringBySizeWithEncode(buffer, 0, V1X_YEAR_LENGTH, ID3_V1X_ENCODING, null);
			
			// Index 122 is the 30+30+30+4 title-to-year bytes plus 28, which is the last byte of a
			// 29-byte comment; a zero there means the next byte is a track number.
			if(temp[122] == 0x00) 
			{
				mComment = TextDecoding.getStringBySizeWithEncode(buffer, 0, V1X_COMMENT_LENGTH-1, ID3_V1X_ENCODING, null);
				mTrack = Integer.toString(buffer.get()); // 1 byte
				ID3Global.setMP3V1Version(6);
			} else {
				mComment = TextDecoding.getStringBySizeWithEncode(buffer, 0, V1X_COMMENT_LENGTH, ID3_V1X_ENCODING, null);
				mTrack = null;
				ID3Global.setMP3V1Version(5);
			}

			// get() is signed, so it is masked and byte 0xFF becomes "255".
			mGenre = Integer.toString(buffer.get() & 0xFF);// genre is 1 byte
			
			LLog.i("(V1)TITLE\t: "+ mTitle, true);    
			LLog.i("(V1)ARTIST\t: "+ mArtist, true);  
			LLog.i("(V1)ALBUM\t: "+ mAlbum, true);    
			LLog.i("(V1)YEAR\t: "+ mYear, true);      
			LLog.i("(V1)COMMENT\t: "+ mComment, true);
			LLog.i("(V1)TRACK\t: "+ mTrack, true);    
			LLog.i("(V1)GENRE\t: "+ mGenre, true);    
			
			// Always returns true once the fields are read.
			return true;
		}

	
	public String getTitle()
		{
			return this.mTitle;
		}
	
	public String getArtist()
		{
			return this.mArtist;
		}

	public String getAlbum()
		{
			return this.mAlbum;
		}
	
	public String getComment()
		{
			return this.mComment;
		}
	
	public String getYear()
		{
			return this.mYear;
		}
	
	/**
	 * Null when the layout check found no track byte.
	 */
	public String getTrack()
		{
			return this.mTrack;
		}
	
	public String getGenre()
		{
			return this.mGenre;
		}

}
