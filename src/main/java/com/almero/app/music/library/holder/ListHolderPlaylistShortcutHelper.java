/*
 * Binds a playlist-shortcut row to a list item, reading category, id and title from the cursor and
 * choosing an icon from the category. It mirrors the playlist holder, except that a play-all entry
 * takes the place of recently-added. A click also reports the stored id and name instead of
 * opening a detail list. getItemInfo needs a prior bind, since the fields are filled only in
 * updateWithInfo.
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

public class ListHolderPlaylistShortcutHelper implements IListHolderHelper {
	public TextView mTextMain;
	public TextView mTextSub;
	private ImageView mPlaylistImage;

	FragmentInfo.Category itemType;
	private long playlistID;
	private String playlistName;

	public ListHolderPlaylistShortcutHelper(View itemLayout) {		
		mTextMain = (TextView) itemLayout.findViewById(R.id.list_adapter_main_text);
		mTextSub = (TextView) itemLayout.findViewById(R.id.list_adapter_sub_text);
		mPlaylistImage = (ImageView) itemLayout.findViewById(R.id.list_adapter_albumArt);
	}

	@Override
	public void updateWithInfo(Context context, Object object) {
		Cursor cursor = (Cursor) object;

		// The decoded category drives only the icon here; getItemInfo does not return it.
		itemType = FragmentInfo.fromOrdinal(cursor.getInt(cursor.getColumnIndex("category")));

		playlistID = cursor.getLong(cursor.getColumnIndex("itemID"));
		playlistName = cursor.getString(cursor.getColumnIndex("title"));       

		mTextMain.setText(playlistName);
		//playlist item 분석하여 icon 변환
		switch(itemType) {
		// Categories outside these four leave the image view as it was.
		case	CATEGORY_PLAYLIST:{
			if(mPlaylistImage != null)
				mPlaylistImage.setImageResource(R.drawable.ic_music_playlist_default_nor);
			break;
		}
		case CATEGORY_MOST_PLAYED: {
			mPlaylistImage.setImageResource(R.drawable.ic_music_playlist_many_nor);						
			break;	
		}
		case CATEGORY_PLAY_ALL: {
			mPlaylistImage.setImageResource(R.drawable.ic_music_playlist_allplay_nor);						
			break;
		}
		case CATEGORY_FAVORITE: {
			mPlaylistImage.setImageResource(R.drawable.ic_music_playlist_favorite_nor);
			break;
		}	
		default:
			break;
		}
	}

	@Override
	public long getAlbumID() {
		// Shortcut rows carry no album, so -1 is returned.
		return -1L;
	}

	@Override
	public ItemInfo getItemInfo() {
		return new ItemInfo(playlistID, playlistName);
	}

	@Override
	public ClickBehavior getClickBehavior() {
		// The click reports the item info rather than navigating, which is why getDetailListInfo
		// returns null.
		return ClickBehavior.CLICK_SEND_ITEM_INFO;
	}

	@Override
	public FragmentInfo getDetailListInfo() {
		return null;
	}
}
