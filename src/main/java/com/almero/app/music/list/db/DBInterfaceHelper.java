/*
 * Builds the parts of content-provider queries for the music lists. For each CategoryType, getUri
 * picks a content URI, getProjection picks the columns, getDefaultWhere builds the WHERE clause
 * and getDefaultOrderby builds the ORDER BY clause, and getQueryInfo bundles all four into a
 * QueryInfo. The WHERE builder passes one StringBuilder through the add* helpers, which extend it
 * in place. Each helper appends clauses that begin with " AND ", so a base condition must already
 * be in the builder before they run. Both getDefaultWhere and getDefaultOrderby go through
 * getDefaultTitleColumn, so the display-as-filename preference changes the filtered column and the
 * sorted column together. A second group of static helpers resolves storage roots, by reflection
 * with a fallback to primary external storage, and walks directory trees.
 */
package com.almero.app.music.list.db;

import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.text.TextUtils;

import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.db.MusicDBStore;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.PreferenceUtils;
import com.almero.app.music.utils.SystemUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * @see LibraryUtils
 */
public class DBInterfaceHelper implements DefListCommon{
	private static final String TAG = "DBInterfaceHelper";
	
	/** DBInterfaceHelper Instance */
	private static DBInterfaceHelper mInstance;
	
	/** Common Fields for sub-music group */
	private static String[] szArrCommonField = null;
	
	static {
		// Columns that every song-type projection shares. getProjection appends them through
		// putCommonField in this order, after each table's id, title, display name and album
		// columns and before any extra columns.
		szArrCommonField = new String[] {	
				Audio.Media.ALBUM_ID,
				Audio.Media.ARTIST,
				Audio.Media.ARTIST_ID,
				Audio.Media.DATA,
				Audio.Media.DURATION,
				Audio.Media.SIZE,
				Audio.Media.MIME_TYPE,
				Audio.Media.DATE_MODIFIED,
		};
	}
	
	/**
	 * Appends each entry of the static szArrCommonField to _szTable, taking the loop bound from
	 * the length of the array argument, and returns the same list it was given. Callers pass
	 * szArrCommonField itself, so the bound and the source are one array.
	 */
	private static ArrayList<String> putCommonField(ArrayList<String> _szTable, String[] _szArrCommonField) {
		for(int i=0; i<(_szArrCommonField.length); i++) {
			_szTable.add(szArrCommonField[i]);
		}
		return _szTable;
	}
	
	/**
	 * Returns the column list for a category's query. Category lists get a few columns from their
	 * own table. Song lists get id, title, display name and album, followed by the common fields.
	 * An unlisted category throws IllegalArgumentException. The two secret box categories return
	 * null, which ContentResolver.query treats as a request for all columns.
	 */
	public static String[] getProjection(CategoryType category) {
		MLog.debugD("DBInterfaceHelper", "getProjection:"+category);
		ArrayList<String> szTable = new ArrayList<String>();

		switch (category) {
		case CATEGORY_ALBUM:
			szTable.add(Audio.Albums._ID);
			szTable.add(Audio.Albums.ALBUM);
			szTable.add(Audio.Albums.ARTIST);
			szTable.add(Audio.Albums.ALBUM_ART);
			szTable.add(Audio.Albums.NUMBER_OF_SONGS);
			break;
		case CATEGORY_ARTIST:
			szTable.add(Audio.Artists._ID);
			szTable.add(Audio.Artists.ARTIST);
			szTable.add(Audio.Artists.NUMBER_OF_ALBUMS);
			szTable.add(Audio.Artists.NUMBER_OF_TRACKS);
			break;
		case CATEGORY_GENRE:
			szTable.add(Audio.Genres._ID);
			szTable.add(Audio.Genres.NAME);
			break;
		case CATEGORY_FOLDER:
			szTable.add(BaseColumns._ID);
			szTable.add("bucket_display_name");
			szTable.add("bucket_id");
			szTable.add(Audio.Media.DATA);
			break;
		case CATEGORY_PLAYLIST:
		case CATEGORY_SHORTCUT:
			szTable.add(Audio.Playlists._ID);
			szTable.add(Audio.Playlists.NAME);
			break;
			
		// Plain, grouped, smart and search song lists all read the audio media columns. Only genre
		// and folder song lists add extra columns, below.
		case CATEGORY_SONG:
		case CATEGORY_ALBUM_SONG:
		case CATEGORY_ARTIST_SONG:
		case CATEGORY_GENRE_SONG:
		case CATEGORY_FOLDER_SONG:
		case CATEGORY_PODCAST:
		case CATEGORY_MOSTPLAYED:
		case CATEGORY_FAVORITES:
		case CATEGORY_RECENTLY_ADDED:
		case CATEGORY_SEARCH:
		case CATEGORY_SIMILARITY:
			szTable.add(Audio.Media._ID);
			szTable.add(Audio.Media.TITLE);
			szTable.add(Audio.Media.DISPLAY_NAME);
			szTable.add(Audio.Media.ALBUM);
			szTable =putCommonField(szTable, szArrCommonField);
			// play_count and rating are added only on SKY custom-DB models. The most played and
			// favorites selections in getDefaultWhere filter on these two columns.
			if(ModelInfo.isSKYCustomDB()) {
				szTable.add("play_count");
				szTable.add("rating");	
			}

			// Genre songs are read through the genre member URI from getUri, so these two columns
			// carry the genre id and the underlying audio row id.
			if(category == CategoryType.CATEGORY_GENRE_SONG) {
				szTable.add(Audio.Genres.Members.GENRE_ID);
				szTable.add(Audio.Genres.Members.AUDIO_ID);
			}
			if (category == CategoryType.CATEGORY_FOLDER_SONG)
				szTable.add("bucket_id");
			break;
		// Playlist rows come from the playlist member table, whose _ID is the membership row.
		// AUDIO_ID points at the song, and PLAY_ORDER is the column getDefaultOrderby sorts on.
		case CATEGORY_PLAYLIST_SONG:
			szTable.add(Audio.Playlists.Members._ID);
			szTable.add(Audio.Playlists.Members.TITLE);
			szTable.add(Audio.Playlists.Members.DISPLAY_NAME);
			szTable.add(Audio.Playlists.Members.ALBUM);
			szTable =putCommonField(szTable, szArrCommonField);
			szTable.add(Audio.Playlists.Members.AUDIO_ID);
			szTable.add(Audio.Playlists.Members.PLAY_ORDER);
			szTable.add(Audio.Playlists.Members.PLAYLIST_ID);
			if(ModelInfo.isSKYCustomDB()) {
				szTable.add("play_count");
				szTable.add("rating");
			}
			break;
			
		// Cloud categories project the cloud tables' own column names, the same names
		// getDefaultWhere and getDefaultOrderby use for them.
		case CATEGORY_UBOX_PLAYLIST:
			szTable.add("_id");
			szTable.add("playlist_name");
			break;

		case CATEGORY_UBOX_PLAYLIST_SONG:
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
		case CATEGORY_UBOX:
		case CATEGORY_UBOX_SEARCH:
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

		// The box table has no artist_id: every column it holds, as the service reads it
		case CATEGORY_SECRETBOX:
		case CATEGORY_SECRETBOX_SEARCH:
			return null;
			
		default:
			throw new IllegalArgumentException("getMusicProjection() Not Match Group");
		}
		
		final String[] szProjection = szTable.toArray(new String[szTable.size()]);
		MLog.debugD("DBInterfaceHelper", "projection:"+szTable.toString());		
		
		return szProjection ;
	}
	
