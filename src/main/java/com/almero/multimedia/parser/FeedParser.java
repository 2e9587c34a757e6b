package com.almero.multimedia.parser;

import android.content.Context;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.data.FeedData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * The transport of every vendor parser: opens a GET on the request URL the client set, with the
 * query's request headers, and hands the connection to the vendor parser.
 */
public abstract class FeedParser {
    private static final String LOGTAG = "FEEDPARSER";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    protected Context mContext;
    private String mRequestUrl;
    private Map<String, String> mRequestHeaderMap;
    private int mQueryType = -1;

    public FeedParser(Context context) {
        mContext = context;
    }

    public FeedParser(Context context, String url) {
        mContext = context;
        mRequestUrl = url;
    }

    /**
     * Requests the feed and fills fd (or a new data object when fd is null) from the reply.
     */
    public abstract void startParser(FeedData fd) throws IOException, JSONException,
            MMClientConnException, UnknownHostException, ParserConfigurationException, SAXException;

    public void setQueryType(int queryType) {
        mQueryType = queryType;
    }

    public int getQueryType() {
        return mQueryType;
    }

    public void setRequestUrl(String url) {
        mRequestUrl = url;
    }

    public void setRequestHeaderMap(Map<String, String> headerMap) {
        mRequestHeaderMap = headerMap;
    }

    protected HttpURLConnection setConnection() throws IOException, MMClientConnException {
        URLConnection conn = openConnection();
        if (!(conn instanceof HttpURLConnection)) {
            throw new MMClientConnException("Not an HTTP URL: " + mRequestUrl);
        }
        return (HttpURLConnection) conn;
    }

    protected HttpsURLConnection setHttpsConnection() throws IOException, MMClientConnException {
        URLConnection conn = openConnection();
        if (!(conn instanceof HttpsURLConnection)) {
            throw new MMClientConnException("Not an HTTPS URL: " + mRequestUrl);
        }
        return (HttpsURLConnection) conn;
    }

    private URLConnection openConnection() throws IOException, MMClientConnException {
        if (mRequestUrl == null) {
            throw new MMClientConnException("Request URL is null");
        }
        URL url;
        try {
            url = new URL(toThisMachine(mRequestUrl));
        } catch (MalformedURLException e) {
            throw new MMClientConnException("Bad request URL: " + mRequestUrl);
        }
        Util.d(LOGTAG, "request: " + url);
        URLConnection conn = url.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        if (conn instanceof HttpURLConnection) {
            ((HttpURLConnection) conn).setRequestMethod("GET");
        }
        if (mRequestHeaderMap != null) {
            for (Map.Entry<String, String> header : mRequestHeaderMap.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    /**
     * The vendor hosts are fixed in the queries. For runs and tests the system property
     * "almero.multimedia." plus the scheme (e.g. almero.multimedia.http=127.0.0.1:18091) points every
     * URL of that scheme at a stand-in server on this machine: it replaces the URL's host and port
     * and keeps its scheme, path and query. Unset, the URL is returned as it is.
     */
    public static String toThisMachine(String url) {
        int hostStart = url.indexOf("://");
        String host = hostStart < 0 ? null : System.getProperty("almero.multimedia." + url.substring(0, hostStart));
        if (host == null) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        return url.substring(0, hostStart + 3) + host + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * The request could not be made: no URL, a malformed one, or one of the wrong scheme.
     */
    public static class MMClientConnException extends Exception {
        private static final long serialVersionUID = 1L;

        public MMClientConnException(String msg) {
            super(msg);
        }
    }
}
