/*
 * Holds the columns every MediaStore row shares and leaves thumbnail loading to each subclass. The
 * fields are filled in one of two ways: by the cursor constructor, or by MediaCreator.crateMedia
 * after a no-arg constructor.
 */
package com.pelridor.core.mediacursor;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public abstract class BaseMedia {

    public long id;
    public String path;
    public String name;
    public String title;
    public long size;
    public long date;
    
    public BaseMedia(){
        
    }

    /**
     * Reads by column name from the cursor's current row, so the cursor must already be positioned
     * on a row.
     */
    public BaseMedia(MediaCursor mediaCursor) {
        this.id = mediaCursor.getLongFieldValue(MediaStore.MediaColumns._ID);
        this.path = mediaCursor.getStringFieldValue(MediaStore.MediaColumns.DATA);
        this.name = mediaCursor.getStringFieldValue(MediaStore.MediaColumns.DISPLAY_NAME);
        this.title = mediaCursor.getStringFieldValue(MediaStore.MediaColumns.TITLE);
        this.size = mediaCursor.getLongFieldValue(MediaStore.MediaColumns.SIZE);
        this.date = mediaCursor.getLongFieldValue(MediaStore.MediaColumns.DATE_ADDED);
    }
    
    public abstract Bitmap getThumbnailImage(Context context); 
}
