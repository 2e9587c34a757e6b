/*
 * Binds cursor rows of the music library lists into recycled row views, and gives one front to
 * whichever concrete list adapter is installed. onCreatedView runs for a new row view: it looks up
 * the child views into a ViewHolder, stores that holder as the view's tag and wires the checkbox
 * and expand-button listeners. onBindView later reads the holder back and fills it from the
 * current cursor row, choosing by the category and edit mode in LibraryCategoryInfo.
 * SkyMusicAdapterHelper is created by one of the setAdapter overloads; it keeps an adapter-type
 * code and forwards cursor, count, selection and notification calls to the matching adapter field.
 * A setAdapter call must come before the getters that delegate to mAdapterHelper, and changeCursor
 * closes the cursor it replaces.
 */
package com.almero.app.music.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.SelectManager;
import com.almero.app.music.fragments.LibraryBase;
import com.almero.app.music.fragments.LibraryList;
import com.almero.app.music.fragments.LibraryOnlineChart;
import com.almero.app.music.library.CommonThreadHandler;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryCommon;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.like.ThumbnailDownloadHandler;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MusicAlbumArt;
import com.almero.app.music.list.component.view.AnimImageView;
import com.almero.app.music.view.ArrangeListView;
import com.almero.app.music.view.ExtendedCheckable;
import com.almero.app.music.view.PartialCheckBox;

import java.lang.ref.WeakReference;

/** Binds library list rows and wraps the concrete list adapter in use. */
public class MusicAdapterHandler implements AdapterUtil.AdapterCommon, AdapterUtil.AdapterHandlerInterface, AdapterUtil.ExpandedAdapterHandlerInterface, AdapterUtil.LibraryInfoInterface, MusicLibraryCommon {

    /**
     * Wrapper around the adapter installed by the latest setAdapter call. It is null before the
     * first setAdapter and again after resetVars, and in those windows the delegating getters
     * further down fail with a NullPointerException.
     */
    SkyMusicAdapterHelper mAdapterHelper;
    /**
     * Selection store obtained in the constructor from SelectManager.getInstance for the list's
     * selection-manager type. onBindView asks it for row, group and partial selection, and
     * SkyMusicAdapterHelper.getCheckedState asks it for rows picked by list position.
     */
    SelectManager mSelectManager;

    /**
     * Adapter-type codes run 0 through 6. They are held in SkyMusicAdapterHelper.mAdapterType and
     * passed into onCreatedView and onBindView as adapterType. Each setAdapter overload picks
     * exactly one, and every helper switch dispatches on them; any other value falls to a default
     * branch that throws or returns a fallback.
     */
    private static final int INDEX_ADAPTER = 0;
    private static final int NORMAL_ADAPTER = INDEX_ADAPTER + 1;
    private static final int INDEX_CURSORTREE_ADAPTER = INDEX_ADAPTER + 2;
    private static final int NORMAL_CURSORTREE_ADAPTER = INDEX_ADAPTER + 3;
    private static final int CLOUD_ADAPTER = INDEX_ADAPTER + 4;
    private static final int SIMILARITY_ADAPTER = INDEX_ADAPTER + 5;
    private static final int ARTIST_ALBUM_ADAPTER = INDEX_ADAPTER + 6;
    /**
     * Search terms split from the list's extra value. The first search-row bind fills them lazily,
     * and changeListInfo replaces them when the new category is a search category. They are then
     * used to highlight matches in title, artist and album text.
     */
    private String[] mSearchKeywords = null;

    /**
     * Row listeners attached in onCreatedView. Views that already exist keep the listener that was
     * current when they were created, so these setters must run before rows are inflated for the
     * change to reach every row.
     */
    ExtendedCheckable.OnCheckedChangeListener mOnCheckedChangedListener;
    View.OnClickListener mOnClickListener;

    /**
     * Gates only the verbose create and bind logging; the unconditional MLog calls run either way.
     */
    boolean mDebugLog = false;

    /**
     * Snapshot of a single row taken by saveSelectedCursor. getSelectedCursor hands it out rewound
     * to its first row.
     */
    ArrayListCursor mSelectedCursor = null;

    Context mContext;
    LibraryBase    mListBase;
    /**
     * Handler on the context's main looper. It is handed to background work (CheckDrmSelectable
     * and the CommonThreadHandler DRM check) so that their results reach the views on the main
     * thread.
     */
    Handler mMainHandler;

    /**
     * listbase must be non-null and must expose a list info, because the selection-manager type is
     * read from it here before any adapter is set.
     */
    public MusicAdapterHandler(Context context, LibraryBase listbase) {
        MLog.d("VMusicAdapterTag", "MusicAdapterHandler");
        mContext = context;
        mListBase = listbase;
        mSelectManager = SelectManager.getInstance(mContext, mListBase.getListInfo().getSelectionManagerType());
        mMainHandler = new Handler(mContext.getMainLooper());
    }

    public void setOnExpandBtnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    public void setOnCheckboxChangeListener(ExtendedCheckable.OnCheckedChangeListener l) {
        mOnCheckedChangedListener = l;
    }

