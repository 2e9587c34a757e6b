/*
 * Builds in-memory list cursors for the music library screens. Each builder queries the content
 * resolver with a QueryInfo from DBProviderHelper.getQueryInfo and copies the results into row
 * lists wrapped in an ArrayListCursor. Divider or header rows are mixed in with the data rows, and
 * every row carries a category ordinal and a view-type ordinal, so one adapter can draw grouped
 * lists from a single cursor. isCustomCursor reports which categories are served by cursors of
 * this kind. The builders close the provider cursors they open once their rows have been copied.
 */
package com.almero.app.music.library.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.AudioColumns;

import com.almero.app.music.R;
import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.FragmentInfo.Category;
import com.almero.app.music.library.IListHolderHelper.ViewType;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;

/**
 * Stateless helper: every member is static, and each call builds a new row list.
 */
public class DBCursorHelper {
	private static final String TAG = "DBCursorHelper";
	
	/**
	 * Returns true for exactly five categories: search groups, playlist, playlist dialog, playlist
	 * shortcut and artist track. Every other category falls through the switch and returns false.
	 * A null type throws NullPointerException, because a Java switch on an enum dereferences it.
	 */
	public final static boolean isCustomCursor(Category type) {
		boolean flag = false;
		
		switch (type) {
		case CATEGORY_SEARCH_GROUPS:
		case CATEGORY_PLAYLIST:
		case CATEGORY_PLAYLIST_DIALOG:
        case CATEGORY_PLAYLIST_SHORTCUT:
        case CATEGORY_ARTIST_TRACK:
			flag = true;
			break;
		}
		
		return flag;
	}
	
	/**
	 * Shared column names for the built cursors. Each record is filled by position with add(i++),
	 * so its values must follow the same order as the column array built from these names.
	 */
	public final static String COLUMN_NAME_CATEGORY = "category";
	public final static String COLUMN_NAME_VIEW = "viewType";
	public final static String COLUMN_NAME_ITEM_ID = "itemID";
	public final static String COLUMN_NAME_ALBUM_ID = "albumID";
	public final static String COLUMN_NAME_TITLE = "title";
	public final static String COLUMN_NAME_DETAIL = "detail";

    public final static String COLUMN_NAME_ALBUM_NAME = "album";
    /**
     * Uses the MediaStore display-name constant, so this column's name matches the provider column
     * it is copied from.
     */
    public final static String COLUMN_NAME_FILE_NAME = AudioColumns.DISPLAY_NAME;

