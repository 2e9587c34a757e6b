/*
 * Holds photo details, filled from a local PhotoMedia.
 */
package com.skt.tcloud.lib.metadata;

import android.graphics.BitmapFactory;

import com.pelridor.core.mediacursor.PhotoMedia;

public class PhotoSpec {
    public String title = "";
    public long dateTaken;
    public String resolution = "";

    public void fromMedia(PhotoMedia media) {
        if (media != null) {
            this.title = media.title;
            this.resolution = getResolution(media.path);
        }
    }

    /**
     * Reads only the image bounds, so no pixels are decoded, and formats them as width x height,
     * e.g. "4000x3000".
     */
    private String getResolution(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return String.format("%dx%d", options.outWidth, options.outHeight);
    }
}
