/*
 * Caches album cover bitmaps for list, grid, playback, online and safe-box views in one LruCache
 * bounded by bitmap bytes, and decodes covers from the media store's album-art content URI or from
 * a file's embedded picture. Lookups go through Wrapper.get, which gives null for a key not yet
 * seen, the caller's default bitmap for a key recorded in sDefaultAlbumArtAlbumID, or the cached
 * image. A caller that gets null decodes with getArtworkQuick, then either stores the bitmap or
 * records the key as having no art. A read/write lock guards the cache and the shared default
 * bitmaps. Grid views keep per-category tables from group ID to album IDs so covers can be re-read
 * from the cache, and playback holds one large bitmap outside the cache.
 */
package com.almero.app.music.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;

import com.almero.app.music.R;
import com.almero.app.music.common.Global;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.safebox.SafeBoxManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Unchecked warnings are suppressed because the per-category tables are stored as raw
 * ConcurrentHashMap values and read back as typed maps.
 */
@SuppressWarnings("unchecked")
public class MusicAlbumArt {
	private static final String TAG = "VMusicAlbumartTag";
	static final Uri sArtworkUri = Uri
			.parse("content://media/external/audio/albumart");
	static final boolean mDebug = false;

	static Bitmap mDefaultListAlbumArt = null;
	static Bitmap mDefaultGridAlbumArt = null;
	/**
	 * Keys whose cover is known to be missing; only key presence is checked, so Wrapper.get
	 * returns the caller's default for them instead of null, which stops repeated decoding.
	 */
	static ConcurrentHashMap<String, String> sDefaultAlbumArtAlbumID = new ConcurrentHashMap<String, String>();
	/**
	 * Per-key count of failed online or cloud downloads, capped at DOWNLOAD_RETRY_COUNT by
	 * OnlineServiceAlbumArt.put.
	 */
	static ConcurrentHashMap<String, Integer> sCloudRetryDefaultKeyID = new ConcurrentHashMap<String, Integer>();

	/**
	 * Parent category type to a map of group ID to one album ID, filled by
	 * GridAlbumart.getAlbumart.
	 */
	static ConcurrentHashMap<Integer, ConcurrentHashMap> sMappingTableMap = new ConcurrentHashMap<Integer, ConcurrentHashMap>();
	/**
	 * Parent category type to a map of group ID to the album IDs shown as a stacked cover, filled
	 * by getStackedAlbumart.
	 */
	static ConcurrentHashMap<Integer, ConcurrentHashMap> sStackedMappingTableMap = new ConcurrentHashMap<Integer, ConcurrentHashMap>();

	final static int MAX_CACHE_SIZE = Global.getMaxCacheSize();
	final static int DOWNLOAD_RETRY_COUNT = 2;
	/**
	 * Reentrant, so the public clearCache methods can hold the write lock while Wrapper.clear
	 * takes it again.
	 */
	static final ReentrantReadWriteLock mAlbumartLock = new ReentrantReadWriteLock();

	/**
	 * Boxes each element; the overload below unboxes, and a null element there throws
	 * NullPointerException.
	 */
	public static Integer[] convertInt(int[] nlist) {
		Integer[] mlist = new Integer[nlist.length];
		for (int i = 0; i < nlist.length; i++) {
			mlist[i] = nlist[i];
		}
		return mlist;
	}

	public static int[] convertInt(Integer[] mList) {
		int[] nList = new int[mList.length];
		for (int i = 0; i < mList.length; i++) {
			nList[i] = mList[i];
		}
		return nList;
	}

	/**
	 * Empties the shared bitmap cache, the large playback slot, every grid mapping table and the
	 * no-art set, so every album is decoded again on its next request.
	 */
	public static void clearCache() {
		MLog.w(TAG, "clearCache");
		mAlbumartLock.writeLock().lock();
		Wrapper.clear();
		ListAlbumArt.clearCache();
		PlayBackAlbumart.clearCache();

		GridAlbumart.clearCache();
		sDefaultAlbumArtAlbumID.clear();
		mAlbumartLock.writeLock().unlock();
	}

	/**
	 * Drops only the cached bitmap and the no-art mark for one album, so the next lookup returns
	 * null and the caller decodes again.
	 */
	public static void clearCache(long albumID) {
		MLog.d(TAG, "clearCache albumID:" + albumID);
		mAlbumartLock.writeLock().lock();
		Wrapper.clear(getKey(albumID));
		sDefaultAlbumArtAlbumID.remove(getKey(albumID));
		mAlbumartLock.writeLock().unlock();
	}

