/*
 * Wraps a native rights-object library behind a process-wide singleton that checks whether an odf
 * music file may be played and, when its rights must be renewed, fetches and installs them on a
 * background thread. libraryLoad must run first to create and initialise the handle. verify or
 * checkRO then record the check result in shared flags that callers poll. setROUpdateMode supplies
 * the Context that the update path needs for preferences and the phone number. updateRO starts the
 * install loop, whose outcome reaches the registered listener through a Handler as an updated or
 * failed callback.
 */
package com.almero.app.music.drm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.almero.app.music.R;
import com.almero.app.music.utils.ContentUtils;
import com.almero.app.music.utils.Log;

public class MusicDrm implements MusicDrmInterface{
	
	/**
	 * Created eagerly at class load, and getInstance returns this one object, so every caller of
	 * getInstance shares the flags below.
	 */
	private static MusicDrm m_MusicDrm = new MusicDrm();  
	private static final String TAG = "MusicDrm";
	
	/**
	 * These message codes are used only between resultProcessforDRM and ListenersHandler: UPDATED
	 * is posted on success and FAILED otherwise.
	 */
	private static final int UPDATED = 0x44;
	private static final int FAILED = 0x45;
	
	/**
	 * These are the return values of checkRO.
	 */
	public static final int DRM_CHECK_RETURN_OK = 0;
	public static final int DRM_CHECK_RETURN_FAIL = 1;
	public static final int DRM_CHECK_RETURN_RO = 2;
	
	/**
	 * getDRMServer reads the server index from this preference file and key.
	 */
	private final String DRM_SERVER_IDX = "DrmServerIndex";
	private final String DRM_PREFERENCE = "DrmServerPreference";
	private final String ODF_EXTENTION = "odf";
	

	private Context mContext;
	private LGUDRMInterface mDrmHandle;
	/**
	 * Set by setROUpdateMode, and required, together with mNeedToRoUpdate, for isAvailableROUpdate
	 * to return true.
	 */
	private boolean mROUpdateMode;
	private boolean mIgnoreErrorPopUp;
	/**
	 * Set by verify when the check returns -2, and cleared by resetRoUpdate, updateRO and the next
	 * verify or libraryLoad.
	 */
	private boolean mNeedToRoUpdate;
	private boolean mRoVerifyFailed;
	/**
	 * Set by forceToStop; the install thread checks it after fetching the HTML and returns without
	 * installing or notifying the listener.
	 */
	private boolean mForceToStop;
	private int mErrorCode;
	
	private String mDrmPath;
	private LGUDRMClient mClient;
	private final LGUDRMClient.Operation mOperation = new LGUDRMClient.Operation();
	/**
	 * Indexed by the stored server index, which getDRMServer clamps to 0..2 so this lookup stays
	 * in bounds.
	 */
	private final String[] SERVER_NAME = { "MusicOn Server", "Test Server", "Tally Server" };
	/**
	 * Caps the install loop at five checks.
	 */
	private final int MAX_CHECK_COUNT = 5;
	/**
	 * Set by libraryLoad and cleared by the first -8 or -9 failure, so only that failure reports
	 * DrmMusicFirst and asks the listener to finish.
	 */
	private boolean mFirstDRMContents = false;
	
	private OnDrmProcessListener mListener;
    private Handler mListenersHandler;

	public MusicDrm(){
		mDrmHandle = null;
		// The no-argument Handler binds to the Looper of the thread that creates it, so callbacks
		// run on the thread that first loads MusicDrm.
		mListenersHandler = new ListenersHandler();
	}
	
	public static MusicDrm getInstance(){
		return m_MusicDrm;
	}
	
    /**
     * Returns the stored index, or 0 when there is no Context, no stored value, or a value outside
     * 0..2; a stored 5, for example, becomes 0.
     */
    private int getDRMServer() { 
    	int drm_server_idx = 0; 
    	
    	if (mContext != null) { 
			SharedPreferences settings = mContext.getSharedPreferences(DRM_PREFERENCE, 0); 
			if (settings != null) { 
				drm_server_idx = settings.getInt(DRM_SERVER_IDX, 0); 
				if (drm_server_idx < 0 || drm_server_idx > 2) 
					drm_server_idx = 0; 
			}
        	Log.d(TAG, "Current DRM_SERVER : " + SERVER_NAME[drm_server_idx]);
    	} 
    	 
    	return drm_server_idx; 
    }	
    
