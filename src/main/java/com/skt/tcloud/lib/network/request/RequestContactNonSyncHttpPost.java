/*
 * POST request against the main protocol resource that sends the base class's form-encoded
 * RequestInfo parameters with a User-Agent header, using its own connect and socket timeouts.
 */
package com.skt.tcloud.lib.network.request;

import com.skt.tcloud.lib.MainApplication;
import com.skt.tcloud.lib.network.AbsHttpRequest;
import com.skt.tcloud.lib.util.Util;

import java.util.HashMap;
import java.util.Map;

public class RequestContactNonSyncHttpPost extends RequestBase {

    /**
     * These run after the base constructor, so 5 s connect and 30 s socket timeouts replace the
     * base values set through the overridden setters.
     */
    private int mConnectionTimeout = 5000;
    private int mSocketTimeout = 30000;
    private String mAlarm;

    private String mUserAgent;


    public RequestContactNonSyncHttpPost(String requestTypeEnum){
        super( requestTypeEnum, MethodType.POST, Util.getResourseIdByName(MainApplication.getContext().getPackageName(), "raw", "tcloud_protocol") );
    }

    public void setUserAgent(String userAgent){
        this.mUserAgent = userAgent;
    }

    public void setAlarm(String alarm){
        this.mAlarm = alarm;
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
        // The header value is null if setUserAgent was never called.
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


}
