/*
 * Shared integer codes, bit flags and string keys for the music library screens: categories, edit
 * modes, tab and search flags, intent extras, fragment tags, activity request and result codes,
 * list types and playlist operation results. Fields declared in a Java interface are implicitly
 * public static final. MusicLibraryList reads them unqualified (for example
 * MUSICLIB_CATEGORY_ALBUM_SONG and FRAGMENT_TAG_EDIT), so they reach it through its type
 * hierarchy. Senders and receivers of an intent or preference must use the same key string, and
 * code that compares categories or modes must use the same numbers.
 */
package com.almero.app.music.library;

/**
 * common MusicLibrary values and intent keys
 * 
 */
public interface MusicLibraryCommon {

	/**
	 * Top-level library categories take the values 0 to 11, with NONE as 0.
	 */
	public static final int MUSICLIB_CATEGORY_NONE				= 0;
	public static final int MUSICLIB_CATEGORY_SONG				= 1;
	public static final int MUSICLIB_CATEGORY_ALBUM				= 2;
	public static final int MUSICLIB_CATEGORY_ARTIST			= 3;
	public static final int MUSICLIB_CATEGORY_GENRE				= 4;
	public static final int MUSICLIB_CATEGORY_GROUP_FOLDER		= 5;
	public static final int MUSICLIB_CATEGORY_PLAYLIST			= 6;
	public static final int MUSICLIB_CATEGORY_RATING			= 7;
	public static final int MUSICLIB_CATEGORY_MMCLIENT			= 8;
	public static final int MUSICLIB_CATEGORY_NOWPLAYING		= 9;
	public static final int MUSICLIB_CATEGORY_CLOUD_UPLUSBOX	= 10;
	public static final int MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST	= 11;

	/**
	 * Song lists opened from inside a top-level category start at 20, so they stay apart from the
	 * top-level values 0 to 11.
	 */
	public static final int MUSICLIB_CATEGORY_ALBUM_SONG		= 20;
	public static final int MUSICLIB_CATEGORY_ARTIST_SONG		= 21;
	public static final int MUSICLIB_CATEGORY_GENRE_SONG		= 22;
	public static final int MUSICLIB_CATEGORY_PLAYLIST_SONG		= 23;
	public static final int MUSICLIB_CATEGORY_GROUP_FOLDER_SONG	= 24;
	public static final int MUSICLIB_CATEGORY_RATING_SONG		= 25;

	/**
	 * Chart and search categories continue the numbering at 26 to 30; 31 is not assigned.
	 */
	public static final int MUSICLIB_CATEGORY_MMCLIENT_REALTIME_CHART		= 26;
	public static final int MUSICLIB_CATEGORY_MMCLIENT_WEEKLY_CHART			= 27;
	public static final int MUSICLIB_CATEGORY_MMCLIENT_DAILY_CHART			= 28;
	public static final int MUSICLIB_CATEGORY_SEARCH						= 29;
	public static final int MUSICLIB_CATEGORY_SEARCH_UBOX					= 30;

	/**
	 * Built-in playlist variants take 32 to 35, and the cloud playlist song list takes 36.
	 */
	public static final int MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED	= 32;
	public static final int MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED		= 33;
	public static final int MUSICLIB_CATEGORY_PLAYLIST_PODCASTS			= 34;
	public static final int MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT			= 35;
	public static final int MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG	= 36;

	/**
	 * Safe box and similarity sort categories take 38 to 40; 37 is not assigned.
	 */
	public static final int MUSICLIB_CATEGORY_SAFEBOX					= 38;
	public static final int MUSICLIB_CATEGORY_SEARCH_SAFEBOX			= 39;
	public static final int MUSICLIB_CATEGORY_SIMILARITY_SORT			= 40;

	/**
	 * Larger than every category value declared above.
	 */
	public static final int MUSICLIB_CATEGORY_MAX		= 100;