    /**
     * Uses mContext, which is set only by setROUpdateMode(context, true).
     */
    private String getTelephoneMinNum() {
    	
    	TelephonyManager telephoneManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
    	
    	return  telephoneManager.getLine1Number();
    }
	
    /**
     * Runs the rights-object install on a new thread so the server request does not block the
     * caller; the final result goes to resultProcessforDRM unless forceToStop ends the run early.
     */
    private void installROforDRM()
    {
    	Log.d(TAG, "installROforDRM()");
    	// Cleared before the thread starts so that a stop request left from an earlier run does
    	// not cancel this one.
    	mForceToStop = false;
    	new Thread()
    	{
    		@Override
    		public void run() 
    		{
    			synchronized(this) 
				{
                    super.run();
                    // short delay before querying the rights object
                    try {
                    	sleep(500);
                    } catch (InterruptedException e) {};
                    
                    StringBuffer cid = new StringBuffer("");
                    StringBuffer roid = new StringBuffer("");
                    StringBuffer devid = new StringBuffer("");
                    String html_str;
                    int ret = -1;
                    int drm_server_idx = getDRMServer();
                    LGUDRMClient.Operation operation = mOperation;
                    
                    mClient = new LGUDRMClient();
                    boolean installRO = false;
                    int server_check = 0;
                    
                    // Each pass asks the library whether rights are present for mDrmPath;
                    // ERROR_NONE or -1 ends the loop, and any other result triggers a fetch and
                    // install. The sixth pass breaks out, so at most five checks run, and ret
                    // keeps the last result.
                    while (installRO == false) {
                        ret = -1;
                        // Empties the buffers so that each pass starts the library call with empty
                        // out-parameters.
                        cid.delete(0, cid.length());
                        roid.delete(0, roid.length());
                        devid.delete(0, devid.length());

                        if (++server_check > MAX_CHECK_COUNT)
                            break;

                        ret = mDrmHandle.DRMCheckROnGetInfo(mDrmPath, cid, devid, roid);
                                                    
                        if (ret == LGUDRMInterface.ERROR_NONE) {
                            Log.d(TAG, "=>ret : LGUDRMInterface.ERROR_NONE");
                            break;
                        }
                        
                        if (ret == -1) {
                            Log.d(TAG, "=>ret : LGUDRMInterface.ERROR_CID_FAIL");
                            break;
                        }
                        
                        try {
                            // get installRO html strings
                            mClient.SetDRMInfo(drm_server_idx);
                            html_str = mClient.GetHTML(
                            						drm_server_idx,
                            						operation,
                            						getTelephoneMinNum(),
                                                    cid.toString(),
                                                    devid.toString(),
                                                    roid.toString()
                                                    );
                            
                            if(mForceToStop){
                            	
                            	mForceToStop = false;
                                return;
                            }
                            
                            ret = mDrmHandle.DRMInstallRO(html_str);
                            if (ret != LGUDRMInterface.ERROR_NONE) {
                                Log.d(TAG, "=>[LGU+_DRM] MusicPlaybackActivity::DRMInstallRO Fail !!! ret : "+ret);
                                // -7 and -6 retry on the next pass, while any other install error
                                // sets installRO and ends the loop with that code. A successful
                                // install leaves installRO false, so the next pass re-checks the
                                // rights.
                                if (ret == -7  ||
				ret == -6)
				    continue;
                                else
                                    installRO = true;
                            }
                        } catch (Exception e) {
                            // An exception from the request or the install is only logged, and the
                            // loop tries again within MAX_CHECK_COUNT.
                            Log.d(TAG, "=>Exception.... <InstallRO>");
                        }
                    }
                    mRoVerifyFailed=false;
                    resultProcessforDRM(ret, false);
                    
                    return;
				}
			}
    	}.start();
    }
	
