/*
 * Rearrangeable list view whose adapter is a CursorAdapter over an ArrayListCursor.
 * initListForMove snapshots that cursor. Each move or delete then builds a new cursor from the
 * snapshot with CursorUtils.CopyCursor, edits it and hands it to the adapter while holding
 * mCursorLock, and the list category decides how the edited cursor is passed on.
 */
package com.almero.app.music.list.component.view;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.CursorAdapter;

import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;

public class ArrangeListViewExt extends ArrangeListView {
	DefListCommon.CategoryType mListCategory = DefListCommon.CategoryType.CATEGORY_SONG;
	Object mCursorLock = new Object();

	public void setListCategory(DefListCommon.CategoryType category){
		mListCategory = category;
	}
	
	public DefListCommon.CategoryType getListCategory(){
		return mListCategory;
	}
	
	public ArrangeListViewExt(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	protected void initListForMove(){
		// Must run before changeAdapter or changeAdapterForDelete, which read m_BackupCursor. It
		// throws ClassCastException if the adapter or its cursor is of another type.
		m_BackupCursor = (ArrayListCursor)((CursorAdapter)getAdapter()).getCursor();
	}

	protected void changeAdapter(int From, int Dest){
		CursorAdapter adapter = (CursorAdapter)getAdapter();
		if(null != adapter){
			synchronized (mCursorLock) {
				ArrayListCursor c = (ArrayListCursor)CursorUtils.CopyCursor(m_BackupCursor, null);
				if(null != c){
					c.ExchangeForRearrange(From, Dest);
					adapter.changeCursor(c);
					if(changeFlag){
						// Set only while changeFlag is true: HALF_HEIGHT when the item moves up or
						// stays (From >= Dest), otherwise -20.
						mItemHeightHalf = (From >= Dest)? HALF_HEIGHT : -(20);
						changeFlag = false;
					}
				}
			}
		}
	}
	
	@Override
	protected void changeAdapterForDelete(int pos){
		CursorAdapter adapter = (CursorAdapter)getAdapter();
		if(null != adapter){
			synchronized (mCursorLock) {
				ArrayListCursor c = (ArrayListCursor)CursorUtils.CopyCursor(m_BackupCursor, null);
				if(null != c){
					c.Delete(pos);
					processChangeCursor( adapter, c );
				}
			}
		}
	}
	
	private void processChangeCursor( CursorAdapter adapter, Cursor cursor ){
		// For the two playlist-song categories, the edited cursor goes through CopyCursor once
		// more, with mCursorLock, before the adapter switches to it.
		if( DefListCommon.CategoryType.CATEGORY_PLAYLIST_SONG == getListCategory() 
		 || DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST_SONG == getListCategory()  ){
			adapter.changeCursor( CursorUtils.CopyCursor(cursor, mCursorLock ) );
		}else{
			adapter.changeCursor(cursor);
		}
	}
}
