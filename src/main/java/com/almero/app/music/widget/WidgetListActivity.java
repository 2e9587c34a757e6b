/*
 * Activity showing a three-page swipeable list (playlist, now playing, folder) above a row of
 * playback controls, driven through the IMusicPlaybackService binder. The binder is bound in
 * onStart and released in onStop. While it is null, each control falls back to starting
 * MusicPlaybackService with a "command" extra. On connection the pager adapter is built first,
 * then setDisplayInfo picks the page, because that step needs the adapter. The
 * "musicLibraryPreference" file keeps the page position, a one-shot orientation flag and a
 * theme-dialog-open flag, so they survive the finish-and-relaunch done on every configuration
 * change.
 */
package com.almero.app.music.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;

public class WidgetListActivity extends Activity implements View.OnClickListener{

	private static final String LOG_TAG = "VMusicWidget";

	/**
	 * Each value is both a fragment type and a pager position, because getItem maps position to
	 * type one to one and showNowPlayingList passes WIDGETLIST_TYPE_NOWPLAYINGLIST to
	 * setCurrentItem.
	 */
	public static final int WIDGETLIST_TYPE_PLAYLIST = 0;
	public static final int WIDGETLIST_TYPE_NOWPLAYINGLIST = 1;
	public static final int WIDGETLIST_TYPE_FOLDER = 2;

	
	/**
	 * Page count returned by getCount; onConfigurationChanged checks the same bound of 3 by hand.
	 */
	private int MAX_WidgetListView_Num = 3;
	
	/**
	 * Static so the static showNowPlayingList can reach them; each new instance overwrites them in
	 * iniResouces and setMusicListCursor.
	 */
	static ViewPager mPager;
	static WidgetPagerAdapter mAdapter;
	PageIndicator mIndicator;
	
	private int layout_Orientation  = -1;

	private IMusicPlaybackService mService = null;
	private MusicUtils.ServiceToken mServiceToken = null;

	private LinearLayout mWidget_listview_outline = null;
	private RelativeLayout mWidget_nowplaying_outline = null;
	private RelativeLayout mWidget_nowplaying_information = null;

	private ImageView mCtrlBT_RW = null; /**< Rewind (Previous) ImageView*/
	private static ImageView mCtrlBT_Play_Pause = null; /**< Play/Pause ImageView*/
	private ImageView mCtrlBT_FF = null; /**< Fastforward (Next) ImageView*/
	private ImageView mCtrlBT_RP = null;
	private ImageView mCtrlBT_CT = null;
	private ImageView mCtrlBT_TA = null;

	private RelativeLayout mWidgetPlayer_BG = null;
	private LinearLayout mWidgetPlayer_BottomBG = null;
	private TextView mText_Title = null;
	private TextView mText_Artist = null;
	
	private SharedPreferences mPreferences;
	/**
	 * Keys in the "musicLibraryPreference" file. The orientation flag is set by
	 * onConfigurationChanged and cleared by setDisplayInfo. The dialog flag is set by
	 * showThemeDialog and cleared by the dismiss listener and by onStop.
	 */
	private static final String PREF_KEY_ORIENTATION = "widgetOrientation";
	private static final String PREF_KEY_PREVIOUS_POSITION = "widgetPreviousPosition";
	private static final String PREF_KEY_DIALOG = "widgetDialogOpen";
	private boolean mOrientChanged = false;
	private boolean mIsThemeDialogOpen = false;

	private Context	mCtx = null;

    static final int QUIT = 1;
    static final int SET_ENABLE_LIST = 2;
    static final int CHANGE_THEME = 3;
    static final int LIST_WORKER_EVENT_PREPARE_LIST_FOR_PLAY = 4;
    static final int SUBEVENT_ASYNC_START_PLAY_COMPLETE = 5;
    public static WidgetListNowplayingAdapter nowPlayingAdapter = null;
	
    private WidgetThemeDialog mWidgetThemeDialog;
    /**
     * Read from preferences in setDisplayInfo, with 1 (now playing) as the default.
     */
    private int mPrevViewPosition = -1;
	
    LayoutAnimationController controller = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.d(LOG_TAG, "onCreate()");

