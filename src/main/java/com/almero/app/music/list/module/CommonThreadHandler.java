/*
 * Runs background jobs for the music list on one shared worker thread: clearing the album-art file
 * cache, finding and caching each file's audio metadata type, and a memory-usage debug loop. One
 * instance lives per process, and users are counted with a stack: allocInstance pushes,
 * clearInstance pops. When the last user releases it, clearMessage drops pending work, posts
 * EVENT_DRM_SYNC and blocks until the worker handles it. The worker then stops and the static
 * instance is nulled, so the next allocInstance creates a fresh worker. The static lookups read
 * the path-to-type cache that the worker fills.
 */
package com.almero.app.music.list.module;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicWorker;
import com.almero.app.music.list.module.albumart.UBoxAlbumartUtil;
import com.almero.app.music.service.MultiPlayer;
import com.almero.app.music.utils.ContentUtils;
import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Stack;

public class CommonThreadHandler extends Handler {
    public final static String TAG = "VMusicCommonThreadHandler";

    public static final int EVENT_BASE = 0;
    public static final int EVENT_DRM_SYNC = EVENT_BASE + 1;
    public static final int EVENT_DELETE_FILE_CACHE = EVENT_BASE + 2;
    public static final int EVENT_DISMISS_HELP_DIALOG = EVENT_BASE + 3;
    public static final int EVENT_CHECK_AUDIO_METADATA_TYPE = EVENT_BASE + 4;
    public static final int EVENT_DISPLAY_MEMORY_USAGE = EVENT_BASE + 5;
    /**
     * Upper bound, not an event; handleMessage logs only what values in [EVENT_BASE, EVENT_MAX).
     */
    public static final int EVENT_MAX = EVENT_BASE + 6;

    /**
     * Single worker thread whose looper runs handleMessage; it is nulled once EVENT_DRM_SYNC is
     * handled.
     */
    private static MusicWorker mWorker;
    private static CommonThreadHandler mInstance = null;
    /**
     * Acts as a reference count; every entry is the same instance.
     */
    private static Stack<CommonThreadHandler> mStack = new Stack<CommonThreadHandler>();
    /**
     * Cache from file path to metadata type, written on the worker and emptied when the last user
     * releases the handler.
     */
    private static HashMap<String, Integer> mMetaDataMap = new HashMap<String, Integer>();
 
 
    private WeakReference<Context>mContextRef;
    /**
     * Used for the shutdown handshake between clearMessage and the EVENT_DRM_SYNC case.
     */
    Object mWorkerProcessingLock = new Object();
    final static int DEBUG_MEM_USAGE_NOTIFICATION = 9999;
    public static boolean mDebugNotification = false;    
    NotificationManager mNotifyManager;
    NotificationCompat.Builder mBuilder;
    /**
     * Total heap seen in the previous memory update; the ticker is refreshed only when this
     * changes.
     */
    long mOldTotalMemory = 0;
	class CheckMetadataParam 
    {
    	public long audioID = 0;
    	public String szPath = null;
    	public CheckMetadataParam(long id, String path) {
    		audioID = id;
    		szPath = path;
    	}
    }
    
    /**
     * Alloc CommonThreadHandler Instance 
     * @param context
     */
    public static void allocInstance(Context context){

    	MLog.w( "CommonThreadHandler allocInstance()  mInstance: " + mInstance);
    	// A new worker is created only on first use or after a full shutdown has nulled mInstance.
    	if (mInstance == null)
    	{
    		mWorker = new MusicWorker("CommonThreadHandler worker", 1);
    		mInstance = new CommonThreadHandler(context.getApplicationContext(), mWorker.getLooper());
    	}

    	// Pushed on every call, including reuse, so each call needs one matching clearInstance.
    	mStack.push(mInstance);
    }

    public static void clearInstance(){
    	
    	MLog.w( "CommonThreadHandler clearInstance");
        // Each call must match an earlier allocInstance, because popping an empty Stack throws
        // EmptyStackException.
        mStack.pop();
        
        // Only the release that empties the stack shuts the worker down, and it blocks inside
        // clearMessage until that is done.
        if (mStack.isEmpty()){
        	MLog.v("mStack.isEmpty() == true");
			mInstance.clearMessage();
			mMetaDataMap.clear();
         }      
       
    }

    public static CommonThreadHandler getInstance(){
    	MLog.w( "CommonThreadHandler getInstance()  mInstance: " + mInstance);
        if(mInstance == null){
            throw new RuntimeException("Must call allocInstance()");
        }
        return mInstance;
    }

