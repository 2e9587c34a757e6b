/*
 * String and integer constants for a cloud music sync service: preference names for the last sync
 * time, request trigger codes, XML tag names, request parameter names and server URLs. The nested
 * Url class builds the content and streaming addresses from two base hosts. The instance fields
 * form a content provider URI that ends in a token segment.
 */
package com.almero.multimedia.common;

import android.net.Uri;

public class CloudLiveData {
    public static final String CLOUDLIVE_SYNCDT_PREF = "cloudlive_syncdt_pref";

    public static final String KEY_SYNC_DT = "key_sync_dt";
    public static final String KEY_SYNC_DT_LAST = "key_sync_dt_last";
    /**
     * Seventeen digits, the same width as the yyyyMMddHHmmssSSS text that
     * CloudLiveSessionData.getLastDT produces, so a stored default and a freshly made value are
     * strings of equal length.
     */
    public static final String DEFAULT_LAST_SYNC_DT = "19700101000000000";

    /**
     * The normal trigger is 200, the same number as CloudGenericData.FEED_TYPE_CLOUDLIVE, so code
     * that mixes these two groups of codes cannot tell them apart by value.
     */
    public static final int CLOUDLIVE_REQ_NORMAL_TRIGGER = 200; 
    public static final int CLOUDLIVE_REQ_REFRESH_TRIGGER = 201;

    public static final String CLOUDLIVE_XML_HEADER_RESULTCODE = "resultCode";
    public static final String CLOUDLIVE_XML_HEADER_RESULTMESSAGE = "resultMessage";
    public static final String CLOUDLIVE_XML_HEADER_ACTIONURL = "actionUrl";
    public static final String CLOUDLIVE_XML_HEADER_SERVICEID = "serviceId";
    public static final String CLOUDLIVE_XML_HEADER_RESPONSETIME = "responseTime";
    public static final String CLOUDLIVE_XML_HEADER_SIZE = "size";
    public static final String CLOUDLIVE_XML_HEADER_LASTSYNCDTS = "lastSyncDts";
    public static final String CLOUDLIVE_XML_HEADER_FILELIST = "filelist";

    public static final String CLOUDLIVE_XML_ELEMENT_RESPONSE_HEADER = "responseHeader";
    public static final String CLOUDLIVE_XML_ELEMENT_RESPONSE_BODY = "entity";
    public static final String CLOUDLIVE_XML_ELEMENT_RESPONSE_ROW = "row";

    public static final String CLOUDLIVE_XML_BODY_CLOUDDT = "cloud_dt";
    public static final String CLOUDLIVE_XML_BODY_FILEID = "file_id";
    public static final String CLOUDLIVE_XML_BODY_FILESIZE = "file_size";
    public static final String CLOUDLIVE_XML_BODY_FILENAME = "file_name";
    public static final String CLOUDLIVE_XML_BODY_FILETYPE = "file_type";
    public static final String CLOUDLIVE_XML_BODY_SONGTITLE = "song_title";
    public static final String CLOUDLIVE_XML_BODY_ARTIST = "artist";
    public static final String CLOUDLIVE_XML_BODY_ALBUM = "album";
    public static final String CLOUDLIVE_XML_BODY_PLAYTIME = "playtime";
    public static final String CLOUDLIVE_XML_BODY_BITRATE = "bitrate";
    public static final String CLOUDLIVE_XML_BODY_GENRE = "genre";
    public static final String CLOUDLIVE_XML_BODY_DEVICEID = "deviceid";
    public static final String CLOUDLIVE_XML_BODY_ALBUMURL = "albumart_url";
    public static final String CLOUDLIVE_XML_BODY_ID = "id";
    public static final String CLOUDLIVE_XML_BODY_FILEURL = "fileurl";

    public static final String PARAMETER_ID = "ID";
    public static final String PARAMETER_P_CLOUD_DT = "P_CLOUD_DT";
    public static final String PARAMETER_KEY_DT = "key_dt";
    public static final String PARAMETER_TOKEN = "TOKEN";
    public static final String PARAMETER_SERVICEID = "serviceId";
    /**
     * PARAMETER_SERVICEID and PARAMETER_SERVICEID_VALUE form a fixed name and value pair, and
     * PARAMETER_SERVICEID has the same text as CLOUDLIVE_XML_HEADER_SERVICEID.
     */
    public static final String PARAMETER_SERVICEID_VALUE = "mediaContent";

    public static final String URL_CATEGORY = "50";
    public static final String URL_TAIL = "/list.rest";

    public static class Url {
        public static final String CLOUDLIVE_BASIC_URL = "https://cloud-mds.vegalive.co.kr:16749";
        /**
         * Built from CLOUDLIVE_BASIC_URL, so changing the base host moves the content path too;
         * the separate test host feeds no other constant.
         */
        public static final String MUSIC_CONTENTS = CLOUDLIVE_BASIC_URL + "/sync/media/";
        
        //for test
        public static final String test_url = "http://t-cloud-mds.vegalive.co.kr:8080";
        
        public static final String CLOUDLIVE_FILE_URL = "https://cloud-file.vegalive.co.kr:16749";
        
        //for test
        public static final String file_test_url = "http://t-cloud-file.vegalive.co.kr:8080";

        /**
         * This is CLOUDLIVE_FILE_URL plus a trailing slash, so text appended to it needs no
         * leading slash of its own.
         */
        public static final String STREAMING_URL = CLOUDLIVE_FILE_URL + "/";
    }

    /**
     * These six are instance fields, not static, so reading them needs a CloudLiveData object;
     * only ACCOUNT_TYPE below is static. CONTENT_URI puts the content scheme in front of
     * AUTHORITY, and SKYUNIFIEDLOGIN_TOKEN_URI appends the single path segment token to it through
     * Uri.withAppendedPath.
     */
    public final String AUTHORITY = "com.almero.provider.skyunifiedlogin";
    public final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public final Uri SKYUNIFIEDLOGIN_TOKEN_URI = Uri.withAppendedPath(CONTENT_URI, "token");
    public final String SERVICE_ID = "APP_00002";
    public final String FIELD_SERVICEID = "serviceid";
    public final String FIELD_TOKEN = "token";
    public static final String ACCOUNT_TYPE = "com.almero.skyunifiedlogin.sky";
}
