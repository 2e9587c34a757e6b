/*
 * Builds the rows of a now-playing list from a fixed array of MusicItemInfo, filling title and
 * "artist / album" text and styling the row at the current index apart from the rest.
 * setMusicIndex picks that index and getView reads it for every row, so it must be set before the
 * list redraws for the highlight to move. For the current row getView asks the playback service
 * whether it is playing to choose the play or pause icon; other rows hide both.
 */
package com.almero.app.music.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.list.component.view.AnimImageView;

public class WidgetListNowplayingAdapter extends ArrayAdapter<MusicItemInfo> {

    private Context mContext;
    private MusicItemInfo[] mArrayList;
    
    /**
     * Each getView call overwrites these view fields, so they point into whichever row was bound
     * last.
     */
    private TextView mTextArtist;
    private TextView mTextTitle;
    private RelativeLayout mTextLayout;
    
    public AnimImageView mPlayingIcon;
    private ImageView mPausingIcon;
    
 
    /**
     * Static, so every adapter instance shares this index and a new adapter keeps it; it starts at
     * row 0.
     */
    private static int mMusicIndex = 0;
    
    /**
     * Static and set only once, from the first view getView returns; getListRowView gives null
     * until then.
     */
    private static RelativeLayout mLayoutListRowView = null;
    
    private IMusicPlaybackService mService = null;

    public WidgetListNowplayingAdapter(Context context, IMusicPlaybackService service, int textViewResourceId,
            MusicItemInfo[] list) {
        super(context, textViewResourceId, list);

        mContext = context;
        mArrayList = list;
        mService = service;
    }
    
    public RelativeLayout getListRowView() {
    	return mLayoutListRowView;
    }
    
    public void setMusicIndex(int index) {
    	mMusicIndex = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Recycled rows come back with their old styling, so the branches below reset icons,
        // colours, margins and clickability.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.widget_list_row, null);

        }
        
        mTextLayout = (RelativeLayout) v.findViewById(R.id.widget_list_information_layout);
        mTextTitle = (TextView) v.findViewById(R.id.widget_list_title);
        mTextArtist = (TextView) v.findViewById(R.id.widget_list_artist);
      
        if (mArrayList[position] != null) {
            String numbering = Integer.toString(position + 1);
            if (mArrayList[position].getTitle() != null) {
                mTextTitle.setText(mArrayList[position].getTitle());
            } else {
                mTextTitle.setText("");
            }

            // The second line is built only when an album exists, e.g. artist "Band" and album
            // "Live" give "Band / Live"; a null album blanks it even if an artist is set.
            if (mArrayList[position].getAlbum() != null) {
                mTextArtist.setText(mArrayList[position].getArtist() + " / " + mArrayList[position].getAlbum());
            } else {
                mTextArtist.setText("");
            }
        }
        
        mPlayingIcon = (AnimImageView) v.findViewById(R.id.widget_list_control_play);
        mPausingIcon = (ImageView) v.findViewById(R.id.widget_list_control_pause);
        
        if (mArrayList.length == 0) {
            mPlayingIcon.setVisibility(View.INVISIBLE);
            mPausingIcon.setVisibility(View.INVISIBLE);
        } else {
            try {
                RelativeLayout.LayoutParams llps = (RelativeLayout.LayoutParams)mTextLayout.getLayoutParams();
                
                // With mMusicIndex 3, only row 3 takes this branch and every other row takes the
                // plain one.
                if (position == mMusicIndex) {
                    // Current track: show play/pause state icon and highlight the text
                    if (mService != null && mService.isPlaying()) {
                    	mPlayingIcon.setVisibility(View.VISIBLE);
                    	mPausingIcon.setVisibility(View.INVISIBLE);
                    } else if (mService != null && mService.isPlaying() == false) {
                    	mPlayingIcon.setVisibility(View.INVISIBLE);
                    	mPausingIcon.setVisibility(View.VISIBLE);
                    }
                    // The current row gets the wider left margin, 54 through getPixel instead of
                    // 20.
                    llps.leftMargin = WidgetUtils.getPixel(mContext,54);
                    llps.rightMargin = WidgetUtils.getPixel(mContext,20);
                    
                    mTextLayout.setLayoutParams(llps);
                    ColorStateList iColor = mContext.getResources().getColorStateList(R.color.widgetlist_playingitem_text_color_blue);
                    mTextTitle.setTextColor(iColor);
                    mTextArtist.setTextColor(iColor);
                    v.setClickable(false);
                }  else {
                    mPlayingIcon.setVisibility(View.INVISIBLE);
                    mPausingIcon.setVisibility(View.INVISIBLE);
                    // Other rows are clickable only when their audio ID is negative; an ID of 0 or
                    // more leaves them not clickable.
                    if(mArrayList[position].getAudioID() >= 0) {
                        v.setClickable(false);
                    } else {
                        v.setClickable(true);
                    }
                    // Fixed colour ints here undo the highlight colour a recycled row may still
                    // carry.
                    mTextTitle.setTextColor(-14540511);
                    mTextArtist.setTextColor(-10527138);
                    llps.leftMargin = WidgetUtils.getPixel(mContext,20);
                    llps.rightMargin = WidgetUtils.getPixel(mContext,20);
                }
                mTextLayout.setLayoutParams(llps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        if (mLayoutListRowView == null) {
        	mLayoutListRowView = (RelativeLayout) v;
        }

        return v;
    }
}
