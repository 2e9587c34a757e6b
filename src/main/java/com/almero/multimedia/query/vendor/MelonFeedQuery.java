/*
 * Builds GET URLs for a music catalog service, with one endpoint per query type. The constructors
 * put the cpid and cpkey pair into mQueryMap and set the album art size. makeRequestQuery then
 * runs setQueryMap, which adds the keys for the current mQueryType, and parseQuery joins every map
 * entry onto that type's URL with addQuery, URL-encoding values in EUC-KR. Id, keywords, start
 * index, thumb size and type are read only when makeRequestQuery runs, so they must be set before
 * it.
 */
package com.almero.multimedia.query.vendor;

import android.content.Context;
import android.util.Log;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.query.FeedQuery;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MelonFeedQuery extends FeedQuery {
    
    /**
     * Sent with every request as cpid and cpkey.
     */
    private final String SKY_CPID = "YOUR_CP_ID";
    private final String SKY_CPKEY = "YOUR_CP_KEY";
    private final String SVC_CONTRACT = "CONTRACT";
    private final String SVC_MAINTENANCE = "MAINTENANCE";
    
    private static final int DEFAULT_ATSIZE = 2;
    private static final int DEFAULT_ABSIZE = 4;
    
    /**
     * Sent as absize by the song, album, album list and chart builders; setDefaultQuery starts it
     * at DEFAULT_ABSIZE, 4, and setThumbSize replaces it.
     */
    private int mThumbSize = 0;
    
    public MelonFeedQuery(Context ctxt) {
        super(ctxt);
        setDefaultQuery();
    }
    
    public MelonFeedQuery(Context ctxt, String keywords, String category, int total, int startindex) {
        super(ctxt, keywords, category, total, startindex);
        setDefaultQuery();
    }

    private void setDefaultQuery() {
        // Nothing in this class removes these two keys, so they go into every query this object
        // builds. A type with no builder, such as 13 or 25, still gets its URL with these keys.
        mQueryMap.put("cpid", SKY_CPID);
        mQueryMap.put("cpkey", SKY_CPKEY);
        
        mThumbSize = DEFAULT_ABSIZE;
    }

    @Override
    public void addCategory(String category) {
    }

    @Override
    public void addKeywords(String keywords) {
        mKeywordsList.add(keywords);
    }

    @Override
    public WeakHashMap<String, Object> makeQueryMap() {
        return mQueryMap.isEmpty() ? null : mQueryMap;
    }

    @Override
    public String makeRequestQuery() {
        setQueryMap();
        String returnStr = null;
        if (makeQueryMap() != null) {
            returnStr = parseQuery(getRequestUrlByType(getQueryType()), "EUC-KR");
        }
        return returnStr;
    }

    @Override
    public void requestQuery(List<?> category) {
    }

    @Override
    public void setCategory(String category) {
    }

    @Override
    public void setCategory(List<String> category) {
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    @Override
    public void setKeywords(String keywords) {
        // A single keyword empties the list and the list setter nulls mKeywords, so
        // setFeedDataQuery uses whichever was set last.
        mKeywords = keywords;
        mKeywordsList.clear();
    }

    @Override
    public void setKeywords(List<String> keywords) {
        mKeywordsList.clear();
        mKeywordsList.addAll(keywords);
        mKeywords = null;
    }

    @Override
    public void setQueryType(int type) {
        mQueryType = type;
    }
    
    /**
     * Takes effect on the next makeRequestQuery; the size is not range-checked.
     */
    public void setThumbSize(int size) {
        mThumbSize = size;
    }

    @Override
    public void setStartIndex(int startindex) {
        mStartIdx = startindex;
    }

    @Override
    public Map<String, String> getRequestHeaderMap() {
        return null;
    }

    @Override
    public String getRequestUrlByType(int type) {
        String url = null;
        // Any type not listed, including 24, gets null.
        switch (type) {
            case 10:
                url = "http://m.melon.com/cds/search/skymusic/search_searchSongList.json";
                break;
            case 11:
                url = "http://m.melon.com/cds/support/skymusic/lyric_detailLyric.json";
                break;
            case 12:
                url = "http://m.melon.com/cds/album/skymusic/album_detailAlbumInfo.json";
                break;
            case 13:
                url = "http://m.melon.com/cds/album/skymusic/detail_detailArtistInfo.json";
                break;
            case 15:
                url = "http://m.melon.com/cds/album/skymusic/album_detailSongInfo.json";
                break;
            case 16:
                url = "http://m.melon.com/cds/artist/skymusic/artist_detailArtistAlbumList.json";
                break;
            case 17:
                url = "http://m.melon.com/cds/album/skymusic/album_detailAlbumSongList.json";
                break;
            case 18:
                url = "http://m.melon.com/cds/album/skymusic/album_detailAffiliatedArtistInfo.json";
                break;
            case 19:
                url = "http://m.melon.com/cds/album/skymusic/album_relatRecmSongList.json";
                break;
            case 20:
                url = "http://m.melon.com/cds/chart/skymusic/chartrealtime_realTimeChartList.json";
                break;
            case 21:
                url = "http://m.melon.com/cds/chart/skymusic/chartdaliy_todayTop100List.json";
                break;
            case 22:
                url = "http://m.melon.com/cds/chart/skymusic/chartweekly_weekTop100List.json";
                break;
            case 23:
                url = "http://m.melon.com/cds/chart/skymusic/chartalbum_albumTop20List.json";
                break;
            case 26:
                url = "http://m.melon.com/cds/info/skymusic/info_getSongDtlUrl.json";
                break;
            case 25:
                url = "http://m.melon.com/cds/info/skymusic/info_getNotice.json";
                break;
            default: break;
        }
        return url;
    }
    
    private void setFeedDataQuery() {
        // Search fetches a fixed 20 rows per page and does not use mTotal: mStartIdx 40 gives page
        // 40/20 + 1 = 3.
        mQueryMap.put("rcnt", 20);
        if (Util.chkNullString(mKeywords)) {
            // The list itself is stored; parseQuery joins its entries with '+', and an empty list
            // leaves query out of the URL.
            mQueryMap.put("query", mKeywordsList);
        }
        else {
            mQueryMap.put("query", mKeywords);
        }
        
        mQueryMap.put("page", (mStartIdx / 20) + 1);
    }
    
    private void setLyricsQuery() {
        mQueryMap.put("songid", mId);
        mQueryMap.put("ctype", 1);
    }
    
    private void setSongInfoQuery() {
        mQueryMap.put("songid", mId);
        mQueryMap.put("absize", mThumbSize);
    }
    
    private void setAlbumInfoQuery() {
        mQueryMap.put("albumid", mId);
        mQueryMap.put("absize", mThumbSize);
    }
    
    private void setAlbumListQuery() {
        mQueryMap.put("rcnt", 20);
        mQueryMap.put("absize", mThumbSize);
        mQueryMap.put("artistid", mId);
        mQueryMap.put("page", (mStartIdx / 20) + 1);
    }
    
    private void setAlbumSongListQuery() {
        mQueryMap.put("albumid", mId);
        mQueryMap.put("rcnt", 20);
        mQueryMap.put("page", (mStartIdx / 20) + 1);
    }
    
    private void setRelatedArtistQuery() {
        // The related-artist query (18) and the recommendation query (19) send only the id, beside
        // cpid and cpkey.
        mQueryMap.put("artistid", mId);
    }
    
    private void setRelatedRecomQuery() {
        mQueryMap.put("albumid", mId);
    }
    
    private void setChartQuery() {
        // Charts use mTotal as the page size when it is positive and 20 otherwise: mTotal 0 with
        // mStartIdx 30 gives rcnt 20 and page 2, and mTotal 50 with mStartIdx 100 gives page 3.
        int chartTotal = 20;
        if (mTotal > 0) chartTotal = mTotal;
        mQueryMap.put("page", (mStartIdx / chartTotal) + 1);
        mQueryMap.put("rcnt", chartTotal);
        mQueryMap.put("absize", mThumbSize);
    }
    
    private void setQueryMap() {
        // The builders only add or overwrite keys, so keys from an earlier type, for example
        // albumid after an album query, stay in the map and are sent again.
        int type = getQueryType();
        if (type == 10) {
            setFeedDataQuery();
        }
        else if (type == 11) {
            setLyricsQuery();
        }
        else if (type == 12) {
            setAlbumInfoQuery();
        }
        else if (type == 15) {
            setSongInfoQuery();
        }
        else if (type == 16) {
            setAlbumListQuery();
        }
        else if (type == 17) {
            setAlbumSongListQuery();
        }
        else if (type == 18) {
            setRelatedArtistQuery();
        }
        else if (type == 19) {
            setRelatedRecomQuery();
        }
        else if (isChartType(type))
            setChartQuery();
        else if (type == 26) {
            setWebLyricsInfo();
        }
    }
    
    private void setWebLyricsInfo() {
        mQueryMap.put("songid", mId);
    }
    
    private boolean isChartType(int type) {
        // Types 20 to 23 are the chart types, and all of them share setChartQuery.
        if (type == 20 || type == 21 ||
                type == 22 || type == 23)
            return true;
        return false;
    }

    @Override
    public String parseQuery(String url, String encoding) {
        String queryUrl = url;
        String key;
        Object changedVal;
        boolean firstQuery = true;
        // Keys are appended in mQueryMap's iteration order; the first key that is added gets '?'
        // and each later one '&'.
        for (Iterator<String> it = mQueryMap.keySet().iterator(); it.hasNext();) {
            key = it.next();
            changedVal = mQueryMap.get(key);
            // Null and other value types become an empty string and are still sent as key=.
            String value = "";
            if (changedVal instanceof String) {
                value = (String)changedVal;
            }
            else if (changedVal instanceof Integer) {
                value = String.valueOf((Integer)changedVal);
            }
            else if (changedVal instanceof Long) {
                value = String.valueOf((Long)changedVal);
            }
            else if (changedVal instanceof Boolean) {
                value = String.valueOf((Boolean)changedVal);
            }
            else if (changedVal instanceof List<?>) {
                if (((List<?>)changedVal).isEmpty()) {
                    continue;
                }
                // list values are joined with '+'
                boolean isArrVal = false;
                for (int i = 0; i < ((List<?>)changedVal).size(); i++) {
                    if (((List<?>)changedVal).toString().length() > 0) {
                        // Example: keywords [love, song] give love+song, which addQuery encodes to
                        // love%2Bsong.
                        value += ((List<?>)changedVal).get(i).toString();
                        if (i < ((List<?>)changedVal).size() -1) {
                            value += '+';
                            Log.v("MMDATAClient", "make query changedVal = " + value);
                        }
                        isArrVal = true;
                    }
                }
                if (!isArrVal)
                    continue;
            }
            
            queryUrl = addQuery(queryUrl, key, value, firstQuery, encoding);
            if (firstQuery) {
                firstQuery = false;
            }
            
        }
        Util.e("MMDATAClient", "make query string = " + queryUrl);
        return queryUrl;
    }
    
    @Override
    protected String addQuery(String url, String key, String value, boolean firstQuery, String encoding) {
        if (!Util.chkNullString(url)) {
            if (firstQuery) {
                StringBuilder sb = new StringBuilder(url);
                sb.append("?");
                url = sb.toString();
            }
            else {
                StringBuilder sb = new StringBuilder(url);
                sb.append("&");
                url = sb.toString();
            }
            
            // If the charset is unsupported, the pair is left out and url keeps only the '?' or
            // '&' appended above.
            try {
                StringBuilder sb = new StringBuilder(url);
                sb.append(key);
                sb.append("=");
                // makeRequestQuery passes EUC-KR, so spaces become '+' and non-ASCII text becomes
                // EUC-KR percent escapes.
                sb.append(URLEncoder.encode(value, encoding));
                url = sb.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }
}
