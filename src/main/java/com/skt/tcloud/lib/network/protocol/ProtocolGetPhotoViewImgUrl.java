/*
 * Asks photoview/getPhotoViewInfo.do for the image URL of one photo. The caller sets the object id
 * and file path, then calls request, either blocking or with a listener. Both forms add the XML
 * type parameter, send mRequest and wrap the reply in ResponseGetPhotoViewImgUrl. getImageUrl then
 * reads imgUrl from that reply's InfoGetPhotoViewImgUrl body.
 */
package com.skt.tcloud.lib.network.protocol;

import com.skt.tcloud.lib.network.request.HttpResponseWrapper;
import com.skt.tcloud.lib.network.request.RequestBase;

public class ProtocolGetPhotoViewImgUrl extends BaseProtocol {

    public ProtocolGetPhotoViewImgUrl() {
        super(ProtocolType.NORMAL, "photoview/getPhotoViewInfo.do");
    }
    
    //param - type
    private static enum Type implements RequestBase.ParamEnumBase {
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
    
    /**
     * Private and called only from the request methods, so callers cannot choose a different type.
     */
    private void setParamType(Type type) {
        mRequest.setParam(type);
    }    
    
    //param - object_id
    private static enum ObjectID implements RequestBase.ParamEnumBase {
        OBJECT_ID;
        
        private String value;
        
        @Override
        public int getParamIndex() {
            return 1;
        }

        @Override
        public int getFixedValueIndex() {
            return ordinal();
        }

        @Override
        public String getValue() {
            return value;
        }
        
        private void setValue(String value) {
            this.value = value;
        }
    }
    
    /**
     * Must be called before request, because request adds only the type parameter.
     */
    public void setParamObjectID(String value) {
        ObjectID eValue = ObjectID.OBJECT_ID;
        eValue.setValue(value);
        mRequest.setParam(eValue);        
    }

    //param - file_path
    private static enum FilePath implements RequestBase.ParamEnumBase {
        FILE_PATH;
        
        private String value;
        
        @Override
        public int getParamIndex() {
            return 2;
        }

        @Override
        public int getFixedValueIndex() {
            return ordinal();
        }

        @Override
        public String getValue() {
            return value;
        }
        
        private void setValue(String value) {
            this.value = value;
        }
    }
    
    public void setParamFilePath(String value) {
        FilePath eValue = FilePath.FILE_PATH;
        eValue.setValue(value);
        mRequest.setParam(eValue);        
    }
    
    /**
     * Blocks the calling thread until the reply arrives, then returns the reply's success flag.
     */
    public boolean request() {
        setParamType(Type.XML);
        mResponse = new ResponseGetPhotoViewImgUrl(mRequest.requestBlock());
        return mResponse.isSuccess();
    }
    
    /**
     * The callback assigns mResponse before calling the listener, so getImageUrl and isSuccess
     * already work inside onResult.
     */
    public void request(final EventListener eventListener) {
        setParamType(Type.XML);
        mRequest.requestNonBlock(new RequestBase.ResponseByNonBlockListener() {
            
            @Override
            public void onResponse(HttpResponseWrapper httpResponseWrapper) {
                mResponse = new ResponseGetPhotoViewImgUrl(httpResponseWrapper);
                eventListener.onResult(mResponse);                
            }
        });
    }    
    
    //response
    public static class ResponseGetPhotoViewImgUrl extends ResponseBase {

        protected ResponseGetPhotoViewImgUrl(HttpResponseWrapper httpResponseWrapper) {
            // getImageUrl casts getInfoObject to InfoGetPhotoViewImgUrl, so this class argument
            // and that cast must stay in step.
            super(httpResponseWrapper, InfoGetPhotoViewImgUrl.class);
        }
        
        //response - body
        public static class InfoGetPhotoViewImgUrl extends InfoBase {
            
            //return value
            
            public String imgUrl;
            
        }
    }

    //getter
    public String getImageUrl() {
        // Valid only after a request has set mResponse; before that, the call throws on null.
        ResponseGetPhotoViewImgUrl.InfoGetPhotoViewImgUrl info = (ResponseGetPhotoViewImgUrl.InfoGetPhotoViewImgUrl)mResponse.getInfoObject();
        
        return info.imgUrl;
    }
    
}
