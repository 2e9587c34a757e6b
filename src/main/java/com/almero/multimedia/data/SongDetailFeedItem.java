/*
 * Read-only view of one song's detail record, adding track and disc numbers and an issue date to
 * the usual identifiers, names, thumbnail, play URL, duration and adult flag.
 */
package com.almero.multimedia.data;

/**
 * Feed Items Interface
 *
 */

public interface SongDetailFeedItem {

    public String getTitle();
    public int getTrackNo();
    public int getDiskNo();
    public String getArtistName();
    public String getAlbumName();
    public String getArtistId();
    public String getAlbumId();
    public String getThumbUrl();
    public String getIssueDate();
    public String getItemId();
    public String getDefaultPlayUrl();
    public String getDuration();
    public boolean isAdultContents();
}