	/**
	 * Builds the ORDER BY clause. Name columns go through getLocaleBaseOrderBy, so Korean-locale
	 * devices get script grouping. " ASC" is appended once at the end, so it applies only to the
	 * last sort term; earlier terms keep SQLite's default ascending order. Most played and
	 * recently added sort descending on a count or a timestamp. Now playing returns null, and an
	 * unlisted category throws IllegalArgumentException.
	 */
	public static String getDefaultOrderby(CategoryType category){
		String orderBy = null;
		String trailor = " ASC";

		switch (category) {
		case CATEGORY_ALBUM:
			orderBy = getLocaleBaseOrderBy(Audio.Albums.ALBUM)+trailor;
			break;
		case CATEGORY_ARTIST:
			orderBy = getLocaleBaseOrderBy(Audio.Artists.ARTIST)+trailor;
			break;
		case CATEGORY_GENRE:
			orderBy = getLocaleBaseOrderBy(Audio.Genres.NAME)+trailor;
			break;
		case CATEGORY_FOLDER:
			orderBy = getLocaleBaseOrderBy("bucket_display_name")+trailor;
			break;	
		case CATEGORY_PLAYLIST:
		case CATEGORY_SHORTCUT:
			orderBy = getLocaleBaseOrderBy(Audio.Playlists.NAME)+trailor;
			break;
			
		case CATEGORY_SONG:
		case CATEGORY_GENRE_SONG:
		case CATEGORY_FOLDER_SONG:
		case CATEGORY_PODCAST:
		case CATEGORY_FAVORITES:
		case CATEGORY_SEARCH:
		case CATEGORY_SECRETBOX:
		case CATEGORY_SECRETBOX_SEARCH:
			orderBy = getLocaleBaseOrderBy(getDefaultTitleColumn(category)) + trailor;
			break;	
			
		case CATEGORY_ALBUM_SONG:
			// Album songs sort by track number first and use the localized title only to order
			// equal track numbers. For example, tracks 1, 2 and 3 come out in that order whatever
			// their titles are.
			orderBy = Audio.Media.TRACK+","+getLocaleBaseOrderBy(Audio.Media.TITLE)+trailor;
			break;
			
		case CATEGORY_ARTIST_SONG:
			// Artist songs sort by album name, then album id (which keeps two albums with the same
			// name apart), then track, then title. On a Korean locale this string holds two
			// separate CASE expressions, one for each wrapped column.
			orderBy = getLocaleBaseOrderBy(Audio.Media.ALBUM)+","
					+Audio.Media.ALBUM_ID+","+Audio.Media.TRACK
					+","+getLocaleBaseOrderBy(Audio.Media.TITLE)+trailor;
			break;

		case CATEGORY_MOSTPLAYED:
			orderBy = "play_count" + " DESC";
			break;			
			
		case CATEGORY_RECENTLY_ADDED:
			orderBy = Audio.Media.DATE_ADDED + " DESC";
			break;			
			
		case CATEGORY_SIMILARITY:
			// The file path breaks ties between equal titles, so duplicates come out in a fixed
			// order.
			orderBy = getLocaleBaseOrderBy(getDefaultTitleColumn(category)) + ","
					+ Audio.Media.DATA ;
			orderBy += trailor;
			break;			

		case CATEGORY_PLAYLIST_SONG:
			orderBy = Audio.Playlists.Members.PLAY_ORDER+trailor;
			break;			
			
		// orderBy stays null, so no ORDER BY is supplied for now playing.
		case CATEGORY_NOWPLAYING:
			break;	
			
		case CATEGORY_UBOX_PLAYLIST:
			orderBy = getLocaleBaseOrderBy("playlist_name")+trailor;
			break;			
			
		case CATEGORY_UBOX_PLAYLIST_SONG:
			orderBy = getLocaleBaseOrderBy("playlist_order")+trailor;
			break;			
			
		case CATEGORY_UBOX:
		case CATEGORY_UBOX_SEARCH:
			orderBy = getLocaleBaseOrderBy("Title")+trailor;
			
			break;				
			
			default :
				throw new IllegalArgumentException("getDefaultSortColumn() Not Match Group");
		}
		
		MLog.debugD("DBInterfaceHelper", "->orderBy:"+orderBy);
		
		return orderBy;
	}
	
