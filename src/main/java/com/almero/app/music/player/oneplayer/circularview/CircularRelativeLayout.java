/*
 * RelativeLayout that keeps its key listener and hands every dispatched key event straight to it,
 * returning the listener's result in place of the normal focus-based dispatch. Long presses are
 * logged, then left to the base class.
 */
package com.almero.app.music.player.oneplayer.circularview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.almero.app.music.utils.Log;

public class CircularRelativeLayout extends RelativeLayout {

    public static final String TAG = "CircularRelativeLayout";
    protected View.OnKeyListener mOnKeyListener;

    public CircularRelativeLayout(Context context) {
        super(context);
    }

    public CircularRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircularRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        // Stored here because dispatchKeyEvent calls it directly, so a listener must be set before
        // any key event reaches this layout.
        mOnKeyListener = l;
        super.setOnKeyListener(l);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Child views receive no key events through this path.
        return mOnKeyListener.onKey(this, event.getKeyCode(), event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        Log.d(TAG, "onKeyLongPress");

        return super.onKeyLongPress(keyCode, event);

    }
}
