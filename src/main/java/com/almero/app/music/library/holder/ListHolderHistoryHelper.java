/*
 * Fills a search-history row from the cursor's "_id" and "search_word" columns, and the word is
 * the only text shown. A click sends an ItemInfo holding the id and the word
 * (CLICK_SEND_ITEM_INFO), and the row has no album and no detail list.
 */
package com.almero.app.music.library.holder;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.IListHolderHelper;

public class ListHolderHistoryHelper implements IListHolderHelper {
	public TextView mTextMain;
    
    private long itemID;
    private String searchWord;
    
    public ListHolderHistoryHelper(View v) {
    	mTextMain = (TextView) v.findViewById(R.id.list_adapter_main_text);
    }
    
    @Override
    public void updateWithInfo(Context context, Object object) {
    	Cursor cursor = (Cursor) object;
    	// The id is read with getInt and widened to long, so it must fit in an int.
    	itemID = cursor.getInt(cursor.getColumnIndex("_id"));
    	searchWord = cursor.getString(cursor.getColumnIndex("search_word"));

		mTextMain.setText(searchWord);
    }

	@Override	
	public long getAlbumID() {
		return -1;
	}
	
	@Override
	public ItemInfo getItemInfo() {
		return new ItemInfo(itemID, searchWord);
	}
	
	@Override
	public ClickBehavior getClickBehavior() {
		return ClickBehavior.CLICK_SEND_ITEM_INFO;
	}

	@Override
	public FragmentInfo getDetailListInfo() {
		return null;
	}
}
