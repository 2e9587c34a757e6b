/*
 * Wraps the LED calls of the service registered as "skycomplex", which is looked up once in the
 * constructor through ServiceManager and cached. Each call returns false or -1 when the service is
 * missing or the call throws, and the exception is swallowed.
 */
package com.android.internal.hardware;

import android.os.ISkyComplexService;
import android.os.ServiceManager;
import android.util.Log;

/**
 * Wrapper around the LED calls of the sky complex service.
 *
 */
public final class SkyLighting {
	private ISkyComplexService mSkyComplexService = null;
	private static final String TAG = "SkyLighting";

	public SkyLighting(){
		getSkyComplexService();
	}

	private ISkyComplexService getSkyComplexService(){
		if(mSkyComplexService == null){
			try{
				mSkyComplexService = ISkyComplexService.Stub.asInterface(ServiceManager.getService("skycomplex"));
			}catch(Exception e){
				Log.e(TAG, "failed to get SkyComplexService");
			}
		}

		return mSkyComplexService;
	}

	public boolean open(final int appId) {
		boolean	bResult = false;

		// Methods test the field rather than call getSkyComplexService, so a lookup that failed in
		// the constructor is never retried.
		if(mSkyComplexService == null){
			Log.e(TAG, "mSkyComplexService is null");
			bResult	= false;
		}else{
			try{
				bResult = getSkyComplexService().openLed(appId);
			}catch(Exception e){
			}
		}

		return bResult;
	}

	public boolean close(final int appId) {
		boolean	bResult = false;

		if(mSkyComplexService == null){
			bResult	= false;
		}else{
			try{
				bResult = getSkyComplexService().closeLed(appId);
			}catch(Exception e){
			}
		}

		return bResult;
	}

	public int playLed(final int appId, final int durationMS, final byte[] color) {
		int	iResult = -1;

		if(mSkyComplexService == null){
			iResult	= -1;
		}else{
			try{
				// Returns the service's own result; -1 stands for no service or a thrown call.
				iResult = getSkyComplexService().playLed(appId, durationMS, color);
			}catch(Exception e){
			}
		}

		return iResult;
	}

	public int playLedIC(final int appId, final int onMS, final int offMS, final byte[] color) {
		int	iResult = -1;

		if(mSkyComplexService == null){
			iResult	= -1;
		}else{
			try{
				// onMS and offMS are forwarded unchanged, including 0 and -1 values taken from the
				// pattern constants.
				iResult = getSkyComplexService().playLedIC(appId, onMS, offMS, color);
			}catch(Exception e){
			}
		}

		return iResult;
	}
}
