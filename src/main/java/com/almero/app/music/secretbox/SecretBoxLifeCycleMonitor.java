/*
 * Tracks the secret box activities by tag and decides when to launch a lock activity after they
 * return from the background. There are two singletons: one for entry from the secret box app and
 * one for normal activities. Each has its own preference key holding a "lock needed" flag.
 * Activities report their lifecycle callbacks and activity results here, and the foreground and
 * background state of the LifeCycle entries sets that flag. A main-looper Handler and a 500 ms
 * guard control when SecretBoxManager.launchLockActivity is called.
 */
package com.almero.app.music.secretbox;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SecretBoxLifeCycleMonitor
{
	public static final String TAG = "VMusicSecretBox.LifeCycle";
	/**
	 * Tag prefixes: isSecretPlayerRunning matches entries whose tag starts with
	 * SAFEBOX_PLAYER_TAG, and onActivityResult removes the entry tagged exactly
	 * SAFEBOX_LOCKCHECK_TAG.
	 */
	public static String SAFEBOX_LIST_TAG = "SafeboxList:";
	public static String SAFEBOX_LIST_SEARCH_TAG = "SafeboxSearch:"; 
	public static String SAFEBOX_PLAYER_TAG = "SafePlayer:";
	public static String SAFEBOX_PROPERTY_TAG = "SafeBoxProperties:";
	public static String SAFEBOX_LOCKCHECK_TAG = "LockCheck:";
	

	
	public static final int EVENT_PENDING_LAUNCH_FINGERSCAN = 1;
	
	static final String PREF_NEED_LOCK_PREFIX = "SafeBoxMusicLock";
	/**
	 * Either "SafeBoxMusicLock.secretboxApp" or "SafeBoxMusicLock.activity", so the two singletons
	 * keep separate lock flags.
	 */
	private final String KEYNAME_FOR_LOCK;
	private static SecretBoxLifeCycleMonitor sInstanceSecretBox = null;
	private static SecretBoxLifeCycleMonitor sInstanceActivity = null;
	
	private int mSafeboxResult = 0;
    private boolean mFromSecretAppInstance = false;
    
	private ArrayList<LifeCycle> mLifeCycleList = new ArrayList<LifeCycle>();
	Handler mMainHandler;
	/**
	 * Wall-clock ms of the last launch attempt; launchLockActivityCheckTimeLap compares against it
	 * to drop repeated launches.
	 */
	long mLastLaunchedTime = 0;

	
	/**
	 * Creates one instance per flag value on first use, with no synchronization; later calls with
	 * the same flag return the same object.
	 */
	public static SecretBoxLifeCycleMonitor getInstance(boolean fromSecretApp)
	{
		SecretBoxLifeCycleMonitor tmpInstance = null;
		if (fromSecretApp)
		{
		    MLog.i(TAG, "[[FROM SecretBox App]]");
		    if( sInstanceSecretBox == null)
		    {
		        sInstanceSecretBox = new SecretBoxLifeCycleMonitor(fromSecretApp);
		    }
		    
		    tmpInstance = sInstanceSecretBox;
		}
		else
		{
		    MLog.i(TAG, "[[FROM Activity]]");
		    if( sInstanceActivity == null)
		    {
		        sInstanceActivity = new SecretBoxLifeCycleMonitor(fromSecretApp);
		    }
		    
		    tmpInstance = sInstanceActivity;
		}
		return tmpInstance;
	}
	private SecretBoxLifeCycleMonitor(boolean fromSecretApp)
	{
	    mFromSecretAppInstance = fromSecretApp;
	    mMainHandler = null;
	    KEYNAME_FOR_LOCK = new StringBuilder().append(PREF_NEED_LOCK_PREFIX)
	            .append(mFromSecretAppInstance? ".secretboxApp" : ".activity").toString();
	}
	
	public String getTypeString() {
	    return mFromSecretAppInstance?"[SecretBoxApp]":"[Normal]";
	}
	

    public boolean isSecretActivityRunning()
	{
		// Any registered entry counts, whatever its state.
		return mLifeCycleList.size() > 0 ? true : false; 
	}
	
	public boolean isSecretPlayerRunning()
	{
		boolean isRunning = false;
		for (int i=0; i < mLifeCycleList.size(); i++)
		{
			if (mLifeCycleList.get(i).tag.startsWith(SAFEBOX_PLAYER_TAG))
			{
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	private LifeCycle findLifeCycle(String tag)
	{
		LifeCycle lc = null;
		for (int i=0; i < mLifeCycleList.size(); i++)
		{
			if (mLifeCycleList.get(i).tag.equals(tag) )
			{
				lc = mLifeCycleList.get(i);
			    break;
	        }
		}
		return lc;
	}
	
	/**
	 * Also returns true for an empty list, because the flag starts true and only a non-background
	 * entry clears it. STARTING entries count as not in background.
	 */
	private boolean isAllActivityBG()
	{
	    boolean bAllActivityBG = true;
        for (int i=0; i < mLifeCycleList.size(); i++)
        {
            if (!mLifeCycleList.get(i).lifeCycle.equals(LifeCycle.BACKGROUND))
            {
                bAllActivityBG = false;
            }
        }
        return bAllActivityBG;
	}

	public void forceFinishWhenAllLifeCycleBG()
	{
        boolean bAllActivityBG = isAllActivityBG();
        if (bAllActivityBG)
        {
            MLog.w(TAG, getTypeString() + "[When All Activity is Background]");
            for (LifeCycle lc : mLifeCycleList)
            {
            }
        }
	}

	private void forceFinishAll()
	{
		MLog.w(TAG, getTypeString() + "[forceFinishAll()]");
		for (LifeCycle lc : mLifeCycleList)
		{
			Activity activity = lc.refActivity.get();
			if (activity != null)
			{
	            boolean from_safebox = activity.getIntent().getBooleanExtra("from_safebox", false);
	            MLog.i(TAG, "from safebox:" +from_safebox );
	            if (from_safebox){
					activity.setResult(100);
					mSafeboxResult = 100;
	            }
				activity.finish();
			}
		}
	}	
	


	public void registerOnCreate(final Activity activity, final String tag, final boolean lockpassed)
	{

	    // The Handler is created once per instance on the application's main looper. It runs
	    // checkAndLaunchFingerScan for EVENT_PENDING_LAUNCH_FINGERSCAN messages carrying a
	    // LifeCycle and also delays LaunchLockActivity posts.
	    if (mMainHandler == null)
	    {
    	    mMainHandler = new Handler(activity.getApplicationContext().getMainLooper())
        	{
        		@Override
        		public void handleMessage(Message msg)
        		{
        			super.handleMessage(msg);
        			switch(msg.what)
        			{
    				case EVENT_PENDING_LAUNCH_FINGERSCAN:
        				LifeCycle lc = (LifeCycle)msg.obj;
        				checkAndLaunchFingerScan(lc);
    					break;
					default :
						break;
        			}        		
        		}
        	};
	    }
	    

		
		// A tag that is already present means the activity was recreated. Only its weak reference
		// is replaced, and its current state is kept rather than reset to STARTING.
		LifeCycle lc = findLifeCycle(tag);
		if( lc != null )
		{
			MLog.w(TAG, getTypeString() + "[OnCreate/Replace]" +  tag);
			lc.refActivity = new WeakReference<Activity>(activity);
		}
		else
		{
			MLog.w(TAG, getTypeString() + "[Oncreate/New]" +  tag);
			mLifeCycleList.add(new LifeCycle(tag, LifeCycle.STARTING, activity));
		}
		
		// Skips the lock check when the caller has already passed the lock, or when the activity
		// is being rebuilt for a configuration change such as rotation.
		if (!lockpassed && !activity.isChangingConfigurations())
		{
		    MLog.w(TAG, getTypeString() + "[Oncreate/Check FingerScan]" +  tag);
		    launchLockActivityCheckTimeLap(activity, 102);		    
		}
		
	}
	
    public void registerOnStart(Activity activity, final String tag)
    {
        MLog.w(TAG, getTypeString() + "[OnStart/Forg]" +  tag);
        LifeCycle lc = findLifeCycle(tag);
        if (lc != null)
        {
            lc.lifeCycle = LifeCycle.FORGROUND;
        }
        MLog.list(TAG, getTypeString() + "App LifeCyle List", mLifeCycleList);
    }
	
    public void onRestoreInstanceState(Activity activity, String tag, Bundle savedInstanceState)
    {
        // Defaults to true when the key has never been written, so a restored activity with no
        // stored flag is locked.
        boolean needLock = MusicLibraryUtils.getPreference(activity, KEYNAME_FOR_LOCK, true);
        MLog.w(TAG, getTypeString() + "[onRestoreInstanceState/Check FingerScan]" +  tag + " needLock:" + needLock);
        if (needLock)
        {
            launchLockActivityCheckTimeLap(activity, 102);
        }
    }
    
	
	public void checkAndLaunchFingerScan(LifeCycle lc)
	{
	    Activity activity = lc.refActivity.get();
		boolean needLock = MusicLibraryUtils.getPreference(activity, KEYNAME_FOR_LOCK, true);
		MLog.w(TAG, getTypeString() + "[checkAndLaunchFingerScan]"
				+ lc.tag
				+ " needLock:" + needLock
				+ " lifeCycle.lifeCycle:" + lc.lifeCycle);
		
		// Launches only when the lock flag is set, the entry is in BACKGROUND and its activity is
		// still alive. While the keyguard is showing, the launch waits 250 ms on the main handler
		// through LaunchLockActivity, which checks again that the activity is not finishing.
		if ( needLock && lc!=null && LifeCycle.BACKGROUND.equals(lc.lifeCycle) && activity != null)
		{
		    KeyguardManager keyguardManager = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
		    if( keyguardManager!=null && keyguardManager.inKeyguardRestrictedInputMode() ) // if lockscreen locked state.
		    {
		        mMainHandler.postDelayed(new LaunchLockActivity(activity), 250);
		    }
		    else
		    {
		        launchLockActivityCheckTimeLap(activity, 102);
		    }
		}
	}
	
	
    public void onRestart(Activity activity, String tag)
    {
        LifeCycle lc = findLifeCycle(tag);
        if (lc!=null)
        {
            MLog.w(TAG, getTypeString() + "[OnRestart]"
                    + lc.tag
                    + " lifeCycle.lifeCycle:" + lc.lifeCycle);
            // Called from Activity.onRestart, which Android runs before onStart, the entry still
            // holds the BACKGROUND state set by registerOnStop, and checkAndLaunchFingerScan
            // requires that state.
            checkAndLaunchFingerScan(lc);
        }
    }	
	
	public void registerOnStop(Activity activity, final String tag)
	{
		MLog.w(TAG, getTypeString() + "[OnStop/Bg]" +  tag);
		LifeCycle lc = findLifeCycle(tag);
		if (lc != null)
		{
		    lc.lifeCycle = LifeCycle.BACKGROUND;
		}
		// Sets the flag only when every entry is in background and this stop is not a
		// configuration change; otherwise clears it. Android starts the next activity before
		// stopping the previous one, so moving between tracked screens finds the new one in
		// FORGROUND and clears the flag.
		boolean bAllActivityBG = isAllActivityBG();
        if (bAllActivityBG && !activity.isChangingConfigurations() )
        {
            MusicLibraryUtils.setPreference(activity, KEYNAME_FOR_LOCK, true);
            MLog.w(TAG, getTypeString() + "[LockSet]");
        }
        else
        {
            MusicLibraryUtils.setPreference(activity, KEYNAME_FOR_LOCK, false);
            MLog.w(TAG, getTypeString() + "[Lock UnSet]");
        }
        
        MLog.list(TAG, getTypeString() + "App LifeCyle List", mLifeCycleList);
	}

	public void registerOnDestroy(Activity activity, final String tag)
	{
		MLog.w(TAG, getTypeString() + "[OnDestroy/Remove]" + tag);
		LifeCycle lc = findLifeCycle(tag);
		if (lc != null)
		{
			mLifeCycleList.remove(lc);
		}
		
		// Once the last entry is removed, the flag is forced on, so later checks find a lock
		// needed.
		if (mLifeCycleList.size() == 0)
		{
			MLog.w(TAG, getTypeString() + "[LockSet] SIZE:" + mLifeCycleList.size());
			MusicLibraryUtils.setPreference(activity, KEYNAME_FOR_LOCK, true);
		}
		
		MLog.list(TAG, getTypeString() + "App LifeCyle List", mLifeCycleList);
	}

	/**
	 * Holds the activity weakly so a delayed post does not keep a destroyed activity alive. As an
	 * inner class, it calls the enclosing instance's launch method.
	 */
	class LaunchLockActivity implements Runnable
    {
	    WeakReference<Activity> mActivityRef;
        public LaunchLockActivity(Activity activity)
        {
            mActivityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void run()
        {
            Activity activity = mActivityRef.get();
            MLog.i(TAG, getTypeString()
                    + "[LaunchFingerScan]" + " finishing:" + (activity != null && activity.isFinishing()) );
            if (activity != null && !activity.isFinishing())
            {
                launchLockActivityCheckTimeLap(activity, 102);
            }
        }
    };

	/**
	 * Launches the lock screen unless it was launched within the last 500 ms.
	 * @param activity
	 * @param requestCode
	 */
	
	private void launchLockActivityCheckTimeLap(Activity activity, int requestCode)
	{
		long current = System.currentTimeMillis();

        MLog.w(TAG, getTypeString()
                + "[launchFingerScan]" + activity
                + " requestCode:" + requestCode
                + " mFingerScanLaunched:" + mLastLaunchedTime
                + " current:" + current);
		
		// Example: a call at 10,300 ms after one at 10,000 ms has a gap of 300 and is skipped,
		// while one at 10,600 proceeds. mLastLaunchedTime starts at 0, so the first call proceeds.
		if ( (current-mLastLaunchedTime > 500) )

		{
	         int resolved = SecretBoxManager.launchLockActivity(activity, requestCode);
	         // Only the skip-success and error results are handled, and any other result leaves
	         // the flag unchanged. Skip-success with request code 102 clears the lock flag.
	         switch(resolved)
	         {
	             case SecretBoxManager.LAUNCH_LOCK_SKIP_SUCCESS:
	                if (requestCode == 102)
	                {
	                    MusicLibraryUtils.setPreference(activity, KEYNAME_FOR_LOCK, false); 
	                }                
	                 break;
	             case SecretBoxManager.LAUNCH_LOCK_ERROR :
	                 ListUtil.showToast(activity, "FingerScan App 없음.");
	                 MLog.e(TAG, getTypeString()+"[launchFingerScan] failed, resolve fail");
	                 // On an error result, release models also finish the activity; other models
	                 // only show the toast and log.
	                 if (ModelInfo.isReleaseModel())
	                 {
	                     activity.finish();
	                 }
	                 break;
	         }
		}
		else
		{
		    MLog.e(TAG, getTypeString()+"[launchFingerScan] skiped time " + (current-mLastLaunchedTime));
		}
		// Also updated on skipped calls, so a burst of calls each under 500 ms apart keeps being
		// skipped until a 500 ms gap occurs.
		mLastLaunchedTime = System.currentTimeMillis();
	}
	
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, String tag )
    {
        MLog.w(TAG, getTypeString()
                + "[onActivityResult/Check FingerScan Result]"
                + " requestCode:" + requestCode
                + " result:" + resultCode);
        // For request code 102, the lock-check entry is removed whatever the result. RESULT_OK,
        // 31, 32 and 33 clear the lock flag; any other code, including RESULT_CANCELED, finishes
        // the calling activity.
        if (requestCode == 102)
        {
            LifeCycle lc = findLifeCycle(SAFEBOX_LOCKCHECK_TAG);
            if (lc != null)
            {
                mLifeCycleList.remove(lc);
            }                
            
            switch (resultCode) {
	            case Activity.RESULT_OK:
	            case 31:
	            case 32:
                case 33:
                    MusicLibraryUtils.setPreference(activity, KEYNAME_FOR_LOCK, false);
	                break;
	            default:
	            	activity.finish();
	                break;
                
            }
        }
    }
	
	/**
	 * Sets RESULT_CANCELED with show_lockscreen=false on the given activity; a null activity is
	 * ignored.
	 */
	public static void setResultBackPressed(Activity activity){
        if (activity!=null)
        {
            Log.i("SecretBox", "setResult show_lockscreen");
            activity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("show_lockscreen", false));
        }
	}
		
	

    /**
     * One entry per tracked tag. Its state is one of the STARTING, FORGROUND or BACKGROUND
     * strings, compared with equals. The activity is held weakly so entries do not keep activities
     * alive.
     */
    private static class LifeCycle
    {
        static final String STARTING = "starting";
        static final String FORGROUND = "fg";
        static final String BACKGROUND = "bg";
        
        String tag;
        String lifeCycle;
        WeakReference<Activity> refActivity; 
        
        public LifeCycle(String tag, String lifeCycle, Activity activity)
        {
            this.tag = tag;
            this.lifeCycle = lifeCycle;
            this.refActivity = new WeakReference<Activity>(activity); 
        }
        
        public String toString()
        {
            return new StringBuilder().append(tag).append(":").append(lifeCycle).toString(); 
        }
        
        /**
         * Builds a new entry with the same tag and state; if the activity has been collected, the
         * copy's reference is empty as well.
         */
        public Object clone()
        {
            return new LifeCycle(tag, lifeCycle, refActivity.get());
        }
    }
    
    public void setKeyguardWallpaper(Activity actiity, boolean keyguardWallpaper)
    {
    }

}
