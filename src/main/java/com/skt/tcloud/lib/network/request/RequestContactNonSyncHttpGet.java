/*
 * GET request against the main protocol resource. Its query string is built from pairs added with
 * setParamHttpGet rather than from RequestInfo parameters. It sends its own User-Agent header and
 * keeps its own connect and socket timeouts.
 */
package com.skt.tcloud.lib.network.request;

import com.skt.tcloud.lib.MainApplication;
import com.skt.tcloud.lib.network.AbsHttpRequest;
import com.skt.tcloud.lib.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestContactNonSyncHttpGet extends RequestBase {

    private String mUserAgent;
    /**
     * These initialisers run after the base constructor, so 5 s connect and 180 s socket timeouts
     * replace the values the base constructor set through the overridden setters.
     */
    private int mConnectionTimeout = 5000;
    private int mSocketTimeout = 180000;

    private final List<NameValuePair> mParams;

    public RequestContactNonSyncHttpGet(String requestTypeEnum){
        super( requestTypeEnum, MethodType.GET, Util.getResourseIdByName(MainApplication.getContext().getPackageName(), "raw", "tcloud_protocol") );
        mParams = new ArrayList<NameValuePair>();
    }

    public void setUserAgent(String userAgent){
        this.mUserAgent = userAgent;
    }

    @Override
    public void setConnectionTimeout(int timeout){
        this.mConnectionTimeout = timeout;
    }

    @Override
    public void setSocketTimeout(int timeout){
        this.mSocketTimeout = timeout;
    }

    @Override
    public Map<String, String> getHeader() {
        Map<String, String> map = new HashMap<String, String>();
        // If setUserAgent was never called, the header value is null.
        map.put("User-Agent", mUserAgent);
        return map;
    }

    @Override
    protected int getConnectionTimeout( ) {
        return mConnectionTimeout;
    }

    @Override
    protected int getSocketTimeout( ) {
        return mSocketTimeout;
    }

    protected String getUri() {
        String uri = super.getUri();

        if (mParams.size() > 0) {
            uri = uri + "?";
        }
        for (int i = 0; i < mParams.size(); i++) {
            uri = uri + mParams.get(i) + "&";
        }
        if (mParams.size() > 0) {
            uri = uri.substring(0, uri.length() - 1);
        }

        return uri;
    }

    /**
     * Adds a parameter that is appended to the URI as a query string for GET requests.
     */
    public void setParamHttpGet(String key, String value) {
        mParams.add(new BasicNameValuePair(key, value));
    }
}
