/*
 * Turns phrase lists read from string resources into a voice-command helper for the music screens,
 * and shows a help popup of example phrases. The constructor fills every phrase list once;
 * register and unregister act only when ModelInfo.isLocalVoiceSupport() is true, send a broadcast
 * and keep or drop the OnMusicVoiceListener. The help popup comes in two forms, a
 * SkyDialogFragment or the inner HelpDialog. Each show call posts a delayed
 * EVENT_DISMISS_HELP_DIALOG message to the shared CommonThreadHandler. The hide methods and
 * onDismiss cancel that message and clear the references, so a later show call can build a new
 * popup.
 */
package com.almero.app.music.assist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.module.CommonThreadHandler;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyDialogFragment;

import java.util.ArrayList;

public class MusicVoiceControl implements DialogInterface.OnDismissListener{
	/**
	 * Delay in milliseconds before the dismiss message posted by either show method fires, unless
	 * a hide call or onDismiss removes it first.
	 */
	private static final int DIALOG_TIMEOUT = 5000;

	public static final int HELP_PLAYER = 0;
	public static final int HELP_LIST = 1;
	
	/**
	 * Callbacks the owner passes to register: one for each command group, plus onHelpDialog, which
	 * receives this control and a boolean flag.
	 */
	public interface OnMusicVoiceListener {
		public void onPlay();
		public void onPause();
		public void onNext();
		public void onPrev();
		public void onToList();
		public void onToPlayer();
		public void onPlayAll();
		public void onPlayMostPlayed();
		public void onPlayRecentlyAdded();
		public void onHelpDialog(MusicVoiceControl mc, boolean bShow);
	}
	
	/**
	 * Set only by register on supported models and cleared by unregister; on other models it stays
	 * null.
	 */
	private OnMusicVoiceListener mListener = null;
	
	private View mView;
	private Context mContext;

	/**
	 * Non-null from showHelpDialogFragment until hideHelpDialogFragment or onDismiss; while it is
	 * non-null, a second fragment popup cannot be opened.
	 */
	SkyDialogFragment mHelpDialogFragment = null;
	
	/**
	 * Fetched from CommonThreadHandler.getInstance() on each show call; it may be null, so every
	 * use checks it first.
	 */
	CommonThreadHandler mCommonThreadHandler = null;
	
