/*
 * Mutable holder for the arguments passed to a selection callback: list category, cursor and row
 * position, checked state, and either a list or a grid view holder. Each constructor and set
 * overload fills one of the two holder fields and leaves the other untouched. An instance reused
 * through set may therefore still carry a holder from an earlier call.
 */
package com.almero.app.music.list.db;

import android.database.Cursor;

import com.almero.app.music.list.adapter.helper.AdapterHolder;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;

public class SelectCallbackParam {

    public DefListCommon.CategoryType mCategory;
    public Cursor mCursor;
    public int mPosition;
    public AdapterHolder.AdapterViewHolder mViewHolder;
    public AdapterHolder.GridAdapterViewHolder mGridViewHolder;
    /**
     * No constructor or set assigns this, so callers write it directly and it defaults to false.
     */
    public boolean mIsChecked;

    public SelectCallbackParam() {
    }

    public SelectCallbackParam(DefListCommon.CategoryType category, AdapterHolder.AdapterViewHolder viewHolder, Cursor cursor, int position) {
        mCategory = category;
        mCursor = cursor;
        mPosition = position;
        mViewHolder = viewHolder;
    }

    public SelectCallbackParam(DefListCommon.CategoryType categroy, AdapterHolder.GridAdapterViewHolder viewHolder, Cursor cursor, int position) {
        mCategory = categroy;
        mCursor = cursor;
        mPosition = position;
        mGridViewHolder = viewHolder;
    }

    public void set(DefListCommon.CategoryType category, AdapterHolder.AdapterViewHolder viewHolder, Cursor cursor, int position) {
        mCategory = category;
        mCursor = cursor;
        mPosition = position;
        mViewHolder = viewHolder;
    }

    public void set(DefListCommon.CategoryType categroy, AdapterHolder.GridAdapterViewHolder viewHolder, Cursor cursor, int position) {
        mCategory = categroy;
        mCursor = cursor;
        mPosition = position;
        mGridViewHolder = viewHolder;
    }

    @Override
    public String toString() {
        // Shows only category and position, for example CATEGORY_SONG:3.
        return "" + mCategory + ":" + mPosition;
    }
}
