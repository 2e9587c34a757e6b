/*
 * Request and response constants for a music ranking and search web API: the gateway and search
 * URLs, query parameter names, command names such as the ranking and info commands, two character
 * set names and the normal result code.
 */
package com.almero.multimedia.common;

public class DSRakData {

    public static final String DSRAK_JOBDT = "jobDT";
    public static final String DSRAK_METHOD = "method";
    public static final String DSRAK_PARAM = "param";

    public static final String DSRAK_ITIME = "itime";
    public static final String DSRAK_DFLT_URL = "http://masp.ollehmusic.com";
    public static final String DSRAK_DEFAULT_PARAM = "/partner/almero/api_gateway.asp";
    /**
     * Both composed URLs start with DSRAK_DFLT_URL, so changing that host moves the gateway and
     * search endpoints together.
     */
    public static final String DSRAK_GATEWAY_API_URL = DSRAK_DFLT_URL + DSRAK_DEFAULT_PARAM;
    public static final String DSRAK_SEARCH_URL = DSRAK_DFLT_URL + "/Search/j_Dc_Search_Song.asp";

    /**
     * Each command value is its own constant name as text (SONG_INFO holds the string SONG_INFO),
     * while the parameter keys are lowercase or camelCase names.
     */
    public static final String TODAY_RANKING = "TODAY_RANKING";
    public static final String WEEKMONTH_RANKING = "WEEKMONTH_RANKING";
    public static final String REALTIME_RANKING = "REALTIME_RANKING";
    public static final String DSRAK_API = "api";
    public static final String DSRAK_DATE_TYPE = "dateType";

    public static final String DSRAK_PAGE_NO = "pageno";
    public static final String DSRAK_PAGE_SIZE = "pageSize";

    public static final String DSRAK_ALBUM_ID = "album_Id";

    public static final String DSRAK_ARTIST_ID = "artist_Id";

    public static final String SONG_INFO = "SONG_INFO";
    public static final String DSRAK_SONG_ID = "song_Id";

    public static final String SEARCH = "SEARCH";
    public static final String DSRAK_SEARCH_QUERY = "searchQuery";
    public static final String DSRAK_SEARCH_CATE = "cate";
    public static final String DSRAK_SEARCH_SORT = "searchSort";
    public static final String DSRAK_SEARCH_SESSION = "searchSession";

    public static final String DSRAK_LIST_TYPE = "listtype";

    public static final String ALBUM_INFO = "ALBUM_INFO";

    public static final String ALBUM_SONGLIST = "ALBUM_SONGLIST";

    public static final String SERVICE_INFO = "SERVICE_INFO";

    public static final String LYRICS = "LYRICS";

    public static final String DSRAK_GENRECODE = "genrecode";
    public static final String DSRAK_LOWCODE = "lowcode";

    /**
     * Two different encodings are kept apart here, EUC-KR under CHARSET and UTF-8 under
     * REQ_CHARSET, so one cannot stand in for the other when encoding or decoding.
     */
    public static final String CHARSET = "EUC-KR";
    public static final String REQ_CHARSET = "UTF-8";

    public static final String DSRAK_SEPARATOR = "separator";

    public static class ErrorCode {
        /**
         * Being a String, this code must be compared with equals rather than ==, unlike the int
         * result codes in MelonData and UPlusData.
         */
        public static final String RESULT_NORMAL = "DP000";
    }
}
