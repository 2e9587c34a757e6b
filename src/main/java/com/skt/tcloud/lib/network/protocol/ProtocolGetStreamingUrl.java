/*
 * Requests a playback URL for one media object from multimedia/getStreamingUrl.do. Each request
 * overload fills parameter indices 0 through 7 on mRequest (type, object id, path, object type,
 * seek time, network type, device type, model name), then sends it blocking or with a listener.
 * ResponseGetStreamingUrl parses the XML itself: it reads the header code and message, and reads
 * url, serviceType and seekTime from the body only when the code is 200. getUrl and getSyncTime
 * read those parsed values back from mResponse.
 */
package com.skt.tcloud.lib.network.protocol;

import com.skt.tcloud.lib.network.request.HttpResponseWrapper;
import com.skt.tcloud.lib.network.request.RequestBase;
import com.skt.tcloud.lib.util.ModelUtil;

import org.jdom2.Element;

public class ProtocolGetStreamingUrl extends BaseProtocol {
    public static final String LOG_TAG = ProtocolGetStreamingUrl.class.getSimpleName();
    
    /**
     * Parameter index 5. The int is kept on the enum constant, shared by all instances, and sent
     * as its decimal string, for example 3 becomes "3".
     */
    public static enum NetworkType implements RequestBase.ParamEnumBase {
        NETWORKTYPE;
        private int networkType;

        @Override
        public int getParamIndex() {
            return 5;
        }

        @Override
        public int getFixedValueIndex() {
            return ordinal();
        }

        @Override
        public String getValue() {
            return String.valueOf(networkType);
        }

        public void setValue(int type) {
            networkType = type;
        }
    }

    /**
     * Parameter index 3, holding the media type passed to request, sent as a decimal string.
     */
    public static enum ObjectType implements RequestBase.ParamEnumBase {
        OBJECTTYPE;
        private int objectType;

        @Override
        public int getParamIndex() {
            return 3;
        }

        @Override
        public int getFixedValueIndex() {
            return ordinal();
        }

        @Override
        public String getValue() {
            return String.valueOf(objectType);
        }

        public void setValue(int type) {
            objectType = type;
        }
    }

    /**
     * Parameter index 8; getValue returns null until setValue is called.
     */
    public static enum SubtitleYn implements RequestBase.ParamEnumBase {
        SUBTITLE_YN;
        private String value;
        @Override
        public int getParamIndex() {
            return 8;
        }

        @Override
        public int getFixedValueIndex() {
            return ordinal();
        }

        @Override
        public String getValue() {
            return value;
        }
        
        public void setValue(String value) {
            this.value = value;
        }

    }

    public static class ResponseGetStreamingUrl extends ResponseBase {

        public ResponseGetStreamingUrl(HttpResponseWrapper httpResponseWrapper) {
            super(httpResponseWrapper, GetStreamingUrlData.class);
        }
        
        /**
         * Replaces the base parsing so that body fields are read only when the header code is 200.
         */
        @Override
        protected InfoBase parseResponseContent(Element root) {
            Element header = root.getChild("header");
            Element body = root.getChild("body");
            
            GetStreamingUrlData getStreamingUrl = new GetStreamingUrlData();
            // The header code and message are read before the body, so a failure reply still
            // carries them.
            getStreamingUrl.code = Integer.valueOf(header.getChild("code").getText());
            getStreamingUrl.message = header.getChild("message").getText();
            
            // For any other code, url stays null and serviceType and seekTime stay 0.
            if (getStreamingUrl.code == 200) {
                try {
                    getStreamingUrl.url = body.getChild("url").getText();
                    // url is already stored at this point. If serviceType's text is not a number,
                    // seekTime is skipped as well and both ints stay 0.
                    getStreamingUrl.serviceType = Integer.valueOf(body.getChild("serviceType").getText());
                    getStreamingUrl.seekTime = Integer.valueOf(body.getChild("seekTime").getText());
                } catch(NumberFormatException e) {
                    // malformed numbers leave the remaining fields at their defaults
                }
            }
            
            return getStreamingUrl;
        }

        public static class GetStreamingUrlData extends InfoBase {
            public static final int SERVICETYPE_PROGRESIVE = 1;
            /**
             * Values that serviceType may hold, compared against the parsed serviceType.
             */
            public static final int SERVICETYPE_RTSPSTREAMING = 2;

            public String url;
            public int serviceType;
            public String encodeType;
            public int seekTime;
            public String subtitleType;
            public int duration;
        }
    }

    // ---------------------------------------------------------------
    //
    // get streaming url from server.
    //
    // ---------------------------------------------------------------
    public ProtocolGetStreamingUrl() {
        super(ProtocolType.NORMAL, "multimedia/getStreamingUrl.do");
    }

    /**
     * Parameter index 0, with fixed value index 0 and no free-form value.
     */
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

    private void setParamType(Type type) {
        mRequest.setParam(type);
    }

    /**
     * Parameter index 1, stored on the enum constant.
     */
    private static enum ObjectId implements RequestBase.ParamEnumBase {
        OBJECTID;
        
        private String mObjectId;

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
            return mObjectId;
        }

