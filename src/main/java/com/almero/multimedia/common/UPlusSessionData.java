/*
 * Holds a session string with a hold time and a current time as longs. It can be an independent
 * object or the one shared static instance that getSessionInstance creates once and then updates
 * in place.
 */
package com.almero.multimedia.common;

public class UPlusSessionData {
    private String mSession;
    private long mHoldtime;
    private long mCurrentTime;

    private static UPlusSessionData mUPlusSession = null;

    public UPlusSessionData () {
        
    }

    public UPlusSessionData (String session, long holdtime, long currentTime) {
        mSession = session;
        mHoldtime = holdtime;
        mCurrentTime = currentTime;
    }

    public String getSession() {
        return mSession;
    }

    public long getHoldTime() {
        return mHoldtime;
    }

    public long getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * The setters are public, so any holder of the shared instance can change its values directly,
     * and all other holders see the change.
     */
    public void setSession(String session) {
        mSession = session;
    }

    public void setHoldTime(long holdtime) {
        mHoldtime = holdtime;
    }

    public void setCurrentTime(long currentTime) {
        mCurrentTime = currentTime;
    }

    // Shared instance: created on first call, updated with the given values afterwards
    public static UPlusSessionData getSessionInstance(String session, long holdtime, long currentTime) {
        // Every call after the first overwrites all three fields, so the previous values are lost
        // and each earlier reference now returns the new ones.
        if (mUPlusSession == null) {
            mUPlusSession = new UPlusSessionData(session, holdtime, currentTime);
        } else {
            mUPlusSession.setSession(session);
            mUPlusSession.setHoldTime(holdtime);
            mUPlusSession.setCurrentTime(currentTime);
        }
        return mUPlusSession;
    }
}
