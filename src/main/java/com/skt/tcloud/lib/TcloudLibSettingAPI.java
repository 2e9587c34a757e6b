package com.skt.tcloud.lib;

/**
 * Library-wide settings; currently only log output.
 */
public interface TcloudLibSettingAPI {
    /**
     * Log visible
     *
     * @param isLogVisiable
     */
    void setLogVisiable(final boolean isLogVisiable);
}
