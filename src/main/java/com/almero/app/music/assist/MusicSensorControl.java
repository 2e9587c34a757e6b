/*
 * Turns accelerometer and orientation sensor readings into shake and overturn callbacks for a
 * music player, gated by secure settings. The caller builds it with a listener and a playing
 * check, then calls setShakeEnable or setUpsideDown to register sensors. onSensorChanged derives a
 * movement speed from accelerometer samples and debounces shakes through shakeHandler, which then
 * runs a chain of foreground-app and provider-setting checks before calling onShake.
 * sensorObserverCreate watches three settings rows, so a change re-reads the threshold and
 * re-registers shake; sensorObserverDestory undoes that. The shake threshold is static, so all
 * instances share it.
 */
package com.almero.app.music.assist;

import android.content.ContentQueryMap;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.utils.TelephonyUtils;

import java.util.Observable;
import java.util.Observer;

public class MusicSensorControl implements SensorEventListener {
    private static final String TAG = "MusicSensorControl";
    private static final int PROCESS_SHAKE = 1;
    
    /**
     * Base speed limit for a shake; getThresHold doubles it when auto-rotation is on.
     */
    private static final int SHAKE_THRESHOLD = 1200;
    /**
     * Pitch values below this or above the MAX below count as face down.
     */
    private static final float PHONE_GESTURE_ORIENTATION_DOWN_MIN = -135;
    private static final float PHONE_GESTURE_ORIENTATION_DOWN_MAX = 135;
    /**
     * Column read from each pen or note provider's setting row to see whether that app uses shake
     * itself.
     */
    private static final String TAG_SHAKE = "shake";
    
    private static final String SCHEME = "content://";
    private static final String PATH_SETTING = "/setting";
    private static final String AUTHORITY_SKYPEN = "com.almero.app.skypen";
    private static final String AUTHORITY_SKYPEN_EXTEND = "com.almero.app.skypen_extend";
    private static final String AUTHORITY_SKYNOTE = "com.almero.app.skyquicknote";
    
    /**
     * Indices into SensorEvent.values for the three axes.
     */
    private static final int DATA_X = 0;
    private static final int DATA_Y = 1;
    private static final int DATA_Z = 2;

    /**
     * Static, so each constructor call and each observer update overwrites the value for every
     * instance.
     */
    private static int mShakeThreshold = 0;

    private static final Uri CONTENT_SKYPEN_SETTING_URI =
    Uri.parse(SCHEME + AUTHORITY_SKYPEN + PATH_SETTING);
    
    private static final Uri CONTENT_SKYPEN_EXTEND_SETTING_URI =
    Uri.parse(SCHEME + AUTHORITY_SKYPEN_EXTEND + PATH_SETTING);
    
    private static final Uri CONTENT_SKYNOTE_SETTING_URI =
            Uri.parse(SCHEME + AUTHORITY_SKYNOTE + PATH_SETTING);

    
    private Context mContext;
    private SensorManager mSensorManager;
    private PowerManager mPowerManager;
    private Sensor mAccelerometer;

    private MusicPlayingCheck mCheckPlaying;
    /**
     * Latch so onOverTurn fires once per turn, not on every orientation sample while the phone
     * stays face down.
     */
    private boolean bOverTurn = false;

    /**
     * Starts at 0, so the first sample's time gap is huge and its speed rounds to about 0, which
     * keeps it from firing.
     */
    private long lastTime;  
    private float speed;  
    private float lastX;  
    private float lastY;  
    private float lastZ;  
    private float x, y, z; 
    private OnMusicSensorListener mListener = null;

    /**
     * The maps and their cursors live from sensorObserverCreate until sensorObserverDestory;
     * cursors stay open because the maps are built to keep themselves updated from them.
     */
    private sensorObserver mMotionObserver = null;
    private ContentQueryMap mMotionEnable = null;
    private ContentQueryMap mMotionShuffle = null;
    private ContentQueryMap mAutoRotation = null;
    
    private Cursor mMotionEnableCursor = null;
    private Cursor mMotionShuffleCursor = null;
    private Cursor mAutoRotationCursor = null;
    
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so this object must be
     * created on a thread that has one.
     */
    private shakeHandler mShakeHandler = new shakeHandler();
    
