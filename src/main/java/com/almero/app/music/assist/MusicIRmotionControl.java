/*
 * Turns gesture events from a motion-recognition sensor into listener callbacks. start() and
 * stop() only post enable and disable messages to a Handler, so the sensor is registered and
 * released on that handler's thread, in the order the calls were made. Enabling looks up the
 * default sensor of the configured type and registers this object as its listener. Disabling
 * unregisters it and drops the sensor manager. onSensorChanged reads the first event value as a
 * gesture code and forwards only left and right swipes to the listener.
 */
package com.almero.app.music.assist;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class MusicIRmotionControl implements SensorEventListener {
	private static final String TAG = "MusicIRmotionControl";
	private static final int MSG_HANDLER_MOTION_ENABLE = 3;
	private	static final int MSG_HANDLER_MOTION_DISABLE = 4;
	
	/**
	 * Type number passed to getDefaultSensor; onSensorChanged also compares each event's sensor
	 * type with it, so events from any other sensor are ignored.
	 */
	private static final int SENSOR_TYPE_MOTION_RECOG	= 24;
	/**
	 * Gesture codes are compared against the first event value after it is cast to int; only LEFT
	 * and RIGHT lead to a callback.
	 */
	private static final int SENSOR_VALUE_UNKNOWN		= 0;
	private static final int SENSOR_VALUE_LEFT			= 1;
	private static final int SENSOR_VALUE_RIGHT			= 2;
	private static final int SENSOR_VALUE_UP			= 3;
	private static final int SENSOR_VALUE_DOWN			= 4;
	private static final int SENSOR_VALUE_COVER			= 5;
	private static final int SENSOR_VALUE_CW			= 6;
	private static final int SENSOR_VALUE_CCW			= 7;
	private static final int SENSOR_VALUE_WAVE			= 8;

	private static final int SENSOR_VALUE_PROXIMITY_MODE= -255;
	private static final int SENSOR_VALUE_RELEASE		= 255; 

	private SensorManager mSensorManager = null;
	private Sensor mSensorMotioRecog = null;
	
	private Context mContext;
	private onActionListener mListener;
	
	public interface onActionListener  {
		void onCover();
		
		void onMoveToLeft();
		void onMoveToRight();
		
		void onMoveCW();
		void onMoveCCW();
	}
	
	public MusicIRmotionControl(Context context, onActionListener listener) {
		mContext = context;
		mListener = listener;
	}
	
	public void start () {
		// Removing any pending enable message before posting means repeated start() calls queue at
		// most one enable. A pending disable is left alone, so start followed by stop still runs
		// in that order.
		mCtlHandler.removeMessages(MSG_HANDLER_MOTION_ENABLE);
		Message msg = mCtlHandler.obtainMessage(MSG_HANDLER_MOTION_ENABLE);
		mCtlHandler.sendMessage(msg);
	}
	
	public void stop () {
		mCtlHandler.removeMessages(MSG_HANDLER_MOTION_DISABLE);
		Message msg = mCtlHandler.obtainMessage(MSG_HANDLER_MOTION_DISABLE);
		mCtlHandler.sendMessage(msg);
	}
	
	/**
	 * A non-null mSensorManager marks that enabling already ran, so a second enable does not
	 * register the listener twice. When no sensor of this type exists, the manager still stays
	 * set, so later enables are skipped until a disable clears it.
	 */
	private void getMotionRecogSensor () {
		Log.d(TAG, "getMotionRecogSensor()");

        if(mSensorManager != null) {
        	Log.d(TAG, "Already get a reference to the sensor service!");
      	}
        else {
			mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
			mSensorMotioRecog = mSensorManager.getDefaultSensor(SENSOR_TYPE_MOTION_RECOG);
			
			if(mSensorMotioRecog != null)
				mSensorManager.registerListener(this, mSensorMotioRecog, SensorManager.SENSOR_DELAY_FASTEST);
			else
				Log.e(TAG, "Failure! No Motion Recognition.");
        }
	}
	
	private void freeMotionRecogSensor () {
		Log.d(TAG, "freeMotionRecogSensor()");

		// Unregistering is skipped when no sensor was found, because nothing was registered; the
		// manager reference is cleared in both cases so the next enable looks the sensor up again.
		if(mSensorMotioRecog != null) {
			mSensorManager.unregisterListener(this);
			mSensorMotioRecog = null;
		}
		mSensorManager = null;
	}
	
	/**
	 * A Handler built without a Looper argument binds to the Looper of the thread that constructs
	 * this object, so that thread must have one, and both sensor methods run there.
	 */
	private Handler mCtlHandler  = new Handler() {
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
	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Casting values[0] to int truncates the float code; for example 2.0f becomes 2, which
		// matches SENSOR_VALUE_RIGHT.
		Log.d(TAG, "onSensorChanged(" + (int)event.values[0] + ")");
		
		if ( event.sensor.getType() == SENSOR_TYPE_MOTION_RECOG ) {				
			// Only LEFT and RIGHT reach the listener; every other code falls to default and is
			// dropped.
			switch ( (int)event.values[0] ) {		
			case SENSOR_VALUE_LEFT:
				mListener.onMoveToLeft();
				break;
			case SENSOR_VALUE_RIGHT:
				mListener.onMoveToRight();
				break;	
	
			default:
				break;
			}
		}
	}

}
