/*
 * Moves selected music files into and out of a private safe box area in a background queue, and
 * reports progress through notifications and broadcasts. Static request methods split a selection
 * into chunks of up to 1000 items and queue one service intent per chunk, tagged with its position
 * and the chunk count. onHandleIntent then runs the chunks one at a time on the worker thread.
 * Commands 1, 2 and 3 move files in, restore them, and back up everything; 100 cleans and rescans
 * the safe box, and 200/300 raise the shared cancel flag from the main thread. The static flags
 * mMoving and mCancelTransfer link callers, the main thread and the worker, and the cancel flag is
 * cleared only after the last chunk of a request.
 */
package com.almero.app.music.secretbox;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;

import com.almero.app.music.R;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.list.db.DBInterfaceHelper;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own media scanner client: the connection reports back here when it is ready, which
 * releases mLatch, and when each scan finishes.
 */
public class SecretBoxTransferService extends IntentService 
                                      implements MediaScannerConnection.MediaScannerConnectionClient, DefSecretboxCommon {
	static final String TAG = "VMusicSecretBox.TransferService";

	
	///Custom Interface
    public interface SafeBoxTransferUpdate {
        /**
         * current and total are in the same unit, so current*100/total gives a whole percent from
         * 0 to 100.
         */
        void onTransferUpdate(long current, long total);
    }
    
    /**
     * Connected in onCreate and handed to SecretBoxManager; disconnected in onTaskRemoved and
     * onDestroy.
     */
    MediaScannerConnection mScannerConnection;
	SecretBoxManager mSafeBoxManager;
	NotificationManager mNotifyManager;
	/**
	 * Counted down once, in onMediaScannerConnected; restore and backup wait on it for up to 10
	 * seconds before moving files.
	 */
	CountDownLatch mLatch;
	/**
	 * Bound to the main looper so toasts, result notifications and finish broadcasts posted from
	 * the worker run on the main thread.
	 */
	Handler mHandler;

	/**
	 * Static and atomic because the main thread sets it and the worker reads it. It is also handed
	 * to SecretBoxManager so a single file move can stop partway. The worker resets it to false
	 * after the last chunk of each transfer request, so later requests start uncancelled.
	 */
	static AtomicBoolean mCancelTransfer = new AtomicBoolean(false);
    /**
     * True while the worker is handling a move, restore or backup chunk; the request methods check
     * it and refuse a new request with a toast.
     */
    public static AtomicBoolean mMoving = new AtomicBoolean(false);
    
    public static final int SAFEBOX_PROGRESS_NOTIFICATION_ID = 100;
    public static final int SAFEBOX_RESULT_NOTIFICATION_ID = 101;

    public static final boolean mProgressForTransferSize = true;
    
    public SecretBoxTransferService() {
        super("TransferService");
        mMoving.set(false);
        // With redelivery on, an intent whose handling is cut short by the process being killed is
        // delivered again when the service restarts.
        setIntentRedelivery(true);
    }

    /**
     * Adapts the byte-level progress from SecretBoxManager into a percent progress bar on the
     * given notification, limited to one refresh per 300 ms.
     */
    public static class NotificationUpdate implements SafeBoxTransferUpdate
    {
        SecretBoxNotification mNotification;
        int mTotal;
        int mTransfered;
        int mOldTransfered;
        /**
         * Once an update has been skipped by the throttle this stays true, so the 100% step is
         * always drawn even if it arrives inside the 300 ms window.
         */
        boolean mPending = false;
        long mUpdateTime = 0;
        
        public NotificationUpdate(SecretBoxNotification notification) 
        {
            mNotification = notification;
        }
        
        public void setMax(int max)
        {
            mTotal = max;
        }

        public void onTransferUpdate(long current, long total) {
            // Example: current 512 of total 2048 gives 25, drawn as 25/100 if more than 300 ms
            // have passed since the last drawn update.
            if (System.currentTimeMillis() - mUpdateTime > 300) 
            {
                MLog.v(TAG, "onTransferUpdate %:" + current*100/total);
                mNotification.updateProgressview((int)(current*100/total), 100);
                mUpdateTime = System.currentTimeMillis();
            } else {
                mPending = true;
            }
            
            // Without this, a final 100% that fell inside the throttle window would leave the bar
            // short of full.
            if (mPending && (current*100/total == 100)) 
            {
                mNotification.updateProgressview(100, 100);
                MLog.v(TAG, "onTransferUpdate finish");
            }
        }
    }

    /**
     * Counts for the chunk being handled, written by the worker and read by onTaskRemoved on the
     * main thread to build the failure summary.
     */
    public static class TransferProgress {
        public int mTotalCount = 0;
        public int mTransferedCount = 0;
    }
	TransferProgress mTransferProgress = new TransferProgress();
	/**
	 * Set by onTaskRemoved; when true, the post-processing methods skip their result notification
	 * because onTaskRemoved has already shown one.
	 */
	AtomicBoolean mTaskRemoved = new AtomicBoolean(false);
	// Set when any chunk of the current backup does not succeed; cleared after the last chunk.
	boolean mBackupFailed = false;

	@Override
	public void onCreate() {
		MLog.i(TAG, "onCreate()");
		// A new latch per service instance, so each start of the service waits for its own scanner
		// connection.
		mLatch = new CountDownLatch(1);
		mScannerConnection = new MediaScannerConnection(this,this);
		mScannerConnection.connect();
		mSafeBoxManager = new SecretBoxManager(this, mScannerConnection);
		mHandler = new Handler(getMainLooper());
		// Clears any cancel left over from an earlier service instance, since the flag is static
		// and outlives the service.
		mCancelTransfer.set(false);
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		setIntentRedelivery(true);
		super.onCreate();
	}
	

    @Override
    public void onStart(Intent intent, int startId) {
        MLog.i(TAG, "onStart() startId:"+startId);        
        // IntentService routes each start through onStart to queue the intent, so the start id
        // stored here can be read back in onHandleIntent.
        intent.putExtra("startID", startId);
        super.onStart(intent, startId);
    }
    
    @Override 
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker is still busy with a transfer.
        int command = intent.getIntExtra("command", 0); 
        MLog.i(TAG, "onStartCommand:"+intent + " command:" + command);

        Intent result = null;
        switch(command)
        {
        case 200: // cancel backup
            mCancelTransfer.set(true);
            // Command 200 also broadcasts that the backup was cancelled, tagged with "music"; both
            // 200 and 300 are still queued afterwards and fall to the default case in
            // onHandleIntent.
            result = new Intent("com.almero.app.safebox.backup.cancel");
            result.putExtra("app", "music");
            sendBroadcast(result);
            break;
            
        case 300: // stop backup
            mCancelTransfer.set(true);
            break;
            
        default:
            break;
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
    
	@Override
	public void onDestroy() {
		MLog.i(TAG, "onDestroy()");
		mScannerConnection.disconnect();
		super.onDestroy();
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
	    // Called when the user removes the app's task. It ends the transfer in progress and
	    // replaces both notifications with a failure summary built from mTransferProgress.
	    super.onTaskRemoved(rootIntent);
	    ListUtil.showToast(getApplicationContext(), R.string.popupMoveToSafeBoxFail);
        mNotifyManager.cancel(SAFEBOX_RESULT_NOTIFICATION_ID);
        mNotifyManager.cancel(SAFEBOX_PROGRESS_NOTIFICATION_ID);
        SecretBoxNotification notification = 
                new SecretBoxNotification(this, SAFEBOX_RESULT_NOTIFICATION_ID, 1, 2);
        notification.setIcon(R.drawable.secretbox_notification_icon);
	    // Example: 10 items in the chunk, 4 moved, gives a summary of 4 done and 6 failed.
	    String trackStr = getPlurarString(R.plurals.progressSafeBoxMoveFail, 
	            mTransferProgress.mTotalCount - mTransferProgress.mTransferedCount);
	    String resultStr = getQuantitiyString(R.plurals.SafeBoxNotificationMoveDone, mTransferProgress.mTransferedCount);
	    resultStr += ", " + getQuantitiyString(R.plurals.SafeBoxNotificationMoveFail, 
	                    mTransferProgress.mTotalCount - mTransferProgress.mTransferedCount);
	    notification.setIcon(R.drawable.secretbox_notification_icon);
	    notification.setText(trackStr, resultStr, trackStr);
	    notification.update();
	    mTransferProgress.mTotalCount = 0;
	    mTransferProgress.mTransferedCount = 0;
	    
	    // Setting mTaskRemoved first stops the worker's own result notification. The cancel flag
	    // then makes the transfer loop stop at its next item check.
	    mTaskRemoved.set(true);
        mCancelTransfer.set(true);
        mScannerConnection.disconnect();
	}


	@Override
	public void onMediaScannerConnected() {
		MLog.i(TAG,"onMediaScannerConnected");
		mLatch.countDown();
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		MLog.w(TAG,"ScanCompleted:" + path + " uri:" + uri);
		// Tells observers of the scanned content uri that it changed, so lists built from it can
		// refresh.
		getContentResolver().notifyChange(uri, null);
	}
	
	/**
	 * The plural form is chosen by count and then filled with that count. getPlurarString below
	 * only chooses the form and leaves it unformatted.
	 */
	private String getQuantitiyString(int stringID, int count) 
	{
	    String val = getResources().getQuantityString(stringID, count);
	    return String.format(val, count);
	}
	
	private String getPlurarString(int stringID, int count) 
	{
	    return getResources().getQuantityString(stringID, count);
	}
	
	   
    /**
     * mResult holds one of the SecretBoxManager error codes, or the raw value returned by
     * moveFromSafeBox for restores.
     */
    public static class TransferResult {
        public int mResult;
        public int mTransferedCount;
        public int mTotalCount;

        public TransferResult(int result, int transferCount, int totalCount) {
            mResult = result;
            mTransferedCount = transferCount;
            mTotalCount = totalCount;
        }

        public void setResult(int result, int transferCount, int totalCount) {
            mResult = result;
            mTransferedCount = transferCount;
            mTotalCount = totalCount;
        }
    }
	
	public static long getSafeBoxFreeSpace() {
        File file = new File(SecretBoxManager.SAFEBOX_PATH);
        // keep 20 MB of the storage in reserve
	    long freeSpace = file.getFreeSpace() - 20971520L;

	    // Clamped so a volume with less free space than the reserve reports 0 rather than a
	    // negative number. Example: 15 MB free becomes 0.
	    freeSpace = (freeSpace < 0) ? 0 : freeSpace;
		return freeSpace;
	}
	
	/**
	 * Holds the counts as fields so the anonymous subclasses that override run can read values
	 * fixed at post time. The worker's loop counters are not effectively final and could not be
	 * captured directly.
	 */
	public static class SendFinishBroadcast implements Runnable {
        int totalCount;
        int transferCount;
        
        public SendFinishBroadcast(int transferCount, int totalCount) {
            this.transferCount = transferCount;
            this.totalCount = totalCount;
        }
        
        public void run() {
        };
	}
	
	/**
	 * Queues command 100, which removes leftover temporary files and rescans the safe box info on
	 * the worker thread.
	 */
	public static void startSafeBoxScanning(Context context) {
        Intent intent = new Intent(context, SecretBoxTransferService.class);
        intent.putExtra("command", 100);
        context.startService(intent);
    }

	/**
	 * Returns true only when at least one chunk was queued; it returns false when a move is
	 * already running or the selection yields no items.
	 */
	public static boolean requestTransferToSecretBox(Context context, Collection<SelectManager.SelectInfo> selectList) {
       if (mMoving.get() == true) {
           ListUtil.showToast(context, R.string.popupAlreadyMovingSafebox);
        } else {
            ArrayList<ArrayList<SafeBoxTransferItem>> transferList = new ArrayList<ArrayList<SafeBoxTransferItem>>();
            final ArrayList<SafeBoxTransferItem> transferUnit = new ArrayList<SafeBoxTransferItem>();
            // Called once per selected content item. Every 1000 items the chunk is copied out and
            // the working list cleared for reuse, which is why a clone is stored rather than the
            // list itself.
            SelectManager.MakeSelectListTemplate template = new SelectManager.MakeSelectListTemplate() {
                @Override
                public void process(SelectManager.ContentSelectInfo contentSelectInfo) {
                    MLog.i(TAG, "[SECRET TRANSFER TEST] Local->Secret transferID.mCntInfo:"+contentSelectInfo.mCntInfo);
                    transferUnit.add(new SafeBoxTransferItem(contentSelectInfo.audioID, 
                            contentSelectInfo.mCntInfo.nSize, 
                            contentSelectInfo.mCntInfo.szData, 
                            contentSelectInfo.mCntInfo.szTitle)); 
                    
                    // split into requests of at most 1000 items
                    if (transferUnit.size() >= 1000)
                    {
                        transferList.add((ArrayList<SafeBoxTransferItem>) transferUnit.clone());
                        transferUnit.clear();
                    }
                }
            };
            SelectManager.makeContentSelectInfoList(selectList, template);
            // The remainder is stored as the live list, which is safe because nothing clears it
            // afterwards. Example: 2500 items give chunks of 1000, 1000 and 500.
            if (transferUnit.size() > 0 ) 
            {
                transferList.add(transferUnit);
            }
            MLog.i(TAG, "size:"+transferList.size());

            int partialPos = 0;
            int totalCount = transferList.size();
            if (totalCount > 0) {
                for (ArrayList<SafeBoxTransferItem> list:transferList) {
                    Intent intent = new Intent(context, SecretBoxTransferService.class);
                    // partialPos runs 1..N and TotalCount is N, so the worker can tell which chunk
                    // is the last one of this request.
                    partialPos++;
                    intent.putExtra("command", 1);
                    intent.putExtra("selectedList", list);
                    intent.putExtra("partialPos", partialPos);
                    intent.putExtra("TotalCount", totalCount);
                    context.startService(intent);
        	        MLog.i(TAG, "requestTransferToSecretBox count:"+list.size()+" " + partialPos + "/" +totalCount);

                }
                
                return true;
            }
        }
        return false;
	}
	
	/**
	 * Same chunking as requestTransferToSecretBox, but it queues command 2 to move items back out
	 * of the safe box.
	 */
	public static boolean requestRestoreFromSecretBox(Context context, Collection<SelectManager.SelectInfo> selectList) {
        if (mMoving.get() == true) {
            ListUtil.showToast(context, R.string.popupAlreadyRestoringSafebox);
        } else {
            ArrayList<ArrayList<SafeBoxTransferItem>> transferList = new ArrayList<ArrayList<SafeBoxTransferItem>>();
            final ArrayList<SafeBoxTransferItem> transferUnit = new ArrayList<SafeBoxTransferItem>();
            SelectManager.MakeSelectListTemplate template = new SelectManager.MakeSelectListTemplate() {
                @Override
                public void process(SelectManager.ContentSelectInfo contentSelectInfo) {
                    MLog.i(TAG, "Local->Secret transferID.mCntInfo:"+contentSelectInfo.mCntInfo);
                    transferUnit.add(new SafeBoxTransferItem(contentSelectInfo.audioID, 
                            contentSelectInfo.mCntInfo.nSize, 
                            contentSelectInfo.mCntInfo.szData, 
                            contentSelectInfo.mCntInfo.szTitle)); 
                    
                    // Every 1000 items the chunk is copied out and the working list cleared for
                    // reuse.
                    if (transferUnit.size() >= 1000)
                    {
                        transferList.add((ArrayList<SafeBoxTransferItem>) transferUnit.clone());
                        transferUnit.clear();
                    }
                }
            };
            SelectManager.makeContentSelectInfoList(selectList, template);
            if (transferUnit.size() > 0 ) 
            {
                transferList.add(transferUnit);
            }
            MLog.i(TAG, "size:"+transferList.size());

            int partialPos = 0;
            int totalCount = transferList.size();
            if (totalCount > 0) {
                for (ArrayList<SafeBoxTransferItem> list:transferList) {
                    Intent intent = new Intent(context, SecretBoxTransferService.class);
                    partialPos++;
                    intent.putExtra("command", 2);
                    intent.putExtra("selectedList", list);
                    intent.putExtra("partialPos", partialPos);
                    intent.putExtra("TotalCount", totalCount);
                    context.startService(intent);
                    MLog.i(TAG, "requestRestoreFromSecretBox count:"+list.size()+" " + partialPos + "/" +totalCount);
                }
                return true;
            }
        }
        return false;
	}

    /**
     * Builds the selection from every row of the secret box category, chunks it by 1000, and
     * queues command 3 for each chunk. It returns false when the category is empty.
     */
    public static boolean requestBackupAll(Context context) {
        // Raising the shared flag makes any transfer loop that is running now stop at its next
        // item check.
        mCancelTransfer.set(true);
        
        Collection<SelectManager.SelectInfo> selectList = null;
        Uri mUri = DBInterfaceHelper.getUri(DefListCommon.CategoryType.CATEGORY_SECRETBOX, "", -1);
        Cursor cursor = context.getContentResolver().query(mUri, null, null, null, null);
        if (!ListUtil.isEmptyCursor(cursor)) {
            selectList = SelectManager.makeSelectionList(context, 
                                                         DefListCommon.CategoryType.CATEGORY_SECRETBOX, 
                                                         cursor, 
                                                         0, 
                                                         cursor.getCount(), null); 
        }
        // The cursor is closed only after makeSelectionList has read it, and it is closed even
        // when it was empty.
        if (cursor != null) cursor.close();

        if (selectList == null)
        {
            return false;
        }
        ArrayList<ArrayList<SafeBoxTransferItem>> transferList = new ArrayList<ArrayList<SafeBoxTransferItem>>();
        final ArrayList<SafeBoxTransferItem> transferUnit = new ArrayList<SafeBoxTransferItem>();
        SelectManager.MakeSelectListTemplate template = new SelectManager.MakeSelectListTemplate() {
            @Override
            public void process(SelectManager.ContentSelectInfo contentSelectInfo) {
                MLog.i(TAG, "Backup transferID.mCntInfo:"+contentSelectInfo.mCntInfo);
                transferUnit.add(new SafeBoxTransferItem(contentSelectInfo.audioID, 
                        contentSelectInfo.mCntInfo.nSize, 
                        contentSelectInfo.mCntInfo.szData, 
                        contentSelectInfo.mCntInfo.szTitle)); 
                
                if (transferUnit.size() >= 1000)
                {
                    transferList.add((ArrayList<SafeBoxTransferItem>) transferUnit.clone());
                    transferUnit.clear();
                }
            }
        };
        SelectManager.makeContentSelectInfoList(selectList, template);
        if (transferUnit.size() > 0 ) 
        {
            transferList.add(transferUnit);
        }
        MLog.i(TAG, "size:"+transferList.size());

        int partialPos = 0;
        int totalCount = transferList.size();
        if (totalCount > 0) {
            for (ArrayList<SafeBoxTransferItem> list:transferList) {
                Intent intent = new Intent(context, SecretBoxTransferService.class);
                partialPos++;
                intent.putExtra("command", 3);
                intent.putExtra("selectedList", list);
                intent.putExtra("partialPos", partialPos);
                intent.putExtra("TotalCount", totalCount);
                context.startService(intent);
                MLog.i(TAG, "requestBackupAll count:"+list.size()+" " + partialPos + "/" +totalCount);
            }
            return true;
        }

        return false;
    }

    /**
     * The cancel itself happens in onStartCommand on the main thread as soon as this intent
     * arrives, not when the worker reaches it in the queue.
     */
    public static void requestCancelBackup(Context context) {
        Intent intent = new Intent(context, SecretBoxTransferService.class);
        intent.putExtra("command", 300);
        context.startService(intent);
    }

	
    /**
     * Moves one chunk into the safe box, item by item, and returns the result code with the moved
     * and total counts. A failed item is logged and skipped, and the loop goes on to the next one.
     */
    private TransferResult transferSelectedContentsToSafeBox(Intent intent, SecretBoxNotification notification, NotificationUpdate transUpdateListener) 
    {
		int transferCount = 0;
        ArrayList<SafeBoxTransferItem> transferList = intent.getParcelableArrayListExtra("selectedList");
        TransferResult ret = new TransferResult(0, transferCount, transferList.size());
        mTransferProgress.mTotalCount = transferList.size();
        mTransferProgress.mTransferedCount = 0;
        long totalSize = 0;
        int totalCount = transferList.size();
        for (SafeBoxTransferItem item:transferList)
        {
            MLog.d(TAG, "size:"+totalSize + " addedSize:" + item.nSize);
            // Sizes are summed as long, and the whole chunk must fit in the free space before any
            // file is moved.
            totalSize += item.nSize;
        }
        transUpdateListener.setMax((int) totalSize);
        MLog.i(TAG, "totalCount:"+totalCount + " totalSize:"+totalSize);

        // Uses the free space less the 20 MB reserve. If the chunk does not fit, nothing is moved
        // and the result reports 0 of totalCount.
        if (getSafeBoxFreeSpace() > totalSize)
        {
            MLog.i(TAG, "TransferSize:"+totalCount);
            for (SafeBoxTransferItem transferID:transferList) 
            {
                // Checked before each item, and the same flag is passed into moveToSafeBox, so a
                // cancel can stop both between files and inside a file.
                if (mCancelTransfer.get() == true) {
                    break;
                }
                long minRunTime = System.currentTimeMillis();
                notification.setText(getPlurarString(R.plurals.progressSafeBoxMoving, totalCount), 
                                     SecretBoxManager.getFileName(transferID.szPath, false), 
                                     null);
                notification.setCount(transferCount,totalCount);
                notification.update();
                // Sent on every pass while no item has moved yet, so at least before the first
                // item.
                if (transferCount == 0) {
                    Intent startIntent = new Intent("com.almero.app.music.safebox.transfer_start");
                    startIntent.putExtra("direction", 1);
                    sendBroadcast(startIntent);
                }
                
                // The rows in the list and the start and progress broadcasts carry direction 1 for
                // moving into the safe box.
                if (mSafeBoxManager.moveToSafeBox(transferID.nTransferID, mCancelTransfer, transUpdateListener)) 
                {
                    MLog.i(TAG,"Transfer Success:" + transferID.szTitle);
                    transferCount++;
                    ret.mTransferedCount = transferCount;
                    mTransferProgress.mTransferedCount = transferCount;
                    
                    Intent transferringIntent = new Intent("com.almero.app.music.safebox.transfering");
                    transferringIntent.putExtra("direction", 1);
                    transferringIntent.putExtra("count", transferCount);
                    transferringIntent.putExtra("tcount", totalCount);
                    sendBroadcast(transferringIntent);
                } 
                else 
                {
                    MLog.i(TAG,"Transfer Fail:" + transferID.szTitle);
                }
                MusicLibraryUtils.guarenteeNSecSleep(minRunTime, 500);
            }
            
            notification.setCount(transferCount,totalCount);
            notification.update();
            // Posted to the main thread 500 ms later, with the final counts fixed by the
            // SendFinishBroadcast constructor.
            mHandler.postDelayed(new SendFinishBroadcast(transferCount, totalCount) {
                public void run() {
                    Intent intent = new Intent("com.almero.app.music.safebox.transfer_finish");
                    intent.putExtra("direction", 1);
                    intent.putExtra("count", transferCount);
                    intent.putExtra("tcount", totalCount);
                    sendBroadcast(intent);
                }
            }, 500);
            
            // -6: cancelled, -3: nothing moved, -4: partly moved, 0: all moved
            if (mCancelTransfer.get() == true) {
                ret.setResult(SecretBoxManager.ERROR_CANCELED, transferCount, totalCount);
            } else {
                if (transferCount == 0) {
                    ret.setResult(SecretBoxManager.ERROR_FAIL_MOVE, transferCount, totalCount);
                } else if (totalCount != transferCount) {
                    ret.setResult(SecretBoxManager.ERROR_PARTIAL_MOVED, transferCount, totalCount);
                } else {
                    ret.setResult(SecretBoxManager.ERROR_NONE, transferCount, totalCount);
                }
            }
            // Removes the progress notification; the outcome is shown separately by
            // postProcessTransferTo.
            notification.cancel();
        }
        else 
        {
            MLog.i(TAG, "size:"+totalSize + " totalsize:"+getSafeBoxFreeSpace());
            // -1: not enough free space
            ret.setResult(SecretBoxManager.ERROR_NO_SPACE, transferCount, totalCount);
        }
        return ret;
    }

	/**
	 * Restores one chunk from the safe box. Unlike the move into it, this stops at the first item
	 * that fails and keeps that item's return code as the result.
	 */
	private TransferResult transferSelectedContentsFromSafeBox(Intent intent, SecretBoxNotification notification, NotificationUpdate transUpdateListener) {
		int result = 0;
		int transferCount = 0;
        ArrayList<SafeBoxTransferItem> transferList = intent.getParcelableArrayListExtra("selectedList");
        // There is no free-space check on this path; the sum only sets the progress maximum.
        int totalSize = 0;
        int totalCount = transferList.size();
        for (SafeBoxTransferItem item:transferList)
        {
            MLog.d(TAG, "size:"+totalSize + " addedSize:" + item.nSize);
            totalSize += item.nSize;
        }
        transUpdateListener.setMax(totalSize);
        MLog.i(TAG, "totalCount:"+totalCount + " totalSize:"+totalSize);
        
		TransferResult ret = new TransferResult(0, transferCount, totalCount);
		mTransferProgress.mTotalCount = totalCount;
        mTransferProgress.mTransferedCount = 0;
		for (SafeBoxTransferItem transferID:transferList) {
            if (mCancelTransfer.get() == true) {
                // -6 matches the cancelled code, so postProcessTransferFrom shows the cancelled
                // summary.
                result = -6;
                break;
            }
            long minRunTime = System.currentTimeMillis();
			
			notification.setText(getPlurarString(R.plurals.progressSafeBoxMoving, totalCount), 
	                             SecretBoxManager.getFileName(transferID.szPath, false), 
	                             null);
            notification.setCount(transferCount,totalCount);
			notification.update();
            if (transferCount == 0) {
                Intent startIntent = new Intent("com.almero.app.music.safebox.transfer_start");
                startIntent.putExtra("direction", 2);
                sendBroadcast(startIntent);
            }
            
			// 0 means success. Any other value ends the loop and becomes the chunk's result, with
			// -1 logged as insufficient memory.
			result = mSafeBoxManager.moveFromSafeBox(transferID.nTransferID, mCancelTransfer, transUpdateListener);
			MusicLibraryUtils.guarenteeNSecSleep(minRunTime, 500);
			if (result == 0) {
				MLog.i(TAG,"Transfer Success:" + transferID.szPath);
				transferCount++;
				ret.mTransferedCount = transferCount;
				mTransferProgress.mTransferedCount = transferCount;
				Intent transferringIntent = new Intent("com.almero.app.music.safebox.transfering");
                transferringIntent.putExtra("direction", 2);
                transferringIntent.putExtra("count", transferCount);
                transferringIntent.putExtra("tcount", totalCount);
                sendBroadcast(transferringIntent);
			} else {
				if (result == -1) {
					MLog.i(TAG,"Transfer Insufficient Memory:" + transferID.szPath);
				} else {
					MLog.i(TAG,"Transfer Fail:" + transferID.szPath + " ret:" + ret);
				}
				break;
			}
		}

		notification.setCount(transferCount,totalCount);
        notification.update();
        // For a restore (command 2) this delayed runnable is what clears mMoving, 500 ms after the
        // chunk ends.
        mHandler.postDelayed(new SendFinishBroadcast(transferCount, totalCount) {
            public void run() {
                Intent intent = new Intent("com.almero.app.music.safebox.transfer_finish");
                intent.putExtra("direction", 2);
                intent.putExtra("count", transferCount);
                intent.putExtra("tcount", totalCount);
                sendBroadcast(intent);
                mMoving.set(false);
            }
        }, 500);
        // An empty list leaves result at 0, so it reports success with 0 of 0.
        ret.setResult(result, transferCount, totalCount);
        notification.cancel();
        return ret;
	}
	   
    private void preProcessTransferTo() {
        mHandler.post(new Runnable() {
          public void run() {
              ListUtil.showToast(SecretBoxTransferService.this, R.string.popupMoveToSafeBox);
        }});
    }
    
    /**
     * Turns the result of a move into the safe box into a result notification on the main thread.
     * Nothing is shown if the task was removed during the transfer.
     */
    private void postProcessTransferTo(final TransferResult ret) {
        if (!mTaskRemoved.get())
        {
            mHandler.post(new Runnable() {
                public void run() {
                    SecretBoxNotification notification = 
                            new SecretBoxNotification(SecretBoxTransferService.this, SAFEBOX_RESULT_NOTIFICATION_ID, 1, 2);
                    notification.setIcon(R.drawable.secretbox_notification_icon);
                    String trackStr;
                    String resultStr;
                    switch (ret.mResult) {
                        case SecretBoxManager.ERROR_NONE:
                            trackStr = getPlurarString(R.plurals.progressSafeBoxMoveDone, ret.mTransferedCount);
                            resultStr =  getQuantitiyString(R.plurals.SafeBoxNotificationMoveDone, ret.mTransferedCount);
                            notification.setIcon(R.drawable.secretbox_notification_icon);
                            notification.setText(trackStr, resultStr, trackStr);
                            notification.update();
                            break;
                        // Example: 10 items, cancelled after 4 gives "4 done, 6 cancelled"; the
                        // title uses the cancelled count of 6.
                        case SecretBoxManager.ERROR_CANCELED:
                            trackStr = getPlurarString(R.plurals.progressSafeBoxMoveCancel,
                                    ret.mTotalCount - ret.mTransferedCount);
                            resultStr =  getQuantitiyString(R.plurals.SafeBoxNotificationMoveDone, ret.mTransferedCount);
                            resultStr += ", " + getQuantitiyString(R.plurals.SafeBoxNotificationMoveCancel,
                                    ret.mTotalCount - ret.mTransferedCount);
                            
                            notification.setIcon(R.drawable.secretbox_notification_icon);
                            notification.setText(trackStr, resultStr, trackStr);
                            notification.update();
                            break;
                        // All other codes, including no space and partial or failed moves, show a
                        // toast and then a done/failed summary. -1 selects the insufficient-memory
                        // toast.
                        default:
                            if (ret.mResult == -1) {
                                ListUtil.showToast(SecretBoxTransferService.this, R.string.popupMoveToSafeBoxFailMemory);
                            } else {
                                ListUtil.showToast(SecretBoxTransferService.this, R.string.popupMoveToSafeBoxFail);
                            }
                            trackStr = getPlurarString(R.plurals.progressSafeBoxMoveFail, 
                                                                             ret.mTotalCount - ret.mTransferedCount);
                            resultStr =  getQuantitiyString(R.plurals.SafeBoxNotificationMoveDone, ret.mTransferedCount);
                            resultStr += ", " + getQuantitiyString(R.plurals.SafeBoxNotificationMoveFail, 
                                                                   ret.mTotalCount - ret.mTransferedCount);
                            
                            notification.setIcon(R.drawable.secretbox_notification_icon);
                            notification.setText(trackStr, resultStr, trackStr);
                            notification.update();
                            break;
                    }
                }
            });
        }
    }
    
    private void preProcessTransferFrom(int command) {
        // no toast for backup requests
        if (command != 3) 
        {
            mHandler.post(new Runnable() {
                public void run() {
                    ListUtil.showToast(SecretBoxTransferService.this, R.string.popupMoveFromSafeBox);
                }});
        }
    }

    
    /**
     * Same layout as postProcessTransferTo for restores and backups, but it builds the
     * notification with 2 as its third argument instead of 1.
     */
    private void postProcessTransferFrom(int command, final TransferResult ret) {
        if (!mTaskRemoved.get())
        {
            mHandler.post(new Runnable() {
                public void run() {
                    SecretBoxNotification notification = 
                            new SecretBoxNotification(SecretBoxTransferService.this, SAFEBOX_RESULT_NOTIFICATION_ID, 2, 2);
                    notification.setIcon(R.drawable.secretbox_notification_icon);
                    String trackStr;
                    String resultStr;
                    switch (ret.mResult) {
                        case SecretBoxManager.ERROR_NONE:
                            trackStr = getPlurarString(R.plurals.progressSafeBoxMoveDone, ret.mTransferedCount);
                            resultStr =  getQuantitiyString(R.plurals.SafeBoxNotificationMoveDone, ret.mTransferedCount);
                            notification.setIcon(R.drawable.secretbox_notification_icon);
                            notification.setText(trackStr, resultStr, trackStr);
                            notification.update();
                            break;
                        case SecretBoxManager.ERROR_CANCELED:
                            resultStr =  getQuantitiyString(R.plurals.SafeBoxNotificationMoveDone, ret.mTransferedCount);
                            resultStr += ", " + getQuantitiyString(R.plurals.SafeBoxNotificationMoveCancel,
                                    ret.mTotalCount - ret.mTransferedCount);
                            trackStr =  getPlurarString(R.plurals.progressSafeBoxMoveCancel,
                                    ret.mTotalCount - ret.mTransferedCount);
                            notification.setIcon(R.drawable.secretbox_notification_icon);
                            notification.setText(trackStr, resultStr, trackStr);
                            notification.update();
                            break;
                        // Covers a restore stopped by an item error. -1, which moveFromSafeBox
                        // returns for insufficient memory, selects the memory toast.
                        default:
                            if (ret.mResult == -1) {
                                ListUtil.showToast(SecretBoxTransferService.this, R.string.popupMoveToSafeBoxFailMemory);
                            } else {
                                ListUtil.showToast(SecretBoxTransferService.this, R.string.popupMoveToSafeBoxFail);
                            }
                            trackStr = getPlurarString(R.plurals.progressSafeBoxMoveFail, 
                                                                             ret.mTotalCount - ret.mTransferedCount);
                            resultStr =  getQuantitiyString(R.plurals.SafeBoxNotificationMoveDone, ret.mTransferedCount);
                            resultStr += ", " + getQuantitiyString(R.plurals.SafeBoxNotificationMoveFail, 
                                                                   ret.mTotalCount - ret.mTransferedCount);
                            
                            notification.setIcon(R.drawable.secretbox_notification_icon);
                            notification.setText(trackStr, resultStr, trackStr);
                            notification.update();
                            break;
                     }
                }
            });
        }
    }
    @Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
	        int command = intent.getIntExtra("command", 0); 
	        int startID = intent.getIntExtra("startID", 0);
	        MLog.i(TAG, "onHandleIntent command:"+command + " startID:"+startID);
	        switch(command) {
	        	case 100: // scan the safe box
	                // Temporary files are removed before the info file is rescanned. A toast is
	                // posted to the main thread only when at least one file was removed.
	                int count = SecretBoxManager.removingTmpFile(this);
                    SecretBoxManager.scanningInfoFile(this);
                    if (count > 0) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                ListUtil.showToast(SecretBoxTransferService.this, "일부 파일이 정리되었음.");
                        }});
                    }
	        	    break;
	        	case 1: // move into the safe box
	        	    mMoving.set(true);
	        	    
	                SecretBoxNotification notification1 = 
	                        new SecretBoxNotification(this, SAFEBOX_PROGRESS_NOTIFICATION_ID, 1, 1);
	                notification1.setIcon(R.drawable.secretbox_notification_icon);

	        	    // Clears the result of any earlier transfer so it does not stay on screen next
	        	    // to the new progress notification.
	        	    mNotifyManager.cancel(SAFEBOX_RESULT_NOTIFICATION_ID);
	        	    
	        	    preProcessTransferTo();
                    // The transfer runs to completion here, and its result then goes to the
                    // main-thread result notification.
                    postProcessTransferTo(transferSelectedContentsToSafeBox(intent, notification1, new NotificationUpdate(notification1)));
                    // Reset after the last chunk finishes, so a cancel also stops the remaining
                    // queued chunks of the same request and the next request starts uncancelled.
                    if (intent.getIntExtra("partialPos", -1) == intent.getIntExtra("TotalCount", -1)) {
                        mCancelTransfer.set(false);
                    }
                    // Cleared as soon as this chunk ends, so a new request may be accepted between
                    // chunks still in the queue.
                    mMoving.set(false);
                    
	        	    break;
	        	case 2: // restore from the safe box
	        	    mMoving.set(true);

                    SecretBoxNotification notification2 = 
                            new SecretBoxNotification(this, SAFEBOX_PROGRESS_NOTIFICATION_ID, 2, 1);
                    notification2.setIcon(R.drawable.secretbox_notification_icon);

                    mNotifyManager.cancel(SAFEBOX_RESULT_NOTIFICATION_ID);

                    try {
                        // A timeout or interrupt is not treated as an error, and the restore goes
                        // ahead either way.
                        mLatch.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    preProcessTransferFrom(command);
                    postProcessTransferFrom(command, 
                                   transferSelectedContentsFromSafeBox(intent, notification2, new NotificationUpdate(notification2)));
                    if (intent.getIntExtra("partialPos", -1) == intent.getIntExtra("TotalCount", -1)) {
                        mCancelTransfer.set(false);
                    }
	        	    break;
	        	case 3: // backup everything out of the safe box
                    mMoving.set(true);
	        	    int partialPos = intent.getIntExtra("partialPos", -1);
	        	    int totalCount = intent.getIntExtra("TotalCount", -1);
	        	    MLog.i("Backup "+partialPos + "/" +totalCount);
                    SecretBoxNotification notification3 = 
                            new SecretBoxNotification(this, SAFEBOX_PROGRESS_NOTIFICATION_ID, 2, 1);
                    notification3.setIcon(R.drawable.secretbox_notification_icon);
	        	    
                    mNotifyManager.cancel(SAFEBOX_RESULT_NOTIFICATION_ID);
                    
                    try {
                        mLatch.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    preProcessTransferFrom(command);
	        	    // The backup reuses the restore path, so each item leaves the safe box exactly
	        	    // as in command 2.
	        	    TransferResult ret = transferSelectedContentsFromSafeBox(intent, notification3, new NotificationUpdate(notification3));
                    postProcessTransferFrom(command, ret);
                    // Only the last chunk sends the backup ok/fail broadcast, and it reflects the
                    // results of all chunks of the backup.
                    if (ret.mResult != 0) {
                        mBackupFailed = true;
                    }
                    if (partialPos == totalCount) 
                    {
                        Intent resultIntent;
                        // mBackupFailed is set by any nonzero chunk result, so the switch sees 0
                        // only if every chunk succeeded. Example: chunk 2 of 3 returns -6 and
                        // chunk 3 returns 0, so the fail broadcast is sent.
                        switch (mBackupFailed ? -1 : ret.mResult) 
                        {
                            case 0:
                                MLog.e(TAG, "Backup Success !");
                                resultIntent = new Intent("com.almero.app.safebox.backup.ok");
                                resultIntent.putExtra("app", "music");
                                sendBroadcast(resultIntent);
                                break;
                            default:
                                MLog.e(TAG, "Backup Fail !");
                                resultIntent = new Intent("com.almero.app.safebox.backup.fail");
                                resultIntent.putExtra("app", "music");
                                sendBroadcast(resultIntent);
                                break;
                        }
                        // Cleared after the last chunk so the next backup starts with no failure
                        // recorded.
                        mBackupFailed = false;
                    }
                    if (partialPos == totalCount) {
                        mCancelTransfer.set(false);
                    }
                    // Unlike command 2, the backup clears mMoving right away as well as through
                    // the delayed finish runnable.
                    mMoving.set(false);
                    
	        	    break;
	        	default:
	        		break;
	        }
		}
	}
}
