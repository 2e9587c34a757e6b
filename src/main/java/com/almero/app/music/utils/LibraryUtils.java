/*
 * Holds the shared constants and enums that describe the library's list screens: preference keys,
 * negative sentinel IDs, activity result and query codes, and search-mode bit flags. CategoryType
 * is the core type. Each list category answers a set of switch-based yes/no questions, maps to a
 * parent or child category, picks an adapter type, and reads a group ID from a cursor row or looks
 * up a group name. getGroupID and getGroupName together cover categories with real database
 * groups, where a column value or a database lookup is used, and fixed lists. For fixed lists,
 * getGroupID returns the negative constants declared here and getGroupName returns a string
 * resource. Three of the enums fill an ordinal-to-constant SparseArray once in a static block, so
 * fromOrdinal can turn a stored int back into a constant.
 */
package com.almero.app.music.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.almero.app.music.R;
import com.almero.app.music.db.PanMediaStore;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.db.DBInterfaceCommon;

import java.util.EnumSet;

public interface LibraryUtils {
	
	/**
	 * Fields in an interface are implicitly public, static and final, so these modifiers add
	 * nothing. These keys are plain strings, and each must stay unique so one stored value never
	 * overwrites another.
	 */
	public static final String PREFERENCE_KEY_CATEGORY = "com.almero.app.music.preference.category";
	public static final String PREFERENCE_KEY_PLAYSTATE = "com.almero.app.music.preference.playstate";
	public static final String PREFERENCE_KEY_HINT_VISIBLE_NOWPLAYING = "com.almero.app.music.preference.hint.show.nowplaying";
	public static final String PREFERENCE_KEY_HINT_VISIBLE_NORMAL = "com.almero.app.music.preference.hint.show";

	/**
	 * These action IDs occupy -100 to -103, which keeps them apart from the -3 to -6 group IDs
	 * below and from the non-negative IDs that database rows usually carry.
	 */
	public static final int PLAYALL_SHORTCUT_ID = -100;
	public static final int ADD_NOWPLAYING_ID = -101;
	public static final int UPLUSBOX_ID = -102;
	public static final int MAKE_AND_ADD_PLAYLIST_ID = -103;
	
    /**
     * getGroupID returns these values, turned into strings, as the group ID for fixed lists that
     * have no database row of their own. For example, CATEGORY_MOSTPLAYED yields "-5".
     */
    public static final int PODCASTS_ID = -3;
	public final static int RECENTLYADDED_ID = -4;
	public final static int MOSTPLAYED_ID    = -5;
	public final static int FAVORITE_ID      = -6;
	
    /**
     * Result codes are consecutive small ints, so callers can compare them with ==. Each value
     * must stay distinct.
     */
    public static final int ACTIVITY_RESULT_CODE_SUCCESS = 0;
    public static final int ACTIVITY_RESULT_CODE_FAIL = 1;
    public static final int ACTIVITY_RESULT_CODE_CANCEL = 2;
 
    /**
     * QUERY_ALL equals QUERY_MAIN | QUERY_SUB (1 | 2 = 3), so it can be read either as a third
     * code or as both bits set.
     */
    public static final int QUERY_MAIN = 1;
    public static final int QUERY_SUB = 2;
    public static final int QUERY_ALL = 3; 
    
    public static final int QUERY_DIVIDER_COUNT = 500; 
    
    public static final int TOUCHLOCK_ON_ITEM_CLICK = 1;
    
    /**
     * Search modes are single bits that callers can OR together and test with &.
     */
    public static final int SEARCHMODE_TITLE = 1;
    public static final int SEARCHMODE_ALBUM = 2;
    public static final int SEARCHMODE_ARTIST = 4;
    /**
     * 1 | 2 | 4 = 7. ONLINE (8) is a separate bit that is not part of ALL, so a caller wanting
     * every mode plus online must pass 7 | 8 = 15.
     */
    public static final int SEARCHMODE_ALL = SEARCHMODE_TITLE | SEARCHMODE_ALBUM | SEARCHMODE_ARTIST; 
    public static final int SEARCHMODE_ONLINE = 8;
    
