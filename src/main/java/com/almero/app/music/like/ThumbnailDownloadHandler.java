package com.almero.app.music.like;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.almero.app.music.R;
import com.almero.app.music.common.Global;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MusicAlbumArt;
import com.almero.multimedia.common.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class ThumbnailDownloadHandler extends Handler
{
	public static final int UPDATE_ALBUMART_LIST = 1;
	
	
	private static Object Lock = new Object();
	private int DEFAULT_IMAGE_MAX_SIZE = 0;
	
	private int mReSizeLevel = 0;
	private boolean mHasOtherResizeLevel = false;
	private int mResizeLayoutLength = 0;
	
	public static final int DOWNLOAD_UPLUS_BOX		= 1;
	public static final int DOWNLOAD_ONLINE_SERVICE 	= 2;
	public static final int DOWNLOAD_CLOUD_LIVE		= 3;
	
	private int mDownloadType = DOWNLOAD_ONLINE_SERVICE;		// 1. UPlus Box, 2. Online Service, 3. CloudLive
	
	private Context mContext = null;
	
	public  static final int MIN_AVAILABLE_MEMORY_SIZE = 10 * 1024 * 1024 ;
	public  static final int MAX_INTERNAL_CACHE_SIZE = Global.getMaxCacheSize() * 3 ;
	private BitmapFactory.Options mOptions;
	
	public static class ParamGetAlbumart 
	{
		public String		szURL;
		public String		szKey;	// It indicate the name of the file.
		public ImageView	mAlbumView;
		
		public ParamGetAlbumart( String szUrl, String szKey, ImageView AlbumView ) 
		{
			this.szURL = szUrl;
			this.szKey = szKey;		// It indicate the name of the file.
			this.mAlbumView = AlbumView;
		}
		
		@Override
		public int hashCode() {
			return super.hashCode();
		}
		
		@Override
		public boolean equals(Object o) {
			// compare the key String and the album view.
			ParamGetAlbumart param = (ParamGetAlbumart)o;
			
			// Two requests match only when their keys are equal and they share the same non-null
			// view.
			return (this.szKey.equals( param.szKey ) && ( mAlbumView != null && mAlbumView.equals( param.mAlbumView )));
		}
		
	}

	// Listener
	public static interface OnAlbumartUpdateDoneListener
	{
		public void onAlbumArtUpdate( ParamGetAlbumart param );
	}
	OnAlbumartUpdateDoneListener mListener = null;

	// Duplicate request Table
	HashMap <String, String> mEnQueuedKeyTable = new HashMap< String, String >(); 
  
    public ThumbnailDownloadHandler( Context Context, int downloadType, Looper mLooper )
    {
    	super( mLooper );
		mContext = Context;
		mOptions = new BitmapFactory.Options();

		mOptions.inSampleSize = 1;
		// UPlus Box and CloudLive share one target dimension; every other type uses the two-line
		// album art size.
		if(downloadType == DOWNLOAD_UPLUS_BOX || downloadType == DOWNLOAD_CLOUD_LIVE)
		{
			DEFAULT_IMAGE_MAX_SIZE = Context.getResources().getDimensionPixelSize(R.dimen.UPlusAlbumart);
		}
		else
		{
			DEFAULT_IMAGE_MAX_SIZE = Context.getResources().getDimensionPixelSize(R.dimen.AlbumArt2Line);
		}
		
		MusicAlbumArt.OnlineServiceAlbumArt.setDefaultAlbumArt(Context, downloadType);
		mDownloadType = downloadType;
	}
    
    public void setDownloadType(int downType)
    {
    	mDownloadType = downType;
    }
    
    @Override
    public void handleMessage(Message msg) {
    	super.handleMessage(msg);
    	
    	switch( msg.what )
    	{
	    	case UPDATE_ALBUMART_LIST:
	    	{
	    		if( msg.obj != null )
	    		{
	    			ParamGetAlbumart param = (ParamGetAlbumart)msg.obj;
	    			
	    			// Remove the value from Duplicate table. 
	    			mEnQueuedKeyTable.remove( param.szKey );
	    			
	    			updateAlbumArt( param, false );
	    			
	    			// callback for caller to display albumart image
	        		if( mListener != null )
	        			mListener.onAlbumArtUpdate( param );
	        			
	        		// Waits 100 ms after each item, which spaces out loads on this handler's
	        		// looper thread.
	        		sleep();			
	    		}

	    		break;
	    	}
    	}
    }
    
    // function that get album art from the memory cache
    public static Bitmap getAlbumArt( int downloadType, String szKey )
    {
    	synchronized( Lock )
    	{
    		return MusicAlbumArt.OnlineServiceAlbumArt.get( getKey( downloadType, szKey ), downloadType );
    	}
    }
    
    // function that get album art from the memory cache, get a file if it doesn't have Data
    public static Bitmap getAlbumArtFromFile( Context Context, int downloadType, String szKey )
    {
    	synchronized( Lock )
    	{
    		Bitmap mBmp = null;
    		
    		// get album art from cached hash
    		mBmp = MusicAlbumArt.OnlineServiceAlbumArt.get( getKey( downloadType, szKey ), downloadType );
    		
    		// get album art from cache file if cached hash doesn't have the data
    		if ( mBmp == null ) {
    			// A bitmap read from the file is returned but not put into the memory cache, so
    			// each call reads the file again.
    			mBmp = loadAlbumartCacheFile( Context, getKey( downloadType, szKey ));
    		}
    		
    		return mBmp;
    	}
    }
  
    // function that put ThumbnailDownloadHandler.ParamGetAlbumart item into front position of Queue
	public synchronized void enQueueAlbumUrl( ParamGetAlbumart param ) 
    {
		// Filter to protect duplicated request.
		if( !mEnQueuedKeyTable.containsKey( param.szKey ) || mDownloadType == ThumbnailDownloadHandler.DOWNLOAD_ONLINE_SERVICE)
		{
	    	Message msg = obtainMessage( UPDATE_ALBUMART_LIST, param );
	    	
	    	removeMessages( UPDATE_ALBUMART_LIST, param );	// remove pending messages for an equal request
	    	mEnQueuedKeyTable.put( param.szKey, param.szURL );
	    	
	    	// Front insertion makes this queue last-in-first-out, so the newest request is handled
	    	// before older pending ones.
	    	sendMessageAtFrontOfQueue( msg );
		}
    }
	
	// function that put ThumbnailDownloadHandler.ParamGetAlbumart item into rear position of Queue
	public synchronized void enQueueAlbumUrlRear( ParamGetAlbumart param ) 
    {
		// Filter to protect duplicated request.
		if( !mEnQueuedKeyTable.containsKey( param.szKey ) || mDownloadType == ThumbnailDownloadHandler.DOWNLOAD_ONLINE_SERVICE)
		{
	    	Message msg = obtainMessage( UPDATE_ALBUMART_LIST, param );
	    	
	    	removeMessages( UPDATE_ALBUMART_LIST, param );	// remove pending messages for an equal request
	    	mEnQueuedKeyTable.put( param.szKey, param.szURL );
	    	
	    	sendMessage( msg );
		}
    }
	
	// function that return cache directory
	public static File getCacheDir( Context context )
	{
		return context.getExternalCacheDir();
	}
	
    // function that empty work queue
    public synchronized  void removeAllQueueAlbumUrl() 
    {
    	removeCallbacksAndMessages( null );
    }
    
    // function that set OnAlbumartUpdateDoneListener listener
    public void setOnAlbumartDoneListener( OnAlbumartUpdateDoneListener listerner )
    {
    	mListener = listerner; 
    }
    
    // function that releases the listener
	public void destroy()
	{
		mListener = null;
	}
	
	public static String getUPlusKey( long audioID )
	{
		return getKey( DOWNLOAD_UPLUS_BOX, String.valueOf(audioID) );
	}
	
	public static String getCloundLiveKey( long audioID )
	{
		return getKey( DOWNLOAD_CLOUD_LIVE, String.valueOf(audioID) );
	}
	
	public static String getKey( int downloadType , String key)
	{
		if( downloadType == DOWNLOAD_UPLUS_BOX )
		{
			key = "uplus_"+key;
		}
		else if( downloadType == DOWNLOAD_ONLINE_SERVICE )
		{
			key = "online_"+key;
		}
		else if( downloadType == DOWNLOAD_CLOUD_LIVE )
		{
			key = "cloudlive_"+key;
		}
		
		return key;
	}
	
	public String getUPlusBoxAlbumartUrl( Context context, String urlImage )
	{
		String uplus_sessionid = null;
		
		SharedPreferences pref = context.getSharedPreferences( "uplus_sessionid_pref", Context.MODE_PRIVATE );
		uplus_sessionid = pref.getString( "key_uplus_sessionid", null );
		
        // The session ID is appended with "&", so urlImage must already carry a query string.
        urlImage = urlImage + "&" + "SESSION_ID" +"=" + uplus_sessionid;
        
        return urlImage;
	}
	
	// function that downloads the given URL and returns a Bitmap
	public Bitmap downloadThumbnail( String szURL ) 
	{
		InputStream in = null;
		HttpURLConnection conn = null;
		
		Bitmap mDownlodBmp = null;
		Bitmap mResizedBmp = null;
		
		try 
		{
			int nSampleSize = 1;
			
			URL url = new URL( szURL );
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setConnectTimeout( 4000 );
			conn.setReadTimeout( 4000 );
			conn.setRequestMethod( "GET" );
			conn.connect();   

			in = conn.getInputStream(); 
			
			// mOptions is reused across calls, so the sample size is reset before each bounds
			// pass.
			mOptions.inSampleSize = nSampleSize;
			
			mOptions.inPurgeable = true;
			mOptions.inJustDecodeBounds = true;
			
			BitmapFactory.decodeStream( in, null, mOptions );

			int currentMaxSize = DEFAULT_IMAGE_MAX_SIZE;
			// The layout-based size is used only when another resize level has been set through
			// setResizingLevel.
			if (mHasOtherResizeLevel)
			{
				currentMaxSize = getImageMaxSize();
			}
			
			// Find the correct scale value. It should be the power of 2.
			if (mOptions.outHeight * mOptions.outWidth >= currentMaxSize * currentMaxSize) 
			{
				// Picks a power-of-two sample size from the ratio of the target size to the longer
				// side, rounded to the nearest exponent. For example, a 200 px target and an 800
				// px image give log(0.25)/log(0.5) = 2, so the sample size is 4. It only applies
				// when the area reaches the target square.
				nSampleSize = (int)Math.pow(2, (int)Math.round(Math.log( (double)currentMaxSize / (double)(Math.max(mOptions.outHeight, mOptions.outWidth)) ) / Math.log(0.5)));
			}
			
			mOptions.inSampleSize = nSampleSize;
			mOptions.inJustDecodeBounds = false;
			mOptions.inDither = true;
			mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			// The first stream was used up by the bounds-only pass, so the full decode opens a
			// second stream on the same URL.
			in.close();
			conn.disconnect();
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout( 4000 );
			conn.setReadTimeout( 4000 );
			in = conn.getInputStream();
			mDownlodBmp = BitmapFactory.decodeStream(in, null, mOptions);
			if(mDownlodBmp != null)
			{
				MLog.i("VMusicCache", "actual size: " + mDownlodBmp.getByteCount() + " sampling size: " + mOptions.inSampleSize);
				
				// After a full decode, outWidth and outHeight hold the sampled size, so this
				// checks what sampling actually produced. Anything still too large is scaled to a
				// currentMaxSize square, which does not keep the aspect ratio.
				if(mOptions.outWidth > currentMaxSize || mOptions.outHeight > currentMaxSize)
				{
					MLog.w("VMusicCache", "actual size bigger than image max size");
					
					mResizedBmp = Bitmap.createScaledBitmap(mDownlodBmp, currentMaxSize, currentMaxSize, true);
					
					// Recycle the source bitmap if a new one was created.
					if(mResizedBmp != mDownlodBmp)
						mDownlodBmp.recycle();
					
					mDownlodBmp = mResizedBmp;
				}
				
				MLog.i("VMusicCache", "return size: " + mDownlodBmp.getByteCount());
			}
			
			return mDownlodBmp;
		}
		catch( OutOfMemoryError e )
		{
			e.printStackTrace();
			
			// OOM logcat
			MusicLibraryUtils.display_free_memory(mContext);
			
			if(mDownlodBmp != null)
				mDownlodBmp.recycle();
			if(mResizedBmp != null)
				mResizedBmp.recycle();
			
			// Request garbage collection
			if( Runtime.getRuntime() != null ) {
				Runtime.getRuntime().gc();
			}
			
			return null;
		}
		catch( MalformedURLException e )
		{
			e.printStackTrace();
			
			return null;
		} 
		catch( IOException e ) 
		{
			e.printStackTrace();
			
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// Disconnecting in finally releases the connection on every path, including early
			// returns and errors.
			if( conn != null )
				conn.disconnect();
			
	        if( in != null ) 
	        {
	            try 
	            {
	                in.close();
	            } 
	            catch( IOException e ) 
	            {
	                e.printStackTrace();
	            }
	        }
		}
	}
  
	// Get album art for requested key, 
	// 1. check in memory cache
	// 2. check in cache file
	// 3. if cache file does not exist, download and save to cache
	public Bitmap updateAlbumArt( ParamGetAlbumart mParam, boolean bForce )
	{
		Bitmap mAlbumArtBmp = null;
		
		// if hash table does not have the key or it's forced update
		if ( mContext != null && 
			 ( MusicAlbumArt.OnlineServiceAlbumArt.get(getKey( mDownloadType, mParam.szKey ), mDownloadType) == null || bForce )) 
		{
			// 1. check the album art is exist in cache file
			mAlbumArtBmp = loadAlbumartCacheFile( mContext, getKey( mDownloadType, mParam.szKey ));
			// 2. if not exist file, try to download image from internet
			if( mAlbumArtBmp == null )
			{
				//if Network available
				if( Util.chkNetworkEnable( mContext ))
				{
					if( mParam.szURL != null )
					{
						String szUrl = null;
						if(mDownloadType == DOWNLOAD_UPLUS_BOX)
						{
							szUrl = getUPlusBoxAlbumartUrl(mContext, mParam.szURL);
						}
						else
						{
							szUrl = mParam.szURL;
						}
						
						mAlbumArtBmp = downloadThumbnail(szUrl);
					}
					
					// Save download image.
					if( mAlbumArtBmp != null && mAlbumArtBmp.getByteCount() > 0 )
					{
						// Holds the same lock as the static getters, so the file write and the
						// memory update happen together for those readers.
						synchronized(Lock)
						{
							// save downloaded file to cache
							saveAlbumartCacheFile( getKey( mDownloadType, mParam.szKey ), mAlbumArtBmp );
							// update hash table, if not forced update
							if( !bForce )
								saveAlbumartCacheMemory( getKey( mDownloadType, mParam.szKey ), mAlbumArtBmp );
						}
						
						MLog.d("VMusicCache", "Download success KEY:"+getKey( mDownloadType, mParam.szKey ));
					}
					else
					{
						MLog.d("VMusicCache", "Download fail KEY:"+getKey( mDownloadType, mParam.szKey ) + " url:" + mParam.szURL);
						// insert empty slot
						saveAlbumartCacheMemory(getKey( mDownloadType, mParam.szKey ), null);
					}
				}	
			}
			else
			{
				MLog.d("VMusicCache", "from cached file key:"+getKey( mDownloadType, mParam.szKey ));
				// update hash table, if not forced update
				if( !bForce )
					saveAlbumartCacheMemory( getKey( mDownloadType, mParam.szKey ), mAlbumArtBmp );
			}
		}
		else
		{
			MLog.d("VMusicCache", "from cache memory key:"+getKey( mDownloadType, mParam.szKey ));
  		}
		
		return mAlbumArtBmp;
	}
  
	// function that record a album art in the memory cache
	public void saveAlbumartCacheMemory( String szKey, Bitmap nowImage )
	{
		// Only UPlus Box images are shrunk to the default album art width and height before
		// caching. The other types are stored as decoded.
		if (mDownloadType == DOWNLOAD_UPLUS_BOX && nowImage != null) {
			Bitmap mResizedBmp = null;
			
			try {
				// if the size of download albumart is bigger than memory size, it should be scaled.
				int nMaxImageSize = MusicAlbumArt.getDefaultWidth();
				int nMaxImageHeight = MusicAlbumArt.getDefaultHeight();
				
				if(nowImage.getWidth() > nMaxImageSize || nowImage.getHeight() > nMaxImageHeight) {
					
					mResizedBmp = Bitmap.createScaledBitmap(nowImage, nMaxImageSize, nMaxImageHeight, true);
					
					// Recycle the source bitmap if a new one was created.
					if(mResizedBmp != nowImage)
						nowImage.recycle();
					
					nowImage = mResizedBmp;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();

	            // OOM logcat
	            MusicLibraryUtils.display_free_memory(mContext);
	            
	            if(nowImage != null)
            		nowImage.recycle();
	            if(mResizedBmp != null)
            		mResizedBmp.recycle();
	            
				nowImage = null;
				// Request garbage collection
				if( Runtime.getRuntime() != null ) {
					Runtime.getRuntime().gc();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		MusicAlbumArt.OnlineServiceAlbumArt.put( szKey, nowImage );
	}
	
	// function that record a album art list cache to sdcard file
	public void saveAlbumartCacheFile( String szKey, Bitmap albumArt )
	{
		File cache_file_dir = getCacheDir( mContext );
		File cache_file = new File(cache_file_dir, szKey);
		
		// Keeps a 10 MB reserve free. For example, 12 MB free leaves about 2 MB usable.
		long availableSize = cache_file_dir.getFreeSpace() - MIN_AVAILABLE_MEMORY_SIZE;
		MLog.i("VMusicCache", "availableSize: " + availableSize);
		// Allow to cache when storage has enough space.
		if( availableSize > 0 && availableSize >= albumArt.getByteCount() )
		{
			if ( !cache_file.exists() )
			{
				
				MLog.d("VMusicCache", "Save Cache File to ["+cache_file.getAbsolutePath()+"]");
				if( albumArt != null )
				{
					boolean bSuccess = false;
					
					try
					{
						FileOutputStream fo = new FileOutputStream( cache_file );
						bSuccess = albumArt.compress( Bitmap.CompressFormat.JPEG, 90, fo );
						
						fo.flush();
						fo.close();
					}
					catch( FileNotFoundException e )
					{
						e.printStackTrace();
					} 
					catch( IOException e )
					{
						e.printStackTrace();
					}
					finally
					{
						if( !bSuccess )
						{
							cache_file.delete();
						}
					}
					
				}
			}
			else
			{
				MLog.d("VMusicCache", "write: cacheFile.exists():"+cache_file.exists()+":"+cache_file.getAbsolutePath());
			}
		}
		else
		{
			MLog.e("VMusicCache", "FileSystem FreeSpace Exceed Fail");
		}
		
	}
	
	public static Bitmap loadAlbumartCacheFile( Context context, String szKey )
	{
		if( szKey != null)
		{
			File cache_file_dir = getCacheDir( context );
			File cache_file = new File(cache_file_dir, szKey);
			
			try
			{
				// Decode image file if it can read.
				if( cache_file.exists() && cache_file.canRead() && cache_file.length() > 0 )
				{
					// Decodes at full size with no sampling. Files written by
					// saveAlbumartCacheFile are already limited in size.
					return BitmapFactory.decodeFile(cache_file.getAbsolutePath());
				}
				else
				{
					MLog.d("VMusicCache", "read fail: cacheFile.exists()"+cache_file.getAbsolutePath()+","+cache_file.exists()+","+cache_file.canRead()+","+cache_file.length());
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private void sleep()
	{
		MusicLibraryUtils.ThreadSleep(100);
	}
	
	private int getImageMaxSize()
	{
		int currentMaxSize = DEFAULT_IMAGE_MAX_SIZE;
		
		// Calculate a new length from the layout length and the resize level.
		if (mReSizeLevel > 0 && mResizeLayoutLength > 0)
		{
			// For example, a layout length of 600 at level 3 gives 200 px. Without a positive
			// level and length, the default size is used.
			currentMaxSize = mResizeLayoutLength / mReSizeLevel;
		}
		
		return currentMaxSize;
	}
	
	public void setResizingLevel (boolean hasOtherResizeLevel, int reSizeLevel, int newLayoutLength)
	{
		mHasOtherResizeLevel = hasOtherResizeLevel;
		mReSizeLevel = reSizeLevel;
		mResizeLayoutLength = newLayoutLength;
	}
}
