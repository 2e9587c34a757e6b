/*
 * Completes a picker screen in one of several ways, chosen by the picker mode in mPageInfo. When
 * the add command is pressed, it adds the picked items to an existing playlist or to favorites,
 * creates a playlist and then adds to it, or hands the selection to the secret box transfer
 * service. Playlist adds run AddToPlaylistTask on a new thread, and the task reports back through
 * onAddToPlaylistComplete, which sets the result code and either finishes the screen or keeps it
 * open. In make-and-add mode, closing the action mode or pressing back asks whether to save, and a
 * yes creates the playlist without adding any items.
 */
package com.almero.app.music.list.activity;

import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.list.DefListCommon.PickingSelectModeType;
import com.almero.app.music.list.db.DBInterfacePlaylist;
import com.almero.app.music.list.db.DBInterfacePlaylist.PlaylistInsertErrorType;
import com.almero.app.music.list.db.DBInterfacePlaylist.PlaylistMakeErrorType;
import com.almero.app.music.list.db.SelectManager.SelectInfo;
import com.almero.app.music.list.module.AddToPlaylistTask;
import com.almero.app.music.list.module.AddToPlaylistTask.OnAddPlaylistCompleteListener;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.secretbox.SecretBoxTransferService;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyDialogFragment;
import com.almero.app.music.view.SkyDialogFragment.OnDialogQuestionCallback;

import java.util.Collection;

public class TABPickerPlaylistActivity extends BaseTABPickerActivity implements OnAddPlaylistCompleteListener{
    
    /**
     * Answers the save question. Yes creates the named playlist in the target category, then
     * finishes with result 0 on success or 1 on failure. No finishes with result 1 and creates
     * nothing.
     */
    SkyDialogFragment.OnDialogQuestionCallback mPlaylistMakeQuestionListener = new OnDialogQuestionCallback() {

        @Override
        public void onDialogYesSelected(DialogInterface dialog, int dialog_id, Object tag) {
            
            DBInterfacePlaylist mPlaylist = new DBInterfacePlaylist(TABPickerPlaylistActivity.this);              
            PlaylistMakeErrorType error = mPlaylist.makePlaylist(mPageInfo.getTargetCategory(), mPageInfo.getTartgetPlaylistName());
            
            if(error.isSuccess()){
                ListUtil.showToast(TABPickerPlaylistActivity.this, R.string.picker_makeplaylist_success);
                TABPickerPlaylistActivity.this.setResult(0);
                TABPickerPlaylistActivity.this.finish();
            }else{
                ListUtil.showToast(TABPickerPlaylistActivity.this, R.string.picker_makeplaylist_error);
                TABPickerPlaylistActivity.this.setResult(1);
                TABPickerPlaylistActivity.this.finish();
            }
        }

        @Override
        public void onDialogNoSelected(DialogInterface dialog, int dialog_id, Object tag) {
            TABPickerPlaylistActivity.this.setResult(1);
            TABPickerPlaylistActivity.this.finish();
        }

    };
    
    @Override
    public void onClick(View v) {
        // Only the add command is handled, and other clicks are ignored.
        if(v.equals(mAddCommand)){
            
            MLog.i("OK Command:"+mPageInfo.getPickerMode());
            if(mPageInfo.getPickerMode().equals(PickingSelectModeType.ADD_PLAYLIST)){
                // The task gets this activity as its completion listener, so the outcome toast and
                // the finish happen in onAddToPlaylistComplete rather than here.
                AddToPlaylistTask mAddToPlaylistTask = 
                        new AddToPlaylistTask(this, getService(), null, mPageInfo, mPageInfo.getTargetCategory(), mPageInfo.getTartgetPlaylistID(), this);
                // A separate thread keeps the insert off the thread that delivered the click.
                new Thread(mAddToPlaylistTask, "Picker_AddToPlaylistID").start();
                
            }else if(mPageInfo.getPickerMode().equals(PickingSelectModeType.MAKE_AND_ADD_PLAYLIST)){
                
                // The playlist is created synchronously before the task starts, because the add
                // task needs the new playlist's ID from error.getPlaylistID().
                DBInterfacePlaylist mPlaylist = new DBInterfacePlaylist(this);
                PlaylistMakeErrorType error = mPlaylist.makePlaylist(mPageInfo.getTargetCategory(), mPageInfo.getTartgetPlaylistName());
                    
                if(error.isSuccess()){
                    AddToPlaylistTask mAddToPlaylistTask = 
                            new AddToPlaylistTask(getActivity(), getService(), null, mPageInfo, mPageInfo.getTargetCategory(), error.getPlaylistID(), this);
                    new Thread(mAddToPlaylistTask, "Picker_AddToPlaylistID").start();
                }else{
                    // If creation fails, nothing is added and the screen closes with result 1.
                    ListUtil.showToast(this, R.string.picker_makeplaylist_error);
                    setResult(1);
                    finish();
                }
            }else if(mPageInfo.getPickerMode().equals(PickingSelectModeType.SECRETBOX_IMPORT)){
                
                // Selected parents for the current category type are checked first. With none
                // selected, the screen stays open and shows a prompt instead of finishing.
                Collection<SelectInfo> selectedList=  mSelectManager.getSelectedParentList(mPageInfo.getCategoryType());
                if(selectedList.size() > 0)
                {
                    SecretBoxTransferService.requestTransferToSecretBox(getActivity(), mSelectManager.getSelectedParentList(mPageInfo.getCategoryType()));
                    setResult(0);
                    finish(); 
                }
                else
                {
                    ListUtil.showToast(this, R.string.popupNoneSelect);
                }
            }else if(mPageInfo.getPickerMode().equals(PickingSelectModeType.ADD_TO_FAVORITES)){
                
                // Favorites use the fixed favorites category instead of the page's target
                // category, while still passing the target playlist ID.
                AddToPlaylistTask mAddToPlaylistTask = 
                        new AddToPlaylistTask(this, getService(), null, mPageInfo, CategoryType.CATEGORY_FAVORITES, mPageInfo.getTartgetPlaylistID(), this);
                new Thread(mAddToPlaylistTask, "Picker_AddToFavorites").start();
            }
        }
    }

