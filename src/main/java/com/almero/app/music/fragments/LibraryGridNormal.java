/*
 * Runs the music library's grid page in normal mode. The grid shows groups such as albums,
 * artists, genres, folders, playlists and ratings, and a sub list shows the songs of the group the
 * user opens. onCreate builds a ListNormalModeImp singleton and a PlayInterfaceImp around it.
 * Quick-menu actions, options-menu handling, empty-list handling and the rename input method are
 * handed to ListNormalModeImp, and playback goes through PlayInterfaceImp. Cursor reads from both
 * views are serialized on mCursorLock, and the list handler is swapped under
 * mListHandlerLockObject. A grid click on a group fills mChildListInfo and queries the sub list,
 * while a click on a song row starts playback.
 */
package com.almero.app.music.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.GridView;
import android.widget.ListView;

import com.almero.app.music.R;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.MusicItemInfo;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MenuTable;
import com.almero.app.music.view.IndexedListView;

public class LibraryGridNormal extends LibraryGrid {
    /**
     * Shared with mPlayInterface and the unlock receiver. It is created in onCreate, so it must
     * not be used before that runs.
     */
    ListNormalModeImp mListNormalModeImp;
    /**
     * Supplies a bitmask of allowed quick-menu entries for each category. It is cleared in
     * onDestroy.
     */
    MenuTable mQuickMenuInfo;

