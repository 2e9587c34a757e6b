package com.almero.multimedia.data;

import com.almero.multimedia.data.vendor.CloudLiveFeedData;
import com.almero.multimedia.data.vendor.DsrakFeedData;
import com.almero.multimedia.data.vendor.MelonFeedData;
import com.almero.multimedia.data.vendor.UPlusFeedData;
import com.almero.multimedia.data.vendor.YtFeedData;

/**
 * Creates a FeedData from a parsed description of the entiry.
 *
 */

public class FeedDataFactory {

    //Construct a FeedFactory.
    public FeedDataFactory() {}

    /*
     * return Vendor Parsing Feed Data Class
     *
     * @param: type
     *     - domain index
     *         0 : youtube, 1: melon, 2: dsrak, 100: uplus, 200: cloud
     *
     *@return: FeedData Class.
     */
    public FeedData createFeedData(int type) {
        FeedData fd = null;
        if(type == 0) {
            fd = new YtFeedData();
        }else if(type == 2) {
            fd = new DsrakFeedData();
        }else if(type == 1) {
            fd = new MelonFeedData();
        }else if(type == 100) {
            fd = new UPlusFeedData();
        }else if(type == 200) {
            fd = new CloudLiveFeedData();
        }

        return fd;
    }
	
}
