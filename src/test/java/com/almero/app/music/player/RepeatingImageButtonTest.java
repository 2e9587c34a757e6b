package com.almero.app.music.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 4: holding prev/next repeats (the scan of the mini players and the seek overlay); release ends with -1. */
@RunWith(RobolectricTestRunner.class)
public class RepeatingImageButtonTest {
    @Test
    public void heldButtonRepeatsUntilReleased() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RepeatingImageButton button = new RepeatingImageButton(activity);
        activity.setContentView(button);
        final List<Integer> counts = new ArrayList<>();
        button.setRepeatListener(new RepeatingImageButton.RepeatListener() {
            public void onRepeat(android.view.View v, long duration, int repeatcount) {
                counts.add(repeatcount);
            }
        }, 260);
        button.setPressed(true);
        button.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        long now = SystemClock.uptimeMillis();
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[0, 1, 2, -1]", counts.toString());
    }
}
