/*
 * Saves a SharedPreferences.Editor with apply() when the runtime has it, found once by reflection.
 * Otherwise, or if that call fails, it falls back to the synchronous commit().
 */
package com.almero.app.music.service;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {
    /**
     * Looked up once when the class loads; null when Editor has no apply method.
     */
    private static final Method sApplyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        Method m = null;
        try {
            m = SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
        }
        return m;
    }

    public static void apply(SharedPreferences.Editor sp) {
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(sp);
                return;
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
        // Reached when apply is missing or its reflective call threw. A null editor is skipped,
        // and any exception from commit is swallowed.
        if(sp != null)
            try {
                sp.commit();
            }catch(Exception e){}
     }
}
