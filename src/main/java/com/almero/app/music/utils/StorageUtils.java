/*
 * Helpers for storage state, DRM file checks, display paths and a media-scan flag kept in the
 * private "musicLibraryPreference" shared preferences. mountStorage probes a secondary external
 * volume by reflection before it checks the primary one, and isMounted reduces that result to a
 * boolean. The scan setters and readers share the keys "isMediascanning", "MediaScanningStartTime"
 * and "MediascanningDir", and every one of them locks mediaScanningFlagLock. The setters are also
 * static synchronized, so they take the class monitor first. isDrmAvailable runs the cheap
 * file-name test before any DRM or MediaPlayer work.
 */
package com.almero.app.music.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.drm.LGUDRMInterface;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class StorageUtils {
    private static final String TAG = "MusicStorageUtils";
    
    /**
     * Result codes of mountStorage; the shown code returns SDCARD_UNMOUNT, SDCARD_FIRST or
     * SDCARD_SECOND.
     */
    public final static int SDCARD_UNMOUNT = 0;
    public final static int SDCARD_FIRST = 1;
    public final static int SDCARD_SECOND = 2;
    public final static int SDCARD_MOUNT = 3;
	
    /**
     * True for SDCARD_FIRST or SDCARD_SECOND and false only for SDCARD_UNMOUNT; each call queries
     * storage state again.
     */
    public static boolean isMounted() {
        if (mountStorage() == SDCARD_UNMOUNT) return false;
        
        return true;
    }
    
    public static int mountStorage() {
        int result = SDCARD_UNMOUNT;
        String mediaState = null;
        
        try {
            // Check 2nd storage status, if the platform provides it.
            Method method = Environment.class.getMethod("get2ndExternalStorageState");
            if (method != null) {
                // The method is static, so the receiver argument is ignored. A missing method
                // lands in the NoSuchMethodException branch, and any other reflection failure is
                // printed; both then fall through to the primary check.
                mediaState = (String) method.invoke(Environment.class);
                // Read-only counts as available, so a read-only secondary volume still wins over a
                // writable primary one.
                if(Environment.MEDIA_MOUNTED.equals(mediaState)
                   || Environment.MEDIA_MOUNTED_READ_ONLY.equals(mediaState)) {
                    Log.d(TAG, "->External storage is available:" + mediaState);
                    return SDCARD_SECOND;
                }
            }
        }
        catch(NoSuchMethodException exception) {
            Log.d(TAG, "get2ndExternalStorageState method not found!!!");
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
        
        // Check 1st storage status.
        mediaState = Environment.getExternalStorageState();
		
        // Reached when the secondary volume is absent or not mounted; MEDIA_REMOVED on both
        // volumes gives SDCARD_UNMOUNT.
        if(Environment.MEDIA_MOUNTED.equals(mediaState)
           || Environment.MEDIA_MOUNTED_READ_ONLY.equals(mediaState)) {
            result = SDCARD_FIRST;
            Log.d(TAG, "->Internal storage is only available:" + mediaState);
        }
        else {
            Log.d(TAG, "Storage is not available:"+ mediaState);
        }
        
        return result;
    }
    
    /**
     * Returns the outcome of File.delete(). A failed delete, such as a missing file or a non-empty
     * directory, is logged and gives false.
     */
    public static boolean deleteFile(String szPath) {
        boolean result = false;
        File mfile = new File(szPath);
        
        if(mfile.delete()) {
            if(szPath.endsWith(".odf")) {
            }
            result = true;
        } else {
            MLog.debugE(TAG, "deleteFile() fail [" + szPath + "]");
            result = false;
        }
        return result;
    }
    
	/**
	 * Guards every read and write of the scan preferences below. mMediaScanning keeps the last
	 * flag written by setMediaScanning in memory, with no preference read.
	 */
	public static final Object mediaScanningFlagLock = new Object();
	public static AtomicBoolean mMediaScanning = new AtomicBoolean();
    
    /**
     * Stores the directory under "MediascanningDir". apply() writes to disk asynchronously, but
     * later readers in this process see the new value at once.
     */
    public synchronized static void setMediaScanPath(Context context, String dir) {
        synchronized(mediaScanningFlagLock) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("MediascanningDir", dir);
            editor.apply();
        }
    }
    
    /**
     * Returns "" when no directory is stored or the stored value is null.
     */
    public static String getMediaScanningPath(Context context) {
        synchronized(mediaScanningFlagLock) {
            SharedPreferences pref = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
            String path = pref.getString("MediascanningDir", "");
            if (path == null) path="";
            return path;
        }
    }
    
    /**
     * A null context is ignored. Setting true also stamps "MediaScanningStartTime" with the
     * current wall-clock time, which isMediaScanningTimeExpired measures from. Setting false
     * leaves the old stamp in place.
     */
    public synchronized static void setMediaScanning(Context context, boolean scanning) {
        if(context==null) {
            return;
        }
        synchronized(mediaScanningFlagLock) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isMediascanning", scanning);
            if(scanning){
                long currentTime = System.currentTimeMillis();
                MLog.d(" START MEDIA SCANTIME : " + currentTime);
                editor.putLong("MediaScanningStartTime", currentTime);
            }
            editor.apply();
            // Updated inside the lock after apply(), so the atomic and the preference flag change
            // together for any code that holds the same lock.
            mMediaScanning.set(scanning);
        }
    }
    
    /**
     * Restamps the start time without touching the flag, which moves the expiry window of
     * isMediaScanningTimeExpired forward.
     */
    public synchronized static void setMediaScanningTime(Context context) {
        if(context==null) {
            return;
        }
        
        synchronized(mediaScanningFlagLock){
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            long currentTime = System.currentTimeMillis();
            MLog.d(" UPDATE MEDIA SCANTIME : " + currentTime);
            editor.putLong("MediaScanningStartTime", currentTime);
            editor.apply();
        }
        
    }
    
    /**
     * Compares elapsed wall-clock time with msec: start 10000, now 15000 and msec 5000 give 5000
     * >= 5000, so true. A missing stamp reads as 0 and never expires, and a null context gives
     * false.
     */
    public synchronized static boolean isMediaScanningTimeExpired(Context context, int msec) {
        boolean bScanningTimeExpired = false;
        if(context==null) {
            return bScanningTimeExpired;
        }
        
        synchronized(mediaScanningFlagLock){
            SharedPreferences pref = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
            long lStartMediaScanningTime = pref.getLong("MediaScanningStartTime", 0);
            if(lStartMediaScanningTime > 0) {
                if (System.currentTimeMillis() - lStartMediaScanningTime >= msec) {
                    bScanningTimeExpired = true;
                }
            }
        }

        return bScanningTimeExpired;
    }
    
    /**
     * Reads the persisted flag rather than mMediaScanning, so it reflects whatever the setters
     * stored. A missing key or a null context gives false.
     */
    public static boolean isMediaScanning(Context context) {
        boolean result = false;
        if(context==null) {
            return false;
        }
        
        synchronized(mediaScanningFlagLock){
            SharedPreferences pref = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
            boolean res = pref.getBoolean("isMediascanning", false);
            result = res;
        }

        return result;
    }
    
    /**
     * Get sd card id
     * @param context
     * @return the card id, or -1 if none was found
     */
    public static int getCardId(Context context) {
        // Queries the media provider's fs_id URI and reads the first column of the first row as an
        // int. A null cursor or zero rows keeps the value at -1.
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;      
        String[] cols = new String[] {"fsid"};
        int nVolumeID = -1;
        Uri firstUri = Uri.parse("content://media/external/fs_id");        
        c = cr.query(firstUri, cols, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                nVolumeID = c.getInt(0);
            }
            c.close();
        }

        MLog.d(TAG, "=>cardId:" + nVolumeID);
        return nVolumeID;
    }
    
    /**
     * Case-insensitive suffix test without a dot: "Song.ODF" and "a.dcf" match, and so does any
     * name that merely ends in those letters. Null gives false.
     */
    public static boolean isDrmFileWithFileName(String szPath) {
        boolean result = false;
        
        if (szPath != null &&
            (szPath.toLowerCase().endsWith("dcf") || szPath.toLowerCase().endsWith("odf"))) {
            result = true;
        }
        return result;
    }

    /**
     * Reads up to 12 chars and requires chars 4 to 11 to spell ftypodcf. If the open or read
     * fails, or the file is shorter, the unread slots stay '\0' and the result is false.
     */
    public static boolean isDrmFileWithFileHeader(String szPath) {
        boolean result = false;
        char[] text = new char[20];
        
        try {
            FileReader reader = new FileReader(szPath);
            reader.read(text, 0, 12);
            reader.close();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        if (text[4] == 'f' && text[5] == 't' && text[6] == 'y' && text[7] == 'p' 
            && text[8] == 'o' && text[9] == 'd' && text[10] == 'c' && text[11] == 'f')
            return true;
    
        return result;
    }

    public static boolean isDrmAvailable(String szPath) {
        boolean result = false;
        final int PLAY = 0;
        
        MLog.debugE(TAG, "isDrmAvailable() "+szPath);

        // Only names that pass isDrmFileWithFileName reach a DRM check. Other files, and models
        // that match neither branch, give false.
        if(isDrmFileWithFileName(szPath)) {
            if(ModelInfo.isLGUPlus()) {
                int check_result = -10;
                LGUDRMInterface drmH = new LGUDRMInterface();
                // check_result starts at -10, so a failed DRMInit leaves it unequal to PLAY.
                // DRMDestroy runs after either outcome.
                if(drmH.DRMInit() == 0) {
                    check_result = drmH.DRMCheckRO(szPath);
                }
                drmH.DRMDestroy();
                if(check_result==PLAY) result = true;
            }
            else if(ModelInfo.isSKTelecom()) {
                // Here availability means that MediaPlayer accepted the path in setDataSource. No
                // playback is started, and the player is released in finally.
                MediaPlayer mp = new MediaPlayer();
                try {
                    MLog.performance("setDataSource", true);
                    mp.setDataSource(szPath);
                    MLog.performance("setDataSource", false);
                    result = true;
				} catch (Exception e) {
					  e.printStackTrace();
				} finally {
					mp.release();
                }
            }
        }
        
        return result;
    }
    
    /**
     * Replace the storage identification text to easy name.
     * 
     * @param path
     * @return
     */

    public static String replaceRealPathToEasyPath(Context context, String path) {
        // Null yields "". The first matching prefix wins, and String.replace swaps every
        // occurrence of it, not only the leading one.
        String returnPath;
        if (path == null) {
            returnPath = "";
            return returnPath;
        }

        String prefix_internal = "/storage/emulated/0";
        String prefix_internal2 = "/storage/sdcard0";
        String prefix_external = "/storage/sdcard1";
        String prefix_usbmemory = "/storage/otg_storage";
        String prefix_secretbox = "/data/safe_contents";
        
        String replacedString = path;
        if (path.startsWith(prefix_internal)) {
            replacedString = path.replace(prefix_internal, context.getString(R.string.list_folder_internal_memory));
        } else if (path.startsWith(prefix_internal2)) {
            replacedString = path.replace(prefix_internal2, context.getString(R.string.list_folder_internal_memory));
        } else if (path.startsWith(prefix_external)) {
        	replacedString = path.replace(prefix_external, context.getString(R.string.list_folder_external_memory));
        } else if (path.startsWith(prefix_usbmemory)) {
        	replacedString = path.replace(prefix_usbmemory, context.getString(R.string.list_folder_usb_memory));
        } else if (path.startsWith(prefix_secretbox)) {
        	replacedString = path.replace(prefix_secretbox, context.getString(R.string.list_folder_secretbox));
        }
        
        // Drops the last segment to give the containing folder: "/storage/sdcard1/Music/a.mp3"
        // becomes the external-memory label plus "/Music". A string with no '/' is returned whole.
        int lastIndex = replacedString.lastIndexOf('/');
        returnPath = lastIndex >= 0 ? replacedString.substring(0, lastIndex) : replacedString;
        
        return returnPath;
    }
}
