/*
 * Shows a compact now-playing bar inside a list screen: track title and artist, a play/pause
 * toggle, previous/next buttons that seek while held, and a display-only progress bar tinted from
 * album art colors. The host drives it through the IListMiniPlayer methods. Playback broadcasts
 * arrive via onPlayingStatusChanged, the service arrives via onServiceConnected, and option bits
 * set with addOptions/removeOptions can block show. Track data comes from MusicCache and
 * MusicUtils, while the service binder is used for hold-to-seek. Visibility is applied to the
 * container passed to onCreateView, and show/hide start and stop a once-per-second progress loop
 * on ProgressHandler.
 */
package com.almero.app.music.library;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.albumart.AlbumArtExtractor;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.player.RepeatingImageButton;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.service.MusicCache;
import com.almero.app.music.utils.ColorUtils;
import com.almero.app.music.utils.IntentUtils;
import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;

/**
 * It must be attached before onCreate, because the progress handler takes its looper from the
 * attached context. The view fields are only valid after onCreateView.
 */
public class ListMiniPlayer extends Fragment 
        implements IListMiniPlayer, View.OnClickListener{

    View mLayoutInfo;

    RepeatingImageButton mBtnNext;
    RepeatingImageButton mBtnPrev;
    ImageButton mBtnNowPlaying;
    ImageButton mBtnTogglePlay;
    /**
     * Its range is 0..MAX_PROGRESS_VALUE, and progress is the playback position scaled to that
     * range.
     */
    SeekBar mSeekBar;
    
    TextView mTxtTitle;
    TextView mTxtSub;
    
    /**
     * A bit set changed by addOptions/removeOptions. Bits 1 and 2 each block show; other bits are
     * only stored.
     */
    int mOptions;
    /**
     * Receives now-playing button taps. onClick calls it without a null check, so setCallback must
     * run before that button can be tapped.
     */
    Callback mCallback;
    
    /**
     * This is the container passed to onCreateView, not the inflated view. show and hide toggle
     * its visibility and animate it.
     */
    View mParentView;
    View mBackground;
    ImageView mBgEffect;
    
    /**
     * Set by onServiceConnected. Both scan methods do nothing while it is null.
     */
    IMusicPlaybackService mIService;
    
    private Context mContext;
    
    MusicCache mMusicCache;
    
    private ProgressHandler mProgressHandler;

    /**
     * Divisor for progress and end limit for forward scans. Progress is only written while this is
     * above zero.
     */
    long mDuration;
    
    /**
     * True between onStart and onStop. It is passed to updatePlayerColor when track info changes.
     */
    boolean mFragmentLifeCycleStarted = false;
    
    /**
     * Guards show and hide so each acts once per state change. A second show while already showing
     * returns early.
     */
    boolean mIsShowing = false;
    
    /**
     * Playback position captured at the start of a hold. Each later repeat offsets from it rather
     * than from the current position.
     */
    private long mStartSeekPos = 0;
    /**
     * Holds the scaled offset at which the last seek of the current hold was sent. It is used to
     * space seeks more than 250 apart.
     */
    private long mLastSeekEventTime = 0;
    /**
     * Lets the progress loop force the bar to 0 once, on its first tick after being stopped.
     */
    private boolean mSetProgressToZero = false;
    /**
     * Seek bar maximum. For example, position 30000 of duration 120000 gives progress 1000 * 30000
     * / 120000 = 250.
     */
    static final int MAX_PROGRESS_VALUE = 1000;
    
    
    /**
     * While prev is held, the repeat callback passes the hold time and repeat count on to
     * scanBackward.
     */
    private RepeatingImageButton.RepeatListener mRewListener = 
            new RepeatingImageButton.RepeatListener() {
        public void onRepeat(View v, long howlong, int repcnt) {
            scanBackward(repcnt, howlong);
        }
    };
    private RepeatingImageButton.RepeatListener mFFListener = 
            new RepeatingImageButton.RepeatListener() {
        public void onRepeat(View v, long howlong, int repcnt) {
            scanForward(repcnt, howlong);
        }
    };
    
    
    //----------- Common Members---------------//
    public static final String TAG = "ListMiniPlayer";
    //-----------------------------------------------//
    
    public ListMiniPlayer() {
        // Created per instance. It delivers the delayed open-player message back to this fragment.
        mMiniPlayerHandler = new MiniPlayerHandler(this);
    }
    
    /**
     * Posted by gotoPlayerAfterHide and cleared in onDestroy.
     */
    final int MSG_GO_TO_PLAYER = 100;
    
    /**
     * MSG_GO_TO_PLAYER opens the full player from the current activity. Other message codes are
     * ignored.
     */
    void handleMessageForMiniPlayer(Message msg) {
        switch (msg.what) {
        case MSG_GO_TO_PLAYER:
            MLog.debugE(TAG, "MSG_GO_TO_PLAYER");
            IntentUtils.gotoPlayer(getActivity());
            break;
        default:
            break;
        }
    }
    
    MiniPlayerHandler mMiniPlayerHandler;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContext was set in onAttach, which runs before onCreate, so the handler is bound to the
        // context's main looper.
        super.onCreate(savedInstanceState);
        // Setup handler
        mProgressHandler = new ProgressHandler(mContext.getMainLooper());
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        MLog.debugE(TAG, "getActivity: " + getActivity());
    }

    public void onDetach() {
        mContext = null;
        super.onDetach();
        MLog.debugE(TAG, "getActivity: " + getActivity());
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // mMusicCache is assigned in onCreateView, which runs before onActivityCreated.
        mDuration = mMusicCache.getDuration();
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // Visibility changes target this container, so the whole host area shows or hides.
        mParentView = container;
        mMusicCache = MusicCache.getInstance(mContext);
        
        View v = inflater.inflate(R.layout.list_mini_player, container, false);

        mLayoutInfo = v.findViewById(R.id.list_mini_player_info);
        mLayoutInfo.setOnClickListener(this);
        
        mBtnNowPlaying = (ImageButton)v.findViewById(R.id.nowplay_button);
        mBtnNowPlaying.setOnClickListener(this);
        
        mBtnNext = (RepeatingImageButton)v.findViewById(R.id.next_Button);
        mBtnNext.setOnClickListener(this);
        
        mBtnPrev = (RepeatingImageButton)v.findViewById(R.id.prev_Button);
        mBtnPrev.setOnClickListener(this);
        
        mBtnTogglePlay = (ImageButton)v.findViewById(R.id.playpause_Button);
        mBtnTogglePlay.setOnClickListener(this);
                
        mBackground = v.findViewById(R.id.list_mini_player_background);
        
        // Holding prev or next drives the scan methods through these listeners. Plain taps still
        // reach onClick.
        mBtnPrev.setRepeatListener(mRewListener, 260);
        mBtnNext.setRepeatListener(mFFListener, 260);
        
        mTxtTitle = (TextView)v.findViewById(R.id.controller_track_title);
        mTxtSub = (TextView)v.findViewById(R.id.controller_track_artist);
        
        mSeekBar = (SeekBar) v.findViewById(R.id.progressSeekBar);
        mSeekBar.setMax(MAX_PROGRESS_VALUE);
        // The progress bar is display-only; swallow all touches.
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        mBackground = v.findViewById(R.id.list_mini_player_background);
        mBgEffect = (ImageView)v.findViewById(R.id.list_mini_player_background_effect);
        // Shows at once, without animation, if the cache reports a non-empty queue and no blocking
        // option is set. show also starts the progress loop.
        show(0, false);
        return v;
    }
    
    @Override
    public void onStart() {
        MLog.debugW(TAG, "onStart()");
        // Starts the progress loop even while the bar is hidden. onStop cancels it.
        sendProgressMessages();
        mFragmentLifeCycleStarted = true;
        super.onStart();
    }
    
    @Override
    public void onStop() {
        MLog.debugW(TAG, "onStop()");
        removeProgressMessages();
        mFragmentLifeCycleStarted = false;
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending open-player message so the player is not launched after the fragment is
        // destroyed.
        mMiniPlayerHandler.removeMessages(MSG_GO_TO_PLAYER);
    }

    @Override
    public void onClick(View v) {
        // A tap on the info area hides the bar before opening the player; the other views map
        // straight to playback requests.
        if (v.equals(mBtnNowPlaying)) {
            mCallback.onNowPlayingButtonClicked();
        } else if(v.equals(mBtnNext)) {
            MusicUtils.nextRequest();
        } else if(v.equals(mBtnPrev)) {
            MusicUtils.prevRequest();
        } else if(v.equals(mBtnTogglePlay)) {
            MusicUtils.togglePlay();
        } else if(v.equals(mLayoutInfo)) {
            MLog.debugE(TAG, "gotoPlayerAfterHide");
            gotoPlayerAfterHide();
        }
    }
    
    @Override
    public void onPlayingStatusChanged(Intent intent) {
        String action = intent.getAction();
        // infochanged refreshes colors and text. metachanged refreshes only the cached duration.
        // playstatechanged refreshes the toggle icon and text. queuechanged shows or hides by
        // queue length without animation. Any other action is ignored.
        if("com.almero.app.music.infochanged".equals(action)) {
            updatePlayerColor(mFragmentLifeCycleStarted);
            updatePlayerInfo();
        } else if("com.almero.app.music.metachanged".equals(action)) {
            mDuration = MusicUtils.getDuration();
        } else if("com.almero.app.music.playstatechanged".equals(action)) {
            updatePlayerInfo();
        } else if("com.almero.app.music.queuechanged".equals(action)) {
            if(MusicUtils.getQueueLength() > 0) {
                show(0, false);
            } else {
                hide(0, false);
            }            
        }
    }

    @Override
    public void onServiceConnected(IMusicPlaybackService service) {
        MLog.debugE(TAG, "isDetached: " + isDetached());
        
        mIService = service;
        
        // Connecting the service slides the bar in or out, unlike queue changes, which toggle it
        // at once.
        mDuration = MusicUtils.getDuration();
        if(MusicUtils.getQueueLength() > 0) {
            show(0, true);
        } else {
            hide(0, true);
        }   
    }
    
    @Override
    public boolean isActivated() {
        // Reports activated until the fragment is detached.
        return !isDetached(); 
    }
    /**
     * Rewinds while prev is held. A repeat count of 0 or 1 anchors at the current position. Later
     * calls seek to the anchor minus a scaled hold time, clamped at 0. Hold times under 5000 scale
     * by 10; longer ones scale by 40 past 50000, so a hold of 7000 gives 50000 + 2000 * 40 =
     * 130000.
     */
    private void scanBackward(int repcount, long delta) {
        if (mIService != null) {
            try {
                // Only the initial press anchors the scan. Later repeats subtract their offset
                // from this saved start position.
                if (repcount == 0 || repcount == 1) {
                    // initial press
                    mStartSeekPos = mIService.position();
                    mLastSeekEventTime = 0;
                } else {
                    if (delta < 5000) {
                        // seek at 10x speed for the first 5 seconds
                        delta = delta * 10;
                    } else {
                        // seek at 40x after that
                        delta = 50000 + (delta - 5000) * 40;
                    }
                    long newpos = mStartSeekPos - delta;
                    if (newpos < 0) {
                        newpos = 0;
                    }
                    // Seeks only when the scaled offset has grown by more than 250 since the last
                    // seek, and a negative repeat count always seeks. For example, with the last
                    // seek at 30000, an offset of 30200 is skipped and 30300 seeks.
                    if ((delta - mLastSeekEventTime) > 250 || repcount < 0) {
                        mIService.seek(newpos);
                        mLastSeekEventTime = delta;
                    }
                    // The bar is redrawn from the position MusicUtils reports, not from newpos.
                    if (mDuration > 0) {
                        mSeekBar.setProgress((int) (MAX_PROGRESS_VALUE * MusicUtils
                                .getPosition() / mDuration));
                    }
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Uses the same anchoring, scaling and throttling as scanBackward, but moves forward. Reaching
     * the duration switches tracks instead of seeking.
     */
    private void scanForward(int repcount, long delta) {
        if (mIService != null) {
            try {

                if (repcount == 0 || repcount == 1) {
                    // initial press
                    mStartSeekPos = mIService.position();
                    mLastSeekEventTime = 0;
                } else {
                    if (delta < 5000) {
                        // seek at 10x speed for the first 5 seconds
                        delta = delta * 10;
                    } else {
                        // seek at 40x after that
                        delta = 50000 + (delta - 5000) * 40;
                    }
                    long newpos = mStartSeekPos + delta;
                    long duration = mDuration;
                    // At or past the end, it clears the anchor and both buttons' repeat state so
                    // the hold starts over, then asks the service for the next track.
                    if (newpos >= duration) {
                        // move to next track
                        mStartSeekPos = 0;
                        mLastSeekEventTime = 0;
                        mBtnNext.resetRepeat();
                        mBtnPrev.resetRepeat();
                        mIService.next(true, 0);
                    } else {
                        if ((delta - mLastSeekEventTime) > 250 || repcount < 0) {
                            mIService.seek(newpos);
                            mLastSeekEventTime = delta;
                        }
                        if (mDuration > 0) {
                            mSeekBar.setProgress((int) (MAX_PROGRESS_VALUE * MusicUtils
                                    .getPosition() / mDuration));
                        }
                    }
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    @Override
    public void show(int delay, boolean withAni) {
        MLog.debugD(TAG, "show()  delay: " + delay + ", withAni: " + withAni);
        
        // Option flags 1 and 2 both suppress showing.
        if(mMusicCache.getQueueLength() == 0 
                || (mOptions & 1) != 0
                || (mOptions & 2) != 0
                || mIsShowing) {
            return;
        }

        MLog.debugV(TAG, "not return!");
        mIsShowing = true;
        
        updatePlayerInfo();
        updatePlayerColor(false);
            
        if(withAni) {
            // The view slides up from one parent height below into place. It is made visible
            // before the animation starts.
            Animation ani = new TranslateAnimation(0, 0
                    , mParentView.getHeight(), 0);
            ani.setInterpolator(new OvershootInterpolator(0.7f));
            ani.setDuration(400);
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }
                
                @Override
                public void onAnimationRepeat(Animation arg0) {
                }
                
                @Override
                public void onAnimationEnd(Animation arg0) {
                    mParentView.setVisibility(View.VISIBLE);
                }
            });
            mParentView.setVisibility(View.VISIBLE);
            mParentView.startAnimation(ani);
        } else {
            if(delay > 0) {
                // The new Handler binds to the calling thread's looper, and the null check covers
                // the view being gone when it runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mParentView != null) {
                            mParentView.setVisibility(View.VISIBLE);
                        }
                    }
                }, delay);
            } else {
                if(mParentView != null) {
                    mParentView.setVisibility(View.VISIBLE);
                }
            }
        }        
        sendProgressMessages();
    }
    
    @Override
    public void hide(int delay, boolean withAni) {
        // Returns if not showing. Otherwise it sets the container to GONE, optionally starts a 400
        // ms slide down by its height with an anticipate curve, and stops the progress loop.
        if(!mIsShowing) {
            return;
        }
        MLog.debugD(TAG, "hide() " + delay);
        mIsShowing = false;
        mParentView.setVisibility(View.GONE);
        
        if(withAni) {
            TranslateAnimation ani2 = new TranslateAnimation(0, 0, 0
                    , mParentView.getHeight());
            ani2.setInterpolator(new AnticipateInterpolator(0.7f));
            ani2.setDuration(400);
            mParentView.startAnimation(ani2);
        }

        removeProgressMessages();
    }
    
    /**
     * Hides with the 400 ms slide, then opens the player 400 ms later, matching the animation
     * length. Clearing any pending message first means repeated taps launch the player only once.
     */
    private void gotoPlayerAfterHide() {
        hide(0, true);
        MLog.debugE(TAG, "getActivity: " + getActivity());
        mMiniPlayerHandler.removeMessages(MSG_GO_TO_PLAYER);
        mMiniPlayerHandler.sendEmptyMessageDelayed(MSG_GO_TO_PLAYER, 400);
    }
    
    @Override
    public void addOptions(int options) {
        // Bits accumulate: adding 1 and then 2 leaves 3.
        mOptions |= options;
    }

    @Override
    public void removeOptions(int options) {
        // Clears only the given bits: removing 1 from 3 leaves 2, which still blocks show.
        mOptions &= ~options;
    }

    @Override
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Play state and track both come from MusicCache. When it has no item, the previous title and
     * artist stay on screen.
     */
    void updatePlayerInfo() {
        MLog.debugD(TAG, "updatePlayerInfo()");
        if(mMusicCache.isPlaying()) {
            mBtnTogglePlay.setImageResource(R.drawable.list_controller_pause);
        } else {
            mBtnTogglePlay.setImageResource(R.drawable.list_controller_play);
        }
        
        MusicItemInfo item = mMusicCache.getMusicItem();
        if(item != null) {
            mTxtTitle.setText(item.getTitle());
            mTxtSub.setText(item.getArtist());
        }
    }
    
    /**
     * Requests the album's color swatch and, when the extractor reports back, applies the point
     * color to the seek bar and the main color to the background. Returns early when there is no
     * context or no current item.
     */
    void updatePlayerColor(boolean withAni) {
        if(mContext == null) {
            return; // Nothing to do;
        }
        MusicItemInfo item = mMusicCache.getMusicItem();
        if(item == null) {
            return;
        }
        final AlbumArtExtractor.Param param = new AlbumArtExtractor.Param();
        param.inAlbumID = item.getAlbumID();
        param.inOptions = AlbumArtExtractor.OPTION_COLOR_SWATCH;
        final AlbumArtExtractor extractor = AlbumArtExtractor.getInstance(mContext);
        extractor.requestAlbumArt(param, new AlbumArtExtractor.OnAlbumArtExtractorListener() {
            
            @Override
            public void onAlbumArtExtracted(AlbumArtExtractor.Param param) {
                MLog.debugE(TAG, "isDetached: " + isDetached());
                // The result can arrive after onDetach has cleared mContext, in which case nothing
                // is touched.
                if (mContext == null) {
                    MLog.debugE(TAG, "RETURN mContext = null");
                    return;
                }
                
                ColorUtils.Colorful clf = param.getColorful();
                setSeekBarColor(clf.getPointcolor());
                setBackgroundColor(clf.getMaincolor(), false);
            }
        });
        
    }
    
    /**
     * In the animated path, the effect view scales out tinted with the new color over 400 ms, and
     * the base background takes the color only when that ends. Otherwise the background changes at
     * once and the effect view is hidden.
     */
    private void setBackgroundColor(final int color, boolean withAni) {
        if(mContext == null) {
            return;
        }
        if(withAni) {
            Animation ani = AnimationUtils.loadAnimation(mContext , R.anim.scale_out_unlimit);
            ani.setInterpolator(mContext, android.R.anim.decelerate_interpolator);
            ani.setDuration(400);
            ani.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation arg0) {
                }
                
                @Override
                public void onAnimationRepeat(Animation arg0) {
                }
                
                @Override
                public void onAnimationEnd(Animation arg0) {
                    mBgEffect.setVisibility(View.GONE);
                    mBackground.setBackgroundColor(color);
                }
            });
            mBgEffect.startAnimation(ani);
            mBgEffect.setVisibility(View.VISIBLE);
            mBgEffect.setColorFilter(color);
        } else {
            mBgEffect.setVisibility(View.GONE);
            mBackground.setBackgroundColor(color);
        }
    }
    
    /**
     * Rebuilds the progress drawable as the stock background layer under a ClipDrawable of the
     * color, which is revealed horizontally from the start edge as its level rises.
     */
    private void setSeekBarColor(int color) {
        if (mSeekBar != null) {
            Drawable bgDrawable = getActivity().getDrawable(R.drawable.music_player_progress_bg);
            Drawable bgDrawable2 = new ClipDrawable(new ColorDrawable(color)
                    , Gravity.START, ClipDrawable.HORIZONTAL);
            Drawable[] bgDList = { bgDrawable, bgDrawable2 };
            mSeekBar.setProgressDrawable(new LayerDrawable(bgDList));
        }
    }
    
    /**
     * Cancels any queued update and sends one immediately, so only one update chain runs. The
     * message is obtained before the removal but is not queued yet, so removeMessages leaves it
     * alone.
     */
    private void sendProgressMessages() {
        if(mProgressHandler != null) {
            Message msg = mProgressHandler.obtainMessage(ProgressHandler.UPDATE_PROGRESS, this);
            mProgressHandler.removeMessages(ProgressHandler.UPDATE_PROGRESS);
            mProgressHandler.sendMessage(msg);
        }
    }
    
    /**
     * Stops the chain and re-arms the one-time zero reset for the next start.
     */
    private void removeProgressMessages() {
        if(mProgressHandler != null) {
            mProgressHandler.removeMessages(ProgressHandler.UPDATE_PROGRESS);
            mSetProgressToZero = false;
        }
    }
    
