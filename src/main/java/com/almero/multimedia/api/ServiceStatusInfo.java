/*
 * Checks service status only for vendors 1 and 2. For those the constructor builds a
 * MultimediaClient with query type 25, and for any other vendor it uses the creator's two-argument
 * form with no query type. request() repeats the same vendor test, so other vendors get false
 * without a call to the client.
 */
package com.almero.multimedia.api;

import android.content.Context;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.client.MultimediaClient;
import com.almero.multimedia.client.MultimediaClientCreator;
import com.almero.multimedia.query.FeedQuery;

public class ServiceStatusInfo implements ClientConnectionInterface {
    
    // Client 
    private MultimediaClient mClient =null; 
    private int mVendor; 
    
    public ServiceStatusInfo(Context context, int type) {
        mVendor = type; 
        if(mVendor == 1 || mVendor == 2) {
            MultimediaClientCreator mcc = new MultimediaClientCreator(context, type, 25); 
            mClient = mcc.getClient();
        } else {
            MultimediaClientCreator mcc = new MultimediaClientCreator(context, type); 
            mClient = mcc.getClient();
        }
    }

    @Override
    public boolean request() {
        boolean bRet; 
        // Must match the constructor's vendor test, because only vendors 1 and 2 got the
        // query-type-25 client.
        if(mVendor == 2 || mVendor == 1) bRet = mClient.request();
        else bRet = false; 
        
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
