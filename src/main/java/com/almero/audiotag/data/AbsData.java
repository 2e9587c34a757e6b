/*
 * Defines the integer codes for tag fields (title, artist, album, genre, track, lyrics, year,
 * comment, and -1 for unknown) that Data and VorbisCommentData inherit. getTypeString turns a code
 * into its upper-case name for display or logging, and returns "UNKNOWN" for -1 and for any value
 * outside 1 to 8. The class is package-private, so code outside the data package sees these
 * constants only through its subclasses.
 */
package com.almero.audiotag.data;

abstract class AbsData {
    public static final int TYPE_UNKNOWN	= -1;
    public static final int TYPE_TITLE 		= 1;
    public static final int TYPE_ARTIST 	= 2;
    public static final int TYPE_ALBUM 		= 3;
    public static final int TYPE_GENRE 		= 4;
    public static final int TYPE_TRACK 		= 5;
    public static final int TYPE_LYRICS 	= 6;
    public static final int TYPE_YEAR 		= 7;
    public static final int TYPE_COMMENT 	= 8;
	
    public static String getTypeString(int type) {
        String typeString = "UNKNOWN";

        switch ( type ) {
            case TYPE_TITLE:
                    typeString = "TITLE";
                    break;

            case TYPE_ARTIST:
                    typeString = "ARTIST";
                    break;

            case TYPE_ALBUM:
                    typeString = "ALBUM";
                    break;

            case TYPE_GENRE:
                    typeString = "GENRE";
                    break;

            case TYPE_TRACK:
                    typeString = "TRACK";
                    break;

            case TYPE_LYRICS:
                    typeString = "LYRICS";
                    break;

            case TYPE_YEAR:
                    typeString = "YEAR";
                    break;

            case TYPE_COMMENT:
                    typeString = "COMMENT";
                    break;
                    
            default:
                    break;
        }
        return typeString;
    }
}
