/*
 * Collects app-wide constants: intent actions and extra keys, preference names and keys, activity
 * request codes, dialog ids, hidden key strings and build-time switches. Device and carrier
 * queries are one-line hand-offs to ModelInfo. The library tab mask and two performance timing
 * values are mutable static state kept here for the whole process. Several feature queries return
 * fixed answers whatever the device.
 */
package com.almero.app.music.common;

public class Global {

	// Sky
	public static final String ACTION_SKYMUSIC_VIEW = "com.almero.app.music.action.view";

	public static final String FROM_SERVICE = "FromService";

	public static final String ACTION_DRM_HIDDEN_SERVER = "com.almero.app.music.action.DRM_HIDDEN_SERVER";
	public static final String ACTION_DRM_HIDDEN_INIT = "com.almero.app.music.action.DRM_HIDDEN_INIT";
	public static final String ACTION_PLAYBACK_DOCK = "com.almero.app.music.dock.PLAYBACK_DOCK";
	public static final String ACTION_PLAYBACK_VIEWER = "com.almero.app.music.player.PLAYBACK_VIEWER";
	public static final String ACTION_UPDATE_WIDGET_CHANGETITLE = "com.almero.app.music.action.WIDGETCHANGETITLE";
	public static final String ACTION_UPDATE_LIST_CHANGETITLE = "com.almero.app.music.action.LISTCHANGETITLE";

	public static final String ACTION_UPDATE_EXLISTWIDGEDATA = "com.almero.app.music.action.UPDATEEXLISTWIDGETDATA";
	public static final String ACTION_FINISH_WIDGETLIST = "com.almero.app.music.action.FINISH_WIDGETLIST";
	public static final String ACTION_FINISH_LIST_SEARCH_RESULT = "com.almero.app.music.action.FINISH_LIST_SEARCH_RESULT";
	public static final String ACTION_FINISH_LIST_ALL = "com.almero.app.music.action.FINISH_LIST_ALL";
	public static final String ACTION_FINISH_PLAYBACK = "com.almero.app.music.action.FINISH_PLAYBACK";
	public static final String ACTION_CLEAR_SELECTION = "com.almero.app.music.action.CLEAR_SELECTION";
	public static final String ACTION_SEARCH_MUSIC = "com.almero.app.music.action.SEARCH";
	public static final String ACTION_AUDIO_METADATA_CONTROL = "com.almero.app.music.action.AUDIOMETADATACONTROL";
	/**
	 * Extra key paired by name with ACTION_AUDIO_METADATA_CONTROL above.
	 */
	public static final String EXTRA_AUDIO_METADATA_TYPE = "metadata_type";

	public static final String ACTION_MEDIASCAN_STARTED = "com.almero.app.music.action.MEDIASCAN_STARTED";
	public static final String ACTION_MEDIASCAN_FINISHED = "com.almero.app.music.action.MEDIASCAN_FINISHED";
	public static final String ACTION_MTP_CONNECTED = "com.almero.app.music.action.MTP_CONNECTED";
	public static final String ACTION_MTP_DISCONNECTED = "com.almero.app.music.action.MTP_DISCONNECTED";
	/**
	 * These three use the platform's android.mtp namespace rather than the app's own, as the
	 * connect and disconnect actions above do. An intent only matches them if its sender uses
	 * these exact strings.
	 */
	public static final String ACTION_MTP_INSERT_FILE = "android.mtp.action.MTP_INSERT_FILE";
	public static final String ACTION_MTP_UPDATE_FILE = "android.mtp.action.MTP_UPDATE_FILE";
	public static final String ACTION_MTP_DELETE_FILE = "android.mtp.action.MTP_DELETE_FILE";

	public static final String ACTION_MIRACAST_CONNECT = "com.almero.app.miracast.Audio_Device";
	/**
	 * Extra key for ACTION_MIRACAST_CONNECT; the constant is spelled EXSTRA, so references must
	 * use that exact name.
	 */
	public static final String EXSTRA_MIRACAST_CONNECT_STATE = "state";

	/**
	 * OEM variants of the android.media audio effect session actions. They only match when sender
	 * and receiver use exactly these strings.
	 */
	public static final String ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION_OEM = "android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION_OEM";
	public static final String ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION_OEM = "android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION_OEM";
	public static final String ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL_OEM = "android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL_OEM";
	public static final String OEM_MUSIXFX_PACKAGE_NAME = "com.almero.app.musicfx";

