/*
 * A ContentProvider that serves three media tables, one per URI authority. Each call runs the URI
 * through a static UriMatcher to get a table name and a base URI. It then opens a TcloudDatabase
 * with the URI's last path segment and runs the operation. delete, insert, bulkInsert and update
 * wrap the work in begin/endTransaction and close the database afterwards. query does not close it
 * and returns the Cursor from the open instance. getType reports no MIME type.
 */
package com.skt.tcloud.lib.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.skt.tcloud.lib.TCloudResultCode;
import com.skt.tcloud.lib.util.LogUtil;

import java.io.FileNotFoundException;

public class TCloudProvider extends ContentProvider{
	public static final String TAG = TCloudProvider.class.getSimpleName();
	
	public static final String PROVIDER_MUSIC = "music";
	public static final String PROVIDER_PHOTO = "photo";
	public static final String PROVIDER_VIDEO = "video";
	public static final String PROVIDER = "com.skt.tcloudlib";
	public static final String ACCOUNT_PROVIDER = "com.skt.tcloud";
	public static final String TCLOUD_ACCOUNT	= "tcloudAccount";
	
	
	public static final String PHOTO_MEMNO = PROVIDER_PHOTO + "/";
	public static final String MUSIC_MEMNO = PROVIDER_MUSIC + "/";
	public static final String VIDEO_MEMNO = PROVIDER_VIDEO + "/";
	
	/**
	 * In a UriMatcher, "#" matches one path segment made only of digits, so a text segment or an
	 * extra segment falls to NO_MATCH.
	 */
	public static final String MEMNO = "#";
	
	/**
	 * Pairs the table a URI resolves to with the base URI that insert appends new row ids to.
	 */
	private class TCloudProviderUriData{
		public Uri _uri;
		public String tableName;
	}
	
	public static final Uri TCLOUD_PHOTO_URI = Uri.parse("content://" + PROVIDER + "." + PROVIDER_PHOTO);
	public static final Uri TCLOUD_MUSIC_URI = Uri.parse("content://" + PROVIDER + "." + PROVIDER_MUSIC); 
	public static final Uri TCLOUD_VIDEO_URI = Uri.parse("content://" + PROVIDER + "." + PROVIDER_VIDEO);
	
	/**
	 * Uses a different authority and a named path, so it never matches the numeric patterns
	 * registered below.
	 */
	public static final Uri TCLOUD_ACCOUNT_URI = Uri.parse("content://" + ACCOUNT_PROVIDER + "/" + TCLOUD_ACCOUNT);
	
	private static final UriMatcher uriMatcher;
	
	/**
	 * The codes uriMatcher.match returns; NO_MATCH (-1) goes to the default branch.
	 */
	private static final int PHOTO = 1;
	private static final int MUSIC = 2;
	private static final int VIDEO = 3;	
		
	
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		LogUtil.d(TAG, "TCloudProvider delete : " + uri);
		TCloudProviderUriData data = getTcloudProviderUriData(uri);
				
