/*
 * Client for the Tcloud service built on its account and music library APIs. Public request
 * methods return at once and start a TcloudThread, which logs in first when no member number is
 * cached, then fetches playlists, songs or downloads and reports through the
 * OnResponseCloudListener on that worker thread. The member number, the listener and the download
 * cursor and position are shared between the caller and these threads. Set the listener after
 * construction, because initCloud clears it, and before requesting songs or downloads, which call
 * it without a null check.
 */
package com.almero.multimedia.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.skt.tcloud.lib.TCloudResultCode;
import com.skt.tcloud.lib.TcloudAPI;
import com.skt.tcloud.lib.TcloudAPIFactory;
import com.skt.tcloud.lib.TcloudAccountAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Tcloud implements CloudClient {
	private TcloudAccountAPI mTcloudManageAccount;
	private TcloudAPI mTCloudMusicAPI;
	
	private Context mContext = null;
	private String mMemberNumber = null;
	private List<Uri> mPlaylistURI;
	private OnResponseCloudListener mListener;
	private long mVersion;
	private boolean mRefresh;
	private int mDownPos;
	private Cursor mDataCursor;
	
	/**
	 * Resets request state and creates the API objects at once, so the client is ready without a
	 * separate initCloud call.
	 */
	public Tcloud(Context context) {
		mContext = context;
		
		mPlaylistURI = null;
		mRefresh = false;
		mVersion = -1;
		mDataCursor = null;
		mDownPos = 0;
		
		initCloud();
	}
	
	/**
	 * Runs the basic constructor first, then records the existing-database flag and version.
	 */
	public Tcloud(Context context, boolean isExsistDB, long ver) {
		this(context);
		
		mRefresh = isExsistDB;
		mVersion = ver;
	}

	
	/**
	 * Calling this again replaces both API objects and drops any registered listener.
	 */
	@Override
	public boolean initCloud() {
		mTcloudManageAccount = TcloudAPIFactory.createManageAccount();
		mTCloudMusicAPI = TcloudAPIFactory.createMusicAPI();
		mListener = null;
		
		return false;
	}

	@Override
	public Object logIn() {
		
		return processLogin();
	}

	
	
	
	/**
	 * Returns a Boolean that is true only when the user is logged in, the auto-login query
	 * succeeds and auto-login is enabled; any failing step yields false.
	 */
	public Object getLogOnState() {
		boolean bState = false;
		
		if (processLogOnState()) {
			TCloudResultCode result = mTcloudManageAccount.requestAutoLoginState(mContext);
			if (result == TCloudResultCode.TCLOUD_RESULT_OK) {
				bState = mTcloudManageAccount.getAutoLoginState();
			}
		}
		
		return bState;
	}

	
	/**
	 * Returns null at once; the song list URI, or null on failure, arrives later through the
	 * listener.
	 */
	@Override
	public Object requestSongs() {
		TcloudThread th = new TcloudThread(TCloudConst.PROCESS_REQUEST_SONGS);
		th.start();
		
		return null;
	}

	@Override
	public Object requestPlaylists() {
		TcloudThread th = new TcloudThread(TCloudConst.PROCESS_REQUEST_PLAYLIST);
		th.start();

		return null;
	}

	@Override
	public Object requestPlaylistSongs(int tagId) {
		TcloudThread th = new TcloudThread(TCloudConst.PROCESS_REQUEST_PLAYLIST_SONGS, tagId);
		th.start();
		
		return null;
	}


	/**
	 * data must be a Cursor over the song rows and nDownPos either a row index or
	 * TCloudConst.DOWNLOAD_ALL_DATA. Both are kept in fields that the worker reads when it runs; a
	 * null cursor starts nothing.
	 */
	@Override
	public void requestDownload(Object data, int nDownPos) {
		mDataCursor = (Cursor)data;
		mDownPos = nDownPos;
		
		if (mDataCursor != null) {
			TcloudThread th = new TcloudThread(TCloudConst.PROCESS_REUQEST_DOWNLOAD);
			th.start();
		}
	}
	
	/**
	 * @description Tcloud Login State
	 */
	private boolean processLogOnState() {
		TCloudResultCode login_result = mTcloudManageAccount.requestLoginState(mContext);
		if (login_result == TCloudResultCode.TCLOUD_RESULT_OK) {
			if (mTcloudManageAccount.getLoginState()) {
				return true;
			}
		}

		return false;
	}


	/**
	 * @description Tcloud Login 
	 */
	private boolean processLogin() {
		boolean bLoginState = false;
		
		TCloudResultCode result = mTcloudManageAccount.login(mContext);
		
		if (result == TCloudResultCode.TCLOUD_RESULT_OK) {
			// The cached member number is what the worker threads check to skip logging in again
			// and what the music API calls are keyed by.
			mMemberNumber = mTcloudManageAccount.getMemberNumber();
			Log.e("CloudDebug", "login TCLOUD_RESULT_OK : " + mMemberNumber);
			
			bLoginState = true;
		} else {
			Log.e("CloudDebug", "Login Fail !!!! : " + result.getDescription());
		}
		
		return bLoginState;
		
	}	

	
	/**
	 * @description Tcloud Request Playlist
	 */
	private void getPlaylist() {
		// Getting playlist returns URI
		mPlaylistURI = mTCloudMusicAPI.requestTagList(mContext, mMemberNumber);
		// On failure only a log line is written, so the listener hears nothing for this request.
		if (mPlaylistURI == null) {
			Log.e("CloudDebug", "requestTagList fail");
		} else {
			if (mListener != null) 
				mListener.onResponse(mPlaylistURI, TCloudConst.REQUEST_PLAYLIST_SUCCESS);
		}

	}

	/**
	 * @description Tcloud Request Songs
	 */
	private void getSongs() {
		TCloudResultCode reqResult = null;
		boolean bResult = false;
		// Starts as true so that a failed change check forces a full request rather than relying
		// on the cached rows.
		boolean bServerChanged = true;
		
		// Check last mordification date
		SharedPreferences alarmPrefs = mContext.getSharedPreferences(TCloudConst.PREFERENCE_LABEL, Context.MODE_PRIVATE);
		String lastUpdateTime = alarmPrefs.getString(TCloudConst.PREFERENCE_MODIFY_KEY, TCloudConst.PREFERENCE_DEFAULT_TIME);
		Log.e("CloudDebug", "pref saved time : " + lastUpdateTime);
		
		TCloudResultCode changeCode = mTCloudMusicAPI.requestServerChanged(mContext, lastUpdateTime); 
		if (changeCode.isSuccessCode()) {
			bServerChanged = mTCloudMusicAPI.getServerChanged();
		}
		
		Uri musicUri = mTCloudMusicAPI.getContentUri(mMemberNumber);
		Cursor tmpCursor = mContext.getContentResolver().query(musicUri, null, null, null, null);
		
		// The local copy is used only when it has at least one row and the server reports no
		// change; for example 10 cached rows with no change succeed without a network request,
		// while 0 rows always trigger one.
		if (tmpCursor.getCount() > 0 && !bServerChanged) 
			bResult = true;
		else {		
			// Request media list
			reqResult = mTCloudMusicAPI.requestMediaList(mContext, mMemberNumber, "");	

			// The current time is saved as yyyyMMddHHmmss before the result is checked, so a
			// failed request still moves the stored time forward.
			long now = System.currentTimeMillis();
			SimpleDateFormat csdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date rDate = new Date(now);
			String sDate = csdf.format(rDate);  	
    		
			SharedPreferences.Editor editor = alarmPrefs.edit();
			editor.putString(TCloudConst.PREFERENCE_MODIFY_KEY, sDate);
			editor.commit();
    		
			bResult = reqResult.isSuccessCode();
		}
		
		tmpCursor.close();
		
		// reqResult stays null when the cached copy was used, so only an actual request gets its
		// description logged.
		if (bResult == true) {
			mListener.onResponse(musicUri, TCloudConst.REQUEST_SONG_SUCCESS);
			
			if (reqResult != null)
				Log.e("CloudDebug", "getSongs Success : " + reqResult.getDescription());
		} else {
			mListener.onResponse(null, TCloudConst.REQUEST_SONG_FAIL);
			
			if (reqResult != null)
				Log.e("CloudDebug", "getSongs Fail : " + reqResult.getDescription());
		}
	}

	/**
	 * @description Tcloud Request Playlist Songs
	 */
	private void getSongs(int tagId) {
		// Fetches one playlist's songs by passing the tag ID as a decimal string, then reads the
		// matching rows from the content provider and only logs their titles.
		TCloudResultCode reqResult = mTCloudMusicAPI.requestMediaList(mContext, mMemberNumber, tagId + "");
		if (reqResult.isSuccessCode()) {
			Uri musicUri = mTCloudMusicAPI.getContentUri(mMemberNumber);
			
			String where = "tag_id = '" + tagId + "'";
			Log.e("CloudDebug", "where : " + where);
			Cursor tmp = mContext.getContentResolver().query(musicUri, null, where, null, null);
			
			if (tmp.moveToFirst()) {
				do {
					String name = tmp.getString(tmp.getColumnIndex("title"));
					Log.e("CloudDebug", "name : " + name);
				} while (tmp.moveToNext());
			}
			
			tmp.close();
		} else {
			Log.e("CloudDebug", "getSongs() fail");
		}
	}
	
	 

	/**
	 * Downloads all rows of the data cursor or the row at the download position.
	 */
	private void processDown() {
		Log.e("CloudDebug", "processDown");
		
		List<Uri> urilist = new ArrayList<Uri>();
			
		// The sentinel DOWNLOAD_ALL_DATA selects every row; any other value is treated as a row
		// index.
		if (mDownPos ==  TCloudConst.DOWNLOAD_ALL_DATA) {
			urilist = downloadAll();
		} else {
			urilist = downloadPosition();
		}
		
		TCloudResultCode result = TCloudResultCode.TCLOUD_RESULT_OK;
		result = mTCloudMusicAPI.requestMediaDownload(mContext, urilist);
		
		// Success reports null; failure passes the result's description string with
		// REQUEST_DOWNLOAD_FAIL.
		if (result.isSuccessCode()) {
			mListener.onResponse(null, TCloudConst.REQUEST_DOWNLOAD_SUCCESS);
		} else {
			mListener.onResponse(result.getDescription(), TCloudConst.REQUEST_DOWNLOAD_FAIL);			
		}
		
	}


	/**
	 * Builds one parameter-only URI per cursor row, in row order, carrying object ID, display
	 * name, path "/" and the music media type, so a three-row cursor gives three URIs. The loop
	 * body runs once after moveToFirst whatever it returns, so the cursor needs at least one row.
	 */
	private List<Uri> downloadAll() {
		List<Uri> urilist = new ArrayList<Uri>();
	
		mDataCursor.moveToFirst();
		
		Uri.Builder builder = null;
		
		do {
			String objectid = mDataCursor.getString(mDataCursor.getColumnIndex("object_id"));
			String filename = mDataCursor.getString(mDataCursor.getColumnIndex("_display_name"));
			String filePath = mDataCursor.getString(mDataCursor.getColumnIndex("_data"));
			
			// 1. Create Parameter Uri
			builder = new Uri.Builder();
			
			// 2. Set parameter
			// object id
			builder = builder.appendQueryParameter(TCloudConst.PARAM_OBJECCTID, objectid);
			
			// filename
			builder = builder.appendQueryParameter(TCloudConst.PARAM_FILE_NAME, filename);

			// download path
			builder = builder.appendQueryParameter(TCloudConst.PARAM_DOWNLOAD_PATH, "/");

			// media type : music
			builder = builder.appendQueryParameter(TCloudConst.PARAM_MEDIA_TYPE, TCloudConst.MEDIA_TYPE_MUSIC);
			
			// 3. Create parameter uri
			Uri uri = builder.build();
			
			urilist.add(uri);
			
		} while (mDataCursor.moveToNext());	
		
		
		return urilist;
	}
	
	/**
	 * Builds a single URI for the row at mDownPos, which must be a valid index; unlike
	 * downloadAll, the file name comes from the title column.
	 */
	private List<Uri> downloadPosition() {
		List<Uri> urilist = new ArrayList<Uri>();
		
		mDataCursor.moveToPosition(mDownPos);

		Uri.Builder builder = null;

		String objectid = mDataCursor.getString(mDataCursor.getColumnIndex("object_id"));
		String filename = mDataCursor.getString(mDataCursor.getColumnIndex("title"));
		String filePath = mDataCursor.getString(mDataCursor.getColumnIndex("_data"));
		String mimeType = mDataCursor.getString(mDataCursor.getColumnIndex("mime_type"));
		
		Log.e("CloudDebug", "mime_type : " + mimeType);
		// 1. Create Parameter Uri
		builder = new Uri.Builder();
		
		// 2. Set parameter
		// object id
		builder = builder.appendQueryParameter(TCloudConst.PARAM_OBJECCTID, objectid);
		
		// filename
		builder = builder.appendQueryParameter(TCloudConst.PARAM_FILE_NAME, filename);

		// download path
		builder = builder.appendQueryParameter(TCloudConst.PARAM_DOWNLOAD_PATH, "/");

		// media type : music
		builder = builder.appendQueryParameter(TCloudConst.PARAM_MEDIA_TYPE, TCloudConst.MEDIA_TYPE_MUSIC);
		
		// 3. Create parameter uri
		Uri uri = builder.build();
		
		urilist.add(uri);
		
		Log.e("CloudDebug", "objectid : " + objectid);
		Log.e("CloudDebug", "filename : " + filename);
		Log.e("CloudDebug", "downloadpath : " + "/");
		Log.e("CloudDebug", "mediatype : " + TCloudConst.MEDIA_TYPE_MUSIC);
		
		return urilist;
	}
	
	@Override
	public void setOnResonseListener(OnResponseCloudListener listener) {
		mListener = listener;
	}

	@Override
	public Object requestFileInfo(int itemIdx) {
		
		return null;
	}

	
	/**
	 * Worker that carries out one request; tagId is used only for playlist song requests.
	 */
	class TcloudThread extends Thread {
		int requestType;
		int tagId;
			
		TcloudThread(int type) {
			requestType = type;
		}
		
		TcloudThread(int type, int id) {
			requestType = type;
			tagId = id;
		}
		
		@Override
		public void run() {
			// The lock is on this thread object, and each request creates a new thread, so
			// separate requests are not serialized against each other.
			synchronized(this) {
				switch(requestType) {
				case TCloudConst.PROCESS_LOGIN:
					processLogin();
					break;
				case TCloudConst.PROCESS_REQUEST_PLAYLIST:
					// A missing member number means no login has succeeded yet, so one is
					// attempted first; if it fails the request is dropped and the listener is not
					// called.
					if (mMemberNumber != null) {
						getPlaylist();
					} else {
						if(processLogin()) {
							getPlaylist();
						}
					}
					break;
				case TCloudConst.PROCESS_REQUEST_SONGS:
					if (mMemberNumber != null) {
						getSongs();
					} else {
						if(processLogin()) {
							getSongs();
						}
					} 
					break;
				case TCloudConst.PROCESS_REQUEST_PLAYLIST_SONGS:
					if (mMemberNumber != null) {
						getSongs(tagId);
					} else {
						if(processLogin()) {
							getSongs(tagId);
						}
					} 
					break;
				case TCloudConst.PROCESS_REUQEST_DOWNLOAD:
					if (mMemberNumber != null) {
						processDown();
					} else {
						if(processLogin()) {
							processDown();
						}
					} 
					break;
				}			
			}
		}
	}

	@Override
	public void setOnResonseListener(AbstractMultimediaClient.OnResponseListener listener) {
		
	}
}
