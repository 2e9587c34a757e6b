/*
 * Sets the system property "com.almero.ui.musicstat" to the given key through reflection on
 * android.os.SystemProperties, and prints any failure.
 */
package com.almero.app.music.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class MusicATCommand {

	public static void setATCommand(String key)
	{
		try {
			// The class is looked up by name, so any lookup, access or invocation failure lands in
			// the catch block below.
			Class<?> c = Class.forName("android.os.SystemProperties");			
			Constructor<?> cstr = c.getConstructor();
			Object obj = cstr.newInstance();			
			Class<?> param[] = {String.class, String.class};
			
			// Looks up set(String, String) on the runtime class of the new instance and invokes it
			// with the property name and key.
			Method m = obj.getClass().getMethod("set", param);		
			m.invoke(obj, "com.almero.ui.musicstat", key);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
