/*
 * Holds one response from a file-list service as key/value entries in the inherited mParserMap and
 * exposes them through the FeedData getters. The constructor seeds every expected top-level key.
 * FILE_LIST starts as an empty list and FILE_META_INFO starts as null. Rows come from createItem
 * or createMetaItem and are appended with setItem or setMetaItem, which create the list on first
 * use; getItems and getMetaItems return those same lists. Each FileList or FileMetaInfo row keeps
 * its own map of string fields, read through getMapData, which returns null whenever
 * Util.chkNullString flags the text.
 */
package com.almero.multimedia.data.vendor;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.data.CloudFeedItem;
import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.FeedItem;
import com.almero.multimedia.parser.BaseParser;

import java.util.ArrayList;

public class UPlusFeedData extends BaseParser implements FeedData {

	public static final String KEY_PARAMSET = "ParamSet";
	private static final String KEY_RT = "RT";
	private static final String KEY_FILE_TOTAL_CNT = "FILE_TOTAL_CNT";
	private static final String KEY_FILE_CNT = "FILE_CNT";
	private static final String KEY_RT_MSG = "RT_MSG";
	private static final String KEY_CHANGE = "CHANGE";
	private static final String KEY_CURRENT_DT = "CURRENT_DT";

	public static final String KEY_FILE_LIST = "FILE_LIST";
	public static final String KEY_FILE_META_INFO = "FILE_META_INFO";



	private static final String ARRAY_KEY_FILE_NAME = "NAME";
	private static final String ARRAY_KEY_SONG_ID = "ID";
	private static final String ARRAY_KEY_SONG_TITLE = "SONG_TITLE";
	private static final String ARRAY_KEY_ALBUM_IMAGE_URL = "ALBUM_IMAGE_URL";
	private static final String ARRAY_KEY_FILE_SIZE = "SIZE";
	private static final String ARRAY_KEY_DOWNLOAD_URL = "DOWNLOAD_URL";
	private static final String ARRAY_KEY_REG_DT = "REG_DT";
	private static final String ARRAY_KEY_PLAY_TIME = "PLAYTIME";
	private static final String ARRAY_KEY_BITRATE = "BITRATE";
	private static final String ARRAY_KEY_ARTIST = "ARTIST";
	private static final String ARRAY_KEY_ALBUM_TITLE = "ALBUM_TITLE";
	private static final String ARRAY_KEY_CATEGORY = "CATEGORY";
	private static final String ARRAY_KEY_IMAGE_URL = "IMAGE_URL";

	/**
	 * Eleven field names in a fixed order of their own, the same set the FileMetaInfo constructor
	 * seeds; DOWNLOAD_URL and ALBUM_IMAGE_URL, which only FileList seeds, are absent.
	 */
	public static final String[] FILE_META_HEADER = {
		"CATEGORY", "ID", "NAME", "SIZE", "IMAGE_URL", "BITRATE",
		"PLAYTIME", "ARTIST", "SONG_TITLE", "ALBUM_TITLE", "REG_DT"
	};

	/**
	 * Seeds each expected key before any value is stored. Only FILE_LIST gets a real object, an
	 * empty list, so getItems returns an empty list rather than null until setItemsList replaces
	 * it.
	 */
	public UPlusFeedData() {
		mParserMap.put(KEY_RT, null);
		mParserMap.put(KEY_FILE_TOTAL_CNT, null);
		mParserMap.put(KEY_FILE_CNT , null);
		mParserMap.put(KEY_RT_MSG, null);
		mParserMap.put(KEY_CHANGE, null);
		mParserMap.put(KEY_CURRENT_DT, null);

		mParserMap.put(KEY_FILE_LIST, new ArrayList<FileList>());
		mParserMap.put(KEY_FILE_META_INFO, null);
	}

	@Override
	public Object getAlbumInfo() {
		return null;
	}

	@Override
	public int getTotal() {
		// String.valueOf turns a missing entry into the text null, so Util.chkNullString decides
		// whether the count becomes 0. Otherwise surrounding spaces are trimmed, so " 42 " gives
		// 42, and non-numeric text throws NumberFormatException.
		String tmp = String.valueOf(mParserMap.get(KEY_FILE_TOTAL_CNT));
		return (Util.chkNullString(tmp)) ? 0 : Integer.parseInt(tmp.trim());
	}

	@Override
	public int getStartIdx() {
		return 0;
	}

	@Override
	public int getCurrentPage() {
		return 0;
	}