	/**
	 * Returns the column unchanged unless the system locale is Korean. On a Korean locale it
	 * returns "(CASE ... END), column COLLATE LOCALIZED". The CASE maps the first character of the
	 * value to a group: 1 for ASCII and fullwidth punctuation, digits and symbols; 2 for Hangul
	 * and CJK ideographs; 3 for anything else; 4 for kana. Rows sort by group first and by
	 * localized collation within a group. For example, "7 Rings" (group 1, because '7' falls in
	 * U+0021 to U+0040) precedes a Hangul title (group 2), which precedes "Apple" (group 3), which
	 * precedes a katakana title (group 4).
	 */
	public static String getLocaleBaseOrderBy(String _OrderBy) {
		String result = _OrderBy;

		// Check System's locale : Korean
		if(SystemUtils.isKoreanLocale()){
			char[][] charsMap = {{'\u1100', '\u11ff'}, //Hangul jamo
					{'\u3131', '\u318f'}, //Hangul Compatibility jamo
					{'\uac00', '\ud7a3'}, //Korean Syllables
					{'\u4e00', '\u9fff'}, //Chinese
					{'\u3400', '\u4dbf'}, // CJK Unified Ideographs Extension A
					{'\u2e80', '\u2eff'}, // CJK Radicals Supplement
					{'\uf900', '\ufaff'}, // CJK Compatibility Ideographs
			};
			
			char[][] symbolMap = {{'\u0021', '\u0040'},
					{'\u005b', '\u0060'},
					{'\u007b', '\u007e'},
					{'\uff01', '\uff20'},
					{'\uff3b', '\uff40'},
					{'\uff5b', '\uff65'},
					{'\u00a1', '\u00bf'},
			};
			char[][] charsJap = {
					{'\u3040', '\u309f'}, // Hiragana
					{'\u30a0', '\u30ff'}, // Katakana
					{'\u31f0', '\u31ff'}, // Katakana Phonetic Extensions
					{'\uff66', '\uff9d'}, // Katakana Halfwidth Forms
			};

			// Sort order: symbols, Korean/CJK, others, Japanese
			StringBuilder orderBy = new StringBuilder();

			// Each WHEN tests the first character of the value against an inclusive BETWEEN range.
			// The first match decides the group. No range in the three tables overlaps another, so
			// the order of the loops does not change the result. The column name is spliced into
			// the SQL as given.
			orderBy.append("(CASE");
			for (char[] c : charsMap) {
				orderBy.append(" WHEN SUBSTR(" + _OrderBy + ", 1, 1)");
				orderBy.append(" BETWEEN '" + c[0] + "'");
				orderBy.append(" AND '" + c[1] + "'");
				orderBy.append(" THEN 2");
			}
			for (char[] c : charsJap) {
				orderBy.append(" WHEN SUBSTR(" + _OrderBy + ", 1, 1)");
				orderBy.append(" BETWEEN '" + c[0] + "'");
				orderBy.append(" AND '" + c[1] + "'");
				orderBy.append(" THEN 4");
			}
			
			for (char[] c : symbolMap) {
				orderBy.append(" WHEN SUBSTR(" + _OrderBy + ", 1, 1)");
				orderBy.append(" BETWEEN '" + c[0] + "'");
				orderBy.append(" AND '" + c[1] + "'");
				orderBy.append(" THEN 1");
			}			

			// Latin letters fall to group 3. So do empty and NULL values, because SUBSTR of '' is
			// '', which lies below '!', and NULL matches no WHEN.
			orderBy.append(" ELSE 3");
			orderBy.append(" END), ");
			orderBy.append(_OrderBy);
			orderBy.append(" COLLATE LOCALIZED");

			result = orderBy.toString();
		}
		return result;
	} 
	
	/**
	 * Maps a category to the column that names its rows. Every MediaStore song list, the secret
	 * box included, uses DISPLAY_NAME when the display-as-filename preference is on and TITLE
	 * otherwise. An unlisted category throws IllegalArgumentException.
	 */
	public static String getDefaultTitleColumn(CategoryType category){
		String titleColumn = null;
		
		switch (category) {
		case CATEGORY_ALBUM:
			titleColumn = Audio.Albums.ALBUM;
			break;
		case CATEGORY_ARTIST:
			titleColumn = Audio.Artists.ARTIST;
			break;
		case CATEGORY_GENRE:
			titleColumn = Audio.Genres.NAME;
			break;
		case CATEGORY_FOLDER:
			titleColumn = "bucket_display_name";
			break;
		case CATEGORY_PLAYLIST:
		case CATEGORY_SHORTCUT:
			titleColumn = Audio.Playlists.NAME;
			break;

		case CATEGORY_SONG:
		case CATEGORY_ALBUM_SONG:
		case CATEGORY_ARTIST_SONG:
		case CATEGORY_GENRE_SONG:	
		case CATEGORY_FOLDER_SONG:
		case CATEGORY_PODCAST:
		case CATEGORY_MOSTPLAYED:
		case CATEGORY_FAVORITES:
		case CATEGORY_RECENTLY_ADDED:
		case CATEGORY_SEARCH:
		case CATEGORY_SIMILARITY:
		case CATEGORY_PLAYLIST_SONG:
		case CATEGORY_NOWPLAYING:
		case CATEGORY_SECRETBOX:
		case CATEGORY_SECRETBOX_SEARCH:
			titleColumn = PreferenceUtils.isDisplayAsFilename() ? Audio.Media.DISPLAY_NAME : Audio.Media.TITLE;
			break;

		case CATEGORY_UBOX_PLAYLIST:
			titleColumn = "playlist_name";
			break;
		case CATEGORY_UBOX_PLAYLIST_SONG:
		case CATEGORY_UBOX:
		case CATEGORY_UBOX_SEARCH:
			titleColumn = "Title";
			break;
			
		default :
			throw new IllegalArgumentException("getDefaultSortColumn("+category+") Not Match Group");
		}
		
		return titleColumn;
	}
	
