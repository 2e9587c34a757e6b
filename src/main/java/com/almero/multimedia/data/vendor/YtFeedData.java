/*
 * Models a paged video feed response as entries in the inherited mParserMap: paging numbers under
 * totalItems, startIndex and itemsPerPage, and a list of Items under items. Each Items row seeds
 * its own scalar keys plus three nested holders, Thumb, Player and Content, which are created up
 * front in its constructor. chkClassItem at each level names which keys hold such nested objects.
 * createItem builds rows bound to this feed, and setItem appends them. The paging getters parse
 * the stored strings on every call, and getCurrentPage derives a one-based page number from them.
 */
package com.almero.multimedia.data.vendor;

import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.FeedItem;
import com.almero.multimedia.parser.BaseParser;

import java.util.ArrayList;
import java.util.HashMap;

public class YtFeedData extends BaseParser implements FeedData {

    public static final String KEY_DATA = "data";
    public static final String KEY_DATA_TOTALITEMS = "totalItems";
    public static final String KEY_DATA_STARTINDEX = "startIndex";
    public static final String KEY_DATA_ITEMSPERPAGE = "itemsPerPage";
    public static final String KEY_DATA_ITEMS = "items";

    /**
     * Only the items list gets a real object. The three paging keys stay null until values are
     * stored, so calling a paging getter before then throws NumberFormatException.
     */
    public YtFeedData() {
        mParserMap.put(KEY_DATA_TOTALITEMS, null);
        mParserMap.put(KEY_DATA_STARTINDEX, null);
        mParserMap.put(KEY_DATA_ITEMSPERPAGE, null);

        mParserMap.put(KEY_DATA_ITEMS, new ArrayList<Items>());
    }

    /**
     * Values are expected as String: any other stored type throws ClassCastException, and null
     * throws NumberFormatException; getTotal and getItemsPerPage behave the same.
     */
    public int getStartIdx() {
        return Integer.parseInt((String) mParserMap.get(KEY_DATA_STARTINDEX));
    }

    public int getTotal() {
        return Integer.parseInt((String) mParserMap.get(KEY_DATA_TOTALITEMS));
    }

    public int getItemsPerPage() {
        return Integer.parseInt((String) mParserMap.get(KEY_DATA_ITEMSPERPAGE));
    }

    /**
     * Copies the rows into a fresh list, so callers can add or remove entries without altering the
     * stored list; the row objects themselves are shared. If setItemsList stored null, addAll
     * throws NullPointerException.
     */
    public ArrayList<FeedItem> getFeedItems() {
        ArrayList<FeedItem> recvList = new ArrayList<FeedItem>();
        recvList.addAll((ArrayList<FeedItem>) mParserMap.get(KEY_DATA_ITEMS));
        return recvList;
    }

    public ArrayList<Items> getItems() {
        return (ArrayList<Items>) mParserMap.get(KEY_DATA_ITEMS);
    }

    public HashMap<String, Object> getAlbumInfo() {
        return null;
    }

    /**
     * Replaces the list. setItem has no null check, so passing null here makes the next setItem
     * throw NullPointerException.
     */
    public void setItemsList(ArrayList<?> item) {
        mParserMap.put(KEY_DATA_ITEMS, item);
    }

    /**
     * Casts to Items, so a row of any other type throws ClassCastException.
     */
    public void setItem(Object item) {
        ((ArrayList<Items>) mParserMap.get(KEY_DATA_ITEMS)).add((Items) item);
    }

    /**
     * Items is an inner class, so each row is tied to this feed instance.
     */
    public Items createItem() {
        return new Items();
    }

    /**
     * Only the items key is reported as holding nested objects; key must not be null, since
     * key.equals would throw.
     */
    public boolean chkClassItem(String key) {
        if(key.equals(KEY_DATA_ITEMS)) {
            return true;
        }
        return false;
    }

    public String getCharSet() {
        return "UTF-8";
    }

    public String getResCode() {
        return null;
    }

