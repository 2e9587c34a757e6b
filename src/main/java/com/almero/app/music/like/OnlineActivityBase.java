/*
 * Abstract base activity for the online screens. onCreate picks a theme from the concrete subclass
 * and the global UI flags before calling super.onCreate, then runs the subclass's getIntentData
 * and registers a receiver that closes the screen when storage is unmounted or ejected. onResume
 * calls the subclass's setFooterView each time; subclasses usually fill the footer with
 * setFooterViewText(getFooterViewText()), which turns mVendorType into a message. The protected
 * fields hold the intent values that subclasses read and pass on to their fragments. onDestroy
 * unregisters the receiver.
 */
package com.almero.app.music.like;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.Global;

public abstract class OnlineActivityBase extends Activity {
	private static final boolean			STRICT_MODE = false;
	protected static final String			LOGTAG = "MusicOnlineService";
	protected Context						mContext;
	protected Resources						mResources;
	protected ActionBar						mActionBar;
	protected TextView						mTextViewFooter;
	
	// 받아서 처리할 값들.
	protected String						mItemId;
	protected String						mArtistId;
	protected String						mArtistName;
	protected String						mAlbumName;
	protected String 						mSearchWord;
	protected int							mListType;
	protected int							mTabType;
	protected String						mImgUrl;
	protected String						mPlayUrl;
	protected String 						mAlbumId;
	protected long							mAudioId;
	protected int							mVendorType;
	protected boolean						mIsFromFicker = false;
	protected boolean						mIsAdult = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme runs before super.onCreate and before any subclass calls setContentView, so the
		// chosen theme applies to every view the screen inflates.
		if (Global.isDeviceDefaultTheme()) {
			// DeviceDefault 
			if(this instanceof OnlineActivityTabLikeInfo){
				setTheme(R.style.Theme_Dialog_AlertTab_DeviceDefault);
			}
			else if (this instanceof OnlineActivityTabDetail){
				setTheme(R.style.Theme_OnlineDetailTab_DeviceDefault);
			}
			else if (this instanceof OnlineActivityList){
				setTheme(android.R.style.Theme_DeviceDefault_Light);
			}
			else {
				setTheme(android.R.style.Theme_DeviceDefault_Light);
			}
		} else {
			// When the device-default theme is off and the Holo flag is also off, no theme is set
			// here and the activity keeps the theme it already has.
			if(Global.isHoloUI()){
				//Holo UI
				setTheme(android.R.style.Theme_Holo_Light);
			}
		}
		
		super.onCreate(savedInstanceState);
		// Intent fields are read here, inside the base onCreate, so a subclass's onCreate can use
		// them as soon as its super.onCreate call returns.
		getIntentData();
		registerReceiver();
	}

	@Override
	public void onResume() {
		// The footer is refreshed on every resume, before super.onResume, so its text follows the
		// current mVendorType.
		setFooterView();
		super.onResume();
	}

	protected abstract void setFooterView();
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home/up item is handled, and it closes the screen; any other item returns
		// false, so it is left for other handlers.
		boolean retVal = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			retVal = true;
			break;
		}
		return retVal;
	}
	protected abstract void getIntentData();

	private void registerReceiver() {
		IntentFilter intentFilterForSDCard = new IntentFilter();
		intentFilterForSDCard.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilterForSDCard.addAction(Intent.ACTION_MEDIA_EJECT);
		// The media broadcasts carry a file URI, so the filter needs the file scheme or these
		// actions would never match.
		intentFilterForSDCard.addDataScheme("file");
		registerReceiver(mUnMountReceiver, intentFilterForSDCard);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mUnMountReceiver);
		// The receiver is unregistered here, pairing with its registration in onCreate, so it is
		// not delivered after the screen is gone.
		mUnMountReceiver = null;
		super.onDestroy();
	}

	private BroadcastReceiver mUnMountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The null check guards against a broadcast that has no action; only eject and unmount
			// close the screen.
			if (action != null && (action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED))) {
				finish();
			}
		}
	};
	
	protected void setFooterViewText(String strText){
		// The view is looked up again on each call; a layout without footer_textview is left
		// untouched.
		mTextViewFooter = (TextView)findViewById(R.id.footer_textview);
		if(mTextViewFooter != null)
		{
			mTextViewFooter.setText(strText);
		}
	}
	protected String getFooterViewText(){
		String resultStr = null;
		// Codes 1, 2 and 0 each map to a vendor message; any other value, such as the -100 default
		// used when VendorType is missing, returns null.
		switch(mVendorType){
		case 1://melon
			resultStr = getString(R.string.online_vendor_service_message_melon);
			break;
		case 2://dosirak
			resultStr = getString(R.string.online_vendor_service_message_ollehmusic);
			break;
		case 0://youtube
			resultStr = getString(R.string.online_vendor_service_message_youtube);
			break;
		}
		
		return resultStr;
	}
}//end class