	/**
	 * Chooses the content URI for a category. Genre, playlist and cloud playlist songs build a
	 * member URI from groupID, which must parse as an integer, because Integer.valueOf throws
	 * NumberFormatException on null or non-numeric text. A positive limit is added as a "limit"
	 * query parameter. Most played already carries limit=50 and is skipped, so it never gets a
	 * second limit. Categories without a case, such as now playing, keep the external media URI
	 * set at the start.
	 */
	public static Uri getUri(CategoryType category, String groupID, int limit){
		Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
		switch (category) {
			case CATEGORY_ALBUM:
				uri = Audio.Albums.EXTERNAL_CONTENT_URI;
				break;
			case CATEGORY_ARTIST:
				uri = Audio.Artists.EXTERNAL_CONTENT_URI;
				break;
			case CATEGORY_GENRE:
				uri = Audio.Genres.EXTERNAL_CONTENT_URI;
				break;
			case CATEGORY_FOLDER:
				// Folder lists use a URI path that is not one of the MediaStore constants.
				// getProjection and getDefaultWhere pair it with bucket_display_name and
				// bucket_id.
				uri = Uri.parse("content://media/external/audio/folders");
				break;				
			case CATEGORY_PLAYLIST:
			case CATEGORY_SHORTCUT:
				uri = Audio.Playlists.EXTERNAL_CONTENT_URI;
				break;
			case CATEGORY_SONG:
			case CATEGORY_PODCAST:
			case CATEGORY_FAVORITES:
			case CATEGORY_RECENTLY_ADDED:
			case CATEGORY_SEARCH:
			case CATEGORY_SIMILARITY:
				uri = Audio.Media.EXTERNAL_CONTENT_URI;
				break;
			case CATEGORY_ALBUM_SONG:
				uri = Audio.Media.EXTERNAL_CONTENT_URI;
				break;
			case CATEGORY_ARTIST_SONG:
				uri = Audio.Media.EXTERNAL_CONTENT_URI;
				break;
			case CATEGORY_GENRE_SONG:
				uri = Audio.Genres.Members.getContentUri("external",Integer.valueOf(groupID));
				break;
			case CATEGORY_FOLDER_SONG:
				uri = Audio.Media.EXTERNAL_CONTENT_URI;
				break;
			case CATEGORY_MOSTPLAYED:
				uri = Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("limit",
								String.valueOf(50)).build();
				break;
			case CATEGORY_PLAYLIST_SONG:
				uri = Audio.Playlists.Members.getContentUri("external", Integer.valueOf(groupID));
				break;
			// Cloud DB
			case CATEGORY_UBOX_PLAYLIST :
				uri = MusicDBStore.Cloud.UPlusBox.Playlist.CONTENT_URI;
				break;
			case CATEGORY_UBOX_PLAYLIST_SONG :
				uri = MusicDBStore.Cloud.UPlusBox.Playlist.Members.getMemberContentUri(Integer.valueOf(groupID));
				break;
			case CATEGORY_UBOX :
			case CATEGORY_UBOX_SEARCH :
				uri = MusicDBStore.Cloud.UPlusBox.Song.CONTENT_URI;
				break;
			// Secret box: its own table, which the secret box screens query too
			case CATEGORY_SECRETBOX :
			case CATEGORY_SECRETBOX_SEARCH :
				uri = MusicDBStore.SecretBox.getContentUri();
				break;
			default:
				break;
		}

		// Most played already carries its own limit
		if(uri!=null && category!=CategoryType.CATEGORY_MOSTPLAYED && limit>0){
			uri = uri.buildUpon().appendQueryParameter("limit", ""+limit).build();			
		}
		// Reached only if one of the lookups above produced null. The exception message carries
		// both the category and the groupID.
		if(uri==null)
			throw new IllegalArgumentException("Invalid Argument: category:"+category+", groupID:"+groupID);
		
		MLog.debugD("DBInterfaceHelper", "->Uri:"+uri.toString());
		
		return uri;
	}
	
	/**
	 * On release models, appends a clause that drops rows whose _data is the empty string. Under
	 * SQL's three-valued logic, NULL != '' is not true either, so rows with a NULL path drop as
	 * well. Returns the same builder so calls can be chained.
	 */
	public static StringBuilder addExcludeNoneDataField(StringBuilder where) {
		// Release builds skip rows without a file path.
		if (ModelInfo.isReleaseModel()) {
			where.append(" AND _data != ''");
		}
		
		return where;
	}
	
	/**
	 * Appends the extension filters only when isExcludeDRM is true and the model is one of the two
	 * carriers. Each extension is listed in lower and upper case. On any other model, or with the
	 * flag off, the builder comes back unchanged.
	 */
	public static StringBuilder addExcludeDRMWhere(StringBuilder where, boolean isExcludeDRM) {
	    if(isExcludeDRM) {
	        // Exclude carrier DRM files by extension
            if(ModelInfo.isLGUPlus()) {
                where.append(" AND " + MediaStore.Audio.Media.DATA + " NOT LIKE '%.odf'");
                where.append(" AND " + MediaStore.Audio.Media.DATA + " NOT LIKE '%.ODF'");
            } else if(ModelInfo.isSKTelecom()) {
                where.append(" AND " + MediaStore.Audio.Media.DATA + " NOT LIKE '%.dcf'");
                where.append(" AND " + MediaStore.Audio.Media.DATA + " NOT LIKE '%.DCF'");
            }
	    }
		return where;
	}
	

	/**
	 * These values already include their single quotes, so they are concatenated straight into SQL
	 * as string literals. The album and artist names are excluded from album and artist lists in
	 * getDefaultWhere. The bucket names are used in addExcludeAudioRecordWhere.
	 */
	static final String[] AudioRecord_BucketName = new String[] { "'voicerec'","'callrec'","'aarec'"};
	static final String[] AudioRecord_AlbumName = new String[] { "'Voice_record'","'Call_record'"};
	static final String[] AudioRecord_ArtistName = new String[] { "'Voice Recorder'"};
	
	/**
	 * When isExcludeRecord is set, appends " AND ((MIME tests) OR (bucket tests))". A row stays if
	 * its MIME type is none of the five recorder types, or, on SKY custom-DB models, if it lies
	 * outside the three recorder folders. Without SKY the OR group is left out and the outer
	 * parentheses wrap only the MIME tests. For example, an audio/amr file in a folder named music
	 * is kept on a SKY model, because its bucket passes, but dropped on other models.
	 */
	public static StringBuilder addExcludeAudioRecordWhere(StringBuilder where, boolean isExcludeRecord) {
		if(isExcludeRecord) {
			where.append(" AND ((");
			where.append(MediaStore.Audio.Media.MIME_TYPE + " != 'audio/qcelp'");
			where.append(" AND ").append(MediaStore.Audio.Media.MIME_TYPE + " != 'audio/x-qcelp'");
			where.append(" AND ").append(MediaStore.Audio.Media.MIME_TYPE + " != 'audio/qcp'");
			where.append(" AND ").append(MediaStore.Audio.Media.MIME_TYPE + " != 'audio/amr'");
			where.append(" AND ").append(MediaStore.Audio.Media.MIME_TYPE + " != 'audio/mp4')");

			// File root directory
			if(ModelInfo.isSKYCustomDB()) {
				where.append(" OR (").append("bucket_display_name" + " != " + AudioRecord_BucketName[0]);
				where.append(" AND ").append("bucket_display_name" + " != " + AudioRecord_BucketName[1]);
				where.append(" AND ").append("bucket_display_name" + " != " + AudioRecord_BucketName[2] + ")");
			}
			where.append(")");
		} 
		return where;
	}
	
