/*
 * Shows the properties of one media item, chosen by the ID in the launching intent, as a header of
 * album art, title and artist above a list filled from a MusicProperties cursor, and lets the user
 * start editing the file's tags. The activity binds to the playback service on create and unbinds
 * on destroy, keeping the service interface in mService so changed tags can be pushed to it. Tag
 * editing runs through MusicFileTagEdit, which is handed an OnTagEditCallback so it can show or
 * close a progress dialog, post toasts, refresh the list and header, and update the service. A
 * static handler and static flag debounce the tag-edit menu item.
 */
package com.almero.app.music.properties;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.albumart.AlbumArtExtractor;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyProgressDialog;

import java.io.File;

public class MusicPropertiesActivity extends AppCompatActivity {

    private static final String TAG = "MusicPropActivity";
    /**
     * What TagHandler receives to clear mClickLock after the delay set in setItemClickLock.
     */
    private static final int MSG_RELEASE_CLICK_LOCK = 10;

    protected MusicUtils.ServiceToken mServiceToken = null;
    
    protected long mMusicID;
    
    protected ListView mListView;
    protected MusicPropertiesAdapter mAdapter;
    protected MusicProperties mProperties;

    /**
     * Static, so every showToast call in any instance reuses one toast and replaces its text
     * rather than queuing another.
     */
    private static Toast mToast;
    /**
     * Static, so the debounce is shared by all instances; it stays true until the release message
     * arrives or a zero-time call clears it.
     */
    private static boolean mClickLock = false;

    private SkyProgressDialog mProgressDialog;
    private MusicFileTagEdit mTagEdit;
    LinearLayout mHeaderLayout = null;
    ImageView mAlbumart = null;
    TextView mMainText = null;
    TextView mSubText = null;
    /**
     * Last album art delivered by the extractor, kept so a later updateHeaderView can show it at
     * once.
     */
    Bitmap bitmapAlbumArt = null;

    private IMusicPlaybackService mService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // -1 is the fallback when the extra is absent; it is checked below, after the layout and
        // the service binding are set up.
        mMusicID = getIntent().getLongExtra("extras.targetMediaID", -1);
        MLog.d (TAG, "MusicPropertiesActivity onCreate mMusicID:" + mMusicID);

        setContentView(R.layout.property_activity_main);
        setActionbar();
        setStatusBar();

        // Bound before the ID checks, so even an activity that finishes at once holds a token that
        // onDestroy releases.
        mServiceToken = MusicUtils.bindToService(this, mServiceConnection);

        if (mMusicID == -1){
            finish();
            MusicUtils.showToast(this, R.string.popupFail);
            return;
        }
        
        mAdapter = new MusicPropertiesAdapter(this);
        mProperties = new MusicProperties(this, mMusicID);
        
        // A missing file path means there is no usable record for this ID, so the screen closes
        // with a failure toast.
        if (mProperties == null || mProperties.mFilePath == null)
        {
            MLog.d(TAG, "MusicPropertiesActivity  mProperties.mFilePath NULL");
            finish();
            MusicUtils.showToast(this, R.string.popupFail);
            return;
        }

