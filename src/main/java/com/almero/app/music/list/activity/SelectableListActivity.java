/*
 * Base activity that hands action mode callbacks and selection menu updates to an ActionModeHelper
 * created in onCreate. Starting action mode needs a current fragment from the subclass, so until
 * one exists SelectableHandler retries every 100 ms, then starts unless the activity is finishing.
 * onDestroy drops pending retries and clears the handler.
 */
package com.almero.app.music.list.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.list.component.ActionModeHelper;
import com.almero.app.music.list.component.ActionModeSelectCountMenu;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

public  abstract class SelectableListActivity extends BaseListActivity
	implements ISelectableActivity, ActionMode.Callback{

	protected ActionModeHelper mActionModeHelper;
    /**
     * Private handler used only for action mode start retries, apart from the subclasses'
     * mHandler.
     */
    private SelectableHandler mSelectListHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelectListHandler = new SelectableHandler();
		mActionModeHelper = new ActionModeHelper(this, mPageInfo);
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending message, so no retry runs once the field is cleared
		// below.
		mSelectListHandler.removeCallbacksAndMessages(null);
		mSelectListHandler = null;
		super.onDestroy();
	}
	
	@Override
    public void setEditMode(DefListCommon.ListModeType state) {
        mPageInfo.setEditMode(state);
    }
	
	
	@Override	
	public void stopActionMode(){	
		mActionModeHelper.stopActionMode();
	}
    

	@Override
	public void startActionMode(){
		// Until the subclass reports a current fragment, the start is deferred to
		// SelectableHandler.
		if(getCurrentFragment() == null) {
			// Fragment 가 아직 등록되지 않았으면 100ms 후 다시 시도
            Message msg = mSelectListHandler.obtainMessage(SelectableHandler.EVENT_START_ACTIONMODE);
            mSelectListHandler.sendMessageDelayed(msg, 100);
		}else {
			mActionModeHelper.startActionMode(this, getActionModeCommandView());
		}
	}
	
	@Override
	public ActionMode getActionMode(){
	    // Null while the helper is not created yet.
	    return (mActionModeHelper !=null) ? mActionModeHelper.getActionMode() : null;
	}

	public View getActionModeCommandView(){
		return findViewById(R.id.actiomode_command_layer);
	}

	@Override
	public ActionModeSelectCountMenu getSelectionMenuManager(){
		return mActionModeHelper.getSelectionMenuManager();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item){
		return mActionModeHelper.onActionItemClicked(mode, item);
	}


	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return mActionModeHelper.onCreateActionMode(mode, menu);
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mActionModeHelper.onDestroyActionMode(mode);

		// These two activities rebuild their options menu once action mode ends;
		// NavigationListActivity restores its action bar before calling here.
		if( this instanceof SubListActivity || this instanceof NavigationListActivity){
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return mActionModeHelper.onPrepareActionMode(mode, menu);
	}

	@Override
	public boolean updateSelectionMenu(DefListCommon.CategoryType category, int nCount, int nActionbarMenuFlag) {
		return mActionModeHelper.updateSelectionMenu(category, nCount, nActionbarMenuFlag);
	}
	
	/*****************internal class******************************/
    class SelectableHandler extends Handler{
        /**
         * NavigationHandler offsets its own message codes from this base.
         */
        public static final int EVENT_BASE = 0;
        public static final int EVENT_START_ACTIONMODE = EVENT_BASE+1;
        
        
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            MLog.w("SelectableHandler handleMessage:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
            switch(msg.what){
            
            case EVENT_START_ACTIONMODE:
                // Keeps retrying every 100 ms; once a fragment exists, startActionMode checks
                // again and hands off to the helper, but never for an activity that is finishing.
                if(getCurrentFragment() == null) {
                    Message nmsg = mSelectListHandler.obtainMessage(EVENT_START_ACTIONMODE);
                    mSelectListHandler.sendMessageDelayed(nmsg, 100);
                }else {
                    if( !isFinishing())
                        startActionMode();
                }
                break;
                
            }
        }
    }
}
