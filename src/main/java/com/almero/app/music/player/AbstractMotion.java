/*
 * Turns hand gestures seen by a camera-driven VTS engine into calls to the subclass hooks
 * VTS_Left, VTS_Right and VTS_Cover. Window focus, the two secure settings checked by IsVTSEnable,
 * and changes to the motion_recognization_enable row observed through a ContentQueryMap all lead
 * to VTSEventHandler.requestInit or requestTerminate. Engine callbacks are wrapped as messages on
 * that handler, so engine creation, camera start, release and gesture mapping all run in the
 * handler's message order. Mapped gestures are re-posted to mHandler, which calls the abstract
 * hooks. The engine and its three flags are static, so every instance of every subclass shares
 * them. A subclass must call setContentView with a layout holding a SurfaceView
 * R.id.motion_preview, because that holder is passed to RegisterPreview.
 */
package com.almero.app.music.player;

import android.app.Activity;
import android.content.ContentQueryMap;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.vts.OnDetectionStartListener;
import android.vts.OnDetectionStopListener;
import android.vts.OnErrorDetectedListener;
import android.vts.OnGestureDetectedListener;
import android.vts.OnInitDoneListener;
import android.vts.OnStatusChangeDetectedListener;
import android.vts.VTSAPIInterface;
import android.widget.Toast;

import com.almero.app.music.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Base activity that drives the camera-based motion (VTS) gesture engine.
 */
public abstract class AbstractMotion extends Activity {
	private static final String TAG = "AbstractMotion";

	private static final boolean bCheckMotionSetting = true;
	/**
	 * Message code for mHandler; it shares the value 1 with VTS_DETECTION_START, but the two go to
	 * different handlers, so they never collide.
	 */
	private static final int TERMINATE = 1;
	
	// Motion
	private static final int FRONT_CAMERA = 1;
	/**
	 * Message codes for mEventHandler: 0 to 5 match the six engine listener callbacks, and 10 and
	 * 11 are requests made by this activity.
	 */
	private static final int VTS_INIT_DONE = 0;
	private static final int VTS_DETECTION_START = 1;
	private static final int VTS_GESTURE_DETECTED = 2;
	private static final int VTS_DETECTION_STOP = 3;
	private static final int VTS_ERROR_DETECTED = 4;
	private static final int VTS_STATUS_CHANGE_DETECTED= 5;
	private static final int VTS_REQUEST_INIT = 10;
	private static final int VTS_REQUEST_TERMINATE = 11;
	
	/**
	 * Message codes for mHandler, one per gesture forwarded to the subclass.
	 */
	private static final int MSG_VTS_COVER = 21;
	private static final int MSG_VTS_LEFT = 22;
	private static final int MSG_VTS_RIGHT = 23;
	
	/**
	 * Loaded by reflection in VTS_REQUEST_INIT, so this class depends only on VTSAPIInterface at
	 * compile time.
	 */
	private static final String SKY_MOTION_CLASS_NAME = "android.vts.motion.VTSAPI";
	/**
	 * Static, so one engine is shared across all instances; VTS_DETECTION_STOP and error 9 set it
	 * back to null, so the next init creates a fresh one.
	 */
	private static VTSAPIInterface VTSEngine = null;
	/**
	 * Set by requestInit and cleared by requestTerminate; the INIT_DONE and DETECTION_START
	 * handlers act only while it is true, so a terminate that arrives while init is pending keeps
	 * the camera from starting.
	 */
	private static boolean bVTSInProcess = false;
	/**
	 * True once detection has started; onConfigurationChanged only sends orientation to the engine
	 * while it is set.
	 */
	private static boolean bVTSHasStarted = false;
	/**
	 * One-shot flag: when set, the next requestTerminate clears it and returns without stopping
	 * the engine.
	 */
	private static boolean bVTSIgnoreOff = false;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private ContentQueryMap mContentQueryMap;
	private Cursor mSettingCursor;
	private MotionObserver mMotionObserver;
	
