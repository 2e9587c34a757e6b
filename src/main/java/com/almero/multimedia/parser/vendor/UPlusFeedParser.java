/*
 * Fetches a JSON reply over HTTP or HTTPS and flattens it into a UPlusFeedData. Top-level and
 * ParamSet fields go into the feed's parser map, and each FILE_LIST entry becomes either a file
 * item or a metadata item. startParser picks the connection by query type, checks for status 200,
 * then hands the stream to parseByJson. parseByJson reads the whole body and passes the root
 * object to parseConcatField, which recurses into ParamSet and calls parseFileList for FILE_LIST.
 * All results land in maps owned by the feed object that startParser works on.
 */
package com.almero.multimedia.parser.vendor;

import android.content.Context;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.vendor.UPlusFeedData;
import com.almero.multimedia.parser.FeedParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.WeakHashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UPlusFeedParser extends FeedParser {
	private final String LOGTAG = "UPLUSPARSER";
	
	public UPlusFeedParser(Context context) {
		super(context);
	}
	
	public UPlusFeedParser(Context context, String urlString) {
		super(context, urlString);
	}

	/**
	 * A null argument gets a fresh UPlusFeedData that stays local to this call, so parsed results
	 * reach a caller only through a feed object it passed in. Query type 500 uses
	 * setHttpsConnection, 502 sends no request and leaves the feed untouched, and any other type
	 * uses setConnection.
	 */
	@Override
	public void startParser(FeedData feedData) throws IOException,
			JSONException, MMClientConnException, UnknownHostException {
		InputStream is = null;
		HttpsURLConnection httpsConn;
		HttpURLConnection httpConn;
		UPlusFeedData mFeedData = null;
		
		if(feedData == null)
			mFeedData = new UPlusFeedData();
		else
			mFeedData = (UPlusFeedData)feedData;
		
		if(getQueryType() == 500) {
			httpsConn = setHttpsConnection();
			int statusCode = httpsConn.getResponseCode();
			// A non-200 status is logged and thrown as IOException, so feedData is left as it was.
			if(statusCode != HttpURLConnection.HTTP_OK) {
				Util.e(LOGTAG, "statusCode : "+statusCode);
				httpsConn.disconnect();
				throw new IOException("statusCode : "+statusCode);
			} else {
				Util.e(LOGTAG, "HttpStatus.SC_OK");
				is = httpsConn.getInputStream();
				parseByJson(is, mFeedData);
			}
			// The stream is non-null only on the 200 path.
			if (is != null)	{
				is.close();
				is = null;
			}
			httpsConn.disconnect();
		} else if(getQueryType() == 502) {
			// no request is made for this query type
		} else {
			httpConn = setConnection();
			int statusCode = httpConn.getResponseCode();
			if(statusCode != HttpURLConnection.HTTP_OK) {
				Util.e(LOGTAG, "statusCode : "+statusCode);
				httpConn.disconnect();
				throw new IOException("statusCode : "+statusCode);
			} else {
				Util.e(LOGTAG, "HttpStatus.SC_OK");
				is = httpConn.getInputStream();
				parseByJson(is, mFeedData);
			}
			if (is != null)	{
				is.close();
				is = null;
			}
			httpConn.disconnect();
		}
	}
	
	private void parseByJson(InputStream is, UPlusFeedData mFeedData) throws IOException, JSONException {
		BufferedReader br = null;
		// The body is decoded as UTF-8 and its lines are joined with no separator before a single
		// JSONObject is parsed from the whole text. A body that is not one JSON object throws
		// JSONException.
		br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	    StringBuilder data = new StringBuilder();

	    String line = "";
	    while((line = br.readLine()) != null) {
	        data.append(line);
	    }
	    Util.v(LOGTAG, "parseConcatField>>" + data.toString());
	    
	    JSONTokener jtk = new JSONTokener(data.toString());
	    JSONObject replyObj = new JSONObject(jtk);
	    parseConcatField(replyObj, mFeedData);
	}

	/**
	 * Walks one object's keys into the feed's single parser map. ParamSet is recursed into the
	 * same map, so its inner keys sit beside the outer ones, and a repeated name keeps whichever
	 * value is put last.
	 */
	private void parseConcatField(JSONObject obj, UPlusFeedData mFeedData) {
    	Iterator<?> iterator = obj.keys();
    	WeakHashMap<String , Object> tempMap = mFeedData.getParserMap();
    	
    	while(iterator.hasNext())  {
    		String keyStr = (String)iterator.next();
    		Util.v(LOGTAG, "key : "+keyStr);
    		if(keyStr.equals("FILE_LIST")) {
    			parseFileList(obj, mFeedData);
    		} else if (keyStr.equals("ParamSet")) {
    	        JSONObject intObj = (JSONObject)obj.opt(keyStr);
    			parseConcatField(intObj, mFeedData);
    		} else {
	    		String value = obj.optString(keyStr);
	    		try {
					// Values are URL-decoded as UTF-8, so "a%20b+c" is stored as "a b c".
					// Non-string values are stored as their optString text.
					value = URLDecoder.decode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	    		tempMap.put(keyStr, value);
    		}
    	}
	}
	
	/**
	 * A String FILE_LIST adds nothing. Otherwise each array element that is a JSON object becomes
	 * a FileList item with its keys copied undecoded. Any other element is read as an array of
	 * positional fields for a FileMetaInfo.
	 */
	private void parseFileList(JSONObject fileListObj, UPlusFeedData mFeedData) {
		Object objSong = fileListObj.opt("FILE_LIST");
		if(objSong instanceof String) {
			// wrong result.
		} else {
			JSONArray arraySong = (JSONArray)objSong;
			Util.v(LOGTAG, "arraySong : "+arraySong.toString());
			Util.v(LOGTAG, "arraySong.length() : "+arraySong.length());
			for(int i=0; i < arraySong.length(); i++) {
				JSONObject obj = arraySong.optJSONObject(i);
				if(obj == null) {
					UPlusFeedData.FileMetaInfo mMetaInfo = mFeedData.createMetaItem();
					WeakHashMap<String , Object> tempMap = mMetaInfo.getParserMap();
					JSONArray object = (JSONArray)arraySong.opt(i);
					// Eleven positions are always read and paired with FILE_META_HEADER by index.
					// A position that is missing or unreadable throws JSONException, which is
					// printed, and that header is left out of the map.
					int fieldNum = object.length()==11?11:11;
					for(int j=0; j<fieldNum; j++) {
						try {
							Util.e(LOGTAG, UPlusFeedData.FILE_META_HEADER[j]+" : "+object.getString(j));
							tempMap.put(UPlusFeedData.FILE_META_HEADER[j], object.getString(j));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mFeedData.setMetaItem(mMetaInfo);
				} else {
					UPlusFeedData.FileList mFileList = mFeedData.createItem();
					WeakHashMap<String , Object> tempMap = mFileList.getParserMap();
					Iterator<?> iterator = obj.keys();
					
					while(iterator.hasNext())  {
						String keyStr = (String)iterator.next();
						String value = obj.optString(keyStr);
						
						tempMap.put(keyStr, value);
					}
					mFeedData.setItem(mFileList);
				}
			}
		}
	}
}