    public static final int SHARE_MAX_COUNT = 500;
    
    public static final int RECENTLY_ADDED_WEEK = 2;
      
    /**
     * Enum nested in an interface is implicitly static. Its two predicates split the three modes:
     * only SELECTABLE_PICKER is both selectable and a picking edit mode.
     */
    public enum ListModeType {
	    NORMAL, SELECTABLE, SELECTABLE_PICKER;
	    /**
	     * Keyed by ordinal, so stored ints depend on declaration order. Inserting or reordering
	     * constants changes which constant an old stored number maps back to.
	     */
	    private static final SparseArray<ListModeType> mSparseArrayOrdinal = new SparseArray<ListModeType>();
	    static {
	    	// Runs once, when the class is initialised, after all constants exist. This guarantees
	    	// the map is complete before any fromOrdinal call.
	    	for (ListModeType type : EnumSet.allOf(ListModeType.class)) {
	    		mSparseArrayOrdinal.put(type.ordinal(), type);
	    	}
	    }
	    
	    /**
	     * Returns the same text as name() for every current constant. A constant added without a
	     * case would print as an empty string.
	     */
	    @Override
	    public String toString(){
	    	String name="";
	    	switch (this) {
			case NORMAL:				
				name = "NORMAL";
				break;
			case SELECTABLE:
				name = "SELECTABLE";
				break;
			case SELECTABLE_PICKER:
				name = "SELECTABLE_PICKER";
				break;
			}
	    	
	    	return name;
	    }
	    /**
	     * SparseArray.get returns null for an unknown key. So fromOrdinal(1) gives SELECTABLE,
	     * while fromOrdinal(3) or fromOrdinal(-1) gives null, and callers must check for it.
	     */
	    public static ListModeType fromOrdinal(int ordinal) {        
	        return mSparseArrayOrdinal.get(ordinal);
	    }   
	    
	    /**
	     * SELECTABLE falls through to SELECTABLE_PICKER's branch, so both return true and only
	     * NORMAL returns false.
	     */
	    public boolean isSelectable(){
	    	boolean isSelectable = false;
	    	switch (this) {
			case SELECTABLE:
			case SELECTABLE_PICKER:
				isSelectable = true;
				break;
			}
	    	
	    	return isSelectable;
	    }
		   
	    public boolean isPickingEditMode(){
	    	boolean isPickingEditMode = false;
	    	switch (this) {
			case SELECTABLE_PICKER:
				isPickingEditMode = true;
				break;
			}
	    	
	    	return isPickingEditMode;
	    }
    } 
    /**
     * Song-level categories are paired with their group-level category (for example ALBUM with
     * ALBUM_SONG), and getChild and getParent walk those pairs. fromOrdinal depends on this
     * declaration order.
     */
    public enum CategoryType {
		CATEGORY_SONG, 
		
		CATEGORY_ALBUM,CATEGORY_ALBUM_SONG,
		CATEGORY_ARTIST, CATEGORY_ARTIST_SONG, 
		CATEGORY_GENRE, CATEGORY_GENRE_SONG, 
		CATEGORY_FOLDER, CATEGORY_FOLDER_SONG,
		CATEGORY_PLAYLIST, CATEGORY_PLAYLIST_SONG, 
		CATEGORY_PODCAST,
		CATEGORY_RECENTLY_ADDED, CATEGORY_FAVORITES, 
		CATEGORY_MOSTPLAYED, 
		CATEGORY_SIMILARITY,
		CATEGORY_SHORTCUT, 
		CATEGORY_UBOX, 
		CATEGORY_UBOX_PLAYLIST, 
		CATEGORY_UBOX_PLAYLIST_SONG, 
		CATEGORY_UBOX_SEARCH, 
		CATEGORY_SEARCH,
		CATEGORY_NOWPLAYING;
		
		/**
		 * Same ordinal lookup as in ListModeType: reordering constants changes what stored
		 * ordinals decode to, and unknown ordinals give null.
		 */
		private static final SparseArray<CategoryType> mSparseArrayOrdinal = new SparseArray<CategoryType>();
	    static {
	    	for (CategoryType type : EnumSet.allOf(CategoryType.class)) {
	    		mSparseArrayOrdinal.put(type.ordinal(), type);
	    	}
	    }
        public static CategoryType fromOrdinal(int ordinal) {        
	        return mSparseArrayOrdinal.get(ordinal);
	    } 
		
