/*
 * Static helpers shared by the music list screens, with no state of their own. Typed settings are
 * read from and written to one private preference file, and the play-state check reads a key from
 * it. Search text is normalized and escaped before it is used in queries. Storage paths are mapped
 * to readable labels. Thin wrappers query the playback service, network, telephony and DRM status,
 * and each returns a fallback value instead of throwing when the service is missing or a remote
 * call fails. Reflection reaches platform methods that may not exist, and the remaining helpers
 * cover sleeps and launching other activities.
 */
package com.almero.app.music.list.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.drm.LGUDRMInterface;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Never instantiated; every member is static and keeps no state between calls.
 */
public class MusicLibraryUtils {

	/**
	 * The four getters all read the same private "musicLibraryPreference" file, and each returns
	 * defValue unchanged when the context is null or the key is absent; reading a key stored under
	 * another type makes SharedPreferences throw ClassCastException.
	 */
	public static int getPreference(Context c, String key, int defValue) {
		if (c != null) {
			SharedPreferences preference = c.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
			defValue = preference.getInt(key, defValue);
		}
		return defValue;
	}

	public static boolean getPreference(Context c, String key, boolean defValue) {
		if (c != null) {
			SharedPreferences preference = c.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
			defValue = preference.getBoolean(key, defValue);
		}
		return defValue;
	}

	public static String getPreference(Context c, String key, String defValue) {
		if (c != null) {
			SharedPreferences preference = c.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
			defValue = preference.getString(key, defValue);
		}
		return defValue;
	}

	public static long getPreference(Context c, String key, long defValue) {
		if (c != null) {
			SharedPreferences preference = c.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
			defValue = preference.getLong(key, defValue);
		}
		return defValue;
	}

	/**
	 * The setters share the getters' file and do nothing for a null context; apply() commits in
	 * memory at once and writes to disk in the background, so a getter called right after sees the
	 * new value.
	 */
	public static void setPreference(Context c, String key, String value) {
		if (c != null) {
			SharedPreferences preference = c.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(key, value);
			editor.apply();
		}
	}

	public static void setPreference(Context c, String key, int value) {
		if (c != null) {
			SharedPreferences preference = c.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putInt(key, value);
			editor.apply();
		}
	}

	public static void setPreference(Context c, String key, long value) {
		if (c != null) {
			SharedPreferences preference = c.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putLong(key, value);
			editor.apply();
		}
	}

	public static void setPreference(Context c, String key, boolean value) {
		if (c != null) {
			SharedPreferences preference = c.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean(key, value);
			editor.apply();
		}
	}

	/**
	 * Only "playing" in any letter case counts as playing; a missing key falls back to "stop" and
	 * so yields false.
	 */
	public static boolean IsNowPlaying(Context c) {
		String status = MusicLibraryUtils.getPreference(c, "com.almero.app.music.preference.playstate", "stop");
		return (status != null && status.equalsIgnoreCase("playing"));
	}

	/**
	 * Trims, then collapses runs of spaces; a null input comes back as "" because removeLongSpace
	 * maps null to an empty string.
	 */
	public static String getTextString(String szText) {
		String szConvertedKeywords = null;
		if (szText != null) {
			szConvertedKeywords = szText.trim();
		}

		return removeLongSpace(szConvertedKeywords);
	}

	/**
	 * Puts a space after every character and trims the end, e.g. "ab c" becomes "a b   c"; a null
	 * input yields "".
	 */
	public static String getVoiceActionTextString(String szText) {
		String szTrimed = getTextString(szText);

		int szStringLength = szTrimed.length();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < szStringLength; i++) {
			builder.append(szTrimed.charAt(i) + " ");
		}

