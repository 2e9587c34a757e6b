/*
 * Serves three search-history tables, local, online and secretbox, from one SQLite database
 * through a ContentProvider. URI_MATCHER turns each request URI into a match code, and query,
 * insert, update and delete switch on that code to pick the table, throwing
 * IllegalArgumentException for any other URI. onCreate opens the writable database once through
 * the nested open helper, and every later call uses that same handle. Insert, update and delete
 * call notifyChange after they write, and query registers each returned cursor on the request URI
 * so observers of that URI are told of the changes.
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

import com.almero.app.music.utils.MLog;

import java.util.HashMap;

public class SearchHistoryProvider extends ContentProvider {

    /**
     * Set once in onCreate and shared by all four data operations; it stays null if onCreate has
     * not run.
     */
    private SQLiteDatabase mSearchHistoryDataBase = null;

    /**
     * Match codes returned by URI_MATCHER; each code maps to exactly one table in every switch
     * below.
     */
    private static final int SEARCHHISTORY_LOCAL     = 1;
    private static final int SEARCHHISTORY_ONLINE    = 2;
    private static final int SEARCHHISTORY_SECRETBOX = 3;

    /**
     * Only the three bare paths are registered, so a path with a row id appended, such as
     * ".../local/5", gives NO_MATCH and falls to the default branch.
     */
    private static final UriMatcher URI_MATCHER;

    /**
     * Identity map for the three columns; once set on the query builder, a null projection selects
     * exactly these three columns.
     */
    private static HashMap<String, String> SEARCHHISTORY_PROJECTION_MAP;

    static {
        MLog.i("VMusicSearchTag", "static method");

        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(SearchHistoryStore.AUTHORITY, "local", SEARCHHISTORY_LOCAL);
        URI_MATCHER.addURI(SearchHistoryStore.AUTHORITY, "online", SEARCHHISTORY_ONLINE);
        URI_MATCHER.addURI(SearchHistoryStore.AUTHORITY, "secretbox", SEARCHHISTORY_SECRETBOX);

        SEARCHHISTORY_PROJECTION_MAP = new HashMap<String, String>();
        SEARCHHISTORY_PROJECTION_MAP.put(SearchHistoryStore.SearchHistoryColumns._ID,
                SearchHistoryStore.SearchHistoryColumns._ID);
        SEARCHHISTORY_PROJECTION_MAP.put(SearchHistoryStore.SearchHistoryColumns.SEARCH_WORD,
                SearchHistoryStore.SearchHistoryColumns.SEARCH_WORD);
        SEARCHHISTORY_PROJECTION_MAP.put(SearchHistoryStore.SearchHistoryColumns.DATE_ADDED,
                SearchHistoryStore.SearchHistoryColumns.DATE_ADDED);
    }

    @Override
    public boolean onCreate() {
        MLog.i("VMusicSearchTag", "onCreate");

        // Creating the helper does not open the file; getWritableDatabase below creates or
        // upgrades the schema through the helper's onCreate or onUpgrade as the stored version
        // requires.
        SearchHistorySQLiteOpenHelper mSearchHistorySQLiteHelper = new SearchHistorySQLiteOpenHelper(getContext(),
                SearchHistoryStore.SEARCHHISOTORY_DB_NAME, null, SearchHistoryStore.SEARCHHISOTORY_DB_VERSION);

        try {
            mSearchHistoryDataBase = mSearchHistorySQLiteHelper.getWritableDatabase();
        } finally {
        }
        MLog.i("VMusicSearchTag", "onCreate mDataBase: " + mSearchHistoryDataBase);
        // Reports success to the framework only when a database handle was obtained.
        return !(mSearchHistoryDataBase == null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;

        MLog.i("VMusicSearchTag", "query= " + uri.toString());
        MLog.i("VMusicSearchTag", "selection= " + selection + ", sort= " + sortOrder
                + ", Matcher= " + URI_MATCHER.match(uri));
        // The match code alone picks the table; the caller's selection and arguments go to SQLite
        // as given.
        switch (URI_MATCHER.match(uri)) {
        case SEARCHHISTORY_LOCAL:
            qb.setTables(SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_LOCAL);
            break;
        case SEARCHHISTORY_ONLINE:
            qb.setTables(SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_ONLINE);
            break;
        case SEARCHHISTORY_SECRETBOX:
            qb.setTables(SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_SECRETBOX);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        qb.setProjectionMap(SEARCHHISTORY_PROJECTION_MAP);

        // An empty or null sort order falls back to newest first by date_added, so a caller
        // passing no sort still gets recent searches at the top.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = SearchHistoryStore.SearchHistoryColumns.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        Cursor c;
        try {
            c = qb.query(mSearchHistoryDataBase, projection, selection, selectionArgs, null, null, orderBy);
        } finally {
        }

        if (c != null) {
            // Registering on the request URI lets the cursor see the notifyChange calls made by
            // delete and update on that same URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    @Override
    public String getType(Uri uri) {
        MLog.i("VMusicSearchTag", "getType Matcher= " + URI_MATCHER.match(uri));
        // Each table reports its own item MIME type, and unknown URIs throw as in the data
        // operations.
        switch (URI_MATCHER.match(uri)) {
        case SEARCHHISTORY_LOCAL:
            MLog.i("VMusicSearchTag", "getType Matcher return= "
                    + "vnd.android.cursor.item/vnd.searchhistory.local");
            return "vnd.android.cursor.item/vnd.searchhistory.local";
        case SEARCHHISTORY_ONLINE:
            MLog.i("VMusicSearchTag", "getType Matcher return= "
                    + "vnd.android.cursor.item/vnd.searchhistory.online");
            return "vnd.android.cursor.item/vnd.searchhistory.online";
        case SEARCHHISTORY_SECRETBOX:
            MLog.i("VMusicSearchTag", "getType Matcher return= "
                    + "vnd.android.cursor.item/vnd.searchhistory.secretbox");
            return "vnd.android.cursor.item/vnd.searchhistory.secretbox";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        long rowId;

        MLog.i("VMusicSearchTag", "insert=" + uri.toString());
        switch (URI_MATCHER.match(uri)) {
        case SEARCHHISTORY_LOCAL:
            // SQLiteDatabase.insert returns -1 when the row cannot be written, for example when a
            // NOT NULL column such as search_word is missing from the values.
            rowId = mSearchHistoryDataBase.insert(SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_LOCAL, null,
                    initialValues);
            break;
        case SEARCHHISTORY_ONLINE:
            rowId = mSearchHistoryDataBase.insert(SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_ONLINE, null,
                    initialValues);
            break;
        case SEARCHHISTORY_SECRETBOX:
            rowId = mSearchHistoryDataBase.insert(SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_SECRETBOX, null,
                    initialValues);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // On success the new row id is appended to the request URI, e.g. ".../local" with row id 7
        // becomes ".../local/7", and observers of that row URI are notified.
        if (rowId > -1) {
            Uri newUri = ContentUris.withAppendedId(uri, rowId);

            getContext().getContentResolver().notifyChange(newUri, null);
            MLog.i("VMusicSearchTag", "insert return uri= " + newUri.toString());
            return (newUri);
        }

        // A failed insert throws instead of returning null, so callers see an SQLException rather
        // than a null URI.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Holds the number of deleted rows; a null where clause is passed straight to SQLite and
        // so targets the whole table.
        int count;
        MLog.i("VMusicSearchTag", "delete=" + uri.toString());
        MLog.i("VMusicSearchTag", "selection=" + where);
        try {
            switch (URI_MATCHER.match(uri)) {
            case SEARCHHISTORY_LOCAL:
                count = mSearchHistoryDataBase.delete(SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_LOCAL, where, whereArgs);
                break;
            case SEARCHHISTORY_ONLINE:
                count = mSearchHistoryDataBase.delete(SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_ONLINE, where, whereArgs);
                break;
            case SEARCHHISTORY_SECRETBOX:
                count = mSearchHistoryDataBase.delete(SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_SECRETBOX, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } finally {
        }

        // Observers are notified after every delete, even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        MLog.i("VMusicSearchTag", "delete count=" + count);

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Holds the number of rows changed by the update, as returned by SQLiteDatabase.update.
        int count;
        MLog.i("VMusicSearchTag", "update=" + uri.toString());
        MLog.i("VMusicSearchTag", "selection=" + where);
        try {
            switch (URI_MATCHER.match(uri)) {
            case SEARCHHISTORY_LOCAL:
                count = mSearchHistoryDataBase.update(SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_LOCAL, values, where,
                        whereArgs);
                break;
            case SEARCHHISTORY_ONLINE:
                count = mSearchHistoryDataBase.update(SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_ONLINE, values, where,
                        whereArgs);
                break;
            case SEARCHHISTORY_SECRETBOX:
                count = mSearchHistoryDataBase.update(SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_SECRETBOX, values, where,
                        whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } finally {
        }

        // As with delete, the notification is sent regardless of how many rows changed.
        getContext().getContentResolver().notifyChange(uri, null);
        MLog.i("VMusicSearchTag", "update count =" + count);
        return count;
    }

    /**
     * Owns the schema of the three tables; the provider uses it only to obtain the writable
     * database.
     */
    private static class SearchHistorySQLiteOpenHelper extends SQLiteOpenHelper {

        public SearchHistorySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            MLog.i("VMusicSearchTag", "AudioEffectSQLiteOpenHelper");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            MLog.i("VMusicSearchTag", "onCreate start");
            // All three tables share one schema: an autoincrement integer _id, a non-null
            // search_word text and a non-null date_added number holding the insert or update time
            // in milliseconds.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_LOCAL
                    + " (" + SearchHistoryStore.SearchHistoryColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + SearchHistoryStore.SearchHistoryColumns.SEARCH_WORD + " TEXT NOT NULL,"
                    + SearchHistoryStore.SearchHistoryColumns.DATE_ADDED + " BIGINT NOT NULL"
                    + ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_ONLINE
                    + " (" + SearchHistoryStore.SearchHistoryColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + SearchHistoryStore.SearchHistoryColumns.SEARCH_WORD + " TEXT NOT NULL,"
                    + SearchHistoryStore.SearchHistoryColumns.DATE_ADDED + " BIGINT NOT NULL"
                    + ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_SECRETBOX
                    + " (" + SearchHistoryStore.SearchHistoryColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + SearchHistoryStore.SearchHistoryColumns.SEARCH_WORD + " TEXT NOT NULL,"
                    + SearchHistoryStore.SearchHistoryColumns.DATE_ADDED + " BIGINT NOT NULL"
                    + ")");
            MLog.i("VMusicSearchTag", "onCreate Over");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            MLog.w("VMusicSearchTag", "Upgrading From version " + oldVersion + " to " + newVersion);
            // An equal version leaves the data as is; a higher version drops all three tables and
            // rebuilds them through onCreate, so every stored search is lost.
            if (oldVersion == newVersion) {
                return;
            } else if (oldVersion < newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_LOCAL);
                db.execSQL("DROP TABLE IF EXISTS " + SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_ONLINE);
                db.execSQL("DROP TABLE IF EXISTS " + SearchHistoryStore.SEARCHHISOTORY_TABLE_NAME_SECRETBOX);
                onCreate(db);
            }
        }
    }
}