    /**
     * Integer division gives a one-based page: startIndex 21 with itemsPerPage 10 yields 21/10 + 1
     * = 3, and startIndex 0 yields page 1. The zero check avoids division by zero, and
     * itemsPerPage is parsed twice.
     */
    public int getCurrentPage() {
        return (getItemsPerPage() == 0) ? 0 : getStartIdx() / getItemsPerPage() + 1;
    }

    // item
    public class Items extends BaseParser implements FeedItem {

        /**
         * Key names read by the getters below; thumbnail, player and content hold nested objects
         * rather than strings.
         */
        public static final String KEY_ITEMS_ID = "id";
        public static final String KEY_ITEMS_UPLOADED = "uploaded";
        public static final String KEY_ITEMS_UPDATED = "updated";
        public static final String KEY_ITEMS_UPLOADER = "uploader";
        public static final String KEY_ITEMS_CATEGORY = "category";
        public static final String KEY_ITEMS_TITLE = "title";
        public static final String KEY_ITEMS_DESCRIPTION = "description";
        public static final String KEY_ITEMS_THUMBNAIL = "thumbnail";
        public static final String KEY_ITEMS_PLAYER = "player";
        public static final String KEY_ITEMS_CONTENT = "content";
        public static final String KEY_ITEMS_DURATION = "duration";
        public static final String KEY_ITEMS_RATING = "rating";
        public static final String KEY_ITEMS_RATINGCOUNT = "ratingCount";
        public static final String KEY_ITEMS_VIEWCOUNT = "viewCount";

        /**
         * Thumb, Player and Content are created here as inner objects of this row, so getThumbUrl
         * and getDefaultPlayUrl find them unless a value under those keys is replaced.
         */
        public Items() {
            mParserMap.put(KEY_ITEMS_ID, null);
            mParserMap.put(KEY_ITEMS_UPLOADED, null);
            mParserMap.put(KEY_ITEMS_UPDATED, null);
            mParserMap.put(KEY_ITEMS_UPLOADER, null);
            mParserMap.put(KEY_ITEMS_CATEGORY, null);
            mParserMap.put(KEY_ITEMS_TITLE, null);
            mParserMap.put(KEY_ITEMS_DESCRIPTION, null);
            mParserMap.put(KEY_ITEMS_THUMBNAIL, new Thumb());
            mParserMap.put(KEY_ITEMS_PLAYER, new Player());
            mParserMap.put(KEY_ITEMS_CONTENT, new Content());
            mParserMap.put(KEY_ITEMS_DURATION, null);
            mParserMap.put(KEY_ITEMS_RATING, null);
            mParserMap.put(KEY_ITEMS_RATINGCOUNT, null);
            mParserMap.put(KEY_ITEMS_VIEWCOUNT, null);
        }

        /**
         * The scalar getters cast straight to String and do no empty check, so an unset key
         * returns null and a non-String value throws ClassCastException.
         */
        public String getItemId() {
            return (String) mParserMap.get(KEY_ITEMS_ID);
        }

        public String getUploaded() {
            return (String) mParserMap.get(KEY_ITEMS_UPLOADED);
        }

        public String getUpdated() {
            return (String) mParserMap.get(KEY_ITEMS_UPDATED);
        }

        public String getUploader() {
            return (String) mParserMap.get(KEY_ITEMS_UPLOADER);
        }

        public String getTitle() {
            return (String) mParserMap.get(KEY_ITEMS_TITLE);
        }

        public String getDescription() {
            return (String) mParserMap.get(KEY_ITEMS_DESCRIPTION);
        }

        public Thumb getThumbnail() {
            return (Thumb) mParserMap.get(KEY_ITEMS_THUMBNAIL);
        }

        public Player getPlayer() {
            return (Player) mParserMap.get(KEY_ITEMS_PLAYER);
        }

        public Content getContent() {
            return (Content) mParserMap.get(KEY_ITEMS_CONTENT);
        }

        public String getDuration() {
            return (String) mParserMap.get(KEY_ITEMS_DURATION);
        }

        public String getRating() {
            return (String) mParserMap.get(KEY_ITEMS_RATING);
        }