    /**
     * Reads the threshold once but registers no sensor; a set... call is still needed.
     */
    public MusicSensorControl(Context context, OnMusicSensorListener listener, MusicPlayingCheck checkPlaying)
    {
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        mContext = context;
        mListener = listener;
        mCheckPlaying = checkPlaying;

        mShakeThreshold = getThresHold();       // auto_rotation 값에 따라 threshold가 달라진다.
    }
    
    /**
     * Registers only when both motion settings are on; passing true while they are off leaves any
     * existing registration untouched.
     */
    public void setShakeEnable(boolean bSet) {
        if(bSet &&  isShakeEnable()) {
            Log.d(TAG, "setShake(true)");
            mSensorManager.registerListener(this, 
                    mAccelerometer, 
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else if(!bSet) {
            Log.d(TAG, "setShake(false)");
            mSensorManager.unregisterListener(this, mAccelerometer);
        }
    }
    

    /**
     * Same pattern as setShakeEnable, but for the orientation sensor and the rotation gesture
     * setting.
     */
    public void setUpsideDown(boolean bSet)
    {
        if(bSet && isUpsideDownEnable()){
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else if(!bSet) {
            mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION));
        }
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.i(TAG, "onAccuracyChanged() sensor type:"+sensor.getType() + ", accuracy:"+accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch(event.sensor.getType()){
        case Sensor.TYPE_ACCELEROMETER:
            // Samples are dropped while the screen is off or nothing plays, and the last values
            // are not refreshed then, so the first sample afterwards is compared over a long gap,
            // which shrinks its speed.
            if( mPowerManager.isScreenOn() && mCheckPlaying.isMusicPlaying() ) {
                long curTime = System.currentTimeMillis();
                long timeDiff = (curTime - lastTime);
    
                // Throttles processing to at most one sample per 100 ms.
                if (timeDiff > 100) {
                    lastTime = curTime;
                    x = event.values[DATA_X];
                    y = event.values[DATA_Y];
                    z = event.values[DATA_Z];
    
                    // Euclidean change between samples, truncated to int. Example: a change of 13
                    // over 100 ms gives 13*10000/100 = 1300, above 1200 with auto-rotation off;
                    // with it on (2400) the change must exceed 24 at that gap.
                    int distance = (int) Math.sqrt(Math.pow(x - lastX, 2) + Math.pow(y - lastY, 2) + Math.pow(z - lastZ, 2));
                    speed = distance * 10000 / timeDiff;
                    // Delay the shake so that a burst of readings yields a single event
                    if(speed > mShakeThreshold) {
                        if(mListener != null) {
                            // Removing the pending message first means each new spike restarts the
                            // 300 ms wait, so only the last spike in a burst is handled.
                            mShakeHandler.removeMessages(PROCESS_SHAKE);
                            mShakeHandler.sendEmptyMessageDelayed(PROCESS_SHAKE, 300);
                            Log.i(TAG, "PROCESS_SHAKE speed:" + speed);
                        }
                    }
    
                    // Stored for every processed sample, whether or not it triggered.
                    lastX = event.values[DATA_X];
                    lastY = event.values[DATA_Y];
                    lastZ = event.values[DATA_Z];
                }
            }
            break;
        case Sensor.TYPE_ORIENTATION:
            // values[1] is pitch in degrees; only it decides overturn.
            x = event.values[0];
            y = event.values[1];
            z = event.values[2];
            
            if((y < PHONE_GESTURE_ORIENTATION_DOWN_MIN) || (y > PHONE_GESTURE_ORIENTATION_DOWN_MAX)) {
                if(!bOverTurn) {
                    bOverTurn = true;
                    
                    if(mListener != null)
                        mListener.onOverTurn();
                }
            } else {
                // Clears the latch once the phone is back within range, arming the next overturn.
                bOverTurn = false; 
            }
            break;
        }
    }

    /**
     * Runs 300 ms after the last spike; any check that sets bCancel suppresses onShake, and later
     * checks are skipped once it is set.
     */
    class shakeHandler extends Handler {
        public void handleMessage(Message msg) {
            switch(msg.what){
                case PROCESS_SHAKE:
                    boolean bCancel = false;
                    
                    // With the app-update gesture on, a shake is dropped if one of the listed apps
                    // is in front or the phone is in a call; the single | evaluates both checks.
                    if(isAppUpdateEnable() &&
                            (MusicUtils.isAppsForeground(MusicSensorControl.this.mContext,
                            new String[] {"com.almero.weather", "com.android.email",
                            "com.android.calendar", "com.almero.app.movie",
                            "com.almero.app.mms", "com.android.gallery3d"})
                            | TelephonyUtils.isPureCallState(MusicSensorControl.this.mContext))){
                        bCancel = true;
                    }

                    // If the pen app is in front and its own shake mode is above 0, the shake
                    // belongs to that app and music ignores it.
                    if(!bCancel && MusicUtils.isAppForeground(MusicSensorControl.this.mContext,
                            AUTHORITY_SKYPEN)) {

                            Cursor pencursor = mContext.getContentResolver().query(CONTENT_SKYPEN_SETTING_URI,
                                    null, null, null, null);
                            if(pencursor != null)
                            {
                                if(pencursor.getCount() > 0) {
                                    pencursor.moveToFirst();
                                    int nshakemode = pencursor.getInt(pencursor.getColumnIndex(TAG_SHAKE));
                                    if(nshakemode > 0) {
                                        bCancel = true;
                                    }
                                }
                                pencursor.close();
                            }
                         
                    }

                    // Same check against the extended pen app's setting provider.
                    if(!bCancel && MusicUtils.isAppForeground(MusicSensorControl.this.mContext,
                            AUTHORITY_SKYPEN_EXTEND)) {

                        Cursor pencursor = mContext.getContentResolver().query(CONTENT_SKYPEN_EXTEND_SETTING_URI,
                                null, null, null, null);
                        if(pencursor != null)
                        {
                            if(pencursor.getCount() > 0) {
                                pencursor.moveToFirst();
                                int nshakemode = pencursor.getInt(pencursor.getColumnIndex(TAG_SHAKE));
                                if(nshakemode > 0) {
                                    bCancel = true;
                                }
                            }
                            pencursor.close();
                        }
                        
                    }

                    // Same check against the quick note app's setting provider.
                    if(!bCancel && MusicUtils.isAppForeground(MusicSensorControl.this.mContext,
                            AUTHORITY_SKYNOTE)) {

                            Cursor pencursor = mContext.getContentResolver().query(CONTENT_SKYNOTE_SETTING_URI,
                                    null, null, null, null);
                            if(pencursor != null)
                            {
                                if(pencursor.getCount() > 0) {
                                    pencursor.moveToFirst();
                                    int nshakemode = pencursor.getInt(pencursor.getColumnIndex(TAG_SHAKE));
                                    if(nshakemode > 0) {
                                        bCancel = true;
                                    }
                                }
                                pencursor.close();
                            }
                         
                    }
                    
                    // Reached only when no check above cancelled the shake.
                    if(!bCancel) {
                        if(mListener != null) {
                            mListener.onShake();
                        }
                    } 
                    break;
                    }
            }
      }
        
    /**
     * Registered on all three settings maps, so a change to any of them triggers update.
     */
    private class sensorObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // Auto-rotation may have changed, which changes the threshold.
            mShakeThreshold = getThresHold();       // auto_rotation 값에 따라 threshold가 달라진다.
            Log.e(TAG, "sensorObserver:update()");
            // setShakeEnable(true) re-checks the settings itself, so this registers or unregisters
            // to match the current values.
            if(isShakeEnable()){  
                setShakeEnable(true);
            } else {
                setShakeEnable(false);
            }
        }
    }
    

