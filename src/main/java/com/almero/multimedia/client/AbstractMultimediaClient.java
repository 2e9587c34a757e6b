/*
 * Base for the vendor clients. Each constructor passes the context and vendor code to a
 * MultimediaDataFactory and keeps the feed data, parser and query that it returns. The second
 * constructor also passes search terms and paging values. Subclasses share these three objects for
 * each request: the query builds the request, the parser is given the feed data, and the listener
 * receives the outcome.
 */
package com.almero.multimedia.client;

import android.content.Context;

import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.parser.FeedParser;
import com.almero.multimedia.query.FeedQuery;

public abstract class AbstractMultimediaClient {
	protected Context mContext;
	protected int mVendor; 
	/**
	 * This is the same object that the parser is handed and that the listener receives on success,
	 * so subclasses read the response code from it after parsing.
	 */
	protected FeedData mFeedData;
	protected FeedParser mFeedParser;
	protected FeedQuery mFeedQuery;
	
	public AbstractMultimediaClient(Context context, int vendor) {
		mContext 		= context;
		mVendor 		= vendor;
		MultimediaDataFactory mdf	= 
				new MultimediaDataFactory(mContext, mVendor);
		mFeedData 	     			= mdf.getFeedData();
		mFeedParser     			= mdf.getFeedParser();
		mFeedQuery					= mdf.getFeedQuery();
	}

	public AbstractMultimediaClient(Context context, int vendor,
									String keywords, String category, int total, int startIndex) {
	    mContext 		= context;
	    mVendor 		= vendor;
	    MultimediaDataFactory mdf	= 
	    		new MultimediaDataFactory(mContext, mVendor, keywords, category, total, startIndex);
	    mFeedData 	     			= mdf.getFeedData();
	    mFeedParser     			= mdf.getFeedParser();
	    mFeedQuery					= mdf.getFeedQuery();
	}
	
	
	abstract public void setOnResponseListener(OnResponseListener onResponseListener);

	abstract public boolean request();

	abstract public void setQueryUrl(String query);
	abstract public void setQueryType(int queryType);

	/*
	 * OnResponseListener Interface - Response Event Interface.
	 */
	public interface OnResponseListener {
		/**
		 * The second argument is the request type on success, but some subclasses put an error
		 * constant or the raw response code in it instead.
		 */
		void onResponse(Object response, int requestType);
	}
	
	/*
	 * FeedQuery
	 */
	public FeedQuery getFeedQueryInstance(){
		return mFeedQuery;
	}
	
	/*
	 * FeedParser
	 */
	public FeedParser getFeedParserInstance(){
		return mFeedParser;
	}
	
	/*
	 * FeedData
	 */
	public FeedData getFeedDataInstance(){
		return mFeedData;
	}
}