	/**
	 * Covers for online or cloud content, where a missing image may be retried; cntsType 1 or 3
	 * selects the cloud default in get and any other value the online default.
	 */
	static public class OnlineServiceAlbumArt {
		private static Bitmap mDefaultAlbumArtOnline = null;
		private static Bitmap mDefaultAlbumArtCloud = null;

		/**
		 * Loads the cloud default only when cntsType is 1 (from the small playback drawable); any
		 * other value loads the list default into the online slot.
		 */
		public static void setDefaultAlbumArt(Context context, int cntsType) {
			if (cntsType == 1) {
				if (mDefaultAlbumArtCloud == null) {
					mDefaultAlbumArtCloud = PlayBackAlbumart
							.getDefaultAlbumArt(context, false);
				}
			} else {		
				if (mDefaultAlbumArtOnline == null) {
					mDefaultAlbumArtOnline = ListAlbumArt
							.getDefaultAlbumArt(context);
				}
			}
		}

		/**
		 * Below the retry limit the shared cache decides, so an unknown key gives null and the
		 * caller downloads again; once a key has failed DOWNLOAD_RETRY_COUNT times the default is
		 * returned without a cache lookup. Example: two null puts for a key raise its count to 2,
		 * so the third get returns the default directly.
		 */
		public static Bitmap get(String key, int cntsType) {
			Bitmap Albumart = null;
			Integer itHit = sCloudRetryDefaultKeyID.get(key);
			int hit = 0;
			if (itHit == null) {
				itHit = new Integer(0);
			}
			hit = itHit.intValue();
			if (hit < DOWNLOAD_RETRY_COUNT) {
				if (cntsType == 1 || cntsType == 3) {
					Albumart = Wrapper.get(key, mDefaultAlbumArtCloud);
				} else {
					Albumart = Wrapper.get(key, mDefaultAlbumArtOnline);
				}
			} else {
				if (cntsType == 1 || cntsType == 3) {
					Albumart = mDefaultAlbumArtCloud;
				} else {
					Albumart = mDefaultAlbumArtOnline;
				}
			}
			return Albumart;
		}

		/**
		 * A null value counts as one failed download instead of being cached; counting stops at
		 * the limit, so the stored number never exceeds DOWNLOAD_RETRY_COUNT.
		 */
		public static void put(String key, Bitmap value) {
			if (value == null) {
				Integer itHit = sCloudRetryDefaultKeyID.get(key);
				int hit = 0;
				if (itHit == null) {
					itHit = new Integer(0);
				}
				hit = itHit.intValue();
				if (hit < DOWNLOAD_RETRY_COUNT) {
					MLog.w("VMusicCache", "PUT TABLE KEY:" + key + " Count:" + (hit+1));
					sCloudRetryDefaultKeyID.remove(key);
					sCloudRetryDefaultKeyID.put(key, hit + 1);
				}
			} else {
				Wrapper.put(key, value);
			}
		}
	}

