/*
 * Wraps one native DRMInterface that all instances share through the static handle and the
 * reference count mInterfaceCnt. Callers construct an instance, call DRMInit, use the wrappers and
 * finally call DRMDestroy. Only the first instance creates and initialises the native object, and
 * only the last DRMDestroy releases it. DRMCheckRO and DRMCheckROnGetInfo check whether a file has
 * usable rights and map the native codes to the public ERROR_ values. DRMInstallRO takes the
 * server's XML reply, maps its error code, unescapes entities, cuts out the roap:roResponse
 * element and passes it to native ROAP handling.
 */
package com.almero.app.music.drm;

import DaldaVo.LGT.DRM.DRMInterface;

import android.os.Parcel;
import android.os.Parcelable;

import com.almero.app.music.utils.MLog;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

final public class LGUDRMInterface implements Parcelable {

    private static final String TAG = "LGU+DRMInterface";

    /**
     * Null before the first construction, after a failed init and after the last destroy; most
     * methods then return ERROR_HANDLE (-10).
     */
    private static DRMInterface mDrm;

    public static final short LGU_DT_DRO = 0x0000;
    public static final short LGU_DT_CRO = 0x0001;
    public static final short LGU_DT_CnDRO = 0x0002;
    /**
     * Set by LGUDRMHidden after a storage clean-up: true when the clean-up returned 0.
     */
    public static boolean ERROR_CLEANUP_RO = false;

    public static final int ERROR_NONE = 0;
    public static final int ERROR_RO_FAIL = -2;
    public static final int ERROR_CID_FAIL = -1;
    public static final int ERROR_NO_CRO = -3;
    public static final int ERROR_NO_PRO_INITIATE = -4;
    public static final int ERROR_NO_PRO_EXPIRED = -5;
    public static final int ERROR_ROAP_FAIL = -6;
    public static final int ERROR_SERVER_FAIL = -7;
    public static final int ERROR_EXPIRED_CONSTRAINT = -8;
    public static final int ERROR_CONTENTS_HISTORY = -9;
    public static final int ERROR_HANDLE = -10;
    public static final int ERROR_VENDER = -11;
    public static final int ERROR_CONTENTS_FAIL = -12;

    /**
     * Parallel to re_char: entity i is replaced by character i. Because "&amp;" is decoded first,
     * "&amp;lt;" becomes "&lt;" and then "<".
     */
    private static String ori_str[] = {
        "&amp;", "&gt;", "&lt;", "&quot;"
    };
    private static char re_char[] = {
        '&', '>', '<', '"'
    };
    /**
     * Start and end markers of the element that DecodeHTML keeps; the end marker is included in
     * the result.
     */
    private static String s_str = "<roap:roResponse";
    private static String e_str = "</roap:roResponse>";

    /**
     * Markers around the numeric server code that DRMServerError reads.
     */
    private static String s_err = "<ErrorCode>";
    private static String e_err = "</ErrorCode>";

    /**
     * Number of live instances; the native handle is created when it is 0 and released when it
     * drops back to 0.
     */
    public static int mInterfaceCnt = 0;

    // Native DRM library error codes
    private final int ERROR_DRM_INVALID_PARAMETER = -2;
    /**
     * The switches in DRMCheckROnGetInfo use literal values equal to these fields, so changing a
     * field here does not change those switches.
     */
    private final int ERROR_PKI_FAIL_GET_DEVICE_PRIVATE_KEY = -1376304;
    private final int ERROR_PKI_FAIL_GET_CERTIFICATE_PUBLIC_KEY_FROM_FILE = -1376273;
    private final int ERROR_FILE_FAIL_OPEN_CERIFICATE = -262179;
    private final int ERROR_FILE_FAIL_READ_CERIFICATE = -262180;
    private final int ERROR_DCF_FAIL_INIT_DCF = -458753;
    private final int ERROR_DCF_UNSUPPORTED_CONTENT = -458896;
    private final int ERROR_RIGHT_NOT_EXISTED_USEFUL_RIGHTS = -589974;
    private final int ERROR_RIGHT_NOT_EXISTED_RO = -589975;
    private final int ERROR_RIGHT_NOT_EXISTED_USEFUL_PARENT_RIGHT = -589976;
    // DRM server error codes
    private final int ERROR_RIGHTS_EXPIRED_CONSTRAINT = 1113;
    private final int ERROR_CONTENT_CHARGE_HISTORY_FAIL = 1124;
    private final int MAX_OUT_MSG = 4;

    /**
     * Every construction raises the count. If an earlier failed DRMInit left the handle null with
     * a nonzero count, the count is reset to 0 here so that the next construction creates a fresh
     * native object.
     */
    public LGUDRMInterface() {
        if (mInterfaceCnt == 0) {
            mDrm = new DRMInterface();
        }
        mInterfaceCnt++;
        if (mDrm == null) {
            mInterfaceCnt = 0;
        }
    }

