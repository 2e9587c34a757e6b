/*
 * Lists the kinds of content the library handles and maps each to its protocol media type, server
 * type code, local media objects and cursors, table name and default group tags. PHOTO, MUSIC and
 * VIDEO have local factories, cursors, table names and server codes in both directions. DOCUMENT
 * has a protocol type and a list and is parsed from code "4", but has no local factory or table.
 * SUBTITLE, DIRECTORY and MUSIC_ALBUM have no protocol type and give null or empty results from
 * most mapping methods.
 */
package com.skt.tcloud.lib.metadata;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.pelridor.core.mediacursor.AudioMedia;
import com.pelridor.core.mediacursor.BaseMedia;
import com.pelridor.core.mediacursor.MediaCursor;
import com.pelridor.core.mediacursor.MediaFactory;
import com.pelridor.core.mediacursor.PhotoMedia;
import com.pelridor.core.mediacursor.VideoMedia;
import com.pelridor.lib.medialibrary.tagmanager.ChannelType;
import com.pelridor.lib.medialibrary.tagmanager.TagInfo;
import com.skt.tcloud.lib.network.protocol.data.MediaMetaType;

import java.io.File;
import java.util.ArrayList;

public enum MetadataType {
    PHOTO(MediaMetaType.PHOTO),
    MUSIC(MediaMetaType.MUSIC),
    VIDEO(MediaMetaType.VIDEO),
    DOCUMENT(MediaMetaType.ETC),
    SUBTITLE(null),
    DIRECTORY(null),
    MUSIC_ALBUM(null);

    /**
     * Media type sent in server requests; null for SUBTITLE, DIRECTORY and MUSIC_ALBUM.
     */
    public final MediaMetaType protocolMediaType;

    private MetadataType(MediaMetaType protocolMediaType) {
        this.protocolMediaType = protocolMediaType;
    }

    /**
     * Only PHOTO, MUSIC and VIDEO count as media; every other constant, DOCUMENT included, is a
     * general file.
     */
    public boolean isMediaFile() {
        return (this == PHOTO || this == MUSIC || this == VIDEO) ? true : false;
    }

    public boolean isGeneralFile() {
        return !isMediaFile();
    }

    /**
     * Returns the shared list for this type; SUBTITLE, DIRECTORY and MUSIC_ALBUM give null.
     */
    public MetadataList getMetadataList() {
        MetadataList dataList = null;

        switch (this) {
            case PHOTO:
                dataList = MetadataList.PHOTO;
                break;
            case MUSIC:
                dataList = MetadataList.AUDIO;
                break;
            case VIDEO:
                dataList = MetadataList.VIDEO;
                break;
            case DOCUMENT:
                dataList = MetadataList.DOCUMENT;
                break;
        }
        return dataList;
    }

    /**
     * Synchronized on the enum constant, so path-based creations for the same type run one at a
     * time; non-media types return null.
     */
    public synchronized BaseMedia newMediaFile(Context context, String path) {
        BaseMedia mediaFile = null;

        switch (this) {
            case PHOTO:
                mediaFile = new MediaFactory(context).createPhotoMedia(path);
                break;
            case MUSIC:
                mediaFile = new MediaFactory(context).createAudioMedia(path);
                break;
            case VIDEO:
                mediaFile = new MediaFactory(context).createVideoMedia(path);
                break;
        }
        return mediaFile;
    }

    /**
     * Cursor-based variant of the factory call; it is not synchronized, and non-media types return
     * null.
     */
    public BaseMedia newMediaFile(Context context, MediaCursor cursor) {
        BaseMedia mediaFile = null;

        switch (this) {
            case PHOTO:
                mediaFile = new MediaFactory(context).createPhotoMedia(cursor);
                break;
            case MUSIC:
                mediaFile = new MediaFactory(context).createAudioMedia(cursor);
                break;
            case VIDEO:
                mediaFile = new MediaFactory(context).createVideoMedia(cursor);
                break;
        }
        return mediaFile;
    }

