/*
 * Maps sort-type codes to bit masks that say which options-menu items and which quick-menu items
 * are enabled. Options items use int bit flags and quick items use long bit flags. Both maps are
 * filled once by the constructor. Lookups return 0 for unknown sort types, and
 * getOptionsMenuMask() also clears items that need content when the list is empty. The
 * clearMenuMask overloads remove bits from a mask.
 */
package com.almero.app.music.utils;

import com.almero.app.music.common.Global;

import java.util.HashMap;

public class MenuTable {
	
	/**
	 * Each MENU_ constant has a single bit, so they combine with | and are tested with &. For
	 * example, MENU_PLAYALL | MENU_DELETE is 6.
	 */
	public static final int MENU_SHOP_MUSIC = 1;
    public static final int MENU_PLAYALL = 2;
    public static final int MENU_DELETE = 4;
    public static final int MENU_NEW_PLAYLIST = 8;
    public static final int MENU_ADD_TRACKS = 0x10;
    public static final int MENU_REMOVE_TRACKS = 0x20;
    public static final int MENU_RENAME_PLAYLIST = 0x40;
    public static final int MENU_REARRANGE = 0x80;
    public static final int MENU_EQUALIZER_SETTINGS = 0x100;
    public static final int MENU_SAVE_AS_PLAYLIST = 0x200;
    public static final int MENU_ACTION_ITEM_SEARCH = 1024; //actionbar search
    public static final int MENU_ACTION_ITEM_NOWPLAYING = 2048; // actionbar nowplaying
    public static final int MENU_SELECT_SHARE = 4096;
    public static final int MENU_ADD_NOWPLAYING = 8192; 
    public static final int MENU_UBOX_REFRESH = 0x4000;
    public static final int MENU_VIEW_SAFEBOX = 0x8000;
    public static final int MENU_EXPORT_TO_SAFEBOX = 0x10000;
    public static final int MENU_SAFEBOX_EXPORT_MUSIC = 0x20000;
    public static final int MENU_SAFEBOX_IMPORT_MUSIC = 0x40000;
    public static final int MENU_SIMILARTY_CHECK = 0x80000;
    public static final int MENU_MUSIC_LIFE = 0x100000;
    public static final int MENU_STREAM_BEAM = 0x200000;
    /**
     * Bits 0x400000 to 0x2000000 are not assigned; the select flags start at bit 26.
     */
    public static final int MENU_SELECT_ALL = 0x4000000;
    public static final int MENU_DESELECT_ALL = 0x8000000;
	
	/**
	 * Each shift is done on an int and then widened to long, which holds up to bit 30; a bit at 31
	 * or above would need 1L.
	 */
	public static final long QUICK_MENU_GROUP_PLAY =		(1 << 0);
	public static final long QUICK_MENU_GROUP_DELETE =		(1 << 1);
	public static final long QUICK_MENU_SET_AS_RINGTONE =	(1 << 2);
	public static final long QUICK_MENU_ADD_TO_PLAYLIST =	(1 << 3);
	public static final long QUICK_MENU_ADD_TO_NOWPLAYING =	(1 << 4);
	public static final long QUICK_MENU_REMOVE =			(1 << 5);
	public static final long QUICK_MENU_SEND =				(1 << 6);
	public static final long QUICK_MENU_DELETE = 			(1 << 7);	
	public static final long QUICK_MENU_PROPERTIES =		(1 << 8);
	public static final long QUICK_MENU_START_ADD_PLAYLIST =				(1 << 9);
	public static final long QUICK_MENU_START_REMOVE_PLAYLIST =				(1 << 10);
	public static final long QUICK_MENU_RENAME =			(1 << 11);
	public static final long QUICK_MENU_REARRANGE = 		(1 << 12);
	public static final long QUICK_MENU_CLOUD_DOWNLOAD = 		(1 << 13);	
	public static final long QUICK_MENU_SHARE_ONLINE =		 (1 << 14);
	public static final long QUICK_MENU_TO_SAFEBOX = (1 << 15);
	public static final long QUICK_MENU_FROM_SAFEBOX = (1 << 16);
	public static final long QUICK_MENU_SHARE_MEDIALINK =		 (1 << 17);
	
