/*
 * Builds two lookup tables keyed by list category: one holds item-action bit masks (SELECT_MENU_*)
 * and the other holds options-menu bit masks (MENU_*). The constructor fills both once, and their
 * contents depend on the ModelInfo checks made at that moment. getSelectMenu returns a stored
 * action mask unchanged, while getOptionsMenuMask also strips entries that need a non-empty list.
 * Callers test an entry by AND-ing its constant with the returned mask, and clearMenuMask removes
 * bits from such masks.
 */
package com.almero.app.music.list.component;

import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;

import java.util.HashMap;

public class MenuTable {
	
	/**
	 * Options-menu flags, one bit each, OR-ed together into the values of OptionsMenuMap. They
	 * reuse the same bit positions as the SELECT_MENU_* flags, so a mask from one family must only
	 * be tested with constants of that family.
	 */
	public static final int MENU_SELECT_SONG     = (0x1<<0);
	public static final int MENU_PLAY_ALL        = (0x1<<1);
	public static final int MENU_SEARCH          = (0x1<<2);
	public static final int MENU_SETTING         = (0x1<<3);
	public static final int MENU_HELP            = (0x1<<4);
	public static final int MENU_MAKE_PLAYLIST   = (0x1<<5);
	public static final int MENU_VIEW_SECRETBOX  = (0x1<<6);  
	public static final int MENU_MUSICBELL_RING  = (0x1<<7);
	public static final int MENU_SIMILARITY_SORT = (0x1<<8);
	public static final int MENU_UBOX_REFRESH    = (0x1<<9);
	public static final int MENU_SAVE_NOWPLAYING = (0x1<<10);
	
	/**
	 * No table entry built in this class includes bits 26 and 27, so they appear in a mask only if
	 * a caller adds them.
	 */
	public static final int MENU_SELECT_ALL      = (0x1<<26);
	public static final int MENU_DESELECT_ALL    = (0x1<<27);
	
	/**
	 * Item-action flags stored in QuickMenuMap. They are single bits but not in declaration order
	 * (PROPERTIES is 1<<9, SHARE_YOUTUBE is 1<<8), and 1<<11 is not assigned here, so compare only
	 * through the constants.
	 */
	public static final int SELECT_MENU_PLAY                  = (0x1<<0);
	public static final int SELECT_MENU_CART                  = (0x1<<1);
	public static final int SELECT_MENU_DELETE                = (0x1<<2);
	public static final int SELECT_MENU_REMOVE_FROM_PLAYLIST  = (0x1<<3);
	public static final int SELECT_MENU_DELETE_PLAYLIST       = (0x1<<4);
	public static final int SELECT_MENU_RENAME_PLAYLIST       = (0x1<<5);
	public static final int SELECT_MENU_SHARE                 = (0x1<<6);
	public static final int SELECT_MENU_SET_AS_RINGTONE       = (0x1<<7);
	public static final int SELECT_MENU_PROPERTIES            = (0x1<<9);
	public static final int SELECT_MENU_SHARE_YOUTUBE         = (0x1<<8);
	public static final int SELECT_MENU_MOVE_TO_LOCAL         = (0x1<<10);
	public static final int SELECT_MENU_UBOX_UPLOAD           = (0x1<<12);
	
	/**
	 * Category to action mask, filled by quickMenuInit. It is package-private, so other classes in
	 * this package can read or change it directly.
	 */
	HashMap<DefListCommon.CategoryType,Integer> QuickMenuMap = new HashMap<DefListCommon.CategoryType,Integer>();
	/**
	 * Category to options-menu mask, filled by optionsMenuInit and filtered per call by
	 * getOptionsMenuMask.
	 */
	HashMap<DefListCommon.CategoryType,Integer> OptionsMenuMap = new HashMap<DefListCommon.CategoryType,Integer>();
	
	/**
	 * The two init calls are independent; each clears and fills only its own map.
	 */
	public MenuTable(){
		quickMenuInit();
		optionsMenuInit();
	}
	
	/**
	 * Returns the stored action mask for the category, or 0 (no actions) when the category has no
	 * entry, is null, or the tables were cleared. Unlike getOptionsMenuMask, it applies no
	 * count-based filtering.
	 */
	public int getSelectMenu(DefListCommon.CategoryType category){
		Integer mask_L = QuickMenuMap.get(category);
		int mask = 0;
		if(mask_L != null)
			mask = mask_L.intValue(); 
		return mask;		
	}
	