    //---------------------------
    // Singleton.
    public static DBInterfaceHelper getInstance() {
		
		// Created lazily on the first call. getQueryInfo is an instance method and QueryInfo is an
		// inner class, so both need this instance.
		if(mInstance == null) { 
			mInstance = new DBInterfaceHelper();
		}
        return mInstance;
	}
	// End Singleton.
	//---------------------------        
    
	public class QueryInfo{
		Uri uri;
		String selection;	
		String[] projection;
		String sortOrder;
		
		public QueryInfo(Uri uri, String selection, String[] projection, String sortOrder) {
			this.uri = uri;
			this.selection = selection;
			this.projection = projection;
			this.sortOrder = sortOrder;
		}
		
		public Uri getBaseUri() {
			return uri;
		}
		
		public String getSelection() {
			return selection;
		}
		
		public String[] getProjection() {
			return projection;
		}
		
		public String getSortOrder() {
			return sortOrder;
		}
	}
	
	/**
	 * Builds a query with no group. getUri gets a null groupID, getDefaultWhere gets an empty one,
	 * and no limit is added because -1 is not positive. Categories whose URI needs a group id
	 * (genre, playlist and cloud playlist songs) throw here. CATEGORY_SEARCH gets a null
	 * selection, because its group id doubles as the search text.
	 */
	public QueryInfo getQueryInfo(CategoryType category) {
		QueryInfo qInfo = new QueryInfo(
						getUri(category, null, -1), 
						DBInterfaceHelper.getDefaultWhere(category, 
										new MusicQueryWhereCondition("")),
						DBInterfaceHelper.getProjection(category),
						DBInterfaceHelper.getDefaultOrderby(category));
		return qInfo;
	}
	
	/**
	 * Like the one-argument form, but passes groupID to both the URI and the WHERE builder. For
	 * genre and playlist songs the id selects the member table. For album, artist and folder songs
	 * it goes into the selection. For search categories it is the search text.
	 */
	public QueryInfo getQueryInfo(CategoryType category, String groupID) {
		QueryInfo qInfo = new QueryInfo(
						getUri(category, String.valueOf(groupID), -1), 
						DBInterfaceHelper.getDefaultWhere(category, 
										new MusicQueryWhereCondition(String.valueOf(groupID))),
						DBInterfaceHelper.getProjection(category),
						DBInterfaceHelper.getDefaultOrderby(category));
		return qInfo;
	}
	
	/**
	 * Options read by getDefaultWhere. groupID holds a row or group id, or the raw search text for
	 * the search categories. additionalWhere is ANDed in, in parentheses, after everything else.
	 * isExcludeRecord defaults to true and no constructor changes it, so callers turn it off by
	 * setting the field directly.
	 */
	public static class MusicQueryWhereCondition {
		public boolean isMusic = true;
		public boolean isExcludeRecord = true;
		public boolean isExcludeDRM = false; 
		public int searchMode = 0; // 0 : no, 1:song, 2:album, 4:artist, 7:All 
		public String groupID = "";
		public String additionalWhere = "";
		
		public MusicQueryWhereCondition() {
		}
		
		public MusicQueryWhereCondition(String groupID) {
			this.groupID = groupID;
		}
		
		public MusicQueryWhereCondition(String groupID,String additionalWhere) {
			this.groupID = groupID;
			this.additionalWhere = additionalWhere;
		}
		
		public MusicQueryWhereCondition(boolean isMusic, boolean isExcludeDRM, int searchMode, 
						String groupID, String additionalWhere) {
			this.isMusic = isMusic;
			this.isExcludeDRM = isExcludeDRM;
			this.searchMode = searchMode;
			this.groupID = groupID;
			this.additionalWhere = additionalWhere;
		}
	}

