/*
 * Runs library background jobs on one worker thread behind a counted singleton Handler. These jobs
 * are DRM availability checks whose view updates go back to the caller's handler, trimming the
 * thumbnail cache, dismissing a voice help dialog, and sorting audio metadata types. Metadata
 * types are cached in a static map and broadcast. Each allocInstance pushes onto a stack and must
 * be matched by a clearInstance. When the last entry is popped, pending work is dropped,
 * EVENT_BASE is queued, and the caller blocks until the worker handles it. Handling it stops the
 * worker and nulls the instance, so the next allocInstance starts a fresh thread.
 */
package com.almero.app.music.library;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.almero.app.music.R;
import com.almero.app.music.adapter.MusicAdapterHandler;
import com.almero.app.music.assist.MusicVoiceControl;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.MusicWorker;
import com.almero.app.music.like.ThumbnailDownloadHandler;
import com.almero.app.music.service.MultiPlayer;
import com.almero.app.music.utils.ContentUtils;
import com.almero.app.music.utils.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Stack;

public class CommonThreadHandler extends Handler {
	public static final String TAG = "VMusicCommonThreadHandler";
	public static final int EVENT_BASE                        = 0;
	public static final int EVENT_DRM_CHECK                   = 1;
	public static final int EVENT_DELETE_FILE_CACHE           = 2;
	public static final int EVENT_DISMISS_HELP_DIALOG         = 3;
	public static final int EVENT_CHECK_AUDIO_METADATA_TYPE   = 4;
	public static final int EVENT_MAX                         = 5;
	/**
	 * Shares the value 0 with EVENT_BASE but travels only as arg1 of DRM check messages, where it
	 * shows up just in the log line.
	 */
	public static final int EVENT_DRM_SYNC                    = EVENT_BASE;
	

	private static CommonThreadHandler mInstance = null;
	/**
	 * Works as a use counter: every entry is the same instance, and the singleton is torn down
	 * only when the stack empties.
	 */
	private static Stack<CommonThreadHandler> mStack = new Stack<CommonThreadHandler>();
	private static MusicWorker mWorker;
	
	private Context mContext;
	
	/**
	 * Maps a file path to its metadata type. Types 4 and 3 get special handling in the getters,
	 * and 0 or a missing entry means unknown.
	 */
	private static HashMap<String, Integer> mMetaDataMap = new HashMap<String, Integer>();

	
	public static void allocInstance(Context context) {
		if(mInstance == null){
			mWorker = new MusicWorker("CommonThreadHandler worker");
			mInstance = new CommonThreadHandler(mWorker.getLooper());
		}

		mStack.push(mInstance);
	}
	
	/**
	 * Stack.pop throws EmptyStackException if there was no matching allocInstance. On the last
	 * release the caller blocks until the worker thread has shut down, so this must not be called
	 * from that worker thread.
	 */
	public static void clearInstance() {
		mStack.pop();
		if (mStack.isEmpty()) {
			mInstance.clearMessage();
			mMetaDataMap.clear();
		}
		
	}
	
	public static CommonThreadHandler getInstance() {
		if (mInstance == null) 
			throw new RuntimeException("Must call allocInstance()");
		return mInstance;
	}
	
	/**
	 * Shared by clearMessage, checkDRMAvailable and the EVENT_BASE case so that shutdown, its
	 * wake-up and new DRM requests do not interleave.
	 */
	Object mWorkerProcessingLock = new Object();

	private CommonThreadHandler(Looper looper) {
		super(looper);
		removeCallbacksAndMessages(null);
	}
	
	private void clearMessage() {
		MLog.i(TAG, "CommonThreadHandler clearMessage()");
		// The lock is held while sending EVENT_BASE and stays held until wait() releases it. The
		// worker's notifyAll needs the same lock, so it cannot run before this thread is waiting,
		// and the wake-up cannot be lost.
		synchronized(mWorkerProcessingLock){
			removeCallbacksAndMessages(null);
			sendEmptyMessage(EVENT_BASE);
			MLog.i(TAG, "Waiting AlbumartHandler Over");
			try {
				mWorkerProcessingLock.wait();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}			
		}
	}
	
	class CheckDrmParam{
		String mPath;
		MusicAdapterHandler.ViewHolder mViewHolder;
		Handler mHandler;
		
		public CheckDrmParam(String path, MusicAdapterHandler.ViewHolder viewHolder, Handler handler) {
			mPath = path;
			mViewHolder = viewHolder;
			mHandler = handler;
		}
		
		@Override
		public boolean equals(Object o) {
			// Two params are equal when both request paths match and both holders' current paths
			// match.
			CheckDrmParam old = (CheckDrmParam)o;
			return mPath.equals(old.mPath) && mViewHolder.mPath.equals(old.mViewHolder.mPath);
		}
	}
	
