/*
 * GET request built on the tbag_protocol raw resource. It sends only a User-Agent header and uses
 * its own timeouts, 5000 ms to connect and 180000 ms for the socket, unless the setters change
 * them. Query pairs collected by setParamHttpGet are appended to the base URI when getUri is
 * called.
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

public class RequestTbagContactNonSyncHttpGet extends RequestBase {

	private String mUserAgent;
	private int mConnectionTimeout = 5000;
	private int mSocketTimeout = 180000;
	/**
	 * Pairs keep insertion order, and the same key may be added twice.
	 */
	private final List<NameValuePair> mParams = new ArrayList<NameValuePair>();

	public RequestTbagContactNonSyncHttpGet(String requestPage) {
		super(requestPage, AbsHttpRequest.MethodType.GET, Util.getResourseIdByName(MainApplication.getContext().getPackageName(), "raw", "tbag_protocol"));
	}

	public void setUserAgent(String userAgent) {
		mUserAgent = userAgent;
	}

	@Override
	public void setConnectionTimeout(int connectionTimeout) {
		mConnectionTimeout = connectionTimeout;
	}

	@Override
	public void setSocketTimeout(int socketTimeout) {
		mSocketTimeout = socketTimeout;

	}

	@Override
	public Map<String, String> getHeader() {
		Map<String, String> headMap = new HashMap<String, String>();
		// Holds null if setUserAgent was never called.
		headMap.put("User-Agent", mUserAgent);
		
		return headMap;

	}

	@Override
	protected int getConnectionTimeout() {
		return mConnectionTimeout;

	}

	@Override
	protected int getSocketTimeout() {
		return mSocketTimeout;

	}

	@Override
	protected String getUri() {
		String tempUrl = super.getUri();
		// Each pair is written as name=value followed by '&', and the last '&' is then cut off.
		// For example, a=1 and b=2 give "base?a=1&b=2&" and then "base?a=1&b=2". With no pairs the
		// base URI is returned unchanged.
		if (mParams.size() > 0) {
			tempUrl += "?";
		}

		for(int i = 0; i <mParams.size(); i++) {
			tempUrl += mParams.get(i) + "&";
		}

		if(mParams.size() > 0) {
			tempUrl = tempUrl.substring(0, tempUrl.length()-1);
		}

		return tempUrl;

	}

	public void setParamHttpGet(String key, String value) {
		mParams.add(new BasicNameValuePair(key, value));

	}

}
