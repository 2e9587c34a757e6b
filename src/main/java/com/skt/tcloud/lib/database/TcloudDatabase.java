/*
 * Keeps one process-wide SQLite connection for the three media tables. Every instance shares it
 * through static fields, and open and close count callers so that only the first open creates the
 * connection and only the last close releases it. A static read/write lock guards each call:
 * queries take the read lock, while inserts, updates, deletes and the transaction pairs take the
 * write lock. The begin methods leave the write lock held until the matching end method runs on
 * the same thread, and because the lock is reentrant, that thread's own insert, update and delete
 * calls can run inside the transaction. Rows are written from Insertable objects or ContentValues,
 * and an inner SQLiteOpenHelper names the database file after the member number and builds the
 * tables.
 */
package com.skt.tcloud.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.skt.tcloud.lib.TCloudResultCode;
import com.skt.tcloud.lib.database.data.TcloudAudioMetaData;
import com.skt.tcloud.lib.database.data.TcloudImagesData;
import com.skt.tcloud.lib.database.data.TcloudVideoData;
import com.skt.tcloud.lib.metadata.Metadata;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Main Database Class that contains both the connection, and the basic external interface for database actions.
 */
public class TcloudDatabase
{
    public static final String LOG_TAG = TcloudDatabase.class.getSimpleName();
    public static final String TAG = TcloudDatabase.class.getSimpleName();

    // 테이블 추가시에는 DB 버전을 올려야한다.

    public static final int DATABASE_VERSION = 3;

    /*
     * Simple interface that must be implemented to allow exact insertions to occur without needing additional overhead.
     */
    public static interface Insertable
    {
        /**
         * Called by insert(Insertable) with the helper built in beginFastInsertTransaction;
         * outside that window the helper passed in is null.
         */
        public long fastInsert(DatabaseUtils.InsertHelper helper);

        /**
         * Used by insert(String, Insertable) to supply the column values for a plain single-row
         * insert.
         */
        public ContentValues getContentValues();
    }


    public static final String AUDIO_META_TABLE = "audio_meta";
    public static final String IMAGES_TABLE = "images";
    public static final String VIDEO_TABLE = "video";

    public static final String BUCKET_DISPLAY_NAME = "bucket_display_name";
    public static final String BUCKET_ID = "bucket_id";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String THUMBNAIL_URI = "thumbnail_uri";
    public static final String BOOKMARK = "bookmark";


    /**
     * Number of open() calls not yet matched by close(). It is shared by all instances, so each
     * open needs one close before the connection is released.
     */
    private static AtomicInteger openReferenceCount = new AtomicInteger(0);
    /**
     * The single shared connection. It is null before the first open and again after the open
     * count returns to zero.
     */
    private static SQLiteDatabase database;
    private static TCloudDatabaseOpenHelper openHelper;
    /**
     * Static so that every instance serializes against the same connection. Because the lock is
     * reentrant, a thread holding the write lock can take it again or take the read lock.
     */
    private static ReadWriteLock readWritelock = new ReentrantReadWriteLock();

    // Instance fields.
    private Context context;
    /**
     * Set only between beginFastInsertTransaction and endFastInsertTransaction, and bound to the
     * table named there.
     */
    private DatabaseUtils.InsertHelper fastInsertHelper;


    public TcloudDatabase(Context context)
    {
        this.context = context;
    }

    /**
     * Returns an error code instead of throwing. A null or empty member number, or a null context,
     * fails before the open count changes.
     */
    public TCloudResultCode open(String memberNumber)
    {
        ReadWriteLock lock;

        if (memberNumber == null || memberNumber.length() == 0)
        {
            return TCloudResultCode.TCLOUD_RESULT_NOT_FOUND_DB_TABLE;
        }

        if (this.context == null)
        {
            return TCloudResultCode.TCLOUD_RESULT_INVALID_CONTEXT;
        }

        lock = readWritelock;
        lock.writeLock().lock();

        try
        {
            // Only the call that moves the count from 0 to 1 builds the connection. For example, a
            // second open while one is already held just raises the count to 2 and reuses the
            // database.
            if (openReferenceCount.incrementAndGet() == 1)
            {
                // Initialize the helper
                if (openHelper == null)
                {
                    // The member number becomes the database file name. A helper left from an
                    // earlier open is reused, and close clears it, so the next first open uses the
                    // member number passed at that time.
                    openHelper = new TCloudDatabaseOpenHelper(this.context, memberNumber);
                }

                // Locking the helper here.
                synchronized (openHelper)
                {
                    // Retrieve the database object
                    database = openHelper.getWritableDatabase();
                }
            }
        }
        finally
        {
            lock.writeLock().unlock();
        }

        // Checked after the lock is released, so a failure reported here still leaves the count
        // raised, and a matching close is needed.
        if (database == null || database.isOpen() == false)
        {
            return TCloudResultCode.TCLOUD_RESULT_NOT_FOUND_DB_TABLE;
        }

        return TCloudResultCode.TCLOUD_RESULT_OK;
    }