	/**
	 * Starts from the stored options mask, or 0 for an unknown category. A pageCount at or below 0
	 * drops select, play-all and similarity sort. A realCount at or below 0 drops similarity sort,
	 * make-playlist, search and play-all.
	 */
	public int getOptionsMenuMask(DefListCommon.CategoryType category, int pageCount, int realCount, boolean isMediaScanning){
		Integer mask_L = OptionsMenuMap.get(category);
		int mask = 0;
		if(mask_L != null)
			mask = mask_L.intValue();
		
		if(pageCount <= 0)
			mask = mask & ~(MENU_SELECT_SONG | MENU_PLAY_ALL | MENU_SIMILARITY_SORT);
		
		// Example: CATEGORY_ALBUM stores 1|2|4|8|16 = 31. With pageCount 0 and realCount 5 the
		// result is 4|8|16 = 28, and with realCount 0 as well it is 8|16 = 24.
		if(realCount <= 0)
				mask = mask & ~(MENU_SIMILARITY_SORT | MENU_MAKE_PLAYLIST | MENU_SEARCH | MENU_PLAY_ALL);
		
		return mask;
	}
	
	/**
	 * XOR with all ones flips every bit of remove, so this equals origin & ~remove, the same as
	 * the int overload. For example, origin 0b1011 with remove 0b0010 gives 0b1001 (9). Bits in
	 * remove that are not set in origin have no effect.
	 */
	public static long clearMenuMask( long origin, long remove){
		return origin & (0xFFFFFFFFFFFFFFFFL ^ remove);
	}
	
	public static int clearMenuMask( int origin, int remove){
		return origin & ~remove;
	}
	
