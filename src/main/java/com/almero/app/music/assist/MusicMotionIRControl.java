/*
 * Turns readings from a motion-recognition sensor into gesture calls on a MusicMotionListener,
 * gated by three secure settings. Callers switch it with setEnable, which posts a message to
 * mCtlHandler, so sensor registration and release run on that handler's thread. setSettingObserver
 * watches the master setting and re-runs setEnable when it changes while the activity has window
 * focus. A covered reading arms a one-second timer, and the next reading inside that window is
 * dropped instead of reaching the listener. Registration and release also broadcast a status
 * intent unless focus mode is on.
 */
package com.almero.app.music.assist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.almero.app.music.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

public class MusicMotionIRControl implements SensorEventListener, MusicMotionInterface {
    private static final String TAG = "MusicMotionIRControl";

    private Context mContext;
    private MusicMotionListener mListener;
    /**
     * Passed to getDefaultSensor, and the only sensor type onSensorChanged acts on.
     */
    private static final int SENSOR_TYPE_MOTION_RECOG = 24;
    private static final int MSG_HANDLER_MOTION_ENABLE = 3;
    /**
     * Defined as ENABLE + 1, so the two codes stay distinct in handleMessage.
     */
    private static final int MSG_HANDLER_MOTION_DISABLE = MSG_HANDLER_MOTION_ENABLE+1;
    /**
     * Milliseconds CoverTimerTask waits before clearing isMotionEventByCover; until then the next
     * sensor reading is discarded.
     */
    private static final int TIME_IGNORE_EVENT_WHEN_COVER_OPEN = 1000;
    
    private Timer mCoverTimer = null;
    /**
     * Set by startCoverTime and cleared by whichever comes first: the next reading in
     * onSensorChanged or CoverTimerTask.
     */
    private boolean isMotionEventByCover = false;
    /**
     * getMotionRecogSensor treats a null mSensorManager as not yet registered, while
     * freeMotionRecogSensor releases only when mIRSensing is non-null; if no sensor was found,
     * mSensorManager stays set and later enable messages do nothing.
     */
    private SensorManager mSensorManager = null;
    private Sensor mIRSensing = null;
    
    /**
     * Values read from event.values[0]; any value without a case here falls to the default branch
     * and is only logged.
     */
    private static final int SENSOR_VALUE_UNKNOWN = 0;
    private static final int SENSOR_VALUE_COVERED = 1;
    private static final int SENSOR_VALUE_RIGHT = 2;
    private static final int SENSOR_VALUE_LEFT = 3;
    private static final int SENSOR_VALUE_FORWARD = 6;
    private static final int SENSOR_VALUE_CLOCKWISE = 8;
    private static final int SENSOR_VALUE_C_CLOCKWISE = 9;
    private static final int SENSOR_VALUE_WAVE = 10;
    private static final int MASTER_STREAM_TYPE = 2;
    private static final String MOTION_SOUND_4WAYS = "motion_sound_up";
    private static final int SOUND_ID_LEFT = 0;
    private static final int SOUND_ID_RIGHT = 1;
    private String mSoundPath_4Ways = "";
    final float MIN_FEEDBACK_VOLUME = 0;
    final float MAX_FEEDBACK_VOLUME = 0.4f;
    private MediaPlayer mMediaPlayer;
    private float mFeedbackVolume;

    public MusicMotionIRControl(Context context, MusicMotionListener listener) {
        mContext = context;
        mListener = listener;
    }
    
