/*
 * Turns a library category number into the parts of a ContentResolver query (content URI,
 * projection, selection and sort order) and reads values back out of the resulting cursors. A
 * caller usually passes the same categoryType to getUri, getProjection, getDefaultWhere and
 * getDefaultOrderby. The columns named by the selection and sort for a category must therefore
 * exist in the rows its URI returns. getDefaultTitleColumn is shared by the sort, selection and
 * title-reading methods, so one display option changes all of them together. Cursor-copy helpers
 * load rows into in-memory ArrayListCursor objects, and the small lookup methods query MediaStore
 * for one name, path or type by id. The only static state is the cached storage directories and a
 * Collator created on first use.
 */
package com.almero.app.music.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.almero.app.music.R;
import com.almero.app.music.adapter.AdapterUtil;
import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.common.Global;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;

import java.io.File;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Every member is static and there are no instance fields, so the class is used only through its
 * static methods and nested PlayListWrapper.
 */
public class MusicDBInfo {

	/**
	 * Column names of a client result cursor. The cursor-copy method that takes only a Cursor
	 * reads the duration and adultContents columns as int and every other column as a string.
	 */
	public static String COLUMN_MM_CLIENT_ALBUMID =   "albumID";      
	public static String COLUMN_MM_CLIENT_ALBUMNAME = "albumName";    
	public static String COLUMN_MM_CLIENT_ARTISTID =  "artistID";     
	public static String COLUMN_MM_CLIENT_ARTISTNAME = "artistName";   
	public static String COLUMN_MM_CLIENT_DEFAULTPLAYURL = "defaultPlayUrl";
	public static String COLUMN_MM_CLIENT_DURATION = "duration";    
	public static String COLUMN_MM_CLIENT_ITEMID =    "_id";
	public static String COLUMN_MM_CLIENT_THUMBURL = "thumbUrl";
	public static String COLUMN_MM_CLIENT_TITLE = "title";        
	public static String COLUMN_MM_CLIENT_UPLOADER = "uploader";      
	public static String COLUMN_MM_CLIENT_CURRENT_RANKING = "currentRanking";
	public static String COLUMN_MM_CLIENT_LAST_RANKING = "lastRanking";
	public static String COLUMN_MM_CLIENT_IS_ADULTSONG = "adultContents";
	
	public static String COLUMN_MM_CLIENT_DSRK_STREAM_SVC = "StreamSvc";
	public static String COLUMN_MM_CLIENT_DSRK_DOWN_SVC = "DownSvc";
	public static String COLUMN_MM_CLIENT_DSRK_MV_SVC = "MusicVideoSvc";
	public static String COLUMN_MM_CLIENT_DSRK_LYRICS = "Lyrics";
	public static String COLUMN_MM_CLIENT_DSRK_ADLT_MV = "AdultMV";
	
    ////////////////////////////////////////////////////////////////////////////
    // Projection

    /**
     * Constant. column abstraction
     */
    private static String[] szArrCommonField = null;
	static {
		// Columns appended to every song-level projection by putCommonField, in this order, right
		// after album. Their position affects only column order in the resulting cursor, because
		// the readers below look columns up by name.
		szArrCommonField = new String[] {
				"album_id",
				"artist",
				"artist_id",
				"_data",
				"duration",
				"_size",
				"mime_type",
				"date_modified",
				};
	}

	// Audio Record 를 제외 할 경우
	static final String[] AudioRecord_BucketName = {"'voicerec'", "'callrec'", "'aarec'"};
	/**
	 * Each entry carries its own single quotes so getDefaultWhere can append it straight after
	 * "album != " or "artist != " without further quoting. The bucket-name list is used only by
	 * addExcludeAudioRecordWhere, and only when Global reports the custom database.
	 */
	static final String[] AudioRecord_AlbumName = {
			"'Audio Record'", "'통화녹음'", "'통화 녹음'", "'Call record'", "'자동응답'", "'Auto answer'"}; 

	static final String[] AudioRecord_ArtistName = {"'음성녹음'", "'voice_rec'"};

	/**
	 * Cached results of the reflective storage lookups. They stay null when the method is absent
	 * or the call fails, so each later call repeats the search before falling back.
	 */
	private static File m2ndExternalStorageFile = null;
	private static File mOTGStorageFile = null;
	/**
	 * Created on first use by getCollationKeyInBytes with PRIMARY strength, so the keys it
	 * produces ignore differences of case and accent.
	 */
	private static Collator mColl = null;

    /**
     * Appends the common columns one by one and returns the same list, so the caller's
     * reassignment keeps pointing at the one ArrayList it is building.
     */
    private static ArrayList<String> putCommonField(ArrayList<String> _szTable, String[] _szArrCommonField) {
        for (int i = 0; i < _szArrCommonField.length; i++) {
        _szTable.add(szArrCommonField[i]);
        }
    	return _szTable;
    }
    
    /**
     * get DB Reference Projection from the category type.
     * 
     * @param categoryType
     * @return String[]
     */
	public static String[] getProjection(int categoryType) {
    	// Columns go into an ArrayList so optional ones can be added conditionally, and the list
    	// becomes an array once at the end. Example: a plain song category without the custom
    	// database yields 12 columns: _id, title, _display_name, album and the eight common
    	// fields.
    	ArrayList<String> szTable = new ArrayList<String>();

    	switch (categoryType) {
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_SONG:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM_SONG:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST_SONG:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE_SONG:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER_SONG:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING_SONG:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_PODCASTS:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_SIMILARITY_SORT:
    		szTable.add("_id");
    		szTable.add("title");
    		szTable.add("_display_name");
    		szTable.add("album");
    		szTable = putCommonField(szTable, szArrCommonField);

			// play_count and rating are requested only when Global reports the custom database.
			// Without it the song projection stops at the common fields.
			if(Global.isSKYCustomDB()) 
			{
				szTable.add("play_count");
				szTable.add("rating");
			}

			// The extra columns for category values 22 and 24 are added after the shared song
			// columns, so they come last in the projection.
			if(categoryType == 22)
			{
				szTable.add("genre_id");
				szTable.add("audio_id");
			}

			if(categoryType == 24)
			{
				szTable.add("bucket_id");
			}
			break;

    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM: // album
			szTable.add("_id");
			szTable.add("album");
			szTable.add("artist");
			szTable.add("album_art");
			szTable.add("numsongs");
			break;

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST: // artist
			szTable.add("_id");
			szTable.add("artist");
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE: // genre
			szTable.add("_id");
			szTable.add("name");
			break;

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER: // folder
			szTable.add("_id");
			szTable.add("bucket_display_name");
			szTable.add("bucket_id");
			szTable.add("_data");
			break;

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST: // playlist
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
			szTable.add(PlayListWrapper.getColumnPlaylistID(categoryType));
			szTable.add(PlayListWrapper.getColumnPlaylistName(categoryType));
			break;

    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING: // rating
			szTable.add("_id");
			szTable.add("ratingName");
			break;

    	// Unlike unknown values, this category does not throw; it returns an empty projection
    	// array.
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_NOWPLAYING:
    		break;

    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_UBOX:
			szTable.add("_id");
			szTable.add("fileID");
			szTable.add("fileName");			
			szTable.add("fileSize");
			szTable.add("DownUrl");
			szTable.add("AlbumUrl");
			szTable.add("Artist");
			szTable.add("Album");
			szTable.add("Title");
			szTable.add("Playtime");			
			szTable.add("Bitrate");
			szTable.add("FileType");
			szTable.add("Rating");
			szTable.add("Playcount");
			szTable.add("ModifyTime");
	    	break;

    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:
			szTable.add("_id");
			szTable.add("playlist_name");
			break;

    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SONG: // playlist members
    		szTable.add("_id");
    		szTable.add("title");
    		szTable.add("_display_name");
    		szTable.add("album");
    		szTable = putCommonField(szTable, szArrCommonField);
    		szTable.add("audio_id");
    		szTable.add("play_order");
    		szTable.add("playlist_id");

			if(Global.isSKYCustomDB()) 
			{
				szTable.add("play_count");
				szTable.add("rating");
			}
			break;

    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG:
			szTable.add("_id");
			szTable.add("map_playlist_id");
			szTable.add("playlist_order");
			szTable.add("fileID");
			szTable.add("fileName");			
			szTable.add("fileSize");
			szTable.add("DownUrl");
			szTable.add("AlbumUrl");
			szTable.add("Artist");
			szTable.add("Album");
			szTable.add("Title");
			szTable.add("Playtime");			
			szTable.add("Bitrate");
			szTable.add("FileType");
			szTable.add("Rating");
			szTable.add("Playcount");
			szTable.add("ModifyTime");
			break;
			
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SAFEBOX:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_SAFEBOX:
			szTable.add("_id");
			szTable.add("audioID");
			szTable.add("title");
			szTable.add("album");
			szTable.add("album_id");
			szTable.add("artist");
			szTable.add("_data");
			szTable.add("origin_data");
			szTable.add("duration");
			szTable.add("mime_type");
			szTable.add("_size");
			szTable.add("date_modified");
			szTable.add("date_added");
			szTable.add("rating");		
			szTable.add("play_count");		
			szTable.add("_display_name");
			break;

		// Category value 500 asks for most of the cloud song columns, but it leaves out FileType
		// and places Title second.
		case 500:
			szTable.add("_id");
			szTable.add("Title");
			szTable.add("fileID");
			szTable.add("fileName");			
			szTable.add("fileSize");
			szTable.add("DownUrl");
			szTable.add("AlbumUrl");
			szTable.add("Artist");
			szTable.add("Album");
			szTable.add("Playtime");			
			szTable.add("Bitrate");
			szTable.add("Rating");
			szTable.add("Playcount");
			szTable.add("ModifyTime");
			break;
			
    	// An unknown category fails fast, as in getDefaultOrderby and getDefaultTitleColumn.
    	// getUri and getDefaultWhere instead fall through to a default.
    	default:
    		 throw new IllegalArgumentException("getMusicProjection() Not Match Group");
    	}
    	
		String[] szProjection = szTable.toArray(new String[szTable.size()]); 

		MLog.v("getProjection="+ szTable.toString());

		return szProjection;
    }
	
