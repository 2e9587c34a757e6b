/*
 * Client for one cloud music service that hands song-list requests to a CloudLiveMusicContents
 * query object and fetches a streaming address over HTTPS. initCloud must run first, because
 * requestSongs and the listener setter use the query object it creates. requestSongs returns null
 * and leaves the response to the query object, which holds the listener passed to
 * setOnResonseListener.
 */
package com.almero.multimedia.cloud;

import android.content.Context;

import com.almero.multimedia.api.CloudLiveMusicContents;
import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.common.Util;
import com.almero.multimedia.query.vendor.CloudLiveFeedQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CloudLive implements CloudClient {
    private Context mContext = null;
    private CloudLiveMusicContents mQuerySong = null;

    public CloudLive(Context context) {
	mContext = context;	
    }


    @Override
    public boolean initCloud() {
	mQuerySong = new CloudLiveMusicContents(mContext);
	
	return false;
    }

    /**
     * Same as initCloud() but passes a type code through to the query object together with the
     * value 200.
     */
    public boolean initCloud(int nType) {
	mQuerySong = new CloudLiveMusicContents(mContext, 200, nType);
	return false;
    }
    
    public Object logIn() {
	
	return null;
    }

    @Override
    public Object requestSongs() {
	
	return null;
    }

    /**
     * Copies the device, user, token and last-date values onto the query object's feed query
     * before sending; the cast assumes that feed query is a CloudLiveFeedQuery.
     */
    public Object requestSongs(String sDeviceID, String sUserID, String sAuthToken, String sLastDt) {
	CloudLiveFeedQuery feedQuery = (CloudLiveFeedQuery) mQuerySong.getFeedQueryInstance();
	feedQuery.setDeviceID(sDeviceID);
	feedQuery.setUserID(sUserID);
	feedQuery.setAuthToken(sAuthToken);
	feedQuery.setLastDT(sLastDt);
	
	mQuerySong.request();

	return null;
    }


    /**
     * Sends the user ID, token and file ID as a query string on a POST request and returns the
     * first line of the response body when the status is 200, or null for any other status or an
     * empty body.
     */
    public String requestStreamingURL(String sUserID, String sAuthToken, String sFileID) throws IOException {
	String line = null;
	String sStreamingURL = "https://cloud-file.example:16749/";
	String sParam = "id=" + sUserID + "&token=" + sAuthToken + "&key_dt=" + sFileID;
	
	// Log only the base address so the token stays out of the log
	Util.e("CloudDebug", "URL : " + sStreamingURL);
	
	sStreamingURL += "?" + sParam;
	
	URL url = new URL(sStreamingURL);
	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	// Timeouts are in milliseconds, 4.4 s to connect and 4.6 s per read; exceeding either throws
	// an IOException to the caller.
	conn.setConnectTimeout(4400);
	conn.setReadTimeout(4600);
	conn.setUseCaches(false);
	conn.setRequestMethod("POST");
	conn.setInstanceFollowRedirects(true);
	conn.connect();

	
	int nStatusCode = conn.getResponseCode();
	Util.e("CloudDebug", "statusCode : " + nStatusCode);
	
	if (nStatusCode == 200) {
	    InputStream in = conn.getInputStream();
	    BufferedReader rd = new BufferedReader(new InputStreamReader(in));

	    line = rd.readLine();

	    if (line != null) {
		Util.e("CloudDebug", "line : " + line);
	    }
	}

	return line;
    }

    
    @Override
    public Object requestFileInfo(int itemIdx) {
	
	return null;
    }
    

    @Override
    public Object requestPlaylists() {
	
	return null;
    }


    @Override
    public Object requestPlaylistSongs(int iTagNum) {
	
	return null;
    }


    @Override
    public void requestDownload(Object data, int nDownPos) {
	
    }

    public Object getLogOnState() {
	
	return null;
    }


    @Override
    public void setOnResonseListener(OnResponseCloudListener listener) {
	
    }


    @Override
    public void setOnResonseListener(AbstractMultimediaClient.OnResponseListener listener) {
	if (listener != null)
	    mQuerySong.setOnResponseListener(listener);
	
    }
    
    


}
