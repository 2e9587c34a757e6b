/*
 * Maps an integer query type to a vendor FeedQuery: 0 gives YtFeedQuery, 1 MelonFeedQuery, 2
 * DsrakFeedQuery, 100 UPlusFeedQuery and 200 CloudLiveFeedQuery. Both methods use the same mapping
 * and return null for any other type, so callers must handle a null result.
 */
package com.almero.multimedia.query;

import android.content.Context;

import com.almero.multimedia.query.vendor.CloudLiveFeedQuery;
import com.almero.multimedia.query.vendor.DsrakFeedQuery;
import com.almero.multimedia.query.vendor.MelonFeedQuery;
import com.almero.multimedia.query.vendor.UPlusFeedQuery;
import com.almero.multimedia.query.vendor.YtFeedQuery;

public class FeedQueryFactory {
	/**
	 * Passes only the context to the chosen vendor constructor.
	 */
	public FeedQuery createFeedQuery(Context context, int queryType) {
		FeedQuery feedQuery = null;
		if(queryType == 0) {
			feedQuery = new YtFeedQuery(context);
		} else if(queryType == 2) {
			feedQuery = new DsrakFeedQuery(context);
		} else if(queryType == 1) {
			feedQuery = new MelonFeedQuery(context);
		} else if(queryType == 100) {
			feedQuery = new UPlusFeedQuery(context);
		} else if(queryType == 200) {
			feedQuery = new CloudLiveFeedQuery(context);
		}
		
		return feedQuery;
	}
	
	/**
	 * Forwards keywords, category, total and start index unchanged to the chosen constructor. An
	 * unknown type returns null without using them.
	 */
	public FeedQuery createFeedQuery(Context context, int queryType, String keywords, String category, int total, int startindex) {
		FeedQuery feedQuery = null;
		if(queryType == 0) {
			feedQuery = new YtFeedQuery(context, keywords, category, total, startindex);
		} else if(queryType == 2) {
			feedQuery = new DsrakFeedQuery(context, keywords, category, total, startindex);
		} else if(queryType == 1) {
			feedQuery = new MelonFeedQuery(context, keywords, category, total, startindex);
		} else if(queryType == 100) {
			feedQuery = new UPlusFeedQuery(context, keywords, category, total, startindex);
		} else if(queryType == 200) {
			feedQuery = new CloudLiveFeedQuery(context, keywords, category, total, startindex);
		}
		
		return feedQuery;
	}
}
