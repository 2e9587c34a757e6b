/*
 * Lists cursor rows with header rows inserted ahead of groups, where the grouping comes from the
 * "similar_type" column. Whenever the cursor or data changes, buildIndexBarInformation rebuilds
 * mInternalList, a flat list in which header entries carry cursor position -1 and data entries
 * carry their cursor row index. getCount, getItemViewType, getItem and getView all read that list
 * to decide whether a list position is a header (type 1) or a cursor row (type 0). Views are
 * inflated and bound through AdapterBindHelper. List and cursor access is synchronized on the lock
 * object passed in by the caller, and the same object is handed to the helper and exposed through
 * cmGetCursorLock.
 */
package com.almero.app.music.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.helper.AdapterBindHelper;
import com.almero.app.music.list.adapter.helper.IndexSeparatorHelper;
import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.list.fragment.IFragmentCommonCallback;
import com.almero.app.music.list.module.QuerySimilartySort;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.Hashtable;

public class SeparaterSimilarityCursorAdapter extends CursorAdapter implements IAdapterCommon
{
	
	/**
	 * Layout inflated for data rows (view type 0); header rows use a fixed separator layout.
	 */
	int mLayoutResId = 0;	

	/**
	 * Must be non-null, since every synchronized block here locks on it.
	 */
	Object mCursorLock;
	PageInfoType mPageInfo;
	AdapterBindHelper mAdapterBinderHelper;
	protected Context mContext = null;
	LayoutInflater mViewInflater;
	/**
	 * One entry per displayed row, indexed by list position; CURSOR_POSITION in each entry links
	 * it back to the cursor.
	 */
	ArrayList<Hashtable<String, Object>> mInternalList = new ArrayList<Hashtable<String, Object>>();
	
	protected static final String CURSOR_POSITION = "cursor_position";
	
