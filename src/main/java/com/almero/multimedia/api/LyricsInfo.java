/*
 * Requests lyrics for one content id through a MultimediaClient created for the vendor with query
 * type 11. The id flows from the constructor into setContentId, which stores it in the client's
 * FeedQuery when Util.chkNullString does not flag it. request() then forwards to the client, but
 * returns false while the vendor is 0 or no id has been accepted.
 */
package com.almero.multimedia.api;

import android.content.Context;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.client.MultimediaClient;
import com.almero.multimedia.client.MultimediaClientCreator;
import com.almero.multimedia.common.Util;
import com.almero.multimedia.query.FeedQuery;

public class LyricsInfo implements ClientConnectionInterface {
    private MultimediaClient mClient = null; 
    private boolean enoughData = false;
    private int mVendor; 

    public LyricsInfo(Context cxt, int vendor, String id) {
        mVendor = vendor; 
        MultimediaClientCreator mcc = new MultimediaClientCreator(cxt, vendor, 11); 
        mClient = mcc.getClient();
        setContentId(id);
    }

    /**
     * @param content_id
     * ID of the lyrics to access.
     */
    public void setContentId(String content_id) {
        // A flagged id resets enoughData even if an earlier call had accepted one.
        if(Util.chkNullString(content_id)) enoughData = false;
        else {
            enoughData = true; 
            getFeedQueryInstance().setId(content_id); 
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
