/*
 * Keeps album-art bitmaps in two byte-budgeted LRU caches: one for BIG and one shared by every
 * other size. Entries are keyed by a string that joins a type prefix, a size prefix and an ID.
 * Side tables record which keys should show a default bitmap, per-category group summaries, and
 * one "most color" int per key. One static read-write lock guards the caches and tables, while
 * four per-size locks guard the one-slot default-bitmap arrays that initAlbumartCache creates and
 * fills on background threads. initAlbumartCache must run before any default-art lookup, since
 * that lookup indexes those arrays.
 */
package com.almero.app.music.list.module.albumart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.util.SparseArray;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.utils.MLog;

import java.util.EnumSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AlbumartCache {
    /**
     * Log tag used by the clear methods when they write to MLog.
     */
    private static final String TAG = "VMusicAlbumartTag";
    
    public static final boolean mDebug = false;
    
    /**
     * The string from toString is the first part of every cache key built by makeKey, so each type
     * keeps its own entries.
     */
    public enum AlbumartType { UBOX, SECRET, LOCAL;
        @Override
        public String toString() {
            String str = "";
            switch(this) {
            case UBOX:		str = "U:"; break;
            case SECRET:	str = "S:"; break;
            case LOCAL:		str = "L:"; break;
            }
            return str;
        }
        
        /**
         * Maps an ordinal back to its constant and is filled once by the static block.
         * fromOrdinal(2) gives LOCAL, and an ordinal with no constant, such as 5, gives null from
         * SparseArray.get.
         */
        private final static SparseArray<AlbumartType> mSparseArrayOrdinal = new SparseArray<AlbumartType>();
        static {
        	for(AlbumartType modeType : EnumSet.allOf(AlbumartType.class)) {
        		mSparseArrayOrdinal.put(modeType.ordinal(), modeType);
        	}
        }
        public static AlbumartType fromOrdinal(int value) {
        	return mSparseArrayOrdinal.get(value);
		}
    }
    
    /**
     * The string from toString is the second part of every cache key. BIG entries live in
     * sAlbumartBigCache and all other sizes in sAlbumartCache.
     */
    public enum AlbumartSize { NORMAL, BIG, MID, ALBUM;
        @Override
        public String toString() {
            String str = "";
            switch(this) {
            case NORMAL:	str = "N:"; break;
            case BIG:		str = "B:"; break;
            case MID:		str = "M"; break;
            case ALBUM:		str = "A:"; break;
        }
        return str;
        }
        
        /**
         * Filled the same way as the type table, so fromOrdinal(1) gives BIG and an unknown
         * ordinal gives null.
         */
        private final static SparseArray<AlbumartSize> mSparseArrayOrdinal = new SparseArray<AlbumartSize>();
        static {
        	for(AlbumartSize modeType : EnumSet.allOf(AlbumartSize.class)) {
        		mSparseArrayOrdinal.put(modeType.ordinal(), modeType);
        	}
        }
        public static AlbumartSize fromOrdinal(int value) {
        	return mSparseArrayOrdinal.get(value);
		}        
    }
    
    static final int          DEFAULT_ALBUMART_COUNT = 1;
    static final int          UBOX_DOWNLOAD_RETRY_COUNT = 3;
    /**
     * Byte budget of the shared cache comes from ModelInfo, while the big cache gets a fixed 8 ×
     * 1024 × 1024 = 8,388,608 bytes.
     */
    static final int          MAX_CACHE_SIZE = ModelInfo.getMaxCacheSize();
    static final int		  MAX_BIG_CACHE_SIZE = 1024 * 1024 * 8;
    
    /**
     * The maps are concurrent on their own, but this lock keeps remove-then-put pairs and clear
     * loops from interleaving with readers. It is public so callers can hold it across several
     * calls.
     */
    public static final ReentrantReadWriteLock sAlbumartLock = new ReentrantReadWriteLock();
    /**
     * Holds keys whose album should show default art; the value is the album key passed to
     * putAsDefault.
     */
    static ConcurrentHashMap<String, String> sDefaultAlbumArtTable = new ConcurrentHashMap<String, String>();
    /**
     * Per parent category, maps a group key to a count and the first album key. getGroup checks it
     * before sAlbumartGroupTable.
     */
    static ConcurrentHashMap<CategoryType, ConcurrentHashMap<String, GroupDefaultAlbumInfo>> sGroupDefaultAlbumArtTable = new ConcurrentHashMap<CategoryType, ConcurrentHashMap<String, GroupDefaultAlbumInfo>>();
    /**
     * Per parent category, maps a group key to its best album ID and member count.
     */
    static ConcurrentHashMap<CategoryType, ConcurrentHashMap<String, AlbumartGroup>> sAlbumartGroupTable = new ConcurrentHashMap<CategoryType, ConcurrentHashMap<String, AlbumartGroup>>();
    static ConcurrentHashMap<String, AlbumartMostColorResult> sAlbumartMostColorMap = new ConcurrentHashMap<String, AlbumartCache.AlbumartMostColorResult>();
    /**
     * Emptied by clear().
     */
    static ConcurrentHashMap<String, Integer> sUBoxDonwloadRetryTable = new ConcurrentHashMap<String, Integer>();
    
    /**
     * Loaded straight from resources; getDefaultAlbumart(size, key) returns these while the
     * default arrays are still loading. _b starts null and is loaded only on request.
     */
    private static Bitmap sPrepareAlbumArt_n = null;
    private static Bitmap sPrepareAlbumArt_b = null;
    private static Bitmap sPrepareAlbumArt_a = null;
    private static Bitmap sPrepareAlbumArt_m = null;
    /**
     * One-slot arrays created in initAlbumartCache; slot 0 is the only one used, because
     * getDefaultAlbumIndex returns 0.
     */
    private static Bitmap[] sDefaultAlbumArt = null;
    private static Bitmap[] sBigDefaultAlbumArt = null;
    private static Bitmap[] sAlbumDefaultAlbumArt = null;
    private static Bitmap[] sMidDefaultAlbumArt = null;
    
    /**
     * Each lock is write-held while its array slot is assigned. getDefaultAlbumart(size, key)
     * checks isWriteLocked to decide whether to fall back to the prepared bitmaps.
     */
    static ReentrantReadWriteLock mLoadAlbumartLockBig = new ReentrantReadWriteLock();
    static ReentrantReadWriteLock mLoadAlbumartLockNormal = new ReentrantReadWriteLock();
    static ReentrantReadWriteLock mLoadAlbumartLockAlbum = new ReentrantReadWriteLock();
    static ReentrantReadWriteLock mLoadAlbumartLockMid = new ReentrantReadWriteLock();
    /**
     * sizeOf returns bytes, so the capacity is a byte budget and least recently used entries are
     * evicted once the total passes it. For example, a 100×100 ARGB_8888 bitmap costs 40,000
     * bytes.
     */
    private static LruCache<String, Bitmap> sAlbumartCache = 
            new LruCache<String, Bitmap>(MAX_CACHE_SIZE) {

                @Override
                protected int sizeOf(String key, Bitmap value) {
                	Bitmap bitmap = value; 
                    return bitmap.getByteCount(); 
                }

                @Override
                protected void entryRemoved(boolean evicted,
                                            String key,
                                            Bitmap oldValue,
                                            Bitmap newValue) {
                    // Only calls the base no-op, so evicted bitmaps are dropped from the cache but
                    // not recycled.
                    super.entryRemoved(evicted, key, oldValue, newValue);
                }
                
            };

    /**
     * BIG bitmaps have their own budget, so they evict only each other and never push small
     * thumbnails out.
     */
    private static LruCache<String, Bitmap> sAlbumartBigCache = 
            new LruCache<String, Bitmap>(MAX_BIG_CACHE_SIZE) {

                @Override
                protected int sizeOf(String key, Bitmap value) {
                	Bitmap bitmap = value; 
                    return bitmap.getByteCount(); 
                }

                @Override
                protected void entryRemoved(boolean evicted,
                                            String key,
                                            Bitmap oldValue,
                                            Bitmap newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                }
                
            };
    
    
	/**
	 * Value in sGroupDefaultAlbumArtTable: getGroup returns count copies of the default bitmap
	 * chosen with firstAlbumKey.
	 */
	static class GroupDefaultAlbumInfo {
		public int    count;
		public String firstAlbumKey;
		public GroupDefaultAlbumInfo(int count, String firstAlbumKey) {
			this.count = count;
			this.firstAlbumKey = firstAlbumKey;
		}
	}
    
	/**
	 * Every slot of albumarts refers to the same bitmap. A count of 3 gives three references to
	 * one bitmap, 0 gives an empty array, and a negative count throws NegativeArraySizeException.
	 */
	public static class AlbumartCacheResult {
		public int count;
		public Bitmap[] albumarts;
		public AlbumartCacheResult(int count, Bitmap albumart) {
			this.count = count;
			this.albumarts = new Bitmap[count];
			for(int i=0; i<count; i++) this.albumarts[i] = albumart;
		}
	}
	
	public static class AlbumartMostColorResult {
		public int mostColor;
		public AlbumartMostColorResult(int mostColor) {
			this.mostColor = mostColor;
		}
	}

	/**
	 * Value in sAlbumartGroupTable: getGroup looks up bestAlbumID in the caches and reports count
	 * alongside the bitmap.
	 */
	public static class AlbumartGroup {
		String groupID;
		String bestAlbumID;
		int count;
		public AlbumartGroup(String groupID, String bestAlbumID, int count) {
			this.groupID = groupID;
			this.bestAlbumID = bestAlbumID;
			this.count = count;
		}

	}
	
	/**
	 * Does its work only while sPrepareAlbumArt_n is still null. It clears all caches and tables,
	 * creates the four arrays, and loads three prepared bitmaps on the calling thread. It then
	 * starts threads for the normal, album and mid arrays. The big array is not filled here, so it
	 * is filled only by getDefaultAlbumart(Context, ...).
	 */
	public static void initAlbumartCache(Context context) {
        if(sPrepareAlbumArt_n == null) {
            clearAll();
            sDefaultAlbumArt = new Bitmap[1];
            sBigDefaultAlbumArt = new Bitmap[1];
            sAlbumDefaultAlbumArt = new Bitmap[1];
            sMidDefaultAlbumArt = new Bitmap[1];
            BitmapDrawable bd_n = (BitmapDrawable) context.getResources().getDrawable(R.drawable.music_ic_thumbnail_small);
            sPrepareAlbumArt_n = bd_n.getBitmap();
            
            BitmapDrawable bd_a = (BitmapDrawable) context.getResources().getDrawable(R.drawable.music_ic_thumbnail_album);
            sPrepareAlbumArt_a = bd_a.getBitmap();
        	BitmapDrawable bd_m = (BitmapDrawable) context.getResources().getDrawable(R.drawable.music_ic_thumbnail_mid);
            sPrepareAlbumArt_m = bd_m.getBitmap();
            Runnable rn = new loadDefualtAlbumartNormal(context);
            Thread tn = new Thread(rn, "load normal albumart");
            
            Runnable ra = new loadDefaultAlbumartAlbum(context);
            Thread ta = new Thread(ra, "load album albumart");
            
            Runnable rd = new loadDefaultAlbumartMid(context);
            Thread td = new Thread(rd, "load mid albumart");
            
            // If starting a thread throws NullPointerException, the runnable runs on the calling
            // thread instead, so its slot is still filled.
            try { 
                tn.start(); 
            } catch(NullPointerException e) {
            	rn.run();
            }
            try { 
                ta.start(); 
            } catch(NullPointerException e) {
            	ra.run();
            }
            try { 
                td.start(); 
            } catch(NullPointerException e) {
            	rd.run();
            }
        }
	}
	
    /**
     * A size that is not NORMAL, ALBUM or MID, including null, takes the BIG branch. That bitmap
     * is loaded on first request under the big write lock; with a null context, whatever is stored
     * is returned, which may be null.
     */
    public static Bitmap getPrepareAlbumart(Context context, AlbumartSize size) {
    	if(size == AlbumartSize.NORMAL) 
    		return sPrepareAlbumArt_n;
    	else if(size == AlbumartSize.ALBUM) {
    		return sPrepareAlbumArt_a;
    	} else if(size == AlbumartSize.MID){
    		return sPrepareAlbumArt_m;
    	} else {
    		if(sPrepareAlbumArt_b == null && context != null) {
    			BitmapDrawable bd_b = (BitmapDrawable) context.getResources().getDrawable(R.drawable.music_ic_thumbnail_big);
    			mLoadAlbumartLockBig.writeLock().lock();
    			sPrepareAlbumArt_b = bd_b.getBitmap();
    			mLoadAlbumartLockBig.writeLock().unlock();
    		}
    		return sPrepareAlbumArt_b;
    	}
    }
    /**
     * Same choice with no loading, so BIG or null returns sPrepareAlbumArt_b, which stays null
     * until the context overload has run.
     */
    public static Bitmap getPrepareAlbumart(AlbumartSize size) {
    	return (size == AlbumartSize.NORMAL) ? sPrepareAlbumArt_n : 
    		(size == AlbumartSize.ALBUM) ? sPrepareAlbumArt_a : (size == AlbumartSize.MID)? sPrepareAlbumArt_m : sPrepareAlbumArt_b;
    }

    /**
     * Returns 0 for every key, so only slot 0 of each one-slot array is ever read or written.
     */
    public static int getDefaultAlbumIndex(String szKey) {
        return 0;
    }
    
    /**
     * Fills the slot for the requested size from resources if it is empty, under that size's write
     * lock, then returns it. A null size takes the normal branch. An empty slot needs a non-null
     * context.
     */
    public static Bitmap getDefaultAlbumart(Context context, AlbumartSize size, String szKey) {
        
        Bitmap result;
        int nIndex = getDefaultAlbumIndex(szKey);
        int resId = 0;
                
        if(size != null && size.equals(AlbumartSize.BIG)) {
        	if(sBigDefaultAlbumArt[nIndex] == null) {
            	// nIndex is always 0 here, so resId is always set and the later cases are never
            	// reached.
            	switch(nIndex) {
            	case 0:
            	case 1:
            	case 2:
            		resId = R.drawable.music_ic_thumbnail_big; break;
            	default:
            		break;
            	}
            	
            	BitmapDrawable bd_b = (BitmapDrawable) context.getResources().getDrawable(resId);
            	mLoadAlbumartLockBig.writeLock().lock();
        		sBigDefaultAlbumArt[nIndex] = bd_b.getBitmap();
        		mLoadAlbumartLockBig.writeLock().unlock();
        	}
        	result = sBigDefaultAlbumArt[nIndex];
        } else if(size != null && size.equals(AlbumartSize.ALBUM)) {
        	if(sAlbumDefaultAlbumArt[nIndex] == null) {
            	switch(nIndex) {
            	case 0:
            	case 1:
            	case 2:
            		resId = R.drawable.music_ic_thumbnail_album; break;
            	default:
            		break;
            	}
            	BitmapDrawable bd_a = (BitmapDrawable) context.getResources().getDrawable(resId);
            	mLoadAlbumartLockAlbum.writeLock().lock();
            	sAlbumDefaultAlbumArt[nIndex] = bd_a.getBitmap();
            	mLoadAlbumartLockAlbum.writeLock().unlock();
        	}
        	result = sAlbumDefaultAlbumArt[nIndex];
        } else if(size != null && size.equals(AlbumartSize.MID)){
        	if(sMidDefaultAlbumArt[nIndex] == null) {
            	switch(nIndex) {
            	case 0:
            	case 1:
            	case 2:
            		resId = R.drawable.music_ic_thumbnail_mid; break;
            	default:
            		break;
            	}
            	BitmapDrawable bd_a = (BitmapDrawable) context.getResources().getDrawable(resId);
            	mLoadAlbumartLockMid.writeLock().lock();
            	sMidDefaultAlbumArt[nIndex] = bd_a.getBitmap();
            	mLoadAlbumartLockMid.writeLock().unlock();
        	}
        	result = sMidDefaultAlbumArt[nIndex];
        } else {
            if(sDefaultAlbumArt[nIndex] == null) {
            	switch(nIndex) {
            	case 0:
            	case 1:
            	case 2:
            		resId = R.drawable.music_ic_thumbnail_small; break;
            	default:
            		break;
            	}
            	BitmapDrawable bd_n = (BitmapDrawable) context.getResources().getDrawable(resId);
            	mLoadAlbumartLockNormal.writeLock().lock();
        		sDefaultAlbumArt[nIndex] = bd_n.getBitmap();
        		mLoadAlbumartLockNormal.writeLock().unlock();
        	}
		    result = sDefaultAlbumArt[nIndex];
        }
        
        return result;
    }
    /**
     * Never touches resources, so get and getGroup can call it without a context. It returns a
     * prepared bitmap while any loader holds its write lock or an array is missing. For BIG, slot
     * 0 stays null until the context overload loads it, so null can come back.
     */
    public static Bitmap getDefaultAlbumart(AlbumartSize size, String szKey) {
    	Bitmap result;
    	// While the default bitmaps are still loading, fall back to the prepared ones
    	if( mLoadAlbumartLockNormal.isWriteLocked() || mLoadAlbumartLockBig.isWriteLocked() || mLoadAlbumartLockAlbum.isWriteLocked() || mLoadAlbumartLockMid.isWriteLocked()) {
    		result = getPrepareAlbumart(size);
    	} else if(sDefaultAlbumArt == null || sAlbumDefaultAlbumArt == null || sMidDefaultAlbumArt == null) {
    		result = getPrepareAlbumart(size);
    	} else {
            // Takes all four read locks in a fixed order and releases them in finally, so no
            // loader can assign a slot while it is being read.
            mLoadAlbumartLockBig.readLock().lock();
            mLoadAlbumartLockNormal.readLock().lock();
            mLoadAlbumartLockAlbum.readLock().lock();
	        mLoadAlbumartLockMid.readLock().lock();
	        try {
		        int nIndex = getDefaultAlbumIndex(szKey);
                
		        if(size != null && size.equals(AlbumartSize.BIG)) {
		        	return sBigDefaultAlbumArt[nIndex];
		        } else if(size != null && size.equals(AlbumartSize.ALBUM)) {
		        	return sAlbumDefaultAlbumArt[nIndex];
		        } else if(size != null && size.equals(AlbumartSize.MID)){
		        	return sMidDefaultAlbumArt[nIndex];
		        } else {
		        	// A null size or NORMAL both end here; result is assigned only in the two
		        	// fallback branches above.
		        	return sDefaultAlbumArt[nIndex];
		        }
	        } finally {
            	mLoadAlbumartLockBig.readLock().unlock();
            	mLoadAlbumartLockNormal.readLock().unlock();
            	mLoadAlbumartLockAlbum.readLock().unlock();
    	        mLoadAlbumartLockMid.readLock().unlock();
	        }
    	}
    	return result;
    }

    
    

	/**
	 * Holds the normal write lock for the whole load, so readers see the prepared bitmap until
	 * slot 0 is set. The array must already exist, which initAlbumartCache ensures before starting
	 * the thread.
	 */
	static class loadDefualtAlbumartNormal implements Runnable { 
		Context mContext;
		long mSec = 0;
        public loadDefualtAlbumartNormal(Context context) {
        	this.mContext = context; 
        } 
        public void run() {
        	mLoadAlbumartLockNormal.writeLock().lock();
        	BitmapDrawable bd_n = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.music_ic_thumbnail_small);
			sDefaultAlbumArt[0] = bd_n.getBitmap();
			mLoadAlbumartLockNormal.writeLock().unlock();
        }
    }
	
	/**
	 * Same pattern for the big array and its lock, writing slot 0.
	 */
	static class loadDefualtAlbumartBig implements Runnable { 
		Context mContext;
		long mSec = 0;
        public loadDefualtAlbumartBig(Context context) {
        	this.mContext = context; 
        } 
        public void run() {
        	mLoadAlbumartLockBig.writeLock().lock();
        	BitmapDrawable bd_b = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.music_ic_thumbnail_big);
			sBigDefaultAlbumArt[0] = bd_b.getBitmap();
			mLoadAlbumartLockBig.writeLock().unlock();

        }
    }
	
	/**
	 * Same pattern for the album array, started as a thread by initAlbumartCache.
	 */
	static class loadDefaultAlbumartAlbum implements Runnable { 
		Context mContext;
		long mSec = 0;
        public loadDefaultAlbumartAlbum(Context context) { 
            this.mContext = context; 
        } 
        public void run() {
        	mLoadAlbumartLockAlbum.writeLock().lock();
        	BitmapDrawable bd_a = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.music_ic_thumbnail_album);
			sAlbumDefaultAlbumArt[0] = bd_a.getBitmap();
			mLoadAlbumartLockAlbum.writeLock().unlock();
        }
    }
	
	/**
	 * Same pattern for the mid array, started as a thread by initAlbumartCache.
	 */
	static class loadDefaultAlbumartMid implements Runnable { 
		Context mContext;
		long mSec = 0;
        public loadDefaultAlbumartMid(Context context) { 
            this.mContext = context; 
        } 
        public void run() {
        	mLoadAlbumartLockMid.writeLock().lock();
        	BitmapDrawable bd_m = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.music_ic_thumbnail_mid);
			sMidDefaultAlbumArt[0] = bd_m.getBitmap();
			mLoadAlbumartLockMid.writeLock().unlock();
        }
    }
    
    /**
     * Replaces the record under the group key in the table of the category's parent. getGroup then
     * returns count copies of the default bitmap instead of consulting sAlbumartGroupTable.
     */
    static void putAsGroupDefault(CategoryType category, AlbumartType type, AlbumartSize size, String projection, int count, String firstAlbumKey) {
        sAlbumartLock.writeLock().lock();
        String key = makeKey(type, size, projection);
        getGroupDefaultAlbumartTable(category).remove(key);
        getGroupDefaultAlbumartTable(category).put(key, new GroupDefaultAlbumInfo(count, firstAlbumKey));
        sAlbumartLock.writeLock().unlock();
    }

    /**
     * After this call, get and hasCache with includeDefault set treat the key as having default
     * art, even if no bitmap is cached.
     */
    static void putAsDefault(AlbumartType type, AlbumartSize size, String albumKey) {
        sAlbumartLock.writeLock().lock();
        try {
            String key = makeKey(type, size, albumKey);
            sDefaultAlbumArtTable.remove(key);
            sDefaultAlbumArtTable.put(key, albumKey);
        } finally {
            sAlbumartLock.writeLock().unlock();
        }
    }

    /**
     * Replaces any stored color for the key built from type, size and key, so the latest call
     * wins.
     */
    public static void putMostColor(AlbumartType type, AlbumartSize size, String key, int mostColor) {
    	sAlbumartLock.writeLock().lock();
    	String newKey = makeKey(type, size, key);
    	AlbumartMostColorResult ramc = new AlbumartMostColorResult(mostColor);
		if(sAlbumartMostColorMap.containsKey(newKey)) {
			sAlbumartMostColorMap.remove(newKey);
		}
		sAlbumartMostColorMap.put(newKey, ramc);
    	sAlbumartLock.writeLock().unlock();
    }

    /**
     * Does nothing if projection or bestAlbumID is null. Otherwise it stores the best album's
     * bitmap and then the group record, both under the write lock. Because the lock is reentrant,
     * the nested lock in put does not block.
     */
    static void putGroup(CategoryType category, AlbumartType type, AlbumartSize size, String projection, String bestAlbumID, Bitmap albumArt, int count) {
        if(projection != null && bestAlbumID != null) {
            sAlbumartLock.writeLock().lock();
            String key = makeKey(type, size, projection);
            put(type, size, bestAlbumID, albumArt);
            getAlbumartGroupTable(category).remove(key);
            getAlbumartGroupTable(category).put(key, new AlbumartGroup(projection, bestAlbumID, count));
            sAlbumartLock.writeLock().unlock();
        }
    }
    
    /**
     * A null ID stores nothing. BIG goes to the big cache and every other size to the shared one,
     * and replacing an entry moves it to most recently used.
     */
    static void put(AlbumartType type, AlbumartSize size, String albumartID, Bitmap albumart) {
        sAlbumartLock.writeLock().lock();
        if(albumartID != null) {
        	String newKey = makeKey(type, size, albumartID);
        	if(size == AlbumartSize.BIG) {
        		sAlbumartBigCache.remove(newKey);
        		sAlbumartBigCache.put(newKey, albumart);
        	} else {
        		sAlbumartCache.remove(newKey);
        		sAlbumartCache.put(newKey, albumart); 
        	}
        }
        sAlbumartLock.writeLock().unlock();
    }
    
    /**
     * LOCAL, NORMAL and "42" give "L:N:42". A null type or size throws NullPointerException, and a
     * null ID becomes the text "null".
     */
    static String makeKey(AlbumartType type, AlbumartSize size, String albumartID) {
        return type.toString() + size.toString() + albumartID;
    }
    
    /**
     * With includeDefault set, a key marked by putAsDefault returns the default bitmap before the
     * cache is checked. Otherwise the cache lookup also refreshes the entry's LRU position, and a
     * miss or a null ID returns null.
     */
    static Bitmap get(AlbumartType type, AlbumartSize size, String albumartID, boolean includeDefault) {
        sAlbumartLock.readLock().lock();
        try {
            if(albumartID == null) return null;
            String key = makeKey(type, size, albumartID);
            
            if(size == AlbumartSize.BIG) {
            	if(includeDefault && sDefaultAlbumArtTable.containsKey(key)) {
            		return getDefaultAlbumart(size, albumartID);
            	} else {
            		return sAlbumartBigCache.get(key);
            	}
            } else {
            	if(includeDefault && sDefaultAlbumArtTable.containsKey(key)) {
            		return getDefaultAlbumart(size, albumartID);
            	} else {
            		return sAlbumartCache.get(key);
            	}            	
            }
        } finally {
            sAlbumartLock.readLock().unlock();
        }
    }

    /**
     * Group defaults take priority over cached groups. If a group's best album has been evicted,
     * the group record is dropped and null is returned so the caller rebuilds it. Null also comes
     * back for a null projection or a key found in neither table.
     */
    static AlbumartCacheResult getGroup(CategoryType category, AlbumartType type, AlbumartSize size, String projection, boolean includeDefault) {
        sAlbumartLock.readLock().lock();
        try {
            if(projection == null) return null;
            String key = makeKey(type, size, projection);
            if(getGroupDefaultAlbumartTable(category).containsKey(key)) {
            	GroupDefaultAlbumInfo param = getGroupDefaultAlbumartTable(category).get(key);
            	return new AlbumartCacheResult(param.count, getDefaultAlbumart(size, param.firstAlbumKey));
            } else if(getAlbumartGroupTable(category).containsKey(key)) {
            	AlbumartGroup group = getAlbumartGroupTable(category).get(key);
            	Bitmap albumart = get(type, size, group.bestAlbumID, includeDefault);
            	if(albumart == null) {
            		getAlbumartGroupTable(category).remove(key);
            		return null;
            	} else {
            		return new AlbumartCacheResult(group.count, albumart);
            	}
            }
        } finally {
            sAlbumartLock.readLock().unlock();
        }
        return null;
    }
    
    /**
     * Returns null for a null or empty key, or when no color was stored for the built key.
     */
    public static AlbumartMostColorResult getMostColor(AlbumartType type, AlbumartSize size, String key) {
    	sAlbumartLock.readLock().lock();
    	AlbumartMostColorResult result = null;
    	try {
    		if(key == null || key.equals("")) 
    			return result;
    		String newKey = makeKey(type, size, key);
    		if(sAlbumartMostColorMap.containsKey(newKey)) {
    			result = sAlbumartMostColorMap.get(newKey);
    		}
    	} finally {
    		sAlbumartLock.readLock().unlock();
    	}
    	return result;
    }
    
    /**
     * Answers true if includeDefault is set and the key is marked for default art, or if a bitmap
     * is cached for it. The cache get here also refreshes LRU order.
     */
    public static boolean hasCache(AlbumartType type, AlbumartSize size, String albumartID, boolean includeDefault) {
        sAlbumartLock.readLock().lock();
        try {
            if(albumartID == null) return false;
            String key = makeKey(type, size, albumartID);
            if(size == AlbumartSize.BIG) {
            	if( (includeDefault && sDefaultAlbumArtTable.containsKey(key)) || sAlbumartBigCache.get(key) != null) {
            		return true;
            	}
            } else {
            	if( (includeDefault && sDefaultAlbumArtTable.containsKey(key)) || sAlbumartCache.get(key) != null)  {
            		return true;
            	}
            }
        } finally {
            sAlbumartLock.readLock().unlock();
        }
        return false;
    }
    
    /**
     * Empties both LRU caches, every group table and the retry table, but keeps the default-key
     * tables and the most-color map.
     */
    public static void clear() {
        MLog.d(TAG, "clear()");
        sAlbumartLock.writeLock().lock();
        sAlbumartCache.evictAll();
        sAlbumartBigCache.evictAll();
        for(CategoryType c : sAlbumartGroupTable.keySet()) {
            getAlbumartGroupTable(c).clear();
        }
        sUBoxDonwloadRetryTable.clear();
        sAlbumartLock.writeLock().unlock();
    }
    
    /**
     * NORMAL removes only the cached bitmap; every other size also removes the key's default
     * marker.
     */
    public static void clear(AlbumartType type, AlbumartSize size, String albumKey) {
        sAlbumartLock.writeLock().lock();
        String key = makeKey(type, size, albumKey);
        MLog.d(TAG, "clear() key:"+key);
        if(size == AlbumartSize.NORMAL) sAlbumartCache.remove(key);
        else {
        	if(size == AlbumartSize.BIG) sAlbumartBigCache.remove(key);
        	else sAlbumartCache.remove(key);
            sDefaultAlbumArtTable.remove(key);
        }
        sAlbumartLock.writeLock().unlock();
    }
    
    /**
     * Removes one cached group record; group defaults for the same key are left in place.
     */
    public static void clearGroup(CategoryType category, AlbumartType type, AlbumartSize size, String projection) {
        sAlbumartLock.writeLock().lock();
        String key = makeKey(type, size, projection);
        MLog.d(TAG, "clearGroup() category:"+category+" key:"+key+"]");
        getAlbumartGroupTable(category).remove(key);
        sAlbumartLock.writeLock().unlock();
    }
    
    /**
     * Empties the group table of the category's parent, which other categories with the same
     * parent share.
     */
    public static void clearGroup(CategoryType category) {
        MLog.d(TAG, "clearGroup() category:"+category);
        sAlbumartLock.writeLock().lock();
        getAlbumartGroupTable(category).clear();
        sAlbumartLock.writeLock().unlock();
    }
    
    /**
     * Removes only the default marker for one key; any cached bitmap stays.
     */
    public static void clearDefaultAlbumartTable(AlbumartType type, AlbumartSize size, String albumKey) {
    	sAlbumartLock.writeLock().lock();
    	String newKey = makeKey(type, size, albumKey);
    		MLog.d(TAG, "clearDefaultAlbumartTable() newKey:"+newKey);
    		sDefaultAlbumArtTable.remove(newKey);
    	sAlbumartLock.writeLock().unlock();
    }
    
    /**
     * Empties the default-key table and every group-default table; the bitmap caches are left
     * alone.
     */
    public static void clearDefaultAlbumartTable() {
        MLog.d(TAG, "clearDefaultAlbumartTable()");
        sAlbumartLock.writeLock().lock();
        sDefaultAlbumArtTable.clear();
        for(CategoryType c : sGroupDefaultAlbumArtTable.keySet()) {
            getGroupDefaultAlbumartTable(c).clear();
        }
        sAlbumartLock.writeLock().unlock();
    }

    /**
     * clear() followed by clearDefaultAlbumartTable() resets every table except the most-color
     * map.
     */
    public static void clearAll() {
        MLog.d(TAG, "clearAll()");
        clear();
        clearDefaultAlbumartTable();
    }
    
    /**
     * Keyed by category.getParent(), so categories with the same parent share one table. A table
     * is created the first time a parent is seen, and a null category throws NullPointerException.
     */
    static ConcurrentHashMap<String, AlbumartGroup> getAlbumartGroupTable(CategoryType category) {
    	ConcurrentHashMap<String, AlbumartGroup> table = sAlbumartGroupTable.get(category.getParent());
        if(table == null) {
            table = new ConcurrentHashMap<String, AlbumartCache.AlbumartGroup>();
            sAlbumartGroupTable.put(category.getParent(), table);
        }
        return table;
    }
    
    /**
     * Same lazy, parent-keyed creation for the group-default tables.
     */
    static ConcurrentHashMap<String, GroupDefaultAlbumInfo> getGroupDefaultAlbumartTable(CategoryType category) {
    	ConcurrentHashMap<String, GroupDefaultAlbumInfo> table = sGroupDefaultAlbumArtTable.get(category.getParent()); 
        if(table == null) {
            table = new ConcurrentHashMap<String, GroupDefaultAlbumInfo>();
            sGroupDefaultAlbumArtTable.put(category.getParent(), table);
        }
        return table;
    }
}
