/*
 * Turns media-button, headset and audio-noise broadcasts into playback-service commands, and tells
 * a short tap from a long hold by timing. A key-down records the key in static state and schedules
 * a delayed runnable. A key-up that comes before the runnable fires sends the key's single
 * command. A hold lets the runnable launch the player or start repeating seek commands. A repeat
 * timeout and cancelKey clear the shared key state, and a partial wake lock keeps the device awake
 * for up to three seconds while a press is handled.
 */
package com.almero.app.music.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.player.MusicPlaybackActivity;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.Util_SkySettingsOracle;

public class MusicButtonIntentReceiver extends BroadcastReceiver {

	private static final int MSG_REPEAT_TIMEOUT = 1;
	private static final int MSG_RELEASE_WAKELOCK = 2;
	/**
	 * Delays in milliseconds: how long a key must be held to count as long, how long after the
	 * last key-down the press state is dropped, and the gap between repeated seek commands.
	 */
	private static final int LONG_PRESS_DELAY = 1500;
	private static final int REPEAT_PRESS_DELAY = 2500;
	private static final int LONG_PRESS_FFREW_DELAY = 300;
	/**
	 * Set once the player has been launched during the current press, so one hold opens it only
	 * once until cancelKey runs.
	 */
	private static boolean mLaunched = false;
	private static Context mContext = null;

	/**
	 * Key that started the current press, or 0 when idle. A hold on next or previous rewrites it
	 * to fast-forward or rewind, so the seek command is the one that repeats.
	 */
	private static int mFirstKey = 0;
	private static int mCurrentKey = 0;
	/**
	 * True once a hold has started repeating seeks. It shortens the next runnable delay and stops
	 * the key-up from also sending the tap command.
	 */
	private static boolean mRptPress = false;

