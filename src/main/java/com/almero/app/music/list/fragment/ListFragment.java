/*
 * Shows one music-library page, chosen by mPageInfo's category and adapter type, and keeps it in
 * step with queries, playback, content changes and user gestures. queryList hands the query to
 * QueryFactory, sets flag 1 while it runs, and onQueryComplete clears the flag, swaps the cursor
 * into mIAdapter and hooks the content observer. The album-songs category takes a different path:
 * a RecyclerView with ListAdapter under a collapsing toolbar, filled by a CursorLoader once the
 * playback service connects. Taps, long taps and drag-and-drop either open child pages, play,
 * select or rearrange rows. Reads of the shared cursors go through mCursorLock.
 */
package com.almero.app.music.list.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.almero.app.music.R;
import com.almero.app.music.albumart.AlbumArtCache;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.IListAdapter;
import com.almero.app.music.library.IListHolderHelper;
import com.almero.app.music.library.ListAdapter;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.activity.NavigationListActivity;
import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.adapter.NormalCursorAdapter;
import com.almero.app.music.list.adapter.SeparaterArtistAlbumCursorAdapter;
import com.almero.app.music.list.adapter.SeparaterIndexedCursorAdapter;
import com.almero.app.music.list.adapter.SeparaterPlaylistCursorAdapter;
import com.almero.app.music.list.adapter.SeparaterSimilarityCursorAdapter;
import com.almero.app.music.list.adapter.helper.AdapterBindHelper;
import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.list.component.view.ArrangeListView;
import com.almero.app.music.list.component.view.CheckableImageView;
import com.almero.app.music.list.component.view.MusicListView;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.db.DBInterfaceHelper;
import com.almero.app.music.list.db.SelectCallbackParam;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.listener.IMusicListScrollAmountListener;
import com.almero.app.music.list.listener.MusicListCallbackRegister;
import com.almero.app.music.list.module.PlayInterface;
import com.almero.app.music.list.module.QueryFactory;
import com.almero.app.music.list.module.QuerySimilartySort;
import com.almero.app.music.list.module.RearrangePlaylist;
import com.almero.app.music.list.module.RearrangeQueue;
import com.almero.app.music.list.module.RemovingEmptyGenres;
import com.almero.app.music.list.module.albumart.AlbumartExtracter;
import com.almero.app.music.list.utility.LaunchActivity;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyDialogFragment;

import java.util.ArrayList;

/*****************************************************************************************************
 *
 * Page/Fragment For Category (Album, Artist, Song, Genre, NowPlaying,Folder ....... )
 *
 *****************************************************************************************************/
