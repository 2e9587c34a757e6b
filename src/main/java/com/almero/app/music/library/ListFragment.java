/*
 * Shows one category of the music library (tracks, playlists, the play queue, search history,
 * genres and others) in a RecyclerView. The category and its layout, menus and options come from
 * the FragmentInfo read from the arguments in onAttach. Rows come either from an
 * ExtendCursorLoader, whose cursor is handed to the ListAdapter in onLoadFinished, or, for the
 * now-playing category, straight from the playback queue. Checking rows starts an ActionMode whose
 * visible bar is an ActionMenuHelper; its callback runs delete, remove, share, ringtone and
 * playlist actions on the adapter's selection. Playback broadcasts and a registered receiver
 * trigger refreshes or reloads, and refreshes are deferred while the fragment is stopped.
 */
package com.almero.app.music.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.albumart.AlbumArtExtractor;
import com.almero.app.music.assist.MusicOnlineControl;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.component.ExtendCursorLoader;
import com.almero.app.music.db.SearchHistoryManager;
import com.almero.app.music.db.SearchHistoryStore;
import com.almero.app.music.library.activity.ListDetailActivity;
import com.almero.app.music.library.helper.ActionMenuHelper;
import com.almero.app.music.library.helper.DBProviderHelper;
import com.almero.app.music.library.helper.ItemTouchHelperAdapter;
import com.almero.app.music.library.helper.ItemTouchHelperCallback;
import com.almero.app.music.library.helper.PlaylistHelper;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.db.DBInterfaceDelete;
import com.almero.app.music.list.module.PlayInterface;
import com.almero.app.music.list.utility.LaunchActivity;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.ActivityUtils;
import com.almero.app.music.utils.ColorUtils;
import com.almero.app.music.utils.IntentUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.PreferenceUtils;
import com.almero.app.music.utils.StorageUtils;

import java.util.ArrayList;

/**
 * Acts as the loader callbacks for its own cursor, as the IListFragment the hosting IListActivity
 * talks to, and as the drag listener the adapter calls to start a drag on the ItemTouchHelper.
 */