	class CheckMetadataParam{
		public long audioID;
		public String szPath;
		
		public CheckMetadataParam (long id, String path){
			audioID = id;
			szPath = path;
		}
	}
	
	/**
	 * Posted to the caller's handler so that view changes run on that handler's thread. The icon
	 * is looked up once, when the runnable is built.
	 */
	class DrmAthenticationChange implements Runnable {
		LinearLayout mLayout;
		ImageView mImageView;
		boolean mAthentication;
		int mVisibility;
		
		public DrmAthenticationChange(LinearLayout layout, int visibility, boolean athentication) {
			mLayout = layout;
			mImageView = (ImageView)mLayout.findViewById(R.id.lgu_drm_available_icon);
			mAthentication = athentication;
			mVisibility = visibility;
		}

		@Override
		public void run() {
			if(mLayout != null)
				mLayout.setVisibility(mVisibility);
			if(mImageView != null){
				if(mAthentication)
					mImageView.setImageResource(R.drawable.player_list_drm_normal);
				else
					mImageView.setImageResource(R.drawable.player_list_drm_disable);
			}
		}
	}

	public void checkDRMAvailable(String path, MusicAdapterHandler.ViewHolder viewHolder, Handler handler) {
		CheckDrmParam checkDrmParam = new CheckDrmParam(path, viewHolder, handler);
		// mInstance is tested under the lock because the EVENT_BASE case nulls it under the same
		// lock.
		synchronized(mWorkerProcessingLock){
			if(mInstance != null){
				removeMessages(EVENT_DRM_CHECK, checkDrmParam);			
				sendMessage(obtainMessage(EVENT_DRM_CHECK, EVENT_DRM_SYNC, 0, checkDrmParam));
			}
		}
	}

	/**
	 * Debounces cache trimming: any pending request is removed and a new one is sent 500 ms later,
	 * so a burst of calls runs only one trim.
	 */
	public void deleteCacheUnderSize(Context context) {
		if(mInstance != null && context != null){
			Message msg = mInstance.obtainMessage(EVENT_DELETE_FILE_CACHE);
			msg.obj = context;
			mInstance.removeMessages(EVENT_DELETE_FILE_CACHE);
			mInstance.sendMessageDelayed(msg, 500);
		}
	}


	private void deleteFileCache(Context context) {
		ArrayList<File> fileList = new ArrayList<File>();
		long currentCacheSize = getFolderSize(fileList, ThumbnailDownloadHandler.getCacheDir(context));
		// Example: with a 35-unit cache and a max size of 10, the limit is 30 and the excess is 5.
		// Oldest files are then deleted until at least 5 units are freed. At exactly the limit,
		// the excess is 0, so one file is still deleted before the loop stops.
		long exceededSize = currentCacheSize - Global.getMaxCacheSize() * 3;
		int count = 0;
		MLog.d("VMusicCache", "deleteFileCache() exceededSize: " + exceededSize);
		if (exceededSize >= 0) {
			// Oldest files first
			Collections.sort(fileList, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					if (lhs == null || rhs == null)
						return 0;
					return Long.compare(lhs.lastModified(), rhs.lastModified());
				}
			});

