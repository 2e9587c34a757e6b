/*
 * Captures a response's status code, reason phrase, status line, headers and body bytes when it is
 * built, so callers can read them after the connection's stream is gone. The second constructor
 * builds a response with no headers and no body from a status code and phrase alone.
 */
package com.skt.tcloud.lib.network.request;

import com.skt.tcloud.lib.util.StringUtil;
import com.skt.tcloud.lib.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public final class HttpResponseWrapper {
    /**
     * Maps each header name to its value; when a name repeats, the later header's value replaces
     * the earlier one.
     */
    private final Map<String, String> mHeaderMap;
    private Header[] mHeaders;
    private String mReasonPhrase;
    private byte[] mContent;
    private int mStatusCode;
    private String mStatusLine;

    public HttpResponseWrapper(HttpResponse httpResponse)  {

        mHeaderMap = new HashMap<String, String>();

        HttpEntity httpEntity = httpResponse.getEntity();
        try {
            mStatusCode = httpResponse.getStatusLine( ).getStatusCode( );
            mReasonPhrase = httpResponse.getStatusLine( ).getReasonPhrase( );
            mStatusLine = httpResponse.getStatusLine( ).toString( );
            mHeaders = httpResponse.getAllHeaders( );
            for( Header header : mHeaders ) {
                mHeaderMap.put(header.getName(),header.getValue());
            }
            // If reading fails, the status and headers set above are kept and mContent stays
            // null. With no entity, as in a 204 or 304 reply, mContent stays null too.
            if( httpEntity != null ) {
                // The whole entity stream is read into memory here, and every later read of the
                // body uses this array.
                mContent = Util.inputStreamToBytes(httpEntity.getContent());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public HttpResponseWrapper(int statusCode, String reasonPhrase) {
        mHeaderMap = new HashMap<String, String>();
        mHeaders = new Header[0];
        mStatusCode = statusCode;
        mReasonPhrase = reasonPhrase;
        // For example, 404 and "Not Found" give the status line "404 Not Found", which toString
        // returns.
        mStatusLine = statusCode+" "+reasonPhrase;
        mContent = null;
    }

    public Map<String, String> getHeaderMap() {
        return mHeaderMap;
    }

    public Header[] getHeaders( ) {
        return mHeaders;
    }

    public int getStatusCode( ) {
        return mStatusCode;
    }

    public String getReasonPhrase( ) {
        return mReasonPhrase;
    }

    public byte[] getContent( ) {
        return mContent;
    }

    /**
     * Decodes the stored bytes through a fresh stream on each call, so repeated calls give the
     * same text.
     */
    public String getContentToString( ) {
        if( mContent==null ) {
            return "";
        }
        return StringUtil.inputStreamToString( new ByteArrayInputStream( mContent ) );
    }

    public boolean isSuccess() {
        // Only 200 counts as success, so 201 or 204 return false.
        return getStatusCode() == HttpStatus.SC_OK;
    }

    public String toString( ) {
        return mStatusLine;
    }

}