	/**
	 * The list fields declared further down are initialized before this constructor body runs, so
	 * none of the add calls below sees a null list.
	 */
	public MusicVoiceControl(Context context, View view, int help_type) {
		mView = view;
		mContext = context;

		mPlayReq.add(context.getResources().getString(R.string.localvoice_request_play1)); 
		mPlayReq.add(context.getResources().getString(R.string.localvoice_request_play2));
		mPlayReq.add(context.getResources().getString(R.string.localvoice_request_play3));
		mPlayReq.add(context.getResources().getString(R.string.localvoice_request_play4));
		mPlayReq.add(context.getResources().getString(R.string.localvoice_request_play5));
		mPlayReq.add(context.getResources().getString(R.string.localvoice_request_play6));

		mPauseReq.add(context.getResources().getString(R.string.localvoice_request_pause1));
		mPauseReq.add(context.getResources().getString(R.string.localvoice_request_pause2));
		mPauseReq.add(context.getResources().getString(R.string.localvoice_request_pause3));
		mPauseReq.add(context.getResources().getString(R.string.localvoice_request_pause4));

		mNextReq.add(context.getResources().getString(R.string.localvoice_request_next1));
		mNextReq.add(context.getResources().getString(R.string.localvoice_request_next2));
		mNextReq.add(context.getResources().getString(R.string.localvoice_request_next3));

		mPrevReq.add(context.getResources().getString(R.string.localvoice_request_prev1));
		mPrevReq.add(context.getResources().getString(R.string.localvoice_request_prev2));
		mPrevReq.add(context.getResources().getString(R.string.localvoice_request_prev3));

		mToListReq.add(context.getResources().getString(R.string.localvoice_request_gotoList1));
		mToListReq.add(context.getResources().getString(R.string.localvoice_request_gotoList2));
		mToListReq.add(context.getResources().getString(R.string.localvoice_request_gotoList3));
		mToListReq.add(context.getResources().getString(R.string.localvoice_request_gotoList4));

		mToPlayerReq.add(context.getResources().getString(R.string.localvoice_request_gotoPlayer1));
		mToPlayerReq.add(context.getResources().getString(R.string.localvoice_request_gotoPlayer2));
		mToPlayerReq.add(context.getResources().getString(R.string.localvoice_request_gotoPlayer3));
		mToPlayerReq.add(context.getResources().getString(R.string.localvoice_request_gotoPlayer4));
		mToPlayerReq.add(context.getResources().getString(R.string.localvoice_request_gotoPlayer5));
		mToPlayerReq.add(context.getResources().getString(R.string.localvoice_request_gotoPlayer6));
		mToPlayerReq.add(context.getResources().getString(R.string.localvoice_request_gotoPlayer7));

		mPlayAllReq.add(context.getResources().getString(R.string.localvoice_request_playall1));
		mPlayAllReq.add(context.getResources().getString(R.string.localvoice_request_playall2));
		mPlayAllReq.add(context.getResources().getString(R.string.localvoice_request_playall3));
		mPlayAllReq.add(context.getResources().getString(R.string.localvoice_request_playall4));

		mMostPlayedReq.add(context.getResources().getString(R.string.localvoice_request_MostPlayed1));
		mMostPlayedReq.add(context.getResources().getString(R.string.localvoice_request_MostPlayed2));
		mMostPlayedReq.add(context.getResources().getString(R.string.localvoice_request_MostPlayed3));
		mMostPlayedReq.add(context.getResources().getString(R.string.localvoice_request_MostPlayed4));
		mMostPlayedReq.add(context.getResources().getString(R.string.localvoice_request_MostPlayed5));

		mRecentlyAddedReq.add(context.getResources().getString(R.string.localvoice_request_RecentlyAdded1));
		mRecentlyAddedReq.add(context.getResources().getString(R.string.localvoice_request_RecentlyAdded2));
		mRecentlyAddedReq.add(context.getResources().getString(R.string.localvoice_request_RecentlyAdded3));
		mRecentlyAddedReq.add(context.getResources().getString(R.string.localvoice_request_RecentlyAdded4));
		mRecentlyAddedReq.add(context.getResources().getString(R.string.localvoice_request_RecentlyAdded5));

		mHelpDialogReq.add(context.getResources().getString(R.string.localvoice_request_help1));
		mHelpDialogReq.add(context.getResources().getString(R.string.localvoice_request_help2));
		mHelpDialogReq.add(context.getResources().getString(R.string.localvoice_request_help3));
		mHelpDialogReq.add(context.getResources().getString(R.string.localvoice_request_help4));

		mHelpCloseReq.add(context.getResources().getString(R.string.localvoice_request_help_close));

		// The three help lists reuse single request phrases as examples; the volume phrases appear
		// only in mHelpControlAction. HelpDialog joins each list, in this add order, into one of
		// its three command lines.
		mHelpPlayMusic.add(context.getResources().getString(R.string.localvoice_request_play2));
		mHelpPlayMusic.add(context.getResources().getString(R.string.localvoice_request_playall2));
		mHelpPlayMusic.add(context.getResources().getString(R.string.localvoice_request_RecentlyAdded4));
		mHelpPlayMusic.add(context.getResources().getString(R.string.localvoice_request_MostPlayed2));
	
		mHelpControlAction.add(context.getResources().getString(R.string.localvoice_request_play1));
		mHelpControlAction.add(context.getResources().getString(R.string.localvoice_request_pause4));
		mHelpControlAction.add(context.getResources().getString(R.string.localvoice_request_pause3));
		mHelpControlAction.add(context.getResources().getString(R.string.localvoice_request_prev1));
		mHelpControlAction.add(context.getResources().getString(R.string.localvoice_request_next1));
		mHelpControlAction.add(context.getResources().getString(R.string.localvoice_request_volumeup));
		mHelpControlAction.add(context.getResources().getString(R.string.localvoice_request_volumedown));
		
		mHelpMoveScreen.add(context.getResources().getString(R.string.localvoice_request_gotoPlayer4));
		mHelpMoveScreen.add(context.getResources().getString(R.string.localvoice_request_gotoList2));
	}
	
