/*
 * Exercises the now-playing queue screen. It plays the songs tab's first song and opens the queue
 * screen from the tab screen's button. It then jumps to a row, drags a row, checks that a
 * queue-changed broadcast ends a selection, and removes a row through the confirm dialog. The
 * helpers read the service's queue through MusicUtils and idle 600 ms of looper time so posted
 * work runs. assertQueue polls because the service applies changes after the calls return. The
 * list is fetched and laid out again after each change, before its rows are used.
 */
package com.almero.app.music.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.helper.ItemTouchHelperAdapter;
import com.almero.app.music.library.helper.ItemTouchHelperCallback;
import com.almero.app.music.list.MusicItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingActivityTest {

    private static void idle() {
        // 600 ms of looper time, not just the pending tasks, so that delayed posts also run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    private static List<String> queueTitles() {
        List<String> titles = new ArrayList<String>();
        // Reads the service's queue as titles in queue order.
        for (MusicItemInfo item : MusicUtils.getQueue()) titles.add(item.getTitle());
        return titles;
    }

    private static void assertQueue(String expected) throws InterruptedException {
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return queueTitles().toString();
            }
        }));
    }

    @Test
    public void queueIsListedAndCanBeJumpedInReorderedAndTrimmed() throws Exception {
        ListTestSupport.setUpLibraryAndService();
        ListTabActivity tabs = Robolectric.buildActivity(ListTabActivity.class).setup().visible().get();
        idle();
        // Clicking the first song queues the tab's whole list, as the three queue rows below show.
        ListTestSupport.currentList(tabs).getChildAt(0).performClick();
        idle();
        MusicUtils.togglePlay();

        tabs.findViewById(R.id.nowplay_button).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class, intent).setup().visible().get();
        idle();
        RecyclerView queue = ListTestSupport.currentList(nowPlaying);
        assertEquals("[First Song, Second Song, untagged]", ListTestSupport.mainTexts(queue).toString());

        // Clicking the third row moves playback there, giving the zero-based position 2.
        queue.getChildAt(2).performClick();
        idle();
        assertEquals(2, MusicUtils.getQueuePosition());

        // A drag of the first row to the last place, as the row's handle starts it.
        ItemTouchHelperCallback drag = new ItemTouchHelperCallback((ItemTouchHelperAdapter) queue.getAdapter(), true);
        RecyclerView.ViewHolder first = queue.getChildViewHolder(queue.getChildAt(0));
        drag.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(queue, first, queue.getChildViewHolder(queue.getChildAt(2)));
        drag.clearView(queue, first);
        // First Song goes from place 0 to place 2, and the other two each move up one.
        assertQueue("[Second Song, untagged, First Song]");
        // The service posts its queue-changed notice before the new order can be read: the screen
        // takes it now, before anything is selected.
        idle();

        // A queue change under a selection closes it (the adapter drops its checks with the list).
        queue = ListTestSupport.currentList(nowPlaying);
        // A long click starts selection mode, which shows the remove action.
        queue.getChildAt(1).performLongClick();
        View remove = nowPlaying.findViewById(R.id.list_action_mode_remove);
        assertTrue(remove.isShown());
        // The queue-changed action alone, with no real change, is enough to end the selection.
        nowPlaying.sendBroadcast(new Intent("com.almero.app.music.queuechanged"));
        idle();
        assertFalse(remove.isShown());

        queue = ListTestSupport.currentList(nowPlaying);
        // Row 0 is now Second Song; removing it through the positive dialog button leaves the
        // other two in their order.
        queue.getChildAt(0).performLongClick();
        remove.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertQueue("[untagged, First Song]");
    }
}
