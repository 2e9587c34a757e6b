/*
 * Downloads a JSON reply and copies it into a YtFeedData. Fields under "data" go into the feed's
 * parser map, and each element of data.items becomes an Items entry whose content, player and
 * thumbnail objects fill the matching sub-objects. startParser opens the connection and hands the
 * stream to parseByJason, which parses one JSONObject and calls parseDataField only when "data" is
 * present. parseDataField passes items to parseItemField, which routes the three nested keys to
 * their own parsers. Values are stored as optString text with no decoding.
 */
package com.almero.multimedia.parser.vendor;

import android.content.Context;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.vendor.YtFeedData;
import com.almero.multimedia.parser.FeedParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class YtFeedParser extends FeedParser {
	private final String LOGTAG = "YOUTUBEPARSER";
	
	public YtFeedParser(Context context) {
		super(context);
	}
	
	public YtFeedParser(Context context, String urlString) {
		super(context, urlString);
	}
	
	/**
	 * The stream is opened before any status check, and HttpURLConnection's getInputStream throws
	 * IOException on error statuses, so a failed request surfaces as that exception. A null feed
	 * is replaced by a fresh YtFeedData that stays local to this call.
	 */
	@Override
	public void startParser(FeedData feedData) throws IOException, JSONException, MMClientConnException, UnknownHostException {
		HttpURLConnection httpConn = setConnection();
		InputStream is = httpConn.getInputStream();
		YtFeedData mFeedData = null;
		
		if (feedData != null) {
	    		mFeedData = (YtFeedData)feedData;
		} else {
			mFeedData = new YtFeedData();
		}
		
		parseByJason(is, mFeedData);
		if (is != null)	{
			is.close();
			is = null;
		}
		httpConn.disconnect();
	}
	
	private void parseByJason(InputStream is, YtFeedData mFeedData)
			throws JSONException, IOException {
		BufferedReader br = null;
		// Decoding uses mFeedData.getCharSet(), so the feed object decides the text encoding.
		// Lines are then joined without separators and parsed as one object.
		br = new BufferedReader(new InputStreamReader(is, mFeedData.getCharSet()));
	    StringBuilder data = new StringBuilder();

	    String line = "";
	    while((line = br.readLine()) != null) {
	        data.append(line);
	    }

	    JSONTokener jtk = new JSONTokener(data.toString());
	    JSONObject replyObj = new JSONObject(jtk);
	    Util.e(LOGTAG, "> " + replyObj.toString());
	    
	    // A reply without a data key parses without error but adds nothing to the feed.
	    if(replyObj.has("data"))
	    	parseDataField(replyObj, mFeedData);
	    
	    if (is != null)	{
			is.close();
			is = null;
		}
	}
	
	private void parseDataField(JSONObject dataObj, YtFeedData mFeedData) throws JSONException
	{
		// getJSONObject throws JSONException if data is not an object. Keys other than items
		// become strings in the feed map, so a nested object is stored as its JSON text.
		JSONObject object = dataObj.getJSONObject("data");
		Util.w(LOGTAG, "parseDataField::object = " + object);
    	Iterator<?> iterator = object.keys();
    	WeakHashMap<String , Object> tempMap = mFeedData.getParserMap();
    	
    	while(iterator.hasNext())  {
    		String keyStr = (String)iterator.next();
    		if(keyStr.equals("items")) {
    			parseItemField(object, mFeedData);
    		} else {
	    		String value = object.optString(keyStr);
	    		Util.v(LOGTAG, "parseDataField::key >> "+keyStr+" : value >> " + value);
	    		tempMap.put(keyStr, value);
    		}
    	}
	}
	
	/**
	 * Each array element gets its own Items, which is added with setItem only after all its keys
	 * are handled. For example, {"id":"a1","player":{"default":"u"}} yields an item map with id=a1
	 * and a player map with default=u.
	 */
	private void parseItemField(JSONObject itemObj, YtFeedData mFeedData) throws JSONException
	{
		JSONArray object = (JSONArray)itemObj.opt("items");
		Util.w(LOGTAG, "parseItemField::object = " + object);
		
		for(int i=0; i<object.length(); i++) {
			YtFeedData.Items mItem = mFeedData.createItem();
			WeakHashMap<String , Object> tempMap = mItem.getParserMap();
			
	    	JSONObject obj = object.optJSONObject(i);
			Iterator<?> iterator = obj.keys();
			
			while(iterator.hasNext()) {
				String keyStr = (String)iterator.next();
				
				if (keyStr.equals("content")) {
					parseContentField(obj, mItem);
				} else if (keyStr.equals("player")) {
					parsePlayerField(obj, mItem);
				} else if (keyStr.equals("thumbnail")) {
					parseThumbField(obj, mItem);
				} else {
					// Keys that chkSkipItem reports are dropped. The three nested keys are routed
					// before this check, so it never filters them.
					if(mItem.chkSkipItem(keyStr))
						continue;
					
					String value = obj.optString(keyStr);
					Util.v(LOGTAG, "parseItemField::key >> "+keyStr+" : value >> " + value);
					tempMap.put(keyStr, value);
			    	}
			}
			mFeedData.setItem(mItem);
		}
	}
	
	/**
	 * The player, content and thumbnail parsers each copy one nested object's keys as strings into
	 * the map of the matching sub-object from mItem. Any value nested deeper is kept as its JSON
	 * text.
	 */
	private void parsePlayerField(JSONObject playerObj, YtFeedData.Items mItem)
	{
		JSONObject object = playerObj.optJSONObject("player");
		Util.w(LOGTAG, "parsePlayerField::object = " + object);
		
    	Iterator<?> iterator = object.keys();
    	WeakHashMap<String , Object> tempMap = mItem.getPlayer().getParserMap();
    	
    	while(iterator.hasNext())  {
    		String keyStr = (String)iterator.next();
    		String value = object.optString(keyStr);
    		Util.v(LOGTAG, "parsePlayerField::key >> "+keyStr+" : value >> " + value);
    		tempMap.put(keyStr, value);
    	}
	}
	
	private void parseContentField(JSONObject contentObj, YtFeedData.Items mItem)
	{
		JSONObject object = contentObj.optJSONObject("content");
		Util.w(LOGTAG, "parseContentField::object = " + object);
		
    	Iterator<?> iterator = object.keys();
    	WeakHashMap<String , Object> tempMap = mItem.getContent().getParserMap();
    	
    	while(iterator.hasNext())  {
    		String keyStr = (String)iterator.next();
    		String value = object.optString(keyStr);
    		Util.v(LOGTAG, "parseContentField::key >> "+keyStr+" : value >> " + value);
    		tempMap.put(keyStr, value);
    	}
	}
	
	private void parseThumbField(JSONObject thumbObj, YtFeedData.Items mItem)
	{
		JSONObject object = thumbObj.optJSONObject("thumbnail");
		Util.w(LOGTAG, "parseThumbField::object = " + object);
		
    	Iterator<?> iterator = object.keys();
    	WeakHashMap<String , Object> tempMap = mItem.getThumbnail().getParserMap();
    	
    	while(iterator.hasNext())  {
    		String keyStr = (String)iterator.next();
    		String value = object.optString(keyStr);
    		Util.v(LOGTAG, "parseThumbField::key >> "+keyStr+" : value >> " + value);
    		tempMap.put(keyStr, value);
    	}
	}
}
