/*
 * Describes which music library list a screen shows and carries that description between
 * components as a Parcelable. The description holds a category type, an edit mode, a search mode
 * and an extra value (the id of the group being browsed), plus state for adding songs to a
 * playlist and for creating or editing one. Navigation builds new instances with clone, child and
 * addingPlaylist, which carry the playlist state forward unchanged. Static classifiers map
 * category constants to list behaviour, parent and child types, and label strings. Cursor helpers
 * read group ids, and the provider helpers pass the current state to MusicDBInfo to build the URI,
 * selection, sort order and projection for the query.
 */
package com.almero.app.music.library;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.almero.app.music.R;
import com.almero.app.music.common.Global;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.utils.MLog;

/**
 * Each instance method that takes no category reads mCategoryType. Most classifiers also have a
 * static overload, so callers can test a raw category value without building an instance.
 */
public class LibraryCategoryInfo implements Parcelable, MusicLibraryCommon {
	
	/**
	 * Category constant from MusicLibraryCommon; it decides the list type, the title and the
	 * provider query.
	 */
	private int mCategoryType = 0;
	private int mEditMode = MUSICLIB_EDITMODE_NORMAL;
	/**
	 * Both constructors that take no search mode start this at 7; isLocalSearch and isOnlineSearch
	 * only compare it against 8.
	 */
	private int mSearchMode = 7;
	/**
	 * Id of the parent group whose children are listed, such as an album or playlist id.
	 * getTitleString and getChildCateogry parse it as an int, so for child categories it must be a
	 * decimal integer string or null.
	 */
	private String mExtraValue = null;
	
	/**
	 * The fields from here to mEditPlaylistName are copied unchanged into every instance built by
	 * clone, child and addingPlaylist, so they survive navigation between screens.
	 */
	private int			mAddingPlaylistCategoryType = 0;
	private String		mAddingPlaylistGroupID = null;
	/**
	 * Stored by reference. Derived instances share the same array, so a change to its elements
	 * shows up in all of them.
	 */
	private long[]		mAddingPlaylistIDs = null;
	
	private boolean		mIsCreatePlaylist = false;
	private int			mEditPlaylistID = -1;
	private String		mEditPlaylistName = null;
	
	/**
	 * Neither parcelled nor passed on by clone, child or addingPlaylist; any instance built by
	 * them or read from a Parcel starts at SCREENLAYOUT_SIZE_NORMAL until setScreenLayout is
	 * called.
	 */
	int mScreenLayout = Configuration.SCREENLAYOUT_SIZE_NORMAL;

	
	/**
	 * Sets the same defaults as the field initializers: category 0, normal edit mode, search mode
	 * 7, no extra value, no playlist state, and playlist id -1.
	 */
	public LibraryCategoryInfo() {
		mCategoryType = 0;
		mEditMode = MUSICLIB_EDITMODE_NORMAL;
		mSearchMode = 7;
		mExtraValue = null;
		
		mAddingPlaylistCategoryType = 0;
		mAddingPlaylistGroupID = null;
		mAddingPlaylistIDs = null;
		
		mIsCreatePlaylist = false;
		mEditPlaylistID = -1;
		mEditPlaylistName = null;
	}
	
	/**
	 * Sets the four browsing fields and resets the playlist state to the same defaults as the
	 * no-argument constructor.
	 */
	public LibraryCategoryInfo( int category, int editmode,	int searchMode, String extraValue)	{
		mCategoryType = category;
		mEditMode = editmode;
		mSearchMode = searchMode;
		mExtraValue = extraValue;
		mAddingPlaylistCategoryType = 0;
		mAddingPlaylistGroupID = null;
		mAddingPlaylistIDs = null;
		
		mIsCreatePlaylist = false;
		mEditPlaylistID = -1;
		mEditPlaylistName = null;
	}
	
	/**
	 * Full constructor used by clone, child and addingPlaylist. It stores every argument as given,
	 * including the addplIDs array reference.
	 */
	public LibraryCategoryInfo( int category, int editmode,	int searchMode, String extraValue, int addplCategoty, String addplID, long[] addplIDs, boolean isCreate, int plID, String plNmae)	{
		mCategoryType = category;
		mEditMode = editmode;
		mSearchMode = searchMode;
		mExtraValue = extraValue;
		mAddingPlaylistCategoryType = addplCategoty;
		mAddingPlaylistGroupID = addplID;
		mAddingPlaylistIDs = addplIDs;
		
		mIsCreatePlaylist = isCreate;
		mEditPlaylistID = plID;
		mEditPlaylistName = plNmae;
	}

	/**
	 * Same result as the four-argument constructor.
	 */
	public static LibraryCategoryInfo getInstance( int category,	int editmode, int searchMode, String extraValue) {
		LibraryCategoryInfo obj = new LibraryCategoryInfo(category, editmode, searchMode, extraValue);
		return obj;
	}
	
	@Override
	public LibraryCategoryInfo clone() {
		return new LibraryCategoryInfo( 
				mCategoryType, 
				mEditMode, 
				mSearchMode, 
				mExtraValue, 
				mAddingPlaylistCategoryType,  
				mAddingPlaylistGroupID, 
				mAddingPlaylistIDs, 
				mIsCreatePlaylist, 
				mEditPlaylistID, 
				mEditPlaylistName ); 
	}
	/**
	 * Same as clone() except that the category is replaced. Example: calling clone with the SEARCH
	 * category on an ALBUM_SONG instance keeps the album id in the extra value.
	 */
	public LibraryCategoryInfo clone(int categoryType) {
		return new LibraryCategoryInfo( 
				categoryType,
				mEditMode, 
				mSearchMode, 
				mExtraValue,
				mAddingPlaylistCategoryType,  
				mAddingPlaylistGroupID, 
				mAddingPlaylistIDs, 
				mIsCreatePlaylist, 
				mEditPlaylistID, 
				mEditPlaylistName );
	}
	
	/**
	 * Opens one group of the current list. The category becomes getChildCategoryType(), for
	 * example ALBUM becomes ALBUM_SONG, and the given group id becomes the extra value. A category
	 * with no child mapping, such as SONG, keeps its own type.
	 */
	public LibraryCategoryInfo child(String extraValue) {
		return new LibraryCategoryInfo( 
				getChildCategoryType(), 
				mEditMode, 
				mSearchMode, 
				extraValue,
				mAddingPlaylistCategoryType,  
				mAddingPlaylistGroupID, 
				mAddingPlaylistIDs, 
				mIsCreatePlaylist, 
				mEditPlaylistID, 
				mEditPlaylistName );
	}
	