	/**
	 * On supported models only: broadcasts the create action with appnum 13, calls setListener and
	 * stores the listener. On other models it returns without storing anything, so mListener stays
	 * null.
	 */
	public void register(OnMusicVoiceListener listener) {
		if(ModelInfo.isLocalVoiceSupport())
		{
			Intent intent = new Intent("com.almero.app.lvengine.appcreate");
			intent.putExtra("appnum", 13);
			mContext.sendBroadcast(intent);
	        
			MLog.w(" #### Local Voice REGISTER ### ");
	    	setListener(mView, true);
	    	
	    	mListener = listener;
		}
	}
	
	/**
	 * Reverses register in the opposite order: detaches, drops the listener and only then
	 * broadcasts the destroy action with the same appnum.
	 */
	public void unregister() {
		if(ModelInfo.isLocalVoiceSupport())
		{
			MLog.w(" #### Local Voice UNREGISTER ### ");
	    	setListener(mView, false);    	
	    	
	    	mListener = null;
	    	Intent intent = new Intent("com.almero.app.lvengine.appdestroy");
	        intent.putExtra("appnum", 13);
	        mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Swaps the target view and passes it to setListener; setView below only swaps the reference.
	 */
	public void setViewExt(View view) {
		mView = view;
		setListener(mView, true);    
	}
	
	public void setView(View view) {
		mView = view;
	}
	
	public View getView() {
		return mView;
	}

	/**
	 * One list of accepted phrases per command; filled only by the constructor.
	 */
	private ArrayList<String> mPlayReq = new ArrayList<String>();
	private ArrayList<String> mNextReq = new ArrayList<String>();
	private ArrayList<String> mPrevReq = new ArrayList<String>();
	private ArrayList<String> mPauseReq = new ArrayList<String>();
	private ArrayList<String> mToListReq = new ArrayList<String>();
	private ArrayList<String> mToPlayerReq = new ArrayList<String>();
	private ArrayList<String> mPlayAllReq = new ArrayList<String>();
	private ArrayList<String> mMostPlayedReq = new ArrayList<String>();
	private ArrayList<String> mRecentlyAddedReq = new ArrayList<String>();
	private ArrayList<String> mHelpDialogReq = new ArrayList<String>();
	private ArrayList<String> mHelpCloseReq = new ArrayList<String>();
	
	/**
	 * Example phrases for the help popup, one list per command line in HelpDialog.
	 */
	private ArrayList<String> mHelpPlayMusic = new ArrayList<String>();
	private ArrayList<String> mHelpControlAction = new ArrayList<String>();
	private ArrayList<String> mHelpMoveScreen = new ArrayList<String>();
	/**
	 * The inner dialog tracked by showHelpDialog and hideHelpDialog; null while no tracked dialog
	 * is open.
	 */
	HelpDialog mHelpDialog;

	
	private void setListener(View view, boolean bReg) {
	}

	/**
	 * Forwards a configuration change only while the dialog is showing, so the dialog rebuilds its
	 * layout at the width for the new orientation.
	 */
	public void onConfiguratioinChanged() {
		if ( (mHelpDialog!=null) && mHelpDialog.isShowing()) {
			mHelpDialog.onConfigurationChanged();
		}
	}
	
	/**
	 * Quotes each item and puts the separator only between items: for example, items A and B with
	 * ", " give "A", "B", each in double quotes. An empty list gives an empty string.
	 */
	private String getStringFromArray(ArrayList<String> array, String seperator) {
		String result = "";
		for(int i=0; i<array.size(); i++) {
			result += "\"" + array.get(i) + "\"";
			if(i<array.size()-1) {
				result += seperator;
			}
		}
		return result;
	}

	/**
	 * Shows the fragment popup only if none is tracked, then posts the timed dismiss message with
	 * this control as its object. A repeat call while the popup is open does nothing and does not
	 * restart the timer.
	 */
	public void showHelpDialogFragment(Activity activity) {
		if(mHelpDialogFragment==null) {
			mHelpDialogFragment = SkyDialogFragment.showLocalVoiceHelpPopup(activity, this, this);
			mCommonThreadHandler = CommonThreadHandler.getInstance();
			if(mCommonThreadHandler!=null) {
				Message msg = mCommonThreadHandler.obtainMessage(CommonThreadHandler.EVENT_DISMISS_HELP_DIALOG, this);
				mCommonThreadHandler.sendMessageDelayed(msg, DIALOG_TIMEOUT);
			}
		}
	}
	
	/**
	 * dismissAllowingStateLoss lets the popup close even after the activity state has been saved.
	 * removeMessages by code alone cancels every pending EVENT_DISMISS_HELP_DIALOG in the shared
	 * handler, not only the one this control posted.
	 */
	public void hideHelpDialogFragment() {
		if(mHelpDialogFragment!=null) {
			mHelpDialogFragment.dismissAllowingStateLoss();
			mHelpDialogFragment = null;
			
			if(mCommonThreadHandler!=null) {
				mCommonThreadHandler.removeMessages(CommonThreadHandler.EVENT_DISMISS_HELP_DIALOG);
			}
		}
	}
	
	/**
	 * Builds and shows a new HelpDialog only if none is tracked. This control is set as its
	 * dismiss listener, so onDismiss clears the reference however the dialog closes. The same
	 * timed dismiss message is then posted.
	 */
	public void showHelpDialog() {
		if(mHelpDialog==null) {
			mHelpDialog = new HelpDialog(mContext);
			mHelpDialog.setOnDismissListener(this);
			mHelpDialog.show();
			mCommonThreadHandler = CommonThreadHandler.getInstance();
			if(mCommonThreadHandler!=null) {
				Message msg = mCommonThreadHandler.obtainMessage(CommonThreadHandler.EVENT_DISMISS_HELP_DIALOG, this);
				mCommonThreadHandler.sendMessageDelayed(msg, DIALOG_TIMEOUT);
			}
		}
	}
	
	/**
	 * Acts only while the dialog is showing; dismiss also triggers onDismiss, which clears these
	 * fields too. If the dialog is tracked but not showing, nothing is cleared.
	 */
	public void hideHelpDialog() {
		if((mHelpDialog!=null) && mHelpDialog.isShowing()) {
			mHelpDialog.dismiss();
			if(mCommonThreadHandler!=null) {
				mCommonThreadHandler.removeMessages(CommonThreadHandler.EVENT_DISMISS_HELP_DIALOG);
			}
			mHelpDialog = null;
		}
	}
	
	/**
	 * Shared end point for both popup forms: clears both references and cancels the pending
	 * dismiss message, so the next show call starts fresh.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		mHelpDialog = null;
		mHelpDialogFragment = null;
		if(mCommonThreadHandler!=null) {
			mCommonThreadHandler.removeMessages(CommonThreadHandler.EVENT_DISMISS_HELP_DIALOG);
		}
	}
	
    /**
     * Returns a fresh HelpDialog that is not stored in mHelpDialog, has no dismiss listener from
     * this control and no timer; the caller is responsible for showing and closing it.
     */
    public HelpDialog createHelpDialog() {
		return new HelpDialog(mContext);
	}
	
    /**
     * Inner, non-static dialog, so it reads the outer mContext, the help lists, getStringFromArray
     * and setListener directly.
     */
    public class HelpDialog extends AlertDialog  {
    	private  String seperator = ", ";
    	
    	private TextView mTextMainTitle;
    	private TextView mTextSubTitle1;
    	private TextView mTextSubTitle2;
    	private TextView mTextSubTitle3;
    	private TextView mTextCommand1;
    	private TextView mTextCommand2;
    	private TextView mTextCommand3;
    	
		/**
		 * Each string is built once in onCreate; the += there appends to this empty starting
		 * value.
		 */
		private String strCommand1 = "";
    	private String strCommand2 = "";
    	private String strCommand3 = "";
    	
        protected HelpDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCommandString();
            setContentView(R.layout.custom_localvoice_dialog);
        }        
        
		@Override
		public void setContentView(int layoutResID) {
			// Sizes the window from the screen density before inflating: 466 dp wide in landscape,
			// 356 dp otherwise. At density 2.0 that gives 932 or 712 pixels. A dimAmount of 0
			// leaves the screen behind the dialog undimmed.
			int dialog_width;
			if ( mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				dialog_width = (int)( mContext.getResources().getDisplayMetrics().density * 466.f);
			} else {
				dialog_width = (int)( mContext.getResources().getDisplayMetrics().density * 356.f);
			}
			
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.dimAmount = 0.f;
			lp.gravity = Gravity.CENTER;
			lp.width = dialog_width;
			getWindow().setAttributes(lp); 

			// The views can only be looked up after inflation. Each call re-inflates the layout
			// and re-binds the views, which is how onConfigurationChanged refreshes it.
			super.setContentView(layoutResID);
			mTextMainTitle = (TextView) findViewById(R.id.custom_localvoice_dialog_maintitle);
			mTextSubTitle1 = (TextView) findViewById(R.id.custom_localvoice_dialog_subtitle1);
			mTextSubTitle2 = (TextView) findViewById(R.id.custom_localvoice_dialog_subtitle2);
			mTextSubTitle3 = (TextView) findViewById(R.id.custom_localvoice_dialog_subtitle3);
			mTextCommand1 = (TextView) findViewById(R.id.custom_localvoice_dialog_command1);
			mTextCommand2 = (TextView) findViewById(R.id.custom_localvoice_dialog_command2);
			mTextCommand3 = (TextView) findViewById(R.id.custom_localvoice_dialog_command3);
			
			mTextMainTitle.setText(R.string.localvoice_help_maintitle);
			mTextSubTitle1.setText(R.string.localvoice_help_subtitle1);
			mTextSubTitle2.setText(R.string.localvoice_help_subtitle2);
			mTextSubTitle3.setText(R.string.localvoice_help_subtitle3);
			mTextCommand1.setText(strCommand1);
			mTextCommand2.setText(strCommand2);
			mTextCommand3.setText(strCommand3);
		}
        
        /**
         * Re-runs setContentView, which re-reads the width from the current orientation and
         * rebinds the views using the command strings already built.
         */
        public void onConfigurationChanged() {
        	setContentView(R.layout.custom_localvoice_dialog);
        }

        /**
         * Called only from onCreate, which a dialog runs once, so each string holds a single
         * joined list.
         */
        private void setCommandString() {
        	strCommand1 += getStringFromArray(mHelpPlayMusic, seperator);
        	strCommand2 += getStringFromArray(mHelpControlAction, seperator);
        	strCommand3 += getStringFromArray(mHelpMoveScreen, seperator);
        }
        
        @Override
        public void show() {
        	// super.show runs onCreate on the first show, so mTextMainTitle exists before it is
        	// passed to setListener.
        	super.show();
        	setListener(mTextMainTitle, true);   
        }

        @Override
    	public void dismiss() {
        	// After the dialog closes, the outer view is passed to setListener again.
        	super.dismiss();
        	setListener(mView, true);
        }
    }

}