    /**
     * Runs for a newly created row view. View type 1 returns before any holder is attached, which
     * is why onBindView also skips view type 1. Every other row gets a fresh ViewHolder as its
     * tag. The branch chosen first by edit mode, then by category, decides which child ids are
     * looked up; fields for ids that are not looked up stay null.
     */
    @Override
    public void onCreatedView(Context context, View view, int viewType, int adapterType, LibraryCategoryInfo info) {

        if( viewType == 1 )
            return;

        int category = info.getCategoryType();
        int edit_mode = info.getEditMode();

        // The holder is attached before any lookup, so the view carries a holder even if a later
        // lookup leaves fields null.
        ViewHolder vh = new ViewHolder();
        view.setTag(vh);

        if(mDebugLog) MLog.v( "VMusicAdapterTag", "CREATEVIEW ID:" + view.toString() + " mCategoryType:" + category + " editMode:" + edit_mode );

        // In selectable edit modes the row gives up focus. For the normal adapter, the expand
        // button gets the shared click listener and a BtnHolder recording the view type;
        // onBindView fills in the holder's group position on each bind.
        if(info.isEditSelectableMode()) {
            view.setFocusable(false);
            if( adapterType == NORMAL_ADAPTER ) {
                View v = view.findViewById(R.id.btn_expand);
                if( v != null ) {
                    v.setFocusable(false);
                    v.setDuplicateParentStateEnabled(false);
                    v.setOnClickListener(mOnClickListener);
                    v.setTag(new BtnHolder(viewType));
                }
            }
        }
        else {
            // Outside selectable edit, normal-adapter rows in the normal edit mode lose their
            // right padding while keeping left, top and bottom. The view != null test comes after
            // view has already been used above, so it adds nothing here.
            if( adapterType == NORMAL_ADAPTER && info.isEditMode(MUSICLIB_EDITMODE_NORMAL) && view != null )
            {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), 0,	view.getPaddingBottom());
            }
        }
        // Expand views are looked up only for the normal adapter, which matches the adapterType
        // test in onBindView that later sets their icons and visibility.
        if( adapterType == NORMAL_ADAPTER ) {
            vh.mExpandLayer = view.findViewById(R.id.btn_expand);
            vh.mExpand = (ImageView)view.findViewById(R.id.img_expand);
        }

        // Edit mode 1005 is tested before any category, so a row in that mode uses the
        // rearrnageline1/rearrnageline2 ids and is registered with ArrangeListView whatever its
        // category.
        if( edit_mode == 1005 ) {
            vh.mPlayingIconLayout = (LinearLayout) view.findViewById(R.id.rearrnange_playing_layout);
            vh.mPlayingIcon = (AnimImageView) view.findViewById(R.id.icon_playing);
            vh.mainText = (TextView) view.findViewById(R.id.rearrnageline1);
            vh.subText = (TextView) view.findViewById(R.id.rearrnageline2);
            ArrangeListView.setConvertView(view);
        }
        else if( category == MUSICLIB_CATEGORY_RATING ) {
            // Rating row: five star images
            vh.Rating = new ImageView[5];
            // The star slots at indexes 0 to 4 line up with character positions in the rating name
            // that setRatingImage reads. The main text is a hidden view that still receives that
            // string.
            vh.Rating[0] = (ImageView) view.findViewById(R.id.Rating1);
            vh.Rating[1] = (ImageView) view.findViewById(R.id.Rating2);
            vh.Rating[2] = (ImageView) view.findViewById(R.id.Rating3);
            vh.Rating[3] = (ImageView) view.findViewById(R.id.Rating4);
            vh.Rating[4] = (ImageView) view.findViewById(R.id.Rating5);
            vh.mainText = (TextView) view.findViewById(R.id.HiddenMainText);
            vh.ratingSubItemCountText = (TextView) view.findViewById(R.id.item_count);
        }
        else if( category == MUSICLIB_CATEGORY_PLAYLIST && edit_mode == 1000 )
        {
            // Playlist rows in edit mode 1000 hide the sub text when they are created. In the
            // playlist bind case, the row whose id is -8 makes it visible again.
            vh.mainText = (TextView)view.findViewById(R.id.main_text);
            vh.subText = (TextView)view.findViewById(R.id.sub_text);
            if( vh.subText != null ) {
                vh.subText.setVisibility(View.GONE);
            }
        }
        else if( category == MUSICLIB_CATEGORY_ARTIST
                || category == MUSICLIB_CATEGORY_GENRE
                || category == MUSICLIB_CATEGORY_PLAYLIST
                || category == MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST
                || category == MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT )
        {
            // These group categories look up only the main text, so subText stays null for them.
            // Their bind cases either set only the main text or check subText for null first.
            vh.mainText = (TextView)view.findViewById(R.id.main_text);
        }
        else if( category == MUSICLIB_CATEGORY_ALBUM ) {
            vh.mainIcon = (ImageView)view.findViewById(R.id.albumart);
            vh.mainText = (TextView)view.findViewById(R.id.main_text);
            vh.subText = (TextView)view.findViewById(R.id.sub_text);
        }
        else if( category == MUSICLIB_CATEGORY_MMCLIENT_REALTIME_CHART
                || category == MUSICLIB_CATEGORY_MMCLIENT_WEEKLY_CHART
                || category == MUSICLIB_CATEGORY_MMCLIENT_DAILY_CHART )
        {
            // Chart rows also look up the badge view (id badbe_19), which onBindView shows or
            // hides from the adult-song column.
            vh.mainIcon = (ImageView)view.findViewById(R.id.albumart);
            vh.mainText = (TextView)view.findViewById(R.id.main_text);
            vh.subText = (TextView)view.findViewById(R.id.sub_text);
            vh.mBadge19Icon = (ImageView)view.findViewById(R.id.badbe_19);
        }
        else if( category == MUSICLIB_CATEGORY_GROUP_FOLDER ) {
            // Folder rows keep their own icon view (folder_icon) in mainIcon. The folder bind case
            // replaces its image with the folder drawable on each bind.
            vh.mFolderIconLayout = (LinearLayout)view.findViewById(R.id.folder_icon_layout);
            vh.mainIcon = (ImageView)view.findViewById(R.id.folder_icon);
            vh.mainText = (TextView)view.findViewById(R.id.main_text);
            vh.subText = (TextView)view.findViewById(R.id.sub_text);
        }
        else if( category == MUSICLIB_CATEGORY_NOWPLAYING ) {
            // Now-playing rows use the same rearrange ids as the edit-mode-1005 branch and are
            // registered with ArrangeListView as well.
            vh.mPlayingIcon = (AnimImageView)view.findViewById(R.id.icon_playing);
            vh.mPlayingIconLayout = (LinearLayout) view.findViewById(R.id.rearrnange_playing_layout);
            vh.mainText = (TextView) view.findViewById(R.id.rearrnageline1);
            vh.subText = (TextView) view.findViewById(R.id.rearrnageline2);
            ArrangeListView.setConvertView(view);
        }
        else if( category == MUSICLIB_CATEGORY_ARTIST_SONG
                || category == MUSICLIB_CATEGORY_GENRE_SONG
                || category == MUSICLIB_CATEGORY_GROUP_FOLDER_SONG
                || category == MUSICLIB_CATEGORY_RATING_SONG
                || category == MUSICLIB_CATEGORY_PLAYLIST_SONG
                || category == MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED
                || category == MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED
                || category == MUSICLIB_CATEGORY_PLAYLIST_PODCASTS
                )
        {
            // Song lists under a group. The playing layout is looked up and dereferenced
            // immediately, so these row layouts must contain icon_playing_layout.
            vh.mainIcon = (ImageView)view.findViewById(R.id.albumart);
            vh.mPlayingIconLayout = (LinearLayout) view.findViewById(R.id.icon_playing_layout);
            vh.mPlayingIcon = (AnimImageView)view.findViewById(R.id.icon_playing);
            vh.mainText = (TextView)view.findViewById(R.id.main_text);
            vh.subText = (TextView)view.findViewById(R.id.sub_text);
            // Hidden at creation. setPlayingIcon shows the layout only for the row whose media id
            // is the one currently playing.
            vh.mPlayingIconLayout.setVisibility(View.GONE);
        }
        else if( category == MUSICLIB_CATEGORY_CLOUD_UPLUSBOX )
        {
            vh.mPlayingIcon = (AnimImageView)view.findViewById(R.id.icon_playing);
            vh.mPlayingIconLayout = (LinearLayout) view.findViewById(R.id.icon_playing_layout);
            vh.mainText = (TextView)view.findViewById(R.id.main_text);
            vh.subText = (TextView)view.findViewById(R.id.sub_text);
        }
        else
        {
            // Fallback for every other category. Only SONG, SAFEBOX and SIMILARITY_SORT also get
            // an album art view. Like the branch above, the playing layout must exist because it
            // is hidden right away.
            if( category == MUSICLIB_CATEGORY_SONG || category == MUSICLIB_CATEGORY_SAFEBOX || category == MUSICLIB_CATEGORY_SIMILARITY_SORT ) {
                vh.mainIcon = (ImageView)view.findViewById(R.id.albumart);
            }
            vh.mPlayingIconLayout = (LinearLayout) view.findViewById(R.id.icon_playing_layout);
            vh.mPlayingIcon = (AnimImageView)view.findViewById(R.id.icon_playing);
            vh.mainText = (TextView)view.findViewById(R.id.main_text);
            vh.subText = (TextView)view.findViewById(R.id.sub_text);
            vh.mPlayingIconLayout.setVisibility(View.GONE);
        }

        // DRM marker views are looked up under one of two Global flag checks. The first applies to
        // any DRM category; the second applies only to DRM categories in edit mode 1004 or 1012.
        // In all other cases both DRM fields stay null, and the DRM bind code tests for that.
        if( Global.isLGUPlus() ) {
            if( info.isDRMCategory() ) {
                vh.mDrmContentLayer = (LinearLayout)view.findViewById(R.id.lgu_drm_available);
                vh.mDrmContentIcon = (ImageView)view.findViewById(R.id.lgu_drm_available_icon);
            }
        }
        else if( Global.isSKTelecom() ) {
            if( info.isDRMCategory() &&
                    (info.isEditMode(1004)
                            || info.isEditMode(1012)) ) {
                vh.mDrmContentLayer = (LinearLayout)view.findViewById(R.id.lgu_drm_available);
                vh.mDrmContentIcon = (ImageView)view.findViewById(R.id.lgu_drm_available_icon);
            }
        }

        // Records what kind of row this holder was built for, so code that holds only the holder
        // can tell.
        vh.mViewType = viewType;
        vh.mCategory = category;

        // The checkbox is optional in the layout. Later code guards every use with a null check
        // except where it dereferences the EditHolder.
        vh.mCheckbox = (PartialCheckBox)view.findViewById(R.id.list_checkbox);
        // Text starts in the category's normal color. onBindView and setPlayingIcon later switch
        // it to the playing or partial-selected color and back.
        AdapterUtil.setTextColorNormal(context, category, vh);

        // The EditHolder set as the checkbox tag carries the row's positions and adapter type to
        // the shared checked-change listener. onBindView rewrites it on every bind because the
        // view is reused for other rows.
        if(info.isEditSelectableMode() && vh.mCheckbox != null ) {
            vh.mCheckbox.setTag(new EditHolder());
            vh.mCheckbox.setOnCheckedChangeListener(mOnCheckedChangedListener);

            // With drag multi-select the checkbox is made non-clickable and gives no haptic or
            // sound feedback of its own. SkyMusicAdapterHelper.changeCheckState toggles it through
            // performClick instead. Focusability follows Global.isItemCanFocus.
            if( Global.isDragMultiSelect() ) {
                // Set checkbox non-clickable during Drag Multi Select
                vh.mCheckbox.setClickable(false);

                if(Global.isItemCanFocus()){
                    vh.mCheckbox.setFocusable(true);
                }
                else{
                    vh.mCheckbox.setFocusable(false);
                }

                vh.mCheckbox.setHapticFeedbackEnabled(false);
                vh.mCheckbox.setSoundEffectsEnabled(false);
            }
        }
    }

    /**
     * Background task that enables or disables a group row's checkbox in edit mode 1004 or 1012.
     * It counts the group's children with 1007 passed as the edit mode and, for category 23, also
     * counts them with the child info's own edit mode. It then posts the enable or disable to the
     * handler. Context and checkbox are held weakly, so a queued task does not keep them alive.
     * The checkbox tag R.id.checkbox_drm_check names the task currently bound to that checkbox.
     */
    static class CheckDrmSelectable implements Runnable {
        WeakReference<Context> mContextRef = null;
        int notDRMCount = 0;
        int allCount = 0;
        LibraryCategoryInfo mChildListInfo;
        WeakReference<PartialCheckBox> mCheckBoxRef;
        Handler mHandler;

        public CheckDrmSelectable(Context context, Handler handler, LibraryCategoryInfo childInfo, PartialCheckBox checkbox) {
            mChildListInfo = childInfo;
            mContextRef = new WeakReference<Context>(context);
            mCheckBoxRef = new WeakReference<PartialCheckBox>(checkbox);
            mHandler = handler;
        }

        @Override
        public void run() {
            // Does no work if the checkbox or the context has been collected before the task runs.
            if( !(mCheckBoxRef.get() == null || mContextRef.get() == null)) {
                notDRMCount = MusicDBManager.getCountList(mContextRef.get(), mChildListInfo.getCategoryType(), 1007
                        , mChildListInfo.getSearchMode(), mChildListInfo.getExtraValue());
                // allCount is queried only for category 23. For other categories it stays 0, and
                // the decision rests on notDRMCount alone.
                if( mChildListInfo.isCategory(23) ) {
                    allCount = MusicDBManager.getCountList(mContextRef.get(), mChildListInfo.getCategoryType(), mChildListInfo.getEditMode()
                            , mChildListInfo.getSearchMode(), mChildListInfo.getExtraValue());
                }
                CheckDrmSelectable old;
                // Reads the task tag while holding this task's monitor, the same monitor
                // onBindView holds while it stores the task on the checkbox.
                synchronized (this) {
                    old = (CheckDrmSelectable)mCheckBoxRef.get().getTag(R.id.checkbox_drm_check);
                }
                // Only the latest task bound to this checkbox updates it
                if( old == this && mHandler != null ) {
                    // The enable state is applied on the handler's thread. The checkbox reference
                    // is checked again there because it can be collected between posting and
                    // running.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if( mChildListInfo != null && mCheckBoxRef.get() != null) {
                                // For category 23 the box is disabled only when the group has
                                // children and none counted under 1007. For example, allCount 5
                                // with notDRMCount 0 disables it, but allCount 0 with notDRMCount
                                // 0 leaves it enabled. For any other category, notDRMCount 0 alone
                                // disables it.
                                if( mChildListInfo.isCategory(23)
                                        && allCount != 0 && notDRMCount == 0
                                        || mChildListInfo.isNotCategory(23) && notDRMCount == 0 ) {
                                    mCheckBoxRef.get().setEnabled(false);
                                }
                                else {
                                    mCheckBoxRef.get().setEnabled(true);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Tag on a row's expand button. The view type is fixed at creation; groupPosition is rewritten
     * on each bind, so a click listener reading the tag sees the group that the recycled row shows
     * now.
     */
    public class BtnHolder {
        public int groupPosition;
        public int viewType;

        public BtnHolder(int type) {
            viewType = type;
        }
    }

    /**
     * Checkbox tag holding the row's last bound group position, cursor position, adapter type and
     * selection state. A value of -1 means the row has not been bound yet. groupPosition stays -1
     * for rows bound through the flat-list overload.
     */
    public class EditHolder {
        public int adapterType = -1;
        public int groupPosition = -1;
        public int cursorPosition = -1;
        public boolean checked = false;
    }

    /**
     * Flat-list overload: it forwards with group position -1, so BtnHolder and EditHolder record
     * no group for these rows.
     */
    @Override
    public void onBindView(Context context, View view, Cursor cursor, int viewType, int adapterType, LibraryCategoryInfo info, boolean expanded) {
        onBindView(context,view,cursor,viewType,adapterType,-1,info,expanded);
    }

    /**
     * Fills a row prepared by onCreatedView, in this order: expand button state, DRM markers and
     * checkbox enabling, selection state, then a per-category switch for text, playing icon and
     * album art. The cursor must already sit on the row, because its current position is stored in
     * the EditHolder and every column read uses it.
     */
    @Override
    public void onBindView(Context context, View view, Cursor cursor, int viewType, int adapterType, int groupPosition, LibraryCategoryInfo info, boolean expanded) {
        int category = info.getCategoryType();
        int edit_mode = info.getEditMode();

        // View type 1 got no holder in onCreatedView, so it must return before getTag is read. A
        // null context or null cursor leaves the row as it was.
        if( viewType == 1 || context == null || cursor == null )
            return;

        ViewHolder vh = (ViewHolder)view.getTag();

        if( vh == null )
            MLog.e("VMusicAdapterTag", "vh is null");

        // Clears any animation that the recycled view kept from the row it showed before.
        view.clearAnimation();

        if(mDebugLog) MLog.v( "VMusicAdapterTag", "BINDVIEW ID:" + view.toString() + " listInfo:" + info );

        // Only the normal adapter has expand views, matching onCreatedView. The expand layer is
        // made visible again on every bind.
        if( adapterType == NORMAL_ADAPTER ) {
            if( vh.mExpandLayer != null ) {
                BtnHolder bh = (BtnHolder)vh.mExpandLayer.getTag();
                if( bh != null && cursor != null ) {
                    bh.groupPosition = groupPosition;
                }
                vh.mExpandLayer.setVisibility(View.VISIBLE);
            }

            if( vh.mExpand != null ) {
                // Close icon for an expanded group, open icon otherwise. The playlist case below
                // sets the same icons again for rows other than id -8.
                if( expanded ) {
                    vh.mExpand.setImageResource(R.drawable.expander_close_holo_light);
                }
                else {
                    vh.mExpand.setImageResource(R.drawable.expander_open_holo_light);
                }
            }
        }

        // DRM flags are computed once per bind and drive both the marker views and the checkbox
        // enabling below.
        boolean isDRMCategory = info.isDRMCategory();
        boolean isDRMGroupCategory = info.isDRMGroupCategory();
        boolean isDRMContents = false;
        boolean isShareMode = false;

        // Edit modes 1004 and 1012 are handled the same way here and in onCreatedView; only they
        // turn on the DRM-based checkbox checks below.
        if( info.isEditMode(1004)
                || info.isEditMode(1012) ) {
            isShareMode = true;
        }

        // The path is read from the _data column only for DRM categories, and IsDrmContents judges
        // the row from that path.
        if( isDRMCategory ) {
            vh.mPath = MusicDBInfo.getCursorString(cursor, "_data");
            isDRMContents = MusicLibraryUtils.IsDrmContents(vh.mPath);
        }

        if( isDRMCategory ) {
            // Under the first Global flag, DRM content with a non-empty path is handed to
            // CommonThreadHandler with the holder and the main handler. Otherwise a marker left
            // visible by an earlier row on this view is hidden.
            if( Global.isLGUPlus() ) {
                if(vh.mDrmContentLayer != null) {
                    if(TextUtils.isEmpty(vh.mPath) == false && isDRMContents) {
                        CommonThreadHandler.getInstance().checkDRMAvailable(vh.mPath, vh, mMainHandler);
                    }
                    else if(vh.mDrmContentLayer != null && vh.mDrmContentLayer.getVisibility() == View.VISIBLE ){
                        vh.mDrmContentLayer.setVisibility(View.GONE);
                    }
                }
            }
            else if( Global.isSKTelecom() ) {
                // Under the second Global flag the marker is only touched in edit modes 1004 and
                // 1012: it is shown directly for DRM content and hidden if an earlier row left it
                // visible.
                if( isShareMode && vh.mDrmContentLayer != null ) {
                    if(isDRMContents) {
                        vh.mDrmContentLayer.setVisibility(View.VISIBLE);
                    } else if(vh.mDrmContentLayer != null
                            && vh.mDrmContentLayer.getVisibility() == View.VISIBLE ){
                        vh.mDrmContentLayer.setVisibility(View.GONE);
                    }
                }
            }
        }

        if( isShareMode && vh.mCheckbox != null ) {
            // DRM group rows need a count query, so the work goes to the executor. Any queued task
            // for this checkbox is removed, a new one is started for this group's child list, and
            // that task is stored on the checkbox so that an older task finishing late finds it is
            // no longer current.
            if(isDRMGroupCategory ) {
                CheckDrmSelectable oldCheckDrmRunnable = (CheckDrmSelectable)vh.mCheckbox.getTag(R.id.checkbox_drm_check);

                if( oldCheckDrmRunnable != null )
                    ExecutorServiceAllocHelper.getExecutor().remove(oldCheckDrmRunnable);

                // The group id read from this row becomes the extra value of the child info, and
                // CheckDrmSelectable passes it to its count queries.
                String extraVal = LibraryCategoryInfo.getGroupIDFromCursor(info.getCategoryType(), cursor);
                CheckDrmSelectable checkDrmRunnable = new CheckDrmSelectable(mContext, mMainHandler, info.child(extraVal), vh.mCheckbox);
                ExecutorServiceAllocHelper.getExecutor().execute( checkDrmRunnable );
                synchronized( checkDrmRunnable ) {
                    vh.mCheckbox.setTag(R.id.checkbox_drm_check, checkDrmRunnable);
                }
            }
            else if(isDRMCategory) {
                // Single DRM items in edit mode 1004 or 1012 get their checkbox disabled directly;
                // no background query is involved.
                if(isDRMContents) {
                    vh.mCheckbox.setEnabled(false);
                }
                else {
                    vh.mCheckbox.setEnabled(true);
                }
            }
        }

        if(info.isEditSelectableMode() && vh.mCheckbox != null) {
            // The EditHolder is rewritten because the checkbox listener reads it and this view may
            // now show a different row than before.
            EditHolder eh = (EditHolder)vh.mCheckbox.getTag();

            if( eh != null ) {
                eh.groupPosition = groupPosition;
                eh.cursorPosition = cursor.getPosition();
                eh.adapterType = adapterType;
                eh.checked = mSelectManager.isSelected(category, cursor, getCursorLock());
            }
            if( vh.mCheckbox != null ) {
                // Alpha goes back to fully opaque because a recycled group row may have been
                // dimmed for partial selection.
                vh.mCheckbox.setChecked(eh.checked);
                vh.mCheckbox.setAlpha(1.0f);
            }

            // Group rows also show partial selection. A partly selected group gets the partial
            // check state, an alpha equal to the selected-child ratio and the partial-selected
            // text color; otherwise the normal color is restored. For example, a ratio of 0.4
            // draws the checkbox at 40 percent opacity.
            if( LibraryCategoryInfo.isGroupCategory(category) ) {
                boolean isPartialSelected = mSelectManager.isGroupSomeSelected(category, cursor, getCursorLock());
                if( vh.mCheckbox != null ) {
                    vh.mCheckbox.setPartialChecked(isPartialSelected);
                    if(isPartialSelected)
                        vh.mCheckbox.setAlpha(mSelectManager.getChildSelectedRatio(category, cursor, getCursorLock()));
                }

                if( isPartialSelected )
                    AdapterUtil.setTextColorPartialSelected(context, vh);
                else
                    AdapterUtil.setTextColorNormal(context, category, vh);
            }
        }

        // Locals shared across the switch cases below; each case assigns the ones it uses before
        // reading them.
        long album_id;
        String artist;
        String album;
        int count;
        String count_str;
        String subText;

        // Per-category content. Column names read here must exist in that category's cursor,
        // because Cursor.getColumnIndex returns -1 for a missing name.
        switch(category){
            case MUSICLIB_CATEGORY_SONG:
            case MUSICLIB_CATEGORY_GENRE_SONG:
            case MUSICLIB_CATEGORY_GROUP_FOLDER_SONG:
            case MUSICLIB_CATEGORY_RATING_SONG:
            case MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED:
            case MUSICLIB_CATEGORY_PLAYLIST_PODCASTS:
                // Plain song lists show title, artist and album art looked up by album_id.
                // setPlayingIcon runs for every row so that a playing icon left on a recycled view
                // is cleared.
                setPlayingIcon(context, category, vh, MusicDBInfo.getMediaID(category, cursor));
                vh.mainText.setText(MusicDBInfo.getDiaplyName(cursor, category));
                vh.subText.setText(cursor.getString(cursor.getColumnIndex("artist")));
                drawAlbumart(context, adapterType, vh, cursor.getLong(cursor.getColumnIndex("album_id")));
                break;

            case MUSICLIB_CATEGORY_ALBUM:
                // Album rows read the album id from column 0 rather than by name, so the album
                // cursor must have its id first.
                album_id = cursor.getLong(0);
                count = cursor.getInt(cursor.getColumnIndex("numsongs"));
                // The plural form is chosen by count and then formatted with the same count. For
                // example, count 3 selects the form for 3 and inserts 3 into it.
                String tracks = mContext.getResources().getQuantityString(R.plurals.count_of_songs, count);
                tracks = String.format(tracks, count);

                if(tracks == null){
                    tracks = "";
                }

                // The sub text is the track count, a space, then the artist. Only the count
                // prefix, from 0 to tracks.length(), is colored grey rgb(90,90,90); the artist
                // keeps the view's own color.
                subText = tracks + " " + cursor.getString(cursor.getColumnIndex("artist"));
                SpannableStringBuilder sb_subText = new SpannableStringBuilder(subText);
                sb_subText.setSpan(new ForegroundColorSpan(Color.rgb(90, 90, 90)), 0, tracks.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                vh.mainText.setText(cursor.getString(cursor.getColumnIndex("album")));
                vh.subText.setText(sb_subText);
                drawAlbumart(context, adapterType, vh, album_id);
                break;

            case MUSICLIB_CATEGORY_ARTIST:
                vh.mainText.setText(cursor.getString(cursor.getColumnIndex("artist")));
                break;

            case MUSICLIB_CATEGORY_GENRE:
                vh.mainText.setText(cursor.getString(cursor.getColumnIndex("name")));
                break;

                // Folder
            case MUSICLIB_CATEGORY_GROUP_FOLDER:
                // Folder rows show the bucket name, the folder drawable and a display path
                // computed from _data. If any step in the try throws IllegalArgumentException, the
                // sub text is hidden instead.
                vh.mainText.setText(cursor.getString(cursor.getColumnIndex("bucket_display_name")));

                try {
                    vh.mainIcon.setImageResource(R.drawable.music_album_folder_icon);
                    vh.subText.setVisibility(View.VISIBLE);
                    String folderPath = cursor.getString(cursor.getColumnIndex("_data"));
                    folderPath = MusicLibraryUtils.computeDisplayFolderPath(folderPath);
                    vh.subText.setText(folderPath);
                }
                catch(IllegalArgumentException e) {
                    vh.subText.setVisibility(View.GONE);
                }
                break;

                // Playlist
            case MUSICLIB_CATEGORY_PLAYLIST:
            case MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
                // The name and id column names depend on the category through PlayListWrapper, so
                // playlist and playlist-shortcut cursors can use different column names.
                String name = cursor.getString(cursor.getColumnIndex(MusicDBInfo.PlayListWrapper.getColumnPlaylistName(category)));
                vh.mainText.setText(name);
                int id = cursor.getInt(cursor.getColumnIndex(MusicDBInfo.PlayListWrapper.getColumnPlaylistID(category)));
                // The row whose playlist id is -8 gets its expand image resized to the checkbox
                // width and replaced. Its sub text shows the getCountList result for category 11
                // in edit mode 1000: 0 shows TitleNoPlaylist, and 4, for example, shows "4 "
                // followed by the Playlists string.
                if (id == -8) {
                    if(vh.mExpand != null) {
                        int pixelSize = mContext.getResources().getDimensionPixelOffset(
                                R.dimen.ListViewSubViewCheckboxWidth);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixelSize,pixelSize);
                        vh.mExpand.setLayoutParams(params);
                        vh.mExpand.setImageResource( R.drawable.icon_u_plus_box_small);
                    }
                    if( vh.subText != null ) {
                        vh.subText.setVisibility(View.VISIBLE);
                        if( mContext != null ) {
                            count = MusicDBManager.getCountList(mContext, 11
                                    , 1000, -1, null);

                            if( count == 0)
                            {
                                subText = mContext.getString(R.string.TitleNoPlaylist);
                                vh.subText.setText(subText);
                            } else {
                               subText = count + " " + mContext.getString(R.string.Playlists);
                               vh.subText.setText(subText);
                            }
                        }
                    }
                }
                else {
                    // Every other playlist row hides the sub text and shows the open or close
                    // expander, replacing the image and text an id -8 row may have left on this
                    // view.
                    if( vh.subText != null ) {
                        vh.subText.setVisibility(View.GONE);
                    }
                    if(vh.mExpand != null) {
                        if(expanded) {
                            vh.mExpand.setImageResource(R.drawable.expander_close_holo_light);
                        } else {
                            vh.mExpand.setImageResource(R.drawable.expander_open_holo_light);
                        }
                    }
                }
                break;

                // Rating
            case MUSICLIB_CATEGORY_RATING:
                // Rating rows draw stars from the ratingName string and count songs for category
                // 25, using this row's _id as the extra value and the list's edit mode.
                setRatingImage(vh, cursor.getString(cursor.getColumnIndex("ratingName")));
                vh.ratingSubItemCountText.setVisibility(View.VISIBLE);

                count = MusicDBManager.getCountList(mContext
                        , 25
                        , edit_mode
                        , -1
                        , cursor.getString(cursor.getColumnIndex("_id"))
                );

                // A count of 0 disables the checkbox, so a rating with no songs cannot be ticked.
                // Any other count enables it again on recycled views.
                if(count == 0 && vh.mCheckbox != null) {
                    vh.mCheckbox.setEnabled(false);
                }
                else if(vh.mCheckbox != null) {
                    vh.mCheckbox.setEnabled(true);
                }

                // Formatted like the album track count, but with the count_of_space_songs plural,
                // and shown in the separate count view.
                count_str = mContext.getResources().getQuantityString(R.plurals.count_of_space_songs, count);
                count_str = String.format(count_str, count);

                if(count_str == null){
                    count_str = "";
                }

                vh.ratingSubItemCountText.setText(count_str);
                break;

            case MUSICLIB_CATEGORY_NOWPLAYING:
                // Now-playing rows skip the playing icon in edit modes 1005 and 1001, but their
                // title and artist are always set.
                if( edit_mode != 1005 && edit_mode != 1001 ) {
                    setPlayingIcon(context, category, vh, MusicDBInfo.getMediaID(category, cursor));
                }
                vh.mainText.setText(MusicDBInfo.getDiaplyName(cursor, category));
                vh.subText.setText(cursor.getString(cursor.getColumnIndex("artist")));
                break;

            case MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
            case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG:
                setPlayingIcon(context, category, vh, MusicDBInfo.getMediaID(category, cursor));
                vh.mainText.setText(MusicDBInfo.getDiaplyName(cursor, category));
                // These cursors name the artist column with a capital A, unlike the other song
                // categories.
                vh.subText.setText(cursor.getString(cursor.getColumnIndex("Artist")));
                break;

            case MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:
                vh.mainText.setText(cursor.getString(cursor.getColumnIndex(MusicDBInfo.PlayListWrapper.getColumnPlaylistName(category))));
                break;

            case MUSICLIB_CATEGORY_ALBUM_SONG:
                setPlayingIcon(context, category, vh, MusicDBInfo.getMediaID(category, cursor));
                vh.mainText.setText(MusicDBInfo.getDiaplyName(cursor, category));
                vh.subText.setText(cursor.getString(cursor.getColumnIndex("artist")));
                break;

            case MUSICLIB_CATEGORY_ARTIST_SONG:
                // Artist-song rows use the album name as sub text, because the artist is already
                // known from the group.
                setPlayingIcon(context, category, vh, MusicDBInfo.getMediaID(category, cursor));
                vh.mainText.setText(MusicDBInfo.getDiaplyName(cursor, category));
                vh.subText.setText(cursor.getString(cursor.getColumnIndex("album")));
                drawAlbumart(context, adapterType, vh, cursor.getLong(cursor.getColumnIndex("album_id")));
                break;

            // Same content as the plain song case, with the text set before the playing icon
            // rather than after it.
            case MUSICLIB_CATEGORY_PLAYLIST_SONG:
                vh.mainText.setText(MusicDBInfo.getDiaplyName(cursor, category));
                vh.subText.setText(cursor.getString(cursor.getColumnIndex("artist")));
                setPlayingIcon(context, category, vh, MusicDBInfo.getMediaID(category, cursor));
                drawAlbumart(context, adapterType, vh, cursor.getLong(cursor.getColumnIndex("album_id")));
                break;

                // Online charts
            case MUSICLIB_CATEGORY_MMCLIENT_REALTIME_CHART:
            case MUSICLIB_CATEGORY_MMCLIENT_WEEKLY_CHART:
            case MUSICLIB_CATEGORY_MMCLIENT_DAILY_CHART:
                // Chart rows read the album id, thumbnail URL and ranks from the client columns.
                // szId also keys the thumbnail cache lookup below.
                String szId = cursor.getString(cursor.getColumnIndex(MusicDBInfo.COLUMN_MM_CLIENT_ALBUMID));
                String szAlbumArtistUrl = cursor.getString(cursor.getColumnIndex(MusicDBInfo.COLUMN_MM_CLIENT_THUMBURL));
                String szRank = cursor.getString(cursor.getColumnIndex(MusicDBInfo.COLUMN_MM_CLIENT_CURRENT_RANKING));
                String szPreviousRank = cursor.getString(cursor.getColumnIndex(MusicDBInfo.COLUMN_MM_CLIENT_LAST_RANKING));
                boolean bIs19 = false;
                // The badge is shown only when the adult-song column holds 1. Otherwise it is made
                // INVISIBLE, which keeps its space in the layout.
                if (cursor.getInt(cursor.getColumnIndex(MusicDBInfo.COLUMN_MM_CLIENT_IS_ADULTSONG)) == 1) {
                    bIs19 = true;
                }

                int iColor;
                if( szPreviousRank.equals("-1") ) {
                }
                // The rank gets a period and is placed before the title, and only that prefix gets
                // the sub-text color. For example, rank "3" and title T give "3.T" with the first
                // two characters colored.
                szRank = szRank + ".";
                iColor = context.getResources().getColor(R.color.list_textcolor_normal_sub);
                SpannableStringBuilder sb_mainText = new SpannableStringBuilder(szRank + cursor.getString(cursor.getColumnIndexOrThrow(MusicDBInfo.COLUMN_MM_CLIENT_TITLE)));
                sb_mainText.setSpan(new ForegroundColorSpan(iColor), 0, szRank.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                if(bIs19) {
                    if( vh.mBadge19Icon != null )
                        vh.mBadge19Icon.setVisibility(View.VISIBLE);
                }
                else {
                    if( vh.mBadge19Icon != null )
                        vh.mBadge19Icon.setVisibility(View.INVISIBLE);
                }

                vh.mainText.setText(sb_mainText);
                vh.subText.setText(cursor.getString(cursor.getColumnIndex(MusicDBInfo.COLUMN_MM_CLIENT_ARTISTNAME)));
                // The download request is also stored as the icon's tag, replacing the tag from
                // the row this view showed before.
                ThumbnailDownloadHandler.ParamGetAlbumart paramGetAlbumart = new ThumbnailDownloadHandler.ParamGetAlbumart(szAlbumArtistUrl, szId, vh.mainIcon);
                vh.mainIcon.setTag(paramGetAlbumart);

                if(mDebugLog) MLog.v( "VMusicAdapterTag", "AlbumID=" + szId + "  szUrl=" + szAlbumArtistUrl);

                // On a cache miss for getAlbumArt(2, szId) the default art is shown. The request
                // is queued only when the host list is a LibraryOnlineChart.
                Bitmap bm = ThumbnailDownloadHandler.getAlbumArt(2, szId);
                if( bm != null ) {
                    vh.mainIcon.setImageBitmap(bm);
                }
                else {
                    vh.mainIcon.setImageBitmap(MusicAlbumArt.ListAlbumArt.getDefaultAlbumArt(context));
                    if( mListBase instanceof LibraryOnlineChart ) {
                        ((LibraryOnlineChart)mListBase).enQueueAlbumURI(paramGetAlbumart);
                    }
                }
                break;

                // Search results
            case MUSICLIB_CATEGORY_SEARCH:
            case MUSICLIB_CATEGORY_SEARCH_UBOX:
            case MUSICLIB_CATEGORY_SEARCH_SAFEBOX:

                String title;
                // Search rows pick their title, artist and album columns by search mode and
                // category. Mode 8 reads the client columns and skips the playing icon. One search
                // category reads capitalized Artist and Album columns; the others read lowercase
                // names.
                int searchMode = info.getSearchMode();
                String extraValue = info.getExtraValue();
                if( searchMode == 8 ) {
                    title = cursor.getString(cursor.getColumnIndex(MusicDBInfo.COLUMN_MM_CLIENT_TITLE));
                    artist = cursor.getString(cursor.getColumnIndex(MusicDBInfo.COLUMN_MM_CLIENT_ARTISTNAME));
                    album = cursor.getString(cursor.getColumnIndex(MusicDBInfo.COLUMN_MM_CLIENT_ALBUMNAME));
                }
                else {
                    setPlayingIcon(context, category, vh, MusicDBInfo.getMediaID(category, cursor));
                    if(category == MUSICLIB_CATEGORY_SEARCH_UBOX) {
                        title = MusicDBInfo.getDiaplyName(cursor,category);
                        artist = cursor.getString(cursor.getColumnIndex("Artist"));
                        album = cursor.getString(cursor.getColumnIndex("Album"));
                    }
                    else if(category == MUSICLIB_CATEGORY_SEARCH_SAFEBOX) {
                        title = MusicDBInfo.getDiaplyName(cursor, category);
                        artist = cursor.getString(cursor.getColumnIndex("artist"));
                        album = cursor.getString(cursor.getColumnIndex("album"));
                    }
                    else {
                        title = MusicDBInfo.getDiaplyName(cursor, category);
                        artist = cursor.getString(cursor.getColumnIndex("artist"));
                        album = cursor.getString(cursor.getColumnIndex("album"));
                    }
                }

                // Keywords are computed from the list's extra value on the first search-row bind
                // and reused for later rows until changeListInfo replaces them.
                if(mSearchKeywords == null ) {
                    mSearchKeywords = MusicLibraryUtils.getSearchWords(extraValue,true);
                }

                if(mDebugLog) MLog.list("VMusicSearchTag", "mSearchKeywords:", mSearchKeywords);

                // Highlighting depends on the search mode: the title for modes 1, 7 and 8, the
                // artist for 4, 7 and 8, and the album for 2, 7 and 8. For example, mode 4 leaves
                // the title plain and highlights only the artist.
                if(searchMode == 1 || searchMode == 7 || searchMode == 8) {
                    Spanned spanned_title = AdapterUtil.setSpanSearchKeywords(mContext,title,mSearchKeywords);
                    if(spanned_title != null) {
                        vh.mainText.setText(spanned_title);
                    }
                }
                else {
                    vh.mainText.setText(title);
                }
                if(searchMode == 4 || searchMode == 7 || searchMode == 8) {
                    Spanned spanned_artist = AdapterUtil.setSpanSearchKeywords(mContext, artist, mSearchKeywords);
                    if(spanned_artist != null) {
                        vh.subText.setText(spanned_artist);
                    }
                }
                else {
                    vh.subText.setText(artist);
                }
                // An underscore goes after the artist and the album follows it. For example,
                // artist A and album B give "A_B".
                vh.subText.append("_");
                if(searchMode == 2 || searchMode == 7 || searchMode == 8) {
                    Spanned spanned_album = AdapterUtil.setSpanSearchKeywords(mContext, album, mSearchKeywords);
                    if(spanned_album != null) {
                        vh.subText.append(spanned_album);
                    }
                }
                else {
                    vh.subText.append(album);
                }
                // Both lines are forced to a single line because the appended sub text can grow
                // long.
                vh.mainText.setSingleLine(true);
                vh.subText.setSingleLine(true);

                break;

            case MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED:
                setPlayingIcon(context, category, vh, MusicDBInfo.getMediaID(category, cursor));
                vh.mainText.setText(MusicDBInfo.getDiaplyName(cursor, category));
                // The most-played sub text is the play count, a space, the times string, an
                // underscore and the artist. For example, play_count 12 gives "12 ", then the
                // times string, "_" and the artist.
                subText = cursor.getString(cursor.getColumnIndex("play_count")) + " " + context.getString(R.string.times) + "_" + cursor.getString(cursor.getColumnIndex("artist"));
                vh.subText.setText(subText);
                drawAlbumart(context, adapterType, vh, cursor.getLong(cursor.getColumnIndex("album_id")));
                break;

            case MUSICLIB_CATEGORY_SAFEBOX:
                setPlayingIcon(context, category, vh, MusicDBInfo.getMediaID(category, cursor));
                vh.mainText.setText(MusicDBInfo.getDiaplyName(cursor, category));
                vh.subText.setText(cursor.getString(cursor.getColumnIndex("artist")));
                // Safebox rows use the path-keyed album art overload and pass the file's _data
                // path rather than an album id.
                drawAlbumart(context, adapterType, vh, cursor.getString(cursor.getColumnIndex("_data")));
                break;

            case MUSICLIB_CATEGORY_SIMILARITY_SORT:
                setPlayingIcon(context, category, vh, MusicDBInfo.getMediaID(category, cursor));
                vh.mainText.setText(MusicDBInfo.getDiaplyName(cursor,category));
                artist = cursor.getString(cursor.getColumnIndex("artist"));
                // The duration is divided by 1000 before formatting. For example, 215000 becomes
                // 215 for makeTimeString, and the sub text is the artist, an underscore, then the
                // formatted time.
                long dur = cursor.getLong(cursor.getColumnIndex("duration"));
                String durStr = MusicUtils.makeTimeString(mContext, dur / 1000);
                vh.subText.setText(artist + "_" + durStr);
                drawAlbumart(context, adapterType, vh, cursor.getLong(cursor.getColumnIndex("album_id")));
                break;

            default:
                // Any category without a case shows only its display name; its sub text and icons
                // stay as the row last had them.
                vh.mainText.setText(MusicDBInfo.getDiaplyName(cursor, category));
                break;

        }
    }

    /**
     * Puts a new cursor on the current adapter and closes the cursor it replaces. Does nothing
     * while no adapter is set.
     */
    public void changeCursor(Cursor c) {

        if( mAdapterHelper != null ) {
            Cursor oldCursor = mAdapterHelper.getCursor();
            MLog.d("VMusicAdapterTag", "changeCursor  cursor:" + c + " oldCursor:" + oldCursor);
            // A null c always passes this test, so null clears the adapter and the old cursor is
            // still closed below. A cursor equal to the current one is neither reinstalled nor
            // closed.
            if( c == null || (c != null && ! c.equals(oldCursor)) )
            {
                // Only playlist-song lists (including the box playlist-song category) in edit mode
                // 1005 take the copy route. Callers must not use c after this call in that case.
                if(getEditMode() == 1005
                        && (getCategoryType() == MUSICLIB_CATEGORY_PLAYLIST_SONG
                        || getCategoryType() == MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG) ) {

                    // Reorder mode works on a copy; the source cursor is closed
                    mAdapterHelper.changeCursor(MusicDBInfo.CopyCursor(c, null));
                    if (c != null) c.close();
                }
                else {
                    mAdapterHelper.changeCursor(c);
                }
            }

            // The old cursor is closed only after the adapter has switched away from it, and never
            // when it is the cursor just installed.
            if( oldCursor != null && !oldCursor.equals(c) )
            {
                oldCursor.close();
            }
        }
    }

    /**
     * Tags the icon with album_id, then shows the cached bitmap. On a miss it shows the default
     * art and, when the host is a LibraryList, asks for background extraction with the id narrowed
     * to int. Rows without an album art view are skipped.
     */
    private void drawAlbumart(Context context, int adapterType, ViewHolder vh, long album_id) {
        if(vh.mainIcon != null){
            vh.mainIcon.setTag(album_id);
            Bitmap albumArt = MusicAlbumArt.ListAlbumArt.getAlbumartCache(album_id);
            if(albumArt != null) {
                vh.mainIcon.setImageBitmap(albumArt);
            }
            else {
                vh.mainIcon.setImageBitmap(MusicAlbumArt.ListAlbumArt.getDefaultAlbumArt(context));
                if( mListBase instanceof LibraryList ) {
                    ((LibraryList)mListBase).extractAlbumartInBackground((int)album_id, vh);
                }
            }
        }
    }

    /**
     * Same flow keyed by file path: the path becomes the icon tag and the cache lookup is
     * OnlineServiceAlbumArt.get with -1 as its second argument.
     */
    private void drawAlbumart(Context context, int adapterType, ViewHolder vh, String path) {
        if(vh.mainIcon != null) {
            vh.mainIcon.setTag(path);
            Bitmap albumArt = MusicAlbumArt.OnlineServiceAlbumArt.get(path,-1);
            if(albumArt != null) {
                vh.mainIcon.setImageBitmap(albumArt);
            }
            else {
                vh.mainIcon.setImageBitmap(MusicAlbumArt.ListAlbumArt.getDefaultAlbumArt(context));
                if( mListBase instanceof LibraryList ) {
                    ((LibraryList)mListBase).extractAlbumartInBackground(path, vh);
                }
            }
        }
    }

    /**
     * Same effect as resetVars.
     */
    public void clearAll() {
        resetVars();
    }

    /**
     * Clears the helper's adapter fields and drops the helper. Calling this before any setAdapter
     * throws a NullPointerException. After it, the delegating getters fail until setAdapter runs
     * again.
     */
    public void resetVars() {
        mAdapterHelper.clear();
        mAdapterHelper = null;
    }

    public SkyMusicAdapterHelper getAdapterHelper() { return mAdapterHelper; }

    /**
     * These getters all go through mAdapterHelper. getCategoryType reports the group category for
     * tree adapters, and getChildCategoryType throws for flat adapters.
     */
    @Override
    public int getCategoryType() { return mAdapterHelper.getCategoryType(); }
    public int getChildCategoryType() { return mAdapterHelper.getChildCategoryType(); }
    @Override
    public int getEditMode() { return mAdapterHelper.getEditMode(); }
    @Override
    public int getSearchMode() { return mAdapterHelper.getListInfo().getSearchMode(); }

    @Override
    public Cursor getListCursor() { return mAdapterHelper.getCursor(); }

    @Override
    public LibraryCategoryInfo getListInfo() { return mAdapterHelper.getListInfo(); }

    /**
     * Lock object from the hosting list. onBindView uses it for the selection queries and
     * saveSelectedCursor holds it while copying.
     */
    @Override
    public Object getCursorLock() { return mListBase.getCursorLock(); }

    public String getExtraValue() { return mAdapterHelper.getListInfo().getExtraValue(); }

    /**
     * Copies the single row at pos out of ic while holding the cursor lock. ic itself is moved to
     * pos as a side effect. If ic is null or pos is out of range, the previous snapshot is kept.
     */
    public void saveSelectedCursor(final Cursor ic, final int pos) {
        synchronized( getCursorLock() ) {
            if (ic != null && ic.moveToPosition(pos)) {
                mSelectedCursor = (ArrayListCursor)MusicDBInfo.CopyCursor(ic, pos, 1);
            }
        }
    }

    /**
     * Rewinds the snapshot on every call, so callers can read it directly without moving it first.
     */
    public Cursor getSelectedCursor() {
        if( mSelectedCursor != null ) mSelectedCursor.moveToFirst();
        return mSelectedCursor;
    }

    /**
     * Rating groups use the taller rating row height; every other category uses the standard item
     * height. The context check throws before any resource is read.
     */
    public int getListGroupHeight(int category) {
        if (mContext == null) {
            throw new RuntimeException("set mActivity instance");
        }
        if (category == MUSICLIB_CATEGORY_RATING) {
            return mContext.getResources().getDimensionPixelSize(R.dimen.ListViewRatingLayoutHeight);
        }
        else {
            return mContext.getResources().getDimensionPixelSize(R.dimen.ListViewItemLayoutHeight);
        }
    }

    /**
     * Each overload replaces the helper with a new one bound to the given adapter and its type
     * code. The previous helper is dropped without clear() being called.
     */
    public void setAdapter(MusicIndexAdapter adapter, ListView listview) {
        MLog.d("VMusicAdapterTag", "setAdapter  MusicIndexAdapter");
        mAdapterHelper = new SkyMusicAdapterHelper(INDEX_ADAPTER, adapter, listview);
    }
    public void setAdapter(MusicNormalAdapter adapter, ListView listview) {
        MLog.d("VMusicAdapterTag", "setAdapter  MusicNormalAdapter");
        mAdapterHelper = new SkyMusicAdapterHelper(NORMAL_ADAPTER, adapter, listview);
    }
    public void setAdapter(MusicIndexedCursorTreeAdapter adapter, ListView listview) {
        MLog.d("VMusicAdapterTag", "setAdapter  IndexedCursorTreeAdapter");
        mAdapterHelper = new SkyMusicAdapterHelper(INDEX_CURSORTREE_ADAPTER, adapter, listview);
    }
    /**
     * A MusicNormalCursorTreeAdapter is stored through the helper constructor that takes a
     * NormalCursorTreeAdapter, so it ends up in mExpandedAdapter.
     */
    public void setAdapter(MusicNormalCursorTreeAdapter adapter, ListView listview) {
        MLog.d("VMusicAdapterTag", "setAdapter  MusicNormalCursorTreeAdapter");
        mAdapterHelper = new SkyMusicAdapterHelper(NORMAL_CURSORTREE_ADAPTER, adapter, listview);
    }
    public void setAdapter(CloudNormalAdapter adapter, ListView listview) {
        MLog.d("VMusicAdapterTag", "setAdapter  CloudNormalAdapter");
        mAdapterHelper = new SkyMusicAdapterHelper(CLOUD_ADAPTER, adapter, listview);
    }
    public void setAdapter(MusicSimilarityAdapter adapter, ListView listview) {
        MLog.d("VMusicAdapterTag", "setAdapter  MusicSimilarityAdapter");
        mAdapterHelper = new SkyMusicAdapterHelper(SIMILARITY_ADAPTER, adapter, listview);
    }
    public void setAdapter(MusicArtistAlbumAdapter adapter, ListView listview) {
        MLog.d("VMusicAdapterTag", "setAdapter  MusicArtistAlbumAdapter");
        mAdapterHelper = new SkyMusicAdapterHelper(ARTIST_ALBUM_ADAPTER, adapter, listview);
    }

    /**
     * Marks the row whose media id is the one currently playing: an animated playing icon while
     * playback runs, a pause icon otherwise, plus the playing text color. Any other row has its
     * icon hidden and its animation stopped if they were showing, and its text returns to the
     * category's normal color, which undoes the marking on recycled views.
     */
    public void setPlayingIcon(Context context, int category, ViewHolder vh, long mediaID) {
        if( MusicUtils.isPlayingAudioID(mediaID) ) {
            MLog.i("VMusicAdapterTag", "Draw PlayingIcon");
            // The row must have mPlayingIcon when its id matches, because it is used here before
            // any null check.
            if( MusicLibraryUtils.IsNowPlaying(mContext) ) {
                vh.mPlayingIcon.setImageResource(R.drawable.ico_playing);
                vh.mPlayingIcon.animStart();
            }
            else {
                vh.mPlayingIcon.setImageResource(R.drawable.ico_pause);
            }
            if( vh.mPlayingIconLayout != null ) {
                vh.mPlayingIconLayout.setVisibility(View.VISIBLE);
                vh.mPlayingIcon.setVisibility(View.VISIBLE);
            }
            AdapterUtil.setTextColorPlaying(context, vh);
        }
        else {
            if( vh == null )
                MLog.e("VMusicAdapterTag", "vh is null");

            // Only a visible layout is touched, so rows that never showed the icon skip animStop.
            if( vh.mPlayingIconLayout != null && vh.mPlayingIconLayout.getVisibility() == View.VISIBLE ) {
                vh.mPlayingIcon.animStop();
                vh.mPlayingIconLayout.setVisibility(View.GONE);
                vh.mPlayingIcon.setVisibility(View.GONE);
            }
            AdapterUtil.setTextColorNormal(context, category, vh);
        }
    }

    /**
     * Shows szText in the hidden main text, then sets each star to match the character at the same
     * index: the hollow star U+2606 gives the empty-star image, any other character the filled
     * one. For example, a five-character text ending in two U+2606 shows three filled and two
     * empty stars. szText must be no longer than five characters to fit the five slots.
     */
    public void setRatingImage(ViewHolder vh, String szText) {
        vh.mainText.setText(szText);
        // A hollow star character marks an empty rating slot
        for( int i = 0; i < szText.length(); i++ ) {
            if( szText.charAt(i) == '\u2606' ) {
                vh.Rating[i].setImageResource(R.drawable.music_star2_nor_icon);
            }
            else {
                vh.Rating[i].setImageResource(R.drawable.music_star2_icon);
            }
        }
    }


    /**
     * Holds one concrete adapter, in the field that matches mAdapterType, and gives one interface
     * over all of them by switching on that type. ListView positions include header views, so most
     * flat-adapter paths subtract getHeaderViewsCount first. The cursor-tree paths instead unpack
     * ExpandableListView packed positions.
     */
    public class SkyMusicAdapterHelper {
        int mAdapterType = INDEX_ADAPTER;
        /**
         * The last checkbox looked up by changePressedState, kept so that clearPressedState can
         * release its pressed state after the touch has moved to another row. It can be null if
         * that row had no checkbox.
         */
        PartialCheckBox mBackupCheckBox = null;

        /**
         * Every constructor sets this list, and the header-count and child-view lookups rely on
         * it.
         */
        ListView mListView;
        MusicIndexAdapter mIndexAdapter;
        MusicNormalAdapter mNormalAdapter;
        MusicSimilarityAdapter mSimilarityAdapter;
        NormalCursorTreeAdapter mExpandedAdapter;
        MusicIndexedCursorTreeAdapter mIndexExpandedAdapter;
        CloudNormalAdapter mCloudAdapter;
        MusicArtistAlbumAdapter mArtistAlbumAdapter;

        ////////////////////////////////////
        // Initializes
        ////////////////////////////////////
        public SkyMusicAdapterHelper(int adapterType, MusicIndexAdapter adapter, ListView listview) {
            mAdapterType = adapterType;
            mIndexAdapter = adapter;
            mListView = listview;
        }
        public SkyMusicAdapterHelper(int adapterType, MusicNormalAdapter adapter, ListView listview) {
            mAdapterType = adapterType;
            mNormalAdapter = adapter;
            mListView = listview;
        }
        public SkyMusicAdapterHelper(int adapterType, MusicSimilarityAdapter adapter, ListView listview) {
            mAdapterType = adapterType;
            mSimilarityAdapter = adapter;
            mListView = listview;
        }
        public SkyMusicAdapterHelper(int adapterType, MusicArtistAlbumAdapter adapter, ListView listview) {
            mAdapterType = adapterType;
            mArtistAlbumAdapter = adapter;
            mListView = listview;
        }
        public SkyMusicAdapterHelper(int adapterType, NormalCursorTreeAdapter adapter, ListView expandList) {
            mAdapterType = adapterType;
            mExpandedAdapter = adapter;
            mListView = expandList;
        }
        public SkyMusicAdapterHelper(int adapterType, MusicIndexedCursorTreeAdapter adapter, ListView expandList) {
            mAdapterType = adapterType;
            mIndexExpandedAdapter = adapter;
            mListView = expandList;
        }
        public SkyMusicAdapterHelper(int adapterType, CloudNormalAdapter adapter, ListView listview) {
            mAdapterType = adapterType;
            mCloudAdapter = adapter;
            mListView = listview;
        }

        /**
         * Converts a ListView position to an adapter position. For example, with one header, list
         * position 5 becomes adapter position 4 and the header itself becomes -1.
         */
        public int getPositionWithHeaderViewCount(int position) {
            return position - mListView.getHeaderViewsCount();
        }

        /**
         * True for both cursor-tree types, whose positions are group and child pairs rather than
         * flat rows.
         */
        public boolean isExpandedList() {
            switch(mAdapterType) {
                case INDEX_CURSORTREE_ADAPTER:
                case NORMAL_CURSORTREE_ADAPTER:
                    return true;

                default:
                    return false;
            }
        }
        /**
         * True only for the indexed cursor tree, the one tree type with an index bar and a
         * getCursorPosition mapping.
         */
        public boolean isExpandedIndexedList() {
            switch(mAdapterType) {
                case INDEX_CURSORTREE_ADAPTER:
                    return true;

                default:
                    return false;
            }
        }

        public ListView getListview() {
            return mListView;
        }

        /**
         * Forwards to the adapter for the current type. A null adapter field is skipped without
         * error; an unknown type throws.
         */
        public void changeCursor(Cursor c) {
            switch(mAdapterType) {
                case INDEX_ADAPTER:
                    if( mIndexAdapter != null ) {
                        mIndexAdapter.changeCursor(c);
                    }
                    break;

                case NORMAL_ADAPTER:
                    if( mNormalAdapter != null ) {
                        mNormalAdapter.changeCursor(c);
                    }
                    break;

                case NORMAL_CURSORTREE_ADAPTER:
                    if( mExpandedAdapter != null ) {
                        mExpandedAdapter.changeCursor(c);
                    }
                    break;

                case INDEX_CURSORTREE_ADAPTER:
                    if( mIndexExpandedAdapter != null ) {
                        mIndexExpandedAdapter.changeCursor(c);
                    }
                    break;

                case CLOUD_ADAPTER:
                    if( mCloudAdapter != null ) {
                        mCloudAdapter.changeCursor(c);
                    }
                    break;

                case SIMILARITY_ADAPTER:
                    if( mSimilarityAdapter != null ) {
                        mSimilarityAdapter.changeCursor(c);
                    }
                    break;

                case ARTIST_ALBUM_ADAPTER:
                    if( mArtistAlbumAdapter != null ) {
                        mArtistAlbumAdapter.changeCursor(c);
                    }
                    break;

                default:
                    throw new RuntimeException("Invalid Adapter Type (mAdapterType)" + mAdapterType);
            }
        }

        /**
         * Returns null when the adapter field for the current type is null, and throws for an
         * unknown type.
         */
        public LibraryCategoryInfo getListInfo() {
            switch(mAdapterType) {
                case INDEX_ADAPTER:
                    if( mIndexAdapter != null ) {
                        return mIndexAdapter.getListInfo();
                    }
                    break;

                case NORMAL_ADAPTER:
                    if( mNormalAdapter != null ) {
                        return mNormalAdapter.getListInfo();
                    }
                    break;

                case NORMAL_CURSORTREE_ADAPTER:
                    if( mExpandedAdapter != null ) {
                        return mExpandedAdapter.getListInfo();
                    }
                    break;

                case INDEX_CURSORTREE_ADAPTER:
                    if( mIndexExpandedAdapter != null ) {
                        return mIndexExpandedAdapter.getListInfo();
                    }
                    break;

                case CLOUD_ADAPTER:
                    if( mCloudAdapter != null ) {
                        return mCloudAdapter.getListInfo();
                    }
                    break;

                case SIMILARITY_ADAPTER:
                    if( mSimilarityAdapter != null ) {
                        return mSimilarityAdapter.getListInfo();
                    }
                    break;

                case ARTIST_ALBUM_ADAPTER:
                    if( mArtistAlbumAdapter != null ) {
                        return mArtistAlbumAdapter.getListInfo();
                    }
                    break;

                default:
                    throw new RuntimeException("Invalid Adapter Type (mAdapterType)" + mAdapterType);
            }

            return null;
        }

        /**
         * Returns the adapter's item view type for a list position. The normal adapter, the normal
         * tree and child rows of the indexed tree report 0. For an ExpandableListView the flat
         * position is unpacked first; for a plain list longposition stays 0.
         */
        public int getViewType(ListView listview, int position) {
            int viewType = 0;

            MLog.i("VMusicTouchDrag", "getViewType position:" + position);

            long longposition = 0;
            int groupPosition = 0;

            if(listview instanceof ExpandableListView) {
                longposition = ((ExpandableListView) listview).getExpandableListPosition(position);
                groupPosition = ExpandableListView.getPackedPositionGroup(longposition);
            }

            switch(mAdapterType) {
                case INDEX_ADAPTER:
                    viewType = mIndexAdapter.getItemViewType(getPositionWithHeaderViewCount(position));
                    break;

                case NORMAL_ADAPTER:
                    // TODO GROUP HEADER VIEW
                    break;

                case CLOUD_ADAPTER:
                    viewType = mCloudAdapter.getItemViewType(getPositionWithHeaderViewCount(position));
                    break;

                case SIMILARITY_ADAPTER:
                    viewType = mSimilarityAdapter.getItemViewType(getPositionWithHeaderViewCount(position));
                    break;

                case ARTIST_ALBUM_ADAPTER:
                    viewType = mArtistAlbumAdapter.getItemViewType(getPositionWithHeaderViewCount(position));
                    break;

                case NORMAL_CURSORTREE_ADAPTER:
                    // TODO GROUP HEADER VIEW
                    break;

                // Only group rows of the indexed tree ask the adapter; for them the group type
                // takes the place of the item view type.
                case INDEX_CURSORTREE_ADAPTER:
                    int positionType = ExpandableListView.getPackedPositionType(longposition);
                    if( positionType == ExpandableListView.PACKED_POSITION_TYPE_GROUP ) {
                        // 1st depth
                        viewType = mIndexExpandedAdapter.getGroupType(groupPosition);
                    }
                    break;

                default:
                    throw new RuntimeException("Invalid Adapter Type (mAdapterType)" + mAdapterType);
            }

            return viewType;
        }

        /**
         * Asks the SelectManager whether the row at a list position is selected. Flat adapters
         * pass the cursor from getItem after removing headers, along with the adapter's own
         * category and lock. Tree adapters test the group cursor with the group category, or the
         * child cursor with the child category.
         */
        public boolean getCheckedState(ListView listview, int position) {

            long longposition = 0;
            int groupPosition = 0;
            int childPosition = 0;

            if(listview instanceof ExpandableListView) {
                longposition = ((ExpandableListView) listview).getExpandableListPosition(position);
                groupPosition = ExpandableListView.getPackedPositionGroup(longposition);
                childPosition = ExpandableListView.getPackedPositionChild(longposition);
            }

            switch(mAdapterType) {
                case INDEX_ADAPTER:
                    position = getPositionWithHeaderViewCount(position);
                    return mSelectManager.isSelected(mIndexAdapter.getCategoryType(), (Cursor)mIndexAdapter.getItem(position), mIndexAdapter.getCursorLock());

                case SIMILARITY_ADAPTER:
                    position = getPositionWithHeaderViewCount(position);
                    return mSelectManager.isSelected(mSimilarityAdapter.getCategoryType(), (Cursor)mSimilarityAdapter.getItem(position), mSimilarityAdapter.getCursorLock());

                case NORMAL_ADAPTER:
                    position = getPositionWithHeaderViewCount(position);
                    return mSelectManager.isSelected(mNormalAdapter.getCategoryType(), (Cursor)mNormalAdapter.getItem(position), mNormalAdapter.getCursorLock());

                case CLOUD_ADAPTER:
                    position = getPositionWithHeaderViewCount(position);
                    return mSelectManager.isSelected(mCloudAdapter.getCategoryType(), (Cursor)mCloudAdapter.getItem(position), mCloudAdapter.getCursorLock());

                case ARTIST_ALBUM_ADAPTER:
                    position = getPositionWithHeaderViewCount(position);
                    return mSelectManager.isSelected(mArtistAlbumAdapter.getCategoryType(), (Cursor)mArtistAlbumAdapter.getItem(position), mArtistAlbumAdapter.getCursorLock());

                case NORMAL_CURSORTREE_ADAPTER:
                    int positionType = ExpandableListView.getPackedPositionType(longposition);
                    if( positionType == ExpandableListView.PACKED_POSITION_TYPE_GROUP ) {
                        // 1st depth
                        int categoryType = mExpandedAdapter.getListInfo().getCategoryType();
                        return mSelectManager.isSelected(categoryType, mExpandedAdapter.getGroup(groupPosition), mExpandedAdapter.getCursorLock());
                    }
                    else if( positionType == ExpandableListView.PACKED_POSITION_TYPE_CHILD ) {
                        // 2nd depth
                        int childCategoryType = mExpandedAdapter.getListInfo().getChildCategoryType();
                        return mSelectManager.isSelected(childCategoryType, mExpandedAdapter.getChild(groupPosition, childPosition), mExpandedAdapter.getCursorLock());
                    }
                    break;

                case INDEX_CURSORTREE_ADAPTER:
                    int positionType2 = ExpandableListView.getPackedPositionType(longposition);
                    if( positionType2 == ExpandableListView.PACKED_POSITION_TYPE_GROUP ) {
                        // 1st depth
                        int categoryType = mIndexExpandedAdapter.getListInfo().getCategoryType();
                        return mSelectManager.isSelected(categoryType, mIndexExpandedAdapter.getGroup(groupPosition), mIndexExpandedAdapter.getCursorLock());
                    }
                    else if( positionType2 == ExpandableListView.PACKED_POSITION_TYPE_CHILD ) {
                        // 2nd depth
                        int childCategoryType = mIndexExpandedAdapter.getListInfo().getChildCategoryType();
                        return mSelectManager.isSelected(childCategoryType, mIndexExpandedAdapter.getChild(groupPosition, childPosition), mIndexExpandedAdapter.getCursorLock());
                    }
                    break;

                default:
                    throw new RuntimeException("Invalid Adapter Type (mAdapterType)" + mAdapterType);
            }

            // Reached only by tree positions that are neither group nor child, such as a null
            // packed position.
            return false;
        }

        /**
         * Releases the pressed state of the checkbox saved by changePressedState. Does nothing if
         * none was saved.
         */
        public void clearPressedState() {
            if(mBackupCheckBox != null) {
                MLog.v( "VMusicTouchDrag", "clear OLD Checkbox PressState");
                mBackupCheckBox.setPressed(false);
            }
        }

        /**
         * Shows the visible row's checkbox as pressed ahead of a toggle. It saves the checkbox,
         * and only if that checkbox is enabled and its checked state differs from chk does it play
         * the click sound when asked and set the pressed state. ev is not read.
         */
        public void changePressedState(ListView listview, int position, MotionEvent ev, boolean chk, boolean pressed, boolean setSoundEffect) {
            switch(mAdapterType) {
                case INDEX_ADAPTER:
                case CLOUD_ADAPTER:
                case SIMILARITY_ADAPTER:
                case NORMAL_ADAPTER:
                case ARTIST_ALBUM_ADAPTER:
                case NORMAL_CURSORTREE_ADAPTER:
                case INDEX_CURSORTREE_ADAPTER:
                    // getChildAt takes an index among the attached children, so the list position
                    // is offset by the first visible position. For example, position 12 with first
                    // visible position 10 is child index 2. Rows off screen give null and are
                    // ignored.
                    View child = listview.getChildAt(position - listview.getFirstVisiblePosition());

                    if(child != null) {
                        PartialCheckBox checkbox = (PartialCheckBox)child.findViewById(R.id.list_checkbox);
                        mBackupCheckBox = checkbox;
                        if( checkbox != null && checkbox.isEnabled() ) {
                            if( checkbox.isChecked() != chk ) {
                                if(setSoundEffect) {
                                    child.playSoundEffect(SoundEffectConstants.CLICK);
                                }
                                checkbox.setPressed(pressed);
                            }
                        }
                    }
                    break;

                default:
                    throw new RuntimeException("Invalid Adapter Type (mAdapterType)" + mAdapterType);
            }
        }

        /**
         * Brings the visible row's enabled checkbox to chk by calling performClick when it
         * differs, which fires the checkbox listener as a tap would. ev and force_change are not
         * read, and every path that does not throw returns false.
         */
        public boolean changeCheckState(ListView listview, int position, boolean chk, MotionEvent ev, boolean force_change) {
            switch(mAdapterType) {
                case INDEX_ADAPTER:
                case CLOUD_ADAPTER:
                case SIMILARITY_ADAPTER:
                case NORMAL_ADAPTER:
                case ARTIST_ALBUM_ADAPTER:
                case NORMAL_CURSORTREE_ADAPTER:
                case INDEX_CURSORTREE_ADAPTER:
                    View child = listview.getChildAt(position - listview.getFirstVisiblePosition());
                    if(child != null) {
                        PartialCheckBox checkbox = (PartialCheckBox)child.findViewById(R.id.list_checkbox);
                        if( checkbox != null && checkbox.isEnabled() ) {
                            if( checkbox.isChecked()!= chk )
                            {
                                MLog.v( "VMusicTouchDrag", "checkbox.performClick()");
                                // performClick goes through the checkbox's own click handling even
                                // though onCreatedView made it non-clickable under drag
                                // multi-select.
                                checkbox.performClick();
                            }
                        }
                    }
                    break;

                default:
                    throw new RuntimeException("Invalid Adapter Type (mAdapterType)" + mAdapterType);
            }

            return false;
        }

        /**
         * Rewrites the list info of the flat adapters in place and refreshes the search keywords
         * when the new category is a search category. The cloud type and both tree types reach the
         * default branch and throw.
         */
        public void changeListInfo(int category, int edit_mode, int search_mode, String extra) {
            switch(mAdapterType) {
                case INDEX_ADAPTER:
                    if( mIndexAdapter != null ) {
                        mIndexAdapter.getListInfo().set(category, edit_mode, search_mode, extra);
                        if( LibraryCategoryInfo.isSearchCategory(category) ) {
                            mSearchKeywords = MusicLibraryUtils.getSearchWords(extra, true);
                        }
                    }
                    break;

                case NORMAL_ADAPTER:
                    if( mNormalAdapter != null ) {
                        mNormalAdapter.getListInfo().set(category, edit_mode, search_mode, extra);
                        if( LibraryCategoryInfo.isSearchCategory(category) ) {
                            mSearchKeywords = MusicLibraryUtils.getSearchWords(extra, true);
                        }
                    }
                    break;

                case SIMILARITY_ADAPTER:
                    if( mSimilarityAdapter != null ) {
                        mSimilarityAdapter.getListInfo().set(category, edit_mode, search_mode, extra);
                        if( LibraryCategoryInfo.isSearchCategory(category) ) {
                            mSearchKeywords = MusicLibraryUtils.getSearchWords(extra, true);
                        }
                    }
                    break;

                case ARTIST_ALBUM_ADAPTER:
                    if( mArtistAlbumAdapter != null ) {
                        mArtistAlbumAdapter.getListInfo().set(category, edit_mode, search_mode, extra);
                        if( LibraryCategoryInfo.isSearchCategory(category) ) {
                            mSearchKeywords = MusicLibraryUtils.getSearchWords(extra, true);
                        }
                    }
                    break;

                default:
                    throw new RuntimeException("Invalid Adapter Type (mAdapterType)" + mAdapterType);
            }
        }

        public void changeListInfo(LibraryCategoryInfo listInfo) {
            changeListInfo(listInfo.getCategoryType(), listInfo.getEditMode(), listInfo.getSearchMode(), listInfo.getExtraValue());
        }

        /**
         * Returns the flat CursorAdapter for the index, normal, similarity and artist-album types.
         * The cloud and tree types throw, so tree callers use getCursorTreeAdapter instead.
         */
        public CursorAdapter getAdapter() {
            CursorAdapter adapter;

            switch(mAdapterType) {
                case INDEX_ADAPTER:
                    adapter = mIndexAdapter;
                    break;

                case NORMAL_ADAPTER:
                    adapter = mNormalAdapter;
                    break;

                case SIMILARITY_ADAPTER:
                    adapter = mSimilarityAdapter;
                    break;

                case ARTIST_ALBUM_ADAPTER:
                    adapter = mArtistAlbumAdapter;
                    break;

                default:
                    throw new RuntimeException("Invalid Adapter Type mAdapterType:" + mAdapterType);
            }
            return adapter;
        }

        /**
         * Both tree adapters are returned as NormalCursorTreeAdapter; every flat type throws.
         */
        public NormalCursorTreeAdapter getCursorTreeAdapter() {
            NormalCursorTreeAdapter adapter;

            switch(mAdapterType) {
                case NORMAL_CURSORTREE_ADAPTER:
                    adapter = mExpandedAdapter;
                    break;

                case INDEX_CURSORTREE_ADAPTER:
                    adapter = mIndexExpandedAdapter;
                    break;

                default:
                    throw new RuntimeException("Invalid Adapter Type mAdapterType:" + mAdapterType);
            }
            return adapter;
        }

        /**
         * Throws both for an unknown type and when the adapter field for the current type is null,
         * so callers get no null cursor from a missing adapter.
         */
        public Cursor getCursor() {
            switch(mAdapterType) {
                case INDEX_ADAPTER:
                    if( mIndexAdapter != null ) return mIndexAdapter.getCursor();
                    break;

                case NORMAL_ADAPTER:
                    if( mNormalAdapter != null ) return mNormalAdapter.getCursor();
                    break;

                case NORMAL_CURSORTREE_ADAPTER:
                    if( mExpandedAdapter != null ) return mExpandedAdapter.getCursor();
                    break;

                case INDEX_CURSORTREE_ADAPTER:
                    if( mIndexExpandedAdapter != null ) return mIndexExpandedAdapter.getCursor();
                    break;

                case CLOUD_ADAPTER:
                    if( mCloudAdapter != null ) return mCloudAdapter.getCursor();
                    break;

                case SIMILARITY_ADAPTER:
                    if( mSimilarityAdapter != null ) return mSimilarityAdapter.getCursor();
                    break;

                case ARTIST_ALBUM_ADAPTER:
                    if( mArtistAlbumAdapter != null ) return mArtistAlbumAdapter.getCursor();
                    break;

                default:
                    break;
            }
            // Reached only when no case returned, which includes a null adapter field for a known
            // type.
            throw new RuntimeException("Invalid Adapter Type (mAdapterType)" + mAdapterType);
        }

        /**
         * Maps a list position to a cursor position. The index, cloud, similarity and artist-album
         * adapters remove headers and then ask the adapter's getCursorPosition. A null adapter
         * field or an unknown type throws.
         */
        public int getManagedPosition(int flatListPosition) {
            int position = flatListPosition;

            switch(mAdapterType) {
                case INDEX_ADAPTER:
                    if( mIndexAdapter != null ) {
                        position = getPositionWithHeaderViewCount(position);
                        return mIndexAdapter.getCursorPosition(position);
                    }
                    break;

                case CLOUD_ADAPTER:
                    if( mCloudAdapter != null ) {
                        position = getPositionWithHeaderViewCount(position);
                        return mCloudAdapter.getCursorPosition(position);
                    }
                    break;

                case SIMILARITY_ADAPTER:
                    if( mSimilarityAdapter != null ) {
                        position = getPositionWithHeaderViewCount(position);
                        return mSimilarityAdapter.getCursorPosition(position);
                    }
                    break;

                // The normal adapter only removes headers, and it does so even while its adapter
                // field is null.
                case NORMAL_ADAPTER:
                    return getPositionWithHeaderViewCount(position);

                case ARTIST_ALBUM_ADAPTER:
                    if( mArtistAlbumAdapter != null ) {
                        position = getPositionWithHeaderViewCount(position);
                        return mArtistAlbumAdapter.getCursorPosition(position);
                    }
                    break;

                // The normal tree returns the position unchanged, with no header adjustment.
                case NORMAL_CURSORTREE_ADAPTER:
                    return position;

                // The indexed tree passes the position to its adapter without header adjustment.
                case INDEX_CURSORTREE_ADAPTER:
                    if( mIndexExpandedAdapter != null ) {
                        return mIndexExpandedAdapter.getCursorPosition(position);
                    }
                    break;

                default:
                    break;
            }
            throw new RuntimeException("Invalid Adapter Type (mAdapterType)" + mAdapterType);
        }

        /**
         * Child count of a group for the tree types; flat types, a null adapter or a missing
         * cursor give 0.
         */
        public int getChildCount(int groupPosition) {
            switch(mAdapterType) {
                case NORMAL_CURSORTREE_ADAPTER:
                    if( mExpandedAdapter != null && mExpandedAdapter.getCursor() != null ) {
                        return mExpandedAdapter.getChildrenCount(groupPosition);
                    }
                    break;

                case INDEX_CURSORTREE_ADAPTER:
                    if( mIndexExpandedAdapter != null && mIndexExpandedAdapter.getCursor() != null ) {
                        return mIndexExpandedAdapter.getChildrenCount(groupPosition);
                    }
                    break;

                default:
                    break;
            }
            return 0;
        }

        /**
         * Raw cursor row count, so header views are not included. It is 0 when the adapter or its
         * cursor is missing, and 0 rather than an exception for an unknown type.
         */
        public int getCount() {
            switch(mAdapterType) {
                case INDEX_ADAPTER:
                    if( mIndexAdapter != null && mIndexAdapter.getCursor() != null ) {
                        return mIndexAdapter.getCursor().getCount();
                    }
                    break;

                case CLOUD_ADAPTER:
                    if( mCloudAdapter != null && mCloudAdapter.getCursor() != null ) {
                        return mCloudAdapter.getCursor().getCount();
                    }
                    break;

                case SIMILARITY_ADAPTER:
                    if( mSimilarityAdapter != null && mSimilarityAdapter.getCursor() != null ) {
                        return mSimilarityAdapter.getCursor().getCount();
                    }
                    break;

                case NORMAL_ADAPTER:
                    if( mNormalAdapter != null && mNormalAdapter.getCursor() != null ) {
                        return mNormalAdapter.getCursor().getCount();
                    }
                    break;

                case NORMAL_CURSORTREE_ADAPTER:
                    if( mExpandedAdapter != null && mExpandedAdapter.getCursor() != null ) {
                        return mExpandedAdapter.getCursor().getCount();
                    }
                    break;

                case INDEX_CURSORTREE_ADAPTER:
                    if( mIndexExpandedAdapter != null && mIndexExpandedAdapter.getCursor() != null ) {
                        return mIndexExpandedAdapter.getCursor().getCount();
                    }
                    break;

                case ARTIST_ALBUM_ADAPTER:
                    if( mArtistAlbumAdapter != null && mArtistAlbumAdapter.getCursor() != null ) {
                        return mArtistAlbumAdapter.getCursor().getCount();
                    }
                    break;

                default:
                    break;
            }

            return 0;
        }

        /**
         * Only the tree types have a child category; every other case, including a null tree
         * adapter, throws.
         */
        public int getChildCategoryType() {
            switch(mAdapterType) {
                case INDEX_CURSORTREE_ADAPTER:
                    if( mIndexExpandedAdapter != null ) return mIndexExpandedAdapter.getChildCategoryType();
                    break;

                case NORMAL_CURSORTREE_ADAPTER:
                    if( mExpandedAdapter != null ) return mExpandedAdapter.getChildCategoryType();
                    break;

                default:
                    break;
            }
            throw new RuntimeException("Invalid Adapter Type (mAdapterType)" + mAdapterType);
        }

        /**
         * The tree types report their group category, which is what
         * MusicAdapterHandler.getCategoryType passes on.
         */
        public int getCategoryType() {
            switch(mAdapterType) {
                case INDEX_ADAPTER:
                    if( mIndexAdapter != null ) return mIndexAdapter.getCategoryType();
                    break;

                case NORMAL_ADAPTER:
                    if( mNormalAdapter != null ) return mNormalAdapter.getCategoryType();
                    break;

                case NORMAL_CURSORTREE_ADAPTER:
                    if( mExpandedAdapter != null ) return mExpandedAdapter.getGroupCategoryType();
                    break;

                case INDEX_CURSORTREE_ADAPTER:
                    if( mIndexExpandedAdapter != null ) return mIndexExpandedAdapter.getGroupCategoryType();
                    break;

                case CLOUD_ADAPTER:
                    if( mCloudAdapter != null ) return mCloudAdapter.getCategoryType();
                    break;

                case SIMILARITY_ADAPTER:
                    if( mSimilarityAdapter != null ) return mSimilarityAdapter.getCategoryType();
                    break;

                case ARTIST_ALBUM_ADAPTER:
                    if( mArtistAlbumAdapter != null ) return mArtistAlbumAdapter.getCategoryType();
                    break;

                default:
                    break;
            }
            throw new RuntimeException("Invalid Adapter Type (mAdapterType)" + mAdapterType);
        }

        /**
         * Unlike the other getters, a missing adapter or an unknown type gives 0 instead of an
         * exception.
         */
        public int getEditMode() {
            switch( mAdapterType ) {
                case INDEX_ADAPTER:
                    if( mIndexAdapter != null ) return mIndexAdapter.getEditMode();
                    break;

                case NORMAL_ADAPTER:
                    if( mNormalAdapter != null ) return mNormalAdapter.getEditMode();
                    break;

                case NORMAL_CURSORTREE_ADAPTER:
                    if( mExpandedAdapter != null ) return mExpandedAdapter.getEditMode();
                    break;

                case INDEX_CURSORTREE_ADAPTER:
                    if( mIndexExpandedAdapter != null ) return mIndexExpandedAdapter.getEditMode();
                    break;

                case CLOUD_ADAPTER:
                    if( mCloudAdapter != null ) return mCloudAdapter.getEditMode();
                    break;

                case SIMILARITY_ADAPTER:
                    if( mSimilarityAdapter != null ) return mSimilarityAdapter.getEditMode();
                    break;

                case ARTIST_ALBUM_ADAPTER:
                    if( mArtistAlbumAdapter != null ) return mArtistAlbumAdapter.getEditMode();
                    break;

                default:
                    break;
            }
            return 0;
        }

        /**
         * Redraws with the current cursor. A null adapter field is skipped, and an unknown type
         * throws.
         */
        public void notifyDataSetChanged() {
            switch(mAdapterType) {
                case INDEX_ADAPTER:
                    if( mIndexAdapter != null ) mIndexAdapter.notifyDataSetChanged();
                    break;

                case NORMAL_ADAPTER:
                    if( mNormalAdapter != null ) mNormalAdapter.notifyDataSetChanged();
                    break;

                case NORMAL_CURSORTREE_ADAPTER:
                    if( mExpandedAdapter != null ) mExpandedAdapter.notifyDataSetChanged();
                    break;

                case INDEX_CURSORTREE_ADAPTER:
                    if( mIndexExpandedAdapter != null ) mIndexExpandedAdapter.notifyDataSetChanged();
                    break;

                case CLOUD_ADAPTER:
                    if( mCloudAdapter != null ) mCloudAdapter.notifyDataSetChanged();
                    break;

                case SIMILARITY_ADAPTER:
                    if( mSimilarityAdapter != null ) mSimilarityAdapter.notifyDataSetChanged();
                    break;

                case ARTIST_ALBUM_ADAPTER:
                    if( mArtistAlbumAdapter != null ) mArtistAlbumAdapter.notifyDataSetChanged();
                    break;

                default:
                    throw new RuntimeException("Invalid Adapter Type (mAdapterType)" + mAdapterType);
            }
        }

        /**
         * Tells the adapter for the current type that its data is no longer valid; it handles
         * missing adapters and unknown types the same way as notifyDataSetChanged.
         */
        public void notifyDataSetInvalidated() {
            switch(mAdapterType) {
                case INDEX_ADAPTER:
                    if( mIndexAdapter != null ) mIndexAdapter.notifyDataSetInvalidated();
                    break;

                case NORMAL_ADAPTER:
                    if( mNormalAdapter != null ) mNormalAdapter.notifyDataSetInvalidated();
                    break;

                case NORMAL_CURSORTREE_ADAPTER:
                    if( mExpandedAdapter != null ) mExpandedAdapter.notifyDataSetInvalidated();
                    break;

                case INDEX_CURSORTREE_ADAPTER:
                    if( mIndexExpandedAdapter != null ) mIndexExpandedAdapter.notifyDataSetInvalidated();
                    break;

                case CLOUD_ADAPTER:
                    if( mCloudAdapter != null ) mCloudAdapter.notifyDataSetInvalidated();
                    break;

                case SIMILARITY_ADAPTER:
                    if( mSimilarityAdapter != null ) mSimilarityAdapter.notifyDataSetInvalidated();
                    break;

                case ARTIST_ALBUM_ADAPTER:
                    if( mArtistAlbumAdapter != null ) mArtistAlbumAdapter.notifyDataSetInvalidated();
                    break;

                default:
                    throw new RuntimeException("Invalid Adapter Type (mAdapterType)" + mAdapterType);
            }
        }

        /**
         * Flat adapters remove headers and return their item cast to Cursor. Tree adapters treat
         * position as a group position, with no header adjustment, and return the group cursor.
         */
        public Cursor getItem(int position) {
            Cursor cursor = null;

            switch(mAdapterType) {
                case INDEX_ADAPTER:
                    position = getPositionWithHeaderViewCount(position);
                    if( mIndexAdapter != null ) {
                        cursor = (Cursor)mIndexAdapter.getItem(position);
                        return cursor;
                    }
                    break;

                case CLOUD_ADAPTER:
                    position = getPositionWithHeaderViewCount(position);
                    if( mCloudAdapter != null ) {
                        cursor = (Cursor)mCloudAdapter.getItem(position);
                        return cursor;
                    }
                    break;

                case SIMILARITY_ADAPTER:
                    position = getPositionWithHeaderViewCount(position);
                    if( mSimilarityAdapter != null ) {
                        cursor = (Cursor)mSimilarityAdapter.getItem(position);
                        return cursor;
                    }
                    break;

                case NORMAL_ADAPTER:
                    position = getPositionWithHeaderViewCount(position);
                    if( mNormalAdapter != null ) {
                        cursor = (Cursor)mNormalAdapter.getItem(position);
                        return cursor;
                    }
                    break;

                case ARTIST_ALBUM_ADAPTER:
                    position = getPositionWithHeaderViewCount(position);
                    if( mArtistAlbumAdapter != null ) {
                        cursor = (Cursor)mArtistAlbumAdapter.getItem(position);
                        return cursor;
                    }
                    break;

                case NORMAL_CURSORTREE_ADAPTER:
                    if( mExpandedAdapter != null ) {
                        cursor = mExpandedAdapter.getGroup(position);
                        return cursor;
                    }
                    break;

                case INDEX_CURSORTREE_ADAPTER:
                    if( mIndexExpandedAdapter != null ) {
                        cursor = mIndexExpandedAdapter.getGroup(position);
                        return cursor;
                    }
                    break;

                default:
                    break;
            }

            throw new RuntimeException("Invalid Adapter Type (mAdapterType)" + mAdapterType);
        }

        /**
         * For the tree types, a NullPointerException from the adapter is printed and turned into a
         * null return. Flat types throw.
         */
        public Cursor getChildItem(int groupPosition, int childPosition) {
            Cursor cursor = null;

            switch(mAdapterType) {
                case NORMAL_CURSORTREE_ADAPTER:
                    if( mExpandedAdapter != null ) {
                        try {
                            cursor = mExpandedAdapter.getChild(groupPosition, childPosition);
                            return cursor;
                        } catch(NullPointerException e) {
                            e.printStackTrace();
                            return cursor;
                        }
                    }
                    break;

                case INDEX_CURSORTREE_ADAPTER:
                    if( mIndexExpandedAdapter != null ) {
                        try {
                            cursor = mIndexExpandedAdapter.getChild(groupPosition, childPosition);
                            return cursor;
                        } catch(NullPointerException e) {
                            e.printStackTrace();
                            return cursor;
                        }
                    }
                    break;

                default:
                    break;
            }

            throw new RuntimeException("Invalid Adapter Type (mAdapterType)" + mAdapterType);
        }

        /**
         * Clears the index bar position for the two indexed types; for other types it does
         * nothing.
         */
        public void clearIndexbarPositionReset() {
            switch(mAdapterType) {
                case INDEX_ADAPTER:
                    if( mIndexAdapter != null ) mIndexAdapter.getIndexBar().clearPosition();
                    break;

                case INDEX_CURSORTREE_ADAPTER:
                    if( mIndexExpandedAdapter != null ) mIndexExpandedAdapter.getIndexBar().clearPosition();
                    break;

                default:
                    break;
            }
        }

        /**
         * Called from resetVars just before the helper itself is dropped. mListView and
         * mBackupCheckBox keep their references.
         */
        public void clear() {
            mIndexAdapter = null;
            mNormalAdapter = null;
            mExpandedAdapter = null;
            mIndexExpandedAdapter = null;
            mCloudAdapter = null;
            mSimilarityAdapter = null;
        }
    }

    /**
     * Per-row cache of child views filled by onCreatedView. Which fields are non-null depends on
     * the category and edit mode at creation time.
     */
    public class ViewHolder
    {
        public TextView mainText;
        public TextView subText;
        public TextView ratingSubItemCountText;

        public int mViewType;
        public int mCategory;
        /**
         * Carries two tags: the default tag holds the EditHolder, and R.id.checkbox_drm_check
         * holds the current CheckDrmSelectable.
         */
        PartialCheckBox mCheckbox;

        public AnimImageView mPlayingIcon;
        public LinearLayout mPlayingIconLayout;

        public ImageView mainIcon;
        public LinearLayout mFolderIconLayout;
        /**
         * Five star views, indexed 0 to 4, set only for rating rows and read by setRatingImage.
         */
        ImageView[] Rating;
        public View mExpandLayer;
        public ImageView mExpand;
        public ImageView mBadge19Icon;

        /**
         * File path from the _data column, refreshed by onBindView for DRM categories and handed
         * to the DRM availability check.
         */
        public String mPath;
        public ImageView mDrmContentIcon;
        public LinearLayout mDrmContentLayer;
    }
}
