/*
 * Implements the account calls: logging in with an id and password through a network login
 * protocol, logging in with credentials stored in a content provider's account table, and reading
 * login flags from that table. Stored credentials come from the first row only and pass through
 * EncryptUtil.aesDecode before reuse. Each request* method caches one value in the instance
 * (isAutoLogin or session), and its matching get* method reports it, so a get reflects only the
 * last successful request on the same instance. The two request* methods first check for one
 * specific installed package and return APP_NOT_INSTALL without querying when it is absent.
 */
package com.skt.tcloud.lib.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.skt.tcloud.lib.MainApplication;
import com.skt.tcloud.lib.TCloudResultCode;
import com.skt.tcloud.lib.TcloudAccountAPI;
import com.skt.tcloud.lib.database.TCloudProvider;
import com.skt.tcloud.lib.network.protocol.ProtocolLogin;
import com.skt.tcloud.lib.util.EncryptUtil;

import java.util.List;

public final class TcloudManageAccount implements TcloudAccountAPI {
    /**
     * Static, so every instance shares it; it is overwritten on each login that sends a request,
     * even one the server rejects.
     */
    private static String memberNumber = "";
    private String session;
    private int isAutoLogin;

    private TcloudManageAccount() {
    }

    public static TcloudManageAccount newInstance() {
        return new TcloudManageAccount();
    }

    @Override
    public TCloudResultCode login(Context context, String id, String pw) {
        // The caller's context is handed to the application singleton before the protocol request
        // is made.
        final MainApplication appContext = MainApplication.getInstance();
        appContext.SetContext(context);
        TCloudResultCode code;
        // A null or empty id or password yields INVALID_USER_ID and sends no request.
        if (id != null && id.length() > 0) {
            if (pw != null && pw.length() > 0) {
                final ProtocolLogin login = new ProtocolLogin();
                login.request(id, pw, "3.0", "N");
                memberNumber = login.getMemNo();
                login.getResponse().getResultHeaderCode();
                // Only success or RESPONSE_FAIL come back from a sent request; a network failure
                // is not reported as a separate code.
                code = login.isSuccess() ? TCloudResultCode.TCLOUD_RESULT_OK : TCloudResultCode.TCLOUD_RESULT_RESPONSE_FAIL;
            } else {
                code = TCloudResultCode.TCLOUD_RESULT_INVALID_USER_ID;
            }
        } else {
            code = TCloudResultCode.TCLOUD_RESULT_INVALID_USER_ID;
        }

        return code;
    }

    @Override
    public TCloudResultCode appLogin() {

        return null;
    }

    @Override
    public String getMemberNumber() {
        return memberNumber;
    }

    public Uri getContentUri() {
        return Uri.parse(TCloudProvider.TCLOUD_ACCOUNT_URI.toString());
    }

    @Override
    public TCloudResultCode login(Context context) {
        TCloudResultCode code;
        Uri uri = getContentUri();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        // A null cursor or an empty table means no stored credentials, reported as NOT_AUTO_LOGIN.
        if (cursor != null && cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String pw = cursor.getString(cursor.getColumnIndex("pw"));
            cursor.getInt(cursor.getColumnIndex("isAutoLogin"));
            cursor.close();
            // Decoding happens after the cursor is closed; delegating to the three-argument login
            // applies the same checks, so an empty decoded id still gives INVALID_USER_ID.
            id = EncryptUtil.aesDecode(id);
            pw = EncryptUtil.aesDecode(pw);
            code = login(context, id, pw);
        } else {
            code = TCloudResultCode.TCLOUD_RESULT_NOT_AUTO_LOGIN;
        }
        return code;
    }

    /**
     * Checks whether the T cloud app is installed on the device.
     */
    private boolean TcloudAppInstalled(final Context context) {
        // GET_UNINSTALLED_PACKAGES also lists packages removed but with data kept, so such a
        // package still counts as installed.
        List<ApplicationInfo> installedApps = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo info : installedApps) {
            if (info.packageName.equals("com.skt.tbagplus"))
                return true;
        }
        return false;
    }

    @Override
    public TCloudResultCode requestLoginState(Context context) {
        TCloudResultCode code;
        if (!TcloudAppInstalled(context)) {
            code = TCloudResultCode.TCLOUD_RESULT_APP_NOT_INSTALL;
        } else {
            Uri uri = getContentUri();
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Cached for getLoginState; the field starts at 0, so getLoginState is false until
                // a request reads a 1.
                isAutoLogin = cursor.getInt(cursor.getColumnIndex("isAutoLogin"));
                cursor.close();
                code = TCloudResultCode.TCLOUD_RESULT_OK;
            } else {
                code = TCloudResultCode.TCLOUD_RESULT_DB_READ_FAIL;
            }
        }

        return code;
    }

    @Override
    public boolean getLoginState() {

        return isAutoLogin == 1;
    }

    @Override
    public TCloudResultCode requestAutoLoginState(Context context) {
        TCloudResultCode code;
        if (!TcloudAppInstalled(context)) {
            code = TCloudResultCode.TCLOUD_RESULT_APP_NOT_INSTALL;
        } else {
            Uri uri = getContentUri();
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Cached for getAutoLoginState; before any successful request session is null, and
                // "login".equals(null) is false.
                session = cursor.getString(cursor.getColumnIndex("session"));
                cursor.close();
                code = TCloudResultCode.TCLOUD_RESULT_OK;
            } else {
                code = TCloudResultCode.TCLOUD_RESULT_DB_READ_FAIL;
            }
        }

        return code;
    }

    @Override
    public boolean getAutoLoginState() {
        boolean isLogin = false;
        // Only the exact string "login" counts; any other stored value, such as "Login", reports
        // false.
        if ("login".equals(session)) {

            isLogin = true;
        }

        return isLogin;
    }
}
