/*
 * Common contract of the api wrappers: callers edit the FeedQuery, register a listener, then call
 * request(), which returns false when nothing is sent.
 */
package com.almero.multimedia.api;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.query.FeedQuery;

public interface ClientConnectionInterface {
    public boolean request(); 
    public FeedQuery getFeedQueryInstance();
    public void setOnResponseListener(AbstractMultimediaClient.OnResponseListener listener); 
}
