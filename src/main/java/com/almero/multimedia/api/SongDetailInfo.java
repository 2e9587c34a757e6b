/*
 * Requests one track's details through a MultimediaClient created for the vendor with query type
 * 15. The constructor builds the client before calling setContentId, which needs the client's
 * FeedQuery to store the id. request() forwards to the client only when the vendor is nonzero and
 * the current id was accepted; otherwise it returns false.
 */
package com.almero.multimedia.api;

import android.content.Context;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.client.MultimediaClient;
import com.almero.multimedia.client.MultimediaClientCreator;
import com.almero.multimedia.common.Util;
import com.almero.multimedia.query.FeedQuery;

public class SongDetailInfo implements ClientConnectionInterface {
    
    private MultimediaClient mClient = null; 
    private boolean enoughData = false;
    private int mVendor; 
    
    public SongDetailInfo(Context cxt, int type, String id) {
        mVendor = type; 
        MultimediaClientCreator mcc = new MultimediaClientCreator(cxt, type, 15); 
        mClient = mcc.getClient();
        setContentId(id);
    }
    
    /**
     * @param id
     * ID of the track whose details to obtain.
     */
    public void setContentId(String id) {
        // Only enoughData changes for a flagged id, so a later valid id is still required before
        // request() proceeds.
        if(Util.chkNullString(id)) enoughData = false;
        else {
            enoughData = true; 
            getFeedQueryInstance().setId(id);
        }
    }
    
    @Override
    public boolean request() {
        boolean bRet; 
        if(mVendor == 0 || enoughData == false) {
            bRet = false; 
        } else bRet = mClient.request();
        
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
