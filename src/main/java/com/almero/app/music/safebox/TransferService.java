/*
 * Moves audio tracks into and out of a safebox storage area on a background worker, and reports
 * progress and results through notifications, toasts and broadcasts. Static helpers called from UI
 * code collect each track's id, size, path and title from selections or database cursors. They
 * split the items into batches of at most SAFEBOX_TRANSFER_MAX_COUNT and start the service once
 * per batch, with a command extra. onHandleIntent handles each queued intent in turn on the
 * IntentService worker thread: it raises the shared static mMoving flag, hands each file to
 * SafeBoxManager, then posts the result UI to the main thread through mHandler. A cancel command
 * is read in onStartCommand and sets mCancelTransfer, which the running loop and SafeBoxManager
 * poll.
 */
package com.almero.app.music.safebox;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore.Audio.AudioColumns;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.SelectManager;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementing the scanner client interface lets the MediaScannerConnection built in onCreate call
 * back into this service, both on connect and on each finished scan.
 */
public class TransferService extends IntentService
	implements MediaScannerConnection.MediaScannerConnectionClient {

	final static String TAG = "VMusicTransferService";
	
	/**
	 * Largest number of items put into one intent; bigger selections are split, so 2,300 items
	 * become intents of 1000, 1000 and 300.
	 */
	final static int SAFEBOX_TRANSFER_MAX_COUNT = 1000;
	/**
	 * The progress notification uses id 100 while a batch runs; the result notification uses 101
	 * and is cancelled at the start of every new transfer.
	 */
	public static final int SAFEBOX_PROGRESS_NOTIFICATION_ID = 100;
	public static final int SAFEBOX_RESULT_NOTIFICATION_ID = 101;
	public final static String SAFEBOX_NOTIFICATION_CANCEL = "com.almero.app.music.safebox.notification_cancel";
	public static final String SAFEBOX_TRANSFER_FINISH_ACTION = "com.almero.app.music.safebox.transfer_finish";
	public static final String SAFEBOX_TRANSFER_START_ACTION = "com.almero.app.music.safebox.transfer_start";

	/**
	 * Minimum milliseconds per item, passed with the item's start time to guarenteeNSecSleep in
	 * both worker loops.
	 */
	public static final int SAFEBOX_TRANSFER_MIN_TIME = 800;
	/**
	 * Reserve subtracted by getSafeBoxFreeSpace: 20 * 1024 * 1024 = 20,971,520 bytes.
	 */
	public static final int SAFEBOX_LIMIT_FREESPACE = 20 * 1024 * 1024; //20Mbyte
	
	/**
	 * onStart stores the start id in the intent under this key; onHandleIntent reads it back only
	 * for logging.
	 */
	public static final String EXTRAS_STARTID = "startID";
	public static final String EXTRAS_COMMAND = "command";
	public static final String EXTRAS_SELECTED_LIST = "selectedList";
	public static final String EXTRAS_LISTINFO = "listInfo";
	public static final String EXTRAS_ERROR = "error_code";
	public static final String EXTRAS_TOTAL_SIZE = "total_size";
	public static final String EXTRAS_TRANSFER_SIZE = "transfer_size";

	/**
	 * Scan and cancel commands; cancel takes effect in onStartCommand, and onHandleIntent has no
	 * case for it.
	 */
	public static final int EVENT_SAFEBOX_SCAN = 100;	
	public static final int EVENT_SAFEBOX_CANCEL = 200;
	
	/**
	 * The finish broadcast's "direction" extra carries the same numbers, 1 and 2, as literals.
	 */
	public final static int EVENT_TRANSFER_CONTENTS_TO_SAFEBOX = 1;
	public final static int EVENT_TRANSFER_CONTENTS_FROM_SAFEBOX = 2;

	NotificationManager mNotifyManager;
	/**
	 * Created with a count of one in onCreate, counted down by onMediaScannerConnected, and
	 * awaited only before a restore.
	 */
	CountDownLatch mLatch;
	MediaScannerConnection mScannerConnection;
	
	Handler mHandler;
	/**
	 * Public and static, so it is shared by the helpers and every instance. While it is true, each
	 * static transfer helper shows a toast and returns false. onHandleIntent sets it for the span
	 * of each transfer command, and the constructor clears it.
	 */
	public static java.util.concurrent.atomic.AtomicBoolean mMoving = new java.util.concurrent.atomic.AtomicBoolean(false);
	
	/**
	 * Written on the main thread by a cancel command and read on the worker thread, hence atomic.
	 * It is cleared only in onCreate, so once set it stays set for the rest of this service
	 * instance's life.
	 */
	AtomicBoolean mCancelTransfer = new AtomicBoolean(false);
	SafeBoxManager mSafeBoxManager;

	/**
	 * setIntentRedelivery(true) asks the system to redeliver the pending intent if the process
	 * dies before onHandleIntent returns.
	 */
	public TransferService() {
		super("TransferService");
		mMoving.set(false);
		setIntentRedelivery(true);
	}

	@Override
	public void onCreate() {
		MLog.i(TAG, "onCreate()");
		// Counted down once, when the scanner connects (within connect() on newer platforms), so
		// it exists first. Later awaits then return at once.
		mLatch = new CountDownLatch(1);
		mScannerConnection = new MediaScannerConnection(this, this);
		mScannerConnection.connect();
		mSafeBoxManager = new SafeBoxManager(this, mScannerConnection);
		mHandler = new Handler(this.getMainLooper()); 
		mCancelTransfer.set(false);
		mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// IntentService.onCreate starts the worker thread, so calling it last means every field
		// the worker uses is already set.
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		MLog.i(TAG, "onStart() startId:"+startId);
		intent.putExtra(EXTRAS_STARTID, startId);
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int command = intent.getIntExtra(EXTRAS_COMMAND, 0);
		
		if (command==EVENT_SAFEBOX_CANCEL) {
			mCancelTransfer.set(true);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		MLog.i(TAG, "onDestroy()");
		// IntentService stops itself once its queue is empty, which leads here; the scanner
		// connection opened in onCreate is closed with it.
		mScannerConnection.disconnect();
		super.onDestroy();
	}

	@Override
	public void onMediaScannerConnected() {
		MLog.i(TAG, "onMediaScannerConnected");
		mLatch.countDown();
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		MLog.w(TAG, "ScanCompleted:"+path+" uri:"+uri);
		// Tells content observers of the scanned uri that its data changed, so lists watching it
		// can reload.
		getContentResolver().notifyChange(uri, null);
	}
	
	/**
	 * Picks the plural form for count and formats it with count as the only argument; a form
	 * holding one %d, with count 3, would read "3 …".
	 */
	private String getQuantitiyString(int stringID, int count) {
		String val = getResources().getQuantityString(stringID, count);
		return String.format(val, count);
	}
	
	/**
	 * Returns the chosen plural form unformatted, for headings that show no number.
	 */
	private String getPlurarString(int stringID, int count) {
		return getResources().getQuantityString(stringID, count);
	}
	
	/**
	 * Subtracts the reserve from the mount's free space and clamps at zero. With 50 MiB free:
	 * 52,428,800 − 20,971,520 = 31,457,280 bytes. With 10 MiB free the result is 0.
	 * File.getFreeSpace gives 0 when the path names no partition, which also yields 0.
	 */
	public static long getSafeBoxFreeSpace() {
		File mountPath = new File(SafeBoxManager.SAFEBOX_PATH);
		long freespace = mountPath.getFreeSpace() - SAFEBOX_LIMIT_FREESPACE;
		if (freespace < 0) freespace = 0;
		return freespace;
	}
	
	/**
	 * Queues a scan command; the temp-file cleanup and info-file scan run later on the worker
	 * thread.
	 */
	public static void startSafeBoxScanning(Context context) {
		Intent intent = new Intent(context, TransferService.class);
		intent.putExtra(EXTRAS_COMMAND, EVENT_SAFEBOX_SCAN);
		context.startService(intent);
	}

	/**
	 * Flattens every selected content of every SelectInfo into SafeBoxTransferItems and starts one
	 * to-safebox intent per batch. An empty selection starts nothing and still returns true.
	 * mMoving is checked only at call time, so batches queued behind a running transfer are
	 * accepted.
	 */
	public static boolean transferSelectedContentsToSafeBox(Context context, LibraryCategoryInfo listInfo, Collection<SelectManager.SelectInfo> selectList) {

		if (TransferService.mMoving.get()==false) {

			ArrayList<SafeBoxTransferItem> contents = new ArrayList<SafeBoxTransferItem>();
			ArrayList<ArrayList<SafeBoxTransferItem>> contentsList = new ArrayList<ArrayList<SafeBoxTransferItem>>();

			for (SelectManager.SelectInfo select:selectList) {
				for (SelectManager.ContentSelectInfo transferID:select.getContentsValues()) {
					MLog.i(TAG, "Local->Secret transferID.mCntInfo:"+transferID.mCntInfo);
					contents.add(new SafeBoxTransferItem(transferID.audioID,
							transferID.mCntInfo.nSize,
							transferID.mCntInfo.szData,
							transferID.mCntInfo.szTitle));
					// Closes the batch at exactly SAFEBOX_TRANSFER_MAX_COUNT items and starts a
					// fresh list.
					if (contents.size()>=SAFEBOX_TRANSFER_MAX_COUNT) {
						contentsList.add(contents);
						contents = new ArrayList<SafeBoxTransferItem>();
					}
				}
			}
			// Adds the final partial batch; skipping it would drop up to 999 trailing items.
			if (contents.size() > 0) {
				contentsList.add(contents);
			}
			MLog.i(TAG, "size:"+contentsList.size());

			for (ArrayList<SafeBoxTransferItem> selectedItem:contentsList) {
				Intent intent = new Intent(context, TransferService.class);
				intent.putExtra(EXTRAS_COMMAND, EVENT_TRANSFER_CONTENTS_TO_SAFEBOX);
				intent.putExtra(EXTRAS_SELECTED_LIST, selectedItem);
				intent.putExtra(EXTRAS_LISTINFO, listInfo);
				context.startService(intent);
				MLog.i(TAG, "StartService:"+selectedItem.size());
			}
			
		} else {
			Toast.makeText(context, R.string.popupAlreadyMovingSafebox,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * Looks up one track by media id and starts a one-item to-safebox transfer. A null cursor or
	 * an empty result gives the popupNoContent toast and false, with no service start.
	 */
	public static boolean transferCotentToSafeBox(Context context,
													LibraryCategoryInfo listInfo,
													long mediaID) {
		if (TransferService.mMoving.get()==false) {
			
			ArrayList<SafeBoxTransferItem> contents = new ArrayList<SafeBoxTransferItem>();
			
			Cursor cursor = MusicDBManager.queryTrackList(context,
					1,
					String.valueOf(mediaID));
			if (cursor!=null) {
				if (cursor.moveToFirst()) {
					int size = MusicDBInfo.getCursorInt(cursor, AudioColumns.SIZE);
					long auidoID = MusicDBInfo.getCursorLong(cursor, AudioColumns._ID);
					String path = MusicDBInfo.getCursorString(cursor, AudioColumns.DATA);
					String title = MusicDBInfo.getCursorString(cursor, AudioColumns.TITLE);
					MLog.i(TAG, "Local->Secret title:"+title);
					contents.add(new SafeBoxTransferItem(auidoID, size, path, title));
				}
				// The cursor is closed whether or not a row was read.
				cursor.close();
			}
			
			Intent intent = new Intent(context, TransferService.class);
			intent.putExtra(EXTRAS_COMMAND,	EVENT_TRANSFER_CONTENTS_TO_SAFEBOX);
			intent.putExtra(EXTRAS_SELECTED_LIST, contents);
			intent.putExtra(EXTRAS_LISTINFO, listInfo);
			if (contents.size()>0) {
				context.startService(intent);
			} else {
				Toast.makeText(context, R.string.popupNoContent,
						Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			Toast.makeText(context, R.string.popupAlreadyMovingSafebox,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
	
	/**
	 * Queries every track under groupID in listInfo's child category and batches them like the
	 * selection helper. Unlike that helper, it answers an empty result with popupNoContent and
	 * false.
	 */
	public static boolean transferGroupToSafeBox (Context context,
													LibraryCategoryInfo  listInfo,
													String groupID
													) {
		if (TransferService.mMoving.get()==false) {
			ArrayList<SafeBoxTransferItem> contents = new ArrayList<SafeBoxTransferItem>();
			ArrayList<ArrayList<SafeBoxTransferItem>> contentsList = new ArrayList<ArrayList<SafeBoxTransferItem>>();
			
			Cursor cursor = MusicDBManager.query(context, listInfo.child(groupID), true);

			if (cursor != null) {
				// Walks rows by position; a row whose moveToPosition fails is skipped, not
				// counted.
				for (int i=0; i<cursor.getCount(); i++) {
					if (cursor.moveToPosition(i)) {
						int size = MusicDBInfo.getCursorInt(cursor, AudioColumns.SIZE);
						// The id comes from MusicDBInfo.getMediaID for the child category type,
						// not straight from the _ID column as in the single-track helper.
						long auidoID = MusicDBInfo.getMediaID(listInfo.getChildCategoryType(), cursor);
						String path = MusicDBInfo.getCursorString(cursor, AudioColumns.DATA);
						String title = MusicDBInfo.getCursorString(cursor, AudioColumns.TITLE);
						MLog.i(TAG, "Local->Secret title:"+title);
						contents.add(new SafeBoxTransferItem(auidoID, size, path, title));
						if (contents.size()>=SAFEBOX_TRANSFER_MAX_COUNT) {
							contentsList.add(contents);
							contents = new ArrayList<SafeBoxTransferItem>();
						}
					}
				}
				cursor.close();
			}
			if (contents.size() > 0) {
				contentsList.add(contents);
			}

			MLog.i(TAG, "size:"+contentsList.size());

			if (contentsList.size() > 0) {
				for (ArrayList<SafeBoxTransferItem> selectedItem:contentsList) {
					Intent intent = new Intent(context, TransferService.class);
					intent.putExtra(EXTRAS_COMMAND, EVENT_TRANSFER_CONTENTS_TO_SAFEBOX);
					intent.putExtra(EXTRAS_SELECTED_LIST, selectedItem);
					intent.putExtra(EXTRAS_LISTINFO, listInfo);
					context.startService(intent);
					MLog.i(TAG, "StartService:"+selectedItem.size());
				}
			} else {
				Toast.makeText(context, R.string.popupNoContent,
						Toast.LENGTH_SHORT).show();
				return false;
			}

		} else {
			Toast.makeText(context, R.string.popupAlreadyMovingSafebox,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * Same batching as the to-safebox selection helper, but it sends no listInfo. An empty
	 * selection returns true without a toast or a service start.
	 */
	public static boolean transferSelectedContentsFromSafeBox(Context context,
														Collection<SelectManager.SelectInfo> selectList) {

		if (TransferService.mMoving.get()==false) {

			ArrayList<SafeBoxTransferItem> contents = new ArrayList<SafeBoxTransferItem>();
			ArrayList<ArrayList<SafeBoxTransferItem>> contentsList = new ArrayList<ArrayList<SafeBoxTransferItem>>();

			for (SelectManager.SelectInfo select:selectList) {
				for (SelectManager.ContentSelectInfo transferID:select.getContentsValues()) {
					MLog.i(TAG, "safe -> Local transferID.mCntInfo:"+transferID.mCntInfo);
					contents.add(new SafeBoxTransferItem(transferID.audioID,
							transferID.mCntInfo.nSize,
							transferID.mCntInfo.szData,
							transferID.mCntInfo.szTitle));
					if (contents.size()>=SAFEBOX_TRANSFER_MAX_COUNT) {
						contentsList.add(contents);
						contents = new ArrayList<SafeBoxTransferItem>();
					}
				}
			}
			if (contents.size() > 0) {
				contentsList.add(contents);
			}

			MLog.i(TAG, "size:"+contentsList.size());
			if (contentsList.size() > 0) {
				for (ArrayList<SafeBoxTransferItem> selectedItem:contentsList) {
					Intent intent = new Intent(context, TransferService.class);
					intent.putExtra(EXTRAS_COMMAND,	EVENT_TRANSFER_CONTENTS_FROM_SAFEBOX);
					intent.putExtra(EXTRAS_SELECTED_LIST, selectedItem);
					context.startService(intent);
					MLog.i(TAG, "startService:"+selectedItem.size());
				}
			} else {
				return true;
			}
			
		} else {
			// While a transfer runs, the restoring message is shown instead of the moving one.
			Toast.makeText(context, R.string.popupAlreadyRestoringSafebox,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}

	/**
	 * Looks up one safebox track by id. The service is started whether or not the query found a
	 * row, so the worker may receive an empty list.
	 */
	public static boolean transferCotentFromSafeBox(Context context, long mediaID) {
		if (TransferService.mMoving.get()==false) {
			Intent intent = new Intent(context, TransferService.class);
			ArrayList<SafeBoxTransferItem> contents = new ArrayList<SafeBoxTransferItem>();

			Cursor cursor = MusicDBManager.queryTrackList(context,
					38,
					String.valueOf(mediaID));
			if (cursor!=null) {
				if (cursor.moveToFirst()) {
					int size = MusicDBInfo.getCursorInt(cursor, AudioColumns.SIZE);
					long auidoID = MusicDBInfo.getCursorLong(cursor, AudioColumns._ID);
					String path = MusicDBInfo.getCursorString(cursor, AudioColumns.DATA);
					String title = MusicDBInfo.getCursorString(cursor, AudioColumns.TITLE);
					MLog.i(TAG, "safe -> Local title:"+title);
					contents.add(new SafeBoxTransferItem(auidoID, size, path, title));
				}
				cursor.close();
			}

			intent.putExtra(EXTRAS_COMMAND,
					EVENT_TRANSFER_CONTENTS_FROM_SAFEBOX);
			intent.putExtra(EXTRAS_SELECTED_LIST, contents);
			context.startService(intent);
		} else {
			Toast.makeText(context, R.string.popupAlreadyRestoringSafebox,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Worker side of a to-safebox batch. It sums the item sizes for the progress maximum and
	 * refuses the whole batch when it will not fit. Otherwise it moves items one by one until done
	 * or cancelled, then maps the outcome to one result code.
	 */
	private TransferResult transferSelectedContentsToSafeBox(Intent intent,
					SafeBoxNotification notification, NotificationUpdate transUpdateListener) {
		long minRunTime;
		ArrayList<SafeBoxTransferItem> selectedList =
				intent.getParcelableArrayListExtra(EXTRAS_SELECTED_LIST);
		
		int transferCount = 0;
		long totalSize = 0;
		int totalCount = selectedList.size();
		Iterator<SafeBoxTransferItem> iter = selectedList.iterator();
		TransferResult ret = new TransferResult(0, transferCount, totalCount);
		
		while (iter.hasNext()) {
			SafeBoxTransferItem item = iter.next();
			MLog.d(TAG, "size:"+totalSize+" addedSize:"+item.nSize);
			totalSize += item.nSize;
		}
		// Clamped before the int cast: 3 GiB = 3,221,225,472 exceeds 2,147,483,647, so the max
		// becomes 2,147,483,647 instead of a wrapped negative value.
		transUpdateListener.setMax((int) Math.min(totalSize, Integer.MAX_VALUE));
		
		MLog.i(TAG, "totalCount:"+totalCount+" totalSize:"+totalSize);
		// Strictly greater: the whole batch must fit beyond the reserve, or nothing is moved and
		// ERROR_NO_SPACE is returned with a transferred count of 0.
		if ( TransferService.getSafeBoxFreeSpace() >  totalSize ) {
			MLog.i(TAG, "TransferSize:"+totalCount);
			iter = selectedList.iterator();
			// The cancel flag is checked before each item; an item already moving learns of it
			// through the same flag passed to moveToSafeBox.
			while (iter.hasNext() && !mCancelTransfer.get()) {
				SafeBoxTransferItem item = iter.next();
				minRunTime = System.currentTimeMillis();
				notification.setText(getPlurarString(R.plurals.progressSafeBoxMoving,
								totalCount),
						SafeBoxManager.getFileName(item.szPath, false),
						null);
				// Shows the count finished before this item; with 5 items, the third shows 2 of 5.
				notification.setCount(transferCount, totalCount);
				notification.setProgress(transferCount, totalCount);
				notification.update();
				if (mSafeBoxManager.moveToSafeBox(item.nTransferID,
						mCancelTransfer, transUpdateListener)) {
					MLog.i(TAG, "Transfer Success:"+item.szTitle);
					transferCount++;
				} else {
					MLog.i(TAG, "Transfer Fail:"+item.szTitle);
				}
				// Each item takes at least SAFEBOX_TRANSFER_MIN_TIME from its start, then a
				// further ThreadSleep(200).
				MusicLibraryUtils.guarenteeNSecSleep(minRunTime, SAFEBOX_TRANSFER_MIN_TIME);
				MusicLibraryUtils.ThreadSleep(200);
				// Sent after any item that ends with exactly one success counted so far.
				if (transferCount==1) {
					sendBroadcast(new Intent(SAFEBOX_TRANSFER_START_ACTION));
				}
			}
	
			notification.setCount(transferCount, totalCount);
			notification.setProgress(transferCount, totalCount);
			notification.update();
			// The finish broadcast goes out only when at least one item moved. Direction 1 marks a
			// move into the safebox.
			if (transferCount>=1) {
				Intent intentTransferFinish = new Intent(SAFEBOX_TRANSFER_FINISH_ACTION);
				intentTransferFinish.putExtra("direction", 1);
				intentTransferFinish.putExtra("count", transferCount);
				intentTransferFinish.putExtra("tcount", totalCount);
				sendBroadcast(intentTransferFinish);
			}
			
			// Cancel wins over every other outcome. Otherwise, with 5 items: 0 moved gives
			// ERROR_FAIL_MOVE, 3 moved gives ERROR_PARTIAL_MOVED, and 5 moved gives ERROR_NONE.
			if (mCancelTransfer.get()) {
				ret.setResult(SafeBoxManager.ERROR_CANCELED, transferCount, totalCount);
			} else if (transferCount == 0){
				ret.setResult(SafeBoxManager.ERROR_FAIL_MOVE, transferCount, totalCount);
			} else if (totalCount != transferCount) {
				ret.setResult(SafeBoxManager.ERROR_PARTIAL_MOVED, transferCount, totalCount);
			} else {
				ret.setResult(SafeBoxManager.ERROR_NONE, transferCount, totalCount);
			}
			
			// Removes the progress notification; postProcessTransferTo posts the result
			// notification under its own id.
			notification.cancel();
			
		} else {
			MLog.i(TAG, "size:"+totalSize+" totalsize:"+getSafeBoxFreeSpace());
			ret.setResult(SafeBoxManager.ERROR_NO_SPACE, transferCount, totalCount);
		}
		
		return ret;
	}

	/**
	 * Worker side of a restore. Unlike the move-in path, it has no free-space check and stops at
	 * the first item that fails. It stores -6 when it sees the cancel flag, returns
	 * moveFromSafeBox's own code as the result, and always sends the finish broadcast.
	 */
	private TransferResult transferSelectedContentsFromSafeBox(Intent intent,
			SafeBoxNotification notification, NotificationUpdate transUpdateListener) {
		
		long minRunTime;
		int result = 0;
		int transferCount = 0;
		ArrayList<SafeBoxTransferItem> selectedList =
				intent.getParcelableArrayListExtra(EXTRAS_SELECTED_LIST);
		int totalSize = 0;
		int totalCount = selectedList.size();
		Iterator<SafeBoxTransferItem> iter = selectedList.iterator();
		
		while (iter.hasNext()) {
			SafeBoxTransferItem item = iter.next();
			MLog.d(TAG, "size:"+totalSize+" addedSize:"+item.nSize);
			totalSize += item.nSize;
		}
		transUpdateListener.setMax(totalSize);
		MLog.i(TAG, "totalCount:"+totalCount+" totalSize:"+totalSize);
		
		TransferResult ret = new TransferResult(0, transferCount, totalCount);
		iter = selectedList.iterator();
		while (iter.hasNext()) {
			SafeBoxTransferItem item = iter.next();
			// A cancel seen before an item ends the loop with -6, and the transferred count stays
			// as it was.
			if (mCancelTransfer.get()) {
				result = -6; break;
			}

			minRunTime = System.currentTimeMillis();

			notification.setText(getPlurarString(R.plurals.progressSafeBoxMoving,
											totalCount),
								SafeBoxManager.getFileName(item.szPath, false),
								null);
			notification.setCount(transferCount, totalCount);

			notification.setProgress(transferCount, totalCount);
			notification.update();

			result = mSafeBoxManager.moveFromSafeBox(item.nTransferID,
						mCancelTransfer, transUpdateListener);
			
			MusicLibraryUtils.guarenteeNSecSleep(minRunTime, SAFEBOX_TRANSFER_MIN_TIME);
			MusicLibraryUtils.ThreadSleep(200);
			// Only 0 counts as success; -1 is logged as insufficient memory, and any other code is
			// logged with its value.
			if ( result == 0) {
				MLog.i(TAG, "Transfer Success:"+item.szPath);
				transferCount++;
				if (transferCount==1) {
					sendBroadcast(new Intent(SAFEBOX_TRANSFER_START_ACTION));
				}
			} else {
				if (result == -1) {
					MLog.i(TAG, "Transfer Insufficient Memory:"+item.szPath);
				} else {
					MLog.i(TAG, "Transfer Fail:"+item.szPath+" ret:"+result);
				}
				// Stops at the first failure, so the items after it are never tried and the result
				// keeps that item's code.
				break;
			}
		}

		notification.setCount(transferCount, totalCount);
		notification.setProgress(transferCount, totalCount);
		notification.update();
		
		// Sent even when no item was restored. Direction 2 marks a move out of the safebox.
		Intent intentTransferFinish = new Intent(SAFEBOX_TRANSFER_FINISH_ACTION);
		intentTransferFinish.putExtra("direction", 2);
		intentTransferFinish.putExtra("count", transferCount);
		intentTransferFinish.putExtra("tcount", totalCount);
		sendBroadcast(intentTransferFinish);
		
		ret.setResult(result, transferCount, totalCount);

		notification.cancel();
		return ret;
	}
	
	private void preProcessTransferTo(final LibraryCategoryInfo listInfo) {
		// Posted to the main-looper handler because onHandleIntent runs on the worker thread, and
		// toasts are shown from the main thread here.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TransferService.this,
						R.string.popupMoveToSafeBox,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Posts a result notification built from ret. ERROR_NONE reports the moved count, and
	 * ERROR_CANCELED reports moved and cancelled counts. Every other code shows a toast and
	 * reports moved and failed counts.
	 */
	private void postProcessTransferTo(final LibraryCategoryInfo listInfo,
							final TransferResult ret) {
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String title;
				String text;

				SafeBoxNotification notification = 
						new SafeBoxNotification(TransferService.this,
								SAFEBOX_RESULT_NOTIFICATION_ID,
								1, 2);
				notification.setIcon(R.drawable.secretbox_notification_icon);
				switch (ret.mResult) {
					case SafeBoxManager.ERROR_NONE:
						title = getPlurarString
								(R.plurals.progressSafeBoxMoveDone,
										ret.mTransferedCount);
	
						text = getQuantitiyString(
								R.plurals.SafeBoxNotificationMoveDone,
								ret.mTransferedCount);
	
						notification.setIcon(R.drawable.secretbox_notification_icon);
						notification.setText(title, text, title);
						notification.update();
						break;
						
					case SafeBoxManager.ERROR_CANCELED:
						// With 10 items and 7 moved, the heading uses the plural form for 3, and
						// the text joins the moved string for 7 with the cancel string for 3.
						title = getPlurarString
								(R.plurals.progressSafeBoxMoveCancel,
										ret.mTotalCount - ret.mTransferedCount);
	
						text = getQuantitiyString(
								R.plurals.SafeBoxNotificationMoveDone,
								ret.mTransferedCount);
						
						text += ", " + getQuantitiyString(
								R.plurals.SafeBoxNotificationMoveCancel,
								ret.mTotalCount - ret.mTransferedCount);
	
						notification.setIcon(R.drawable.secretbox_notification_icon);
						notification.setText(title, text, title);
						notification.update();
						break;
					default:
						// -1 picks the memory toast; every other code in this branch, including
						// ERROR_NO_SPACE and ERROR_PARTIAL_MOVED, gets the general failure toast.
						if (ret.mResult == -1) {
							Toast.makeText(TransferService.this,
									R.string.popupMoveToSafeBoxFailMemory,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(TransferService.this,
									R.string.popupMoveToSafeBoxFail,
									Toast.LENGTH_SHORT).show();
						}
						
						title = getPlurarString
									(R.plurals.progressSafeBoxMoveFail,
										ret.mTotalCount - ret.mTransferedCount);

						text = getQuantitiyString(
								R.plurals.SafeBoxNotificationMoveDone,
								ret.mTransferedCount);
						
						text += ", " + getQuantitiyString(
								R.plurals.SafeBoxNotificationMoveFail,
								ret.mTotalCount - ret.mTransferedCount);
							
						notification.setIcon(R.drawable.secretbox_notification_icon);
						notification.setText(title, text, title);
						notification.update();
						break;
				}
			}
		});		
	}
	
	private void preProcessTransferFrom() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TransferService.this,
						R.string.popupMoveFromSafeBox,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Result UI for a restore. The codes here are moveFromSafeBox's own, or -6 on cancel, passed
	 * through the same three-way switch as the move-in result.
	 */
	private void postProcessTransferFrom(final TransferResult ret) {
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String title;
				String text;
				SafeBoxNotification notification = 
						new SafeBoxNotification(TransferService.this,
								SAFEBOX_RESULT_NOTIFICATION_ID,
								2, 2);
				
				notification.setIcon(R.drawable.secretbox_notification_icon);
				switch (ret.mResult) {
					case SafeBoxManager.ERROR_NONE:
						title = getPlurarString
								(R.plurals.progressSafeBoxMoveDone,
										ret.mTransferedCount);
	
						text = getQuantitiyString(
								R.plurals.SafeBoxNotificationMoveDone,
								ret.mTransferedCount);
	
						notification.setIcon(R.drawable.secretbox_notification_icon);
						notification.setText(title, text, title);
						notification.update();
						break;
						
					// Same counts as the move-in cancel case; here the text is built before the
					// heading.
					case SafeBoxManager.ERROR_CANCELED:
						text = getQuantitiyString(
								R.plurals.SafeBoxNotificationMoveDone,
								ret.mTransferedCount);
						
						text += ", " + getQuantitiyString(
								R.plurals.SafeBoxNotificationMoveCancel,
								ret.mTotalCount - ret.mTransferedCount);

						title = getPlurarString
								(R.plurals.progressSafeBoxMoveCancel,
										ret.mTotalCount - ret.mTransferedCount);

	
						notification.setIcon(R.drawable.secretbox_notification_icon);
						notification.setText(title, text, title);
						notification.update();
						break;
					default:
						if (ret.mResult == -1) {
							Toast.makeText(TransferService.this,
									R.string.popupMoveToSafeBoxFailMemory,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(TransferService.this,
									R.string.popupMoveToSafeBoxFail,
									Toast.LENGTH_SHORT).show();
						}
						
						title = getPlurarString
									(R.plurals.progressSafeBoxMoveFail,
											ret.mTotalCount - ret.mTransferedCount);

						text = getQuantitiyString(
								R.plurals.SafeBoxNotificationMoveDone,
								ret.mTransferedCount);
						
						text += ", " + getQuantitiyString(
								R.plurals.SafeBoxNotificationMoveFail,
								ret.mTotalCount - ret.mTransferedCount);
							
						notification.setIcon(R.drawable.secretbox_notification_icon);
						notification.setText(title, text, title);
						notification.update();
						break;
				}
			}
		});		
	}	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		LibraryCategoryInfo listInfo;
		
		if (intent != null) {
			int command = intent.getIntExtra(EXTRAS_COMMAND, 0);
			int startID = intent.getIntExtra(EXTRAS_STARTID, 0);
			MLog.i(TAG, "onHandleIntent command:"+command+" startID:"+startID);
			switch (command) {
				case EVENT_TRANSFER_CONTENTS_TO_SAFEBOX:
					mMoving.set(true);
					SafeBoxNotification notification = 
						new SafeBoxNotification(this,
								SAFEBOX_PROGRESS_NOTIFICATION_ID,
								1, 1);
					notification.setIcon(R.drawable.secretbox_notification_icon);
					// Clears the previous batch's result notification so it does not sit beside
					// the new progress notification.
					mNotifyManager.cancel(SAFEBOX_RESULT_NOTIFICATION_ID);
					listInfo = intent.getParcelableExtra(EXTRAS_LISTINFO);
					// The toast is posted before the work and the result notification after it,
					// both through mHandler.
					preProcessTransferTo(listInfo);
					TransferResult ret = transferSelectedContentsToSafeBox(intent,
							notification, new NotificationUpdate(notification));
					postProcessTransferTo(listInfo, ret);
					mMoving.set(false);
					break;
					
				case EVENT_TRANSFER_CONTENTS_FROM_SAFEBOX:
					mMoving.set(true);
					SafeBoxNotification notification2 =
							new SafeBoxNotification(this,
							SAFEBOX_PROGRESS_NOTIFICATION_ID,
							2, 1);
					notification2.setIcon(R.drawable.secretbox_notification_icon);
					mNotifyManager.cancel(SAFEBOX_RESULT_NOTIFICATION_ID);
					// wait for the media scanner connection before restoring
					try {
						// The wait ends after 10 seconds whether or not the scanner has connected,
						// and the restore goes on either way; an interrupt also falls through.
						mLatch.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					preProcessTransferFrom();
					TransferResult result = transferSelectedContentsFromSafeBox(intent,
							notification2, new NotificationUpdate(notification2));
					postProcessTransferFrom(result);
					mMoving.set(false);

					break;
					
				case EVENT_SAFEBOX_SCAN:
					// Scans the info file after removing temp files; the toast, with text fixed in
					// code rather than taken from resources, appears only when at least one file
					// was removed.
					int removeCount = SafeBoxManager.removingTmpFile(this);
					
					SafeBoxManager.scanningInfoFile(this);
					if (removeCount > 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TransferService.this,
										"일부 파일이 정리되었음.",
										Toast.LENGTH_SHORT).show();
							}
						});						
					}
					break;
			}
		}
	}
	
	/**
	 * Progress callback taking two long values, last and total.
	 */
	public interface SafeBoxTransferUpdate {
		public void onTransferUpdate(long last, long total);
	}
	
	/**
	 * Progress listener handed to SafeBoxManager for each item; setMax receives the batch's summed
	 * size from the worker loops.
	 */
	public static class NotificationUpdate implements SafeBoxTransferUpdate {
		SafeBoxNotification mNotification;
		int mOldTransfered;
		int mTransfered;
		int mTotal;
		/**
		 * Static, so all instances share one value; each constructor resets it to the calling
		 * thread's CPU time from SystemClock.currentThreadTimeMillis.
		 */
		static long lastUpdateTime;
		
		public NotificationUpdate(SafeBoxNotification notification) {
			mNotification = notification;
			lastUpdateTime = SystemClock.currentThreadTimeMillis();
		}

		@Override
		public void onTransferUpdate(long last, long total) {
		}
		
		public void setMax(int max) {
			mTotal = max;
		}
	}
	
	/**
	 * Mutable outcome of one batch. mResult holds either a SafeBoxManager error constant or, for
	 * restores, the raw code from moveFromSafeBox or -6. The two counts drive the plural strings
	 * in the result notification.
	 */
	public static class TransferResult {
		public int mResult;
		public int mTransferedCount;
		public int mTotalCount;
		public TransferResult(int result, int tcount, int total) {
			mResult = result;
			mTransferedCount = tcount;
			mTotalCount = total;
		}
		public void setResult(int result, int tcount, int total) {
			mResult = result;
			mTransferedCount = tcount;
			mTotalCount = total;
		}
	}
}