    /**
     * Enabling needs isMotionGestureEnable to be true, so setEnable(true) with the settings off
     * posts nothing. Removing a pending message of the same kind first collapses a burst of
     * identical calls into one, while an ENABLE and a DISABLE both queued still run in order.
     */
    public void setEnable(boolean isEnable) {
        if (isEnable && isMotionGestureEnable()) {
            mCtlHandler.removeMessages(MSG_HANDLER_MOTION_ENABLE);
            Message msgHandler = mCtlHandler.obtainMessage(MSG_HANDLER_MOTION_ENABLE);
            mCtlHandler.sendMessage(msgHandler);
        } else if (isEnable == false) {
            mCtlHandler.removeMessages(MSG_HANDLER_MOTION_DISABLE);
            Message msgHandler = mCtlHandler.obtainMessage(MSG_HANDLER_MOTION_DISABLE);
            mCtlHandler.sendMessage(msgHandler);    
        }
    }
    
    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs this
     * object, and a thread without a looper fails here.
     */
    private   Handler mCtlHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_HANDLER_MOTION_ENABLE:
                getMotionRecogSensor();
                break;
            case MSG_HANDLER_MOTION_DISABLE:
                freeMotionRecogSensor();
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Created once and reused, so setSettingObserver(false) unregisters the same instance that was
     * registered.
     */
    private MotionRecogObserver mMotionRecogObserver = null;
    /**
     * Registers for the master key only, with notifyForDescendants false, so changes to the music
     * or focus keys alone do not trigger onChange.
     */
    public void setSettingObserver(boolean isEnable) {
        if (isEnable) {
            if (mMotionRecogObserver == null)
                mMotionRecogObserver = new MotionRecogObserver(new Handler());
                
            Uri uri = Settings.Secure.getUriFor(
                    "motion_recognization_enable");
            mContext.getContentResolver().registerContentObserver(
                    uri, false, mMotionRecogObserver);
        } else {
            if (mMotionRecogObserver != null)
                mContext.getContentResolver().unregisterContentObserver(
                        mMotionRecogObserver);       
        }
    }

    /**
     * Does nothing once mSensorManager is set, so repeated enable messages register the listener
     * only once. The broadcast carries motion=1 and the package name, and is skipped in focus
     * mode.
     */
    private void getMotionRecogSensor() {
        if (mSensorManager == null) {
            Log.d(TAG, "getMotionRecogSensor()");
            mSensorManager = (SensorManager) mContext.
                    getSystemService(mContext.SENSOR_SERVICE);
            mIRSensing = mSensorManager.getDefaultSensor(SENSOR_TYPE_MOTION_RECOG);
            if (mIRSensing != null) {
                mSensorManager.registerListener(this, mIRSensing,
                        SensorManager.SENSOR_DELAY_NORMAL);
                if (!isFocusMode()) {
                    Intent iconIntent = new Intent();
                    iconIntent.putExtra("motion", 1);
                    iconIntent.putExtra("package", mContext.getPackageName());
                    iconIntent.setAction("com.almero.action.motionstatus");
                    mContext.sendBroadcast(iconIntent);
                }
            } else {
                Log.e(TAG, "Failure! No Motion Recognition.");
            }
        }

    }
    /**
     * Nulls both fields so a later getMotionRecogSensor registers again; the motion=0 broadcast
     * mirrors the one sent on registration and is likewise skipped in focus mode.
     */
    private void freeMotionRecogSensor() {
        if (mIRSensing != null) {
            Log.d(TAG, "freeMotionRecogSensor()");
            mSensorManager.unregisterListener(this);
            mIRSensing = null;
            mSensorManager = null;
            if (!isFocusMode()) {
                Intent iconIntent = new Intent();
                iconIntent.putExtra("motion", 0);
                iconIntent.putExtra("package", mContext.getPackageName());
                iconIntent.setAction("com.almero.action.motionstatus");
                mContext.sendBroadcast(iconIntent);
            }
        }

    }
       
    /**
     * True when the master key is 1 and either the music or the focus key is 1; a missing key
     * reads as 0. Example: master 1, music 0, focus 1 gives true; master 0 gives false whatever
     * the others are.
     */
    private boolean isMotionGestureEnable() {
        int VTSEnable = Settings.Secure.getInt(mContext.getContentResolver(),
                "motion_recognization_enable", 0);
        int MUSICEnable = Settings.Secure.getInt(mContext.getContentResolver(),
                "motion_recog_music", 0);
        int FocusEnable = Settings.Secure.getInt(mContext.getContentResolver(),
                "motion_recog_focus", 0);
        Log.d(TAG, "=> VTSEnable:" + VTSEnable + ", MUSICEnable:" + MUSICEnable);
        if (VTSEnable == 1 &&
                (MUSICEnable == 1 || FocusEnable ==1))
            return true;
        else
            return false;
    }    

