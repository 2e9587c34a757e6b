/*
 * Manages user playlists and the two built-in lists, the play queue and favorites, which are
 * addressed by negative IDs. Static helpers look up names, validate, create, rename and delete
 * playlists through DBInterfacePlaylist and the MediaStore playlist table. Instance methods open a
 * list dialog to pick a target and an edit dialog to name a playlist. Track additions and removals
 * run on new threads: each optionally sleeps, writes to the queue, favorites or playlist-members
 * provider, then posts a counted result toast to the main looper. Dialog callbacks share
 * mItemList, mEditText and mListener, so each new dialog replaces what the previous one stored.
 */
package com.almero.app.music.library.helper;

import com.almero.app.music.list.DefListCommon;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.db.MusicQueueStore;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.ListDialog;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.DBInterfacePlaylist;
import com.almero.app.music.list.db.DBInterfacePlaylist.PlaylistMakeErrorType;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds a Context for resources, toasts and content-resolver calls, so one instance must outlive
 * the background runnables it starts.
 */
public class PlaylistHelper {
	private final static String TAG = "PlaylistHelper";
	
	/**
	 * Negative IDs name the built-in lists, while MediaStore playlists use positive IDs.
	 * getPlayListName resolves only the favorite and now-playing IDs to a label.
	 */
	public static final  int ITEM_ID_PLAY_ALL = -100;	// Play All
	public static final int ITEM_ID_FAVORITE = -6;
	public static final int ITEM_ID_MOST_PLAYED = -5;
	public static final int ITEM_ID_NOW_PLAYING = -7;
	
	/**
	 * Option values are distinct powers of two, so they can be OR-ed into one mask.
	 */
	public static final int OPTION_MOST_PLAYED = 1;
	public static final int OPTION_RECENTLY_ADDED = 2;
	public static final int OPTION_FAVORITE = 4;
	public static final int OPTION_NOW_PLAYING = 8;
	
	public static final int OPTION_PLAY_ALL = 16;	// Play All
	
	public static final int OPTION_PLAYLIST_ADD = 256;	// Add
	
	/**
	 * 255 sets the low eight bits, which covers the five option flags above but not
	 * OPTION_PLAYLIST_ADD (256).
	 */
	public static final int OPTION_BASIC_LIST_ALL = 255;
	
	/**
	 * Source of strings, system services, the main looper and the ContentResolver used by every
	 * instance method and runnable.
	 */
	Context mContext;
	/**
	 * Single toast shared by every PopupToastRunnable, so a new result replaces the text of the
	 * one on screen.
	 */
	Toast mToast;
	
	/**
	 * Name field of the most recent edit dialog. Its tag holds the playlist ID that the confirm
	 * button acts on.
	 */
	EditText mEditText;
	
	/**
	 * Listener of the most recent edit dialog. It is reused when creation fails validation and the
	 * dialog reopens.
	 */
	OnListener mListener;
	
	/**
	 * Items chosen in the last showPlaylistDialog(fm, items) call, read later by that dialog's
	 * selection callbacks.
	 */
	MusicItemInfo[] mItemList = null;
	
