/*
 * Presents a cursor of tracks as a flat list in which a header row comes before each run of rows
 * sharing an album. buildNewCursor mirrors the cursor into mInternalList, where header entries
 * carry cursor_position -1 and track entries carry their cursor index. getCount, getItemViewType,
 * getItem and getItemId all read that list, so changeCursor, notifyDataSetChanged and
 * onContentChanged rebuild it whenever the cursor or its data changes. Track views are created and
 * bound through the MusicAdapterHandler, while header views are filled here, all under a lock
 * object shared with the caller.
 */
package com.almero.app.music.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.Hashtable;

public class MusicArtistAlbumAdapter extends CursorAdapter implements AdapterUtil.AdapterHandlerInterface, AdapterUtil.AdapterCommon {
	
	static final String TAG = "VMusicAdapterTag";
	/**
	 * Caller-supplied lock shared with code outside the adapter; every override that touches the
	 * cursor or mInternalList synchronizes on it, so it must not be null.
	 */
	Object mCursorLock = null;
	protected Context mContext = null;
	/**
	 * Layout inflated for track rows, chosen by AdapterUtil from the list info; changeListInfo
	 * recomputes it, but views already inflated keep their old layout.
	 */
	int mChildResID=0;
	protected Resources mResource;
	LibraryCategoryInfo mListInfo;
	AbsListView mListView;
	private MusicAdapterHandler mHandler;
	
	/**
	 * One entry per displayed row, headers included: column values plus seperator_type (-100 for
	 * headers, 0 for tracks) and cursor_position (-1 for headers, the cursor row otherwise).
	 */
	ArrayList<Hashtable<String, Object> > mInternalList = new ArrayList<Hashtable<String, Object> >();

	public MusicArtistAlbumAdapter(Context context, MusicAdapterHandler Handler, LibraryCategoryInfo listInfo, Object cursorLock,
								 boolean autoRequery) {
		
		// No cursor is given to the base class, so no rows appear until changeCursor builds
		// mInternalList.
		super(context, null, autoRequery);
		mContext = context;
		mResource =  mContext.getResources();
		mListInfo = listInfo.clone();
		mHandler = Handler;
		mCursorLock = cursorLock;
		
		// The constructor always passes true for the child-view flag, while changeListInfo takes
		// it from its caller.
		mChildResID = AdapterUtil.getListLayoutResourceID(mListInfo,true);
		MLog.v(TAG, "ResID:" + mChildResID + " mListInfo:" + mListInfo);
	}

	public void changeListInfo(LibraryCategoryInfo newListInfo, boolean expadableListChildView) {
		mListInfo = newListInfo;
		mChildResID = AdapterUtil.getListLayoutResourceID(mListInfo, expadableListChildView);
		MLog.v(TAG, "changeListInfo mChildResID:" + mChildResID + " mListInfo:" + mListInfo);
	}
	public void setView(ListView view) {
		mListView = view;
	}
	
	public void setView(GridView view) {
		mListView = view;
	}
	
	public void clearAll(){
		mResource = null;
	}

	public int getCategoryType() {
		return mListInfo.getCategoryType();
	}

	public int getEditMode() {
		return mListInfo.getEditMode();
	}
	
	public LibraryCategoryInfo getListInfo(){
		return mListInfo;
	}
	
	public Object getCursorLock() {
		return mCursorLock;
	}

	@Override
	public void onCreatedView(Context context, View view, int viewType, int parentPosition, LibraryCategoryInfo listInfo) {
		mHandler.onCreatedView(context, view, viewType, parentPosition, listInfo);
	}	
	@Override
	public void onBindView(Context context, View view, Cursor cursor, int viewType, int position, LibraryCategoryInfo listInfo, boolean isDirty) {
		mHandler.onBindView(context, view, cursor, viewType, position, listInfo, isDirty);
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds the map from the current cursor before observers are told, so the count they
		// read matches it; a null or closed cursor leaves the previous map in place.
		synchronized (mCursorLock) {
			Cursor cursor = getCursor();
			if (cursor != null && !cursor.isClosed()) {
				buildNewCursor(cursor);	
			}
			super.notifyDataSetChanged();
			
		}
	}

	@Override
	protected void onContentChanged() {
		// Runs when the cursor's content changes; the same rebuild keeps the headers in step with
		// the new data.
		synchronized (mCursorLock) {
			Cursor cursor = getCursor();
			if (cursor != null && !cursor.isClosed()) {
				buildNewCursor(cursor);
	        }
			super.onContentChanged();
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
			// The map is built from the incoming cursor before the base class swaps it in, so it
			// already matches when observers are notified; a null cursor empties it.
			buildNewCursor(cursor);
			super.changeCursor(cursor);
		}
	}

	
	/**
	 * Reads every listed column of the current row as a string; null values are skipped because
	 * Hashtable rejects them, so a missing key means the column was null.
	 */
	public static Hashtable<String, Object> convertCursorToHashtable(Cursor cursor, String[] collums) {

		Hashtable<String, Object> item = new Hashtable<String, Object>();
		for(String col : collums) {
			String value = cursor.getString(cursor.getColumnIndex(col));
			if (value != null) {
				item.put(col, value);
			}
		}

		return item;
	}