public class ListFragment extends absSelectableBaseFragment implements AdapterView.OnItemClickListener,
                                                                              ArrangeListView.DropListener, 
                                                                              RearrangePlaylist.RearrangeCompleteListener, 
                                                                              AdapterView.OnItemLongClickListener,
                                                                              IMusicListScrollAmountListener,
                                                                              LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * Used only on album-songs pages, where the tracks show in this RecyclerView instead of
	 * mListView.
	 */
	RecyclerView mRecyclerView;

    private final static String TAG = "ListFragment";
    /**
     * When non-null, its alpha follows the list scroll in onScrollChangedAmount.
     */
    Drawable mActionBarBackgroundDrawable;
	/**
	 * Created only for group categories; it holds the nested child list and its sub-query.
	 */
	ChildListViewManager mChildListHelper;
	/**
	 * Loading popup shown while a similarity query runs; onQueryComplete, or onStop when the
	 * activity is finishing, dismisses it and sets it back to null.
	 */
	SkyDialogFragment mSimilarityLoadingDialog;
	/**
	 * Counts completed queries; onQueryComplete adds one for each callback, including failed ones.
	 */
	protected int mQueryCount = 0;

	public void requestActionMode(boolean init) {
	}

    /**
     * Track adapter for album-songs pages; it stays null on other categories, which is why every
     * use checks it first.
     */
    ListAdapter mTrackListAdapter;
    /**
     * Cursor-backed list for every category except album songs; setListAdapter assigns it.
     */
    ListView mListView = null;
    ImageView mAlbumartView;
    /**
     * Loader ID of the album track query; onCreateLoader answers only this ID.
     */
    int mLoaderAlbumID = 0;
    ActionMode mActionMode = null;

    /***************************************************************************
     * Start : Override CallBack Functions
     ***************************************************************************/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Subscribes to the broadcasts chosen by the page's mask, with this fragment as the
        // receiver; onDetach unregisters the same object.
        mCallbackRegister = new MusicListCallbackRegister(getActivity(), mPageInfo.getBroadcastMask(), mPageInfo, this);
        mCallbackRegister.register();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.debugD(TAG, "onCreate()");

        // The shared query factory must exist before onCreateView, because onCreateView ends with
        // queryList, which uses it.
        mQueryFactory = QueryFactory.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        MLog.debugD(TAG , "onCreateView:"+ (mPageInfo == null ? "" : mPageInfo.getCategoryType()));
        // Each category supplies its own layout, so the view IDs looked up below must exist in
        // that layout.
        View view =  inflater.inflate(mPageInfo.getFragmentLayoutID() , container, false);
        // Album-songs pages set up a header, album art and a track list here; the extra value
        // holds the album ID for this category.
        if(mPageInfo.getCategoryType() == DefListCommon.CategoryType.CATEGORY_ALBUM_SONG ) {
            mAlbumartView = (ImageView)view.findViewById(R.id.album_detailview_albumart);
            // The extra value is parsed as a long here and as an int below, so it must be a
            // numeric album ID or parsing throws.
            long albumID = Long.parseLong(mPageInfo.getExtraValue());
            mTrackListAdapter = new ListAdapter(getActivity(), new FragmentInfo(FragmentInfo.Category.CATEGORY_ALBUM_TRACK, "", albumID, albumID));
            mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setAdapter(mTrackListAdapter);
            // A tapped song plays the album from it.
            mTrackListAdapter.setOnItemListener(new IListAdapter.OnItemClickListener() {
                public void onRequestPlay(MusicItemInfo[] list, int position) {
                    PlayInterface.playPlayer(getActivity(), list, position);
                }
                public void onRequestDetailList(FragmentInfo info, View v) { }
                public void onItemSelected(IListHolderHelper.ItemInfo itemInfo) { }
                public void onItemChecked(int checkOrUnCheck, boolean isDrag, int cur) { }
                public void onItemRemoved(ArrayList<Long> deleteIds) { }
            }, null);
            // The collapsing toolbar takes the album name as its title and the art's swatch colour
            // as its scrim.
            final CollapsingToolbarLayout ctl = (CollapsingToolbarLayout)view.findViewById(R.id.list_fragment_collapsingToolbar);
            Toolbar toolBar = (Toolbar)view.findViewById(R.id.list_fragment_toolbar);
            AppCompatActivity activity = (AppCompatActivity)getActivity();
            // The page's own toolbar becomes the activity's action bar, with the Up arrow shown
            // when an action bar comes back.
            activity.setSupportActionBar(toolBar);
            ActionBar abar  = activity.getSupportActionBar();
            if(abar != null) {
                abar.setDisplayHomeAsUpEnabled(true);
            }

            // The album name is passed through verifyStringLength before it becomes the title.
            ctl.setTitle(ListUtil.verifyStringLength(DBInterfaceCommon.getAlbumName(getActivity(), Integer.parseInt(mPageInfo.getExtraValue()))));
            AlbumartExtracter extracter = AlbumartExtracter.getInstance(getActivity());
            // Album art is fetched synchronously while the view is built, so a slow fetch delays
            // the first frame; a null bitmap or swatch just leaves the defaults in place.
            final AlbumartExtracter.ResultInfo rinfo = extracter.getAlbumartInfoSync(AlbumArtCache.Type.LOCAL, AlbumArtCache.Size.NORMAL, Integer.valueOf(mPageInfo.getExtraValue()), true);
            if(rinfo.getBitmap() != null) {
                mAlbumartView.setImageBitmap(rinfo.getBitmap());
            }
            if(rinfo.getSwatch() != null) {
                ctl.setContentScrimColor(rinfo.getSwatch().getRgb());
            }
        }
        // On album-songs pages this call does nothing, so mListView stays null there.
        setListAdapter(view);

        // Listener For Category Layer
        setLayerTypeListener();

        // Nocontent View
        createHintLayer(view);

        // Group pages get a child list manager built from the child page info with an empty ID; it
        // starts closed until a row opens it.
        if(mPageInfo.getCategoryType().isGroup()) {
            mChildListHelper = new ChildListViewManager(this, mPageInfo.getChildPageInfo(""), view);
            mChildListHelper.close();
        }
        // Type 1 requests only the main list; bit 2 would also query the child list.
        queryList(1);
        return view;
    }

    public void OnServiceConnected(IMusicPlaybackService service) {
        MLog.d(TAG, "OnServiceConnected()");
        // Only album-songs pages use the loader; it starts once the service is up, and its results
        // arrive in onLoadFinished.
        if(mPageInfo.getCategoryType()==DefListCommon.CategoryType.CATEGORY_ALBUM_SONG){
            getLoaderManager().initLoader(mLoaderAlbumID,null,this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // On a return to the page, the empty-page hint is first redrawn from the cursor already
        // held, then a refresh is asked for; queryList does nothing if a query is still running.
        if(mIAdapter!=null) {
            if(ListUtil.isValidCursor(mIAdapter.cmGetCursor())) {
                drawNoContentsPage(mIAdapter.cmGetItemCount() <= 0);
            }
            queryList(1);    /* Refresh List */
        }
    }

    @Override
    public void onStop() {
        // When the Activity is finishing if Dialog is not cleared, It make Exception.
        if( getActivity().isFinishing()
        && mSimilarityLoadingDialog != null ) {
            // In other stops the dialog is kept, and onQueryComplete dismisses it when the result
            // arrives.
            mSimilarityLoadingDialog.dismissAllowingStateLoss();
            mSimilarityLoadingDialog = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Broadcast callbacks stop before anything else is torn down, so no callback reaches the
        // cursors after they are closed.
        mCallbackRegister.unregister();
        super.onDetach();
        // Clearing the track adapter's cursor detaches it from the loader's data.
        if(mTrackListAdapter!=null){
            mTrackListAdapter.changeCursor(null);
        }
        if(mIAdapter!=null){
            // The cursor is taken out of the adapter before being closed, so the adapter never
            // holds a closed cursor.
            Cursor tempCursor = mIAdapter.cmGetCursor();
            mIAdapter.cmChangeCursor(null);
            if (tempCursor != null ) {
                // The observer is removed from wherever onQueryComplete registered it: folder
                // pages register on the content resolver, all others on the cursor.
                if( mPageInfo.isCategory(CategoryType.CATEGORY_FOLDER) ) {
                    if(getActivity()!=null&&getActivity().getContentResolver()!=null){
                        getActivity().getContentResolver().unregisterContentObserver(mAdapterObserver);
                    }
                } else {
                    tempCursor.unregisterContentObserver(mAdapterObserver);
                }

                // The fragment owns this cursor once it is out of the adapter, so closing it here
                // ends its life.
                tempCursor.close();
            }
        }
    }

    @Override
    public void clearAdapter() {
        // The list view gives up its adapter first, then the adapter gives up its cursor, which is
        // then closed; the adapter object itself stays for reuse.
        if (mIAdapter != null) {
            Cursor tempCursor = mIAdapter.cmGetCursor();
            mListView.setAdapter(null);
            mIAdapter.cmChangeCursor(null);
            if(tempCursor!=null){
                tempCursor.close();
            }
        }
    }

    /**
     * Same teardown as clearAdapter, but it then builds a new adapter from the current page info
     * and queries again; it does nothing if no adapter was ever set up.
     */
    public void changeListAdapter() {
        if(mIAdapter != null) {
            Cursor tempCursor = mIAdapter.cmGetCursor();
            mListView.setAdapter(null);
            mIAdapter.cmChangeCursor(null);
            if(tempCursor!=null){
                tempCursor.close();
            }
            // getView() returns the root from onCreateView, so the same layout IDs are found
            // again.
            setListAdapter(getView());
            queryList(1);
        }
    }

    // Fragment - Set Adapter
    void setListAdapter(View v) {
        // Everything in this method applies only to categories backed by mListView.
        if(mPageInfo.getCategoryType() != DefListCommon.CategoryType.CATEGORY_ALBUM_SONG ) {
            MLog.debugD(TAG, "setListAdapter():" + mPageInfo.getCategoryType());

            mListView = (ListView)v.findViewById(R.id.skylistview);
            mListView.setNestedScrollingEnabled(true);
            // The header must be added before setAdapter for ListView to show it, which is why it
            // comes first.
            setListHeaderView(mListView);

            // Search pages make the root layout focusable in touch mode.
            if(mPageInfo.getCategoryType().isSearch() ) {
                View rootView = v.findViewById(R.id.list_layout);
                if ( rootView != null ) {
                    rootView.setFocusableInTouchMode(true);
                }
            }

            // Each adapter type gets its own cursor adapter; all of them share mCursorLock and
            // register this fragment for both callback roles. The casts below need the layout's
            // list to implement Indexbar.IndexScrollType or to be an ArrangeListView.
            switch(mPageInfo.getAdapterType()) {
                case INDEXED_LIST_ADAPTER:
                    // Indexed lists are the only type that uses scroller type 2 with the second
                    // flag true; the others use 1 and false.
                    mIAdapter = new SeparaterIndexedCursorAdapter(getActivity(), mPageInfo, mPageInfo.getAdapterViewLayoutID(), this, this, mCursorLock);
                    mListView.setAdapter((SeparaterIndexedCursorAdapter) mIAdapter);
                    mListView.setOnItemClickListener(this);
                    mListView.setOnItemLongClickListener(this);
                    ((Indexbar.IndexScrollType) mListView).setScrollerType(2, true);
                    break;
                case SEPARATER_PLAYLIST_ADAPTER:
                    mIAdapter = new SeparaterPlaylistCursorAdapter(getActivity(), mPageInfo, mPageInfo.getAdapterViewLayoutID(), this, this, mCursorLock);

                    mListView.setAdapter((SeparaterPlaylistCursorAdapter) mIAdapter);
                    mListView.setOnItemClickListener(this);
                    mListView.setOnItemLongClickListener(this);
                    ((Indexbar.IndexScrollType) mListView).setScrollerType(1, false);
                    break;

                // Repeats the search focus setup, then falls through so search pages get the same
                // NormalCursorAdapter as plain lists.
                case LIST_SEARCH_ADAPTER:
                    if(mPageInfo.getCategoryType().isSearch() ) {
                        View rootView = v.findViewById(R.id.list_layout);
                        if ( rootView != null ) {
                            rootView.setFocusableInTouchMode(true);
                        }
                    }

                    // fall through
                case LIST_ADAPTER:
                    mIAdapter = new NormalCursorAdapter(getActivity(), mPageInfo, mPageInfo.getAdapterViewLayoutID(), this, this, mCursorLock);
                    mListView.setAdapter((NormalCursorAdapter) mIAdapter);
                    mListView.setOnItemClickListener(this);
                    mListView.setOnItemLongClickListener(this);
                    ((Indexbar.IndexScrollType) mListView).setScrollerType(1, false);
                    break;
                case SEPARATER_ARTIST_ADAPTER:
                    mIAdapter = new SeparaterArtistAlbumCursorAdapter(getActivity(), mPageInfo, mPageInfo.getAdapterViewLayoutID(), this,this,mCursorLock);
                    mListView.setAdapter((SeparaterArtistAlbumCursorAdapter) mIAdapter);
                    mListView.setOnItemClickListener(this);
                    mListView.setOnItemLongClickListener(this);
                    // It is For Focus SubList ALBUM
                    mListView.setItemsCanFocus(true);
                    ((Indexbar.IndexScrollType) mListView).setScrollerType(1, false);
                    break;
                // Rearrange pages use a plain adapter on an ArrangeListView; this fragment
                // receives the drops, and its drop method saves the new order.
                case REARRANGE_ADAPTER:
                    mIAdapter = new NormalCursorAdapter(getActivity(), mPageInfo, mPageInfo.getAdapterViewLayoutID(), this,this,mCursorLock);
                    mListView.setAdapter((NormalCursorAdapter) mIAdapter);
                    mListView.setOnItemClickListener(this);
                    mListView.setOnItemLongClickListener(this);
                    ((ArrangeListView) mListView).setOnItemClickListener(this);
                    ((ArrangeListView) mListView).setFastScrollEnabled(true);
                    ((ArrangeListView) mListView).setDropListener(this);
                    ((ArrangeListView) mListView).setActiveMode(0);
                    break;
                // Similarity pages use their own separator adapter; their queries also show the
                // loading popup opened in queryList.
                case SEPARATER_SIMILARITY_ADAPTER:
                    mIAdapter = new SeparaterSimilarityCursorAdapter(getActivity(), mPageInfo, mPageInfo.getAdapterViewLayoutID(), this, this, mCursorLock);
                    mListView.setAdapter((SeparaterSimilarityCursorAdapter) mIAdapter);
                    mListView.setOnItemClickListener(this);
                    mListView.setOnItemLongClickListener(this);

                    ((Indexbar.IndexScrollType) mListView).setScrollerType(1, false);
                    break;
                // For an unknown adapter type no new adapter is set, and mIAdapter keeps whatever
                // value it had before.
                default:
                    break;
            }
            // Divider, cache colour hint and fading edge are set the same way for every adapter
            // type.
            mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_fragment_listview_divider_color)));
            mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.ListViewDividerHeight));
            mListView.setCacheColorHint(getResources().getColor(R.color.translucent_background));
            mListView.setFadingEdgeLength(0);

            // Register ViewTree observer
            mCallbackRegister.registerViewHierachyChangeListener(mListView);
        }
    }
    /* End : Override CallBack Functions */

    /***************************************************************************
     * Start : BroadCast Receiver
     ***************************************************************************/
    @Override
    public void onPlayingStatusChanged(Intent intent) {
        MLog.debugD(TAG, "onPlayingStatusChanged:" + intent.getAction());

        /**
         * Update the information on AlbumDetailPage
         */
        if(mTrackListAdapter!=null){
            // Album pages redraw their track rows so the now-playing state shown there follows the
            // player.
            mTrackListAdapter.notifyDataSetChanged();
        }
        // Runs after the track adapter refresh, so the base fragment's handling sees the updated
        // rows.
        super.onPlayingStatusChanged(intent);
        if( "com.almero.app.music.playstatechanged".equals(intent.getAction())
                && ! ListUtil.isBuffering(getService()) ) {
        }
    }

    @Override
    public void onPlayingQueueChanged(int queueOrder) {
        super.onPlayingQueueChanged(queueOrder);

        // Only the now-playing page lists the queue, and it queries again only while the activity
        // is visible.
        if(mPageInfo.isCategory(CategoryType.CATEGORY_NOWPLAYING)) {
            if(mActivityVisible ) {
                queryList(1);
            }
        }
    }

    @Override
    public void onViewHierachyChanged(boolean add, View parent, View child) {
        super.onViewHierachyChanged(add, parent, child);
    }

    @Override
    public void OnUBoxSessionChanged(Intent intent) {
        super.OnUBoxSessionChanged(intent);
    }

    @Override
    public void onContentsDBChanged(boolean selfChange, Uri changedUri) {

        MLog.i("onContentsDBChanged category:" + mPageInfo.getCategoryType() + " selfChange:" + selfChange + " uri:" + changedUri );

        // Only similarity and playlist-song pages react to database changes here; every other
        // category ignores them.
        switch(mPageInfo.getCategoryType()) {
        case CATEGORY_SIMILARITY:
            if(mActivityVisible ) {
                // Similarity pages query again only when the similarity URI itself changed.
                if( QuerySimilartySort.SimilarityUri.equals(changedUri) ) {
                    mListHandler.removeCallbacks(mMainQuery);
                    // Removing the pending query before posting a new one merges a burst of
                    // changes into one query, run 500 ms after the last one.
                    mListHandler.postDelayed(mMainQuery, 500L);
                }
            }
            break;
        case CATEGORY_PLAYLIST_SONG:
            if(mActivityVisible ) {
                // Any change queries a visible playlist-song page again, with the same 500 ms
                // merging.
                mListHandler.removeCallbacks(mMainQuery);
                mListHandler.postDelayed(mMainQuery, 500L);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onMTPFileModified() {
        super.onMTPFileModified();
        // Total music count, used below to decide whether a playlist page must query again when no
        // music is left.
        int count = DBInterfaceCommon.getMusicCount( getActivity()
                                                    ,true
                                                    , new DBInterfaceCommon.GetCountOptionParams() );

        switch(mPageInfo.getCategoryType()) {

            case CATEGORY_PLAYLIST:
                // The adapter's cursor is read under the lock that the adapters and background
                // tasks share.
                synchronized (mCursorLock) {
                    int defaultCount = 0;
                    Cursor cursor = mIAdapter.cmGetCursor();

                    // Count the default playlists (-4, -6) among the first three rows
                    for(int i = 0 ; i < 3 ; i++) {
                        // Rows that do not exist are skipped, so a cursor with fewer than three
                        // rows gives a lower count. For example, a list with only one default
                        // playlist in its first three rows gives defaultCount 1, and a query is
                        // posted after 2000 ms.
                        if( cursor !=null && cursor.moveToPosition(i)) {
                            int playlistID = CursorUtils.getCursorInt(cursor, MediaStore.Audio.Playlists._ID);

                            if(playlistID == -4 || playlistID == -6) {
                                defaultCount++;
                            }
                        }
                    }

                    // Requery when default playlists are missing or no music is left
                    if(  defaultCount < 2 ) {
                        mListHandler.removeCallbacks(mMainQuery);
                        mListHandler.postDelayed(mMainQuery, 2000L);
                    } else {
                        if( count == 0 ) {
                            mListHandler.removeCallbacks(mMainQuery);
                            mListHandler.postDelayed(mMainQuery, 2000L);
                        }
                    }

                    break;
                }

            default:
                break;
        }

        // A child list that is open is told about the file change as well.
        if(getChildListManager()!=null&& getChildListManager().isExpanded()) {
            getChildListManager().onMTPFileModified();
        }

    }

    @Override
    void onPageEmpty(boolean isEmpty) {
        MLog.i("onPageEmpty " + mPageInfo.getCategoryType() );
    }

    @Override
    public void doCommand(int mode , Object param) {
        super.doCommand(mode, param);
    }

    @Override
    public void invalidateFragment(boolean rearrangePage) {
        // Removing a pending message 4 before sending a new one means several calls within 50 ms
        // cause one invalidation.
        mListHandler.removeMessages(4);
        // The message carries the list, adapter, child manager and rearrange flag as they are at
        // the time of the call.
        Message msg = mListHandler.obtainMessage(4, new FragmentMainHandler.ParamInvalidateList(mListView, mIAdapter, mChildListHelper, rearrangePage));
        mListHandler.sendMessageDelayed(msg, 50);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode , Menu menu) {
        boolean ret = super.onCreateActionMode(mode, menu);

        // Long Click -> Action Mode Go -> Temp. Block Playall
        if(mPageInfo.isCategory(CategoryType.CATEGORY_SONG) ) {
            // While action mode is active, the song page's header row is disabled; it is disabled
            // only when a header is actually attached.
            if(mListView.getHeaderViewsCount() > 0 && mListHeaderView != null ) {
                mListHeaderView.setEnabled(false);
            }
        }
        return ret;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);

        // Finished Action Mode -> Reset. Block Playall
        if(mPageInfo.isCategory(CategoryType.CATEGORY_SONG) ) {
            // Re-enables the header when action mode ends, with the same song-category check.
            if( mListHeaderView !=  null ) {
                mListHeaderView.setEnabled(true);
            }
        }
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        // When no query is running and the current cursor is empty, the page queries again on
        // being selected.
        if( ! mFlag.check(1)) {
            if( ListUtil.isEmptyCursor( mIAdapter.cmGetCursor() ) ) {
                queryList(1);
            }
        }
        // Each time a genre page is selected, a background thread is started with the current
        // cursor and lock to handle empty genres; the thread name includes this fragment's hash
        // code.
        if(mPageInfo.isCategory(CategoryType.CATEGORY_GENRE)) {
            new Thread(new RemovingEmptyGenres(this, mIAdapter.cmGetCursor(), mCursorLock),"DeleteGenre:"+this.hashCode()).start();
        }
    }

    @Override
    public void onPageUnSelected() {
        super.onPageUnSelected();
    }

    /* End : BroadCast Receiver */

    /***************************************************************************
     * Start : Query Main
     ***************************************************************************/
    @Override
    void queryList(int queryType) {
        MLog.debugD(TAG, "queryList() queryType:"+queryType + ", category:" + mPageInfo.getCategoryType());

        // Flag 1 is set while the main query is running; any new request is dropped until
        // onQueryComplete clears it, including the child-list part.
        if( mFlag.check(1)) {
            MLog.w("Querying. Check Routine.");
            return;
        }

        // Bit 1 of queryType selects the main list query and bit 2 the child list, so 3 would
        // request both.
        if( (queryType & 1) == 1) {
            // 0 when this is the current fragment, 1 otherwise
            int backgroundFlag = mIActivity.isCurrentFragment(this) ? 0 : 1;
            // The where condition is built from the page's extra value, and this fragment receives
            // the result.
            mQueryFactory.queryContents(backgroundFlag, this, mPageInfo, new DBInterfaceHelper.MusicQueryWhereCondition(mPageInfo.getExtraValue()), -1, this);
            // The flag is set after the query is dispatched and cleared at the start of
            // onQueryComplete.
            mFlag.set(1);
            if(mPageInfo.isCategory(CategoryType.CATEGORY_SIMILARITY) ) {
                // Similarity sorting shows a non-cancelable loading popup until its result
                // arrives.
                mSimilarityLoadingDialog = SkyDialogFragment.showLoadingPopupList(
                        getActivity(),
                        R.string.progressTitleSortBySimilarity,
                        R.string.progressSortBySimilarity,
                        false);
            }
        }

        /* Query For ChildList */
        if( (queryType & 2) == 2
        && mChildListHelper != null
        && ! TextUtils.isEmpty(mChildListHelper.getSubPageInfo().getExtraValue())) {
            // The child list is queried only when its sub-page has a non-empty extra value, that
            // is, after a parent row has been chosen.
            mChildListHelper.querySubList(mChildListHelper.getSubPageInfo().getExtraValue());
        }
    }

    @Override
    public void onQueryComplete(Cursor newCursor) {
        try{
            // Clearing the flag first allows a new query even if handling this result later
            // throws.
            mFlag.clear(1);
            mQueryCount++;

            // The popup is dismissed only while an activity is still attached; allowing state loss
            // lets the dismiss run even after the state is saved.
            if( mSimilarityLoadingDialog != null
                    && getActivity()!=null ) {
                mSimilarityLoadingDialog.dismissAllowingStateLoss();
                mSimilarityLoadingDialog = null;
            }
            // Only valid cursors go into the adapter; anything else goes to the per-category error
            // handling below.
            if(ListUtil.isValidCursor(newCursor)) {

                MLog.d("onQueryComplete:" + mPageInfo.getCategoryType() + ":" + newCursor + "  cursorCount:" + (newCursor == null ? -1 : newCursor.getCount()));

                if(mIAdapter!=null&&getActivity()!=null) {
                    // Playlist-song pages get a copy of the result made under mCursorLock, and the
                    // received cursor is closed at once, so only the copy stays open.
                    if( mPageInfo.isCategory(CategoryType.CATEGORY_PLAYLIST_SONG)
                            || mPageInfo.isCategory(CategoryType.CATEGORY_UBOX_PLAYLIST_SONG) ) {
                        Cursor tempCursor = newCursor;
                        newCursor = CursorUtils.CopyCursor(tempCursor, mCursorLock);

                        if(null != tempCursor){
                            tempCursor.close();
                        }
                    }
                    // The adapter takes the new cursor; cmChangeCursor is trusted to release the
                    // cursor it held before.
                    mIAdapter.cmChangeCursor(newCursor);
                    if ( newCursor != null && ! newCursor.isClosed() ) {
                        // One AdapterCursorRequery is created on the first result and then pointed
                        // at each later cursor.
                        if ( mRequery == null) {
                            mRequery = new AdapterCursorRequery(newCursor);
                        } else {
                            mRequery.setCursor(newCursor);
                        }

                        // Folder pages watch the whole external audio tree with descendants
                        // included; the observer is removed first so it is never registered twice
                        // on the resolver.
                        if ( mPageInfo.isCategory(CategoryType.CATEGORY_FOLDER) ) {
                            if(getActivity().getContentResolver()!=null) {
                                getActivity().getContentResolver().unregisterContentObserver(mAdapterObserver);
                                getActivity().getContentResolver().registerContentObserver(
                                        Uri.parse("content://media/external/audio"),true, mAdapterObserver);
                            }
                        } else {
                            newCursor.registerContentObserver(mAdapterObserver);
                        }

                    }

                    // An empty result shows the no-contents page, and group-child pages that must
                    // not be empty also close their activity.
                    if (newCursor.getCount() == 0 ) {
                        drawNoContentsPage(true);
                        if( mPageInfo.getCategoryType().isNoneEmptyGroupChild()) {
                            getActivity().finish();
                        }
                    } else {
                        drawNoContentsPage(false);
                    }
                } else {
                    // The fragment is gone and cannot use the cursor, so close it.
                    if (newCursor != null) {
                        newCursor.close();
                    }
                }
            } else {
                // A missing or invalid cursor is handled by category: some pages close, others
                // show an empty or content state.
                MLog.e("Query Error, Cursor is Null (" + mPageInfo.getCategoryType() + ")");
                switch(mPageInfo.getCategoryType()) {
                    case CATEGORY_SIMILARITY:
                        ListUtil.showToast(getActivity(), R.string.popupNoSimilarityContent);
                        if(getActivity()!=null){
                            getActivity().finish();
                        }
                        break;
                    // Search pages keep their content layer even when the query fails.
                    case CATEGORY_SEARCH: case CATEGORY_UBOX_SEARCH:
                        drawNoContentsPage(false);
                        break;
                    // Inside NavigationListActivity, a now-playing page with the devNowPlayingTab
                    // preference on stays open and empty; the break inside the if leaves the whole
                    // switch, so the finish below is skipped.
                    case CATEGORY_NOWPLAYING:
                        if(getActivity() instanceof NavigationListActivity) {
                            drawNoContentsPage(true);
                            boolean enableNowplayingTab = MusicLibraryUtils.getPreference(getActivity(), "devNowPlayingTab", false);
                            if(enableNowplayingTab){
                                drawNoContentsPage(true);
                                mIAdapter.cmChangeCursor(null);
                                break;
                            }
                        }

                        if(getActivity()!=null) {
                            ListUtil.showToast(getActivity(), R.string.popupEmptyList);
                            getActivity().finish();
                        }
                        break;
                    default:
                        drawNoContentsPage(true);
                        break;
                }
            }
        }finally{
            // The base class always gets the callback, even when the handling above throws.
            super.onQueryComplete(newCursor);
        }
    }
    /* End : Query Main */

    @Override
    public void onRearrangeComplete() {

        // A rearranged queue is queried again, while playlist pages redraw the list through
        // invalidateFragment.
        if(mPageInfo.isCategory(CategoryType.CATEGORY_NOWPLAYING)) {
            queryList(1);
        } else {
            invalidateFragment(true);
        }

    }

    @Override
    public void drop(int from, int to , int mode , Object removeItem) {
        MLog.i("RearrangeDrop mode:" + mode + " from:" + from + " to:" + to);

        // A drop in mode 0 onto the same position changes nothing and is ignored. For example,
        // from 3 to 3 in mode 0 does nothing, while from 3 to 5 saves the new order.
        if (mode != 0 || from != to) {
            // Mode 2 comes with removeItem and shows a delete toast whose text depends on whether
            // this is the queue.
            if (mode == 2) {
                String msg = mPageInfo.isCategory(CategoryType.CATEGORY_NOWPLAYING) ? getString(R.string.RearrangeDeleteNowPlayToast) : getString(R.string.RearrangeDeleteToast);
                ListUtil.showToast(getActivity(), msg);
            }

            // On the queue, a row dropped in mode 2 is unselected first so the selection count
            // stays right, then the queue order is saved on a background thread.
            if (mPageInfo.isCategory(CategoryType.CATEGORY_NOWPLAYING)) {
                if (mode == 2 && mPageInfo.isSelectable() && removeItem != null) {
                    Cursor removeCursor = (Cursor)removeItem;
                    mSelectManager.unselect(CategoryType.CATEGORY_NOWPLAYING, removeCursor, 0, null);
                    updateSelectionMenu();
                }
                // This fragment is passed as the completion listener, so onRearrangeComplete runs
                // after the save.
                RearrangeQueue plistSave = new RearrangeQueue(this, mIAdapter.cmGetCursor(), mCursorLock, this);
                new Thread(plistSave, "Rearrange playlist").start();
            } else if (mPageInfo.isCategory(CategoryType.CATEGORY_UBOX_PLAYLIST_SONG)
                    || mPageInfo.isCategory(CategoryType.CATEGORY_PLAYLIST_SONG)) {
                CategoryType pType = mPageInfo.getCategoryType();

                // When the last song has been dragged out, the playlist itself is deleted through
                // its content URI.
                if (mIAdapter.cmGetItemCount() <= 0) {
                    Uri pUri = DBInterfaceHelper.getUri(pType, mPageInfo.getExtraValue(), -1);
                    getActivity().getContentResolver().delete(pUri, null, null);
                } else {
                    // The playlist ID is read from the current cursor under the lock; the save
                    // then runs on a background thread and reports back through
                    // onRearrangeComplete.
                    String pId = pType.getGroupID(mIAdapter.cmGetCursor(), mCursorLock);
                    RearrangePlaylist plistSave = new RearrangePlaylist(this, mPageInfo.getCategoryType(), pId,
                            mIAdapter.cmGetCursor(), mCursorLock, this);
                    new Thread(plistSave, "Rearrange playlist").start();
                }
            }
        }
    }

    @Override
    public AbsListView getListView() {
        return mListView;
    }

    @Override
    public IAdapterCommon getIAdapter() {
        return mIAdapter;
    }

    @Override
    ChildListViewManager getChildListManager() {
        return mChildListHelper;
    }

    /*****************************************************************************************************
     * Start : onItemClick
     *****************************************************************************************************/
    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView,
            int position, long id) {
        MLog.debugI(TAG, "onItemClick() position:" + position + " id:" + id);

        if(getActivity()==null){
            return;
        }
        /* Check Rules ******************************************************/
        /**
         * Header row (position -1) : opens the recently added list on the song page
         */
        int userPosition = position - mListView.getHeaderViewsCount();

        // Positions count the list headers, so with one header a tap at position 0 gives -1, the
        // header, and position 1 gives 0, the first data row.
        if(userPosition == -1) {

            switch(mPageInfo.getCategoryType()) {
                case CATEGORY_SONG:
                    // The header opens recently added songs only in normal mode and only when that
                    // list has songs; otherwise a toast says it is empty.
                    if(mPageInfo.isEditMode(DefListCommon.ListModeType.NORMAL ) ) {
                        int listCount = DBInterfaceCommon.getCountList(
                                getActivity(),
                                CategoryType.CATEGORY_RECENTLY_ADDED,
                                "",
                                new DBInterfaceCommon.GetCountOptionParams());

                        if(listCount > 0 ) {
                            LaunchActivity.startSubListActivity(getActivity()
                                    , DefListCommon.CategoryType.CATEGORY_RECENTLY_ADDED
                                    , "");
                        }
                        else {
                            ListUtil.showToast(getActivity(),R.string.popupEmptyList);
                        }
                    }
                    break;
                default:
                    break;
            }

        } else if(mIAdapter.cmGetViewType(userPosition) == IAdapterCommon.AdapterViewType.SEPARATER_VIEW ) {
            // Separator rows are not clickable
        }

        /* on CheckBox Click (Select) ***************************************/
        /**
         * Case A. on Selection mode
         *   Action.
         *   1. Find ListItem, Get TargetUri, TargetWhere
         *   2. Select List
         *   3. Update count, Toggle Checkbox Image State
         *
         * Case B. on Normal mode
         *   Action.
         *   1. Play Music
         */
        else if(mPageInfo.isSelectable()) {
            // In selection mode, each row's icon carries a SelectCallbackParam tag that describes
            // what to select.
            CheckableImageView checkView = ((CheckableImageView)itemView.findViewById(R.id.main_icon));
            /* Check Selection *******************************************/
            SelectCallbackParam param = (SelectCallbackParam)checkView.getTag(R.id.tag_id_adapter_select_id);
            // The toggle runs asynchronously, and the selection UI is refreshed only after
            // onSelectDone.
            AdapterBindHelper.toggleSelect(mSelectManager, this, param, mCursorLock, new SelectManager.AsyncSelectDoneListener() {
                @Override
                public void onSelectDone() {
                    onSelectChanged(true, null);
                }
            });
        }

        else if( mPageInfo.isEditMode(DefListCommon.ListModeType.NORMAL) ) {

            // When setButtonLock returns true the tap is dropped, which blocks repeated taps
            // within its 500 ms window.
            if( setButtonLock(500, 1L)) {
                MLog.w("Skip TOUCHLOCK_ON_ITEM_CLICK");
                return;
            }
            // Adapters with separator rows map a view position to a cursor row, and realPosition
            // is that cursor row.
            int realPosition = mIAdapter.cmGetItemPosition(userPosition);
            // A one-row copy of the tapped row is taken under the lock, so the branches below read
            // it without holding the adapter's cursor.
            Cursor c = CursorUtils.CopyCursor( mIAdapter.cmGetItem(userPosition), realPosition, 1,           mCursorLock);
            c.moveToFirst();

            // Group categories open their child page, the queue jumps to a position, shortcut
            // pages return a launcher shortcut, and all others play.
            switch(mPageInfo.getCategoryType()) {
                case CATEGORY_UBOX_PLAYLIST:
                case CATEGORY_PLAYLIST:
                case CATEGORY_ALBUM:
                case CATEGORY_ARTIST:
                case CATEGORY_GENRE:
                case CATEGORY_FOLDER:
                {
                    // The group ID of the tapped row selects the child page to open.
                    String targetId = mPageInfo.getCategoryType().getGroupID(c, mCursorLock);
                    PageInfoType pInfo = mPageInfo.getChildPageInfo(targetId);

                    int listCount = DBInterfaceCommon.getCountList(getActivity(), pInfo.getCategoryType(), pInfo.getExtraValue(), new DBInterfaceCommon.GetCountOptionParams());

                    // Favourites and playlists open even when empty; other child pages open only
                    // when their count is above zero, otherwise a toast is shown.
                    if(pInfo.isCategory(CategoryType.CATEGORY_FAVORITES)
                    || pInfo.isCategory(CategoryType.CATEGORY_UBOX_PLAYLIST_SONG)
                    || pInfo.isCategory(CategoryType.CATEGORY_PLAYLIST_SONG) ) {
                        LaunchActivity.startSubListActivity(getActivity(), pInfo.getCategoryType(), pInfo.getExtraValue());
                        return;
                    } else if( listCount > 0) {

                        LaunchActivity.startSubListActivity(getActivity(), pInfo.getCategoryType(), pInfo.getExtraValue());
                    } else {
                        ListUtil.showToast(getActivity(),R.string.popupEmptyList);
                        return;
                    }

                    break;
                }

                case CATEGORY_NOWPLAYING:
                    try {
                        IMusicPlaybackService service = getService();
                        if(service!=null) {
                            // Jumps the playback queue to the tapped row; without a connected
                            // service the tap does nothing.
                            service.setQueuePosition(realPosition, 0L);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case CATEGORY_SHORTCUT:
                    if( c !=null ) {
                        CategoryType playCategory = CategoryType.CATEGORY_SONG;
                        String playlistId = mPageInfo.getCategoryType().getGroupID(c, mCursorLock);
                        String playlistName = CursorUtils.getCursorString(c, MediaStore.Audio.Playlists.NAME);
                        int plistId;

                        int listCount = 0;
                        // The group ID must be numeric; below, the special IDs -100, -3, -4, -5
                        // and -6 count all songs, podcasts, recently added, most played and
                        // favourites, while any other ID counts that playlist's songs.
                        plistId = Integer.valueOf(playlistId);

                        /* Check Shortcut List Count is > 0 ! */
                        if( plistId == -100 ) {
                            listCount = DBInterfaceCommon.getCountList(getActivity(), CategoryType.CATEGORY_SONG, "", new DBInterfaceCommon.GetCountOptionParams());

                        } else if( plistId == -3 ) {
                            listCount = DBInterfaceCommon.getCountList(getActivity(), CategoryType.CATEGORY_PODCAST, "" ,new DBInterfaceCommon.GetCountOptionParams());

                        } else if( plistId == -4 ) {
                            listCount = DBInterfaceCommon.getCountList(getActivity(), CategoryType.CATEGORY_RECENTLY_ADDED, "",new DBInterfaceCommon.GetCountOptionParams());

                        } else if( plistId == -5 ) {

                            listCount = DBInterfaceCommon.getCountList(getActivity(), CategoryType.CATEGORY_MOSTPLAYED, "",new DBInterfaceCommon.GetCountOptionParams());

                        } else if( plistId == -6 ) {
                            listCount = DBInterfaceCommon.getCountList(getActivity(), CategoryType.CATEGORY_FAVORITES, "",new DBInterfaceCommon.GetCountOptionParams());

                        } else {
                            listCount = DBInterfaceCommon.getCountList(getActivity(), CategoryType.CATEGORY_PLAYLIST_SONG, playlistId,new DBInterfaceCommon.GetCountOptionParams());
                        }

                        /* Popup No List! */
                        if( listCount == 0 ) {
                            // No shortcut is made for an empty list.
                            ListUtil.showToast(getActivity(), R.string.popupShortCutMakeFailEmptyList);
                        } else {
                            // Intent the launcher shortcut will fire: it opens this package's
                            // ExInterfaceActivity with the playlist ID, the song category and the
                            // playlist's added time, with CLEAR_TOP set.
                            Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
                            Uri playlistUri = Uri.EMPTY;
                            shortcutIntent.setDataAndType(playlistUri, MediaStore.Audio.Playlists.CONTENT_TYPE);
                            shortcutIntent.putExtra("playlist", plistId);
                            shortcutIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                            shortcutIntent.setComponent(new ComponentName(getActivity().getPackageName(), getActivity().getPackageName() + ".list.activity.ExInterfaceActivity"));
                            shortcutIntent.putExtra("player_if_from_shortcut", true);
                            shortcutIntent.putExtra("player_if_category_type", playCategory.ordinal());
                            shortcutIntent.putExtra("player_if_shortcut_playlist_id", plistId);
                            shortcutIntent.putExtra("player_if_shortcut_playlist_added_time", CursorUtils.getPlaylistAddedTime(getActivity(), plistId));

                            MLog.debugD(TAG, "SHORTCUT setResult and finish() playlistID:" + plistId);

                            // The shortcut name is the playlist name from the tapped row.
                            Intent shortcutResultIntent = new Intent();
                            shortcutResultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                            shortcutResultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, playlistName);
                            shortcutResultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity(), R.drawable.icon_shortcut));

                            // Returns the shortcut to the caller and closes this picker page.
                            getActivity().setResult(Activity.RESULT_OK, shortcutResultIntent);
                            getActivity().finish();
                        }
                    }
                    break;

                default:

                    // True when the tapped item is the one already playing, which tells playSong
                    // to treat it as part of the current queue.
                    boolean isAddedToNowPlaying = false;

                    if( ListUtil.isPlayingAudioID(getService(), CursorUtils.getMediaID(mPageInfo.getCategoryType(), c)) ) {
                        isAddedToNowPlaying = true;
                    }

                    //If Category is UBOX Category then show Buffering Dialog.
                    if(mPageInfo.getCategoryType().isUBoxCategory()){
                        // Any buffering popup still showing is dismissed before a new cancelable
                        // one opens.
                        if(mBufferingProgress != null){
                            mBufferingProgress.dismissAllowingStateLoss();
                        }

                        mBufferingProgress = SkyDialogFragment.showLoadingPopupList(getActivity(),
                                R.string.progressTitlePrepare, R.string.progressPlaying,
                                true /** cancelable  **/);
                    }

                    // Plays from the full adapter cursor at realPosition, not from the one-row
                    // copy, so the whole list becomes the play context.
                    PlayInterface IPlayer = new PlayInterface(this);
                    IPlayer.playSong( mPageInfo, mIAdapter.cmGetCursor(), mCursorLock, PlayInterface.PlayerCallerType.LIST, isAddedToNowPlaying,realPosition, 0, null);
                    break;
            }
        }
    }
    /* End : onItemClick */
    /*****************************************************************************************************
     * Start : onItemLongClick
     *****************************************************************************************************/
    @Override
    public boolean onItemLongClick(AdapterView<?> listView, View v, int position,
            long id) {
        /* Check Rules ******************************************************/
        if( mPageInfo.isSelectable() ) {
            // Selectable pages leave long taps unhandled, so the normal tap handles selection.
            return false;
        } else {
            synchronized (mCursorLock) {
                // Header rows give a negative position and are not handled.
                position -= mListView.getHeaderViewsCount();
                if (position < 0) {
                    return false;
                }
            }
            // Every category except shortcut starts action mode anchored on the row's icon and
            // handles the long tap.
            if ( mPageInfo.isNotCategory(CategoryType.CATEGORY_SHORTCUT) ) {
                startActionMode(v.findViewById(R.id.main_icon), true);
                return true;
            }
        }
        return false;
    }
    /* End : onItemLongClick */

    @Override
    public void onScrollChangedAmount(int l,int t,int oldl,int oldt, int scrollDiff ) {
        MLog.v("onScrollChangedAmount(): [" + scrollDiff + "] [" + l + ", " + t +", " + oldl + ", " + oldt + "]");

        if ( mActionBarBackgroundDrawable != null ) {
            // The scroll amount is taken as an absolute value, so scrolling in either direction
            // fades the bar the same way.
            mActionBarBackgroundDrawable.setAlpha(getAlphaforActionBar(Math.abs(scrollDiff)));
        }
        if ( mListHeaderView != null ) {
            // The header moves twice as far as the scroll, for example 60 px for a scroll
            // difference of 30.
            mListHeaderView.setTranslationY(scrollDiff * 2.0F);
        }

    }

    private void setLayerTypeListener () {

            // Only layer categories forward scroll amounts; the cast needs the list to be a
            // MusicListView, and mListView is null on album-songs pages.
            if(mPageInfo.isLayerCategory()) {
                if ( mListView != null ) {
                    ((MusicListView)mListView).setOnScrollAmountListener(this);                }
            }
    }

    /**
     * Maps a scroll difference of 0 to 100 linearly onto alpha 0 to 255. For example, 40 gives
     * 255.0 / 100 * 40 = 102, and anything above 100 gives 255.
     */
    private int getAlphaforActionBar (int scrollDiff) {
        int alpha = 0;
        int min = 0, max = 100;

        if(scrollDiff > max) {
            alpha = 255;
        } else if(scrollDiff < min){
            alpha = 0;
        } else {
            alpha = (int) (255.0 / max * scrollDiff);
        }
        return alpha;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        MLog.debugD(TAG,"onCreateLoader");
        CursorLoader cursorLoader = null;
        // Builds the album track query from the same query info DBInterfaceHelper gives for this
        // page's category and extra value; any other ID gets no loader.
        if(id == mLoaderAlbumID){
            DBInterfaceHelper.QueryInfo queryInfo = DBInterfaceHelper.getInstance().getQueryInfo(mPageInfo.getCategoryType(), mPageInfo.getExtraValue());
            cursorLoader = new CursorLoader(getActivity(),queryInfo.getBaseUri(),queryInfo.getProjection(),queryInfo.getSelection(),null,queryInfo.getSortOrder());
        }else {
            cursorLoader = null;
        }
        return cursorLoader;
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        MLog.debugD(TAG,"onLoadFinished");
        // Each load result replaces the track adapter's cursor; this is reached only on
        // album-songs pages, where the adapter exists.
        mTrackListAdapter.changeCursor(data);
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only logs; the track adapter's cursor is cleared in onDetach.
        MLog.debugD(TAG,"onLoaderReset");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
