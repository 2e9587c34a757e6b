/*
 * Opens cursors over MediaStore's external image, video and audio tables. Overloads that take only
 * a projection, with or without a sort order, query the whole table and return a cursor before its
 * first row. Overloads that take a file path look up the row whose DATA equals that path and
 * return it already on its first row, or null. The caller owns any cursor returned and must close
 * it.
 */
package com.pelridor.core.mediacursor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.skt.tcloud.lib.util.TimeStamp;
import com.skt.tcloud.lib.util.Util;

public class MediaCursor extends DatabaseCursor{
    private static final String TAG = MediaCursor.class.getSimpleName();
    
    public static MediaCursor createPhotoMediaCursor(Context context, final String[] projection){
        return new MediaCursor(context, Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
    }
    
    public static MediaCursor createPhotoMediaCursor(Context context, final String[] projection, final String sortOrder){
        return new MediaCursor(context, Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
    }

    public static MediaCursor createPhotoMediaCursor(Context context, final String filePath, final String[] projection){
        return createMediaCursor(context, Images.Media.EXTERNAL_CONTENT_URI, filePath, projection);
    }
    
    public static MediaCursor createVideoMediaCursor(Context context, final String[] projection){
        return new MediaCursor(context, Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
    }
    
    public static MediaCursor createVideoMediaCursor(Context context, final String[] projection, final String sortOrder){
        return new MediaCursor(context, Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
    }

    public static MediaCursor createVideoMediaCursor(Context context, final String filePath, final String[] projection){
        return createMediaCursor(context, Video.Media.EXTERNAL_CONTENT_URI, filePath, projection);
    }
    
    public static MediaCursor createAudioMediaCursor(Context context, final String[] projection){
        return new MediaCursor(context, Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
    }
    
    public static MediaCursor createAudioMediaCursor(Context context, final String[] projection, final String sortOrder){
        return new MediaCursor(context, Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
    }

    public static MediaCursor createAudioMediaCursor(Context context, final String filePath, final String[] projection){
        return createMediaCursor(context, Audio.Media.EXTERNAL_CONTENT_URI, filePath, projection);
    }
    
    /**
     * Returns null when the query returns null or matches nothing. In the empty case it closes the
     * cursor first, so only a returned cursor needs closing.
     */
    public static MediaCursor createMediaCursor(Context context, final Uri uri, final String filePath, final String[] projection){
        
        final String selecton = MediaStore.MediaColumns.DATA + "=?";
        
        TimeStamp timeStamp =  Util.startSpeedCheck();
        // String.valueOf turns a null filePath into the text "null", so the argument array never
        // holds a null. The timing covers only the query.
        Cursor cursor = context.getContentResolver().query(uri, projection, selecton, new String[] { String.valueOf(filePath) }, null);
        Util.stopSpeedCheck(timeStamp, "media cursor query time");
        
        MediaCursor mediaCursor = null;
        
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                // The cursor is already on its first row, so MediaFactory's later moveToFirst
                // keeps it on that row.
                mediaCursor = new MediaCursor(cursor);            
            }else{
                Log.w(TAG, "cursor is empty, file : " + filePath);
                cursor.close();
            }
        } else {
            Log.w(TAG, "query fail, file : " + filePath);
        }

        return mediaCursor;
    }

    protected MediaCursor(Cursor cursor) {
        super(cursor);
    }
    
    protected MediaCursor(Context context, final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // Returns the cursor before its first row. If query returns null, the wrapper's
        // isValidCursor is false.
        super(context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder));
    }

}
