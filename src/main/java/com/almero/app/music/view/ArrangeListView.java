/*
 * Adapts the parent list's single four-argument drop callback into two listeners: a callback with
 * mode 2 goes to RemoveListener.remove(from), and any other mode goes to DropListener.drop(from,
 * to). Both setters install the same adapter, which reads the listener fields only when a callback
 * arrives, so the listeners can be set in either order.
 */
package com.almero.app.music.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rearrange list of the first-generation screens: the list screens' drag-to-rearrange list,
 * telling a move as drop(from, to) and a row dragged off sideways as remove(which).
 */
public class ArrangeListView extends com.almero.app.music.list.component.view.ArrangeListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener mDropListener;
    private RemoveListener mRemoveListener;

    public ArrangeListView(Context context) {
        super(context);
    }

    public ArrangeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrangeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
        // Each call installs a new adapter on the parent list, and the removed object handed to it
        // is not passed on.
        setDropListener(new com.almero.app.music.list.component.view.ArrangeListView.DropListener() {
            @Override
            public void drop(int from, int to, int mode, Object removed) {
                if (mode == 2) {
                    if (mRemoveListener != null) {
                        mRemoveListener.remove(from);
                    }
                } else if (mDropListener != null) {
                    mDropListener.drop(from, to);
                }
            }
        });
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
        if (mDropListener == null) {
            // The cast selects this class's overload, so a caller that sets only a remove listener
            // still gets the adapter installed; without it, mode 2 callbacks would reach no one.
            setDropListener((DropListener) null);
        }
    }
}