    /**
     * Only the instance that sees a count of 1 runs the native init; later instances return 0 and
     * rely on it. A native failure nulls the handle for every instance and returns -1.
     */
    public int DRMInit() {
        if (mDrm != null) {
            if (mInterfaceCnt > 1) {
                return 0;
            } else {
                if (mDrm.LGU_DRMInit() != ERROR_NONE) {
                    mDrm = null;
                    MLog.e(TAG, "[LGU+_DRM] LGU_DRMInit Fail !!! (in LGU+ Drm Interface)");
                    return -1;
                }
                return 0;
            }
        }
        return -1;
    }

    /**
     * Must be called once per construction. The count always drops, but the native object is
     * destroyed only when the count reaches 0 or below.
     */
    public void DRMDestroy() {
        mInterfaceCnt--;
        if ((mInterfaceCnt <= 0) && (mDrm != null)) {
            mDrm.LGU_DRMDestroy();
            mDrm = null;
        }
    }

    /**
     * Like the wrappers below, it returns the native result unchanged, or ERROR_HANDLE when there
     * is no shared handle.
     */
    public int DRMCleanStroage() {
        if (mDrm != null)
            return mDrm.LGU_DRMCleanStroage();
        else
            return ERROR_HANDLE;
    }

    public int DRMRepairCertificateFile() {
        if (mDrm != null)
            return mDrm.LGU_RepairCertificateFile();
        else
            return ERROR_HANDLE;
    }

    public int DRMDeleteROByFile(String filePath, short roType) {
        if (mDrm != null)
            return mDrm.LGU_DeleteROByFile(filePath, roType);
        else
            return ERROR_HANDLE;
    }

    public int DRMGetExpireDate(String filePath, StringBuffer expireInfo) {
        if (mDrm != null)
            return mDrm.LGU_GetExpireDate(filePath, expireInfo);
        else
            return ERROR_HANDLE;
    }

    public int DRMGetTextualHeaderAll(String filePath, StringBuffer metaInfo) {
        if (mDrm != null)
            return mDrm.LGU_GetTextualHeaderAll(filePath, metaInfo);
        else
            return ERROR_HANDLE;
    }

    // ============== [ Install Check ] ==============
    public int DRMCheckRO(String filePath) {
        // The checks run in this order: handle, path, file header, content id, device info. Each
        // failure returns its own code.
        StringBuffer cid_str = new StringBuffer("");
        StringBuffer out_msg = new StringBuffer("");

        int ret = ERROR_NONE;
        String s_cid = null;

        if (mDrm == null)
            return ERROR_HANDLE;

        if (filePath == null || filePath.equals(""))
            return ERROR_HANDLE;

        // Reject files that are not DRM contents (e.g. mp3)
        ret = CheckDRMFile(filePath);
        // Any nonzero header result becomes ERROR_CONTENTS_FAIL (-12).
        if (ret != 0) {
            return ERROR_CONTENTS_FAIL;
        }

        ret = mDrm.LGU_GetContentID(filePath, cid_str);
        if (ret != 0) {
            MLog.e(TAG, "[LGU+_DRM] LDRMGetContentID Fail !!!");
            return ERROR_CID_FAIL;
        }

        s_cid = new String(cid_str);

        // The device message is discarded here; only the code counts: 0 gives ERROR_NONE, and any
        // other value gives ERROR_RO_FAIL (-2).
        ret = mDrm.LGU_GetDeviceInfo(out_msg, s_cid);
        if (ret != ERROR_NONE) {
            ret = ERROR_RO_FAIL;
        }

        return ret;
    }

