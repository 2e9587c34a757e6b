/*
 * Shows one music-library category as a plain or expandable list. It routes taps, long-press quick
 * menus, option menus and search input to a ListNormalModeImp and a PlayInterfaceImp, both built
 * in onCreate. Search text flows from a SearchView through mQueryTextListener into
 * ListNormalHandler, which swaps the fragment's list info and starts an asynchronous requery.
 * mListInfo, the adapter cursors and mCursorLock come from the LibraryList base, and the cursor
 * lookups in the click and context-menu handlers take that lock. mListHandler exists only between
 * onCreateView and onDestroyView, and each broadcast receiver is registered in onCreate and
 * unregistered in onDestroy under matching conditions.
 */
package com.almero.app.music.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.adapter.NormalCursorTreeAdapter;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.MusicItemInfo;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryList;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MenuTable;
import com.almero.app.music.view.IndexedExpandableListView;

import java.io.File;

public class LibraryListNormal extends LibraryList {
    /**
     * Gives the quick-menu bit mask for a category in onCreateContextMenu; created in onCreate and
     * cleared in onDestroy.
     */
    MenuTable	mQuickMenuInfo;
    /**
     * Does the mode-specific work: quick functions, option menus, the input method and empty-list
     * handling. It is obtained through getInstance in onCreate, so it is null before onCreate
     * runs.
     */
    ListNormalModeImp mListNormalModeImp;
    /**
     * Fires on ACTION_USER_PRESENT, which the platform sends when the user unlocks the device, and
     * reopens the keyboard after an 800 ms delay if the edit-mode popup is still waiting for it.
     */
    BroadcastReceiver mLockFreeObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MLog.d("mLockFreeObserver:" + mListNormalModeImp.isPendingRestartEditModePopup());
            if(mListNormalModeImp.isPendingRestartEditModePopup()){
                mListNormalModeImp.showInputMethodForEditBox(800);
            }
        }
    };
    
    /**
     * Registered only for the now-playing category. On the queue-changed broadcast it rebuilds a
     * cursor from the playback service queue and posts it as message 7 through the base
     * sendMessage.
     */
    BroadcastReceiver mServiceQueueChanged = new BroadcastReceiver() {
        // Converts the service queue items to MusicItemInfo and then to a cursor. It returns null
        // when the service is not bound, when the queue is null or empty, or when the remote call
        // throws. The method is synchronized on the receiver, so overlapping broadcasts build
        // their cursors one at a time.
        protected synchronized Cursor QueryServiceQueue() {
            IMusicPlaybackService service = getService();
            try {
                if (service != null && service.getQueue() != null) {
                    if (service.getQueue().length != 0) {
                        MusicItemInfo[] serviceList = MusicLibraryUtils.fromServiceItems(service.getQueue());
                        return MusicLibraryUtils.convertCursor(serviceList);
                    }
                    MLog.e("Queue Size is small.");
                } else {
                    MLog.e("Service is null.");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            MLog.d("mServiceQueueChanged:");    
            if ("com.almero.app.music.queuechanged".equals(intent.getAction())) {
                // The message is sent even when the query gave null, so event 7 can carry a null
                // cursor, for example for an empty queue.
                sendMessage(7, 0, 0, QueryServiceQueue(), 0);
            }
        }
    };
    
    private EditText mSearchEditText;
    private SearchView    mSearchView;
    /**
     * Drives live search. Each text change either runs a hidden code or stores the text and queues
     * exactly one search request.
     */
    SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            MLog.d("VMusicSearchTag", "onQueryTextSubmit: "  + query);
            // A submit runs the same path as a text change, so pressing search simply reruns the
            // current query.
            return onQueryTextChange(query);
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            MLog.d("VMusicSearchTag", "onQueryTextChange: "  + newText);

            // Hidden codes for the DRM and developer menus.
            if(newText.equals("##1475#")){
                // Each code branch broadcasts its action and then finishes the host activity, so
                // the code string itself is never searched for.
                Intent drmHidden = new Intent("com.almero.app.music.action.DRM_HIDDEN_INIT");
                getActivity().sendBroadcast(drmHidden);
                getActivity().finish();
            }
            else if(newText.equals("##3695#")){
                Intent drmHidden = new Intent("com.almero.app.music.action.DRM_HIDDEN_SERVER");
                getActivity().sendBroadcast(drmHidden);
                getActivity().finish();
            }
            else if(newText.equals("##1#")){
                // Flips the stored devMenuEnable preference. The toast reports the new state: a
                // stored false leads to "opened".
                boolean devMode = MusicLibraryUtils.getPreference(getActivity(), "devMenuEnable", false);
                MusicLibraryUtils.setPreference(getActivity(), "devMenuEnable", !devMode);
                showToast("developer setting menu " + (devMode?"closed ":"opened"));
                getActivity().finish();
            }else{
                // The text goes through getTextString and is then stored as the list's extra
                // value, which the request below carries.
                mListInfo.setExtraValue(MusicLibraryUtils.getTextString(newText));
                // Switches to search mode 7 only when the list is not already in it, so later
                // keystrokes keep the mode.
                if(!mListInfo.isSearchMode(7)){
                    changeSearchMode(7);
                }
                // Any pending request is dropped first, so a burst of keystrokes leaves one queued
                // request. The message carries mListInfo itself, so the handler always sees the
                // latest text.
                mListHandler.removeMessages(ListNormalHandler.EVENT_NORMAL_SEARCH_REQUEST);
                Message searchMsg = mListHandler.obtainMessage(ListNormalHandler.EVENT_NORMAL_SEARCH_REQUEST, mListInfo);
                mListHandler.sendMessage(searchMsg);
            }
            return true;
        }
    };

    /**
     * Returning false leaves the close to SearchView's default behavior.
     */
    SearchView.OnCloseListener mCloseListener = new SearchView.OnCloseListener(){

        @Override
        public boolean onClose() {
            return false;
        }
    };
    
    TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The return value tells the text view whether the action was consumed here.
            boolean handled = false;
            CharSequence query = v.getText();
            MLog.d( "VMusicSearchTag", "onEditorAction: "  + query + " actionId: " + actionId);

            // Only the search action with non-blank text is consumed: the keyboard is hidden and
            // focus cleared so the results list can be seen. Blank text or other actions return
            // false, and the default handling runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if(query != null &&
                   !query.toString().trim().equals("") &&
                   mSearchView != null){
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getApplicationWindowToken(), 0);
                    mSearchView.clearFocus();
                    handled = true;
                }
            }
            return handled;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // startExecTime and endExecTime bracket the method so its running time is logged under the
        // category name.
        MusicLibraryUtils.startExecTime();
        super.onCreate(savedInstanceState);
        mQuickMenuInfo = new MenuTable();
        // The play interface is built around the mode implementation, so mListNormalModeImp has to
        // exist first.
        mListNormalModeImp = ListNormalModeImp.getInstance(this, mListInfo);
        mPlayInterface  = new PlayInterfaceImp(this, mListNormalModeImp);

        // mSearchView stays null outside search categories; onResume and onEditorAction test for
        // that.
        if(mListInfo.isSearchCategory()){
            initSearchView();
        }

        // Both receivers are unregistered in onDestroy. The queue receiver uses the same
        // now-playing check on both sides so registration and unregistration stay paired.
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        getActivity().registerReceiver(mLockFreeObserver, filter);
        if (mListInfo.isCategory(MUSICLIB_CATEGORY_NOWPLAYING)) {
            IntentFilter queueChanged = new IntentFilter("com.almero.app.music.queuechanged");
            getActivity().registerReceiver(mServiceQueueChanged, queueChanged);
        }
        MusicLibraryUtils.endExecTime(mListInfo.getCategoryString()+" OnCreate");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        MusicLibraryUtils.startExecTime();
        // The handler is created under mListHandlerLockObject before the base builds the view.
        // endExecTime sits in finally so the timing is logged even if the base throws.
        try{
            synchronized (mListHandlerLockObject) {
                mListHandler = new ListNormalHandler();
            }
            return super.onCreateView(inflater, container, savedInstanceState);
            
        }finally{
            MusicLibraryUtils.endExecTime(mListInfo.getCategoryString()+" OnStart");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onStart() {
        MusicLibraryUtils.startExecTime();
        // After a restart the keyboard is requested again with an 800 ms delay before the base
        // onStart runs.
        if(mIsRestart){
            mListNormalModeImp.showInputMethodForEditBox(800);
        }
        
        super.onStart();
        MusicLibraryUtils.endExecTime(mListInfo.getCategoryString()+" OnStart");
    }
 
    
    @Override
    public void onResume() {
        MusicLibraryUtils.startExecTime();

        // The popup list is redrawn on each resume, and search categories give the search view
        // focus again if it lost it.
        reDrawPopupList();

        if (mListInfo.isSearchCategory() 
         && mSearchView != null
         && !mSearchView.hasFocus()) {
            mSearchView.requestFocus();
        }
        
        super.onResume();
        MusicLibraryUtils.endExecTime(mListInfo.getCategoryString()+" onResume");
    }

    @Override
    public void onPageUnSelected() {
        super.onPageUnSelected();
    }
    
    @Override
    public void onPause() {
        // In search categories the keyboard is hidden from the search field before pausing, so it
        // does not stay open over the next screen.
        if(mListInfo.isSearchCategory()) {
            if(mSearchEditText != null){
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchEditText.getApplicationWindowToken(), 0);                
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroyView() {
        // Pending messages are cleared and the field nulled under the same lock used in
        // onCreateView. ListNormalHandler and the delayed fast-scroll runnable test mListHandler
        // for null, so they stop acting once this runs.
        synchronized (mListHandlerLockObject) {
            mListHandler.clearMessage();
            mListHandler = null;
        }
        super.onDestroyView();
    }
    

    
    @Override
    public void onDestroy() {
        if(mQuickMenuInfo != null){
            mQuickMenuInfo.clear();
        }
        // Mirrors the registrations in onCreate. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, so the now-playing
        // condition must match the one used there.
        getActivity().unregisterReceiver(mLockFreeObserver);
        if (mListInfo.isCategory(MUSICLIB_CATEGORY_NOWPLAYING)) {
            getActivity().unregisterReceiver(mServiceQueueChanged);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLog.d("onActivityResult equestCode:" + requestCode
               + " resultCode:" + resultCode);
        switch (requestCode) {
        // For playlist lists a positive resultCode is compared against each row's playlist ID, and
        // the first matching row is selected. For example, resultCode 7 with rows holding IDs 3, 5
        // and 7 selects row 2. Zero or negative results change nothing.
        case ACTIVITY_REQUESTCODE_MAKE_PLAYLIST :
            if ( (mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST) || mListInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST) ) && resultCode > 0) {
                Cursor tmpCursor = getCursor();
                if ( tmpCursor != null ) {
                    tmpCursor.moveToFirst();
                    for ( int i = 0; i < tmpCursor.getCount(); i++ ) {
                        final int playlistID = MusicDBInfo.getCursorInt(tmpCursor, MusicDBInfo.PlayListWrapper.getColumnPlaylistID(mListInfo.getCategoryType()));
                        if ( resultCode == playlistID ) {
                            mListView.setSelection(i);
                            break;
                        }
                        tmpCursor.moveToNext();
                    }
                }
            }
            break;
        case ACTIVITY_REQUESTCODE_DELETE:
            // After a delete in the search category, a database count of zero starts the
            // empty-list handling with fromAfterQuery set to false.
            if (mListInfo.isCategory(MUSICLIB_CATEGORY_SEARCH)) {
                if(MusicDBManager.getCountList(getActivity(), mListInfo) == 0 ){
                    emptyListProcess(mListInfo.getCategoryType(), false);
                }
            }
            break;
        case ACTIVITY_REQUESTCODE_ADDING_NOWPLAYING:
            // Only resultCode 2 requeries the list after adding to now playing; other results
            // leave it as it is.
            if ( resultCode == 2 ) {
                doAyncQueryList(false);
            }
            break;
        case ACTIVITY_REQUESTCODE_SETTING:
            // resultCode 1 from settings clears mListBackgroundQueryFlag, requeries, and
            // invalidates the options menu so it is rebuilt for the new settings.
            if(resultCode == 1) {
                mListBackgroundQueryFlag = false;
                doAyncQueryList(true);
                getActivity().invalidateOptionsMenu();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the long-press quick menu. It resolves the pressed row to a cursor and a
        // category, returns early for rows that get no menu, then adds one item for each bit set
        // in the mask from mQuickMenuInfo. It acts only in normal edit mode with an adapter
        // present.
        Cursor cursor = null;
        int categoryType = -1;
        int cursorPosition = -1;
        super.onCreateContextMenu(menu, v, menuInfo);
        if(menu != null && menuInfo != null){
            if (mListAdapter != null && mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)) {
                // Cursor lookups run under mCursorLock so the adapter's cursor is not swapped
                // while it is read.
                synchronized (mCursorLock) {
                    if (mListAdapter.getAdapterHelper().isExpandedList()) {
                        // For expandable lists the packed position separates groups from children.
                        // A group row uses the adapter's category, and a child row uses the child
                        // category of its group's ID.
                        long packedPosition = ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition;
                        int type = ExpandableListView.getPackedPositionType(packedPosition);
                        int groupPosition = -1;
                        int childPosition = -1;
                        switch (type) {
                        case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                            categoryType = mListAdapter.getCategoryType();
                            groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                            cursor = mListAdapter.getAdapterHelper().getItem(groupPosition);
                            cursorPosition = cursor.getPosition();

                            if (mListAdapter != null &&
                                    mListAdapter.getAdapterHelper() != null &&
                                    mListAdapter.getAdapterHelper().isExpandedIndexedList()) {
                                NormalCursorTreeAdapter adapter = mListAdapter.getAdapterHelper().getCursorTreeAdapter();
                                if (adapter != null) {
                                    int viewType = adapter.getGroupType(groupPosition);
                                    // section headers get no quick menu
                                    if (viewType == 1) {
                                        return;
                                    }
                                }
                            }
                            break;
                        case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                            groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                            childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
                            String groupID = mListInfo.getGroupIDFromCursor(mListAdapter.getAdapterHelper().getItem(groupPosition));
                            categoryType = mListInfo.getChildCateogry(groupID);
                            cursor = mListAdapter.getAdapterHelper().getChildItem(groupPosition, childPosition);
                            cursorPosition = cursor.getPosition();

                            break;
                        default:
                            // Any other packed type, such as a null position, is treated as an
                            // error and throws.
                            throw new RuntimeException("Invalid Position");
                        }
                        MLog.d("type:"+type
                                +" categoryType:"+mListInfo.getCategoryString()
                                +" cursorPosition:"+cursorPosition);
                    } else {
                        // For a flat list the menu position indexes the adapter helper directly.
                        // In list type 1, rows of view type 1 get no menu, the same rule
                        // onItemClick uses.
                        cursor = mListAdapter.getAdapterHelper().getItem(((AdapterView.AdapterContextMenuInfo)menuInfo).position);
                        cursorPosition = cursor.getPosition();
                        categoryType = mListInfo.getCategoryType();

                        if(mListInfo.getListType() == 1 
                                && mListAdapter != null 
                                && mListAdapter.getAdapterHelper() != null) {
                           final int viewType = mListAdapter.getAdapterHelper().getViewType(mListView, ((AdapterView.AdapterContextMenuInfo)menuInfo).position);
                           if(viewType == 1){
                               return;
                           }
                        }
                    }
        
                    String szTitle = "";
                    // Group categories take their header title from the database by group ID. The
                    // ID is then parsed with Integer.valueOf, so it must be numeric or a
                    // NumberFormatException is thrown.
                    if (LibraryCategoryInfo.isGroupCategory(categoryType)) {
        
                        String szGroupID = mListInfo.getGroupIDFromCursor(cursor);
                        szTitle = mMusicDBManager.getGroupSelectMediaName(mListInfo.getCategoryType(), szGroupID);
                        int nGroupID = Integer.valueOf(szGroupID);
        
                        // Playlist groups with the special IDs -3, -4, -5, -6 or -8 get no quick
                        // menu at all.
                        if (categoryType == MUSICLIB_CATEGORY_PLAYLIST) {
                            if ((nGroupID == -5)
                                    || (nGroupID == -3)
                                    || (nGroupID == -6)
                                    || (nGroupID == -4)
                                    || (nGroupID == -8)
                            ) {
                                return;
                            }
                        }
                    } else {
                        szTitle = MusicDBInfo.getCursorString(cursor,
                                MusicDBInfo.getDefaultTitleColumn(categoryType));
                    }
                    if (categoryType == MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT) {
                        // Shortcut rows read the ID from the _id column and skip the same special
                        // IDs except -8.
                        int nPlaylistID = MusicDBInfo.getCursorInt(cursor, "_id");
        
                        if ((nPlaylistID == -3)
                                || (nPlaylistID == -6)
                                || (nPlaylistID == -4)
                                || (nPlaylistID == -5)) {
                            return;
                        }
                    }
        
                    // The mask depends on the category and on whether a media scan is running.
                    // Each item ID below equals its mask bit. For example, mask 0x109 adds Play
                    // (1), Add to playlist (8) and Properties (256). All items use order 0, so
                    // they appear in the order they are added here.
                    long QMenuMask = mQuickMenuInfo.getQuickMenuMask(categoryType, MusicUtils.isMediaScanning(getActivity()));
        
                    menu.setHeaderTitle(szTitle);
                    if ((0x1L & QMenuMask) > 0) {
                        menu.add(getFragmentUniqueID(), 1, 0, getString(R.string.QMenuPlay));
                    }
                    if ((0x4L & QMenuMask) > 0) {
                        MenuItem item = null;
                        boolean isEnable = true;
                        boolean isHide = false;
    
                        String szPath = "";
                        // Now-playing rows look up the path by media ID through getDataFieldType.
                        // A contentsType of 2 marks the ringtone item to be hidden.
                        if (categoryType == MUSICLIB_CATEGORY_NOWPLAYING) {
                            long selectedAudioID = MusicDBInfo.getMediaID(categoryType,
                                    cursor);
                            
                            int cntsType = MusicDBInfo.getCursorInt(cursor, "contentsType");

                            if (cntsType == 2)
                                isHide = true;
                            else
                                isHide = false;

                            szPath = MusicDBInfo.getDataFieldType(getActivity(),
                                    selectedAudioID);
                        } else {
                            szPath = MusicDBInfo.getCursorString(cursor, "_data");
                        }
        
                        // Under the first Global flag a DRM path hides the item. Under the second
                        // it stays visible unless the file is DRM content that IsDrmAvailable
                        // rejects. With neither flag set it stays visible.
                        if (Global.isLGUPlus()) {
                            if (!TextUtils.isEmpty(szPath) && MusicLibraryUtils.IsDrmContents(szPath)) {
                                isEnable = false;
                            } else {
                                isEnable = true;
                            }
                        } else if (Global.isSKTelecom()) {
                            if (TextUtils.isEmpty(szPath) || !MusicLibraryUtils.IsDrmContents(szPath) || MusicLibraryUtils.IsDrmAvailable(szPath)) {
                                isEnable = true;
                            } else {
                                isEnable = false;
                            }
                        }
    
                        // The item is added either way but shown only when isHide is false and
                        // isEnable is true.
                        item = menu.add(getFragmentUniqueID(), 4, 0, getString(R.string.QMenuSetAsRingtone));
                        if (!isHide) {
                            item.setVisible(isEnable);
                        } else if (isHide) {
                            item.setVisible(false);
                        }
                    }
                    if ((0x8L & QMenuMask) > 0) {
                        menu.add(getFragmentUniqueID(), 8, 0, getString(R.string.QMenuAddtoPlaylist));
                    }
                    if ((0x10L & QMenuMask) > 0) {
                        MenuItem menuItem = menu.add(getFragmentUniqueID(), 16, 0, 
                                                     getString(R.string.QMenuAddtoNowplaying));
        
                        // The add-to-now-playing item is shown only when the row kind matches the
                        // service's queue type. Rows of categories passing LibraryCategoryInfo's
                        // box-category check need queue type 2, and all other rows need queue type
                        // 1.
                        int queueType = MusicLibraryUtils.getPlayingType(getService());
        
                        if (LibraryCategoryInfo.isUplusBoxCategory(categoryType) && queueType == 2) {
                            menuItem.setVisible(true);
                        } else if (!LibraryCategoryInfo.isUplusBoxCategory(categoryType) && queueType == 1) {
                            menuItem.setVisible(true);
                        } else {
                            menuItem.setVisible(false);
                        }
                    }
                    // The two safe-box items need both Global.isSafeBoxEnable and their own mask
                    // bit.
                    if(Global.isSafeBoxEnable()
                            && (0x8000L & QMenuMask) > 0){
                        menu.add(getFragmentUniqueID(), 32768, 0, getString(R.string.QMenuToSecretBox));
                    }
                    if(Global.isSafeBoxEnable()
                            &&(0x10000L & QMenuMask) > 0){
                        menu.add(getFragmentUniqueID(), 65536, 0, getString(R.string.QMenuFromSecretBox));
                    }
                    if ((0x200L & QMenuMask) > 0) {
                        menu.add(getFragmentUniqueID(), 512, 0, getString(R.string.QMenuAddTracks));
                    }
                    if ((0x400L & QMenuMask) > 0) {
                        menu.add(getFragmentUniqueID(), 1024, 0, getString(R.string.QMenuRemoveTracks));
                    }
                    if ((0x2L & QMenuMask) > 0) {
                        // Bit 0x2 is labelled as removing a playlist for playlist rows and as
                        // delete elsewhere; both use item ID 2.
                        if (categoryType == MUSICLIB_CATEGORY_PLAYLIST) {
                            menu.add(getFragmentUniqueID(), 2, 0, getString(R.string.QMenuRemovePlaylist));
                        } else {
                            menu.add(getFragmentUniqueID(), 2, 0, getString(R.string.QMenuDelete));
                        }
                    }
                    if ((0x20L & QMenuMask) > 0) {
                        menu.add(getFragmentUniqueID(), 32, 0, getString(R.string.QMenuRemove));
                    }
                    if ((0x80L & QMenuMask) > 0) {
                        menu.add(getFragmentUniqueID(), 128, 0, getString(R.string.QMenuDelete));
                    }
                    if ((0x800L & QMenuMask) > 0) {
                        menu.add(getFragmentUniqueID(), 2048, 0, getString(R.string.QMenuRename));
                    }
                    if ((0x40L & QMenuMask) > 0) {
                        MenuItem sendItem = menu.add(getFragmentUniqueID(), 64, 0, getString(R.string.QMenuSend));
                        // Send is hidden for DRM files. Group rows skip the check and keep the
                        // item visible.
                        if (!LibraryCategoryInfo.isGroupCategory(categoryType)) {
                            String szPath = MusicDBInfo.getCursorString(cursor, "_data");
    
                            if (MusicLibraryUtils.IsDrmContents(szPath)) {
                                sendItem.setVisible(false);
                            } else {
                                sendItem.setVisible(true);
                            }
                        }
                    }
                    if ((0x4000L & QMenuMask) > 0) {
                        menu.add(getFragmentUniqueID(), 16384, 0, getString(R.string.QMenuShareOnlineService));
                    }
                    // Media-link sharing needs the DLNA interface flag as well as its bit. For
                    // category 9 the path comes from the media ID, otherwise from the _data
                    // column, and DRM files hide the item.
                    if(Global.isDLNAInterface() && (0x20000L & QMenuMask) > 0) {
                        MenuItem shareItem = menu.add(getFragmentUniqueID(), 131072, 0,
                                                      getString(R.string.QMenuShareMediaLink));
                        if (!LibraryCategoryInfo.isGroupCategory(categoryType)) {
                            String szPath = "";
                            if (categoryType == 9) {
                                long selectedAudioID = MusicDBInfo.getMediaID(categoryType, cursor);
                                szPath = MusicDBInfo.getDataFieldType(getActivity(), selectedAudioID);
                            } else {
                                szPath = MusicDBInfo.getCursorString(cursor, "_data");
                            }
            
                            if (MusicLibraryUtils.IsDrmContents(szPath) == false) {
                                shareItem.setVisible(true);
                            } else {
                                shareItem.setVisible(false);
                            }
                        }
                    }
                    if ((0x100L & QMenuMask) > 0) {
                        menu.add(getFragmentUniqueID(), 256, 0, getString(R.string.QMenuProperties));
                    }
                    if ((0x1000L & QMenuMask) > 0) {
                        menu.add(getFragmentUniqueID(), 4096, 0, getString(R.string.MenuRearrange));
                    }
        
                    // For now-playing rows whose contentsType is not 2, a missing file shows a
                    // toast and disables the Properties, ringtone and add-to-playlist items.
                    // findItem looks these up by the IDs added above and returns null for any item
                    // that was not added.
                    if (categoryType == MUSICLIB_CATEGORY_NOWPLAYING) {
                        String szPath = MusicDBInfo.getCursorString(cursor, "_data");
        
                        int cntsType = MusicDBInfo.getCursorInt(cursor, "contentsType");
        
                        if (cntsType != 2) { 
                            File file = new File(szPath);
                            if (!file.exists()) {
                                showToastAndProcess(347, R.string.popupFileNotExist, null);
        
                                MenuItem hiddenItem = menu.findItem(256);
                                if (hiddenItem != null)
                                    hiddenItem.setEnabled(false);
                                hiddenItem = menu.findItem(4);
                                if (hiddenItem != null)
                                    hiddenItem.setEnabled(false);
                                hiddenItem = menu.findItem(8);
                                if (hiddenItem != null)
                                    hiddenItem.setEnabled(false);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the popup list is redrawn. In add-to-playlist mode the
        // keyboard is hidden and then requested again after 800 ms.
        reDrawPopupList();
        
        if (mListInfo.isEditMode(MUSICLIB_EDITMODE_ADDING_TO_PLAYLIST)) {
            mListNormalModeImp.hideInputMethodForEditBox();
            mListNormalModeImp.showInputMethodForEditBox(800);
        }
        // Fast scroll is turned off and back on 500 ms later. The runnable checks mListHandler and
        // mListView again because the view can be destroyed within that delay.
        if (mListView != null && mListHandler != null &&  mListView.isFastScrollEnabled()) {
            mListView.setFastScrollEnabled(false);
            mListHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListHandler != null && mListView != null) {
                        mListView.setFastScrollEnabled(true);
                    }
                }
            }, 500);
        }
        if (mListInfo.isSearchCategory()) {
            // For search categories the no-contents text is shown only when a cursor exists and
            // has zero rows; a null cursor counts as not empty.
            if (getCursor() == null || getCursor().getCount() != 0) {
                drawNoContentsTextView(false);
            } else {
                drawNoContentsTextView(true);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-menu selections are offered to every fragment until one returns true. Items
        // built here carry getFragmentUniqueID as their group, so items from other fragments go
        // straight to the base.
        if (item == null || item.getGroupId() != getFragmentUniqueID()) {
            return super.onContextItemSelected(item);
        }
        Cursor cursor = null;
        int cursorPosition = -1;
        int uiMainPosition = 0;
        int groupPosition;
        int childPosition = -1;
        // The clone takes the pressed row's category, and for children also the group ID as extra
        // value, so mListInfo itself is left unchanged.
        LibraryCategoryInfo menuListInfo = mListInfo.clone();
        synchronized(mCursorLock){
            MLog.d("mCategoryType:" + mListInfo.getCategoryString() + " item.getItemId():" + item.getItemId());
            if ( mListAdapter.getAdapterHelper().isExpandedList() ) {
                long packedPosition = ((ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo()).packedPosition;
                int type = ExpandableListView.getPackedPositionType(packedPosition);
                switch (type) {
                case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                    groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                    cursor = mListAdapter.getAdapterHelper().getItem(groupPosition);
                    cursorPosition = cursor.getPosition();
                    menuListInfo.setCategoryType(mListAdapter.getCategoryType());
                    uiMainPosition = groupPosition;
                    break;
                case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                    groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                    childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
                    String groupID = mListInfo.getGroupIDFromCursor(mListAdapter.getAdapterHelper().getItem(groupPosition));
                    menuListInfo.setCategoryType(mListInfo.getChildCateogry(groupID));
                    menuListInfo.setExtraValue(groupID);
                    cursor = mListAdapter.getAdapterHelper().getChildItem(groupPosition, childPosition);
                    cursorPosition = cursor.getPosition();
                    uiMainPosition = groupPosition;
                    break;
                default:
                    throw new RuntimeException("Invalid Position");
                }
                MLog.d("onContextItemSelected Item(type:" + type 
                      + "/ groupPosition:" + groupPosition + " childPosition:" + childPosition
                      + " cursorPosition:" + cursorPosition
                      + ")");
            } else {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (info != null) {
                    cursor = mListAdapter.getAdapterHelper().getItem(info.position);
                    cursorPosition = cursor.getPosition();
                    menuListInfo.setCategoryType(mListAdapter.getCategoryType());
                    uiMainPosition = info.position;
                    MLog.d("onContextItemSelected Item(menuListInfo:" + menuListInfo 
                          + " cursorPosition:" + cursorPosition
                          + ")");
                }
            }
            // With no resolved row, for example when the flat-list menu info is null, the base
            // handles the item.
            if(cursor == null){
                return super.onContextItemSelected(item);
            }
            // launchQuickFunction receives the item ID, which equals the mask bit used when the
            // menu was built. If it does not handle the item, the base gets it.
            if(mListNormalModeImp.launchQuickFunction(item.getItemId(), menuListInfo, cursor, cursorPosition, null, uiMainPosition)){
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean processOptionsMenuInFragment(MenuItem item){
        boolean fRes = true;
        // When setButtonLock reports true for the options-menu lock, the click is reported as
        // handled without acting. Otherwise mListNormalModeImp gets the first chance and the base
        // handles whatever it declines.
        if(setButtonLock(1000, 16L)){
            MLog.w("Skip TOUCHLOCK_OPTIONS_MENU");
            return fRes;
        }
        
        if( !mListNormalModeImp.processOptionsMenuInFragment(item, getCursor()) ) {
            fRes = super.processOptionsMenuInFragment(item);
        }
        return fRes;
    }

    @Override
    public boolean prepareOptionsMenuInFragment(Menu menu) {
        MLog.d("prepareOptionsMenuInFragment");
        // Uses the same order as processing: the mode implementation prepares the menu first, and
        // the base runs only if it declines.
        if( mListNormalModeImp.prepareOptionsMenuInFragment(menu) )
            return true;
        return super.prepareOptionsMenuInFragment(menu);
    }
    
    /**
     * This method will be called when an item in the list is selected.
     *
     * @param listView
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        super.onItemClick(listView, view, position, id);        

        MLog.i("onItemClick position:"+position+" id:"+id
                +" view:"+view.toString());

        // A click is dropped when setButtonLock returns true for either the item-click lock or the
        // quick-menu lock, as the log tags name them.
        if(setButtonLock(500, 1L)){
            MLog.w("Skip TOUCHLOCK_ON_ITEM_CLICK");            
            return;
        }
        
        if(setButtonLock(1000, 4L)){
            MLog.w("Skip TOUCHLOCK_QUICK_MENU");
            return;
        }
        // Rows of view type 1 in list type 1 are ignored. The raw position is then mapped through
        // getManagedPosition, so position below indexes the cursor rather than the list view.
        if (mListInfo.getListType() == 1 
                && mListAdapter != null 
                && mListAdapter.getAdapterHelper() != null) {
           final int viewType = mListAdapter.getAdapterHelper().getViewType(mListView, position);
           if(viewType == 1){
               return;
           }
        }
        position = mListAdapter.getAdapterHelper().getManagedPosition(position);
        
        Cursor cursor = getCursor();

        synchronized (mCursorLock) {
            // In add-to-playlist mode, tapping a playlist row makes it the target: its ID is set
            // on the info from addingPlaylist, and the add runs through mListNormalModeImp.
            if (mListInfo.isEditMode(MUSICLIB_EDITMODE_ADDING_TO_PLAYLIST)) {
                if (mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST) 
                 || mListInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST)) {
                    cursor.moveToPosition(position);
                    final int playlistID = cursor.getInt(cursor.getColumnIndex(MusicDBInfo.PlayListWrapper.getColumnPlaylistID(mListInfo.getCategoryType())));
                    LibraryCategoryInfo addingInfo = mListInfo.addingPlaylist();
                    addingInfo.setEditPlaylistID(playlistID);                    
                    mListNormalModeImp.addPlaylistFromQuickMenu(addingInfo);
                }
            }else if (mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)) {
                MLog.d("onItemClick  ListItem:"+position);

                if (cursor != null 
                 && cursor.getCount() > 0) {
                    cursor.moveToPosition(position);
                    
                    // Group categories open a new MusicLibraryList screen for the tapped group,
                    // always with edit mode 1000.
                    switch (mListInfo.getCategoryType()) {
                        case MUSICLIB_CATEGORY_ALBUM:
                        case MUSICLIB_CATEGORY_ARTIST:
                        case MUSICLIB_CATEGORY_GENRE:
                        case MUSICLIB_CATEGORY_GROUP_FOLDER:
                        case MUSICLIB_CATEGORY_PLAYLIST:
                        case MUSICLIB_CATEGORY_RATING:{
                            final String subListID = mListInfo.getGroupIDFromCursor(cursor);

                            Intent intent = new Intent(getActivity(), MusicLibraryList.class);

                            if (intent != null) {
                                // Special playlist IDs open fixed categories: -3 opens 34, -4
                                // opens 32 with list ID "2", and -5 opens 33. Every other row
                                // opens the child category with its own group ID.
                                if (mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST)
                                    && (MusicDBInfo.getCursorInt(cursor, MusicDBInfo.PlayListWrapper.getColumnPlaylistID(mListInfo.getCategoryType()))) == -3) {
                                    intent.putExtra("com.almero.app.music.extras.category", 34);
                                } else if (mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST)
                                        && (MusicDBInfo.getCursorInt(cursor, MusicDBInfo.PlayListWrapper.getColumnPlaylistID(mListInfo.getCategoryType()))) == -4) {
                                    intent.putExtra("com.almero.app.music.extras.category", 32);
                                    intent.putExtra("com.almero.app.music.extras.listID", String.valueOf(2));
                                } else if (mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST)
                                    && (MusicDBInfo.getCursorInt(cursor, MusicDBInfo.PlayListWrapper.getColumnPlaylistID(mListInfo.getCategoryType()))) == -5) {
                                    intent.putExtra("com.almero.app.music.extras.category", 33);
                                } else {
                                    intent.putExtra("com.almero.app.music.extras.category",
                                            mListInfo.getChildCategoryType());
                                    intent.putExtra("com.almero.app.music.extras.listID", subListID);
                                }
                                intent.putExtra("com.almero.app.music.extras.editMode", 1000);
                                startActivity(intent);
                            }
                        }break;
                        // In shortcut mode a tapped playlist is returned to the caller as a
                        // launcher shortcut instead of being opened. Special IDs map to fixed
                        // category types in the branches below; for example, group ID "12" gives
                        // type 23 with extra value "12".
                        case MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
                            if (cursor != null 
                             && cursor.getCount() > 0) {
                                final String groupID = mListInfo.getGroupIDFromCursor(cursor);
                                final String playlistName = MusicDBInfo.getCursorString(cursor,
                                        MusicDBInfo.PlayListWrapper.getColumnPlaylistName(mListInfo.getCategoryType()));
                                final int playlistID =  Integer.valueOf(groupID);
                                int shortCutCategoryType;
                                LibraryCategoryInfo queryListInfo = mListInfo.clone();
                                if (playlistID == -6) {
                                    queryListInfo.setCategoryType(1);
                                    queryListInfo.setExtraValue(null);
                                    shortCutCategoryType = 1;
                                } else if (playlistID == -3) {
                                    queryListInfo.setCategoryType(34);
                                    queryListInfo.setExtraValue(null);
                                    shortCutCategoryType = 34;
                                } else if (playlistID == -4) {
                                    queryListInfo.setCategoryType(32);
                                    queryListInfo.setExtraValue(String.valueOf(2));
                                    shortCutCategoryType = 32;
                                } else if (playlistID == -5) {
                                    queryListInfo.setCategoryType(33);
                                    queryListInfo.setExtraValue(null);
                                    shortCutCategoryType = 33;
                                } else {
                                    queryListInfo.setCategoryType(23);
                                    queryListInfo.setExtraValue(groupID);
                                    shortCutCategoryType = 23;
                                }

                                // The query checks only that the playlist has rows; an empty or
                                // null result shows a toast and makes no shortcut. The finally
                                // block closes the cursor on every path, including that break.
                                Cursor queryCursor = mMusicDBManager.queryList(queryListInfo);
                                try{
                                    if (queryCursor == null || queryCursor.getCount() <= 0) {
                                        showToast(R.string.popupShortCutMakeFailEmptyList);
                                        break;
                                    }
                                
                                    if (getActivity() != null) {
                                        // The shortcut intent targets
                                        // library.MusicLibraryExInterface in this package. It
                                        // carries the playlist ID, the mapped category type and
                                        // the playlist's added time.
                                        Intent shortcut = new Intent(Intent.ACTION_VIEW);
                                        shortcut.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/playlist");
                                        shortcut.putExtra("playlist", playlistID);
                                        shortcut.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        shortcut.setComponent(new ComponentName(getActivity().getPackageName(),
                                                                          getActivity().getPackageName() + ".library.MusicLibraryExInterface"));
        
                                        shortcut.putExtra("player_if_from_shortcut", true);
                                        shortcut.putExtra("player_if_category_type", shortCutCategoryType);
                                        shortcut.putExtra("player_if_shortcut_playlist_id", playlistID);
                                        shortcut.putExtra("player_if_shortcut_playlist_added_time", MusicDBInfo.getPlaylistAddedTime(getActivity(), playlistID));
        
                                        queryCursor.close();
        
                                        // The result holds the shortcut intent, its name and its
                                        // icon. The activity then finishes so the caller receives
                                        // RESULT_OK with it.
                                        Intent resultIntent = new Intent();
                                        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
                                        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, playlistName);
                                        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                                Intent.ShortcutIconResource.fromContext(getActivity(),
                                                        R.drawable.icon_playlistshortcut));
                                        getActivity().setResult(Activity.RESULT_OK, resultIntent);
                
                                        getActivity().finish();
                                    }
                                }finally{
                                    if(queryCursor != null){
                                        queryCursor.close();
                                    }
                                }
                            }
                            break;
                        default:
                            // Any other category plays the tapped row. The third argument is true
                            // only when the row's media ID equals the ID of the song the service
                            // reports as playing.
                            MusicItemInfo itemInfo = MusicLibraryUtils.getCurrentPlaying(getService());
                            if(itemInfo != null && itemInfo.nAudioID == MusicDBInfo.getMediaID(mListInfo.getCategoryType(), cursor)){
                                mPlayInterface.playSongPlayback(
                                        mListInfo.getCategoryType(),
                                        position,
                                        true, cursor, mCursorLock);
                                break;
                            }
                            mPlayInterface.playSongPlayback(
                                    mListInfo.getCategoryType(),
                                    position,
                                    false, cursor, mCursorLock);
                            break;
                    }
                }
            }
        }
    }
    
    @Override
    public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
        MLog.i("onChildClick groupPosition:"+groupPosition+" childPosition:"+childPosition+" id:"+id 
                +" view:"+view.toString());
        // A child tap in normal mode plays that child row, with the same lock checks and
        // now-playing comparison as onItemClick. Any other mode, or a missing or empty cursor,
        // falls through to the base.
        if(setButtonLock(500, 1L)){
            MLog.w("Skip TOUCHLOCK_ON_ITEM_CLICK");
            return true;
        }
        if(setButtonLock(1000, 4L)){
            MLog.w("Skip TOUCHLOCK_QUICK_MENU");
            return true;
        }
        synchronized (mCursorLock) {
            // The child category comes from the group row's ID, so children in different groups
            // can play under different categories.
            String groupID = mListInfo.getGroupIDFromCursor(mListAdapter.getAdapterHelper().getItem(groupPosition));
            int childCategory = mListInfo.getChildCateogry(groupID);
            
            Cursor cursor = mListAdapter.getAdapterHelper().getChildItem(groupPosition, childPosition);
            if (mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)) {
                if (cursor != null 
                 && cursor.getCount() > 0) {
                    MusicItemInfo itemInfo = MusicLibraryUtils.getCurrentPlaying(getService());
                    if(itemInfo != null && itemInfo.nAudioID == MusicDBInfo.getMediaID(childCategory, cursor)){
                        mPlayInterface.playSongPlayback(
                                childCategory,
                                childPosition,
                                true, cursor, mCursorLock);
                    }else{
                        mPlayInterface.playSongPlayback(
                                childCategory,
                                childPosition,
                                false, cursor, mCursorLock);
                    }
                    return true;
                }
            }
        }
        return super.onChildClick(listView, view, groupPosition, childPosition, id);
    }
    
    @Override
    public boolean onGroupClick(ExpandableListView listview, View v, int groupPosition, long id) {
        MLog.i("onGroupClick groupPosition:"+groupPosition+" id:"+id
               +" view:"+v.toString());
        // In the playlist category, the group whose playlist ID is -8 starts mListNormalModeImp's
        // special playlist flow instead of the base group handling. Indexed lists read the ID from
        // the group cursor, and plain expandable lists compare the row id directly.
        if (mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST)) {
            if (listview instanceof IndexedExpandableListView) {
                synchronized (mCursorLock) {
                    Cursor cursor = mListAdapter.getAdapterHelper().getItem(groupPosition);
                    int bucketID = MusicDBInfo.getCursorInt(cursor, MusicDBInfo.PlayListWrapper.getColumnPlaylistID(6));
                    MLog.d("bucketID:" + bucketID);
                    if (bucketID == -8) {
                        mListNormalModeImp.startUPlusPlaylist();
                        return true;
                    }
                }
            } else if (listview instanceof ExpandableListView && id == -8L) {
                mListNormalModeImp.startUPlusPlaylist();
                return true;
            }
        }

        return super.onGroupClick(listview, v, groupPosition, id);
    }
    
    
    @Override
    public void doCommand(int type) {
        super.doCommand(type);

        // Command type 1 plays all items, but only in normal mode while the fragment is visible.
        // Song-like categories play the current cursor and show a toast when it is null or empty;
        // playlist-like categories call playAll without a cursor.
        if(type == 1 
     && (mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL))
     && isVisible()){
            
            switch (mListInfo.getCategoryType()) {
                case MUSICLIB_CATEGORY_SONG:
                case MUSICLIB_CATEGORY_ALBUM:
                case MUSICLIB_CATEGORY_ARTIST:
                case MUSICLIB_CATEGORY_GENRE:
                case MUSICLIB_CATEGORY_GROUP_FOLDER:
                case MUSICLIB_CATEGORY_RATING:
                case MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
                case MUSICLIB_CATEGORY_SEARCH:
                case MUSICLIB_CATEGORY_SEARCH_UBOX:
                case MUSICLIB_CATEGORY_SAFEBOX:
                case MUSICLIB_CATEGORY_SEARCH_SAFEBOX:
                    if(getCursor() == null || getCursor().getCount() == 0){
                        showToast(R.string.popupNoContentToPlay);
                    }else if(mPlayInterface != null){
                        mPlayInterface.playAllPlayback(mListInfo, true, getCursor(), getCursorLock());
                    }
                    break;
                case MUSICLIB_CATEGORY_PLAYLIST:
                case MUSICLIB_CATEGORY_MMCLIENT:
                case MUSICLIB_CATEGORY_SIMILARITY_SORT:
                    if(mPlayInterface != null){
                        mPlayInterface.playAll();
                    }
                    break;
                default:                    
                    break;
            }
        }
    }

        
    @Override
    public void drop(int from, int to) {
        super.drop(from, to);
        // After a drag in the now-playing list, the rearrange task runs synchronously on the
        // calling thread with the current cursor; its result is only logged.
        if(mListInfo.isCategory(MUSICLIB_CATEGORY_NOWPLAYING)){
            if(getCursor() != null){
                ListNormalModeImp.MassRearrangeQueueTask savingQueue = new ListNormalModeImp.MassRearrangeQueueTask(mListNormalModeImp, getCursor());
                int result = savingQueue.call();
                MLog.i(" reArrange result:"+result);
            }
        }
    }

    @Override
    protected void drawNoContentsTextView(boolean fVisible) {
        super.drawNoContentsTextView(fVisible);         
        // For an empty safe-box list in normal mode, the import button opens the import tab when
        // getContentsCount reports more than zero and shows a toast otherwise.
        if( fVisible && mBtnImportContents != null ) {
            if( mListInfo.isCategory(MUSICLIB_CATEGORY_SAFEBOX)
                    && mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL) ) {
                mBtnImportContents.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int count = MusicDBManager.getContentsCount(getActivity(), true, null);
                        if(count > 0) {
                            mListNormalModeImp.startImportSecretBoxTab(mListInfo.clone(1), getCursor());
                        }else{
                            showToastAndProcess(347, R.string.popupNoContentsToImport, null);
                        }
                    }               
                });
            }
        }        
    }

    @Override
    protected void emptyListProcess(int categoryType, boolean fromAfterQuery) {
        // mListNormalModeImp handles empty lists first; the base runs only when it returns false.
        if(!mListNormalModeImp.emptyListProcess(categoryType, fromAfterQuery)){
            super.emptyListProcess(categoryType, fromAfterQuery);
        }
    }

    /*
     * Only used by search categories.
     */    
    private void initSearchView() {
        // Places a new SearchView in the action bar, expanded at once and focusable. It has no
        // suggestions adapter and uses the search key as its keyboard action. The inner EditText
        // is located before the query and close listeners are attached.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        mSearchView = new SearchView(getActivity());
        getActivity().getActionBar().setCustomView(mSearchView);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        mSearchView.setSuggestionsAdapter(null);
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchView.onActionViewExpanded();
        mSearchView.setFocusable(true);
        mSearchView.setFocusableInTouchMode(true);
        
        setEditTextInSearchView(mSearchView, 0);
        mSearchView.setOnQueryTextListener(mQueryTextListener);
        mSearchView.setOnCloseListener(mCloseListener);
    }

    private void setEditTextInSearchView(View view, int index) {
        // Walks the SearchView and any nested LinearLayout depth first. Each EditText found is
        // stored in mSearchEditText and wired up, so the last one visited wins; other view types
        // are skipped.
        if( view instanceof SearchView ) {
            SearchView v = (SearchView)view;
            int childCount = v.getChildCount();
            for(int i=0; i<childCount; i++) {
                setEditTextInSearchView(v.getChildAt(i), i);
            }
        } else if( view instanceof LinearLayout ) {
            LinearLayout ll = (LinearLayout)view;
            int childCount = ll.getChildCount();
            for(int i=0; i<childCount; i++) {
                setEditTextInSearchView(ll.getChildAt(i), i);
            }
        } else if( view instanceof EditText ){
            mSearchEditText = (EditText)view;
            mSearchEditText.setOnEditorActionListener(mOnEditorActionListener);
            setDefaultSearchWord(mSearchEditText);                    
        }
    }

    private void setDefaultSearchWord(EditText et) {
        // Prefills the field with the stored query and puts the caret at its end; a null or empty
        // value leaves the field as it is.
        String queryText = mListInfo.getExtraValue();
        if (!TextUtils.isEmpty(queryText)) {
            et.setText(queryText);
            et.setSelection(queryText.length());
        }
    }

    /**
     * Extends the base list handler with the search request event. The base handleMessage runs
     * first for every message.
     */
    public class ListNormalHandler extends LibraryList.ListHandler {
        /**
         * BASE and MAX bound the events this subclass logs. event_string_table is indexed by what
         * minus BASE, so 15 maps to index 0; adding an event means raising MAX and extending the
         * table together.
         */
        public static final int EVENT_NORMAL_HANDLER_BASE           = 15;
        public static final int EVENT_NORMAL_SEARCH_REQUEST         = 15;
        public static final int EVENT_NORMAL_HANDLER_MAX            = 16;
        private final String[] event_string_table = {
                "EVENT_NORMAL_SEARCH_REQUEST"
        };
        
        public ListNormalHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(mListInfo != null &&
               msg.what >= EVENT_NORMAL_HANDLER_BASE&&
               msg.what < EVENT_NORMAL_HANDLER_MAX){
                MLog.d("ListNormalHandler "+mListInfo.getCategoryString()+" handleMessage:"+event_string_table[msg.what-EVENT_NORMAL_HANDLER_BASE]+"("+msg.what+") arg1:"+msg.arg1+" arg2:"+msg.arg2);
            }

            // when handler is destroyed
            if (mListHandler == null) {
                return;
            }

            switch(msg.what) {
                case EVENT_NORMAL_SEARCH_REQUEST:{
                    // While a background query runs, the request is posted again every 50 ms until
                    // that query finishes. Message.obtain(msg) makes a copy because the original
                    // message is recycled once handleMessage returns.
                    if (mListBackgroundQueryFlag) {        // background query mode.
                        MLog.i("VMusicSearchTag" , "searching. retry... ");
                        sendMessageDelayed(Message.obtain(msg), 50);
                        break;
                    }
                    LibraryCategoryInfo listInfo = (LibraryCategoryInfo)msg.obj;
                    // The new list info is saved in the fragment arguments, which survive fragment
                    // recreation. It is then given to the adapter helper before the list is
                    // requeried.
                    getArguments().putParcelable("com.almero.app.music.extras.listinfo", listInfo);
                    mListAdapter.getAdapterHelper().changeListInfo(listInfo);         
                    doAyncQueryList(true);
                    }break;
                default:
                    break;
            }
        }

    }

}
