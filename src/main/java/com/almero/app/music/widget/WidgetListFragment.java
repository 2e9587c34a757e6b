/*
 * Shows one page of a widget list screen as a ListFragment, chosen by the "num" argument: 1 lists
 * the playback service's queue, 0 lists playlists under a Now Playing header row, and 2 lists
 * folders under a play-all header row. newInstance must run first, because it stores the playback
 * service and context in static fields that every instance then shares. Taps on the queue page
 * seek or toggle playback directly. Taps on the other pages query the tapped row's songs through
 * getListCursor, copy the cursor and pass it through mListHandler, which converts it to items and
 * starts playback. A receiver registered in onActivityCreated and unregistered in onDestroyView
 * redraws the queue page and updates the title and artist views when the service broadcasts
 * changes.
 */
package com.almero.app.music.widget;

import android.app.Activity;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.MusicItemInfo;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyProgressDialog;

public class WidgetListFragment extends ListFragment {

    /** BEGIN  Member segment **/

    private static IMusicPlaybackService	mService					= null;
    /**
     * These fields are static, so each call to newInstance replaces the service and context for
     * every live instance of this fragment. onActivityCreated registers the receiver on this same
     * mCtx, and onDestroyView unregisters it from it.
     */
    private static Context					mCtx					= null;
    /**
     * Static progress dialog shown while a long song list is prepared. Code that opens a new one
     * dismisses the old one first, and handler message 5 dismisses it and clears the field.
     */
    protected static SkyProgressDialog		mLoadingDialog			= null;

    /**
     * Page selector read from the "num" argument: 0 is the playlist page, 1 the queue page and 2
     * the folder page. It holds -1 only until onCreate runs.
     */
    private        int                      mNum                    = -1;
    /**
     * Height in pixels of one queue row, measured from the adapter's row view in
     * onChangeVisibleListState, or set to 1 there when no row view exists yet.
     */
    private static double                   listrow_height          = -1;
    /**
     * Copy of the service queue, refreshed by setMusicList and setNowplaying. Its element type
     * comes from the list package, unlike the db-package items that the handler builds for
     * playback.
     */
    private        com.almero.app.music.list.MusicItemInfo[] mMusicArray = null;
    /**
     * Queue position last read from the service; it is the highlighted row and the scroll target
     * on the queue page.
     */
    private        int						mMusicIndex				= 0;
    private        int                      mMusicCount             = 0;

    /**
     * Adapter for the queue page. It is rebuilt when the queue itself changes and only re-indexed
     * when just the current track changes.
     */
    private WidgetListNowplayingAdapter	nowPlayingAdapter	= null;

    /**
     * Cursor-backed adapters for the playlist and folder pages. getListCursor also reads the
     * tapped row's id from them, and onDestroyView closes their cursors and drops them so they are
     * rebuilt next time.
     */
    private WidgetListTypeAdapter		playListAdapter		= null;
    private WidgetListTypeAdapter		folderAdapter		= null;

    /**
     * Header row inflated in onCreateView and added above the playlist or folder list, so a tap on
     * list position 0 hits this header.
     */
    private View						mheaderView			= null;
    /**
     * These title and artist views belong to the hosting activity's layout, not this fragment's,
     * and iniResforNowplaying looks them up.
     */
    private static TextView             mTextNowplayingTitle			= null;
    private static TextView             mTextNowplayingArtistname		= null;

    /**
     * Last row view obtained from the queue adapter; it is used only to measure the row height.
     */
    private static RelativeLayout		mLayoutListRowView	= null;
    private LayoutAnimationController	controller			= null;

    /** END  Member segment **/



    /** BEGIN  Interface segment **/

    static WidgetListFragment newInstance(Context ctx, int num, IMusicPlaybackService service) {
        // Only "num" travels in the argument bundle; the service and context are kept in static
        // fields instead.
        WidgetListFragment f	= new WidgetListFragment();
        mService				= service;

        Bundle args				= new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        mCtx = ctx;

        return f;
    }

