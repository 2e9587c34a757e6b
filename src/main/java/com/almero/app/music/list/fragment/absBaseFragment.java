/*
 * Base fragment for one music list page. It binds to a host that implements IListActivity and
 * reads its PageInfoType from the arguments. It passes lifecycle, playback, media-scanner, MTP and
 * view-pager events on to the child list, but only when getChildListManager returns one that is
 * expanded. Subclasses supply the query, the adapter in mIAdapter, the empty-page handling and
 * adapter clearing. Content changes reach AdapterCursorObserver, which posts mRequery on
 * mListHandler, or sets mPendingRequery while the page is not current so onPageSelected can run it
 * later. mListHandler is created in onCreate and also carries the list-state restore, touch-lock
 * and empty-page-check messages.
 */
package com.almero.app.music.list.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.activity.IListActivity;
import com.almero.app.music.list.activity.SubListActivity;
import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.component.SmartFalg;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.listener.MusicListCallbackRegister;
import com.almero.app.music.list.module.CommonThreadHandler;
import com.almero.app.music.list.module.InvalidateEmptyPage;
import com.almero.app.music.list.module.PlayInterface;
import com.almero.app.music.list.module.QueryFactory;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyDialogFragment;

import java.lang.ref.WeakReference;

public abstract class absBaseFragment extends Fragment implements
		DefListCommon, IFragmentCommonCallback, IFragmentCommon,
		QueryFactory.OnQueryCompleteListener, IViewPagerCallback {

	private static final String TAG = "absBaseFragment";

	/**
	 * May return null; every caller here checks for null and isExpanded before it forwards
	 * anything to the child list.
	 */
	abstract ChildListViewManager getChildListManager();

	/**
	 * Set in onAttach; getService and isCurrentFragment delegate to this host.
	 */
	IListActivity mIActivity;
	/**
	 * Not assigned in this class, yet onConfigurationChanged, onMTPFileModified, updateHintLayer
	 * and createHintLayer call it, so it must be set before those run.
	 */
	IAdapterCommon mIAdapter;
	QueryFactory mQueryFactory;
	/**
	 * Read from the fragment arguments in onAttach; this class writes the orientation and the
	 * current-page flag into it.
	 */
	PageInfoType mPageInfo;
	MusicListCallbackRegister mCallbackRegister;
	FragmentMainHandler mListHandler;
	/**
	 * Built only when saved list state exists; onQueryComplete marks it ready to restore unless
	 * the page is selectable.
	 */
	FragmentMainHandler.ParamRestoreHierarchyState mRestoreParam;
	SkyDialogFragment mDialogProgress;
	SkyDialogFragment mBufferingProgress;
	View mListHeaderView;
	AdapterCursorObserver mAdapterObserver;
	/**
	 * Not assigned in this class; onChange and onPageSelected post it to mListHandler.
	 */
	AdapterCursorRequery mRequery;
	ViewGroup mHintLayer;
	TextView mHintText;

	/**
	 * Bit set in which each bit is one lock: setButtonLock sets bits, and onTouchLockFreed or a
	 * zero delay clears them.
	 */
	private long mTouchLockMask;
	private int mOrientation;
	/**
	 * Kept on the instance as well as in the Bundle, so a retained fragment can restore its list
	 * without a saved Bundle.
	 */
	SparseArray<Parcelable> mListViewState;

	/**
	 * Set when content changes while this page is not current; onPageSelected clears it and runs
	 * the requery.
	 */
	boolean mPendingRequery;
	/**
	 * Milliseconds between the last requery and the most recent change notification.
	 */
	long mPendingSec;
	boolean mFragmentDetaching;
	/**
	 * True between onStart and onStop.
	 */
	boolean mActivityVisible;
	/**
	 * False after onCreate and onDestroy; set to true in onResume.
	 */
	boolean mActivityWillRestarting;
    InvalidateEmptyPage mCheckEmptyPage = null;
    
    /**
     * Passed to PlayInterface.playSong together with the adapter cursor.
     */
    Object mCursorLock = new Object();

	SmartFalg mFlag = new SmartFalg(0);

	@Override
	public void requestQueryList(int periodTime) {
		// The meaning of the delay is left to the subclass's queryList.
		queryList(periodTime);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        mFragmentDetaching = false;

		// The host must implement IListActivity; otherwise attaching fails with a
		// RuntimeException.
		if (!(activity instanceof IListActivity)) {
			throw new RuntimeException("Activity must implements IListActivity !");
		}
		mIActivity = (IListActivity)activity;

        // Page info arrives as a Parcelable under the listinfo key. The empty-page checker is
        // built from it and is later posted by onViewHierachyChanged.
        Bundle arg = getArguments();
        if(arg != null) {
            mPageInfo = arg.getParcelable("com.almero.app.music.extras.listinfo");
            mCheckEmptyPage = new InvalidateEmptyPage(this, mPageInfo);
        }
        
        // Orientation is captured once at attach, so isLandscape reads this cached value, not the
        // live configuration.
        mOrientation = activity.getResources().getConfiguration().orientation;
        mPageInfo.setOrientation(mOrientation);

        MLog.debugI(TAG, "onAttach() " + mPageInfo.getCategoryType());
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivityWillRestarting = false;

        // Every method that posts to mListHandler needs onCreate to have run first; onDestroy
        // terminates the handler.
        mListHandler = new FragmentMainHandler(getActivity(), this);

        MLog.debugI(TAG, "onCreate() " + ((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));

        // With a Handler given, onChange is dispatched on the thread of CommonThreadHandler.
        mAdapterObserver = new AdapterCursorObserver(CommonThreadHandler.getInstance());

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	MLog.i("onCreateView:"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {

        // Retaining the instance keeps fields such as mListViewState across configuration changes.
        setRetainInstance(true);
		setMenuVisibility(true);

		// In-memory state wins over the Bundle. The restore is not applied inline: message 3
		// carries the list view and its state to mListHandler.
		if (savedInstanceState != null || mListViewState != null) {
            if(mListViewState == null) {
                mListViewState = savedInstanceState.getSparseParcelableArray("listState");
            }
            if (mListViewState != null) {
                mRestoreParam = new FragmentMainHandler.ParamRestoreHierarchyState(getListView(), mListViewState);
                Message msg = mListHandler.obtainMessage(3, mRestoreParam);
                mListHandler.sendMessage(msg);
            }
        }
        super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		MLog.i("onSaveInstanceState:"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));
        // The list view's hierarchy is saved into a new array. It is kept in the field and also
        // written under "listState", the key onActivityCreated reads back.
        if (getListView() != null) {
            mListViewState = new SparseArray<Parcelable>();
            getListView().saveHierarchyState(mListViewState);
            if(outState != null) {
                outState.putSparseParcelableArray("listState", mListViewState);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	MLog.i("onActivityResult:"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public void onStart() {
        MLog.debugI(TAG, "onStart() " + ((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));

		mActivityVisible = true;
		mFragmentDetaching = false;

		// The child list only receives start when it is expanded; the other forwarders use the
		// same test.
		if (getChildListManager() != null && getChildListManager().isExpanded())
            getChildListManager().onStart();

		super.onStart();
	}

    @Override
	public void onResume() {
        MLog.debugI(TAG, "onResume() " + ((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));

		mActivityWillRestarting = true;

		// Re-evaluated on resume because the hint preference may have changed while the page was
		// away.
		updateHintLayer(getView());

        super.onResume();
    }

    @Override
	public void onPause() {
		super.onPause();
	}

    @Override
	public void onStop() {
		MLog.debugI(TAG, "onStop() " + ((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));

		mActivityVisible = false;

		if (getChildListManager() != null && getChildListManager().isExpanded())
            getChildListManager().onStop();

		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MLog.debugI(TAG, "onDestroyView() " + ((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MLog.debugI(TAG, "onDestroy() " + ((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));

		mActivityWillRestarting = false;

		mListHandler.terminate();

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MLog.debugI(TAG, "onDetach() " + ((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));

		mFragmentDetaching = true;

		super.onDetach();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MLog.i("onConfigurationChanged:"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));

		// Forced so the empty page is redrawn even when its visibility already matches the item
		// count.
		drawNoContentsPage((mIAdapter.cmGetItemCount() <= 0), true);
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MLog.i("onCreateOptionsMenu:"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));
		super.onCreateOptionsMenu(menu, inflater);
	}

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MLog.i("onPrepareOptionsMenu:"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));
        super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
        MLog.i("onOptionsItemSelected:"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));
        return super.onOptionsItemSelected(item);
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
        MLog.debugD(TAG, "onServiceConnected:" + className);

		if (getChildListManager() != null && getChildListManager().isExpanded())
            getChildListManager().onServiceConnected(className, service);

	}

	@Override
	public boolean processOptionsMenu(MenuItem item) {
		// Returns true for ids 2 and 16 and false otherwise, so the caller can handle other items.
		boolean bHandled = true;

		switch (item.getItemId()) {
		case 2: // play all
			final PlayInterface IPlayer = new PlayInterface(this);

			// Plays from the adapter's cursor under mCursorLock; the completion listener does
			// nothing with the result.
			IPlayer.playSong(	mPageInfo, mIAdapter.cmGetCursor(), mCursorLock,
								PlayInterface.PlayerCallerType.LIST, true, 0, 0, new PlayInterface.PlayCompleteListener() {
					@Override
					public void onPlayResult(boolean bResult, PlayInterface.PlayInfo playinfo) {
					}
				});
			break;
		case 16: // hide hint
			// The stored GONE is keyed per page, so later calls to updateHintLayer keep the hint
			// hidden.
			MusicLibraryUtils.setPreference(getActivity(), mPageInfo.getHintPreferenceKey(), View.GONE);
			updateHintLayer(getView());
			break;
		default:
            bHandled = false;
			break;
		}

		return bHandled;
	}

    @Override
    public void onPageSelected() {
        MLog.i("onPageSelected:"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));
        if (getChildListManager() != null && getChildListManager().isExpanded()) {
            getChildListManager().onPageSelected();
        }

		updateHintLayer(getView());

        // onChange requeries at once only while the page counts as current.
        mPageInfo.setIsCurrentFragment(true);

        // A requery deferred while the page was hidden runs 200 ms after selection.
        if(mPendingRequery) {
            mPendingRequery = false;
            mListHandler.postDelayed(mRequery, 200);
        }
    }

    @Override
    public void onPageUnSelected() {
        MLog.i("onPageUnSelected " + mPageInfo.getCategoryType());
        // Closes any context menu still open from this page as it leaves.
        if (getActivity() != null)
            getActivity().closeContextMenu();

        if (getChildListManager() != null && getChildListManager().isExpanded())
            getChildListManager().onPageUnSelected();

        mPageInfo.setIsCurrentFragment(false);

    }

	@Override
	public void onMTPFileModified() {
		MLog.i("onMTPFileModified"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));
		// Only an empty list is requeried, 2000 ms later; removing the pending run first collapses
		// a burst of events into one queryList(1).
		if (mIAdapter.cmGetItemCount() <= 0) {
			mListHandler.removeCallbacks(mMainQuery);
			mListHandler.postDelayed(mMainQuery, 2000);
		}

		if (getChildListManager() != null && getChildListManager().isExpanded())
			getChildListManager().onMTPFileModified();
	}

	@Override
	public void onMTPConnected() {
		MLog.i("onMTPConnected"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));

		if (getChildListManager() != null && getChildListManager().isExpanded())
			getChildListManager().onMTPConnected();

	}

	@Override
	public void onMTPDisConnected() {
		MLog.i("onMTPDisConnected"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));

		if (getChildListManager() != null && getChildListManager().isExpanded())
			getChildListManager().onMTPDisConnected();

	}

	@Override
	public void onMediaScanner(boolean bStart, Intent intent) {
		MLog.i("onMediaScanner"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType())+" start:"+bStart);
		if(!bStart) {
			// A finished scan goes through the same throttled requery path as a content change.
			mAdapterObserver.onChange(true);
		}

		if (getChildListManager() != null && getChildListManager().isExpanded())
			getChildListManager().onMediaScanner(bStart, intent);

	}

    @Override
    public void onPlayingStatusChanged(Intent intent) {
        String action = intent.getAction();

        MLog.debugI(TAG, "onPlayingStatusChanged(" + action + ")");

        // Both the normal and the safebox meta and playstate actions redraw the fragment.
        if ("com.almero.app.music.metachanged".equals(action) ||
            "com.almero.app.music.safebox.metachanged".equals(action) ||
            "com.almero.app.music.playstatechanged".equals(action) ||
            "com.almero.app.music.safebox.playstatechanged".equals(action)) {
            invalidateFragment(false);
        }

		if (action.equals("com.almero.app.music.playstatechanged")) {

			// The buffering dialog is dismissed once the service stops buffering;
			// dismissAllowingStateLoss also works after state has been saved.
			if (!ListUtil.isBuffering(getService()) && mBufferingProgress != null)
				mBufferingProgress.dismissAllowingStateLoss();
		}

		if (action.equals("com.almero.app.music.metachanged")) {
		}

        if (getChildListManager() != null && getChildListManager().isExpanded()) {
            getChildListManager().invalidateViews();
            getChildListManager().onPlayingStatusChanged(intent);
        }

    }

    @Override
    public void onPlayingQueueChanged(int arg) {
        MLog.debugI(TAG, "onPlayingQueueChanged()" + arg + ")");

        invalidateFragment(false);

        if (getChildListManager() != null && getChildListManager().isExpanded())
            getChildListManager().onPlayingQueueChanged(arg);
    }

   @Override
    public void onViewHierachyChanged(boolean bAdd, View parent, View child) {
        // Header add and remove are ignored. Other changes restart a 500 ms empty-page check,
        // debounced by removing the pending one first.
        if (child == mListHeaderView) {
            MLog.i("onViewHierachyChanged headerview skip");
        } else {
            mListHandler.removeCallbacks(mCheckEmptyPage);
            mListHandler.postDelayed(mCheckEmptyPage, 500);
        }
    }

	@Override
	public void OnUBoxSessionChanged(Intent intent) {
		MLog.i("OnUBoxSessionChanged"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));
	}

	@Override
	public void onQueryComplete(Cursor arg0) {
		MLog.i("onQueryComplete"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));

		// The list state is marked ready to restore when the query completes, except for
		// selectable pages.
		if (mRestoreParam != null && !mPageInfo.isSelectable())
			mRestoreParam.mReadyToRestore = true;

		// The hint update is posted to mListHandler rather than run inline.
		mListHandler.post(new Runnable() {
			@Override
			public void run() {
				updateHintLayer(getView());
			}
		});
	}

    @Override
    public void onTouchLockFreed(long mask) {
        // XOR with all ones gives the complement of mask, so its bits are cleared; for example,
        // lock 0b0110 with mask 0b0010 becomes 0b0100.
        mTouchLockMask &= (0xffffffffffffffffL ^ mask);
    }

    @Override
    public void onUserPresent() {
    	MLog.i("onUserPresent"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));
    }

	@Override
	public void doCommand(int command, Object arg) {
		MLog.i("doCommand"+((mPageInfo == null) ? "" : mPageInfo.getCategoryType()));
		if (isVisible()) {
			new PlayInterface(this);
		}
	}

	@Override
	public IMusicPlaybackService getService() {
		return mIActivity.getService();
	}

	@Override
	public PageInfoType getPageInfo() {
		return mPageInfo;
	}

	@Override
	public FragmentMainHandler getFragmentHandler() {
		return mListHandler;
	}

	@Override
	public boolean isCurrentFragment() {
		// Current if the page info says so or the host reports this fragment as current.
		return mPageInfo.isCurrentFragment() || mIActivity.isCurrentFragment(this);
	}

	@Override
	public void resetIndexScrollerPosition() {
		if (mIAdapter != null)
			mIAdapter.cmResetIndexbarPosition();
	}

    /**
     * Posted by onMTPFileModified to requery an empty list.
     */
    Runnable mMainQuery = new Runnable() {
        @Override
        public void run() {
            queryList(1);
        }
    };

    /**
     * Returns true only when every bit of mask is already locked. A zero delay clears the bits and
     * returns false. With a positive delay and the bits already locked, it sends message 2 with
     * the mask again after the delay and returns true. If they are not all locked, it sets them,
     * sends message 2 and returns false. For example, with mask 0b01 on a clear state, the first
     * call locks and returns false, and a second call before release returns true.
     */
    protected boolean setButtonLock(int delayMilli, long mask) {
        boolean ret = false;
        MLog.debugD(TAG, "setButtonLock() lockTime : " + delayMilli + " mTouchLockMask:"+mTouchLockMask + " mask:"+mask+" check:"+(mTouchLockMask&mask) );

        if(delayMilli == 0) { //forceUnlock
            mTouchLockMask &= (0xffffffffffffffffL ^ mask);
        } else {
            long checkMask = (mTouchLockMask & mask);
            if(checkMask == mask) {
                ret = true;
            }
            if( ret && (delayMilli > 0) ) {
                Message msg = mListHandler.obtainMessage(2, Long.valueOf(mask));
                mListHandler.sendMessageDelayed(msg, delayMilli);
            }
            else if( !ret && (delayMilli > 0)){ //setLock
                mTouchLockMask |= mask;
                Message msg = mListHandler.obtainMessage(2, Long.valueOf(mask));
                mListHandler.sendMessageDelayed(msg, delayMilli);
            }
        }
        return ret;
    }

    protected boolean isLandscape() {
        MLog.d("Orientaion:"+((mOrientation == Configuration.ORIENTATION_LANDSCAPE) ? " LANDSCAPE " : " PORTRAIT "));
        return (mOrientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    protected void setListHeaderView(ListView listview) {
        MLog.d("setListHeaderView");
        boolean bHeaderSelectable = true;

        // Headers are added only outside picker mode.
        if(!(mPageInfo.isEditMode(ListModeType.SELECTABLE_PICKER))) {
            switch (mPageInfo.getCategoryType()) {
            case CATEGORY_SONG:

                // Inflated once and reused on later calls.
                if (mListHeaderView == null)
                    mListHeaderView = getActivity().getLayoutInflater().inflate(R.layout.list_headerview_recently_added, null, false);

                TextView title = (TextView)mListHeaderView.findViewById(R.id.main_text);
                title.setText(R.string.Recentlyadded);

                break;
            case CATEGORY_UBOX:

                if (mListHeaderView == null)
                    mListHeaderView = getActivity().getLayoutInflater().inflate(R.layout.list_headerview_ubox_playlist, null, false);

                TextView maintext = (TextView)mListHeaderView.findViewById(R.id.main_text);
                TextView subtext = (TextView)mListHeaderView.findViewById(R.id.sub_text);
                subtext.setVisibility(View.VISIBLE);
                maintext.setText(R.string.UBoxPlaylists);

                // For example, a count of 3 shows "3 " followed by the Playlists string; zero
                // shows the no-playlist text instead.
                int nCount = DBInterfaceCommon.getCountList(getActivity(), CategoryType.CATEGORY_UBOX_PLAYLIST, "", new DBInterfaceCommon.GetCountOptionParams());
                if (nCount == 0) {
                    subtext.setText(R.string.TitleNoPlaylist);
                } else {
                    subtext.setText(String.valueOf(nCount) + " "+getString(R.string.Playlists));
                }

                break;
            case CATEGORY_ARTIST_SONG:
                // In landscape, or under any other host, the header is removed and dropped.
                if(isLandscape()||!(getActivity() instanceof SubListActivity)) {
                    listview.removeHeaderView(mListHeaderView);
                    mListHeaderView = null;
                    break;
                }

                SubListActivity activity = (SubListActivity)getActivity();
                // The header view comes from the SubListActivity's header.
                mListHeaderView = activity.getHeader().getView();
                bHeaderSelectable = (mPageInfo.getCategoryType() == CategoryType.CATEGORY_ALBUM_SONG);

                if(bHeaderSelectable)
                    listview.setItemsCanFocus(true);

                break;
            }

            // bHeaderSelectable is passed as the header's selectable flag.
            if (mListHeaderView != null)
                listview.addHeaderView(mListHeaderView, null, bHeaderSelectable);
        }
    }

	/**
	 * Holds the cursor weakly, so a posted requery does not keep a replaced cursor alive; run
	 * skips a cursor that has been collected or closed.
	 */
	class AdapterCursorRequery implements Runnable {
		WeakReference<Cursor> mCursorRef;

		public AdapterCursorRequery(Cursor cursor) {
			mCursorRef = new WeakReference<Cursor>(cursor);
		}

		public void setCursor(Cursor c) {
			mCursorRef = new WeakReference<Cursor>(c);
		}

		@Override
		public void run() {
			if(mCursorRef.get() != null && !mCursorRef.get().isClosed()) {
				MLog.d("[" + mPageInfo.getCategoryType() + "] Cursor Contents Changed, Requery.");
				mCursorRef.get().requery();
				// Records the requery time that AdapterCursorObserver uses to throttle.
				mLastUpdateTime = System.currentTimeMillis();

                // For songs, the recently-added header follows the count. With no header and a
                // count above 0, the adapter is rebuilt through ListFragment. With a header and a
                // count of 0, the header is removed.
                if(mPageInfo.isCategory(CategoryType.CATEGORY_SONG)) {
                    ListView listView = (ListView)getListView();
                    if(listView != null) {
                        int headerCnt = listView.getHeaderViewsCount();
                        int cnt = DBInterfaceCommon.getCountList(getActivity(), CategoryType.CATEGORY_RECENTLY_ADDED, "", new DBInterfaceCommon.GetCountOptionParams());
                        MLog.d("[" + mPageInfo.getCategoryType() + "] RecentlyAddedCount:" + cnt  + " headerview:"+headerCnt);

                        if(headerCnt == 0) {
                            if(cnt > 0) {
                                ((ListFragment) absBaseFragment.this).changeListAdapter();
                            }
                        }
                        else {
                            if(cnt == 0) {
                                listView.removeHeaderView(mListHeaderView);
                            }
                        }
                    }
                }
			}
		}
	}

    /**
     * Milliseconds of the last requery; starting at 0 makes the first change requery at once.
     */
    long mLastUpdateTime = 0;
    class AdapterCursorObserver extends ContentObserver {

		public AdapterCursorObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			if (isCurrentFragment()) {
				if (mListHandler != null) {
					// For example, a change 1500 ms after the last requery is delayed by 500 ms;
					// one 5000 ms after runs now and resets the time. The pending run is removed
					// first, so bursts collapse.
					mPendingSec = System.currentTimeMillis() - mLastUpdateTime;
					MLog.d("["+mPageInfo.getCategoryType() + "] onChange. pending:"+mPendingSec);
					mListHandler.removeCallbacks(mRequery);
					if(mPendingSec < 2000) {
						mListHandler.postDelayed(mRequery, 500);
					} else {
						mListHandler.post(mRequery);
						mLastUpdateTime = System.currentTimeMillis();
					}
				}
			} else {
				// When not current, only the flag is set; onPageSelected runs the requery later.
				mPendingRequery = true;
			}
		}
	}

	abstract void clearAdapter();

	/**
	 * Acts only once createHintLayer has found the layer. Selectable mode hides the hint and
	 * stores GONE. Otherwise an empty list hides it, and a non-empty one applies the stored
	 * preference, VISIBLE by default.
	 */
	public void updateHintLayer(View view) {
		if (mHintLayer != null) {
			if (mPageInfo.getCategoryType().isNeedHintLayer()) {
				if (mPageInfo.isSelectable()) {
					mHintLayer.setVisibility(View.GONE);
					MusicLibraryUtils.setPreference(getActivity(), mPageInfo.getHintPreferenceKey(), View.GONE);
				} else {
					int hintVisibility = MusicLibraryUtils.getPreference(getActivity(), mPageInfo.getHintPreferenceKey(), View.VISIBLE);
					MLog.d("updateHintLayer preference:"+hintVisibility+" itemCount:"+mIAdapter.cmGetItemCount());
					boolean empty = (mIAdapter.cmGetItemCount() <= 0) ? true : false;
					if (empty)
						mHintLayer.setVisibility(View.GONE);
					else
						mHintLayer.setVisibility(hintVisibility);
				}

				// The text is chosen by category only while visible; other categories keep the
				// current text.
				if (mHintLayer.getVisibility() == View.VISIBLE && mHintText != null) {
					switch (mPageInfo.getCategoryType()) {
					case CATEGORY_ARTIST:
					case CATEGORY_SONG:
						mHintText.setText(R.string.list_music_tip_selectable);
						break;
					case CATEGORY_PLAYLIST:
					case CATEGORY_FOLDER:
					case CATEGORY_GENRE:
						mHintText.setText(R.string.list_music_tip_selectable_icon);
						break;
					case CATEGORY_ALBUM:
						mHintText.setText(R.string.list_music_tip_selectable_long);
						break;
					}
				}
			}
		}
	}

	/**
	 * The hint is set up only for categories that need it and only in NORMAL mode; otherwise any
	 * found layer is hidden.
	 */
	public void createHintLayer(View view) {
		mHintLayer = (ViewGroup) view.findViewById(R.id.list_selectable_tip);
		if (mPageInfo.getCategoryType().isNeedHintLayer() && mPageInfo.isEditMode(ListModeType.NORMAL)) {
			mHintText = (TextView) view.findViewById(R.id.tip_text);
			ImageButton hintButton = (ImageButton) view.findViewById(R.id.tip_button);
			if (mHintLayer != null) {
				// Closing the hint stores GONE, so it stays hidden on later updates.
				hintButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MusicLibraryUtils.setPreference(getActivity(), mPageInfo.getHintPreferenceKey(), View.GONE);
						mHintLayer.setVisibility(View.GONE);
					}
				});
				
				if (mHintLayer != null) {
					int hintVisibility = MusicLibraryUtils.getPreference(getActivity(), mPageInfo.getHintPreferenceKey(), View.VISIBLE);
					boolean empty = (mIAdapter.cmGetItemCount() <= 0) ? true : false;
					MLog.d("createHintLayer preference:"+hintVisibility+" itemCount:"+mIAdapter.cmGetItemCount());
					if (empty)
						mHintLayer.setVisibility(View.GONE);
					else
						mHintLayer.setVisibility(hintVisibility);

					if (mHintLayer.getVisibility() == View.VISIBLE && mHintText != null) {
						switch (mPageInfo.getCategoryType()) {
						case CATEGORY_ARTIST:
						case CATEGORY_SONG:
							if (mHintText != null) {
								mHintText.setText(R.string.list_music_tip_selectable);
							}
							break;
						case CATEGORY_PLAYLIST:
						case CATEGORY_FOLDER:
						case CATEGORY_GENRE:
							if (mHintText != null) {
								mHintText.setText(R.string.list_music_tip_selectable_icon);
							}
							break;
						case CATEGORY_ALBUM:
							if (mHintText != null) {
								mHintText.setText(R.string.list_music_tip_selectable_long);
							}
							break;
						}
					}
				}
			}
		} else {
			if (mHintLayer != null) {
				mHintLayer.setVisibility(View.GONE);
			}
		}

	}

	public void drawNoContentsPage(boolean fVisible) {
		// Not forced: the draw is skipped when the page is already in the requested state.
		drawNoContentsPage(fVisible, false);
	}

	public void drawNoContentsPage(boolean fVisible, boolean bForce) {
		if (getView() == null)
			return;

		LinearLayout txtNoContentsPage = (LinearLayout) getView().findViewById(R.id.txtNoContentsPage);
		boolean bHasTxtNoContentsPageImg = false;
		ImageView txtNoContentPageIcon = null;
		boolean bHasTxtNoContentsPageTxt = false;
		TextView txtNoContentPageText = null;
		boolean bHasTxtNoContentsPageSubTxt = false;
		TextView txtNoContentPageSubText = null;

		// Returns when the layout is absent, or when it already shows the requested state and
		// bForce is false, so onPageEmpty runs only on a change or a forced draw.
		if ((txtNoContentsPage == null) || (!bForce && txtNoContentsPage.getVisibility() == View.GONE && !fVisible)
				|| (!bForce && txtNoContentsPage.getVisibility() == View.VISIBLE && fVisible)) {
			return;
		}

        // Called before the visibility change below.
        onPageEmpty(fVisible);

		MLog.d(mPageInfo.getCategoryType() + " drawNoContentsPage fVisible : " + fVisible);

		if (txtNoContentsPage != null) {
			if (fVisible) {
				txtNoContentsPage.setVisibility(View.VISIBLE);
				if(bHasTxtNoContentsPageImg) {
					txtNoContentPageIcon.setImageResource(mPageInfo.getEmptyPageItem().mIcon);
				}
				if(bHasTxtNoContentsPageTxt) {
					txtNoContentPageText.setText(mPageInfo.getEmptyPageItem().mMainText);
				}
				if(bHasTxtNoContentsPageSubTxt){
					int txtRes = mPageInfo.getEmptyPageItem().mSubText;
					if (txtRes == -1) {
						txtNoContentPageSubText.setVisibility(View.GONE);
					} else {
						txtNoContentPageSubText.setVisibility(View.VISIBLE);
						txtNoContentPageSubText.setText(txtRes);
					}
				}
			} else {
				txtNoContentsPage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * QueryFactory를 이용해서 DB를 검색한다.
	 */
    abstract void queryList(int delay);

	/**
	 * 해당페이지가 비었을경우 핸들링한다.
	 *
	 */
    abstract void onPageEmpty(boolean fVisible);


}
