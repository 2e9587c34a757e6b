/*
 * Binds the current row of a most-played cursor to a list item. The constructor looks up the icon
 * and two text views once, and updateWithInfo then reads the track's ids, title, play count and
 * artist and fills the views. The getters report the ids captured by that last bind, so they must
 * be called after updateWithInfo, because the fields start as zero and null. A click on any row
 * plays tracks, and no detail list is offered.
 */
package com.almero.app.music.library.holder;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.IListHolderHelper;
import com.almero.app.music.list.db.DBInterfaceHelper;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;

public class ListHolderMostTrackHelper implements IListHolderHelper {
	public ImageView  mPlayingIcon;
	public TextView   mTextMain;
	public TextView   mTextSub;
	
	public long 	  audioID;
	public long 	  albumID;
	private String 	  trackName;
	
	public ListHolderMostTrackHelper(View itemLayout) {
		mPlayingIcon = (ImageView) itemLayout.findViewById(R.id.list_adapter_playing_icon);
		mTextMain = (TextView) itemLayout.findViewById(R.id.list_adapter_main_text);
		mTextSub = (TextView) itemLayout.findViewById(R.id.list_adapter_sub_text);
		
	}
	
	@Override
	public void updateWithInfo(Context context, Object object) {
		Cursor cursor = (Cursor) object;

		// The _ID column is required and throws if absent, while the other lookups use
		// getColumnIndex, which returns -1 for a missing column.
		audioID = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
		albumID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
		trackName = cursor.getString(cursor.getColumnIndex(DBInterfaceHelper.getDefaultTitleColumn(DefListCommon.CategoryType.CATEGORY_ALBUM_SONG)));

        String subStr;
        // Play count and artist are read as strings and substituted in that order, so the format
        // resource must take two string arguments.
        subStr = String.format(context.getString(R.string.list_adapter_most_played_sub), 
                cursor.getString(cursor.getColumnIndex("play_count")),
                cursor.getString(cursor.getColumnIndex("artist")) );

        mTextMain.setText(trackName);
        mTextSub.setText(subStr);

		if(mPlayingIcon != null){
			// Only the row whose id equals the player's current track shows the icon: animated
			// while playing, a static pause image otherwise.
			if (audioID == MusicUtils.getPlayingID()) {
				mPlayingIcon.setVisibility(View.VISIBLE);
				if (MusicUtils.isPlaying()) {
					mPlayingIcon.setImageResource(R.drawable.ico_playing);
					// Cast after setImageResource so the freshly set ico_playing drawable is the
					// one started, which requires that resource to be an AnimationDrawable.
					AnimationDrawable aniFrame = (AnimationDrawable)mPlayingIcon.getDrawable();
					aniFrame.start();
				} else {
					mPlayingIcon.setImageResource(R.drawable.ico_pause);
				}
			} else {
				// GONE rather than INVISIBLE, so a holder rebound from the playing row collapses
				// the icon slot again.
				mPlayingIcon.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public long getAlbumID() {
		return albumID;
	}
	
	@Override
	public ItemInfo getItemInfo() {
		return new ItemInfo(audioID, trackName);
	}
	
	@Override
	public ClickBehavior getClickBehavior() {
		return ClickBehavior.CLICK_PLAY_TRACKS;
	}
	
	@Override
	public FragmentInfo getDetailListInfo() {
		return null;
	}
}
