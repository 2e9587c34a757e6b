package com.almero.app.music.common;

import android.webkit.MimeTypeMap;

/**
 * Media file type helpers.
 */
public class MediaFile {
    /** The file extension the platform knows for mimeType (e.g. "mp3" for audio/mpeg), or null. */
    public static String getFileExtensionForMimeType(String mimeType) {
        return (mimeType == null) ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }
}