	public PlaylistHelper(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Callback for the edit dialog. Only onItemSelected is called in this class, with the new
	 * playlist ID after a create attempt.
	 */
	public interface OnListener {
		public void onItemSelected(long playlistID);
		
		public void onButtonSelected(boolean isPositive);
		
		public void onDialogDismissed();
	}
	
	/**
	 * Returns an empty string for any negative ID other than favorite and now-playing, for example
	 * ITEM_ID_MOST_PLAYED or ITEM_ID_PLAY_ALL.
	 */
	public static String getPlayListName(Context context, long playlistID) {
		String playlistName = "";
		// Zero and positive IDs are treated as real playlists and looked up in the playlist
		// category.
		if (playlistID >= 0) {
			playlistName = DBInterfacePlaylist.getPlaylistName(CategoryType.CATEGORY_PLAYLIST, context, playlistID);
		} else {
			switch ((int)playlistID) {
			case ITEM_ID_FAVORITE:
				playlistName = context.getString(R.string.playlist_favorite);
				break;
				
			case ITEM_ID_NOW_PLAYING:
				playlistName = context.getString(R.string.playlist_nowPlaying);
				break;
			}
		}
		return playlistName;
	}
	
	/**
	 * Validates a proposed name without creating anything. It returns true only for ERROR_NONE,
	 * and for every error it shows the matching toast and returns false.
	 */
	private static boolean checkPlayList(Context context, String newName) {
		DBInterfacePlaylist mDBInterface = new DBInterfacePlaylist(context);
		
		PlaylistMakeErrorType resultCode = mDBInterface.checkPlaylist(CategoryType.CATEGORY_PLAYLIST, newName);
		
		switch (resultCode) {
		case ERROR_NONE:
			return true;
			
		case ERROR_EMOJI_CHAR:
			MusicUtils.showToast(context, R.string.list_popup_emoji_error_makeplaylist);
			break;
			
		case ERROR_DUPLICATION:
			MusicUtils.showToast(context, R.string.popupPlaylistNameDuplicated);
			break;
			
		case ERROR_TOO_LONG:
			MusicUtils.showToast(context, R.string.popupTooLongName);
			break;
			
		case ERROR_NO_NAME:
			MusicUtils.showToast(context, R.string.popupNoNameError);
			break;
			
		case ERROR_UNKNOWN:
			MusicUtils.showToast(context, R.string.popupFailToMakePlaylist);
			break;
		}
		return false;
	}
	
	/**
	 * Shows no message itself, so callers run checkPlayList first to get an error toast. Any
	 * failure yields -1, otherwise the ID carried by the result.
	 */
	public static long makePlayList(Context context, String newName) {
		DBInterfacePlaylist mDBInterface = new DBInterfacePlaylist(context);
		
		PlaylistMakeErrorType result = mDBInterface.makePlaylist(CategoryType.CATEGORY_PLAYLIST, newName);
		
		if (result != PlaylistMakeErrorType.ERROR_NONE) {
			return -1;
		}
		return result.getPlaylistID();
	}
	
	/**
	 * Reports every outcome, success included, by toast and returns nothing, so callers cannot
	 * tell whether the rename succeeded.
	 */
	private static void renamePlayList(Context context, long playlistID, String playlistName) {
		DBInterfacePlaylist mDBInterfacePlaylist = new DBInterfacePlaylist(context);
		
		PlaylistMakeErrorType resultCode;
		// An empty name is rejected here without a database call, giving the same toast as the
		// database's own ERROR_NO_NAME.
		if (TextUtils.isEmpty(playlistName)) {
			resultCode = PlaylistMakeErrorType.ERROR_NO_NAME;
		} else {
			// The ID is narrowed to int for this call.
			resultCode = mDBInterfacePlaylist.renamePlayList(CategoryType.CATEGORY_PLAYLIST
					, (int)playlistID, playlistName);
		}
		
		switch (resultCode) {
		case ERROR_NO_NAME:
			MusicUtils.showToast(context, R.string.popupNoNameError);
			break;
		case ERROR_EMOJI_CHAR:
			MusicUtils.showToast(context, R.string.list_popup_emoji_error_renameplaylist);
			break;
		case ERROR_UNKNOWN:
			MusicUtils.showToast(context, R.string.popupFailToMakePlaylist);
			break;
		case ERROR_DUPLICATION:
			MusicUtils.showToast(context, R.string.popupPlaylistNameDuplicated);
			break;
		case ERROR_TOO_LONG:
			MusicUtils.showToast(context, R.string.popupTooLongName);
			break;
		case ERROR_NONE:
			MusicUtils.showToast(context, R.string.playlist_renamed);
			break;
		}
	}
	
	/**
	 * Returns the DATE_ADDED value of the playlist row, or 0 when the cursor is null or the ID has
	 * no row. The cursor is closed in both cases.
	 */
	public static long getAddedTime(Context context, long playlistID) {
		Uri uri = Playlists.EXTERNAL_CONTENT_URI;
		Cursor c = context.getContentResolver().query(uri, null, "_id="+playlistID, null, null);
		long time = 0;
		if (c != null && c.moveToFirst()) {
			time = c.getLong(c.getColumnIndex(Playlists.DATE_ADDED));
		}
		
		if (c != null) {
			c.close();
		}
		return time;
	}
	
	/**
	 * Builds one IN clause for all IDs. For example [4, 9] becomes "_id IN (4,9)" once the
	 * trailing comma is trimmed. Returns the number of deleted rows.
	 */
	public static int removePlayLists(Context context, ArrayList<Long> playlistIds) {
		Uri uri = Playlists.EXTERNAL_CONTENT_URI;
		
		StringBuilder whereBuilder = new StringBuilder();
		whereBuilder.append("_id IN (");
		Iterator<Long> idIt = playlistIds.iterator();
		while(idIt.hasNext()) {
			whereBuilder.append(idIt.next());
			whereBuilder.append(',');
		}
		
		// Only a trailing comma is removed, so with no IDs the parenthesis stays and the clause
		// ends as "_id IN ()".
		if (whereBuilder.charAt(whereBuilder.length() - 1) == ',') {
			whereBuilder.deleteCharAt(whereBuilder.length() - 1);
		}
		
		whereBuilder.append(')');
		
		MLog.debugD(TAG, "removePlayLists() URI:" + uri.toString() + ", where:" + whereBuilder.toString());
		// The deleted toast is shown before the delete runs and whatever the row count turns out
		// to be.
		MusicUtils.showToast(context, R.string.playlist_deleted);
		return context.getContentResolver().delete(uri, whereBuilder.toString(), null);
	}
	
	/**
	 * Adds immediately, with zero delay. IDs other than now-playing, favorite and positive
	 * playlist IDs are ignored without a message, so a failed create that returns -1 does nothing
	 * here.
	 */
	public void addTracksToList(long playlistID, MusicItemInfo[] itemList) {
		if (itemList == null || itemList.length == 0) {
			MusicUtils.showToast(mContext, R.string.no_song_to_cart);
			return;
		}
		
		// Chooses the runnable by target. Now-playing and favorite are checked first because their
		// IDs are negative and would otherwise fail the positive-ID test.
		if (playlistID == ITEM_ID_NOW_PLAYING) {
			addNowPlaying(itemList, 0);
		} else if (playlistID == ITEM_ID_FAVORITE) {
			addFavorite(itemList, 0);
		} else if (playlistID > 0) {
			addToPlayList(itemList, playlistID, 0);
		}
	}
	
	/**
	 * Same routing as addTracksToList, but the delay is passed through, so the background work
	 * sleeps that many milliseconds before touching data.
	 */
	public void removeTracksFromList(long playlistID, ArrayList<Long> audioIDArray, long delay) {
		if (audioIDArray == null || audioIDArray.size() == 0) {
			MusicUtils.showToast(mContext, R.string.no_song_to_remove);
			return;
		}
		
		if (playlistID == ITEM_ID_NOW_PLAYING) {
			removeNowPlaying(audioIDArray, delay);
		} else if (playlistID == ITEM_ID_FAVORITE) {
			removeFavorite(audioIDArray, delay);
		} else if (playlistID > 0) {
			removeFromPlayList(playlistID, audioIDArray, delay);
		}
	}

	public void showNotice4Created() {
		MusicUtils.showToast(mContext, R.string.list_playList_created);
	}
	/**
	 * Wraps a single item in a one-element array so both overloads share the same dialog and
	 * callbacks.
	 */
	public void showPlaylistDialog(FragmentManager fm, MusicItemInfo item) {
		MusicItemInfo[] itemList ={item};
		showPlaylistDialog(fm, itemList);
	}

	/**
	 * Stores the items in mItemList before showing the list, because the selection callback runs
	 * later and reads them from there. A second call before a selection replaces them.
	 */
	public void showPlaylistDialog(FragmentManager fm, MusicItemInfo[] itemList) {
		mItemList = itemList;
		FragmentInfo fragmentInfo = new FragmentInfo(FragmentInfo.Category.CATEGORY_PLAYLIST_DIALOG
				, R.string.addtocart_title);
		// Passes the option mask 82 to the dialog's FragmentInfo. The now-playing ID set next is
		// handed to the dialog as its playlist ID.
		fragmentInfo.addOptions(82);
		fragmentInfo.setPlayListID(ITEM_ID_NOW_PLAYING);

		Bundle args = new Bundle();
		args.putParcelable("bundle.key.fragment", fragmentInfo);
		
		ListDialog dialogFragment = new ListDialog();
		dialogFragment.setArguments(args);
		
		dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog_PTMT);
		dialogFragment.show(fm, "playlist_dialog");
		
		// The listener is attached after show(). Each branch sends mItemList to a different
		// target, and a plain playlist selection goes through addTracksToList, so a now-playing ID
		// reaches the queue.
		dialogFragment.setOnNoticeDialogListener(new ListDialog.NoticeDialogListener() {
			
			@Override
			public void onItemSelected(long playlistID, FragmentInfo.Category category) {
				MLog.debugD(TAG, "onItemSelected():" + playlistID + ", category:" + category);
				switch (category) {				
				case CATEGORY_PLAYLIST_ADD:
					// Create mode, signalled by ID -1. After the user confirms, the new ID, or -1
					// on failure, comes back here and the stored items are added to it.
					showPlayListEditDialog(-1, R.string.MenuNewPlaylist, new OnListener() {

						@Override
						public void onItemSelected(long playlistID) {
							addTracksToList(playlistID, mItemList);
						}
						
						@Override
						public void onDialogDismissed() {
						}
						
						@Override
						public void onButtonSelected(boolean isPositive) {
						}
					});
					break;
					
				// The chosen ID is routed by addTracksToList, so both real playlists and the
				// now-playing entry work here.
				case CATEGORY_PLAYLIST:
					addTracksToList(playlistID, mItemList);
					break;
					
				// Favorites go straight to the favorite runnable, bypassing the ID routing.
				case CATEGORY_FAVORITE:
					addFavorite(mItemList, 0);
					break;
				}
			}
			
			@Override
			public void onDialogPositiveClick(DialogFragment dialog) {
			}
			
			@Override
			public void onDialogNegativeClick(DialogFragment dialog) {
			}
		});
	}
	
