/*
 * Turns a bit mask into Android broadcast receivers, a media content observer and a list hierarchy
 * listener, and forwards each event to one callback object by casting it to the matching listener
 * interface. The constructor records the mask. register() builds intent filters from its bits and
 * registers both receivers and the observer, and unregister() releases what the mask selected. A
 * single flag makes both calls idempotent, and finalize() repeats unregister() when the object is
 * collected. The callback must implement every interface whose events the mask enables, or the
 * cast in the receiver throws ClassCastException.
 */
package com.almero.app.music.list.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.fragment.IFragmentCommonCallback;
import com.almero.app.music.list.module.QuerySimilartySort;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;

public class MusicListCallbackRegister {
	/**
	 * Each constant is one distinct bit, so callers can OR them together. Bits 1 and 9 are not
	 * defined.
	 */
	public static final int BROADCAST_DUMMY_5				= 0x0001<<14;
	public static final int BROADCAST_MEDIA_MOUNTED			= 0x0001<<13;
	public static final int BROADCAST_DURATION_CHANGE		= 0x0001<<12;
	public static final int BROADCAST_FINGER_BUMPER			= 0x0001<<11;
	public static final int BROADCAST_MEDIASCANNER			= 0x0001<<10;
	public static final int BROADCAST_REQUEST_FINISH_SEARCH_IN_SEARCH = 0x0001<<8;
	public static final int BROADCAST_REQUEST_FINISH_ALL_LIST		= 0x0001<<7;
	public static final int BROADCAST_MEDIA_EJECT			= 0x0001<<6;
	public static final int BROADCAST_CLEAR_SELECTION		= 0x0001<<5;
	public static final int BROADCAST_USER_PRESENT			= 0x0001<<4;
	public static final int BROADCAST_PLAYSTATUS			= 0x0001<<0;
	public static final int BROADCAST_MTP_TRANSFER			= 0x0001<<2;
	/**
	 * Unlike the other bits, this one adds no intent action; registerObserver reads it to choose a
	 * content observer by page category.
	 */
	public static final int BROADCAST_CONTENT_OBSERVER		= 0x0001<<3;
	
	/**
	 * Set by register() and cleared by unregister(), so repeated calls to either do nothing and
	 * the receivers are never registered twice by this class.
	 */
	private boolean mLisenerRegistered;
	private Context mContext;
	private IBroadcastCallback mInterface;
	private PageInfoType mPageInfo;
	/**
	 * Starts at zero and takes the int mask by OR, so it equals the constructor's broadcastMask.
	 */
	private long mBroadcastMask = 0;
	
	/**
	 * info is read only when BROADCAST_CONTENT_OBSERVER is set, where its category picks the
	 * observed Uri; in that case it must be non-null.
	 */
	public MusicListCallbackRegister(Context context, int broadcastMask, PageInfoType info, IBroadcastCallback interf) {
		mContext = context;
		mInterface = interf;
		mPageInfo = info;
		mBroadcastMask |= broadcastMask;
	}

	/**
	 * Leaves page info null, so this form only suits masks without BROADCAST_CONTENT_OBSERVER.
	 */
	public MusicListCallbackRegister(Context context, int broadcastMask, IBroadcastCallback interf) {
		this(context, broadcastMask, null, interf);
	}
	
	public void register() {
		if (!mLisenerRegistered) {
			mLisenerRegistered = true;
			registerBroadcast();
			registerObserver();
		}
	}
	
