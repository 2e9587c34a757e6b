/*
 * Drives a home-screen music widget whose stack view is filled by MusicAppWidgetService through
 * factory type 1004. pushUpdate either applies one placeholder layout to every widget id, or
 * builds a live layout for each id from a MusicPlaybackService with performUpdate. The playback
 * service reports changes through notifyChange on the shared object from getInstance, which picks
 * the update kind from the broadcast action. The system creates its own receiver objects to
 * deliver broadcasts, and those are separate from that shared object. Clicks on stack items and on
 * the play/pause control come back as broadcasts to onReceive, which turns them into startService
 * commands for MusicPlaybackService.
 */
package com.almero.app.music.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.player.MusicPlaybackActivity;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.utils.MLog;

public class MusicAppWidgetProviderSimpleType extends AppWidgetProvider {

	/**
	 * Created lazily by getInstance and then kept for the life of the process.
	 */
	private static MusicAppWidgetProviderSimpleType sInstance = null;
	/**
	 * Identifies this provider to AppWidgetManager, so hasInstances and notifyChange can look up
	 * the widget ids placed on the home screen.
	 */
	public static final ComponentName THIS_APPWIDGET = new ComponentName(
			"com.almero.app.music",
			"com.almero.app.music.widget.MusicAppWidgetProviderSimpleType");

	/**
	 * Synchronized so that two threads making the first call at the same time still end up with a
	 * single object.
	 */
	public static synchronized MusicAppWidgetProviderSimpleType getInstance() {
		if (sInstance == null) {
			sInstance = new MusicAppWidgetProviderSimpleType();
		}
		return sInstance;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		MLog.d("VMusicWidget", "onDeleted");
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

		MLog.d("VMusicWidget", "onDisabled");
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		MLog.d("VMusicWidget", "onEnabled");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		MLog.d("VMusicWidget", "onUpdate");

		// first time: no service yet, show the default view
		MusicPlaybackService service = null;
		// Passing isdefaultview true sends pushUpdate down the placeholder branch, which never
		// reads the service, so a null service is fine there; position and isRelocate are ignored
		// on that path.
		pushUpdate(context, appWidgetIds, service, 0, true, false);
		// This broadcast asks the music service to push real state to the given ids.
		// FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at run time, so it
		// reaches the service only while that service is running.
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "appwidgetupdate");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		context.sendBroadcast(intent);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	private boolean hasInstances(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(THIS_APPWIDGET);
		MLog.i("VMusicWidget", "hasInstances() appWidgetIds: " + appWidgetIds);
		if (appWidgetIds != null) {
			MLog.i("VMusicWidget", "hasInstances() appWidgetIds.length: "
					+ appWidgetIds.length);
		}

		// Both a null array and an empty array give false, so true means at least one widget is
		// placed.
		return (appWidgetIds != null) ? ((appWidgetIds.length > 0) ? true
				: false) : false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MLog.i("VMusicWidget", "onReceive(" + intent.getAction() + ")");

		AppWidgetManager.getInstance(context);

		// PLAY_ACTION comes from stack item clicks, where the template set in performUpdate is
		// merged with each item's fill-in intent. Only the playposition command is acted on. Its
		// selected position, defaulting to 0, is forwarded under the same extra keys in an
		// explicit intent to MusicPlaybackService.
		if (intent.getAction().equals(
				"com.almero.app.music.widget.CMD.PLAY_ACTION")) {
			if (intent
					.getStringExtra("com.almero.app.music.widget.CMD")
					.equalsIgnoreCase("playposition")) {
				int viewIndex = intent
						.getIntExtra(
								"com.almero.app.music.widget.CMDselectedPosition",
								0);
				MLog.i("VMusicWidget", "PLAY_ACTION ::: viewIndex(" + viewIndex
						+ ")");
				ComponentName service = new ComponentName(context,
						MusicPlaybackService.class);
				intent = new Intent(
						"com.almero.app.music.musicservicecommand.selectplay");
				intent.setComponent(service);
				intent.putExtra(
						"com.almero.app.music.widget.CMDselectedPosition",
						viewIndex);
				intent.putExtra("com.almero.app.music.widget.CMD",
						"playposition");
				context.startService(intent);
			}
		} else if (intent
				.getAction()
				.equals("com.almero.app.music.widget.CMD.AUTOPLAY_ACTION")) {
			MLog.i("VMusicWidget", "AUTOPLAY_ACTION ::: ");
			ComponentName service = new ComponentName(context,
					MusicPlaybackService.class);
			// AUTOPLAY_ACTION is turned into the same togglepause command that the widget's
			// play/pause buttons send.
			intent = new Intent("com.almero.app.music.musicservicecommand.togglepause");
			intent.setComponent(service);
			context.startService(intent);
		} else if (intent.getAction().equals(
				AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			MLog.i("VMusicWidget", "APPWIDGET_UPDATE ::: ");
		}

		// The base class passes the APPWIDGET_* actions on to the onUpdate, onDeleted, onEnabled
		// and onDisabled overrides above. In the two command branches the intent variable now
		// holds the service intent, so nothing is dispatched for those.
		super.onReceive(context, intent);
	}

	public void pushUpdate(Context context, int[] appWidgetIds,
			MusicPlaybackService service, int position, boolean isdefaultview,
			boolean isRelocate) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		MLog.i("VMusicWidget", "pushUpdate(" + isdefaultview + ")");

		RemoteViews rv;
		// In the live path each widget id gets its own RemoteViews, because performUpdate puts
		// that id into the adapter and template intents. The service must be non-null here. With
		// isRelocate set, each stack jumps to position; for example, metachanged with
		// queueposition 3 shows child 3 on every widget.
		if (isdefaultview == false) {

			for (int i = 0; i < appWidgetIds.length; i++) {
				rv = performUpdate(context, service, appWidgetManager,
						appWidgetIds[i]);
				if (isRelocate) {
					selectWidgetData(context, position, rv);
				}
				appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
			}
		} else {
			// In the placeholder path a single RemoteViews is applied to all ids in one call.
			rv = defaultAppWidget(context, appWidgetManager, appWidgetIds);
			appWidgetManager.updateAppWidget(appWidgetIds, rv);
		}
	}

