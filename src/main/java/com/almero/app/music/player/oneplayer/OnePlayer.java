/*
 * Runs a wheel-shaped music controller as two system overlay windows: a dimmed full-screen
 * background that closes the controller when touched, and a smaller window with a circular track
 * wheel, album art, title, artist, playback times and a play/pause button. show() either puts up a
 * one-time help guide or inflates the views, fills the wheel adapter from the playback service
 * queue, adds both windows and draws the current track. After that, notifyChange() and a repeating
 * progress refresh keep the display current. Two weakly referencing handlers feed one
 * handleMessage(), which rebuilds the UI, refreshes elapsed time and polls the rotation for the
 * help guide. Wheel, key and click listeners turn input into queue and play/pause requests on the
 * service, and exit() removes the windows and stops the call-state listener and the progress
 * refresh.
 */
package com.almero.app.music.player.oneplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.support.v7.graphics.Palette;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.alwaysontop.AlwaysOnTopManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.albumart.AlbumArtExtractor;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.utility.LaunchActivity;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.player.oneplayer.circularview.CircleUtils;
import com.almero.app.music.player.oneplayer.circularview.CircularArrayAdapter;
import com.almero.app.music.player.oneplayer.circularview.CircularLayout;
import com.almero.app.music.player.oneplayer.circularview.CircularRelativeLayout;
import com.almero.app.music.player.oneplayer.circularview.CircularSeekBar;
import com.almero.app.music.player.oneplayer.circularview.OnOrientationChangeListener;
import com.almero.app.music.player.oneplayer.circularview.OnWheelChangeListener;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * One shared controller, reached through getInstance(), that keeps the inflated views, the
 * playback service and the queue position between calls. show() must run before the methods that
 * touch views or the window manager, because it is the method that sets them.
 */
public class OnePlayer {
    private static final String TAG = "OnePlayer";

    /**
     * Created when the class loads, so getInstance() normally returns this object without building
     * another.
     */
    private static OnePlayer	sInstance = new OnePlayer();
    /**
     * Context from the last show() call, used for resources, system services, broadcasts and
     * activity launches.
     */
    private Context 	mContext;
    /**
     * Last rotation applied to the player window; the rotation listener re-lays out the window
     * only when a different value arrives.
     */
    private int			mOrientation;
    /**
     * Last rotation applied to the help guide; each poll compares against it so the guide is
     * re-laid out only on a change.
     */
    private int			mOrientationForHelpGuide;

    private WindowManager mWindowManager;

    private LayoutInflater mLayoutInflater;

    private  RelativeLayout	mWheelViewMainLayoutBG;

    private  ImageView	mWheelViewRipple;
    private  ImageView	mWheelViewDefault;

    private CircularSeekBar	mWheelViewMainItemBubble;
    private CircularSeekBar	mWheelViewMainItemAlbumArt;
    private ImageView	mWheelViewMainItemAlbumArtDimmed;
    private ImageView	mWheelViewMainItemAlbumArtStroke;

    private RelativeLayout	mInfoLayout;
    private LinearLayout	mNoContentLayout;
    private LinearLayout	mTextInfoLayout;

    private TextView	mTitleView;
    private TextView	mArtistView;

    private TextView	mTextDuration;
    private TextView	mTextPlaytime;
    private ImageView	mSlash;

    private SeekBar 	mProgressBar;

    private ImageButton	mPlayPauseBtn;

    /**
     * Number of item views inflated into the wheel on each build of the player.
     */
    public final int SIZE = 12;
    /**
     * addItems() fills every slot and adds each view to the wheel group.
     */
    private RelativeLayout[] mItemViewArray;  // will be initialized when show()

    /**
     * Adapter holding the queue items; an adapter the wheel group already holds is refilled rather
     * than replaced.
     */
    private CircularArrayAdapter mArrayAdapter;

    private CircularRelativeLayout mOnePlayerlView;

    private CircularLayout mWheelViewGroup;

    private AlbumArtExtractor albumartExtractor;
    /**
     * Request object for album art lookups; the extractor callback replaces it with the result
     * param, and setColorInfo reads its swatch and bitmap.
     */
    private AlbumArtExtractor.Param albumParam = new AlbumArtExtractor.Param();

    /**
     * Values written to the system property below when the controller opens or closes, on models
     * where ModelInfo enables it.
     */
    private static final String ONEPLAYER_SHOW  = "1";
    private static final String ONEPLAYER_EXIT  = "0";
    private static final String ONEPLAYER_PROPERTIES_KEY = "com.almero.app.oneplayer";

    private CircularRelativeLayout mBg_Layout;


    /**
     * Full-screen help guide window, inflated anew each time showHelpGuide puts it up.
     */
    CircularRelativeLayout	mHelpPreviewLayout;
    /**
     * Copy of the "oneplayertip" preference read in show(); true means show() puts up the guide
     * instead of the player.
     */
    private boolean			flagShowHelpGuide	= false;

    /**
     * Track length in ms; -1 until setDuration runs, which keeps it at 0 or above.
     */
    private long mDuration = -1;
    public static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    public static final String ACTION_EXIT = "com.almero.app.oneplayer.action.exit";

    /**
     * Broadcast action sent when the help guide closes through the back key or its exit button.
     */
    public static final String	ACTION				= "com.almero.app.oneplayer.action";

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * object, so UI updates, progress refreshes and the play runnables all run there.
     */
    private	UIHandler	mMainHandler = new UIHandler(this);

    /**
     * Message codes routed to handleMessage(), which has branches for codes 1 to 3.
     */
    public static final int	MSG_EMPTY				= 0;
    public static final int	MSG_UI_UPDATE		    = 1;
    public static final int	MSG_PROGRESS_REFRESH	= 2;
    public static final int	MSG_ORIENTATION_REFRESH	= 3;

    /**
     * Key code that both key listeners compare against to recognise the wheel key.
     */
    public static final int KEYCODE_WHEELKEY		= 283;

    /**
     * Queue index the controller treats as current; updateUI and the wheel callbacks set it, and
     * the rPlayMusic and currentPlayMusic runnables read it when they run.
     */
    private int playPosition = 0;
    private MusicPlaybackService mMusicService;

    /**
     * Separate handler for orientation polling only, so exitHelpGuide can drop those messages
     * without touching UI or progress messages.
     */
    private OrientationHandler	mOrientationHandler	= new OrientationHandler(this);

    /**
     * True when the last updateUI found a track name and a non-empty queue; while false,
     * doPauseResume starts the service with a play command.
     */
    private boolean isServiceRunning = false;

    /**
     * True from the end of a full player build in show() until the next exit().
     */
    private boolean isShow = false;
    private Toast mToast;

    private static final String ALWAYSONTOP_SERVICE = "alwaysontop";
    private static final String AOT_VIDEO_SERVICE_NAME = "com.almero.app.movie/com.almero.app.video.aot.AOTVideoService";

    private static final float controlAngle = 34.96f;

    public OnePlayer(){
        Log.i(TAG, "create OnePlayer");
    }

    /**
     * Returns the shared instance and creates a new one only if the static field is null.
     */
    public static OnePlayer getInstance(){
        Log.i(TAG, "instance:" + sInstance);
        if(sInstance == null){
            sInstance = new OnePlayer();
        }
        return sInstance;
    }

