/*
 * Callback that CircularProgressBar invokes from onMeasure with the value from
 * CircleUtils.getOrientation.
 */
package com.almero.app.music.player.oneplayer.circularview;

public interface OnOrientationChangeListener {
    public void onOrientationChanged(int orientation);
}
