/*
 * Client for a cloud music service that sends song and file-info requests through a
 * UPlusMusicContents query object, keyed by a session ID. The session ID is static, so every
 * instance shares the last value stored by the overloads that take one. initCloud must run before
 * any request or listener call, since they use the query object it creates.
 */
package com.almero.multimedia.cloud;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.almero.multimedia.api.UPlusMusicContents;
import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.query.vendor.UPlusFeedQuery;

public class UPlusBox implements CloudClient {
    private static final String LOGTAG = "UPlusBox";
    private Context mContext = null;
    private static String mSessionID = null;
    private UPlusMusicContents mQuerySong = null;

    public UPlusBox(Context context) {
	mContext = context;
    }

    public boolean initCloud() {
	mQuerySong = new UPlusMusicContents(mContext);
	return false;
    }

    public boolean initCloud(int nType) {
	mQuerySong = new UPlusMusicContents(mContext, 0, nType);
	return false;
    }

    /**
     * Broadcasts a request for a shared session ID without forcing a login, then returns the
     * stored session ID at once without waiting for any reply; it is null until an overload that
     * takes a session has run.
     */
    public Object logIn() {
	Intent intent = new Intent();

	intent.setAction("lg.uplusbox.intent.action.REQUEST_COMMON_SESSION_ID");
	intent.putExtra("extra_necessary_login", false);

	mContext.sendBroadcast(intent);

	Log.e("CloudDebug", "send!!!!!!!!!!");

	return mSessionID;

    }


    public Object requestSongs() {
	UPlusFeedQuery feed = (UPlusFeedQuery) mQuerySong.getFeedQueryInstance();
	feed.setSessionID(mSessionID);
	mQuerySong.request();

	return null;
    }


    /**
     * Stores the given session in the shared static field before sending, so later calls without a
     * session reuse it.
     */
    public Object requestSongs(String sSession) {
	mSessionID = sSession;
	UPlusFeedQuery feed = (UPlusFeedQuery) mQuerySong.getFeedQueryInstance();
	
	feed.setSessionID(mSessionID);
	mQuerySong.request();
	
	return null;
    }
    
    /**
     * nIndex is passed to the feed query's last-date setter alongside the session.
     */
    public Object requestSongs(String sSess, long nIndex) {
	mSessionID = sSess;
	UPlusFeedQuery feed = (UPlusFeedQuery) mQuerySong.getFeedQueryInstance();
	
	feed.setSessionID(mSessionID);
	feed.setLastDT(nIndex);

	mQuerySong.request();
	
	return null;
    }

    public Object requestFileInfo(int itemIdx) {
	UPlusFeedQuery feed = (UPlusFeedQuery) mQuerySong.getFeedQueryInstance();
	// The index is sent as its decimal string, for example 42 becomes "42".
	feed.setId("" + itemIdx);
	mQuerySong.request();
	
	return null;
    }

    public Object requestFileInfo(int itemIdx, String sSession) {
	mSessionID = sSession;
	UPlusFeedQuery feed = (UPlusFeedQuery) mQuerySong.getFeedQueryInstance();
	feed.setSessionID(mSessionID);
	feed.setId("" + itemIdx);
	mQuerySong.request();
	
	return null;
    }
    

    public Object requestPlaylists() {

	return null;
    }


    public Object requestPlaylistSongs(int iTagNum) {
	
	return null;
    }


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

    public void clearElements() {

    }
}
