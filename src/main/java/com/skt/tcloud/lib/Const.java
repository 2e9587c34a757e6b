/*
 * Holds constants shared by the cloud library: HTTP timeouts, package names and product ids of
 * related apps, file size limits, preference and extra keys, error and response codes, cache sizes
 * and friend states. getNetworkTimeOut picks the read timeout from the roaming state. The CAB
 * getters read server address, path, port and URI for two server sets from app resources rather
 * than from constants.
 */
package com.skt.tcloud.lib;

import android.content.Context;

import com.almero.app.music.R;
import com.skt.tcloud.lib.util.Util;

/**
 * 각종 상수 값을 가진 클래스
 */
public class Const {
	/**
	 * Milliseconds: 30 * 1000 = 30 000 ms, i.e. 30 s to connect.
	 */
	public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 30 * 1000;
	public static final int DEFAULT_HTTP_SO_TIMEOUT = 60 * 1000;

	/**
	 * Returned only by getNetworkTimeOut while roaming; it equals DEFAULT_HTTP_SO_TIMEOUT, so both
	 * branches currently give 60 000 ms.
	 */
	private static final int ROAMING_NETWORK_TIMEOUT = 60 * 1000;

	/**
	 * Returns milliseconds. A null ctx is replaced by MainApplication.getContext(). If that is
	 * null too, this throws a NullPointerException with its own message before Util.isRoaming is
	 * reached.
	 */
	public static int getNetworkTimeOut(Context ctx) {
		if (ctx == null) {
			ctx = MainApplication.getContext();
		}

		if (ctx == null) {
			throw new NullPointerException("getNetworkTimeOut : context is null");
		}

		return Util.isRoaming(ctx) ? ROAMING_NETWORK_TIMEOUT : DEFAULT_HTTP_SO_TIMEOUT;
	}

	/**
	 * Each *_PACKAGE_NAME is paired with the *_PRODUCT_ID of the same app.
	 */
	public static final String PEOPLE_RING_PACKAGE_NAME = "com.skt.skaf.OA00033862";
	public static final String PEOPLE_RING_PRODUCT_ID = "0000041266";

	public static final String AVATAR_RING_PACKAGE_NAME = "com.skt.avatarring";
	public static final String AVATAR_RING_PRODUCT_ID = "0000064731";

	public static final String SIMPLE_SYNC_PACKAGE_NAME = "com.skt.simplesync";
	public static final String SIMPLE_SYNC_PRODUCT_ID = "0000029079";
	public static final String SIMPLE_SYNC_DOWNLOAD_INFO_URL = "http://dep.sync-vendor.example/smtdata/apk/version.xml";

	public static final String TBAGPLUS_PRODUCT_ID = "0000179401";

	public static final String UPDATE_SERVER_URL = "http://vm.vendor.example/tcloud/real_server/Tcloud.apk";

	public static final String SVN_VERSION = "3355";
	public static final String BUILD_DATE = "2012-04-16 09:30";

	/**
	 * 100 * 1024 * 1024 = 104 857 600 bytes, small enough for int arithmetic before widening to
	 * long.
	 */
	public static final long BIG_FILE_BYTE_SIZE = 100 * 1024 * 1024; // 100M
	/**
	 * The same 100 as BIG_FILE_BYTE_SIZE, kept without the byte multiplier.
	 */
	public static final int BIG_FILE_SIZE = 100;
	public static final int BIG_FILE_SERVER_SAVE_DATE = 7;

	/**
	 * Multiplication runs left to right: 2 * 1024 * 1024 = 2 097 152 as int, and only the final
	 * 1024l makes it long, giving 2 147 483 648. Without that l the int product would overflow to
	 * a negative number.
	 */
	public static final long FILE_UPLOAD_BYTE_SIZE = 2 * 1024 * 1024 * 1024l; // 2G

	/**
	 * 30 * 1024 * 1024l = 31 457 280 bytes; the int part 30 * 1024 fits easily.
	 */
	public static final long FILE_UPLOAD_3G_CONNECTED_BYTE_SIZE = 30 * 1024 * 1024l; //30M

	public enum ContactAutoDuplicateSet {
		/** 일반 상태 */
		NORMAL,
		/** Tbag 이관 */
		TBAG_MIGRATION,
		/** Tcloud 다운로드 */
		TCLOUD_DOWNLOAD
	}

