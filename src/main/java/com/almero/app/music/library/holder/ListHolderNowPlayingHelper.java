/*
 * Binds a MusicItemInfo from the playing queue to a list row, showing its title and artist. It
 * marks the row with a playing or paused icon when its audio id matches the track the player
 * reports. The item from the latest updateWithInfo is kept, and getAlbumID and getItemInfo read
 * straight from it, so both need a prior bind. A click plays the current item, and there is no
 * detail list.
 */
package com.almero.app.music.library.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.IListHolderHelper;
import com.almero.app.music.list.MusicItemInfo;

public class ListHolderNowPlayingHelper implements IListHolderHelper {
	private ImageView  mPlayingIcon;
	private TextView   mTextMain;
	private TextView   mTextSub;
	
	/**
	 * The last bound item; the getters read its fields on demand instead of copying them at bind
	 * time.
	 */
	private MusicItemInfo mMusicItem;
	
	public ListHolderNowPlayingHelper(View itemLayout) {		
		mPlayingIcon = (ImageView) itemLayout.findViewById(R.id.list_adapter_playing_icon);
		mTextMain = (TextView) itemLayout.findViewById(R.id.list_adapter_main_text);
		mTextSub = (TextView) itemLayout.findViewById(R.id.list_adapter_sub_text);
	}
	
	@Override
	public void updateWithInfo(Context context, Object object) {		
		mMusicItem = (MusicItemInfo) object;
		mTextMain.setText(mMusicItem.getTitle());
		mTextSub.setText(mMusicItem.getArtist());
		
		if(mPlayingIcon != null){
			// Matching is by audio id, so if the same track appears twice in the queue, both rows
			// show the icon.
			if (mMusicItem.getAudioID() == MusicUtils.getPlayingID()) {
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
		}
	}
	
	@Override
	public long getAlbumID() {
		return mMusicItem.getAlbumID();
	}
	
	@Override
	public ItemInfo getItemInfo() {
		return new ItemInfo(mMusicItem.getAudioID(), mMusicItem.getTitle());
	}
	@Override
	public ClickBehavior getClickBehavior() {
		return ClickBehavior.CLICK_PLAY_CUR_ITEM;
	}
	@Override
	public FragmentInfo getDetailListInfo() {
		return null;
	}
}
