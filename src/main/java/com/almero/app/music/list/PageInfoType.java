/*
 * Describes one music list page: its category, edit and picker modes, search mode, an extra group
 * value and an add-to-playlist target. It travels between Android components as a Parcelable.
 * Screens build it through the constructors or getInstance, then ask it for derived settings
 * chosen by switching on category and edit mode: adapter type, fragment and row layouts, query
 * limit and where-condition, broadcast mask, empty-page content and titles. getChildPageInfo and
 * the clone overloads produce the page for a drilled-down or re-targeted list. writeToParcel and
 * readFromParcel must keep the same field order.
 */
package com.almero.app.music.list;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.almero.app.music.R;
import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.component.EmptyFragmentPageItem;
import com.almero.app.music.list.db.DBInterfaceHelper;

public class PageInfoType implements Parcelable, DefListCommon {
	/**
	 * Rebuilds instances through the private Parcel constructor, which reads fields in the same
	 * sequence writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<PageInfoType> CREATOR = new Parcelable.Creator<PageInfoType>() { 
		public PageInfoType createFromParcel(Parcel in) {
			return new PageInfoType(in);
		}
 
		public PageInfoType[] newArray(int size) { 
			return new PageInfoType[size]; 
		} 
	};

	/**
	 * Field initializers give a song page in NORMAL mode; every public constructor and
	 * readFromParcel then overwrites these.
	 */
	private DefListCommon.CategoryType mCategoryType = DefListCommon.CategoryType.CATEGORY_SONG;
	private DefListCommon.ListModeType mEditMode = DefListCommon.ListModeType.NORMAL;
	private DefListCommon.PickingSelectModeType mPickerMode;
	
	private int mSearchMode = 7;
	private String mExtraValue = null;

	// for add to playlist
	private CategoryType mTargetCategory = CategoryType.CATEGORY_SONG;
	private long mTargetPlaylistID = -1;
	private String mTargetPlaylistName = null;
	/**
	 * Neither parceled nor copied by clone, so it is false on any rebuilt or cloned page.
	 */
	private boolean mIsCurrentFragment;
	private int mOrientaion;
	/**
	 * Holds raw Configuration screenLayout bits, of which only the size bits are read, through
	 * getScreenLayout; it is not parceled.
	 */
	int mScreenLayout = Configuration.SCREENLAYOUT_SIZE_NORMAL;
	/**
	 * isUBoxNowplayingList compares this with 3; the no-arg constructor sets -1, while the other
	 * constructors leave the Java default 0.
	 */
	private int mNowplayingCntsType;
	
	private boolean mFromSecretBox = false;
	