		/**
		 * True for all four UBOX constants. isUBoxSongCategory below is the same set minus
		 * CATEGORY_UBOX_PLAYLIST.
		 */
		public boolean isUBoxCategory(){
			boolean isUBoxCategory = false;
			switch (this) {
			case CATEGORY_UBOX:
			case CATEGORY_UBOX_PLAYLIST_SONG:
			case CATEGORY_UBOX_SEARCH:
			case CATEGORY_UBOX_PLAYLIST:
				isUBoxCategory = true;
				break;
			}
			return isUBoxCategory;
		}
		
		public boolean isUBoxSongCategory(){
			boolean isUBoxSongCategory = false;
			switch(this){
			case CATEGORY_UBOX:
			case CATEGORY_UBOX_PLAYLIST_SONG:
			case CATEGORY_UBOX_SEARCH:
				isUBoxSongCategory = true;
				break;
			}
			return isUBoxSongCategory;
		}
		
		/**
		 * Both search categories also map to LIST_SEARCH_ADAPTER in getAdapterType.
		 */
		public boolean isSearch(){
			boolean isSearch = false;
			switch(this){
			case CATEGORY_UBOX_SEARCH:
			case CATEGORY_SEARCH:
				isSearch = true;
				break;
			}
			return isSearch;
		}

		/**
		 * The set is the six isGroup categories plus CATEGORY_UBOX and CATEGORY_SONG.
		 */
		public boolean isTABActivity(){
			boolean isTabActivity= false;
			switch(this){
			case CATEGORY_UBOX:
			case CATEGORY_UBOX_PLAYLIST:
			case CATEGORY_SONG:
			case CATEGORY_ALBUM:
			case CATEGORY_ARTIST:
			case CATEGORY_GENRE:
			case CATEGORY_FOLDER:
			case CATEGORY_PLAYLIST:
				isTabActivity = true;
				break;
			}
			return isTabActivity;
		}
		
		
		/**
		 * Same set as isTABActivity with CATEGORY_NOWPLAYING added, so the now-playing list gets a
		 * hint layer even though it is not a tab category.
		 */
		public boolean isNeedHintLayer(){
			boolean isNeedHintLayer= false;
			switch(this){
			case CATEGORY_UBOX:
			case CATEGORY_UBOX_PLAYLIST:
			case CATEGORY_SONG:
			case CATEGORY_ALBUM:
			case CATEGORY_ARTIST:
			case CATEGORY_GENRE:
			case CATEGORY_FOLDER:
			case CATEGORY_PLAYLIST:
			case CATEGORY_NOWPLAYING:	
				isNeedHintLayer = true;
				break;
			}
			return isNeedHintLayer;
		}
		 
		/**
		 * Only CATEGORY_ARTIST_SONG returns true. It is also the only category mapped to
		 * SEPARATER_ARTIST_ADAPTER.
		 */
		public boolean isSublistHeaderVisible(){
			boolean isSublistHeaderVisible = false;
			switch(this){
			case CATEGORY_ARTIST_SONG:
				isSublistHeaderVisible = true;
				break;
			}
			return isSublistHeaderVisible;
		}
		
		/**
		 * These six categories are the ones that getChild maps to a different song-level category.
		 */
		public boolean isGroup(){
			boolean isGroup = false;
			switch(this){
			case CATEGORY_UBOX_PLAYLIST:
			case CATEGORY_ALBUM:
			case CATEGORY_ARTIST:
			case CATEGORY_GENRE:
			case CATEGORY_FOLDER:
			case CATEGORY_PLAYLIST:
				isGroup = true;
				break;
			}
			return isGroup;
		}
		
