/*
 * Feeds the stack widget's cards (title, artist, album art) from the playback service's queue. Its
 * receiver refreshes the data the same way as the list variant, and a Handler adds timed steps.
 * onCreate registers the receiver, binds the service, queues SETDATANUM after 300 ms and
 * subscribes to configuration changes. Each getViewAt raises mIsUpdating and restarts a
 * VIEW_UPDATE_END timer. UPDATE_POSITION, posted after a data refresh or an orientation change,
 * reposts itself every 300 ms until that flag clears, then schedules SETDATANUM, which broadcasts
 * a relocate command for every widget id. mCount, mOrientation and the default bitmap are static,
 * so every instance shares them.
 */
package com.almero.app.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.almero.app.music.R;
import com.almero.app.music.common.Global;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MusicAlbumArt;

import java.util.ArrayList;
import java.util.List;

class RemoteViewsFactorySimpleType implements RemoteViewsService.RemoteViewsFactory {
	/**
	 * Static and shared by every instance; stays -1 until the first non-null queue read, and
	 * getCount returns it unchanged.
	 */
	private static int  mCount = -1;
    private static Runnable mCallback=null;
    /**
     * Filled in onCreate and again lazily by getDefaultAlbumArt if it is still null.
     */
    private static Bitmap mDefaultAlbumArt = null;
	/**
	 * -1 until the first configuration callback, which only records the orientation.
	 */
	private static int mOrientation = -1;
	
	private List<MusicAppWidgetItem> mWidgetItems = new ArrayList<MusicAppWidgetItem>();
	private Context mContext=null;
	private IMusicPlaybackService mService=null;
	private MusicItemInfo[] serviceQueue=null;
	
	/**
	 * Raised by each getViewAt; only VIEW_UPDATE_END lowers it, and UPDATE_POSITION waits while it
	 * is true.
	 */
	private boolean mIsUpdating = false;
	/**
	 * Set by each getViewAt so VIEW_UPDATE_END can tell whether a newer card was built during its
	 * wait.
	 */
	private boolean mIsUpdateCheckForHandler = false;
	
	private static final int SETDATANUM = 1;
	private static final int CHANGE_ORIENTATION = 2;
	private static final int VIEW_UPDATE_END = 3;
	private static final int UPDATE_POSITION = 4;

	public RemoteViewsFactorySimpleType(Context context, Intent intent) {
		mContext = context;
		MLog.d("VMusicWidget", "StackRemoteViewsFactory constructor()");
	}


	@Override
	public void onCreate() {
		MLog.d("VMusicWidget", "onCreate");
		IntentFilter SimpleWidgetfilter = new IntentFilter();
		SimpleWidgetfilter.addAction("com.almero.app.music.action.UPDATESIMPLEWIDGEDATA");
		SimpleWidgetfilter.addAction("com.almero.app.music.action.WIDGETCHANGETITLE");
		SimpleWidgetfilter.addAction("com.almero.app.music.queuechanged");
		// Registered before binding so that the broadcast from onServiceConnected is caught.
		mContext.registerReceiver(mSimpleWidgetListener, new IntentFilter(SimpleWidgetfilter));
		mWidgetItems.clear();
		mDefaultAlbumArt = MusicAlbumArt.PlayBackAlbumart.getDefaultAlbumArt(mContext, false);

		if(!bindService(mContext, mServiceConnection)) { MLog.e("VMusicWidget","Fail to service connection!!!!"); }

		// The message is obtained before removeMessages runs, and it is not queued yet, so it
		// survives while any older SETDATANUM is dropped. The 300 ms delay gives the bind time to
		// connect; if it has not, the handler only logs.
		Message msg = mHandler.obtainMessage(SETDATANUM);
		mHandler.removeMessages(SETDATANUM);
		mHandler.sendMessageDelayed(msg, 300);
		MusicAppWidgetService.setConfigureListener(mConfigurecallback);
	}