    /**
     * Repositions the player for a screen rotation. Each known Surface rotation picks a window
     * size, gravity and animation style plus dp offsets for the wheel, its background, the bubble
     * and the text; these are converted to pixels and applied as view translations before the
     * window layout is updated. Any other rotation skips all three branches, so every offset stays
     * 0, the wheel gets a playable degree of 0, and the window keeps its previous size, gravity
     * and animation.
     */
    private void reConfigurationOfOnePlayer(int orientation)
    {
        float translation_x = 0;
        float translation_y = 0;
        float translation_bg_x = 0;
        float translation_bg_y = 0;
        float translation_bubble_x = 0;
        float translation_bubble_y = 0;
        float mItemBubblePosition = 0;
        float playableDegree = 0;

        // Both bases are 448 dp, so swapping width and height in the side rotations still gives a
        // 448 × 448 dp window; show() first adds the window at 448 × 412 dp.
        int ROTATION_BASE_WIDTH = getPixelFromDip(448);
        int ROTATION_BASE_HEIGHT = getPixelFromDip(448);

        // Does nothing before show() has inflated the player view.
        if(mOnePlayerlView != null) {
			Log.i(TAG,"reConfigurationOfOnePlayer orientation[" + orientation + "]");
            WindowManager.LayoutParams	rotationLayoutParams = (WindowManager.LayoutParams) this.mOnePlayerlView.getLayoutParams();

            // findViews() re-reads the same view references and initLayoutTranslation() zeroes
            // every translation, so each branch starts from the layout positions.
            if (orientation == Surface.ROTATION_0){
                // 0 degree

                findViews();
                initLayoutTranslation();

                rotationLayoutParams.width = ROTATION_BASE_WIDTH;
                rotationLayoutParams.height = ROTATION_BASE_HEIGHT;
                rotationLayoutParams.gravity = Gravity.TOP;
                rotationLayoutParams.windowAnimations = R.style.WheelControllerAnimation;

                translation_x = 29F;
                translation_y = -77F;

                translation_bubble_x = -9F;

                translation_bg_x = 60F;
                translation_bg_y = -46F;

                // Each playable degree is a right-angle multiple minus 34.96: 180 − 34.96 = 145.04
                // here, 90 − 34.96 = 55.04 for ROTATION_90 and 270 − 34.96 = 235.04 for
                // ROTATION_270.
                playableDegree = 145.04001F;

            } else if (orientation == Surface.ROTATION_90)  {

                // 90 degree

                findViews();
                initLayoutTranslation();

                rotationLayoutParams.width = ROTATION_BASE_HEIGHT;
                rotationLayoutParams.height = ROTATION_BASE_WIDTH;
                rotationLayoutParams.gravity = Gravity.START | Gravity.TOP;
                rotationLayoutParams.windowAnimations = R.style.WheelControllerAnimation90;

                // The bubble is rotated −90° here and +90° in ROTATION_270, and stays at 0° in
                // ROTATION_0.
                mItemBubblePosition = -90F;
                translation_x = -52F;
                translation_y = -123F;

                translation_bubble_y = 9F;

                translation_bg_x = -21F;
                translation_bg_y = -89F;

                playableDegree = 55.04F;
            } else if (orientation == Surface.ROTATION_270) {

                // 270 degree
                findViews();
                initLayoutTranslation();

                rotationLayoutParams.width = ROTATION_BASE_HEIGHT;
                rotationLayoutParams.height = ROTATION_BASE_WIDTH;
                rotationLayoutParams.gravity = Gravity.END | Gravity.TOP ;
                rotationLayoutParams.windowAnimations = R.style.WheelControllerAnimation270;

                mItemBubblePosition = 90F;
                translation_x = 60F;
                translation_y = 7F;

                translation_bubble_y = -9F;

                translation_bg_x = 90F;
                translation_bg_y = 35F;

                playableDegree = 235.04001F;
            }

            // the wheel keeps the offset as given before conversion to pixels
            float dip_x = translation_x;
            float dip_y = translation_y;

            // getPixelFromDip truncates toward zero, so at density 2.75 an offset of −77 dp
            // becomes −211 px instead of −212.
            translation_x = getPixelFromDip(translation_x);
            translation_y = getPixelFromDip(translation_y);
            translation_bubble_x = getPixelFromDip(translation_bubble_x);
            translation_bubble_y = getPixelFromDip(translation_bubble_y);
            translation_bg_x = getPixelFromDip(translation_bg_x);
            translation_bg_y = getPixelFromDip(translation_bg_y);

            // Translation of two button layout
            if(mWheelViewMainLayoutBG != null){
                // The two-button background uses its own offsets, for example 60 and −46 dp in
                // ROTATION_0, instead of the shared ones.
                mWheelViewMainLayoutBG.setTranslationX(translation_bg_x);
                mWheelViewMainLayoutBG.setTranslationY(translation_bg_y);
            }

            // The ripple, default icon, album art layers and text all take the same shared
            // translation, so they stay stacked on top of each other.
            if(mWheelViewRipple != null) {
                mWheelViewRipple.setTranslationX(translation_x);
                mWheelViewRipple.setTranslationY(translation_y);
            }
            if(mWheelViewDefault != null) {
                mWheelViewDefault.setTranslationX(translation_x);
                mWheelViewDefault.setTranslationY(translation_y);
            }

            // Translation of Album Art Mask layout
            if(mWheelViewMainItemAlbumArt != null){
                mWheelViewMainItemAlbumArt.setTranslationX(translation_x);
                mWheelViewMainItemAlbumArt.setTranslationY(translation_y);
            }
            if(mWheelViewMainItemAlbumArtDimmed != null){
                mWheelViewMainItemAlbumArtDimmed.setTranslationX(translation_x);
                mWheelViewMainItemAlbumArtDimmed.setTranslationY(translation_y);
            }
            if(mWheelViewMainItemAlbumArtStroke != null){
                mWheelViewMainItemAlbumArtStroke.setTranslationX(translation_x);
                mWheelViewMainItemAlbumArtStroke.setTranslationY(translation_y);
            }

            // Bubble
            if(mWheelViewMainItemBubble != null) {
                // The bubble gets the shared offset plus its own correction; in ROTATION_0 at
                // density 2 that is 58 px + (−18 px) = 40 px on x.
                mWheelViewMainItemBubble.setRotation(mItemBubblePosition);
                mWheelViewMainItemBubble.setTranslationX(translation_x + translation_bubble_x);
                mWheelViewMainItemBubble.setTranslationY(translation_y + translation_bubble_y);
            }

            // Text
            if(mInfoLayout != null){
                mInfoLayout.setTranslationX(translation_x);
                mInfoLayout.setTranslationY(translation_y);
            }
            if(mNoContentLayout != null){
                mNoContentLayout.setTranslationX(translation_x);
                mNoContentLayout.setTranslationY(translation_y);
            }

            // Circle
            if(mWheelViewGroup != null) {
                // The wheel gets the playable degree, the rotation and the dp offsets kept before
                // conversion, and its view gets the pixel translation; updateLayout(100) then runs
                // with the new values.
                mWheelViewGroup.setPlayableDegree(playableDegree);
                mWheelViewGroup.setOrientation(orientation);
                mWheelViewGroup.setmTranslationX(dip_x);
                mWheelViewGroup.setmTranslationY(dip_y);
                mWheelViewGroup.setTranslationX(translation_x);
                mWheelViewGroup.setTranslationY(translation_y);
                Log.d(TAG,"reConfigurationOfOnePlayer playPosition[" + playPosition + "]");
				mWheelViewGroup.updateLayout(100);
            }

            // The window is updated last, so the new size, gravity and animation style apply
            // together with the moved views.
            mWindowManager.updateViewLayout(mOnePlayerlView, rotationLayoutParams);
        }
    }

