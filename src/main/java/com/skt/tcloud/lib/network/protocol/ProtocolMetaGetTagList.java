/*
 * Requests the tag list from "tag/tagList.do" with three parameters (member number, media type and
 * tag type) and parses the XML reply into TagData objects. Each setter stores its value on a
 * single enum constant and registers that constant with mRequest. request() then blocks and
 * returns the success flag, while request(EventListener) parses the reply in a callback and passes
 * it on. Both keep the parsed response in mResponse.
 */
package com.skt.tcloud.lib.network.protocol;

import com.pelridor.core.mediacursor.MediaType;
import com.skt.tcloud.lib.network.protocol.data.MediaMetaType;
import com.skt.tcloud.lib.network.protocol.data.TagData;
import com.skt.tcloud.lib.network.request.HttpResponseWrapper;
import com.skt.tcloud.lib.network.request.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class ProtocolMetaGetTagList extends BaseProtocol {
    public static final String LOG_TAG = ProtocolMetaGetTagList.class.getSimpleName();

    public ProtocolMetaGetTagList() {
        super(ProtocolType.NORMAL, "tag/tagList.do");
    }

    public void setParamMemberNumber(String memberNumber) {
        MemberNumber eParamValue = MemberNumber.MEMBER_NO;
        eParamValue.setValue(memberNumber);
        mRequest.setParam(eParamValue);
    }

    /**
     * Stores the MediaMetaType object itself; it becomes protocol text only when
     * MediaTypeCd.getValue is read.
     */
    public void setParamMediaType(MediaMetaType mediaType) {
        MediaTypeCd eParamValue = MediaTypeCd.MEDIA_TYPE;
        eParamValue.setValue(mediaType);
        mRequest.setParam(eParamValue);
    }

    public void setParamTagType(String tagType) {
        TagType eParamValue = TagType.TAG_TYPE;
        eParamValue.setValue(tagType);
        mRequest.setParam(eParamValue);
    }

    public boolean request() {
        // Blocking form: the reply is parsed while the response object is constructed, and success
        // is read from that parsed result.
        mResponse = new ResponseMetaGetTagList(mRequest.requestBlock());
        return mResponse.isSuccess();
    }

    public void request(EventListener eventListener) {
        mRequest.requestNonBlock(new RequestBase.ResponseByNonBlockListener() {

            @Override
            public void onResponse(HttpResponseWrapper response) {
                // Callback for the non-blocking form; mResponse is set before the listener is
                // told, so both see the same parsed object.
                mResponse = new ResponseMetaGetTagList(response);
                eventListener.onResult(mResponse);
            }

        });

    }


    public static class ResponseMetaGetTagList extends ResponseBase {

        protected ResponseMetaGetTagList(HttpResponseWrapper httpResponseWrapper) {
            super(httpResponseWrapper, InfoGetTagList.class);
        }

        /**
         * Mirrors the device-list parser but reads ListTagResponse; a missing header leaves code
         * and message unset, and a missing body or list element gives an empty, non-null tag list.
         */
        @Override
        protected InfoBase parseResponseContent(Element rootElement) {
            Element elementHeader = rootElement.getChild("header");
            Element elementBody = rootElement.getChild("body");

            InfoGetTagList info = new InfoGetTagList();

            if (elementHeader != null) {
                // Missing code or message children cause a NullPointerException, and non-numeric
                // code text causes a NumberFormatException.
                info.code = Integer.valueOf(elementHeader.getChild("code").getText());
                info.message = elementHeader.getChild("message").getText();
            }

            if (elementBody != null) {
                Element elementListTagResponse = elementBody.getChild("ListTagResponse");
                if (elementListTagResponse != null) {
                    // Each child element becomes one TagData regardless of its tag name; the list
                    // is presized to the child count and keeps document order.
                    List<?> objectsData = elementListTagResponse.getChildren();
                    info.tagList.ensureCapacity(objectsData.size());
                    for (int i = 0; i < objectsData.size(); i++) {
                        info.tagList.add(getListMetaDataSet((Element) objectsData.get(i)));
                    }
                }
            }

            return info;

        }

        /**
         * Reads twelve child elements and passes each as the String from getValue, except medTyCd,
         * which MediaType.valueOfProtocolString converts first; if any child is absent, getChild
         * returns null and the chain throws.
         */
        private TagData getListMetaDataSet(Element elementObject) {
            TagData info = new TagData.Builder()
                    .setTagID(elementObject.getChild("tagId").getValue())
                    .setTagName(elementObject.getChild("tagNm").getValue())
                    .setMediaType(MediaType.valueOfProtocolString(elementObject.getChild("medTyCd").getValue()))
                    .setRegDate(elementObject.getChild("regDt").getValue())
                    .setModifyDate(elementObject.getChild("modDt").getValue())
                    .setSearchDate(elementObject.getChild("srchDt").getValue())
                    .setTagRegCount(elementObject.getChild("tagRegCnt").getValue())
                    .setTagType(elementObject.getChild("tagCl").getValue())
                    .setGroupTagID(elementObject.getChild("grpTagId").getValue())
                    .setChannelType(elementObject.getChild("chnlClCd").getValue())
                    .setTagThumbnailID(elementObject.getChild("tagTnlCntsId").getValue())
                    .setTagThumbnailPath(elementObject.getChild("tnlPath").getValue())
                    .build();
            return info;
        }


        public static class InfoGetTagList extends InfoBase {

            /**
             * Filled by parseResponseContent and handed out by getTagList as the same list
             * instance, so callers see and can change the parsed entries.
             */
            private ArrayList<TagData> tagList;

            public ArrayList<TagData> getTagList() {
                return tagList;
            }


            public InfoGetTagList() {
                tagList = new ArrayList<>();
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
            // Index 0 here, distinct from MediaTypeCd's 1 and TagType's 2 in this class;
            // getFixedValueIndex returns the ordinal, 0 for the single constant.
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


    /**
     * 미디어 타입
     */
    public enum MediaTypeCd implements RequestBase.ParamEnumBase {
        MEDIA_TYPE;

        private MediaMetaType paramValue;

        @Override
        public int getParamIndex() {
            // Index 1, between MemberNumber's 0 and TagType's 2.
            return 1;
        }

        @Override
        public int getFixedValueIndex() {
            return this.ordinal();
        }

        @Override
        public String getValue() {
            // Converts the stored MediaMetaType to its protocol string on each read; reading
            // before any setValue throws NullPointerException.
            return paramValue.getMediaType();
        }

        public void setValue(MediaMetaType value) {
            this.paramValue = value;
        }
    }


    /**
     * 태그 유형
     */
    public enum TagType implements RequestBase.ParamEnumBase {
        TAG_TYPE;

        private String paramValue;

        @Override
        public int getParamIndex() {
            // Index 2, the last of the three parameter slots in this class.
            return 2;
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

    /**
     * 태그 얻기 요청용 리스너
     */
    public interface ResponseListener {
        /**
         * Callback form that receives the concrete ResponseMetaGetTagList type.
         */
        void onResponseByNonBlockRequestGetTagList(ResponseMetaGetTagList response);
    }


}
