/*
 * Loads a fragment's rows in the background. Search, playlist, duplicate and artist-track
 * categories go through dedicated helpers, and every other category uses a content resolver query
 * described by DBProviderHelper. The first load that has a URI registers one observer that forces
 * a reload on change. Each new cursor is compared row by row with the previous one, and when ids
 * and titles match, the old cursor is returned and the new one is closed.
 */
package com.almero.app.music.component;

import android.content.Context;
import android.content.CursorLoader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.helper.DBCursorHelper;
import com.almero.app.music.library.helper.DBProviderHelper;
import com.almero.app.music.library.helper.DuplicateHelper;
import com.almero.app.music.utils.MLog;

public class ExtendCursorLoader extends CursorLoader {
	private static final String TAG = "ExtendCursorLoader";
	Cursor mCursor;
	FragmentInfo mFragmentInfo;
	String mSearchWord;
	ContentObserver contentObserver;
    /**
     * Set on every load, and the observer reads it only when a change arrives.
     */
    Uri mObserverUri;
    Uri mChangedUri;

	public ExtendCursorLoader(Context context, FragmentInfo fragmentInfo) {
		super(context);
		mFragmentInfo = fragmentInfo;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor newCursor = null;
		MLog.debugD(TAG, "loadInBackground() " + mFragmentInfo.getCategory());
		switch (mFragmentInfo.getCategory()) {
		case CATEGORY_SEARCH_GROUPS:
			newCursor = DBCursorHelper.getSearchCursor(getContext(), mSearchWord);
			mObserverUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			break;

		case CATEGORY_PLAYLIST:
			int listNeedToDisplay = 7;
			newCursor = DBCursorHelper.getPlayListCursor(getContext(), listNeedToDisplay);
			mObserverUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
			break;

		case CATEGORY_PLAYLIST_DIALOG:
			int listDialogNeedToDisplay = 268;
			// Plain bit arithmetic: playlist id -7 clears the 8 bit, turning 268 into 260, and id
			// -6 clears the 4 bit, giving 264.
			if (mFragmentInfo.getPlaylistID() == -7)
				listDialogNeedToDisplay = listDialogNeedToDisplay & (~8);
			if (mFragmentInfo.getPlaylistID() == -6)
				listDialogNeedToDisplay = listDialogNeedToDisplay & (~4);
			newCursor = DBCursorHelper.getPlayListCursor(getContext(), listDialogNeedToDisplay);
			mObserverUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
			break;

			case CATEGORY_PLAYLIST_SHORTCUT:
				int listShortcutNeedToDisplay = 21;
				newCursor = DBCursorHelper.getPlayListCursor(getContext(), listShortcutNeedToDisplay);
				mObserverUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
				break;
				
		case CATEGORY_DUPLICATE:
			newCursor = DuplicateHelper.getCursor(getContext());
			mObserverUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			break;

		case CATEGORY_ARTIST_TRACK:
			newCursor = DBCursorHelper.getArtistTrackCursor(getContext(), mFragmentInfo);
			mObserverUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			break;
			
		default:
			DBProviderHelper.QueryInfo queryInfo = DBProviderHelper.getQueryInfo(mFragmentInfo.getCategory(), mFragmentInfo.getGroupID(), mFragmentInfo.getLimit());
			try{
				// A failing query returns null at once, before any observer is registered and
				// without touching mCursor.
				newCursor = getContext().getContentResolver().query(queryInfo.mContentUri, queryInfo.mProjection, queryInfo.mSelection, null, queryInfo.mSortOrder);
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
	        mObserverUri = queryInfo.mContentUri;			
			break;
		}

		// Registered only once until onReset clears it. With notifyForDescendants false, changes
		// to item URIs below mObserverUri don't fire it. The main-looper handler runs onChange on
		// the main thread, where forceLoad is called.
		if (contentObserver == null && mObserverUri != null) {
			contentObserver = new ContentObserver(new Handler(getContext().getMainLooper())) {
				
				@Override
				public void onChange(boolean selfChange, Uri uri) {
                    mChangedUri = uri;
				    // Reloads only when the changed URI's text appears inside the observed URI,
				    // for example the same URI. DuplicateHelper.clearCursor runs before forceLoad.
				    if (mObserverUri.toString().contains(mChangedUri.toString())) {
				        DuplicateHelper.clearCursor();
				        forceLoad();
		            }
				}
			};
			getContext().getContentResolver().registerContentObserver(mObserverUri, false, contentObserver);
		}

		boolean isResultChanged = false;
		// A null or closed cursor on either side counts as changed, so the new result becomes
		// mCursor even when it is null.
		if (mCursor == null || mCursor.isClosed() || newCursor == null || newCursor.isClosed()) {
			isResultChanged = true;
		} else if (mCursor.getCount() != newCursor.getCount()) {
			isResultChanged = true;
		} else {
			mCursor.moveToPosition(-1);
			newCursor.moveToPosition(-1);
			String title;
			// Both cursors start before their first row, and their counts are equal, so they run
			// out together. The custom-cursor flag picks "itemID" and TITLE; otherwise the
			// category's id and title columns are used.
			while (newCursor.moveToNext() && mCursor.moveToNext()) {
				if (mFragmentInfo.isCustomCursor()) {
					title = MediaStore.MediaColumns.TITLE;
				} else {
					title = DBProviderHelper.getTitleColumn(mFragmentInfo.getCategory());
				}

				String idTag;
				if (mFragmentInfo.isCustomCursor()) {
					idTag = "itemID";
				} else {
					idTag = DBProviderHelper.getBaseIdColumn(mFragmentInfo.getCategory());
				}

				// getColumnIndexOrThrow throws if the id column is absent. Titles are compared
				// only when the new cursor has that column.
				long newCursorID = newCursor.getLong(newCursor.getColumnIndexOrThrow(idTag));
				long oldCursorID = mCursor.getLong(mCursor.getColumnIndexOrThrow(idTag));

				if (newCursorID != oldCursorID) {
					isResultChanged = true;
					break;
				} else {
					if (newCursor.getColumnIndex(title) >= 0) {
						String newCursorTitle = newCursor.getString(newCursor.getColumnIndex(title));
						String oldCursorTitle = mCursor.getString(mCursor.getColumnIndex(title));
						if (!newCursorTitle.equals(oldCursorTitle)) {
							isResultChanged = true;
							break;
						}
					}
				}
			}
		}

		if (isResultChanged) {
			mCursor = newCursor;
		} else {
			// Nothing changed, so the same object is returned. CursorLoader's delivery closes only
			// a different previous cursor, so this one stays open.
			if (mCursor != null && !mCursor.isClosed()) {
				MLog.debugW(TAG, "use old cursor!! has to be closed new cursor..");
				newCursor.close();
			} else {
				MLog.debugW(TAG, "not use old cursor!! has to use new cursor!!");
				mCursor = newCursor;
			}
		}
		if (mCursor != null && mCursor.isClosed()) {
			MLog.debugE(TAG, "Category: " + mFragmentInfo.getCategory() + ", mCursor: " + mCursor + " -> is closed!!! ");
		}

		return mCursor;
	}

	/**
	 * A load dropped for a newer one may have returned the cursor kept here, which the newer load
	 * hands out again when the rows look the same, so that one stays open.
	 */
	@Override
	public void onCanceled(Cursor cursor) {
		if (cursor != mCursor) {
			super.onCanceled(cursor);
		}
	}

	@Override
	protected boolean onCancelLoad() {
        return super.onCancelLoad();
	}

	@Override
	protected void onReset() {
		// Unregistering stops changes from reloading a reset loader, and nulling the field lets
		// the next load register again.
		if (contentObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(contentObserver);
			contentObserver = null;
		}

		super.onReset();
	}

	/**
	 * Read only by the CATEGORY_SEARCH_GROUPS branch, so it must be set before that load starts.
	 */
	public void setSearchWord(String srhWord) {
		mSearchWord = srhWord;
	}	
}