	public static final String ALWAYSONTOP_SERVICE = "alwaysontop";
	public static final String AOT_MUSIC_SERVICE_NAME = "com.almero.app.alwaysonMusic/.AlwaysOnTopMusic";

	public static final String EXTRA_PRESET_GENRE_NAME = "intentkey_genre_name";

	public static final String EXTRAS_START_TO_NOWPLAYING = "toNowplaying";
	/**
	 * Hidden key strings; the # signs are part of each value, so any text compared with them must
	 * include them exactly.
	 */
	public static final String HIDDEN_KEY_DRM_SERVER = "##3695#";
	public static final String HIDDEN_KEY_DRM_CLEAN = "##1475#";
	public static final String HIDDEN_DEV_SETTING_OPEN = "##1#";
	public static final String EXTRAS_START_FROM_NOTIFICATION = "toPlayer";
	public static final String EXTRAS_START_FROM_SMARTBEAM = "fromSmartBeam";
	/**
	 * Request codes 1 to 5 for startActivityForResult; each must stay distinct, because
	 * onActivityResult tells the returning activity apart only by this number.
	 */
	public static final int ACTIVITY_REQUESTCODE_EFFECT_PANEL = 1;
	public static final int ACTIVITY_REQUESTCODE_SETTING = 2;
	public static final int ACTIVITY_REQUESTCODE_SUBLISTACTIVITY = 3;
	public static final int ACTIVITY_DETAILCONTROL_ACTIVITY = 4;
	public static final int ACTIVITY_REQUESTCODE_NOWPLAYING_LIST = 5;

	public static final String MUSIC_ITEM_PLAYER_IF_CATEGORY_TYPE= "player_if_category_type";
	public static final String MUSIC_ITEM_PLAYER_IF_LIST_ID = "player_if_list_id";
	public static final String MUSIC_ITEM_PLAYER_IF_PLAY_LIST = "player_if_playlist";
	public static final String MUSIC_ITEM_PLAYER_IF_FROM_NOTIFICATION = "player_if_from_notification";
	public static final String MUSIC_ITEM_PLAYER_IF_FROM_SHORTCUT = "player_if_from_shortcut";
	public static final String MUSIC_ITEM_PLAYER_IF_SHORTCUT_FATVOLUME_ID = "player_if_shortcut_fatvolume_id";
	public static final String MUSIC_ITEM_PLAYER_IF_SHORTCUT_PLAYLISTADDED_TIME = "player_if_shortcut_playlist_added_time";
	public static final String MUSIC_ITEM_PLAYER_IF_SHORTCUT_PLAYLIST_ID = "player_if_shortcut_playlist_id";
	/**
	 * Same text as the platform's WRITE_EXTERNAL_STORAGE permission, named as the precondition for
	 * music features.
	 */
	public static final String PRECONDITION_FOR_MUSIC = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String REQUEST_CODE = "RequestCode";
	public static final String REQUEST_PERMISSION = "RequestPermission";

	/**
	 * Same text as the prefix of most of the app's action strings above.
	 */
	public static final String PACKAGE_STRING = "com.almero.app.music";
	public static final String PREF_ITEM_PLAYBACK_AUTO_STOP = "auto_stop";
	/**
	 * A compile-time false constant, so code guarded by it never runs in this build; the same
	 * holds for every DEVELOPER_* flag further down.
	 */
	public static final boolean DEVELOPER_STRICT_MODE = false;
	public static final String PREF_ITEM_LIST_DISPLAY_FILENAME = "list_display_filename";
	public static final String PREF_ITEM_DETAIL_CONTROLLER_TIP = "detailcontrollertip";
	public static final String PREF_ITEM_ONEPLAYER_TIP = "oneplayertip";
	public static final String PREF_ITEM_DEV_FUNCTION_MASK = "devFunctionmask_music3.0_changed";
	/**
	 * Dialog ids sit above group bases. DIALOG_Q_GROUP and DIALOG_Q_DELETE are both 304, and the
	 * other question dialogs below take 305 to 311. The information dialogs 345 and 347 lie above
	 * DIALOG_I_GROUP 336, and CHECK_STATE_GROUP 272 lies below both groups.
	 */
	public static final int DIALOG_Q_DELETE = 304;
	public static final int DIALOG_I_GROUP = 336;
	public static final int DIALOG_I_ERROR_QUIT = 345;
	public static final int DIALOG_I_DO_NOTHING = 347;
	/**
	 * The constant name is spelled AUIDOFX, while its value reads audioFxSettingPreference;
	 * references must use the constant's spelling.
	 */
	public static final String AUIDOFX_PREFERENCE = "audioFxSettingPreference";

