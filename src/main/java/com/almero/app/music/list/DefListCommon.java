/*
 * Shared constants and enums for the music list screens: intent extra keys, activity request and
 * result codes, preference keys, negative list IDs and bit-style search flags, plus enums for list
 * mode, picking action, content source, hierarchy and category. CategoryType carries most of the
 * logic. Its predicate methods sort its 28 constants into overlapping sets, and getChild and
 * getParent move between a group list and its song list. getAdapterType picks the adapter kind,
 * while getGroupID reads a group key from a cursor row and getGroupName turns a group ID into a
 * display name through DBInterfaceCommon. ListModeType, PickingSelectModeType and CategoryType can
 * be rebuilt from an int through fromOrdinal, so the sender and the reader of an ordinal must
 * share the same constant order.
 */
package com.almero.app.music.list;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.almero.app.music.R;
import com.almero.app.music.db.PanMediaStore;
import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.db.DBInterfaceCommon;

import java.util.EnumSet;

/**
 * Every field in this interface is implicitly public, static and final, so none of these values
 * can be reassigned at runtime and the written modifiers change nothing. The nested enums are
 * likewise implicitly public and static.
 */
public interface DefListCommon {
	
	/**
	 * The request codes 1000, 1001 and 1002 are distinct, so a single onActivityResult handler can
	 * tell which of these launches returned.
	 */
	public static int ACTIVITY_REQUEST_FINGERPRINT_FOR_TRANSFER = 1000;
	public static int ACTIVITY_REQUEST_FINGERPRINT_FOR_ENTRANCE = 1001;
	
	public static int ACTIVITY_REQUESTCODE_FROM_MOVE_TO_FOLDER = 1002;
	
	/**
	 * The outcome codes are 0 for success, 1 for fail and 2 for cancel; the receiving side must
	 * compare against these constants.
	 */
	public static int ACTIVITY_RESULT_CODE_CANCEL	= 2;
	public static int ACTIVITY_RESULT_CODE_FAIL			= 1;
	public static int ACTIVITY_RESULT_CODE_SUCCESS 		= 0;
	
	/**
	 * Each extra key must match exactly between the code that puts the extra and the code that
	 * reads it. A changed string makes the reader get its default value rather than fail.
	 */
	public static String EXTRAS_KEY_LIST_ID				= "com.almero.app.music.extras.listID";
	public static String EXTRAS_KEY_TARGET_PLAYLIST_ID	= "com.almero.app.music.extras.targetPlaylistID";
	public static String EXTRAS_KEY_TARGET_PLAYLIST_NAME= "com.almero.app.music.extras.targetPlaylistName";
	public static String EXTRAS_KEY_ADDING_GROUPID		= "com.almero.app.music.extras.addingGroupID";
	public static String EXTRAS_KEY_TARGET_MEDIA_ID		= "com.almero.app.music.extras.targetMediaID";
	public static String EXTRAS_KEY_EDITMODE				= "com.almero.app.music.extras.editMode";
	public static String EXTRAS_KEY_ORIENTATION			= "com.almero.app.music.extras.orientation";
	public static String EXTRAS_KEY_NOWPLAYING_REARRANGE_FLAG = "com.almero.app.music.extras.editingPlaylistName";
	public static String EXTRAS_KEY_SEARCH_MODE			= "com.almero.app.music.extras.searchMode";
	public static String EXTRAS_KEY_SEARCH_FROM_PLAYBACK= "com.almero.app.music.extras.searchFromPlayback";
	public static String EXTRAS_KEY_PICKER_MODE			= "com.almero.app.music.extras.pickerMode";
	public static String EXTRAS_KEY_CATEGORY			= "com.almero.app.music.extras.category";
	public static String EXTRAS_KEY_CATEGORY_SELECTED_LIST= "com.almero.app.music.extras.category.selected.list";
	public static String EXTRAS_KEY_TARGET_CATEGORY		= "com.almero.app.music.extras.targetCategory";
	public static String EXTRAS_KEY_BUNDLE				= "com.almero.app.music.extras.bundle";
	public static String EXTRAS_KEY_PAGE_INFO			= "com.almero.app.music.extras.mPageInfo";
	public static String EXTRAS_KEY_PLAYBACK_LIST		= "com.almero.app.music.extras.playback.list";
	public static String EXTRAS_KEY_PLAYBACK_POSITION	= "com.almero.app.music.extras.playback.position";
	public static String EXTRAS_KEY_PLAYBACK_MODE		= "com.almero.app.music.extras.playback.mode";
	public static String EXTRAS_KEY_LIST_INFO			= "com.almero.app.music.extras.listinfo";
	public static String EXTRAS_KEY_NOWPLAYING_LIST_VIEWSTATE = "com.almero.app.music.extras.nowplayinglist.viewstate";
	