	/**
	 * Builds the selection for a category. It starts from a base condition (usually that the name
	 * or title column is not empty), then adds the group filter, then the add* helpers, then
	 * additionalWhere. Which filters apply depends on the category. Recorder exclusion applies
	 * only to song, similarity, genre song, most played and recently added lists. Song and
	 * similarity lists given a groupID select that single audio row and skip every exclusion
	 * filter.
	 */
	public static String getDefaultWhere(CategoryType category, MusicQueryWhereCondition mqueryWhere) {
		StringBuilder where = new StringBuilder();
		
		switch (category) {
		case CATEGORY_ALBUM:
			where.append(Audio.Albums.ALBUM + " != ''");
			
			// An empty groupID keeps every album; otherwise only the album whose _id equals it is
			// kept.
			if(!TextUtils.isEmpty(mqueryWhere.groupID))
				where.append(" AND " + Audio.Albums._ID + " == " + mqueryWhere.groupID);
			
			// Drops the recorder albums, using the names that already carry their quotes.
			for(int i=0; i<AudioRecord_AlbumName.length; i++) {
				where.append(" AND " + Audio.Albums.ALBUM + " != " + AudioRecord_AlbumName[i]);
			}
			break;
			
		case CATEGORY_ARTIST:
			where.append(Audio.Artists.ARTIST + " != ''");
			
			if(!TextUtils.isEmpty(mqueryWhere.groupID))
				where.append(" AND " + Audio.Artists._ID + " == " + mqueryWhere.groupID);
			
			for(int i=0; i<AudioRecord_ArtistName.length; i++) {
				where.append(" AND " + Audio.Artists.ARTIST + " != " + AudioRecord_ArtistName[i]);
			}
			break;
			
		case CATEGORY_GENRE:
			where.append(Audio.Genres.NAME + " != ''");
			
			if(!TextUtils.isEmpty(mqueryWhere.groupID))
				where.append(" AND " + Audio.Genres._ID + " == " + mqueryWhere.groupID);
			break;
			
		case CATEGORY_FOLDER:
			where.append("bucket_display_name" + " != ''");
			
			if(!TextUtils.isEmpty(mqueryWhere.groupID))
				where.append(" AND " + "bucket_id" + " == " + mqueryWhere.groupID);
			break;			
			
		case CATEGORY_PLAYLIST:
		case CATEGORY_SHORTCUT:
			where.append(Audio.Playlists.NAME + " != ''");
			
			if(!TextUtils.isEmpty(mqueryWhere.groupID))
				where.append(" AND " + Audio.Playlists._ID + " == " + mqueryWhere.groupID);
			break;

		case CATEGORY_SONG:
		case CATEGORY_SIMILARITY:
			// DISPLAY TITLE
			where.append(getDefaultTitleColumn(category)+" != ''");
			
			// IS_MUSIC=1 keeps only rows that MediaStore flags as music, leaving out other audio
			// such as ringtones and notifications.
			if(mqueryWhere.isMusic)
				where.append(" AND "+MediaStore.Audio.Media.IS_MUSIC+"=1");

			// musicbase id..
			if(!TextUtils.isEmpty(mqueryWhere.groupID))
				where.append(" AND "+Audio.Media._ID+"="+mqueryWhere.groupID);
			else {
				// Setting :  Exclude DRM.
				addExcludeDRMWhere(where, mqueryWhere.isExcludeDRM);
				// Setting :  Exclude AudioRecord.
				addExcludeAudioRecordWhere(where, mqueryWhere.isExcludeRecord);
                
                // none _data column.
                addExcludeNoneDataField(where);		
			}
			break;

		case CATEGORY_ALBUM_SONG:
			// Only null is rejected here. Album, artist and folder songs add the DRM and _data
			// filters but not the recorder exclusion.
			if(mqueryWhere.groupID==null)
				throw new IllegalArgumentException("getMakeDefaultWhere|group ID Null");
			
			where.append(Audio.Media.ALBUM_ID + " = \""+mqueryWhere.groupID+"\"");
			
			if(mqueryWhere.isMusic)
				where.append(" AND "+MediaStore.Audio.Media.IS_MUSIC+"=1");
			
			// DISPLAY TITLE
			where.append(" AND "+getDefaultTitleColumn(category)+" != ''");
			
			// Setting :  Exclude DRM.
			addExcludeDRMWhere(where, mqueryWhere.isExcludeDRM);
            
            // none _data column.
            addExcludeNoneDataField(where);		
            
			break;
			
		case CATEGORY_ARTIST_SONG:
			if(mqueryWhere.groupID==null)
				throw new IllegalArgumentException("getMakeDefaultWhere|group ID Null");
			
			where.append(Audio.Media.ARTIST_ID + " = \""+mqueryWhere.groupID+"\"");
			
			if(mqueryWhere.isMusic)
				where.append(" AND "+MediaStore.Audio.Media.IS_MUSIC+"=1");
			
			// DISPLAY TITLE
			where.append(" AND "+getDefaultTitleColumn(category)+" != ''");
			
			// Setting :  Exclude DRM.
			addExcludeDRMWhere(where, mqueryWhere.isExcludeDRM);
            
            // none _data column.
            addExcludeNoneDataField(where);		
            
			break;
			
		// The genre id is not part of this selection. getUri puts it in the genre member URI, so
		// this clause only filters that genre's members.
		case CATEGORY_GENRE_SONG:
			// DISPLAY TITLE
			where.append(getDefaultTitleColumn(category)+" != ''");
			
			if(mqueryWhere.isMusic)
				where.append(" AND "+MediaStore.Audio.Media.IS_MUSIC+"=1");

			// Setting :  Exclude DRM.
			addExcludeDRMWhere(where, mqueryWhere.isExcludeDRM);
			// Setting :  Exclude AudioRecord.
			addExcludeAudioRecordWhere(where, mqueryWhere.isExcludeRecord);
            
            // none _data column.
            addExcludeNoneDataField(where);		
            
			break;
			
		case CATEGORY_FOLDER_SONG:
			if(mqueryWhere.groupID==null)
				throw new IllegalArgumentException("getMakeDefaultWhere|group ID Null");
			
			where.append("bucket_id" + " = '"+mqueryWhere.groupID+"'");
			
			if(mqueryWhere.isMusic)
				where.append(" AND "+MediaStore.Audio.Media.IS_MUSIC+"=1");
			
			// DISPLAY TITLE
			where.append(" AND "+getDefaultTitleColumn(category)+" != ''");
			
			// Setting :  Exclude DRM.
			addExcludeDRMWhere(where, mqueryWhere.isExcludeDRM);
            
            // none _data column.
            addExcludeNoneDataField(where);		
            
			break;
		// Podcasts are chosen by IS_PODCAST and isMusic is never checked, so isMusic has no effect
		// on this list.
		case CATEGORY_PODCAST:
			// DISPLAY TITLE
			where.append(getDefaultTitleColumn(category)+" != ''");
			
			where.append(" AND "+MediaStore.Audio.Media.IS_PODCAST+"=1");

			// Setting :  Exclude DRM.
			addExcludeDRMWhere(where, mqueryWhere.isExcludeDRM);
			
            // none _data column.
            addExcludeNoneDataField(where);		
            
			break;
		// getProjection adds play_count only on SKY custom-DB models. getUri caps this list at 50
		// rows, and getDefaultOrderby sorts it highest count first.
		case CATEGORY_MOSTPLAYED:
			// 플레이 횟수가 0보다 큰것만
			where.append("play_count"+"> 0");

			// DISPLAY TITLE
			where.append(" AND "+getDefaultTitleColumn(category)+" != ''");

			if(mqueryWhere.isMusic)
				where.append(" AND "+MediaStore.Audio.Media.IS_MUSIC+"=1");

			// Setting :  Exclude DRM.
			addExcludeDRMWhere(where, mqueryWhere.isExcludeDRM);
			// Setting :  Exclude AudioRecord.
			addExcludeAudioRecordWhere(where, mqueryWhere.isExcludeRecord);
            
            // none _data column.
            addExcludeNoneDataField(where);		
            
			break;
		// rating > 0 keeps songs with any rating. Like play_count, the rating column is projected
		// only on SKY custom-DB models.
		case CATEGORY_FAVORITES:
			// Only songs with a rating
			where.append("rating"+"> 0");

			// DISPLAY TITLE
			where.append(" AND "+getDefaultTitleColumn(category)+" != ''");

			if(mqueryWhere.isMusic)
				where.append(" AND "+MediaStore.Audio.Media.IS_MUSIC+"=1");

			// Setting :  Exclude DRM.
			addExcludeDRMWhere(where, mqueryWhere.isExcludeDRM);
			
            // none _data column.
            addExcludeNoneDataField(where);		
            
			break;
			
		case CATEGORY_RECENTLY_ADDED:
			// One week in seconds: 60*60*24*7 = 604800, with the L making the product a long. With
			// noWeek at 2 the lower bound is 1209600 seconds back, and with noPreviousWeek at 0
			// the upper bound is now. For example, at now = 1000000000 the window is 998790400 <
			// date_added <= 1000000000.
			long LIMITWEEK = 60*60*24*7L;
			long noWeek = 2;
			long noPreviousWeek = 0;
				
			// DISPLAY TITLE
			where.append(getDefaultTitleColumn(category)+" != ''");
			
			if(mqueryWhere.isMusic)
				where.append(" AND "+MediaStore.Audio.Media.IS_MUSIC+"=1");

			long twoWeeks = noWeek * LIMITWEEK;
			long previousNoWeek = noPreviousWeek * LIMITWEEK;
			// DATE_ADDED is stored in seconds, so the millisecond clock is divided by 1000 before
			// the comparison.
			long nowSecond = System.currentTimeMillis() / 1000;
			
			where.append(" AND "+Audio.Media.DATE_ADDED+"<=" + (nowSecond - previousNoWeek));
			// noWeek is 2 here, so this lower bound is always added.
			if (noWeek < 10) 
				where.append(" AND "+Audio.Media.DATE_ADDED+">" + (nowSecond - twoWeeks));

			// Setting :  Exclude DRM.
			addExcludeDRMWhere(where, mqueryWhere.isExcludeDRM);
			// Setting :  Exclude AudioRecord.
			addExcludeAudioRecordWhere(where, mqueryWhere.isExcludeRecord);
            
            // none _data column.
            addExcludeNoneDataField(where);		
			break;
			
		case CATEGORY_SEARCH:
		case CATEGORY_UBOX_SEARCH:
			// For the search categories groupID is the search text. Empty text returns null from
			// this method, so additionalWhere is never appended.
			if(TextUtils.isEmpty(mqueryWhere.groupID))
				return null;
			
			String searchWords = "";
			
			// Each word is wrapped in % and the words are joined with no separator, with single
			// quotes doubled for SQL. For example, the words [love, it's] give '%love%%it''s%',
			// which matches values that contain love and, later on, it's.
			String[] searches = MusicLibraryUtils.getSearchWords(mqueryWhere.groupID, false);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; searches != null && i < searches.length; i++) {
				if (i == 0) {
					sb.append("'");
				}
				sb.append("%" + searches[i].replace("'", "''") + "%");
			}
			if (searches != null && searches.length > 0) {
				searchWords = sb.toString().trim() + "'";
			}
				
			String title = "";
			String album = ""; 
			String artist = "";
			// Cloud search uses the cloud table's Title, Album and Artist columns and adds no base
			// conditions, so the LIKE group is the whole clause. The MediaStore search first adds
			// the title, DRM and _data conditions and then an " AND " before the group. Its title
			// column follows the display-as-filename preference through CATEGORY_SONG.
			if(category.equals(CategoryType.CATEGORY_UBOX_SEARCH)) {
				title = getDefaultTitleColumn(CategoryType.CATEGORY_UBOX_SEARCH);
				album = "Album";
				artist = "Artist";
			} else {
				title = getDefaultTitleColumn(CategoryType.CATEGORY_SONG);
				album = Audio.Media.ALBUM;
				artist = Audio.Media.ARTIST;
				
				where.append(getDefaultTitleColumn(category)+" != ''");
				
				// Setting :  Exclude DRM.
				addExcludeDRMWhere(where, mqueryWhere.isExcludeDRM);
	            
        		// none _data column.
        		addExcludeNoneDataField(where);		
   			
				where.append(" AND ");
			}
			// 7 is bits 1|2|4 together, so title, album and artist are all searched in one group.
			// A mode with none of those bits searches all three as well.
			if (mqueryWhere.searchMode == 7 || (mqueryWhere.searchMode & 7) == 0) {
				where.append("(" + title + " LIKE " + searchWords + " ESCAPE '#'");
				where.append(" OR " + album + " LIKE " + searchWords + " ESCAPE '#'");
				where.append(" OR " + artist + " LIKE " + searchWords + " ESCAPE '#')");
			} else {
				where.append("(");
				// Each chosen field is appended as its own parenthesised LIKE followed by " OR ".
				// For example, mode 3 gives (title LIKE ...) OR (album LIKE ...).
				if ((mqueryWhere.searchMode & 1) > 0) {
					where.append("(" + title + " LIKE " + searchWords + " ESCAPE '#')");
					where.append(" OR ");
				}
				if ((mqueryWhere.searchMode & 2) > 0) {
					where.append("(" + album + " LIKE " + searchWords + " ESCAPE '#')");
					where.append(" OR ");
				}

				if ((mqueryWhere.searchMode & 4) > 0) {
					where.append("(" + artist + " LIKE " + searchWords + " ESCAPE '#')");
					where.append(" OR ");
				}
				// searchMode sets at least one of bits 1, 2 or 4 here, so an " OR " was
				// appended. The delete strips only the dangling " OR " after the last chosen
				// field.
				MLog.i("condition.searchMode :" + mqueryWhere.searchMode + " where:" + where.toString());
				where.delete(where.lastIndexOf(" OR "), where.length());
				where.append(")");
				
			}
			MLog.d("Search:" + where.toString());
			break;
						
		// Playlist members are scoped by the member URI that getUri builds from the playlist id,
		// so groupID is not used here and recorder files are not excluded.
		case CATEGORY_PLAYLIST_SONG:
			// DISPLAY TITLE
			where.append(getDefaultTitleColumn(category)+" != ''");

			// Setting :  Exclude DRM.
			addExcludeDRMWhere(where, mqueryWhere.isExcludeDRM);
			
            // none _data column.
            addExcludeNoneDataField(where);		
            
			break;
						
		case CATEGORY_UBOX_PLAYLIST:
			// DISPLAY TITLE
			where.append("playlist_name != ''");
			
			if(!TextUtils.isEmpty(mqueryWhere.groupID))
				where.append(" AND "+"_id"+" = "+mqueryWhere.groupID);
			break;

		// Rows without a Title or a fileID are hidden. The playlist itself is chosen by the member
		// URI, not by this clause.
		case CATEGORY_UBOX_PLAYLIST_SONG:
			// DISPLAY TITLE
			where.append("Title != '' AND fileID != ''");
			break;

		case CATEGORY_UBOX:
			// DISPLAY TITLE
			where.append("Title != '' AND fileID != ''");
			// For the cloud song list, groupID is a fileID and is compared as a quoted string.
			if(!TextUtils.isEmpty(mqueryWhere.groupID))
				where.append(" AND fileID = '" + mqueryWhere.groupID + "'");
			break;			
			
		default:
			break;
		}
		