    /**
     * Builds an eight-column track list for the artist track screen, using the info's category and
     * group id. An album divider row is inserted whenever album_id differs from the previous row's
     * value. Tracks are grouped only as far as the query's sort order keeps each album's rows
     * together. For example, album ids 5, 5, 9 give divider(5), track, track, divider(9), track,
     * which is five rows.
     */
    public static Cursor getArtistTrackCursor(Context context, FragmentInfo info) {
        ArrayList<ArrayList<Object>> mData = new ArrayList<ArrayList<Object>>();
        ArrayList<Object> mRecordArray;
        ArrayList<String> mColumnArray = new ArrayList<String>();

        mColumnArray.add(COLUMN_NAME_CATEGORY);
        mColumnArray.add(COLUMN_NAME_VIEW);
        mColumnArray.add(COLUMN_NAME_ITEM_ID);
        mColumnArray.add(COLUMN_NAME_ALBUM_ID);
        mColumnArray.add(COLUMN_NAME_TITLE);
        mColumnArray.add(COLUMN_NAME_DETAIL);
        mColumnArray.add(COLUMN_NAME_ALBUM_NAME);
        mColumnArray.add(COLUMN_NAME_FILE_NAME);

        // Copies the column names into the array that ArrayListCursor takes along with the row
        // data.
        String[] mColumns = new String[mColumnArray.size()];
        mColumnArray.toArray(mColumns);


        Cursor mCursor = null;
        // -1 works as a sentinel that no album id is expected to equal, so the first track always
        // starts a divider.
        long oldAlbumId = -1;
        // The third argument is -1, so no extra id is passed beyond the category and group id.
        DBProviderHelper.QueryInfo mQueryInfo = DBProviderHelper.getQueryInfo(info.getCategory(), info.getGroupID(), -1);

        mCursor = context.getContentResolver().query(mQueryInfo.mContentUri, mQueryInfo.mProjection, mQueryInfo.mSelection, null, mQueryInfo.mSortOrder);
        while(mCursor != null && mCursor.moveToNext()) {
            // 1. Set Album ID value
            if(oldAlbumId != mCursor.getLong(mCursor.getColumnIndex("album_id"))) {
                // Remembers the current album so that later tracks from the same album add no
                // further divider.
                oldAlbumId = mCursor.getLong(mCursor.getColumnIndex("album_id"));

                // Album divider row: the category is album and the view type is a divider with a
                // button, so the row stands for the album itself.
                mRecordArray = new ArrayList<Object>();

                int i = 0;
                mRecordArray.add(i++, Category.CATEGORY_ALBUM.ordinal());					// Category
                mRecordArray.add(i++, ViewType.VIEW_TYPE_DIVIDER_BUTTON.ordinal());		// View type
                // The album's id goes into the item-id column, and the album-id column is set to
                // -1 on the next line.
                mRecordArray.add(i++, mCursor.getLong(mCursor.getColumnIndex("album_id")));	// _id
                mRecordArray.add(i++, -1);													// album_id

                mRecordArray.add(i++, mCursor.getString(mCursor.getColumnIndex("album")));	// Album name

                // The last three columns are empty strings so that this row has eight values, the
                // same as the column array.
                mRecordArray.add(i++, "");													// detail
                mRecordArray.add(i++, "");													// Album name
                mRecordArray.add(i++, "");													// file name

                mData.add(mRecordArray);
            }

            // 2. Set Track's information
            mRecordArray = new ArrayList<Object>();
            // Track row: the counter restarts at 0, so the values line up with the eight columns
            // again.
            int i = 0;
            mRecordArray.add(i++, Category.CATEGORY_TRACK.ordinal());						// Category
            mRecordArray.add(i++, ViewType.VIEW_TYPE_NORMAL.ordinal());					// View type
            mRecordArray.add(i++, mCursor.getLong(mCursor.getColumnIndex(
                    android.provider.MediaStore.Audio.Media._ID)));							// _id
            mRecordArray.add(i++, mCursor.getLong(mCursor.getColumnIndex("album_id")));	// album_id
            // The title column name comes from DBProviderHelper.getTitleColumn for the fragment's
            // category, not from a fixed name.
            mRecordArray.add(i++, mCursor.getString(mCursor.getColumnIndex(					// Track title
                    DBProviderHelper.getTitleColumn(info.getCategory()))));

            // The artist name fills the detail column.
            mRecordArray.add(i++, mCursor.getString(mCursor.getColumnIndex("artist")));	// Artist name
            mRecordArray.add(i++, mCursor.getString(mCursor.getColumnIndex("album")));	// Album name
            mRecordArray.add(i++, mCursor.getString(mCursor.getColumnIndex(AudioColumns.DISPLAY_NAME)));		// file name
            mData.add(mRecordArray);
        }
        // The cursor is closed only after every row has been copied, because the returned cursor
        // holds copies, not the provider cursor.
        if(mCursor != null)
            mCursor.close();

        return new ArrayListCursor(mColumns, mData);
    }


