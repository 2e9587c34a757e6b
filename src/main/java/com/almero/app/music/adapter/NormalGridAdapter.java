/*
 * Fills grid cells of a music library screen from a cursor, with one layout per category: album,
 * artist, genre, playlist, folder or rating. onCreatedView looks up each cell's child views once
 * into a ViewHolder, and onBindView reads the current cursor row into them. Art comes from a
 * cache; on a miss the cell shows default art and asks the owning fragment to extract it in the
 * background. In edit modes 1004 or 1012 for DRM group categories, a background task counts the
 * row's children and posts a checkbox enable or disable to the main thread, and a checkbox tag
 * drops stale results. getView, getItemId and the notify calls hold a cursor lock shared with the
 * caller.
 */
package com.almero.app.music.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.SelectManager;
import com.almero.app.music.fragments.LibraryGrid;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryCommon;
import com.almero.app.music.utils.CountAllRating;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MusicAlbumArt;
import com.almero.app.music.view.CheckableFrameLayout;
import com.almero.app.music.view.ExtendedCheckable;
import com.almero.app.music.view.OverlapImageView;
import com.almero.app.music.view.PartialCheckBox;

import java.lang.ref.WeakReference;

/**
 * Adapter for the library grid; it also serves as the library info source through
 * AdapterUtil.LibraryInfoInterface.
 */
public class NormalGridAdapter extends NormalCursorAdapter implements AdapterUtil.LibraryInfoInterface, MusicLibraryCommon {
    static final String TAG = "VMusicAdapterTag";
    /**
     * Owning fragment, used to start background art extraction; when it is null, cache misses keep
     * the default art.
     */
    private LibraryGrid mLibraryGrid = null;
    boolean mDebug = false;
    /**
     * Selection state shared per selection manager type, read on every bind in edit-selectable
     * mode.
     */
    SelectManager mSelectManager;
    /**
     * Set on each checkbox in onCreatedView, so it must be assigned before views are created to
     * take effect.
     */
    ExtendedCheckable.OnCheckedChangeListener mOnCheckedChangedListener;
    /**
     * Built from the main looper so CheckDrmSelectable results touch views on the UI thread.
     */
    Handler mMainHandler;      // main thread handler

    /**
     * The fragment must already be attached, since its activity supplies the context; cursorLock
     * is the monitor held around cursor reads in this class.
     */
    public NormalGridAdapter(LibraryGrid fragment, Cursor cursor, LibraryCategoryInfo listInfo, Object cursorLock) {
        super(fragment.getActivity(), listInfo, true, true);
        MLog.d(TAG, "MusicNormalAdapter");
        mLibraryGrid = fragment;
        mCursorLock = cursorLock;
        mSelectManager = SelectManager.getInstance(mContext, listInfo.getSelectionManagerType());
        mMainHandler = new Handler(mContext.getMainLooper());
    }

    public void setOnCheckedChangedListener(ExtendedCheckable.OnCheckedChangeListener listener) {
        mOnCheckedChangedListener = listener;
    }

    /**
     * Cache key is the holder's category plus the group id, so an artist and a genre with the same
     * id get separate entries. On a miss the default art is drawn first and the holder is passed
     * on so the background extraction can fill this cell later.
     */
    private void processDrawStackedAlbumart(Context context, int groupID, ViewHolder vh) {
        Bitmap[] bmp = MusicAlbumArt.GridAlbumart.getStackedAlbumartCache(vh.mCategory, groupID);
        if (bmp != null)
            vh.stackedAlbumart.setImageBitmap(bmp);
        else {
            vh.stackedAlbumart.setImageBitmap(MusicAlbumArt.GridAlbumart.getDefaultAlbumArt(context));
            if (mLibraryGrid != null)
                mLibraryGrid.extractAlbumartInBackground(vh.mCategory, groupID, vh);
        }
    }

    /**
     * Same flow as the stacked version, but for album cells, which use a single ImageView and a
     * single bitmap.
     */
    private void processDrawAlbumart(Context context, int groupID, ViewHolder vh) {
        Bitmap bmp = MusicAlbumArt.GridAlbumart.getAlbumartCache(vh.mCategory, groupID);
        if (bmp != null)
            vh.albumArt.setImageBitmap(bmp);
        else {
            vh.albumArt.setImageBitmap(MusicAlbumArt.GridAlbumart.getDefaultAlbumArt(context));
            if (mLibraryGrid != null)
                mLibraryGrid.extractAlbumartInBackground(vh.mCategory, groupID, vh);
        }
    }