	/**
	 * Created during activity construction, so it runs on the main looper; it calls the subclass
	 * hooks or finishes the activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_VTS_COVER:
					VTS_Cover();
					break;
				case MSG_VTS_LEFT:
					VTS_Left();
					break;
				case MSG_VTS_RIGHT:
					VTS_Right();
					break;
				// Finishes first, then shows a toast; duration 1 equals Toast.LENGTH_LONG.
				case TERMINATE:
					finish();
					Toast.makeText(AbstractMotion.this, 
							"비 정상적 종료", 1).show();
					break;
			}
			
		}
	};	

	
	/**
	 * Caches the preview holder right after inflation; without a SurfaceView R.id.motion_preview
	 * in the layout, getHolder is called on null or the cast fails.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mSurfaceView = (SurfaceView) findViewById(R.id.motion_preview);
		mSurfaceHolder = mSurfaceView.getHolder();
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        
        // Detached before the cursor closes, so settings changes no longer reach MotionObserver
        // while paused.
        mContentQueryMap.deleteObserver(mMotionObserver);
        
        if (mSettingCursor != null) {
            mSettingCursor.close();
            mSettingCursor = null;
        }
                
        if (IsVTSEnable() == true) {
        	mEventHandler.requestTerminate();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Built once per instance: a cursor over the Secure settings row named
        // motion_recognization_enable, wrapped in a ContentQueryMap with keepUpdated true so that
        // a change to that row notifies its observers.
        if (mMotionObserver == null) {
        	mMotionObserver = new MotionObserver();
        	
        	String keys[] = { "motion_recognization_enable" };
        	mSettingCursor = getContentResolver().query(Settings.Secure.CONTENT_URI, null, "(" + Settings.System.NAME + "=?)", keys, null);
        	mContentQueryMap = new ContentQueryMap(mSettingCursor, Settings.System.NAME, true, null);
        }

    	// Attached on every resume to pair with the deleteObserver in onPause.
    	mContentQueryMap.addObserver(mMotionObserver);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	Log.i(TAG, "onWindowFocusChanged(" +hasFocus+")");
    	
    	// Focus drives the engine: gaining focus schedules an init about 1 s later and losing
    	// focus stops it, each only when both motion settings are on.
    	if (hasFocus) {
    		if (IsVTSEnable() == true) {
    			mEventHandler.requestInit();
    		}
    	} else {
    		if (IsVTSEnable() == true) {
    			mEventHandler.requestTerminate();
    		}
    	}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
		// The engine always gets ROTATION_0; a 270 degree display is instead handled by swapping
		// left and right in the gesture handler.
		if (VTSEngine != null && bVTSHasStarted == true) {
			VTSEngine.SetOrientation(Surface.ROTATION_0);
		}
    }
    
    /**
     * Sets six engine listeners that each forward their callback to mEventHandler as a message, so
     * the work runs on the handler's looper whatever thread the engine calls from. It runs right
     * after the engine is created and again on each VTS_REQUEST_INIT that finds an engine.
     */
    private void SetOnVTSEventListener() {
	    Log.i(TAG, "SetOnVTSEventListener()");
		VTSEngine.SetOnInitDoneListener(new OnInitDoneListener() {	
			public void OnInitDone() {		
				Log.i(TAG, "VTSOnInitDone()");
				if (mEventHandler != null) {
					mEventHandler.doneInit();
				}
			}
		});
		
		VTSEngine.SetOnDetectionStartListener(new OnDetectionStartListener() {	
			public void OnDetectionStart(int value) {
				Log.i(TAG, "VTSOnDetectionStart()");
				if (mEventHandler != null) {
					mEventHandler.detectionStart(value);				
				}
			}
		});

		VTSEngine.SetOnDetectionStopListener(new OnDetectionStopListener() {		
			public void OnDetectionStop() {
				Log.i(TAG, "VTSOnDetectionStop()");
				if (mEventHandler != null) {
					mEventHandler.detectionStop();
				}
			}
		});	

		VTSEngine.SetOnGestureDetectedListener(new OnGestureDetectedListener() {	
			public void OnGestureDetected(int value) {
				Log.i(TAG, "VTSOnGestureDetected()");
				if (mEventHandler != null) {
					mEventHandler.gestureDetected(value);
				}
			}
		});
		
		VTSEngine.SetOnErrorDetectedListener(new OnErrorDetectedListener() {		
			public void OnErrorDetected(int value) {		
				Log.i(TAG, "VTSOnErrorDetected()");
				if (mEventHandler != null) {
					mEventHandler.errorDetected(value);				
				}
			}
		});	
		
		VTSEngine.SetOnStatusChangeDetectedListener(new OnStatusChangeDetectedListener() {
			public void OnStatusChangeDetected(int value) {
				Log.i(TAG, "VTSOnStatusChangeDetected()");
				if (mEventHandler != null) {
					mEventHandler.statusChangeDetected(value);
				}
			}
		});
    }
    
