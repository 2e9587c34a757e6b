/*
 * Serves a SQLite database through a ContentProvider: a main song queue, a DLNA queue and a
 * current-song table, all with the same 17 columns. Each call runs its URI through URL_MATCHER,
 * and the matched code picks the table and how the selection is built. An unmatched URI throws
 * IllegalArgumentException, except one fixed settings URI that query answers from a preference.
 * onCreate opens mDataBase once through the nested open helper, and every other method shares that
 * handle. Writes catch SQLiteFullException, log it and return null, 0 or -1 instead of throwing.
 */
package com.almero.app.music.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.db.MusicQueueStore.MusicQueueColumns;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MusicQueueProvider extends ContentProvider {

	public static final String TAG = "VMusicQueueProvider";

	/** Uri matcher constant for probe **/
	private static final int MUSICQUEUE_SONG = 1;
	private static final int MUSICQUEUE_SONG_ID = 2;
	private static final int MUSICQUEUE_CURRENT_PLAY = 3;	
	private static final int MUSICQUEUE_DLNA = 4;
	
	/**
	 * Maps the four paths to the codes above and returns NO_MATCH (-1) for anything else, which
	 * every switch sends to its default branch. The # wildcard matches only a numeric segment, so
	 * getPathSegments().get(1) on a songs/# URI is always digits.
	 */
	private static final UriMatcher URL_MATCHER;

	/**
	 * Writable handle opened in onCreate; every query and write method uses it and assumes
	 * onCreate has already run.
	 */
	private SQLiteDatabase mDataBase = null;

	static {
		// initial the URI Match object
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(MusicQueueStore.AUTHORITY, "songs", MUSICQUEUE_SONG);
		URL_MATCHER.addURI(MusicQueueStore.AUTHORITY, "songs/#", MUSICQUEUE_SONG_ID);
		URL_MATCHER.addURI(MusicQueueStore.AUTHORITY, "currentPlaySong", MUSICQUEUE_CURRENT_PLAY);
		URL_MATCHER.addURI(MusicQueueStore.AUTHORITY, "dlna", MUSICQUEUE_DLNA);
	}

	/**
	 * Identity map over the 17 columns, handed to SQLiteQueryBuilder in query. With it set, a null
	 * projection selects all 17. Requesting any column not listed, such as _id, makes the builder
	 * throw IllegalArgumentException.
	 */
	private static HashMap<String, String> MUSICQUEUE_PROJECTION_MAP;
	static {
		MUSICQUEUE_PROJECTION_MAP = new HashMap<String, String>();
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.POSITION,MusicQueueColumns.POSITION);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.CNTS_TYPE,MusicQueueColumns.CNTS_TYPE);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.AUDIO_ID,MusicQueueColumns.AUDIO_ID);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.SKIPCOUNT,MusicQueueColumns.SKIPCOUNT);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.ALBUM_ID,MusicQueueColumns.ALBUM_ID);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.DURATION,MusicQueueColumns.DURATION);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.RATE,MusicQueueColumns.RATE);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.URL,MusicQueueColumns.URL);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.ALBUMART_URL,MusicQueueColumns.ALBUMART_URL);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.DATA,MusicQueueColumns.DATA);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.TITLE,MusicQueueColumns.TITLE);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.DISP_TITLE,MusicQueueColumns.DISP_TITLE);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.ARTIST,MusicQueueColumns.ARTIST);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.ALBUM,MusicQueueColumns.ALBUM);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.SIZE,MusicQueueColumns.SIZE);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.DATE_MODIFIED,MusicQueueColumns.DATE_MODIFIED);
		MUSICQUEUE_PROJECTION_MAP.put(MusicQueueColumns.MIME_TYPE,MusicQueueColumns.MIME_TYPE);
	}

	/**
	 * Music Queue Sqlite open helper
	 */
	private static class MusicQueueSQLiteOpenHelper extends SQLiteOpenHelper {

		public MusicQueueSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
			super(context, name, factory, version);
			MLog.i(TAG, "MusicQueueSQLiteOpenHelper");

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			MLog.i(TAG, "onCreate Start");

			// Every table uses this 17-column layout. position is INTEGER PRIMARY KEY, so SQLite
			// makes it the rowid: insert() returns the supplied position, or assigns the next free
			// one when none is given. IF NOT EXISTS lets onUpgrade call this method again after
			// its drops.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + MusicQueueStore.MUSICQUEUE_TABLE_NAME + " (" + MusicQueueColumns.POSITION + " INTEGER PRIMARY KEY," + MusicQueueColumns.CNTS_TYPE
							+ " INTEGER," 
							+ MusicQueueColumns.AUDIO_ID + " BIGINT,"
							+ MusicQueueColumns.ALBUM_ID + " INTEGER," 
							+ MusicQueueColumns.SKIPCOUNT + " INTEGER," 
							+ MusicQueueColumns.DURATION + " INTEGER," 
							+ MusicQueueColumns.RATE + " INTEGER," 
							+ MusicQueueColumns.URL + " TEXT," 
							+ MusicQueueColumns.ALBUMART_URL + " TEXT," 
							+ MusicQueueColumns.DATA + " TEXT," 
							+ MusicQueueColumns.TITLE + " TEXT," 
							+ MusicQueueColumns.DISP_TITLE + " TEXT," 
							+ MusicQueueColumns.ARTIST + " TEXT," 
							+ MusicQueueColumns.SIZE + " INTEGER," 
							+ MusicQueueColumns.DATE_MODIFIED + " INTEGER," 
							+ MusicQueueColumns.MIME_TYPE + " TEXT," 
							+ MusicQueueColumns.ALBUM + " TEXT" +					
																				
							");");
			
			// Identical columns; the provider routes the dlna path here.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + MusicQueueStore.DLNA_QUEUE_TABLE_NAME + " (" + MusicQueueColumns.POSITION + " INTEGER PRIMARY KEY," + MusicQueueColumns.CNTS_TYPE
					+ " INTEGER," 
					+ MusicQueueColumns.AUDIO_ID + " BIGINT,"
					+ MusicQueueColumns.ALBUM_ID + " INTEGER," 
					+ MusicQueueColumns.SKIPCOUNT + " INTEGER," 
					+ MusicQueueColumns.DURATION + " INTEGER," 
					+ MusicQueueColumns.RATE + " INTEGER," 
					+ MusicQueueColumns.URL + " TEXT," 
					+ MusicQueueColumns.ALBUMART_URL + " TEXT," 
					+ MusicQueueColumns.DATA + " TEXT," 
					+ MusicQueueColumns.TITLE + " TEXT," 
					+ MusicQueueColumns.DISP_TITLE + " TEXT," 
					+ MusicQueueColumns.ARTIST + " TEXT," 
					+ MusicQueueColumns.SIZE + " INTEGER," 
					+ MusicQueueColumns.DATE_MODIFIED + " INTEGER," 
					+ MusicQueueColumns.MIME_TYPE + " TEXT," 
					+ MusicQueueColumns.ALBUM + " TEXT" +					
																		
					");");
			
			// Identical columns; insert on currentPlaySong empties this table first, so it
			// normally holds at most one row.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + MusicQueueStore.CURRENT_PLAYING_TABLE_NAME + " (" + MusicQueueColumns.POSITION + " INTEGER PRIMARY KEY," + MusicQueueColumns.CNTS_TYPE
					+ " INTEGER," 
					+ MusicQueueColumns.AUDIO_ID + " BIGINT,"
					+ MusicQueueColumns.ALBUM_ID + " INTEGER," 
					+ MusicQueueColumns.SKIPCOUNT + " INTEGER," 
					+ MusicQueueColumns.DURATION + " INTEGER," 
					+ MusicQueueColumns.RATE + " INTEGER," 
					+ MusicQueueColumns.URL + " TEXT," 
					+ MusicQueueColumns.ALBUMART_URL + " TEXT," 
					+ MusicQueueColumns.DATA + " TEXT," 
					+ MusicQueueColumns.TITLE + " TEXT," 
					+ MusicQueueColumns.DISP_TITLE + " TEXT," 
					+ MusicQueueColumns.ARTIST + " TEXT," 
					+ MusicQueueColumns.SIZE + " INTEGER," 
					+ MusicQueueColumns.DATE_MODIFIED + " INTEGER," 
					+ MusicQueueColumns.MIME_TYPE + " TEXT," 
					+ MusicQueueColumns.ALBUM + " TEXT" +											
																		
					");");
			
			

			MLog.i(TAG, "onCreate Over");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			MLog.w(TAG, "Upgrading From version " + oldVersion + " to " + newVersion);

			// A stored version below 14 is discarded: all three tables are dropped and rebuilt
			// empty, losing any queued songs. An upgrade from 14 or later changes nothing.
			if (oldVersion < 14) {
				db.execSQL("DROP TABLE IF EXISTS " + MusicQueueStore.MUSICQUEUE_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + MusicQueueStore.DLNA_QUEUE_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + MusicQueueStore.CURRENT_PLAYING_TABLE_NAME);
				MLog.e(TAG, "###################################################");
				MLog.e(TAG, " DROP TABLE AND RECREATE ");
				MLog.e(TAG, "###################################################");
				onCreate(db);
			} 
		}
	}

	@Override
	public boolean onCreate() {
		MLog.i(TAG, "onCreate");
		boolean ret = false;
		// Opening with DB_VERSION makes SQLiteOpenHelper call the helper's onCreate for a new
		// file, or onUpgrade when the stored version is lower, before the handle is returned.
		MusicQueueSQLiteOpenHelper dbHelper = new MusicQueueSQLiteOpenHelper(getContext(), MusicQueueStore.DB_NAME, null, MusicQueueStore.DB_VERSION);

		mDataBase = dbHelper.getWritableDatabase();
		// The result tells the system whether the provider started; it is true only when a handle
		// was obtained.
		if (mDataBase == null) {
			ret = false;
		} else {
			ret = true;
		}

		return ret;
	}

	@Override
	public String getType(Uri uri) {
		MLog.i(TAG, "getType Matcher=" + URL_MATCHER.match(uri));

		// Each known code maps to a fixed item-type string; any other URI throws.
		switch (URL_MATCHER.match(uri)) {
		case MUSICQUEUE_SONG:
			return "vnd.android.cursor.item/vnd.musicqueue.songs";
		case MUSICQUEUE_SONG_ID:
			return "vnd.android.cursor.item/vnd.musicqueue.song";
		case MUSICQUEUE_DLNA:
			return "vnd.android.cursor.item/vnd.musicqueue.dlna";
		case MUSICQUEUE_CURRENT_PLAY:
			return "vnd.android.cursor.item/vnd.musicqueue.currentPlaySong";			
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String defaultSort = sort;
		Cursor c = null;

		MLog.i(TAG, "query=" + uri.toString());
		MLog.i(TAG, "selection=" + selection + ", sort=" + sort + ", Matcher=" + URL_MATCHER.match(uri));

		// The matched code picks the table and all four share the projection map. The caller's
		// sort string is passed through as given, so null leaves the order to SQLite.
		switch (URL_MATCHER.match(uri)) {
		case MUSICQUEUE_SONG:
			qb.setTables(MusicQueueStore.MUSICQUEUE_TABLE_NAME);
			qb.setProjectionMap(MUSICQUEUE_PROJECTION_MAP);
			if (TextUtils.isEmpty(sort)) {
				
			}
			c = qb.query(mDataBase, projection, selection, selectionArgs, null, null, defaultSort);
			break;
		case MUSICQUEUE_DLNA:
			qb.setTables(MusicQueueStore.DLNA_QUEUE_TABLE_NAME);
			qb.setProjectionMap(MUSICQUEUE_PROJECTION_MAP);
			if (TextUtils.isEmpty(sort)) {
				
			}
			c = qb.query(mDataBase, projection, selection, selectionArgs, null, null, defaultSort);
			break;
		case MUSICQUEUE_CURRENT_PLAY:
			qb.setTables(MusicQueueStore.CURRENT_PLAYING_TABLE_NAME);
			qb.setProjectionMap(MUSICQUEUE_PROJECTION_MAP);
			if (TextUtils.isEmpty(sort)) {
				
			}
			c = qb.query(mDataBase, projection, selection, selectionArgs, null, null, defaultSort);
			break;
		case MUSICQUEUE_SONG_ID:
			qb.setTables(MusicQueueStore.MUSICQUEUE_TABLE_NAME);
			qb.setProjectionMap(MUSICQUEUE_PROJECTION_MAP);
			// The path id filters on audioID, not on position, and the builder ANDs it with the
			// caller's selection. Example: songs/42 with selection rate>3 gives WHERE (audioID=42)
			// AND (rate>3).
			qb.appendWhere(MusicQueueStore.MusicQueueColumns.AUDIO_ID + "=" + uri.getPathSegments().get(1));
			if (TextUtils.isEmpty(sort)) {
				
			}
			c = qb.query(mDataBase, projection, selection, selectionArgs, null, null, defaultSort);
			break;
		default:
			// One exact URI string outside the matcher is answered from the list_display_filename
			// preference, false by default. The answer is a one-row cursor with a single Boolean
			// column named titleAsFilename. It returns at once, so it gets no notification URI.
			if( uri.toString().equals("content://com.almero.app.music.db.musicqueue/setting/titleAsFilename") ) {
				boolean isTitleAsFilename = MusicLibraryUtils.getPreference(getContext(), "list_display_filename", false);
				MLog.i("Setting show title as filename : " + isTitleAsFilename);
				
				String[] szCol = new String[ 1 ];
				szCol[ 0 ] = "titleAsFilename";
				ArrayList<ArrayList<Object>>rows = new ArrayList<ArrayList<Object>>();
				
				ArrayList<Object> col = new ArrayList<Object>();
				col.add( isTitleAsFilename );
				
				rows.add( col );
				
				return new ArrayListCursor( szCol, rows );
				
			} else {
				throw new IllegalArgumentException("Unknown URL " + uri);
			}
		}

		// The current song is dropped when its file no longer exists
		if(URL_MATCHER.match(uri) == MUSICQUEUE_CURRENT_PLAY){
			// Only the first row's data path is checked. A non-empty path with no file behind it
			// closes the cursor and returns null. A null or empty path, or a cursor without the
			// data column, keeps the row. Any exception also closes the cursor, and the method
			// then returns null.
			try {
		if (c!= null) {
		
			if (c.moveToFirst()) {
				String data = "";
				int colIndex = c.getColumnIndex(MusicQueueStore.MusicQueueColumns.DATA);
				if (colIndex >= 0) {
					data = c.getString(colIndex);
				}

				if (!TextUtils.isEmpty(data)) {
					File file = new File(data);
					if (file != null && !file.exists()) {
						c.close();
						c=null;
						return null;
					}
				}
			}
		  }
		}catch (Exception e) {
			
			e.printStackTrace();
			if (c!= null) {
			c.close();
			c=null;
			}
			
		}
		}
		if (c != null) {

			// Attaches the URI so later notifyChange calls for it reach this cursor's observers.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;
		// values must not be null, since its length is read before any matching.
		MLog.i(TAG, "bulkInsert=" + values.length);

		// Only songs and dlna accept batches, and each inserts every non-null entry inside one
		// transaction. SQLiteDatabase.insert returns -1 for a failed row instead of throwing, so
		// the other rows still commit.
		switch (URL_MATCHER.match(uri)) {
		case MUSICQUEUE_SONG:

			try {
			mDataBase.beginTransaction();
			try {
				int len = values.length;
				for (int i = 0; i < len; i++) {
					if (values[i] != null) {
						mDataBase.insert(MusicQueueStore.MUSICQUEUE_TABLE_NAME, null, values[i]);
					}
				}
				// count is the array length, null or failed entries included; it stays 0 if the
				// transaction throws SQLiteFullException before this line.
				count = len;
				mDataBase.setTransactionSuccessful();
			} finally {
				// endTransaction commits only when setTransactionSuccessful was reached; otherwise
				// it rolls the batch back.
				mDataBase.endTransaction();
			}
			}catch(SQLiteFullException e) {
			e.printStackTrace();
			}
			break;
		case MUSICQUEUE_DLNA:
			try{
			mDataBase.beginTransaction();
			try {
				int len = values.length;
				for (int i = 0; i < len; i++) {
					if (values[i] != null) {
						mDataBase.insert(MusicQueueStore.DLNA_QUEUE_TABLE_NAME, null, values[i]);
					}
				}
				count = len;
				mDataBase.setTransactionSuccessful();
			} finally {
				mDataBase.endTransaction();
			}
		 }catch(SQLiteFullException e) {
			e.printStackTrace();
		 }
			break;
		case MUSICQUEUE_CURRENT_PLAY:
			throw new IllegalArgumentException("Invalid URL " + uri);
		case MUSICQUEUE_SONG_ID:
			throw new IllegalArgumentException("Invalid URL " + uri);
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// An empty array gives count 0 and sends no notification.
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}	
	
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		long rowId;
		Uri insertUri;
		MLog.i(TAG, "insert=" + uri.toString());
		switch (URL_MATCHER.match(uri)) {
		case MUSICQUEUE_SONG:
			try {
			rowId = mDataBase.insert(MusicQueueStore.MUSICQUEUE_TABLE_NAME, null, initialValues);
			} catch (SQLiteFullException e) {
				e.printStackTrace();
				rowId = -1;
			}
			if (rowId > 0) {
				insertUri = ContentUris.withAppendedId(MusicQueueStore.MusicQueueColumns.CONTENT_URI, rowId);
			} else
				insertUri = null;
			break;
		case MUSICQUEUE_DLNA:
			try {
				rowId = mDataBase.insert(MusicQueueStore.DLNA_QUEUE_TABLE_NAME, null, initialValues);
			} catch (SQLiteFullException e) {
				e.printStackTrace();
				rowId = -1;
			}
			if (rowId > 0) {
				insertUri = ContentUris.withAppendedId(MusicQueueStore.MusicQueueColumns.DLNA_URI, rowId);
			} else
				insertUri = null;
			break;
		case MUSICQUEUE_CURRENT_PLAY:
			try {
				// Deleting first keeps only the newest current song. The delete and insert share
				// no transaction, so if the insert fails the table is left empty and null is
				// returned.
				mDataBase.delete(MusicQueueStore.CURRENT_PLAYING_TABLE_NAME, null, null);
				rowId = mDataBase.insert(MusicQueueStore.CURRENT_PLAYING_TABLE_NAME, null, initialValues);								
				if (rowId > 0) {
					insertUri = ContentUris.withAppendedId(MusicQueueStore.MusicQueueColumns.CONTENT_URI, rowId);
				} 
				else
					insertUri = null;
				
			} catch (SQLiteFullException e) {
				e.printStackTrace();	
				insertUri = null;
			}			
			
			break;
		case MUSICQUEUE_SONG_ID:
			throw new IllegalArgumentException("Invalid URL " + uri);
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// The notification goes to the new row's URI, not to the URI that was passed in.
		if (insertUri != null)
			getContext().getContentResolver().notifyChange(insertUri, null);

		return insertUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		// count stays -1 when SQLiteFullException is caught, so callers see -1 rather than 0.
		// currentPlaySong has no case here and throws like an unknown URI.
		int count = -1;

		MLog.i(TAG, "update=" + uri.toString());
		MLog.i(TAG, "selection=" + where);

		switch (URL_MATCHER.match(uri)) {
		case MUSICQUEUE_SONG:
			try {
			count = mDataBase.update(MusicQueueStore.MUSICQUEUE_TABLE_NAME, values, where, whereArgs);
		   } catch (SQLiteFullException e) {
			e.printStackTrace();			
			}
			break;
		case MUSICQUEUE_SONG_ID:
			// The id is inlined as an audioID filter and the caller's where is ANDed in
			// parentheses: songs/42 with where rate>3 becomes audioID=42 AND (rate>3). whereArgs
			// bind only the caller's placeholders.
			String newwhere = MusicQueueStore.MusicQueueColumns.AUDIO_ID + "=" + uri.getPathSegments().get(1);
			if (!TextUtils.isEmpty(where)) {
				if (!TextUtils.isEmpty(newwhere)) {
					newwhere += " AND (" + where + ")";
				} else {
					newwhere = where;
				}
			}
			try {
			count = mDataBase.update(MusicQueueStore.MUSICQUEUE_TABLE_NAME, values, newwhere, whereArgs);
			} catch (SQLiteFullException e) {
				e.printStackTrace();
				
			}
			break;
		case MUSICQUEUE_DLNA:
			try {
				count = mDataBase.update(MusicQueueStore.DLNA_QUEUE_TABLE_NAME, values, where, whereArgs);
			} catch (SQLiteFullException e) {
				e.printStackTrace();			
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// Observers are notified after every matched call, whatever count is.
		getContext().getContentResolver().notifyChange(uri, null);
		MLog.i(TAG, "update count =" + count);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// count stays -1 when SQLiteFullException is caught; as in update, the notification
		// follows every matched call.
		int count = -1;
		MLog.i(TAG, "delete=" + uri.toString());
		MLog.i(TAG, "selection=" + where);
		switch (URL_MATCHER.match(uri)) {
		case MUSICQUEUE_SONG:
			try {
			count = mDataBase.delete(MusicQueueStore.MUSICQUEUE_TABLE_NAME, where, whereArgs);
			} catch (SQLiteFullException e) {
				e.printStackTrace();
			}
			break;
		case MUSICQUEUE_DLNA:
			try {
				count = mDataBase.delete(MusicQueueStore.DLNA_QUEUE_TABLE_NAME, where, whereArgs);
			} catch (SQLiteFullException e) {
				e.printStackTrace();
			}
			break;
		case MUSICQUEUE_CURRENT_PLAY:
			try {
			// The caller's where and whereArgs are ignored, and the whole current-song table is
			// cleared.
			count = mDataBase.delete(MusicQueueStore.CURRENT_PLAYING_TABLE_NAME, null, null);
			} catch (SQLiteFullException e) {
				e.printStackTrace();
			}
			break;
		case MUSICQUEUE_SONG_ID:
			// Built as in update, so deleting songs/<id> removes every queue row with that audioID
			// that also meets the caller's where.
			String newwhere = MusicQueueStore.MusicQueueColumns.AUDIO_ID + "=" + uri.getPathSegments().get(1);
			if (!TextUtils.isEmpty(where)) {
				if (!TextUtils.isEmpty(newwhere)) {
					newwhere += " AND (" + where + ")";
				} else {
					newwhere = where;
				}
			}
			try {
			count = mDataBase.delete(MusicQueueStore.MUSICQUEUE_TABLE_NAME, newwhere, whereArgs);
			} catch (SQLiteFullException e) {
				e.printStackTrace();
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		MLog.i(TAG, "delete count=" + count);
		return count;
	}
}
