/*
 * Builds one ongoing music notification and keeps it up to date. Its collapsed and expanded
 * RemoteViews carry play, pause, close, previous and next buttons, and each button sends a command
 * intent to MusicPlaybackService. The constructor builds the notification once. Each call to
 * update then rewrites the title, artist, album art and play/pause visibility on that same object
 * and returns it. When Global.isUplusBoxUse() is true, art for streamed items is downloaded
 * through a ThumbnailDownloadHandler, and AlbumeArtStreamListener patches both views and passes
 * the notification to the OnNotiChangeListener. Calling remove releases that handler and its
 * worker.
 */
package com.almero.app.music.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.almero.app.music.R;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.OnlineAlbumartWorker;
import com.almero.app.music.db.MusicItemInfo;
import com.almero.app.music.like.ThumbnailDownloadHandler;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.utils.MusicAlbumArt;

public class MusicNotiPlayer {
    private static final String TAG = "MusicNotiPlayer";
    
    Context mContext = null;
    
    /**
     * Receives the notification only after an asynchronous album-art change; update returns it
     * directly to its caller instead.
     */
    OnNotiChangeListener mListener = null;
    public interface OnNotiChangeListener {
        public void updated(Notification notification);
    }
    
    /**
     * True only when the builder path finished. update checks it before changing button
     * visibility, because the fallback notification has no custom views.
     */
    boolean bigContentView = false;
    RemoteViews mExtendView = null;
    Notification mNotification;
    
    /* Uplus Box */
    private ThumbnailDownloadHandler mStreamAlbumArt;

    public MusicNotiPlayer(Context context) {
        mContext = context;
        
        // If any step here throws, the catch installs a bare Notification with no custom views and
        // leaves the flag false.
        try {
            Intent intent = new Intent(context, MusicPlaybackActivity.class);
            // SINGLE_TOP makes a tap reuse the player activity when it is already on top, rather
            // than stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
            Notification.Builder NotiBuilder = new Notification.Builder(context);
            NotiBuilder.setContentIntent(contentIntent);
            NotiBuilder.setSmallIcon(R.drawable.stat_sys_music_play);          	
            mNotification = NotiBuilder.build();
            // The views are assigned to the built object's fields, so these RemoteViews instances
            // are the ones that update and the download listener change later.
            mNotification.contentView = getBasicViews(mContext);
            mNotification.bigContentView = getExpandViews(mContext);
            mNotification.priority = Notification.PRIORITY_MAX;
	    	// The ongoing flag keeps the user from swiping the notification away while playback is
	    	// active.
	    	mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
	    	
	        bigContentView = true;
        } catch (Exception e) {
            mNotification = new Notification();
            bigContentView = false;
        }
        
	    if(Global.isUplusBoxUse()){
        	// The handler runs on the shared worker's looper. The value 1 passed here is the same
        	// first argument that every getAlbumArtFromFile call in this class uses.
        	mStreamAlbumArt = new ThumbnailDownloadHandler(context, 1, OnlineAlbumartWorker.makeInstance().getLooper());
        	mStreamAlbumArt.setOnAlbumartDoneListener(new AlbumeArtStreamListener());
        }
    }
    
    public void setListener(OnNotiChangeListener listener) {
        mListener = listener;
    }

    /**
     * Does something only when the streaming handler was created. It does not cancel or change the
     * notification.
     */
    public void remove() {
    	if(mStreamAlbumArt != null) {
    		mStreamAlbumArt.destroy();
    		OnlineAlbumartWorker.getInstance().stopWorkerAsync();
    	}
    }

