/*
 * Holds the five editable tag texts (title, artist, album, genre, track) of one music file and
 * checks them before saving. The constructor fills newTagTextMap and copies it into oriTagTextMap
 * before optionally replacing blank entries. Because of that order, the empty-field check reads
 * the untouched input, while the change and special-character checks read the edited map. Every
 * loop walks TAG_EDIT_DATA_ORDER, which sets both the fields examined and their order in messages.
 */
package com.almero.app.music.properties;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.utils.MLog;

import java.util.Locale;

public class  MusicFileTagEditData {
	
	public static final int TAG_EDIT_DATA_MAX_NUM = 5;
	
	/**
	 * Ordinals of the edited properties in display order. Loops run to TAG_EDIT_DATA_MAX_NUM, so
	 * the array length must stay equal to that constant.
	 */
	private static final int TAG_EDIT_DATA_ORDER[] = {
		MusicProperties.PropertyIndex.TITLE.ordinal(),
		MusicProperties.PropertyIndex.ARTIST.ordinal(),
		MusicProperties.PropertyIndex.ALBUM.ordinal(),
		MusicProperties.PropertyIndex.GENRE.ordinal(),
		MusicProperties.PropertyIndex.TRACK_NUMBER.ordinal()
	};
	
	/**
	 * Maps an ordinal taken from TAG_EDIT_DATA_ORDER back to its PropertyIndex constant.
	 */
	private static MusicProperties.PropertyIndex INDEXS[] = MusicProperties.PropertyIndex.values();
	
	public SparseArray<String> newTagTextMap = new SparseArray<String>(TAG_EDIT_DATA_MAX_NUM);
	public SparseArray<String> oriTagTextMap = new SparseArray<String>(TAG_EDIT_DATA_MAX_NUM);
	
	public String title;
	public String artist;
	public String album;
	public String genre;
	public String track;
	
	public MusicFileTagEditData(String title, String artist, String album, String genre, String track, boolean isCheck) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.genre = genre;
		this.track = track;
		newTagTextMap.put(MusicProperties.PropertyIndex.TITLE.ordinal(), title);
		newTagTextMap.put(MusicProperties.PropertyIndex.ARTIST.ordinal(), artist);
		newTagTextMap.put(MusicProperties.PropertyIndex.ALBUM.ordinal(), album);
		newTagTextMap.put(MusicProperties.PropertyIndex.GENRE.ordinal(), genre);
		newTagTextMap.put(MusicProperties.PropertyIndex.TRACK_NUMBER.ordinal(), track);
		
		// The copy is taken before the substitution below, so oriTagTextMap keeps the blank values
		// that getAndCheckEmptyData must report.
		oriTagTextMap = newTagTextMap.clone();
		

