/*
 * Builds the three collaborators a vendor needs, feed data, query and parser, each from its own
 * factory keyed by the vendor code. The client constructors take them through the getters. Only
 * the query receives the keywords, category, total and start index. The data and parser are
 * created the same way by both constructors.
 */
package com.almero.multimedia.client;

import android.content.Context;

import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.FeedDataFactory;
import com.almero.multimedia.parser.FeedParser;
import com.almero.multimedia.parser.FeedParserFactory;
import com.almero.multimedia.query.FeedQuery;
import com.almero.multimedia.query.FeedQueryFactory;

public class MultimediaDataFactory {

    private FeedData    mData;
    private FeedQuery   mQuery;
    private FeedParser  mParser;

    public MultimediaDataFactory (Context context, int vendor) {

        FeedDataFactory fdf = new FeedDataFactory();
        mData               = fdf.createFeedData(vendor);
        
        FeedQueryFactory fqf = new FeedQueryFactory();
        // The query and the parser receive the context, while the feed data is created from the
        // vendor code alone.
        mQuery              = fqf.createFeedQuery(context, vendor);

        FeedParserFactory fpf = new FeedParserFactory();
        mParser             = fpf.createFeedParser(context, vendor);
    }

    public MultimediaDataFactory (Context context, int vendor,
    							  String keywords, String category, int total, int startIndex){
    	
        FeedDataFactory fdf = new FeedDataFactory();
        mData               = fdf.createFeedData(vendor);
        
        FeedQueryFactory fqf = new FeedQueryFactory();
        // The search values go only to the query factory; the data and parser here are built
        // exactly as in the first constructor.
        mQuery              = fqf.createFeedQuery(context, vendor, keywords, category, total, startIndex);
        
        FeedParserFactory fpf = new FeedParserFactory();
        mParser             = fpf.createFeedParser(context, vendor);
    }

    /**
     *
     * @return
     *  - Feed Data List.
     */
    public FeedData getFeedData () {
        // This is the same instance on every call, so a client and its parser work on one shared
        // object.
        return mData;
    }

    /**
     *
     * @return
     *  - Feed REST API.
     */
    public FeedQuery getFeedQuery () {
        return mQuery;
    }

    /**
     *  Feed Query에 의해 만들어진 request를 요청하고 response되어 한줄씩 읽는 역할
     *  - Request Url 입력 필수!!
     *  - Feed Data List에 Feed Data Instance를 만들어서 입력한다.
     * @return
     */
    public FeedParser getFeedParser () {
        return mParser;
    }
}
