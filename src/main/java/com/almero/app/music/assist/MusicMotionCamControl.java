/*
 * Turns hand gestures seen by the front camera into music player commands. setEnable checks two
 * secure settings and whether the camera is busy, then asks the inner VTSEventHandler to load the
 * engine class by reflection after a one-second delay. Engine callbacks are reposted as messages
 * on that handler, so engine state changes run on the handler's thread in order: init done
 * registers the preview and starts the front camera, and each gesture becomes a delayed message on
 * mHandler, which calls the listener. The engine and its three flags are static, so every instance
 * shares them.
 */
package com.almero.app.music.assist;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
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
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.utils.CameraUtils;

/**
 * Music Motion Recognition including MM-VTS Interface 
 * 
 * MUSIC MM-VTS settings and event handling
 */

public class MusicMotionCamControl implements MusicMotionInterface {
	private static final String		TAG = "MusicMotioncamControl";
	private static final String   	SKY_MOTION_CLASS_NAME = "android.vts.motion.VTSAPI";
	private static final int 		MSG_VTS_COVER = 21;
	private static final int 		MSG_VTS_LEFT	= 22;
	private static final int 		MSG_VTS_RIGHT	= 23;
	
	private static final int 		TERMINATE = 1;
	private static final int 		FRONT_CAMERA = 1;
	
	/**
	 * Shared by all instances; set by VTS_REQUEST_INIT and set back to null after release on
	 * terminate, detection stop or a stop-type error.
	 */
	private static VTSAPIInterface 	VTSEngine				= null;
	private static boolean 			bVTSHasStarted 		= false;
	/**
	 * Set as soon as init is requested, before the delayed init runs; INIT_DONE and
	 * DETECTION_START only act while it is true, and requestTerminate does nothing unless it is
	 * true.
	 */
	private static boolean 			bVTSInProcess 		= false;
	/**
	 * One-shot skip: when true, the next requestTerminate clears it and leaves the engine running
	 * instead of shutting it down.
	 */
	private static boolean 			bVTSIgnoreOff 		= false;
	
	private SurfaceHolder mSurfaceHolder;
	private Context 		mContext;
	private MusicMotionListener 	mListener;
	private MotionRecogObserver 	mMotionRecogObserver = null;
	
	// camera
	private final VTSEventHandler	mEventHandler = new VTSEventHandler();
	/**
	 * Codes for messages that carry engine callbacks onto mEventHandler; they never reach
	 * mHandler, which uses the separate MSG_VTS_* codes.
	 */
	private static final int 		VTS_INIT_DONE = 0;
	private static final int 		VTS_DETECTION_START = 1;
	private static final int 		VTS_GESTURE_DETECTED = 2;
	private static final int 		VTS_DETECTION_STOP = 3;
	private static final int 		VTS_ERROR_DETECTED = 4;
	private static final int 		VTS_STATUS_CHANGE_DETECTED = 5;
	
	/**
	 * Request codes handled by mEventHandler; only VTS_REQUEST_INIT is posted here, by requestInit
	 * with a delay.
	 */
	private static final int VTS_REQUEST_INIT = 10;
	private static final int VTS_REQUEST_TERMINATE = 11;
	
	public MusicMotionCamControl(Context context, MusicMotionListener listener) {
		mContext 	= context;
		mListener 	= listener;
	}	
	
	/**
	 * With bSet true but either setting off, neither branch runs, so a running engine is not
	 * stopped. Model A930 is exempt from the camera-busy check and goes straight to init.
	 */
	public void setEnable(boolean bSet) {
		if (bSet && isMotionSettingEnable()) {			
			if(CameraUtils.isWorking() &&
				ModelInfo.getModelInfo().mModelID != ModelInfo.ModelType.MODEL_A930) {
				Log.d(TAG, "=>gesture action is not working on camera");
				Toast.makeText(mContext, R.string.gesture_action_notworkingOnCamera, Toast.LENGTH_LONG).show();
			} else {
				mEventHandler.requestInit();
			}
		}else if(!bSet){
			mEventHandler.requestTerminate();
		}
	}	
	
