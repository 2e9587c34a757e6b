/*
 * Fetches a JSON reply through the FeedParser connection and fills a MelonFeedData. Top-level
 * fields other than CONTENTS are URL-decoded as EUC-KR and stored in the feed data's own map. The
 * CONTENTS array becomes one Contents item per element, and each item is added to the feed data in
 * array order.
 */
package com.almero.multimedia.parser.vendor;

import android.content.Context;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.vendor.MelonFeedData;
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

public class MelonFeedParser extends FeedParser {
    private final String LOGTAG = "MELONPARSER";

    public MelonFeedParser(Context context) {
        super(context);
    }

    public MelonFeedParser(Context context, String url) {
        super(context, url);
    }

    /**
     * When fd is given it must be a MelonFeedData and is filled in place; otherwise a new object
     * is used.
     */
    @Override
    public void startParser(FeedData fd) throws IOException,
            JSONException, MMClientConnException, UnknownHostException {
        MelonFeedData mfd;
        HttpURLConnection conn = setConnection();
        InputStream in = conn.getInputStream();

        if(fd == null) mfd = new MelonFeedData();
        else mfd = (MelonFeedData)fd;

        parseByJason(in, mfd);

        if(in != null)
            in.close();

        conn.disconnect();
    }

    /**
     * Joins lines without their line breaks, in the charset the feed data names, before parsing
     * them as one JSON object.
     */
    private void parseByJason(InputStream in, MelonFeedData mfd) throws IOException, JSONException {
        BufferedReader br = new BufferedReader(new InputStreamReader(in, mfd.getCharSet()));
        StringBuilder data = new StringBuilder();
        String line = "";

        while((line = br.readLine()) != null){
            data.append(line);
        }
        Util.v(LOGTAG, "parseByJason>>"+data.toString());

        WeakHashMap<String, Object> parserMap = mfd.getParserMap();

        JSONTokener token = new JSONTokener(data.toString());
        JSONObject object = new JSONObject(token);
        Iterator<?> iterator = object.keys();

        while( iterator.hasNext() ){
            String key = (String)iterator.next();

            // CONTENTS is handled only as an array of items and is not also stored as a plain
            // value in the top-level map.
            if(key.equals("CONTENTS")){
                parseContentField(object, mfd);
                continue;
            }
            // optString turns non-string values into text, so a number 3 is stored as "3" and a
            // nested object as its JSON text before decoding.
            String value = object.optString(key);

            // A value that is not valid URL encoding, such as "50%", raises
            // IllegalArgumentException, which is caught, so the raw text is stored.
            try {
                value = URLDecoder.decode(value, "EUC-KR");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            Util.v(LOGTAG, "parseSongListField::key >> "+key+" : value >> "+value);
            parserMap.put(key, value);
        }

        if(in != null)
            in.close();
    }

    /**
     * CONTENTS sits directly on the root as a JSONArray. A missing or non-array value fails at the
     * cast or at length(), and each element must be an object.
     */
    private void parseContentField(JSONObject obj, MelonFeedData mfd) {
        JSONArray songArray = (JSONArray)obj.opt("CONTENTS");
        Util.i(LOGTAG, "parseContentField::object = "+songArray);
        MelonFeedData.Contents song;
        WeakHashMap<String, Object> songMap;
        JSONObject songObj;

        Util.i(LOGTAG, "parseContentField::songArray = "+songArray);

        for(int i=0; i<songArray.length(); i++) {
            song = mfd.createItem();
            songMap = song.getParserMap();
            songObj = songArray.optJSONObject(i);
            Iterator<?> iterator = songObj.keys();
            while( iterator.hasNext() ) {
                String key = (String)iterator.next();

                // Keys the item rejects are skipped before decoding and never reach its map.
                if (song.chkSkipItem(key) == true) continue;

                String value = songObj.optString(key);

                try {
                    value = URLDecoder.decode(value, "EUC-KR");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                Util.v(LOGTAG, "parseContentField::key >> "+key+" : value >> "+value);
                songMap.put(key, value);
            }
            // Every element is added, with no filtering.
            mfd.setItem(song);
        }
    }
}
