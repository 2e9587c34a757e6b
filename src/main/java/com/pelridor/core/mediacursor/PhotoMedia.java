/*
 * Adds capture date and MIME type to the shared fields. The thumbnail comes from MediaStore and is
 * keyed by this row's id.
 */
package com.pelridor.core.mediacursor;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class PhotoMedia extends BaseMedia {

    /**
     * The first six columns are the shared ones BaseMedia reads; the last two are read by the
     * constructor below.
     */
    public static final String[] PROJECTION = new String[]{
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_ADDED,
            
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.MIME_TYPE
    };
    
    public long dateTaken;
    public String mimeType;
    
    public PhotoMedia() {
        
    }
    
    public PhotoMedia(MediaCursor mediaCursor) {
        super(mediaCursor);
        this.dateTaken = mediaCursor.getLongFieldValue(MediaStore.Images.Media.DATE_TAKEN);
        this.mimeType = mediaCursor.getStringFieldValue(MediaStore.Images.Media.MIME_TYPE);
    }
    
    @Override
    public Bitmap getThumbnailImage(Context context) {
        ThumbnailLoader thumbnailLoader = new ThumbnailLoader(context);
        // The thumbnail is keyed by row id. An object built with the no-arg constructor still has
        // id 0 unless a caller sets it.
        return thumbnailLoader.getPhotoThumbnail(id);
    }
}