    /**
     * Turns a library result into a message for mListener and posts it to mListenersHandler, so
     * the callback runs on the handler's thread; nothing is sent when no listener is set. On
     * failure, arg1 carries a string resource id and arg2 is 1 when the listener should finish.
     */
    private void resultProcessforDRM(int ret, boolean isDcancel)
    {
    	Log.d(TAG, "resultProcessforDRM()");

		if (mListener != null) {
			Message msg;						
	        if(ret == LGUDRMInterface.ERROR_NONE){
	        	Log.d(TAG, "=>[LGU+_DRM] RO Install OK!! -> continuePlayforDRM()");	       
	        	// The listener travels as msg.obj, so the static handler needs no reference back
	        	// to this instance.
	        	msg =  mListenersHandler.obtainMessage(UPDATED, mListener);
		    	
		    	// Clears the library-wide flag that IsCheckCleanRO reports.
		    	LGUDRMInterface.ERROR_CLEANUP_RO =false;
	        }
	        else{
	        	Log.d(TAG, "=>[LGU+_DRM] RO Install Fail!!");
	        	msg =  mListenersHandler.obtainMessage(FAILED, mListener);
	        	int strId = R.string.DrmCertifyNotValid;
	        	int is_finish = 0; 
	        	
	        	// The tests run in order; -6 gives DrmRoInstallFail, for example. -8 or -9 give
	        	// DrmMusicFirst only while mFirstDRMContents is set, and otherwise keep the
	        	// default DrmCertifyNotValid.
	        	if(ret == -7)
	        		strId = R.string.DrmConnectServerFail;
	        	else if(ret == -6)
	        		strId = R.string.DrmRoInstallFail;
	        	else if(ret == -1)
	        		strId = R.string.DRMError_Invalid_Allowable_Service;
	        	else if((ret == -8 || ret == -9) && mFirstDRMContents == true)
	        		strId = R.string.DrmMusicFirst;
	        	
	        	
		    	// Only the first -8 or -9 failure after libraryLoad sets is_finish to 1, and
		    	// clearing the flag makes later ones report DrmCertifyNotValid with is_finish 0.
		    	if(ret != -7 && ret != -6 && ret != -1 && (ret == -8 || ret == -9) && mFirstDRMContents == true) {		    		
		    		is_finish = 1;
		    		mFirstDRMContents = false;
		    	}

	        	msg.arg1 = strId;
	        	msg.arg2 = is_finish;
	        }   
			if (msg != null)
                Message.obtain(msg).sendToTarget();
		}				

		      
    }
    
	public boolean IsLibraryLoaded() {
		return mDrmHandle != null;
	}
	