		/**
		 * Covers each song-level partner of a group plus the four fixed lists, which getParent
		 * maps to CATEGORY_PLAYLIST.
		 */
		public boolean isGroupChild(){
			boolean isGroupChild= false;
			switch(this){
			case CATEGORY_UBOX_PLAYLIST_SONG:
			case CATEGORY_ARTIST_SONG:
			case CATEGORY_ALBUM_SONG:
			case CATEGORY_GENRE_SONG:
			case CATEGORY_FOLDER_SONG:
			case CATEGORY_PLAYLIST_SONG:
			case CATEGORY_RECENTLY_ADDED:
			case CATEGORY_MOSTPLAYED:
			case CATEGORY_FAVORITES:
			case CATEGORY_PODCAST:
				isGroupChild = true;
				break;
			}
			return isGroupChild;
		}
		
		/**
		 * This is the isGroupChild set minus CATEGORY_UBOX_PLAYLIST_SONG, CATEGORY_PLAYLIST_SONG
		 * and CATEGORY_FAVORITES. There is no break after the assignment, but it is the last
		 * statement in the switch, so the result is the same.
		 */
		public boolean isNoneEmptyGroupChild() {
			boolean isNoneEmptyGroupChild= false;
			switch(this){
			case CATEGORY_ARTIST_SONG:
			case CATEGORY_ALBUM_SONG:
			case CATEGORY_GENRE_SONG:
			case CATEGORY_FOLDER_SONG:
			case CATEGORY_RECENTLY_ADDED:
			case CATEGORY_MOSTPLAYED:
			case CATEGORY_PODCAST:
				isNoneEmptyGroupChild = true;
			}
			return isNoneEmptyGroupChild;
		}
		
		/**
		 * Defaults to true. Only the six isGroup categories and CATEGORY_SHORTCUT return false,
		 * because their rows are groups rather than individual audio items.
		 */
		public boolean isHasAudioID(){
			boolean isHasAudioID= true;
			switch(this){
			case CATEGORY_UBOX_PLAYLIST:
			case CATEGORY_ALBUM:
			case CATEGORY_ARTIST:
			case CATEGORY_GENRE:
			case CATEGORY_FOLDER:
			case CATEGORY_PLAYLIST:
			case CATEGORY_SHORTCUT:
				isHasAudioID = false;
				break;
			}
			return isHasAudioID;
		}
		
		/**
		 * Matches the four categories whose lists hold user-managed membership. Three of them also
		 * use REARRANGE_ADAPTER.
		 */
		public boolean isRemovingCategory(){
			boolean isRemovingCategory= false;
			switch(this){
			case CATEGORY_UBOX_PLAYLIST_SONG:
			case CATEGORY_NOWPLAYING:
			case CATEGORY_PLAYLIST_SONG:
			case CATEGORY_FAVORITES:
				isRemovingCategory = true;
				break;
			}
			return isRemovingCategory;
		}
		
		
		/**
		 * Every category supports select mode except CATEGORY_SHORTCUT.
		 */
		public boolean isSupportSelectMode(){
			boolean isSupportSelectMode= true;
			switch(this){
			case CATEGORY_SHORTCUT:
				isSupportSelectMode = false; 
			break;
			}
			return isSupportSelectMode;
		}
		
		/**
		 * Categories without a case return themselves. For example, CATEGORY_SONG.getChild() is
		 * CATEGORY_SONG.
		 */
		public CategoryType getChild(){
			CategoryType childType =  this; 
			switch(this){
			case CATEGORY_ALBUM:
				childType = CATEGORY_ALBUM_SONG;
				break;
			case CATEGORY_ARTIST:
				childType = CATEGORY_ARTIST_SONG;
				break;
			case CATEGORY_GENRE:
				childType = CATEGORY_GENRE_SONG;
				break;
			case CATEGORY_FOLDER:
				childType = CATEGORY_FOLDER_SONG;
				break;
			case CATEGORY_UBOX_PLAYLIST:
				childType = CATEGORY_UBOX_PLAYLIST_SONG;
				break;
			case CATEGORY_PLAYLIST:
				childType = CATEGORY_PLAYLIST_SONG;
				break;
			}
			return childType;
		}
		