	// Builds the internal list, inserting an album header row before each new album
	protected void buildNewCursor(Cursor cursor) {
		
		// oldAlbum starts empty, and null albums are treated as empty, so a first row with no
		// album gets no header.
		String currentAlbum = "";
		String oldAlbum = "";
		Hashtable<String, Object>	item = null;
		
		mInternalList.clear();
		
		if(cursor != null) {
			MLog.i("buildNewCursor");
		    
	    	String[]  szCol = cursor.getColumnNames();
			
			for(int i=0;i<cursor.getCount();i++) {
				cursor.moveToPosition(i);
				currentAlbum = cursor.getString(cursor.getColumnIndex("album")); 
				
				if (currentAlbum == null) {
					currentAlbum = "";
				}
				// Headers mark changes between consecutive rows only: albums A, A, B give [header
				// A, row 0, row 1, header B, row 2], and an album that reappears later gets
				// another header.
				if(!oldAlbum.equals(currentAlbum)) {
					MLog.i("makeHeader: currentAlbum"+ currentAlbum);
					item = new Hashtable<String, Object>();
					oldAlbum = currentAlbum;
					item.put("album", oldAlbum);
					item.put("_id", -1);
					item.put("seperator_type", -100);
					item.put("cursor_position", -1);
					mInternalList.add(item);
				}
				
				item = convertCursorToHashtable(cursor, szCol);
				item.put("seperator_type", 0);
				item.put("cursor_position", i);
				mInternalList.add(item);				
			}
			MLog.v("build album seperator finish");
		}
	}

	/**
	 * Maps a list index to its cursor row; negative indexes, indexes past the end and header
	 * entries all give -1. In the A, A, B example, index 3 gives -1 and index 4 gives 2.
	 */
	public int getCursorPosition(int iInternalPosition) {
		Hashtable<String, Object> item =null;
		int pos = -1;
		if (0>iInternalPosition) {
			return pos;
		}
		synchronized (mCursorLock) {
	 		if(iInternalPosition<mInternalList.size()) {
				item =  mInternalList.get(iInternalPosition);
				if (item != null) {
					pos = (Integer) item.get("cursor_position");
				}
	 		}
		}
		return pos;
	}	
	

	/**
	 * Track rows are set up through the handler with the list info, and header rows with parent
	 * position -1 and no list info.
	 */
	private View newView(int viewType) {
		
		LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
		
		switch (viewType) {
			case 0:

				v = vi.inflate(mChildResID, null);
				onCreatedView(mContext, v, viewType, 0,mListInfo);
				
				break;
	
			case 1: // list seperator
				
				v= vi.inflate(R.layout.list_childsubview_album_artist_seperator, null);
				// In selectable edit mode the checkbox layer is shown and the header text gets
				// right padding equal to the checkbox width, so the two do not overlap.
				if(mListInfo.isEditSelectableMode()){
					View checkboxLayer = v.findViewById(R.id.list_checkbox_layer);
					checkboxLayer.setVisibility(View.VISIBLE);
					TextView seperator = (TextView)v.findViewById(R.id.seperator_text);
		    		if(seperator != null && mContext != null){
		    			int sideMenuWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ListViewSubViewCheckboxLayoutWidth);
		    			seperator.setPadding(seperator.getPaddingLeft(), seperator.getPaddingTop(), sideMenuWidth, seperator.getPaddingBottom());		    			
		    		}
				}
				onCreatedView(mContext, v, viewType, -1,null);
				
				break;
		}

		return v;
	}

	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// ListView recycles views by this type, and getViewTypeCount reports two, so a convertView
		// already has the right layout.
		int WantViewType = getItemViewType(position);
		View view = null;
		Cursor cursor = null;
		int iMap = -1;
		
		if (convertView != null) {
			view = convertView;
			view.clearAnimation();
		} else {
			view = newView(WantViewType);
		}
		if (view == null) {
			view = null;
		} else {
			view.setId(position+10);
			switch (WantViewType) {
			case 0:	
				synchronized (mCursorLock) {
					cursor = getCursor();
					// The list index is translated to the cursor row before moving; the bind call
					// gets 0 as its position, not the list index.
					iMap = getCursorPosition(position);
					if ( cursor.moveToPosition(iMap) ) {
						onBindView(mContext, view, cursor, WantViewType, 0, mListInfo, false);
					}
				}				
				break;

			case 1: //create header separator
				TextView text = (TextView)view.findViewById(R.id.seperator_text);
				if(text != null) {
					String headerString = (String)mInternalList.get(position).get("album");
					text.setText(headerString);
					text.setTextColor(mContext.getResources().getColor(R.color.listview_indexed_seperator_text_color));
				}

				break;
			}
		}
		
		return view;
	}

	@Override
	public int getCount() {
		
		return mInternalList.size();
	}
	

	@Override
	public long getItemId(int iInternalPosition) {
		// Headers report id -1; track rows report the base class's id for the mapped cursor row.
		int cursorPos = getCursorPosition(iInternalPosition);		
		if(cursorPos<0) return -1;
	    else return super.getItemId(cursorPos);
	}
	
	@Override
	public Object getItem(int iInternalPosition) {
		// Headers have no cursor row, so they return null.
		int cursorPos = getCursorPosition(iInternalPosition);		
		if(cursorPos<0) return null;
	    else return super.getItem(cursorPos);
	}

	@Override
	public int getItemViewType(int iInternalPosition) {

		int seperatorType=0; //default 
		synchronized (mCursorLock) {
			// Header entries (seperator_type -100) become view type 1 and all others type 0; the
			// index must lie within mInternalList because get is not range-checked.
			Hashtable<String, Object> item =  mInternalList.get(iInternalPosition);
			if(item != null) {
				seperatorType = (Integer)item.get("seperator_type");
			}
			return (seperatorType == -100 ? 1:0);
		}

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be selected or clicked; track rows can.
		int viewType = getItemViewType(position);
		switch (viewType) {
		case 0:
			return true;
		case 1:
			return false;
		default:
			return true;
		}
	}


	/**
	 * getView here never calls these hooks; rows are built by the private newView(int) instead.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	
}
