/*
 * Holds the names shared by the provider and its callers: the authority, the database file name
 * and version, the three table names, the column names and the content URIs built from the
 * authority. The path segments in the URIs, "local", "online" and "secretbox", must stay equal to
 * the paths registered in the provider's URI matcher.
 */
package com.almero.app.music.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class SearchHistoryStore {

    /**
     * Must match the authority under which the provider is registered, since every URI below is
     * built from it.
     */
    public static final String AUTHORITY = "com.almero.app.music.db.searchhistoryprovider";

    public static final String  SEARCHHISOTORY_DB_NAME            = "searchhistory.db";
    /**
     * Raising this value makes the open helper drop and recreate all three tables.
     */
    public static final int     SEARCHHISOTORY_DB_VERSION         = 1;
    /**
     * 테이블 Local search 
     */
    public static final String  SEARCHHISOTORY_TABLE_NAME_LOCAL     = "history_local";
    public static final String  SEARCHHISOTORY_TABLE_NAME_SECRETBOX = "history_secretbox";
    public static final String  SEARCHHISOTORY_TABLE_NAME_ONLINE    = "history_online";


    public final static class SearchHistory implements SearchHistoryColumns {

        public final static Uri getLocalUri(long rowID){
            return Uri.parse("content://" + AUTHORITY + "/local/" + rowID);
        }
        
        public final static Uri getOnlineUri(long rowID){
            return Uri.parse("content://" + AUTHORITY + "/online/" + rowID);
        }
        
        public final static Uri getSecretBoxUri (long rowID) {
            return Uri.parse("content://" + AUTHORITY + "/secretbox/" + rowID);
        }
     }
    /**
     * SearchHistoryColumns
     */
    public interface SearchHistoryColumns extends BaseColumns {
        /**
         * Base URIs, one for each table; these are the forms the provider's matcher accepts.
         */
        public static final Uri LOCAL_URI               = Uri.parse("content://" + AUTHORITY + "/local");
        public static final Uri ONLINE_URI              = Uri.parse("content://" + AUTHORITY + "/online");
        public static final Uri SECRETBOX_URI           = Uri.parse("content://" + AUTHORITY + "/secretbox");

        public static final String SEARCH_WORD          = "search_word";
        public static final String DATE_ADDED           = "date_added";

        /**
         * The column name inside this string must stay equal to DATE_ADDED, or the default query
         * sort breaks.
         */
        public static final String DEFAULT_SORT_ORDER   = "date_added DESC";
    }
}
