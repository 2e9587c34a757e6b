/*
 * Binds a playlist-library row to a list item and describes the track list to open when it is
 * clicked. updateWithInfo decodes the row's category, id and title from the cursor and picks an
 * icon. getDetailListInfo later turns the same stored category into a FragmentInfo for the
 * matching track list. Because the two methods share itemType, playlistID and playlistName,
 * getDetailListInfo must follow a bind. Clicks move to that detail list with its title.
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

public class ListHolderPlaylistHelper implements IListHolderHelper {
	public TextView mTextMain;
	public TextView mTextSub;
	private ImageView mPlaylistImage;

	FragmentInfo.Category itemType;
	private long playlistID;
	private String playlistName;

	public ListHolderPlaylistHelper(View itemLayout) {		
		mTextMain = (TextView) itemLayout.findViewById(R.id.list_adapter_main_text);
		mTextSub = (TextView) itemLayout.findViewById(R.id.list_adapter_sub_text);
		mPlaylistImage = (ImageView) itemLayout.findViewById(R.id.list_adapter_albumArt);
	}

	@Override
	public void updateWithInfo(Context context, Object object) {		
		Cursor cursor = (Cursor) object;

		itemType = FragmentInfo.fromOrdinal(cursor.getInt(cursor.getColumnIndex("category")));

		playlistID = cursor.getLong(cursor.getColumnIndex("itemID"));
		playlistName = cursor.getString(cursor.getColumnIndex("title"));       

		mTextMain.setText(playlistName);
		//playlist item 분석하여 icon 변환
		switch(itemType) {
		// User, most-played, recently-added and favorite lists each get their own icon; other
		// categories keep the view's current image.
		case	CATEGORY_PLAYLIST:{
			if(mPlaylistImage != null)
				mPlaylistImage.setImageResource(R.drawable.ic_music_playlist_default_nor);
			break;
		}
		case CATEGORY_MOST_PLAYED: {
			mPlaylistImage.setImageResource(R.drawable.ic_music_playlist_many_nor);						
			break;	
		}
		case CATEGORY_RECENTLY_ADDED: {
			mPlaylistImage.setImageResource(R.drawable.ic_music_playlist_new_nor);						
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
		return -1L;
	}

	@Override
	public ItemInfo getItemInfo() {
		return new ItemInfo(playlistID, playlistName);
	}

	@Override
	public ClickBehavior getClickBehavior() {
		return ClickBehavior.CLICK_MOVE_DETAIL_WITH_TITLE;
	}

	@Override
	public FragmentInfo getDetailListInfo() {
		// Stays null for any category outside the four cases below, and that null is what the
		// method returns.
		FragmentInfo info = null;

		switch(itemType) {
		case CATEGORY_PLAYLIST: {
			// User playlists are titled with their stored name and pass the playlist id, with -1
			// as the album id.
			info =  new FragmentInfo(FragmentInfo.Category.CATEGORY_PLAYLIST_TRACK, playlistName, -1L, playlistID);
			info.addOptions(12);
			break;
		}
		case CATEGORY_MOST_PLAYED: {
			// Built-in lists take a string-resource title instead of the stored name, and pass -1
			// for both the album id and the item id.
			info =  new FragmentInfo(FragmentInfo.Category.CATEGORY_MOST_PLAYED_TRACK, R.string.MostPlayed, -1L, -1L);
			break;	
		}
		case CATEGORY_RECENTLY_ADDED: {
			info =  new FragmentInfo(FragmentInfo.Category.CATEGORY_RECENTLY_ADDED_TRACK, R.string.Recentlyadded, -1L, -1L);
			break;	
		}
		case CATEGORY_FAVORITE: {
			// Favorites pass -6 as the item id rather than the row's playlistID.
			info =  new FragmentInfo(FragmentInfo.Category.CATEGORY_FAVORITE_TRACK, R.string.title_favorite, -1L, -6L);
			break;	
		}
		default:
			break;
		}

		return info;
	}	
}
