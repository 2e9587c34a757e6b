/*
 * Describes one list screen of the music library as a parcelable value: a Category, a header title
 * or title resource, album and group IDs, a row limit, a playlist ID and a bit set of option
 * flags. Callers build it with one of the constructors, add flags with addOptions, and may pass it
 * through a Parcel, where writeToParcel and readFromParcel must keep the same field order. The UI
 * then asks it which layout, row layout, menus, animation, empty-list text, holder helper and
 * RecyclerView layout manager to use; each answer comes from a switch on the category, sometimes
 * refined by the flags. The category must be set before any of these switch-based lookups run,
 * since a switch on a null enum throws NullPointerException.
 */
package com.almero.app.music.library;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.library.helper.DBCursorHelper;
import com.almero.app.music.library.holder.ListHolderAlbumHelper;
import com.almero.app.music.library.holder.ListHolderArtistHelper;
import com.almero.app.music.library.holder.ListHolderArtistTrackHelper;
import com.almero.app.music.library.holder.ListHolderCategoryHelper;
import com.almero.app.music.library.holder.ListHolderDuplicateHelper;
import com.almero.app.music.library.holder.ListHolderFolderHelper;
import com.almero.app.music.library.holder.ListHolderGenreHelper;
import com.almero.app.music.library.holder.ListHolderHistoryHelper;
import com.almero.app.music.library.holder.ListHolderMostTrackHelper;
import com.almero.app.music.library.holder.ListHolderNowPlayingHelper;
import com.almero.app.music.library.holder.ListHolderPlaylistDialogHelper;
import com.almero.app.music.library.holder.ListHolderPlaylistHelper;
import com.almero.app.music.library.holder.ListHolderPlaylistShortcutHelper;
import com.almero.app.music.library.holder.ListHolderSearchHelper;
import com.almero.app.music.library.holder.ListHolderTrackHelper;

import java.util.EnumSet;

public class FragmentInfo implements Parcelable {
	/**
	 * Parcelable factory used to rebuild instances; createFromParcel delegates to the Parcel
	 * constructor, which reads the fields back in the order writeToParcel wrote them.
	 */
	public static final Creator<FragmentInfo> CREATOR = new Creator<FragmentInfo>() {

        @Override
        public FragmentInfo[] newArray(int size) {
            return new FragmentInfo[size];
        }

        @Override
        public FragmentInfo createFromParcel(Parcel source) {
            return new FragmentInfo(source);
        }
    };

	/**
	 * Option flags, each a distinct bit, so several can be combined with OR and kept in mOptions;
	 * for example OPTION_REARRANGE_ENABLE | OPTION_HELP_GUIDE is 0x4 | 0x20 = 0x24, and hasOptions
	 * then reports either bit as set.
	 */
	public static final int OPTION_ACTION_MODE_ONLY = 0x1;
	public static final int OPTION_ACTION_MODE_DISABLE = 0x1 << 1;
	public static final int OPTION_REARRANGE_ENABLE = 0x1 << 2;
	public static final int OPTION_SWIPE_ENABLE = 0x1 << 3;
	public static final int OPTION_COLORFUL_TEXT_DISABLE = 0x1 << 4;
	public static final int OPTION_HELP_GUIDE = 0x1 << 5;
	public static final int OPTION_DIALOG_TYPE = 0x1 << 6;
	public static final int OPTION_ACTION_MODE_ANIMATION_DISABLE = 0x1 << 7;
	public static final int OPTION_NO_CONTENT_ONLY_TEXT = 0x1 << 8;
	
