/*
 * Looks up DevicePolicyManager.setTouchMode(int, int) by reflection and gets the device policy
 * service when constructed; its enable and observer methods are empty.
 */
package com.almero.app.music.assist;

import android.content.Context;

import java.lang.reflect.Method;

public class MusicMotionRearControl implements MusicMotionInterface{
    
    private static final String TAG = "MusicMotionRearControl";
    private static final int TOUCH_MODE_OFF = -1;
    private static final int TOUCH_MODE_GESTURE = 5;
    private static final int TYPE_REAR = 1;
    private static final int TYPE_ONLY_FOCUS = 1;
    
    private Context mContext;
    private MusicMotionListener mListener;
    
    private int RearTouchType = 0;
    Object obj;
    Method setTouchMode;

    public MusicMotionRearControl(Context context, MusicMotionListener listener) {
        mContext = context;
        mListener = listener;
        
        RearTouchType = TYPE_REAR;
        
        // Any exception here is printed and leaves setTouchMode, obj, or both null.
        try{
            Class<?> DPMclass = Class.forName("android.app.admin.DevicePolicyManager");
            setTouchMode = DPMclass.getMethod("setTouchMode", int.class, int.class);
            obj = mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public void setEnable(boolean bSet) {
    }
    public void setSettingObserver(boolean bSet) {
    }
}