	// EDITMODE
	public static final int MUSICLIB_EDITMODE_NORMAL				= 1000;
	/**
	 * NORMAL and BASE share the value 1000, so a switch over edit modes can match only one of
	 * them; MusicLibraryList.setActionBar uses NORMAL. Modes that change or select items follow
	 * from 1001.
	 */
	public static final int MUSICLIB_EDITMODE_BASE					= 1000;
	public static final int MUSICLIB_EDITMODE_EDITPLAYLIST			= 1001;
	public static final int MUSICLIB_EDITMODE_EDITNOWPLAYING		= 1002;
	public static final int MUSICLIB_EDITMODE_DELETE				= 1003;
	public static final int MUSICLIB_EDITMODE_SHARE					= 1004;
	public static final int MUSICLIB_EDITMODE_REARRANGE				= 1005;
	public static final int MUSICLIB_EDITMODE_ADDING_TO_PLAYLIST	= 1006;
	public static final int MUSICLIB_EDITMODE_SHARE_CHECK			= 1007;
	public static final int MUSICLIB_EDITMODE_MOVE_TO_SAFEBOX		= 1008;
	public static final int MUSICLIB_EDITMODE_SAFEBOX_IMPORT		= 1009;
	public static final int MUSICLIB_EDITMODE_SAFEBOX_EXPORT		= 1010;
	public static final int MUSICLIB_EDITMODE_DLNA_SELECT_PLAY		= 1012;
	public static final int MUSICLIB_EDITMODE_MAX					= 1011;

	// DISPLAY MODE FLAG
	public static final int TAB_SONG			= 0x00000001;
	/**
	 * Each tab constant is a single distinct bit, so a set of visible tabs can be stored as one
	 * OR-ed int; for example TAB_SONG | TAB_ALBUM gives 0x3, and testing (mask & TAB_GENRE) != 0
	 * checks one tab.
	 */
	public static final int TAB_ALBUM			= 0x00000002;
	public static final int TAB_ARTIST			= 0x00000004;
	public static final int TAB_GENRE			= 0x00000008;
	public static final int TAB_FOLDER			= 0x00000010;
	public static final int TAB_PLAYLIST		= 0x00000020;
	public static final int TAB_RATING			= 0x00000040;
	public static final int TAB_ONLINE_SEVICE	= 0x00000080;
	public static final int TAB_UBOX			= 0x00000100;
	public static final int TAB_NOWPLAYING		= 0x00000200;

	// SEARCH_FUNCTION MODE
	public static final int MUSICLIB_SEARCHMODE_ALL			= 7;
	/**
	 * Search modes are bits as well: ALL is 7, which is TITLE | ALBUM | ARTIST (1 + 2 + 4), and
	 * ONLINE (8) lies outside ALL, so an online search needs its bit added.
	 */
	public static final int MUSICLIB_SEARCHMODE_TITLE		= 1;
	public static final int MUSICLIB_SEARCHMODE_ALBUM		= 2;
	public static final int MUSICLIB_SEARCHMODE_ARTIST		= 4;
	public static final int MUSICLIB_SEARCHMODE_ONLINE		= 8;

	// BROADCAST & Action
	public static final String BROADCAST_UPDATE_RATE = "com.almero.app.music.broadcast.updaterate";