    /**
     * get DB Refernece Group Orderby from the category type.
     * 
     * @param categoryType
     * @return
     */
	public static String getDefaultOrderby(int categoryType) {
    	// Despite their names, DESC holds the ascending suffix and DESC2 the descending one. Most
    	// categories sort ascending, while rating, recently added and most played put the highest
    	// or newest first.
    	String DESC = " ASC";
    	String DESC2 = " DESC";
    	
    	String sSortColumn = null;
    	
    	switch (categoryType) {
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_SONG:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE_SONG:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER_SONG:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING_SONG:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_PODCASTS:
    		// Song lists sort on whichever title column the display option selects. Under a Korean
    		// locale getLocaleBaseOrderBy wraps that column in its first-character ranking.
    		sSortColumn = getLocaleBaseOrderBy(getDefaultTitleColumn(categoryType)) + DESC; 
			break;
    		
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM: // album
			sSortColumn = getLocaleBaseOrderBy("album") + DESC;
			break;
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST: // artist
			sSortColumn = getLocaleBaseOrderBy("artist") + DESC;
			break;
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE: // genre
			sSortColumn = getLocaleBaseOrderBy("name") + DESC;
			break;
			
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER: // folder
			sSortColumn = getLocaleBaseOrderBy("bucket_display_name")+ DESC;
			break;

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST: // playlist
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
			sSortColumn = getLocaleBaseOrderBy(PlayListWrapper.getColumnPlaylistName(categoryType)) + DESC;
			break;

    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING: // rating
			// Rating is numeric, so it skips getLocaleBaseOrderBy and sorts plainly, highest
			// first.
			sSortColumn = "rating" + DESC2;
			break;

    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_UBOX:
			sSortColumn = getLocaleBaseOrderBy("Title") + DESC;
			break;

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:
			sSortColumn = getLocaleBaseOrderBy("playlist_name") + DESC;
			break;

    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM_SONG:
    		// The suffix attaches only to title_key; track has no direction, and SQL defaults it
    		// to ascending.
    		sSortColumn = "track,title_key" + DESC;
    		break;
    		
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST_SONG:
    		sSortColumn = "album,track,title_key" + DESC;
    		break;

    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SONG:
    		sSortColumn = PlayListWrapper.getColumnPlaylistMemberPlayOrder(categoryType) + DESC;
    		break;

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED: // recently added
    		sSortColumn = "date_added" + DESC2;
			break;

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED: // play count
			sSortColumn = "play_count" + DESC2;
			break;
			
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG:
    		// playlist_order also goes through getLocaleBaseOrderBy. Under a Korean locale it is
    		// first ranked by its first character, then ordered with COLLATE LOCALIZED.
    		sSortColumn = getLocaleBaseOrderBy("playlist_order") + DESC;
			break;

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SAFEBOX:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_SAFEBOX:
			sSortColumn = getLocaleBaseOrderBy(getDefaultTitleColumn(categoryType)) + DESC;
			break;

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SIMILARITY_SORT:
			// Gives "<title ordering>,_data ASC", so songs with equal titles fall back to file
			// path order.
			sSortColumn = getLocaleBaseOrderBy(getDefaultTitleColumn(categoryType)) + "," + "_data" + DESC;
			break;
			
		default:
    		 throw new IllegalArgumentException("getDefaultSortColumn() Not Match Group");
    	}
		
		MLog.v("getDefaultSortColumn=" + sSortColumn);
		return sSortColumn;
	}
		
	/**
	 * 한국어 여부 검사
	 * 
	 * @return boolean
	 */
	public static boolean isKoreanLocale() {
		// Matches only the exact ko_KR and ko locales. A Korean language tag paired with another
		// country, such as ko_US, is not treated as Korean.
		return Locale.getDefault().equals(Locale.KOREA)
				|| Locale.getDefault().equals(Locale.KOREAN);
	}
	
	/**
	 * clmsOrderby sort conditions<br>
	 * 1 -- symbol<br>
	 * 2 -- ko<br>
	 * 3 -- other language (such as Japanese, English...)<br>
	 * 4 -- Japanese<br>
	 * 
	 * @param clmsOrderby
	 * @return
	 */
	private static String getLocaleBaseOrderBy(String clmsOrderby) {
		// Under a Korean locale the column is replaced by two sort keys: a CASE expression that
		// ranks each row by the class of its first character, then the column itself with COLLATE
		// LOCALIZED. Any other locale gets the column name back unchanged.
		if(isKoreanLocale()) {
			// Each pair is an inclusive first and last char. BETWEEN compares the one-character
			// SUBSTR against these endpoints as text.
			char[][] chars2 = {
					{ 0x1100, 0x11FF },   // Korean syllables
					{ 0x3131, 0x318F },   // Korean characters
					{ 0xAC00, 0xD7A3 },   // Korean
					{ 0x4E00, 0x9FFF },   // Chinese ideographic[CJK Unified Ideographs]
					{ 0x3400, 0x4DBF },   // Chinese ideographic[CJK Unified Ideographs Extension A]
					{ 0x2E80, 0x2EFF },   // Chinese ideographic[CJK Radicals Supplement]
					{ 0xF900, 0xFAFF }, };// Chinese ideographic[CJK Compatibility Ideographs]

			// The symbol ranges. They are used only on the device branch below, where a match
			// ranks 1.
			char[][] chars3 = {
					{ 0x0021, 0x0040 }, { 0x005B, 0x0060 }, { 0x007B, 0x007E }, { 0xFF01, 0xFF20 },
					{ 0xFF3B, 0xFF40 }, { 0xFF5B, 0xFF65 }, { 0x00A1, 0x00BF }, };

			char[][] chars4 = {
					{ 0x3040, 0x309F },
					{ 0x30A0, 0x30FF },
					{ 0x31F0, 0x31FF },
					{ 0xFF66, 0xFF9D },
					};			
            
			// For column album the result reads "(CASE WHEN SUBSTR(album, 1, 1) BETWEEN 'a' AND
			// 'b' THEN 2 ... ELSE 3 END), album COLLATE LOCALIZED". The caller appends the
			// direction, so it applies only to the collated term.
			StringBuilder orderBy = new StringBuilder();
            orderBy.append("(CASE");
            
            for (char[] c : chars2) {
                orderBy.append(" WHEN SUBSTR(" + clmsOrderby + ", 1, 1)");
                // A char concatenated into a String is inserted as the character itself, not as
                // its numeric code, so the SQL holds literal boundary characters.
                orderBy.append(" BETWEEN '" + c[0] + "' AND '" + c[1] + "'");
                orderBy.append(" THEN 2");
            }
            
            // SQL tests WHEN branches in order and the first match wins, so the rank-2 ranges are
            // checked before the rank-4 ranges, and both before the symbol test.
            for (char[] c : chars4) {
                orderBy.append(" WHEN SUBSTR(" + clmsOrderby + ", 1, 1)");
                orderBy.append(" BETWEEN '" + c[0] + "' AND '" + c[1] + "'");
                orderBy.append(" THEN 4");
            }
            
            // For the listed vendor value and model names, symbols are detected by the explicit
            // ranges. Everywhere else, any first character that IS_LETTER reports as a non-letter
            // ranks 1, which requires the database serving the query to provide an IS_LETTER
            // function.
            if(Global.getVendor() == 6 || "UNKNOWN".equals(Global.getModelName()) || "SHV-E210S".equals(Global.getModelName()) || "MSM8960".equals(Global.getModelName())) {
                // symbol characters
                for (char[] c : chars3) {
                    orderBy.append(" WHEN SUBSTR(" + clmsOrderby + ", 1, 1)");
                    orderBy.append(" BETWEEN '" + c[0] + "' AND '" + c[1] + "'");
                    orderBy.append(" THEN 1");
                }
            } else {
                orderBy.append(" WHEN IS_LETTER(SUBSTR(" + clmsOrderby + ", 1, 1))=0 THEN 1");                
            }
            
            // A first character that matches no branch, such as a Latin letter, ranks 3, which
            // places it after Korean and before the rank-4 ranges.
            orderBy.append(" ELSE 3");
            orderBy.append(" END), ");
            orderBy.append(clmsOrderby + " COLLATE LOCALIZED");
            
            clmsOrderby = orderBy.toString();
		}

		return clmsOrderby;
	}
	
