/*
 * A lazily created singleton that forwards each query to TelephonyManager, fetched from the
 * caller's Context on every call, so it holds no telephony state itself. Three nested enums pair
 * integer codes with labels. Each offers a package-private reverse lookup that falls back to
 * UNKNOWN or NONE. NetManager compares the radio type against NETWORK_TYPE.LTE's code.
 */
package com.skt.tcloud.lib.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelePhonyService {
	
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile TelePhonyService instance = null;
	
	public enum NETWORK_TYPE {
		/**
		 * Codes follow the TelephonyManager NETWORK_TYPE constants, with LTE as 13, so
		 * getNetworkType(context) results can go straight into the lookup. UNKNOWN's 100 is local
		 * to this enum.
		 */
		GPRS(1, "GPRS"), EDGE(2, "EDGE"), UMTS(3, "UMTS"), HSDPA(8, "HSDPA"), HSUPA(9, "HSUPA"), HSPA(10, "HSPA"), CDMA(4, "CDMA"), EVDO_0(5, "EVDO_0"), EVDO_A(6, "EVDO_A"), IxRTT(7, "IxRTT"), LTE(13, "LTE"), UNKNOWN(100, "UNKNOWN");

		int mCode;
		String mType;

		NETWORK_TYPE(int code, String type) {
			mCode = code;
			mType = type;
		}

		public int getCode() {
			return mCode;
		}

		public String getType() {
			return String.valueOf(mType);
		}

        /**
         * A linear scan over values(); a code with no constant, such as 0, returns UNKNOWN.
         */
        static NETWORK_TYPE getNetworkType(int statusCode) {
            NETWORK_TYPE[] eTypes = NETWORK_TYPE.values();
            for (NETWORK_TYPE type : eTypes) {
                if (statusCode == type.mCode) {
                    return type;
                }
            }
            UNKNOWN.mCode = statusCode;
            return UNKNOWN;
        }
	}
	
	public enum PHONE_TYPE {
		/**
		 * getCode here returns a String, unlike NETWORK_TYPE's int, so GSM yields "1".
		 */
		GSM(1, "GSM"), CDMA(2, "CDMA"), NONE(100, "NONE");
		
		int mCode;
		String mType;
		
		PHONE_TYPE(int code, String type) {
			mCode = code;
			mType = type;
		}
		
		public String getCode() {
			return String.valueOf(mCode);
		}
		public String getType() {
			return String.valueOf(mType);
		}
        /**
         * Returns the constant whose code matches, otherwise NONE.
         */
        static PHONE_TYPE getNetworkType(int statusCode) {
            PHONE_TYPE[] pTypes = PHONE_TYPE.values();
            for (PHONE_TYPE type : pTypes) {
                if (statusCode == type.mCode) {
                    return type;
                }
            }
            NONE.mCode = statusCode;
            return NONE;
        }
	}
	
	public enum SIM_STATE {
		/**
		 * Codes 1 to 5 line up with TelephonyManager's SIM state values, so READY is 5. getCode
		 * returns them as Strings, such as "5".
		 */
		ABSENT(1, "ABSENT"), PIN_REQUIRED(2, "PIN_REQUIRED"), PUK_REQUIRED(3, "PUK_REQUIRED"), NETWORK_LOCKED(4, "NETWORK_LOCKED"), READY(5, "READY"), UNKNOWN(100, "UNKNOWN");
		
		int mCode;
		String mType;
		
		SIM_STATE(int code, String type) {
			mCode = code;
			mType = type;
		}
		
		public String getCode() {
			return String.valueOf(mCode);
		}
		public String getType() {
			return String.valueOf(mType);
		}
        static SIM_STATE getNetworkType(int statusCode) {
            SIM_STATE[] sTypes = SIM_STATE.values();
            for (SIM_STATE type : sTypes) {
                if (statusCode == type.mCode) {
                    return type;
                }
            }
            UNKNOWN.mCode = statusCode;
            return UNKNOWN;
        }
	}

	public static TelePhonyService getInstance() {
		// The first check skips locking once the instance exists. The second, inside the lock,
		// stops two threads that both saw null from creating two instances.
		if(instance == null) {
			synchronized(TelePhonyService.class) {
				if(instance == null) {
					instance = new TelePhonyService();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private TelePhonyService() {
		
	}
	
	public String getNetworkOperator(Context context) {
    	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	return tm.getNetworkOperator();
    }
	
	public String getNetworkOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}
	
	/**
     * 휴대폰 번호 구하기
     */
    public String getLineNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike SystemUtil.getMDN, this passes a null from getLine1Number straight through.
        return tm.getLine1Number();
    }
    
    /**
     * Returns the raw int; the NETWORK_TYPE lookup turns it into a labelled constant.
     */
    public int getNetworkType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkType();
    }
    
    public int getPhoneType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getPhoneType();
    }
    
    public int getCallState(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getCallState();
    }
    
    public int getDataState(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDataState();
    }
    
    public String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
    
    public String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperator();
    }
    
    public String getSimOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperatorName();
    }
    
    public int getSimState(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState();
    }
    
    public String getSimSerialNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimSerialNumber();
    }
    
    public String getSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }
}