    @Override
    public void onCreatedView(Context context, View view, int iViewType, int adapterType, LibraryCategoryInfo listInfo) {
        super.onCreatedView(context, view, iViewType, adapterType, listInfo);
        int category = listInfo.getCategoryType();
        int editMode = listInfo.getEditMode();

        if ( mDebug ) {
            MLog.v(TAG, "Grid CreateView ID:" + view.toString() +
                " mCategoryType:" + category + " editMode:" + editMode);
        }

        ViewHolder vh = new ViewHolder();
        view.setTag(vh);
        vh.mCategory = category;
        vh.mCheckbox = (PartialCheckBox)view.findViewById(R.id.list_checkbox);
        // Rating cells have five star images and a count, but no main or sub text, so those holder
        // fields stay null for that category.
        if (category == MUSICLIB_CATEGORY_RATING) {
            vh.ratingCount = (TextView)view.findViewById(R.id.rating_count);
            vh.rating = new ImageView[5];
            vh.rating[0] = (ImageView)view.findViewById(R.id.rating_0);
            vh.rating[1] = (ImageView)view.findViewById(R.id.rating_1);
            vh.rating[2] = (ImageView)view.findViewById(R.id.rating_2);
            vh.rating[3] = (ImageView)view.findViewById(R.id.rating_3);
            vh.rating[4] = (ImageView)view.findViewById(R.id.rating_4);
        } else {
           vh.mainText = (TextView)view.findViewById(R.id.main_text);
           vh.subText = (TextView)view.findViewById(R.id.sub_text);
        }

        // The same layout id is cast to ImageView for albums and to OverlapImageView for all other
        // categories, so each layout must use the matching view type.
        if (category == MUSICLIB_CATEGORY_ALBUM)
            vh.albumArt = (ImageView)view.findViewById(R.id.grid_albumart);
        else
            vh.stackedAlbumart = (OverlapImageView)view.findViewById(R.id.grid_albumart);

        // The GridEditHolder tag is added only in edit-selectable mode; onBindView checks for a
        // null tag because this may not have run.
        if (listInfo.isEditSelectableMode() && vh.mCheckbox != null) {
            vh.mCheckbox.setTag(new GridEditHolder());
            vh.mCheckbox.setOnCheckedChangeListener(mOnCheckedChangedListener);
        }
    }