	// KEY & VALUES for INTENT
	public static final String EXTRAS_KEY_EDITMODE					= "com.almero.app.music.extras.editMode";
	/**
	 * Intent extra keys all share the package prefix so they stay distinct from extras of other
	 * apps; a reader must use the same constant as the writer.
	 */
	public static final String EXTRAS_KEY_ADDING_ID					= "com.almero.app.music.extras.addingID";
	public static final String EXTRAS_KEY_ADDING_CATEGORY			= "com.almero.app.music.extras.addingCategory";
	public static final String EXTRAS_KEY_ADDING_GROUPID			= "com.almero.app.music.extras.addingGroupID";
	public static final String EXTRAS_KEY_IS_CREATE_PLAYLIST		= "com.almero.app.music.extras.isCreatePlaylist";
	public static final String EXTRAS_KEY_PAGE_INFO					= "com.almero.app.music.extras.mPageInfo";
	public static final String EXTRAS_KEY_NOWPLAYING_REARRANGE_FLAG	= "com.almero.app.music.extras.editingPlaylistName";
	public static final String EXTRAS_KEY_EDITING_PLAYLIST_ID		= "com.almero.app.music.extras.editingPlaylistID";
	public static final String EXTRAS_KEY_EDITING_PLAYLIST_NAME		= "com.almero.app.music.extras.editingPlaylistName";
	public static final String EXTRAS_KEY_CATEGORY					= "com.almero.app.music.extras.category";
	public static final String EXTRAS_KEY_LIST_ID					= "com.almero.app.music.extras.listID";
	public static final String EXTRAS_KEY_LIST_INFO					= "com.almero.app.music.extras.listinfo";
	public static final String EXTRAS_KEY_ORIENTATION				= "com.almero.app.music.extras.orientation";
	public static final String EXTRAS_KEY_SEARCH_CNTS_TYPE			= "com.almero.app.music.extras.searchCntsType";
	public static final String EXTRAS_KEY_SEARCH_MODE				= "com.almero.app.music.extras.searchMode";
	public static final String EXTRAS_KEY_SEARCH_FROM_PLAYBACK		= "com.almero.app.music.extras.searchFromPlayback";
	public static final String EXTRAS_KEY_ADDING_LISTS				= "com.almero.app.music.extras.addingLists";
	public static final String EXTRAS_KEY_ADDIONAL_ACTION			= "com.almero.app.music.extras.addtionalAction";

	// KEYs for playback
	public static final String EXTRAS_KEY_PLAYBACK_LIST				= "com.almero.app.music.extras.playback.list";
	/**
	 * Keys for handing a play list, a start position and a play mode to playback through intent
	 * extras.
	 */
	public static final String EXTRAS_KEY_PLAYBACK_POSITION			= "com.almero.app.music.extras.playback.position";
	public static final String EXTRAS_KEY_PLAYBACK_MODE				= "com.almero.app.music.extras.playback.mode";

	// FRAGMENT TAG
	public static final String FRAGMENT_TAG_GRID_LAND_LIST	= "com.almero.app.music.fragments.LibraryGridNormal.list";
	/**
	 * Tags under which MusicLibraryList.initiateFragment places its fragment. NORMAL is used both
	 * for the normal list and for online search, and onConfigurationChanged looks up the edit
	 * fragment by EDIT.
	 */
	public static final String FRAGMENT_TAG_NOWPLAYING	= "com.almero.app.music.library.MusicLibraryList.nowplaying";
	public static final String FRAGMENT_TAG_ONLINE		= "com.almero.app.music.library.MusicLibraryList.online";
	public static final String FRAGMENT_TAG_EDIT		= "com.almero.app.music.library.MusicLibraryList.edit";
	public static final String FRAGMENT_TAG_NORMAL		= "com.almero.app.music.library.MusicLibraryList.normal";

	// MusicLibrary RESULT
	public static final int ACTIVITY_RESULT_RETURN_CANCLE 		= 1;
	/**
	 * Result codes start at 1, the value of Activity.RESULT_FIRST_USER, so they do not clash with
	 * the framework's RESULT_OK (-1) or RESULT_CANCELED (0).
	 */
	public static final int ACTIVITY_RESULT_RETURN_SAVE 		= 2;
	public static final int ACTIVITY_RESULT_PLAYLIST_MAKE_OK	= 3;
	public static final int ACTIVITY_RESULT_PLAYLIST_MAKE_FAIL	= 4;

	// MusicLibrary REQUEST
	public static final int ACTIVITY_REQUESTCODE_BASE				= 256;
	/**
	 * Request codes are BASE plus 1 to 4 (257 to 260), so the result handler can tell each started
	 * activity apart.
	 */
	public static final int ACTIVITY_REQUESTCODE_MAKE_PLAYLIST		= 257;
	public static final int ACTIVITY_REQUESTCODE_DELETE				= 258;
	public static final int ACTIVITY_REQUESTCODE_ADDING_NOWPLAYING	= 259;
	public static final int ACTIVITY_REQUESTCODE_SETTING			= 260;
	
