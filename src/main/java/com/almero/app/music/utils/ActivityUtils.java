/*
 * Static helpers that ask the system ActivityManager about running tasks and processes, adjust an
 * activity's window and layout, and start a runtime permission request. Each query fetches a fresh
 * list on every call, and no query shares state with another. They return null or false when the
 * context is null or the list is empty. The process checks also return false when the query
 * throws. A permission request is handed to PermissionCheckActivity through
 * startActivityForResult, so the caller gets the outcome in its own result callback under the
 * request code it passed.
 */
package com.almero.app.music.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.almero.app.music.R;
import com.almero.app.music.common.PermissionCheckActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityUtils {

    private static final String TAG = "MusicActivityUtils";
    private static final int REQUEST_PERMISSION_ID = 9900;
    private static final String REQUEST_CODE = "RequestCode";
    private static final String REQUEST_PERMISSION_ARRAYLIST = "RequestPermission_ArrayList";
    private static final String SHOW_MSG = "ShowMsg";

    public static boolean mHasPermission = false;

    /**
     * getRunningTasks is asked for at most one entry, so this is the fully qualified class name of
     * the top activity of the most recent task. It returns null when the context is null or the
     * list comes back empty.
     */
    public static String GetTopClassName(Context context){
        String shortClassName = null;
        if(context != null){
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> aTask = am.getRunningTasks(1);
            if(aTask.size() > 0){
                shortClassName = aTask.get(0).topActivity.getClassName();
            }
        }
        return shortClassName;
    }

    /**
     * Does the same single-task lookup as GetTopClassName but reads the task's base activity. It
     * returns ComponentName's short class name, which drops the package prefix when the class
     * lives in the component's own package.
     */
    public static String GetBaseClassName(Context context){
        String shortClassName = null;
        if(context != null){
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> aTask = am.getRunningTasks(1);
            if(aTask.size() > 0){
                shortClassName = aTask.get(0).baseActivity.getShortClassName();
            }
        }
        return shortClassName;
    }

    /**
     * Scans up to 100 running tasks and returns true at the first task whose top activity matches
     * className, ignoring case. Only the top of each task is compared, so an activity lower in a
     * task's stack does not count.
     */
    public static boolean isActivityRunning(Context context, String className){
        if(context != null){
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> aTask = am.getRunningTasks(100);
            if(aTask != null){
                for(ActivityManager.RunningTaskInfo task: aTask){
                    MLog.i("VMusicActivity", className + " : " + task.topActivity.getClassName());
                    if(task.topActivity.getClassName().equalsIgnoreCase(className)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The names serve only as map keys for lookup, and the Boolean values are never read. A null
     * or empty array leaves the table empty, so the result is false. Matching is on process name,
     * so a process whose name differs from its package name is not found.
     */
    public static boolean isAppsForeground(Context context, String[] packageNames){
        if(context != null){
            HashMap<String, Boolean> checkTable = new HashMap<String, Boolean>();
            if(packageNames != null){
                for(String pack : packageNames){
                    checkTable.put(pack, true);
                }
            }
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

            if(am != null) {
                try {
                    List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                    if(runningProcesses != null) {
                        for (ActivityManager.RunningAppProcessInfo rapi : runningProcesses) {
                            if (rapi.importance == ActivityManager.RunningAppProcessInfo
                                    .IMPORTANCE_FOREGROUND) {
                                if (checkTable.containsKey(rapi.processName)) {
                                    return true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure from the process query is logged and reported as not foreground.
                    MLog.e("isAppForeground Exception:"+e);
                }
            }
        }
        return false;
    }

    /**
     * Single-package form of isAppsForeground, using exact, case-sensitive equality between a
     * foreground process name and packageName.
     */
    public static boolean isAppForeground(Context context, String packageName){
        if(context != null){
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            if(am != null) {
                try {
                    List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                    if(runningProcesses != null) {
                        for (ActivityManager.RunningAppProcessInfo rapi : runningProcesses) {
                            if (rapi.importance == ActivityManager.RunningAppProcessInfo
                                    .IMPORTANCE_FOREGROUND) {
                                if (rapi.processName.equals(packageName)) {
                                    return true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    MLog.e("isAppForeground Exception:"+e);
                }
            }
        }
        return false;
    }

    /**
     * Like isAppForeground but ignores importance, so any listed process with that name counts as
     * running.
     */
    public static boolean isAppRunning(Context context, String packageName){
        if(context != null){
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            if(am != null) {
                try {
                    List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                    if(runningProcesses != null) {
                        for (ActivityManager.RunningAppProcessInfo rapi : runningProcesses) {
                            if (rapi.processName.equals(packageName)) {
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    MLog.e("isAppForeground Exception:"+e);
                }
            }
        }
        return false;
    }

    /**
     * Finds a process named packageName and compares the class of its importanceReasonComponent to
     * classname, ignoring case. If that component is absent or classname is null, the exception is
     * caught and the method returns false without checking further processes.
     */
    public static boolean isAppClass(Context context, String packageName, String classname){
        if(context != null){
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            if(am != null) {
                try {
                    List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                    if(runningProcesses != null) {
                        for (ActivityManager.RunningAppProcessInfo rapi : runningProcesses) {
                            if (rapi.processName.equals(packageName)) {
                                if(classname.equalsIgnoreCase(rapi.importanceReasonComponent.getClassName()))
                                    return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    MLog.e("isAppClass Exception:"+e);
                }
            }
        }
        return false;
    }

    /**
     * Adds the StatusBarHeight dimension to the view's top margin when the window has
     * FLAG_TRANSLUCENT_STATUS, on KitKat and later. The view's layout params must be
     * RelativeLayout.LayoutParams or the cast throws. The height is added rather than set, so a
     * second call shifts the view again.
     */
    public static void rePositioning4FullScreen (Activity act, View view){
        if((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.topMargin += act.getResources().getDimensionPixelSize(R.dimen.StatusBarHeight);
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Uses WRITE_EXTERNAL_STORAGE as the permission.
     */
    public static boolean makeRequestPermissionDialog(Activity activity, int requestCode){
        return makeRequestPermissionDialog(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
    }
    /**
     * Returns true when the caller may go on now, either because the permission is granted or
     * because the platform is below M. Otherwise it launches PermissionCheckActivity for result
     * with requestCode and returns false, and the caller must wait for onActivityResult with that
     * code.
     */
    public static boolean makeRequestPermissionDialog(Activity activity, String requestPermission, int requestCode){
        boolean request = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permission = new ArrayList<String>();
            if (activity.checkSelfPermission(requestPermission)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "makeRequestPermissionDialog() PERMISSION_GRANTED ");
            } else {
                Intent intent = new Intent(activity.getApplicationContext(), PermissionCheckActivity.class);
                intent.putExtra("RequestPermission", requestPermission);
                intent.putExtra("FromService", 2);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
                request = false;
            }
        } else {
            Log.d(TAG, "makeRequestPermissionDialog() : Build.VERSION_CODES.L 이하 ");
        }
        return request;
    }

    /**
     * Sets bit 0x10000 in the window attributes' oemFlags field when clear is false, and clears it
     * when clear is true; the field is found by name through reflection. For example, 0x3 becomes
     * 0x10003 when setting, and 0x10003 goes back to 0x3 when clearing. setAttributes must follow
     * the field write for the window to take the change.
     */
    public static void setOemFlag(Activity activity, boolean clear) {
        int OEM_FLAG_BLOCK_WHEEL_KEY = 0x10000;
        Log.d(TAG, "setOemFlag() called with: activity = [" + activity + "], clean = [" + clear + "]");
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        Log.d(TAG, "attrs:" + attrs.toString());
        try {
            Field field = WindowManager.LayoutParams.class.getField("oemFlags");
            Log.d(TAG, "field:" + field);
            int oemFlags = (Integer) field.get(attrs);
            Log.d(TAG, "oemFlags:" + Integer.toBinaryString(oemFlags));
            if(!clear){
                oemFlags |= OEM_FLAG_BLOCK_WHEEL_KEY;
            } else {
                oemFlags &= (~OEM_FLAG_BLOCK_WHEEL_KEY);
            }
            Log.d(TAG, "result:" + Integer.toBinaryString(oemFlags));
            field.set(attrs, oemFlags);
            activity.getWindow().setAttributes(attrs);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "NoSuchFieldException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
            e.printStackTrace();
        }
    }
}
