/*
 * Shows the lyrics of one online item, or a warning panel when none can be shown, over a faded
 * album-art background. onCreate installs FragmentLyricsHandler as the main handler. startGetData
 * then either posts code 17 to that handler at once for adult items, or sends code 12 to the data
 * handler. Results arrive as handler messages: 2 fills the lyrics text, 8 and 17 show warnings, 18
 * opens a web URL, and 19 supplies the image URL that getAlbumImage loads. mSavedMessage and
 * mLyricsObject keep the last display message so onActivityCreated can resend it to newly inflated
 * views.
 */
package com.almero.app.music.like.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.like.ThumbnailDownloadHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FragmentOnlineLyrics extends FragmentOnlineBaseList implements View.OnClickListener {

	private FrameLayout mFrameLayoutLyrics = null;
	private ImageView mImageViewLyricsBack = null;
	private TextView mTextViewLyrics = null;
	
	private String mLyrics = null;
	/**
	 * Album image URL taken from message 19; while it is non-null, later 19 messages are ignored,
	 * and onDestroy clears it.
	 */
	private String mImgURL = null;
	
	private LinearLayout mLinearLayoutLyricsWarning = null;
	private TextView mTextViewLyricsWarningMessage = null;
	private Button mButtonLyricsWebBtn = null;
	
	/**
	 * Code of the last lyrics or warning message handled (2, 8 or 17), or -1 before any has
	 * arrived; mLyricsObject holds that message's payload for the replay.
	 */
	private int mSavedMessage = -1;
	private Object mLyricsObject = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mFragmentMainHandler = new FragmentLyricsHandler();
		setGetDataInstance();
	}
	
	@Override
	public void onResume() {
		// Reapplies the background height and re-reads the warning and button strings from
		// resources, choosing the warning text by the same 8/17 rule the handler uses.
		if(mImageViewLyricsBack != null) setLyricsBackgroundLayout();
		if(mLinearLayoutLyricsWarning != null) {
			if(mSavedMessage == 8) mTextViewLyricsWarningMessage.setText(R.string.online_lyrics_warning_message);
			else if(mSavedMessage == 17) mTextViewLyricsWarningMessage.setText(R.string.online_adult_contents_lyrics_message);
			if(mButtonLyricsWebBtn != null) {
				// The button text is refreshed only while the button is visible; message 17 hides
				// it.
				if(mButtonLyricsWebBtn.getVisibility() == View.VISIBLE) mButtonLyricsWebBtn.setText(R.string.online_lyrics_web_btn);
			}
		}
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation may have changed, so the background height is recomputed.
		if(mImageViewLyricsBack != null) setLyricsBackgroundLayout();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.like_list_detail_lyrics, container, false);
		
		mLinearLayoutLyricsWarning = (LinearLayout)view.findViewById(R.id.LyricsWarning);
		mTextViewLyricsWarningMessage = (TextView)view.findViewById(R.id.LyricsWarningMessage);
		mButtonLyricsWebBtn = (Button)view.findViewById(R.id.Lyrics_web_btn);
		mButtonLyricsWebBtn.setOnClickListener(this);
		mFrameLayoutLyrics = (FrameLayout)view.findViewById(R.id.Lyrics_inner_layout);
		mTextViewLyrics = (TextView)view.findViewById(R.id.textLyrics);
		mImageViewLyricsBack = (ImageView)view.findViewById(R.id.LyricsBackground);
		mLinearLayoutLyricsWarning = (LinearLayout)view.findViewById(R.id.LyricsWarning);
		mTextViewLyricsWarningMessage = (TextView)view.findViewById(R.id.LyricsWarningMessage);
		mButtonLyricsWebBtn = (Button)view.findViewById(R.id.Lyrics_web_btn);
		mTextViewEmpty = (TextView)view.findViewById(R.id.dataEmpty);

		mButtonLyricsWebBtn.setOnClickListener(this);
		
		view.setVisibility(View.VISIBLE);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if(mFragmentMainHandler != null) {
			// Resends the last lyrics or warning message so the views inflated in onCreateView
			// show it again; -1 means nothing to replay.
			if(mSavedMessage != -1) {				
				mFragmentMainHandler.obtainMessage(mSavedMessage, mLyricsObject).sendToTarget();
			}
		}
		// Shows the background if the image URL arrived before the view existed; getAlbumImage
		// returns early when the URL or album id is still null.
		getAlbumImage();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		mImgURL = null;
		super.onDestroy();
	}
	
	/**
	 * Adult items never request lyrics: the handler gets 17 directly, which shows the adult
	 * warning and hides the web button. Otherwise request 12 goes to the data handler. When
	 * mGetDataHandler is null nothing is sent, even for adult items.
	 */
	protected void startGetData() {
		onTabPageChanged();
		if(mGetDataHandler != null) {
			if(mIsAdult) {
				if(mFragmentMainHandler != null)
				mFragmentMainHandler.obtainMessage(17).sendToTarget();
			} else 
				mGetDataHandler.obtainMessage(12).sendToTarget();
		}
	}
	
	/**
	 * The cache key is the album id plus a fixed suffix, e.g. album 123 gives "123AlbumBigImage".
	 * On a cache hit the bitmap is shown at roughly 30% opacity (integer alpha 70 of 255 before
	 * API 16, float 0.3 from 16 on). On a miss, a download request is stored as the view's tag and
	 * queued with a resize target of AlbumImageBigSize.
	 */
	private void getAlbumImage() {
		if(mImgURL == null || mAlbumId == null) return;
		String szKey = mAlbumId + "AlbumBigImage";
		Bitmap bm = ThumbnailDownloadHandler.getAlbumArt(2, szKey);
		
		if (bm == null) {
			ThumbnailDownloadHandler.ParamGetAlbumart param = new ThumbnailDownloadHandler.ParamGetAlbumart(mImgURL, szKey, mImageViewLyricsBack);
			mImageViewLyricsBack.setTag(param);
			if (mThumbnailDownloadHandler != null) {
				mThumbnailDownloadHandler.setResizingLevel(true, 2,
						getResources().getDimensionPixelSize(R.dimen.AlbumImageBigSize));
				mThumbnailDownloadHandler.enQueueAlbumUrl(param);
			}
		} else {
			mImageViewLyricsBack.setImageBitmap(bm);
			if (Build.VERSION.SDK_INT < 16) {
				mImageViewLyricsBack.setAlpha(70);
			} else {
				mImageViewLyricsBack.setAlpha(0.3f);
			}
			setLyricsBackgroundLayout();
		}
	}
	
	public void onClick(View v) {
		// When setItemClickLock(1000) returns true the click ends here, so repeated taps do not
		// start the web lyrics again.
		if(setItemClickLock(1000)) return;
		
		if(v.equals(mButtonLyricsWebBtn)) {
			startShowWebLyrics(mItemId);
		}
	}
	
	/**
	 * Width matches the parent and the height comes from a dimension chosen by orientation; any
	 * other orientation value leaves the layout params unchanged.
	 */
	private void setLyricsBackgroundLayout() {
		int orientation = mResources.getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			mImageViewLyricsBack.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
					mResources.getDimensionPixelSize(R.dimen.DetailTabLyricsWidth)));
		} else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mImageViewLyricsBack.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
					mResources.getDimensionPixelSize(R.dimen.DetailTabLyricsHeight)));
		}
	}
	
	class FragmentLyricsHandler extends FragmentMainHandler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case 2:
					// Remembered so onActivityCreated can replay this message.
					mSavedMessage = msg.what;
					mLyricsObject = msg.obj;
							
					mFrameLayoutLyrics.setVisibility(View.VISIBLE);
						
					// msg.obj is cast to String; a null payload still shows the frame but leaves
					// the previous text in place.
					mLyrics = (String)msg.obj;
					
					if(mLyrics != null) mTextViewLyrics.setText(mLyrics);
					break;
				case 8:
					mSavedMessage = msg.what;
					mLinearLayoutLyricsWarning.setVisibility(View.VISIBLE);
					mTextViewLyricsWarningMessage.setText(R.string.online_lyrics_warning_message);
					break;
				case 17:
					mSavedMessage = msg.what;
					mLinearLayoutLyricsWarning.setVisibility(View.VISIBLE);
					mTextViewLyricsWarningMessage.setText(R.string.online_adult_contents_lyrics_message);
					// The web-lyrics button is hidden only for adult content; message 8 leaves it
					// as it was.
					mButtonLyricsWebBtn.setVisibility(View.GONE);
					break;
				case 18:
					// Opens msg.obj with ACTION_VIEW in any app that resolves it, closing the
					// progress bar first. If nothing resolves, the URL is UTF-8 decoded once and
					// tried again, e.g. "%2F" becomes "/"; if that also fails, or obj is null, a
					// no-data toast is shown.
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
				case 19:
					// Only the first image URL is used until onDestroy resets the field.
					if(mImgURL == null) {
						mImgURL = (String)msg.obj;
						getAlbumImage();
					}
					break;
				default:
			}
		}
	}
	
}