public class ListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        IListFragment,
        IListAdapter.OnItemDragListener {
    private static final String TAG = "ListFragment";
    /**
     * True between onStart and onStop. refreshAdapter() refreshes at once only while it holds;
     * otherwise it marks mShouldAdapterRefresh.
     */
    boolean mFragmentLifeCycleStarted = false;
    /**
     * Set when a refresh was asked for while stopped. onResume() consumes it by calling
     * refreshAdapter() again, which clears it.
     */
    boolean mShouldAdapterRefresh = false;
    /**
     * Set true once the options menu has been inflated in onCreateOptionsMenu().
     */
    boolean mShownUpInMainPage = false;

    /**
     * The hosting activity, cast in onAttach(). It supplies the bottom action-mode layout and
     * receives search-query and page-change requests.
     */
    IListActivity iListActivity;
    IListAdapter iListAdapter;
    /**
     * Parceled from the fragment arguments in onAttach(). Nearly every callback switches on its
     * category, so it must be present before onCreate() registers the receiver.
     */
    FragmentInfo mFragmentInfo;
    /**
     * Set in onCreateLoader(). It stays null for the now-playing category, which never starts a
     * loader, so every use checks it first.
     */
    CursorLoader mCursorLoader;
    /**
     * Created anew in each onCreateActionMode(). It draws the action menu in mActionModeView and
     * reports taps to actionModeCallback.
     */
    ActionMenuHelper mActionMenuHelper;

    View mMainLayout;
    View mActionModeView;
    TextView mSelectedCountTextView;
    /**
     * Plural format fetched once when the action mode's top view is built, then reused by
     * onItemChecked() for every count.
     */
    String mSelectedCountFormat;
    CheckBox mCheckAllBox;
    ItemTouchHelperCallback mItemTouchHelperCallback;
    ItemTouchHelper mItemTouchHelper;

    // c.f. ActionMode: Called to represent the user's interaction with a given view.
    //  A mode selects a set of user affordances relevant to the view it represents.
    ActionMode mActionMode;
    RecyclerView mRecyclerView;
    /**
     * Loader id, equal to the category's ordinal, so each category gets its own loader within this
     * fragment's LoaderManager.
     */
    int mLoaderTrackID = 0;
    Toolbar mToolbar;

    // for LP common header.
    Button mHeaderButton;
    TextView mHeaderText;
    TextView mSubHeaderText;
    FloatingActionButton mFloatingActionButton;

    CollapsingToolbarLayout mCollapsingToolbarLayout;
    AppBarLayout mAppBarLayout;
    ImageView mAlbumArtView;

    /**
     * Tracks where the collapsing app bar sits, so the sub-header fade animations run only on a
     * change of state and not on every offset callback.
     */
    private enum AppBarState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }
    private AppBarState mCurAppBarState;
    /**
     * Set just before onItemChecked() changes the select-all box itself, and only when the box's
     * state actually differs, so the box's listener fires once and swallows that change instead of
     * calling checkAll() and overriding the user's single-row choice.
     */
    boolean mCheckAllBoxChangedByItemCheck;
    /**
     * Status bar color saved when the action mode opens and restored, after a delay, when it
     * closes.
     */
    int statusBarColor;

    /**
     * Handles taps on the ActionMenuHelper's items. Delete and remove ask for confirmation first,
     * and only their confirm button runs them. Most other actions end the action mode right after
     * running; cart leaves it open until a target playlist is picked.
     */
    ActionMenuHelper.Callback actionModeCallback = new ActionMenuHelper.Callback() {
        @Override
        public void onItemSelected(MenuItem item) {
            // Both confirmation dialogs below are built on this themed wrapper rather than on the
            // bare fragment context.
            Context context = new ContextThemeWrapper(getContext(), 16975583);

            switch (item.getItemId()) {
                case R.id.menu_delete_tracks:
                    AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(context)
                            .setTitle(R.string.Delete)
                            .setMessage(R.string.popupAskDelete);
                    deleteBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    deleteBuilder.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Read before requestRemoveGroups(), since removing rows changes what
                            // the adapter reports afterwards.
                            int itemsCount = iListAdapter.getAvailableCount();
                            int removedItemsCount = requestRemoveGroups();
                            MLog.debugD(TAG, "items count: " + itemsCount
                                    + ", removed items count: " + removedItemsCount);
                            // In a detail screen, removing every available row leaves the action
                            // mode open; in the default category the delayed delete then finishes
                            // the activity itself. On any other screen the action mode always
                            // ends.
                            if (getActivity() instanceof ListDetailActivity) {
                                if (removedItemsCount < itemsCount) {
                                    finishActionMode();
                                }
                            }
                            else {
                                finishActionMode();
                            }
                        }
                    });
                    deleteBuilder.show();
                    break;
                case R.id.menu_rename_playlist:
                    // Renames only the first entry of the adapter's group list.
                    ArrayList<Long> groupArray = iListAdapter.getGroupList();
                    PlaylistHelper helper = new PlaylistHelper(getContext());
                    helper.showPlayListEditDialog(groupArray.get(0), R.string.QMenuRename, null);
                    finishActionMode();
                    break;
                case R.id.menu_add_tracks:
                    PlaylistHelper addHelper = new PlaylistHelper(getActivity());
                    // Adds the adapter's music list to the playlist this fragment shows.
                    addHelper.addTracksToList(mFragmentInfo.getPlaylistID(), iListAdapter.getMusicList());
                    finishActionMode();
                    break;
                case R.id.menu_remove_tracks:
                    AlertDialog.Builder removeBuilder = new AlertDialog.Builder(context)
                            .setTitle(R.string.Remove)
                            .setMessage(R.string.popupAskRemove);
                    removeBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    removeBuilder.setPositiveButton(R.string.Remove, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestRemoveGroups();
                            finishActionMode();
                        }
                    });
                    removeBuilder.show();
                    break;
                case R.id.menu_cart_tracks:
                    // The action mode is not ended here. requestCartTracks() ends it once the user
                    // picks or creates a target playlist.
                    requestCartTracks();
                    break;
                case R.id.menu_share:
                    requestShare();
                    finishActionMode();
                    break;
                case R.id.menu_ringtone:
                    requestRingtone();
                    finishActionMode();
                    break;
                case R.id.menu_property:
                    requestProperties();
                    finishActionMode();
                    break;
                case R.id.menu_onlineservice:
                    requestYoutube();
                    finishActionMode();
                    break;
                case R.id.menu_play_tracks:
                    // Plays the adapter's music list from its first entry.
                    requestPlayTracks(400);
                    finishActionMode();
                    break;
                case R.id.menu_cancel:
                    finishActionMode();
                    break;
            }
        }
    };

    /**
     * Receives row events from the adapter: play, open detail, swipe removal, check changes and
     * single selection.
     */
    IListAdapter.OnItemClickListener mTracksAdapterItemClickListener
            = new IListAdapter.OnItemClickListener() {

        @Override
        public void onRequestPlay(MusicItemInfo[] playList, int position) {
            MLog.debugW(TAG, "onRequestPlay position = " + position);
            boolean doNotMoveToPlayer = false;
            if (position == -1) {
                position = 0;
                doNotMoveToPlayer = true;
            }

            long audioID = -1;
            // Guards the array access; an out-of-range position keeps audioID at -1.
            if (0 <= position && position < playList.length) {
                audioID = playList[position].getAudioID();
            }

            boolean isPlayingTrack = !doNotMoveToPlayer && (MusicUtils.getPlayingID() == audioID);

            PlayInterface.playPlayer(getActivity(), playList, position);

            if (isPlayingTrack) {
                IntentUtils.gotoPlayerFromList(getActivity());
            }
        }

        @Override
        public void onRequestDetailList(FragmentInfo info, View transitionView) {
            IntentUtils.gotoDetailList(getActivity(), info, transitionView);
        }

        @Override
        public void onItemRemoved(ArrayList<Long> items) {
            // Swipe removal: playlist and queue rows are taken out of their list through
            // PlaylistHelper with a 500 ms delay. Search-history rows are deleted after the same
            // delay, using only the first id. Other categories do nothing.
            PlaylistHelper helper = new PlaylistHelper(getContext());
            final ArrayList<Long> itemArray = items;
            switch (mFragmentInfo.getCategory()) {
                case CATEGORY_PLAYLIST_TRACK:
                case CATEGORY_NOW_PLAYING:
                    helper.removeTracksFromList(mFragmentInfo.getGroupID(), itemArray, 500);
                    break;
                default:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (mFragmentInfo.getCategory()) {
                                case CATEGORY_SEARCH_HISTORY:
                                    SearchHistoryManager.deleteHistory(
                                            getContext(),
                                            SearchHistoryStore.SearchHistory.LOCAL_URI,
                                            itemArray.get(0));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, 500);
                    break;
            }
        }

        @Override
        public void onItemChecked(int position, boolean checked, int count) {
            startActionMode();
            if (mSelectedCountTextView != null) {
                mSelectedCountTextView.setText(String.format(
                        mSelectedCountFormat, count));
            }

            // Keeps the select-all box in step: it is ticked exactly when every available row is
            // checked. For example, 5 of 5 checked ticks it, and unchecking one (4 of 5) clears
            // it.
            if (count == iListAdapter.getAvailableCount()) {
                if (!mCheckAllBox.isChecked()) {
                    mCheckAllBoxChangedByItemCheck = true;
                    mCheckAllBox.setChecked(true);
                }
            }
            else {
                if (mCheckAllBox.isChecked()) {
                    mCheckAllBoxChangedByItemCheck = true;
                    mCheckAllBox.setChecked(false);
                }
            }
        }

        @Override
        public void onItemSelected(IListHolderHelper.ItemInfo info) {
            MLog.debugD(TAG, "onSendItemInfo()");

            switch (mFragmentInfo.getCategory()) {
                case CATEGORY_SEARCH_HISTORY:
                    iListActivity.requestSearchQuery(info.getTitle());
                    break;
                case CATEGORY_PLAYLIST_SHORTCUT:
                    IntentUtils.sendShortcutInfoIntent(
                            getActivity(), info.getID(), info.getTitle());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            updateLayoutManager(getContext(), layoutManager);
        }
        else {
            mRecyclerView.setLayoutManager(mFragmentInfo
                    .createLayoutManager(getContext()));
        }

        if (iListAdapter != null) {
            iListAdapter.onConfigureChanged();
        }

        View actionModeBar = getActionModeBar();
        if (actionModeBar != null) {
            ViewGroup.LayoutParams layoutParams = actionModeBar.getLayoutParams();
            // Only FrameLayout params get the margin; other or missing layout params are left
            // alone.
            if (layoutParams != null && layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams)layoutParams).setMargins(0, getStatusBarHeight(), 0, 0);
            }
            MLog.debugD(TAG, "actionModeBar top: " + actionModeBar.getTop());
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MLog.debugI(TAG, "onCreateView() " + mFragmentInfo.getCategory());

        // Without ActivityUtils.mHasPermission no view is created, and none of the view fields
        // below are set.
        if (!ActivityUtils.mHasPermission) {
            return null;
        }
        View view = inflater.inflate(mFragmentInfo.getLayoutID(), container, false);

        mMainLayout = view.findViewById(R.id.list_fragment_main_layout);
        mToolbar = (Toolbar) view.findViewById(R.id.list_fragment_toolbar);
        mFloatingActionButton = (FloatingActionButton)
                view.findViewById(R.id.floating_action_button);

        // Header
        mCollapsingToolbarLayout = (CollapsingToolbarLayout)
                view.findViewById(R.id.list_fragment_collapsingToolbar);
        mAlbumArtView = (ImageView) view.findViewById(R.id.album_detailview_albumart);
        mHeaderButton = (Button) view.findViewById(R.id.list_fragment_header_button);
        mHeaderText = (TextView) view.findViewById(R.id.list_fragment_header_title);
        mSubHeaderText = (TextView) view.findViewById(R.id.list_fragment_sub_header_title);

        // This runs before the adapter exists, so a now-playing title is shown here without its
        // position counter. onActivityCreated() calls it again once the adapter is set.
        setHeaderTitle();

        // Only layouts with a collapsing toolbar get the offset listener, the album-art header and
        // the transparent status bar. The listener is removed in onDestroyView().
        if (mCollapsingToolbarLayout != null) {
            mAppBarLayout = (AppBarLayout) view.findViewById(R.id.appBarLayout);
            mAppBarLayout.addOnOffsetChangedListener(mOnOffsetChangedListener);
            setHeaderViewWithColor(mFragmentInfo.getAlbumID(), mMainLayout);
            ColorUtils.setStatusBarColor(getActivity(), android.R.color.transparent);
            mCurAppBarState = AppBarState.EXPANDED;
        }

        if (mToolbar != null) {
            // Assumes the host is an AppCompatActivity. The toolbar becomes its support action bar
            // with an up arrow, and a plain toolbar also gets the playlist title background.
            AppCompatActivity compatActivity = (AppCompatActivity) getActivity();
            compatActivity.setSupportActionBar(mToolbar);

            ActionBar actionBar = compatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                if (mCollapsingToolbarLayout == null) {
                    actionBar.setBackgroundDrawable(ContextCompat.getDrawable(
                            getContext(), R.drawable.play_list_title_bg));
                }
            }
        }

        if (mHeaderButton != null) {
            // The header button acts only for search history, where it clears all saved queries.
            mHeaderButton.setText(mFragmentInfo.getHeaderButtonID());
            mHeaderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (mFragmentInfo.getCategory()) {
                        case CATEGORY_SEARCH_HISTORY:
                            SearchHistoryManager.deleteAll(getContext());
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        // The floating button creates a playlist on the playlist screen, or opens track selection
        // for the shown playlist on a playlist-track screen.
        if (mFloatingActionButton != null) {
            mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (mFragmentInfo.getCategory()) {
                        case CATEGORY_PLAYLIST:
                            new PlaylistHelper(getContext())
                                    .showPlayListEditDialog(-1, R.string.MenuNewPlaylist, null);
                            break;
                        case CATEGORY_PLAYLIST_TRACK:
                            IntentUtils.gotoSelectList(getActivity(),
                                    mFragmentInfo.getGroupID());
                            break;
                        default:
                            break;
                    }
                }
            });

            // Only the playlist-track screen reveals the button, one second after the view is
            // built.
            switch (mFragmentInfo.getCategory()) {
                case CATEGORY_PLAYLIST_TRACK:
                    // Show the FAB with a delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // FAB should not be shown when finishing.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                mFloatingActionButton.show();
                            }
                        }
                    }, 1000);
                    break;
            }
        }

        // The adapter reports row events to mTracksAdapterItemClickListener and drag starts to
        // this fragment.
        RecyclerView.Adapter<ListAdapter.ViewHolder> listAdapter = new ListAdapter(getActivity(), mFragmentInfo);
        iListAdapter = (IListAdapter) listAdapter;
        iListAdapter.setOnItemListener(mTracksAdapterItemClickListener, this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setAdapter(listAdapter);
        mRecyclerView.addItemDecoration(iListAdapter.getItemDecoration());
        mRecyclerView.setLayoutManager(mFragmentInfo.createLayoutManager(getContext()));

        // Enable ItemTouchHelper for Drag & Drop and Swipe
        boolean isSwipeEnabled;
        // Touch support is attached only when hasOptions(12) holds, and swiping is enabled only
        // when hasOptions(8) also holds, so drag without swipe is possible. mItemTouchHelper stays
        // null otherwise, and onStartDrag() depends on the same option.
        if (mFragmentInfo.hasOptions(12)) {
            isSwipeEnabled = false;
            if (mFragmentInfo.hasOptions(8)) {
                isSwipeEnabled = true;
            }

            mItemTouchHelperCallback =
                    new ItemTouchHelperCallback((ItemTouchHelperAdapter)listAdapter, isSwipeEnabled);
            mItemTouchHelper = new ItemTouchHelper(mItemTouchHelperCallback);
            mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the offset listener added in onCreateView(), so the app bar no longer calls
        // into this fragment once its view is gone.
        if (mAppBarLayout != null && mOnOffsetChangedListener != null) {
            mAppBarLayout.removeOnOffsetChangedListener(mOnOffsetChangedListener);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Assumes the host implements IListActivity. mFragmentInfo is read here because onAttach()
        // runs before onCreate(), which needs the category to register its receiver.
        iListActivity = (IListActivity) getActivity();

        Bundle arguments = getArguments();
        if (arguments != null) {
            mFragmentInfo = arguments.getParcelable("bundle.key.fragment");
        }
        MLog.debugE(TAG, "category " + (mFragmentInfo != null ?
                mFragmentInfo.getCategory() : FragmentInfo.Category.CATEGORY_NONE)
                + " this: " + this
                + " getActivity: " + getActivity());
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        MLog.debugE(TAG, " category " + (mFragmentInfo != null ?
                mFragmentInfo.getCategory() : FragmentInfo.Category.CATEGORY_NONE)
                + " this: " + this
                + " getActivity: " + getActivity());
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refresh Playlist if it is changed.
        if (PreferenceUtils.checkChanges(2)) {
            // mFragmentLifeCycleStarted is still false at this point, so refreshAdapter() only
            // marks mShouldAdapterRefresh, and the actual refresh happens in onResume(). The
            // change flag is reset right after either way.
            refreshAdapter();
            PreferenceUtils.resetChanges(2);
        }
        mFragmentLifeCycleStarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Performs a refresh postponed while stopped, including the one onStart() requests.
        if (mShouldAdapterRefresh) {
            refreshAdapter();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mFragmentLifeCycleStarted = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver lives from onCreate() to onDestroy(), so it keeps forcing reloads even
        // while the fragment is stopped.
        registerStatusListener(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterStatusListener(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MLog.debugI(TAG, "onActivityCreated() " + mFragmentInfo.getCategory());

        // Prepare for action.
        switch (mFragmentInfo.getCategory()) {
            case CATEGORY_NOW_PLAYING:
                if (iListAdapter != null) {
                    iListAdapter.changeMusicList(MusicUtils.getQueue());
                }
                setHeaderTitle();
                break;
            default:
                mLoaderTrackID = mFragmentInfo.getCategory().ordinal();
                getLoaderManager().initLoader(mLoaderTrackID, null, this);
                break;
        }

        setHasOptionsMenu(true);
        showToolbar(true);
        // Bottom layout where ActionMenuHelper draws the action menu. It is fetched here, before
        // the first action mode can start from the options menu.
        mActionModeView = iListActivity.getActionModeBottomLayout();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MLog.debugI(TAG, "onCreateOptionsMenu() " + mFragmentInfo.getCategory());

        inflater.inflate(mFragmentInfo.getOptionMenuID(), menu);
        super.onCreateOptionsMenu(menu, inflater);
        mShownUpInMainPage = true;

        // With hasOptions(1), the fragment opens straight into selection mode, and
        // onLoadFinished() leaves that action mode running after reloads.
        if (mFragmentInfo.hasOptions(1)) {
            startActionMode();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MLog.debugI(TAG, "onPrepareOptionsMenu() " + mFragmentInfo.getCategory());

        // Navigation, search, add and play-all items keep their declared visibility. Every other
        // item is hidden while the adapter has no available rows and shown otherwise.
        for (int i = 0; i < menu.size(); i++) {
            switch (menu.getItem(i).getItemId()) {
                case R.id.menu_goto_settings:
                case R.id.menu_search:
                case R.id.menu_goto_search:
                case R.id.menu_add_items:
                case R.id.menu_play_all:
                    continue;
                default:
                    break;
            }
            if (iListAdapter.getAvailableCount() == 0) {
                menu.getItem(i).setVisible(false);
            }
            else {
                menu.getItem(i).setVisible(true);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MLog.debugI(TAG, "onOptionsItemSelected() " + mFragmentInfo.getCategory());
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;

            case R.id.menu_action_mode:
                startActionMode();
                break;

            case R.id.menu_goto_settings:
                LaunchActivity.startSettings(getActivity(), false);
                break;
            case R.id.menu_play_all:
                MusicUtils.showToast(getContext(), R.string.popupPlayAlbum);
                requestPlayTracks(0);
                break;
            case R.id.menu_add_items:
                IntentUtils.gotoSelectList(getActivity(), mFragmentInfo.getGroupID());
                break;
            case R.id.menu_goto_search:
                Intent intent = new Intent("com.almero.app.music.action.SEARCH");
                startActivity(intent);
                break;
            case R.id.menu_new_playlist:
                PlaylistHelper helper = new PlaylistHelper(getActivity());
                helper.showPlayListEditDialog(
                        -1, R.string.MenuNewPlaylist, new PlaylistHelper.OnListener() {
                    @Override
                    public void onItemSelected(long id) {
                        IntentUtils.gotoSelectList(getActivity(), id);
                    }

                    @Override
                    public void onButtonSelected(boolean yes) {

                    }

                    @Override
                    public void onDialogDismissed() {

                    }
                });
                break;
            case R.id.menu_goto_duplicate:

                FragmentInfo fragmentInfo =
                        new FragmentInfo(FragmentInfo.Category.CATEGORY_DUPLICATE,
                                R.string.MenuSortBySimilarName);
                IntentUtils.gotoDetailList(getActivity(), fragmentInfo, null);
                break;
        }
        // Every branch falls through to super, so the method returns false unless the base class
        // handles the item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ending the mode triggers onDestroyActionMode(), which clears mActionMode. With no active
     * mode this does nothing.
     */
    void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    void startActionMode() {
        // An active mode is invalidated instead, which reruns onPrepareActionMode() so
        // ActionMenuHelper updates for the new checked count. onItemChecked() relies on this for
        // every check change.
        if (mActionMode != null) {
            mActionMode.invalidate();
        }
        else {
            // On the first start, the platform mode's own menu is inflated but hidden, and the
            // visible menu comes from ActionMenuHelper in the activity's bottom layout.
            mActionMode = getActivity().startActionMode(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MLog.debugI(TAG, "onCreateActionMode() " + mFragmentInfo.getCategory());
                    onActionModeActivated(true);
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(mFragmentInfo.getActionMenuID(), menu);

                    // Hide the ActionMode's own menu-items; ActionMenuHelper shows the menu.
                    for (int i = 0; i < menu.size(); i++) {
                        menu.getItem(i).setVisible(false);
                    }

                    mActionMenuHelper = new ActionMenuHelper(getActivity(), mActionModeView,
                            mFragmentInfo.getActionMenuID(), actionModeCallback);

                    // The arguments to show() here and hide() below both depend on
                    // hasOptions(128), so opening and closing are handled alike.
                    mActionMenuHelper.show(!mFragmentInfo.hasOptions(128));
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    MLog.debugI(TAG, "onPrepareActionMode() " + mFragmentInfo.getCategory());

                    if (mActionMenuHelper != null) {
                        // Passes 1 to the helper when the adapter reports a fixed item among the
                        // checked rows, otherwise 0, together with the checked count.
                        int options = 0;
                        if (iListAdapter.isFixedItemChecked()) {
                            options = 1;
                        }
                        mActionMenuHelper.onPrepareMenu(iListAdapter.getCheckedCount(), options);
                    }
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode,
                                                   MenuItem item) {
                    MLog.debugD(TAG, "onActionItemClicked()");

                    // OnMenuItemClickListener callback will be called by ActionMenuHelper.
                    // So, we SHOULD return 'true' here to not handle menu in ActionMode.
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    MLog.debugI(TAG, "onDestroyActionMode() " + mFragmentInfo.getCategory());

                    // Cleared first, so a later startActionMode() builds a fresh mode even when
                    // the rest of this callback is skipped.
                    mActionMode = null;

                    // Activity can be null when finishing, hide if still shown.
                    if (getActivity() != null && mActionMenuHelper != null) {
                        onActionModeActivated(false);
                        mActionMenuHelper.hide(!mFragmentInfo.hasOptions(128));
                    }
                }
            });

            // Custom view for top of ActionMode.
            View actionView = getActivity().getLayoutInflater()
                    .inflate(R.layout.list_action_mode_top, null);
            // The top custom view holds a selected-count label and a select-all box. Both fields
            // are replaced each time a new mode starts.
            mSelectedCountTextView = (TextView) actionView.findViewById(R.id.list_action_select_info);
            mCheckAllBox = (CheckBox) actionView.findViewById(R.id.list_action_check_all);
            if (mCheckAllBox != null) {
                mCheckAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A change made by onItemChecked() is consumed here once, so only a user
                        // tap on the box reaches checkAll().
                        if (mCheckAllBoxChangedByItemCheck) {
                            mCheckAllBoxChangedByItemCheck = false;
                            return;
                        }
                        iListAdapter.checkAll(isChecked);
                    }
                });
            }

            if (mSelectedCountTextView != null) {
                // The label starts at 0; onItemChecked() sets the real count after
                // startActionMode() returns.
                mSelectedCountFormat = getContext().getResources().getQuantityString(
                        R.plurals.number_of_items_selected, 0);
                mSelectedCountTextView.setText(String.format(mSelectedCountFormat, 0));
            }

            mActionMode.setCustomView(actionView);
        }
    }

    /**
     * Lists the given categories in a popup. Each item's id is its index in categoryArray, so a
     * tap asks the activity to move its view pager to that index; tapping the third entry requests
     * page 2.
     */
    private void showCategoryActionMenu(View anchor,
                                         ArrayList<FragmentInfo.Category> categoryArray) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor, Gravity.END);
        Menu menu = popupMenu.getMenu();
        int itemID = 0;
        for (FragmentInfo.Category category : categoryArray) {
            menu.add(Menu.NONE, itemID, Menu.NONE, category.toString(getContext()));
            itemID++;
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                iListActivity.requestViewPagerPosition(item.getItemId());
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Only grid views using a GridLayoutManager change: 4 columns in landscape and 2 otherwise.
     */
    void updateLayoutManager(Context context, RecyclerView.LayoutManager layoutManager) {
        if (mFragmentInfo.isGridView() && layoutManager instanceof GridLayoutManager) {
            if (context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                ((GridLayoutManager) layoutManager).setSpanCount(4);
            }
            else {
                ((GridLayoutManager) layoutManager).setSpanCount(2);
            }
        }
    }

    /**
     * Asks AlbumArtExtractor for the album's art and color swatch. The result arrives in a
     * callback that looks up its views inside headerView rather than using the fields.
     */
    void setHeaderViewWithColor(long albumID, View headerView) {
        AlbumArtExtractor.Param param = new AlbumArtExtractor.Param();
        param.inAlbumID = albumID;
        param.inTargetView = headerView;
        param.inOptions = AlbumArtExtractor.OPTION_COLOR_SWATCH;
        AlbumArtExtractor extractor = AlbumArtExtractor.getInstance(getActivity());
        extractor.requestAlbumArt(param, new AlbumArtExtractor.OnAlbumArtExtractorListener() {
            @Override
            public void onAlbumArtExtracted(AlbumArtExtractor.Param param) {
                // The callback can arrive after the fragment has left its activity; nothing is
                // touched then.
                if (getActivity() == null) {
                    MLog.debugE(TAG, "RETURN getActivity() = null");
                    return;
                }

                ImageView albumArtView = (ImageView)
                        param.inTargetView.findViewById(R.id.album_detailview_albumart);
                if (albumArtView != null && param.getBitmap() != null) {
                    albumArtView.setImageBitmap(param.getBitmap());
                }

                CollapsingToolbarLayout ctLayout = (CollapsingToolbarLayout)
                        param.inTargetView.findViewById(R.id.list_fragment_collapsingToolbar);
                // The scrim and the background both take the swatch's opaque sub-color, so the
                // collapsed toolbar matches the expanded header.
                if (ctLayout != null && param.getColorful() != null) {
                    ColorUtils.Colorful colorful = param.getColorful();
                    ctLayout.setContentScrimColor(colorful.getOpaqueSubcolor());
                    ctLayout.setBackgroundColor(colorful.getOpaqueSubcolor());
                    ctLayout.setOnDragListener(new View.OnDragListener() {
                        @Override
                        public boolean onDrag(View v, DragEvent event) {
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks the header title. Now playing adds a 1-based queue position over the row count, so
     * queue position 4 with 10 rows gives "Title (5/10)". Album tracks also take the sub-header
     * title, then fall through to the default title.
     */
    void setHeaderTitle() {
        String headerTitle;
        String subHeaderTitle = null;

        Context context = getContext();
        switch (mFragmentInfo.getCategory()) {
            case CATEGORY_NOW_PLAYING:
                if (iListAdapter != null) {
                    headerTitle = mFragmentInfo.getHeaderTitle(context)
                            + " (" + (MusicUtils.getQueuePosition() + 1) + "/" + iListAdapter.getAvailableCount() + ")";
                }
                else {
                    headerTitle = mFragmentInfo.getHeaderTitle(context);
                }
                break;

            case CATEGORY_ALBUM_TRACK:
                subHeaderTitle = mFragmentInfo.getSubHeaderTitle();

            default:
                headerTitle = mFragmentInfo.getHeaderTitle(context);
                break;
        }

        // For collapse-toolbar with scroll-actions.
        if (mCollapsingToolbarLayout != null) {
            mCollapsingToolbarLayout.setTitle(headerTitle);
            if (mSubHeaderText != null && subHeaderTitle != null) {
                mSubHeaderText.setVisibility(View.VISIBLE);
                mSubHeaderText.setText(subHeaderTitle);
            }
        }
        // For simple-toolbar without scroll-actions.
        else if (mToolbar != null) {
            mToolbar.setTitle(headerTitle);
        }
        // Simple header
        else if (mHeaderText != null) {
            mHeaderText.setText(headerTitle);
        }
    }

    void setStatusBarColor(boolean bSet) {
        // On activation the current status-bar color is saved and replaced by the action-mode
        // background color.
        if (bSet) {
            Window window = getActivity().getWindow();
            statusBarColor = window.getStatusBarColor();
            getActivity().getWindow().setStatusBarColor(statusBarColor);
            window.setStatusBarColor(ContextCompat.getColor(getContext(),R.color.list_actionmode_background));
        }
        else {
            // Restoring waits 400 ms. Any exception, such as getActivity() being null by then, is
            // only printed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        getActivity().getWindow().setStatusBarColor(statusBarColor);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },400);
        }
    }

    void showToolbar(boolean withAni) {
        // Does nothing when there is no toolbar or it is already visible, so repeated calls don't
        // restart the fade.
        if (mToolbar != null && mToolbar.getVisibility() != View.VISIBLE) {
            if (withAni) {
                Animation ani = AnimationUtils.loadAnimation(
                        getContext(), android.R.anim.fade_in);
                ani.setInterpolator(new AccelerateInterpolator(1.0f));
                ani.setDuration(400);
                mToolbar.startAnimation(ani);
            }
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offset 0 is expanded, a shift of at least the full scroll range is collapsed, and anything
     * between is idle; with a range of 300, offset -120 is idle. The sub-header fades in on
     * returning to expanded and fades out on entering idle from either other state.
     */
    private AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener
            = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (verticalOffset == 0) {
                if (mCurAppBarState != AppBarState.EXPANDED && mSubHeaderText != null) {
                    Animation ani = AnimationUtils.loadAnimation(
                            getContext(), R.anim.fade_in);
                    ani.setDuration(100);
                    ani.setFillAfter(true);
                    mSubHeaderText.startAnimation(ani);
                }
                mCurAppBarState = AppBarState.EXPANDED;
            }
            else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()){
                mCurAppBarState = AppBarState.COLLAPSED;
            }
            else {
                if (mCurAppBarState != AppBarState.IDLE && mSubHeaderText != null) {
                    Animation ani = AnimationUtils.loadAnimation(
                            getContext(), R.anim.fade_out);
                    ani.setDuration(100);
                    ani.setFillAfter(true);
                    mSubHeaderText.startAnimation(ani);
                }
                mCurAppBarState = AppBarState.IDLE;
            }
        }
    };

    /**
     * Every category listens for media eject and mount, and track-list categories also listen for
     * the title-change action. Needs mFragmentInfo, which onAttach() set.
     */
    void registerStatusListener(Context context) {
        if (context != null) {
            IntentFilter f = new IntentFilter();
            f.addAction(Intent.ACTION_MEDIA_EJECT);
            f.addAction(Intent.ACTION_MEDIA_MOUNTED);
            switch (mFragmentInfo.getCategory()) {
                case CATEGORY_ALBUM_TRACK:
                case CATEGORY_TRACK:
                case CATEGORY_ARTIST_TRACK:
                case CATEGORY_FOLDER_TRACK:
                case CATEGORY_GENRE_TRACK:
                case CATEGORY_FAVORITE_TRACK:
                case CATEGORY_MOST_PLAYED_TRACK:
                case CATEGORY_DUPLICATE:
                    f.addAction("com.almero.app.music.action.LISTCHANGETITLE");
                    break;
                default:
                    break;
            }
            context.registerReceiver(mStatusListener, f);
        }
    }

    void unregisterStatusListener(Context context) {
        if (context != null && mStatusListener != null) {
            context.unregisterReceiver(mStatusListener);
        }
    }

    /**
     * Only the title-change action acts, forcing the cursor loader to reload. Media actions are
     * only logged.
     */
    BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                MLog.debugE(TAG, "=>broadcast: " + action);

                if(action.equals("com.almero.app.music.action.LISTCHANGETITLE"))  {
                    if(mCursorLoader != null) {
                        mCursorLoader.forceLoad();
                    }
                }
            }
        }
    };

    /**
     * Refreshes now while started; otherwise sets mShouldAdapterRefresh so onResume() does it
     * later.
     */
    void refreshAdapter() {
        if (mFragmentLifeCycleStarted) {
            iListAdapter.refreshAll();
            mShouldAdapterRefresh = false;
        }
        else {
            mShouldAdapterRefresh = true;
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // mItemTouchHelper exists only when onCreateView() saw hasOptions(12).
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onServiceConnected(IMusicPlaybackService service) {
        if (iListAdapter == null) {
        }
    }

    @Override
    public void onPlayingStatusChanged(Intent intent) {
        if (iListAdapter != null) {
            String action = intent.getAction();
            if("com.almero.app.music.infochanged".equals(action)) {
                switch (mFragmentInfo.getCategory()) {
                    case CATEGORY_NOW_PLAYING:
                        setHeaderTitle();
                        break;
                }
                refreshAdapter();
            }
            else if ("com.almero.app.music.playstatechanged".equals(action)) {
                refreshAdapter();
            }
            else if ("com.almero.app.music.queuechanged".equals(action)) {
                switch (mFragmentInfo.getCategory()) {
                    case CATEGORY_NOW_PLAYING:
                        MusicItemInfo[] itemList = MusicUtils.getQueue();
                        if (itemList != null && itemList.length > 0) {
                            iListAdapter.changeMusicList(MusicUtils.getQueue());
                            // The new list drops the adapter's checks, so the selection bar
                            // closes too, as onLoadFinished() does for loaded lists; left open,
                            // its remove would take every row.
                            finishActionMode();
                        } else {
                            MLog.debugE(TAG, "getActivity().finish();");
                            // Reports the empty queue to the caller through the activity's own
                            // intent, with musiclist_queue_empty set, then finishes.
                            Intent i = getActivity().getIntent();
                            i.putExtra("musiclist_queue_empty", true);
                            getActivity().setResult(Activity.RESULT_OK, i);
                            getActivity().finish();
                        }
                        // Recomputes the position counter against the new row count.
                        setHeaderTitle();
                        break;
                    default:
                        refreshAdapter();
                        break;
                }
            }
        }
    }

    /**
     * Applies the selection state across the screen: the adapter switches mode, swipes are
     * disabled, the app bar collapses, nested scrolling stops and the status-bar color changes.
     * Deactivation reverses each step.
     */
    private void onActionModeActivated(boolean activated) {
        iListAdapter.onActionModeChanged(activated);

        if (mItemTouchHelperCallback != null) {
            mItemTouchHelperCallback.setItemViewSwipeEnabled(!activated);
        }

        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(!activated);
        }

        if (mRecyclerView != null) {
            mRecyclerView.setNestedScrollingEnabled(!activated);
        }

        setStatusBarColor(activated);
    }

    @Override
    public void onQueryTextChange(String query, boolean submit) {
        // Search history reloads only on submit. Group search reloads on every change and also
        // highlights the query's words in the rows.
        switch (mFragmentInfo.getCategory()) {
            case CATEGORY_SEARCH_HISTORY:
                if (submit && mCursorLoader != null) {
                    ((ExtendCursorLoader) mCursorLoader).setSearchWord(query);
                    mCursorLoader.forceLoad();
                }
                break;
            case CATEGORY_SEARCH_GROUPS:
                if (mCursorLoader != null && iListAdapter != null) {
                    iListAdapter.setHighlightWordList(MusicLibraryUtils.getSearchWords(query, true));
                    ((ExtendCursorLoader) mCursorLoader).setSearchWord(query);
                    mCursorLoader.forceLoad();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBubbleTipDummyLayoutTouched() {

    }

    void requestPlayTracks(long delay) {
        // Plays the adapter's music list from its first track.
        MusicItemInfo[] playList = iListAdapter.getMusicList();
        MusicUtils.playAll(getActivity(), playList, 0);
    }

    void requestRingtone() {
        MusicItemInfo[] list = iListAdapter.getMusicList();
        // Applies only to exactly one item; a null, empty or multiple list returns with no action.
        if (list == null || list.length != 1) {
            return;
        }

        MusicItemInfo item = list[0];

        boolean canWriteSetting = true;

        // Ask for WRITE_SETTINGS permission if it is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, writing settings needs a separate grant. When it is missing, the
            // system settings screen for this package opens and the ringtone is not set this time.
            canWriteSetting = Settings.System.canWrite(getContext());
            if (!canWriteSetting) {
                MLog.debugE(TAG, getString(R.string.permissionWarning_03, "WRITE_SETTINGS"));
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getContext().getApplicationInfo().packageName));
                startActivity(intent);
            }
        }
        // The ringtone is set only while the fragment still has a view, and a toast reports
        // success or failure.
        if (canWriteSetting && getView() != null) {
            if(DBInterfaceCommon.setRingtone(getActivity(), item.getAudioID())) {
                MusicUtils.showToast(getContext(), R.string.popupSetasRingtone, Toast.LENGTH_LONG);
            }
            else {
                MusicUtils.showToast(getContext(), R.string.popupFail, Toast.LENGTH_LONG);
            }
        }
    }

    void requestProperties() {
        // Acts only when exactly one row is checked, and takes the first entry of the music list.
        if (iListAdapter.getCheckedCount() == 1) {
            MusicItemInfo[] list = iListAdapter.getMusicList();
            IntentUtils.gotoProperty(getActivity(), list[0].getAudioID());
        }
    }

    void requestYoutube() {
        MusicOnlineControl onlineControl = new MusicOnlineControl(getActivity());

        if(iListAdapter.getCheckedCount() == 1) {
            onlineControl.startOnlineService(iListAdapter.getMusicList()[0]);
        }
    }

    void requestShare() {
        // Collects content URIs for non-DRM items and skips DRM files. count grows after each add,
        // and the loop stops once it exceeds 500, so at most 501 URIs are shared.
        ArrayList<Uri> arrayUri = new ArrayList<>();
        int count = 0;
        boolean isDrmContentIncluded = false;

        for (MusicItemInfo item : iListAdapter.getMusicList()) {
            if (StorageUtils.isDrmFileWithFileName(item.getData())) {
                isDrmContentIncluded = true;
            }
            else {
                arrayUri.add(ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.getAudioID()));
                if (++count > 500) {
                    break;
                }
            }
        }

        // A toast says whether nothing but DRM items were found or some were skipped. The share
        // intent is sent in both cases.
        if (isDrmContentIncluded) {
            if (arrayUri.size() == 0) {
                MusicUtils.showToast(getContext(),
                        R.string.list_popup_share_only_drm, Toast.LENGTH_LONG);
            }
            else {
                MusicUtils.showToast(getContext(),
                        R.string.list_popup_share_contain_drm, Toast.LENGTH_LONG);
            }
        }
        IntentUtils.shareContents(getActivity(), arrayUri);
    }

    /**
     * Removes the adapter's selection according to category and returns the count from
     * removeSelected(). Playlists are deleted after 500 ms, playlist, queue and favorite tracks
     * leave their list with a 500 ms delay, and anything else is deleted by a posted runnable.
     */
    public int requestRemoveGroups() {
        PlaylistHelper helper = new PlaylistHelper(getContext());
        switch(mFragmentInfo.getCategory()) {
            case CATEGORY_PLAYLIST:
                // Captured now, before removeSelected() at the end changes the adapter, so the
                // delayed call uses the list as it stood when the user confirmed.
                final ArrayList<Long> groupArray = iListAdapter.getGroupList();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlaylistHelper.removePlayLists(getActivity(), groupArray);
                    }
                }, 500);
                break;
            case CATEGORY_PLAYLIST_TRACK:
            case CATEGORY_NOW_PLAYING:
            case CATEGORY_FAVORITE_TRACK:
                helper.removeTracksFromList(mFragmentInfo.getGroupID(),
                        iListAdapter.getGroupList(), 500);
                break;
            default:
                final MusicItemInfo[] removeMusicList = iListAdapter.getMusicList();
                final int itemsCount = iListAdapter.getAvailableCount();
                // Delete delay is 500 ms when fewer items are removed than are available, and none
                // when all are. With 3 of 10 it waits 500 ms; with 10 of 10 it deletes at once
                // and, in a detail screen, finishes the activity.
                int removeDelay = itemsCount > removeMusicList.length ? 500 : 0;

                Runnable deleteRunnable = new Runnable() {
                    @Override
                    public void run() {
                        DBProviderHelper.deleteSongs(getActivity(), removeMusicList);
                        MusicUtils.showToast(getActivity(), R.string.popupDeleted);
                        if (itemsCount == removeMusicList.length
                                && getActivity() instanceof ListDetailActivity) {
                            getActivity().finish();
                        }
                    }
                };
                new Handler().postDelayed(deleteRunnable, removeDelay);

                break;
        }
        return iListAdapter.removeSelected();
    }

    void requestCartTracks() {
        // Opens the playlist chooser for the shown group. Picking an existing playlist adds the
        // adapter's music list and ends the action mode. The add-playlist entry first asks for a
        // new playlist and adds to the created id.
        PlaylistHelper helper = new PlaylistHelper(getActivity());
        ListDialog dialogFragment = helper.showPlaylistDialog(
                getFragmentManager(), mFragmentInfo.getGroupID());
        dialogFragment.setOnNoticeDialogListener(new ListDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {

            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {

            }

            @Override
            public void onItemSelected(long itemID,
                                       FragmentInfo.Category category) {
                MLog.debugD(TAG,
                        "onItemSelected():" + itemID + ", category:" + category);

                PlaylistHelper helper = new PlaylistHelper(getActivity());
                switch (category) {
                    case CATEGORY_PLAYLIST_ADD:
                        helper.showPlayListEditDialog(-1,
                                R.string.MenuNewPlaylist,
                                new PlaylistHelper.OnListener() {
                                    @Override
                                    public void onItemSelected(long id) {
                                        PlaylistHelper helper =
                                                new PlaylistHelper(getActivity());
                                        helper.addTracksToList(id,
                                                iListAdapter.getMusicList());
                                        finishActionMode();
                                    }

                                    @Override
                                    public void onButtonSelected(boolean yes) {

                                    }

                                    @Override
                                    public void onDialogDismissed() {

                                    }
                                });
                        break;
                    default:
                        helper.addTracksToList(itemID,
                                iListAdapter.getMusicList());
                        finishActionMode();
                        break;
                }
            }
        });
    }

    @Override
    public FragmentInfo getFragmentInfo() {
        return mFragmentInfo;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        MLog.debugD(TAG, "onCreateLoader() "
                + "id:" + id
                + ", " + mFragmentInfo.getCategory());

        // Kept in mCursorLoader so the receiver and the search callbacks can set a search word and
        // force a reload.
        mCursorLoader = new ExtendCursorLoader(getContext(), mFragmentInfo);
        return mCursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (data != null) {
            if (data.isClosed() && mFragmentInfo != null) {
                MLog.debugE(TAG, "Category: " + mFragmentInfo.getCategory() + " - cursor: " + data + " -> is closed!!!");
            }
        } else {
            MLog.debugE(TAG, "data = null");
        }

        // A null cursor counts as zero rows, so the empty-content handling below still runs.
        int count = data != null ? data.getCount() : 0;
        switch (mFragmentInfo.getCategory()) {
            case CATEGORY_SEARCH_HISTORY :
                if (getView() != null) {
                    if (count == 0) {
                        getView().findViewById(R.id.list_fragment_header_layout)
                                .setVisibility(View.GONE);
                    }
                    else {
                        getView().findViewById(R.id.list_fragment_header_layout)
                                .setVisibility(View.VISIBLE);
                    }
                }
                break;
            case CATEGORY_ALBUM_TRACK:
            case CATEGORY_ARTIST_TRACK:
                // An album or artist with no tracks closes its screen.
                if (count == 0) {
                    getActivity().finish();
                    break;
                }

                if(mSubHeaderText != null)
                {
                    // The first shown sub-header text is cached in the view's tag, so each reload
                    // appends the count to that base text rather than to the previous result.
                    Object baseTitle = mSubHeaderText.getTag(R.id.list_fragment_sub_header_title);
                    if (baseTitle == null) {
                        baseTitle = mSubHeaderText.getText().toString();
                        mSubHeaderText.setTag(R.id.list_fragment_sub_header_title, baseTitle);
                    }
                    String subHeaderTitle = baseTitle.toString();
                    String numberOfTrack = getResources()
                            .getQuantityString(R.plurals.count_of_songs,count);
                    // The track count is appended to the sub-header text as first shown. For
                    // example, a sub-header "Best" with 12 rows becomes "Best (12 …)", with the
                    // wording taken from the count_of_songs plural.
                    StringBuilder sb = new StringBuilder(subHeaderTitle).append(" (");
                    sb.append(String.format(numberOfTrack, count)).append(")");

                    mSubHeaderText.setText(sb.toString());
                }

                break;

            case CATEGORY_DUPLICATE:
                if (count == 0) {
                    if (getView() != null) {
                        // The count here is always 0, so the message is formatted with zero.
                        String strResult = String.format(
                                getContext().getString(R.string.popupNoSimilarityContent),
                                count);
                        MusicUtils.showToast(getContext(), strResult);
                    }
                    getActivity().finish();
                }
                break;

            case CATEGORY_GENRE:
                // Reload the Genre List if empty genres were deleted
                int delCount = DBInterfaceDelete.deleteEmptyGenres(getActivity(), data, new Object());
                // When empty genres were deleted, this stale cursor is not handed to the adapter;
                // the forced reload's onLoadFinished() delivers the new one.
                if (delCount > 0)
                {
                    mCursorLoader.forceLoad();
                    return;
                }
                break;

            default:
                break;
        }

        // Screens with a no-content message show it when the count is 0 and hide it otherwise.
        // hasOptions(256) also hides the image.
        if (mFragmentInfo.getNoContentResID() > 0 && getView() != null) {
            View noContent = getView().findViewById(R.id.list_fragment_layout_no_content);
            TextView mainText = (TextView) getView().findViewById(R.id.list_no_content_mainText);
            if (count == 0) {
                noContent.setVisibility(View.VISIBLE);
                mainText.setText(mFragmentInfo.getNoContentResID());
                if (mFragmentInfo.hasOptions(256)) {
                    getView().findViewById(R.id.list_no_content_image).setVisibility(View.GONE);
                }
            } else {
                noContent.setVisibility(View.GONE);
            }
        }
        else {
            MLog.debugE(TAG, "getView: " + getView());
            MLog.debugE(TAG, "this: " + this + " isDetached: " + isDetached());
        }

        if (iListAdapter != null) {
            // The adapter takes the new cursor; onLoaderReset() later hands it null so the old
            // cursor is no longer used.
            iListAdapter.changeCursor(data);
        }
        else {
            MLog.debugE(TAG, "iListAdapter = null");
        }

        // The action mode ends after each load unless hasOptions(1) holds.
        if (!mFragmentInfo.hasOptions(1)) {
            finishActionMode();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        MLog.debugD(TAG, "onLoaderReset() " + mFragmentInfo.getCategory());
        if (iListAdapter != null) {
            iListAdapter.changeCursor(null);
        }
    }

    /**
     * Finds the platform action-mode bar by looking up the id name at runtime in the app's package
     * resources. onConfigurationChanged() adjusts its margin.
     */
    View getActionModeBar() {
        String viewIdName = "action_mode_bar";
        String packageName = getActivity().getPackageName();
        int resId = getActivity().getResources().getIdentifier(viewIdName, "id", packageName);
        return getActivity().findViewById(resId);
    }

    /**
     * Reads the system status_bar_height dimension, and returns 0 when that resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
