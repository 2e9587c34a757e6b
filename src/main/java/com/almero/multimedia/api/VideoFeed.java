/*
 * Searches for videos by keyword through a MultimediaClient built with the two-argument
 * MultimediaClientCreator and then switched to query type 10. Each constructor routes its optional
 * keyword, category and start index through initVideoFeed into the client's FeedQuery. The
 * enoughData flag gates request(). It is set when a keyword is stored or when request(String)
 * receives a keyword that Util.chkNullString does not flag, and cleared by initVideoFeed when the
 * keyword is flagged.
 */
package com.almero.multimedia.api;

import android.content.Context;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.client.MultimediaClient;
import com.almero.multimedia.client.MultimediaClientCreator;
import com.almero.multimedia.common.Util;
import com.almero.multimedia.query.FeedQuery;

public class VideoFeed implements ClientConnectionInterface {
    private MultimediaClient mClient = null;
    private boolean enoughData = false;
    private int mVendor;

    public VideoFeed(Context context, int type) {
        mVendor = type;
        MultimediaClientCreator mcc = new MultimediaClientCreator(context, type);
        mClient = mcc.getClient();
        initVideoFeed(null, null, -1);
    }

    public VideoFeed(Context context, int type, String keyword, int total) {
        mVendor = type;
        MultimediaClientCreator mcc = new MultimediaClientCreator(context, type);
        mClient = mcc.getClient();
        initVideoFeed(keyword, null, -1);
    }

    public VideoFeed(Context context, int type, final String keyword,
            final String category, final int startIndex) {

        mVendor = type;

        MultimediaClientCreator mcc = new MultimediaClientCreator(context, type);
        mClient = mcc.getClient();

        initVideoFeed(keyword, category, startIndex);
    }

    /**
     * Values flagged by Util.chkNullString, and start indexes of 0 or less, leave the query's
     * field untouched; for example startIndex -1 from the shorter constructors sets nothing.
     */
    private void initVideoFeed(String keyword, final String category,
            final int startIndex) {

        if (Util.chkNullString(keyword) == false) {
            setKeywords(keyword);
            enoughData = true;
        } else {
            enoughData = false;
        }

        if (Util.chkNullString(category) == false)
            setCategory(category);
        
        if(startIndex > 0)
        	setStartIndex(startIndex);
        
        // Set after the query fields, on every construction path.
        mClient.setQueryType(10);
    }

    /**
     * @param value
     * Search keywords.
     */
    public void setKeywords(String value) {
        getFeedQueryInstance().setKeywords(value);
        // Marks data present whatever the value, so a later request() will call the client.
        enoughData = true;
    }

    /**
     * @param value
     * Category identifier.
     */
    public void setCategory(String value) {
        getFeedQueryInstance().setCategory(value);
    }
    
    public void setStartIndex(int value) {
    	// Example: 0 or -5 is dropped, 20 is stored.
    	if(value > 0)
    		getFeedQueryInstance().setStartIndex(value);
    }
    
    public boolean request(String keyword) {
    	boolean bRet = false;
    	// A flagged keyword returns false and leaves enoughData unchanged.
    	if(Util.chkNullString(keyword)) {
    		
    	} else {
    		enoughData = true;
    		bRet = request();
    	}
    	
    	return bRet;
    }

    @Override
    public boolean request() {
        boolean bRet;

        if (enoughData == false) {
            bRet = false;
        } else
            bRet = mClient.request();

        return bRet;
    }

    @Override
    public FeedQuery getFeedQueryInstance() {
        return mClient.getFeedQueryInstance();
    }

    @Override
    public void setOnResponseListener(AbstractMultimediaClient.OnResponseListener listener) {
        mClient.setOnResponseListener(listener);
    }

}
