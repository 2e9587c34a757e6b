/*
 * Makes the timed popup close on touch. A touch outside the window's decor bounds dismisses it
 * when mCloseTouchOutside is set, and a touch inside dismisses it when mCloseTouchInside is set.
 */
package com.almero.app.music.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * No button popup(TimeOut popup, 'Please wait message')
 */

public class SkyMusicPopupNoButton extends SkyMusicPopupList {

    public SkyMusicPopupNoButton(Context context) {
        super(context);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;

        // if touched out of dialog, dialog is dismissed.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (mCloseTouchOutside && !dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            dismiss();
        } else if (mCloseTouchInside && dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            dismiss();
        } else {
            // Touches that do not close the popup go to the normal dialog handling.
            result = super.dispatchTouchEvent(ev);  // touch event
        }

        return result;
    }
}
