/*
 * Base for the tabbed online screens. It reads a wider set of intent extras than the list screen,
 * including the tab type, search word, picker flag and adult flag. It also builds the argument
 * bundles that subclasses give their tab fragments. setBundle copies the current fields along with
 * a caller-chosen list type and vendor type; setSearchBundle does the same for a search but takes
 * the vendor from a tab tag. Tab tags are matched against localized vendor labels to get a vendor
 * code or name, and the footer hook does nothing.
 */
package com.almero.app.music.like;

import android.content.Intent;
import android.os.Bundle;

import com.almero.app.music.R;

public class OnlineActivityTabBase extends OnlineActivityBase {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void getIntentData(){
		Intent getintent = getIntent();
		// -100 marks a missing int extra, as in the list screen; the audio ID uses -100L.
		mTabType = getintent.getIntExtra("TabType", -100);//default value
		mVendorType = getintent.getIntExtra("VendorType", -100);
		mItemId = getintent.getStringExtra("ItemId");	

		mArtistId = getintent.getStringExtra("ArtistId");
		mArtistName = getintent.getStringExtra("ArtistName");
		mAlbumName = getintent.getStringExtra("AlbumName");
		
		mSearchWord = getintent.getStringExtra("SearchWord");
		mImgUrl = getintent.getStringExtra("ImgUrl");
		mPlayUrl = getintent.getStringExtra("PlayUrl");
		mAlbumId = getintent.getStringExtra("AlbumId");
		
		mAudioId = getintent.getLongExtra("audioIdRec", -100L);

		// Both flags fall back to false when the intent does not carry them.
		mIsFromFicker = getintent.getBooleanExtra("PICKER_LIST", false);
		mIsAdult = getintent.getBooleanExtra("IsAdultOk", false);
	}
	
	protected void initializeTabInstance(){		
		// Fills mContext and mResources, which the base class leaves null; subclasses call this
		// themselves from onCreate.
		mContext = getBaseContext();		
		mResources = getResources();
	}
	
	/**
	 * The vendor type comes from the caller, not from mVendorType, so one screen can build bundles
	 * for different vendors.
	 */
	protected Bundle setBundle(int ListType, int VendorType){		
		Bundle b = new Bundle();
		b.putInt("ListType", ListType);
		b.putInt("VendorType", VendorType);
		b.putString("ItemId", mItemId);
		b.putString("ArtistId", mArtistId);
		b.putString("ArtistName", mArtistName);
		b.putString("AlbumName", mAlbumName);
		b.putString("SearchWord", mSearchWord);
		b.putString("ImgUrl", mImgUrl);
		b.putString("PlayUrl", mPlayUrl);
		b.putString("AlbumId", mAlbumId);
		
		b.putLong("audioIdRec", mAudioId);
		b.putBoolean("PICKER_LIST", mIsFromFicker);
		b.putBoolean("IsAdultOk", mIsAdult);

		return b;		
	}
	
	protected Bundle setSearchBundle(int listType, String searchWord, String tabTag, boolean isNewSearch){
		Bundle b = new Bundle();
		b.putInt("ListType", listType);
		b.putString("SearchWord", searchWord);
		// The vendor code is taken from the tab tag, not from the vendor type in the intent.
		b.putInt("VendorType", getCurrentVendorType(tabTag));
		
		// newSearch tells the receiving fragment whether this bundle starts a new search.
		b.putBoolean("newSearch", isNewSearch);
		
		//all values should be set into bundle, even if they do not have values.
		b.putString("ItemId", mItemId);
		b.putString("ArtistId", mArtistId);
		b.putString("ArtistName", mArtistName);
		b.putString("AlbumName", mAlbumName);
		b.putString("ImgUrl", mImgUrl);
		b.putString("PlayUrl", mPlayUrl);
		b.putString("AlbumId", mAlbumId);
		
		b.putLong("audioIdRec", mAudioId);
		b.putBoolean("PICKER_LIST", mIsFromFicker);
		b.putBoolean("IsAdultOk", mIsAdult);
		
		return b;
	}
	
	protected int getCurrentVendorType(String tabTag){
		// Tags are compared with localized label strings, so a match depends on the current
		// language. Any tag that matches neither label returns 0, and tabTag must not be null
		// because equals is called on it.
		int retVal = 0;
		//곡정보, 앨범정보 탭 위젯 이름은 서비스사 명칭으로 처리. ex)멜론, 도시락, 목소리 등.
		if (tabTag.equals(getString(R.string.online_search_melon))) {
			//멜론
			retVal = 1;			
		} else if (tabTag.equals(getString(R.string.online_search_dosirak))) {
			//도시락
			retVal = 2;
		} else {
			//유투브
			retVal = 0;
		}
		return retVal;
	}
	
	protected String getCurrentVendorName(String tabTag){
		// The starting value is the fallback label, which is also returned for any tag that
		// matches neither vendor label.
		int vendorTypeID = R.string.online_search_youtube;
		
		//곡정보, 앨범정보 탭 위젯 이름은 서비스사 명칭으로 처리. ex)멜론, 도시락, 목소리 등.
		if (tabTag.equals(getString(R.string.online_search_melon))) {
			//멜론
			vendorTypeID = R.string.online_search_melon;			
		} else if (tabTag.equals(getString(R.string.online_search_dosirak))) {
			//도시락
			vendorTypeID = R.string.online_search_dosirak;
		} else {
			//유투브
			vendorTypeID = R.string.online_search_youtube;
		}
		return getString(vendorTypeID);
	}

	@Override
	protected void setFooterView() {
	}
}
