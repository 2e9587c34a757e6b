/*
 * Requests one album's details through a MultimediaClient created for the vendor type and query
 * type 12. The id is written into the client's FeedQuery, and request() only reaches the client
 * when the vendor is nonzero and an id was accepted. Responses arrive through the listener handed
 * on to the client.
 */
package com.almero.multimedia.api;

import android.content.Context;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.client.MultimediaClient;
import com.almero.multimedia.client.MultimediaClientCreator;
import com.almero.multimedia.common.Util;
import com.almero.multimedia.query.FeedQuery;

public class AlbumDetailInfo implements ClientConnectionInterface {
    private MultimediaClient mClient = null; 
    /**
     * Set by setContentId; false while the last id given was flagged by Util.chkNullString, which
     * makes request() return false.
     */
    private boolean enoughData;
    private int mVendor; 
    
    public AlbumDetailInfo(Context context, int type, String id) {
        mVendor = type; 
        MultimediaClientCreator mcc = new MultimediaClientCreator(context, type, 12); 
        mClient = mcc.getClient();
        setContentId(id);
    }
    
    /**
     * @param id
     * ID of the album whose details to obtain.
     */
    public void setContentId(String id) {
        // A flagged id leaves the FeedQuery's previous id in place; only enoughData changes.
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
