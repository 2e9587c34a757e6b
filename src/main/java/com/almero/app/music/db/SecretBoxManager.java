/*
 * Moves audio files between the shared media library and an app-private folder, and keeps a
 * secret-box table and one JSON sidecar file per hidden track in step with each other. Moving in
 * copies the file, deletes the media row, replaces the secret-box row and writes the sidecar;
 * moving out copies the file back to its recorded original path, deletes the row and sidecar, and
 * asks the media scanner to index the file again. scanningInfoFile reconciles the two stores,
 * dropping rows whose file is gone and rebuilding rows from sidecars that have none. The work runs
 * either in the runnables, which report a success count through a Handler, or in TransferService,
 * which takes a command and an id array from intent extras; all of them share the static
 * SECRET_BOX_PATH.
 */
package com.almero.app.music.db;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import com.almero.app.music.library.LibraryCategoryInfo;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SecretBoxManager implements MediaScannerConnection.MediaScannerConnectionClient {
	final static String TAG = 		"VMusicSecretBox";
	/**
	 * Mutable and shared by every instance and by TransferService; the constructor overwrites it
	 * with the context's private files directory, so static helpers such as getInfoFilename build
	 * paths from the initial value until a manager has been constructed.
	 */
	static String SECRET_BOX_PATH = "/storage/sdcard0/scretbox/music"; 
	/**
	 * Sidecar extension: getInfoFilename appends it, and scanningInfoFile lists only files whose
	 * getExt result equals it.
	 */
	final static String SECRET_BOX_INFO_EXT = "secret"; 
	
	MediaScannerConnection mScannerConnection;
	WeakReference<Context> mContextRef;
	/**
	 * Cleared by the constructor and set only by onMediaScannerConnected.
	 */
	boolean mScannerConnectionAvailable = false;

	/**
	 * Command values carried in EXTRAS_COMMAND; onHandleIntent handles the scan command on its
	 * own, and the two transfer values choose which table the ids are looked up in.
	 */
	public static final int EVENT_TRANSFER_TO_SECRETBOX 	= 1;
	public static final int EVENT_TRANSFER_FROM_SECRETBOX 	= 2;
	public static final int EVENT_SCAN_SECRETFILE 			= 3;
	
	/**
	 * onHandleIntent reads the command with a default of 0, which matches no event, so an intent
	 * without it falls into the transfer branch but finds no table and moves nothing.
	 */
	public static final String EXTRAS_COMMAND 			= "command";
	public static final String EXTRAS_TRANSFER_IDS 		= "transferIDs";
		
	
	public SecretBoxManager (Context c) {
		mContextRef = new WeakReference<Context>(c);
		mScannerConnectionAvailable = false;
		// Created here but not connected; connect() must be called before moveFromSecretBox relies
		// on this connection's scanFile.
		mScannerConnection = new MediaScannerConnection(c, this);	
		SECRET_BOX_PATH = c.getFilesDir().getAbsolutePath();
	}
	
	public void connect() {
		mScannerConnection.connect();
	}
	
	public void disconnect() {
		mScannerConnection.disconnect();
	}	
	
	public void onMediaScannerConnected() {
		MLog.e(TAG, "onMediaScannerConnected");
		mScannerConnectionAvailable = true;	
	}
	
	public void onScanCompleted(String path, Uri uri) {
		MLog.e(TAG, "ScanCompleted:" + path + " uri:" + uri);
	}


	// 일반 미디어 컨텐츠를 비밀보관함으로
	// 직접 파일을 옮기고 DB를 갱신해야함.
	public boolean moveToSecretBox(int audioID) {
		// The weakly held context must still be alive, because its resolver is fetched here before
		// the static overload's null check runs.
		Context c = mContextRef.get();
		ContentResolver cr = c.getContentResolver();
		Cursor cursor = null;

		MLog.e(TAG, "moveToSecretBox ID:" + audioID + " ======================");
		try {
			// Selects the single media row by id with all columns, so the static overload can copy
			// every field it needs from it.
			cursor = cr.query(Media.EXTERNAL_CONTENT_URI, null,  Media._ID + "=" + audioID, null, null);
			return moveToSecretBox(c, audioID, cursor);
			
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}	
			MLog.e(TAG, "moveToSecretBox finish ======================");	
		}
	}
	

	/**
	 * Returns true only when the file copy succeeded and the sidecar was written; it returns false
	 * for an empty cursor, an already occupied target or a failed copy. The database is changed
	 * only after the file has moved, so a failed copy leaves the media library untouched.
	 */
	public static boolean moveToSecretBox(Context c, int audioID, Cursor cursor) {
		if ( c == null ) return false;

		ContentResolver cr = c.getContentResolver();
		if ( cursor != null && cursor.moveToFirst() ) {			
			String path = MusicDBInfo.getCursorString( cursor, MediaColumns.DATA);
			// The extension is kept, so /music/a/song.mp3 becomes SECRET_BOX_PATH/song.mp3; two
			// sources with the same file name in different folders map to the same target.
			String filename = getFileName(path, true);
			String targetPath = SECRET_BOX_PATH + "/" + filename;
			// Refuses instead of overwriting, because moveFile's checkFile would otherwise delete
			// the file already stored at that target.
			if ( new File(targetPath).exists() ) return false;
			boolean result = moveFile(path, targetPath);
			if ( result ) {
				ContentValues values = new ContentValues();
				values.put("audioID", 		audioID);
				values.put("title", 		MusicDBInfo.getCursorString( cursor, MediaColumns.TITLE));
				values.put("album", 		MusicDBInfo.getCursorString( cursor, AudioColumns.ALBUM));
				values.put("artist", 		MusicDBInfo.getCursorString( cursor, AudioColumns.ARTIST));				
				values.put("_data", 		targetPath);
				values.put("origin_data", 	path);
				values.put("duration", 		MusicDBInfo.getCursorString( cursor, AudioColumns.DURATION));
				values.put("mime_type", 	MusicDBInfo.getCursorString( cursor, MediaColumns.MIME_TYPE));
				values.put("_size", 		MusicDBInfo.getCursorInt( cursor, MediaColumns.SIZE));
				values.put("date_modified", MusicDBInfo.getCursorInt( cursor, MediaColumns.DATE_MODIFIED));
				values.put("date_added", 	MusicDBInfo.getCursorInt( cursor, MediaColumns.DATE_ADDED));
				values.put("rating", 		MusicDBInfo.getCursorInt( cursor, "rating"));
				values.put("play_count", 	MusicDBInfo.getCursorInt( cursor, "play_count"));
				
				// Delete Original Media Info
				cr.delete(Media.EXTERNAL_CONTENT_URI, Media._ID + "=" + audioID, null);
				
				// Delete Exist SecretBox Info
				cr.delete( MusicDBStore.SecretBox.getContentUri(),
						"_data=?", 
						new String[] { targetPath });
				
				// Add New Secret Box Info
				cr.insert( MusicDBStore.SecretBox.getContentUri()
						, values);
				
				// Write Media Info JSON File For Update After Clear Data
				result = writeJSONFile(values);

				// At this point the rows have already been changed, so a false result here means
				// only that the sidecar could not be written.
				return( result );
			}
		}
		return false;
	}

	
	
	/**
	 * Same pattern as moveToSecretBox, but the id is a secret-box row _id, and the manager's own
	 * scanner connection is passed on.
	 */
	public boolean moveFromSecretBox(int secreboxID) {
		Context c = mContextRef.get();
		ContentResolver cr = c.getContentResolver();
		Cursor cursor = null;

		MLog.e(TAG, "moveFromSecretBox ID:" + secreboxID + " ======================");
		try {
		
			cursor = cr.query( MusicDBStore.SecretBox.getContentUri(), 
					null, 
					"_id=" + secreboxID,
					null, null);
					
			return moveFromSecretBox(c, secreboxID, cursor, mScannerConnection );		
			
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
			MLog.e(TAG, "moveFromSecretBox finish ======================");
		}
	}
	

	/**
	 * Copies the file back to origin_data, then deletes the row and sidecar and requests a scan so
	 * the media library gets an entry again. The result is true whenever the file move succeeded,
	 * whatever happens to the sidecar delete or the scan request.
	 */
	public static boolean moveFromSecretBox(Context c, int secreboxID, Cursor cursor, MediaScannerConnection scanner) {
		if ( c == null ) return false;

		ContentResolver cr = c.getContentResolver();
		if ( cursor != null && cursor.moveToFirst() ) {
			String current_path = MusicDBInfo.getCursorString( cursor, "_data");
			String original_path = MusicDBInfo.getCursorString( cursor, "origin_data");
			String mimeType = MusicDBInfo.getCursorString( cursor, MediaColumns.MIME_TYPE);
			
			// moveFile's checkFile recreates the original folder if it no longer exists.
			boolean result = moveFile(current_path, original_path);
			
			if( result ) {
				// Delete SecretBox DB
				cr.delete( MusicDBStore.SecretBox.getContentUri(),
						"_id=" + secreboxID, 
						null);
				
				// Delete SecretBox JSON File
				String infoName = getInfoFilename(original_path);
				// Writing used _data and this uses origin_data, but both share the same base name,
				// so both give the same sidecar: /music/a/song.mp3 and SECRET_BOX_PATH/song.mp3
				// both map to SECRET_BOX_PATH/song.secret.
				File f = new File(infoName);
				f.delete();
				
				MLog.e(TAG, "moveFromSecretBox success infoName:" + infoName + " is deleted");
				
				// Audio MediaScanning Request
				if (scanner != null) {
					// Uses the mime type stored when the file was hidden.
					scanner.scanFile( original_path, mimeType);
				} else {			
					MLog.e(TAG, "#### MediaScannerConnection is NULL !!");
				}
				
				return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * Runs two passes: rows whose file has gone are deleted, then every sidecar not claimed by a
	 * surviving row is handed to loadJSONFile. The return value is always 0.
	 */
	public static int scanningInfoFile(Context c) {
		if ( c == null ) return 0;
		File dir = new File(SECRET_BOX_PATH);
		// listFiles gives null when the directory is missing; the second loop guards against that.
		File[] files = dir.listFiles( new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				// getExt returns null for names without a usable dot, and equals(null) is false,
				// so such files are skipped.
				return SecretBoxManager.SECRET_BOX_INFO_EXT.equals(getExt(filename));
			}
		});
		
		ContentResolver cr = c.getContentResolver();
		Cursor cursor = cr.query( MusicDBStore.SecretBox.getContentUri(), 
				new String[] { "_data" }, 
				null, null, null);
		
		// Maps the sidecar path of each row whose file still exists to that file's path; only the
		// keys are read later.
		HashMap<String, String> pathMap = new HashMap<String, String>();
		
		for ( int Idx=0; cursor != null && Idx < cursor.getCount(); Idx++) {	
			if ( cursor.moveToPosition(Idx)) {
				String dataFilePath = cursor.getString(0);
				File f = new File(dataFilePath);
				
				// Exist DataFile
				if ( f.exists() ) {
					// A row whose file is missing adds no key, so its sidecar is reloaded below,
					// where loadJSONFile deletes it because the file is missing.
					pathMap.put(getInfoFilename(dataFilePath), dataFilePath);
				} else {
					// delete DB
					cr.delete( MusicDBStore.SecretBox.getContentUri(),
							"_data=?", 
							new String[] { dataFilePath });
					
					MLog.e(TAG, "dataFilePath:" + dataFilePath + " not exist DB Deleted");
				}
			}
		}
		
		if ( cursor != null) cursor.close();
		
		for( int idx=0; files != null && idx < files.length; idx++ ) {
			String infoFilePath = files[idx].getAbsolutePath();
			// For example, after app data is cleared the table is empty, so every song.secret is
			// unclaimed and its row is rebuilt from the JSON.
			if ( !pathMap.containsKey(infoFilePath) ) {
				MLog.e(TAG, "infoFilePath:" + infoFilePath + " noneExist, update JSON File to DB"); 
				loadJSONFile(c, infoFilePath);
			}
		}

		return 0;
	}
	

	/**
	 * Mirrors the row values into JSON under the same keys, so loadJSONFile can read them back by
	 * name. Returns saveFile's result, or false for null values or a JSONException.
	 */
	private static boolean writeJSONFile(ContentValues values) {
		if( values == null ) return false;

		JSONObject json_data = new JSONObject();
		try {			
			json_data.put("audioID", 	
					values.getAsInteger("audioID"));
			
			json_data.put("title", 		
					values.getAsString("title"));
			json_data.put("artist", 		
					values.getAsString("artist"));
			json_data.put("album", 		
					values.getAsString("album"));
			json_data.put("_data", 		
					values.getAsString("_data"));
			json_data.put("origin_data", 	
					values.getAsString("origin_data"));
			json_data.put("duration", 	
					values.getAsString("duration"));						
			json_data.put("mime_type", 	
					values.getAsString("mime_type"));
			json_data.put("_size", 		
					values.getAsInteger("_size"));			
			json_data.put("date_modified", 	
					values.getAsInteger("date_modified"));				
			json_data.put("date_added",		
					values.getAsInteger("date_added"));				
			json_data.put("rating", 		
					values.getAsInteger("rating"));
			json_data.put("play_count", 	
					values.getAsInteger("play_count"));
			
			// For example, _data SECRET_BOX_PATH/song.mp3 gives SECRET_BOX_PATH/song.secret.
			String infoName = getInfoFilename(values.getAsString("_data"));
			return saveFile(infoName, json_data.toString());
			
		} catch (JSONException e) {
			 e.printStackTrace();
		}

		return false;
	}


	
	/**
	 * If the file named by the sidecar's _data exists, its row is replaced from the JSON;
	 * otherwise the sidecar itself is deleted. Empty content is ignored, and a missing key makes
	 * getString or getInt throw, so nothing is inserted for that sidecar.
	 */
	private static void loadJSONFile(Context c, String infoPath) {
		String info_data = loadFile(infoPath);
		
		if(TextUtils.isEmpty(info_data) == false) {
			try {
				JSONObject json_object = new JSONObject(info_data);
				String secretDataPath = json_object.getString("_data");
				File secretFile = new File(secretDataPath);
				
				// 실존 하는 경우 DB Update
				if ( secretFile.exists()) {
					
					ContentValues values = new ContentValues();					
					
					values.put("audioID", 	
								json_object.getInt("audioID"));
					
					values.put("title", 		
								json_object.getString("title"));
					values.put("artist", 		
								json_object.getString("artist"));
					values.put("album", 		
								json_object.getString("album"));
					values.put("_data", 		
								json_object.getString("_data"));
					values.put("origin_data", 	
								json_object.getString("origin_data"));
					values.put("duration", 	
								json_object.getString("duration"));						
					values.put("mime_type", 	
								json_object.getString("mime_type"));
					values.put("_size", 		
								json_object.getInt("_size"));			
					values.put("date_modified", 	
							json_object.getInt("date_modified"));				
					values.put("date_added",		
							json_object.getInt("date_added"));				
					values.put("rating", 		
							json_object.getInt("rating"));
					values.put("play_count", 	
							json_object.getInt("play_count"));
								
					ContentResolver cr = c.getContentResolver();
					// Deleting by _data first keeps the reload from leaving two rows for the same
					// hidden file.
					cr.delete(MusicDBStore.SecretBox.getContentUri(),
							"_data=?", 
							new String[] { secretDataPath });
					
					cr.insert(MusicDBStore.SecretBox.getContentUri(), values);
											
					MLog.e(TAG, infoPath + " is updated !!!");
					
				} else {
					File infoFile = new File(infoPath);
					if ( infoFile != null && infoFile.exists() ) {
						infoFile.delete();
					}
					
					MLog.e(TAG, infoPath + " is deleted !!!");
				}
			} catch (JSONException e) {
				 e.printStackTrace();
			}
		} 
	}

	
	/**
	 * Creates the parent directories and deletes any existing file at the path; saveFile and
	 * moveFile depend on this to overwrite.
	 */
	private static void checkFile(String fullpath) {
		String path = getPath(fullpath);
		File f = new File(path);
		
		if(!f.exists()) {
			MLog.e(TAG, path + " is create dirs");
			f.mkdirs();
		}
		
		File f2 = new File(fullpath);
		if(f2.exists()) {
			MLog.e(TAG, fullpath + " is deleted");
			f2.delete();
		}
	}
	
	
	/**
	 * Writes the string's bytes in the platform default charset, replacing any existing file;
	 * returns false on any exception.
	 */
	private static boolean saveFile(String fullpath, String SaveData) {
		checkFile(fullpath);
		MLog.e(TAG, "saveFile path:" + fullpath + " data:" + SaveData);
		
		File file = new File(fullpath);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(SaveData.getBytes());
			fos.close();
			return true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Reads the file with a single read call and returns "" for a missing, empty or unreadable
	 * file, which loadJSONFile then skips.
	 */
	private static String loadFile(String path) {
		MLog.e(TAG, "loadFile path:" + path);
		File file = new File(path);
		
		try {
			int filesize;
			String readString = "";
			InputStream in = new FileInputStream( file );
			filesize = (int) file.length();
			
			if ( filesize > 0 ) {
				// One byte larger than the file length, so a file-sized read fits.
				byte py[] = new byte[filesize+1];
				int readSize = in.read(py);
				if ( readSize <= 0 ) {
					return readString;
				}
				
				MLog.e(TAG, "loadFile:" + py);
				readString = new String( py, 0, readSize );	
				return readString;
			}			
		} catch ( FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch ( IOException ex ) {
			ex.printStackTrace();
		}
		return "";
	}
	

	
	
	
	// return true : move is complete
	// return false: move is rollback
	private static boolean moveFile(String src, String dest) {		
		// Copies the whole file with one channel transferTo, then deletes the source on success or
		// the partial copy on failure. An exception leaves transferedSize at 0, which is treated
		// as failure, and so is a zero-length source.
		long transferedSize = 0;
		long size = 0;
		long time = 0;
		
		time = System.currentTimeMillis(); 

		//Start.
		MLog.e(TAG, "Transfer Start");
		
		// Clears any old destination and makes its folder before the output stream is opened.
		checkFile(dest);		
		File orgFile = new File(src);
		File newFile = new File(dest);
		
		try {
			FileInputStream inputStream = new FileInputStream(orgFile);
			FileOutputStream outputStream = new FileOutputStream(newFile);

			FileChannel fcin  = inputStream.getChannel();
		    FileChannel fcout = outputStream.getChannel();
		    
		    size = fcin.size();
		    transferedSize = fcin.transferTo(0, size, fcout);
		    
		    if (fcout != null)      		fcout.close();
		    if (fcin != null) 			fcin.close();
		    if (outputStream != null) 	outputStream.close();
			if (inputStream != null) 	inputStream.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		time = System.currentTimeMillis() - time;
		//Over.
		MLog.e(TAG, "Transfer Over CheckTime time:" + time);
		
		// For example, size 4000000 with 4000000 transferred deletes the source and returns true;
		// 0 or a short count deletes the new file and returns false.
		if (transferedSize != 0 && size == transferedSize) {
			MLog.e(TAG, "Success transferTo. transferedSize:" + transferedSize);
			MLog.e(TAG, "srcFile:" + newFile.getAbsolutePath());
			orgFile.delete(); 
			return true;
		} else {
			MLog.e(TAG, "Fail transferTo transferedSize:" + transferedSize + " size:" + size);
			MLog.e(TAG, "delete:" + newFile.getAbsolutePath());
			newFile.delete();
			return false;
		}
	}

	
	
	/**
	 * For "/a/b/song.mp3", true gives "song.mp3" and false gives "song". With no slash the string
	 * is returned unchanged, even when includeExt is false; a dot that lies before the last slash
	 * is ignored.
	 */
	public static String getFileName(String path, boolean includeExt) {
		String str = (path == null) ? "" : path.toString();
		int slash = str.lastIndexOf('/');
		int dot = (includeExt) ? -1 : str.lastIndexOf('.');

		if (slash  >= 0) {
			if (slash < dot) {
				str = str.substring(slash + 1, dot);
			} else {
				str = str.substring(slash + 1);				
			}
		}
		return str;
	}


	/**
	 * "/a/b/song.mp3" gives "/a/b"; a path with no slash, or whose only slash is at index 0, is
	 * returned unchanged.
	 */
	public static String getPath(String path) {
		String str = (path == null) ? "" : path.toString();
		int slash = str.lastIndexOf('/');
		
		if (slash > 0) {
			str = str.substring(0, slash);				
		}		
		return str;
	}


	/**
	 * "song.mp3" gives "mp3", "song." gives "", and a name with no dot or only a leading dot, such
	 * as ".secret", gives null.
	 */
	public static String getExt(String path) {
		String str = (path == null) ? "" : path.toString();
		int dot = str.lastIndexOf('.');
		
		if ( dot > 0 && dot < path.length() ) {
			str = str.substring(dot + 1);
		}
		else str = null;
		
		return str;
	}
	
	
	/**
	 * The source's base name without extension plus ".secret", inside SECRET_BOX_PATH.
	 */
	public static String getInfoFilename(String path) {
		String infoName = getFileName(path, false);
		String newPath = SECRET_BOX_PATH + "/" + infoName + "." + SECRET_BOX_INFO_EXT;
		return newPath;
	}
	

	
	/**
	 * Sends the command and ids to TransferService, which runs them off the caller's thread;
	 * nothing is sent for a null context or id array, and no result comes back.
	 */
	public void startTransferToSecretBox(int transferIDs[]) {		
		Context c = mContextRef.get();
		if(c != null && transferIDs != null) {
			// Run in Background Service
			Intent intent = new Intent(mContextRef.get(), TransferService.class);
			intent.putExtra(EXTRAS_COMMAND, 		EVENT_TRANSFER_TO_SECRETBOX);
			intent.putExtra(EXTRAS_TRANSFER_IDS,	transferIDs);
			c.startService(intent);
		}
	}


	public void startTransferFromSecretBox(int transferIDs[]) {
		Context c = mContextRef.get();
		if(c != null && transferIDs != null) {
			// Run in Background Service
			Intent intent = new Intent(mContextRef.get(), TransferService.class);
			intent.putExtra(EXTRAS_COMMAND, 		EVENT_TRANSFER_FROM_SECRETBOX);
			intent.putExtra(EXTRAS_TRANSFER_IDS,	transferIDs);
			c.startService(intent);
		}
	}
	
	
	/**
	 * Asks TransferService to run scanningInfoFile; no ids are needed.
	 */
	public void startScretBoxScanning() {		
		Context c = mContextRef.get();
		if(c != null ) {
			// Run in Background Service
			Intent intent = new Intent(mContextRef.get(), TransferService.class);
			intent.putExtra(EXTRAS_COMMAND, 		EVENT_SCAN_SECRETFILE);
			c.startService(intent);
		}
	}

	
	
	//================================================================
	// Runnable for Transfer to SecretBox
	//================================================================	
	public static class TransferToSecretBoxRunnable implements Runnable {
		int mMessageCode;	
		int mTransferID = 0;
		String mGroupID = null;
		LibraryCategoryInfo mListInfo = null;			
		SecretBoxManager mSecretBoxManager = null;
		Handler mHandler = null;
		WeakReference<Context> mContextRef = null;
		
		/**
		 * Single-track form; run uses mTransferID only when the category is not a group.
		 */
		public TransferToSecretBoxRunnable(
					Context c, Handler handle, int msgCode,
					SecretBoxManager secretManager, 
					LibraryCategoryInfo listInfo, 
					int transferID) 
		{
			mContextRef = new WeakReference<Context>(c);
			mHandler = handle;
			mSecretBoxManager = secretManager;
			mMessageCode = msgCode;
			mListInfo = listInfo;
			mTransferID = transferID;
		}			

		/**
		 * Group form; run uses mGroupID to query the group's children.
		 */
		public TransferToSecretBoxRunnable(
				Context c, Handler handle, int msgCode,
				SecretBoxManager secretManager,								
				LibraryCategoryInfo listInfo, 
				String groupID ) 
		{
			mContextRef = new WeakReference<Context>(c);
			mHandler = handle;
			mSecretBoxManager = secretManager;
			mMessageCode = msgCode;
			mListInfo = listInfo;
			mGroupID = groupID;
		}			
		
		@Override
		public void run() {
			int SuccessCount=0;
			ArrayList<Integer> mTransferIDList = new ArrayList<Integer>();
			
			// Groups are expanded into their media ids first, then each id goes through the
			// instance moveToSecretBox, which queries that id again.
			if(mListInfo.isGroupCategory()) {
				Cursor cursor = MusicDBManager.query( 
						mContextRef.get(),
						mListInfo.child(mGroupID), true);
				
				// pullout Select DB to ArryList
				if (cursor != null) {
					for (int Idx=0; Idx < cursor.getCount(); Idx++) {
						cursor.moveToPosition(Idx);
						
						int audioID = (int) MusicDBInfo.getMediaID( mListInfo.getChildCategoryType(), cursor);
						mTransferIDList.add(audioID);
					}
					cursor.close();
				}
			}			
			else {
				mTransferIDList.add(mTransferID);
			}
			
			for (Integer transferID : mTransferIDList) {
				if ( mSecretBoxManager.moveToSecretBox(transferID) ) {
					SuccessCount++;					
				}				
			}
			// arg1 carries the number of tracks moved successfully; arg2 is always 0.
			mHandler.obtainMessage(mMessageCode, SuccessCount, 0).sendToTarget();			
		}
	}
	

	
	//================================================================
	// Runnable for Transfer From SecretBox
	//================================================================	
	public static class TransferFromSecretBoxRunnable implements Runnable {
		int mMessageCode;
		int[] mTransferID;
		String mGroupID = null;
		LibraryCategoryInfo mListInfo = null;
		SecretBoxManager mSecretBoxManager = null;
		SelectManager mSelectManager = null;
		Handler mHandler = null;		
		WeakReference<Context> mContextRef = null;
		int mTransferMode;  // 0:normal transfer, 1:select transefer
		
		final static int NORMAL_TRANSFER = 0;
		final static int SELECT_TRANSFER = 1;
		
		// Normal Single or HeaderList Transfer
		public TransferFromSecretBoxRunnable(
				Context c, Handler handle, int msgCode,
				SecretBoxManager secretManager, 								
				LibraryCategoryInfo listInfo,
				int[] transferID) {

			mContextRef = new WeakReference<Context>(c);
			mHandler = handle;
			mSecretBoxManager = secretManager;
			mMessageCode = msgCode;
			mListInfo = listInfo;
			mTransferID = transferID;
			mTransferMode = NORMAL_TRANSFER;
		}

		// SelectMode Transfer
		public TransferFromSecretBoxRunnable(
				Context c, Handler handle, int msgCode,
				SecretBoxManager secretManager, 
				LibraryCategoryInfo listInfo,
				SelectManager selectManager ) {

			mContextRef = new WeakReference<Context>(c);
			mListInfo = listInfo;
			mMessageCode = msgCode;
			mHandler = handle;
			mSecretBoxManager = secretManager;
			mSelectManager = selectManager;
			mTransferMode = SELECT_TRANSFER;
		}			
		
		
		/**
		 * Both modes call moveFromSecretBox once per id and report the success count as arg1. In
		 * select mode, each item's nAudioID is passed on as the secret-box row _id.
		 */
		@Override
		public void run() {
			int SuccessCount=0;
			
			// Normal Tansfer Mode
			if ( mTransferMode == NORMAL_TRANSFER ) {
				for( int ID:mTransferID ) {
					if ( mSecretBoxManager.moveFromSecretBox(ID ) ) {
						SuccessCount++;
					}
				}
			} 
			// Select Mode
			else
			if ( mTransferMode == SELECT_TRANSFER ) {
				// 1. Get All Select Info from SelectManager [ First Selected List ]
				Collection<SelectManager.SelectInfo> list = mSelectManager.getSelectedParentList(mListInfo.getCategoryType());
				
				// 2. Extract Selected Media Info from DB [ Last Selected List ]
				ArrayList<MusicItemInfo> selectedItemList 
					= SelectManager.getSelectedTransferIDList( list, false);
							
				for( MusicItemInfo itemInfo:selectedItemList) {
					MLog.v("Copy Secret To Normal title:" + itemInfo.szTitle);					
					if ( mSecretBoxManager.moveFromSecretBox((int) itemInfo.nAudioID) ) {
						SuccessCount++;
					}
				}
			}
			mHandler.obtainMessage(mMessageCode, SuccessCount, 0).sendToTarget();			
		}			
	}
	
	
	
	//================================================================
	// Extends IntentService use Background Service
	//================================================================	
	public static class TransferService extends IntentService 
							implements MediaScannerConnection.MediaScannerConnectionClient {
	    /**
	     * The connection is opened in onCreate; the latch lets transfer intents wait until it is
	     * usable.
	     */
	    MediaScannerConnection mScannerConnection;
	    CountDownLatch mLatch;
	    
		/**
		 * Intent redelivery makes the system deliver the intent again if the process dies before
		 * onHandleIntent finishes.
		 */
		public TransferService() {
			super("TransferService");
			setIntentRedelivery(true);
		}


	    @Override
	    public void onCreate() {
	        MLog.e(TAG, "onCreate()");	        
			// The latch is one-shot, so only intents handled before the connection comes up wait
			// on it.
			mScannerConnection = new MediaScannerConnection(this, this);	
			mScannerConnection.connect();
			mLatch = new CountDownLatch(1);	        
	        super.onCreate();
	    }
	    
	    @Override
	    public void onDestroy() {
	        MLog.e(TAG, "onDestroy()");
	        // Runs when the service stops after its queue is empty, closing the connection opened
	        // in onCreate.
	        mScannerConnection.disconnect();
	        super.onDestroy();
	    }
	    
	    public void onMediaScannerConnected() {
			MLog.e(TAG, "onMediaScannerConnected");
			mLatch.countDown();
			
		}
		
		public void onScanCompleted(String path, Uri uri) {
			MLog.e(TAG, "ScanCompleted:" + path + " uri:" + uri);
		}


		@Override
		protected void onHandleIntent(Intent intent) {		
			if ( intent != null ) {
				// Missing ids give a null array, and the loop below then does nothing.
				int transferMode = intent.getIntExtra(EXTRAS_COMMAND, 0);
				int transferIDs[] = intent.getIntArrayExtra(EXTRAS_TRANSFER_IDS);

				// Secret Info File Scanning
				if (transferMode == EVENT_SCAN_SECRETFILE ) {
					SecretBoxManager.scanningInfoFile(this);
				}
				// Contents Tranfer
				else {					
					// Wait for scanner to connect
					try {
						// Waits at most 10 seconds for onMediaScannerConnected; the await result
						// is ignored, so the transfer goes ahead after a timeout too.
						mLatch.await(10, TimeUnit.SECONDS );
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					for( int Idx=0; transferIDs != null && Idx < transferIDs.length; Idx++ ) {								
						Uri uri = null;
						String colIDName = null;
						MLog.e(TAG, "transferMode:" + transferMode + " audioID:" + transferIDs[Idx]);
						
						if (transferMode == EVENT_TRANSFER_TO_SECRETBOX) {
							uri = Media.EXTERNAL_CONTENT_URI;
							colIDName = Media._ID;
						} else
						if (transferMode == EVENT_TRANSFER_FROM_SECRETBOX) {
							uri = MusicDBStore.SecretBox.getContentUri();
							colIDName = "_id";
						}
						
						if ( uri != null ) {
							// The id column and table depend on direction: media _id for moving
							// in, secret-box _id for moving out.
							Cursor cursor = getContentResolver().query(uri, 
									null,
									colIDName + "=" + transferIDs[Idx],
									null, null);
							
							if ( cursor != null && cursor.moveToFirst() ) {
								MLog.e(TAG, "Transfer Contents:" + MusicDBInfo.getCursorString(cursor, Media.TITLE));
								
								if (transferMode == EVENT_TRANSFER_TO_SECRETBOX) {									
									// The static overloads take the service as their context;
									// their results are ignored here and no message is sent.
									SecretBoxManager.moveToSecretBox(this, transferIDs[Idx], cursor );							
								} else
								if (transferMode == EVENT_TRANSFER_FROM_SECRETBOX) {
									SecretBoxManager.moveFromSecretBox(this, transferIDs[Idx], cursor, mScannerConnection );
								}							
							}
							
							if ( cursor != null ) cursor.close();
						}
					}
				}
			}
		}
	}

}