	public static String EXTRAS_KEY_SEARCH_CNTS_TYPE		= "com.almero.app.music.extras.searchCntsType";
	/**
	 * These keys use the "extra." prefix rather than "extras.", so they must be copied exactly and
	 * not rebuilt from the other keys' pattern.
	 */
	public static String EXTRAS_KEY_FOLDER_NAME			= "com.almero.app.music.extra.foldername";
	public static String EXTRAS_KEY_MOVE_FOLDER_GROUPID	= "com.almero.app.music.extra.move.folder.groupid";
	public static String EXTRAS_KEY_MOVE_FOLDER_FOLDERNAME= "com.almero.app.music.extra.move.folder.foldername";
	public static String EXTRAS_KEY_MOVE_FOLDER_RESULT_TYPE= "com.almero.app.music.extra.move.folder.result.type";
	public static String EXTRAS_KEY_SUBACTIVITY_ROTATION_GROUPID	= "com.almero.app.music.extras.subactivity.rotation.groupid";
	
	public static String EXTRAS_KEY_ADDIONAL_ACTION	= "com.almero.app.music.extras.addtionalAction";
	
	// Preference : saved floating hint layer
	public static String PREFERENCE_KEY_HINT_VISIBLE_NORMAL		= "com.almero.app.music.preference.hint.show";
	/**
	 * Separate from PREFERENCE_KEY_HINT_VISIBLE_NORMAL, so the now-playing hint is shown or hidden
	 * independently of the normal lists.
	 */
	public static String PREFERENCE_KEY_HINT_VISIBLE_NOWPLAYING	= "com.almero.app.music.preference.hint.show.nowplaying";
	
	// Preference : saved category
	public static String PREFERENCE_KEY_CATEGORY		= "com.almero.app.music.preference.category";
	public static String PREFERENCE_KEY_PLAYSTATE		= "com.almero.app.music.preference.playstate";
	
	/**
	 * Two distinct touch-lock values, 1 for item clicks and 2 for selectable functions.
	 */
	public static int TOUCHLOCK_ON_ITEM_CLICK			= 1;
	public static int TOUCHLOCK_SELECTABLE_FUNTION		= 2;
	
	/**
	 * Negative IDs mark special list entries. getGroupID returns PODCASTS_ID, RECENTLYADDED_ID,
	 * FAVORITE_ID and MOSTPLAYED_ID as strings instead of reading a cursor; for example,
	 * CATEGORY_FAVORITES yields "-6".
	 */
	public static int ADD_NOWPLAYING_ID					= -101;
	
	public static int PLAYALL_SHORTCUT_ID				= -100;
	public static int RECENTLYADDED_ID					= -4;
	public static int FAVORITE_ID						= -6;
	public static int PODCASTS_ID						= -3;
	public static int MOSTPLAYED_ID						= -5;
	
	public static int RECENTLY_ADDED_WEEK				= 2;	// Week
	public static int SHARE_MAX_COUNT					= 500;
	
	/**
	 * QUERY_ALL (3) is numerically QUERY_MAIN | QUERY_SUB (1 | 2).
	 */
	public static int QUERY_MAIN						= 1;
	public static int QUERY_SUB							= 2;
	public static int QUERY_ALL							= 3;
	public static int QUERY_DIVIDER_COUNT				= 500;
	
	/**
	 * Title, album and artist are single bits (1, 2 and 4), and SEARCHMODE_ALL (7) is their OR.
	 * SEARCHMODE_ONLINE (8) is a fourth bit outside that mask, so a value of 7 does not include
	 * online search.
	 */
	public static int SEARCHMODE_TITLE					= 1;
	public static int SEARCHMODE_ALBUM					= 2;
	public static int SEARCHMODE_ARTIST					= 4;
	public static int SEARCHMODE_ALL					= 7;
	public static int SEARCHMODE_ONLINE					= 8;
	
	public static int PICK_FOLDER_TYPE_SELECT_OLD		= 1;
	public static int PICK_FOLDER_TYPE_SELECT_NEW		= 2;
	
	public static int UPLUSBOX_ID                   = -102;
	public static int MAKE_AND_ADD_PLAYLIST_ID      = -103;
	
	/**
	 * Only SELECTABLE_PICKER reports isPickingEditMode, both SELECTABLE and SELECTABLE_PICKER
	 * report isSelectable, and NORMAL reports neither.
	 */
	public static enum ListModeType {
		NORMAL,
		SELECTABLE,
		SELECTABLE_PICKER;

		/**
		 * Ordinal-to-constant table, filled once in the static initializer, which runs after all
		 * constants have been constructed.
		 */
		private static final SparseArray<ListModeType> mSparseArrayOrdinal;

		static {
			mSparseArrayOrdinal = new SparseArray<ListModeType>();
			for (ListModeType modeType : EnumSet.allOf(ListModeType.class)) {
				mSparseArrayOrdinal.put(modeType.ordinal(), modeType);
			}
		}
		