	// Preference KEYs & VALUES
	public static final String PREFERENCE_KEY_CATEGORY = "com.almero.app.music.preference.category";
	/**
	 * Keys for values saved in shared preferences: the chosen category and the play state.
	 */
	public static final String PREFERENCE_KEY_PLAYSTATE = "com.almero.app.music.preference.playstate";

	// CATEGORY VIEW TYPE
	public static final int VIEW_TYPE_GRID		= 1;
	/**
	 * View types and list types are plain enumerations compared by equality, not bit flags.
	 */
	public static final int VIEW_TYPE_LIST		= 2;

	// LIST TYPE
	public static final int LIST_INDEXED			= 1;
	public static final int LIST_NORMAL				= 2;
	public static final int LIST_NORMAL_ADDING		= 3;
	public static final int LIST_REARRANGE			= 4;
	public static final int LIST_EXPANDED_NORMAL	= 5;
	public static final int LIST_EXPANDED_INDEXED	= 6;
	public static final int LIST_SIMILARITY_SORT	= 7;
	public static final int LIST_ARTIST_ALBUM		= 8;
	public static final int LIST_CLOUD				= 16;

	// Preference category ID
	public static final int ADD_NOWPLAYING_ID		= -7;
	/**
	 * Special list ids are negative and pairwise distinct; note that UPLUSBOX_ID is -8, declared
	 * after -7 to -3.
	 */
	public static final int PLAYALL_SHORTCUT_ID		= -6;
	public static final int MOSTPLAYED_ID			= -5;
	public static final int RECENTLYADDED_ID		= -4;
	public static final int PODCASTS_ID				= -3;
	public static final int UPLUSBOX_ID				= -8;

	// Touch lock flags
	public static final long TOUCHLOCK_ON_ITEM_CLICK = 0x00000001;
	/**
	 * Touch lock flags are long bit values that can be OR-ed into one mask;
	 * OPTIONS_ACTIONMODE_SELECT (0x30) covers the bits 0x20 and 0x10, so it overlaps OPTIONS_MENU.
	 */
	public static final long TOUCHLOCK_EDIT_OK = 0x00000002;
	public static final long TOUCHLOCK_QUICK_MENU = 0x00000004;
	public static final long TOUCHLOCK_CREATE_NEW = 0x00000008;
	public static final long TOUCHLOCK_OPTIONS_MENU = 0x00000010;
	public static final long TOUCHLOCK_OPTIONS_ACTIONMODE_SELECT = 0x00000030;

	// Seperation
	public static final int LIST_DIVIDE_CUNIT_COUNT = 500;
	
	// WAIT
	public static final int ALBUMART_EXTRACT_SLEEP_TIME = 170;
	/**
	 * Timing and size limits, used as raw counts and durations by the code that reads them.
	 */
	public static final int PROGRESS_DIALOG_DELETE_COUNT = 100;
	public static final int PROGRESS_DIALOG_DISMISS_TIME = 1000;
	public static final int RECENTLY_ADDED_LIMIT_WEEK = 2;

	// Playlist operation results
	public final static int RESULT_PLAYLIST_SUCCESS					= 0;
	/**
	 * Outcome codes returned by playlist operations, numbered from 0 for plain success;
	 * SUCCESS_DUPLICATION and ERROR_DUPLICATION separate duplicates that were tolerated from
	 * duplicates that failed the operation.
	 */
	public final static int RESULT_PLAYLIST_SUCCESS_DUPLICATION		= 1;
	public final static int RESULT_PLAYLIST_ERROR_DUPLICATION		= 2;
	public final static int RESULT_PLAYLIST_NONE_TOADD				= 3;
	public final static int RESULT_PLAYLIST_ERROR					= 4;
	public final static int RESULT_PLAYLIST_WAIT					= 5;
	public final static int RESULT_PLAYLIST_REARRANGE_SAME			= 6;
	public final static int RESULT_PLAYLIST_REARRANGE_FAIL			= 7;	
	
}