	/**
	 * Keys are the _sortType codes that callers pass in; values are the masks built in the init
	 * methods.
	 */
	HashMap<Integer, Long> QuickMenuMap = new HashMap<Integer, Long>();
	HashMap<Integer, Integer> OptionsMenuMap = new HashMap<Integer, Integer>();
	/**
	 * The 17 single-bit values from 1 to 0x10000, matching quick-menu bits 0 through 16.
	 */
	public long[] arrAllQuickMenus = {1,2,4,8,0x10, 0x20, 0x40, 0x80,
											0x100, 0x200, 0x400, 0x800, 0x1000, 0x2000, 0x4000, 0x8000,
										    0x10000};
    
	/**
	 * Returns the stored mask, or 0 when the sort type has no entry; isMediaScanning does not
	 * affect the result.
	 */
	public long getQuickMenuMask(int _sortType, boolean isMediaScanning)
	{
		long _mask = 0L;
		
		Long mask_L = QuickMenuMap.get(_sortType);
		if(mask_L != null)
			_mask = mask_L;
		return _mask;
	}
	
	/**
	 * Starts from the stored mask (0 if absent) and then strips items by count. For sort type 20
	 * with realCount 0, it clears new playlist, search, share, export to safebox and music life
	 * from the song-tab mask.
	 */
	public int getOptionsMenuMask(int _sortType, int pageCount, int realCount, boolean isMediaScanning)
	{
		Integer _mask = 0;
		
		Integer mask_L = OptionsMenuMap.get(_sortType);
		if(mask_L != null)
			_mask = mask_L;
		// With no pages, items that act on existing content are removed: play all, delete, share,
		// both exports and the similarity check.
		if(pageCount <= 0)
			_mask = clearMenuMask(_mask,MENU_PLAYALL|MENU_DELETE|MENU_SELECT_SHARE|MENU_EXPORT_TO_SAFEBOX|MENU_SAFEBOX_EXPORT_MUSIC|MENU_SIMILARTY_CHECK);
		if(realCount <= 0)
			_mask = clearMenuMask(_mask,MENU_NEW_PLAYLIST|MENU_ACTION_ITEM_SEARCH|MENU_SELECT_SHARE|MENU_EXPORT_TO_SAFEBOX|MENU_MUSIC_LIFE);
		
		
		return _mask;
	}
	
	public static long clearMenuMask(long origin, long remove)
	{
		// XOR with all ones gives the complement of remove. For origin 0b1011 and remove 0b0010
		// the result is 0b1001.
		return (origin & (0xffffffffffffffffL ^ remove));
	}
	public static int clearMenuMask(int origin, int remove)
	{
		return (origin & (~remove));
	}
	//clearWhenRemovedPlaylist remove Quick Menu
	public static long clearWhenRemovedPlaylist(long orgMask)
	{
		// Removes ringtone, add to playlist, add to now playing, send and properties, and keeps
		// all other bits.
		return (orgMask & ~(QUICK_MENU_SET_AS_RINGTONE | QUICK_MENU_ADD_TO_PLAYLIST | QUICK_MENU_ADD_TO_NOWPLAYING | QUICK_MENU_SEND | QUICK_MENU_PROPERTIES));
	}
    