		TcloudDatabase db = new TcloudDatabase(getContext());
		// The digits matched by "#" are also passed to open. For example, .../7 opens with the
		// name "7".
		db.open(uri.getLastPathSegment());
		db.beginTransaction();
		int result = db.deleteAnyTable(data.tableName, selection, selectionArgs);
		db.endTransaction();
		db.close();
		return result;		
	}

	@Override
	public String getType(Uri uri) {
		LogUtil.d(TAG, "TCloudProvider getType : " + uri);
		return null;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		LogUtil.d(TAG, "TCloudProvider insert : " + uri + ":" + uri.getLastPathSegment());
		TCloudProviderUriData data = getTcloudProviderUriData(uri);
		
		TcloudDatabase db = new TcloudDatabase(getContext());
		db.open(uri.getLastPathSegment());
		db.beginTransaction();
		
		int result = 0;
		// Counts only the rows whose insert returned a positive id. A failed row is logged by its
		// index and skipped, so 5 values with one failure give 4.
		for(int i = 0 ; i  <values.length ;i++) {
			if(db.insert(data.tableName, values[i])  <=  0){ 				
				LogUtil.d(TAG, "Failed to insert data row : " + i);
			}
			else
				result++;
		}
		
		db.endTransaction();
		db.close();
		
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		LogUtil.d(TAG, "TCloudProvider insert : " + uri + ":" + uri.getLastPathSegment());
		Uri resultUri = null;
		
		TCloudProviderUriData data = getTcloudProviderUriData(uri);		
		
		TcloudDatabase db = new TcloudDatabase(getContext());
		db.open(uri.getLastPathSegment());
		db.beginTransaction();
		long rowID = db.insert(data.tableName, values);
		db.endTransaction();
		db.close();
		// An id of zero or less counts as a failure, and the method returns null.
		if(rowID <= 0){
			LogUtil.d(TAG, "Failed to insert data");
		}else{
			// For example, row id 12 on a photo URI returns TCLOUD_PHOTO_URI with "/12" appended.
			resultUri = ContentUris.withAppendedId(data._uri, rowID);
		}
		
		
		return resultUri;
	}

	@Override
	public boolean onCreate() {		
		LogUtil.d(TAG, "TCloudProvider onCreate");
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		LogUtil.d(TAG, "TCloudProvider query : " + uri);	
		TCloudProviderUriData data = getTcloudProviderUriData(uri);
		
		TcloudDatabase db = new TcloudDatabase(getContext());
		db.open(uri.getLastPathSegment());
		// The database is left open here, and the returned Cursor comes from that instance.
		return db.query(data.tableName, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectoinArgs) {
		LogUtil.d(TAG, "TCloudProvider update : " + uri);
		int resultId;
		TCloudProviderUriData data = getTcloudProviderUriData(uri);
	
		TcloudDatabase db = new TcloudDatabase(getContext());
		db.open(uri.getLastPathSegment());
		db.beginTransaction();
		resultId = db.updateAnyTable(data.tableName, values, selection, selectoinArgs);
		db.endTransaction();
		db.close();

		return resultId;
	}

	static {
		// Built once when the class loads. Each of the three authorities gets a single pattern of
		// one numeric segment.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(PROVIDER + "." + PROVIDER_PHOTO, MEMNO, PHOTO);
		uriMatcher.addURI(PROVIDER + "." + PROVIDER_MUSIC, MEMNO, MUSIC);
		uriMatcher.addURI(PROVIDER + "." + PROVIDER_VIDEO, MEMNO, VIDEO);
	}
	
	/**
	 * Returns null for any URI that does not match the three patterns.
	 */
	private TCloudProviderUriData getTcloudProviderUriData(Uri uri){
		TCloudProviderUriData data = new TCloudProviderUriData();
		
		switch(uriMatcher.match(uri)){
			case PHOTO:
				LogUtil.d(TAG, "TcloudProvider PHOTO");
				data.tableName = "images";
				data._uri = TCLOUD_PHOTO_URI;
				break;
				
			case MUSIC:
				LogUtil.d(TAG, "TcloudProvider MUSIC");
				data.tableName = "audio_meta";
				data._uri = TCLOUD_MUSIC_URI;
				break;
				
			case VIDEO:
				LogUtil.d(TAG, "TcloudProvider VIDEO");
				data.tableName = "video";
				data._uri = TCLOUD_VIDEO_URI;
				break;
				
			default:
				LogUtil.d(TAG, "TcloudProvider TYPE NULL");
				data = null; 
				break;
				
		}
		
		return data;		
	}
	
	private TCloudResultCode login(Context context){
		Uri uri = (new Uri.Builder()).appendQueryParameter(TCLOUD_ACCOUNT, "").build();
		try {
			context.getContentResolver().openOutputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
		
	}
}
