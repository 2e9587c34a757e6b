/*
 * Supplies the RemoteViewsFactory behind the widgets' collection views, choosing the factory class
 * from an integer extra on the binding intent. While it runs, a static field points to the live
 * instance; it is set in onCreate and cleared in onDestroy, and the provider checks it with
 * getInstance to decide whether a restart is needed. A restart command makes it call onBind and
 * broadcast appwidgetupdate, so the playback service pushes fresh widget state. Configuration
 * changes are passed on to a single static listener set through setConfigureListener.
 */
package com.almero.app.music.widget;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.RemoteViewsService;

import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.utils.MLog;

public class MusicAppWidgetService extends RemoteViewsService {

	private static MusicAppWidgetService sInstance = null;
	public static MusicPlaybackService mService = null;

	/**
	 * Used as the action on restart intents, but onStartCommand recognises a restart only by the
	 * command extra or by an action equal to CMD_RESTARTSERVICE.
	 */
	public static final String SERVICECMD = "com.android.music.musicwidgetservicecommand";

	public static final String CMD_TOGGLEPLAYPAUSE = "toggleplaypause";
	public static final String CMD_TOAPP = "toapp";
	public static final String CMD_PLAYPOSITION = "playposition";
	public static final String CMD_RELOCATE = "relocate";
	public static final String CMD_RESTARTSERVICE = "restartservice";
	public static final String CMD_REPEAT = "repeat";
	public static final String CMD_PLAYRANDOM = "playrandom";
	public static final String CMD_SHOWPLAYER = "showplayer";

	public static final String REMOTEFACTORYTYPE = "com.android.music.musicwidgetfactorytype";

	public interface onConfigureChangedWidget{
		public void onChangedConfigure(Configuration newConfig);
	}
	/**
	 * Only one listener is held: each setConfigureListener call replaces it, and passing null
	 * clears it.
	 */
	private static onConfigureChangedWidget mCallbackConfigureChangedWidget;	

	public static synchronized MusicAppWidgetService getInstance() {
		return sInstance;
	}	

	@Override
	public void onCreate() {
		MLog.d("VMusicWidget","onCreate");
		synchronized (MusicAppWidgetService.class) {
			sInstance = this;
		}
		
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		MLog.d("VMusicWidget","onDestroy");
		synchronized (MusicAppWidgetService.class) {
			// The field is cleared only if it still points to this object, so a newer instance
			// created before this one's onDestroy keeps its reference.
			if (sInstance == this) {
				sInstance = null;
			}
		}
		
		
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MLog.d("VMusicWidget","onConfigurationChanged() orientation: " + newConfig.orientation);
		
		if(mCallbackConfigureChangedWidget != null) {
			mCallbackConfigureChangedWidget.onChangedConfigure(newConfig);
		}		
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		String action = intent.getAction();
    		String cmd = intent.getStringExtra("command");
    		
            if (action != null) {
            	MLog.i("VMusicWidget","=>action(" + action + ")");
            }
            if (cmd != null) {
            	MLog.i("VMusicWidget","=>cmd(" + cmd + ")");
            }
            // A restart is recognised from either the command extra or the action. The binder
            // returned by onBind is not kept. The broadcast carries no component, so any receiver
            // for that action gets it.
            if (MusicAppWidgetService.CMD_RESTARTSERVICE.equals(cmd) || MusicAppWidgetService.CMD_RESTARTSERVICE.equals(action)) {
            	onBind(intent);
            	Intent i = new Intent("com.android.music.musicservicecommand");
    			i.putExtra("command", "appwidgetupdate");
    			sendBroadcast(i);
            }
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override 
	public RemoteViewsFactory onGetViewFactory(Intent intent) { 
		MLog.d("VMusicWidget", "onGetViewFactory");
		// The type defaults to 0 when the extra is missing. Only 1004 selects the simple factory;
		// 2004 and every other value, 0 included, get the extended list factory. Each factory
		// receives the application context and the binding intent.
		int mRemoteFactoryType = intent.getIntExtra(MusicAppWidgetService.REMOTEFACTORYTYPE, 0);
		MLog.i("VMusicWidget", "onGetViewFactory type(" + mRemoteFactoryType + ")");
		
		// 1004: simple type, 2004: extended list type
		RemoteViewsFactory remoteViewsFactory = null;
		if(mRemoteFactoryType == 1004) {
			remoteViewsFactory = new RemoteViewsFactorySimpleType(getApplicationContext(), intent);	
		}
		else if(mRemoteFactoryType == 2004) {
			remoteViewsFactory = new RemoteViewsFactoryExListType(getApplicationContext(), intent);	
		}
		else {
			remoteViewsFactory = new RemoteViewsFactoryExListType(getApplicationContext(), intent);	
		}
		
		return remoteViewsFactory; 
	} 
	
	public static void setConfigureListener(onConfigureChangedWidget configureCallback) {
		mCallbackConfigureChangedWidget = configureCallback;
	}
}
