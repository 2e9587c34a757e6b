/*
 * Holds the names shared by the provider and its callers: database file names and versions,
 * provider authorities, table and column names, and the content Uris built from them. The column
 * interfaces extend BaseColumns, so every table class also carries _id. Playlist.Members combines
 * song and map columns so one type names every column of the joined member query. The Uri helpers
 * build paths that must match the patterns registered in the provider's UriMatcher.
 */
package com.almero.app.music.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class MusicDBStore {

    /**
     * File and version handed to the provider's open helper. Raising DB_VERSION triggers
     * onUpgrade, which rebuilds tables only when the old version is below 11.
     */
    public static final String DB_NAME                              = "vega_music.db";
    public static final int DB_VERSION                              = 12;
    public static final String SAFEBOX_DB_NAME                      = "vega_safe_music.db";
    public static final int SAFEBOX_DB_VERSION                      = 5;
    public static final String AUTHORITY                            = "com.almero.app.music.db.common";
    public static final String SECRETBOX_AUTHORITY                  = "com.almero.app.music.db.secretbox";
    
    /**
     * Values for the cloudType column. The provider stamps CLOUD_UBOX on each song insert and
     * filters song queries on it.
     */
    public static final int CLOUD_UBOX = 0;
    public static final int CLOUD_CLOUDLIVE = 1;

    /**
     * Columns of SearchHistoryColumns table.
     * @internal
     */
    public static interface SearchHistoryColumns extends BaseColumns 
    {
        public static final String SEARCH_KEYWORD_NAME        = "search_keyword_name";
        public static final String SEARCH_KEYWORD_ADDEDTIME   = "data_added";
    }
    
    /**
     * Cloud Columns
     */

    public static final class Cloud {
        /**
         * Root Columns interface for Cloud Music.
         * @internal
         */
        public static interface CloudColumns extends BaseColumns 
        {
            /**
             * CloundType RawVale can be "0","1" for now.
             * "0" : uBox, "1" : CloudLive (might)
             */
            public static final String TITLE    = "Title";
            public static final String FILE_NAME    = "fileName";
            public static final String FILE_SIZE    = "fileSize";
            /**
             * The provider keys single-song Uris on FILE_ID rather than _id, and it is the value
             * map rows store and are joined against.
             */
            public static final String FILE_ID    = "fileID";
            public static final String CLOUD_TYPE    = "cloudType";
            public static final String CNTS_URL    = "DownUrl";
            public static final String ALBUM    = "Album";
            public static final String ALBUMART_URL  = "AlbumUrl";
            public static final String ARTIST = "Artist"; 
            public static final String PLAYTIME= "Playtime";
            public static final String BITRATE = "Bitrate";
            public static final String RATING = "Rating";
            public static final String PLAYCOUNT = "Playcount";
            public static final String MODIFY_TIME = "ModifyTime";
            public static final String FILE_TYPE = "FileType";
        }

        /**
         * Columns of PlaylistMap table
         */
        public static interface PlaylistMapColumns extends BaseColumns
        {
            
            /**
             * map_file_id holds a song's fileID, not its _id; the member query joins on that
             * equality.
             */
            public static final String PLAYLIST_MAP_FILE_ID     = "map_file_id";
            public static final String PLAYLIST_MAP_PLAYLIST_ID =  "map_playlist_id";
            public static final String PLAYLIST_ORDER           = "playlist_order";
        }        

        /**
         * Generic columns for Playlist tables
         */
        public static interface PlaylistColumns extends BaseColumns
        {
            /**
             * Only an alias of _id.
             */
            public static final String PLAYLIST_ID                 = BaseColumns._ID;
            public static final String PLAYLIST_NAME           = "playlist_name";
            /**
             * Both timestamps are in seconds. The provider sets data_added on insert and
             * data_modified on every update.
             */
            public static final String PLAYLIST_ADDED          = "data_added";
            public static final String PLAYLIST_MODIFIED       = "data_modified";
        }

        public static final class UPlusBox
        {            
            /**
             * Path segment shared by every uBox Uri. The provider's matcher repeats this literal,
             * so the two must change together.
             */
            public static final String PathName             = "uplusBox";
            /**
             * Columns of UBOXMusic table.
             * @internal
             */
            public static interface UPlusBoxColumns extends Cloud.CloudColumns 
            {
            }
            
            public static final class Song implements UPlusBoxColumns {

                public static final Uri        CONTENT_URI     = Uri.parse("content://"+ MusicDBStore.AUTHORITY+
                                                                   "/" + PathName + "/audio");
                public static final String     TABLE_NAME             = "uplusbox_music";
                public static final String     DEFAULT_SORT_ORDER     = Cloud.CloudColumns.TITLE + " ASC";
    
                public  static final Uri getContentUri()
                {
                    return CONTENT_URI;
                }
    
                /**
                 * Builds uplusBox/audio/<id>. The provider reads that last segment as a fileID, so
                 * the value passed here is matched against fileID.
                 */
                public  static final Uri getContentUri(long _id)
                {
                    return Uri.parse("content://" + AUTHORITY + "/" + PathName + "/audio" + "/" + _id);
                }
            }

            public static interface UPlusBoxMapColumns extends PlaylistMapColumns
            {
            }
            
            /**
             * Columns of UBOXPlaylist table.
             * @internal
             */
            public static final class Playlist implements PlaylistColumns {

                public static final Uri        CONTENT_URI     = Uri.parse("content://"+ MusicDBStore.AUTHORITY+
                                                                    "/" + PathName + "/playlist");
                public static final String     TABLE_NAME      = "uplusbox_playlist";
                public static final String     DEFAULT_SORT_ORDER     = PLAYLIST_NAME + " ASC";
             
                /**
                 * Implements both song and map column interfaces, so one class names every column
                 * the member join returns. The _id they share is disambiguated by the provider's
                 * projection rewrite.
                 */
                public static final class Members implements UPlusBoxColumns, PlaylistMapColumns {
                    public static final String TABLE_NAME      = "uplusbox_playlist_map";
                    public static final String DEFAULT_SORT_ORDER     = PLAYLIST_ORDER + " ASC";
                    
                    /**
                     * Playlist 7 gives uplusBox/playlist/7/members under AUTHORITY. With the
                     * String overload the value must be all digits for the '#' pattern to match.
                     */
                    public static final Uri getMemberContentUri(long playlistId) {
                        return Uri.parse(CONTENT_URI + "/" + playlistId + "/members");
                    }        
                    
                    public static final Uri getMemberContentUri(String playlistId) {
                        return Uri.parse(CONTENT_URI + "/" + playlistId + "/members");
                    }        
                }
            }
        }
    }

    /**
     * Columns of Search History table.
     * @internal
     */
    public static final class SearchHistory implements SearchHistoryColumns
    {
        public static final String     PathName        = "searchHistory";
        public static final Uri        CONTENT_URI     =
            Uri.parse("content://" + MusicDBStore.AUTHORITY + "/" + PathName );
        /**
         * The table name reuses the path segment.
         */
        public static final String     TABLE_NAME      = PathName;
        public static final String     DEFAULT_SORT_ORDER     =
            MusicDBStore.SearchHistoryColumns.SEARCH_KEYWORD_ADDEDTIME + " ASC";

        public static final Uri getContentUri()
        {
            return CONTENT_URI;
        }

        public static final Uri getContentUri(long _id)
        {
            return Uri.parse(CONTENT_URI + "/" + _id);
        }
    }

    /**
     * Songs moved into the safe box: table secretbox_music of SecretBoxProvider.
     */
    public static final class SafeBox {
        public static final String     PathName        = "audio";
        public static final Uri        CONTENT_URI     =
            Uri.parse("content://" + MusicDBStore.SECRETBOX_AUTHORITY + "/" + PathName);
        public static final String     TABLE_NAME      = "secretbox_music";

        public static final Uri getContentUri()
        {
            return CONTENT_URI;
        }
    }

    /**
     * The secret box keeps its songs in the same table as the safe box.
     */
    public static final class SecretBox {
        /**
         * Shares SafeBox's Uri, so both address the secretbox_music table under the secret-box
         * authority.
         */
        public static final Uri        CONTENT_URI     = SafeBox.CONTENT_URI;

        public static final Uri getContentUri()
        {
            return CONTENT_URI;
        }
    }

    /**
     * Columns of Setting table
     */
    public static final class Setting {
        public static final String     PathName               = "setting";        
        public static final String     SettingTitleAsFileName   = "titleAsFilename";
        
        public static final Uri getContentUri()
        {
            // Builds setting/titleAsFilename under AUTHORITY. The provider answers a setting query
            // with a one-row cursor whose only column is named SettingTitleAsFileName.
            return Uri.parse("content://" + AUTHORITY + "/" + PathName + "/" + SettingTitleAsFileName );
        }        
    }    

}