	/**
     * get DB Refernece Group Title(name) Column from the category type.
     * 
     * @param categoryType
     * @return
     */
    public static String getDefaultTitleColumn(int categoryType) {

		// Song-level categories return _display_name when AdapterUtil's display-title option is on
		// and title otherwise. Sorting, filtering, getMediaTitle and getDiaplyName all follow that
		// same choice.
		String sSortColumn = null;
		
		switch (categoryType) {
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SONG:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_NOWPLAYING:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM_SONG:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST_SONG:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE_SONG:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SONG:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER_SONG:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING_SONG:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_PODCASTS:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SIMILARITY_SORT:
			sSortColumn = AdapterUtil.getDisplayTitleOption() ? "_display_name" : "title";
            break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM: 
			sSortColumn = "album";
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST:
			sSortColumn = "artist";
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE:
			sSortColumn = "name";
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER: 
			sSortColumn = "bucket_display_name";
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
			sSortColumn = PlayListWrapper.getColumnPlaylistName(categoryType);
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING:
			sSortColumn = "rating";
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_UBOX:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG:
			sSortColumn = "Title";
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:
			sSortColumn = "playlist_name";
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SAFEBOX:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_SAFEBOX:
			sSortColumn = AdapterUtil.getDisplayTitleOption() ? "_display_name" : "title";
			break;			
			
		default:
			 throw new IllegalArgumentException("getDefaultSortColumn("+categoryType+") Not Match Group");
		}
		
    	return sSortColumn;
    }
	
    public static Uri getUri(int categoryType, String groupID, int queryMaxCount) {
    	
    	// Starts from the MediaStore audio media URI, so a category missing from the switch, such
    	// as rating or now-playing, still gets a URI instead of reaching the exception below.
    	Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    	
    	switch (categoryType) {
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SONG:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING_SONG:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_PODCASTS:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SIMILARITY_SORT:
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            break;

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM: 
			uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST:
			uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE:
			uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER: 
			uri = Uri.parse("content://media/external/audio/folders");
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
			uri = PlayListWrapper.getColumnPlaylistExternalUri();
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_UBOX:
			uri = MusicDBStore.Cloud.UPlusBox.Song.CONTENT_URI;			
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:
			uri = MusicDBStore.Cloud.UPlusBox.Playlist.CONTENT_URI;			
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM_SONG:
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST_SONG:
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE_SONG:
			// Here and in the playlist cases, groupID must parse as an integer. A null or
			// non-numeric id throws NumberFormatException from Integer.valueOf.
			uri = MediaStore.Audio.Genres.Members.getContentUri("external", Integer.valueOf(groupID).intValue());
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SONG:
			uri = PlayListWrapper.getColumnPlaylistMembersUri("external", Integer.valueOf(groupID));
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER_SONG:
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED:
			// play count list is always limited to 50 items
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
					.appendQueryParameter("limit", String.valueOf(50)).build();
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG:
			uri = MusicDBStore.Cloud.UPlusBox.Playlist.Members.getMemberContentUri(Integer.valueOf(groupID).intValue());
			break;
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_SAFEBOX:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_SAFEBOX:
    		uri = MusicDBStore.SafeBox.getContentUri();
    		break;
		default:
			break;
		}
    	
		// A positive queryMaxCount adds a limit query parameter: 100 gives "...?limit=100". Zero
		// or a negative value means no limit, and category value 33 never gets one here.
		if (uri != null && categoryType != 33 && queryMaxCount > 0) {
			uri = uri.buildUpon().appendQueryParameter("limit", "" + queryMaxCount).build();
		}
		
		// Guards against a null URI from any branch before it is logged and returned, naming both
		// the category and the groupID in the message.
		if (uri == null) {
			throw new IllegalArgumentException("Invalid Argument: categoryType:"
					+ LibraryCategoryInfo.getCategoryString(categoryType) + ", groupID:" + groupID);
		}

		MLog.v("categoryType:" + LibraryCategoryInfo.getCategoryString(categoryType) + " Uri:" + uri.toString());
		return uri;
    }

	/**
	 * DRM 을 제외 할 경우
	 * @param sbWhere
	 */
	public static StringBuilder addExcludeDRMWhere(StringBuilder sbWhere, int editMode) {
		// Adds clauses only when editMode is 1007. Each clause begins with " AND ", so sbWhere
		// must already hold a condition. Only the extension for the first Global flag that matches
		// is excluded, in both letter cases, and nothing is added when neither flag is set.
		if (editMode == 1007) {
			if (Global.isLGUPlus()) {
				sbWhere.append(" AND _data NOT LIKE '%.odf'");
				sbWhere.append(" AND _data NOT LIKE '%.ODF'");
			} else if (Global.isSKTelecom()) {
				sbWhere.append(" AND _data NOT LIKE '%.dcf'");
				sbWhere.append(" AND _data NOT LIKE '%.DCF'");
			}
		}
		return sbWhere;
	}
	
	/**
	 * Appends one parenthesized AND term. A row passes if its mime type is none of the five
	 * listed, or, when Global reports the custom database, if its folder name is none of the three
	 * bucket names. Without that flag the result is " AND ((mime_type != 'audio/qcelp' AND ... AND
	 * mime_type != 'audio/mp4'))".
	 */
	public static StringBuilder addExcludeAudioRecordWhere(StringBuilder sbWhere, int editMode) {
		
		sbWhere.append(" AND ((mime_type != 'audio/qcelp'");
		sbWhere.append(" AND mime_type != 'audio/x-qcelp'");
		sbWhere.append(" AND mime_type != 'audio/qcp'");
		sbWhere.append(" AND mime_type != 'audio/amr'");
		sbWhere.append(" AND mime_type != 'audio/mp4')");

		if(Global.isSKYCustomDB()) 
		{
			sbWhere.append(" OR (bucket_display_name != " + AudioRecord_BucketName[0]);
			sbWhere.append(" AND bucket_display_name != " + AudioRecord_BucketName[1]);
			sbWhere.append(" AND bucket_display_name != " + AudioRecord_BucketName[2] + ")");
		}
		sbWhere.append(")");	

		return sbWhere;
	}
	
    /**
     * get Default Where from the category type.
     * 
     * @param categoryType
     * @param groupID
     * @return String
     */
	public static String getDefaultWhere(int categoryType, int editMode, int searchMode, String groupID) {
		// This overload passes true, so song categories are limited to is_music=1.
		return getDefaultWhere(categoryType, editMode, searchMode, groupID, true);
	}
	
