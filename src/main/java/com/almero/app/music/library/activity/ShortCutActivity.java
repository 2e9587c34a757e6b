/*
 * Opens a list of tracks from a shortcut and starts playing it, showing a progress dialog while it
 * works. onCreate reads the playlist id and the time it was added from the intent and shows the
 * dialog. onStart binds to the playback service, and once it is connected a loader is started
 * whose id is the playlist id. onCreateLoader turns that id into a track category, and
 * onLoadFinished turns the cursor into a MusicItemInfo array on a worker thread. Closing the
 * dialog is what starts playback. checkLoadingDialog keeps the dialog up for at least
 * PROGRESS_MAX_DURATION ms, and the dismiss listener then either plays the array and opens the
 * player or shows a toast and finishes.
 */
package com.almero.app.music.library.activity;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.component.ExtendCursorLoader;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.helper.PlaylistHelper;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.IntentUtils;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;

public class ShortCutActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    static final String TAG = "ShortCutActivity";

    /**
     * Negative values choose a built-in list: -100 all tracks, -5 CATEGORY_MOST_PLAYED_TRACK, -6
     * CATEGORY_FAVORITE_TRACK. Positive values are playlist ids.
     */
    public static final String PLAYLIST_ID = "shortcut_playlist_id";
    /**
     * Compared against PlaylistHelper.getAddedTime, so a positive id only loads if the playlist's
     * added time still matches.
     */
    public static final String PLAYLIST_TIME_ADDED = "shortcut_playlist_time_added";

    /**
     * The shortest time in ms the dialog stays up, counted from createLoadingDialog.
     */
    final int PROGRESS_MAX_DURATION = 1000;

    IMusicPlaybackService mService;
    MusicUtils.ServiceToken mServiceToken;

    long mPlaylistID;
    long mPlaylistTimeAdded;

    /**
     * Written by the worker thread in onLoadFinished and read by the dismiss listener; it stays
     * null if nothing was loaded.
     */
    MusicItemInfo[] mItemList;

    CursorLoader mCursorLoader;
    Cursor mCursor;

    ProgressDialog mProgressDialog;
    long mProgressStartTime;
    long mProgressEndTime;

    /**
     * Guards mCursor between the loader callback and the worker thread that walks it.
     */
    final Object cursorLockObject = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MLog.debugI(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null) {
            // A missing id falls back to -99, which matches no case in onCreateLoader and leads to
            // the "no content" toast.
            mPlaylistID = intent.getLongExtra(PLAYLIST_ID, -99L);
            mPlaylistTimeAdded = intent.getLongExtra(PLAYLIST_TIME_ADDED, 0);

            createLoadingDialog();
        }
    }

    @Override
    protected void onStart() {
        MLog.debugI(TAG, "onStart()");

        super.onStart();

        bindToService();
    }

    @Override
    protected void onStop() {
        MLog.debugI(TAG, "onStop()");

        super.onStop();

        unbindFromService();
    }

    @Override
    protected void onDestroy() {
        MLog.debugI(TAG, "onDestroy()");

        super.onDestroy();
    }

    void bindToService() {
        mServiceToken = MusicUtils.bindToService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName classname, IBinder obj) {
                MLog.debugI(TAG, "onServiceConnected()");
                mService = IMusicPlaybackService.Stub.asInterface(obj);

                // Loading starts only after the service is bound. Because the loader id is the
                // playlist id, a second connection after onStop/onStart reuses the same loader
                // rather than creating a new one.
                getLoaderManager().initLoader((int)mPlaylistID, null, ShortCutActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName classname) {
                mService = null;
            }
        });
    }

    void unbindFromService() {
        if(mServiceToken != null) {
            // Called from onStop, so the binding lasts only while the activity is started.
            MusicUtils.unbindFromService(mServiceToken);
        }
    }

    void createLoadingDialog() {
        mProgressStartTime = System.currentTimeMillis();

        mProgressDialog = ProgressDialog.show(this, getString(R.string.progressTitlePrepare), getString(R.string.progressPlaying));
        // Playback runs from the dismiss listener, so every path that closes the dialog decides
        // the outcome: a non-empty mItemList plays, anything else shows a toast and finishes.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mItemList != null && mItemList.length > 0) {
                    // Plays the whole array starting at index 0.
                    MusicUtils.playAll(ShortCutActivity.this, mItemList, 0);

                    IntentUtils.gotoPlayer(ShortCutActivity.this);
                    // Finishes 500 ms after opening the player instead of at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
                else {
                    MusicUtils.showToast(ShortCutActivity.this, R.string.popupNoContentToPlay);
                    finish();
                }
            }
        });
    }

    void checkLoadingDialog() {
        mProgressEndTime = System.currentTimeMillis();

        // Example: shown at t=1000 and done at t=1300, so the dismiss is posted with a delay of
        // 1000-300=700 ms; done at t=2500 closes it at once. In the delayed case the dismiss is
        // posted to the main looper.
        if(mProgressEndTime < (mProgressStartTime + PROGRESS_MAX_DURATION)) {
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            }, (PROGRESS_MAX_DURATION - (mProgressEndTime - mProgressStartTime)));
        }
        else {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        MLog.debugI(TAG, "onCreateLoader()" + mPlaylistID);

        FragmentInfo fragInfo = null;

        // The long id is cast to int for the switch, so only the negative special ids pick their
        // own case and every other value goes through default.
        switch((int)mPlaylistID) {
            default:
            {
                if(mPlaylistID > 0) {
                    // The playlist loads only if it still has the added time stored in the
                    // shortcut; otherwise fragInfo stays null.
                    if(mPlaylistTimeAdded == PlaylistHelper.getAddedTime(this, mPlaylistID))
                        fragInfo = new FragmentInfo(FragmentInfo.Category.CATEGORY_PLAYLIST_TRACK, "", -1, mPlaylistID);
                }
                break;
            }
            case -100:
            {
                fragInfo = new FragmentInfo(FragmentInfo.Category.CATEGORY_TRACK, "");
                break;
            }
            case -5:
            {
                fragInfo = new FragmentInfo(FragmentInfo.Category.CATEGORY_MOST_PLAYED_TRACK, "");
                break;
            }
            case -6:
            {
                fragInfo = new FragmentInfo(FragmentInfo.Category.CATEGORY_FAVORITE_TRACK, "");
                break;
            }
        }

        // With no category, the dialog is closed with mItemList still null, so the empty path in
        // the dismiss listener runs.
        if(fragInfo != null)
            mCursorLoader = new ExtendCursorLoader(this, fragInfo);
        else
            checkLoadingDialog();

        return mCursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        MLog.debugI(TAG, "onLoadFinished()");

        synchronized(cursorLockObject) {
            mCursor = data;
        }

        // An empty or null cursor skips the worker thread and closes the dialog straight away,
        // which shows the "no content" toast.
        if(mCursor != null && mCursor.getCount() != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized(cursorLockObject) {
                        ArrayList<MusicItemInfo> itemArray = new ArrayList<MusicItemInfo>();
                        // Reads from the cursor's current position to its end; every row is
                        // converted with CATEGORY_TRACK whatever category was loaded.
                        while(mCursor.moveToNext()) {
                            itemArray.addAll(MusicItemInfo.getList(FragmentInfo.Category.CATEGORY_TRACK, mCursor, ShortCutActivity.this));
                        }

                        mItemList = new MusicItemInfo[itemArray.size()];
                        itemArray.toArray(mItemList);

                        // Called only after mItemList is complete, so the dismiss listener sees
                        // the full array.
                        checkLoadingDialog();
                    }
                }
            }).start();
        }
        else {
            checkLoadingDialog();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
