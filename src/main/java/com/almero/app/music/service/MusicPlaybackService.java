/*
 * Runs music playback as a long-lived Android service. It holds the play queue as an array of
 * MusicItemInfo with a current index, opens each item either from a media store through a one-row
 * cursor or as a cloud stream, and drives a MultiPlayer through play, pause, seek, next and
 * previous. Commands arrive through onStartCommand, a registered BroadcastReceiver and the
 * ServiceStub binder, and most state changes end in notifyChange, which refreshes MusicCache,
 * broadcasts the track and play status, updates the widgets and saves the queue, position, modes
 * and shuffle history. Track changes, fades, audio focus and player events run as messages on
 * MediaplayerHandler, while DelayedStopHandler stops the service after an idle minute when nothing
 * is playing or bound. On creation the saved queue is reloaded and reopened at its saved seek
 * position, and a flag kept set in preferences while the service runs lets the next start detect a
 * run that ended abnormally.
 */
package com.almero.app.music.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.adapter.AdapterUtil;
import com.almero.app.music.assist.MusicSensorControl;
import com.almero.app.music.cloud.CloudSession;
import com.almero.app.music.common.ArrayRunnable;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.common.MultiPlayer;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.common.NotificationPlayer;
import com.almero.app.music.common.OnlineAlbumartWorker;
import com.almero.app.music.cloud.SessionFactory;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.MusicDBStore;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.db.MusicQueueDBManager;
import com.almero.app.music.drm.MusicDrm;
import com.almero.app.music.library.CommonThreadHandler;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.player.MusicPlaybackActivity;
import com.almero.app.music.player.oneplayer.OnePlayer;
import com.almero.app.music.utils.CountAllRating;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MusicATCommand;
import com.almero.app.music.utils.MusicAlbumArt;
import com.almero.app.music.widget.MusicAppWidgetProviderExListType;
import com.almero.app.music.widget.MusicAppWidgetProviderSimpleType;
import com.almero.app.music.widget.MusicAppWidgetService;
import com.almero.app.music.widget.WidgetListActivity;
import com.almero.app.music.widget.WidgetUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MusicPlaybackService extends Service implements MusicSensorControl.MusicPlayingCheck {
    /**
     * Broadcast action that mIntentReceiver answers with stopSelf and the latest start id, so the
     * service only stops if no newer start request has arrived since.
     */
    public static final String ACTION_ALMERO_SHUTDOWN = "com.almero.intent.action.ALMERO_SHUTDOWN";

    public static final String TAG = "MusicPlaybackService";

    /** This service decodes through LPA (common/MultiPlayer), not through audio offload. */
    public static final boolean FEATURE_USE_OFFLOAD = false;

    /** The platform's audio preview screen, in front of which a plugged headset does not auto-play. */
    private static final String AUDIO_PREVIEW_CLASS = "com.android.music.AudioPreview";

    public static final String AUDIOEFFECT_SERVICE_NAME = "com.almero.app.musicfx.audiofx.AudioEffectManageService";

    /**
     * Broadcast actions. Those sent through notifyChange, except PLAYSTATUS_RESPONSE, carry the
     * current item's id, artist, album, track, status, list size, duration, position, queue
     * position, genre and the frombgp flag.
     */
    public static final String PLAYBACK_COMPLETE = "com.almero.app.music.playbackcomplete";

    /**
     * Play-state value stored by BUFFERING_START while a stream fills, so getPlayStateString
     * reports it instead of play, pause or stop until BUFFERING_END stores play again.
     */
    public static final String BUFFERING = "buffering";

    /**
     * Sent by the retry loops in reloadQueue, nextProcess, setQueuePosition and removeQueues after
     * each attempt that left mOpenFailedCounter above zero.
     */
    public static final String OPEN_FAILED = "com.almero.app.music.openfailed";

    /**
     * For this action notifyChange always does a full saveQueue, writing the queue to the database
     * and the shuffle history to preferences, whatever its isSave argument says.
     */
    public static final String QUEUE_CHANGED = "com.almero.app.music.queuechanged";
    public static final String META_CHANGED = "com.almero.app.music.metachanged";
    /** Sent after META_CHANGED, once MusicCache holds the new track. */
    public static final String INFO_CHANGED = "com.almero.app.music.infochanged";

    /**
     * Re-broadcast through notifyChange when the same string arrives at mIntentReceiver as an
     * action or a command.
     */
    public static final String RELOCATE_WIDGET = "com.almero.app.music.relocate";

    public static final String PLAYLIST_CHANGED = "com.almero.app.music.playlistchanged";

    /**
     * Sent directly with sendBroadcast, without the notifyChange extras, when removeQueues leaves
     * the queue empty.
     */
    public static final String PLAYBACK_ALL_REMOVED = "com.almero.app.music.playbackallremoved";

    public static final String PLAYSTATE_CHANGED = "com.almero.app.music.playstatechanged";

    public static final String REPEAT_CHANGED = "com.almero.app.music.repeatchanged";

    /**
     * Sent by setQueuePosition after a jump, unless an active call blocked playing.
     */
    public static final String SELECTION_CHANGED = "com.almero.app.music.selectionchanged";

    /**
     * Sent for widget and progress refreshes; onCreate and abnormalProcess also hand an intent
     * with this action straight to both widget providers, bypassing notifyChange.
     */
    public static final String REFRESH_PROGRESSBAR = "com.almero.app.music.refreshui";

    /**
     * Sent once the saved queue has been reopened at startup, and from abnormalProcess 200 ms
     * after it runs.
     */
    public static final String RELOAD_WIDGET = "com.almero.app.music.reloadwidget";

    public static final String ASYNC_OPEN_COMPLETE = "com.almero.app.music.asyncopencomplete";
    public static final String DRM_ERROR = "com.almero.app.music.drmerror";

    /**
     * Sent by checkRO when the rights check returned 2 and checkDrmAvailable found no network
     * condition to report instead.
     */
    public static final String DRM_RO_ERROR = "com.almero.app.music.drmroerror";

    /**
     * Action for commands named in the CMDNAME extra. onStartCommand and mIntentReceiver accept a
     * command either as that extra or as its dedicated action, and test the cases in a fixed order
     * where the first match wins.
     */
    public static final String SERVICECMD = "com.android.music.musicservicecommand";

    /**
     * notifyChange gives this action only duration, position and playing extras, and sends it
     * without saving, without refreshing MusicCache and without telling the widgets.
     */
    public static final String PLAYSTATUS_RESPONSE = "com.android.music.playstatusresponse";

    public static final String CMDNAME = "command";

    /**
     * Values of the CMDNAME extra. CMDSTOP pauses and rewinds to 0 rather than releasing the
     * player, CMDFF and CMDREW step by FFREW_INTERVAL, and CMDEARJACKOFF only pauses.
     */
    public static final String CMDTOGGLEPAUSE = "togglepause";
    public static final String CMDSTOP = "stop";
    public static final String CMDPAUSE = "pause";
    public static final String CMDPLAY = "play";
    public static final String CMDPREVIOUS = "previous";
    public static final String CMDNEXT = "next";
    public static final String CMDREW = "rewind";
    public static final String CMDFF = "fastforward";
    public static final String CMDREPEAT = "repeat";
    public static final String CMDSETSHUFFLE = "shuffle";
    public static final String CMDSETSHUFFLEAUTO = "setshuffleauto";
    public static final String CMDCHANGEWIDGETTHEME = "changewidgettheme";
    /**
     * Honoured only while the current item is a stream; it empties the queue and stops the player.
     */
    public static final String CMDCLEARQUEUE = "clearQueue";
    public static final String CMDEARJACKOFF = "earjackoff";
    /**
     * Handled in onStartCommand by pausing a local item or stopping a stream, storing the stop
     * state and arming the idle timer through gotoIdleState; the service itself ends later only if
     * DelayedStopHandler finds it idle.
     */
    public static final String CMDSTOPSELF = "stopselfservice";
    /**
     * Auto-play on headset plug; ignored after a system shutdown broadcast, and when the audio
     * preview screen or one of the listed apps is in front or music is already sounding.
     */
    public static final String CMDHEADPLAY = "headsetplay";
    public static final String CMDQXVOL = "qxvol";

    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String STOP = "stop";

    public static final String MEDIA_EJECT = "com.almero.app.music.mediaeject";

    /** The floating one-hand player, shown and closed through MusicButtonIntentReceiver. */
    public static final String ONEPLAYER_ACTION = "com.almero.app.oneplayer.action";
    public static final String ONEPLAYER_EXIT_ACTION = "com.almero.app.oneplayer.action.exit";

    /**
     * Intent-action forms of the toggle, pause, play, next and previous commands; onCreate
     * registers mIntentReceiver for all five.
     */
    public static final String TOGGLEPAUSE_ACTION = "com.almero.app.music.musicservicecommand.togglepause";
    public static final String PAUSE_ACTION = "com.almero.app.music.musicservicecommand.pause";
    public static final String PLAY_ACTION = "com.almero.app.music.musicservicecommand.play";
    public static final String NEXT_ACTION = "com.almero.app.music.musicservicecommand.next";
    public static final String PREVIOUS_ACTION = "com.almero.app.music.musicservicecommand.previous";

    /**
     * Cycles the widget theme through setWidgetThemeType(-1).
     */
    public static final String CHANGEWIDGETTHEME_ACTION = "com.almero.app.music.musicservicecommand.changewidgettheme";
    /**
     * Builds an auto playlist, but only when the queue is empty.
     */
    public static final String CMDSETSHUFFLEAUTO_ACTION = "com.almero.app.music.setshuffleauto";

    /**
     * Widget list selection; extras carry the tapped row index and a sub-command that
     * onStartCommand reads.
     */
    public static final String SELECTPLAY_ACTION = "com.almero.app.music.musicservicecommand.selectplay";

    public static final String STOPSELF_ACTION = "com.almero.app.music.musicservicecommand.stopself";

    public static final String REPEAT_ACTION = "com.almero.app.music.musicservicecommand.repeat";

    /**
     * On this action mIntentReceiver re-titles the notification unless the state is stop, asks the
     * widgets to change title and refreshes progress.
     */
    public static final String CHANGETITLE = "com.almero.app.music.changetitle";

    /**
     * Command that re-posts the foreground notification for the current item and play state.
     */
    public static final String NOTIUPDATE = "notiupdate";

    /**
     * Carries connected and sketch extras; mIntentReceiver acts on it only when a model check
     * passes.
     */
    public static final String RMS_ACTION = "com.almero.app.music.rmsaction";

    /**
     * Restarts the IDLE_DELAY countdown of DelayedStopHandler, dropping any check still pending.
     */
    public static final String IDLE_DELAY_ACTION = "com.almero.app.music.ideldelay";

    /**
     * Command that shows the media-scanning toast through ToastHandler.
     */
    public static final String MEDIASCAN = "mediascan";

    public static final String ACTIVITY_PREPERENCE = "PlaybackActivityPreperence";
    public static final String ACTIVITY_STATE = "ActivityState";

    /**
     * Where enqueue places new items: NOW appends and starts the first of them, NEXT inserts right
     * after the current item, LAST appends.
     */
    public static final int NOW = 1;
    public static final int NEXT = 2;
    public static final int LAST = 3;

    /**
     * Stored in preferences as repeatmode; reloadQueue maps any other stored number to
     * REPEAT_NONE.
     */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;

    /**
     * Stored as shufflemode. SHUFFLE_AUTO never stays set: setShuffleMode and setShuffleAuto build
     * an auto playlist and put the mode back to SHUFFLE_NONE, and reloadQueue restores only
     * SHUFFLE_NORMAL.
     */
    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_NORMAL = 1;
    public static final int SHUFFLE_AUTO = 2;

    /**
     * Message codes for mMediaplayerHandler. The public ones can be posted from outside this
     * class; FADEIN to FADEDOWN are the service's own deferred steps.
     */
    public static final int TRACK_ENDED = 1;
    public static final int RELEASE_WAKELOCK = 2;
    public static final int SERVER_DIED = 3;
    private static final int FADEIN = 4;
    private static final int NEXT_PROCESS = 5;
    private static final int PREV_PROCESS = 6;
    private static final int MODE_INCALL = 7;
    private static final int FOCUSCHANGE = 8;
    private static final int FADEUP = 9;
    private static final int FADEDOWN = 10;

    /**
     * STREAM_TIMEOUT's background task drops any pending message with this code.
     */
    public static final int ASYNC_OPENCOMPLETE = 13;

    /**
     * Shows the item as paused, announces meta and play state, then restores the saved seek
     * position.
     */
    public static final int SET_SEEKPOSITION = 14;

    public static final int ESOUND_COMPLETE = 15;
    /**
     * Stream events: a timeout stops the stream from a background task, and buffering start and
     * end switch the stored play state and refresh the foreground notification.
     */
    public static final int STREAM_TIMEOUT = 16;
    public static final int BUFFERING_START = 17;
    public static final int BUFFERING_END = 18;
    public static final int NETWORK_BANDWIDTH = 19;

    public static final long STREAMTIMEOUT = 60000L;

    /**
     * Positions within mCursorCols: the row id is column 0 and BOOKMARK column 9; isPodcast and
     * getBookmark also read columns 8 and 9 by position.
     */
    private static final int IDCOLIDX = 0;
    private static final int BOOKMARKCOLIDX = 9;

    /**
     * Cap on mHistory; whenever an add pushes it past this size the oldest entry is dropped.
     */
    private static final int MAX_HISTORY_SIZE = 100;

    /**
     * The decoder. mServerDieMediaPlayer replaces it with a new instance and onDestroy sets it to
     * null, so it is only valid while the service lives.
     */
    private MultiPlayer mPlayer;

    /**
     * Builds the status-bar notification and moves the service in and out of the foreground.
     */
    private NotificationPlayer mNotiPlayer;

    /**
     * Path or content URI last handed to open or openAsync; stop clears it. checkRO falls back to
     * it when there is no cursor, and checkDRM uses it to set the data source again.
     */
    private String mFileToPlay;

    private int mShuffleMode = SHUFFLE_NONE;
    private int mRepeatMode = REPEAT_NONE;
    /**
     * Start id of the latest onStartCommand; stopSelf(int) stops the service only if no later
     * start request has come in since.
     */
    private int mServiceStartId = -1;
    /**
     * True from onBind or onRebind until onUnbind; while it is set the idle check never stops the
     * service.
     */
    private boolean mServiceInUse = false;
    /**
     * The intended play state that isPlaying reports. play sets it; pause, stop, the end of the
     * list and errors clear it. It is not read from the player.
     */
    private boolean mIsSupposedToBePlaying = false;

    /**
     * One-row copy of the current local item's store row, with mCursorCols or all columns for type
     * 4. It is null while streaming or when the row is gone, and the name and id getters read it
     * first.
     */
    private Cursor mCursor;

    private AudioManager mAudioManager;
    private PowerManager.WakeLock mWakeLock;

    /**
     * The musicLibraryPreference file: queue position, seek position, modes, shuffle history, card
     * id, widget theme and the abnormalEnd flag live here.
     */
    private SharedPreferences mPreferences;

    /**
     * 60 seconds: how long DelayedStopHandler waits before checking whether the service may stop.
     */
    private static final int IDLE_DELAY = 60000;

    /**
     * MusicButtonIntentReceiver, registered for media buttons on every play and by
     * setMusicButtonReceiver, unregistered in onDestroy.
     */
    private ComponentName mRemoteControlResponder;

    /**
     * While true, toasts are not shown and openCurrent does not stop or announce completion when
     * the queue runs out. The startup reopen, nextProcess and removeQueues set it around their
     * work and clear it afterwards.
     */
    private boolean mQuietMode = false;

    /**
     * Projection for local items. Order matters: saveBookmarkIfNeeded reads the id at column 0,
     * isPodcast column 8 and getBookmark column 9 by position, so inserting a column before
     * BOOKMARK shifts what they read.
     */
    String[] mCursorCols = new String[] {
            "audio._id AS _id",
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.IS_PODCAST,
            MediaStore.Audio.Media.BOOKMARK,
            MediaStore.Audio.Media.DISPLAY_NAME,
    };

    /**
     * Gates saveQueue and the widget updates in notifyChange. It is false from a media eject with
     * no storage left until the next mount, and for the duration of an openCurrent(false); while
     * false, open(String) skips checkRO and the load-failure toast.
     */
    private boolean mQueueIsSaveable = true;
    /**
     * Copy of the frombgp extra, set only for the duration of a toggle or pause command so that
     * broadcasts sent meanwhile carry it, then reset to false.
     */
    private boolean mFromBGP = false;

    /**
     * Set when a transient focus loss pauses playback. AUDIOFOCUS_GAIN resumes only while it is
     * set, and it keeps DelayedStopHandler and onUnbind from stopping the service. User pause and
     * stop and a permanent loss clear it.
     */
    private boolean mPausedByTransientLossOfFocus = false;
    /**
     * Set when shuffle without repeat ran out of unplayed items. The next nextItemOnList clears
     * the history once it holds more entries than the queue, so a new pass can start.
     */
    private boolean mPlayEndedByShufflelistFull = false;

    /**
     * mAbnormalEnd is the abnormalEnd flag as read at startup and is consumed by abnormalProcess;
     * mAbnormalEndCommand keeps that startup value for the headset command's log.
     */
    private boolean mAbnormalEnd = false;
    private boolean mAbnormalEndCommand = false;

    /**
     * Item openCurrent last picked; mshowErrorMsgOnToast reads its title and file type.
     */
    private MusicItemInfo mCurrItem = null;

    /**
     * Card id from MusicUtils.getCardId, saved as cardid with the queue. reloadQueue loads the
     * saved queue only when the stored id equals this one.
     */
    private int mCardId;

    private BroadcastReceiver mUnmountReceiver = null;
    private BroadcastReceiver mSystemChangeReceiver = null;
    /**
     * Counts media mounts handled while not playing; getMediaMountedCount exposes it.
     */
    private int mMediaMountedCount = 0;

    /**
     * Cursor that clients store and fetch through setSelectedCursor and getPlaylistCursr.
     */
    private Cursor mPlaylistCursr = null;

    /**
     * Pool that doAutoShuffleUpdate picks random items from.
     */
    private MusicItemInfo[] mAutoShuffleList = null;
    private MusicAppWidgetProviderSimpleType mAppSimpleWidgetProvider = MusicAppWidgetProviderSimpleType.getInstance();
    private MusicAppWidgetProviderExListType mAppExListWidgetProvider = MusicAppWidgetProviderExListType.getInstance();

    /**
     * Backing array of the queue. It is usually longer than the queue because
     * ensurePlayListCapacity doubles it; only indices below mPlayListLen are queue items, and
     * slots from mPlayListLen up are spare.
     */
    private MusicItemInfo[] mPlayList = null;
    private int mPlayListLen = 0;
    /**
     * Queue indices played before the current one, oldest first. Normal shuffle skips them, prev
     * pops the last one in shuffle, and saveQueue stores them as hex while shuffle is on.
     */
    private Vector<Integer> mHistory = new Vector<Integer>(MAX_HISTORY_SIZE);
    /**
     * Current queue index, -1 when nothing is selected.
     */
    private int mPlayPos = -1;
    /**
     * Non-shuffle progress: mFirstFix is the index playback started from and mFirstPos how many
     * steps forward from it the current item is. With 5 items started at 3 the order is 3, 4, 0,
     * 1, 2, and mFirstPos reaches 4 on item 2, which nextItemOnList treats as the end of the list.
     */
    private int mFirstPos = 0;
    private int mFirstFix = -1;
    /**
     * Genre read from the file's metadata after a successful local open; null for streams and
     * failed opens.
     */
    private String mGenre;

    private long mPlayTime = 0;

    /**
     * Path checked by checkRO and the result it got; 0 means the check passed, and
     * checkDrmAvailable looks further only when it is not 0.
     */
    private String mDrmPath;

    private MusicQueueDBManager mQueueDBManager = null;

    /**
     * Step of the fast-forward and rewind commands, 3 seconds.
     */
    private static final long FFREW_INTERVAL = 3000;

    /**
     * Random source that avoids returning the same number twice in a row.
     */
    private final Shuffler mRand = new Shuffler();

    /**
     * Consecutive failed opens. open(String) resets it to 0 on success and increments it on
     * failure, openCurrent counts a missing row, and checkRO sets -1 when the player screen is
     * running. The retry loops stop once it is 0 or less, or past their cap.
     */
    private int mOpenFailedCounter = 0;

    /**
     * Created only when a box-use model check in onCreate holds, and stopped in onDestroy.
     */
    private OnlineAlbumartWorker mOnlineAlbumartWorker;

    /**
     * Binder handed to every client in onBind.
     */
    private final IBinder mBinder = new ServiceStub(this, new Handler());

    /**
     * AudioManager media-button registration methods found by reflection; while null, registering
     * and unregistering do nothing.
     */
    private static Method mUnregisterMediaButtonEventReceiver;
    private static Method mRegisterMediaButtonEventReceiver;

    /**
     * Slots of the ArrayRunnable given to MultiPlayer; onCreate and mServerDieMediaPlayer fill the
     * same four slots with the same runnables.
     */
    public static final Integer ARRAYRUN_TURNOFF_AUDIOEFFECT_IDX = 0;
    public static final Integer ARRAYRUN_OPENCOMPLETE_IDX = 1;
    public static final Integer ARRAYRUN_SHOWTOAST_ERROR_IDX = 2;
    public static final Integer ARRAYRUN_SERVERDIE_MEDIAPLAYER_IDX = 3;

    /**
     * Player error codes -1000 to -993; showErrorMsgOnToast maps each to a DRM message and any
     * other code to the generic playback-failed text.
     */
    private final int ERROR_BASE = -1000;
    private final int ERROR_BAD_DCF_INFORM = ERROR_BASE + 0 ;
    private final int ERROR_DEVICE_NOT_REGISTERED = ERROR_BASE + 1 ;
    private final int ERROR_DATE_EXPIRED = ERROR_BASE + 2 ;
    private final int ERROR_INVALID_OWNERSHIP = ERROR_BASE + 3 ;
    private final int ERROR_NOT_VALID_TIME = ERROR_BASE + 4 ;
    private final int ERROR_INVALID_ALLOWABLESERVICE = ERROR_BASE + 5 ;
    private final int ERROR_NOT_VALID_AUTH_TIME = ERROR_BASE + 6 ;
    private final int ERROR_INVALID_SERVICE_TIME = ERROR_BASE + 7 ;

    private MusicDrm mMusicDrm;
    private int mDrmRet = 0;

    /**
     * Software volume that the fade steps change; 1.0 is full.
     */
    private float mCurrentVolume = 1.0f;

    /**
     * Static so ToastHandler and showMsgOnToast share one toast: a new message replaces the text
     * of the one on screen instead of queueing another.
     */
    private static Toast mToast;
    /**
     * Separate toast for load failures, so they do not overwrite the text of mToast.
     */
    private Toast mErrorToast;

    long mServiceOnStart = 0;

    /**
     * Shows the string resource given in arg1 on the thread that created the service.
     */
    ToastHandler mToastHandler = new ToastHandler(this);

    private static final int TOAST_MSG = 0x2000;

    /**
     * Results of mountStorage.
     */
    private static final int SDCARD_UNMOUNT = 0;
    private static final int SDCARD_FIRST = 1;
    private static final int SDCARD_SECOND = 2;
    private static final int SDCARD_MOUNT = 3;

    /**
     * Static handler that holds the service through an explicit field instead of being an inner
     * class.
     */
    private static class ToastHandler extends Handler {
        MusicPlaybackService mServ = null;

        ToastHandler(MusicPlaybackService aServ)
        {
            mServ = aServ;
        }

        public void handleMessage(Message msg)
        {
            if(mServ == null)
                return;

            switch(msg.what)
            {
                case TOAST_MSG:
                    try{
                        // arg1 must be a string resource id; a bad one throws and is only logged.
                        String msg_str = mServ.getResources().getString(msg.arg1);

                        if (mToast == null) {
                            mToast = Toast.makeText(mServ, msg_str, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(msg_str);
                        }

                        mToast.show();
                    }catch(Exception e)
                    {
                        MLog.e("ToastHandler : "+ e);
                    }
                    break;
            }
        }
    };

    /**
     * Both handlers are created with the service, so they run on the thread that constructs it,
     * the main thread for an Android service. Track changes, fades and player events are
     * serialised there.
     */
    MediaplayerHandler mMediaplayerHandler = new MediaplayerHandler(this);
    DelayedStopHandler mDelayedStopHandler = new DelayedStopHandler(this);

    /**
     * Set by the system shutdown broadcast; blocks headset auto-play from then on.
     */
    private boolean mShutDown = false;

    /**
     * Handles player events and the service's deferred steps. next, prev and a seek near the end
     * post here instead of changing tracks directly, and each sender removes a pending message of
     * its kind first, so a burst of requests collapses into one.
     */
    static class MediaplayerHandler extends Handler {
        MusicPlaybackService mServ = null;

        MediaplayerHandler(MusicPlaybackService aServ)
        {
            mServ = aServ;
        }

        @Override
        public void handleMessage(Message msg) {

            if(mServ == null)
                return;

            switch (msg.what) {
                // Fade-in step. If playing, the volume rises by 0.1 every 50 ms from the 0.1 that
                // startAndFadeIn sets, reaching full after about nine steps, roughly 450 ms. If
                // not playing, it starts a fade-in only after a transient focus loss and otherwise
                // just restores full volume.
                case FADEIN:
                    Log.w(TAG, "FADEIN mPlayer.isInitialized():"+mServ.mPlayer.isInitialized());
                    if (mServ.mPlayer.isInitialized()) {
                        if (!mServ.isPlaying()) {
                            if (mServ.mPausedByTransientLossOfFocus) {
                                mServ.startAndFadeIn();
                            } else {
                                mServ.mCurrentVolume = 1.0f;
                                mServ.mPlayer.setVolume(mServ.mCurrentVolume);
                            }
                        } else {
                            mServ.mCurrentVolume += 0.1f;
                            if (mServ.mCurrentVolume < 1.0f) {
                                removeMessages(FADEIN);
                                sendEmptyMessageDelayed(FADEIN, 50);
                            } else {
                                mServ.mCurrentVolume = 1.0f;
                            }
                            mServ.mPlayer.setVolume(mServ.mCurrentVolume);
                        }
                    }
                    break;

                // Posted 2 s after mServerDieMediaPlayer built a new player. Marks everything
                // stopped and, if mountStorage finds any storage mounted (non-zero), moves on or
                // reopens the current item on the new player.
                case SERVER_DIED:
                    MLog.w(TAG, "SERVER_DIED:");
                    mServ.mIsSupposedToBePlaying = false;
                    mServ.mNotiPlayer.stopForeground(mServ, true);
                    mServ.setPlayState("stop");
                    mServ.notifyChange(PLAYSTATE_CHANGED);
                    mServ.notifyChange(PLAYSTATUS_RESPONSE, false);
                    if (mountStorage(false) != 0) {
                        if (mServ.mIsSupposedToBePlaying) {
                            mServ.next(true);
                        } else {
                            mServ.openCurrent(false);
                        }
                    }
                    break;

                // Track finished. The playing flag is cleared first, so the following play counts
                // as a start from stop. Repeat-current rewinds and plays the same item; other
                // modes advance with force false, so the end of the list stops playback unless
                // repeat-all is on.
                case TRACK_ENDED:
                    MLog.w(TAG, "TRACK_ENDED:");
                    mServ.notifyChange(REFRESH_PROGRESSBAR, false);
                    MusicATCommand.setATCommand("0x0000");
                    mServ.mIsSupposedToBePlaying = false;
                    if (mServ.mRepeatMode == REPEAT_CURRENT) {
                        mServ.setPlayState("stop");
                        mServ.seek(0);
                        mServ.play();
                    } else {
                        mServ.next(false);
                    }
                    break;

                // obj is the boolean[3] built by next or seek: force, whether to show the gesture
                // toast, and whether to play the new item.
                case NEXT_PROCESS:
                    boolean [] result = (boolean [])msg.obj;
                    mServ.nextProcess(result);
                    break;

                // Posted by prev when it moves to another item rather than restarting the current
                // one.
                case PREV_PROCESS:
                    mServ.prevProcess();
                    break;

                // Returns to full volume after ducking: +0.01 every 10 ms, so from the 0.2 floor
                // it takes about 80 steps, near 0.8 s.
                case FADEUP:
                    mServ.mCurrentVolume += 0.01f;
                    if (mServ.mCurrentVolume < 1.0f) {
                        sendEmptyMessageDelayed(FADEUP, 10);
                    } else {
                        mServ.mCurrentVolume = 1.0f;
                    }
                    mServ.mPlayer.setVolume(mServ.mCurrentVolume);
                    break;

                // Ducking: -0.05 every 10 ms down to a floor of 0.2, about 16 steps from full
                // volume.
                case FADEDOWN:
                    mServ.mCurrentVolume -= 0.05f;
                    if (mServ.mCurrentVolume > 0.2f) {
                        sendEmptyMessageDelayed(FADEDOWN, 10);
                    } else {
                        mServ.mCurrentVolume = 0.2f;
                    }
                    mServ.mPlayer.setVolume(mServ.mCurrentVolume);
                    break;

                // arg1 is the focus change from mAudioFocusListener, which forwards every change
                // here so they are handled in order on this thread.
                case FOCUSCHANGE:
                    switch (msg.arg1) {
                        // May duck: lowers the volume instead of pausing, cancelling any rise in
                        // progress.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            Log.e(TAG, "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                            removeMessages(FADEUP);
                            sendEmptyMessage(FADEDOWN);
                            break;

                        // Transient loss: full volume is restored first so a later resume fades
                        // from a known level, and the flag is set only if it was playing, so a
                        // player already paused is not resumed on gain.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            Log.e(TAG, "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
                            mServ.mCurrentVolume = 1.0f;
                            mServ.mPlayer.setVolume(mServ.mCurrentVolume);
                            if (mServ.isPlaying()) {
                                mServ.mPausedByTransientLossOfFocus = true;
                            }
                            Log.e(TAG, "mPausedByTransientLossOfFocus"+mServ.mPausedByTransientLossOfFocus);
                            removeMessages(FADEIN);
                            mServ.pause();
                            break;

                        // Permanent loss: clears the flag so a later gain does not resume; audio
                        // effects are closed only where ModelInfo.isSupport(8L) holds.
                        case AudioManager.AUDIOFOCUS_LOSS:
                            Log.e(TAG, "AudioFocus: received AUDIOFOCUS_LOSS");
                            if (mServ.isPlaying()) {
                                mServ.mPausedByTransientLossOfFocus = false;
                                if(ModelInfo.isSupport(8L)) {
                                    mServ.mTurnOffAudioEffect.run();
                                }
                            }
                            mServ.pause();
                            break;

                        // Gain: resumes with a fade-in only if the pause came from a transient
                        // loss; otherwise it lifts any ducking.
                        case AudioManager.AUDIOFOCUS_GAIN:
                            Log.w(TAG, "AudioFocus: received AUDIOFOCUS_GAIN isPlaying():"+mServ.isPlaying());
                            Log.e(TAG, "mPausedByTransientLossOfFocus:"+mServ.mPausedByTransientLossOfFocus);
                            if (!mServ.isPlaying() && mServ.mPausedByTransientLossOfFocus) {
                                if(ModelInfo.isSupport(8L)) {
                                    mServ.mTurnOnAudioEffect.run();
                                }
                                if (mServ.mPausedByTransientLossOfFocus) {
                                    mServ.startAndFadeIn();
                                }
                            } else {
                                removeMessages(FADEDOWN);
                                sendEmptyMessage(FADEUP);
                            }
                            break;

                        default:
                            Log.w(TAG, "Unknown audio focus change code");
                    }
                    break;

                // Polls every 10 ms while the audio mode is still in a call, then starts the
                // fade-in, so playback resumes only after the call audio ends.
                case MODE_INCALL:
                    MLog.w("mAudioManager.getMode():"+mServ.mAudioManager.getMode());
                    if (mServ.mAudioManager.getMode() == AudioManager.MODE_IN_CALL) {
                        removeMessages(MODE_INCALL);
                        sendEmptyMessageDelayed(MODE_INCALL, 10);
                    } else {
                        removeMessages(FADEIN);
                        sendEmptyMessage(FADEIN);
                    }
                    break;

                // Acts only if the current item is still a stream; the stop and broadcasts run in
                // an AsyncTask, off this thread.
                case STREAM_TIMEOUT:
                    Log.e(TAG, "...STREAM_TIMEOUT....");
                    if (mServ.isStreaming()) {
                        AsyncTask<Void, Void, Void> streamrestore = new AsyncTask<Void, Void, Void>()
                        {
                            @Override
                            protected Void doInBackground(Void... params) {
                                mServ.stop(false);
                                removeMessages(ASYNC_OPENCOMPLETE);
                                mServ.mNotiPlayer.stopForeground(mServ, true);
                                mServ.mIsSupposedToBePlaying = false;
                                mServ.setPlayState("stop");
                                mServ.notifyChange(QUEUE_CHANGED);
                                mServ.notifyChange(META_CHANGED);
                                mServ.notifyChange(PLAYSTATE_CHANGED);
                                mServ.notifyChange(PLAYSTATUS_RESPONSE, false);
                                return null;
                            }
                        };
                        streamrestore.execute();
                    }
                    break;

                // Buffering start and end change the stored play state and re-post the foreground
                // notification under id 1, the id the service uses for its notification
                // throughout.
                case BUFFERING_START:
                    mServ.setPlayState(BUFFERING);
                    mServ.notifyChange(PLAYSTATE_CHANGED);
                    mServ.mNotiPlayer.setStatus(mServ, mServ.mPlayList[mServ.mPlayPos], mServ.getPlayStateString());
                    mServ.startForeground(1, mServ.mNotiPlayer.getNotificationStatus());
                    break;

                case BUFFERING_END:
                    mServ.setPlayState("play");
                    mServ.notifyChange(PLAYSTATE_CHANGED);
                    mServ.mNotiPlayer.setStatus(mServ, mServ.mPlayList[mServ.mPlayPos], mServ.getPlayStateString());
                    mServ.startForeground(1, mServ.mNotiPlayer.getNotificationStatus());
                    break;

                // Shows the reopened item as paused and restores the saved seek position.
                case SET_SEEKPOSITION:
                    mServ.setPlayState("pause");
                    mServ.notifyChange(META_CHANGED);
                    mServ.notifyChange(PLAYSTATE_CHANGED);
                    mServ.setSeekPosition();
                    break;

                // The lock is not reference-counted, so this single release drops it however often
                // it was acquired.
                case RELEASE_WAKELOCK:
                    MLog.w(TAG, "RELEASE_WAKELOCK:");
                    mServ.mWakeLock.release();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Fires IDLE_DELAY after it was last armed. Stops the service only when nothing is playing, no
     * focus resume is waiting, no client is bound, no TRACK_ENDED is queued and
     * MusicUtils.getServiceHashMap() is empty; the queue is saved in full first.
     */
    private static class DelayedStopHandler extends Handler {
        MusicPlaybackService mServ;

        public DelayedStopHandler(MusicPlaybackService aServ) {
            mServ = aServ;
        }

        @Override
        public void handleMessage(Message msg) {

            if(mServ == null)
                return;

            MLog.w(TAG, "CALL mDelayedStopHandler");
            boolean isEmpty = MusicUtils.getServiceHashMap().isEmpty();
            Log.w(TAG,"isEmpty:" + MusicUtils.getServiceHashMap().isEmpty());
            if (!mServ.isPlaying() && !mServ.mPausedByTransientLossOfFocus &&
                    !mServ.mServiceInUse && !mServ.mMediaplayerHandler.hasMessages(TRACK_ENDED) && isEmpty) {
                mServ.setPlayState("stop");
                mServ.saveQueue(true);
                mServ.stopSelf(mServ.mServiceStartId);
            } else {
                // Otherwise the service stays. If it is idle and no call is active, it announces
                // completion when the map is empty, and for local items reopens the current one at
                // its saved position so the next play starts there.
                MLog.w(TAG,"=>you can't destroy service now!!");
                Log.e(TAG,"=>isPlaying():" + mServ.isPlaying());
                Log.e(TAG,"=>mServiceInUse:" + mServ.mServiceInUse);
                Log.w(TAG,"=>TRACK_ENDED:" +
                mServ.mMediaplayerHandler.hasMessages(TRACK_ENDED));

                if (!mServ.isPlaying() && !mServ.isCallStateEx()) {
                    if (isEmpty) {
                        mServ.mNotiPlayer.stopForeground(mServ, true);
                        mServ.mIsSupposedToBePlaying = false;
                        mServ.setPlayState("stop");
                        mServ.notifyChange(PLAYBACK_COMPLETE);
                    }
                    if (!mServ.isStreaming()) {
                        mServ.openCurrent(false);
                        mServ.setSeekPosition();
                    }
                }
            }
        }
    };

    /**
     * Random picker for shuffle and for a random start: it never returns the previous result again
     * unless the range holds only one value.
     */
    private static class Shuffler {
        private int mPrevious;
        private Random mRandom = new Random();
        /**
         * Draws until the result differs from the last one when interval is above 1. A zero or
         * negative interval makes Random.nextInt throw; that is caught and 0 returned, so open
         * with an empty list and a negative position gets index 0.
         */
        public int nextInt(int interval) {
            int ret;
            do {
                try {
                    ret = mRandom.nextInt(interval);
                } catch (Exception e) {
                    ret = 0;
                    break;
                }
            } while (ret == mPrevious && interval > 1);
            mPrevious = ret;
            return ret;
        }
    };

    /**
     * Receiver for the commands, widget requests and screen events registered in onCreate. It
     * mirrors onStartCommand for the shared commands, but here pause and stop act only while
     * playing, and a toggle does not check for a pending rights update.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            MLog.w(TAG, "mIntentReceiver:onReceive()");

            String action = intent.getAction();
            String cmd = intent.getStringExtra("command");

            if(action != null) MLog.w(TAG, "=>action("+ action +")");
            if(cmd != null) MLog.w(TAG, "=>cmd("+ cmd +")");

            // Next is forced, so it wraps at the end of the list and is refused during a call;
            // previous is not forced, so more than 5 s into a track it restarts the track.
            if (CMDNEXT.equals(cmd) || NEXT_ACTION.equals(action)) {
                next(true);
            } else if (CMDPREVIOUS.equals(cmd) || PREVIOUS_ACTION.equals(action)) {
                prev(false);
            } else if (CMDTOGGLEPAUSE.equals(cmd) || TOGGLEPAUSE_ACTION.equals(action)) {
                mFromBGP = intent.getBooleanExtra("frombgp",false);
                if (isPlaying()) {
                    pause();
                    mPausedByTransientLossOfFocus = false;
                    mMediaplayerHandler.removeMessages(MODE_INCALL);
                } else {
                    // Play is refused with a toast while a call is ringing or active.
                    if (isCallStateEx()) {
                        MLog.w(TAG, "=>play request on Call state!!");
                        showMsgOnToast(getString(R.string.popupCantPlayDuringCall));
                    } else {
                        // The player may have no source after a stop, a failure or a failed
                        // startup reopen, so the current item is opened again before play.
                        if (!mPlayer.isInitialized()) {
                            openCurrent(true);
                        }
                        play();
                    }
                }
                mFromBGP = false;
            } else if (CMDPLAY.equals(cmd) || PLAY_ACTION.equals(action)) {
                if (isCallStateEx()) {
                    MLog.w(TAG, "=>play request on Call state!!");
                    showMsgOnToast(getString(R.string.popupCantPlayDuringCall));
                } else {
                    if (!mPlayer.isInitialized()) {
                        openCurrent(true);
                    }
                    play();
                }
            } else if (CMDPAUSE.equals(cmd) || PAUSE_ACTION.equals(action)) {
                MLog.w(TAG," >>> SERVICECMD = pause!  <<<");

                mFromBGP = intent.getBooleanExtra("frombgp",false);

                if (isPlaying()) {
                    MusicButtonIntentReceiver.cancelKeyEvent();
                    pause();
                }
                // A user pause also cancels any pending resume: the transient flag and the in-call
                // poll are both cleared.
                mPausedByTransientLossOfFocus = false;
                mMediaplayerHandler.removeMessages(MODE_INCALL);
                mFromBGP = false;
            } else if (CMDSTOP.equals(cmd)) {
                if (isPlaying()) {
                    MusicButtonIntentReceiver.cancelKeyEvent();
                    pause();
                    seek(0);
                }
                mPausedByTransientLossOfFocus = false;
                mMediaplayerHandler.removeMessages(MODE_INCALL);
            } else if ("appwidgetupdate".equals(cmd)|| "appwidgetupdate".equals(action)) {
                MLog.d("CMDAPPWIDGETUPDATE for MusicWidget");
                if (mQueueIsSaveable) {
                    notifyChange(REFRESH_PROGRESSBAR, false);
                }
            } else if ("com.almero.app.music.widget.MusicAppWidgetProviderSimpleType.CMDsimplewidgetupdate".equals(cmd) ||
                    "com.almero.app.music.widget.MusicAppWidgetProviderSimpleType.CMDsimplewidgetupdate".equals(action)) {
                MLog.d("CMDAPPWIDGETUPDATE for SimpleType");
                if (mQueueIsSaveable) {
                    // relocate defaults to true and is forwarded to the simple widget's data
                    // update.
                    boolean relocate = true;

                    if (!intent.getBooleanExtra("com.almero.app.music.widget.MusicAppWidgetProviderSimpleType.CMDsimplewidgetupdaterelocate", true)) {
                        relocate = false;
                    }
                    Intent intent_temp = new Intent("com.almero.app.music.action.UPDATESIMPLEWIDGEDATA");

                    intent_temp.putExtra("com.almero.app.music.widget.MusicAppWidgetProviderSimpleType.CMDsimplewidgetupdaterelocate", relocate);

                    sendBroadcast(intent_temp);

                    notifyChange(REFRESH_PROGRESSBAR, false);
                }
            } else if (ACTION_ALMERO_SHUTDOWN.equalsIgnoreCase(action)) {
                Log.w(TAG, "ACTION_PANTECH_SHUTDOWN!!!!!!!");
                // Stops with the latest start id, so a newer start request keeps the service
                // alive.
                stopSelf(mServiceStartId);
            } else if (RELOCATE_WIDGET.equals(cmd)|| RELOCATE_WIDGET.equals(action)) {
                MLog.d("RELOCATE_WIDGET");
                notifyChange(RELOCATE_WIDGET);
            } else if (IDLE_DELAY_ACTION.equalsIgnoreCase(action)) {
                // Any pending idle check is dropped and a fresh 60-second one armed.
                mDelayedStopHandler.removeCallbacksAndMessages(null);
                Message msg = mDelayedStopHandler.obtainMessage();
                mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
            } else if (RMS_ACTION.equals(action)) {
                if (ModelInfo.isLGUPlus()) {
                    boolean isSketch = intent.getBooleanExtra("sketch", false);
                    boolean isConnect = intent.getBooleanExtra("connected", false);
                    Log.w(TAG, "isPlaying :"+ isPlaying());
                    Log.e(TAG, "connected : " + isConnect);
                    Log.e(TAG, "sketch : " + isSketch);

                    // Reopens the current item without playing, at its saved position, when a
                    // connection arrives while not playing or drops during a call, unless the
                    // sketch extra is set.
                    if ( ((isConnect &&!isPlaying()) || ( isCallStateEx() && !isConnect)) && !isSketch) {
                        if (isPlaying()) {
                            pause();
                        }
                        openCurrent(false);
                        setSeekPosition();
                    }
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Shake-to-skip is enabled only while the screen is on.
                if (mSensorControl != null)
                    mSensorControl.setShakeEnable(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (mSensorControl != null)
                    mSensorControl.setShakeEnable(false);
            } else if (CHANGETITLE.equals(action)) {
                // The notification title is refreshed unless the state is stop; the widgets and
                // progress are refreshed in every case.
                if(!getPlayStateString().equalsIgnoreCase("stop") && mNotiPlayer != null)
                {
                    mNotiPlayer.changeTitle(getTrackName());
                    startForeground(1, mNotiPlayer.getNotificationStatus());
                }
                sendBroadcast(new Intent("com.almero.app.music.action.WIDGETCHANGETITLE"));
                notifyChange(REFRESH_PROGRESSBAR, false);
            } else if (NOTIUPDATE.equalsIgnoreCase(cmd) && mPlayList != null && mNotiPlayer != null)
            {
                // Re-posts the notification for the current item; mPlayPos must be a valid index
                // here.
                mNotiPlayer.setStatus(getApplicationContext(), mPlayList[mPlayPos], getPlayStateString());
                startForeground(1, mNotiPlayer.getNotificationStatus());
            }
        }
    };

    /**
     * Forwards each focus change to mMediaplayerHandler as FOCUSCHANGE with the change in arg1.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            mMediaplayerHandler.obtainMessage(FOCUSCHANGE, focusChange, 0).sendToTarget();
        }
    };

    /**
     * Stops with the status icon removed and announces queue, meta and play state so every
     * listener drops the item.
     */
    public void closeExternalStorageFiles(String storagePath) {
        stop(true);
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
        notifyChange(PLAYSTATE_CHANGED);
        notifyChange(PLAYSTATUS_RESPONSE, false);
    }

    /**
     * Runnable that sends the ordered broadcast closing the audio-effect control session for the
     * player's session id; built with false it does nothing.
     */
    class AudioFXReleaseSwitch implements Runnable {
        boolean fRelease = false;
        public AudioFXReleaseSwitch(boolean fRelease) {
            this.fRelease = fRelease;
        }
        @Override
        public void run() {
            if(fRelease) {
                Intent i = new Intent("android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION_OEM");
                i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,getAudioSessionId());
                i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
                sendOrderedBroadcast(i, null);
            }
        }
    };
    /**
     * Run on a permanent focus loss where supported, and placed as slot 0 of the player's
     * ArrayRunnable.
     */
    AudioFXReleaseSwitch mTurnOffAudioEffect = new AudioFXReleaseSwitch(true);

    /**
     * Opens the audio-effect control session for the current player session; play runs it on every
     * start.
     */
    Runnable mTurnOnAudioEffect = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION_OEM");
            i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
            i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
            sendOrderedBroadcast(i, null);
        }
    };

    /**
     * Registers once; the receiver stays until onDestroy. The file data scheme is required because
     * media mount and eject broadcasts carry a file URI, and a filter without a scheme would not
     * match them.
     */
    public void registerExternalStorageListener() {
        if (mUnmountReceiver == null) {
            mUnmountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();

                        if (Intent.ACTION_MEDIA_EJECT.equalsIgnoreCase(action)) {
                            Log.e(TAG, "ACTION_MEDIA_EJECT");
                            // If no storage is left mounted, the queue is saved in full and
                            // further saves are blocked until a mount; playback is then stopped
                            // and announced.
                            if (mountStorage(false) == 0) {
                                saveQueue(true);
                                mQueueIsSaveable = false;
                            }
                            closeExternalStorageFiles(null);

                        } else if (Intent.ACTION_MEDIA_MOUNTED.equalsIgnoreCase(action)) {
                            Log.e(TAG, "ACTION_MEDIA_MOUNTED");

                            // A mount while playing is ignored. Otherwise the card id is re-read
                            // and the queue reloaded from scratch, since reloadQueue loads the
                            // saved queue only for a matching card.
                            synchronized(action) {
                                if (!isPlaying()) {
                                    stop(true);
                                    mMediaMountedCount++;
                                    mCardId = MusicUtils.getCardId(MusicPlaybackService.this);
                                    MLog.w(TAG, "=>mCardId:"+mCardId);
                                    mHistory.clear();
                                    reloadQueue();
                                    mQueueIsSaveable = true;
                                    notifyChange(QUEUE_CHANGED);
                                    notifyChange(META_CHANGED);
                                    notifyChange(PLAYSTATE_CHANGED);
                                }
                            }

                        } else if (Intent.ACTION_MEDIA_SHARED.equalsIgnoreCase(action)) {
                            Log.e(TAG, "ACTION_MEDIA_SHARED");
                        } else if(Intent.ACTION_MEDIA_UNMOUNTED.equalsIgnoreCase(action)) {
                            Log.e(TAG, "ACTION_MEDIA_UNMOUNTED");
                        } else {
                            Log.e(TAG, "action:"+action);
                        }
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            iFilter.addDataScheme("file");
            registerReceiver(mUnmountReceiver, iFilter);
        }
    }

    /**
     * Registers once for the system shutdown broadcast.
     */
    public void registerSystemChangeListener(){
        if(mSystemChangeReceiver == null)
        {
            mSystemChangeReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if(intent != null)
                    {
                        String action = intent.getAction();
                        if(action != null && action.equals(Intent.ACTION_SHUTDOWN))
                        {
                            // On shutdown the abnormal-end flag is cleared, playback stops after a
                            // last save, further saving is blocked and headset auto-play is
                            // disabled.
                            Log.w(TAG, "ACTION_SHUTDOWN");
                            setAbnormalEnd(false);
                            stop(true);
                            mQueueIsSaveable = false;
                            mShutDown = true;
                            mPausedByTransientLossOfFocus = false;
                        }
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_SHUTDOWN);
            registerReceiver(mSystemChangeReceiver, iFilter);
        }
    }

    /**
     * Shake forces a move to the next item and asks for the gesture toast when it plays.
     */
    class SensorListener implements MusicSensorControl.OnMusicSensorListener {
        @Override
        public void onShake() {
            next(true, true);
        }

        @Override
        public void onOverTurn() {
        }
    }
    private MusicSensorControl mSensorControl;

    /**
     * Rebuilds state from storage: the queue from the queue database when the saved card id
     * matches, repeat and shuffle modes and shuffle history from preferences, then reopens the
     * saved position without playing. If that item will not open it steps forward until one opens;
     * an invalid saved position, or no item opening, empties the queue.
     */
    public void reloadQueue() {

        Log.e(TAG, "reloadQueue()");

        MLog.w(TAG, "=>mCardId:"+mCardId);

        // Playback state is reset before loading so nothing keeps referring to the old item.
        mPlayListLen = 0;
        mIsSupposedToBePlaying = false;
        mNotiPlayer.stopForeground(this, true);

        // With a card id of 0 the player is also stopped before loading.
        if (mCardId == 0) {
            stop(false);
        }

        int id = mCardId;

        // Without a stored cardid the current id is used, so the database queue is loaded as it
        // is.
        if (mPreferences.contains("cardid")) {
            id = mPreferences.getInt("cardid", ~mCardId);
        }
        if (id == mCardId) {
            synchronized (this) {
                if (mQueueDBManager!=null)
                    mPlayList = mQueueDBManager.loadQueue();

                mPlayListLen =  mPlayList == null ? 0 : mPlayList.length;

                // Grows the array to twice one more than the queue length, leaving spare slots: 10
                // loaded items give an array of 22.
                ensurePlayListCapacity(mPlayListLen + 1);
            }
        } else {
            Log.e(TAG, "=>It is a different cardid!!");
        }

        // Values other than repeat-all or repeat-current, corrupt ones included, become
        // REPEAT_NONE.
        int repmode = mPreferences.getInt("repeatmode", REPEAT_NONE);
        if (repmode != REPEAT_ALL && repmode != REPEAT_CURRENT) {
            repmode = REPEAT_NONE;
        }
        mRepeatMode = repmode;

        // Only normal shuffle is restored; auto shuffle is never resumed.
        int shufmode = mPreferences.getInt("shufflemode", SHUFFLE_NONE);
        if (shufmode != SHUFFLE_NORMAL) {
            shufmode = SHUFFLE_NONE;
        }
        mShuffleMode = shufmode;

        int qlen = 0;
        if (mPlayList != null) {
            int pos = mPreferences.getInt("curpos", 0);
            MLog.w(TAG, "=>mPlayLen:"+mPlayListLen);
            MLog.w(TAG, "=>mPlayPos:"+pos);

            // History format: each index in hex digits, least significant first, ended by ';'.
            // Each digit is added shifted 4 bits further than the one before, so "a1;" decodes to
            // 10 + (1 << 4) = 26.
            if (mShuffleMode != SHUFFLE_NONE && mHistory!=null) {
                // load history of played songs for shuffle
                String queue = mPreferences.getString("history", "");

                if(queue!= null)
                qlen = queue.length();
                else
                qlen = 0;

                // A single character cannot hold an entry with its ';', so decoding needs at least
                // two.
                if (qlen > 1) {
                    int nm = 0;
                    int shift = 0;
                    mHistory.clear();
                    for (int i = 0; i < qlen; i++) {
                        char c = queue.charAt(i);
                        if (c == ';') {
                            // An index at or past the reloaded queue length means the history does
                            // not fit this queue, so all of it is dropped.
                            if (nm >= mPlayListLen) {
                                mHistory.clear();
                                break;
                            }
                            mHistory.add(Integer.valueOf(nm));
                            nm = 0;
                            shift = 0;
                            continue;
                        }
                        if (c >= '0' && c <= '9') {
                            nm += (c - '0') << shift;
                        } else if (c >= 'a' && c <= 'f') {
                            nm += (c + 10 - 'a') << shift;
                        } else {
                            // bad format
                            mHistory.clear();
                            break;
                        }
                        shift += 4;
                    }
                }

                if(queue != null)
                MLog.w(TAG, "=>HistoryList:"+queue.toString());
                if(mHistory != null)
                MLog.w(TAG, "=>HistorySize:"+mHistory.size());
            }

            // Only a saved position inside the queue is used; anything else leads to
            // abnormalProcess(true) and an empty queue.
            if (pos >= 0 && pos < mPlayListLen) {
                mFirstFix = pos;
                mPlayPos = pos;

                if(mPlayList != null)
                {
                    if(mPlayList.length > mPlayPos)
                    {
                        // Only local items are checked against the media store here. A missing
                        // row gets one retry after a 300 ms sleep. The queue is treated as empty
                        // if the card id changed meanwhile, or if the row is still missing.
                        if(mPlayList[mPlayPos].getCntsType() == MusicItemInfo.PLAY_LOCAL)
                        {
                            Cursor c = MusicUtils.query(getApplicationContext(),
                                    getContentUri(mPlayList[mPlayPos].getCntsType()),
                                    new String[] { MediaStore.Audio.Media._ID },
                                    MediaStore.Audio.Media._ID + "=" + mPlayList[mPlayPos].getAudioID(), null, null);

                            if(c == null || c.getCount() == 0)
                            {
                                MLog.w(TAG, "=>try again to query after 3000ms");

                                SystemClock.sleep(300);

                                if(c != null)
                                c.close();

                                mCardId = MusicUtils.getCardId(this);
                                if (mCardId != id) {
                                    Log.e(TAG, "=>sdcard has been changed!! ");
                                    mPlayListLen = 0;
                                } else {
                                    c = getContentResolver().query(
                                            getContentUri(mPlayList[mPlayPos].getCntsType()),
                                            getColumns(mPlayList[mPlayPos].getCntsType()),
                                            MediaStore.Audio.Media._ID + "=" + mPlayList[mPlayPos].getAudioID(), null, null);

                                    if(c == null || c.getCount() == 0)
                                    {
                                        Log.e(TAG, "=>Query Cursor Fail Len = 0!! ");
                                        mPlayListLen = 0;
                                    }
                                }
                            }

                            if(c != null)
                            c.close();
                        }
                    }
                }

                // Opens quietly and without playing: toasts are suppressed, and openCurrent(false)
                // blocks saving and widget updates until it returns.
                mQuietMode = true;
                openCurrent(false);
                mQuietMode = false;

                notifyChange(META_CHANGED, false);

                notifyChange(RELOAD_WIDGET, false);

                // If the saved item would not open, steps through the list with force false, so
                // repeat-none stops at the end, until one opens; the loop also stops after more
                // than 20 consecutive failures.
                if(mPlayer != null && !mPlayer.isInitialized())
                {
                    while (nextItemOnList(false, false)) {
                        openCurrent(false);

                        if(mOpenFailedCounter > 0)
                            notifyChange(OPEN_FAILED);

                        if (mOpenFailedCounter <= 0 || mOpenFailedCounter > 20)
                            break;
                    }

                    // No item in the list could be opened, so the queue is treated as empty.
                    if (!mPlayer.isInitialized()) {
                        Log.e(TAG, "=>there is no available content in list!!");
                        stop(false);
                        mPlayListLen = 0;
                        return ;
                    }
                }
                // Restores the saved seek position on the item that opened.
                setSeekPosition();

                // Resets state and widgets only if the previous run ended abnormally.
                abnormalProcess(false);
            } else {
                Log.e(TAG, "=>mPlayPos is not acceptable!!");

                abnormalProcess(true);

                mPlayListLen = 0;
            }
        } else {
            MLog.w(TAG, "=>qlen:"+qlen);
        }
    }

    /**
     * Seeks to the saved seekpos. A negative value or one at or past the track's duration starts
     * at 0; with no source open nothing happens.
     */
    private void setSeekPosition() {
        if (mPlayer.isInitialized()) {
            long seekpos = mPreferences.getLong("seekpos", 0);
            if(seekpos < 0 || seekpos >= duration())
                seekpos = 0;
            seek(seekpos);
        }
    }

    /**
     * Order matters: preferences, the queue database and the player must exist before reloadQueue
     * opens the saved item, and the abnormal-end flag is read before it is set for this run. The
     * command receiver is registered only after the queue is loaded.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.w(TAG, "onCreate()");
        MusicLibraryUtils.startExecTime();

        // Shared executor used by processExecute; freed in onDestroy.
        ExecutorServiceAllocHelper.allocExcutor();

        CommonThreadHandler.allocInstance(this);
        if (ModelInfo.isUplusBoxUse()) {
            mOnlineAlbumartWorker = OnlineAlbumartWorker.makeInstance();
        }
        mQueueDBManager = new MusicQueueDBManager(this);
        MusicATCommand.setATCommand("0x0000");

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mRemoteControlResponder =  new ComponentName(getPackageName(),
                MusicButtonIntentReceiver.class.getName());
        initializeRemoteControlRegistrationMethods();

        mPreferences = getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
        mCardId = MusicUtils.getCardId(this);
        MLog.w(TAG, "=>mCardId:"+mCardId);

        registerExternalStorageListener();
        registerSystemChangeListener();

        // The four callbacks the player gets, each at its fixed ARRAYRUN index;
        // mServerDieMediaPlayer rebuilds the same list for a replacement player.
        ArrayRunnable ar = new ArrayRunnable(new ArrayList<Runnable>());
        ar.add(mTurnOffAudioEffect, ARRAYRUN_TURNOFF_AUDIOEFFECT_IDX);
        ar.add(mOpenAsyncComplete, ARRAYRUN_OPENCOMPLETE_IDX);
        ar.add(mshowErrorMsgOnToast, ARRAYRUN_SHOWTOAST_ERROR_IDX);
        ar.add(mServerDieMediaPlayer, ARRAYRUN_SERVERDIE_MEDIAPLAYER_IDX);
        mPlayer = new MultiPlayer(this, ar);
        mNotiPlayer = new NotificationPlayer(this);

        mPlayer.setHandler(mMediaplayerHandler);

        // The DRM library is loaded here and unloaded in onDestroy.
        mMusicDrm = MusicDrm.getInstance();
        mMusicDrm.libraryLoad();

        // the flag stays set while the service runs and is cleared in onDestroy(),
        // so a set value here means the previous run did not end normally.
        mAbnormalEnd = mPreferences.getBoolean("abnormalEnd", false);

        mAbnormalEndCommand = mAbnormalEnd;

        MLog.w("mAbnormalEnd:"+mAbnormalEnd);

        // Marks this run as running. Only onDestroy and the shutdown broadcast clear it, so a
        // crash leaves it set for the next start to find.
        setAbnormalEnd(true);

        reloadQueue();
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(SERVICECMD);
        commandFilter.addAction(TOGGLEPAUSE_ACTION);
        commandFilter.addAction(PAUSE_ACTION);
        commandFilter.addAction(PLAY_ACTION);
        commandFilter.addAction(NEXT_ACTION);
        commandFilter.addAction(PREVIOUS_ACTION);
        commandFilter.addAction(ACTION_ALMERO_SHUTDOWN);
        commandFilter.addAction(IDLE_DELAY_ACTION);
        commandFilter.addAction(RMS_ACTION);
        commandFilter.addAction(CHANGETITLE);
        commandFilter.addAction("com.almero.app.music.action.MEDIASCAN_FINISHED");
        commandFilter.addAction("appwidgetupdate");
        commandFilter.addAction(Intent.ACTION_SCREEN_ON);
        commandFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mIntentReceiver, commandFilter);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Partial wake lock shared with the player; not reference-counted, so a single release
        // frees it.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
        mWakeLock.setReferenceCounted(false);

        mPlayer.setWakeLock(mWakeLock);

        // Arms the first idle check: if no client binds and nothing plays within 60 s, the service
        // may stop.
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        Message msg = mDelayedStopHandler.obtainMessage();
        mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);

        // 200 ms later tells both widget providers to refresh and restarts the widget service with
        // the restartservice command.
        mMediaplayerHandler.postDelayed(new Runnable() {
            public void run(){
            Intent i = new Intent(REFRESH_PROGRESSBAR);
            mAppSimpleWidgetProvider.notifyChange(MusicPlaybackService.this, i);
            mAppExListWidgetProvider.notifyChange(MusicPlaybackService.this, i);

            Intent i1 = new Intent(MusicPlaybackService.this, MusicAppWidgetService.class);
            i1.setAction("com.android.music.musicwidgetservicecommand");
            i1.putExtra("command", "restartservice");
            startService(i1);
            }
        }, 200);

        // Shake control exists only on models with an accelerometer.
        if (ModelInfo.isAccelSensorSupport() && mSensorControl == null) {
            mSensorControl = new MusicSensorControl(this, new SensorListener(), this);
            if (mSensorControl != null) {
                mSensorControl.setShakeEnable(true);
                mSensorControl.sensorObserverCreate(this);
            }
        }
        MusicLibraryUtils.endExecTime("Service OnCreate");
    }

    /**
     * Clears the abnormal-end flag so this stop counts as normal, announces the stop, releases the
     * player and audio focus, unregisters media buttons, drops pending handler work and
     * unregisters the receivers.
     */
    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy()");
        MusicATCommand.setATCommand("0x0000");
        if (isPlaying()) {
            Log.w(TAG, "Service being destroyed while still playing.");
        }
        mIsSupposedToBePlaying = false;
        mNotiPlayer.stopForeground(this, true);
        setPlayState("stop");
        MLog.w(TAG, "mAbnormalEnd:"+mAbnormalEnd);
        // change state value
        setAbnormalEnd(false);

        // notify change
        notifyChange(PLAYSTATE_CHANGED);
        notifyChange(PLAYSTATUS_RESPONSE, false);
        // The player is released only after the broadcasts above, which read its duration and
        // position.
        mPlayer.release();
        mPlayer = null;
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        unregisterRemoteControl();
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mMediaplayerHandler.removeCallbacksAndMessages(null);
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        unregisterReceiver(mIntentReceiver);
        if (mUnmountReceiver != null) {
            unregisterReceiver(mUnmountReceiver);
            mUnmountReceiver = null;
        }
        if(mSystemChangeReceiver != null)
        {
            unregisterReceiver(mSystemChangeReceiver);
            mSystemChangeReceiver = null;
        }
        mWakeLock.release();
        MusicAlbumArt.clearCache();
        mMusicDrm.libraryUnload();

		ExecutorServiceAllocHelper.freeExcutor();
		CommonThreadHandler.clearInstance();

        if (mSensorControl != null) {
            mSensorControl.setShakeEnable(false);
            mSensorControl.sensorObserverDestory();
        }
        mSensorControl = null;
        if (ModelInfo.isUplusBoxUse() && mOnlineAlbumartWorker != null) {
            mOnlineAlbumartWorker.stopWorkerAsync();
        }
        super.onDestroy();
    }

    /**
     * Binding cancels the idle stop: pending checks are dropped, and mServiceInUse keeps later
     * ones from stopping the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.w(TAG, "onBind()");
        MusicLibraryUtils.startExecTime();
        MusicLibraryUtils.endExecTime("onBind");
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mServiceInUse = true;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.w(TAG, "onRebind()");
        MusicLibraryUtils.startExecTime();
        MusicLibraryUtils.endExecTime("onRebind");
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mServiceInUse = true;
    }

    @Override
    public void onLowMemory() {

        Log.w(TAG, "onLowMemory");
        MusicAlbumArt.clearCache();
        super.onLowMemory();
    }

    /**
     * On unbind the queue is saved in full. If nothing is playing or waiting to resume, an empty
     * queue stops the service at once and otherwise the idle check is armed. Returning true makes
     * the system call onRebind for the next client.
     */
    @Override
    public boolean onUnbind(Intent intent) {

        Log.w(TAG, "onUnbind()");
        Log.e(TAG, "mServiceInUse:"+mServiceInUse);
        mServiceInUse = false;
        saveQueue(true);

        if (!isPlaying() && !mPausedByTransientLossOfFocus) {
            if (mPlayListLen <= 0 && !mMediaplayerHandler.hasMessages(TRACK_ENDED)) {
                stopSelf(mServiceStartId);
            } else {
                mDelayedStopHandler.removeCallbacksAndMessages(null);
                Message msg = mDelayedStopHandler.obtainMessage();
                mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
            }
        }
        return true;
    }

    /**
     * Handles commands from start intents. The idle timer is cancelled on entry and re-armed at
     * the end, so each start pushes the idle stop 60 s out; a null intent, as after a sticky
     * restart, only re-arms it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MLog.w(TAG, "onStartCommand()");
        MusicLibraryUtils.startExecTime();
        mServiceStartId = startId;
        mDelayedStopHandler.removeCallbacksAndMessages(null);

        if (intent != null) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra(CMDNAME);

            if(action != null) Log.e(TAG, "=>action("+ action +")");
            if(cmd != null) Log.e(TAG, "=>cmd("+ cmd +")");

            // Shows or closes the floating one-hand player.
            if (ONEPLAYER_ACTION.equals(action)) {
                OnePlayer.getInstance().show(this, this);
            } else if (ONEPLAYER_EXIT_ACTION.equals(action)) {
                OnePlayer.getInstance().exit();
            } else if (CMDNEXT.equals(cmd) || NEXT_ACTION.equals(action)) {
                next(true);
            } else if (CMDPREVIOUS.equals(cmd) || PREVIOUS_ACTION.equals(action)) {
                prev(false);
            } else if (CMDTOGGLEPAUSE.equals(cmd) || TOGGLEPAUSE_ACTION.equals(action)) {
                mFromBGP = intent.getBooleanExtra("frombgp",false);
                if (isPlaying()) {
                    mPausedByTransientLossOfFocus = false;
                    mMediaplayerHandler.removeMessages(MODE_INCALL);
                    pause();
                } else if (mMusicDrm.IsNeedToRoUpdate()) {
                    MLog.w(TAG, "=>Need to RO Update!!");
                    showMsgOnToast(getString(R.string.request_newitem_to_play));
                } else if (isCallStateEx()) {
                    MLog.w(TAG, "=>play request on Call state!!");
                    showMsgOnToast(getString(R.string.popupCantPlayDuringCall));
                } else {
                    if (!mPlayer.isInitialized()) {
                        openCurrent(true);
                    }
                    play();
                }
                mFromBGP = false;
            } else if (SELECTPLAY_ACTION.equals(cmd) || SELECTPLAY_ACTION.equals(action)) {
                int viewIndex = intent.getIntExtra("com.almero.app.music.widget.CMDselectedPosition", 0);
                String cmdwidget = intent.getStringExtra("com.almero.app.music.widget.CMD");
                int currentPosition = getQueuePosition();
                MLog.i("cmdwidget(" + cmdwidget + ")");
                if (cmdwidget.equalsIgnoreCase("playposition")) {
                    if (currentPosition == viewIndex) {
                        if (isPlaying()) {
                            pause();
                        } else {
                            if (!mPlayer.isInitialized()) {
                                openCurrent(true);
                            }
                            play();
                        }
                    } else {
                        setQueuePosition(viewIndex, true);
                    }
                } else if (cmdwidget.equalsIgnoreCase("showplayer")) {
                    if (currentPosition != viewIndex) {
                        setQueuePosition(viewIndex, true);
                    }
                } else if (!cmdwidget.equalsIgnoreCase("playrandom")
                        && !cmdwidget.equalsIgnoreCase("repeat") && cmdwidget.equalsIgnoreCase("toapp")) {
                    WidgetUtils.startBaselist(getApplicationContext());
                }
            } else if (CMDPLAY.equals(cmd) || PLAY_ACTION.equals(action)) {
                if (isCallStateEx()) {
                    MLog.w(TAG, "=>play request on Call state!!");
                    showMsgOnToast(getString(R.string.popupCantPlayDuringCall));
                } else {
                    if (!mPlayer.isInitialized()) {
                        openCurrent(true);
                    }
                    play();
                }
            } else if (CMDPAUSE.equals(cmd) || PAUSE_ACTION.equals(action)) {
                mFromBGP = intent.getBooleanExtra("frombgp",false);
                pause();
                mPausedByTransientLossOfFocus = false;
                mMediaplayerHandler.removeMessages(MODE_INCALL);
                mFromBGP = false;
            } else if (CMDSTOP.equals(cmd)) {
                pause();
                seek(0);
                mPausedByTransientLossOfFocus = false;
                mMediaplayerHandler.removeMessages(MODE_INCALL);
            } else if (CMDFF.equals(cmd)) {
                // Fast-forward clamps to the duration. At 178 s of a 180 s track it asks for 181
                // s, clamped to 180 s, which seek treats as the last 500 ms and so advances to the
                // next item or, under repeat-current, rewinds.
                long newpos = position() + FFREW_INTERVAL;
                if (newpos > duration()) {
                    newpos = duration();
                }
                seek(newpos);
            } else if (CMDREW.equals(cmd)) {
                // Rewind clamps at 0: from 2 s it asks for -1 s and seeks to 0.
                long newpos = position() - FFREW_INTERVAL;
                if (newpos <= 0) {
                    newpos = 0;
                }
                seek(newpos);
            } else if (CMDHEADPLAY.equals(cmd) && !mShutDown ) {
                Log.e(TAG, "mAbnormalEndCommand:"+mAbnormalEndCommand);
                boolean isMusicActive = false;
                boolean isAudioPreview = AUDIO_PREVIEW_CLASS.equalsIgnoreCase(MusicUtils.GetClassName(this));
                boolean isTDMB = MusicUtils.isAppForeground(this, "com.almero.app.tdmb");
                boolean isCAMERA = MusicUtils.isAppForeground(this, "com.almero.app.skycamera");
                boolean isTDMBAOT = MusicUtils.isAppClass(this, "com.almero.app.tdmb", "com.almero.app.tdmb.DmbAotPlayer");

                if(mAudioManager != null) {
                    isMusicActive = mAudioManager.isMusicActive();
                }

                Log.e(TAG,"isMusicActive:"+isMusicActive);

                if (!isAudioPreview && !isTDMB && !isCAMERA && !isMusicActive && !isTDMBAOT) {
                    Log.e(TAG, " --------- AUTO Plug & Play --------------");
                    if (isCallStateEx()) {
                        MLog.w(TAG, "=>play request on Call state!!");
                        showMsgOnToast(getString(R.string.popupCantPlayDuringCall));
                    } else {
                        if (!mPlayer.isInitialized()) {
                            openCurrent(true);
                        }
                        play();
                    }
                }
            } else if (MEDIASCAN.equals(cmd)) {
                // Replaces any scanning toast still queued, then shows the scanning text.
                mToastHandler.removeMessages(TOAST_MSG);
                Message msg = mToastHandler.obtainMessage();
                msg.what = TOAST_MSG;
                msg.arg1 = R.string.progressMediaScanning;
                mToastHandler.sendMessage(msg);
            } else if (CMDEARJACKOFF.equals(cmd)) {
                pause();
            } else if (CMDSTOPSELF.equals(cmd) || STOPSELF_ACTION.equalsIgnoreCase(action)) {
                if (mPlayer != null) {
                    if (isStreaming()) {
                        mPlayer.stop();
                    } else {
                        if (mPlayer.isInitialized() && isPlaying()) {
                            mPlayer.pause();
                        }
                    }
                }

                mPausedByTransientLossOfFocus = false;
                mMediaplayerHandler.removeMessages(MODE_INCALL);
                setPlayState("stop");
                gotoIdleState();
                mIsSupposedToBePlaying = false;
                notifyChange(PLAYSTATE_CHANGED);
                notifyChange(PLAYBACK_COMPLETE);
                notifyChange(PLAYSTATUS_RESPONSE, false);
            } else if (CMDREPEAT.equals(cmd) || REPEAT_ACTION.equals(action)) {
                Log.w(TAG, "CMDREPEAT");
                int mode = getRepeatMode();
                if (mode == REPEAT_NONE) {
                    setRepeatMode(REPEAT_ALL);
                    showMsgOnToast(getString(R.string.repeat_all_notif));
                } else if (mode == REPEAT_ALL) {
                    setRepeatMode(REPEAT_CURRENT);
                    showMsgOnToast(getString(R.string.repeat_current_notif));
                } else {
                    setRepeatMode(REPEAT_NONE);
                    showMsgOnToast(getString(R.string.repeat_off_notif));
                }
                notifyChange(REFRESH_PROGRESSBAR, false);
            } else if (CMDSETSHUFFLE.equals(cmd) || CMDSETSHUFFLE.equals(action)) {
                Log.w(TAG, "CMDSETSHUFFLE");
                int randomMode = getShuffleMode();
                if (randomMode == SHUFFLE_NORMAL) {
                    setShuffleMode(SHUFFLE_NONE);
                } else if (randomMode == SHUFFLE_NONE) {
                    setShuffleMode(SHUFFLE_NORMAL);
                }
                notifyChange(REFRESH_PROGRESSBAR);
            } else if (CMDCHANGEWIDGETTHEME.equals(cmd) || CHANGEWIDGETTHEME_ACTION.equals(action)) {
                Log.w(TAG, "CMDCHANGEWIDGETTHEME");
                setWidgetThemeType(-1);
            } else if (CMDSETSHUFFLEAUTO.equals(cmd) || CMDSETSHUFFLEAUTO_ACTION.equals(action)) {
                Log.w(TAG, "CMDSETSHUFFLEAUTO");
                // Builds the auto playlist only when the queue is empty.
                if (mPlayListLen <= 0) {
                    setShuffleAuto(SHUFFLE_AUTO);
                }
            } else if ("com.almero.app.music.widget.MusicAppWidgetProviderSimpleType.CMDsimplewidgetupdate".equals(cmd) ||
                    "com.almero.app.music.widget.MusicAppWidgetProviderSimpleType.CMDsimplewidgetupdate".equals(action)) {
                MLog.d("CMDAPPWIDGETUPDATE for SimpleType");
                if (mQueueIsSaveable) {
                    // relocate defaults to true; when false the update is announced under the
                    // norelocate action instead of a progress refresh.
                    boolean relocate = intent.getBooleanExtra("com.almero.app.music.widget.MusicAppWidgetProviderSimpleType.CMDsimplewidgetupdaterelocate", true);
                    Intent intent_temp = new Intent("com.almero.app.music.action.UPDATESIMPLEWIDGEDATA");

                    intent_temp.putExtra("com.almero.app.music.widget.MusicAppWidgetProviderSimpleType.CMDsimplewidgetupdaterelocate", relocate);

                    sendBroadcast(intent_temp);

                    if (relocate) {
                        notifyChange(REFRESH_PROGRESSBAR, false);
                    } else {
                        notifyChange("com.almero.app.music.widget.MusicAppWidgetProviderSimpleType.CMDsimplewidgetupdatenorelocate", false);
                    }
                }
            } else if (CMDCLEARQUEUE.equals(cmd)  && isStreaming()) {
                try {
                    if (mPlayListLen > 0) {
                        removeTracks(0, mPlayListLen-1);
                    }
                } catch (Exception e) {
                    mPlayListLen = 0;
                    e.printStackTrace();
                } finally {
                    mHistory.clear();
                    Log.e(TAG, "CMDCLEARQUEUE mPlayListLen : " + mPlayListLen);
                    notifyChange(QUEUE_CHANGED);
                    mPlayer.stop();
                    mPausedByTransientLossOfFocus = false;
                    mMediaplayerHandler.removeMessages(MODE_INCALL);
                    setPlayState("stop");
                    gotoIdleState();
                    mIsSupposedToBePlaying = false;
                    notifyChange(PLAYSTATE_CHANGED, false);
                    notifyChange(PLAYBACK_COMPLETE, false);
                    notifyChange(PLAYSTATUS_RESPONSE, false);
                }
            }
        }

        // Re-arms the idle check after every start, a null intent included.
        Message msg = mDelayedStopHandler.obtainMessage();
        mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
        MusicLibraryUtils.endExecTime("Service OnStaryCommand");
        // START_STICKY: if the process is killed the system recreates the service and calls this
        // with a null intent.
        return START_STICKY;
    }

    @Override
    protected void finalize() throws Throwable {
        MLog.i("finalize()");
        mPlaylistCursr = null;
        mPreferences = null;
        mRemoteControlResponder = null;
        mAudioManager = null;
        mPlayList = null;
        mPlayer = null;
        mAutoShuffleList = null;
        mCursor = null;
        mHistory = null;
        super.finalize();
    }

    /**
     * Default form: broadcasts and, unless the action is QUEUE_CHANGED which always saves in full,
     * also does the quick save of position and modes.
     */
    final void notifyChange(String what) {
        notifyChange(what, true);
    }

    /**
     * PLAYSTATUS_RESPONSE gets a light broadcast with timing only. Any other action refreshes
     * MusicCache, broadcasts the full extras, follows META_CHANGED with INFO_CHANGED, saves, and
     * updates the widgets and the one-hand player.
     */
    final void notifyChange(String what, boolean isSave) {

        MLog.w(TAG, "notifyChange(" + what + ")");

        Intent i = new Intent(what);
        if (what.equals(PLAYSTATUS_RESPONSE)) {
            i.putExtra("duration", duration());
            i.putExtra("position", position());
            i.putExtra("playing", isPlaying());
            sendBroadcast(i);
        } else {
            // The cache is refreshed before the broadcast, so receivers that read it see the new
            // item.
            updateMusicCache();
            i.putExtra("id", Long.valueOf(getAudioId()));
            i.putExtra("artist", getArtistName());
            i.putExtra("album",getAlbumName());
            i.putExtra("track", getTrackName());
            i.putExtra("status", getPlayStateString());
            i.putExtra("ListSize", mPlayList != null ? mPlayList.length : 0);
            i.putExtra("duration", duration());
            i.putExtra("position", position());
            i.putExtra("queueposition", getQueuePosition());
            i.putExtra("frombgp",mFromBGP);
            i.putExtra("genre", mGenre);

            sendBroadcast(i);
            if (what.equals(META_CHANGED)) {
                sendBroadcast(new Intent(INFO_CHANGED));
            }

            // QUEUE_CHANGED always saves in full; other actions do the quick save only when isSave
            // is true.
            if (what.equals(QUEUE_CHANGED)) {
                saveQueue(true);
            } else if(isSave){
                saveQueue(false);
            }
            // The widgets are not told while saving is blocked.
            if (mQueueIsSaveable) {
                mAppSimpleWidgetProvider.notifyChange(this, i);
                mAppExListWidgetProvider.notifyChange(this, i);
            }
            OnePlayer.getInstance().notifyChange(this, i);
        }
    }

    /**
     * Keeps MusicCache, the snapshot the newest screens read (the mini player, the list rows and
     * the background colour), in step with the service before each status broadcast.
     */
    private void updateMusicCache() {
        MusicCache cache = MusicCache.getInstance(this);
        synchronized (this) {
            // The item is copied only for a valid position; length and position are copied even
            // when 0 or -1.
            if (mPlayList != null && mPlayPos >= 0 && mPlayPos < mPlayListLen && mPlayList[mPlayPos] != null) {
                cache.setMusicItem(mPlayList[mPlayPos]);
            }
            cache.setQueueLength(mPlayListLen);
            cache.setQueuePosition(mPlayPos);
        }
        // Play state and duration are read outside the lock; duration is 0 with no source or while
        // a stream prepares.
        cache.setPlayingState(isPlaying());
        cache.setDuration(duration());
    }

    /**
     * Writes the session to preferences and, when full, the queue to the queue database with the
     * card id and the shuffle history. Returns at once while mQueueIsSaveable is false.
     */
    private void saveQueue(boolean full) {
        MLog.w(TAG, "saveQueue(" + full + ")");
        synchronized (this) {
            if (!mQueueIsSaveable) {
                return;
            }

            SharedPreferences.Editor ed = mPreferences.edit();
            if (full) {
                if (mPlayListLen == 0) {
                    MLog.e(TAG, "=>no lists[] to save!!!");
                }
                StringBuilder q = new StringBuilder();
                synchronized (this) {
                    if (mQueueDBManager != null) {
                        mQueueDBManager.saveQueue(mPlayList, mPlayListLen);
                    }
                }
                ed.putInt("cardid", mCardId);
                MLog.w(TAG, "=>mPlayLen:" + mPlayListLen);
                MLog.w(TAG, "=>mPlayPos:" + mPlayPos);

                if (mShuffleMode != SHUFFLE_NONE && mHistory != null) {
                    // save history of played songs for shuffle as reversed hex digits
                    int len = mHistory.size();
                    q.setLength(0);
                    // Example: 26 is 0x1a, so digit a then digit 1 is written, giving "a1;"; 0
                    // gets its own case, "0;", because the digit loop writes nothing for it.
                    for (int i = 0; i < len; i++) {
                        int n = mHistory.get(i).intValue();
                        if (n == 0) {
                            q.append("0;");
                        } else {
                            while (n != 0) {
                                int digit = (n & 0xf);
                                n >>>= 4;
                                q.append(hexdigits[digit]);
                            }
                            q.append(";");
                        }
                    }
                    ed.putString("history", q.toString());
                    MLog.w(TAG, "=>HistoryList:" + q.toString());
                    MLog.w(TAG, "=>HistorySize:" + mHistory.size());
                }
            }
            // The seek position is saved only when a source is open and, for a stream, once it is
            // no longer preparing.
            if (mPlayer.isInitialized() && ((isStreaming() && !mPlayer.isPrepare()) || !isStreaming())) {
                long seekpos = mPlayer.position();
                ed.putLong("seekpos", seekpos);
                Log.e(TAG, "=>seekPos:" + seekpos);
            }
            // curpos is saved even when -1; reloadQueue ignores positions outside the queue.
            ed.putInt("curpos", mPlayPos);
            ed.putInt("repeatmode", mRepeatMode);
            ed.putInt("shufflemode", mShuffleMode);
            ed.apply();
        }
    }

    /**
     * Grows the array to twice the requested size when it is too small. Existing items are cloned
     * across and every other slot gets an empty MusicItemInfo, so no slot is null. Needing 5 with
     * a 4-slot array gives 10 slots; needing 3 with no array gives 6.
     */
    private void ensurePlayListCapacity(int size) {
        if (mPlayList == null || size > mPlayList.length) {
            // reallocate at 2x requested size so we don't
            // need to grow and copy the array for every insert
            MusicItemInfo[] newlist = new MusicItemInfo[size * 2];
            if (mPlayList != null) {
                final int len = mPlayList.length;
                for(int i =0; i<len; i++)
                {
                    newlist[i] = mPlayList[i].clone();
                }
            }

            // Filling every empty slot lets later code call methods on any slot without null
            // checks.
            for (int i = 0 ; i < newlist.length ; i++) {
                if(newlist[i] == null)
                    newlist[i] = new MusicItemInfo();
            }

            mPlayList = newlist;
        }
    }

    /**
     * Inserts clones of list at position. A negative position replaces the queue: the length is
     * reset to 0 and the items go in at 0. A position past the end appends, which enqueue uses by
     * passing Integer.MAX_VALUE.
     */
    private void addToPlayList(MusicItemInfo[] list, int position) {
        int addlen = list.length;

        if (position < 0) {
            mPlayListLen = 0;
            position = 0;
        }
        ensurePlayListCapacity(mPlayListLen + addlen);
        if (position > mPlayListLen) {
            position = mPlayListLen;
        }

        // move part of list after insertion point
        int tailsize = mPlayListLen - position;

        // Moves the tail back from its end first so nothing is overwritten. With 4 items and 2
        // inserted at 1, old 3 goes to 5, 2 to 4 and 1 to 3, then the new items fill 1 and 2; the
        // length becomes 6.
        for (int i = tailsize ; i > 0 ; i--) {
            mPlayList[position + addlen + i - 1] = mPlayList[position + i - 1];
        }

        // copy list[] starting at offset
        for (int i = 0; i < addlen; i++) {
            mPlayList[position + i] = list[i].clone();
        }
        mPlayListLen += addlen;
        // A length of 0 after adding means an empty list replaced the queue, so the cursor is
        // dropped and listeners are told there is no item.
        if (mPlayListLen == 0) {
            if (mCursor != null) {
                mCursor.close();
            }
            mCursor = null;
            notifyChange(META_CHANGED, false);
            notifyChange(PLAYSTATUS_RESPONSE, false);
        }
    }

    /**
     * Adds items under the queue lock. NEXT inserts after the current item only if another item
     * follows it; otherwise every action appends. NOW then starts the first new item, and if
     * nothing was selected yet the queue's first item starts.
     */
    public void enqueue(MusicItemInfo[] list, int action) {
        MLog.w(TAG, "enqueue(list, " + action + ")");
        synchronized (this) {
            if (action == NEXT && mPlayPos + 1 < mPlayListLen) {
                addToPlayList(list, mPlayPos + 1);
                notifyChange(QUEUE_CHANGED);
            } else {
                // action == LAST || action == NOW || mPlayPos + 1 ==
                // mPlayListLen
                addToPlayList(list, Integer.MAX_VALUE);
                notifyChange(QUEUE_CHANGED);
                if (action == NOW) {
                    // First of the new items: with 6 items after appending 2, index 4.
                    mPlayPos = mPlayListLen - list.length;
                    openCurrent(true);
                    play();
                    notifyChange(META_CHANGED);
                    notifyChange(PLAYSTATUS_RESPONSE, false);
                    return;
                }
            }
            // Nothing was selected before, so playback starts from index 0 and the step counter
            // resets.
            if (mPlayPos < 0) {
                mPlayPos = 0;
                mFirstPos = 0;
                openCurrent(true);
                play();
                notifyChange(META_CHANGED);
                notifyChange(PLAYSTATUS_RESPONSE, false);
            }
        }
    }

    /**
     * The play state lives in preferences as a string, and getPlayStateString reads it back. play(),
     * gotoIdleState and the title refresh branch on its value. Nothing is written while there is
     * no current position.
     */
    private void setPlayState(String state) {
        try {
            if(mPlayPos >= 0 && mPlayList != null)
            {
                SharedPreferences listPreference = getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = listPreference.edit();
                ed.putString("com.almero.app.music.preference.playstate", state);
                // The playing audio id is stored with the state; an invalid index throws here and
                // is only printed.
                ed.putLong("com.almero.app.music.preference.playingAudioID", mPlayList[mPlayPos].getAudioID());
                ed.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the abnormalEnd flag: true on create, false on a normal destroy and on shutdown.
     */
    private void setAbnormalEnd(boolean isAbnormalEnd) {
        try {
            SharedPreferences preference = getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = preference.edit();
            ed.putBoolean("abnormalEnd", isAbnormalEnd);
            ed.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the previous run ended abnormally or force is set: disables the shake sensor,
     * clears the abnormal and bound flags, stores and announces the stop state, and 200 ms later
     * reloads and refreshes the widgets.
     */
    private void abnormalProcess(boolean force) {
        if (mAbnormalEnd || force) {
            MLog.w("--abnormalProcess--");

            if (mSensorControl != null) {
                mSensorControl.setShakeEnable(false);
                mSensorControl.sensorObserverDestory();
            }

            mAbnormalEnd = false;
            mServiceInUse = false;
            setPlayState("stop");
            mPausedByTransientLossOfFocus = false;
            notifyChange(PLAYSTATE_CHANGED, false);
            notifyChange(META_CHANGED, false);
            notifyChange(PLAYSTATUS_RESPONSE, false);

            mMediaplayerHandler.postDelayed(new Runnable(){
                @Override
                public void run() {
                notifyChange(RELOAD_WIDGET, false);
                Intent i = new Intent(REFRESH_PROGRESSBAR);
                mAppSimpleWidgetProvider.notifyChange(MusicPlaybackService.this, i);
                mAppExListWidgetProvider.notifyChange(MusicPlaybackService.this, i);
                }
            }, 200);
        }
    }

    /**
     * Replaces the queue with list unless it equals the current queue item by item, then opens
     * position through openCurrent(true) without starting it. A negative position picks a random
     * index; a null list empties the queue and stops.
     */
    public void open(MusicItemInfo[] list, int position) {
        Log.w(TAG, "open(list, " + position + ") - request new playlist");

        synchronized (this) {
            if (list == null) {
                mPlayListLen = 0;
                mPlayPos = -1;
                stop(true);
            } else {
                Log.w(TAG, "=>count:"+list.length);

                boolean newlist = true;
                int listlength = list.length;
                if (mPlayListLen == listlength) {
                    newlist = false;
                    try {
                        for (int i = 0; i < listlength; i++) {
                            if (!list[i].equals(mPlayList[i])) {
                                newlist = true;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // stop comparing; the list is treated as unchanged
                    }
                }
                if (newlist) {
                    MLog.w(TAG, "=>newlist");
                    addToPlayList(list, -1);
                    notifyChange(QUEUE_CHANGED);
                }
                // An explicit position also becomes the start point for end-of-list detection.
                if (position >= 0) {
                    mPlayPos = position;
                    mFirstFix = position;
                    mFirstPos = 0;
                } else {
                    mPlayPos = mRand.nextInt(mPlayListLen);
                }
                // The history is cleared since its indices belonged to the old order.
                if(mHistory != null)
                    mHistory.clear();

                // Saves the podcast bookmark of the item being left before its cursor is replaced.
                saveBookmarkIfNeeded();
                openCurrent(true);
                notifyChange(META_CHANGED);
                notifyChange(PLAYSTATUS_RESPONSE, false);
            }
        }
    }

    /**
     * Moves one item and shifts those between; indices past the end are clamped to the last item.
     * Moving 1 to 3 in [a,b,c,d] gives [a,c,d,b]. The position follows the moved item when it was
     * current, and if c at 2 was current it moves to 1 with the shift.
     */
    public void moveQueueItem(int index1, int index2) {
        synchronized (this) {
            if (index1 >= mPlayListLen) {
                index1 = mPlayListLen - 1;
            }
            if (index2 >= mPlayListLen) {
                index2 = mPlayListLen - 1;
            }
            if (index1 < index2) {
                MusicItemInfo tmp = mPlayList[index1];
                for (int i = index1; i < index2; i++) {
                    mPlayList[i] = mPlayList[i + 1];
                }
                mPlayList[index2] = tmp;
                if (mPlayPos == index1) {
                    mPlayPos = index2;
                } else if (mPlayPos >= index1 && mPlayPos <= index2) {
                    setPlayPosDecrease();
                    setFirstPositionDecrease();
                }
            } else if (index2 < index1) {
                MusicItemInfo tmp = mPlayList[index1];
                for (int i = index1; i > index2; i--) {
                    mPlayList[i] = mPlayList[i - 1];
                }
                mPlayList[index2] = tmp;
                if (mPlayPos == index1) {
                    mPlayPos = index2;
                } else if (mPlayPos >= index2 && mPlayPos <= index1) {
                    setPlayPosIncrease();
                    setFirstPositionIncrease();
                }
            }
            notifyChange(QUEUE_CHANGED);
        }
    }

    /**
     * Returns clones of the queue items: null when there is no array, an empty array for an empty
     * queue.
     */
    public MusicItemInfo[] getQueue() {
        synchronized (this) {
            int len = mPlayListLen;
            final MusicItemInfo[] list = new MusicItemInfo[len];
            if (mPlayList != null) {
                for (int i = 0; i < len; i++) {
                    list[i] = mPlayList[i].clone();
                }
            }else {
                return null;
            }
            return list;
        }
    }

    /**
     * Clone of one item, or null for an index outside the queue.
     */
    public MusicItemInfo getQueueAt(int position) {
        synchronized (this) {
            MusicItemInfo item = null;
            if (mPlayList != null && mPlayListLen > 0
                && position >= 0 && position < mPlayListLen ) {
                item = mPlayList[position].clone();
            }
            return item;
        }
    }

    public int getQueueLength() {
        return mPlayListLen >= 0 ? mPlayListLen : 0;
    }

    /**
     * True in normal shuffle before any item has been recorded in the history.
     */
    public boolean isFirstShuffleSong() {
        return mShuffleMode == SHUFFLE_NORMAL &&
            (mHistory != null && mHistory.size()==0);
    }

    /**
     * Asks the session factory whether the cloud session of the given type is valid.
     */
    private boolean isValidCloudSession(int type)
    {
        CloudSession mCloudSessionControl = SessionFactory.getCloudSessionInstance(type, this);
        return mCloudSessionControl.isValidSession();
    }

    /**
     * Loads the item at mPlayPos into the player without starting it. Streams open asynchronously
     * and need a valid cloud session; local items are looked up in their store. If the row is
     * missing, that item and the missing ones after it are removed and the method calls itself on
     * what remains. play keeps saving allowed during the open and lets open(String) check rights
     * and show the failure toast.
     */
    private void openCurrent(boolean play) {
        Log.w(TAG, "openCurrent()");
        synchronized (this) {
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
            // Nothing to open: returns without touching the player.
            if (mPlayListLen == 0 || mPlayPos < 0 || mPlayList == null) {
                Log.e(TAG, "=>pos:"+mPlayPos+", len:"+mPlayListLen+", list:"+mPlayList);
                if (!play) {
                    mQueueIsSaveable = true;
                }
                return;
            }

            mCurrItem = mPlayList[mPlayPos];
            // stop(false) releases the source but keeps the notification and the playing flag, so
            // a track change does not leave the foreground.
            stop(false);
            mQueueIsSaveable = play;

            if (isStreaming()) {
                if (isValidCloudSession(0))
                {
                    // The stream shows as paused until the asynchronous open completes and
                    // mOpenAsyncComplete plays it.
                    setPlayState("pause");
                    mIsSupposedToBePlaying = false;
                    notifyChange(PLAYSTATE_CHANGED);
                    notifyChange(PLAYSTATUS_RESPONSE, false);
                    openAsync(mPlayList[mPlayPos].getURL(this));

                    // Unless the stream is already prepared and this open was meant to play, the
                    // player is told not to start it on its own.
                    if (mPlayer.isInitialized() && mPlayer.isPrepare() && play) {
                        mNotiPlayer.setStatus(this, mPlayList[mPlayPos], getPlayStateString());
                        startForeground(1, mNotiPlayer.getNotificationStatus());
                    } else {
                        mPlayer.setStreamNoPlay(true);
                    }
                } else {
                    showMsgOnToast(getString(R.string.ubox_add_account));
                }
            } else {
                String id = String.valueOf(mPlayList[mPlayPos].getAudioID());
                Cursor tc = getContentResolver().query(
                        getContentUri(mPlayList[mPlayPos].getCntsType()),
                        getColumns(mPlayList[mPlayPos].getCntsType()),
                        MediaStore.Audio.Media._ID + "=" + id, null, null);

                try {
                    // Takes a detached copy of the row so the query cursor can be closed at once.
                    mCursor = MusicDBInfo.CopyCursor(tc, null);
                } catch(Exception e)
                {
                    e.printStackTrace();
                }

                if(tc != null)
                    tc.close();

                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        // Opens the item by its content URI and id rather than by file path.
                        open(getContentUri(mPlayList[mPlayPos].getCntsType()) + "/" + id);

                        // Podcasts resume 5 s before their bookmark; seek clamps a negative result
                        // to 0.
                        if (isPodcast()) {
                            seek(getBookmark() - 5000);
                        }
                    } else {
                        // The row query returned nothing: the item is treated as gone, the playing
                        // intent cleared and the idle timer armed.
                        MLog.e(TAG, "=>Cursor query failed!! cursor no count!!");
                        mCursor.close();
                        mCursor = null;
                        mIsSupposedToBePlaying = false;
                        mPausedByTransientLossOfFocus = false;
                        gotoIdleState();
                    }
                } else {
                    MLog.e(TAG, "=>Cursor query failed!! cursor is null!!");
                }

                // Cleanup for a missing row: removes the current item and each following one that
                // is also missing, stopping at the first whose row exists or when the queue
                // empties. removeTrackEx with false reopens nothing itself.
                if (mCursor == null) {
                    MLog.e("mPlayPos:"+mPlayPos+" mPlayListLen:"+mPlayListLen);
                    if (mPlayList != null && mPlayPos >= 0 && mPlayListLen > mPlayPos) {
                        Cursor c = null;
                        do
                        {
                            if(c != null) {
                                c.close();
                            }

                            // Remove content in playlist
                            MLog.d("openCurrent Remove getAudioID():"+mPlayList[mPlayPos].getAudioID());
                            removeTrackEx(mPlayList[mPlayPos].getAudioID(), false);

                            if (mPlayListLen > 0 && mPlayPos >= 0) {
                                c = MusicUtils.query(this, getContentUri(
                                            mPlayList[mPlayPos].getCntsType()),
                                            new String[] { MediaStore.Audio.Media._ID },
                                            MediaStore.Audio.Media._ID + "=" + mPlayList[mPlayPos].getAudioID(),
                                            null, null);
                            }
                        }while(mPlayListLen > 0 && mPlayPos >= 0 && (c == null || c.getCount() == 0));

                        if(c != null)
                            c.close();

                        MLog.e("<<mPlayPos:"+mPlayPos+" mPlayListLen:"+mPlayListLen);
                        // The queue changed, and the surviving position becomes the new start
                        // point.
                        notifyChange(QUEUE_CHANGED);
                        mFirstFix = mPlayPos;
                        mFirstPos = 0;

                        // Reopens the item now current with the current play intent, and plays it
                        // if that intent was to play.
                        if (mPlayListLen > 0) {
                            openCurrent(isPlaying());
                            if (isPlaying())
                                play();
                        } else {
                            // The queue emptied: outside quiet mode it stops, announces completion
                            // and tells the user.
                            if (!mQuietMode) {
                                stop(true);
                                notifyChange(PLAYBACK_COMPLETE);
                                notifyChange(PLAYSTATUS_RESPONSE, false);
                                showMsgOnToast(getString(R.string.popupNoContentToPlay));
                            }
                        }
                    }
                    // Counts the failure for the retry loops.
                    if (!mPlayer.isInitialized()) {
                        mOpenFailedCounter++;
                    }
                }
            }
            // Records the current item, or none, in the queue database.
            if (mPlayPos >= 0 && mPlayList != null) {
                mQueueDBManager.setCurrentPlayItemInfo(mPlayPos, mPlayList[mPlayPos]);
            } else {
                mQueueDBManager.setCurrentPlayItemInfo(-1, new MusicItemInfo());
            }
            if (!play) {
                mQueueIsSaveable = true;
            }
        }
    }

    /**
     * Sets path as the player's source. With no cursor loaded, getCursor first looks the path up
     * and, when found, replaces the queue with that single item. The rights check runs only while
     * saving is allowed, as does the failure toast; the outcome updates mOpenFailedCounter.
     */
    public void open(String path) {
        Log.w(TAG, "open(" + path + ")");
        synchronized (this) {
            if (path == null) {
                return;
            }

            if (mCursor == null) {
                getCursor(path);
            }

            mGenre = null;
            mFileToPlay = path;
            // With saving blocked the rights check is skipped and the source is set directly.
            if(!mQueueIsSaveable || checkRO())
            {
                mPlayer.setDataSource(getApplicationContext(), mFileToPlay);
                if (mPlayer.isInitialized()) {
                    try {
                        // Reads the genre with a separate retriever; a failure only leaves it
                        // null.
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(getApplicationContext(), Uri.parse(mFileToPlay));
                        mGenre = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mGenre = null;
                    }
                }
                if (!mPlayer.isInitialized()) {
                    if (mQueueIsSaveable) {
                        MLog.e(TAG, "=>initialize fail!!");
                        showErrorMsgOnToast(getTrackName());
                        // A failed open while playing was intended ends that intent and arms the
                        // idle timer.
                        if(mIsSupposedToBePlaying)
                        {
                            mIsSupposedToBePlaying = false;
                            notifyChange(PLAYSTATE_CHANGED);
                            notifyChange(PLAYSTATUS_RESPONSE, false);
                            gotoIdleState();
                        }
                    }
                }
                if (mPlayer.isInitialized()) {
                    mOpenFailedCounter = 0;
                } else {
                    mOpenFailedCounter++;
                }
            }
        }
    }

    /**
     * Starts an asynchronous open of a stream URL; a null or empty path is ignored. The cursor is
     * cleared since a stream has no store row.
     */
    public void openAsync(String path) {
        Log.w(TAG, "openAsync(" + path + ")");
        Log.w(TAG, "=>SessionId:"+getAudioSessionId());
        if (path == null || path.equals("")) {
            return;
        }
        synchronized (this) {
            mFileToPlay = path;
            mCursor = null;
            mPlayer.setDataSourceAsync(this, mFileToPlay);
        }
    }

    /**
     * Run by the player when an asynchronous open completes: announces the item and plays it.
     */
    Runnable mOpenAsyncComplete = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG,"mOpenAsyncComplete");
            notifyChange(META_CHANGED);
            play();
        }
    };

    /**
     * Shows msg on the handler thread, so any thread may call it. The shared toast is created once
     * and its text replaced; quiet mode suppresses it.
     */
    public void showMsgOnToast(String msg) {
        try {
            final String final_msg = msg;
            mMediaplayerHandler.post(new Runnable(){
                @Override
                public void run() {
                    if (mToast == null) {
                        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    if(!mQuietMode) {
                        mToast.setText(final_msg);
                        mToast.show();
                    }
                }
            });
        } catch(Exception e) {
            MLog.e("showMsgOnToast  e:"+e);
        }
    }

    /**
     * Shows the load-failure message for a track, worded by the player's error code. Nothing is
     * shown in quiet mode, or when a network condition applies to a DRM file, since
     * checkDrmAvailable(true) shows its own message then.
     */
    private void showErrorMsgOnToast(String trackName) {
        try {
            final String track_Name = trackName;

            mMediaplayerHandler.post(new Runnable(){
                @Override
                public void run() {

                    int errorCode = 0;
                    if (mErrorToast == null) {
                        mErrorToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    if(checkDrmAvailable(true) == 0 && !mQuietMode) {
                        if(mPlayer != null) {
                            errorCode = mPlayer.getErrorCode();
                        }
                        MLog.e("MusicPlaybackService", "=>errorCodeExt2:"+errorCode);
                        if (errorCode == ERROR_BAD_DCF_INFORM) {
                            mErrorToast.setText("'"+track_Name+"'\n"+getString(R.string.DRMError_Bad_DCF_Inform));
                        } else if (errorCode == ERROR_DEVICE_NOT_REGISTERED) {
                            mErrorToast.setText("'"+track_Name+"'\n"+getString(R.string.DRMError_Device_Not_Registered));
                        } else if (errorCode == ERROR_DATE_EXPIRED) {
                            mErrorToast.setText("'"+track_Name+"'\n"+getString(R.string.DRMError_Date_Expired));
                        } else if (errorCode == ERROR_INVALID_OWNERSHIP) {
                            mErrorToast.setText("'"+track_Name+"'\n"+getString(R.string.DRMError_Invalid_Ownership));
                        } else if (errorCode == ERROR_NOT_VALID_TIME) {
                            mErrorToast.setText("'"+track_Name+"'\n"+getString(R.string.DRMError_Not_Valid_Time));
                        } else if (errorCode == ERROR_INVALID_ALLOWABLESERVICE) {
                            mErrorToast.setText("'"+track_Name+"'\n"+getString(R.string.DRMError_Invalid_Allowable_Service));
                        } else if (errorCode == ERROR_NOT_VALID_AUTH_TIME) {
                            mErrorToast.setText("'"+track_Name+"'\n"+getString(R.string.DRMError_Not_Valid_AuthTime));
                        } else if (errorCode == ERROR_INVALID_SERVICE_TIME) {
                            mErrorToast.setText("'"+track_Name+"'\n"+getString(R.string.DRMError_Invalid_ServiceTime));
                        } else {
                            mErrorToast.setText("'"+track_Name+"'\n"+getString(R.string.playback_failed));
                        }
                        mErrorToast.show();
                    }
                }
            });
        } catch(Exception e) {
            MLog.e("showErrorMsgOnToast  e:"+e);
        }
    }

    /**
     * Player callback for a playback error: stops and announces it, then shows the hold-on text,
     * or the title with the failed text for cloud-box files ending in mid, midi, smf or imy.
     */
    Runnable mshowErrorMsgOnToast = new Runnable() {

        @Override
        public void run() {

            stop(true);
            notifyChange(PLAYSTATE_CHANGED, false);
            notifyChange(PLAYSTATUS_RESPONSE, false);
            Log.w(TAG, "Show error message - " + mCurrItem.getDisaplyTitle());
            if(isSupportFileType(mCurrItem)) {
                showMsgOnToast(getString(R.string.holdonPlayerExit));
            } else {
                showMsgOnToast("\"" + mCurrItem.getDisaplyTitle() + "\"\n"+ getString(R.string.playback_failed));
            }
        }
    };

    /**
     * Resumes after an interruption: opens the item if needed and refuses during an active call.
     * If the audio mode is still in a call it waits through MODE_INCALL polling; otherwise it
     * plays from volume 0.1 and starts the FADEIN steps.
     */
    private void startAndFadeIn() {
        Log.e(TAG, "startAndFadeIn() mPlayer.isInitialized():"+mPlayer.isInitialized());
        if (!mPlayer.isInitialized())
            openCurrent(true);

        if (isCallState()) {
            Log.e(TAG, "=>block start to play on Call state!!");
        } else {
            if (mAudioManager.getMode() == AudioManager.MODE_IN_CALL) {
                mMediaplayerHandler.removeMessages(MODE_INCALL);
                mMediaplayerHandler.sendEmptyMessageDelayed(MODE_INCALL, 10);
            } else {
                synchronized(mMediaplayerHandler) {
                    mPausedByTransientLossOfFocus = false;
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);

                    play();

                    mCurrentVolume = 0.1f;
                    mPlayer.setVolume(mCurrentVolume);
                    mMediaplayerHandler.removeMessages(FADEIN);
                    mMediaplayerHandler.sendEmptyMessageDelayed(FADEIN, 50);
                }
            }
        }
    }

    /**
     * Compares the text after the last dot, ignoring case: "x.MID" matches "mid". A name without a
     * dot is compared whole.
     */
    private static boolean checkFileType(String filename, String type)
    {
        String ext = filename.substring(filename.lastIndexOf(".") + 1,
                                  filename.length());
        return ext.equalsIgnoreCase(type);
    }

    /**
     * False only for cloud-box items whose display title ends in mid, midi, smf or imy; a null
     * item counts as supported.
     */
    private boolean isSupportFileType(MusicItemInfo item) {
        if (item == null) {
            return true;
        }

        boolean result = true;

        String filename = item.getDisaplyTitle();
        if (item.getCntsType() != MusicItemInfo.PLAY_UPLUS_BOX) {
            result = true;
        } else if (checkFileType(filename, "mid")) {
            result = false;
        } else if (checkFileType(filename, "midi")) {
            result = false;
        } else if (checkFileType(filename, "smf")) {
            result = false;
        } else if (checkFileType(filename, "imy")) {
            result = false;
        }

        return result;
    }

    /**
     * If the player has no source but a path is remembered, sets it again and returns true; the
     * result says a retry happened, not that it succeeded.
     */
    public boolean checkDRM()
    {
        boolean result = false;

        if (!mPlayer.isInitialized()) {
            if(mFileToPlay != null)
            {
                mPlayer.setDataSource(getApplicationContext(), mFileToPlay);
                result = true;
            }
        }
        return result;
    }

    /**
     * Player callback when the media server died: builds a replacement player with the same
     * callbacks, handler and wake lock, then posts SERVER_DIED after 2 s.
     */
    Runnable mServerDieMediaPlayer = new Runnable() {
        @Override
        public void run() {

            ArrayRunnable ar = new ArrayRunnable(new ArrayList<Runnable>());
            ar.add(mTurnOffAudioEffect,ARRAYRUN_TURNOFF_AUDIOEFFECT_IDX);
            ar.add(mOpenAsyncComplete, ARRAYRUN_OPENCOMPLETE_IDX);
            ar.add(mshowErrorMsgOnToast, ARRAYRUN_SHOWTOAST_ERROR_IDX);
            ar.add(mServerDieMediaPlayer, ARRAYRUN_SERVERDIE_MEDIAPLAYER_IDX);
            mNotiPlayer.stopForeground(MusicPlaybackService.this, true);
            mPlayer = new MultiPlayer(MusicPlaybackService.this.getApplicationContext(), ar);
            mPlayer.setHandler(mMediaplayerHandler);
            mPlayer.setWakeLock(mWakeLock);
            mMediaplayerHandler.sendMessageDelayed(mMediaplayerHandler.obtainMessage(SERVER_DIED), 2000);
        }
    };

    /**
     * Reads the airplane-mode setting; any non-zero value means on.
     */
    public boolean isAirPlaneMode()
    {
        boolean result = false;
        int airmode = Settings.System.getInt(getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0);

        result = airmode != 0 ? true: false;
        return result;
    }

    /**
     * True when neither a mobile nor a Wi-Fi connection is up.
     */
    public boolean isWirelessInternet()
    {
        boolean result = false;
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        result = (mobile == null || !mobile.isConnected()) && !wifi.isConnected();

        return result;
    }

    /**
     * Roaming as the telephony service reports it.
     */
    public boolean isRoaming()
    {
        boolean result = false;
        TelephonyManager telephoneManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        result = telephoneManager.isNetworkRoaming();
        return result;
    }

    /**
     * A cloud-box item with a URL. mPlayPos must lie inside the array.
     */
    public boolean isStreaming()
    {
        return (mPlayPos >= 0 && mPlayList != null && mPlayPos < mPlayList.length
            && mPlayList[mPlayPos].nCntType == MusicItemInfo.PLAY_UPLUS_BOX
            && mPlayList[mPlayPos].getURL(this) != null);
    }

    public int buffering_percent() {
        return mPlayer.buffering_percent();
    }

    /**
     * Runs the rights check on the current file, from the cursor's DATA column or else
     * mFileToPlay. On failure: a rights-object error broadcast when the result is 2 and no network
     * condition applies; else a counter of -1, which ends retry loops, while the player screen
     * runs; else one more counted failure. Playing is then marked stopped.
     */
    public boolean checkRO()
    {
        boolean result = false;

        if (mCursor != null) {
            mDrmPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        }else {
            mDrmPath = mFileToPlay;
        }
        MLog.w(TAG, "mDrmPath("+ mDrmPath +")"+"   mQuietMode:" + mQuietMode);
        mDrmRet = mMusicDrm.checkRO(mDrmPath);
        if(mDrmRet != 0)
        {
            if((checkDrmAvailable(false) == 0) && (mDrmRet == 2))
            {
                notifyChange(DRM_RO_ERROR);
            } else if (MusicUtils.isActivityRunning(this, MusicPlaybackActivity.class.getName()))
            {
                mOpenFailedCounter = -1;
            } else {
                mOpenFailedCounter++;
            }
            mIsSupposedToBePlaying = false;
            gotoIdleState();
            notifyChange(PLAYSTATE_CHANGED);
            notifyChange(PLAYSTATUS_RESPONSE, false);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * For a failed .odf file, returns the message resource for the first blocking condition,
     * airplane mode, then roaming, then no connection, or 0. When one applies it resets the
     * pending rights update and, if noti is set, shows the message.
     */
    public int checkDrmAvailable(boolean noti)
    {
        int notify_id = 0;
        if (mDrmRet != 0 && mDrmPath != null && mDrmPath.indexOf(".odf") >= 0)
        {
            if (isAirPlaneMode())
            {
                notify_id = R.string.AirPlaneMode;
            }
            else if (isRoaming())
            {
                notify_id = R.string.AbroadRoamingArea;
            }
            else if (isWirelessInternet())
            {
                notify_id = R.string.NotSupportNetwork;
            }
            if(notify_id != 0)
            {
                if(noti)
                {
                    showMsgOnToast(getString(notify_id));
                    MLog.w(TAG, "showMsgOnToast("+ getString(notify_id) + ")");
                }
                mMusicDrm.resetRoUpdate();
            }
            MLog.w("notify_id:"+notify_id);
        }
        return notify_id;
    }

    /**
     * Digits for the shuffle-history encoding in saveQueue.
     */
    private final char hexdigits [] = new char [] {
        '0', '1', '2', '3',
        '4', '5', '6', '7',
        '8', '9', 'a', 'b',
        'c', 'd', 'e', 'f'
    };

    /**
     * Loads the store row for path into mCursor. When found, the queue is replaced by that single
     * item at position 0 and the step counter reset.
     */
    private void getCursor(String path)
    {
        MLog.w(TAG, "=>mCursor == null");

        ContentResolver resolver = getContentResolver();
        Uri uri;
        String where;
        String[] selectionArgs;

        // A media content URI names the row itself; any other path is matched against the DATA
        // column of the store that getContentUriForPath picks.
        if (path.startsWith("content://media/")) {
            uri = Uri.parse(path);
            where = null;
            selectionArgs = null;
        } else {
            uri = MediaStore.Audio.Media.getContentUriForPath(path);
            where = MediaStore.Audio.Media.DATA + "=?";
            selectionArgs = new String[] { path };
        }
        MLog.w(TAG, "=>uri("+uri+")");

        try {
            if(mCursor != null)
                mCursor.close();

            Cursor tc = resolver.query(uri, mCursorCols, where, selectionArgs, null);
            mCursor = MusicDBInfo.CopyCursor(tc, null);

            if(tc != null)
                tc.close();

            if (mCursor != null) {
                if (mCursor.getCount() == 0) {
                    mCursor.close();
                    mCursor = null;
                    MLog.w(TAG, "=>query fail, no cursor returned!!");
                } else {
                    // Moves to the single row so the getters can read it.
                    mCursor.moveToNext();

                    ensurePlayListCapacity(1);
                    mPlayListLen = 1;
                    mPlayList[0] = new MusicItemInfo(mCursor, MusicItemInfo.PLAY_LOCAL);
                    mPlayPos = 0;
                    mFirstPos = 0;
                    MLog.w(TAG, "=>mediaId("+mPlayList[0].getAudioID()+")");
                }
            }
        } catch (UnsupportedOperationException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the current item, announces it, and plays it only if its source loaded.
     */
    public void playCurrent() {
        MLog.w(TAG, "playCurrent()");
        openCurrent(true);
        notifyChange(META_CHANGED);
        notifyChange(PLAYSTATUS_RESPONSE, false);
        if(mPlayer.isInitialized())
            play();
    }

    public void play() {
        play(false);
    }

    /**
     * Starts the player if everything allows: no active call, rights valid, storage mounted and a
     * source open. motion_toast adds the gesture toast. With no source it builds an auto playlist
     * for an empty queue, shows the player's load error, or asks the user to pick another item.
     */
    public void play(boolean motion_toast) {
        Log.w(TAG, "play()");
        MusicATCommand.setATCommand("0x0002");
        // For a stream the no-play flag is cleared; while it is still preparing, nothing more
        // happens here, and mOpenAsyncComplete calls play again when the open completes.
        if (isStreaming() && mPlayer != null) {
            Log.e(TAG, "=>mPlayer.isPrepared():"+mPlayer.isPrepare());
            mPlayer.setStreamNoPlay(false);
            if (mPlayer.isPrepare())
                return;
        }

        if (isCallState()) {
            MLog.w(TAG, "=>play request on Call state!!");
            showMsgOnToast(getString(R.string.popupCantPlayDuringCall));
        } else {
            // Plays only when checkDrmAvailable finds no blocking condition and the last rights
            // check passed.
            if (checkDrmAvailable(true) == 0 && mDrmRet == 0) {
                if(mMusicDrm.IsNeedToRoUpdate()) {
                    MLog.w(TAG, "=>Need to RO Update!!");
                } else {
                    if(!hasStorage()) {
                        Log.w(TAG, "hasStorage = false!!");
                        showMsgOnToast(getString(R.string.holdonPlayerExit));
                    } else {
                        MLog.w(TAG, "mPlayer.isInitialized():"+mPlayer.isInitialized()+" mPlayListLen:"+mPlayListLen);
                        if (mPlayer.isInitialized()) {
                            if (mAudioManager != null) {
                                mAudioManager.requestAudioFocus(mAudioFocusListener,
                                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                            }
                            registerRemoteControl();
                            MLog.w(TAG, "=>mPlayer is Initialized!!");
                            long duration = duration();
                            // Within the last 2 s of a track longer than 2 s, a move to the next
                            // item is posted before starting: with 200 s at 198.5 s it advances.
                            // Repeat-current skips this and starts where it is.
                            if (mRepeatMode != REPEAT_CURRENT && duration > 2000
                                && mPlayer.position() >= duration - 2000) {
                                next(true);
                            }

                            // Any ducking fade is cancelled and the volume reset to full once
                            // started.
                            mPlayer.start();
                            mPausedByTransientLossOfFocus = false;
                            mTurnOnAudioEffect.run();

                            // The play count rises only when starting from stop, not when resuming
                            // from pause.
                            if (mQueueIsSaveable && getPlayStateString().equalsIgnoreCase("stop")) {
                                try {
                                    MusicDBManager.updatePlaycount(this, getAudioId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mMediaplayerHandler.removeMessages(FADEDOWN);

                            mCurrentVolume = 1.0f;
                            mPlayer.setVolume(mCurrentVolume);
                            MusicATCommand.setATCommand("0x0001");
                            setPlayState("play");
                            // Listeners are told only on the change from not playing to playing.
                            if (!mIsSupposedToBePlaying) {
                                mIsSupposedToBePlaying = true;
                                notifyChange(PLAYSTATE_CHANGED);
                                notifyChange(PLAYSTATUS_RESPONSE, false);
                            }

                            // Foreground notification id 1 keeps the service in the foreground
                            // while playing.
                            mNotiPlayer.setStatus(this, mPlayList[mPlayPos], getPlayStateString());
                            startForeground(1, mNotiPlayer.getNotificationStatus());

                            if(motion_toast)
                                showMsgOnToast(getString(R.string.gesture_action_next));

                        } else if (mPlayListLen <= 0) {
                            // Empty queue: builds an auto playlist of up to 30 library tracks and
                            // plays it.
                            if(!mQuietMode)
                                showMsgOnToast(getString(R.string.make_auto_playlist));

                            MLog.e(TAG, "=>no lists[] to play. New list will be created!!");
                            setShuffleMode(SHUFFLE_AUTO);

                            // If the auto playlist could not be built, tells the user there is
                            // nothing to play.
                            if(mPlayListLen <= 0 && !mQuietMode)
                                showMsgOnToast(getString(R.string.popupNoContentToPlay));
                        } else if (mPlayer.getErrorCode() != 0 && mCursor != null) {
                            // The player reported an error for a local item: show its message.
                            showErrorMsgOnToast(getTrackName());
                        } else {
                            MLog.e(TAG, "=>this is not available content!!");
                            if(!mQuietMode)
                                showMsgOnToast(getString(R.string.request_newitem_to_play));
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks the media-button registration methods up once per process; if the lookup fails the
     * fields stay null.
     */
    private static void initializeRemoteControlRegistrationMethods() {
        try {
            if (mRegisterMediaButtonEventReceiver == null) {
                mRegisterMediaButtonEventReceiver = AudioManager.class
                        .getMethod("registerMediaButtonEventReceiver",
                                new Class[] { ComponentName.class });
            }
            if (mUnregisterMediaButtonEventReceiver == null) {
                mUnregisterMediaButtonEventReceiver = AudioManager.class
                        .getMethod("unregisterMediaButtonEventReceiver",
                                new Class[] { ComponentName.class });
            }
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        }
    }

    /**
     * Registers the media-button receiver; an exception thrown inside the reflected call is
     * rethrown unwrapped.
     */
    private void registerRemoteControl() {
        try {
            if (mRegisterMediaButtonEventReceiver != null) {
                mRegisterMediaButtonEventReceiver.invoke(mAudioManager,
                        mRemoteControlResponder);
            }
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(ite);
        } catch (IllegalAccessException ie) {
            MLog.e("unexpected " + ie);
        }
    }

    private void unregisterRemoteControl() {
        try {
            if (mUnregisterMediaButtonEventReceiver != null) {
                mUnregisterMediaButtonEventReceiver.invoke(mAudioManager,
                        mRemoteControlResponder);
            }
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(ite);
        } catch (IllegalAccessException ie) {
            System.err.println("unexpected " + ie);
        }
    }

    /**
     * Play with a call check; opens and announces the item first if the player has no source.
     */
    public void playEx() {
        if (isCallStateEx()) {
            MLog.w(TAG, "=>play request on Call state!!");
            showMsgOnToast(getString(R.string.popupCantPlayDuringCall));
        } else {
            if (!mPlayer.isInitialized()) {
                openCurrent(true);
                notifyChange(META_CHANGED);
            }
            play();
        }
    }

    /**
     * Stops the player, drops the cursor and path and stores the stop state. With
     * remove_status_icon it also does a quick save first, arms the idle timer, drops the
     * notification and clears the playing flag; without it those stay, which openCurrent relies on
     * when changing tracks.
     */
    final void stop(boolean remove_status_icon) {

        if (remove_status_icon) {
            Log.w(TAG, "stop()");
            if (mQueueIsSaveable) {
                saveQueue(false);
            }
        }
        if (mPlayer.isInitialized()) {
            mPlayer.stop();
        }

        mFileToPlay = null;
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        setPlayState("stop");

        if (remove_status_icon) {
            gotoIdleState();
        }

        if (remove_status_icon) {
            mIsSupposedToBePlaying = false;
        }
    }

    public void stop() {
        stop(true);
    }

    /**
     * Pauses only while playing with an open source; a stream still preparing is left alone.
     * Broadcasts go out before the player pauses, and the podcast bookmark is saved at the paused
     * position.
     */
    public void pause() {

        Log.w(TAG, "pause()");

        if (isStreaming() && mPlayer != null) {
            Log.e(TAG, "=>mPlayer.isPrepared():"+mPlayer.isPrepare());
            if (mPlayer.isPrepare())
                return;
        }

        if (isPlaying()) {
            if (mPlayer != null && mPlayer.isInitialized()) {

                setPlayState("pause");
                gotoIdleState();
                mIsSupposedToBePlaying = false;
                notifyChange(PLAYSTATE_CHANGED);
                notifyChange(PLAYSTATUS_RESPONSE, false);

                saveBookmarkIfNeeded();
                mPlayer.pause();

                MusicATCommand.setATCommand("0x1000");
            } else {
                MusicATCommand.setATCommand("0x2000");
            }
        }
    }

    /**
     * The intended state, not the player's: true from play until pause, stop, an error or the end
     * of the list.
     */
    public boolean isPlaying() {
        return mIsSupposedToBePlaying;
    }

    @Override
    public boolean isMusicPlaying()
    {
        return isPlaying();
    }

    /**
     * Reads the state string setPlayState wrote; stop when none is stored.
     */
    public String getPlayStateString()
    {
        SharedPreferences listPreference = getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
        return listPreference.getString("com.almero.app.music.preference.playstate","stop");
    }

    /**
     * Ignored with an empty queue or during a call. More than 5 s into the track, unless forced,
     * it restarts the track; otherwise it posts PREV_PROCESS, replacing one still pending.
     */
    public void prev(boolean force) {
        Log.w(TAG, "prev(" + force +")");
        if (mPlayListLen > 0 && !isCallStateEx()) {

            if(!hasStorage()) {
                MLog.e(TAG, "hasStorage = false!!");
                showMsgOnToast(getString(R.string.holdonPlayerExit));
            } else {
                if (mPlayer != null && !force && mPlayer.isInitialized() && mPlayer.position() >= 5000) {
                    seek(0);
                    play();
                } else {
                    mMediaplayerHandler.removeMessages(PREV_PROCESS);
                    mMediaplayerHandler.sendEmptyMessage(PREV_PROCESS);
                }
            }
        }
    }

    /**
     * Picks the previous item: in normal shuffle the last history entry, otherwise the index
     * before the current one, wrapping to the end. At the first shuffled item it restarts that
     * item with a toast. The chosen item is then opened and played.
     */
    private void prevProcess() {
        int histsize = 0;

        if (mShuffleMode == SHUFFLE_NORMAL) {
            if(mHistory != null)
                histsize = mHistory.size();
            else
                histsize = 0;

            if (histsize == 0) {
                showMsgOnToast(getString(R.string.shuffle_very_firstsong));
                seek(0);
                play();
                notifyChange(META_CHANGED);
                notifyChange(PLAYSTATUS_RESPONSE, false);
                return;
            }

            if(mHistory != null)
            {
                // Popping the entry means repeated prev walks back through the shuffle order.
                Integer pos = mHistory.remove(histsize - 1);
                mPlayPos = pos.intValue();

                MLog.w(TAG, "=>History size:"+mHistory.size());
                MLog.w(TAG, "=>History value:"+mHistory.toString());
            }
        } else {
            // Wraps from 0 to the last item, and the step counter moves back with it.
            setPlayPosDecrease();
            setFirstPositionDecrease();
        }
        saveBookmarkIfNeeded();
        stop(false);
        openCurrent(true);
        notifyChange(META_CHANGED);
        notifyChange(PLAYSTATUS_RESPONSE, false);
        // A source that failed to open is explained only when a rights update is pending.
        if (mPlayer.isInitialized()) {
            play();
        } else if (checkDrmAvailable(true) == 0 && mMusicDrm.IsNeedToRoUpdate()) {
            MLog.w(TAG, "=>Need to RO Update!!");
            showMsgOnToast(getString(R.string.DrmCertifyNotValid));
        }
    }

    public int getOpenFailedCounter() {
        return mOpenFailedCounter;
    }

    /**
     * Moves mPlayPos to the next item to try and returns whether there is one; the current index
     * is pushed onto the history first. Shuffle picks randomly among indices not in the history;
     * otherwise it steps forward and handles the end of the list by repeat mode and force. At the
     * end without repeat it stops, reopens the current item without playing and returns false.
     */
    private boolean nextItemOnList(boolean force, boolean wasPlaying) {

        MLog.e(TAG, "nextItemOnList(" + force + ")");

        if (mHistory == null) {
            return false;
        }
        // Store the current position in the history, but keep the
        // history at a reasonable size
        if (mPlayPos >= 0) {
            mHistory.add(Integer.valueOf(mPlayPos));
        }
        if (mHistory != null && mHistory.size() > MAX_HISTORY_SIZE) {
            mHistory.removeElementAt(0);
        }
        // After a shuffle pass ended, the history is cleared once it holds more entries than the
        // queue, so every item can be picked again.
        if (mPlayEndedByShufflelistFull && mHistory.size() > mPlayListLen) {
            mPlayEndedByShufflelistFull = false;
            mHistory.clear();
        }

        MLog.w(TAG, "=>History size:"+mHistory.size());
        MLog.w(TAG, "=>History value:"+mHistory.toString());

        if (mShuffleMode == SHUFFLE_NORMAL) {
            // Pick random next track from the not-yet-played ones
            int numTracks = mPlayListLen;
            // tracks[i] starts as i; each index found in the history is set to -1 and counted off
            // numUnplayed once. History entries at or past the queue length are ignored.
            int[] tracks = new int[numTracks];
            for (int i=0;i < numTracks; i++) {
                tracks[i] = i;
            }

            int numHistory = mHistory.size();
            int numUnplayed = numTracks;
            for (int i=0;i < numHistory; i++) {
                int idx = mHistory.get(i).intValue();
                if (idx < numTracks && tracks[idx] >= 0) {
                    numUnplayed--;
                    tracks[idx] = -1;
                }
            }

            MLog.w(TAG, "=>numUnplayed:"+numUnplayed);

            // 'numUnplayed' now indicates how many tracks have not yet
            // been played, and 'tracks' contains the indices of those
            // tracks.
            if (numUnplayed <=0) {
                // everything's already been played
                if (mRepeatMode == REPEAT_ALL || force) {
                    //pick from full set
                    MLog.w(TAG, "=>Shuffle : refill unplayed index!!");
                    // All played: repeat-all or force starts a new pass over every index, keeping
                    // the history.
                    numUnplayed = numTracks;
                    for (int i=0;i < numTracks; i++) {
                        tracks[i] = i;
                    }
                } else {
                    // all done
                    MLog.w(TAG, "=>Shuffle : everything's already been played!!");
                    // All played without repeat: stop, announce completion and clear the history.
                    gotoIdleState();
                    openCurrent(false);

                    setPlayState("stop");

                    mNotiPlayer.stopForeground(this, true);
                    notifyChange(PLAYBACK_COMPLETE);
                    mHistory.clear();
                    if(mIsSupposedToBePlaying)
                    {
                        mIsSupposedToBePlaying = false;
                        notifyChange(PLAYSTATE_CHANGED, false);
                    }

                    notifyChange(PLAYSTATUS_RESPONSE, false);

                    MLog.w(TAG, "=>mPlayEndedByShufflelistFull!!");
                    mPlayEndedByShufflelistFull = true;
                    return false;
                }
            }
            if (mPlayListLen > 0) {
                // Takes the skip-th unplayed index: with tracks [0,-1,2,3] and skip 1, the walk
                // passes 0 and stops at 2. The Shuffler never returns the same skip twice running
                // when more than one is possible.
                int skip = mRand.nextInt(numUnplayed);
                int cnt = -1;
                while (true) {
                    while (tracks[++cnt] < 0)
                        ;
                    skip--;
                    if (skip < 0) {
                        break;
                    }
                }
                mPlayPos = cnt;
                return true;
            } else {
                return false;
            }
        } else {
            // Normal playback mode (no shuffle)
            MLog.w(TAG, "=>mFirstPos:" + mFirstPos + " mPlayListLen:" + mPlayListLen);

            // The end of the list is counted from the start point, not from index 0; see
            // mFirstPos.
            if (mFirstPos >= mPlayListLen - 1) {
                MLog.w(TAG, "=>very last track!!");
                // we currently have a candidate file to play, but we
                // are at the end of the list
                if (mRepeatMode == REPEAT_NONE && !force) {
                    // all done
                    MLog.w(TAG, "=>REPEAT_NONE(end)");
                    // Repeat-none at the end: stop, announce completion and return false.
                    gotoIdleState();
                    openCurrent(false);
                    mIsSupposedToBePlaying = false;

                    mNotiPlayer.stopForeground(this, true);
                    setPlayState("stop");
                    notifyChange(PLAYBACK_COMPLETE);
                    notifyChange(PLAYSTATUS_RESPONSE, false);
                    return false;
                } else if (mRepeatMode == REPEAT_ALL || force) {
                    if (mRepeatMode == REPEAT_ALL) {
                        MLog.w(TAG, "=>REPEAT_ALL(keep play)");
                    } else {
                        MLog.w(TAG, "=>force to play");
                    }
                    // Repeat-all or force wraps back to the start point.
                    mPlayPos = mFirstFix;

                    mFirstPos = 0;
                }
            } else {
                // Steps forward, wrapping the index at the end of the queue.
                setPlayPosIncrease();
                setFirstPositionIncrease();
            }
            // Continues only while fewer opens have failed than there are items.
            return mOpenFailedCounter < mPlayListLen;
        }
    }

    public void next(boolean force) {
        next(force, false);
    }

    /**
     * Posts the move to NEXT_PROCESS, replacing one still pending. A forced next is refused during
     * a call, while an automatic one such as a track end still runs; storage must be mounted.
     */
    public void next(boolean force, boolean toast) {
        Log.w(TAG, "next(" + force + ")");
        if (mPlayListLen > 0 && (!isCallStateEx() || !force)) {
            if(!hasStorage()) {
                Log.e(TAG, "=>hasStorage() false");
                showMsgOnToast(getString(R.string.holdonPlayerExit));
            } else {
                // Slots: force, the gesture-toast flag, and whether to play after opening.
                boolean [] result = new boolean[3];
                result[0] = force;
                result[1] = toast;
                result[2] = true;

                mMediaplayerHandler.removeMessages(NEXT_PROCESS);
                Message msg = mMediaplayerHandler.obtainMessage(NEXT_PROCESS, result);
                mMediaplayerHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Steps with nextItemOnList and opens each candidate quietly until one opens, none is left, or
     * failures pass the queue length. It then announces the item and plays it if asked. If every
     * item failed it stops, announces completion, reopens the current item and shows why.
     */
    private void nextProcess(boolean [] result) {

        boolean bOverFlowFail = false;

        mOpenFailedCounter = 0;

        boolean bHasNext = false;
        int max_num = mPlayListLen;

        // Quiet mode keeps each failed attempt from raising a toast.
        mQuietMode = true;
        do {
            bHasNext = nextItemOnList(result[0], result[2]);
            if(!bHasNext)
                break;

            openCurrent(true);

            if(mOpenFailedCounter > 0)
                notifyChange(OPEN_FAILED);

            if (mOpenFailedCounter <= 0 || mOpenFailedCounter > max_num)
                break;
        } while ( true );

        // Failures reaching the queue length mean no item could be opened.
        if(mOpenFailedCounter >= max_num)
            bOverFlowFail = true;

        mOpenFailedCounter = 0;
        mQuietMode = false;

        saveBookmarkIfNeeded();
        notifyChange(META_CHANGED);
        // Plays only if a candidate was found, it opened, and the request asked to play; a seek
        // near the end while paused opens the next item without playing.
        if (bHasNext && mPlayer.isInitialized() && result[2]) {
            play(result[1]);
        } else if (bOverFlowFail){
            Log.e(TAG, "No more next item to play!!!");
            stop(false);
            notifyChange(PLAYBACK_COMPLETE, false);

            openCurrent(false);
            showErrorMsgOnToast(getTrackName());
        }
        notifyChange(PLAYSTATUS_RESPONSE, false);
    }

    /**
     * Arms the idle timer; unless the state is stop and if mNotiPlayer.pause succeeds, the
     * notification stays in the foreground, otherwise it is dropped.
     */
    private void gotoIdleState() {

        MLog.w(TAG, "gotoIdleState()");

        mDelayedStopHandler.removeCallbacksAndMessages(null);
        Message msg = mDelayedStopHandler.obtainMessage();
        mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);

        if (!getPlayStateString().equalsIgnoreCase("stop") && mNotiPlayer.pause(this)) {
            startForeground(1, mNotiPlayer.getNotificationStatus());
        } else {
            mNotiPlayer.stopForeground(this, true);
        }
    }

    /**
     * For podcasts, writes the current position to the store's BOOKMARK column. A bookmark within
     * 10 s of the position is left alone, and 0 is written within the first 15 s or last 10 s.
     * Example: at 12 s with a bookmark of 60 s, 0 is written; at 65 s nothing changes.
     */
    private void saveBookmarkIfNeeded() {

        try {
            if (isPodcast()) {
                long pos = position();
                long bookmark = getBookmark();
                long duration = duration();
                if ((pos < bookmark && (pos + 10000) > bookmark) ||
                        (pos > bookmark && (pos - 10000) < bookmark)) {
                    // The existing bookmark is close to the current
                    // position, so don't update it.
                    return;
                }
                if (pos < 15000 || (pos + 10000) > duration) {
                    // if we're near the start or end, clear the bookmark
                    pos = 0;
                }

                // write 'pos' to the bookmark field
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.BOOKMARK, pos);
                Uri uri = ContentUris.withAppendedId(getContentUri(mPlayList[mPlayPos].getCntsType()),
                mCursor.getLong(IDCOLIDX));

                getContentResolver().update(uri, values, null, null);
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps an auto-shuffle queue rolling. When more than 10 items precede the current one, all
     * but the last 8 of them are removed: at position 12, items 0 to 3 go and the position becomes
     * 8. Random pool items are then appended until the current item and those after it number 7.
     */
    public void doAutoShuffleUpdate() {
        boolean notify = false;
        if (mPlayPos > 10) {
            removeTracks(0, mPlayPos - 9);
            notify = true;
        }

        int to_add = 7 - (mPlayListLen - (mPlayPos < 0 ? -1 : mPlayPos));
        for (int i = 0; i < to_add; i++) {
            int lookback = mHistory.size();
            int idx = -1;
            // Picks a pool index not among the last lookback history entries, halving lookback
            // after each repeat so the search ends: at 0 any index is accepted.
            while (true) {
                idx = mRand.nextInt(mAutoShuffleList.length);
                if (!wasRecentlyUsed(idx, lookback)) {
                    break;
                }
                lookback /= 2;
            }
            mHistory.add(Integer.valueOf(idx));
            if (mHistory.size() > MAX_HISTORY_SIZE) {
                mHistory.remove(0);
            }
            ensurePlayListCapacity(mPlayListLen + 1);
            mPlayList[mPlayListLen++] = mAutoShuffleList[idx];
            notify = true;
        }
        if (notify) {
            notifyChange(QUEUE_CHANGED);
        }
    }

    /**
     * True if idx is among the last lookbacksize history entries; a lookback larger than the
     * history is cut to its size.
     */
    private boolean wasRecentlyUsed(int idx, int lookbacksize) {

        if (lookbacksize == 0) {
            return false;
        }

        int histsize = mHistory.size();
        if (histsize < lookbacksize) {
            lookbacksize = histsize;
        }

        int maxidx = histsize - 1;
        for (int i = 0; i < lookbacksize; i++) {
            long entry = mHistory.get(maxidx - i).intValue();
            if (entry == idx) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the flag that mMusicDeletedObserver sets and setUpdateFlag changes.
     */
    public boolean isNeedUpdate()
    {
        MLog.i(TAG, "Is Need Update ==> " + mContentsChanged);
        return mContentsChanged;
    }

    boolean mContentsChanged = false;
    public void setUpdateFlag(boolean val)
        {
        mContentsChanged = val;
        }

    /**
     * Marks the contents as changed on every change notification it receives.
     */
    ContentObserver mMusicDeletedObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange)
            {
            super.onChange(selfChange);
            mContentsChanged = true;
            MLog.e(TAG, " mContentsChanged mContentsChanged ");
        }
    };

    /**
     * Off-hook only, and ignored while the RMS connection is up; play and startAndFadeIn use it.
     */
    public boolean isCallState()
    {
        boolean result = false;
        String srvName = Context.TELEPHONY_SERVICE;

        TelephonyManager telephoneManager = (TelephonyManager)getSystemService(srvName);

        int callstate = telephoneManager.getCallState();

        result = (callstate == TelephonyManager.CALL_STATE_OFFHOOK && !MusicUtils.isRmsConnected(getApplicationContext())) ? true : false; //phone is active

        return result;
    }

    /**
     * Any non-idle call state, so ringing counts too, also ignored while the RMS connection is up;
     * the command handlers, next and prev use it.
     */
    public boolean isCallStateEx()
    {
        boolean result = false;
        String srvName = Context.TELEPHONY_SERVICE;

        TelephonyManager telephoneManager = (TelephonyManager)getSystemService(srvName);

        int callstate = telephoneManager.getCallState();

        result = (callstate != TelephonyManager.CALL_STATE_IDLE && !MusicUtils.isRmsConnected(getApplicationContext())) ? true : false; //phone is active

        return result;
    }

    /**
     * Replaces the queue with up to 30 library tracks matching the default filter, starting at
     * position 0 with shuffle off. Returns false if the query finds nothing or throws.
     */
    private boolean makeAutoPlayList()
    {
        MLog.w(TAG, "makeAutoPlayList()");

        ContentResolver res = getContentResolver();
        Cursor c = null;
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter(
                    "limit", String.valueOf(30)).build();

            String[] projection = MusicDBInfo.getProjection(1);
            String where = MusicDBInfo.getDefaultWhere(1, 1000, -1, null);

            c = res.query(uri, projection, where , null, null);

            if(c != null && c.getCount() != 0)
            {
                int len = c.getCount();
                MusicItemInfo[] list = new MusicItemInfo[len];

                for (int i = 0; i < len; i++) {
                    c.moveToNext();
                    list[i] = new MusicItemInfo(c, MusicItemInfo.PLAY_LOCAL);
                }

                boolean notify = false;
                mPlayListLen = 0;
                mPlayPos = 0;
                mFirstPos = 0;
                mFirstFix = 0;
                mShuffleMode = SHUFFLE_NONE;
                for (int i = 0; i < list.length; i++) {
                    if (i < 5 || i == list.length - 1) {
                        MLog.w(TAG, "=>[" + i + "]:" + list[i]);
                    } else if (i == 5) {
                        MLog.w(TAG, "=>...");
                    }
                    ensurePlayListCapacity(mPlayListLen + 1);
                    mPlayList[mPlayListLen++] = list[i].clone();
                    notify = true;
                }
                if (notify) {
                    notifyChange(QUEUE_CHANGED);
                }
            }else {
                MLog.e(TAG, "=>Query is not working!!!");
                return false;
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return true;
    }

    /**
     * Removes the index range and announces the queue if anything went.
     */
    public int removeTracks(int first, int last) {
        int numremoved = removeTracksInternal(first, last);
        if (numremoved > 0) {
            notifyChange(QUEUE_CHANGED);
        }
        return numremoved;
    }

    /**
     * Removes first..last, clamped to the queue. Positions after the range shift down: removing 1
     * to 2 with position 4 leaves 2. If the current item was inside, the position moves to first,
     * or 0 past the end, and the new current item is reopened and played if playing; an empty
     * queue stops everything. Returns the count after clamping.
     */
    private int removeTracksInternal(int first, int last) {
        synchronized (this) {
            if (last < first) return 0;
            if (first < 0) first = 0;
            if (last >= mPlayListLen) last = mPlayListLen - 1;

            boolean gotonext = false;
            if (first <= mPlayPos && mPlayPos <= last) {
                mPlayPos = first;
                gotonext = true;
            } else if (mPlayPos > last) {
                mPlayPos -= (last - first + 1);
            }
            int num = mPlayListLen - last - 1;
            for (int i = 0; i < num; i++) {
                mPlayList[first + i] = mPlayList[last + 1 + i];
            }
            mPlayListLen -= last - first + 1;

            if (gotonext) {
                if (mPlayListLen == 0) {
                    stop(true);
                    mPlayPos = -1;
                    if (mCursor != null) {
                        mCursor.close();
                        mCursor = null;
                    }
                } else {
                    if (mPlayPos >= mPlayListLen) {
                        mPlayPos = 0;
                    }
                    MLog.w(TAG, "removeTrack mPlayPos:"+mPlayPos);
                    boolean wasPlaying = isPlaying();
                    openCurrent(wasPlaying);
                    if (wasPlaying) {
                        play();
                    }
                }
            }
            return last - first + 1;
        }
    }

    /**
     * Removes every entry with this audio id. isplay false leaves the player alone and sends no
     * broadcast, which openCurrent relies on while cleaning up.
     */
    public int removeTrackEx(long id, boolean isplay) {
        int numremoved = 0;
        synchronized (this) {
            for (int i = 0; i < mPlayListLen; i++) {
                if (mPlayList[i].getAudioID() == id) {
                    numremoved += removeTracksInternalEx(i, i, isplay);
                    // Steps back so the item that slid into this slot is checked too.
                    i--;
                }
            }
        }
        if (numremoved > 0 && isplay) {
            notifyChange(QUEUE_CHANGED);
        }
        return numremoved;
    }

    /**
     * Like removeTrackEx, but a removed current item is always replaced by reopening the next one.
     */
    public int removeTrack(long id) {
        int numremoved = 0;
        synchronized (this) {
            for (int i = 0; i < mPlayListLen; i++) {
                if (mPlayList[i].getAudioID() == id) {
                    numremoved += removeTracksInternal(i, i);
                    i--;
                }
            }
        }
        if (numremoved > 0) {
            notifyChange(QUEUE_CHANGED);
        }
        return numremoved;
    }

    /**
     * Same as removeTracksInternal except that the new current item is reopened only when isplay
     * is true.
     */
    private int removeTracksInternalEx(int first, int last, boolean isplay) {
        synchronized (this) {
            if (last < first) return 0;
            if (first < 0) first = 0;
            if (last >= mPlayListLen) last = mPlayListLen - 1;

            boolean gotonext = false;
            if (first <= mPlayPos && mPlayPos <= last) {
                mPlayPos = first;
                gotonext = true;
            } else if (mPlayPos > last) {
                mPlayPos -= (last - first + 1);
            }
            int num = mPlayListLen - last - 1;
            for (int i = 0; i < num; i++) {
                mPlayList[first + i] = mPlayList[last + 1 + i];
            }
            mPlayListLen -= last - first + 1;

            if (gotonext) {
                if (mPlayListLen == 0) {
                    stop(true);
                    mPlayPos = -1;
                    if (mCursor != null) {
                        mCursor.close();
                        mCursor = null;
                    }
                } else {
                    if (mPlayPos >= mPlayListLen) {
                        mPlayPos = 0;
                    }
                    MLog.w(TAG, "removeTrack mPlayPos:"+mPlayPos);
                    boolean wasPlaying = isPlaying();
                    if (isplay) {
                        openCurrent(wasPlaying);
                        if (wasPlaying) {
                            play();
                        }
                    }
                }

            }
            return last - first + 1;
        }
    }

    /**
     * Applies a shuffle mode when it differs, or whenever the queue is empty. None makes the
     * current item the start point. Auto builds and plays a new auto playlist and returns with
     * shuffle off, without saving here.
     */
    public void setShuffleMode(int shufflemode) {
        if (!(mShuffleMode == shufflemode) || !(mPlayListLen > 0)) {
            MLog.w(TAG, "setShuffleMode(" + shufflemode + ")");
            synchronized (this) {
                mShuffleMode = shufflemode;
                if (mShuffleMode == SHUFFLE_NONE) {
                    mFirstFix = mPlayPos;
                    mFirstPos = 0;
                } else if (mShuffleMode == SHUFFLE_AUTO) {
                        mShuffleMode = SHUFFLE_NONE;
                        if(makeAutoPlayList()) {
                            openCurrent(true);
                            seek(0);
                            play();
                            notifyChange(META_CHANGED);
                            notifyChange(PLAYSTATUS_RESPONSE, false);
                        }
                    return;
                }
                saveQueue(false);
                notifyChange(REPEAT_CHANGED);
            }
        }
    }

    /**
     * Like setShuffleMode for the auto value, but opens the first item without playing and with a
     * toast; other values are stored without saving.
     */
    public void setShuffleAuto(int shufflemode) {
        if (!(mShuffleMode == shufflemode) || !(mPlayListLen > 0)) {
            MLog.w(TAG, "setShuffleMode(" + shufflemode + ")");
            synchronized (this) {
                mShuffleMode = shufflemode;
                if (mShuffleMode == SHUFFLE_AUTO) {
                        mShuffleMode = SHUFFLE_NONE;
                        if(makeAutoPlayList()) {
                            showMsgOnToast(getString(R.string.make_auto_playlist));
                            openCurrent(false);
                            notifyChange(META_CHANGED);
                            notifyChange(PLAYSTATUS_RESPONSE, false);
                        }
                }
            }
        }
    }

    public int getShuffleMode() {
        return mShuffleMode;
    }

    public void setShuffleDisp(boolean isupdate) {
    }

    public void setShuffleDispUpdate() {
    }

    /**
     * Stores the mode without checking its range; reloadQueue maps unknown values to none on the
     * next start.
     */
    public void setRepeatMode(int repeatmode) {
        MLog.w(TAG, "setRepeatMode(" + repeatmode + ")");
        synchronized (this) {
            mRepeatMode = repeatmode;
            saveQueue(false);
            notifyChange(REPEAT_CHANGED);
        }
    }

    public int getRepeatMode() {
        return mRepeatMode;
    }

    public boolean getTitleMode() {
        return AdapterUtil.getDisplayTitleOption();

    }

    public int getMediaMountedCount() {
        return mMediaMountedCount;
    }

    public String getPath() {
        return mFileToPlay;
    }

    /**
     * File path from the DATA column; null when there is no cursor, as for streams.
     */
    public String getDataPath() {
        synchronized (this) {
            if (mCursor == null) {
                return null;
            }
            return mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        }
    }

    /**
     * Audio id at the current position, or -1 without a player or a valid index.
     */
    public long getAudioId() {
        synchronized (this) {
            if(mPlayList != null) {
                if (mPlayList != null && mPlayer != null && mPlayPos >= 0 && mPlayPos < mPlayList.length) {
                    return mPlayList[mPlayPos].getAudioID();
                }
            }
        }
        return -1;
    }

    public int getQueuePosition() {
        synchronized (this) {
            return mPlayPos;
        }
    }

    /**
     * Jumps to pos. In normal shuffle the current index goes onto the history; otherwise the step
     * counter is recomputed as the wrapped distance from the start point. With 5 items and start
     * point 3, pos 1 gives 1 + (5 - 3) = 3 and pos 4 gives 1. The item is opened and played if
     * fPlay and no call is active.
     */
    public void setQueuePosition(int pos, boolean fPlay) {
        MLog.w(TAG, "setQueuePosition(" + pos + ")");
        synchronized (this) {
            stop(false);

            if (mShuffleMode == SHUFFLE_NORMAL) {
                if (mHistory != null && mPlayPos >= 0) {
                    mHistory.add(Integer.valueOf(mPlayPos));
                }
                if (mHistory != null && mHistory.size() > MAX_HISTORY_SIZE) {
                    mHistory.removeElementAt(0);
                }
                mPlayPos = pos;
            } else {
                mPlayPos = pos;
                if (mFirstFix > mPlayPos) {
                    mFirstPos = mPlayPos + (mPlayListLen - mFirstFix);
                } else {
                    mFirstPos = mPlayPos - mFirstFix;
                }
            }

            openCurrent(fPlay);

            // When the rights check failed and the app is in the background, or in front with its
            // widget list running, later items are tried instead, stopping after more than 20
            // failures.
            if (!mPlayer.isInitialized()) {
                boolean isForeground = MusicUtils.isAppForeground(this, "com.almero.app.music");
                if ( (isForeground && MusicUtils.isActivityRunning(this, WidgetListActivity.class.getName()))
                    || !isForeground) {
                    if(mDrmRet != 0) {
                        while (nextItemOnList(false, false) ) {
                            openCurrent(fPlay);

                            if(mOpenFailedCounter > 0)
                                notifyChange(OPEN_FAILED);

                            if (mOpenFailedCounter <= 0 || mOpenFailedCounter > 20)
                                break;
                        }
                    }
                }
            }

            notifyChange(META_CHANGED);
            notifyChange(PLAYSTATUS_RESPONSE, false);
            if(isCallStateEx()) {
                MLog.w(TAG, "=>play request on Call state!!");
                showMsgOnToast(getString(R.string.popupCantPlayDuringCall));
            } else {
                if(fPlay)
                    play();
                notifyChange(SELECTION_CHANGED, false);
            }
        }
    }

    /**
     * Applies a changed list while keeping the current item: the position moves to the index
     * holding the same audio id, the last one if it appears more than once. A null list clears the
     * queue; with no array yet nothing happens.
     */
    public void setQueue(MusicItemInfo[] list) {
        synchronized (this) {
            if (list == null) {
                mPlayPos = 0;
                mPlayListLen = 0;

                notifyChange(PLAYSTATE_CHANGED);
                notifyChange(PLAYSTATUS_RESPONSE, false);
                mPlayList = null;
            } else if (mPlayList != null) {
                long oldId = getAudioId();
                boolean newlist = true;
                int listlength = list.length;
                if (mPlayListLen == listlength) {
                    newlist = false;
                    for (int i = 0; i < listlength; i++) {
                        if (!list[i].equals(mPlayList[i])) {
                            newlist = true;
                            break;
                        }
                    }
                }

                if (newlist) {
                    addToPlayList(list, -1);
                    notifyChange(QUEUE_CHANGED);
                }
                if (oldId >= 0) {
                    for (int i = 0; list != null && i < list.length; i++) {
                        if (list[i].getAudioID() == oldId) {
                            mPlayPos = i;
                        }
                    }
                }

                if (oldId != getAudioId()) {
                    notifyChange(META_CHANGED);
                    notifyChange(PLAYSTATUS_RESPONSE, false);
                }
            }
        }
    }

    // Returns the index of the item with the given audio id in list,
    // or -1 if it is not there.
    private int findCurrentMatchingIdx(MusicItemInfo[] list, long audioID) {
        for (int i = 0 ; i < list.length ; i++) {
            if (list[i].getAudioID() == audioID) {
                MLog.e(TAG, "find idx = " + i + " / id = " + list[i]);
                return i;
            }
        }
        return -1;
    }

    /**
     * The forms the service's clients call (the binder interface, OnePlayer and the widgets),
     * handed on to the methods above. A delayed request replaces one still pending.
     */
    private Runnable mPendingRequest;

    /**
     * Posts request after delay and cancels the previous pending one, so only the latest delayed
     * request runs.
     */
    private void postRequest(Runnable request, long delay) {
        if (mPendingRequest != null) {
            mMediaplayerHandler.removeCallbacks(mPendingRequest);
        }
        mPendingRequest = request;
        mMediaplayerHandler.postDelayed(request, delay);
    }

    /**
     * Forced next, as from a button.
     */
    public void next() {
        next(true);
    }

    public void next(final boolean force, int delay) {
        postRequest(new Runnable() {
            public void run() {
                next(force);
            }
        }, delay);
    }

    public void next4option(boolean force) {
        next(force);
    }

    public void prev(final boolean force, int delay) {
        postRequest(new Runnable() {
            public void run() {
                prev(force);
            }
        }, delay);
    }

    public void setQueuePosition(int pos, int delay) {
        setQueuePosition(pos, (long) delay);
    }

    public void setQueuePosition(final int pos, long delay) {
        postRequest(new Runnable() {
            public void run() {
                setQueuePosition(pos, true);
            }
        }, delay);
    }

    /** Moves to pos and keeps the play state: it plays only if it was playing. */
    public void setCurrentQueuePosition(final int pos, int delay) {
        postRequest(new Runnable() {
            public void run() {
                setQueuePosition(pos, isPlaying());
            }
        }, delay);
    }

    /**
     * true appends and plays the first new item; false appends.
     */
    public void enqueue(MusicItemInfo[] list, boolean play) {
        enqueue(list, play ? NOW : LAST);
    }

    /**
     * Same as setQueue.
     */
    public void rearrangeQueue(MusicItemInfo[] list) {
        setQueue(list);
    }

    /** Reloads the queue's items from the queue database, where their flags were changed. */
    public void refreshQueue() {
        synchronized (this) {
            if (mQueueDBManager == null) {
                return;
            }
            // Copied only when the stored queue has the same length, and announced without saving
            // since the database already holds it.
            MusicItemInfo[] list = mQueueDBManager.loadQueue();
            if (list != null && list.length == mPlayListLen) {
                System.arraycopy(list, 0, mPlayList, 0, mPlayListLen);
                notifyChange(QUEUE_CHANGED, false);
            }
        }
    }

    public String getPlayState() {
        return getPlayStateString();
    }

    public boolean getIsBTConnection() {
        return com.almero.app.music.service.MultiPlayer.getIsBTConnection();
    }

    /** Takes a track's edited tags into the queue, so the player and the widgets show them. */
    public void setFileTagChange(long id, String title, String album, String artist) {
        // Updates every queue entry with this id, then announces the change if it is the current
        // item.
        synchronized (this) {
            for (int i = 0; i < mPlayListLen; i++) {
                if (mPlayList[i] != null && mPlayList[i].lAudioID == id) {
                    mPlayList[i].szTitle = title;
                    mPlayList[i].szAlbum = album;
                    mPlayList[i].szArtist = artist;
                }
            }
        }
        if (getAudioId() == id) {
            notifyChange(META_CHANGED);
        }
    }

    public void setMusicButtonReceiver() {
        registerRemoteControl();
    }

    /**
     * Restarts the 60-second idle countdown.
     */
    public void setServiceStopTimer() {
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mDelayedStopHandler.sendMessageDelayed(mDelayedStopHandler.obtainMessage(), IDLE_DELAY);
    }

    public void pauseRequest() {
        pause();
    }

    public void playRequest() {
        play();
    }

    /**
     * The start point used for end-of-list detection.
     */
    public int getFirstPosition() {
        return mFirstFix;
    }

    /**
     * Advances the step counter, wrapping to 0 after the last index.
     */
    public void setFirstPositionIncrease() {
        if (mFirstPos < mPlayListLen - 1) {
            mFirstPos++;
        } else {
            mFirstPos = 0;
        }
        MLog.w(TAG, "=>mFirstPos:" + mFirstPos);
    }

    // Returns a copy of mPlayList without the items whose audio id is in removelist.
    private MusicItemInfo[] getRemovedList(long[] removelist) {
        // Ids are table keys so each queue item is checked in constant time; the stored values are
        // not read.
        Hashtable<Long, Integer>   searchTable = new Hashtable<Long, Integer>();

        MLog.list(TAG, "audioIDs", removelist);

        // set audioIDs map keys.
        for(int i = 0; removelist != null && i < removelist.length; i++) {
            searchTable.put(removelist[i], i);
        }

        ArrayList<MusicItemInfo> newList = new ArrayList<MusicItemInfo>();

        for (int i = 0 ; mPlayList!=null && i < mPlayListLen ; i++) {
            if(!searchTable.containsKey(mPlayList[i].getAudioID())){
                newList.add(mPlayList[i].clone());
            }
        }
        MusicItemInfo[] tmp =  newList.toArray(new MusicItemInfo[newList.size()]);
        newList.clear();
        searchTable.clear();
        return tmp;
    }

    /**
     * Moves the step counter back, wrapping to the last index.
     */
    public void setFirstPositionDecrease() {
        if (mFirstPos > 0) {
            mFirstPos--;
        } else {
            mFirstPos = mPlayListLen - 1;
        }
    }

    /**
     * Next index, wrapping to 0 after the last.
     */
    public void setPlayPosIncrease() {
        if (mPlayPos < mPlayListLen - 1) {
            mPlayPos++;
        } else {
            mPlayPos = 0;
        }
        MLog.w(TAG, "setPlayPosIncrease =>mPlayPos:" + mPlayPos);
    }

    // Removes the given audio ids from the queue and reopens the current item if it was removed.
    public void removeQueues(long[] list) {
        if(list == null  || list.length == 0 || mPlayList == null || mPlayListLen == 0)
            return;

        synchronized (this) {

            MusicItemInfo[] removedList ;
            int matchingIdx = 0 ;
            long originalPlayID = -1;
            try{
                // Id of the current item, compared afterwards to decide whether to reopen.
                originalPlayID = mPlayList[mPlayPos].getAudioID();
            }catch(Exception e)
            {
                e.printStackTrace();
                MLog.e("mPlayList.length = " + mPlayList.length);
                MLog.e("mPlayPos         = " + mPlayPos);
                MLog.e("mPlayListLen     = " + mPlayListLen);
            }
            // Clones of the items that survive, in queue order.
            removedList = getRemovedList(list);

            if(removedList != null && mPlayList.length != removedList.length){
                // Finds the new position: the current item if it survives, otherwise the next one
                // that does. With [a,b,c,d], b current and b and c removed, b and c are not found
                // and d is, at index 1 of the new list; if nothing survives after it, index 0.
                do {
                    matchingIdx = findCurrentMatchingIdx(removedList, mPlayList[mPlayPos].getAudioID());
                    mPlayPos ++ ;
                } while(matchingIdx == -1 && mPlayPos < mPlayListLen);
                if (matchingIdx == -1) {
                    matchingIdx = 0;
                }
                // Replaces the queue with the filtered list.
                addToPlayList(removedList, -1);

                notifyChange(QUEUE_CHANGED);

                mPlayPos = matchingIdx;
                mFirstFix = 0;
                if (mPlayListLen == 0) {
                    stop(true);
                    mPlayPos = -1;
                    notifyChange(PLAYSTATE_CHANGED, false);
                    notifyChange(PLAYSTATUS_RESPONSE, false);
                    sendBroadcast(new Intent(PLAYBACK_ALL_REMOVED));
                } else {
                    mQuietMode = true;
                    // Reopens only if the current item changed. If it was playing, tries following
                    // items until one opens and plays it; if none opens, playing is marked
                    // stopped.
                    if (originalPlayID != mPlayList[mPlayPos].getAudioID()) {
                        boolean wasPlaying = isPlaying();
                        openCurrent(wasPlaying);
                        if (wasPlaying) {
                            if(!mPlayer.isInitialized())
                            {
                                mOpenFailedCounter = 0;
                                mQuietMode = true;
                                while(nextItemOnList(false, wasPlaying)) {
                                    openCurrent(wasPlaying);

                                    if(mOpenFailedCounter > 0)
                                        notifyChange(OPEN_FAILED, false);

                                    if (mOpenFailedCounter <= 0 || mOpenFailedCounter > 20)
                                        break;
                                }
                                MLog.w(TAG, "=>mOpenFailedCounter:" + mOpenFailedCounter);
                                mOpenFailedCounter = 0;
                                mQuietMode = false;
                            }

                            if(!mPlayer.isInitialized())
                            {
                                mNotiPlayer.stopForeground(this, true);
                                mIsSupposedToBePlaying = false;
                                notifyChange(PLAYSTATE_CHANGED, false);
                                notifyChange(PLAYSTATUS_RESPONSE, false);
                            }
                            else
                                play();
                        } else {
                            mNotiPlayer.stopForeground(this, true);
                            mIsSupposedToBePlaying = false;
                            setPlayState("stop");
                        }
                        notifyChange(META_CHANGED, false);
                        notifyChange(PLAYSTATUS_RESPONSE, false);
                    }
                    mQuietMode = false;
                }
            }
        }
    }

    /**
     * Previous index, wrapping to the last.
     */
    public void setPlayPosDecrease() {
        if (mPlayPos > 0) {
            mPlayPos--;
        } else {
            mPlayPos = mPlayListLen - 1;
        }
    }

    /**
     * Artist from the cursor, or from the queue item while streaming; null otherwise.
     */
    public String getArtistName() {
        synchronized (this) {
            String artistName = null;
            if (mCursor == null) {
                if (isStreaming()) {
                    artistName = mPlayList[mPlayPos].getArtist();
                }
            } else {
                int idx = mCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                if (idx >= 0) {
                    artistName = mCursor.getString(idx);
                }
            }
            return artistName;
        }
    }

    /**
     * -1 without a cursor, as for streams.
     */
    public long getArtistId() {
        synchronized (this) {
            long artistId = -1;
            if (mCursor != null) {
                int idx = mCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
                if (idx >= 0) {
                    artistId = mCursor.getLong(idx);
                }
            }
            return artistId;
        }
    }

    public String getAlbumName() {
        synchronized (this) {
            String albumName = null;
            if (mCursor == null) {
                if (isStreaming()) {
                    albumName = mPlayList[mPlayPos].getAlbum();
                }
            } else {
                int idx = mCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                if (idx >= 0) {
                    albumName = mCursor.getString(idx);
                }
            }
            return albumName;
        }
    }

    public long getAlbumId() {
        synchronized (this) {
            long albumId = -1;
            if (mCursor == null) {
                if (isStreaming()) {
                    albumId = mPlayList[mPlayPos].getAlbumID();
                }
            } else {
                int idx = mCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                if (idx >= 0) {
                    albumId = mCursor.getLong(idx);
                }
            }
            return albumId;
        }
    }

    /**
     * The title column comes from MusicDBInfo.getDefaultTitleColumn(1); streams use the queue
     * item's title.
     */
    public String getTrackName() {
        String trackName = null;
        synchronized (this) {
            if (mCursor == null) {
                if (isStreaming()) {
                    trackName = mPlayList[mPlayPos].getTitle();
                }
            } else {
                int idx = mCursor.getColumnIndexOrThrow(MusicDBInfo.getDefaultTitleColumn(1));
                if (idx >= 0) {
                    trackName = mCursor.getString(idx);
                }
            }
            return trackName;
        }
    }

    /**
     * Reads IS_PODCAST by its position 8 in mCursorCols; a cursor without that column counts as
     * not a podcast.
     */
    private boolean isPodcast() {
        boolean result = false;
        synchronized (this) {
            if (mCursor != null && mCursor.getColumnIndex(MediaStore.Audio.Media.IS_PODCAST) >= 0
                    && mCursor.getInt(8) > 0) {
                result = true;
            }
            return result;
        }
    }

    /**
     * Bookmark from column 9; 0 without a cursor or that column.
     */
    private long getBookmark() {
        synchronized (this) {
            long bookmark = 0;
            if (mCursor != null && mCursor.getColumnIndex(MediaStore.Audio.Media.BOOKMARK) >= 0) {
                bookmark = mCursor.getLong(9);
            }
            return bookmark;
        }
    }

    /**
     * Duration in ms; 0 with no source or while a stream is preparing.
     */
    public long duration() {
        return mPlayer != null && mPlayer.isInitialized()
                && ((isStreaming() && !mPlayer.isPrepare())
                || !isStreaming()) ? mPlayer.duration() : 0;
    }

    /**
     * Position in ms, kept in mPlayTime; -1 when no source is open.
     */
    public long position() {
        synchronized (this) {
            if (mPlayer.isInitialized()) {
                mPlayTime = mPlayer.position();
                return mPlayTime;
            }
            return -1;
        }
    }

    /**
     * Clamps pos to 0..duration. Within the last 500 ms of a track longer than 0.5 s it does not
     * seek: repeat-current rewinds to 0, otherwise NEXT_PROCESS opens the next item, playing it
     * only if playing now. With 180 s, 179.6 s is past 179.5 s and advances. Returns the player's
     * result, or -1 when it did not seek.
     */
    public long seek(long pos) {
        Log.w(TAG, "seek(" + pos + ")");
        long result = -1;
        if (mPlayer != null && mPlayer.isInitialized()) {
            if (pos < 0) {
                pos = 0;
            }
            if (pos > mPlayer.duration()) {
                pos = mPlayer.duration();
            }

            if (mPlayer.duration() > 500 && pos > mPlayer.duration() - 500) { // close to end
                if (mRepeatMode == REPEAT_CURRENT) {
                    mPlayer.seek(0);
                } else {
                    mMediaplayerHandler.removeMessages(NEXT_PROCESS);
                    boolean [] seekResult = new boolean[3];
                    seekResult[2] = isPlaying();
                    Message msg = mMediaplayerHandler.obtainMessage(NEXT_PROCESS, seekResult);
                    mMediaplayerHandler.sendMessage(msg);
                }
            } else {
                result = mPlayer.seek(pos);
            }
        }
        return result;
    }

    public static final int PLAYBACKSERVICE_STATUS = 1;

    public void setSelectedCursor(Cursor _playlistCursr) {
        mPlaylistCursr = _playlistCursr;
    }

    public Cursor getPlaylistCursr() {
        return mPlaylistCursr;
    }

    public int getAudioSessionId()
    {
        return mPlayer.getAudioSessionID();
    }

     /**
      * True when the second external storage, looked up by reflection, or the primary external
      * storage is mounted, read-only included.
      */
     public static boolean hasStorage() {
         Class<Environment> env = Environment.class;
         try {
             Method m = env.getMethod("get2ndExternalStorageState");
             if (m != null) {
                 String state = (String) m.invoke(env);
                 if (Environment.MEDIA_MOUNTED.equals(state) ||
                     Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                     return true;
                 }
             }
         } catch (Exception e) {
             Log.w(TAG, " 2nd Storage not found !!");
             e.printStackTrace();
         }

         String state = MusicLibraryUtils.getExternalStorageState();
         if (Environment.MEDIA_MOUNTED.equals(state)) {
             return true;
         } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
             return true;
         }
         return false;
     }

     /**
      * Returns SDCARD_SECOND when the second storage is mounted, SDCARD_FIRST when only the
      * primary is, SDCARD_UNMOUNT when neither. With check set it returns SDCARD_MOUNT instead of
      * SECOND, and instead of FIRST only when the second-storage method does not exist.
      */
     public static int mountStorage(boolean check) {
         int ret = SDCARD_UNMOUNT;
         boolean is2ndStorage = false;
         Class<Environment> env = Environment.class;
         try {
             Method m = env.getMethod("get2ndExternalStorageState");
             if (m != null) {
                 is2ndStorage = true;
                 String state = (String) m.invoke(env);
                 if (Environment.MEDIA_MOUNTED.equals(state) ||
                     Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                     return (check) ? SDCARD_MOUNT : SDCARD_SECOND;
                 }
             }
         } catch (Exception e) {
             is2ndStorage = false;
             Log.w(TAG, " 2nd Storage not found !!");
             e.printStackTrace();
         }
         String state = MusicLibraryUtils.getExternalStorageState();

         if (Environment.MEDIA_MOUNTED.equals(state)) {
             ret = (check && !is2ndStorage) ? SDCARD_MOUNT : SDCARD_FIRST;
         } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
             ret = (check && !is2ndStorage) ? SDCARD_MOUNT : SDCARD_FIRST;
         } else {
             ret = SDCARD_UNMOUNT;
         }

         return ret;
     }

     public int getWidgetThemeType() {
         return mPreferences.getInt(WidgetUtils.WIDGET_THEMETYPE, 0);
     }

     /**
      * A negative themeType cycles the stored theme from 0 to 5 and back: 2 becomes 3 and 5
      * becomes 0. Other values are stored as given.
      */
     public void setWidgetThemeType(int themeType) {
        SharedPreferences.Editor mPreferencesEditor = mPreferences.edit();

        int mWidgetStyle;
        if (themeType < 0) {
            mWidgetStyle = getWidgetThemeType();
            if (mWidgetStyle >= 5 ) {
                mWidgetStyle = 0;
            } else {
                mWidgetStyle = mWidgetStyle + 1;
            }
        } else {
            mWidgetStyle = themeType;
        }

        mPreferencesEditor.putInt(WidgetUtils.WIDGET_THEMETYPE, mWidgetStyle);
        mPreferencesEditor.apply();
        notifyChange(REFRESH_PROGRESSBAR, false);
     }

     /**
      * Rates the first queue entry with this id in memory, the media database and the queue
      * database, then recounts all ratings.
      */
     public void setRating(int audioID, int rating) {
        MLog.i("setRating  mPlayListLen="+ mPlayListLen+"  audioID="+audioID);
        synchronized(this){
            for(int i = 0; i < mPlayListLen; i++){
                MLog.i("mPlayList[" + i + "].nAudioID="+mPlayList[i].lAudioID);
                if(mPlayList[i].lAudioID == audioID){
                    mPlayList[i].setRate(rating);
                    MusicDBManager.updateRateing(this, mPlayList[i].lAudioID, mPlayList[i].nCntType, rating);
                    if (mQueueDBManager!=null)
                        mQueueDBManager.updateRate(mPlayList[i].lAudioID, rating);
                    CountAllRating.requestCountAllRating(this);
                    return ;
                }
            }
        }
     }

     /**
      * Type 4 items come from the SecretBox store; every other type from the external media store.
      */
     public Uri getContentUri(int cntsType) {
         Uri uri;
         if (cntsType == 4) {
             uri = MusicDBStore.SecretBox.getContentUri();
         } else {
             uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
         }
         return uri;
     }

     /**
      * Type 4 queries all columns; others use mCursorCols with its fixed positions.
      */
     public String[] getColumns(int cntsType) {
         String[] projection = null;
         switch (cntsType) {
             case 4:
                 projection = null;
                 break;
             default:
                 projection = mCursorCols;
                 break;
         }
         return projection;
     }

    /**
     * Tells the simple widget's stack views to reload their data.
     */
    public void notifywidget(){
        AppWidgetManager mgr = AppWidgetManager.getInstance(getApplicationContext());
        int[] appWidgetIds = mgr.getAppWidgetIds(new ComponentName(getApplicationContext(), MusicAppWidgetProviderSimpleType.class));
        mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.stack_view);
    }

    // Runs cb on the shared executor and waits up to 5 seconds;
    // on timeout cb is run directly on the calling thread.
     void processExecute(Callable<Integer> cb) {
         ExecutorService mExecutor = ExecutorServiceAllocHelper.getExecutor();
         if (mExecutor != null) {
             Future<Integer> future = mExecutor.submit(cb);
             try {
                 future.get(5, TimeUnit.SECONDS);
             } catch (InterruptedException e) {
                 e.printStackTrace();
             } catch (ExecutionException e) {
                 e.printStackTrace();
             } catch (TimeoutException e) {
                 e.printStackTrace();
                 try {
                     cb.call();
                 } catch (Exception ee) {
                     ee.printStackTrace();
                 }
             } finally {
                 // The task is cancelled in every case, interrupted if still running.
                 future.cancel(true);
             }
         }
     }

    /**
     * Pause as a task for processExecute.
     */
    class pauseProcess implements Callable<Integer> {
        @Override
        public Integer call() throws Exception {
            mPlayer.pause();
            return null;
        }
    }

    /**
     * Stop as a task for processExecute.
     */
    class stopProcess implements Callable<Integer> {
        @Override
        public Integer call() throws Exception {
            mPlayer.stop();
            return null;
        }
    }

    /**
     * The binder that onBind hands out. Clients run in the service's own process, so each call goes
     * straight to the service.
     */
    static class ServiceStub extends IMusicPlaybackService.Stub {
        private final MusicPlaybackService mService;

        ServiceStub(MusicPlaybackService service, Handler handler) {
            mService = service;
        }

        /**
         * Each call runs on the caller's thread; only the delayed forms pass through postRequest
         * onto the service's handler.
         */
        public void open(MusicItemInfo[] list, int position) {
            mService.open(list, position);
        }

        public void play() {
            mService.play();
        }

        public void pause() {
            mService.pause();
        }

        public void stop() {
            mService.stop();
        }

        public void playCurrent() {
            mService.playCurrent();
        }

        public void next() {
            mService.next();
        }

        public void next(boolean force, int delay) {
            mService.next(force, delay);
        }

        public void next4option(boolean force) {
            mService.next4option(force);
        }

        public void prev(boolean force) {
            mService.prev(force);
        }

        public void prev(boolean force, int delay) {
            mService.prev(force, delay);
        }

        public long seek(long pos) {
            return mService.seek(pos);
        }

        public long duration() {
            return mService.duration();
        }

        public long position() {
            return mService.position();
        }

        public boolean isPlaying() {
            return mService.isPlaying();
        }

        public String getPlayStateString() {
            return mService.getPlayStateString();
        }

        public String getPlayState() {
            return mService.getPlayState();
        }

        public MusicItemInfo[] getQueue() {
            return mService.getQueue();
        }

        public MusicItemInfo getQueueAt(int position) {
            return mService.getQueueAt(position);
        }

        public int getQueueLength() {
            return mService.getQueueLength();
        }

        public int getQueuePosition() {
            return mService.getQueuePosition();
        }

        public void setQueuePosition(int pos, boolean play) {
            mService.setQueuePosition(pos, play);
        }

        public void setQueuePosition(int pos, int delay) {
            mService.setQueuePosition(pos, delay);
        }

        public void setQueuePosition(int pos, long delay) {
            mService.setQueuePosition(pos, delay);
        }

        public void setQueue(MusicItemInfo[] list) {
            mService.setQueue(list);
        }

        public void enqueue(MusicItemInfo[] list, int action) {
            mService.enqueue(list, action);
        }

        public void enqueue(MusicItemInfo[] list, boolean play) {
            mService.enqueue(list, play);
        }

        public void removeQueues(long[] list) {
            mService.removeQueues(list);
        }

        public void rearrangeQueue(MusicItemInfo[] list) {
            mService.rearrangeQueue(list);
        }

        public void refreshQueue() {
            mService.refreshQueue();
        }

        public long getAudioId() {
            return mService.getAudioId();
        }

        public long getAlbumId() {
            return mService.getAlbumId();
        }

        public String getTrackName() {
            return mService.getTrackName();
        }

        public String getArtistName() {
            return mService.getArtistName();
        }

        public String getPath() {
            return mService.getPath();
        }

        public String getDataPath() {
            return mService.getDataPath();
        }

        public int getAudioSessionId() {
            return mService.getAudioSessionId();
        }

        public int getRepeatMode() {
            return mService.getRepeatMode();
        }

        public void setRepeatMode(int mode) {
            mService.setRepeatMode(mode);
        }

        public int getShuffleMode() {
            return mService.getShuffleMode();
        }

        public void setShuffleAuto(int mode) {
            mService.setShuffleAuto(mode);
        }

        public void setWidgetThemeType(int themeType) {
            mService.setWidgetThemeType(themeType);
        }

        public boolean getIsBTConnection() {
            return mService.getIsBTConnection();
        }

        public void setFileTagChange(long id, String title, String album, String artist) {
            mService.setFileTagChange(id, title, album, artist);
        }

        public void setMusicButtonReceiver() {
            mService.setMusicButtonReceiver();
        }
    }
}