	/**
     * get Default Where from the category type.
     * 
     * @param categoryType
     * @param groupID
     * @return String
     */
	public static String getDefaultWhere(int categoryType, int editMode, int searchMode, String groupID, boolean isMusic) {

		// Each case first writes a condition with no leading " AND ", and the exclusion helpers
		// then add " AND ..." terms after it. The result is trimmed before it is returned. Rating,
		// and any category without a case, yield an empty string; a search with empty text yields
		// null.
		StringBuilder sbWhere = new StringBuilder();

		switch (categoryType) {
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SONG:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SIMILARITY_SORT:
			// A non-empty groupID narrows the list to one row by _id and skips both exclusions. An
			// empty groupID applies the DRM and audio-recording exclusions to the full song list.
			sbWhere.append(getDefaultTitleColumn(categoryType) + " != ''");
			
			if(isMusic) {
				sbWhere.append(" AND is_music=1");
			}
			
			if (! TextUtils.isEmpty(groupID)) { 
				sbWhere.append(" AND _id=" + groupID );
			} else {
				addExcludeDRMWhere(sbWhere, editMode);
				addExcludeAudioRecordWhere(sbWhere, editMode);
			}
			break;

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM: // album
			sbWhere.append("album != ''");
			// Example: "album != '' AND album != 'Audio Record' AND ...", with one clause for each
			// of the six entries in AudioRecord_AlbumName.
			for (int i = 0; i < AudioRecord_AlbumName.length; i++) {
				sbWhere.append(" AND album != " + AudioRecord_AlbumName[i]);				
			}
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST: // artist
			sbWhere.append("artist != ''");
			for (int i = 0; i < AudioRecord_ArtistName.length; i++) {
				sbWhere.append(" AND artist != " + AudioRecord_ArtistName[i]);				
			}
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE: // genre
			sbWhere.append("name != ''");
    		break;    		
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER: // folder
			sbWhere.append("bucket_display_name != ''");
			break;
			
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST: // playlist
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
			sbWhere.append(PlayListWrapper.getColumnPlaylistName(categoryType) + " != ''");
			break;

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING: // rating
			sbWhere.append("");
    		break; 

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
			sbWhere.append("Title != '' AND fileID != ''");
			if (! TextUtils.isEmpty(groupID)) { 
				// quoteLiteralText doubles each single quote, so a groupID of it's becomes 'it''s'
				// and stays inside the literal.
				sbWhere.append(" AND fileID = '" + quoteLiteralText(groupID) + "'");
			}
			break;

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:
			sbWhere.append("playlist_name != ''");
			if (! TextUtils.isEmpty(groupID)) { 
				sbWhere.append(" AND _id = '" + quoteLiteralText(groupID) + "'");
			}
			break;

    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM_SONG: { // album songs
    		// Album, artist, folder and rating song lists require a groupID. Only null is
    		// rejected, so an empty string is accepted and put into the condition as is.
    		if (groupID == null) {
    			throw new IllegalArgumentException("getMakeDefaultWhere|group ID Null");
    		}

			sbWhere.append("album_id = \"" + groupID + "\"");
			
			if(isMusic) {
				sbWhere.append(" AND is_music=1");
			}
			
			sbWhere.append(" AND " + getDefaultTitleColumn(categoryType) + " != ''");
			addExcludeDRMWhere(sbWhere, editMode);
			addExcludeAudioRecordWhere(sbWhere, editMode);
    	}
			break;
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST_SONG: { // artist songs
    		if (groupID == null) {
    			throw new IllegalArgumentException("getMakeDefaultWhere|group ID Null");
    		}
			sbWhere.append("artist_id = \"" + groupID  + "\"");
			if(isMusic) {
				sbWhere.append(" AND is_music=1");
			}
			sbWhere.append(" AND " + getDefaultTitleColumn(categoryType) + " != ''");
			addExcludeDRMWhere(sbWhere, editMode);
			addExcludeAudioRecordWhere(sbWhere, editMode);			
		}
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE_SONG: // genre songs
			sbWhere.append(getDefaultTitleColumn(categoryType) + " != ''");
			if(isMusic) {
				sbWhere.append(" AND is_music=1");
			}
			addExcludeDRMWhere(sbWhere, editMode);	
			addExcludeAudioRecordWhere(sbWhere, editMode);
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SONG: // playlist songs
			// Playlist songs get only the title check and the DRM exclusion. The playlist itself
			// is chosen by the members URI that getUri builds from groupID.
			sbWhere.append(getDefaultTitleColumn(categoryType) + " != ''");
			addExcludeDRMWhere(sbWhere, editMode);			
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER_SONG: { // folder songs
    		if (groupID == null) {
    			throw new IllegalArgumentException("getMakeDefaultWhere|group ID Null");
    		}
    		// Folder songs compare bucket_id as a quoted string and, unlike album and artist
    		// songs, get no audio-recording exclusion.
    		sbWhere.append("bucket_id = '" + quoteLiteralText(groupID) + "'");
			if(isMusic) {
				sbWhere.append(" AND is_music=1");
			}
			sbWhere.append(" AND " + getDefaultTitleColumn(categoryType) + " != ''");
			addExcludeDRMWhere(sbWhere, editMode);
		}
			break;
			
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING_SONG: { // rating songs
    		if (groupID == null) {
    			throw new IllegalArgumentException("getMakeDefaultWhere|group ID Null");
    		}
			sbWhere.append("rating = \"" + groupID +"\"");
			sbWhere.append(" AND " + getDefaultTitleColumn(categoryType) + " != ''");
			if(isMusic) {
				sbWhere.append(" AND is_music=1");
			}
			addExcludeDRMWhere(sbWhere, editMode);
			addExcludeAudioRecordWhere(sbWhere, editMode);
    		}
    		break;

    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_UBOX:
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_SAFEBOX: { // search
    		
    		// Empty search text returns null at once, so no search selection is built at all.
    		if (TextUtils.isEmpty(groupID)) {
    			return null;
    		}
			
    		String keywords = "";
			// The words form one LIKE pattern, not separate clauses. The words foo and bar give
			// '%foo%%bar%', which matches values where foo appears somewhere before bar.
			String[] wordsList = MusicLibraryUtils.getSearchWords(groupID, false);

			StringBuilder sbWord = new StringBuilder();
			for (int i = 0; wordsList != null && i < wordsList.length; i++) {
				if(i==0)sbWord.append("'");
				sbWord.append("%" + quoteLiteralText(wordsList[i]) + "%"); 
			}
			
			// keywords stays empty when getSearchWords returns null or no words. Otherwise the
			// closing quote is added after trimming.
			if (sbWord != null && wordsList != null && wordsList.length > 0) {
				keywords = sbWord.toString().trim() + "'";				
			}
			
    		String sSearchColum;
    		String sAlbumColum;
    		String sArtistColum;

    		// Each search kind uses the column names of its own store. The title column comes from
    		// getDefaultTitleColumn with a fixed category value per branch.
    		if(categoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_UBOX) {
    			sSearchColum = getDefaultTitleColumn(30);
    			sAlbumColum = "Album";
    			sArtistColum = "Artist";
    		}
    		else if(categoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_SAFEBOX) {
    			sSearchColum = getDefaultTitleColumn(39);
    			sAlbumColum = "album";
    			sArtistColum = "artist";
    		}
    		else {
    			sSearchColum = getDefaultTitleColumn(1);
        		sAlbumColum = "album";
        		sArtistColum = "artist";

        		// Only the local-media search adds the non-empty title check and the DRM
        		// exclusion, and it ends with " AND " so the keyword group completes the
        		// condition. The other two search kinds start straight with the group.
        		sbWhere.append(getDefaultTitleColumn(categoryType) + " != ''");
    			addExcludeDRMWhere(sbWhere, editMode);
    			sbWhere.append(" AND ");
    		}

    		// searchMode 7 searches title, album and artist, as does a mode with none of bits 1, 2, 4
    		if(searchMode == 7 || (searchMode & 7) == 0) {
    			// title
    			sbWhere.append("(" + sSearchColum + " LIKE " + keywords + " ESCAPE '#'");
    			// album
    			sbWhere.append(" OR " + sAlbumColum + " LIKE " + keywords + " ESCAPE '#'");
    			// Artist
    			sbWhere.append(" OR " + sArtistColum + " LIKE " + keywords + " ESCAPE '#'" + ")");
    		}
    		else {
    			// Each selected field adds its clause plus " OR ", and the last " OR " is then
    			// removed before the group is closed. Example: searchMode 3 gives "((title LIKE k
    			// ESCAPE '#') OR (album LIKE k ESCAPE '#'))".
    			sbWhere.append("(");
	    		if((searchMode & 1)>0){
	    			// title
	    			sbWhere.append("(" + sSearchColum + " LIKE " + keywords + " ESCAPE '#')");   			
	    			sbWhere.append(" OR ");
	    		}
	    		if((searchMode & 2)>0){
	    			// album
	    			sbWhere.append("(" + sAlbumColum + " LIKE " + keywords + " ESCAPE '#')");
	    			sbWhere.append(" OR ");
	    		}
	    		if((searchMode & 4)>0){
	    			// Artist
	    			sbWhere.append("(" + sArtistColum + " LIKE " + keywords + " ESCAPE '#')");
	    			sbWhere.append(" OR ");
	    		}
				// This branch runs only when at least one of bits 1, 2 and 4 is set, so at least
				// one " OR " exists for lastIndexOf to find.
				sbWhere.delete(sbWhere.lastIndexOf(" OR "), sbWhere.length());
				sbWhere.append(")");	    		
    		}
			
			MLog.d("Search:" + sbWhere.toString());
    	}
	       	break;
			
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED: { // recently added
    		// groupID holds the number of weeks and must parse as an integer.
    		int nWeek = Integer.valueOf(groupID);
    		sbWhere.append(getDefaultTitleColumn(categoryType) + " != ''");
			if(isMusic) {
				sbWhere.append(" AND is_music=1");
			}
			
			// date_added is compared in seconds, hence currentTimeMillis / 1000. Example: 2 weeks
			// gives 2 × 604800 = 1209600, so a row qualifies if it was added within the last
			// 1209600 seconds.
			long WEEKLONG = 24 * 60 * 60 * 7; // 초단위 한주
			long beforeTime = 0;
			long WeekLong = nWeek * WEEKLONG; // 초단위 WeekCount주
			long systemTime = System.currentTimeMillis() / 1000;
			
			// beforeTime is 0, so the upper bound is the current time and rows dated in the future
			// are left out.
			sbWhere.append(" AND date_added<=" + (systemTime - beforeTime));
			// 10 weeks or more: no lower bound
			if(nWeek <10) {
				sbWhere.append(" AND date_added>" + (systemTime - WeekLong));
			}
			addExcludeDRMWhere(sbWhere, editMode);
			addExcludeAudioRecordWhere(sbWhere, editMode);
    		}
    		break;
			
    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED: { // play count
    		// Only songs played at least once qualify, and getUri caps this list at 50 rows
    		// through its limit parameter.
    		sbWhere.append("play_count> 0");
    		sbWhere.append(" AND " + getDefaultTitleColumn(categoryType) + " != ''");
    		if(isMusic) {
    			sbWhere.append(" AND is_music=1");
    		}
			addExcludeDRMWhere(sbWhere, editMode);
			addExcludeAudioRecordWhere(sbWhere, editMode);
    	}
    		break;
    		
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_PODCASTS: // podcasts
			sbWhere.append(getDefaultTitleColumn(categoryType) + " != ''");
			sbWhere.append(" AND is_podcast=1");
			if (! TextUtils.isEmpty(groupID)) { 
				sbWhere.append(" AND _id=" + groupID );
			}
			addExcludeDRMWhere(sbWhere, editMode);
			break;

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG:
			// groupID is not read here; the member URI that getUri builds from it already selects
			// the playlist.
			sbWhere.append("Title != '' AND fileID != ''");
			break;

		case LibraryCategoryInfo.MUSICLIB_CATEGORY_SAFEBOX:
			sbWhere.append(getDefaultTitleColumn(categoryType) + " != ''");
			if (! TextUtils.isEmpty(groupID)) { 
				sbWhere.append(" AND _id=" + groupID );
			}
			break;

		default:
			break;
		}
		
		MLog.v("타입:" + categoryType + " groupID:" + groupID+ "szWhere:" + sbWhere.toString());

		return sbWhere.toString().trim();
	}

