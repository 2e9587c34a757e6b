/*
 * Holds the five editable tag text fields (title, album, artist, genre, track) and a file path as
 * plain strings, and maps the integer type codes 1..5 to names. Subclasses set the protected
 * fields directly, and ID3NewTextDataV2 switches on these same codes to pick frame identifiers and
 * flags.
 */
package com.almero.parser.id3.data;

public abstract class Data {

    public static final int TYPE_TITLE = 1;
    public static final int TYPE_ALBUM = 2;
    public static final int TYPE_ARTIST = 3;
    public static final int TYPE_GENRE = 4;
    public static final int TYPE_TRACK = 5;

    protected String mTitle;
    protected String mAlbum;
    protected String mArtist;
    protected String mGenre;
    protected String mTrack;
    /**
     * Has no getter here; ID3Data sets it in its constructor and compares against it in checkPath.
     */
    protected String mPath;

    /**
     * Returns the upper-case name for a type code; any code outside 1..5, such as 0 or 6, gives
     * "NONE". ID3NewTextDataV2 uses it as a log prefix when it prints encoded frame bytes.
     */
    public static String getTypeString(int type) {
        String strType = "NONE";
        switch (type) {
        case TYPE_TITLE:
            strType = "TITLE";
            break;
        case TYPE_ALBUM:
            strType = "ALBUM";
            break;
        case TYPE_ARTIST:
            strType = "ARTIST";
            break;
        case TYPE_GENRE:
            strType = "GENRE";
            break;
        case TYPE_TRACK:
            strType = "TRACK";
            break;
        default:
            strType = "NONE";
            break;
        }
        return strType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        this.mArtist = artist;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String genre) {
        this.mGenre = genre;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String album) {
        this.mAlbum = album;
    }

    public String getTrack() {
        return mTrack;
    }

    public void setTrack(String track) {
        this.mTrack = track;
    }
    
}
