/*
 * Maps each media kind to a whole-table cursor, an object builder for one row, and a protocol
 * string code. ETC has neither a cursor nor an object, and both methods return null for it.
 */
package com.pelridor.core.mediacursor;

import android.content.Context;

import com.skt.tcloud.lib.network.protocol.data.MediaMetaType;

public enum MediaType {
    PHOTO, VIDEO, AUDIO, ETC;

    /**
     * The cursor must be on a row; for ETC this returns null without reading it.
     */
    public BaseMedia newMedia(MediaCursor mediaCursor) {
        BaseMedia media = null;
        switch (this) {
            case PHOTO:
                media = new PhotoMedia(mediaCursor);
                break;
            case VIDEO:
                media = new VideoMedia(mediaCursor);
                break;
            case AUDIO:
                media = new AudioMedia(mediaCursor);
                break;
            case ETC:
                break;
        }
        return media;
    }

    public MediaCursor newMediaCursor(Context context) {
        MediaCursor mediaCursor = null;
        switch (this) {
            case PHOTO:
                mediaCursor = MediaCursor.createPhotoMediaCursor(context, PhotoMedia.PROJECTION);
                break;
            case VIDEO:
                mediaCursor = MediaCursor.createVideoMediaCursor(context, VideoMedia.PROJECTION);
                break;
            case AUDIO:
                mediaCursor = MediaCursor.createAudioMediaCursor(context, AudioMedia.PROJECTION);
                break;
            case ETC:
                break;
        }
        return mediaCursor;
    }
    
    /**
     * PHOTO gives "3", VIDEO "2", AUDIO "1" and ETC "4". valueOfProtocolString maps the same
     * strings back, with "1" becoming MediaMetaType.MUSIC.
     */
    public String getMediaType() {
        String type;
        
        switch (this) {
            case PHOTO:
                type = "3";
                break;
            case VIDEO:
                type = "2";
                break;
            case AUDIO:
                type = "1";
                break;
            default:
                type = "4";
                break;
        }
        return type;
    }
    
    /**
     * Any other string returns null, and a null type throws NullPointerException at the first
     * equals call.
     */
    public static MediaMetaType valueOfProtocolString(String type) {
        
        MediaMetaType metaType = null;
        
        if (type.equals("1")) {
            metaType = MediaMetaType.MUSIC;
        } else if(type.equals("2")) {
            metaType = MediaMetaType.VIDEO;
        } else if(type.equals("3")) {
            metaType = MediaMetaType.PHOTO;
        } else if(type.equals("4")) {
            metaType = MediaMetaType.ETC;
        }
        
        return metaType;
    }
}
