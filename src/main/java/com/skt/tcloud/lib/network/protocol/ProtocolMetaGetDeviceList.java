/*
 * Builds and sends the device-list request to "device/getDeviceList.do" with a single
 * member-number parameter, and turns the XML reply into a list of device records. Call
 * setParamMemberNumber before either request method. Both request methods store the parsed
 * ResponseMetaGetDeviceList in mResponse: the blocking one returns its success flag, and the
 * non-blocking one hands it to the listener. Parsing reads a header code and message, then builds
 * one Device for each child of body/ListObjectsResponse.
 */
package com.skt.tcloud.lib.network.protocol;

import com.skt.tcloud.lib.network.request.HttpResponseWrapper;
import com.skt.tcloud.lib.network.request.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * 디바이스 리스트를 얻는 프로토콜
 * */

public class ProtocolMetaGetDeviceList extends BaseProtocol {
    public static final String LOG_TAG = ProtocolMetaGetDeviceList.class.getSimpleName();

    public ProtocolMetaGetDeviceList() {
        super(BaseProtocol.ProtocolType.NORMAL, "device/getDeviceList.do");
    }

    /**
     * The number is stored on the single MEMBER_NO constant and then registered with the request,
     * so a later call with another number replaces what that constant holds.
     */
    public void setParamMemberNumber(String memberNumber) {
        MemberNumber eParamValue = MemberNumber.MEMBER_NO;
        eParamValue.setValue(memberNumber);
        mRequest.setParam(eParamValue);
    }

    public boolean request() {
        // Blocks until the HTTP reply arrives; the wrapper is parsed in the response constructor,
        // and the result stays in mResponse for later reads.
        mResponse = new ResponseMetaGetDeviceList(mRequest.requestBlock());
        return mResponse.isSuccess();
    }

    public void request(EventListener eventListener) {
        mRequest.requestNonBlock(new RequestBase.ResponseByNonBlockListener() {

            @Override
            public void onResponse(HttpResponseWrapper response) {
                // Runs when the non-blocking request completes; mResponse is updated before the
                // listener receives that same object.
                mResponse = new ResponseMetaGetDeviceList(response);
                eventListener.onResult(mResponse);
            }

        });

    }


    public static class ResponseMetaGetDeviceList extends ResponseBase {

        protected ResponseMetaGetDeviceList(HttpResponseWrapper httpResponseWrapper) {
            super(httpResponseWrapper, ResponseMetaGetDeviceList.InfoGetDeviceList.class);
        }

        /**
         * Header and body are each optional: a missing header leaves code and message at their
         * defaults, and a missing body or ListObjectsResponse yields an empty device list rather
         * than null.
         */
        @Override
        protected InfoBase parseResponseContent(Element rootElement) {
            Element elementHeader = rootElement.getChild("header");
            Element elementBody = rootElement.getChild("body");

            InfoGetDeviceList info = new InfoGetDeviceList();

            if (elementHeader != null) {
                // A header lacking a code or message child makes getChild return null and throws
                // NullPointerException; non-numeric code text throws NumberFormatException.
                info.code = Integer.valueOf(elementHeader.getChild("code").getText());
                info.message = elementHeader.getChild("message").getText();
            }

            if (elementBody != null) {
                Element elementListTagResponse = elementBody.getChild("ListObjectsResponse");
                if (elementListTagResponse != null) {
                    // Every child element is taken as a device whatever its tag name, so three
                    // children give three Device entries in document order.
                    List<?> objectsData = elementListTagResponse.getChildren();
                    info.deviceList.ensureCapacity(objectsData.size());
                    for (int i = 0; i < objectsData.size(); i++) {
                        info.deviceList.add(getListMetaDataSet((Element) objectsData.get(i)));
                    }
                }
            }

            return info;

        }

        /**
         * All six child elements must exist, or getChild returns null and getValue throws;
         * getValue joins the text of all descendants, not just direct text.
         */
        private InfoGetDeviceList.Device getListMetaDataSet(Element elementObject) {
            InfoGetDeviceList.Device info = new InfoGetDeviceList.Device();
            info.dvcClCd = elementObject.getChild("dvcClCd").getValue();
            info.dvcId = elementObject.getChild("dvcId").getValue();
            info.dvcNm = elementObject.getChild("dvcNm").getValue();
            info.mdn = elementObject.getChild("mdn").getValue();
            info.metVrsn = elementObject.getChild("metVrsn").getValue();
            info.dvcStat = elementObject.getChild("dvcStat").getValue();
            return info;
        }


        public static class InfoGetDeviceList extends InfoBase {
            public static class Device {
                public String dvcClCd;                //디바이스 유형
                public String dvcId;                    //디바이스 ID
                public String dvcNm;                //디바이스 이름
                public String mdn;                    //디바이스 번호
                public String metVrsn;
                public String dvcStat;                    //디바이스 상태
            }

            private ArrayList<Device> deviceList;

            public ArrayList<Device> getDeviceList() {
                return deviceList;
            }


            public InfoGetDeviceList() {
                deviceList = new ArrayList<Device>();
            }
        }


    }

    /**
     * 멤버 번호
     */
    public enum MemberNumber implements RequestBase.ParamEnumBase {
        MEMBER_NO;

        private String paramValue;

        @Override
        public int getParamIndex() {
            // Index 0 is the only parameter slot this class uses; getFixedValueIndex returns the
            // ordinal, which is 0 for the sole constant.
            return 0;
        }

        @Override
        public int getFixedValueIndex() {
            return ordinal();
        }

        @Override
        public String getValue() {
            return paramValue;
        }

        public void setValue(String value) {
            this.paramValue = value;
        }
    }


}