	/**
	 * Builds the six-column playlist list. headerType is a bit mask choosing fixed rows, and the
	 * real playlists are added after them. Rows appear in the order of the checks below, not in
	 * bit order. For example, 0x11 gives the default divider, play all, then most played.
	 */
	public static Cursor getPlayListCursor(Context context, int headerType) {
        DBProviderHelper.QueryInfo mQueryInfo;
        ArrayList<ArrayList<Object>> mData = new ArrayList<ArrayList<Object>>();
        ArrayList<Object> mRecordArray;
        ArrayList<String> mColumnArray = new ArrayList<String>();

        mColumnArray.add(COLUMN_NAME_CATEGORY);
        mColumnArray.add(COLUMN_NAME_VIEW);
        mColumnArray.add(COLUMN_NAME_ITEM_ID);
        mColumnArray.add(COLUMN_NAME_ALBUM_ID);
        mColumnArray.add(COLUMN_NAME_TITLE);
        mColumnArray.add(COLUMN_NAME_DETAIL);

        String[] mColumns = new String[mColumnArray.size()];
        mColumnArray.toArray(mColumns);

        // Masking with 0xff also covers the play-all, now-playing, recently-added, most-played and
        // favorite bits (0x10, 8, 2, 1, 4). Any of those bits therefore brings in this divider.
        // 0x100 alone does not, so 0x100 yields only the new-playlist row with no divider.
        if((headerType & 0xff) != 0) {		// Auto playlist header
            mRecordArray = new ArrayList<Object>();

            int i = 0;
            mRecordArray.add(i++, Category.CATEGORY_NONE.ordinal());					// Category
            mRecordArray.add(i++, ViewType.VIEW_TYPE_DIVIDER.ordinal());				// View type
            mRecordArray.add(i++, (long)-1);											// _id
            mRecordArray.add(i++, (long)-1);											// album_id
            mRecordArray.add(i++, context.getString(R.string.list_adapterview_separater_playlist_default));	// title
            mRecordArray.add(i++,"");													// detail
            mData.add(mRecordArray);
        }

        if((headerType & 0x10) != 0) {		// play all
            mRecordArray = new ArrayList<Object>();

            int i = 0;
            mRecordArray.add(i++, Category.CATEGORY_PLAY_ALL.ordinal());				// Category
            mRecordArray.add(i++, ViewType.VIEW_TYPE_NORMAL.ordinal());					// View type
            // The special rows use fixed negative ids: -100 for play all, -7 for now playing, -5
            // for most played and -6 for favorites. Recently added and new playlist both use -1,
            // so the category column is what tells them apart.
            mRecordArray.add(i++, (long)-100);											// _id
            mRecordArray.add(i++, (long)-1);											// album_id
            mRecordArray.add(i++, context.getString(R.string.playall));					// title
            mRecordArray.add(i++,"");													// detail
            mData.add(mRecordArray);
        }

        if((headerType & 8) != 0) {	// Now playing
            mRecordArray = new ArrayList<Object>();

            int i = 0;
            mRecordArray.add(i++, Category.CATEGORY_NOW_PLAYING.ordinal());				// Category
            mRecordArray.add(i++, ViewType.VIEW_TYPE_NORMAL.ordinal());					// View type
            mRecordArray.add(i++, (long)-7);											// _id
            mRecordArray.add(i++, (long)-1);											// album_id
            mRecordArray.add(i++, context.getString(R.string.title_nowplaying_list));							// title
            mRecordArray.add(i++,"");													// detail

            mData.add(mRecordArray);
        }

        // Recently-added row for bit 2. Its id of -1 matches the divider rows, so readers must
        // check the category and view type.
        if((headerType & 2) != 0) {		// Recently added
            mRecordArray = new ArrayList<Object>();

            int i = 0;
            mRecordArray.add(i++, Category.CATEGORY_RECENTLY_ADDED.ordinal());			// Category
            mRecordArray.add(i++, ViewType.VIEW_TYPE_NORMAL.ordinal());					// View type
            mRecordArray.add(i++, (long)-1);											// _id
            mRecordArray.add(i++, (long)-1);											// album_id
            mRecordArray.add(i++, context.getString(R.string.Recentlyadded));					// title
            mRecordArray.add(i++,"");													// detail
            mData.add(mRecordArray);
        }

        if((headerType & 1) != 0) {	// Most played
            mRecordArray = new ArrayList<Object>();

            int i = 0;
            mRecordArray.add(i++, Category.CATEGORY_MOST_PLAYED.ordinal());				// Category
            mRecordArray.add(i++, ViewType.VIEW_TYPE_NORMAL.ordinal());					// View type
            mRecordArray.add(i++, (long)-5);											// _id
            mRecordArray.add(i++, (long)-1);											// album_id
            mRecordArray.add(i++, context.getString(R.string.MostPlayed));					// title
            mRecordArray.add(i++,"");													// detail

            mData.add(mRecordArray);
        }

        // Favorites row for bit 4. It comes after most played even though its bit value is higher.
        if((headerType & 4) != 0) {	// Favorites
            mRecordArray = new ArrayList<Object>();

            int i = 0;
            mRecordArray.add(i++, Category.CATEGORY_FAVORITE.ordinal());				// Category
            mRecordArray.add(i++, ViewType.VIEW_TYPE_NORMAL.ordinal());					// View type
            mRecordArray.add(i++, (long)-6);											// _id
            mRecordArray.add(i++, (long)-1);											// album_id
            mRecordArray.add(i++, context.getString(R.string.title_favorite));					// title
            mRecordArray.add(i++,"");													// detail

            mData.add(mRecordArray);
        }

        // New-playlist row for 0x100. It is the last fixed row and sits before any user playlists.
        if((headerType & 0x100) != 0) {			// New playlist
            mRecordArray = new ArrayList<Object>();

            int i = 0;
            mRecordArray.add(i++, Category.CATEGORY_PLAYLIST_ADD.ordinal());			// Category
            mRecordArray.add(i++, ViewType.VIEW_TYPE_NORMAL.ordinal());					// View type
            mRecordArray.add(i++, (long)-1);											// _id
            mRecordArray.add(i++, (long)-1);											// album_id
            mRecordArray.add(i++, context.getString(R.string.addtocart_make_newplaylist));	// title
            mRecordArray.add(i++,"");													// detail

            mData.add(mRecordArray);
        }

        Cursor mCursor = null;						// Normal playlist
        // Queries all user playlists. The -1 arguments pass no group id and no item id.
        mQueryInfo = DBProviderHelper.getQueryInfo(Category.CATEGORY_PLAYLIST, -1, -1);

        try {
            mCursor = context.getContentResolver().query(mQueryInfo.mContentUri, mQueryInfo.mProjection, mQueryInfo.mSelection, null, mQueryInfo.mSortOrder);

            // The divider for user playlists is added only when the query returns at least one
            // row, so an empty playlist table adds no heading.
            if(mCursor != null && mCursor.getCount() > 0) {
                mRecordArray = new ArrayList<Object>();

                int i = 0;
                mRecordArray.add(i++, Category.CATEGORY_NONE.ordinal());				// Category
                mRecordArray.add(i++, ViewType.VIEW_TYPE_DIVIDER.ordinal());			// View type
                mRecordArray.add(i++, (long)-1);										// _id
                mRecordArray.add(i++, (long)-1);										// album_id
                mRecordArray.add(i++, context.getString(R.string.list_adapterview_separater_playlist_normal));	// title
                mRecordArray.add(i++,"");												// detail

                mData.add(mRecordArray);
            }

            while(mCursor != null && mCursor.moveToNext()) {
                mRecordArray = new ArrayList<Object>();

                int i = 0;
                mRecordArray.add(i++, Category.CATEGORY_PLAYLIST.ordinal());			// Category
                mRecordArray.add(i++, ViewType.VIEW_TYPE_NORMAL.ordinal());				// View type
                // Each playlist row keeps the provider _id and the "name" column, and the album-id
                // column stays -1.
                mRecordArray.add(i++, mCursor.getLong(mCursor.getColumnIndex(
                        "_id")));														// _id
                mRecordArray.add(i++, (long)-1);										// album_id
                mRecordArray.add(i++, mCursor.getString(mCursor.getColumnIndex("name")));	// Playlist name
                mRecordArray.add(i++,"");												// detail

                mData.add(mRecordArray);
            }

        }catch(Exception e) {
            // Any exception during the query or the copy is only printed. The fixed rows and any
            // playlists copied before the failure are still returned.
            e.printStackTrace();
        }finally {
            // The finally block closes the cursor on both the normal path and the exception path.
            if(mCursor != null)
                mCursor.close();
        }

        // The returned cursor may hold only fixed rows, or none, if headerType is 0 and no
        // playlists exist.
        return new ArrayListCursor(mColumns, mData);
    }

