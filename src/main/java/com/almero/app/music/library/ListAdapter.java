/*
 * Shows one list in a RecyclerView from one of three sources: an open cursor, a list of ItemInfo,
 * or an array of MusicItemInfo, tried in that order. Row content and click behaviour come from an
 * IListHolderHelper that FragmentInfo creates for each holder. Selection lives in one
 * ActionModeInfo keyed by adapter position; the adapter and every holder read and write it.
 * Clicks, checks, drags and removals go out through the listeners given to setOnItemListener, and
 * play requests build MusicItemInfo arrays from the current source. After a removal, binding and
 * refreshes stay blocked until a new music list, or a cursor replacing an existing one, arrives.
 */
package com.almero.app.music.library;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.provider.BaseColumns;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.albumart.AlbumArtExtractor;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.IListHolderHelper.ItemInfo;
import com.almero.app.music.library.IListHolderHelper.ViewType;
import com.almero.app.music.library.helper.ItemTouchHelperAdapter;
import com.almero.app.music.library.helper.ItemTouchHelperViewHolder;
import com.almero.app.music.library.helper.PlaylistHelper;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.adapter.helper.AdapterUtil;
import com.almero.app.music.service.MusicCache;
import com.almero.app.music.utils.ColorUtils;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Serves as both the list adapter behind IListAdapter and the target of drag and swipe callbacks
 * from the touch helper.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder>
			implements IListAdapter, ItemTouchHelperAdapter {

	private static String TAG = ListAdapter.class.getSimpleName();

	/* Data source of ListAdapter */
	private Cursor mCursor = null;
	/**
	 * Alternative data sources. getItemCount, onBindViewHolder and the list getters use the cursor
	 * while it is open, then this list, then mMusicList.
	 */
	private ArrayList<ItemInfo> mArrayList;
	private MusicItemInfo[] mMusicList;

	private Context mContext;
	private FragmentInfo mFragmentInfo;
	/**
	 * Shared selection state, read and written by adapter position from both the adapter and its
	 * holders.
	 */
	private ActionModeInfo mActionMode;
	/**
	 * Words to highlight in each row's main text during updateColorInfo; null turns highlighting
	 * off.
	 */
	private String[] mHighlightWordList;
	/**
	 * One flag per leading position marking that its entrance animation already ran; only
	 * positions below this length ever animate.
	 */
	private boolean[] mFirstUpdated;
	private ListItemDecoration mItemDecoration;

	/**
	 * Set after a removal. While true, rows bind as invisible, refreshAll does nothing and further
	 * dismisses are ignored. changeMusicList clears it, and so does changeCursor when it replaces
	 * an existing cursor.
	 */
	private boolean mBlockUpdateForListChanged = false;
	/**
	 * Cached result of getAvailableCount; -1 means not yet computed, and every source change
	 * resets it.
	 */
	private int mAvailableCount = -1;

	private OnItemClickListener mOnItemClickListener;
	private OnItemDragListener mOnItemDragListener;

	/**
	 * No data source is set here; rows appear only after changeCursor, changeArrayList or
	 * changeMusicList.
	 */
	public ListAdapter(Context context, FragmentInfo fragmentInfo) {
		MLog.debugD(TAG, "created!! " + fragmentInfo.getCategory());
		mContext = context;
		mFragmentInfo = fragmentInfo;
		mActionMode = new ActionModeInfo();
		mItemDecoration = new ListItemDecoration();

		// Orientation fixes how many leading rows animate: 4 in landscape, 9 otherwise. The length
		// never changes after construction.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mFirstUpdated = new boolean[4];
		} else {
			mFirstUpdated = new boolean[9];
		}
	}

	@Override
	public RecyclerView.ItemDecoration getItemDecoration() {
		return mItemDecoration;
	}

	/**
	 * Either listener may be null; each use checks for null first.
	 */
	@Override
	public void setOnItemListener(OnItemClickListener itemClickListener, OnItemDragListener itemDragListener) {
		mOnItemClickListener = itemClickListener;
		mOnItemDragListener = itemDragListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeOrdinal) {
		View v = null;
		// The ordinal comes from getItemViewType, so custom cursors choose the layout through
		// their viewType column.
		ViewType viewType = ViewType.fromOrdinal(viewTypeOrdinal);

		switch(viewType) {
		case VIEW_TYPE_DIVIDER:
			// With option flag 64, plain dividers use the dialog header layout instead of the
			// linear divider.
			if (mFragmentInfo.hasOptions(64)) {
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_adapter_dialog_header, parent, false);
			} else {
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_adapter_linear_divider, parent, false);
			}
			break;
		case VIEW_TYPE_DIVIDER_BUTTON:
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_adapter_linear_divider_with_button, parent, false);
			break;
		default:
			// Normal rows use the layout FragmentInfo supplies.
			v = LayoutInflater.from(parent.getContext()).inflate(mFragmentInfo.getLayoutAdapterID(), parent, false);
			break;
		}

		v.setFocusable(true);

		return new ViewHolder(v, viewType);
	}

	/**
	 * Hands the holder's last album art request to removeAlbumArt before reuse. The request may be
	 * null if no art was ever requested for this holder.
	 */
	@Override
	public void onViewRecycled(ViewHolder holder) {
		holder.clearAll();
		super.onViewRecycled(holder);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Binding to a null cursor sends every row down updateWithCursor's invisible branch, so
		// rows show nothing while updates are blocked.
		if (mBlockUpdateForListChanged) {
			holder.updateWithCursor(0, null);
		} else {
			// Colour and highlight updates run only for the cursor and music array sources, not
			// for the ItemInfo list.
			if (mCursor != null && mCursor.isClosed() == false) {
				holder.updateWithCursor(position, mCursor);
				holder.updateColorInfo();
			} else if (mArrayList != null) {
				holder.updateWithArray(position, mArrayList);
			} else if (mMusicList != null) {
				holder.updateWithMusicItem(position, mMusicList);
				holder.updateColorInfo();
			}

			// Holders are reused, so check marks and action mode visibility are reapplied on every
			// bind.
			holder.updateCheckInfo();

			// Each leading position animates once, and only when the fragment has an animation
			// resource. The flag stays false otherwise, so a later bind can still animate.
			if (position < mFirstUpdated.length && mFirstUpdated[position] == false) {
				if (mFragmentInfo.getAnimationID() > 0) {
					mFirstUpdated[position] = true;
					Animation ani = AnimationUtils.loadAnimation(mContext, mFragmentInfo.getAnimationID());
					ani.setInterpolator(new DecelerateInterpolator(1));
					// Staggers rows by 10 ms per position. For example, position 3 starts 30 ms
					// after the resource's own offset, and all rows run for 400 ms.
					ani.setStartOffset(ani.getStartOffset() + position*10);
					ani.setDuration(400);
					holder.mMainLayout.startAnimation(ani);
					MLog.debugD(TAG, "position: " + position + " -> startAnimation");
				}
			}
		}
	}

	@Override
	public void onConfigureChanged() {
		// If the first row has already animated, marks every slot done so that rows rebound after
		// a configuration change do not animate again.
		if (mFirstUpdated != null && mFirstUpdated[0] == true) {
			for (int i = 0; i < mFirstUpdated.length; i++)
				mFirstUpdated[i] = true;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Only custom cursors carry a viewType column, whose value is a ViewType ordinal. A
		// missing row or any read error falls back to the normal type.
		if (mFragmentInfo.isCustomCursor() && mCursor != null && mCursor.isClosed() == false) {
			if (mCursor.moveToPosition(position) == true) {
				try {
					return mCursor.getInt(mCursor.getColumnIndex("viewType"));
				} catch (Exception e) {
					// do nothing;
				}
			}
		}
		return ViewType.VIEW_TYPE_NORMAL.ordinal();
	}

	@Override
	public long getItemId(int position) {
		// Returns RecyclerView's default, NO_ID, because stable ids are not used.
		return super.getItemId(position);
	}

	@Override
	public int getItemCount() {
		int result = 0;

		if (mCursor != null && mCursor.isClosed() == false) {
			// A positive limit caps only cursor sources. For example, a 50 row cursor with limit
			// 10 shows 10 rows.
			if (mFragmentInfo.getLimit() > 0) {
				result = Math.min(mCursor.getCount(), mFragmentInfo.getLimit());
			} else {
				result = mCursor.getCount();
			}
		} else if (mArrayList != null) {
			result = mArrayList.size();
		} else if (mMusicList != null) {
			result = mMusicList.length;
		}

		return result;
	}

	@Override
	public int getCheckedCount() {
		// Positions can be marked checked while action mode is off, for example by
		// changeArrayList, but they count as zero until it is activated.
		if (mActionMode.isActivated()) {
			return mActionMode.getSelectedCount();
		} else {
			return 0;
		}
	}

	@Override
	public int getAvailableCount() {
		// For custom cursors, counts only rows whose viewType is normal and caches the result
		// until the source changes. For example, 2 dividers and 8 tracks give 8. This scan covers
		// the whole cursor, ignoring the limit.
		if (mFragmentInfo.isCustomCursor()) {
			if (mCursor == null) {
				mAvailableCount = 0;
			} else {
				if (mAvailableCount >= 0) {
					// nothing
				} else {
					mAvailableCount = 0;
					for (int i = 0; i < mCursor.getCount(); i++) {
						if (mCursor.moveToPosition(i)) {
							int viewType = mCursor.getInt(mCursor.getColumnIndex("viewType"));
							if (viewType == ViewType.VIEW_TYPE_NORMAL.ordinal()) {
								mAvailableCount++;
							}
						} else {
							break;
						}
					}
				}
			}
		} else {
			// Non-custom sources have no dividers, so every shown row is available. The value is
			// recomputed on each call.
			mAvailableCount = getItemCount();
		}

		return mAvailableCount;
	}

	@Override
	public MusicItemInfo[] getMusicList() {
		// Walks the shown rows, or only the checked ones while action mode is active. Track rows
		// of a custom cursor are collected as ids, and other cursor rows are expanded through
		// MusicItemInfo.getList at the current cursor position. The ItemInfo list source adds
		// nothing.
		ArrayList<MusicItemInfo> musicItemArray = new ArrayList<MusicItemInfo>();
		ArrayList<Long> idArray4CustomCursor = new ArrayList<Long>();
		MusicItemInfo[] itemInfo = null;

		for (int i = 0; i < getItemCount(); i++) {
			if (mActionMode.isActivated() == false || mActionMode.isChecked(i))	{
				if (mCursor != null && mCursor.isClosed() == false) {
					// getList reads the row the cursor points at, so the move must come first.
					mCursor.moveToPosition(i);
					if (mFragmentInfo.isCustomCursor() &&
						mCursor.getInt(mCursor.getColumnIndex("category")) == FragmentInfo.Category.CATEGORY_TRACK.ordinal()) {
						idArray4CustomCursor.add(mCursor.getLong(mCursor.getColumnIndex("itemID")));
					} else {
						musicItemArray.addAll(MusicItemInfo.getList(mFragmentInfo.getCategory(), mCursor, mContext));
					}
				} else if (mMusicList != null) {
					musicItemArray.add(mMusicList[i]);
				}
			}
		}

		// Tracks resolved by id are appended after all other entries, so they follow items from
		// non-track rows whatever their place in the list.
		if (idArray4CustomCursor.size() > 0) {
			musicItemArray.addAll(MusicItemInfo.getList(mContext, idArray4CustomCursor, mFragmentInfo.getCategory()));
		}

		// Search groups can yield the same track more than once. LinkedHashSet drops repeats by
		// MusicItemInfo equality while keeping first-seen order.
		if (this.mFragmentInfo.getCategory() == FragmentInfo.Category.CATEGORY_SEARCH_GROUPS) {
			LinkedHashSet<MusicItemInfo> hs = new LinkedHashSet<>(musicItemArray);
			MLog.debugW(TAG, "hs size: " + hs.size() + ", musicItemArray size: " + musicItemArray.size());
			itemInfo = new MusicItemInfo[hs.size()];
			itemInfo = hs.toArray(itemInfo);
		} else {
			itemInfo = new MusicItemInfo[musicItemArray.size()];
			itemInfo = musicItemArray.toArray(itemInfo);
		}

		return itemInfo;
	}

	@Override
	public ArrayList<Long> getGroupList() {
		// Collects one id per shown or checked row. Custom cursors use the itemID column, other
		// cursors use _ID, the ItemInfo list uses getID and the music array uses the audio id.
		ArrayList<Long> groupArray = new ArrayList<Long>();

		for (int i = 0; i < getItemCount(); i++) {
			if (mActionMode.isActivated() == false || mActionMode.isChecked(i))	{
				if (mCursor != null && mCursor.isClosed() == false) {
					mCursor.moveToPosition(i);
					if (mFragmentInfo.isCustomCursor()) {
						groupArray.add(mCursor.getLong(mCursor.getColumnIndex("itemID")));
					} else {
						groupArray.add(mCursor.getLong(mCursor.getColumnIndex(BaseColumns._ID)));
					}
				} else if (mArrayList != null) {
					ItemInfo info = mArrayList.get(i);
					groupArray.add(info.getID());
				} else if (mMusicList != null) {
					groupArray.add(mMusicList[i].getAudioID());
				}
			}
		}

		return groupArray;
	}

	@Override
	public void checkAll(boolean flag) {
		// For custom cursors only normal rows are checked, so dividers never become selected. The
		// scan stops at the first position the cursor cannot reach.
		if (mFragmentInfo.isCustomCursor()) {
			for (int i = 0; i < getItemCount(); i++) {
				if (mCursor.moveToPosition(i)) {
					int viewType = mCursor.getInt(mCursor.getColumnIndex("viewType"));
					if (viewType == ViewType.VIEW_TYPE_NORMAL.ordinal()) { // check available
						mActionMode.checkItem(i, flag);
					}
				} else {
					break;
				}
			}
		} else {
			for (int i = 0; i < getItemCount(); i++) {
				mActionMode.checkItem(i, flag);
			}
		}

		// Position -1 means every row. When checking, the count reported is the available count;
		// when clearing, it is 0.
		if (mOnItemClickListener != null) {
			if (flag == true) {
				mOnItemClickListener.onItemChecked(-1, true, getAvailableCount());
			} else {
				mOnItemClickListener.onItemChecked(-1, false, 0);
			}
		}

		// Redraws every row so the new check state shows.
		refreshAll();
	}

	@Override
	public boolean isFixedItemChecked() {
		switch (mFragmentInfo.getCategory()) {
		case CATEGORY_PLAYLIST:
			// checked when index of 0,1,2,3,4
			for (int i = 0; i < 5; i++) {
				if (isItemChecked(i))
					return true;
			}
			break;
		default:
			// nothing
			break;
		}
		return false;
	}

	@Override
	public boolean isItemChecked(int position) {
		// A recorded check counts only while action mode is active.
		if (mActionMode.isActivated() && mActionMode.isChecked(position)) {
			return true;
		}

		return false;
	}

	@Override

	public void setHighlightWordList(String[] wordList) {
		mHighlightWordList = wordList;
	}

	@Override
	public void refreshAll() {
		// Skipped while updates are blocked, so views keep their removal animations instead of
		// rebinding stale data.
		if (mBlockUpdateForListChanged == false) {
			MLog.debugD(TAG, "refreshListAll() " + mFragmentInfo.getCategory());
			notifyDataSetChanged();
		}
	}

	@Override
    public int removeSelected() {
		int count = 0;

		// Each removal index is shifted by the removals already reported. For example, if 2 and 5
		// are checked, positions 2 and then 4 are notified, because item 5 moves to 4 once item 2
		// is gone. With action mode off, every row is removed as position 0.
		for (int i = 0; i < getItemCount(); i++) {
			if (!mActionMode.isActivated() || mActionMode.isChecked(i)) {
				notifyItemRemoved(i - count);
				count++;
			}
		}

		// Block further updates and clear the selection state
		mBlockUpdateForListChanged = true;
		mActionMode.clear();

		return count;
    }

	@Override
	public void changeCursor(Cursor cursor) {
		// Passing the current cursor again does nothing.
		if (cursor != mCursor) {
			Cursor old = mCursor;

			// Only replacing an existing cursor closes it, turns action mode off and lifts the
			// block. A first cursor leaves selection and the block as they were.
			if (old != null) {
				old.close();
				mActionMode.setActivated(false);
				mBlockUpdateForListChanged = false;
			}

			mCursor = cursor;
			// Forces getAvailableCount to rescan the new cursor.
			mAvailableCount = -1;

			refreshAll();
		}
	}

	@Override
	public void changeArrayList(ArrayList<ItemInfo> arrayList, ArrayList<Integer> selectIndexList) {
		MLog.debugD(TAG, "changeArrayList() length:" + (arrayList != null ? arrayList.size() : 0));
		mArrayList = arrayList;
		mAvailableCount = -1;
		// Adds checks without clearing earlier ones or activating action mode, and leaves the
		// update block as it was. selectIndexList must not be null.
		for (Integer index : selectIndexList) {
			mActionMode.checkItem(index, true);
		}
		refreshAll();
	}

	@Override
	public void changeMusicList(MusicItemInfo[] musicList) {
		MLog.debugD(TAG, "changeMusicList() length:" + (musicList != null ? musicList.length : 0));
		mMusicList = musicList;
		mAvailableCount = -1;
		// A new music list always drops selection mode and lifts the update block, so the refresh
		// below rebinds rows.
		mActionMode.setActivated(false);
		mBlockUpdateForListChanged = false;
		refreshAll();
	}

	@Override
	public void onActionModeChanged(boolean enable) {
		MLog.debugD(TAG, "onActionModeChanged(" + enable + ")");
		mActionMode.setActivated(enable);
		refreshAll();
	}

	// Private Interface

	void playTotalList(int position) {
		// Plays the list getMusicList builds, starting at the clicked adapter position.
		if (mOnItemClickListener != null)
			mOnItemClickListener.onRequestPlay(getMusicList(), position);
	}

	void playOnlyTrack(int position) {
		// Only custom cursors mix track and non-track rows, so this path does nothing for other
		// sources.
		if (!mFragmentInfo.isCustomCursor())
			return;

		int playPos = position;
		ArrayList<Long> idArray = new ArrayList<Long>();
		ArrayList<MusicItemInfo> musicItemArray = new ArrayList<MusicItemInfo>();

		for (int i = 0; i < getItemCount(); i++) {
			mCursor.moveToPosition(i);

			int itemType = mCursor.getInt(mCursor.getColumnIndex("category"));
			long itemID = mCursor.getLong(mCursor.getColumnIndex("itemID"));

			// Skips non-track rows and tracks with negative ids, lowering the play position for
			// each one at or before the click. For example, with rows divider, track, divider,
			// track, track and a click on 3, skips at 0 and 2 give 1, the clicked track's index in
			// idArray.
			if (itemType != FragmentInfo.Category.CATEGORY_TRACK.ordinal() || itemID < 0) {
				if (i <= position)
					playPos--;
			} else {
				idArray.add(itemID);
			}
		}

		MLog.debugE(TAG, "playOnlyTrack() " + playPos);


		musicItemArray.addAll(MusicItemInfo.getList(mContext, idArray, mFragmentInfo.getCategory()));
		MusicItemInfo[] itemList = new MusicItemInfo[musicItemArray.size()];

		if (mOnItemClickListener != null)
			mOnItemClickListener.onRequestPlay(musicItemArray.toArray(itemList), playPos);
	}

	void playArtistAlbumTrack(long artistID, long albumID) {
		// Plays the whole artist and album list with position -1 instead of a clicked row.
		ArrayList<MusicItemInfo> musicItemArray = MusicItemInfo.getArtistAlbumList(mContext, artistID, albumID);
		MusicItemInfo[] itemInfo = new MusicItemInfo[musicItemArray.size()];
		itemInfo = musicItemArray.toArray(itemInfo);

		if (mOnItemClickListener != null)
			mOnItemClickListener.onRequestPlay(itemInfo, -1);
	}

	/**
	 * Forwards a detail list request; the shared view may be null, as every call in this adapter
	 * passes.
	 */
	void moveToDetailList(FragmentInfo fragmentInfo, View sharedView) {
		if (mOnItemClickListener != null)
			mOnItemClickListener.onRequestDetailList(fragmentInfo, sharedView);
	}

	void sendSelectedItem(ItemInfo itemInfo) {
		if (mOnItemClickListener != null)
			mOnItemClickListener.onItemSelected(itemInfo);
	}

	// Interface ItemTouchHelperAdapter
	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Moves only the view and the check marks; the data source is rearranged later in
		// onItemDragStop. Returning true accepts the move.
		MLog.debugD(TAG, "onItemMove() from:" + fromPosition + ", to:" + toPosition);

		notifyItemMoved(fromPosition, toPosition);
		mActionMode.moveItem(fromPosition, toPosition);
		return true;
	}

	@Override
	public void onItemDismiss(int position) {
		MLog.debugD(TAG, "onItemDismiss() position:" + position);
		// protection for multi-dismiss & position error
		if (position < 0 || mBlockUpdateForListChanged == true)
			return;

		notifyItemRemoved(position);

		ArrayList<Long> ids = new ArrayList<>();
		if (mCursor != null && mCursor.isClosed() == false) {
			// The cursor still holds the removed row, so the same position still finds its id. The
			// ItemInfo list source reports an empty id list.
			mCursor.moveToPosition(position);
			ids.add(mCursor.getLong(mCursor.getColumnIndex(BaseColumns._ID)));
		} else if (mMusicList != null) {
			ids.add(mMusicList[position].getAudioID());
		}

		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemRemoved(ids);
		}

		// Blocks binding because the source still contains the dismissed row until a new cursor or
		// music list replaces it.
		mBlockUpdateForListChanged = true;
	}

	@Override
	public void onItemDragStart(int fromPosition) {
		MLog.debugD(TAG, "onItemDragStart() from:" + fromPosition);
	}

	@Override
	public void onItemDragStop(int fromPosition, int toPosition) {
		MLog.debugD(TAG, "onItemDragStop() from:" + fromPosition + ", to:" + toPosition);

		// Persists a finished drag. Playlist tracks use the group id and cursor, and now playing
		// uses the queue. Other categories reorder the ItemInfo list by remove then insert: moving
		// 1 to 3 in A,B,C,D gives A,C,D then A,C,D,B.
		switch (mFragmentInfo.getCategory()) {
		case CATEGORY_PLAYLIST_TRACK:
			PlaylistHelper.rearrangeItemList(mContext, mFragmentInfo.getGroupID(), mCursor, fromPosition, toPosition);
			break;
		case CATEGORY_NOW_PLAYING:
			PlaylistHelper.rearrangeNowPlaying(fromPosition, toPosition);
			break;
		default:
			if (toPosition >= 0 && fromPosition >= 0 && mArrayList != null) {
				// Move the item within the ArrayList
				ItemInfo fromInfo = mArrayList.remove(fromPosition);
				mArrayList.add(toPosition, fromInfo);
			}
			break;
		}
	}

	/**
	 * Each override defers to RecyclerView's defaults, so the decoration adds no offsets or
	 * drawing of its own.
	 */
	public class ListItemDecoration extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State st) {
			super.getItemOffsets(outRect, view, parent, st);
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);
		}

		@Override
		public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDrawOver(c, parent, state);
		}

	}

	/**
	 * Views are looked up by id, and any of them may be absent from a given layout, so each use
	 * checks for null.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
		View mMainLayout;
		ImageView mAlbumArt;
		TextView mMainText;
		TextView mSubText;
		CheckBox mCheckBox;
		ImageView mCheckImage;
		ImageView mReArrangeIcon;
		ImageView mPlayingIcon;
		ImageView mRemoveIcon;
		View mInfoBackground;
		View mInfoHole;
		Button mDividerButton;

		/**
		 * The view that shows the check state: the checkbox if the layout has one, otherwise the
		 * check image, or null if it has neither.
		 */
		View mSelectedView;

		/**
		 * The last album art request, kept so that recycling can hand it to removeAlbumArt.
		 */
		AlbumArtExtractor.Param albumArtParam;
		/**
		 * Fills the row from each source and decides what a click does.
		 */
		IListHolderHelper iListHolderHelper;

		public ViewHolder(View v, ViewType viewType) {
			super(v);
			mMainLayout = v;

			mAlbumArt = (ImageView)mMainLayout.findViewById(R.id.list_adapter_albumArt);
			mCheckImage = (ImageView)mMainLayout.findViewById(R.id.list_adapter_checked);
			mInfoBackground = mMainLayout.findViewById(R.id.list_adapter_info_background);
			mMainText = (TextView)mMainLayout.findViewById(R.id.list_adapter_main_text);
			mSubText = (TextView)mMainLayout.findViewById(R.id.list_adapter_sub_text);
			mReArrangeIcon = (ImageView)mMainLayout.findViewById(R.id.list_adapter_rearrange_icon);
			mCheckBox = (CheckBox)mMainLayout.findViewById(R.id.list_adapter_checkbox);
			mPlayingIcon = (ImageView)mMainLayout.findViewById(R.id.list_adapter_playing_icon);
			mInfoHole = mMainLayout.findViewById(R.id.list_adapter_albumArt_hole);
			mRemoveIcon = (ImageView)mMainLayout.findViewById(R.id.list_adapter_remove_icon);
			mDividerButton = (Button)mMainLayout.findViewById(R.id.list_adapter_divider_button);

			if (mCheckBox != null)
				mSelectedView = mCheckBox;
			else if (mCheckImage != null)
				mSelectedView = mCheckImage;

			iListHolderHelper = mFragmentInfo.createHolderHelper(mMainLayout);

			// Only normal rows react to clicks on the whole row; divider rows react only through
			// their button.
			if (viewType == ViewType.VIEW_TYPE_NORMAL) {
				mMainLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickProcess();
					}
				});
			}

			if (mCheckBox != null) {
				// setChecked in checkMyItem also fires this listener. It passes a null view, so it
				// records the check and notifies without looping back.
				mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						checkMyItem(isChecked, null, mOnItemClickListener);
					}
				});

				// A layout with checkboxes switches the whole adapter into action mode as soon as
				// a holder is created.
				mActionMode.setActivated(true);
			}

			if (mReArrangeIcon != null) {
				mReArrangeIcon.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Drag starts on touch down at the rearrange handle. Returning true
						// consumes every event on the handle.
						if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
							if (mOnItemDragListener != null) {
								mOnItemDragListener.onStartDrag(ViewHolder.this);
							}
						}
						return true;
					}
				});
			}

			if (mRemoveIcon != null) {
				mRemoveIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemDismiss(getAdapterPosition());
					}
				});
			}

			// Without option flag 2, long presses start selection and the album art takes clicks.
			// In a grid, an art click acts like a row click; in a list, it toggles the check.
			if (mFragmentInfo.hasOptions(2) == false) {
				if (viewType == ViewType.VIEW_TYPE_NORMAL) {
					mMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							checkMyItem(true, mSelectedView, mOnItemClickListener);
							return true;
						}
					});
				}

				if (mAlbumArt != null) {
					mAlbumArt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mFragmentInfo.isGridView()) {
								clickProcess();
							} else {
								toggleChecked();
							}
						}
					});

					mAlbumArt.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							checkMyItem(true, mSelectedView, mOnItemClickListener);
							return true;
						}
					});
				}
			}

			if (mDividerButton != null) {
				mDividerButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickProcess();
					}
				});
			}
		}

		void clickProcess() {
			// In action mode any click only toggles the check. Otherwise the helper's click
			// behaviour chooses the action.
			if (mActionMode.isActivated()) {
				toggleChecked();
				return;
			}

			switch (iListHolderHelper.getClickBehavior()) {
			case CLICK_MOVE_DETAIL_WITH_IMAGE:
				moveToDetailList(iListHolderHelper.getDetailListInfo(), null);
				break;
			case CLICK_MOVE_DETAIL_WITH_TITLE:
				moveToDetailList(iListHolderHelper.getDetailListInfo(), null);
				break;
			case CLICK_PLAY_TRACKS:
				playTotalList(getAdapterPosition());
				break;
			case CLICK_PLAY_ONLY_TRACKS:
				playOnlyTrack(getAdapterPosition());
				break;
			case CLICK_PLAY_CUR_ITEM:
				// Jumps the playback queue straight to the clicked position, without building a
				// new list.
				MusicUtils.setQueuePosition(getAdapterPosition());
				break;
			case CLICK_PLAY_ALBUM_TRACK:
				MusicUtils.showToast(mContext, R.string.popupPlayAlbum);
				playArtistAlbumTrack(mFragmentInfo.getGroupID(), iListHolderHelper.getItemInfo().getID());
				break;
			case CLICK_SEND_ITEM_INFO:
				sendSelectedItem(iListHolderHelper.getItemInfo());
				break;
			default:
				// nothing
				break;
			}
		}

		public void clearAll() {
			AlbumArtExtractor albumArtExtractor = AlbumArtExtractor.getInstance(mContext);
			albumArtExtractor.removeAlbumArt(albumArtParam);
		}

		public void updateWithCursor(int position, Cursor cursor) {
			// A null cursor or an unreachable position hides the row rather than leaving old
			// content visible.
			if (cursor != null && cursor.moveToPosition(position)) {
				if (mMainLayout.getVisibility() != View.VISIBLE)
					mMainLayout.setVisibility(View.VISIBLE);

				if (iListHolderHelper != null)
					iListHolderHelper.updateWithInfo(mContext, cursor);
			} else {
				if (mMainLayout.getVisibility() != View.INVISIBLE)
					mMainLayout.setVisibility(View.INVISIBLE);
			}
		}

		public void updateWithArray(int position, ArrayList<ItemInfo> arrayList) {
			if (arrayList != null) {
				// No visibility change happens here. A null element leaves whatever the holder
				// showed before.
				if (arrayList.get(position) != null && iListHolderHelper != null)
					iListHolderHelper.updateWithInfo(mContext, arrayList.get(position));
			}
		}

		public void updateWithMusicItem(int position, MusicItemInfo[] musicList) {
			// Positions past the array's end hide the row.
			if (musicList != null && position < musicList.length) {
				if (mMainLayout.getVisibility() != View.VISIBLE)
					mMainLayout.setVisibility(View.VISIBLE);

				if (iListHolderHelper != null)
					iListHolderHelper.updateWithInfo(mContext, musicList[position]);
			} else {
				if (mMainLayout.getVisibility() != View.INVISIBLE)
					mMainLayout.setVisibility(View.INVISIBLE);
			}
		}

		public void updateColorInfo() {
			// Art and background follow this row's album. Text colour is based on the album of the
			// item MusicCache reports, then search words are re-spanned over the text the helper
			// set.
			setAlbumArtWithColor(iListHolderHelper.getAlbumID());
			MusicCache musicCache = MusicCache.getInstance(mContext);
			MusicItemInfo item = musicCache.getMusicItem();
			setTextWithColor(item.getAlbumID());
			if (mHighlightWordList != null && mMainText != null) {
				String text = mMainText.getText().toString();
				mMainText.setText(AdapterUtil.setSpanSearchKeywords(text, mHighlightWordList, mContext.getResources().getColor(android.R.color.holo_red_light, null)));
			}
		}

		public void updateCheckInfo() {
			// Passes no listener. A checkbox whose state changes still fires its own listener.
			if (mActionMode.isChecked(getAdapterPosition())) {
				checkMyItem(true, mSelectedView, null);
			} else {
				checkMyItem(false, mSelectedView, null);
			}

			// Unless option flag 1 is set, the rearrange handle hides in action mode. Divider
			// buttons are disabled in action mode.
			if (mReArrangeIcon != null && !mFragmentInfo.hasOptions(1)) {
				if (mActionMode.isActivated()) {
					mReArrangeIcon.setVisibility(View.GONE);
				} else {
					mReArrangeIcon.setVisibility(View.VISIBLE);
				}
			}

			if (mDividerButton != null) {
				if (mActionMode.isActivated()) {
					mDividerButton.setEnabled(false);
				} else {
					mDividerButton.setEnabled(true);
				}
			}
		}

		private void toggleChecked() {
			if (mActionMode.isChecked(getAdapterPosition())) {
				checkMyItem(false, mSelectedView, mOnItemClickListener);
			} else {
				checkMyItem(true, mSelectedView, mOnItemClickListener);
			}
		}

		private void checkMyItem(boolean checked, View view, OnItemClickListener listener) {
			// Records the check under the current adapter position, then mirrors it on the row's
			// selected state and on the given view.
			mActionMode.checkItem(getAdapterPosition(), checked);
			mMainLayout.setSelected(checked);

			if (view != null) {
				if (view instanceof CheckBox) {
					if (checked) {
						((CheckBox)view).setChecked(true);
					} else {
						((CheckBox)view).setChecked(false);
					}
				} else {
					if (checked) {
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
				}
			}

			if (listener != null) {
				// Reports the position together with the total checked count.
				listener.onItemChecked(getAdapterPosition(), checked, mActionMode.getSelectedCount());
			}
		}

		private void setTextWithColor(long albumID) {
			// Option flag 16 turns text colouring off entirely.
			if (mFragmentInfo.hasOptions(16) == true)
				return;

			if (albumID < 0 || mMainText == null)
				return;

			// Set color of text when the playing item is imaged
			if (mPlayingIcon != null && mPlayingIcon.getVisibility() == View.VISIBLE) {
				// Colours the text only when the playing icon is visible. The swatch is requested
				// for the given album and applied once the extractor returns it.
				final AlbumArtExtractor.Param param = new AlbumArtExtractor.Param();
				param.inAlbumID = albumID;
				param.inTargetView = this.mMainLayout;
				param.inOptions = AlbumArtExtractor.OPTION_COLOR_SWATCH;

				AlbumArtExtractor albumArtExtractor = AlbumArtExtractor.getInstance(mContext);
				albumArtExtractor.requestAlbumArt(param, new AlbumArtExtractor.OnAlbumArtExtractorListener() {

					@Override
					public void onAlbumArtExtracted(AlbumArtExtractor.Param param) {
						// Applies colours only when the returned request is for the album asked
						// for.
						if (albumID == param.inAlbumID) {
							ColorUtils.Colorful color = param.getColorful();

							if (mMainText != null && color != null)
								mMainText.setTextColor(color.getPointcolor2());
							if (mSubText != null && color != null)
								mSubText.setTextColor(color.getPointcolor2());
							if (mPlayingIcon != null && color != null)
								mPlayingIcon.setColorFilter(color.getPointcolor2());
						}
					}

				});
			// Set default color of text otherwise
			} else {
				if (mMainText != null)
					mMainText.setTextColor(mContext.getResources().getColor(R.color.list_adapter_text_main, null));
				if (mSubText != null)
					mSubText.setTextColor(mContext.getResources().getColor(R.color.list_adapter_text_sub, null));
			}
		}

		private void setAlbumArtWithColor(final long albumID) {
			// Negative album ids skip the request, leaving the previous art and keeping the old
			// param for recycling.
			if (albumID < 0)
				return;

			albumArtParam = new AlbumArtExtractor.Param();
			albumArtParam.inAlbumID = albumID;
			albumArtParam.inTargetView = this.mMainLayout;
			// A colour swatch is requested only when the layout has a background view to tint.
			if (mInfoBackground != null)
				albumArtParam.inOptions = AlbumArtExtractor.OPTION_COLOR_SWATCH;

			AlbumArtExtractor albumArtExtractor = AlbumArtExtractor.getInstance(mContext);

			// Returns a bitmap or null right away; the listener applies the art, and the colour if
			// requested, once they are available.
			Bitmap result = albumArtExtractor.requestAlbumArt(albumArtParam, new AlbumArtExtractor.OnAlbumArtExtractorListener() {

				@Override
				public void onAlbumArtExtracted(AlbumArtExtractor.Param param) {
					if (albumID == param.inAlbumID) {
						ColorUtils.Colorful color = param.getColorful();
						Bitmap albumArt = param.getBitmap();

						if (mAlbumArt != null && albumArt != null) {
							// Layouts with an art hole show the art through a round drawable.
							if (mInfoHole != null) {
								// Layouts with an art hole show the art as a circular drawable.
								RoundedBitmapDrawable img = RoundedBitmapDrawableFactory.create(mContext.getResources(), param.getBitmap());
								img.setCircular(true);
								mAlbumArt.setImageDrawable(img);
							} else {
								mAlbumArt.setImageBitmap(albumArt);
							}
						}

						if (mInfoBackground != null && color != null) {
							// The background takes the swatch's sub colour.
							ColorDrawable img = new ColorDrawable(color.getSubcolor());
							mInfoBackground.setBackground(img);
						}
					}
				}
			});

			// A null immediate result shows the loading placeholder until the listener supplies
			// the art.
			if (result == null && mAlbumArt != null) {
				mAlbumArt.setImageResource(R.drawable.album_default_img_bg_320_loading_01);
			}
		}

		@Override
		public void onItemSelected() {
			// The row stays light gray while selected for dragging and turns transparent again
			// when cleared.
			mMainLayout.setBackgroundColor(Color.LTGRAY);
		}

		@Override
		public void onItemClear() {
			mMainLayout.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
