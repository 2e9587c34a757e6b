/*
 * Switches gesture handling and its settings observer on or off.
 */
package com.almero.app.music.assist;

public interface MusicMotionInterface {
    public void setEnable(boolean isEnable);
    public void setSettingObserver(boolean isEnable);
}
