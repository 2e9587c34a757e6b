/*
 * Builds and fills the header shown above a grouped song sub-list: a group title, an optional
 * subtitle, a play-all button and a tile of up to four album-art images. The constructor picks the
 * header view by orientation and caches its child views. In landscape it reuses a view already
 * inside the parent; in portrait it inflates a fresh layout and empties and hides the parent.
 * update() reads the group name from the database for the current category and hands art to
 * onAlbumartExtracted, which first sets which image slots are visible with setAlbumartCount and
 * then fills them with setAlbumart; both size the tile from the bitmap count. Crop sizes are given
 * in units multiplied by mLcdFactor, and the landscape art height shrinks while the command bar
 * set through setActionModeCommand is showing.
 */
package com.almero.app.music.list.component;

import com.almero.app.music.list.DefListCommon;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.fragment.IMiniPlayer;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.activity.IListActivity;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.list.module.albumart.AlbumartExtracter;
import com.almero.app.music.list.module.albumart.IAlbumartExtractCallback;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.utils.BitmapUtils;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;

public class DetailedListHeaderBar implements 
                                              IAlbumartExtractCallback,
                                              View.OnClickListener{
    
    static final boolean mDebug         = false;
    Context mContext                    = null;
    
    PageInfoType mPageInfo         = null;
    /**
     * Category taken from the page info at construction; it decides whether the play-all button is
     * used, how update() gathers art and which name query fills the title.
     */
    CategoryType mCategory              = null;
    /**
     * Group identifier as a decimal string; update() returns early when it is null or empty and
     * otherwise parses it with Integer.valueOf, which throws NumberFormatException for non-numeric
     * text.
     */
    String    mGroupID                  = null;
    IMiniPlayer mIMiniplayer            = null;
    LayoutInflater mViewInflater        = null;
    ViewGroup mParentView              = null;
    /**
     * Scaled density of the display, used to turn the unit sizes in setAlbumart into pixels; with
     * a factor of 3.0 the 180-unit portrait tile becomes 540 px.
     */
    final float mLcdFactor;
    
    //////////////////////////////////////////////////////////////
    /// Sub  
    ActionModeCommandBar    mActionModeCommand      = null;
    
    /**
     * Root of the header; in landscape it belongs to mParentView's own layout, in portrait it is a
     * detached inflated view reached through getView().
     */
    View                    mMainHeader             = null;
    View                    mMainSubLayer1          = null;
    View                    mMainSubLayer2          = null;
    View                    mMainSubLayer3          = null;
    
    TextView mMainTextView              = null;
    TextView mSubTextView               = null; 
    Button   mPlayAllBtn                = null; 
    
    //////////////////////////////////////////////////////////////
    /// Albumart
    static final int ALBUMART_MAX_NUM                 = 4;
    /**
     * Four image slots filled in order, so slot i always receives bitmap i of the array passed to
     * setAlbumart.
     */
    ImageView mAlbumart[]               = new ImageView[ALBUMART_MAX_NUM];
    
    //////////////////////////////////////////////////////////////
    /// Function 
    public DetailedListHeaderBar(Context context, IMiniPlayer miniplayer, PageInfoType pageinfo, String groupIDStr, ViewGroup parentView) { 

        // pageinfo must be non-null because its category is read right away, and the context must
        // supply the layout inflater service.
        mContext                  = context;
        mPageInfo                 = pageinfo;
        mCategory                 = pageinfo.getCategoryType();
        mGroupID                  = groupIDStr;
        mIMiniplayer              = miniplayer;
        mViewInflater             = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        mParentView               = parentView;
        mLcdFactor                = mContext.getResources().getDisplayMetrics().scaledDensity;

        // init view position   
        if(isLandscape()){
            // In landscape the header lives inside the parent's layout, so it is looked up there
            // and the parent is shown.
            mMainHeader = mParentView.findViewById(R.id.subactivity_childinfo_header);
            parentView.setVisibility(View.VISIBLE);
        }else{
            // In portrait the header is inflated with no root, and the parent is emptied and
            // hidden so that it takes no space.
            mMainHeader = mViewInflater.inflate(R.layout.list_activity_subactivity_childinfo_header, null, false);
            mParentView.removeAllViews();
            mParentView.setVisibility(View.GONE);
        }
        // Both layouts must contain these IDs; the art and text views are dereferenced just below,
        // so a missing one throws NullPointerException in the constructor.
        mMainSubLayer1 = mMainHeader.findViewById(R.id.subactivity_childinfo_albumart_subgroup1);
        mMainSubLayer2 = mMainHeader.findViewById(R.id.subactivity_childinfo_albumart_subgroup2);
        // Same view ID as the fourth art slot, so hiding this layer in portrait hides that image.
        mMainSubLayer3 = mMainHeader.findViewById(R.id.subactivity_childinfo_albumart_4);
        
        mAlbumart[0]   = (ImageView)mMainHeader.findViewById(R.id.subactivity_childinfo_albumart_1);
        mAlbumart[1]   = (ImageView)mMainHeader.findViewById(R.id.subactivity_childinfo_albumart_2);
        mAlbumart[2]   = (ImageView)mMainHeader.findViewById(R.id.subactivity_childinfo_albumart_3);
        mAlbumart[3]   = (ImageView)mMainHeader.findViewById(R.id.subactivity_childinfo_albumart_4);
        
        // Art and text views are made non-focusable, so key focus in the header goes to the
        // play-all button where it is enabled.
        mAlbumart[0].setFocusable(false);
        mAlbumart[1].setFocusable(false);
        mAlbumart[2].setFocusable(false);
        mAlbumart[3].setFocusable(false);
        
        mMainTextView        = (TextView)mMainHeader.findViewById(R.id.subactivity_childinfo_group_name);
        mSubTextView         = (TextView)mMainHeader.findViewById(R.id.subactivity_childinfo_sub_text);
        mMainTextView.setFocusable(false);
        mSubTextView.setFocusable(false);

        mPlayAllBtn  = (Button) mMainHeader.findViewById(R.id.subactivity_childinfo_playall_btn);
        
        // The play-all button is used only on album song lists and only while
        // ModelInfo.isHigherThanLOS() is false; in every other case it is hidden. updatePlayBtn
        // repeats the same test before touching it.
        if(mPlayAllBtn != null && !ModelInfo.isHigherThanLOS() && mCategory.equals(CategoryType.CATEGORY_ALBUM_SONG)){
            updatePlayBtn();
            if(isLandscape()){
                mPlayAllBtn.setFocusable(true);
            }else{
                mPlayAllBtn.setFocusable(true);
            }
            // Clicks on the button are routed to onClick in this class.
            mPlayAllBtn.setOnClickListener(this);
        }else if(mPlayAllBtn != null){
            mPlayAllBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * Read from the configuration on each call rather than cached, so the constructor,
     * setAlbumartCount and setAlbumart follow the current orientation.
     */
    public boolean isLandscape(){
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    /**
     * Stored so setAlbumart can take the command bar height off the landscape art height while the
     * bar shows; until it is set, no height is subtracted.
     */
    public void setActionModeCommand(ActionModeCommandBar control){
        mActionModeCommand = control;
    }
     
    /**
     * In portrait this is the only way for a caller to reach the inflated header, since the
     * constructor does not attach it anywhere.
     */
    public View getView(){
        return mMainHeader;
    }
    /**
     * Any count other than 1, 2 or 3, including 0 or more than four, takes the four-image layout.
     */
    public void setAlbumartCount(int nSize){
        
        if(isLandscape()){
            // In landscape both sub-layers are set visible for two or more images and single slots
            // are toggled instead: index 2 shows from three images, index 3 only in the default
            // case.
            switch(nSize){
            case 1:
                mMainSubLayer1.setVisibility(View.VISIBLE);
                mAlbumart[3].setVisibility(View.GONE);
                break;
            case 2:
                mMainSubLayer1.setVisibility(View.VISIBLE);
                mAlbumart[3].setVisibility(View.GONE);
                
                mMainSubLayer2.setVisibility(View.VISIBLE);
                mAlbumart[1].setVisibility(View.VISIBLE);
                mAlbumart[2].setVisibility(View.GONE);
                break;
            case 3:
                mMainSubLayer1.setVisibility(View.VISIBLE);
                mAlbumart[3].setVisibility(View.GONE);
                
                mMainSubLayer2.setVisibility(View.VISIBLE);
                mAlbumart[1].setVisibility(View.VISIBLE);
                mAlbumart[2].setVisibility(View.VISIBLE);
                break;
            default:
                mMainSubLayer1.setVisibility(View.VISIBLE);
                mAlbumart[3].setVisibility(View.VISIBLE);
                
                mMainSubLayer2.setVisibility(View.VISIBLE);
                mAlbumart[1].setVisibility(View.VISIBLE);
                mAlbumart[2].setVisibility(View.VISIBLE);
                break;
            }

        }else{
            // In portrait each extra image adds one container: one image hides all three, two show
            // layer 1, three add layer 2, and four or more add layer 3 (slot index 3).
            switch(nSize){
            case 1:
                mMainSubLayer1.setVisibility(View.GONE);
                mMainSubLayer2.setVisibility(View.GONE);
                mMainSubLayer3.setVisibility(View.GONE);
                break;
            case 2:
                mMainSubLayer1.setVisibility(View.VISIBLE);
                mMainSubLayer2.setVisibility(View.GONE);
                mMainSubLayer3.setVisibility(View.GONE);
                break;
            case 3:
                mMainSubLayer1.setVisibility(View.VISIBLE);
                mMainSubLayer2.setVisibility(View.VISIBLE);
                mMainSubLayer3.setVisibility(View.GONE);
                break;
            default:
                mMainSubLayer1.setVisibility(View.VISIBLE);
                mMainSubLayer2.setVisibility(View.VISIBLE);
                mMainSubLayer3.setVisibility(View.VISIBLE);
                break;
            }

        }
                 
    }

    /**
     * Passes each bitmap to BitmapUtils.cropBitmap with its tile size and sets the result into the
     * matching slot. bmArr must be non-null since its length is read, and lengths other than 1 to
     * 4 set nothing. The portrait tile is 360 by 180 units: one image fills it, two get 180 by 180
     * each, three get a 180 square plus two 180 by 90 strips, and four get a 180 square, one 180
     * by 90 and two 90 squares.
     */
    public void setAlbumart(Bitmap bmArr[]){
        
        if(!isLandscape()){
            switch(bmArr.length){
            case 1:
                mAlbumart[0].setImageBitmap(BitmapUtils.cropBitmap(bmArr[0], 
                                                           360.0F * mLcdFactor, 
                                                           180.0F * mLcdFactor));
                break;
            case 2:
                mAlbumart[0].setImageBitmap(BitmapUtils.cropBitmap(bmArr[0], 
                                                           180.0F * mLcdFactor, 
                                                           180.0F * mLcdFactor));
                mAlbumart[1].setImageBitmap(BitmapUtils.cropBitmap(bmArr[1], 
                                                           180.0F * mLcdFactor, 
                                                           180.0F * mLcdFactor));
                break;
            case 3:
                mAlbumart[0].setImageBitmap(BitmapUtils.cropBitmap(bmArr[0], 
                                                           180.0F * mLcdFactor, 
                                                           180.0F * mLcdFactor));
                mAlbumart[1].setImageBitmap(BitmapUtils.cropBitmap(bmArr[1], 
                                                           180.0F * mLcdFactor, 
                                                           90.0F * mLcdFactor));
                mAlbumart[2].setImageBitmap(BitmapUtils.cropBitmap(bmArr[2], 
                                                           180.0F * mLcdFactor, 
                                                           90.0F * mLcdFactor));
                break;
            case 4:
                mAlbumart[0].setImageBitmap(BitmapUtils.cropBitmap(bmArr[0], 
                                                           180.0F * mLcdFactor, 
                                                           180.0F * mLcdFactor));
                mAlbumart[1].setImageBitmap(BitmapUtils.cropBitmap(bmArr[1], 
                                                           180.0F * mLcdFactor, 
                                                           90.0F * mLcdFactor));
                mAlbumart[2].setImageBitmap(BitmapUtils.cropBitmap(bmArr[2], 
                                                           90.0F * mLcdFactor, 
                                                           90.0F * mLcdFactor));
                mAlbumart[3].setImageBitmap(BitmapUtils.cropBitmap(bmArr[3], 
                                                           90.0F * mLcdFactor, 
                                                           90.0F * mLcdFactor));
                break;
            default:
                break;
            }
        }else{
            
            // Base landscape art height, converted to pixels and truncated to int; with mLcdFactor
            // 2.0 it is 572 px.
            int nAlbumart2Height    = (int) (286.0F * mLcdFactor);
            mContext.getResources().getDimensionPixelSize(R.dimen.list_miniplayer_height_landscape);
            // When the command bar reports it is showing, its landscape height comes off the art
            // height; for example, 572 - 112 gives 460 px if that dimension is 112 px.
            int nActionModeHeight   = mContext.getResources().getDimensionPixelSize(R.dimen.list_actionmode_command_height_landscape);
            
            if (mActionModeCommand != null
                    && mActionModeCommand.mIsShowing) {
                nAlbumart2Height -= nActionModeHeight;
            }
            
            // One image is 266 units wide at full height, two are 133 each, three are one 158-unit
            // full-height tile and two 108-unit half-height tiles, and four are all 133 units at
            // half height. Half heights use integer division, so both 460 and 461 give 230.
            switch (bmArr.length) {
            case 1:
                mAlbumart[0].setImageBitmap(BitmapUtils.cropBitmap(bmArr[0],
                        266.0F * mLcdFactor,
                        nAlbumart2Height));
                break;
            case 2:
                mAlbumart[0].setImageBitmap(BitmapUtils.cropBitmap(bmArr[0],
                        133.0F * mLcdFactor,
                        nAlbumart2Height));
                mAlbumart[1].setImageBitmap(BitmapUtils.cropBitmap(bmArr[1],
                        133.0F * mLcdFactor,
                        nAlbumart2Height));
                break;
            case 3:
                mAlbumart[0].setImageBitmap(BitmapUtils.cropBitmap(bmArr[0],
                        158.0F * mLcdFactor,
                        nAlbumart2Height));
                mAlbumart[1].setImageBitmap(BitmapUtils.cropBitmap(bmArr[1],
                        108.0F * mLcdFactor,
                        nAlbumart2Height / 2));
                mAlbumart[2].setImageBitmap(BitmapUtils.cropBitmap(bmArr[2],
                        108.0F * mLcdFactor,
                        nAlbumart2Height / 2));
                break;
            case 4:
                mAlbumart[0].setImageBitmap(BitmapUtils.cropBitmap(bmArr[0],
                        133.0F * mLcdFactor,
                        nAlbumart2Height / 2));
                mAlbumart[1].setImageBitmap(BitmapUtils.cropBitmap(bmArr[1],
                        133.0F * mLcdFactor,
                        nAlbumart2Height / 2));
                mAlbumart[2].setImageBitmap(BitmapUtils.cropBitmap(bmArr[2],
                        133.0F * mLcdFactor,
                        nAlbumart2Height / 2));
                mAlbumart[3].setImageBitmap(BitmapUtils.cropBitmap(bmArr[3],
                        133.0F * mLcdFactor,
                        nAlbumart2Height / 2));
                break;
            default:
                break;
            }
        }
      
    }

    /**
     * Called by the art extractor and also directly by update(). A null bitmap array leaves the
     * tile unchanged; otherwise slot visibility is set first and the images second, both from the
     * same count.
     */
    @Override
    public void onAlbumartExtracted(AlbumartExtracter.AlbumartExtractInfoType param) {
        if(param.mBitmaps != null){
            setAlbumartCount(param.mBitmaps.length);
            setAlbumart(param.mBitmaps);
        }
    }

    /**
     * Hides only the header root; the button and art views keep their own visibility for when
     * show() is called.
     */
    public void hide() {
        MLog.i("SublistHeader:hide");
        if(mMainHeader != null)mMainHeader.setVisibility(View.GONE);
    }
    
    public void show() {
        MLog.i("SublistHeader:show");
        if(mMainHeader != null)mMainHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the constructor's play-all rule again and hides the button while mPageInfo reports
     * the page as selectable. Selection state is not watched here, so the button changes only when
     * this method or update() runs.
     */
    public void updatePlayBtn(){
        MLog.i("SublistHeader:updatePlayBtn");
        if(mPlayAllBtn != null && !ModelInfo.isHigherThanLOS() && mCategory.equals(CategoryType.CATEGORY_ALBUM_SONG)){
            mPlayAllBtn.setVisibility(mPageInfo.isSelectable()?View.GONE:View.VISIBLE);
        }
    }
    /**
     * Refreshes the header for the current group. It returns at once if the category hides the
     * sub-list header or the group ID is missing. Otherwise it builds an extraction request with
     * this object as callback, delivers art through that callback on the calling thread, and then
     * sets the title from the database.
     */
    public void update(){
        
        if(!mCategory.isSublistHeaderVisible()){
            return;
        }
        
        MLog.i("SublistHeader:update");
        // "".equals(null) returns false, so a null ID passes the first test and returns on the
        // second.
        if("".equals(mGroupID) || mGroupID == null){
            return;
        }
        
        int nGroupIDInt         = -1;
        
        AlbumartExtracter.AlbumartExtractInfoType param = 
            new AlbumartExtracter.AlbumartExtractInfoType(mCategory.getParent(), 
                                        nGroupIDInt, 
                                        null, 
                                        null, 
                                        true, 
                                        this/*Set Callback*/);
        
        if(mCategory.equals(CategoryType.CATEGORY_ALBUM_SONG)){
            // On album song lists the play-all button is refreshed here too, and the ID is parsed
            // for the title lookup below.
            updatePlayBtn();
            nGroupIDInt         = Integer.valueOf(mGroupID);

            mContext.getResources().getDimensionPixelSize(R.dimen.list_sublist_header_albumart_size);
            Bitmap albumBitmap = null;
            param.setBitmap(albumBitmap);
            param.mAlbumartCallback.onAlbumartExtracted(param);
            
        }else{
            Long defaultAlbumID     = -1L;

            // The parsed group ID feeds both the album-ID lookup and the title query after this
            // branch.
            nGroupIDInt         = Integer.valueOf(mGroupID);

            mContext.getResources().getDimensionPixelSize(R.dimen.list_sublist_header_albumart_size);
            // Album IDs for the group from AlbumartExtracter; a null result skips the callback and
            // leaves the previous art in place.
            Long     nGroupIDArr[] = AlbumartExtracter.getBestAlbumIDs(mContext, mCategory.getParent(), nGroupIDInt);

            if (nGroupIDArr != null) {
                int      i                      = 0;
                int      nDefaultImageCount     = 0;
                Bitmap   bmBuff                 = null;
                ArrayList<Bitmap> headerAlbumartList = new ArrayList<Bitmap>();
                
                for (i = 0; i < nGroupIDArr.length; i++) {

                    if (nDefaultImageCount != 0) {
                        headerAlbumartList.add(bmBuff);
                    }

                    if (nDefaultImageCount == 0 && defaultAlbumID == -1) {
                        defaultAlbumID = nGroupIDArr[i];
                    }
                }

                // At most ALBUMART_MAX_NUM bitmaps are passed on; six collected would give 4.
                int albumartCount = Math.min(headerAlbumartList.size(), ALBUMART_MAX_NUM);  
                
                // With none collected, a one-element array holding null is sent, so the
                // single-image layout is chosen.
                if(albumartCount==0){
                    param.mBitmaps = new Bitmap[1];
                }else{
                    param.mBitmaps = new Bitmap[albumartCount];
                    for (i = 0; i < albumartCount; i++) {
                        param.mBitmaps[i] = headerAlbumartList.get(i);
                    }   
                }
                
                // The callback runs directly on this thread, so the art views are updated before
                // the title below.
                param.mAlbumartCallback.onAlbumartExtracted(param);
            }
        }

        // Each name goes through ListUtil.verifyStringLength. Only album lists set and show the
        // subtitle, and categories not listed leave the title text as it was.
        switch(mCategory){
        case CATEGORY_ALBUM_SONG:
            mMainTextView.setText(ListUtil.verifyStringLength(DBInterfaceCommon.getAlbumName(mContext, nGroupIDInt)));
            mSubTextView.setVisibility(View.VISIBLE);
            mSubTextView.setText(ListUtil.verifyStringLength(DBInterfaceCommon.getAlbumArtistName(mContext, nGroupIDInt)));
            break;
        case CATEGORY_ARTIST_SONG:
            mMainTextView.setText(ListUtil.verifyStringLength(DBInterfaceCommon.getArtistName(mContext, nGroupIDInt)));
            break;
        case CATEGORY_GENRE_SONG: 
            mMainTextView.setText(ListUtil.verifyStringLength(DBInterfaceCommon.getGenreName(mContext, nGroupIDInt)));
            break;  
        case CATEGORY_FOLDER_SONG:
            mMainTextView.setText(ListUtil.verifyStringLength(DBInterfaceCommon.getBucketName(mContext, nGroupIDInt)));
            break;
        default:
            break;      
        }         
    }

    /**
     * Reacts only to the play-all button on album song lists while ModelInfo.isHigherThanLOS() is
     * false; it looks up the current fragment only when the context is an IListActivity and logs
     * an error otherwise.
     */
    @Override
    public void onClick(View v) {
        if(v != null){
            if(v.equals(mPlayAllBtn) && !ModelInfo.isHigherThanLOS()){
                MLog.e("onClick "+ModelInfo.isHigherThanLOS());
                if(mCategory.equals(CategoryType.CATEGORY_ALBUM_SONG)){
                    if(mContext instanceof IListActivity){
                        IListActivity mIListActivity = (IListActivity) mContext;
                        IFragmentCommon currentFragment  = (IFragmentCommon) mIListActivity.getCurrentFragment();
                     }else{
                         MLog.e("Instance is Not IListActivity");
                     }
                }
            }
            
        }
    }
}