		/**
		 * SparseArray.get returns null for an absent key, so an ordinal outside 0..2 (for example
		 * 3) yields null and callers must handle it. Reordering the constants changes which mode a
		 * stored ordinal maps to.
		 */
		public static ListModeType fromOrdinal(int ordinal) {
			return mSparseArrayOrdinal.get(ordinal);
		}
		
		public boolean isPickingEditMode() {
			boolean result = false;
			switch (this) {
			case SELECTABLE_PICKER :
				result = true;
				break;
			}
			return result;
		}
		
		public boolean isSelectable() {
			boolean result = false;
			switch (this) {
			case SELECTABLE:
			case SELECTABLE_PICKER:
				result = true;
				break;
			}
			return result;
		}
		
		/**
		 * Each branch returns the same text as name(). The empty initial value is reached only by
		 * a constant that has no case here.
		 */
		public String toString() {
			String mode = "";
			switch (this) {
			case NORMAL :
				mode = "NORMAL";
				break;
			case SELECTABLE :
				mode = "SELECTABLE";
				break;
			case SELECTABLE_PICKER :
				mode = "SELECTABLE_PICKER";
				break;
			}
			return mode;
		}
	};
	
	/**
	 * Names the action that a picking list performs once items are chosen; NONE is the last
	 * constant, with ordinal 7.
	 */
	public static enum PickingSelectModeType {
		ADD_PLAYLIST,
		MAKE_AND_ADD_PLAYLIST,
		ADD_TO_FAVORITES,
		SECRETBOX_IMPORT,
		ADD_TO_NEW_FOLDER,
		ADD_TO_NEW_FOLDER_NO_PICK,
		MOVE_TO_OTHER_FOLDER,
		NONE;

		/**
		 * Built the same way as the ListModeType table, and it covers ordinals 0 to 7.
		 */
		private static final SparseArray<PickingSelectModeType> mSparseArrayOrdinal;

		static {
			mSparseArrayOrdinal = new SparseArray<PickingSelectModeType>();
			for (PickingSelectModeType modeType : EnumSet.allOf(PickingSelectModeType.class)) {
				mSparseArrayOrdinal.put(modeType.ordinal(), modeType);
			}
		}
		
		/**
		 * Each of the eight branches returns the constant's own name, matching name().
		 */
		public String toString() {
			String mode = "";
			switch (this) {
			case ADD_PLAYLIST :
				mode = "ADD_PLAYLIST";
				break;
			case MAKE_AND_ADD_PLAYLIST :
				mode = "MAKE_AND_ADD_PLAYLIST";
				break;
			case ADD_TO_FAVORITES :
				mode = "ADD_TO_FAVORITES";
				break;
			case SECRETBOX_IMPORT :
				mode = "SECRETBOX_IMPORT";
				break;
			case ADD_TO_NEW_FOLDER:
				mode = "ADD_TO_NEW_FOLDER";
				break;
			case ADD_TO_NEW_FOLDER_NO_PICK:
				mode = "ADD_TO_NEW_FOLDER_NO_PICK";
				break;
			case MOVE_TO_OTHER_FOLDER:
				mode = "MOVE_TO_OTHER_FOLDER";
				break;
			case NONE :
				mode = "NONE";
				break;
			}
			return mode;
		}

		/**
		 * Any ordinal outside 0..7 returns null, for example fromOrdinal(8).
		 */
		public static PickingSelectModeType fromOrdinal(int ordinal) {
			return mSparseArrayOrdinal.get(ordinal);
		}
	};
	
	/**
	 * Unlike the enums above, this type has no ordinal lookup; toString returns the same text as
	 * name() for all four constants.
	 */
	public static enum ContentsType {
		CONTENTS_TYPE_LOCAL,
		CONTENTS_TYPE_UBOX,
		CONTENTS_TYPE_NOWPLAYING,
		CONTENTS_TYPE_SECRET_BOX;
		
		public String toString() {
			String contentsType = "";
			switch (this) {
			case CONTENTS_TYPE_LOCAL :
				contentsType = "CONTENTS_TYPE_LOCAL";
				break;
			case CONTENTS_TYPE_UBOX :
				contentsType = "CONTENTS_TYPE_UBOX";
				break;
			case CONTENTS_TYPE_NOWPLAYING :
				contentsType = "CONTENTS_TYPE_NOWPLAYING";
				break;
			case CONTENTS_TYPE_SECRET_BOX :
				contentsType = "CONTENTS_TYPE_SECRET_BOX";
				break;
			}
			return contentsType;
		}
	};
	
	/**
	 * Three constants with no lookup table; each toString branch matches name().
	 */
	public static enum HierarchyType {
		HIERARCHY_GROUP,
		HIERARCHY_CHILD,
		HIERARCHY_ALONE;
		
