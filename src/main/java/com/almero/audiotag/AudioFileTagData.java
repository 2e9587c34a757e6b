package com.almero.audiotag;

import com.almero.audiotag.data.AbsDataMap;
import com.almero.audiotag.data.Data;

/**
 * Tag text fields stored in the inherited mTextMap, keyed by an int type: 1 title, 2 artist, 3
 * album, 4 genre, 5 track and 7 year.
 */
public class AudioFileTagData extends AbsDataMap {
	
    public void setText(int type_, String text_) {
        // A null text is ignored, so any value already stored for that type is kept.
        if ( text_ != null ) {
            Data data = new Data();
            data.setType(type_);
            data.setText(text_);
            putDataInMap(data);
        }
    }
    
	@Override
    public void putDataInMap(Data data) {
		// Keyed by type, so a later value for the same type replaces the earlier one.
		mTextMap.put( data.getType() , data );
	}

    public void setTitle(String title_) {
        setText(1 , title_ );
    }
	
	public void setArtist(String artist_) {
        setText(2 , artist_ );
	}
	
	public void setAlbum(String album_) {
        setText(3 , album_ );
	}
	
	public void setGenre(String genre_) {
        setText(4 , genre_ );
	}
	
	public void setTrack(String track_) {
        setText(5 , track_ );
	}
	
	public void setYear(String year_) {
        setText(7 , year_ );
	}
	
	public String getTitle() {
		return getText(1);
	}
	
	public String getArtist() {
		return getText(2);
	}
	
	public String getAlbum() {
		return getText(3);
	}
	
	public String getGenre() {
		return getText(4);
	}
	
	public String getTrack() {
		return getText(5);
	}
	
	public String getYear() {
		return getText(7);
	}

}
