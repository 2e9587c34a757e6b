/*
 * Wraps one server call and its reply: the constructor picks a concrete RequestBase from the
 * ProtocolType, subclasses add parameters to mRequest and send it, and the parsed ResponseBase is
 * kept in mResponse. The status helpers below all read mResponse, so they can be used only after a
 * request has stored a response.
 */
package com.skt.tcloud.lib.network.protocol;

import com.skt.tcloud.lib.MainApplication;
import com.skt.tcloud.lib.network.request.RequestBase;
import com.skt.tcloud.lib.network.request.RequestContactNonSyncHttpGet;
import com.skt.tcloud.lib.network.request.RequestContactNonSyncHttpPost;
import com.skt.tcloud.lib.network.request.RequestNormal;
import com.skt.tcloud.lib.network.request.RequestTbagContactNonSyncHttpGet;
import com.skt.tcloud.lib.network.request.ResultHeaderCode;
import com.skt.tcloud.lib.util.Util;

public abstract class BaseProtocol {
    
    /**
     * NORMAL and META both build a RequestNormal and differ only in the raw resource they load;
     * NON_SYNC_HTTP_GET has no branch of its own in the constructor.
     */
    public static enum ProtocolType {
        NORMAL, 
        NON_SYNC_HTTP_POST,
        NON_SYNC_HTTP_GET,
        META,
        TBAG_NON_SYNC_GET
    
    }
    
    public interface EventListener {
        void onResult(ResponseBase responseBase);
    }
    
    /**
     * Created once per protocol object, so every setParam call by a subclass adds to this same
     * request.
     */
    protected final RequestBase mRequest;
    /**
     * Stays null until a request has completed, and isSuccess, responseCodeIs and isNetworkError
     * all dereference it.
     */
    protected ResponseBase mResponse;
    
    protected BaseProtocol(ProtocolType type, String protocol) {
        if(type == ProtocolType.NORMAL) {
            // The raw resource id is looked up by name ("tcloud_protocol") in the running app's
            // package, so that resource must exist there.
            mRequest = new RequestNormal(
                    protocol,
                    Util.getResourseIdByName(MainApplication.getContext().getPackageName(), "raw", "tcloud_protocol"));
        } else if(type == ProtocolType.NON_SYNC_HTTP_POST) {
            mRequest = new RequestContactNonSyncHttpPost(protocol);
        } else if(type == ProtocolType.META) {
            // Same request class as NORMAL, but backed by the "tcloud_meta_protocol" raw resource.
            mRequest = new RequestNormal(
                    protocol,
                    Util.getResourseIdByName(MainApplication.getContext().getPackageName(), "raw", "tcloud_meta_protocol"));
        } else if(type == ProtocolType.TBAG_NON_SYNC_GET) {
            mRequest = new RequestTbagContactNonSyncHttpGet(protocol);
        } else { 
            // Reached by NON_SYNC_HTTP_GET, which is the only value not matched above.
            mRequest = new RequestContactNonSyncHttpGet(protocol);
        }
    }
    
    public void setUri(String uri) {
        mRequest.setUri(uri);
    }
    
    public RequestBase getRequest() {
        return mRequest;
    }

    public ResponseBase getResponse() {
        return mResponse;
    }
    
    public boolean isSuccess() {
        return mResponse.isSuccess();
    }
    
    public boolean responseCodeIs(ResultHeaderCode resultCode) {
        // Compares the numeric code only, so two ResultHeaderCode constants with the same code
        // both match.
        return mResponse.getResponseCode() == resultCode.getCode();
    }
    
    public boolean isNetworkError() {
        // Either client-side code counts as a network error: a failed HTTP exchange or an I/O
        // exception.
        return mResponse.getResponseCode() == ResultHeaderCode.CLIENT_CODE_HTTP_COMM_ERROR.getCode() ||
                mResponse.getResponseCode() == ResultHeaderCode.CLIENT_CODE_IO_EXCEPTION.getCode();
    }
    
    public void setAllowCancelRequest(boolean isAllowCancel) {
        mRequest.setAllowCancel(isAllowCancel);
    }

}
