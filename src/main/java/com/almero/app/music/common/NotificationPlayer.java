/*
 * Builds and updates the ongoing playback notification. The constructor creates the Notification
 * once. setStatus fills its small layout and, through reflection, its expanded layout and
 * priority, wiring button taps as PendingIntents to the playback service and the player activity.
 * play and pause then swap the visible play or pause button and change the status icon. In
 * cloud-box builds, a thumbnail downloader fetches missing album art and a listener fills both
 * layouts in later.
 */
package com.almero.app.music.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.R;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.like.ThumbnailDownloadHandler;
import com.almero.app.music.player.MusicPlaybackActivity;
import com.almero.app.music.utils.MusicAlbumArt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationPlayer {

	/**
	 * Created once in the constructor; each setStatus call replaces its content views.
	 */
	Notification status;
	/**
	 * Expanded layout from the last setStatus call, null before the first. changeTitle, play,
	 * pause and the art listener all write to it.
	 */
	RemoteViews mContentView = null;
	Context mContext = null;
	/**
	 * True only when Builder.build was found and ran. It gates the button swaps in play and pause
	 * and the title change.
	 */
	boolean bigContentView = false;
	static final int VERSION_CODES_JELLY_BEAN = 16;
	/**
	 * Created only in cloud-box builds and null otherwise, so every use checks it first.
	 */
	private ThumbnailDownloadHandler mStreamAlbumArt;

	/**
	 * Called once downloaded art reaches the file cache. Both views get the bitmap, and
	 * "notiupdate" is broadcast because RemoteViews changes show only after the notification
	 * is posted again.
	 */
	private class AlbumeArtStreamListener implements ThumbnailDownloadHandler.OnAlbumartUpdateDoneListener{
		@Override
		public void onAlbumArtUpdate(final ThumbnailDownloadHandler.ParamGetAlbumart params) {
			try {
				
				// The key is the audio ID string that setAlbumArtView queued with the request.
				Bitmap bm = ThumbnailDownloadHandler.getAlbumArtFromFile(mContext, 1, params.szKey);
				if((bm != null)&&(getView() != null)&&(mContext != null)){
					getNotificationStatus().contentView.setImageViewBitmap(R.id.player_albumart, bm);
					getView().setImageViewBitmap(R.id.player_albumart_ex, bm);
					Intent i = new Intent("com.android.music.musicservicecommand");
					i.putExtra("command", "notiupdate");
					mContext.sendBroadcast(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public NotificationPlayer(Context context) {
		bigContentView = false;
		mContext = context;
		// The downloader runs on the looper that OnlineAlbumartWorker provides, and reports back
		// through the listener.
		if(Global.isUplusBoxUse()) {
			mStreamAlbumArt = new ThumbnailDownloadHandler(context, 1,OnlineAlbumartWorker.makeInstance().getLooper());
			mStreamAlbumArt.setOnAlbumartDoneListener(new AlbumeArtStreamListener());
		}
		try {
			Notification.Builder builder = new Notification.Builder(context);
			builder.setSmallIcon(R.drawable.stat_sys_music_play);
			// build() is looked up by reflection. If it is missing or fails, a plain Notification
			// is used, bigContentView stays false and play or pause never swaps the buttons.
			Method build = Notification.Builder.class.getMethod("build");
			status = (Notification) build.invoke(builder);
			bigContentView = true;
		} catch (Exception e) {
			status = new Notification();
		}
	}

	/**
	 * Cloud-box items use cached art keyed by audio ID. On a cache miss it shows the default and
	 * queues a download, and the listener fills the art in later. Other items use album art, with
	 * the default on a miss or an exception.
	 */
	private void setAlbumArtView(Context context, MusicItemInfo playItem, RemoteViews remoteView, int id) {
		// Streaming album art is downloaded in the background when not cached
		if (Global.isUplusBoxUse() && playItem.getCntsType() == MusicItemInfo.PLAY_UPLUS_BOX) {
			Bitmap bm = ThumbnailDownloadHandler.getAlbumArtFromFile(context, 1, String.valueOf(playItem.getAudioID()));
			if (bm != null) {
				remoteView.setImageViewBitmap(id, bm);
			} else {
				remoteView.setImageViewBitmap(id, MusicAlbumArt.PlayBackAlbumart.getDefaultAlbumArt(context, false)); // Default Album art
				String szKey = String.valueOf(playItem.getAudioID());
				String szPath = playItem.getAlbumartUrl();
				if (mStreamAlbumArt != null)
					mStreamAlbumArt.enQueueAlbumUrl(new ThumbnailDownloadHandler.ParamGetAlbumart(szPath, szKey, null));
			}
		} else {
			try{
				remoteView.setImageViewBitmap(id, MusicAlbumArt.GridAlbumart.getAlbumart(context
						, playItem.getAlbumID(), MusicAlbumArt.PlayBackAlbumart.getDefaultAlbumArt(context,false)));
			}catch(Exception e){
				remoteView.setImageViewBitmap(id, MusicAlbumArt.PlayBackAlbumart.getDefaultAlbumArt(context,false));

			}
		}
	}

	private RemoteViews makeRemoteView(Context context, MusicItemInfo playItem) {

		// Small layout with art, title and artist. makeBigRemoteView fills the same data into the
		// expanded layout under the _ex ids.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.statusbar);

		setAlbumArtView(context, playItem, views, R.id.player_albumart);
		views.setTextViewText(R.id.player_title, playItem.getTitle());
		views.setTextViewText(R.id.artist_name, playItem.getArtist());

		return views;
	}

	private RemoteViews makeBigRemoteView(Context context, MusicItemInfo playItem) {

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.status_bar_music);

		setAlbumArtView(context, playItem, views, R.id.player_albumart_ex);
		views.setTextViewText(R.id.player_title_ex, playItem.getTitle());
		views.setTextViewText(R.id.artist_name_ex, playItem.getArtist());

		return views;
	}

	private RemoteViews setContentView(Context context, MusicItemInfo playItem) {

		final ComponentName serviceName = new ComponentName(context, MusicPlaybackService.class);
		PendingIntent intent;
		RemoteViews views = makeRemoteView(context, playItem);
		if (views != null) {

			// Both the pause and play buttons send "togglepause"; play and pause show only one of
			// them at a time.
			Intent pauseIntent = new Intent("com.android.music.musicservicecommand");
			pauseIntent.putExtra("command", "togglepause");
			pauseIntent.setComponent(serviceName);
			intent = PendingIntent.getService(context, 0, pauseIntent, 0);
			views.setOnClickPendingIntent(R.id.bt_pause, intent);

			Intent playIntent = new Intent("com.android.music.musicservicecommand");
			playIntent.putExtra("command", "togglepause");
			playIntent.setComponent(serviceName);
			intent = PendingIntent.getService(context, 0, playIntent, 0);
			views.setOnClickPendingIntent(R.id.bt_play, intent);

			Intent closeIntent = new Intent("com.almero.app.music.musicservicecommand.stopself");
			closeIntent.setComponent(serviceName);
			intent = PendingIntent.getService(context, 0, closeIntent, 0);
			views.setOnClickPendingIntent(R.id.bt_close, intent);

			// Tapping the art opens the player. SINGLE_TOP reuses an instance already on top, and
			// the extra marks the notification as the source.
			Intent state = new Intent(context, MusicPlaybackActivity.class);
			state.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			state.putExtra("player_if_from_notification", true);

			intent = PendingIntent.getActivity(context, 0, state, 0);
			views.setOnClickPendingIntent(R.id.player_albumart_sel, intent);
			// The info area is given no click action.
			views.setOnClickPendingIntent(R.id.player_info, null);
		}
		return views;
	}

	private RemoteViews setBigContentView(Context context, MusicItemInfo playItem) {

		final ComponentName serviceName = new ComponentName(context, MusicPlaybackService.class);
		PendingIntent intent;
		RemoteViews views = makeBigRemoteView(context, playItem);
		if (views != null) {

			Intent closeIntent = new Intent("com.almero.app.music.musicservicecommand.stopself");
			closeIntent.setComponent(serviceName);
			intent = PendingIntent.getService(context, 0, closeIntent, 0);
			views.setOnClickPendingIntent(R.id.bt_close_ex, intent);

			Intent state = new Intent(context, MusicPlaybackActivity.class);
			state.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			state.putExtra("player_if_from_notification", true);

			intent = PendingIntent.getActivity(context, 0, state, 0);
			views.setOnClickPendingIntent(R.id.player_albumart_sel_ex, intent);

			Intent playIntent = new Intent("com.android.music.musicservicecommand");
			playIntent.putExtra("command", "togglepause");
			playIntent.setComponent(serviceName);
			intent = PendingIntent.getService(context, 0, playIntent, 0);
			views.setOnClickPendingIntent(R.id.bt_play_ex, intent);

			Intent pauseIntent = new Intent("com.android.music.musicservicecommand");
			pauseIntent.putExtra("command", "togglepause");
			pauseIntent.setComponent(serviceName);
			intent = PendingIntent.getService(context, 0, pauseIntent, 0);
			views.setOnClickPendingIntent(R.id.bt_pause_ex, intent);

			// Previous and next in the expanded layout use their own service actions instead of a
			// command extra.
			Intent previousIntent = new Intent("com.almero.app.music.musicservicecommand.previous");
			previousIntent.setComponent(serviceName);
			intent = PendingIntent.getService(context, 0, previousIntent, 0);
			views.setOnClickPendingIntent(R.id.bt_rw_ex, intent);

			Intent nextIntent = new Intent("com.almero.app.music.musicservicecommand.next");
			nextIntent.setComponent(serviceName);
			intent = PendingIntent.getService(context, 0, nextIntent, 0);
			views.setOnClickPendingIntent(R.id.bt_ff_ex, intent);

			views.setOnClickPendingIntent(R.id.player_info_ex, null);
		}
		return views;
	}

	public void setStatus(Context context, MusicItemInfo playItem, String playState) {

		// Both layouts are rebuilt on every call, so art, texts and button visibility all start
		// fresh.
		getNotificationStatus().contentView = setContentView(context, playItem);

		try {
			// The expanded layout and priority are set by field name; 2 is the maximum priority.
			// If a field is missing, the error is printed, but mContentView has already been
			// stored.
			mContentView = setBigContentView(context, playItem);
			Field icon = getNotificationStatus().getClass().getField("bigContentView");
			icon.set(getNotificationStatus(), mContentView);
			Field priority = getNotificationStatus().getClass().getField("priority");
			priority.set(getNotificationStatus(), 2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An ongoing notification cannot be cleared by the user.
		getNotificationStatus().flags |= Notification.FLAG_ONGOING_EVENT;
		// Any state other than "play" shows the paused layout. "buffering" also swaps the icon,
		// while "stopped", for example, keeps the pause icon.
		if ("play".equalsIgnoreCase(playState)) {
			play(context);

		} else {
			pause(context);

			if ("buffering".equalsIgnoreCase(playState) && getNotificationStatus() != null) {
				getNotificationStatus().icon = R.drawable.stat_sys_music_buffering;
			}
		}
	}

	public Notification getNotificationStatus() {
		return status;
	}

	private boolean isBigContentView() {
		return bigContentView;
	}

	private RemoteViews getView() {
		return mContentView;
	}

	public void changeTitle(String title) {

		// Only the stored expanded layout changes, and only when the expanded layout is supported
		// and was built.
		if (isBigContentView() && getView() != null && getNotificationStatus() != null) {

			getView().setTextViewText(R.id.player_title, title);
			getView().setTextViewText(R.id.player_title_ex, title);

		}
	}

	public void play(Context context) {

		if (getNotificationStatus() != null) {

			if (isBigContentView()) {
				// While playing, the pause button is shown, since a tap should pause.
				getNotificationStatus().contentView.setViewVisibility(R.id.bt_play, View.GONE);
				getNotificationStatus().contentView.setViewVisibility(R.id.bt_pause, View.VISIBLE);

				if (getView() != null) {
					getView().setViewVisibility(R.id.bt_play_ex, View.GONE);
					getView().setViewVisibility(R.id.bt_pause_ex, View.VISIBLE);
				}
			}

			getNotificationStatus().icon = R.drawable.stat_sys_music_play;
		}
	}

	public boolean pause(Context context) {

		if (getNotificationStatus() != null) {

			if (isBigContentView()) {
				getNotificationStatus().contentView.setViewVisibility(R.id.bt_play, View.VISIBLE);
				getNotificationStatus().contentView.setViewVisibility(R.id.bt_pause, View.GONE);

				if (getView() != null) {
					getView().setViewVisibility(R.id.bt_play_ex, View.VISIBLE);
					getView().setViewVisibility(R.id.bt_pause_ex, View.GONE);
				}
			}

			getNotificationStatus().icon = R.drawable.stat_sys_music_pause;
		}

		// Reports whether expanded views are supported, not the playback state.
		return isBigContentView() ? true : false;
	}

	public void stopForeground(Service service, boolean bRemove) {
		// Queued art downloads are dropped before the service leaves the foreground. bRemove
		// decides whether the notification is removed too.
		if (mStreamAlbumArt != null)
			mStreamAlbumArt.removeAllQueueAlbumUrl();
		if (service != null)
			service.stopForeground(bRemove);
	}
}
