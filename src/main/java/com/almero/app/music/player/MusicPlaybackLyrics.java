/*
 * Shows a song's lyrics in an overlay view, fetching them through a shared LyricsParser and fading
 * the overlay in or out on request. The parser reports through onLyricsParseEnd, which posts the
 * text to a handler on the main looper, so view updates run on the UI thread whatever thread
 * delivers the result. That handler fills either the lyrics text or the info layout and, if the
 * overlay should be visible, fades it in and notifies the registered callback. updateViewInstance
 * must run before any view-touching method, and registerCallback before clicks or results arrive,
 * since mCallback is used without a null check.
 */
package com.almero.app.music.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.lyrics.ILyricsParserListener;
import com.almero.app.music.lyrics.LyricsParser;
import com.almero.app.music.utils.ActivityUtils;
import com.almero.app.music.utils.Log;

public class MusicPlaybackLyrics implements OnClickListener, OnScaleGestureListener, OnTouchListener,  ILyricsParserListener {
    private final static String PREFERENCE_KEY = "LyricsTextSize";
    private final static String TAG = "MusicPlaybackLyrics";
    
	private View mMainLayout;
	private TextView mTextLyrics;
	private RelativeLayout mInfoLayout;

	private RelativeLayout mScrollLayout;
	private ScrollView mScrollView;

	private LinearLayout mDimLayout;

	/**
	 * Receiver of hide requests and parse results; set by registerCallback and cleared by release.
	 */
	private callback mCallback;
    /**
     * Wanted visibility, set by requestShow and setVisibility; it decides whether updateTagInfo
     * parses and whether parse results fade the overlay in.
     */
    private boolean mShowLayout = false;
    /**
     * Delay in milliseconds applied to the next fade, taken from requestShow.
     */
    private int mStartOffset = 0;
    private MainHandler mMainHandler;
    private LyricsParser mParser;
    /**
     * Last path given to updateTagInfo; requestShow(true) parses it again.
     */
    private String mMyPath = null;
    private ScaleGestureDetector mScale;

    private Context mContext;
	
	public void registerCallback( callback cb) {
		this.mCallback = cb;
	}
	
	public MusicPlaybackLyrics (Context context) {
	    mContext = context;
	    // Bound to the main looper so parse results reach the views on the UI thread.
	    mMainHandler = new MainHandler(context.getMainLooper());
	    mParser = LyricsParser.getInstance(context);
	    mParser.setListener(context, this);
        mScale = new ScaleGestureDetector(context, this);
	}
	
	/**
	 * Dereferences mMainLayout and mTextLyrics, so updateViewInstance must have run first;
	 * removing pending results keeps a late parse from updating views after release.
	 */
	public void release() {
	    Log.d(TAG, "release()  mCallback = null, mMainLayout.setOnClickListener(null)");
		this.mCallback = null;
		this.mMainLayout.setOnClickListener(null);
		this.mTextLyrics.setOnClickListener(null);
		if (mMainHandler != null) {
		    mMainHandler.quit();
		}
		LyricsParser.releaseInstance(mContext);
	}
	