		public String toString() {
			String type = "";
			switch (this) {
			case HIERARCHY_GROUP :
				type = "HIERARCHY_GROUP";
				break;
			case HIERARCHY_CHILD :
				type = "HIERARCHY_CHILD";
				break;
			case HIERARCHY_ALONE :
				type = "HIERARCHY_ALONE";
				break;
			}
			return type;
		}
		
	};
	
	/**
	 * 28 constants. Ordinals follow declaration order, so CATEGORY_SONG is 0 and
	 * CATEGORY_NOWPLAYING is 27; inserting a constant shifts every later ordinal.
	 */
	public static enum CategoryType {
		CATEGORY_SONG,
		CATEGORY_ALBUM,
		CATEGORY_ALBUM_SONG,
		CATEGORY_ARTIST,
		CATEGORY_ARTIST_SONG,
		CATEGORY_GENRE,
		CATEGORY_GENRE_SONG,
		CATEGORY_FOLDER,
		CATEGORY_FOLDER_SONG,
		CATEGORY_PLAYLIST,
		CATEGORY_PLAYLIST_SONG,
		CATEGORY_PODCAST,
		CATEGORY_RECENTLY_ADDED,
		CATEGORY_FAVORITES,
		CATEGORY_MOSTPLAYED,
		CATEGORY_SIMILARITY,
		CATEGORY_SHORTCUT,
		CATEGORY_UBOX,
		CATEGORY_UBOX_PLAYLIST,
		CATEGORY_UBOX_PLAYLIST_SONG,
		CATEGORY_UBOX_PLAYLIST_SONG_REARRANGE,
		CATEGORY_UBOX_SEARCH,				// search
		CATEGORY_SECRETBOX,
		CATEGORY_SECRETBOX_SEARCH,			// search
		CATEGORY_SEARCH,					// search
		CATEGORY_NOWPLAYING_REARRANGE,
		CATEGORY_NOWPLAYING_NONE_REARRANGE,
		CATEGORY_NOWPLAYING,
		;

		private static final SparseArray<CategoryType> mSparseArrayOrdinal;

		static {
			mSparseArrayOrdinal = new SparseArray<CategoryType>();
			for (CategoryType categoryType : EnumSet.allOf(CategoryType.class)) {
				mSparseArrayOrdinal.put(categoryType.ordinal(), categoryType);
			}
		}
		
		/**
		 * fromOrdinal(0) gives CATEGORY_SONG, and fromOrdinal(28) or any negative value gives
		 * null.
		 */
		public static CategoryType fromOrdinal(int ordinal) {
			return mSparseArrayOrdinal.get(ordinal);
		}

		/**
		 * Covers the secret box list and its search; the other two search categories are excluded.
		 */
		public boolean isSecretBox() {
			boolean result = false;
			switch (this) {
			case CATEGORY_SECRETBOX :
			case CATEGORY_SECRETBOX_SEARCH :
				result = true;
				break;
			}
			return result;
		}
		
		/**
		 * A narrower set than isUBoxCategory: it leaves out CATEGORY_UBOX_PLAYLIST and
		 * CATEGORY_UBOX_PLAYLIST_SONG_REARRANGE.
		 */
		public boolean isUBoxSongCategory() {
			boolean result = false;
			switch (this) {
			case CATEGORY_UBOX :
            case CATEGORY_UBOX_PLAYLIST_SONG :
            case CATEGORY_UBOX_SEARCH :
            	result = true;
	            break;
			}
			return result;
		}
		
		public boolean isUBoxCategory() {
			boolean result = false;
			switch (this) {
			case CATEGORY_UBOX :
            case CATEGORY_UBOX_PLAYLIST :
            case CATEGORY_UBOX_PLAYLIST_SONG :
            case CATEGORY_UBOX_PLAYLIST_SONG_REARRANGE :
            case CATEGORY_UBOX_SEARCH :
            	result = true;
	            break;
			}
			return result;
		}
		
		/**
		 * True for the three constants marked "search" in the declaration, which are also the ones
		 * getAdapterType maps to LIST_SEARCH_ADAPTER.
		 */
		public boolean isSearch() {
			boolean result = false;
			switch (this) {
            case CATEGORY_UBOX_SEARCH:
            case CATEGORY_SECRETBOX_SEARCH:
            case CATEGORY_SEARCH:
            	result = true;
            	break;
            }
			return result;
		}
		
		/**
		 * The eight top-level categories: the six local lists (song, album, artist, genre, folder,
		 * playlist) plus CATEGORY_UBOX and CATEGORY_UBOX_PLAYLIST.
		 */
		public boolean isTABActivity() {
			boolean result = false;
			switch (this) {
            case CATEGORY_SONG:
            case CATEGORY_ALBUM:
            case CATEGORY_ARTIST:
            case CATEGORY_GENRE:
            case CATEGORY_FOLDER:
            case CATEGORY_PLAYLIST:
            case CATEGORY_UBOX:
            case CATEGORY_UBOX_PLAYLIST:
            	result = true;
            	break;
            }
			return result;
		}
		