	/**
	 * Kinds of list screen; every lookup below switches on this value, and fromOrdinal maps an int
	 * back to a constant, so reordering or inserting constants changes which constant a stored
	 * ordinal resolves to.
	 */
	public static enum Category {
	    CATEGORY_NONE,
        CATEGORY_TRACK,
        CATEGORY_ALBUM,
        CATEGORY_ALBUM_TRACK,
        CATEGORY_ARTIST,
        CATEGORY_ARTIST_TRACK,
        CATEGORY_GENRE,
        CATEGORY_GENRE_TRACK,
        CATEGORY_FOLDER,
        CATEGORY_FOLDER_TRACK,
        CATEGORY_PLAYLIST,
        CATEGORY_PLAYLIST_TRACK,
        CATEGORY_PLAYLIST_DIALOG,
        CATEGORY_PLAYLIST_SHORTCUT,
        CATEGORY_PLAYLIST_ADD,
        CATEGORY_RECENTLY_ADDED,
        CATEGORY_RECENTLY_ADDED_TRACK,
        CATEGORY_MOST_PLAYED,
        CATEGORY_MOST_PLAYED_TRACK,
        CATEGORY_FAVORITE,
        CATEGORY_FAVORITE_TRACK,
        CATEGORY_PLAY_ALL,
        CATEGORY_NOW_PLAYING,
        CATEGORY_DUPLICATE,
        CATEGORY_SEARCH_HISTORY,
        CATEGORY_SEARCH_GROUPS,
        CATEGORY_TAB_LIST,
	    ;
	    
	    /**
	     * Returns a localized label only for the six top-level tab categories; any other constant
	     * falls back to the enum's own toString, which gives the constant name such as
	     * CATEGORY_NOW_PLAYING.
	     */
	    public String toString(Context context) {
	        switch (this) {
	        case CATEGORY_TRACK:    return context.getString(R.string.Songs);
	        case CATEGORY_ALBUM:    return context.getString(R.string.Albums);
	        case CATEGORY_ARTIST:   return context.getString(R.string.Artists);
	        case CATEGORY_GENRE:    return context.getString(R.string.Genre);
	        case CATEGORY_PLAYLIST: return context.getString(R.string.Playlists);
	        case CATEGORY_FOLDER:   return context.getString(R.string.folder);
	        }
	        
	        return super.toString();
	    }
	}

	/**
	 * -1 means no group or album was given; only the four- and five-argument constructors set
	 * these two IDs.
	 */
	private long                    mGroupID             = -1;
	private long                    mAlbumID             = -1;
	private Category                mCategory;
	private String                  mHeaderTitle;
	private String                  mHeaderSubTitle;
	/**
	 * Stays -1 unless the three-argument resource constructor passes a limit.
	 */
	private int                     mLimit               = -1;
	/**
	 * Bit set of OPTION_* flags; starts empty and only grows through addOptions.
	 */
	private int                     mOptions             = 0;
	/**
	 * Stays 0 until setPlayListID is called, since no constructor sets it.
	 */
	private long                    mPlayListID          = 0;
	/**
	 * The String-title constructors leave this at -1, which getHeaderTitle takes as the sign to
	 * return mHeaderTitle instead of loading a string resource.
	 */
	private int                     mHeaderTitleResId    = -1;

	/**
	 * Restores every field from a parcel written by writeToParcel.
	 */
	public FragmentInfo(Parcel source) {
		this.readFromParcel(source);
	}

    /**
     * Resource-ID constructors leave mHeaderTitle null; getHeaderTitle resolves the ID through a
     * Context when it is asked for.
     */
    public FragmentInfo(Category type, int titleResId) {
        mCategory         = type;
        mHeaderTitleResId = titleResId;
    }

    public FragmentInfo(Category type, int titleResId, int limit) {
        mCategory         = type;
        mHeaderTitleResId = titleResId;
        mLimit            = limit;
    }

	public FragmentInfo(Category type, int titleResId, long albumID, long groupID) {
		mCategory         = type;
		mAlbumID          = albumID;
		mGroupID          = groupID;
		mHeaderTitleResId = titleResId;
	}

	/**
	 * String-title constructors keep mHeaderTitleResId at -1, so getHeaderTitle returns this title
	 * as given.
	 */
	public FragmentInfo(Category type, String title) {
		mCategory    = type;
		mHeaderTitle = title;
	}

	public FragmentInfo(Category type, String title, long albumID, long groupID) {
		mCategory    = type;
		mAlbumID     = albumID;
		mGroupID     = groupID;
		mHeaderTitle = title;
	}

	public FragmentInfo(Category type, String title, String subTitle, long albumID, long groupID) {
		mCategory       = type;
		mAlbumID        = albumID;
		mGroupID        = groupID;
		mHeaderTitle    = title;
		mHeaderSubTitle = subTitle;
	}