    /**
     * Without arguments the page defaults to 1, the queue page. The title views are looked up in
     * the activity here, and setNowplaying retries that lookup if they are still null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNum	= getArguments() != null ? getArguments().getInt("num") : 1;

        iniResforNowplaying();
    }

    /**
     * Only inflates the page layout and the header. The header is inflated without a parent and
     * added to the list later, in onActivityCreated, once getListView is usable.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d("VMusicWidget", "onCreateView()");

        View v = inflater.inflate(R.layout.widget_list_pagerlist, container, false);


        mheaderView = inflater.inflate(R.layout.widget_list_row_header, null);

        return v;
    }

    /**
     * Fills the list for the chosen page, then registers mStatusListener for the four service
     * actions. onDestroyView undoes that registration, so the two calls must stay paired.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MLog.d("VMusicWidget", "onActivityCreated(" + mNum + ")");

        // The queue page has no header row, so list positions map directly to queue indexes.
        if (mNum == 1) {    // For now playing

            setMusicList();

            // The adapter is built from the array and index that setMusicList just read from the
            // service.
            nowPlayingAdapter = new WidgetListNowplayingAdapter(mCtx, mService, R.layout.widget_list_row, mMusicArray);
            nowPlayingAdapter.setMusicIndex(mMusicIndex);

            setListAdapter(nowPlayingAdapter);

            MLog.d("VMusicWidget", "onActivityCreated(" + mNum + ") :: all set for NOWPLAYING VIEW");

            if( null==nowPlayingAdapter ) {
                MLog.e("VMusicWidget", "onActivityCreated(" + mNum + ") :: nowPlayingAdapter is null!!!");
            }

            try {
                    // The position is read again after the adapter is set, and the list is then
                    // scrolled so the current track's row sits at the top.
                    mMusicIndex = mService.getQueuePosition();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            // Set list to Currently Playing Music
            getListView().setSelectionFromTop(mMusicIndex, 0);

        }  else {   // For playlist, folder

            Cursor typeListCursor;

            // Adapters are created only when absent. After onDestroyView clears them, the next
            // onActivityCreated queries a fresh cursor.
            if (mNum == 0) {    // Playlist (DEFAULT)

                // On the playlist page the header reads Now Playing. Tapping it (position 0)
                // restarts the queue from its first item.
                if (null != mheaderView) {
                    TextView mTextTitle     = (TextView)mheaderView.findViewById(R.id.widget_list_playlist_title);
                    String nowplaying = getResources().getString(R.string.NowPlaying);

                    mTextTitle.setText(nowplaying);
                    getListView().addHeaderView(mheaderView);
                }

                if (playListAdapter == null) {
                    typeListCursor = getListCursor(6);
                    playListAdapter = new WidgetListTypeAdapter(getActivity(), typeListCursor, mNum);
                }

                // An empty cursor sets the empty view's text to the no-playlist message. The
                // list's empty view must contain the emptyviewtext id.
                if (playListAdapter != null && playListAdapter.getCount() == 0) {
                    ((TextView) getListView().getEmptyView().findViewById(R.id.emptyviewtext))
                    .setText(R.string.TitleNoPlaylist);
                }

                setListAdapter(playListAdapter);

            }  else if(mNum == 2) {    // Folder

                // On the folder page the header is a play-all row. Tapping it queries category 1
                // and plays the whole result.
                if (null != mheaderView ) {
                    TextView mTextTitle     = (TextView)mheaderView.findViewById(R.id.widget_list_playlist_title);
                    String allSongs = getResources().getString(R.string.playall);

                    mTextTitle.setText(allSongs);
                    getListView().addHeaderView(mheaderView);
                }

                if (null == folderAdapter) {
                    typeListCursor = getListCursor(5);
                    folderAdapter = new WidgetListTypeAdapter(getActivity(), typeListCursor, mNum);
                }

                if (folderAdapter != null && folderAdapter.getCount() == 0) {
                    ((TextView) getListView().getEmptyView().findViewById(R.id.emptyviewtext)).setText(R.string.no_tracks_title);
                }

                setListAdapter(folderAdapter);
            }
        }

        /* Use ListView's animation option */
        getListView().setLayoutAnimation(controller);

        /* Enable fastscroll */
        getListView().setFastScrollEnabled(true);

