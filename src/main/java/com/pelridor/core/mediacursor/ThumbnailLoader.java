/*
 * Loads small bitmaps for media rows. Photos and videos use MediaStore micro thumbnails keyed by
 * row id, while audio looks up the album's art file path and decodes that file. Each call runs its
 * own lookup, and the instance holds only the context.
 */
package com.pelridor.core.mediacursor;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.skt.tcloud.lib.util.LogUtil;

import java.io.File;

public class ThumbnailLoader {

    private Context context;
    
    private  static String TAG = ThumbnailLoader.class.getSimpleName();

    public ThumbnailLoader(Context context) {
        this.context = context;
    }

    public Bitmap getPhotoThumbnail(long id) {
        return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
    }
    
    /**
     * Returns null when the album has no art path or the file at that path no longer exists.
     */
    public Bitmap getMusicThumbnail(long albumId) {
        
        Bitmap thumbnail = null;
        String albumArtPath = getMusicThumbnailPath(albumId);
        
        if (albumArtPath != null && new File(albumArtPath).exists()) {
            final BitmapFactory.Options option = new BitmapFactory.Options();
            // inSampleSize 2 decodes at half the width and half the height, so a 600x600 cover
            // becomes 300x300, a quarter of the pixels.
            option.inSampleSize = 2;
            thumbnail = BitmapFactory.decodeFile(albumArtPath, option);
        }
        
        return thumbnail;
    }

    public Bitmap getVideoThumbnail(long id) {
        return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
    }

    private String getMusicThumbnailPath(long albumId){
        
        // For albumId 5 this is the albums table URI + "/5", one album row.
        Uri albumArtUri = ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId);
        Cursor thumbnailCursor = null;
        
        try {
            thumbnailCursor = context.getContentResolver().query(albumArtUri, new String[] { MediaStore.Audio.Albums.ALBUM_ART }, null, null, null);    
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage());
        }

        String thumbnailPath = null;
        
        if(thumbnailCursor != null){
            if(thumbnailCursor.moveToFirst()) { 
                // Column 0 is ALBUM_ART per the projection, and its value can be null when the
                // album has no art.
                thumbnailPath = thumbnailCursor.getString(0); 
                thumbnailCursor.close(); 
            }
        }
        
        return thumbnailPath;

    }
}