        mListView = (ListView) findViewById(R.id.properties_list_view);
        mListView.setAdapter(mAdapter);
        mListView.setDivider(getResources().getDrawable(R.drawable.pt_list_divider_holo_light));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.ListViewDividerHeight));
        mListView.setCacheColorHint(getResources().getColor(R.color.translucent_background));
        mListView.setFadingEdgeLength(0);
        
        // The header is filled after the list cursor is set, reading its values through the
        // PropertyIndex constants rather than through mProperties.
        mAdapter.changeCursor(mProperties.getCursor());
        updateHeaderView();
    }

    @Override
    protected void onStart(){
        // mTagEdit exists only after a tag edit has been started, so on the first start this is
        // skipped; the call runs before super.onStart.
        if (mTagEdit != null) {
            mTagEdit.onStartForIME();
        }
        super.onStart();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
	
    @Override
    protected void onDestroy() {
		// With the connection and service references cleared, a tag-edit callback arriving later
		// skips the service update, since onServiceDataUpdate checks mService.
		MusicUtils.unbindFromService(mServiceToken);
        mServiceToken = null;
		mServiceConnection = null;
		mService = null;

        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        } 
        
        if (mTagEdit != null) {
            mTagEdit.destoryProcess();
        }
        super.onDestroy();
    }

    protected void setActionbar() {        
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            ColorDrawable colorDrawable = new ColorDrawable();
            colorDrawable.setColor(ContextCompat.getColor(getBaseContext(),R.color.list_actionbar_background));
            actionbar.setBackgroundDrawable(colorDrawable);
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setTitle(getResources().getString(R.string.QMenuProperties));
        }
    }

    private void setStatusBar() {
        Window window = getWindow();

        // Window.setStatusBarColor exists from API level 21; the color matches the action bar
        // background set in setActionbar.
        window.setStatusBarColor(ContextCompat.getColor(getBaseContext(),R.color.list_actionbar_background));
    }

    public ListView getListView()
    {
        return mListView;
    }
    
    /**
     * Fills the header from the current PropertyIndex values; called at creation and again from
     * onPropertyViewUpdate after a tag edit.
     */
    private void updateHeaderView(){
        
        mHeaderLayout = (LinearLayout) this.findViewById(R.id.albumHeaderLayout);
        if (mHeaderLayout != null)
            mHeaderLayout.setVisibility(View.VISIBLE);
        
        mAlbumart = (ImageView)findViewById(R.id.main_icon);
        if (mAlbumart != null)
        {
            AlbumArtExtractor.Param param = new AlbumArtExtractor.Param();
            param.inAlbumID = Long.valueOf(MusicProperties.PropertyIndex.ALBUMID.getProperty());
            param.inOptions = AlbumArtExtractor.OPTION_NO_CACHE;
            MLog.d(TAG, "updateHeaderView() AlbumId = " + param.inAlbumID);
            AlbumArtExtractor albumArtExtractor = AlbumArtExtractor.getInstance(getApplicationContext());
            albumArtExtractor.requestAlbumArt(param, new AlbumArtExtractor.OnAlbumArtExtractorListener() {
                @Override
                public void onAlbumArtExtracted(final AlbumArtExtractor.Param param) {
                    MLog.d(TAG, "onAlbumArtExtracted() " + ((param.getBitmap() == null) ? "getAlbumArt  NULL!!!" : "getAlbumArt  Success!!!"));
                    // A null bitmap leaves whatever image the view already shows.
                    if (param.getBitmap() != null) {
                        bitmapAlbumArt = param.getBitmap();
                        mAlbumart.setImageBitmap(bitmapAlbumArt);
                    }
                }
            });

            // If the listener has not run yet, this only shows art kept from an earlier
            // extraction; on the first call it is null unless the listener has already run.
            if (bitmapAlbumArt != null){
                MLog.d(TAG, "updateHeaderView() getAlbumArt!!!");
                mAlbumart.setImageBitmap(bitmapAlbumArt);
            } else {
                MLog.d(TAG, "updateHeaderView() getAlbumArt  NULL!!!");
            }
        }
        int maintextcolor = getColor(R.color.colorBlack100);
        int subtextcolor = getColor(R.color.colorBlackSub100);
        mMainText = (TextView) this.findViewById(R.id.main_text);
        if (mMainText != null)
        {
            mMainText.setText(MusicProperties.PropertyIndex.TITLE.getProperty());
            mMainText.setTextColor(maintextcolor);
        }
        
        mSubText = (TextView)findViewById(R.id.sub_text);
        if (mSubText != null)
        {
            mSubText.setText(MusicProperties.PropertyIndex.ARTIST.getProperty());
            mSubText.setTextColor(subtextcolor);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MLog.i("onCreateOptionsMenu >> EF71 Tag Edit Delete");
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MLog.i("onPrepareOptionsMenu >> EF71 Tag Edit Delete");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean processResult = false;
        MLog.i("onOptionsItemSelected" + "  item.getGroupId():" + item.getGroupId() + "  item.getItemId():" + item.getItemId());
        // Example: tapping tag edit twice 300 ms apart, the first call finds the lock free, locks
        // it for 1000 ms and starts the edit; the second finds it held and breaks out, returning
        // false.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                processResult = true;
                break;
            case R.id.menu_property_tag_edit:
                if (setItemClickLock(1*1000)) break;
                startFileTagEdit();
                // falls through to the default handling
            default:
                // Also reached by the fall-through from tag edit, so that case returns whatever
                // the superclass reports.
                processResult = super.onOptionsItemSelected(item);
                break;
        }
        return processResult;
    }

    private void startFileTagEdit() {
        // The path comes from the PropertyIndex constants, not from the mProperties.mFilePath
        // checked in onCreate.
        File fileTarget = new File(MusicProperties.PropertyIndex.LOCATION.getPath());
        // The checks run in order, so the user gets one toast for the first that fails: missing
        // file, file in use, unsupported format, then size.
        if (fileTarget == null || fileTarget.exists() == false) {
            showToast(R.string.popupTagErrorFileNotFound);
            return;
        }
        
        MLog.i("VMusicTagEdit", "File size: " + fileTarget.length());
        if (MusicFileTagEdit.getFileUsedNow(MusicProperties.PropertyIndex.LOCATION.getPath())) {
            showToast(R.string.popupTagErrorFileUsed);
            return;
        }
        
        if (!checkAudioFile()) {
            showToast(R.string.popupTagErrorFileFormat);
            return;
        }
        
        // 200 * 1024 * 1024 = 209,715,200 bytes; a file of exactly that size is still accepted.
        if (fileTarget.length() > 200*1024*1024) {
            showToast(R.string.popupTagErrorFileSize);
            return;
        }
        
        // Created once on the main looper and reused by later edits, so onStart and onDestroy can
        // reach it.
        if (mTagEdit == null) {
            mTagEdit = new MusicFileTagEdit(this, getMainLooper(), mMusicID, mOnTagEditCallback);
        }
        
        mTagEdit.startTagEdit();
    }
    
    /**
     * Accepts only MP3 or FLAC, compared case-insensitively: "flac" passes, "WAV" or a null format
     * fails, and so does any negative ID, including the -1 fallback.
     */
    public boolean checkAudioFile() {
        boolean isSupported = false;
        MLog.i("VMusicTagEdit", "checkAudioFile() audioID: " + mMusicID + " format: " + MusicProperties.PropertyIndex.FORMAT.getProperty());
        if (mMusicID < 0) return isSupported;
        
        String strMusicType = MusicProperties.PropertyIndex.FORMAT.getProperty();
        if (strMusicType != null) {
            if (strMusicType.equalsIgnoreCase("MP3") || strMusicType.equalsIgnoreCase("FLAC")) {
                isSupported = true;
            }
        }
        return isSupported;
    }

    /**
     * Implemented by mOnTagEditCallback and handed to MusicFileTagEdit, which uses it to report
     * progress, messages and finished edits back to this activity.
     */
    public interface OnTagEditCallback {
        public void onPropertyViewUpdate();
        public void onServiceDataUpdate();
        public void onProgressShow();
        public void onProgressClose();
        public void onShowToast(final int msgID);
        public void onShowToast(final String strMsg);
    }
    
    /**
     * Created when the class is initialized; a Handler built with no looper argument uses the
     * looper of that thread.
     */
    public static TagHandler mTagHandler = new TagHandler();
    /**
     * Static, so it holds no reference to any activity; it only clears the shared click lock.
     */
    public static class TagHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RELEASE_CLICK_LOCK:
                    mClickLock = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the lock state from before the call, so callers treat true as "ignore this click". A
     * positive time on a free lock locks it and schedules its release after that many
     * milliseconds; zero cancels any pending release and frees it at once; a positive time on a
     * held lock, or a negative time, changes nothing.
     */
    protected boolean setItemClickLock(final int time) {
        boolean lockBackUp = mClickLock;

        if (mClickLock == false && time > 0) {
            mClickLock = true;
            mTagHandler.sendEmptyMessageDelayed(MSG_RELEASE_CLICK_LOCK, time);
        }
        else if(time == 0)
        {
            mTagHandler.removeMessages(MSG_RELEASE_CLICK_LOCK);
            mClickLock = false;    
        }

        return lockBackUp;
    }

    /**
     * Creates the shared toast lazily with empty text, then sets the message and shows it; the
     * String overload below does the same.
     */
    private void showToast(final int msgID) {
        if (mToast == null) {
            mToast = MusicUtils.makeTextToast(this, "", Toast.LENGTH_SHORT);
        }
        if (mToast != null) {
            mToast.setText(msgID);
            mToast.show();
        }
    }    
        
    private void showToast(final String strMsg) {
        if (mToast == null) {
            mToast = MusicUtils.makeTextToast(this, "", Toast.LENGTH_SHORT);
        }
        if (mToast != null) {
            mToast.setText(strMsg);
            mToast.show();
        }
    }

    private OnTagEditCallback mOnTagEditCallback = new OnTagEditCallback() {
        @Override
        public void onPropertyViewUpdate() {
            MLog.d("VMusicTagEdit", "updatePropertyView()");
            if (mProperties != null) {
                // Reloads the property values for the same ID, then rebinds the list cursor and
                // redraws the header so both show the edited tags.
                mProperties.setIndexProperty(mMusicID);
                if (mAdapter != null) {
                    mAdapter.changeCursor(mProperties.getCursor());
                }
                updateHeaderView();
            } else {
                showToast(R.string.popupTagErrorUpdateViewData);
            }
        }

        @Override
        public void onServiceDataUpdate() {
            MLog.d("VMusicTagEdit", "updateServiceData()");
            // Skipped without notice if the service is not yet bound or was unbound in onDestroy.
            if (mService != null) {
                try {
                    // Sends the title, album and artist as read from PropertyIndex after the edit.
                    mService.setFileTagChange(mMusicID,
                            MusicProperties.PropertyIndex.TITLE.getProperty(),
                            MusicProperties.PropertyIndex.ALBUM.getProperty(),
                            MusicProperties.PropertyIndex.ARTIST.getProperty());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    showToast(R.string.popupTagErrorUpdateViewData);
                }
            }
        }

        @Override
        public void onProgressShow() {
            // Any dialog still showing is dismissed first, so only one progress dialog is on
            // screen.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            mProgressDialog = ListUtils.ProgressLoadingDialogStart(MusicPropertiesActivity.this,
                getString(R.string.progressTitleTagEdit),
                getString(R.string.progressTagEdit), false, null);
        }

        @Override
        public void onProgressClose() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // Cleared even when the dialog was not showing, so onDestroy finds nothing left to
            // dismiss.
            mProgressDialog = null;
        }

        @Override
        public void onShowToast(final int msgID) {
            showToast(msgID);
        }

        @Override
        public void onShowToast(final String msg) {
            showToast(msg);
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            MLog.i("VMusicTagEdit", "onServiceConnected()");
            // Wraps the binder so onServiceDataUpdate can call the service; until this runs,
            // mService stays null.
            mService = IMusicPlaybackService.Stub.asInterface(obj);
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            MLog.i("VMusicTagEdit", "onServiceDisconnected()");
            mService = null;
        }
    };
}
