/*
 * Holds one cloud file-list response as key/value entries in the inherited mParserMap and exposes
 * them through FeedData. The constructor seeds each expected response key with null and puts an
 * empty list under "filelist"; entries are built with createItem and appended with setItem. Header
 * values are normalized so empty or "null" text reads as null. Each CloudLiveFileList entry keeps
 * its own map and turns raw fields into titles, formatted dates and full URLs on the cloud file
 * host. Paging and the typed FeedItem list are not supported and return 0 or null.
 */
package com.almero.multimedia.data.vendor;

import android.content.Context;

import com.almero.multimedia.common.URIUtils;
import com.almero.multimedia.common.Util;
import com.almero.multimedia.data.CloudFeedItem;
import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.FeedItem;
import com.almero.multimedia.parser.BaseParser;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CloudLiveFeedData extends BaseParser implements FeedData {

    /**
     * Only "filelist" starts with a real value, an empty list, so getItems and setItem have a list
     * from the start.
     */
    public CloudLiveFeedData() {
        super();
        mParserMap.put("serviceId", null);
        mParserMap.put("responseTime", null);
        mParserMap.put("actionUrl", null);
        mParserMap.put("resultCode", null);
        mParserMap.put("resultMessage", null);
        mParserMap.put("size", null);
        mParserMap.put("lastSyncDts", null);

        ArrayList<CloudLiveFileList> files = new ArrayList<CloudLiveFileList>();
        mParserMap.put("filelist", files);
    }

    public Object getAlbumInfo() {
        return (Object)null;
    }
    public int getTotal() {
        // The count comes from the "size" field, trimmed and parsed; a missing value throws
        // NullPointerException and non-numeric text throws NumberFormatException.
        String total_cnt = mParserMap.get("size").toString();
        return Integer.parseInt(total_cnt.trim());
    }
    public int    getStartIdx() {
        return 0;
    }
    public int getCurrentPage() {
        return 0;
    }
    public int getItemsPerPage() {
        return 0;
    }
    public ArrayList<FeedItem> getFeedItems() {
        return (ArrayList<FeedItem>)null;
    }
    /**
     * Returns the list held in the map itself, so adding to it changes this feed's data.
     */
    public ArrayList<CloudLiveFileList> getItems() {
        return (ArrayList)mParserMap.get("filelist");
    }

    public void setItemsList(ArrayList<?> item) {
        mParserMap.put("filelist", (ArrayList<?>) item);
    }
    /**
     * Recreates the list if it was cleared, for example by setItemsList(null), so the append has a
     * list to go into; an item that is not a CloudLiveFileList throws ClassCastException.
     */
    public void setItem(Object item) {
        if(mParserMap.get("filelist") == null) {
            ArrayList<CloudLiveFileList> files = new ArrayList<CloudLiveFileList>();
            mParserMap.put("filelist", files);
        }
        ArrayList<CloudLiveFileList> music_list = (ArrayList<CloudLiveFileList>)mParserMap.get("filelist");
        music_list.add((CloudLiveFileList) item);
    }
    /**
     * The new entry is an inner instance tied to this feed data and is not in the list until it is
     * passed to setItem.
     */
    public CloudLiveFileList createItem() {
        CloudLiveFileList item =  new CloudLiveFileList();
        return item;
    }
    public String getCharSet()
    {
        return null;
    }
    /**
     * The result code, message and last sync time are all normalized the same way: a missing,
     * empty or "null" value comes back as null, and a non-string value throws ClassCastException.
     */
    public String getResCode()
    {
        String str_tmp = (String)mParserMap.get("resultCode");
        if(Util.chkNullString(str_tmp))
            str_tmp = null;
        return str_tmp;
    }
    public String getResMsg()
    {
        String str_tmp = (String)mParserMap.get("resultMessage");
        if(Util.chkNullString(str_tmp))
            str_tmp = null;
        return str_tmp;
    }
    public String getLastSyncDT()
    {
        String str_tmp = (String)mParserMap.get("lastSyncDts");
        if(Util.chkNullString(str_tmp))
            str_tmp = null;
        return str_tmp;
    }

    public boolean chkClassItem(String key) {
        return false;
    }

    /**
     * One file entry, parsed into its own map, which is seeded with the field keys below.
     */
    public class CloudLiveFileList extends BaseParser implements CloudFeedItem {

        public CloudLiveFileList() {
            super();
            mParserMap.put("id", null);

            mParserMap.put("deviceid", null);
            mParserMap.put("file_id", null);
            mParserMap.put("song_title", null);
            mParserMap.put("cloud_dt", null);
            mParserMap.put("file_size", null);
            mParserMap.put("file_type", null);
            mParserMap.put("bitrate", null);
            mParserMap.put("playtime", null);
            mParserMap.put("artist", null);
            mParserMap.put("album", null);
            mParserMap.put("genre", null);
            mParserMap.put("albumart_url", null);
            mParserMap.put("file_name", null);
            mParserMap.put("fileurl", null);
        }

        public boolean chkClassItem(String key) {
            return false;
        }

        public String getType() {
            return getMapData("file_type");
        }

        /**
         * The stored path is appended to the cloud file host and then encoded with
         * URIUtils.encodePath; a missing path or an encoding failure yields null.
         */
        public String getAlbumImgURL() {
            String arturl = getMapData("albumart_url");
            String ret = null;
            if(arturl != null) {
                arturl = "https://cloud-file.example:16749" + arturl;
                try {
                    ret = URIUtils.encodePath(arturl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }
        public String getFileName() {
            return getMapData("file_name");
        }
        public String getRegDT() {
            return getMapData("cloud_dt");
        }
        /**
         * Reads the first twelve characters of cloud_dt as four digits of year and two each of
         * month, day, hour and minute; seconds and anything later are ignored, and a null or
         * shorter value throws.
         */
        public String getRegDT(Context con) {
            String temp = getMapData("cloud_dt");
            String year = temp.substring(0,4);
            String month = temp.substring(4,6);
            String day = temp.substring(6,8);
            String hour = temp.substring(8,10);
            String min = temp.substring(10,12);
            // The Date constructor counts years from 1900 and months from zero, hence the two
            // subtractions.
            int iYear = Integer.parseInt(year)-1900;
            int iMonth = Integer.parseInt(month)-1;
            int iDay = Integer.parseInt(day);
            int iHour = Integer.parseInt(hour);
            int iMinute = Integer.parseInt(min);
            Date mDate = new Date(iYear, iMonth, iDay, iHour, iMinute);
            // Date and time use the device's locale and 12/24-hour settings and are joined with a
            // space.
            DateFormat Dateformater = android.text.format.DateFormat.getDateFormat(con);
            DateFormat Timeformater = android.text.format.DateFormat.getTimeFormat(con);
            return Dateformater.format(mDate) + " " + Timeformater.format(mDate);
        }

        public String getDuration() {
            return getMapData("playtime");
        }
        public String getBitRate() {
            return getMapData("bitrate");
        }
        public String getArtistName() {
            return getMapData("artist");
        }
        public String getFileSize() {
            return getMapData("file_size");
        }
        /**
         * The download link is the cloud file host, a slash, then the stored relative path.
         */
        public String getDownLoadURL() {
            String offset = "https://cloud-file.example:16749" + "/";
            return offset+getMapData("fileurl");
        }
        public String getSongID() {
            return getMapData("file_id");
        }
        public String getAlbumTitle() {
            return getMapData("album");
        }
        /**
         * Falls back to the file name without its last extension: "track.01.mp3" gives "track.01",
         * and a name with no dot is used whole.
         */
        public String getSongTitle() {
            String title = getMapData("song_title");
            if(title == null) {
                //file name -. song_title
                String filename = getMapData("file_name");
                if(filename != null) {
                    int idx = filename.lastIndexOf(".");
                    title = idx >= 0 ? filename.substring(0, idx) : filename;
                }
            }
            return title;
        }
        /**
         * Takes the nine characters at positions 5 through 13 of the song id, so the id must be at
         * least 14 characters long.
         */
        public String getRegenerationFileID() {
            return getSongID().substring(5, 14);
        }
        /**
         * Non-string values are converted with toString, and empty text or "null" is treated as
         * absent, so every getter above sees either real text or null.
         */
        private String getMapData(String key) {
            String str_tmp;
            if(mParserMap.get(key) == null)
                str_tmp = null;
            else {
                str_tmp = mParserMap.get(key).toString();
                if(Util.chkNullString(str_tmp))
                    str_tmp = null;
            }
            return str_tmp;
        }
    }

}
