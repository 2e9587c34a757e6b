/*
 * Runs content-resolver queries and updates against the music library: row counts, track cursors
 * for a category or for several groups at once, rating and play-count writes, setting the default
 * ringtone, and lookups between group names and IDs. Static helpers take a Context on each call,
 * while instance methods use the resolver and context captured by the constructor. Each method
 * takes its URI, selection, projection and sort order from DBInterfaceHelper, keyed by
 * CategoryType, and then reads at most the first row of the result. A missing row comes back as
 * -1, 0, null or an empty string, depending on the method.
 */
package com.almero.app.music.list.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.db.PanMediaStore;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;

/**
 * Instances are needed only for the name and ID lookups that read through mResolver; the count,
 * query and write helpers are static and can be called without one.
 */
public class DBInterfaceCommon implements DefListCommon
{
	public static final String TAG = "DBInterfaceCommon";

	ContentResolver mResolver = null;
	Context mContext = null;
	/**
	 * Bound to the main thread's looper, whichever thread constructs the object.
	 */
	Handler mHandler;

	public DBInterfaceCommon(Context context)
	{
		mContext = context;
		mResolver = context.getContentResolver();
		mHandler = new Handler(context.getMainLooper());
	}
	
	/**
	 * Asks the provider for a single count(*) column instead of every matching row, so the total
	 * arrives in one row. Returns -1 for a null uri or context and for any exception thrown by the
	 * query, which lets callers tell a failure from zero matches. An empty cursor yields 0.
	 */
	public static int getDatabaseCount(Context context, Uri uri, String where, String[] whereArgs) {
		if (uri == null) return -1;
		if (context == null) return -1;
		
		ContentResolver resolver = context.getContentResolver();
		
		int count = 0;

		final String[] projection = {
				"count(*)"
		};
		
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, projection, where, whereArgs, null);
			// The provider may return a cursor with no rows, so getCount is checked before moving
			// to the first row.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		} 
		catch(SQLiteException ex) {
			MLog.e(TAG, ex.toString());
			return -1;
		}
		catch (Exception e) {
			MLog.e(TAG, e.toString());
			return -1;
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		MLog.i(TAG, uri.toString() + " count = " + count);
		return count;
	}
	
	/**
	 * param must not be null. With isExcludeRecord the selection is the helper's default song
	 * filter, built with query type 0 and an empty group and search string. Otherwise the only
	 * possible filter is is_music=1, and none is applied when param.isMusic is false.
	 */
	public static int getMusicCount(Context context, boolean isExcludeRecord, GetCountOptionParams param) {
		Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_SONG, null, -1);
		String where = null;
		
		if (isExcludeRecord) where =  DBInterfaceHelper.getDefaultWhere(CategoryType.CATEGORY_SONG, new DBInterfaceHelper.MusicQueryWhereCondition(param.isMusic, param.isExcludeDRM, 0, "", ""));	
		else where = param.isMusic ? "is_music=1" : null;
		
