/*
 * Builds the GET URL for a cloud media-sync list request, query type 600. The caller first sets
 * the device, user, token and last-sync values through the setters, and sets the query type.
 * makeRequestQuery then fills mQueryMap from those fields and checks through makeQueryMap that the
 * map is not empty. It then takes the base URL, which has the device ID in its path, and
 * parseQuery adds each map entry to it through addQuery. No other type puts anything into the map
 * here or gets a base URL.
 */
package com.almero.multimedia.query.vendor;

import android.content.Context;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.query.CloudFeedQuery;

import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public class CloudLiveFeedQuery extends CloudFeedQuery {
    private String mDeviceID = null;
    private String mUserID = null;
    private String mAuthToken = null;
    private String mLastDT = null;
    private String mKeyDT = null;
    
    public CloudLiveFeedQuery(Context ctxt) {
        super(ctxt);
    }
    
    public CloudLiveFeedQuery(Context ctxt, String keywords, String category, int total, int startindex) {
        super(ctxt, keywords, category, total, startindex);
    }
    
    @Override
    public String getRequestUrlByType(int type) {
        String url = null;
        if (type == 600) {
            url = "https://cloud.example:16749/sync/media/";
            StringBuilder sb = new StringBuilder(url);
            // Example: device ID abc gives .../sync/media/abc/50/list.rest; a null device ID is
            // appended as the text null.
            sb.append(mDeviceID).append("/").append("50").append("/list.rest");
            url = sb.toString();
            Util.e("CloudLiveQuery", "URL : " + url);
        }
        return url;
    }
    
    private void setQueryMap() {
        setMusicContentsParameters();
    }

    private void setMusicContentsParameters() {
        if (getQueryType() == 600) {
            // A null field is still put; parseQuery then sends it as an empty value, for example
            // ID=.
            mQueryMap.put("ID", mUserID);
            mQueryMap.put("TOKEN", mAuthToken);
            mQueryMap.put("serviceId", "mediaContent");            
            mQueryMap.put("P_CLOUD_DT", mLastDT);            
        }
    }
    
    @Override
    public WeakHashMap<String, Object> makeQueryMap() {
        return mQueryMap.isEmpty() ? null : mQueryMap;
    }
    
    @Override
    public void requestQuery(List<?> category) {
        super.requestQuery(category);
    }
    
    @Override
    public String makeRequestQuery() {
        // setQueryMap runs on every call, so values changed through the setters since the last
        // call overwrite the same four keys.
        setQueryMap();
        String returnStr = null;
        if (makeQueryMap() != null) {
            String type = String.valueOf(getQueryType());
            Util.e("CloudLiveQuery", "query type : " + type);
            returnStr = parseQuery(getRequestUrlByType(getQueryType()), null);
        }
        return returnStr;
    }
    
    @Override
    public String parseQuery(String url, String charset) {
        String queryUrl = url;
        String key;
        Object changedVal;
        boolean firstQuery = true;
        // Keys are added in mQueryMap's iteration order: the first gets '?' and each later one
        // '&'.
        for (Iterator<String> it = mQueryMap.keySet().iterator(); it.hasNext();) {
            key = it.next();
            changedVal = mQueryMap.get(key);
            String value = "";
            // Values of any other type, and null, fall through as an empty string but are still
            // sent as key=.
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
            queryUrl = addQuery(queryUrl, key, value, firstQuery, charset);
            if (firstQuery) {
                firstQuery = false;
            }
        }
        // The full query carries the auth token, so only the base URL is logged.
        Util.e("MMDATAClient", "make query url = " + url);
        return queryUrl;
    }

    @Override
    protected String addQuery(String url, String key, String value, boolean firstQuery, String encoding) {
        // Unlike the other vendor queries, the value is appended as is, without URL encoding, and
        // the encoding argument is not used.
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
            sb.append(value);
            url = sb.toString();
        }
        return url;
    }    
 
    @Override
    public void setQueryType(int type) {
        mQueryType = type;
    }

    @Override
    public void setAdditionalParameterField(String key, Object value) {
    }
    
    /**
     * A null argument is ignored, so a field that has been set cannot be cleared back to null
     * through these setters.
     */
    public void setDeviceID(String id) {
        if (id != null) {
            mDeviceID = id;
        }
    }
    
    public void setUserID(String id) {
        if (id != null) {
            mUserID = id;
        }
    }
    
    public void setAuthToken(String token) {
        if (token != null) {
            mAuthToken = token;
        }
    }
    
    public void setLastDT(String dt) {
        if (dt != null) {
            mLastDT = dt;
        }
    }
    
    public void setKeyDT(String dt) {
        if (dt != null) {
            mKeyDT = dt;
        }
    }
}