	private PageInfoType(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Repeats the field-initializer defaults and also sets mNowplayingCntsType to -1; mPickerMode
	 * stays null here, and writeToParcel calls ordinal() on it, so a picker mode must be set
	 * before parceling.
	 */
	public PageInfoType() {
		mCategoryType = DefListCommon.CategoryType.CATEGORY_SONG;
		mEditMode = DefListCommon.ListModeType.NORMAL;
		mSearchMode = 7;
		mExtraValue = null;
		mTargetCategory = CategoryType.CATEGORY_SONG;
		mTargetPlaylistID = -1;
		mTargetPlaylistName = null;
		mFromSecretBox = false;
		mNowplayingCntsType = -1;
	}
	
	public PageInfoType(CategoryType category, ListModeType editmode,
			int searchMode, String extraValue, CategoryType addPlaylistCategory, long targetPlaylistID, 
					String targetPlaylistName, boolean fromSecretBox, DefListCommon.PickingSelectModeType pickerMode) {
		this.mCategoryType = category;
		this.mEditMode = editmode;
		this.mSearchMode = searchMode;
		this.mExtraValue = extraValue;
		this.mTargetCategory = addPlaylistCategory;
		this.mTargetPlaylistID = targetPlaylistID;
		this.mTargetPlaylistName = targetPlaylistName;
		this.mFromSecretBox = fromSecretBox;
		this.mPickerMode = pickerMode;
	}

	/**
	 * Short form used by getInstance and getChildPageInfo; it resets the playlist target and the
	 * secret-box flag rather than taking them as arguments.
	 */
	public PageInfoType(CategoryType category, ListModeType editmode,
			DefListCommon.PickingSelectModeType pickerMode, int searchMode, String extraValue) {
		this.mCategoryType = category;
		this.mEditMode = editmode;
		this.mSearchMode = searchMode;
		this.mExtraValue = extraValue;
		this.mTargetCategory = CategoryType.CATEGORY_SONG;
		this.mTargetPlaylistID = -1;
		this.mTargetPlaylistName = null;
		this.mFromSecretBox = false;
		this.mPickerMode = pickerMode;
	}

	public static PageInfoType getInstance(CategoryType category, ListModeType editmode,
			DefListCommon.PickingSelectModeType pickerMode, int searchMode, String extraValue) {
		return new PageInfoType(category, editmode, pickerMode, searchMode, extraValue);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	/**
	 * This order is the wire format, and readFromParcel must read the identical sequence. Enums
	 * are written by ordinal, so reordering constants in CategoryType, ListModeType or
	 * PickingSelectModeType changes what a parcel written earlier decodes to. Screen layout and
	 * the current-fragment flag are not written.
	 */
	public void writeToParcel(Parcel dest) {
		dest.writeInt(mCategoryType.ordinal());
		dest.writeInt(mEditMode.ordinal());
		dest.writeInt(mSearchMode);
		dest.writeString(mExtraValue);
		dest.writeInt(mTargetCategory.ordinal());
		dest.writeLong(mTargetPlaylistID);
		dest.writeString(mTargetPlaylistName);
		// The boolean is stored as an int, 1 or 0.
		if(mFromSecretBox == true) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		dest.writeInt(mOrientaion);
		dest.writeInt(mPickerMode.ordinal());
		dest.writeInt(mNowplayingCntsType);
	}

	public void readFromParcel(Parcel in) {
		mCategoryType = DefListCommon.CategoryType.fromOrdinal(in.readInt());
		mEditMode = DefListCommon.ListModeType.fromOrdinal(in.readInt());
		mSearchMode = in.readInt();
		mExtraValue = in.readString();
		mTargetCategory = DefListCommon.CategoryType.fromOrdinal(in.readInt());
		mTargetPlaylistID = in.readLong();
		mTargetPlaylistName = in.readString();
		// Any positive value counts as true, which matches the 1 written above.
		int fromSecretBox = in.readInt();
		if(fromSecretBox > 0) {
			mFromSecretBox = true;
		} else {
			mFromSecretBox = false;
		}
		mOrientaion = in.readInt();
		mPickerMode = PickingSelectModeType.fromOrdinal(in.readInt());
		mNowplayingCntsType = in.readInt();
	}

	/**
	 * Changes only these four list fields; the playlist target, picker mode and secret-box flag
	 * keep their values.
	 */
	public void set(CategoryType category, ListModeType editmode,
			int searchMode, String extraValue) {
		this.mCategoryType = category;
		this.mEditMode = editmode;
		this.mSearchMode = searchMode;
		this.mExtraValue = extraValue;
	}

	public void setOrientation(int orientation) {
		mOrientaion = orientation;
	}

	public int getOrientation() {
		return mOrientaion;
	}
	
	/**
	 * Compares with Configuration.ORIENTATION_LANDSCAPE, so it is true only after setOrientation
	 * or readFromParcel supplied that value.
	 */
	public boolean isLandscape() {
		return mOrientaion == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public void setScreenLayout(int screenLayout) {
		mScreenLayout = screenLayout;
	}
	
	/**
	 * Masks out all but the size bits. For example, a screenLayout holding SCREENLAYOUT_SIZE_LARGE
	 * plus long-screen bits still yields SCREENLAYOUT_SIZE_LARGE, which is the value isLargeScreen
	 * tests for.
	 */
	public int getScreenLayout() {
		return getScreenLayout(mScreenLayout);
	}

	public static int getScreenLayout(int screenLayout) {
		return screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}
	
	public boolean isLargeScreen() {
		return getScreenLayout() == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public CategoryType getCategoryType() {
		return mCategoryType;
	}

	public void setCategoryType(CategoryType category) {
		this.mCategoryType = category;
	}

	public boolean isCategory(CategoryType category) {
		return mCategoryType == category;
	}
	
	public boolean isNotCategory(CategoryType category) {
		return mCategoryType != category;
	}

	/**
	 * A now-playing page whose contents type is 3 reports CATEGORY_UBOX; every other page returns
	 * its own category.
	 */
	public CategoryType getCategoryTypeWithCntsType() {
		return isUBoxNowplayingList() ? CategoryType.CATEGORY_UBOX : mCategoryType;
	}

	public ListModeType getEditMode() {
		return mEditMode;
	}

	public void setEditMode(ListModeType editMode) {
		this.mEditMode = editMode;
	}

	public boolean isEditMode(ListModeType editMode) {
		return mEditMode == editMode;
	}
	
	public boolean isNotEditMode(ListModeType editMode) {
		return mEditMode != editMode;
	}

	public int getSearchMode() {
		return mSearchMode;
	}

	public void setSearchMode(int searchMode) {
		this.mSearchMode = searchMode;
	}
	
	public boolean isSearchMode(int searchMode) {
		return mSearchMode == searchMode;	
	}
	
	public boolean isNotSearchMode(int searchMode) {
		return mSearchMode != searchMode;	
	}
	
	public String getExtraValue() {
		return mExtraValue;
	}

	public void setExtraValue(String extraValue) {
		this.mExtraValue = extraValue;
	}
	
	public void setFromSecretBox(boolean val) {
		this.mFromSecretBox = val;
	}
	
	public boolean isFromScretBoxApp() {
		return mFromSecretBox;
	}

	public void setPickerMode(PickingSelectModeType type) {
		mPickerMode = type;
	}

	public PickingSelectModeType getPickerMode() {
		return mPickerMode;
	}

	public boolean isPickerMode(PickingSelectModeType type) {
		// equals is called on the argument, so a null argument throws NullPointerException, while
		// a null mPickerMode gives false.
		return type.equals(mPickerMode);
	}

	public CategoryType getTargetCategory() {
		return mTargetCategory;
	}
	
	public void setTargetCategory(CategoryType addingPlaylistCategoryType) {
		this.mTargetCategory = addingPlaylistCategoryType;
	}
	
	public long getTartgetPlaylistID() {
		return mTargetPlaylistID;
	}
	
	public void setTargetPlaylistID(long editPlaylistID) {
		this.mTargetPlaylistID = editPlaylistID;
	}
	
	public String getTartgetPlaylistName() {
		return mTargetPlaylistName;
	}
	
	public void setTargetPlaylistName(String editPlaylistName) {
		this.mTargetPlaylistName = editPlaylistName;
	}
	
	public boolean isCurrentFragment() {
		return mIsCurrentFragment;
	}

	public void setIsCurrentFragment(boolean isCurrentFragment) {
		this.mIsCurrentFragment = isCurrentFragment;
	}

	public void setNowplayingCntsType(int type) {
		mNowplayingCntsType = type;	
	}
	
	public boolean isUBoxNowplayingList() {
		return (mCategoryType == DefListCommon.CategoryType.CATEGORY_NOWPLAYING && mNowplayingCntsType == 3);
	}

	public String toString() {
		// Orientation, screen layout, the secret-box flag and the now-playing contents type are
		// left out of this text.
		String msg = " category:" + mCategoryType + " edit:" + mEditMode + " extra:[" + mExtraValue + "] searchMode:" + mSearchMode 
					+ " mPickerMode:" + mPickerMode
					+ " plID:" + mTargetPlaylistID + " plName:" + mTargetPlaylistName + " addingCategory:" + mTargetCategory;
		return msg;
	}
	
	//helper
    public EmptyFragmentPageItem getEmptyPageItem() {
    	// Chooses main text, sub text and icon in three separate passes over the category. For
    	// example, CATEGORY_FAVORITES yields the favorites main string, sub -1 and the bookmark
    	// icon. A search category yields the no-result string, sub -1 and the songs icon. A
    	// category matched by none of the tests gets the generic contents strings and the songs
    	// icon.
    	int main, sub, icon;
    	if(mCategoryType == DefListCommon.CategoryType.CATEGORY_PLAYLIST 
    			|| mCategoryType == DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST
    			|| mCategoryType == DefListCommon.CategoryType.CATEGORY_NOWPLAYING)
        	main = R.string.TitleEmptyPlaylistMainString;
    	else{
	    	if(mCategoryType.isSearch())
	    		main = R.string.TitleNoSearchResult;
	    	else if(mCategoryType == DefListCommon.CategoryType.CATEGORY_FAVORITES)
	    		main = R.string.TitleEmptyFavoritesMainString;
	    	else
	    		main = R.string.TitleEmptyContentsMainString;
    	}

    	// Sub text is -1 for playlist, playlist-song, now-playing, favorites and any search
    	// category; only the other categories get the generic contents sub string.
    	if(mCategoryType == DefListCommon.CategoryType.CATEGORY_PLAYLIST 
    			|| mCategoryType == DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST
    			|| mCategoryType == DefListCommon.CategoryType.CATEGORY_PLAYLIST_SONG
    			|| mCategoryType == DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST_SONG
    			|| mCategoryType == DefListCommon.CategoryType.CATEGORY_NOWPLAYING
    			|| mCategoryType == DefListCommon.CategoryType.CATEGORY_FAVORITES)
    		sub = -1;
    	else
    		sub = 
    			mCategoryType.isSearch() ? -1 : R.string.TitleEmptyContentsSubString;
    	
    	if(mCategoryType == DefListCommon.CategoryType.CATEGORY_PLAYLIST 
    			|| mCategoryType == DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST
    			|| mCategoryType == DefListCommon.CategoryType.CATEGORY_NOWPLAYING)
    		icon = R.drawable.ic_no_contents_playlist;
    	else {
	    	if(mCategoryType.isSearch())
				icon = R.drawable.ic_no_contents_songs;
	    	else if(mCategoryType == DefListCommon.CategoryType.CATEGORY_FAVORITES)
	    		icon = R.drawable.ic_no_contents_bookmark;
	    	else
	    		icon = R.drawable.ic_no_contents_songs;
    	}
    	
    	return new EmptyFragmentPageItem(main, sub, icon);
    }
    
    public boolean isSelectable() {
    	return mEditMode.isSelectable();
    }
    
    public String getTitleColumn() {
    	return DBInterfaceHelper.getDefaultTitleColumn(mCategoryType);
    }
    
    /**
     * Only recently-added pages are capped at 100 rows; every other category returns -1.
     */
    public int getQueryLimit() {
    	return mCategoryType.equals(CategoryType.CATEGORY_RECENTLY_ADDED) ? 100 : -1;
    }
    
    /**
     * Filters by the page's extra value, which getChildPageInfo and clone(String) fill with a list
     * or group ID.
     */
    public DBInterfaceHelper.MusicQueryWhereCondition getQueryWhereCondition() {
    	return new DBInterfaceHelper.MusicQueryWhereCondition(mExtraValue);
    }
    
    /**
     * Builds the condition from its arguments alone, passing an empty string as the last value; no
     * field of this page is read.
     */
    public DBInterfaceHelper.MusicQueryWhereCondition getQueryWhereCondition(boolean isMusic, boolean isExcludeDRM, int searchMode, String groupID) {
    	return new DBInterfaceHelper.MusicQueryWhereCondition(isMusic, isExcludeDRM, searchMode, groupID, "");
    }
    
    /**
     * When the category is not a group, this returns the same object rather than a copy, so later
     * changes to the result also change this page. Group children inherit edit, picker and search
     * modes and take the short constructor's playlist-target defaults.
     */
    public PageInfoType getChildPageInfo(String listID){
    	PageInfoType newInstance;

    	if(mCategoryType.isGroup()) { 
    		switch(mCategoryType) {
			// Under a playlist group, an empty listID keeps CATEGORY_PLAYLIST_SONG with that empty
			// ID; only the IDs -3 to -6 switch to a different category with an empty group ID.
			case CATEGORY_PLAYLIST:
					DefListCommon.CategoryType childCategory = CategoryType.CATEGORY_PLAYLIST_SONG;
    				String  childGroupID = listID;
					// special playlist group IDs map to their own categories
					if(TextUtils.isEmpty(listID) == false) {
	    				// A non-empty listID must parse as a decimal integer, or Integer.valueOf
	    				// throws NumberFormatException. For example, "-4" opens
	    				// CATEGORY_RECENTLY_ADDED with group ID "", while "12" stays
	    				// CATEGORY_PLAYLIST_SONG with group ID "12".
	    				int nGroupID = Integer.valueOf(listID);
	    				if(nGroupID == -3) {
	    					childCategory = CategoryType.CATEGORY_PODCAST;
	    					childGroupID = "";
	    				}
	    				else if(nGroupID == -4) {
	    					childCategory = CategoryType.CATEGORY_RECENTLY_ADDED;
	    					childGroupID = "";
	    				}
	    				else if(nGroupID == -5){
	    					childCategory = CategoryType.CATEGORY_MOSTPLAYED;
	    					childGroupID = "";
	    				}
	    				else if(nGroupID == -6) {
    						childCategory = CategoryType.CATEGORY_FAVORITES;
    						childGroupID = "";
    					}
	    			}
					newInstance = new PageInfoType(childCategory, mEditMode, mPickerMode, mSearchMode, childGroupID);
					break;
			default : 	
					// Every other group opens the child category given by getChild, with listID as
					// its extra value.
					newInstance = new PageInfoType(mCategoryType.getChild(), mEditMode, mPickerMode, mSearchMode, listID);
					break; 		
    		}

    	}else
    		newInstance = this;
    	
    	return newInstance;
    }
    
    /**
     * Bit 1 marks an indexed expandable adapter, and bit 2 marks an artist page in NORMAL mode. An
     * artist page in NORMAL mode whose adapter is indexed expandable gets 1 | 2 = 3.
     */
    public int getExpandableAdapterOption() { 
    	int option = 0;
    	
    	if(getAdapterType() == IAdapterCommon.AdapterType.INDEXED_EXPANDABLE_ADAPTER)
    		option |= 1;
    	
    	if(isCategory(DefListCommon.CategoryType.CATEGORY_ARTIST) 
    			&& isEditMode(DefListCommon.ListModeType.NORMAL))
    		option |= 2;
    	
    	return option;
    }
    
    public IAdapterCommon.AdapterType getAdapterType() {
    	// Picking edit modes override the adapter only for song, folder, album and artist; all
    	// other categories, and all non-picking modes, use the category's own adapter type.
    	if(mEditMode.isPickingEditMode()) {
    		switch(mCategoryType) {
    		case CATEGORY_SONG:
    			return IAdapterCommon.AdapterType.INDEXED_LIST_ADAPTER;
    		case CATEGORY_FOLDER :
    			return IAdapterCommon.AdapterType.EXPANDABLE_ADAPTER;
    		case CATEGORY_ALBUM :
    		case CATEGORY_ARTIST :
    			return IAdapterCommon.AdapterType.INDEXED_EXPANDABLE_ADAPTER;
    		default:
    			break;
    		}
    	}
    	
    	return mCategoryType.getAdapterType();
    }
    
    /**
     * REARRANGE gets the now-playing layout only for CATEGORY_NOWPLAYING, the three separator
     * adapters share the normal list layout, and an adapter type not listed leaves 0.
     */
    public int getFragmentLayoutID() {
    	int layout_id = 0;
    	
    	switch(getAdapterType()) {
    	case LIST_ADAPTER:
    		layout_id = R.layout.fragment_list_normal;
    		break;
    	case EXPANDABLE_ADAPTER :
    		layout_id = R.layout.fragment_list_expanded_normal;
    		break;
    	case GRID_ADAPTER:
    		layout_id = R.layout.fragment_grid;
    		break;
    	case INDEXED_EXPANDABLE_ADAPTER :
    		layout_id = R.layout.fragment_list_expanded_indexed;
    		break;
    	case INDEXED_LIST_ADAPTER:
    		layout_id = R.layout.fragment_list_indexed;
    		break;
    	case REARRANGE_ADAPTER: 
    		if(isCategory(DefListCommon.CategoryType.CATEGORY_NOWPLAYING)) {
	    		layout_id = R.layout.fragment_list_nowplaying;
    		} else {
    			layout_id = R.layout.fragment_list_rearrange;
    		}
    		break;
    	case LIST_SEARCH_ADAPTER : 
    		layout_id = R.layout.fragment_list_search;
    		break;
    	case SEPARATER_ARTIST_ADAPTER :
    		layout_id = R.layout.fragment_list_normal;
    		break;
    	case SEPARATER_PLAYLIST_ADAPTER :
    		layout_id = R.layout.fragment_list_normal;
    		break;
    	case SEPARATER_SIMILARITY_ADAPTER : 
    		layout_id = R.layout.fragment_list_normal;
    		break;
    	case ALBUMDETAIL_ADAPTER :
    		layout_id = R.layout.fragment_list_albumdetail;
    		break;
    	default:
    		break;
    	}
    	
    	return layout_id;
    }
    
    public IAdapterCommon.AdapterViewLayoutType getAdapterViewLayoutType() {
    	// These picking overrides follow getAdapterType, so folder, album and artist rows get
    	// expandable layouts that match the expandable adapters chosen there.
    	if(mEditMode.isPickingEditMode()) {
    		switch(mCategoryType) {
    		case CATEGORY_SONG:
    		case CATEGORY_ALBUM_SONG:
    		case CATEGORY_ARTIST_SONG:
    		case CATEGORY_FOLDER_SONG:
    			return IAdapterCommon.AdapterViewLayoutType.ADAPTERVIEW_ALBUMART_2_LINE;
    		case CATEGORY_FOLDER :
    			return IAdapterCommon.AdapterViewLayoutType.ADATPERVIEW_ICON_2_LINE_EXPANDABLE;
    		case CATEGORY_ALBUM :
    		case CATEGORY_ARTIST :
    			return IAdapterCommon.AdapterViewLayoutType.ADAPTERVIEW_ALBUMART_2_LINE_EXPANDABLE; 
    		default:
    			break;
    		}
    	}
    	
    	switch(mCategoryType) {
    	case CATEGORY_SONG:
    	case CATEGORY_ALBUM_SONG:
    	case CATEGORY_ARTIST_SONG:
    	case CATEGORY_FOLDER_SONG:
    	case CATEGORY_GENRE_SONG:
    	case CATEGORY_SIMILARITY:
    	case CATEGORY_PODCAST:
    	case CATEGORY_RECENTLY_ADDED:
    	case CATEGORY_FAVORITES:
    	case CATEGORY_UBOX: 
    	case CATEGORY_MOSTPLAYED:
    	case CATEGORY_SEARCH:
    	case CATEGORY_UBOX_SEARCH:
    	case CATEGORY_SECRETBOX:
    	case CATEGORY_SECRETBOX_SEARCH:
    		return IAdapterCommon.AdapterViewLayoutType.ADAPTERVIEW_ALBUMART_2_LINE;
    	case CATEGORY_FOLDER :
    		return IAdapterCommon.AdapterViewLayoutType.ADATPERVIEW_ICON_2_LINE;
    	case CATEGORY_PLAYLIST_SONG:
    	case CATEGORY_UBOX_PLAYLIST_SONG:
    	case CATEGORY_NOWPLAYING: 
    		return IAdapterCommon.AdapterViewLayoutType.ADAPTERVIEW_ICON_REARRANGE;
    	case CATEGORY_PLAYLIST:
    	case CATEGORY_GENRE:
    	case CATEGORY_SHORTCUT:
    	case CATEGORY_UBOX_PLAYLIST:
    		return IAdapterCommon.AdapterViewLayoutType.ADAPTERVIEW_ICON_1_LINE;
    	case CATEGORY_ALBUM :
    		return IAdapterCommon.AdapterViewLayoutType.ADAPTERVIEW_GRID_2LINE;
    	case CATEGORY_ARTIST :
    		return IAdapterCommon.AdapterViewLayoutType.ADATPERVIEW_ALBUMART_ARTIST;
    	default:
    		break;
    	}
    	
    	// A category listed in neither switch throws IllegalAccessError, and
    	// getAdapterViewLayoutID passes that on, so each category shown as a list needs a case
    	// above.
    	throw new IllegalAccessError("Check Category:" + mCategoryType);
    }
    
    public int getAdapterViewLayoutID() {
    	// Both grid cases break without assigning, so they return this initial grid layout; any
    	// other row type not listed yields 0.
    	int layoutID = R.layout.list_adapterview_grid_2line_106;
    	
    	switch(getAdapterViewLayoutType())
    	{
    	case ADATPERVIEW_ALBUMART_ARTIST : 
    		layoutID = R.layout.list_adapterview_albumart_artist;
    		break;
    	case ADAPTERVIEW_ALBUMART_2_LINE : 
    		layoutID = R.layout.list_adapterview_albumart_2line;
    		break;
    	case ADAPTERVIEW_ICON_1_LINE : 
    		layoutID = R.layout.list_adapterview_icon_1line;
    		break;
    	case ADATPERVIEW_ICON_2_LINE : 
    		layoutID = R.layout.list_adapterview_icon_2line;
    		break;
    	case ADAPTERVIEW_GRID_2LINE : 
    		break;
    	case ADAPTERVIEW_GRID_1LINE	 : 
    		break;
    	case ADAPTERVIEW_ICON_REARRANGE :
    		layoutID = R.layout.list_adapterview_rearrange;
    		break;
    	case ADAPTERVIEW_ALBUMART_2_LINE_EXPANDABLE :
    		layoutID = R.layout.list_adapterview_albumart_2line_expand;
    		break;
    	case ADATPERVIEW_ICON_2_LINE_EXPANDABLE :
    		layoutID = R.layout.list_adapterview_icon_2line_expan;
    		break;
		default:
			layoutID = 0;
			break;
		}
    	return layoutID;
    }
    
    public int getBroadcastMask() {
    	int broadcastMask = 0;

    	// Example: a non-UBox category with a content observer gets 8 | 0x2444 | 0x31 = 0x247D,
    	// while a UBox category without one gets only 0x31.
    	if(mCategoryType.hasContentObserver())
    		broadcastMask |= 8;
    	
		if(mCategoryType.isUBoxCategory() == false)
			broadcastMask |= 0x2444;

		broadcastMask |= 1 | 0x10 | 0x20;

    	return broadcastMask;
    }

    public int getSelectionManagerType() {
    	// Returns 0 whatever the page state.
    	return 0;
    }
    
	public String getHintPreferenceKey() {
		// Now-playing has its own hint preference key; every other category shares the general
		// one.
		return mCategoryType.equals(CategoryType.CATEGORY_NOWPLAYING)
				? "com.almero.app.music.preference.hint.show.nowplaying" : "com.almero.app.music.preference.hint.show";
	}

	public String getGroupString(Context context) {
    	String str;
    	
		// Reads localized names from resources. UBox search and UBox playlist join two strings
		// with a space, shortcut reuses the playlists string, and any category not listed returns
		// "".
		switch(mCategoryType) {
		case CATEGORY_ALBUM :
			str = context.getResources().getString(R.string.Albums);
			break;
		case CATEGORY_ARTIST :
			str = context.getResources().getString(R.string.Artists);
			break;
		case CATEGORY_FAVORITES :
			str = context.getResources().getString(R.string.title_favorite);
			break;
		case CATEGORY_FOLDER :
			str = context.getResources().getString(R.string.folder);
			break;
		case CATEGORY_GENRE :
			str = context.getResources().getString(R.string.Genre);
			break;
		case CATEGORY_PLAYLIST :
			str = context.getResources().getString(R.string.Playlists);
			break;
		case CATEGORY_SONG :
			str = context.getResources().getString(R.string.Songs);
			break;
		case CATEGORY_SIMILARITY :
			str = context.getResources().getString(R.string.SimiraritySort);
			break;
		case CATEGORY_MOSTPLAYED :
			str = context.getResources().getString(R.string.MostPlayed);
			break;
		case CATEGORY_PODCAST :
			str = context.getResources().getString(R.string.podcasts);
			break;
		case CATEGORY_RECENTLY_ADDED : 
			str = context.getResources().getString(R.string.Recentlyadded);
			break;
		case CATEGORY_SEARCH :
			str = context.getResources().getString(R.string.search);
			break;
		case CATEGORY_UBOX_SEARCH :
			str = context.getResources().getString(R.string.uplus_box) + " " + context.getResources().getString(R.string.search);
			break;
		case CATEGORY_SHORTCUT :
			str = context.getResources().getString(R.string.Playlists);
			break;
		case CATEGORY_NOWPLAYING :
			str = context.getResources().getString(R.string.NowPlaying);
			break;
		case CATEGORY_UBOX_PLAYLIST :
			str = context.getResources().getString(R.string.uplus_box) + " " + context.getResources().getString(R.string.Playlists);
			break;
		default :
			str = "";
		}
    	
    	return str;
    }
    
	public String getTitleString(Context context) {
		String str;
		
    	// Song sublists of album, artist, folder, genre and both playlist kinds get a sublist
    	// title; everything else falls back to getGroupString, so the result may be empty.
    	switch(mCategoryType) {
		case CATEGORY_ALBUM_SONG:
			str = context.getString(R.string.list_sublist_title_album);
			break;
    	case CATEGORY_ARTIST_SONG:
    		str = context.getString(R.string.list_sublist_title_artist);
			break;
    	case CATEGORY_FOLDER_SONG:
    		str = context.getString(R.string.list_sublist_title_folder);
			break;
    	case CATEGORY_GENRE_SONG:
    		str = context.getString(R.string.list_sublist_title_genre);
			break;
    	case CATEGORY_PLAYLIST_SONG:
    	case CATEGORY_UBOX_PLAYLIST_SONG:	
    		str = context.getString(R.string.list_sublist_title_playlist);
			break;
		default:
			str = getGroupString(context);
			break;
    	}

		return str;
	}

	public boolean isLayerCategory() {
		return false;
	}
	
	/**
	 * Copies only the nine constructor fields. The copy starts with orientation 0, normal screen
	 * size, the current-fragment flag false and now-playing contents type 0, whatever this page
	 * holds.
	 */
	public PageInfoType clone() {
		return new PageInfoType(mCategoryType, mEditMode, mSearchMode, mExtraValue, 
				mTargetCategory, mTargetPlaylistID, mTargetPlaylistName, mFromSecretBox, mPickerMode);
	}
	
	/**
	 * The same copy with only the category replaced.
	 */
	public PageInfoType clone(CategoryType category){
		return new PageInfoType(category, mEditMode, mSearchMode, mExtraValue, 
				mTargetCategory, mTargetPlaylistID, mTargetPlaylistName, mFromSecretBox, mPickerMode);
	}
	
	/**
	 * The same copy with only the extra value replaced by groupID, the value
	 * getQueryWhereCondition() later filters on.
	 */
	public PageInfoType clone(String groupID){
		return new PageInfoType(mCategoryType, mEditMode, mSearchMode, groupID, 
				mTargetCategory, mTargetPlaylistID, mTargetPlaylistName, mFromSecretBox, mPickerMode);
	}
	
}
