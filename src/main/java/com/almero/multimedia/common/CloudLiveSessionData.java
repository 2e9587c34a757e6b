/*
 * Holds a user ID, an auth token and a device ID, either as an independent object or as one shared
 * static instance that getSessionInstance creates once and then overwrites. It also formats the
 * current time as a 17-digit timestamp string.
 */
package com.almero.multimedia.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CloudLiveSessionData {

    private static CloudLiveSessionData mSessionData = null;

    private String mUserID = null;
    private String mAuthToken = null;
    private String mDeviceID = null;

    public CloudLiveSessionData() {
    }

    public CloudLiveSessionData(String userID, String authToken, String deviceID){
        mUserID = userID;
        mAuthToken = authToken;
        mDeviceID = deviceID;
    }

    /**
     * The setters are private, so after construction only getSessionInstance can change a stored
     * value.
     */
    private void setUserID(String userID) {
        mUserID = userID;
    }

    private void setAuthToken(String authToken) {
        mAuthToken = authToken;
    }

    private void setDeviceID(String deviceID) {
        mDeviceID = deviceID;
    }

    public String getUserID() {
        return mUserID;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public String getLastDT() {
        // The pattern yields four year digits, then two digits each for month, day, 24-hour hour,
        // minute and second, then three millisecond digits: 17 characters in the default time
        // zone.
        SimpleDateFormat tmp = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date dd = new Date(System.currentTimeMillis());
        return tmp.format(dd);
    }

    // Shared instance: created on first call, updated with the given values afterwards
    public static CloudLiveSessionData getSessionInstance(
            String userID, String authToken, String deviceID){
        // Each call after the first replaces all three fields, even with null, so every holder of
        // the shared reference sees the newest values; objects made with the public constructors
        // stay separate from it.
        if(mSessionData == null) {
            mSessionData = new CloudLiveSessionData(userID, authToken, deviceID);
        } else {
            mSessionData.setUserID(userID);
            mSessionData.setAuthToken(authToken);
            mSessionData.setDeviceID(deviceID);
        }
        return mSessionData;
    }
}
