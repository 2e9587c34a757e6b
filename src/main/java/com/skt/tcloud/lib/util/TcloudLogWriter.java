/*
 * Wraps LogWriter so that each clear, tag, dash and log call is dropped unless the force flag is
 * set. The default constructor targets tcloud_log.txt under /sdcard/tcloud/, and the protected one
 * lets subclasses choose another location. Calls made before forceEnable() are lost, not queued,
 * and no method clears the flag again.
 */
package com.skt.tcloud.lib.util;

import java.io.InputStream;

/**
 * Passes calls to LogWriter only after forceEnable() has been called.
 */
public class TcloudLogWriter extends LogWriter {
    private static final String SAVE_DIRECTORY = "/sdcard/tcloud/";
    private static final String LOG_FILE = "tcloud_log.txt";
    private boolean force;

    public TcloudLogWriter() {
        this(SAVE_DIRECTORY, LOG_FILE);
        force = false;
    }

    /**
     * Leaves force at its false default, so instances built through this constructor also start
     * disabled.
     */
    protected TcloudLogWriter(String directoryPath, String logFileName) {
        super(directoryPath, logFileName);
    }

    @Override
    public void clear() {
        if (force) {
            super.clear();
        }
    }

    @Override
    public void tag(String tag) {
        if (force) {
            super.tag(tag);
        }
    }

    @Override
    public void dash() {
        if (force) {
            super.dash();
        }
    }

    @Override
    public void log(String logString) {
        if (force) {
            super.log(logString);
        }
    }

    @Override
    public void log(byte[] buffer) {
        if (force) {
            super.log(buffer);
        }
    }

    @Override
    public void log(InputStream inputStream) {
        if (force) {
            super.log(inputStream);
        }
    }

    /**
     * Enables logging.
     */
    public void forceEnable() {
        force = true;
    }

}
