/*
 * Loads album artwork bitmaps by album ID, optionally at large size, blurred, or with a Palette
 * color swatch. Cached results are returned at once, and anything missing is built on a background
 * thread. requestAlbumArt checks the caches on the caller's thread. If any requested part is
 * missing, it posts the Param to ExtractorHandler, which decodes through getLocalAlbumArt (cache,
 * then media store file, then default bitmap), adds swatch and blur, and posts the same Param to
 * MainUIHandler so the listener runs on the main looper. Static helpers detect an audio file still
 * being written and remove media store album art rows whose file is gone.
 */
package com.almero.app.music.albumart;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.service.MusicCache;
import com.almero.app.music.utils.BitmapUtils;
import com.almero.app.music.utils.ColorUtils;
import com.almero.app.music.utils.MLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AlbumArtExtractor {
    private final static String TAG = "AlbumArtExtractor";

    /**
     * Bit flags that are OR-ed into Param.inOptions; each one is tested with (inOptions & flag) !=
     * 0.
     */
    public static int OPTION_LARGE_SIZE = 0x00000001;
    public static int OPTION_EFFECT_BLUR = 0x00000002;
    public static int OPTION_COLOR_SWATCH = 0x00000004;
    public static int OPTION_NO_CACHE = 0x00000008;
    public static int OPTION_FORCE_SYNC = 0x00000020;

    /**
     * Created on the first getInstance call from the application context, so the singleton keeps
     * no reference to the caller's context.
     */
    private static AlbumArtExtractor mInstance = null;
    Context mContext;
    ExtractorHandler mExtractorHandler;
    MainUIHandler mMainUIHandler;

    public static AlbumArtExtractor getInstance(Context context) {
        if (mInstance == null)
            mInstance = new AlbumArtExtractor(context.getApplicationContext());
        return mInstance;
    }

    private AlbumArtExtractor(Context context) {
        mContext = context;

        // One background thread at background priority runs every extract request, so decodes are
        // handled one at a time in posting order. The main-looper handler brings results back to
        // the UI thread.
        HandlerThread ht = new HandlerThread("AlbumArtExtractorThread", Process.THREAD_PRIORITY_BACKGROUND);
        ht.start();
        mExtractorHandler = new ExtractorHandler(ht.getLooper());
        mMainUIHandler = new MainUIHandler(context.getMainLooper());
    }

    /**
     * Handler.removeMessages matches by object identity, so only requests queued with this same
     * Param instance are dropped. A request already being handled still delivers its result.
     */
    public void removeAlbumArt(Param param){
        mExtractorHandler.removeMessages(ExtractorHandler.REQUEST_EXTRACT, param);
    }

    /**
     * The in* fields form the request and are filled by the caller. Bitmap, swatch and colorful
     * are results, written either by requestAlbumArt from caches or by the extractor thread, and
     * then passed to the listener.
     */
    public static class Param {
        public long inAlbumID;
        public int inOptions;
        public OnAlbumArtExtractorListener inListener;
        public View inTargetView;

        private Bitmap mBitmap;
        private Palette.Swatch mSwatch;
        private ColorUtils.Colorful mColorful;

        public Param(){}
        
        public void setBitmap(Bitmap bmp) {
            mBitmap = bmp;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public void setSwatch(Palette.Swatch swatch) {
            mSwatch = swatch;
        }

        public Palette.Swatch getSwatch() {
            return mSwatch;
        }

        public void setColorful(ColorUtils.Colorful colorful) {
            mColorful = colorful;
        }

        public ColorUtils.Colorful getColorful() {
            return mColorful;
        }
    }

    public interface OnAlbumArtExtractorListener {
        void onAlbumArtExtracted(Param param);
    }

    public class MainUIHandler extends Handler {
        static final int RESULT_EXTRACT = 1;

        public MainUIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESULT_EXTRACT: {
                    Param param = (Param) msg.obj;
                    // With no listener the result is dropped here, though it remains in the Param.
                    if (param.inListener != null) {
                        param.inListener.onAlbumArtExtracted(param);
                    }
                    break;
                }
            }
        }
    }

    public class ExtractorHandler extends Handler {
    	static final int REQUEST_EXTRACT = 1;
        public ExtractorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_EXTRACT: {
                    Param param = (Param) msg.obj;
                    if ((param.inOptions & OPTION_NO_CACHE) != 0) {
                        MLog.debugE(TAG, "NO CACHE REQUEST handleMessage ");
                    }
                    
                    // The extractor rebuilds every requested part, even parts requestAlbumArt
                    // already found in a cache.
                    AlbumArtCache.Size size = AlbumArtCache.Size.NORMAL;
                    if ((param.inOptions & OPTION_LARGE_SIZE) != 0)
                        size = AlbumArtCache.Size.LARGE;
                    boolean notUsingCache = (param.inOptions & OPTION_NO_CACHE) != 0;
                    Bitmap bmp = getLocalAlbumArt(param.inAlbumID, size, notUsingCache);
                    param.setBitmap(bmp);
                    // The swatch is taken from the unblurred bitmap because this runs before the
                    // blur step below.
                    if ((param.inOptions & OPTION_COLOR_SWATCH) != 0) {
                        Palette.Swatch swatch = AlbumArtColor.generate(param.inAlbumID, bmp);
                        if (swatch != null) {
                            param.setSwatch(swatch);
                            param.setColorful(ColorUtils.getColorfulColor(swatch.getRgb(), ColorUtils.Type.LIST));
                        }
                    }
                    // The blurred bitmap replaces the result and goes into the blur cache. The
                    // LOCAL cache keeps the unblurred copy that getLocalAlbumArt stored.
                    if ((param.inOptions & OPTION_EFFECT_BLUR) != 0) {
                        bmp = BitmapUtils.blur(mContext, bmp);
                        param.setBitmap(bmp);
                        AlbumArtCache.putBlur(param.inAlbumID, bmp);
                    }                    
                    // The same Param object carries the results to the main thread.
                    Message msgResult = mMainUIHandler.obtainMessage(MainUIHandler.RESULT_EXTRACT, param);
                    mMainUIHandler.sendMessage(msgResult);
                }
            }
        }
    }

    /**
     * Returns a bitmap only when every requested part was found at once, and otherwise returns
     * null and delivers later. Example: LARGE with BLUR, local art cached, blur not cached gives
     * bContinue true, so the request is posted and null is returned. If instead local art is
     * missing but blur is cached, the listener fires synchronously with the blurred bitmap and
     * null is returned.
     */
    public Bitmap requestAlbumArt(Param param, OnAlbumArtExtractorListener listener) {
        if (param == null)
            return null;
        if (param.inAlbumID < 0) {
            // A negative ID is replaced by the album of the item in MusicCache. If there is no
            // item the ID stays negative, the decode returns null, and the default bitmap is used.
            MusicItemInfo musicItem = MusicCache.getInstance(mContext).getMusicItem();
            if (musicItem != null) {
                param.inAlbumID = musicItem.getAlbumID();
            }
        }
        param.inListener = listener;
        Bitmap bitmap;
        AlbumArtCache.Size size = AlbumArtCache.Size.NORMAL;
        if ((param.inOptions & OPTION_LARGE_SIZE) != 0) {
            size = AlbumArtCache.Size.LARGE;
        }
        boolean bContinue = false;
        boolean notUsingCache = (param.inOptions & OPTION_NO_CACHE) != 0;
        // FORCE_SYNC runs the full cache, decode and default fallback on the calling thread. It
        // therefore always yields some bitmap unless the default is null.
        if ((param.inOptions & OPTION_FORCE_SYNC) != 0) {
            bitmap = getLocalAlbumArt(param.inAlbumID, size, notUsingCache);
        } else {
        	// NO_CACHE skips the cache lookup, so without FORCE_SYNC the request always goes to
        	// the background thread.
        	if (notUsingCache) {
        		bitmap = null;
        	} else {
        		bitmap = AlbumArtCache.get(AlbumArtCache.Type.LOCAL, size, param.inAlbumID);
        	}
        }
        if (bitmap != null) {
            param.setBitmap(bitmap);
        } else {
            bContinue = true;
        }
        // The blur cache result sets bContinue by itself and overrides the outcome of the local
        // lookup above.
        if ((param.inOptions & OPTION_EFFECT_BLUR) != 0) {
            Bitmap blur = AlbumArtCache.getBlur(param.inAlbumID);
            if (blur != null) {
                param.setBitmap(blur);
                bContinue = false;
            } else {
                bContinue = true;
            }
        }
        // A missing swatch forces a background request even when the bitmaps were found.
        if ((param.inOptions & OPTION_COLOR_SWATCH) != 0) {
            Palette.Swatch sw = AlbumArtColor.get(param.inAlbumID);
            if (sw != null) {
                param.setSwatch(sw);
                param.setColorful(ColorUtils.getColorfulColor(sw.getRgb(), ColorUtils.Type.LIST));
            } else {
                bContinue = true;
            }
        }

        if (bContinue) {
            Message msg = mExtractorHandler.obtainMessage(ExtractorHandler.REQUEST_EXTRACT, param);
            mExtractorHandler.sendMessage(msg);
            bitmap = null;
        } else {
            // On the immediate path the listener runs on the caller's thread, not through
            // MainUIHandler.
            if (listener != null)
                listener.onAlbumArtExtracted(param);
        }
        return bitmap;
    }

	/**
	 * Album art rows are addressed by appending the album ID to this URI.
	 */
	private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

	
	/**
	 * Requests normal-option large art and sets it on the view when the bitmap is non-null. This
	 * happens right away if cached, or later on the main thread.
	 */
	public void requestAlbumart4LargeView(final ImageView largeView, final long albumID){
        AlbumArtExtractor.Param param = new AlbumArtExtractor.Param();
        param.inAlbumID = albumID;
        param.inTargetView = largeView;
        param.inOptions = OPTION_LARGE_SIZE;
        requestAlbumArt(param, new AlbumArtExtractor.OnAlbumArtExtractorListener() {
            @Override
            public void onAlbumArtExtracted(AlbumArtExtractor.Param param) {
                if(param.getBitmap() != null) {
                    ImageView view = (ImageView)param.inTargetView;
                    view.setImageBitmap(param.getBitmap());
                }  
            }
        });
	}

	/**
	 * Reads the file path from the first row of the given URI and samples length and last-modified
	 * time before and after MusicLibraryUtils.ThreadSleep(30). Returns true if either value
	 * differs. It returns false when there is no cursor, no row, an empty path or a missing file.
	 * Static synchronized locks on the class, so it also serializes with
	 * deleteInvalidAlbumArtPath.
	 */
	public static synchronized boolean isFileChanging(Context context,Uri cachedSongUri) {
		
		Cursor c = context.getContentResolver().query(cachedSongUri, null, null, null, null);
		if(c !=null){
		try {
			if (c.moveToFirst()) {
				String uriAudioPath = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
				if(TextUtils.isEmpty(uriAudioPath)) return false;
				
				File fimg = new File (uriAudioPath);
				
                if(!fimg.exists()){
                    return false;
                }

				long preLength = fimg.length();
				long prelastModified = fimg.lastModified(); 
				
				MusicLibraryUtils.ThreadSleep(30);
				
				long curLength = fimg.length();
				long curlastModified = fimg.lastModified();
				boolean bChanging = false;
				if ( preLength != curLength) bChanging = true;
				if ( prelastModified != curlastModified) bChanging = true;
				
				return bChanging;
			}
		} finally{
			if(c!=null) {
				c.close();
			}
		}
		}
			return false;
	}
	
	/**
	 * Tries three sources in order: the LOCAL cache, a decode from the media store sized to a
	 * square of the default width, and then AlbumArtCache's default bitmap. With notUsingCache the
	 * cache is neither read nor written.
	 */
	private Bitmap getLocalAlbumArt(long albumID, AlbumArtCache.Size size, boolean notUsingCache) {
		Bitmap bitmap;
		if (notUsingCache) {
			bitmap = null;
		} else {
			bitmap = AlbumArtCache.get(AlbumArtCache.Type.LOCAL, size, albumID);
		}
		if (bitmap == null) {
			int w = AlbumArtCache.getDefaultWidth(size);
			bitmap = getLocalAlbumArt(mContext, albumID, w, w);
		}
		if (bitmap == null) {
			bitmap = AlbumArtCache.getDefaultBitmap(mContext, size, albumID);
		}
		if (bitmap != null && !notUsingCache) {
			AlbumArtCache.put(AlbumArtCache.Type.LOCAL, size, albumID, bitmap);
		}
		return bitmap;
	}
	
    /**
     * Synchronized on the instance, so concurrent synchronous and background decodes run one at a
     * time. Album IDs of -1 or below are rejected.
     */
    private synchronized Bitmap getLocalAlbumArt(Context context, long album_id, int w, int h) {

        Bitmap bm = null;
        if(album_id <= -1)
        	return null;

        MLog.debugD(TAG,"getLocalAlbumArt() albumID:"+album_id+", w:"+w+", h:"+h);

        // The target width is reduced by one, so the output becomes (w-1) by h. For example,
        // w=h=300 gives 299x300.
        w -= 1;

        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
        if (uri != null && res != null) {
            Bitmap m = null;
	        ParcelFileDescriptor fd = null;
            try {
    	        fd = res.openFileDescriptor(uri, "r");
    	        // Files of 10 bytes or fewer are logged and skipped without decoding.
    	        if(fd == null || fd.getStatSize() <= 10 ){

    	        	MLog.debugE(TAG, "Invalid Albumart Cache File if Size under 10 byte size:" + (fd == null ? 0 : fd.getStatSize()));
    	        	return null;
    	        }
    	        
    	        int sampleSize = 1;
                BitmapFactory.Options bitmapOptionsCache = new BitmapFactory.Options();
                bitmapOptionsCache.inDither = false;
                // This first pass reads only the image dimensions, which the sample size
                // calculation needs.
                bitmapOptionsCache.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, bitmapOptionsCache);
                if (bitmapOptionsCache.outWidth > 0 && bitmapOptionsCache.outHeight > 0) {
                	// The sample size doubles while both halved dimensions stay above the target.
                	// Example with 1200x1200 and target 299x300: 600x600 passes, so sampleSize
                	// becomes 2. Then 300x300 fails since 300 is not above 300, so the image
                	// decodes at 600x600.
                	int nextWidth = bitmapOptionsCache.outWidth >> 1;
                	int nextHeight = bitmapOptionsCache.outHeight >> 1;
                	while (nextWidth>w && nextHeight>h) {
                		sampleSize <<= 1;
                		nextWidth >>= 1;
                		nextHeight >>= 1;
                	}
                }
                bitmapOptionsCache.inPurgeable = true;
    	        bitmapOptionsCache.inSampleSize = sampleSize;
    	        bitmapOptionsCache.inJustDecodeBounds = false;
	            m = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, bitmapOptionsCache);
	            if (m != null) {
	                // After decoding, outWidth and outHeight give the sampled size. The image is
	                // scaled to exactly w by h, ignoring aspect ratio, when either side reaches
	                // the target and the size is not already exact. Images smaller on both sides
	                // are kept as they are. Example: 600x600 is scaled to 299x300.
	                if (bitmapOptionsCache.outWidth >= w || bitmapOptionsCache.outHeight >= h) {
	                    if (bitmapOptionsCache.outWidth != w || bitmapOptionsCache.outHeight != h) {
                            Bitmap scaled_Bitmap = Bitmap.createScaledBitmap(m, w, h, true);
                            // createScaledBitmap can return the source itself, so the source is
                            // recycled only when a new bitmap came back.
                            if (scaled_Bitmap != m) {
                                bm = scaled_Bitmap;
                                m.recycle();
                            } else {
                                bm = m;
                            }
	                    } else {
	                        bm = m;
	                    }
	                } else {
	                    bm = m;
	                }
	            }
	        } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
                MusicLibraryUtils.display_free_memory(context);

                /* If exception occurs, recycle the alloacted memory */
                if (bm != null) {
                    bm.recycle();
                }
                if (m != null)
                    m.recycle();

                if (Runtime.getRuntime() != null)
                    Runtime.getRuntime().gc();

	        } catch (FileNotFoundException e) {
	        	MLog.debugD(TAG, "->AlbumArt FileNotFound");
	        } catch (Exception e) {
				e.printStackTrace();
				deleteInvalidAlbumArtPath(context, album_id);
			} finally {
	        	if(fd != null){
	        		try {
						fd.close();
					} catch (IOException e) {
						MLog.debugE(TAG, "IOException:" + e.toString());
					}
	        	}
	        }
        }
        return bm;
    }

	/**
	 * Reads the album art row's DATA path and deletes the row only when the path is non-empty and
	 * no file exists there. Query and delete errors are printed and swallowed, and the cursor is
	 * always closed.
	 */
	public static synchronized void deleteInvalidAlbumArtPath(Context context, long album_id) {
		ContentResolver res = context.getContentResolver();
		if (res != null) {
			Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
			Cursor c = null;
			try {
				c = res.query(uri, null, null, null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						String albumArtPath = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
						if (!TextUtils.isEmpty(albumArtPath)) {
							File fimg = new File(albumArtPath);
							if (!fimg.exists()) {
								MLog.debugE(TAG, "albumArt path:" + albumArtPath + " is invalid location");
								res.delete(uri, null, null);
							}
						}
					}
				}
			} catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
		}
	}

}
