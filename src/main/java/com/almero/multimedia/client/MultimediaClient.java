/*
 * Holds the common request setup and the result constants for the vendor clients. Subclasses call
 * request() here to prepare the parser before they start their worker thread. They implement
 * processResponse to turn the response code into listener calls.
 */
package com.almero.multimedia.client;

import android.content.Context;

abstract public class MultimediaClient extends AbstractMultimediaClient {
	protected OnResponseListener mOnResponseListener;
	/**
	 * This is read by request() and by the lyrics checks, so set it before calling request().
	 */
	public int mQueryType;
	
	public static final int FEED_DONE 		  = 1;
	/**
	 * The error values 101 to 106 and ABNORMAL_RESULT 200 all differ from FEED_DONE, so Handlers
	 * can switch on msg.what.
	 */
	public static final int IOEXCEPTION 	  = 101;
	public static final int JSONEXCEPTION 	  = 102;
	public static final int MMCLIENTEXCEPTION = 103;
	public static final int QUERYEXCEPTION    = 104;
	public static final int UNKNOWHOSTEXCEPTION = 105;
	public static final int XMLPARSEEXCEPTION = 106;
	
	public static final int ABNORMAL_RESULT	  = 200;
	
	public MultimediaClient(Context context, int vendor) {
		super(context, vendor);
	}

	public MultimediaClient(Context context, int vendor, String keywords,
            String category, int total,     int startIndex) {
	    super(context, vendor, keywords, category, total, startIndex);		
	}



	protected abstract void processResponse(final int what, String resCode);
	
	@Override
	public void setOnResponseListener(OnResponseListener responseListener) {
	    // The listener is written under this object's lock; request() and the Handlers read it
	    // without that lock.
	    synchronized(this) {
		    mOnResponseListener = responseListener;
		}
	}

	@Override
	public boolean request() {
		// The type is passed to both the query and the parser before the URL and header map are
		// taken from the query.
		mFeedQuery.setQueryType(mQueryType);
		mFeedParser.setQueryType(mQueryType);
		mFeedParser.setRequestUrl(mFeedQuery.makeRequestQuery());
		mFeedParser.setRequestHeaderMap(mFeedQuery.getRequestHeaderMap());
		return true;
	}
	
	@Override
	public void setQueryUrl(String query) {
	}
	
	@Override
	public void setQueryType(int queryType) {
		mQueryType = queryType;
	}
}