    /**
     * Returns how many opens remain unmatched; with the count already at zero nothing changes and
     * 0 is returned. With two opens outstanding, the first close returns 1 and keeps the
     * connection, and the second returns 0 and closes the helper.
     */
    public int close()
    {
        readWritelock.writeLock().lock();

        try
        {
            if (openReferenceCount.get() > 0)
            {
                openReferenceCount.decrementAndGet();

                if (openReferenceCount.get() == 0)
                {
                    if (openHelper != null)
                    {
                        synchronized (openHelper)
                        {
                            // Closing the helper closes the connection. Both statics are cleared
                            // so isOpen reports false and the next open starts a fresh helper.
                            openHelper.close();
                            openHelper = null;
                            database = null;
                        }
                    }
                }
            }
        }
        finally
        {
            readWritelock.writeLock().unlock();
        }

        return openReferenceCount.get();
    }

    public boolean isOpen()
    {
        // Read-locked so it sees a consistent connection reference while open or close may be
        // replacing it.
        readWritelock.readLock().lock();

        boolean isOpen = false;

        try
        {
            if (database != null)
            {
                isOpen = database.isOpen();
            }
        }
        finally
        {
            readWritelock.readLock().unlock();
        }
        return isOpen;
    }


    /**
     * Opens only when no connection is open, then sets user_version to 0 and closes what it opened.
     * SQLiteOpenHelper treats version 0 as a new database, so the next first open runs onCreate,
     * which drops and recreates every table.
     */
    public void reset(String memberNumber)
    {
        boolean openedHere = false;

        if (isOpen() == false)
        {
            open(memberNumber);
            openedHere = true;
        }

        readWritelock.writeLock().lock();

        try
        {
            database.setVersion(0);
        }
        finally
        {
            readWritelock.writeLock().unlock();
        }

        if (openedHere)
        {
            close();
        }
    }

    // Transaction beginner. Use endTransaction() to end.
    public void beginTransaction()
    {
        // The write lock stays held after this returns. Every beginTransaction must be followed by
        // endTransaction on the same thread, or other threads stay blocked on the lock.
        readWritelock.writeLock().lock();

        database.setLockingEnabled(true);
        database.beginTransaction();
    }

    public void endTransaction()
    {
        // The transaction is always marked successful, so everything written since
        // beginTransaction is committed.
        database.setTransactionSuccessful();
        database.endTransaction();
        database.setLockingEnabled(false);

        readWritelock.writeLock().unlock();
    }

    public void beginFastInsertTransaction(String tableName)
    {
        readWritelock.writeLock().lock();

        database.setLockingEnabled(true);
        database.beginTransaction();
        // The helper is bound to one table, so every insert(Insertable) until
        // endFastInsertTransaction targets that table.
        fastInsertHelper = new DatabaseUtils.InsertHelper(database, tableName);
    }

    public void endFastInsertTransaction()
    {
        database.setTransactionSuccessful();
        database.endTransaction();
        database.setLockingEnabled(false);
        // Clearing the helper means a later insert(Insertable) passes null to fastInsert.
        fastInsertHelper = null;

        readWritelock.writeLock().unlock();
    }


    public int getVersion()
    {
        return 0;
    }

    public void updateVersion(int version)
    {
    }

    /**
     * Writes through the fast insert helper, so it belongs between beginFastInsertTransaction and
     * endFastInsertTransaction. Taking the write lock again here is allowed because the same
     * thread already holds it.
     */
    public long insert(Insertable i)
    {
        readWritelock.writeLock().lock();

        try
        {
            return i.fastInsert(fastInsertHelper);
        } finally
        {
            readWritelock.writeLock().unlock();
        }
    }

    /**
     * Plain single-row insert. It returns the new row id from SQLiteDatabase.insert, which gives
     * -1 when the row could not be inserted.
     */
    public long insert(String tableName, Insertable i)
    {
        readWritelock.writeLock().lock();

        try
        {
            ContentValues v = i.getContentValues();
            return database.insert(tableName, null, v);
        } finally
        {
            readWritelock.writeLock().unlock();
        }
    }

