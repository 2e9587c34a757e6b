/*
 * Shows a similarity-ordered cursor as a flat list, with a header row inserted before each row
 * whose similar_type is 1 or 3. buildIndexBarInformation mirrors the cursor into mInternalList;
 * header entries carry CURSOR_POSITION -1 and data entries carry their cursor index. getCount,
 * getItem, getItemViewType and isEnabled all read that list, which changeCursor and
 * notifyDataSetChanged rebuild under the shared cursor lock. Header views are built and labelled
 * here, while data rows go through the base class's callbacks and then the MusicAdapterHandler.
 */
package com.almero.app.music.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MusicSimilartySort;

import java.util.ArrayList;
import java.util.Hashtable;

public class MusicSimilarityAdapter  extends NormalCursorAdapter {
	
	private MusicAdapterHandler mHandler;
	/**
	 * Map key that holds the cursor row for data entries and -1 for header entries.
	 */
	protected static final String CURSOR_POSITION = "cursor_position";
	/**
	 * One entry per displayed row; header entries hold _id -1, similar_id and similar_title, and
	 * data entries hold the row's columns from MusicSimilartySort plus CURSOR_POSITION.
	 */
	ArrayList<Hashtable<String, Object> > mInternalList = new ArrayList<Hashtable<String, Object> >();

	public MusicSimilarityAdapter(Context context, MusicAdapterHandler Handler,
									LibraryCategoryInfo listInfo, Object cursorLock) {
		
		super(context, listInfo, true, cursorLock);
		MLog.d("VMusicAdapterTag", "MusicSimilarityAdapter");
		mHandler = Handler;
	}
	
	public MusicSimilarityAdapter(Context context, MusicAdapterHandler Handler,
									LibraryCategoryInfo listInfo, boolean autoRequery, Object cursorLock) {
		
		super(context, listInfo, autoRequery, cursorLock);
		MLog.d("VMusicAdapterTag", "MusicSimilarityAdapter");
		mHandler = Handler;
	}

	@Override
	public void onCreatedView(Context context, View view, int viewType, int parentPosition, LibraryCategoryInfo listInfo) {
		super.onCreatedView(context, view, viewType, parentPosition, listInfo);
		mHandler.onCreatedView(context, view, viewType, parentPosition, listInfo);
	}	
	
	@Override
	public void onBindView(Context context, View view, Cursor cursor, int viewType, int parentPosition, LibraryCategoryInfo listInfo, boolean isDirty) {
		super.onBindView(context, view, cursor, viewType, parentPosition, listInfo, isDirty);
		mHandler.onBindView(context, view, cursor, viewType, parentPosition, listInfo, isDirty);
	}

	@Override
	public void notifyDataSetChanged() {
		synchronized (mCursorLock) {
			Cursor cursor = getCursor();
			// A null or closed cursor skips the rebuild and leaves the previous map in place.
			if (cursor != null && !cursor.isClosed()) {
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
			// The map is rebuilt before the cursor is swapped in; a null cursor leaves it empty.
			buildIndexBarInformation(cursor);
			super.changeCursor(cursor);
		}
	}

	// Builds the internal list, inserting header rows before similarity type 1 and 3 entries
	protected void buildIndexBarInformation(Cursor cursor) { 

		mInternalList.clear();
		if (cursor != null) {
			Hashtable<String, Object> item = null;
	    	String[]  columnNames = cursor.getColumnNames();

	    	for(int iCursorPosition=0;iCursorPosition<cursor.getCount();iCursorPosition++) {
				cursor.moveToPosition(iCursorPosition);
				
				int similarID = MusicDBInfo.getCursorInt(cursor, "similar_type");
				
				// A header is added for every row of type 1 or 3, not only when the value changes:
				// types 1, 2, 3, 2 give [header, row 0, row 1, header, row 2, row 3], six entries.
				if(similarID == 1) {
					item = new Hashtable<String, Object>();
					item.put("_id", -1);
					item.put("similar_id", similarID);
					// A type-1 header is labelled with that same row's similar_title.
					item.put("similar_title", MusicDBInfo.getCursorString(cursor,"similar_title"));
					item.put(CURSOR_POSITION, -1);
					mInternalList.add(item);
				}else if(similarID == 3) {
					item = new Hashtable<String, Object>();
					item.put("_id", -1);
					item.put("similar_id", -1);
					// A type-3 header uses the fixed label "ETC" and similar_id -1, whatever the
					// row holds.
					item.put("similar_title", "ETC");
					item.put(CURSOR_POSITION, -1);
					mInternalList.add(item);
				}
				item = MusicSimilartySort.convertCursorToHashtable(cursor, columnNames);
				item.put(CURSOR_POSITION, iCursorPosition);
				mInternalList.add(item);
			}
		}
	}
	
	/**
	 * Negative indexes and header entries give -1, and data entries give their cursor row; an
	 * index at or past getCount() makes get throw, so callers must stay in range.
	 */
	public int getCursorPosition(int iInternalPosition) {
		int pos = -1;
		Hashtable<String, Object> item =null;
		if (0>iInternalPosition) {
			return pos;
		}
		synchronized (mCursorLock) {
			item = mInternalList.get(iInternalPosition);
			if (item != null) {
				pos = (Integer) item.get(CURSOR_POSITION);
			}
		}
		return pos;
	}	
	
	private View newView(int viewType) {
		
		LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
		
		switch (viewType) {
			case 0:
				v = vi.inflate(mChildResID, null);
				// Data rows are set up through the base class and then the handler, with the list
				// info; header rows get parent position -1 and no list info.
				onCreatedView(mContext, v, viewType, 0,mListInfo);
				
				break;
	
			case 1: // list seperator
				
				v= vi.inflate(R.layout.list_childsubview_index_seperator, null);
				// In selectable edit mode the checkbox layer is shown and the header text is
				// padded on the right by the checkbox width, so the two do not overlap.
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
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		
		View view = null;
		int WantViewType = getItemViewType(position);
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
						// The list index is translated to the cursor row before moving; in the
						// six-entry example, index 4 maps to row 2.
						iMap = getCursorPosition(position);
						
						if ( cursor.moveToPosition(iMap) ) {
							onBindView(mContext, view, cursor, WantViewType, 0, mListInfo, false);
						}
					}				
					break;
	
				case 1: //create header separator
					TextView text = (TextView)view.findViewById(R.id.seperator_text);
					if(text != null) {
						// The header label is the title stored in its entry, either the row's
						// similar_title or "ETC".
						String headerString = (String)mInternalList.get(position).get("similar_title");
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
	public Object getItem(int iInternalPosition) {
		// Headers have no cursor row, so they return null.
		int isCursorPos = getCursorPosition(iInternalPosition);		
		if(isCursorPos<0) return null;
	    else return super.getItem(isCursorPos);
	}
	
	@Override
	public int getItemViewType(int iInternalPosition) {

		// The view type comes from the mapped row: -1 (a header) gives type 1 and any real row
		// gives type 0. In the example, index 3 gives type 1.
		int cursorPos = getCursorPosition(iInternalPosition);
		
		return (cursorPos >=0 ? 0:1);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be selected or clicked; data rows can.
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
}
