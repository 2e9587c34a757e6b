/*
 * Moves audio files between the device media library and a private secret-box folder, and keeps
 * three records in step: the copied file, a row in the MusicDBStore.SafeBox table, and a JSON
 * sidecar ending in SAFEBOX_INFO_EXT. moveToSafeBox reads a MediaStore row, picks a free name,
 * copies through moveFile, then swaps the media row for a box row and writes the sidecar;
 * moveFromSafeBox copies back to the recorded origin, drops the row and sidecar, and asks the
 * media scanner to index the file. removingTmpFile and scanningInfoFile reconcile folder and table
 * using the sidecars. The mutable static SAFEBOX_PATH is shared by all of them, and
 * getSafeBoxPath, run by the constructor, may switch it to the fallback folder. Static helpers
 * also decide from system properties and a settings provider whether to start an external lock
 * screen.
 */
package com.almero.app.music.secretbox;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.db.MusicDBStore;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SecretBoxManager {
	
    static final String TAG = "VMusicSecretBox.manager";
    
    /**
     * Extension of the JSON sidecar files; getInfoFilename builds sidecar names with it, and the
     * folder scans use it to tell sidecars from data files.
     */
    public static final String SAFEBOX_INFO_EXT = "sif";    
    
	/**
	 * Not final: getSafeBoxPath replaces it with SAFEBOX_PATH_TMP when this folder cannot be
	 * created, and from then on every sidecar name, scan and permission check in this class uses
	 * the replacement.
	 */
	public static String SAFEBOX_PATH = "/data/safe_contents/Music";
	public static String SAFEBOX_PATH_TMP = "/data/data/com.almero.app.music/safebox"; 
	/**
	 * Destination folder used by makeOriginalDirectory when a restored song's original folder
	 * cannot be created.
	 */
	public static String DEST_DEFAULT_PATH = "/storage/sdcard0/music";
	
	static final int MAX_TRANSFER_SIZE = Integer.MIN_VALUE;
	/**
	 * 500 * 1024 = 512000 bytes, the capacity of the copy buffer in moveFile, so each chunk and
	 * each progress callback covers at most that many bytes.
	 */
	static final int TRANSFER_UNIT_SIZE = (500*1024);	

    /**
     * Return values of launchLockActivity: the lock screen was started, no activity handles its
     * intent, or a handler exists but the lock screen was not needed.
     */
    public static final int LAUNCH_LOCK_SUCCESS = 0;
    public static final int LAUNCH_LOCK_ERROR = -1;
    public static final int LAUNCH_LOCK_SKIP_SUCCESS = 1;
    
	/**
	 * The box folder as resolved by getSafeBoxPath when this manager was built.
	 */
	String mSafeBoxDir; 
	/**
	 * Passed to moveFromSafeBox to index restored files; when it is null or not connected the
	 * restore still succeeds but no scan is requested.
	 */
	MediaScannerConnection mScannerConnection;
	/**
	 * Held weakly so the manager does not keep the context alive; the id-based move methods fetch
	 * it on each call.
	 */
	WeakReference<Context> mContextRef;
	
	/**
	 * Returns LAUNCH_LOCK_ERROR when no activity resolves the lock screen intent,
	 * LAUNCH_LOCK_SUCCESS when it was started with startActivityForResult so the caller gets the
	 * outcome under requestCode, and LAUNCH_LOCK_SKIP_SUCCESS when a handler exists but the lock
	 * was not needed.
	 */
	public static int launchLockActivity(Activity activity, int requestCode) {
		
		int launchLock = LAUNCH_LOCK_SKIP_SUCCESS;
		
		Intent intent = new Intent("com.almero.app.safebox.lockscreen");
		
		PackageManager packageManager = activity.getPackageManager();
		if(packageManager.resolveActivity(intent, 0) != null) {
			
			// Secret mode counts as unlocked only when both the system property and the provider
			// setting say so; then the lock is skipped.
			if(isSecretModeUnLock(activity)){
			    MLog.w("VMusicSecretBox.LifeCycle", "SecretBox:SecretMode, Skip LockActivity Setting");
			}else {
				// Any one of these forces the lock, so it is skipped only on a non-release model
				// with the bumper disabled and the devMenuEnable preference set to true.
				if (ModelInfo.isReleaseModel() ||
					isSecretBumperEnable() || 
					MusicLibraryUtils.getPreference(activity, "devMenuEnable", false) == false){
					activity.startActivityForResult(intent, requestCode);
					MLog.w("VMusicSecretBox.LifeCycle", "SecretBox:Launch LockActivity");
					launchLock = LAUNCH_LOCK_SUCCESS;
				}
			}
		}else{
		    MLog.w("VMusicSecretBox.LifeCycle", "SecretBox:No LockActivity");
		    launchLock = LAUNCH_LOCK_ERROR;
		}
		
		return launchLock;
	}
	
    /**
     * Models without the finger bumper always report enabled. On other models
     * persist.finger.bumper.state must read exactly 1; when the property is unset it reads 0, so
     * the bumper counts as disabled.
     */
    public static boolean isSecretBumperEnable() {
    	
    	boolean enable = true;
    	int bumperState = 1;
    	
    	if(ModelInfo.isUseFingerBumper()){
    		bumperState = SystemProperties.getInt("persist.finger.bumper.state", 0);
    	}else{
    		bumperState = 1;
    	}
    	enable = (bumperState == 1);
    	
    	return enable;
    }
    
    private static boolean isSecretMode(){
    	// An unset property reads as 0, so secret mode is off unless it is explicitly 1.
    	int mode = SystemProperties.getInt("persist.sky.kg.secretmode", 0);
		boolean secret_mode = (mode == 1 ) ? true : false;
		
		return secret_mode;
    }
	
    /**
     * Reads the first row of the safebox provider's settings table. A null cursor, an empty table
     * or a missing column all leave value at 0, so the method returns false; any nonzero value
     * returns true.
     */
    private static boolean getSecretModeUnlock(Context context){
	 
        String SafeBoxPrivider = "com.almero.app.safebox";    
        String SettingURL = "content://" + SafeBoxPrivider + "/" + "settings";
        
        Cursor SettingCur = context.getContentResolver().query(Uri.parse(SettingURL), null, null, null, null);
        int value = 0;
        if (SettingCur != null && SettingCur.moveToFirst())
        {   
            int secretModeIndex = SettingCur.getColumnIndex("setting_secret_mode_unlock");
            if (secretModeIndex >= 0)
            {
                value = SettingCur.getInt(secretModeIndex);
            }
        }
        
        if (SettingCur != null)
            SettingCur.close();
        
        return (value != 0);
    }
    
    public static boolean isSecretModeUnLock(Context context){
		
        boolean secret_mode = isSecretMode();
        boolean secret_mode_Unlock = getSecretModeUnlock(context);
        
        return (secret_mode && secret_mode_Unlock);
    }	
	    
    /**
     * Resolving the box path here creates the folder, or switches SAFEBOX_PATH to the fallback,
     * before any move reads the static path.
     */
    public SecretBoxManager(Context context, MediaScannerConnection MediaScannerConnection) {
    	
    	mContextRef = new WeakReference<Context>(context);
    	
    	mScannerConnection = MediaScannerConnection;
    	
    	mSafeBoxDir = getSafeBoxPath();
    	
        MLog.i(TAG, "#########################################");
        MLog.i(TAG, "SafeBox DIR:" + mSafeBoxDir);
        MLog.i(TAG, "#########################################");
    }

    /**
     * Creates SAFEBOX_PATH when absent. If mkdirs leaves it missing, SAFEBOX_PATH is overwritten
     * with SAFEBOX_PATH_TMP for the rest of the process and that folder is created instead, so
     * later calls check the fallback folder directly.
     */
    public static String getSafeBoxPath(){
    	
     	File safeDir = new File(SAFEBOX_PATH);
        if(!safeDir.exists()){
        	safeDir.mkdirs();
        	if(!safeDir.exists()){
        		SAFEBOX_PATH = SAFEBOX_PATH_TMP;
        		safeDir = new File(SAFEBOX_PATH);
        		if(!safeDir.exists()){
        			safeDir.mkdirs();
        		}
        	}
        }
        
        return safeDir.getAbsolutePath();
    }
    
    /**
     * Calling this also runs the folder creation and fallback, so the database path sits under
     * whichever box folder is in effect.
     */
    public static String getSafeBoxDBPath(){
		return (getSafeBoxPath() + "/db/safebox_music.db");
    }
    
    /**
     * Carries a list page, a position and the cursor that CursorUtils.CopyCursor returns for the
     * given cursor and lockObject; a null cursor stays null.
     */
    public static class SendToSafeBoxInfo {
    	public PageInfoType pageInfo;
    	public int position;
    	public Cursor cursor;
    	
    	public SendToSafeBoxInfo(PageInfoType pageinfo, int position, Cursor cursor, Object lockObject){
    		
    		this.pageInfo = pageinfo;
    		this.position = position;
    		if(cursor == null)
    			this.cursor = null;
    		else
    			this.cursor = CursorUtils.CopyCursor(cursor, lockObject);
    	}
    }

    /**
     * Looks up the single MediaStore audio row with this _ID and hands it to the cursor overload;
     * no matching row yields false. The cursor is closed in finally even if the move throws.
     */
    public boolean moveToSafeBox(long audioID, AtomicBoolean cancelFlag, SecretBoxTransferService.SafeBoxTransferUpdate transUpdateListener){

		boolean result = false;
		
    	Context context = mContextRef.get();
    	ContentResolver resolver = context.getContentResolver();
    	Cursor cursor = null;
    	
    	MLog.i(TAG, "moveToSafeBox ID:" + audioID + " ======================");

    	try{
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Audio.Media._ID + "=" +  audioID, null, null);
        	if(cursor.moveToFirst()){
        		result = moveToSafeBox(context, audioID, cursor, cancelFlag, transUpdateListener);
        	}
    	}
    	finally {
    		if(cursor != null){
    			cursor.close();
    		}
        	MLog.i(TAG, "moveToSafeBox finish ======================");
    	}

		return result;
    }
    
    /**
     * Returns true only when the copy succeeded and the sidecar was written; a null context, an
     * empty cursor, a missing source file or too little box space return false with nothing
     * changed. The tables are touched only after moveFile reports 0, so a failed or canceled copy
     * leaves the library row and the source file in place.
     */
    public boolean moveToSafeBox(Context context, long audioID, Cursor cursor, AtomicBoolean cancelFlag, SecretBoxTransferService.SafeBoxTransferUpdate transUpdateListener){

		boolean result = false;
		int rc = -5;
		if(context != null){
			
	    	ContentResolver resolver = context.getContentResolver();
			if(cursor != null && cursor.moveToFirst()){
				
				String current_path = CursorUtils.getCursorString(cursor, MediaStore.MediaColumns.DATA);
		    	String current_FileName = getFileName(current_path, true);
		    	String current_Path;
		    	
		    	File srcFile = new File(current_path);
		    	if(srcFile != null && srcFile.exists()){
		    		
		    		// The file fits when its length is at most the free space; equal sizes are
		    		// allowed here, while moveFromSafeBox needs strictly more free space than the
		    		// file size.
		    		long freeSpace_SafeBox = SecretBoxTransferService.getSafeBoxFreeSpace();
		    		
		    		if(freeSpace_SafeBox < srcFile.length()){
		    			
		    			result = false;
		    		}
		    		else{
		    			
		    			// The box is flat: every song goes straight into SAFEBOX_PATH under its
		    			// own file name, whatever folder it came from.
		    			current_Path = SAFEBOX_PATH + "/" + current_FileName;
		    			// Appends '#' until the name and its sidecar's are free, so moveFile never
		    			// overwrites a file already in the box, nor this song's sidecar another's.
		    			current_Path = checkDupFilename(current_Path, true);
		    			
		    			rc = moveFile(current_path, current_Path, cancelFlag, transUpdateListener);
		    			if(rc == 0){
		    				
			    			ContentValues values = new ContentValues();
			    			// The original MediaStore id and, below, origin_data keep where the
			    			// song came from; moveFromSafeBox restores it to origin_data.
			    			values.put("audioID", audioID);
							values.put(MediaStore.MediaColumns.TITLE, CursorUtils.getCursorString(cursor, MediaStore.MediaColumns.TITLE));
							values.put(MediaStore.Audio.AudioColumns.ALBUM, CursorUtils.getCursorString(cursor, MediaStore.Audio.AudioColumns.ALBUM));
							values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, CursorUtils.getCursorString(cursor, MediaStore.Audio.AudioColumns.ALBUM_ID));
							values.put(MediaStore.Audio.AudioColumns.ARTIST, CursorUtils.getCursorString(cursor, MediaStore.Audio.AudioColumns.ARTIST));
							values.put(MediaStore.MediaColumns.DATA, current_Path);
							values.put(MediaStore.MediaColumns.DISPLAY_NAME, getFileName(current_Path, true));
							values.put("origin_data", current_path);
							values.put(MediaStore.Audio.AudioColumns.DURATION, CursorUtils.getCursorString(cursor, MediaStore.Audio.AudioColumns.DURATION));
							values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, CursorUtils.getCursorString(cursor, MediaStore.Audio.AudioColumns.MIME_TYPE));
							values.put(MediaStore.MediaColumns.SIZE, CursorUtils.getCursorLong(cursor, MediaStore.MediaColumns.SIZE));
							values.put(MediaStore.MediaColumns.DATE_MODIFIED, CursorUtils.getCursorInt(cursor, MediaStore.MediaColumns.DATE_MODIFIED));
							values.put(MediaStore.MediaColumns.DATE_ADDED, CursorUtils.getCursorInt(cursor, MediaStore.MediaColumns.DATE_ADDED));
							values.put("rating", CursorUtils.getCursorLong(cursor, "rating"));
							values.put("play_count", CursorUtils.getCursorInt(cursor, "play_count"));

							// Removes the song from the media library by id; moveFile has already
							// deleted the source file.
							resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=" +  audioID, null);
							// Any earlier row for the same box path is removed first so the path
							// never ends up with two rows.
							resolver.delete(MusicDBStore.SafeBox.getContentUri(), "_data=?", new String[] {current_Path});
							resolver.insert(MusicDBStore.SafeBox.getContentUri(), values);
							
							// The sidecar repeats these values so scanningInfoFile can rebuild a
							// missing row from it. The return value reflects only this write: the
							// file and both tables have already changed when it runs.
							result = writeJSONFile(values);	    					    			
		    			}
		    		}
		    	}
			}
		}
        
		return result;
    }
    
    /**
     * Looks up the box row by _id and restores it with the manager's scanner connection; when no
     * row matches the result stays ERROR_UNKNOWN.
     */
    public int moveFromSafeBox(long secreboxID, AtomicBoolean cancelFlag, SecretBoxTransferService.SafeBoxTransferUpdate transUpdateListener){
    	
    	int result = -5;
    	
    	Context context = mContextRef.get();
    	ContentResolver resolver = context.getContentResolver();
    	Cursor cursor = null;
    	
    	MLog.i(TAG, "moveFromSafeBox ID:" + secreboxID + " ======================");

    	try{
			cursor = resolver.query(MusicDBStore.SafeBox.getContentUri(), null,
					"_id=" +  secreboxID, null, null);
        	if(cursor.moveToFirst()){
        		result = moveFromSafeBox(context, secreboxID, cursor, mScannerConnection, cancelFlag, transUpdateListener);
        	}
    	}
    	finally {
    		if(cursor != null){
    			cursor.close();
    		}
        	MLog.i(TAG, "moveFromSafeBox finish ======================");
    	}
    	
    	return result;
    }
    
    /**
     * Returns the path to write to: originalPath when its directory exists or can be made,
     * DEST_DEFAULT_PATH plus the file name (with '#' added while that is taken) when it cannot, and
     * null when the default folder cannot be made either.
     */
    private String makeOriginalDirectory(String originalPath){
    	// make dirs, falling back to the default music folder
    	File originalDir = new File(getPath(originalPath));
        if(!originalDir.exists()){
        	if(originalDir.mkdirs() == false){
        		// Name clashes in the default folder are checked without the sidecar test, since
        		// files outside the box get no sidecar.
        		originalPath = checkDupFilename(DEST_DEFAULT_PATH + "/" + getFileName(originalPath, true), false);
        		originalDir = new File(DEST_DEFAULT_PATH);
        		// Only when the default folder is also missing and cannot be made does the caller
        		// get null.
        		if(!originalDir.exists() && !originalDir.mkdirs()){
        			return null;
        		}
        		MLog.i(TAG, "Move to Original DIR:" + originalPath);
        	}
        }
    	
    	return originalPath;
    }
    
    /**
     * Returns ERROR_NONE on success; ERROR_FAIL_CREATE_FOLDER, ERROR_NO_SPACE or moveFile's code
     * on failure; ERROR_UNKNOWN for a null context or empty cursor. The row and sidecar are
     * removed only after moveFile succeeds, so a failed restore keeps the song in the box.
     */
    private int moveFromSafeBox(Context context, long secreboxID, Cursor cursor, MediaScannerConnection mediaScannerConnection, AtomicBoolean cancelFlag, SecretBoxTransferService.SafeBoxTransferUpdate transUpdateListener){
        
    	int result = -5;
    	int rc = -5;
    	
		if(context != null){
			
	    	ContentResolver resolver = context.getContentResolver();
			if(cursor != null && cursor.moveToFirst()){

				String current_path = CursorUtils.getCursorString(cursor, MediaStore.MediaColumns.DATA);
		    	// The recorded origin is made unique first: if "/m/a.mp3" was added again while
		    	// the song was boxed, the song comes back as "/m/a#.mp3".
		    	String originalPath = checkDupFilename(CursorUtils.getCursorString(cursor, "origin_data"), false);
		    	String mimeType = CursorUtils.getCursorString(cursor, MediaStore.Audio.AudioColumns.MIME_TYPE);
		    	
		    	int size = CursorUtils.getCursorInt(cursor, "_size");
		    	int albumID = CursorUtils.getCursorInt(cursor, "album_id");

		    	// Differs from originalPath only when the original folder could not be created and
		    	// the default music folder was used instead.
		    	String realOriginalPath = makeOriginalDirectory(originalPath);
		    	if(realOriginalPath == null){
		    		result = ERROR_FAIL_CREATE_FOLDER;
		    		MLog.e(TAG, "Make Directory FAIL Original Path:" + realOriginalPath);
		    	}else{
			    	File originalDir = new File(getPath(realOriginalPath));
			    	long freeSpace_Original = originalDir.getFreeSpace();

					MLog.i(TAG, "Original Path:" + realOriginalPath + " size:" + size + "Byte size:" + (size/1024.0f/1024.0f) + "MB " );
					MLog.i(TAG, "Destination FreeSpace:" + freeSpace_Original + "B free:" + (freeSpace_Original/1024.0f/1024.0f) + "MB " + (freeSpace_Original/1024.0f/1024.0f/1024.0f) +"GB");
		    		
		    		// Equal size and free space count as too little, so restoring needs at least
		    		// one spare byte.
		    		if(size >= freeSpace_Original){
		    			
		    			result = ERROR_NO_SPACE;
					}else{
						
						result = moveFile(current_path, realOriginalPath, cancelFlag, transUpdateListener);
						if(result == 0){

							// Only after a fallback to the default folder are the media provider's
							// album art rows for the stored album id deleted.
							if(!realOriginalPath.equals(originalPath)){
								Uri albumUri = Uri.parse("content://media/external/audio/albumart/" + albumID);
								int deleteCount = resolver.delete(albumUri, null, null);
								MLog.e(TAG, "Albumart Data Remove Count:" + deleteCount);
							}
					    	
					    	resolver.delete(MusicDBStore.SafeBox.getContentUri(), "_id=" +  secreboxID, null);
							
							// The sidecar name comes from the box path exactly as writeJSONFile
							// derived it when the song was boxed.
							String current_infoName = getInfoFilename(current_path);
							File infoFile = new File(current_infoName);
							infoFile.delete();
							
							MLog.i(TAG, "moveFromSafeBox success infoName:" + current_infoName + " is deleted");
							
					    	// The scan indexes the restored file in the media library; without a
					    	// connected scanner the file is back on disk but not indexed by this
					    	// call.
					    	if(mediaScannerConnection != null && mediaScannerConnection.isConnected()){
					    		//need to update library
					    		mediaScannerConnection.scanFile(realOriginalPath, mimeType);
					    	}else{
					    		MLog.i(TAG, "#### MediaScannerConnection is NULL !!");
					    	}
							result = ERROR_NONE;
						}
					}
		    	}
			}
		}
        
		return result;
    }
    
    /**
     * Deletes every regular file in the box folder whose sidecar does not exist, such as a data
     * file whose move never reached writeJSONFile. Sidecars are matched by base name only, so
     * "a.mp3" is kept whenever "a.sif" exists. A null context or an unlistable folder does
     * nothing; the result is always 0.
     */
    public static int removingTmpFile(Context context){
    	
    	if(context == null)
    		return 0;
    	
    	File safeDir = new File(SAFEBOX_PATH);
       	
    	// data files only, info files excluded
    	File files[] = safeDir.listFiles(new FilenameFilter() {
		
            public boolean accept(File dir, String filename) {
            	
            	File currentFile = new File(dir, filename);
            	
            	if(currentFile.isDirectory()){
            		
            		return false;
            	}else{
        	    	String ext = getExt(filename);
        	    	// Names without a dot, and names whose only dot is the first character, give a
        	    	// null extension and are treated as data files.
        	    	return (ext == null || !ext.equals(SAFEBOX_INFO_EXT));
            	}
            }
        });
    	
    	for(int i=0;files != null && i < files.length; i++){
    		    		
    	    File tmpFile = files[i];
    	    
    	    String infoFileName = getInfoFilename(tmpFile.getAbsolutePath());
   	    
    	    File infoFile = new File(infoFileName);
    	    MLog.i("infoFile:" + infoFile);
    	    if(!infoFile.exists()){
    	    	
    	    	tmpFile.delete();    	    	
    	    }

    	}
    	
    	return 0;
    }
    
    /**
     * Reconciles the box table with the folder in two passes. First each row's _data is checked:
     * rows whose file is gone are deleted, and the rest are recorded under their sidecar path.
     * Then every sidecar on disk that no surviving row claims goes to loadJSONFile, which
     * re-inserts its row or deletes the sidecar. Always returns 0, and a null context does
     * nothing.
     */
    public static int scanningInfoFile(Context context){
    	if(context != null){
    	    	
        	File safeDir = new File(SAFEBOX_PATH);
        	if(safeDir != null){
        		
		    	File infoFiles[] = safeDir.listFiles(new FilenameFilter() {
        		
		                public boolean accept(File dir, String filename) {
		                	
		        	    	String ext = getExt(filename);
		        	    	return (ext != null && ext.equals(SAFEBOX_INFO_EXT));
		                }
		            }
		    	);
		    	
		    	ContentResolver resolver = context.getContentResolver();
				Cursor cursor = resolver.query(MusicDBStore.SafeBox.getContentUri(), new String[] {"_data"}, null, null, null);
				
				HashMap<String, String> dbDataList = new HashMap<String, String>();
	        	for(int i=0; cursor != null && i < cursor.getCount(); i++){
	        		if(cursor.moveToPosition(i)){
	        			
	        			String dataFilePath = cursor.getString(0);
	        			
	        			File file = new File(dataFilePath);
	        			if(file.exists()){
	        				
	        				// Keys are sidecar paths built from SAFEBOX_PATH, which is absolute,
	        				// so they match the getAbsolutePath strings of the listed sidecars
	        				// below.
	        				dbDataList.put(getInfoFilename(dataFilePath), dataFilePath);
	        			}else{
	        				
	        				resolver.delete(MusicDBStore.SafeBox.getContentUri(), "_data=?", new String[] {dataFilePath});
	        				MLog.i(TAG, "dataFilePath:" + dataFilePath + " not exist DB Deleted");
	        			}
	        		}
	        	}
	        	
	        	if(cursor != null)
	        		cursor.close();
	        	
	        	for(int i=0; infoFiles != null && i < infoFiles.length; i++ ){
	        		
	        		String infoFilePath = infoFiles[i].getAbsolutePath();
	        			        		
	        		if(!dbDataList.containsKey(infoFilePath)){
	        			
	        			MLog.i(TAG, "infoFilePath:" + infoFilePath + " noneExist, update JSON File to DB");
	        			loadJSONFile(context, infoFilePath);
	        		}
	        	}
        	}	
    	}
    	
    	return 0;
    }
    
    /**
     * Writes the row values as JSON under the same column keys to the sidecar named after _data.
     * Returns false for null values, a JSON error or a failed save.
     */
    private static boolean writeJSONFile(ContentValues contentValues){
    	    	
    	boolean result = false;
    	
    	if(contentValues != null){
    	    JSONObject json_data = new JSONObject();
    	    try {
    	    	json_data.put("audioID", contentValues.getAsLong("audioID"));
				json_data.put(MediaStore.MediaColumns.TITLE, contentValues.getAsString(MediaStore.MediaColumns.TITLE));
				json_data.put(MediaStore.Audio.AudioColumns.ARTIST, contentValues.getAsString(MediaStore.Audio.AudioColumns.ARTIST));
				json_data.put(MediaStore.Audio.AudioColumns.ALBUM, contentValues.getAsString(MediaStore.Audio.AudioColumns.ALBUM));
				json_data.put(MediaStore.Audio.AudioColumns.ALBUM_ID, contentValues.getAsString(MediaStore.Audio.AudioColumns.ALBUM_ID));
				json_data.put(MediaStore.MediaColumns.DATA, contentValues.getAsString(MediaStore.MediaColumns.DATA));
				json_data.put("origin_data", contentValues.getAsString("origin_data"));
				json_data.put(MediaStore.Audio.AudioColumns.DURATION, contentValues.getAsString(MediaStore.Audio.AudioColumns.DURATION));
				json_data.put(MediaStore.Audio.AudioColumns.MIME_TYPE, contentValues.getAsString(MediaStore.Audio.AudioColumns.MIME_TYPE));
				json_data.put(MediaStore.MediaColumns.DISPLAY_NAME, contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
				json_data.put(MediaStore.MediaColumns.SIZE, contentValues.getAsLong("_size"));
				json_data.put(MediaStore.MediaColumns.DATE_MODIFIED, contentValues.getAsInteger("date_modified"));
				json_data.put(MediaStore.MediaColumns.DATE_ADDED, contentValues.getAsInteger("date_added"));
				json_data.put("rating", contentValues.getAsLong("rating"));
				json_data.put("play_count", contentValues.getAsInteger("play_count"));
				
				// The sidecar goes to SAFEBOX_PATH under the data file's base name, replacing any
				// earlier sidecar of that name through saveFile.
				String current_infoName = getInfoFilename(contentValues.getAsString(MediaStore.MediaColumns.DATA));
				result = saveFile(current_infoName, json_data.toString());
				
    	    } catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Rebuilds one table row from a sidecar. An unreadable or empty file does nothing; a missing
     * key other than the display name throws a JSONException that is caught, so no row is inserted
     * and the sidecar stays. When the data file named in the sidecar is gone, the sidecar itself
     * is deleted.
     */
    private static void loadJSONFile(Context context, String infoPath){
		
    	String info_data = loadFile(infoPath);
    	
    	if(TextUtils.isEmpty(info_data) == false){
    	
			try{
				JSONObject json_object = new JSONObject(info_data);
				if(json_object != null){
					
					String safeDataPath = json_object.getString(MediaStore.MediaColumns.DATA);
					
					File safeFile = new File(safeDataPath);
					if(safeFile.exists()){
					    	
					    ContentValues values = new ContentValues();
					    values.put("audioID", json_object.getLong("audioID"));
						values.put(MediaStore.MediaColumns.TITLE, json_object.getString(MediaStore.MediaColumns.TITLE));
						values.put(MediaStore.Audio.AudioColumns.ARTIST, json_object.getString(MediaStore.Audio.AudioColumns.ARTIST));
						values.put(MediaStore.Audio.AudioColumns.ALBUM, json_object.getString(MediaStore.Audio.AudioColumns.ALBUM));
						values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, json_object.getString(MediaStore.Audio.AudioColumns.ALBUM_ID));
						values.put(MediaStore.MediaColumns.DATA, json_object.getString(MediaStore.MediaColumns.DATA));
						values.put("origin_data", json_object.getString("origin_data"));
						values.put(MediaStore.Audio.AudioColumns.DURATION, json_object.getString(MediaStore.Audio.AudioColumns.DURATION));
						values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, json_object.getString(MediaStore.Audio.AudioColumns.MIME_TYPE));
						try {// info files without a display name fall back to the file name
							values.put(MediaStore.MediaColumns.DISPLAY_NAME, json_object.getString(MediaStore.MediaColumns.DISPLAY_NAME));
						}catch (JSONException e)
						{
							values.put(MediaStore.MediaColumns.DISPLAY_NAME, getFileName(json_object.getString(MediaStore.MediaColumns.DATA),true));
						}
						values.put(MediaStore.MediaColumns.SIZE, json_object.getInt("_size"));
						values.put(MediaStore.MediaColumns.DATE_MODIFIED, json_object.getInt(MediaStore.MediaColumns.DATE_MODIFIED));
						values.put(MediaStore.MediaColumns.DATE_ADDED, json_object.getInt(MediaStore.MediaColumns.DATE_ADDED));
						values.put("rating", json_object.getLong("rating"));
						values.put("play_count", json_object.getInt("play_count"));
						
						ContentResolver resolver = context.getContentResolver();
						// Any row with the same _data is removed first, so loading a sidecar twice
						// leaves one row.
						resolver.delete(MusicDBStore.SafeBox.getContentUri(), "_data=?", new String[] {safeDataPath});
						resolver.insert(MusicDBStore.SafeBox.getContentUri(), values);
						
						MLog.i(TAG, infoPath + " is updated !!!");
					}else{
						
						File infoFile = new File(infoPath);
						if(infoFile != null && infoFile.exists()){
							infoFile.delete();
						}
						
						MLog.i(TAG, infoPath + " is deleted !!!");
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
    	}
	}
    
	/**
	 * Makes sure the parent folder exists and deletes any file already at the path, so the
	 * following write starts from an empty file. Returns false for an empty path or when the
	 * folder cannot be created; the old file is deleted even when mkdirs fails.
	 */
	private static boolean checkDirAndFile(String fullpathArg){
		
		boolean result = true;
		
		if(TextUtils.isEmpty(fullpathArg)){
			
			result = false;
		}else{
		
			String path = getPath(fullpathArg);
			File pathDir = new File(path);
			if(!pathDir.exists()){
				result = pathDir.mkdirs();
				MLog.i(TAG, path + " is create dirs isMakeDirSuccess:" + result);
			}
			
			File checkFile = new File(fullpathArg);
			if(checkFile.exists()){
				MLog.i(TAG, fullpathArg + " is deleted");
				checkFile.delete();
			}
		}
		
		return result;
	}
	
	/**
	 * Inserts '#' before the extension until the path is unused. For example, "/m/a.mp3" becomes
	 * "/m/a#.mp3", then "/m/a##.mp3" if that exists too. With withInfo, the path's sidecar must be
	 * unused as well: it keeps only the base name, so "a.mp3" and "a.flac" would share "a.sif".
	 */
	private static String checkDupFilename(String fullpathArg, boolean withInfo){
		
		File file = new File(fullpathArg);
		
		while(file.exists() || (withInfo && new File(getInfoFilename(fullpathArg)).exists())){
			
			// Base name without extension and the folder it sits in; the '#' is appended to the
			// base name before the extension is put back.
			String current_FileName = getFileName(fullpathArg, false);
			String current_Path = getPath(fullpathArg);
		    String ext = getExt(fullpathArg);
		    MLog.i(TAG, "중복 path:" + current_Path + " filename:" + current_FileName + " ext:" + ext);
		    
		    current_FileName += "#";
		    fullpathArg = current_Path + "/" + current_FileName + "." + ext;
		    file = new File(fullpathArg);
			MLog.i(TAG, "new path:" + fullpathArg);
		}
		
		return fullpathArg;
	}
	
    /**
     * Writes the text in the platform's default charset after checkDirAndFile has removed any old
     * file at the path; returns false if any exception is thrown while writing.
     */
    private static boolean saveFile(String fullpath, String saveData){
    	
    	boolean result = true;
    	checkDirAndFile(fullpath);
    	
		MLog.i(TAG, "saveFile path:" + fullpath + " data:" + saveData);
    	
    	FileOutputStream fileOut = null;
    	
    	File file = new File(fullpath);
    	
    	try{
    		fileOut = new FileOutputStream(file);
    		fileOut.write(saveData.getBytes());
    		fileOut.close();
    		fileOut = null;
    		
    		if(file.exists()){
    			file.setReadable(true, true); // readable and writable by owner only
    			file.setWritable(true, true);
    		}
    	}catch(Exception e){
    		
    		e.printStackTrace();
    		result = false;
    	}finally{
    		
            if (fileOut != null)
				try {
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    	}
    	
		return result;
	}
	
	/**
	 * Returns the whole file as text, or "" when it is missing, empty or a read fails;
	 * loadJSONFile treats "" as nothing to load. The buffer is one byte longer than the file and
	 * the text is cut to the count actually read.
	 */
	private static String loadFile(String filename){
		
		InputStream in = null;
		
		MLog.i(TAG, "loadFile path:" + filename);
		
		File file = new File(filename);
		try{
			in = new FileInputStream(file);
			int size = (int) file.length();
			
			if(size > 0){
				
				byte buf[] = new byte[size + 1];
				
				int len = in.read(buf);
				if(len > 0){
					MLog.i(TAG, "loadFile:" + buf);
					return new String(buf, 0, len);
				}
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}
		catch(IOException e){
			e.printStackTrace();
		}finally{
	        if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return "";
	}
        
	/**
	 * Result codes of moveFile and moveFromSafeBox; only ERROR_NONE, 0, means the file was moved,
	 * and moveToSafeBox tests for 0 directly.
	 */
	public static final int ERROR_NO_SPACE = -1;
	public static final int ERROR_FAIL_CREATE_FOLDER = -2;
	public static final int ERROR_FAIL_MOVE = -3;
	public static final int ERROR_PARTIAL_MOVED = -4;
	public static final int ERROR_UNKNOWN = -5;
	public static final int ERROR_CANCELED = -6;
	public static final int ERROR_NONE = 0;
    
	/**
	 * Copies src to dest chunk by chunk, then verifies before committing: only when some bytes
	 * were copied, the count equals the source size, and dest exists with that length are dest's
	 * permissions set, src deleted and ERROR_NONE returned. Otherwise dest is deleted and src left
	 * alone, so an empty source file always fails. Example: a 1,048,576-byte song canceled after a
	 * first 512,000-byte chunk returns ERROR_CANCELED with dest removed.
	 */
	public int moveFile(String src, String dest, AtomicBoolean cancelFlag, SecretBoxTransferService.SafeBoxTransferUpdate transUpdateListener) {
		
		int result = ERROR_FAIL_MOVE;
		
        long size = 0;
        
		long transferedSize = 0;
		
		long t = System.currentTimeMillis();
		
		MLog.i(TAG, "Transfer Start");
		
		// A folder that cannot be created stops the move before any file is opened; an existing
		// file at dest has already been deleted by then.
		if(!checkDirAndFile(dest)){
			result = ERROR_FAIL_CREATE_FOLDER;
		}else{
	
			File fromFile = new File(src);
			File toFile = new File(dest);
			
			if(toFile == null || fromFile == null){
				
				result = ERROR_FAIL_MOVE;
			}else{
				FileInputStream srcFis = null;
				FileOutputStream destFos = null;
		        try {
		        	srcFis = new FileInputStream(fromFile);
		        	destFos = new FileOutputStream(toFile);
		
		            FileChannel fcin =  srcFis.getChannel();
		            FileChannel fcout = destFos.getChannel();
		            
		            // Total bytes, used for the final check and as the total in progress
		            // callbacks.
		            size = fcin.size();
		            
		            long remainSize = size;
		            
		            if(remainSize < MAX_TRANSFER_SIZE)
		            {
			            for(;;)
			            {
			            	long chunk_size;
			            	if(remainSize < TRANSFER_UNIT_SIZE)
			            		chunk_size = remainSize;
			            	else
			            		chunk_size = TRANSFER_UNIT_SIZE;
			            	
							long transferedChunk = fcin.transferTo(transferedSize, chunk_size, fcout);
							
							transferedSize += transferedChunk;
							remainSize -= transferedChunk;
							
							if(cancelFlag.get()){
								MLog.w(TAG, "Moving File Canceled");
								result = ERROR_CANCELED;
								break;
							}
							
			                if(transUpdateListener != null){
			                	transUpdateListener.onTransferUpdate(transferedSize, size);
			                }
							
							if(remainSize <= 0)
								break;
			            }
		            }
		            else
		            {
		            	// copy through a direct buffer until end of file, checking each write
		                ByteBuffer bbuf = ByteBuffer.allocateDirect(TRANSFER_UNIT_SIZE).order(ByteOrder.nativeOrder());
		                for(;;)
		                {
		                	// The loop ends on end of file (-1), not on remainSize.
		                	long readChunk = fcin.read(bbuf);
		                	if(readChunk == -1) 
		                		break;
		                
		                	((Buffer) bbuf).flip();
		                	// flip has set the limit to the bytes just read, so exactly those are
		                	// written; a shorter write is caught below.
		                	long transferedChunk = fcout.write(bbuf);
		                	((Buffer) bbuf).clear();
		                    // Progress counts bytes read; a short write leaves the loop right
		                    // after, before the progress callback.
		                    transferedSize += readChunk;
		                    remainSize -= readChunk;
		                    
		                    // Cancellation is checked after each chunk is written, so dest may
		                    // hold part of the song until the final check deletes it.
		                    if(cancelFlag.get()){
								MLog.w(TAG, "Moving File Canceled");
								result = ERROR_CANCELED;
								break;
							}
		                    
		                    if(transferedChunk != readChunk){
		                    	MLog.w(TAG, "write fail");
		                    	result = ERROR_FAIL_MOVE;
		                    	break;
		                    }
							
			                if(transUpdateListener != null){
			                	transUpdateListener.onTransferUpdate(transferedSize, size);
			                }
		                }
		            }
		            fcout.close();
		            fcin.close();
		            destFos.close();
		            srcFis.close();
		            
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		        catch (Exception e) {
		            e.printStackTrace();
		        }
		        finally {
		        	try{
			            if(destFos != null)
			            	destFos.close();
			            if(srcFis != null)
			            	srcFis.close();
		        	}catch (IOException e) {
			            e.printStackTrace();
		        	}
		        }
				t = System.currentTimeMillis()-t;
				MLog.i(TAG, "Transfer Over CheckTime time:" + t );
				
				// Checked after the streams are closed, whatever the loop or an exception left
				// behind. A cancel seen on the final chunk still passes, because every byte was
				// copied, and the result becomes ERROR_NONE.
				if(transferedSize == 0 || size != transferedSize || !toFile.exists() || toFile.length() != size){
					MLog.i(TAG, "Fail transferTo transferedSize:" + transferedSize + " size:" + size);
					MLog.i(TAG, "delete:" + toFile.getAbsolutePath());
					toFile.delete();
				}else{
		        	
					MLog.i(TAG, "Success transferTo. transferedSize:" + transferedSize);
					MLog.i(TAG, "srcFile:" + toFile.getAbsolutePath());
		        	
		        	 // The trailing "/" keeps a sibling folder whose name merely starts with the
		        	 // box folder's name from counting as inside it.
		        	 boolean ownerOnly = toFile.getAbsolutePath().startsWith(new File(SAFEBOX_PATH).getAbsolutePath() + "/");
		        	 toFile.setReadable(true, ownerOnly); // owner only inside the secret box, readable and writable by all elsewhere
		        	 toFile.setWritable(true, ownerOnly);
		        	
		            // The source is deleted only here, after verification, so every failed or
		            // canceled move keeps it.
		            fromFile.delete();
		            
		            result = ERROR_NONE;

				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the text after the last slash, e.g. "/m/a.b.mp3" gives "a.b.mp3", or "a.b" without
	 * the extension, since only the last dot is dropped and only when it follows the slash. A null
	 * gives "", and a string with no slash is returned whole, extension included.
	 */
	public static String getFileName(String data, boolean addExt) {
        String fullPathString;
        
        if(data == null)
        	fullPathString = "";
        else
        	fullPathString = data.toString();
        
        int end = addExt ? -1 : fullPathString.lastIndexOf('.');
        int lastSlash = fullPathString.lastIndexOf('/');

        if (lastSlash >= 0) {
        	if(lastSlash < end){
        		fullPathString = fullPathString.substring(lastSlash+1, end);
        	}else{
        		fullPathString = fullPathString.substring(lastSlash+1);
        	}
        } 
        
        return fullPathString; 
	}
	
	/**
	 * Returns the text before the last slash, e.g. "/m/a.mp3" gives "/m". Null gives ""; a string
	 * with no slash, or whose only slash is the first character, comes back unchanged.
	 */
	public static String getPath(String data) {
        String fullPathString;
        
        if(data == null)
        	fullPathString = "";
        else
        	fullPathString = data.toString();

        int lastSlash = fullPathString.lastIndexOf('/');

        if (lastSlash > 0) {
        	fullPathString = fullPathString.substring(0, lastSlash);
        } 

        return fullPathString; 
	}
	
	/**
	 * Returns the text after the last dot, e.g. "a.mp3" gives "mp3". It returns null when there is
	 * no dot or the dot is the first character, and "" when the string ends with a dot.
	 */
	public static String getExt(String data) {
        String fullPathString;
        
        if(data == null)
        	fullPathString = "";
        else
        	fullPathString = data.toString();

        int lastPoint = fullPathString.lastIndexOf('.');

        if (lastPoint > 0 && lastPoint < fullPathString.length()) {
        	fullPathString = fullPathString.substring(lastPoint+1);
        } 
        else{
        	return null;
        }

        return fullPathString; 
	}
	
	/**
	 * Sidecars always live in SAFEBOX_PATH, whatever folder the input names: "/storage/x/Song.mp3"
	 * gives SAFEBOX_PATH + "/Song.sif", using whatever SAFEBOX_PATH holds at the time of the call.
	 */
	public static String getInfoFilename(String fullpath){
		
		String current_infoName = getFileName(fullpath, false);
		return (SAFEBOX_PATH + "/" + current_infoName + "." + SAFEBOX_INFO_EXT);
	}
	
	/**
	 * Reads the first row of the secret-box settings provider and returns true only when
	 * setting_secret_is_transfer exists and equals 1; a null or empty cursor or a missing column
	 * gives false. The finally block closes the cursor on the early return too.
	 */
	public static boolean inBackupSecretBox(Context context) {
		Cursor SettingCur = context.getContentResolver().query(DefSecretboxCommon.SecretSettingUri, null , null, null, null);
		boolean bBack = false;
		if(SettingCur != null) {
			try {
				if(SettingCur != null && SettingCur.moveToPosition(0))
				{
					int valueIndex = SettingCur.getColumnIndex("setting_secret_is_transfer");
					if(valueIndex < 0)				return bBack;
	
					if(SettingCur.getInt(valueIndex) == 1)
						bBack = true;
	
				}
			}
			finally {
				if(SettingCur != null)
					SettingCur.close();
			}
		}

		return bBack;		
	}	

}