		MLog.debugD("DBInterfaceHelper", "->where:"+where.toString()+", groupID:"+mqueryWhere.groupID);
		
		// Add Additional request.
		if(!TextUtils.isEmpty(mqueryWhere.additionalWhere))
			where.append(" AND ("+mqueryWhere.additionalWhere+")");		
		
		return where.toString().trim();
	}
	
	/**
	 * Cached results of the reflective lookups below. They stay null when a lookup fails, so the
	 * lookup runs again on the next call.
	 */
	static private File m2ndExternalStorageFile = null;
	static private File mOTGStorageFile = null;
	
	/**
	 * Searches android.os.Environment for a public method named get2ndExternalStorageDirectory,
	 * matching the name case-insensitively, and invokes it with the class as receiver.
	 * Method.invoke ignores the receiver for static methods. A non-null result is cached. If no
	 * method matches, the call throws, or it returns null, the primary external storage directory
	 * is returned instead.
	 */
	@SuppressWarnings("unchecked")
	public static File get2ndExternalStorageDirectory() {
		if(m2ndExternalStorageFile==null) {
			
			Class classType;  
			classType = Environment.class;

			 // Vendor-specific method, looked up by name
			 for (Method m : classType.getMethods()) {
				 if (m.getName().equalsIgnoreCase("get2ndExternalStorageDirectory")) {
					 try {
						 m2ndExternalStorageFile = (File)m.invoke(classType);
					 } catch (Exception e) {
						 MLog.e("Method Call Fail : Environment.class@get2ndExternalStorageDirectory");
						 e.printStackTrace();
					 }
					 // break stops at the first name match, whether or not the call succeeded.
					 break;
				 }
			 }
		}
		
		if(m2ndExternalStorageFile==null) {
			return Environment.getExternalStorageDirectory();
		}

		return m2ndExternalStorageFile;
	}
	
	/**
	 * Does the same lookup, caching and fallback as get2ndExternalStorageDirectory, but for a
	 * method named getOTGStorageDirectory, caching into mOTGStorageFile.
	 */
	@SuppressWarnings("unchecked")
	public static File getOTGStorageDirectory() {
		if(mOTGStorageFile==null) {
			
			Class classType;  
			classType = Environment.class;

			 // Vendor-specific method, looked up by name
			 for (Method m : classType.getMethods()) {
				 if (m.getName().equalsIgnoreCase("getOTGStorageDirectory")) {
					 try {
						 mOTGStorageFile = (File)m.invoke(classType);
					 } catch (Exception e) {
						 MLog.e("Method Call Fail : Environment.class@getOTGStorageDirectory");
						 e.printStackTrace();
					 }
					 break;
				 }
			 }
		}

		if(mOTGStorageFile==null) {
			return Environment.getExternalStorageDirectory();
		}
		
		return mOTGStorageFile;
	}
	
	/**
	 * True when szData starts with the primary external storage path. For example,
	 * /storage/emulated/0/Music/a.mp3 passes when that root is /storage/emulated/0. A null path
	 * gives false.
	 */
	public static boolean isInternalStorage(String szData) {
		String internal_sdcard_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		return (szData != null && szData.startsWith(internal_sdcard_path));
	}
	
	/**
	 * True if any file or directory exists at the path. A null path makes the File constructor
	 * throw NullPointerException.
	 */
	public static boolean isValidPlaylistItem(String szData) {
		File f = new File(szData);
		return f.exists();
	}
    
    /**
     * Returns the primary external storage path, or "/sdcard" if no directory is returned.
     */
    public static String getRootpath() {
		String rootPath = null;
		
    	File root = Environment.getExternalStorageDirectory();
    	if(root != null) {
    		rootPath = root.getAbsolutePath();
    	}
    	if(rootPath == null) {
            rootPath = "/sdcard";
    	}
		return rootPath;
    }
    
	/**
	 * Depth-first walk: each subdirectory's absolute path is added before its children are
	 * visited, so a parent always precedes its descendants in directoryList. Plain files are
	 * skipped and the start directory itself is not added. A missing start directory adds nothing,
	 * and a directory whose listFiles returns null is skipped.
	 */
	public static void getDirectories(File file, ArrayList<String> directoryList) {
		// Collect all subdirectories recursively
		if(file.exists()) { 
            File[] files = file.listFiles(); 
            if(files != null) {
	            for(int i=0; i<files.length; i++) { 
	                if(files[i].isDirectory()) { 
	                	directoryList.add(files[i].getAbsolutePath());
	                    getDirectories(files[i], directoryList);
	                } 
	            } 
            }
        } 
       
    } 
}
