/*
 * Binds rows of an online music list cursor to row views, with the row layout chosen by a list
 * type and a vendor type fixed at construction. newView inflates one row layout, caches its child
 * views in a ViewHolder stored as the row's tag, and decides once which icons the row has.
 * bindView then copies columns such as _title, _artistname, _albumname, _adultyn and _albumarturl
 * from the current cursor row into those views. Album art comes from a bitmap that
 * ThumbnailDownloadHandler already holds for the row's key. When that bitmap is missing, the row
 * shows a default image and a download request is queued on the owning fragment's handler. The
 * star on the recommended song depends on an id passed in through onCompleteDBQuerySongID, so it
 * appears only on rows bound after that call.
 */
package com.almero.app.music.like;

import android.app.Fragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.like.fragments.FragmentOnlineBaseList;
import com.almero.app.music.like.fragments.FragmentOnlineTabList;
import com.almero.app.music.utils.MusicAlbumArt;
import com.almero.app.music.view.IgnoreParentFocusImageView;

public class OnlineServiceAdapter extends CursorAdapter implements InterfaceDBQueryComplete{

    /**
     * Holds a row's child views so bindView can reach them through the tag without calling
     * findViewById again; a field left null is a view that this row's list type never looks up.
     */
    public class ViewHolder {
        LinearLayout LinearLayoutOuterLayout = null;
        TextView TextViewMainText = null;
        TextView TextViewSubText = null;
        IgnoreParentFocusImageView ImageViewSubEventIcon = null;
        ImageView ImageViewRecommendSongStarIcon = null;
        ImageView ImageViewAlbumImage = null;
        ImageView ImageViewAdultIcon = null;
    }
    


    private Fragment mFragment = null;
    /**
     * Decides which columns are shown and which views each row has; it is fixed for the adapter's
     * life, so newView and bindView always agree on the layout.
     */
    private int mListType = 0;
    /**
     * Value 0 gives every row a visible play icon; any other value gives a lyrics icon, and only
     * inside a FragmentOnlineTabList with list type 90.
     */
    private int mVendorType = 0;
    /**
     * Item id of the recommended song, null until onCompleteDBQuerySongID supplies one; bindView
     * compares it with each row's _itemid.
     */
    private String mRecommendSongId = null;
    private Context mContext = null;

