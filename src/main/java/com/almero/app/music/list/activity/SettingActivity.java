/*
 * Shows the music player's settings screen as a list of header, on/off and action rows, and saves
 * each change as soon as it is made. onCreate builds SettingItemType rows, adding developer rows
 * when a stored flag is set. It then hands a copy of them to SettingAdapter, binds to the playback
 * service and registers for forced-finish callbacks; onDestroy undoes the binding and the
 * registration. Switch rows are their own listeners and read and write their stored values
 * directly, while action rows run their Runnable from onItemClick or onClick, both gated by a
 * shared one-second click lock. The developer dialogs edit bit masks held in fields and store them
 * only when Confirm is pressed.
 */
package com.almero.app.music.list.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.assist.MusicAutoStopControl;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.list.activity.tab.ListTabItemInfo;
import com.almero.app.music.list.listener.IForceFinishListCallback;
import com.almero.app.music.list.listener.MusicListCallbackRegister;
import com.almero.app.music.list.module.CommonThreadHandler;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.Util_SkySettingsOracle;
import com.almero.app.music.view.SettingTabListDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own service connection, list item listener, row click listener and forced-finish
 * callback, so all of these are passed as this when views and services are wired up.
 */
public class SettingActivity extends Activity implements ServiceConnection, AdapterView.OnItemClickListener, View.OnClickListener, IForceFinishListCallback{
	
	final String SETTING_AUDIOEFFECT_KEY				= "settingAudioEffectSetting";
	final String SETTING_NOTIFY_DATA_CONNECTION_KEY		= "settingNotifyDataConnection";
	final String SETTING_SELECT_TAB_KEY					= "settingTabSelect";
	final String SETTING_PLUG_N_PLAY_KEY				= "settingAutoPlugNPlay";
	final String SETTING_WIDGET_THEME					= "settingWidgetTheme";

	/**
	 * Token returned by MusicUtils.bindToService, needed to unbind in onDestroy.
	 */
	MusicUtils.ServiceToken mServiceToken;
	/**
	 * Remote playback service proxy; null until onServiceConnected runs, and null again after a
	 * disconnect or onDestroy, so callers must check it.
	 */
	IMusicPlaybackService mService;
	SettingAdapter mAdapter;
	Toast mToast;
	
	boolean mDevMode 					= false;
	/**
	 * Working log-level bit mask for the developer dialog; it is reloaded from ModelInfo each time
	 * the dialog opens and only stored on Confirm.
	 */
	int mLogLevelMask					= 0;
	boolean mOldDisplayFilenameFlag 	= false;
	ListView mSettingListView			= null;
	
	/**
	 * Rows in display order; the adapter takes a copy in onCreate, so rows added to this list
	 * afterwards do not appear.
	 */
	ArrayList<SettingItemType> mSettingItemArray = new ArrayList<SettingItemType>();
	
