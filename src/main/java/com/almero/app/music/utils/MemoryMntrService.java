/*
 * Service that, while it is alive, shows this process's Java heap usage in a full-width text strip
 * at the top of the screen. onCreate adds the overlay view and schedules the first sample one
 * second later. The handler then refreshes the text and posts itself again every two seconds.
 * onDestroy removes the view and any pending messages. The view is added before any sample can
 * run, and updateSystemWindowView relies on this.
 */
package com.almero.app.music.utils;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.almero.app.music.list.module.CommonThreadHandler;

public class MemoryMntrService extends Service{
	private final String TAG = "VMusicMemMntrService";
	
	/**
	 * Lets a client in the same process get the service object directly from onBind.
	 */
	public class LocalBinder extends Binder{
		public MemoryMntrService getService(){
			return MemoryMntrService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	
	@Override
	public IBinder onBind(Intent intent) { return mBinder; }
	public void onCreate(){
		super.onCreate();
		MLog.e(TAG, "onCreate");
		
		CommonThreadHandler.allocInstance(this);
		CommonThreadHandler.getInstance().updateMemoryLog(true);

		mHandler.sendEmptyMessageDelayed(EVENT_DISP_MEM_USAGE, 1000);

		createSystemWindowView("");
	}
	
	public void onDestroy(){
		MLog.e(TAG, "onDestroy");

		distroySystemWindowView();
		mHandler.removeCallbacksAndMessages(null);
		CommonThreadHandler.getInstance().updateMemoryLog(false);
		CommonThreadHandler.clearInstance();
		super.onDestroy();
	}
	
	public void onLowMemory(){
		super.onLowMemory();
	}
	
	public void stopService(){
		MLog.e(TAG, "stopService");
		stopSelf();
	}

	// Memory Monitoring
	static final int	EVENT_DISP_MEM_USAGE = 1;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case EVENT_DISP_MEM_USAGE:{
				// The Runtime figures are this process's Java heap in bytes, and used is total
				// minus free; e.g. a total of 8388608 and a free of 2097152 give USED:6144K.
				long totalMemory = Runtime.getRuntime().totalMemory();
				long freeMemory = Runtime.getRuntime().freeMemory();
				long maxMemory = Runtime.getRuntime().maxMemory();

				updateSystemWindowView("USED:"+(totalMemory - freeMemory)/1024+"K FREE:"+(freeMemory)/1024+"K TOTAL:"+(totalMemory)/1024+"K MAX:"+(maxMemory)/1024+"K");

				// Posting again from inside the handler keeps the samples running until
				// removeCallbacksAndMessages in onDestroy.
				sendEmptyMessageDelayed(EVENT_DISP_MEM_USAGE, 2000);
				}
				break;
			}
		}
	};
	
	TextView mMemStatusView = null;
	void createSystemWindowView(String memState){
		MLog.e(TAG, "createSystemWindowView");

		mMemStatusView = new TextView(this);
		ViewGroup.LayoutParams viewLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mMemStatusView.setLayoutParams(viewLp);
		mMemStatusView.setText(memState);
		mMemStatusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mMemStatusView.setTextColor(Color.BLACK);
		mMemStatusView.setBackgroundColor(Color.LTGRAY);

		// A system overlay window, so the strip shows above everything else, held at the top by
		// the gravity set below.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams( 
				WindowManager.LayoutParams.MATCH_PARENT, 
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;

		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		wm.addView(mMemStatusView, params);
	}

	void updateSystemWindowView(String memState){
		mMemStatusView.setText(memState);
	}

	void distroySystemWindowView(){
		MLog.e(TAG, "distroySystemWindowView");

		// The null check and the reset to null make a second call do nothing.
		if(mMemStatusView != null){
			WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
			wm.removeView(mMemStatusView);
			mMemStatusView = null;
		}
	}
}
