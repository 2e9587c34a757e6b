/*
 * Builds one media object either from a cursor the caller has positioned or from a file path. The
 * path overloads open a cursor with the type's PROJECTION, build from its first row, close it, and
 * return null when the query fails or finds no row.
 */
package com.pelridor.core.mediacursor;

import android.content.Context;

public class MediaFactory {

    private Context context;
    
    public MediaFactory(Context context) {
        this.context = context;
    }
    
    /**
     * Reads only the current row and does not close the cursor; the caller still owns it.
     */
    public PhotoMedia createPhotoMedia(MediaCursor mediaCursor){
        return new PhotoMedia(mediaCursor);
    }
    
    public PhotoMedia createPhotoMedia(final String filePath){
        
        PhotoMedia photoMedia = null;
        MediaCursor mediaCursor = MediaCursor.createPhotoMediaCursor(context, filePath, PhotoMedia.PROJECTION);
        
        if(mediaCursor != null){
            // createMediaCursor returns only cursors already on a first row, so this is true for
            // any non-null cursor from it.
            if(mediaCursor.moveToFirst() == true){
                photoMedia = this.createPhotoMedia(mediaCursor);
            }
            // Closed right after building; this works because the constructors copy values out of
            // the row and keep no reference to the cursor.
            mediaCursor.close();
        }
        
        return photoMedia;
    }
    
    public VideoMedia createVideoMedia(MediaCursor mediaCursor){
        return new VideoMedia(mediaCursor);
    }
    
    public VideoMedia createVideoMedia(final String filePath){
        
        VideoMedia videoMedia = null;
        MediaCursor mediaCursor = MediaCursor.createVideoMediaCursor(context, filePath, VideoMedia.PROJECTION);
        
        if(mediaCursor != null){
            if(mediaCursor.moveToFirst() == true){
                videoMedia = this.createVideoMedia(mediaCursor);
            }
            mediaCursor.close();
        }
        
        return videoMedia;
    }

    public AudioMedia createAudioMedia(MediaCursor mediaCursor){
        return new AudioMedia(mediaCursor);
    }
    
    public AudioMedia createAudioMedia(final String filePath){
        
        AudioMedia audioMedia = null;
        // The AudioMedia constructor also runs genre queries, so this path costs more queries than
        // the photo and video paths.
        MediaCursor mediaCursor = MediaCursor.createAudioMediaCursor(context, filePath, AudioMedia.PROJECTION);
        
        if(mediaCursor != null){
            if(mediaCursor.moveToFirst() == true){
                audioMedia = this.createAudioMedia(mediaCursor);
            }
            mediaCursor.close();
        }
        
        return audioMedia;
    }
}
