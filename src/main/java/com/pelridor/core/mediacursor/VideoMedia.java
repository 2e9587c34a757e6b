/*
 * Represents a video row as the shared fields plus duration, resolution and capture date. These
 * three fields are final and are set once by the cursor constructor. Thumbnails are looked up by
 * row id.
 */
package com.pelridor.core.mediacursor;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class VideoMedia extends BaseMedia {
    
    /**
     * DATE_TAKEN comes from Images.Media; since every value is read by name, this selects the
     * column with that name in the video table.
     */
    public static final String[] PROJECTION = new String[] {          
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Video.VideoColumns.RESOLUTION,
            MediaStore.Images.Media.DATE_TAKEN
    };

    /**
     * Final fields, with no no-arg constructor, so every VideoMedia is built from a cursor row.
     */
    public final long duration;
    public final String resolution;
    public final long dateTaken;

    public VideoMedia(MediaCursor mediaCursor) {
        super(mediaCursor);
        this.duration = mediaCursor.getLongFieldValue(MediaStore.Video.VideoColumns.DURATION);
        // A missing RESOLUTION column or a null value gives "".
        this.resolution = mediaCursor.getStringFieldValue(MediaStore.Video.VideoColumns.RESOLUTION);
        this.dateTaken = mediaCursor.getLongFieldValue(MediaStore.Images.Media.DATE_TAKEN);
    }
    
    @Override
    public Bitmap getThumbnailImage(Context context) {
        ThumbnailLoader thumbnailLoader = new ThumbnailLoader(context);
        return thumbnailLoader.getVideoThumbnail(id);
    }
}