	/**
	 * Created and registered in onCreate, unregistered in onDestroy; it delivers onForceFinish to
	 * this activity.
	 */
	private MusicListCallbackRegister mBroadcastCallbackRegister;
	
	
	/**
	 * Builds the whole row list before creating the adapter, because SettingAdapter copies the
	 * list when it is constructed. The service bind comes last and completes asynchronously, so
	 * mService is still null when this method returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setTitle(getString(R.string.app_name) + " " + getString(R.string.TitleSetting));
		setContentView(R.layout.list_activity_setting);
		mAutoStopControl = new MusicAutoStopControl(this);
		
		// Header rows pass -1 as the subtitle resource; the getters treat any id that is not above
		// zero as absent.
		mSettingItemArray.add(new SettingItemType(SettingItemType.SETTING_ID_HEADER, R.string.SettingTitleCustomize, -1, SettingItemType.SETTING_TYPE_HEADER, null));
		mSettingItemArray.add(new SettingItemType(SettingItemType.SETTING_ID_TITLE_AS_FILE_NAME, R.string.SettingSubTitleDisplayTitleOption, R.string.SettingDescriptionDisplayTitleOption, SettingItemType.SETTING_TYPE_ONOFF, null));
		mSettingItemArray.add(new SettingItemType(SettingItemType.SETTING_ID_HEADER, R.string.SettingTitleNotification, -1, SettingItemType.SETTING_TYPE_HEADER, null));
		mSettingItemArray.add(new SettingItemType(SettingItemType.SETTING_ID_DATA_NETWORK_WARNING, R.string.Setting3gNotiPopup, R.string.SettingDescriptionDataNetwork, SettingItemType.SETTING_TYPE_ONOFF, null));

		// Developer rows are appended only when this stored flag is true, so they always follow
		// the normal rows.
		mDevMode = MusicLibraryUtils.getPreference(this, "devMenuEnable", false);
		
		if(mDevMode){
			// In developer mode the title also carries the device id in upper case and the model
			// id.
			actionbar.setTitle(getString(R.string.app_name)
						+"("+ModelInfo.getDeviceID().toUpperCase()+"|"+ModelInfo.getModelID()+")"
						+" "+getString(R.string.TitleSetting));
			
            mSettingItemArray.add(new SettingItemType(SettingItemType.SETTING_ID_HEADER, R.string.settingDevelopModeHeader, -1, SettingItemType.SETTING_TYPE_HEADER, null));
			// Runnable rows do their work through mLauchRunnable when tapped; see onItemClick and
			// onClick.
			mSettingItemArray.add(new SettingItemType(SettingItemType.SETTING_ID_SELECT_LOG_LEVEL, R.string.settingDevelopModeSelectLog, R.string.settingDevelopModeSelectLogSub,SettingItemType.SETTING_TYPE_RUN_RUNNABLE, new Runnable() {
				public void run() {					
					setLogLevelSelectDialog();
	            }
			}));
			mSettingItemArray.add(new SettingItemType(SettingItemType.SETTING_ID_SELECT_FUNTION, R.string.settingDevelopModeSelectFunction, R.string.settingDevelopModeSelectFunctionSub,SettingItemType.SETTING_TYPE_RUN_RUNNABLE, new Runnable() {
				public void run() {					
					setFunctionSelectDialog();
	            }
			}));				
			// Built with the string constructor instead of resources; its switch state comes from
			// CommonThreadHandler.mDebugNotification, not from preferences.
			mSettingItemArray.add(new SettingItemType(SettingItemType.SETTING_ID_DISPLAY_MEM_USAGE, "Notification 에 메모리 사용량 표시", "Notification 에 단말 메모리 사용량 표시.", SettingItemType.SETTING_TYPE_ONOFF, null));
            mSettingItemArray.add(new SettingItemType(SettingItemType.SETTING_ID_DISPLAY_TOAST_FOR_DEBUG, "Debug 정보 Toast", "스크린정보, 단말세부 디버그 정보.",SettingItemType.SETTING_TYPE_RUN_RUNNABLE, new Runnable() {
				public void run() {					
					// Joins the model name, the screen size and density label and the model info
					// text into one toast message.
					String msg = "";
					msg += ModelInfo.getModelName()+ " ";
					msg += getScreenInfo()+ " ";
					msg += ModelInfo.getModelInfo().toString()+ " ";
					showToast(msg, Toast.LENGTH_LONG);
	            }
			}));
		}

		mSettingListView = (ListView)findViewById(R.id.setting_list);
		mAdapter = new SettingAdapter(this, mSettingItemArray);
		mSettingListView.setAdapter(mAdapter);
		mSettingListView.setOnItemClickListener(this);
		// Lets focusable children, such as the switch and the clickable layer, take focus inside
		// rows.
		mSettingListView.setItemsCanFocus(true);
		mSettingListView.setDivider(getResources().getDrawable(R.drawable.list_adapterview_divider));
		mSettingListView.setDividerHeight((int)getResources().getDimension(R.dimen.ListViewDividerHeight));
		mSettingListView.setCacheColorHint(getResources().getColor(R.color.translucent_background));
		mSettingListView.setFastScrollEnabled(false);
		
		// Snapshot of the file-name-as-title preference, taken once when the screen is created.
		mOldDisplayFilenameFlag  = MusicLibraryUtils.getPreference(SettingActivity.this, "displayFilenameOn", false);		

		// Registered before the service bind, so onForceFinish can close this screen; the 128
		// argument is passed as given.
		mBroadcastCallbackRegister = new MusicListCallbackRegister(SettingActivity.this, 128, this);
		mBroadcastCallbackRegister.register();
		mServiceToken = MusicUtils.bindToService(this, this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Rebinds every row, so each switch and subtitle is read again from storage whenever the
		// screen becomes visible.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the service binding and the callback registration made in onCreate; clearing
		// mService sends any later caller down the null path.
		MusicUtils.unbindFromService(mServiceToken);
		mBroadcastCallbackRegister.unregister();
		mService = null;
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder obj) {
		// Wraps the binder in the AIDL proxy; calls made through it can throw RemoteException.
		mService = IMusicPlaybackService.Stub.asInterface(obj);
	}

	@Override
	public void onServiceDisconnected(ComponentName classname) {
		mService = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one startAudioEffectPanel uses, so returning from the effect panel
		// runs the hi-fi check again and may show its toast.
		if( requestCode == 1 ){
			checkHifiAudio();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> listview, View adapterview, int position, long id) {
		// setItemClickLock returns false only when no lock was active, so a second tap within 1000
		// ms is ignored.
		if (setItemClickLock(1000) == false) {
	        SettingItemType item = mAdapter.getItem(position);
	        // Only runnable rows act on a row tap; switch rows change through their own listener,
	        // and headers are disabled by isEnabled.
	        if(item != null && item.mSettingType == SettingItemType.SETTING_TYPE_RUN_RUNNABLE){
	                item.mLauchRunnable.run();
	        } 
	    }
	}
	
	@Override
	public void onClick(View v) {
		if (setItemClickLock(1000) == false) {
			// The clicked layer carries its row position in a view tag set by getView; a view
			// without that tag is ignored.
			Integer position = (Integer) v.getTag(R.id.setting_select_position);
	        if(position != null){
		        SettingItemType item = mAdapter.getItem(position.intValue());
		        if(item != null && item.mSettingType == SettingItemType.SETTING_TYPE_RUN_RUNNABLE){
			        item.mLauchRunnable.run();
	            }
	        }
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		// The home button closes this screen.
		case android.R.id.home:
			finish();
			result = true;
			break;
		
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	/**
	 * Returns a carrier-specific service name by checking the two ModelInfo carrier tests in
	 * order; any other device gets an empty string.
	 */
	public static String getOnlineServiceString(Context context){
		if(ModelInfo.isSKTelecom()){
			return context.getString(R.string.Melon);
		}
		
		if(ModelInfo.isOlleh()){
			return context.getString(R.string.Dosirak);
		}
		
		return "";
	}