	public SeparaterSimilarityCursorAdapter(Context context, PageInfoType pageInfo, int iResId, IFragmentCommon iface, IFragmentCommonCallback imenuIface, Object syncObject )
	{
		// Starts with no cursor and no auto-requery; rows only appear after changeCursor supplies
		// a cursor.
		super(context, null, false);
		mContext = context;
		mPageInfo = pageInfo;
		mCursorLock = syncObject;
		mLayoutResId = iResId;
		mAdapterBinderHelper = new AdapterBindHelper(context, pageInfo, iface, imenuIface, syncObject);
		mViewInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	/**
	 * getView does all inflating and binding itself, so this CursorAdapter hook and newView below
	 * are left empty.
	 */
	@Override
	public  void bindView(View view, Context context, Cursor cursor){}
	
	@Override
	public  View newView(Context context, Cursor cursor, ViewGroup parent){return null;}	
	
	@Override
	public void notifyDataSetChanged()
	{
		MLog.i("notifyDataSetChanged");
		// The list is rebuilt before super notifies observers, so getCount matches the cursor they
		// re-read; a closed cursor keeps the previous list.
		synchronized(mCursorLock)
		{
			Cursor cursor = this.getCursor();
			if(cursor != null)
			{
				if( !cursor.isClosed() )
				{
					buildIndexBarInformation( cursor );
				}
			}			
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetInvalidated()
	{
		MLog.i("notifyDataSetInvalidated");
		synchronized(mCursorLock)
		{
			super.notifyDataSetInvalidated();
		}
	}
	
	@Override
	public void changeCursor(Cursor cursor)
	{
		synchronized(mCursorLock)
		{
			// Built before the swap so the count is ready; super.changeCursor then reports through
			// the overridden notifyDataSetChanged, which rebuilds again from the new cursor.
			buildIndexBarInformation( cursor );

			super.changeCursor(cursor);
		}
	}
//------------------------------------------------------------------------------------------------------------------------------------------------------
	
	// Builds the internal list: a separator row is inserted before the rows of similar type 1 and 3
	protected void buildIndexBarInformation(Cursor cursor)
	{
		synchronized(mCursorLock)
		{
			mInternalList.clear();
			if( cursor != null )
			{
				String[] cols = cursor.getColumnNames();
				mInternalList.clear();
				// Example: rows with similar_type 1,2,3,2 give six entries with cursor positions
				// -1,0,1,-1,2,3: a header titled from row 0, then rows 0 and 1, an "ETC" header,
				// then rows 2 and 3.
				for(int i = 0; i < cursor.getCount(); i++)
				{
					// Leaves the cursor on its last row, so callers must reposition it before
					// reading.
					cursor.moveToPosition(i);
					int iSimilarID = CursorUtils.getCursorInt(cursor, "similar_type" );
				
					if( iSimilarID == 1 )
					{
						Hashtable<String, Object> hash = new Hashtable<String, Object>();
					
						hash.put( "_id", -1);
						// A type 1 header keeps its real id and the row's own title, while a type
						// 3 header gets id -1 and the fixed title "ETC".
						hash.put( "similar_id", iSimilarID );
						hash.put( "similar_title", CursorUtils.getCursorString(cursor, "similar_title") );
						hash.put( CURSOR_POSITION, -1);
						
						mInternalList.add(hash);
					}
					else if( iSimilarID == 3 )
					{
						Hashtable<String, Object> hash = new Hashtable<String, Object>();
					
						hash.put( "_id", -1);
						hash.put( "similar_id", -1 );
						hash.put( "similar_title", "ETC" );
						hash.put( CURSOR_POSITION, -1);
						
						mInternalList.add(hash);
					}
					Hashtable<String, Object> hash = QuerySimilartySort.convertCursorToHashtable(cursor, cols);
					hash.put( CURSOR_POSITION, i );
					mInternalList.add(hash);
				}
			}
		}
	}
	
	/**
	 * Returns -1 for header entries and for negative positions; a position at or past getCount
	 * throws from ArrayList.get.
	 */
	public int getCursorPosition(int iInternalPosition)
	{
		int iCursorPosition = -1;
		if( iInternalPosition >= 0 )
		{
			synchronized(mCursorLock)
			{
				Hashtable<String,Object> table = mInternalList.get(iInternalPosition);
				if( table != null)
				{
					// Unboxes the Integer stored under CURSOR_POSITION; every entry built above
					// sets that key.
					iCursorPosition = (Integer) table.get( CURSOR_POSITION );
				}
			}
		}
		return iCursorPosition;
	}
	
//------------------------------------------------------------------------------------------------------------------------------------------------------	
	private View newView( int iViewType )
	{
		View view = null;
		
		// Type 0 is a data row and type 1 a header, matching getItemViewType; any other value
		// returns null.
		switch(iViewType)
		{
			case 0:
				view = mViewInflater.inflate(mLayoutResId, null);
			 	mAdapterBinderHelper.newView(view, AdapterViewType.NORMAL_VIEW, AdapterBindType.SEPARATER_SIMILARIRTY, mPageInfo);
				break;
				
			case 1:
				
				view = mViewInflater.inflate(R.layout.list_adapterview_subview_separater_index, null);
				mAdapterBinderHelper.newView(view, AdapterViewType.SEPARATER_VIEW, AdapterBindType.SEPARATER_SIMILARIRTY, mPageInfo);
			 	break;
			 	
			default:
				break;
		}
		
		return view;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View resultView;
		synchronized(mCursorLock)
		{
			int iViewType = this.getItemViewType(position);	
			// Reusing convertView is safe because getViewTypeCount reports 2, so the list only
			// recycles a view of the same type.
			if( view != null )
			{
				resultView = view;							
				resultView.clearAnimation();
			}
			else
			{
				resultView = newView(iViewType);
			}

			if( resultView == null )
			{
				resultView = null;
			}
			else
			{
				switch(iViewType)
				{
					case 0:
						synchronized(mCursorLock)
						{
							Cursor cursor = this.getCursor();
							int iMap = getCursorPosition( position );
							// If the cursor cannot reach the mapped row, the view is returned with
							// its previous contents.
							if( true == cursor.moveToPosition(iMap))
							{
								mAdapterBinderHelper.bindView(resultView, cursor, AdapterViewType.NORMAL_VIEW, AdapterBindType.SEPARATER_SIMILARIRTY, mPageInfo);
							}
						}
						break;
						
					case 1:
						TextView titleText = (TextView) resultView.findViewById(R.id.seperator_text);
				        if ( null != titleText )				        	
				        {      	
				        	// Header text comes from the stored hashtable, not the cursor, so it
				        	// stays valid while the cursor sits on another row.
				        	String headerString = (String)mInternalList.get(position).get("similar_title");
				        	titleText.setText(headerString);
				        	titleText.setTextColor(mContext.getResources().getColor(R.color.listview_indexed_seperator_text_color));				        	
				        	mAdapterBinderHelper.bindView(resultView, null, AdapterViewType.SEPARATER_VIEW, AdapterBindType.SEPARATER_SIMILARIRTY, mPageInfo);
				        }						
						break;
						
					default:
						break;
				}
			}
		}
		return resultView;
	}
//------------------------------------------------------------------------------------------------------------------------------------------------------	
	@Override
	public int getCount()
	{
		return mInternalList.size();	
	}
	
	@Override
	public Object getItem(int internalPosition)
	{
		int iCursorPosition = getCursorPosition(internalPosition);
		// For data rows CursorAdapter.getItem returns the cursor moved to that row; headers yield
		// null.
		return iCursorPosition >= 0? super.getItem(iCursorPosition): null;
	}	

	@Override
	public int getItemViewType (int iInternalPosition)
	{
		int iCursorPosition = getCursorPosition(iInternalPosition);
		// Being a header is defined solely by the stored position being negative.
		return ( iCursorPosition >= 0) ? 0 : 1;
	}
	
	@Override
	public  int getViewTypeCount ()
	{
		return 2;	
	}

	@Override
	public  boolean areAllItemsEnabled ()
	{
		// Reported false because header rows are disabled by isEnabled below.
		return false;

	}
	
	@Override
	public  boolean isEnabled (int position)
	{
		boolean Enable = true;
		
		// Header rows (type 1) are disabled so they cannot be selected or clicked; all others stay
		// enabled.
		switch (getItemViewType(position))
		{
			case 1:
				Enable = false;
				break;
		}
		return Enable;
	}
//	------------------------------------------------------------------------------------------------------------------------------------------------------		
	//--------------------------------------------------------------------------------------------CustomInterface
	public void cmChangeCursor(Cursor cursor){changeCursor(cursor);}
	public PageInfoType cmGetPageInfo(){return mPageInfo;}
	public void cmSetPageInfo( PageInfoType pageInfo){mPageInfo = pageInfo;}
	/**
	 * Converts the 0/1 type to an AdapterViewType by ordinal.
	 */
	public AdapterViewType cmGetViewType(int viewPosition){ return AdapterViewType.fromOrdinal(getItemViewType(viewPosition));}
	public Cursor cmGetCursor(){return getCursor();}
	public Object cmGetCursorLock(){return mCursorLock;}	
	public int cmGetViewPosition(int internalPosition) {throw new IllegalArgumentException("필요 없어서 미구현, 필요하면 구현 필요."); };
	public int cmGetItemPosition(int internalPosition){ return getCursorPosition( internalPosition );}; // 실제 뿌려진 Item의 위치를 가져옵니다.
	/**
	 * Counts cursor rows only, excluding headers, unlike cmGetCount; returns -1 when there is no
	 * cursor.
	 */
	public int cmGetItemCount(){ return getCursor() == null ? -1:getCursor().getCount(); };
	public int cmGetCount(){ return getCount();}
	public void cmNotifyDataSetChanged(){notifyDataSetChanged();}
	public Cursor cmGetItem(int viewPosition){return (Cursor)getItem(viewPosition);}
	/**
	 * After this getCount is 0 until the next rebuild, and newView can no longer inflate.
	 */
	public void cmClearAll( ){ mInternalList.clear(); mViewInflater = null; }
	
	@Override
	public void cmResetIndexbarPosition()
	{		
	}
	
	@Override
	public Indexbar cmGetIndexBar()
	{
		// This adapter provides no index bar; callers receive null.
		return null;
	}
	
	@Override
	public IndexSeparatorHelper cmGetIndexSeperaterHelper()
	{
		// No separator helper is kept here, so null is returned.
		return null;
	}
	
}
