/*
 * Builds MediaStore content-resolver queries for each library category, and runs a few fixed
 * queries with them. getQueryInfo bundles four parts into a QueryInfo: the URI from getContentUri,
 * the WHERE text from getSelection, the projection, and the ORDER BY from getSortOrder. getCursor,
 * getCount and DuplicateHelper hand that QueryInfo to the content resolver. Selections are literal
 * SQL strings with no selection arguments, so every value is written inline. Title filters,
 * searches and sorts take their column from getTitleColumn, and under a Korean locale sort terms
 * are wrapped by getLocaleBaseOrderBy.
 */
package com.almero.app.music.library.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Playlists;

import com.almero.app.music.R;
import com.almero.app.music.albumart.AlbumArtCache;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.db.SearchHistoryStore;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.FragmentInfo.Category;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.PreferenceUtils;
import com.almero.app.music.utils.StorageUtils;
import com.almero.app.music.utils.SystemUtils;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class DBProviderHelper {
    private final static String TAG = "DBProviderHelper";
    /**
     * Number of weeks the recently added list reaches back; getSelection multiplies it by the
     * seconds in a week.
     */
    public static final int RECENTLY_ADDED_WEEK =2;

	/**
	 * Album names left out of several track and album lists. Each value already carries its SQL
	 * quotes, because addExceptCondition pastes it straight into the WHERE text.
	 */
	static final String[] AudioRecord_AlbumName = {
			"'Voice_record'", "'Call_record'", "'FM Radio'"
	};

	/**
	 * Artist names left out of several track and artist lists, stored with their SQL quotes for
	 * the same reason as the album names.
	 */
	static final String[] AudioRecord_ArtistName = {
			"'Voice Recorder'", "'FM Radio'",
	};
    

	/**
	 * Appends one "AND name != value" clause per entry and returns the same builder; a null list
	 * adds nothing. Each clause starts with AND, so the builder must already hold a condition. For
	 * example, "artist" with the two artist entries adds " AND artist != 'Voice Recorder' AND
	 * artist != 'FM Radio'".
	 */
	public static StringBuilder addExceptCondition(StringBuilder where, String name, String[] valueList) {
		if ( valueList != null ) {
			for ( String value : valueList ) {
				where.append(" AND " + name + " != " + value);
			}
		}
		return where;
	}

	/**
	 * Runs the category's query with no selection arguments. The resolver's cursor, or null, goes
	 * to the caller, who must close it.
	 */
	public static Cursor getCursor(Context context, Category category, long groupID, int limit) {
		QueryInfo info = getQueryInfo(category, groupID, limit);
		return context.getContentResolver().query(info.mContentUri, info.mProjection
				, info.mSelection, null, info.mSortOrder);
	}

    /**
     * Same as the four-argument form with no search word.
     */
    public static QueryInfo getQueryInfo(Category category, long groupID, int limit) {
        return getQueryInfo(category, groupID, limit, null);
    }

    /**
     * The category drives all four parts. The group ID and limit also shape the URI, and the group
     * ID and search word shape the selection.
     */
    public static QueryInfo getQueryInfo(Category category, long groupID, int limit, String searchWord) {
        return new QueryInfo(getContentUri(category, groupID, limit),
                getSelection(category, groupID, searchWord),
                getProjection(category),
                getSortOrder(category)
        );
    }

    /**
     * Plain holder for the four query parts, with public mutable fields. mProjection is null as
     * built here, which asks the provider for every column.
     */
    public static class QueryInfo {
        public Uri mContentUri;
        public String mSelection;
        public String[] mProjection;
        public String mSortOrder;

        public QueryInfo(Uri uri, String selection, String[] projection, String sort_order) {
            mContentUri = uri;
            mSelection = selection;
            mProjection = projection;
            mSortOrder = sort_order;
        }
    }

    /**
     * Maps a category to the provider URI to query. A group ID enters the URI only for playlist
     * and genre members, where it picks the container; unknown categories throw.
     */
    public static Uri getContentUri(Category category, long groupID, int limit) {
        Uri contentUri;

        switch(category){
        // These track lists all read the audio media table, and their selections tell them apart.
        case CATEGORY_DUPLICATE:
        case CATEGORY_TRACK:
        case CATEGORY_FOLDER_TRACK:
        case CATEGORY_ARTIST_TRACK:
        case CATEGORY_ALBUM_TRACK:
        case CATEGORY_RECENTLY_ADDED_TRACK:
        case CATEGORY_FAVORITE_TRACK:
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            break;
        case CATEGORY_SEARCH_HISTORY:
    		contentUri = SearchHistoryStore.SearchHistory.LOCAL_URI;
    		break;
        case CATEGORY_ALBUM:
        	contentUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        	break;
        case CATEGORY_ARTIST:
            contentUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            break;
        case CATEGORY_GENRE:
            contentUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
            break;
        case CATEGORY_PLAYLIST_SHORTCUT:
        case CATEGORY_PLAYLIST:
            contentUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            break;
        case CATEGORY_PLAYLIST_TRACK:
            contentUri = MediaStore.Audio.Playlists.Members.getContentUri("external",groupID);
            break;
        case CATEGORY_GENRE_TRACK:
            contentUri = Genres.Members.getContentUri("external", groupID);
            break;
        case CATEGORY_MOST_PLAYED_TRACK:
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Most played puts a limit of 50 into the URI.
            contentUri = contentUri.buildUpon().appendQueryParameter("limit", String.valueOf(50)).build();
            break;
        case CATEGORY_FOLDER:
            contentUri = Uri.parse("content://media/external/audio/folders");
        	break;
        default:
            throw new IllegalArgumentException("geSortOrder() no match group:" + category);
        }

        // A positive limit is added as a "limit" query parameter; zero or negative, such as
        // DuplicateHelper's -1, adds none.
        if ( limit > 0 ) {
            contentUri = contentUri.buildUpon().
                    appendQueryParameter("limit", ""+limit).build();
        }

        MLog.debugD(TAG, "->Uri:" + contentUri.toString() + ":" + category);

        return contentUri;
            
    }

    /**
     * Builds the WHERE text for a category. groupID means something different per case: one audio
     * _id, a folder bucket, an artist or album ID, or a genre or playlist row. Search history
     * returns null, so it has no filter. A non-blank search word is appended last as a LIKE on the
     * title column.
     */
    public static String getSelection(Category category, long groupID, String searchWord) {
    	StringBuilder where = new StringBuilder();
        switch(category){
        case CATEGORY_DUPLICATE:
        case CATEGORY_TRACK:
			where.append(getTitleColumn(category) + " != ''");
			where.append(" AND is_music=1");
			// A non-negative ID selects one track and skips the recorder exclusions. A negative ID
			// lists all music minus the recorder albums and artists.
			if(groupID >= 0){
				//from search
				where.append(" AND _id="+groupID);
			}else{
				//list fragment 
				addExceptCondition(where, "album", AudioRecord_AlbumName);
				addExceptCondition(where, "artist", AudioRecord_ArtistName);
			}
            break;
        case CATEGORY_FOLDER_TRACK:
			where.append(getTitleColumn(category) + " != ''");
			where.append(" AND is_music=1");
            // An ID of 0 adds no folder restriction, so every music track is listed.
            if ( groupID != 0 ) {
                where.append(" AND bucket_id = '" + groupID + "'");
            }
            
            break;
        case CATEGORY_ARTIST_TRACK:
            // A negative ID appends nothing, and the method returns an empty string.
            if ( groupID >= 0 ) {                
                where.append("artist_id = \"" + groupID + "\"");
				where.append(" AND is_music=1");
				where.append(" AND " + getTitleColumn(category) + " != ''");
            }
            break;
        case CATEGORY_ALBUM_TRACK:
            if ( groupID >= 0 ) {                
                where.append("album_id = \"" + groupID + "\"");
				where.append(" AND is_music=1");
				where.append(" AND " + getTitleColumn(category) + " != ''");
            } 
            break;
        case CATEGORY_RECENTLY_ADDED_TRACK:
            final int Recently = RECENTLY_ADDED_WEEK;
			where.append(getTitleColumn(category) + " != ''");
			where.append(" AND is_music=1");
			// date_added is in seconds; one week is 604800 seconds
			long tw = Recently * 604800L;
            // Current time in seconds, to match date_added. With RECENTLY_ADDED_WEEK = 2 the
            // window is 1,209,600 s: a track added 10 days ago (864,000 s) passes, and one added
            // 15 days ago (1,296,000 s) does not.
            long now = System.currentTimeMillis()/1000;
			where.append(" AND " + MediaStore.Audio.Media.DATE_ADDED + ">"
					+ (now - tw) );
			addExceptCondition(where, "album",  AudioRecord_AlbumName);
			addExceptCondition(where, "artist", AudioRecord_ArtistName);
			
            break;
        case CATEGORY_FAVORITE_TRACK:
			where.append("rating> 0");
			where.append(" AND " + getTitleColumn(category) + " != ''");
			where.append(" AND is_music=1");
            break;
        case CATEGORY_MOST_PLAYED_TRACK:
			where.append("play_count> 0");
			where.append(" AND " + getTitleColumn(category) + " != ''");
			where.append(" AND is_music=1");
			addExceptCondition(where, "album", AudioRecord_AlbumName);
			addExceptCondition(where, "artist", AudioRecord_ArtistName);
            break;
        case CATEGORY_GENRE:
            where.append(Genres.NAME + " != \'\'");
            // Only a positive ID narrows the list to one genre; 0 or negative lists them all.
            if (groupID > 0)
                where.append(" AND " + Genres._ID + " == " + groupID);
            break;
        case CATEGORY_ALBUM:
            where.append( MediaStore.Audio.Albums.ALBUM + " != ''");
            addExceptCondition(where, "album", AudioRecord_AlbumName);
            break;
    	case CATEGORY_ARTIST:
    		where.append( MediaStore.Audio.Artists.ARTIST + " != ''");
			addExceptCondition(where, "artist", AudioRecord_ArtistName);

    		break;
        case CATEGORY_PLAYLIST_SHORTCUT:
        case CATEGORY_PLAYLIST:
            where.append(Playlists.NAME + " != \'\'");
            // Only a positive ID narrows the list to one playlist.
            if (groupID > 0)
                where.append(" AND " + Playlists._ID + " = " + groupID);
            break;
        // The members URI already limits rows to the playlist, so only the title check is added.
        case CATEGORY_PLAYLIST_TRACK:
			where.append(getTitleColumn(category) + " != ''");
            break;
        case CATEGORY_SEARCH_HISTORY:
        	return null;
        case CATEGORY_FOLDER:
            where.append("bucket_display_name != \'\'");
            // Unlike folder tracks, any non-negative ID, including 0, narrows the folder list to
            // that bucket.
            if ( groupID >= 0 ) 
                where.append(" AND bucket_id == " + groupID);
            break;
        case CATEGORY_GENRE_TRACK:
			where.append(getTitleColumn(category) + " != ''");
			where.append(" AND is_music=1");
			addExceptCondition(where, "album", AudioRecord_AlbumName);
			addExceptCondition(where, "artist", AudioRecord_ArtistName);
        	break;
        default:
            throw new IllegalArgumentException("getSelection() no match group");
        }

        // Blank or whitespace-only words add nothing. Otherwise the title column must match the
        // pattern from getConditionWithKeywords, with '#' declared as the LIKE escape character.
        if ( searchWord != null && !searchWord.trim().equals("") ) {
            where.append(" AND ");
            where.append("(" + getTitleColumn(category) + " LIKE " +
                    getConditionWithKeywords(searchWord) + " ESCAPE '#')");
        }

        // Trimmed, so a case that appended nothing comes back as an empty string.
        return where.toString().trim();
    }

    /**
     * Always null, so every query built here asks the provider for all columns of its URI.
     */
    public static String[] getProjection(Category category) {
        return null;
        
    }

    /**
     * Returns the ORDER BY text for a category. The " ASC" suffix binds only to the last term, so
     * earlier terms use SQL's default ascending order. Search history gets null and unknown
     * categories throw.
     */
    public static String getSortOrder(Category category) {
        String sort_order = null;
        String sort = " ASC";

        switch(category){
        case CATEGORY_DUPLICATE:
            // Duplicates sort by title, then by file path, so same-titled copies sit next to each
            // other for the similarity pass in DuplicateHelper.
            sort_order = getLocaleBaseOrderBy(getTitleColumn(category)) + ","
                    + MediaStore.Audio.Media.DATA + sort;
            break;
        case CATEGORY_TRACK:
        case CATEGORY_FOLDER_TRACK:
        case CATEGORY_GENRE_TRACK:
			sort_order = getLocaleBaseOrderBy(getTitleColumn(category)) + sort;
            break;
        case CATEGORY_ARTIST_TRACK:
			// Artist tracks sort by album name, then album ID to split albums that share a name,
			// then track number, then title.
			sort_order =
                    getLocaleBaseOrderBy(MediaStore.Audio.Media.ALBUM)+ "," +
                    MediaStore.Audio.Media.ALBUM_ID + "," +
					MediaStore.Audio.Media.TRACK + "," +
                    getLocaleBaseOrderBy(getTitleColumn(category)) + sort;
            break;
        case CATEGORY_ALBUM_TRACK:
            sort_order = MediaStore.Audio.Media.TRACK + ","
            		+ getLocaleBaseOrderBy(getTitleColumn(category)) + sort;
            break;
        case CATEGORY_SEARCH_HISTORY:
            break;
        case CATEGORY_RECENTLY_ADDED_TRACK:
            sort_order = MediaStore.Audio.Media.DATE_ADDED + " DESC";
            break;
        case CATEGORY_FAVORITE_TRACK:
			sort_order = getLocaleBaseOrderBy(getTitleColumn(category)) + sort;
            break;
        case CATEGORY_MOST_PLAYED_TRACK:
            // Highest play count first; ties are broken by title.
            sort_order = 
                    "play_count DESC," +
					getLocaleBaseOrderBy(getTitleColumn(category)) + sort;
            break;
        case CATEGORY_GENRE:
            sort_order = getLocaleBaseOrderBy(Genres.NAME) + sort;
            break;
        case CATEGORY_ALBUM:
			sort_order = getLocaleBaseOrderBy(MediaStore.Audio.Albums.ALBUM) + sort;
        	break;
        case CATEGORY_ARTIST:          
            sort_order = 
            		getLocaleBaseOrderBy(Audio.Artists.ARTIST) + sort;
        	break;
        case CATEGORY_FOLDER:
			sort_order = getLocaleBaseOrderBy("bucket_display_name") + sort;
            break;
        case CATEGORY_PLAYLIST_SHORTCUT:
        case CATEGORY_PLAYLIST:
            sort_order = getLocaleBaseOrderBy(Playlists.NAME) + sort;
            break;
        case CATEGORY_PLAYLIST_TRACK:
            // Playlist members keep their stored play order.
            sort_order = Playlists.Members.PLAY_ORDER + sort;
            break;
        default:
            throw new IllegalArgumentException("geSortOrder() no match group "+category);
        }
        return sort_order;
    }

    /**
     * Sort order for ID-set track lists from getTrackCursor. Artist tracks keep their album
     * ordering and search groups use the plain track order; any other category throws.
     */
    public static String getTrackOrder(Category category) {
        String sort_order;

        switch(category){
        case CATEGORY_ARTIST_TRACK:
            sort_order = DBProviderHelper.getSortOrder(category);
            break;
        case CATEGORY_SEARCH_GROUPS:
            sort_order = DBProviderHelper.getSortOrder(Category.CATEGORY_TRACK);
            break;
        default:
            throw new IllegalArgumentException("geSortOrder() no match group :" + category);
        }
                
        return sort_order;
    }

    /**
     * Outside a Korean locale, returns the field unchanged. Otherwise it returns "(CASE … END),
     * field COLLATE LOCALIZED", which ranks the first character by group before the localized
     * comparison. SPC_CHARS ranges rank 1, KOR_CHARS and HAN_CHARS rank 2, JPN_CHARS rank 4, and
     * everything else ranks 3. For example, '7' lies between '!' and '@' and ranks 1, a Hangul
     * title ranks 2, and one starting with 'a' ranks 3.
     */
    public static String getLocaleBaseOrderBy(String field) {
        if ( SystemUtils.isKoreanLocale() ) {
            final char[][] KOR_CHARS = { {'\u1100','\u11ff'}, {'\u3131','\u318f'}, {'\uac00','\uD7a3'} };
            final char[][] SPC_CHARS = { {'!','@'}, {'[','`'}, {'{','~'}, {'！','＠'}, {'［','｀'}, {'｛','･'}, {'¡','¿'} };
            final char[][] JPN_CHARS = { {'\u3040','\u309f'}, {'\u30a0','\u30ff'}, {'\u31f0','\u31ff'}, {'\uff66','\uff9d'} };
            final char[][] HAN_CHARS = { {'\u4e00','\u9fff'}, {'\u3400','\u4dbf'}, {'\u2e80','\u2eff'}, {'\uf900','\ufaff'} };
            
            StringBuilder sb = new StringBuilder();
            sb.append("(CASE");

            for(char[] range : KOR_CHARS){
                sb.append(" WHEN SUBSTR(" + field + ", 1, 1)");
                sb.append(" BETWEEN '" + range[0] + "' AND '" + range[1] + "'");
                sb.append(" THEN 2");
            }

            // Han characters share the Korean sort group
            for(char[] range : HAN_CHARS){
                sb.append(" WHEN SUBSTR(" + field + ", 1, 1)");
                sb.append(" BETWEEN '" + range[0] + "' AND '" + range[1] + "'");
                sb.append(" THEN 2");
            }

            for(char[] range : JPN_CHARS){
                sb.append(" WHEN SUBSTR(" + field + ", 1, 1)");
                sb.append(" BETWEEN '" + range[0] + "' AND '" + range[1] + "'");
                sb.append(" THEN 4");
            }

            for(char[] range : SPC_CHARS){
                sb.append(" WHEN SUBSTR(" + field + ", 1, 1)");
                sb.append(" BETWEEN '" + range[0] + "' AND '" + range[1] + "'");
                sb.append(" THEN 1");
            }
            
            sb.append(" ELSE 3");
            sb.append(" END), ");
            sb.append(field);
            sb.append(" COLLATE LOCALIZED");
            
            field = sb.toString();
        }
        
        return field;
    }

    /**
     * Every category uses the standard _ID column.
     */
    public static String getBaseIdColumn(Category category) {
        switch(category){
        default:
            return BaseColumns._ID;        
        }
    }

    /**
     * Column used for empty-title checks, search and sorting. Track categories use DISPLAY_NAME
     * when the display-as-filename preference is on, and TITLE otherwise. Container categories use
     * their name column, and unlisted ones, including CATEGORY_DUPLICATE and
     * CATEGORY_PLAYLIST_SHORTCUT, fall back to TITLE.
     */
    public static String getTitleColumn(Category category) {
        switch(category){
        case CATEGORY_TRACK:
        case CATEGORY_FOLDER_TRACK:
        case CATEGORY_ARTIST_TRACK:
        case CATEGORY_ALBUM_TRACK:
        case CATEGORY_RECENTLY_ADDED_TRACK:
        case CATEGORY_FAVORITE_TRACK:
        case CATEGORY_MOST_PLAYED_TRACK:
        case CATEGORY_PLAYLIST_TRACK:
        case CATEGORY_GENRE_TRACK:
            if (DBCursorHelper.isCustomCursor(category)) {
                return PreferenceUtils.isDisplayAsFilename() ?
                        MediaStore.Audio.Media.DISPLAY_NAME : MediaStore.Audio.Media.TITLE;
            }else {
                return PreferenceUtils.isDisplayAsFilename() ?
                        MediaStore.Audio.Media.DISPLAY_NAME : MediaStore.Audio.Media.TITLE;
            }
        case CATEGORY_ALBUM:
            return MediaStore.Audio.Albums.ALBUM;
        case CATEGORY_ARTIST:
            return MediaStore.Audio.Artists.ARTIST;
        case CATEGORY_PLAYLIST:
            return Playlists.NAME;
        case CATEGORY_GENRE:
            return Genres.NAME;
        case CATEGORY_FOLDER:
            return "bucket_display_name";
        default:
            return MediaStore.Audio.Media.TITLE;
        }
    }

    /**
     * Builds a quoted LIKE pattern from MusicLibraryUtils.getSearchWords: each word is wrapped in
     * '%' and its single quotes are doubled. The words love and rock'n give '%love%%rock''n%',
     * which matches titles with love followed later by rock'n. No words gives an empty string.
     */
    public static String getConditionWithKeywords(String keywords) {
        String likeCondition = "";        
        String[] words = MusicLibraryUtils.getSearchWords(keywords, false);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; words != null && i < words.length; i++) {
            if ( i == 0 )
                sb.append("'");
            sb.append("%" + words[i].replace("'", "''") + "%");
        }
        if (words != null && words.length > 0) {
            likeCondition = sb.toString().trim() + "'";
        }
        return likeCondition;
    }

    /**
     * Queries audio rows whose _id is in the list, skipping negative IDs, sorted by getTrackOrder,
     * which throws for categories it does not accept. Returns null when ids is null; otherwise the
     * caller closes the cursor.
     */
    public static Cursor getTrackCursor(Context context, ArrayList<Long> ids, Category category) {
        Cursor data = null;

        if ( ids != null ) {
            MLog.debugD(TAG, "getTrackCursor() size:" + ids.size());
            Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
            StringBuilder where = new StringBuilder();
            where.append(android.provider.BaseColumns._ID + " IN (");
            for(Long id: ids){
                if ( id >= 0 ) {
                    where.append(id);
                    where.append(',');
                }
            }
            // Drops the comma left after the last ID.
            if ( where.charAt(where.length()-1) == ',' ) 
                where.deleteCharAt(where.length()-1);
            where.append(')');

            MLog.debugD(TAG, "->where:" + where.toString());
            data = context.getContentResolver().query(uri, null,
                    where.toString(), null, getTrackOrder(category));
        }

        return data;
    }

    /**
     * Deletes the songs' MediaStore rows with one IN query, leaving out null entries and negative
     * audio IDs. Only if some row went does it delete each non-null item's file and record its ID
     * for MusicUtils.removeQueue. Synchronized, so two deletes don't interleave; returns the
     * provider's deleted-row count.
     */
    public synchronized static int deleteSongs(Context context, MusicItemInfo[] songs) {
        int result = 0;

        if ( songs == null )
            return result;

        MLog.debugD(TAG, "deleteSongs() size:" + songs.length);
        Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
        StringBuilder where = new StringBuilder();
        where.append(android.provider.BaseColumns._ID + " IN (");
        for(MusicItemInfo item: songs){
            if(item!=null&&item.getAudioID()>=0){
                where.append(item.getAudioID());
                where.append(',');
            }
        }
        if(where.charAt(where.length()-1)==',') where.deleteCharAt(where.length()-1);
        where.append(')');
        
        MLog.debugD(TAG, "->URI:" + uri.toString());
        MLog.debugD(TAG, "->where:" + where.toString());
        
        result = context.getContentResolver().delete(uri, where.toString(), null);
        
        long[] ids = new long[songs.length];
        if (result > 0) {
            for (int i = 0; i < songs.length; i++) {
                if (songs[i] == null)
                    continue;
                StorageUtils.deleteFile(songs[i].getData());
                ids[i] = songs[i].getAudioID();
            }
        }
        MusicUtils.removeQueue(ids);
        return result;
    }

    /**
     * Formats the album and track counts of the artist row under the cursor, using plural
     * resources and joining them with " / ". The cursor must include NUMBER_OF_ALBUMS and
     * NUMBER_OF_TRACKS.
     */
    public static String getDetailWithArtistCursor(final Context context, final Cursor c) {
        int count = c.getInt(c.getColumnIndex(Artists.NUMBER_OF_ALBUMS));         
        String has = context.getResources().getQuantityString(R.plurals.count_of_albums, count);
        has = String.format(has, count);

        count = c.getInt(c.getColumnIndex(Artists.NUMBER_OF_TRACKS));
        String songnum = context.getResources().getQuantityString(R.plurals.count_of_artist_songs, count);
        songnum = String.format(songnum, count);

        return has + " / " + songnum;
    }

    /**
     * Finds one album for an artist. AlbumArtCache is checked first; on a miss, the first row of
     * the artist's albums URI is taken and cached. A negative artist ID, an empty result or a
     * failed query gives -1, and a failure is logged, not rethrown.
     */
    public static long getAlbumIdWithArtistId(final Context context, long artist_id) {
        long album_id = -1;
        if ( artist_id < 0 )
            return album_id;

        album_id = AlbumArtCache.getAlbumIdWithArtistId(artist_id);
        if ( album_id >= 0 )
            return album_id;

        Uri uri = Audio.Artists.Albums.getContentUri("external", artist_id);
        Cursor c = null;

        try {
            c = context.getContentResolver().query(uri, null, null, null, null);
            if ( c != null && c.moveToNext() ) {
                album_id = c.getLong(c.getColumnIndex(BaseColumns._ID));
                AlbumArtCache.putAlbumIdWithArtistId(artist_id, album_id);
            }
        } catch (Exception e) {
        	MLog.debugW(TAG, "e: " + e);
        } finally {
            if ( c != null )
                c.close();
        }

        return album_id;
    }

    /**
     * Counts a fragment's rows by reusing its category query with a count(*) projection and no
     * sort. Null arguments, an empty cursor or any exception give 0.
     */
    public static int getCount(Context context, FragmentInfo fragmentInfo) {
        Cursor c = null;
        int count = 0;

        if ( context == null || fragmentInfo == null )
            return count;

        try {
            QueryInfo info = getQueryInfo(fragmentInfo.getCategory(), fragmentInfo.getGroupID(), fragmentInfo.getLimit());
            c = context.getContentResolver().query(info.mContentUri, new String[]{"count(*)"},
                    info.mSelection, null, null);
            if ( c != null && c.getCount() > 0 ) {
                c.moveToFirst();
                count = c.getInt(0);
            }
        } catch (Exception e) {
            MLog.debugE(TAG, e.toString());
        }
        // Closed after the try, so a cursor opened before an exception is still released.
        if ( c != null )
            c.close();

        return count;
    }
}