		// Both finish actions are broadcast before this screen sets itself up; any receiver
		// registered for them reacts, as this class does for FINISH_WIDGETLIST.
		sendBroadcast( new Intent( "com.almero.app.music.action.FINISH_PLAYBACK" ) );
        sendBroadcast( new Intent( "com.almero.app.music.action.FINISH_LIST_ALL" ) );
		
		IntentFilter WidgetListfilter = new IntentFilter();
		WidgetListfilter.addAction("com.almero.app.music.action.FINISH_WIDGETLIST");
		// Registered here and unregistered in onDestroy, so a finish request is honoured even
		// while the activity is stopped.
		registerReceiver(mWidgetListListener, new IntentFilter(WidgetListfilter));		
		/*
		 * check sd card mount 
		 * if not - vmusic finish
		 */
		final String state = MusicLibraryUtils.getExternalStorageState();

		// finish() does not return, so setContentView and view setup below still run for this
		// instance after the base list is started.
		if ("shared".equals(state) || "unmounted".equals(state)) {
			MLog.e(LOG_TAG, "onCreate() MEDIA_UNMOUNTED Finish!!");
			WidgetUtils.startBaselist(getBaseContext());
			finish();
		}
		if (mService != null && WidgetUtils.getTelephonyState(getBaseContext()))
		{
			MLog.i(LOG_TAG, "Finishing cause of Calling");
			finish();
		}
		
		// Paired with unregisterUnMountReceiver in onDestroy.
		ListUtils.registerUnMountReceiver(this, mUnMountListener);
		setContentView(R.layout.widget_list);

		// Views must be looked up before listeners and theme images are applied, since both steps
		// dereference the view fields.
		iniResouces();
		initSetOnClick();

