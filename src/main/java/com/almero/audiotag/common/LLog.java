/*
 * Routes log messages either to android.util.Log under one tag or, in system-out mode, to standard
 * output. Most methods fetch the device's level mask from Global on every call and drop messages
 * whose bit is not set; the overloads taking a boolean are gated by that flag instead. After
 * changeLogLevelJavaProjectMode, output goes to System.out, where the mask, tag and throwable are
 * ignored and Global is not consulted.
 */
package com.almero.audiotag.common;

import android.util.Log;

public class LLog {
    // Constants
    public static final int LEVEL_VERBOSE = 1;
    /**
     * Each level is a distinct bit so Global can hold any combination in one int mask; a message
     * passes when its bit ANDed with the mask is non-zero.
     */
    public static final int LEVEL_DEBUG = 1 << 1;
    public static final int LEVEL_INFO = 1 << 2;
    public static final int LEVEL_WARNING = 1 << 3;
    public static final int LEVEL_ERROR = 1 << 4;
    
    private static final String TAG = "VTAG_PARSER";
    
    /**
     * Passed as the buildLog argument to force a message out regardless of the level mask.
     */
    public static final boolean TEST_LOG_OTHER_CASE = true;
    
    /**
     * Once set by changeLogLevelJavaProjectMode it is never cleared, so system-out mode lasts for
     * the rest of the process.
     */
    private static boolean TEST_LOG_SYSTEM_OUT = false;

    public static void changeLogLevelJavaProjectMode() {
        TEST_LOG_SYSTEM_OUT = true;
    }
    
    public static boolean getIsJavProjectMode() {
        return TEST_LOG_SYSTEM_OUT;
    }
     
    
    /**
     * Prints without a newline and only in system-out mode; on a device the call does nothing, so
     * hex dumps built from it produce no device output.
     */
    public static void format(String format, Object... arg) {               // Print pure Java
        if( TEST_LOG_SYSTEM_OUT )
            System.out.format(format, arg);
        else
            return;
    }

    /**
     * The buildLog overloads skip the level mask entirely: the caller's flag alone decides, and in
     * system-out mode the message is printed when the flag is true.
     */
    public static void i(String msg, boolean buildLog) {
        if (buildLog) {
            if( TEST_LOG_SYSTEM_OUT == false ) {
                Log.i(LLog.TAG, msg);
            } else {
                System.out.println(msg);
            }
        }        
    }

    public static void d(String msg, boolean buildLog) {
        if (buildLog) {
            if( TEST_LOG_SYSTEM_OUT == false ) {
                Log.d(LLog.TAG, msg);
            } else {
                System.out.println(msg);
            }
        }        
    }
    
    public static void v(String msg, boolean buildLog) {
        if (buildLog) {
            if( TEST_LOG_SYSTEM_OUT == false ) {
                Log.v(LLog.TAG, msg);
            } else {
                System.out.println(msg);
            }
        }        
    }

    public static void v(String msg) {
        if( TEST_LOG_SYSTEM_OUT == false ) {
            // The mask is fetched from Global on each call, so a later Global.changeModelInfo
            // takes effect at once; the first such call also triggers the system-property lookup.
            if ((Global.getAllowLogLevel() & LLog.LEVEL_VERBOSE) != 0)
                Log.v(LLog.TAG, msg);
        } else {
            // In system-out mode every level prints, without the tag.
            System.out.println(msg);
        }
    }

    public static void v(String tag, String msg) {
        if( TEST_LOG_SYSTEM_OUT == false ) {
            if ((Global.getAllowLogLevel() & LLog.LEVEL_VERBOSE) != 0)
                Log.v(tag, msg);
        } else {
            System.out.println(msg);
        }
    }

    /**
     * In system-out mode only msg is printed; the throwable's stack trace is dropped.
     */
    public static void v(String tag, String msg, Throwable tr) {
        if( TEST_LOG_SYSTEM_OUT == false ) {
            if ((Global.getAllowLogLevel() & LLog.LEVEL_VERBOSE) != 0)
                Log.v(tag, msg, tr);
        } else {
            System.out.println(msg);
        }
    }
    
    public static void d(String msg) {
        if( TEST_LOG_SYSTEM_OUT == false ) {
            if ((Global.getAllowLogLevel() & LLog.LEVEL_DEBUG) != 0)
                Log.d(LLog.TAG, msg);
        } else {
            System.out.println(msg);
        }
    }

    public static void d(String tag, String msg) {
        if( TEST_LOG_SYSTEM_OUT == false ) {
            if ((Global.getAllowLogLevel() & LLog.LEVEL_DEBUG) != 0)
                Log.d(tag, msg);
        } else {
            System.out.println(msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if( TEST_LOG_SYSTEM_OUT == false ) {
            if ((Global.getAllowLogLevel() & LLog.LEVEL_DEBUG) != 0)
                Log.d(tag, msg, tr);
        } else {
            System.out.println(msg);
        }
    }

    public static void i(String msg) {
        if( TEST_LOG_SYSTEM_OUT == false ) {
            if ((Global.getAllowLogLevel() & LLog.LEVEL_INFO) != 0)
                Log.i(LLog.TAG, msg);
        } else {
            System.out.println(msg);
        }
    }

    public static void i(String tag, String msg) {
        if( TEST_LOG_SYSTEM_OUT == false ) {
            if ((Global.getAllowLogLevel() & LLog.LEVEL_INFO) != 0)
                Log.i(tag, msg);
        } else {
            System.out.println(msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if( TEST_LOG_SYSTEM_OUT == false ) {
            if ((Global.getAllowLogLevel() & LLog.LEVEL_INFO) != 0)
                Log.i(tag, msg, tr);
        } else {
            System.out.println(msg);
        }
    }

    public static void w(String msg) {
        if( TEST_LOG_SYSTEM_OUT == false ) {
            if ((Global.getAllowLogLevel() & LLog.LEVEL_WARNING) != 0)
                Log.w(LLog.TAG, msg);
        } else {
            System.out.println(msg);
        }
    }

    public static void w(String tag, String msg) {
        if( TEST_LOG_SYSTEM_OUT == false ) {
            if ((Global.getAllowLogLevel() & LLog.LEVEL_WARNING) != 0)
                Log.w(tag, msg);
        } else {
            System.out.println(msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if( TEST_LOG_SYSTEM_OUT == false ) {
            if ((Global.getAllowLogLevel() & LLog.LEVEL_WARNING) != 0)
                Log.w(tag, msg, tr);
        } else {
            System.out.println(msg);
        }
    }

    /**
     * Error messages pass under both the release mask (16) and the full mask (31), since both
     * include the error bit.
     */
    public static void e(String msg) {
        if( TEST_LOG_SYSTEM_OUT == false ) {
            if ((Global.getAllowLogLevel() & LLog.LEVEL_ERROR) != 0)
                Log.e(LLog.TAG, msg);
        } else {
            System.out.println(msg);
        }
    }

    public static void e(String tag, String msg) {
        if( TEST_LOG_SYSTEM_OUT == false ) {
            if ((Global.getAllowLogLevel() & LLog.LEVEL_ERROR) != 0)
                Log.e(tag, msg);
        } else {
            System.out.println(msg);
        }
    }
    
    public static void e(String tag, String msg, Throwable tr) {
        if( TEST_LOG_SYSTEM_OUT == false ) {
            if ((Global.getAllowLogLevel() & LLog.LEVEL_ERROR) != 0)
                Log.e(tag, msg, tr);
        } else {
            System.out.println(msg);
        }
    }
}