    /**
     * Returns false whenever the library is not loaded, whatever flag verify left behind.
     */
    public boolean IsNeedToRoUpdate() {
    	if (mDrmHandle == null) return false;
    	return mNeedToRoUpdate;
    }
    public void resetRoUpdate() {
    	mNeedToRoUpdate=false;
    }
    public boolean isROVerifyFailed() {
    	return mRoVerifyFailed;
    }
    public boolean isAvailableROUpdate() {
    	if (mROUpdateMode == false || mNeedToRoUpdate == false) return false;
    	return true;
    }
    public int getErrorCode() {
    	return mErrorCode;
    }
	/**
	 * Creates and initialises the handle only when none exists; a failed DRMInit or an exception
	 * leaves it null, so IsLibraryLoaded reports false. The two flag resets run on every call.
	 */
	public void libraryLoad() {
		if (mDrmHandle == null) {
			mDrmHandle = new LGUDRMInterface(); 
			try {
				int drm_result = mDrmHandle.DRMInit();
				if (drm_result != LGUDRMInterface.ERROR_NONE) {
					mDrmHandle = null;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				mDrmHandle = null;
			}
		}
		mNeedToRoUpdate = false;
		mFirstDRMContents = true;
	}
	/**
	 * Drops the handle so that the next libraryLoad creates and initialises a new one.
	 */
	public void libraryUnload() {
		Log.d(TAG, "libraryUnload()");
		if (mDrmHandle != null) {
			mDrmHandle.DRMDestroy();
			mDrmHandle = null; 
		}
	}
	
	/**
	 * Keeps the Context only in update mode; turning the mode off drops the Context that
	 * getDRMServer and getTelephoneMinNum rely on.
	 */
	public void setROUpdateMode(Context context, boolean fSet) {
		if (fSet) {
			mContext = context;
			mROUpdateMode = true;
		}
		else{
			mContext = null;
			mROUpdateMode = false;
		}
	}
	public void setIgnoreErrorPopup(boolean fSet) {
		mIgnoreErrorPopUp = fSet;
	}
	public boolean isIgnoreErrorPopup() {
		return mIgnoreErrorPopUp;
	}
	/**
	 * Does nothing without a loaded library; otherwise it clears the pending-update flag and
	 * starts the install for the path stored by the last verify.
	 */
	public void updateRO() {
		Log.d(TAG, "updateRO()");
		if (mDrmHandle != null) {
			mNeedToRoUpdate = false;
			installROforDRM();
		}
	}
	/**
	 * Resets all result state first, so a rejected path leaves mDrmPath null and reports neither
	 * failure nor update. Only non-empty paths that ContentUtils accepts as odf reach the library.
	 */
	public void verify(String drmPath){

		mNeedToRoUpdate = false;
		mRoVerifyFailed = false;
		mErrorCode = 0;
		mDrmPath = null;
		
		// ODF 파일 확장자 확인
		if(drmPath == null ||
				drmPath.equals("") ||
				! ContentUtils.checkFileType(drmPath, ODF_EXTENTION) )
		{
			return;
		}
		
		if (mDrmHandle == null) {
			Log.d(TAG, "mDrmHandle is null!!");
			return;
		}
		
		mDrmPath = drmPath;
	
		int drm_result;
		Log.d(TAG, "verify("+mDrmPath+")");
		try {
			drm_result = mDrmHandle.DRMCheckRO(drmPath);
			Log.d(TAG, "=>return:"+drm_result);
			mErrorCode = drm_result;
		} catch (Exception e) {
			Log.e(TAG, "=>odf file play exception!!");
			// Falls back to mErrorCode, which is 0 after the reset above.
			drm_result = mErrorCode;
		}
		
		// ERROR_NONE, -12 and -11 count as playable. -2 sets both flags, so checkRO reports
		// DRM_CHECK_RETURN_RO. Any other code is a plain failure.
		switch(drm_result)
		{
			case LGUDRMInterface.ERROR_NONE:
			case -12:
			case -11:
				break;
				
			case -2:
			{
				mNeedToRoUpdate = true;
				mRoVerifyFailed = true;
			}
				break;
				
			default:
			{
				mRoVerifyFailed = true;
			}
				break;
		}
	}
	
	/**
	 * Verifies drmPath and sums the result up for the playback service: DRM_CHECK_RETURN_RO when
	 * the rights object must be updated, DRM_CHECK_RETURN_FAIL when verification failed.
	 */
	public int checkRO(String drmPath){
		verify(drmPath);
		if (mNeedToRoUpdate) {
			return DRM_CHECK_RETURN_RO;
		}
		return mRoVerifyFailed ? DRM_CHECK_RETURN_FAIL : DRM_CHECK_RETURN_OK;
	}

	public String getPath(){
		return mDrmPath;
	}
	
	public boolean isStoppedByForce(){
		return mForceToStop;
	}
	
	public boolean IsCheckCleanRO() {
		return LGUDRMInterface.ERROR_CLEANUP_RO;
	}
	/**
	 * Only stops a run that reaches the check after GetHTML; it does not interrupt the thread.
	 */
	public void forceToStop(){
		mForceToStop = true;
	}
	
	/**
	 * resultProcessforDRM reads this field when a run finishes, so the listener set at that moment
	 * receives the result.
	 */
	public void setOnMusicDrmListener(OnDrmProcessListener listener) {
        mListener = listener;
    }
	
	/**
	 * Static, so it holds no reference to MusicDrm; it switches on msg.what, casts msg.obj back to
	 * the listener, and maps an arg2 of 1 to finish true.
	 */
	private static final class ListenersHandler extends Handler {
        public ListenersHandler() {}

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FAILED:
                	Log.d(TAG, "handleMessage:FAILED");
                    ((OnDrmProcessListener)msg.obj).onFailed(msg.arg1, msg.arg2 == 1 ? true : false);
                    break;
                case UPDATED:
                	Log.d(TAG, "handleMessage:UPDATED");
                    ((OnDrmProcessListener)msg.obj).onUpdated();
                    break;
            }
        }
    }
	
}