		initScreenInfo();
		setWidgetThemeRes();
	}

	@Override
	public void onStart() {
		super.onStart();
		MLog.d(LOG_TAG, "onStart()");

		try {
			// A null token means the bind did not happen, so the screen closes. Otherwise mService
			// is set later, in mServiceConnection.
			mServiceToken = MusicUtils.bindToService(this, mServiceConnection);
			if(mServiceToken == null) finish();
		} catch (Exception ex) {
			ex.printStackTrace();
			finish();
		}

		IntentFilter Statusfilter = new IntentFilter();
		Statusfilter.addAction("com.almero.app.music.playstatechanged");
		Statusfilter.addAction("com.almero.app.music.metachanged");
		Statusfilter.addAction("com.almero.app.music.queuechanged");
		// Registered per onStart and unregistered in onStop, so button state updates arrive only
		// while the activity is visible.
		registerReceiver(mStatusListener, new IntentFilter(Statusfilter));
		// When bound and WidgetUtils.getTelephonyState reports true, the activity finishes; the
		// same check repeats in onResume and onPause.
		if (mService != null && WidgetUtils.getTelephonyState(getBaseContext()))
		{
			MLog.i(LOG_TAG, "Finishing cause of Calling");
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MLog.d(LOG_TAG, "onResume()");
		
		if (mService != null && WidgetUtils.getTelephonyState(getBaseContext()))
		{
			MLog.i(LOG_TAG, "Finishing cause of Calling");
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MLog.d(LOG_TAG, "onPause()");
		
		if (mService != null && WidgetUtils.getTelephonyState(getBaseContext()))
		{
			MLog.i(LOG_TAG, "Finishing cause of Calling");
			finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		MLog.d(LOG_TAG, "onStop()");

		// Clearing mService makes every control listener use the startService fallback until the
		// next bind.
		MusicUtils.unbindFromService(mServiceToken);
		mService = null;
		mServiceToken = null;
		unregisterReceiver(mStatusListener);
		// When this matches, the activity finishes and clears the dialog flag, so a later launch
		// does not reopen the theme dialog.
		if (getResources().getConfiguration().orientation == layout_Orientation)
		{
			finish();
			mPreferences = getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
			SharedPreferences.Editor mPreferencesEditor = mPreferences.edit();
			mPreferencesEditor.putBoolean(PREF_KEY_DIALOG, false);
			mPreferencesEditor.apply();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MLog.d(LOG_TAG, "onDestroy()");
		unregisterReceiver(mWidgetListListener);
        ListUtils.unregisterUnMountReceiver(this, mUnMountListener);
		// The dialog state is read back from preferences rather than from the dialog, and the
		// dialog is dismissed only if the flag is still true.
		mPreferences = getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
		mIsThemeDialogOpen = mPreferences.getBoolean(PREF_KEY_DIALOG,false);

		if (mIsThemeDialogOpen) {
			closeThemeDialog();
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The position is saved only for a valid page index 0..2. The flag tells the next
		// instance's setDisplayInfo to restore that page instead of defaulting to page 1.
		if(mPager != null && mPager.getCurrentItem() >= 0 && mPager.getCurrentItem() < 3)
		{
			MLog.d(LOG_TAG,"Orientation has Changed from " + layout_Orientation + " to " + getResources().getConfiguration().orientation + "!!!");
			MLog.d(LOG_TAG,"ViewPosition was " + mPager.getCurrentItem() + "!!!");
			
			mPreferences = getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
			SharedPreferences.Editor mPreferencesEditor = mPreferences.edit();
			mPreferencesEditor.putBoolean(PREF_KEY_ORIENTATION, true);
			mPreferencesEditor.putInt(PREF_KEY_PREVIOUS_POSITION,mPager.getCurrentItem());
            mPreferencesEditor.apply();
		}
		// The activity restarts itself instead of re-laying out. Example: rotating on page 2
		// stores true and 2, and the new instance binds, calls setDisplayInfo, shows page 2 and
		// clears the flag.
		Intent intent = new Intent(getApplicationContext(), WidgetListActivity.class);
		finish();
		startActivity(intent);
	}
	
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			MLog.i(LOG_TAG,"onServiceConnected()");

			mService = IMusicPlaybackService.Stub.asInterface(obj);

			// Order matters: setMusicListCursor installs the pager adapter that setDisplayInfo's
			// setCurrentItem relies on. The two image setters then refresh from live service
			// state.
			setMusicListCursor();
			setDisplayInfo();
			setPlayPauseButtonImage();
			setRepeatButtonImage();
		}

		// mService is not cleared here; only onStop nulls it.
		public void onServiceDisconnected(ComponentName classname) {
			MLog.i(LOG_TAG,"onServiceDisconnected()");
		}
	};
	
	/**
	 * Installed through the page indicator in setMusicListCursor; every callback is empty.
	 */
	private ViewPager.OnPageChangeListener viewPagerLitsner = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        	
        }

        @Override
        public void onPageSelected(int arg0) {
        	
        }

    };
	
	/**
	 * Bound: calls prev(false) over the binder. Unbound: sends the "previous" command to the
	 * service by startService. The play/pause, next, repeat and theme listeners follow the same
	 * split.
	 */
	private View.OnClickListener mRWListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mService != null) {
				try {
					mService.prev(false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				Intent i = new Intent(WidgetListActivity.this, MusicPlaybackService.class);
				i.setAction("com.android.music.musicservicecommand");
				i.putExtra("command", "previous");
				startService(i);
			}
		}
	};
	
	private View.OnClickListener mPPListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mService != null) {
				doPauseResume();
			} else {
				Intent i = new Intent(WidgetListActivity.this, MusicPlaybackService.class);
				i.setAction("com.android.music.musicservicecommand");
				i.putExtra("command", "togglepause");
				startService(i);
			}
		}
	};
	
	private View.OnClickListener mFFListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mService != null) {
				try {
					mService.next();
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
			} else {
				Intent i = new Intent(WidgetListActivity.this, MusicPlaybackService.class);
				i.setAction("com.android.music.musicservicecommand");
				i.putExtra("command", "next");
				startService(i);
			}
		}
	};
	
	/**
	 * Opens the base list but, unlike the activity-level onClick, leaves this screen open.
	 */
	private View.OnClickListener mTAListener = new View.OnClickListener() {
		public void onClick(View v) {
			WidgetUtils.startBaselist(getBaseContext());
		}
	};
	
	private View.OnClickListener mRPListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (mService != null) {
				try {
					// Cycle repeat mode: off -> all -> current -> off
					int mode = mService.getRepeatMode();
					// Example: mode 0 becomes 2 with the repeat-all toast, 2 becomes 1 with
					// repeat-current, and any other value, 1 included, becomes 0. The icon is then
					// re-read from the service.
					if (mode == 0) {
						mService.setRepeatMode(2);
						WidgetUtils.showMsgOnToast(WidgetListActivity.this, getString(R.string.repeat_all_notif));
					} else if (mode == 2) {
						mService.setRepeatMode(1);
						WidgetUtils.showMsgOnToast(WidgetListActivity.this, getString(R.string.repeat_current_notif));
					} else {
						mService.setRepeatMode(0);
						WidgetUtils.showMsgOnToast(WidgetListActivity.this, getString(R.string.repeat_off_notif));
					}
					setRepeatButtonImage();
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
			} else {
				Intent i = new Intent(WidgetListActivity.this, MusicPlaybackService.class);
				i.setAction("com.android.music.musicservicecommand");
				i.putExtra("command", "repeat");
				startService(i);
			}
		}
	};
	private View.OnClickListener mCTListener = new View.OnClickListener() {
		public void onClick(View v) {

			if(mService != null)
			{
				// The dialog is built with mService, so it is shown only while bound; otherwise a
				// "changewidgettheme" command goes to the service.
				showThemeDialog();
			}
			else{
				Intent i = new Intent(WidgetListActivity.this, MusicPlaybackService.class);
				i.setAction("com.android.music.musicservicecommand");
				i.putExtra("command", "changewidgettheme");
				startService(i);
			}
		}
	};

	/**
	 * Activity-level click handler: opens the base list and closes this screen.
	 */
	@Override
	public void onClick(View v) {
		MLog.i(LOG_TAG,"onClick()  View:" + v );
		WidgetUtils.startBaselist(getBaseContext());
		finish();
	}

	private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			MLog.i(LOG_TAG, "onDismiss()");
			// mPreferences is assigned by setDisplayInfo, which runs on connect, before any dialog
			// can be shown. Clearing the flag stops the next instance from reopening the dialog.
			SharedPreferences.Editor mPreferencesEditor = mPreferences.edit();
			mPreferencesEditor.putBoolean(PREF_KEY_DIALOG, false);
            mPreferencesEditor.apply();
		}
	};
	
	/**
	 * Must run after setContentView(R.layout.widget_list), since every lookup targets that layout.
	 * It also caches the application context used for toasts.
	 */
	public void iniResouces() {
		
		MLog.d(LOG_TAG, "iniResouces()");

		mCtx	= getApplicationContext();
		
		mPager = (ViewPager)findViewById(R.id.widget_listview_pager);
		mCtrlBT_RW = (ImageView) findViewById(R.id.widget_bt_rw);
		mCtrlBT_Play_Pause = (ImageView) findViewById(R.id.widget_bt_play_pause);
		mCtrlBT_FF = (ImageView) findViewById(R.id.widget_bt_ff);
		mCtrlBT_RP = (ImageView) findViewById(R.id.widget_bt_repeat);
		mCtrlBT_CT = (ImageView) findViewById(R.id.widget_bt_theme);
		mCtrlBT_TA = (ImageView) findViewById(R.id.widget_bt_toapp);
		mWidgetPlayer_BG = (RelativeLayout) findViewById(R.id.widget_player_list_bg);
		mWidgetPlayer_BottomBG = (LinearLayout) findViewById(R.id.widget_listview_pager_bottom);
		mText_Title = (TextView)findViewById(R.id.widget_player_title);
		mText_Artist = (TextView)findViewById(R.id.widget_player_artist);
		mWidget_listview_outline = (LinearLayout) findViewById(R.id.widget_listview_outline);
		mWidget_nowplaying_outline = (RelativeLayout) findViewById(R.id.widget_nowplaying_outline);
		mWidget_nowplaying_information = (RelativeLayout) findViewById(R.id.widget_player_information);
	}
	
	public void initSetOnClick() {
		MLog.d(LOG_TAG, "initSetOnClick()");
		mCtrlBT_RW.setOnClickListener(mRWListener);
		mCtrlBT_Play_Pause.setOnClickListener(mPPListener);
		mCtrlBT_FF.setOnClickListener(mFFListener);
		mCtrlBT_RP.setOnClickListener(mRPListener);
		mCtrlBT_CT.setOnClickListener(mCTListener);
		mCtrlBT_TA.setOnClickListener(mTAListener);
		// Tapping the outer list area closes the screen.
		mWidget_listview_outline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WidgetListActivity.this.finish();
			}
		});
		// The empty listener makes this view clickable, so taps on it are handled here with no
		// effect.
		mWidget_nowplaying_outline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mWidget_nowplaying_information.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WidgetListActivity.this.finish();
			}
		});
		
	}
	
	/**
	 * Only logs; nothing is measured.
	 */
	public void initScreenInfo() {

		MLog.d(LOG_TAG, "initScreenInfo()");
	}
	
	public void setWidgetThemeRes() {
		MLog.d(LOG_TAG, "setWidgetThemeRes()");

		// Each value is a resource id from WidgetUtils for the current theme. The play/pause and
		// repeat icons come from their own setters because they also depend on playback state.
		int playerBGres = WidgetUtils.getPlayerBGTheme(getBaseContext());
		int playerBottomBGres = WidgetUtils.getPlayerBottomBGTheme(getBaseContext());
		int themeBTNres = WidgetUtils.getThemeBTNTheme(getBaseContext());
		int titleColorres = WidgetUtils.getTitleColorTheme(getBaseContext());
		int artistColorres = WidgetUtils.getArtistColorTheme(getBaseContext());
		int toAppBTNres = WidgetUtils.getToappBTNTheme(getBaseContext());

		mWidgetPlayer_BG.setBackgroundResource(playerBGres);
		mWidgetPlayer_BottomBG.setBackgroundResource(playerBottomBGres);
		setPlayPauseButtonImage();
		mCtrlBT_CT.setImageResource(themeBTNres);
		mCtrlBT_TA.setImageResource(toAppBTNres);
		// Returns early while unbound, so on first creation the repeat icon is set again in
		// onServiceConnected.
		setRepeatButtonImage();
		mText_Title.setTextColor(titleColorres);
		mText_Artist.setTextColor(artistColorres);

		// The indicator exists only after setMusicListCursor, so on first creation it is skipped.
		if(mIndicator != null) mIndicator.notifyDataSetChanged();
	}
	
	public void setMusicListCursor() {

		MLog.d(LOG_TAG, "SetMusicListCursor()");
		
		if(mService == null)
		{
			MLog.e(LOG_TAG, "Service Binding is Failed! setMusicListCursor()");
		}
		else
		{
			try {

				// An empty or null queue makes the service build an automatic list through
				// setShuffleAuto(2), with a toast. Failures are logged and setup goes on.
				if(mService.getQueue() == null || mService.getQueue().length <= 0)
				{
					mService.setShuffleAuto(2);
					WidgetUtils.showMsgOnToast(mCtx, getString(R.string.make_auto_playlist));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A new adapter is made on each connection. The fragment manager may still hand back
			// fragments from an earlier one, which instantiateItem accounts for.
			mAdapter = new WidgetPagerAdapter(getFragmentManager(),mService);
			
			mPager.setAdapter(mAdapter);
			
			CirclePageIndicator indicator  = (CirclePageIndicator)findViewById(R.id.indicator);
	         
	        mIndicator = indicator;
	        // The indicator takes the pager, so the page-change listener is set on the indicator,
	        // not on the pager.
	        indicator.setViewPager(mPager);
	         
	        indicator.setSnap(true);
	        mIndicator.setOnPageChangeListener(viewPagerLitsner);
		}
	}
	
	@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
	protected void setDisplayInfo() {

		// Restore previous list position.

		mPreferences = getSharedPreferences("musicLibraryPreference",
				Context.MODE_PRIVATE);
		// A missing key gives false and page 1.
		mOrientChanged = mPreferences.getBoolean(PREF_KEY_ORIENTATION,false);
		mPrevViewPosition = mPreferences.getInt(PREF_KEY_PREVIOUS_POSITION,1);
		
		if (mOrientChanged)
		{
			// The orientation flag is one-shot: it is cleared right after use, so a plain relaunch
			// starts on page 1.
			mPager.setCurrentItem(mPrevViewPosition);
			SharedPreferences.Editor mPreferencesEditor = mPreferences.edit();
			mPreferencesEditor.putBoolean(PREF_KEY_ORIENTATION, false);
            mPreferencesEditor.apply();
		}
		else
		{
			//default show now playing list
			mPager.setCurrentItem(1);
		}

		// Restore Theme Dialog state.

		mIsThemeDialogOpen = mPreferences.getBoolean(PREF_KEY_DIALOG, false);

		// Reopens the theme dialog if the flag was still set when the previous instance went away.
		if (mIsThemeDialogOpen)
		{
			showThemeDialog();
		}
	}
	
	public void showThemeDialog() {
		// Created once per activity instance with the dismiss listener attached; the open flag is
		// written even if the dialog was already showing.
		if (mWidgetThemeDialog == null) {
			mWidgetThemeDialog = new WidgetThemeDialog(WidgetListActivity.this, mService, this);
			mWidgetThemeDialog.setOnDismissListener(mOnDismissListener);
		}

		if (mWidgetThemeDialog != null && !mWidgetThemeDialog.isShowing()) {
			mWidgetThemeDialog.show();
		}
        SharedPreferences.Editor mPreferencesEditor = mPreferences.edit();
        mPreferencesEditor.putBoolean(PREF_KEY_DIALOG, true);
        mPreferencesEditor.apply();
	}
	
	public void closeThemeDialog() {
		if(mWidgetThemeDialog != null)
		{
			if (mWidgetThemeDialog.isShowing()) {
				// Dismissing runs mOnDismissListener, which clears the dialog flag.
				mWidgetThemeDialog.dismiss();
			}
		}
	}
	
	private void doPauseResume() {
		MLog.i(LOG_TAG, "doPauseResume()");
		try {
			if (mService != null) {
				// The choice depends on the state read just before the call; the icon is then
				// refreshed, and a playstatechanged broadcast refreshes it again.
				if (mService.isPlaying()) {
					mService.pause();
				} else {
					mService.play();
				}
				setPlayPauseButtonImage();
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	private void setPlayPauseButtonImage() {
		try {
			// When unbound, the play icon is shown.
			if (mService != null && mService.isPlaying()) {
				int pauseBTNres = WidgetUtils.getPauseBTNTheme(getBaseContext());
				mCtrlBT_Play_Pause.setImageResource(pauseBTNres);
			} else {
				int playBTNres = WidgetUtils.getPlayBTNTheme(getBaseContext());
				mCtrlBT_Play_Pause.setImageResource(playBTNres);
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	void setRepeatButtonImage() {
		if (mService == null)
			return;
		// A RemoteException is swallowed and the icon is left as it was.
		try {
			switch (mService.getRepeatMode()) {
			case MusicPlaybackService.REPEAT_ALL:
				int repeatall = WidgetUtils.getRepeatAllBTNTheme(getBaseContext());
				mCtrlBT_RP.setImageResource(repeatall);

				break;
			case MusicPlaybackService.REPEAT_CURRENT:
				int repeatone = WidgetUtils.getRepeatOneBTNTheme(getBaseContext());
				mCtrlBT_RP.setImageResource(repeatone);
				break;
			default:
				int repeatoff = WidgetUtils.getRepeatOffBTNTheme(getBaseContext());
				mCtrlBT_RP.setImageResource(repeatoff);
				break;
			}
		} catch (RemoteException ex) {
		}
	}
	
	private BroadcastReceiver mWidgetListListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only FINISH_WIDGETLIST closes the screen; other actions are ignored.
			if (action != null && action.equals("com.almero.app.music.action.FINISH_WIDGETLIST")) {
				MLog.i(LOG_TAG, "ACTION_FINISH_WIDGETLIST");
				finish();
			}
		}
	};
	
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				// Play-state changes refresh only the play/pause icon.
				if (action.equals("com.almero.app.music.playstatechanged")) {
					MLog.i(LOG_TAG, "PLAYSTATE_CHANGED");
					setPlayPauseButtonImage();
                } else if (action.equals("com.almero.app.music.queuechanged")) {
					MLog.i(LOG_TAG, "QUEUE_CHANGED");
					// Unless WidgetUtils.mountStorage(false) returns 3, a queue change shows a
					// toast and jumps to the now-playing page.
					if(WidgetUtils.mountStorage(false) != 3){						
						String msg_str = getResources().getString(R.string.popupQueueChanged);
						WidgetUtils.showMsgOnToast(WidgetListActivity.this, msg_str);
						mPager.setCurrentItem(1);
					}
				}
			}
		}
	};
	
	/**
	 * Static and dependent on mPager and mAdapter from an instance that has connected. It casts
	 * itemList to ListFragment and WidgetListFragment, so that fragment must be attached with its
	 * list view created.
	 */
	public static void showNowPlayingList() {
		MLog.i(LOG_TAG, "playNowPlayingList()");
		mPager.setCurrentItem(WIDGETLIST_TYPE_NOWPLAYINGLIST);
		
		// The same adapter is set again and the list invalidated so its rows redraw.
		ListAdapter ma = ((ListFragment)mAdapter.itemList).getListAdapter();
		((ListFragment)mAdapter.itemList).setListAdapter(ma);
		((ListFragment)mAdapter.itemList).getListView().invalidate();
		// Example: if rows 4 to 11 are on screen, the fragment receives
		// onChangeVisibleListState(true, 4, 11).
		int firstPosition = ((ListFragment)mAdapter.itemList).getListView().getFirstVisiblePosition();
		int lastPosition = ((ListFragment)mAdapter.itemList).getListView().getLastVisiblePosition();
		((WidgetListFragment)mAdapter.itemList).onChangeVisibleListState(true, firstPosition, lastPosition);
	}
	
	private BroadcastReceiver mUnMountListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			MLog.i(LOG_TAG, "mSDCardRemoveListener:" + action);

			// Only ACTION_MEDIA_EJECT closes the screen.
			if (action != null
					&& action.equals(Intent.ACTION_MEDIA_EJECT)) {
				finish();
			}
		}
	};

	/**
	 * Inner, not static, because it reads getApplicationContext and MAX_WidgetListView_Num from
	 * the activity.
	 */
	public class WidgetPagerAdapter extends FragmentPagerAdapter{
		IMusicPlaybackService mService = null;
		
		Fragment itemList = null;
		Fragment playlist = null;
		Fragment folder = null;
		
		public WidgetPagerAdapter(FragmentManager fm, IMusicPlaybackService service){
			super(fm);
			mService = service;
			// All three fragments are created up front with the same service binder, so getItem's
			// null branches only fill a field that was cleared.
			playlist = WidgetListFragment.newInstance(getApplicationContext(), WIDGETLIST_TYPE_PLAYLIST, mService);
			itemList = WidgetListFragment.newInstance(getApplicationContext(), WIDGETLIST_TYPE_NOWPLAYINGLIST, mService);
			folder = WidgetListFragment.newInstance(getApplicationContext(), WIDGETLIST_TYPE_FOLDER, mService);
		}
		
		@Override
		public int getCount() {
			return MAX_WidgetListView_Num;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The fragment manager may return a fragment kept from an earlier adapter.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			// itemList tracks whichever now-playing fragment is actually attached, possibly one
			// restored by the fragment manager, so showNowPlayingList reaches the live list.
			if(position == WIDGETLIST_TYPE_NOWPLAYINGLIST) itemList = f;
			return f;
		}

		@Override
		public Fragment getItem(int position) {
			MLog.i(LOG_TAG, "getItem(" + position + ")");
			Fragment retFragment = null;
			if(position == WIDGETLIST_TYPE_PLAYLIST){
				if(playlist == null){
					MLog.w(LOG_TAG, "getItem(" + position + ") : folger is null, make newInstance");
					playlist = WidgetListFragment.newInstance(getApplicationContext(), WIDGETLIST_TYPE_PLAYLIST, mService);
				}
				retFragment = playlist;
			}else if(position == WIDGETLIST_TYPE_NOWPLAYINGLIST){
				if(itemList == null){
					MLog.w(LOG_TAG, "getItem(" + position + ") : itemList is null, make newInstance");
					itemList = WidgetListFragment.newInstance(getApplicationContext(), WIDGETLIST_TYPE_NOWPLAYINGLIST, mService);
				}
				retFragment = itemList;
			}else if(position == WIDGETLIST_TYPE_FOLDER){
				if(folder == null){
					MLog.w(LOG_TAG, "getItem(" + position + ") : playlist is null, make newInstance");
					folder = WidgetListFragment.newInstance(getApplicationContext(), WIDGETLIST_TYPE_FOLDER, mService);
				}
				retFragment = folder;
			}
			
			return retFragment;
		}
		
	}
}
