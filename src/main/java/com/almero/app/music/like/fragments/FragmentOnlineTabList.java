/*
 * Lists online search results for a tab and acts on taps on its items. onCreate installs
 * FragmentTabListHandler, and startGetData shows progress and sends the data handler request 13
 * for a non-zero vendor type or 11 for type 0. A tap on list type 90 opens OnlineActivityTabDetail
 * with the extras in mAddInfoBundle. A tap on list type 91 either returns the item to the calling
 * activity as a result or offers its play URL through a share chooser. The
 * InterfaceTabListItemListener methods attach YouTube and web-lyrics click actions to row icons,
 * and the handler opens URLs sent as message 18.
 */
package com.almero.app.music.like.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.like.OnlineActivityTabDetail;
import com.almero.app.music.view.IgnoreParentFocusImageView;
import com.almero.multimedia.common.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FragmentOnlineTabList extends FragmentOnlineBaseList implements InterfaceTabListItemListener {

	/**
	 * Package the YouTube intent is pinned to and whose store page opens when that intent does not
	 * resolve.
	 */
	private static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";

	
	/**
	 * Action and keys of the result intent built by startSocialOnApplication; the item fields go
	 * into a nested Bundle stored under SOCIALON_KEY_BUNDLE.
	 */
	private static final String SOCIALON_KEY_INTENT = "almero.SKYMusic.action.ATTACH_CONTENTS_MUSIC";
	private static final String SOCIALON_KEY_BUNDLE = "music";

	private static final String SOCIALON_KEY_THUMBNAIL = "Thumb_path";
	private static final String SOCIALON_KEY_TITLE = "Title";
	private static final String SOCIALON_KEY_TYPE = "Type";
	private static final String SOCIALON_KEY_URL = "Url";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentMainHandler = new FragmentTabListHandler();
		setGetDataInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.like_list_main_search, container, false);
		mListView = (ListView)view.findViewById(R.id.skylikebaselist);
		mTextViewEmpty = (TextView)view.findViewById(R.id.dataEmpty);
		
		view.setVisibility(View.VISIBLE);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// When mFlagNoData is set, the list and adapter are not built.
		if(!mFlagNoData) setListAndAdapter();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void startGetData() {
		startLoadProgress();
		if(mGetDataHandler != null) {
			if(mVendorType != 0) mGetDataHandler.obtainMessage(13).sendToTarget();
			else if(mVendorType == 0) 
				mGetDataHandler.obtainMessage(11).sendToTarget();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// A true result from setItemClickLock(1000) drops the tap before the base class sees it.
		if(setItemClickLock(1000)) return;
		
		super.onItemClick(parent, v, position, id);
		
		// Only list type 90 checks the network; when it is down, a toast is shown and nothing else
		// happens.
		if(mListType == 90 && !Util.chkNetworkEnable(mActivity)) {
			showToast(getString(R.string.toastNetworkUnavailable));
		} else {
			// For a non-zero vendor type, message 14 goes to the data handler unless
			// getIsNewSearch() is true; this runs before the list-type switch, for both list
			// types.
			if(mVendorType != 0 && !getIsNewSearch())
				mGetDataHandler.obtainMessage(14).sendToTarget();
			switch (mListType) {
				case 90:
					final Intent i = new Intent();
					i.setClass(mActivity, OnlineActivityTabDetail.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					i.putExtra("TabType", 101);
					// mAddInfoBundle's extras are copied into the detail intent alongside TabType
					// 101.
					i.putExtras(mAddInfoBundle);					
					startActivity(i);					
					break;
				case 91:
					// Shows an error dialog, passing 347, when data or cursor is missing or the
					// cursor position exceeds getDataArraySize(); a position equal to the size
					// still goes on to startSocialOnApplication.
					if(mGetData == null || mFindCursor == null || 
							mFindCursor.getPosition() > mGetData.getDataArraySize()) {
						String strBody = mResources.getString(R.string.online_social_no_data_message);
						popupErrorMessageDialog(strBody, 347);
					} else {
						startSocialOnApplication();
					}
					break;
					
			}
		}
	}
	
	/**
	 * mIsFromFicker picks the path. When it is set, title, play URL and vendor type, plus the
	 * image URL only for vendor type 0, go into a Bundle returned as RESULT_OK, and the host
	 * activity finishes. Otherwise a non-blank play URL is shared by SendUrlOtherAppRunnable,
	 * posted 300 ms later on the main handler. A blank or missing URL gives a toast, and nothing
	 * happens when the handler is null.
	 */
	private void startSocialOnApplication() {
		if(mIsFromFicker) {
			Intent i = new Intent(SOCIALON_KEY_INTENT);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			Bundle b = new Bundle();
			if(mVendorType == 0) b.putString(SOCIALON_KEY_THUMBNAIL, mAddInfoBundle.getString("ImgUrl"));
			else b.putString(SOCIALON_KEY_THUMBNAIL, null);
			b.putString(SOCIALON_KEY_TITLE, mAddInfoBundle.getString("Title"));
			b.putInt(SOCIALON_KEY_TYPE, mVendorType);
			b.putString(SOCIALON_KEY_URL, mAddInfoBundle.getString("PlayUrl"));
			
			i.putExtra(SOCIALON_KEY_BUNDLE, b);
			mActivity.setResult(Activity.RESULT_OK, i);
			mActivity.finish();
		} else {
			String url = mAddInfoBundle.getString("PlayUrl");
			if(url == null || url.trim().equals("")) {
				showToast(getActivity().getString(R.string.online_social_no_data_message));
			} else {
				SendUrlOtherAppRunnable sendRunnable = new SendUrlOtherAppRunnable(url);
				if(mFragmentMainHandler != null)
					mFragmentMainHandler.postDelayed(sendRunnable, 300);
			}
		}
	}
	
	/**
	 * Builds a text/plain ACTION_SEND intent holding the URL and opens it in a chooser titled with
	 * the share string. getActivity() is read when it runs because it runs after a delay; if the
	 * fragment has no activity by then, it does nothing.
	 */
	public class SendUrlOtherAppRunnable implements Runnable {
		private static final String EXTRA_KEY_EXIT_ON_SENT = "exit_on_sent";
		private static final String INTENT_SETTYPE_TEXT_PLAIN = "text/plain";
		
		String sendUrl;
		public SendUrlOtherAppRunnable(String url) {
			sendUrl = url;
		}

		@Override
		public void run() {
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sendIntent.putExtra(EXTRA_KEY_EXIT_ON_SENT, true);
            sendIntent.putExtra(Intent.EXTRA_TEXT, sendUrl);
            sendIntent.setType(INTENT_SETTYPE_TEXT_PLAIN);
            Activity activity = getActivity();
            if(activity == null) return;
            activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.QMenuShare)));
		}
		
	}
	
	@Override
	public void onYouTubePlayItem(IgnoreParentFocusImageView iv, final String url) {
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(url != null) {
					// A result of 337 from getApplicationState is treated as YouTube not being
					// available.
					if(MusicUtils.getApplicationState(getActivity(), YOUTUBE_PACKAGE_NAME) == 337) {
	            		showToast(getActivity().getString(R.string.online_search_youtube) + " " + getActivity().getString(R.string.online_vendor_application_not_available));
	            	} else {
			    		Intent i = new Intent(Intent.ACTION_VIEW);
			    		i.setData(Uri.parse(url));
			    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    		i.setPackage(YOUTUBE_PACKAGE_NAME);
			    		if(getActivity().getPackageManager().resolveActivity(i,0) != null) {
			    			getActivity().startActivity(i);
			    		} else {
			    			showToast(getActivity().getString(R.string.online_search_youtube) + " " + getActivity().getString(R.string.popupMMClientFailToLaunchApplication));
							Intent youTube = new Intent(Intent.ACTION_VIEW);		// 없으면  마켓으로!
							youTube.setData(Uri.parse("market://details?id=" + YOUTUBE_PACKAGE_NAME));
							getActivity().startActivity(youTube);
			    		}
	            	}
				}
			}
		});
	}
	
	@Override
	public void onWebLyricsShowItem(IgnoreParentFocusImageView iv, final String itemID) {
		// A null view or null id leaves the icon without a listener; otherwise each tap calls
		// startShowWebLyrics with that id.
		if(iv != null && itemID != null) iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startShowWebLyrics(itemID);
			}
		});
	}
	
	/**
	 * Beyond the base handler, acts only on message 18, using the same open-then-decode retry as
	 * the lyrics fragment: ACTION_VIEW on the URL, then on its UTF-8 decoded form, then a no-data
	 * toast.
	 */
	class FragmentTabListHandler extends FragmentMainHandler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case 18:
					if(msg.obj != null) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(msg.obj.toString()));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						closeProgressBar();
						if(mActivity.getPackageManager().resolveActivity(i,0) != null) {
							startActivity(i);
						} else {
							// Retry with the URL decoded
							String s = msg.obj.toString();
							String decodeStr;
							try {
								decodeStr = URLDecoder.decode(s, "UTF-8");
								i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(decodeStr));
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							} catch (UnsupportedEncodingException e) {
								// On a decode failure i keeps the undecoded intent, so the second
								// resolve check repeats the first one.
								e.printStackTrace();
							}
							
							if(mActivity.getPackageManager().resolveActivity(i,0) != null) {
								startActivity(i);
							} else {
								showToast(getString(R.string.online_social_no_data_message));
							}
						}
					} else {
						showToast(getString(R.string.online_social_no_data_message));
					}
					break;
				default:
			}
		}
	}
	
}