   /**
    * Notified by the ContentQueryMap when the observed setting row changes. Without window focus
    * it does nothing, because onWindowFocusChanged checks the settings again when focus returns.
    */
   private class MotionObserver implements Observer {
        public void update(Observable o, Object arg) {
            Log.i(TAG, "MotionObserver : Motion OnOff Changed!!!");
            
            if (!hasWindowFocus()) {
            	Log.i(TAG, "=>has no window focus!!");
            	return;
            }

            boolean bIsEnable = IsVTSEnable();
            if (bIsEnable == true) { 
                mEventHandler.requestInit();
            } else if (bIsEnable == false) {
            	mEventHandler.requestTerminate();
            }
        }
    }    
    
    /**
     * True only when both secure settings equal 1; a missing setting reads as 0, so values 1 and 0
     * give false.
     */
    private boolean IsVTSEnable() {
        int VTSEnable = Settings.Secure.getInt(getContentResolver(), "motion_recognization_enable", 0);
        int MUSICEnable = Settings.Secure.getInt(getContentResolver(), "motion_recog_music", 0);
        
        Log.i(TAG, "=> VTSEnable:" +VTSEnable+ ", MUSICEnable:" +MUSICEnable);
        if (VTSEnable == 1 && MUSICEnable == 1) {
        	return true;
        } else {
        	return false;
        }
    }
    
    /**
     * Lets a subclass start or stop the engine directly, without the settings check.
     */
    protected void reqVTSOnOff(boolean fOn) {
    	if (fOn == true) {
    		mEventHandler.requestInit();
    	} else {
    		mEventHandler.requestTerminate();
    	}
    }
    
    /**
     * Lets a subclass keep the engine running through exactly one following requestTerminate, such
     * as the one from onPause or from focus loss.
     */
    protected void setVTSIgnoreOff(boolean fSet) {
    	bVTSIgnoreOff = fSet;
    }
    
	/**
	 * Serializes engine control on the looper of the thread that built the activity; its public
	 * methods turn requests and engine callbacks into messages handled in handleMessage.
	 */
	private class VTSEventHandler extends Handler {
		public VTSEventHandler() {
		}

		public void requestInit() {
			Log.d(TAG, "requestInit()");
			
			// Drops any pending init, so a burst of focus or settings events leads to one init
			// 1000 ms after the last request.
			removeMessages(VTS_REQUEST_INIT);
			Message msg = new Message();
			msg.what = AbstractMotion.VTS_REQUEST_INIT;
			msg.obj = 0;
			
			// The delay gives a terminate that arrives in the meantime the chance to remove this
			// message before the engine is created.
			sendMessageDelayed(msg, 1000);
			bVTSInProcess = true;
			// requestInit()
		}
		
		public void requestTerminate() {
			// Cleared even when the ignore flag consumes this call, so a later INIT_DONE will not
			// start the camera; in that case, though, the engine is not stopped and a queued init
			// still runs.
			bVTSInProcess = false;
			Log.d(TAG, "requestTerminate()");		
			
			if (bVTSIgnoreOff == true) {
				bVTSIgnoreOff = false;
				return;
			}
			
            // Cancels a queued init and asks the engine to stop; releasing it happens later, in
            // the VTS_DETECTION_STOP or error 9 handling, not here.
            removeMessages(VTS_REQUEST_INIT);
            if (VTSEngine != null) {
            	VTSEngine.stopVTS();
            }
            bVTSInProcess = false;
            // requestTerminate()
		}
		
		/**
		 * This method and the five after it wrap one engine callback each in a message with a
		 * matching what and the callback's int in arg1; handleMessage does the actual work on this
		 * looper.
		 */
		public void doneInit() {
			Log.d(TAG, "doneInit()");	
			Message msg = new Message();
			msg.what = AbstractMotion.VTS_INIT_DONE;
			msg.obj = 0;
			
			sendMessage(msg);
			// doneInit()
		}
		
		public void detectionStart(int value) {
			Log.d(TAG, "detectionStart()");	
			Message msg = new Message();
			msg.what = AbstractMotion.VTS_DETECTION_START;
			msg.arg1 = value;
			msg.obj = 0;
		
			sendMessage(msg);
			// detectionStart()
		}	
		
		public void detectionStop() {
			Log.d(TAG, "detectionStop()");
			Message msg = new Message();
			msg.what = AbstractMotion.VTS_DETECTION_STOP;
			msg.obj = 0;
			
			sendMessage(msg);
			// detectionStop()
		}
		
