/*
 * Android RemoteViewsService that hands a new WidgetRemoteViewsFactory to each list widget that
 * asks for one. It also handles a "restartservice" command, which broadcasts an "appwidgetupdate"
 * request, and passes configuration changes to a static callback if one is set. Its CMD_ constants
 * are the command values the factory puts into row click extras.
 */
package com.almero.app.music.widget;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.RemoteViewsService;

import com.almero.app.music.utils.MLog;

public class WidgetRemoteViewsService extends RemoteViewsService{
    
    private final static String TAG = "WidgetRemoteViewsService";

    /**
     * Intent extra read by onGetViewFactory; its value is only logged.
     */
    public static final String REMOTEFACTORYTYPE  = "com.android.music.musicwidgetfactorytype";
    
    public static final String SERVICECMD         = "com.android.music.musicwidgetservicecommand";
    public static final String CMD_PLAYPOSITION   = "playposition";
    public static final String CMD_REPEAT      = "repeat";
    public static final String CMD_PLAYRANDOM     = "playrandom";
    public static final String CMD_TOAPP          = "toapp";
    public static final String CMD_RESTARTSERVICE = "restartservice";
    

    private static WidgetRemoteViewsService sInstance; 
    private static onConfigureChangedWidget mCallbackConfigureChangedWidget = null;
    
    /**
     * Lazily creates one instance through the plain constructor; synchronized so that concurrent
     * first calls share it.
     */
    public static synchronized WidgetRemoteViewsService getInstance() {
		if (sInstance == null) {
			sInstance = new WidgetRemoteViewsService();
			
		}
		return sInstance;
	}

    
	@Override
	public void onCreate() {
		MLog.debugI(TAG, "onCreate()");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		MLog.debugI(TAG, "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MLog.debugI(TAG, "onConfigurationChanged() orientation: " + newConfig.orientation);
		// The callback is static and starts null, so configuration changes are only forwarded
		// after one is assigned.
		if (mCallbackConfigureChangedWidget != null) {
			mCallbackConfigureChangedWidget.onChangedConfigure(newConfig);
		}		
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		MLog.debugI(TAG, "onStartCommand() startID:" + startId); 
	
		if(intent != null) {

			String action = intent.getAction();
			String cmd = intent.getStringExtra("command");
			
			if(action != null) {
				MLog.debugD(TAG , "=>action(" + action + ")"); 
			}

			if(cmd != null) {
				MLog.debugD(TAG, "=>cmd(" + cmd + ")"); 
			}
			
			
			// Matches the command from either the "command" extra or the intent action, so both
			// ways of starting the service trigger the widget refresh broadcast.
			if(CMD_RESTARTSERVICE.equals(cmd) || CMD_RESTARTSERVICE.equals(action)) {
				onBind(intent);
				Intent appWidgetUpdate = new Intent("com.android.music.musicservicecommand");
				appWidgetUpdate.putExtra("command", "appwidgetupdate");
				sendBroadcast(appWidgetUpdate);
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		int type = intent.getIntExtra(REMOTEFACTORYTYPE, 0);
		MLog.debugD(TAG, "onGetViewFactory() type:" + type);
		// Every request gets a fresh factory with the application context; the type extra does not
		// change what is built.
		return new WidgetRemoteViewsFactory(this.getApplicationContext(), intent);
	}

	public interface onConfigureChangedWidget {
		public void onChangedConfigure(Configuration config);
	}

}
