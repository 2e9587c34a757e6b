/*
 * Fetches album art bitmaps for UBox items by key and URL, keeping a file cache in the app's
 * external cache directory. getUBoxAlbumart first tries loadAlbumartCacheFile; on a miss, and only
 * with the network enabled, it appends the stored session ID to the URL, downloads and decodes the
 * image, then stores it as a JPEG named by the key. deleteFileCache trims that directory back
 * under MAX_INTERNAL_CACHE_SIZE by deleting the oldest files first, using getFolderSize to gather
 * the files and their total. The cache reads, writes and trimming are static synchronized methods,
 * so they share the class lock and never interleave.
 */
package com.almero.app.music.list.module.albumart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.almero.app.music.albumart.AlbumArtCache;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;
import com.almero.multimedia.common.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UBoxAlbumartUtil {
	private static final String TAG = "VMusicAlbumartTag";
	static final boolean mDebug = false;
	
	/**
	 * Compared in deleteFileCache against summed file lengths, so it is in the same unit as
	 * File.length(), ten times ModelInfo.getMaxCacheSize().
	 */
	public static final int MAX_INTERNAL_CACHE_SIZE = ModelInfo.getMaxCacheSize() * 10;
	/**
	 * 10 MiB, that is 10,485,760 bytes of storage kept free before a cache file is written.
	 */
	public static final int MIN_AVAILABLE_MEMORY_SIZE = 1024 * 1024 * 10;
	
	/**
	 * szKey is used as the cache file name and szURL as the download base; the constructor takes
	 * the key first, then the URL.
	 */
	public static class UBoxAlbumartParam {
		public String szURL = null;
		public String szKey = null;
		
		public UBoxAlbumartParam(String szkey, String szurl) {
			szURL = szurl;
			szKey = szkey;
		}
	}
	
	static class UBoxAlbumartResultType {        
		Bitmap			mBitmap = null;        
		boolean 		mRetrying = false;

		public UBoxAlbumartResultType(Bitmap bitmap, boolean isRetry) {
			mBitmap = bitmap;
			mRetrying = isRetry;
		}
	}
		
    /**
     * The ID is joined with '&', so the base URL is expected to already carry a query string; with
     * no stored ID, string concatenation appends the text null.
     */
    private static String getUPlusBoxAlbumartUrl(Context context, String szAlbumartUrl) {
    	String sessionId = context.getSharedPreferences("uplus_sessionid_pref", 0).getString("key_uplus_sessionid", null);
    	
    	szAlbumartUrl = szAlbumartUrl + "&SESSION_ID=" + sessionId;
        	
    	return szAlbumartUrl;
    }
    
    /**
     * Returns null for a null or empty URL, for any caught exception and after an out-of-memory
     * error; connect and read each time out after 2000 ms.
     */
    private static Bitmap downloadThumbnail(Context context, String szURL) {
		URL url = null;
		Bitmap b = null;
		HttpURLConnection conn = null;
		boolean mbOOM = false;
    	int inSampleSize = 1;
        InputStream is = null;
        InputStream inputStream = null;

        if(szURL == null || szURL.equals("")) {
			if (mDebug) {
				MLog.d("szURL == null");
			}
			return null;
		}

		try {
			url= new URL(szURL);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(2000);  
			conn.setReadTimeout(2000);
			conn.setRequestMethod("GET");
			conn.connect();

			is = conn.getInputStream();
			
			// first pass only reads the image bounds
			BitmapFactory.Options mOptions = new BitmapFactory.Options();
			mOptions.inSampleSize = inSampleSize;
			mOptions.inPurgeable = true;
			mOptions.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this decode fills only the size fields and returns no
			// bitmap, but it consumes the stream.
			BitmapFactory.decodeStream(is, null, mOptions);
			
			mOptions.inSampleSize = inSampleSize;
			mOptions.inJustDecodeBounds = false;
			mOptions.inDither = true;
			mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			// A second stream is opened because the first one was already read through by the
			// bounds pass.
			inputStream = url.openStream();
			b = BitmapFactory.decodeStream(inputStream,null,mOptions);
			
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			mbOOM = true;
			MusicLibraryUtils.display_free_memory(context);
		} catch (MalformedURLException e) {
			if (mDebug) {
				MLog.d("MalformedURLException");
			}
			e.printStackTrace();
        } catch (IOException e) {
        	if (mDebug) {
				MLog.d("IOException");
			}
			e.printStackTrace();
		} catch (Exception e) {
			if (mDebug) {
				MLog.d("Exception");
			}
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		// On the out-of-memory path any bitmap is released and a GC is requested, so the caller
		// always gets null.
		if (mbOOM) {
			if (b != null) {
				b.recycle();
				b = null;
			}
			
			if (Runtime.getRuntime() != null) {
				Runtime.getRuntime().gc();
			}
		}
		return b;
    }
    
    /**
     * Returns null when context is null; a cache hit returns without touching the network, and a
     * download is cached only when it has a non-zero byte count.
     */
    private static Bitmap getUBoxAlbumart(Context context, UBoxAlbumartParam param) {
        String szURL;
        Bitmap b = null;
        
        if (null != context) {
        	b = loadAlbumartCacheFile(context, param.szKey);
        	if (b == null){
        		if (Util.chkNetworkEnable(context)) {
        			// Reset to empty so the failure log shows an empty URL when param.szURL is
        			// null.
        			szURL = "";
        			if (param.szURL != null) {
        				szURL = getUPlusBoxAlbumartUrl(context, param.szURL);
        				b = downloadThumbnail(context, szURL);
        			}
        			if (b != null && b.getByteCount() > 0) {
        				saveAlbumartCacheFile(context, param.szKey, b);
        			} else {
        				MLog.w(TAG, "Download fail KEY:" + param.szKey + " url:" + szURL);
        			}
        		} else {
        			b = null;
        		}
        	}
        }
        return b; 
    }
    
    static UBoxAlbumartResultType getUBoxAlbumartWithCache(Context context, AlbumArtCache.Size size,UBoxAlbumartParam uAlbumart) {
        return null;
    }
    
    static public Bitmap getUBoxAlbumartFromCache(AlbumArtCache.Size size, String aid) {
    	return null;
    }
    
    static public File getCacheDir(Context context) {
    	return context.getExternalCacheDir();
    }

    /**
     * Writes only when free space minus 10 MiB is positive and at least the bitmap's byte count,
     * and never overwrites an existing file; for example with 15 MiB free, 5 MiB remains, so a
     * 512x512 ARGB bitmap of 1,048,576 bytes is written as JPEG at quality 90.
     */
    static private synchronized void saveAlbumartCacheFile(Context context, String szKey, Bitmap albumart) {
		File fCacheDir = getCacheDir(context);
		File fcacheFile = new File(fCacheDir, szKey);
		long lFolderSize = fCacheDir.getFreeSpace();

		// keep a minimum of free space on the storage
		lFolderSize = lFolderSize - MIN_AVAILABLE_MEMORY_SIZE;
		if (lFolderSize > 0 && lFolderSize >= albumart.getByteCount() && fcacheFile.exists() == false) {
			boolean isSuccess = false;
			if (albumart != null) {
				try {
					FileOutputStream fos = new FileOutputStream(fcacheFile);
					isSuccess = albumart.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.flush();
					fos.close();

					if (isSuccess == true) {
						return;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// A failed write deletes the partial file so a later load cannot pick up a
					// truncated image.
					if (isSuccess == false) {
						fcacheFile.delete();
					}
				}
			}
		}
    }
	
    /**
     * Returns null for a null key, a missing, unreadable or empty file, or any exception while
     * decoding.
     */
    static private synchronized Bitmap loadAlbumartCacheFile(Context context, String szKey) {
    	Bitmap albumart = null;
    	if (szKey != null) {
	    	File dir = getCacheDir(context);
	        File cacheFile = new File(dir, szKey);
			try {
		        if (cacheFile.exists() && cacheFile.canRead() && cacheFile.length() > 0) {
	        		albumart = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
	        	}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        return albumart;
    }
    
    /**
     * Deletes files only when the folder total reaches or passes the cap; with a 100 MB cap and
     * 103 MB stored, the excess is 3 MB, and deleting a 2 MB file then a 1.5 MB file brings it to
     * -0.5 MB and stops.
     */
    public static synchronized void deleteFileCache(Context context) {
		long lTotalSize = 0L;

		int nImageCount = 0;

		ArrayList<File> listFiles = new ArrayList<File>();

		lTotalSize = getFolderSize(listFiles, getCacheDir(context));

		lTotalSize = lTotalSize - MAX_INTERNAL_CACHE_SIZE;
		if (lTotalSize >= 0) {
			if (mDebug) {
				MLog.w(TAG, "UBOX cache clean - Folder Size : " + lTotalSize);
			}

			// oldest files first
			Collections.sort(listFiles, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					// Sorts ascending by lastModified, so the oldest files are deleted first; a
					// null entry compares as equal.
					return lhs == null || rhs == null ? 0 : Long.compare(lhs.lastModified(), rhs.lastModified());
				}
			});

			for (File file : listFiles) {
				if (file == null) {
					continue;
				}

				long filesize = file.length();

				if (mDebug) {
					MLog.i(TAG, "_________ file [" + file.getAbsolutePath() + "]");

					MLog.i(TAG, "Size [" + filesize + "] Date [" + file.lastModified() + "]");
				}

				// The excess is lowered only when a delete succeeds, so files that cannot be
				// removed do not count toward the trim.
				if (file.delete()) {
					lTotalSize = lTotalSize - filesize;

					nImageCount++;
				}

				if (lTotalSize <= 0) {
					if (mDebug) {
						MLog.w(TAG, "" + nImageCount + "_images cache cleared");
					}
					break;
				}
			}

			listFiles.clear();
		}
	}
    
    public static Bitmap resizeAlbumart(Bitmap	albumart) {
    	return null;
    }
    
    /**
     * Counts only the directory's direct files, not subdirectories, and adds each one to the
     * caller's list; it returns 0 for null arguments or a directory that cannot be listed.
     */
    public static long getFolderSize(ArrayList<File> listFiles, File file) {
		long size = 0;
		
		if (listFiles == null || file == null) {
			return size;
		}
		
		File[] array = file.listFiles();
		if (array == null) {
			return size;
		}

		for (File childFile : file.listFiles()) {
			if (childFile == null) {
				continue;
			}

			if (childFile.isFile()) {
				size += childFile.length();
				listFiles.add(childFile);
			}

		}
		return size;
	}

}