    // ============== [ RO Check and Info ] ==============
    public int DRMCheckROnGetInfo(String filePath, StringBuffer CId, StringBuffer DeviceId,
            StringBuffer RoId) {
        // Slots for flag, device id, rights-object id and state; a slot stays empty when the
        // message has fewer fields.
        String[] info_str = {
                "", "", "", ""
        };

        int ret = ERROR_NONE;
        int idx = 0;

        if (mDrm == null)
            return ERROR_HANDLE;

        StringBuffer out_msg = new StringBuffer("");
        // The caller's CId buffer is handed to the native call and then read back as the content
        // id.
        ret = mDrm.LGU_GetContentID(filePath, CId);
        if (ret != 0) {
            MLog.e(TAG, "[LGU+_DRM] DRMCheckROnGetInfo::LGU_GetContentID Fail !!!");
            return ERROR_CID_FAIL;
        }

        String s_cid = new String(CId);
        ret = mDrm.LGU_GetDeviceInfo(out_msg, s_cid);
        // On success the method returns at once, and DeviceId and RoId are left untouched.
        if (ret == ERROR_NONE)
            return ERROR_NONE;

        // If the certificate repair or the retry fails, control falls into the no-rights group
        // with ret still holding the first error, and the parsing below runs.
        switch (ret) {
            case -1376304: // ERROR_PKI_FAIL_GET_DEVICE_PRIVATE_KEY:
            case -1376273: // ERROR_PKI_FAIL_GET_CERTIFICATE_PUBLIC_KEY_FROM_FILE:
            case -262179: // ERROR_FILE_FAIL_OPEN_CERIFICATE:
            case -262180: // ERROR_FILE_FAIL_READ_CERIFICATE:
                if (mDrm.LGU_RepairCertificateFile() == 0) {
                    // Retry after the certificate repair
                    if (mDrm.LGU_GetDeviceInfo(out_msg, s_cid) == ERROR_NONE)
                        return ERROR_NONE;
                }
            case -2:
            case -589974: // ERROR_RIGHT_NOT_EXISTED_USEFUL_RIGHTS:
            case -589975: // ERROR_RIGHT_NOT_EXISTED_RO:
            case -589976: // ERROR_RIGHT_NOT_EXISTED_USEFUL_PARENT_RIGHT:
                break;

            // A value inside the DCF range -458896..-458753, such as -458800, still goes on to
            // parsing. Any other value, such as -100, triggers a rights-storage clean-up and is
            // returned raw.
            default:
                // ERROR_DCF_UNSUPPORTED_CONTENT .. ERROR_DCF_FAIL_INIT_DCF
                if (ret <= -458753 && ret >= -458896)
                    break;
                // ROStroage Clean Up
                mDrm.LGU_CleanupROStorage();
                return ret;
        }

        // out_msg: "flag|deviceId|roId|state"
        String msg = out_msg.toString();
        // Splits on up to four pipes; for example "Y|dev1|ro9|I" fills all four slots, "N|a"
        // leaves the last two empty, and anything after a fourth pipe is dropped.
        for (int i = 0; i < 4; i++) {
            idx = msg.indexOf("|");
            if (idx < 0) {
                info_str[i] = msg.substring(0, msg.length());
                break;
            } else {
                info_str[i] = msg.substring(0, idx);
                msg = msg.substring(idx + 1, msg.length());
            }
        }

        // DeviceId and RoId are appended only when the flag is "Y"; RoId is appended only if it is
        // not empty.
        if (info_str[0].equals("Y")) {
            DeviceId.append(info_str[1]);

            if (!info_str[2].equals("")) {
                RoId.append(info_str[2]);
            }
        }

        // Only the no-rights codes are remapped here, to -3, -4 or -5. The certificate codes, -2
        // and the DCF-range codes are returned unchanged.
        switch (ret) {
            case -589974: // ERROR_RIGHT_NOT_EXISTED_USEFUL_RIGHTS:
            case -589975: // ERROR_RIGHT_NOT_EXISTED_RO:
                ret = ERROR_NO_CRO;
                break;

            case -589976: // ERROR_RIGHT_NOT_EXISTED_USEFUL_PARENT_RIGHT:
                if (info_str[3].equals("I"))
                    ret = ERROR_NO_PRO_INITIATE;
                else
                    ret = ERROR_NO_PRO_EXPIRED;
                break;
        }

        return ret;
    }

