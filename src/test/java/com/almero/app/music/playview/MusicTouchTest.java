package com.almero.app.music.playview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: how a touch on the album view is read: tap, drag, fling, and a pinch that ignores it. */
@RunWith(RobolectricTestRunner.class)
public class MusicTouchTest {
    private final StringBuilder log = new StringBuilder();
    private final MusicTouch touch = new MusicTouch(new MusicTouch.OnTouchListener() {
        public void onTouchBegin(MusicTouch d) { log.append("begin "); }
        public void onTouchMove(MusicTouch d) { log.append("move" + d.getSpanX() + " "); }
        public void onTouchSelect(MusicTouch d) { log.append("select@" + d.getX() + " "); }
        public void onTouchFling(MusicTouch d) { log.append(d.getVelocityX() < 0 ? "fling-left " : "fling-right "); }
        public void onTouchDClick(MusicTouch d) { log.append("dclick "); }
        public void onTouchNone(MusicTouch d) { log.append("none "); }
        public void onTouchEnd(MusicTouch d) { log.append("end"); }
    });
    private long t0 = SystemClock.uptimeMillis();

    private void send(int action, long at, float x) {
        MotionEvent ev = MotionEvent.obtain(t0, t0 + at, action, x, 100, 0);
        touch.onTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void tapSelects() {
        send(MotionEvent.ACTION_DOWN, 0, 200);
        send(MotionEvent.ACTION_UP, 80, 203);
        assertEquals("begin select@203 end", log.toString());
    }

    @Test
    public void fastDragFlingsAndSlowDragDoesNot() {
        send(MotionEvent.ACTION_DOWN, 0, 400);
        send(MotionEvent.ACTION_MOVE, 16, 340);
        send(MotionEvent.ACTION_MOVE, 32, 280);
        send(MotionEvent.ACTION_UP, 40, 250);
        assertEquals("begin move-60 move-60 fling-left end", log.toString());

        log.setLength(0);
        t0 += 1000;
        send(MotionEvent.ACTION_DOWN, 0, 100);
        send(MotionEvent.ACTION_MOVE, 400, 130);
        send(MotionEvent.ACTION_MOVE, 1200, 131);
        send(MotionEvent.ACTION_UP, 1600, 131);
        assertEquals("begin move30 move1 none end", log.toString());
    }

    @Test
    public void ignoredTouchOnlyEnds() {
        send(MotionEvent.ACTION_DOWN, 0, 100);
        touch.setIgnoreTouch(true);
        send(MotionEvent.ACTION_MOVE, 16, 300);
        send(MotionEvent.ACTION_UP, 32, 300);
        assertEquals("begin end", log.toString());
    }
}
