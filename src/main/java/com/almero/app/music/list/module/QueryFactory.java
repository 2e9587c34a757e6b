/*
 * Runs music-list database queries on background worker threads and hands the resulting cursors
 * back on the main thread. queryContents packs its arguments into a QueryParam and posts it to the
 * QueryHandler picked by priority. That handler builds a cursor for the page's category and posts
 * the same QueryParam to its main-looper handler, which calls the listener. The static mTerminated
 * flag, set by terminate, stops new queries and stops delivery of results already in flight. The
 * static mQueryTimeCheck map carries start times from queryContents to the main-thread logging.
 */
package com.almero.app.music.list.module;

import com.almero.app.music.list.DefListCommon;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.common.MusicWorker;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.db.DBInterfaceCommon.GetCountOptionParams;
import com.almero.app.music.list.db.DBInterfaceDelete;
import com.almero.app.music.list.db.DBInterfaceHelper.MusicQueryWhereCondition;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.utils.Log;
import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class QueryFactory {
	static final String TAG = "QueryFactory";

	static QueryFactory mInstance = null;
	Context mContext;
	MusicWorker [] mQueryWorker;
	QueryHandler [] mQueryHandler;
	/**
	 * Static, so once terminate has run, every instance ignores queryContents and drops pending
	 * deliveries; nothing in this class sets it back to false.
	 */
	private static AtomicBoolean mTerminated = new AtomicBoolean(false);
	/**
	 * Keyed by the category name, so two queries in flight for the same category share one entry,
	 * and the later put overwrites the earlier start time.
	 */
	static HashMap<String, Long> mQueryTimeCheck = new HashMap<String, Long>();

	public static final int PRIORITY_MAIN = 0;
	public static final int PRIORITY_SUB = 1;
	public static final int PRIORITY_SUB_SLOW = 2;
	public static final int PRIORITY_MAX = 2;


	/**
	 * Counts one per worker. Each QueryHandler counts it down once when it handles EVENT_QUIT, so
	 * await in terminate returns only after both workers reach that message.
	 */
	private CountDownLatch mLatch = new CountDownLatch(PRIORITY_MAX);

	private QueryFactory(Context context) {
		mContext = context;

		// Only PRIORITY_MAX (2) workers exist, so index 0 serves PRIORITY_MAIN and index 1 serves
		// PRIORITY_SUB and PRIORITY_SUB_SLOW.
		mQueryWorker = new MusicWorker[PRIORITY_MAX];
		mQueryHandler = new QueryHandler[PRIORITY_MAX];

		for(int i=0; i<PRIORITY_MAX; i++) {
			// The second MusicWorker argument is 7 for the main worker and 3 for the other.
			mQueryWorker[i] = new MusicWorker("queryFactory Priority ["+i+"]", (i==PRIORITY_MAIN) ? 7 : 3);
			mQueryHandler[i] = new QueryHandler(mContext, mQueryWorker[i].getLooper(), mLatch);
		}
	}

	/**
	 * Keeps the application context rather than the caller's, so the singleton does not hold on to
	 * an Activity.
	 */
	public static QueryFactory getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new QueryFactory(context.getApplicationContext());
		}

		return mInstance;
	}

	/**
	 * Any priority of 2 or more maps to index 1. For example, PRIORITY_SUB_SLOW (2) uses the sub
	 * handler and is told apart only by the delay added in queryContents.
	 */
	public QueryHandler getQueryHandler(int priority) {
		if(priority >= PRIORITY_MAX)
			priority = PRIORITY_SUB;
		return mQueryHandler[priority];
	}

	/**
	 * Drops any queued queries first, so the quit message is next in each queue. The caller then
	 * blocks until both workers have handled it.
	 */
	public void terminate() {

		mTerminated.set(true);
		for(int i=0; i<PRIORITY_MAX; i++) {
			 mQueryHandler[i].removeCallbacksAndMessages(null);
			 mQueryHandler[i].sendEmptyMessage(QueryHandler.EVENT_QUIT);
		}

		try {
			mLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The workers are stopped only after the latch opens, so neither looper is torn down while
		// it still has a message to run.
		for(int i=0; i<PRIORITY_MAX; i++) {
			mQueryWorker[i].stopWorkerNoSync();
		}
	}

	/**
	 * Defaults to PRIORITY_SUB. The terminated check is repeated in the overload it calls.
	 */
	public void queryContents(IFragmentCommon IFragment, PageInfoType pageInfo, MusicQueryWhereCondition mCondition, int limit,  OnQueryCompleteListener listener) {
		if(!mTerminated.get()) {
			queryContents(QueryFactory.PRIORITY_SUB, IFragment, pageInfo, mCondition, limit, listener);
		}
	}

	public void queryContents(int priority, IFragmentCommon IFragment, PageInfoType pageInfo, MusicQueryWhereCondition mCondition, int limit, OnQueryCompleteListener listener) {
		if(!mTerminated.get()) {
			MLog.d(TAG, "queryContents priority:"+priority+" category:"+pageInfo.getCategoryType());
			// The start time recorded here is removed by the main-thread handler to log how long
			// the query took.
			mQueryTimeCheck.put(pageInfo.getCategoryType().toString(), System.currentTimeMillis());

			Handler handler = getQueryHandler(priority);

			QueryParam param = new QueryParam(priority,IFragment, pageInfo, mCondition, limit, listener);
			Message msg = Message.obtain(handler, QueryHandler.EVENT_QUERY_CONTENTS, param);
			// Slow-priority queries are posted 100 ms late on the shared sub worker, so sub
			// queries sent in that window run first.
			if(priority==QueryFactory.PRIORITY_SUB_SLOW) {
				handler.sendMessageDelayed(msg, 100);
			} else {
				handler.sendMessage(msg);
			}
		}
	}



	/**
	 * Passed as Message.obj to the worker, then reused as the obj of the reply to the main thread
	 * with cursor filled in.
	 */
	public static class QueryParam {
		public int mPriority = QueryFactory.PRIORITY_MAIN;
		public PageInfoType mPageInfo;
		public MusicQueryWhereCondition mCondition;
		public int mLimit = 0;
		public OnQueryCompleteListener mQueryCompleteListener;
		public IFragmentCommon mIFragment;
		/**
		 * Set by the worker before delivery and cleared on the main thread after the listener
		 * returns. It can be null when no cursor could be built.
		 */
		public Cursor cursor;

		public QueryParam(int priority, IFragmentCommon IFragment,  PageInfoType pageInfo, MusicQueryWhereCondition mCondition, int limit,OnQueryCompleteListener listener) {
			mPriority = priority;
			mPageInfo = pageInfo;
			this.mCondition = mCondition;
			mLimit = limit;
			mQueryCompleteListener = listener;
			mIFragment = IFragment;
		}
	}

	/**
	 * One instance per worker looper. handleMessage runs on the worker thread, while mMainHandler
	 * runs the listener on the main looper.
	 */
	public static class QueryHandler extends Handler {
		static final int EVENT_QUERY_CONTENTS = 1;
		static final int EVENT_QUIT = 2;

		WeakReference<Context> mContextRef = null;
		Handler mMainHandler;
		CountDownLatch mLatch;

		public QueryHandler(Context context, Looper looper, CountDownLatch latch) {
			super(looper);
			mContextRef = new WeakReference<Context>(context);
			mLatch = latch;
			// Results are delivered here only while not terminated; after terminate, a finished
			// result is neither passed to the listener nor cleared.
			mMainHandler = new Handler(context.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					QueryParam param = (QueryParam)msg.obj;

					if(!mTerminated.get()) {
						long time = 0;
						// If no start time is stored, time stays 0 and the logged figure is the
						// current epoch time instead of an elapsed time.
						if(mQueryTimeCheck.containsKey(param.mPageInfo.getCategoryType().toString())) {
							time = mQueryTimeCheck.remove(param.mPageInfo.getCategoryType().toString());
						}
						Log.d("VMusicDefault", "[Performance-L] onQueryComplete "+param.mPageInfo.getCategoryType()+" 걸린시간:"+(System.currentTimeMillis()-time));

						if(param.mQueryCompleteListener != null) {
							param.mQueryCompleteListener.onQueryComplete(param.cursor);
						}
						MLog.e("[Performance] after onQueryComplete "+param.mPageInfo.getCategoryType()+" 걸린시간:"+(System.currentTimeMillis()-time));
						// The reference is released after the listener returns; the cursor now
						// belongs to the listener.
						param.cursor = null;
					}

				}
			};
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case EVENT_QUERY_CONTENTS:
				if(!mTerminated.get()) {

					QueryParam param = (QueryParam)msg.obj;

					// Casts the fragment interface to Fragment just for this log line, so any
					// IFragmentCommon passed in must also be a Fragment or this throws
					// ClassCastException.
					MLog.d(TAG, "Priority:"+param.mPriority+" mIFragment:"+param.mIFragment+" mActivity:"+((Fragment)param.mIFragment).getActivity()+" Page:"+param.mPageInfo);
					Cursor cursor = null;

					if(param.mPageInfo.isCategory(CategoryType.CATEGORY_NOWPLAYING)) {
						IMusicPlaybackService Service = param.mIFragment.getService();

						// arg1 starts at 0, so a missing service is retried every 50 ms for arg1 0
						// to 9. On the pass where arg1 is 10 it falls through, logs that there is
						// no queue, and delivers a null cursor after about 500 ms.
						if(Service == null && msg.arg1<10) {
							Message retrymsg = Message.obtain(msg);
							retrymsg.arg1 = msg.arg1+1;
							sendMessageDelayed(retrymsg, 50);
							MLog.e(TAG, "#:"+msg.arg1+" service is not ready, try after 50ms");
							break;
						}

						try {

							// An empty queue also leaves cursor null rather than yielding an empty
							// cursor.
							if (Service != null && Service.getQueue() != null) {
								if (Service.getQueue().length != 0) {

									MusicItemInfo[] serviceList = Service
											.getQueue();
									cursor = CursorUtils.convertCursor(serviceList);

								} else {
									MLog.e(TAG, "Queue Size is "+Service.getQueue().length);
								}

							} else {
								MLog.e(TAG, "there is no queue.");
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					} else if(param.mPageInfo.isCategory(CategoryType.CATEGORY_SIMILARITY)) {
						// Any exception from call is only logged, and a null cursor is delivered.
						QuerySimilartySort sort = new QuerySimilartySort(mContextRef.get(), 0.8f, null);
						try {
							cursor = sort.call();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {

						// A search without a group ID completes with no cursor
						if(param.mPageInfo.getCategoryType().isSearch() && TextUtils.isEmpty(param.mCondition.groupID)) {
							param.cursor = null;
							Message m = mMainHandler.obtainMessage(0, param);
							mMainHandler.sendMessage(m);

							break;
						}

						// Runs only for categories other than now playing, similarity and search
						// without a group ID.
						Cursor cuTmp =  DBInterfaceCommon.queryTrackList(mContextRef.get(), param.mPageInfo.getCategoryType(), param.mCondition, param.mLimit);
						// 장르 빈목록 삭제
						if(param.mPageInfo.isCategory(CategoryType.CATEGORY_GENRE) && DBInterfaceDelete.deleteEmptyGenres(mContextRef.get(), cuTmp, new Object()) > 0) {
						    if(cuTmp != null) {
						        cuTmp.close();
						    }
						    // Queries again after empty genres were deleted so the list no longer
						    // shows them.
						    cuTmp =  DBInterfaceCommon.queryTrackList(mContextRef.get(), param.mPageInfo.getCategoryType(), param.mCondition, param.mLimit);
						}
						// If the query gave no cursor, no header rows are built and null is
						// delivered.
						if(cuTmp != null) {
							ArrayList<Cursor> arrayCursor = new ArrayList<Cursor>();
							try {
								// Playlist pages get header rows for recently added, podcasts and,
								// when isSKYCustomDB is true, most played and favorites. Each row
								// is added only when its count is above zero, and none are added
								// in picking edit mode.
								if (param.mPageInfo.isCategory(CategoryType.CATEGORY_PLAYLIST)) {
									if(!param.mPageInfo.getEditMode().isPickingEditMode()) {
										if (DBInterfaceCommon.getCountList(
												mContextRef.get(),
												CategoryType.CATEGORY_RECENTLY_ADDED, "",
												new GetCountOptionParams()) > 0) {
											arrayCursor
													.add(CursorUtils
															.makeItemCursor(
																	-4,
																	getString(R.string.Recentlyadded),
																	cuTmp));
										}
										if (ModelInfo.isSKYCustomDB() && DBInterfaceCommon.getCountList(
												mContextRef.get(),
												CategoryType.CATEGORY_MOSTPLAYED, "",
												new GetCountOptionParams()) > 0) {
											arrayCursor
													.add(CursorUtils
															.makeItemCursor(
																	-5,
																	getString(R.string.MostPlayed),
																	cuTmp));
										}
										if (DBInterfaceCommon.getCountList(
												mContextRef.get(),
												CategoryType.CATEGORY_PODCAST, "",
												new GetCountOptionParams()) > 0) {
											arrayCursor
													.add(CursorUtils
															.makeItemCursor(
																	-3,
																	getString(R.string.podcasts),
																	cuTmp));
										}
										if (ModelInfo.isSKYCustomDB() && DBInterfaceCommon.getMusicCount(mContextRef.get(),true, new GetCountOptionParams()) > 0) {
											arrayCursor.add(CursorUtils.makeItemCursor(
													-6,getString(R.string.title_favorite), cuTmp));
										}
									}
								} else if(param.mPageInfo.isCategory(CategoryType.CATEGORY_SHORTCUT)) {
									// Shortcut pages get play all, most played and favorite rows,
									// each only when its count is above zero.
									int cuSongsCount = DBInterfaceCommon.getMusicCount(mContextRef.get(), true, new GetCountOptionParams());
									int cuMostPlayedCount = DBInterfaceCommon.getCountList(mContextRef.get(), CategoryType.CATEGORY_MOSTPLAYED, "", new GetCountOptionParams());
									int cuFavoriteCount = DBInterfaceCommon.getCountList(mContextRef.get(), CategoryType.CATEGORY_FAVORITES, "", new GetCountOptionParams());

									if(cuSongsCount > 0) {
										arrayCursor.add(CursorUtils.makeItemCursor(-100, getString(R.string.playall), cuTmp));
									}
									if(cuMostPlayedCount > 0) {
										arrayCursor.add(CursorUtils.makeItemCursor(-5, getString(R.string.MostPlayed), cuTmp));
									}
									if(cuFavoriteCount > 0) {
										arrayCursor.add(CursorUtils.makeItemCursor(-6, getString(R.string.title_favorite), cuTmp));
									}
								}
							} catch (IllegalStateException e) {
								// Header rows added before the exception are kept and still merged
								// ahead of the track cursor.
								e.printStackTrace();
							}
							// Header rows come first and the track cursor last, so list positions
							// after the headers are offset by the number of headers. For example,
							// two headers put the first track at position 2.
							if(arrayCursor.size() > 0) {
								arrayCursor.add(cuTmp);
								Cursor[] tmpcursor = arrayCursor.toArray(new Cursor[arrayCursor.size()]);
								MergeCursor mcTmp = new MergeCursor(tmpcursor);
								cursor = mcTmp;
								arrayCursor.clear();

							} else {
								cursor = cuTmp;
							}
						}
					}
					param.cursor = cursor;

					// Main-priority results skip ahead of other pending deliveries on the main
					// looper.
					if(param.mPriority == PRIORITY_MAIN) {
						Message m = mMainHandler.obtainMessage(0, param);
						mMainHandler.sendMessageAtFrontOfQueue(m);
					} else {
						Message m = mMainHandler.obtainMessage(0, param);
						mMainHandler.sendMessage(m);
					}

				}
				break;
			// Handled even after termination, since the terminated check only guards
			// EVENT_QUERY_CONTENTS.
			case EVENT_QUIT:
				mLatch.countDown();
				break;
			}
		}

		/**
		 * Reads through the weak reference, so the context must still be reachable; mContext in
		 * QueryFactory keeps the same application context strongly referenced.
		 */
		private String getString(int id) {
			return mContextRef.get().getString(id);
		}
	}

	/**
	 * Called on the main thread with the built cursor, or null when none could be built.
	 */
	public interface OnQueryCompleteListener {
		void onQueryComplete(Cursor cursor);
	}
}