		public void gestureDetected(int value) {
			Log.d(TAG, "gestureDetected()");
			Message msg = new Message();
			msg.what = AbstractMotion.VTS_GESTURE_DETECTED;
			msg.arg1 = value;
			msg.obj = 0;
			sendMessage(msg);
			// gestureDetected()
		}
		
		public void errorDetected(int value) {
			Log.d(TAG, "errorDetected()");
			Message msg = new Message();
			msg.what = VTS_ERROR_DETECTED;
			msg.arg1 = value;	
			msg.obj = 0;
			sendMessage(msg);
			// errorDetected()
		}
		
		public void statusChangeDetected(int value) {
			Log.i(TAG, "statusChangeDetected()");
			Message msg = new Message();
			msg.what = VTS_STATUS_CHANGE_DETECTED;
			msg.arg1 = value;
			sendMessage(msg);
			// statusChangeDetected()
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case AbstractMotion.VTS_INIT_DONE:
					Log.i(TAG, "case VTS_INIT_DONE");
					// Starts the front camera only if no terminate came since the init request and
					// the engine still exists.
					if (bVTSInProcess && VTSEngine != null) {
			            VTSEngine.RegisterPreview(mSurfaceHolder, 0, 0);
			            VTSEngine.StartVTS(FRONT_CAMERA);
			        }
					// case VTS_INIT_DONE : 
					break;
				
				case AbstractMotion.VTS_DETECTION_START:
					Log.i(TAG, "case VTS_DETECTION_START");
					if(bVTSInProcess == true) {
						// arg1 0 is logged as the back camera and any other value as the front
						// camera.
						if (msg.arg1 == 0) {
							Log.i(TAG, "=>BACK_CAMERA_IS_OPENED");
						} else {
							Log.i(TAG, "=>FRONT_CAMERA_IS_OPENED");
						}
						if (VTSEngine != null) {
							// Marks detection as running, so later configuration changes send the
							// orientation again.
							bVTSHasStarted = true;
							VTSEngine.SetOrientation(Surface.ROTATION_0);
						}
					}
					// case VTS_DETECTION_START : 
					break;
					
				case AbstractMotion.VTS_DETECTION_STOP:
					Log.i(TAG, "case VTS_DETECTION_STOP");	
					// The engine has finished stopping, so it is released and dropped; the next
					// VTS_REQUEST_INIT builds a new instance.
					if (VTSEngine != null) {
						VTSEngine.release();	
						VTSEngine = null;
						bVTSHasStarted = false;
					}
					// case VTS_DETECTION_STOP : 
					break;
					
				case AbstractMotion.VTS_GESTURE_DETECTED:
					Log.i(TAG, "case VTS_GESTURE_DETECTED");
					int action = msg.arg1;
					
					// Swap left and right when the display is rotated by 270 degrees
					if(Surface.ROTATION_270 == getWindowManager().getDefaultDisplay().getRotation()) {
						// Example: at ROTATION_270 a raw 0 (left) becomes 1 and is sent as
						// MSG_VTS_RIGHT; codes 2 to 4 are unchanged.
						if(0 == action)
							action = 1;
						else if(1 == action)
							action = 0;
					}
					
					// Only codes 0 to 2 reach the subclass through mHandler; waves 3 and 4 are
					// only logged, and other values are ignored.
					switch(action)
					{
						case 0:		// Left
							Log.i(TAG, "=>Left");
							mHandler.sendEmptyMessage(MSG_VTS_LEFT);
							break;
						case 1:		// Right
							Log.i(TAG, "=>Right");
							mHandler.sendEmptyMessage(MSG_VTS_RIGHT);
							break;
						case 2:		// Cover
							Log.i(TAG, "=>Cover");
							mHandler.sendEmptyMessage(MSG_VTS_COVER);
							break;
						case 3:
							Log.i(TAG, "=>Wave Left->Right");	
							break;
						case 4:
							Log.i(TAG, "=>Wave Right->Left");					
							break;	
					}
					// case VTS_GESTURE_DETECTED : 
					break;				
					
				case AbstractMotion.VTS_ERROR_DETECTED:
					Log.i(TAG, "case VTS_ERROR_DETECTED");
					// Error codes are only logged, except 9, which also releases the engine the
					// same way VTS_DETECTION_STOP does.
					switch (msg.arg1) {
						case 0:
							Log.i(TAG, "=>ERR_PERMISSON_DENIED");
							break;
						case 1:
							Log.i(TAG, "=>ERR_CAM_INIT");
							break;
						case 2:
							Log.i(TAG, "=>ERR_CREATE_EYECAN_MODULE");
							break;	
						case 3:
							Log.i(TAG, "=>ERR_CAM_ON");
							break;
						case 4:
							Log.i(TAG, "=>ERR_CAM_OFF");
							break;
						case 5:
							Log.i(TAG, "=>ERR_FRAME");
							break;
						case 6:
							Log.i(TAG, "=>ERR_CAMERA_IN_USE");
							break;
						case 7:
							Log.i(TAG, "=>ERR_START");
							break;
						case 8:
							Log.i(TAG, "=>ERR_STOP");
							break;
						case 9:
							Log.i(TAG, "=>ERR_ALREADY_STOPPED");
							if (VTSEngine != null) {
								VTSEngine.release();	
								VTSEngine = null;
								bVTSHasStarted = false;
							}
							break;
						default:
							break;
						// switch (msg.arg1)			
					}
					// case VTS_ERROR_DETECTED : 
					break;	
					
				case AbstractMotion.VTS_STATUS_CHANGE_DETECTED:	
					Log.i(TAG, "case VTS_STATUS_CHANGE_DETECTED");
					// Status codes are only logged; unknown values are logged with their raw
					// number.
					switch (msg.arg1) {
						case 0:				// Start
							Log.i(TAG, "=>STATUS_START");
							break;
						case 1:			// Stop
							Log.i(TAG, "=>STATUS_STOP");
							break;
						
						case 2:
							Log.i(TAG, "=>STATUS_STABEL");
							break;
							
						case 3:
							Log.i(TAG, "=>STATUS_NOT_STABLE");
							break;
							
						default:
							Log.i(TAG, "=>msg.arg1:" +msg.arg1);
							break;
					}
					// case VTS_STATUS_CHANGE_DETECTED : 
					break;
					
				case VTS_REQUEST_INIT : 
					Log.i(TAG, "case VTS_REQUEST_INIT");
					// The engine is created by reflection only when none exists, and the break
					// inside try skips the second listener registration. When an engine already
					// exists, only its listeners are set again and Init is not called.
					if (VTSEngine == null) {
						try {
							Class<?> VTSAPIInterfaceClass = Class.forName(SKY_MOTION_CLASS_NAME);
							VTSEngine = (VTSAPIInterface)VTSAPIInterfaceClass.newInstance();
							// Listeners are set before Init, so its OnInitDone callback has a
							// target that posts VTS_INIT_DONE.
							SetOnVTSEventListener();
							VTSEngine.Init(AbstractMotion.this);
							bVTSHasStarted = false;
							break;
						} catch (ClassNotFoundException ex) {
							Log.e(TAG, "=>android.vts.motion.VTSAPIcould not be loaded");
							throw new RuntimeException(SKY_MOTION_CLASS_NAME + "could not be loaded", ex);
						} catch (InstantiationException ex) {
							Log.e(TAG, "=>android.vts.motion.VTSAPIcould not be instantiated");
							throw new RuntimeException(SKY_MOTION_CLASS_NAME + "could not be instantiated", ex);
						} catch (IllegalAccessException ex) {
							Log.e(TAG, "=>android.vts.motion.VTSAPIillegal Access");
							throw new RuntimeException(SKY_MOTION_CLASS_NAME + "illegal Access", ex);
						}		
					}
					SetOnVTSEventListener();
						// case VTS_REQUEST_INIT : 
					break;
				case VTS_REQUEST_TERMINATE :
					Log.i(TAG, "case VTS_REQUEST_TERMINATE");
		            // Stops the engine without the flag handling that requestTerminate does.
		            if (VTSEngine != null) {
		            	VTSEngine.stopVTS();		            	
		            }
					break;
				default: 
					break;
			} // switch (msg.what)
		} // handleMessage
	} // class VTSEventHandler
	/**
	 * Initialised during construction like mHandler, so it exists before any lifecycle callback or
	 * listener uses it.
	 */
	private final VTSEventHandler mEventHandler = new VTSEventHandler();
	
	/**
	 * Called from mHandler on the main looper after a gesture is mapped, with left and right
	 * already swapped for 270 degree rotation.
	 */
	protected abstract void VTS_Left();
	protected abstract void VTS_Right();
	protected abstract void VTS_Cover();
}
