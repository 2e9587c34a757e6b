/*
 * Shows the play queue as a list under a header that reads the title plus the playing position
 * over the queue length. The fragment binds its own connection to the playback service in onCreate
 * and releases it in onDestroy, and getService falls back to that binding when the inherited
 * service is null. Saved list view state is read from the arguments and restored through the list
 * handler, and onSaveInstanceStateForPlayback captures it again. In selectable mode the header is
 * hidden. Outside it, one set of menu items fills both the options menu and a popup anchored to
 * the menu button. Query results and play-status broadcasts refresh the header.
 */
package com.almero.app.music.list.fragment;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.list.component.AddToCartDialog;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.listener.ISelectMenuCallback;
import com.almero.app.music.list.utility.LaunchActivity;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

import java.util.Collection;

public class NowplayingFragment extends ListFragment implements View.OnClickListener, OnScrollListener, OnMenuItemClickListener {
    /**
     * Token returned by bindToService; onDestroy hands the same token to unbindFromService, so
     * each bind made in onCreate is released once.
     */
    MusicUtils.ServiceToken mNowplayingServiceToken;
    
    ImageButton mAddSongToNowplayingButton; 
    ImageButton mMenuButton;
    LinearLayout mNowplayingTitle;
    TextView mNowplayingTitleView; 
    /**
     * True only while the list is flinging; onScrollStateChanged writes it and
     * onPlayingStatusChanged reads it.
     */
    boolean isDragCheckScroll = false;
    /**
     * Holds the last popup shown so that onStop and onConfigurationChanged can dismiss it; null
     * until showPopupMenu first runs.
     */
    PopupMenu mPopupMenu;

