/*
 * Fills one artist row from a cursor and, because an artist row has no album of its own, looks up
 * an album id through DBProviderHelper.getAlbumIdWithArtistId so its image can be shown. The sub
 * text is also built by DBProviderHelper from the current cursor row. Both lookups run on every
 * bind. The getters return the values stored by the last bind.
 */
package com.almero.app.music.library.holder;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.IListHolderHelper;
import com.almero.app.music.library.helper.DBProviderHelper;

public class ListHolderArtistHelper implements IListHolderHelper {
    public TextView mTextMain;
    public TextView mTextSub;
    
    private long artistID;
    private String artistName;
    private long albumID;	// Artist Item에서는 AlbumID 없음. 대신 ArtistItem의 첫번째 Album이미지로 대체
    
    public ListHolderArtistHelper(View v) {
    	mTextMain = (TextView) v.findViewById(R.id.list_adapter_main_text);
        mTextSub = (TextView) v.findViewById(R.id.list_adapter_sub_text);
    }
    
    @Override
    public void updateWithInfo(Context context, Object object) {
    	Cursor cursor = (Cursor) object;
    	artistID = cursor.getLong(cursor.getColumnIndex("_id"));
    	// The name column comes from DBProviderHelper for CATEGORY_ARTIST rather than being a
    	// fixed string, so it follows whatever that helper maps for artists.
    	artistName = cursor.getString(cursor.getColumnIndex(DBProviderHelper.getTitleColumn(FragmentInfo.Category.CATEGORY_ARTIST)));
    	// This runs one database lookup per bound row. The resulting id is later reused for the
    	// artist's detail list.
    	albumID = DBProviderHelper.getAlbumIdWithArtistId(context, artistID);
    	
		mTextMain.setText(artistName);
		mTextSub.setText(DBProviderHelper.getDetailWithArtistCursor(context, cursor));
    }

    @Override
    public long getAlbumID() {
		return albumID;
	}

	@Override
	public ItemInfo getItemInfo() {
		return new ItemInfo(artistID, artistName);
	}

	@Override
	public ClickBehavior getClickBehavior() {
		return ClickBehavior.CLICK_MOVE_DETAIL_WITH_IMAGE;
	}

	@Override
	public FragmentInfo getDetailListInfo() {
		// Opens CATEGORY_ARTIST_TRACK using the looked-up album id and the artist id.
		return new FragmentInfo(FragmentInfo.Category.CATEGORY_ARTIST_TRACK, artistName, albumID, artistID);
	}

}
