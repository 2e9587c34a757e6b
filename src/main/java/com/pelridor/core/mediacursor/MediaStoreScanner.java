/*
 * Walks every MediaType in declaration order, PHOTO, VIDEO, AUDIO, then ETC. For each type it
 * opens a whole-table cursor and passes one object per row to the listener.
 */
package com.pelridor.core.mediacursor;

import android.content.Context;

public class MediaStoreScanner {

    public void scan(Context context, MediaScanEventListener mediaScanEventListener) {
        
        for(MediaType mediaType : MediaType.values()) {

            MediaCursor mediaCursor = mediaType.newMediaCursor(context);        
            // ETC has no cursor
            if (mediaCursor == null) {
                continue;
            }
            try {
                // For an empty table, continue still runs the finally block, so the cursor is
                // closed.
                if (!mediaCursor.moveToFirst()) {
                    continue;
                }

                do {
                    // The listener is called on the caller's thread; an exception from it ends the
                    // scan, and the finally block still closes the cursor.
                    mediaScanEventListener.onScanMedia(mediaType.newMedia(mediaCursor));
                } while (mediaCursor.moveToNext());
            } finally {
                mediaCursor.close();
            }
        }
    }
    
    public interface MediaScanEventListener {
        public void onScanMedia (BaseMedia media);
    }
}
