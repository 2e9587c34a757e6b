/*
 * Callbacks that let an adapter react to dragging, moving and dismissing list items.
 */
package com.almero.app.music.library.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    void onItemDragStart(int position);

    void onItemDragStop(int from, int to);
}
