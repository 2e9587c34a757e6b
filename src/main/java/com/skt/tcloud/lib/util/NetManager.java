/*
 * Answers connectivity questions by querying ConnectivityManager and TelephonyManager afresh on
 * each call, keeping no state. isMobileConnected relies on getConnected3GNetworkType, which probes
 * five mobile network types in a fixed priority order. isLTEConntected and is3GConnected take the
 * app-wide context from MainApplication and check Wi-Fi first. Only then do they compare the
 * telephony network type with the LTE code from TelePhonyService.NETWORK_TYPE, so both return
 * false whenever Wi-Fi is connected.
 */
package com.skt.tcloud.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.skt.tcloud.lib.MainApplication;

public final class NetManager {
    private static final String LOG_TAG = "NetManager";
    

    /**
     * Aliases of the platform constants, so these values equal what getNetworkInfo() and
     * NetworkInfo.getType() use and can be mixed freely with them.
     */
    public final static int TYPE_MOBILE = ConnectivityManager.TYPE_MOBILE;
    public final static int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;
    public final static int TYPE_MOBILE_MMS = ConnectivityManager.TYPE_MOBILE_MMS;
    public final static int TYPE_MOBILE_SUPL = ConnectivityManager.TYPE_MOBILE_SUPL;
    public final static int TYPE_MOBILE_DUN = ConnectivityManager.TYPE_MOBILE_DUN;
    public final static int TYPE_MOBILE_HIPRI = ConnectivityManager.TYPE_MOBILE_HIPRI;
    
    /**
     * Return codes for <code>startUsingNetworkFeature</code> and <code>stopUsingNetworkFeature</code>
     */
    public static final int APN_ALREADY_ACTIVE     = 0;
    public static final int APN_REQUEST_STARTED    = 1;
    public static final int APN_TYPE_NOT_AVAILABLE = 2;
    public static final int APN_REQUEST_FAILED     = 3;

    public static final String FEATURE_ENABLE_MMS = "enableMMS";
    public static final String FEATURE_ENABLE_SUPL = "enableSUPL";
    public static final String FEATURE_ENABLE_DUN = "enableDUN";
    public static final String FEATURE_ENABLE_HIPRI = "enableHIPRI";
    
    public static boolean isRoaming(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device with no mobile NetworkInfo yields null here and is reported as not roaming.
        return info != null && info.isRoaming();
    }
    
    /**
     * Returns the first connected mobile network type, or -1 if none is connected.
     */
	private static int getConnected3GNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		int type = -1;
		// The order sets priority: if both TYPE_MOBILE and TYPE_MOBILE_HIPRI are connected, the
		// result is TYPE_MOBILE. Each branch tests for null before calling isConnected, because
		// getNetworkInfo returns null for types the device lacks.
		if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null &&
				cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected() == true) {
			type = TYPE_MOBILE;
		} else if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI) != null &&
				cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).isConnected() == true) {
			type = TYPE_MOBILE_HIPRI;
		} else if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_DUN) != null &&
				cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_DUN).isConnected() == true) {
			type = TYPE_MOBILE_DUN;
		} else if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_SUPL) != null &&
				cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_SUPL).isConnected() == true) {
			type = TYPE_MOBILE_SUPL;
		} else if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS) != null &&
				cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS).isConnected() == true) {
			type = TYPE_MOBILE_MMS;
		}
		LogUtil.d(LOG_TAG, "getConnected3GNetworkType : " + type);
		return type;
	}
	
	public static boolean isMobileConnected(Context context) {
		// Every mobile type constant is non-negative, so any result other than the -1 sentinel
		// means connected.
		return getConnected3GNetworkType(context) >= 0 ? true : false;
	}

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }
    
    public static boolean isLTEConntected() {
    	Context context = MainApplication.getContext();
        boolean isConnected = false;
		// Wi-Fi takes precedence: while Wi-Fi is up, the method answers false even if the radio
		// reports LTE.
		if (NetManager.isWifiConnected(context)) {
			isConnected = false;
		} else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int tempNwType = tm.getNetworkType();
			// getNetworkType reports the radio technology, and 13 matches NETWORK_TYPE.LTE, giving
			// true.
			if (tempNwType == TelePhonyService.NETWORK_TYPE.LTE.getCode()) {
				isConnected = true;
			}
		}
		return isConnected;
    }
    
    public static boolean is3GConnected() {
    	Context context = MainApplication.getContext();
        boolean isConnected = false;
		if (NetManager.isWifiConnected(context)) {
			isConnected = false;
		} else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int tempNwType = tm.getNetworkType();
			// Any type other than 13 counts here, so HSPA (10) or EDGE (2) give true and LTE gives
			// false. Without Wi-Fi, exactly one of this method and isLTEConntected returns true.
			if (tempNwType != TelePhonyService.NETWORK_TYPE.LTE.getCode()) {
				isConnected = true;
			}
		}
		return isConnected;
    }
}
