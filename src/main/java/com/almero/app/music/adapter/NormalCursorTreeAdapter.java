/*
 * Shows an expandable music list: group rows come from the group cursor, and each group's child
 * rows come from a database query that runs on a shared executor while the calling thread waits
 * for it. Views are inflated here, but their contents are filled through the onCreatedView and
 * onBindView hooks, which are empty here for subclasses to override. In artist-song separator
 * mode, child cursors are rebuilt by buildNewCursor so that a marker row for the album comes
 * before each run of songs on the same album. getChildType, getChildTypeCount, isChildSelectable
 * and getChildView then all branch on that marker. Most cursor reads synchronize on the
 * caller-supplied mCursorLock, which is also handed to MusicDBManager, so it must be non-null.
 */
package com.almero.app.music.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.common.Global;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.IndexedExpandableListView;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public abstract class NormalCursorTreeAdapter extends CursorTreeAdapter
											implements AdapterUtil.ExpandedAdapterHandlerInterface, AdapterUtil.AdapterCommon
{
	final static String TAG = "VMusicAdapterTag";
	protected MusicAdapterHandler mAdapterHandler;
	protected MusicDBManager mDBInterface;
	/**
	 * Shared with MusicDBManager; getGroupView, getChildView and getChildId synchronize on it, and
	 * synchronized on a null reference throws NullPointerException.
	 */
	protected Object mCursorLock = null;
	protected Context mContext = null;
	protected IndexedExpandableListView mView;
	LibraryCategoryInfo mListInfo;
	/**
	 * Created lazily by the five-argument newChildView and shared by every child row; its category
	 * type is overwritten before each child create or bind.
	 */
	LibraryCategoryInfo mChildBindListInfo;
	protected Resources mResource;

	int mGroupViewLayoutID = 0;
	int mChildViewLayoutID = 0;
	int mGroupCategory = 0;
	int mChildCategory = 0;
	/**
	 * Left inset applied to every inflated child row, replacing the layout's own left padding.
	 */
	int mLeftPadding = 0;

	final static int CHILD_SEPERATOR_NONE = 0;
	final static int CHILD_SEPERATOR_ARTIST_ALBUM = 1;
	/**
	 * Set once in the constructor; every child-related method below checks it.
	 */
	private int mChildSeperatorType = CHILD_SEPERATOR_NONE;
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//
	//							NORMAL PART
	//
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////////


	public NormalCursorTreeAdapter(Activity activity, MusicAdapterHandler handler, LibraryCategoryInfo listinfo, Cursor c, Object cursorlock, boolean autorequery){
		super(c, activity, autorequery);

		mAdapterHandler = handler;
		mCursorLock = cursorlock;
		mDBInterface = new MusicDBManager(activity, cursorlock);

		// The adapter keeps its own clone, but the category types below are read from the argument
		// itself.
		mListInfo = listinfo.clone();
		mGroupCategory = listinfo.getCategoryType();
		mChildCategory = listinfo.getChildCategoryType();

		mGroupViewLayoutID = AdapterUtil.getListLayoutResourceID(listinfo, false);
		mChildViewLayoutID = AdapterUtil.getListLayoutResourceID(listinfo, true);
		
		// Child category 20 gets the plain sub-list padding; every other child category uses the
		// padding sized for thumbnail rows.
		if(mChildCategory == 20) {
			mLeftPadding = activity.getResources().getDimensionPixelSize(R.dimen.ExpandableListViewSubListLeftPadding);
		} else {
			mLeftPadding = activity.getResources().getDimensionPixelSize(R.dimen.ExpandableListViewSubListLeftPaddingForThumnailView);
		}

		mContext = activity;
		mResource = mContext.getResources();

		// Separator rows are enabled only when the global flag is on and children are artist
		// songs.
		if(Global.isArtistSeperatorAdapter() && this.getChildCategoryType() == LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST_SONG)
			mChildSeperatorType = CHILD_SEPERATOR_ARTIST_ALBUM;
		else
			mChildSeperatorType = CHILD_SEPERATOR_NONE;

		MLog.i("SeperatorType:"+mChildSeperatorType);
	}

	public void setView( IndexedExpandableListView view ){
		mView = view;
	}
	public int getGroupCategoryType(){
		return mGroupCategory;
	}
	public int getChildCategoryType(){
		return mChildCategory;
	}
	/**
	 * Only group category 6 remaps: a group id of -3 gives 34, -4 gives 32 and -5 gives 33, so
	 * group id "-4" returns 32. Other ids and other group categories keep mChildCategory, and a
	 * non-numeric id throws NumberFormatException from Integer.valueOf.
	 */
	public int getChildCategoryByGroupPosition(int groupPosition)
	{
		int adaptorCategory = mChildCategory;
		if(mGroupCategory == 6){
			String groupIDStr = mListInfo.getGroupIDFromCursor(getGroup(groupPosition));

			int groupID = Integer.valueOf(groupIDStr);
			if(groupID == -3){//DRM DB
				adaptorCategory = 34;
			}
			else if(groupID == -4){
				adaptorCategory  = 32;
			}
			else if(groupID == -5){
				adaptorCategory  = 33;
			}
		}

		return adaptorCategory;
	}

	public int getEditMode() {
		return mListInfo.getEditMode();
	}

	public LibraryCategoryInfo getListInfo() {
		return mListInfo;
	}

	/**
	 * This and getCursorPosition are identity mappings, so list positions and cursor positions are
	 * the same here.
	 */
	public int getInternalPosition( int iCursorPosition )
	{
		return iCursorPosition;
	}

	public int getCursorPosition( int iInternalPosition )
	{
		return iInternalPosition;
	}

	public Object getCursorLock(){
		return mCursorLock;
	}

	/**
	 * Category 5 reads bucket_id and category 11 reads _id, both under the lock; online chart
	 * groups parse the client item id, and other categories read _id if the cursor is open and has
	 * that column. A null cursor or missing column falls through to the base id.
	 */
	@Override
	public long getGroupId (int position)
	{
		if( mGroupCategory == 5 ) {
			synchronized(mCursorLock) {
				Cursor cursor = this.getGroup(position);
				if( cursor != null )
					return cursor.getLong(cursor.getColumnIndex("bucket_id"));
			}
		}
		else if( mGroupCategory == 11 ) {
			synchronized(mCursorLock) {
				Cursor cursor = this.getGroup(position);
				if( cursor != null )
					return cursor.getLong(cursor.getColumnIndex("_id"));
			}
		}
		else if(mListInfo.isOnlineChartCategory()){
			Cursor cursor = this.getGroup(position);

			if( cursor != null )
			{
				final String clientItemID = cursor.getString(cursor.getColumnIndex(MusicDBInfo.COLUMN_MM_CLIENT_ITEMID));
				long id = 0;
				try {
					id = Long.valueOf(clientItemID);
				} catch (NumberFormatException e) {

					e.printStackTrace();
					// A non-numeric client item id falls back to the row position, so "abc" at
					// position 3 gives id 3.
					return position;
				}
				return id;
			}
		}
		else {
			Cursor cursor = this.getGroup(position);
			if( cursor != null && !cursor.isClosed() ) {
				int columnIndex = cursor.getColumnIndex( "_id" );
				if ( columnIndex >= 0 )
					return cursor.getLong(columnIndex);
			}
		}

		return super.getGroupId(position);
	}

	@Override
	public View getGroupView (	int position,
								boolean isExpanded,
								View convertView,
								ViewGroup parent )
	{
		// The lock is held across both fetching the group cursor and binding, so the cursor cannot
		// move between the two steps.
		synchronized(mCursorLock){
			Cursor cursor = this.getGroup(position);

			if (cursor == null) {
				throw new IllegalStateException("this should only be called when the cursor is valid");
			}
			if (convertView == null) {
				convertView = newGroupView(mContext, cursor, isExpanded, parent);
			}
			// Must be set before bindGroupView, which reads this tag back; recycled views are
			// re-tagged with their new position.
			convertView.setTag(R.id.TAG_EXPANDABLE_ADAPTER_GROUP_POSITION, Integer.valueOf(position));
			
			bindGroupView(convertView, mContext, cursor, isExpanded);
		}
		return convertView;
	}

	@Override
	protected View newGroupView (	Context context,
									Cursor cursor,
									boolean isExpanded,
									ViewGroup parent )
	{
		View v = null;
		if( ( context != null )&&( cursor != null ) ){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = inflater.inflate(mGroupViewLayoutID, null);
			// View type 0 and adapter type 1 mark group rows; child rows pass 2 and separator rows
			// pass -1.
			onCreatedView( context, v, 0, 1, mListInfo );	// INTERFACE
		}
		return v;
	}

	@Override
	protected void bindGroupView (	View view,
									Context context,
									Cursor cursor,
									boolean isExpanded )
	{
		// A view that was never tagged, because it did not pass through getGroupView, binds as
		// position 0.
		Integer groupPosition = (Integer) view.getTag(R.id.TAG_EXPANDABLE_ADAPTER_GROUP_POSITION);
		onBindView( context, view, cursor, 0, 1, groupPosition != null ? groupPosition.intValue() : 0, mListInfo, isExpanded );	// INTERFACE
	}

	@Override public void onCreatedView( Context context, View v, int iViewType, int iAdapterType, LibraryCategoryInfo listinfo ) { }
	@Override public void onBindView( Context context, View v, Cursor cursor, int iViewType, int iAdapterType, int listposition, LibraryCategoryInfo listinfo, boolean isExpanded ) { }


	////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//
	//							CHILD PART
	//
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected View newChildView (	Context context,
									Cursor cursor,
									boolean isLastChild,
									ViewGroup parent )
	{
		// getChildView never calls this form; it builds rows through the overload that takes the
		// group position.
		return null;
	}

	@Override
	protected void bindChildView (	View view,
									Context context,
									Cursor cursor,
									boolean isLastChild )
	{

	}

	/**
	 * Inflates an album separator row; in edit-selectable mode it shows the checkbox layer and
	 * widens the text's right padding by the checkbox width, so the album name stays clear of the
	 * checkbox.
	 */
	private View newChildAlbumSeperatorView(int iViewType)
	{
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.list_childsubview_album_artist_seperator, null);
		TextView textview = (TextView) v.findViewById(R.id.seperator_text);

		if (mListInfo.isEditSelectableMode())
		{
			v.findViewById(R.id.list_checkbox_layer).setVisibility(View.VISIBLE);

			if (textview != null)
			{
				if( mContext != null ){
					int paddingRight = mContext.getResources().getDimensionPixelSize(R.dimen.ListViewSubViewCheckboxLayoutWidth);

					textview.setPadding(textview.getPaddingLeft(), textview.getPaddingTop(), paddingRight, textview.getPaddingBottom());
				}
			}
		}

		onCreatedView( mContext, v, iViewType, -1, null );	// INTERFACE

		return v;
	}
	/**
	 * Inflates the child layout, whose root must be a ViewGroup or the cast throws, then swaps in
	 * the sub-list state background and indents the row by mLeftPadding.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent, int groupPosition) {

		View v = null;

		if(context != null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = inflater.inflate(mChildViewLayoutID, null);

			ViewGroup vg = (ViewGroup) (v);

			// Padding is captured before the background is replaced, because setting a drawable
			// that has padding can reset the view's padding.
			int padding_rit = vg.getPaddingRight();
			int padding_top = vg.getPaddingTop();
			int padding_bot = vg.getPaddingBottom();


			StateListDrawable sublistChildviewBGDrawable = (StateListDrawable) mResource.getDrawable(R.drawable.list_childview_sublist_layout_bg);
			// setBackground exists only from API 16, so older platforms use the deprecated setter.
			if (Build.VERSION.SDK_INT < 16) {
				vg.setBackgroundDrawable(sublistChildviewBGDrawable);
			}else{
				vg.setBackground(sublistChildviewBGDrawable);
			}
			vg.setPadding(mLeftPadding , padding_top, padding_rit, padding_bot);

			// The shared list info is cloned once with this group's child category; later rows
			// only update its category.
			if ( mChildBindListInfo == null )
				mChildBindListInfo = mListInfo.clone( getChildCategoryByGroupPosition(groupPosition) );
			else {
				mChildBindListInfo.setCategoryType( getChildCategoryByGroupPosition(groupPosition) );
			}

			onCreatedView( context, v, 0, 2, mChildBindListInfo );	// INTERFACE
		}
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View v = null;

		// Separator rows are handled before the lock is taken and never reach onBindView; their
		// text is just the album column.
		if (mChildSeperatorType == CHILD_SEPERATOR_ARTIST_ALBUM)
		{
			int iViewType = getChildType( groupPosition, childPosition );

			if( iViewType == 1 )
			{
				// Reusing convertView is valid because getChildType reports separators as their
				// own view type, so the list only hands back a separator view here.
				if( convertView != null ) {
					v = convertView;
					v.clearAnimation();
				}
				else{
					v = newChildAlbumSeperatorView( iViewType );
				}

				if (v == null)
					return null;

				// Gives the row a position-based id, so child 0 gets id 10.
				v.setId( childPosition + 10);

				TextView textview = (TextView) v.findViewById(R.id.seperator_text);
				Cursor cursor = getChild(groupPosition, childPosition);

				if (textview != null)
				{
					String album = cursor.getString(cursor.getColumnIndex("album"));

					textview.setText(album);
					textview.setTextColor( mContext.getResources().getColor(R.color.listview_indexed_seperator_text_color) );
				}

				return v;
			}
		}

		synchronized(mCursorLock){
			Cursor cursor = getChild( groupPosition, childPosition );

			// A missing child cursor is logged and still yields an inflated or recycled view, but
			// it is left unbound.
			if (cursor == null) {
				MLog.e("===========================================================");
				MLog.e("[ERROR]_this should only be called when the cursor is valid");
				MLog.e("[ERROR]_this should only be called when the cursor is valid");
				MLog.e("===========================================================");

				if( convertView == null )
					v = newChildView(mContext, cursor, isLastChild, parent, groupPosition);
				else
					v = convertView;
			}
			else{
				if( convertView == null )
					v = newChildView(mContext, cursor, isLastChild, parent, groupPosition);
				else
					v = convertView;
				
				// Reset before every bind, because the shared list info may still carry the
				// category of another group.
				mChildBindListInfo.setCategoryType( getChildCategoryByGroupPosition(groupPosition) );
				onBindView( mContext, v, cursor, 0, 2, groupPosition, mChildBindListInfo, false );	// INTERFACE
			}
		}
		return v;
	}


	/**
	 * Given albums A, A, B, the output rows are separator A, song 0, song 1, separator B, song 2.
	 * Separator rows have seperator_type -100, _id -1 and cursor_position -1, with other columns
	 * copied from the run's first song. Song rows have seperator_type 0 and cursor_position set to
	 * their original index. A null input returns null.
	 */
	protected static Cursor buildNewCursor(Cursor orgCursor) {
		/* Copies the rows and inserts a separator row before each run of rows
		 * that share the same album.
		 */
		Cursor c = null;
		// Starting from the empty string, the first row gets a separator unless its album is
		// itself the empty string.
		String oldAlbum = "";
		if(orgCursor != null ) {
			MLog.i("buildNewCursor");
			String[] oldcol = orgCursor.getColumnNames();
			String[] col = new String[oldcol.length + 2];
			int itemIdx = 0;
			
			for(itemIdx = 0; itemIdx < oldcol.length;itemIdx++)
				col[itemIdx] = oldcol[itemIdx];

			col[itemIdx+0] = "seperator_type";
			col[itemIdx+1] = "cursor_position";

			ArrayList<ArrayList<Object>> artistBlockRecords = new ArrayList<ArrayList<Object>>();

			// Moves the source cursor through every row, leaving it on the last one.
			for(int i = 0; i < orgCursor.getCount(); i++){

				ArrayList<Object> seperatorItem = new ArrayList<Object>();
				ArrayList<Object> childReocrd = new ArrayList<Object>();

				orgCursor.moveToPosition(i);
				String currentAlbum = orgCursor.getString(orgCursor.getColumnIndex("album"));

				MLog.i("buildNewCursor: currentAlbum"+currentAlbum+" oldAlbum:"+oldAlbum);

				// Null-safe comparison: a run of null albums starts one separator and then stays
				// together.
				if(oldAlbum == null ? currentAlbum != null : !oldAlbum.equals(currentAlbum)){
					oldAlbum = currentAlbum;
					/* sperator info */
					for(int j = 0; j < col.length;j++)
					{
						if(col[j].equals("album"))
							seperatorItem.add(oldAlbum);
						else if (col[j].equals("_id"))
							seperatorItem.add(-1);
						else if(col[j].equals("seperator_type"))
							seperatorItem.add(-100);
						else if (col[j].equals("cursor_position"))
							seperatorItem.add(-1);
						else if(MusicDBInfo.isColumnInteger(col[j]))
							seperatorItem.add(orgCursor.getInt(orgCursor.getColumnIndex(col[j])));
						else if(MusicDBInfo.isColumnLong(col[j]))
							seperatorItem.add(orgCursor.getLong(orgCursor.getColumnIndex(col[j])));
						else
							seperatorItem.add(orgCursor.getString(orgCursor.getColumnIndex(col[j])));
					}
					artistBlockRecords.add(seperatorItem);
				}

				/* artist's albums */
				for(int j = 0; j < col.length;j++)
				{
					if(col[j].equals("seperator_type"))
						childReocrd.add(0);
					else if(col[j].equals("cursor_position"))
						childReocrd.add(i);
					else if(MusicDBInfo.isColumnInteger(col[j]))
						childReocrd.add(orgCursor.getInt(orgCursor.getColumnIndex(col[j])));
					else if(MusicDBInfo.isColumnLong(col[j]))
						childReocrd.add(orgCursor.getLong(orgCursor.getColumnIndex(col[j])));
					else
						childReocrd.add(orgCursor.getString(orgCursor.getColumnIndex(col[j])));
				}
				artistBlockRecords.add(childReocrd);

			}
			MLog.v("build album seperator finish");

			c = new ArrayListCursor(col, artistBlockRecords);
		}

		return c;
	}

	/**
	 * Runs the child query off the calling thread; in separator mode it returns the rebuilt copy
	 * and closes the queried cursor.
	 */
	public static class AsyncTaskChildQuery implements Callable<Cursor> {
		MusicDBManager mDBInterface;
		int mChildCategory;
		int mEditMode;
		int mSearchMode;
		String mGroupID;
		int mSeperatorType;

		public AsyncTaskChildQuery(MusicDBManager dbInterface, int seperatorType, int iChildCategory, int iEditMode, int iSearchMode, String groupID) {
			super();
			mChildCategory = iChildCategory;
			mEditMode = iEditMode;
			mSearchMode = iSearchMode;
			mGroupID = groupID;
			mDBInterface = dbInterface;
			mSeperatorType = seperatorType;
		}

		@Override
		public Cursor call() {
			Cursor cursor1 = mDBInterface.queryList(mChildCategory, mEditMode, mSearchMode, mGroupID, true);
			Cursor cursor2 = cursor1;

			if (mSeperatorType == CHILD_SEPERATOR_ARTIST_ALBUM) {
				cursor2 = buildNewCursor(cursor1);
				
				if( cursor1 != null ) {
					cursor1.close();
				}
			}

			return cursor2;
		}

	}

	/**
	 * Special group ids change the query: -3 gives category 34 with an empty filter, -4 gives 32
	 * with filter "2", and -5 gives 33 keeping the id as filter. Other ids query mChildCategory
	 * filtered by the group id. The search mode is always -1.
	 */
	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor)
	{
		int queryCategory = mChildCategory;
		String groupIDStr = "";
		synchronized(mCursorLock){
			groupIDStr = mListInfo.getGroupIDFromCursor(groupCursor);
			MLog.i(TAG,"getChildrenCursor groupID:" + groupIDStr + " groupCursor position" + groupCursor.getPosition());
		}
		// A non-numeric group id throws NumberFormatException here, before any query is submitted.
		int groupID = Integer.valueOf(groupIDStr);
		String groubByFilterString = groupIDStr;

		if(groupID == -3) {// DRM
			queryCategory = 34;
			groubByFilterString = "";
		} else if (groupID == -4) {// Recent Playlist
			queryCategory = 32;
			groubByFilterString = String.valueOf(2);
		} else if (groupID == -5) {// Recently played
			queryCategory = 33;
		}

		//Start Query on Executor
		Future<Cursor> mChildCursorQuery = null;
		Cursor cursor = null;
		mChildCursorQuery = ExecutorServiceAllocHelper.getExecutor().submit(new AsyncTaskChildQuery(mDBInterface, mChildSeperatorType, queryCategory, mListInfo.getEditMode(),
																					-1, groubByFilterString));
		try {
			// Blocks until the executor finishes; interruption or a failure in the query leaves
			// the result null.
			cursor = mChildCursorQuery.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return cursor;
	}

	@Override
	public void setChildrenCursor(int groupPosition, Cursor childrenCursor)
	{
		Cursor cursor = childrenCursor;
		if(mChildSeperatorType == CHILD_SEPERATOR_ARTIST_ALBUM){
			// Cursors handed in from outside get separator rows added, and the original is closed
			// once its rows have been copied.
			cursor = buildNewCursor(childrenCursor);
			if(childrenCursor != null)
				childrenCursor.close();
		}

		super.setChildrenCursor(groupPosition, cursor);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		boolean bSelectable = true;
		// Album separator rows cannot be selected; every other child row can.
		if ( mChildSeperatorType ==  CHILD_SEPERATOR_ARTIST_ALBUM ) {
			if ( getChildType( groupPosition, childPosition ) == 1 )
				bSelectable = false;
		}
		return bSelectable;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return super.getChildrenCount(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		synchronized(mCursorLock){
			Cursor mChildCursor =this.getChild(groupPosition, childPosition);
			// Category 36 children take their id from fileID and all others from _id, so separator
			// rows report -1.
			if( mChildCategory == 36 ){
				if( mChildCursor != null )
				{
					return mChildCursor.getLong( mChildCursor.getColumnIndex("fileID") );
				}
			}
			else if( mChildCursor != null )
			{
				return mChildCursor.getLong( mChildCursor.getColumnIndex("_id") );
			}
		}
		return super.getChildId(groupPosition, childPosition);
	}

	@Override
	public int getChildType(int groupPosition, int childPosition)
	{
		int iReturn = 0;
		if ( mChildSeperatorType == CHILD_SEPERATOR_ARTIST_ALBUM )
		{
			Cursor cursor = getChild( groupPosition, childPosition );
			int iSeperatorType = MusicDBInfo.getCursorInt( cursor, "seperator_type" );

			// -100 is the marker that buildNewCursor writes into separator rows.
			if ( iSeperatorType == -100 )
				iReturn = 1;
			else
				iReturn = 0;	// Normal child type
		}
		else
		{
			iReturn = 0; // Normal CHILD_TYPE
		}

		return iReturn;
	}

	@Override
	public int getChildTypeCount()
	{
		int iTypeCount = 1;
		// Two view types in separator mode keep separator and song rows from being recycled into
		// each other.
		if ( mChildSeperatorType == CHILD_SEPERATOR_ARTIST_ALBUM )
		{
			iTypeCount = 2;
		}

		return iTypeCount;
	}
}
