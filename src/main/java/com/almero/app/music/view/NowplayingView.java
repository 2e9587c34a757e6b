/*
 * Mini-player bar that inflates one of three layouts into itself and keeps references to the
 * play/pause button, title, album, click layer and tab layout it finds there. The mode is fixed at
 * construction, and only the int constructor can set a mode other than NOWPLAYING_NORMAL.
 * setNowplaying chooses orientation-specific colors and play or pause icons. In
 * NOWPLAYING_PORT_WIDE mode a configuration change re-inflates the layout. Views missing from the
 * chosen layout stay null, and every updater skips them.
 */
package com.almero.app.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.utils.MLog;

public class NowplayingView extends LinearLayout {
	
	/**
	 * Layout modes: NOWPLAYING_PORT_WIDE switches layout in portrait, and NOWPLAYING_CLOUD always
	 * uses the cloud layout.
	 */
	public static final int NOWPLAYING_NORMAL = 0;
	public static final int NOWPLAYING_PORT_WIDE = 1;
	public static final int NOWPLAYING_CLOUD = 2;
	
	private Context mContext;
	
	private ImageButton mPlayPauseBtn;
	private TextView mTitle;
	private TextView mAlbum;
	private ViewGroup mLayer;
	private LinearLayout mTabLayer;
	
	/**
	 * Refreshed on configuration change and on every setNowplaying call.
	 */
	private int mOrientation; 
	private int mNowplayingViewMode; 
	
	public NowplayingView(Context context) {
		super(context, null);
		mContext = context;
		mOrientation = context.getResources().getConfiguration().orientation;
		mNowplayingViewMode = NOWPLAYING_NORMAL;
		initView(context, mOrientation, mNowplayingViewMode);
	}
	
	public NowplayingView(Context context, int tabbarViewMode) {
		super(context, null);
		mContext = context;
		mOrientation = context.getResources().getConfiguration().orientation;
		mNowplayingViewMode = tabbarViewMode;
		initView(context, mOrientation, mNowplayingViewMode);
	}
	
	public NowplayingView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
		mOrientation = context.getResources().getConfiguration().orientation;
		mNowplayingViewMode    = NOWPLAYING_NORMAL;
		initView(context, mOrientation, mNowplayingViewMode);
	}
	
	public NowplayingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mOrientation = context.getResources().getConfiguration().orientation;
		mNowplayingViewMode = NOWPLAYING_NORMAL;
		initView(context, mOrientation, mNowplayingViewMode);
	}
	
	/**
	 * Also applies the visibility to the inner tab layout, which must exist in the inflated layout
	 * or this call throws NullPointerException.
	 */
	@Override
	public void setVisibility(int visibility) {
		mTabLayer.setVisibility(visibility);
		super.setVisibility(visibility);
	}
	
	
	/**
	 * Only NOWPLAYING_PORT_WIDE changes layout with orientation. Old children are removed first so
	 * the two layouts do not stack. The fields then point at new views, and listeners set on the
	 * old views are not carried over.
	 */
	@Override
    protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		mOrientation = newConfig.orientation;
		
    	if(mNowplayingViewMode == NOWPLAYING_PORT_WIDE) {
    		//portwide인 경우 방향에 따라 레이아웃이 다를 수 있다.
        	removeAllViewsInLayout();
    		initView(getContext(), mOrientation, mNowplayingViewMode);
    	}
    }
	
	/**
	 * Reads the mode from the field, not the parameter, although every call shown passes the same
	 * value. PORT_WIDE in portrait uses the search layout, CLOUD uses the cloud layout, and
	 * everything else, including PORT_WIDE in landscape, uses the default.
	 */
	private void initView(Context context, int orientation, int tabbarViewMode) {
		int layoutID;
		if (mNowplayingViewMode == NOWPLAYING_PORT_WIDE && orientation == Configuration.ORIENTATION_PORTRAIT){
			layoutID = R.layout.actionbar_menu_mini_player_search;
		}else if (mNowplayingViewMode == NOWPLAYING_CLOUD){
			layoutID = R.layout.actionbar_menu_mini_player_cloud;
		} else{
			layoutID = R.layout.actionbar_menu_mini_player;
		}
		
		LayoutInflater inflator = LayoutInflater.from(context);
		// With a non-null root, inflate attaches the layout to this view and returns the root, so
		// the lookups below search this whole view.
		View v = inflator.inflate(layoutID, this);

		mPlayPauseBtn = (ImageButton)v.findViewById(R.id.btn_nowplaying_playpause);
		if(mPlayPauseBtn !=null)
			mPlayPauseBtn.setFocusable(true);
		mTitle = (TextView)v.findViewById(R.id.text_nowplaying_tab_title);
		mAlbum = (TextView)v.findViewById(R.id.text_nowplaying_tab_album);
		mLayer = (ViewGroup)v.findViewById(R.id.layer_nowplaying_tab_layer);
		mTabLayer = (LinearLayout) v.findViewById(R.id.layout_nowplaying_tab);
		
		// Keeping the text views unfocusable leaves the button as the focus target.
		if(mAlbum != null){
			mAlbum.setFocusable(false);
		}
		if(mTitle != null){
			mTitle.setFocusable(false);
		}
	}
	
	public void setOnPlayPauseClickListener(View.OnClickListener listener) {
		if(mPlayPauseBtn!=null)
			mPlayPauseBtn.setOnClickListener(listener);
	}
	
	public void setOnTitleLayerClickListener(View.OnClickListener listener) {
		if(mLayer!=null)
			mLayer.setOnClickListener(listener);
	}
	
	
	/**
	 * Reads the orientation from the context on each call instead of trusting the cached value. It
	 * shows the pause icon while playing and the play icon otherwise, and makes the title and
	 * album visible. Nothing happens if mContext is null.
	 */
	public void setNowplaying(boolean isPlaying, String title, String album) {
		if(mContext != null) {
			Configuration configuration = mContext.getResources().getConfiguration();
			int currentOrientation = configuration.orientation;
			ColorStateList titleColor;
			ColorStateList albumColor;
			int playResID;
			int pauseResID;
			mOrientation = currentOrientation;
			MLog.d("VMusicActionbar", "setNowPlaying mOrientation:" + mOrientation);
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				titleColor = getResources().getColorStateList(R.color.actionbar_land_mini_p_textcolor);
				albumColor = getResources().getColorStateList(R.color.actionbar_land_mini_p_textcolor);
				playResID  = R.drawable.ic_actionbar_play_land;
				pauseResID = R.drawable.ic_actionbar_pause_land;
			} else {
				titleColor = getResources().getColorStateList(R.color.actionbar_port_mini_p_textcolor);
				albumColor = getResources().getColorStateList(R.color.actionbar_port_mini_p_textcolor);
				playResID  = R.drawable.ic_actionbar_play_port;
				pauseResID = R.drawable.ic_actionbar_pause_port;
			}
			
			if(mPlayPauseBtn!=null) {
				MLog.d("VMusicActionbar", "changeOrientation play:" + isPlaying);
				if(isPlaying) {
					mPlayPauseBtn.setImageResource(pauseResID);					
				} else {
					mPlayPauseBtn.setImageResource(playResID);
				}
			}
			if(mTitle!=null) {
				mTitle.setText(title);
				mTitle.setTextColor(titleColor);
				mTitle.setVisibility(View.VISIBLE);
				mTitle.invalidate();
			}
			if(mAlbum!=null) {
				mAlbum.setText(album);
				mAlbum.setTextColor(albumColor);
				mAlbum.setVisibility(View.VISIBLE);
				mAlbum.invalidate();
			}
		}
	}
}
