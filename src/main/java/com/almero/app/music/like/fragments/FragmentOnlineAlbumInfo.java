/*
 * Fragment showing an album header (name, artist, large cover) above a song list, using one of two
 * view sets in the layout chosen by orientation. Loading starts when startGetData sends
 * MSG_START_GET_DATA to mGetDataHandler. On MSG_END_ALBUM_SONG_LIST the handler fills the header
 * and takes the image URL from msg.obj once, and MSG_GET_NO_DATA hides the list. The cover comes
 * from ThumbnailDownloadHandler's cache, or is queued for download behind a placeholder. A song
 * click either plays it or shows an adult-content error, depending on vendor type.
 */
package com.almero.app.music.like.fragments;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.like.OnlineActivityList;
import com.almero.app.music.like.OnlineServiceData;
import com.almero.app.music.like.OnlineServiceData.OllehColumn;
import com.almero.app.music.like.ThumbnailDownloadHandler;

public class FragmentOnlineAlbumInfo extends FragmentOnlineBaseList{

	private ImageView mImageViewAlbumImg;
	private LinearLayout mLinearLayoutAlbumInfo;
	private LinearLayout mLinearLayoutAlbumInfoList;
	private TextView mTextViewAlbumName;
	private TextView mTextViewArtistName;
    /**
     * Set from the first MSG_END_ALBUM_SONG_LIST only and cleared in onDestroy; while null,
     * getAlbumImage does nothing.
     */
    private String mImgURL = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	mFragmentMainHandler = new FragmentAlbumInfoHandler();
    	setGetDataInstance();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("MusicOnlineService", "onConfigurationChanged  newConfig:"+newConfig.toString());
    	// The new orientation uses different view objects, so the fields are rebound first, and
    	// the text, image and list are then refilled into them.
    	setResource( newConfig.orientation, getView());
    	
    	if(!mFlagNoData){
    		mLinearLayoutAlbumInfo.setVisibility(View.VISIBLE);
        	mTextViewAlbumName.setText(mAlbumName);
    		mTextViewArtistName.setText(mArtistName);
    		
    		getAlbumImage();
    		setListAndAdapter();
    	}
    	super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void startGetData(){
		// The progress indicator shows only under OnlineActivityList; without a data handler no
		// load is requested.
		if(mActivity instanceof OnlineActivityList)startLoadProgress();
		if(mGetDataHandler != null)mGetDataHandler.obtainMessage(OnlineServiceData.MSG_START_GET_DATA).sendToTarget();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.like_list_detail_albuminfo, container, false);
		// Binds the view set that matches the orientation at creation time.
		setResource(getResources().getConfiguration().orientation, view);
		mTextViewEmpty = (TextView)view.findViewById(R.id.dataEmpty);
		view.setVisibility(View.VISIBLE);
		return view;
	}
	
	/**
	 * Hides the container of the current view set before swapping in the other set's views. For an
	 * orientation that is neither portrait nor landscape, no field is rebound, so the container
	 * just hidden is shown again.
	 */
	private void setResource(int orientation, View v){
		if(mLinearLayoutAlbumInfoList != null)mLinearLayoutAlbumInfoList.setVisibility(View.GONE);
		if(orientation ==  Configuration.ORIENTATION_PORTRAIT){
			mLinearLayoutAlbumInfoList = (LinearLayout)v.findViewById(R.id.tab_albumInfo_skyList);
			mTextViewAlbumName = (TextView)v.findViewById(R.id.tab_albumName);
			mTextViewArtistName = (TextView)v.findViewById(R.id.tab_artistName);
			mImageViewAlbumImg = (ImageView)v.findViewById(R.id.tab_albumImg);
			mLinearLayoutAlbumInfo = (LinearLayout)v.findViewById(R.id.tab_albumInfo);
			mListView = (ListView)v.findViewById(R.id.skylikebaselist);
		}else if(orientation ==  Configuration.ORIENTATION_LANDSCAPE){
			mLinearLayoutAlbumInfoList = (LinearLayout)v.findViewById(R.id.tab_albumInfo_skyList_land);
			mTextViewAlbumName = (TextView)v.findViewById(R.id.tab_albumName_land);
			mTextViewArtistName = (TextView)v.findViewById(R.id.tab_artistName_land);
			mImageViewAlbumImg = (ImageView)v.findViewById(R.id.tab_albumImg_land);
			mLinearLayoutAlbumInfo = (LinearLayout)v.findViewById(R.id.tab_albumInfo_land);
			mListView = (ListView)v.findViewById(R.id.skylikebaselist_land);
		}
		mLinearLayoutAlbumInfoList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// With data already loaded, the header and list are refilled from fields that outlive the
		// view.
		if(!mFlagNoData){
			mLinearLayoutAlbumInfo.setVisibility(View.VISIBLE);
        	mTextViewAlbumName.setText(mAlbumName);
    		mTextViewArtistName.setText(mArtistName);
    		
    		getAlbumImage();
    		setListAndAdapter();
    	}
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// Tab-change handling runs only when this fragment sits in OnlineActivityList.
		if(mActivity instanceof OnlineActivityList)super.onTabPageChanged();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Clearing the URL lets a later MSG_END_ALBUM_SONG_LIST supply it again.
		mImgURL = null;
		super.onDestroy();
	}

	private void getAlbumImage(){
		// Both the URL and the album id are required; without either, the image view is left as it
		// is.
		if(mImgURL != null && mAlbumId != null){
			
			// For album id "123" the cache key is "123AlbumBigImage".
			String szKey = mAlbumId+"AlbumBigImage";
			
			Bitmap bm = ThumbnailDownloadHandler.getAlbumArt(2, szKey);
			if(bm == null){
				// The placeholder stays until the queued download delivers a bitmap; with no
				// download handler, only the placeholder shows.
				mImageViewAlbumImg.setImageDrawable(getResources().getDrawable(R.drawable.music_thumbnail_default_ic));
				
				ThumbnailDownloadHandler.ParamGetAlbumart param = new ThumbnailDownloadHandler.ParamGetAlbumart(mImgURL, szKey, mImageViewAlbumImg);
				mImageViewAlbumImg.setTag(param);
				if(mThumbnailDownloadHandler != null){
					mThumbnailDownloadHandler.setResizingLevel(true, 2, getResources().getDimensionPixelSize(R.dimen.AlbumImageBigSize));
					mThumbnailDownloadHandler.enQueueAlbumUrl(param);
				}
			}else mImageViewAlbumImg.setImageBitmap(bm);
		}
	}
	
	class FragmentAlbumInfoHandler extends FragmentMainHandler{
		@Override
		public void handleMessage(Message msg) {
			// The base handler runs first, then this handler acts on the codes it knows.
			super.handleMessage(msg);
			
			switch(msg.what){
				case OnlineServiceData.MSG_END_ALBUM_SONG_LIST:
					mLinearLayoutAlbumInfo.setVisibility(View.VISIBLE);
		        	mTextViewAlbumName.setText(mAlbumName);
		    		mTextViewArtistName.setText(mArtistName);
		    		if(mGetData != null)mGetData.setAndPlusCurrentItemCount();
		    		// Only the first message supplies the URL; later ones refresh the text but do
		    		// not request the cover again.
		    		if(mImgURL == null){
		    			mImgURL = (String)msg.obj;
		    			getAlbumImage();
		    		}
		    		break;
		    	
		    	case OnlineServiceData.MSG_GET_NO_DATA:
		    		// Hides only the container of the view set now in use.
		    		mLinearLayoutAlbumInfoList.setVisibility(View.GONE);
		    		break;
			}
		}
	}
	