    // ============== [ Install RO ] ==============
    public int DRMInstallRO(String Xml) {
        // Each failure returns at once: missing handle or empty input, a server error code, an
        // empty ROAP element, and then a native ROAP failure.
        int ret = ERROR_NONE;
        String roap_msg = null;

        if (mDrm == null)
            return ERROR_HANDLE;

        if (Xml == null || Xml.equals("")) {
            MLog.e(TAG, "[LGU+_DRM] DRMInstallRO::Xml is null");
            return ERROR_HANDLE;
        }

        // 0: not, 1: ERROR_EXPIRED_CONSTRAINT, 2: ERROR_CONTENTS_HISTORY, 3: ERROR_SERVER_FAIL
        int return_value = 0;
        boolean drm_test = false;

        MLog.e(TAG, "LGUDRMInterface::DRMInstallRO() - Test Error Code");
        if (drm_test) {
            return_value = 1; // ERROR_EXPIRED_CONSTRAINT
            MLog.e(TAG, "LGUDRMInterface::DRMInstallRO() - return_value : " + return_value);

            switch (return_value) {
                case 1:
                    return ERROR_EXPIRED_CONSTRAINT;
                case 2:
                    return ERROR_CONTENTS_HISTORY;
                case 3:
                    return ERROR_SERVER_FAIL;
            }
        }

        // DRMServerError returns -1 when there is no ErrorCode element, so processing continues
        // only when the element holds 0. For example, 1113 gives -8, 1124 gives -9, and a missing
        // element or any other code gives ERROR_SERVER_FAIL (-7).
        ret = DRMServerError(Xml);
        if (ret != ERROR_NONE) {
            MLog.e(TAG, "[LGU+_DRM] DRMInstallRO::drm server fail!! ErrorCode : " + ret);
            switch (ret) {
                case ERROR_RIGHTS_EXPIRED_CONSTRAINT:
                    return ERROR_EXPIRED_CONSTRAINT;
                case ERROR_CONTENT_CHARGE_HISTORY_FAIL:
                    return ERROR_CONTENTS_HISTORY;
            }

            return ERROR_SERVER_FAIL;
        }

        // DecodeHTML gives "" when the markers are missing and null when unescaping collapses the
        // text; both end as ERROR_SERVER_FAIL.
        roap_msg = DecodeHTML(Xml);
        if (roap_msg == null || roap_msg.equals("")) {
            MLog.e(TAG, "[LGU+_DRM] DRMInstallRO::roap_msg is null");
            return ERROR_SERVER_FAIL;
        }

        // Any nonzero native ROAP result becomes ERROR_ROAP_FAIL (-6).
        ret = mDrm.LGU_HandleROAP(roap_msg);
        if (ret != 0) {
            MLog.e(TAG, "[LGU+_DRM] DRMInstallRO::LGU_HandleROAP() Fail!! Ret : " + ret);
            return ERROR_ROAP_FAIL;
        }

        return ERROR_NONE;
    }

    // ============== [ Replace Function ] ==============
    static private String replace(String src, String str, char ch) {
        int start_idx = 0;

        if ((src == null) || (src.equals("")) || (str == null) || (str.equals(""))) {
            return null;
        }

        int len = str.length();

        if (src.length() < len)
            return null;

        while ((src != null) && !(src.equals(""))) {
            start_idx = src.indexOf(str);

            if (start_idx < 0) {
                break;
            } else {
                // Each pass rescans from the start, so a replacement that forms the pattern again
                // is also replaced: "&amp;amp;" becomes "&amp;" and then "&".
                src = src.substring(0, start_idx) + ch + src.substring(start_idx + len, src.length());
            }
        }

        return src;
    }

    // ============== [ Reverse Replace ] ==============
    public String DecodeHTML(String xmlMsg) {
        int i = 0;
        int s_idx = 0;
        int e_idx = 0;

        String drmMsg = null;

        for (i = 0; i < 4; i++) {
            xmlMsg = replace(xmlMsg, ori_str[i], re_char[i]);
        }

        if ((xmlMsg == null) || (xmlMsg.equals("")))
            return null;

        s_idx = xmlMsg.indexOf(s_str);
        e_idx = xmlMsg.indexOf(e_str);
        if (s_idx < 0 || e_idx < 0) {
            drmMsg = "";
        } else {
            drmMsg = xmlMsg.substring(s_idx, e_str.length() + e_idx);
        }

        return drmMsg;
    }

    /**
     * Returns -1 when either tag is missing or the text between them is empty; otherwise it
     * returns the parsed number. Non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int DRMServerError(String xmlMsg) {
        int s_idx = 0;
        int e_idx = 0;
        int ret = -1;

        s_idx = xmlMsg.indexOf(s_err);
        e_idx = xmlMsg.indexOf(e_err);

        if ((s_idx >= 0) && (e_idx >= 0)) {
            String err_str = xmlMsg.substring(s_idx + s_err.length(), e_idx);

            if ((err_str != null) && !(err_str.equals(""))) {
                MLog.d(TAG, "[LGU+_DRM] Server Error Code : " + Integer.parseInt(err_str));
                ret = Integer.parseInt(err_str);
            }
        }

        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    // Checks the file header for the "ftypodcf" brand of DRM contents
    public int CheckDRMFile(String filePath) {
        int ret = 0;
        char[] drm_str = new char[20];

        try {
            FileReader fr = new FileReader(filePath);

            try {
                fr.read(drm_str, 0, 12);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                fr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Characters 4 to 11 must spell "ftypodcf"; the first four characters are not checked.
        if (drm_str[4] == 'f' && drm_str[5] == 't' && drm_str[6] == 'y' && drm_str[7] == 'p'
                && drm_str[8] == 'o' && drm_str[9] == 'd' && drm_str[10] == 'c'
                && drm_str[11] == 'f') {
            MLog.d(TAG, " DRMCheckRO CheckdrmFile input odf file ");
        } else {
            ret = ERROR_CONTENTS_FAIL;
            MLog.d(TAG, " DRMCheckRO CheckdrmFile input mp3 file ");
        }

        return ret;
    }

}