    /**
     * The same observer object is kept across unregister and register calls. It is given a Handler
     * made on the calling thread, so onChange runs on that thread's looper.
     */
    public void setSettingObserver(boolean bSet) {
        if (bSet) {
            if (mMotionRecogObserver == null) {
                mMotionRecogObserver = new MotionRecogObserver(new Handler());
            }
            final Uri MOTION_RECOG_ENABLE_URI = Settings.Secure.getUriFor("motion_recognization_enable");
            // Only the main recognition setting is watched; a change to the music-specific setting
            // alone does not trigger onChange.
            mContext.getContentResolver().registerContentObserver(MOTION_RECOG_ENABLE_URI, false, mMotionRecogObserver);
        }else{
            if (mMotionRecogObserver != null) {
                mContext.getContentResolver().unregisterContentObserver(mMotionRecogObserver);
            }
        }
    }
	
	/**
	 * The stored holder is passed to the engine at VTS_INIT_DONE, so this must be called before
	 * init completes.
	 */
	public void setSerfaceView(SurfaceView view4Cam) {
		mSurfaceHolder = view4Cam.getHolder();
	}
	public void updateOrientation() {
		if (VTSEngine != null) {
		}
	}
	public void setVTSIgnoreOff(boolean fSet) {
		bVTSIgnoreOff = fSet;
	}
	
	@SuppressWarnings("unused")
    private boolean isMotionSettingEnable() {
		// Missing settings read as 0; motion is enabled only when both values are exactly 1.
		int VTSEnable 		= Settings.Secure.getInt(mContext.getContentResolver(), "motion_recognization_enable",0);
		int MUSICEnable 	= Settings.Secure.getInt(mContext.getContentResolver(), "motion_recog_music",0);
		Log.i(TAG,"=> VTSEnable:" + VTSEnable + ", MUSICEnable:" + MUSICEnable);
		if(VTSEnable == 1 && MUSICEnable == 1){
		    return true;
		}else{
		    return false;
		}
	}
	
