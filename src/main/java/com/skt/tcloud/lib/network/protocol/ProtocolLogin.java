/*
 * Sends the login call to login/login.do with the XML type, login id, password and first-login
 * flag, blocking or through a listener, and keeps the reply as ResponseLogin. Its InfoLogin body
 * carries member fields; the accessors cast mResponse's info object and turn several flag strings
 * into booleans. setChangeFirstLogin edits that parsed body in place, so later isFirstLogin calls
 * see the change without a new request.
 */
package com.skt.tcloud.lib.network.protocol;

import com.skt.tcloud.lib.network.request.HttpResponseWrapper;
import com.skt.tcloud.lib.network.request.RequestBase;

public class ProtocolLogin extends BaseProtocol {

    private final static String LOG_TAG = ProtocolLogin.class.getSimpleName();

    // params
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
     * Parameter index 1. The id is stored on the enum constant and shared by all instances.
     */
    private static enum LoginId implements RequestBase.ParamEnumBase {
        LOGIN_ID;

        private String mLoginId;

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
            return mLoginId;
        }

        private void setValue(String loginId) {
            mLoginId = loginId;
        }
    }

    /**
     * Parameter index 2, stored on the enum constant like the login id.
     */
    private static enum PW implements RequestBase.ParamEnumBase {
        PW;

        private String mPw;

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
            return mPw;
        }

        private void setValue(String pw) {
            mPw = pw;
        }
    }

    /**
     * Parameter index 3, null until a value is set.
     */
    private static enum FirstLoginYn implements RequestBase.ParamEnumBase {
        FIRST_LOGIN_YN;

        private String mValue;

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
            return mValue;
        }

        private void setValue(String value) {
            mValue = value;
        }

    }

    public static class ResponseLogin extends ResponseBase {
        protected ResponseLogin(HttpResponseWrapper httpResponseWrapper) {
            super(httpResponseWrapper, InfoLogin.class);
        }

        @Override
        public String getResponseDesc() {
            String message = "로그인 실패\n" + super.getResponseDesc();
            return message;
        }

        /**
         * The accessors cast getInfoObject to this class; the flag fields are compared against
         * "Y", and memberType against "3".
         */
        public static class InfoLogin extends InfoBase {
            public String mdn;
            public int loginFailureCount;
            public String modDt;
            public String memNo;
            public String regDt;
            public String ssStatus;
            public String ssResult;
            public String drmMemCtsTermPassYn;
            public String drmMemAddTermPassYn;
            public String spList;
            public String memberType;
            public String userMdnType;
            public String emailCertStat;
            public String newClauseYn;
            public String firstLoginYn;
            public String nickNameYn;
        }
    }

    public ProtocolLogin() {
        super(ProtocolType.NORMAL, "login/login.do");
    }

    private void setParamType(Type type) {
        mRequest.setParam(type);
    }

    private void setParamLoginId(String loginId) {
        LoginId eLoginId = LoginId.LOGIN_ID;
        eLoginId.setValue(loginId);
        mRequest.setParam(eLoginId);
    }

    private void setParamPw(String pw) {
        PW ePw = PW.PW;
        ePw.setValue(pw);
        mRequest.setParam(ePw);
    }

    /**
     * Public, but both request methods overwrite it with their firstYn argument through
     * setRequestParam.
     */
    public void setParamFirstLoginYn(String value) {
        FirstLoginYn eValue = FirstLoginYn.FIRST_LOGIN_YN;
        eValue.setValue(value);
        mRequest.setParam(eValue);
    }

    /**
     * Blocks until the reply arrives. When this returns false, isNetworkError or responseCodeIs on
     * the base class tell the cases apart.
     */
    public boolean request(String id, String passwd, String appVer, String firstYn) {
        setRequestParam(id, passwd, appVer, firstYn);
        mResponse = new ResponseLogin(mRequest.requestBlock());
        return mResponse.isSuccess();
    }

    public void request(String id, String passwd, String appVer, String firstYn,
            final EventListener eventListener) {
        setRequestParam(id, passwd, appVer, firstYn);

        mRequest.requestNonBlock(new RequestBase.ResponseByNonBlockListener() {
            @Override
            public void onResponse(HttpResponseWrapper httpResponseWrapper) {
                // Assigned before onResult, so the accessors below work inside the listener.
                mResponse = new ResponseLogin(httpResponseWrapper);
                eventListener.onResult(mResponse);
            }
        });
    }

    /**
     * Shared by both request forms, so they send the same four parameters.
     */
    private void setRequestParam(String id, String passwd, String appVer, String firstYn) {
        setParamType(Type.XML);
        setParamLoginId(id);
        setParamPw(passwd);
        setParamFirstLoginYn(firstYn);
    }

    public String getMdn() {
        ResponseLogin.InfoLogin info = (ResponseLogin.InfoLogin) mResponse.getInfoObject();
        return info.mdn;
    }

    public String getMemNo() {
        ResponseLogin.InfoLogin info = (ResponseLogin.InfoLogin) mResponse.getInfoObject();
        return info.memNo;
    }

    public boolean isContentsStoragePeriodPass() {
        // Calling equals on the literal keeps a missing (null) field from throwing; null or any
        // value other than "Y" gives false.
        return "Y".equals(((ResponseLogin.InfoLogin) mResponse.getInfoObject()).drmMemCtsTermPassYn);
    }

    public boolean isDropOutMember() {
        // True only when memberType is exactly the string "3"; null gives false.
        return "3".equals(((ResponseLogin.InfoLogin) mResponse.getInfoObject()).memberType);
    }

    public String getSimpleSyncResult() {
        ResponseLogin.InfoLogin loginInfo = (ResponseLogin.InfoLogin) mResponse.getInfoObject();

        return loginInfo.ssResult;
    }

    public String getServiceList() {
        ResponseLogin.InfoLogin loginInfo = (ResponseLogin.InfoLogin) mResponse.getInfoObject();

        return loginInfo.spList;
    }

    public String getMemberType() {
        ResponseLogin.InfoLogin loginInfo = (ResponseLogin.InfoLogin) mResponse.getInfoObject();

        return loginInfo.memberType;
    }

    /**
     * 회원등록일자를 반환한다.
     * 
     * @return 회원등록일자
     */
    public String getRegDate() {
        ResponseLogin.InfoLogin loginInfo = (ResponseLogin.InfoLogin) mResponse.getInfoObject();

        return loginInfo.regDt;
    }

    public boolean isNewClauseYn() {
        return "Y".equals(((ResponseLogin.InfoLogin) mResponse.getInfoObject()).newClauseYn);
    }

    public boolean isEmailCertified() {
        return "Y".equals(((ResponseLogin.InfoLogin) mResponse.getInfoObject()).emailCertStat);
    }

    public boolean isFirstLogin() {
        return "Y".equals(((ResponseLogin.InfoLogin) mResponse.getInfoObject()).firstLoginYn);
    }

    public boolean isNickName() {
        return "Y".equals(((ResponseLogin.InfoLogin) mResponse.getInfoObject()).nickNameYn);
    }

    public String getUserMdnType() {
        ResponseLogin.InfoLogin info = (ResponseLogin.InfoLogin) mResponse.getInfoObject();
        return info.userMdnType;
    }

    /**
     * Changes only "Y" to "N" and leaves any other value alone. No request is sent, and the change
     * lasts only as long as this mResponse.
     */
    public void setChangeFirstLogin() {
        ResponseLogin.InfoLogin info = (ResponseLogin.InfoLogin) mResponse.getInfoObject();
        if ("Y".equals(info.firstLoginYn)) {
            info.firstLoginYn = "N";
        }
    }

}
