/*
 * Holds music details for one Metadata, filled either by the server loader or from a local
 * AudioMedia, and reads back display text with fallbacks. The owning Metadata is fixed at
 * construction and is used only for the title fallback.
 */
package com.skt.tcloud.lib.metadata;

import com.pelridor.core.mediacursor.AudioMedia;
import com.skt.tcloud.lib.util.Util;

public class MusicSpec {
    private static final String LOG_TAG = MusicSpec.class.getSimpleName();
    public String id = "";
    public String albumid = "";
    public String title = "";
    public String genre = "";
    public String audioCodec = "";
    public String duration = "";
    public String productYear = "";
    public String albumName = "";
    public String audioQuality = "";
    public String singer = ""; // artist
    public String trackNumber = "";
    public long durationLong = 0;
    public String sndqty = "";
    public String bitRate = "";
    public String chnlMode = "";
    public int year = 0;
    public int isMusic = 0;
    public final Metadata metadata;

    public MusicSpec(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * A null media leaves every field unchanged. Otherwise numeric values are also stored as text,
     * e.g. a year of 2010 gives productYear "2010".
     */
    public void fromMedia(AudioMedia media) {
        if (media != null) {
            this.title = media.title;
            this.genre = media.genre;
            this.durationLong = media.duration;
            this.duration = Util.getDuration(media.duration);
            this.productYear = Integer.toString(media.year);
            this.albumName = media.album;
            this.singer = media.artist;
            this.year = media.year;
            this.isMusic = media.isMusic;
            this.id = Long.toString(media.id);
            this.albumid = Long.toString(media.albumId);
            this.trackNumber = Integer.toString(media.track);
        }
    }

    /**
     * Falls back from this title to the owning Metadata's name, then to a fixed placeholder when
     * both are null or empty.
     */
    public String getTitle() {
        String title = this.title;

        if (title == null || title.length() == 0) {
            if (metadata.name != null && metadata.name.length() > 0)
                title = metadata.name;
            else
                title = "알 수 없는 제목";
        }
        return title;
    }

    /**
     * A null or empty singer gives a fixed placeholder instead.
     */
    public String getSinger() {
        String singer = this.singer;
        if (singer == null || singer.length() == 0)
            singer = "알 수 없는 아티스트";
        return singer;
    }

}
