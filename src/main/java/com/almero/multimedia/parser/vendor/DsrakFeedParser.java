/*
 * Fetches a JSON reply through the FeedParser connection and fills a DsrakFeedData. parseByJason
 * reads the whole body into one JSON object and dispatches five known top-level sections to their
 * own methods. RESULT, PAGE_INFO and SERVICE are copied key by key into sub-objects the feed data
 * already holds under those names. SONG_LIST and SONG_LIST2 become one new item per array element.
 * Every value is URL-decoded as EUC-KR before it is stored.
 */
package com.almero.multimedia.parser.vendor;

import android.content.Context;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.vendor.DsrakFeedData;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DsrakFeedParser extends FeedParser {
    private final String LOGTAG = "DOSIRAKPARSER";

    private final static String RANKING_OREDER = "RANKING_ORDER";

    public DsrakFeedParser(Context context) {
        super(context);
    }

    public DsrakFeedParser(Context context, String url) {
        super(context, url);
    }

    /**
     * Opens the stream before choosing the target object. When fd is given it must be a
     * DsrakFeedData, and parsed data is written into it.
     */
    @Override
    public void startParser(FeedData fd) throws IOException,
            JSONException, MMClientConnException, UnknownHostException {
        DsrakFeedData feedData;
        HttpURLConnection conn = setConnection();
        InputStream in = conn.getInputStream();

        if(fd == null)
            feedData = new DsrakFeedData();
        else
            feedData = (DsrakFeedData)fd;

        parseByJason(in, feedData);

        if(in != null)
            in.close();

        conn.disconnect();
    }

    /**
     * Joins all lines without their line breaks, in the charset the feed data names, then parses
     * the result as one JSON object. A body that is not a JSON object throws JSONException.
     */
    private void parseByJason(InputStream in, DsrakFeedData feedData) throws IOException, JSONException {
        BufferedReader br = new BufferedReader(new InputStreamReader(in, feedData.getCharSet()));
        StringBuilder data = new StringBuilder();
        String line = "";

        while((line = br.readLine()) != null){
            data.append(line);
        }
        JSONTokener token = new JSONTokener(data.toString());
        JSONObject object = new JSONObject(token);
        Util.e(LOGTAG, "> "+object.toString());
        // Each handler re-reads its own section from the root object. Any key other than the five
        // below is ignored.
        Iterator<?> iterator = object.keys();
        while( iterator.hasNext() ){
            String key = (String)iterator.next();

            if(key.equals("RESULT")){
                parseResultField(object, feedData);
                continue;
            }
            if(key.equals("PAGE_INFO")){
                parsePageinfoField(object, feedData);
                continue;
            }
            if(key.equals("SONG_LIST")){
                parseSongListField(object, feedData);
                continue;
            }
            if(key.equals("SONG_LIST2")){
                parseSongList2Field(object, feedData);
                continue;
            }
            if(key.equals("SERVICE")){
                parseServiceField(object, feedData);
                continue;
            }
        }


        if(in != null)
            in.close();
    }

    /**
     * Copies every PAGE_INFO key, decoded, into the PageInfo held under that name. That entry must
     * already exist, since it is cast and dereferenced without a null check.
     */
    private void parsePageinfoField(JSONObject obj, DsrakFeedData data) throws JSONException {
        JSONObject object = obj.getJSONObject("PAGE_INFO");
        Util.i(LOGTAG, "parseResultField::object = "+object);
        Iterator<?> iterator = object.keys();

        WeakHashMap<String, Object> pageInfoMap = ((DsrakFeedData.PageInfo)data.getParserMap().get("PAGE_INFO")).getParserMap();

        while( iterator.hasNext() ){
            String key = (String)iterator.next();
            String value = object.optString(key);
            try {
                // URLDecoder turns '+' into a space and %XX escapes into bytes read as EUC-KR, so
                // "A%20B+C" becomes "A B C". A malformed escape such as "50%" throws
                // IllegalArgumentException, which is caught and leaves the raw string in value.
                value = URLDecoder.decode(value, "EUC-KR");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            Util.v(LOGTAG, "parsePageinfoField::key >> "+key+" : value >> "+value);
            pageInfoMap.put(key, value);
        }
    }

    /**
     * Works like parsePageinfoField but for RESULT, and the CATEGORY key is left out rather than
     * stored.
     */
    private void parseResultField(JSONObject obj, DsrakFeedData data) throws JSONException {
        JSONObject object = obj.getJSONObject("RESULT");
        Util.i(LOGTAG, "parseResultField::object = "+object);
        Iterator<?> iterator = object.keys();

        WeakHashMap<String, Object> resultMap = ((DsrakFeedData.Result)data.getParserMap().get("RESULT")).getParserMap();

        while( iterator.hasNext() ){
            String key = (String)iterator.next();
            if(key.equals("CATEGORY")) continue;

            String value = object.optString(key);
            try {
                // Same decode and fallback as in parsePageinfoField.
                value = URLDecoder.decode(value, "EUC-KR");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            Util.v(LOGTAG, "parseResultField::key >> "+key+" : value >> "+value);
            resultMap.put(key, value);
        }
    }

    /**
     * SONG must be a JSONArray. The cast fails for any other type, and an absent SONG yields null,
     * which fails at length(). Each element gets all of its fields stored before the rank check
     * decides whether it joins the list.
     */
    private void parseSongListField(JSONObject obj, DsrakFeedData data) throws JSONException {
        JSONObject object = obj.getJSONObject("SONG_LIST");
        Util.i(LOGTAG, "parseSongListField::object = "+object);
        JSONArray songArray = (JSONArray)object.opt("SONG");
        DsrakFeedData.SongList song;
        WeakHashMap<String, Object> songMap;
        JSONObject songObj;

        Util.i(LOGTAG, "parseSongListField::songArray = "+songArray);

        for(int i=0; i<songArray.length(); i++) {
            // Reset per element, so an out-of-range rank drops only that song.
            boolean fSkipItem = false;
            song = data.createItem();
            songMap = song.getParserMap();
            // Each element must be a JSON object, because optJSONObject returns null otherwise and
            // keys() then fails.
            songObj = songArray.optJSONObject(i);
            Iterator<?> iterator = songObj.keys();
            while( iterator.hasNext() ) {
                String key = (String)iterator.next();

                // Keys the item rejects are neither decoded nor stored. A rejected RANKING_ORDER
                // also skips the rank check.
                if (song.chkSkipItem(key) == true) continue;

                String value = songObj.optString(key);

                try {
                    value = URLDecoder.decode(value, "EUC-KR");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // only ranks 1..100 are kept
                if(key.equals(RANKING_OREDER)
                        && value != null) {
                    // Parses the decoded value: "  7 " becomes 7 and the song is kept, while "0"
                    // or "101" marks it to drop. A non-numeric value throws NumberFormatException,
                    // which is not caught here and escapes startParser.
                    int val = Integer.parseInt(value.trim());
                    if(val > 100 || val <= 0) fSkipItem = true;
                }
                Util.v(LOGTAG, "parseSongListField::key >> "+key+" : value >> "+value);
                songMap.put(key, value);
            }
            // A song flagged as out of range is never passed to setItem.
            if(!fSkipItem)
                data.setItem(song);
        }
    }

    /**
     * Parses each SONG element of SONG_LIST2 the same way as SONG_LIST, but with no rank filter.
     * Every element is passed to setAlbumItem instead of setItem.
     */
    private void parseSongList2Field(JSONObject obj, DsrakFeedData data) throws JSONException {
        JSONObject object = obj.getJSONObject("SONG_LIST2");
        Util.i(LOGTAG, "parseSongList2Field::object = "+object);
        JSONArray songArray = (JSONArray)object.opt("SONG");
        DsrakFeedData.SongList song;
        WeakHashMap<String, Object> songMap;
        JSONObject songObj;

        Util.i(LOGTAG, "parseSongList2Field::songArray = "+songArray);

        for(int i=0; i<songArray.length(); i++) {
            song = data.createItem();
            songMap = song.getParserMap();
            songObj = songArray.optJSONObject(i);
            Iterator<?> iterator = songObj.keys();
            while( iterator.hasNext() ) {
                String key = (String)iterator.next();

                if (song.chkSkipItem(key) == true) continue;

                String value = songObj.optString(key);
                try {
                    value = URLDecoder.decode(value, "EUC-KR");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                Util.v(LOGTAG, "parseSongList2Field::key >> "+key+" : value >> "+value);
                songMap.put(key, value);
            }
            data.setAlbumItem(song);
        }
    }

    /**
     * Copies every SERVICE key, decoded, into the Service held under SERVICE. Unlike RESULT, no
     * key is skipped, and the entry must already exist.
     */
    private void parseServiceField(JSONObject obj, DsrakFeedData data) throws JSONException {
        JSONObject object = obj.getJSONObject("SERVICE");
        Util.i(LOGTAG, "parseResultField::object = "+object);
        Iterator<?> iterator = object.keys();

        WeakHashMap<String, Object> serviceMap = ((DsrakFeedData.Service)data.getParserMap().get("SERVICE")).getParserMap();

        while( iterator.hasNext() ){
            String key = (String)iterator.next();

            String value = object.optString(key);
            try {
                value = URLDecoder.decode(value, "EUC-KR");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            Util.v(LOGTAG, "parsePageinfoField::key >> "+key+" : value >> "+value);
            serviceMap.put(key, value);
        }
    }
}
