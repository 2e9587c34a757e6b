package com.skt.tcloud.lib;

import android.content.Context;

/**
 * Account operations. In TcloudManageAccount, requestLoginState and requestAutoLoginState load
 * values that getLoginState and getAutoLoginState then read. Call the request method on the same
 * instance first.
 */
public interface TcloudAccountAPI {
    /**
     * app Login
     *
     * @return TcloudResultCode
     */
    TCloudResultCode appLogin();

    /**
     * get memberNumber
     *
     * @return memberNumber
     */
    String getMemberNumber();

    /**
     * request member's Login
     *
     * @param Context
     * @return TcloudResultCode
     */
    TCloudResultCode requestLoginState(Context context);

    /**
     * If have auto login access Db,
     * get auto Login
     *
     * @return boolean
     */
    boolean getLoginState();

    /**
     * If have auto login access Db,
     * get auto Login
     *
     * @param Context
     * @return TcloudResultCode
     */
    TCloudResultCode requestAutoLoginState(Context context);

    /**
     * If have auto login access Db,
     * get auto Login
     *
     * @return boolean
     */
    boolean getAutoLoginState();

    /**
     * login
     *
     * @param Context
     * @return TcloudResultCode
     */
    TCloudResultCode login(Context context);

    /**
     * login
     *
     * @param Context
     * @param userId
     * @param password
     * @return TcloudResultCode
     */
    TCloudResultCode login(Context context, String userId, String password);
}