	/**
	 * ORs the given bits into the current ones; nothing in this class clears a flag once set.
	 */
	public void addOptions(int options) {
		mOptions = mOptions | options;
	}

	/**
	 * True if any bit of the mask is set, not all of them: hasOptions(OPTION_SWIPE_ENABLE |
	 * OPTION_HELP_GUIDE) is true when only OPTION_HELP_GUIDE was added.
	 */
	public boolean hasOptions(int options) {
		return ((mOptions & options) != 0);
	}

	/**
	 * No file descriptors are written, so no special content flags are reported.
	 */
	@Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine fields in a fixed order that readFromParcel reads back one to one; adding,
     * removing or reordering a field here needs the same change there. A null category is written
     * as a name that matches no constant.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String strCategory = mCategory == null ? "" : mCategory.name();
        dest.writeString(strCategory);
        dest.writeString(mHeaderTitle);
        dest.writeString(mHeaderSubTitle);
        dest.writeLong(mAlbumID);
        dest.writeLong(mGroupID);
        dest.writeInt(mLimit);
        dest.writeInt(mOptions);
        dest.writeInt(mHeaderTitleResId);
        dest.writeLong(mPlayListID);
    }

    public void readFromParcel(Parcel source) {
        try {
            // valueOf throws IllegalArgumentException for any name that is not a constant,
            // including the one written for a null category, so the category comes back as null
            // instead of the whole read failing.
            mCategory = Category.valueOf(source.readString());
        } catch (IllegalArgumentException e) {
            mCategory = null;
        }

        // The remaining reads must follow writeToParcel's order exactly, because a Parcel carries
        // no field names.
        mHeaderTitle      = source.readString();
        mHeaderSubTitle   = source.readString();
        mAlbumID          = source.readLong();
        mGroupID          = source.readLong();
        mLimit            = source.readInt();
        mOptions          = source.readInt();
        mHeaderTitleResId = source.readInt();
        mPlayListID       = source.readLong();
    }

    public Category getCategory() {
    	return mCategory;
    }

    public long getAlbumID() {
        return mAlbumID;
    }

    public long getGroupID() {
        return mGroupID;
    }

    /**
     * Prefers the string resource whenever one was given, so a title passed as a String is
     * returned only while the resource ID is still -1.
     */
    public String getHeaderTitle(Context c) {
    	return (mHeaderTitleResId != -1) ? c.getString(mHeaderTitleResId) : mHeaderTitle;
    }
    
    public String getSubHeaderTitle() {
        return mHeaderSubTitle;
    }
    
    public int getLimit() {
    	return mLimit;
    }
    
    public void setPlayListID(long id) {
        mPlayListID = id;
    }
    
    public long getPlaylistID() {
        return mPlayListID;
    }

    //-------------------------------------------------------------//
    //--------------- (Expressed) React with UI -------------------//
    //-------------------------------------------------------------//

    IListHolderHelper createHolderHelper(View root) {
        // Chooses the row holder helper for the category, giving the plain track tab and the
        // album, genre, playlist, folder, recently added and favorite track lists the same track
        // helper. Categories with no case, such as CATEGORY_NONE, CATEGORY_PLAYLIST_ADD or
        // CATEGORY_PLAY_ALL, get null, so callers must handle a null helper.
        IListHolderHelper ih;

        switch (mCategory) {
            case CATEGORY_TRACK:
            case CATEGORY_ALBUM_TRACK:
            case CATEGORY_GENRE_TRACK:
            case CATEGORY_PLAYLIST_TRACK:
            case CATEGORY_FOLDER_TRACK:
            case CATEGORY_RECENTLY_ADDED_TRACK:
            case CATEGORY_FAVORITE_TRACK:
                 ih = new ListHolderTrackHelper(root);
                 break;
            case CATEGORY_ALBUM:
                 ih = new ListHolderAlbumHelper(root);
                 break;
            case CATEGORY_ARTIST:
                 ih = new ListHolderArtistHelper(root);
                 break;
            case CATEGORY_GENRE:
                 ih = new ListHolderGenreHelper(root);
                 break;
            case CATEGORY_PLAYLIST:
                 ih = new ListHolderPlaylistHelper(root);
                 break;
            case CATEGORY_FOLDER:
                 ih = new ListHolderFolderHelper(root);
                 break;
            case CATEGORY_ARTIST_TRACK:
                 ih = new ListHolderArtistTrackHelper(root);
                 break;
            case CATEGORY_MOST_PLAYED_TRACK:
                 ih = new ListHolderMostTrackHelper(root);
                 break;
            case CATEGORY_PLAYLIST_DIALOG:
                 ih = new ListHolderPlaylistDialogHelper(root);
                 break;
            case CATEGORY_PLAYLIST_SHORTCUT:
                 ih = new ListHolderPlaylistShortcutHelper(root);
                 break;
            case CATEGORY_DUPLICATE:
                 ih = new ListHolderDuplicateHelper(root);
                 break;
            case CATEGORY_SEARCH_HISTORY:
                 ih = new ListHolderHistoryHelper(root);
                 break;
            case CATEGORY_TAB_LIST:
                 ih = new ListHolderCategoryHelper(root);
                 break;
            case CATEGORY_SEARCH_GROUPS:
                 ih = new ListHolderSearchHelper(root);
                 break;
            case CATEGORY_NOW_PLAYING:
                 ih = new ListHolderNowPlayingHelper(root);
                 break;
            default:
                ih = null;
                break;
        }

        return ih;
    }

    /**
     * Picks the fragment layout: the six top-level tabs get the tab layout, album and artist track
     * lists get collapsing toolbars, other detail lists get a plain toolbar, and OPTION_HELP_GUIDE
     * swaps the tab and toolbar layouts for their bubble variants; any other category uses the
     * plain list layout.
     */
    public int getLayoutID() {
        int layoutId;

        switch (mCategory) {
            case CATEGORY_TRACK:
            case CATEGORY_ALBUM:
            case CATEGORY_ARTIST:
            case CATEGORY_GENRE:
            case CATEGORY_PLAYLIST:
            case CATEGORY_FOLDER:
                if (hasOptions(OPTION_HELP_GUIDE)) {
                    layoutId = R.layout.list_fragment_for_tab_bubble;
                } else {
                    layoutId = R.layout.list_fragment_for_tab;
                }
                break;
            case CATEGORY_ALBUM_TRACK:
                layoutId = R.layout.list_fragment_with_2line_collapsing_toolbar;
                break;
            case CATEGORY_ARTIST_TRACK:
                layoutId = R.layout.list_fragment_with_collapsing_toolbar;
                break;
            case CATEGORY_GENRE_TRACK:
            case CATEGORY_PLAYLIST_TRACK:
            case CATEGORY_FOLDER_TRACK:
            case CATEGORY_RECENTLY_ADDED_TRACK:
            case CATEGORY_FAVORITE_TRACK:
            case CATEGORY_MOST_PLAYED_TRACK:
            case CATEGORY_PLAYLIST_SHORTCUT:
            case CATEGORY_DUPLICATE:
            case CATEGORY_NOW_PLAYING:
                if (hasOptions(OPTION_HELP_GUIDE)) {
                    layoutId = R.layout.list_fragment_with_toolbar_bubble;
                } else {
                    layoutId = R.layout.list_fragment_with_toolbar;
                }
                break;
            case CATEGORY_SEARCH_HISTORY:
                layoutId = R.layout.list_fragment_with_title_button;
                break;
            default:
                layoutId = R.layout.list_fragment;
                break;
        }

        return layoutId;
    }

    /**
     * Picks the per-row layout. CATEGORY_TAB_LIST returns 0 unless OPTION_REARRANGE_ENABLE is set,
     * so callers must treat 0 as no layout; every category without a case uses a two-line row, the
     * rearrange variant when that flag is on.
     */
    public int getLayoutAdapterID() {
        int layoutId = 0;

        switch (mCategory) {
            case CATEGORY_ALBUM:
                layoutId = R.layout.list_adapter_grid_2line_with_albumart;
                break;
            case CATEGORY_GENRE:
            case CATEGORY_PLAYLIST:
            case CATEGORY_PLAYLIST_SHORTCUT:
                layoutId = R.layout.list_adapter_linear_1line_with_albumart;
                break;
            case CATEGORY_PLAYLIST_DIALOG:
                layoutId = R.layout.list_adapter_dialog_1line_with_albumart;
                break;
            case CATEGORY_DUPLICATE:
                layoutId = R.layout.list_adapter_linear_2line_with_divider;
                break;
            case CATEGORY_SEARCH_HISTORY:
                layoutId = R.layout.list_adapter_linear_1line_with_xbutton;
                break;
            case CATEGORY_TAB_LIST:
                if (hasOptions(OPTION_REARRANGE_ENABLE)) {
                    layoutId = R.layout.list_adapter_dialog_1line_with_rearrange_checkbox;
                }
                break;
            default:
                if (hasOptions(OPTION_REARRANGE_ENABLE)) {
                    layoutId = R.layout.list_adapter_linear_2line_with_rearrange;
                } else {
                    layoutId = R.layout.list_adapter_linear_2line_with_albumart;
                }
                break;
        }

        return layoutId;
    }

    /**
     * OPTION_ACTION_MODE_ONLY swaps in the select-only menu, but only for CATEGORY_TRACK and the
     * four group tabs; playlists and detail lists keep their own menu regardless of the flag.
     */
    public int getActionMenuID() {
        int menuId;

        switch (mCategory) {
            case CATEGORY_TRACK:
                if (hasOptions(OPTION_ACTION_MODE_ONLY)) {
                    menuId = R.menu.list_action_select;
                } else {
                    menuId = R.menu.list_action_track;
                }
                break;
            case CATEGORY_ALBUM:
            case CATEGORY_ARTIST:
            case CATEGORY_GENRE:
            case CATEGORY_FOLDER:
                if (hasOptions(OPTION_ACTION_MODE_ONLY)) {
                    menuId = R.menu.list_action_select;
                } else {
                    menuId = R.menu.list_action_group;
                }
                break;
            case CATEGORY_PLAYLIST:
                menuId = R.menu.list_action_playlist;
                break;
            case CATEGORY_ALBUM_TRACK:
            case CATEGORY_GENRE_TRACK:
            case CATEGORY_FOLDER_TRACK:
            case CATEGORY_RECENTLY_ADDED_TRACK:
            case CATEGORY_ARTIST_TRACK:
            case CATEGORY_MOST_PLAYED_TRACK:
            case CATEGORY_DUPLICATE:
                menuId = R.menu.list_action_track;
                break;
            case CATEGORY_PLAYLIST_TRACK:
            case CATEGORY_FAVORITE_TRACK:
            case CATEGORY_NOW_PLAYING:
                menuId = R.menu.list_action_item;
                break;
            default:
                menuId = R.menu.list_action_group;
                break;
        }

        return menuId;
    }

    /**
     * Picks an option menu per category; categories without a case, such as the artist or genre
     * track lists, get the generic detail menu.
     */
    public int getOptionMenuID() {
        int menuId;

        switch (mCategory) {
            case CATEGORY_TRACK:
                menuId = R.menu.list_option_tab_track;
                break;
            case CATEGORY_ALBUM:
            case CATEGORY_ARTIST:
            case CATEGORY_GENRE:
            case CATEGORY_FOLDER:
                menuId = R.menu.list_option_tab;
                break;
            case CATEGORY_PLAYLIST:
                menuId = R.menu.list_option_tab_playlist;
                break;
            case CATEGORY_ALBUM_TRACK:
                menuId = R.menu.list_option_detail_album;
                break;
            case CATEGORY_PLAYLIST_TRACK:
            case CATEGORY_FAVORITE_TRACK:
                menuId = R.menu.list_option_detail_playlist;
                break;
            case CATEGORY_PLAYLIST_SHORTCUT:
            case CATEGORY_SEARCH_HISTORY:
                menuId = R.menu.list_option_none;
                break;
            case CATEGORY_SEARCH_GROUPS:
                menuId = R.menu.list_option_search;
                break;
            case CATEGORY_NOW_PLAYING:
                menuId = R.menu.list_option_now_playing;
                break;
            default:
                menuId = R.menu.list_option_detail;
                break;
        }

        // Checked after the switch so the flag overrides every category, for example turning the
        // now-playing menu into list_option_none.
        if (hasOptions(OPTION_ACTION_MODE_ONLY)) {
            menuId = R.menu.list_option_none;
        }

        return menuId;
    }

    /**
     * Returns -1 when no entry animation applies, which covers the top-level tabs, dialogs and
     * search screens; album and artist track lists use the delayed slide-up, the other detail
     * lists the plain one.
     */
    public int getAnimationID() {
        int animId = -1;

        switch (mCategory) {
            case CATEGORY_ALBUM_TRACK:
            case CATEGORY_ARTIST_TRACK:
                animId = R.anim.slide_in_up_delay;
                break;
            case CATEGORY_GENRE_TRACK:
            case CATEGORY_PLAYLIST_TRACK:
            case CATEGORY_FOLDER_TRACK:
            case CATEGORY_RECENTLY_ADDED_TRACK:
            case CATEGORY_FAVORITE_TRACK:
            case CATEGORY_MOST_PLAYED_TRACK:
            case CATEGORY_NOW_PLAYING:
                animId = R.anim.slide_in_up;
                break;
            default:
                break;
        }

        return animId;
    }

    /**
     * Returns 0 when no empty-list message is defined; playlist tracks share the generic detail
     * message with the six top-level tabs.
     */
    public int getNoContentResID() {
        int resId = 0;

        switch (mCategory) {
            case CATEGORY_TRACK:
            case CATEGORY_ALBUM:
            case CATEGORY_ARTIST:
            case CATEGORY_GENRE:
            case CATEGORY_PLAYLIST:
            case CATEGORY_FOLDER:
                resId = R.string.no_song_in_detail;
                break;
            case CATEGORY_PLAYLIST_TRACK:
                resId = R.string.no_song_in_detail;
                break;
            case CATEGORY_FAVORITE_TRACK:
                resId = R.string.no_song_in_favorite;
                break;
            case CATEGORY_RECENTLY_ADDED_TRACK:
                resId = R.string.no_song_in_recently_added;
                break;
            case CATEGORY_MOST_PLAYED_TRACK:
                resId = R.string.no_song_in_most_played;
                break;
            case CATEGORY_SEARCH_GROUPS:
                resId = R.string.no_song_in_search;
                break;
            default:
                break;
        }

        return resId;
    }

    /**
     * Only the search history screen gets a header button, labeled with the delete-all string;
     * every other category gets 0.
     */
    public int getHeaderButtonID() {
        int resId = 0;

        switch (mCategory) {
            case CATEGORY_SEARCH_HISTORY:
                resId = R.string.delete_all;
                break;
            default:
                break;
        }

        return resId;
    }

    /**
     * Leaves the decision to DBCursorHelper, passing the current category.
     */
    public boolean isCustomCursor() {
        return DBCursorHelper.isCustomCursor(mCategory);
    }

    /**
     * Only the album tab is laid out as a grid; createLayoutManager uses this to choose between
     * grid and linear.
     */
    public boolean isGridView() {
        boolean isGrid;

        switch (mCategory) {
            case CATEGORY_ALBUM:
                isGrid = true;
                break;

            default:
                isGrid = false;
                break;
        }

        return isGrid;
    }

    /**
     * Builds a new manager on each call from the current orientation: album grids get 4 columns in
     * landscape and 2 otherwise, and every other category gets a vertical linear list, so the
     * manager should be rebuilt after a rotation.
     */
    public RecyclerView.LayoutManager createLayoutManager(Context c) {
        RecyclerView.LayoutManager manager;

        if (isGridView()) {
            int config = c.getResources().getConfiguration().orientation;

            if (config == Configuration.ORIENTATION_LANDSCAPE) {
                manager = new GridLayoutManager(c, 4);
            } else {
                manager = new GridLayoutManager(c, 2);
            }
        } else {
            manager = new LinearLayoutManager(c);
        }

        return manager;
    }

    /**
     * Scans every constant for a matching ordinal, so fromOrdinal(2) gives CATEGORY_ALBUM, while a
     * negative value or anything from 27 up gives CATEGORY_NONE instead of throwing.
     */
    public static FragmentInfo.Category fromOrdinal(int ordinal) {
        for (FragmentInfo.Category type : EnumSet.allOf(FragmentInfo.Category.class)) {
            if (type.ordinal() == ordinal) {
                return type;
            }
        }

        return FragmentInfo.Category.CATEGORY_NONE;
    }
}