	/**
	 * Shows the same list dialog without storing items or attaching a listener. The dialog is
	 * returned so the caller can attach its own callbacks.
	 */
	public ListDialog showPlaylistDialog(FragmentManager fm, long callerPlaylistID) {
		FragmentInfo fragmentInfo = new FragmentInfo(FragmentInfo.Category.CATEGORY_PLAYLIST_DIALOG
				, R.string.addtocart_title);
		fragmentInfo.addOptions(82);
		fragmentInfo.setPlayListID(callerPlaylistID);

		Bundle args = new Bundle();
		args.putParcelable("bundle.key.fragment", fragmentInfo);
		
		ListDialog dialogFragment = new ListDialog();
		dialogFragment.setArguments(args);
		
		dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog_PTMT);
		dialogFragment.show(fm, "playlist_dialog");
		
		return dialogFragment;
	}
	
	/**
	 * A negative playlistID opens create mode with a default name, and any other ID opens rename
	 * mode with the current name. The ID rides on the EditText tag, which the confirm handler
	 * reads back.
	 */
	public void showPlayListEditDialog(final long playlistID, int editType, OnListener listener) {
		MLog.debugD(TAG, "showPlayListEditDialog() " + playlistID);
		mListener = listener;
		String playlistName;
		// Only the prefilled text differs between modes here; the confirm handler chooses create
		// or rename by the tag.
		if (playlistID < 0) {
			playlistName = DBInterfacePlaylist.getDefaultPlaylistName(mContext, CategoryType.CATEGORY_PLAYLIST);
		} else {
			playlistName = DBInterfacePlaylist.getPlaylistName(CategoryType.CATEGORY_PLAYLIST, mContext, playlistID);
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setTitle(editType);
		
		dialogBuilder.setView(R.layout.list_dialog_playlist_edit);
		
		// In create mode the listener is told the new ID. In rename mode it is not told anything,
		// since renamePlayList reports only by toast.
		dialogBuilder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Reads the ID from the tag rather than the captured parameter. mEditText is a
				// field, so the value comes from the most recently shown edit dialog.
				long playlistID = (long)mEditText.getTag();
				String newName = mEditText.getText().toString();
				
				if (playlistID < 0) {	// Add
					if(checkPlayList(mContext, newName)) {
						playlistID = makePlayList(mContext, newName);
						
						if (playlistID > 0) {
							showNotice4Created();
						}
						
						if (mListener != null) mListener.onItemSelected(playlistID);
					} else {
						// On a validation failure the error toast has already been shown. The
						// dialog reopens in create mode with the same listener so the user can
						// retry, and the listener is not called for this attempt.
						showPlayListEditDialog(-1, R.string.MenuNewPlaylist, mListener);
					}
				} else {
					// Non-negative IDs are renamed, and rename validation happens inside
					// renamePlayList.
					renamePlayList(mContext, playlistID, newName);
				}
			}
		});
		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AlertDialog alertDialog = dialogBuilder.show();
		
		// The view only exists after show() has inflated the layout, so the field setup has to
		// follow the show call.
		mEditText = (EditText)alertDialog.findViewById(R.id.list_dialog_editText);
		mEditText.setTag(playlistID);
		mEditText.setText(playlistName);
		mEditText.setSelection(mEditText.length() );
		// Input is capped at 30 characters. Names that still break the database rules are caught
		// by the error toasts on confirm.
		mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
		mEditText.requestFocus();
		mEditText.setHint(R.string.NewPlayListName);
		mEditText.setPrivateImeOptions("com.almero.skyime.noEmoji");	// Emoji off
		// Requests the soft keyboard 300 ms later, after the dialog window has had time to appear,
		// and skips the request when the service is missing.
		mEditText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService((Context.INPUT_METHOD_SERVICE));
				if (imm != null) {
					imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 300);
		
		// Added after setText, so the prefilled name does not trigger it and the confirm button
		// starts enabled. Later edits disable the button whenever the text is empty or only
		// whitespace.
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s) && TextUtils.getTrimmedLength(s) > 0) {
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				} else {
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * Moves the entry at index from to index to. For example, with rows [A,B,C,D] and from 0 to 2,
	 * removing A gives [B,C,D] and inserting at 2 gives [B,C,A,D]. All members are then deleted
	 * and reinserted with play orders 0 to 3.
	 */
	public static void rearrangeItemList(Context context, long playlistID, Cursor cursor, int from, int to) {
		
		// Equal or negative indexes change nothing. Indexes must also be below the cursor's row
		// count, or the list remove and add will throw.
		if (from == to || from < 0 || to < 0) return;
		
		MLog.debugD(TAG, "rearrangeItemList() from:" + from+ ", to:" + to);
		/* 
		 * Add Cursor to List
		 */
		ArrayList<ItemInfo> addList = new ArrayList<ItemInfo>();
		
		// Copies every row into memory first because the rows are about to be deleted. This leaves
		// the caller's cursor on its last row.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			addList.add(new ItemInfo(cursor));
		}
		
		// Removing first shifts later entries left by one, so to indexes the list after removal.
		ItemInfo fromInfo = addList.remove(from);
		addList.add(to, fromInfo);
		
		ContentResolver resolver = context.getContentResolver();
		
		// Same members URI for the delete and the bulk insert, so the playlist is rebuilt in the
		// new order.
		Uri contentUri = DBProviderHelper.getContentUri(FragmentInfo.Category.CATEGORY_PLAYLIST_TRACK, playlistID, -1);
		resolver.delete(contentUri, null, null);
		
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		
		int playOrder = 0;
		
		for (ItemInfo itemInfo : addList) {
			 ContentValues value = new ContentValues();
			 
			 // Play orders are renumbered from zero, so gaps in the old numbering disappear.
			 value.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder++);
			 value.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, itemInfo.mAudioID);
			 
			 contentValues.add(value);
		}
		
		resolver.bulkInsert(contentUri, contentValues.toArray(new ContentValues[contentValues.size()]));
	}
	
	/**
	 * Same index rule as rearrangeItemList, but the queue is rewritten on a new thread instead of
	 * the caller's.
	 */
	public static void rearrangeNowPlaying(int from, int to) {
		if (from == to || from < 0 || to < 0) {
			return;
		}
		(new Thread(new rearrangeRunnable(from, to))).start();
	}
	
	/**
	 * Snapshot of the two indexes for a background queue move, applied to the queue as it reads
	 * when the thread runs.
	 */
	static class rearrangeRunnable implements Runnable {
		int from;
		int to;
		
		rearrangeRunnable(int from, int to) {
			this.from = from;
			this.to = to;
		}
		
		@Override
		public void run() {
			MusicItemInfo[] itemList = MusicUtils.getQueue();
			
			MLog.debugD(TAG, "rearrangeNowPlaying() from:" + from + ", to:" + to);
			
			ArrayList<MusicItemInfo> newArray = new ArrayList<MusicItemInfo>();
			// Moves the entry within a list copy, with the same from/to semantics as
			// rearrangeItemList.
			Collections.addAll(newArray, itemList);
			
			MusicItemInfo fromInfo = newArray.remove(from);
			newArray.add(to, fromInfo);
			// The list has the same length as the array, so toArray writes the reordered items
			// back into itemList itself.
			newArray.toArray(itemList);
			
			MusicUtils.rearrangeQueue(itemList);
		}
	}
	
	/**
	 * Each add or remove starts its own thread, so two quick calls may run concurrently and in
	 * either order. A null list starts nothing.
	 */
	private void addNowPlaying(MusicItemInfo[] itemList, long delay){
		if (itemList != null) {
			(new Thread(new NowPlayingRunnable(itemList, true, delay))).start();
		}
	}
	
	private void removeNowPlaying(ArrayList<Long> audioIDArray, long delay) {
		if (audioIDArray != null) {
			(new Thread(new NowPlayingRunnable(audioIDArray, false, delay))).start();
		}
	}
	
	private void addFavorite(MusicItemInfo[] itemList, long delay) {
		if (itemList != null) {
			(new Thread(new FavoriteRunnable(itemList, true, delay))).start();
		}
	}
	
	private void addToPlayList(MusicItemInfo[] itemList, long playlistID, long delay) {
		if (itemList != null) {
			(new Thread(new PlayListRunnable(itemList, playlistID, true, delay))).start();
		}
	}
	
	private void removeFavorite(ArrayList<Long> audioIDArray, long delay) {
		if (audioIDArray != null) {
			(new Thread(new FavoriteRunnable(audioIDArray, false, delay))).start();
		}
	}
	
	private void removeFromPlayList(long playlistID, ArrayList<Long> audioIDArray, long delay) {
		if (audioIDArray != null) {
			(new Thread(new PlayListRunnable(audioIDArray, playlistID, false, delay))).start();
		}
	}
	
	/**
	 * Shows result text on the main thread. Background runnables post it through a Handler on the
	 * main looper.
	 */
	class PopupToastRunnable implements Runnable {
		String popupText;
		
		PopupToastRunnable(String text) {
			popupText = text;
		}
		
		PopupToastRunnable(int textID) {
			popupText = mContext.getResources().getString(textID);
		}
		
		/**
		 * Runs on the main looper, where the toast is shown.
		 */
		@Override
		public void run() {
			// Created once, on first use, then reused for every later message.
			if (mToast == null) {
				mToast = MusicUtils.makeTextToast(mContext, "", Toast.LENGTH_LONG);
			}
			
			if (mToast != null) {
				mToast.setText(popupText);
				mToast.show();
			}
		}
	}
	
	/**
	 * Adds items to or removes audio IDs from the play queue. The set flag chooses the branch, and
	 * each constructor fills only the list that branch reads.
	 */
	class NowPlayingRunnable implements Runnable {
		MusicItemInfo[] itemList;
		ArrayList<Long> audioIDArray;
		boolean set;
		long delay;
		
		NowPlayingRunnable(ArrayList<Long> audioIDArray, boolean set, long delay) {
			this.audioIDArray = audioIDArray;
			this.set = set;
			this.delay = delay;
		}
		
		NowPlayingRunnable(MusicItemInfo[] list, boolean set, long delay) {
			this.itemList = list;
			this.set = set;
			this.delay = delay;
		}
		/**
		 * Sleeps for the requested delay first. An interrupt is only printed, and the work
		 * continues.
		 */
		@Override
		public void run() {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			String playlistName = PlaylistHelper.getPlayListName(mContext, ITEM_ID_NOW_PLAYING);
			
			String msg;
			
			// For adding, items whose audio ID is already queued are dropped. For example, 5 items
			// with 2 already queued adds 3 and reports 2 skipped and 3 added.
			if (set) {
				if (itemList == null) return;
				MusicItemInfo[] tempList = MusicUtils.getQueue();
				MusicItemInfo[] newList;
				
				// Only the queue's IDs are put in the map, so repeats inside itemList itself are
				// all kept.
				if (tempList != null && tempList.length > 0) {
					HashMap<Long, Boolean> baseMap = new HashMap<Long, Boolean>();
					for (MusicItemInfo item : tempList) {
						baseMap.put(item.getAudioID(), true);
					}
					
					ArrayList<MusicItemInfo> newArray = new ArrayList<MusicItemInfo>();
					// The map is keyed by audio ID alone, so items match by ID whatever their
					// other fields.
					for (MusicItemInfo item : itemList) {
						if (baseMap.containsKey(item.getAudioID()) == false) {
							newArray.add(item);
						}
					}
					
					newList = new MusicItemInfo[newArray.size()];
					newArray.toArray(newList);
					MusicUtils.addQueue(newList, false);
				} else {
					// With an empty or missing queue nothing can repeat, so every item is added
					// and the full added message follows.
					newList = itemList;
					MusicUtils.addQueue(itemList, true);
				}
				
				Resources r = mContext.getResources();
				int addedCount = newList.length;
				
				// Zero, partial and full additions choose the already-added, except-duplicated or
				// plain plural message.
				if (addedCount == 0) {
					msg = mContext.getString(R.string.song_already_added);
				} else if (addedCount < itemList.length) {
					String quantifyString = r.getQuantityString(R.plurals.song_added_to_playlist_except_duplicated, addedCount);
					msg = String.format(quantifyString, playlistName, itemList.length - addedCount, addedCount);
				} else {
					String quantifyString = r.getQuantityString(R.plurals.song_added_to_playlist, addedCount);
					msg = String.format(quantifyString, playlistName, addedCount);
				}
			} else {
				// A null ID list at this point ends the run with no toast.
				if (audioIDArray == null) return;
				long[] audioIDs = new long[audioIDArray.size()];
				
				for (int i = 0; i < audioIDArray.size(); i++) {
					audioIDs[i] = audioIDArray.get(i);
				}
				
				MusicUtils.removeQueue(audioIDs);
				
				Resources r = mContext.getResources();
				// The count is the requested size, not a result from removeQueue, so this branch
				// always reports every ID as removed.
				int removedCount = audioIDArray.size();
				
				if (removedCount == 0) {
					msg = mContext.getString(R.string.song_already_removed);
				} else if (removedCount < audioIDArray.size()) {
					String quantifyString = r.getQuantityString(R.plurals.song_removed_from_playlist_except_fail, removedCount);
					msg = String.format(quantifyString, playlistName, audioIDArray.size() - removedCount, removedCount);
				} else {
					String quantifyString = r.getQuantityString(R.plurals.song_removed_from_playlist, removedCount);
					msg = String.format(quantifyString, playlistName, removedCount);
				}
			}
			(new Handler(mContext.getMainLooper())).post(new PopupToastRunnable(msg));
		}
	}
	
	/**
	 * Adds items to or removes member rows from one MediaStore playlist. Counts come from the
	 * provider's bulkInsert and delete results.
	 */
	class PlayListRunnable implements Runnable {
		MusicItemInfo[] itemList;
		ArrayList<Long> audioIDArray;
		long playlistID;
		
		boolean set;
		long delay;
		
		PlayListRunnable(ArrayList<Long> audioIDArray, long playlistID, boolean set, long delay) {
			this.playlistID = playlistID;
			this.audioIDArray = audioIDArray;
			this.set = set;
			this.delay = delay;
		}
		
		PlayListRunnable(MusicItemInfo[] list, long playlistID, boolean set, long delay) {
			this.playlistID = playlistID;
			this.itemList = list;
			this.set = set;
			this.delay = delay;
		}
		
		@Override
		public void run() {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			String playlistName = PlaylistHelper.getPlayListName(mContext, playlistID);
			String msg;
			
			// Reads the current members first so that audio IDs already in the playlist are
			// skipped and new rows continue the play order.
			if (set) {
				
				DBProviderHelper.QueryInfo info = DBProviderHelper.getQueryInfo(FragmentInfo.Category.CATEGORY_PLAYLIST_TRACK, playlistID, -1);
				Cursor cursor = mContext.getContentResolver().query(info.mContentUri, info.mProjection, info.mSelection, null, info.mSortOrder);
				if (cursor == null) return;
				
				// Keys are the members' AUDIO_ID values, matched against each item's audio ID.
				HashMap<Long, Boolean> baseMap = new HashMap<Long, Boolean>();
				while(cursor.moveToNext()) {
					baseMap.put(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)), true);
					MLog.debugE(TAG, "playOrder:" + cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER)));
				}
				
				// Takes PLAY_ORDER from the cursor's last row in the query's sort order. For
				// example, if it is 7, two new tracks get 8 and 9.
				cursor.moveToLast();
				int playOrder = CursorUtils.getCursorInt(cursor, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
				cursor.close();
				
				ArrayList<ContentValues> contentValuesArray = new ArrayList<ContentValues>();
				for (MusicItemInfo itemInfo : itemList) {
					if (baseMap.containsKey(itemInfo.getAudioID()) == false) {
						ContentValues value = new ContentValues();
						// Pre-increment, so the first new row follows the last existing one rather
						// than repeating it.
						value.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++playOrder);
						value.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, itemInfo.getAudioID());
						contentValuesArray.add(value);
					}
				}

				Resources r = mContext.getResources();
				
				// The count reported is what the provider says it inserted. It is compared with
				// the full item count to detect skipped repeats.
				int addedCount = mContext.getContentResolver().bulkInsert(info.mContentUri
													, contentValuesArray.toArray(new ContentValues[contentValuesArray.size()]));
				if (addedCount == 0) {
					msg = mContext.getString(R.string.song_already_added);	
				} else if (addedCount < itemList.length) {
					String quantifyString = r.getQuantityString(R.plurals.song_added_to_playlist_except_duplicated, addedCount);					
					msg = String.format(quantifyString, playlistName, itemList.length - addedCount, addedCount);
				} else {					
					String quantifyString = mContext.getResources().getQuantityString(R.plurals.song_added_to_playlist, addedCount);
					msg = String.format(quantifyString, playlistName, addedCount);
				}
			} else {
				// Builds "_id IN (...)" from the given IDs, matched against the members' _ID
				// column. Negative IDs are left out.
				Uri contentUri = DBProviderHelper.getContentUri(FragmentInfo.Category.CATEGORY_PLAYLIST_TRACK, playlistID, -1);
				StringBuilder whereBuilder = new StringBuilder();
				whereBuilder.append(MediaStore.Audio.Playlists.Members._ID);
				whereBuilder.append(" IN (");
				
				Iterator<Long> idIt = audioIDArray.iterator();
			
				while (idIt.hasNext()) {
					long selectedID = idIt.next();
					
					// Skipping negatives also means the trailing-comma trim below has nothing to
					// remove when every ID is negative.
					if (selectedID >= 0) {
						whereBuilder.append(selectedID);
						whereBuilder.append(',');
					}
				}
				
				if (whereBuilder.charAt(whereBuilder.length() - 1) == ',') {
					whereBuilder.deleteCharAt(whereBuilder.length() - 1);
				}
				whereBuilder.append(')');
				
				Resources r = mContext.getResources();
				
				// The message compares rows actually deleted with IDs requested. For example, 4
				// requested and 3 deleted reports 1 failed and 3 removed.
				int removedCount = mContext.getContentResolver().delete(contentUri, whereBuilder.toString(), null);
				if (removedCount == 0) {						
					msg = mContext.getString(R.string.song_already_removed);
				} else if (removedCount < audioIDArray.size()) {
					String quantifyString = r.getQuantityString(R.plurals.song_removed_from_playlist_except_fail, removedCount);

					msg = String.format(quantifyString, playlistName, audioIDArray.size() - removedCount, removedCount);
				} else {
					String quantifyString = r.getQuantityString(R.plurals.song_removed_from_playlist, removedCount);				
					msg = String.format(quantifyString, playlistName, removedCount);
				}
			}
			(new Handler(mContext.getMainLooper())).post(new PopupToastRunnable(msg));
		}
	}
	
	/**
	 * Sets or clears the favorite flag: rating 1 to add, 0 to remove. The flag is written to the
	 * queue table and the favorite track table.
	 */
	class FavoriteRunnable implements Runnable {
		boolean set;
		MusicItemInfo[] itemList;
		ArrayList<Long> audioIDArray;
		long delay;
		
		FavoriteRunnable(MusicItemInfo[] itemList, boolean set, long delay) {
			this.itemList = itemList;
			this.set = set;
			this.delay = delay;
		}
		FavoriteRunnable(ArrayList<Long> audioIDArray, boolean set, long delay) {
			this.audioIDArray = audioIDArray;
			this.set = set;
			this.delay = delay;
		}
		
		@Override
		public void run() {
			String msg;
			
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String playlistName = PlaylistHelper.getPlayListName(mContext, ITEM_ID_FAVORITE);
			
			StringBuilder whereBuilder = new StringBuilder();
			// One suffix, such as " IN (3,8)", is shared by the favorite query and both updates,
			// each with its own column name prepended.
			whereBuilder.append(" IN (");
			
			if (set) {
				if (itemList == null) return;
				
				for (MusicItemInfo item : itemList) {
					whereBuilder.append(item.getAudioID());
					whereBuilder.append(',');
				}
			} else {
				if (audioIDArray == null) return;
				
				for (long audioID : audioIDArray) {
					whereBuilder.append(audioID);
					whereBuilder.append(',');
				}
			}
			
			// Drops the trailing comma unless nothing was appended, in which case the last
			// character is still the opening parenthesis and must stay.
			if (whereBuilder.lastIndexOf("(") != whereBuilder.length() - 1) {
				whereBuilder.deleteCharAt(whereBuilder.length() - 1);
			}
			whereBuilder.append(')');
			
			// The target rating also decides which rows count as already done in the check below.
			int rating;
			if (set) {
				rating = 1;
			} else {
				rating = 0;
			}
			
			// Rows whose rating already equals the target are counted before the update, because
			// afterwards every matched row would match.
			int duplicateCount = 0;
			
			// Check for the favorite table
			Uri checkUri = DBProviderHelper.getContentUri(FragmentInfo.Category.CATEGORY_FAVORITE_TRACK, -1, -1);
			Cursor cursor = mContext.getContentResolver().query(checkUri, null, MediaStore.Audio.Media._ID + whereBuilder.toString(), null, null);
			// The loop is skipped when the query returns null, leaving the count at zero.
			while (cursor != null && cursor.moveToNext()) {
				int value = cursor.getInt(cursor.getColumnIndex("rating"));
				if (value == rating) {
					duplicateCount++;
				}
			}
			
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			
			// Update favorite flag in the music queue
			Uri queueUri = MusicQueueStore.MusicQueue.CONTENT_URI;
			ContentValues queueContentValues = new ContentValues();
			// The queue table names this column "rate" and keys rows by "audioID". The favorite
			// table uses "rating" and _id.
			queueContentValues.put("rate", rating);
			
			mContext.getContentResolver().update(queueUri, queueContentValues, "audioID" + whereBuilder.toString(), null);
			
			// Update favorite flag in the favorite track table
			Uri uri = DBProviderHelper.getContentUri(FragmentInfo.Category.CATEGORY_FAVORITE_TRACK, -1, -1);
			ContentValues contentValues = new ContentValues();
			contentValues.put("rating", rating);
			
			// The favorite table is updated after the queue. Both writes finish before
			// refreshQueue runs.
			mContext.getContentResolver().update(uri, contentValues, MediaStore.Audio.Media._ID + whereBuilder.toString(), null);
			
			// Called after both updates, so the refreshed queue shows the new flags.
			MusicUtils.refreshQueue();
			
			if (set) {
				Resources r = mContext.getResources();
				// For example, 4 items with 1 already rated 1 reports 1 duplicated and 3 added.
				int addedCount = itemList.length - duplicateCount;
				
				if (addedCount == 0) {
					msg = mContext.getString(R.string.song_already_added);
				} else if (addedCount < itemList.length) {
					String quantifyString = r.getQuantityString(R.plurals.song_added_to_playlist_except_duplicated, addedCount);
					msg = String.format(quantifyString, playlistName
							, itemList.length - addedCount, addedCount);
				} else {
					String quantifyString = r.getQuantityString(R.plurals.song_added_to_playlist, addedCount);
					msg = String.format(quantifyString, playlistName, addedCount);
				}
			} else {
				Resources r = mContext.getResources();
				// For removal, rows already at rating 0 are counted as unchanged and subtracted
				// from the requested count.
				int removedCount = audioIDArray.size() - duplicateCount;
				
				if (removedCount == 0) {
					msg = mContext.getString(R.string.song_already_removed);
				} else if (removedCount < audioIDArray.size()) {
					String quantifyString = r.getQuantityString(R.plurals.song_removed_from_playlist_except_fail, removedCount);
					msg = String.format(quantifyString, playlistName, audioIDArray.size() - removedCount, removedCount);
				} else {
					String quantifyString = r.getQuantityString(R.plurals.song_removed_from_playlist, removedCount);
					msg = String.format(quantifyString, playlistName, removedCount);
				}
			}
			(new Handler(mContext.getMainLooper())).post(new PopupToastRunnable(msg));
		}
	}
	
	/**
	 * Snapshot of one playlist-member row, so rearrangeItemList can rebuild the list after
	 * deleting the rows.
	 */
	public static class ItemInfo {
		long mAudioID;
		int mPlayOrder;
		
		/**
		 * Reads from the cursor's current row. A missing AUDIO_ID column throws, while PLAY_ORDER
		 * is looked up by plain index.
		 */
		public ItemInfo(Cursor c) {
			mAudioID = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
			mPlayOrder = c.getInt(c
					.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
		}
	}
}
