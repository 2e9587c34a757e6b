/*
 * Static helpers for the music list screens. They check media-scan and cursor state, show short
 * toasts with the device default theme, and open or close the soft keyboard for the edit text
 * inside a dialog fragment. They also query the playback service and keep an MTP-connected flag in
 * a private preference file. Calls to the playback service catch RemoteException and return -1 or
 * false instead, so callers get a plain value. The keyboard path goes from
 * showInputMethodForEditBox to a delayed ShowIME runnable, which makes the actual
 * InputMethodManager call.
 */
package com.almero.app.music.list.utility;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.adapter.AdapterUtil;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyDialogFragment;
import com.almero.app.music.view.SkyEditText;

public class ListUtil {
	public static final boolean DISP_ID3_TITLE = false;

	public static final boolean DISP_FILENAME = true;

	public ListUtil() {

	}

	/**
	 * Keeps only the size bits of a Configuration screenLayout value, for example 0x13 masked with
	 * 0x0f gives 3, the large-screen size.
	 */
	public static int getScreenLayout(int screenConfigSize) {
		return (screenConfigSize & Configuration.SCREENLAYOUT_SIZE_MASK);
	}

	/**
	 * Reads the first row of the media scanner URI. Returns true only when the volume being
	 * scanned is "external", and false when the query returns no cursor or no rows. The cursor is
	 * closed whenever one was returned.
	 */
	public static boolean isMediascanning(Context context){
		boolean fScanning = false;
		ContentResolver res = context.getContentResolver();
		Cursor cursor = res.query(MediaStore.getMediaScannerUri(), new String[] {MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null);
		if (cursor != null) {
			if(cursor.moveToFirst()){
				fScanning = "external".equals(cursor.getString(0));
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return fScanning;
	}

	public static void showToast(Context context, String strMsg) {
		if (context != null) {
			Context pContext = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault);
			Toast.makeText(pContext, strMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Title display setting (file name instead of the tag title); held by the adapters' AdapterUtil.
	 */
	public static void setDisplayTitleOption(boolean val) {
		AdapterUtil.setDisplayTitleOption(val);
	}

	public static void showToast(Context context, int resMsgID) {
		if (context != null) {
			Context pContext = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault);
			Toast.makeText(pContext, resMsgID, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The passed toast is cancelled first, so a pending message is dropped before the new one
	 * shows. A new Toast is always built from the themed context.
	 */
	public static void showToast(Context context, Toast toast, int resMsgID) {
		if (context != null) {
			Context pContext = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault);
			if (toast == null) {
				toast = Toast.makeText(pContext, resMsgID, Toast.LENGTH_SHORT);
			} else {
				toast.cancel();
				toast = Toast.makeText(pContext, resMsgID, Toast.LENGTH_SHORT);
			}
			toast.show();
		}
	}

	//Show InputMethod for EditTextPopup
	public static void showInputMethodForEditBox(Context context, SkyDialogFragment dialog) {

		MLog.e("showInputMethodForEditBox dialog:"+dialog+" shown:"+(dialog == null ? "":dialog.getShowsDialog()));

		if(dialog != null && dialog.getDialog() != null && dialog.getShowsDialog()){
			KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
			if(keyguardManager.inKeyguardRestrictedInputMode()){
				MLog.d("Lockscreen Locked");
			} else {
				SkyEditText editTextForPlayListName = (SkyEditText)(dialog.getDialog().findViewById(R.id.skypopup_edit_edittext));
				if( editTextForPlayListName != null ){
					MLog.d("restartEdtiModePopup");
					editTextForPlayListName.postDelayed(new ShowIME(context, editTextForPlayListName), 800);
				}
			}
		}
	}

	//Hide InputMethod for EditTextPopup
	public static void hideInputMethodForEditBox(Context context, SkyDialogFragment dialog) {
		if(dialog != null && dialog.getDialog() != null && dialog.getShowsDialog()){
			SkyEditText editTextForPlayListName = (SkyEditText)(dialog.getDialog().findViewById(R.id.skypopup_edit_edittext));
			if( editTextForPlayListName != null ){
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextForPlayListName.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Holds the context and the dialog's edit text until the posted run. It then asks
	 * InputMethodManager to show the keyboard for the inner edit view.
	 */
	public static class ShowIME implements Runnable {
		Context mContext = null;
		SkyEditText mView = null;
		public ShowIME(Context context, SkyEditText view) {
			mContext = context;
			mView = view;
		}
		public void run() {
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(mView.getEditTextView(), 0);
			}
		}
	}
	

	public static  void setHapticFeedBack(View view, int feedbackConstants){
		if ( view != null && view.isHapticFeedbackEnabled() ){
		}
	}

	//Return - TRUE: Valid cursor, FALSE: InValid cursor
	public static boolean isValidCursor(Cursor cursor) {
		if (cursor == null || cursor.isClosed())
			return false;

		return true;
	}

	public static boolean isEmptyCursor(Cursor cursor){
		if (cursor == null || cursor.isClosed() || cursor.getCount() == 0 )
			return true;

		return false;
	}

	/**
	 * Returns -1 when there is no service or the remote call fails, which callers can treat as no
	 * queue position.
	 */
	public static int getServiceQueuePosition(IMusicPlaybackService iService) {
		int nQueuePos = -1;
		try {
			if (iService != null) {
				nQueuePos = iService.getQueuePosition();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return nQueuePos;
	}

	/**
	 * True only when the service reports the play state string "buffering".
	 */
	public static boolean isBuffering(IMusicPlaybackService iService) {
		boolean fBuffering = false;
		try {
			if (iService != null) {
				fBuffering = iService.getPlayState().equals("buffering");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return fBuffering;
	}

	/**
	 * True only when the service's current audio id equals the given id; a missing service or a
	 * failed call gives false.
	 */
	public static boolean isPlayingAudioID(IMusicPlaybackService iService, long nAudioID){
		boolean fPlaying = false;
		try {
			if(iService != null){
				if(iService.getAudioId() == nAudioID)
					fPlaying = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return fPlaying;
	}

	//IsMtpPlugged Flag Set
	public static synchronized void setMtpConnection(Context context, boolean fSet){
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("isMTPConnected", fSet);
		edit.apply();
	}

	/**
	 * Reads the same file and key as setMtpConnection, and defaults to false when the flag was
	 * never set.
	 */
	public static boolean isMtpConnected(Context context){
		SharedPreferences pref = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
		return pref.getBoolean("isMTPConnected", false);
	}

	/**
	 * The receiver gets only the app's own scan started and finished actions. Unregister it with
	 * the same receiver instance.
	 */
	public static void  registerMediaScannerReceiver(Context context, BroadcastReceiver receiver){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.almero.app.music.action.MEDIASCAN_STARTED");
		intentFilter.addAction("com.almero.app.music.action.MEDIASCAN_FINISHED");
		if(context != null){
			context.registerReceiver(receiver, intentFilter);
		}
	}

	public static void unregisterMediaScannerReceiver(Context context, BroadcastReceiver receiver){
		if(context != null){
			context.unregisterReceiver(receiver);
		}
	}

	/**
	 * Integer division truncates toward zero, for example 1999 ms gives 1 second.
	 */
	public static long getCurrentTimeSec() {
		return System.currentTimeMillis()/1000;
	}

	//Truncate to the maximum DB column length
	public static String verifyStringLength(String strBuf){
		if(strBuf != null && strBuf.length() > 200)
			return strBuf.substring(0, 200);

		return strBuf;
	}
}
