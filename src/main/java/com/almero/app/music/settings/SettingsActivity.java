/*
 * Shows the music app's settings screen and passes changed options on to the rest of the app.
 * onCreate runs setup only when the permission check passes: it binds to the playback service,
 * styles the window, loads the preference XML and wires three click handlers. These handlers share
 * one one-second debounce through preventDoubleClick. Preference changes are heard only between
 * onResume and onPause, and onSharedPreferenceChanged copies each handled value to other stores or
 * broadcasts it. mService arrives asynchronously through onServiceConnected and may be null at any
 * point, so the audio-effect and hi-fi checks test it before use.
 */
package com.almero.app.music.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.assist.MusicAutoStopControl;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.ListDialog;
import com.almero.app.music.library.helper.TabListHelper;
import com.almero.app.music.list.module.CommonThreadHandler;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.ActivityUtils;
import com.almero.app.music.utils.Log;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.PreferenceUtils;

import java.util.ArrayList;

/**
 * Acts as its own service connection for the playback service, as its own preference listener, and
 * as the listener for the tab-selection dialog's results.
 */
public class SettingsActivity extends AppCompatPreferenceActivity implements ServiceConnection,
								SharedPreferences.OnSharedPreferenceChangeListener,
								ListDialog.NoticeDialogListener {

	private static final String TAG = "MusicSettings";
	SharedPreferences sharedPreferences;
	AlertDialog mDialog;

	/**
	 * Shared by all three click handlers, so a click on any of them within a second of a click on
	 * another is also ignored.
	 */
	long mLastClickedTime;
	Toast mToast;

	Preference 	mAudioEffect;
	Preference 	mViewCategoryItem;
	Preference 	mAutoStop;
	private MusicAutoStopControl mAutoStopControl;

	private static final int REQUEST_CODE_PERMISSION = 10000;
	
	/**
	 * Stays null until onServiceConnected runs, and is cleared again on disconnect and in
	 * onDestroy.
	 */
	IMusicPlaybackService mService;
	MusicUtils.ServiceToken mServiceToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate  ");

		// The result is stored in a static field of ActivityUtils. When it is false, none of the
		// setup below runs and the screen stays empty. The outcome of the permission request comes
		// back through onActivityResult with REQUEST_CODE_PERMISSION.
		ActivityUtils.mHasPermission = ActivityUtils.makeRequestPermissionDialog(this, REQUEST_CODE_PERMISSION);

		if (ActivityUtils.mHasPermission) {
			// Binding is asynchronous, so mService is still null when onCreate returns.
			mServiceToken = MusicUtils.bindToService(this, this);

			View header = getHeadersLayout();

			if (header != null)	header.setPadding(0, 0, 0, 0);
			else MLog.debugW(TAG, "headers layout -> null");

			// Makes the volume keys adjust the music stream while this screen is in front.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			setupStatusBar();
			setupActionBar();

			// The settings live where the app reads them, so that the screen shows a warning turned
			// off from the warning itself.
			getPreferenceManager().setSharedPreferencesName("musicLibraryPreference");
			// Must come after setSharedPreferencesName so the inflated preferences read and write
			// that named file.
			addPreferencesFromResource(R.xml.preferences_music);

			// Fills the tab summary before the screen is first shown; the dialog callback
			// refreshes it later.
			getCategoryViewItem();

			mAutoStopControl = new MusicAutoStopControl(this);

			mAudioEffect = findPreference("audio_effect");
			mAudioEffect.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Log.d(TAG, "mAudioEffect onPreferenceClick  ");

					// The empty branch drops the click. Returning false in every case leaves the
					// default preference handling in place.
					if (preventDoubleClick(mLastClickedTime)) {
					} else {
						try {
							startAudioEffectPanel();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					return false;
				}
			});

			mViewCategoryItem = findPreference("category_view_items");
			mViewCategoryItem.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Log.d(TAG, "mViewCategoryItem onPreferenceClick  ");

					if (preventDoubleClick(mLastClickedTime)) {
					} else {
						setCategoryViewItemDialog();
					}
					return false;
				}
			});

			mAutoStop = findPreference("auto_stop");
			mAutoStop.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Log.d(TAG, "mAutoStop onPreferenceClick  ");

					if (preventDoubleClick(mLastClickedTime)) {
					} else {
						mAutoStopControl.showMenuDialog();
					}
					return false;
				}
			});
		} else {
			Log.e(TAG, "no permission!!!");
		}
	}

	/**
	 * Looks up the platform's "headers" view id by name in the system resources. An unknown name
	 * gives id 0, findViewById then returns null, and onCreate checks for that null.
	 */
	View getHeadersLayout() {
		String name = "headers";
		String defType = "id";
		String defPackage = "android";
		int id = Resources.getSystem().getIdentifier(name, defType, defPackage);
		return this.findViewById(id);
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume  ");
		/* register preference change listener */
		PreferenceScreen preferenceScreen = getPreferenceScreen();

		// The screen is null when onCreate skipped setup because permission was missing, so
		// nothing is registered.
		if (preferenceScreen != null) {
			sharedPreferences = preferenceScreen.getSharedPreferences();

			if(sharedPreferences != null) {
				sharedPreferences.registerOnSharedPreferenceChangeListener(this);
			}
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause  ");
		/* unregister preference change listener */
		PreferenceScreen preferenceScreen = getPreferenceScreen();

		if (preferenceScreen != null) {
			// The preferences are fetched again here rather than taken from the field set in
			// onResume.
			sharedPreferences = preferenceScreen.getSharedPreferences();

			if(sharedPreferences != null) {
				sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
			}
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy  ");
		MusicUtils.unbindFromService(mServiceToken);
		mService = null;

		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if(mDialog != null && mDialog.isShowing()) {
			Log.d(TAG, "onDestroy() mDialog isShowing");
			mDialog.dismiss();
		}

		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.d(TAG, "onSharedPreferenceChanged  key = " + key);
		boolean changedValue;

		// Each handled key is a boolean, read with a default of false and mirrored elsewhere. Keys
		// not listed here are ignored.
		switch(key) {
			case "list_display_filename":
				changedValue = sharedPreferences.getBoolean(key, false);
				Log.d(TAG, "onSharedPreferenceChanged  KEY_VIEW_LIST_FILENAME = " + changedValue);

				// The value is saved, applied to ListUtil's static option, and then announced by
				// two broadcasts so other screens refresh their displayed titles.
				PreferenceUtils.saveDisplayFileName(getBaseContext(), changedValue);
				ListUtil.setDisplayTitleOption(changedValue);

				Intent changeTitleToList = new Intent("com.almero.app.music.action.LISTCHANGETITLE");
				sendBroadcast(changeTitleToList);

				Intent changeTitle = new Intent("com.almero.app.music.changetitle");
				sendBroadcast(changeTitle);
				break;

			case "headset_plug_auto_play":
				changedValue = sharedPreferences.getBoolean(key, false);
				Log.d(TAG, "onSharedPreferenceChanged  KEY_AUTO_PLAY = " + changedValue);

				// Copies the value under the same key through MusicLibraryUtils.
				MusicLibraryUtils.setPreference(getBaseContext(), "headset_plug_auto_play", changedValue);
				break;

			case "connect_data_notification":
				changedValue = sharedPreferences.getBoolean(key, false);
				Log.d(TAG, "onSharedPreferenceChanged  KEY_NETWORK_NOTI = " + changedValue);

				MusicLibraryUtils.setPreference(getBaseContext(), "connect_data_notification", changedValue);
				break;

			default:
				break;
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch(id) {
		// The up button in the action bar was clicked.
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		Log.d(TAG, "onServiceConnected  ");
		// Wraps the binder in the AIDL interface so later calls go to the service.
		mService = IMusicPlaybackService.Stub.asInterface(service);
	}

	public void onServiceDisconnected(ComponentName className) {
		Log.d(TAG, "onServiceDisconnected  ");
		mService = null;
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult() request:" + requestCode + ", result:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQUEST_CODE_PERMISSION: {
            // On success, or on result code 100, the activity restarts itself so onCreate runs
            // again with permission granted. Any other result shows a warning and closes every
            // activity in the task's affinity.
            if(resultCode == Activity.RESULT_OK || resultCode == 100) {
                finish();
                startActivity(getIntent());

            } else {
                MusicUtils.showToast(this, R.string.permissionWarning_01);
                ActivityCompat.finishAffinity(this);
            }
            break;
        }

        // Request code 1 is the audio-effect panel opened in startAudioEffectPanel. On return, the
        // hi-fi check runs again and may show its toast; its return value is not used.
        case 1: {
    		checkHifiAudio();
    		break;
    	}

        default:
            break;
        }
    }
	
	// Setup ActionBar
	private void setupActionBar() {
		ActionBar actionbar = getSupportActionBar();

		if (actionbar != null) {
			ColorDrawable colorResId = new ColorDrawable();
			colorResId.setColor(ContextCompat.getColor(getBaseContext(), R.color.list_actionbar_background));
			actionbar.setBackgroundDrawable(colorResId);

			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayShowTitleEnabled(true);
			// The title joins the app name and the settings title with a space.
			actionbar.setTitle(getString(R.string.app_name) + " " + getString(R.string.TitleSetting));
		}
	}

	private void setupStatusBar() {
		getWindow().setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.list_actionbar_background));
	}

	private void showMsgOnToast(String message) {
		Log.d(TAG, "showMsgOnToast : " + message);

		// Cancels the previous toast so quick messages replace each other instead of queuing.
		if (mToast != null) {
			mToast.cancel();
		}

		// The toast is created with empty text and filled in afterwards. The null check skips
		// showing it when MusicUtils.makeTextToast returns no toast.
		mToast = MusicUtils.makeTextToast(this, "", Toast.LENGTH_SHORT);

		if (mToast != null) {
			mToast.setText(message);
			mToast.show();
		}		
	}

	private void startAudioEffectPanel() throws RemoteException {
		// The panel opens only when no hi-fi warning was shown and the session id is non-negative.
		// getAudioSessionID returns -1 while the service is unbound. The session id is then read
		// from the service a second time for the extra.
		if(!checkHifiAudio() && SettingsActivity.getAudioSessionID(mService) >= 0) {
			Intent i = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL_OEM");
			i.putExtra("android.media.extra.AUDIO_SESSION", mService.getAudioSessionId());

			// A null result means no activity handles the OEM effect action, so a notice dialog is
			// shown instead.
			if (getPackageManager().resolveActivity(i, 0) != null) {
				startActivityForResult(i, 1);

			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

				alertDialogBuilder.setTitle(R.string.SettingSubTitleAudioEffect)
					.setMessage(R.string.setting_disable_audiofx_popup)
					.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					// Back dismisses the dialog and consumes the key; every other key is left to
					// default handling.
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						switch(keyCode) {
							case KeyEvent.KEYCODE_BACK: {
								dialog.dismiss();
								return true;
							}
						}
						return false;
					}
				});

				// Kept in mDialog so onDestroy can dismiss it if it is still showing.
				mDialog = alertDialogBuilder.create();
				mDialog.show();
			}
		}
	}

	private void setCategoryViewItemDialog() {
		Log.d(TAG, "setCategoryViewItemDialog()");

		TabListHelper.showTabSelectDialog(this);
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// The cast assumes the dialog is a ListDialog, which is the tab dialog opened from
		// setCategoryViewItemDialog.
		ListDialog ld = (ListDialog) dialog;
		MLog.debugE(TAG, "onDialogPositiveClick dialogFragment.getGroupList: " + ld.getGroupList().toString());
		// Saves the chosen tabs first, so the summary rebuilt next reads the new list.
		PreferenceUtils.saveTabCategory(this, ld.getGroupList());
		getCategoryViewItem();
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {

	}

	@Override
	public void onItemSelected(long id, FragmentInfo.Category category) {
	}

	/**
	 * Builds the comma-separated summary of enabled tabs by appending each name with ", " and then
	 * deleting the last two characters. For example, Songs and Albums give "Songs, Albums, ",
	 * which becomes "Songs, Albums".
	 */
	private void getCategoryViewItem() {
		Preference preference = findPreference("category_view_items");
		StringBuilder titles = new StringBuilder();

		ArrayList<FragmentInfo.Category> titleArray = TabListHelper.getTabListEnable(getBaseContext());

		for(FragmentInfo.Category title : titleArray) {
			titles.append(title.toString(getBaseContext()) + ", ");
		}

		titles.delete(titles.length()-2, titles.length());

		String categorys = titles.toString();

		Log.d(TAG, "getCategoryViewItem() " + categorys);

		preference.setSummary(categorys);
	}

	/**
	 * Returns -1 when the service is null or the call throws NullPointerException. A
	 * RemoteException propagates to the caller.
	 */
	public static int getAudioSessionID(IMusicPlaybackService mService) throws RemoteException {
		int id = -1;

		if(mService != null) {
			Log.d(TAG, "getAudioSessionID() ");

			try {
				id = mService.getAudioSessionId();

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return id;
	}

	/**
	 * Returns true, and shows a toast, only when all of these hold: the service is bound, music is
	 * playing, the current data path is judged hi-fi, the model supports hi-fi audio, and no
	 * Bluetooth connection is active. A RemoteException yields false.
	 */
	private boolean checkHifiAudio() {
		boolean isHifi = false;

		if(mService != null) {
			try {
				if (mService.isPlaying()) {
					if (CommonThreadHandler.getIsHifiAudio(mService.getDataPath())) {
						if (ModelInfo.isUseHifiAudio() && !mService.getIsBTConnection()) {
							showMsgOnToast(getString(R.string.popupHifiAudioCheck));
							isHifi = true;
						}
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return isHifi;
	}

	/**
	 * Updates the field on every call, including rejected clicks, so steady tapping keeps
	 * extending the block. For example, a click at 5000 ms followed by one at 5600 gives a 600 ms
	 * gap, which is under 1000, so it is ignored and the stored time becomes 5600. A click at 6500
	 * then gives 900 and is ignored too.
	 */
	boolean preventDoubleClick(long lastClickedTime) {
		boolean isDoubleClicked = SystemClock.elapsedRealtime() - lastClickedTime < 1000;
		mLastClickedTime = SystemClock.elapsedRealtime();
		return isDoubleClicked;
	}
}
