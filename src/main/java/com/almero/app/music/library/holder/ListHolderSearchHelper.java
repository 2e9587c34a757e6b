/*
 * Binds a mixed search-result row, which may be a track, album or artist, and makes every later
 * answer depend on the row's category. updateWithInfo reads the category, id, album id, title and
 * detail from the cursor, looks up an album for artists, and shows the playing icon only for the
 * current track. getClickBehavior and getDetailListInfo switch on the same stored category. Albums
 * and artists open a track list with artwork, tracks play alone, and other categories do nothing.
 */
package com.almero.app.music.library.holder;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.IListHolderHelper;
import com.almero.app.music.library.helper.DBProviderHelper;

public class ListHolderSearchHelper implements IListHolderHelper {	
	public ImageView  mPlayingIcon;
	public TextView   mTextMain;
	public TextView   mTextSub;
	
	FragmentInfo.Category itemType;
	private long 	  itemID;
	private long 	  albumID;
	private String    title;

	public ListHolderSearchHelper(View itemLayout) {
		mPlayingIcon = (ImageView) itemLayout.findViewById(R.id.list_adapter_playing_icon);
		mTextMain = (TextView) itemLayout.findViewById(R.id.list_adapter_main_text);
		mTextSub = (TextView) itemLayout.findViewById(R.id.list_adapter_sub_text);
	}
	
	@Override
	public void updateWithInfo(Context context, Object object) {
		Cursor cursor = (Cursor) object;
		
		itemType = FragmentInfo.fromOrdinal(cursor.getInt(cursor.getColumnIndex("category")));
		itemID = cursor.getLong(cursor.getColumnIndex("itemID"));
		albumID = cursor.getLong(cursor.getColumnIndex("albumID"));
		title = cursor.getString(cursor.getColumnIndex("title"));

		switch (itemType) {
	    case CATEGORY_ARTIST:
	    	// artist rows carry no album, so look one up for the artwork
	    	albumID = DBProviderHelper.getAlbumIdWithArtistId(context, itemID);
	    	break;
	    default:
	    	break;
	    }
		
		mTextMain.setText(title);
		
		// The sub text view may be absent from the layout; when it exists, it shows the row's
		// "detail" column.
		if(mTextSub != null) {
			mTextSub.setText(cursor.getString(cursor.getColumnIndex("detail")));
		}		
		
		if(mPlayingIcon != null){
			switch(itemType) {
			// Only track rows can be the playing item; for them, itemID is compared with the
			// player's current id.
			case CATEGORY_TRACK: 
				if (itemID == MusicUtils.getPlayingID()) {
					mPlayingIcon.setVisibility(View.VISIBLE);
					if (MusicUtils.isPlaying()) {
						mPlayingIcon.setImageResource(R.drawable.ico_playing);
						AnimationDrawable aniFrame = (AnimationDrawable)mPlayingIcon.getDrawable();
						aniFrame.start();
					} else {
						mPlayingIcon.setImageResource(R.drawable.ico_pause);
					}
				} else {
					mPlayingIcon.setVisibility(View.GONE);
				}
				break;
			default:
				// Album and artist rows always hide the icon, even if their id happens to equal
				// the playing id.
				mPlayingIcon.setVisibility(View.GONE);
				break;
		    }
		}		
	}
	
	@Override
	public long getAlbumID() {
		return albumID;
	}
	
	@Override
	public ItemInfo getItemInfo() {
		return new ItemInfo(itemID, title, itemType);
	}
	
	@Override
	public ClickBehavior getClickBehavior() {
		// Any category other than album, artist or track keeps this do-nothing default.
		ClickBehavior behavior = ClickBehavior.CLICK_D0_NOTHING;
		
		switch(itemType) {
		case CATEGORY_ALBUM: 
		case CATEGORY_ARTIST:
    		behavior = ClickBehavior.CLICK_MOVE_DETAIL_WITH_IMAGE;
			break;
		case CATEGORY_TRACK:
	        behavior = ClickBehavior.CLICK_PLAY_ONLY_TRACKS;
			break;
		default:
			break;
		}
		return behavior;
	}
	
	@Override
	public FragmentInfo getDetailListInfo() {
		FragmentInfo info = null;
		
		switch (itemType) {
        case CATEGORY_ALBUM: {
        	// Both detail lists receive the album id for artwork and the row id; an album row
        	// takes both from the cursor, while an artist row uses the album looked up during
        	// binding.
        	info = new FragmentInfo(FragmentInfo.Category.CATEGORY_ALBUM_TRACK, title, albumID, itemID);
        	break;
        }
	    case CATEGORY_ARTIST: {
    		info =  new FragmentInfo(FragmentInfo.Category.CATEGORY_ARTIST_TRACK, title, albumID, itemID);
	    	break;
	    }
	    default:
	    	break;
	    }
		return info;
	}
}