    /**
     * Does work only while no observer exists, so repeat calls are ignored until
     * sensorObserverDestory clears it. Each query selects one settings row by name; the map is
     * keyed by the name column and kept updated, notifying the observer when the row changes.
     */
    public void sensorObserverCreate(Context context) {
        if(mMotionObserver == null) {
            mMotionObserver = new sensorObserver();
        
            if(mMotionEnableCursor != null)
                mMotionEnableCursor.close();
            mMotionEnableCursor = context.getContentResolver().query(
                    Settings.Secure.CONTENT_URI, null,
                    "(name=?)", new String[]{"motion_gesture_enable"},
                    null );
            
            mMotionEnable = new ContentQueryMap(mMotionEnableCursor, android.provider.Settings.NameValueTable.NAME, true, null);
            mMotionEnable.addObserver(mMotionObserver);
            
            if(mMotionShuffleCursor != null)
                mMotionShuffleCursor.close();
            mMotionShuffleCursor = context.getContentResolver().query(
                    Settings.Secure.CONTENT_URI, null,
                    "(name=?)", new String[]{"motion_recog_shuffle"},
                    null );
            mMotionShuffle = new ContentQueryMap(mMotionShuffleCursor, android.provider.Settings.NameValueTable.NAME, true, null);
            mMotionShuffle.addObserver(mMotionObserver);
            
            if(mAutoRotationCursor != null)
                mAutoRotationCursor.close();
            mAutoRotationCursor = context.getContentResolver().query(
                    Settings.System.CONTENT_URI, null,
                    "(name=?)", new String[]{android.provider.Settings.System.ACCELEROMETER_ROTATION},
                    null );
            
            mAutoRotation = new ContentQueryMap(mAutoRotationCursor, android.provider.Settings.NameValueTable.NAME, true, null);
            mAutoRotation.addObserver(mMotionObserver);
        }
     }