    /**
     * A null item returns the notification unchanged. With bFull false, only the icon and button
     * visibility change. playstate must be non-null, since equals is called on it. For example,
     * "buffering" swaps only the icon and leaves the buttons as they were, while any other value
     * such as "paused" shows play and hides pause.
     */
    public Notification update(MusicItemInfo item, String playstate, boolean bFull) {
        if (item == null) {
            return mNotification;
        }
                
        Log.d(TAG, "update("+playstate+", "+bFull+")");
        
        if (bFull) {
            mNotification.contentView.setTextViewText(R.id.player_title, item.getTitle());
            mNotification.contentView.setTextViewText(R.id.artist_name, item.getArtist());
            mNotification.bigContentView.setTextViewText(R.id.player_title_ex, item.getTitle());
            mNotification.bigContentView.setTextViewText(R.id.artist_name_ex, item.getArtist());
            setAlbumArtView(mContext, item, mNotification.contentView, R.id.player_albumart);
            setAlbumArtView(mContext, item, mNotification.bigContentView, R.id.player_albumart_ex);
        }
            
        if (playstate.equals("playing")) {
            mNotification.icon = R.drawable.stat_sys_music_play;
            if (bigContentView) {
                mNotification.contentView.setViewVisibility(R.id.bt_play, View.GONE);
                mNotification.contentView.setViewVisibility(R.id.bt_pause, View.VISIBLE);
                mNotification.bigContentView.setViewVisibility(R.id.bt_play_ex, View.GONE);
                mNotification.bigContentView.setViewVisibility(R.id.bt_pause_ex, View.VISIBLE);
            }
            
        } else  if (playstate.equals("buffering")) {
        	mNotification.icon = R.drawable.stat_sys_music_buffering;
        } else {
            mNotification.icon = R.drawable.stat_sys_music_pause;
            if (bigContentView) {
                mNotification.contentView.setViewVisibility(R.id.bt_play, View.VISIBLE);
                mNotification.contentView.setViewVisibility(R.id.bt_pause, View.GONE);
                mNotification.bigContentView.setViewVisibility(R.id.bt_play_ex, View.VISIBLE);
                mNotification.bigContentView.setViewVisibility(R.id.bt_pause_ex, View.GONE);
            }
        }
        return mNotification;
    }

    private void setAlbumArtView(Context context, MusicItemInfo playItem, RemoteViews v, int viewId) {
    	// content type 2: streamed item, album art comes from the download cache
    	if(Global.isUplusBoxUse() && playItem.getCntsType() == 2) {    		
    		// Looks up a cached file keyed by the item's audio ID. A hit is shown at once.
    		Bitmap bm = ThumbnailDownloadHandler.getAlbumArtFromFile(context, 1, String.valueOf(playItem.getAudioID()));
    		if(bm != null){
    			v.setImageViewBitmap(viewId, bm);
    		}
    		else if(playItem != null){
    			v.setImageViewBitmap(viewId, MusicAlbumArt.PlayBackAlbumart
    	                .getDefaultAlbumArt(context, false));
    			String strKey = String.valueOf(playItem.getAudioID());
    			String strUrl = playItem.getAlbumartUrl();
    			if(mStreamAlbumArt != null)
    				mStreamAlbumArt.enQueueAlbumUrl(new ThumbnailDownloadHandler.ParamGetAlbumart(strUrl,strKey,null));
    		}
    	}else {
    		// For local items, getAlbumart is given the album ID and the default art as its
    		// fallback. Any exception also ends with the default art.
    		try {
    			v.setImageViewBitmap(viewId, MusicAlbumArt.GridAlbumart.getAlbumart(
    					context, playItem.getAlbumID(),
    					MusicAlbumArt.PlayBackAlbumart.getDefaultAlbumArt(context, false)));
    		} catch (Exception e) {
    			v.setImageViewBitmap(viewId, MusicAlbumArt.PlayBackAlbumart
    					.getDefaultAlbumArt(context, false));
			}
    	}
    }
    
    /**
     * Builds the collapsed layout. Play and pause both send togglepause, so whichever one update
     * left visible toggles playback. Close sends stopself.
     */
    private RemoteViews getBasicViews(Context context) {
        RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.statusbar);
        
        if( v != null) {
	        // bt_pause
	        Intent intent = new Intent("com.almero.app.music.musicservicecommand.togglepause");
	        intent.setComponent(new ComponentName(context, MusicPlaybackService.class));
	        // Every PendingIntent uses request code 0 and no flags. Intents with different actions
	        // therefore get distinct PendingIntents, while the identical play and pause intents
	        // resolve to the same one.
	        PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);
	        v.setOnClickPendingIntent(R.id.bt_pause, pintent);
	        