    @Override
    public void onBindView(Context context, View view, Cursor cursor, final int iViewType, final int adapterType, final LibraryCategoryInfo listInfo, boolean isExpanded) {
        super.onBindView(context, view, cursor, iViewType, adapterType, listInfo, isExpanded);
        if ( context == null || cursor == null )
            return;
        int category = listInfo.getCategoryType();
        int editMode = listInfo.getEditMode();
        if (view instanceof CheckableFrameLayout) {
            CheckableFrameLayout cl = (CheckableFrameLayout)view;
        }

        if ( mDebug ) {
            MLog.v(TAG, "Grid BindView  ID:"+ view.toString() + " categoryType:" + category + " editMode:" + editMode  );
        }
        ViewHolder vh = (ViewHolder)view.getTag();
        // Saves the row position on the holder so later callbacks can map this recycled view back
        // to a row.
        vh.cursorPosition = cursor.getPosition();
        // Recycled views can still carry an animation from an earlier row.
        view.clearAnimation();

        final boolean isDRMGroupCategory = listInfo.isDRMGroupCategory();
        final boolean isShareMode = (listInfo.isEditMode(1004) || listInfo.isEditMode(1012)) ? true : false;
        // The checkbox may still have a pending task from the row it showed before recycling;
        // removing that task from the executor keeps an outdated count from being queued for this
        // cell.
        if (isShareMode && vh.mCheckbox != null && isDRMGroupCategory) {
            CheckDrmSelectable oldCheckDrmRunnable = (CheckDrmSelectable)vh.mCheckbox.getTag(R.id.checkbox_drm_check);
            if (oldCheckDrmRunnable != null) {
                ExecutorServiceAllocHelper.getExecutor().remove(oldCheckDrmRunnable);
            }
            // The child info is keyed by this row's group id, so the task counts only the items
            // inside this group.
            String extraVal = LibraryCategoryInfo.getGroupIDFromCursor(listInfo.getCategoryType(), cursor);
            CheckDrmSelectable checkDrmRunnable = new CheckDrmSelectable(mContext, mMainHandler,  listInfo.child(extraVal), vh.mCheckbox);

            ExecutorServiceAllocHelper.getExecutor().execute(checkDrmRunnable);

            // The tag is written while holding the task's own monitor, the same one run() holds
            // when it reads the tag, so the task sees either the old tag or itself and never a
            // half-finished update.
            synchronized (checkDrmRunnable) { // prevent racing condition
                vh.mCheckbox.setTag(R.id.checkbox_drm_check, checkDrmRunnable);
            }
        }

        // Recycled checkboxes keep the previous row's state, so the checked state is read again
        // from the select manager on each bind.
        if (listInfo.isEditSelectableMode() && vh.mCheckbox != null) {
            GridEditHolder eh = (GridEditHolder)vh.mCheckbox.getTag();
            if (eh != null) {
                eh.position = vh.cursorPosition;
                eh.adapterType = adapterType;
                eh.checked = mSelectManager.isSelected(category, cursor, getCursorLock());
            }

            // A checkbox disabled by the DRM task keeps its old checked state and alpha; only an
            // enabled one is synced and made fully opaque.
            if (eh != null && vh.mCheckbox != null && vh.mCheckbox.isEnabled()) {
                vh.mCheckbox.setChecked(eh.checked);
                vh.mCheckbox.setAlpha(1.0f);
            }
            // For group rows, a partly selected group shows a partial check, alpha equal to the
            // child selection ratio, and the partial-selection text color; otherwise the normal
            // text color is restored.
            if (LibraryCategoryInfo.isGroupCategory(category)) {
                boolean isPartialSelected = mSelectManager.isGroupSomeSelected(category, cursor, getCursorLock());
                if (vh.mCheckbox != null) {
                    vh.mCheckbox.setPartialChecked(isPartialSelected);
                    if (isPartialSelected)
                        vh.mCheckbox.setAlpha(mSelectManager.getChildSelectedRatio(category, cursor, getCursorLock()));
                }
                if (isPartialSelected) {
                    AdapterUtil.setGridTextColorPartialSelected(context, vh);
                }
                else {
                    AdapterUtil.setGridTextColorNormal(context, category, vh);
                }
            }
        }

        // Album rows show name and artist and draw a single cover. Artist, genre, playlist, folder
        // and rating rows draw stacked art keyed by their own id.
        if (category == MUSICLIB_CATEGORY_ALBUM) {
            final int album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
            vh.mainText.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)));
            vh.subText.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST)));
            vh.mGroupID = album_id;
            processDrawAlbumart(context, album_id, vh);
        } else if (category == MUSICLIB_CATEGORY_ARTIST) {
            final int artistID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
            vh.mainText.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST)));
            vh.mGroupID = artistID;
            processDrawStackedAlbumart(context, artistID, vh);
        } else if (category == MUSICLIB_CATEGORY_GENRE) {
            int genreID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Genres._ID));
            vh.mainText.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.NAME)));
            vh.mGroupID = genreID;
            processDrawStackedAlbumart(context, genreID, vh);
        }else if (category == MUSICLIB_CATEGORY_PLAYLIST) {
            int playlistID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
            vh.mainText.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME)));
            vh.mGroupID = playlistID;
            if (vh.stackedAlbumart != null) {
                // The playlist row with id -8 shows a fixed plus-box icon and never requests art.
                if (playlistID == -8) {
                    vh.stackedAlbumart.setImageResource(R.drawable.icon_u_plus_box_big);
                } else {
                    processDrawStackedAlbumart(context, playlistID, vh);
                }
            }
        } else if (category == MUSICLIB_CATEGORY_GROUP_FOLDER) {
            // Folder rows use the bucket_id and bucket_display_name columns; getItemId uses the
            // same id.
            int folderID = cursor.getInt(cursor.getColumnIndex("bucket_id"));
            vh.mGroupID = folderID;
            processDrawStackedAlbumart(context, folderID, vh);
            vh.mainText.setText(cursor.getString(cursor.getColumnIndex("bucket_display_name")));
        } else if (category == MUSICLIB_CATEGORY_RATING ) {
            final int ratingID = cursor.getInt(cursor.getColumnIndex("_id"));
            vh.mGroupID = ratingID;
            // ratingName sets the star images, and the count comes from CountAllRating for this
            // row's _id.
            setRatingImage(vh, cursor.getString(cursor.getColumnIndex("ratingName")));
            int count = CountAllRating.getRatingCount(cursor.getInt(cursor.getColumnIndex("_id")));
            vh.ratingCount.setVisibility(View.VISIBLE);
            vh.ratingCount.setText(String.valueOf(count));
            processDrawStackedAlbumart(context, ratingID, vh);
        }
    }

    /**
     * Each character position i sets star i: '☆' gives the nor icon and any other character the
     * filled icon. For example, "★★★☆☆" shows three filled stars and two nor stars. Text shorter
     * than five characters leaves the remaining stars as they were.
     */
    public void setRatingImage(ViewHolder vh, String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '☆') {
                vh.rating[i].setImageResource(R.drawable.music_star2_nor_icon);
            } else {
                vh.rating[i].setImageResource(R.drawable.music_star2_icon);
            }
        }
    }
    /**
     * Background check that enables or disables one checkbox from counts of its group's children.
     * Weak references keep it from holding the context or checkbox alive, and run() returns early
     * if either has been collected.
     */
    static class CheckDrmSelectable implements Runnable {
        WeakReference<Context> mContextRef = null;
        WeakReference<PartialCheckBox> mCheckBoxRef;
        LibraryCategoryInfo mChildListInfo;
        int notDRMCount = 0;
        int allCount = 0;
        Handler mHandler;
        public CheckDrmSelectable(Context context, Handler handler, LibraryCategoryInfo childListInfo, PartialCheckBox checkBox) {
            mChildListInfo = childListInfo;
            mContextRef = new WeakReference<Context>(context);
            mCheckBoxRef = new WeakReference<PartialCheckBox>(checkBox);
            mHandler = handler;
        }
        @Override
        public void run() {
            if (mCheckBoxRef.get() == null ||
                    mContextRef.get() == null)
                return;
            // notDRMCount counts the children under edit mode 1007. allCount is computed only for
            // category 23, under the child info's own edit mode.
            notDRMCount = MusicDBManager.getCountList(mContextRef.get(),
                                   mChildListInfo.getCategoryType(),
                                   1007,
                                   mChildListInfo.getSearchMode(),
                                   mChildListInfo.getExtraValue());
            if (mChildListInfo.isCategory(23)) {
                allCount = MusicDBManager.getCountList(mContextRef.get(),
                                           mChildListInfo.getCategoryType(),
                                           mChildListInfo.getEditMode(),
                                           mChildListInfo.getSearchMode(),
                                           mChildListInfo.getExtraValue());
            }
            // Compares the checkbox's current tag with this task under the monitor used when
            // binding sets the tag; if the cell has since been rebound to another row, the result
            // is dropped.
            CheckDrmSelectable old;
            synchronized (this) {
                old = (CheckDrmSelectable)mCheckBoxRef.get().getTag(R.id.checkbox_drm_check);
            }
            if (old == this && mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mChildListInfo != null) {
                            if (mCheckBoxRef.get() != null) {
                                // Category 23 disables the box only when it has children (allCount
                                // not zero) and notDRMCount is zero; an empty group stays enabled.
                                // Other categories disable whenever notDRMCount is zero.
                                if ((mChildListInfo.isCategory(23) && allCount != 0 && notDRMCount == 0) ||
                                    (mChildListInfo.isNotCategory(23) && notDRMCount == 0)) {
                                    mCheckBoxRef.get().setEnabled(false);
                                } else {
                                    mCheckBoxRef.get().setEnabled(true);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The superclass builds and binds the view under the cursor lock, so the cursor cannot be
     * swapped or moved while a row is read.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        synchronized (mCursorLock) {
            view = super.getView(position, convertView, parent);
        }
        return view;
    }

    /**
     * Per-view cache of child views plus the row's position, group id and category, filled in
     * onCreatedView and onBindView. Which fields are set depends on the category.
     */
    public static class ViewHolder {
        PartialCheckBox mCheckbox;
        public ImageView albumArt;
        public OverlapImageView stackedAlbumart;
        public TextView mainText;
        public TextView subText;
        public TextView ratingCount;
        public int cursorPosition;
        public ImageView[] rating;
        /**
         * Holds the id of the row's album, artist, genre, playlist, folder or rating.
         */
        public long mGroupID;
        public int mCategory;
    }


    /**
     * Held under the cursor lock so a data change cannot run in the middle of a row bind in
     * getView.
     */
    @Override
    public void notifyDataSetChanged() {
        synchronized (mCursorLock) {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        synchronized (mCursorLock) {
            super.notifyDataSetInvalidated();
        }
    }

    @Override
    public Cursor getListCursor() {
        return getCursor();
    }

    /**
     * Folder rows report bucket_id as their item id, read under the cursor lock. For other
     * categories, or if no row is found, the superclass id is used.
     */
    @Override
    public long getItemId(int iInternalPosition) {
        if (mListInfo.isCategory(MUSICLIB_CATEGORY_GROUP_FOLDER)) {
            synchronized (mCursorLock) {
                Cursor cursor = (Cursor) getItem(iInternalPosition);
                if ( cursor != null )
                   return cursor.getLong(cursor.getColumnIndex("bucket_id"));
            }
        }
        return super.getItemId(iInternalPosition);
    }

    @Override
    public int getSearchMode() {
        return mListInfo.getSearchMode();
    }

    @Override
    public LibraryCategoryInfo getListInfo() {
        return mListInfo;
    }

    /**
     * Selection state attached to each checkbox in edit-selectable mode; position and adapterType
     * stay -1 until the first bind.
     */
    public class GridEditHolder {
        public int position = -1;
        public int adapterType = -1;
        public boolean checked = false;
    }
}