	@Override
	public int getItemsPerPage() {
		// Unlike getTotal there is no empty check here: a null FILE_CNT entry throws
		// NullPointerException at toString, and non-numeric text throws NumberFormatException.
		String tmp = mParserMap.get(KEY_FILE_CNT).toString();
		return Integer.parseInt(tmp.trim());
	}

	/**
	 * Rows are not exposed as FeedItem objects; callers read them through getItems or
	 * getMetaItems.
	 */
	@Override
	public ArrayList<FeedItem> getFeedItems() {
		return null;
	}


	public ArrayList<FileList> getItems() {
		return (ArrayList<FileList>) mParserMap.get(KEY_FILE_LIST);
	}

	/**
	 * FILE_META_INFO is seeded as null, so this returns null until the first setMetaItem call
	 * creates the list.
	 */
	public ArrayList<FileMetaInfo> getMetaItems() {
		return (ArrayList<FileMetaInfo>) mParserMap.get(KEY_FILE_META_INFO);
	}


	/**
	 * Replaces the stored list outright; if null is passed, a later setItem still works because it
	 * recreates the list.
	 */
	public void setItemsList(ArrayList<?> item) {
		mParserMap.put(KEY_FILE_LIST, item);
	}

	/**
	 * Casts item to FileList, so a row of any other type throws ClassCastException; the null check
	 * recreates the list after setItemsList cleared it.
	 */
	public void setItem(Object item) {
		if(mParserMap.get(KEY_FILE_LIST)==null) {
			mParserMap.put(KEY_FILE_LIST, new ArrayList<FileList>());
		}
		(((ArrayList<FileList>) mParserMap.get(KEY_FILE_LIST))).add((FileList)item);
	}

	/**
	 * Same pattern as setItem for the meta list, which starts as null, so the first call always
	 * creates it.
	 */
	public void setMetaItem(Object item) {
		if(mParserMap.get(KEY_FILE_META_INFO)==null) {
			mParserMap.put(KEY_FILE_META_INFO, new ArrayList<FileMetaInfo>());
		}
		(((ArrayList<FileMetaInfo>) mParserMap.get(KEY_FILE_META_INFO))).add((FileMetaInfo)item);
	}


	/**
	 * FileList is an inner class, so each row made here is bound to this UPlusFeedData instance.
	 */
	public FileList createItem() {
		return new UPlusFeedData.FileList();
	}

	public FileMetaInfo createMetaItem() {
		return new UPlusFeedData.FileMetaInfo();
	}

	/**
	 * No top-level key is reported as nested; this returns false for every key.
	 */
	public boolean chkClassItem(String key) {
		return false;
	}

	public String getCharSet() {
		return "UTF-8";
	}

	/**
	 * A missing entry becomes the text null before Util.chkNullString is asked, and a flagged
	 * value yields null; the next three getters follow the same rule.
	 */
	public String getResCode() {
		String tmp = String.valueOf(mParserMap.get(KEY_RT));

		return (Util.chkNullString(tmp)) ? null : tmp;
	}

	public String getResMsg() {
		String tmp = String.valueOf(mParserMap.get(KEY_RT_MSG));

		return (Util.chkNullString(tmp)) ? null : tmp;
	}

	public String getChange() {
		String tmp = String.valueOf(mParserMap.get(KEY_CHANGE));

		return (Util.chkNullString(tmp)) ? null : tmp;
	}

	public String getCurrentDT() {
		String tmp = String.valueOf(mParserMap.get(KEY_CURRENT_DT));

		return (Util.chkNullString(tmp)) ? null : tmp;
	}


	// item
	public class FileList extends BaseParser implements CloudFeedItem {

		/**
		 * Seeds eleven row keys, including DOWNLOAD_URL and ALBUM_IMAGE_URL; CATEGORY and
		 * IMAGE_URL, which FileMetaInfo uses, are not seeded here.
		 */
		public FileList() {
			mParserMap.put(ARRAY_KEY_ALBUM_IMAGE_URL, null);
			mParserMap.put(ARRAY_KEY_FILE_NAME, null);
			mParserMap.put(ARRAY_KEY_REG_DT, null);
			mParserMap.put(ARRAY_KEY_SONG_ID, null);
			mParserMap.put(ARRAY_KEY_PLAY_TIME, null);
			mParserMap.put(ARRAY_KEY_BITRATE, null);
			mParserMap.put(ARRAY_KEY_ARTIST, null);
			mParserMap.put(ARRAY_KEY_FILE_SIZE, null);
			mParserMap.put(ARRAY_KEY_DOWNLOAD_URL, null);
			mParserMap.put(ARRAY_KEY_ALBUM_TITLE, null);
			mParserMap.put(ARRAY_KEY_SONG_TITLE, null);
		}

