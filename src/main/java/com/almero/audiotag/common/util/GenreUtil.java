package com.almero.audiotag.common.util;

/**
 * The ID3v1 genre table (the genre byte is the index, with the Winamp extensions) and the
 * conversions between ID3v2 genre text such as "(17)" and names such as "Rock".
 */
public class GenreUtil {

    public static final String[] mGenreList = {
        "Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge", "Hip-Hop",
        "Jazz", "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap",
        "Reggae", "Rock", "Techno", "Industrial", "Alternative", "Ska", "Death Metal", "Pranks",
        "Soundtrack", "Euro-Techno", "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk", "Fusion", "Trance",
        "Classical", "Instrumental", "Acid", "House", "Game", "Sound Clip", "Gospel", "Noise",
        "AlternRock", "Bass", "Soul", "Punk", "Space", "Meditative", "Instrumental Pop", "Instrumental Rock",
        "Ethnic", "Gothic", "Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance", "Dream",
        "Southern Rock", "Comedy", "Cult", "Gangsta", "Top 40", "Christian Rap", "Pop/Funk", "Jungle",
        "Native American", "Cabaret", "New Wave", "Psychadelic", "Rave", "Showtunes", "Trailer", "Lo-Fi",
        "Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical", "Rock & Roll", "Hard Rock",
        "Folk", "Folk-Rock", "National Folk", "Swing", "Fast Fusion", "Bebob", "Latin", "Revival",
        "Celtic", "Bluegrass", "Avantgarde", "Gothic Rock", "Progressive Rock", "Psychedelic Rock", "Symphonic Rock", "Slow Rock",
        "Big Band", "Chorus", "Easy Listening", "Acoustic", "Humour", "Speech", "Chanson", "Opera",
        "Chamber Music", "Sonata", "Symphony", "Booty Bass", "Primus", "Porn Groove", "Satire", "Slow Jam",
        "Club", "Tango", "Samba", "Folklore", "Ballad", "Power Ballad", "Rhythmic Soul", "Freestyle",
        "Duet", "Punk Rock", "Drum Solo", "A capella", "Euro-House", "Dance Hall", "Goa", "Drum & Bass",
        "Club-House", "Hardcore", "Terror", "Indie", "BritPop", "Negerpunk", "Polsk Punk", "Beat",
        "Christian Gangsta Rap", "Heavy Metal", "Black Metal", "Crossover", "Contemporary Christian", "Christian Rock", "Merengue", "Salsa",
        "Thrash Metal", "Anime", "JPop", "Synthpop"
    };

    /**
     * "(17)", "17" and "(17)" followed by nothing give the table name, "(17)Eurorock" gives its
     * refinement "Eurorock", "(RX)" and "(CR)" give "Remix" and "Cover". Other text, and numbers
     * outside the table, are returned as they are.
     */
    public static String getGenreString(String genre) {
        if (genre == null) return null;
        String text = genre.trim();
        String number = text;
        String refinement = "";
        if (text.startsWith("(")) {
            int end = text.indexOf(')');
            if (end < 0) return genre;
            number = text.substring(1, end);
            refinement = text.substring(end + 1).trim();
            if (number.equals("RX")) return refinement.length() > 0 ? refinement : "Remix";
            if (number.equals("CR")) return refinement.length() > 0 ? refinement : "Cover";
        }
        int index;
        try {
            index = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return genre;
        }
        if (refinement.length() > 0) return refinement;
        if (index < 0 || index >= mGenreList.length) return genre;
        return mGenreList[index];
    }

    /**
     * The table index of a genre name (case is ignored) as a string, e.g. "Rock" gives "17".
     * Numeric genre text ("17", "(17)") gives its number; an unknown name gives null.
     */
    public static String getGenreNumber(String genre) {
        if (genre == null) return null;
        String text = genre.trim();
        for (int i = 0; i < mGenreList.length; i++) {
            if (mGenreList[i].equalsIgnoreCase(text)) return Integer.toString(i);
        }
        if (text.startsWith("(") && text.endsWith(")")) text = text.substring(1, text.length() - 1);
        try {
            int index = Integer.parseInt(text);
            return (index >= 0 && index < mGenreList.length) ? Integer.toString(index) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