    /**
     * Narrower than isMotionGestureEnable: the master and focus keys must both be 1.
     */
    public boolean isFocusMode() {
        int VTSEnable = Settings.Secure.getInt(mContext.getContentResolver(),
                "motion_recognization_enable", 0);
        int MUSICEnable = Settings.Secure.getInt(mContext.getContentResolver(),
                "motion_recog_music", 0);
        int FocusEnable = Settings.Secure.getInt(mContext.getContentResolver(),
                "motion_recog_focus", 0);
        Log.d(TAG, "=> VTSEnable:" + VTSEnable + ", MUSICEnable:" + MUSICEnable);

        if (VTSEnable == 1 &&
                FocusEnable == 1)
            return true;
        else
            return false;
    }    
    
	private class MotionRecogObserver extends ContentObserver {
		public MotionRecogObserver(Handler Handler) {
			super(Handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.d(TAG, "MotionRecogObserver:onChange()");
			// Requires mContext to be an Activity, or the cast throws when a setting changes.
			// Changes arriving while the window lacks focus are not applied here.
			Activity activity = (Activity) mContext;
			if (activity.hasWindowFocus()) {
                if (isMotionGestureEnable())
                    setEnable(true);
                else
                    setEnable(false);
            }
		}
	}

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings from any other sensor type are ignored.
        if (event.sensor.getType() == SENSOR_TYPE_MOTION_RECOG) {
            // Only the single reading after a covered one is swallowed, even if the timer has not
            // fired yet.
            if (isMotionEventByCover) {
                Log.i(TAG, "=>onSensorChanged but ignore motion sensor by cover:" + (int) event.values[0]);
                isMotionEventByCover = false;
            } else {
                // The float reading is truncated, e.g. 3.0f becomes 3 and calls onMoveToLeft.
                int Event = (int) event.values[0];
                switch (Event) {
                // A covered reading calls no listener method; it only arms the suppression window.
                case SENSOR_VALUE_COVERED:
                    Log.i(TAG, "onSensorChanged(SENSOR_VALUE_COVERED)");
                    startCoverTime();
                    break;
                case SENSOR_VALUE_LEFT:
                    Log.i(TAG, "onSensorChanged(SENSOR_VALUE_LEFT)");
                    mListener.onMoveToLeft();
                    break;
                case SENSOR_VALUE_RIGHT:
                    Log.i(TAG, "onSensorChanged(SENSOR_VALUE_RIGHT)");
                    mListener.onMoveToRight();
                    break;
                case SENSOR_VALUE_FORWARD:
                    Log.i(TAG, "onSensorChanged(SENSOR_VALUE_FORWARD)");
                    mListener.onCover();
                    break;
                case SENSOR_VALUE_CLOCKWISE:
                    Log.i(TAG, "onSensorChanged(SENSOR_VALUE_CLOCKWISE)");
                    mListener.onMoveCW();
                    break;
                case SENSOR_VALUE_C_CLOCKWISE:
                    Log.i(TAG, "onSensorChanged(SENSOR_VALUE_C_CLOCKWISE)");
                    mListener.onMoveCCW();
                    break;
                case SENSOR_VALUE_WAVE:
                    Log.i(TAG, "onSensorChanged(SENSOR_VALUE_WAVE)");
                    mListener.onWave();
                    break;
                case SENSOR_VALUE_UNKNOWN:
                    break;
                default:    
                    Log.i(TAG, "onSensorChanged(" + (int) event.values[0] + ")");
                    break;
                }                
            }
        }
    }

   /**
    * Cancelling any earlier timer first means repeated covered readings restart the 1000 ms window
    * rather than stacking tasks. Each Timer owns a background thread, which cancel ends.
    */
   private void startCoverTime() {
        isMotionEventByCover = true;

        if (mCoverTimer != null) {
            mCoverTimer.cancel();
            mCoverTimer.purge();
            mCoverTimer = null;
        }

        mCoverTimer = new Timer();
        mCoverTimer.schedule(new CoverTimerTask(), (long) TIME_IGNORE_EVENT_WHEN_COVER_OPEN);
    }

    /**
     * Runs on the Timer's thread; clears the flag if no reading consumed it within the window,
     * then drops the timer reference.
     */
    class CoverTimerTask extends TimerTask {
        public void run() {
            Log.d(TAG, "Ignore TimerTask - run() => ignore timertask done");
            if (isMotionEventByCover)
            	isMotionEventByCover = false;
            mCoverTimer = null;
        }
    }

}