    /**
     * Opens a cursor over the local media of this type, using that media class's projection; null
     * for the other types.
     */
    public MediaCursor newMediaCursor(Context context) {
        MediaCursor cursor = null;

        switch (this) {
            case PHOTO:
                cursor = MediaCursor.createPhotoMediaCursor(context, PhotoMedia.PROJECTION);
                break;
            case MUSIC:
                cursor = MediaCursor.createAudioMediaCursor(context, AudioMedia.PROJECTION);
                break;
            case VIDEO:
                cursor = MediaCursor.createVideoMediaCursor(context, VideoMedia.PROJECTION);
                break;
        }
        return cursor;
    }

    /**
     * A code not listed here gives null, and a null argument throws NullPointerException because
     * equals is called on it.
     */
    public static MetadataType valueOfProtocolString(String protocolString) {
        MetadataType result = null;
        if (protocolString.equals("1")) {
            result = MUSIC;
        } else if (protocolString.equals("2")) {
            result = VIDEO;
        } else if (protocolString.equals("3")) {
            result = PHOTO;
        } else if (protocolString.equals("4")) {
            result = DOCUMENT;
        }

        return result;
    }

    /**
     * Reverses valueOfProtocolString for the three media kinds only; DOCUMENT and the rest give an
     * empty string. So MUSIC gives "1", but DOCUMENT does not give "4".
     */
    public String getString() {
        String val = "";
        switch (this) {
            case PHOTO:
                val = "3";
                break;
            case MUSIC:
                val = "1";
                break;
            case VIDEO:
                val = "2";
                break;
        }
        return val;
    }

    /**
     * Anything that is not a regular file, including a missing path, counts as DIRECTORY. For
     * files, the text after the last dot is the extension; with no dot, lastIndexOf gives -1 and
     * the whole name is used. Example: "Song.MP3" gives "mp3", MimeTypeMap gives "audio/mpeg", the
     * part before the slash is "audio", so the result is MUSIC. An unknown extension stays
     * DOCUMENT.
     */
    public static MetadataType valuesOf(File file) {
        MetadataType result = null;

        if (!file.isFile()) {
            result = DIRECTORY;
        } else {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
            String type = mime.getMimeTypeFromExtension(ext);
            result = DOCUMENT;
            if (type != null) {
                type = type.split("/")[0];
                if (type.equalsIgnoreCase("image"))
                    result = PHOTO;
                else if (type.equalsIgnoreCase("video"))
                    result = VIDEO;
                else if (type.equalsIgnoreCase("audio"))
                    result = MUSIC;
            }
        }

        return result;
    }

    /**
     * Table name for each media kind; null for every other type.
     */
    public String getMetadataTableName() {
        String tableName = null;
        switch (this) {
            case PHOTO:
                tableName = "images";
                break;
            case MUSIC:
                tableName = "audio_meta";
                break;
            case VIDEO:
                tableName = "video";
                break;
        }
        return tableName;
    }

    /**
     * Builds the default groups in a fixed order: the all-items group first, then the channel
     * groups. PHOTO gets three entries and every other type gets two.
     */
    public TagInfo[] getDefaultGroupTagInfos() {
        ArrayList<TagInfo> list = new ArrayList<TagInfo>();

        list.add(TagInfo.createAllGroupTagInfo(this));

        // 싸이월드의 경우 사진 카테고리에만 노출함.
        if (this.equals(MetadataType.PHOTO))
            list.add(TagInfo.createSpecialGroupTagInfo(this, ChannelType.CYWORLD.getTypeCode()));
        // 네이트의 경우 모든 카테고리에 노출함.
        list.add(TagInfo.createSpecialGroupTagInfo(this, ChannelType.NATE.getTypeCode()));

        return list.toArray(new TagInfo[list.size()]);

    }

}