    /**
     * Rebinds every view reference and listener to a new view tree; nothing is carried over from
     * the previous tree except mShowLayout.
     */
    public void updateViewInstance(View mainview) {
        Log.d(TAG, "updateViewInstance()  mainview: " + mainview);
        
        this.mMainLayout = mainview;
        mMainLayout.setOnClickListener(this);
        // Restores the visible state for a recreated view; when mShowLayout is false the layout
        // keeps whatever visibility it was inflated with.
        if (mShowLayout)
            mMainLayout.setVisibility(View.VISIBLE);
        mTextLyrics = (TextView) mainview.findViewById(R.id.playback_lyrics);
        mTextLyrics.setOnClickListener(this);
        mScrollView = (ScrollView) mainview.findViewById(R.id.playback_scrollview);
        
        mInfoLayout = (RelativeLayout) mainview.findViewById(R.id.lyrics_info_layout);
        mInfoLayout.setClickable(true);
        mInfoLayout.setOnClickListener(this);
        
        mScrollLayout = (RelativeLayout) mainview.findViewById(R.id.scroll_layout);
        mScrollLayout.setClickable(true);
        mScrollLayout.setOnClickListener(this);
        // The cast requires the context passed to the constructor to be an Activity.
        ActivityUtils.rePositioning4FullScreen((Activity)mContext, mScrollLayout);
        
        
        mDimLayout = (LinearLayout) mainview.findViewById(R.id.lyrics_dim_layout);
        if (mDimLayout != null)
            mDimLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        

        mScrollView.setFocusable(false);
        
        // The stored size is in pixels; the default is the layout's own text size, so before any
        // pinch the layout size is kept.
        int size = MusicLibraryUtils.getPreference(mContext, PREFERENCE_KEY, (int)mTextLyrics.getTextSize());
        mTextLyrics.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is consumed and goes only to the scale detector.
        mScale.onTouchEvent(event);
        return true;
    }
    
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick()  v: " + v);
        // Clicks on mMainLayout also arrive here but match none of these views, so they do
        // nothing.
        if(v.equals(mTextLyrics) || v.equals(mScrollLayout) || v.equals(mInfoLayout)) {
            mCallback.onLayoutShow(false);
        }
    }
	
    private void setLayoutInfo(String lyrics) {
        Log.d(TAG, "setLayoutInfo()  lyrics: " + lyrics);
        
        // Null or empty text shows the info layout instead of the lyrics and stops the main layout
        // taking clicks.
        if(lyrics == null || lyrics.equals("")) {
        	mInfoLayout.setVisibility(View.VISIBLE);
        	mScrollLayout.setVisibility(View.GONE);
            mMainLayout.setClickable(false);
        } else {
        	mInfoLayout.setVisibility(View.GONE);
        	mScrollLayout.setVisibility(View.VISIBLE);
        	// Resets the scroll so new lyrics start at the top.
        	mScrollView.scrollTo(0, 0);
        	
        	mTextLyrics.setText(lyrics);
            mMainLayout.setClickable(true);
        }
    }
    
    /**
     * Applies the visibility at once without animation; any value other than VISIBLE clears
     * mShowLayout.
     */
    public void setVisibility(int visibility) {
        if(visibility == View.VISIBLE) {
            mShowLayout = true;
        } else {
            mShowLayout = false;
        }
        
        mMainLayout.setVisibility(visibility);
    }
    
    private void showMainLayout(boolean bShow) {
        Log.d(TAG, "showMainLayout()  bShow: " + bShow);

        Animation ani = null;
        // Animates only on a real change: showing while VISIBLE, or hiding while GONE, falls
        // through to the last branch, and INVISIBLE matches neither condition.
        if(bShow && mMainLayout.getVisibility() == View.GONE) {
            Log.v(TAG, "bShow == true && mMainLayout.getVisibility() == View.GONE");
            ani = AnimationUtils.loadAnimation(this.mContext, R.anim.fade_in);
            ani.setInterpolator(new DecelerateInterpolator(1.5f));
            // For example requestShow(true, 200) waits 200 ms and then fades in over 300 ms.
            ani.setStartOffset(mStartOffset);
            ani.setDuration(300);
            
            mMainLayout.startAnimation(ani);
            mMainLayout.setVisibility(View.VISIBLE);
        } else if(!bShow && mMainLayout.getVisibility() == View.VISIBLE) {
            Log.v(TAG, "bShow == false && mMainLayout.getVisibility() == View.VISIBLE");
            ani = AnimationUtils.loadAnimation(this.mContext, R.anim.fade_out);
            ani.setInterpolator(new AccelerateInterpolator(1.5f));
            ani.setStartOffset(mStartOffset);
            ani.setDuration(300);
            
            mMainLayout.startAnimation(ani);
            mMainLayout.setVisibility(View.GONE);
        } else {
            Log.v(TAG, "else  nothing!");
        }
    }
    
    public void toggle() {
        if (isShow()) {
            requestShow(false, 0);
        } else {
            requestShow(true, 0);
        }
    }
    
    /**
     * Showing does not fade in directly: it forces a reparse of mMyPath and the fade follows when
     * the result arrives, or at once for a blank path; hiding fades out immediately.
     */
    public void requestShow(boolean bShow, int startoffset) {
        Log.d(TAG, "requestShow()  bShow: " + bShow + ", startoffset: " + startoffset);

        mShowLayout = bShow;
        mStartOffset = startoffset;
        if (bShow) {
            updateTagInfo(mMyPath, true);
        } else {
            showMainLayout(false);
        }
    }
    
    public boolean isShow() {
        return mShowLayout;
    }
    @Override
    public void onLyricsParseEnd(String lyrics) {
        Message msg = mMainHandler.obtainMessage(MainHandler.MSG_PARSING_DONE, lyrics);
        mMainHandler.sendMessage(msg);
    }
    
    public void updateTagInfo(String path, boolean bLyricsForce) {
        Log.d(TAG, "updateTagInfo()  path: " + path +
                ", bLyricsForce: " + bLyricsForce + ", mShowLayout: " + mShowLayout);
        
        mMyPath = path;
        
        // When neither forced nor wanted, only the path is recorded, so a later requestShow(true)
        // parses it.
        if (bLyricsForce || mShowLayout) {

            // A blank path such as "  " skips the parser and fades in the info layout at once.
            if (path != null && (!path.trim().equals(""))) {
                mParser.startGetLyrics(mContext, path);
            } else {
                Log.d(TAG, "=>path error!!" + path);
                setLayoutInfo(null);
                showMainLayout(true);
            }
        }
    }
	
	public void updateSync(String path) {
	      
	}

    class MainHandler extends Handler {
        public static final int MSG_PARSING_DONE = 1;
        
        MainHandler(Looper looper) {
            super(looper);
        }
        
        public void quit() {
            removeMessages(MSG_PARSING_DONE);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PARSING_DONE:
                Log.d(TAG, "MSG_UNSYNC_DONE path: " + (String) msg.obj);
                boolean hasLyrics = false;
                String lyrics = (String) msg.obj;
                // Both branches fill the layout the same way; only hasLyrics differs.
                if (lyrics == null || lyrics.equals("")){
                    setLayoutInfo(lyrics);
                    Log.d(TAG, "Error: File does not have Lyrics");
                } else {
                    hasLyrics = true;
                    setLayoutInfo(lyrics);
                }
                // A result arriving while the overlay is hidden still updates the views but
                // neither shows the overlay nor notifies the callback.
                if (mShowLayout) {
                    showMainLayout(true);
                    mCallback.onParsingDone(hasLyrics);
                }
                break;
            }
        }

        /**
         * Removing earlier messages first keeps at most one pending result in the queue.
         */
        public void sendMessageParsingDong(String path) {
            removeMessages(MSG_PARSING_DONE);
            this.obtainMessage(MSG_PARSING_DONE, path).sendToTarget();
        }

    }
	
    public void refreshSync() {
        
    }
    
    /**
     * Scales the current pixel size and applies it only when strictly between 20 and 100: 40 px
     * times 1.1 gives 44, applied and saved; 95 px times 1.1 gives 104.5, rejected and left at 95.
     * The saved value is truncated to an int.
     */
    private void updateTextSizeByScale(float scale) {
        float size = mTextLyrics.getTextSize();
        size *= scale;
        if (size < 100 && size > 20) {
            mTextLyrics.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            MusicLibraryUtils.setPreference(mContext, PREFERENCE_KEY, (int)size);
        }
    }
    
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        updateTextSizeByScale(detector.getScaleFactor());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
    
	/**
	 * Implemented by the host; onLayoutShow(false) asks it to hide the overlay, and onParsingDone
	 * reports whether lyrics were found.
	 */
	public interface callback {
		void onLayoutShow(boolean bShow);
		void onParsingDone(boolean hasLyrics);
	}
}
