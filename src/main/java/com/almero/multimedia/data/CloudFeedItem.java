/*
 * Read-only view of one cloud-stored music file, with every field, including size, duration and
 * bitrate, exposed as a string; CloudLiveFileList implements it.
 */
package com.almero.multimedia.data;

/**
 * CloudLive Feed Items Interface
 *
 */

public interface CloudFeedItem {

    public String getType();
    public String getAlbumImgURL();
    public String getFileName();
    public String getRegDT();
    public String getDuration();
    public String getBitRate();
    public String getArtistName();
    public String getFileSize();
    public String getDownLoadURL();
    public String getSongID();
    public String getAlbumTitle();
    public String getSongTitle();

}