    /**
     * Re-lays out the help guide for a rotation. It picks a background image by locale, switches
     * the tip container between vertical and horizontal, sets margins for both tips and the exit
     * area, and in ROTATION_270 swaps the tip texts so the detail controller tip comes first. It
     * dereferences mHelpPreviewLayout, so it can only run after showHelpGuide has inflated the
     * guide.
     */
    private void reConfigurationOfHelpGuide(int orientation) {
        // Help Guide
        LinearLayout mHelpContentLayout		= (LinearLayout) mHelpPreviewLayout.findViewById(R.id.oneplayer_help_content_layout);
        LinearLayout m1stTipLayout			= (LinearLayout) mHelpPreviewLayout.findViewById(R.id.oneplayer_help_1st_tip_layout);
        LinearLayout m2ndTipLayout			= (LinearLayout) mHelpPreviewLayout.findViewById(R.id.oneplayer_help_2nd_tip_layout);
        RelativeLayout mHelpExitLayout		= (RelativeLayout) mHelpPreviewLayout.findViewById(R.id.oneplayer_help_exit_layout);

        ViewGroup.MarginLayoutParams m1stTipLayoutLayoutParams = (ViewGroup.MarginLayoutParams) m1stTipLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams m2ndTipLayoutLayoutParams = (ViewGroup.MarginLayoutParams) m2ndTipLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams mHelpContentLayoutLayoutParams = (ViewGroup.MarginLayoutParams) mHelpContentLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams mHelpExitLayoutLayoutParams = (ViewGroup.MarginLayoutParams) mHelpExitLayout.getLayoutParams();

        TextView m1stTextViewTitle = (TextView) mHelpPreviewLayout.findViewById(R.id.oneplayer_help_1st_tip_layout_title);
        TextView m1stTextViewSub = (TextView) mHelpPreviewLayout.findViewById(R.id.oneplayer_help_1st_tip_layout_subtext);
        TextView m2ndTextViewTitle = (TextView) mHelpPreviewLayout.findViewById(R.id.oneplayer_help_2nd_tip_layout_title);
        TextView m2ndTextViewSub = (TextView) mHelpPreviewLayout.findViewById(R.id.oneplayer_help_2nd_tip_layout_subtext);
        Log.i(TAG,"reConfigurationOfHelpGuide orientation[" + orientation + "]");
        if (orientation == Surface.ROTATION_0) {
            // Locale equality is exact, so only Locale.KOREA (ko_KR) selects the _k image; every
            // other locale, including Korean without a country, gets the _e image.
            mHelpPreviewLayout.setBackground(mContext.getDrawable(mContext.getResources().getConfiguration().locale.equals(Locale.KOREA)
                    ? R.drawable.wheel_key_port_img_k : R.drawable.wheel_key_port_img_e));

            mHelpContentLayout.setOrientation(LinearLayout.VERTICAL);
            // Margins are given in dp and converted here; the negative top margins in the side
            // rotations pull the content upward.
            setMarginLayoutParams(mHelpContentLayoutLayoutParams, getPixelFromDip(26), getPixelFromDip(30), getPixelFromDip(26), 0);
            setMarginLayoutParams(m1stTipLayoutLayoutParams, 0, 0, 0, 0);
            setMarginLayoutParams(m2ndTipLayoutLayoutParams,0, getPixelFromDip(117), 0, 0);
            setMarginLayoutParams(mHelpExitLayoutLayoutParams, 0, 0, getPixelFromDip(7), 0);

            mHelpExitLayoutLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mHelpExitLayoutLayoutParams.height = getPixelFromDip(48);

            m1stTextViewTitle.setText(R.string.oneplayer_name);
            m1stTextViewSub.setText(R.string.oneplayer_help_guide_text1);
            m2ndTextViewTitle.setText(R.string.detailcontroller_name);
            m2ndTextViewSub.setText(R.string.oneplayer_help_guide_text3);
        }else if (orientation == Surface.ROTATION_90){
            mHelpPreviewLayout.setBackground(mContext.getDrawable(mContext.getResources().getConfiguration().locale.equals(Locale.KOREA) ?
                    R.drawable.wheel_key_land_01_img_k : R.drawable.wheel_key_land_01_img_e));

            mHelpContentLayout.setOrientation(LinearLayout.HORIZONTAL);
            setMarginLayoutParams(mHelpContentLayoutLayoutParams, 0, getPixelFromDip(-48), 0, 0);
            setMarginLayoutParams(m1stTipLayoutLayoutParams, getPixelFromDip(49), getPixelFromDip(210), 0, 0);
            setMarginLayoutParams(m2ndTipLayoutLayoutParams,getPixelFromDip(28), getPixelFromDip(210), getPixelFromDip(15), 0);
            setMarginLayoutParams(mHelpExitLayoutLayoutParams, 0, getPixelFromDip(10), getPixelFromDip(10), 0);

            mHelpExitLayoutLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mHelpExitLayoutLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            m1stTextViewTitle.setText(R.string.oneplayer_name);
            m1stTextViewSub.setText(R.string.oneplayer_help_guide_text1_up);
            m2ndTextViewTitle.setText(R.string.detailcontroller_name);
            m2ndTextViewSub.setText(R.string.oneplayer_help_guide_text3_up);
        }else if (orientation == Surface.ROTATION_270){
            mHelpPreviewLayout.setBackground(mContext.getDrawable(mContext.getResources().getConfiguration().locale.equals(Locale.KOREA) ?
                    R.drawable.wheel_key_land_02_img_k: R.drawable.wheel_key_land_02_img_e));

            mHelpContentLayout.setOrientation(LinearLayout.HORIZONTAL);
            setMarginLayoutParams(mHelpContentLayoutLayoutParams, 0, getPixelFromDip(-58), 0, 0);
            setMarginLayoutParams(m1stTipLayoutLayoutParams, getPixelFromDip(29), getPixelFromDip(40), getPixelFromDip(42), 0);
            setMarginLayoutParams(m2ndTipLayoutLayoutParams, 0, getPixelFromDip(40), getPixelFromDip(10), 0);
            setMarginLayoutParams(mHelpExitLayoutLayoutParams, 0, getPixelFromDip(10), getPixelFromDip(10), 0);

            mHelpExitLayoutLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mHelpExitLayoutLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            m1stTextViewTitle.setText(R.string.detailcontroller_name);
            m1stTextViewSub.setText(R.string.oneplayer_help_guide_text3_down);
            m2ndTextViewTitle.setText(R.string.oneplayer_name);
            m2ndTextViewSub.setText(R.string.oneplayer_help_guide_text1_down);
        }

        // The edited params are set back on each view so the next layout pass uses the new margins
        // and sizes.
        mHelpContentLayout.	setLayoutParams(mHelpContentLayoutLayoutParams);
        m1stTipLayout.		setLayoutParams(m1stTipLayoutLayoutParams);
        m2ndTipLayout.		setLayoutParams(m2ndTipLayoutLayoutParams);
        mHelpExitLayout.	setLayoutParams(mHelpExitLayoutLayoutParams);
    }

    /**
     * Overwrites all four margins on the given params; the caller must still set the params on the
     * view for them to take effect.
     */
    private void setMarginLayoutParams(ViewGroup.MarginLayoutParams params, int left, int top, int right, int bottom) {
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        params.bottomMargin = bottom;
    }

    /**
     * Stores the context and seeds both rotation trackers from the current configuration, so later
     * rotation reports are compared against this starting value.
     */
    public void setupContext(Context context) {
        mContext = context;
        mOrientation = context.getResources().getConfiguration().orientation;
        mOrientationForHelpGuide = context.getResources().getConfiguration().orientation;
    }

