package com.almero.app.music.playview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 4: the album view's animator, as MusicGridView and MusicCoverflow drive it frame by frame. */
@RunWith(RobolectricTestRunner.class)
public class AnimationEffectTest {
    private final List<String> events = new ArrayList<>();
    private final AnimationEffect.callback listener = new AnimationEffect.callback() {
        public void onAnimationBegin(int effect) {
            events.add("begin " + effect);
        }

        public void onAnimationEnd(AnimationEffect detector, int effect, int next) {
            events.add("end " + effect + " next " + next + " index " + detector.getIndex());
        }
    };

    @Test
    public void nextMovesToTheTargetAndAsksToPlayItOnce() {
        AnimationEffect e = new AnimationEffect();
        e.addCallback(listener);
        e.initPosition(0, 0, -300, 0, -1);
        e.initIndex(2);
        e.next(100);
        e.start(1);
        assertTrue(e.isMoving());
        assertFalse(e.isResizing());
        int last = 0;
        for (int i = 0; i < 30; i++) {
            e.update();
            assertTrue(e.moveX() <= last);
            last = e.moveX();
        }
        assertEquals(-300, e.moveX());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[begin 1, end 1 next 100 index 2]", events.toString());
        assertFalse(e.isWorking());
    }

    @Test
    public void stoppedOrReplacedAnimationReportsNoEnd() {
        AnimationEffect e = new AnimationEffect();
        e.addCallback(listener);
        e.initSize(100, 200, 2);
        e.start(8);
        assertTrue(e.isDistance());
        e.update();
        e.update();
        // A new drag before the end is delivered replaces the gap animation.
        e.addCallback(null);
        e.addPosition(0, 0, 50, 0, 5);
        e.start(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[begin 8]", events.toString());
        assertEquals(200, e.getSize());
        e.stop();
        assertFalse(e.isMoving());
    }

    @Test
    public void flingSlowsDownAndEnds() {
        AnimationEffect e = new AnimationEffect();
        e.addCallback(listener);
        e.initVelocity(0, 0, 30, 3, 0);
        e.start(5);
        assertTrue(e.isFling());
        for (int i = 0; i < 20; i++) {
            e.update();
        }
        // 27 + 24 + ... + 3 px
        assertEquals(135, e.moveX());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("end 5 next 0 index -1", events.get(1));
        assertEquals(50, AnimationEffect.getValueFromCurveData(5, 5, 50));
        assertTrue(AnimationEffect.getValueFromCurveData(1, 5, 50) < 25);
    }
}
