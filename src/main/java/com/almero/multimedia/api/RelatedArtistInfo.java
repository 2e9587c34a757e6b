/*
 * Asks for artists related to a given artist via a MultimediaClient created with the vendor and
 * query type 18. setContentId stores the artist id in the client's FeedQuery. The enoughData flag
 * it maintains, together with a nonzero vendor, decides whether request() calls the client or
 * returns false at once. The listener is registered on the client, which delivers the responses.
 */
package com.almero.multimedia.api;

import android.content.Context;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.client.MultimediaClient;
import com.almero.multimedia.client.MultimediaClientCreator;
import com.almero.multimedia.common.Util;
import com.almero.multimedia.query.FeedQuery;

public class RelatedArtistInfo implements ClientConnectionInterface {
    
    //Client 
    private MultimediaClient mClient = null;
    /**
     * Stays false until setContentId receives an id that Util.chkNullString does not flag.
     */
    private boolean enoughData = false; 
    private int mVendor; 
    
    public RelatedArtistInfo(Context context, int type, String artistId) {
        mVendor = type; 
        MultimediaClientCreator mcc = new MultimediaClientCreator(context, type, 
                18); 
        mClient = mcc.getClient();
        setContentId(artistId); 
    }
    
    /**
     * @param artistId
     * ID of the artist; no request is made while it is empty.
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
