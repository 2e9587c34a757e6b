/*
 * Posts a fixed two-step LED event for cover, left and right motion. Each post requires a non-null
 * LedManager, device LED support and two on/off settings being enabled. The settings, and the
 * colour used for the first step, are read from a settings content provider on every call. A
 * missing or unreadable on/off setting is treated as enabled and written back as "1".
 */
package com.almero.app.music.assist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.internal.almero.led.LedInfo;
import com.android.internal.almero.led.LedManager;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.utils.Log;

public class MusicLEDControl{
    private static final String TAG = "MusicLEDControl";
    private LedManager mLedManager;
    private Context mContext;
    /**
     * Key/value settings provider: rows are matched on _name, and _value holds the setting.
     */
    private final Uri CONTENT_URI = Uri
            .parse("content://com.almero.apps.SkySetting.SkySettingsOracle");
    private final String KEY_NAME = "_name";
    private final String KEY_VALUE = "_value";
    private final String KEY_ISPROP = "_isPro";
    /**
     * Master LED lighting switch; it must be enabled together with the notification switch below.
     */
    private final String LEDLightingKeyName = "LEDLighting_OnOff";
    private final String LEDLighting_ConditionControlNotiKeyName="LEDLighting_ConditionControlNoti_OnOff";    
    private final String LEDLighting_ConditionControlColorKeyName="LEDLighting_ConditionControlNoti_Color";
    /**
     * Colour name used when the provider has no colour row.
     */
    private final String LEDLighting_ConditionControlColorKeyValue_def="Blue";


    public MusicLEDControl(Context context) {
        mContext = context;
        if(ModelInfo.isLEDType3()){
        }        
    }
    
    /**
     * All three motion methods post the same pattern: the configured colour paired with 840, then
     * 0 paired with 240, with 1 as the last argument.
     */
    public void startMotionCover(){
        if (mLedManager != null && ModelInfo.isLEDSupport() && isLEDEnable()) {
            LedInfo mLedInfo = new LedInfo(
            LedInfo.APPID_MOTION , new int[][] { {840,getColorSetting()}, {240, 0}  }, 1);
            mLedManager.postEvent(mLedInfo, 0);            
        }    
    }
    
    public void startMotionLeft() {
        if (mLedManager != null && ModelInfo.isLEDSupport() && isLEDEnable()) {
            LedInfo mLedInfo = new LedInfo(
            LedInfo.APPID_MOTION , new int[][] { {840,getColorSetting()}, {240, 0}  }, 1);
            mLedManager.postEvent(mLedInfo, 0);            
        }
    }

    public void startMotionRight() {
        if (mLedManager != null && ModelInfo.isLEDSupport() && isLEDEnable()) {
            LedInfo mLedInfo = new LedInfo(
            LedInfo.APPID_MOTION , new int[][] { {840,getColorSetting()}, {240, 0}  }, 1);
            mLedManager.postEvent(mLedInfo, 0);            
       }
    }
    
    public void terminate() {
    }

    /**
     * Both switches must be enabled; the second is not queried when the first is off.
     */
    private boolean isLEDEnable() {
        return isEnableWithKeyName(LEDLightingKeyName) && isEnableWithKeyName(LEDLighting_ConditionControlNotiKeyName);
    }
    /**
     * Only "0" disables, and any other stored string enables. If the query throws or no row
     * exists, the key is inserted as "1" and the method returns true; after a throw, the insert
     * itself runs inside the catch.
     */
    private boolean isEnableWithKeyName(String KeyName) {
        String where = KEY_NAME + "= '" + KeyName + "'";
        String[] proj = { KEY_NAME, KEY_VALUE };
        String value = null;
        Cursor c = null;

        try {
            c = mContext.getContentResolver().query(CONTENT_URI, proj, where, null, null);
            if (c.moveToFirst()) {
                value = c.getString(c.getColumnIndex(KEY_VALUE));
            }
        } catch (Exception e) {
            Log.e(TAG, "exception:" + e);
            setEnableWithKeyName(KeyName, true);
        } finally {
            if (c != null)
                c.close();
        }

        if (value == null) {
            setEnableWithKeyName(KeyName, true);
            return true; // default value
        }
        
        return (value.equals("0")) ? false : true;
    }
    
    private void setEnableWithKeyName(String KeyName, boolean bEnable) {
        Log.e(TAG, "setEnableWithKeyName() - caused by DB field value is null");
        ContentValues cv = new ContentValues();
        cv.put(KEY_NAME, KeyName);
        cv.put(KEY_VALUE, (bEnable ? "1" : "0"));
        cv.put(KEY_ISPROP, "false");

        mContext.getContentResolver().insert(CONTENT_URI, cv);
    }
    /**
     * Unlike isEnableWithKeyName, there is no catch here, so a query exception reaches the caller.
     * With no matching row, "Blue" is converted instead.
     */
    private int getColorSetting() {
        String where = KEY_NAME + "= '" + LEDLighting_ConditionControlColorKeyName + "'";
        String[] proj = {KEY_NAME, KEY_VALUE};
        String value = LEDLighting_ConditionControlColorKeyValue_def;
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(CONTENT_URI, proj, where, null, null);
            if (c.moveToFirst()) value = c.getString(c.getColumnIndex(KEY_VALUE));
        } finally {
            if (c != null) c.close();
        }
        Log.d(TAG, "Color:"+value);
        return LedInfo.convertColorStringToValue(value);
    }
}
