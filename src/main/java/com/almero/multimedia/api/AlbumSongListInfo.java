/*
 * Requests the song list of one album through a MultimediaClient created for the vendor type and
 * query type 17. setContentId, called from the constructor and callable again later, writes the id
 * into the client's FeedQuery and records whether it was usable. request() returns false without
 * contacting the client when the vendor is 0 or that flag is false.
 */
package com.almero.multimedia.api;

import android.content.Context;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.client.MultimediaClient;
import com.almero.multimedia.client.MultimediaClientCreator;
import com.almero.multimedia.common.Util;
import com.almero.multimedia.query.FeedQuery;

public class AlbumSongListInfo implements ClientConnectionInterface {
    private MultimediaClient mClient = null;
    private boolean enoughData = false;
    private int mVendor;
    
    public AlbumSongListInfo(Context context, int type, String id) {
        mVendor = type; 
        MultimediaClientCreator mcc = new MultimediaClientCreator(context, type, 17);
        mClient = mcc.getClient();
        setContentId(id);
    }

    /**
     * @param id
     * ID of the album whose songs to list.
     */
    public void setContentId(String id) {
        // Replacing a valid id with a flagged one clears the flag but keeps the old id in the
        // query, so request() still refuses.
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