	/**
	 * The only boolean switch in this class that is true in this build.
	 */
	public static final boolean PERFORMANCE_LOG = true;
	public static final boolean DEVELOPER_PROFILING_SERVICE = false;
	public static final boolean DEVELOPER_LANDSCAPE_USE_SPLITVIEW = false;
	public static final boolean DEVELOPER_GRID_DRAGTOUCH = false;

	public static final boolean DEVELOPER_ADAPTER_AUTO_REQUERY = false;
	public static final boolean DEVELOPER_ADAPTER_JAPAN_INDEX_SCROLLER = false;

	public static final String PREF_ITEM_AUDIO_EFFECT = "audio_effect";
    public static final String PREF_ITEM_ONLINE_SERVICE_END = "onlineServiceEnd";
	public static final String PREF_ITEM_CONNECT_DATA_NOTI = "connect_data_notification";
	public static final String PREF_ITEM_DEV_ALLOW_LOG_LEVEL = "devAllowLogLevelAllow";
	public static final String PREF_ITEM_DEV_NOWPLAYING_TAB = "devNowPlayingTab";
	public static final String PREF_ITEM_DEV_SETTING_ENABLE = "devMenuEnable";
	public static final String PREF_ITEM_DEV_SELECTED_VENDOR = "devSelectedVendor";
    public static final String PREF_ITEM_DEV_PLAYWITHPLAYBACK_TAB = "devPlayWithPlaybackTab";
	public static final String PREF_ITEM_HEADSET_PLUG_AUTO_PLAY = "headset_plug_auto_play";
	public static final String PREF_ITEM_CATEGORY_VIEW_ITEMS = "category_view_items";

	public static final String MOTION_RECOG_UPDATE = "motion_recog_update";
	public static final String MOTION_RECOG_FOCUS_TYPE = "motion_recog_focus";
	public static final String MOTION_RECOG_MUSIC = "motion_recog_music";
	
	public static final String MOTION_RECOG_SHUFFLE = "motion_recog_shuffle";	
	public static final String MOTION_RECOG_MOTIONGESTURE_ENABLE = "motion_gesture_enable";
	public static final String MOTION_RECOGNIZATION_ENABLE = "motion_recognization_enable";
	public static final String MOTION_RECOG_UPSIDEDOWN = "motion_recog_rotation";

	public static final String MUSICLIB_PREFERENCE = "musicLibraryPreference";
	/**
	 * The constant names spell MEDIACANNING, while the stored key strings read isMediascanning,
	 * MediascanningDir and so on; only the strings reach the preferences.
	 */
	public static final String  MUSICLIB_ITEM_MEDIACANNING_FLAG = "isMediascanning";
	public static final String MUSICLIB_ITEM_MTP_CONNECT_FLAG = "isMTPConnected";
	public static final String MUSICLIB_ITEM_MEDIACANNING_DIR = "MediascanningDir";
	public static final String MUSICLIB_ITEM_MEDIACANNING_START_TIME = "MediaScanningStartTime";
	

	public static final String MUSICLIST_QUEUE_EMPTY = "musiclist_queue_empty";

	public static final int PERMISSION_ALL_GRANTED = 100;

