/*
 * Maps a numeric feed type code to a new vendor-specific FeedParser built with the given Context.
 * Each call returns a fresh instance and keeps no state between calls.
 */
package com.almero.multimedia.parser;

import android.content.Context;

import com.almero.multimedia.parser.vendor.CloudLiveFeedParser;
import com.almero.multimedia.parser.vendor.DsrakFeedParser;
import com.almero.multimedia.parser.vendor.MelonFeedParser;
import com.almero.multimedia.parser.vendor.UPlusFeedParser;
import com.almero.multimedia.parser.vendor.YtFeedParser;

public class FeedParserFactory {

    // type: 0 YouTube, 1 Melon, 2 Dosirak, 100 U+, 200 CloudLive; anything else yields null
    public FeedParser createFeedParser(Context context, int type) {
        // Stays null for any unmatched code, so a caller must check the result before using it.
        FeedParser fp = null;

        if(type == 0) {
            fp = new YtFeedParser(context);
        }
        else if(type == 2) {
            fp = new DsrakFeedParser(context);
        }
        else if(type == 1) {
            fp = new MelonFeedParser(context);
        }
        else if(type == 100) {
            fp = new UPlusFeedParser(context);
        }
        else if(type == 200) {
            fp = new CloudLiveFeedParser(context);
        }

        return fp;
    }
}