		return getDatabaseCount(context, uri, where, null);
	}
	
	/**
	 * Delegates using a fixed query type of 7.
	 */
	public static int getCountList(Context context, CategoryType category, String groupID, GetCountOptionParams param) {
		return getCountList(context, category, groupID, 7, param);
	}
	
	/**
	 * UBox categories are counted by fetching the whole track cursor through queryTrackList and
	 * taking its row count; that path always passes isMusic true and excludeDRM true and ignores
	 * param. A null cursor there gives 0, whereas the other categories use count(*) and can return
	 * -1 on failure.
	 */
	public static int getCountList(Context context, CategoryType category, String groupID, int queryType, GetCountOptionParams param) {
		int count = 0;
		
		if (category.isUBoxCategory()) {
			Cursor cursor = queryTrackList(context, category, new DBInterfaceHelper.MusicQueryWhereCondition(true, true, queryType, groupID, ""), -1);
			try {
				if (cursor != null) {
					count = cursor.getCount();
				}
			} finally {
				if (cursor != null) cursor.close();
			}
		} else {
			Uri uri = DBInterfaceHelper.getUri(category, groupID, -1);
			String where = DBInterfaceHelper.getDefaultWhere(category, new DBInterfaceHelper.MusicQueryWhereCondition(param.isMusic, param.isExcludeDRM, queryType, groupID, ""));
			
			count = getDatabaseCount(context, uri, where, null);
		}
		
		return count;
	}

	/**
	 * Returns a cursor the caller must close, or null when context, resolver or uri is null. Any
	 * limit of 0 or below means no limit.
	 */
	public static Cursor queryTrackList(Context context, CategoryType category, DBInterfaceHelper.MusicQueryWhereCondition wp, int limit) {
		Uri uri = DBInterfaceHelper.getUri(category, wp.groupID, -1);
		String where = DBInterfaceHelper.getDefaultWhere(category, wp);
		String[] projection = DBInterfaceHelper.getProjection(category);
		String orderby = DBInterfaceHelper.getDefaultOrderby(category);
		
		if (context == null) return null;
		
		ContentResolver resolver = context.getContentResolver();
	
		if (limit > 0) {
			// The limit travels as a URI query parameter, not as SQL; for example limit 20 turns
			// the uri into ...?limit=20, and the provider must read that parameter itself.
			uri = uri.buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build();
		}
		
		MLog.debugD(TAG, "->category:" + category + ", groupID:" + wp.groupID + ", selection:" + where + ", orderby:" + orderby);
		
		if (resolver == null || uri == null) {
			MLog.e(TAG, "Query Error uri:" + uri + " resolver:" + resolver);
			return null;
		}
		
		// Release builds swallow query errors instead of crashing
		if(ModelInfo.isReleaseModel())
		{
			try {
				return resolver.query(uri, projection, where, null, orderby);
			}
			catch(SQLiteException e)
			{
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		else
		{
			// Outside release models, any exception from the query propagates to the caller.
			return resolver.query(uri, projection, where, null, orderby);
		}
	}

	/**
	 * Fetches the tracks of several artists, albums or folders in one query on the child
	 * category's table, instead of one query per group. Any other category throws
	 * IllegalArgumentException. The method is synchronized on the class, so concurrent calls run
	 * one after another.
	 */
	public static synchronized Cursor queryTrackListFast(Context context, CategoryType category, ArrayList<String> arrGroupIDList) {

		StringBuilder musicFilter = new StringBuilder();

		switch (category) {
		case CATEGORY_ARTIST:
			musicFilter.append("artist_id IN (");
			break;

		case CATEGORY_ALBUM:
			musicFilter.append("album_id IN (");
			break;

		case CATEGORY_FOLDER:
			musicFilter.append("bucket_id IN (");
			break;

		default:
			throw new IllegalArgumentException("Not Support Group (" + category + ")");

		}
		// Null entries are skipped and the IDs are written into the SQL unquoted, so each must be
		// numeric text. For example ["3", null, "7"] with CATEGORY_ALBUM gives "album_id IN (3,7)
		// AND is_music=1". An empty list leaves '(' as the last character, so nothing is deleted
		// and the clause becomes "IN ()".
		for ( int i = 0; i < arrGroupIDList.size(); i++) {
			if (arrGroupIDList.get(i) != null) {
				musicFilter.append(arrGroupIDList.get(i));
				musicFilter.append(',');
			}
		}
		// drop the trailing separator
		if (musicFilter.charAt(musicFilter.length() - 1) == ',') musicFilter.deleteCharAt(musicFilter.length() - 1);
		musicFilter.append(')');

		musicFilter.append(" AND ");
		musicFilter.append("is_music=1");

		// Sorting by the parent's order first and then the child's keeps each group's tracks
		// together and in their usual order within the group.
		String orderby = DBInterfaceHelper.getDefaultOrderby(category) + "," + DBInterfaceHelper.getDefaultOrderby(category.getChild());
		String[] projection = DBInterfaceHelper.getProjection(category.getChild());
		
		Uri uri = DBInterfaceHelper.getUri(category.getChild(), null, -1);
		
		return context.getContentResolver().query(uri, projection, musicFilter.toString(), null, orderby);
	}

	/**
	 * Writes only when ModelInfo.isSKYCustomDB() holds. playType 0 updates the "rating" column of
	 * the song row matching _id. playType 3 updates "Rating" on the UBox table, matched by fileID.
	 * Any other play type, or any other model, writes nothing and returns 0; otherwise the result
	 * is the number of rows updated.
	 */
	public static int updateRating(Context context, long auidoID, int playType, long rate) {
			int count = 0;
			
			if (ModelInfo.isSKYCustomDB())
			{

				if( playType == 0 )
				{
					Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_SONG, null, -1);
					
					String where = "_id=?";
					String[] whereArgs = { String.valueOf(auidoID) };
					
					MLog.d(TAG, "updateRate " + rate);
					
					ContentValues values = new ContentValues(1);
					values.put("rating", rate);
		
					count = context.getContentResolver().update(uri, values, where, whereArgs);
				}
				else if(  playType == 3 )
				{
					Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_UBOX, null, -1);
					
					String where = "fileID=?";
					String[] whereArgs = { String.valueOf(auidoID) };
					
					MLog.d(TAG, "updateRate " + rate);
					
					ContentValues values = new ContentValues(1);
					values.put("Rating", rate);
		
					count = context.getContentResolver().update(uri, values, where, whereArgs);
				}
			}
			
			return count;

	}
	
	/**
	 * Returns 0 when the model check fails or the song row is missing, so callers cannot tell an
	 * absent song from one that was never played.
	 */
	private static int getPlayCount(Context context, long audioID) {
		 int count = 0;
		 
		if (ModelInfo.isSKYCustomDB())
		{
			Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_SONG, null, -1);
			
			String[] projection = {
					"play_count"
			};
			
			String where = "_id=\"" + audioID + "\"";
			
			Cursor cursor = context.getContentResolver().query(uri, projection, where, null, null);
			
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
	
				count = CursorUtils.getCursorInt(cursor, "play_count");
			}
			
			if(cursor != null) cursor.close();
		}
	
		return count;
	}
	
	/**
	 * Increments play_count as a read followed by a separate update. For example, a stored count
	 * of 4 writes 5. When the row is missing the read gives 0 and the update sets 1 on a selection
	 * that matches nothing.
	 */
	public static void updatePlaycount(Context context, long audioID) {
		if (ModelInfo.isSKYCustomDB())
		{
			final int nPlayCount = getPlayCount(context, audioID) + 1;
	
			Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_SONG, null, -1);
			
			String where = "_id=?";
			String[] whereArgs = { String.valueOf(audioID) };
	
			MLog.i(TAG, "Update Count audioID:[" + audioID + "] count:[" + nPlayCount + "]");
			
			ContentValues values = new ContentValues(1);
			values.put("play_count", nPlayCount);
	
			context.getContentResolver().update(uri, values, where, whereArgs);
		}
	}
	
	/**
	 * Returns true only after the default ringtone has been set. A failed flag update, a missing
	 * row or a failed content check all return false.
	 */
	public static boolean setRingtone(Context context, long eid) {

		final ContentResolver resolver = context.getContentResolver();
		// Set the flag in the database to mark this as a ringtone Uri.
		final Uri ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, eid);
		try {
			ContentValues values = new ContentValues(2);
			values.put("is_ringtone", "1");
			values.put("is_alarm", "1");
			// The ringtone and alarm flags are written before any of the checks below, so they
			// stay set even when the method later returns false.
			resolver.update(ringtoneUri, values, null, null);
		} catch (UnsupportedOperationException ex) {
			MLog.e(TAG, "couldn't update ringtone flag for id " + eid);
			return false;
		}

		final String[] cols = new String[] { "_id", "_data", "title" };
		final String where = "_id=" + eid;
		final Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where, null, null);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				String szPath = CursorUtils.getCursorString(cursor, "_data");
				
				// An empty path skips all of the checks below, and the ringtone is set anyway.
				if (!TextUtils.isEmpty(szPath) && !MusicLibraryUtils.isAvailableContents(szPath)) {
					return false;	
				}
				// The first model check rejects every DRM file. The second rejects a DRM file only
				// when IsDrmAvailable reports it unusable. Other models skip the DRM checks
				// entirely.
				if (ModelInfo.isLGUPlus())	{
					if (!TextUtils.isEmpty(szPath) && MusicLibraryUtils.IsDrmContents(szPath)) {
						return false;
					}					
				}
				else if(ModelInfo.isSKTelecom()){
					if (!TextUtils.isEmpty(szPath) && MusicLibraryUtils.IsDrmContents(szPath) && !MusicLibraryUtils.IsDrmAvailable(szPath)) {
						return false;
					}					
				}
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
				return true;
			} else {
				MLog.e(TAG, "we can't find that song = " + eid);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * One column is projected, so index 0 is the rating. A missing song gives 0.
	 */
	public static long getRating(Context context, long audioID) {
		Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_SONG, null, -1);
		
		String where = "_id=?";
		String[] whereArgs = { String.valueOf(audioID) };
		
		String[] projection = {
				"rating"
		};
		
		Cursor cursor = context.getContentResolver().query(uri, projection, where, whereArgs, null);
		
		long fRating = 0;
		
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
	
			fRating = cursor.getLong(0);
		}
		
		if(cursor != null) cursor.close();
		
		return fRating;
	}

	/**
	 * Returns the album_id of a song, or 0 when the song is missing. The name-based lookups below
	 * use -1 instead.
	 */
	public static int getAlbumID(Context context, long audioID) {
		Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_SONG, null, -1);
		
		String where = "_id=?";
		String[] whereArgs = { String.valueOf(audioID) };
		
		String[] projection = {
				"album_id"
		};
		
		Cursor cursor = context.getContentResolver().query(uri, projection, where, whereArgs, null);
		
		int nAlbumID = 0;
		
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
	
			nAlbumID = cursor.getInt(0);
		}
		
		if(cursor != null) cursor.close();
		
		return nAlbumID;
	}

	/**
	 * -1 is treated as "no track" and returns null without querying. All columns are fetched and
	 * _data is located by name.
	 */
	public String getMediaPath(int _audioID) {
		if ( _audioID == -1) return null;

		String path = null;
		
		Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_SONG, null, -1);

		Cursor cursor = mResolver.query(uri, null, "_id=" + _audioID, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			path = cursor.getString(cursor.getColumnIndex("_data"));
		}
		
		if(cursor != null) cursor.close();
		
		return path;
	}	
	
	/**
	 * Same lookup as getMediaPath, but reads the title column.
	 */
	public String getMediaName(int _audioID) {
		if ( _audioID == -1) return null;
		
		String name = null;
		
		Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_SONG, null, -1);
		
		Cursor cursor = mResolver.query(uri, null, "_id=" + _audioID, null, null);
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex("title"));
		}

		if(cursor != null) cursor.close();
		
		return name;
	}
	
	/**
	 * Matches the album title exactly. When several albums share the name, the first in album
	 * order wins; no match gives -1.
	 */
	public int getAlbumID(String name) {
		int id = -1;
		
		Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_ALBUM, null, -1);
		
		Cursor cursor = mResolver.query(uri, new String[] { "_id" }, 
				"album=?", new String[] { name }, "album");

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		
		if(cursor != null) cursor.close();

		MLog.d(TAG, name + " Album ID is " + id);

		return id;
	}

	/**
	 * Exact artist-name match; the first row in artist order wins, and -1 means no match.
	 */
	public int getArtistID(String name) {
		int id = -1;
		
		Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_ARTIST, null, -1);
		
		Cursor cursor = mResolver.query(uri, new String[] { "_id" }, 
				"artist=?", new String[] { name }, "artist");

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		
		if(cursor != null) cursor.close();
		
		MLog.d(TAG, name + " Artists ID is " + id);

		return id;
	}

	/**
	 * Folders have no table of their own here, so the song table is searched. Every track in a
	 * folder carries the same bucket_id, so the first row, ordered by name, is enough.
	 */
	public int getBucketID(String name) {
		int id = -1;
		
		Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_SONG, null, -1);
		
		Cursor cursor = mResolver
				.query(	uri, 
						new String[] { "bucket_id" }, 
						"bucket_display_name=?", 
						new String[] { name }, "name");

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(cursor.getColumnIndex("bucket_id"));
		}
		
		if(cursor != null) cursor.close();
		
		MLog.d(TAG, name + " BUCKET_ID is " + id);

		return id;
	}

	/**
	 * Exact genre-name match against the genre table; -1 means no match.
	 */
	public int getGenreID(String name) {
		int id = -1;
		
		Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_GENRE, null, -1);
		
		Cursor cursor = mResolver.query(uri, new String[] { "_id" }, 
				"name=?", new String[] { name }, "name");

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		
		if(cursor != null) cursor.close();
		
		MLog.d(TAG, name + " Genre ID is " + id);

		return id;
	}

	/**
	 * UBox categories read the UBox playlist table, all others the regular one, and the ID column
	 * name comes from PlayListWrapper for that table. A missing playlist gives an empty string,
	 * not null.
	 */
	public String getPlaylistData(CategoryType category, long id) {
		String result = "";

		CategoryType pl_category;
		
		if( category.isUBoxCategory() ) {
			pl_category = CategoryType.CATEGORY_UBOX_PLAYLIST;
		} else {
			pl_category = CategoryType.CATEGORY_PLAYLIST;
		}
		
		Uri uri = DBInterfaceHelper.getUri(pl_category, null, -1);
		
		Cursor cursor = mResolver.query(uri, 
				new String[] { "_data" }, 
				PanMediaStore.PlayListWrapper.getColumnPlaylistID(pl_category) + "=?", new String[] { id + "" }, null);

		if (cursor != null && cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		
		if(cursor != null) cursor.close();
		
		MLog.d(TAG, id + " playlist _data is " + result);

		return result;
	}
	
	/**
	 * The name column doubles as the sort order, so among playlists with the same name the first
	 * in that order is returned; -1 means no match.
	 */
	public int getPlaylistID(CategoryType category, String name) {
		int id = -1;
		
		CategoryType pl_category;
		
		if( category.isUBoxCategory() ) {
			pl_category = CategoryType.CATEGORY_UBOX_PLAYLIST;
		} else {
			pl_category = CategoryType.CATEGORY_PLAYLIST;
		}
		
		Uri uri = DBInterfaceHelper.getUri(pl_category, null, -1);
		
		Cursor cursor = mResolver.query(uri, 
						new String[] {PanMediaStore.PlayListWrapper.getColumnPlaylistID(pl_category)}, 
						PanMediaStore.PlayListWrapper.getColumnPlaylistName(pl_category) + "=?", new String[] { name }, PanMediaStore.PlayListWrapper.getColumnPlaylistName(pl_category));

		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getInt(cursor.getColumnIndex(PanMediaStore.PlayListWrapper.getColumnPlaylistID(pl_category)));
		}

		if(cursor != null) cursor.close();
		
		MLog.d(TAG, name + " playlist ID is " + id);

		return id;
	}
	
	/**
	 * For song lists, most-played, favorites, podcasts, recently added and searches, groupID is
	 * not an ID and is returned unchanged. The same happens for an empty groupID.
	 */
	public String getGroupSelectMediaName(CategoryType category, String groupID) {
		String name = groupID;
		
		if( category == CategoryType.CATEGORY_SONG || category == CategoryType.CATEGORY_MOSTPLAYED || 
			category == CategoryType.CATEGORY_FAVORITES || category == CategoryType.CATEGORY_PODCAST || category == CategoryType.CATEGORY_RECENTLY_ADDED ||
			category == CategoryType.CATEGORY_UBOX_SEARCH || category == CategoryType.CATEGORY_SEARCH ) {
			
			return name;
		}
		
		if (TextUtils.isEmpty(groupID)) return name;
		
		// From here on groupID must be decimal integer text; Integer.valueOf throws
		// NumberFormatException otherwise.
		int id = Integer.valueOf(groupID);
		
		switch( category ) {
		case CATEGORY_ALBUM :
			name = getAlbumName(mContext, id);
			break;
		case CATEGORY_ARTIST :
			name = getArtistName(mContext, id);
			break;
		case CATEGORY_GENRE :
			name = getGenreName(mContext, id);
			break;
		case CATEGORY_FOLDER :
			name = getBucketName(mContext, id);
			break;
		case CATEGORY_PLAYLIST :
		case CATEGORY_SHORTCUT :
		case CATEGORY_UBOX_PLAYLIST :
			name = getPlaylistName(category, mContext, id);
			break;
		// Categories without a name lookup return groupID unchanged.
		default :
			
			break;
		
		}
		
		return name;
	}
	
	/**
	 * The reverse of getGroupSelectMediaName: it maps a group name to its ID, and returns -1 for
	 * categories it does not handle.
	 */
	public int getGroupSelectMediaID(CategoryType category, String groupName) {
		int id = -1;
		
		switch( category ) {
		case CATEGORY_ALBUM :
			id = getAlbumID(groupName);
			break;
		case CATEGORY_ARTIST :
			id = getArtistID(groupName);
			break;
		case CATEGORY_GENRE :
			id = getGenreID(groupName);
			break;
		case CATEGORY_FOLDER :
			id = getBucketID(groupName);
			break;
		case CATEGORY_PLAYLIST :
		case CATEGORY_SHORTCUT :
		case CATEGORY_UBOX_PLAYLIST :
			id = getPlaylistID(category, groupName);
			break;
		default :
			
			break;
		
		}
		
		return id;
	}
	
	/**
	 * -1 or a null context returns null without a query. Otherwise the album row is fetched by _id
	 * with all columns, and "album" is read by name.
	 */
	public static String getAlbumName(Context context, int _albumID) {
		if ( context == null || _albumID == -1) return null;

		 String name = null;
		
		Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_ALBUM, null, -1);

		Cursor cursor = context.getContentResolver().query(uri, null, "_id=" + _albumID, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex("album"));
		}

		if(cursor != null) cursor.close();
		
		MLog.d(TAG, "id:" + _albumID + " getAlbumName is " + name);
		
		return name;
	}
	
	/**
	 * Reads the "artist" column of the album row, which is the album's artist rather than any one
	 * track's.
	 */
	public static String getAlbumArtistName(Context context, int _albumID) {
		if ( context == null || _albumID == -1) return null;

		 String name = null;
		
		Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_ALBUM, null, -1);

		Cursor cursor = context.getContentResolver().query(uri, null, "_id=" + _albumID, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex("artist"));
		}
		
		if(cursor != null) cursor.close();
		
		MLog.d(TAG, "id:" + _albumID + " getAlbumName is " + name);
		
		return name;
	}
	
	/**
	 * Looks up the artist row by _id; -1 or a null context returns null without a query.
	 */
	public static String getArtistName(Context context, int _artistID) {
		if ( context == null || _artistID == -1) return null;

		String name = null;
		
		Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_ARTIST, null, -1);

		Cursor cursor = context.getContentResolver().query(uri, null, "_id=" + _artistID, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex("artist"));
		}

		if(cursor != null) cursor.close();
		
		MLog.d(TAG, "id:" + _artistID + " getArtistName is " + name);
		
		return name;
	}

	/**
	 * The table and the ID and name columns follow the same UBox-or-regular choice as
	 * getPlaylistData.
	 */
	public static String getPlaylistName(CategoryType category, Context context, long _playlistID) {
		if (context == null || _playlistID == -1) return null;

		CategoryType pl_category;
		
		if( category.isUBoxCategory() ) {
			pl_category = CategoryType.CATEGORY_UBOX_PLAYLIST;
		} else {
			pl_category = CategoryType.CATEGORY_PLAYLIST;
		}
		
		String name = null;
		
		Uri uri = DBInterfaceHelper.getUri(pl_category, null, -1);

		Cursor cursor = context.getContentResolver().query(uri, null, PanMediaStore.PlayListWrapper.getColumnPlaylistID(pl_category) + "=" + _playlistID, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex(PanMediaStore.PlayListWrapper.getColumnPlaylistName(pl_category)));
		}
		
		if(cursor != null) cursor.close();
		
		MLog.d(TAG, "id:" + _playlistID + " getPlaylistName is " + name);
		
		return name;
	}

	/**
	 * Reads the "name" column of the genre row matched by _id.
	 */
	public static String getGenreName(Context context, int _GenreID) {
		if ( context == null || _GenreID == -1) return null;

		 String name = null;
		
		Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_GENRE, null, -1);

		Cursor cursor = context.getContentResolver().query(uri, null, "_id=" + _GenreID, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex("name"));
		}
		
		if(cursor != null) cursor.close();
		
		MLog.d(TAG, "id:" + _GenreID + " getGenreName is " + name);
		
		return name;
	}
	
	/**
	 * Any track in the folder serves, because every track in a bucket shares its display name; the
	 * first row's value is returned.
	 */
	public static String getBucketName(Context context, int bucketID) {
		
		String retStr = null;

		if (bucketID == -1 || context == null) return retStr;

		Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_SONG, null, -1);

		Cursor cursor = context.getContentResolver().query(uri, null, "bucket_id=" + bucketID, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			retStr = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
		}

		if(cursor != null) cursor.close();
		
		MLog.d(TAG, "bucketID:" + bucketID + " BUCKET_DISPLAY_NAME is " + retStr);
		
		return retStr;
	}

	/**
	 * Returns true when str contains any code point outside the Basic Multilingual Plane. For
	 * example, "a" followed by U+1F600 returns true at index 1, where codePointAt combines the
	 * surrogate pair. str must not be null.
	 */
	public static boolean checkSpecialCharacter(String str) {
		boolean ret = false;

		for (int i = 0; i < str.length(); i++) {
			if (Character.isSupplementaryCodePoint(str.codePointAt(i))) {
				ret = true;
				break;
			}
		}

		return ret;
	}
	
	/**
	 * Filter options for the count methods. The defaults count only music and keep DRM files; the
	 * fields are package-private and read directly by getMusicCount and getCountList.
	 */
	public static class GetCountOptionParams {
		boolean isMusic = true;
		boolean isExcludeDRM = false;
		
		public GetCountOptionParams() {
			
		}
		public GetCountOptionParams(boolean isMusic, boolean isExcludeDRM) {
			this.isMusic = isMusic;
			this.isExcludeDRM = isExcludeDRM;
		}
	}

}
