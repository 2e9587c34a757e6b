/*
 * Static bridge between UI code and the music playback service, plus small formatting, toast,
 * query and lookup helpers. bindToService starts the service, binds it for an Activity's
 * ContextWrapper and files that binding's ServiceBinder in sConnectionMap. ServiceBinder publishes
 * the remote interface into sService on connect and clears it on disconnect; unbindFromService
 * clears it once the last binding is gone. The queue and transport helpers all read sService, do
 * nothing or return a default (0, -1, null or false) while it is null, and swallow
 * RemoteException. The two time-string builders share one StringBuilder, Formatter and argument
 * array that are reset on each call.
 */
package com.almero.app.music.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.db.DBInterfaceHelper;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.ActivityUtils;
import com.almero.app.music.utils.Log;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.StorageUtils;
import com.almero.app.music.utils.TelephonyUtils;
import com.almero.app.music.list.utility.ListUtil;

import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MusicUtils {
    private final static String TAG="MusicUtils";
    
    /**
     * Stays null until ServiceBinder.onServiceConnected runs, which happens asynchronously after
     * bindToService returns. Every caller must allow for null, as the helpers below do.
     */
    public static IMusicPlaybackService sService = null; 
    /**
     * One entry per successful bind. It is keyed by the ContextWrapper created in bindToService,
     * and the returned ServiceToken carries that same object so unbindFromService can find its
     * ServiceBinder.
     */
    private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

    /**
     * Reused by both time-string builders. Each call clears it with setLength(0) before
     * formatting, so a result must be turned into a String before the next call.
     */
    private static StringBuilder sFormatBuilder = new StringBuilder();
    private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    /**
     * Five slots, matching the five arguments the duration format resources may pick from; see
     * makeTimeString for what each slot holds.
     */
    private static final Object[] sTimeArgs = new Object[5];

    /**
     * Opaque handle from bindToService. Hand it back to unbindFromService; a null token means the
     * bind failed.
     */
    public static class ServiceToken {
        ContextWrapper mWrappedContext;

        ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    public static ServiceToken bindToService(Activity context) {
    	
        return bindToService(context, null);
    }

    public static ServiceToken bindToService(Activity context, ServiceConnection callback) {
    	
        // An Activity embedded in a parent Activity binds through the parent, so the binding lasts
        // as long as the hosting Activity.
        Activity realActivity = context.getParent();
        
        if (realActivity == null) {
            realActivity = context;
        }
        ContextWrapper cw = new ContextWrapper(realActivity);
        // Started before binding because the bind below passes flags 0 (no BIND_AUTO_CREATE).
        // Binding alone would therefore not create the service, and starting it keeps it alive
        // after every client unbinds.
        cw.startService(new Intent(cw, MusicPlaybackService.class));
        ServiceBinder sb = new ServiceBinder(callback);
        ServiceToken token = null;
        
        // If the bind fails, the ServiceBinder is not stored and the method returns null, so
        // sService is never set by this attempt.
        if (cw.bindService((new Intent()).setClass(cw, MusicPlaybackService.class), sb, 0)) {
        	
            sConnectionMap.put(cw, sb);
            MLog.debugD(TAG,"bindToService() size:" + ( ( sConnectionMap != null) ? sConnectionMap.size() : 0 ) );
            token = new ServiceToken(cw);
        } else {
            MLog.debugE(TAG,"Failed to bind to service");
        }
        
        return token;
        
    }

    public static void unbindFromService(ServiceToken token) {
    	
        if (token == null) {
            MLog.debugE(TAG,"Trying to unbind with null token");
            return;
        }
        
        ContextWrapper cw = token.mWrappedContext;
        // Removed before unbinding, so a second unbind with the same token takes the
        // unknown-Context branch instead of unbinding twice.
        ServiceBinder sb = sConnectionMap.remove(cw);
        
        if (sb == null) {
            MLog.debugE(TAG,"Trying to unbind for unknown Context");
            return;
        }

        MLog.d(TAG, "unbindFromService sConnectionMap Size:" + ( (sConnectionMap == null) ? 0 : sConnectionMap.size() ));
        
        cw.unbindService(sb);
        // sService is shared by every binding and dropped only with the last one. For example,
        // with two Activities bound, the first unbind leaves one entry and sService untouched.
        if (sConnectionMap.isEmpty()) {
            sService = null;
        }
        
    }

    public static void playAll(Context context, MusicItemInfo[] list, int position) {
        playAll(context, MusicUtils.sService, list, position);
        
    }

    /**
     * Does nothing without a service. An empty or null list clears playback with open(null, 0). If
     * the chosen item is already loaded and the queue matches item for item, it only resumes;
     * otherwise it reopens the queue at the position and plays.
     */
    public static void playAll(Context context, IMusicPlaybackService service, MusicItemInfo[] list, int position) {
    	
        MLog.debugD(TAG, "playAll(position=" + position + ")");
        
        try {
            if (service == null) {
                return;
            }
            // Null and zero-length lists both take this branch; after the toast the service is
            // opened with no items.
            if (list == null || list.length == 0) {
                Log.d(TAG, "attempt to play empty song list");
                // Don't try to play empty playlists. Nothing good will come of it.
                showToast(context, R.string.emptyplaylist);
                service.open(null, 0);
                return;
            }
            
            MLog.performance("PlayAll check duplicate", true);
           
            // A position of -1 asks for no particular item, the length check keeps list[position]
            // in bounds, and a null path means nothing is loaded to compare against.
            if ( position != -1 && list.length > position && service.getPath() != null) {
                // A local song's path is the song-category URI plus "/" plus its audio id. For
                // audio id 42 the comparison target is "<uri>/42".
                Uri uri = DBInterfaceHelper.getUri(DefListCommon.CategoryType.CATEGORY_SONG, null, -1);
                String idStr = String.valueOf(list[position].getAudioID());
                MusicItemInfo[] queues = service.getQueue();
                
                // Content type 3 is compared by its URL instead of the media id
                boolean bCheck =  ( (list[position].getCntsType() == 3) 
                    && (service.getPath().equalsIgnoreCase(list[position].getURL(context) ) 
                ) );

                // Both the current track and the whole queue order must match. Otherwise open()
                // runs and rebuilds the queue, restarting playback from the chosen item.
                if ((service.getPath().equals(uri + "/" + idStr) || bCheck ) && compareEachList(list, queues)) {
                    service.play();
                    return;
                }
            }
            
            // Any negative position, including -1, starts from the first item.
            service.open(list, (position < 0) ? 0 : position);
            service.play();
        } catch (RemoteException ex) {
            Log.e(TAG, "MusicUtils : RemoteException...");
        }
    }
    
   
   /**
    * True only when both arrays are non-null, the same length and equal in audio id at every
    * index, so order matters: ids [1,2] against [2,1] give false. Two empty arrays give true.
    */
   public static boolean compareEachList(MusicItemInfo[] item1, MusicItemInfo[] item2) {
    	
    	boolean bRet = false;
    	
    	if(item1 != null && item2 != null && item1.length == item2.length) {
    		bRet = true;
    		
    		for (int i = 0; i < item1.length ; i++) {
    			if(item1[i].getAudioID() != item2[i].getAudioID()) {
    				bRet = false;
    				break;
    			}
    		}
    	}
    			
    	return bRet;
    }

    /**
     * Returns null when there is no ContentResolver or the provider throws
     * UnsupportedOperationException; a null cursor from the resolver is passed through unchanged.
     * Callers must close a non-null cursor.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int limit) {
    	
    	Cursor cursor = null;
    	
        try {
            ContentResolver resolver = context.getContentResolver();
            
            if (resolver == null) {
                return null;
            }
            
            // A positive limit is appended as a query parameter, e.g. limit 20 adds "limit=20" to
            // the URI. Zero or a negative limit leaves the URI as given.
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
            }
            
            cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
            
        } catch (UnsupportedOperationException ex) {
        }
        
        return cursor;
    }

    /**
     * Passes limit 0, so no limit parameter is added.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(context, uri, projection, selection, selectionArgs, sortOrder, 0);
    }

    /**
     * Chooses the short format below 3600 seconds and the long one otherwise. It then fills all
     * five slots so the resource string decides which to show.
     */
    public static String makeTimeString(Context context, long secs) {
        String durationformat = context.getString(
                secs < 3600 ? R.string.durationformatshort : R.string.durationformatlong);

        /* Provide multiple arguments so the format can be changed easily
         * by modifying the xml.
         */
        sFormatBuilder.setLength(0);

        final Object[] timeArgs = sTimeArgs;
        // Example for secs = 3725: slots become 1 hour, 62 total minutes, 2 minutes within the
        // hour, 3725 total seconds and 5 seconds within the minute. For secs = 125: 0, 2, 2, 125,
        // 5.
        timeArgs[0] = secs / 3600;
        timeArgs[1] = secs / 60;
        timeArgs[2] = (secs / 60) % 60;
        timeArgs[3] = secs;
        timeArgs[4] = secs % 60;

        // format appends into sFormatBuilder, which was cleared above, and toString copies its
        // current contents out.
        return sFormatter.format(durationformat, timeArgs).toString();
    }
    
    /**
     * Always uses the long format. It places hour, minute and second in slots 0, 2 and 4, the ones
     * makeTimeString fills with hours, minutes within the hour and seconds within the minute, and
     * writes 0 to slots 1 and 3. For 13, 5, 9 the slots are 13, 0, 5, 0, 9.
     */
    public static String make24TimeString(Context context, int Hour, int Min, int secs) {
        String durationformat = context.getString(R.string.durationformatlong);

        /* Provide multiple arguments so the format can be changed easily
         * by modifying the xml.
         */
        sFormatBuilder.setLength(0);

        final Object[] timeArgs = sTimeArgs;
        timeArgs[0] = Hour;
        timeArgs[1] = 0;
        timeArgs[2] = Min;
        timeArgs[3] = 0;
        timeArgs[4] = secs;

        return sFormatter.format(durationformat, timeArgs).toString();
    }

    /**
     * False both when no service is bound and when the remote call fails. It matches isPlaying
     * below except that it prints nothing on failure.
     */
    public static boolean getMusicPlaying() {
    	
    	boolean is_playing = false;
    	
    	if ( MusicUtils.sService != null) {
    		try {
				is_playing = MusicUtils.sService.isPlaying();
			} catch (RemoteException e) {
				
			}
    	}
    	
    	return is_playing; 
    }

    /**
     * Returns the class name of the top Activity of the most recent task, or null for a null
     * context or an empty task list. On newer platforms getRunningTasks reports only the caller's
     * own tasks.
     */
    public static String GetClassName(Context ctx) {
        if(ctx != null){
            ActivityManager mActivityManager;
            mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);

            if(rti.size()>0){
                return rti.get(0).topActivity.getClassName();
            }
        }
        return null;
    }

    /**
     * The substring starts at the last '/' itself, so that slash is kept. "/music/song.mp3" gives
     * start 6 and end 11, hence "/song". With no '/' it starts at 0; with no '.' after the slash
     * it runs to the end. filepath must not be null.
     */
    public static String getFileNameWithoutExt(String filepath) {

        int start;
        start = filepath.lastIndexOf('/');

        if(start < 0) start = 0;

        int end = filepath.lastIndexOf('.');

        if(end < start) end = filepath.length();

        return filepath.substring(start, end);
    }

    /**
     * Returns 0 both when unbound and when the remote call fails.
     */
    public static int getQueueLength() {
        int size = 0;
        if (MusicUtils.sService != null) {
            try {
                size = MusicUtils.sService.getQueueLength();                    
            } catch (RemoteException e1) {
                 e1.printStackTrace();
            }            
        }
        return size;
    }
    
    /**
     * -1 stands for no position, both when unbound and when the remote call fails.
     */
    public static int getQueuePosition() {
        int position = -1;
        if( MusicUtils.sService != null) {
            try {
                position = MusicUtils.sService.getQueuePosition();                    
            } catch (RemoteException e1) {
                 e1.printStackTrace();
            }            
        }
        return position;
    }
    
    /**
     * -1 stands for no track id, both when unbound and when the remote call fails.
     */
    public static long getPlayingID() {
        long audioId = -1;
        if( MusicUtils.sService != null) {
            try {
                audioId = MusicUtils.sService.getAudioId();                    
            } catch (RemoteException e1) {
                 e1.printStackTrace();
            }            
        }
        return audioId;
    }
    
    public static boolean isPlaying() {
    	boolean bCheck = false;
    	
    	if(MusicUtils.sService != null) {
            try {
            	bCheck  = MusicUtils.sService.isPlaying();                    
            } catch (RemoteException e1) {
                 e1.printStackTrace();
            }            
        }
    	
    	return bCheck;
    }
    
    /**
     * -1 when unbound or when the remote call fails.
     */
    public static long getAlbumID() {
        long albumId = -1;
        if( MusicUtils.sService != null) {
            try {
                albumId = MusicUtils.sService.getAlbumId();                    
            } catch (RemoteException e1) {
                 e1.printStackTrace();
            }            
        }
        return albumId;
    }
    
    /**
     * Null when unbound or when the remote call fails; otherwise whatever array the service hands
     * back.
     */
    public static MusicItemInfo[] getQueue() {
        MusicItemInfo[] musicList = null;

        if (sService != null) {
            try {
                musicList = sService.getQueue();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return musicList;
    }
    
    /**
     * 0 when unbound or when the remote call fails, which is the same value as a zero-length
     * track.
     */
    public static long getDuration() {
        long duration = 0;
        if (sService != null) {
            try {
                duration = sService.duration();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return duration;
    }
    
    public static long getPosition() {
    	long position = 0;
        if (sService != null) {
            try {
                position = sService.position();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return position;
    }

    /**
     * Returns how much the queue grew, measured before and after the enqueue. With 10 items before
     * and 13 after it returns 3. Without a service it returns 0.
     */
    public static int enqueue(MusicItemInfo[] list, boolean fPlay) {
        int count = 0;
        if (sService != null) {
            try {
                count = sService.getQueueLength();
                sService.enqueue(list, fPlay);
                count = sService.getQueueLength() - count;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    public static void removeQueue(long[] ids) {
	    if (sService != null) {
	        try {
	            sService.removeQueues(ids);
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }
	    }
    }
    
    /**
     * Same remote enqueue as enqueue() but reports no count.
     */
    public static void addQueue(MusicItemInfo[] list, boolean play) {
        if (sService != null) {
            try {
                sService.enqueue(list, play);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void rearrangeQueue(MusicItemInfo[] itemList) {
        if (sService != null) {
            try {
                 sService.rearrangeQueue(itemList);
            } catch (RemoteException e) {
                MLog.e(TAG,"rearrangeQueue() service is null!!");
            }
        }
    }
    
    public static void refreshQueue() {
        if (sService != null) {
            try {
                 sService.refreshQueue();
            } catch (RemoteException e) {
                MLog.e(TAG,"rearrangeQueue() service is null!!");
            }
        }
    }
    
    public static void setQueuePosition(int position) {
        if (sService != null) {
            try {
                 sService.setQueuePosition(position, 500);
            } catch (RemoteException e) {
            	MLog.e(TAG,"setQueuePosition() service is null!!");
            }
        }
    }
    
    public static void nextRequest() {
        if (sService != null) {
            try {
                 sService.next(true,500);
            } catch (RemoteException e) {
            	MLog.e(TAG,"nextRequest() service is null!!");
            }
        }
    }
    
    public static void prevRequest() {
        if (sService != null) {
            try {
                 sService.prev(true,500);
            } catch (RemoteException e) {
            	MLog.e(TAG,"prevRequest() service is null!!");
            }
        }
    }
    
    /**
     * Reads the play state and then acts on it, so it makes two separate remote calls.
     */
    public static void togglePlay() {
        if (sService != null) {
            try {
                if (sService.isPlaying())
                     sService.pause();
                 else
                     sService.play();
            } catch (RemoteException e) {
            	MLog.e(TAG,"togglePlay() service is null!!");
            }
        }
    }

        

    /**
     * The Toast is built on a ContextThemeWrapper with a fixed theme resource id, so it is styled
     * by that theme rather than the caller's. A null context gives back null.
     */
    public static Toast makeTextToast(Context context, String s, int duration){
        Toast t = null;
        if (context != null) {
            Context pContext = (Context) new ContextThemeWrapper(context,
                    16975579);
            t = Toast.makeText(pContext, s, duration);
        }
        return t;
    }

    public static Toast makeTextToast(Context context, int resId, int duration){
        Toast t = null;
        if (context != null) {
            Context pContext = (Context) new ContextThemeWrapper(context,
                    16975579);
            t = Toast.makeText(pContext, resId, duration);
        }
        return t;
    }



    public static void showToast(Context context, String s) {
        if (context != null) {
            Context pContext = (Context) new ContextThemeWrapper(context,
                    16975579);
            Toast t = Toast.makeText(pContext, s, Toast.LENGTH_SHORT);
            t.show();
        }
    }
    public static void showToast(Context context, String s, int duration) {
        if (context != null) {
            Context pContext = (Context) new ContextThemeWrapper(context,
                    16975579);
            Toast t = Toast.makeText(pContext, s, duration);
            t.show();
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            Context pContext = (Context) new ContextThemeWrapper(context,
                    16975579);
            Toast t = Toast.makeText(pContext, resId, Toast.LENGTH_SHORT);
            t.show();
        }
    }
    public static void showToast(Context context, int resId, int duration) {
        if (context != null) {
            Context pContext = (Context) new ContextThemeWrapper(context,
                    16975579);
            
            Toast t = Toast.makeText(pContext, resId, duration);
            t.show();
        }        
    }
   
    /**
     * Cancels the passed toast first, so a new message replaces the old one instead of queuing
     * behind it. The new Toast is shown here but not handed back to the caller.
     */
    public static void showToast(Context context, Toast t, int resId){
        if (context != null) {
            Context pContext = (Context) new ContextThemeWrapper(context,
                    16975579);
            Toast nt = null;
            if(t == null){
                nt = Toast.makeText(pContext, resId, Toast.LENGTH_SHORT);
            }else{
                t.cancel();
                nt = Toast.makeText(pContext, resId, Toast.LENGTH_SHORT);
            }
            nt.show();
        }
    }

    public static void showToast(Context context, Toast t, String str){
        if (context != null) {
            Context pContext =
                   (Context) new ContextThemeWrapper(context,
                    16975579);
            Toast nt = null;
            if(t == null){
                nt =Toast.makeText(pContext, str, Toast.LENGTH_SHORT);
            }else{
                t.cancel();
                nt =Toast.makeText(pContext, str, Toast.LENGTH_SHORT);
            }
            nt.show();
        }
    }


    /**
     * One instance per binding. It forwards connection events to the optional caller callback and
     * keeps sService in step with the connection.
     */
    private static class ServiceBinder implements ServiceConnection {
    	
        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        	
            // Set before the callback runs, so a callback can use the MusicUtils helpers at once.
            sService = IMusicPlaybackService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
            
            try {
				MLog.debugD(TAG, "onServiceConnected");
				// Runs on every connection, including reconnects, so the service registers its
				// media button receiver each time a client binds.
				sService.setMusicButtonReceiver();
			} catch (RemoteException e) {
				MLog.debugE(TAG, e.toString());
			}
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        	
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            
            // Cleared only after the callback returns, so the callback still sees the old proxy in
            // sService.
            sService = null;
            
        }
        
    }

    // Helpers that moved to utils/ and list/utility; callers that still ask MusicUtils are handed on.
    public static HashMap<Context, ?> getServiceHashMap() { return sConnectionMap; }
    public static int getCardId(Context context) { return StorageUtils.getCardId(context); }
    public static boolean isMediaScanning(Context context) { return StorageUtils.isMediaScanning(context); }
    public static String getMediaScanningPath(Context context) { return StorageUtils.getMediaScanningPath(context); }
    public static void setMediaScanning(Context context, boolean scanning) { StorageUtils.setMediaScanning(context, scanning); }
    public static void setMediaScanningTime(Context context) { StorageUtils.setMediaScanningTime(context); }
    public static boolean isMediaScanningTimeExpired(Context context, int msec) { return StorageUtils.isMediaScanningTimeExpired(context, msec); }
    public static boolean isAppForeground(Context context, String packageName) { return ActivityUtils.isAppForeground(context, packageName); }
    public static boolean isAppsForeground(Context context, String[] packageNames) { return ActivityUtils.isAppsForeground(context, packageNames); }
    public static boolean isAppClass(Context context, String packageName, String className) { return ActivityUtils.isAppClass(context, packageName, className); }
    public static boolean isActivityRunning(Context context, String className) { return ActivityUtils.isActivityRunning(context, className); }
    public static boolean isRmsConnected(Context context) { return TelephonyUtils.isRmsConnected(context); }
    public static boolean isMtpConnected(Context context) { return ListUtil.isMtpConnected(context); }
    /**
     * Hands over the current sService, which may be null when nothing is bound.
     */
    public static boolean isPlayingAudioID(long audioId) { return ListUtil.isPlayingAudioID(sService, audioId); }

    // Queries the first-generation library screens make and nothing else holds.
    /** 336 when the package is installed and enabled, 337 when installed but disabled, 338 when absent. */
    public static int getApplicationState(Activity activity, String packageName) {
        // Flags 0 request no extra data. An absent package surfaces as NameNotFoundException and
        // maps to the third result code.
        try {
            android.content.pm.ApplicationInfo info = activity.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled ? 336 : 337;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return 338;
        }
    }

    /** True when a running service of this process's view has the given class name. */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list. Only the class name is compared, not the
        // package, so a fully qualified name must be given, and a service with the same class name
        // in another package also matches.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && serviceClassName.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
