/*
 * Supplies the rows of a list app widget from the playback service's queue. onCreate registers a
 * receiver for three actions and binds the service. Once the service connects, the connection
 * sends the data-update broadcast. The receiver handles it by clearing mWidgetItems, refilling it
 * from getQueue() through setWidgetData, and telling AppWidgetManager to reload the list. getCount
 * and getViewAt only read mCount and mWidgetItems, and onDataSetChanged is empty, so the shown
 * data changes only through that receiver.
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

import java.util.ArrayList;
import java.util.List;

public class RemoteViewsFactoryExListType implements RemoteViewsService.RemoteViewsFactory{
    private static Runnable mCallback=null;
	/**
	 * Stays -1 until the first non-null queue read; after that it holds the length of the last
	 * non-null queue, and a later null read keeps the old value.
	 */
	private int  mCount = -1;
	private List<MusicAppWidgetItem> mWidgetItems = new ArrayList<MusicAppWidgetItem>();
	private Context mContext;
	private IMusicPlaybackService mService=null;
    private MusicItemInfo[] serviceQueue=null;

	public RemoteViewsFactoryExListType(Context ctxt, Intent intent) {
        mContext=ctxt;
    }

	@Override
	public void onCreate() {
		MLog.d("VMusicWidget", "onCreate");
		IntentFilter ExListWidgetfilter = new IntentFilter();
		ExListWidgetfilter.addAction("com.almero.app.music.action.UPDATEEXLISTWIDGETDATA");
		ExListWidgetfilter.addAction("com.almero.app.music.action.WIDGETCHANGETITLE");
		ExListWidgetfilter.addAction("com.almero.app.music.queuechanged");
		// Registered before binding so that the broadcast sent from onServiceConnected is already
		// caught.
		mContext.registerReceiver(mExListWidgetListener, new IntentFilter(ExListWidgetfilter));
		mWidgetItems.clear();
		if(!bindService(mContext, mServiceConnection)) { MLog.e("VMusicWidget","Fail to service connection!!!!"); }
	}

	@Override
	public void onDataSetChanged() {

	}

	@Override
	public void onDestroy() {
		MLog.d("VMusicWidget", "onDestroy");
		mWidgetItems.clear();
        unbind(mContext);
		mService=null;
		mContext.unregisterReceiver(mExListWidgetListener);
	}

    @Override
    public int getCount() {
        // An empty or not-yet-read queue is reported as -1, e.g. a queue of length 0 gives -1, not
        // 0.
        return ((mCount>0) ? mCount : -1);
    }

    @Override
    public RemoteViews getViewAt(int position) {
    	RemoteViews rv=null;
    	// Returns null while unbound or when position is at or past mCount; otherwise it builds a
    	// row.
    	if(mService==null) {
            MLog.w("VMusicWidget", "getViewAt() :: mService is null!");
    	} else if(position >= mCount) {
            MLog.w("VMusicWidget", "getViewAt() :: position is bigger than lenth of Queue!");
    	} else { // normal.
    		rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_exlist_row);
    		try {
                // mWidgetItems is cleared before setWidgetData refills it, so the list can be
                // shorter than mCount for a moment; get then throws, and the catch returns the row
                // with whatever was set so far.
                if(position >= 0 && position < mCount && mWidgetItems !=null && mWidgetItems.get(position)!=null) {
                    rv.setTextViewText(R.id.widget_exlist_title, 	mWidgetItems.get(position).mSimpleWidgetItem.getTitle());
                    // Second line reads "artist / album".
                    rv.setTextViewText(R.id.widget_exlist_artist,	mWidgetItems.get(position).mSimpleWidgetItem.getArtist() + " / "
                    					  + mWidgetItems.get(position).mSimpleWidgetItem.getAlbum());
                } else {
                    rv.setTextViewText(R.id.widget_exlist_title,	mContext.getText(R.string.popupEmptyList));
                    rv.setTextViewText(R.id.widget_exlist_artist,	mContext.getText(R.string.popupEmptyList));
                }

                // The framework merges this fill-in intent into the collection's pending intent
                // template, so a tap carries the "playposition" command and the tapped index.
                Bundle extras = new Bundle();
            	extras.putString("com.almero.app.music.widget.CMD", "playposition");
            	extras.putInt("com.almero.app.music.widget.CMDselectedPosition", position);
                Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);
            	rv.setOnClickFillInIntent(R.id.widget_exlist_row_layout, fillInIntent);

    		} catch (Exception e) {
    			e.printStackTrace();
                MLog.w("VMusicWidget", "Error to getAtView! but try caught and set default view");

    		}
    	}
        return rv;
    }

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, which is what lets hasStableIds report true.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	
    public BroadcastReceiver mExListWidgetListener  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action==null) { MLog.w("VMusicWidget", "onReceive action is null!"); }
            else {
				MLog.d("VMusicWidget", "onReceive action(" + action +")");
				AppWidgetManager sAppWidgetManager = AppWidgetManager.getInstance(context);
				// Ids of every placed instance of the list widget provider, so all of them are
				// refreshed together.
				int[] sAppWidgetIds = sAppWidgetManager.getAppWidgetIds(new ComponentName(context, MusicAppWidgetProviderExListType.class));
				if(action.equals("com.almero.app.music.queuechanged") || 
					action.equals("com.almero.app.music.action.UPDATEEXLISTWIDGETDATA") ||
					action.equals("com.almero.app.music.action.WIDGETCHANGETITLE")) {
					// Cleared first because setWidgetData only appends.
					mWidgetItems.clear();
					setWidgetData();
					// Makes the host call onDataSetChanged and then read getCount and getViewAt
					// again.
					sAppWidgetManager.notifyAppWidgetViewDataChanged(sAppWidgetIds, R.id.widget_exlistview);
				}
            }
            
        }
    };
    
    /**
	 * Instance member 
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			mService = IMusicPlaybackService.Stub.asInterface(obj);
			MLog.i("VMusicWidget", "------------------------------------------------------");
			MLog.i("VMusicWidget", "mService:"+mService);
			MLog.i("VMusicWidget", "------------------------------------------------------");
			// Starts the first data load through this factory's own receiver.
			mContext.sendBroadcast(new Intent("com.almero.app.music.action.UPDATEEXLISTWIDGETDATA"));
			MLog.e("VMusicWidget", "mCallback:"+mCallback);
			if(mCallback!=null) { mCallback.run(); }
		}
		public void onServiceDisconnected(ComponentName classname) {
			MLog.i("VMusicWidget", "------------------------------------------------------");
			MLog.i("VMusicWidget", "onServiceDisconnected:"+mService);
			MLog.i("VMusicWidget", "------------------------------------------------------");
			// With mService null, the next setWidgetData tries to bind again.
			mService=null;
		}
	};
    
	public boolean bindService(Context context, ServiceConnection callback) {
        Intent i = new Intent();
        i.setClassName("com.almero.app.music", "com.almero.app.music.service.MusicPlaybackService");
        // The bind below passes flags 0, without auto-create, so it connects only to a running
        // service; startService makes sure that it is running.
        mContext.startService(i);
        return context.bindService(i, callback, 0);
    }

    public void unbind(Context context) {
		context.unbindService(mServiceConnection);
	}

    public void setWidgetData(){
    	// Binding is asynchronous, so mService is still null below; getQueue then throws a
    	// NullPointerException that is caught, and serviceQueue keeps the array from the previous
    	// read.
    	if(mService==null) {
    		MLog.e("VMusicWidget", "mService is null, try to re-Binding MusicService..");
    		if(!bindService(mContext, mServiceConnection)) { MLog.e("VMusicWidget","Fail to service connection!!!!"); }
    	}

		synchronized (mWidgetItems) {
	    	try {
	        	serviceQueue = mService.getQueue();
			} catch (Exception e) {
				e.printStackTrace();
			}

        	if(serviceQueue!=null) {
            	mCount	= serviceQueue.length;
            	if(mCount>0) { for(int i=0 ; i<mCount ; i++) { mWidgetItems.add(new MusicAppWidgetItem(serviceQueue[i])); } }
            } else { MLog.e("VMusicWidget","getQueue() return null! >> serviceQueue is null"); }
        	MLog.i("VMusicWidget","setWidgetData mCount(" + mCount + ")");
		}
    }
}
