/*
 * Shared constants for the online music screens: Message.what codes for handlers, list and tab
 * type codes, Bundle and Intent extra keys, vendor package names with their market URIs, and
 * cursor column names. The fragments in this document send MSG_START_GET_DATA and switch on the
 * MSG_ codes they receive. They compare mListType against the LIST_TYPE_ codes and put a
 * LIST_TYPE_ value under the LIST_TYPE key when opening OnlineActivityList. The nested column
 * classes name cursor columns, and OllehColumn reuses the base names through inheritance.
 */
package com.almero.app.music.like;

public class OnlineServiceData
{
	/**
	 * Both values are negative, so they cannot match any of the positive MSG_ codes below, which
	 * run from 1 to 19.
	 */
	public final static int GET_IMAGE_EXCEPTION = -10;
	public final static int GET_DATA_EXCEPTION = -11;
	public final static String GET_LYRICS_COPYRIGHT_EXCEPTION = "-1007";
	/*Constants value for vendor kind*/
	public static final int VENDOR_APP_OK = 336;
	public static final int VENDOR_APP_NOT_ENABLE = 337;
	public static final int VENDOR_APP_NOT_INSTALLED = 338;

	/*Command Process Logic*/
	public static final int MSG_DOWNLOAD_BIG_ALBUM_IMG = 19;

    /**
     * Handlers switch on msg.what against these codes, so each value must differ from every other
     * code the same handler can receive; no code uses the value 5.
     */
    public static final int MSG_WEB_LYRICS_END = 18;
    public static final int MSG_LYRICS_VIEW_ADULT_CONTENTS = 17;

	public static final int MSG_WEB_LYRICS_URL_ERROR = 16;
	public static final int MSG_QUERY_LYRICS_WEB_VIEW = 15;
	public static final int MSG_QUERY_DB_FOR_WRITE_SONG_ID = 14;
	public static final int MSG_QUERY_DB_FOR_RECOMMEND_SONG_ID = 13;
	public static final int MSG_QUERY_DB_FOR_LYRICS_SONG_ID = 12;
	public static final int MSG_START_GET_DATA = 11;
	
	public static final int MSG_POPUP_ERROR_DIALOG = 10;
	public static final int MSG_HAVE_DETAIL_ERROR_MESSAGE = 9;
	public static final int MSG_LYRICS_VIEW_COPYRIGHT = 8;
	public static final int MSG_RELEASE_CLICK_ITEM_LOCK = 7;
	public static final int MSG_END_RECOMMEND_SONG_ONE = 6;
	public static final int MSG_GET_NO_DATA = 4;
	public static final int MSG_GET_DATA = 3;    
	public static final int MSG_END_LYRICS = 2;
	public static final int MSG_END_ALBUM_SONG_LIST = 1;

    /**
     * Query type codes 30 and 31 sit below the LIST_TYPE_ range of 90 to 99.
     */
    public static final int DB_QUERY_TYPE_LYRICS_ORIG_COPYRIGHT_SONG_ID = 31;
	public static final int DB_QUERY_TYPE_RECOMMEND_ORIG_COPYRIGHT_SONG_ID = 30;

	/**
	 * FragmentOnlineCommonList branches on these codes in onItemClick, so a renumbering changes
	 * what a list click does.
	 */
	public static final int LIST_TYPE_LYRICS_WEB_VIEW = 98;
	public static final int LIST_TYPE_RECOMMEND_SONG_ONE = 97;
	public static final int LIST_TYPE_DETAIL_ALBUM_LIST = 96;
	public static final int LIST_TYPE_DETAIL_SIMILAR_GENRE = 95;
	public static final int LIST_TYPE_DETAIL_SIMILAR_ARTIST = 94;
	public static final int LIST_TYPE_DETAIL_ALBUM_INFO = 93;
	public static final int LIST_TYPE_DETAIL_LYRICS = 92;
	public static final int LIST_TYPE_LIKE = 91;
	public static final int LIST_TYPE_INFO = 90;
	public static final int LIST_TYPE_SERVICE_INFO = 99;

	/**
	 * Tab codes start at 100, just above the highest LIST_TYPE_ value of 99, so the two ranges
	 * never overlap.
	 */
	public static final int TAB_TYPE_DETAIL = 102;
	public static final int TAB_TYPE_POPUP_INFO = 101;
	public static final int TAB_TYPE_POPUP_LIKE = 100;
	
	/**
	 * A negative default lets a missing int extra be told apart from any list, tab or message
	 * code, since all of those are positive.
	 */
	public static final int DEFAULT_GET_INT_EXTRA = -100;
	/*Activity<->Service Send Data*/
	public static final String LIST_TYPE = "ListType";
	/**
	 * IS_ADULT is read with getBoolean in the fragments, so a missing entry reads as false.
	 */
	public static final String TAB_TYPE = "TabType";
	public static final String VENDOR_TYPE = "VendorType";
	public static final String PLAY_URL = "PlayUrl";
	public static final String TITLE = "Title";
	public static final String NEW_SEARCH = "newSearch";
	public static final String IS_ADULT = "IsAdultOk";
	public static final String SEARCH_WORD = "SearchWord";
	public static final String AUDIO_ID_FOR_RECOMM = "audioIdRec";
	public static final String PICKER_LIST = "PICKER_LIST";
	
	
	/**
	 * These Bundle keys have no leading underscore, unlike the cursor column names in
	 * OnlineColumn.
	 */
	public static final String ARTIST_NAME = "ArtistName";
	public static final String ALBUM_NAME  = "AlbumName";
	public static final String ITEM_ID       = "ItemId";
	public static final String ARTIST_ID     = "ArtistId";
	public static final String IMG_URL         = "ImgUrl";
	public static final String ALBUM_ID    = "AlbumId";
	public static final String ADULT_SONG_YN = "adultSong";
	
