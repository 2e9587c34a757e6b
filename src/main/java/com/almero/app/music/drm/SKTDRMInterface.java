/*
 * Shares one native DRMInterface across all instances through a static reference count. The first
 * constructor creates it, SKTDRMInit initialises it only for the first holder, and SKTDRMDestroy
 * releases it when the count falls to zero. getSKTDRMVaild sets the phone number as client id,
 * opens the file read-only, and reports the library's error code and validity period.
 */
package com.almero.app.music.drm;

import DaldaVo.SKT.DRM.DRMInterface;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.almero.app.music.utils.MLog;

public class SKTDRMInterface {

	public static final int ERROR_FAIL = -1;
	public static final int ERROR_NONE = 0;
	public static final int VALID_CONTENT = 1;
	public static final int ERROR_DEVICE_NOT_REGISTERED = -100;
	public static final int ERROR_DATE_EXPIRED = -101;
	public static final int ERROR_INVALID_OWNERSHIP = -102; 
	public static final int ERROR_NOT_VALID_TIME = -103; 
	public static final int ERROR_INVALID_ALLOWABLESERVICE = -104;
	
	
	private static final String TAG = "SKTDRMInterface";

	public static final int DRM_ERROR_BASE = -2000;
	public static final int DRM_ERROR_BAD_DCF_INFORM = DRM_ERROR_BASE-11;		//-2011
	public static final int DRM_ERROR_DEVICE_NOT_REGISTERED = DRM_ERROR_BASE-12;//-2012
	public static final int DRM_ERROR_DATE_EXPIRED = DRM_ERROR_BASE-13;		//-2013
	public static final int DRM_ERROR_INVALID_OWNERSHIP = DRM_ERROR_BASE-14;	//-2014
	public static final int DRM_ERROR_NOT_VALID_TIME = DRM_ERROR_BASE-15;		//-2015
	public static final int DRM_ERROR_INVALID_ALLOWABLESERVICE = DRM_ERROR_BASE-16;	//-2016
	public static final int DRM_ERROR_NOT_VALID_AUTH_TIME = DRM_ERROR_BASE-17;		//-2017
	public static final int DRM_ERROR_INVALID_SERVICE_TIME = DRM_ERROR_BASE-18;	//-2018
	public static final int DRM_ERROR_UNKNOWN = DRM_ERROR_BASE-19;				//-2019
	
    static final int DH_FILE_OPEN_WRTRUNC = 0x1;
    static final int DH_FILE_OPEN_RDWR = 0x2;
    static final int DH_FILE_OPEN_RONLY = 0x3;
    static final int DH_FILE_OPEN_WRONLY = 0x4;
	
    static final int DEFAULT_MIN_LEN = 11;
    
	private static DRMInterface mDrm = null;
	public static int mInterfaceCnt = 0;
	
	/**
	 * Only the first instance creates the shared object. If the object is null afterwards, for
	 * example after a failed SKTDRMInit, the count returns to 0 so that the next instance creates
	 * a new one.
	 */
	public SKTDRMInterface () {
		if (mInterfaceCnt == 0) {
			mDrm = new DRMInterface();
		}
		mInterfaceCnt++;
		if (mDrm == null) mInterfaceCnt = 0;
	}
	
	public int SKTDRMInit()
	{
		int drm_result = -1;
		
		if (mDrm != null) {
			if (mInterfaceCnt > 1) {	// 이미 다른 인스턴스가 생성된 경우 Skip
				drm_result = 0;
			}
			else {
				drm_result = mDrm.SKT_DRMInit();
				// Any nonzero native result drops the shared object and is reported as -1.
				if (drm_result != 0) {
					mDrm = null;
					drm_result = -1;
				}
				else drm_result = 0;
			}
		}
		return drm_result;
	}
	public void SKTDRMDestroy()
	{
		// Each call lowers the count; the native object is destroyed and cleared once the count
		// reaches 0 or below.
		mInterfaceCnt--;
		
		if (mInterfaceCnt <= 0 && mDrm != null) {
			mDrm.SKT_DRMDestroy();
			mDrm = null;
		}
	}
	//Call DRM SDK Native Method 
	public int getSKTDRMVaild(Context context, String path, StringBuffer validDate) {
		// Returns -1 when the library is missing or the client id is rejected. If the file fails
		// to open, ret stays -1 and validDate is left untouched; otherwise the file's error code
		// is returned and its validity period is appended.
		int result = -1;
		
		if (mDrm != null) {
			long ret = -1;
			
			if (mDrm.SKT_DRMSetClientID(getMin(context)) >= 0) {
				Short drmFile = mDrm.SKT_DRMOpen(path, DH_FILE_OPEN_RONLY);
				
				if (drmFile >= 0) {
					ret = mDrm.SKT_DRMGetErrorCode(drmFile);
					String valid_date = mDrm.SKT_DRMGetValidPeriod(drmFile);
					validDate.append(valid_date);
					MLog.i(TAG, "[SKT_DRM] error_code : " +ret + ", valid_date : " +valid_date);
					mDrm.SKT_DRMClose(drmFile);
				}
				result = (int)ret;
			}
		}
		return result;
	}
	
	private String getMin(Context context) {
        String min = null;
        
        TelephonyManager telephoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        min = telephoneManager.getLine1Number();   
        
        // An 11-character number loses its first character and keeps the last 10; other lengths
        // and null pass through unchanged.
        if (min != null && min.length() == DEFAULT_MIN_LEN)
        {
        	min = min.substring(1, DEFAULT_MIN_LEN);
        }
        
        MLog.i(TAG, "[SKT_DRM] min : " +min);
        return min;
    }
}
