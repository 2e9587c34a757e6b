/*
 * Keeps a list of Metadata records tagged with one MetadataType, including one shared static list
 * per type. Lookups go by contents id, and the table name comes from the type.
 */
package com.skt.tcloud.lib.metadata;

import com.skt.tcloud.lib.concorrent.DataList;

public class MetadataList extends DataList<Metadata> {

    /**
     * These instances are shared by every caller in the process, so any change made through one is
     * seen everywhere it is used.
     */
    public static MetadataList PHOTO = new MetadataList(MetadataType.PHOTO);
    public static MetadataList AUDIO = new MetadataList(MetadataType.MUSIC);
    public static MetadataList VIDEO = new MetadataList(MetadataType.VIDEO);
    public static MetadataList DOCUMENT = new MetadataList(MetadataType.DOCUMENT);

    private MetadataType type;

    public MetadataList(MetadataType type) {
        this.type = type;
    }

    public MetadataType getType() {
        return this.type;
    }


    /**
     * Scans datas in order and returns the first record whose id equals contents_id, or null when
     * none match, including when contents_id is null.
     */
    public Metadata findMetadata(String contents_id) {
        Metadata findMetadata = null;
        for (Metadata data : datas) {
            if (data.id.equals(contents_id)) {
                findMetadata = data;
                break;
            }
        }
        return findMetadata;
    }

    /**
     * Asks the list's type for its table name.
     */
    public String getTableName() {
       return type.getMetadataTableName();
    }
}
