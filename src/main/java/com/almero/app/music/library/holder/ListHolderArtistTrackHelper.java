/*
 * Fills rows of an artist's track list, which mixes normal track rows with divider rows; the
 * cursor's "viewType" column decides which kind each row is. Normal rows set the title, the detail
 * text and the now-playing indicator. Divider rows set a heading and the play-album button label.
 * getClickBehavior reuses the stored viewType: normal rows play tracks, divider-button rows play
 * the album, and any other type does nothing. Every getter reflects the last updateWithInfo call.
 */
package com.almero.app.music.library.holder;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.IListHolderHelper;
import com.almero.app.music.library.helper.DBProviderHelper;

public class ListHolderArtistTrackHelper implements IListHolderHelper {
	private static final String TAG = "ListHolderArtistTrackHelper";
	public ImageView mPlayingIcon;
    public TextView mTextMain;
    public TextView mTextSub;
    private TextView mTextDivider;
    private Button mBtnDivider;
    
    public long itemID;
    private String trackName;
    private ViewType viewType;
    public long albumID;
    
    public ListHolderArtistTrackHelper(View v) {
    	mPlayingIcon = (ImageView) v.findViewById(R.id.list_adapter_playing_icon);
        mTextMain = (TextView) v.findViewById(R.id.list_adapter_main_text);
        mTextSub = (TextView) v.findViewById(R.id.list_adapter_sub_text);
        mTextDivider = (TextView) v.findViewById(R.id.list_adapter_divider_text);
        mBtnDivider = (Button) v.findViewById(R.id.list_adapter_divider_button);
        
    }
    
    @Override
    public void updateWithInfo(Context context, Object object) {
    	Cursor cursor = (Cursor) object;
    	
    	// The viewType is read first because it decides which columns are read. Normal rows need
    	// "itemID", "albumID", "detail" and the title column, while divider rows need "itemID" and
    	// "title".
    	viewType = ViewType.fromOrdinal(cursor.getInt(cursor.getColumnIndex("viewType")));
    	
    	if (viewType == ViewType.VIEW_TYPE_NORMAL) {
    		itemID = cursor.getLong(cursor.getColumnIndex("itemID"));
    		albumID = cursor.getLong(cursor.getColumnIndex("albumID"));
        	trackName = cursor.getString(cursor.getColumnIndex(DBProviderHelper.getTitleColumn(FragmentInfo.Category.CATEGORY_ARTIST_TRACK)));
    
        	mTextMain.setText(trackName);
    		mTextSub.setText(cursor.getString(cursor.getColumnIndex("detail")));
    		
    		// The playing icon may be absent from the layout, and this null check lets the same
    		// helper serve layouts without it.
    		if (mPlayingIcon != null) {
        		// The row showing MusicUtils.getPlayingID gets the animated icon while playing and
        		// the pause icon otherwise. Every other row is set to GONE, so a recycled view
        		// does not keep an old indicator.
        		if (itemID == MusicUtils.getPlayingID()) {
        			mPlayingIcon.setVisibility(View.VISIBLE);
        			if (MusicUtils.isPlaying()) {
        				mPlayingIcon.setImageResource(R.drawable.ico_playing);
            			// The cast needs ico_playing to be an animation drawable, and start() runs
            			// the animation again on each bind.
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
    	else {
    		// -1 tells callers of getAlbumID that a divider row has no album of its own.
    		albumID = -1L;
    		itemID = cursor.getLong(cursor.getColumnIndex("itemID"));
    		mTextDivider.setText(cursor.getString(cursor.getColumnIndex("title")));
    		mBtnDivider.setText(R.string.separatorPlayAlbum);
    	}
    }
    
    @Override
    public long getAlbumID() {
		return albumID;
	}
	
	@Override
	public ItemInfo getItemInfo() {
		return new ItemInfo(itemID, trackName);
	}

	@Override
	public ClickBehavior getClickBehavior() {
		// Maps VIEW_TYPE_NORMAL to CLICK_PLAY_ONLY_TRACKS and VIEW_TYPE_DIVIDER_BUTTON to
		// CLICK_PLAY_ALBUM_TRACK. Any other type, or a viewType still null before the first bind,
		// gets CLICK_D0_NOTHING.
		return (viewType == ViewType.VIEW_TYPE_NORMAL) ? ClickBehavior.CLICK_PLAY_ONLY_TRACKS :
			                    (viewType == ViewType.VIEW_TYPE_DIVIDER_BUTTON) ? ClickBehavior.CLICK_PLAY_ALBUM_TRACK : ClickBehavior.CLICK_D0_NOTHING;
	}

	@Override
	public FragmentInfo getDetailListInfo() {
		return null;
	}
}
