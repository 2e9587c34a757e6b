/*
 * Supplies the rows of a home-screen list widget that shows the music playback queue. onCreate
 * registers a receiver for three broadcasts and binds to the playback service. Once the service
 * connects, it sends UPDATEEXLISTWIDGETDATA, which this same receiver catches; the receiver then
 * copies the queue into mMusicList through getQueue and tells AppWidgetManager that the list's
 * data changed. The host then calls getCount and getViewAt to redraw the rows. onDataSetChanged is
 * empty, so the receiver is the only place the list is refreshed, and onDestroy undoes both
 * registrations.
 */
package com.almero.app.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.almero.app.music.R;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.MLog;

public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private static final String TAG = "WidgetRemoteViewsFactory"; 

	/**
	 * Application context from the service; it is used for the receiver, the binding, resources
	 * and broadcasts.
	 */
	private Context mContext;
	/**
	 * Set in onServiceConnected and cleared on disconnect or unbind; setWidgetData tests it for
	 * null to decide whether to rebind.
	 */
	private IMusicPlaybackService mService = null;
	/**
	 * Latest queue snapshot, null until the first successful getQueue call; every row index refers
	 * into this array.
	 */
	private MusicItemInfo[] mMusicList = null;
	private int mWidgetID = -1;


	public WidgetRemoteViewsFactory(Context ctx, Intent intent) {
		mContext = ctx;
		// Stays -1 when the intent carries no widget id; it is only logged, because updates go to
		// every widget of the provider class.
		mWidgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		MLog.debugD(TAG , "Constructor id:" + mWidgetID); 
	}

	@Override
	public void onCreate() {
		MLog.debugI(TAG, "onCreate()");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.almero.app.music.action.UPDATEEXLISTWIDGETDATA"); // MusicService state update
		intentFilter.addAction("com.almero.app.music.action.WIDGETCHANGETITLE"); // MusicService state update
		intentFilter.addAction("com.almero.app.music.queuechanged"); // MusicService queue changed
		// The receiver must be registered before bindService, so that the broadcast sent from
		// onServiceConnected is not missed.
		mContext.registerReceiver(mExListWidgetListener, new IntentFilter(intentFilter));
		bindService();
	}


	@Override
	public void onDataSetChanged() {
	}


	@Override
	public void onDestroy() {
		// Unbinds before unregistering; the two calls mirror onCreate in reverse order.
		unbind();
		mContext.unregisterReceiver(mExListWidgetListener);
		MLog.debugI(TAG, "onDestroy");
	}


	@Override
	public int getCount() {
		// A null list counts as zero rows, so the host asks for no views before the first queue
		// arrives.
		return (mMusicList != null) ? mMusicList.length : 0;
	}


	@Override
	public RemoteViews getViewAt(int position) {
		// Guards against positions outside the current snapshot, since the list can be replaced
		// between getCount and getViewAt; the host then gets null for that row.
		if(position < 0
				|| mMusicList == null
				||  position >= mMusicList.length) {
			MLog.debugE(TAG, "getViewAt() :: position is bigger than lenth of Queue!");
			return null;
		}

		RemoteViews rviews = new RemoteViews(mContext.getPackageName(),
				R.layout.widget_player_adapter);

		try {
			if(getCount() == 0) {
				rviews.setTextViewText(R.id.widget_player_adapter_title, mContext.getText(R.string.popupEmptyList));
				rviews.setTextViewText(R.id.widget_player_adapter_artist, mContext.getText(R.string.popupEmptyList));
			} else {
				rviews.setTextViewText(R.id.widget_player_adapter_title, mMusicList[position].getTitle());
				rviews.setTextViewText(R.id.widget_player_adapter_artist, mMusicList[position].getArtist());
			}

			// Built select music extra and add fillInIntent
			Bundle extras = new Bundle();
			// When the row is tapped, the host merges these extras into the list's pending-intent
			// template, so the receiver learns both the command and the queue index.
			extras.putString("com.almero.app.music.widget.CMD", WidgetRemoteViewsService.CMD_PLAYPOSITION);
			extras.putInt("com.almero.app.music.widget.CMDselectedPosition", position); // position of selected music
			Intent fillInIntent = new Intent();
			fillInIntent.putExtras(extras);
			rviews.setOnClickFillInIntent(R.id.widget_player_adapter_layout , fillInIntent);

		} catch (Exception e) {
			// Any failure while filling the row is logged, and the partly filled view is still
			// returned rather than null.
			e.printStackTrace();
			MLog.debugE(TAG, "Error to getAtView! but try caught and set default view");
		}

		return rviews;
	}


	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return  1;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so with hasStableIds true an id names a slot in the queue, not a
		// particular song.
		return position;
	}


	@Override
	public boolean hasStableIds() {
		return true;
	}


	// Get Data from MusicService
	public BroadcastReceiver mExListWidgetListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if(action == null)
				return;

			MLog.debugD(TAG, "onReceive() " + action + ", " + mWidgetID);

			// Notifies every widget instance of MusicAppWidgetProviderExListType, not just
			// mWidgetID, so one factory's refresh updates them all.
			AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(context);
			ComponentName cName = new ComponentName(context, MusicAppWidgetProviderExListType.class);
			int[] appWidgetIds = appWidgetMgr.getAppWidgetIds(cName);

			if(action.equals("com.almero.app.music.queuechanged")
					|| action.equals("com.almero.app.music.action.UPDATEEXLISTWIDGETDATA")
					|| action.equals("com.almero.app.music.action.WIDGETCHANGETITLE")		) {
				// The queue is copied first so that the data-changed notification makes the host
				// read the new array. If the service is not yet bound, nothing is copied and the
				// old list is shown again.
				setWidgetData();
				appWidgetMgr.notifyAppWidgetViewDataChanged( appWidgetIds, R.id.widget_player_nowPlaying);
			}

		}
	};
	
	// binding service for extended widget
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			// Wraps the binder in the AIDL proxy; calls on mService then cross into the service
			// process.
			mService = IMusicPlaybackService.Stub.asInterface(obj);
			MLog.debugI(TAG, "onServiceConnected()");
			// Triggers this factory's own receiver, so the first queue load follows the connection
			// instead of onCreate.
			mContext.sendBroadcast(new Intent("com.almero.app.music.action.UPDATEEXLISTWIDGETDATA"));
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			MLog.debugI(TAG, "onServiceDisconnected()");
			mService = null;
		}
	};
	
	boolean bindService() {
		MLog.debugI(TAG, "bindService()");
		Intent serviceIntent = new Intent();
		serviceIntent.setClassName("com.almero.app.music","com.almero.app.music.service.MusicPlaybackService");
		// Flags 0 (no BIND_AUTO_CREATE) means bindService does not create the service, so it is
		// started first; otherwise the bind would only connect once something else started it.
		mContext.startService(serviceIntent);
		boolean success = mContext.bindService(serviceIntent, mServiceConnection, 0x0);
		if (!success) {
			MLog.debugE(TAG,"Fail to service connection!!!!");
		}
		return success;
	}

	public void unbind() {
		MLog.debugI(TAG, "unbind()");
		// The connection field is always initialized, so unbindService runs every time; this
		// assumes bindService was called earlier.
		if (mServiceConnection != null) {
			mContext.unbindService(mServiceConnection);
			mService = null;
		}
	}
	
	// Update Data from Service
	public void setWidgetData() {

		MLog.debugD(TAG, "setWidgetData()");

		// With no service, the method rebinds and returns without data; the broadcast sent on
		// connection brings control back here once mService is set.
		if(mService == null) {
			MLog.debugD(TAG, "mService is null, try to re-Binding MusicService..");
			bindService();
		} else {
			try {
				// If getQueue throws, mMusicList keeps its previous snapshot, or stays null on the
				// first attempt.
				mMusicList = mService.getQueue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			MLog.debugD(TAG, "->size:" + ((mMusicList != null) ? mMusicList.length : 0) );

		}
	}
}