    // Shows the pending rename input method again once the screen is unlocked
     BroadcastReceiver mLockFreeObserver = new BroadcastReceiver() {
        // Gets only ACTION_USER_PRESENT broadcasts, because that is the only action in the filter
        // registered in onCreate.
        @Override
        public void onReceive(Context context, Intent intent) {
            MLog.d("mLockFreeObserver:"+mListNormalModeImp.isPendingRestartEditModePopup());
            // Reopens the input method only when a rename popup is still pending. It passes 800,
            // the same value onStart uses.
            if(mListNormalModeImp.isPendingRestartEditModePopup())
                mListNormalModeImp.showInputMethodForEditBox(800);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQuickMenuInfo = new MenuTable();
        // Must come before PlayInterfaceImp is built, because that object receives this instance.
        mListNormalModeImp = ListNormalModeImp.getInstance(this, mListInfo);
        mPlayInterface = new PlayInterfaceImp(this, mListNormalModeImp);
        
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        // Registered on the activity here and unregistered in onDestroy. Each create is paired
        // with exactly one unregister.
        getActivity().registerReceiver(mLockFreeObserver, filter);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created under the lock that guards every read and clear of mListHandler. It is set
        // before super.onCreateView runs, so it exists while the base view is built.
        synchronized (mListHandlerLockObject) {
            mListHandler = new GridNormalHandler();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onStart() {
    	// On a restart, the input method for the edit box is shown again before the base onStart
    	// runs.
    	if(mIsRestart){
    		 mListNormalModeImp.showInputMethodForEditBox(800);
    	}	
        super.onStart();        
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroyView() {
        synchronized (mListHandlerLockObject) {
            // Pending messages are dropped before the reference is nulled, under the same lock, so
            // nothing stays queued for a view that is gone.
            mListHandler.clearMessage();
            mListHandler = null;
        }
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
        if(mQuickMenuInfo != null) {
            mQuickMenuInfo.clear();
        }
        // Undoes the registration done in onCreate.
        getActivity().unregisterReceiver(mLockFreeObserver);
        
        super.onDestroy();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLog.d("onActivityResult equestCode:"+requestCode+" resultCode:"+resultCode);
        switch(requestCode) {
            case ACTIVITY_REQUESTCODE_MAKE_PLAYLIST :
                // select the playlist whose ID came back as result code
                if(mListInfo.isCategory(6)) {
                    // Only positive result codes are treated as playlist IDs. Zero or negative
                    // codes leave the selection alone.
                    if(resultCode > 0) {
                        Cursor tmpCursor = getAdapter().getCursor();
                        if(tmpCursor != null) {
                            // Scans rows in order from the first one and stops at the first ID
                            // that matches. For example, with playlist IDs 5, 9 and 12 and a
                            // result of 9, the grid selects index 1. If nothing matches, the
                            // selection does not change.
                            tmpCursor.moveToFirst();
                            for(int i=0; i<tmpCursor.getCount(); i++) {
                                int playlistID = MusicDBInfo.getCursorInt(tmpCursor, MusicDBInfo.PlayListWrapper.getColumnPlaylistID(mListInfo.getCategoryType()));
                                if(resultCode == playlistID) {
                                    mGridView.setSelection(i);
                                    break;
                                }
                                tmpCursor.moveToNext();
                            }
                        }
                    }
                }
                break;
            case ACTIVITY_REQUESTCODE_SETTING :
                // A result of 1 from settings forces a fresh grid query, re-queries the sub list
                // only if it is showing, then rebuilds the options menu.
                if(resultCode == 1) {
                    mListBackgroundQueryFlag = false;
                    doAyncQueryGrid(true);
                    
                    if(mSubListViewLayer != null && mSubListViewLayer.getVisibility() == View.VISIBLE) {
                        doAyncQuerySubList(true, mChildListInfo);    
                    }
                    
                    getActivity().invalidateOptionsMenu();
                }
                break;
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // 1 means the grid and 2 means the sub list. getFragmentUniqueID turns these into the menu
        // group IDs that onContextItemSelected later matches.
        int viewType = 1;
        int categoryType;
        Cursor cursor;
        
        super.onCreateContextMenu(menu, view, menuInfo);
        
        // Null input, a missing adapter or a non-normal edit mode all leave the menu with no
        // entries from this fragment.
        if(menu == null || menuInfo == null) return;
        
        if(this.getAdapter() == null) {
            return;
        }
        if( mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL) == false ) {
            return;
        }

        // Held while rows are read so the grid and sub-list cursors stay put while the menu is
        // built.
        synchronized (mCursorLock) {
            AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
            
            if(view instanceof GridView) {
                categoryType = mListInfo.getCategoryType();
                cursor = (Cursor)getAdapter().getItem(info.position);
            } else if(view instanceof ListView) {
                // The sub list uses the child category, except when a playlist is open in the
                // grid. Then the selected playlist's ID remaps it: -3 becomes 34, -4 becomes 32
                // and -5 becomes 33.
                viewType = 2;
                categoryType = mChildListInfo.getCategoryType();
                if(mListInfo.getCategoryType() == MUSICLIB_CATEGORY_PLAYLIST)
                {
                    Cursor selectedCursor = mSubListAdapter.getSelectedCursor();
                    if(selectedCursor != null)
                    {
                        String groupId =MusicDBInfo.getCursorString(selectedCursor, MediaStore.Audio.Playlists._ID);
                        if (groupId !=null && Integer.valueOf(groupId) == -3) {
                            categoryType = 34;
                        }
                        else if (groupId !=null && Integer.valueOf(groupId) == -4) {
                            categoryType = 32;
                        }
                        else if (groupId !=null && Integer.valueOf(groupId) == -5) {
                            categoryType = 33;
                        }
                    }
                    
                }
                cursor = mSubListAdapter.getAdapterHelper().getItem(info.position);

                if(mSubListAdapter != null && mSubListAdapter.getAdapterHelper() != null) {
                    // A view type of 1 is the sub list's header row, which gets no quick menu.
                    int vType = mSubListAdapter.getAdapterHelper().getViewType(mSubListView, info.position);
                    if(vType == 1) return;
                } 
            } else {
                // Only a GridView or a ListView can open this menu. Anything else throws.
                throw new RuntimeException("view is " + view.toString());
            }
            
            MLog.d("CategoryType:"+LibraryCategoryInfo.getCategoryString(categoryType)+" viewType:"+viewType);
            
            String title = null;
            // For group categories the title comes from the database manager by group ID. For
            // other categories it is read from the category's default title column.
            if (LibraryCategoryInfo.isGroupCategory(categoryType)) {
                String groupID = mListInfo.getGroupIDFromCursor(cursor);
                title =  mMusicDBManager.getGroupSelectMediaName(mListInfo.getCategoryType(), groupID);
                int nID = Integer.valueOf(groupID);
                // built-in playlist entries have no quick menu
                if (categoryType == MUSICLIB_CATEGORY_PLAYLIST) {
                    // In the playlist category, IDs -3, -4, -5, -6 and -8 return before any entry
                    // is added.
                    if (nID == -5 || nID == -3 || nID == -6 || nID == -4 || nID == -8) {
                        return;
                    }
                }
            } else {
                title = MusicDBInfo.getCursorString(cursor, MusicDBInfo.getDefaultTitleColumn(categoryType));
            }
            if (categoryType == MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT) {
                // Shortcut entries with ID -3 or -6 get no menu either.
                int nID = MusicDBInfo.getCursorInt(cursor, MediaStore.Audio.Playlists._ID);
                if (nID == -3 || nID == -6) {
                    return;
                }
            }
            
            // The mask depends on the category and on whether a media scan is running. Each bit
            // that is set adds one item whose item ID equals that bit's value, so 0x200 gives 512
            // and 0x800 gives 2048.
            long menuMask = mQuickMenuInfo.getQuickMenuMask(categoryType, MusicUtils.isMediaScanning(getActivity()));
            
            // set title
            menu.setHeaderTitle(title);
            // the group ID identifies the fragment and view type for the selection callback
            if( (menuMask & 0x1L) > 0)
                menu.add(this.getFragmentUniqueID(viewType), 1, 0, getString(R.string.QMenuPlay));
            
            if( (menuMask & 0x4L) > 0) {
                boolean enable = true;                
                String path = null;
                // For category 9 the file path is looked up by media ID. Every other category
                // reads the DATA column of the row directly.
                if(categoryType == 9) {
                    long id = MusicDBInfo.getMediaID(categoryType, cursor);
                    path = MusicDBInfo.getDataFieldType(getActivity(), id);
                } else {
                    path = MusicDBInfo.getCursorString(cursor, MediaStore.MediaColumns.DATA);
                }
                
                // hide the menu item for DRM files
                if (Global.isLGUPlus()) {
                	// On LGU+ any DRM file hides the item. On SK Telecom it is hidden only when
                	// the DRM file has no usable rights. The item is still added, just not shown.
                	if(!TextUtils.isEmpty(path) && MusicLibraryUtils.IsDrmContents(path)) enable = false; 
                }
                else if (Global.isSKTelecom()) {
                	if (!TextUtils.isEmpty(path) && MusicLibraryUtils.IsDrmContents(path) && !MusicLibraryUtils.IsDrmAvailable(path)) enable = false;
                }              
                
                menu.add(this.getFragmentUniqueID(viewType), 4, 0,   
                     getString(R.string.QMenuSetAsRingtone)).setVisible(enable);
            }
            if( (menuMask & 0x8L) > 0)
                menu.add(this.getFragmentUniqueID(viewType), 8, 0,   getString(R.string.QMenuAddtoPlaylist));
            if( (menuMask & 0x10L) > 0)
                menu.add(this.getFragmentUniqueID(viewType), 16, 0,   getString(R.string.QMenuAddtoNowplaying));
            if( (menuMask & 0x200L) > 0)
                menu.add(this.getFragmentUniqueID(viewType), 512, 0,   getString(R.string.QMenuAddTracks));
            if( (menuMask & 0x400L) > 0)
                menu.add(this.getFragmentUniqueID(viewType), 1024, 0,   getString(R.string.QMenuRemoveTracks));
            // Bit 0x2 is labeled Remove Playlist for playlists and Delete for everything else,
            // with the same item ID 2 in both cases.
            if( (menuMask & 0x2L) > 0) {
                if(categoryType == MUSICLIB_CATEGORY_PLAYLIST) {
                    menu.add(this.getFragmentUniqueID(viewType), 2, 0,   getString(R.string.QMenuRemovePlaylist));
                } else {
                    menu.add(this.getFragmentUniqueID(viewType), 2, 0,   getString(R.string.QMenuDelete));
                }
            }
            if( (menuMask & 0x20L) > 0)
                menu.add(this.getFragmentUniqueID(viewType), 32, 0,   getString(R.string.QMenuRemove));
            if( (menuMask & 0x80L) > 0)
                menu.add(this.getFragmentUniqueID(viewType), 128, 0,   getString(R.string.QMenuDelete));
            if( (menuMask & 0x800L) > 0)
                menu.add(this.getFragmentUniqueID(viewType), 2048, 0,   getString(R.string.QMenuRename));
            if( (menuMask & 0x40L) > 0) {
                // The Send item is always added when its bit is set, and hidden for DRM files.
                boolean isDrmFile = MusicLibraryUtils.IsDrmContents(MusicDBInfo.getCursorString(cursor, MediaStore.MediaColumns.DATA));
            	MenuItem shareItem = menu.add(this.getFragmentUniqueID(viewType), 64, 0,   getString(R.string.QMenuSend));
            	shareItem.setVisible(!isDrmFile);
            }
            if( (menuMask & 0x4000L) > 0)            	
                menu.add(this.getFragmentUniqueID(viewType), 16384, 0,   getString(R.string.QMenuShareOnlineService));
            // The media-link item exists only on DLNA builds. Its DRM visibility check runs only
            // for non-group categories, so on group rows it stays visible.
            if(Global.isDLNAInterface()) {
                if( (menuMask & 0x20000L) > 0) {
                    MenuItem mediaLinkItem = menu.add(this.getFragmentUniqueID(viewType), 131072, 0,   getString(R.string.QMenuShareMediaLink));
                    
                    if(!LibraryCategoryInfo.isGroupCategory(categoryType)) {
                        String path = null;
                        if(categoryType == 9) {
                            long id = MusicDBInfo.getMediaID(categoryType, cursor);
                            path = MusicDBInfo.getDataFieldType(getActivity(), id);
                        } else {
                            path = MusicDBInfo.getCursorString(cursor, MediaStore.MediaColumns.DATA);
                        }
                        mediaLinkItem.setVisible(!MusicLibraryUtils.IsDrmContents(path));
                    }
                }
            }
            // Both secret-box items also depend on the platform flag, not just on the mask.
            if(Global.isSafeBoxEnable()){
				if((menuMask & 0x8000L) > 0)
					menu.add(this.getFragmentUniqueID(viewType), 32768, 0,   getString(R.string.QMenuToSecretBox));

				if((menuMask & 0x10000L) > 0)
					menu.add(this.getFragmentUniqueID(viewType), 65536, 0,   getString(R.string.QMenuFromSecretBox));
			}
            if( (menuMask & 0x100L) > 0)
                menu.add(this.getFragmentUniqueID(viewType), 256, 0,   getString(R.string.QMenuProperties));
            if( (menuMask & 0x1000L) > 0) {
				menu.add(this.getFragmentUniqueID(viewType), 4096, 0,   getString(R.string.MenuRearrange));
			}
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Stays -1 when the item belongs to neither of this fragment's groups.
        int pos = -1;
        Cursor cursor = null;

        // A clone is used so that setting the category for the launch never changes mListInfo
        // itself.
        LibraryCategoryInfo launchListInfo = mListInfo.clone();
        MLog.d("item.getGroupId():"+item.getGroupId()+" getFragmentUniqueID():"+getFragmentUniqueID(1));
        
        if(item == null) {
            return super.onContextItemSelected(item);
        }
        if(item.getMenuInfo() == null) {
            return super.onContextItemSelected(item);
        }
        
        synchronized (mCursorLock) {
            // the context menu is shared by the grid and the sub list, so handle only this fragment's group IDs
            if(item.getGroupId() == getFragmentUniqueID(1)) {
                AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
                // For the grid, the adapter position is used as the row position.
                pos = info.position;
                launchListInfo.setCategoryType(mListInfo.getCategoryType());
                cursor = (Cursor)getAdapter().getItem(info.position);
            } else if(item.getGroupId() == getFragmentUniqueID(2)) {
                AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
                int categoryType = mChildListInfo.getCategoryType();
                // Uses the same playlist remapping as onCreateContextMenu, so the launched
                // category matches the menu that was built.
                if(mListInfo.getCategoryType() == MUSICLIB_CATEGORY_PLAYLIST)
                {
                    Cursor selectedCursor = mSubListAdapter.getSelectedCursor();
                    if(selectedCursor != null)
                    {
                        String groupId =MusicDBInfo.getCursorString(selectedCursor, MediaStore.Audio.Playlists._ID);
                        if (groupId !=null && Integer.valueOf(groupId) == -3) {
                            categoryType = 34;
                        }
                        else if (groupId !=null && Integer.valueOf(groupId) == -4) {
                            categoryType = 32;
                            groupId = String.valueOf(2);
                        }
                        else if (groupId !=null && Integer.valueOf(groupId) == -5) {
                            categoryType = 33;
                        }
                    }
                    
                }
                launchListInfo.setCategoryType(categoryType);
                cursor = mSubListAdapter.getAdapterHelper().getItem(info.position);
                
                // For the sub list, the row position comes from the helper's cursor rather than
                // from the adapter, because the adapter also counts the header row.
                pos = cursor.getPosition();
            } else
                return super.onContextItemSelected(item);

            // launch quickMenu
            MLog.d("mCategoryType:"+launchListInfo.getCategoryString()+" CursorPosition:"+pos);

            if(cursor != null) {
                // Receives the item ID, which equals the mask bit, along with the cloned category,
                // the cursor, the row position and the raw adapter position. A false result falls
                // through to the base class.
                if(mListNormalModeImp.launchQuickFunction(item.getItemId(), launchListInfo, cursor, pos, null, ((AdapterContextMenuInfo)item.getMenuInfo()).position))
            		return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean processOptionsMenuInFragment(MenuItem item) {
        // Starts as true, so a press inside the lock window is reported as consumed and ignored.
        boolean ret = true;
 
        // A true result from setButtonLock means the press falls inside the 1000 window and is
        // skipped. Otherwise ListNormalModeImp gets the item first and the base class handles it
        // only when that returns false.
        if(setButtonLock(1000, 16L) == false) {
            ret = mListNormalModeImp.processOptionsMenuInFragment(item, getCursor()) ? true : super.processOptionsMenuInFragment(item);
        }
        else
            MLog.w("Skip TOUCHLOCK_OPTIONS_MENU");
        
        return ret;
    }

    @Override
    public boolean prepareOptionsMenuInFragment(Menu menu) {
        MLog.d("prepareOptionsMenuInFragment");
        
        // ListNormalModeImp prepares the menu first. The base class runs only when it reports the
        // menu as unhandled.
        return mListNormalModeImp.prepareOptionsMenuInFragment(menu) ? true : super.prepareOptionsMenuInFragment(menu);    
    }
    
    @Override
    protected void setSubListAdapter(LibraryCategoryInfo info) {
        // Skipped when the fragment has no view yet, so the base class never attaches an adapter
        // to a missing layout.
        if(getView() != null) {
            super.setSubListAdapter(info);
        }
    }
    
    @Override
    public void onPageSelected() {
        super.onPageSelected();
    }
    
    @Override
    public void onPageUnSelected() {
        super.onPageUnSelected();
        
        // close the sub list
        closeSubList();
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        super.onItemClick(adapterView, v, position, id);
        
        MLog.i("onItemClick position:"+position +" id:"+id+" adapterView:"+adapterView);
        
        
        // Two separate 500 locks apply here, one for item clicks and one for the quick-menu
        // threshold. Either being active drops the click.
        if(setButtonLock(500, 1L) == true) {
            MLog.w("Skip TOUCHLOCK_ON_ITEM_CLICK");
            return;
        }
        if(setButtonLock(500, 4L) == true) {    // quickmenu threshold
            MLog.w("Skip TOUCHLOCK_QUICK_MENU");
            return;
        }
        
        Cursor cursor = null;
        // For the grid, the adapter position is the cursor row. For the sub list, it is mapped
        // through getManagedPosition, because the header row takes up an adapter position but has
        // no cursor row.
        int nRealPosition = position;
        int categoryType = mListInfo.getCategoryType();
    
        if(adapterView instanceof GridView) {
            cursor = getAdapter().getCursor();
            nRealPosition = position;
            categoryType = mListInfo.getCategoryType();
        } else if(adapterView instanceof IndexedListView || adapterView instanceof ListView) {
            // ignore clicks on the "all" header row of the sub list
            if(mSubListAdapter != null && mSubListAdapter.getAdapterHelper() != null) {
                int vType = mSubListAdapter.getAdapterHelper().getViewType(mSubListView, position);
                if(vType == 1) return;
            } 
            cursor = mSubListAdapter.getAdapterHelper().getCursor();
            nRealPosition = mSubListAdapter.getAdapterHelper().getManagedPosition(position); 
            // Sub-list rows use the child category of mChildListInfo, which is always a song
            // category or one of the special playlist types.
            categoryType = mChildListInfo.getChildCategoryType();
        }
        
        synchronized (mCursorLock) {
            // Only normal edit mode of the child info allows clicks. A null or empty cursor also
            // does nothing.
            if( mChildListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL) == false) return;
            
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(nRealPosition);
                
                // Group categories open a sub list, song categories start playback, and any other
                // category throws.
                switch(categoryType) {
                    case MUSICLIB_CATEGORY_ALBUM :
                    case MUSICLIB_CATEGORY_ARTIST :
                    case MUSICLIB_CATEGORY_GENRE :
                    case MUSICLIB_CATEGORY_GROUP_FOLDER :
                    case MUSICLIB_CATEGORY_PLAYLIST :
                    case MUSICLIB_CATEGORY_RATING : {
                        int destCateType = LibraryCategoryInfo.getChildCategoryType(categoryType);
                        String extraValue = null;
                        String groupID = LibraryCategoryInfo.getGroupIDFromCursor(categoryType, cursor);
                        // Playlist ID -8 opens the U+ playlist screen instead of a sub list.
                        if (categoryType == MUSICLIB_CATEGORY_PLAYLIST && groupID.equals(String.valueOf(-8))) {
                            mListNormalModeImp.startUPlusPlaylist();
                            break;
                        }
                        
                        // Special playlist IDs pick their own child category: -3 gives 34, -4
                        // gives 32 with extra value "2", and -5 gives 33. Any other group passes
                        // its own ID as the extra value, so playlist 12 opens its songs with extra
                        // "12".
                        if (categoryType == MUSICLIB_CATEGORY_PLAYLIST && MusicDBInfo.getCursorInt(cursor, MusicDBInfo.PlayListWrapper.getColumnPlaylistID(categoryType)) == -3) {
                            destCateType = 34;
                            groupID = String.valueOf(-3);
                        }
                        else if (categoryType == MUSICLIB_CATEGORY_PLAYLIST && MusicDBInfo.getCursorInt(cursor, MusicDBInfo.PlayListWrapper.getColumnPlaylistID(categoryType)) == -4) {
                            destCateType = 32;
                            extraValue = String.valueOf(2);
                            groupID = String.valueOf(-4);
                        } else if (categoryType == MUSICLIB_CATEGORY_PLAYLIST && MusicDBInfo.getCursorInt(cursor, MusicDBInfo.PlayListWrapper.getColumnPlaylistID(categoryType)) == -5) {
                            destCateType = 33;
                            groupID = String.valueOf(-5);
                        } else {
                            extraValue = groupID;
                        }
                        
                        // check can open sublist
                        mChildListInfo.setCategoryType(destCateType);
                        mChildListInfo.setExtraValue(extraValue);
                        
                        // The count is checked before opening, so an empty group shows a toast
                        // instead of an empty sub list. mChildListInfo has already been changed by
                        // that point.
                        if(MusicDBManager.getCountList(getActivity(), mChildListInfo) > 0) {
                            mSubListAdapter.getAdapterHelper().changeListInfo(mChildListInfo);
                            mSubListAdapter.getAdapterHelper().clearIndexbarPositionReset();
                            doAyncQuerySubList(true, mChildListInfo);    
    
                            // Highlights the grid cell and stores the expanded position, group ID
                            // and child info so the page state can be restored.
                            selectPosition(nRealPosition);
                            mPageInfo.clearAndPushExpandPosition(mListInfo.getCategoryType(), new LibraryPageInfo.PageInfo(nRealPosition, groupID, mChildListInfo));
                        } else {
                            showToast(R.string.popupEmptyList);
                        }
                        break;
                    }
                    case MUSICLIB_CATEGORY_ALBUM_SONG :
                    case MUSICLIB_CATEGORY_ARTIST_SONG :
                    case MUSICLIB_CATEGORY_GENRE_SONG :
                    case MUSICLIB_CATEGORY_PLAYLIST_SONG :
                    case MUSICLIB_CATEGORY_GROUP_FOLDER_SONG :
                    case MUSICLIB_CATEGORY_RATING_SONG :
                    case MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED :
					case MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED :
					case MUSICLIB_CATEGORY_PLAYLIST_PODCASTS : {
                        MusicItemInfo playbackInfo = MusicLibraryUtils.getCurrentPlaying(getService());
                        // Passes true when the clicked row is the song already playing, by
                        // comparing its media ID with the current audio ID.
                        if(playbackInfo != null && playbackInfo.nAudioID == MusicDBInfo.getMediaID(categoryType, cursor)) {
                            mPlayInterface.playSongPlayback(categoryType, nRealPosition, true, cursor, mCursorLock);
                        } else {
                            mPlayInterface.playSongPlayback(categoryType, nRealPosition, false, cursor, mCursorLock);
                        }
                        break;
                    }
                    default :
                        // Reaching this line means the category cannot be shown in the grid, and
                        // it throws.
                        throw new RuntimeException("GRID Fragment not support "+LibraryCategoryInfo.getCategoryString(categoryType)+" type");
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v != null) {
            // The grid header view plays the sub list's songs from position 0.
            if(v.equals(mGridHeaderView)) {
                mPlayInterface.playSongPlayback(mSubListAdapter.getCategoryType(), 0,
                        false, mSubListAdapter.getListCursor(), mCursorLock);
            }
        }
    }

    @Override
    public void doCommand(int command) {
        super.doCommand(command);
        
        // Command 1 means play all. It is ignored outside normal edit mode and when the fragment
        // is not visible.
        if(command == 1) {
            if(mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL) == false) return;
            if(isVisible() == false) return;
            
            int categoryType = mListInfo.getCategoryType();
            switch(categoryType) {
                case MUSICLIB_CATEGORY_SONG :
                case MUSICLIB_CATEGORY_ALBUM :
                case MUSICLIB_CATEGORY_ARTIST :
                case MUSICLIB_CATEGORY_GENRE :
                case MUSICLIB_CATEGORY_GROUP_FOLDER :
                case MUSICLIB_CATEGORY_RATING :
                case MUSICLIB_CATEGORY_CLOUD_UPLUSBOX : {
                    // A null or empty cursor shows a toast instead of starting playback.
                    if(getCursor() != null && getCursor().getCount() != 0) {
                        if(mPlayInterface != null) 
                            mPlayInterface.playAllPlayback(mListInfo,  true, getCursor(), getCursorLock());
                    } else {
                        showToast(R.string.popupNoContentToPlay);
                    }
                    break;
                }
                // Playlist and MM client categories call playAll without passing a cursor.
                case MUSICLIB_CATEGORY_PLAYLIST :
                case MUSICLIB_CATEGORY_MMCLIENT : {
                    if(mPlayInterface != null) 
                        mPlayInterface.playAll();
                    break;
                }
            }
        }
    }
    
    @Override
    protected void emptyListProcess(int categoryType, boolean fromAfterQuery) {
        
        // ListNormalModeImp handles the empty list first. The base handling runs only when it
        // returns false.
        if(mListNormalModeImp.emptyListProcess(categoryType, fromAfterQuery) == false) {
            super.emptyListProcess(categoryType, fromAfterQuery);
        }
    }

    /**
     * View type 2 uses the base fragment ID, and view type 1 uses the category type plus 1000, so
     * category 5 gives 1005. Any other view type throws.
     */
    protected int getFragmentUniqueID (int viewType) {
        int uniqueID = 0;
        if(viewType == 2) {
            uniqueID = super.getFragmentUniqueID();
        } else if(viewType == 1) {
            uniqueID = mListInfo.getCategoryType() + 1000;   // grid view: category type offset by 1000
        } else {
            throw new RuntimeException("Invalid ViewType : "+viewType);
        }
        return uniqueID;
    }
    
    /**
     * Adds no behavior to GridHandler. onCreateView installs it as this fragment's mListHandler.
     */
    public class GridNormalHandler extends LibraryGrid.GridHandler {
        public GridNormalHandler() {
            super();
        }
    

    }    
}
