/*
 * A dialog lists places where the selected songs can be added: now playing, favorites, a new
 * playlist, and the existing playlists. query() puts a few one-row cursors with negative ids in
 * front of the playlist cursor and joins them into a MergeCursor. The adapter then inserts heading
 * rows between those fixed rows and the playlists. A click either first creates a playlist through
 * MakePlaylist or starts an AddToPlaylistTask on a new thread. The result comes back to
 * onAddToPlaylistComplete, which shows a toast and reports to the ISelectMenuCallback. The static
 * show methods commit the fragment and then set the wrapper, selected list and callback; if no
 * wrapper has been set by onCreate, onCreate builds one from the activity with no service.
 */
package com.almero.app.music.list.component;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.db.PanMediaStore.PlayListWrapper;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.db.DBInterfaceHelper.MusicQueryWhereCondition;
import com.almero.app.music.list.db.DBInterfacePlaylist.PlaylistInsertErrorType;
import com.almero.app.music.list.db.DBInterfacePlaylist.PlaylistMakeErrorType;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.db.SelectManager.SelectInfo;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.list.listener.ISelectMenuCallback;
import com.almero.app.music.list.module.AddToPlaylistTask;
import com.almero.app.music.list.module.MakePlaylist;
import com.almero.app.music.list.module.QuerySimilartySort;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyMusicPopupList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

/**
 * Acts as its own list click listener and as the completion listener for both MakePlaylist and
 * AddToPlaylistTask, so every step of an add ends back in this instance.
 */