		if (isCheck) {
			for (int i = 0; i < TAG_EDIT_DATA_MAX_NUM; ++i) {
			
				String dataText = newTagTextMap.get(TAG_EDIT_DATA_ORDER[i]);
				MusicProperties.PropertyIndex index = INDEXS[TAG_EDIT_DATA_ORDER[i]];
				
				// Only a non-null, whitespace-only value is replaced by the current getProperty()
				// value; null stays null and is skipped by the later checks.
				if (dataText != null && dataText.trim().equals("")) {
					newTagTextMap.put(TAG_EDIT_DATA_ORDER[i], index.getProperty());
				}
			}
			
			this.title = newTagTextMap.get(TAG_EDIT_DATA_ORDER[0]);
			this.artist = newTagTextMap.get(TAG_EDIT_DATA_ORDER[1]);
			this.album = newTagTextMap.get(TAG_EDIT_DATA_ORDER[2]);
			this.genre = newTagTextMap.get(TAG_EDIT_DATA_ORDER[3]);
			this.track = newTagTextMap.get(TAG_EDIT_DATA_ORDER[4]);
		}
	}


	public boolean checkSpecialCharacter() {
		for (int i = 0; i < TAG_EDIT_DATA_MAX_NUM; ++i) {
			String dataText = newTagTextMap.get(TAG_EDIT_DATA_ORDER[i]);
			
			if (dataText != null) {
				for(int j=0; j < dataText.length(); j++) {
					// Scanning by char index, a surrogate pair is caught at its high half, where
					// codePointAt returns the full code point above U+FFFF. Any such character in
					// any field returns true.
					if(Character.isSupplementaryCodePoint(dataText.codePointAt(j))) {
						MLog.i("VMusicTagEdit", "Found special character>> index[" + j + "] text: " + dataText);
						return true;
					}
				}
			}
		}
		return false;
	}

	/** 비어있는 항목이 있을 경우 Dialog에 표시할 text를 리턴한다. 없으면 null을 리턴한다.
	 */
	public String getAndCheckEmptyData(Context context, int genreVisibility) {
		String emptyItems = context.getResources().getString(R.string.popupTagErrorInputStart);
		int cnt = 0;
		
		for (int i = 0; i < TAG_EDIT_DATA_MAX_NUM; ++i) {
			String dataText = oriTagTextMap.get(TAG_EDIT_DATA_ORDER[i]);
			boolean isAdd = true;
			MusicProperties.PropertyIndex index = INDEXS[TAG_EDIT_DATA_ORDER[i]];
			
			if (dataText == null || dataText.trim().length() == 0) {
				// Genre counts as missing only while its view is View.VISIBLE, so a hidden genre
				// field is never reported.
				if (TAG_EDIT_DATA_ORDER[i] == MusicProperties.PropertyIndex.GENRE.ordinal())
					isAdd = (genreVisibility == View.VISIBLE) ? true : false;
				
				if (isAdd) {
					++cnt;
					emptyItems +=  context.getResources().getString(getEmptyStrOfType(index)) + ", ";
				}
			}
		}

		// Each added caption ends with ", ", and the trailing separator is dropped. For example,
		// empty artist and album give the start text plus "<artist caption>, <album caption>",
		// then the end text.
		if (cnt == 1)
			emptyItems = emptyItems.replaceAll(", ", "");
		else if (cnt > 1)
			emptyItems = emptyItems.substring(0, emptyItems.length()-2);

		emptyItems += context.getResources().getString(R.string.popupTagErrorInputEnd);

		// When nothing is empty, null is returned even though the end text was appended.
		return (cnt <= 0) ? null : emptyItems;
	}

	private int getEmptyStrOfType(MusicProperties.PropertyIndex index) {
		// TITLE and any property not listed below fall back to the song caption.
		int captionResId = R.string.popupTagErrorInputSong;

		switch (index) {
		case ARTIST:
			captionResId = R.string.popupTagErrorInputArtist;
			break;
		case ALBUM:
			captionResId = R.string.popupTagErrorInputAlbum;
			break;
		case GENRE:
			captionResId = R.string.popupTagErrorInputGenre;
			break;
		case TRACK_NUMBER:
			captionResId = R.string.popupTagErrorInputTrack;
			break;
		default:
			break;
		}

		return captionResId;
	}

	/** MusicProperties의 데이터들이 바뀌엇는지 여부를 리턴한다.
	 */
	public boolean checkDataChanged() {
		boolean isChanged = false;
		
		for (int i = 0; i < TAG_EDIT_DATA_MAX_NUM; ++i) {
			String dataText = newTagTextMap.get(TAG_EDIT_DATA_ORDER[i]);
			MusicProperties.PropertyIndex index = INDEXS[TAG_EDIT_DATA_ORDER[i]];
			// Track goes through checkTrackData, so an unpadded "7" still matches a stored "07".
			if (TAG_EDIT_DATA_ORDER[i] == MusicProperties.PropertyIndex.TRACK_NUMBER.ordinal()) {
				if (dataText != null) {
					if (!checkTrackData(dataText)) {
						isChanged = true;
					}
				}
			} else {
				// After the constructor's blank substitution, an emptied field equals its
				// getProperty() value and so counts as unchanged.
				if (dataText != null && !index.getProperty().equals(dataText))
					isChanged = true;
			}
		}
		
		return isChanged;
	}

	/**
	 * Returns true when trackData matches the stored track. An all-digit value is zero-padded to
	 * two digits before comparing ("7" becomes "07", "123" stays "123"); blank or non-digit input
	 * is compared as given.
	 */
	protected boolean checkTrackData(String trackData) {
		boolean isNum = true;
		String track = MusicProperties.PropertyIndex.TRACK_NUMBER.getProperty();
		
		if (trackData != null && trackData.trim().length() > 0) {
			for (int i=0; i < trackData.length(); i++ ) {
				if(!Character.isDigit(trackData.charAt(i)))
					isNum = false;
			}
		} else
			isNum = false;


		if (isNum) {
			int tmpTrack = Integer.parseInt(trackData);
			String newTrack = String.format(Locale.KOREAN, "%02d", tmpTrack);
			return newTrack.equals(track);
		} else {
			return trackData.equals(track);
		}
	}
}