	public static final String CONTACT_AUTO_UPLOAD = "AutoUpload";
	public static final String CONTACT_AUTO_DUP_SET = "ContactAutoDuplicateSet";

	public static final String META_LOG_TAG = "META_LOG";
	public static final String SPEED_TAG = "SPEED_CHECK";
	public static final String SPEED_TEST_TAG = "SPEED_TEST_CHECK";

	public static final int TCLOUD_MEMEBER = 0;

	public static final String DEVICE_SETTING = "DEVICE_SETTING";
	public static final String SET_TRANSFER_OVERWRITE = "TRANSFER_OVERWRITE";
	public static final String SET_TRANSFER_NEW_FILE_SAVE = "TRANSFER_NEW_FILE_SAVE";

	public static final int TRANSFER_FILE_NEW_NAME = 0;
	public static final int TRANSFER_FILE_OVERWRITE = 1;

	/**
	 * 성공
	 */
	public static final int ERR_SUCCESS = 0;
	/**
	 * Fail
	 */
	public static final int ERR_FAIL = 1001;
	/**
	 * Not Found
	 */
	public static final int ERR_NOTFOUND = 1002;
	/**
	 * Sync Error
	 */
	public static final int ERR_SYNC_ERROR = 1003;
	/**
	 * System Error
	 */
	public static final int ERR_SYSTEM = 1004;
	/**
	 * Not Saved Contacts
	 */
	public static final int ERR_NOTSAVED_CONTACTS = 1005;
	/**
	 * Contacts have not changed
	 */
	public static final int ERR_NOTCHANGED_CONTACTS = 1006;
	/**
	 * Sync Canceled
	 */
	public static final int ERR_SYNC_CANCEL = 1007;

	/**
	 * Sync Auth Fail
	 */
	public static final int ERR_SYNC_AUTH_FAIL = 1008;

	public static final int ERR_DEL_RESTORE_FAIL = 1009;

	public static final int ERR_NOT_MEMBER = 1010;

	public static final int ERR_WIFI_ON = 1011;

	public static final int ERR_CANCEL = 1012;

	/**
	 * Transfer codes sit in their own 11xx range: 1101 and 1102 for download, 1111 and 1112 for
	 * upload.
	 */
	public static final int ERR_DOWNLOAD_CANCELED = 1101;
	
	public static final int ERR_DOWNLOAD_OVERFLOW = 1102;
	
	public static final int ERR_UPLOAD_CANCELED = 1111;

	public static final int ERR_UPLOAD_EXCEEDED = 1112;
	
	/**
	 * RES_* values (1001 to 1014) reuse numbers from the ERR_* range, e.g. 1010 is both
	 * RES_SYNC_CANCEL and ERR_NOT_MEMBER. A bare int therefore only makes sense when its family is
	 * known from context.
	 */
	public static final int RES_SYNC_CANCEL = 1010;
	/**
	 * Response Auth
	 */
	public static final int RES_AUTH = 1001;
	/**
	 * Response Replace
	 */
	public static final int RES_REPLACE = 1002;
	/**
	 * Response Add
	 */
	public static final int RES_ADD = 1003;
	/**
	 * Response Delete
	 */
	public static final int RES_DELETE = 1004;
	/**
	 * Response Sync Stat (Error)
	 */
	public static final int RES_STAT_ERR = 1005;
	/**
	 * Response Progress
	 */
	public static final int RES_PROGRESS = 1006;
	/**
	 * Response Sync Done
	 */
	public static final int RES_SYNC_END = 1007;
	/**
	 * Response Sync Ready
	 */
	public static final int RES_SYNC_READY = 1008;
	/**
	 * Response Sync Start
	 */
	public static final int RES_SYNC_START = 1009;

	/**
	 * Response Change Text
	 */
	public static final int RES_CHANGE_TEXT = 1011;

	public static final int RES_RESTORE = 1012;

	public static final int RES_SEARCH_START = 1013;

	public static final int RES_SEARCH_FINISH = 1014;

	// UNIXEPOCH 1970.1.1 기준
	public static final double UNIXEPOCH_VALUE = 1000;