    public long insert(String tableName, ContentValues values)
    {
        readWritelock.writeLock().lock();

        try
        {
            return database.insert(tableName, null, values);
        } finally
        {
            readWritelock.writeLock().unlock();
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                        String orderBy)
    {
        // The read lock covers only building the cursor; the caller reads and closes it
        // afterwards.
        readWritelock.readLock().lock();

        try
        {
            return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } finally
        {
            readWritelock.readLock().unlock();
        }
    }

    public Cursor rawQuery(String query, String[] args)
    {
        readWritelock.readLock().lock();

        try
        {
            return database.rawQuery(query, args);
        } finally
        {
            readWritelock.readLock().unlock();
        }
    }

    /**
     * Matches the row by the _id taken from the data object and returns true when at least one row
     * changed. The image and video updates below follow the same pattern.
     */
    public boolean updateAudioMeta(TcloudAudioMetaData metadata)
    {
        readWritelock.writeLock().lock();

        try
        {
            String whereClause = BaseColumns._ID + "=?";

            return database.update(AUDIO_META_TABLE, metadata.getContentValues(), whereClause,
                    new String[]{String.valueOf(metadata.getId())}) > 0;
        } finally
        {
            readWritelock.writeLock().unlock();
        }
    }

    public boolean updateImages(TcloudImagesData metadata)
    {
        readWritelock.writeLock().lock();

        try
        {
            String whereClause = BaseColumns._ID + "=?";

            return database.update(IMAGES_TABLE, metadata.getContentValues(), whereClause,
                    new String[]{String.valueOf(metadata.getId())}) > 0;
        } finally
        {
            readWritelock.writeLock().unlock();
        }
    }

    public boolean updateVideo(TcloudVideoData metadata)
    {
        readWritelock.writeLock().lock();

        try
        {
            String whereClause = BaseColumns._ID + "=?";

            return database.update(VIDEO_TABLE, metadata.getContentValues(), whereClause,
                    new String[]{String.valueOf(metadata.getId())}) > 0;

        } finally
        {
            readWritelock.writeLock().unlock();
        }
    }

    /**
     * Returns the number of rows changed. The where clause and arguments pass through unchanged,
     * so a null clause updates every row.
     */
    public int updateAnyTable(String tableName, ContentValues metadata, String whereClause, String[] whereArgs)
    {
        readWritelock.writeLock().lock();

        try
        {

            return database.update(tableName, metadata, whereClause, whereArgs);
        } finally
        {
            readWritelock.writeLock().unlock();
        }
    }

    /**
     * Deletes by comparing the Metadata id field with _id and returns true only if a row was
     * removed. The image and video variants differ only in the table.
     */
    public boolean deleteAudioMeta(Metadata metadata)
    {
        readWritelock.writeLock().lock();

        try
        {
            String whereClause = BaseColumns._ID + "=?";

            return database.delete(AUDIO_META_TABLE, whereClause, new String[]{String.valueOf(metadata.id)}) > 0;
        } finally
        {
            readWritelock.writeLock().unlock();
        }
    }

    public boolean deleteImages(Metadata metadata)
    {
        readWritelock.writeLock().lock();

        try
        {
            String whereClause = BaseColumns._ID + "=?";

            return database.delete(IMAGES_TABLE, whereClause, new String[]{String.valueOf(metadata.id)}) > 0;
        } finally
        {
            readWritelock.writeLock().unlock();
        }
    }

    public boolean deleteVideo(Metadata metadata)
    {
        readWritelock.writeLock().lock();

        try
        {
            String whereClause = BaseColumns._ID + "=?";

            return database.delete(VIDEO_TABLE, whereClause, new String[]{String.valueOf(metadata.id)}) > 0;
        } finally
        {
            readWritelock.writeLock().unlock();
        }
    }

    public boolean deleteAllAudioMeta()
    {
        readWritelock.writeLock().lock();

        try
        {
            // A null where clause removes every row; the result is false when the table was
            // already empty.
            return database.delete(AUDIO_META_TABLE, null, null) > 0;
        } finally
        {
            readWritelock.writeLock().unlock();
        }
    }

    public boolean deleteAllPhoto()
    {
        readWritelock.writeLock().lock();

        try
        {
            return database.delete(IMAGES_TABLE, null, null) > 0;
        } finally
        {
            readWritelock.writeLock().unlock();
        }
    }

    public boolean deleteAllVideo()
    {
        readWritelock.writeLock().lock();

        try
        {
            return database.delete(VIDEO_TABLE, null, null) > 0;
        } finally
        {
            readWritelock.writeLock().unlock();
        }
    }

    /**
     * Returns the count of deleted rows; a null where clause deletes all rows.
     */
    public int deleteAnyTable(String tableName, String whereClause, String[] args)
    {
        readWritelock.writeLock().lock();

        try
        {
            return database.delete(tableName, whereClause, args);
        } finally
        {
            readWritelock.writeLock().unlock();
        }
    }

    /**
     * Helper that creates the tables of this database.
     */
    private class TCloudDatabaseOpenHelper extends SQLiteOpenHelper
    {
        /**
         * Passes DATABASE_VERSION, so SQLiteOpenHelper calls onCreate for a new file or for one
         * whose stored version reset() set to 0.
         */
        public TCloudDatabaseOpenHelper(Context context, String memberNumber)
        {
            super(context, memberNumber, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Dropping first lets onCreate rebuild tables that already exist when it runs after
            // reset(), so the create step starts from empty tables.
            deleteTable(db);
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }

        /**
         * Creates the audio, image and video tables in that order from queries built by
         * QueryMaker.
         */
        private void createTable(SQLiteDatabase db)
        {
            String query = null;

            // Now create the actual database tables.
            query = QueryMaker.createAudioMetaTable();
            db.execSQL(query);

            query = QueryMaker.createImagesTable();
            db.execSQL(query);

            query = QueryMaker.createVideoTable();
            db.execSQL(query);
        }

        private void deleteTable(SQLiteDatabase db)
        {
            String query = null;

            query = QueryMaker.dropAudioMetaTable();
            db.execSQL(query);

            query = QueryMaker.dropImagesTable();
            db.execSQL(query);

            query = QueryMaker.dropVideoTable();
            db.execSQL(query);
        }

    }

}