		/**
		 * This is not the exact inverse of getChild. CATEGORY_RECENTLY_ADDED.getParent() is
		 * CATEGORY_PLAYLIST, but CATEGORY_PLAYLIST.getChild() is CATEGORY_PLAYLIST_SONG, so a
		 * round trip does not return the starting category.
		 */
		public CategoryType getParent(){
			CategoryType parentType =  this; 
			switch(this){
			case CATEGORY_ARTIST_SONG:
				parentType = CATEGORY_ARTIST;
				break;
			case CATEGORY_ALBUM_SONG:
				parentType = CATEGORY_ALBUM;
				break;
			case CATEGORY_GENRE_SONG:
				parentType = CATEGORY_GENRE;
				break;
			case CATEGORY_FOLDER_SONG:
				parentType = CATEGORY_FOLDER;
				break;			
			case CATEGORY_UBOX_PLAYLIST_SONG:
				parentType = CATEGORY_UBOX_PLAYLIST;
				break;
			case CATEGORY_PLAYLIST_SONG:
				parentType = CATEGORY_PLAYLIST;
				break;
			case CATEGORY_RECENTLY_ADDED:
			case CATEGORY_MOSTPLAYED:
			case CATEGORY_FAVORITES:
			case CATEGORY_PODCAST:
				parentType = CATEGORY_PLAYLIST;
				break;
			}
			return parentType;
		}
		
		/**
		 * Every current constant has a case, so the default branch is reached only if a constant
		 * is added without one. That branch throws an Error subclass, not an Exception.
		 */
		public IAdapterCommon.AdapterType getAdapterType (){
			IAdapterCommon.AdapterType adapterType ;                
			switch(this){
				case CATEGORY_UBOX:
				case CATEGORY_SONG:
				case CATEGORY_ARTIST:
				case CATEGORY_GENRE_SONG:
				case CATEGORY_FOLDER_SONG:
				case CATEGORY_FAVORITES:
					adapterType = IAdapterCommon.AdapterType.INDEXED_LIST_ADAPTER;
					break; 
				case CATEGORY_RECENTLY_ADDED:
				case CATEGORY_MOSTPLAYED: 
				case CATEGORY_PODCAST:
					adapterType = IAdapterCommon.AdapterType.LIST_ADAPTER;
					break; 
				case CATEGORY_NOWPLAYING:
				case CATEGORY_PLAYLIST_SONG:
				case CATEGORY_UBOX_PLAYLIST_SONG:
					adapterType = IAdapterCommon.AdapterType.REARRANGE_ADAPTER;
					break;	
				case CATEGORY_UBOX_SEARCH:
				case CATEGORY_SEARCH:
					adapterType = IAdapterCommon.AdapterType.LIST_SEARCH_ADAPTER;
					break;	
				case CATEGORY_UBOX_PLAYLIST:
					adapterType = IAdapterCommon.AdapterType.LIST_ADAPTER;
					break;						
				case CATEGORY_ALBUM:  
					adapterType = IAdapterCommon.AdapterType.GRID_ADAPTER;
					break;
				case CATEGORY_GENRE: 
				case CATEGORY_FOLDER:
					adapterType = IAdapterCommon.AdapterType.LIST_ADAPTER;
					break;
				case CATEGORY_PLAYLIST:	 	
				case CATEGORY_SHORTCUT:	
					adapterType = IAdapterCommon.AdapterType.SEPARATER_PLAYLIST_ADAPTER;
					break;	  
				case CATEGORY_ARTIST_SONG: 
					adapterType = IAdapterCommon.AdapterType.SEPARATER_ARTIST_ADAPTER;
					break;	 
				case CATEGORY_ALBUM_SONG:
					adapterType = IAdapterCommon.AdapterType.ALBUMDETAIL_ADAPTER;
					break;	 	 
				case CATEGORY_SIMILARITY:	 	
					adapterType = IAdapterCommon.AdapterType.SEPARATER_SIMILARITY_ADAPTER;
					break;			  	
				default:
					throw new IllegalAccessError(this + " is not implements "  );
			}
					
			return adapterType;
		}