	/**
	 * Each engine callback is turned into a message on mEventHandler rather than acting directly,
	 * so callbacks arriving from the engine's own thread are handled one at a time on the handler
	 * thread. Called on every VTS_REQUEST_INIT, including when the engine already exists.
	 */
	private void SetOnVTSEventListener() {
		Log.i(TAG,"SetOnVTSEventListener()");
		VTSEngine.SetOnInitDoneListener(new OnInitDoneListener() {
			public void OnInitDone() {
				if(mEventHandler != null) {
					mEventHandler.doneInit();
				}
			}
		});
		VTSEngine.SetOnDetectionStartListener(new OnDetectionStartListener() {
			public void OnDetectionStart(int result) {
				if(mEventHandler != null) {
					mEventHandler.detectionStart(result);
				}
			}
		});
		VTSEngine.SetOnDetectionStopListener(new OnDetectionStopListener() {
			public void OnDetectionStop() {
				if(mEventHandler != null) {
					mEventHandler.detectionStop();
				}
			}
		});
		VTSEngine.SetOnGestureDetectedListener(new OnGestureDetectedListener() {
			public void OnGestureDetected(int result) {
				if(mEventHandler != null) {
					mEventHandler.gestureDetected(result);
				}
			}
		});
		VTSEngine.SetOnErrorDetectedListener(new OnErrorDetectedListener() {
			public void OnErrorDetected(int result) {
				if(mEventHandler != null) {
					mEventHandler.errorDetected(result);
				}
			}
		});
		VTSEngine.SetOnStatusChangeDetectedListener(new OnStatusChangeDetectedListener() {
			public void OnStatusChangeDetected(int result) {
				if(mEventHandler != null) {
					mEventHandler.statusChangeDetected(result);
				}
			}
		});
	}
    private class VTSEventHandler extends Handler {
        @Override
    	public void handleMessage(Message msg) {
            switch(msg.what) {
            case VTS_INIT_DONE:
                Log.i(TAG,"case VTS_INIT_DONE");
                
                // Skips startup when requestTerminate ran between the init request and this
                // callback.
                if(bVTSInProcess) {
                    if(VTSEngine != null) {
                        VTSEngine.RegisterPreview(mSurfaceHolder, 0, 0);
                        VTSEngine.StartVTS(FRONT_CAMERA);
                    }
                }
                
                break;
                
            case VTS_DETECTION_START:
                Log.i(TAG,"case VTS_DETECTION_START");
                if(bVTSInProcess) {
                    // arg1 0 is logged as the back camera and any other value as the front camera.
                    if(msg.arg1 == 0) {
                        Log.i(TAG,"=>BACK_CAMERA_IS_OPENED");
                    }else{
                        Log.i(TAG,"=>FRONT_CAMERA_IS_OPENED");
                    }
                    if(VTSEngine !=null) {
                        bVTSHasStarted=true;
                    }
                }
                break;
                
            case VTS_DETECTION_STOP:
                Log.i(TAG,"case VTS_DETECTION_STOP");
                // After the engine reports that detection stopped, it is released and dropped, so
                // the next enable builds a new one.
                if(VTSEngine != null){
                    VTSEngine.release();
                    VTSEngine = null;
                    bVTSHasStarted=false;  
                    
                }
                break;
                
            case VTS_GESTURE_DETECTED:
                Log.i(TAG,"case VTS_GESTURE_DETECTED");
                
                int action = msg.arg1;
                // The context must be an Activity here and in MotionRecogObserver, or the cast
                // throws ClassCastException.
                int rotation = ((Activity)mContext).getWindowManager().getDefaultDisplay().getRotation();

                // 3 is Surface.ROTATION_270. At that rotation left and right are swapped and cover
                // is left unchanged, e.g. raw action 0 becomes 1 and is sent as MSG_VTS_RIGHT.
                if (3 == rotation) {
                	// Left <---> Right change
                	// Camera cover do not move.
                    if (action == 0)
                    	action = 1;
                    else if (action == 1)
                    	action = 0;
                }
                
                // Left and right reach the listener after 100 ms and cover after 500 ms. Codes 3
                // and 4 (waves) are only logged.
                switch(action) {
                case 0:
                    Log.i(TAG,"=>Left");
                    mHandler.sendEmptyMessageDelayed(MSG_VTS_LEFT, 100);                            
                    break;

                case 1:
                    Log.i(TAG,"=>Right");
                    mHandler.sendEmptyMessageDelayed(MSG_VTS_RIGHT, 100);                            
                    break;

                case 2:
                    Log.i(TAG,"=>Cover");
                    mHandler.sendEmptyMessageDelayed(MSG_VTS_COVER, 500);
                    break;

                case 3:
                    Log.i(TAG,"=>Wave Left->Right");
                    break;

                case 4:
                    Log.i(TAG,"=>Wave Right->Left");
                    break;

                default:
                    break;
                }
                break;
                
            case VTS_ERROR_DETECTED:
                Log.i(TAG,"case VTS_ERROR_DETECTED");
                
                // The two branches read the same error number differently, e.g. 7 means an init
                // error in the first and a start error in the second. In the first, 0, 6, 7 and 8
                // call requestTerminate; in the second, only 6 does.
                if (ModelInfo.isCamMotion21()) {
                    switch(msg.arg1) {
                    case 0:
                        Log.i(TAG,"=>ERR_CAM_OPEN");
                        requestTerminate();
                        break;
                        
                    case 6:
                        Log.i(TAG,"=>ERR_CAMERA_IN_USE");
                        Toast.makeText(mContext, R.string.gesture_action_notworkingOnCamera, Toast.LENGTH_LONG).show();
                        requestTerminate();
                        break;
                
                    case 7:
                        Log.i(TAG,"=>ERR_INIT");
                        requestTerminate();
                        break;
                        
                    case 8:
                        Log.i(TAG,"=>ERR_START");
                        requestTerminate();
                        break;
                        
                    // Releases the engine directly without going through requestTerminate, so
                    // bVTSInProcess stays as it was.
                    case 9:
                        Log.i(TAG,"=>ERR_STOP");
                        if(VTSEngine != null){
                            VTSEngine.release();
                            VTSEngine = null;
                            bVTSHasStarted=false;  
                        }
                        break;
                    default:
                        Log.i(TAG,"=>undefined error:"+msg.arg1);
                        break;
                        
                }
                }else{
                    switch(msg.arg1) {
                    case 0:
                        Log.i(TAG,"=>ERR_PERMISSON_DENIED");
                        break;
                        
                    case 1:
                        Log.i(TAG,"=>ERR_CAM_INIT");
                        break;
                        
                    case 2:
                        Log.i(TAG,"=>ERR_CREATE_EYECAN_MODULE");
                        break;
                        
                    case 3:
                        Log.i(TAG,"=>ERR_CAM_ON");
                        break;
                        
                    case 4:
                        Log.i(TAG,"=>ERR_CAM_OFF");
                        break;
                        
                    case 5:
                        Log.i(TAG,"=>ERR_FRAME");
                        break;
                        
                    case 6:
                        Log.i(TAG,"=>ERR_CAMERA_IN_USE");
                        Toast.makeText(mContext, R.string.gesture_action_notworkingOnCamera, Toast.LENGTH_LONG).show();
                        requestTerminate();
                        break;
                        
                    case 7:
                        Log.i(TAG,"=>ERR_START");
                        break;
                        
                    case 8:
                        Log.i(TAG,"=>ERR_STOP");
                        break;
                    case 9:
                        Log.i(TAG,"=>ERR_ALREADY_STOPPED");
                        if(VTSEngine != null){
                            VTSEngine.release();
                            VTSEngine = null;
                            bVTSHasStarted=false;  
                        }
                    default:
                        break;
                    }
                }
                break;
            case VTS_STATUS_CHANGE_DETECTED:
                Log.i(TAG,"case VTS_STATUS_CHANGE_DETECTED");
                
                switch(msg.arg1) {
                case 0:
                    Log.i(TAG,"=>STATUS_START");
                    break;

                case 1:
                    Log.i(TAG,"=>STATUS_STOP");
                    break;

                case 2:
                    Log.i(TAG,"=>STATUS_STABEL");
                    break;

                case 3:
                    Log.i(TAG,"=>STATUS_NOT_STABLE");
                    break;

                default:
                    Log.i(TAG,"=>msg.arg1:"+msg.arg1);
                    break;
                }
                break;
                
            case VTS_REQUEST_INIT:
                Log.i(TAG,"case VTS_REQUEST_INIT");
                
                // On success the break inside the try leaves the switch, so the
                // SetOnVTSEventListener call below only runs when an engine already existed.
                // Reflection failures are rethrown as RuntimeException on the handler thread.
                if(VTSEngine == null) {
                    try {
                        Class<?> VTSAPIInterfaceClass=Class.forName(SKY_MOTION_CLASS_NAME);
                        VTSEngine=(VTSAPIInterface)VTSAPIInterfaceClass.newInstance();
                        SetOnVTSEventListener();
                        VTSEngine.Init(mContext);
                        bVTSHasStarted=false;                           
                        break;
                    }catch (ClassNotFoundException ex) { 
                        Log.e(TAG,"=>android.vts.motion.VTSAPIcould not be loaded");
                        throw new RuntimeException(SKY_MOTION_CLASS_NAME + "could not be loaded", ex);
                    }catch (InstantiationException ex) {
                        Log.e(TAG,"=>android.vts.motion.VTSAPIcould not be instantiated");
                        throw new RuntimeException(SKY_MOTION_CLASS_NAME + "could not be instantiated", ex);
                    }catch (IllegalAccessException ex) {
                        Log.e(TAG,"=>android.vts.motion.VTSAPIillegal Access");
                        throw new RuntimeException(SKY_MOTION_CLASS_NAME + "illegal Access", ex);
                    }
                }
                SetOnVTSEventListener();
                    
                break;
                
            case VTS_REQUEST_TERMINATE:
                Log.i(TAG,"case VTS_REQUEST_TERMINATE");

                // Only stops detection; the engine is released later when the VTS_DETECTION_STOP
                // callback arrives.
                if(VTSEngine != null){
                    VTSEngine.stopVTS();
                }
                
                break;
            default:
                break;
            }
        }
       /**
        * Dropping any pending init first means repeated calls within one second lead to a single
        * init. The flag is set at once so a requestTerminate during the delay can cancel the
        * pending message.
        */
       public void requestInit() {	
            Log.d(TAG,"requestInit()");
            
            // remove remain messages
            removeMessages(VTS_REQUEST_INIT);
            Message msg = new Message();
            msg.what = VTS_REQUEST_INIT;
            msg.obj = Integer.valueOf(0);
            sendMessageDelayed(msg, 1000);
            bVTSInProcess = true;
        }

