/*
 * Shared constants for the Tcloud client: download URI parameter names, preference keys for the
 * last song sync time, worker request types and the status codes passed to the response listener.
 */
package com.almero.multimedia.cloud;

public final class TCloudConst {
	
	public final static String PARAM_OBJECCTID = "objectid";
	public final static String PARAM_FILE_NAME = "filename";
	public final static String PARAM_DOWNLOAD_PATH = "downloadpath";
	public final static String PARAM_MEDIA_TYPE = "mediatype";
	/**
	 * Passed as the download position to request every row of the cursor; being negative, it
	 * cannot clash with a row index.
	 */
	public final static int DOWNLOAD_ALL_DATA = -100;
	
	public final static String MEDIA_TYPE_MUSIC = "1";
	
	public final static String CORRECT_ID = "tester@mail.example";
	public final static String CORRECT_PWD = "YOUR_PASSWORD";

	public final static String PREFERENCE_LABEL = "modify_pref";
	public final static String PREFERENCE_MODIFY_KEY = "change_time";
	public final static String PREFERENCE_DEFAULT_TIME = "201208240000";
	
	/**
	 * Values selecting what a TcloudThread does in its run switch.
	 */
	public final static int PROCESS_LOGIN = 0;
	public final static int PROCESS_REQUEST_PLAYLIST = 1;
	public final static int PROCESS_REQUEST_SONGS = 2;
	public final static int PROCESS_REUQEST_DOWNLOAD = 3;
	public final static int PROCESS_GET_LOGON_STATE = 4;
	public final static int PROCESS_REQUEST_PLAYLIST_SONGS = 5;
	
	/**
	 * Status codes Tcloud passes to OnResponseCloudListener.onResponse.
	 */
	public final static int REQUEST_SONG_SUCCESS = 0;
	public final static int REQUEST_PLAYLIST_SUCCESS = 1;
	public final static int REQUEST_DOWNLOAD_SUCCESS = 2;
	public final static int REQUEST_DOWNLOAD_FAIL = 3;
	public final static int REQUEST_SONG_FAIL = -1;
	
	public final static String BROADCAST_ACTION_AUTO_LOGIN = "com.pelridor.tcloud.action.TCLOUD_AUTO_LOGIN_FLAG";
	public final static String BROADCAST_EXTRA_AUTO_LOGIN = "LoginCheck";
	
	
	
}
