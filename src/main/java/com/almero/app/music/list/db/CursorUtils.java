/*
 * Static helpers that read typed values from music-library cursors, look up one name or path by ID
 * through the content resolver, and build in-memory ArrayListCursor copies. The column read
 * depends on the category: UBOX categories use fileID and DownUrl, playlist songs use audio_id,
 * and the rest use _id and _data. Row getters fall back to -1 or an empty string when a column is
 * absent or a read throws, while the ID lookups return null for an ID of -1 or when nothing
 * matches. Methods that take a cursorLock synchronize on it while they move the cursor, so their
 * position changes don't interleave with other holders of that lock.
 */
package com.almero.app.music.list.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.db.MusicDBStore;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;

/**
 * Implementing DefListCommon puts CategoryType and its constants in scope without qualification.
 */
public class CursorUtils implements DefListCommon {

    private static final String TAG = "CursorUtils";

    /**
     * Returns the selectable ID of the current cursor row: the group ID when the
     * given category type is a group, otherwise the media ID.
     */
    public static long getAllSelectableID(CategoryType category, Cursor cursor, Object cursorLock) {
        // A null lock is replaced with a new local object so the call still works; no other caller
        // holds that object.
        if (cursorLock == null) {
            cursorLock = new Object();
        }
        // For a group category, the string from CategoryType.getGroupID is parsed to a long, so a
        // non-numeric group ID throws NumberFormatException. Any other category goes to
        // getMediaID.
        return (category.isGroup() ? Long.parseLong(category.getGroupID(cursor, cursorLock)) : getMediaID(category, cursor));
    }

