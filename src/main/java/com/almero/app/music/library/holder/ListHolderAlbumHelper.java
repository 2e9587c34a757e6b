/*
 * Fills one album row from a cursor and remembers the album's id, name and artist. The list later
 * asks it for item info, the click behavior and the detail list to open. The getters return
 * whatever the last updateWithInfo call stored, so it must run first, and a recycled row reports
 * the album it was last bound to.
 */
package com.almero.app.music.library.holder;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.IListHolderHelper;

public class ListHolderAlbumHelper implements IListHolderHelper {
    private TextView mTextMain;
    private TextView mTextSub;
    
    private long albumID;
    private String albumName;
    private String artist;
    
    public ListHolderAlbumHelper(View v) {
        mTextMain = (TextView) v.findViewById(R.id.list_adapter_main_text);
        mTextSub = (TextView) v.findViewById(R.id.list_adapter_sub_text);
    }
    
    @Override
    public void updateWithInfo(Context context, Object object) {
    	Cursor cursor = (Cursor) object;
    	
    	// The cursor must provide the "_id", "album" and "artist" columns.
    	albumID = cursor.getLong(cursor.getColumnIndex("_id"));
    	albumName = cursor.getString(cursor.getColumnIndex("album"));
    	artist = cursor.getString(cursor.getColumnIndex("artist"));

		mTextMain.setText(albumName);
		mTextSub.setText(cursor.getString(cursor.getColumnIndex("artist")));
    }

    @Override
    public long getAlbumID() {
		return albumID;
	}

	@Override
	public ItemInfo getItemInfo() {
		return new ItemInfo(albumID, albumName);
	}
	
	@Override
	public ClickBehavior getClickBehavior() {
		return ClickBehavior.CLICK_MOVE_DETAIL_WITH_IMAGE;
	}

	@Override
	public FragmentInfo getDetailListInfo() {
		// The album id is passed in both id positions of the constructor, and the artist is passed
		// along with the album name.
		return new FragmentInfo(FragmentInfo.Category.CATEGORY_ALBUM_TRACK, albumName, artist, albumID, albumID);
	}
}
