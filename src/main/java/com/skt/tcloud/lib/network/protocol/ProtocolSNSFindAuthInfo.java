/*
 * Asks the server at sns/findSnsAuthInfo.do for the stored authorization data of one social
 * network service, and exposes the login URL, access token and token secrets it returns. A caller
 * first picks the service with setSnsType, which remembers it in snsType and puts it in request
 * parameter slot 1. Then the caller runs one of the two request methods, and each of them puts the
 * XML format into slot 0 before sending. Both request paths keep the parsed reply in the inherited
 * mResponse, and the four getters read from that stored reply, so they only make sense after a
 * request has finished.
 */
package com.skt.tcloud.lib.network.protocol;

import com.skt.tcloud.lib.network.request.HttpResponseWrapper;
import com.skt.tcloud.lib.network.request.RequestBase;

import java.util.Map;

public class ProtocolSNSFindAuthInfo extends BaseProtocol {

    /**
     * Each constant fills parameter slot 1. Its fixed value index is its ordinal, so CYWORLD is 0
     * and MELON is 3, and getValue gives the lowercase service key sent to the server.
     */
    public enum SnsType implements RequestBase.ParamEnumBase {
        CYWORLD,
        NATE_ON,
        FACEBOOK,
        MELON;

        @Override public int getParamIndex() { return 1; }
        @Override public int getFixedValueIndex() { return this.ordinal(); }
        @Override public String getValue() {
            String value = null;
            switch (this) {
                case CYWORLD    :   value = "cyworld"   ;   break;
                case NATE_ON    :   value = "nateon"    ;   break;
                case FACEBOOK   :   value = "facebook"  ;   break;
                case MELON      :   value = "melon"     ;   break;
            }

            return value;
        }

        /**
         * Returns the display name of the service. Every current constant has a case, so null
         * comes back only for a constant added without one.
         */
        public String getTitle() {
            String title = null;
            switch (this) {
                case CYWORLD    : title = "싸이월드";   break;
                case NATE_ON    : title = "네이트온";   break;
                case FACEBOOK   : title = "페이스북";   break;
                case MELON      : title = "멜론";       break;
            }

            return title;
        }

        public Class<?> getStartActivityInfo() {
            Class<?> clazz = null;
            switch (this) {
                case CYWORLD    : clazz = null;         break;
                case NATE_ON    : clazz = null;         break;
                case FACEBOOK   : clazz = null;         break;
                case MELON      : clazz = null;         break;
            }

            return clazz;
        }

        /**
         * Starts from a generic default so that a constant without a case still gets text. Each
         * current constant replaces it with its own name followed by the same suffix.
         */
        public String getDialogText() {
            String text = "인증중";
            switch (this) {
                case CYWORLD    : text = "싸이월드 인증중"; break;
                case NATE_ON    : text = "네이트온 인증중"; break;
                case FACEBOOK   : text = "페이스북 인증중"; break;
                case MELON      : text = "멜론 인증중";     break;
            }

            return text;
        }

        public String getAuthQuestionText() {
            String text = "인증중";
            switch (this) {
                case CYWORLD    : text = "싸이월드 인증을 하지\n않았습니다.\n\n지금 인증 하시겠습니까?";   break;
                case NATE_ON    : text = "네이트온 인증을 하지\n않았습니다.\n\n지금 인증 하시겠습니까?";   break;
                case FACEBOOK   : text = "페이스북 인증을 하지\n않았습니다.\n\n지금 인증 하시겠습니까?";   break;
                case MELON      : text = "멜론 인증을 하지\n않았습니다.\n\n지금 인증 하시겠습니까?";       break;
            }

            return text;
        }

        public String getReAuthQuestionText() {
            String text = "인증중";
            switch (this) {
                case CYWORLD    : text = "싸이월드 인증이 만료되었습니다.\n다시 인증 하시겠습니까?";   break;
                case NATE_ON    : text = "네이트온 인증이 만료되었습니다.\n다시 인증 하시겠습니까?";   break;
                case FACEBOOK   : text = "페이스북 인증중";                                        break;
                case MELON      : text = "멜론 인증중";                                            break;
            }

            return text;
        }
    }