	@Override
	public void onDestroy() {
		MLog.d("VMusicWidget", "onDestroy");
		mContext.unregisterReceiver(mSimpleWidgetListener);
		mWidgetItems.clear();
	    unbind(mContext);
		mService=null;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		MLog.e("VMusicWidget", "getViewAt() : " + position);
		// Marks card building as in progress, which holds back any pending UPDATE_POSITION.
		mIsUpdating = true;
		boolean defaultView = false;
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_player_simple_item);
		
		if (mService == null) {
			MLog.w("VMusicWidget", "getViewAt() :: mService is null!");
			defaultView = true;
		}
		synchronized (mWidgetItems) {
		// The bounds check runs under the lock, but the reads below do not, so the list can still
		// change between them.
		if (position >= mWidgetItems.size() || position < 0) {
			MLog.w("VMusicWidget", "getViewAt() :: position is error! position(" + position + ")");
			defaultView = true;
		} else if (mWidgetItems.get(position) == null) {
			MLog.w("VMusicWidget", "getViewAt() :: mWidgetItems(" + position + ") is null! ");
			defaultView = true;
		}
		}
		// Placeholder values; for an invalid position the get calls below throw, and the catch
		// sets the same placeholder again.
		if(defaultView) {
            rv.setTextViewText(R.id.widget_item_title, 		mContext.getText(R.string.popupEmptyList));
            rv.setImageViewBitmap(R.id.widget_item_album,	getDefaultAlbumArt());
		}
		try {
			rv.setTextViewText(R.id.widget_item_title, 		mWidgetItems.get(position).mSimpleWidgetItem.getTitle());
			rv.setTextViewText(R.id.widget_item_artist,		mWidgetItems.get(position).mSimpleWidgetItem.getArtist());
	
			// Stays true when the album id is -1, when no bitmap comes back, or when
			// Global.isUplusBoxUse() holds and the item is a cloud-box song. In each of these cases
			// the default art is shown.
			boolean isNotSetAlbumArt = true;
			//U+ Box
			if (Global.isUplusBoxUse() && mWidgetItems.get(position).mSimpleWidgetItem.getCntsType() == MusicItemInfo.PLAY_UPLUS_BOX) {
				rv.setImageViewBitmap(R.id.widget_item_album, getDefaultAlbumArt());
			} else {
				int mAlbumID = mWidgetItems.get(position).mSimpleWidgetItem.getAlbumID();
				if(mAlbumID!=-1) {
					// The grid default is passed as the fallback; only a null result leaves the
					// playback default in place.
					Bitmap mBm = MusicAlbumArt.GridAlbumart.getAlbumart(mContext, mAlbumID, MusicAlbumArt.GridAlbumart.getDefaultAlbumArt(mContext));
					if(mBm!=null) {
						rv.setImageViewBitmap(R.id.widget_item_album,	mBm);
						isNotSetAlbumArt = false;
					}
				}
			}
			if(isNotSetAlbumArt) { rv.setImageViewBitmap(R.id.widget_item_album,	getDefaultAlbumArt()); }
			
		} catch (Exception e) {
			e.printStackTrace();
            MLog.w("VMusicWidget", "Error to getAtView! but try caught and set default view");
            rv.setTextViewText(R.id.widget_item_title, 		mContext.getText(R.string.popupEmptyList));
            rv.setImageViewBitmap(R.id.widget_item_album,	getDefaultAlbumArt());
		}

