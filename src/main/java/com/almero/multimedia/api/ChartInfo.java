/*
 * Fetches a chart through a MultimediaClient whose query type is supplied by the caller rather
 * than fixed. One constructor passes only vendor and chart type to MultimediaClientCreator; the
 * other also forwards keywords, category, total and start index to the creator. request() is
 * blocked only by vendor 0, since no id is needed, and otherwise returns whatever the client's
 * request reports.
 */
package com.almero.multimedia.api;

import android.content.Context;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.client.MultimediaClient;
import com.almero.multimedia.client.MultimediaClientCreator;
import com.almero.multimedia.query.FeedQuery;

public class ChartInfo implements ClientConnectionInterface {
    
    //Client 
    private MultimediaClient mClient = null; 
    /**
     * Checked on each request(); 0 makes request() return false without touching the client.
     */
    private int mVendor; 
    
    /**
     * Constructor. 
     * @param cxt
     * @param type
     * vendor; 0 means no requests are made
     * @param chartType
     * query type of the chart to request
     */
    public ChartInfo(Context cxt, int type, int chartType) {
        mVendor = type; 
        MultimediaClientCreator mcc = new MultimediaClientCreator(cxt, type, chartType);
        mClient = mcc.getClient();
    }
    
    public ChartInfo(Context cxt, int type, int chartType, String keywords, 
            String category, int total, int start) {
        mVendor = type; 
        MultimediaClientCreator mcc = new MultimediaClientCreator(cxt, type, chartType,
                 keywords, category, total, start); 
        mClient = mcc.getClient();        
    }
    
    @Override
    public boolean request() {
        boolean bRet; 
        if(mVendor == 0) bRet = false; 
        else bRet = mClient.request(); 
        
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