		/**
		 * The isTABActivity set plus the three now-playing categories.
		 */
		public boolean isNeedHintLayer() {
			boolean result = false;
			switch (this) {
            case CATEGORY_SONG:
            case CATEGORY_ALBUM:
            case CATEGORY_ARTIST:
            case CATEGORY_GENRE:
            case CATEGORY_FOLDER:
            case CATEGORY_PLAYLIST:
            case CATEGORY_UBOX:
            case CATEGORY_UBOX_PLAYLIST:
            case CATEGORY_NOWPLAYING_REARRANGE:
            case CATEGORY_NOWPLAYING_NONE_REARRANGE:
            case CATEGORY_NOWPLAYING:
            	result = true;
            	break;
            }
			return result;
		}
		
		/**
		 * Only the album's song list reports a visible sublist header.
		 */
		public boolean isSublistHeaderVisible() {
			boolean result = false;
			switch (this) {
            case CATEGORY_ALBUM_SONG:
            	result = true;
            	break;
            }
			return result;
		}
		
		/**
		 * The six group lists; each of them has a distinct child in getChild, and every other
		 * category maps to itself there.
		 */
		public boolean isGroup() {
			boolean result = false;
			switch (this) {
            case CATEGORY_ALBUM:
            case CATEGORY_ARTIST:
            case CATEGORY_GENRE:
            case CATEGORY_FOLDER:
            case CATEGORY_PLAYLIST:
            case CATEGORY_UBOX_PLAYLIST:
            	result = true;
            	break;
            }
			return result;
		}
		
		/**
		 * Song lists that sit under a group. It includes the four built-in lists (podcast,
		 * recently added, favorites, most played), which getParent places under CATEGORY_PLAYLIST.
		 */
		public boolean isGroupChild() {
			boolean result = false;
			switch (this) {
            case CATEGORY_ALBUM_SONG:
            case CATEGORY_ARTIST_SONG:
            case CATEGORY_GENRE_SONG:
            case CATEGORY_FOLDER_SONG:
            case CATEGORY_PLAYLIST_SONG:
            case CATEGORY_PODCAST:
            case CATEGORY_RECENTLY_ADDED:
            case CATEGORY_FAVORITES:
            case CATEGORY_MOSTPLAYED:
            case CATEGORY_UBOX_PLAYLIST_SONG:
            	result = true;
            	break;
            }
			return result;
		}
		
		/**
		 * The same as isGroupChild minus CATEGORY_PLAYLIST_SONG, CATEGORY_FAVORITES and
		 * CATEGORY_UBOX_PLAYLIST_SONG. All three of those also return true from
		 * isRemovingCategory.
		 */
		public boolean isNoneEmptyGroupChild() {
			boolean result = false;
			switch (this) {
            case CATEGORY_ALBUM_SONG:
            case CATEGORY_ARTIST_SONG:
            case CATEGORY_GENRE_SONG:
            case CATEGORY_FOLDER_SONG:
            case CATEGORY_PODCAST:
            case CATEGORY_RECENTLY_ADDED:
            case CATEGORY_MOSTPLAYED:
            	result = true;
            	break;
            }
			return result;
		}
		
		/**
		 * Starts at true, so any category not listed, including a newly added one, is treated as
		 * having audio IDs. The false set is the six isGroup categories plus CATEGORY_SHORTCUT.
		 */
		public boolean isHasAudioID() {
			boolean result = true;
			switch (this) {
			case CATEGORY_ALBUM:
			case CATEGORY_ARTIST:
			case CATEGORY_GENRE:
			case CATEGORY_FOLDER:
			case CATEGORY_PLAYLIST:
			case CATEGORY_SHORTCUT:
			case CATEGORY_UBOX_PLAYLIST:
				result = false;
				break;
			}
			return result;
		}
		
		/**
		 * Covers playlist members, favorites, UBOX playlist members and the three now-playing
		 * categories.
		 */
		public boolean isRemovingCategory() {
			boolean result = false;
			switch (this) {
			case CATEGORY_PLAYLIST_SONG:
			case CATEGORY_FAVORITES:
			case CATEGORY_UBOX_PLAYLIST_SONG:
			case CATEGORY_NOWPLAYING_REARRANGE:
			case CATEGORY_NOWPLAYING_NONE_REARRANGE:
			case CATEGORY_NOWPLAYING:
				result = true;
				break;
			}
			return result;
		}
		
		/**
		 * A non-group category returns itself, so repeated calls settle:
		 * CATEGORY_ALBUM.getChild().getChild() is CATEGORY_ALBUM_SONG.
		 */
		public CategoryType getChild() {
			CategoryType cChild = this;
			switch(this) {
			case CATEGORY_ALBUM :
				cChild = CATEGORY_ALBUM_SONG;
				break;
			case CATEGORY_ARTIST :
				cChild = CATEGORY_ARTIST_SONG;
				break;
			case CATEGORY_GENRE :
				cChild = CATEGORY_GENRE_SONG;
				break;
			case CATEGORY_FOLDER :
				cChild = CATEGORY_FOLDER_SONG;
				break;
			case CATEGORY_PLAYLIST :
				cChild = CATEGORY_PLAYLIST_SONG;
				break;
			case CATEGORY_UBOX_PLAYLIST :
				cChild = CATEGORY_UBOX_PLAYLIST_SONG;
				break;
			}
			return cChild;
		}
		
