/*
 * Fragment for a single list whose click action depends on mListType: similar artists, an album
 * list, or similar-genre songs. Loading starts the same way as the album info screen, by sending
 * MSG_START_GET_DATA, and MSG_GET_NO_DATA hides the list container. An artist click opens the
 * album list and an album click opens album info, each in a new OnlineActivityList. A genre click
 * plays the song.
 */
package com.almero.app.music.like.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.like.OnlineActivityList;
import com.almero.app.music.like.OnlineServiceData;
import com.almero.multimedia.common.Util;

public class FragmentOnlineCommonList extends FragmentOnlineBaseList{
    
	private LinearLayout mLinearLayoutCommonSkyList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	mFragmentMainHandler = new FragmentCommonListHandler();
    	setGetDataInstance();
	}

	/**
	 * The single layout has no orientation-specific views, so this only delegates.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void startGetData(){
		if(mActivity instanceof OnlineActivityList)startLoadProgress();
		if(mGetDataHandler != null)mGetDataHandler.obtainMessage(OnlineServiceData.MSG_START_GET_DATA).sendToTarget();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.like_list_detail_common, container, false);
		mLinearLayoutCommonSkyList = (LinearLayout)view.findViewById(R.id.common_skylist_layout);
		mListView = (ListView)view.findViewById(R.id.skylikebaselist);
		mTextViewEmpty = (TextView)view.findViewById(R.id.dataEmpty);
		view.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// The list is bound only when data has already arrived.
		if(!mFlagNoData){
    		setListAndAdapter();
    	}
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		if(mActivity instanceof OnlineActivityList)super.onTabPageChanged();
		super.onResume();
	}

	class FragmentCommonListHandler extends FragmentMainHandler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
				case OnlineServiceData.MSG_GET_NO_DATA:
					// The visibility check means a repeated no-data message changes nothing.
					if(mLinearLayoutCommonSkyList.getVisibility() == View.VISIBLE)mLinearLayoutCommonSkyList.setVisibility(View.GONE);
					break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id){
		
		if(!setItemClickLock(1000)){
			super.onItemClick(parent, v, position, id);
			// Similar-genre clicks skip the network check; the other list types need a network, or
			// a toast is shown instead.
			if(mListType == OnlineServiceData.LIST_TYPE_DETAIL_SIMILAR_GENRE || Util.chkNetworkEnable(mActivity)){
				boolean isAdultContents = mAddInfoBundle.getBoolean(OnlineServiceData.IS_ADULT);
				// The adult restriction applies only to genre playback with vendor type 1; artist
				// and album navigation is never blocked.
				if(isAdultContents && mListType == OnlineServiceData.LIST_TYPE_DETAIL_SIMILAR_GENRE && mVendorType == 1){
	        		popupErrorMessageDialog(getString(R.string.online_adult_contents_playing_message), 347);
	        	}else{
	        		
	        		switch(mListType){
		        		case OnlineServiceData.LIST_TYPE_DETAIL_SIMILAR_ARTIST:
		        		{
		    				Intent i = new Intent();
		    				i.setClass(mActivity, OnlineActivityList.class);
		    				// Every entry of mAddInfoBundle is copied into the Intent along with
		    				// the new list type.
		    				i.putExtra(OnlineServiceData.LIST_TYPE, OnlineServiceData.LIST_TYPE_DETAIL_ALBUM_LIST);
		    				i.putExtras(mAddInfoBundle);
		    				startActivity(i);
		    				break;
		        		}
		        		case OnlineServiceData.LIST_TYPE_DETAIL_ALBUM_LIST:
		        		{
		    				Intent i = new Intent();
		    				i.setClass(mActivity, OnlineActivityList.class);
		    				// Opens the album info screen with the same extras.
		    				i.putExtra(OnlineServiceData.LIST_TYPE, OnlineServiceData.LIST_TYPE_DETAIL_ALBUM_INFO);
		    				i.putExtras(mAddInfoBundle);
		    				startActivity(i);
		    				break;
		    		    }
		        		case OnlineServiceData.LIST_TYPE_DETAIL_SIMILAR_GENRE:
		        			// Any other list type does nothing on click.
		        			startPlayerApp();
		        			break;
	        		}
	        	}
			}else showToast(getString(R.string.toastNetworkUnavailable));
		}
		
	}
}