	/**
	 * Null becomes an empty string, and each ' becomes '' so the text stays inside a single-quoted
	 * SQL literal.
	 */
	private static String quoteLiteralText(String text) {
		return text == null ? "" : text.replace("'", "''");
	}

	/**
	 * getMediaID
	 * 
	 * @param categoryType
	 * @param cursor
	 * @return long. MediaID
	 */
	public static long getMediaID(int categoryType, Cursor cursor) {
		// Returns -1 for a null cursor, or when the column is missing or cannot be read. Group
		// categories throw before the cursor is examined. Cloud rows are identified by fileID, and
		// playlist members by audio_id rather than by the member row's own _id.
		long mediaID = -1;
		if (LibraryCategoryInfo.isGroupCategory(categoryType))
			throw new RuntimeException("NOT Supported categoryType : "
					+ LibraryCategoryInfo.getCategoryString(categoryType));
		int index = -1;
		
		if (cursor != null) {
			switch (categoryType) {
				case LibraryCategoryInfo.MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
				case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_UBOX:
				case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG:
					index = cursor.getColumnIndex("fileID");
					break;
				case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SONG:
					index = cursor.getColumnIndex("audio_id");
					break;
				case LibraryCategoryInfo.MUSICLIB_CATEGORY_SAFEBOX:		
				case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_SAFEBOX:
					index = cursor.getColumnIndex("_id");
					break;
				default:
					index = cursor.getColumnIndex("_id");
					break;
			}
			try {
				// getColumnIndex returns -1 for a missing column, and the read that follows then
				// throws. The catch turns that into the -1 default after printing the stack trace.
				mediaID = cursor.getLong(index);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return mediaID;
	}

	/**
	 * Returns the media path of the cursor's current row.
	 * 
	 * @param categoryType
	 * @param cursor
	 * @return String. the file path, or the download url for cloud songs
	 */
	public static String getMediaPath(int categoryType, Cursor cursor) {
		// Cloud rows return their download URL instead of a file path. A null cursor or a failed
		// read gives an empty string, while a stored SQL NULL comes back as null.
		String mediaPath = "";
		if (LibraryCategoryInfo.isGroupCategory(categoryType))
			throw new RuntimeException("NOT Supported categoryType : "
					+ LibraryCategoryInfo.getCategoryString(categoryType));
		int index = -1;
		
		if (cursor != null) {
			switch (categoryType) {
				case LibraryCategoryInfo.MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
				case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_UBOX:
				case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG:
					index = cursor.getColumnIndex("DownUrl");
					break;
				case LibraryCategoryInfo.MUSICLIB_CATEGORY_SAFEBOX:	
				case LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_SAFEBOX:
					index = cursor.getColumnIndex("_data");
					break;
				default:
					index = cursor.getColumnIndex("_data");
					break;
			}
			
			try {
				mediaPath = cursor.getString(index);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return mediaPath;
	}

	public static String getMediaTitle(int categoryType, Cursor cursor) {
		String strTitle = "";
		int columnIndex;
			
		// Reads the same title column that sorting and filtering use, so the display-title option
		// switches between file name and tag title here too. A failed read returns an empty
		// string.
		columnIndex = cursor.getColumnIndex(getDefaultTitleColumn(categoryType));

		try {
			strTitle = cursor.getString(columnIndex);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return strTitle;
	}
    
	/**
	 * -1 is returned for a null cursor or a failed read, so a stored value of -1 cannot be told
	 * apart from a failure.
	 */
	public static long getCursorLong(Cursor c, String columnName) {
		long index = -1;
		if (c == null) {
			return index;
		}

		try {
			index = c.getLong(c.getColumnIndex(columnName));
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return index;
	}
	
	public static int getCursorInt(Cursor c, String columnName) {
		int index = -1;
		if (c == null) {
			return index;
		}

		try {
			index = c.getInt(c.getColumnIndex(columnName));
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return index;
	}
	
	/**
	 * Unlike the numeric helpers, a SQL NULL becomes an empty string, and so does a failed read,
	 * so this method never returns null.
	 */
	public static String getCursorString(Cursor c, String columnName) {
		String index = "";
		if (c == null){
			return index;
		}

		try {
			index = c.getString(c.getColumnIndex(columnName));
			if(index == null){
				index = "";
			}
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return index;
	}
	
	/**
	 * Returns an empty string for a null or closed cursor. Otherwise it reads the title column
	 * with no exception handling, so a missing column lets the cursor's exception propagate.
	 */
	public static String getDiaplyName(Cursor cursor, int category) {
		if(cursor != null && !cursor.isClosed()) {
			return cursor.getString(cursor.getColumnIndex(
					getDefaultTitleColumn(category)));
		} else {
			return "";
		}
	}
	
	/**
	 * Returns the display name of the current group row, not an id. A null cursor returns an empty
	 * string before the category is checked, while a non-null cursor with an unsupported category
	 * throws.
	 */
	public static String getGroupNameFromCursor(int categoryType, Cursor cursor) {
    	String groupID = "";
    	
	    if (cursor != null) {
	    	switch(categoryType) {
	    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM:
				groupID = cursor.getString(cursor.getColumnIndex("album"));
		    	break;
	    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST:
				groupID = cursor.getString(cursor.getColumnIndex("artist"));
		    	break;
	    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE:
		    	groupID = cursor.getString(cursor.getColumnIndex("name"));
		    	break;
	    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER:
		    	groupID = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
		    	break;
			case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST:
			case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
				groupID = cursor.getString(cursor.getColumnIndex(PlayListWrapper.getColumnPlaylistName(categoryType)));
		    	break;
	    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING:
		    	groupID = cursor.getString(cursor.getColumnIndex("ratingName"));
		    	break;
	    	case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:
				groupID = cursor.getString(cursor.getColumnIndex("playlist_name"));
				break;
			case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG:
				groupID = cursor.getString(cursor.getColumnIndex("Title"));
				break;			    	
				
	    	default:
	    		throw new IllegalArgumentException("getGroupIDFromCursor  getSortType():" + LibraryCategoryInfo.getCategoryString(categoryType));
	    	}
	    }

		return groupID;
	}

	/**
	 * getPlaylistName
	 * 
	 * @param context
	 * @param _playlistID
	 * @return
	 */
	public static String getPlaylistName(Context context, int _playlistID) {
		// -1 returns null at once. When the query finds no row, id -6 maps to the play-all string
		// resource and every other id gives null. The URI is getUri for category value 6 with no
		// limit.
		if(_playlistID == -1)return null;
		String nRet = null;
		Uri uri = getUri(6, null, -1);
		Cursor c = context.getContentResolver().query(uri, null, "_id=" + _playlistID, null, null);
		if (c != null && c.getCount() > 0) {
			// A fresh cursor sits before its first row, so moveToFirst must run before getString.
			c.moveToFirst();
			nRet = c.getString(c.getColumnIndex("name"));
		} else  {
			if(_playlistID == -6) {
				nRet = context.getString(R.string.playall);
			}
		}
		if (c != null) {
			c.close();
		}
		MLog.d("id:"+ _playlistID + " getPlaylistName is " + nRet);
		return nRet;
	}	
	/**
	 * getPlaylistAddedTime
	 * 
	 * @param context
	 * @param _playlistID
	 * @return
	 */
	public static String getPlaylistAddedTime(Context context, int _playlistID) {
		// Returns the first matching row's date_added as text. With no row, ids -6, -3 and -4 map
		// to fixed shortcut tokens and any other id to "error", so null comes back only when the
		// stored value is null.
		String nRet = null;
		Uri uri = getUri(6, null, -1);
		Cursor c = context.getContentResolver().query(uri, null, "_id=" + _playlistID, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			nRet = c.getString(c.getColumnIndex("date_added"));
		} else if (_playlistID == -6){
			nRet = "shortcut_playall"; 	
		} else if (_playlistID == -3){
			nRet = "shortcut_podcasts"; 	
		} else if (_playlistID == -4){
			nRet = "shortcut_recentlyadded"; 	
		} else {
			nRet = "error"; 	
		}

		if (c != null) {
			c.close();
		}
		MLog.d("id:"+ _playlistID + " getPlaylistAddedTime is " + nRet);
		return nRet;
	}
	
	/**
	 * getRatingName
	 * 
	 * @param context
	 * @param _RatingID
	 * @return
	 */
	public static String getRatingName(Context context, int _RatingID) {
		// A rating from 1 to 5 gives that many filled stars out of five. -1 returns null, and any
		// other value, including 0, gives five empty stars.
		if(_RatingID == -1)return null;
		MLog.d("id:"+ _RatingID + " getRatingName");
		String nRet;
		switch(_RatingID) {
		case 1:
			nRet = "★☆☆☆☆";
			break;
		case 2:
			nRet = "★★☆☆☆";
			break;
		case 3:
			nRet = "★★★☆☆";
			break;
		case 4:
			nRet = "★★★★☆";
			break;
		case 5:
			nRet = "★★★★★";
			break;
		default:
			nRet = "☆☆☆☆☆";
			break;
		}
		return nRet;
	}
	/**
	 * getBucketName
	 * 
	 * @param context
	 * @param bucketID
	 * @return
	 */
	public static String getBucketName(Context context, int bucketID) {
		if(bucketID == -1)return null;
		String nRet = null;
		// Takes the folder name from the first audio row in the bucket, so a bucket with no audio
		// rows returns null.
		Uri uri = getUri(1, null, -1);
		Cursor c = context.getContentResolver().query(uri, null, "bucket_id=" + bucketID, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			nRet = c.getString(c.getColumnIndex("bucket_display_name"));
		}
		if (c != null) {
			c.close();
		}
		MLog.d("bucketID:"+ bucketID + " BUCKET_DISPLAY_NAME is " + nRet);
		return nRet;
	}
	/**
	 * getGenreName
	 * 
	 * @param context
	 * @param _GenreID
	 * @return
	 */
	public static String getGenreName(Context context, int _GenreID) {
		if(_GenreID == -1)return null;
		String nRet = null;
		Uri uri = getUri(4, null, -1);
		Cursor c = context.getContentResolver().query(uri, null, "_id=" + _GenreID, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			nRet = c.getString(c.getColumnIndex("name"));
		}
		if (c != null) {
			c.close();
		}
		MLog.d("id:"+ _GenreID + " getGenreName is " + nRet);
		return nRet;
	}
	
    /**
     * Returns the mime type of the given audio ID.
     * 
     * @param context
     * @param audioID
     * @return
     */
    public static String getMineType(Context context, long audioID) {
		String nRet = null;
		// A -1 id, a null context or a missing resolver returns null without querying.
		if(audioID == -1 || context == null || context.getContentResolver() == null)
			return nRet;
		Uri uri = getUri(1, null, -1);
		Cursor c = context.getContentResolver().query(uri, null, "_id=" + audioID, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			nRet = c.getString(c.getColumnIndex("mime_type"));
		}
		if (c != null) {
			c.close();
		}
		MLog.d("id:"+ audioID + " MIME_TYPE is " + nRet);
		return nRet;
    }

    /**
     * Returns the _data path of the given audio ID.
     * 
     * @param context
     * @param audioID
     * @return
     */
    public static String getDataFieldType(Context context, long audioID) {
		String nRet = null;
		if(audioID == -1 || context == null || context.getContentResolver() == null)
			return nRet;
		Uri uri = getUri(1, null, -1);
		Cursor c = context.getContentResolver().query(uri, null, "_id=" + audioID, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			nRet = c.getString(c.getColumnIndex("_data"));
		}
		if (c != null) {
			c.close();
		}
		MLog.d("id:"+ audioID + " DATA is " + nRet);
		return nRet;
    }
    
	/**
	 * Searches Environment's public methods by name, ignoring case, and invokes the one found as a
	 * static method. A non-null result is cached; if the method is absent or the call fails, the
	 * primary external storage directory is returned and nothing is cached.
	 */
	public static File get2ndExternalStorageDirectory()
	{
		if(m2ndExternalStorageFile==null)
		{
			Class<Environment> envCls = Environment.class;
			Method[] envClsMethods = envCls.getMethods();
			for(Method m : envClsMethods)
			{
				if(m.getName().equalsIgnoreCase("get2ndExternalStorageDirectory"))
				{
					// Environment.get2ndExternalStorageDirectory() exists only on vendor builds
					try {
						m2ndExternalStorageFile = (File) m.invoke(envCls);
					} catch (Exception e) {
						MLog.e("Method Call Fail : Environment.class@get2ndExternalStorageDirectory");
						e.printStackTrace();
					}
					break;
				}
			}
		}
			
		// This fallback runs on every call while the cache is null, so a device without the method
		// repeats the reflective scan each time.
		if(m2ndExternalStorageFile == null)
			return Environment.getExternalStorageDirectory();

		return m2ndExternalStorageFile;
		
	}

	/**
	 * Same lookup-and-cache pattern as get2ndExternalStorageDirectory, for a separate cached
	 * field, with the same fallback to primary external storage.
	 */
	public static File getOTGStorageDirectory()
	{
		if(mOTGStorageFile==null)
		{
			Class<Environment> envCls = Environment.class;
			Method[] envClsMethods = envCls.getMethods();
			for(Method m : envClsMethods)
			{
				if(m.getName().equalsIgnoreCase("getOTGStorageDirectory"))
				{
					// Environment.getOTGStorageDirectory() exists only on vendor builds
					try {
						mOTGStorageFile = (File) m.invoke(envCls);
					} catch (Exception e) {
						MLog.e("Method Call Fail : Environment.class@getOTGStorageDirectory");
						e.printStackTrace();
					}
					break;
				}
			}
		}
			
		if(mOTGStorageFile == null)
			return Environment.getExternalStorageDirectory();

		return mOTGStorageFile;
		
	}
	
	/**
	 * A plain prefix test of the path against the primary external storage path. A null path gives
	 * false.
	 */
	public static boolean isInternalStorage(String szData) {
		
		String internal_sdcard_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		return szData != null && szData.startsWith(internal_sdcard_path);	
	}
	
	/**
	 * new File throws NullPointerException for a null path, so the caller must pass a non-null
	 * string.
	 */
	public static boolean isValidPlaylistItem(String szData) {
		
		File f = new File(szData);
		
		return f.exists();
	}	

	/**
	 * @param cursor
	 * @param cursorLock
	 * @return true if cursor has real playlist. not ADHOC PLAYLIST.
	 */
	public static boolean isRealPlaylistAvailable(Cursor cursor, Object cursorLock) {
		// Holds cursorLock while walking the rows, so another thread synchronizing on the same
		// lock cannot move the cursor in the meantime. cursorLock must not be null. The method
		// returns true at the first row whose _id is above 0, so rows with zero or negative ids
		// are skipped, and the cursor is left on the last row visited.
		synchronized (cursorLock) {
			if (cursor != null) {
				for (int i=0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);

					int playlistdid = getCursorInt(cursor, "_id");
					if (playlistdid > 0) 
						return true;	
				}
			}
			return false;
		}
	}

	/**
	 * Case-insensitive list of columns that the cursor-copy methods read with getLong, used only
	 * when isColumnInteger has not already matched.
	 */
	public static boolean isColumnLong(String szColumnName) {
		return szColumnName.equalsIgnoreCase("bookmark")
				|| szColumnName.equalsIgnoreCase("fileID")
				|| szColumnName.equalsIgnoreCase("_id")
				|| szColumnName.equalsIgnoreCase("audio_id")
				|| szColumnName.equalsIgnoreCase("map_file_id");
	}
	
	/**
	 * isColumnInteger is checked first, so _id, which appears in both lists, is copied with
	 * getInt. Columns in neither list are copied as strings.
	 */
	public static boolean isColumnInteger(String szColumnName) {
		return szColumnName.equalsIgnoreCase("artist_id")
				|| szColumnName.equalsIgnoreCase("album_id")
				|| szColumnName.equalsIgnoreCase("play_count")
				|| szColumnName.equalsIgnoreCase("rating")
				|| szColumnName.equalsIgnoreCase("duration")
				|| szColumnName.equalsIgnoreCase("is_podcast")
				|| szColumnName.equalsIgnoreCase("date_modified")
				|| szColumnName.equalsIgnoreCase("_size")
				|| szColumnName.equalsIgnoreCase("play_order")
				|| szColumnName.equalsIgnoreCase("_id")
				|| szColumnName.equalsIgnoreCase("fileSize")
				|| szColumnName.equalsIgnoreCase("Playtime")
				|| szColumnName.equalsIgnoreCase("Bitrate")
				|| szColumnName.equalsIgnoreCase("FileType")
				|| szColumnName.equalsIgnoreCase("ModifyTime")
				|| szColumnName.equalsIgnoreCase("Rating")
				|| szColumnName.equalsIgnoreCase("Playcount")
				|| szColumnName.equalsIgnoreCase("map_playlist_id")
				|| szColumnName.equalsIgnoreCase("playlist_order");
	}
	
	public static Cursor CopyCursor(Cursor c, Object cursorLock) {
		// A null lock is replaced by a new private object, which excludes no other thread.
		if (cursorLock == null) {
			cursorLock = new Object();
		}
		synchronized (cursorLock) {
			if (c == null) {
				return null;
			} else if (c instanceof ArrayListCursor) {
				ArrayListCursor retCursor = (ArrayListCursor)c;
				return retCursor.clone();
			}
			
			MLog.v("Copy start");

			int nIndex = 0;
			String[] szCol = c.getColumnNames();
			int nColumnLen = szCol.length;

			ArrayList<ArrayList<Object>> szArrRows = new ArrayList<ArrayList<Object>>();

			// Every row is read into memory, and the source cursor is left on the last row.
			// Example: a 3-row, 2-column cursor becomes three lists of two values each, in column
			// order.
			for (nIndex = 0; nIndex < c.getCount(); nIndex++) {
				c.moveToPosition(nIndex);
				ArrayList<Object> szRecord = new ArrayList<Object>();

				for (int i = 0; i < nColumnLen; i++) {

					if (MusicDBInfo.isColumnInteger(szCol[i])) {
						szRecord.add(c.getInt(c.getColumnIndex(szCol[i])));
					} else if (MusicDBInfo.isColumnLong(szCol[i])) {
						szRecord.add(c.getLong(c.getColumnIndex(szCol[i])));
					} else {
						szRecord.add(c.getString(c.getColumnIndex(szCol[i])));
					}
				}
				szArrRows.add(szRecord);
			}
			MLog.v("Copy finish");

			ArrayListCursor retCursor = new ArrayListCursor(szCol, szArrRows);

			return retCursor;
		}
		
	}
	
	// MelonAPI Cursor Result
	/**
	 * melon api result copy.
	 * 
	 * @param c
	 * @return
	 */
	public static ArrayListCursor CopyMelonCursor(Cursor c) {
		if (c == null) {
			return null;
		}
		
		MLog.v("Copy Melon start");

		int nIndex = 0;
		String[] szCol = c.getColumnNames();
		int nColumnLen = szCol.length;

		ArrayList<ArrayList<Object>> szArrRows = new ArrayList<ArrayList<Object>>();

		for (nIndex = 0; nIndex < c.getCount(); nIndex++) {
			c.moveToPosition(nIndex);
			ArrayList<Object> szRecord = new ArrayList<Object>();

			for (int i = 0; i < nColumnLen; i++) {
				// Only duration and adultContents are read as int here, unlike the general copy,
				// which uses the isColumnInteger and isColumnLong lists.
				if (COLUMN_MM_CLIENT_DURATION.equals(szCol[i]) || COLUMN_MM_CLIENT_IS_ADULTSONG.equals(szCol[i])) {
					szRecord.add(c.getInt(c.getColumnIndex(szCol[i])));
				} 
				else {
					szRecord.add(c.getString(c.getColumnIndex(szCol[i])));
				}
			}
			szArrRows.add(szRecord);
		}
		
		MLog.v("Copy Melon finish");

		ArrayListCursor retCursor = new ArrayListCursor(szCol, szArrRows);

		return retCursor;
	}
	
	
	public static Cursor CopyCursor(Cursor c, int start, int len) {
		if (c == null) {
			return null;
		}
		
		MLog.v("Copy start");

		int nIndex = 0;
		String[] szCol = c.getColumnNames();
		int nColumnLen = szCol.length;

		ArrayList<ArrayList<Object>> szArrRows = new ArrayList<ArrayList<Object>>();

		
		// Copies at most len rows starting at start and skips positions past the end. start 10 and
		// len 5 on a 12-row cursor copy only rows 10 and 11.
		for (nIndex = start; nIndex < start +len; nIndex++) {
			if (nIndex < c.getCount()) {
				c.moveToPosition(nIndex);
				ArrayList<Object> szRecord = new ArrayList<Object>();
				for (int i = 0; i < nColumnLen; i++) {
					
					if (MusicDBInfo.isColumnInteger(szCol[i])) {
						szRecord.add(c.getInt(c.getColumnIndex(szCol[i])));
					} else if (MusicDBInfo.isColumnLong(szCol[i])) {
						szRecord.add(c.getLong(c.getColumnIndex(szCol[i])));
					} else {
						szRecord.add(c.getString(c.getColumnIndex(szCol[i])));
					}
				}
				
				MLog.i("index:" +nIndex +" record:" + szRecord.toString());
				szArrRows.add(szRecord);
			}
	    }
		MLog.v("Copy finish");

		ArrayListCursor retCursor = new ArrayListCursor(szCol, szArrRows);

		return retCursor;
	}

	/**
	 * Builds one synthetic row with the same columns as the original cursor. id goes into _id and
	 * bucket_id, szTitle into name and bucket_display_name, and every other column, including
	 * _data, gets an empty string.
	 */
	public static Cursor makeItemCursor(int id, String szTitle, Cursor orginalCursor) {

		MLog.d("makeItemCursor()");
		
		ArrayList<ArrayList<Object>> szArrRows = new ArrayList<ArrayList<Object>>();

		String[] szCol = orginalCursor.getColumnNames();
		ArrayList<Object> szRecord = new ArrayList<Object>();
		for (int i = 0; i < szCol.length; i++ ) {
			if (szCol[i].equalsIgnoreCase("_id")) {				
				szRecord.add(id);				
			} else if (szCol[i].equalsIgnoreCase("name")) {				
				szRecord.add(szTitle);				
			} else if (szCol[i].equalsIgnoreCase("bucket_id")) {				
				szRecord.add(id);				
			} else if (szCol[i].equalsIgnoreCase("bucket_display_name")) {				
				szRecord.add(szTitle);				
			} else if (szCol[i].equalsIgnoreCase("_data")) {				
				szRecord.add("");
			}else {
				szRecord.add("");
			}			
		}
		
		szArrRows.add(szRecord);
		ArrayListCursor retCursor = new ArrayListCursor(szCol, szArrRows);			
		return retCursor;
	}

	public static String getRootpath()
	{
	    String internal_sdcard_path=null;
	    File root = Environment.getExternalStorageDirectory();
	    if(root != null)
	    {
	    	internal_sdcard_path = root.getAbsolutePath();
    	}
	
	    // Falls back to "/sdcard" when no external storage directory is reported.
	    if(internal_sdcard_path == null)
	    	internal_sdcard_path = "/sdcard";

		return internal_sdcard_path;
	}
	
	/**
	 * Walks depth first and appends each directory's absolute path before descending into it, so a
	 * parent always comes before its children. Plain files are ignored, and a directory whose
	 * listFiles returns null is skipped. The start directory itself is never added, and a missing
	 * start adds nothing.
	 */
	public static void getDirectories(File file, ArrayList<String> inDirectoryList) {

	  if(file.exists())
	  {
		  File[] files = file.listFiles();
		  if(files != null)
		  {
			  for (int i = 0; i < files.length; i++) 
		        {
		           //If a file is directory
		           if (files[i].isDirectory()) 
		            {
		        	  String name = files[i].getAbsolutePath();
		              inDirectoryList.add(name);
		              //Recursive call to getDirectories method as its a directory
		              getDirectories(files[i], inDirectoryList );
		            } 
		        } 
		  }
	  }
	}
	
	/**
     * Makes a collation key string for prefix matching or sorting,
     * using the default locale's collator at primary strength.
     * 
     * @param str the string
     * @return collation key of the unicode string
     */
    public static String getCollationKey(String str) {
        // Encodes the collation key bytes as ISO-8859-1, which maps each byte to one char of value
        // 0 to 255, so comparing the strings follows the byte order of the keys. Any exception
        // leaves the empty string.
        String retString = "";
        byte[] ba = getCollationKeyInBytes(str);
        try {
            retString = new String(ba, 0, getKeyLen(ba), "ISO8859_1");
        } catch (Exception e) {
        }
        return retString;
    }

    /**
     * Drops one trailing zero byte when present, so the key text carries no terminating NUL. ba
     * must not be empty.
     */
    private static int getKeyLen(byte[] ba) {
        return ba[ba.length - 1] != 0 ? ba.length : ba.length - 1;
    }

    private static byte[] getCollationKeyInBytes(String str) {
        // Created on first use and then shared by every later call. Changing the default locale
        // afterwards does not replace it.
        if (mColl == null) {
            mColl = Collator.getInstance();
            mColl.setStrength(Collator.PRIMARY);
        }
        return mColl.getCollationKey(str).toByteArray();
    }
	
	/**
	 * Maps a category to the playlist column or URI it should use, so MediaStore playlists and the
	 * cloud store's playlists can share calling code. Categories a method does not support throw
	 * RuntimeException.
	 */
	public static final class PlayListWrapper {
		public static Uri getColumnPlaylistExternalUri() {
			return MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		}
		
		public static Uri getColumnPlaylistMembersUri(String uri, int nPlaylistID) {
			return MediaStore.Audio.Playlists.Members.getContentUri(uri, nPlaylistID);
		}
		
		public static String getColumnPlaylistID(int nCategoryType) {
			// Accepts only category values 11, 6 and 35, and returns _id for each of them.
			if (nCategoryType != 11 && nCategoryType != 6 && nCategoryType != 35) {
				throw new RuntimeException(" getColumnPlaylistID  category:" + LibraryCategoryInfo.getCategoryString(nCategoryType) );
			}
			return "_id";
		}

		/**
		 * The cloud playlist category returns playlist_name, and the two MediaStore playlist
		 * categories return name.
		 */
		public static String getColumnPlaylistName(int nCategoryType) {
			if (nCategoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST) {
				return "playlist_name";
			} else if (nCategoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST || nCategoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT) { 
				return "name";				
			} else {
				throw new RuntimeException(" getColumnPlaylistName  category:" + LibraryCategoryInfo.getCategoryString(nCategoryType) );
			}
		}
				
		public static String getColumnPlaylistMemberPlayOrder(int nCategoryType) {
			// Cloud member rows order by playlist_order, and every other category by MediaStore's
			// play_order.
			if (LibraryCategoryInfo.isUplusBoxSongCategory(nCategoryType)) {
				return "playlist_order";
			} else {
				return "play_order";
			}
		}

		public static String getColumnPlaylistMemberMediaID(int nCategoryType) {
			if (LibraryCategoryInfo.isUplusBoxSongCategory(nCategoryType)) {
				return "map_file_id";
			} else {
				return "audio_id";
			}
		}

		/**
		 * The cloud categories use map_playlist_id, and MediaStore playlist members use
		 * playlist_id. Any other category throws, unlike the two methods above, which fall back to
		 * MediaStore columns.
		 */
		public static String getColumnPlaylistMemberPlaylistID(int nCategoryType) {
			if (LibraryCategoryInfo.isUplusBoxSongCategory(nCategoryType)) {
				return "map_playlist_id";
			} else if (nCategoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SONG) {
				return "playlist_id";
			} else {
				throw new RuntimeException(" getColumnPlaylistMemberPlaylistID  category:" + LibraryCategoryInfo.getCategoryString(nCategoryType) );
			}
		}	
		
		public static String getColumnPlaylistDateAdded(int nCategoryType) {
			if (nCategoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST) {
				return "data_added";
			} else if (nCategoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST || nCategoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT) { 
				return "date_added";				
			} else {
				throw new RuntimeException(" getColumnPlaylistDateAdded  category:" + LibraryCategoryInfo.getCategoryString(nCategoryType) );
			}
		}
		
		public static String getColumnPlaylistDateModified(int nCategoryType) {
			if (nCategoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST) {
				return "data_modified";
			} else if (nCategoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST || nCategoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT) { 
				return "date_modified";				
			} else {
				throw new RuntimeException(" getColumnPlaylistDateModified  category:" + LibraryCategoryInfo.getCategoryString(nCategoryType) );
			}
		}
	}
}