	/**
	 * Builds two base sets. Song rows use song_quick_menu = 1|2|64|128|256|512 = 963, and group
	 * rows such as album or artist use group_quick_menu = 1|2|64 = 67. Each category is then
	 * stored as a base set plus its own delete or remove action.
	 */
	private void quickMenuInit(){
		//Define and add Quick Menu
		int song_quick_menu = MenuTable.SELECT_MENU_PLAY
								| SELECT_MENU_CART
								| SELECT_MENU_SHARE
								| SELECT_MENU_SET_AS_RINGTONE
								| SELECT_MENU_SHARE_YOUTUBE
								| SELECT_MENU_PROPERTIES;
		
		int group_quick_menu = SELECT_MENU_PLAY
				| SELECT_MENU_CART
				| SELECT_MENU_SHARE;
		
		// The upload bit (1<<12 = 4096) joins both base sets before any put, so every category
		// built from them gets it (song rows become 5059). The UBOX and now-playing entries are
		// written out bit by bit and never get it.
		if(ModelInfo.isLGUPlus()){ // LGU 용 모델인 경우 UBOX UPLOAD를 추가해준다.
			song_quick_menu |= SELECT_MENU_UBOX_UPLOAD;
			group_quick_menu |= SELECT_MENU_UBOX_UPLOAD;
		}
		
		QuickMenuMap.clear();
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_SONG, song_quick_menu | SELECT_MENU_DELETE);
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_ALBUM, group_quick_menu | SELECT_MENU_DELETE);
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_ALBUM_SONG, song_quick_menu| SELECT_MENU_DELETE);
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_ARTIST, group_quick_menu | SELECT_MENU_DELETE);
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_ARTIST_SONG, song_quick_menu | SELECT_MENU_DELETE);
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_GENRE, group_quick_menu | SELECT_MENU_DELETE);
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_GENRE_SONG, song_quick_menu | SELECT_MENU_DELETE);
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_FOLDER, group_quick_menu | SELECT_MENU_DELETE);
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_FOLDER_SONG, song_quick_menu | SELECT_MENU_DELETE);
		// Playlist rows get delete-playlist and rename instead of the item delete.
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_PLAYLIST, group_quick_menu | MenuTable.SELECT_MENU_DELETE_PLAYLIST | SELECT_MENU_RENAME_PLAYLIST);
		// An explicit 0 means no actions, the same result an absent entry would give.
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_SHORTCUT, 0);
		// Songs inside a playlist, and favorites below, remove the entry from the list instead of
		// deleting the file, so SELECT_MENU_DELETE is absent.
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_PLAYLIST_SONG, song_quick_menu | SELECT_MENU_REMOVE_FROM_PLAYLIST);
		// Song set plus delete is 963|4 = 967; clearing 256 and 128 leaves 583, or 4679 when the
		// upload bit was added.
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_PODCAST, (song_quick_menu | SELECT_MENU_DELETE) & ~(SELECT_MENU_SHARE_YOUTUBE | SELECT_MENU_SET_AS_RINGTONE));
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_MOSTPLAYED, song_quick_menu | SELECT_MENU_DELETE);
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_FAVORITES, song_quick_menu | SELECT_MENU_REMOVE_FROM_PLAYLIST);
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_RECENTLY_ADDED, song_quick_menu | SELECT_MENU_DELETE);
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_SEARCH, song_quick_menu | SELECT_MENU_DELETE);
		// Lists the song bits one by one instead of using song_quick_menu, so now-playing has
		// remove-from-playlist but neither delete nor the upload bit.
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_NOWPLAYING, SELECT_MENU_PLAY | SELECT_MENU_CART | SELECT_MENU_REMOVE_FROM_PLAYLIST | SELECT_MENU_SHARE | SELECT_MENU_SET_AS_RINGTONE | SELECT_MENU_SHARE_YOUTUBE | SELECT_MENU_PROPERTIES);
		
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_UBOX, SELECT_MENU_PLAY | SELECT_MENU_CART | SELECT_MENU_SHARE_YOUTUBE | SELECT_MENU_PROPERTIES);
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_UBOX_SEARCH, SELECT_MENU_PLAY | SELECT_MENU_CART | SELECT_MENU_SHARE_YOUTUBE | SELECT_MENU_PROPERTIES);
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST, SELECT_MENU_PLAY | SELECT_MENU_CART | SELECT_MENU_DELETE_PLAYLIST | SELECT_MENU_RENAME_PLAYLIST);
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST_SONG, SELECT_MENU_PLAY | SELECT_MENU_CART | SELECT_MENU_REMOVE_FROM_PLAYLIST | SELECT_MENU_SHARE_YOUTUBE | SELECT_MENU_PROPERTIES);
		
		QuickMenuMap.put(DefListCommon.CategoryType.CATEGORY_SIMILARITY, song_quick_menu | SELECT_MENU_DELETE);
	}
		 
	/**
	 * Lists nested under a parent (artist, genre, folder and playlist songs and similar) use
	 * defaultSubMenu = 1|8 = 9, which is select plus settings.
	 */
	private void optionsMenuInit(){
		OptionsMenuMap.clear();
		int defaultSubMenu = MENU_SELECT_SONG | MENU_SETTING;
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_SONG, MENU_SELECT_SONG | MENU_SEARCH | MENU_SETTING | MENU_HELP | MENU_SIMILARITY_SORT);
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_ALBUM, MENU_SELECT_SONG | MENU_PLAY_ALL | MENU_SEARCH | MENU_SETTING | MENU_HELP);
		// Only album-song lists vary by model: when isHigherThanLOS() is true they also get
		// play-all (1|2|8 = 11), otherwise they get 9.
		if(ModelInfo.isHigherThanLOS()) {
			OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_ALBUM_SONG, MENU_SELECT_SONG | MENU_PLAY_ALL | MENU_SETTING);
		}else{
			OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_ALBUM_SONG, defaultSubMenu);
		}
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_ARTIST, MENU_SELECT_SONG | MENU_PLAY_ALL | MENU_SEARCH | MENU_SETTING | MENU_HELP);
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_ARTIST_SONG, defaultSubMenu);
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_GENRE, MENU_SELECT_SONG | MENU_PLAY_ALL | MENU_SEARCH | MENU_SETTING | MENU_HELP);
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_GENRE_SONG, defaultSubMenu);
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_FOLDER, MENU_SELECT_SONG | MENU_PLAY_ALL | MENU_SEARCH | MENU_SETTING | MENU_HELP);
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_FOLDER_SONG, defaultSubMenu);
		// Playlist views add make-playlist but not play-all.
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_PLAYLIST, MENU_SELECT_SONG | MENU_SEARCH | MENU_SETTING | MENU_HELP | MENU_MAKE_PLAYLIST);
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_PLAYLIST_SONG, defaultSubMenu);
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_PODCAST, defaultSubMenu);
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_MOSTPLAYED, defaultSubMenu);
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_FAVORITES, defaultSubMenu);
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_RECENTLY_ADDED, defaultSubMenu);
		
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST, MENU_SELECT_SONG | MENU_SEARCH | MENU_SETTING | MENU_HELP | MENU_MAKE_PLAYLIST);
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST_SONG, defaultSubMenu);
		// UBOX is the only category given refresh and the music-bell ring entry.
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_UBOX, MENU_UBOX_REFRESH | MENU_SELECT_SONG | MENU_SEARCH | MENU_SETTING | MENU_HELP | MENU_MUSICBELL_RING);
		
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_SIMILARITY, defaultSubMenu);
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_SEARCH, defaultSubMenu);
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_UBOX_SEARCH, defaultSubMenu);
		// A 0 entry makes getOptionsMenuMask return 0 for shortcuts whatever the counts.
		OptionsMenuMap.put(DefListCommon.CategoryType.CATEGORY_SHORTCUT, 0);
	}
	
	/**
	 * Empties both tables. The fill methods are private and run only from the constructor, so
	 * afterwards this instance answers 0 for every category.
	 */
	public void clear(){
		QuickMenuMap.clear();
		OptionsMenuMap.clear();
	}
}