	private void quickMenuInit()
	{    	
		// This mask is shared by every song-list sort type below.
		final long song_quick_menu = (MenuTable.QUICK_MENU_SET_AS_RINGTONE |
        MenuTable.QUICK_MENU_ADD_TO_PLAYLIST|
        MenuTable.QUICK_MENU_ADD_TO_NOWPLAYING|					
        MenuTable.QUICK_MENU_SEND|
        MenuTable.QUICK_MENU_DELETE|
        MenuTable.QUICK_MENU_PROPERTIES|
        MenuTable.QUICK_MENU_SHARE_ONLINE|
        MenuTable.QUICK_MENU_TO_SAFEBOX|
        MenuTable.QUICK_MENU_SHARE_MEDIALINK);
		final long group_quick_menu = (QUICK_MENU_GROUP_PLAY | QUICK_MENU_GROUP_DELETE | QUICK_MENU_ADD_TO_PLAYLIST
				| QUICK_MENU_ADD_TO_NOWPLAYING | QUICK_MENU_TO_SAFEBOX | QUICK_MENU_SHARE_MEDIALINK);
		final long playlist_quick_menu = (QUICK_MENU_GROUP_PLAY | QUICK_MENU_GROUP_DELETE | QUICK_MENU_ADD_TO_NOWPLAYING
				| QUICK_MENU_START_ADD_PLAYLIST | QUICK_MENU_START_REMOVE_PLAYLIST | QUICK_MENU_RENAME | QUICK_MENU_REARRANGE);
		final long ubox_quick_menu = (QUICK_MENU_ADD_TO_PLAYLIST | QUICK_MENU_ADD_TO_NOWPLAYING
				| QUICK_MENU_PROPERTIES | QUICK_MENU_SHARE_ONLINE);
		// Only delete, properties and move-out-of-safebox are offered for sort types 38 and 39.
		final long safebox_quick_menu = (QUICK_MENU_DELETE | QUICK_MENU_PROPERTIES | QUICK_MENU_FROM_SAFEBOX);

		// Clearing first means a repeated init replaces the entries instead of mixing old and new
		// ones.
		QuickMenuMap.clear();
		QuickMenuMap.put(1, song_quick_menu);
		QuickMenuMap.put(2, group_quick_menu);
		QuickMenuMap.put(20, song_quick_menu);
		QuickMenuMap.put(3, group_quick_menu);
		QuickMenuMap.put(21, song_quick_menu);
		QuickMenuMap.put(4, group_quick_menu);
		QuickMenuMap.put(22, song_quick_menu);
		QuickMenuMap.put(5, group_quick_menu);
		QuickMenuMap.put(24, song_quick_menu);
		// Key 6 gets the playlist mask plus to-safebox and share medialink, while key 11 gets the
		// plain playlist mask.
		QuickMenuMap.put(6, playlist_quick_menu | QUICK_MENU_TO_SAFEBOX | QUICK_MENU_SHARE_MEDIALINK);
		QuickMenuMap.put(35, QUICK_MENU_START_ADD_PLAYLIST | QUICK_MENU_START_REMOVE_PLAYLIST | QUICK_MENU_RENAME);
		QuickMenuMap.put(23, QUICK_MENU_SET_AS_RINGTONE | QUICK_MENU_ADD_TO_PLAYLIST | QUICK_MENU_ADD_TO_NOWPLAYING
				| QUICK_MENU_REMOVE | QUICK_MENU_SEND | QUICK_MENU_DELETE | QUICK_MENU_PROPERTIES
				| QUICK_MENU_SHARE_ONLINE | QUICK_MENU_TO_SAFEBOX);
		QuickMenuMap.put(7, QUICK_MENU_GROUP_PLAY | QUICK_MENU_ADD_TO_PLAYLIST | QUICK_MENU_ADD_TO_NOWPLAYING
				| QUICK_MENU_TO_SAFEBOX | QUICK_MENU_SHARE_MEDIALINK);
		QuickMenuMap.put(25, song_quick_menu);
		QuickMenuMap.put(29, song_quick_menu);
		QuickMenuMap.put(34, song_quick_menu);
		QuickMenuMap.put(33, song_quick_menu);
		QuickMenuMap.put(32, song_quick_menu);
		QuickMenuMap.put(9, QUICK_MENU_SET_AS_RINGTONE | QUICK_MENU_ADD_TO_PLAYLIST | QUICK_MENU_REMOVE
				| QUICK_MENU_PROPERTIES | QUICK_MENU_SHARE_ONLINE);
		QuickMenuMap.put(10, ubox_quick_menu);
		QuickMenuMap.put(30, ubox_quick_menu);
		QuickMenuMap.put(11, playlist_quick_menu);
		QuickMenuMap.put(36, QUICK_MENU_ADD_TO_NOWPLAYING | QUICK_MENU_REMOVE | QUICK_MENU_PROPERTIES
				| QUICK_MENU_SHARE_ONLINE);
		QuickMenuMap.put(38, safebox_quick_menu);
		QuickMenuMap.put(39, safebox_quick_menu);
		QuickMenuMap.put(40, song_quick_menu);

	}
	private void optionsMenuInit()
	{    	
		OptionsMenuMap.clear();
		final int mActionBarMenu = MenuTable.MENU_ACTION_ITEM_NOWPLAYING | MenuTable.MENU_ACTION_ITEM_SEARCH
				| MenuTable.MENU_EQUALIZER_SETTINGS;
		// The song-tab mask includes the action-bar items through mActionBarMenu.
		final int mTabSongMenu = MENU_STREAM_BEAM | MENU_MUSIC_LIFE | MENU_EXPORT_TO_SAFEBOX | MENU_VIEW_SAFEBOX
				| MENU_SELECT_SHARE | MENU_NEW_PLAYLIST | MENU_DELETE | mActionBarMenu;
		// The group tabs add play all on top of the song-tab mask.
		final int mTabGroupMenu = mTabSongMenu | MENU_PLAYALL;
		int mShopMusic = 0;
		// The shop bit is added only when Global.isLGUPlus() is true at construction time, and the
		// result is fixed into the map from then on.
		if(Global.isLGUPlus())
			mShopMusic |= MenuTable.MENU_SHOP_MUSIC;

		OptionsMenuMap.put(1, mTabGroupMenu | MENU_SIMILARTY_CHECK | mShopMusic);
		OptionsMenuMap.put(2, mTabGroupMenu | mShopMusic);
		OptionsMenuMap.put(20, mTabSongMenu);
		OptionsMenuMap.put(3, mTabGroupMenu | mShopMusic);
		OptionsMenuMap.put(21, mTabSongMenu);
		OptionsMenuMap.put(4, mTabGroupMenu | mShopMusic);
		OptionsMenuMap.put(22, mTabSongMenu);
		OptionsMenuMap.put(5, mTabGroupMenu | mShopMusic);
		OptionsMenuMap.put(24, mTabSongMenu);
		OptionsMenuMap.put(6, MENU_EXPORT_TO_SAFEBOX | MENU_VIEW_SAFEBOX | mActionBarMenu | MENU_NEW_PLAYLIST | MENU_DELETE | mShopMusic);
		OptionsMenuMap.put(23, mActionBarMenu | MENU_REARRANGE | MENU_RENAME_PLAYLIST | MENU_REMOVE_TRACKS | MENU_ADD_TRACKS);
		OptionsMenuMap.put(34, mTabGroupMenu);
		OptionsMenuMap.put(33, mShopMusic | mActionBarMenu | MENU_PLAYALL);
		OptionsMenuMap.put(32, mTabGroupMenu);
		OptionsMenuMap.put(11, mShopMusic | mActionBarMenu | MENU_NEW_PLAYLIST | MENU_DELETE);
		OptionsMenuMap.put(10, mShopMusic | MENU_UBOX_REFRESH | mActionBarMenu | MENU_NEW_PLAYLIST | MENU_PLAYALL);
		OptionsMenuMap.put(7, MENU_MUSIC_LIFE | MENU_EXPORT_TO_SAFEBOX | MENU_VIEW_SAFEBOX | mActionBarMenu | MENU_NEW_PLAYLIST | MENU_PLAYALL | mShopMusic);
		OptionsMenuMap.put(25, mTabSongMenu);
		OptionsMenuMap.put(8, mActionBarMenu | mShopMusic);
		// Sort types 26, 27 and 28 get play all only when Global.isSKTelecom() is true.
		boolean isPlayAllEnable = Global.isSKTelecom();
		OptionsMenuMap.put(26, (isPlayAllEnable ? MENU_PLAYALL : 0) | mActionBarMenu);
		OptionsMenuMap.put(28, (isPlayAllEnable ? MENU_PLAYALL : 0) | mActionBarMenu);
		OptionsMenuMap.put(27, (isPlayAllEnable ? MENU_PLAYALL : 0) | mActionBarMenu);
		OptionsMenuMap.put(9, mShopMusic | MENU_ADD_NOWPLAYING | MENU_SAVE_AS_PLAYLIST);
		OptionsMenuMap.put(35, MENU_NEW_PLAYLIST);
		OptionsMenuMap.put(40, MENU_SELECT_SHARE | MENU_ACTION_ITEM_NOWPLAYING | MENU_DELETE);
		OptionsMenuMap.put(38, MENU_SAFEBOX_IMPORT_MUSIC | MENU_SAFEBOX_EXPORT_MUSIC | MENU_ACTION_ITEM_SEARCH | MENU_DELETE);
		OptionsMenuMap.put(29, MENU_EXPORT_TO_SAFEBOX | MENU_SELECT_SHARE | MENU_ACTION_ITEM_NOWPLAYING | MENU_DELETE);
		OptionsMenuMap.put(30, MENU_ACTION_ITEM_NOWPLAYING);
		OptionsMenuMap.put(39, MENU_SAFEBOX_EXPORT_MUSIC | MENU_DELETE);
	}
	/**
	 * After clear() every lookup returns 0, and only a new MenuTable fills the maps again.
	 */
	public void clear()
	{
		QuickMenuMap.clear();
		OptionsMenuMap.clear();		
	}
    public MenuTable(){
    	quickMenuInit();
    	optionsMenuInit();
    }

}
