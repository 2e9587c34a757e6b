/*
 * Reads camera state by calling a static no-argument isRunning method, found on Camera through
 * reflection, and testing bits of the int it returns. If the method is missing or the call fails,
 * both checks return false.
 */
package com.almero.app.music.utils;

import android.hardware.Camera;

import java.lang.reflect.Method;

public class CameraUtils {
    /**
     * True only when bits 4 to 7 of the state equal 0x1, so 0x12 passes while 0x22 and 0x02 do
     * not.
     */
    public static boolean isRecording() {
        try{
            Method get = Camera.class.getMethod("isRunning");
            if(get != null){
                int flag = (Integer)get.invoke(null);
                if((flag & 0xF0) == 0x10){
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when any bit of the low byte is set, so 0x02 counts here even though isRecording
     * rejects it.
     */
    public static boolean isWorking() {
        try{
            Method get = Camera.class.getMethod("isRunning");
            if(get != null){
                int flag = (Integer)get.invoke(null);
                Log.d("MusicCameraUtils", "=>camera state:" + flag);
                if((flag & 0xFF) != 0){
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

}
