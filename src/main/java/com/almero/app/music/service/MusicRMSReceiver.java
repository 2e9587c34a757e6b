/*
 * Handles one status broadcast, reading its "connected" and "sketch" extras. It switches an audio
 * decoding system property and then rebroadcasts the state as "com.almero.app.music.rmsaction".
 * Properties are read and written by reflection on android.os.SystemProperties. When
 * MusicPlaybackService.FEATURE_USE_OFFLOAD is set, "audio.offload.disable" is used; otherwise
 * "lpa.decode" is. If the property already matches the connection state, it returns without
 * broadcasting. Reflection or parsing failures are caught and printed, and the broadcast is
 * skipped too.
 */
package com.almero.app.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almero.app.music.utils.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class MusicRMSReceiver extends BroadcastReceiver {

    private static final String TAG = "MusicRMSReceiver";  

    @Override
    public void onReceive(Context context, Intent intent) 
    {

        boolean isMainAction = false;
        boolean connected = false;
        boolean sketch = false;

        String intentAction = intent.getAction();

        if (intent == null || context == null) {
            return;
        } else if ("com.lguplus.rms.ACTION_STATUS".equalsIgnoreCase(intentAction)) {
            isMainAction = true;
            connected = intent.getBooleanExtra("connected", false);
            sketch = intent.getBooleanExtra("sketch", false);
            Log.w(TAG, "-->com.lguplus.rms.ACTION_STATUS");
            Log.w(TAG, "=>connected:"+ connected +", sketch:"+sketch);
        }

        // Any other action ends here.
        if(!isMainAction)
            return;

        try
        {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");            
            Constructor<?> cstr = SystemProperties.getConstructor(new Class[0]);
            Object obj = cstr.newInstance(new Object[0]);
            Method get = obj.getClass().getMethod("get",String.class);
            Method set = obj.getClass().getMethod("set",String.class,String.class);

            // Switch audio offload or LPA decoding through system properties depending on the RMS connection
            if(MusicPlaybackService.FEATURE_USE_OFFLOAD)
            {   
                // Integer.valueOf throws NumberFormatException on a non-numeric value; the catch
                // below handles it and no broadcast is sent.
                int mode = Integer.valueOf((String)get.invoke(obj, "audio.offload.disable"));

                // Connected means offload should be disabled ("1"). For example, mode 1 while
                // connected means nothing changes and nothing is broadcast.
                if(mode == 0 && !connected){
                    return;
                } else if(mode != 0 && connected){
                    return;
                }

                set.invoke(obj, "audio.offload.disable",  connected ? "1":"0");

                mode = Integer.valueOf((String)get.invoke(obj, "audio.offload.disable"));
                Log.w(TAG, "=>audio.offload.disable changed to:" + get.invoke(obj, "audio.offload.disable"));

            } else {

                // Boolean.valueOf yields true only for "true", ignoring case; any other value
                // reads as false.
                boolean isLPAmode = Boolean.valueOf((String)get.invoke(obj, "lpa.decode"));

                if(isLPAmode && !connected) {
                    return;
                } else if(!isLPAmode && connected){
                    return;
                }

                // The sense is the reverse of the offload branch: connected turns this property
                // off ("false").
                set.invoke(obj, "lpa.decode", connected ? "false":"true");

                isLPAmode = Boolean.valueOf((String)get.invoke(obj, "lpa.decode"));
                Log.w(TAG, "=>lpa.decode changed to:" + get.invoke(obj, "lpa.decode"));
            }

            // Reached only after a property was actually set.
            Intent rmsIntent = new Intent("com.almero.app.music.rmsaction");
            rmsIntent.putExtra("connected", connected);
            rmsIntent.putExtra("sketch", sketch);
            context.sendBroadcast(rmsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
