/*
 * Drives a home-screen widget that shows the current track, transport buttons and a scrolling list
 * backed by a remote adapter service. Taps on the widget arrive in onReceive, which turns them
 * into explicit intents for MusicPlaybackService. The playback service reports its own state
 * changes through notifyChange, which goes through pushUpdate. pushUpdate either builds one
 * placeholder layout shared by all widget ids or builds a separate layout for each id from live
 * service state in performUpdate. linkButtons attaches the click PendingIntents to both the
 * placeholder layout and a live layout.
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
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.utils.MLog;

public class MusicAppWidgetProviderExListType extends AppWidgetProvider {
    /**
     * Names this provider by literal package and class strings, so getAppWidgetIds(THIS_APPWIDGET)
     * lists the placed widgets of this class; if the strings stop matching the class, that list
     * comes back empty and notifyChange refreshes nothing.
     */
    public static final ComponentName THIS_APPWIDGET =
            new ComponentName("com.almero.app.music",
                      "com.almero.app.music.widget.MusicAppWidgetProviderExListType");

    /**
     * The framework creates its own provider objects to deliver broadcasts, so this one is
     * separate from them; the class keeps no instance fields, so the instances have no state to
     * disagree on.
     */
    private static MusicAppWidgetProviderExListType sInstance;

    /**
     * Command words carried under the CMD extra of a PLAY_ACTION broadcast; onReceive matches them
     * ignoring case and forwards the lower-case constant to the service.
     */
    public static final String CMD_PLAYPOSITION = "playposition";
    public static final String CMD_PLAYRANDOM = "playrandom";

    public static final String CMD_REPEAT = "repeat";
    public static final String CMD_TOAPP = "toapp";

    /**
     * CMD and CMDselectedPosition are used as extra keys both on the incoming broadcast and on the
     * service intent built from it, so the service reads the same keys the widget wrote.
     */
    public static final String CMD = "com.almero.app.music.widget.CMD";
    public static final String CMDselectedPosition = "com.almero.app.music.widget.CMDselectedPosition";
    public static final String PLAY_ACTION = "com.almero.app.music.widget.CMD.PLAY_ACTION";
    public static final String AUTOPLAY_ACTION = "com.almero.app.music.widget.CMD.AUTOPLAY_ACTION";


    /**
     * Synchronized so two threads that call this at once cannot each create and keep a different
     * instance.
     */
    public static synchronized MusicAppWidgetProviderExListType getInstance() {
        if (sInstance == null) {
            sInstance = new MusicAppWidgetProviderExListType();
        }
        return sInstance;
    }



    /**
     * Returns true only when at least one widget of this provider is placed; a null id array
     * counts as none.
     */
    private boolean hasInstances(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(THIS_APPWIDGET);
        MLog.i("VMusicWidget", "hasInstances() appWidgetIds: " + appWidgetIds);
        if (appWidgetIds != null) {
            MLog.i("VMusicWidget", "hasInstances() appWidgetIds.length: " + appWidgetIds.length);
            return (appWidgetIds.length > 0);
        } else {
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For PLAY_ACTION each known command word replaces intent with a new selectplay intent for
        // MusicPlaybackService. For example, a row tap carrying CMD "PlayPosition" and position 3
        // matches the first branch and forwards CMD "playposition" with position 3; a missing
        // position becomes 0.
        MLog.i("VMusicWidget", "onReceive("+intent.getAction()+")");
        AppWidgetManager.getInstance(context);
        ComponentName service = new ComponentName(context, MusicPlaybackService.class);

        if (intent.getAction().equals(PLAY_ACTION)) {
            String cmdword = intent.getStringExtra(CMD);
            if ( cmdword.equalsIgnoreCase(CMD_PLAYPOSITION) ) {
                int viewIndex = intent.getIntExtra(CMDselectedPosition, 0);
                MLog.i("VMusicWidget", "CMD_PLAYPOSITION ::: viewIndex("+viewIndex+")");
                intent = new Intent("com.almero.app.music.musicservicecommand.selectplay");
                intent.setComponent(service);
                intent.putExtra(CMDselectedPosition, viewIndex);
                intent.putExtra(CMD, CMD_PLAYPOSITION);

            } else if ( cmdword.equalsIgnoreCase(CMD_PLAYRANDOM)) {
                MLog.i("VMusicWidget", "CMD_PLAYRANDOM");
                intent = new Intent("com.almero.app.music.musicservicecommand.selectplay");
                intent.setComponent(service);
                intent.putExtra(CMD, CMD_PLAYRANDOM);
            } else if ( cmdword.equalsIgnoreCase(CMD_REPEAT)) {
                MLog.i("VMusicWidget", "CMD_REPEAT");
                intent = new Intent("com.almero.app.music.musicservicecommand.selectplay");
                intent.setComponent(service);
                intent.putExtra(CMD, CMD_REPEAT);
            } else if ( cmdword.equalsIgnoreCase(CMD_TOAPP)) {
                MLog.i("VMusicWidget", "CMD_TOAPP");
                intent = new Intent("com.almero.app.music.musicservicecommand.selectplay");
                intent.setComponent(service);
                intent.putExtra(CMD, CMD_TOAPP);
            }
            // When the word matches none of the four branches, intent still refers to the received
            // broadcast, and that is what reaches startService.
            context.startService(intent);

        }
        else if (intent.getAction().equals(AUTOPLAY_ACTION)) {
            MLog.i("VMusicWidget", "AUTOPLAY_ACTION ::: ");
            // Sends the same togglepause action that the play and pause buttons send from
            // linkButtons.
            intent = new Intent("com.almero.app.music.musicservicecommand.togglepause");
            intent.setComponent(service);
            context.startService(intent);
        }
        else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            MLog.i("VMusicWidget", "APPWIDGET_UPDATE ::: ");
        }

        // The base class gets whatever intent now holds: an unchanged ACTION_APPWIDGET_UPDATE is
        // dispatched to onUpdate, while a replaced service-command intent has an action the base
        // class does not handle.
        super.onReceive(context, intent);
    }

    /**
     * Paints the placeholder on every id first, so a new widget shows text and working buttons
     * right away. It then broadcasts an appwidgetupdate command with those ids.
     * FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime, so if no
     * running component listens, the placeholder stays.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        pushUpdate(context, appWidgetIds, null, 0, true);
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "appwidgetupdate");
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(i);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * With defaultView true one shared layout updates all ids in a single call; with false each id
     * gets its own layout, because the adapter intent built in performUpdate is keyed by that id.
     * appWidgetIds must be non-null in the per-id branch because its length is read.
     */
    public void pushUpdate(Context context, int[] appWidgetIds, MusicPlaybackService service, int position, boolean defaultView) {
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);

        RemoteViews views;
        MLog.i("VMusicWidget", "pushUpdate("+defaultView+")");
        if(!defaultView){
            for(int i =0; i< appWidgetIds.length; i++){
                views = performUpdate(context,service,mAppWidgetManager,appWidgetIds[i]);
                mAppWidgetManager.updateAppWidget(appWidgetIds[i],views);
            }
        } else {
            views = defaultAppWidget(context, mAppWidgetManager, appWidgetIds);
            mAppWidgetManager.updateAppWidget(appWidgetIds, views);
        }
    }

    /**
     * Placeholder state: no-music texts, repeat-off icon, play shown and pause hidden. The theme
     * call's return value is kept, because setWidgetPlayerTheme hands back the views that later
     * setters must act on.
     */
    public RemoteViews defaultAppWidget(Context context, AppWidgetManager v_mAppWidgetManager, int[] appWidgetIds) {
        MLog.i("defaultAppWidget(appWidgetIds:" + appWidgetIds + ")");

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_player_exlist);

        views = WidgetUtils.setWidgetPlayerTheme(context, views);

        views.setTextViewText(R.id.widget_player_title, context.getText(R.string.no_music_to_play));
        views.setTextViewText(R.id.widget_player_artist, context.getText(R.string.goto_musicapp));
        views.setImageViewResource(R.id.widget_bt_repeat, R.drawable.widgetplayer_btn_repeatoff);
        views.setViewVisibility(R.id.widget_bt_play, View.VISIBLE);
        views.setViewVisibility(R.id.widget_bt_pause, View.GONE);
        linkButtons(context, views);
        return views;
    }

    /**
     * v_mAppWidgetManager is not read; the manager is fetched again from context and used to push
     * the views for appWidgetId before they are returned.
     */
    public RemoteViews performUpdate(Context context, MusicPlaybackService service,AppWidgetManager v_mAppWidgetManager, int appWidgetId) {
        MLog.d("VMusicWidget","performUpdate()");
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
        Intent serviseintent = new Intent(context, MusicAppWidgetService.class);
        serviseintent.putExtra("com.android.music.musicwidgetfactorytype", 2004);
        serviseintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Encode the extras into the data URI so each widget gets a distinct adapter intent
        serviseintent.setData(Uri.parse(serviseintent.toUri(Intent.URI_INTENT_SCHEME)));

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_player_exlist);

        // The adapter is bound even when service is null. In that case no theme, texts, icons or
        // click handlers are added, and the returned views carry only the list binding.
        views.setRemoteAdapter(R.id.widget_exlistview, serviseintent);


        if (service == null) {
            MLog.w("VMusicWidget","performUpdate error : service == null");
        } else {
            Resources resources = service.getResources();
            CharSequence  name = service.getTrackName();
            CharSequence  artist = service.getArtistName() + " / " + service.getAlbumName();

            views = WidgetUtils.setWidgetPlayerTheme(service, views);

            // Placeholder texts also appear when a track name exists but the queue length is 0;
            // both conditions must pass for the real title and artist line to show.
            if(name == null || service.getQueueLength() == 0){
                views.setTextViewText(R.id.widget_player_title, resources.getText(R.string.no_music_to_play));
                views.setTextViewText(R.id.widget_player_artist, resources.getText(R.string.goto_musicapp));
            } else {
                views.setTextViewText(R.id.widget_player_title, name);
                views.setTextViewText(R.id.widget_player_artist, artist);
            }

            boolean playState;
            playState = service.isPlaying();
            // Play and pause sit in the same place and exactly one is visible, chosen by the
            // current playing state.
            if(playState){
                views.setViewVisibility(R.id.widget_bt_play, View.GONE);
                views.setViewVisibility(R.id.widget_bt_pause, View.VISIBLE);
            }else {
                views.setViewVisibility(R.id.widget_bt_play, View.VISIBLE);
                views.setViewVisibility(R.id.widget_bt_pause, View.GONE);
            }

            // Any repeat mode outside the three known constants falls back to the repeat-off icon.
            switch (service.getRepeatMode()) {
                case MusicPlaybackService.REPEAT_NONE:
                    views.setImageViewResource(R.id.widget_exlist_btn_repeatmode, R.drawable.widgetplayer_btn_repeatoff);
                    break;
                case MusicPlaybackService.REPEAT_CURRENT:
                    views.setImageViewResource(R.id.widget_exlist_btn_repeatmode, R.drawable.widgetplayer_btn_repeatone);
                    break;
                case MusicPlaybackService.REPEAT_ALL:
                    views.setImageViewResource(R.id.widget_exlist_btn_repeatmode, R.drawable.widgetplayer_btn_repeatall);
                    break;
                default:
                    views.setImageViewResource(R.id.widget_exlist_btn_repeatmode, R.drawable.widgetplayer_btn_repeatoff);
                    break;
            }

            // An unrecognised shuffle mode shows the shuffle-on icon, unlike the repeat default
            // above.
            switch (service.getShuffleMode()) {
                case MusicPlaybackService.SHUFFLE_NONE:
                    views.setImageViewResource(R.id.widget_exlist_btn_shufflemode, R.drawable.widgetplayer_btn_shuffleoff_ex);
                    break;
                case MusicPlaybackService.SHUFFLE_NORMAL:
                    views.setImageViewResource(R.id.widget_exlist_btn_shufflemode, R.drawable.widgetplayer_btn_shuffleon_ex);
                    break;
                default:
                    views.setImageViewResource(R.id.widget_exlist_btn_shufflemode, R.drawable.widgetplayer_btn_shuffleon_ex);
                    break;
            }

            // Used as the list's click template: when a row is tapped, the fill-in intent the
            // adapter sets on that row is merged into this one and delivered to onReceive as
            // PLAY_ACTION. The merged intent must carry CMD for that handling to work.
            Intent exlistIntent = new Intent(context, MusicAppWidgetProviderExListType.class);
            exlistIntent.setAction(MusicAppWidgetProviderExListType.PLAY_ACTION);

            exlistIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            serviseintent.setData(Uri.parse(serviseintent.toUri(Intent.URI_INTENT_SCHEME)));

            // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused for
            // every widget id, because extras do not count when intents are matched. Each call
            // replaces the stored extras, so the widget id from the last performUpdate is the one
            // kept.
            PendingIntent exlistPendingIntent = PendingIntent.getBroadcast(context,
                    0,
                    exlistIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            views.setPendingIntentTemplate(R.id.widget_exlistview, exlistPendingIntent);

            // These views are pushed here before the buttons are linked; pushUpdate pushes them
            // again after linkButtons has added the click handlers.
            mAppWidgetManager.updateAppWidget(appWidgetId, views);

            linkButtons(context, views);

        }
        return views;
    }

    /**
     * Called with a playback-service broadcast and does nothing unless a widget is placed. On
     * openfailed it restarts the adapter service only if that service has no live instance. On
     * state changes it refreshes every id from live data. On queuechanged it does the same with
     * position 0. On reloadwidget it sends a restart command to the adapter service for each id.
     */
    public void notifyChange(MusicPlaybackService service, Intent intent) {

    	String action = intent.getAction();
        MLog.i("VMusicWidget", "notifyChange("+action+")");

        if(hasInstances(service)){
            if("com.almero.app.music.openfailed".equals(action)){
                MusicAppWidgetService mAppSimpleWidgetService = MusicAppWidgetService.getInstance();
                if ( mAppSimpleWidgetService == null ) {
                    MLog.w("VMusicWidget", "mAppSimpleWidgetService is null, try to rebind");
                    Intent Restartintent = new Intent(service, MusicAppWidgetService.class);
                    Restartintent.setAction("com.android.music.musicwidgetservicecommand");
                    Restartintent.putExtra("command", "restartservice");
                    service.startService(Restartintent);
                }
            } else {
                if("com.almero.app.music.playstatechanged".equals(action)
                        || "com.almero.app.music.metachanged".equals(action)
                        || "com.almero.app.music.relocate".equals(action)
                        || "com.almero.app.music.refreshui".equals(action)
                        || "com.almero.app.music.repeatchanged".equals(action)) {

                    // Read and passed on to pushUpdate, but the views pushUpdate builds do not
                    // depend on it.
                    int position = intent.getIntExtra("queueposition",0);

                    MLog.i("VMusicWidget", "notifyChange("+action+") : selectWidgetData("+position+")");

                    AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(service);
                    int[] appWidgetIds = mAppWidgetManager.getAppWidgetIds(THIS_APPWIDGET);
                    pushUpdate(service, appWidgetIds, service, position, false);

                } else if("com.almero.app.music.queuechanged".equals(action)){
                    AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(service);
                    int[] appWidgetIds = mAppWidgetManager.getAppWidgetIds(THIS_APPWIDGET);
                    pushUpdate(service, appWidgetIds, service, 0, false);
                } else if("com.almero.app.music.reloadwidget".equals(action)){
                    MLog.i("VMusicWidget", "notifyChange("+action+") = onGetViewFactory of Exlist");
                    AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(service);
                    int[] appWidgetIds = mAppWidgetManager.getAppWidgetIds(THIS_APPWIDGET);
                    for(int i=0;i < appWidgetIds.length;i++){

                        Intent serviseintent = new Intent(service, MusicAppWidgetService.class);
                        serviseintent.putExtra("com.android.music.musicwidgetfactorytype", 2004);
                        serviseintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
                        // The data URI is encoded before the action and command are added, so it
                        // holds only the factory type and widget id. That keeps it equal to the
                        // URI performUpdate gives the same widget.
                        serviseintent.setData(Uri.parse(serviseintent.toUri(Intent.URI_INTENT_SCHEME)));
                        serviseintent.setAction("com.android.music.musicwidgetservicecommand");
                        serviseintent.putExtra("command", "restartservice");
                        service.startService(serviseintent);
                    }
                }
            }
        }
    }

    /**
     * Gives every control its click target. Most controls send explicit intents to
     * MusicPlaybackService, all with request code 0. They still get separate PendingIntents
     * because their actions differ, and intent matching compares actions. The play and pause
     * intents are identical, so both buttons share one PendingIntent.
     */
    private void linkButtons(Context context, RemoteViews views) {
        ComponentName service = new ComponentName(context, MusicPlaybackService.class);
        // Tapping the track information area opens WidgetListActivity.
        Intent intent = new Intent(context, WidgetListActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widget_player_information,pendingIntent);

        intent = WidgetUtils.getLaunchLibraryIntent(context);
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_exlist_btn_toApp, pendingIntent);

        Intent repeatIntent = new Intent("com.almero.app.music.musicservicecommand.repeat");
        repeatIntent.setComponent(service);
        pendingIntent = PendingIntent.getService(context, 0, repeatIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_exlist_btn_repeatmode, pendingIntent);

        // Tapping the list header layout, not a dedicated button, sends the shuffle action to the
        // service.
        Intent shuffleIntent = new Intent("shuffle");
        shuffleIntent.setComponent(service);
        pendingIntent = PendingIntent.getService(context, 0, shuffleIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_exlist_header_layout, pendingIntent);

        // The theme button sends a command to the playback service; the new theme reaches the
        // widget only through a later refresh, where setWidgetPlayerTheme applies it.
        Intent themechangeIntent = new Intent("com.almero.app.music.musicservicecommand.changewidgettheme");
        themechangeIntent.setComponent(service);
        pendingIntent = PendingIntent.getService(context, 0, themechangeIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_bt_theme, pendingIntent);

        Intent playIntent = new Intent("com.almero.app.music.musicservicecommand.togglepause");
        playIntent.setComponent(service);
        pendingIntent = PendingIntent.getService(context, 0, playIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_bt_play, pendingIntent);

        Intent pauseIntent = new Intent("com.almero.app.music.musicservicecommand.togglepause");
        pauseIntent.setComponent(service);
        pendingIntent = PendingIntent.getService(context, 0, pauseIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_bt_pause, pendingIntent);

        Intent nextIntent = new Intent("com.almero.app.music.musicservicecommand.next");
        nextIntent.setComponent(service);
        pendingIntent = PendingIntent.getService(context, 0, nextIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_bt_ff, pendingIntent);

        Intent previousIntent = new Intent("com.almero.app.music.musicservicecommand.previous");
        previousIntent.setComponent(service);
        pendingIntent = PendingIntent.getService(context, 0, previousIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_bt_rw, pendingIntent);


    }

}
