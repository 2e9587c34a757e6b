/*
 * Adapts one group cursor and one child cursor per group into an expandable list, and can insert
 * index-letter separator rows between groups and album header rows among a group's children. With
 * the index option set, group positions handed in by the list count separator rows, and
 * getCursorPosition maps them back to cursor rows before most base CursorTreeAdapter calls;
 * getInternalPosition maps the other way. The base asks getChildrenCursor for each group's
 * children, and setChildrenCursor, also reached from onQueryComplete, may rebuild that cursor
 * through the album separator helper first. Cursor reads and view binding synchronize on the lock
 * object passed in, which both bind helpers also receive.
 */
package com.almero.app.music.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.helper.AdapterBindHelper;
import com.almero.app.music.list.adapter.helper.ArtistAlbumSeparatorHelper;
import com.almero.app.music.list.adapter.helper.IndexSeparatorHelper;
import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.list.fragment.IFragmentCommonCallback;
import com.almero.app.music.list.module.QueryFactory;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

/**
 * Besides adapting data, the class serves as the index bar's listener, scrolling to a separator,
 * and as the query factory's completion listener, receiving child cursors.
 */
public class SeparaterExpandableAdapter extends CursorTreeAdapter implements IAdapterCommon, Indexbar.IndexChangedListener,
		QueryFactory.OnQueryCompleteListener {
	final static String TAG = "VMusicAdapterTag";

	/**
	 * Bit flags OR-ed into mSeperatorOption; isIndex and isChildArtistAlbumSeperator each test one
	 * bit, so both can be on at once.
	 */
	public final static int OPTION_SEPERATOR_INDEX = 0x01;
	public final static int OPTION_SEPERATOR_CHILD_ARTIST_ALBUM = 0x02;
	private int mSeperatorOption = 0;

	Context				mContext = null;
    Object				mCursorLock = null;
    
	int					mGroupViewLayoutID = 0;
	int					mChildViewLayoutID = 0;
	int					mLeftPadding = 0;
	/**
	 * Counts consecutive getChildView calls that found no child cursor; the first successful call
	 * resets it to 0, and it is only written to the log.
	 */
	int 				mBindGetChildFailCount = 0;
	
	LayoutInflater		mViewInflater;
	
	IFragmentCommon				mIFragmentCommon;
	AdapterBindHelper			mAdapterBinderGroupHelper;
	AdapterBindHelper			mAdapterBinderChildHelper;
	IndexSeparatorHelper 		mIndexSeparaterHelper;
	ArtistAlbumSeparatorHelper 	mArtistAlbumSeparaterHelper;
	QueryFactory 				mFactory = null;

	// child list position
	int groupCursorPosition = 0;
	
	ExpandableListView				mListview;
	
	PageInfoType mGroupPageInfo;
	PageInfoType mChildPageInfo;

	public SeparaterExpandableAdapter(Context context, ExpandableListView listview, 
				PageInfoType groupPageInfo, PageInfoType childPageInfo, int groupLayoutID, int childLayoutID, int option, IFragmentCommon iface, IFragmentCommonCallback callback,
				Object cursorLock) {
		// Starts with no cursor and with auto-requery off; the group cursor arrives later through
		// changeCursor or cmChangeCursor.
		super(null, context, false);

		mFactory = QueryFactory.getInstance(context);
		mContext		 = context;
		mListview		 = listview;
		mGroupPageInfo	 = groupPageInfo;
		mChildPageInfo   = childPageInfo;

		mViewInflater	 		  = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mIFragmentCommon	 	  = iface;

		mAdapterBinderGroupHelper = new AdapterBindHelper(context, groupPageInfo, iface, callback, cursorLock);
		mAdapterBinderChildHelper = new AdapterBindHelper(context, childPageInfo, iface, callback, cursorLock);
		

		mCursorLock 	  = cursorLock;
		mGroupViewLayoutID= groupLayoutID;
		mChildViewLayoutID= childLayoutID;

		// Left padding that newChildView puts on each normal child row in place of the layout's
		// own left padding.
		mLeftPadding      = mContext.getResources().getDimensionPixelSize(R.dimen.ExpandableListViewSubListLeftPadding);
		mSeperatorOption  = option;

		// An artist-song child category turns on album separators even when the caller's option
		// lacks that bit.
		if(childPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_ARTIST_SONG))
			mSeperatorOption |= OPTION_SEPERATOR_CHILD_ARTIST_ALBUM;
		
		// Each helper exists only when its option bit is set; getIndexbar, onIndexChanged,
		// cmResetIndexbarPosition and cmGetIndexBar use mIndexSeparaterHelper without a null
		// check, so they need the index option.
		if(isIndex())
			mIndexSeparaterHelper = new IndexSeparatorHelper(context, this, cursorLock);
			
		if(isChildArtistAlbumSeperator())
			mArtistAlbumSeparaterHelper = new ArtistAlbumSeparatorHelper(context, cursorLock);
    }
	
	public PageInfoType getGroupPageInfo() {
		return mGroupPageInfo;
	}
	
	public PageInfoType getChildPageInfo() {
		return mChildPageInfo;
	}

	public boolean isIndex() {
		return (mSeperatorOption & OPTION_SEPERATOR_INDEX) > 0;
	}
	
	public boolean isChildArtistAlbumSeperator() {
		return (mSeperatorOption & OPTION_SEPERATOR_CHILD_ARTIST_ALBUM) > 0;
	}
	
	/**
	 * Converts a group cursor row to a list position by asking the helper, which also receives the
	 * total count including separators; without the index option the two positions are the same.
	 */
	public int getInternalPosition(int cursorPosition) {
		return (isIndex()) ? mIndexSeparaterHelper.getViewPosition(cursorPosition, getGroupCount()) : cursorPosition;
	}

	/**
	 * Inverse of getInternalPosition: converts a list position to the group cursor row it shows.
	 */
	public int getCursorPosition(int viewPosition) {
		return (isIndex()) ? mIndexSeparaterHelper.getItemPosition(viewPosition) : viewPosition;
	}

	public Indexbar getIndexbar() {
		return mIndexSeparaterHelper.getIndexbar();
	}
	
	public IndexSeparatorHelper getIndexHelper() {
		return mIndexSeparaterHelper;
	}
	
	/**
	 * Counts cursor rows plus index entries; for example 10 groups with getIndexSize() of 3 give
	 * 13 list positions.
	 */
	public int getGroupCount() {
		if(isIndex()) {
			int iRet = super.getGroupCount();
			return iRet + mIndexSeparaterHelper.getIndexSize();
		}
		else
			return super.getGroupCount();
	}

	public long getGroupId(int groupPosition) {
		if(isIndex()) {
			// A separator row gets the value from findSeparatorPos negated as its id, so separator
			// ids are never positive.
			int seperatorPos = mIndexSeparaterHelper.findSeparatorPos(groupPosition);
			if(seperatorPos >= 0)
				return (long)seperatorPos * -1;
		}
		
		// Folder groups are keyed by bucket_id, other groups by _id; all branches read under the
		// lock because getGroup moves the shared cursor.
		if (mGroupPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_FOLDER)) {
			synchronized(mCursorLock) {
				Cursor cursor = getGroup(groupPosition);
				int iOffBucketID = (cursor != null) ? cursor.getColumnIndex("bucket_id") : -1;
				if( cursor != null && iOffBucketID >= 0 ) {
					return cursor.getLong(iOffBucketID);
				}
			}
		}
		else if (mGroupPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST)) {
			synchronized(mCursorLock) {
				Cursor cursor = getGroup(groupPosition);
				int iOffAlbumID = (cursor != null) ? cursor.getColumnIndex("_id") : -1;
				if( cursor != null && iOffAlbumID >= 0 ) {
					return cursor.getLong(iOffAlbumID);
				}
			}
		}
		else {
			synchronized(mCursorLock) {
				Cursor cursor = getGroup(groupPosition);
				int iOffAlbumID = (cursor != null) ? cursor.getColumnIndex("_id") : -1;
				if( cursor != null && iOffAlbumID >= 0 ) {
					return cursor.getLong(iOffAlbumID);
				}
			}
		}
		// Reached when the cursor is null or lacks the column, so the base class supplies the id.
		return super.getGroupId(groupPosition);
	}

	/**
	 * Takes a list position, so a separator position is resolved by the helper rather than used as
	 * a row.
	 */
	public Cursor getGroup(int groupPosition) {
		return super.getGroup(getCursorPosition(groupPosition));
	}

	/**
	 * Unlike getGroup, the position goes to the helper unconverted, since it must tell separator
	 * positions from data positions; the helper returns 0 for a data row and 1 for a separator.
	 */
	public int getGroupType(int groupInternalPosition) {
		return (isIndex()) ? mIndexSeparaterHelper.getItemViewType(groupInternalPosition) : super.getGroupType(groupInternalPosition);
	}

	/**
	 * Two view types match the two cases that newGroupview and getGroupView handle.
	 */
	public int getGroupTypeCount() {
		return (isIndex()) ? 2 : super.getGroupTypeCount();
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		// The base class tracks expansion by cursor row, so the list position is converted first.
		super.onGroupCollapsed(getCursorPosition(groupPosition));
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(getCursorPosition(groupPosition));
	}

	@Override
	public boolean onIndexChanged(AbsListView attachedView, int iIndex, char ch, Object pParam) {
		// Asks the helper for the list position of the separator for this index and character; a
		// negative result means none, and the call reports false without scrolling.
		int iSeperatorPos = mIndexSeparaterHelper.getSeperaterPosition(iIndex, ch);
		
		if (attachedView == null || iSeperatorPos < 0)
			return false;
		
		// List positions count header views, so a separator at 5 with one header becomes selection
		// 6; the cast requires the attached view to be a ListView.
		int headerViewCount = ((ListView)attachedView).getHeaderViewsCount();
		
		attachedView.setSelection(iSeperatorPos+headerViewCount);
		
		return true;
	}

	public AdapterBindType getGroupAdapterType() {
		return (isIndex()) ? AdapterBindType.EXPANDABLE_INDEXED_PARENT : AdapterBindType.EXPANDABLE_PARENT;
	}
	
	public AdapterBindType getChildAdapterType() {
		return (isChildArtistAlbumSeperator()) ? AdapterBindType.EXPANDABLE_SEPARATER_ARTIST_CHILD : AdapterBindType.EXPANDABLE_CHILD;
	}
	
	/**
	 * Inflates without a parent; type 0 uses the caller's group layout, type 1 the separator
	 * layout, and any other type returns null.
	 */
	private View newGroupview(int iViewType) {
		View view = null;
		switch(iViewType) {
			case 0: // normal view
					 view = mViewInflater.inflate(mGroupViewLayoutID, null);
					 mAdapterBinderGroupHelper.newView(view, AdapterViewType.NORMAL_VIEW, getGroupAdapterType(), mGroupPageInfo);
					 break;
			case 1: // index separator view
					 view = mViewInflater.inflate(R.layout.list_adapterview_subview_separater_index, null);
					 // On selectable pages the separator row is made non-focusable.
					 if(mGroupPageInfo.isSelectable()) 
						 view.setFocusable(false); 
					 mAdapterBinderGroupHelper.newView(view, AdapterViewType.SEPARATER_VIEW, getGroupAdapterType(),  mGroupPageInfo);
					 break;
		}
		
		return view;
	}
	
	/**
	 * Works entirely under the cursor lock; the view type is recomputed from the position on every
	 * call, and a recycled convertView is reused as is.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		synchronized(mCursorLock) {
			int viewType = getGroupType(groupPosition);

			View view;
			if (convertView == null) {
				view = newGroupview(viewType);
			}
			else {
				view = convertView;
			}

			// Stores the list position (not the cursor row) on the view for code that reads this
			// tag.
			view.setTag(R.id.tag_id_adapter_seperater_index, groupPosition);

			switch(viewType) {
				case 0: {
					 // Data rows are left non-clickable so the list handles their clicks;
					 // separator rows below are clickable, so they take the touch themselves.
					 view.setClickable(false);
					 mAdapterBinderGroupHelper.bindView(view, getGroup(groupPosition), AdapterViewType.NORMAL_VIEW, getGroupAdapterType(), mGroupPageInfo, isExpanded);
					 break;
			   }
				case 1: {
					 view.setClickable(true);
					 TextView text = (TextView) view.findViewById(R.id.seperator_text);
					 if (text != null){
						 // Concatenating with an empty string turns the index character into text.
						 text.setText("" + mIndexSeparaterHelper.getIndexCharacter(groupPosition));
						 text.setTextColor(mContext.getResources().getColor(R.color.listview_indexed_seperator_text_color));
					 }
					 
					 // Separator rows have no data row, so no cursor is passed to the bind helper.
					 mAdapterBinderGroupHelper.bindView(view, null, AdapterViewType.SEPARATER_VIEW, getGroupAdapterType(), mGroupPageInfo, isExpanded);
					 break;
				 }
			}

			return view;
		}

	}

   	/**
   	 * getGroupView is fully overridden, so the base class never calls this cursor-based hook or
   	 * bindGroupView.
   	 */
   	protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
   		// Not Supported.
   		return null;
   	}

	protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
   		// Not Supported.
   	}

	/**
	 * Only a null cursor rebuilds the index information here; a non-null cursor's index is built
	 * later in notifyDataSetChanged(boolean).
	 */
	public void changeCursor(Cursor cursor) {
		synchronized(mCursorLock) {
			if(cursor == null) {
				if(mIndexSeparaterHelper != null)
					mIndexSeparaterHelper.buildIndexBarInformation(cursor, mGroupPageInfo.getTitleColumn());
			}
			
   			super.changeCursor(cursor);
		}
	}
	
    /**
     * Notify the adapter that the data set has changed.
     * 
     * @param releaseCursors - whether the children cursors are released
     */
	public void notifyDataSetChanged(boolean releaseCursors) {
		MLog.i(TAG, "notifyDataSetChanged flag:" + releaseCursors);
		synchronized(mCursorLock) {
			Cursor cursor = getCursor();
			if(isIndex() && cursor != null && !cursor.isClosed()) {
				mIndexSeparaterHelper.buildIndexBarInformation(cursor, mGroupPageInfo.getTitleColumn());
			}
			super.notifyDataSetChanged(releaseCursors);
		}
	}

	public void notifyDataSetChanged() {
		MLog.i(TAG, "notifyDataSetChanged");
		// Only adds the cursor lock around the base notification; the index information is not
		// rebuilt here.
		synchronized(mCursorLock) {
			super.notifyDataSetChanged();
		}
	}

	public void notifyDataSetInvalidated() {
		MLog.i(TAG, "notifyDataSetInvalidated");
		synchronized(mCursorLock) {
			super.notifyDataSetInvalidated();
		}
	}

	protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
		// Not Supported.
		return null;
	}

	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		// Not Supported.
	}
	
	/**
	 * Returns an empty id for every group, so getChildView always looks up the child page info
	 * with an empty id.
	 */
	public String getChildListID(int groupPosition) {
	    return "";
	}

	/**
	 * Type 0 inflates the child layout, keeps its top, right and bottom padding but sets the left
	 * padding and background; type 1 builds the album header only when album separators are on,
	 * otherwise null is returned.
	 */
	private View newChildView(int viewType, int groupPosition) {
		View view = null;
		if(viewType == 0) {
			view = mViewInflater.inflate(mChildViewLayoutID, null);
			// The cast requires the child layout's root view to be a ViewGroup.
			ViewGroup viewGroup = (ViewGroup)view;

			int prevRight =viewGroup.getPaddingRight();
			int prevTop =viewGroup.getPaddingTop();
			int prevBottom =viewGroup.getPaddingBottom();

			view.setBackgroundResource(R.drawable.list_adapterview_list_expandable_child_background);
			viewGroup.setPadding(mLeftPadding, prevTop, prevRight, prevBottom);
			
			mAdapterBinderChildHelper.newView(view, AdapterViewType.NORMAL_VIEW, getChildAdapterType(), mChildPageInfo);
 		}
		else if(isChildArtistAlbumSeperator()) {
			view = mViewInflater.inflate(R.layout.list_adapterview_subview_separator_artist_album, null);

			// Act like a text view if it is album info.
			View album_play_view = view.findViewById(R.id.seperator_album_play);
			if(album_play_view != null) {
				// The play button is hidden on selectable pages and is never focusable, so a
				// focusable button does not take clicks from the row.
				if(mChildPageInfo.isSelectable()) 
					album_play_view.setVisibility(View.GONE);
				album_play_view.setFocusable(false);
			}
			mAdapterBinderChildHelper.newView(view, AdapterViewType.SEPARATER_VIEW, getChildAdapterType(), mChildPageInfo);
		}

		return view;
	}

   	/**
   	 * The view type comes from the child cursor row, and the view is created before that cursor is
   	 * checked, so the failure path below can still return it.
   	 */
   	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
   		int childViewType = getChildType(groupPosition, childPosition);

   		View view;
		if (convertView == null) {
			view = newChildView(childViewType, groupPosition);
		} else {
			view = convertView;
		}
		
		view.setTag(R.id.tag_id_adapter_seperater_index, groupPosition);
		// Marks the view as a child row, alongside the group's list position stored in the other
		// tag.
		view.setTag(R.id.tag_id_adapter_expandable_child, true);

   		Cursor childCursor = getChild(groupPosition, childPosition);
   		
   		if(childCursor == null){
   			MLog.e("===========================================================");
   			MLog.e("[ERROR]_this should only be called when the cursor is valid mBindGetChildFailCount:" + mBindGetChildFailCount);
   			MLog.e("[ERROR]_groupPosition:" + groupPosition + " childPosition:" + childPosition);
   			MLog.e("[ERROR]_this should only be called when the cursor is valid");
   			MLog.e("===========================================================");
   			
   			// Child cursor가 제대로 로딩되지 않은상태 - 잘못된 경우이나 중간 Exception을 막기위에 Collapase process를 수행함 
            final int errorGroupPosition = groupPosition;
            final ViewGroup parentView = parent;
            // Posting to the main looper runs the collapse after this call returns instead of
            // changing the list while it is asking for views; the view goes back unbound.
            Handler handler = new Handler(mContext.getMainLooper());  // UI Thread post for collapase expandablelistview
            handler.post(new Runnable() {
              	@Override
               	public void run() {
               		if(parentView instanceof ExpandableListView) {
               			ExpandableListView expandableListview = (ExpandableListView)parentView;
               			expandableListview.collapseGroup(errorGroupPosition);
               		}
               	}
            });
   			
   			mBindGetChildFailCount ++ ;
   			return view;
   		}
		else {
			mBindGetChildFailCount  = 0;
		}
   		
   		switch(childViewType) {
   			case 0: {
   					 // Normal child rows are bound under the cursor lock because the bind helper
   					 // reads the shared child cursor.
   					 synchronized(mCursorLock) { 
   						 mAdapterBinderChildHelper.bindView(view, childCursor, AdapterViewType.NORMAL_VIEW, getChildAdapterType(), mChildPageInfo);
   					 }
   					 break;
   			   }
   			case 1: {
   					 TextView text = (TextView) view.findViewById(R.id.seperator_text);
   					 Button button = (Button)view.findViewById(R.id.seperator_album_play);
   					 // If the header layout lacks its text or button, the view is returned
   					 // unbound.
   					 if(text == null || button == null) return view;

 					 String headerString = CursorUtils.getCursorString(childCursor, "album");
 					 int album_id = Integer.valueOf(CursorUtils.getCursorInt(childCursor, "album_id"));
 					 int artist_id = Integer.valueOf(CursorUtils.getCursorInt(childCursor, "artist_id"));

 					 text.setText(headerString);
 					 text.setTextColor(mContext.getResources().getColor(R.color.listview_indexed_seperator_text_color));

 					 // Album and artist ids from the header row are stored on the play button's
 					 // tags.
 					 button.setTag(R.id.tag_id_adapter_separater_album_id, album_id);
 					 button.setTag(R.id.tag_id_adapter_separater_artist_id, artist_id);

 					 PageInfoType childPageInfo = mGroupPageInfo.getChildPageInfo(getChildListID(groupPosition));
 					 mAdapterBinderChildHelper.bindView(view, null, AdapterViewType.SEPARATER_VIEW, getChildAdapterType(), childPageInfo);

					 break;
   			   }
   		}
   		return view;
	}

   	@Override
   	public void onQueryComplete(Cursor cursor) {
   		// groupCursorPosition is a cursor row, but setChildrenCursor expects a list position and
   		// converts it back, so it is converted forward here; without the index option both steps
   		// leave it unchanged.
   		setChildrenCursor(getInternalPosition(groupCursorPosition), cursor);
   	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// Called by the base class with the group cursor positioned on the group to load; the
		// position is saved before the query.
		groupCursorPosition = groupCursor.getPosition();
		String groupID = mGroupPageInfo.getCategoryType().getGroupID(groupCursor, mCursorLock);
		MLog.i(TAG, "getChildrenCursor groupID:" + groupID + " groupCursor position"+ groupCursor.getPosition());

		// The group id selects the child page info, whose category, where condition and limit
		// drive the track query.
		PageInfoType childPageInfo = mGroupPageInfo.getChildPageInfo(groupID);
		return DBInterfaceCommon.queryTrackList(mContext, childPageInfo.getCategoryType(), childPageInfo.getQueryWhereCondition(), childPageInfo.getQueryLimit());
   	}

	public Cursor getChild(int groupPosition, int childPosition) {
		// Child cursors are keyed by cursor row, so the group's list position is converted first.
		return super.getChild(getCursorPosition(groupPosition), childPosition);
	}
	
	/**
	 * Takes a list position; with album separators the given cursor is replaced by the helper's
	 * rebuilt one and then closed, so callers must not use it after this call.
	 */
	public void setChildrenCursor(int groupPosition, Cursor cursor) {
		Cursor childCursor = cursor;
		if(isChildArtistAlbumSeperator()) {
			childCursor = mArtistAlbumSeparaterHelper.buildNewCursor(cursor);
			if(cursor != null) cursor.close();
		}
		super.setChildrenCursor(getCursorPosition(groupPosition), childCursor);
	}
	
	@Override
	public boolean isChildSelectable (int groupPosition, int childPosition) {
		// Only album header rows, type 1 when album separators are on, are unselectable; every
		// other child can be selected.
		if((!isChildArtistAlbumSeperator()) || getChildType(groupPosition, childPosition) != 1) {
			return true;
		}
		return false;
	}

	public boolean areAllItemsEnabled() {
		// Reporting false whenever separator rows can exist makes the list ask about each item
		// instead of treating all as enabled.
		if(isIndex() || isChildArtistAlbumSeperator()) {
			return false;
		}
		else 
			return super.areAllItemsEnabled();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// The base class counts children per cursor row, so the list position is converted first.
		return super.getChildrenCount(getCursorPosition(groupPosition));
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		synchronized(mCursorLock) {
			Cursor cursor = getChild(groupPosition, childPosition);
			// Playlist-song pages key children by fileID, the rest by _id; the category is read
			// from the group page info.
			if(mGroupPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST_SONG)) {
				int iOffMusicID = (cursor != null) ? cursor.getColumnIndex("fileID") : -1;
				if( cursor != null && iOffMusicID >= 0 ) {
					return cursor.getLong(iOffMusicID);
				}
			}
			else {
				int iOffMusicID = (cursor != null) ? cursor.getColumnIndex("_id") : -1;
				if( cursor != null && iOffMusicID >= 0 ) {
					return cursor.getLong(iOffMusicID);
				}
			}
		}
		
		// Used when the child cursor is null or lacks the column.
		return super.getChildId(groupPosition, childPosition);
	}
	
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		if(isChildArtistAlbumSeperator()) {
			// A seperator_type value of -100 marks an album header row, which gets view type 1;
			// every other row, and every row without album separators, gets 0.
			int seperator_type = CursorUtils.getCursorInt(getChild(groupPosition, childPosition), "seperator_type");
			if(seperator_type == -100) {
				return 1;
			}
		}

		return 0;
	}

	public int getChildTypeCount() {
		// One child view type without album separators, two with them, matching getChildType.
		return (isChildArtistAlbumSeperator()) ? 2 : 1 ;
	}
	
	// IAdapterCommon Methods..
   	@Override
   	public void cmChangeCursor(Cursor cursor) {
		changeCursor(cursor);
   	}

	@Override
	public PageInfoType cmGetPageInfo() {
		return mGroupPageInfo;
	}
	
	@Override
	public void cmSetPageInfo(PageInfoType pageInfo) {
		mGroupPageInfo = pageInfo;
	}
	
   	@Override
   	public AdapterViewType cmGetViewType(int position) {
		// A negative flat position is rejected with an exception before it reaches the list.
		if(position < 0) {
			throw new RuntimeException("position:" + position);
		}
		// The flat list position is unpacked into a group or child position, and that row's view
		// type ordinal becomes the AdapterViewType.
		long list_position = mListview.getExpandableListPosition(position);
		int packed_type = ExpandableListView.getPackedPositionType(list_position);
		int group_id	= ExpandableListView.getPackedPositionGroup(list_position);
		int child_id	= ExpandableListView.getPackedPositionChild(list_position);

		return (packed_type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) ? AdapterViewType.fromOrdinal(getGroupType(group_id)) : AdapterViewType.fromOrdinal(getChildType(group_id, child_id));
   	}

   	@Override
   	public Cursor cmGetCursor() {
   		return getCursor();
   	}
   	
   	@Override
   	public Object cmGetCursorLock() {
   		return mCursorLock;
   	}

   	/**
   	 * Flat position mapping is not supported by this adapter; both conversion calls always throw.
   	 */
   	@Override
   	public int cmGetViewPosition(int cursorPosition) {
		throw new RuntimeException("cmGetViewPosition : We can't support");
   	}
   	
   	@Override
   	public int cmGetItemPosition(int position) {
		throw new RuntimeException("cmGetItemPosition : We can't support");
   	}
   	
   	@Override
   	public int cmGetItemCount() {
   		// Counts group cursor rows only, without separators, and reports -1 when there is no
   		// cursor; cmGetCount instead includes separators.
   		return (getCursor() == null) ? -1 : getCursor().getCount();
   	}
   	
   	@Override
   	public int cmGetCount() {
   		return getGroupCount();
   	}
   	
   	@Override
   	public void cmNotifyDataSetChanged() {
   		notifyDataSetChanged();
   	}
   	
   	@Override
   	public Cursor cmGetItem(int position) {
		// Resolves a flat list position to the group or child cursor for that row; unlike
		// cmGetViewType, a negative position is not checked.
		long list_position = mListview.getExpandableListPosition(position);
		int packed_type = ExpandableListView.getPackedPositionType(list_position);
		int group_id	= ExpandableListView.getPackedPositionGroup(list_position);
		int child_id	= ExpandableListView.getPackedPositionChild(list_position);

		return (packed_type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) ? getGroup(group_id) : getChild(group_id, child_id);
   	}

	@Override
	public void cmResetIndexbarPosition() {
		mIndexSeparaterHelper.getIndexbar().clearPosition();
	}
	
	@Override
	public Indexbar cmGetIndexBar() {
		return mIndexSeparaterHelper.getIndexbar();
	}
	
	@Override
	public IndexSeparatorHelper cmGetIndexSeperaterHelper() {
		return mIndexSeparaterHelper;
	}
	
	@Override
	public void cmClearAll() {
		// Clears each helper that exists for the separator options that are set.
		if(mIndexSeparaterHelper != null)
			mIndexSeparaterHelper.clearAll();
		if(mArtistAlbumSeparaterHelper != null)
			mArtistAlbumSeparaterHelper.clearAll();
	}
	
}