    private CommonThreadHandler(Context context, Looper looper){
    	super(looper);
    	mContextRef= new WeakReference<Context>(context);
    	removeCallbacksAndMessages(null);
    }

    /**
     * Removing pending messages first makes EVENT_DRM_SYNC the next thing the worker handles. The
     * caller holds the lock while sending, and wait releases it, so the worker's notifyAll cannot
     * run before the wait begins.
     */
    private void clearMessage()
    {
    	
        MLog.i( TAG, "CommonThreadHandler clearMessage()");
        synchronized (mWorkerProcessingLock)
        {
	        removeCallbacksAndMessages(null);
	        sendEmptyMessage(EVENT_DRM_SYNC);
	        if (mDebugNotification && mNotifyManager != null) {
	        	mDebugNotification = false;
	        	mNotifyManager.cancel(DEBUG_MEM_USAGE_NOTIFICATION);
	        }
	        
	        MLog.i(TAG, "Waiting AlbumartHandler Over");
	        try {
	        	mWorkerProcessingLock.wait();
	        } catch (InterruptedException ex) {
	        	ex.printStackTrace();
	        }
        }
    }
    
    /**
     * Any earlier pending request is removed, so repeated calls within 500 ms collapse into one
     * deletion using the latest context.
     */
    public void deleteCacheUnderSize(Context context)
    {
        if(mInstance != null &&  context != null){
            Message msg = mInstance.obtainMessage(CommonThreadHandler.EVENT_DELETE_FILE_CACHE);
            msg.obj = context;
            mInstance.removeMessages(CommonThreadHandler.EVENT_DELETE_FILE_CACHE);
            mInstance.sendMessageDelayed(msg, 500);
        }
    }
    
	/**
	 * Debounced like the cache deletion: a newer request within 300 ms replaces the pending one,
	 * so only the latest path is checked.
	 */
	public void checkAudioMetadata(String path, long audioID) {
    	MLog.d("VMusicMetaData", "checkIsHifiAudio() path: " + path);
        if (mInstance != null) {
        	Message msg = mInstance.obtainMessage(CommonThreadHandler.EVENT_CHECK_AUDIO_METADATA_TYPE);
        	msg.obj = new CheckMetadataParam(audioID, path);
        	mInstance.removeMessages(CommonThreadHandler.EVENT_CHECK_AUDIO_METADATA_TYPE);
        	mInstance.sendMessageDelayed(msg, 300);
        }
    }
    
    /**
     * True only when the cached type is 4 and the system is in low power mode; a path not yet
     * cached gives false.
     */
    public static boolean getIsHifiAudio(String path) {
    	if (mMetaDataMap != null && path != null) {
    		Integer fileTypeInt = mMetaDataMap.get(path);
    		boolean isLPMode = MultiPlayer.isLowPowerSystemMode();
    		MLog.d("VMusicMetaData", "getIsHifiAudio() result: [ " + fileTypeInt + " ] isLPMode: [" + isLPMode + " ] path: " + path);
    		if (fileTypeInt != null && 4 == fileTypeInt &&  isLPMode) {
    			return true;
    		}
    	}		
		return false;
	}
    
    /**
     * A cached 3 returns 3, and a cached 4 returns 4 only in low power mode. A path not yet in the
     * cache returns 1; resultCode's starting 0 is never returned.
     */
    public static int getAudioMetadataType(String path) {
    	int resultCode = 0;
    	if (mMetaDataMap != null && path != null) {
    		Integer metaDataType = mMetaDataMap.get(path);
    		MLog.d("VMusicMetaData", "getAudioMetadataType() result: [ " + metaDataType + " ] path: " + path);
    		if (metaDataType != null) {
    			boolean isLPMode = MultiPlayer.isLowPowerSystemMode();
    			resultCode = metaDataType;
    			// type 4 is reported as type 3 outside low power mode
    			if (4 == metaDataType && !isLPMode) {
    				resultCode = 3;
    			}
    			return resultCode;
    		}
    	}	
		return 1;
	}

	/**
	 * Turns the memory-usage log on or off (MemoryMntrService).
	 */
	public void updateMemoryLog(boolean enable) {
		mDebugNotification = enable;
		Context context = mContextRef.get();
		if (context != null) {
			toggleDisplayMemStatus(context);
		}
	}

