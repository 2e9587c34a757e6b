/*
 * Serves three cloud-music tables (songs, playlists and playlist-to-song map rows) and one
 * read-only preference through a content provider. A static UriMatcher turns each incoming Uri
 * into one of five codes. Each CRUD method switches on that code to pick the table, add a where
 * clause taken from the path, or stamp columns before writing. All methods share the one writable
 * database opened in onCreate, so onCreate must run first. Successful writes call notifyChange on
 * the Uri, and query registers that Uri on its cursor so observers are told to re-query.
 */
package com.almero.app.music.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;

/**
 * Content Provider for Music db
 * supports insert, update, delete, query
 */
public class MusicDBProvider extends ContentProvider {
    
    public static final String TAG                = "VMusicDBProvider";
    
    /**
     * Match codes returned by URL_MATCHER, keyed on by every switch below. An unmatched Uri gives
     * UriMatcher.NO_MATCH (-1), which falls to a default branch that throws
     * IllegalArgumentException.
     */
    private static final int UPLUSBOX_SONG        = 1;
    private static final int UPLUSBOX_SONG_ID     = 2;
    private static final int UPLUSBOX_PLAYLIST    = 3;
    private static final int UPLUSBOX_PLAYLIST_MEMBER = 4;
    private static final int SETTING_TITLE_AS_FILENAME = 5;
    
    private static final UriMatcher URL_MATCHER;

    static
    {
        // In these patterns '#' matches only an all-digit segment, so uplusBox/audio/abc is
        // NO_MATCH. The setting path is registered under its own literal authority string, not
        // AUTHORITY, so only Uris carrying that authority reach SETTING_TITLE_AS_FILENAME.
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URL_MATCHER.addURI(MusicDBStore.AUTHORITY, "uplusBox/audio", UPLUSBOX_SONG);
        URL_MATCHER.addURI(MusicDBStore.AUTHORITY, "uplusBox/audio/#", UPLUSBOX_SONG_ID);
        URL_MATCHER.addURI(MusicDBStore.AUTHORITY, "uplusBox/playlist", UPLUSBOX_PLAYLIST);
        URL_MATCHER.addURI(MusicDBStore.AUTHORITY, "uplusBox/playlist/#/members", UPLUSBOX_PLAYLIST_MEMBER);
        URL_MATCHER.addURI("com.almero.app.music.db.musicqueue", "setting/titleAsFilename", SETTING_TITLE_AS_FILENAME);
    }
    /**
     * Single handle shared by every operation. It is assigned once in onCreate and is null until
     * then.
     */
    private SQLiteDatabase mCommonDataBase                = null;

    /**
     * Both a fresh file (treated as version 0) and an upgrade go through upgradeDataBase, so one
     * code path creates the schema.
     */
    private static class MusicCommonProviderDBOpenHelper extends SQLiteOpenHelper {

        public MusicCommonProviderDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
            MLog.i(TAG, "MusicQueueSQLiteOpenHelper");
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            MLog.i(TAG, "onCreate Start");          
            upgradeDataBase(db, 0, MusicDBStore.DB_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            MLog.w(TAG, "Upgrading From version " + oldVersion + " to " + newVersion);
            upgradeDataBase(db, oldVersion, newVersion);
        }
        
        /**
         * Tables are rebuilt only when the stored version is below 11. A fresh install (0) or an
         * old file (say 10) drops any existing tables, losing their rows, and recreates them.
         * Upgrading from 11 to the current 12 runs no statements.
         */
        private void upgradeDataBase(SQLiteDatabase db, int oldVersion, int newVersion) {
            
            /* CloudBox Playlist Tables */
            if(oldVersion < 11)
            {
                db.execSQL("DROP TABLE IF EXISTS uplusbox_music");
                db.execSQL("DROP TABLE IF EXISTS uplusbox_playlist");
                db.execSQL("DROP TABLE IF EXISTS uplusbox_playlist_map");
                MLog.w(TAG, "DROP TABLE About UPLUSBOX");
                
                // Songs get an autoincrement _id, but the provider addresses single songs by
                // fileID. Map rows point at a song through map_file_id (joined against fileID) and
                // at a playlist through map_playlist_id.
                db.execSQL("CREATE TABLE IF NOT EXISTS uplusbox_music (_id INTEGER PRIMARY KEY AUTOINCREMENT,Title TEXT,fileID BIGINT,cloudType INTEGER,fileName TEXT,fileSize INTEGER,DownUrl TEXT,AlbumUrl TEXT,Artist TEXT,Album TEXT,Playtime INTEGER,Bitrate INTEGER,Rating INTEGER,Playcount INTEGER,ModifyTime INTEGER,FileType INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS uplusbox_playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT,playlist_name TEXT NOT NULL,data_added INTEGER,data_modified INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS uplusbox_playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,map_file_id BIGINT NOT NULL,map_playlist_id INTEGER NOT NULL,playlist_order INTEGER NOT NULL)");
             }
        }
    }
    
