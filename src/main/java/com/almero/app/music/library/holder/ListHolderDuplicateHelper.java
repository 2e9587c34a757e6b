/*
 * Fills rows of a similar-tracks list: each row shows a track title and its artist, marks the
 * track that is currently playing, and shows a group heading when "similar_type" is 1. Column
 * names come from MediaStore and from DBInterfaceHelper.getDefaultTitleColumn rather than from
 * fixed strings. A click plays tracks (CLICK_PLAY_TRACKS), and there is no detail list.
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

public class ListHolderDuplicateHelper implements IListHolderHelper {
	public ImageView mPlayingIcon;
    public TextView mTextMain;
    public TextView mTextSub;
    private TextView mDividerTitle;
    private View mDivider;
    
    public long audioID;
    private String trackName;
    public long albumID;

    public ListHolderDuplicateHelper(View v) {
        mPlayingIcon = (ImageView) v.findViewById(R.id.list_adapter_playing_icon);
        mTextMain = (TextView) v.findViewById(R.id.list_adapter_main_text);
        mTextSub = (TextView) v.findViewById(R.id.list_adapter_sub_text);
        mDivider = v.findViewById(R.id.list_adapter_divider);
        mDividerTitle = (TextView) v.findViewById(R.id.list_adapter_divider_text);
    }
    
    @Override
    public void updateWithInfo(Context context, Object object) {
    	Cursor cursor = (Cursor) object;
    	
    	// getColumnIndexOrThrow makes a cursor without the _ID column fail with
    	// IllegalArgumentException, while the other columns here are looked up with
    	// getColumnIndex.
    	audioID = cursor.getLong(cursor.getColumnIndexOrThrow(
                MediaStore.Audio.Media._ID));
    	albumID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        trackName = cursor.getString(cursor.getColumnIndex(DBInterfaceHelper.getDefaultTitleColumn(DefListCommon.CategoryType.CATEGORY_ALBUM_SONG)));

		mTextMain.setText(trackName);
		// The sub text is read from the column that DBInterfaceHelper names as the artist
		// category's default title column.
		mTextSub.setText(cursor.getString(cursor.getColumnIndex(DBInterfaceHelper.getDefaultTitleColumn(DefListCommon.CategoryType.CATEGORY_ARTIST))));
		
		// The playing icon uses the same rule as the other track rows: animated while the current
		// track plays, the pause icon when it is paused, and GONE for every other row.
		if (mPlayingIcon != null) {
    		if (audioID == MusicUtils.getPlayingID()) {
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
		
		// 타이틀 표시 유무
		if (cursor.getInt(cursor.getColumnIndex("similar_type")) == 1) {
			mDivider.setVisibility(View.VISIBLE);
			mDividerTitle.setText(cursor.getString(cursor.getColumnIndex("similar_title")));
		} else {
			// Any "similar_type" other than 1 hides the heading, so a recycled view that once
			// started a group does not keep showing it.
			mDivider.setVisibility(View.GONE);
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
