/*
 * Callback methods taking a CircularLayout when touch rotation starts, stops or changes, plus
 * methods taking position and duration values and a wheel rotation status.
 */
package com.almero.app.music.player.oneplayer.circularview;

public interface OnWheelChangeListener {

    public void onStartTouchRotate(CircularLayout layout);

    public void onStopTouchRotate(CircularLayout layout);

    public void onTouchRotateChanged(CircularLayout layout);

    public void onCatchCurrentPlayPosition(int argPosistion, int argDuration);

    public void onCatchPlayPosition(int argPosistion, int argDuration);

    public void onWheelRotateChanged(int arg_status);

}