    @Override
    public boolean onCreate() {
        MLog.i(TAG, "onCreate");
        MusicCommonProviderDBOpenHelper dbOpenHelper = null;
        
        dbOpenHelper = new MusicCommonProviderDBOpenHelper(getContext(), MusicDBStore.DB_NAME, null, MusicDBStore.DB_VERSION);
        mCommonDataBase = dbOpenHelper.getWritableDatabase();
        
        return (null == mCommonDataBase) ? false : true;
    }

    @Override
    public String getType(Uri uri) {
        String retType = null;
        
        MLog.i(TAG, "getType Matcher=" + URL_MATCHER.match(uri));
        switch(URL_MATCHER.match(uri))
        {
            case UPLUSBOX_SONG:
            case UPLUSBOX_SONG_ID:
            case UPLUSBOX_PLAYLIST_MEMBER:
                retType = "vnd.android.cursor.item/vnd.skymusic.uplusbox.song";
                break;

            case UPLUSBOX_PLAYLIST:
                retType = "vnd.android.cursor.dir/vnd.skymusic.uplusbox.playlist";
                break;
                
            case SETTING_TITLE_AS_FILENAME:
                retType = "vnd.android.cursor.item/vnd.skymusic.setting.titleAsFilename";
                break;

            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }

        return retType;
    }
    
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs)
    {
        int count= -1;

        MLog.i(TAG, "delete=" + uri.toString());
        MLog.i(TAG, "selection=" + where);
        
        SQLiteDatabase db = mCommonDataBase; //Default Value
        String finalWhere = null;
        switch(URL_MATCHER.match(uri))
        {
            case UPLUSBOX_SONG:
                count = db.delete(MusicDBStore.Cloud.UPlusBox.Song.TABLE_NAME,where, selectionArgs);
                break;

            case UPLUSBOX_SONG_ID:
                // Narrows to the song whose fileID, not _id, equals the last path segment.
                // Example: uplusBox/audio/42 with where "Title=?" becomes fileID=42 AND (Title=?).
                // The parentheses keep an OR in the caller's clause from widening past the id
                // filter.
                finalWhere = MusicDBStore.Cloud.UPlusBox.Song.FILE_ID + "="
				    // The fileID is the third path segment
                    + uri.getPathSegments().get(2);

                if(!TextUtils.isEmpty(where))
                {
                    if(!TextUtils.isEmpty(finalWhere)) {
                        finalWhere = finalWhere + " AND (" + where + ")";
                    }
                    else{
                        finalWhere = where;
                    }
                }

                count = db.delete(MusicDBStore.Cloud.UPlusBox.Song.TABLE_NAME,
                        finalWhere,
                        selectionArgs);
                break;

            case UPLUSBOX_PLAYLIST:
                count = db.delete(MusicDBStore.Cloud.UPlusBox.Playlist.TABLE_NAME,where, selectionArgs);
                break;
                
            case UPLUSBOX_PLAYLIST_MEMBER:
            {
                int playlistID = -1;
                // For uplusBox/playlist/7/members, segment 2 is 7. The matcher guarantees digits,
                // but Integer.valueOf still throws NumberFormatException if they exceed int range.
                playlistID = Integer.valueOf(uri.getPathSegments().get(2));
                finalWhere =
                    MusicDBStore.Cloud.UPlusBox.Playlist.Members.PLAYLIST_MAP_PLAYLIST_ID + "=" + playlistID;
                
                if(!TextUtils.isEmpty(where))
                {
                    if(!TextUtils.isEmpty(finalWhere)) {
                        finalWhere = finalWhere + " AND (" + where + ")";
                    }
                    else{
                        finalWhere = where;
                    }
                }
                
                MLog.i(TAG, "where=" + finalWhere);
                count = db.delete(MusicDBStore.Cloud.UPlusBox.Playlist.Members.TABLE_NAME,finalWhere, selectionArgs);
                MLog.i(TAG, "count=" + count);
                
                // Playlist changed, notify :
                if(count > 0) {
                    getContext().getContentResolver().notifyChange(MusicDBStore.Cloud.UPlusBox.Playlist.CONTENT_URI, null);
                }
            }
            break;

            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }
        
        if(0 < count) {
            this.getContext().getContentResolver().notifyChange(uri, null);
        }
        MLog.i(TAG, "delete count="  + count);
        return count;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        int numInserted = 0;
        long ret = -1;
        MLog.i(TAG, "bulkInsert uri:" + uri + " len:" + values.length);
        
        SQLiteDatabase db = mCommonDataBase; //Default Value

        switch (URL_MATCHER.match(uri)) {

            case UPLUSBOX_SONG:
            {
                db.beginTransaction();
                try{
                    int len = values.length;
                    for (int i = 0; i < len; i++) {
                        if(values[i] != null ) {
                            
                            // Each song row is forced to the uBox cloud type, overwriting any
                            // caller value in the caller's own ContentValues. query filters songs
                            // by this type, so a row stored without it would never be read back.
                            values[i].put(MusicDBStore.Cloud.UPlusBox.Song.CLOUD_TYPE, MusicDBStore.CLOUD_UBOX);
                            ret = db.insert(MusicDBStore.Cloud.UPlusBox.Song.TABLE_NAME, null, values[i]);
                            MLog.d(TAG, "values:" + values[i].toString() + " ret:" + ret);
                            if(0 <= ret)
                                numInserted++;
                        }
                    }
                    // Reached only if nothing threw inside the loop. Otherwise endTransaction in
                    // the finally block rolls back all rows of the batch.
                    db.setTransactionSuccessful();                    
                    
                }
                finally
                {
                    db.endTransaction();
                }
                break;
            }
                
            case UPLUSBOX_PLAYLIST:
            {
                db.beginTransaction();
                try{
                    int len = values.length;
                    for (int i = 0; i < len; i++) {
                        if(values[i] != null ) {
                            // Creation time is stored in whole seconds: milliseconds divided by
                            // 1000, so 5123 ms becomes 5.
                            values[i].put(MusicDBStore.Cloud.UPlusBox.Playlist.PLAYLIST_ADDED, System.currentTimeMillis()/1000);
                            ret = db.insert(MusicDBStore.Cloud.UPlusBox.Playlist.TABLE_NAME, null, values[i]);
                            MLog.d(TAG, "values:" + values[i].toString() + " ret:" + ret);
                            if(0 <= ret)
                                numInserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
                break;
            }
                
            case UPLUSBOX_PLAYLIST_MEMBER:
            {
                db.beginTransaction();
                int playlistID = Integer.valueOf(uri.getPathSegments().get(2));
                try{
                    int len = values.length;
                    for (int i = 0; i < len; i++) {
                        if(values[i] != null ) {
                            // Every member row is tied to the playlist id from the path,
                            // overriding any map_playlist_id the caller supplied.
                            values[i].put(MusicDBStore.Cloud.UPlusBox.Playlist.Members.PLAYLIST_MAP_PLAYLIST_ID, playlistID);
                            ret = db.insert(MusicDBStore.Cloud.UPlusBox.Playlist.Members.TABLE_NAME, null, values[i]);
                            MLog.d(TAG, "values:" + values[i].toString() + " ret:" + ret);
                            if(0 <= ret)
                                numInserted++;
                        }
                    }
                    db.setTransactionSuccessful();                    
                }
                finally
                {
                    db.endTransaction();
                }
                break;
            }
            
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }
        // One notification covers the whole batch instead of one per row.
        if(0 < numInserted) {
            MLog.i(TAG, "numInserted=" + numInserted);
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return numInserted;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long raw_id = -1;

        MLog.i(TAG, "insert=" + uri.toString());

        SQLiteDatabase db = mCommonDataBase; //Default Value         

        switch(URL_MATCHER.match(uri))
        {
            case UPLUSBOX_SONG:
            {
                values.put(MusicDBStore.Cloud.UPlusBox.Song.CLOUD_TYPE, MusicDBStore.CLOUD_UBOX);
                raw_id = db.insert(MusicDBStore.Cloud.UPlusBox.Song.TABLE_NAME, null, values);
                if(raw_id > -1) {
                    uri = ContentUris.withAppendedId(MusicDBStore.Cloud.UPlusBox.Song.CONTENT_URI, raw_id);
                }
                
                break;
            }
            case UPLUSBOX_SONG_ID:
            {
                // A single-song Uri cannot be inserted into; callers must use the song collection
                // Uri.
                throw new IllegalArgumentException("Invalid URL " + uri);
            }
                
            case UPLUSBOX_PLAYLIST:
            {
                values.put(MusicDBStore.Cloud.UPlusBox.Playlist.PLAYLIST_ADDED, System.currentTimeMillis()/1000);
                {
                    raw_id = db.insert(MusicDBStore.Cloud.UPlusBox.Playlist.TABLE_NAME, null, values);
                    if(raw_id > -1) {
                        uri = ContentUris.withAppendedId(MusicDBStore.Cloud.UPlusBox.Playlist.CONTENT_URI, raw_id);
                    }
                }
                break;

            }
            case UPLUSBOX_PLAYLIST_MEMBER:
            {
                int playlistID = -1;                
                playlistID = Integer.valueOf(uri.getPathSegments().get(2));
                values.put(MusicDBStore.Cloud.UPlusBox.Playlist.Members.PLAYLIST_MAP_PLAYLIST_ID, playlistID);
                raw_id = db.insert(MusicDBStore.Cloud.UPlusBox.Playlist.Members.TABLE_NAME, null, values);
                if(raw_id > -1) {
                    // For members the returned Uri is the playlist's member collection rather than
                    // the new map row, since no per-row member pattern is registered.
                    uri = MusicDBStore.Cloud.UPlusBox.Playlist.Members.getMemberContentUri(playlistID);
                }            
                break;
            }
        
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }            
        }

        // On success the Uri notified is the rewritten one built above, not the request Uri.
        if(raw_id > -1) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        else {
            throw new SQLException("Failed to insert row into "  +  uri);
        }

        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs)
    {
        int count = -1;
        String finalWhere = null;

        MLog.i(TAG, "update=" + uri.toString());
        MLog.i(TAG, "selection=" + where);

        SQLiteDatabase db = mCommonDataBase; //Default Value
        
        switch(URL_MATCHER.match(uri))
        {
            case UPLUSBOX_SONG:
            {
               count = db. update(MusicDBStore.Cloud.UPlusBox.Song.TABLE_NAME, values, where,
                        selectionArgs);
                break;
            }
            case UPLUSBOX_SONG_ID:
            {
                finalWhere = MusicDBStore.Cloud.UPlusBox.Song.FILE_ID + "="
                    // The fileID is the third path segment
                    + uri.getPathSegments().get(2);

                if(!TextUtils.isEmpty(where))
                {
                    if(!TextUtils.isEmpty(finalWhere)) {
                        finalWhere = finalWhere + " AND (" + where + ")";
                    }
                    else{
                        finalWhere = where;
                    }
                }

                count= db.update(MusicDBStore.Cloud.UPlusBox.Song.TABLE_NAME, values, 
                        finalWhere, selectionArgs);
                break;
            }
                
            case UPLUSBOX_PLAYLIST:
            {
                // Every playlist update stamps data_modified in seconds, so even an update that
                // only renames also changes every matched row's modified time.
                values.put(MusicDBStore.Cloud.UPlusBox.Playlist.PLAYLIST_MODIFIED, System.currentTimeMillis()/1000);
                count = db.update(MusicDBStore.Cloud.UPlusBox.Playlist.TABLE_NAME, values, where, selectionArgs);
                break;
            }
        
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }
        
        if(0 < count) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        MLog.i(TAG, "update count =" + count);
        return count;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projectionIn, String selection,
            String[] selectionArgs, String sortOrder) {
        
        Cursor c= null;
        //Default Group Value - Mostly not used
        String groupBy = null;
        String orderBy = sortOrder;
        String having = null;    
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setStrict(true);

        MLog.i(TAG, "query=" + uri.toString());
        MLog.i(TAG, "selection=" + selection + ", sort=" + sortOrder + ", Matcher="+ URL_MATCHER.match(uri));
        SQLiteDatabase db = mCommonDataBase; //Default Value
        switch(URL_MATCHER.match(uri))
        {
            // Falls through to the song case on purpose. The id filter ends in " AND ", so the
            // cloud-type clause appended next completes it, giving for example fileID = 42 AND
            // cloudType=0.
            case UPLUSBOX_SONG_ID:
            {
                MLog.i(TAG, "uri.getPathSegments() : " + uri.getPathSegments().get(0) +"/"+
                                                          uri.getPathSegments().get(1) +"/"+
                                                          uri.getPathSegments().get(2));
                qb.appendWhere(MusicDBStore.Cloud.UPlusBox.Song.FILE_ID + " = " + uri.getPathSegments().get(2) + " AND ");
            } //Falling through
            case UPLUSBOX_SONG:
            {
                qb.setTables(MusicDBStore.Cloud.UPlusBox.Song.TABLE_NAME);
                qb.appendWhere(MusicDBStore.Cloud.UPlusBox.Song.CLOUD_TYPE + "=" + MusicDBStore.CLOUD_UBOX);
                if (TextUtils.isEmpty(sortOrder)){
                }
                break;
            }
            case UPLUSBOX_PLAYLIST:
            {
                qb.setTables(MusicDBStore.Cloud.UPlusBox.Playlist.TABLE_NAME);
                if (TextUtils.isEmpty(sortOrder)){
                }
                break;
            }

            case UPLUSBOX_PLAYLIST_MEMBER:
            {
                MLog.i(TAG, "uri.getPathSegments() : " + uri.getPathSegments().get(0) +"/"+
                                                          uri.getPathSegments().get(1) +"/"+
                                                          uri.getPathSegments().get(2));
                // Naming both tables makes an implicit join. The where pairs each map row with the
                // song whose fileID equals its map_file_id, limited to this playlist and to uBox
                // songs. A map row whose song is missing yields no result row.
                qb.setTables(MusicDBStore.Cloud.UPlusBox.Playlist.Members.TABLE_NAME + ","
                             + MusicDBStore.Cloud.UPlusBox.Song.TABLE_NAME);
                qb.appendWhere(MusicDBStore.Cloud.UPlusBox.Playlist.Members.PLAYLIST_MAP_FILE_ID +
                               " = " + MusicDBStore.Cloud.UPlusBox.Song.FILE_ID + " AND "
                               + MusicDBStore.Cloud.UPlusBox.Playlist.Members.PLAYLIST_MAP_PLAYLIST_ID + " = " +
                               uri.getPathSegments().get(2) + " AND "
                               + MusicDBStore.Cloud.UPlusBox.Song.CLOUD_TYPE + "=" + MusicDBStore.CLOUD_UBOX);
                
                //SongID Column in Fileid TABLE Issue - This code maps the correct _id column
                for(int i = 0; projectionIn != null && i < projectionIn.length; i++)
                {
                    if(projectionIn[i].equals("_id")) {
                        projectionIn[i] = MusicDBStore.Cloud.UPlusBox.Song.TABLE_NAME + "." + MusicDBStore.Cloud.UPlusBox.Playlist.Members._ID + " AS " +
                                    MusicDBStore.Cloud.UPlusBox.Playlist.Members._ID;
                        
                    }
                }
                
                if (TextUtils.isEmpty(sortOrder)) {
                }
                break;
            }
            
            case SETTING_TITLE_AS_FILENAME: {
                // Answered from the list_display_filename preference (default false), not from the
                // database. The result is a one-row, one-column cursor holding that boolean. It
                // returns early, so no notification Uri is set on it.
                boolean titleasfilename = MusicLibraryUtils.getPreference(this.getContext(), "list_display_filename", false);
                MLog.i("Setting show title as filename : " + titleasfilename);
                
                String[] szCol = {
                        MusicDBStore.Setting.SettingTitleAsFileName
                        };
				
		ArrayList<ArrayList<Object>> resultList = new ArrayList<ArrayList<Object>>();
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(titleasfilename);
		resultList.add(list);

		c = new ArrayListCursor(szCol, resultList);
		return c;
            }
            
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }            
        }

        // The caller's selection and sortOrder pass straight through, and groupBy and having stay
        // null. Setting the notification Uri lets notifyChange from the write methods reach this
        // cursor.
        c = qb.query(db, projectionIn, selection, selectionArgs, groupBy, having, orderBy);
        if(null != c) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }
}
