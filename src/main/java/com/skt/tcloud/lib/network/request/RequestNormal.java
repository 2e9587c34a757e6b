/*
 * Builds POST requests for the cloud service and carries their login session across requests in
 * static fields. There are two sets of session id and auth key: one for requests built from the
 * raw resource tcloud_meta_protocol, and one for all others. Each response's headers overwrite the
 * set that matches its request. getHeader sends that same set back on the next request. Until a
 * response supplies them, the fields hold the EMPTY_VALUE marker, and that marker is what gets
 * sent.
 */
package com.skt.tcloud.lib.network.request;

import com.skt.tcloud.lib.MainApplication;
import com.skt.tcloud.lib.network.AbsHttpRequest;
import com.skt.tcloud.lib.util.ModelUtil;
import com.skt.tcloud.lib.util.SystemUtil;
import com.skt.tcloud.lib.util.Util;
import com.skt.tcloud.lib.util.WifiUtil;

import java.util.HashMap;
import java.util.Map;

public final class RequestNormal extends RequestBase {
	/**
	 * Marker meaning "not received yet"; isMetalogin compares against it to decide whether a meta
	 * session exists.
	 */
	private static final String EMPTY_VALUE = "EMPTY_VALUE";
	private static String mTcdSessionId = EMPTY_VALUE;
	private static String mTcdAuthKey = EMPTY_VALUE;

    private static String mMetaTcdSessionId = EMPTY_VALUE;
    private static String mMetaTcdAuthKey = EMPTY_VALUE;
    private static String mTcdUserId = EMPTY_VALUE;

    /**
     * An empty string means there is no meta DB id, and getHeader then leaves out tcd-metdbid. A
     * null set through setMetaDBId would throw at the length check in getHeader.
     */
    private static String mMetaDBId = "";

    private boolean isMetaProtocol = false;

	private String channel = "0";

	public RequestNormal(String requestPage, int resourceId) {
		super(requestPage, AbsHttpRequest.MethodType.POST, resourceId);
        // Meta mode is decided once, by comparing the given resource id with the id looked up for
        // the raw resource named tcloud_meta_protocol.
        if( Util.getResourseIdByName(MainApplication.getContext().getPackageName(), "raw", "tcloud_meta_protocol") == resourceId ) {
            isMetaProtocol = true;
        }
	}

	public static String getSessionId() {
		return mTcdSessionId;
	}

	public static String getAuthkey() {
		return mTcdAuthKey;
	}

	public static String getUserId() {
		return mTcdUserId;
	}

	public static void setUserId(String s) {
		mTcdUserId = s;
	}

	public void setChannel(String newChannel) {
		channel = newChannel;
	}

    public static void setMetaDBId(String newData) {
        mMetaDBId = newData;
    }

    public static String getMetaDbID() {
        return mMetaDBId;
    }

    /**
     * Becomes true only after a meta response carried tcd-sessionid, because setHeaderInfo is the
     * only code here that replaces the marker.
     */
    public static boolean isMetalogin() {
        if( mMetaTcdSessionId.equals(EMPTY_VALUE) ) {
            return false;
        }

        return true;
    }

	@Override
	public Map<String, String> getHeader() {
		Map<String, String> headMap = new HashMap<String, String>();

        // Meta requests send the meta session pair, and every other request sends the normal pair.
        // The two sets never mix.
        if( isMetaProtocol ) {
            headMap.put("tcd-sessionid", mMetaTcdSessionId);
            headMap.put("tcd-authkey", mMetaTcdAuthKey);
        }
        else {
            headMap.put("tcd-sessionid", getSessionId());
            headMap.put("tcd-authkey", getAuthkey());
        }

		// The remaining headers are the same for both protocols and are read fresh on each call,
		// for example the current Wi-Fi IP and MDN.
		headMap.put ("tcd-poc", "4");
		headMap.put("tcd-uid", getUserId());
		headMap.put("tcd-cip", WifiUtil.getWifiIpAddress(MainApplication.getContext()));
		MainApplication.getInstance();
		headMap.put("tcd-mdn", SystemUtil.getMDN(MainApplication.getContext()));
		headMap.put("tcd-hsmodel", ModelUtil.getModelNameForLogin());
		headMap.put("tcd-chnlclcd", channel);

        // The DB id header is added only for meta requests with a non-empty id.
        if( isMetaProtocol && getMetaDbID().length() > 0 ) {
            headMap.put("tcd-metdbid", getMetaDbID());
        }

		return headMap;

	}

	@Override
	protected void onResponseByNonBlock(HttpResponseWrapper httpResponseWrapper) {
		// Session headers are stored before the base class handling runs, so anything that base
		// handling starts already sees the new values.
		setHeaderInfo(httpResponseWrapper);
		super.onResponseByNonBlock(httpResponseWrapper); 

	}

	@Override
	public void onResponseByBlock(HttpResponseWrapper httpResponseWrapper) {
		// The blocking path only records the session headers and does not call the superclass.
		setHeaderInfo(httpResponseWrapper);
		
	}

	private void setHeaderInfo(HttpResponseWrapper httpResponseWrapper) {
        if( isMetaProtocol ) {
            // Each header is copied only when present, so a response without it keeps the earlier
            // value.
            if(httpResponseWrapper.getHeaderMap().containsKey("tcd-sessionid")) {
                mMetaTcdSessionId = httpResponseWrapper.getHeaderMap().get("tcd-sessionid");
            }

            if(httpResponseWrapper.getHeaderMap().containsKey("tcd-authkey")) {
                mMetaTcdAuthKey = httpResponseWrapper.getHeaderMap().get("tcd-authkey");
            }

        }
        else {
            if(httpResponseWrapper.getHeaderMap().containsKey("tcd-sessionid")) {
                mTcdSessionId = httpResponseWrapper.getHeaderMap().get("tcd-sessionid");
            }

            if(httpResponseWrapper.getHeaderMap().containsKey("tcd-authkey")) {
                mTcdAuthKey = httpResponseWrapper.getHeaderMap().get("tcd-authkey");
            }
		}
    }

}
