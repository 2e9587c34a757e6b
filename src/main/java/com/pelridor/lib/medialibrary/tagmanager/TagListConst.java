/*
 * String constants for tag records: query-parameter keys that TagListLoader uses when it encodes
 * tags as Uris, channel codes, and codes for media and tag types.
 */
package com.pelridor.lib.medialibrary.tagmanager;

import com.skt.tcloud.lib.metadata.MetadataType;

public class TagListConst {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String METADATA_TYPE = "metadataType";
    public static final String REG_DATE = "regdate";
    public static final String MOD_DATE = "modDate";
    public static final String SEARCH_DATE = "searchDate";
    public static final String TAG_TYPE = "tagType";
    public static final String GROUP_TAG_ID = "groupTagId";
    public static final String CHANNEL_CODE = "channelCode";
    public static final String THUMBNAIL_ID = "thumbnailId";
    public static final String THUMBNAIL_PATH = "thumbnailPath";

    /**
     * These match the codes ChannelType gives TCLOUD, NATE and MELON.
     */
    public static final String CHANNEL_CODE_TCLOUD = "0";
    public static final String CHANNEL_CODE_NATE = "1";
    public static final String CHANNEL_CODE_MELON = "2";

    /**
     * Derived from enum ordinals, so reordering the enum constants changes these strings.
     */
    public static final String METADATA_TYPE_PHOTO = String.valueOf(MetadataType.PHOTO.ordinal());
    public static final String METADATA_TYPE_MUSIC = String.valueOf(MetadataType.MUSIC.ordinal());
    public static final String METADATA_TYPE_VIDEO = String.valueOf(MetadataType.VIDEO.ordinal());

    /**
     * MEDIA has ordinal 0 and GROUP ordinal 1, giving "0" and "1", the same values as
     * TagType.protocolString as long as the constants keep their order.
     */
    public static final String TAG_TYPE_MEDIA = String.valueOf(TagType.MEDIA.ordinal());
    public static final String TAG_TYPE_GROUP = String.valueOf(TagType.GROUP.ordinal());
}
