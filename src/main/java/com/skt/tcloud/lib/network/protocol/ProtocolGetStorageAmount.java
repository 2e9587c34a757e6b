/*
 * Fetches storage totals from storage/amount.do, either by blocking or through a listener. The
 * reply is stored as ResponseGetStorageAmount, and the getters read the long fields of its
 * InfoGetStorageAmount body.
 */
package com.skt.tcloud.lib.network.protocol;

import com.skt.tcloud.lib.network.request.HttpResponseWrapper;
import com.skt.tcloud.lib.network.request.RequestBase;

/**
 * 단말에 컨택사가 아닌 실제로 데이터를 사용하는 할당량과 사용자 사용량을 확인한다.
 */
public final class ProtocolGetStorageAmount extends BaseProtocol {
    
    // param - type
    public static enum Type implements RequestBase.ParamEnumBase {
        XML;

        @Override
        public int getParamIndex() {
            return 0;
        }

        @Override
        public int getFixedValueIndex() {
            return ordinal();
        }

        @Override
        public String getValue() {
            return null;
        }
        
    }    

    public ProtocolGetStorageAmount() {
        super(ProtocolType.NORMAL, "storage/amount.do");
    }

    public void setParamType(Type type) {
        mRequest.setParam(type);
    }

    /**
     * Sets the type itself, so callers need no setup; it blocks until the reply arrives and
     * returns its success flag.
     */
    public boolean request() {
        setParamType(Type.XML);
        mResponse = new ResponseGetStorageAmount(mRequest.requestBlock());
        return mResponse.isSuccess();
    }

    /**
     * request nonBlock 
     * 
     * 호출한 thread 를 block 시키지 않고 request 함.
     * 
     * @param eventListener
     * 
     * @see EventListener
     * @see RequestBase.ResponseByNonBlockListener
     * 
     */
    public void request(final EventListener eventListener) {
        setParamType(Type.XML);

        mRequest.requestNonBlock(new RequestBase.ResponseByNonBlockListener() {
            @Override
            public void onResponse(HttpResponseWrapper httpResponseWrapper) {
                // mResponse is assigned before the listener runs, so getTotalAmount and
                // getUserAmount work inside onResult.
                mResponse = new ResponseGetStorageAmount(httpResponseWrapper);
                eventListener.onResult(mResponse);
            }
        });
    }

    public static class ResponseGetStorageAmount extends ResponseBase {
        
        protected ResponseGetStorageAmount(HttpResponseWrapper httpResponseWrapper) {
            super(httpResponseWrapper, InfoGetStorageAmount.class);
        }
        
        /**
         * The getters cast getInfoObject to this class, which matches the class passed to super
         * above.
         */
        public static class InfoGetStorageAmount extends InfoBase {
            public long totalAmount;
            public long userAmount;
            public long residualAmount;
        }
    }

    /**
     * Valid only once a request has stored mResponse.
     */
    public long getTotalAmount() {
        ResponseGetStorageAmount.InfoGetStorageAmount info = (ResponseGetStorageAmount.InfoGetStorageAmount) mResponse
                .getInfoObject();
        return info.totalAmount;
    }

    public long getUserAmount() {
        ResponseGetStorageAmount.InfoGetStorageAmount info = (ResponseGetStorageAmount.InfoGetStorageAmount) mResponse
                .getInfoObject();
        return info.userAmount;
    }
}