	/**
	 * Always cancels the existing notification first. When enabled, it builds a fresh builder and
	 * schedules the first update 300 ms later; each update then reschedules itself.
	 */
	public void toggleDisplayMemStatus(Context context) {
		MLog.e(TAG, "toggleSystemWindowView mDebugNotification:" + mDebugNotification);
		
		if (mNotifyManager == null)
			mNotifyManager  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
		mNotifyManager.cancel(DEBUG_MEM_USAGE_NOTIFICATION);
		
		if (mDebugNotification) {
	        mBuilder = new NotificationCompat.Builder(context);
	        mBuilder.setOngoing(true);
	        mBuilder.setContentTitle("Preparing");
	        mBuilder.setContentText("Preparing");
	        mBuilder.setSmallIcon(R.drawable.icon_application);
	        
	        Message msg = mInstance.obtainMessage(CommonThreadHandler.EVENT_DISPLAY_MEMORY_USAGE, null);
	        mInstance.removeMessages(CommonThreadHandler.EVENT_DISPLAY_MEMORY_USAGE);
	        mInstance.sendMessageDelayed(msg, 300);
		}
	}
	    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what >= EVENT_BASE && msg.what < EVENT_MAX)
        	MLog.v("CommonThreadHandler handleMessage:(" + msg.what + ") arg1:" + msg.arg1 + " arg2:" + msg.arg2);
            
        switch (msg.what) {
        // Wakes the thread blocked in clearMessage, stops the worker and nulls both statics so
        // getInstance fails until allocInstance runs again.
        case EVENT_DRM_SYNC :
            synchronized (mWorkerProcessingLock) {
            	mWorkerProcessingLock.notifyAll();
            	mWorker.stopWorkerNoSync();
                mInstance = null;
                mWorker = null;
                MLog.d(TAG, "CommonThreadHandler Over");
            }
        	break;
        	
        case EVENT_DELETE_FILE_CACHE:
        	UBoxAlbumartUtil.deleteFileCache((Context)msg.obj);
        	break;
        	
        case EVENT_CHECK_AUDIO_METADATA_TYPE:
        	if(msg.obj != null){
        		long audioid = ((CheckMetadataParam)msg.obj).audioID;
        		String path = ((CheckMetadataParam)msg.obj).szPath;
        		Integer fileTypeInt = 0;
        		if (mMetaDataMap != null && mContextRef.get() != null) {
        			fileTypeInt = mMetaDataMap.get(path);
        			// A missing or 0 entry triggers a lookup, so a stored 0 is looked up again on
        			// the next request.
        			if (fileTypeInt == null || fileTypeInt == 0) {
        				fileTypeInt = ContentUtils.getMetaDataFileType(mContextRef.get(), path, audioid);
        				mMetaDataMap.put(path, fileTypeInt);
        			}
        			
    				// The type is broadcast on every request, whether it was cached or just looked
    				// up.
    				Intent postIntent = new Intent();
    				postIntent.setAction("com.almero.app.music.action.AUDIOMETADATACONTROL");
    				postIntent.putExtra("metadata_type", fileTypeInt);
    				mContextRef.get().sendBroadcast(postIntent);
        		}
        		
        	}
        	break;
        	
        case EVENT_DISPLAY_MEMORY_USAGE:
        	// Checking the flag here ends the 4-second loop once the log is turned off. Values are
        	// in KB; for example, total 65536K and free 16384K give the title "USED:49152K".
        	if (mDebugNotification) {
	        	long total = Runtime.getRuntime().totalMemory();
	        	long free = Runtime.getRuntime().freeMemory();
	        	long max = Runtime.getRuntime().maxMemory();
	        	String longMsg = "FREE:" + free/1024 + "K TOTAL:" + total/1024 + "K MAX:" + max/1024 + "K";
	        					
				mBuilder.setContentTitle("USED:" + (total - free)/1024 + "K");
				mBuilder.setContentText(longMsg);

				if (mOldTotalMemory != total) {
					String title = "F:" + free/1024 + "K/T:" + total/1024 + "K/M:" + max/1024 + "K";
					mOldTotalMemory = total;
					mBuilder.setTicker(title);
				}
	        	
	        	MLog.e(TAG, longMsg);
	        	
	            // Removing before sending keeps at most one update pending.
	            removeMessages(EVENT_DISPLAY_MEMORY_USAGE);
	            sendEmptyMessageDelayed(EVENT_DISPLAY_MEMORY_USAGE, 4000L);
        	}
        	break;
        }

    }
}