    /**
     * The single format constant for parameter slot 0, which both request methods set before
     * sending.
     */
    public enum Type implements RequestBase.ParamEnumBase {
        XML;

        @Override public int getParamIndex() { return 0; }
        @Override public int getFixedValueIndex() { return this.ordinal(); }
        @Override public String getValue() { return null; }
    }

    /**
     * The last service passed to setSnsType. It is public so callers can read which service the
     * current request targets.
     */
    public SnsType snsType;

    public ProtocolSNSFindAuthInfo() {
        super(ProtocolType.NORMAL, "sns/findSnsAuthInfo.do");
    }

    private void setParamType(Type type) { mRequest.setParam(type); }

    public void setSnsType(SnsType type) {
        snsType = type;
        mRequest.setParam(type);
    }

    /**
     * Blocks until the reply arrives, wraps it in ResponseSNSFindAuthInfo, keeps it in mResponse
     * for the getters, and returns whether the server reported success.
     */
    public boolean request() {
        setParamType(Type.XML);
        mResponse = new ResponseSNSFindAuthInfo(mRequest.requestBlock());
        return mResponse.isSuccess();
    }

    /**
     * Returns at once. When the reply arrives, the callback stores the parsed response in
     * mResponse before handing it to the listener, so the listener can already call getLoginUrl
     * and the other getters.
     */
    public void request(final BaseProtocol.EventListener eventListener) {
        setParamType(Type.XML);
        mRequest.requestNonBlock(new RequestBase.ResponseByNonBlockListener() {
            @Override public void onResponse(HttpResponseWrapper httpResponseInfo) {
                mResponse = new ResponseSNSFindAuthInfo(httpResponseInfo);
                eventListener.onResult(mResponse);
            }
        });
    }

    /**
     * Reads from the last stored response, so a request must have completed first. Each of the
     * four getters casts mResponse to this protocol's response type.
     */
    public String getLoginUrl() {
        String loginUrl = null;
        ResponseSNSFindAuthInfo response = (ResponseSNSFindAuthInfo) mResponse;
        loginUrl = response.getInfoObject().loginUrl;

        return loginUrl;
    }

    public String getAccessToken() {
        String accessToken = null;
        ResponseSNSFindAuthInfo response = (ResponseSNSFindAuthInfo) mResponse;
        accessToken = response.getInfoObject().accessToken;

        return accessToken;
    }

    public String getRequestTokenSecret() {
        String requestTokenSecret = null;
        ResponseSNSFindAuthInfo response = (ResponseSNSFindAuthInfo) mResponse;
        requestTokenSecret = response.getInfoObject().requestTokenSecret;

        return requestTokenSecret;
    }

    public String getAccessTokenSecret() {
        String accessTokenSecret = null;
        ResponseSNSFindAuthInfo response = (ResponseSNSFindAuthInfo) mResponse;
        accessTokenSecret = response.getInfoObject().accessTokenSecret;

        return accessTokenSecret;
    }

    public Map<String, String> getHeaderMap() {
        return mRequest.getHeader();
    }

    /**
     * Parses the HTTP reply into an InfoSNSFindAuthInfo body, and getInfoObject narrows the
     * generic body to that type.
     */
    public static class ResponseSNSFindAuthInfo extends ResponseBase {

        public ResponseSNSFindAuthInfo(HttpResponseWrapper httpResponseInfo) {
            super(httpResponseInfo, InfoSNSFindAuthInfo.class);
        }
        @Override public InfoSNSFindAuthInfo getInfoObject() { return (InfoSNSFindAuthInfo) getSuperInfoObject(); }

        public static class InfoSNSFindAuthInfo extends InfoBase {
            public String loginUrl;
            public String accessToken;
            public String requestTokenSecret;
            public String accessTokenSecret;
        }
    }
}