/**
 * Runs progress updates on the looper it was built with. Each update reschedules itself 1000 ms
 * later until removeProgressMessages clears the queue.
 */
public class ProgressHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case UPDATE_PROGRESS:
                if (mDuration > 0) {
                    // The first tick after a restart sets the bar to 0 before writing the real
                    // position.
                    if (false == mSetProgressToZero) {
                        MLog.debugD(TAG, "mSetProgressToZero == fals   mSeekBar.setProgress(0);");
                        mSeekBar.setProgress(0);
                        mSetProgressToZero = true;
                    }
                    
                    mSeekBar.setProgress((int) (MAX_PROGRESS_VALUE * MusicUtils
                            .getPosition() / mDuration));
                }
                
                // Reschedule the next progress update.
                Message msg2 = obtainMessage(UPDATE_PROGRESS, msg.obj);
                sendMessageDelayed(msg2, 1000);
                break;

            default:
                break;
            }
        
        }
        
        public ProgressHandler(Looper looper) {
            super(looper);
        }

        static final int UPDATE_PROGRESS = 1;
    }

    class MiniPlayerHandler extends Handler {
        /**
         * Weak link to the fragment. Messages are passed on only while it still resolves.
         */
        final WeakReference<ListMiniPlayer> reference;

        MiniPlayerHandler(ListMiniPlayer fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ListMiniPlayer fragment = reference.get();
            if (fragment != null) {
                fragment.handleMessageForMiniPlayer(msg);
            }
        }
    }

}
