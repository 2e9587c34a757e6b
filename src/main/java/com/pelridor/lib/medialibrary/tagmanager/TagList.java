/*
 * A list of TagInfo for one tag type and media type, with linear lookups by name or id over the
 * inherited datas collection.
 */
package com.pelridor.lib.medialibrary.tagmanager;

import com.skt.tcloud.lib.concorrent.DataList;
import com.skt.tcloud.lib.metadata.MetadataType;

public class TagList extends DataList<TagInfo> {
    private TagType tagType;
    private MetadataType mediaType;

    public TagList(TagType tagType, MetadataType mediaType) {
        this.tagType = tagType;
        this.mediaType = mediaType;
    }

    public TagType getTagType() {
        return tagType;
    }

    public MetadataType getMediaType() {
        return mediaType;
    }

    /**
     * Scans the whole list without stopping, so when names repeat the last match is returned;
     * returns null when nothing matches. findById works the same way for ids.
     */
    public TagInfo findByName(String name) {
        TagInfo foundTagInfo = null;
        for (TagInfo tagInfo : datas) {
            if (tagInfo.getName().equals(name)) {
                foundTagInfo = tagInfo;
            }
        }
        return foundTagInfo;
    }

    public TagInfo findById(String id) {
        TagInfo foundTagInfo = null;
        for (TagInfo tagInfo : datas) {
            if (tagInfo.getId().equals(id)) {
                foundTagInfo = tagInfo;
            }
        }
        return foundTagInfo;
    }

    /**
     * Returns the first matching position, but returns 0 both when the first tag matches and when
     * no tag matches, so callers cannot tell those cases apart.
     */
    public int getIndexByName(String name) {
        int index = 0;
        for (int i=0; i<datas.size(); ++i) {
            TagInfo tagInfo = datas.get(i);
            if (tagInfo.getName().equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
