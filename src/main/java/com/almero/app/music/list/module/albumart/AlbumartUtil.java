/*
 * Loads album artwork as bitmaps from one of two sources: the media store's album-art content URI
 * for an album id, or the picture embedded in a secret-box file path. Both loaders read the image
 * bounds first and pick a power-of-two sample size, so a large picture is not decoded at full
 * size. getAlbumartWithCache checks AlbumartCache first and runs the loader that matches the type
 * on a miss. It then records the result with put or putAsDefault and can fall back to a default
 * image. The loading and row-check methods are synchronized on the class, so only one of them runs
 * at a time.
 */
package com.almero.app.music.list.module.albumart;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;

import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.module.albumart.AlbumartCache.AlbumartSize;
import com.almero.app.music.list.module.albumart.AlbumartCache.AlbumartType;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.secretbox.SecretBoxManager;
import com.almero.app.music.utils.MLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AlbumartUtil {

	static final boolean mDebug = false;
	private static final String TAG = "VMusicAlbumartTag";

	public static int getDefaultWidth() {
		return getDefaultWidth(AlbumartSize.NORMAL);
	}

	/**
	 * Returns one edge length that callers use as both width and height. BIG gives 1280 for LCD
	 * factor 2 or 3 and keeps 720 otherwise. Any other size gives 150 for factor 0, 250 for factor
	 * 2 or 3, and 100 otherwise.
	 */
	public static int getDefaultWidth(AlbumartSize size) {
		int length = 720;
		if(size == AlbumartSize.BIG) {
			switch(ModelInfo.getLCDFactor()) {
			case 2:
			case 3:
				length = 1280;
				break;
			}
		}else {
			switch(ModelInfo.getLCDFactor()) {
			case 0:
				length = 150;
				break;
			case 2:
			case 3:
				length = 250;
				break;
			default:
				length = 100;
				break;
			}
		}
		return length;
	}

	/**
	 * Appending an album id to this base URI addresses the art row for that one album.
	 */
	static final Uri sArtworkUri = Uri
			.parse("content://media/external/audio/albumart");

	/**
	 * Center-crops to the destination size. The source is scaled by the larger of the two ratios
	 * so both sides cover the target, then the centered window is cut out. Example: 400x200 to
	 * 100x100 gives ratios 0.25 and 0.5, so it scales to 200x100 and crops from x=50, y=0.
	 */
	public static Bitmap cropBitmap(Bitmap srcBmp, float dstWidth, float dstHeight) {
		if (srcBmp == null) {
			return null;
		}
		int curWidth = srcBmp.getWidth();
		int curHeight = srcBmp.getHeight();

		// Scaled Resize Height = (bitmap.getHeight() * mHeight)/bitmap.getHeight()
		float ratioSy = dstHeight/srcBmp.getHeight();
		float ratioSx = dstWidth/srcBmp.getWidth();

		// Get Big ratioS in order to crop with scale
		int valHeight = Math.round(curHeight*Math.max(ratioSy,ratioSx));
		int valWidth = Math.round(curWidth*Math.max(ratioSy,ratioSx));

		Bitmap scaledBmp = Bitmap.createScaledBitmap(srcBmp, valWidth, valHeight, true);
		// The cast applies before the division, so the offset is the integer half of the overflow
		// and rounds down.
		int xOffset = (int)Math.abs(valWidth-dstWidth)/2;
		int yOffset = (int)Math.abs(valHeight-dstHeight)/2;

		Bitmap resultBmp = Bitmap.createBitmap(scaledBmp, xOffset, yOffset,
				(int)dstWidth, (int)dstHeight);
		return resultBmp;
	}

	/**
	 * Reports whether the file behind the row's DATA path is still being written. It samples the
	 * file's length and modification time 30 ms apart and returns true if either changed. It
	 * returns false when there is no cursor, no row, no path or no file. The sleep happens while
	 * the class lock is held.
	 */
	public synchronized static boolean isFileChanging(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		boolean ret = false;
		long checkFileSize01 = 0;
		long checkFileSize02 = 0;

		long checkFileLastModified01 = 0;
		long checkFileLastModified02 = 0;

		if(cursor != null) {
			try {
				if(cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(AudioColumns.DATA);
					String path = cursor.getString(index);
					if(!TextUtils.isEmpty(path)) {
						File f = new File(path);
						if(f != null && f.exists()) {
							checkFileSize01 = f.length();
							checkFileLastModified01 = f.lastModified();
							MusicLibraryUtils.ThreadSleep(30);
							checkFileSize02 = f.length();
							checkFileLastModified02 = f.lastModified();

							if(checkFileSize01 != checkFileSize02) {
								ret |= true;
							}
							if(checkFileLastModified01 != checkFileLastModified02) {
								ret |= true;
							}
						}
					}
				}
			}finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		return ret;
	}

	/**
	 * loads a bitmap from disk
	 *
	 * This only return valid bitmap
	 * @param context
	 * @param album_id
	 * @param parmWidth
	 * @param parmHeight
	 * @return the bitmap or null if it could not be loaded
	 */
	public synchronized static Bitmap getLocalAlbumart(Context context,
			long album_id, int parmWidth, int parmHeight) {
		// Negative album ids cannot address an art row, so they return null at once.
		if (album_id <= -1) {
			return null;
		}

		// The target width is one less than requested, so a request of 250 scales the output to
		// 249 pixels wide.
		final int mWidth = parmWidth - 1;
		final int mHeight = parmHeight;

		ContentResolver res = context.getContentResolver();

		Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

		if (uri != null && res != null) {
			ParcelFileDescriptor fd = null;
			BitmapFactory.Options bitmapOptionsCache = null;
			Bitmap bm = null;
			Bitmap resBm = null;

			try {
				// A missing art file throws FileNotFoundException. That case is only logged below
				// and does not delete the row.
				fd = res.openFileDescriptor(uri, "r");
				int sampleSize = 1;
				long sizeCheck = 0;

				if(fd != null) {
					sizeCheck = fd.getStatSize();
				}

				// Art of 10 bytes or less is treated as invalid. It is logged and null is returned
				// without decoding.
				if (fd != null && sizeCheck > 10) {
					bitmapOptionsCache = new BitmapFactory.Options();
					bitmapOptionsCache.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmapOptionsCache.inDither = false;
					// This pass only fills outWidth and outHeight and allocates no pixels.
					bitmapOptionsCache.inJustDecodeBounds = true;

					BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),
							null, bitmapOptionsCache);

					if (bitmapOptionsCache.outWidth > 0
							&& bitmapOptionsCache.outHeight > 0) {
						// The sample size doubles while both halved sides still exceed the target.
						// Example: 1000x1000 against a 249x250 target gives 500 > 249 and 500 >
						// 250, so the sample becomes 2 and the halves become 250. Then 250 > 250
						// fails, so the image decodes at about 500x500.
						int nextWidth = bitmapOptionsCache.outWidth >> 1;
						int nextHeight = bitmapOptionsCache.outHeight >> 1;

						while (nextWidth>mWidth && nextHeight>mHeight) {
							sampleSize <<= 1;
							nextWidth >>= 1;
							nextHeight >>= 1;
						}
					}

					bitmapOptionsCache.inPurgeable = true;
					bitmapOptionsCache.inSampleSize = sampleSize;
					bitmapOptionsCache.inJustDecodeBounds = false;

					bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),
							null, bitmapOptionsCache);

					if (bm != null) {
						// After the second decode, outWidth and outHeight hold the decoded size.
						// The bitmap is scaled to exactly mWidth x mHeight when either side
						// reaches the target and the size is not already exact, and aspect ratio
						// is not kept. An image smaller on both sides is returned as decoded.
						if ((bitmapOptionsCache.outWidth >= mWidth
								|| bitmapOptionsCache.outHeight >= mHeight)
								&& (bitmapOptionsCache.outWidth != mWidth || bitmapOptionsCache.outHeight != mHeight)) {

							resBm = Bitmap.createScaledBitmap(bm, mWidth, mHeight, true);

							// createScaledBitmap can return the same instance. The source is
							// recycled only when a new bitmap came back, so the returned one is
							// never recycled.
							if (resBm != bm) {
								bm.recycle();
								bm = resBm;
							}
						}
					}
					return bm;
				} else {
					MLog.e(TAG, "Invalid Albumart Cache File if Size under 10 byte size:" + (fd == null ? 0 : fd.getStatSize()));
					return null;
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
				MusicLibraryUtils.display_free_memory(context);
				if (bm != null) {
					bm.recycle();
				}
				if (resBm != null) {
					resBm.recycle();
				}
				if (Runtime.getRuntime() != null) {
					Runtime.getRuntime().gc();
				}
				return null;
			} catch (FileNotFoundException ex) {
				MLog.e(TAG, "getLocalAlbumart FileNotFoundException " + ex.getMessage());
				return null;
			} catch (Exception ex) {
				ex.printStackTrace();
				deleteInvalidAlbumartPath(context, album_id);
				return null;
			} finally {
				// The descriptor is closed on every return path, including the early null returns.
				try {
					if (fd != null)
						fd.close();
				} catch (IOException ex) {
					MLog.e(TAG, "IOException:" + ex.toString());
				}
			}
		}

		return null;
	}

	/**
	 * Returns null when SecretBoxManager.getExt gives null, when setDataSource fails, or when the
	 * file has no embedded picture. Unlike the local loader, it does not reduce the width by one
	 * and does not rescale to an exact size. The bitmap keeps its subsampled dimensions.
	 */
	public synchronized static Bitmap getSecreboxAlbumart(Context context,
			String path, int parmWidth, int parmHeight) {

		final int mWidth = parmWidth;
		final int mHeight = parmHeight;
		Bitmap bm = null;
		MediaMetadataRetriever mdr = new MediaMetadataRetriever();
		if(SecretBoxManager.getExt(path) != null) {
			try {
				mdr.setDataSource(path);
			}catch(Exception exc) {
				MLog.w("path:" + path);
				exc.printStackTrace();
				try {
					// The early return below skips the release at the end, so the retriever is
					// released here as well.
					mdr.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return bm;
			}
			byte [] data = mdr.getEmbeddedPicture();
			if(data != null) {

				BitmapFactory.Options bitmapOptionsCache = null;

				int sampleSize = 1;

				bitmapOptionsCache = new BitmapFactory.Options();
				bitmapOptionsCache.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmapOptionsCache.inDither = false;
				bitmapOptionsCache.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptionsCache);

				if (bitmapOptionsCache.outWidth > 0 && bitmapOptionsCache.outHeight > 0) {
					int nextWidth = bitmapOptionsCache.outWidth >> 1;
					int nextHeight = bitmapOptionsCache.outHeight >> 1;

					// Same halving rule as the local loader: the sample size grows only while both
					// halved sides exceed the target.
					while (nextWidth>mWidth && nextHeight>mHeight) {
						sampleSize <<= 1;
						nextWidth >>= 1;
						nextHeight >>= 1;
					}
				}

				bitmapOptionsCache.inPurgeable = true;
				bitmapOptionsCache.inSampleSize = sampleSize;
				bitmapOptionsCache.inJustDecodeBounds = false;

				bm = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptionsCache);
			}
		}
		// Releases the retriever on every path that did not return early, including when getExt
		// returned null.
		try {
			mdr.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Get Albumart from Cache
	 * @param type : albumart type
	 * @param size : albumart size
	 * @param key : KEY of Cache (Use a unique Identifier: Albumart Uri, or AlbumId)
	 * @param useDefaultAlbumartcache : WHETHER Use DefaultAlbumartcache
	 * @return : Null or Cached Bitmap of Albumart
	 */
	public static Bitmap getAlbumartFromCache(AlbumartType type, AlbumartSize size, String key, boolean useDefaultAlbumartcache) {
		return AlbumartCache.get(type, size, key, useDefaultAlbumartcache);
	}

	/**
	 * Get Albumart from Cache with a load logic, using the DefaultAlbumartcache
	 * @param context
	 * @param type : LOCAL, SECRET
	 * @param size : NORMAL, BIG
	 * @param albumId : long AlbumId for loading Albumart from DB
	 * @return Returned CacheImage or LoadedImage from AlbumartType Or DefaultAlbumartImageCache
	 */
	public static Bitmap getAlbumartWithCache(Context context, AlbumartType type, AlbumartSize size, long albumId) {
		return getAlbumartWithCache(context, type, size, albumId, true);
	}

	/**
	 * Get Albumart from Cache with a load logic
	 * @param context
	 * @param type : LOCAL, SECRET
	 * @param size : NORMAL, BIG
	 * @param albumId : long AlbumId for loading Albumart from DB
	 * @param useDefaultAlbumartCache : Whether use DefaultAlbumartcache or not
	 * @return Returned CacheImage or LoadedImage from AlbumartType Or DefaultAlbumartImageCache
	 */
	public static Bitmap getAlbumartWithCache(Context context, AlbumartType type, AlbumartSize size, long albumId,
			boolean useDefaultAlbumartCache) {

		// The cache key is the album id as a decimal string, and every put and default lookup
		// below uses the same key.
		Bitmap albumartBitmap = AlbumartCache.get(type, size, "" + albumId, useDefaultAlbumartCache);

		// Loaders run only on a cache miss. A successful load is stored with put, and a failed one
		// is recorded with putAsDefault. Types other than SECRET and LOCAL skip loading and keep
		// whatever the cache returned.
		if(type.equals(AlbumartType.SECRET)) {
			if(albumartBitmap == null) {
				String strPath = CursorUtils.getSecretBoxPath(context, albumId);
				// The target is square, with getDefaultWidth(size) used for both sides.
				albumartBitmap = getSecreboxAlbumart(context, strPath, getDefaultWidth(size), getDefaultWidth(size));
				if(albumartBitmap != null) {
					AlbumartCache.put(type, size, "" + albumId, albumartBitmap);
				}else {
					AlbumartCache.putAsDefault(type, size, "" + albumId);
				}
			}
		}else if(type.equals(AlbumartType.LOCAL)) {
			if(albumartBitmap == null) {
				albumartBitmap = getLocalAlbumart(context, albumId, getDefaultWidth(size), getDefaultWidth(size));
				if(albumartBitmap != null) {
					AlbumartCache.put(type, size, "" + albumId, albumartBitmap);
				}else {
					AlbumartCache.putAsDefault(type, size, "" + albumId);
				}
			}
		}

		// The default image is substituted only when the flag is set. Otherwise a miss with a
		// failed load returns null.
		if(useDefaultAlbumartCache) {
			if(albumartBitmap == null) {
				albumartBitmap = AlbumartCache.getDefaultAlbumart(context, size, "" + albumId);
			}
		}
		return albumartBitmap;
	}

	/* Deletes the albumart entry when its file no longer exists */
	public synchronized static void deleteInvalidAlbumartPath(Context context, long album_id) {
		ContentResolver res = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

		if(res != null) {
			Cursor cursor = null;
			try {
				cursor = res.query(uri, null, null, null, null);
				if(cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(AudioColumns.DATA);
					String path = cursor.getString(index);
					if(!TextUtils.isEmpty(path)) {
						File f = new File(path);
						if(f != null && !f.exists()) {
							MLog.e(TAG,"albumart path:" + path + " is invalid location");
							res.delete(uri, null, null);
						}
					}
				}
			}catch(Exception exc) {
				exc.printStackTrace();
			}finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
	}


}
