/*
 * Declares a private column list matching PhotoMedia.PROJECTION: the six shared columns plus
 * capture date and MIME type.
 */
package com.pelridor.core.mediacursor;

import android.provider.MediaStore;

public class PhotoMediaCreator  {
    
    private static final String[] PROJECTION = new String[] {
        MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.DATA,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.TITLE,
        MediaStore.MediaColumns.SIZE,
        MediaStore.MediaColumns.DATE_ADDED,
        
        MediaStore.Images.Media.DATE_TAKEN,
        MediaStore.Images.Media.MIME_TYPE
};

}