	/**
	 * Collects every action the mask enables into one filter for mReceiver. Eject and mount need a
	 * second filter because those intents carry a file data scheme. Example: mask 0x41 (PLAYSTATUS
	 * | MEDIA_EJECT) gives mReceiver the six playback actions and mReceiverEject only
	 * ACTION_MEDIA_EJECT.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		// The > 0 test works because each constant is a single positive bit, so the AND is either
		// zero or that bit.
		if ((mBroadcastMask & BROADCAST_PLAYSTATUS) >0) {
			filter.addAction("com.almero.app.music.playstatechanged");
			filter.addAction("com.almero.app.music.safebox.playstatechanged");
			filter.addAction("com.almero.app.music.metachanged");
			filter.addAction("com.almero.app.music.safebox.metachanged");
			filter.addAction("com.almero.app.music.playbackallremoved");
			filter.addAction("com.almero.app.music.queuechanged");
		}
		
		if ((mBroadcastMask & BROADCAST_MTP_TRANSFER) >0) {
			filter.addAction("android.mtp.action.MTP_DELETE_FILE");
			filter.addAction("android.mtp.action.MTP_INSERT_FILE");
			filter.addAction("android.mtp.action.MTP_UPDATE_FILE");
			filter.addAction("com.almero.app.music.action.MTP_CONNECTED");
			filter.addAction("com.almero.app.music.action.MTP_DISCONNECTED");
		}
		
		if ((mBroadcastMask & BROADCAST_USER_PRESENT) >0) {
			filter.addAction(Intent.ACTION_USER_PRESENT);
		}

		if ((mBroadcastMask & BROADCAST_CLEAR_SELECTION) >0) {
			filter.addAction("com.almero.app.music.action.CLEAR_SELECTION");
		}
		
		if ((mBroadcastMask & BROADCAST_REQUEST_FINISH_ALL_LIST) >0) {
			filter.addAction("com.almero.app.music.action.FINISH_LIST_ALL");
		}

		if ((mBroadcastMask & BROADCAST_REQUEST_FINISH_SEARCH_IN_SEARCH) >0) {
			filter.addAction("com.almero.app.music.action.FINISH_LIST_SEARCH_RESULT");
		}

		if ((mBroadcastMask & BROADCAST_MEDIASCANNER) >0) {
			filter.addAction("com.almero.app.music.action.MEDIASCAN_STARTED");
			filter.addAction("com.almero.app.music.action.MEDIASCAN_FINISHED");
		}

		if ((mBroadcastMask & BROADCAST_FINGER_BUMPER) >0) {
			filter.addAction("com.almero.app.fingerscan.bumper.test.on");
			filter.addAction("com.almero.app.fingerscan.bumper.test.off");
			filter.addAction("com.almero.app.safebox.backup.start");
		}

		// mReceiver is registered even if no bit added an action, which keeps it paired with
		// unregisterBroadcast, where it is unregistered without a mask check.
		mContext.registerReceiver(mReceiver, filter);

		IntentFilter filter_eject = new IntentFilter();
	    // The same combined test guards unregisterBroadcast, so mReceiverEject is unregistered
	    // exactly when it was registered here.
	    if ((mBroadcastMask & (BROADCAST_MEDIA_EJECT | BROADCAST_MEDIA_MOUNTED)) > 0) {
		    if ((mBroadcastMask & BROADCAST_MEDIA_EJECT) > 0) {
		    	filter_eject.addAction(Intent.ACTION_MEDIA_EJECT);
		    }
			if ((mBroadcastMask & BROADCAST_MEDIA_MOUNTED) > 0) {
				filter_eject.addAction(Intent.ACTION_MEDIA_MOUNTED);
			}
	        // Media eject and mount intents carry a file Uri as data, and an IntentFilter with no
	        // data scheme would not match them.
	        filter_eject.addDataScheme("file");
			mContext.registerReceiver(mReceiverEject, filter_eject);
	    }
	}

	/**
	 * Kept as a field so unregisterBroadcast can pass the same instance; mInterface must implement
	 * IForceFinishListCallback whenever an eject or mount bit is set.
	 */
	BroadcastReceiver mReceiverEject = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null)  return;
			
			String action = intent.getAction();
			if (action == null)  return;

			// Forwards the mask bit rather than the action string, so the callback compares
			// against the BROADCAST_ constants.
			if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
				((IForceFinishListCallback)mInterface).onForceFinish(MusicListCallbackRegister.BROADCAST_MEDIA_EJECT, intent);
			}

			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				((IForceFinishListCallback)mInterface).onForceFinish(MusicListCallbackRegister.BROADCAST_MEDIA_MOUNTED, intent);
			}
		}
	};

	/**
	 * Dispatches on the action string; only actions added to the filter arrive here, so the
	 * callback needs only the interfaces that belong to its mask bits.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null)  return;
			
			String action = intent.getAction();
			if (action == null)  return;
			// Metadata, play state and remove-all events from both the main and safebox sources go
			// to one method with the raw intent, leaving the callback to inspect the action.
			if (action.equals("com.almero.app.music.metachanged") ||
					action.equals("com.almero.app.music.safebox.metachanged") ||
					action.equals("com.almero.app.music.playstatechanged") ||
					action.equals("com.almero.app.music.safebox.playstatechanged") ||
					action.equals("com.almero.app.music.playbackallremoved")) {
				((IPlayStatusCallback)mInterface).onPlayingStatusChanged(intent);
			} else if (action.equals("com.almero.app.music.queuechanged")) { 
				// The queue size comes from the ListSize extra; -1 means the sender left it out.
				int playingQueueCount = intent.getIntExtra("ListSize", -1);  
				((IPlayStatusCallback)mInterface).onPlayingQueueChanged(playingQueueCount);
			} else if (action.equals("android.mtp.action.MTP_DELETE_FILE") ||
					action.equals("android.mtp.action.MTP_INSERT_FILE")  ||
					action.equals("android.mtp.action.MTP_UPDATE_FILE")) {
				((IMTPCallback)mInterface).onMTPFileModified();
			} else if (action.equals("com.almero.app.music.action.MTP_CONNECTED")) {
				((IMTPCallback)mInterface).onMTPConnected();
			} else if (action.equals("com.almero.app.music.action.MTP_DISCONNECTED")) {
				((IMTPCallback)mInterface).onMTPDisConnected();
			} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
				((IFragmentCommonCallback)mInterface).onUserPresent();
			} else if (action.equals("com.almero.app.music.action.CLEAR_SELECTION")) {
				((IFragmentCommonCallback)mInterface).onClearSelection();
			} else if (action.equals("com.almero.app.music.action.FINISH_LIST_ALL")) {
				((IForceFinishListCallback)mInterface).onForceFinish(MusicListCallbackRegister.BROADCAST_REQUEST_FINISH_ALL_LIST, intent);
			} else if (action.equals("com.almero.app.music.action.FINISH_LIST_SEARCH_RESULT")) {
				((IForceFinishListCallback)mInterface).onForceFinish(MusicListCallbackRegister.BROADCAST_REQUEST_FINISH_SEARCH_IN_SEARCH, intent);
			} else if (action.equals("com.almero.app.music.action.MEDIASCAN_STARTED") || action.equals("com.almero.app.music.action.MEDIASCAN_FINISHED")) {
				((IMediaScannerCallback)mInterface).onMediaScanner(action.equals("com.almero.app.music.action.MEDIASCAN_STARTED"), intent);
			} else if (action.equals("com.almero.app.fingerscan.bumper.test.on") || action.equals("com.almero.app.fingerscan.bumper.test.off")) {
				((IFingerBumperCallback)mInterface).onFingerBumperStateChange(action.equals("com.almero.app.fingerscan.bumper.test.on"));
			} else if (action.equals("com.almero.app.safebox.backup.start")) {
				((IFingerBumperCallback)mInterface).onSecretboxBackupRequest(intent);
			}
		}
	};
	
	/**
	 * Observes a Uri only for similarity and playlist-song pages; other categories register
	 * nothing even when the bit is set. notifyForDescendants is true, so changes under child Uris
	 * also reach mObserver.
	 */
	private void registerObserver() {
		if ((mBroadcastMask & BROADCAST_CONTENT_OBSERVER) >0) {
			// mPageInfo is dereferenced here, so the content-observer bit requires the
			// four-argument constructor with non-null info.
			DefListCommon.CategoryType category = mPageInfo.getCategoryType();
			switch (category) {
			case CATEGORY_SIMILARITY:
				mContext.getContentResolver().registerContentObserver(QuerySimilartySort.SimilarityUri, true, mObserver);
				break;
			case CATEGORY_PLAYLIST_SONG:
				// The page's extra value is taken as the playlist id, so only that playlist's
				// members on the external volume are watched.
				mContext.getContentResolver().registerContentObserver(	MediaStore.Audio.Playlists.Members.getContentUri("external", Integer.valueOf(mPageInfo.getExtraValue())), true, mObserver);
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Replaces any hierarchy listener the list already had; an added child is reported with true
	 * and a removed one with false, so mInterface must implement IFragmentCommonCallback.
	 */
	public void registerViewHierachyChangeListener(AbsListView listview) {
		listview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			
			@Override
			public void onChildViewRemoved(View parent, View child) {
				((IFragmentCommonCallback)mInterface).onViewHierachyChanged(false, parent, child);
			}
			
			@Override
			public void onChildViewAdded(View parent, View child) {
				((IFragmentCommonCallback)mInterface).onViewHierachyChanged(true, parent, child);
			}
		});
	}

	/**
	 * Passing null drops the listener set by registerViewHierachyChangeListener, along with its
	 * reference to this register.
	 */
	public void unregisterViewHierachyChangeListener(ListView listview) {
		listview.setOnHierarchyChangeListener(null);
	}
	
	/**
	 * Does nothing unless register() ran; the flag is cleared only after the receivers and
	 * observer are released.
	 */
	public void unregister() {
		if (mLisenerRegistered) {
			unregisterBroadcast();
			unregisterObserver();
			mLisenerRegistered = false;
		}
	}

	/**
	 * mReceiver is unregistered without a check because registerBroadcast always registers it; the
	 * flag in unregister() keeps this from running on a receiver that is not registered, which
	 * would throw IllegalArgumentException.
	 */
	private void unregisterBroadcast() {
		mContext.unregisterReceiver(mReceiver);
        if ((mBroadcastMask & (BROADCAST_MEDIA_EJECT | BROADCAST_MEDIA_MOUNTED)) > 0) {
        	mContext.unregisterReceiver(mReceiverEject);
        }
	}

	/**
	 * Repeats registerObserver's category check, so mObserver is unregistered only for the two
	 * categories that registered it.
	 */
	private void unregisterObserver() {
		if ((mBroadcastMask & BROADCAST_CONTENT_OBSERVER) >0) {
			DefListCommon.CategoryType category = mPageInfo.getCategoryType();
			switch (category) {
			case CATEGORY_SIMILARITY:
			case CATEGORY_PLAYLIST_SONG:
				mContext.getContentResolver().unregisterContentObserver(mObserver);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * new Handler() binds to the looper of the thread that constructs this register, so onChange
	 * runs there and that thread must have a Looper.
	 */
	ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			((IFragmentCommonCallback)mInterface).onContentsDBChanged(selfChange, uri);
			super.onChange(selfChange, uri);
		}
	};

	/**
	 * Because unregister() is guarded by the flag, this call does nothing when the owner has
	 * already unregistered.
	 */
	@Override
	protected void finalize() throws Throwable {
		unregister();
		super.finalize();
	}
}
