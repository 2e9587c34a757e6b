package com.skt.tcloud.lib;

import android.content.Context;

/**
 * Synchronize flags for photo, video, music and contacts, each with a setter and getter.
 */
public interface TcloudSettingAPI {

    /**
     * Call setting activity
     *
     * @param context
     */
    void moveSettingActivity(Context context);

    /**
     * Set Photo Synchronize
     *
     * @param isPhotoSynchronize
     */
    void setPhotosynchronize(boolean isPhotoSynchronize);

    /**
     * Set Video Synchronize
     *
     * @param isVideoSynchronize
     */
    void setVideoSynchronize(boolean isVideoSynchronize);

    /**
     * Set Music Synchronize
     *
     * @param isMusicSynchronize
     */
    void setMusicSynchronize(boolean isMusicSynchronize);

    /**
     * Set Contact Synchronize
     *
     * @param isContactSynchronize
     */
    void setContactSynchronize(boolean isContactSynchronize);

    /**
     * boolean Get Photo Synchronize
     *
     * @return boolean
     */
    boolean getPhotoSynchronize();

    /**
     * boolean Get Video Synchronize
     *
     * @return boolean
     */
    boolean getVideoSynchronize();

    /**
     * boolean Get Music Synchronize
     *
     * @return boolean
     */
    boolean getMusicSynchronize();

    /**
     * boolean Get Contact Synchronize
     *
     * @return boolean
     */
    boolean getContactSynchronize();
}