    /**
     * Written only by the connection callbacks below: null before the connection is made and again
     * after a disconnect.
     */
    private IMusicPlaybackService mIServiceNowplaying;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and onPrepareOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true);
        
        // The binding is made here and released in onDestroy. Until onServiceConnected fires, the
        // fallback in getService is still null.
        mNowplayingServiceToken = MusicUtils.bindToService(getActivity(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                    android.os.IBinder obj) {
                mIServiceNowplaying = (IMusicPlaybackService) obj;
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                mIServiceNowplaying = null;
            }
        });
        
    }

    @Override
    public void onStop() {
        // Closes any popup still open before the fragment stops.
        if ( mPopupMenu != null )
            mPopupMenu.dismiss();
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        MusicUtils.unbindFromService(mNowplayingServiceToken);
        
        super.onDestroy();
    }

    /**
     * The mini player of the screen hosting this list, or null when the screen has none.
     */
    public IMiniPlayer getMiniPlayer() {
        // A detached fragment, a missing mini player fragment and a fragment of another type all
        // yield null rather than throwing.
        Fragment fragment = (getActivity() == null) ? null
                : getActivity().getFragmentManager().findFragmentById(R.id.fragment_miniplayer);
        return (fragment instanceof IMiniPlayer) ? (IMiniPlayer) fragment : null;
    }

    @Override
    public IMusicPlaybackService getService() {
        // The inherited service is preferred. This fragment's own binding is used only when that
        // is null, and it may itself be null before the connection completes.
        IMusicPlaybackService ret = super.getService();
        return ret != null ? ret : mIServiceNowplaying;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // State already kept on the fragment takes precedence. getArguments() is dereferenced
        // directly, so the fragment must be created with an arguments bundle.
        if ( mListViewState == null )
        {
            mListViewState = getArguments().getSparseParcelableArray("com.almero.app.music.extras.nowplayinglist.viewstate");
            if ( mListViewState != null ) {
                  mRestoreParam = new FragmentMainHandler.ParamRestoreHierarchyState(getListView(), mListViewState);
                  // Restoring is passed to the list handler as message 3, carrying the list view
                  // and the saved state. It therefore runs from the handler's queue after
                  // onActivityCreated returns, not inline.
                  Message msg = mListHandler.obtainMessage(3, mRestoreParam);
                  mListHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is anchored to the menu button, so it is dismissed whenever the configuration
        // changes.
        if ( mPopupMenu != null )
            mPopupMenu.dismiss();
    }
    
    public SparseArray<Parcelable> onSaveInstanceStateForPlayback() {
         
        MLog.i("onSaveInstanceStateForPlayback:"+ (mPageInfo == null ? "" : mPageInfo.getCategoryType()));
        // Returns null when there is no list view yet. Otherwise it also stores the state in
        // mListViewState, which makes a later first query in onQueryComplete skip jumping to the
        // playing item.
        if ( getListView() != null ) {
            mListViewState = new SparseArray<Parcelable>();
            getListView().saveHierarchyState(mListViewState);
            return mListViewState;
        }
          return null;
    }

    @Override
    void setListAdapter(View root) {
        super.setListAdapter(root);
        
        mNowplayingTitle = (LinearLayout)root.findViewById(R.id.nowplaying_title_layer);
        // Before KitKat the title layer loses its top padding and takes its height from the older
        // dimension resource.
        if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT )
        {
            mNowplayingTitle.setPadding(mNowplayingTitle.getPaddingLeft(), 0, 
                mNowplayingTitle.getPaddingRight(), mNowplayingTitle.getPaddingBottom());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.list_nowplaying_title_layer_height_old));
            mNowplayingTitle.setLayoutParams(param); 
        }
        mNowplayingTitleView = (TextView)root.findViewById(R.id.nowplaying_title); 
        mNowplayingTitleView.setText(R.string.title_nowplaying_list); 
        mAddSongToNowplayingButton = (ImageButton)root.findViewById(R.id.add_to_nowplaying_btn);
        mMenuButton = (ImageButton)root.findViewById(R.id.nowplaying_menu_btn);
        // Selectable mode hides the whole title layer and leaves both buttons without click
        // listeners. onDestroyActionMode attaches them again.
        if ( mPageInfo.isSelectable()) 
        {
            mNowplayingTitle.setVisibility(View.GONE);
        } else {
            mNowplayingTitle.setVisibility(View.VISIBLE);
            mAddSongToNowplayingButton.setOnClickListener(this);
            // The menu button is shown only when the model always shows an overflow menu.
            // Otherwise its items are reached only through the options menu.
            if ( ModelInfo.isOverflowMenuAlwaysVisible() ){
                mMenuButton.setVisibility(View.VISIBLE);
                mMenuButton.setOnClickListener(this);
            } else {
                mMenuButton.setVisibility(View.GONE);
            }
        }
        // Scroll state changes feed isDragCheckScroll.
        mListView.setOnScrollListener(this);
    }
    
    private void updateHeader() {
        // Both values default to 0, so with no service the header reads "(1/0)".
        int mNumberOfSlFiles = 0;
        int nSelectedPosition = 0;
        // A RemoteException keeps any value already read. If the queue length succeeds and the
        // position call fails, the header shows that length with position 1.
        try {
            if(getService() != null){
                mNumberOfSlFiles = getService().getQueueLength(); //For updating, set the data information above listview.
                nSelectedPosition =  getService().getQueuePosition();
            }
        }catch (RemoteException e) {
            e.printStackTrace();
        }
 
        // The position is zero based: position 4 in a queue of 10 shows "(5/10)". The update is
        // skipped when detached, because getString needs an attached activity.
        if ( getActivity() != null )
          mNowplayingTitleView.setText(getString(R.string.title_nowplaying_list)+ " ("+(nSelectedPosition+1)+"/"+mNumberOfSlFiles+")");
    }
    
    public void showPopupMenu() {
        MLog.i("showPopupMenu()");
        // Does nothing in selectable mode. The popup is anchored to the menu button and aligned to
        // its end edge.
        if ( !mPageInfo.isSelectable() ) {
            mPopupMenu = new PopupMenu(mIActivity.getActivity(), mMenuButton, Gravity.END);
            mPopupMenu.setOnMenuItemClickListener(this);
            // The popup is filled by onPrepareOptionsMenu, so it carries the same items as the
            // options menu.
            createPopupMenu(mPopupMenu);
            mPopupMenu.show();
        }
    }
    
    @Override
    public void onQueryComplete(Cursor cursor) {
        super.onQueryComplete(cursor);
        updateHeader();
          
        
        // Only the first query result on a non-selectable now-playing page scrolls to the playing
        // item, and only when no saved state is being restored. Later requeries leave the scroll
        // position alone.
        if ( mQueryCount == 1 && mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_NOWPLAYING) && !mPageInfo.isSelectable())
        {
            if ( mListViewState == null )
            {
                // A negative queue position or an invalid cursor skips the jump.
                int playingPosition = ListUtil.getServiceQueuePosition(getService());
                if ( ListUtil.isValidCursor(getIAdapter().cmGetCursor()) && playingPosition >= 0 )
                    mListView.setSelection(playingPosition);
            }
        }
        
    }

    @Override
    public void onPlayingStatusChanged(Intent intent) {
        super.onPlayingStatusChanged(intent);
        updateHeader();
        
        // In selectable mode only the header is refreshed.
        if ( mPageInfo.isSelectable() ) 
            return;
        
        // Only the meta-change broadcast triggers the visibility check below.
        if ( intent.getAction() != null && intent.getAction().equals("com.almero.app.music.metachanged") ) {
        
            // check inlistview
            boolean isPlayingInListView = false;
            int first = mListView.getFirstVisiblePosition();
            int last = mListView.getLastVisiblePosition();
            // The loop leaves out the first and last visible rows, which may be cut off at the
            // list edges. With first=3 and last=8 it checks rows 4 to 7.
            for ( int i = first+1; i < last; i++ )
            {
                // check id
                if ( ListUtil.isPlayingAudioID(getService(), CursorUtils.getMediaID(mPageInfo.getCategoryType(), mIAdapter.cmGetItem(i))) )
                {
                    isPlayingInListView = true;
                    break;
                }
            }
         
            MLog.i("InListVisible:"+isPlayingInListView+" Scrolling:"+isDragCheckScroll);
            // Nothing more happens when the playing row is already shown or while the list is
            // flinging.
            if (isPlayingInListView || isDragCheckScroll)
                return;
            
            int playingPosition = ListUtil.getServiceQueuePosition(getService());
            if (playingPosition >= 0)
            {
                intent.getIntExtra("direction", 0);
            }
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
        // Only a fling sets the flag. Idle and touch scrolling both clear it.
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
            isDragCheckScroll = false;
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            isDragCheckScroll = false;
            break;
        case OnScrollListener.SCROLL_STATE_FLING:
            isDragCheckScroll = true;
            break;
        default:
            break;
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }
    @Override
    public void onClick(View v) {
        if ( v.equals(mAddSongToNowplayingButton)) {
            // Hands this page's info and the fixed value -101 to LaunchActivity.startAddPlaylist.
            LaunchActivity.startAddPlaylist(getActivity(), mPageInfo, -101L);
        } else if ( v.equals(mMenuButton)) {
            showPopupMenu(); 
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The header stays hidden for the whole action mode and is shown again in
        // onDestroyActionMode.
        if ( mNowplayingTitle != null )
            mNowplayingTitle.setVisibility(View.GONE);
        return super.onCreateActionMode(mode, menu);
    }
    
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Shows the header again and attaches the click listeners, which setListAdapter leaves
        // unset in selectable mode.
        if ( mNowplayingTitle != null )
            mNowplayingTitle.setVisibility(View.VISIBLE);
        if ( mAddSongToNowplayingButton != null )
            mAddSongToNowplayingButton.setOnClickListener(this);
        if ( mMenuButton != null )
            mMenuButton.setOnClickListener(this);
        super.onDestroyActionMode(mode);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * Popup contents are built by the same routine as the options menu, so the two cannot drift
     * apart.
     */
    private void createPopupMenu(PopupMenu popupMenu) {
        onPrepareOptionsMenu(popupMenu.getMenu());
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt only while the fragment is visible. Item ids 1, 1024 and 16 must
        // match the ids tested in onOptionsItemSelected.
        if ( isVisible() ) {
            if ( menu != null )
                menu.clear() ; 
            MenuItem item ; 
            item = menu.add(0, 1, 0,R.string.menu_select_song ) ; 
            item.setVisible(true);
            item = menu.add(0, 1024, 0, R.string.MenuStorePlayList);
             item.setVisible(true);
            
            item = menu.add(0, 16, 0,R.string.menu_help) ;
            // Help is shown only when the preference under the page's hint key equals
            // Menu.FIRST+7, which is 8. The default Menu.NONE (0) keeps it hidden.
            if ( MusicLibraryUtils.getPreference(getActivity(),  mPageInfo.getHintPreferenceKey(), Menu.NONE) == Menu.FIRST+7 )
                item.setVisible(true);
            else 
                item.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }
 
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Popup clicks go through onOptionsItemSelected, so both menus share one dispatch.
        return onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == 16 )
            return processOptionsMenu(item);
        else if ( item.getItemId() == 1024 ) {
            // Builds a selection covering every item, from 0 to the adapter's item count, under
            // mCursorLock, so the whole queue goes to the dialog. The dialog's result callback
            // does nothing.
            Collection<SelectManager.SelectInfo> selectedList = SelectManager.makeSelectionList(getActivity(), mPageInfo.getCategoryType(), mIAdapter.cmGetCursor(), 0, mIAdapter.cmGetItemCount(), mCursorLock);
            AddToCartDialog.showAddToCartDialogPlayback(getActivity(), mPageInfo, selectedList, getService(), 
                    new ISelectMenuCallback() {
                      @Override 
                      public void onSelectMenuResult(int menuID, boolean result, Object param)
                      {
                          
                      }
                    }); 
            return true;
        } else if ( item.getItemId() == 1 ) {
            // The flag is set before startActionMode(true), so the mode starts with it already
            // marked as entered from the select menu.
            mFirstModeChangeForSelectMenu = true;
            startActionMode(true);
            return true;
        } else 
            return super.onOptionsItemSelected(item);
    }
    
}
