/*
 * Constants for a music info web API that serves JSON in the EUC-KR charset. It holds full
 * endpoint URLs for lyrics, charts, searches and song, album and artist details, POST parameter
 * names with command values, and integer result codes.
 */
package com.almero.multimedia.common;

public class MelonData {

    public static final String CHARSET = "EUC-KR";

    public static class Url {
        /**
         * Each URL is a full literal built from neither DEFLT nor ALMERO_PATH, so editing those
         * two changes none of these. Every path ends in .json, and constant names keep their
         * spelling as written.
         */
        public static final String LYLICS = "http://m.melon.com/cds/support/skymusic/lyric_detailLyric.json";
        /**
         * Searches (SONG_SEARCH, ALBUM_SEARCH, ARTIST_SEARCH) and the four charts (REALTOP,
         * DAYTOP, WEEKTOP, ALBUMTOP) each have their own endpoint, and LYLICS and WEBLYLICS are
         * separate URLs for lyrics.
         */
        public static final String WEBLYLICS = "http://m.melon.com/cds/info/skymusic/info_getSongDtlUrl.json";
        public static final String SONG_SEARCH = "http://m.melon.com/cds/search/skymusic/search_searchSongList.json";
        public static final String REALTOP = "http://m.melon.com/cds/chart/skymusic/chartrealtime_realTimeChartList.json";
        public static final String DAYTOP = "http://m.melon.com/cds/chart/skymusic/chartdaliy_todayTop100List.json";
        public static final String WEEKTOP = "http://m.melon.com/cds/chart/skymusic/chartweekly_weekTop100List.json";
        public static final String ALBUMTOP = "http://m.melon.com/cds/chart/skymusic/chartalbum_albumTop20List.json";
        public static final String DETAIL_SONG = "http://m.melon.com/cds/album/skymusic/album_detailSongInfo.json";
        public static final String SERVICE_INFO = "http://m.melon.com/cds/info/skymusic/info_getNotice.json";
        public static final String RELRCOM = "http://m.melon.com/cds/album/skymusic/album_relatRecmSongList.json";
        public static final String AFFIL_ARTIST = "http://m.melon.com/cds/album/skymusic/album_detailAffiliatedArtistInfo.json";
        public static final String ALBUMLIST = "http://m.melon.com/cds/artist/skymusic/artist_detailArtistAlbumList.json";
        public static final String ALBUMSONGLIST = "http://m.melon.com/cds/album/skymusic/album_detailAlbumSongList.json";
        public static final String DETAIL_ALBUM = "http://m.melon.com/cds/album/skymusic/album_detailAlbumInfo.json";
        public static final String ALBUM_SEARCH = "http://m.melon.com/cds/search/skymusic/search_searchAlbumList.json";
        public static final String DETAIL_ARTIST = "http://m.melon.com/cds/album/skymusic/detail_detailArtistInfo.json";
        public static final String ARTIST_SEARCH = "http://m.melon.com/cds/search/skymusic/search_searchArtistList.json";

        /**
         * DEFLT matches the host at the start of every URL above, and ALMERO_PATH matches a path
         * segment in each, so moving to another host means editing each literal in step with these
         * two.
         */
        public static final String DEFLT = "http://m.melon.com";
        public static final String ALMERO_PATH = "skymusic";
    }

    public static class Post {
        /**
         * The keys are lowercase field names; the second group below holds command names whose
         * text differs from the Url constant of the same name.
         */
        public static final String KEY_PAGE = "page";
        public static final String KEY_CATEGORY = "category";
        public static final String KEY_RCNT = "rcnt";
        public static final String KEY_ABSIZE = "absize";
        public static final String KEY_ATSIZE = "atsize";
        public static final String KEY_SONGID = "songid";
        public static final String KEY_QUERY = "query";
        public static final String KEY_ALBUMID = "albumid";
        public static final String KEY_ARTISTID = "artistid";
        public static final String KEY_TARGET= "target";
        public static final String KEY_CTYPE = "ctype";
        public static final String KEY_CPID = "cpid";
        public static final String KEY_CPKEY = "cpkey";
        public static final String KEY_UKEY = "ukey";

        public static final String LYRICS = "";
        /**
         * Post.SONG_SEARCH holds a short command name, not a URL, so the same constant name in Url
         * and Post gives different values and must be qualified with its nested class.
         */
        public static final String SONG_SEARCH = "song_search";
        public static final String ALBUM_SEARCH = "album_search";
        public static final String ARTIST_SEARCH = "artist_search";
        public static final String REALTOP = "real_chart";
        public static final String DAYTOP = "day_top";
        public static final String WEEKTOP = "week_top";
        public static final String ALBUMTOP = "album_top";
        public static final String DETAIL_SONG = "detail_song";
    }

    public static class ErrorCode {
        /**
         * Zero means success and the rest fall in bands: 1000 system check, 3000 no search data,
         * 4000 to 4002 query errors on the field, CP and MDN, and 9000 connection error.
         */
        public static final int RESULT_NORMAL = 0;
        public static final int RESULT_SYSTEM_CHECK = 1000;
        public static final int RESULT_NO_SEARCH_DATA = 3000;
        public static final int RESULT_QUERY_FIELD_ERROR = 4000;
        public static final int RESULT_QUERY_CP_ERROR = 4001;
        public static final int RESULT_QUERY_MDN_ERROR = 4002;
        public static final int RESULT_CONNECTION_EEEOR = 9000;
    }
}
