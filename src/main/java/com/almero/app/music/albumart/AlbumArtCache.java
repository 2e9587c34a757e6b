/*
 * Keeps decoded album-art bitmaps in memory so they need not be loaded again. Normal-size art goes
 * into a byte-bounded LRU cache keyed by type, size and album id. Large art and blurred art each
 * keep only the most recent bitmap in a single slot. Default placeholder art is decoded from
 * resources once per colour slot and reused. A shared read/write lock guards the LRU cache and the
 * large slot, and a separate map links artist ids to album ids.
 */
package com.almero.app.music.albumart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.utils.MLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AlbumArtCache {
	private static final String TAG = "AlbumArtCache";

	/**
	 * Normal-size put, get and remove calls, and large-slot put and get calls, take this lock.
	 * putBlur does not take it, but getBlur takes the write lock.
	 */
	public static final ReentrantReadWriteLock sAlbumArtLock = new ReentrantReadWriteLock();
	public enum Type {
		U_BOX, LOCAL
	}
	public enum Size {
		NORMAL, LARGE
	}

	/**
	 * The cache is bounded in bytes, not entries, because sizeOf returns each bitmap's byte count.
	 */
	static final int MAX_CACHE_SIZE = ModelInfo.getMaxCacheSize();
	
	/**
	 * Maps an artist id to one album id; a later put for the same artist replaces the earlier
	 * value.
	 */
	static ConcurrentHashMap<Long, Long> sArtistAlbumTable = new ConcurrentHashMap<Long, Long>();
 	
	static BitmapClass sAlbumArtClass = new BitmapClass();
	
	private static LruCache<String, Bitmap> sAlbumArtCache = new LruCache<String, Bitmap>(MAX_CACHE_SIZE) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}

		@Override
		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			if (evicted) {
				// The total is puts minus evictions, so explicit removals are not subtracted.
				MLog.debugD(TAG, "evicted totalCount:" + (putCount() - evictionCount())  
						+ " key:" + key 
						+ " old size:" + (oldValue.getByteCount()/1024) + "k"
						+ " new size:" + ((newValue != null)? (newValue.getByteCount()/1024) : 0) + "k");		
			} else {
				MLog.debugD(TAG, "removed totalCount:" + (putCount() - evictionCount())  
						+ " key:" + key 
						+ " old size:" + (oldValue.getByteCount()/1024) + "k"
						+ " new size:" + ((newValue != null)? (newValue.getByteCount()/1024) : 0) + "k");		
			}
			super.entryRemoved(evicted, key, oldValue, newValue);
		}		
	};

	// Holds the single most recent large and blurred bitmaps plus the default album art images.
	static class BitmapClass {
		String largeKey = "";
		Bitmap largeBmp = null;
		String blurKey = "";
		Bitmap blurBmp = null;
		

		final int[] defaultSmallResID;
		final int[] defaultLargeResID; 				 
		Bitmap defaultLargeBmp[];
	    Bitmap defaultSmallBmp[];
	    
	    BitmapClass() {
	    	defaultSmallResID = new int[4];
			defaultSmallResID[0] = R.drawable.album_default_img_bg_small_01;
			defaultSmallResID[1] = R.drawable.album_default_img_bg_small_02;
			defaultSmallResID[2] = R.drawable.album_default_img_bg_small_03;
			defaultSmallResID[3] = R.drawable.album_default_img_bg_small_04;
			
			defaultLargeResID = new int[4];
			defaultLargeResID[0] = R.drawable.album_default_img_bg_01;
			defaultLargeResID[1] = R.drawable.album_default_img_bg_02;
			defaultLargeResID[2] = R.drawable.album_default_img_bg_03;
			defaultLargeResID[3] = R.drawable.album_default_img_bg_04;
			
			defaultLargeBmp = new Bitmap[defaultLargeResID.length];
			defaultSmallBmp = new Bitmap[defaultSmallResID.length];
	    }
	    
	    /**
	     * Picks one of four colours from the album id, e.g. id 6 gives 6 % 4 = 2. The id is cast
	     * to int before the modulo, so a negative result such as -3 falls back to slot 0. Each
	     * slot is decoded once and then reused, and synchronized stops two threads filling the
	     * same slot at once.
	     */
	    synchronized Bitmap getDefaultBitmap(Context context, Size _size, long albumId) {
	    	int colorIndex = ((int)albumId % defaultSmallResID.length); 
			if(colorIndex < 0) colorIndex = 0;
			Bitmap bmp = null;
			
			if(_size == Size.NORMAL) {
				if(defaultSmallBmp[colorIndex] == null) {
					BitmapDrawable bm = (BitmapDrawable)context.getResources().getDrawable(defaultSmallResID[colorIndex], null);
					if(bm != null) {
						defaultSmallBmp[colorIndex] = bm.getBitmap();
					}
				}
				bmp = defaultSmallBmp[colorIndex];
			} else {
				if(defaultLargeBmp[colorIndex] == null) {
					BitmapDrawable bm = (BitmapDrawable)context.getResources().getDrawable(defaultLargeResID[colorIndex], null);
					if(bm != null) {
						defaultLargeBmp[colorIndex] = bm.getBitmap();
					}
				}
				bmp = defaultLargeBmp[colorIndex];
			}
			return bmp;
	    }
		
		Bitmap getLargeBitmap(String key)
		{
			// Only the one stored key matches. After clear() the stored key is null, and
			// equals(null) is false, so any lookup misses.
			if(key == null || !key.equals(largeKey))
				return null;
			
			return largeBmp;
		}
		
		void putLargeBitmap(String key, Bitmap bitmap)
		{
			largeKey = key;
			largeBmp = bitmap;
		}

		Bitmap getBlurBitmap(String key)
		{
			if(key == null || !key.equals(blurKey))
				return null;
			
			return blurBmp;
		}
		
		void putBlurBitmap(String key, Bitmap bitmap)
		{
			blurKey = key;
			blurBmp = bitmap;
		}
		
		/**
		 * Resets both the large and the blur slot. Default bitmaps are kept.
		 */
		void clear() {
            MLog.debugD(TAG, "clear()");
			blurKey = null;
			blurBmp = null;
			largeBmp = null;
			largeKey = null;            
		}
	}

	static Bitmap getDefaultBitmap(Context context, Size _size, long albumId) {
		return sAlbumArtClass.getDefaultBitmap(context, _size, albumId);
	}

	public static Bitmap getDefaultBitmap(Context context, long albumId) {
		return getDefaultBitmap(context, Size.NORMAL, albumId);
	}
	
	/**
	 * Returns -1 when no album was recorded for the artist.
	 */
	public static long getAlbumIdWithArtistId(long artistId) {
		Long value = sArtistAlbumTable.get(artistId);
		return (value == null)? -1 : value.longValue();
	}
	
	public static void putAlbumIdWithArtistId(long artistId, long albumId) {
		sArtistAlbumTable.put(artistId, albumId);
	}

	/**
	 * Concatenates the parts with no separator, e.g. LOCAL, NORMAL, 42 gives "LOCALNORMAL42".
	 */
	private static String makeKey(Type _type, Size _size, long albumId) {
		return _type.toString() + _size.toString() + albumId; 
	}
	
	static void put(Type _type, Size _size, long albumId, Bitmap albumArt) {
		// Negative ids and null bitmaps are ignored without taking the lock.
		if(albumId < 0 || albumArt == null) return;
		sAlbumArtLock.writeLock().lock();
			
		String newKey = makeKey(_type, _size, albumId);
		// Storing a LARGE bitmap replaces whatever large bitmap was held before, whatever its
		// album.
		if(_size == Size.LARGE)
		{
			sAlbumArtClass.putLargeBitmap(newKey, albumArt);
		}
		else
		{
			// The explicit remove reports the old entry with a null newValue. Without it,
			// LruCache.put would report the replacement through entryRemoved with the new bitmap.
			sAlbumArtCache.remove(newKey);
			sAlbumArtCache.put(newKey, albumArt);	
		}
		
		sAlbumArtLock.writeLock().unlock();
	}

	static Bitmap get(Type _type, Size _size, long albumId) {
		if(albumId < 0) return null;

		Bitmap bmp = null;
		
		sAlbumArtLock.readLock().lock();
		
		String newKey = makeKey(_type, _size, albumId);
		if(_size == Size.LARGE)
		{
			bmp = sAlbumArtClass.getLargeBitmap(newKey);
		}
		else
		{
			bmp = sAlbumArtCache.get(newKey);
		}

		sAlbumArtLock.readLock().unlock();		
	
		return bmp;
	}

	/**
	 * Blur keys are the bare album id, e.g. "42", and are not made by makeKey. A negative id
	 * passes null, so the lookup always misses.
	 */
	static Bitmap getBlur(long albumId) {
		
		sAlbumArtLock.writeLock().lock();

		Bitmap bmp = null;
		if(albumId < 0)
			bmp = sAlbumArtClass.getBlurBitmap(null);
		else
			bmp = sAlbumArtClass.getBlurBitmap(String.valueOf(albumId));
		
		sAlbumArtLock.writeLock().unlock();
		
		return bmp;
	}

	static void putBlur(long albumId, Bitmap albumArt) {
		sAlbumArtClass.putBlurBitmap(String.valueOf(albumId), albumArt);		
	}

	public static Bitmap get(long albumId) {
		return get(Type.LOCAL, Size.NORMAL, albumId);
	}

	/**
	 * Evicts only the LRU cache. The large and blur slots stay as they are.
	 */
	public static void clear() {
		MLog.debugD(TAG, "clear()");
		sAlbumArtLock.writeLock().lock();
		sAlbumArtCache.evictAll();
		sAlbumArtLock.writeLock().unlock();
	}

	public static void clear(Type _type, Size _size, long albumId) {
		String newKey = makeKey(_type, _size, albumId);
		MLog.debugD(TAG, "clear() key:" + newKey);
		
		sAlbumArtLock.writeLock().lock();
		// A non-NORMAL size clears the whole large and blur slot state, whatever the key.
		if(_size == Size.NORMAL) {
			sAlbumArtCache.remove(newKey);
		}
		else {
			sAlbumArtClass.clear();
		}
		sAlbumArtLock.writeLock().unlock();
	}

	public static void clearAll() {
		AlbumArtCache.clear();
	}

	/**
	 * Returns a fixed pixel width from the LCD factor. For example, LARGE with factor 2 or 3 gives
	 * 1280 and any other factor gives 720. NORMAL gives 150 for factor 0, 250 for factor 2 or 3,
	 * and 100 otherwise.
	 */
	public static int getDefaultWidth(Size _size) {
		int width = 0;
		if(_size == Size.LARGE) {
			switch (ModelInfo.getLCDFactor()) {
			case 2:
			case 3:
				width = 1280;
				break;
			default:
				width = 720;
				break;
			}
		} else {
			switch (ModelInfo.getLCDFactor()) {
			case 0:
				width = 150;
				break;
			case 2:
			case 3:
				width = 250;
				break;
			default:
				width = 100;
				break;
			}
		}
		return width;
	}
	
}