        private void setValue(String objectId) {
            mObjectId = objectId;
        }
    }

    private void setParamObjectID(String objectID) {
        ObjectId eObjectID = ObjectId.OBJECTID;
        eObjectID.setValue(objectID);
        mRequest.setParam(eObjectID);
    }

    /**
     * Parameter index 2, stored on the enum constant.
     */
    private static enum ObjectPath implements RequestBase.ParamEnumBase {
        OBJECTPATH;
        
        private String mObjectPath;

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
            return mObjectPath;
        }

        private void setValue(String objectPath) {
            mObjectPath = objectPath;
        }
    }

    private void setParamObjectPath(String objectPath) {
        ObjectPath eObjectPath = ObjectPath.OBJECTPATH;
        eObjectPath.setValue(objectPath);
        mRequest.setParam(eObjectPath);
    }

    /**
     * Parameter index 4. Both request overloads set it to 0, so "0" is sent.
     */
    private static enum SeekTime implements RequestBase.ParamEnumBase {
        SEEKTIME;
        
        private int seekTime;

        @Override
        public int getParamIndex() {
            return 4;
        }

        @Override
        public int getFixedValueIndex() {
            return ordinal();
        }

        @Override
        public String getValue() {
            return String.valueOf(seekTime);
        }

        public void setValue(int type) {
            seekTime = type;
        }
    }

    private void setParamSeekTime(int seekTime) {
        SeekTime eSeekTime = SeekTime.SEEKTIME;
        eSeekTime.setValue(seekTime);
        mRequest.setParam(eSeekTime);
    }

    /**
     * Fills ObjectType (index 3) with the mediaType that request passes in.
     */
    private void setParamObjectType(int mediaType) {
        ObjectType eObjectType = ObjectType.OBJECTTYPE;
        eObjectType.setValue(mediaType);
        mRequest.setParam(eObjectType);
    }

    private void setParamNetworkType(int networkType) {
        NetworkType eNetworkType = NetworkType.NETWORKTYPE;
        eNetworkType.setValue(networkType);
        mRequest.setParam(eNetworkType);
    }

    private static enum DeviceType implements RequestBase.ParamEnumBase {
        DEVICETYPE;
        
        private int deviceType;

        @Override
        public int getParamIndex() {
            return 6;
        }

        @Override
        public int getFixedValueIndex() {
            return ordinal();
        }

        @Override
        public String getValue() {
            return String.valueOf(deviceType);
        }

        public void setValue(int type) {
            deviceType = type;
        }
    }

    private void setParamDeviceType(int deviceType) {
        DeviceType eDeviceType = DeviceType.DEVICETYPE;
        eDeviceType.setValue(deviceType);
        mRequest.setParam(eDeviceType);
    }

    /**
     * Parameter index 7. It has no stored field: getValue asks ModelUtil for the model name each
     * time it is read, which is why setParamHsModel takes no argument.
     */
    private static enum HsModel implements RequestBase.ParamEnumBase {
        HSMODEL;
        
        private String mHsModel;

        @Override
        public int getParamIndex() {
            return 7;
        }

        @Override
        public int getFixedValueIndex() {
            return ordinal();
        }

        @Override
        public String getValue() {
            return ModelUtil.getModelName();
        }
    }

    private void setParamHsModel() {
        HsModel eHsModel = HsModel.HSMODEL;
        mRequest.setParam(eHsModel);
    }

    /**
     * Overload resolution matters here. A String argument lands in this method and fills
     * SUBTITLE_YN at index 8, while request's setParamDeviceType(1) picks the int version for
     * index 6.
     */
    public void setParamDeviceType(String value) {
        SubtitleYn eValue = SubtitleYn.SUBTITLE_YN;
        eValue.setValue(value);
        mRequest.setParam(eValue);
    }

    /**
     * Seek time is fixed at 0 and device type at 1; only id, path, network and media type come
     * from the caller. Returns the reply's success flag after blocking.
     */
    public boolean request(String objectId, String objectPath, int networkType, int mediaType) {
        setParamType(Type.XML);
        setParamObjectID(objectId);
        setParamObjectPath(objectPath);
        setParamSeekTime(0);
        setParamHsModel();
        setParamNetworkType(networkType);
        setParamDeviceType(1);
        setParamObjectType(mediaType);
        mResponse = new ResponseGetStreamingUrl(mRequest.requestBlock());
        
        return mResponse.isSuccess();
    }

    /**
     * Same parameters as the blocking form; mResponse is set before the listener is called.
     */
    public void request(String objectId, String objectPath, int networkType, int mediaType,
            final EventListener eventListener) {
        setParamType(Type.XML);
        setParamObjectID(objectId);
        setParamObjectPath(objectPath);
        setParamHsModel();
        setParamSeekTime(0);
        setParamNetworkType(networkType);
        setParamDeviceType(1);
        setParamObjectType(mediaType);

        mRequest.requestNonBlock(new RequestBase.ResponseByNonBlockListener() {
            @Override
            public void onResponse(HttpResponseWrapper httpResponseWrapper) {
                mResponse = new ResponseGetStreamingUrl(httpResponseWrapper);
                eventListener.onResult(mResponse);
            }
        });
    }

    /**
     * Returns null unless the header code was 200.
     */
    public String getUrl() {
        ResponseGetStreamingUrl.GetStreamingUrlData info = (ResponseGetStreamingUrl.GetStreamingUrlData) mResponse
                .getInfoObject();
        return info.url;
    }

    /**
     * Returns the parsed seekTime, which is 0 when the code was not 200 or the number could not be
     * parsed.
     */
    public int getSyncTime() {
        ResponseGetStreamingUrl.GetStreamingUrlData info = (ResponseGetStreamingUrl.GetStreamingUrlData) mResponse
                .getInfoObject();
        return info.seekTime;
    }
}