		return builder.toString().trim();
	}

	// 긴 공백 제거..
	public static String removeLongSpace(String szSearchKeyword) {
		// Each pass halves the runs of spaces and the loop repeats until no double space remains,
		// e.g. "a    b" becomes "a  b" and then "a b".
		if (szSearchKeyword == null) {
			szSearchKeyword = "";
		} else {
			do {
				szSearchKeyword = szSearchKeyword.replaceAll("  ", " ").trim();
			} while (szSearchKeyword != null && szSearchKeyword.indexOf("  ") != -1);
		}

		return szSearchKeyword;
	}

	// 영문일때는 대문자를 소문자로.
	public static String[] getSearchWords(String keywords, boolean whenUI) {
		// Splits on single spaces, so runs of spaces produce empty tokens, which the loop below
		// skips; a blank input gives an empty array.
		String searchWords[] = keywords.trim().toLowerCase().length() > 0 ? (keywords.trim()).toLowerCase().split(" ") : new String[0];

		ArrayList<String> keywordList = new ArrayList<String>();

		int len = searchWords.length;

		for (int i = 0; i < len; i++) {
			if (!searchWords[i].equals("")) {
				String key = getTextString(searchWords[i]);

				// '#' is doubled first, so the '#' added before the other special characters is
				// not doubled again; e.g. "50%" becomes "50#%" and "it's" becomes "it#''s". With
				// whenUI true the words stay unescaped.
				if (!whenUI) {
					key = key.replace("#", "##").replace("\\", "#\\").replace("%", "#%").replace("_", "#_").replace("-", "#-").replace("$",
							"#$").replace("\"", "#\"").replace("'", "#''");
				}

				keywordList.add(key);
			}

		}
		MLog.list("VMusicSearchTag", "SearchKeywords:", keywordList);
		// Returns null rather than an empty array when no word survives.
		return (keywordList != null && keywordList.size() > 0) ? keywordList.toArray(new String[keywordList.size()]) : null;
	}

	/**
	 * Checks the fixed prefixes in order and uses only the first match, e.g.
	 * "/storage/sdcard1/Music/a.mp3" becomes the external memory label followed by "/Music/a.mp3".
	 * A null path yields "", and the context must not be null because its strings are read
	 * unconditionally.
	 */
	public static String computeDisplayFolderPath(Context context, String data) {

		String s = data == null ? "" : data.toString();

		String prefix_internal = "/storage/emulated/0";
		String prefix_replace_internal = context.getString(R.string.list_folder_internal_memory);

		String prefix_internal2 = "/storage/sdcard0";

		String prefix_external = "/storage/sdcard1";
		String prefix_replace_external = context.getString(R.string.list_folder_external_memory);

		String prefix_usbmemory = "/storage/otg_storage";
		String prefix_replace_usbmemory = context.getString(R.string.list_folder_usb_memory);

		String prefix_secretbox = "/data/safe_contents";
		String prefix_replace_secretbox = context.getString(R.string.list_folder_secretbox);

		String replacedString = s;

		if (s.startsWith(prefix_internal)) {
			// String.replace swaps every occurrence of the prefix, not only the leading one.
			replacedString = s.replace(prefix_internal, prefix_replace_internal);
		} else if (s.startsWith(prefix_internal2)) {
			replacedString = s.replace(prefix_internal2, prefix_replace_internal);
		} else if (s.startsWith(prefix_external)) {
			replacedString = s.replace(prefix_external, prefix_replace_external);
		} else if (s.startsWith(prefix_usbmemory)) {
			replacedString = s.replace(prefix_usbmemory, prefix_replace_usbmemory);
		} else if (s.startsWith(prefix_secretbox)) {
			replacedString = s.replace(prefix_secretbox, prefix_replace_secretbox);
		}

		return replacedString;
	}

	/**
	 * Logs heap figures in KB: used is totalMemory minus freeMemory, and MAX is the heap ceiling
	 * the runtime may grow to.
	 */
	public static void display_free_memory(Context context) {
		long maxWorkingSet = Runtime.getRuntime().maxMemory();
		long usedWorkingSet = Runtime.getRuntime().totalMemory();
		long maxFree = Runtime.getRuntime().freeMemory();

		MLog.w("MEMORY(" + "USED:" + (usedWorkingSet - maxFree) / 1024 + "K " + "FREE:" + maxFree / 1024 + "K " + "TOTAL:" + usedWorkingSet / 1024
				+ "K " + "MAX:" + maxWorkingSet / 1024 + "K");
	}

	/**
	 * Copies the original intent and pins it to one activity, so launching it skips the system
	 * chooser.
	 */
	private static Intent getResolvedIntent(Intent sendIntent, ResolveInfo resolveInfo) {
		Intent resolvedIntent = new Intent(sendIntent);
		ActivityInfo activityInfo = resolveInfo.activityInfo;
		resolvedIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
		return resolvedIntent;
	}

	/**
	 * One row of a custom chooser: the label and icon to show, plus the explicit intent that
	 * launches that activity.
	 */
	public static class IntentChooserItem {
		public String mActivityLabel;
		public Drawable mActivityIcon;
		public Intent mResolveIntent;

		public IntentChooserItem(String szLabel, Drawable mIcon, Intent mIntent) {
			this.mActivityLabel = szLabel;
			this.mActivityIcon = mIcon;
			this.mResolveIntent = mIntent;
		}
	}

	/**
	 * Lists the activities that can handle the intent, sorted by their display names, and turns
	 * each into a chooser item. Returns null if the query returns null, and stops at the first
	 * null entry, so the list can come back partial.
	 */
	public static ArrayList<IntentChooserItem> getIntentChooserResolveList(Context context, Intent intent) {
		MLog.v("getShareDispItemList()");
		ArrayList<IntentChooserItem> item = new ArrayList<IntentChooserItem>();

		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> activitiesList = packageManager.queryIntentActivities(intent, 0);

		if (activitiesList != null) {
			int numActivities = activitiesList.size();
			Collections.sort(activitiesList, new ResolveInfo.DisplayNameComparator(packageManager));

			for (int i = 0; i != numActivities; i++) {
				ResolveInfo resolveInfo = activitiesList.get(i);
				if (resolveInfo == null) {
					MLog.e("resolveInfo == null");
					break;
				}

				IntentChooserItem dispItem = new IntentChooserItem(resolveInfo.loadLabel(packageManager).toString(), resolveInfo
						.loadIcon(packageManager), getResolvedIntent(intent, resolveInfo));

				item.add(dispItem);
			}
		} else {
			MLog.e("mShareDispItemList == null");
			return null;
		}

		return item;
	}

	/**
	 * Check data network is connected or not
	 * 
	 */
	public static boolean is3GDataConnected(Context context) {
		// True only when the mobile network is both available and connected; a missing
		// ConnectivityManager or NetworkInfo gives false.
		boolean bReturn = false;
		NetworkInfo info;

		ConnectivityManager m_NetConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (m_NetConnectMgr != null) {
			info = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info != null) {
				if (info.isAvailable() && info.isConnected()) {
					bReturn = true;
					MLog.w("TRUE:");
				}
			}
		}
		return bReturn;
	}

	public static boolean isWIFIDataConnected(Context context) {
		// Same check as the mobile one, but for the Wi-Fi network type.
		boolean bReturn = false;
		NetworkInfo info;

		ConnectivityManager m_NetConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (m_NetConnectMgr != null) {
			info = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info != null) {
				if (info.isAvailable() && info.isConnected()) {
					bReturn = true;
					MLog.w("TRUE:");
				}
			}
		}
		return bReturn;
	}

	// register network change receiver
	public static void registerDataNetworkChangeReceiver(Context context, BroadcastReceiver receiver) {
		// Registers for connectivity change broadcasts; the platform delivers them on the main
		// thread.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		if (context != null) {
			context.registerReceiver(receiver, intentFilter);
		}
	}

	// unregister network change receiver
	public static void unregisterDataNetworkChangeReceiver(Context context, BroadcastReceiver receiver) {
		// Must be paired with an earlier register call on the same context, because the platform
		// throws IllegalArgumentException for a receiver that is not registered.
		if (context != null) {
			context.unregisterReceiver(receiver);
		}
	}

	public static int getServiceQueuePosition(IMusicPlaybackService service) {
		// -1 means no position: the service is null or the remote call failed.
		int pos = -1;
		if (service != null) {
			try {
				pos = service.getQueuePosition();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return pos;
	}

	/**
	 * If the service binary lacks getQueueAt, the catch falls back to fetching the whole queue and
	 * indexing it; an out-of-range pos or a null queue is caught there and leaves the result null.
	 */
	public static MusicItemInfo getServiceQueue(IMusicPlaybackService service, int pos) {
		MusicItemInfo musicItem = null;
		if (service != null) {
			try {
				musicItem = service.getQueueAt(pos);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (java.lang.NoSuchMethodError e) {
				e.printStackTrace();

				MusicItemInfo[] tmp;
				try {
					tmp = service.getQueue();
					musicItem = tmp[pos];
				} catch (RemoteException e1) {
					e.printStackTrace();
				} catch (Exception e1) {
					e.printStackTrace();
				}

			}
		}

		return musicItem;
	}

	public static MusicItemInfo[] getServiceQueue(IMusicPlaybackService service) {
		MusicItemInfo[] musicItems = null;
		if (service != null) {
			try {
				musicItems = service.getQueue();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return musicItems;
	}

	/**
	 * Asks for the item only when the queue position is non-negative, so a null or failing service
	 * yields null.
	 */
	public static MusicItemInfo getCurrentPlaying(IMusicPlaybackService service) {
		MusicItemInfo musicItem = null;

		if(service != null) {
			int currentPosition = getServiceQueuePosition(service);
			if(currentPosition >= 0)
				musicItem = getServiceQueue(service, currentPosition);
		}
		return musicItem;
	}

	/**
	 * Returns -1 when the service is null or the call fails.
	 */
	public static int getAudioSessionID(IMusicPlaybackService service) {
		int pos = -1;
		if (service != null) {
			try {
				pos = service.getAudioSessionId();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return pos;
	}

	public static String getExternalStorageState() {
		return Environment.getExternalStorageState();
	}

	/**
	 * True only when the state string is exactly MEDIA_MOUNTED; read-only or removed storage
	 * counts as not ready.
	 */
	public static boolean isExternalStorageReady() {
		return getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Needs a non-empty queue, a position inside it and mounted storage; e.g. a queue of 3 with
	 * position 3 is rejected.
	 */
	public static boolean isServiceQueueExist(IMusicPlaybackService service) {
		// using external storage!!
		MusicItemInfo[] tmp = getServiceQueue(service);
		int pos = getServiceQueuePosition(service);

		return (tmp != null && tmp.length > 0 && pos < tmp.length && pos >= 0) &&
				MusicLibraryUtils.isExternalStorageReady();
	}

	/**
	 * With a valid position, returns the type of the first queue item, not the current one;
	 * otherwise -1.
	 */
	public static int getPlayingType(IMusicPlaybackService service) {
		MusicItemInfo[] tmp = getServiceQueue(service);
		int pos = getServiceQueuePosition(service);
		return (tmp != null && tmp.length > 0 && pos < tmp.length && pos >= 0) ? tmp[0].nCntType : -1;
	}

	/**
	 * Returns the queue length whenever the queue exists and the position is non-negative, without
	 * checking that the position falls inside the queue.
	 */
	public static int getServiceQueueCount(IMusicPlaybackService service) {
		MusicItemInfo[] tmp = getServiceQueue(service);
		int pos = getServiceQueuePosition(service);
		return (tmp != null && pos >= 0) ? tmp.length : 0;
	}

	/**
	 * Asks the service only after isServiceQueueExist passes, so unmounted storage or an empty
	 * queue reports not playing even if the service is running.
	 */
	public static boolean isServicePlaying(IMusicPlaybackService service) {
		boolean isPlaying = false;
		if (service != null && isServiceQueueExist(service)) {
			try {
				isPlaying = service.isPlaying();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isPlaying;
	}

	/**
	 * Reads the DATA path of the cursor's current row, so the caller must have the cursor
	 * positioned first.
	 */
	public static boolean IsDrmContents(Cursor musicCursor) {
		String data = CursorUtils.getCursorString(musicCursor, MediaStore.Audio.AudioColumns.DATA);

		return IsDrmContents(data);
	}

	/**
	 * DRM depends on both the model and the extension: ".odf" counts only under the first
	 * ModelInfo check, and ".dcf" only under the second.
	 */
	public static boolean IsDrmContents(String szDataPath) {
		return ((ModelInfo.isLGUPlus() && !TextUtils.isEmpty(szDataPath) && szDataPath.endsWith(".odf")) || (ModelInfo.isSKTelecom()
				&& !TextUtils.isEmpty(szDataPath) && szDataPath.endsWith(".dcf")));
	}

	public static boolean IsDrmAvailable(String szDataPath) {
		if (IsDrmContents(szDataPath)) {
			if (ModelInfo.isLGUPlus() && !TextUtils.isEmpty(szDataPath) && szDataPath.endsWith(".odf")) {
				// ret starts at a non-zero value, so a failed DRMInit leaves it non-zero and the
				// method answers false; DRMDestroy runs whether or not init succeeded.
				int ret = -10;
				LGUDRMInterface drmH = new LGUDRMInterface();

				if (drmH != null) {
					if (drmH.DRMInit() == 0)
						ret = drmH.DRMCheckRO(szDataPath);

					drmH.DRMDestroy();
				}

				if (ret == 0)
					return true;
				else
					return false;
			} else if (ModelInfo.isSKTelecom() && ((szDataPath != null) && (szDataPath.endsWith(".dcf")))) {
				// Here availability means setDataSource accepts the file; the player is released
				// in the finally block on both the success and the IOException path.
				MediaPlayer mMediaPlayer = new MediaPlayer();

				try {
					mMediaPlayer.setDataSource(szDataPath);
					MLog.debugE("TEST", "mMediaPlayer.start()");
					return true;
				} catch (IOException e) {
					MLog.debugE("TEST", "IsDrmAvailable IOException:" + e);
					return false;
				} finally {
					MLog.debugE("TEST", "finally mMediaPlayer:" + mMediaPlayer);
					if (mMediaPlayer != null) {
						mMediaPlayer.release();
					}
				}
			}
		}

		return false;
	}

	/**
	 * Counts a file as playable when MediaPlayer.setDataSource accepts it without an IOException;
	 * nothing is prepared or started, and the player is always released.
	 */
	public static boolean isAvailableContents(String szDataPath) {

		MediaPlayer mMediaPlayer = new MediaPlayer();

		try {
			mMediaPlayer.setDataSource(szDataPath);
			MLog.i("mMediaPlayer.start()");
			return true;
		} catch (IOException e) {
			MLog.e("IsDrmAvailable IOException:" + e);
			return false;
		} finally {
			MLog.i("finally mMediaPlayer:" + mMediaPlayer);
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
		}
	}

	/**
	 * Returns true when the clicked item is DRM content that cannot currently be used. The check
	 * applies only under the first ModelInfo check and outside the UBox song category, and it
	 * moves the cursor to iClickItemPos as a side effect.
	 */
	public static boolean isDrmDisableContents(DefListCommon.CategoryType category, Cursor cursor, int iClickItemPos){
		boolean bAvailableContents = false;
		if (ModelInfo.isLGUPlus() && category.isUBoxSongCategory() == false) {
			cursor.moveToPosition(iClickItemPos);
			String szPath = CursorUtils.getCursorString(cursor, MediaStore.Audio.AudioColumns.DATA);
			if (!TextUtils.isEmpty(szPath)) {
				if (IsDrmContents(szPath)) {
					if (IsDrmAvailable(szPath) == false) {
						bAvailableContents = true;
					}
				}
			}
		}
		return bAvailableContents;
	}

	/**
	 * True when the AND of the two values is positive, e.g. checkMask(0b101, 0b100) is 4 and so
	 * true.
	 */
	public static boolean checkMask(long targetMask, long mask) {
		return (targetMask & mask) > 0 ? true : false;
	}

	public static long setMask(long targetMask, long Mask) {
		return (targetMask | Mask);
	}

	/**
	 * Clears the mask bits: clearMask(0b111, 0b010) gives 0b101.
	 */
	public static long clearMask(long targetMask, long Mask) {
		return ((~Mask) & targetMask);
	}
	
 	
	/**
	 * Walks the decor view to the platform action bar, found by resource id "action_bar" in
	 * portrait and "split_action_bar" in landscape, and returns its first child whose class is the
	 * internal ActionMenuView. Returns null at any missing step or for any other orientation.
	 */
	static public View getActionMenuView( Activity activity )
	{
		if( activity == null )
			return null;

		Window window = activity.getWindow();
		if( window == null )
			return null;

		ViewGroup root = (ViewGroup)window.getDecorView();
		if( root == null )
			return null;

		int actionBarId = 0;

		// Uses the system-wide configuration, not the activity's own resources, to pick the
		// orientation.
		switch( Resources.getSystem().getConfiguration().orientation ) {
			case Configuration.ORIENTATION_PORTRAIT	:    actionBarId = activity.getResources().getIdentifier( "action_bar", "id", "android" );    break;
			case Configuration.ORIENTATION_LANDSCAPE:    actionBarId = activity.getResources().getIdentifier( "split_action_bar", "id", "android");break;
			default: return null;
		}

        if( actionBarId == 0 )
			return null;

        ViewGroup actionBar = (ViewGroup)root.findViewById( actionBarId );
		if( actionBar == null )
			return null;

		int count = actionBar.getChildCount();
		for( int i=0; i< count; i++) {
			View child = actionBar.getChildAt( i );
			if( child!=null && "com.android.internal.view.menu.ActionMenuView".equals( child.getClass().getName() ) )
				return child;
		}
		return null;
	}
	
	
	// ===============================================================================
	// simStatus.
	// ===============================================================================
	public static boolean isAvailableSimStatus(Context context) {
		// Only SIM_STATE_READY counts as available; every other state, including unknown and
		// locked, returns false and logs its number.
		boolean simAvailAbleStatus = false;
		String simStateString = "";
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		switch (simState) {
		case TelephonyManager.SIM_STATE_READY:
			simStateString = "STATE_READY";
			simAvailAbleStatus = true;
			break;
		default:
			simStateString = "STATE_Not_Available>>" + simState;
			break;
		}

		MLog.i("sim status: " + simStateString);
		return simAvailAbleStatus;
	}

	/**
	 * Falls back to portrait when the context, its resources or its configuration is missing.
	 */
	public static int getOrientation(Context c) {
		if (c == null || c.getResources() == null || c.getResources().getConfiguration() == null) {
			return Configuration.ORIENTATION_PORTRAIT;
		}
		return c.getResources().getConfiguration().orientation;
	}
	
	/**
	 * An interrupt ends the sleep early and is only printed; catching InterruptedException also
	 * clears the thread's interrupt flag.
	 */
	public static void ThreadSleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Pads the time since the time value up to one second, e.g. 400 ms elapsed means a 600 ms
	 * sleep; nothing happens once a second has passed.
	 */
	public static void guarentee1SecSleep(long time) {
		long targetTime = 1000 - (System.currentTimeMillis() - time);
		if(targetTime > 0) {
			MLog.w("Sleep:" + targetTime);
			ThreadSleep(targetTime);
		}
	}
	
	public static void guarenteeNSecSleep(long time, int sec) {
		// sec is subtracted from elapsed milliseconds, so it acts as a millisecond target: sec
		// 2000 with 500 ms elapsed sleeps 1500 ms.
		long targetTime = sec - (System.currentTimeMillis() - time);
		if(targetTime > 0) {
			MLog.w("Sleep:" + targetTime);
			ThreadSleep(targetTime);
		}
	}
	
	/**
	 * Looks up the method by name at run time; where ActivityManager has no such method, the
	 * exception is printed and the call does nothing.
	 */
	public static void addSafeBoxPackage(ActivityManager am, String packakges) {
		Class<?> classType = ActivityManager.class;
		try {
			Method m = classType.getMethod("addSafeBoxPackage", new Class[] { String.class });
			m.invoke(am, packakges);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirror of addSafeBoxPackage, with the same silent no-op when the method is absent.
	 */
	public static void removeSafeBoxPackage(ActivityManager am, String packakges) {
		Class<?> classType = ActivityManager.class;
		try {
			Method m = classType.getMethod("removeSafeBoxPackage", new Class[] { String.class });
			m.invoke(am, packakges);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Invoked through reflection so the same code runs whether or not AbsListView exposes this
	 * method.
	 */
	public static void setDisableRearTouchEvent(AbsListView listview, boolean bConfig) {
		Class<?> classType = AbsListView.class;
		try {
			Method m = classType.getMethod("setDisableRearTouchEvent", new Class[] { boolean.class });
			m.invoke(listview, bConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public static void setFastScrollIncludeChildview(AbsListView listview, boolean bConfig) {
		// The method is looked up on ExpandableListView, so passing any other AbsListView makes
		// invoke throw, and the catch turns that into a no-op.
		Class<?> classType = ExpandableListView.class;
		try {
			Method m = classType.getMethod("setFastScrollIncludeChild", new Class[] { boolean.class });
			m.invoke(listview, bConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	public static boolean isCallState(Context context) {
		// True only while a call is off-hook; ringing and idle both return false.
		boolean bReturn = true;

		TelephonyManager telephoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		bReturn = ((telephoneManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) ? true
				: false);

		return bReturn;
	}
	
	public static void startMediaLink(Context ct, int item_position, long seek_position){
		MLog.w("startMediaLink("+item_position+", "+seek_position+")" );
		
		// Explicit intent for a fixed DLNA linkage activity in another package, carrying the queue
		// index and seek offset as extras.
		Intent launchMediaLink =  new Intent("com.almero.app.dlna.DLNA_LINKAGE");
		launchMediaLink.setComponent(new ComponentName("com.almero.app.dlna", "com.almero.app.dlna.device.LinkageDeviceSelectActivity"));
		
		launchMediaLink.putExtra("item_position", item_position);
		// The seek offset is narrowed to int, so values above 2147483647 wrap around.
		launchMediaLink.putExtra("seek_position", (int)seek_position);
		// Launches only when some activity resolves the intent; otherwise, and also for a null
		// context, a toast is shown instead.
		if(ct!=null && ct.getPackageManager().resolveActivity(launchMediaLink, 0) != null){
			ct.startActivity(launchMediaLink);
		}else{
			ListUtil.showToast(ct, "no activity for launch intent");
		}
	}	

}
