/*
 * Fills a genre row from the cursor's "_id" and "name" columns, showing the name with a fixed
 * genre icon. A click opens a CATEGORY_GENRE_TRACK detail list titled with the genre name. The
 * stored id and name are what getItemInfo and getDetailListInfo return.
 */
package com.almero.app.music.library.holder;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.IListHolderHelper;

public class ListHolderGenreHelper implements IListHolderHelper {
	private ImageView mGenreImage;
    public TextView mTextMain;
    public TextView mTextSub;
    
    private long genreID;
    private String genreName;
    
    public ListHolderGenreHelper(View v) {
    	mTextMain = (TextView) v.findViewById(R.id.list_adapter_main_text);
        mTextSub = (TextView) v.findViewById(R.id.list_adapter_sub_text);
        mGenreImage = (ImageView) v.findViewById(R.id.list_adapter_albumArt);
    }
    
    @Override
    public void updateWithInfo(Context context, Object object) {
    	Cursor cursor = (Cursor) object;
    	genreID = cursor.getLong(cursor.getColumnIndex("_id"));
    	genreName = cursor.getString(cursor.getColumnIndex("name"));

		mTextMain.setText(genreName);
		// The fixed genre icon is set on every bind, so a recycled image view does not keep other
		// artwork.
		mGenreImage.setImageResource(R.drawable.ic_music_genre_nor);
    }
    
    @Override
    public long getAlbumID() {
		// -1 means the row has no album.
		return -1;
	}

	@Override
	public ItemInfo getItemInfo() {
		return new ItemInfo(genreID, genreName);
	}

	@Override
	public ClickBehavior getClickBehavior() {
		return ClickBehavior.CLICK_MOVE_DETAIL_WITH_TITLE;
	}

	@Override
	public FragmentInfo getDetailListInfo() {
		// Passes -1L in the album position and the genre id as the id.
		return new FragmentInfo(FragmentInfo.Category.CATEGORY_GENRE_TRACK, genreName, -1L, genreID);
	}
}
