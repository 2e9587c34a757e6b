/*
 * Fills album, artist, genre, folder and playlist grid cells from a Cursor row and reacts to taps
 * and album art results on those cells. newView finds a category's child views once and keeps them
 * in a GridAdapterViewHolder stored as a view tag. It also attaches a SelectCallbackParam to the
 * select layer. bindView must therefore run after newView on the same view; it reads both tags to
 * set text, checked state and album art. Album art requests pass this helper as the callback, and
 * a returned result is applied only while the view's Long tag still equals the requested group id.
 * Taps either toggle selection through SelectManager under the shared cursor lock or go to the
 * fragment as an item click.
 */
package com.almero.app.music.list.adapter.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.component.view.CheckableFrameLayout;
import com.almero.app.music.list.component.view.CheckableImageView;
import com.almero.app.music.list.component.view.IMusicCheckable;
import com.almero.app.music.list.db.SelectCallbackParam;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.fragment.GroupGridFragment;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.list.fragment.IFragmentCommonCallback;
import com.almero.app.music.list.fragment.IFragmentSelectable;
import com.almero.app.music.list.module.albumart.AlbumartExtracter;
import com.almero.app.music.list.module.albumart.IAlbumartColorExtractCallback;
import com.almero.app.music.list.module.albumart.IAlbumartExtractCallback;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.OverlapImageView;

/**
 * One instance serves every cell of a grid, so anything that belongs to one cell is kept in that
 * cell's view tags rather than in fields here.
 */