@Override
public void onItemClick(AdapterView<?> parent, View v, int position, long id){
	
	// Clicks proceed only when setItemClickLock(1000) returns false.
	if(!setItemClickLock(1000)){
		super.onItemClick(parent, v, position, id);
		boolean isAdultContents = mAddInfoBundle.getBoolean(OnlineServiceData.IS_ADULT);
		
		// For vendor type 1, adult content shows an error instead of playing; other vendors go on
		// to play.
		if(isAdultContents && mVendorType == 1){
			popupErrorMessageDialog(getString(R.string.online_adult_contents_playing_message), 347);
		}else{
			/*Prepare Play Music*/
			if(mVendorType == 2){
				mAddInfoBundle.putString(OnlineServiceData.OLLEH_STREAM_SVC_YN, mFindCursor.getString(mFindCursor.getColumnIndex(OllehColumn.STREAMSVCYN)));//스트리밍서비스 사용여부
				mAddInfoBundle.putString(OnlineServiceData.OLLEH_DOWN_SVC_YN, mFindCursor.getString(mFindCursor.getColumnIndex(OllehColumn.DOWNSVCYN)));//다운로드서비스 사용여부
				mAddInfoBundle.putInt(OnlineServiceData.OLLEH_PLAY_TIME, mFindCursor.getInt(mFindCursor.getColumnIndex(OllehColumn.PLAYTIME)));// 듣기가능시간 (0일경우 ‘전곡듣기’)
			
				mAddInfoBundle.putString(OnlineServiceData.OLLEH_MUSICVIDEO_YN, mFindCursor.getString(mFindCursor.getColumnIndex(OllehColumn.MV_YN)));
				mAddInfoBundle.putString(OnlineServiceData.OLLEH_LYRICS_YN, mFindCursor.getString(mFindCursor.getColumnIndex(OllehColumn.LYRICS_YN)));
				mAddInfoBundle.putString(OnlineServiceData.OLLEH_ADULT_MUSICVIDEO_YN, mFindCursor.getString(mFindCursor.getColumnIndex(OllehColumn.ADULTMV_YN)));
			}
			startPlayerApp();
		}
	}
}

}
