/*
 * Relays a status broadcast that carries connected and sketch flags. It sets a system property to
 * the inverse of connected, then rebroadcasts both flags under the app's own action.
 */
package com.almero.app.music.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almero.app.music.utils.MLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class RMSReceiver extends BroadcastReceiver{

	@Override
     public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();

		if((intent != null)&&(context != null)) {
			MLog.e("connected:" + intent.getBooleanExtra("connected", false));
			MLog.e("sketch:" + intent.getBooleanExtra("sketch", false));
			
			if ("com.lguplus.rms.ACTION_STATUS".equalsIgnoreCase(intentAction)) {
				try {
					// SystemProperties is reached by reflection. A failure is only printed, and
					// the rebroadcast below still happens.
					Class<?> clazzSpClass = Class.forName("android.os.SystemProperties");
					Constructor<?> constSpClass = clazzSpClass.getConstructor();
					Object arrObjects = constSpClass.newInstance();
					Method method = arrObjects.getClass().getMethod("set", String.class, String.class);
					// A connected value of true writes "false"; a missing or false value writes
					// "true".
					method.invoke(arrObjects,"lpa.decode", intent.getBooleanExtra("connected", false)?"false":"true");
				} catch(Exception e) {
					e.printStackTrace();
				}

				Intent i = new Intent("com.almero.app.music.rmsaction");
				i.putExtra("connected", intent.getBooleanExtra("connected", false));
				i.putExtra("sketch", intent.getBooleanExtra("sketch", false));

				context.sendBroadcast(i);
			}
		}		               
	}
}
