package com.almero.app.music.player.oneplayer.circularview;

import android.content.Context;
import android.view.WindowManager;

/**
 * Angle and display-rotation helpers of the wheel views. Angles are in degrees, clockwise from the
 * positive x axis of the screen, as CircularLayout places its items.
 */
public class CircleUtils {

    /**
     * The display rotation, one of Surface.ROTATION_0, _90, _180, _270 (0..3).
     */
    public static int getOrientation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }

    /**
     * The angle of (x, y) seen from the centre (cx, cy), in [0, 360).
     */
    public static float positionToDegree(float cx, float cy, float x, float y) {
        float degree = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
        return degree < 0 ? degree + 360 : degree;
    }

    /**
     * The signed turn from angle b to angle a by the short way, in (-180, 180].
     */
    public static float shortestAngle(float a, float b) {
        float d = (a - b) % 360;
        if (d > 180) {
            d -= 360;
        } else if (d <= -180) {
            d += 360;
        }
        return d;
    }
}
