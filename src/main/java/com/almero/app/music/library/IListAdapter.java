/*
 * Declares the adapter contract for library lists: data arrives through changeCursor,
 * changeArrayList or changeMusicList, the checked-state and action-mode calls manage selection,
 * and user actions go back out through the click and drag listeners given to setOnItemListener.
 */
package com.almero.app.music.library;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.almero.app.music.list.MusicItemInfo;

import java.util.ArrayList;

public interface IListAdapter {
    /**
     * Callbacks an adapter raises toward its screen: play a list from a position, open a detail
     * list described by a FragmentInfo, and report selected, checked and removed items.
     */
    public static interface OnItemClickListener {
        void onRequestPlay(final MusicItemInfo[] list, final int position);
        void onRequestDetailList(final FragmentInfo info, final View v);
        void onItemSelected(IListHolderHelper.ItemInfo itemInfo);
        void onItemChecked(int checkOrUnCheck, boolean isDrag, int cur);
        void onItemRemoved(final ArrayList<Long> deleteIds);
    }
    
    /**
     * Raised when a row drag begins, handing over the row's holder.
     */
    public static interface OnItemDragListener {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }
    
    public boolean isItemChecked(int position);
    public boolean isFixedItemChecked();
    public void     checkAll(boolean checked);
    public int      getCheckedCount();
    public int      getAvailableCount();
    public int      removeSelected();
    public ArrayList<Long> getGroupList();
    public void     onActionModeChanged(boolean activate);
    public void     changeArrayList(ArrayList<IListHolderHelper.ItemInfo> array, final ArrayList<Integer> listCheckedItems);
    public void     changeCursor(Cursor c);
    public void     changeMusicList(MusicItemInfo[] song);
    public MusicItemInfo[] getMusicList();
    public void     refreshAll();
    public void     onConfigureChanged();
    public RecyclerView.ItemDecoration getItemDecoration();
    public void     setOnItemListener(final OnItemClickListener clickListener,final OnItemDragListener dragListener);
    public void     setHighlightWordList(String[] words);
}
