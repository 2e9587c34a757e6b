/*
 * Binds a row of a playlist-picker cursor, with columns "category", "itemID" and "title", to a
 * list item, choosing a popup icon from the row's category. The decoded category is kept with the
 * id and name, and getItemInfo hands all three back. A click sends that item info instead of
 * opening a detail list, and rows report no album.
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

public class ListHolderPlaylistDialogHelper implements IListHolderHelper {
	public TextView mTextMain;
	private ImageView mPlaylistImage;

	FragmentInfo.Category itemType;
	private long playlistID;
	private String playlistName;

	public ListHolderPlaylistDialogHelper(View itemLayout) {
		mTextMain = (TextView) itemLayout.findViewById(R.id.list_adapter_main_text);
		mPlaylistImage = (ImageView) itemLayout.findViewById(R.id.list_adapter_albumArt);
	}

	@Override
	public void updateWithInfo(Context context, Object object) {		
		Cursor cursor = (Cursor) object;
		// FragmentInfo.fromOrdinal turns the stored integer into the category that drives both the
		// icon below and the returned item info.
		itemType = FragmentInfo.fromOrdinal(cursor.getInt(cursor.getColumnIndex("category")));

		playlistID = cursor.getLong(cursor.getColumnIndex("itemID"));
		playlistName = cursor.getString(cursor.getColumnIndex("title"));  

		mTextMain.setText(playlistName);
		//playlist item 분석하여 icon 변환
		switch(itemType) {
		// Categories not listed here leave whatever image the view already had.
		case CATEGORY_PLAYLIST:{
			if(mPlaylistImage != null)
				mPlaylistImage.setImageResource(R.drawable.ic_popup_playlist);
			break;
		}
		case CATEGORY_PLAYLIST_ADD: {
			mPlaylistImage.setImageResource(R.drawable.ic_popup_newplaylist);						
			break;	
		}
		case CATEGORY_FAVORITE: {
			mPlaylistImage.setImageResource(R.drawable.ic_popup_favorite);						
			break;	
		}
		case CATEGORY_NOW_PLAYING: {
			mPlaylistImage.setImageResource(R.drawable.ic_popup_nowplay);						
			break;
		}
		default:
			break;
		}
	}

	@Override
	public long getAlbumID() {
		// -1 marks that picker rows have no album.
		return -1L;
	}

	@Override
	public ItemInfo getItemInfo() {
		// The category is included so the receiver can tell a new-playlist, favorite or
		// now-playing entry from a real playlist with the same id.
		return new ItemInfo(playlistID, playlistName, itemType);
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