    /**
     * Closes all three cursors, drops observers and nulls the fields so sensorObserverCreate can
     * run again; sensor listeners stay registered.
     */
    public void sensorObserverDestory() {
        if(mMotionEnableCursor != null)
            mMotionEnableCursor.close();
        mMotionEnableCursor = null;
        
        if(mMotionEnable != null) {
            if(mMotionEnable.countObservers() > 0)
                mMotionEnable.deleteObservers();
        }
        mMotionEnable = null;
        
        if(mMotionShuffleCursor != null)
            mMotionShuffleCursor.close();
        mMotionShuffleCursor = null;
        
        if(mMotionShuffle != null){
            if(mMotionShuffle.countObservers() > 0)
                mMotionShuffle.deleteObservers();
        }
        mMotionShuffle = null;
        
        if(mAutoRotationCursor != null)
            mAutoRotationCursor.close();
        mAutoRotationCursor = null;
        
        if(mAutoRotation != null) {
            if(mAutoRotation.countObservers() > 0)
                mAutoRotation.deleteObservers();
        }
        mAutoRotation = null;
        
        mMotionObserver = null;
    }
    
    /**
     * True only when both settings equal exactly 1; a missing setting reads as 0 and yields false.
     */
    private boolean isShakeEnable() {
        boolean bRet = true;
        
        int MotionEnable = Settings.Secure.getInt(mContext.getContentResolver(), "motion_gesture_enable", 0);
        int ShakeEnable = Settings.Secure.getInt(mContext.getContentResolver(), "motion_recog_shuffle", 0);
        
        if(MotionEnable != 1 || ShakeEnable != 1) {
            bRet = false;
        }
        return bRet;
    }
    
    /**
     * True only when both the master gesture and rotation gesture settings equal 1.
     */
    private boolean isUpsideDownEnable() {
        boolean bRet = true;
        
        int MotionEnable = Settings.Secure.getInt(mContext.getContentResolver(), "motion_gesture_enable", 0);
        int UpsideDownEnable = Settings.Secure.getInt(mContext.getContentResolver(), "motion_recog_rotation", 0);
        
        if(MotionEnable != 1 || UpsideDownEnable != 1)
            bRet = false;
        
        return bRet;
    }
    
    /**
     * True only when both the master gesture and app-update gesture settings equal 1; it enables
     * the foreground-app and call suppression in shakeHandler.
     */
    private boolean isAppUpdateEnable() {
        boolean bRet = true;
        
        int MotionEnable = Settings.Secure.getInt(mContext.getContentResolver(), "motion_gesture_enable", 0);
        int AppUpdateEnable = Settings.Secure.getInt(mContext.getContentResolver(), "motion_recog_update", 0);
        
        if(MotionEnable != 1 || AppUpdateEnable != 1)
            bRet = false;
        
        return bRet;
    }

    /**
     * Computes 1200 * (1 + auto-rotation value): 0 gives 1200, 1 gives 2400, a missing setting
     * counts as 0.
     */
    private int getThresHold() {
        int AutoRotationEnable = Settings.System.getInt(mContext.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
        int varThreshold = SHAKE_THRESHOLD;
        int multiply = 1;
        multiply += AutoRotationEnable;
        varThreshold *= multiply;
        return varThreshold;    
    }
    
    /**
     * Polled on every accelerometer sample to decide whether shakes count.
     */
    public interface MusicPlayingCheck {
        boolean isMusicPlaying();
    }

    /**
     * Callbacks run on the sensor thread for onOverTurn and on the handler's thread for onShake.
     */
    public interface OnMusicSensorListener {
        void onOverTurn();
        void onShake();
    }
}
