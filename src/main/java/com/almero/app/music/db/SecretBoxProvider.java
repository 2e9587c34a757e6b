/*
 * Exposes a single SQLite table, secretbox_music, through the Android ContentProvider interface,
 * and routes each call by URI to either the collection path "audio" or the single-row path
 * "audio/#" under the authority registered in the static block. onCreate opens the database
 * through a nested SQLiteOpenHelper, which creates or rebuilds the table, and every later query,
 * insert, bulkInsert, update and delete reuses that one writable handle held in a field. The write
 * methods notify content observers only when at least one row was written, and query registers its
 * cursor for change notifications on the request URI. openFile passes matching URIs to the
 * framework's file helper.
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
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.almero.app.music.utils.MLog;

import java.io.FileNotFoundException;

public class SecretBoxProvider extends ContentProvider {

    public final static String TAG                = "VMusicDBProvider";

    private static final int SAFEBOX_SONG     = 1;
    private static final int SAFEBOX_SONG_ID     = 2;

    /**
     * UriMatcher(-1) makes match() return -1 for any URI that fits no pattern, so such URIs reach
     * each switch's default branch.
     */
    private static final UriMatcher URL_MATCHER = new UriMatcher(-1);
    static {
        URL_MATCHER.addURI("com.almero.app.music.db.secretbox", "audio", SAFEBOX_SONG);
        // The # wildcard matches only a numeric segment, so audio/12 yields SAFEBOX_SONG_ID while
        // audio/abc matches nothing.
        URL_MATCHER.addURI("com.almero.app.music.db.secretbox", "audio/#", SAFEBOX_SONG_ID);
    }

    /**
     * Assigned once in onCreate and shared by every operation below; no code here closes it.
     */
    private SQLiteDatabase mSafeBoxDataBase = null;

    @Override
    public boolean onCreate() {
        MLog.i(TAG, "onCreate");

        // SQLiteOpenHelper compares the version passed here with the version stored in the file,
        // and on first access calls onCreate for a new file or onUpgrade for an older one.
        SafeBoxDBOpenHelper safeBoxDBHelper = new SafeBoxDBOpenHelper(getContext(),
                                                "vega_safe_music.db", null, 
                                                5);
        // Opening here runs any create or upgrade work when the provider starts rather than on the
        // first request; onCreate reports failure only if this returns null.
        mSafeBoxDataBase = safeBoxDBHelper.getWritableDatabase();
        return mSafeBoxDataBase != null;
    }

    /**
     * Holds no state of its own and sends both the create and the upgrade callbacks through
     * upgradeDataBase, so the schema is defined in one place.
     */
    private static class SafeBoxDBOpenHelper extends SQLiteOpenHelper {
        public SafeBoxDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            MLog.i(TAG, "SafeBoxDBOpenHelper");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            MLog.i(TAG, "SafeBoxDBOpenHelper onCreate Start");
            // A new database takes the same path as an upgrade from version 0, and because 0 is
            // below 4 the table is created.
            upgradeDataBase(db, 0, 12);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            MLog.w(TAG, "SafeBoxDBOpenHelper Upgrading From version " + oldVersion + " to " + newVersion);
            upgradeDataBase(db, oldVersion, newVersion);
        }

        private void upgradeDataBase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any stored version below 4 drops the table and recreates it, which loses its rows,
            // while version 4 or later leaves it untouched. For example, an upgrade from 3 to 5
            // rebuilds the table and an upgrade from 4 to 5 keeps it.
            if ( oldVersion < 4 ) {
                db.execSQL("DROP TABLE IF EXISTS secretbox_music");
                MLog.w(TAG, "DROP TABLE About SecretBox");
                // With AUTOINCREMENT, SQLite does not reuse the _id values of deleted rows for new
                // rows.
                db.execSQL("CREATE TABLE IF NOT EXISTS secretbox_music (_id INTEGER PRIMARY KEY AUTOINCREMENT,audioID BIGINT,title TEXT,album TEXT,artist TEXT,_data TEXT,origin_data TEXT,mime_type TEXT,_display_name TEXT,album_id INTEGER,duration INTEGER,_size INTEGER,date_modified INTEGER,date_added INTEGER,rating INTEGER,play_count INTEGER)");
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        MLog.i(TAG, "getType Matcher=" + URL_MATCHER.match(uri));
        // Both URI shapes report the same MIME type, and any other URI throws.
        switch(URL_MATCHER .match(uri)) {
            case SAFEBOX_SONG: 
            case SAFEBOX_SONG_ID: {
                return "vnd.android.cursor.item/vnd.skymusic.secretbox.song";
            }
        }
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String defaultSort = sort;
        MLog.i(TAG, "query=" + uri.toString());
        MLog.i(TAG, "selection=" + selection + ", sort=" + sort + ", Matcher=" + URL_MATCHER.match(uri));
        switch (URL_MATCHER.match(uri)) {
            case SAFEBOX_SONG: {
                break;
            }
            // The id taken from path segment 1 is added as a WHERE term, and SQLiteQueryBuilder
            // ANDs it with the caller's selection. For example, audio/7 restricts the query to _id
            // = 7.
            case SAFEBOX_SONG_ID: {
                MLog.i(TAG, "uri.getPathSegments() : " + uri.getPathSegments().get(0) + "/" + uri.getPathSegments().get(1));
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }

        qb.setTables("secretbox_music");
        
        if (TextUtils.isEmpty(sort)) {
        }
                        
        // defaultSort is the caller's sort value unchanged, so a null or empty value leaves the
        // row order to SQLite.
        Cursor c = qb.query(mSafeBoxDataBase, projection, selection, selectionArgs, null, null, defaultSort);
        if (c != null) {
            // A cursor opened on this URI is then refreshed when a write below calls notifyChange
            // on the same URI or one beneath it.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        long ret = 0;
        int numInserted = 0;

        MLog.i(TAG, "bulkInsert uri:" + uri + " len:" + values.length);
        // Only the collection URI inserts rows. Any other URI falls through the empty default and
        // returns 0 without throwing, unlike insert.
        switch (URL_MATCHER.match(uri)) {
            case SAFEBOX_SONG: {
                // A single transaction covers the whole batch. If an exception is thrown,
                // setTransactionSuccessful is skipped and endTransaction rolls back every row.
                mSafeBoxDataBase.beginTransaction();
                try {
                    int len = values.length;
                    for (int i=0; i<len; i++ ) {
                        // Null entries are skipped, and rows for which insert returns -1 are not
                        // counted. For example, three values with one null entry and one failed
                        // insert give 1.
                        if (values[i] != null) {
                            ret = mSafeBoxDataBase.insert("secretbox_music", null, values[i]);
                            MLog.d(TAG, "values:" + values[i].toString() + " ret:" + ret);
                            if (ret >= 0)
                                numInserted++;
                        }
                    }

                    mSafeBoxDataBase.setTransactionSuccessful();
                } finally {
                    mSafeBoxDataBase.endTransaction();
                }
                break;
            }
        default:
        }

        // One notification covers the whole batch, and none is sent when no row went in.
        if (numInserted > 0) {
            MLog.i(TAG, "numInserted=" + numInserted);
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return numInserted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        MLog.i(TAG, "insert=" + uri.toString());
        long     raw_id = -1;

        switch (URL_MATCHER.match(uri)) {
            case SAFEBOX_SONG: {
                raw_id = mSafeBoxDataBase.insert("secretbox_music", null, initialValues);
                // On success the URI is rebuilt from MusicDBStore.SafeBox.CONTENT_URI plus the new
                // row id, so the caller gets, and observers are told about, the new row's URI.
                if (raw_id > -1) {
                    uri = ContentUris.withAppendedId(MusicDBStore.SafeBox.CONTENT_URI, raw_id);
                }
                break;
            }
            case SAFEBOX_SONG_ID: {
                // Inserting into a single-row URI is rejected.
                throw new IllegalArgumentException("Invalid URL " + uri);
            }
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }

        if (raw_id > -1) {
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }
        // A failed insert throws SQLException rather than returning null.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues initialValues, String selection, String[] selectionArgs) {

        int count = 0;

        MLog.i(TAG, "update=" + uri.toString());
        MLog.i(TAG, "selection=" + selection );

        switch (URL_MATCHER.match(uri)) {
            case SAFEBOX_SONG: {
                count = mSafeBoxDataBase.update("secretbox_music",
                                initialValues, selection, selectionArgs);
                break;
            }
            case SAFEBOX_SONG_ID: {
                // Path segment 1 holds the id, so audio/7 gives the clause _id=7. A caller's
                // selection is appended inside parentheses so that its own OR terms stay within
                // the AND.
                String musicId = uri.getPathSegments().get(1);
                String where = "_id=" + musicId;

                if (!TextUtils.isEmpty(selection)) {
                    if (!TextUtils.isEmpty(where)) {
                        where = where + " AND (" + selection + ")";
                    } else {
                        where = selection;
                    }
                }
                // The id is written into the clause as a literal, so selectionArgs bind only to
                // placeholders in the caller's selection.
                count = mSafeBoxDataBase.update("secretbox_music", initialValues, where, selectionArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }

        // Observers are notified only when at least one row actually changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        MLog.i(TAG, "update count =" + count);

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = 0;

        MLog.i(TAG, "delete=" + uri.toString());
        MLog.i(TAG, "selection=" + selection );
       
        switch (URL_MATCHER.match(uri)) {
            case SAFEBOX_SONG: {
                // Passing a null selection to SQLiteDatabase.delete removes every row in the
                // table.
                count = mSafeBoxDataBase.delete("secretbox_music", selection, selectionArgs);
                break;
            }
            case SAFEBOX_SONG_ID: {
                // The where clause is built the same way as in update: the id from the path, ANDed
                // with any caller selection in parentheses.
                String musicId = uri.getPathSegments().get(1);
                String where = "_id=" + musicId; 

                if (!TextUtils.isEmpty(selection)) {
                    if (!TextUtils.isEmpty(where)) {
                        where = where + " AND (" + selection + ")";
                    } else {
                        where = selection;
                    }
                }

                count = mSafeBoxDataBase.delete("secretbox_music", where, selectionArgs);
                break;
            }
            default: { 
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }
        
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        
        MLog.i(TAG, "delete count=" + count);

        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        MLog.w("openFile " + uri + " mode:" + mode);
        ParcelFileDescriptor file;
        // openFileHelper queries this provider for the URI's _data column and opens the file at
        // that path in the given mode, so the query must return exactly one row. Other URIs go to
        // the base ContentProvider, which throws FileNotFoundException.
        if ( ((URL_MATCHER.match(uri) == SAFEBOX_SONG) || (URL_MATCHER.match(uri) == SAFEBOX_SONG_ID))) {
            file = openFileHelper(uri, mode);
        }
        else {
            file = super.openFile(uri, mode);
        }
        return file;
    }

}
