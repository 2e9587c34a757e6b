/*
 * Identifies the device model from Android system properties and maps it to the log-level mask
 * that LLog checks before each gated log call. The model and device names are read by reflection
 * and cached in static fields. getModelInfo resolves and caches a ModelInfo on its first call, and
 * changeModelInfo can later replace that cached entry to switch full logging on or off.
 */
package com.almero.audiotag.common;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

public class Global {
    
    /**
     * Cached product model; it stays empty after a failed read, so getModelID retries on the next
     * call.
     */
    private static String mModelName = "";
    private static String mDeviceName = "";
    private static String mDeviceLocale = "";
    
    /**
     * Resolved entry for this device; null until the first getModelInfo call, and afterwards
     * replaced only by changeModelInfo.
     */
    private static ModelInfo mModelInfo = null;
    /**
     * Keys are upper case because lookups upper-case the property value before matching, so
     * "im-a940k" still finds its entry.
     */
    private static HashMap<String, ModelInfo> mModelTable = new HashMap<String, ModelInfo>();

    /**
     * Only the error bit (16) is set, so release models log errors alone; ALL_LOG_LEVEL sets all
     * five bits, giving 31.
     */
    public final static int RELEASE_LOG_LEVEL = LLog.LEVEL_ERROR;
    public final static int ALL_LOG_LEVEL = LLog.LEVEL_VERBOSE |
                                            LLog.LEVEL_DEBUG |
                                            LLog.LEVEL_INFO |
                                            LLog.LEVEL_WARNING |
                                            LLog.LEVEL_ERROR;
    
    static {
        mModelTable.put("UNKNOWN", new ModelInfo("UNKNOWN", RELEASE_LOG_LEVEL));
        mModelTable.put("IM-A930S", new ModelInfo("IM-A930S", RELEASE_LOG_LEVEL));
        mModelTable.put("IM-A930K", new ModelInfo("IM-A930K", RELEASE_LOG_LEVEL));
        mModelTable.put("IM-A930L", new ModelInfo("IM-A930L", RELEASE_LOG_LEVEL));
        mModelTable.put("IM-A940K", new ModelInfo("IM-A940K", ALL_LOG_LEVEL)); // Debug Level
        mModelTable.put("IM-A940L", new ModelInfo("IM-A940L", ALL_LOG_LEVEL));  // Debug Level       
    }
    
    public Global() {
        
    }
    
    public static String getModelID() {
        if (TextUtils.isEmpty(mModelName)) {
            // Reads the system property through reflection
            try {
                // SystemProperties is reached by reflection; its get is static, so the clazz
                // passed to invoke as the receiver is ignored.
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Class<?>[] paramTypes = new Class[1];
                paramTypes[0] = String.class;
                Method get = clazz.getMethod("get", paramTypes);
                Object[] params = new Object[1];
                params[0] = new String("ro.product.model");
                mModelName = (String) get.invoke(clazz, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return mModelName;
    }
    
    public static String getDeviceID() {
        if (TextUtils.isEmpty(mDeviceName)) {
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Class<?>[] paramTypes = new Class[1];
                paramTypes[0] = String.class;
                Method get = clazz.getMethod("get", paramTypes);
                Object[] params = new Object[1];
                params[0] = new String("ro.product.device");
                mDeviceName = (String) get.invoke(clazz, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return mDeviceName;
    }
    
    /**
     * Unlike the model and device IDs, the locale is read again on every call, and the debug line
     * is always written because TEST_LOG_OTHER_CASE bypasses the level mask.
     */
    public static String getSystemLocale() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Class<?>[] paramTypes = new Class[1];
            paramTypes[0] = String.class;
            Method get = clazz.getMethod("get", paramTypes);
            Object[] params = new Object[1];
            params[0] = new String("ro.product.locale.language");
            mDeviceLocale = (String) get.invoke(clazz, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LLog.d("getSystemLocale() locale: " + mDeviceLocale, LLog.TEST_LOG_OTHER_CASE);        
        
        return mDeviceLocale;
    }
    
    public static ModelInfo getModelInfo() {
        String targetDevice = getModelID();
        
        if (mModelInfo == null) {
            if (!TextUtils.isEmpty(targetDevice)) {
                mModelInfo = mModelTable.get(targetDevice.toUpperCase());
            }
            
            // Falls back to the device name when the model name is empty or not in the table.
            if (mModelInfo == null) {
                targetDevice = getDeviceID();
                if (!TextUtils.isEmpty(targetDevice)) {
                    mModelInfo = mModelTable.get(targetDevice.toUpperCase());
                }
            }
            
            if (mModelInfo == null) {
                // Logs through android.util.Log rather than LLog, since LLog.e would call
                // getAllowLogLevel and re-enter this method while mModelInfo is still null.
                Log.e("VTAG_PARSER", "there are no model info, check your model info in source. (" + targetDevice + ")");
                
                mModelInfo = mModelTable.get("UNKNOWN");
            }
            return mModelInfo;
        } else {
            return mModelInfo;
        }
    }
    
    public static int getAllowLogLevel() {
        return getModelInfo().mAllowLogLevel;
    }
    
    /**
     * Rebuilds the cached entry from the table under the same model name, using ALL_LOG_LEVEL when
     * isDebug is true and the table's own mask otherwise, so a call with false undoes an earlier
     * true. Example: IM-A930S moves from 16 to 31 and back.
     */
    public static void changeModelInfo(boolean isDebug) {
        String modelName = getModelInfo().mModelName;
        ModelInfo modelInfo = mModelTable.get(modelName);

        if (modelInfo != null) {
            mModelInfo = new ModelInfo(
                    modelInfo.mModelName,
                    isDebug ? ALL_LOG_LEVEL
                            : modelInfo.mAllowLogLevel);
        }
    }
    
    static public class ModelInfo {
        
        public final String mModelName;
        public final int mAllowLogLevel;
        
        public ModelInfo(String modelName, int loglevel) {
            mModelName = modelName;
            mAllowLogLevel = loglevel;
        }
    }
}