		/**
		 * Returns true for only four categories; all others report false.
		 */
		public boolean hasContentObserver (){
			boolean isHasContentObserver = false; 
			switch(this){
				case CATEGORY_UBOX:
				case CATEGORY_UBOX_PLAYLIST:
				case CATEGORY_PLAYLIST_SONG:
				case CATEGORY_SIMILARITY:
					isHasContentObserver = true;
					break;
			} 
			 
			return isHasContentObserver;
		}
		
		
		
		/**
		 * The cursor must already be positioned on a row, because each column case reads the
		 * current row by column name. The four fixed lists ignore the cursor and return their
		 * constant as text.
		 */
		public String getGroupID(Cursor cursor,Object lockObj){
			String groupID;
			
			// With no lock supplied, a new private object is created. Synchronising on it excludes
			// no other thread, so exclusion exists only when callers share a lock object.
			if(lockObj==null)
				lockObj = new Object ();

			synchronized(lockObj){
				switch(this){
					case CATEGORY_UBOX_PLAYLIST_SONG:
					case CATEGORY_PLAYLIST_SONG:
						// The column name comes from PanMediaStore, chosen by the same-named
						// DefListCommon category, so the member and group cases can read different
						// columns for the UBOX and local variants.
						groupID = cursor.getString(cursor.getColumnIndex(PanMediaStore.PlayListWrapper.getColumnPlaylistMemberPlaylistID(DefListCommon.CategoryType.valueOf(name()))));
					break;
					case CATEGORY_UBOX_PLAYLIST:
					case CATEGORY_PLAYLIST:
					case CATEGORY_SHORTCUT:
						groupID = cursor.getString(cursor.getColumnIndex(PanMediaStore.PlayListWrapper.getColumnPlaylistID(DefListCommon.CategoryType.valueOf(name()))));
					break;			
					case CATEGORY_ALBUM:                                                
						// Album, artist and genre rows all take their group ID from the "_id"
						// column, whereas folder rows use "bucket_id".
						groupID = cursor.getString(cursor.getColumnIndex("_id")); 
						break;
					case CATEGORY_ARTIST: 
						groupID = cursor.getString(cursor.getColumnIndex("_id"));
						break;
					case CATEGORY_GENRE:
						groupID = cursor.getString(cursor.getColumnIndex("_id"));
					break;
					case CATEGORY_FOLDER:
						groupID = cursor.getString(cursor.getColumnIndex("bucket_id")); 
					break;
					case CATEGORY_ARTIST_SONG:
						groupID = cursor.getString(cursor.getColumnIndex("artist_id"));
					break;
					case CATEGORY_ALBUM_SONG:
						groupID = cursor.getString(cursor.getColumnIndex("album_id"));
					break;
					case CATEGORY_GENRE_SONG:
						groupID = cursor.getString(cursor.getColumnIndex("genre_id"));
					break;
					case CATEGORY_FOLDER_SONG:
						groupID = cursor.getString(cursor.getColumnIndex("bucket_id")); 
					break;
					// For example, CATEGORY_RECENTLY_ADDED returns "-4" from RECENTLYADDED_ID
					// without touching the cursor.
					case CATEGORY_RECENTLY_ADDED:
						groupID = String.valueOf(RECENTLYADDED_ID);
					break;
					case CATEGORY_MOSTPLAYED:
						groupID = String.valueOf(MOSTPLAYED_ID);
					break;
					case CATEGORY_FAVORITES:
						groupID = String.valueOf(FAVORITE_ID);
					break;
					case CATEGORY_PODCAST:
						groupID = String.valueOf(PODCASTS_ID);
					break;
					
						
					// SONG, SIMILARITY, UBOX, UBOX_SEARCH, SEARCH and NOWPLAYING reach here and
					// throw IllegalArgumentException, so callers must not ask these categories for
					// a group ID.
					default:
					     throw new IllegalArgumentException("Illegal Call category:"+this);
					
				}
			}
			return groupID;
		}
		
		
		/**
		 * Takes an int, while getGroupID returns a String, so a caller passing one to the other
		 * must parse it. Fixed lists ignore groupID and return a localized string resource.
		 */
		public String getGroupName (Context context,int groupID){
			String groupName;
			switch(this){
				case CATEGORY_UBOX_PLAYLIST_SONG:
				case CATEGORY_UBOX_PLAYLIST:
				case CATEGORY_PLAYLIST:
				case CATEGORY_PLAYLIST_SONG:
					// Playlist names are looked up through the same-named DefListCommon category,
					// so the UBOX and local playlist pairs can resolve against different sources.
					groupName = DBInterfaceCommon.getPlaylistName(DefListCommon.CategoryType.valueOf(name()), context, groupID);
				break; 
				case CATEGORY_ALBUM:
                case CATEGORY_ALBUM_SONG:
                    groupName = DBInterfaceCommon.getAlbumName(context, groupID);
                break; 
				case CATEGORY_ARTIST:
				case CATEGORY_ARTIST_SONG:
 		            groupName = DBInterfaceCommon.getArtistName(context,groupID);
				break; 
				case CATEGORY_GENRE:
				case CATEGORY_GENRE_SONG:
					groupName = DBInterfaceCommon.getGenreName(context,groupID);
				break;
				case CATEGORY_FOLDER:
				case CATEGORY_FOLDER_SONG:
					groupName = DBInterfaceCommon.getBucketName(context,groupID);
				break;
				case CATEGORY_RECENTLY_ADDED:
					groupName = context.getString(R.string.Recentlyadded);
				break;
				case CATEGORY_MOSTPLAYED:
					groupName = context.getString(R.string.MostPlayed);
				break;
				case CATEGORY_FAVORITES:
					groupName = context.getString(R.string.title_favorite);
				break;
				case CATEGORY_PODCAST:
					groupName = context.getString(R.string.podcasts);
				break;
					
				// Categories without a named group, such as CATEGORY_SONG or CATEGORY_SEARCH, get
				// an empty name instead of an exception, unlike getGroupID.
				default:
					groupName = "";
			}
			return groupName;
			
		}
		
