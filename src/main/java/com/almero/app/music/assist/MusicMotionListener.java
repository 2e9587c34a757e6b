/*
 * Gesture callbacks; MusicMotionIRControl calls the first six methods, never the four
 * touch-direction ones.
 */
package com.almero.app.music.assist;

public interface MusicMotionListener {
    public void onMoveToRight();
    public void onMoveToLeft();
    public void onMoveCW();
    public void onMoveCCW();
    public void onWave();
    public void onCover();

    public void onTouchToUp();
    public void onTouchToDown();
    public void onTouchToLeft();
    public void onTouchToRight();

}
