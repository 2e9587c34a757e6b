/*
 * Moves audio files between shared storage and a private box folder, keeping a content-provider
 * table and a JSON sidecar per file in step. Moving in reads the MediaStore row, copies the file
 * in chunks with moveFile, drops the MediaStore row, inserts a SafeBox row and writes a ".sif"
 * info file. Moving out reverses this and asks the media scanner to index the restored file again.
 * getSafeBoxPath can switch the static box path to the fallback folder, so it or the constructor
 * should run before the static maintenance methods that read SAFEBOX_PATH. removingTmpFile and
 * scanningInfoFile reconcile disk and table: data files without info files are deleted, and info
 * files without a live row are replayed into the table.
 */
package com.almero.app.music.safebox;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBStore;
import com.almero.app.music.utils.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeBoxManager {
	final static String TAG = "VMusicSafeBox";

	/**
	 * Extension of the JSON sidecar; removingTmpFile and scanningInfoFile use it to tell info
	 * files from data files.
	 */
	public static final String	SAFEBOX_INFO_EXT		= "sif";

	public static final int ERROR_NONE = 0;		// 정상적으로 Complete
	public static final int ERROR_NO_SPACE = -1;	// 이동할 공간 부족
	public static final int ERROR_FAIL_CREATE_FOLDER  = -2;	// Folder 생성 실패
	public static final int ERROR_FAIL_MOVE = -3;	// Moving 실패.
	public static final int ERROR_PARTIAL_MOVED  = -4;	// 이동하다가 중간 에러: 정상적으로 Complete를 못함.
	public static final int ERROR_UNKNOWN = -5;	// 모르는 에러
	public static final int ERROR_CANCELED = -6;	// File Moving 취소됨

	/**
	 * Upper bound in bytes for one transferTo call in moveFile; progress and cancellation are
	 * checked once per chunk, so this also sets how often they happen.
	 */
	static final int MAX_TRANSFER_SIZE = 512000;

	/**
	 * Not final: getSafeBoxPath may replace it with SAFEBOX_PATH_TMP, and every path built from it
	 * later (data, info and database files) follows that change.
	 */
	public static String SAFEBOX_PATH = "/data/safe_contents/Music";
	public static String SAFEBOX_PATH_TMP = "/data/data/com.almero.app.music/safebox";
	/**
	 * Restore folder used by moveFromSafeBox when the original folder can't be prepared.
	 */
	public static String DEST_DEFAULT_PATH = "/storage/sdcard0/music";

	/**
	 * Held weakly; the ID-based public move methods fetch the Context from it on every call.
	 */
	WeakReference<Context> mContextRef;
	/**
	 * Used after a successful move out to index the restored file; when null, only a log line is
	 * written.
	 */
	MediaScannerConnection mScannerConnection;
	
	String mSafeBoxDir;

	
	public SafeBoxManager(Context context, MediaScannerConnection scannerConnection) {
		mContextRef = new WeakReference<Context>(context);
		mScannerConnection = scannerConnection;
		mSafeBoxDir = getSafeBoxPath();
		
		MLog.i(TAG, "#########################################");
		MLog.i(TAG, "SafeBox DIR:"+mSafeBoxDir);
		MLog.i(TAG, "#########################################");
	}
	
	/**
	 * Creates the box folder if needed and returns its absolute path. If the primary location
	 * still doesn't exist after mkdirs, SAFEBOX_PATH itself is overwritten with the app-private
	 * path, so the switch lasts for the rest of the process.
	 */
	public static String getSafeBoxPath() {
		File f = new File(SAFEBOX_PATH);

		if(f == null || !f.exists()) {
			f.mkdirs();
			if(f == null || !f.exists()) {
				SAFEBOX_PATH = SAFEBOX_PATH_TMP;
				f = new File(SAFEBOX_PATH);
				if(f == null || !f.exists()) f.mkdirs();
			}
	
		}
		return f.getAbsolutePath();
	}
	
	public static String getSafeBoxDBPath() {
		
		// The database sits in a "db" subfolder of the box; removingTmpFile filters out
		// directories, so this folder is never treated as a stray data file.
		return getSafeBoxPath()+"/db/safebox_music.db";
	}
	
	/**
	 * Looks up the single MediaStore row for the ID and hands the cursor to the overload; returns
	 * false when no row matches. The cursor is closed in finally whichever way the overload
	 * returns.
	 */
	public boolean moveToSafeBox(long audioID, AtomicBoolean cancelFlag, TransferService.SafeBoxTransferUpdate transUpdateListener) {
		Context context = mContextRef.get();
		ContentResolver cr = context.getContentResolver();		
		Cursor music_cursor = null;
		
		MLog.i(TAG, "moveToSafeBox ID:"+audioID+" ======================");
		try {
			music_cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media._ID + "=" + audioID, null, null);
			
			if(music_cursor.moveToFirst()) {
				return moveToSafeBox(context, audioID, music_cursor, cancelFlag, transUpdateListener);
			}
			
		} finally {
			if(music_cursor!=null) {
				music_cursor.close();
			}
			MLog.i(TAG, "moveToSafeBox finish ======================");
		}
		
		
		return false;
	}
	
	/**
	 * Returns true only when the copy succeeded and the info file was written. Fails early when
	 * the source file is missing or the box reports less free space than the source length.
	 */
	public boolean moveToSafeBox(Context context, long audioID, Cursor music_cursor, AtomicBoolean cancelFlag, TransferService.SafeBoxTransferUpdate transUpdateListener) {
		if(context == null) return false;

		ContentResolver cr = context.getContentResolver();

		if(music_cursor != null && music_cursor.moveToFirst()) {
			String original_data_path = MusicDBInfo.getCursorString(music_cursor, "_data");
			String filename = getFileName(original_data_path, true);
			
			File srcFile = new File(original_data_path);
			if(srcFile == null || !srcFile.exists() || TransferService.getSafeBoxFreeSpace() < srcFile.length()) return false;

			// Moving into the box never overwrites a data or info file; a taken name gets "#"
			// added before the extension.
			String dest_data_path = checkDupFilename(SAFEBOX_PATH+"/"+filename);
			// Info names drop the extension and always sit in SAFEBOX_PATH, so "song.flac" may
			// already own "song.sif" when "song.mp3" arrives; this loop then yields "song#.mp3",
			// whose info file is "song#.sif".
			while(new File(getInfoFilename(dest_data_path)).exists()) {
				String dest_ext = getExt(dest_data_path);
				dest_data_path = checkDupFilename(getPath(dest_data_path)+"/"+getFileName(dest_data_path, false)+"#"+(dest_ext != null ? "."+dest_ext : ""));
			}

			int ret = moveFile(original_data_path, dest_data_path, cancelFlag, transUpdateListener);
			if(ret == ERROR_NONE) {
				ContentValues cv = new ContentValues();
				cv.put("audioID", audioID);
				cv.put("title", MusicDBInfo.getCursorString(music_cursor, "title"));
				cv.put("album", MusicDBInfo.getCursorString(music_cursor, "album"));
				cv.put("album_id", MusicDBInfo.getCursorString(music_cursor, "album_id"));
				cv.put("artist", MusicDBInfo.getCursorString(music_cursor, "artist"));
				cv.put("_data", dest_data_path);
				cv.put("_display_name", getFileName(dest_data_path, true));
				cv.put("origin_data", original_data_path);
				cv.put("duration", MusicDBInfo.getCursorString(music_cursor, "duration"));
				cv.put("mime_type", MusicDBInfo.getCursorString(music_cursor, "mime_type"));
				cv.put("_size", MusicDBInfo.getCursorInt(music_cursor, "_size"));
				cv.put("date_modified", MusicDBInfo.getCursorInt(music_cursor, "date_modified"));
				cv.put("date_added", MusicDBInfo.getCursorInt(music_cursor, "date_added"));
				cv.put("rating", MusicDBInfo.getCursorInt(music_cursor, "rating"));
				cv.put("play_count", MusicDBInfo.getCursorInt(music_cursor, "play_count"));

				// The MediaStore row is removed first, then any stale SafeBox row pointing at the
				// same destination, then the new row is inserted; the JSON sidecar mirrors cv so
				// scanningInfoFile can rebuild the row later.
				cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=" + audioID, null);
				cr.delete(MusicDBStore.SafeBox.getContentUri(), MediaStore.Audio.Media.DATA+"=?", new String[]{dest_data_path});
				cr.insert(MusicDBStore.SafeBox.getContentUri(), cv);
				return writeJSONFile(cv);
			}
		}
		return false;
	}
	
	/**
	 * Returns one of the ERROR_ codes; ERROR_UNKNOWN when no SafeBox row has this ID.
	 */
	public int moveFromSafeBox(long secreboxID, AtomicBoolean cancelFlag, TransferService.SafeBoxTransferUpdate transUpdateListener) {
		Context context = mContextRef.get();
		ContentResolver cr = context.getContentResolver();		
		Cursor safebox_cursor = null;
		
		MLog.i(TAG, "moveFromSafeBox ID:"+secreboxID+" ======================");
		try {
			safebox_cursor = cr.query(MusicDBStore.SafeBox.getContentUri(), null, MediaStore.Audio.Media._ID + "=" + secreboxID, null, null);
			
			if(safebox_cursor.moveToFirst()) {
				return moveFromSafeBox(context, secreboxID, safebox_cursor, mScannerConnection, cancelFlag, transUpdateListener);
			}
			
		} finally {
			if(safebox_cursor!=null) {
				safebox_cursor.close();
			}

			MLog.i(TAG, "moveFromSafeBox finish ======================");
		}
		
		
		return ERROR_UNKNOWN;
	}
	
	private int moveFromSafeBox(Context context, long secreboxID, Cursor safebox_cursor, MediaScannerConnection mediaScannerConnection, AtomicBoolean cancelFlag, TransferService.SafeBoxTransferUpdate transUpdateListener) {
		int ret = ERROR_UNKNOWN;
		if(context == null) return ret;
		ContentResolver cr = context.getContentResolver();

		if(safebox_cursor != null && safebox_cursor.moveToFirst()) {
			String current_path = MusicDBInfo.getCursorString(safebox_cursor, "_data");
			String original_path = MusicDBInfo.getCursorString(safebox_cursor, "origin_data");
			String mimeType = MusicDBInfo.getCursorString(safebox_cursor, "mime_type");
			int fileSize = MusicDBInfo.getCursorInt(safebox_cursor, "_size");
			int albumID = MusicDBInfo.getCursorInt(safebox_cursor, "album_id");
			
			// moveFile deletes whatever exists at its target through checkDirAndFile, so a taken
			// original name first gets "#" before the extension, e.g. "/x/song.mp3" becomes
			// "/x/song#.mp3".
			original_path = checkDupFilename(original_path);
			
			File original_path_dir = new File(getPath(original_path));
			if(original_path_dir != null && !original_path_dir.exists()) {
				original_path_dir.mkdirs();
			}
			
			// Free space is measured on the parent folder; a file size equal to the free space
			// already counts as ERROR_NO_SPACE.
			long freeSpace = original_path_dir.getFreeSpace();
			MLog.i(TAG, "Original Path:"+original_path);
			MLog.i(TAG, "Destination FreeSpace:"+freeSpace+"B free:"+freeSpace/1024f/1024f+	"MB " + freeSpace/1024f/1024f/1024f +"GB");
			
			if(fileSize>=freeSpace) {
				ret = ERROR_NO_SPACE;
			} else {
				ret = moveFile(current_path, original_path, cancelFlag, transUpdateListener);
				// Only a folder failure falls back to DEST_DEFAULT_PATH, and only for paths
				// outside the box; other results such as a cancel or a failed copy are returned as
				// they are.
				if(ret == ERROR_FAIL_CREATE_FOLDER && original_path!=null && !original_path.startsWith(SAFEBOX_PATH)) {
					MLog.i(TAG, "SafeBox 에서 Local 로 복사:"+original_path);
					String filename = getFileName(original_path, true);
					MLog.i(TAG, "filename:"+filename);
					original_path = checkDupFilename(DEST_DEFAULT_PATH +"/"+filename);
					MLog.i(TAG, "filename:"+original_path);
					ret = moveFile(current_path, original_path, cancelFlag, transUpdateListener);
					
					if(ret == ERROR_NONE) {
						// After a successful fallback restore, the MediaStore album-art entry for
						// the stored album ID is deleted.
						int AlbumArtDataRemoveCount = cr.delete(Uri.parse("content://media/external/audio/albumart/"+albumID), null, null);
						MLog.i(TAG, "Albumart Data Remove Count:"+AlbumArtDataRemoveCount);
					}					
					
				}
				
				if(ret == ERROR_NONE) {
					// The table row and sidecar are removed only on success; the sidecar name is
					// derived from the box-side path, not the restored one, before the scanner is
					// asked to index the new location.
					cr.delete(MusicDBStore.SafeBox.getContentUri(), MediaStore.Audio.Media._ID + "=" + secreboxID, null);
					
					String infoname = getInfoFilename(current_path);
					File infoFile = new File(infoname);
					infoFile.delete();
					MLog.i(TAG, "moveFromSafeBox success infoName:"+infoname+" is deleted");
					if(mediaScannerConnection!=null)
						mediaScannerConnection.scanFile(original_path, mimeType);
					else
						MLog.i(TAG, "#### MediaScannerConnection is NULL !!");

					ret = ERROR_NONE;
				}
				
			}
		}
		return ret;
	}
	
	/**
	 * Deletes box data files that have no matching info file, such as copies left by a move whose
	 * sidecar was never written. listFiles is not recursive and directories are filtered out, so
	 * subfolders are untouched. Returns 0 in every case.
	 */
	public static int removingTmpFile(Context context) {
		if(context == null) return 0;
		
		File SafeBoxPath = new File(SAFEBOX_PATH);
		File[] fileList = SafeBoxPath.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				File f = new File(dir, filename);
				if (f.isDirectory()) {
					return false;
				} else {
					String ext = getExt(filename);
					if (ext != null && ext.equals(SAFEBOX_INFO_EXT))
						return false;
					else
						return true;
				}
			}
		});
		if(fileList == null) return 0;
		
		for (File dataFile : fileList) {
			String infoFileName = getInfoFilename(dataFile.getAbsolutePath());
			File infoFile = new File(infoFileName);
			MLog.i("infoFile:"+infoFile);
			if (!infoFile.exists()) {
				dataFile.delete();
			}
		}
		
		return 0;
	}
	
	/**
	 * Rows whose data file is gone are deleted from the SafeBox table, and each info file that no
	 * surviving row accounts for is passed to loadJSONFile. Returns 0 in every case.
	 */
	public static int scanningInfoFile(Context context) {
		if(context == null) return 0;
		
		File SafeBoxPath = new File(SAFEBOX_PATH);
		if(SafeBoxPath == null) return 0;
		
		File[] infoFileList = SafeBoxPath.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
					String ext = getExt(filename);
					if (ext != null && ext.equals(SAFEBOX_INFO_EXT))
						return true;
					else
						return false;
			}
		});
		
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(MusicDBStore.SafeBox.getContentUri(), new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
		
		HashMap<String,String> dataPathMap = new HashMap<String,String>();
		
		for(int i=0; cursor!=null && i<cursor.getCount(); ++i) {
			if(cursor.moveToPosition(i)) {
				String dataFilePath = cursor.getString(0);
				File dataFile = new File(dataFilePath);
				if(dataFile.exists()) {
					// Keyed by the derived info path so the second loop can match listed .sif
					// paths directly against it.
					dataPathMap.put(getInfoFilename(dataFilePath), dataFilePath);
				} else {
					cr.delete(MusicDBStore.SafeBox.getContentUri(), MediaStore.Audio.Media.DATA+"=?", new String[]{dataFilePath});
					MLog.i(TAG, "dataFilePath:"+dataFilePath+" not exist DB Deleted");
				}
			}
		}
		
		if(cursor!=null) cursor.close();

		for(int i=0; infoFileList!=null && i<infoFileList.length; ++i) {
			String infoFilePath = infoFileList[i].getAbsolutePath();
			if(!dataPathMap.containsKey(infoFilePath)) {
				MLog.i(TAG, "infoFilePath:"+infoFilePath+" noneExist, update JSON File to DB");
				loadJSONFile(context, infoFilePath);
			}
		}
		
		return 0;
	}
	
	/**
	 * Serializes the row values to JSON and saves them at the info path derived from "_data".
	 * Returns false on null input, a JSON error or a failed write.
	 */
	private static boolean writeJSONFile(ContentValues data) {
		if (data != null) {
			JSONObject json_data = new JSONObject();
			try {
				json_data.put("audioID", data
						.getAsLong("audioID"));
				json_data.put("title",
						data.getAsString("title"));
				json_data.put("artist",
						data.getAsString("artist"));
				json_data.put("album",
						data.getAsString("album"));
				json_data.put("album_id",
						data.getAsString("album_id"));
				json_data.put("_data",
						data.getAsString("_data"));
				json_data.put("origin_data",
						data.getAsString("origin_data"));
				json_data.put("duration",
						data.getAsString("duration"));
				json_data.put("mime_type",
						data.getAsString("mime_type"));
				json_data.put("_display_name",
						data.getAsString("_display_name"));
				json_data.put("_size",
						data.getAsInteger("_size"));
				json_data.put("date_modified",
						data.getAsInteger("date_modified"));
				json_data.put("date_added",
						data.getAsInteger("date_added"));
				json_data.put("rating",
						data.getAsInteger("rating"));
				json_data.put("play_count",
						data.getAsInteger("play_count"));
				
				String infoPath = getInfoFilename(data.getAsString("_data"));
				return saveFile(infoPath, json_data.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
		
	}
	
	/**
	 * If the referenced data file exists, a SafeBox row is rebuilt, replacing any row with the
	 * same "_data"; otherwise the orphan info file is deleted. A missing required key makes
	 * getString or getInt throw, which is caught, and nothing is written.
	 */
	private static void loadJSONFile(Context context, String infoPath) {
		String info_data = loadFile(infoPath);
		JSONObject json_object;
		
		if(!TextUtils.isEmpty(info_data)) {
			try {
				json_object = new JSONObject(info_data);
				if (json_object != null) {
					String safeDataPath = json_object.getString(MediaStore.Audio.Media.DATA);
					File safeFile = new File(safeDataPath);
					if(safeFile.exists()) {
						ContentValues cv = new ContentValues();
								cv.put("audioID", json_object.getLong("audioID"));
								cv.put("title", json_object.getString("title"));
								cv.put("artist", json_object.getString("artist"));
								cv.put("album", json_object.getString("album"));
								cv.put("album_id", json_object.getString("album_id"));
								cv.put("_data", json_object.getString("_data"));
								cv.put("origin_data", json_object.getString("origin_data"));
								cv.put("duration", json_object.getString("duration"));
								cv.put("mime_type", json_object.getString("mime_type"));
					
								// When "_display_name" is absent, the name is taken from "_data"
								// with its extension, e.g. ".../song#.mp3" gives "song#.mp3".
								try {
									cv.put("_display_name", json_object.getString("_display_name"));
								} catch(JSONException je) {
									cv.put("_display_name", getFileName(json_object.getString("_data"), true));
								}
								cv.put("_size", json_object.getInt("_size"));
								cv.put("date_modified", json_object.getInt("date_modified"));
								cv.put("date_added", json_object.getInt("date_added"));
								cv.put("rating", json_object.getInt("rating"));
								cv.put("play_count", json_object.getInt("play_count"));
						
						ContentResolver cr = context.getContentResolver();
						cr.delete(MusicDBStore.SafeBox.getContentUri(), MediaStore.Audio.Media.DATA+"=?", new String[]{safeDataPath});
						cr.insert(MusicDBStore.SafeBox.getContentUri(), cv);
						MLog.i(TAG, infoPath+" is updated !!!");
					} else {
						File infoFile = new File(infoPath);
						if(infoFile != null && infoFile.exists()) {
							infoFile.delete();
						}
						MLog.i(TAG, infoPath+" is deleted !!!");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Prepares a write target: creates missing parent folders and deletes any existing file at the
	 * exact path, so callers must pick a free name first to keep an existing file. Returns false
	 * for an empty path or when mkdirs fails, and true when the folder already existed.
	 */
	private static boolean checkDirAndFile(String _fullpath) {
		boolean isMakeDirSuccess = true;
		if(TextUtils.isEmpty(_fullpath)) {
			isMakeDirSuccess = false;
			return isMakeDirSuccess;
		}
		String path = getPath(_fullpath);
		File filePath = new File(path);
		if (!filePath.exists()) {
			isMakeDirSuccess = filePath.mkdirs();
			MLog.i(TAG, path+" is create dirs isMakeDirSuccess:"+isMakeDirSuccess);
		}
		
		File file = new File(_fullpath);
		if (file.exists()) {
			MLog.i(TAG, _fullpath+" is deleted");
			file.delete();
		}
		
		return isMakeDirSuccess;
	}
	
	/**
	 * Appends "#" to the base name until no file exists there, e.g. "/box/a.mp3", then
	 * "/box/a#.mp3", then "/box/a##.mp3".
	 */
	private static String checkDupFilename(String _fullpath) {
		while(new File(_fullpath).exists()) {
			String filename = getFileName(_fullpath, false);
			String path = getPath(_fullpath);
			String ext = getExt(_fullpath);
			
			MLog.i(TAG, "중복 path:"+path+" filename:"+filename+" ext:"+ext);
			
			filename += "#";
			_fullpath = path + "/" + filename + "."+ ext;
			MLog.i(TAG, "new path:"+_fullpath);
		}
		
		return _fullpath;
	}
	
	/**
	 * Replaces the target, which checkDirAndFile deletes first, with the string's bytes in the
	 * platform default charset, then limits read and write to the owner. Returns false only when
	 * writing throws.
	 */
	private static boolean saveFile(String fullpath, String SaveData) {
	    boolean check = true;
	    
	    checkDirAndFile(fullpath);

	    MLog.i(TAG, "saveFile path:"+fullpath+" data:"+SaveData);
	    
	    File file = new File(fullpath);

	    try {
	        FileOutputStream fs = new FileOutputStream(file);
	        fs.write(SaveData.getBytes());
	        fs.close();
	        
	        if (file.exists()) {
	            file.setReadable(true, true); 
	            file.setWritable(true, true); 
	        }  
	    } catch (Exception e) {
	        e.printStackTrace();
	        check = false;
	    }
	    
	    
	    return check;
	}

	/**
	 * Reads the file with a single read call into a buffer one byte longer than its length;
	 * returns "" for an empty or missing file, or when the read yields nothing.
	 */
	private static String loadFile(String fullpath) {
	    String data = "";
	    
	    MLog.i(TAG, "loadFile path:"+fullpath);
	    
	    File infoFile = new File(fullpath);

	    try {
	    	InputStream in = new FileInputStream(infoFile);
	        int len = (int) infoFile.length();
	        int read = 0;
	        if (len > 0 ) {
	        byte[] bytes = new byte[len+1];
	        if((read = in.read(bytes)) <= 0) {
	        	return data;
	        }
	        	MLog.i(TAG, "loadFile:"+bytes);
	        	data = new String(bytes, 0, read);
	        }
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    
	    return data;
	}
	
	/**
	 * Copies through FileChannel.transferTo and then deletes the source. Returns
	 * ERROR_FAIL_CREATE_FOLDER when checkDirAndFile fails, ERROR_CANCELED when the flag is seen
	 * mid-copy, ERROR_FAIL_MOVE for other failures and ERROR_NONE on success.
	 */
	public int moveFile(String original_filename, String new_filename, AtomicBoolean cancelFlag, TransferService.SafeBoxTransferUpdate transUpdateListener) {
		int ret = ERROR_FAIL_MOVE;
		long transferedSize=0;
		long remainSize = 0;
		long size = 0;
		long tmpSize = 0;

		long time = System.currentTimeMillis();
		
		MLog.i(TAG, "Transfer Start");
		
		if(!checkDirAndFile(new_filename)) {
			return ERROR_FAIL_CREATE_FOLDER;
		}
		
		File srcFile = new File(original_filename);
		File destFile = new File(new_filename);

		//file copy
		FileInputStream fis;
		FileOutputStream fos;
		try {

			if(destFile != null && srcFile != null) {
					fis = new FileInputStream(srcFile);
					fos = new FileOutputStream(destFile);
					FileChannel fcin = fis.getChannel();
					FileChannel fcout = fos.getChannel();
					
					size = fcin.size();
					remainSize = size;

					// A 1,200,000-byte file goes as chunks of 512000, 512000 and 176000, with one
					// listener call per chunk carrying that chunk's size and the total; the cancel
					// flag is read after each chunk.
					do {
						tmpSize = fcin.transferTo(transferedSize,
								(remainSize >= MAX_TRANSFER_SIZE ? MAX_TRANSFER_SIZE
										: remainSize), fcout);

						transferedSize += tmpSize;
						remainSize -= tmpSize;
						
						if(cancelFlag.get()) {
							MLog.w(TAG, "Moving File Canceled");
							ret = ERROR_CANCELED;
							break;
						}
						
						if(transUpdateListener != null) {
							transUpdateListener.onTransferUpdate(tmpSize, size);
						}
						
					} while (remainSize > 0);
					fcout.close();
					fcin.close();
					fos.close();
					fis.close();

			} else {
				return ERROR_FAIL_MOVE;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//end file copy
		time = System.currentTimeMillis() - time;
		
		MLog.i(TAG, "Transfer Over CheckTime time:"+time);
		
		// Success needs a non-zero, complete count and a destination of matching length; otherwise
		// the partial copy is deleted and the source kept, so an empty source always fails.
		// Exceptions in the copy also end here and fail this check. A cancel seen after the last
		// chunk still passes and ends as ERROR_NONE.
		if (transferedSize == 0 || size != transferedSize || !destFile.exists() || destFile.length() != size) {
			MLog.i(TAG, "Fail transferTo transferedSize:"+transferedSize+" size:"+size);
			MLog.i(TAG, "delete:"+destFile.getAbsolutePath());
			destFile.delete();
		} else {
			MLog.i(TAG, "Success transferTo. transferedSize:"+transferedSize);
			MLog.i(TAG, "srcFile:"+destFile.getAbsolutePath());
			destFile.setReadable(true, true);
			destFile.setWritable(true, true);
			srcFile.delete();
			ret = ERROR_NONE;
		}

		return ret;
	}

	/**
	 * Returns the name after the last '/'; with ext false it also cuts from the last '.', unless
	 * that dot comes before the slash. "/a/song.mp3" gives "song.mp3" or "song", and a string
	 * without '/' comes back whole, extension included.
	 */
	public static String getFileName(String data, boolean ext) {
    	String s;
		if(data == null) {
    		s = "";
    	} else s = data.toString();
    	
        int start = s.lastIndexOf('/');
        int end = -1;
        if(!ext) end = s.lastIndexOf('.');
        
        if (start >= 0) {
            if (end < start) end = s.length();
            s = s.substring(start + 1, end);
        }
        return s;
    }
	
	/**
	 * Returns the text before the last '/'; with no '/' or only a leading one the input comes back
	 * unchanged, e.g. "/music" stays "/music". Null becomes "".
	 */
	public static String getPath(String data) {
    	String s;
		if(data == null) {
    		s = "";
    	} else s = data.toString();
    	
        int end = s.lastIndexOf('/');
        if (end > 0) {
            s = s.substring(0, end);
        }
        return s;
    }
    
    /**
     * Returns the text after the last '.', searched over the whole string; null when there is no
     * dot or it is the first character, e.g. ".sif" gives null.
     */
    public static String getExt(String data) {
    	String s;
		if(data == null) {
    		s = "";
    	} else s = data.toString();

        int start = s.lastIndexOf('.');
        
        
        if (start > 0 && start<data.length()) {
            return s.substring(start + 1);
        } else return null;
    }

    /**
     * The result is always in SAFEBOX_PATH, whatever folder fullpath names, and uses the base name
     * without extension: "/sdcard/music/song.mp3" gives SAFEBOX_PATH + "/song.sif".
     */
    public static String getInfoFilename(String fullpath) {
		String infoName = getFileName(fullpath, false);
		return SAFEBOX_PATH+"/"+infoName+"."+SAFEBOX_INFO_EXT;
    }

}
