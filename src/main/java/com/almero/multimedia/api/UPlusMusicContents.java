/*
 * Wraps a MultimediaClient built with vendor 100. The no-argument and seven-argument constructors
 * use query type 500, the latter adding keywords, category, total and start, while the
 * three-argument constructor takes its query type from chartType. request() performs no local
 * check and returns the client's result, and the FeedQuery and listener methods pass straight
 * through to that client.
 */
package com.almero.multimedia.api;

import android.content.Context;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.client.MultimediaClient;
import com.almero.multimedia.client.MultimediaClientCreator;
import com.almero.multimedia.query.FeedQuery;

public class UPlusMusicContents implements ClientConnectionInterface {
    
    //Client 
    private MultimediaClient mClient = null; 
    
    private int mVendor = 100; 
    
    public UPlusMusicContents(Context context) {
        MultimediaClientCreator mcc = new MultimediaClientCreator(context, 100, 500); 
        mClient = mcc.getClient();
    }
    
    public UPlusMusicContents(Context context, int type, int chartType) {
        MultimediaClientCreator mcc = new MultimediaClientCreator(context, 100, chartType);
        mClient = mcc.getClient();
    }

    public UPlusMusicContents(Context cxt, int type, int chartType, String keywords, 
            String category, int total, int start) {
        MultimediaClientCreator mcc = new MultimediaClientCreator(cxt, 100, 
                500, keywords, category, total, 
                start); 
        mClient = mcc.getClient();        
    }
    
    @Override
    public boolean request() {
        // Unlike the id-based wrappers, nothing is checked before delegating.
        return mClient.request(); 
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