	/**
	 * Create the default widget views.
	 */
	public RemoteViews defaultAppWidget(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		MLog.i("VMusicWidget", "defaultAppWidget(appWidgetIds:" + appWidgetIds
				+ ")");
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_player_simple);

		// The placeholder shows the no-music and go-to-app strings with a play icon, and hides the
		// pause button. linkButtons is given false, so the info area opens the library.
		views.setTextViewText(R.id.widget_player_title,
				context.getText(R.string.no_music_to_play));
		views.setTextViewText(R.id.widget_player_artist,
				context.getText(R.string.goto_musicapp));

		views.setImageViewResource(R.id.empty_stack_view_btn_playpause,
				R.drawable.widgetsimpleplayer_btn_play);
		views.setViewVisibility(R.id.widget_bt_play, View.VISIBLE);
		views.setViewVisibility(R.id.widget_bt_pause, View.GONE);

		linkButtons(context, views, false);

		return views;
	}

	public RemoteViews performUpdate(Context context,
			MusicPlaybackService service, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		MLog.d("VMusicWidget", "performUpdate()");
		Intent intent = null;
		// The adapter intent carries the widget id and factory type 1004, which onGetViewFactory
		// uses to pick the simple factory.
		intent = new Intent(context, MusicAppWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// 1004: simple type factory
		intent.putExtra(MusicAppWidgetService.REMOTEFACTORYTYPE, 1004);
		// The intent's own URI form becomes its data, so intents for different widget ids no
		// longer compare as equal. Because of that, RemoteViewsService binds a separate factory
		// for each widget instead of reusing one.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.widget_player_simple);

		// set stack view by adapter
		rv.setRemoteAdapter(R.id.stack_view, intent);
		// The empty_view child is shown in place of the stack whenever the adapter reports no
		// items.
		rv.setEmptyView(R.id.stack_view, R.id.empty_view);

		final Resources res = context.getResources();
		CharSequence titleName = service.getTrackName();

		// set text
		CharSequence secondRow = service.getArtistName() + " / "
				+ service.getAlbumName();

		MLog.i("VMusicWidget", "titleName: " + titleName);
		MLog.i("VMusicWidget", "service.getQueueLength(): "
				+ service.getQueueLength());

		// Track and "artist / album" are shown only when a title exists and the queue is
		// non-empty; otherwise the placeholder strings are used.
		if (titleName != null && service.getQueueLength() != 0) {
			rv.setTextViewText(R.id.widget_simple_title, titleName);
			rv.setTextViewText(R.id.widget_simple_artist, secondRow);
		} else {
			rv.setTextViewText(R.id.widget_simple_title,
					res.getText(R.string.no_music_to_play));
			rv.setTextViewText(R.id.widget_simple_artist,
					res.getText(R.string.goto_musicapp));
		}

		// set the stack item template
		Intent stackIntent = new Intent(context,
				MusicAppWidgetProviderSimpleType.class);
		stackIntent.setAction("com.almero.app.music.widget.CMD.PLAY_ACTION");
		stackIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		// The request code is 0 and the flag is FLAG_UPDATE_CURRENT, so every call reuses one
		// PendingIntent and replaces its extras. The widget id it carries is the one from the
		// latest update.
		PendingIntent stackPendingIntent = PendingIntent.getBroadcast(context,
				0, stackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setPendingIntentTemplate(R.id.stack_view, stackPendingIntent);

		// Set correct drawable for pause state
		if (service != null) {
			final boolean playing = service.isPlaying();
			MLog.i("VMusicWidget", "isplaying: " + playing);
			if (playing) {
				rv.setImageViewResource(R.id.stack_view_btn_playpause,
						R.drawable.widgetsimpleplayer_btn_pause);
			} else {
				rv.setImageViewResource(R.id.stack_view_btn_playpause,
						R.drawable.widgetsimpleplayer_btn_play);
			}
		}

		// Stays false unless the queue is non-empty, the queue position is at least 0, storage is
		// available and no media scan is running. linkButtons uses it to choose what the info area
		// opens.
		boolean validStorage;
		MusicItemInfo[] mcur = service.getQueue();
		if (mcur != null && mcur.length > 0 && service.getQueuePosition() >= 0
				&& WidgetUtils.hasStorage()) {
			validStorage = !MusicUtils.isMediaScanning(service);
		} else {
			validStorage = false;
		}

		// Link actions buttons to intents
		linkButtons(context, rv, validStorage);

		return rv;
	}

	/**
	 * Does nothing but log when no widget is placed. Play-state, meta, relocate and refreshui
	 * rebuild the widgets and jump to queueposition, defaulting to 0. The norelocate action
	 * rebuilds without moving the stack. queuechanged first broadcasts UPDATEWIDGETDATA, then
	 * rebuilds at position 0.
	 */
	public void notifyChange(MusicPlaybackService service, Intent i) {
		String action = i.getAction();
		MLog.i("VMusicWidget", "notifyChange(" + action + ")");
		if (true == hasInstances(service)) {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(service);
			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(THIS_APPWIDGET);
			// Open failure matters here only if the widget service is not running. In that case a
			// restart command starts it, which rebinds it and broadcasts appwidgetupdate.
			if ("com.almero.app.music.openfailed".equals(action)) {
				MusicAppWidgetService mAppSimpleWidgetService = MusicAppWidgetService
						.getInstance();
				if (mAppSimpleWidgetService == null) {
					MLog.w("VMusicWidget",
							"mAppSimpleWidgetService is null, try to rebind");
					Intent intent = new Intent(service,
							MusicAppWidgetService.class);
					intent.setAction(MusicAppWidgetService.SERVICECMD);
					intent.putExtra("command",
							MusicAppWidgetService.CMD_RESTARTSERVICE);
					service.startService(intent);
				}
			} else if ("com.almero.app.music.playstatechanged".equals(action)
					|| "com.almero.app.music.metachanged".equals(action)
					|| "com.almero.app.music.relocate".equals(action)
					|| "com.almero.app.music.refreshui".equals(action)) {
				int position = i.getIntExtra("queueposition", 0);
				MLog.i("VMusicWidget", "notifyChange(" + action
						+ ") : selectWidgetData(" + position + ")");

				pushUpdate(service, appWidgetIds, service, position, false,
						true);
			} else if ("com.almero.app.music.widget.CMDsimplewidgetupdatenorelocate"
					.equals(action)) {
				int position = i.getIntExtra("queueposition", 0);
				MLog.i("VMusicWidget", "notifyChange(" + action
						+ ") : selectWidgetData(" + position + ")");

				pushUpdate(service, appWidgetIds, service, position, false,
						false);
			} else if ("com.almero.app.music.queuechanged".equals(action)) {
				service.sendBroadcast(new Intent(
						"com.almero.app.music.action.UPDATEWIDGETDATA"));
				pushUpdate(service, appWidgetIds, service, 0, false, true);
			} else if ("com.almero.app.music.reloadwidget".equals(action)) {
				MLog.i("VMusicWidget", "notifyChange(" + action
						+ ") = onGetViewFactory of Simple");

				// restart the widget service so the factory is recreated
				for (int i1 = 0; i1 < appWidgetIds.length; i1++) {
					Intent intent = new Intent(service,
							MusicAppWidgetService.class);
					intent.putExtra(MusicAppWidgetService.REMOTEFACTORYTYPE,
							1004);
					intent.setData(Uri.parse(intent
							.toUri(Intent.URI_INTENT_SCHEME)));
					intent.setAction(MusicAppWidgetService.SERVICECMD);
					intent.putExtra("command",
							MusicAppWidgetService.CMD_RESTARTSERVICE);
					service.startService(intent);
				}

			}
		} else {
			MLog.e("VMusicWidget",
					"notifyChange() hasInstance return false! Can't update..");
		}
	}

	private void linkButtons(Context context, RemoteViews views,
			boolean playerActive) {
		MLog.i("VMusicWidget", "linkButtons() playerActive: " + playerActive);

		Intent intent = null;
		PendingIntent pendingIntent = null;

		final ComponentName serviceName = new ComponentName(context,
				MusicPlaybackService.class);

		// When the player is active the info area opens MusicPlaybackActivity in a new or reset
		// task; otherwise it opens the library.
		if (playerActive) {
			intent = new Intent(context, MusicPlaybackActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			pendingIntent = PendingIntent.getActivity(context,
					0 /* no requestCode */, intent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.widget_simple_info,
					pendingIntent);
		} else {
			intent = WidgetUtils.getLaunchLibraryIntent(context);
			pendingIntent = PendingIntent.getActivity(context,
					0 /* no requestCode */, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_simple_info,
					pendingIntent);
		}

		/** when list is empty */
		// link to goto music application browser
		intent = WidgetUtils.getLaunchLibraryIntent(context);
		pendingIntent = PendingIntent.getActivity(context,
				0 /* no requestCode */, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The empty-album area always opens the library, whatever playerActive is.
		views.setOnClickPendingIntent(R.id.stack_view_album_empty,
				pendingIntent);

		// Play/pause toggle
		intent = new Intent(
				"com.almero.app.music.musicservicecommand.togglepause");
		intent.setComponent(serviceName);

		// A single service PendingIntent sends togglepause. It is bound to both the stack's
		// play/pause button and the placeholder's button, so both toggle playback.
		pendingIntent = PendingIntent.getService(context,
				0 /* no requestCode */, intent, 0 /* no flags */);
		views.setOnClickPendingIntent(R.id.stack_view_btn_playpause,
				pendingIntent);

		views.setOnClickPendingIntent(R.id.empty_stack_view_btn_playpause,
				pendingIntent);

	}

	public void selectWidgetData(Context context, int position, RemoteViews rv) {
		MLog.i("VMusicWidget", "selectWidgetData(" + position + ")");
		// position is treated as an index into the stack adapter's items, so it should match the
		// queue index the factory uses.
		rv.setDisplayedChild(R.id.stack_view, position);
	}
}
