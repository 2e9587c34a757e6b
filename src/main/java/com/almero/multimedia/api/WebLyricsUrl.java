/*
 * Requests a lyrics web address for a song through a MultimediaClient built for the vendor with
 * query type 26. The constructor writes the song id directly into the client's FeedQuery.
 * request() calls the client only for vendors 1 and 2, returning false for all others.
 */
package com.almero.multimedia.api;

import android.content.Context;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.client.MultimediaClient;
import com.almero.multimedia.client.MultimediaClientCreator;
import com.almero.multimedia.query.FeedQuery;

public class WebLyricsUrl implements ClientConnectionInterface {
    private MultimediaClient mClient = null; 
    private int mVendor; 
    
    public WebLyricsUrl(Context context, int vendor, String songId) {
        mVendor = vendor; 
        MultimediaClientCreator mcc = new MultimediaClientCreator(context, vendor, 26); 
        mClient = mcc.getClient();
        getFeedQueryInstance().setId(songId);
    }
    
    @Override
    public boolean request() {
        boolean bRet; 
        // Other vendors, including 0, return false without contacting the client.
        if(mVendor == 2 || mVendor == 1) {
            bRet = mClient.request();
        } else bRet = false; 
        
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
