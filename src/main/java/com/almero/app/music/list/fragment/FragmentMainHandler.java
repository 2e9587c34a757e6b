/*
 * A Handler that delivers list events for a fragment through the IFragmentCommonCallback it is
 * given. The events are a touch-lock release, a delayed restore of a list view's saved hierarchy
 * state, and invalidating list views after data changes. Each event carries its data in msg.obj,
 * either as a Long or as one of the nested parameter classes. After terminate(), pending messages
 * are removed, and any message still delivered is only logged.
 */
package com.almero.app.music.list.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.SparseArray;
import android.widget.AbsListView;

import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.utils.MLog;

public class FragmentMainHandler extends Handler {
	Context mContext;
	IFragmentCommonCallback mInterface;
	/**
	 * Set by terminate() and checked in handleMessage so that late messages are dropped.
	 */
	private boolean mHandlerTerminated = false;
	public FragmentMainHandler(Context context, IFragmentCommonCallback iInterface) {
		super();
		mContext = context;
		mInterface = iInterface;
		mHandlerTerminated = false;
	}

	public void terminate() {
		// A null token removes every pending callback and message of this handler.
		removeCallbacksAndMessages(null);
		mHandlerTerminated = true;
	}

	/**
	 * Parameter for INVALIDATE_VIEWS. The adapter and the child list helper may be null, and the
	 * child list is touched only while the helper is expanded.
	 */
	public static class ParamInvalidateList {
		AbsListView mAbsListView;
		IAdapterCommon mIAdapter;
		ChildListViewManager mChildListHelper;
		boolean mDatasetChanged;
		public ParamInvalidateList(AbsListView absListView, IAdapterCommon iAdapter,
				ChildListViewManager childListHelper, boolean datasetChanged) {
			super();
			mAbsListView = absListView;
			mIAdapter = iAdapter;
			mChildListHelper = childListHelper;
			mDatasetChanged = datasetChanged;
		}
	}
	
	/**
	 * Parameter for RESTORE_HIERARCHY_STATE. The same object is reposted, so the ready flag, the
	 * extra delay and the retry count persist across attempts.
	 */
	public static class ParamRestoreHierarchyState {
		AbsListView mAbsListview;
		SparseArray<Parcelable> mListViewState;
		public boolean mReadyToRestore;
		public long mAdditionalDelay;
		public int mRetryCount;
		
		public ParamRestoreHierarchyState(AbsListView listview,
				SparseArray<Parcelable> listViewState) {
			super();
			mAbsListview = listview;
			mListViewState = listViewState;
			mReadyToRestore = false;
			mAdditionalDelay = 0;
			mRetryCount = 0;
		}		
	}
	
	public static class ListEvent {
		/**
		 * HANDLER_QUIT_SYNC has no case in handleMessage and falls through to default.
		 */
		public final static int HANDLER_QUIT_SYNC = 1;
		public final static int TOUCH_LOCK_FREE = 2;
		public final static int RESTORE_HIERARCHY_STATE = 3;
		public final static int INVALIDATE_VIEWS =4;
	}

	@Override
	public void handleMessage (final Message msg) {
		super.handleMessage(msg);
		
		
		if (mHandlerTerminated) {
			//strange case.
			MLog.e("FragmentMainHandler:terminated");
		} else {
			switch(msg.what) {
			case ListEvent.TOUCH_LOCK_FREE:
				if (msg.obj!=null) {
					// msg.obj must be a Long; it is unboxed and passed to onTouchLockFreed.
					mInterface.onTouchLockFreed((Long)msg.obj);
				}
				break;
			case ListEvent.RESTORE_HIERARCHY_STATE:
				if (msg.obj!=null) {
					ParamRestoreHierarchyState param = (ParamRestoreHierarchyState)msg.obj;
					if (param.mReadyToRestore) {
						// The extra delay is used once: it is zeroed before reposting, so the next
						// delivery restores at once. Example: a delay of 200 reposts after 200 ms,
						// and that delivery then restores.
						if (param.mAdditionalDelay>0) {
							MLog.d("we ready to restore after just " + param.mAdditionalDelay + "ms");
							long delay = param.mAdditionalDelay;
							param.mAdditionalDelay = 0;
							Message newMsg = obtainMessage(msg.what, param);
							sendMessageDelayed(newMsg, delay);
						} else {
							MLog.d("we ready to restore. ");
							if (param.mListViewState!=null)
								param.mAbsListview.restoreHierarchyState(param.mListViewState);
						}							
					} else {
						MLog.d("we are not ready to restore. ");
						// While not ready, the message is reposted every 50 ms. On the 51st
						// not-ready delivery the count exceeds 50, so it resets and stops, after
						// about 2.5 seconds of retries.
						param.mRetryCount++;
						if (param.mRetryCount > 50) {
							MLog.d("we max retry over");
							param.mRetryCount = 0;
						} else {
							Message newMsg = obtainMessage(msg.what, param);
							sendMessageDelayed(newMsg, 50);
						}
					}
				}
				break;
			case ListEvent.INVALIDATE_VIEWS:
				// msg.obj must be a non-null ParamInvalidateList here, since its fields are read
				// directly.
				ParamInvalidateList param = (ParamInvalidateList)msg.obj;

				MLog.i("ListHandler:InvalidateList dataSetChanged:"
						+ param.mDatasetChanged + " mIAdapter:" + param.mIAdapter
						+ " list:" + param.mAbsListView);
				// Adapters are notified before the views are invalidated, so redrawn rows bind to
				// the new data.
				if (param.mDatasetChanged) {
					if (param.mIAdapter!=null) {
						param.mIAdapter.cmNotifyDataSetChanged();	
					}					
					if (param.mChildListHelper!=null && param.mChildListHelper.isExpanded()) {
						param.mChildListHelper.getSubIAdapter().cmNotifyDataSetChanged();
					}
				}
				if (param.mAbsListView!=null) {
					param.mAbsListView.invalidateViews();	
				}				
				if (param.mChildListHelper!=null && param.mChildListHelper.isExpanded()) {
					param.mChildListHelper.invalidateViews();
				}				
				break;
			default:
				break;
			}
		}
	}
}
