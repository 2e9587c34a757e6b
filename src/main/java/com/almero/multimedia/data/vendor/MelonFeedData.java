/*
 * Holds the parsed fields of one vendor music feed response and turns them into a list of feed
 * items and a song detail record. The constructor registers the top-level keys in the inherited
 * mParserMap and seeds CONTENTS with an empty list. setItem and setItemsList then fill that list
 * with Contents objects made by createItem. Page, size and count getters read string values back
 * from the same map and convert them to numbers, falling back to 0 when Util.chkNullString flags
 * them. Each inner class keeps its own mParserMap, though Contents.getTitle also reads the outer
 * CONTENTSNAME, and getAlbumInfo copies the outer map into a SongDetailContents only when STATUS
 * is "0".
 */
package com.almero.multimedia.data.vendor;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.FeedItem;
import com.almero.multimedia.data.SongDetailFeedItem;
import com.almero.multimedia.parser.BaseParser;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class MelonFeedData extends BaseParser implements FeedData {

    /**
     * The constructor registers every public key except KEY_SIZE; getItemsPerPage still reads SIZE
     * whenever it is present in the map.
     */
    public static final String KEY_MENUID = "MENUID";
    public static final String KEY_CONTENTSNAME = "CONTENTSNAME";
    public static final String KEY_STATUS = "STATUS";
    public static final String KEY_PAGECNT = "PAGECNT";
    public static final String KEY_TOTALCNT = "TOTALCNT";
    public static final String KEY_SIZE = "SIZE";
    public static final String KEY_CONTENTS = "CONTENTS";
    public static final String KEY_LYRICDATA = "LYRICDATA";
    public static final String KEY_RESULT = "RESULT";

    /**
     * Contents reads the song id under CONTENTID, while SongDetailContents uses its own SONGID
     * key.
     */
    private static final String SONGID = "CONTENTID";
    private static final String SONGNAME = "SONGNAME";
    
    private static final String ARTISTNAME = "ARTISTNAME";
    private static final String ARTISTID = "ARTISTID";
    private static final String ARTISTIMG = "ARTISTIMG";
    
    private static final String ALBUMNAME = "ALBUMNAME";
    private static final String ALBUMID = "ALBUMID";
    private static final String ALBUMIMG = "ALBUMIMG";
    
    private static final String PLAYTIME = "PLAYTIME";
    private static final String CURRANK = "CURRANK";
    private static final String PASTRANK = "PASTRANK";
    private static final String REPARTISTNAME ="REPARTISTNAME";
    // 곡정보
    private static final String MUINFO ="MUINFO"; // 성인 여부 및 기타정보를 가지고 있는 필드
    
    /**
     * These four keys can each hold several values separated by carriage returns, which
     * parseItemToArray splits apart.
     */
    private static final String RELARTISTID ="RELARTISTID";
    private static final String RELARTISTNAME ="RELARTISTNAME";
    private static final String SIMARTISTID ="SIMARTISTID";
    private static final String SIMARTISTNAME ="SIMARTISTNAME";
    
    private static final String ALBUMREVW ="ALBUMREVW";
    
    private static final String URLPATH = "URLPATH"; // 가사  웹 페이지 path
    
    //melon.code 성공시 : 0
    private static final String VALUE_ZERO = "0";
    /**
     * Zero-based position in MUINFO that both isAdultContents methods test.
     */
    private static final int ADULT_FIELD = 11; 
    
    private static final String MESSAGECODE = "MESSAGECODE"; //멜론의 비공개 곡 메세지 처리를 위한 코드 
    private static final String MESSAGE = "MESSAGE";  //멜론의 비공개 곡 메세지 처리를 위한 코드  
       
    /**
     * Values of CONTENTSNAME that Contents.getTitle compares to choose which field serves as the
     * title.
     */
    private static final String TYPE_SONG_SEARCH = "searchSongList";
    private static final String TYPE_ALBUM_SEARCH = "searchAlbumList";
    // 가수 정보가 들어오는 경우와  아티스트 정보 불러오는 경우의 구분을 위해 사용
    private static final String TYPE_ARTIST_INFO = "detailArtistInfo";
    private static final String TYPE_ARTIST_SEARCH = "searchArtistList";

    /**
     * Both getDefaultPlayUrl methods append the song id to LINK_URL_SONG.
     */
    private static final String LINK_URL_SONG = "http://m.melon.com/pda/msvc/snsGatePage.jsp?type=son&sId=";
    // 멜론 플레이어에서 재생할수 있게 하는 URL
    private static final String LINK_URL_ARTIST = "http://m.melon.com/cds/artist/mobile/artistsong_list.htm?artistId=";
    private static final String LINK_URL_ALBUM = "http://m.melon.com/cds/album/mobile/albumdetail_list.htm?albumId=";
    
    
    /**
     * Registers each top-level key with a null value and seeds CONTENTS with an empty list, so
     * getItems and getFeedItems return a list before any item is added.
     */
    public MelonFeedData() {
        mParserMap.put(KEY_CONTENTSNAME, null);
        mParserMap.put(KEY_STATUS, null);
        mParserMap.put(KEY_MENUID, null);
        mParserMap.put(KEY_PAGECNT, null);
        mParserMap.put(KEY_TOTALCNT, null);
        mParserMap.put(KEY_LYRICDATA, null);
        mParserMap.put(KEY_RESULT, null);
        
        ArrayList<Contents> contentsList = new ArrayList<Contents>();
        mParserMap.put(KEY_CONTENTS, contentsList);
    }

    @Override
    public boolean chkClassItem(String key) {
        return false;
    }

    @Override
    public ArrayList<FeedItem> getFeedItems() {
        // Copies the CONTENTS list into a new list typed as FeedItem, so the caller can change the
        // result without touching the stored list; null only when CONTENTS was set to null, for
        // example through setItemsList(null).
        ArrayList<FeedItem> itemList = null;
        
        if (null == mParserMap.get(KEY_CONTENTS)) {
            itemList = null; 
        } else {
            itemList = new ArrayList<FeedItem>();
            itemList.addAll((ArrayList<FeedItem>) mParserMap.get(KEY_CONTENTS));
        }
        return itemList;
    }

    @Override
    public int getItemsPerPage() {
        // SIZE is the page size; missing text gives 0, and non-numeric text throws
        // NumberFormatException.
        String temp = (String) mParserMap.get(KEY_SIZE);
        return Util.chkNullString(temp) ? 0 : Integer.parseInt(temp);
    }

    @Override
    public int getStartIdx() {
        // One-based index of the first item on the current page: page 3 with 20 items per page
        // gives (3-1)*20+1 = 41.
        return (getCurrentPage() - 1) * getItemsPerPage() + 1;
    }

    @Override
    public int getTotal() {
        // Multiplies TOTALCNT by the page size, so a TOTALCNT of 3 with a SIZE of 20 reports 60;
        // gives 0 when TOTALCNT is missing.
        String temp = (String) mParserMap.get(KEY_TOTALCNT);      
        return Util.chkNullString(temp) ? 0 : Integer.parseInt(temp) * getItemsPerPage();
    }
    
    /**
     * Returns the TOTALCNT text as stored, with no scaling by the page size.
     */
    public String getTotalCnt() {
        return Util.chkNullString(""+mParserMap.get(KEY_TOTALCNT)) ? "0":(String)mParserMap.get(KEY_TOTALCNT);
    }

    @Override
    public ArrayList<Contents> getItems() {
        // Returns the stored list itself, so a caller's changes show up in later getFeedItems
        // results.
        return (ArrayList<Contents>) mParserMap.get(KEY_CONTENTS);
    }

    @Override
    public void setItemsList(ArrayList<?> item) {
        // Replaces the whole CONTENTS list as given; setItem later casts each element it adds to
        // Contents.
        mParserMap.put(KEY_CONTENTS, item);
    }

    @Override
    public void setItem(Object item) {
        // Recreates the list if setItemsList stored null, so setItem never adds to a missing list.
        if(null == mParserMap.get(KEY_CONTENTS)) {
            mParserMap.put(KEY_CONTENTS, new ArrayList<Contents>());
        }
        
        ((ArrayList<Contents>)mParserMap.get(KEY_CONTENTS)).add((Contents)item);
    }

    @Override
    public Contents createItem() {
        // Each call makes a fresh Contents bound to this feed, because Contents is an inner class
        // whose getTitle reads this feed's CONTENTSNAME.
        Contents items = new Contents();
        return items;
    }

    @Override
    public String getCharSet() {
        return "UTF-8";
    }

    @Override
    public int getCurrentPage() {
        // PAGECNT holds the current page number; missing text gives 0.
        String temp = (String) mParserMap.get(KEY_PAGECNT);
        return Util.chkNullString(temp) ? 0 : Integer.parseInt(temp);
    }

    public String getLyrics() {
        return (String) mParserMap.get(KEY_LYRICDATA);
    }
    
    public String getContentsName() {
        return (String) mParserMap.get(KEY_CONTENTSNAME);
    }
    
    /**
     * The item-level getters on the outer map return null when the key is absent or its value is
     * null.
     */
    public String getSongID(){
        return (mParserMap.containsKey(SONGID) && mParserMap.get(SONGID) != null ? (String)mParserMap.get(SONGID) : null);
    }
    
    public String getSongName(){
        return (mParserMap.containsKey(SONGNAME) && mParserMap.get(SONGNAME) != null ? (String)mParserMap.get(SONGNAME) : null);
    }
    
    public String getArtistID(){
        // Keeps only the first id: "12,34" gives "12" and "12\r34" gives "12". A comma is searched
        // for first, so "1\r2,3" gives "1\r2".
        if (mParserMap.containsKey(ARTISTID) && mParserMap.get(ARTISTID) != null) {
            String str = (String)mParserMap.get(ARTISTID);
            int subNum = str.length();
            if(str.contains(",")) {
                subNum = str.indexOf(",");
            } else if(str.contains("\r")) {
                subNum = str.indexOf("\r");
            }
            return str.substring(0, subNum);
        } else {
            return null;
        }
    }
    
    public String getArtistName(){
        return (mParserMap.containsKey(ARTISTNAME) && mParserMap.get(ARTISTNAME) != null ? (String)mParserMap.get(ARTISTNAME) : null);
    }
    
    public String getAlbumID(){
        return (mParserMap.containsKey(ALBUMID) && mParserMap.get(ALBUMID) != null ? (String)mParserMap.get(ALBUMID) : null);
    }

    public String getAlbumName(){
        return (mParserMap.containsKey(ALBUMNAME) && mParserMap.get(ALBUMNAME) != null ? (String)mParserMap.get(ALBUMNAME) : null);
    }
    
    public String getAlbumImgUrl(){
        return (mParserMap.containsKey(ALBUMIMG) && mParserMap.get(ALBUMIMG) != null ? (String)mParserMap.get(ALBUMIMG) : null);
    }
    
    public String getArtistImgUrl(){
        return (mParserMap.containsKey(ARTISTIMG) && mParserMap.get(ARTISTIMG) != null ? (String)mParserMap.get(ARTISTIMG) : null);
    }

    public String getStatus(){
        return (String) mParserMap.get(KEY_STATUS);
    }
    
    public String getAlbumReview() {
        return (mParserMap.containsKey(ALBUMREVW) && mParserMap.get(ALBUMREVW) != null ? (String)mParserMap.get(ALBUMREVW) : null);
    }
    
    /**
     * Each of the four list getters splits the stored text with parseItemToArray, or returns null
     * when the key is absent or null.
     */
    public String[] getRelatedArtistID() {
        return (mParserMap.containsKey(RELARTISTID) && mParserMap.get(RELARTISTID) != null ? parseItemToArray((String)mParserMap.get(RELARTISTID)) : null);
    }
    
    public String[] getRelatedArtistName() {
        return (mParserMap.containsKey(RELARTISTNAME) && mParserMap.get(RELARTISTNAME) != null ? parseItemToArray((String)mParserMap.get(RELARTISTNAME)) : null);
    }
    
    public String[] getSimilarArtistID() {
        return (mParserMap.containsKey(SIMARTISTID) && mParserMap.get(SIMARTISTID) != null ? parseItemToArray((String)mParserMap.get(SIMARTISTID)) : null);
    }
    
    public String[] getSimilarArtistName() {
        return (mParserMap.containsKey(SIMARTISTNAME) && mParserMap.get(SIMARTISTNAME) != null ? parseItemToArray((String)mParserMap.get(SIMARTISTNAME)) : null);
    }
    
    private String[] parseItemToArray(String data) {
        // Drops every line feed, then splits on carriage returns: "A\r\nB\r\nC" becomes A, B and
        // C. Returns null when Util.chkNullString flags the text.
        return Util.chkNullString(data) ? null : data.replace("\n", "").split("\r");
    }

    @Override
    public SongDetailFeedItem getAlbumInfo() {
        // The detail object is built from the whole outer map before STATUS is checked; any STATUS
        // other than "0", including a missing one, discards it and returns null.
        SongDetailContents info = new SongDetailContents(mParserMap);
        if( !VALUE_ZERO.equals( getStatus() )) {
            info = null;
        }
        return info;
    }
    
    @Override
    public String getResCode(){
        // Prefers STATUS and falls back to RESULT when STATUS is null, so either may be null.
        return getStatus() != null ? getStatus() : getResult();
    }

    private String getResult() {
        return (String) mParserMap.get(KEY_RESULT);
    }

    /**
     * One entry of the CONTENTS list with its own field map; as an inner class it can also read
     * the outer feed's CONTENTSNAME.
     */
    public class Contents extends BaseParser implements FeedItem{

        /**
         * Registers every field that the item getters read, including MESSAGECODE and MESSAGE.
         */
        public Contents() {
            mParserMap.put(SONGID, null);
            mParserMap.put(SONGNAME, null);
            mParserMap.put(ARTISTNAME, null);
            mParserMap.put(ALBUMNAME, null);
            mParserMap.put(ALBUMIMG, null);
            mParserMap.put(ALBUMID, null);
            mParserMap.put(ARTISTID, null);
            mParserMap.put(PLAYTIME, null);
            
            mParserMap.put(CURRANK, null);
            mParserMap.put(PASTRANK, null);  
            
            mParserMap.put(REPARTISTNAME, null);
            mParserMap.put(MUINFO, null);
            
            mParserMap.put(URLPATH, null);
            
            mParserMap.put(MESSAGECODE, null);
            mParserMap.put(MESSAGE, null);
        }
        
        @Override
        public boolean chkClassItem(String key) {
            return false;
        }

        @Override
        public String getDefaultPlayUrl() {
            return Util.chkNullString(getItemId()) ? null : LINK_URL_SONG + getItemId();
        }

        @Override
        public String getDuration() {
            String tmp = (String) mParserMap.get(PLAYTIME);
            // A missing PLAYTIME reads as "0"; any other text is returned unconverted.
            return !Util.chkNullString(tmp) ? (String) mParserMap.get(PLAYTIME) : "0";
        }

        @Override
        public String getItemId() {
            String str = (String) mParserMap.get(SONGID);
            // A missing song id becomes "0" here, whereas SongDetailContents.getItemId returns
            // null for the same case.
            if (Util.chkNullString(str)) str = "0";    
            return str;
        }

        @Override
        public String getThumbUrl() {
            String tmp = (String) mParserMap.get(ALBUMIMG);
            // Uses ALBUMIMG when present, otherwise builds a URL from the album id with
            // Util.makeThumbUrlByAlbumID, otherwise returns null.
            return !Util.chkNullString(tmp) ? (String) mParserMap.get(ALBUMIMG) : !Util.chkNullString(getAlbumId()) ? Util.makeThumbUrlByAlbumID(getAlbumId()) : null;
        }

        @Override
        public String getTitle() {      
            // Chooses the title from the feed's CONTENTSNAME: searchArtistList or detailArtistInfo
            // give the artist name, searchAlbumList gives the album name, and searchSongList, any
            // other value, or text flagged by Util.chkNullString gives the song name.
            String tmp = MelonFeedData.this.getContentsName();
            return Util.chkNullString(tmp) ? (String) mParserMap.get(SONGNAME):
                tmp.equals(TYPE_SONG_SEARCH) ? (String) mParserMap.get(SONGNAME): 
                (tmp.equals(TYPE_ARTIST_SEARCH) || tmp.equals(TYPE_ARTIST_INFO)) ? getArtistName(): 
                tmp.equals(TYPE_ALBUM_SEARCH) ? getAlbumName(): (String) mParserMap.get(SONGNAME);
        }

        @Override
        public String getUploader() {
            return null;
        }

        @Override
        public String getArtistName() {
            return (String) mParserMap.get(ARTISTNAME);
        }
        
        @Override
        public String getAlbumName() {
            return (String) mParserMap.get(ALBUMNAME);
        }
        
        @Override
        public String getAlbumId() {
            String str = (String) mParserMap.get(ALBUMID);
            // Empty album ids become null, unlike getItemId, which turns an empty id into "0".
            if (Util.chkNullString(str)) str = null;
            return str;
        }
        
        @Override
        public String getArtistId() {
            // Applies the same first-id rule as the outer getArtistID, but empty text gives null.
            String str = (String) mParserMap.get(ARTISTID);
            if (Util.chkNullString(str)) str = null;
            else {
                int subNum = str.length();
                if(str.contains(",")) {
                    subNum = str.indexOf(",");
                } else if(str.contains("\r")) {
                    subNum = str.indexOf("\r");
                }
                str = str.substring(0, subNum);
            }
            return str;
        }
        
        public String getArtistImgUrl() {
            String tmp = (String) mParserMap.get(ARTISTIMG);
            // Uses the same fallback order as getThumbUrl, building the URL from the first artist
            // id with Util.makeThumbUrlByArtistID.
            return !Util.chkNullString(tmp) ? (String) mParserMap.get(ARTISTIMG) : !Util.chkNullString(getArtistId()) ? Util.makeThumbUrlByArtistID(getArtistId()) : null;
        }
        public int getCurrentRank() {
            String tmp = (String) mParserMap.get(CURRANK);
            // A missing rank gives -1; otherwise the text is parsed, and non-numeric text throws
            // NumberFormatException.
            return Util.chkNullString(tmp) ? -1 : Integer.valueOf(tmp);
        }
        
        public int getLastRank() {
            String tmp = (String) mParserMap.get(PASTRANK);
            // A past rank of "0" is treated like a missing one and also gives -1.
            return Util.chkNullString(tmp) || tmp.equals(VALUE_ZERO) ? -1 : Integer.valueOf(tmp);
        }
        
        public String getRepArtistName() {
            String tmp = (String) mParserMap.get(REPARTISTNAME);
            // Empty names are turned into null.
            return Util.chkNullString(tmp) ? null : tmp;
        }
        
        @Override
        public boolean isAdultContents() {
            String str = (String) mParserMap.get(MUINFO);
            // Tests the character at index ADULT_FIELD (11), the twelfth one, for '1'; an empty
            // MUINFO counts as not adult.
            return Util.chkNullString(str) ? false : str.charAt(ADULT_FIELD) == '1';
        }
        
        @Override
        public String getWebLyricsURL() {
            // The URL path is returned as stored, with no empty check.
            return (String) mParserMap.get(URLPATH);
        }

        /**
         * MESSAGECODE and MESSAGE are returned as stored, or null when the item carried neither.
         */
        public String getNotifyMessageCode(){
            return (String)mParserMap.get(MESSAGECODE);
        }
        
        public String getNotifyMessage(){
            return (String)mParserMap.get(MESSAGE);
        }
     }
    
    /**
     * Detail record for a single song, filled either by the parser through the empty constructor
     * or by copying from another map.
     */
    public class SongDetailContents extends BaseParser implements SongDetailFeedItem{
        /**
        SONGID : 곡아이디 
        SONGNAME : 곡명 
        ARTISTID: 아티스트ID 
        ARTISTNAME : 아티스트명 
        ALBUMIMG : 앨범이미지IMG 
        ALBUMID : 앨범아이디 
        ALBUMNAME : 앨범명 
        ISSUEDATE : 발매일 
        BITRATENAME : 비트레이트명
        PLAYTIME : 재생시간 
        ORDERISSUEDATE : 일자
        MLBMUSICCODE : 멜론뱅크코드
        TRACKNO : 트랙번호 
        DISKNO : CD번호 
        MUINFO : 곡정보
         **/
        private static final String KEY_SONGID = "SONGID";
        /**
         * These keys are looked up by the same names in the map passed to the copying constructor.
         */
        private static final String KEY_SONGNAME = "SONGNAME";
        
        private static final String KEY_ARTISTNAME = "ARTISTNAME";
        private static final String KEY_ARTISTID = "ARTISTID";
        
        private static final String KEY_ALBUMIMG = "ALBUMIMG";
        private static final String KEY_ALBUMID = "ALBUMID";
        private static final String KEY_ALBUMNAME = "ALBUMNAME";
        
        private static final String KEY_ISSUEDATE = "ISSUEDATE";
        private static final String KEY_BITRATENAME = "BITRATENAME";
        private static final String KEY_PLAYTIME = "PLAYTIME";
        private static final String KEY_ORDERISSUEDATE = "ORDERISSUEDATE";
        private static final String KEY_MLBMUSICCODE = "MLBMUSICCODE";
        private static final String KEY_TRACKNO = "TRACKNO";
        private static final String KEY_DISKNO = "DISKNO";
        
        public SongDetailContents(){
            mParserMap.put(KEY_SONGID, null);
            mParserMap.put(KEY_SONGNAME, null);
            
            mParserMap.put(KEY_ARTISTID, null);
            mParserMap.put(KEY_ARTISTNAME, null);
            
            mParserMap.put(KEY_ALBUMID, null);
            mParserMap.put(KEY_ALBUMNAME, null);
            
            mParserMap.put(KEY_ALBUMIMG, null);
            mParserMap.put(KEY_PLAYTIME, null);
            mParserMap.put(KEY_ISSUEDATE, null);
            mParserMap.put(KEY_BITRATENAME, null);
            mParserMap.put(KEY_ORDERISSUEDATE, null);
            mParserMap.put(KEY_MLBMUSICCODE, null);
            
            mParserMap.put(KEY_TRACKNO, null);
            mParserMap.put(KEY_DISKNO, null);
            mParserMap.put(MUINFO, null);          
        }
        
        /**
         * Calls this() first so every key is registered before setData overwrites the values.
         */
        public SongDetailContents(WeakHashMap<String, Object> map){
            this();
            setData(map);
        }
        
        private void setData( WeakHashMap<String, Object> map ){
            // Copies only the keys listed above plus the outer MUINFO; any key missing from the
            // source map ends up as null here.
            mParserMap.put(KEY_SONGID, map.get(KEY_SONGID));
            mParserMap.put(KEY_SONGNAME, map.get(KEY_SONGNAME));
            
            mParserMap.put(KEY_ARTISTID, map.get(KEY_ARTISTID));
            mParserMap.put(KEY_ARTISTNAME, map.get(KEY_ARTISTNAME));

            mParserMap.put(KEY_ALBUMID, map.get(KEY_ALBUMID));
            mParserMap.put(KEY_ALBUMNAME, map.get(KEY_ALBUMNAME));
            
            mParserMap.put(KEY_ALBUMIMG, map.get(KEY_ALBUMIMG));
            mParserMap.put(KEY_PLAYTIME, map.get(KEY_PLAYTIME));
            mParserMap.put(KEY_ISSUEDATE, map.get(KEY_ISSUEDATE));
            mParserMap.put(KEY_BITRATENAME, map.get(KEY_BITRATENAME));
            mParserMap.put(KEY_ORDERISSUEDATE, map.get(KEY_ORDERISSUEDATE));
            mParserMap.put(KEY_MLBMUSICCODE, map.get(KEY_MLBMUSICCODE));
            
            mParserMap.put(KEY_TRACKNO, map.get(KEY_TRACKNO));
            mParserMap.put(KEY_DISKNO, map.get(KEY_DISKNO));
            mParserMap.put(MUINFO, map.get(MUINFO));  
        }

        @Override
        public String getTitle() {
            // The title is always the song name, with none of the CONTENTSNAME switching that
            // Contents does.
            return (String)mParserMap.get(KEY_SONGNAME);
        }

        @Override
        public String getDuration() {
            String tmp = (String) mParserMap.get(KEY_PLAYTIME);
            return !Util.chkNullString(tmp) ? (String) mParserMap.get(KEY_PLAYTIME) : "0";
        }

        @Override
        public String getThumbUrl() {
            String tmp = (String) mParserMap.get(KEY_ALBUMIMG);
            return !Util.chkNullString(tmp) ? (String) mParserMap.get(KEY_ALBUMIMG) : !Util.chkNullString(getAlbumId()) ? Util.makeThumbUrlByAlbumID(getAlbumId()) : null;
        }

        @Override
        public String getItemId() {
            String str = (String) mParserMap.get(KEY_SONGID);
            // Empty ids become null here, so getDefaultPlayUrl then returns null as well.
            if (Util.chkNullString(str)) str = null;    
            return str;
        }

        @Override
        public String getAlbumId() {
            String str = (String) mParserMap.get(KEY_ALBUMID);
            if (Util.chkNullString(str)) str = null;
            return str;
        }

        @Override
        public String getAlbumName() {
            return (String) mParserMap.get(KEY_ALBUMNAME);
        }
        
        @Override
        public String getArtistId() {
            // Uses the same first-id rule as Contents.getArtistId: cut at the first comma, or else
            // at the first carriage return.
            String str = (String) mParserMap.get(KEY_ARTISTID);
            if (Util.chkNullString(str)) str = null;
            else {
                int subNum = str.length();
                if(str.contains(",")) {
                    subNum = str.indexOf(",");
                } else if(str.contains("\r")) {
                    subNum = str.indexOf("\r");
                }
                str = str.substring(0, subNum);
            }
            return str;
        }

        @Override
        public String getArtistName() {
            return (String) mParserMap.get(KEY_ARTISTNAME);
        }

        @Override
        public String getIssueDate() {
            return (String)mParserMap.get(KEY_ISSUEDATE);
        }

        @Override
        public int getTrackNo() {
            String str = (String)mParserMap.get(KEY_TRACKNO);
            // Trims before parsing, so " 3 " gives 3; missing text gives -1, and non-numeric text
            // throws NumberFormatException.
            return !Util.chkNullString(str) ? Integer.parseInt(str.trim()) : -1;
        }

        @Override
        public int getDiskNo() {
            String str = (String)mParserMap.get(KEY_DISKNO);
            // Follows the same parsing and -1 rule as getTrackNo.
            return !Util.chkNullString(str) ? Integer.parseInt(str.trim()) : -1;
        }

        @Override
        public boolean chkClassItem(String key) {
            return false;
        }
        
        @Override
        public String getDefaultPlayUrl() {
            // Appends the song id to LINK_URL_SONG, or returns null when Util.chkNullString flags
            // the id.
            return Util.chkNullString(getItemId()) ? null : LINK_URL_SONG + getItemId();
        }
        
        @Override
        public boolean isAdultContents() {
            // Uses the same MUINFO test as Contents, on the value copied in by setData.
            String str = (String) mParserMap.get(MUINFO);
            return Util.chkNullString(str) ? false : str.charAt(ADULT_FIELD) == '1';
        }
        
    }
}