	public static final String FACEBOOK_ALBUM_NAME = "T cloud mobile photos";

	public static final int REMOTEFILE_THUMBNAIL_CACHE_SIZE = 150;
	public static final int REMOTEFILE_DATA_CACHE_SIZE = 2000;
	public static final int LOCALFILE_THUMBNAIL_CACHE_SIZE = 150;

	// MENU 바 높이 설정
	public static final float MENU_HEIGHT = 65;

	public static final int LAUNCH_NORMAL = 0; // 일반적으로 Tclound를 띄웠을 경우
	public static final int LAUNCH_AUTOUPLOAD = 1; // 모바일 자동 업로드 관련
	public static final int LAUNCH_CHANGEDOWNLOAD = 2; // 다운로드 변경 관련

	public static final String LAUNCH_MODE = "launch_mode";

	// 친구 정책
	public static final int FRIEND_INVITE = 1; // 대기 상태
	public static final int FRIEND_BLOCK = 2; // 차단
	public static final int FRIEND_NORMAL = 3; // 일반 고객
	public static final int FRIEND_ALL = 9; // 모든 정책

	/**
	 * Holds the same digit as FRIEND_ALL (9), but as a String.
	 */
	public static final String SEARCH_TYPE_ALL = "9";

	public static final String RESULT = "result";

	/**
	 * 3 * 60 * 1000 = 180 000 ms, i.e. three minutes.
	 */
	public static final int CONTACT_RECOVERY_TIMEOUT = 3 * 60 * 1000;

	/**
	 * Contact batch sizes: 100 per send and 20 per download, capped at 400 per batch.
	 */
	public static final int CONTACTS_SEND_SIZE = 100;
	public static final int CONTACTS_DOWN_SIZE = 20;
	public static final int CONTACTS_BATCH_MAX_SIZE = 400;

	public static final int MESSAGE_SERVER_MAX_CNT = 300;

	public static final String CLAUSE_VER = "clauseVer";

	/**
	 * Unlike getNetworkTimeOut, the CAB getters take no null fallback: c must be non-null. A
	 * missing resource makes the Resources lookup throw NotFoundException.
	 */
	public static String getTbagCABServerAddr(Context c) {
		return c.getString(R.string.TbagcabServerAddr);
	}

	public static String getTbagCABTargetPath(Context c) {
		return c.getString(R.string.TbagcabTargetPath);
	}

	/**
	 * The port comes from an integer resource, not a string.
	 */
	public static int getTbagCABServerPort(Context c) {
		return c.getResources().getInteger(R.integer.TbagcabServerPort);
	}

	public static String getTbagCABTargetURI(Context c) {
		return c.getString(R.string.TbagcabTargetURI);
	}

	public static String getCABServerAddr(Context c) {
		return c.getString(R.string.cabServerAddr);
	}

	public static String getCABTargetPath(Context c) {
		return c.getString(R.string.cabTargetPath);
	}

	public static int getCABServerPort(Context c) {
		return c.getResources().getInteger(R.integer.cabServerPort);
	}

	public static String getCABTargetURI(Context c) {
		return c.getString(R.string.cabTargetURI);
	}

	/**
	 * Several of these key strings are spelled "dairy" while their names say "DIARY". Since the
	 * strings are used exactly as written, writers and readers of these extras must both use the
	 * constants.
	 */
	public static final String MYDIARY_POSITION = "diaryPosition";
	public static final String MYDIARY_CONTEXT = "dairyContext";
	public static final String MYDIARY_IMAGE_URI = "dairyImageUri";
	public static final String MYDIARY_IMAGE_PATH = "dairyImagePath";

	public static final String MYDIARY_EDIT_MODE = "diaryEdit";
	public static final String MYDIARY_EDIT_OBJECTID = "diaryEditObjectID";
	public static final String MYDIARY_EDIT_CONTENTS = "diaryEditContents";
	public static final String MYDIARY_EDIT_FOLDERPATH = "diaryEditFolderPath";
	public static final String MYDIARY_EDIT_ID = "diaryID";

	public static final String CONTACT_OVERLAP_COUNT = "count";

	/**
	 * Same string value as RESULT.
	 */
	public static final String CONTACT_OVERLAP_RESULT = "result";
	
}
