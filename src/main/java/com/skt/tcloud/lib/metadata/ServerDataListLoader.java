/*
 * Base for list loaders that fill their list from a server reply. onFillDataList asks the subclass
 * for a response and passes a successful reply back to the subclass to fill the list. It ignores a
 * no-contents reply and cancels on a user-cancel code. The response is kept so onComplete can
 * report a missing or failed reply to the error listener.
 */
package com.skt.tcloud.lib.metadata;

import android.content.Context;

import com.skt.tcloud.lib.concorrent.DataList;
import com.skt.tcloud.lib.concorrent.DataListLoader;
import com.skt.tcloud.lib.network.protocol.ResponseBase;
import com.skt.tcloud.lib.network.request.RequestBreaker;
import com.skt.tcloud.lib.network.request.ResultHeaderCode;

public abstract class ServerDataListLoader<DataType, ListType extends DataList<DataType>> extends DataListLoader<DataType, ListType> {

    public interface ErrorEventListener {
        public void occurredError(String msg);
    }

    /**
     * Last response from onFillDataList, read by onComplete and getResponse.
     */
    private ResponseBase response;
    private ErrorEventListener errorEventListener;

    public ServerDataListLoader(Context context) {
        this(context, null);
    }

    public ServerDataListLoader(Context context, ListType objList) {
        super(context, objList);
    }

    public ResponseBase getResponse() {
        return this.response;
    }

    public void setErrorEventListener(ErrorEventListener listener) {
        this.errorEventListener = listener;
    }

    /**
     * Returns false, so a cancel from the wheel dialog does not stop the load.
     */
    @Override
    protected boolean onWheelDialogCancel() {
        boolean isAllowCancel = false;

        if (isAllowCancel) {
            RequestBreaker.INSTANCE.cancelAll();
            cancel();
        }

        return isAllowCancel;
    }

    /**
     * Runs the base completion first, then reports a null response as "no response" or a failed
     * one with its message; a successful response reports nothing.
     */
    @Override
    public void onComplete() {
        super.onComplete();
        if (response == null) {
            occurredEventError("no response");
        } else if (response.isSuccess() == false) {
            occurredEventError(response.getResponseMessage());
        }
    }

    @Override
    protected void onFillDataList(ListType actualDataList) {
        this.response = onRequestToServer(actualDataList);
        if (response == null) {
            this.onResponseFromServer(this.response, actualDataList);
        } else {
            if (this.response.isSuccess()) {
                this.onResponseFromServer(this.response, actualDataList);
            } else {
                if (this.response.responseCodeIs(ResultHeaderCode.RESPONSE_CODE_NO_CONTENTS)) {
                    // no contents: nothing to do
                } else if (this.response.responseCodeIs(ResultHeaderCode.CLIENT_CODE_USER_CANCELED)) {
                    cancel();
                }

            }
        }
    }

    /**
     * Does nothing when no listener is set.
     */
    protected void occurredEventError(String msg) {
        if (this.errorEventListener != null) {
            this.errorEventListener.occurredError(msg);
        }
    }

    protected abstract ResponseBase onRequestToServer(ListType actualDataList);

    protected abstract void onResponseFromServer(ResponseBase respBase, ListType actualDataList);

}