    /**
     * Closes whatever is on screen. It clears the show property when enabled, stops listening for
     * call state, stops the progress refresh, removes the player and background windows if showing
     * and the help guide if attached, then clears isShow. Exceptions inside are printed and
     * swallowed, and the service stop timer request follows whenever a service is set.
     */
    public void exit() {
        Log.i(TAG, "exit");

        if(ModelInfo.useSystemPropertiesAtOnePlayer()) {
            setProperties(ONEPLAYER_PROPERTIES_KEY, ONEPLAYER_EXIT);
        }

        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

            // Each MSG_PROGRESS_REFRESH schedules the next one when handled, so removing the
            // pending one ends the refresh chain.
            mMainHandler.removeMessages(MSG_PROGRESS_REFRESH);
            if(isShowing()){
                removeView(mOnePlayerlView, "exit OnePlayer");
                removeView(mBg_Layout, "exit OnePlayer bg");
            }
            // The attachment check skips a guide that was never added or has already been removed.
            if(mHelpPreviewLayout!=null && mHelpPreviewLayout.isAttachedToWindow()){
                removeView(mHelpPreviewLayout, "exit Help Guide");
                Log.i(TAG, "exit Help Guide");
            }
            isShow = false;
        } catch(Exception e) {
            e.printStackTrace();
        }
        if(mMusicService != null) {

            mMusicService.setServiceStopTimer();

        }
    }


    /**
     * Entry point for showing the controller. While the "oneplayertip" preference is true (its
     * default), the call shows only the help guide and stores false, so a later call shows the
     * player. If the player is already showing, the call still refreshes the context, property,
     * call listener and system services but builds nothing.
     */
    public void show(Context context, MusicPlaybackService service){

        setupContext(context);
        // On models flagged by ModelInfo, a running always-on-top video window is stopped before
        // the controller appears.
        if(ModelInfo.useStopAOTServicesWhenOnePlayerShowing()){
            stopAOTServices(context);
        }
        if(ModelInfo.useSystemPropertiesAtOnePlayer()) {
            setProperties(ONEPLAYER_PROPERTIES_KEY, ONEPLAYER_SHOW);
        }

        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Listening for call state lets a ringing call close the controller; exit() switches this
        // back to LISTEN_NONE.
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // Because the default is true, a device that never stored the preference gets the guide
        // first.
        flagShowHelpGuide = MusicLibraryUtils.getPreference(context, "oneplayertip", true);

        Log.i(TAG, "show() show = [" + isShow + "], flagShowHelpGuide = [" + flagShowHelpGuide + "]");

        if(flagShowHelpGuide){
            showHelpGuide(context);
        }else {

            Log.d(TAG, "show OnePlayer");
            // The build steps depend on each other: findViews sets the wheel group that addItems,
            // registerListener and buildAdapter use, the service must be stored before
            // buildAdapter reads its queue, and updateUI runs last, once every view it touches
            // exists.
            if(!isShow) {
                // Removes any guide window still attached and stops orientation polling, without
                // sending the ACTION broadcast.
                exitHelpGuide(false, context);
                mMusicService = service;
                // A new array and new views are created on every build, so views from an earlier
                // show() are not reused.
                mItemViewArray = new RelativeLayout[SIZE];
                albumartExtractor = AlbumArtExtractor.getInstance(mContext);


                // Both roots are inflated without a parent because each becomes the root of its
                // own window added through the window manager.
                mOnePlayerlView = (CircularRelativeLayout) mLayoutInflater.inflate(R.layout.wheelview, null);
                mBg_Layout = (CircularRelativeLayout) mLayoutInflater.inflate(R.layout.oneplayer_bg_layout, null);

                findViews();

                initProgressBar();

                addItems();

                registerListener();

                buildAdapter();

                // Full-screen overlay behind the player that blurs the screen below and dims it by
                // 0.8; its touch listener closes the controller.
                WindowManager.LayoutParams mBgLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND |WindowManager.LayoutParams.FLAG_DIM_BEHIND, PixelFormat.TRANSLUCENT);
                mBgLayoutParams.dimAmount = 0.8f;

                // The player window is 448 × 412 dp at the top of the screen and not focusable; it
                // keeps the ROTATION_0 animation style until a rotation change replaces its
                // params.
                WindowManager.LayoutParams mOnePlayerLayoutParams = new WindowManager.LayoutParams(getPixelFromDip(448), getPixelFromDip(412), WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                mOnePlayerLayoutParams.gravity = Gravity.TOP;
                mOnePlayerLayoutParams.windowAnimations = R.style.WheelControllerAnimation;

                // The background is added first so the player window, added second, sits above it.
                addView(mBg_Layout, mBgLayoutParams, "show OnePlayer bg");
                addView(mOnePlayerlView, mOnePlayerLayoutParams, "show OnePlayer");

                updateUI(mContext, mMusicService);
                isShow = true;

                Log.d(TAG, "show END:");
            }
        }
    }

    /**
     * Schedules one orientation poll after delay ms. Any pending poll is removed first so at most
     * one stays queued; the message just obtained is not yet in the queue, so the removal leaves
     * it alone.
     */
    private void orientationNextRefresh(int delay)
    {
        Message msg = mOrientationHandler.obtainMessage(MSG_ORIENTATION_REFRESH);
        mOrientationHandler.removeMessages(MSG_ORIENTATION_REFRESH);
        mOrientationHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Shows the guide only while flagShowHelpGuide is set, and clears both the flag and the stored
     * preference at once, so the guide appears again only if the preference is set back to true.
     * Orientation polling starts here and repeats every 100 ms until exitHelpGuide removes it.
     */
    private void showHelpGuide(Context context){
        if(flagShowHelpGuide){
            Log.d(TAG,"show Help Guide");

            orientationNextRefresh(0);

            flagShowHelpGuide = false;
            // The preference is written before the guide is inflated, so the guide counts as seen
            // even if adding its window fails.
            setPrefFlagShowHelpGuide(context, flagShowHelpGuide);

            mHelpPreviewLayout	= (CircularRelativeLayout) mLayoutInflater.inflate(R.layout.oneplayer_help_guide, null);
            mHelpPreviewLayout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Only key-down events are handled. Back closes the guide and sends the ACTION
                    // broadcast, the wheel key closes it without the broadcast, and other keys
                    // return false so normal handling continues.
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        if(keyCode == KeyEvent.KEYCODE_BACK) {
                            Log.d(TAG,"onKey BACK");
                            exitHelpGuide(true, context);
                            return true;
                        }else if(keyCode == KEYCODE_WHEELKEY) {
                            Log.d(TAG,"onKey Wheel Key.");
                            exitHelpGuide(false, context);
                            return true;
                        }
                    }
                    return false;
                }
            });

            mExitBtn = (ImageButton) this.mHelpPreviewLayout.findViewById(R.id.oneplayer_help_exit_btn);
            mExitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick. Help guide exit.");
                    exitHelpGuide(true, context);
                }
            });


            // Full-screen blurred overlay like the player background, dimmed by 0.85.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND |WindowManager.LayoutParams.FLAG_DIM_BEHIND, PixelFormat.TRANSLUCENT);
            layoutParams.dimAmount = 0.85f;

            addView(mHelpPreviewLayout, layoutParams, "show Help Guide");

        }
    }

    /**
     * Removes the guide window if attached and stops orientation polling. The ACTION broadcast is
     * sent only when start is true and a context has been stored; it goes through mContext, and
     * the context argument appears only in the log.
     */
    private void exitHelpGuide(boolean start, Context context)
    {
        Log.i(TAG, "exitHelpGuide() start = [" + start + "], context = [" + context + "]");

        if(mHelpPreviewLayout!=null && mHelpPreviewLayout.isAttachedToWindow()) {
            removeView(mHelpPreviewLayout, "exit Help Guide");
        }

        mOrientationHandler.removeMessages(MSG_ORIENTATION_REFRESH);

        if(mContext != null && start) {
            Intent one = new Intent();
            one.setAction(ACTION);
            mContext.sendBroadcast(one);
        }
    }

    /**
     * Stores the flag under "oneplayertip"; a null context skips the write.
     */
    private void setPrefFlagShowHelpGuide(Context context, boolean set) {
        if (context != null) {
            MusicLibraryUtils.setPreference(context, "oneplayertip", set);
        }
    }


    /**
     * Exit button of the help guide, found and wired in showHelpGuide.
     */
    ImageButton	mExitBtn;
    /**
     * Looks up every player view by id in mOnePlayerlView; it must run after the wheelview layout
     * is inflated, and the references stay valid until show() inflates a new layout.
     */
    private void findViews()
    {
        // TextView를 초기화 한다.
        mWheelViewGroup					= (CircularLayout) mOnePlayerlView.findViewById(R.id.wheelview_mainlayout);					// Android Wheel View
        mWheelViewRipple				= (ImageView) mOnePlayerlView.findViewById(R.id.wheelview_ripple);								// Ripple On Wheel Button
        mWheelViewDefault				= (ImageView) mOnePlayerlView.findViewById(R.id.wheelview_default);								// Music Icon
        mWheelViewMainLayoutBG			= (RelativeLayout) mOnePlayerlView.findViewById(R.id.wheelview_mainlayout_bg);					// Here is background Layout

        mWheelViewMainItemBubble		= (CircularSeekBar) mOnePlayerlView.findViewById(R.id.wheelview_mainitem_bubble);				// Bubble View Top of Media Control
        mWheelViewMainItemAlbumArt		= (CircularSeekBar) mOnePlayerlView.findViewById(R.id.wheelview_mainitem_albumart);				// Album Art View Over Wheel
        mWheelViewMainItemAlbumArtDimmed= (ImageView) mOnePlayerlView.findViewById(R.id.wheelview_mainitem_albumart_dimmed);			// Album Art Dim View Over Wheel
        mWheelViewMainItemAlbumArtStroke= (ImageView) mOnePlayerlView.findViewById(R.id.wheelview_mainitem_albumart_stroke);			// Album Art Stroke For White

        mInfoLayout						= (RelativeLayout) mOnePlayerlView.findViewById(R.id.oneplayer_infolayout);						// Layout include Music Information
        mNoContentLayout				= (LinearLayout) mOnePlayerlView.findViewById(R.id.oneplayer_nocontentlayout);				//  --> Hide when no data to play
        mTextInfoLayout					= (LinearLayout) mOnePlayerlView.findViewById(R.id.oneplayer_text_info_layout);				//  --> Hide when no data to play
        mTitleView						= (TextView) mOnePlayerlView.findViewById(R.id.oneplayer_title);								// View text for Music Title
        mArtistView						= (TextView) mOnePlayerlView.findViewById(R.id.oneplayer_artist);								// View text for Music Artist Name

        mTextDuration					= (TextView) mOnePlayerlView.findViewById(R.id.oneplayer_duration);								// View text for Music duration
        mTextPlaytime				= (TextView) mOnePlayerlView.findViewById(R.id.oneplayer_playtime);								// View text for Music current play time
        mSlash							= (ImageView) mOnePlayerlView.findViewById(R.id.oneplayer_slash);	// Media Time Slash Display Icon

    }

    /**
     * The bar has 1000 steps, so setPlaytime maps elapsed time to thousandths of the duration; the
     * bar also takes no focus.
     */
    private void initProgressBar()
    {
        mProgressBar = (SeekBar) mOnePlayerlView.findViewById(R.id.wheelview_progressSeekBar);
        mProgressBar.setMax(1000);
        mProgressBar.setFocusable(false);

        // the progress bar only displays; touches are consumed
        mProgressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

    }

    /**
     * Connects the listeners defined below to wheel rotation, rotation reports from the bubble and
     * album art seek bars, background touches, clicks on the ripple and default icon, and key
     * events. The play/pause button is wired later, in updatePlayButton.
     */
    private void registerListener()
    {
        mWheelViewGroup.setmWheelChangeListener(mRotateChangeListener);								// Rotate Listener

        mWheelViewMainItemBubble.setmOrientationChangeListener(mOrientationChangeListener);			// Rotate Listener for Orientation Change
        mWheelViewMainItemAlbumArt.setmOrientationChangeListener(mOrientationChangeListener);

        mBg_Layout.setOnTouchListener(mOnTouchListener);								// Clear Wiget Screen
        mWheelViewRipple.setOnClickListener(mOnClickListener);								// Go Media View
        mWheelViewDefault.setOnClickListener(mOnClickListener);								// Go Music List

        // The player window is created not focusable, so keys are taken in by the background
        // window's listener and passed on to the wheel from there.
        mBg_Layout.setOnKeyListener(mOnKeyListener);
        mWheelViewGroup.setOnKeyListener(mOnKeyListener);

    }

    /**
     * Inflates SIZE item views, gives each a generated id and a square size of
     * oneplayer_smallitem_size, and adds each to the wheel group.
     */
    private void addItems()
    {

        // getDimension returns pixels as a float; the cast truncates it to whole pixels.
        int diameter = (int) mContext.getResources().getDimension(R.dimen.oneplayer_smallitem_size);

        for (int i = 0; i < SIZE; i++) {

            mItemViewArray[i] = (RelativeLayout) mLayoutInflater.inflate(R.layout.circleview, null);
            // generateViewId returns an id that does not clash with the ids generated from
            // resources.
            mItemViewArray[i].setId(View.generateViewId());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(diameter, diameter);


            mItemViewArray[i].setLayoutParams(layoutParams);
            mWheelViewGroup.addView(mItemViewArray[i]);
        }
    }

    /**
     * Adds a window through the window manager; any exception is printed and ignored, so callers
     * cannot tell whether the view was added.
     */
    public void addView(View view, ViewGroup.LayoutParams params, CharSequence from){
        Log.i(TAG, "addView() " + from);
        try{
            mWindowManager.addView(view, params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Null views are skipped, and removal exceptions, such as for a view that is not attached, are
     * printed and ignored.
     */
    public void removeView(View view, CharSequence from){
        Log.i(TAG, "removeView() "+ from);
        if(view != null) {
            try {
                mWindowManager.removeView(view);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts dp to whole pixels using the default display density, truncating toward zero; at
     * density 2.0, 448 dp gives 896 px. It needs mWindowManager, which show() sets.
     */
    int getPixelFromDip(float dip)
    {
        Display	mDisplay = mWindowManager.getDefaultDisplay();

        DisplayMetrics	metrics = new DisplayMetrics();
        mDisplay.getMetrics( metrics );

        int pixel = (int) ((dip)*metrics.density);

        return pixel;
    }

    /**
     * Reacts only to play-state, album art, queue and metadata broadcasts, and only once the
     * player view has been inflated. Any pending MSG_UI_UPDATE is removed before a new one is
     * sent, so a burst of these broadcasts ends in a single rebuild when the handler runs.
     */
    public void notifyChange(MusicPlaybackService service, Intent intent) {
        String action = intent.getAction();

        if("com.almero.app.music.playstatechanged".equals(action)			// While music play(when pause toggled), update UI
                || "com.almero.app.music.albumartupdated".equals(action)		// While music play(when next toggled), update UI
                || "com.almero.app.music.queuechanged".equals(action) 		// The currently-playing queue changed, update queue(add/remove id, change order)
                || "com.almero.app.music.metachanged".equals(action)) { 		// While music play(when pause toggled), update UI

            Log.i(TAG, "notifyChange() called with: service = [" + service + "], action = [" + action + "]");
            if(mOnePlayerlView != null) {
                // The service passed with the broadcast becomes the one the rebuild reads from.
                mMusicService =  service;
                mMainHandler.removeMessages(MSG_UI_UPDATE);
                mMainHandler.sendEmptyMessage(MSG_UI_UPDATE);
            }
        }
    }

    /**
     * Copies the service queue into a list for the wheel. A negative length counts as 0 and leaves
     * the list empty; otherwise every entry of the array from getQueue() is added, and the length
     * only sizes the list. An adapter the wheel group already holds is cleared and refilled,
     * otherwise a new one is created, and either way it is set on the wheel group.
     */
    private void buildAdapter(){

        MusicItemInfo[] playlist = mMusicService.getQueue();

        int queueLength = mMusicService.getQueueLength();

        if(queueLength < 0){
            queueLength = 0;
        }

        ArrayList<MusicItemInfo> itemsList = new ArrayList<MusicItemInfo>(queueLength);
        if (queueLength > 0) {
            Collections.addAll(itemsList, playlist);
        }

        mArrayAdapter = mWheelViewGroup.getAdapter();
        if(mArrayAdapter != null) {
            mArrayAdapter.clear();
            mArrayAdapter.addAll(itemsList);
        }else{
            mArrayAdapter
                    = new CircularArrayAdapter(mContext, R.layout.circleview, itemsList);

        }

        mWheelViewGroup.setAdapter(mArrayAdapter);
    }

    /**
     * Switches between the playing layout (wheel, art, bubble, times, bar and text) and the empty
     * layout, which shows only the default music icon and the no-content block. Views hidden with
     * INVISIBLE still take their space in layout, while GONE ones do not.
     */
    private void setUIVisibility(boolean isRun){
        Log.i(TAG, "setUIVisibility() isRun = [" + isRun + "]");
        if(isRun){
            //Show running UI
            mWheelViewMainLayoutBG.setVisibility(View.VISIBLE);

            mWheelViewGroup.setVisibility(View.VISIBLE);

            mWheelViewMainItemBubble.setVisibility(View.VISIBLE);

            mWheelViewMainItemAlbumArt.setVisibility(View.VISIBLE);
            mWheelViewMainItemAlbumArtDimmed.setVisibility(View.VISIBLE);
            mWheelViewMainItemAlbumArtStroke.setVisibility(View.VISIBLE);

            mWheelViewRipple.setVisibility(View.VISIBLE);
            mWheelViewDefault.setVisibility(View.INVISIBLE);

            mNoContentLayout.	setVisibility(View.GONE);

            mProgressBar.setVisibility(View.VISIBLE);

            mTextDuration.setVisibility(View.VISIBLE);
            mTextPlaytime.	setVisibility(View.VISIBLE);
            mSlash.			setVisibility(View.VISIBLE);

            mTextInfoLayout.setVisibility(View.VISIBLE);
            mTitleView.		setVisibility(View.VISIBLE);
            mArtistView.	setVisibility(View.VISIBLE);
        }else{
            //Hide running UI

            mWheelViewGroup.			setVisibility(View.GONE);
            mWheelViewMainLayoutBG.		setVisibility(View.GONE);

            mWheelViewMainItemBubble.	setVisibility(View.INVISIBLE);

            mWheelViewMainItemAlbumArt.setVisibility(View.INVISIBLE);
            mWheelViewMainItemAlbumArtDimmed.setVisibility(View.INVISIBLE);
            mWheelViewMainItemAlbumArtStroke.setVisibility(View.INVISIBLE);

            mWheelViewRipple.			setVisibility(View.INVISIBLE);
            mWheelViewDefault.			setVisibility(View.VISIBLE);

            mNoContentLayout.			setVisibility(View.VISIBLE);

            mTextInfoLayout.setVisibility(View.GONE);
            mTitleView.			setVisibility(View.GONE);
            mArtistView.		setVisibility(View.GONE);

            mTextDuration.		setVisibility(View.GONE);
            mTextPlaytime.		setVisibility(View.GONE);
            mSlash.				setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows title and artist on one line each, cut with an ellipsis at the end, and joins them
     * with a space as the ripple button's content description; Java string joining turns a null
     * title or artist into "null" there.
     */
    private void setUIText(CharSequence title, CharSequence artist) {

        mTitleView.setText(title);
        mArtistView.setText(artist);
        mWheelViewRipple.setContentDescription(title + " " + artist);

        mTitleView.setSingleLine(true);
        mArtistView.setSingleLine(true);

        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mArtistView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Play state read from the service by updateUI and doPauseResume; in updatePlayButton a
     * parameter of the same name shadows it.
     */
    boolean		isPlaying	= false;

    /**
     * Redraws from the service. With a track name and a non-empty queue, it moves the wheel to the
     * queue position, shows the playing layout and text, requests the album art with a colour
     * swatch, sets the duration and starts the progress refresh; otherwise it shows the empty
     * layout. Colours are applied at once from the current albumParam and again when the extractor
     * calls back with the new art.
     */
    public void updateUI(Context context, MusicPlaybackService service){

        Log.i(TAG,"updateUI() context = [" + context + "], service = [" +service + "]");

        isPlaying = service.isPlaying();
        CharSequence titleName = service.getTrackName();
        CharSequence artistName = service.getArtistName();

        if(titleName != null && service.getQueueLength() > 0) {
            isServiceRunning = true;
            //Show running UI
            playPosition = service.getQueuePosition();
            mWheelViewGroup.setPlayPosition(playPosition,isPlaying);
            setUIVisibility(true);
            setUIText(titleName, artistName);
            // The album id of the item at the play position decides which art the extractor loads.
            MusicItemInfo playItem = service.getQueueAt(playPosition);
            albumParam.inAlbumID = playItem.getAlbumID();
            albumParam.inOptions = AlbumArtExtractor.OPTION_COLOR_SWATCH;
            albumParam.inListener = albumArtExtractorListener;

            // The listener is set both in the param and as an argument; its callback replaces
            // albumParam with the result.
            albumartExtractor.requestAlbumArt(albumParam,albumArtExtractorListener);
            setDuration(service.duration());

            // A delay of 0 runs the first progress refresh on the next handler turn, and each
            // refresh then queues the next one.
            queueNextRefresh(0);

        }else{
            isServiceRunning =false;
            //Hide running UI
            setUIVisibility(false);

        }
        // Runs in both branches, so the progress fill colour is reset from albumParam even when
        // nothing is playing.
        setColorInfo("updateUI");
        updatePlayButton(isPlaying);
    }

    /**
     * Reads the playback position and updates the bar and time text through setPlaytime, returning
     * the delay in ms before the next refresh; with no service it returns 500.
     */
    private long refreshNow() {
        long	remainingMillis =  500;

        if (mMusicService == null) {
            return remainingMillis;
        }

        try {

            long	currentPlayTimeMillis = mMusicService.position();

            remainingMillis = setPlaytime(currentPlayTimeMillis);

        } catch(Exception e) {
            this.mMainHandler.removeMessages(MSG_PROGRESS_REFRESH);
            e.printStackTrace();
        }
        return remainingMillis;
    }

    /**
     * Replaces any pending progress refresh with one after delay ms, so only one refresh chain
     * runs at a time.
     */
    private void queueNextRefresh(long delay)
    {
        Message msg = this.mMainHandler.obtainMessage(MSG_PROGRESS_REFRESH);
        this.mMainHandler.removeMessages(MSG_PROGRESS_REFRESH);
        this.mMainHandler.sendMessageDelayed(msg, delay);
    }


	/*
	* displays the progress (elapsed time) of the media
	*/
    private long setPlaytime(long playtime) {
        // Positions past the end are clamped to the duration.
        if (playtime > mDuration) {
            playtime = mDuration;
        }
        // Example with mDuration 200000 ms and playtime 50000 ms: pos = 1000 × 50000 / 200000 =
        // 250, a quarter of the bar, the text shows 50 s, and 500 ms is returned. With mDuration
        // 0, any positive playtime is clamped to 0, the else branch shows the default text and an
        // empty bar, and 1000 − 0 = 1000 ms is returned.
        long remain = 1000 - (playtime % 1000);
        if ((playtime >= 0) && (mDuration > 0)) {
            // The product is computed as a long before dividing, so long positions do not
            // overflow; after the clamp the result lies within 0..1000.
            int pos = (int) (1000 * playtime / mDuration);
            mProgressBar.setProgress(pos);

            // Adding 500 before dividing rounds to the nearest second: 1499 ms shows as 1 s and
            // 1500 ms as 2 s.
            CharSequence pString = MusicUtils.makeTimeString(mContext, (playtime + 500) / 1000);

            mTextPlaytime.	setText(pString);

            remain = 500;
        } else {
            mTextPlaytime.	setText(R.string.default_playtime);
            mProgressBar.setProgress(0);
        }
        return remain;
    }

    /**
     * Looks up the button again on each call and sets the shared click listener, then shows the
     * pause icon while playing and the play icon otherwise.
     */
    private void updatePlayButton(boolean isPlaying)
    {
        mPlayPauseBtn = (ImageButton) mOnePlayerlView.findViewById(R.id.oneplayer_playpausebtn);
        mPlayPauseBtn.setOnClickListener(mOnClickListener);

        if(isPlaying){
            mPlayPauseBtn.setImageResource(R.drawable.oneplayer_btn_pause);
        }else{
            mPlayPauseBtn.setImageResource(R.drawable.oneplayer_btn_play);
        }
    }

    /**
     * Toggles playback based on the service's current state and redraws the button from the state
     * read before the request. With no service, or when the last updateUI found nothing to play,
     * it starts the service with a play command.
     */
    private void doPauseResume() {
        Log.i(TAG,"doPauseResume()");

        if(mMusicService != null) {
            isPlaying = mMusicService.isPlaying();
            if(isPlaying) {
                mMusicService.pauseRequest();
            }else {
                mMusicService.playRequest();
            }
            updatePlayButton(isPlaying);
        }else{
            startMusicPlaybackServiceForPlay();
        }
        if(!isServiceRunning){
            startMusicPlaybackServiceForPlay();
        }
    }
    /**
     * Starts MusicPlaybackService under the musicservicecommand action with a "command" extra of
     * "play".
     */
    private void startMusicPlaybackServiceForPlay(){
        Intent	i = new Intent(mContext, MusicPlaybackService.class);
        i.setAction("com.android.music.musicservicecommand");
        i.putExtra("command", "play");
        mContext.startService(i);

    }

    /**
     * Stores the duration, with zero or negative values stored as 0, and shows it rounded to the
     * nearest second.
     */
    private void setDuration(long duration) {
        mDuration = duration;

        if ( mDuration <= 0 ) {
            mDuration = 0;
        }

        CharSequence dString = MusicUtils.makeTimeString(mContext, (mDuration + 500) / 1000);
        mTextDuration.setText(dString);

        // With no known length, elapsed text and bar are reset through setPlaytime(0).
        if (mDuration == 0) {
            setPlaytime(0);
        }
    }

    /**
     * Colours the player from the extracted album art. With a swatch, the swatch colour and its
     * derived second gradient colour tint the wheel stroke, the bubble arrow and the progress
     * fill, and the album bitmap is shown. The progress drawable is rebuilt on every call, using
     * the fallback body colour when there is no swatch.
     */
    private void setColorInfo(CharSequence from){

        Palette.Swatch swatch = null;
        // Fallback body colour for the progress fill when no swatch is available.
        int bodyColor = 0xFF00E8C1;
        if(albumParam != null) {

            swatch = albumParam.getSwatch();
        }

        int[] colorArray = checkGradationColor(bodyColor);

        // Only a swatch changes the stroke, the bubble tint and the album art; without one they
        // keep what was set before.
        if(swatch != null)
        {
            bodyColor = swatch.getRgb();
            colorArray = checkGradationColor(bodyColor);

            mWheelViewGroup.setAlbumInsideStrokeColor(colorArray[1]);


            Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.player_arr_10);
            // MULTIPLY multiplies each pixel of the arrow by the second gradient colour, so white
            // areas take that colour and darker areas stay dark.
            mDrawable.setColorFilter(new PorterDuffColorFilter(colorArray[1], PorterDuff.Mode.MULTIPLY));
            mWheelViewMainItemBubble.setBackground(mDrawable);

            mWheelViewMainItemAlbumArt.		setImageBitmap(albumParam.getBitmap());	 		// View Selected Album Art
        }

        // The gage shape is filled with the body colour; the cast to GradientDrawable requires
        // this resource to be a shape drawable.
        Drawable drawable =  mContext.getResources().getDrawable(R.drawable.oneplayer_seekbar_gage_shape, null);
        GradientDrawable gd = (GradientDrawable)drawable;
        if(gd != null) {
            gd.setColor(bodyColor);

        }

        // ClipDrawable shows the fill from the start edge in proportion to its level, and the
        // progress bar sets that level from its progress: 250 of 1000 gives level 2500 of 10000, a
        // quarter-width fill.
        ClipDrawable pd = new ClipDrawable(drawable,  Gravity.START, ClipDrawable.HORIZONTAL);
        final Drawable layer[] = {mContext.getDrawable(R.drawable.oneplayer_progress_bg), pd};
        LayerDrawable	progressDrawable = null;
        progressDrawable =  new LayerDrawable(layer);
        // The background and progress ids tell the SeekBar which layer is the track and which one
        // to clip.
        progressDrawable.setId(0, android.R.id.background);
        progressDrawable.setId(1, android.R.id.progress);

        mProgressBar.setProgressDrawable(progressDrawable);
    }

    /**
     * Returns a two-colour gradient pair for color. Index 0 is the input and index 1 has its hue
     * shifted by about 25.57 degrees and its saturation lowered by about 0.024, with brightness
     * unchanged. Colours darker than value 0.4, or near-white ones with value at least 0.98 and
     * saturation below 0.05, get a fixed default pair instead.
     */
    public int[] checkGradationColor(int color) {

        int[]  resultColor = new int[2];
        float[] hsv = new float[3];
        float[] resultHSV = new float[3];

        Color.colorToHSV(color, hsv);

        float H = hsv[0];
        float S = hsv[1];
        float V = hsv[2];

        // Example: value 0.3, or value 0.99 with saturation 0.02, both give the default pair;
        // value 0.8 with saturation 0.6 takes the shift branch.
        if (V < 0.4f || (V >= 0.98f && S < 0.05f)) {
            // Image is too dark or brighter and colorless
            // specifies a default values for drawing other than the gradation color.
            resultColor[0] = 0xFF00E8C1;
            resultColor[1] = 0xFF00ADE9;
        } else {

            // Split the gradation from.
            if (H < 25) {
                H = H + 25.56745f;
            } else {
                H = H - 25.56745f;
            }

            // Example: saturation 0.6 becomes about 0.576 while the value stays the same.
            S = S - 0.0242915f;

            resultHSV[0] = H;
            resultHSV[1] = S;
            resultHSV[2] = V;

            resultColor[0] = color;
            resultColor[1] = Color.HSVToColor(resultHSV);

        }

        return resultColor;
    }

    /**
     * Handles messages from both handlers. An orientation poll re-lays out the guide if needed and
     * schedules the next poll in 100 ms; a UI update rebuilds the adapter and redraws; a progress
     * refresh updates the time and reschedules itself with the delay it returns. Other codes are
     * ignored.
     */
    public void handleMessage(Message msg)
    {
        final int what = msg.what;

        if(what == MSG_ORIENTATION_REFRESH){
            int currentOrientation = CircleUtils.getOrientation(mContext);
            onOrientationChangedForHelpGuide(currentOrientation);
            // The poll re-arms itself, so it runs until exitHelpGuide removes
            // MSG_ORIENTATION_REFRESH.
            orientationNextRefresh(100);
        }else if(what == MSG_UI_UPDATE){
            buildAdapter();
            mWheelViewGroup.setAdapter(mArrayAdapter);
            updateUI(mContext, mMusicService);
        }else if(what == MSG_PROGRESS_REFRESH){
            long next = refreshNow();
            queueNextRefresh(next);
        }
    }

    /**
     * Re-lays out the help guide only when the rotation differs from the last one seen, and
     * records the new value either way.
     */
    private void onOrientationChangedForHelpGuide(final int orientation)
    {
        if (mOrientationForHelpGuide != orientation)
        {
            Log.i(TAG,"onOrientationChangedForHelpGuide orientation: " + orientation);
            reConfigurationOfHelpGuide(orientation);
        }
        mOrientationForHelpGuide = orientation;
    }


    /**
     * Holds the controller through a WeakReference so queued messages do not keep it reachable on
     * their own; a message that arrives after it is gone is dropped.
     */
    static class UIHandler extends Handler {
        private WeakReference<OnePlayer> reference;
        public UIHandler(OnePlayer arg) {
            this.reference = new WeakReference<OnePlayer>(arg);
        }

        @Override
        public void handleMessage(Message msg) {
            OnePlayer	theClass = reference.get();
            if (theClass != null) {
                theClass.handleMessage(msg);
            }
        }
    }

    /**
     * Same forwarding as UIHandler, kept separate so orientation polls can be removed on their
     * own.
     */
    static class OrientationHandler extends Handler{
        private WeakReference<OnePlayer> reference;
        public OrientationHandler(OnePlayer arg) {
            this.reference = new WeakReference<OnePlayer>(arg);
        }

        @Override
        public void handleMessage(Message msg) {
            OnePlayer theClass = reference.get();
            if (theClass != null) {
                theClass.handleMessage(msg);
            }
        }
    }

    /**
     * Handles a request to close system dialogs: the reason extra is only logged, the guide is
     * closed without the ACTION broadcast, and the player is closed if it is showing.
     */
    public void deliverySystemKeyReason(Intent intent) {
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        Log.d(TAG, "deliverySystemKeyReason reason:" + reason);

        exitHelpGuide(false, mContext);

        if(isShow) {
            exit();
        }
    }
    /**
     * Reads playPosition when it runs, so the last position stored before that point is the one
     * played.
     */
    Runnable rPlayMusic = new Runnable() {
        @Override
        public void run() {
            mMusicService.setQueuePosition(playPosition, 0);
        }
    };
    /**
     * Calls setCurrentQueuePosition with playPosition as read when it runs.
     */
    Runnable currentPlayMusic = new Runnable() {
        @Override
        public void run() {
            mMusicService.setCurrentQueuePosition(playPosition, 0);
        }
    };
    /**
     * Stores the chosen position and posts rPlayMusic for the next handler turn; any pending
     * rPlayMusic is removed first, so quick successive picks start only the last one.
     */
    private void playMusic(int pos, int delay) {
        Log.d(TAG, "playMusic() pos = [" + pos + "], delay = [" + delay + "]");
        mMainHandler.removeCallbacks(rPlayMusic);
        playPosition = pos;
        mMainHandler.post(rPlayMusic);
    }



    /**
     * Cancels both pending runnables and schedules currentPlayMusic for pos after delay ms; a
     * newer call within that delay replaces it.
     */
    private void noChangePlayMusic(int pos, int delay) {
        Log.d(TAG, "playMusic() pos = [" + pos + "], delay = [" + delay + "]");
        mMainHandler.removeCallbacks(rPlayMusic);
        mMainHandler.removeCallbacks(currentPlayMusic);
        playPosition = pos;
        mMainHandler.postDelayed(currentPlayMusic, delay);
    }


    /**
     * One click listener for three views, told apart by identity: play/pause toggles playback, the
     * ripple opens the player screen and the default icon opens the music list. Both launches
     * close the controller afterwards.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick (View view) {

            if (view.equals(mPlayPauseBtn)) {
                Log.i(TAG,"onClick play button.");
                mWheelViewGroup.setUpdatePlayPosition(false);
                doPauseResume();
            } else if (view.equals(mWheelViewRipple)) {
                Log.i(TAG, "onTouch Go to Music Playback.");

                // 선택한 정보를 가지고 런처 액티비티 호출
                Intent intent = new Intent(mContext, LaunchActivity.getMusicReenterPoint());
                // NEW_TASK lets a context that is not an activity start the activity, and
                // NO_ANIMATION skips the transition.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Unlike the music list launch, which sets ACTION_MAIN, this launch carries a
                // toPlayer extra set to true.
                intent.putExtra("toPlayer", true);
                mContext.startActivity(intent);
                exit();
            } else if (view.equals(mWheelViewDefault)) {
                Log.i(TAG, "onClick Go to Music List.");
                Intent intent = new Intent(mContext, LaunchActivity.getMusicReenterPoint());
                intent.setAction(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                mContext.startActivity(intent);
                exit();
            }
        }
    };

    /**
     * Called by the extractor with the finished param; storing it lets setColorInfo read its
     * swatch and bitmap.
     */
    private AlbumArtExtractor.OnAlbumArtExtractorListener albumArtExtractorListener
            = new AlbumArtExtractor.OnAlbumArtExtractorListener() {
        @Override
        public void onAlbumArtExtracted(AlbumArtExtractor.Param param) {
            albumParam = param;
            setColorInfo("onAlbumArtExtracted");
        }
    };


    /**
     * Fed by the bubble and album art seek bars; repeated reports of the same rotation are
     * ignored, so the window is re-laid out only on a real change.
     */
    private OnOrientationChangeListener mOrientationChangeListener = new OnOrientationChangeListener() {

        @Override
        public void onOrientationChanged(int orientation) {

            if(mOrientation != orientation){
                Log.d(TAG,"onOrientationChanged orientation:" + orientation);
                reConfigurationOfOnePlayer(orientation);

            }
            mOrientation = orientation;
        }

    };

    /**
     * Any touch on the background window closes the controller and is consumed.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch (View v, MotionEvent event) {
            boolean ret = false;
            if (v.equals(mBg_Layout)) {
                Log.i(TAG,"onTouch Background.");
                exit();
                ret = true;
            }
            return ret;
        }
    };

    /**
     * Set on the first repeat of the wheel key and cleared after a long press closes the
     * controller.
     */
    private boolean isLongPress = false;
    private boolean isBackKeyPressed = false;

    /**
     * Receives wheel callbacks; the three touch-rotate callbacks do nothing here.
     */
    private OnWheelChangeListener mRotateChangeListener = new OnWheelChangeListener() {


        @Override
        public void onTouchRotateChanged(CircularLayout circularLayout) {

        }

        @Override
        public void onStartTouchRotate(CircularLayout circularLayout) {

        }

        @Override
        public void onStopTouchRotate(CircularLayout circularLayout) {

        }

        // A pick on the track already at playPosition toggles pause/resume; a pick on any other
        // position starts that track.
        @Override
        public void onCatchPlayPosition(int position, int delay) {
            Log.i(TAG, "onCatchPlayPosition [" + position + "][" + delay + "], playPosition: " + playPosition);
            // Example: with playPosition 3, a pick at 3 pauses or resumes, while a pick at 5 sets
            // playPosition to 5 and posts rPlayMusic.
            if(playPosition == position) {
                doPauseResume();
            }else {
                playMusic(position, delay);
            }
        }

        @Override
        public void onCatchCurrentPlayPosition(int position, int delay) {
            noChangePlayMusic(position, delay);
        }

        // Rotating only previews the title and artist of the item under the wheel; playback does
        // not change. Negative positions are ignored.
        @Override
        public void onWheelRotateChanged(int position) {
            if(position >= 0 ) {

                MusicItemInfo item = mWheelViewGroup.getAdapter().getItem(position);
                CharSequence title = item.getTitle();
                CharSequence artist = item.getArtist();
                Log.d(TAG, "onWheelRotateChanged() position = [" + position + "] title = [" + title + "] artist = [" + artist + "]");
                setUIText(title, artist);
            }

        }
    };

    /**
     * Handles keys on the wheel group: the wheel key for press and long-press exit, the two volume
     * keys as spin steps, and back to close. Keys on the background are passed on to the wheel
     * group, and only the volume keys are marked consumed there, so other keys keep their usual
     * handling.
     */
    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event)
        {

            boolean ret = false;

            int action = event.getAction();

            if(view.equals(mWheelViewGroup)) {
                switch(keyCode){

                    case KEYCODE_WHEELKEY:

                        if(action == KeyEvent.ACTION_DOWN) {
                            Log.i(TAG, "KEYCODE_WHEELKEY ACTION_DOWN");

                            // isLongPress is read only on the first repeat, and later repeats keep
                            // that value until it is cleared.
                            if(event.getRepeatCount() == 1) {
                                isLongPress =  event.isLongPress();
                            }
                            // Example: if the long-press timeout is 500 ms, a repeat event 600 ms
                            // after the down event, with the long-press flag set, closes the
                            // controller.
                            mWheelViewGroup.onWheelKeyPressDown(isLongPress);

                            long duration = event.getEventTime() - event.getDownTime();
                            if (isLongPress && duration >= ViewConfiguration.getLongPressTimeout()) {
                                exit();
                                isLongPress = false;
                            }

                        }else if(action == KeyEvent.ACTION_UP) {
                            Log.i(TAG, "KEYCODE_WHEELKEY ACTION_UP");
                            // On release the wheel is given the current playPosition and told that
                            // the key is up.
                            mWheelViewGroup.setUpdatePlayPosition(false,playPosition);
                            mWheelViewGroup.onWheelKeyPressUp(false);

                        }
                        ret = true;
                        break;

                    // Volume keys act as wheel spin steps on key down; both their down and up
                    // events are marked consumed here.
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if(action == KeyEvent.ACTION_DOWN) {
                            Log.i(TAG, "WHEEL SPIN UP");

                            mWheelViewGroup.onWheelKeySpinUp(keyCode,event);
                        }
                        ret = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if(action == KeyEvent.ACTION_DOWN) {
                            Log.i(TAG, "WHEEL SPIN DOWN");

                            mWheelViewGroup.onWheelKeySpinDown(keyCode,event);
                        }
                        ret =  true;
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        if(action == KeyEvent.ACTION_DOWN) {
                            Log.i(TAG, "BACK");
                            isBackKeyPressed = true;
                            exit();
                        }
                        ret = true;
                        break;
                }
            }else if(view.equals(mBg_Layout)) {
                if(mWheelViewGroup != null) {
                    mWheelViewGroup.dispatchKeyEvent(event);
                    // After forwarding, only the volume keys are marked consumed, so back and
                    // other keys return false from here.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        ret = true;
                    }else {
                        ret = false;
                    }
                }
            }
            return ret;
        }
    };


    /**
     * On a ringing call, closes the help guide if flagged and the player if showing; other call
     * states are only logged.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            android.util.Log.d(TAG, "onCallStateChanged: State - "+state);
            android.util.Log.d(TAG, "onCallStateChanged: incomingNumber - "+incomingNumber);
            if (state == TelephonyManager.CALL_STATE_RINGING){
                if(isShowHelpGuide()) {
                    exitHelpGuide(false, mContext);
                }

                if(isShowing()){
                    exit();
                }
            }
        }
    };

    public boolean isShowing() {
        Log.d(TAG,"isShowing :" + isShow);
        return isShow;
    }
    /**
     * Returns the preference flag read in show(); showHelpGuide sets it false as soon as the guide
     * is put up.
     */
    public boolean isShowHelpGuide() {
        Log.d(TAG,"isFlagShowHelpGuide :" + flagShowHelpGuide);
        return flagShowHelpGuide;
    }

    /**
     * Zeroes the translation of every moved view that has been found, so each rotation in
     * reConfigurationOfOnePlayer starts from the layout positions.
     */
    private void initLayoutTranslation(){
        //Flush translation values
        if(mWheelViewMainLayoutBG != null)
        {
            mWheelViewMainLayoutBG.setTranslationX(0);
            mWheelViewMainLayoutBG.setTranslationY(0);

        }
        if(mWheelViewGroup != null)
        {
            mWheelViewGroup.setTranslationX(0);
            mWheelViewGroup.setTranslationY(0);
        }
        if(mWheelViewRipple != null)
        {
            mWheelViewRipple.setTranslationX(0);
            mWheelViewRipple.setTranslationY(0);
        }
        if(mWheelViewDefault != null)
        {
            mWheelViewDefault.setTranslationX(0);
            mWheelViewDefault.setTranslationY(0);
        }
        if(mWheelViewMainItemBubble != null)
        {
            mWheelViewMainItemBubble.setTranslationX(0);
            mWheelViewMainItemBubble.setTranslationY(0);
        }
        if(mWheelViewMainItemAlbumArt != null)
        {
            mWheelViewMainItemAlbumArt.setTranslationX(0);
            mWheelViewMainItemAlbumArt.setTranslationY(0);
        }
        if(mWheelViewMainItemAlbumArtDimmed != null)
        {
            mWheelViewMainItemAlbumArtDimmed.setTranslationX(0);
            mWheelViewMainItemAlbumArtDimmed.setTranslationY(0);
        }
        if(mWheelViewMainItemAlbumArtStroke != null)
        {
            mWheelViewMainItemAlbumArtStroke.setTranslationX(0);
            mWheelViewMainItemAlbumArtStroke.setTranslationY(0);
        }

        if(mInfoLayout != null)
        {
            mInfoLayout.setTranslationX(0);
            mInfoLayout.setTranslationY(0);
        }
        if(mNoContentLayout != null)
        {
            mNoContentLayout.setTranslationX(0);
            mNoContentLayout.setTranslationY(0);
        }
    }

    /**
     * If the always-on-top manager reports the video service running, stops it and shows a toast
     * saying so.
     */
    private void stopAOTServices(Context context){
        AlwaysOnTopManager alwaysManager = (AlwaysOnTopManager) context.getSystemService(ALWAYSONTOP_SERVICE);
        if(alwaysManager.isAlwaysOnTopRunning(AOT_VIDEO_SERVICE_NAME)){
            Log.d(TAG,"stopAlwaysOnTop() AOTVideoService");
            alwaysManager.stopAlwaysOnTop(AOT_VIDEO_SERVICE_NAME);
            Toast_showPopup(R.string.mini_window_will_be_ended_for_launching_one_player);
        }
    }

    private void initProperty() {
        Log.d(TAG, "initProperty()");
        setProperties(ONEPLAYER_PROPERTIES_KEY, ONEPLAYER_EXIT);
    }

    /**
     * Writes the value to the system property, then reads it back for a verbose log; a null or
     * empty key is logged and skipped.
     */
    private void setProperties(String key, String value) {
        String retValue = ONEPLAYER_EXIT;

        Log.d(TAG, "SystemProperties()  key : " + key + ", value : " + value);

        if (key == null || key.isEmpty()) {
            Log.e(TAG, "return!  key == null || key.isEmpty()");
            return;
        }

        SystemProperties.set(key, value);

        retValue = SystemProperties.get(key, ONEPLAYER_EXIT);
        Log.v(TAG, "retValue : " + retValue);
    }


    private String getProperties(String key) {
        String retValue = SystemProperties.get(key, ONEPLAYER_EXIT);

        Log.d(TAG, "getProperties()  key : " + key + ", retValue : " + retValue);
        return retValue;
    }

    /**
     * Cancels any toast still showing before making a new one, so only the latest message is
     * visible; if makeTextToast returns null, nothing is shown.
     */
    private void Toast_showPopup(int resid) {

        if (mToast != null) {
            mToast.cancel();
        }
        mToast = MusicUtils.makeTextToast(mContext, "", Toast.LENGTH_SHORT);
        if (mToast != null) {
            mToast.setText(resid);
            mToast.show();
        }
    }
    private void Toast_showPopup(CharSequence c) {

        if (mToast != null) {
            mToast.cancel();
        }
        mToast = MusicUtils.makeTextToast(mContext, "", Toast.LENGTH_SHORT);
        if (mToast != null) {
            mToast.setText(c);
            mToast.show();
        }
    }
}