	        // bt_play
	        intent = new Intent("com.almero.app.music.musicservicecommand.togglepause");
	        intent.setComponent(new ComponentName(context, MusicPlaybackService.class));
	        pintent = PendingIntent.getService(context, 0, intent, 0);
	        v.setOnClickPendingIntent(R.id.bt_play, pintent);
	
	        // bt_close
	        intent = new Intent("com.almero.app.music.musicservicecommand.stopself");
	        intent.setComponent(new ComponentName(context, MusicPlaybackService.class));
	        pintent = PendingIntent.getService(context, 0, intent, 0);
	        v.setOnClickPendingIntent(R.id.bt_close, pintent);
        }
        return v;
    }

    /**
     * Builds the expanded layout with the same close and toggle commands as the collapsed one,
     * plus previous and next.
     */
    private RemoteViews getExpandViews(Context context) {
        RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.status_bar_music);
        
        if( v != null) {
	        // One ComponentName is shared by every button intent in this layout.
	        ComponentName serviceName = new ComponentName(context, MusicPlaybackService.class);
	
	        // bt_close
	        Intent intent = new Intent("com.almero.app.music.musicservicecommand.stopself");
	        intent.setComponent(serviceName);
	        PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);
	        v.setOnClickPendingIntent(R.id.bt_close_ex, pintent);
	
	        // bt_play
	        intent = new Intent("com.almero.app.music.musicservicecommand.togglepause");
	        intent.setComponent(serviceName);
	        pintent = PendingIntent.getService(context, 0, intent, 0);
	        v.setOnClickPendingIntent(R.id.bt_play_ex, pintent);
	
	        // bt_pause
	        intent = new Intent("com.almero.app.music.musicservicecommand.togglepause");
	        intent.setComponent(serviceName);
	        pintent = PendingIntent.getService(context, 0, intent, 0);
	        v.setOnClickPendingIntent(R.id.bt_pause_ex, pintent);
	
	        // bt_rw
	        intent = new Intent("com.almero.app.music.musicservicecommand.previous");
	        intent.setComponent(serviceName);
	        pintent = PendingIntent.getService(context, 0, intent, 0);
	        v.setOnClickPendingIntent(R.id.bt_rw_ex, pintent);
	
	        // bt_ff
	        intent = new Intent("com.almero.app.music.musicservicecommand.next");
	        intent.setComponent(serviceName);
	        pintent = PendingIntent.getService(context, 0, intent, 0);
	        v.setOnClickPendingIntent(R.id.bt_ff_ex, pintent);
        }
        
        return v;
    }

    /**
     * Runs when a queued album-art download finishes.
     */
    private class AlbumeArtStreamListener implements ThumbnailDownloadHandler.OnAlbumartUpdateDoneListener {

        @Override
        public void onAlbumArtUpdate(ThumbnailDownloadHandler.ParamGetAlbumart data) {
        	try{
        		// Re-reads the saved file by the request key instead of using image data from the
        		// callback.
        		Bitmap bm = ThumbnailDownloadHandler.getAlbumArtFromFile(mContext, 1, data.szKey);
        		if(bm != null){
        			// Patches the art only when the expanded view exists, which means the builder
        			// path succeeded and contentView is set as well.
        			if(mNotification.bigContentView != null && mContext != null){
        				mNotification.contentView.setImageViewBitmap(R.id.player_albumart, bm);
        				mNotification.bigContentView.setImageViewBitmap(R.id.player_albumart_ex, bm);
        				// The notification changed outside update, so the listener is the only way
        				// it gets reposted.
        				if (mListener != null) {
        					mListener.updated(mNotification);
        				}
        			}
        		}
        	}catch(Exception e){
        		// A failure is only printed, and the notification keeps the default art.
        		e.printStackTrace();
        	}
        }
    }
}