    public OnlineServiceAdapter(Fragment fragment, Cursor c, int listType, int vendorType) {
        // Passing false turns off automatic requery when the cursor's data changes, so new data
        // appears only when the owner changes or swaps the cursor.
        super(fragment.getActivity(), c, false);
        mFragment = fragment;
        mListType = listType;
        mVendorType = vendorType;
        // The fragment's activity is the context for inflating rows, reading resources and
        // building the default album art, so the fragment must be attached when the adapter is
        // created.
        mContext = mFragment.getActivity();
        
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the list supplies the layout params when it adds the row.
        View v = inflater.inflate(R.layout.like_list_row, null, false);
        ViewHolder viewHolder = new ViewHolder();
        v.setTag(viewHolder);
        
        viewHolder.LinearLayoutOuterLayout = (LinearLayout)v.findViewById(R.id.online_list_row_outer);
        viewHolder.TextViewMainText = (TextView)v.findViewById(R.id.MainText);
        viewHolder.TextViewSubText = (TextView)v.findViewById(R.id.SubText);
        viewHolder.ImageViewAlbumImage = (ImageView)v.findViewById(R.id.albumArt);
        viewHolder.ImageViewRecommendSongStarIcon = (ImageView)v.findViewById(R.id.RecommendSongIconStar);

        // vendor타입에 따라 icon을 달리 설정한다.
        if(mVendorType == 0) {
            // With vendor type 0 every row gets the play icon, and bindView later hands it to the
            // tab fragment's play handler.
            viewHolder.ImageViewSubEventIcon = (IgnoreParentFocusImageView)v.findViewById(R.id.albumArtPlayIcon);
            viewHolder.ImageViewSubEventIcon.setImageResource(R.drawable.like_playicon_list);
            viewHolder.ImageViewSubEventIcon.setVisibility(View.VISIBLE);
        }else {
            if(mFragment instanceof FragmentOnlineTabList) {
                if(mListType == 90) {
                    // Only the lyrics image is set here; bindView decides per row from _adultyn
                    // whether it is visible. In any other combination ImageViewSubEventIcon stays
                    // null.
                    viewHolder.ImageViewSubEventIcon = (IgnoreParentFocusImageView)v.findViewById(R.id.albumArtPlayIcon);
                    viewHolder.ImageViewSubEventIcon.setImageResource(R.drawable.tab_icon_lyrics);
                }
            }
        }

        // Each case picks the adult-icon view the row uses. The album info layout hides album art,
        // and the similar-artist layout shows only the main text and leaves ImageViewAdultIcon
        // null.
        switch(mListType) {
        case OnlineServiceData.LIST_TYPE_DETAIL_ALBUM_INFO:
            viewHolder.ImageViewAdultIcon = (ImageView)v.findViewById(R.id.AdultIcon_albumSongList);
            viewHolder.ImageViewAlbumImage.setVisibility(View.GONE);
            if(mVendorType == 1) viewHolder.TextViewSubText.setVisibility(View.GONE);
            break;
        case OnlineServiceData.LIST_TYPE_DETAIL_SIMILAR_ARTIST:
            viewHolder.TextViewSubText.setVisibility(View.GONE);
            break;
        
        default:
            viewHolder.ImageViewAdultIcon = (ImageView)v.findViewById(R.id.AdultIcon_SearchSong);
            viewHolder.ImageViewAlbumImage.setVisibility(View.VISIBLE);
            viewHolder.TextViewMainText.setVisibility(View.VISIBLE);
            viewHolder.TextViewSubText.setVisibility(View.VISIBLE);
        }
        
        setTextColor(viewHolder);
        
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        
        // Relies on newView having stored a ViewHolder as the tag; a view not created by newView
        // would fail this cast.
        ViewHolder viewHolder = (ViewHolder)view.getTag();

        switch(mListType) {
        case OnlineServiceData.LIST_TYPE_INFO:
        case OnlineServiceData.LIST_TYPE_LIKE:{
            int defaultPadding = context.getResources().getDimensionPixelSize(R.dimen.PopupListRowLeftRightPadding);
            viewHolder.LinearLayoutOuterLayout.setPadding(defaultPadding, 0, defaultPadding, 0);

            // The star shows only on the row whose _itemid equals the stored recommended id. With
            // no id stored, every row hides it, which also clears the star on recycled rows.
            if(mRecommendSongId != null){
                if(mRecommendSongId.equals(cursor.getString(cursor.getColumnIndex("_itemid")))){
                    viewHolder.ImageViewRecommendSongStarIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.ImageViewRecommendSongStarIcon.setVisibility(View.GONE);
                }
            }else{
                viewHolder.ImageViewRecommendSongStarIcon.setVisibility(View.GONE);
            }
            
            viewHolder.TextViewMainText.setText(cursor.getString(cursor.getColumnIndex("_title")));
            // The subtext joins artist and album with an underscore, so artist "A" and album "B"
            // give "A_B"; a null column appears as the text "null".
            viewHolder.TextViewSubText.setText(
                    cursor.getString(cursor.getColumnIndex("_artistname")) + 
                    "_" +
                    cursor.getString(cursor.getColumnIndex("_albumname")));
            
            break;
        }

        case OnlineServiceData.LIST_TYPE_DETAIL_ALBUM_LIST:{
            viewHolder.TextViewMainText.setText(cursor.getString(cursor.getColumnIndex("_albumname")));
            viewHolder.TextViewSubText.setText(cursor.getString(cursor.getColumnIndex("_artistname")));
            break;
        }

        case OnlineServiceData.LIST_TYPE_DETAIL_SIMILAR_ARTIST:{
            viewHolder.TextViewMainText.setText(cursor.getString(cursor.getColumnIndex("_artistname")));
            break;
        } 

        case OnlineServiceData.LIST_TYPE_DETAIL_ALBUM_INFO:
        default:{
            viewHolder.TextViewMainText.setText(cursor.getString(cursor.getColumnIndex("_title")));
            viewHolder.TextViewSubText.setText(
                    cursor.getString(cursor.getColumnIndex("_artistname")) + 
                    "_" +
                    cursor.getString(cursor.getColumnIndex("_albumname")));
        }
        }
       
        
        // _adultyn goes through Boolean.parseBoolean, so only a case-insensitive "true" shows the
        // adult icon; any other value, or null, hides it.
        if(mListType != 94){
            // Adult icon
            if(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("_adultyn")))) {
                viewHolder.ImageViewAdultIcon.setVisibility(View.VISIBLE);
            }else {
                viewHolder.ImageViewAdultIcon.setVisibility(View.GONE);
            }
        }
        
        // 성인곡은 탭에서 아이콘을 없앤다...
        if(mListType == 90 && viewHolder.ImageViewSubEventIcon != null) {
            // For list type 90, adult rows lose the event icon and all other rows show it; setting
            // both states also resets recycled rows.
            if(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("_adultyn")))) {
                viewHolder.ImageViewSubEventIcon.setVisibility(View.GONE);
            }else {
                viewHolder.ImageViewSubEventIcon.setVisibility(View.VISIBLE);
            }
        }

        // Every list type except 93 loads album art and wires the event icon.
        if(mListType != 93){
            // album image
            String szURL = cursor.getString(cursor.getColumnIndex("_albumarturl"));
            String szKey = cursor.getString(cursor.getColumnIndex("_key"));
            ThumbnailDownloadHandler.ParamGetAlbumart param = new ThumbnailDownloadHandler.ParamGetAlbumart(szURL, szKey, viewHolder.ImageViewAlbumImage);
            // The request is stored on the image view's tag, so the url and key for the current
            // row stay attached to that image view as rows are reused.
            viewHolder.ImageViewAlbumImage.setTag(param);
            
            // Looks up a bitmap already held for this key; null means the art still has to be
            // fetched.
            Bitmap bm = ThumbnailDownloadHandler.getAlbumArt(2, szKey);

            switch(mListType){
            // The album info layout hid its album art in newView, so no image is set and no
            // download is requested.
            case OnlineServiceData.LIST_TYPE_DETAIL_ALBUM_INFO:
                break;
                
            case OnlineServiceData.LIST_TYPE_DETAIL_SIMILAR_ARTIST:
            case OnlineServiceData.LIST_TYPE_DETAIL_ALBUM_LIST:
            case OnlineServiceData.LIST_TYPE_INFO:
            case OnlineServiceData.LIST_TYPE_LIKE:
            default:
                boolean needFlow = false;
                if(bm != null){
                    viewHolder.ImageViewAlbumImage.setImageBitmap(bm);
                    needFlow = false;
                }else{ 
                    viewHolder.ImageViewAlbumImage.setImageBitmap(MusicAlbumArt.ListAlbumArt.getDefaultAlbumArt(mContext));
                    needFlow = true;
                }
                
                // Missing art is queued on the fragment's download handler; the cast means this
                // path requires the fragment to be a FragmentOnlineBaseList.
                if(needFlow){
                    ThumbnailDownloadHandler downloadHandler = ((FragmentOnlineBaseList)mFragment).getOnlineAlbumartHandler();
                    downloadHandler.enQueueAlbumUrl(param);   
                }
            }
            
            // Event(youtube / lyrics)
            if(mFragment instanceof FragmentOnlineTabList){
                // Vendor 0 passes the icon and the row's _playurl to the fragment's play action;
                // otherwise only list type 90 passes the icon and _itemid to the lyrics action.
                if(mVendorType == 0) {
                    ((FragmentOnlineTabList)mFragment).onYouTubePlayItem(viewHolder.ImageViewSubEventIcon,
                            cursor.getString(cursor.getColumnIndex("_playurl")));
                }else {
                    if(mListType == 90) {
                        ((FragmentOnlineTabList)mFragment).onWebLyricsShowItem(viewHolder.ImageViewSubEventIcon,
                                cursor.getString(cursor.getColumnIndex("_itemid")));
                    }
                }
            }

        }
    }

    /**
     * Applies state-based color lists so the text follows the row's pressed and selected states;
     * the null checks skip a layout that lacks either text view.
     */
    private void setTextColor(ViewHolder vh){
        if(vh.TextViewMainText != null){
            ColorStateList colorList = mContext.getResources().getColorStateList(R.color.list_textcolor_normal_main);
            vh.TextViewMainText.setTextColor(colorList);
        }
        
        if(vh.TextViewSubText != null){
            ColorStateList colorList = mContext.getResources().getColorStateList(R.color.list_textcolor_normal_sub);
            vh.TextViewSubText.setTextColor(colorList);
        }
    }

    @Override
    public void onCompleteDBQuerySongID(String songID) {
        mRecommendSongId = songID;
    }
    
    @Override
    public void onSetWebLyricsQueryItemID(String itemID) {
        
    }
}