	private static PowerManager.WakeLock mWakeLock = null;
	/**
	 * Tracks whether the lock is held. The lock is not reference-counted, so this flag keeps
	 * acquire and release paired.
	 */
	private static boolean bWakeLock = false;

	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The repeat timeout drops the press state 2.5 s after the last key-down, and the
			// release message ends the wake lock.
			switch (msg.what) {
			case MSG_REPEAT_TIMEOUT:
				MLog.v("MSG_REPEAT_TIMEOUT");
				cancelKey();
				break;
			case MSG_RELEASE_WAKELOCK:
				MLog.e("MSG_RELEASE_WAKELOCK bWakeLock:" + bWakeLock);
				releaseWakeLock();
				break;
			}
		}
	};

	private static void setWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MusicButtonIntentReceiver.class.getName());
			// With reference counting off, one release undoes any number of acquires.
			mWakeLock.setReferenceCounted(false);
		}
	}

	private static void acquireWakeLock() {
		if (!bWakeLock) {
			mWakeLock.acquire();
			// The lock releases itself three seconds after it is taken. Key-downs inside that
			// window do not extend it, because bWakeLock skips this whole block.
			mHandler.removeMessages(MSG_RELEASE_WAKELOCK);
			mHandler.sendEmptyMessageDelayed(MSG_RELEASE_WAKELOCK, 3 * 1000);
			bWakeLock = true;
		}
	}

	private static void releaseWakeLock() {
		if (bWakeLock) {
			mWakeLock.release();
			bWakeLock = false;
		}
	}

	public static boolean isCallState(Context context) {
		final String srvName = Context.TELEPHONY_SERVICE;
		TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(srvName);
		// Off-hook or ringing counts as being in a call; idle does not.
		if (telephoneManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK || telephoneManager.getCallState() == TelephonyManager.CALL_STATE_RINGING)
			return true;

		return false;
	}

	protected static String getCommand(int keycode) {
		// The sentinel marks an unmapped key and is turned into null below, so callers skip the
		// event; KEYCODE_VOLUME_UP, for example, yields null.
		String command = "command";
		switch (keycode) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			command = "togglepause";
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			command = "stop";
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			command = "next";
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			command = "previous";
			break;
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			command = "rewind";
			break;
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			command = "fastforward";
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			command = "play";
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			command = "pause";
			break;
		}

		MLog.v("getCommand = " + command);
		if (command.equalsIgnoreCase("command"))
			command = null;

		return command;
	}

	private static boolean isRptKeyValid() {

		boolean res = false;

		MLog.d("mFirstKey = " + mFirstKey + ",mCurrentKey = " + mCurrentKey + ",mLaunched = " + mLaunched);
		if (mFirstKey > 0 && mCurrentKey > 0 && mFirstKey == mCurrentKey) {
		}
		// A hold may open the player only if it was not already opened in this press, no call is
		// active, and MusicUtils.GetClassName does not report the player activity.
		if (!mLaunched && !isCallState(mContext)) {
			if (!MusicUtils.GetClassName(mContext).equals(MusicPlaybackActivity.class.getName())) {
				res = true;
			}
		}

		MLog.v("isRptKeyValid = " + res);
		return res;
	}

	private int RptKeyPressDelay() {
		int delay_time = LONG_PRESS_DELAY;
		// While seeks are repeating, a fresh key-down schedules the runnable after 300 ms instead
		// of 1500 ms.
		if (mRptPress) {
			delay_time = LONG_PRESS_FFREW_DELAY;
		}
		return delay_time;
	}

	protected void setRptKey(int keycode) {
		MLog.v("setRptKey = " + keycode);
		// Removing the runnable before posting it keeps at most one copy pending.
		mHandler.removeCallbacks(mRptKeyRunnable);
		mHandler.postDelayed(mRptKeyRunnable, RptKeyPressDelay());
	}
	private static Runnable mRptKeyRunnable = new Runnable() {
		public void run() {
			processRptKey();
		}
	};

	private static void processRptKey() {

		// Holding play/pause for 1.5 s opens the player. Holding next for 1.5 s sends
		// "fastforward", and processKey reposts this runnable every 300 ms until the key-up calls
		// cancelKey.
		switch (mFirstKey) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			if (isRptKeyValid()) {
				Intent activityIntent = new Intent();
				// Launched from a receiver, so the player needs its own task
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activityIntent.setClass(mContext, MusicPlaybackActivity.class);
				mContext.startActivity(activityIntent);
				mLaunched = true;
				// If nothing is playing, the held key's command is sent as well. Otherwise the
				// state is cleared so the current playback carries on.
				if (!MusicUtils.getMusicPlaying())
					processKey();
				else
					cancelKey();
				MLog.i("startActivity(MusicPlaybackActivity.class)");
			}
			mRptPress = false;
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			mFirstKey = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
			processKey();
			mRptPress = true;
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			mFirstKey = KeyEvent.KEYCODE_MEDIA_REWIND;
			processKey();
			mRptPress = true;
		}

	}

	private static void processKey() {
		// Reads mFirstKey, so callers must set it before calling.
		int keycode = mFirstKey;
		String command = getCommand(keycode);
		if (command != null) {
			MLog.e("processKey => keycode(" + keycode + ")");

			Intent i = new Intent(mContext, MusicPlaybackService.class);
			i.setAction("com.android.music.musicservicecommand");
			i.putExtra("command", command);
			mContext.startService(i);
			// Seek commands re-arm the runnable and repeat every 300 ms. Any other command ends
			// the press.
			if ("rewind".equalsIgnoreCase(command) || "fastforward".equalsIgnoreCase(command)) {
				mHandler.removeCallbacks(mRptKeyRunnable);
				mHandler.postDelayed(mRptKeyRunnable, LONG_PRESS_FFREW_DELAY);
			} else {
				cancelKey();
			}
		}
	}

	public static void cancelKey() {
		MLog.e("cancelKey = " + mFirstKey);
		mHandler.removeMessages(LONG_PRESS_DELAY);
		// Resets the press state and removes the pending timeout and runnable. mRptPress is left
		// as it is; the key-up path clears it separately.
		mLaunched = false;
		mFirstKey = 0;
		mCurrentKey = 0;
		mHandler.removeMessages(MSG_REPEAT_TIMEOUT);
		mHandler.removeCallbacks(mRptKeyRunnable);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		// Stored statically because the delayed runnable and the handler use it after onReceive
		// has returned.
		mContext = context;
		if (mContext == null) return;
		setWakeLock();
		MLog.e("intentAction=" + intentAction);
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
			Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "pause");
			context.sendBroadcast(i);
		} else if ("android.media.AUDIO_HEADSET_PLUGED".equals(intentAction)) {
			// Start playback only if auto-play on plug is enabled
			Util_SkySettingsOracle oracle = new Util_SkySettingsOracle(context);
			// The setting is read as a string with "false" as its default, so only a stored "true"
			// starts playback.
			if (oracle.getValue("autoplugplay", "false").equalsIgnoreCase("true")) {
				Intent i = new Intent(mContext, MusicPlaybackService.class);
				i.setAction("com.android.music.musicservicecommand");
				i.putExtra("command", "headsetplay");
				context.startService(i);
			}
		} else if ("android.intent.action.MUSIC_START".equalsIgnoreCase(intentAction)) {
			if (Global.isSKTelecom()) {
				boolean bSTEP1_START = intent.getBooleanExtra("STEP1_START", false);
				if (bSTEP1_START) {
					Intent i = new Intent(mContext, MusicPlaybackService.class);
					i.setAction("com.almero.app.music.musicservicecommand.play");
					context.startService(i);
				}
			}
		} else if ("android.intent.action.MUSIC_END".equalsIgnoreCase(intentAction)) {
			if (Global.isSKTelecom()) {
				Intent i = new Intent("com.android.music.musicservicecommand");
				i.putExtra("command", "pause");
				context.sendBroadcast(i);
			}
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null) {
				return;
			}

			// In a call the pending press is dropped, but this event is still handled below as a
			// new press.
			if (isCallState(mContext)) {
				cancelKey();
			}

			int keycode = event.getKeyCode();
			int action = event.getAction();
			int rptCount = event.getRepeatCount();
			String command = getCommand(keycode);

			if (command != null) {
				if (action == KeyEvent.ACTION_DOWN) {
					MLog.e(">>> ACTION_DOWN keycode = " + keycode + ",rptCount = " + rptCount + " mFirstKey:" + mFirstKey);
					// A press is tracked anew on a first down while idle, or on the first
					// auto-repeat (rptCount 1) of a held key.
					if ((mFirstKey == 0 && rptCount == 0) || (rptCount == 1)) {
						cancelKey();
						mFirstKey = keycode;
						setRptKey(mFirstKey);
					}
					acquireWakeLock();
					mCurrentKey = keycode;
					mHandler.removeMessages(MSG_REPEAT_TIMEOUT);
					// Each key-down pushes the 2.5 s state timeout further back.
					mHandler.sendEmptyMessageDelayed(MSG_REPEAT_TIMEOUT, REPEAT_PRESS_DELAY);
				} else {
					MLog.e("<<< ACTION_UP keycode = " + keycode + ",mFirstKey = " + mFirstKey + ",mCurrentKey = " + mCurrentKey);
					// A tap on next, for example, gives down then up within 1.5 s: mFirstKey
					// equals mCurrentKey and mRptPress is false, so "next" is sent.
					if (mFirstKey != 0 && mFirstKey == mCurrentKey && !mRptPress) {
						processKey();
					}

					cancelKey();
					mRptPress = false;
				}

				// Aborting keeps lower-priority receivers of the ordered broadcast from handling
				// the same key.
				if (isOrderedBroadcast()) {
					abortBroadcast();
					MLog.e("Boradcast Aborted");
				}
			}

		}

	}
}
