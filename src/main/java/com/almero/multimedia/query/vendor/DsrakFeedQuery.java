/*
 * Builds GET requests for a partner API gateway where every supported query type shares one URL
 * and is told apart by the api parameter. makeRequestQuery runs setQueryMap, which picks a builder
 * by mQueryType. Most builders join key=value pairs with concatStrParam, Base64-encode the result
 * and store it as param next to api in mQueryMap. parseQuery then walks the map, and addQuery
 * URL-encodes each value in EUC-KR and joins the pairs with '?' and '&'. Keywords, id, start index
 * and type must be set before makeRequestQuery, and mTotal feeds every page number.
 */
package com.almero.multimedia.query.vendor;

import android.content.Context;
import android.util.Base64;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.query.FeedQuery;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class DsrakFeedQuery extends FeedQuery {
    /**
     * Fixed value of the separator pair that most builders add to their param string.
     */
    private static final String DFLT_SEPARATOR = "AR";

    public DsrakFeedQuery(Context ctxt) {
        super(ctxt);
    }

    
    public DsrakFeedQuery(Context ctxt, String keywords, String category, int total, int startindex) {
        super(ctxt, keywords, category, total, startindex);
    }

    /**
     * The category setters and requestQuery do nothing here, so a category never reaches a request
     * built by this class.
     */
    @Override
    public void addCategory(String category) {
    }

    @Override
    public void addKeywords(String keywords) {
        mKeywordsList.add(keywords);
    }

    @Override
    public void setCategory(String category) {
    }

    @Override
    public void setCategory(List<String> category) {
    }

    @Override
    public void setKeywords(String keywords) {
        // A single keyword string empties the list, and setKeywords(List) nulls the string, so
        // setDefaultFeedData uses whichever was set last.
        mKeywordsList.clear();
        mKeywords = keywords;
    }

    @Override
    public void setKeywords(List<String> keywords) {
        mKeywords = null;
        mKeywordsList.clear();
        mKeywordsList.addAll(keywords);
    }

    @Override
    public void setStartIndex(int startindex) {
        mStartIdx = startindex;        
    }

    @Override
    public void requestQuery(List<?> category) {
    }

    @Override
    public void setId(String id) {
        mId = id;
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
            // A type with no builder adds nothing; when mQueryMap is empty, makeQueryMap gives
            // null and so does this method.
            returnStr = parseQuery(getRequestUrlByType(getQueryType()), "EUC-KR");
        }
        return returnStr;
    }
    
    @Override
    public void setQueryType(int type) {
        mQueryType = type;
    }

    @Override
    public Map<String, String> getRequestHeaderMap() {
        return null;
    }

    @Override
    public String getRequestUrlByType(int type) {
        // All listed types share one gateway URL and any other type gets null; type 13 has a URL
        // but no builder in setQueryMap.
        String url = null;
        switch (type) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 17:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
                url = "http://masp.ollehmusic.com/partner/almero/api_gateway.asp";
                break;
            default:
                break;
        }
        return url;
    }
    
    /**
     * Each builder only adds or overwrites keys and never removes any, so a key put for an earlier
     * type, such as album_Id, stays in the map for later requests from the same object.
     */
    private void setQueryMap() {
        int type = getQueryType();
        if (type == 10) {
            setDefaultFeedData();
        }
        else if (type == 11 || type == 26) {
            setDefaultLylics();
        }
        else if (type == 12) {
            setAlbumInfo();
        }
        else if (type == 15) {
            setSongInfo();
        }
        else if (type == 17) {
            setAlbumSongList();
        }
        else if (type == 20) {
            setRealTimeChartQuery();
        }
        else if (type == 21) {
            setTodayChartQuery();
        }
        else if (type == 22) {
            setWeekChartQuery();
        }
        else if (type == 24) {
            setMonthChartQuery();
        }
        else if (type == 25) {
            setServiceInfoQuery();
        }
    }
    
    private void setDefaultFeedData() {
        StringBuilder queryParam = new StringBuilder();
        queryParam = concatStrParam(queryParam, "searchSession", "song", false);
        
        // default feed string compose
        if(Util.chkNullString(mKeywords)) {
            for(int i=0; i<mKeywordsList.size(); i++ ) {
                queryParam = concatStrParam(queryParam, "searchQuery", mKeywordsList.get(i), false);
            }
        }
        else {
            queryParam = concatStrParam(queryParam, "searchQuery", mKeywords, false);
        }
        // Page numbers start at 1 and use integer division, so mTotal must be above zero:
        // mStartIdx 45 with mTotal 20 gives 45/20 = 2, page 3.
        queryParam = concatStrParam(queryParam, "pageno", String.valueOf((mStartIdx / mTotal) + 1), false);
        queryParam = concatStrParam(queryParam, "pageSize", String.valueOf(mTotal), true);
        
        // Form URL encoding before Base64
        String encodeQueryParam = null;
        try {
            // Only the search string is URL-encoded in UTF-8 before Base64, so non-ASCII keywords
            // reach the Base64 step as ASCII percent escapes; the other builders encode their
            // plain text.
            encodeQueryParam = URLEncoder.encode(queryParam.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        mQueryMap.put("api", "SEARCH");
        mQueryMap.put("param", encodeBase64(new StringBuilder(encodeQueryParam)));
    }
    
    private void setServiceInfoQuery() {
        StringBuilder queryParam = new StringBuilder();
        // Before Base64 the result is lowcode=L000&genrecode=ALL&separator=AR.
        queryParam = concatStrParam(queryParam, "lowcode", "L000", false);
        queryParam = concatStrParam(queryParam, "genrecode", "ALL", false);
        queryParam = concatStrParam(queryParam, "separator", DFLT_SEPARATOR, true);
        
        mQueryMap.put("api", "SERVICE_INFO");
        mQueryMap.put("param", encodeBase64(queryParam));
    }
    
    private void setDefaultLylics() {
        StringBuilder queryParam = new StringBuilder();
        // This is the only pair, so isEnd is true and no trailing '&' follows song_Id and mId.
        queryParam = concatStrParam(queryParam, "song_Id", mId, true);
        
        mQueryMap.put("api", "LYRICS");
        mQueryMap.put("param", encodeBase64(queryParam));
    }
    
    private void setSongInfo() {
        StringBuilder queryParam = new StringBuilder();
        queryParam = concatStrParam(queryParam, "song_Id", mId, false);
        queryParam = concatStrParam(queryParam, "separator", DFLT_SEPARATOR, true);
        
        mQueryMap.put("api", "SONG_INFO");
        mQueryMap.put("param", encodeBase64(queryParam));
    }
    
   private void setAlbumInfo() {
        // Unlike the other builders, album_Id is sent as its own plain parameter and no param is
        // put.
        mQueryMap.put("api", "ALBUM_INFO");
        mQueryMap.put("album_Id", mId);
    }
    
    private void setAlbumSongList() {
        StringBuilder queryParam = new StringBuilder();
        queryParam = concatStrParam(queryParam, "separator", DFLT_SEPARATOR, false);
        queryParam = concatStrParam(queryParam, "album_Id", mId, false);
        queryParam = concatStrParam(queryParam, "pageno", String.valueOf((mStartIdx / mTotal) + 1), false);
        queryParam = concatStrParam(queryParam, "pageSize", String.valueOf(mTotal), true);
        
        mQueryMap.put("api", "ALBUM_SONGLIST");
        mQueryMap.put("param", encodeBase64(queryParam));
    }
    
    private void setRealTimeChartQuery() {
        StringBuilder queryParam = new StringBuilder();
        queryParam = concatStrParam(queryParam, "separator", DFLT_SEPARATOR, false);
        queryParam = concatStrParam(queryParam, "pageno", String.valueOf((mStartIdx / mTotal) + 1), false);
        queryParam = concatStrParam(queryParam, "pageSize", String.valueOf(mTotal), false);
        // Realtime and monthly charts both send dateType M under different api values; weekly
        // sends W under the same api as monthly.
        queryParam = concatStrParam(queryParam, "dateType", "M", true);
        
        mQueryMap.put("api", "REALTIME_RANKING");
        mQueryMap.put("param", encodeBase64(queryParam));
    }
    
    private void setTodayChartQuery() {
        StringBuilder queryParam = new StringBuilder();
        queryParam = concatStrParam(queryParam, "separator", DFLT_SEPARATOR, false);
        queryParam = concatStrParam(queryParam, "jobDT", "", false);
        queryParam = concatStrParam(queryParam, "listtype", "album", false);
        queryParam = concatStrParam(queryParam, "pageno", String.valueOf((mStartIdx / mTotal) + 1), false);
        queryParam = concatStrParam(queryParam, "pageSize", String.valueOf(mTotal), true);
        
        mQueryMap.put("api", "TODAY_RANKING");
        mQueryMap.put("param", encodeBase64(queryParam));
    }
    
    private void setWeekChartQuery() {
        StringBuilder queryParam = new StringBuilder();
        queryParam = concatStrParam(queryParam, "separator", DFLT_SEPARATOR, false);
        queryParam = concatStrParam(queryParam, "pageno", String.valueOf((mStartIdx / mTotal) + 1), false);
        queryParam = concatStrParam(queryParam, "pageSize", String.valueOf(mTotal), false);
        queryParam = concatStrParam(queryParam, "dateType", "W", true);
        
        mQueryMap.put("api", "WEEKMONTH_RANKING");
        mQueryMap.put("param", encodeBase64(queryParam));
    }
    
    private void setMonthChartQuery() {
        StringBuilder queryParam = new StringBuilder();
        queryParam = concatStrParam(queryParam, "separator", DFLT_SEPARATOR, false);
        queryParam = concatStrParam(queryParam, "pageno", String.valueOf((mStartIdx / mTotal) + 1), false);
        queryParam = concatStrParam(queryParam, "pageSize", String.valueOf(mTotal), false);
        queryParam = concatStrParam(queryParam, "dateType", "M", true);
        
        mQueryMap.put("api", "WEEKMONTH_RANKING");
        mQueryMap.put("param", encodeBase64(queryParam));
    }
    
    /**
     * Appends plusKey=plusValue and then '&' unless isEnd is true. The same builder is changed and
     * returned, so calls chain in order, and only the last pair of a string should pass true.
     */
    private StringBuilder concatStrParam(StringBuilder srcStr, String plusKey, String plusValue, boolean isEnd) {
        srcStr.append(plusKey).append("=").append(plusValue);
        if(!isEnd)
            srcStr.append("&");
        
        return srcStr;
    }
    
    private String encodeBase64(StringBuilder original) {
        // String.getBytes() uses the platform default charset; NO_WRAP leaves out the line breaks
        // that Base64 would otherwise insert into long output.
        return Base64.encodeToString(original.toString().getBytes(), Base64.NO_WRAP);
    }

    @Override
    public String parseQuery(String url, String encoding) {
        String queryUrl = url;
        String key;
        Object changedVal;
        boolean firstQuery = true;
        // Only a key that is actually added clears firstQuery, so skipped keys do not use up the
        // '?'.
        for (Iterator<String> it = mQueryMap.keySet().iterator(); it.hasNext();) {
            key = it.next();
            changedVal = mQueryMap.get(key);
            // Null and value types not listed below become an empty string, so such a key is still
            // sent as key=.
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
                // An empty list is skipped entirely, so its key is not sent.
                if (((List<?>)changedVal).isEmpty()) {
                    continue;
                }
                // list values are joined with '+'
                boolean isArrVal = false;
                for (int i = 0; i < ((List<?>)changedVal).size(); i++) {
                    if (((List<?>)changedVal).toString().length() > 0) {
                        // Example: the list [rock, pop] becomes rock+pop, which addQuery then
                        // encodes to rock%2Bpop.
                        value += ((List<?>)changedVal).get(i).toString();
                        if (i < ((List<?>)changedVal).size() -1) {
                            value += '+';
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
            
            StringBuilder sb = new StringBuilder(url);
            sb.append(key);
            sb.append("=");
            try {
                // Base64 values are encoded here too, so '+', '/' and '=' become %2B, %2F and %3D.
                sb.append(URLEncoder.encode(value, encoding));
            } catch (UnsupportedEncodingException e) {
                // If the charset is not supported, the raw value is appended instead.
                e.printStackTrace();
                sb.append(value);
            }
            url = sb.toString();
        }
        return url;
    }

}
