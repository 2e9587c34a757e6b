/*
 * Saves SharedPreferences edits with apply when the platform has it, found once by reflection when
 * the class loads, and with commit otherwise.
 */
package com.almero.app.music.common;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {
    private static final Method sApplyMethod = findApplyMethod();

    private static Method findApplyMethod() {
		Method method = null;
		try {
			method = SharedPreferences.Editor.class.getMethod("apply");
		} catch (NoSuchMethodException e) {
		}

		return method;
    }

    public static void apply(SharedPreferences.Editor editor) {
		// If invoking apply throws, control falls through to commit, so the edit is still saved.
		if (sApplyMethod != null) {
			try {
				sApplyMethod.invoke(editor);
				return;
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
		
		if (editor != null) {
			try {
				editor.commit();
			} catch (Exception e) {
			}
		}
    }
}