    /**
     * Turns the insert outcome into a toast and decides whether to close. Success and partial
     * duplication finish with 0, and an unknown error finishes with 1. All-duplicate and
     * nothing-to-add results leave the picker open without setting a result.
     */
    @Override
    public void onAddToPlaylistComplete(PlaylistInsertErrorType error) {
        
        if(mPageInfo.getPickerMode().equals(PickingSelectModeType.ADD_PLAYLIST) || 
                mPageInfo.getPickerMode().equals(PickingSelectModeType.ADD_TO_FAVORITES)){
            switch(error)
            {   
                case ERROR_NONE :
                    // The plural form is chosen by the inserted count. For example, with 3
                    // inserted items the quantity 3 selects the form, and String.format then fills
                    // the resource's placeholders with the playlist name and then 3.
                    String val = getResources().getQuantityString(R.plurals.addtocart_result_success, error.getInsertedCount());
                    String val2 = String.format(val, error.getPlaylistName(), error.getInsertedCount()  );
                    ListUtil.showToast(this, val2);
                    setResult(0);
                    finish();
                    break;
                    
                case ERROR_DUPLICATION : //부분 중복
                    val = getResources().getQuantityString(R.plurals.addtocart_result_success_duplication, error.getInsertedCount());
                    val2 = String.format(val, error.getPlaylistName(), error.getInsertedCount() ); 
                    ListUtil.showToast(this, val2);
                    setResult(0);
                    finish();
                    break; 
                    
                case ERROR_ALL_DUPLICATION ://전체 중복
                    ListUtil.showToast(this, R.string.addtocart_result_error_duplication);
                    break;
                    
                case ERROR_NONE_TO_ADD ://추가할 곡이 없는 경우 : 비디오 파일 등
                    ListUtil.showToast(this, R.string.addtocart_result_error_none_to_add);
                    break;
                case ERROR_UNKNOWN:
                    ListUtil.showToast(this, R.string.addtocart_result_error);
                    setResult(1);
                    finish();
                    break;
            }
        }else if(mPageInfo.getPickerMode().equals(PickingSelectModeType.MAKE_AND_ADD_PLAYLIST)){
            switch(error)
            {   
                // In make-and-add mode, a partial duplicate is treated like full success and shows
                // the make-playlist message rather than a count.
                case ERROR_NONE :
                case ERROR_DUPLICATION:
                    ListUtil.showToast(this, R.string.picker_makeplaylist_success);
                    setResult(0);
                    finish();
                    break;
                case ERROR_ALL_DUPLICATION ://전체 중복
                    ListUtil.showToast(this, R.string.addtocart_result_error_duplication);
                    break;
                case ERROR_NONE_TO_ADD ://추가할 곡이 없는 경우 : 비디오 파일 등
                    ListUtil.showToast(this, R.string.addtocart_result_error_none_to_add);
                    break;
                case ERROR_UNKNOWN:
                    ListUtil.showToast(this, R.string.addtocart_result_error);
                    setResult(1);
                    finish();
                    break;
            }
        }       
    }
    
    /**
     * In make-and-add mode, leaving the action mode asks whether to save instead of closing. Other
     * modes simply finish.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        if(mPageInfo.getPickerMode().equals(PickingSelectModeType.MAKE_AND_ADD_PLAYLIST)){
            mDialog = SkyDialogFragment.showAskPopupList(this, 
                    R.string.Save, 
                    R.string.popupQSavePlaylist, 
                    1, 
                    1, 
                    null, 
                    mPlaylistMakeQuestionListener
                    );
            
            // Posting defers startActionMode until after this destroy callback has returned, so
            // the action mode comes back behind the dialog.
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    startActionMode();
                }
            });  
        }else{
            finish();
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true for back in make-and-add mode consumes the event, so the default back
        // handling does not run.
        boolean ret = true;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            /**
             * Only ACTION_DOWN is handled so that KEYCODE_BACK is not processed twice
             * while the save confirm dialog is being displayed.
             */
            
            if(mPageInfo.getPickerMode().equals(PickingSelectModeType.MAKE_AND_ADD_PLAYLIST)){
                mDialog = SkyDialogFragment.showAskPopupList(this, 
                        R.string.Save, 
                        R.string.popupQSavePlaylist, 
                        1, 
                        1, 
                        null, 
                        mPlaylistMakeQuestionListener
                        );
            }else{
                ret = super.dispatchKeyEvent(event);
            }
        }else{
            // Every other key, and back in the other modes, goes to the default dispatch.
            ret = super.dispatchKeyEvent(event);
        }
        
        return ret;
    }

    /**
     * No bottom layer is supplied for this screen.
     */
    @Override
    public View getActivityBottomLayer() {
        return null;
    }

    /**
     * Scroll-driven show and hide requests are ignored here.
     */
    @Override
    public void onShowHideComponentByFragmentScroll(boolean isShow) {
        
    }
}