public class AdapterGridBindHelper implements
IAlbumartExtractCallback,
View.OnLongClickListener,
View.OnClickListener,
SelectManager.AsyncSelectDoneListener,
IMusicCheckable.OnCheckedChangeListener,
IAlbumartColorExtractCallback
{
    static final String TAG = "AdapterGridBindHelper";
    protected Context mContext = null;
    PageInfoType mPageInfo = null;
    /**
     * This same object is passed to every SelectManager query and to toggleSelect, so those calls
     * all use the lock the owner gave us.
     */
    Object mCursorLock;

    IAdapterCommon mIParentAdapter;
    IFragmentCommon mIFragment;
    /**
     * Set only when the fragment also implements IFragmentSelectable; otherwise it stays null and
     * onSelectDone does nothing.
     */
    IFragmentSelectable mISelectable;
    IFragmentCommonCallback mCallback;
    AlbumartExtracter mAlbumartExtracter;
    SelectManager mSelectManager;

    /**
     * When true, newView registers this helper as the select layer's check listener so
     * onCheckedChanged fires; the constructor always sets it to false.
     */
    boolean mSupportDragTouch = false;

    public AdapterGridBindHelper(Context context, PageInfoType pageInfo, IAdapterCommon parentAdapter, 
                                    IFragmentCommon iface, IFragmentCommonCallback callback, Object cursorLock) {
        mContext = context;
        mPageInfo = pageInfo;
        mCursorLock = cursorLock;
        mIParentAdapter = parentAdapter;
        mIFragment = iface;
        if (iface instanceof IFragmentSelectable) {
            mISelectable = (IFragmentSelectable)iface;
        }
        mCallback = callback;
        // Both managers come from getInstance, so the art extractor and the selection manager for
        // this page's selection type are shared, not owned here.
        mAlbumartExtracter = AlbumartExtracter.getInstance(mContext);
        mSelectManager = SelectManager.getInstance(mContext, pageInfo.getSelectionManagerType());

        initColorStateList();

        if(ModelInfo.isDragMultiSelect()) {
            // nothing
        }
        mSupportDragTouch = false;
    }
    
    //Grid 의 TextColor 선언
    ColorStateList mGridMainColor;
    ColorStateList mGridSubColor;
    ColorStateList mGridParitalSelected;

    /**
     * Loads the three text color lists used by setGridTextColorNormal and
     * setGridTextColorPartialSelected; the constructor calls it, so those setters always find them
     * loaded.
     */
    public void initColorStateList() {
        mGridMainColor = mContext.getResources().getColorStateList(R.color.grid_textcolor_normal);
        mGridSubColor =  mContext.getResources().getColorStateList(R.color.grid_textcolor_sub);
        mGridParitalSelected = mContext.getResources().getColorStateList(R.color.grid_textcolor_partial_checked);
    }

    /**
     * Only NORMAL_VIEW gets a holder; other view types are left as they are, and bindView skips
     * them in the same way.
     */
    public void newView(View view, IAdapterCommon.AdapterViewType viewType, IAdapterCommon.AdapterBindType adapterType, PageInfoType pageInfo) {
        if (viewType == IAdapterCommon.AdapterViewType.NORMAL_VIEW) {
            DefListCommon.CategoryType category = pageInfo.getCategoryType();
            DefListCommon.ListModeType editMode = pageInfo.getEditMode();
            MLog.d(TAG, "newView():category:"+ category + ", editMode:"+editMode);
            AdapterHolder.GridAdapterViewHolder holder = new AdapterHolder.GridAdapterViewHolder();
            // Stored under its own tag id so bindView can fetch the child views without calling
            // findViewById again.
            view.setTag(R.id.tag_id_adapter_view_holder, holder);
            holder.mCategory = category;
            if (view instanceof IMusicCheckable) {
                holder.mCheckable = (IMusicCheckable) view;
            }
            
            switch(category) {
            case CATEGORY_ALBUM:
            {
                // Only album cells set mRootView, and drawAlbumart does nothing without it.
                holder.mRootView = view;
                holder.mMainIcon = (CheckableImageView)view.findViewById(R.id.main_icon);
                holder.mMainText = (TextView)view.findViewById(R.id.main_text);
                holder.mSubText =  (TextView)view.findViewById(R.id.sub_text);

                // Album cells always show the artist line, whatever visibility the layout sets.
                holder.mSubText.setVisibility(View.VISIBLE);

                holder.mCheckButton = (CheckableImageView) view.findViewById(R.id.grid_checkbox);
                holder.mSelectTargetView = (CheckableFrameLayout) view.findViewById(R.id.grid_layer);
                holder.mTextLayout = (LinearLayout) view.findViewById( R.id.grid_2line_text_layer );
            } // case CATEGORY_ALBUM:
            break;
            
            case CATEGORY_ARTIST:
            case CATEGORY_GENRE:
            case CATEGORY_FOLDER:
            case CATEGORY_PLAYLIST:
            {
                // Group categories get the extra multi-art image and no sub text or root view, so
                // bindView draws them through drawAlbumarts.
                holder.mMainIcon = (CheckableImageView)view.findViewById(R.id.main_icon);
                holder.mMultiAlbumarts = (ImageView)view.findViewById(R.id.main_icon_multiple);
                holder.mMainText = (TextView)view.findViewById(R.id.main_text);
                holder.mCheckButton = (CheckableImageView) view.findViewById(R.id.grid_checkbox);
                holder.mSelectTargetView = (CheckableFrameLayout) view.findViewById(R.id.grid_layer);
            }
            break;
            
            default:
                break;
            } // switch(category)

            // The param is attached only to a select layer that exists and is visible, but
            // bindView reads it on every NORMAL_VIEW bind, so such layouts need a visible
            // grid_layer.
            if (holder.mSelectTargetView != null && holder.mSelectTargetView.getVisibility() == View.VISIBLE) {
                holder.mSelectTargetView.setTag(R.id.tag_id_adapter_select_id, new SelectCallbackParam());
                // Stops the select layer from taking focus from the grid item.
                holder.mSelectTargetView.setFocusable(false);
                if (mSupportDragTouch) {
                    holder.mSelectTargetView.setOnCheckedChangeListener(this);
                }
            }
        } // adapterViewType.normalView
    }

    public void bindView(View view, Cursor cursor, IAdapterCommon.AdapterViewType viewType, 
            IAdapterCommon.AdapterBindType adapterType, PageInfoType pageInfo) {
        if (viewType == IAdapterCommon.AdapterViewType.NORMAL_VIEW) {
            DefListCommon.CategoryType category = pageInfo.getCategoryType();
            DefListCommon.ListModeType editMode = pageInfo.getEditMode();
            AdapterHolder.GridAdapterViewHolder holder = (AdapterHolder.GridAdapterViewHolder)view.getTag(R.id.tag_id_adapter_view_holder);
            // Records which cursor row this view shows; the value is overwritten on every bind.
            holder.mCursorPosition = cursor.getPosition(); // 현재의 uri 의 자리 position 을 저장함. 당장쓰는 곳은 없지만.
            MLog.d(TAG, "bindView():category:"+ category + ", editMode:"+editMode + ", cursor pos:"+cursor.getPosition());
            
            //for CheckableFrameLayout(checkbox)
            boolean isSelected = false;
            boolean isPartialSelected = false;
            SelectCallbackParam param = (SelectCallbackParam)holder.mSelectTargetView.getTag(R.id.tag_id_adapter_select_id);
            // The param is reused across binds and is overwritten here. Click and check handlers
            // that read it later therefore act on the row this view shows now, not on an earlier
            // one.
            param.set(category, holder, cursor, cursor.getPosition());

            if (pageInfo.isSelectable()) {
                // A row counts as checked when it is fully selected or, for a group category, when
                // isGroupSomeSelected reports true. So an artist with only some songs selected
                // still shows as checked.
                boolean isAllSelected = mSelectManager.isSelected(param.mCategory,
                        param.mCursor,
                        param.mPosition,
                        mCursorLock);
                if (category.isGroup()) {
                    isPartialSelected = mSelectManager.isGroupSomeSelected(category, cursor, mCursorLock);
                }
                isSelected = isAllSelected || isPartialSelected;
                // Keeps the shown state in the param that onClick and onCheckedChanged pass to
                // toggleSelect.
                param.mIsChecked = isSelected;
                
                if (mSupportDragTouch) {
                }
            } else {
                if (mSupportDragTouch) {
                }
            }
            // Runs on every bind, and sets false when the page is not selectable, so a recycled
            // view never keeps the previous row's check mark.
            holder.mSelectTargetView.setCheckedWithoutCallback(isSelected);
            
            switch(category) {
            case CATEGORY_ALBUM:
            {
                // Album cells read "_id", "album" and "artist". The names go through
                // ListUtil.verifyStringLength before display, while the other categories set their
                // names unchanged.
                int album_id    = cursor.getInt(cursor.getColumnIndex("_id"));
                holder.mMainText.setText(ListUtil.verifyStringLength(cursor.getString(cursor.getColumnIndex("album"))));
                if (holder.mSubText != null) {
                    holder.mSubText.setText(ListUtil.verifyStringLength(cursor.getString(cursor.getColumnIndex("artist"))));
                }
                // The group id is kept so later work on this cell knows which album it shows.
                holder.mGroupID = album_id;
                drawAlbumart(category, album_id, holder);              
            }
            break;
                
            case CATEGORY_ARTIST:
            {
                int artistID      = cursor.getInt(cursor.getColumnIndex("_id"));
                holder.mMainText.setText(cursor.getString(cursor.getColumnIndex("artist")));
                holder.mGroupID = artistID;
                drawAlbumarts(category, artistID, holder);                
            }
            break;
                
            case CATEGORY_GENRE:
            {
                int genreID      = cursor.getInt(cursor.getColumnIndex("_id"));
                holder.mMainText.setText(cursor.getString(cursor.getColumnIndex("name")));
                holder.mGroupID = genreID;
                drawAlbumarts(category, genreID, holder);             
            }
            break;
                
            case CATEGORY_FOLDER:
            {
                int playlistID      = cursor.getInt(cursor.getColumnIndex("_id"));
                holder.mMainText.setText(cursor.getString(cursor.getColumnIndex("name")));
                holder.mGroupID = playlistID;
                // drawAlbumarts already skips a null main icon, so this check only repeats that
                // guard.
                if (holder.mMainIcon != null) {
                    drawAlbumarts(category, playlistID, holder);
                }
            }
            break;
            case CATEGORY_PLAYLIST:
            {
                // Playlist cells look up their views again on every bind, replacing what newView
                // stored.
                holder.mMainIcon = (OverlapImageView)view.findViewById(R.id.main_icon);
                holder.mMainText = (TextView)view.findViewById(R.id.main_text);
                holder.mSubText = (TextView)view.findViewById(R.id.sub_text);
                int playlistID      = cursor.getInt(cursor.getColumnIndex("_id"));
                holder.mMainText.setText(cursor.getString(cursor.getColumnIndex("name")));
                holder.mGroupID = playlistID;
                drawAlbumarts(category, playlistID, holder);
            }
            break;
            
            default:
                break;
            } // switch(category)
        } //AdapterViewType.normalView
    }

    /**
     * The color goes to the background only when the target is a LinearLayout and the color is not
     * 0, so a zero result leaves the layer as it is.
     */
    @Override
    public void onAlbumartColorExtracted(AlbumartExtracter.AlbumartExtractInfoType param, int resultColor) {
        if (param.mTargetAlbumView != null && param.mTargetAlbumView instanceof LinearLayout
                && resultColor != 0) {
            drawColorTextLayerBackground((LinearLayout)param.mTargetAlbumView, resultColor); 
        }
    }

    @Override
    public void onAlbumartExtracted(AlbumartExtracter.AlbumartExtractInfoType param) {
        // The view may have been recycled for another row while the art was loading. The result is
        // applied only when the view's Long tag from drawAlbumart or drawAlbumarts still equals
        // the group id that was requested.
        long currentAlbumID = (Long) param.mTargetAlbumView.getTag();
        MLog.d(TAG, "onAlbumartExtracted() AlbumID:" + currentAlbumID + ", GroupID"+param.mGroupID );
        View rootView = param.mTargetAlbumView;
        if( currentAlbumID == param.mGroupID ) {
            AlbumartExtracter.ResultInfo result = param.getResultInfo();
            // Results that arrive later are applied with a fade, unlike the immediate result in
            // drawAlbumart.
            setAlbumInfoWithExtractResult(rootView, result, true);
        }
    }

    /**
     * Tags the root view with the album id, requests the art without a multi-art view, and applies
     * whatever getAlbumartInfo returns at once, with no fade.
     */
    private void drawAlbumart(DefListCommon.CategoryType category, long albumID, AdapterHolder.GridAdapterViewHolder holder) {
        if (holder.mRootView != null) {
            holder.mRootView.setTag(Long.valueOf(albumID));
            AlbumartExtracter.ResultInfo result = mAlbumartExtracter.getAlbumartInfo(
                    new AlbumartExtracter.AlbumartExtractInfoType(category, albumID, holder.mRootView,
                            null,
                            mIFragment.isCurrentFragment(),
                            this));
            setAlbumInfoWithExtractResult(holder.mRootView, result, false);
        }
    }

    /**
     * Tags the main icon with the group id for the check in onAlbumartExtracted, then hands the
     * returned bitmap array to drawMultiAlbumart, which shows its first element.
     */
    private void drawAlbumarts(DefListCommon.CategoryType category, long groupID, AdapterHolder.GridAdapterViewHolder holder) {
        MLog.d(TAG, "drawAlbumarts():groupID:"+groupID);
        if (holder.mMainIcon != null) {
            holder.mMainIcon.setTag(Long.valueOf(groupID));
            Bitmap[] bmp = mAlbumartExtracter.getAlbumarts(
                    new AlbumartExtracter.AlbumartExtractInfoType(category, groupID, holder.mMainIcon,
                            holder.mMultiAlbumarts, mIFragment.isCurrentFragment(),
                            this));
            AdapterUtil.drawMultiAlbumart(holder.mMainIcon, holder.mMultiAlbumarts, bmp);
        }
    }

    public void setGridTextColorNormal(AdapterHolder.GridAdapterViewHolder vh) {
        if (vh.mMainText != null) {
            vh.mMainText.setTextColor(mGridMainColor);
        }
        if (vh.mSubText != null) {
            vh.mSubText.setTextColor(mGridSubColor);
        }
    }
    
    /**
     * The main and sub text both use the same partial-selection color.
     */
    public void setGridTextColorPartialSelected(AdapterHolder.GridAdapterViewHolder vh) {
        if (vh.mMainText != null) {
            vh.mMainText.setTextColor(mGridParitalSelected);
        }
        if (vh.mSubText != null) {
            vh.mSubText.setTextColor(mGridParitalSelected);
        }
    }

    /**
     * Does nothing when the cell's root view did not implement IMusicCheckable in newView.
     */
    private void updateCheckView(SelectCallbackParam param, boolean isSelected) {
        if (param.mGridViewHolder.mCheckable != null) {
            param.mGridViewHolder.mCheckable.setChecked(isSelected);
        }
    }
    
    /**
     * Enters action mode only when the page is not selectable yet, and returns false so the long
     * click is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (!mIFragment.getPageInfo().isSelectable()) {
            mISelectable.startActionMode(v, true);
        }
        return false;
    }

    /**
     * In selection mode a tap toggles the row in the param. Otherwise the param's cursor position
     * is converted to a view position through the parent adapter. The click then goes to the
     * fragment's onItemClick with id -1, which works only when the list is a GridView and the
     * fragment is a GroupGridFragment.
     */
    @Override
    public void onClick(View v) {
        PageInfoType pageInfo= mIFragment.getPageInfo();
        if (pageInfo.isSelectable()) {
            if (!  pageInfo.isSelectable()) {
                throw new RuntimeException("여기에 왜 들어오지 ? ");
            }
            SelectCallbackParam param = (SelectCallbackParam) v.getTag(R.id.tag_id_adapter_select_id);
            AdapterBindHelper.toggleSelect(mSelectManager, mISelectable, param, mCursorLock, this);
        } else {
            SelectCallbackParam param = (SelectCallbackParam) v.getTag(R.id.tag_id_adapter_select_id);
            AbsListView gridview = mIFragment.getListView();
            if (gridview instanceof GridView) {
                 ((GroupGridFragment)mIFragment).onItemClick(gridview, v, mIParentAdapter.cmGetViewPosition(param.mPosition), -1L);
             }
        }
    }

    /**
     * Check changes toggle selection only while the page is selectable; at other times they are
     * ignored.
     */
    @Override
    public void onCheckedChanged(IMusicCheckable checkableView, boolean isChecked) {
        MLog.v(TAG, "onCheckedChanged:"+isChecked);
        CheckableFrameLayout view = (CheckableFrameLayout) checkableView;
        if (mIFragment.getPageInfo().isSelectable()) {
            SelectCallbackParam param = (SelectCallbackParam) view.getTag(R.id.tag_id_adapter_select_id);
            AdapterBindHelper.toggleSelect(mSelectManager, mISelectable, param, mCursorLock, this);
        }
    }

    /**
     * Called when an asynchronous select completes, and reports the change to the selectable
     * fragment if there is one.
     */
    @Override
    public void onSelectDone() {
        if (mISelectable != null) {
            mISelectable.onSelectChanged(true, null);
        }
    }
    
    /**
     * The fade-in starts before the new color is set, so the color change shows up as part of the
     * fade.
     */
    private void drawColorTextLayerBackground(LinearLayout view, int color) {
        Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        view.startAnimation(ani);
        view.setBackgroundColor(color);
    }
    
    /**
     * A Palette swatch colors the text layer and both text lines, and a bitmap replaces the main
     * icon. A null result or a missing swatch or bitmap leaves the matching views as they are.
     */
    private void setAlbumInfoWithExtractResult(View rootView , AlbumartExtracter.ResultInfo resultInfo, boolean animation) {
        Palette.Swatch swatch = null;
        Bitmap bmp = null;
        
        View textBG = rootView.findViewById( R.id.grid_2line_text_layer );
        TextView textAlbum = (TextView)rootView.findViewById( R.id.main_text );
        TextView textArtist = (TextView)rootView.findViewById( R.id.sub_text );

        CheckableImageView mainIcon = (CheckableImageView) rootView.findViewById( R.id.main_icon );
        
        if( null != resultInfo ) {
            bmp = resultInfo.getBitmap();
            swatch = resultInfo.getSwatch();
        }
        
        // Both text views are colored only when the text layer exists, so cells without
        // grid_2line_text_layer keep their layout colors.
        if( null != swatch && null != textBG ) {
            textBG.setBackgroundColor( swatch.getRgb() );
            textAlbum.setTextColor( swatch.getTitleTextColor() );
            textArtist.setTextColor( swatch.getBodyTextColor() );
        }
        
        if( null != bmp ) {
            // A checked icon keeps its current image and does not get the album art.
            if( !mainIcon.isChecked() ) {
                mainIcon.setImageBitmap( bmp );
            }
        }
        
        // Only results from onAlbumartExtracted fade in; binds from drawAlbumart pass false.
        if( animation && null != textBG ) {
            Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            textBG.startAnimation( ani );
        }
    }
    
}