	// search cursor
	public static Cursor getSearchCursor(Context context, String searchWord) {
        // Returns null, not an empty cursor, when searchWord is null or "". Otherwise it runs
        // three searches in turn (artist, album, track) with the same word and appends each
        // section to one six-column list. Each section gets a header row only when it has matches.
        // For example, 2 artists, 0 albums and 3 tracks give 1+2 + 0 + 1+3 = 7 rows.
        DBProviderHelper.QueryInfo mQueryInfo = null;
        Cursor mCursor = null;

        if(searchWord != null && searchWord.equals("") == false) {
            int i = 0;
            int count = 0;

            ArrayList<ArrayList<Object>> mData = new ArrayList<ArrayList<Object>>();
            ArrayList<Object> mRecordArray;
            ArrayList<String> mColumnArray = new ArrayList<String>();

            mColumnArray.add(COLUMN_NAME_CATEGORY);
            mColumnArray.add(COLUMN_NAME_VIEW);
            mColumnArray.add(COLUMN_NAME_ITEM_ID);
            mColumnArray.add(COLUMN_NAME_ALBUM_ID);
            mColumnArray.add(COLUMN_NAME_TITLE);
            mColumnArray.add(COLUMN_NAME_DETAIL);

            String[] mColumns = new String[mColumnArray.size()];
            mColumnArray.toArray(mColumns);

            // Passing the search word as the fourth argument makes getQueryInfo build a selection
            // that filters by the word. The selection is logged just below.
            mQueryInfo = DBProviderHelper.getQueryInfo(Category.CATEGORY_ARTIST, -1, -1, searchWord);

            MLog.debugE(TAG, "selection:" + mQueryInfo.mSelection);
            mCursor = context.getContentResolver().query(mQueryInfo.mContentUri, mQueryInfo.mProjection,  mQueryInfo.mSelection, null, mQueryInfo.mSortOrder);

            // A null cursor counts as zero matches, so that section adds neither a header nor any
            // rows.
            count = mCursor == null ? 0 : mCursor.getCount();

            if(count > 0) {
                mRecordArray = new ArrayList<Object>();

                i = 0;
                mRecordArray.add(i++, Category.CATEGORY_ARTIST.ordinal());					// Category
                mRecordArray.add(i++, ViewType.VIEW_TYPE_DIVIDER.ordinal());				// View type
                mRecordArray.add(i++, (long)-1);											// _id
                mRecordArray.add(i++, (long)-1);											// album_id
                // The header title is the resource format string filled with the match count. It
                // uses String.format with the default locale.
                mRecordArray.add(i++, String.format(
                        context.getString(R.string.list_header_title_artist), count));			// title
                mRecordArray.add(i++,"");													// detail
                mData.add(mRecordArray);
            }

            // Artist list
            while(mCursor != null && mCursor.moveToNext()) {
                mRecordArray = new ArrayList<Object>();

                i = 0;
                mRecordArray.add(i++, Category.CATEGORY_ARTIST.ordinal());					// Category
                mRecordArray.add(i++, ViewType.VIEW_TYPE_NORMAL.ordinal());					// View type
                mRecordArray.add(i++, mCursor.getLong(mCursor.getColumnIndex("_id")));		// _id
                mRecordArray.add(i++, (long)-1);											// album_id
                mRecordArray.add(i++, mCursor.getString(mCursor.getColumnIndex("artist")));					// Artist name
                // The detail text is built by DBProviderHelper.getDetailWithArtistCursor from the
                // cursor's current row, so it must be called before moveToNext advances.
                mRecordArray.add(i++, DBProviderHelper.getDetailWithArtistCursor(context, mCursor));	// detail

                mData.add(mRecordArray);
            }

            // Each cursor is closed before mCursor is reassigned to the next query. Otherwise the
            // earlier cursor could no longer be reached to close it.
            if(mCursor != null)
                mCursor.close();

            //album
            mQueryInfo = DBProviderHelper.getQueryInfo(Category.CATEGORY_ALBUM, -1, -1, searchWord);
            // Album search, using the same selection scheme with the album category.
            mCursor = context.getContentResolver().query(mQueryInfo.mContentUri, mQueryInfo.mProjection,  mQueryInfo.mSelection, null, mQueryInfo.mSortOrder);

            count = mCursor == null ? 0 : mCursor.getCount();

            if(count > 0) {
                mRecordArray = new ArrayList<Object>();

                i = 0;
                mRecordArray.add(i++, Category.CATEGORY_ALBUM.ordinal());					// Category
                mRecordArray.add(i++, ViewType.VIEW_TYPE_DIVIDER.ordinal());				// View type
                mRecordArray.add(i++, (long)-1);											// _id
                mRecordArray.add(i++, (long)-1);											// album_id
                mRecordArray.add(i++, String.format(
                        context.getString(R.string.list_header_title_album), count));			// title
                mRecordArray.add(i++,"");													// detail

                mData.add(mRecordArray);
            }

            // Album list
            while(mCursor != null && mCursor.moveToNext()) {
                mRecordArray = new ArrayList<Object>();

                i = 0;
                mRecordArray.add(i++, Category.CATEGORY_ALBUM.ordinal());					// Category
                mRecordArray.add(i++, ViewType.VIEW_TYPE_NORMAL.ordinal());					// View type
                mRecordArray.add(i++, mCursor.getLong(mCursor.getColumnIndex("_id")));		// _id
                // For album rows, the album's _id fills both the item-id column and the album-id
                // column.
                mRecordArray.add(i++, mCursor.getLong(mCursor.getColumnIndex("_id")));		// album_id
                mRecordArray.add(i++, mCursor.getString(mCursor.getColumnIndex("album")));	// Album name
                // The artist name fills the detail column of album rows.
                mRecordArray.add(i++, mCursor.getString(mCursor.getColumnIndex("artist")));	// detail

                mData.add(mRecordArray);
            }

            if(mCursor != null)
                mCursor.close();

            //Track
            mQueryInfo = DBProviderHelper.getQueryInfo(Category.CATEGORY_TRACK, -1, -1, searchWord);
            // Track search. The cursor is read with the title column named by getTitleColumn for
            // the track category.
            mCursor = context.getContentResolver().query(mQueryInfo.mContentUri, mQueryInfo.mProjection,  mQueryInfo.mSelection, null, mQueryInfo.mSortOrder);

            count = mCursor == null ? 0 : mCursor.getCount();

            if(count > 0) {
                mRecordArray = new ArrayList<Object>();

                i = 0;
                mRecordArray.add(i++, Category.CATEGORY_TRACK.ordinal());					// Category
                mRecordArray.add(i++, ViewType.VIEW_TYPE_DIVIDER.ordinal());				// View type
                mRecordArray.add(i++, (long)-1);											// _id
                mRecordArray.add(i++, (long)-1);											// album_id
                mRecordArray.add(i++, String.format(
                        context.getString(R.string.list_header_title_track), count));			// title
                mRecordArray.add(i++,"");													// detail

                mData.add(mRecordArray);
            }

            while(mCursor != null && mCursor.moveToNext()) {
                mRecordArray = new ArrayList<Object>();

                i = 0;
                mRecordArray.add(i++, Category.CATEGORY_TRACK.ordinal());					// Category
                mRecordArray.add(i++, ViewType.VIEW_TYPE_NORMAL.ordinal());					// View type
                mRecordArray.add(i++, mCursor.getLong(mCursor.getColumnIndex("_id")));		// _id
                // Track rows carry their own album_id next to the track _id.
                mRecordArray.add(i++, mCursor.getLong(mCursor.getColumnIndex("album_id")));	// album_id
                mRecordArray.add(i++, mCursor.getString(mCursor.getColumnIndex(DBProviderHelper.getTitleColumn(Category.CATEGORY_TRACK))));				// Track title
                // The artist name fills the detail column of track rows.
                mRecordArray.add(i++, mCursor.getString(mCursor.getColumnIndex("artist")));	// detail

                mData.add(mRecordArray);
            }

            if(mCursor != null)
                mCursor.close();

            // If all three searches find nothing, the cursor still has the six columns but no
            // rows.
            return new ArrayListCursor(mColumns, mData);
        }

		// Only reached when searchWord is null or empty, so callers must handle a null cursor.
		return null;
	}

}
