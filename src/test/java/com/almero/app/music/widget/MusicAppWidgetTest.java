package com.almero.app.music.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ListFragment;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore.Audio;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.MusicStarter;
import com.almero.app.music.R;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.player.MusicPlaybackActivity;
import com.almero.app.music.service.MusicPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Both home-screen widgets placed, showing the service's queue, sending their commands,
 * and the widget list screen with its theme picker.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAppWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicPlaybackService service;

    private static void idle() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Places a widget as a launcher does: in a host view, where its collection gets its adapter. */
    private View place(Class<? extends AppWidgetProvider> provider, int layout) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(provider, layout));
        new AppWidgetHostView(app).addView(widget);
        idle();
        return widget;
    }

    /** Taps a view of a widget and hands the command it started on to the playback service. */
    private void tap(View widget, int id) {
        widget.findViewById(id).performClick();
        deliver();
    }

    private void deliver() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(MusicPlaybackService.class.getName())) {
                service.onStartCommand(i, 0, 1);
            }
        }
        idle();
    }

    /**
     * Taps a row of a widget's collection as the launcher delivers it: the row's fill-in completes
     * the collection's template, and the broadcast goes to the provider the template names.
     * (Robolectric's collection adapter doesn't mark rows as collection items, so a row's own
     * fill-in isn't attached, and it hands an explicit broadcast to every receiver whose filter
     * matches; so the test merges the row's extras and delivers to the named provider.)
     */
    private void tapRow(View widget, int collection, int position) throws Exception {
        PendingIntent template = (PendingIntent) widget.findViewById(collection).getTag();
        Intent row = new Intent(shadowOf(template).getSavedIntent());
        row.fillIn(new Intent().putExtra(MusicAppWidgetProviderExListType.CMD, MusicAppWidgetProviderExListType.CMD_PLAYPOSITION)
                .putExtra(MusicAppWidgetProviderExListType.CMDselectedPosition, position), 0);
        ((BroadcastReceiver) Class.forName(row.getComponent().getClassName()).newInstance()).onReceive(app, row);
        deliver();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The titles a collection shows, once the host hears that its data changed. */
    private static List<String> rows(View widget, int collection, int title) {
        AdapterView<?> list = (AdapterView<?>) widget.findViewById(collection);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list), title));
        }
        return rows;
    }

    private String opened(View widget, int id) {
        widget.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void widgetsShowTheQueueAndSendTheirCommands() throws Exception {
        service = ListTestSupport.setUpLibraryAndService();
        ContentValues values = new ContentValues();
        values.put("name", "Road trip");
        long playlist = ContentUris.parseId(app.getContentResolver().insert(Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        long[] members = {3, 2}; // untagged, Second Song
        for (int i = 0; i < members.length; i++) {
            values = new ContentValues();
            values.put("audio_id", members[i]);
            values.put("play_order", i);
            app.getContentResolver().insert(Audio.Playlists.Members.getContentUri("external", playlist), values);
        }
        idle();
        View simple = place(MusicAppWidgetProviderSimpleType.class, R.layout.widget_player_simple);
        View list = place(MusicAppWidgetProviderExListType.class, R.layout.widget_player_exlist);

        // Nothing queued: both say so, and the simple one opens the library.
        assertEquals("No music to play", text(simple, R.id.widget_simple_title));
        assertEquals("No music to play", text(list, R.id.widget_player_title));
        assertEquals(MusicStarter.class.getName(), opened(simple, R.id.widget_simple_info));

        // The list widget opens the widget list screen (on a phone held sideways), which queues an
        // automatic playlist.
        list.findViewById(R.id.widget_player_information).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        WidgetListActivity screen = Robolectric.buildActivity(WidgetListActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        idle();
        assertEquals(app.getString(R.string.make_auto_playlist), ShadowToast.getTextOfLatestToast());
        List<String> queue = new ArrayList<String>();
        for (MusicItemInfo item : service.getQueue()) {
            queue.add(item.getTitle());
        }
        assertEquals(3, queue.size());
        assertEquals(queue.get(0), text(simple, R.id.widget_simple_title));
        assertEquals(queue.get(0), text(list, R.id.widget_player_title));
        assertEquals(queue, rows(list, R.id.widget_exlistview, R.id.widget_exlist_title));
        assertEquals(queue, rows(simple, R.id.stack_view, R.id.widget_item_title));
        assertEquals(MusicPlaybackActivity.class.getName(), opened(simple, R.id.widget_simple_info));

        tap(list, R.id.widget_bt_play);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, list.findViewById(R.id.widget_bt_pause).getVisibility());
        tap(simple, R.id.stack_view_btn_playpause);
        assertFalse(service.isPlaying());
        tap(list, R.id.widget_exlist_btn_repeatmode);
        assertEquals(MusicPlaybackService.REPEAT_ALL, service.getRepeatMode());
        tap(list, R.id.widget_exlist_header_layout);
        assertEquals(MusicPlaybackService.SHUFFLE_NORMAL, service.getShuffleMode());

        tapRow(list, R.id.widget_exlistview, 2);
        assertEquals(2, service.getQueuePosition());
        assertTrue(service.isPlaying());
        assertEquals(queue.get(2), text(list, R.id.widget_player_title));
        tapRow(simple, R.id.stack_view, 1);
        assertEquals(1, service.getQueuePosition());
        assertEquals(queue.get(1), text(simple, R.id.widget_simple_title));

        // The theme picker of the widget list screen, its button shown whole, recolours the list
        // widget; the widget's own button shows at the widget's least width. The bar's last
        // button, App, keeps a width too.
        View theme = screen.findViewById(R.id.widget_bt_theme);
        Rect shown = new Rect();
        assertTrue(theme.getGlobalVisibleRect(shown) && shown.width() > 0 && shown.height() == theme.getHeight());
        assertTrue(screen.findViewById(R.id.widget_bt_toapp).getWidth() > 0);
        theme.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.themeType_btn3).performClick();
        idle();
        assertEquals(app.getColor(R.color.widget_theme2_bg), ((ColorDrawable) list.getBackground()).getColor());
        list.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 250, 250);
        assertTrue(list.findViewById(R.id.widget_bt_theme).getWidth() > 0);
        tap(list, R.id.widget_bt_theme);
        assertEquals(app.getColor(R.color.widget_theme3_bg), ((ColorDrawable) list.getBackground()).getColor());

        // A playlist picked on the screen's playlist page becomes the queue the widgets show.
        ListView playlists = ((ListFragment) WidgetListActivity.mAdapter.getItem(WidgetListActivity.WIDGETLIST_TYPE_PLAYLIST)).getListView();
        playlists.performItemClick(playlists.getAdapter().getView(1, null, playlists), 1, 1);
        idle();
        assertEquals("[untagged, Second Song]", rows(list, R.id.widget_exlistview, R.id.widget_exlist_title).toString());
        assertEquals("untagged", text(list, R.id.widget_player_title));
        assertTrue(service.isPlaying());
    }
}