		/**
		 * Every one of the 23 constants has a case that returns its own name(), so output matches
		 * name() until a constant is added without a case.
		 */
		@Override
		public String toString(){
			String categoryName = "";
			switch(this){
			case CATEGORY_UBOX:
				categoryName = "CATEGORY_UBOX";
				break;
			
            case CATEGORY_UBOX_PLAYLIST_SONG:
                categoryName = "CATEGORY_UBOX_PLAYLIST_SONG";
            break;     
            case CATEGORY_UBOX_SEARCH:
                categoryName = "CATEGORY_UBOX_SEARCH";
            break;
            
            case CATEGORY_UBOX_PLAYLIST:
            	categoryName = "CATEGORY_UBOX_PLAYLIST";
            break;
            
            case CATEGORY_SEARCH:
                categoryName = "CATEGORY_SEARCH";
            break;
				
			case CATEGORY_SONG:
				categoryName = "CATEGORY_SONG";
				break;
			case CATEGORY_ALBUM:                                                
				categoryName = "CATEGORY_ALBUM"; 
				break;
			case CATEGORY_ARTIST: 
				categoryName = "CATEGORY_ARTIST";
				break;
			case CATEGORY_GENRE:
			    categoryName = "CATEGORY_GENRE";
			break;
			case CATEGORY_FOLDER:
			    categoryName = "CATEGORY_FOLDER";
			break;
			case CATEGORY_PLAYLIST:
			    categoryName = "CATEGORY_PLAYLIST";
			break;
			case CATEGORY_NOWPLAYING:
				categoryName = "CATEGORY_NOWPLAYING";
			break;
		   
				
			case CATEGORY_ARTIST_SONG:
			    categoryName = "CATEGORY_ARTIST_SONG";
			break;
			case CATEGORY_ALBUM_SONG:
				categoryName = "CATEGORY_ALBUM_SONG";
			break;
			case CATEGORY_GENRE_SONG:
			    categoryName = "CATEGORY_GENRE_SONG";                     
			break;
			case CATEGORY_FOLDER_SONG:
			    categoryName = "CATEGORY_FOLDER_SONG";
			    
			break;
			case CATEGORY_PLAYLIST_SONG:
				categoryName = "CATEGORY_PLAYLIST_SONG";
			break;
			
			case CATEGORY_RECENTLY_ADDED:
				categoryName = "CATEGORY_RECENTLY_ADDED";
			break;
			case CATEGORY_MOSTPLAYED:
				categoryName = "CATEGORY_MOSTPLAYED";
			break;
			case CATEGORY_FAVORITES:
				categoryName = "CATEGORY_FAVORITES";
			break;
			case CATEGORY_PODCAST:
				categoryName = "CATEGORY_PODCAST";
			break;
			case CATEGORY_SHORTCUT:
				categoryName = "CATEGORY_SHORTCUT";
			break;
			case CATEGORY_SIMILARITY:
				categoryName = "CATEGORY_SIMILARITY";
			break;
			
			
			}
			return categoryName;
		}
	}
    
     
    /**
     * NONE is declared last, so its ordinal is 3, and fromOrdinal(3) returns NONE.
     */
    public enum PickingSelectModeType {
    	ADD_PLAYLIST,
    	MAKE_AND_ADD_PLAYLIST, 
    	ADD_TO_FAVORITES,
    	NONE;
    	/**
    	 * Filled in the static block below, once the four constants exist. Any ordinal outside 0
    	 * to 3 looks up to null.
    	 */
    	private static final SparseArray<PickingSelectModeType> mSparseArrayOrdinal = new SparseArray<PickingSelectModeType>();
	    static {
	    	for (PickingSelectModeType type : EnumSet.allOf(PickingSelectModeType.class)) {
	    		mSparseArrayOrdinal.put(type.ordinal(), type);
	    	}
	    }
	    
