/*
 * Binds a track row to a list item and handles both plain track cursors and playlist-member
 * cursors. updateWithInfo resolves the audio id from whichever id column exists, then reads the
 * album id, title and artist. It asks MusicCache for the current item and play state to choose the
 * icon. The stored ids feed getAlbumID and getItemInfo, and a click plays tracks with no detail
 * list.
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
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.IListHolderHelper;
import com.almero.app.music.library.helper.DBProviderHelper;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.service.MusicCache;

public class ListHolderTrackHelper implements IListHolderHelper {
	private static final String TAG = "ListHolderTrackHelper";
	public ImageView  mPlayingIcon;
	public TextView   mTextMain;
	public TextView   mTextSub;
	
	public long 	  audioID;
	public long 	  albumID;
	private String 	  trackName;
	
	public ListHolderTrackHelper(View itemLayout) {
		mPlayingIcon = (ImageView) itemLayout.findViewById(R.id.list_adapter_playing_icon);
		mTextMain = (TextView) itemLayout.findViewById(R.id.list_adapter_main_text);
		mTextSub = (TextView) itemLayout.findViewById(R.id.list_adapter_sub_text);
		
	}
	
	@Override
	public void updateWithInfo(Context context, Object object) {
		Cursor cursor = (Cursor) object;

		// playlist member cursors carry "audio_id"; plain track cursors only "_id"
		try {
			// getColumnIndexOrThrow throws IllegalArgumentException when "audio_id" is missing, so
			// the catch falls back to _ID; a cursor with neither column still throws from the
			// fallback.
			audioID = cursor.getLong(cursor.getColumnIndexOrThrow("audio_id"));
		} catch (IllegalArgumentException e) {
			audioID = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
		}
		
		albumID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
		// The title column name comes from DBProviderHelper's mapping for the track category, not
		// from a fixed string.
		trackName = cursor.getString(cursor.getColumnIndex(DBProviderHelper.getTitleColumn(FragmentInfo.Category.CATEGORY_TRACK)));

        mTextMain.setText(trackName);
        mTextSub.setText(cursor.getString(cursor.getColumnIndex("artist")));

        if(mPlayingIcon != null) {
            // Playing state here comes from the MusicCache instance rather than MusicUtils, and
            // the cached item is read without a null check, so this path expects the cache to hold
            // an item.
            MusicCache mc  = MusicCache.getInstance(context);
            MusicItemInfo mi =  mc.getMusicItem();
            
            // The comparison uses the resolved audioID, which comes from "audio_id" when the
            // cursor has it.
            if (audioID == mi.getAudioID()) {
                mPlayingIcon.setVisibility(View.VISIBLE);
                if (mc.isPlaying()) {
                    mPlayingIcon.setImageResource(R.drawable.ico_playing);
                    AnimationDrawable aniFrame = (AnimationDrawable)mPlayingIcon.getDrawable();
                    aniFrame.start();
                } else {
                    mPlayingIcon.setImageResource(R.drawable.ico_pause);
                }
            } else {
                // Non-matching rows hide the icon so a rebound holder does not keep a stale
                // indicator.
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
