/*
 * Builds a MultimediaClient for the given vendor with query type 16 and keeps the artist id in
 * that client's FeedQuery. The constructor must create the client before setContentId runs, since
 * setContentId reaches the query through getFeedQueryInstance. request() is gated on a nonzero
 * vendor and on the last id passing Util.chkNullString, returning false otherwise without calling
 * the client.
 */
package com.almero.multimedia.api;

import android.content.Context;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.client.MultimediaClient;
import com.almero.multimedia.client.MultimediaClientCreator;
import com.almero.multimedia.common.Util;
import com.almero.multimedia.query.FeedQuery;

/**
 * This class allows you to access a list of a specified artist's albums. 
 */
public class ArtistAlbumInfo implements ClientConnectionInterface {
    private MultimediaClient mClient = null; 
    /**
     * True only after setContentId accepts an id; starts false so a flagged constructor id blocks
     * requests.
     */
    private boolean enoughData = false;
    private int mVendor; 
    
    public ArtistAlbumInfo(Context cxt, int type, String id) {
        mVendor = type; 
        MultimediaClientCreator mcc = new MultimediaClientCreator(cxt, type, 16); 
        mClient = mcc.getClient();
        setContentId(id); 
    }

    /**
     * @param id
     * ID of the artist whose albums to list.
     */
    public void setContentId(String id) {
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