	        for( File item : fileList ){
	        	if (item == null)
	        		continue;
	          // The length is read before deleting because a deleted file reports length 0.
	          long deletedSize = item.length();
	          // A failed delete leaves the excess unchanged, and the loop moves on to the next
	          // oldest file.
	          if (item.delete()){
	        	  exceededSize -= deletedSize;
	        	  count++;
	          }
	          if (exceededSize <= 0)
	        	  break;
	        }
	        fileList.clear();
		}
        MLog.d("VMusicCache", "cache delete done count: " + count);

	}
	
    /**
     * Counts only the regular files directly in the folder, not subfolders, and appends each one
     * to fileList. Returns 0 when either argument is null or the folder cannot be listed.
     */
    public static long getFolderSize(ArrayList<File> fileList, File cacheFileDir) {
        long size = 0;
        if (fileList == null || cacheFileDir == null)
        	return size;
        
        File[] files = cacheFileDir.listFiles();
        if (files == null)
        	return size;
        
        for( File file : cacheFileDir.listFiles() ){
          if( file.isFile() ){
            size += file.length();
            fileList.add(file);
          }
        }
        return size;
    }
    

	/**
	 * The context is kept in a field for the worker to use. The request is debounced by 300 ms, so
	 * in a burst only the last path is checked.
	 */
	public void checkAudioMetadata(Context context, String path, long audioID) { 		
		MLog.d("VMusicMetaData", "checkIsHifiAudio() path: " + path);
		if(mInstance != null) {
			mContext = context;
			Message msg = mInstance.obtainMessage(EVENT_CHECK_AUDIO_METADATA_TYPE);
			CheckMetadataParam param = new CheckMetadataParam(audioID, path);
			msg.obj = param;
			mInstance.removeMessages(EVENT_CHECK_AUDIO_METADATA_TYPE);
			mInstance.sendMessageDelayed(msg, 300);
		}
	}

	/**
	 * True only when the cached type is 4 and the player is in low-power mode. An uncached path
	 * gives false.
	 */
	public static boolean getIsHifiAudio(String path) {
		boolean bReturn = false;

		if (mMetaDataMap != null && path != null) {
			Integer type = mMetaDataMap.get(path);
			boolean isLPAMode = MultiPlayer.isLowPowerSystemMode();
			MLog.d("VMusicMetaData", "getIsHifiAudio() result: [ " + type + " ] isLPAMode: [" + isLPAMode + " ] path: " + path);
			if(type != null && type == 4 && isLPAMode) {
				bReturn = true;
			}
		}				
		return bReturn;
	}

	/**
	 * Returns 1 when the path is not cached. A cached 4 is reported as 3 outside low-power mode,
	 * so 4 only comes back when that mode is on.
	 */
	public static int getAudioMetadataType(String path) {
		int iRet = 1;
	
		if (mMetaDataMap != null && path != null) {
			Integer type = mMetaDataMap.get(path);
			MLog.d("VMusicMetaData", "getAudioMetadataType() result: [ " + type + " ] path: " + path);
			if(type != null) {
				boolean isLPAMode = MultiPlayer.isLowPowerSystemMode();
				if(type == 4 && !isLPAMode) { 
					type = 3;
				}
				
				iRet = type;
			}
		}				
		return iRet;
	}

	
	@Override
	public void dispatchMessage(Message msg) {
		
		// super runs first, which handles posted Runnables and handleMessage. The switch below
		// then runs on the worker thread.
		super.dispatchMessage(msg);
		
		if(msg.what >= EVENT_BASE && msg.what < EVENT_MAX)
			MLog.v("CommonThreadHandler handleMessage:(" + msg.what + ") arg1:" + msg.arg1 + " arg2:" + msg.arg2);
		
		switch (msg.what) {
			// The waiter in clearMessage is woken, but it resumes only after this block releases
			// the lock. By then the worker is stopped and the statics are null.
			case EVENT_BASE :{
				synchronized(mWorkerProcessingLock){
					mWorkerProcessingLock.notifyAll();
					mWorker.stopWorkerNoSync();
					mInstance = null;
					mWorker = null;
					MLog.d(TAG, "CommonThreadHandler Over");
				}
				break;
			}
			case EVENT_DRM_CHECK : {
				CheckDrmParam param = (CheckDrmParam)msg.obj;
				
				// If the view holder has been reused for a different path, the DRM layer is hidden
				// instead of showing a result that no longer applies.
				if(param.mViewHolder != null && param.mHandler != null){
					if(param.mPath.equals(param.mViewHolder.mPath)){
						param.mHandler.post(
								new DrmAthenticationChange(param.mViewHolder.mDrmContentLayer, View.VISIBLE, MusicLibraryUtils.IsDrmAvailable(param.mViewHolder.mPath)));
					}else{
						param.mHandler.post(new DrmAthenticationChange(param.mViewHolder.mDrmContentLayer, View.GONE, false));
					}
				}
				break;
			}
			
			case EVENT_DELETE_FILE_CACHE : {
				deleteFileCache((Context)msg.obj);
				break;
			}
				
			case EVENT_DISMISS_HELP_DIALOG: {
				if(null != msg.obj) {
					// The message object must be a MusicVoiceControl, and a null object is
					// ignored.
					MusicVoiceControl helpView = ((MusicVoiceControl)msg.obj);
					helpView.hideHelpDialog();
					helpView.hideHelpDialogFragment();
				}
				
				break;
			}
	
			case EVENT_CHECK_AUDIO_METADATA_TYPE: {
				if(null != msg.obj) { 
					long audioid = ((CheckMetadataParam)msg.obj).audioID;
					String path = ((CheckMetadataParam)msg.obj).szPath;
					Integer type = 0;
					if (mMetaDataMap != null) {
						type = mMetaDataMap.get(path);
						// A missing entry or a 0 counts as unknown, so the type is looked up again
						// and whatever comes back, even 0, is cached. The broadcast is sent on
						// cache hits too.
						if (type == null || type == 0) {
							type = ContentUtils.getMetaDataFileType(mContext, path, audioid);
							mMetaDataMap.put(path, type);
						}
					
						Intent i = new Intent();
						i.setAction("com.almero.app.music.action.AUDIOMETADATACONTROL");
						i.putExtra("metadata_type", type);
						if(null != mContext) { 
							mContext.getApplicationContext().sendBroadcast(i);
						}
					}
				}
				break;
			}
		}
	}	

}
