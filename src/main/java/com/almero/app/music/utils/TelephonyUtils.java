/*
 * Answers questions about calls, roaming, connectivity and airplane mode from system services and
 * settings. isPureCallState and isPlusCallState combine isCallState, isRmsConnected and
 * ModelInfo.isLGUPluscall. The first needs an active call with both other checks false, and the
 * second needs all three true.
 */
package com.almero.app.music.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.almero.app.music.common.ModelInfo;

public class TelephonyUtils {
	private static final String TAG = "TelephonyUtils";
	
	public static boolean isRmsConnected(Context context) {
		
		// Stays 0 unless ModelInfo.isLGUPlus() holds and the provider's first row has connected
		// set to 1. Any query failure also leaves 0, so only the value 1 reports connected.
		int rmsStatus=0;
		// U+
		if(ModelInfo.isLGUPlus()){
			Cursor cursor = null;
			ContentResolver cr = null;
	
			try {
				cr = context.getContentResolver();
				if(cr != null){
			        cursor = cr.query(Uri.parse("content://com.lguplus.rms/service"), null, null, null, null);
					if (cursor != null && cursor.moveToNext()) {
						rmsStatus = cursor.getInt(cursor.getColumnIndex("connected"));
					} 
				}
			} catch (Exception e) {
				Log.e("RMS", "e : " + e);
				e.printStackTrace();
	
			} finally {
				if (cursor != null){
					cursor.close();
				}
			}
		
		}

		boolean isRmsconnected = false;		
		if (rmsStatus == 1) {
			isRmsconnected = true;
			Log.e(TAG,"=>RMS connected state!!!");
		}
			
		return isRmsconnected;
	}

	
	public static boolean isCallState(Context context){
	
		final String srvName = Context.TELEPHONY_SERVICE;
        TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(srvName);
        // Any state other than idle, which means ringing or off-hook, counts as a call.
        boolean bActivatedCall = (telephoneManager.getCallState() != TelephonyManager.CALL_STATE_IDLE);
        return bActivatedCall;
	}

	public static boolean isPureCallState( Context context ) {
		// All three checks run on every call so they can be logged. isPlusCallState differs: its
		// && chain skips the provider query when no call is active.
		boolean bCallState = isCallState(context);
		boolean bRmsCallState = isRmsConnected(context);
        boolean bLgupCallState = ModelInfo.isLGUPluscall();

        Log.d(TAG, "->callstate:"+bCallState+", RMS:"+bRmsCallState+", LGUPlus:"+bLgupCallState);
 
		if(bCallState &&!bRmsCallState &&!bLgupCallState){
			return true;
		}else
			return false;

	}
	
	public static boolean isPlusCallState( Context context ) {
		if(isCallState(context) && isRmsConnected(context) && ModelInfo.isLGUPluscall()){
			return true;
		}else
			return false;

	}
	
	public static boolean isRoaming(Context context){
        
        TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
		return telephoneManager.isNetworkRoaming();

	}
	

    /**
     * This method returns whether Networkable Status.
     *
     * @return a flag indicating if  active, Return value is True, if Unnetworkable False otherwise
     */
    
    public static boolean isNetworkDisable(Context context){
        
    	ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
		
		NetworkInfo mobile = cmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	
		// True only when the mobile network is absent or disconnected and wifi is disconnected; a
		// connection of either type gives false.
		if( (mobile == null || !mobile.isConnected()) && !wifi.isConnected() )
		{
			return true;
		}else{
			return false;
		}
    }
    /**
     * This method returns whether AirPlaneMode is on or off.
     *
     * @return a flag indicating if  is On, if true AirPlaneMode On otherwise AirPlaneMode off
     */
    
    public static boolean isAirPlaneMode(Context context){
        
    	// Any non-zero setting means airplane mode is on, and a missing setting defaults to 0,
    	// which means off.
    	int airmode = Settings.System.getInt(
                context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		
		if(airmode !=0 )
		{
			return true;
		}else{
			return false;
		}
    }
	
}
