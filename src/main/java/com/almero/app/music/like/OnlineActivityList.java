/*
 * Single-fragment screen that shows either a list (ListType 96) or album info (ListType 93) for
 * one online item. onCreate lets the base read the intent, inflates the layout, and sets an action
 * bar whose title and subtitle depend on the list type. It then adds the matching fragment under a
 * fixed tag, unless the FragmentManager already holds one. getArgument repacks the intent fields
 * as the fragment's arguments. onRestart and onStop tell the tagged fragment that its page is
 * shown again or hidden.
 */
package com.almero.app.music.like;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.almero.app.music.R;
import com.almero.app.music.like.fragments.FragmentOnlineAlbumInfo;
import com.almero.app.music.like.fragments.FragmentOnlineBaseList;
import com.almero.app.music.like.fragments.FragmentOnlineCommonList;

public class OnlineActivityList extends OnlineActivityBase {

	/**
	 * The fixed tag lets makeFragment and getFragmentById find the same fragment, including one
	 * the FragmentManager restored after the activity was recreated.
	 */
	private static final String FRAGMENT_TAG_MUSIC_LIKE_INFO_LIST = "com.almero.app.music.like.MusicLikeInfoList";
	private static final int CONTENT_VIEW_ID = R.id.like_list_layout_no_tab;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate sets the theme, reads the intent and registers the storage receiver
		// before this layout is inflated.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_list_layout);
		setActionBar();
		makeFragment();
	}
	
	@Override
	protected void onRestart() {
		// The fragment is told its page is showing again before the activity restarts; if no
		// fragment exists, nothing is sent.
		Fragment fragment = getFragmentById();
		if (fragment != null) {
			((FragmentOnlineBaseList) fragment).onTabPageChanged();
		}
		
		super.onRestart();
	}

	@Override
	protected void onStop() {
		// This mirrors onRestart: the fragment is told its page is hidden before the activity
		// stops.
		Fragment fragment = getFragmentById();
		if (fragment != null) {
			((FragmentOnlineBaseList) fragment).onTabPageUnselected();
		}
		
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The title and subtitle are set again whenever a configuration change reaches this
		// method.
		setActionBarTitle();
		
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void getIntentData() {//for input data
		Intent getintent = getIntent();
		// -100 marks a missing extra. With ListType -100, for example, setActionBarTitle sets no
		// title and initializeFragemnt adds no fragment.
		mVendorType = getintent.getIntExtra("VendorType", -100);
		mListType = getintent.getIntExtra("ListType", -100);
		mItemId = getintent.getStringExtra("ItemId");
		mArtistId = getintent.getStringExtra("ArtistId");
		mArtistName = getintent.getStringExtra("ArtistName");
		mAlbumName = getintent.getStringExtra("AlbumName");
		mImgUrl = getintent.getStringExtra("ImgUrl");
		mPlayUrl = getintent.getStringExtra("PlayUrl");
		mAlbumId = getintent.getStringExtra("AlbumId");
		
		// The long extra is read with the same -100 marker, as a long value.
		mAudioId = getintent.getLongExtra("audioIdRec", -100L);
	}

	private void setActionBar() {
		mActionBar = getActionBar();
		// setDisplayOptions with only DISPLAY_SHOW_HOME replaces every display flag, so the title
		// and up arrow have to be turned back on separately after it.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		setActionBarTitle();
	}

	private void setActionBarTitle() {
		// Type 96 pairs its title with the artist name, and type 93 pairs its title with the album
		// name; any other type leaves the action bar text as it was.
		if (mListType == 96) {
			mActionBar.setTitle(getString(R.string.online_detail_tab_albumlist));
			mActionBar.setSubtitle(mArtistName);
		} else if (mListType == 93) {
			mActionBar.setTitle(getString(R.string.online_detail_tab_albuminfo));
			mActionBar.setSubtitle(mAlbumName);
		}
	}

	private void makeFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		// A fragment that already exists under the tag is reused, and reattached if it is
		// detached, so no second copy is stacked on the same container.
		Fragment mSavefragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_MUSIC_LIKE_INFO_LIST);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (mSavefragment != null) {
			if (mSavefragment.isDetached()) {
				fragmentTransaction.attach(mSavefragment);
			}
		} else {
			initializeFragemnt(fragmentTransaction);
		}
		// The transaction is committed even when it holds no operation, for example when a
		// restored fragment is already attached.
		fragmentTransaction.commit();
	}

	private void initializeFragemnt(FragmentTransaction fragmentTransaction) {	
		// Only types 96 and 93 create a fragment; both go into the same container under the same
		// tag.
		if (mListType == 96) {
			Fragment fragment = Fragment.instantiate(this, FragmentOnlineCommonList.class.getName(), getArgument(mListType));
			fragmentTransaction.add(CONTENT_VIEW_ID, fragment, FRAGMENT_TAG_MUSIC_LIKE_INFO_LIST);
		} else if (mListType == 93) {
			Fragment fragment = Fragment.instantiate(this, FragmentOnlineAlbumInfo.class.getName(), getArgument(mListType));
			fragmentTransaction.add(CONTENT_VIEW_ID, fragment, FRAGMENT_TAG_MUSIC_LIKE_INFO_LIST);
		}
	}

	private Fragment getFragmentById() {
		return getFragmentManager().findFragmentByTag(FRAGMENT_TAG_MUSIC_LIKE_INFO_LIST);
	}
	
	/**
	 * Copies the intent fields into a new bundle under the same keys that getIntentData reads.
	 * SearchWord and the tab type are not passed on.
	 */
	public Bundle getArgument(int ListType){
		Bundle b = new Bundle();
		b.putInt("ListType", ListType);
		b.putInt("VendorType", mVendorType);
		b.putString("ItemId", mItemId);
		b.putString("ArtistId", mArtistId);
		b.putString("ArtistName", mArtistName);
		b.putString("AlbumName", mAlbumName);
		b.putString("ImgUrl", mImgUrl);
		b.putString("PlayUrl", mPlayUrl);
		b.putString("AlbumId", mAlbumId);
		
		b.putLong("audioIdRec", mAudioId);		
		return b;
	}

	@Override
	protected void setFooterView() {
		// The footer text comes from the vendor type read from the intent.
		setFooterViewText(getFooterViewText());
	}

}