public class AddToCartDialog extends DialogFragment implements AdapterView.OnItemClickListener,
		MakePlaylist.OnMakePlaylistCompleteListener, AddToPlaylistTask.OnAddPlaylistCompleteListener {

	/**
	 * Used both as the log tag and as the fragment tag, so showing the dialog again first removes
	 * any previous instance found under this tag.
	 */
	static final String TAG = "VMusicListDialogFragment";

	CursorAdapter mAdapter;
	LayoutInflater mViewInflater;
	PageInfoType mPageInfo;
	DefListCommon.CategoryType mPlaylistCategory;
	SelectManager mSelectManager;
	Collection<SelectInfo> mSelectedList;
	OnItemClickListener mOnItemClickListener;
	MakePlaylist mMakePlaylist;
	/**
	 * Holds the last started add task, kept from the click or the playlist-created callback.
	 */
	AddToPlaylistTask mAddToPlaylist;

	IContextServiceWrapper mContextServiceWrapper;
	ISelectMenuCallback mCallback;

	/**
	 * Playlist id of the row the user last clicked; it is passed to the callback as the result id,
	 * so after a new playlist is made it is still ADDTO_NEW_PLAYLIST, not the new playlist's id.
	 */
	long mSelectID;

	/**
	 * These negative ids are the playlist-id values of the fixed rows built in query(); the
	 * separator logic treats ids of zero or more as real playlists.
	 */
	public static final int ADDTO_NEW_PLAYLIST = -103;

	public static final int ADDTO_NOWPLAYING = -101;

	public static final int ADDTO_FAVORITE = -6;

	/**
	 * Argument flag set only by showAddToCartDialogPlayback; when true, query() leaves out the now
	 * playing row.
	 */
	static final String EXTRAS_KEY_ADD_TO_CART_FROM_PLAYBACK = "fromPlayback";

	/**
	 * Dismisses only while shown, and allows state loss so it can run after the activity state is
	 * saved.
	 */
	public void hideDialog() {
		if (isVisible() == true) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onAddToPlaylistComplete(PlaylistInsertErrorType error) {

		if(mContextServiceWrapper.getActivity() != null) {
			Resources resource = mContextServiceWrapper.getActivity().getResources();

			switch (error) {
			case ERROR_ALL_DUPLICATION:
				ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.addtocart_result_error_duplication);
				break;
			case ERROR_DUPLICATION: {
				// getQuantityString picks the plural form for the inserted count; format then
				// fills in the playlist name first and the count second, e.g. name "Road" and
				// count 3 give the plural text for 3 with "Road" and 3 filled in.
				String val = resource.getQuantityString(R.plurals.addtocart_result_success_duplication, error.getInsertedCount());
				String val2 = String.format(val, error.getPlaylistName(), error.getInsertedCount());
				ListUtil.showToast(mContextServiceWrapper.getActivity(), val2);
			}
				break;
			case ERROR_NONE: {
				String val = resource.getQuantityString(R.plurals.addtocart_result_success, error.getInsertedCount());
				String val2 = String.format(val, error.getPlaylistName(), error.getInsertedCount());
				ListUtil.showToast(mContextServiceWrapper.getActivity(), val2);
			}
				break;
			case ERROR_NONE_TO_ADD:
				ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.addtocart_result_error_none_to_add);
				break;

			case ERROR_ENQUEUE_INVALID_CNTS_TYPE:
				ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.addtocart_error_invalid_contents_type);
				break;

			case ERROR_UNKNOWN:
				ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.addtocart_result_error);
				break;

			default:
				break;
			}
		}

		if (mCallback != null) {
			mCallback.onSelectMenuResult(2, error.isSuccess(), mSelectID);
		}
	}

	@Override
	public void onMakePlaylistComplete(PlaylistMakeErrorType error, long playlistID) {
		if (error.isSuccess() == true) {
			mAddToPlaylist = new AddToPlaylistTask(mContextServiceWrapper, mSelectedList, mPageInfo, mPlaylistCategory, playlistID, this);
			new Thread(mAddToPlaylist, "makePlaylist:" + playlistID).start();
		} else {
			ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.popupFailToMakePlaylist);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
		dismissAllowingStateLoss();

		Cursor cursorItem = (Cursor) listview.getAdapter().getItem(position);
		mSelectID = cursorItem.getLong(cursorItem.getColumnIndex((PlayListWrapper.getColumnPlaylistID(mPlaylistCategory))));
		if (mSelectID == ADDTO_NEW_PLAYLIST) {
			// A new playlist is created first; adding the songs waits for
			// onMakePlaylistCompleteon.
			mMakePlaylist = new MakePlaylist(mContextServiceWrapper, mPageInfo, null);
			mMakePlaylist.makePlaylistAndAddCardDialog(this);
		} else if (mSelectID == ADDTO_FAVORITE) {
			// Fixed rows override the category: favorites and now playing use their own categories
			// with the negative id, while real playlists use mPlaylistCategory and their stored
			// id.
			mAddToPlaylist = new AddToPlaylistTask(mContextServiceWrapper, mSelectedList, mPageInfo, CategoryType.CATEGORY_FAVORITES, mSelectID,
					this);
			new Thread(mAddToPlaylist, "addFavorite:" + mSelectID).start();
		} else if (mSelectID == ADDTO_NOWPLAYING) {
			mAddToPlaylist = new AddToPlaylistTask(mContextServiceWrapper, mSelectedList, mPageInfo, CategoryType.CATEGORY_NOWPLAYING, mSelectID,
					this);
			new Thread(mAddToPlaylist, "addPlaylist Nowplaying:" + mSelectID).start();
		} else {
			mAddToPlaylist = new AddToPlaylistTask(mContextServiceWrapper, mSelectedList, mPageInfo, mPlaylistCategory, mSelectID, this);
			new Thread(mAddToPlaylist, "addPlaylist:" + mSelectID).start();
		}
	}

	/**
	 * Opens the dialog for a list page. Only the page info goes into the arguments. The wrapper, a
	 * null selected list and the callback are set on the instance after show() has been called, so
	 * they live in fields, not in the bundle.
	 */
	public static AddToCartDialog showAddToCartDialog(IContextServiceWrapper contextServiceWrapper, PageInfoType pageInfo, IMusicPlaybackService iService,
			ISelectMenuCallback selectMenu) {
		MLog.i(TAG, "showAddToCartDialog()");
		Activity activity = contextServiceWrapper.getActivity();

		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
		if (prev != null) {
			ft.remove(prev);
		}

		// The same bundle is passed to instantiate and again to setArguments; onCreate reads the
		// page info from it under this key.
		Bundle args = new Bundle();
		args.putParcelable("com.almero.app.music.extras.listinfo", pageInfo);
		AddToCartDialog listSelectDialogFragment = (AddToCartDialog) Fragment.instantiate(activity, AddToCartDialog.class.getName(),
				args);
		listSelectDialogFragment.setArguments(args);
		listSelectDialogFragment.show(ft, TAG);
		listSelectDialogFragment.setContextAndIService(contextServiceWrapper);
		listSelectDialogFragment.setSelectedList(null);
		listSelectDialogFragment.setSelectMenuCallback(selectMenu);
		return listSelectDialogFragment;
	}

	/**
	 * Variant for the playback screen. It marks the arguments as coming from playback, wraps the
	 * activity and service in a new ContextServiceWrapper, and passes in the songs to add.
	 */
	public static AddToCartDialog showAddToCartDialogPlayback(Activity activity, PageInfoType pageInfo, Collection<SelectInfo> selectedList,
			IMusicPlaybackService iService, ISelectMenuCallback selectMenu) {
		MLog.i(TAG, "showAddToCartDialogPlayback()");

		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
		if (prev != null) {
			ft.remove(prev);
		}

		Bundle args = new Bundle();
		args.putParcelable("com.almero.app.music.extras.listinfo", pageInfo);
		args.putBoolean(EXTRAS_KEY_ADD_TO_CART_FROM_PLAYBACK, true);

		AddToCartDialog listSelectDialogFragment = (AddToCartDialog) Fragment.instantiate(activity, AddToCartDialog.class.getName(),
				args);
		listSelectDialogFragment.setArguments(args);
		listSelectDialogFragment.show(ft, TAG);
		listSelectDialogFragment.setContextAndIService(activity, iService);
		listSelectDialogFragment.setSelectedList(selectedList);
		listSelectDialogFragment.setSelectMenuCallback(selectMenu);

		return listSelectDialogFragment;
	}

	public void setContextAndIService(IContextServiceWrapper contextServiceWrapper) {
		mContextServiceWrapper = contextServiceWrapper;
	}

	/**
	 * Builds a fresh wrapper around the given activity and service; onCreate calls this with a
	 * null service when no wrapper has been set.
	 */
	public void setContextAndIService(Activity activity, IMusicPlaybackService iService) {
		mContextServiceWrapper = new ContextServiceWrapper(activity, iService);
	}

	public void setSelectMenuCallback(ISelectMenuCallback selectMenu) {
		mCallback = selectMenu;
	}

	public void setSelectedList(Collection<SelectInfo> selectedList) {
		this.mSelectedList = selectedList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MLog.d(TAG, "onCreate");
		mPageInfo = getArguments().getParcelable("com.almero.app.music.extras.listinfo");
		mSelectManager = SelectManager.getInstance(getActivity(), mPageInfo.getSelectionManagerType());

		CategoryType category = mPageInfo.getCategoryType();

		if (category.isUBoxCategory() || mPageInfo.isUBoxNowplayingList()) {
			mPlaylistCategory = CategoryType.CATEGORY_UBOX_PLAYLIST;
		} else {
			mPlaylistCategory = CategoryType.CATEGORY_PLAYLIST;
		}

		if (mContextServiceWrapper == null) {
			setContextAndIService(getActivity(), null);
		}
		mViewInflater = (LayoutInflater) mContextServiceWrapper.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A retained instance keeps the fields set by the show methods across configuration
		// changes, since those values are not in the arguments.
		setRetainInstance(true);

		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final SkyMusicPopupList listSelectDialog = new SkyMusicPopupList(getActivity());
		listSelectDialog.setTitle(R.string.addtocart_title);

		ListView listView = new ListView(getActivity());
		if(!ModelInfo.isBlackTheme()) {
			listView.setBackground(getResources().getDrawable(R.drawable.list_background));
		}

		// Created with no cursor and no auto-requery; the cursor arrives in onActivityCreated
		// through changeCursor.
		mAdapter = new CursorAdapter(getActivity(), null, false) {
			protected static final String CURSOR_POSITION = "cursor_position";

			static final int VIEWTYPE_NORMAL = 0;
			static final int VIEWTYPE_SEPARATER = 1;

			// Guards mInternalList together with the cursor; Java locks are re-entrant, so the
			// nested synchronized blocks in getView and getCursorPosition cannot deadlock on the
			// same thread.
			Object mCursorLock = new Object();
			// One entry per visible row: a copy of a cursor row with its cursor position, or a
			// heading entry whose cursor position is -1.
			private ArrayList<Hashtable<String, Object>> mInternalList = new ArrayList<Hashtable<String, Object>>();

			@Override
			public void notifyDataSetChanged() {
				synchronized (mCursorLock) {
					Cursor cursor = getCursor();
					if ((cursor != null) && (cursor.isClosed() == false)) {
						buildIndexBarInformation(cursor);
					}

					super.notifyDataSetChanged();
				}
			}

			@Override
			public void notifyDataSetInvalidated() {
				synchronized (mCursorLock) {
					super.notifyDataSetInvalidated();
				}
			}

			@Override
			public void changeCursor(Cursor cursor) {
				synchronized (mCursorLock) {
					buildIndexBarInformation(cursor);
					super.changeCursor(cursor);
				}
			}

			// Builds the internal list: cursor rows plus separator rows between the fixed items and the playlists
			protected void buildIndexBarInformation(Cursor cursor) {
				synchronized (mCursorLock) {
					if (cursor != null) {
						// prev starts at 0, so no second heading can be added before the first
						// row.
						int prev = 0;
						int playlistID = 0;
						Hashtable<String, Object> item;
						String[] columns = cursor.getColumnNames();

						Cursor tmpCursor = cursor;

						mInternalList.clear();

						for (int i = 0; i < cursor.getCount(); i++) {
							tmpCursor.moveToPosition(i);
							playlistID = CursorUtils.getCursorInt(tmpCursor, MediaStore.Audio.Playlists._ID);

							// Example: ids -101, -6, -103, 12, 15 give heading(default), -101, -6,
							// heading(-102), -103, 12, 15. The first negative row gets a top
							// heading tagged ADDTO_NOWPLAYING. A -102 heading goes where a fixed
							// row other than new playlist is followed by new playlist or a real
							// playlist. After -103 no heading follows, so 12 joins that group.
							if (i == 0 && playlistID < 0) {
								item = new Hashtable<String, Object>();
								item.put(MediaStore.Audio.Playlists._ID, -1);
								item.put("seperator_type", ADDTO_NOWPLAYING);
								item.put(CURSOR_POSITION, -1);

								mInternalList.add(item);

							} else if (prev < 0 && prev != ADDTO_NEW_PLAYLIST && (playlistID == ADDTO_NEW_PLAYLIST || playlistID >= 0)) {
								item = new Hashtable<String, Object>();
								item.put(MediaStore.Audio.Playlists._ID, -1);
								item.put("seperator_type", -102);
								item.put(CURSOR_POSITION, -1);

								mInternalList.add(item);
							}

							// Copies the row's columns and records its real cursor index, which
							// getCursorPosition later returns.
							item = QuerySimilartySort.convertCursorToHashtable(tmpCursor, columns);
							item.put(CURSOR_POSITION, i);
							mInternalList.add(item);

							prev = playlistID;
						}
					}
				}
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {

			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return null;
			}

			// Returns -1 for a negative position or a heading entry, which getItem and
			// getItemViewType read as "not a cursor row".
			public int getCursorPosition(int iInternalPosition) {
				int cursorPosition = -1;

				if (iInternalPosition >= 0) {
					synchronized (mCursorLock) {
						Hashtable<String, Object> item = mInternalList.get(iInternalPosition);
						if (item != null) {
							cursorPosition = (Integer) item.get(CURSOR_POSITION);
						}

					}
				}
				return cursorPosition;
			}

			// Normal rows keep a ViewHolder under a tag id so a recycled view skips the
			// findViewById calls; heading rows need no holder.
			private View newView(int iViewType) {
				View view = null;

				switch (iViewType) {
				case VIEWTYPE_NORMAL: {
					view = mViewInflater.inflate(R.layout.list_menu_popup_adapterview_1line, null);

					ViewHolder vh = new ViewHolder();
					vh.mTextView = (TextView) view.findViewById(R.id.main_text);
					vh.mMainIcon = (ImageView) view.findViewById(R.id.main_icon);

					view.setTag(R.id.tag_id_adapter_view_holder, vh);
				}
					break;

				case VIEWTYPE_SEPARATER:
					view = mViewInflater.inflate(R.layout.list_adapterview_subview_separater_popup, null);
					break;
				}

				return view;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				synchronized (mCursorLock) {
					View view = null;
					int iViewType = getItemViewType(position);

					if (convertView != null) {
						view = convertView;
						view.clearAnimation();
					} else {
						view = newView(iViewType);
					}

					if (view == null) {
						return null;
					}

					switch (iViewType) {
					case VIEWTYPE_NORMAL: {
						synchronized (mCursorLock) {
							Cursor cursor = getCursor();
							// Moves the cursor to the mapped index, e.g. list position 4 in the
							// example above maps to cursor row 2, the new playlist row, which gets
							// the new-playlist icon.
							int iMap = getCursorPosition(position);

							if (true == cursor.moveToPosition(iMap)) {
								ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_id_adapter_view_holder);
								holder.mTextView.setText(cursor.getString(cursor.getColumnIndex(PlayListWrapper
										.getColumnPlaylistName(mPlaylistCategory))));

								switch (cursor.getInt(cursor.getColumnIndex(PlayListWrapper.getColumnPlaylistID(mPlaylistCategory)))) {
								case AddToCartDialog.ADDTO_NEW_PLAYLIST:
									holder.mMainIcon.setImageResource(R.drawable.ic_popup_newplaylist);
									break;
								case AddToCartDialog.ADDTO_FAVORITE:
									holder.mMainIcon.setImageResource(R.drawable.ic_popup_favorite);
									break;
								case AddToCartDialog.ADDTO_NOWPLAYING:
									holder.mMainIcon.setImageResource(R.drawable.ic_popup_nowplay);
									break;
								default:
									holder.mMainIcon.setImageResource(R.drawable.ic_popup_playlist);
								}
							}
						}
					}
						break;

					case VIEWTYPE_SEPARATER: {
						TextView text = (TextView) view.findViewById(R.id.seperator_text);

						if (text != null) {
							// A -102 heading shows the normal playlists title and a now playing
							// heading shows the default title; any other value leaves the text as
							// it was.
							int seperatorType = (Integer) mInternalList.get(position).get("seperator_type");

							switch (seperatorType) {
							case -102:
								text.setText(R.string.list_adapterview_separater_playlist_normal);
								break;

							case ADDTO_NOWPLAYING:
								text.setText(R.string.list_adapterview_separater_playlist_default);
								break;
							}

							text.setTextColor(mContext.getResources().getColor(R.color.listview_indexed_seperator_text_color));
						}
					}
						break;
					}

					return view;
				}
			}

			@Override
			public int getCount() {
				return mInternalList.size();
			}

			@Override
			public Object getItem(int internalPosition) {
				int cursorPosition = getCursorPosition(internalPosition);
				return ((cursorPosition >= 0) ? super.getItem(cursorPosition) : null);
			}

			@Override
			public int getItemViewType(int iInternalPosition) {
				int viewType = VIEWTYPE_NORMAL;
				int cursorPosition = getCursorPosition(iInternalPosition);

				if (cursorPosition >= 0) {
					viewType = VIEWTYPE_NORMAL;
				} else {
					viewType = VIEWTYPE_SEPARATER;
				}

				return viewType;
			}

			@Override
			public int getViewTypeCount() {
				return 2; // VIEWTYPE_NORMAL, VIEWTYPE_SEPARATER
			}

			@Override
			public boolean isEnabled(int position) {
				boolean enabled = true;

				switch (getItemViewType(position)) {
				case VIEWTYPE_NORMAL:
					enabled = true;
					break;

				case VIEWTYPE_SEPARATER:
				default:
					enabled = false;
					break;
				}

				return enabled;
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			class ViewHolder {
				TextView mTextView;
				ImageView mMainIcon;

			}
		};

		listView.setAdapter(mAdapter);
		listView.setDividerHeight(2);
		listView.setDivider(getResources().getDrawable(R.drawable.pt_popup_divider_holo_dark));
		listView.setCacheColorHint(getResources().getColor(R.color.translucent_background));
		listView.setFadingEdgeLength(0);
		// Clicks go to this fragment's onItemClick.
		listView.setOnItemClickListener(this);

		listSelectDialog.setView(listView);

		return listSelectDialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MLog.d(TAG, "onActivityCreated" + savedInstanceState);

		Cursor cursor = query();
		mAdapter.changeCursor(cursor);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		MLog.d(TAG, "onAttach" + activity);
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		MLog.d(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		MLog.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		MLog.d(TAG, "onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Cursor c = mAdapter.getCursor();
		mAdapter.changeCursor(null);
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Shows the soft keyboard for the new playlist name box, but only while the activity, the
	 * MakePlaylist and its dialog all exist.
	 */
	public void onUserPresent() {

		if(mContextServiceWrapper.getActivity() != null && mMakePlaylist != null && mMakePlaylist.getDialog() != null ) {
			ListUtil.showInputMethodForEditBox(mContextServiceWrapper.getActivity(), mMakePlaylist.getDialog());
		}

	};

	/**
	 * Returns now playing, favorites and new playlist rows in that order, followed by the
	 * playlists. The playlist being shown or selected is left out. With no playlist cursor it
	 * returns null.
	 */
	private Cursor query() {
		// Labels fall back to empty text when the wrapper has no activity.
		String popupItemNowplaying = (mContextServiceWrapper.getActivity() == null) ? "" : mContextServiceWrapper.getActivity().getString(R.string.addtocart_nowplaying);
		String popupItemFavorite = (mContextServiceWrapper.getActivity() == null) ? "" : mContextServiceWrapper.getActivity().getString(R.string.addtocart_favorite);
		String popupItemMakeNewPlaylist = (mContextServiceWrapper.getActivity() == null) ? "" : mContextServiceWrapper.getActivity().getString(R.string.addtocart_make_newplaylist);

		MusicQueryWhereCondition mQueryCondition = new MusicQueryWhereCondition();
		// This starting value matches no fixed row id, so the favorites check below only fails
		// when the single selected group really is the favorites id.
		int selectedGroupID = -9999999;

		if (mPageInfo.isCategory(CategoryType.CATEGORY_PLAYLIST_SONG)
				|| mPageInfo.isCategory(CategoryType.CATEGORY_UBOX_PLAYLIST_SONG)) {
			// On a playlist's song page, that playlist is left out of the targets by using the
			// page's extra value as the excluded id.
			mQueryCondition.additionalWhere = PlayListWrapper.getColumnPlaylistID(mPlaylistCategory) + "!=" + mPageInfo.getExtraValue();
		}

		if (mPageInfo.isCategory(CategoryType.CATEGORY_PLAYLIST) || mPageInfo.isCategory(CategoryType.CATEGORY_UBOX_PLAYLIST)) {
			Collection<SelectInfo> selectList;
			ArrayList<SelectManager.GroupSelectInfo> groupSelectInfoList = new ArrayList<SelectManager.GroupSelectInfo>();

			selectList = mSelectManager.getSelectedGroupList(mPageInfo.getCategoryType());
			// convert List<SelectInfo> to List<GroupSelectInfo>
			for (SelectInfo item : selectList) {
				groupSelectInfoList.add((SelectManager.GroupSelectInfo) item);
			}
			// Only a single selected group is excluded; with zero or several selected, every
			// playlist is listed.
			if (groupSelectInfoList.size() == 1) {
				selectedGroupID = Integer.valueOf(groupSelectInfoList.get(0).mGroupID);
				mQueryCondition.additionalWhere = PlayListWrapper.getColumnPlaylistID(mPlaylistCategory) + "!=" + selectedGroupID;
			}
		}

		Cursor tmpCursor = DBInterfaceCommon.queryTrackList(getActivity(), mPlaylistCategory, mQueryCondition, -1);

		ArrayList<Cursor> cursorList = new ArrayList<Cursor>();

		if (tmpCursor != null) {
			try {
				boolean fromPlayback = getArguments().getBoolean(EXTRAS_KEY_ADD_TO_CART_FROM_PLAYBACK, false);
				// No now playing row when the page itself is now playing or the dialog was opened
				// from playback.
				if (mPageInfo.isNotCategory(CategoryType.CATEGORY_NOWPLAYING) && fromPlayback == false) {
					cursorList.add(CursorUtils.makeItemCursor(ADDTO_NOWPLAYING, popupItemNowplaying, tmpCursor));
				}

				// Favorites are offered only on the custom database, off the favorites page,
				// outside UBox pages and the UBox now playing list, and when favorites is not the
				// one selected group.
				if (ModelInfo.isSKYCustomDB() && mPageInfo.isNotCategory(CategoryType.CATEGORY_FAVORITES)
						&& !mPageInfo.getCategoryType().isUBoxCategory() && !mPageInfo.isUBoxNowplayingList() && selectedGroupID != ADDTO_FAVORITE) {
					cursorList.add(CursorUtils.makeItemCursor(ADDTO_FAVORITE, popupItemFavorite, tmpCursor));
				}

				cursorList.add(CursorUtils.makeItemCursor(ADDTO_NEW_PLAYLIST, popupItemMakeNewPlaylist, tmpCursor));
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		Cursor cursor;

		// Example: a normal song page, not from playback, on the custom database gives ids -101,
		// -6 and -103 followed by the playlist rows. Clearing the list does not close the cursors,
		// because the MergeCursor now reads them.
		if (cursorList.size() > 0) {
			cursorList.add(tmpCursor);
			Cursor[] arrCursor = cursorList.toArray(new Cursor[cursorList.size()]);
			cursor = new MergeCursor(arrCursor);
			cursorList.clear();
		} else {
			cursor = tmpCursor;
		}

		return cursor;
	}
}
