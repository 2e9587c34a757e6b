/*
 * Abstract list fragment base that adds multi-selection to absBaseFragment. It gets a
 * SelectManager for the page's selection type and runs an action mode through the host
 * ISelectableActivity. Selection menu commands (play, add to, delete, share, rename, ringtone,
 * properties, upload) go to helper modules, which report back through onSelectMenuResult; that
 * method usually clears the selection and ends the action mode. Selection changes are debounced by
 * updateChecked: it posts one UpdateChecked, which redraws and counts on a worker thread, then
 * refreshes the menu. Lifecycle hooks drop stale selections, and an NFC Beam callback is
 * registered while a non-picker action mode exists.
 */
package com.almero.app.music.list.fragment;

import com.almero.app.music.list.DefListCommon;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.activity.ISelectableActivity;
import com.almero.app.music.list.activity.SubListActivity;
import com.almero.app.music.list.adapter.IAdapterCommon.AdapterType;
import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.list.component.AddToCartDialog;
import com.almero.app.music.list.component.ContextServiceWrapper;
import com.almero.app.music.list.component.DataNetworkWarningDialog;
import com.almero.app.music.list.component.DeleteConfirmDialog;
import com.almero.app.music.list.component.DetailedListHeaderBar;
import com.almero.app.music.list.component.ListDragTouchIntercepter;
import com.almero.app.music.list.component.ListDragTouchIntercepter.DragTouchListener;
import com.almero.app.music.list.component.view.ArrangeListView;
import com.almero.app.music.list.component.view.ScrollLockViewPager;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.db.SelectCallbackParam;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.db.SelectManager.AsyncSelectDoneListener;
import com.almero.app.music.list.db.SelectManager.CheckDrmListListener;
import com.almero.app.music.list.db.SelectManager.ContentSelectInfo;
import com.almero.app.music.list.db.SelectManager.ContentsSelectCountInfo;
import com.almero.app.music.list.db.SelectManager.GroupSelectInfo;
import com.almero.app.music.list.db.SelectManager.SelectInfo;
import com.almero.app.music.list.listener.IForceFinishListCallback;
import com.almero.app.music.list.listener.ISelectMenuCallback;
import com.almero.app.music.list.module.DeleteContents;
import com.almero.app.music.list.module.MakePlaylist;
import com.almero.app.music.list.module.PlayInterface;
import com.almero.app.music.list.module.PlayInterface.PlayCompleteListener;
import com.almero.app.music.list.module.PlayInterface.PlayInfo;
import com.almero.app.music.list.module.PlayInterface.PlayerCallerType;
import com.almero.app.music.list.module.ShareContents;
import com.almero.app.music.list.module.ShareUBoxContents;
import com.almero.app.music.list.module.ShareUTubeVideo;
import com.almero.app.music.list.utility.LaunchActivity;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.list.DefListCommon.ListModeType;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class absSelectableBaseFragment extends absBaseFragment implements IFragmentSelectable, ISelectMenuCallback, AsyncSelectDoneListener, DragTouchListener, IForceFinishListCallback
{
    /**
     * Obtained in onCreate and null before that; startActionMode(boolean) checks for null, but
     * most other paths assume onCreate has already run.
     */
    SelectManager mSelectManager = null;
    /**
     * Set only when the host implements ISelectableActivity. Several paths (onCreateActionMode,
     * onDestroyActionMode, onMTPFileModified, the menu updates) call it without a null check, so
     * the host must implement the interface.
     */
    protected ISelectableActivity mISelectableActivity;
    boolean mNowplayingSelectableLaunchActivity = false;
    /**
     * Kept after the dialog is shown so onStart and onUserPresent can bring the soft keyboard back
     * for its edit box.
     */
    MakePlaylist mMakePlaylist;
    /**
     * Held so onUserPresent can forward the unlock event to an open add-to dialog.
     */
    AddToCartDialog mAddToCart;
    
    /**
     * True between onCreateActionMode and onDestroyActionMode, in both picker and non-picker
     * modes.
     */
    boolean mActionModeCreated = false;
    
    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        
        // A host without the interface only produces error logs here; the fragment keeps running
        // with a null mISelectableActivity.
        if( activity instanceof ISelectableActivity ) 
        {
            mISelectableActivity = (ISelectableActivity)activity;
        } 
        else 
        {
            MLog.e( "This activity is not implements ISelectableActivity !" );
            MLog.e( "This activity is not implements ISelectableActivity !" );
            MLog.e( "This activity is not implements ISelectableActivity !" );
            MLog.e( "This activity is not implements ISelectableActivity !" );
            MLog.e( "This activity is not implements ISelectableActivity !" );
            MLog.e( "This activity is not implements ISelectableActivity !" );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // mPageInfo must already be set by the base class at this point, because its
        // selection-manager type picks the instance.
        mSelectManager = SelectManager.getInstance(getActivity(), mPageInfo.getSelectionManagerType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }        

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        
        // clearSelection is false, so whatever the manager already holds stays selected when the
        // page opens straight into SELECTABLE mode.
        if ( mPageInfo.isEditMode(ListModeType.SELECTABLE))
        {
            startActionMode(false);
        }
        // Picker pages never create an action mode here; they only get drag-to-select touch
        // handling.
        if ( mPageInfo.isEditMode(ListModeType.SELECTABLE_PICKER))
            setDragTouchInterceptor(true);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    };
    
    @Override
    public void onStart() 
    {
        super.onStart();
        
        // After an activity restart the soft keyboard for an open playlist dialog is shown again.
        if( mActivityWillRestarting && mMakePlaylist != null && mMakePlaylist.getDialog() != null )
        {
            ListUtil.showInputMethodForEditBox( getActivity(), mMakePlaylist.getDialog() );
        }
         
        // Checks whether the current selection still points at files on disk. Categories for which
        // isUBoxCategory is true are skipped entirely.
        if (mPageInfo.isSelectable() && ! mPageInfo.getCategoryType().isUBoxCategory())
        {
            Collection<SelectInfo> list = mSelectManager.getSelectedAllChildList(mPageInfo.getCategoryType());
            boolean mChanged = false;
            
            if (list != null)
            { 
                for (SelectInfo info : list)
                {
                    if (info != null)
                    {
                        // The cast assumes every entry in the child list is a ContentSelectInfo;
                        // any other SelectInfo subtype would throw ClassCastException here.
                        ContentSelectInfo cntsInfo = (ContentSelectInfo) info;
                        if (cntsInfo.mCntInfo != null && cntsInfo.mCntInfo.szData != null)
                        {
                            File file = new File(cntsInfo.mCntInfo.szData);
                            
                            if (file.exists() == false)
                            {
                                mChanged = true;
                                // One missing file is enough to treat the whole selection as
                                // stale, so the scan stops at the first one.
                                break;
                            }
                        }
                    }
                }
            }
            
            if ( mChanged && mPageInfo.isSelectable())
            {
                // A picker page finishes its activity, but only when this fragment is the current
                // one and the activity is not already finishing. A SELECTABLE page shows a toast
                // and leaves the action mode instead.
                if (mPageInfo.isEditMode(ListModeType.SELECTABLE_PICKER))
                {
                    if (getActivity() != null && !getActivity().isFinishing())
                    {
                        if (mIActivity.isCurrentFragment(this)) 
                        {
                            MLog.e("Category:" + mPageInfo.getCategoryType() + " isSelectable:" + mPageInfo.getEditMode());
                            getActivity().finish();
                        }
                    }
                }
                else
                {
                    ListUtil.showToast(getActivity(), R.string.list_popup_selection_changed_by_other_apps);
                    stopActionMode();
                }
            }
        }            
    }

    @Override
    public void onResume() 
    {
        super.onResume();
     }

    @Override
    public void onPause() 
    {
        super.onPause();
    }

    @Override
    public void onStop() 
    {
        // The Beam callback is dropped only when the fragment is being removed, not on an ordinary
        // stop, so it survives going to the background.
        if( this.isRemoving() )
        {
            clearSmartBeamCallback();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() 
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
    }

    @Override
    public void onDetach() 
    {
        super.onDetach();
    }
    
    @Override
    public void onUserPresent()
    {
        super.onUserPresent();
        
        // Runs after the device is unlocked: the keyboard is restored for an open playlist dialog
        // and the event is passed to an open add-to dialog.
        if( mMakePlaylist != null && mMakePlaylist.getDialog() != null )
        {
            ListUtil.showInputMethodForEditBox( getActivity(), mMakePlaylist.getDialog() );
        }
        
        if( mAddToCart != null )
        {
            mAddToCart.onUserPresent();
        }
    }
    
    @Override
    public void onMTPFileModified() 
    {
        super.onMTPFileModified();
        
        // In SELECTABLE mode the host's action mode is ended directly rather than through
        // stopActionMode, so no null check applies. The busy toast appears only while MTP is
        // connected.
        if (mPageInfo.isEditMode(ListModeType.SELECTABLE))
        {
            if (ListUtil.isMtpConnected(getActivity()))
                ListUtil.showToast(getActivity(), R.string.popupBusyMTP);
            
			mISelectableActivity.stopActionMode();
        }
        else if (mPageInfo.isEditMode(ListModeType.SELECTABLE_PICKER) )
        {
        	// In picker mode the toast is limited to the current fragment, but the activity is
        	// finished even when MTP is not connected or another page is current.
        	if (ListUtil.isMtpConnected(getActivity()) && isCurrentFragment()) 
                ListUtil.showToast(getActivity(), R.string.popupBusyMTP);
        	
			getActivity().finish();
        }
    }
    
    /**
     * The mask test passes when mask has any bit of 0x2040 set. The handling that follows mirrors
     * the missing-file branch of onStart.
     */
    @Override
    public void onForceFinish(int mask, Intent intent) 
    {
        // The selection became stale: close the picker or leave the action mode.
        if ((mask & 0x2040) > 0 && mPageInfo.isSelectable())
        {
			if (mPageInfo.isEditMode(ListModeType.SELECTABLE_PICKER))
            {
                if (getActivity() != null && !getActivity().isFinishing()) 
                {
                    if (mIActivity.isCurrentFragment(this)) 
                    {
                       MLog.e("Category:" + mPageInfo.getCategoryType() + " isSelectable:" + mPageInfo.getEditMode());
                       getActivity().finish();
                    }
                }
            }
            else
            {
            	ListUtil.showToast(getActivity(), R.string.list_popup_selection_changed_by_other_apps);
				stopActionMode();
            }
        }
    }
    
    @Override
    public void onClearSelection() 
    {
        // clear() without a category empties every category in the manager, unlike
        // onPageUnSelected, which clears only this page's category.
        mSelectManager.clear();
        updateChecked();
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        
        if ( mPageInfo.isEditMode(ListModeType.SELECTABLE_PICKER))
        {
            // forceUpdate skips the isCurrentFragment test, so this page's counts reach the menu
            // even if the host does not yet report it as current.
            updateSelectionMenu(true);
        }
    }

    @Override
    public void onPageUnSelected() {
        super.onPageUnSelected();
        
        if (mPageInfo.isEditMode(ListModeType.SELECTABLE_PICKER))
        {
            // Leaving a picker page drops only this page's category, so selections made on other
            // pages are kept.
            mSelectManager.clear(mPageInfo.getCategoryType());
            updateChecked();
        }
        
        if( mPageInfo.isEditMode(ListModeType.SELECTABLE))
        {
            // onDestroyActionMode is also called directly with the host's current action mode.
            // This resets this page's edit mode, selection, Beam callback and touch handling
            // without waiting for the action mode callback.
            stopActionMode();
            
            onDestroyActionMode( mISelectableActivity.getActionMode());
        }
    };    

    @Override
    public void onQueryComplete(Cursor cursor) 
    {
        super.onQueryComplete(cursor);
        
        if( mRestoreParam != null && mPageInfo.isSelectable() ) 
        {
            // The restore step is armed only once query data has arrived, so a pending restore
            // never runs against an empty cursor.
            mRestoreParam.mReadyToRestore = true;
        }        

        if( mPageInfo.isSelectable() )
        {
            updateSelectionMenu();
        }
    }
    
    /**
     * Set when selection mode is entered from the options menu and cleared by the first selection
     * in onSelectChanged. While it is true, a zero selected count does not end the action mode, so
     * the bar can open with nothing checked.
     */
    boolean mFirstModeChangeForSelectMenu;
    
    @Override
    public boolean processOptionsMenu(MenuItem item) 
    {
        boolean itemSelected = true;
        switch(item.getItemId())
        {
        case 1: // enter selection mode
        	mFirstModeChangeForSelectMenu = true;
            startActionMode(true);
            break;

        case 32: // new playlist
            mMakePlaylist = new MakePlaylist(this, mPageInfo, null);
            mMakePlaylist.makePlaylistDialog();
            break;

        // A progress dialog is shown, then selectall runs 100 ms later on mListHandler. If the
        // fragment is detaching when the manager reports completion, neither the redraw nor the
        // dismissal happens here.
        case R.id.action_select_all:
            if( mPageInfo.isSelectable() )
            {
                mDialogProgress = SkyDialogFragment.showLoadingPopupList(getActivity(), R.string.progressTitleSelectAll, R.string.progressSelectingAll, false);
                
                mListHandler.postDelayed(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
	                    // The adapter's current cursor and mCursorLock are handed over, so
	                    // selection works on the same rows the list displays.
	                    mSelectManager.selectall(mPageInfo,
	                            mIAdapter.cmGetCursor(),
	                            mCursorLock,
	                            new AsyncSelectDoneListener() 
	                    {
	                        @Override
	                        public void onSelectDone() 
	                        {
                                if (mFragmentDetaching == false)
                                {
		                            updateChecked();
		                            mDialogProgress.dismissAllowingStateLoss();
                                }
	                        }
	                    });
                    }
                }, 100);
            }
            break;

        case R.id.action_unselect_all:
            // Clears every category, not only this page's one, and then schedules the debounced
            // redraw.
            mSelectManager.clear();
            updateChecked();
            break;

        default:
            // Any id not handled here goes to the base class, and its result is returned.
            itemSelected = super.processOptionsMenu(item);
            break;
        }
        return itemSelected;
    }
    
    @Override
    public void onDragMultiSelectModeStart()
    {
        // Only the current picker page locks pager swiping while a drag selection runs;
        // onDragMultiSelectModeFinish must unlock it or the pager stays locked.
        if (this.isCurrentFragment())
        {
            if (mPageInfo.getEditMode() == ListModeType.SELECTABLE_PICKER)
            {
                MLog.i("VMusicDragMultiSelect", "onDragMultiSelectModeStart");
                ScrollLockViewPager pager = (ScrollLockViewPager)getActivity().findViewById(R.id.music_pager);
                if( pager != null )
                    pager.setScrollLock();
            }
        }
    }
    
    @Override
    public void onDragMultiSelectModeFinish()
    {
        if (this.isCurrentFragment())
        {
            if (mPageInfo.getEditMode() == ListModeType.SELECTABLE_PICKER)
            {
                MLog.i("VMusicDragMultiSelect", "onDragMultiSelectModeFinish");
                ScrollLockViewPager pager = (ScrollLockViewPager)getActivity().findViewById(R.id.music_pager);
                if( pager != null )
                    pager.setScrollUnLock();
            }
        }
    }    
    
    public void setDragTouchInterceptor(boolean set)
    {
        // Touch interception is changed only on models with drag multi-select. Passing true
        // installs a ListDragTouchIntercepter on a ListView. The else branch reduces to not set
        // and a non-null list, which removes any touch listener. For example, set true on a
        // GridView matches neither branch, so the grid keeps its current listener.
        AbsListView absListview = getListView();

        if( ModelInfo.isDragMultiSelect() )
        {
            if (set && absListview != null && absListview instanceof ListView)
            {
                ListDragTouchIntercepter listDragIntercepter = new ListDragTouchIntercepter(getActivity(),
                        absListview,
                        getIAdapter(), this);
                
                // Only picker pages register for drag start and finish, which is what locks and
                // unlocks the pager.
                if (mPageInfo.getEditMode() == ListModeType.SELECTABLE_PICKER )
                    listDragIntercepter.setOnDragMultiSelectModeListener(this);
                
                absListview.setOnTouchListener(listDragIntercepter);
            }
            else if ((set == false || absListview == null || !(absListview instanceof GridView)) && ! set && absListview != null)
            {
                absListview.setOnTouchListener(null);
            }
        }
        
        ChildListViewManager childLayer = getChildListManager();
        
        
        // An expanded child list gets the same setting, so both list layers behave alike.
        if (childLayer != null && childLayer.isExpanded())
        {
            childLayer.setDragTouchIntercepter(set);
        }
    }

    public void setSmartBeamCallback()
    {
        if (getActivity() != null)
        {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
            // getDefaultAdapter returns null on devices without NFC, in which case nothing is
            // registered.
            if (nfcAdapter != null) 
            {
                nfcAdapter.setBeamPushUrisCallback(mSmartBeamCallback, getActivity());
            }
        }
    }
    
    public void clearSmartBeamCallback()
    {
        if (getActivity() != null)
        {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
            if (nfcAdapter != null) 
            {
                nfcAdapter.setBeamPushUrisCallback(null, getActivity());
            }
        }
    }
    
    @Override
    public void onSelectDone() 
    {
        // The done callback of asynchronous selects is routed into onSelectChanged as a positive
        // selection, which also clears mFirstModeChangeForSelectMenu.
        onSelectChanged(true, null);
    }
    
    @Override
    public void startActionMode( View view, boolean clearSelection)
    {
        // The tapped view must carry a SelectCallbackParam under this tag. The result of
        // startActionMode(boolean) is always true, so the select below always runs and a missing
        // tag would cause a NullPointerException.
        SelectCallbackParam param = (SelectCallbackParam)view.getTag(R.id.tag_id_adapter_select_id);
        MLog.d("StartActionMode");

        boolean started = startActionMode(clearSelection); 
        if( started )
        {
            // Both branches select the tapped row with this fragment as done listener. On drag
            // models the redraw is also scheduled right away, not only after the manager reports
            // completion.
            if( ModelInfo.isDragMultiSelect() )
            {
                MLog.d("StartActionMode:Check First");
                mSelectManager.select(
                        param.mCategory,
                        param.mCursor,
                        param.mPosition,
                        mCursorLock,
                        this);
                
                updateChecked();
            }
            else
            {
                mSelectManager.select(
                        param.mCategory,
                        param.mCursor,
                        param.mPosition,
                        mCursorLock,
                        this);
            }
        }
    }
    
    @Override
    public boolean startActionMode(boolean clearSelection)
    {
        MLog.d("StartActionMode clearSelection:"+clearSelection);
        // clearSelection empties every category before the host starts its action mode.
        if( clearSelection && mSelectManager != null ) 
        {
            mSelectManager.clear();
        }

        if ( mISelectableActivity != null )
        {
            mISelectableActivity.startActionMode();
        }
            
        // Returns true whether or not a host is attached, so callers cannot tell if an action mode
        // was requested.
        return true;
    }
    
    @Override
    public void stopActionMode() 
    {
        MLog.d("stopActionMode");
        // Unlike some direct calls elsewhere, this wrapper is null-checked, so it does nothing
        // when no ISelectableActivity is attached.
        if( mISelectableActivity != null)
        {
            mISelectableActivity.stopActionMode();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) 
    {
        MLog.d("onCreateActionMode ["+mPageInfo.getCategoryType()+"]");
        // A picker page only refreshes its menu. Otherwise SELECTABLE is set on the host, the page
        // and an expanded child page, then Beam, the redraw, the hint layer and drag touch are
        // enabled, and index bar highlighting is cleared.
        if( mPageInfo.isEditMode(ListModeType.SELECTABLE_PICKER) )
            updateSelectionMenu();
        else
        {
			mISelectableActivity.setEditMode(ListModeType.SELECTABLE);
			mPageInfo.setEditMode(ListModeType.SELECTABLE);
            ChildListViewManager childLayer = getChildListManager();
            
            if (childLayer != null && childLayer.isExpanded())
            {
                childLayer.getSubPageInfo().setEditMode(ListModeType.SELECTABLE);
            }
            
            setSmartBeamCallback();
            updateChecked();
            updateHintLayer(getView());
            setDragTouchInterceptor(true);

            Indexbar indexbar = mIAdapter.cmGetIndexBar();
            
            if (indexbar != null)
            indexbar.clearPosition();

            // The cast assumes pages with a rearrange adapter use an ArrangeListView; the action
            // mode sets its active mode to 2 and destruction resets it to 0.
            if( mPageInfo.getAdapterType() == AdapterType.REARRANGE_ADAPTER )
                ((ArrangeListView)getListView()).setActiveMode(2);
        }

        mActionModeCreated = true;
        
        // When flag 1 is not set and a restore is pending, it is armed with an extra 100 ms delay.
        if ( !mFlag.check(1) && mRestoreParam != null )
        {
            mRestoreParam.mReadyToRestore = true;
            mRestoreParam.mAdditionalDelay=100;
        }
        
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
    {
        // Returning false tells the framework the action mode menu was not changed during prepare.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) 
    {
        MLog.d("onDestroyActionMode ["+mPageInfo.getCategoryType()+"]");
        
        // Undoes onCreateActionMode for non-picker pages: edit mode goes back to NORMAL
        // everywhere, Beam is cleared and every category's selection is emptied.
        if( mPageInfo.isEditMode(ListModeType.SELECTABLE_PICKER) == false )
        {
			mISelectableActivity.setEditMode(ListModeType.NORMAL);
			mPageInfo.setEditMode(ListModeType.NORMAL);
	        ChildListViewManager childLayer = getChildListManager();
	        
	        if (childLayer != null && childLayer.isExpanded())
	        {
	            childLayer.getSubPageInfo().setEditMode(ListModeType.NORMAL);
	        }
	        
	        clearSmartBeamCallback();
	        mSelectManager.clear();
	        updateChecked();
	        updateHintLayer(getView());
            setDragTouchInterceptor(false);
			
            Indexbar indexbar = mIAdapter.cmGetIndexBar();
            
            if (indexbar != null)
            indexbar.clearPosition();
            
            if( mPageInfo.getAdapterType() == AdapterType.REARRANGE_ADAPTER )
                ((ArrangeListView)getListView()).setActiveMode(0);
        }
        // Reset in picker mode too, even though picker pages skip the teardown above.
        mActionModeCreated = false;
    }

    @Override
    public boolean updateSelectionMenu()
    {
        return updateSelectionMenu(false);
    }
    
    public boolean updateSelectionMenu(boolean forceUpdate)
    {
        // Counts here are computed on the calling thread. UpdateChecked reaches the same decision
        // through CalcSelectInfo on a worker thread and the three-argument overload.
        if( mIActivity.isCurrentFragment(this) || forceUpdate )
        {
            ContentsSelectCountInfo contentSelectCountInfo = mSelectManager.getAllCount(mPageInfo.getCategoryType());
            
            int selectState = mSelectManager.getCheckState(mPageInfo.getCategoryType(), mIAdapter.cmGetItemCount(), contentSelectCountInfo);
            MLog.i("updateSelectionMenu c:" + mPageInfo.getCategoryType() + " mIAdapter.cmGetItemCount():" + mIAdapter.cmGetItemCount() +" contentSelectCountInfo:" + contentSelectCountInfo + " selectState:" + selectState + " mFirstModeChangeForSelectMenu:" + mFirstModeChangeForSelectMenu);
            
            // Example: the user unchecks the last item after an earlier selection. The count is 0
            // and the flag is already false, so the action mode ends and false is returned. Picker
            // pages never end here and always pass their counts to the host.
            if (mPageInfo.isEditMode(ListModeType.SELECTABLE))
            {
	            if( contentSelectCountInfo.mAllSelectedCount == 0 && mFirstModeChangeForSelectMenu == false )
	            {
	            	stopActionMode();
                return false;
	            }
            }
            
            mISelectableActivity.updateSelectionMenu(mPageInfo.getCategoryType(), contentSelectCountInfo.mAllSelectedCount, selectState);
        }
        return true;
    }
    
    public boolean updateSelectionMenu(int selectedCount, int selectState, boolean forceUpdate)
    {
        // Same decision as above, using counts already computed by CalcSelectInfo. Without
        // forceUpdate, only the current fragment updates the host's menu.
        if( mIActivity.isCurrentFragment(this) || forceUpdate )
        {
            MLog.i("updateSelectionMenu c:" + mPageInfo.getCategoryType() + " mIAdapter.cmGetItemCount():" + mIAdapter.cmGetItemCount() + " selectedCount:" + selectedCount + " selectState:" + selectState + " mFirstModeChangeForSelectMenu:" + mFirstModeChangeForSelectMenu);
            
            if (mPageInfo.isEditMode(ListModeType.SELECTABLE))
            {
	            if( selectedCount == 0 && mFirstModeChangeForSelectMenu == false  )
	            {
	            	stopActionMode();
                return false;
            }
            }
            mISelectableActivity.updateSelectionMenu(mPageInfo.getCategoryType(), selectedCount, selectState);
        }
        return true;
    }
    
    @Override
    public void onSelectChanged(boolean isSelected, SelectCallbackParam param) 
    {
        MLog.i("onSelectChanged: is " + (isSelected?"selected":"unselected"));

        updateChecked();

        // In landscape an expanded child list's header is also redrawn, so its contents match the
        // new selection.
        if( isLandscape() )
        {
            ChildListViewManager childLayer = getChildListManager();
            
            if (childLayer != null && childLayer.isExpanded())
            {
                childLayer.invalidateHeader();
            }
        }

        if(isSelected) 
        {
            // After the first real selection, reaching zero selected items ends the action mode
            // through updateSelectionMenu.
            mFirstModeChangeForSelectMenu = false;
        }
    }

    protected void updateChecked() 
    {
        // Removing before reposting debounces the redraw: several selection changes within 100 ms
        // collapse into one UpdateChecked run.
        mListHandler.removeCallbacks( mUpdateChecked );
        mListHandler.postDelayed( mUpdateChecked, 100 );
    }

    /**
     * One shared instance is needed so removeCallbacks can find and cancel the pending post.
     */
    UpdateChecked mUpdateChecked = new UpdateChecked();
    
    public class UpdateChecked implements Runnable
    {
        @Override
        public void run()
        {
            // While flag 1 is set the run is pushed back in 100 ms steps, and no redraw or count
            // happens until the flag clears.
            if( mFlag.check(1) )
            {
                mListHandler.postDelayed( mUpdateChecked, 100 );
            }
            else
            {
                // The list is redrawn on the handler's thread first, and the selection counts are
                // then computed on a new thread.
                invalidateFragment(false);
                
                new Thread( new CalcSelectInfo(new CalcSelectInfoCallback()
                {
                    @Override
                    public void onCalcSelectInfoComplete(int selectedCount, int selectState)
                    {
                        // Results that arrive while the activity is not visible are dropped, so
                        // the menu is not updated in the background.
                        if (mActivityVisible)
                        {
                            updateSelectionMenu(selectedCount, selectState, false);
                        }
                    }
                })).start();
            }
        }
    }
    
    public interface CalcSelectInfoCallback
    {
        void onCalcSelectInfoComplete(int selectedCount, int selectState);
    }
    
    /**
     * Computes the selected count and check state off the handler thread. The result is posted
     * back through mListHandler, so the callback runs where the UI work happens. The fields only
     * carry the values into the posted runnable.
     */
    public class CalcSelectInfo implements Runnable
    {
        CalcSelectInfoCallback mListener;
        
        ContentsSelectCountInfo mContentSelectCountInfo;
        int mSelectState;
        
        public CalcSelectInfo(CalcSelectInfoCallback listener)
        {
            mListener = listener;
        }
        
        @Override
        public void run()
        {
            mContentSelectCountInfo = mSelectManager.getAllCount(mPageInfo.getCategoryType());
            
            // getCheckState compares the selection with the adapter's item count, read here from
            // the worker thread.
            mSelectState = mSelectManager.getCheckState(mPageInfo.getCategoryType(), mIAdapter.cmGetItemCount(), mContentSelectCountInfo);
            mListHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mListener.onCalcSelectInfoComplete(mContentSelectCountInfo.mAllSelectedCount, mSelectState);
                }
            });
        }
    }

    @Override
    public void onSelectMenuResult(int menuID, boolean isSuccess, Object obj)
    {
        MLog.i("onSelectMenuResult menu:" + menuID + " is " + isSuccess);
        
        // Most successful results clear every selection and end the action mode; some branches
        // also do that on failure.
        switch(menuID)
        {
        case 1: // play
            mSelectManager.clear();
            stopActionMode();
            break;

        case 2: // add to
            if(isSuccess) 
            {
                // On success obj must be a Long group id, or the unboxing cast fails. The value -6
                // on a playlist page triggers queryList(1) before the selection is cleared.
                long groupID = (Long)obj;
                if(groupID == -6L && mPageInfo.isCategory(CategoryType.CATEGORY_PLAYLIST)) 
                {
                    queryList(1);
                }

                mSelectManager.clear();                                
                stopActionMode();
            }
            break;

        case 64: // share
            if(isSuccess) 
            {
                Intent shareIntent = (Intent)obj;
                
                // resolveActivity is checked first because startActivity throws
                // ActivityNotFoundException when no app handles the intent.
                if (getActivity().getPackageManager().resolveActivity(shareIntent, 0) != null)
                {
                    getActivity().startActivity(Intent.createChooser(shareIntent, getString(R.string.QMenuShare)));
                } 
                else 
                {
                    ListUtil.showToast(getActivity(), R.string.popupNoAppToExcute);
                }
            } 
            else 
            {
                ListUtil.showToast(getActivity(), R.string.popupNoneShare);
            }
            
            mSelectManager.clear();
            stopActionMode();
            break;

        case 4: // delete
            // After a delete the selection is cleared first. Rearrange pages then re-query with
            // queryList(3), and a visible sublist header is refreshed.
            mSelectManager.clear();
            stopActionMode();
            
            if( getActivity() != null )
            {
                if( mPageInfo.getAdapterType().equals(AdapterType.REARRANGE_ADAPTER ) )
                {
                    queryList(3);
                }
                
                // Refresh the sub list header after the list has changed
				if (mPageInfo.getCategoryType().isSublistHeaderVisible())
	            {
					if (getActivity() instanceof SubListActivity)
					{
						DetailedListHeaderBar header = ((SubListActivity)getActivity()).getHeader();
						
						if (header != null)
							header.update();
					}
	            }
                
                MLog.i("After Delete or MovetoSecretBox, current item is " + (mIAdapter == null ? 0 : mIAdapter.cmGetItemCount()));
            	
                // Categories that must not show an empty group close the activity once the adapter
                // has no rows left.
                if( mPageInfo.getCategoryType().isNoneEmptyGroupChild() && mIAdapter.cmGetItemCount() <= 0 ) 
                {
                    getActivity().finish();
                }
            }
            break;

        case 32:
            if( isSuccess )
            {
                mSelectManager.clear();
                stopActionMode();
            }
            break;

        case 256:
            // On success the selection is cleared and the action mode ends. On failure the
            // selection stays and only the no-app toast is shown.
            if( isSuccess ) 
            {
                mSelectManager.clear();
                stopActionMode();
                break;
            }
            ListUtil.showToast(getActivity(), R.string.popupNoAppToExcute);
            break;

        case 4096: // upload to UBox
            if(isSuccess)
            {
                Intent sendIntent = (Intent)obj;

                // Same resolve check as the share branch, using the upload chooser title instead.
                if (getActivity().getPackageManager().resolveActivity(sendIntent, 0) != null)
                {
                    getActivity().startActivity(Intent.createChooser(sendIntent, getString(R.string.selectmenu_ubox_upload)));
                } 
                else 
                {
                    ListUtil.showToast(getActivity(), R.string.popupNoAppToExcute);
                }
            } 
            else 
            {
                ListUtil.showToast(getActivity(), R.string.popupNoneShare);
            }
            
            mSelectManager.clear();
            stopActionMode();
            break;
            
        case 1024:
            mSelectManager.clear();
            stopActionMode();
            break;

        default:
            break;
        }
    }
    
    /**
     * Returns the entry at position pos in the iteration order of this category's selected
     * children. It returns null when the category has no audio id or pos is past the end. Position
     * 0 is how single-item commands pick their target.
     */
    public SelectManager.ContentSelectInfo getContentSelectInfo(int pos)
    {
        if (mPageInfo.getCategoryType().isHasAudioID())
        {
            int index = 0;
            Collection<SelectInfo> selectedList = mSelectManager.getSelectedAllChildList(mPageInfo.getCategoryType());
            
            for( SelectInfo info : selectedList )
            {
                // The cast assumes every selected child is a ContentSelectInfo.
                SelectManager.ContentSelectInfo contentInfo 
                = (ContentSelectInfo)info;

                if( pos == index )
                {
                    return contentInfo;
                }
                index++;
            }
        }
        return null;
    }
    
    @Override
    public boolean processSelectMenu( int menuID, MenuItem item ) 
    {
        // Always returns true, even for unknown ids, which only show a toast with the id and
        // title.
        MLog.i("processSelectMenu menu:" + menuID + " is " + (item == null ? "nill" : item.getTitle()));
        
        switch(menuID) 
        {
        case 1: // play
        	{
	            // With nothing selected only a toast is shown. Otherwise the selected parents are
	            // played, and the result goes to onSelectMenuResult(1), which clears and ends the
	            // action mode whatever the result.
	            if( mSelectManager.getAllSelectedCount(mPageInfo.getCategoryType()) == 0)
	            {
	                ListUtil.showToast(getActivity(), R.string.popupNoneSelect);
	            }
	            else 
	            {
	                PlayInterface IPlayer = new PlayInterface(this);
	                Collection<SelectInfo> selectedList = mSelectManager.getSelectedParentList(mPageInfo.getCategoryType());
	
	                IPlayer.playSelectedSong(mPageInfo, selectedList, PlayerCallerType.LIST, true, 0, new PlayCompleteListener()
	                {
						@Override
						public void onPlayResult(boolean result, PlayInfo object)
						{
							onSelectMenuResult(1, result, object);
						}
	                });
	            }
	            break;
        	}
            
        case 2: // add to
        	{
                int count = mSelectManager.getAllSelectedCount(mPageInfo.getCategoryType());
                
                if(count == 0) 
                {
                    ListUtil.showToast(getActivity(), R.string.popupNoneSelect);
                }
                else 
                {
                	// The now-playing category passes a ContextServiceWrapper built from the
                	// activity and service; other categories pass this fragment.
                	IContextServiceWrapper contextServiceWrapper;
                	
                	if (mPageInfo.isCategory(CategoryType.CATEGORY_NOWPLAYING))
                		contextServiceWrapper = new ContextServiceWrapper(getActivity(), getService());
                	else
                		contextServiceWrapper = this;
                	
                    mAddToCart = AddToCartDialog.showAddToCartDialog(contextServiceWrapper, mPageInfo, getService(), absSelectableBaseFragment.this);
                }
                
                break;
        	}
        case 4: // delete
        case 8:
        case 16:
        	{
                // Menu ids 4, 8 and 16 share the same confirm dialog; the second argument is false
                // only for 8.
                DeleteConfirmDialog dialog = new DeleteConfirmDialog(absSelectableBaseFragment.this,
						menuID != 8);
                
            	IContextServiceWrapper contextServiceWrapper;
            	
            	if (mPageInfo.isCategory(CategoryType.CATEGORY_NOWPLAYING))
            		contextServiceWrapper = new ContextServiceWrapper(getActivity(), getService());
            	else
            		contextServiceWrapper = absSelectableBaseFragment.this;
                
                // The selected parent list is taken when the dialog is shown, so the delete works
                // on the selection at that moment.
                dialog.showDialog( new DeleteConfirmDialog.DeleleteDialogRunnable(contextServiceWrapper,
                		mPageInfo,
                		mSelectManager.getSelectedParentList(mPageInfo.getCategoryType()))
                {
                    Thread mDeleteThread = null;
                    
                    @Override
                    public void run()
                    {
                        // No progress dialog for now-playing; removing categories use the remove
                        // texts, all others the delete texts.
                        if (mPageInfo.isCategory(CategoryType.CATEGORY_NOWPLAYING))
                        {
                            absSelectableBaseFragment.this.mDialogProgress = null;
                        }
                        else if (mPageInfo.getCategoryType().isRemovingCategory())
                        {
                            absSelectableBaseFragment.this.mDialogProgress = SkyDialogFragment.showLoadingPopupList(
                                    mContextServiceWrapper.getActivity(),
                                    R.string.progressTitleRemove,
                                    R.string.progressRemoving,
                                    false);
                        }
                        else
                        {
                            absSelectableBaseFragment.this.mDialogProgress = SkyDialogFragment.showLoadingPopupList(
                                    mContextServiceWrapper.getActivity(),
                                    R.string.progressTitleDelete,
                                    R.string.progressDeleting,
                                    false);
                        }
                        
                        // Deletion runs on its own named thread. Completion shows a toast based on
                        // count > 0 and dismisses the progress dialog unless the fragment is
                        // detaching. It then reports to onSelectMenuResult(4), which clears and
                        // ends the action mode.
                        DeleteContents deleteContents = new DeleteContents(mContextServiceWrapper, mPageInfo, mSelectedInfo, new DeleteContents.OnDeleteCompleteListener()
					    {
                        	@Override
                            public void onDeleteComplete(int count) 
    						{
                                if( mContextServiceWrapper.getActivity() != null )
                                {
                                    if (mPageInfo.getCategoryType().isRemovingCategory())
                                    {
                                        ListUtil.showToast(mContextServiceWrapper.getActivity(), count > 0 ? R.string.popupRemoved : R.string.popupRemoveFail);
                                    }
                                    else
                                    {
                                        ListUtil.showToast(mContextServiceWrapper.getActivity(), count > 0 ? R.string.popupDeleted : R.string.popupDeleteFail);
                                    }
                                }
                                
                                if( absSelectableBaseFragment.this.mFragmentDetaching == false )
                                {
                                    if (absSelectableBaseFragment.this.mDialogProgress != null)
                                    {
                                        absSelectableBaseFragment.this.mDialogProgress.dismissAllowingStateLoss();
                                    }
                                }
                                absSelectableBaseFragment.this.onSelectMenuResult(4, count > 0, null);
                            }
                        });
                        
                        mDeleteThread = new Thread(deleteContents, "Delete:" + mPageInfo.getCategoryType());
                        mDeleteThread.start();
                    }
                });
                break;
        	}

        case 32: // rename playlist
			if (mPageInfo.isCategory(CategoryType.CATEGORY_PLAYLIST) || mPageInfo.isCategory(CategoryType.CATEGORY_UBOX_PLAYLIST))
            {
            	// Only the first selected parent is renamed, and it is cast to GroupSelectInfo;
            	// with nothing selected nothing happens.
            	Iterator<SelectInfo> iter = mSelectManager.getSelectedParentList(mPageInfo.getCategoryType()).iterator();
                
            	if (iter.hasNext())
            	{
            		SelectInfo info = iter.next();
                    GroupSelectInfo groupInfo = (GroupSelectInfo)info;
                    mMakePlaylist = new MakePlaylist(this, mPageInfo, this);
                    mMakePlaylist.renamePlaylistDialog(Integer.valueOf(groupInfo.mGroupID));
            	}
            }
            break;
        case 128: // set as ringtone
            if( mPageInfo.getCategoryType().isHasAudioID())
            {
                // Acts on the first selected item only and skips categories for which
                // isUBoxSongCategory is true. The model-specific DRM checks can refuse before
                // setRingtone is tried.
                ContentSelectInfo contentsInfo = getContentSelectInfo(0);
                
                if(contentsInfo != null && !mPageInfo.getCategoryType().isUBoxSongCategory())
                {
                    String szPath = contentsInfo.mCntInfo.szData;
                    if(ModelInfo.isLGUPlus() && !TextUtils.isEmpty(szPath) && MusicLibraryUtils.IsDrmContents(szPath)) 
                    {
                        ListUtil.showToast(getActivity(), R.string.popupDRMContentsRingtone);
                    }
                    else if (ModelInfo.isSKTelecom() && !TextUtils.isEmpty(szPath) 
                            && MusicLibraryUtils.IsDrmContents(szPath)
                            && MusicLibraryUtils.IsDrmAvailable(szPath) == false )
                    {
                        ListUtil.showToast(getActivity(), R.string.popupDRMContentsRingtoneExpired);
                    }
                    else if (DBInterfaceCommon.setRingtone(getActivity(), contentsInfo.mCntInfo.lAudioID)) 
                    {
                        // A success toast is shown only on release models; a failure toast is
                        // always shown.
                        if( ModelInfo.isReleaseModel() )
                        {
                            ListUtil.showToast(getActivity(), R.string.popupSetasRingtone);
                        }
                    } 
                    else 
                    {
                        ListUtil.showToast(getActivity(), R.string.popupFail);
                    }
                    
                    // Cleared whether setting the ringtone succeeded or not, but only when an item
                    // was found and the category is not a UBox song category.
                    mSelectManager.clear();
                    stopActionMode();
                }
            }
            break;

        case 256: // upload video
			if (mPageInfo.getCategoryType().isHasAudioID())
            {
                ContentSelectInfo contentsInfo = getContentSelectInfo(0);
                
                if(contentsInfo != null)
                {
                	IContextServiceWrapper contextServiceWrapper;
                	
                	if (mPageInfo.isCategory(CategoryType.CATEGORY_NOWPLAYING))
                		contextServiceWrapper = new ContextServiceWrapper(getActivity(), getService());
                	else
                		contextServiceWrapper = this;
                	
                    // The dialog is kept in a field and given the ShareUTubeVideo runnable for the
                    // first selected item. The selection is not cleared here; that waits for a
                    // result under id 256.
                    mDataNetworkWarningDialog = new DataNetworkWarningDialog(contextServiceWrapper);
                    
                    mDataNetworkWarningDialog.showDialog(new ShareUTubeVideo(contextServiceWrapper, contentsInfo, absSelectableBaseFragment.this));
                }
            }
            break;

        case 512: // properties
            if( mPageInfo.getCategoryType().isHasAudioID())
            {
                ContentSelectInfo contentsInfo = getContentSelectInfo(0);
                
                if( contentsInfo != null )
                {
                    // Properties open for the first selected item's content type and audio id, and
                    // the selection ends right away.
                    LaunchActivity.startProperties(getActivity(),
                            mPageInfo,
                            contentsInfo.mCntInfo.nCntType,
                            contentsInfo.mCntInfo.getAudioID());
                    
                    mSelectManager.clear();
                    stopActionMode();
                }
            }
            break;

        case 1024:
            // Treated as an immediate success, so the selection is cleared and the action mode
            // ends.
            onSelectMenuResult(1024, true, null);
            break;
            
        case 64: // share
            // ShareContents runs on a background thread with mListHandler and this fragment as
            // callback. The share branch of onSelectMenuResult expects an Intent in obj on
            // success.
            Collection<SelectInfo> shareSelectedInfo = mSelectManager.getSelectedParentList(mPageInfo.getCategoryType());
            ShareContents shareContents = new ShareContents(this, mListHandler, shareSelectedInfo, this);
            new Thread(shareContents, "ShareContents").start();
            break;
        
        case 4096: // upload to UBox
            // Same pattern as share, using ShareUBoxContents and the upload branch of
            // onSelectMenuResult.
            Collection<SelectInfo> uploadUboxSelectedInfo = mSelectManager.getSelectedParentList(mPageInfo.getCategoryType());
            ShareUBoxContents shareUboxContents = new ShareUBoxContents(this, mListHandler, uploadUboxSelectedInfo, this);
            new Thread(shareUboxContents, "ShareUboxContents").start();
            break;
            
        default:
            ListUtil.showToast(getActivity(),
                    new StringBuilder().append("MenuID:")
                    .append(menuID)
                    .append(" name:")
                    .append(item == null ? "nill" : item.getTitle())
                    .toString());
            break;
        }
        
        return true;
    }
    
    DataNetworkWarningDialog mDataNetworkWarningDialog;
    
    /**
     * Builds the URIs for an NFC Beam push from this category's selected parents, showing a toast
     * for any DRM restriction reported. Returns null when nothing is selectable.
     */
    NfcAdapter.CreateBeamUrisCallback mSmartBeamCallback = new NfcAdapter.CreateBeamUrisCallback() 
    {
        @Override
        public Uri[] createBeamUris(NfcEvent nfcEvent)
        {
            Collection<SelectInfo> selectList = mSelectManager.getSelectedParentList(mPageInfo.getCategoryType());
            ArrayList<Uri> uris = SelectManager.getSelectedUriLists(selectList, true, new CheckDrmListListener()
            {
                @Override
                public void onDrmExists(int stringID)
                {
                    ListUtil.showToast(getActivity(), getActivity().getString(stringID));
                }
            });

            if ( uris != null )
            {
                MLog.i("createBeamUris() = " + uris.size());
            }
            
            Uri[] uri = null;
            
            // Example: 620 selected URIs are cut down to the first 500, and a toast reports the
            // limit; 500 or fewer are sent unchanged.
            if (uris != null && uris.size() != 0)
            {
                // Beam at most 500 items
                if (uris != null && uris.size() > 500)
                { 
                    ArrayList<Uri> newUris = new ArrayList<Uri>();
                    for (int i = 0; i < 500; i++)
                    {
                        newUris.add(uris.get(i));
                    }

                    ListUtil.showToast(getActivity(), 
                            String.format(getActivity()
                                    .getString(R.string.list_popup_share_max_over_smartbeam),
                                    500));
                    uri = newUris.toArray(new Uri[newUris.size()]);
                }
                else
                {
                    uri = uris.toArray(new Uri[uris.size()]);
                }
            }
            
            return uri;
        }
    };
}