    /**
     * This function returns Media IDs from cursor with category type.
     * In order to get Group IDs, use other function.
     */
    public static long getMediaID(CategoryType category, Cursor cursor) {
        // Stays -1 when the cursor is null, the column is missing, or the read throws.
        long audioID = -1;
        // if GROUP, throw Exception, assumed eventual Media ID never will be a group.
        if (category.isGroup()) {
            throw new RuntimeException("NOT Supported category : " + category);
        }

        if (cursor != null) {
            int columnIndex = -1;
            // Example: CATEGORY_UBOX_SEARCH reads fileID, CATEGORY_PLAYLIST_SONG reads audio_id,
            // and any category not listed here, such as CATEGORY_SONG, reads _id.
            switch (category) {
            case CATEGORY_PLAYLIST_SONG:
                columnIndex = cursor.getColumnIndex("audio_id");
                break;
            case CATEGORY_UBOX_PLAYLIST_SONG:
            case CATEGORY_UBOX_SEARCH:
            case CATEGORY_UBOX:
                columnIndex = cursor.getColumnIndex("fileID");
                break;
            default:
                columnIndex = cursor.getColumnIndex("_id");
                break;
            }
            // getColumnIndex returns -1 for an absent column, and this check keeps that index from
            // being read.
            if (columnIndex >= 0) {
                try {
                    audioID = cursor.getLong(columnIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return audioID;
    }

    /**
     * Returns the file path of the first secret-box song of the given album, or null when the
     * secret box holds none.
     */
    public static String getSecretBoxPath(Context context, long albumID) {
        String path = null;
        // The album ID is passed as a selection argument. Only the first matching row is read, and
        // the cursor is closed whether or not a row was found.
        Cursor cursor = context.getContentResolver().query(MusicDBStore.SecretBox.getContentUri(),
                new String[] { "_data" }, "album_id=?", new String[] { String.valueOf(albumID) }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * This function returns Media Path from cursor with category type.
     * Category must not be a group.
     */
    public static String getMediaPath(CategoryType category, Cursor cursor) {
        // Starts as an empty string rather than null, so convertCursorToList can test it with
        // TextUtils.isEmpty. A null stored in the column is still returned as null.
        String mediaPath = "";
        // if GROUP, throw Exception, assumed group never deal with Media Path.
        if (category.isGroup()) {
            throw new RuntimeException("NOT Supported category : " + category);
        }

        if (cursor != null) {
            int columnIndex = -1;
            switch (category) {
            case CATEGORY_UBOX_PLAYLIST_SONG:
            case CATEGORY_UBOX_SEARCH:
            case CATEGORY_UBOX:
                columnIndex = cursor.getColumnIndex("DownUrl");
                break;
            default:
                columnIndex = cursor.getColumnIndex("_data");
                break;
            }
            if (columnIndex >= 0) {
                try {
                    mediaPath = cursor.getString(columnIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mediaPath;
    }

    /**
     * The cursor must not be null. The column name comes from
     * DBInterfaceHelper.getDefaultTitleColumn for the category, and an empty string is returned
     * when that column is absent or the read throws.
     */
    public static String getMediaTitle(CategoryType category, Cursor cursor) {
        String title = "";
        int columnIndex = cursor.getColumnIndex(DBInterfaceHelper.getDefaultTitleColumn(category));
        if (columnIndex >= 0) {
            try {
                title = cursor.getString(columnIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return title;
    }

    /**
     * -1 is returned for a null cursor, a missing column and a failed read, so a stored value of
     * -1 can't be told apart from those cases.
     */
    public static long getCursorLong(Cursor c, String columnName) {
        long value = -1;
        if (c == null) {
            value = -1;
        } else {
            try {
                int colIndex = c.getColumnIndex(columnName);
                if (colIndex >= 0) {
                    value = c.getLong(colIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Same contract as getCursorLong, but the value is read as an int.
     */
    public static int getCursorInt(Cursor c, String columnName) {
        int value = -1;
        if (c == null) {
            value = -1;
        } else {
            try {
                int colIndex = c.getColumnIndex(columnName);
                if (colIndex >= 0) {
                    value = c.getInt(colIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static String getCursorString(Cursor c, String columnName) {
        String value = "";
        if (c == null) {
            value = "";
        } else {
            try {
                int colIndex = c.getColumnIndex(columnName);
                if (colIndex >= 0) {
                    value = c.getString(colIndex);
                }
                // Null database values become an empty string here, so unlike getMediaPath this
                // method never returns null.
                if (value == null) {
                    value = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static String getDiaplyName(Cursor cursor, CategoryType category) {
        String szTitle = "";
        // A null or closed cursor gives an empty string. Otherwise the title column for the
        // category is read from the cursor's current row.
        if(cursor != null && (!cursor.isClosed())){
            szTitle = cursor.getString(cursor.getColumnIndex(DBInterfaceHelper.getDefaultTitleColumn(category)));
        }
        return szTitle;
    }

    public static String getGroupNameFromCursor(CategoryType category, Cursor cursor) {
        // Each group category maps to its own display column. For example, CATEGORY_FOLDER reads
        // bucket_display_name and CATEGORY_UBOX_PLAYLIST reads playlist_name.
        String groupID = "";
        if (cursor != null) {
            switch (category) {
            case CATEGORY_ALBUM:
                groupID = cursor.getString(cursor.getColumnIndex("album"));
                break;
            case CATEGORY_ARTIST:
                groupID = cursor.getString(cursor.getColumnIndex("artist"));
                break;
            case CATEGORY_GENRE:
                groupID = cursor.getString(cursor.getColumnIndex("name"));
                break;
            case CATEGORY_PLAYLIST:
                groupID = cursor.getString(cursor.getColumnIndex("name"));
                break;
            case CATEGORY_FOLDER:
                groupID = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                break;
            case CATEGORY_SHORTCUT:
                groupID = cursor.getString(cursor.getColumnIndex("name"));
                break;
            case CATEGORY_UBOX_PLAYLIST:
                groupID = cursor.getString(cursor.getColumnIndex("playlist_name"));
                break;
            case CATEGORY_UBOX_PLAYLIST_SONG:
                groupID = cursor.getString(cursor.getColumnIndex("Title"));
                break;
            // Any other category throws. A null cursor, however, returns an empty string before
            // the category is ever checked.
            default:
                throw new IllegalArgumentException("getGroupIDFromCursor  getSortType():" + category);
            }
        }
        return groupID;
    }

    public static String getPlaylistAddedTime(Context context, int _playlistID) {
        // Returns the playlist's date_added as a string. When no row matches, the IDs -3, -4 and
        // -100 map to fixed shortcut keys, and any other miss returns "error".
        String nRet = "error";
        Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_PLAYLIST, null, -1);
        Cursor c = context
                .getContentResolver()
                .query(uri,
                        null,
                        "_id"
                + "="
                + _playlistID, null,
                null);

        // A matching row takes precedence, so a shortcut ID is mapped only when the query finds
        // nothing.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int idx = c.getColumnIndex("date_added");
            nRet = c.getString(idx);
        } else if (_playlistID == -3) {
            nRet = "shortcut_podcasts";
        } else if (_playlistID == -4) {
            nRet = "shortcut_recentlyadded";
        } else if (_playlistID == -100) {
            nRet = "shortcut_playall";
        }
        // The close comes after all branches, so the cursor is released on both the found and
        // not-found paths.
        if (c != null) {
            c.close();
        }
        MLog.debugD(TAG, "getPlaylistAddedTime() id:" + _playlistID +
                ", Time:" + nRet);
        return nRet;
    }

    /**
     * Obtain Bucket name from MediaStore by Bucket ID. Used for folder mode.
     * @param context is used to get content resolver
     * @param bucketID is used to find Bucket name in MediaStore.
     * @return the String of Bucket name.
     */
    public static String getBucketName(Context context, int bucketID) {
        // A bucket ID of -1 skips the query and returns null. Otherwise, the first song row with
        // that bucket_id supplies bucket_display_name, and null means no song has that bucket.
        String nRet = null;
        if (bucketID == -1) {
            return nRet;
        }

        Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_SONG, null, -1);
        Cursor c = context.getContentResolver().query(uri, null,
                "bucket_id" + "=" + bucketID, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int idx = c.getColumnIndex("bucket_display_name");
            nRet = c.getString(idx);
        }

        if (c != null) {
            c.close();
        }

        MLog.d("bucketID:" + bucketID + " BUCKET_DISPLAY_NAME is " + nRet);

        return nRet;
    }


    /**
     * Scan genre table in MediaStore to get special genre name by id.
     * @param context is the application context containing a content resolver
     * @param _GenreID is the value of _id in genre table
     * @return the corresponding genre name
     */
    public static String getGenreName(Context context, int _GenreID) {
        // Same pattern as getBucketName: -1 returns null without a query, and null is also
        // returned when no genre row has that _id.
        String nRet = null;
        if (_GenreID == -1) {
            return nRet;
        }

        Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_GENRE, null, -1);
        Cursor c = context.getContentResolver().query(uri, null,
                "_id" + "=" + _GenreID, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int idx = c.getColumnIndex("name");
            nRet = c.getString(idx);
        }

        if (c != null) {
            c.close();
        }

        MLog.d("id:" + _GenreID + " getGenreName is " + nRet);

        return nRet;
    }


    /**
     * Scan album table in MediaStore to get special album name by id.
     * @param context is the application context containing a content resolver
     * @param _albumID is the value of _id in album table
     * @return the corresponding album name
     */
    public static String getAlbumName(Context context, int _albumID) {
        // Same as getGenreName, but reads the album column from the album table.
        String nRet = null;
        if (_albumID == -1) {
            return nRet;
        }

        Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_ALBUM, null, -1);
        Cursor c = context.getContentResolver().query(uri, null,
                "_id" + "=" + _albumID, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int idx = c.getColumnIndex("album");
            nRet = c.getString(idx);
        }

        if (c != null) {
            c.close();
        }

        MLog.d("id:" + _albumID + " getGenreName is " + nRet);

        return nRet;
    }

    /**
     * Obtain MimeType from MediaStore by audio ID.
     * @param context containing Resolver to access MediaStore
     * @param audioID is the id used to get MimeType.
     * @return the MimeType in string format.
     */
    public static String getMineType(Context context, long audioID) {
        String nRet = null;
        // Null is returned without querying when the ID is -1, the context is null, or the context
        // has no resolver.
        if (audioID == -1 || context == null || context.getContentResolver() == null) {
            return nRet;
        }
        Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_SONG, null, -1);
        Cursor c = context.getContentResolver().query(uri, null,
                "_id" + "=" + audioID,
                null,
                null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int idx = c.getColumnIndex("mime_type");
            nRet = c.getString(idx);
        }

        if (c != null) {
            c.close();
        }
        MLog.d("id:" + audioID + " MIME_TYPE is " + nRet);
        return nRet;
    }

    /**
     * Obtain audio filepath from MediaStore by audio ID.
     * @param context containing Resolver to access MediaStore
     * @param audioID is the id used to get the filepath.
     * @return the audio filepath in string format.
     */
    public static String getDataFieldType(Context context, long audioID) {
        // Same lookup and null rules as getMineType, but it reads the _data column.
        String nRet = null;
        if (audioID == -1 || context == null || context.getContentResolver() == null) {
            return nRet;
        }
        Uri uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_SONG, null, -1);
        Cursor c = context.getContentResolver().query(uri, null,
                "_id" + "=" + audioID,
                null,
                null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int idx = c.getColumnIndex("_data");
            nRet = c.getString(idx);
        }

        if (c != null) {
            c.close();
        }
        MLog.d("id:" + audioID + " DATA is " + nRet);
        return nRet;
    }

    /**
     * Checks whether the playlist cursor contains a real playlist (positive ID).
     * @param cursor is the playlist cursor
     * @param cursorLock is the lock guarding the cursor
     * @return true if any row has a positive playlist ID.
     */
    public static boolean isRealPlaylistAvailable(Cursor cursor, Object cursorLock) {
        boolean result = false;

        // synchronized on a null reference throws, so cursorLock must not be null here. The loop
        // moves the cursor and leaves it on the first positive row, or on the last row if there is
        // none.
        synchronized(cursorLock){
            if (cursor == null) {
                return result;
            }

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // getCursorInt gives -1 when _id is missing, so such a cursor always reports
                // false.
                int playlistID = getCursorInt(cursor, "_id");
                // Zero and negative IDs don't count, and the scan stops at the first positive one.
                if (playlistID > 0) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public static boolean isColumnLong(String column) {
        // Names match case-insensitively. CopyCursor checks this list before isColumnInteger, so
        // _id and Rating, which appear in both lists, are always copied as longs.
        return (column.equalsIgnoreCase("bookmark") ||
                column.equalsIgnoreCase("fileID") ||
                column.equalsIgnoreCase("rating") ||
                column.equalsIgnoreCase("_id") ||
                column.equalsIgnoreCase("audio_id") ||
                column.equalsIgnoreCase("map_file_id"));
    }

    public static boolean isColumnInteger(String column) {
        // Consulted only for names that isColumnLong did not match. Any column in neither list is
        // copied as a string.
        return (column.equalsIgnoreCase("artist_id") ||
                column.equalsIgnoreCase("album_id") ||
                column.equalsIgnoreCase("play_count") ||
                column.equalsIgnoreCase("duration") ||
                column.equalsIgnoreCase("is_podcast") ||
                column.equalsIgnoreCase("date_modified") ||
                column.equalsIgnoreCase("_size") ||
                column.equalsIgnoreCase("play_order") ||
                column.equalsIgnoreCase("_id") ||
                column.equalsIgnoreCase("fileSize") ||
                column.equalsIgnoreCase("Playtime") ||
                column.equalsIgnoreCase("Bitrate") ||
                column.equalsIgnoreCase("FileType") ||
                column.equalsIgnoreCase("ModifyTime") ||
                column.equalsIgnoreCase("Rating") ||
                column.equalsIgnoreCase("Playcount") ||
                column.equalsIgnoreCase("map_playlist_id") ||
                column.equalsIgnoreCase("playlist_order"));
    }

    /**
     * Snapshots every row into an ArrayListCursor, so the copy keeps its values after the source
     * is closed. A source that is already an ArrayListCursor is cloned rather than rebuilt.
     */
    public static Cursor CopyCursor(Cursor cursor, Object cursorLock) {
        if (cursorLock == null) {
            cursorLock = new Object();
        }
        synchronized(cursorLock){
            if (cursor == null) {
                return null;
            }

            if (cursor instanceof ArrayListCursor) {
                ArrayListCursor c = (ArrayListCursor)cursor;
                return c.clone();
            }

            String[] szCol = cursor.getColumnNames();
            ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
            // Each value's type comes from the column-name lists, not from the cursor's stored
            // type. For example, a date_added column is copied with getString.
            for(int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                ArrayList<Object> record = new ArrayList<Object>();
                for(int j = 0; j < szCol.length; j++) {
                    if (isColumnLong(szCol[j])) {
                        record.add(cursor.getLong(cursor.getColumnIndex(szCol[j])));
                    } else if (isColumnInteger(szCol[j])) {
                        record.add(cursor.getInt(cursor.getColumnIndex(szCol[j])));
                    }  else {
                        record.add(cursor.getString(cursor.getColumnIndex(szCol[j])));
                    }
                }
                rows.add(record);
            }
            // The source cursor is left on its last row.
            return (Cursor)(new ArrayListCursor(szCol, rows));
        }
    }

    /**
     * Copies rows from startPosition through startPosition + length - 1 and skips indexes past the
     * end. For example, start 8 with length 5 on a 10-row cursor copies only rows 8 and 9. Unlike
     * the other overload, an ArrayListCursor source is copied row by row.
     */
    public static Cursor CopyCursor(Cursor cursor, int startPosition, int length, Object cursorLock) {
        if (cursor == null) {
            return null;
        }
        if (cursorLock == null) {
            cursorLock = new Object();
        }
        synchronized(cursorLock){
            String[] szCol = cursor.getColumnNames();
            ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
            for(int i = startPosition; i < startPosition + length; i++) {
                if (i < cursor.getCount()) {
                    cursor.moveToPosition(i);
                    ArrayList<Object> record = new ArrayList<Object>();
                    for(int j = 0; j < szCol.length; j++) {
                        if (isColumnLong(szCol[j])) {
                            record.add(cursor.getLong(cursor.getColumnIndex(szCol[j])));
                        } else if (isColumnInteger(szCol[j])) {
                            record.add(cursor.getInt(cursor.getColumnIndex(szCol[j])));
                        } else {
                            record.add(cursor.getString(cursor.getColumnIndex(szCol[j])));
                        }
                    }
                    // Logs every copied record, one debug line per row in the range.
                    MLog.debugD(TAG, "CopyCursor() index:" + i + ", record:" + record.toString());
                    rows.add(record);
                }
            }
            return (Cursor) (new ArrayListCursor(szCol, rows));
        }
    }

    /**
     * Builds a one-row cursor that reuses only the column names of originalCursor, not its rows.
     * ID columns (_id, fileID, bucket_id) get id, name and title columns get szTitle, and every
     * other column gets an empty string. The cursor must not be null.
     */
    public static Cursor makeItemCursor(int id, String szTitle, Cursor originalCursor) {
        MLog.d("makeItemCursor()");
        ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
        String[] szCol = originalCursor.getColumnNames();

        ArrayList<Object> record = new ArrayList<Object>();
        for(int i = 0; i < szCol.length; i++) {
            // Branches are tested in order with case-insensitive matching, so the first match
            // wins. _id always takes this first branch, and both title and Title match the Title
            // test.
            if (szCol[i].equalsIgnoreCase("_id")) {
                record.add(id);
            } else if(szCol[i].equalsIgnoreCase("_id")) {
                record.add(id);
            } else if(szCol[i].equalsIgnoreCase("fileID")) {
                record.add(id);
            } else if(szCol[i].equalsIgnoreCase("_id")) {
                record.add(id);
            } else if(szCol[i].equalsIgnoreCase("name")) {
                record.add(szTitle);
            } else if(szCol[i].equalsIgnoreCase("playlist_name")) {
                record.add(szTitle);
            } else if (szCol[i].equalsIgnoreCase("_id")) {
                record.add(szTitle);
            } else if (szCol[i].equalsIgnoreCase("Title")) {
                record.add(szTitle);
            } else if(szCol[i].equalsIgnoreCase("title")) {
                    record.add(szTitle);
            } else if(szCol[i].equalsIgnoreCase("name")) {
                    record.add(szTitle);
            } else if (szCol[i].equalsIgnoreCase("bucket_id")) {
                record.add(id);
            } else if (szCol[i].equalsIgnoreCase("bucket_display_name")) {
                record.add(szTitle);
            } else if (szCol[i].equalsIgnoreCase("_data")) {
                record.add("");
            } else {
                record.add("");
            }
        }
        rows.add(record);
        return (Cursor)(new ArrayListCursor(szCol, rows));
    }

    /**
     * Keeps only rows with a positive media ID and, outside now playing, a non-empty path. Null is
     * returned for an empty result and for any exception, including the one getMediaID throws for
     * a group category. Callers therefore never receive an empty array.
     */
    public static MusicItemInfo[] convertCursorToList(Context context,
            CategoryType category, Cursor c, Object cursorLock) {
        ArrayList<MusicItemInfo> musicItemInfoList = null;
        int count = 0;
        try {
            if (cursorLock == null) {
                cursorLock = new Object();
            }
            synchronized (cursorLock) {
                if (c != null && !c.isClosed()) {
                    count = c.getCount();
                    musicItemInfoList = new ArrayList<MusicItemInfo>();
                    MLog.i("### convertCursorToList Start count:" + count);
                    String szTitle;
                    for (int i = 0; i < count; i++) {
                        c.moveToPosition(i);

                        // Only rows with a valid media ID and, except for now playing, a media path are listed
                        if (getMediaID(category, c) > 0
                                && (category == CategoryType.CATEGORY_NOWPLAYING
                                || !TextUtils.isEmpty(getMediaPath(category, c)))) {
                            musicItemInfoList.add(new MusicItemInfo(c, MusicItemInfo.chooseCntsType(category)));
                        }
                        // Logs the titles of the first five rows only, whether or not those rows
                        // were kept.
                        if (i < 5) {
                            szTitle = getMediaTitle(category, c);
                            MLog.v("" + i + "] title:" + szTitle);
                        }
                    }
                    MLog.i("### convertCursorToList End size:" + musicItemInfoList.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        MusicItemInfo[] allItems = null;
        if (musicItemInfoList != null) {
            // count is reused and now holds the number of kept items, not cursor rows. For
            // example, 20 rows where 3 lack a path give an array of 17.
            count = musicItemInfoList.size();
        }
        if (count > 0) {
            allItems = musicItemInfoList.toArray(new MusicItemInfo[count]);
        }
        return allItems;
    }

    /**
     * Turns each item into one row. Values are added in exactly the order of szCol, so adding or
     * moving a column means moving the matching record.add with it. The array must not be null.
     */
    public static Cursor convertCursor(final MusicItemInfo[] arrMusicItemInfo) {
        final String[] szCol = new String[] { "_id",
            "album_id",
            "rating",
            "duration",
            "title",
            "_display_name",
            "album",
            "artist",
            "_data",
            "_size",
            "date_modified",
            "mime_type",
            "retryCount",
            "url",
            "contentsType",
            "albumartUrl"
        };
        ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
        for (int i = 0; i < arrMusicItemInfo.length; i++) {
            ArrayList<Object> record = new ArrayList<Object>();
            record.add(arrMusicItemInfo[i].getAudioID());
            record.add(arrMusicItemInfo[i].getAlbumID());
            record.add(arrMusicItemInfo[i].getRate());
            record.add(arrMusicItemInfo[i].getDuration());
            record.add(arrMusicItemInfo[i].szTitle);
            record.add(arrMusicItemInfo[i].getDisaplyTitle());
            record.add(arrMusicItemInfo[i].getAlbum());
            record.add(arrMusicItemInfo[i].getArtist());
            record.add(arrMusicItemInfo[i].getData());
            record.add(arrMusicItemInfo[i].nSize);
            record.add(arrMusicItemInfo[i].nDateModified);
            record.add(arrMusicItemInfo[i].szMimeType);
            // The retryCount column carries the item's skip count.
            record.add(arrMusicItemInfo[i].getSkipCount());
            record.add(arrMusicItemInfo[i].getURL());
            record.add(arrMusicItemInfo[i].getCntsType());
            record.add(arrMusicItemInfo[i].getAlbumartUrl());

            rows.add(record);
        }
        return (Cursor) (new ArrayListCursor(szCol, rows));
    }
}
