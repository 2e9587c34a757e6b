/*
 * Keeps ID3v1-style tag fields both as strings and as fixed-width ISO-8859-1 byte arrays ready to
 * be written out. Each setter stores the string and builds its byte form at once, so a byte getter
 * returns null until its setter has run. Title, album and artist are 30 bytes and year is 4. Track
 * and comment depend on the global value from ID3Global.getMP3V1Version(). With 5, the track is
 * cleared and the comment gets 30 bytes. With 6, the track is stored as one byte and the comment
 * gets 29 bytes.
 */
package com.almero.parser.id3.data;

import com.almero.parser.id3.ID3Global;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ID3OldTextDataV1 extends Data {

	private String mComment;
	
	private String mYear;

	private byte[] mTitleByte;
	
	private byte[] mAlbumByte;
	
	private byte[] mArtistByte;
	
	private byte mGenreByte;
	
	private byte mTrackByte;
	
	private byte[] mYearByte;
	
	private byte[] mCommentByte;
	
	public ID3OldTextDataV1(String path) {
		mPath = path;
	}

	/**
	 * Always returns exactly size bytes. The string is encoded as ISO-8859-1, cut off after size
	 * bytes if longer, and zero-padded if shorter, because ByteBuffer.allocate zero-fills. For
	 * example, "Hi" with size 30 gives 'H', 'i', then 28 zero bytes. If the encoding is
	 * unavailable, the result is all zeros.
	 */
	private byte[] getStringByte(int size, String str) {
		ByteBuffer bb = ByteBuffer.allocate(size);
	    bb.rewind();
	    byte[] temp;
	    try {
	    	temp = str.getBytes("ISO-8859-1");
	    	if (temp.length > size) {
	    		// 배열 복사 시키면 됨, size 만큼!
	    		byte[] temp2 = new byte[size];
	    		for (int i=0; i<size; i++) {
	    			temp2[i] = temp[i];
	    		}
	    		bb.put(temp2);
	    	} else {
	    		bb.put(temp);
	    	}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bb.array();
	}
	
	@Override
	public void setTitle(String title) {
		mTitle = title;
		mTitleByte = getStringByte(30, mTitle);
	}

	@Override
	public void setAlbum(String album) {
		mAlbum = album;
		mAlbumByte = getStringByte(30, mAlbum);
	}

	@Override
	public void setArtist(String artist) {
		mArtist = artist;
		mArtistByte = getStringByte(30, mArtist);
	}

	@Override
	public void setGenre(String genre) {
		mGenre = genre;
		// A non-numeric genre throws NumberFormatException. byteValue keeps only the low 8 bits,
		// so "255" is stored as the signed byte -1 and "256" as 0.
		mGenreByte = Integer.valueOf(genre).byteValue();
	}

	@Override
	public void setTrack(String track) {
		// With any version value other than 5 or 6, neither track field changes.
		if (ID3Global.getMP3V1Version() == 5) {
			mTrack = null;
			mTrackByte = 0;
		} else if (ID3Global.getMP3V1Version() == 6) {
			mTrack = track;
			mTrackByte = Integer.valueOf(track).byteValue();	
		}
	}

	public void setYear(String year) {
		mYear = year;
		mYearByte = getStringByte(4, mYear);
	}
	
	public String getYear() {
		return mYear;
	}
	
	public void setComment(String comment) {
		// With a version value other than 5 or 6, the previous comment and its bytes are kept.
		if (ID3Global.getMP3V1Version() == 5) {
			mComment = comment;
			mCommentByte = getStringByte(30, mComment);
		} else if (ID3Global.getMP3V1Version() == 6) {
			mComment = comment;
			mCommentByte = getStringByte(29, mComment);	
		}
	}
	
	public String getComment() {
		return mComment;
	}
	
	public byte[] getTitleByte() {
		return mTitleByte;
	}

	public byte[] getAlbumByte() {
		return mAlbumByte;
	}

	public byte[] getArtistByte() {
		return mArtistByte;
	}

	public byte getGenreByte() {
		return mGenreByte;
	}

	public byte getTrackByte() {
		return mTrackByte;
	}

	public byte[] getYearByte() {
		return mYearByte;
	}

	public byte[] getCommentByte() {
		return mCommentByte;
	}
	
}
