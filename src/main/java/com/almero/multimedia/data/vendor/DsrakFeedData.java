/*
 * Holds one parsed music-feed response as a map of named sections: a result block, a page-info
 * block, a service block and two song lists. The lists are filled through setItem and setAlbumItem
 * with SongList objects from createItem. Each inner class is a BaseParser whose map is keyed by
 * the feed's field names and read back through typed getters. Numeric fields are parsed from
 * strings and given a default when empty. Paging values come from the PageInfo section, and
 * getFeedItems prefers the second list over the first.
 */
package com.almero.multimedia.data.vendor;

import android.util.Base64;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.FeedItem;
import com.almero.multimedia.parser.BaseParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class DsrakFeedData extends BaseParser implements FeedData {
	/**
	 * Top-level section keys. The constructor pre-fills the three single-object sections and
	 * leaves both song lists null until items arrive.
	 */
	public static final String KEY_RESULT = "RESULT";
	public static final String KEY_PAGE_INFO = "PAGE_INFO";
	public static final String KEY_SONG_LIST = "SONG_LIST";
	public static final String KEY_SONG_LIST2 = "SONG_LIST2";
	public static final String KEY_SERVICE = "SERVICE";
	/**
	 * Prefix for play URLs; the Base64 query text is appended directly after param=.
	 */
	private static final String LINK_URL_SONG = "http://masp.ollehmusic.com/partner/almero/api_gateway.asp?api=MINI_SONG_STM&param=";
	
	/**
	 * One song entry. The constructor registers every field key with a null value, so each getter
	 * returns null until that key is filled.
	 */
	public class SongList extends BaseParser implements FeedItem {
		public static final String SONG_ID = "SONG_ID";
		public static final String SONG_TITLE = "SONG_TITLE";
		public static final String ARTIST_TITLE = "ARTIST_TITLE";
		public static final String ARTIST_ID = "ARTIST_ID";
		public static final String ABM_TITLE = "ABM_TITLE";
		public static final String ABM_ID = "ABM_ID";
		public static final String PLAY_TIME = "PLAY_TIME";
		public static final String ABM_IMG_PATH = "ABM_IMG_PATH";
		public static final String LYRICS = "LYRICS";
		public static final String CURRANK = "RANKING_ORDER";
		public static final String PASTRANK = "LAST_RANKING_ORDER";
		public static final String ADLTSONG = "ADLT_SONG_YN";
		public static final String STREAMSVC = "STREAM_SVC_YN";
		public static final String DOWNSVC = "DOWN_SVC_YN";
		public static final String ABMCD = "ABM_CD";
		public static final String LYRICSURL = "LYRICS_MOBILE_URL";
		public static final String LYRICS_YN = "LYRICS_YN";
		public static final String MV_SVC_YN = "MV_SVC_YN";
		public static final String ADLT_MV_YN = "ADLT_MV_YN";
		
		public SongList() {
			mParserMap.put(SONG_ID, null);
			mParserMap.put(SONG_TITLE, null);
			mParserMap.put(ARTIST_TITLE, null);
			mParserMap.put(ARTIST_ID, null);
			mParserMap.put(ABM_TITLE, null);
			mParserMap.put(ABM_ID, null);
			mParserMap.put(PLAY_TIME, null);
			mParserMap.put(ABM_IMG_PATH, null);
			mParserMap.put(LYRICS, null);
			mParserMap.put(CURRANK, null);
			mParserMap.put(PASTRANK, null);
			mParserMap.put(ADLTSONG, null);
			mParserMap.put(STREAMSVC, null);
			mParserMap.put(DOWNSVC, null);
			mParserMap.put(ABMCD, null);
			mParserMap.put(LYRICSURL, null);
			mParserMap.put(LYRICS_YN, null);
			mParserMap.put(MV_SVC_YN, null);
			mParserMap.put(ADLT_MV_YN, null);
		}
		
		@Override
		public boolean chkClassItem(String key) {
			return false;
		}

		// Streaming URL: the song query is URL-encoded, then Base64-encoded into the gateway parameter.
		@Override
		public String getDefaultPlayUrl() {
			String retStr = null;
			// The id is appended only when present; with no id the method returns null. Example:
			// id 123 gives stmFlag=Y&song_id=123, which URL-encodes to stmFlag%3DY%26song_id%3D123
			// and is then Base64-encoded with NO_WRAP so the URL stays on one line.
			StringBuilder param = new StringBuilder("stmFlag=Y&song_id=");
			if(Util.chkNullString(getItemId())) {
				retStr = null;
			} else {
				param.append(getItemId());
				String encodeStr = null;
				try {
					encodeStr = URLEncoder.encode(param.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				retStr = LINK_URL_SONG +Base64.encodeToString(encodeStr.getBytes(), Base64.NO_WRAP);
			}
			return retStr;
		}

		@Override
		public String getDuration() {
			// A play time that Util.chkNullString rejects is reported as "0".
			String retStr = (String)mParserMap.get(PLAY_TIME);
			if(Util.chkNullString(retStr)) retStr = "0";
			return retStr;
		}
		
		@Override
		public String getItemId() {
			return (String)mParserMap.get(SONG_ID);
		}
		
		@Override
		public String getThumbUrl() {
			// Uses the image path whenever that key holds any non-null value, even an empty one;
			// otherwise it falls back to the album code value.
			if(mParserMap.get(ABM_IMG_PATH) != null) return (String)mParserMap.get(ABM_IMG_PATH);
			else return (String)mParserMap.get(ABMCD);
		}
		
		@Override
		public String getTitle() {
			return (String)mParserMap.get(SONG_TITLE);
		}
		
		@Override
		public String getUploader() {
			// The feed carries no uploader field, so this is always null.
			return null;
		}
		
		@Override
		public String getAlbumId() {
			return (String)mParserMap.get(ABM_ID);
		}
		
		@Override
		public String getArtistId() {
			return (String)mParserMap.get(ARTIST_ID);
		}
		
		@Override
		public String getArtistName() {
			return (String)mParserMap.get(ARTIST_TITLE);
		}
		
		@Override
		public String getAlbumName() {
			return (String)mParserMap.get(ABM_TITLE);
		}
		
		public int getCurrentRank() {
			String tmp = (String)mParserMap.get(CURRANK);
			// A missing rank yields -1, which no parsed position will be mistaken for. Non-numeric
			// text makes Integer.valueOf throw NumberFormatException.
			return Util.chkNullString(tmp) ? -1 : Integer.valueOf(tmp);
		}
		
		public int getLastRank() {
			String tmp = (String)mParserMap.get(PASTRANK);
			return Util.chkNullString(tmp) ? -1 : Integer.valueOf(tmp);
		}
		
		public String getStreamSVC() {
			return (String)mParserMap.get(STREAMSVC);
		}
		
		public String getDownSVC() {
			return (String)mParserMap.get(DOWNSVC);
		}
		
		@Override
		public boolean isAdultContents() {
			// True only when the stored adult flag's text is exactly "Y".
			return mParserMap.get(ADLTSONG).toString().equals("Y");
		}
		
		@Override
		public String getWebLyricsURL() {
			return (String)mParserMap.get(LYRICSURL);
		}
		
		/**
		 * Returns the raw stored flag text, not a boolean; the two methods below do the same.
		 */
		public String getHasLyrics() {
			return (String)mParserMap.get(LYRICS_YN);
		}
		
		public String isAvailableMV() {
			return (String)mParserMap.get(MV_SVC_YN);
		}
				
		public String isAdultMV() {
			return (String)mParserMap.get(ADLT_MV_YN);
		}
	}

	/**
	 * Paging block. Its values stay as strings here, and the outer class converts them to ints.
	 */
	public class PageInfo extends BaseParser {
		public static final String KEY_CUR_PAGE_NO = "CUR_PAGE_NO";
		public static final String KEY_TOTAL_SONG_CNT = "TOTAL_SONG_CNT";
		public static final String KEY_SONG_CNT_IN_PAGE = "SONG_CNT_IN_PAGE";
		public PageInfo() {
			mParserMap.put(KEY_CUR_PAGE_NO, null);
			mParserMap.put(KEY_TOTAL_SONG_CNT, null);
			mParserMap.put(KEY_SONG_CNT_IN_PAGE, null);
		}
		
		public String getCurrentPage() {
			return (String)mParserMap.get(KEY_CUR_PAGE_NO);
		}
		
		public String getTotal() {
			return (String)mParserMap.get(KEY_TOTAL_SONG_CNT);
		}
		public String getSongCoutInPage() {
			return (String)mParserMap.get(KEY_SONG_CNT_IN_PAGE);				
		}
		
		@Override
		public boolean chkClassItem(String key) {
			return false;
		}
	}
	
	/**
	 * Unlike SongList and PageInfo, its constructor registers no keys. The category key is both
	 * reported by chkClassItem and skipped by chkSkipItem.
	 */
	public class Result extends BaseParser {
		public static final String KEY_RESULT_CD = "RESULT_CD";
		public static final String KEY_RESULT_MSG = "RESULT_MSG";
		public static final String KEY_RESULT_CAT = "CATEGORY";
		
		public String getResultMsg() {
			return (String)mParserMap.get(KEY_RESULT_MSG);
		}
		
		public String getResultCode() {
			return (String)mParserMap.get(KEY_RESULT_CD);
		}
		
		@Override
		public boolean chkClassItem(String key) {
			return key.equals(KEY_RESULT_CAT);
		}
		
		@Override
		public boolean chkSkipItem(String key) {
			if(key!= null && key.equals(Result.KEY_RESULT_CAT))
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Like Result, it registers no keys, so each getter returns whatever the parser stored under
	 * that name, or null.
	 */
	public class Service extends BaseParser {
		public static final String KEY_SERVICE_STOP_YN = "SERVICE_STOP_YN";
		public static final String KEY_START_TIME = "START_TIME";
		public static final String KEY_END_TIME = "END_TIME";
		public static final String KEY_NOTICE_MSG = "NOTICE_MSG";
		public static final String KEY_SERVICE_STATUS_CODE = "SERVICE_STATUS";
		
		public String getServiceStatus() {
			return (String)mParserMap.get(KEY_SERVICE_STOP_YN);
		}
		
		public String getServiceStartTime() {
			return (String)mParserMap.get(KEY_START_TIME);
		}
		
		public String getServiceEndTime() {
			return (String)mParserMap.get(KEY_END_TIME);
		}
		
		public String getServiceNoticeMsg() {
			return (String)mParserMap.get(KEY_NOTICE_MSG);
		}
		
		public String getServiceStatusCode() {
			return (String)mParserMap.get(KEY_SERVICE_STATUS_CODE);
		}
		@Override
		public boolean chkClassItem(String key) {
			return false;
		}
	}
	/**
	 * The result, page-info and service objects are created up front so the casts in getResCode
	 * and the paging getters find a non-null section. Both lists start null and are created on
	 * first use by setItem and setAlbumItem.
	 */
	public DsrakFeedData() {
		mParserMap.put(KEY_RESULT, new Result());
		mParserMap.put(KEY_PAGE_INFO, new PageInfo());
		mParserMap.put(KEY_SONG_LIST, null);
		mParserMap.put(KEY_SONG_LIST2, null);
		mParserMap.put(KEY_SERVICE, new Service());
	}

	@Override
	public boolean chkClassItem(String key) {
		return false;
	}

	// Album items, when present, take the place of the song list.
	@Override
	public ArrayList<FeedItem> getFeedItems() {
		// Returns null when the first list is unset, even if album items exist. Otherwise it
		// builds a new list copying one stored list, so changes to the returned list leave the
		// stored lists alone.
		ArrayList<FeedItem> list = null;
		if(mParserMap.get(KEY_SONG_LIST) == null) list = null;
		else {
			list = new ArrayList<FeedItem>();
			if(mParserMap.get(KEY_SONG_LIST2) != null) {
				list.addAll((ArrayList<FeedItem>)mParserMap.get(KEY_SONG_LIST2));
			} else {
				list.addAll((ArrayList<FeedItem>)mParserMap.get(KEY_SONG_LIST));
			}
		}
		return list;
	}

	@Override
	public int getItemsPerPage() {
		String temp = ((PageInfo)mParserMap.get(KEY_PAGE_INFO)).getSongCoutInPage();
	    // A missing page size counts as 0.
	    return Util.chkNullString(temp) ? 0 : Integer.parseInt(temp);
	}

	@Override
	public int getStartIdx() {
		// The start index is one-based. Example: page 3 with 20 items per page gives (3-1)*20+1 =
		// 41. With no page info, both values are 0 and the result is 1.
		return ((getCurrentPage() - 1) * getItemsPerPage()) + 1;
	}

	@Override
	public int getTotal() {
		String temp = ((PageInfo)mParserMap.get(KEY_PAGE_INFO)).getTotal();
	    return Util.chkNullString(temp) ? 0 : Integer.parseInt(temp);
	}

	@Override
	public ArrayList<SongList> getItems() {
		// Returns the stored list itself, not a copy, and null before any item is set.
		return (ArrayList<SongList>)mParserMap.get(KEY_SONG_LIST);
	}
	
	public ArrayList<SongList> getAlbumItems() {
		return (ArrayList<SongList>)mParserMap.get(KEY_SONG_LIST2);
	}

	@Override
	public void setItemsList(ArrayList<?> item) {
		// Replaces the whole song list with the given list as is. Its elements must be SongList
		// for the casts in getItems and getLyrics to hold.
		mParserMap.put(KEY_SONG_LIST, item);
	}
	
	public void setAlbumItemsList(ArrayList<?> item) {
		mParserMap.put(KEY_SONG_LIST2, item);
	}

	@Override
	public void setItem(Object item) {
		// Creates the list on first use, then appends. An item that is not a SongList throws
		// ClassCastException.
		if(mParserMap.get(KEY_SONG_LIST) == null) mParserMap.put(KEY_SONG_LIST, new ArrayList<SongList>());
    	((ArrayList<SongList>)mParserMap.get(KEY_SONG_LIST)).add((SongList)item);
	}
	
	public void setAlbumItem(Object item) {
		if(mParserMap.get(KEY_SONG_LIST2) == null) mParserMap.put(KEY_SONG_LIST2, new ArrayList<SongList>());
    	((ArrayList<SongList>)mParserMap.get(KEY_SONG_LIST2)).add((SongList)item);
	}
	
	@Override
	public SongList createItem() {
		// Returns a new, empty SongList whose field keys are all registered as null.
		return new SongList();
	}

	@Override
	public String getCharSet() {
		return "EUC-KR";
	}

	@Override
	public int getCurrentPage() {
	    String temp = ((PageInfo)mParserMap.get(KEY_PAGE_INFO)).getCurrentPage();
	    // A missing current page counts as 0, which getStartIdx turns into a negative offset when
	    // a page size is set.
	    return Util.chkNullString(temp) ? 0 : Integer.parseInt(temp);
	}

	public String getLyrics() {
		// Lyrics come only from the first song in the song list. The result is null when the list
		// is unset or empty, or when its first element is null.
		if(mParserMap.get(KEY_SONG_LIST) != null && !((ArrayList<SongList>)mParserMap.get(KEY_SONG_LIST)).isEmpty() && ((ArrayList<SongList>)mParserMap.get(KEY_SONG_LIST)).get(0) != null)
			return (String)((ArrayList<SongList>)mParserMap.get(KEY_SONG_LIST)).get(0).getParserMap().get(SongList.LYRICS);
		else
			return null;
	}

	@Override
	public HashMap<String, Object> getAlbumInfo() {
		// No album metadata is kept here, so this is always null.
		return null;
	}
	
	public Object getServiceStatus() {
		// Returns the Service section typed as Object; cast it to Service to reach its getters.
		return mParserMap.get(KEY_SERVICE);
	}

	@Override
	public String getResCode() {
		// Reads the code from the Result section created in the constructor; it is null until the
		// parser stores one.
		return ((Result)mParserMap.get(KEY_RESULT)).getResultCode();
	}
}