		/**
		 * The four built-in lists all map to CATEGORY_PLAYLIST, so a round trip is not an
		 * identity: CATEGORY_FAVORITES.getParent().getChild() gives CATEGORY_PLAYLIST_SONG.
		 * Categories that are not children return themselves.
		 */
		public CategoryType getParent() {
			CategoryType parent = this;
			switch(this) {
			case CATEGORY_ALBUM_SONG :
				parent = CATEGORY_ALBUM;
				break;
			case CATEGORY_ARTIST_SONG :
				parent = CATEGORY_ARTIST;
				break;
			case CATEGORY_GENRE_SONG :
				parent = CATEGORY_GENRE;
				break;
			case CATEGORY_FOLDER_SONG :
				parent = CATEGORY_FOLDER;
				break;
			case CATEGORY_PLAYLIST_SONG :
				parent = CATEGORY_PLAYLIST;
				break;
			case CATEGORY_PODCAST:
			case CATEGORY_RECENTLY_ADDED:
			case CATEGORY_FAVORITES:
			case CATEGORY_MOSTPLAYED:
				parent = CATEGORY_PLAYLIST;
				break;
			case CATEGORY_UBOX_PLAYLIST_SONG :
				parent = CATEGORY_UBOX_PLAYLIST;
				break;
			}
			return parent;
		}
		
		/**
		 * All 28 constants have a case, so the default throw is reached only by a constant added
		 * without a matching case. It throws IllegalAccessError, which is an Error rather than an
		 * Exception, so catch blocks for Exception will not stop it.
		 */
		public IAdapterCommon.AdapterType getAdapterType() {
			IAdapterCommon.AdapterType type = null;
			switch (this) {
            case CATEGORY_SONG:
            case CATEGORY_ARTIST:
            case CATEGORY_GENRE_SONG:
            case CATEGORY_FOLDER_SONG:
            case CATEGORY_FAVORITES:
            case CATEGORY_UBOX:
            	type = IAdapterCommon.AdapterType.INDEXED_LIST_ADAPTER;
            	break;
            case CATEGORY_ALBUM: // 앨범 목록
           		type = IAdapterCommon.AdapterType.GRID_ADAPTER;
            	break;
            case CATEGORY_ALBUM_SONG:
           		type = IAdapterCommon.AdapterType.ALBUMDETAIL_ADAPTER;
            	break;
            case CATEGORY_PODCAST:
			case CATEGORY_RECENTLY_ADDED:
			case CATEGORY_MOSTPLAYED:
            case CATEGORY_UBOX_PLAYLIST:
            case CATEGORY_UBOX_PLAYLIST_SONG:
            case CATEGORY_SECRETBOX:
           		type = IAdapterCommon.AdapterType.LIST_ADAPTER;
            	break;
            case CATEGORY_ARTIST_SONG:
            	type = IAdapterCommon.AdapterType.SEPARATER_ARTIST_ADAPTER;
            	break;
            // CATEGORY_GENRE and CATEGORY_FOLDER share LIST_ADAPTER with the earlier group, but
            // through their own case block.
            case CATEGORY_GENRE:
            case CATEGORY_FOLDER: // Genre and folder list
            	type = IAdapterCommon.AdapterType.LIST_ADAPTER;
            	break;
            case CATEGORY_PLAYLIST: // playlist list
            case CATEGORY_SHORTCUT: // shortcut list
            	type = IAdapterCommon.AdapterType.SEPARATER_PLAYLIST_ADAPTER;
            	break;
            case CATEGORY_PLAYLIST_SONG: // Playlist song
            case CATEGORY_UBOX_PLAYLIST_SONG_REARRANGE: // Rearrange
            case CATEGORY_NOWPLAYING_REARRANGE: // Rearrange. nowplaying list
            case CATEGORY_NOWPLAYING:
            	type = IAdapterCommon.AdapterType.REARRANGE_ADAPTER;
            	break;
            case CATEGORY_SIMILARITY:
            	type = IAdapterCommon.AdapterType.SEPARATER_SIMILARITY_ADAPTER;
            	break;
            case CATEGORY_UBOX_SEARCH:
            case CATEGORY_SECRETBOX_SEARCH:
            case CATEGORY_SEARCH:
            	type = IAdapterCommon.AdapterType.LIST_SEARCH_ADAPTER;
            	break;
            case CATEGORY_NOWPLAYING_NONE_REARRANGE:
            	type = IAdapterCommon.AdapterType.NONEREARRANGE_ADAPTER;
            	break;
            default :
				throw new IllegalAccessError(this + " is not implements ");
            }
			return type;
		}
		
