/*
 * Static device helpers covering API-level and external-storage checks, free-space sums, writing
 * directories and files, telephony identifiers, a screen wake lock, media-type tests and display
 * size. Each method stands alone and fetches system services from the caller's Context on every
 * call. The media tests share PathUtil.getExtension and MimeTypeMap, so a file is classed only by
 * its extension, never by its contents.
 */
package com.skt.tcloud.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.skt.tcloud.lib.CommonSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public final class SystemUtil {
    private static final String LOG_TAG = "Util";

    private static final String MUSIC_SERVICE_COMMAND = "com.android.music.musicservicecommand";
    private static final String COMMAND = "command";
    private static final String MUSIC_COMMAND_PAUSE = "pause";

    public static boolean isFroyoLate() {
        return Build.VERSION.SDK_INT >= 8;
    }

    public static boolean sdcardExist() {
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    }

    /**
     * Requires 2 MB of free space beyond the file size.
     */
    public static boolean existEnoughSpaceForFileDownload(long filesize) {
        // 2 MB is 2,097,152 bytes, so a 10,000,000-byte file needs more than 12,097,152 bytes
        // free. Without mounted storage the answer is false before any size is read.
        return (sdcardExist() && (getAvailableExternalStorageSize() > (1024L * 1024L * 2 + filesize)));
    }

    /**
     * Returns -1 when no external storage is mounted.
     */
    public static long getAvailableExternalStorageSize() {
        long availableSize = -1;
        if (sdcardExist()) {
            String storageDirectory = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(storageDirectory);
            // Both factors are widened to long before multiplying, since 1,000,000 blocks of 4,096
            // bytes is 4,096,000,000, above Integer.MAX_VALUE.
            availableSize = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
        }
        return availableSize;
    }

    public static boolean makeDir(String fname) {
        boolean returndata = true;
        // Drops the first character, then creates each prefix that ends at a slash, in turn.
        // '/a/b/c.txt' becomes 'a/b/c.txt', and 'a' and then 'a/b' are made. The last segment is
        // treated as a file name and not created.
        String name = fname.substring(1);
        int start = 0;
        while (name.indexOf("/", start) > 0) {
            int end = name.indexOf("/", start);
            if (end < 0) {
                break;
            }
            start = end + 1;
            File f = new File(name.substring(0, end));

            if (f.isDirectory() && f.exists()) {
                LogUtil.i(LOG_TAG, name + " is already exist~!!");
            }
            f.setLastModified(new Date().getTime());

            // A prefix that mkdir cannot create but that already is a directory still counts as
            // success. Only other failures set false, and the loop goes on past them.
            if (!f.mkdir() && !f.isDirectory()) {
                returndata = false;
            }
        }
        return returndata;
    }

    public static void saveFile(String fname, byte[] data) {

        // fname is resolved against the external storage root, and an existing file is
        // overwritten. An IOException is printed and not rethrown, so callers cannot tell whether
        // the write succeeded.
        File file = new File(Environment.getExternalStorageDirectory().getPath(), fname);

        try {
            OutputStream output = new FileOutputStream(file);
            output.write(data);
            output.flush();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void getDebugWifiState(Context ctx) {
        // Logs only when CommonSetting.Log.IS_SHOW is set; otherwise no service is queried.
        if (CommonSetting.Log.IS_SHOW) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            LogUtil.d(LOG_TAG, "WIFI is Available : " + ni.isAvailable() + " Conntected : " + ni.isConnected());
        }
    }

    /**
     * 휴대폰 번호 구하기
     */
    public static String getMDN(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = tm.getLine1Number();
        // getLine1Number can return null when the number is unknown; that is mapped to ''.
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        return phoneNumber;
    }

    /**
     * 휴대폰 IMEI(International Mobile Station Equipment Identity) 구하기
     */
    public static String getIMEI(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return imei;
    }

    /**
     * The caller owns the returned lock and must hand it to releaseWakeLock. ACQUIRE_CAUSES_WAKEUP
     * turns the screen on when the lock is acquired, and ON_AFTER_RELEASE keeps it on briefly
     * after release.
     */
    public static PowerManager.WakeLock setWakeLock(Context ctx) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "T cloud");
        wl.acquire();

        return wl;
    }

    public static void releaseWakeLock(PowerManager.WakeLock wl) {
        if (wl != null) {
            wl.release();
        }
    }

    /** 비디오 검사 **/
    public static boolean isVideoFile(String fPath) {
        // The MIME lookup uses the lowercased extension, while the swf and mp4 checks compare it
        // as written. So 'clip.MP4' is matched only through MimeTypeMap.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(PathUtil.getExtension(fPath).toLowerCase());
        String fileExt = PathUtil.getExtension(fPath);

        if ((mimeType != null && mimeType.startsWith("video")) || fileExt.equals("swf") || fileExt.equals("mp4")) {
            return true;
        } else {
            return false;
        }
    }

    /** 오디오 검사 **/
    public static boolean isAudioFile(String fPath) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(PathUtil.getExtension(fPath).toLowerCase());

        if (mimeType != null && mimeType.startsWith("audio")) {
            return true;
        } else {
            return false;
        }
    }
    
    /** 이미지 검사 **/
    public static boolean isPictureFile(String fPath) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(PathUtil.getExtension(fPath).toLowerCase());
        LogUtil.d(LOG_TAG, fPath + " , " + mimeType);

        if (mimeType != null && mimeType.startsWith("image")) {
            return true;
        } else {
            return false;
        }
    }

    public static int getDeviceMetric(Context context, boolean isWidth) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Pixel size of the default display, read on each call, so it follows the current
        // rotation.
        int width = display.getWidth();
        int height = display.getHeight();

        return (isWidth) ? width : height;
    }
}