	/**
	 * Builds the description of the list that the add-to-playlist flow returns to, whose category
	 * is mAddingPlaylistCategoryType.
	 */
	public LibraryCategoryInfo addingPlaylist( ) {
		String extraValue = mExtraValue;
		// In a group list the current extra value does not name a single group, so the saved group
		// id replaces it. In any other list the current extra value is kept.
		if(  isGroupCategory() ) {
			extraValue = mAddingPlaylistGroupID;
		}
		return new LibraryCategoryInfo( 
				getAddingPlaylistCategoryType(),
				mEditMode, 
				mSearchMode, 
				extraValue,
				mAddingPlaylistCategoryType,  
				mAddingPlaylistGroupID, 
				mAddingPlaylistIDs, 
				mIsCreatePlaylist, 
				mEditPlaylistID, 
				mEditPlaylistName );
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match readFromParcel field by field, because the Parcel carries no names.
	 */
	public void writeToParcel(Parcel out) {
		out.writeInt(mCategoryType);
		out.writeInt(mEditMode);
		out.writeInt(mSearchMode);
		out.writeString(mExtraValue);
		
		out.writeInt( mAddingPlaylistCategoryType );
		out.writeString( mAddingPlaylistGroupID );
		// A null array and an empty array both write a count of 0, and both are read back as null.
		int len = (mAddingPlaylistIDs == null) ? 0 : mAddingPlaylistIDs.length;
		out.writeInt( len );
		// The array is written only when the count is positive, so the reader knows from the count
		// alone whether to expect it.
		if ( len > 0 ) {
			out.writeLongArray( mAddingPlaylistIDs );
		}
		// The boolean is written as an int (1 or 0), and the reader treats any positive value as
		// true.
		if ( mIsCreatePlaylist ) {
			out.writeInt( 1 );
		} else {
			out.writeInt( 0 );
		}
		out.writeInt( mEditPlaylistID );
		out.writeString( mEditPlaylistName );
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Ignores the flags; the output is the same for every flag value.
		writeToParcel( dest );
	}
	
	/**
	 * Required by the Parcelable contract; the system uses it to rebuild instances from a Parcel
	 * through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<LibraryCategoryInfo> CREATOR
    = new Parcelable.Creator<LibraryCategoryInfo>() {
	
		@Override
		public LibraryCategoryInfo createFromParcel(Parcel in )	{		
		
			return new LibraryCategoryInfo( in );  
        } 
     
         @Override
         public LibraryCategoryInfo[] newArray(int size) { 
             return new LibraryCategoryInfo[size];
         }
		
	};
	
	private LibraryCategoryInfo(Parcel in)	{	
		 readFromParcel(in);
	 }
	
	/**
	 * Reads in exactly the order writeToParcel writes, and it overwrites every parcelled field of
	 * this instance.
	 */
	public void readFromParcel(Parcel in) {
		mCategoryType = in.readInt();
		mEditMode = in.readInt();
		mSearchMode = in.readInt();
		mExtraValue = in.readString();
		
		mAddingPlaylistCategoryType = in.readInt();
		mAddingPlaylistGroupID = in.readString();
		int len = in.readInt();
		// Cleared first, so a count of 0 leaves null even when this instance held an array before.
		mAddingPlaylistIDs = null;
		if( len > 0 ) {
			// The array is sized from the separately written count so that readLongArray gets an
			// array whose length matches the one recorded in the Parcel.
			mAddingPlaylistIDs = new long[ len ];
			in.readLongArray(mAddingPlaylistIDs );
		}
		
		int val = in.readInt();
		if ( val > 0 ) {
			mIsCreatePlaylist = true;
		} else {
			mIsCreatePlaylist = false;
		}
		
		mEditPlaylistID = in.readInt();
		mEditPlaylistName = in.readString();
	}
	
	/**
	 * Updates only the four browsing fields. Playlist state and the screen layout keep their
	 * current values.
	 */
	public void set( int category,	int editmode,	int searchMode, String extraValue) {
		mCategoryType = category;
		mEditMode = editmode;
		mSearchMode = searchMode;
		mExtraValue = extraValue;
	}

	public void setScreenLayout(int screenLayout) {
		mScreenLayout = screenLayout;
	}
	
	public int getScreenLayout( ) {
		return getScreenLayout( mScreenLayout);
	}
	
	/**
	 * Keeps only the size bits of a Configuration.screenLayout value, dropping bits such as the
	 * long-screen flag, so the result can be compared with the SCREENLAYOUT_SIZE_ constants.
	 */
	public static int getScreenLayout( int screenLayout )
	{
	    return screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/**
	 * Only exactly SCREENLAYOUT_SIZE_LARGE counts; SCREENLAYOUT_SIZE_XLARGE, for example, returns
	 * false.
	 */
	public boolean isLargeScreen() {
		return getScreenLayout( )
				== Configuration.SCREENLAYOUT_SIZE_LARGE;
		
	}
	
	public int getCategoryType() {
		return mCategoryType;
	}
	
	public void setCategoryType(int categoryType) {
		mCategoryType = categoryType;
	}
	
	public boolean isCategory(int categoryType) {
		return (mCategoryType == categoryType) ? true: false;
	}
	
	public boolean isNotCategory(int categoryType) {
		return (mCategoryType != categoryType) ? true: false;
	}
	
	public int getEditMode() {
		return mEditMode;
	}
	
	public void setEditMode(int editMode) {
		mEditMode = editMode;
	}
	
	public boolean isEditMode(int editMode) {
		return (mEditMode == editMode) ? true: false;
	}
	
	public boolean isNotEditMode(int editMode) {
		return (mEditMode != editMode) ? true: false;
	}
	
	public int getSearchMode() {
		return mSearchMode;
	}
	
	public void setSearchMode(int searchMode) {
		mSearchMode = searchMode;
	}
	
	public boolean isSearchMode(int searchMode) {
		return (mSearchMode == searchMode) ? true: false;
	}
	
	public boolean isNotSearchMode(int searchMode) {
		return (mSearchMode != searchMode) ? true: false;
	}

	public String getExtraValue() {
		return mExtraValue;
	}
	
	public void setExtraValue(String extraValue) {
		mExtraValue = extraValue;
	}
	
	public int getAddingPlaylistCategoryType() {
		return mAddingPlaylistCategoryType;
	}
	
	public void setAddingPlaylistCategoryType(int addingPlaylistCategoryType) {
		mAddingPlaylistCategoryType = addingPlaylistCategoryType;
	}
	
	public String getAddingPlaylistGroupID() {
		return mAddingPlaylistGroupID;
	}
	
	public void setAddingPlaylistGroupID(String addingPlaylistGroupID) {
		mAddingPlaylistGroupID = addingPlaylistGroupID;
	}
	
	public long[] getAddingPlaylistIDs() {
		return mAddingPlaylistIDs;
	}
	
	public void setAddingPlaylistIDs(long[] addingPlaylistIDs) {
		mAddingPlaylistIDs = addingPlaylistIDs;
	}
	
	public boolean isCreatePlaylist() {
		return mIsCreatePlaylist;
	}
	
	public void setIsCreatePlaylist(boolean isCreatePlaylist) {
		mIsCreatePlaylist = isCreatePlaylist;
	}
	
	public int getEditPlaylistID() {
		return mEditPlaylistID;
	}
	
	public void setEditPlaylistID(int editPlaylistID) {
		mEditPlaylistID = editPlaylistID;
	}
	
	public String getEditPlaylistName() {
		return mEditPlaylistName;
	}
	
	public void setEditPlaylistName(String editPlaylistName) {
		mEditPlaylistName = editPlaylistName;
	}
	
	public String getEditmodeString() {
		return getEditmodeString(mEditMode);
	}
	
	/**
	 * Debug label used for logging; any edit mode without a case gives "unknown".
	 */
	public static String getEditmodeString(int editMode) {
		String title = null;
		switch(editMode) {
		case MUSICLIB_EDITMODE_NORMAL:
			title = "## Normal";
			break;
		case MUSICLIB_EDITMODE_EDITPLAYLIST:
			title = "## Edit Playlist";
			break;
		case MUSICLIB_EDITMODE_EDITNOWPLAYING:
			title = "## edit nowplaying";
			break;
		case MUSICLIB_EDITMODE_DELETE:
			title = "## Delete";
			break;
		case MUSICLIB_EDITMODE_SHARE:
			title = "## Share";
			break;
		case MUSICLIB_EDITMODE_REARRANGE:
			title = "## Rearrange";
			break;
		case MUSICLIB_EDITMODE_ADDING_TO_PLAYLIST:
			title = "## Add to Playlist";
			break;
		case MUSICLIB_EDITMODE_SHARE_CHECK:
			title = "## Share Check";
			break;
		case MUSICLIB_EDITMODE_MOVE_TO_SAFEBOX:
			title = "## Move to SecretBox";
			break;
		case MUSICLIB_EDITMODE_SAFEBOX_IMPORT:
			title = "## SecreBox Import";
			break;
		case MUSICLIB_EDITMODE_SAFEBOX_EXPORT:
			title = "## SecretBox Export";
			break;
		default:
			title = "unknown";
			break;
		}
		return title;
	}
	
	public String getCategoryString() {
		return getCategoryString(mCategoryType);
	}
	
	/**
	 * Debug label used by toString and by the exception messages below; any category without a
	 * case gives "???".
	 */
	public static String getCategoryString(int categoryType) {
		String title = null;
		switch(categoryType) {
		case MUSICLIB_CATEGORY_SONG:
			title = "## SONG";
			break;
		case MUSICLIB_CATEGORY_ALBUM :
			title = "## ALBUM";
			break;
		case MUSICLIB_CATEGORY_ARTIST :
			title = "## ARTIST";
			break;
		case MUSICLIB_CATEGORY_GENRE :
			title = "## GENRE";
			break;
		case MUSICLIB_CATEGORY_GROUP_FOLDER:
			title = "## GROUP_FOLDER";
			break;
		case MUSICLIB_CATEGORY_PLAYLIST :
			title = "## PLAYLIST";
			break;
		case MUSICLIB_CATEGORY_RATING :
			title = "## RATING";
			break;
		case MUSICLIB_CATEGORY_MMCLIENT :
			title = "## MMCLIENT";
			break;
		case MUSICLIB_CATEGORY_NOWPLAYING :
			title = "## NOWPLAYING";
			break;
		case MUSICLIB_CATEGORY_CLOUD_UPLUSBOX :
			title = "## CLOUD";
			break;	
		case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:
			title = "## UPLUS_PLAYLIST";
			break;	
		// sub group
		case MUSICLIB_CATEGORY_ALBUM_SONG :
			title = "## ALBUM_SONG";
			break;	
		case MUSICLIB_CATEGORY_ARTIST_SONG :
			title = "## ARTIST_SONG";
			break;
		case MUSICLIB_CATEGORY_GENRE_SONG :
			title = "## GENRE_SONG";
			break;
		case MUSICLIB_CATEGORY_PLAYLIST_SONG :
			title = "## PLAYLIST_SONG";
			break;	
		case MUSICLIB_CATEGORY_GROUP_FOLDER_SONG :
			title = "## GROUP_FOLDER_SONG";
			break;
		case MUSICLIB_CATEGORY_RATING_SONG :
			title = "## RATING_SONG";
			break;	
		case MUSICLIB_CATEGORY_MMCLIENT_REALTIME_CHART :
			title = "## MMCLIENT_REALTIME_CHART";
			break;	
		case MUSICLIB_CATEGORY_MMCLIENT_WEEKLY_CHART :
			title = "## MMCLIENT_WEEKLY_CHART";
			break;	
		case MUSICLIB_CATEGORY_MMCLIENT_DAILY_CHART :
			title = "## MMCLIENT_DAILY_CHART";
			break;
		case MUSICLIB_CATEGORY_SEARCH :
			title = "## SEARCH";
			break;
		case MUSICLIB_CATEGORY_SEARCH_UBOX :
			title = "## UBOX SEARCH";
			break;
		case MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED :
			title = "## PLAYLIST_RECENTLY_ADDED";
			break;
		case MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED :
			title = "## PLAYLIST_MOSTPLAYED";
			break;
		case MUSICLIB_CATEGORY_PLAYLIST_PODCASTS :
			title = "## PLAYLIST_PODCASTS";
			break;
		case MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT :
			title = "## PLAYLIST_SHORTCUT";
			break;	
		case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG :
			title = "## UPLUS_PLAYLIST_SONG";
			break;	
		
		case MUSICLIB_CATEGORY_SAFEBOX :
			title = "## SAFEBOX";
			break;	
		case MUSICLIB_CATEGORY_SEARCH_SAFEBOX:
			title = "## SAFEBOX SEARCH";
			break;	
		case MUSICLIB_CATEGORY_SIMILARITY_SORT:
			title = "## SIMIRARITY";
			break;	
		default:
			title = "???";
			break;
		}
		return title;
	}

	
	 
	 public boolean isOnlineChartCategory() {
		 return isOnlineChartCategory(mCategoryType);
	 }
	 
	 /**
	  * True only for the three chart categories.
	  */
	 public static boolean isOnlineChartCategory(int Category) {
		 boolean status = false;
		 switch(Category) {
		 case MUSICLIB_CATEGORY_MMCLIENT_REALTIME_CHART:
		 case MUSICLIB_CATEGORY_MMCLIENT_WEEKLY_CHART:
		 case MUSICLIB_CATEGORY_MMCLIENT_DAILY_CHART:
			 status = true;
			 break;
		 default:
		 }
		 return status;
	 }
		
	 public boolean isSearchCategory() {
		 return isSearchCategory(mCategoryType);
	 }
	 /**
	  * True for the three search categories; getEmptyContentsText uses this to choose the
	  * no-results message.
	  */
	 public static boolean isSearchCategory(int category) {
		 boolean status = false;
		 switch(category) {
		 case MUSICLIB_CATEGORY_SEARCH:
		 case MUSICLIB_CATEGORY_SEARCH_UBOX:
		 case MUSICLIB_CATEGORY_SEARCH_SAFEBOX:
			 status = true;
			 break;
		 default:
		 }
		 return status;
	 }

	 public boolean isUplusBoxSongCategory( ) {
		 return isUplusBoxSongCategory(mCategoryType);
	 }
	 /**
	  * True for the cloud list, its search and its playlist songs. isUplusBoxCategory adds the
	  * playlist group itself on top of these.
	  */
	 public static boolean isUplusBoxSongCategory(int category) {
		 boolean status = false;
		 switch(category) {
		 case MusicLibraryCommon.MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
		 case MusicLibraryCommon.MUSICLIB_CATEGORY_SEARCH_UBOX:
		 case MusicLibraryCommon.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG:
			 status = true;
			 break;
		 default:
		 }
		 return status;
	 }
	 
	 public boolean isUplusBoxCategory( ) {
		 return isUplusBoxCategory(mCategoryType);
	 }
	 /**
	  * The playlist group is checked first; every other value falls through to the song-level
	  * test, so this returns true for four categories in total.
	  */
	 public static boolean isUplusBoxCategory(int category) {
		 boolean status = false;
		 switch(category) {
		 case MusicLibraryCommon.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:
			 status = true;
			 break;
		default:
			 status = isUplusBoxSongCategory(category);
			 break;
		 }
		 return status;
	 }
	 
	 public boolean isWideNowplayingPanel( ) {
		 return isWideNowplayingPanel(mCategoryType);
	 }
	 /**
	  * True only for the local search, the SAFEBOX search and similarity sort.
	  */
	 public static boolean isWideNowplayingPanel(int category) {
		 boolean status = false;
		 switch(category) {
		 case (MusicLibraryCommon.MUSICLIB_CATEGORY_SEARCH):
		 case (MusicLibraryCommon.MUSICLIB_CATEGORY_SEARCH_SAFEBOX):
		 case (MusicLibraryCommon.MUSICLIB_CATEGORY_SIMILARITY_SORT):
			 status = true;
			 break;
		default:
			break;
		 }
		 return status;
	 }
	 public boolean isNeedMediaProviderObserver( ) {
		 return isNeedMediaProviderObserver(mCategoryType);
	 }
	 /**
	  * True only for the folder group, the playlist group and similarity sort.
	  */
	 public static boolean isNeedMediaProviderObserver(int category) {
		 boolean status = false;
		 switch(category) {
		 case (MusicLibraryCommon.MUSICLIB_CATEGORY_GROUP_FOLDER):
		 case (MusicLibraryCommon.MUSICLIB_CATEGORY_PLAYLIST):
		 case (MusicLibraryCommon.MUSICLIB_CATEGORY_SIMILARITY_SORT):
			 status = true;
			 break;
		default:
			break;
		 }
		 return status;
	 }
	 
	 public boolean isSafeBoxCategory( ) {
		 return isSafeBoxCategory(mCategoryType);
	 }
	 /**
	  * True for the SAFEBOX list and its search.
	  */
	 public static boolean isSafeBoxCategory(int category) {
		 boolean status = false;
		 switch(category) {
		 case MusicLibraryCommon.MUSICLIB_CATEGORY_SAFEBOX:
		 case MusicLibraryCommon.MUSICLIB_CATEGORY_SEARCH_SAFEBOX:
			 status = true;
			 break;
		default:
			break;
		 }
		 return status;
	 }
	 
	 /**
	  * Combines category and edit mode: true inside a SAFEBOX list, or in either SAFEBOX import or
	  * export mode whatever the category.
	  */
	 public boolean isSafeBoxBackgroundFinish( ) {
		 return (isSafeBoxCategory( ) 
				 || isEditMode( MUSICLIB_EDITMODE_SAFEBOX_IMPORT )
				 || isEditMode( MUSICLIB_EDITMODE_SAFEBOX_EXPORT ));
	 }
	 /**
	  * Static form of the same rule; getSelectionManagerType returns 1 whenever this is true.
	  */
	 public static boolean isSafeBoxBackgroundFinish(int categoryType, int editMode) {
		 return (isSafeBoxCategory( categoryType ) 
				 || editMode == MUSICLIB_EDITMODE_SAFEBOX_IMPORT
				 || editMode == MUSICLIB_EDITMODE_SAFEBOX_EXPORT);		 
	 }
	 
	 @Override
	 public String toString() {
		 String msg = " category:" + getCategoryString() 
			+ " edit:" + mEditMode
			+ " extra:[" + mExtraValue + "]"
			+ " searchMode:" + mSearchMode
			+ " isCreate:" + mIsCreatePlaylist
			+ " plID:" + mEditPlaylistID
			+ " plName:" + mEditPlaylistName
			+ " addingCategory:" + mAddingPlaylistCategoryType
			+ " addingID:" + mAddingPlaylistGroupID
			+ " addingLists" + mAddingPlaylistIDs
			;
		 return msg;
	 }
	 
	 public boolean isSubGroupCategory() {
		 return isSubGroupCategory(mCategoryType);
	 }
	 
	 /**
	  * A wider set than isChildCategory. Besides the song lists of groups it includes the charts,
	  * the searches and the built-in playlist views, so it answers whether the list is below the
	  * top level and not whether it has a parent group.
	  */
	 public static boolean isSubGroupCategory(int Category) {
		 boolean chkval = false;
		 
		 switch(Category) {
		 case MUSICLIB_CATEGORY_ALBUM_SONG: 
		 case MUSICLIB_CATEGORY_ARTIST_SONG:
		 case MUSICLIB_CATEGORY_GENRE_SONG:
		 case MUSICLIB_CATEGORY_PLAYLIST_SONG:
		 case MUSICLIB_CATEGORY_GROUP_FOLDER_SONG:
		 case MUSICLIB_CATEGORY_RATING_SONG: 
		 case MUSICLIB_CATEGORY_MMCLIENT_REALTIME_CHART:
		 case MUSICLIB_CATEGORY_MMCLIENT_WEEKLY_CHART:
		 case MUSICLIB_CATEGORY_MMCLIENT_DAILY_CHART:
		 case MUSICLIB_CATEGORY_SEARCH:
		 case MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED:
		 case MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED:
		 case MUSICLIB_CATEGORY_PLAYLIST_PODCASTS:
		 case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG:
		 case MUSICLIB_CATEGORY_SEARCH_UBOX:
		 case MUSICLIB_CATEGORY_SEARCH_SAFEBOX:
			 chkval = true;
			 break;
		 default:
			 break;
		 }
		 
		 return chkval;
		 
	 }
	 
	 public boolean isChildCategory() {
		 return isChildCategory(mCategoryType);
	 }
	 
	 /**
	  * True only for the seven song-list types that getChildCategoryType maps groups to, which are
	  * exactly those that getGroupIDFromChild can read a parent id for.
	  */
	 public static boolean isChildCategory(int Category) {
		 boolean chkval = false;
		 
		 switch(Category) {
		 case MUSICLIB_CATEGORY_ALBUM_SONG: 
		 case MUSICLIB_CATEGORY_ARTIST_SONG:
		 case MUSICLIB_CATEGORY_GENRE_SONG:
		 case MUSICLIB_CATEGORY_PLAYLIST_SONG:
		 case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG:
		 case MUSICLIB_CATEGORY_GROUP_FOLDER_SONG:
		 case MUSICLIB_CATEGORY_RATING_SONG: 
			 chkval = true;
			 break;
		 default:
			 break;
		 }
		 
		 return chkval;
		 
	 }
	 
	 public boolean isDRMCategory() {
		 return isDRMCategory(mCategoryType);
	 }
	 
	 /**
	  * The switch has no default, so every other category leaves the result false. The set covers
	  * the plain song lists, search, two built-in playlists, similarity sort and now playing.
	  */
	 public static boolean isDRMCategory(int category) {
		 boolean status = false;
		 switch(category) {
		 case MUSICLIB_CATEGORY_SONG: 
		 case MUSICLIB_CATEGORY_GROUP_FOLDER_SONG:
		 case MUSICLIB_CATEGORY_ALBUM_SONG :
		 case MUSICLIB_CATEGORY_ARTIST_SONG :
		 case MUSICLIB_CATEGORY_GENRE_SONG :
		 case MUSICLIB_CATEGORY_PLAYLIST_SONG :
		 case MUSICLIB_CATEGORY_RATING_SONG :
		 case MUSICLIB_CATEGORY_SEARCH :
		 case MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED :
		 case MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED :
		 case MUSICLIB_CATEGORY_SIMILARITY_SORT :
		 case MUSICLIB_CATEGORY_NOWPLAYING :
			 status = true;
			 break;
		 }
		 return status;
	 }
	 
	 public boolean isDRMGroupCategory() {
		 return isDRMGroupCategory(mCategoryType);
	 }
	 
	 /**
	  * The five group types whose children appear among the isDRMCategory lists.
	  */
	 public static boolean isDRMGroupCategory(int category) {
		 boolean status = false;
		 switch(category) {
		 case MUSICLIB_CATEGORY_ALBUM: 
		 case MUSICLIB_CATEGORY_ARTIST:
		 case MUSICLIB_CATEGORY_GENRE:
		 case MUSICLIB_CATEGORY_GROUP_FOLDER:
		 case MUSICLIB_CATEGORY_PLAYLIST :
			 status = true;
			 break;
		 }
		 return status;
	 }
	 
	 public int getChildCategoryType() {
		 return getChildCategoryType(mCategoryType);
	 }
	 
	 /**
	  * PLAYLIST and PLAYLIST_SHORTCUT both open PLAYLIST_SONG. Any type without a case, including
	  * child types and MMCLIENT, comes back unchanged, so applying this twice gives the same
	  * result as applying it once.
	  */
	 public static int getChildCategoryType(int categoryType) {
		 // 소분류 타입을 리턴
		 switch(categoryType) {
		 case MUSICLIB_CATEGORY_ALBUM: 
			 categoryType = MUSICLIB_CATEGORY_ALBUM_SONG;
			 break;
		 case MUSICLIB_CATEGORY_ARTIST:
			 categoryType = MUSICLIB_CATEGORY_ARTIST_SONG;
			 break;
		 case MUSICLIB_CATEGORY_GENRE:
			 categoryType = MUSICLIB_CATEGORY_GENRE_SONG;
			 break;
		 case MUSICLIB_CATEGORY_GROUP_FOLDER:
			 categoryType = MUSICLIB_CATEGORY_GROUP_FOLDER_SONG;
			 break;
		 case MUSICLIB_CATEGORY_PLAYLIST :
		 case MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT :
			 categoryType = MUSICLIB_CATEGORY_PLAYLIST_SONG;
			 break;
		 case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST :
			 categoryType = MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG;
			 break;
		 case MUSICLIB_CATEGORY_RATING :
			 categoryType = MUSICLIB_CATEGORY_RATING_SONG;
			 break;
		 default:
		 }
		 return (categoryType);
	 }
	 
	 public boolean isGroupCategory() {
		 return isGroupCategory(mCategoryType);
	 }

	 /**
	  * Nine group types. Not all of them have a child mapping: MMCLIENT passes through
	  * getChildCategoryType unchanged.
	  */
	 public static boolean isGroupCategory(int Category) {
		 boolean chkval = false;
		 
		 switch(Category) {
		 case MUSICLIB_CATEGORY_ALBUM: 
		 case MUSICLIB_CATEGORY_ARTIST:
		 case MUSICLIB_CATEGORY_GENRE:
		 case MUSICLIB_CATEGORY_GROUP_FOLDER:
		 case MUSICLIB_CATEGORY_PLAYLIST:
		 case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:
		 case MUSICLIB_CATEGORY_RATING : 
		 case MUSICLIB_CATEGORY_MMCLIENT:	
		 case MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
			 chkval = true;
			 break;
		 default:
			 break;
		 }
		 
		 return chkval;
		 
	 }
	 
	 
	 /**
	  * Instance-only test covering SONG, six group types, SAFEBOX and similarity sort.
	  */
	 public boolean hasAlbumartList() {
		 boolean chkval = false;
		 
		 switch(mCategoryType) {
		 case MUSICLIB_CATEGORY_SONG: 
		 case MUSICLIB_CATEGORY_ALBUM: 
		 case MUSICLIB_CATEGORY_ARTIST:
		 case MUSICLIB_CATEGORY_GENRE:
		 case MUSICLIB_CATEGORY_GROUP_FOLDER:
		 case MUSICLIB_CATEGORY_PLAYLIST:
		 case MUSICLIB_CATEGORY_RATING : 
		 case MUSICLIB_CATEGORY_SAFEBOX:
		 case MUSICLIB_CATEGORY_SIMILARITY_SORT:
			 chkval = true;
			 break;
		 default:
			 break;
		 }
		 
		 return chkval;
	 }
	 
	 public boolean isGridCategory() {
		 return isGridCategory(mCategoryType);
	 }
	 
	 /**
	  * The six group types from isGroupCategory that are shown as a grid; the cloud-box playlist
	  * group, MMCLIENT and PLAYLIST_SHORTCUT are left out.
	  */
	 public static boolean isGridCategory(int Category) {
		 boolean isGrid = false;
		 
		 switch(Category) {
		 case MUSICLIB_CATEGORY_ALBUM: 
		 case MUSICLIB_CATEGORY_ARTIST:
		 case MUSICLIB_CATEGORY_GENRE:
		 case MUSICLIB_CATEGORY_GROUP_FOLDER:
		 case MUSICLIB_CATEGORY_PLAYLIST:
		 case MUSICLIB_CATEGORY_RATING : 
			 isGrid = true;
			 break;
		 default:
			 break;
		 }
		 
		 return isGrid;
		 
	 }

	 /**
	  * Together with isOnlineSearch this splits normal-mode SEARCH lists by search mode: 8 means
	  * online and any other value means local. Outside normal mode, or for any other category,
	  * both return false.
	  */
	 public boolean isLocalSearch() {
		 boolean ch = false;
		 
		 if(  (mEditMode == MUSICLIB_EDITMODE_NORMAL) &&
				 (mCategoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH) &&
				 ( mSearchMode != 8 )) {
			 ch = true;
		 }
		 
		 return ch;
	 }
	 
	 public boolean isOnlineSearch() {
		 boolean ch = false;
		 
		 if(  (mEditMode == MUSICLIB_EDITMODE_NORMAL) &&
				 ( mCategoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH) &&
				 ( mSearchMode == 8 )  ) {
			 ch = true;
		 }
		 
		 return ch;
	 }

	 /**
	  * Every selectable mode plus REARRANGE. Rearranging allows editing without item selection.
	  */
	 public boolean isEditableMode() {
		 boolean status = false;
		 if( isEditSelectableMode() || mEditMode == MUSICLIB_EDITMODE_REARRANGE ) {
			 status = true;
		 }
		 return status;
	 }
	 
	 /**
	  * No default, so unlisted modes return false. This set and the list set share no mode:
	  * SAFEBOX import is here, while SAFEBOX export is in the list set.
	  */
	 public boolean isEditSelectableTabMode() {
		 boolean status = false;
		 switch(mEditMode) {
		 case MUSICLIB_EDITMODE_EDITPLAYLIST:	
		 case MUSICLIB_EDITMODE_EDITNOWPLAYING:
		 case MUSICLIB_EDITMODE_SAFEBOX_IMPORT:
			 status = true;
			 break;
		 }
		 return status;
	 }
 
	 public boolean isEditSelectableListMode() {
		 boolean status = false;
		 switch (mEditMode) {
		 case MUSICLIB_EDITMODE_DELETE:
		 case MUSICLIB_EDITMODE_SHARE:
		 case MUSICLIB_EDITMODE_MOVE_TO_SAFEBOX:
		 case MUSICLIB_EDITMODE_SAFEBOX_EXPORT:
		 case MUSICLIB_EDITMODE_DLNA_SELECT_PLAY:
			 status = true;
			 break;
		 }
		 return status;
	 }
	 
	 /**
	  * The union of the tab and list modes; ADDING_TO_PLAYLIST, SHARE_CHECK and NORMAL are in
	  * neither.
	  */
	 public boolean isEditSelectableMode() {
		 return (isEditSelectableTabMode() || isEditSelectableListMode());	 
	 }
	 
	 public int getParentCategoryType() {
		 return getParentCategoryType(mCategoryType);
	 }
	 
	 /**
	  * The reverse of getChildCategoryType, except that the three built-in playlist views also map
	  * up to PLAYLIST and nothing maps to PLAYLIST_SHORTCUT. Unlisted types, such as group types,
	  * come back unchanged.
	  */
	 public static int getParentCategoryType(int categoryType) {
		 // 상위 분류 타입을 리턴
		 switch(categoryType) {
		 case MUSICLIB_CATEGORY_ALBUM_SONG: 
			 categoryType = MUSICLIB_CATEGORY_ALBUM;
			 break;
		 case MUSICLIB_CATEGORY_ARTIST_SONG:
			 categoryType = MUSICLIB_CATEGORY_ARTIST;
			 break;
		 case MUSICLIB_CATEGORY_GENRE_SONG:
			 categoryType = MUSICLIB_CATEGORY_GENRE;
			 break;
		 case MUSICLIB_CATEGORY_GROUP_FOLDER_SONG:
			 categoryType = MUSICLIB_CATEGORY_GROUP_FOLDER;
			 break;
		 case MUSICLIB_CATEGORY_PLAYLIST_SONG :
		 case MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED :
		 case MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED :
		 case MUSICLIB_CATEGORY_PLAYLIST_PODCASTS :
			 categoryType = MUSICLIB_CATEGORY_PLAYLIST;
			 break;
		 case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG :
			 categoryType = MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST;
			 break;
		 case MUSICLIB_CATEGORY_RATING_SONG :
			 categoryType = MUSICLIB_CATEGORY_RATING;
			 break;
		 default:
		 }
		 return (categoryType);
	 }
	 
	 /**
	  * Vendor codes 1 to 3 select a string resource; any other code gives an empty string.
	  */
	 protected String getMMClientVendorName(Context context, int vendor) {
		 String title = "";
		 switch(vendor) {
		 case 1:
			 title = context.getResources().getString(R.string.Melon);
			 break;
		 case 2:
			 title = context.getResources().getString(R.string.Dosirak);
			 break;
		 case 3:
			 title = context.getResources().getString(R.string.MNet);
			 break;
		 default:
			 break;
		 }
		 return title;
	 }

	 /**
	  * Localized label for top-level lists. Combined labels are joined with a single space. Child
	  * song lists and charts have no case and give an empty string.
	  */
	 public String getGroupString( Context context ) {
		 String groupText =  "";
		 switch(mCategoryType) {
		 case MUSICLIB_CATEGORY_SONG :
			 groupText =  context.getResources().getString(R.string.Songs);
			 break;
		 case MUSICLIB_CATEGORY_ALBUM :
			 groupText =  context.getResources().getString(R.string.Albums);
			 break;
		 case MUSICLIB_CATEGORY_ARTIST :
			 groupText =  context.getResources().getString(R.string.Artists);
			 break;
		 case MUSICLIB_CATEGORY_GENRE :
			 groupText =  context.getResources().getString(R.string.Genre);
			 break;
		 case MUSICLIB_CATEGORY_GROUP_FOLDER :
			 groupText =  context.getResources().getString(R.string.folder);
			 break;
		 case MUSICLIB_CATEGORY_PLAYLIST :
		 case MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
			 groupText =  context.getResources().getString(R.string.Playlists);
			 break;		 
		case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST :
			groupText =  context.getResources().getString(R.string.uplus_box) + " " + context.getResources().getString(R.string.Playlists);
			break;
		 case MUSICLIB_CATEGORY_RATING :
			 groupText =  context.getResources().getString(R.string.Rating);
			 break;
		 case MUSICLIB_CATEGORY_SEARCH :
			 groupText =  context.getResources().getString(R.string.search);
			 break;
		 case MUSICLIB_CATEGORY_MMCLIENT :
			 groupText =  context.getResources().getString(R.string.Melon);
			 break;
		 case MUSICLIB_CATEGORY_NOWPLAYING :
			 groupText =  context.getResources().getString(R.string.NowPlaying);
			 break;
		 case MUSICLIB_CATEGORY_SEARCH_UBOX:
			 groupText =  context.getResources().getString(R.string.uplus_box) + " " + context.getResources().getString(R.string.search);
			 break;	
		 case MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED :
			groupText = context.getResources().getString(R.string.Recentlyadded);
			break;
		 case MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED :
			 groupText = context.getResources().getString(R.string.MostPlayed);
			 break;
		 case MUSICLIB_CATEGORY_PLAYLIST_PODCASTS:
			 groupText = context.getResources().getString(R.string.podcasts);
			 break;
		 case MUSICLIB_CATEGORY_SEARCH_SAFEBOX:
			groupText = context.getResources().getString(R.string.SecretBox) + " " + context.getResources().getString(R.string.search);
			break;
		 case MUSICLIB_CATEGORY_SAFEBOX:
			groupText = context.getResources().getString(R.string.SecretBox);
			break;
		 case MUSICLIB_CATEGORY_SIMILARITY_SORT:
			 groupText = context.getResources().getString(R.string.SimiraritySort);
			 break;
		 default : 
		 }

		 return groupText;
	 }
	 

	 /**
	  * Top-level categories reuse getGroupString. Child categories look up the name of the group
	  * whose id is in mExtraValue, so a non-numeric extra value makes Integer.valueOf throw
	  * NumberFormatException.
	  */
	 protected String getTitleString( Context context ) {
		 String text = "";
		 MusicDBManager mMusicDBManager = new MusicDBManager( context, new Object());
		 if( mMusicDBManager == null ) {
			 return text;
		 }
		 switch(mCategoryType) {
		 case MUSICLIB_CATEGORY_SONG :
		 case MUSICLIB_CATEGORY_ALBUM :
		 case MUSICLIB_CATEGORY_ARTIST :
		 case MUSICLIB_CATEGORY_GENRE :
		 case MUSICLIB_CATEGORY_GROUP_FOLDER :
		 case MUSICLIB_CATEGORY_PLAYLIST :
		 case MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
		 case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:
		 case MUSICLIB_CATEGORY_RATING :
		 case MUSICLIB_CATEGORY_MMCLIENT :
		case MUSICLIB_CATEGORY_NOWPLAYING :
		 case MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED :
		 case MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED :
		 case MUSICLIB_CATEGORY_PLAYLIST_PODCASTS :
		 case MUSICLIB_CATEGORY_SAFEBOX:
		 case MUSICLIB_CATEGORY_SIMILARITY_SORT:
			 // Example: for ALBUM this gives the same text as getGroupString, while for ALBUM_SONG
			 // with extra value "12" it gives the name of album 12 from MusicDBManager.
			 text = getGroupString(context);
			 break;
		 case MUSICLIB_CATEGORY_ALBUM_SONG :
			 text = (mExtraValue == null) ? "" : MusicDBManager.getAlbumName(context, Integer.valueOf(mExtraValue).intValue() );
			 break;
		 case MUSICLIB_CATEGORY_ARTIST_SONG:
			 text = (mExtraValue == null) ? "" : MusicDBManager.getArtistName(context, Integer.valueOf(mExtraValue).intValue() );
			 break;
		 case MUSICLIB_CATEGORY_GENRE_SONG:
			 text = (mExtraValue == null) ? "" : MusicDBManager.getGenreName(context, Integer.valueOf(mExtraValue).intValue() );
			 break;
		 case MUSICLIB_CATEGORY_GROUP_FOLDER_SONG :
			 text = (mExtraValue == null) ? "" : MusicDBManager.getBucketName(context, Integer.valueOf(mExtraValue).intValue() );
			 break;
		 case MUSICLIB_CATEGORY_PLAYLIST_SONG :
		 case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG :
			 // The category is passed along so that MusicDBManager can tell the local playlist
			 // table from the cloud-box one.
			 text =  (mExtraValue == null) ? "" : MusicDBManager.getPlaylistName(mCategoryType, context, Integer.valueOf(mExtraValue).intValue() );
			 break;
		 case MUSICLIB_CATEGORY_RATING_SONG :
			 // Needs no Context; the rating name comes from the number alone.
			 text = (mExtraValue == null) ? "" : MusicDBManager.getRatingName(Integer.valueOf(mExtraValue).intValue() );
			 break;
		 case MUSICLIB_CATEGORY_MMCLIENT_REALTIME_CHART :
			 // Vendor name, a space, then the chart title. With an unknown vendor the name is
			 // empty, so the title starts with a space.
			 text =  getMMClientVendorName(context, Global.getVendor( )) + " " + context.getResources().getString(R.string.TitleMelonRealTime);
			 break;
		 case MUSICLIB_CATEGORY_MMCLIENT_WEEKLY_CHART :
			 text = getMMClientVendorName(context, Global.getVendor( )) + " " + context.getResources().getString(R.string.TitleMelonWeekly);
			 break;
		 case MUSICLIB_CATEGORY_MMCLIENT_DAILY_CHART:
			 text =  getMMClientVendorName(context, Global.getVendor( )) + " " + context.getResources().getString(R.string.TitleMelonDaily);
			 break;
		 case MUSICLIB_CATEGORY_SEARCH:
			 // Unlike the two search variants below, the local search title does not depend on
			 // mExtraValue.
			 text = context.getString(R.string.TitleSearchResult);
			 break;
		 case MUSICLIB_CATEGORY_SEARCH_UBOX:
			 // The two strings are joined with no space, unlike the labels in getGroupString.
			 text = (mExtraValue == null) ? "" : ( context.getString(R.string.uplus_box) + context.getString(R.string.TitleSearchResult) );
			 break;
		 case MUSICLIB_CATEGORY_SEARCH_SAFEBOX:
			 text = (mExtraValue == null) ? "" : ( context.getString(R.string.SecretBox) + context.getString(R.string.TitleSearchResult) );
			 break;
		 default : 
		 }
		 return text;
	 }
	 
	
	 /**
	  * The move and the read run inside one synchronized block, so any other code that holds the
	  * same lock cannot reposition the shared cursor between them.
	  */
	 public String getGroupIDFromCursor( Cursor cursor, int pos, Object lock ) {
		synchronized ( lock ) {
			cursor.moveToPosition(  pos );
			return getGroupIDFromCursor( mCategoryType, cursor );
		}
	 }
	 public String getGroupIDFromCursor( Cursor cursor ) {
		 return getGroupIDFromCursor( mCategoryType, cursor );
	 }
	 
	 /**
	  * Reads the id of the group in the cursor's current row. A null cursor gives an empty string,
	  * and a category without a case throws IllegalArgumentException, so this must be called only
	  * for group list cursors.
	  */
	 public static String getGroupIDFromCursor( int categoryType, Cursor cursor ) {
		 String groupID = "";
		 if( cursor != null ) {
			 switch(categoryType) {
			 case MUSICLIB_CATEGORY_ALBUM:
				 groupID = cursor.getString( cursor.getColumnIndex( MediaStore.Audio.Albums._ID ) );
				 break;
			 case MUSICLIB_CATEGORY_ARTIST:
				 groupID = cursor.getString( cursor.getColumnIndex( MediaStore.Audio.Artists._ID ) );
				 break;
			 case MUSICLIB_CATEGORY_GENRE:
				 groupID = cursor.getString( cursor.getColumnIndex( MediaStore.Audio.Genres._ID ) );
				 break;
			 case MUSICLIB_CATEGORY_GROUP_FOLDER:
				 groupID = cursor.getString( cursor.getColumnIndex( "bucket_id" ) );
 				 break;
			 case MUSICLIB_CATEGORY_PLAYLIST:
			 case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:
			 case MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
				 // Playlist id columns differ between the local and cloud-box tables, so
				 // MusicDBInfo picks the column name from the category.
				 groupID = cursor.getString( cursor.getColumnIndex( MusicDBInfo.PlayListWrapper.getColumnPlaylistID(categoryType) ) );
				 break;
			 case MUSICLIB_CATEGORY_RATING:
				 groupID = cursor.getString( cursor.getColumnIndex( "_id" ) );
 				 break;
	         default:  
				 throw new IllegalArgumentException( "getGroupIDFromCursor  getSortType():" + getCategoryString(categoryType));
			 }
			 MLog.v(" getGroupIDFromCursor:" + getCategoryString(categoryType)+ " groupID:" + groupID );
		 }
		 
		 return groupID;
	 }

	 public int getChildCateogry(String subID) {
		 return getChildCateogry( mCategoryType, subID);
	 }
	 
	 /**
	  * The built-in playlists are recognised only under PLAYLIST. Because of the && the id is
	  * parsed only in that case, and a null or non-numeric id then throws NumberFormatException.
	  * Example: PLAYLIST with "-4" gives RECENTLY_ADDED, PLAYLIST with "12" gives PLAYLIST_SONG,
	  * and ALBUM with any id gives ALBUM_SONG.
	  */
	 public static int getChildCateogry( int category, String subID) {
		 int reval = 0;
		 // negative playlist IDs mark the built-in podcast / recently added / most played lists
		 if( category == MusicLibraryCommon.MUSICLIB_CATEGORY_PLAYLIST && 
				 Integer.valueOf(subID) == -3) {
			 reval = MusicLibraryCommon.MUSICLIB_CATEGORY_PLAYLIST_PODCASTS;
		 } else if( category == MusicLibraryCommon.MUSICLIB_CATEGORY_PLAYLIST && 
				 Integer.valueOf(subID) == -4) {
			 reval = MusicLibraryCommon.MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED;
		 } else if( category == MusicLibraryCommon.MUSICLIB_CATEGORY_PLAYLIST && 
				 Integer.valueOf(subID) == -5) {
			 reval = MusicLibraryCommon.MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED;
		 } else {
			 reval = getChildCategoryType( category );
		 }
		 return reval;
	 }
	 
	 public String getGroupIDFromChild(  Cursor cursor ) {
		 return getGroupIDFromChild( mCategoryType, cursor );
	 }

	 /**
	  * The reverse of getGroupIDFromCursor: from a row of a child song list it reads the id of the
	  * parent group. For example, an ALBUM_SONG row gives its ALBUM_ID and a RATING_SONG row gives
	  * its rating value. A null cursor gives an empty string, and any other category throws.
	  */
	 public static String getGroupIDFromChild( int categoryType, Cursor cursor ) {
		 String groupID = "";
		 if( cursor != null ) {
			 switch(categoryType) {
			 case (MUSICLIB_CATEGORY_ALBUM_SONG):
				 groupID = cursor.getString( cursor.getColumnIndex( MediaStore.Audio.Media.ALBUM_ID ) );
				 break;
			 case (MUSICLIB_CATEGORY_ARTIST_SONG):
				 groupID = cursor.getString( cursor.getColumnIndex( MediaStore.Audio.Media.ARTIST_ID ));
				 break;
			 case (MUSICLIB_CATEGORY_GENRE_SONG):
				 groupID = cursor.getString( cursor.getColumnIndex( "genre_id" ) );
				 break;
			 case MUSICLIB_CATEGORY_GROUP_FOLDER_SONG:
				 groupID = cursor.getString( cursor.getColumnIndex( "bucket_id" ) );
 				 break;
			 case MUSICLIB_CATEGORY_PLAYLIST_SONG:
			 case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG:
				 groupID = cursor.getString( cursor.getColumnIndex( MusicDBInfo.PlayListWrapper.getColumnPlaylistMemberPlaylistID(categoryType) ) );
				 break;
			 case MUSICLIB_CATEGORY_RATING_SONG:
				 groupID = cursor.getString( cursor.getColumnIndex( "rating" ) );
 				 break;
	         default:  
				 throw new IllegalArgumentException( "getGroupIDFromChild  getSortType():" + getCategoryString(categoryType));
			 }
			 MLog.v(" getGroupIDFromChild:" + getCategoryString(categoryType)+ " groupID:" + groupID );
		 }
		 
		 return groupID;
	 }

	 /**
	  * The child and parent list types are computed with this instance's edit mode, since
	  * getListType(int) reads mEditMode for several categories.
	  */
	 public int getChildListType() {
		 return getListType( getChildCategoryType() );
	 }
	 
	 public int getParentListType() {
		 return getListType( getParentCategoryType() );
	 }
	 
	 public int getListType() {
		 return getListType( getCategoryType() );
	 }
	 
	 /**
	  * True when the current list type is 6, 1 or 16, for example ALBUM, SONG or the cloud list.
	  * It throws whenever getListType does.
	  */
	 public boolean isIndexedListType() {
		 int type = getListType( );
		 if ( (type == 6)
				 || (type == 1)
				 || (type == 16) ) {
			 return true;
		 }
		 return false;
	 }

	 public boolean isExpandableType() {
		 return isExpandableType( getListType( ));
	 }
	 
	 /**
	  * True for list types 6 and 5: ALBUM and ARTIST, GENRE, folders and RATING, and PLAYLIST
	  * outside add-to-playlist mode.
	  */
	 public static boolean isExpandableType(int listType) {
		 if( listType == 6
				 || listType == 5 ) {
				 return true;
		 } 
		 return false;
	 }
	 
	 public int getSelectionManagerType() {
		 return getSelectionManagerType( mCategoryType, mEditMode);
	 }
	 
	 /**
	  * Returns 1 for SAFEBOX lists and for import or export modes, and 0 otherwise.
	  */
	 public static int getSelectionManagerType(int categoryType, int editMode) {
		 if( isSafeBoxBackgroundFinish( categoryType, editMode ) ) {
			 return 1;
		 } 
		 return 	0;
	 }
	 
	 /**
	  * This is an instance method because the playlist types depend on mEditMode. Types with no
	  * case, MMCLIENT for example, throw IllegalArgumentException, so only categories listed here
	  * can be given a list adapter.
	  */
	 public int getListType(  int category ) {
		 // 1 is the result for the four song lists that break out of the switch without setting a
		 // type.
		 int listType = 1;
		 switch(category) {
		 case MUSICLIB_CATEGORY_SONG:
		 case MUSICLIB_CATEGORY_GENRE_SONG:
		 case MUSICLIB_CATEGORY_GROUP_FOLDER_SONG:
		 case MUSICLIB_CATEGORY_RATING_SONG:
			 break;
		 case MUSICLIB_CATEGORY_ALBUM:
		 case MUSICLIB_CATEGORY_ARTIST:
			 listType = 6;
			 break;
		 case MUSICLIB_CATEGORY_GENRE:
		 case MUSICLIB_CATEGORY_GROUP_FOLDER:
			 listType = 5;
			 break;
		 case MUSICLIB_CATEGORY_PLAYLIST:
			 // While songs are being added to a playlist, the playlist group gets list type 2
			 // instead of the expandable type 5.
			 listType = (mEditMode == MusicLibraryCommon.MUSICLIB_EDITMODE_ADDING_TO_PLAYLIST ? 2 : 5);
			 break;
		 case MUSICLIB_CATEGORY_RATING:
			 listType = 5;
			 break;
		 case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:
			 listType = (mEditMode == MusicLibraryCommon.MUSICLIB_EDITMODE_ADDING_TO_PLAYLIST ? 2 : 5);
			 break;
		 case MUSICLIB_CATEGORY_NOWPLAYING:
			 listType =  4;
			 break;
		 case MUSICLIB_CATEGORY_ALBUM_SONG:
		 case MUSICLIB_CATEGORY_MMCLIENT_REALTIME_CHART:
		 case MUSICLIB_CATEGORY_MMCLIENT_WEEKLY_CHART:
		 case MUSICLIB_CATEGORY_MMCLIENT_DAILY_CHART:
		 case MUSICLIB_CATEGORY_SEARCH:
			 listType =  2;
			 break;
		 case MUSICLIB_CATEGORY_ARTIST_SONG:
			 // The artist song list type depends on a global flag: 8 when it is set, otherwise 2.
			 listType = (Global.isArtistSeperatorAdapter() ? 8 : 2);
			 break;
		 case MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED :
		 case MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED :
		 case MUSICLIB_CATEGORY_PLAYLIST_PODCASTS :
		 case MUSICLIB_CATEGORY_SEARCH_SAFEBOX:
		 case MUSICLIB_CATEGORY_SAFEBOX:
			 listType =  2;
			 break;
		 case MUSICLIB_CATEGORY_PLAYLIST_SONG:
			 // Rearrange mode switches the playlist song list to type 4, the same type NOWPLAYING
			 // uses.
			 listType =  (mEditMode == MusicLibraryCommon.MUSICLIB_EDITMODE_REARRANGE ? 4 : 2 );
			 break;
		 case MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
			 listType =  16;
			 break;
		 case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG:
			 listType =  (mEditMode == MusicLibraryCommon.MUSICLIB_EDITMODE_REARRANGE ? 4 : 2 );
			 break;
		 case MUSICLIB_CATEGORY_SEARCH_UBOX:
		 case MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
			 listType = 2;
			 break;
		 case MUSICLIB_CATEGORY_SIMILARITY_SORT:
			 listType = 7;
			 break;
		 default : 
			 throw new IllegalArgumentException( "Not support category Type (mCategoryType:" + category + ")");
		 }
		 return listType;
	 }
	 
	 /**
	  * Checks run in order: playlist groups and NOWPLAYING first, then the searches, then SAFEBOX,
	  * and every other category falls back to the generic message.
	  */
	 public int getEmptyContentsText() {
		 int textID = 0;
		 if( mCategoryType == MUSICLIB_CATEGORY_PLAYLIST || mCategoryType == MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST
				 || mCategoryType == MusicLibraryCommon.MUSICLIB_CATEGORY_NOWPLAYING  ) {
			 textID = R.string.TitleEmptyPlaylistMainString;
		 } else if( isSearchCategory( mCategoryType)) {
			 textID = R.string.TitleNoSearchResult;
		 } else if( mCategoryType == MusicLibraryCommon.MUSICLIB_CATEGORY_SAFEBOX ) {
			 textID = R.string.TitleEmptySafeBoxMainString;
		 } else {
			 textID = R.string.TitleEmptyContentsMainString;
		 }
		 return textID;
	 }
	 
	 /**
	  * Only SAFEBOX has its own sub text; every other category shares one.
	  */
	 public int getEmptyContentsSubText() {
		 int textID = 0;
		 if( mCategoryType == MusicLibraryCommon.MUSICLIB_CATEGORY_SAFEBOX ) {
			 textID = R.string.TitleEmptySafeBoxSubString;
		 } else {
			 textID = R.string.TitleEmptyContentsSubString;
		 }
		 return textID;
	 }

	 public Uri getProviderUri( ) {
		 // Passes -1 as the limit to the limited form.
		 return getProviderUri( -1 );
	 }
	 
	 /**
	  * MusicDBInfo builds the URI from the category and extra value, so for child lists the group
	  * id in mExtraValue is part of the query target.
	  */
	 public Uri getProviderUri( int limit ) {
		// content provider 에서 uri 만들기
		 return MusicDBInfo.getUri( mCategoryType, mExtraValue , limit );
	 }

	 /**
	  * The selection depends on all four browsing fields, so a change to any of them calls for a
	  * new query.
	  */
	 public String getProviderWhere( ) {
		 return MusicDBInfo.getDefaultWhere( mCategoryType, 
				 mEditMode, 
				 mSearchMode, 
				 mExtraValue ); 
	 }
	 
	 /**
	  * Same selection, with the isMusic flag passed to MusicDBInfo as well.
	  */
	 public String getProviderWhere(boolean isMusic ) {
		 return MusicDBInfo.getDefaultWhere( mCategoryType, 
				 mEditMode, 
				 mSearchMode, 
				 mExtraValue, isMusic ); 
	 }
	 
	 /**
	  * The sort order depends only on the category.
	  */
	 public String getProviderOrderby() {
		 return MusicDBInfo.getDefaultOrderby(mCategoryType);
	 }

	 /**
	  * The projection depends only on the category. Its columns must include the id columns that
	  * getGroupIDFromCursor and getGroupIDFromChild read.
	  */
	 public String[] getProviderProjection() {
		 return MusicDBInfo.getProjection( mCategoryType );
	 }
}