		/**
		 * Four categories report a content observer: playlist members, similarity, the UBOX list
		 * and UBOX playlists.
		 */
		public boolean hasContentObserver() {
			boolean result = false;
			switch (this) {
			case CATEGORY_PLAYLIST_SONG :
			case CATEGORY_SIMILARITY :
			case CATEGORY_UBOX :
			case CATEGORY_UBOX_PLAYLIST:
				result = true;
				break;
			}
			return result;
		}
		
		/**
		 * The cursor must already sit on a row. Group lists read their own key column, while child
		 * lists read the parent key from the member row (album_id, artist_id, genre_id), so an
		 * album row and its songs yield the same ID. The four built-in lists ignore the cursor and
		 * return their negative ID; for example, CATEGORY_MOSTPLAYED yields "-5". Any other
		 * category throws IllegalArgumentException.
		 */
		public String getGroupID(Cursor cursor, Object lock) {
			// With a null lock the block locks a newly created object that no other thread holds,
			// so it serializes only callers that pass the same non-null lock.
			Object obj = lock;
			if (obj == null) {
				obj = new Object();
			}
			synchronized (obj) {
				switch (this) {
	            case CATEGORY_ALBUM:
	            	// getColumnIndex returns -1 when a column is absent, so the cursor's
	            	// projection must include the column named in each branch.
	            	return cursor.getString(cursor.getColumnIndex("_id"));
	            case CATEGORY_ALBUM_SONG:
	            	return cursor.getString(cursor.getColumnIndex("album_id"));
	            case CATEGORY_ARTIST:
	            	return cursor.getString(cursor.getColumnIndex("_id"));
	            case CATEGORY_ARTIST_SONG:
	            	return cursor.getString(cursor.getColumnIndex("artist_id"));
	            case CATEGORY_GENRE:
	            	return cursor.getString(cursor.getColumnIndex("_id"));
	            case CATEGORY_GENRE_SONG:
	            	return cursor.getString(cursor.getColumnIndex("genre_id"));
	            case CATEGORY_FOLDER:
	            	// The folder list and its song list both read bucket_id, unlike the other
	            	// pairs, which use _id for the group.
	            	return cursor.getString(cursor.getColumnIndex("bucket_id"));
	            case CATEGORY_FOLDER_SONG:
	            	return cursor.getString(cursor.getColumnIndex("bucket_id"));
	            case CATEGORY_PLAYLIST:
	            case CATEGORY_SHORTCUT:
	            case CATEGORY_UBOX_PLAYLIST:
	            	// The playlist column name depends on the category, so local and UBOX
	            	// playlists can read different columns through the same branch.
	            	return cursor.getString(cursor.getColumnIndex(PanMediaStore.PlayListWrapper.getColumnPlaylistID(this)));
	            case CATEGORY_PLAYLIST_SONG:
	            case CATEGORY_UBOX_PLAYLIST_SONG:
	            case CATEGORY_UBOX_PLAYLIST_SONG_REARRANGE:
	            	return cursor.getString(cursor.getColumnIndex(PanMediaStore.PlayListWrapper.getColumnPlaylistMemberPlaylistID(this)));
				case CATEGORY_PODCAST:
					return String.valueOf(DefListCommon.PODCASTS_ID);
				case CATEGORY_RECENTLY_ADDED:
					return String.valueOf(DefListCommon.RECENTLYADDED_ID);
				case CATEGORY_FAVORITES:
					return String.valueOf(DefListCommon.FAVORITE_ID);
				case CATEGORY_MOSTPLAYED:
					return String.valueOf(DefListCommon.MOSTPLAYED_ID);
				default:
	            	throw new IllegalArgumentException("Illegal Call category:" + this);
	            }
			}
		}
		