		public String getAlbumImgURL() {
			return getMapData(ARRAY_KEY_ALBUM_IMAGE_URL);
		}


		public String getFileName() {
			return getMapData(ARRAY_KEY_FILE_NAME);
		}

		public String getRegDT() {
			return getMapData(ARRAY_KEY_REG_DT);
		}

		/**
		 * This row type carries no category field, so the type is always null.
		 */
		public String getType() {
			return null;
		}

		public String getDuration() {
			return getMapData(ARRAY_KEY_PLAY_TIME);
		}

	 	public String getBitRate() {
			return getMapData(ARRAY_KEY_BITRATE);
		}

		public String getArtistName() {
			return getMapData(ARRAY_KEY_ARTIST);
		}

		public String getFileSize() {
			return getMapData(ARRAY_KEY_FILE_SIZE);
		}

		public String getDownLoadURL() {
			return getMapData(ARRAY_KEY_DOWNLOAD_URL);
		}

		public String getSongID() {
			return getMapData(ARRAY_KEY_SONG_ID);
		}

		public String getAlbumTitle() {
			return getMapData(ARRAY_KEY_ALBUM_TITLE);
		}
		public String getSongTitle() {
			return getMapData(ARRAY_KEY_SONG_TITLE);
		}


		public boolean chkClassItem(String key) {
			return false;
		}


		// Returns the mapped value, or null when it is empty
		private String getMapData(String key) {
			// String.valueOf makes a missing key the text null, so whether null comes back rests
			// on what Util.chkNullString accepts.
			String tmp = String.valueOf(mParserMap.get(key));

			return (Util.chkNullString(tmp)) ? null : tmp;
		}
	}



	// item
	public class FileMetaInfo extends BaseParser implements CloudFeedItem {

		/**
		 * Seeds the same eleven names as FILE_META_HEADER; unlike FileList it carries CATEGORY and
		 * IMAGE_URL but no DOWNLOAD_URL.
		 */
		public FileMetaInfo() {
			mParserMap.put(ARRAY_KEY_CATEGORY, null);
			mParserMap.put(ARRAY_KEY_IMAGE_URL, null);
			mParserMap.put(ARRAY_KEY_FILE_NAME, null);
			mParserMap.put(ARRAY_KEY_REG_DT, null);
			mParserMap.put(ARRAY_KEY_SONG_ID, null);
			mParserMap.put(ARRAY_KEY_PLAY_TIME, null);
			mParserMap.put(ARRAY_KEY_BITRATE, null);
			mParserMap.put(ARRAY_KEY_ARTIST, null);
			mParserMap.put(ARRAY_KEY_FILE_SIZE, null);
			mParserMap.put(ARRAY_KEY_ALBUM_TITLE, null);
			mParserMap.put(ARRAY_KEY_SONG_TITLE, null);
		}

		/**
		 * Album art comes from IMAGE_URL here, whereas FileList reads ALBUM_IMAGE_URL.
		 */
		public String getAlbumImgURL() {
			return getMapData(ARRAY_KEY_IMAGE_URL);
		}


		public String getFileName() {
			return getMapData(ARRAY_KEY_FILE_NAME);
		}

		public String getRegDT() {
			return getMapData(ARRAY_KEY_REG_DT);
		}

		/**
		 * The type is the CATEGORY value.
		 */
		public String getType() {
			return getMapData(ARRAY_KEY_CATEGORY);
		}

		public String getDuration() {
			return getMapData(ARRAY_KEY_PLAY_TIME);
		}

	 	public String getBitRate() {
			return getMapData(ARRAY_KEY_BITRATE);
		}

		public String getArtistName() {
			return getMapData(ARRAY_KEY_ARTIST);
		}

		public String getFileSize() {
			return getMapData(ARRAY_KEY_FILE_SIZE);
		}

		/**
		 * Meta rows carry no download address, so this is always null.
		 */
		public String getDownLoadURL() {
			return null;
		}

		public String getSongID() {
			return getMapData(ARRAY_KEY_SONG_ID);
		}

		public String getAlbumTitle() {
			return getMapData(ARRAY_KEY_ALBUM_TITLE);
		}
		public String getSongTitle() {
			return getMapData(ARRAY_KEY_SONG_TITLE);
		}

		public boolean chkClassItem(String key) {
			return false;
		}


		// Returns the mapped value, or null when it is empty
		private String getMapData(String key) {
			String tmp = String.valueOf(mParserMap.get(key));

			return (Util.chkNullString(tmp)) ? null : tmp;
		}
	}

}
