/*
 * Stores the music play queue and the item now playing through a content provider, turning
 * MusicItemInfo fields into named columns and back. Instance methods use the resolver taken from
 * the constructor's Context, while the static methods take a Context or resolver directly, so the
 * DLNA queue, which lives at its own URI, can be saved and restored without an instance. Saving
 * replaces the whole table by deleting every row and then bulk inserting one row per item with its
 * array index as "position". Loading queries ordered by that column and rebuilds the items in the
 * same order. Synchronized instance methods lock the instance and synchronized static ones lock
 * the class, so an instance call and a static call do not block each other.
 */
package com.almero.app.music.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.almero.app.music.common.Global;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.utils.Log;
import com.almero.app.music.utils.MLog;

public class MusicQueueDBManager {
    /**
     * Assigned once in the constructor; the null checks in the methods below only matter if
     * getContentResolver returned null.
     */
    ContentResolver mResolver;

    public MusicQueueDBManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        mResolver = context.getContentResolver();
    }

    /**
     * Writes only the "rate" column at the per-audio URI built from audioID; with no selection,
     * the provider decides which rows that URI covers, and the updated row count is ignored.
     */
    public synchronized void updateRate(long audioID, long rate) {
        if (mResolver != null) {
            ContentValues rateValue = new ContentValues();
            rateValue.put("rate", rate);
            mResolver.update(MusicQueueStore.MusicQueue.getContentUri(audioID), rateValue, null, null);
        }
    }

    /**
     * The skip count goes into the "retryCount" column, the same column saveQueueInternal fills
     * from getSkipCount and loadQueueInternal reads back as the skip count.
     */
    public synchronized void updateSkipCount(long audioID, int skipCount) {
        if (mResolver != null) {
            ContentValues rateValue = new ContentValues();
            rateValue.put("retryCount", skipCount);
            mResolver.update(MusicQueueStore.MusicQueue.getContentUri(audioID), rateValue, null, null);
        }
    }

    /**
     * Only title, album and artist change; "disp_title" keeps its earlier value.
     */
    public synchronized void updateSongInfo(long audioID, String title,
            String album, String artist) {
        if (mResolver != null) {
            ContentValues songValue = new ContentValues();
            songValue.put("title", title);
            songValue.put("album", album);
            songValue.put("artist", artist);

            mResolver.update(MusicQueueStore.MusicQueue.getContentUri(audioID), songValue, null, null);
        }
    }

    /**
     * Inserts a full snapshot of item plus its queue index into the current-play table without
     * clearing earlier rows; removeCurrentPlayItemInfo is what empties that table. item must be
     * non-null, and unlike saveQueueInternal this reads several raw fields such as szArtist and
     * szAlbum instead of getArtist(true) and getAlbum(true).
     */
    public synchronized void setCurrentPlayItemInfo(int currentPosition, MusicItemInfo item) {
        if (mResolver != null) {
            ContentValues songValue = new ContentValues();
            songValue.put("contentsType", item.nCntType);
            songValue.put("audioID", item.lAudioID);
            songValue.put("url", item.getURL());
            songValue.put("albumartUrl", item.getAlbumartUrl());
            songValue.put("data", item.szData);
           	songValue.put("retryCount", item.nSkipCount);
            songValue.put("albumID", item.nAlbumID);
            songValue.put("title", item.szTitle);
            songValue.put("disp_title", item.szDisplayName);
            songValue.put("artist", item.szArtist);
            songValue.put("album", item.szAlbum);
            songValue.put("rate", item.lRating);
            songValue.put("duration", item.nDuration);
            songValue.put("size", item.nSize);
            songValue.put("dateModified", item.nDateModified);
            songValue.put("MimeType", item.szMimeType);
            songValue.put("position", currentPosition);
            
            MLog.i("CurrentPlaySongInfo:" + item.toString());

            mResolver.insert(MusicQueueStore.MusicCurrentPlayColumns.CONTENT_URI, songValue);
        }
    }

    /**
     * A null selection deletes every row in the current-play table.
     */
    public synchronized void removeCurrentPlayItemInfo() {
        if (mResolver != null) {
            mResolver.delete(MusicQueueStore.MusicCurrentPlayColumns.CONTENT_URI, null, null);
        }
    }
    
    /**
     * Returns silently on a null context or queue; otherwise the DLNA table is replaced by the
     * first count items.
     */
    public synchronized static void saveDLNAQueue(Context context, MusicItemInfo[] queue, int count) {
        if (context == null || queue == null) {
            return;
        }
        
        saveQueueInternal(context.getContentResolver(), MusicQueueStore.MusicQueueColumns.DLNA_URI, queue, count);           
    }

    /**
     * Returns null only when context is null; otherwise the array from loadQueueInternal, which
     * may be empty.
     */
    public synchronized static MusicItemInfo[] restoreDLNAToServiceQueue(Context context) {
        
    	if (context != null) {
    		return loadQueueInternal(context.getContentResolver(), MusicQueueStore.MusicQueueColumns.DLNA_URI);
    	} else {
    		return null;
    	}
    }
    
    public synchronized void saveQueue(MusicItemInfo[] queue, int count) {
        saveQueueInternal(mResolver, MusicQueueStore.MusicQueueColumns.CONTENT_URI, queue, count);
    }

    /**
     * The number of rows written is the smaller of count and queue.length, e.g. count 10 with a
     * 4-item queue writes 4 rows. count must not be negative, because it sizes the ContentValues
     * array.
     */
    public synchronized static void saveQueueInternal(ContentResolver rs, Uri uri, MusicItemInfo[] queue, int count) {
        if (queue == null) {
            return;
        }
        
        long curTime = System.currentTimeMillis();
        
        int length = Math.min(count, queue.length);        
        MLog.i("### saveQueue Start count=" + length);

        if (rs != null) {
            ContentValues[] valueArray = new ContentValues[length];
            // The delete runs before the insert and even when length is 0, so saving an empty
            // queue clears the stored one and the table never keeps items from an older queue.
            rs.delete(uri, null, null);

            // Each of the first length elements must be non-null, since every getter is called on
            // it.
            for (int i = 0; i < length; i ++) {
                ContentValues value = new ContentValues();
                // The array index becomes the sort key that loadQueueInternal uses with "position
                // ASC", which restores the original order.
                value.put("position", i);
                value.put("contentsType", queue[i].getCntsType());
                value.put("audioID", queue[i].getAudioID());
                value.put("albumID", queue[i].getAlbumID());
                value.put("retryCount", queue[i].getSkipCount());
                value.put("duration", queue[i].getDuration());
                value.put("rate", queue[i].getRate());
                value.put("title", queue[i].szTitle);
                value.put("disp_title", queue[i].getDisaplyTitle());
                value.put("artist", queue[i].getArtist(true));
                value.put("album", queue[i].getAlbum(true));
                value.put("url", queue[i].getURL());
                value.put("data", queue[i].getData());
                value.put("albumartUrl", queue[i].getAlbumartUrl());
                value.put("size", queue[i].nSize);
                value.put("dateModified", queue[i].nDateModified);
                value.put("MimeType", queue[i].szMimeType);
                valueArray[i] = value;
            }
            
            MLog.i("### saveQueue end + loop:" + (System.currentTimeMillis() - curTime));
            // bulkInsert is skipped when there is nothing to insert; the delete above has already
            // emptied the table.
            if (valueArray.length > 0) {
                rs.bulkInsert(uri, valueArray);
            }
        }
        
        MLog.i("### saveQueue end + time:" + (System.currentTimeMillis() - curTime));
    }

    public MusicItemInfo[] loadDLNAQueue() {
        return loadQueueInternal(MusicQueueStore.MusicQueueColumns.DLNA_URI);        
    }
    
    /**
     * Returns the raw cursor, which the caller must close, or null when there is no resolver. With
     * shuffle the sort clause "random()" goes to the provider as written, in place of the position
     * order.
     */
    public Cursor loadQueue(boolean shuffle) {
        Cursor cursor = null;
        
        if (mResolver != null) {
            if (shuffle == false) {
                cursor = mResolver.query(MusicQueueStore.MusicQueueColumns.CONTENT_URI, null, null, null, "position ASC");
            } else {
                cursor = mResolver.query(MusicQueueStore.MusicQueueColumns.CONTENT_URI, null, null, null, "random()");
            }
        }

        return cursor;
    }

    public MusicItemInfo[] loadQueue() {
        return loadQueueInternal(MusicQueueStore.MusicQueueColumns.CONTENT_URI);
    }
    
    /**
     * Uses the instance resolver, so it yields null only when mResolver is null.
     */
    public MusicItemInfo[] loadQueueInternal(Uri uri) {
    	return loadQueueInternal(mResolver, uri);
    }
    
    /**
     * Returns null only when rs is null; a null or empty cursor gives a zero-length array, so
     * callers must handle both cases.
     */
    public static MusicItemInfo[] loadQueueInternal(ContentResolver rs, Uri uri) {
        MusicItemInfo[] queue = null;

        if (rs != null) {
            long startQueryTime = System.currentTimeMillis();
            MLog.e("[Performance] loadQueueInternal startQuery: Startup:"  + (startQueryTime - Global.mStartLap));
            Cursor cursor = rs.query(uri, null, null, null, "position ASC");

            Log.d("VMusicDefault", "[Performance-L] loadQueueInternal query end: " + (System.currentTimeMillis() - startQueryTime));
            int count = (cursor == null) ? 0 : cursor.getCount();
            queue = new MusicItemInfo[count];

            if (cursor != null && count > 0 && cursor.moveToFirst() == true) {
                // Column indexes are looked up once before the loop, and getColumnIndex returns -1
                // for any column the provider does not supply.
                int cntType_index = cursor.getColumnIndex("contentsType");
                int audio_index = cursor.getColumnIndex("audioID");
                int albumId_index = cursor.getColumnIndex("albumID");
                int skipCount_index = cursor.getColumnIndex("retryCount");
                int duration_index = cursor.getColumnIndex("duration");
                int rate_index = cursor.getColumnIndex("rate");                
                int url_index = cursor.getColumnIndex("url");
                int albumartUrl_index = cursor.getColumnIndex("albumartUrl");
                int data_index = cursor.getColumnIndex("data");
                int songTitle_index = cursor.getColumnIndex("title");
                int songTitle2_index = cursor.getColumnIndex("disp_title");
                int artist_index = cursor.getColumnIndex("artist");
                int size_index = cursor.getColumnIndex("size");
                int dateModified_index = cursor.getColumnIndex("dateModified");
                int mimeType_index = cursor.getColumnIndex("MimeType");
                int album_index = cursor.getColumnIndex("album");
                for (int i = 0; i < count; i ++) {
                    // Positioning by i means queue[i] holds the i-th row in ascending position
                    // order, matching the order saveQueueInternal wrote.
                    cursor.moveToPosition(i);

                    int cntType = cursor.getInt(cntType_index);
                    long audioID = cursor.getLong(audio_index);

                    int albumID = cursor.getInt(albumId_index);
                    long rate = cursor.getLong(rate_index);
                    int duration = cursor.getInt(duration_index);
                    int SkipCount = cursor.getInt(skipCount_index);
                    String songTitle = cursor.getString(songTitle_index);
                    String displayTitle = cursor.getString(songTitle2_index);
                    String album = cursor.getString(album_index);
                    String artist = cursor.getString(artist_index);
                    String url = cursor.getString(url_index);
                    String data = cursor.getString(data_index);
                    String albumartUrl = cursor.getString(albumartUrl_index);
                    int size = cursor.getInt(size_index);
                    int dateModified = cursor.getInt(dateModified_index);
                    String mimeType = cursor.getString(mimeType_index);                    

                    // Constructor arguments follow the column order read above; a change to either
                    // the columns or the constructor signature needs the same change in the other.
                    queue[i] = new MusicItemInfo(cntType, audioID, albumID, rate, duration, SkipCount, songTitle, 
                    		displayTitle, album, artist, url, data, albumartUrl, size, dateModified, mimeType);
                }

                Log.d("VMusicDefault", "[Performance-L] loadQueueInternal load end:" + (System.currentTimeMillis() - startQueryTime) + " Startup:"  + (System.currentTimeMillis() - Global.mStartLap));
            }

            // The cursor is closed whether or not any rows were read.
            if (cursor != null) {
                cursor.close();
            }
        }

        return queue;
    }

}