	/**
	 * Mutable statics that start at 0 and are shared by the whole process. Whichever caller writes
	 * them last sets what every reader sees, which matters when two timings overlap.
	 */
	public static long mStartLap = 0;
	public static long mPerformanceCheckPoint = 0;
	public static final String PERFORMANCE_TAG = "MusicD_Performance";
	public static final int CHECK_STATE_GROUP = 272;
	public static final int DIALOG_Q_GROUP = 304;
	public static final int DIALOG_Q_DELETE_ALL = 305;
	public static final int DIALOG_Q_SAVE_PLAYLIST = 306;
	public static final int DIALOG_Q_QUICKMENU_DELETE = 307;
	public static final int DIALOG_Q_QUICKMENU_REMOVE = 308;
	public static final int DIALOG_Q_QUICKMENU_ADD_MAKE_PLAYLIST = 309;
	public static final int DIALOG_Q_VOICEACTION_SEARCH_NONE = 310;
	public static final int DIALOG_Q_OLLEH_DOWNLOAD_APP = 311;

	public static final int MAX_PLAYLISTNAME_LENGTH = 30;
	/**
	 * Ten weeks is 70 days, or 6,048,000,000 ms, beyond int's maximum of 2,147,483,647. A
	 * millisecond cutoff built from it must therefore be computed in long.
	 */
	public static final int MAX_RECENTLY_ADDED_SONG_PERIOD_WEEKS = 10;

	// The device model queries moved to ModelInfo; callers that still ask Global are handed on.
	public static String getModelID() { return ModelInfo.getModelID(); }
	public static String getModelName() { return ModelInfo.getModelName(); }
	public static int getVendor() { return ModelInfo.getVendor(); }
	public static int getAllowLogLevel() { return ModelInfo.getAllowLogLevel(); }
	public static int getLCDFactor() { return ModelInfo.getLCDFactor(); }
	public static int getMaxCacheSize() { return ModelInfo.getMaxCacheSize(); }
	public static boolean isDeviceDefaultTheme() { return ModelInfo.isDeviceDefaultTheme(); }
	public static boolean isHoloUI() { return ModelInfo.isHoloUI(); }
	public static boolean isHWNavi() { return ModelInfo.isHWNavi(); }
	public static boolean isDragMultiSelect() { return ModelInfo.isDragMultiSelect(); }
	public static boolean isLocalVoiceSupport() { return ModelInfo.isLocalVoiceSupport(); }
	public static boolean isRearTouchSupport() { return ModelInfo.isRearTouchSupport(); }
	public static boolean isSKYCustomDB() { return ModelInfo.isSKYCustomDB(); }
	public static boolean isUplusBoxUse() { return ModelInfo.isUplusBoxUse(); }
	public static boolean isLGUPlus() { return ModelInfo.isLGUPlus(); }
	public static boolean isOlleh() { return ModelInfo.isOlleh(); }
	public static boolean isSKTelecom() { return ModelInfo.isSKTelecom(); }

	// Queries the first-generation library screens make. The safe box is a ModelInfo function bit.
	public static boolean isSafeBoxEnable() { return ModelInfo.isSupport(ModelInfo.USE_SAFEBOX_ENABLE); }

	// Visible library tabs: the TAB_* bits of library/MusicLibraryCommon, all shown until the
	// "tab_visible" preference is stored (MusicLibraryUtils.setPreference hands it on here).
	private static int mTabMask = 0x3FF;
	/**
	 * The mask starts at 0x3FF, the ten low bits, and is held only in memory, so each new process
	 * starts with every tab visible again.
	 */
	public static int getTabMask() { return mTabMask; }
	/**
	 * Takes the mask as given: no bits are checked, so bits beyond the ten low ones are kept too.
	 */
	public static void setTabMask(int mask) { mTabMask = mask; }
	/**
	 * True when the argument shares any bit with the mask. After setTabMask(0x3FE),
	 * isTabAvailable(0x001) is false and isTabAvailable(0x002) is true. An argument with several
	 * bits is true if any one of them is set in the mask.
	 */
	public static boolean isTabAvailable(int tab) { return (mTabMask & tab) != 0; }

	// No model of this build has these: lists stay usable during a media scan (no scanning
	// dialog), artist songs are not split by album, no DLNA app to send to, list rows take no key
	// focus, and the streaming-beam test menu is off. Music life (genre-mood play) is on.
	public static boolean isShowMediaScanning() { return false; }
	public static boolean isArtistSeperatorAdapter() { return false; }
	public static boolean isDLNAInterface() { return false; }
	public static boolean isItemCanFocus() { return false; }
	public static boolean isStreamBeam() { return false; }
	public static boolean isMusicLife() { return true; }
}