        /**
         * Runs on the caller's thread rather than through a message: pending init is removed, then
         * the engine is stopped, released and set to null.
         */
        public void requestTerminate() {
            if(bVTSInProcess){
                Log.d(TAG, "requestTerminate()");
                if (bVTSIgnoreOff) {
                    bVTSIgnoreOff = false;
                } else {
                    // remove remain messages
                    removeMessages(VTS_REQUEST_INIT);
                    if(VTSEngine != null){
                        VTSEngine.stopVTS();
                        VTSEngine.release();
                        VTSEngine = null;
                    }
                    bVTSInProcess = false;
                }
            }
        }

        /**
         * This and the following methods wrap each engine callback in a message for handleMessage,
         * with arg1 carrying the engine's result code where one is given.
         */
        public void doneInit() {
            Message msg = new Message();
            msg.what = VTS_INIT_DONE;
            msg.obj = Integer.valueOf(0);
            sendMessage(msg);
        }

        public void detectionStart(int result) {
            Message msg = new Message();
            msg.what = VTS_DETECTION_START;
            msg.arg1 = result;
            msg.obj = Integer.valueOf(0);
            sendMessage(msg);
        }

        public void detectionStop() {
            Message msg = new Message();
            msg.what = VTS_DETECTION_STOP;
            msg.obj = Integer.valueOf(0);
            sendMessage(msg);
        }

