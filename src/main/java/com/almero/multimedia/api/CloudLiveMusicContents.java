/*
 * Wraps a MultimediaClient for music content. The no-argument and seven-argument constructors both
 * build it with vendor 200 and query type 600, the latter also passing keywords, category, total
 * and start, while the three-argument constructor uses the caller's type and chart type. The
 * FeedQuery and listener methods pass straight through to that client.
 */
package com.almero.multimedia.api;

import android.content.Context;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.client.MultimediaClient;
import com.almero.multimedia.client.MultimediaClientCreator;
import com.almero.multimedia.query.FeedQuery;

public class CloudLiveMusicContents implements ClientConnectionInterface {
    //Client 
    private MultimediaClient mClient = null; 
    
    private int mVendor = 200; 
    
    public CloudLiveMusicContents(Context context) {
        MultimediaClientCreator mcc = new MultimediaClientCreator(context, 200, 600); 
        mClient = mcc.getClient();
    }

    public CloudLiveMusicContents(Context context, int type, int chartType) {
        MultimediaClientCreator mcc = new MultimediaClientCreator(context, type, chartType);
        mClient = mcc.getClient();
    }
    
    public CloudLiveMusicContents(Context cxt, int type, int chartType, String keywords, 
            String category, int total, int start) {
        MultimediaClientCreator mcc = new MultimediaClientCreator(cxt, 200, 
                600, keywords, category, total, 
                start); 
        mClient = mcc.getClient();        
    }
    
    @Override
    public boolean request() {
        // No vendor or content check, unlike the id-based wrappers; the result is the client's.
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
