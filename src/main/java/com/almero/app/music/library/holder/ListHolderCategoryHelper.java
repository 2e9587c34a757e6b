/*
 * Fills a row from an ItemInfo object rather than a cursor, showing only its title. A click hands
 * that same ItemInfo back through CLICK_SEND_ITEM_INFO. The row reports no album (-1) and no
 * detail list.
 */
package com.almero.app.music.library.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.IListHolderHelper;

public class ListHolderCategoryHelper implements IListHolderHelper {
	public TextView mTextMain;
    private ItemInfo itemInfo;
    
    public ListHolderCategoryHelper(View v) {
    	mTextMain = (TextView) v.findViewById(R.id.list_adapter_main_text);
    }
    
    @Override
    public void updateWithInfo(Context context, Object object) {
    	// A null object is accepted: the text keeps its previous value and getItemInfo then
    	// returns null.
    	itemInfo = (ItemInfo) object;
    	if (itemInfo != null) {
    		mTextMain.setText(itemInfo.getTitle());
    	}
    }

    @Override
    public long getAlbumID() {
		return -1L;
	}

	@Override
	public ItemInfo getItemInfo() {
		return itemInfo;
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