        public String getRatingCount() {
            return (String) mParserMap.get(KEY_ITEMS_RATINGCOUNT);
        }

        public String getViewCount() {
            return (String) mParserMap.get(KEY_ITEMS_VIEWCOUNT);
        }

        /**
         * Returns the Player's default entry; a null stored under player would throw
         * NullPointerException here.
         */
        public String getDefaultPlayUrl() {
            Player player = (Player) mParserMap.get(KEY_ITEMS_PLAYER);
            return player.getDefault();
        }

        /**
         * Uses the sqDefault entry, not hqDefault; a null stored under thumbnail would throw
         * NullPointerException.
         */
        public String getThumbUrl() {
            Thumb thumb = (Thumb) mParserMap.get(KEY_ITEMS_THUMBNAIL);
            return thumb.getDefault();
        }

        /**
         * Album, artist, adult and lyrics fields are not part of this feed, so these getters
         * return fixed null or false values.
         */
        public String getAlbumId() {
            return null;
        }

        public String getAlbumName() {
            return null;
        }

        public String getArtistId() {
            return null;
        }

        public String getArtistName() {
            return null;
        }

        public boolean isAdultContents() {
            return false;
        }

        public String getWebLyricsURL() {
            return null;
        }

        /**
         * True only for the three keys the constructor seeds with nested objects; null gives
         * false.
         */
        public boolean chkClassItem(String key) {
            return (key != null && (key.equals(KEY_ITEMS_PLAYER) || key.equals(KEY_ITEMS_THUMBNAIL) || key.equals(KEY_ITEMS_CONTENT))) ? true : false;
        }

        /**
         * Names the keys tags, status and accessControl, none of which the constructor seeds; any
         * other key, or null, gives false.
         */
        public boolean chkSkipItem(String key) {
            return (key != null && (key.equals("tags") || key.equals("status") || key.equals("accessControl"))) ? true : false;
        }

        /**
         * Holds two thumbnail addresses keyed sqDefault and hqDefault; no key is nested.
         */
        public class Thumb extends BaseParser {

            public static final String KEY_THUMB_DEFAULT = "sqDefault";
            public static final String KEY_THUMB_HQDEFAULT = "hqDefault";

            public Thumb() {
                mParserMap.put(KEY_THUMB_DEFAULT, null);
                mParserMap.put(KEY_THUMB_HQDEFAULT, null);
            }

            public String getDefault() {
                return (String) mParserMap.get(KEY_THUMB_DEFAULT);
            }

            public String getHqDefault() {
                return (String) mParserMap.get(KEY_THUMB_HQDEFAULT);
            }

            public boolean chkClassItem(String key) {
                return false;
            }
        }

        /**
         * Keyed by the strings 1, 6 and 5, each read back by one getter; no key is nested.
         */
        public class Content extends BaseParser {

            public static final String KEY_CONTENT_RTSP1 = "1";
            public static final String KEY_CONTENT_RTSP2 = "6";
            public static final String KEY_CONTENT_SWF = "5";

            public Content() {
                mParserMap.put(KEY_CONTENT_RTSP1, null);
                mParserMap.put(KEY_CONTENT_RTSP2, null);
                mParserMap.put(KEY_CONTENT_SWF, null);
            }

            public String getRtsp1() {
                return (String) mParserMap.get(KEY_CONTENT_RTSP1);
            }

            public String getRtsp2() {
                return (String) mParserMap.get(KEY_CONTENT_RTSP2);
            }

            public String getSwf() {
                return (String) mParserMap.get(KEY_CONTENT_SWF);
            }

            public boolean chkClassItem(String key) {
                return false;
            }
        }

        /**
         * Holds the single default entry that getDefaultPlayUrl reads.
         */
        public class Player extends BaseParser {

            public static final String KEY_PLAYER_DEFAULT = "default";

            public Player() {
                mParserMap.put(KEY_PLAYER_DEFAULT, null);
            }

            public String getDefault() {
                return (String) mParserMap.get(KEY_PLAYER_DEFAULT);
            }

            public boolean chkClassItem(String key) {
                return false;
            }
        }
    }
}
