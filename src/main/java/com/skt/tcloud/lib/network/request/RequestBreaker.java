/*
 * Process-wide registry of in-flight requests, so that cancelAll can cancel every registered
 * request and empty the queue in one step. Callers add and remove requests one at a time, and each
 * change is logged with the request's URI description.
 */
package com.skt.tcloud.lib.network.request;

import android.util.Log;

import com.skt.tcloud.lib.network.AbsHttpRequest;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RequestBreaker {
    private static final String TAG = RequestBreaker.class.getSimpleName();

    public static final RequestBreaker INSTANCE = new RequestBreaker();

    private Queue<AbsHttpRequest> requestProtocols;

    private RequestBreaker() {
        this.requestProtocols = new ConcurrentLinkedQueue<AbsHttpRequest>();
    }

    public void cancelAll() {
        // Holding the queue's lock stops an add from landing between the cancel loop and clear(),
        // where it would be dropped without being cancelled.
        synchronized (requestProtocols) {
            for (AbsHttpRequest request : requestProtocols) {
                request.cancel();
                Log.i(TAG, "canceled request:" + request.getUriDesc());
            }
            requestProtocols.clear();
        }
    }

    public void addRequestProtocol(AbsHttpRequest requestProtocol) {
        synchronized (requestProtocols) {
            this.requestProtocols.add(requestProtocol);
            Log.i(TAG, "added request:" + requestProtocol.getUriDesc());
        }
    }

    public void remove(AbsHttpRequest requestProtocol) {
        synchronized (requestProtocols) {
            // Logs only when the request was present; removing an absent request, or one already
            // cleared, does nothing.
            if (this.requestProtocols.remove(requestProtocol)) {
                Log.i(TAG, "remove request:" + requestProtocol.getUriDesc());
            }
        }
    }
}
