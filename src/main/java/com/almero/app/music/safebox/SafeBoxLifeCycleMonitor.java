/*
 * Tracks the lifecycle of safebox activities by tag in a static list and decides when the
 * lock-screen activity must be shown. Activities call the register methods from their own
 * lifecycle callbacks. onStop and onDestroy set the PREF_NEED_LOCK preference to true when every
 * tracked activity is in the background or none remain. onRestart and onRestoreInstanceState
 * launch the lock screen when that preference is set. The lock screen is started for a result with
 * request code 4, and onActivityResult either clears the preference or finishes every tracked
 * activity, depending on the result code.
 */
package com.almero.app.music.safebox;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SafeBoxLifeCycleMonitor {
    static final String TAG = "VMusicSafeboxLifecycle";
    /**
     * Shared static list with one entry per tag; each entry holds its activity weakly, so a
     * tracked activity can still be garbage collected.
     */
    static ArrayList<LifeCycle> mLifeCycleList = new ArrayList<LifeCycle>();
    private static SafeBoxLifeCycleMonitor sInstance = null;

    /**
     * Set to 100 once forceFinishAll finishes an activity that was started with the from_safebox
     * extra.
     */
    private static int mSafeboxResult = 0;

    /**
     * State of one tag: STARTING after creation, fg after onStart, bg after onStop; only the bg
     * state is checked by the lock logic.
     */
    private static class LifeCycle {
        static final String STARTING = "starting";
        static final String FORGROUND = "fg";
        static final String BACKGROUND = "bg";
        String tag;
        String lifeCycle;
        WeakReference<Activity> refActivity;
        public LifeCycle(String tag, String lifecyle, Activity activity) {
            this.tag = tag;
            this.lifeCycle = lifecyle;
            refActivity = new WeakReference<Activity>(activity);
        }
        @Override
        public String toString() {
            return new StringBuilder(String.valueOf(tag)).append(":").append(lifeCycle).toString();
        }
    }

    /**
     * Created lazily; the list and the result field are static, so state is shared regardless of
     * instance.
     */
    public static SafeBoxLifeCycleMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new SafeBoxLifeCycleMonitor();
        }
        return sInstance;
    }

    private SafeBoxLifeCycleMonitor() {
    }

    public static String SAFEBOX_LIST_TAG = "SafeboxList:";
    public static String SAFEBOX_LIST_SEARCH_TAG = "SafeboxSearch:";
    public static String SAFEBOX_PLAYER_TAG = "SafePlayer:";
    public static String SAFEBOX_PROPERTY_TAG = "SafeBoxProperties:";
    public static String SAFEBOX_LOCKCHECK_TAG = "LockCheck:";
    public static String getSafeBoxListTag(int type) {
        // Type 39 selects the search tag; any other type gets the plain list tag.
        return type == 39 ? SAFEBOX_LIST_SEARCH_TAG : SAFEBOX_LIST_TAG;
    }

    private static LifeCycle findLifeCycle(String tag) {
        for (int i = 0; i < mLifeCycleList.size(); i++) {
            // Returns the first entry whose tag matches by equals; registerOnCreate relies on this
            // to avoid adding a tag twice.
            if (mLifeCycleList.get(i).tag.equals(tag)) {
                return mLifeCycleList.get(i);
            }
        }
        return null;
    }

    private boolean isAllActivityBG() {
        // Also returns true for an empty list, so having no tracked activities counts as all in
        // the background.
        boolean allBG = true;
        for (int i = 0; i < mLifeCycleList.size(); i++) {
            if (!mLifeCycleList.get(i).lifeCycle.equals(LifeCycle.BACKGROUND)) {
                allBG = false;
            }
        }
        return allBG;
    }

    public void forceFinishWhenAllLifeCycleBG() {
        boolean allBackground = isAllActivityBG();
        if (allBackground) {
            MLog.w(TAG, "[When All Activity is Background]");
            for (LifeCycle lifeCycle : mLifeCycleList) {
            }
        }
    }

    private void forceFinishAll() {
        MLog.w(TAG, "[forceFinishAll()]");
        for (LifeCycle lifeCycle : mLifeCycleList) {
            Activity target = lifeCycle.refActivity.get();
            if ( target != null ) {
                Intent in = target.getIntent();
                // Only activities started with the from_safebox extra get result 100 before
                // finishing; the others just finish.
                boolean from_safebox = in.getBooleanExtra("from_safebox", false);
                MLog.i(TAG, "from safebox:" + from_safebox);
                if ( from_safebox ) {
                    target.setResult(100);
                    mSafeboxResult = 100;
                }
                target.finish();
            }
        }
    }


    static final String PREF_NEED_LOCK = "SafeBoxMusicLock";
    public void registerOnCreate(final Activity activity, String tag, boolean started) {
        // An activity recreated under an existing tag reuses its entry and only swaps the weak
        // reference, so the entry keeps its state.
        LifeCycle lifeCycle = findLifeCycle(tag);
        if ( lifeCycle != null ) {
            MLog.w(TAG, "[OnCreate/Replace]" + tag);
            lifeCycle.refActivity = new WeakReference<Activity>(activity);
        } else {
            MLog.w(TAG, "[Oncreate/New]" + tag);
            lifeCycle = new LifeCycle(tag, LifeCycle.STARTING, activity);
            mLifeCycleList.add(lifeCycle);
        }
        // The lock screen is launched on creation only when started is false and the activity is
        // not being recreated for a configuration change.
        if ( started ) {
        } else if ( activity.isChangingConfigurations() ) {
        } else {
            MLog.w(TAG, "[Oncreate/Check FingerScan]" + tag);
            launchFingerScan(activity, 4);
        }
    }

    public void registerOnStart(final Activity activity, String tag) {
        MLog.w(TAG, "[OnStart/Forg]" + tag);
        LifeCycle lifeCycle = findLifeCycle(tag);
        if ( lifeCycle != null ) {
            // Unknown tags are ignored, so an activity must register in onCreate before its state
            // is tracked.
            lifeCycle.lifeCycle = LifeCycle.FORGROUND;
        }
        MLog.list(TAG, "App LifeCyle List", mLifeCycleList);
    }

    public void onRestoreInstanceState(final Activity activity, String tag, Bundle state) {
        // Defaults to true when the preference has never been written.
        boolean needLock = MusicLibraryUtils.getPreference(activity, PREF_NEED_LOCK, true);
        MLog.w(TAG, "[onRestoreInstanceState/Check FingerScan]" + tag + " needLock:" + needLock);
        if ( needLock ) {
            launchFingerScan(activity, 4);
        }
    }

    /**
     * Deferred launch, posted while the keyguard is showing; the weak reference and the finishing
     * check skip activities that were closed during the delay.
     */
    class LaunchFingerScan implements Runnable {
        WeakReference<Activity> mActivityRef;
        public LaunchFingerScan(Activity act) {
            mActivityRef = new WeakReference<Activity>(act);
        }

        public void run() {
            Activity act = mActivityRef.get();
            MLog.i(TAG, "[LaunchFingerScan] finishing:" + (act != null && act.isFinishing()));
            if (act != null && act.isFinishing() == false) {
                launchFingerScan(act, 4);
            }
        }
    }
    public void onRestart(final Activity activity, String tag) {
        LifeCycle lifeCycle = findLifeCycle(tag);
        boolean needLock = MusicLibraryUtils.getPreference(activity, PREF_NEED_LOCK, true);
        MLog.w(TAG, "[OnRestart/Check FingerScan]" + tag + " needLock:" + needLock);
        if ( needLock ) {
            // The reference comparison holds because lifeCycle is only ever assigned the LifeCycle
            // constants.
            if ( lifeCycle != null && lifeCycle.lifeCycle == LifeCycle.BACKGROUND ) {
                if ( activity != null ) {
                    KeyguardManager mKeyguardManager = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
                    // While the keyguard restricts input, the launch is delayed 250 ms on the main
                    // looper instead of starting at once.
                    if ( mKeyguardManager != null && mKeyguardManager.inKeyguardRestrictedInputMode() ) {
                        Handler mUiHandler = new Handler(activity.getMainLooper());
                        mUiHandler.postDelayed(new LaunchFingerScan(activity), 250);
                    } else {
                        launchFingerScan(activity, 4);
                    }
                }
            }
        }
    }

    public void registerOnStop(final Activity activity, String tag) {
        MLog.w(TAG, "[OnStop/Bg]" + tag);
        LifeCycle lifeCycle = findLifeCycle(tag);
        if ( lifeCycle != null ) {
            lifeCycle.lifeCycle = LifeCycle.BACKGROUND;
        }
        // The lock is armed only when all tracked activities are in the background and this stop
        // is not a configuration change; when moving from one app activity to another, the new one
        // is already foreground, so the lock is unset.
        if ( isAllActivityBG() && !activity.isChangingConfigurations() ) {
            MusicLibraryUtils.setPreference(activity, PREF_NEED_LOCK, true);
            MLog.w(TAG, "[LockSet]");
        } else {
            MusicLibraryUtils.setPreference(activity, PREF_NEED_LOCK, false);
            MLog.w(TAG, "[Lock UnSet]");
        }
        MLog.list(TAG, "App LifeCyle List", mLifeCycleList);
    }

    public void registerOnDestroy(final Activity activity, String tag) {
        MLog.w(TAG, "[OnDestroy/Remove]" + tag);
        LifeCycle lifeCycle = findLifeCycle(tag);
        if ( lifeCycle != null ) {
            mLifeCycleList.remove(lifeCycle);
        }
        // Removing the last entry arms the lock for the next launch.
        if ( mLifeCycleList.size() == 0 ) {
            MLog.w(TAG, "[LockSet] SIZE:" + mLifeCycleList.size());
            MusicLibraryUtils.setPreference(activity, PREF_NEED_LOCK, true);
        }
        MLog.list(TAG, "App LifeCyle List", mLifeCycleList);
    }

    long mLastLaunchedTime = 0;
    // launch fingerscan
    private void launchFingerScan(Activity activity, int requestCode) {
        long current = System.currentTimeMillis();
        MLog.w(TAG, "[launchFingerScan]" + requestCode + " mFingerScanLaunched:" + mLastLaunchedTime + " current:" + current);
        // For example, calls at t=1000 and t=1200 leave a gap of 200 ms, so the second call is
        // skipped.
        if ( (current - mLastLaunchedTime) > 300) {
            Intent in = new Intent("com.almero.app.safebox.lockscreen");
            // Resolving first avoids starting an intent that no activity handles; in that case a
            // toast is shown instead.
            ResolveInfo res = activity.getPackageManager().resolveActivity(in, 0);
            if ( res != null ) {
                activity.startActivityForResult(in, requestCode);
            } else {
                Toast.makeText(activity, "FingerScan App 없음.", Toast.LENGTH_SHORT).show();
                MLog.e(TAG, "[launchFingerScan] failed, resolve fail");
            }
        } else {
            MLog.e(TAG, "[launchFingerScan] skiped time " + (current - mLastLaunchedTime));
        }
        // The time is updated after every call, skipped or not, so a run of calls each less than
        // 300 ms apart keeps being skipped.
        mLastLaunchedTime = System.currentTimeMillis();
    }

    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data, String tag) {
        MLog.w(TAG, "[onActivityResult/Check FingerScan Result] requestCode:" + requestCode + " result:" + resultCode);
        if ( requestCode == 4 ) {
            // Drops the LockCheck entry, if one was registered, whatever the result.
            LifeCycle lifeCycle = findLifeCycle(SAFEBOX_LOCKCHECK_TAG);
            if ( lifeCycle != null ) {
                mLifeCycleList.remove(lifeCycle);
            }
            switch(resultCode) {
            // RESULT_OK and the codes 31 to 33 all clear the lock; any other result, including
            // cancel, finishes every tracked activity.
            case Activity.RESULT_OK:
            case 31:
            case 32:
            case 33:
                MusicLibraryUtils.setPreference(activity, PREF_NEED_LOCK, false);
                break;
            default:
                forceFinishAll();
                break;
            }
        }
    }
}