	/**
	 * Holds the single LruCache every view shares; all reads take the read lock and all writes the
	 * write lock.
	 */
	static class Wrapper {
		private static LruCache<String, Bitmap> sAlbumartCache = new LruCache<String, Bitmap>(
				MAX_CACHE_SIZE) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				int size = value.getByteCount();
				return size;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// putCount minus evictionCount is logged as an estimate of how many images are
				// still cached.
				MLog.w(TAG, "cached image count: " + (putCount() - evictionCount()) + " evicted:" + evicted + " key:" + key
							+ " oldValue.size:" + oldValue.getByteCount());
				super.entryRemoved(evicted, key, oldValue, newValue);
			}
		};

		/**
		 * A null key is ignored; the old entry is removed first so entryRemoved reports the
		 * replaced bitmap before the new one goes in.
		 */
		public static void put(String key, Bitmap value) {
			mAlbumartLock.writeLock().lock();
			try {
				if (key != null) {
					sAlbumartCache.remove(key);
					sAlbumartCache.put(key, value);
				}
			} finally {
				mAlbumartLock.writeLock().unlock();
			}
		}

		/**
		 * The no-art set is checked before the cache, so a marked key yields the default even if a
		 * bitmap is still cached under it; a key in neither gives null.
		 */
		public static Bitmap get(String key, Bitmap defaultAlbumart) {
			mAlbumartLock.readLock().lock();
			try {
				if (key == null)
					return defaultAlbumart;

				if (sDefaultAlbumArtAlbumID.containsKey(key)) {
					return defaultAlbumart;
				}
				return sAlbumartCache.get(key);

			} finally {
				mAlbumartLock.readLock().unlock();
			}
		}

		static void clear() {
			mAlbumartLock.writeLock().lock();
			MLog.w(TAG, "sAlbumartCache.evictAll()");
			sAlbumartCache.evictAll();
			mAlbumartLock.writeLock().unlock();
		}

		static void clear(String key) {
			mAlbumartLock.writeLock().lock();
			sAlbumartCache.remove(key);
			mAlbumartLock.writeLock().unlock();
		}
	}

	static String getKey(Long albumId) {
		return String.valueOf(albumId);
	}

	/**
	 * Playback art: small covers go through the shared cache, while one large bitmap lives in a
	 * single slot addressed either by album ID (largeAlbumID) or by string key (largeKey), never
	 * both at once.
	 */
	public static class PlayBackAlbumart {
		static Bitmap largeDefaultArt = null;
		static Bitmap cacheDefaultArt = null;

		static Bitmap largeAlbumArt = null;
		static long largeAlbumID = -1;
		static String largeKey = null;

		public static void clearCache() {
			MLog.v(TAG, "PlayBackAlbumart|clearCache()");
			if (largeAlbumArt != null) {
				largeAlbumArt.recycle();
				largeAlbumArt = null;
			}
			largeAlbumID = -1;
			largeKey = null;
		}

		/**
		 * Negative album IDs mean no album and give null; the large slot is checked before the
		 * cache.
		 */
		public static Bitmap get(long albumid) {
			if (albumid < 0)
				return null;
			if (albumid == largeAlbumID)
				return largeAlbumArt;	
			return Wrapper.get(getKey(albumid), null);
		}

		public static Bitmap get(String key) {
			if (key == null)
				return null;
			if (key.equals(largeKey))
				return largeAlbumArt;
			return Wrapper.get(key, null);
		}

		/**
		 * Decodes and caches the small cover only when the cache has neither a bitmap nor a no-art
		 * mark for the album; a failed decode marks the album so later lookups return the default.
		 */
		public static void put(Context context, long albumid) {
			Bitmap defaultArt = getDefaultAlbumArt(context, false);
			defaultArt = Wrapper.get(getKey(albumid), defaultArt);
			if (defaultArt == null) {
				int w = getDefaultWidth();
				int h = getDefaultHeight();
				Bitmap bmp = getArtworkQuick(context, albumid, w, h);
				if (bmp == null) {
					sDefaultAlbumArtAlbumID.put(getKey(albumid),
							String.valueOf(albumid));
				} else {
					Wrapper.put(getKey(albumid), bmp);
				}
			}
		}

		/**
		 * Null marks the key as having no art; the key doubles as the stored value.
		 */
		public static void put(String key, Bitmap value) {
			if (value == null) {
				sDefaultAlbumArtAlbumID.put(key, key);
			} else {
				Wrapper.put(key, value);
			}
		}

		/**
		 * Decodes at the large default's size only when the album changed; the swap and recycle of
		 * the old bitmap happen under the caller's lock so a reader holding that lock never sees a
		 * recycled bitmap. If the decode gave null, largeAlbumID is reset to -1 so the next call
		 * for the same album decodes again.
		 */
		public static void putLarge(Context context, long albumid, Object syncObject) {
			if (albumid != largeAlbumID) {	
				Bitmap defaultArt = getDefaultAlbumArt(context, true);
				Bitmap bmp = getArtworkQuick(context, albumid, defaultArt
						.getWidth(), defaultArt.getHeight());
				synchronized (syncObject) {
					if (largeAlbumArt != null)
						largeAlbumArt.recycle();
					largeAlbumArt = bmp;
					largeAlbumID = albumid;
					largeKey = null;
				}
			}
			if (largeAlbumArt == null) {
				largeAlbumID = -1;
			}
		}

		/**
		 * Replaces the slot by string key and recycles the previous bitmap; the slot then answers
		 * only by key, and a null bitmap clears the key too.
		 */
		public static void putLarge(String key, Bitmap bmp) {
			if (largeAlbumArt != null)
				largeAlbumArt.recycle();
			largeAlbumArt = bmp;
			largeAlbumID = -1;
			if (largeAlbumArt != null) {
				largeKey = key;
			} else {
				largeKey = null;
			}
		}

		public static Bitmap getLarge(String key) {
			if (key == null)
				return null;
			if (largeKey == null)
				return null;
			if (key.equals(largeKey))
				return largeAlbumArt;
			else
				return null;
		}

		/**
		 * Lazily loads the full or small placeholder drawable, reloading it if it was recycled. On
		 * OutOfMemoryError both placeholders are recycled and null is returned, so the next call
		 * reloads them.
		 */
		public static Bitmap getDefaultAlbumArt(Context context, boolean bLarge) {
			Bitmap drawable = null;
			try {
				if (bLarge) {
					if (largeDefaultArt == null || largeDefaultArt.isRecycled()) {
						BitmapDrawable bd = (BitmapDrawable) context
								.getResources().getDrawable(
										R.drawable.full_noimage_music);
						largeDefaultArt = bd.getBitmap();
					}
					drawable = largeDefaultArt;
				} else {
					if (cacheDefaultArt == null
							|| cacheDefaultArt.isRecycled()) {
						BitmapDrawable bd = (BitmapDrawable) context
								.getResources().getDrawable(
										R.drawable.small_noimage_music);
						cacheDefaultArt = bd.getBitmap();
					}
					drawable = cacheDefaultArt;
				}
			} catch (OutOfMemoryError eOOM) {
				eOOM.printStackTrace();
				MusicLibraryUtils.display_free_memory(context);
				if (largeDefaultArt != null)
					largeDefaultArt.recycle();
				if (cacheDefaultArt != null)
					cacheDefaultArt.recycle();
				if (Runtime.getRuntime() != null)
					Runtime.getRuntime().gc();
				return null;
			}
			return drawable;
		}
	}

	/**
	 * Shared cache-then-decode logic for list and grid views, each passing its own placeholder.
	 */
	public static class LibraryAlbumart {		
		/**
		 * Returns the cached bitmap or the default for a marked album; otherwise decodes at 150 or
		 * 200 pixels. A failed decode marks the album and returns defaultBmp, so with a null
		 * defaultBmp the caller gets null both now and on later calls.
		 */
		public static Bitmap getAlbumart(Context context, long album_id, Bitmap defaultBmp) {
			int width = getDefaultWidth();
			int height = getDefaultHeight();
			Bitmap bmp = Wrapper.get(getKey(album_id), defaultBmp);
			if (bmp != null)
				return bmp;
			bmp = MusicAlbumArt.getArtworkQuick(context, album_id, width, height);
			if (bmp == null) {
				if (!sDefaultAlbumArtAlbumID.containsKey(getKey(album_id)))
					sDefaultAlbumArtAlbumID.put(getKey(album_id),
							String.valueOf(album_id));
				return defaultBmp;
			} else {
				Wrapper.put(getKey(album_id), bmp);
			}
			return bmp;
		}

		/**
		 * Never decodes; null means the album has not been looked up since the last clear.
		 */
		public static Bitmap getAlbumartCache(long album_id, Bitmap defaultAlbumArt) {
			return Wrapper.get(getKey(album_id), defaultAlbumArt);
		}
	}
	
	public static class ListAlbumArt extends LibraryAlbumart{
		public static void clearCache() {
			MLog.v(TAG, "ListAlbumArt|clearCache");
		}

		/**
		 * The write lock keeps two threads from loading and assigning the placeholder at the same
		 * time.
		 */
		public static Bitmap getDefaultAlbumArt(Context context) {
			Bitmap drawable = null;
			mAlbumartLock.writeLock().lock();
			try {
				if (mDefaultListAlbumArt == null
						|| mDefaultListAlbumArt.isRecycled()) {
					BitmapDrawable bd = (BitmapDrawable) context
							.getResources().getDrawable(
									R.drawable.music_thumbnail_default_ic);
					mDefaultListAlbumArt = bd.getBitmap();
				}
				drawable = mDefaultListAlbumArt;
			} finally {
				mAlbumartLock.writeLock().unlock();
			}
			return drawable;
		}

		public static Bitmap getAlbumart(Context context, long album_id) {
			return getAlbumart(context, album_id, getDefaultAlbumArt(context));
		}
		
		/**
		 * Uses the field directly, so before getDefaultAlbumArt has run a marked album also gives
		 * null.
		 */
		public static Bitmap getAlbumartCache(long album_id) {
			return getAlbumartCache(album_id, mDefaultListAlbumArt);
		}
	}
	
	public static class GridAlbumart extends LibraryAlbumart{
					
		/**
		 * Empties each per-category table before dropping the outer maps.
		 */
		public static void clearCache() {
			MLog.v(TAG, "GridAlbumart|clearCache");	
			for (Integer key : sMappingTableMap.keySet()) {
				if (key != null) {
					sMappingTableMap.get(key).clear();
				}
			}
			sMappingTableMap.clear();
			
			for (Integer key : sStackedMappingTableMap.keySet()) {
				if (key != null) {
					sStackedMappingTableMap.get(key).clear();
				}
			}
			sStackedMappingTableMap.clear();
		}

		public static Bitmap getDefaultAlbumArt(Context context) {
			Bitmap drawable = null;
			mAlbumartLock.writeLock().lock();
			try {
				if (mDefaultGridAlbumArt == null
						|| mDefaultGridAlbumArt.isRecycled()) {
					BitmapDrawable bd = (BitmapDrawable) 
							(context.getResources().getDrawable(R.drawable.music_thumbnail_default_ic_land));
					mDefaultGridAlbumArt = bd.getBitmap();
				}
				drawable = mDefaultGridAlbumArt;
			} finally {
				mAlbumartLock.writeLock().unlock();
			}
			return drawable;
		}
		
		/**
		 * Creates an empty table the first time a category is seen, then returns the one stored in
		 * the outer map.
		 */
		private static ConcurrentHashMap<Integer,Integer[]> getStackedMappingTable(int category) {
			ConcurrentHashMap<Integer,Integer[]> retIndex = sStackedMappingTableMap.get(category);
			if (retIndex == null)
				sStackedMappingTableMap.put(category, new ConcurrentHashMap<Integer,Integer[]>());
			return sStackedMappingTableMap.get(category);
		}
		
		/**
		 * Every table helper first maps the category to its parent type, so subcategories share
		 * one table.
		 */
		private static void putStackedGroupAlbumID(int category, int groupID, int[] albumID) {			
			category = LibraryCategoryInfo.getParentCategoryType(category);
			ConcurrentHashMap<Integer,Integer[]> Table = getStackedMappingTable(category);
			Table.put(groupID, convertInt(albumID));
		}	
		
		private static int[] getStackedAlbumID(int category, int groupID) {
			category = LibraryCategoryInfo.getParentCategoryType(category);
			ConcurrentHashMap<Integer,Integer[]> Table = getStackedMappingTable(category);	
			Integer retID[] = Table.get(groupID);
			if (retID == null)
				return null;
			else 
				return convertInt(retID);
		}	
		
		public static void removeStackedAlbumartCache(int category, int groupID) {
			category = LibraryCategoryInfo.getParentCategoryType(category);
			ConcurrentHashMap<Integer,Integer[]> Table = getStackedMappingTable(category);				
			Table.remove(groupID);
		}	
		
		public static void removeStackedAlbumartCache(int category) {
			category = LibraryCategoryInfo.getParentCategoryType(category);
			ConcurrentHashMap<Integer,Integer[]> Table = getStackedMappingTable(category);				
			Table.clear();
		}
		
		private static ConcurrentHashMap<Integer,Integer> getMappingTable(int category) {
			ConcurrentHashMap<Integer,Integer> retIndex = sMappingTableMap.get(category);
			if (retIndex == null)
				sMappingTableMap.put(category, new ConcurrentHashMap<Integer,Integer>());
			return sMappingTableMap.get(category);
		}
		
		private static void putGroupAlbumID(int category, int groupID, int albumID) {	
			category = LibraryCategoryInfo.getParentCategoryType(category);	
			ConcurrentHashMap<Integer,Integer> Table = getMappingTable(category);
			Table.put(groupID, albumID);
		}	
		
		private static Integer getAlbumID(int category, int groupID) {
			category = LibraryCategoryInfo.getParentCategoryType(category);
			ConcurrentHashMap<Integer,Integer> Table = getMappingTable(category);		
			return Table.get(groupID);
		}	
		
		public static void removeAlbumartCache(int category, int groupID) {
			category = LibraryCategoryInfo.getParentCategoryType(category);
			ConcurrentHashMap<Integer,Integer> Table = getMappingTable(category);				
			Table.remove(groupID);
		}	
		
		public static void removeAlbumartCache(int category) {
			category = LibraryCategoryInfo.getParentCategoryType(category);
			ConcurrentHashMap<Integer,Integer> Table = getMappingTable(category);				
			Table.clear();
		}	

		/**
		 * Records which album covers this group so getAlbumartCache(category, groupID) can find
		 * the image later without knowing the album ID.
		 */
		public static Bitmap getAlbumart(Context context, int category, int groupID, int albumID) {			
			category = LibraryCategoryInfo.getParentCategoryType(category);
			putGroupAlbumID(category, groupID, albumID);
			return getAlbumart(context, albumID, getDefaultAlbumArt(context));
		}

		public static Bitmap getAlbumartCache(int albumID) {
			return getAlbumartCache(albumID, mDefaultGridAlbumArt);
			
		}
		
		/**
		 * With no recorded mapping, an album category uses the group ID itself as the album ID;
		 * other categories give null.
		 */
		public static Bitmap getAlbumartCache(int category, int groupID) {
			category = LibraryCategoryInfo.getParentCategoryType(category);
			Integer albumID = getAlbumID(category, groupID);
			if (albumID == null && category == LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM) {
				 albumID = groupID;
			}
			if (albumID == null)
				return null;
			return getAlbumartCache(albumID.intValue(), mDefaultGridAlbumArt);
		}
		
		/**
		 * Returns whichever recorded albums are still cached; if none are, the single grid
		 * placeholder is returned, which is null until GridAlbumart.getDefaultAlbumArt has run.
		 * Null means no stack has been recorded for this group.
		 */
		public static Bitmap[] getStackedAlbumartCache(int category, int groupID) {
			Bitmap[] ret = null;
			int[] albumID = getStackedAlbumID(category, groupID);
			if (albumID != null) {
				ArrayList<Bitmap> list = new ArrayList<Bitmap>();
				for(int item : albumID) {
					Bitmap b = getAlbumartCache(item, null);
					if (b != null) {
						list.add(b);
					}
				}
				if (list.size() == 0) {
					list.add(mDefaultGridAlbumArt);
				}
				
				ret = list.toArray(new Bitmap[list.size()]);
				list.clear();
				if (ret.length <= 0)
					ret = null;
			}		
			
			return ret;			
		}
		
		/**
		 * Walks the albums in order and keeps at most three covers, skipping albums that decode to
		 * nothing or are marked as having no art (the default passed is null). Only the albums
		 * that produced a cover are recorded, so later cache reads rebuild the same stack. With no
		 * cover found, the placeholder is shown and the first album ID recorded, so albumID must
		 * hold at least one element.
		 */
		public static Bitmap[] getStackedAlbumart(Context context, int category, int groupID, int[] albumID) {
			category = LibraryCategoryInfo.getParentCategoryType(category);
			ArrayList<Bitmap> list = new ArrayList<Bitmap>();
			ArrayList<Integer> albumlist = new ArrayList<Integer>();
			for(int item : albumID) {
				Bitmap b = GridAlbumart.getAlbumart(context, item, null);
				if (b != null) {
					list.add(b);
					albumlist.add(item);
					if (list.size() >= 3)
						break;
				}
			}
			if (list.size() == 0) {
				list.add(MusicAlbumArt.GridAlbumart.getDefaultAlbumArt(context));
				albumlist.add(albumID[0]);
			}
			
			Integer[] newList = albumlist.toArray(new Integer[albumlist.size()]);
			putStackedGroupAlbumID(category, groupID, convertInt(newList));
			Bitmap[] ret = list.toArray(new Bitmap[list.size()]);
			list.clear();
			return ret;
		}
	}	

	/**
	 * Safe-box files share the main cache and no-art set; their keys carry the "safebox_" prefix
	 * so they cannot match numeric album-ID keys.
	 */
	public static class SafeBoxAlbumart {
		
		/**
		 * Empties the whole shared cache and no-art set, including entries of normal albums,
		 * unlike clearCache it does not take the write lock itself.
		 */
		public static void clear() {			
			Wrapper.clear();
			sDefaultAlbumArtAlbumID.clear();			
		}
		
		public static Bitmap get(String key, Bitmap defaultAlbumart) {
			return Wrapper.get(getKey(key), defaultAlbumart);
		}
		
		public static void put(String key, Bitmap value) {
			Wrapper.put(getKey(key), value);
		}
		
		public static void setAsDefaultID(String key) {
			if (!sDefaultAlbumArtAlbumID.containsKey(getKey(key)))
				sDefaultAlbumArtAlbumID.put(getKey(key), getKey(key));
		}
		
		public static void removeDefaultID(String key) {
			sDefaultAlbumArtAlbumID.remove(getKey(key));
		}
		
		public static String getKey(String key) {
			return "safebox_" + key;
		}
		
		/**
		 * Works only when SafeBoxManager.getExt returns non-null for the path, reading the picture
		 * embedded in the file. An unreadable source or a file without an embedded picture gives
		 * null.
		 */
		public static synchronized Bitmap getAlbumart(Context context, String path, int w, int h) {
			Bitmap bm = null;
			MediaMetadataRetriever retr = new MediaMetadataRetriever();
			String uri = SafeBoxManager.getExt(path);
			if(uri != null) {
				try { 
					retr.setDataSource(path); 
				} catch (Exception e) { 
					MLog.w("path:" + path);
					e.printStackTrace(); 
					return bm; 
				}
				byte[] art = retr.getEmbeddedPicture();
				if (art != null) {
					int inSampleSize = 1;
					
					BitmapFactory.Options bitmapOptionsCache = new BitmapFactory.Options();	
					bitmapOptionsCache.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmapOptionsCache.inDither = false;
					
					// A bounds-only pass reads the picture's size without allocating pixels, so
					// the sample size can be chosen before the real decode.
					bitmapOptionsCache.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(art, 0, art.length, bitmapOptionsCache);
					if (bitmapOptionsCache.outWidth > 0 && bitmapOptionsCache.outHeight > 0) {
						// The sample size doubles while both halved dimensions stay above the
						// target. Example: a 1000x1000 picture with w = h = 150 starts at 500,
						// halves to 250 (size 2) and to 125 (size 4), then stops, giving a 250x250
						// bitmap.
						int tmpWidth = bitmapOptionsCache.outWidth >> 1;
						int tmpHeight = bitmapOptionsCache.outHeight >> 1;
						
						while((tmpWidth > w)&&(tmpHeight > h)) {
							tmpWidth >>=  1;
							tmpHeight >>= 1;
							inSampleSize <<= 1;
						}
					}					
					bitmapOptionsCache.inPurgeable = true;
					bitmapOptionsCache.inSampleSize = inSampleSize;
					bitmapOptionsCache.inJustDecodeBounds = false;
					bm = BitmapFactory.decodeByteArray(art, 0, art.length, bitmapOptionsCache);
					try {
						retr.release();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bm;
		}
	}
	
	/**
	 * 200 pixels when the LCD factor is 2, otherwise 150; width and height are always equal.
	 */
	public static int getDefaultWidth() {
		return (Global.getLCDFactor() == 2 ? 200:150);
	}

	public static int getDefaultHeight() {
		return (Global.getLCDFactor() == 2 ? 200:150);
	}

	/**
	 * Removes the media store's album-art row when its recorded file no longer exists, so the next
	 * open of the URI does not point at a missing file. Rows with an empty path or an existing
	 * file are left alone.
	 */
	public static synchronized void deleteInvalidAlbumartPath(Context context,
			long album_id) {
		ContentResolver res = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
		String albumartPath = null;
		File file = null;
		Cursor albumCursor = null;
		if (res != null) {
			try {
				albumCursor = res.query(uri, null, null, null, null);
				if (albumCursor != null && albumCursor.moveToFirst()) {
					int colindex = albumCursor
							.getColumnIndex("_data");
					albumartPath = albumCursor.getString(colindex);
					if (!TextUtils.isEmpty(albumartPath)) {
						file = new File(albumartPath);
						if (file != null) {
							if (!file.exists()) {
								MLog.e(TAG, "albumart path:" + albumartPath
										+ " is invalid location");
								res.delete(uri, null, null);
							}
						}
					}
				}
			} finally {
				if (albumCursor != null) {
					albumCursor.close();
					albumCursor = null;
				}
			}

		}
	}

	/**
	 * Deletes the album-art file behind the row, drops the album from the cache and reopens the
	 * URI, returning the new descriptor or null if it cannot be opened or is empty. When the row
	 * has a non-empty path the passed descriptor is closed here, so the caller must use the
	 * returned one; otherwise null is returned and the passed descriptor is untouched.
	 */
	public static synchronized ParcelFileDescriptor deleteInvalidAlbumartFile(
			Context context, ParcelFileDescriptor fd, long album_id) {
		ParcelFileDescriptor result = null;
		ContentResolver res = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
		String albumartPath = null;
		File file = null;
		Cursor albumCursor = null;
		if (res != null) {
			try {
				albumCursor = res.query(uri, null, null, null, null);
				if (albumCursor != null && albumCursor.moveToFirst()) {
					int colindex = albumCursor
							.getColumnIndex("_data");
					albumartPath = albumCursor.getString(colindex);
					if (!TextUtils.isEmpty(albumartPath)) {
						MLog.e(TAG, "data:" + albumartPath);
						file = new File(albumartPath);
						if (file != null && file.exists()) {
							boolean bRet = file.delete();
							MLog.e(TAG, "delete:" + bRet);
							clearCache(album_id);
						}

						if (fd != null)
							try {
								fd.close();
							} catch (IOException e) {
								e.printStackTrace();
							}

						result = res.openFileDescriptor(uri, "r");
						if (result == null
								|| result.getStatSize() == 0) {
							MLog.e(TAG, "Wrong Albumart skip");
							result = null;
						}
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception eException) {
				eException.printStackTrace();
			} finally {
				if (albumCursor != null) {
					albumCursor.close();
					albumCursor = null;
				}
			}
		}
		return result;
	}

	/**
	 * Decodes the album's media-store cover near w by h pixels. Any failure returns null: a
	 * missing file, a tiny file that could not be replaced, or running out of memory.
	 */
	public static synchronized Bitmap getArtworkQuick(Context context,
			long album_id, int w, int h) {			
		ParcelFileDescriptor fd = null;
		if (album_id > -1) {
			// the target width is one pixel narrower than requested
			int width = w - 1;
			ContentResolver res = context.getContentResolver();
			Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
			if (uri != null) {
				if (res != null) {
					Bitmap bm = null;
					Bitmap sk = null;
					try {				
						fd = res.openFileDescriptor(uri, "r");
						// A file of 10 bytes or less cannot hold a usable image, so the file is
						// deleted and the URI reopened before decoding.
						if (fd == null || fd.getStatSize() <= 10) {
							MLog.e(TAG, "Invalid Albumart Cache File "
											+ "if Size under 100 byte size:"
											+ ((fd == null) ? 0 : fd
													.getStatSize()));
							fd = deleteInvalidAlbumartFile(context, fd, album_id);
							if (fd == null) {
								return null;
							}	
						}

						int sampleSize = 1;	
						BitmapFactory.Options bitmapOptionsCache = new BitmapFactory.Options();	
						bitmapOptionsCache.inPreferredConfig = Bitmap.Config.RGB_565;
						bitmapOptionsCache.inDither = false;
						bitmapOptionsCache.inJustDecodeBounds = true;							

						BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, bitmapOptionsCache);					
						if (bitmapOptionsCache.outWidth > 0 && bitmapOptionsCache.outHeight > 0) {
							// Same halving rule as the safe-box decoder, against width = w - 1.
							// Example: 1000x1000 art with w = h = 200 gives width 199; 500 and 250
							// both exceed the target, so the sample size becomes 4 and the decode
							// is 250x250.
							int tmpWidth = bitmapOptionsCache.outWidth >> 1;
							int tmpHeight = bitmapOptionsCache.outHeight >> 1;

							while((tmpWidth > width)&&(tmpHeight > h)) {
								tmpWidth >>=  1;
								tmpHeight >>= 1;
								sampleSize <<= 1;
							}
						}				
						bitmapOptionsCache.inPurgeable = true;
						bitmapOptionsCache.inSampleSize = sampleSize;
						bitmapOptionsCache.inJustDecodeBounds = false;
						bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, bitmapOptionsCache);

						// After the real decode, outWidth and outHeight hold the sampled bitmap's
						// size. A bitmap reaching the target in either dimension is scaled to
						// exactly width by h, so the 250x250 example becomes 199x200; smaller art
						// is returned at its own size and never enlarged.
						if (bm != null
								&& (bitmapOptionsCache.outWidth >= width || bitmapOptionsCache.outHeight >= h)) {
							if (bitmapOptionsCache.outWidth != width || bitmapOptionsCache.outHeight != h) {
								sk = Bitmap.createScaledBitmap(bm, width, h, true);
								// createScaledBitmap can return the same object, which must not be
								// recycled.
								if (sk != bm)				
									bm.recycle();											
								bm = sk;
							}
						}
						return bm;
					} catch (OutOfMemoryError eOOM) {
						eOOM.printStackTrace();											
						MusicLibraryUtils.display_free_memory(context);
						if (bm != null)
							bm.recycle();
						if (sk != null)
							sk.recycle();
						if (Runtime.getRuntime() != null)
							Runtime.getRuntime().gc();
					} catch (FileNotFoundException ffex) {
						MLog.v(TAG, "album id(" + album_id
								+ ") has no albumart exception:"
								+ ffex.toString());
					} catch (Exception eException) {					
						MLog.v(TAG, "album id(" + album_id
								+ ") has no albumart exception:"
								+ eException.toString());
						deleteInvalidAlbumartPath(context, album_id);
					} finally {
						// Closes the descriptor actually used, which may be the one reopened by
						// deleteInvalidAlbumartFile.
						if (fd != null)
							try {
								fd.close();
							} catch (IOException e) {
								MLog.e(TAG, "IOException:" + e.toString());
							}
					}
				}
			}
			MLog.v(TAG, "albumart=null");
		}
		return null;
	}

	/**
	 * Maps a song to its album's artwork URI through the song's album ID, then opens and closes a
	 * stream to confirm the image exists. Null is returned for an unknown song or an album without
	 * artwork.
	 */
	public static Uri convertSongIDToAlbumartURI(Context context, long songid) {
		Uri albumartUri = null;
		Cursor mCursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.ALBUM_ID },
				MediaStore.Audio.Media._ID + "=" + songid, null,
				MediaStore.Audio.Media.TITLE);
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				albumartUri = ContentUris.withAppendedId(sArtworkUri,
						mCursor.getLong(0));

			}
			mCursor.close();
			mCursor = null;
		}
		if (albumartUri != null) {
			InputStream istr = null;
			try {
				istr = context.getContentResolver().openInputStream(albumartUri);
				if (istr == null) {
					albumartUri = null;
				}
			} catch (FileNotFoundException e) {
				albumartUri = null;
			} finally {
				if (istr != null) {
					try {
						istr.close();
					} catch (IOException e) {
						MLog.e(TAG, "IOException:" + e.toString());
					}
				}
			}
		}
		return albumartUri;
	}	
}
