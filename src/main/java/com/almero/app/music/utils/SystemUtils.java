/*
 * Reads audio routing state and system properties for playback decisions. Both property checks
 * depend on MusicPlaybackService.FEATURE_USE_OFFLOAD. The headset and A2DP checks share one
 * AudioManager, which is cached in m_AudioManager on first use.
 */
package com.almero.app.music.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemProperties;

import com.almero.app.music.service.MusicPlaybackService;

import java.lang.reflect.Method;
import java.util.Locale;

public class SystemUtils {
	private static final String TAG = "SystemUtils";
	/**
	 * Filled from the first Context passed to either route check and reused for every later call.
	 */
	private static AudioManager m_AudioManager = null;
	
	
	//Low power audio system property
	public static boolean isLowPowerSystemPropertyEnabled(){
		boolean iSLowpowerEnable = false;				
		try{
		    // SystemProperties.get(String) is looked up by reflection and invoked with a null
		    // receiver because it is static.
		    Class <?> props = Class.forName("android.os.SystemProperties");
			Object prop_instance = null;
			Method get = props.getMethod("get", new Class[]{String.class});
			
			if(MusicPlaybackService.FEATURE_USE_OFFLOAD){							
				String offload_disable = (String) get.invoke(prop_instance, "audio.offload.disable");						
				// The property must parse as an integer. "0" means enabled and any other number
				// gives false; an empty or non-numeric value throws and is caught as false.
				if(Integer.valueOf(offload_disable) == 0){
					iSLowpowerEnable = true;					
				}else
					iSLowpowerEnable = false;
			}else{
				
				String lpa_decode = (String) get.invoke(prop_instance, "lpa.decode");
				// Boolean.valueOf is true only for "true" in any letter case, so an empty property
				// gives false.
				if(Boolean.valueOf(lpa_decode)){
					iSLowpowerEnable = true;
				}else
					iSLowpowerEnable = false;
			}
		
		}catch(Exception e){
			e.printStackTrace();
			iSLowpowerEnable = false;
		}
		
		return iSLowpowerEnable;
	}
	
	public static boolean isMiracastPropertyEnabled(){
		boolean isMiracastEnable = false;		
		// Without offload the property is never read and the result is false.
		if(MusicPlaybackService.FEATURE_USE_OFFLOAD){			
			try{
				if(SystemProperties.get("WFD.IsEnabled").equals("true")){			
					isMiracastEnable = true;
				}else{
					isMiracastEnable = false;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		
			if(isMiracastEnable)
				Log.d(TAG,"->isMiracastEnable:"+ isMiracastEnable);
		
		}
		return isMiracastEnable;
	}
	
    /**
     * isKoreanLocale
     * 
     * return boolean
     *   
     */
    public static boolean isKoreanLocale() {
        // Matches ko_KR and plain ko only; ko_KP or any other variant gives false.
        return Locale.getDefault().equals(Locale.KOREA)
               || Locale.getDefault().equals(Locale.KOREAN);
    }
    
    
    /**
     * isWiredHeadsetOn.
     * 
     * @return boolean
     */
    public static boolean isWiredHeadsetOn(Context context){
    	
    	boolean retVal = false;
		
		if(m_AudioManager == null)
		{
			m_AudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		}

		boolean wiredHeadsetIsOn = m_AudioManager.isWiredHeadsetOn();
		Log.w(TAG, String.format("isWiredHeadsetOn() WiredHeadset[%b]", wiredHeadsetIsOn));
		
		if(wiredHeadsetIsOn) {
			Log.v(TAG, "return true");
			retVal = true;
		}  
		else {
		   Log.v(TAG, "return false");
		   retVal = false;
		}
	
        return retVal;
    }
    
    
    /**
     * This method returns whether BT is on or off.
     *
     * @return a flag indicating if BT is On, if true BT CONNECTED otherwise not connected
     */
    public static boolean isBluetoothA2dpOn(Context context) {
    	
    	boolean retVal = false;
    	
        if(m_AudioManager == null)
        {
                m_AudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }
        
        boolean BluetoothA2dpIsOn = m_AudioManager.isBluetoothA2dpOn();
        Log.d(TAG, String.format("isBluetoothA2dpOn()  BluetoothA2dp[%b]", BluetoothA2dpIsOn));
        

		if(BluetoothA2dpIsOn) {
			Log.v(TAG, "return true");
			retVal = true;
		}  
		else {
			Log.v(TAG, "return false");
		    retVal = false;
		}
		return retVal;
    }
    
    
}