        // Attached to placeholder cards as well, so tapping one still sends its position.
        final Bundle extras = new Bundle();
        extras.putString("com.almero.app.music.widget.CMD", "playposition");
        extras.putInt("com.almero.app.music.widget.CMDselectedPosition", position);
        final Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.widget_item_album_layout, fillInIntent);
        
		// Each call restarts the 300 ms timer, so VIEW_UPDATE_END fires only after 300 ms with no
		// new card.
		mIsUpdateCheckForHandler = true;
		mHandler.removeMessages(VIEW_UPDATE_END);
		mHandler.sendEmptyMessageDelayed(VIEW_UPDATE_END, 300);
    
        return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_player_simple_item);
        rv.setTextViewText	(R.id.widget_item_title,	mContext.getText(R.string.loading));
        rv.setImageViewResource(R.id.widget_item_album,		R.drawable.music_thumbnail_default_ic_land);
		return rv;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onDataSetChanged() {
		MLog.d("VMusicWidget", "onDataSetChanged()");
	}

    public BroadcastReceiver mSimpleWidgetListener  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if(action!=null) {
				MLog.d("VMusicWidget", "onReceive action(" + action +")");
				final AppWidgetManager sAppWidgetManager = AppWidgetManager.getInstance(context);
				final int[] sAppWidgetIds = sAppWidgetManager.getAppWidgetIds(new ComponentName(context, MusicAppWidgetProviderSimpleType.class));
				if(action.equals("com.almero.app.music.queuechanged") || 
					action.equals("com.almero.app.music.action.UPDATESIMPLEWIDGEDATA") ||
					action.equals("com.almero.app.music.action.WIDGETCHANGETITLE")) {
					// Clearing and refilling under one lock keeps getViewAt from checking the list
					// halfway through.
					synchronized (mWidgetItems) {
					mWidgetItems.clear();
					setWidgetData();
					}
					sAppWidgetManager.notifyAppWidgetViewDataChanged(sAppWidgetIds, R.id.stack_view);
					
					// The extra defaults to true, so the relocate step runs unless the sender
					// passes false.
					boolean ismusicupdaterelocate = intent.getBooleanExtra("com.almero.app.music.widget.CMDsimplewidgetupdaterelocate", true);
					if(ismusicupdaterelocate) {
						mHandler.removeMessages(UPDATE_POSITION);
						mHandler.sendEmptyMessageDelayed(UPDATE_POSITION, 300);
					}
				}
            }
            
        }
    };
    
    /**
     * Bound to the looper of the thread that constructs the factory; every timed step in this
     * class runs there, one message at a time.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            	case SETDATANUM : {
            		MLog.d("VMusicWidget", "set Data num for Simple widget");
            		if(mService!= null) {
						final AppWidgetManager sAppWidgetManager = AppWidgetManager.getInstance(mContext);
						final int[] sAppWidgetIds = sAppWidgetManager.getAppWidgetIds(new ComponentName(mContext, MusicAppWidgetProviderSimpleType.class));
	            		// FLAG_RECEIVER_REGISTERED_ONLY delivers the command only to receivers
	            		// registered at runtime, not to receivers declared in the manifest.
	            		final Intent updateIntent = new Intent("com.android.music.musicservicecommand");
	    		    	updateIntent.putExtra("command", "com.almero.app.music.relocate");
	    		    	updateIntent.putExtra("appWidgetIds", sAppWidgetIds);
	    				updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
	    	            mContext.sendBroadcast(updateIntent);
            		} else {
            			MLog.e("VMusicWidget", "mService is null!!!");
            		}
            	}
            	break;
            	
            	case CHANGE_ORIENTATION : {
            		MLog.i("VMusicWidget", "change orientation for Simple widget");
					final AppWidgetManager sAppWidgetManager = AppWidgetManager.getInstance(mContext);
					final int[] sAppWidgetIds = sAppWidgetManager.getAppWidgetIds(new ComponentName(mContext, MusicAppWidgetProviderSimpleType.class));
            		final Intent updateIntent = new Intent("com.android.music.musicservicecommand");
    		    	// Same broadcast as SETDATANUM, but with the "appwidgetupdate" command.
    		    	updateIntent.putExtra("command", "appwidgetupdate");
    		    	updateIntent.putExtra("appWidgetIds", sAppWidgetIds);
    				updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
    	            mContext.sendBroadcast(updateIntent);
            	}
            	break;
            	
            	case VIEW_UPDATE_END : {
            		MLog.d("VMusicWidget", "msg:VIEW_UPDATE_END");
					try {
						// The sleep blocks this handler's thread for 300 ms. mIsUpdating is
						// lowered only if no getViewAt on another thread sets the check flag again
						// between clearing and testing it. Any such call has already posted a new
						// VIEW_UPDATE_END.
						Thread.sleep(300);
						mIsUpdateCheckForHandler = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(!mIsUpdateCheckForHandler) { 
						MLog.e("VMusicWidget", "msg:VIEW_UPDATE_END Update View Position is READY!!!");
						mIsUpdating = false;
					}
            	}            	
            	break;
            	
            	case UPDATE_POSITION : {
            		// While cards are still being built, it retries every 300 ms; e.g. a refresh
            		// arriving mid-build waits for the build to settle.
            		if(mIsUpdating) {
    					MLog.e("VMusicWidget", "msg:UPDATE_POSITION is not READY. reenqueue msg to pool");
                		removeMessages(UPDATE_POSITION);
                		sendEmptyMessageDelayed(UPDATE_POSITION, 300);
                	} else {
                		MLog.e("VMusicWidget", "msg:UPDATE_POSITION update START!!!");
                		// Once idle, the relocate broadcast is scheduled 300 ms later, replacing
                		// any pending one.
                		removeMessages(SETDATANUM);
                		sendEmptyMessageDelayed(SETDATANUM, 300);
                	}
            	}
            	break;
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
			mContext.sendBroadcast(new Intent("com.almero.app.music.action.UPDATESIMPLEWIDGEDATA"));
			MLog.e("VMusicWidget", "mCallback:"+mCallback);
			if(mCallback!=null) { mCallback.run(); }
		}
		public void onServiceDisconnected(ComponentName classname) {
			MLog.w("VMusicWidget", "------------------------------------------------------");
			MLog.w("VMusicWidget", "onServiceDisconnected:"+mService);
			MLog.w("VMusicWidget", "------------------------------------------------------");
			mService=null;
		}
	};
	
    public boolean bindService(Context context, ServiceConnection callback) {
        Intent i = new Intent();
        i.setClassName("com.almero.app.music", "com.almero.app.music.service.MusicPlaybackService");
        // The bind passes flags 0, without auto-create, so startService first makes sure the
        // service exists.
        mContext.startService(i);
        return context.bindService(i, callback, 0);
    }

    public void unbind(Context context) {
		context.unbindService(mServiceConnection);
	}

    public void setWidgetData() {
    	// Binding is asynchronous, so mService is still null below; getQueue throws a
    	// NullPointerException that is caught, and serviceQueue keeps the previous array.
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

        	if(serviceQueue != null) {
            	mCount = serviceQueue.length;
            	// Appends one item per queue entry; callers clear the list first.
            	if(mCount>0) { for(int i=0 ; i<mCount ; i++) { mWidgetItems.add(new MusicAppWidgetItem(serviceQueue[i])); } }
            } else { MLog.e("VMusicWidget","getQueue() return null! >> serviceQueue is null"); }
		}
    }

    private MusicAppWidgetService.onConfigureChangedWidget mConfigurecallback	= new MusicAppWidgetService.onConfigureChangedWidget() {
    	@Override
    	public void onChangedConfigure(Configuration newConfig) {
			MLog.d("VMusicWidget", "------------------------------------------------------");
			MLog.d("VMusicWidget", "onChangedConfigure() orientation: " + newConfig.orientation +"/" + newConfig);
			MLog.d("VMusicWidget", "------------------------------------------------------");
			
			// The first callback only records the orientation, since mOrientation starts at -1.
			// Later, a change such as 1 to 2 (portrait to landscape) schedules UPDATE_POSITION,
			// and an unchanged orientation does nothing.
			if(mOrientation > 0) {
				if(mOrientation != newConfig.orientation) {
					mHandler.removeMessages(UPDATE_POSITION);
            		mHandler.sendEmptyMessageDelayed(UPDATE_POSITION, 300);
				}
			}
			mOrientation = newConfig.orientation;
		}
	};
	
	/**
	 * Returns the shared default art, loading it here if onCreate has not set it yet.
	 */
	private Bitmap getDefaultAlbumArt() {
		if(mDefaultAlbumArt == null) {
			mDefaultAlbumArt = MusicAlbumArt.PlayBackAlbumart.getDefaultAlbumArt(mContext, false);
		}

		return mDefaultAlbumArt;
	}
	
}