        IntentFilter Statusfilter = new IntentFilter();
        Statusfilter.addAction("com.almero.app.music.playstatechanged");
        Statusfilter.addAction("com.almero.app.music.metachanged");
        Statusfilter.addAction("com.almero.app.music.playlistchanged");
        Statusfilter.addAction("com.almero.app.music.queuechanged");
        // The receiver is registered on the shared static context rather than the activity, so it
        // must be unregistered through mCtx as well, as onDestroyView does.
        mCtx.registerReceiver(mStatusListener, new IntentFilter(Statusfilter) );
    }

    /**
     * The list adapter is detached before the cursors are closed, so the list no longer reads from
     * them. Each page cursor is closed and its adapter set to null; the queue adapter holds only
     * an array and is left as it is.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MLog.d("VMusicWidget", "onDestroyView()");

        setListAdapter(null);

        /* Close adapter cursors to avoid leaks */
        Cursor tem = null;

        if( null!=playListAdapter ) {
            tem = playListAdapter.getCursor();
            if( null!=tem )
                tem.close();
            playListAdapter = null;
        }

        if( null!=folderAdapter ) {
            tem = folderAdapter.getCursor();
            if( null!=tem )
                tem.close();
            folderAdapter = null;
        }

        mCtx.unregisterReceiver(mStatusListener);
    }

    /**
     * Refreshes the queue page after a service broadcast. With isChangedList true, the adapter is
     * rebuilt from a fresh queue and the list jumps to the current track. With false, only the
     * highlighted index changes, and the list scrolls only if the current track lies outside the
     * visible rows. That check uses firstPosition, and the last visible row is recomputed from
     * measured heights.
     */
    public void onChangeVisibleListState(boolean isChangedList, int firstPosition, int lastPosition) {
        try {
            mMusicIndex = mService.getQueuePosition();
            setMusicList();

            if( isChangedList ) {

                nowPlayingAdapter = new WidgetListNowplayingAdapter(getActivity(), mService, R.layout.widget_list_row, mMusicArray);
                nowPlayingAdapter.setMusicIndex(mMusicIndex);
                setListAdapter(nowPlayingAdapter);

                MLog.i("VMusicWidget", "onChangeVisibleListState(" + mMusicIndex + ")/ isChangedList(" + isChangedList + ")");

                getListView().setSelectionFromTop(mMusicIndex, 0);
                getListView().setLayoutAnimation(controller);

            } else {

                nowPlayingAdapter.setMusicIndex(mMusicIndex);
                nowPlayingAdapter.notifyDataSetChanged();

            }

            // Scrolling is computed only for a non-negative position and a non-empty queue.
            if(0<=mMusicIndex && 0<mService.getQueue().length) {

                int listrow_count	= 1;
                int lastRowPosition	= 0;
                ListView mListView_m = getListView();
                double listheight = mListView_m.getHeight();

                if (null!=nowPlayingAdapter && null!=nowPlayingAdapter.getListRowView()) {
                    mLayoutListRowView	= nowPlayingAdapter.getListRowView();
                    listrow_height		= mLayoutListRowView.getHeight();
                    // The list height is cut to an int and then divided as a double, and the
                    // quotient is truncated. For example, a 650-pixel list with 100-pixel rows
                    // gives 6.5, so 6 rows; with firstPosition 10, lastRowPosition becomes 16.
                    listrow_count		= (int) ((int) listheight / listrow_height) ;
                    lastRowPosition		= firstPosition + listrow_count;
                } else {
                    listrow_height = 1;
                }

                MLog.i("VMusicWidget", "mMusicIndex(" + mMusicIndex + ")/firstPosition(" + firstPosition + ")/lastPosition(" + lastRowPosition + ")");

                // This is skipped after a full rebuild, which has already scrolled, and when
                // lastRowPosition stayed 0, for example because no row view could be measured.
                if (!isChangedList && firstPosition>=0 && lastRowPosition>0 ) {	// When file delete after get list, when the listheight becomes zero

                    if ( 0 == mService.getShuffleMode() ) {	// NORMAL MODE
                        // In normal order, a current track at or above the first visible row is
                        // pinned to the top. A track at or past lastRowPosition is pinned to the
                        // bottom with offset rowHeight*(count-1) + height%rowHeight, e.g. 100*5 +
                        // 650%100 = 550, which puts its bottom edge at the list's bottom.
                        if (mMusicIndex <= firstPosition) {
                            mListView_m.setAdapter(nowPlayingAdapter);
                            mListView_m.setSelectionFromTop(mMusicIndex, 0);
                        } else if (mMusicIndex >= lastRowPosition) {
                            mListView_m.setAdapter(nowPlayingAdapter);
                            mListView_m.setSelectionFromTop(mMusicIndex,	(int) (listrow_height * (listrow_count - 1) + (listheight%listrow_height) ) );
                        }
                    } else if(1 == mService.getShuffleMode()) {		// SHUFFLE MODE
                        // In shuffle mode the current row is centred whenever it falls outside the
                        // range. With a 650-pixel list and 100-pixel rows the offset is
                        // (int)(650/2.) - 50 = 275.
                        if(mMusicIndex <= firstPosition || mMusicIndex >= lastRowPosition) {
                            mListView_m.setAdapter(nowPlayingAdapter);
                            mListView_m.setSelectionFromTop(mMusicIndex,	(int) ( (int)(listheight/2.) - (listrow_height/2.) ) );
                        }
                    }
                }
            } else {
                MLog.e("VMusicWidget", "Queue Error! No list to dosplay! mMusicIndex(" + mMusicIndex + "), mService.getQueueDB().length(" + mService.getQueue().length + ")");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // These lines run even after a RemoteException, so the title views show the last known
        // index.
        setNowplaying(mMusicIndex);
        getListView().invalidateViews();
    }

    /** END  Interface segment **/



    /** BEGIN  Implement segment **/

    /** Intial setting for nowplaying view */
    public void iniResforNowplaying() {

        // Both views come back null if the activity's layout lacks these ids; setNowplaying checks
        // for that and retries.
        Activity activity = getActivity();
        mTextNowplayingTitle			= (TextView)activity.findViewById(R.id.widget_player_title);
        mTextNowplayingArtistname		= (TextView)activity.findViewById(R.id.widget_player_artist);
    }

    /** To allow on item click event */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // On the queue page, tapping the current track toggles pause and resume, and tapping any
        // other valid row makes it the playing track. Rows whose audio id is negative are ignored.
        if (mNum == 1) {	// In case nowplaying
            MLog.d("VMusicWidget", "onItemClick(" + position + ")");

            if (null!=mMusicArray && 0<mMusicArray.length
            && null!=mService && position<mMusicArray.length
            && 0<=mMusicArray[position].getAudioID() ) {
                try {
                    // setNowplaying runs before selectPlay, so the title views show the tapped
                    // track even if selectPlay declines to switch because a media scan is running.
                    if (position == mService.getQueuePosition()) {
                        doPauseResume();
                    } else {
                        setNowplaying(position);
                        selectPlay(position);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            int categotyType = -1;
            Cursor typeListMember;

            // Position 0 is the header row added in onActivityCreated; any other position is a
            // playlist or folder row.
            if (position != 0) {

                // Categories 23 and 24 make getListCursor read the playlist "_id" or the folder
                // "bucket_id" from the page adapter's cursor.
                if (mNum == 0) {    // In case playlist (DEFAULT)
                    categotyType = 23;
                } else if(mNum == 2) {  // In case folder
                    categotyType = 24;
                }

                // getListCursor reads the id from the page adapter's cursor at its current row, so
                // the cursor is moved to the tapped row first.
                l.getItemAtPosition(position);
                typeListMember = getListCursor(categotyType);

                // An empty result shows the empty-playlist toast. In both cases the query cursor
                // is closed here; the cursor returned by CopyCursor is the one the handler closes
                // later.
                if(0<typeListMember.getCount()) {

                    typeListMember.moveToPosition(0);

                    /* Display Progress popup for long song lists */
                    if (typeListMember.getCount() > 100)
                    {
                        if (null != mLoadingDialog) {
                            mLoadingDialog.dismiss();
                        }
                        mLoadingDialog = ListUtils.ProgressLoadingDialogStart(getActivity(), getString(R.string.app_name),
                                getString(R.string.progressPlaying), false, null);
                    }

                    // Rows from 0 to the full count are copied, and playback starts at index 0 of
                    // that list.
                    startPlaybackAsync(categotyType, 0, MusicDBInfo.CopyCursor(typeListMember, 0, typeListMember.getCount()));

                } else {
                    String msg_str = this.getResources().getString(R.string.emptyplaylist);
                    WidgetUtils.showMsgOnToast(mCtx, msg_str);
                }

                typeListMember.close();

            } else {

                // Playlist page header: restarts the current queue from its first item and
                // switches the activity to the queue page.
                if (mNum == 0) { // In case 'Now playing' playlist.
                    setNowplaying(0);
                    selectPlay(0);
                    WidgetListActivity.showNowPlayingList();
                } else if(mNum == 2) { // In case all tracks.
                // Folder page header: category 1 takes the default branch of getListCursor, so it
                // is queried with a null id and its whole result is played from the start.
                categotyType = 1;
                typeListMember = getListCursor(categotyType);

                /* Display Progress popup for long song lists */
                if (typeListMember.getCount() > 100)
                {
                    if (null != mLoadingDialog) {
                        mLoadingDialog.dismiss();
                    }
                    mLoadingDialog = ListUtils.ProgressLoadingDialogStart(getActivity(), getString(R.string.app_name),
                            getString(R.string.progressPlaying), false, null);
                }

                startPlaybackAsync(categotyType, 0, MusicDBInfo.CopyCursor(typeListMember, 0, typeListMember.getCount()));

                }
            }
        }
    }

    /* Start Music Playback */
    protected void runPlayerPlayback(int categoryType, MusicItemInfo[] musiclist, int startIndex) {

    	// Does nothing for a null or empty list. Otherwise it converts the items to the service's
    	// item type and hands the list and start index to MusicUtils.playAll.
    	if (null!=musiclist && 0<musiclist.length) {
            MLog.i("VMusicWidget", "runPlayerPlayback: categoryType(" + categoryType + ") :: startIndex(" + startIndex + ")");
            MusicUtils.playAll(mCtx, MusicLibraryUtils.toServiceItems(musiclist), startIndex);
        }
    }

    /* Hand the cursor to the list handler, which converts it and starts playback */
    private void startPlaybackAsync(int categotyType, int playIndex, Cursor cursor) {
        // A null or empty cursor is dropped, so nothing plays. Any pending message 4 is removed,
        // so only the latest request is converted. The conversion runs later, on the looper of the
        // thread that constructed this fragment, after the click handler has returned.
        MLog.i("VMusicWidget", "startPlaybackAsync() : playIndex(" + playIndex + ")");

        if (null != cursor && 0<cursor.getCount()) {
            mListHandler.removeMessages(4);
            mListHandler.obtainMessage(4, categotyType, playIndex, cursor).sendToTarget();
        }
    }

    /**
     * Queries the given category through MusicDBManager.queryList. For 23 and 24, the id is read
     * from the playlist or folder adapter's cursor at its current row, so the caller must position
     * that cursor first; a missing adapter is built here from category 6 or 5. Other categories
     * pass a null id. The caller must close the returned cursor.
     */
    public Cursor getListCursor(int mCategory) {
        Cursor tem = null;
        String playlistID = null;

        MLog.e("VMusicWidget", "getList_member() :: Category(" + mCategory + ")");

        switch(mCategory) {
            case 23:
                {

                    Cursor playListSong_Cursor;

                    if (playListAdapter != null) {
                        playListSong_Cursor = playListAdapter.getCursor();
                    } else {
                        playListSong_Cursor = getListCursor(6);
                        playListAdapter = new WidgetListTypeAdapter(getActivity(), playListSong_Cursor, mNum);
                        playListSong_Cursor = playListAdapter.getCursor();
                    }

                    playlistID = playListSong_Cursor.getString(playListSong_Cursor.getColumnIndex("_id"));
                }
                break;

            case 24:
                {
                    Cursor folderSong_Cursor;

                    if (folderAdapter != null) {
                        folderSong_Cursor = folderAdapter.getCursor();
                    } else {
                        folderSong_Cursor = getListCursor(5);
                        folderAdapter = new WidgetListTypeAdapter(getActivity(), folderSong_Cursor, mNum);
                        folderSong_Cursor = folderAdapter.getCursor();
                    }

                    playlistID = folderSong_Cursor.getString(folderSong_Cursor.getColumnIndex("bucket_id"));
                }
                break;

            default:
                break;

        }

        final MusicDBManager mMusicDBManager = new MusicDBManager(getActivity(), null);
        tem = mMusicDBManager.queryList(mCategory, 1000, -1, playlistID, true);

        return tem;
    }

    /**
     * Copies the service queue and position into the fields; a RemoteException leaves the earlier
     * array and index. A non-empty queue updates the title views, otherwise
     * WidgetUtils.actionNoContentToPlay runs. A null service only logs.
     */
    public void setMusicList() {
        int   tempCount = 0;

        MLog.d("VMusicWidget", "SetMusicList()");

        if(mService == null){
            MLog.e("VMusicWidget", "Service Binding is Failed!");
        }else{

            try {
                mMusicArray		= mService.getQueue();
                mMusicIndex		= mService.getQueuePosition();

                if (null != mMusicArray) {
                    tempCount = mMusicArray.length;
                }
                // tempCount stays 0 for a null queue, so mMusicCount becomes 0 and the no-content
                // branch below is taken.
                mMusicCount=tempCount;

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }

            /* Check current music item */
            if (null!=mMusicArray && 0<mMusicCount) {
                MLog.i("VMusicWidget", "SetMusicList ::");
                MLog.i("VMusicWidget", "mMusicArray(" + mMusicCount + ")");
                MLog.i("VMusicWidget", "mMusicIndex(" + mMusicIndex + ")");
                setNowplaying(mMusicIndex);
            } else {
                WidgetUtils.actionNoContentToPlay(mCtx);
            }
        }
    }

    /** Select music to play. */
    public void selectPlay(int pos) {
        // Nothing is switched while a media scan runs (a toast is shown instead), when the service
        // is null, or when pos is not below the queue length. That length is recomputed from the
        // cached mMusicArray, so the array must be current.
        MLog.i("VMusicWidget", "selectPlay(" + pos + ")" );

        if (null!=mService) {
            if (MusicUtils.isMediaScanning(getActivity()) ) {
                String msg_str = getResources().getString(R.string.progressMediaScanning);
                WidgetUtils.showMsgOnToast(mCtx, msg_str);
            } else {
                mMusicCount = (null != mMusicArray) ? mMusicArray.length : 0;
                if ( pos < mMusicCount) {
                    try {
                        mService.setQueuePosition(pos, true);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /** Set music information */
    public void setNowplaying(int position) {
		// Re-reads the queue from the service. For an in-range position whose item has a title,
		// artist and album, it shows the title and "artist / album" in the activity's views. An
		// out-of-range position only logs. A missing service or an empty or missing queue writes
		// the no-music and go-to-app texts instead.
		try {
            if (null!=mService && null!=mService.getQueue() && 0<mService.getQueue().length ) {

                mMusicArray = mService.getQueue();

                if(position < 0 || mMusicArray.length <= position){
                    MLog.e("VMusicWidget", "setNowplaying position:" + position + " mMusicArray.length:" + mMusicArray.length);
                    MLog.e("VMusicWidget", "setNowplaying : out of bounds - position ");
                }else{
                    // The lookup is retried here because the one in onCreate can return null if
                    // the activity's layout was not yet set.
                    if ( !( null != mTextNowplayingTitle && null != mTextNowplayingArtistname ) ) { // when null, try again.
                        iniResforNowplaying();
                    }

                    if (null != mMusicArray[position] && null != mMusicArray[position].getTitle() && null != mMusicArray[position].getArtist() && null != mMusicArray[position].getAlbum()
                    && null != mTextNowplayingTitle && null != mTextNowplayingArtistname ) {

                        mTextNowplayingTitle.setText(mMusicArray[position].getTitle());
                        mTextNowplayingArtistname.setText(mMusicArray[position].getArtist() + " / " + mMusicArray[position].getAlbum() );
                    }
                }
            } else {
                mTextNowplayingTitle.setText(getResources().getString(R.string.no_music_to_play));
                mTextNowplayingArtistname.setText(getResources().getString(R.string.goto_musicapp));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles on the service's current play state. It is used when the tapped queue row is already
     * the current track.
     */
    private void doPauseResume() {
        MLog.i("VMusicWidget", "doPauseResume()");

        try {
            if (null!=mService) {
                if (mService.isPlaying()) {
                    mService.pause();
                } else {
                    mService.play();
                }
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /** END  Implement segment **/



    /** BEGIN  Handler, Receiver segment **/

    /* Widget player DB handler */
    private final Handler mListHandler = new Handler() {

        // Message 4 carries a cursor, with the category in arg1 and the start index in arg2. It
        // converts the cursor to items, closes the cursor and re-posts the items as message 5 with
        // the same args. Message 5 starts playback for a non-empty list and dismisses the shared
        // loading dialog in every case.
        @Override
        public void handleMessage(Message msg) {
            Cursor tmpcursor = null;
            MusicItemInfo[] tmpList = null;
            switch (msg.what) {
                case 4:

                    MLog.d("VMusicWidget", "LIST_WORKER_EVENT_PREPARE_LIST_FOR_PLAY");
                    if (null != msg.obj) {
                        int categoryType = msg.arg1;
                        tmpcursor = (Cursor)(msg.obj);
                        tmpList = MusicLibraryUtils.convertCursorToList(mCtx, categoryType, tmpcursor, null);
                        tmpcursor.close();
                        MLog.d("VMusicWidget", "mListHandler ("+ mListHandler +")");
                        if(null != mListHandler) {
                            mListHandler.removeMessages(5);
                            mListHandler.obtainMessage(5, msg.arg1, msg.arg2, tmpList)
                            .sendToTarget();
                        }
                    }
                    break;

                case 5:

                    MusicItemInfo[] szItem = (MusicItemInfo[])msg.obj;
                    if(szItem != null && szItem.length > 0)
                        runPlayerPlayback(msg.arg1, szItem, msg.arg2);

                    if (null != mLoadingDialog) {
                        mLoadingDialog.dismiss();
                        mLoadingDialog=null;
                    }
                    break;

                default:
                    break;
            }
        }
    };



    /**
     * Each handled action acts only on the queue page (num 1). A meta change re-indexes the
     * adapter without rebuilding it, a play-state change just redraws the rows, and a queue change
     * rebuilds the adapter through onChangeVisibleListState(true, ...).
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if(action != null){

                        if (action.equals("com.almero.app.music.metachanged")) {
                            if (mNum == 1) {
                            MLog.i("VMusicWidget", "META_CHANGED in WidgetFragment");

                            if (null!=getListView()) {
                                    int firstPosition = getListView().getFirstVisiblePosition();
                                    int lastPosition = getListView().getLastVisiblePosition();
                                    onChangeVisibleListState(false, firstPosition, lastPosition);
                                }
                            }
                        } else if (action.equals("com.almero.app.music.playstatechanged")) {
                            MLog.i("VMusicWidget", "PLAYSTATE_CHANGED in WidgetFragment");

                            if (mNum == 1) {
                                if (null!=getListView()) {
                                    getListView().invalidateViews();
                                }
                            }
                        } else if (action.equals("com.almero.app.music.queuechanged")) {
                            MLog.i("VMusicWidget", "QUEUE_CHANGED in WidgetFragment");
                    /* Update UI depending on storage mounts status */
                    if (mNum == 1 && WidgetUtils.mountStorage(false) != 3) {

                        ListAdapter adapter = getListAdapter();
                        setListAdapter( adapter );
                        getListView().invalidate( );

                        /* Update of the changes in the list */
                        int firstPosition = getListView().getFirstVisiblePosition();
                        int lastPosition = getListView().getLastVisiblePosition();

                        onChangeVisibleListState(true, firstPosition, lastPosition);
                            }
                    }
                }
            }

    };
    /** END  Handler, Receiver segment **/
}
