/*
 * Holds one tag's server fields as an immutable value made through a fluent Builder. The builder
 * fills a private TagInfoParam, and build() passes it to the constructor, which copies every field
 * into the instance's own param. Setters called on the builder afterwards therefore never reach
 * tags already built. Static factories produce the empty NONE tag and synthetic "all" group tags.
 */
package com.pelridor.lib.medialibrary.tagmanager;

import com.skt.tcloud.lib.metadata.MetadataType;

public class TagInfo {
    /**
     * Built with no setters, so its strings are empty and its media and tag types are null; both
     * isMediaTag and isGroupTag return false for it.
     */
    public static final TagInfo NONE = new Builder().build();

    /**
     * Same as a special group tag under the TCLOUD channel code "0", giving an "all" group for the
     * given media type.
     */
    public static TagInfo createAllGroupTagInfo(MetadataType mediaType) {
        return createSpecialGroupTagInfo(mediaType, ChannelType.TCLOUD.getTypeCode());
    }

    /**
     * Fixes tag type GROUP and group tag id "all"; id and name are left as empty strings.
     */
    public static TagInfo createSpecialGroupTagInfo(MetadataType mediaType, String channelCode) {
        return new TagInfo.Builder()
                .setMediaType(mediaType)
                .setTagType(TagType.GROUP)
                .setChannelCode(channelCode)
                .setGroupTagId("all")
                .build();
    }

    /**
     * Each instance owns this holder, which is filled once in the constructor and only read
     * afterwards.
     */
    private final TagInfoParam param = new TagInfoParam();

    public static class Builder {
        /**
         * One holder per builder; calling build() twice gives two independent tags with the same
         * values, because the constructor copies fields.
         */
        private TagInfoParam param = new TagInfoParam();

        public Builder setId(String id) {
            param.id = id;
            return this;
        }

        public Builder setName(String name) {
            param.name = name;
            return this;
        }

        public Builder setMediaType(MetadataType mediaType) {
            param.mediaType = mediaType;
            return this;
        }

        public Builder setRegDate(String regDate) {
            param.regDate = regDate;
            return this;
        }

        public Builder setModDate(String modDate) {
            param.modDate = modDate;
            return this;
        }

        public Builder setSearchDate(String searchDate) {
            param.searchDate = searchDate;
            return this;
        }

        public Builder setRegCount(String regCount) {
            param.regCount = regCount;
            return this;
        }

        public Builder setTagType(TagType tagType) {
            param.tagType = tagType;
            return this;
        }

        public Builder setGroupTagId(String groupTagId) {
            param.groupTagId = groupTagId;
            return this;
        }

        public Builder setChannelCode(String channelCode) {
            param.channelCode = channelCode;
            return this;
        }

        public Builder setThumbnailId(String thumbnailId) {
            param.thumbnailId = thumbnailId;
            return this;
        }

        public Builder setThumbnailPath(String thumbnailPath) {
            param.thumbnailPath = thumbnailPath;
            return this;
        }

        public TagInfo build() {
            return new TagInfo(this.param);
        }
    }

    /**
     * Copies field by field rather than keeping the builder's holder, which the builder may go on
     * changing.
     */
    private TagInfo(TagInfoParam param) {
        this.param.id = param.id;
        this.param.name = param.name;
        this.param.mediaType = param.mediaType;
        this.param.regDate = param.regDate;
        this.param.modDate = param.modDate;
        this.param.searchDate = param.searchDate;
        this.param.regCount = param.regCount;
        this.param.tagType = param.tagType;
        this.param.groupTagId = param.groupTagId;
        this.param.channelCode = param.channelCode;
        this.param.thumbnailId = param.thumbnailId;
        this.param.thumbnailPath = param.thumbnailPath;
    }

    public String getId() {
        return param.id;
    }

    public String getName() {
        return param.name;
    }

    public MetadataType getMediaType() {
        return param.mediaType;
    }

    public String getRegDate() {
        return param.regDate;
    }

    public String getModDate() {
        return param.modDate;
    }

    public String getSearchDate() {
        return param.searchDate;
    }

    public String getRegCount() {
        return param.regCount;
    }

    public TagType getTagType() {
        return param.tagType;
    }

    public String getGroupTagId() {
        return param.groupTagId;
    }

    public String getChannelCode() {
        return param.channelCode;
    }

    public String getThumbnailId() {
        return param.thumbnailId;
    }

    public String getThumbnailPath() {
        return param.thumbnailPath;
    }

    /**
     * Reference comparison is enough for enum constants; a null tag type makes both this check and
     * isGroupTag false.
     */
    public boolean isMediaTag() {
        return param.tagType == TagType.MEDIA;
    }

    public boolean isGroupTag() {
        return param.tagType == TagType.GROUP;
    }

    /**
     * Unset strings default to empty rather than null, so getters return empty strings unless a
     * setter was given null; media type and tag type default to null.
     */
    private static class TagInfoParam {
        private String id = "";
        private String name = "";
        private MetadataType mediaType = null;
        private String regDate = "";
        private String modDate = "";
        private String searchDate = "";
        private String regCount = "";
        private TagType tagType = null;
        private String groupTagId = "";
        private String channelCode = "";
        private String thumbnailId = "";
        private String thumbnailPath = "";
    }
}