	/*Request value extra for vendor*/
	public static final String OLLEH_STREAM_SVC_YN = "streamSVC";
	/**
	 * FragmentOnlineAlbumInfo fills these keys from the matching OllehColumn columns;
	 * OLLEH_PLAY_TIME is stored as an int and the other five as strings.
	 */
	public static final String OLLEH_DOWN_SVC_YN = "donwSVC";
	public static final String OLLEH_PLAY_TIME   = "playTime";
	public static final String OLLEH_MUSICVIDEO_YN   = "MVYN";
	public static final String OLLEH_LYRICS_YN   = "lyricsYN";
	public static final String OLLEH_ADULT_MUSICVIDEO_YN = "adultMVYN";

	/*Request Intent value*/
	public static final String MELON_ACTION = "com.iloen.melon.MELON_START_STREAMING_ACTION";
	/**
	 * Each extra key is the action string with a suffix appended, so changing the action also
	 * changes all three keys.
	 */
	public static final String MELON_EXTRA_KEY_MENUID = MELON_ACTION+"_EXTRA_MENUID";
	public static final String MELON_EXTRA_KEY_SONGID = MELON_ACTION+"_EXTRA_SONGID";
	public static final String MELON_EXTRA_KEY_CTYPE = MELON_ACTION+"_EXTRA_CTYPE";
	public static final String OLLEH_INTENT_SETTYPE = "application/vnd.ktmusic.player";
	
	public static final String VENDOR_PACKAGE_YOUTUBE = "com.google.android.youtube";
	/*Market URI for vendor*/
	public static final String DOWNLOAD_URI_YOUTUBE = "market://details?id=com.google.android.youtube";
	/**
	 * Each market URI ends in the same id as the package constant of the same vendor below.
	 */
	public static final String DOWNLOAD_URI_OLLEHMUSIC_G = "market://details?id=com.ktmusic.dosirakg";
	public static final String DOWNLOAD_URI_MELON = "market://details?id=com.iloen.melon";
	/*Used Vendor package information*/
	public static final String VENDOR_PACKAGE_OLLEHMUSIC = "com.ktmusic.dosirak";
	public static final String VENDOR_PACKAGE_MELON = "com.iloen.melon";
	public static final String VENDOR_PACKAGE_OLLEHMUSIC_G = "com.ktmusic.dosirakg";

	/**
	 * Cursor column names; the fragments look columns up with getColumnIndex by name, so their
	 * code does not depend on array order.
	 */
	public static class OnlineColumn
	{
		public static final String TITLE        = "_title";
		public static final String ARTISTNAME   = "_artistname";
		public static final String ALBUMNAME    = "_albumname";
		public static final String ITEMID       = "_itemid";
		public static final String ARTISTID     = "_artistid";
		public static final String ALBUMARTURL  = "_albumarturl";
		public static final String PLAYURL      = "_playurl";
		public static final String ALBUMID      = "_albumid";
		public static final String KEY          = "_key";
		public static final String ADULTYN      = "_adultyn";

		/**
		 * Ten base columns in a fixed order, usable as a cursor projection.
		 */
		public static final String[] SZ_COL = new String[] { OnlineColumn.TITLE, OnlineColumn.ARTISTNAME,
					OnlineColumn.ALBUMNAME, OnlineColumn.ITEMID, OnlineColumn.ARTISTID, OnlineColumn.ALBUMARTURL,
					OnlineColumn.PLAYURL, OnlineColumn.ALBUMID, OnlineColumn.KEY, OnlineColumn.ADULTYN};
	}
	/**
	 * Inherits the ten base names, so OllehColumn.TITLE and OnlineColumn.TITLE are the same
	 * constant.
	 */
	public static class OllehColumn extends OnlineColumn
	{
		public static final String STREAMSVCYN  = "_streamsvcyn";
		public static final String DOWNSVCYN    = "_downsvcyn";
		public static final String PLAYTIME     = "_playtime";
		public static final String MV_YN        = "_mvyn";
		public static final String LYRICS_YN    = "_lyricsyn";
		public static final String ADULTMV_YN   = "_adultmvyn";

		/**
		 * Repeats the ten base entries in the same order and appends six more, sixteen in all; a
		 * column added to SZ_COL must also be added here by hand.
		 */
		public static final String[] SZ_COL_OLLEH = new String[] { OnlineColumn.TITLE, OnlineColumn.ARTISTNAME,
					OnlineColumn.ALBUMNAME, OnlineColumn.ITEMID, OnlineColumn.ARTISTID, OnlineColumn.ALBUMARTURL,
					OnlineColumn.PLAYURL, OnlineColumn.ALBUMID, OnlineColumn.KEY, OnlineColumn.ADULTYN,
					OllehColumn.STREAMSVCYN, OllehColumn.DOWNSVCYN, OllehColumn.PLAYTIME, OllehColumn.MV_YN,
					OllehColumn.LYRICS_YN, OllehColumn.ADULTMV_YN };

	}

}