        public void gestureDetected(int result) {
            Message msg = new Message();
            msg.what = VTS_GESTURE_DETECTED;
            msg.arg1  = result;
            msg.obj = Integer.valueOf(0);
            sendMessage(msg);
        }

        public void errorDetected(int result) {
            Message msg = new Message();
            msg.what = VTS_ERROR_DETECTED;
            msg.arg1  = result;
            msg.obj = Integer.valueOf(0);
            sendMessage(msg);
        }

        public void statusChangeDetected(int result) {
            Message msg = new Message();
            msg.what = VTS_STATUS_CHANGE_DETECTED;
            msg.arg1  = result;
            sendMessage(msg);                
        }        
    }
    
    /**
     * Receives the gesture messages posted from VTS_GESTURE_DETECTED and calls the matching
     * listener method; with no listener, every message is dropped.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) 
        {
            if(mListener == null)
            {
                return;
            }
            switch(msg.what)
            {
                case TERMINATE:
                    Toast.makeText(mContext, "비 정상적 종료", TERMINATE);
                    break;
                case MSG_VTS_COVER:
                    mListener.onCover();
                    break;
                case MSG_VTS_LEFT:
                    mListener.onMoveToLeft();
                    break;
                case MSG_VTS_RIGHT:
                    mListener.onMoveToRight();
                    break;
            }            
        }
    };    
    
    /**
     * Re-applies the settings when the watched secure setting changes, routing through setEnable
     * so the camera-busy check is kept.
     */
    private class MotionRecogObserver extends ContentObserver{
        public MotionRecogObserver(Handler handler) {
            super(handler);
        }
        
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            
            Log.d(TAG, "MotionRecogObserver:onChange()");
            
            Activity activity = (Activity)mContext;
            // Changes are ignored while the activity lacks window focus, so the engine is not
            // started or stopped in the background.
            if (activity.hasWindowFocus()) {
              if (isMotionSettingEnable()) {
                  setEnable(true);
              }else{
                  setEnable(false);
              }
            }
        }
    };
}