	private MusicAutoStopControl mAutoStopControl;
	
	/**
	 * Opens the system audio-effect panel for the playback session, unless hi-fi playback is
	 * active; if no activity handles the intent, a one-button notice is shown instead.
	 */
	private void startAudioEffectPanel() {
		if(checkHifiAudio()){
			return;
		}
		
		int audiosession = MusicLibraryUtils.getAudioSessionID(mService);
		
		// A negative session id means there is no usable session, and nothing is shown.
		if(audiosession >= 0) {
        	Intent i = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL_OEM");
			try {
				i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, mService.getAudioSessionId());
				// resolveActivity guards the launch, because startActivityForResult throws
				// ActivityNotFoundException when no activity handles the intent.
				if(getPackageManager().resolveActivity(i, 0) != null) {
					startActivityForResult(i, 1);
				}else{
					ListUtils.showSkyInformOneButtonPopupList(SettingActivity.this, 
		    				getString(R.string.SettingSubTitleAudioEffect),
		    				getString(R.string.setting_disable_audiofx_popup), 
		    				getString(R.string.Confirm), 0,
		    				new ListUtils.OnDialogInformationCallback() {
				    	public void onDialogDismissed(DialogInterface dialog, int dialog_id) {
				    	}
				    },null);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Returns true, and shows a toast, only when the service is bound and playing, its current
	 * data path counts as hi-fi audio and the model supports hi-fi; a RemoteException leaves the
	 * result false.
	 */
	private boolean checkHifiAudio(){
		boolean hifiAudio = false;
		
		if(mService != null){
			try {
				if(mService.isPlaying() && CommonThreadHandler.getIsHifiAudio(mService.getDataPath()) && ModelInfo.isUseHifiAudio()) {
					showToast(getString(R.string.popupHifiAudioCheck), Toast.LENGTH_SHORT);
					hifiAudio = true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return hifiAudio;
	}
	
	/**
	 * Builds a size and density label; for example, a normal screen at DENSITY_XHIGH gives "
	 * [normal/xhdpi]". A size or density that is not listed adds nothing to the string.
	 */
	String getScreenInfo(){
			Configuration config = getResources().getConfiguration();
			DisplayMetrics matric = getResources().getDisplayMetrics();
			
			String screenInfo="";
			
			int screenSize = ListUtil.getScreenLayout(config.screenLayout);
			switch(screenSize){
			case android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL:
				screenInfo=" [small,";
				break;
			case android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL:
				screenInfo=" [normal/";
				break;
			case android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE:
				screenInfo=" [large/";
				break;
			case android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE:
				screenInfo=" [xlarge/";
				break;
			}
			
			switch(matric.densityDpi){
			case DisplayMetrics.DENSITY_LOW:
				screenInfo+="ldpi]";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				screenInfo+="mdpi]";
				break;
			case DisplayMetrics.DENSITY_TV:
				screenInfo+="tvdpi]";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				screenInfo+="hdpi]";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				screenInfo+="xhdpi]";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				screenInfo+="xxhdpi]";
				break;
			}
			
			return screenInfo;
	}
	
	/**
	 * Routes to ListUtil.showToast, passing only the context and the message.
	 */
	private void showToast(String msg, int duration) {
		ListUtil.showToast(this, msg);
	}
	
	/**
	 * Adapter over a private copy of the rows. Each row's view type is its mSettingType, and each
	 * type inflates its own layout.
	 */
	class SettingAdapter extends BaseAdapter {
		
		class ViewHolder{		
			TextView mMainText;
			TextView mSubText;
			Switch mSwitch;	
			View mNormalLayer;
		}
		
		Context mContext 								= null;
		LayoutInflater mInflater 						= null;
		/**
		 * Holder of the row currently being bound; it is overwritten in every getView call and
		 * then reloaded from the view tag.
		 */
		ViewHolder mViewHolder;		
		
		ArrayList<SettingItemType> mSettingItemList 	= new ArrayList<SettingItemType>();

		public SettingAdapter(Context context, List<SettingItemType> items) {
			this.mContext = context;
			// addAll copies the element references, so later changes to the caller's list do not
			// reach this adapter.
			this.mSettingItemList.addAll(items);
			this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mSettingItemList == null ? 0 : mSettingItemList.size();
		}

		@Override
		public SettingItemType getItem(int position) {
			return mSettingItemList == null ? null : mSettingItemList.get(position);
		}
		
		/**
		 * indexOf compares with equals, which SettingItemType does not override, so this finds the
		 * same instance or returns -1.
		 */
		public int getPosition(SettingItemType object){
			return mSettingItemList == null ? -1 : mSettingItemList.indexOf(object);
		}	

		@Override
		public long getItemId(int position) {
			// Row ids are menu ids, so all header rows share SETTING_ID_HEADER (-1).
			return mSettingItemList == null ? SettingItemType.SETTING_ID_ERROR : mSettingItemList.get(position).mSettingMenuID;
		}

		/**
		 * A recycled view always comes back for the same view type, so the holder in its tag has
		 * the fields that type needs.
		 */
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			
			final int type = getItemViewType(position);			
			final SettingItemType currentItem = getItem(position);
			View view = v;
			
			if(view == null){
				// Each type has its own layout from getViewResourcID, which holds the ids looked
				// up below.
				view = mInflater.inflate(currentItem.getViewResourcID(), parent, false);				
				
				mViewHolder = new ViewHolder();
				
				switch(type){
				case SettingItemType.SETTING_TYPE_HEADER:{
					mViewHolder.mMainText = (TextView) view.findViewById(R.id.list_setting_header);
					break;
				}
				case SettingItemType.SETTING_TYPE_RUN_RUNNABLE:{
					mViewHolder.mMainText = (TextView)view.findViewById(R.id.list_setting_main_text);
					mViewHolder.mSubText = (TextView)view.findViewById(R.id.list_setting_sub_text);
					mViewHolder.mNormalLayer = view.findViewById(R.id.list_setting_layer);
					break;
				}			
				case SettingItemType.SETTING_TYPE_ONOFF:{
					mViewHolder.mMainText = (TextView)view.findViewById(R.id.list_setting_main_text);
					mViewHolder.mSubText = (TextView)view.findViewById(R.id.list_setting_sub_text);
					mViewHolder.mSwitch = (Switch)view.findViewById(R.id.list_setting_switch);
					// The item itself is the switch listener; it is set again on every bind.
					mViewHolder.mSwitch.setOnCheckedChangeListener(currentItem);
					break;
				}	
				}
				// The holder is cached on the view so that recycled views skip findViewById.
				view.setTag(mViewHolder);
			}
			
			mViewHolder = (ViewHolder) view.getTag();
			
			// Cases fall through: switch rows also get sub and main text, normal rows also get main text
			switch(type){
			case SettingItemType.SETTING_TYPE_ONOFF:				
				// The listener is removed before setChecked so that loading the stored value does
				// not call onCheckedChanged and write the preference again or toggle the debug
				// notification.
				mViewHolder.mSwitch.setOnCheckedChangeListener(null);
				mViewHolder.mSwitch.setChecked(currentItem.IsChecked(mContext));
				mViewHolder.mSwitch.setOnCheckedChangeListener(currentItem);
			case SettingItemType.SETTING_TYPE_RUN_RUNNABLE:
				// A null or empty subtitle hides the sub text view.
				String subString = currentItem.getSubString(mContext);
				if(TextUtils.isEmpty(subString)){
					mViewHolder.mSubText.setVisibility(View.GONE);
				}else{
					mViewHolder.mSubText.setText(subString);
				}
			case SettingItemType.SETTING_TYPE_HEADER:
				mViewHolder.mMainText.setText(currentItem.getMainString(mContext));
				break;
			}
			// Runnable rows get their click target wired on every bind, and the position tag is
			// updated for recycled views; onClick reads it back.
			if(type == SettingItemType.SETTING_TYPE_RUN_RUNNABLE){
				mViewHolder.mNormalLayer.setOnClickListener(SettingActivity.this);
				mViewHolder.mNormalLayer.setTag(R.id.setting_select_position, Integer.valueOf(position));
			}
			return view;
		}

		/**
		 * Returns 0, 1 or 2 from the SETTING_TYPE constants, which must stay below
		 * getViewTypeCount.
		 */
		@Override
		public int getItemViewType(int position) {
			if(mSettingItemList == null){
				throw new IllegalArgumentException("list items is empty");
			}
			
			return mSettingItemList.get(position).mSettingType;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the three SETTING_TYPE values; adding a type requires raising this count.
			return 3;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows are disabled, so they get no click and no highlight.
			return mSettingItemList != null && getItemViewType(position) != SettingItemType.SETTING_TYPE_HEADER;
		}
	}

	/**
	 * Describes one row and, for switch rows, also handles the switch change. A row holds either
	 * resource ids or literal strings, depending on which constructor built it. IsChecked and
	 * onCheckedChanged each handle four menu ids and throw for any other.
	 */
	public static class SettingItemType implements CompoundButton.OnCheckedChangeListener{
		/**
		 * Row types, also used as adapter view types, so they must stay consecutive from 0.
		 */
		static final int SETTING_TYPE_HEADER 	= 0;
		static final int SETTING_TYPE_RUN_RUNNABLE 	= 1;
		static final int SETTING_TYPE_ONOFF 	= 2;
		
		/**
		 * Negative ids mark a missing row (-2) and header rows (-1).
		 */
		static final int SETTING_ID_ERROR								= -2;		
		static final int SETTING_ID_HEADER								= -1;

		static final int SETTING_ID_AUDIO_EFFECT						= 1;
		static final int SETTING_ID_SELECT_TAB 							= 2;
		static final int SETTING_ID_ARRANGE_TAB 						= 3;
		static final int SETTING_ID_TITLE_AS_FILE_NAME 					= 4;
		static final int SETTING_ID_PLUG_N_PLAY 						= 5;
		static final int SETTING_ID_DATA_NETWORK_WARNING 				= 6;
		static final int SETTING_ID_SELECT_LOG_LEVEL 					= 7;
		static final int SETTING_ID_CHOOSE_VENDOR 						= 8;
		static final int SETTING_ID_SELECT_FUNTION						= 9;
		static final int SETTING_ID_DISPLAY_MEM_USAGE					= 10;
		static final int SETTING_ID_DISPLAY_TOAST_FOR_DEBUG				= 11;
		static final int SETTING_ID_SLEEP_MODE							= 12;
		
		int mSettingMenuID =  SETTING_ID_ERROR;
		int mSettingType = SETTING_TYPE_RUN_RUNNABLE;
		
		private int mTitleResID = -1;
		private String mTitleString;
		private int mSubTitleResID = -1;
		private String mSubTitleString;
		
		Runnable mLauchRunnable = null;
		boolean mValue 			= false;
		
		/**
		 * Resource-based row: ids above zero are looked up at bind time; pass -1 for none.
		 */
		public SettingItemType(int menuID, int resID, int subResID, int settingType, Runnable r) {
			mSettingMenuID = menuID;
			mTitleResID = resID;
			mTitleString = null;
			mSubTitleResID = subResID;
			mSubTitleString = null;
			mSettingType = settingType;
			mLauchRunnable = r;
		}
		
		/**
		 * String-based row: the titles are used as given, and the resource ids are set to -1 so
		 * the getters fall back to these strings.
		 */
		public SettingItemType(int menuID, String title, String subTitle, int settingType, Runnable r) {
			mSettingMenuID = menuID;
			mTitleResID = -1;
			mTitleString = title;
			mSubTitleResID = -1;
			mSubTitleString = subTitle;
			mSettingType = settingType;
			mLauchRunnable = r;
		}
		
		/**
		 * Header and switch rows each have their own layout; every other type uses the normal
		 * layout.
		 */
		int getViewResourcID(){
			return  mSettingType == SETTING_TYPE_HEADER ? R.layout.list_adapterview_setting_header
					:(mSettingType == SETTING_TYPE_ONOFF ? R.layout.list_adapterview_setting_switch : R.layout.list_adapterview_setting_normal);					
		}
		
		String getMainString(Context context){
			// Prefers the resource id when it is above zero, then a non-empty literal, and
			// otherwise returns null.
			return mTitleResID > 0 ? context.getString(mTitleResID): (!TextUtils.isEmpty(mTitleString) ? mTitleString : null);
		}
		
		String getSubString(Context context){
			String subString = null;
			
			// Only the tab-selection row has a computed subtitle; every other row uses its stored
			// subtitle.
			switch(mSettingMenuID){
			case SETTING_ID_SELECT_TAB:{
				StringBuilder tempName = new StringBuilder();
				int j ;
				ArrayList<Integer> mSelectedCategoryPos = ListTabItemInfo.getCategoryPosition(context);
				// When the developer now-playing tab flag is set, that category is added to the
				// listed tabs if it is not already there.
				boolean mDisplayNowplaying = MusicLibraryUtils.getPreference(context, "devNowPlayingTab", false);
				
				if(mDisplayNowplaying){
	            	if(!mSelectedCategoryPos.contains(DefListCommon.CategoryType.CATEGORY_NOWPLAYING_NONE_REARRANGE.ordinal())){
	            		mSelectedCategoryPos.add(DefListCommon.CategoryType.CATEGORY_NOWPLAYING_NONE_REARRANGE.ordinal());
	            	}
	            }
				
				for(j=0; j < mSelectedCategoryPos.size(); j++){
					// The builder text is saved before each category, so a separator is added only
					// when that category appended a name; an unnamed category, or CATEGORY_UBOX on
					// models without it, adds nothing.
					String temp = tempName.toString();
					DefListCommon.CategoryType category = DefListCommon.CategoryType.fromOrdinal(mSelectedCategoryPos.get(j).intValue());
					switch(category){
						case CATEGORY_ARTIST: 
							tempName.append(context.getString(R.string.Artists));
							break;
						case CATEGORY_ALBUM: 
							tempName.append(context.getString(R.string.Albums));
							break;
						case CATEGORY_SONG: 
							tempName.append(context.getString(R.string.Songs));
							break;
						case CATEGORY_PLAYLIST: 
							tempName.append(context.getString(R.string.Playlists));
							break;
						case CATEGORY_GENRE: 
							tempName.append(context.getString(R.string.Genre));
							break;
						case CATEGORY_FOLDER: 
							tempName.append(context.getString(R.string.folder));
							break;
						case CATEGORY_UBOX:
							if(ModelInfo.isUplusBoxUse()){
								tempName.append(context.getString(R.string.uplus_box));
							}
							break;
						case CATEGORY_NOWPLAYING_NONE_REARRANGE: 
							tempName.append(context.getString(R.string.NowPlaying));
							break;
						default:
							break;
					}
					if(!temp.equals(tempName.toString())){
						tempName.append(", ");
					}
				}
				// Drops the trailing ", "; for example, with two category names A and B the
				// builder holds "A, B, " and ends as "A, B".
				tempName.delete(tempName.length()-2, tempName.length());
				subString = tempName.toString();
				break;
			}
			default:
				// Same lookup order as the main title: a resource id above zero, then a non-empty
				// literal, otherwise null.
				subString = mSubTitleResID > 0 ? context.getString(mSubTitleResID): (!TextUtils.isEmpty(mSubTitleString) ? mSubTitleString : null);
				
				break;	
			}
			return subString;
		}
		
		/**
		 * Reads the current switch value from the store each setting uses; ids without a case
		 * throw, so every switch row needs a case here.
		 */
		boolean IsChecked(Context context){
			switch(mSettingMenuID){
			case SETTING_ID_TITLE_AS_FILE_NAME:				
				return MusicLibraryUtils.getPreference(context, "displayFilenameOn",false);
			case SETTING_ID_PLUG_N_PLAY:
				if(ModelInfo.isSKYCustomDB()){
					Util_SkySettingsOracle Oracle = new Util_SkySettingsOracle(context);
					// With the custom settings database the value is stored as a string, compared
					// to "true" ignoring case, with "false" as the default.
					return Oracle.getValue("autoplugplay", "false").equalsIgnoreCase("true");
				}else{
					return MusicLibraryUtils.getPreference(context, "autoplugplay", false);
				}
			case SETTING_ID_DATA_NETWORK_WARNING:
				// Defaults to true, so the data-network warning stays on until it is turned off.
				return MusicLibraryUtils.getPreference(context, "connect3GNoti", true);
			case SETTING_ID_DISPLAY_MEM_USAGE:
				// Read from a static flag in memory, which this class does not save to
				// preferences.
				return CommonThreadHandler.mDebugNotification;
			}
			
			throw new IllegalArgumentException("IsChecked : register onCheckedChanged for "+mSettingMenuID);
		}

		@Override
		public void onCheckedChanged(CompoundButton checkarable, boolean isChecked) {
			if(checkarable == null){
				return;
			}
			
			ListUtil.setHapticFeedBack(checkarable, 3);
			MLog.e(mSettingMenuID +" item is "+isChecked);
			
			switch(mSettingMenuID){
			case SETTING_ID_TITLE_AS_FILE_NAME:{
				// Saves the flag, applies it to ListUtil, sets result 1 on the hosting activity
				// and broadcasts the title-change action; the cast requires the switch's context
				// to be an Activity.
				MusicLibraryUtils.setPreference(checkarable.getContext(), "displayFilenameOn", isChecked);
				ListUtil.setDisplayTitleOption(isChecked);
				((Activity)checkarable.getContext()).setResult(1);
				Intent changeTitle = new Intent("com.almero.app.music.changetitle");
				checkarable.getContext().sendBroadcast(changeTitle);
				return;
			}
			case SETTING_ID_PLUG_N_PLAY:{
				if(ModelInfo.isSKYCustomDB()){
					Util_SkySettingsOracle Oracle = new Util_SkySettingsOracle(checkarable.getContext());
					// Written back as "true" or "false", which is the form IsChecked reads.
					Oracle.setValue("autoplugplay", String.valueOf(isChecked));
				}else{
					MusicLibraryUtils.setPreference(checkarable.getContext(), "autoplugplay", isChecked);
				}
				return;
			}
			case SETTING_ID_DISPLAY_MEM_USAGE:{
				// The static flag is set first, because IsChecked reads it on the next bind.
				CommonThreadHandler.mDebugNotification = isChecked;
				CommonThreadHandler.getInstance().toggleDisplayMemStatus(checkarable.getContext().getApplicationContext());
				return;
			}

			case SETTING_ID_DATA_NETWORK_WARNING:{
				MusicLibraryUtils.setPreference(checkarable.getContext(), "connect3GNoti", isChecked);
				return;				
			}
			}

			// Reached only for ids with no case above.
			throw new IllegalArgumentException("onCheckedChanged : register onCheckedChanged for "+mSettingMenuID);
		}
	}
	
    private static final int SELECT_TAB_DIALOG = 1;

    /**
     * Shows the tab-selection dialog fragment with dialog type SELECT_TAB_DIALOG; its button
     * callback refreshes the list and saves the chosen category positions.
     */
    private void setTabSelectAndArrangeDialog() {
        Bundle bundle = new Bundle();
        bundle.putInt("settingDialogTypeKey", SELECT_TAB_DIALOG);
		FragmentManager fm = getFragmentManager();
        SettingTabListDialogFragment tabSelectDialogFragment = new SettingTabListDialogFragment();
        //Define Listener
        SettingTabListDialogFragment.onPressedButtonListener btnListener = new SettingTabListDialogFragment.onPressedButtonListener()
		{
			@Override
			public void setOnButtonClickListener(int btnType,	ArrayList<Integer> categoryList) {
				mAdapter.notifyDataSetChanged();
				ListTabItemInfo.setCategoryPosition(SettingActivity.this, categoryList);
			}
		};
		//Set Argument
		tabSelectDialogFragment.setArguments(bundle);
		//Set Listener
		tabSelectDialogFragment.setOnPressedButtonListener(btnListener);
		//Show Dialog
		tabSelectDialogFragment.show(fm,"settingTabSelectDialog");
		
    }

    /**
     * Label and bit mask for the developer dialogs. The int constructor fills mMask and the long
     * one fills mLMask, leaving the other at zero, so each dialog reads the field its constructor
     * filled.
     */
    static class TabItem{
    	int mMask;
    	long mLMask;
    	String mName;
    	
    	public TabItem(String name, int mask) {
			mMask = mask;
			mName = name;
		}

    	public TabItem(String name, long mask) {
			mLMask = mask;
			mName = name;
		}
    }
    
	/**
	 * Multi-choice dialog over five log-level bits. Each tap rebuilds mLogLevelMask from all the
	 * checkboxes. Confirm stores the mask and applies it through ModelInfo, and Cancel leaves the
	 * stored level unchanged.
	 */
	private void setLogLevelSelectDialog(){
		
		int logLevel = ModelInfo.getAllowLogLevel();
		mLogLevelMask = logLevel;

		AlertDialog.Builder mMenuDialog = new AlertDialog.Builder(this);
		mMenuDialog.setTitle("Select Log Level..");
			
		final ArrayList<TabItem> logTable = new ArrayList<TabItem>();
		logTable.add(new TabItem("LOG LEVEL ERROR", 16));
		logTable.add(new TabItem("LOG LEVEL WARNING", 8));
		logTable.add(new TabItem("LOG LEVEL INFO", 4));
		logTable.add(new TabItem("LOG LEVEL DEBUG", 2));
		logTable.add(new TabItem("LOG LEVEL VERBOSE", 1));
		
		final boolean selected[] = new boolean[logTable.size()];
		CharSequence[] tabString = new CharSequence[logTable.size()];

		for(int i=0; i< logTable.size();i++){
			tabString[i] = logTable.get(i).mName;
			
			// A row starts checked when its bit overlaps the current mask; for example, a mask of
			// 24 checks ERROR (16) and WARNING (8).
			if((mLogLevelMask & logTable.get(i).mMask) > 0){
				selected[i] = true;
			}
		}

		final ListView listView = new ListView(this);

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.list_setting_dialog_multichoice, R.id.dialogText, tabString) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
		    	// Checked state is pushed into the ListView as rows are bound, because the adapter
		    	// itself holds only the labels.
		    	if(selected != null && selected[position] == true){
		    		listView.setItemChecked(position, true);
		    	}
		        return view;
			}
		};
		
		listView.setAdapter(adapter);	        
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
		        if(selected != null){
		        	// In multiple-choice mode the ListView has already toggled the row, so its
		        	// state is copied into selected.
		        	selected[position] = listView.isItemChecked(position);
		        }
		        
				// Rebuilt from scratch; checking only INFO and DEBUG gives 4 | 2 = 6.
				mLogLevelMask = 0;
		        for(int i=0; i< selected.length;i++){
		        	if(selected[i]){
		        		mLogLevelMask |= logTable.get(i).mMask;
		        	}
			    }
			}
		});
		
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mMenuDialog.setView(listView);
		mMenuDialog.setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MusicLibraryUtils.setPreference(SettingActivity.this, "devAllowLogLevelAllow", mLogLevelMask);
				ModelInfo.changeDebugLevel(mLogLevelMask);				
			}});
		mMenuDialog.setNegativeButton(getString(R.string.Cancel), null );
		mMenuDialog.show();
	}
	
	
	/**
	 * Working function bit mask, loaded from ModelInfo each time the dialog opens.
	 */
	long mFuncMask = 0;
	/**
	 * Multi-choice dialog over function flags. Two rows are always present, and the others are
	 * added by ModelInfo carrier and model checks whose ordinal comparisons depend on the
	 * ModelType enum order. Each tap sets or clears one bit, and Confirm saves the mask and
	 * applies it through ModelInfo.
	 */
	private void setFunctionSelectDialog(){
		
		mFuncMask = ModelInfo.getFunctionMask();

		AlertDialog.Builder mMenuDialog = new AlertDialog.Builder(this);
		mMenuDialog.setTitle("기능 선택");
			
		final ArrayList<TabItem> logTable = new ArrayList<TabItem>();
		logTable.add(new TabItem("재생화면으로 진입", 32768L));
		logTable.add(new TabItem("Drag 선택", 4L));

		if(ModelInfo.isLGUPlus() && ModelInfo.getModelInfo().mModelID.ordinal() >= ModelInfo.ModelType.MODEL_A870.ordinal()){
			logTable.add(new TabItem("UBox 연동기능 활성화", 8L));
		}
		
		if(ModelInfo.getModelInfo().mModelID.ordinal() >= ModelInfo.ModelType.MODEL_A880.ordinal()){
			logTable.add(new TabItem("SafeBox 활성화", 32L));
		}
		
		if(ModelInfo.getModelInfo().mModelID == ModelInfo.ModelType.MODEL_A910){
			logTable.add(new TabItem("FingerBumper 사용여부", 131072L));
		}
		
		final boolean selected[] = new boolean[logTable.size()];
		CharSequence[] tabString = new CharSequence[logTable.size()];

		for(int i=0; i< logTable.size();i++){
			tabString[i] = logTable.get(i).mName;
			
			// A row is checked only when every bit of its mask is set; each row here has one bit,
			// so a mask of 32772 checks the first two rows (32768 + 4).
			if((mFuncMask & logTable.get(i).mLMask) == logTable.get(i).mLMask){
				selected[i] = true;
			}else{
				selected[i] = false;
			}
		}

		final ListView listView = new ListView(this);

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.list_setting_dialog_multichoice, R.id.dialogText, tabString) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
		    	if(selected != null && selected[position] == true){
		    		listView.setItemChecked(position, true);
		    	}
		        return view;
			}
		};
		
		listView.setAdapter(adapter);	        
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
		        // Changes only this row's bit, so bits that have no row in the dialog keep their
		        // loaded values.
		        boolean isSelected = listView.isItemChecked(position);
		        long funcMask = logTable.get(position).mLMask;
		        if(isSelected){
		        	mFuncMask |= funcMask;
		        }else{
		        	mFuncMask &= ~(funcMask);
		        }
		        // Enabling UBox also adds the UBox tab to the saved category list
		        if((funcMask & 8L) == 8L){
		        	// The category list is written at tap time, whether the row is checked or
		        	// unchecked, and Cancel does not undo it.
		        	ArrayList<Integer> mSelectedCategoryPos = ListTabItemInfo.getCategoryPosition(SettingActivity.this);
		        	if(!mSelectedCategoryPos.contains(DefListCommon.CategoryType.CATEGORY_UBOX.ordinal())){
		        		mSelectedCategoryPos.add(DefListCommon.CategoryType.CATEGORY_UBOX.ordinal());
		        		ListTabItemInfo.setCategoryPosition(SettingActivity.this, mSelectedCategoryPos);
		        	}
		        }		        
			}
		});
		
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mMenuDialog.setView(listView);
		mMenuDialog.setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MusicLibraryUtils.setPreference(SettingActivity.this, "devFunctionmask_music3.0_changed", mFuncMask);
				ModelInfo.changeModelFunction(mFuncMask);
			}});
		mMenuDialog.setNegativeButton(getString(R.string.Cancel), null );
		mMenuDialog.show();
	}
	
	
	
	/**
	 * Returns the lock state from before the call. If unlocked and delay is positive, it locks and
	 * schedules a Timer task that unlocks after delay ms, so two taps 300 ms apart return false
	 * and then true. The unlock runs on the Timer's own thread, and a zero or negative delay never
	 * locks.
	 */
	protected boolean setItemClickLock(int delay){
		boolean current = mClickLock;
		
		if(!mClickLock && delay > 0){
			mClickLock = true;
			Timer lockTimer = new Timer();
			lockTimer.schedule(new TimerTask() {					
				@Override
				public void run() {
					mClickLock = false;
				}
			}, delay);
		}
		
		return current;
	}
	/**
	 * Shared by onItemClick and onClick, so one lock covers both tap paths.
	 */
	private boolean mClickLock = false;


	/**
	 * Closes this screen when the registered callback fires; both arguments are ignored.
	 */
	@Override
	public void onForceFinish(int mast, Intent intent) {
		finish();
	}
}
