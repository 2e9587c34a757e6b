/*
 * Read-only view of one playable feed entry: identifiers, titles, artist and album names,
 * thumbnail, play and lyrics URLs, duration and an adult-content flag.
 */
package com.almero.multimedia.data;

/**
 * Feed Items Interface
 *
 */

public interface FeedItem {

    public String getItemId();
    public String getThumbUrl();
    public String getTitle();
    public String getDuration();
    public String getDefaultPlayUrl();
    public String getUploader();
    public boolean isAdultContents();
    public String getArtistId();
    public String getAlbumId();
    public String getArtistName();
    public String getAlbumName();
    public String getWebLyricsURL();
}
