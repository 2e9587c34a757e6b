package com.almero.app.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An image button inside a list row: pressing the row does not show this image pressed, so it
 * looks pressed only when it is touched itself.
 */
public class IgnoreParentFocusImageView extends ImageView {

    public IgnoreParentFocusImageView(Context context) {
        super(context);
    }

    public IgnoreParentFocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IgnoreParentFocusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        // A row pressed as a whole hands its pressed state down; that one is ignored.
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }
}