	    @Override
	    public String toString(){
	    	String name="";
	    	switch (this) {
			case ADD_PLAYLIST:
				name = "ADD_PLAYLIST";
			break;
			case MAKE_AND_ADD_PLAYLIST:
				name = "MAKE_AND_ADD_PLAYLIST";
			break;
			case ADD_TO_FAVORITES:
				name = "ADD_TO_FAVORITES";
			break;
			case NONE:
				name = "NONE";
			break;
			} 
	    	
	    	return name;
	    }
	    public static PickingSelectModeType fromOrdinal(int ordinal) {        
	        return mSparseArrayOrdinal.get(ordinal);
	    }   
    } 
    /**
     * Has no ordinal map or fromOrdinal, unlike the enums above, so stored values must be decoded
     * another way, such as valueOf on the name.
     */
    public enum HierarchyType {
        HIERARCHY_GROUP, HIERARCHY_CHILD, HIERARCHY_ALONE;
        @Override
        public String toString(){
        	String typeName = "";
        	switch(this){
	        	case HIERARCHY_GROUP:
	        		typeName = "HIERARCHY_GROUP";
	        	break;
	        	case HIERARCHY_CHILD:
	        		typeName = "HIERARCHY_CHILD";
	        	break;
	        	case HIERARCHY_ALONE:
	        		typeName = "HIERARCHY_ALONE";
	        	break;
	        	
        	}
        	return typeName;
        }
        
    }
    
    /**
     * toString returns name() for each of its four constants. It has no ordinal lookup, so
     * persisting these constants by ordinal would need its own mapping.
     */
    public enum ContentsType {
    	CONTENTS_TYPE_LOCAL, CONTENTS_TYPE_UBOX, CONTENTS_TYPE_NOWPLAYING,
    	
    	CONTENTS_TYPE_SECRET_BOX;
    	
        @Override
        public String toString(){
        	String typeName = "";
        	switch(this){ 
        		case CONTENTS_TYPE_LOCAL:
        			typeName = "CONTENTS_TYPE_LOCAL";
	        	break;
        		case CONTENTS_TYPE_UBOX:
        			typeName = "CONTENTS_TYPE_UBOX";
        		break;
	        	case CONTENTS_TYPE_NOWPLAYING:
	        		typeName = "CONTENTS_TYPE_NOWPLAYING";
	        	break;
	        	case CONTENTS_TYPE_SECRET_BOX:
	        		typeName = "CONTENTS_TYPE_SECRET_BOX";
	        	break;
        	}
        	return typeName;
        }
    }
}