		/**
		 * Each group and its child share a branch, so CATEGORY_ALBUM and CATEGORY_ALBUM_SONG give
		 * the same name for the same groupID. The four built-in lists ignore groupID and return a
		 * string resource. Categories not listed, such as song, search, now playing, UBOX and
		 * shortcut, return an empty string.
		 */
		public String getGroupName(Context context, int groupID) {
			String groupName = "";
			switch (this) {
            case CATEGORY_ALBUM:
            case CATEGORY_ALBUM_SONG:
            	groupName = DBInterfaceCommon.getAlbumName(context, groupID);
            	break;
            case CATEGORY_ARTIST:
            case CATEGORY_ARTIST_SONG:
            	groupName = DBInterfaceCommon.getArtistName(context, groupID);
            	break;
            case CATEGORY_GENRE:
            case CATEGORY_GENRE_SONG:
            	groupName = DBInterfaceCommon.getGenreName(context, groupID);
            	break;
            case CATEGORY_FOLDER:
			case CATEGORY_FOLDER_SONG:
                // groupID is bucket_id
                groupName = DBInterfaceCommon.getBucketName(context, groupID);
                break;
            case CATEGORY_PLAYLIST:
            case CATEGORY_PLAYLIST_SONG:
            case CATEGORY_UBOX_PLAYLIST:
            case CATEGORY_UBOX_PLAYLIST_SONG:
            case CATEGORY_UBOX_PLAYLIST_SONG_REARRANGE:
            	// Only the playlist lookup receives the category itself, along with the context
            	// and the ID.
            	groupName = DBInterfaceCommon.getPlaylistName(this, context, groupID);
            	break;
            case CATEGORY_PODCAST:
            	groupName = context.getString(R.string.podcasts);
            	break;
            case CATEGORY_RECENTLY_ADDED:
            	groupName = context.getString(R.string.Recentlyadded);
            	break;
            case CATEGORY_FAVORITES:
            	groupName = context.getString(R.string.title_favorite);
            	break;
            case CATEGORY_MOSTPLAYED:
            	groupName = context.getString(R.string.MostPlayed);
            	break;
			}
			return groupName;
		}
		
		/**
		 * Starts at true, so only CATEGORY_SHORTCUT and CATEGORY_NOWPLAYING_REARRANGE lack select
		 * mode, and any constant added later supports it unless it is listed here.
		 */
		public boolean isSupportSelectMode() {
			boolean result = true;
			switch (this) {
			case CATEGORY_SHORTCUT :
			case CATEGORY_NOWPLAYING_REARRANGE :
				result = false;
				break;
			}
			return result;
		}
		
		/**
		 * Each of the 28 branches returns the same text as name(), so logs show the constant's
		 * identifier.
		 */
		public String toString() {
			String category = "";
			switch (this) {
			case CATEGORY_SONG :
				category = "CATEGORY_SONG";
				break;
			case CATEGORY_ALBUM :
				category = "CATEGORY_ALBUM";
				break;
			case CATEGORY_ALBUM_SONG :
				category = "CATEGORY_ALBUM_SONG";
				break;
			case CATEGORY_ARTIST :
				category = "CATEGORY_ARTIST";
				break;
			case CATEGORY_ARTIST_SONG :
				category = "CATEGORY_ARTIST_SONG";
				break;
			case CATEGORY_GENRE :
				category = "CATEGORY_GENRE";
				break;
			case CATEGORY_GENRE_SONG :
				category = "CATEGORY_GENRE_SONG";
				break;
			case CATEGORY_FOLDER :
				category = "CATEGORY_FOLDER";
				break;
			case CATEGORY_FOLDER_SONG :
				category = "CATEGORY_FOLDER_SONG";
				break;
			case CATEGORY_PLAYLIST :
				category = "CATEGORY_PLAYLIST";
				break;
			case CATEGORY_PLAYLIST_SONG :
				category = "CATEGORY_PLAYLIST_SONG";
				break;
			case CATEGORY_PODCAST :
				category = "CATEGORY_PODCAST";
				break;
			case CATEGORY_RECENTLY_ADDED :
				category = "CATEGORY_RECENTLY_ADDED";
				break;
			case CATEGORY_FAVORITES :
				category = "CATEGORY_FAVORITES";
				break;
			case CATEGORY_MOSTPLAYED :
				category = "CATEGORY_MOSTPLAYED";
				break;
			case CATEGORY_SIMILARITY :
				category = "CATEGORY_SIMILARITY";
				break;
			case CATEGORY_SHORTCUT :
				category = "CATEGORY_SHORTCUT";
				break;
			case CATEGORY_UBOX :
				category = "CATEGORY_UBOX";
				break;
			case CATEGORY_UBOX_PLAYLIST :
				category = "CATEGORY_UBOX_PLAYLIST";
				break;
			case CATEGORY_UBOX_PLAYLIST_SONG :
				category = "CATEGORY_UBOX_PLAYLIST_SONG";
				break;
			case CATEGORY_UBOX_SEARCH :
				category = "CATEGORY_UBOX_SEARCH";
				break;
			case CATEGORY_SECRETBOX :
				category = "CATEGORY_SECRETBOX";
				break;
			case CATEGORY_SECRETBOX_SEARCH :
				category = "CATEGORY_SECRETBOX_SEARCH";
				break;
			case CATEGORY_SEARCH :
				category = "CATEGORY_SEARCH";
				break;
			case CATEGORY_NOWPLAYING_REARRANGE :
				category = "CATEGORY_NOWPLAYING_REARRANGE";
				break;
			case CATEGORY_NOWPLAYING_NONE_REARRANGE:
				category = "CATEGORY_NOWPLAYING_NONE_REARRANGE";
				break;
			case CATEGORY_NOWPLAYING:
				category = "CATEGORY_NOWPLAYING";
				break;
			}
			return category;
		}
	};
}
