/*
 * Loads album art off the UI thread. A singleton owns one worker thread and handler queue per
 * priority. getAlbumart and getAlbumarts check AlbumartCache first, and on a miss they post the
 * request object to a queue chosen from its category and current-fragment flag. The worker handler
 * resolves album IDs (for a group, through MediaStore queries in getBestAlbumIDs), loads the
 * bitmap and caches group results. It then passes the request to a main-thread handler, which
 * calls the request's callback and clears its bitmaps. terminate sets a shared flag, empties the
 * queues, waits on a latch that each queue's quit event counts down, and then stops the workers.
 */
package com.almero.app.music.list.module.albumart;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.almero.app.music.albumart.AlbumArtCache;
import com.almero.app.music.albumart.AlbumArtColor;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.common.MusicWorker;
import com.almero.app.music.list.db.DBInterfaceHelper;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.list.module.albumart.AlbumartCache.AlbumartSize;
import com.almero.app.music.list.module.albumart.AlbumartCache.AlbumartType;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class AlbumartExtracter {
	private static final String TAG = "AlbumartExtracter";

	private static final float BLUR_RADIUS = 25f;
	private static AlbumartExtracter mInstance = null; 
	/**
	 * Static flag shared by every queue and by the main-thread handlers. Only terminate writes it,
	 * and only to true, so once it is set no request is queued and no pending callback is
	 * delivered.
	 */
	private static AtomicBoolean mTerminated = new AtomicBoolean(false);
	
	// Main priority, low priority and (LG U+ only) Ubox queue
	static final int THREAD_COUNT = ModelInfo.isLGUPlus() ? 3 : 2;
	long mRequestCount = 0;
	/**
	 * Request record that travels as msg.obj from the caller to a worker queue and then to the
	 * main thread. The worker fills in its bitmaps, and they are cleared again right after the
	 * callback runs.
	 */
	public static class AlbumartExtractInfoType {
		public View mTargetAlbumView;
		public ImageView mTargetMulitAlbumView;
		public RecyclerView.ViewHolder mViewHolder;
		public Bitmap mBitmap;
		public Bitmap[] mBitmaps;
		public DefListCommon.CategoryType mCategory;
		public String mKey, mUrl;
		public long mGroupID;
		public boolean mCurrentFragment;
		public IAlbumartExtractCallback mAlbumartCallback;
		public IAlbumartColorExtractCallback mAlbumartColorCallback;
		ResultInfo mResultInfo;
		public boolean mUseDefaultAlbumartCache;
		public AlbumArtCache.Size mAlbumartSize;
		public int mAlbumartMostColor;
		
		/**
		 * Keyed by string key and url rather than by album. mGroupID is set to -1 so that no group
		 * ID is implied.
		 */
		public AlbumartExtractInfoType(DefListCommon.CategoryType category, String key, String url, View targetView, boolean current,
				IAlbumartExtractCallback callback) {
			mTargetAlbumView = targetView;
			mCategory = category;
			mGroupID = -1;
			mKey = key;
			mUrl = url;
			mCurrentFragment = current;
			mAlbumartCallback = callback;
		}
		
		/**
		 * Group request that also carries an ImageView for a multi-album display.
		 */
		public AlbumartExtractInfoType(DefListCommon.CategoryType category, long id, View inSrcTargetView, ImageView mulitTargetAlbumView,
				boolean current, IAlbumartExtractCallback callback) {
			mTargetAlbumView = inSrcTargetView;
			mTargetMulitAlbumView = mulitTargetAlbumView;
			mCategory = category;
			mGroupID = id;
			mCurrentFragment = current;
			mAlbumartCallback = callback;
		}
		
		/**
		 * Sets only the colour callback; mAlbumartCallback is left null.
		 */
		public AlbumartExtractInfoType(DefListCommon.CategoryType category, long id, View inSrcTargetView, boolean current,
				IAlbumartColorExtractCallback callback) {
			mTargetAlbumView = inSrcTargetView;
			mCategory = category;
			mGroupID = id;
			mCurrentFragment = current;
			mAlbumartColorCallback = callback;
		}
		
		/**
		 * No target views and not current, so getGoodQueueID sends it to queue 1 unless the
		 * category is a Ubox one.
		 */
		public AlbumartExtractInfoType(DefListCommon.CategoryType category, long id, IAlbumartExtractCallback callback) {
			mTargetAlbumView = null;
			mTargetMulitAlbumView = null;
			mCategory = category;
			mGroupID = id;
			mCurrentFragment = false;
			mAlbumartCallback = callback;
		}
		
		/**
		 * The category is fixed to CATEGORY_UBOX, which makes getGoodQueueID route the request to
		 * queue 2.
		 */
		public AlbumartExtractInfoType(String key, String url, IAlbumartExtractCallback callback) {
			mTargetAlbumView = null;
			mCategory = DefListCommon.CategoryType.CATEGORY_UBOX;
			mGroupID = -1;
			mKey = key;
			mUrl = url;
			mCurrentFragment = false;
			mAlbumartCallback = callback;
		}
		
		public AlbumartExtractInfoType() {
			
		}
		
		/**
		 * Index 0 holds the primary bitmap, 1 the big one and 2 the normal one; mBitmap is the
		 * same object as index 0.
		 */
		public void setBitmap(Bitmap bitmap, Bitmap bitmap_big, Bitmap bitmap_normal)
		{
			mBitmap = bitmap;
			mBitmaps = new Bitmap[3];
			mBitmaps[0] = bitmap;
			mBitmaps[1] = bitmap_big;
			mBitmaps[2] = bitmap_normal;
		}
		
		public void setBitmap(Bitmap bitmap)
		{
			mBitmap = bitmap;
			mBitmaps = new Bitmap[1];
			mBitmaps[0] = bitmap;
		}
		
		/**
		 * Replaces only the array and leaves mBitmap alone, which is why the worker sets mBitmap
		 * separately after calling this.
		 */
		public void setBitmaps(Bitmap[] bitmap)
		{
			mBitmaps = bitmap;
		}

		public void setResultInfo(ResultInfo theResult) {
			mResultInfo = theResult;
		}

		public ResultInfo getResultInfo() {
			return mResultInfo;
		}
	}
	
	Context mContext;
	MusicWorker[] mWorker;
	AlbumartExtractHandler[] mHandler;
	
	//for Handler 
	Handler mUIHandler = null;
	
	/**
	 * Builds the instance lazily from the application context, so it holds no Activity. Only the
	 * first caller's context is ever used.
	 */
	public static AlbumartExtracter getInstance(Context context) {
		if (mInstance == null) {
			context = context.getApplicationContext();
			mInstance = new AlbumartExtracter(context);
		}
		
		return mInstance;
	}

	/**
	 * Initialises the cache before any queue exists. Array index i is also the queue ID that the
	 * handler keeps and that getGoodQueueID returns.
	 */
	private AlbumartExtracter(Context context) {
		mContext = context;
		AlbumartCache.initAlbumartCache(mContext);
		mWorker = new MusicWorker[THREAD_COUNT];
		mHandler = new AlbumartExtractHandler[THREAD_COUNT];
		for (int i = 0; i < THREAD_COUNT; i++)
		{
			mWorker[i] = new MusicWorker(getThreadName(i), 1);
			mHandler[i] = new AlbumartExtractHandler(mContext, mWorker[i].getLooper(), i);
		}
	}

	private String getThreadName(int inThreadID)
	{
		if (inThreadID == 0) return "AlbumartExtracter Main priority";
		else if (inThreadID == 1) return "AlbumartExtracter Low priority";
		else if (inThreadID == 2) return "AlbumartExtracter For Ubox";
		return "what for ?";
	}
	
	/**
	 * The order of steps matters. Setting the flag first stops new requests from being queued and
	 * pending callbacks from being delivered. Clearing each queue lets EVENT_QUIT run right after
	 * the job in progress. The wait returns only once every queue has handled its quit.
	 */
	public void terminate()
	{
		mTerminated.set(true);
		for (int i = 0; i < THREAD_COUNT; i++)
		{
			mHandler[i].removeCallbacksAndMessages(null);
			mHandler[i].sendEmptyMessage(AlbumartExtracter.AlbumartExtractHandler.EVENT_QUIT);
		}

			try {
				// Blocks the caller until all THREAD_COUNT queues have counted the latch down.
				mLatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		for (int i = 0; i < THREAD_COUNT; i++)
		{
			// Runs only after every handler has passed EVENT_QUIT, so no handler is still in the
			// middle of an extraction when its worker stops.
			mWorker[i].stopWorkerNoSync();
		}
	}
	
	/**
	 * Ubox categories go to queue 2, requests from the current fragment go to queue 0, and all
	 * others go to queue 1.
	 */
	private synchronized int getGoodQueueID(AlbumartExtractInfoType inSrcAlbumartInfo)
	{
		// Ubox requests get their own queue
	if (inSrcAlbumartInfo.mCategory.equals(DefListCommon.CategoryType.CATEGORY_UBOX) ||
			inSrcAlbumartInfo.mCategory.equals(DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST_SONG))
			return 2;
		if (inSrcAlbumartInfo.mCurrentFragment)
			return 0;
		else
			return 1;
	}

	/**
	 * Holds one count per queue and is created once with the instance; each EVENT_QUIT removes one
	 * count.
	 */
	private CountDownLatch mLatch = new CountDownLatch(THREAD_COUNT);
	public ResultInfo getAlbumartInfo(AlbumartExtractInfoType inSrcAlbumartInfo) {
		return null;
	}

	/**
	 * Runs on the caller's thread. Type LOCAL maps to LOCAL and anything else to UBOX; LARGE maps
	 * to BIG and anything else to NORMAL. The swatch is taken from the loaded bitmap.
	 */
	public ResultInfo getAlbumartInfoSync(AlbumArtCache.Type inType, AlbumArtCache.Size inSize, long inAlbumID, boolean inUseDefaultAlbumartCache)
	{
		ResultInfo theResult = new ResultInfo();
		theResult.setBitmap(AlbumartUtil.getAlbumartWithCache(mContext, inType == AlbumArtCache.Type.LOCAL ? AlbumartType.LOCAL : AlbumartType.UBOX,
				inSize == AlbumArtCache.Size.LARGE ? AlbumartSize.BIG : AlbumartSize.NORMAL, inAlbumID, inUseDefaultAlbumartCache));
		theResult.setSwatch(AlbumArtColor.generate(inAlbumID, theResult.getBitmap()));
		return theResult;
	}
	
	/**
	 * Art of the album mGroupID names: the cached art at once; otherwise queues the extraction,
	 * returns null and hands the art to the request's callback on the main thread.
	 */
	public Bitmap getAlbumart(AlbumartExtractInfoType inSrcAlbumartInfo) {
		// After terminate this returns null without queuing anything.
		if (mTerminated.get()) return null;
		
		// The cache key is the group ID written as a decimal string, so ID 42 becomes "42".
		Bitmap theBitmap = AlbumartCache.get(AlbumartType.LOCAL, AlbumartSize.NORMAL, "" + inSrcAlbumartInfo.mGroupID, true);
		if (theBitmap == null) {
			// On a miss the request object itself is queued, and it comes back through the
			// callback with mBitmap set.
			mHandler[getGoodQueueID(inSrcAlbumartInfo)].obtainMessage(AlbumartExtractHandler.EVENT_EXTRACT_ALBUMART, inSrcAlbumartInfo).sendToTarget();
		}
		return theBitmap;
	}
	
	/**
	 * Group art: one entry per album of the group, all showing its best album; a single null
	 * entry while the extraction is queued.
	 */
	public Bitmap[] getAlbumarts(AlbumartExtractInfoType inSrcAlbumartInfo) {
		AlbumartCache.AlbumartCacheResult theCached = AlbumartCache.getGroup(inSrcAlbumartInfo.mCategory, AlbumartType.LOCAL,
				AlbumartSize.NORMAL, "" + inSrcAlbumartInfo.mGroupID, true);
		// A cached group with at least one entry is returned directly, without queuing.
		if (theCached != null && theCached.count > 0) return theCached.albumarts;
		if (!mTerminated.get()) {
			mHandler[getGoodQueueID(inSrcAlbumartInfo)].obtainMessage(AlbumartExtractHandler.EVENT_EXTRACT_ALL_ALBUMARTS, inSrcAlbumartInfo).sendToTarget();
		}
		// Returns a single null entry as a placeholder, including after terminate.
		return new Bitmap[1];
	}

	public Bitmap getAlbumartUbox(AlbumartExtractInfoType inSrcAlbumartInfo) {
		return null;
	}
	
	public Bitmap[] getAlbumartsUboxAll(String inToKen, String inParam, boolean inUseDefaultAlbumartCache, IAlbumartExtractCallback inAlbumartCallback) {
		return null;
	}
	
	public Bitmap[] getAlbumartsAll(long inToKen, boolean inIsSecret, boolean inUseDefaultAlbumartCache, IAlbumartExtractCallback inAlbumartCallback) {
		return null;
	}
	
	/**
	 * Scales to 100x100 before blurring, which keeps the work fixed in size. The radius of 25 is
	 * the largest that ScriptIntrinsicBlur accepts. The result is written over a copy of the
	 * scaled bitmap, and every RenderScript object is destroyed before returning.
	 */
	public static Bitmap blur(Context context, Bitmap bitmapOriginal) {
		MLog.debugD(TAG, "blur");
	    Bitmap bitmap = Bitmap.createScaledBitmap(bitmapOriginal, 100, 100, false);
	    Bitmap output = Bitmap.createBitmap(bitmap);

	    RenderScript rs = RenderScript.create(context);

	    ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
	    Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
	    Allocation tmpOut = Allocation.createFromBitmap(rs, output);
	    theIntrinsic.setRadius(BLUR_RADIUS);
	    theIntrinsic.setInput(tmpIn);
	    theIntrinsic.forEach(tmpOut);
	    tmpOut.copyTo(output);
	    tmpIn.destroy();
	    tmpOut.destroy();
	    theIntrinsic.destroy();
	    rs.destroy();

	    return output;
	}
	
	/**
	 * Runs on a worker looper. As an inner class it uses the outer mContext and mLatch, so it
	 * needs the singleton instance.
	 */
	public class AlbumartExtractHandler extends Handler {
		static final int EVENT_QUIT = 1;
		static final int EVENT_EXTRACT_ALBUMART = 2;
		static final int EVENT_EXTRACT_UBOX_ALBUMART = 4;
		static final int EVENT_EXTRACT_ALL_ALBUMARTS = 5;
		static final int EVENT_EXTRACT_UBOX_ALL_ALBUMARTS = 6;

		static final int UIMAIN_EVENT_ALBUMART_DEFAULT = 1;

		int mQueueID = 0;
		WeakReference<Context> mContextRef = null;
		Handler mMainHandler;
		
		public AlbumartExtractHandler(Context inContext, Looper inLooper, int inQueueID) {
			super(inLooper);
			
			mQueueID = inQueueID;
			mContextRef = new WeakReference<>(inContext);
			
			// Each queue has its own main-looper handler, so callbacks always run on the UI
			// thread.
			mMainHandler = new Handler(inContext.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Requests that finish after terminate are dropped without a callback.
					if (!mTerminated.get())
					{
						int theEvent = msg.what;
						AlbumartExtractInfoType theInfo = (AlbumartExtractInfoType) msg.obj;
						theInfo.mAlbumartCallback.onAlbumartExtracted(theInfo);
						// The bitmaps are cleared once the callback returns, so a callback must
						// take what it needs during the call.
						theInfo.mBitmap = null;
						theInfo.mBitmaps = null;
					}
				}
			};
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EVENT_QUIT:
				// terminate removed every other message beforehand, so this runs after the job in
				// progress.
				mLatch.countDown();
				break;
			case EVENT_EXTRACT_ALBUMART:
			case EVENT_EXTRACT_ALL_ALBUMARTS:
				AlbumartExtractInfoType theInfo = (AlbumartExtractInfoType) msg.obj;
				// A group shows its best album's art once per album it holds.
				Long[] theAlbumIDs = msg.what == EVENT_EXTRACT_ALBUMART ? new Long[] { theInfo.mGroupID }
						: getBestAlbumIDs(mContext, theInfo.mCategory, theInfo.mGroupID);
				// When no album is found, album -1 is loaded with a count of 1, giving one entry.
				// Otherwise the first ID in query order is the one whose art is used.
				long theAlbumID = theAlbumIDs == null ? -1 : theAlbumIDs[0];
				int theCount = theAlbumIDs == null ? 1 : theAlbumIDs.length;
				Bitmap theBitmap = AlbumartUtil.getAlbumartWithCache(mContext, AlbumartType.LOCAL, AlbumartSize.NORMAL, theAlbumID);
				if (msg.what == EVENT_EXTRACT_ALL_ALBUMARTS) {
					// Only the group path writes this group entry, and it stores the count so that
					// getAlbumarts can later return the full array from cache.
					AlbumartCache.putGroup(theInfo.mCategory, AlbumartType.LOCAL, AlbumartSize.NORMAL, "" + theInfo.mGroupID, "" + theAlbumID, theBitmap, theCount);
				}
				// The array length comes from the count; for example, an artist with 3 distinct
				// albums gives an array of length 3.
				theInfo.setBitmaps(new AlbumartCache.AlbumartCacheResult(theCount, theBitmap).albumarts);
				theInfo.mBitmap = theBitmap;
				// Hands the filled request to the UI thread, where the callback is invoked.
				mMainHandler.obtainMessage(UIMAIN_EVENT_ALBUMART_DEFAULT, theInfo).sendToTarget();
				break;
			}
		}
	}
	
	/**
	 * Reads column 0 of every row and keeps each ID the first time it appears, in cursor order.
	 * For example, rows 7, 3, 7, 5 give [7, 3, 5], and no rows give null. Every query in
	 * getBestAlbumIDs puts the album ID first, and the caller closes the cursor.
	 */
	private static Long[] getBestGroupIDs(Cursor cursor)
	{
		final HashMap<Long, Boolean> theAlbumIDMap = new HashMap<Long, Boolean>();
		final ArrayList<Long> theAlbumIDList = new ArrayList<Long>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			final long theAlbumID = cursor.getLong(0);
			if (!theAlbumIDMap.containsKey(theAlbumID))
			{
				theAlbumIDMap.put(theAlbumID, true);
				theAlbumIDList.add(theAlbumID);
			}
		}
		
		Long[] theAlbumIDs = theAlbumIDList.toArray(new Long[theAlbumIDList.size()]);
		theAlbumIDList.clear();
		if (theAlbumIDs != null) {
			if (theAlbumIDs.length <= 0) theAlbumIDs = null;
		}
		
		return theAlbumIDs;
	}
	
	
	/**
	 * Builds a category-specific query whose first column is an album ID and returns the distinct
	 * IDs in sort order. An album returns its own ID. Unhandled categories and empty results
	 * return null, and the cursor is closed in the finally block.
	 */
	public static Long[] getBestAlbumIDs(Context context, DefListCommon.CategoryType orgCategory, long orgId) {
		
		Uri theUri;
		String[] cols = null;
		String where = null;
		String sortOrder = null;
		Cursor cursor = null;
		switch (orgCategory) {
		case CATEGORY_ARTIST:
            cols = new String[] {
                    "_id",
                    MediaStore.Audio.Artists.Albums.ALBUM,
                    MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS,
                    MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS_FOR_ARTIST,
                    MediaStore.Audio.Artists.Albums.ALBUM_ART };
            
            // The where clause keeps only albums whose ALBUM_ART is not empty, so the first ID
            // returned has art when possible.
            sortOrder = DBInterfaceHelper.getLocaleBaseOrderBy(MediaStore.Audio.Artists.Albums.ALBUM) + ",_id";
            where = MediaStore.Audio.Artists.Albums.ALBUM_ART + "!=\"\"";
            theUri = MediaStore.Audio.Artists.Albums.getContentUri("external", orgId);
            cursor = context.getContentResolver().query(theUri,
                    cols,
                    where, null, sortOrder);

            // When no album has art, the query is repeated without the filter and limited to one
            // row.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null)
                {
                    cursor.close();
                }
                // no album with album art: take the first album instead
                theUri = theUri.buildUpon().appendQueryParameter("limit", "1").build();
                cursor = context.getContentResolver().query(theUri,
                        cols,
                        null,
                        null, sortOrder);
            }
			break;
		case CATEGORY_FOLDER:
			cols = new String[] {
	                MediaStore.Audio.AudioColumns.ALBUM_ID,
	                MediaStore.Audio.AudioColumns.ALBUM,
	                MediaStore.Audio.AudioColumns.TITLE,
	                MediaStore.Audio.AudioColumns._ID
            };

			sortOrder = DBInterfaceHelper.getDefaultOrderby(DefListCommon.CategoryType.CATEGORY_FOLDER_SONG);

			where = DBInterfaceHelper.getDefaultWhere(DefListCommon.CategoryType.CATEGORY_FOLDER_SONG,
					new DBInterfaceHelper.MusicQueryWhereCondition("" + orgId));

			theUri = DBInterfaceHelper.getUri(DefListCommon.CategoryType.CATEGORY_FOLDER_SONG, ""+orgId, -1);

			cursor = context.getContentResolver().query(
					theUri,
					cols,
	                where,
					null,
	                sortOrder);
			break;
		case CATEGORY_GENRE:
            cols = new String[] {
                    MediaStore.Audio.Genres.Members.ALBUM_ID,
                    MediaStore.Audio.Genres.Members.ALBUM,
                    MediaStore.Audio.Genres.Members.AUDIO_ID,
                    MediaStore.Audio.Genres.Members.TITLE,
                    MediaStore.Audio.Genres.Members._ID
            };
            sortOrder = DBInterfaceHelper.getDefaultOrderby(DefListCommon.CategoryType.CATEGORY_GENRE_SONG);
            where = DBInterfaceHelper.getDefaultWhere(DefListCommon.CategoryType.CATEGORY_GENRE_SONG,
                    new DBInterfaceHelper.MusicQueryWhereCondition("" + orgId));
            
            theUri = DBInterfaceHelper.getUri(DefListCommon.CategoryType.CATEGORY_GENRE_SONG, "" + orgId, -1);
            cursor = context.getContentResolver().query(theUri, cols,
                    where, null, sortOrder);
			break;
		case CATEGORY_ALBUM:
			return new Long[] {orgId};
		case CATEGORY_PLAYLIST:
			MediaStore.Audio.Playlists.Members.getContentUri("external", orgId);
			// negative IDs are the built-in playlists
			if (orgId == -3) {
				cols = new String[] {MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media._ID };
				theUri = DBInterfaceHelper.getUri(DefListCommon.CategoryType.CATEGORY_PODCAST, null, -1);
				where = DBInterfaceHelper.getDefaultWhere(DefListCommon.CategoryType.CATEGORY_PODCAST,
		                new DBInterfaceHelper.MusicQueryWhereCondition());
				sortOrder = DBInterfaceHelper.getDefaultOrderby(DefListCommon.CategoryType.CATEGORY_PODCAST);
			}
			else if (orgId == -4) {
				cols = new String[] {MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media._ID };
				theUri = DBInterfaceHelper.getUri(DefListCommon.CategoryType.CATEGORY_RECENTLY_ADDED, null, -1);
				where = DBInterfaceHelper.getDefaultWhere(DefListCommon.CategoryType.CATEGORY_RECENTLY_ADDED,
		                new DBInterfaceHelper.MusicQueryWhereCondition());
				sortOrder = DBInterfaceHelper.getDefaultOrderby(DefListCommon.CategoryType.CATEGORY_RECENTLY_ADDED);
			}
			else if (orgId == -5) {
				cols = new String[] {MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
						"play_count", MediaStore.Audio.Media._ID };
				theUri = DBInterfaceHelper.getUri(DefListCommon.CategoryType.CATEGORY_MOSTPLAYED, null, -1);
				where = DBInterfaceHelper.getDefaultWhere(DefListCommon.CategoryType.CATEGORY_MOSTPLAYED,
		                new DBInterfaceHelper.MusicQueryWhereCondition());
				sortOrder = DBInterfaceHelper.getDefaultOrderby(DefListCommon.CategoryType.CATEGORY_MOSTPLAYED);
			}
			else if (orgId == -6) {
				cols = new String[] {MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
						"play_count", MediaStore.Audio.Media._ID };
				theUri = DBInterfaceHelper.getUri(DefListCommon.CategoryType.CATEGORY_FAVORITES, null, -1);
				where = DBInterfaceHelper.getDefaultWhere(DefListCommon.CategoryType.CATEGORY_FAVORITES,
		                new DBInterfaceHelper.MusicQueryWhereCondition());
				sortOrder = DBInterfaceHelper.getDefaultOrderby(DefListCommon.CategoryType.CATEGORY_FAVORITES);
			}
			else
			{
				// Any other negative ID leaves the cursor null, so the method returns null.
				if (orgId < 0) break;
				cols = new String[] {MediaStore.Audio.Playlists.Members.ALBUM_ID, MediaStore.Audio.AudioColumns.ALBUM,
						MediaStore.Audio.Playlists.Members.PLAY_ORDER, MediaStore.Audio.AudioColumns.TITLE,
						MediaStore.Audio.AudioColumns._ID };
				theUri = MediaStore.Audio.Playlists.Members.getContentUri("external", orgId);
				where = DBInterfaceHelper.getDefaultWhere(DefListCommon.CategoryType.CATEGORY_PLAYLIST_SONG, new DBInterfaceHelper.MusicQueryWhereCondition("" + orgId));
				sortOrder = DBInterfaceHelper.getDefaultOrderby(DefListCommon.CategoryType.CATEGORY_PLAYLIST_SONG);
			}
			cursor = context.getContentResolver().query(
					theUri,
					cols,
					where, null,
					sortOrder);
			break;
		default:
			break;
		}
		
		try {
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			
			return getBestGroupIDs(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Holds a bitmap and its palette swatch. As an inner class it can only be created through an
	 * AlbumartExtracter instance.
	 */
	public class ResultInfo {
		Bitmap mBitmap;
		public void setBitmap(Bitmap inBmp) {
			mBitmap = inBmp;
		}
		public Bitmap getBitmap() {
			return mBitmap;
		}
		
		Palette.Swatch mSwatch;
		public void setSwatch(Palette.Swatch inSwatch) {
			mSwatch = inSwatch;
		}
		public Palette.Swatch getSwatch() {
			return mSwatch;
		}
	}

}
