/*
 * Requests a recommendation list tied to one content id using a MultimediaClient built for the
 * vendor with query type 19. setContentId, run once by the constructor and free to be run again,
 * writes the id into the client's FeedQuery and records whether it was accepted. request() returns
 * false without contacting the client when the vendor is 0 or the last id was flagged.
 */
package com.almero.multimedia.api;

import android.content.Context;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.client.MultimediaClient;
import com.almero.multimedia.client.MultimediaClientCreator;
import com.almero.multimedia.common.Util;
import com.almero.multimedia.query.FeedQuery;

public class RelatedRecommListInfo implements ClientConnectionInterface {
    
    //Client 
    private MultimediaClient mClient = null; 
    private boolean enoughData = false;
    private int mVendor; 
    
    public RelatedRecommListInfo(Context cxt, int type, String artistId) {
        mVendor = type; 
        MultimediaClientCreator mcc = new MultimediaClientCreator(cxt, type, 19); 
        mClient = mcc.getClient();
        setContentId(artistId); 
    }

    /**
     * @param artistId
     * ID of the content; no request is made while it is empty.
     */
    public void setContentId(String artistId) {
        if(Util.chkNullString(artistId)) enoughData = false; 
        else {
            enoughData = true; 
            getFeedQueryInstance().setId(artistId);
        }      
    }
    
    @Override
    public boolean request() {
        boolean bRet; 
        // Example: vendor 3 with a flagged id returns false here; vendor 3 with an accepted id
        // returns the client's result.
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
