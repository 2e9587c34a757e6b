/*
 * Base activity that binds to the music playback service while started, passes the service's
 * status broadcasts to abstract subclass callbacks, drives DRM rights-object (RO) updates, and
 * runs an equalizer preset picker. onStart binds and registers the receiver, and onStop unbinds
 * and unregisters it. When the connection arrives, m_Service and m_SessionID are set,
 * Service_Connection runs, and then the DRM control enters RO update mode. The receiver ignores
 * broadcasts while m_Service is null. The EQ helper reads the current preset from an audio-effect
 * content provider, shows a single-choice list whose indices map to preset numbers, and applies
 * choices by broadcast with the shared session id.
 */
package com.almero.app.music.player;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.drm.MusicDrm;
import com.almero.app.music.drm.MusicDrmInterface;
import com.almero.app.music.library.CommonThreadHandler;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * @brief  MUSIC Player의 Skeleton Source
 *
 * - 서비스 바인딩, 서비스 Broadcast에 따른 UI Refresh 콜백, EQ Setting 을 포함함
 * - LGUDrmControl 경유해서 MusicDrm을 사용함
 */
public abstract class AbstractServiceBind extends AbstractMotion {

    private static final String TAG = "ServiceDrmActivity";

    // 토스트 팝업 관련
    private Toast mToast;

    // 서비스 바인딩 관련
    private MusicUtils.ServiceToken mToken;

    protected SharedPreferences m_Preferences;  				// Shared pref instance

    /**
     * Set on connect and refreshed on each metachanged broadcast; it is sent with every EQ intent
     * so the effect targets this playback session.
     */
    protected int m_SessionID;                                  /* Audio session id */

    /**
     * True from onStop until the next onStart; DRM error broadcasts start an RO update only while
     * this is false.
     */
    protected boolean paused;
    private String[] mPresetTextFull = null;
    /**
     * Null before the connection arrives, after onStop and after a disconnect; the receiver and
     * the DRM listener check it before each remote call.
     */
    protected IMusicPlaybackService m_Service = null;

    // Context
    protected Context m_Context = null;

    ////////////////////////////////////////////
    //    Interface Method 추상클래스로
    ////////////////////////////////////////////

    ///////////////////////// Service 관련
    /**
     * @brief Service Connection 완료시 호출 -> UI 생성 시 서비스 연결 후에 작업할것이 있는 경우 -> ex) notify Register시
     */
    protected abstract void Service_Connection();

    /**
     * @brief Service MetaChanged 시 호출됨
     */
    protected abstract void Service_MetaChanged();

    /**
     * @brief Service SessionID Change시 호출됨
     */
    protected abstract void Service_SessionChanged();

    /**
     * @brief Playback 완료시 호출
     */
    protected abstract void Service_PlaybackCompleted();

    /**
     * @brief Service ProgressBar 정보 Refresh 를 요청했을때 호출됨, 수행될 작업 => playTime, playtime progress, state ..등등
     */
    protected abstract void Service_RefreshProgressbar();

    /**
     * @brief PlayState가 변경이 완료되었을 때 호출됨
     */
    protected abstract void Service_PlaystateChanged();

    /**
     * @brief Queue 변경이 완료되었을 때 호출됨
     */
    protected abstract void Service_QueueChanged();

    ///////////////////////// DRM 관련
    /**
     * @brief Drm Updated 완료시 호출됨
     */
    protected abstract void Drm_onUpdated();

    /**
     * @brief Drm Failed 된경우 호출됨
     */
    protected abstract void Drm_onFailed();

    /**
     * @brief EQ preset 설정 후 EQ on/off 상태를 알려줌
     */
    protected abstract void MusicEQ_Set(boolean enable);

    ////////////////////////////////////////////////////////////
    //   Default MApp Service Control
    ////////////////////////////////////////////////////////////

    /**
     * @see Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        m_Context = this;

        m_Preferences = getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);

        // The control's constructor registers its listener with the shared MusicDrm instance, so
        // DRM results reach this activity from here on.
        mDrmControl = new LGUDrmControl();

        // Paired with clearInstance in onDestroy, which ends this activity's use of the shared
        // handler.
        CommonThreadHandler.allocInstance(this);
    }

    /**
     * @see Called when the user interface is finally destroyed.
     */
    public void onDestroy() {
        super.onDestroy();

        // drmcontrol release 시 RO update dialog 를 지워줌
        mDrmControl.release();

        // The EQ helper is created lazily on the first popup request, so it is still null if the
        // user never opened the list.
        if (mEQSetting != null) {
            mEQSetting.closeDialogAndclearMusicEQInstance();
            mEQSetting = null;
        }

        // Must run before clearInstance because it goes through getInstance.
        CommonThreadHandler.getInstance().deleteCacheUnderSize(this);
        CommonThreadHandler.clearInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding is redone on every start; the token is what onStop hands back to unbind.
        mToken = MusicUtils.bindToService(this, MSC);   /* BIND to Service */

        // Each action added here has a matching branch in mStatusListener; an action left out of
        // the filter never reaches it.
        IntentFilter f = new IntentFilter();
        f.addAction("com.almero.app.music.playstatechanged");
        f.addAction("com.almero.app.music.metachanged");
        f.addAction("com.almero.app.music.queuechanged");
        f.addAction("com.almero.app.music.playbackcomplete");
        f.addAction("com.almero.app.music.refreshui");

        f.addAction("com.almero.app.music.drmroerror");

        // Registered here and unregistered in onStop, so callbacks only fire while the activity is
        // started.
        registerReceiver(mStatusListener, new IntentFilter(f));
        paused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;

        MusicUtils.unbindFromService(mToken);
        // Cleared by hand because a normal unbind does not call onServiceDisconnected, which
        // Android calls only when the service dies unexpectedly.
        m_Service = null;

        // A null token from the bind in onStart ends the activity here.
        if (mToken == null) {
            finish();
        }

        unregisterReceiver(mStatusListener);

        // Clears the RO update host that startROUpdateMode set on connect, by passing null and
        // false.
        mDrmControl.reset();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the user comes back, for example from the EQ panel, the checked item in an open EQ
        // popup is synced with the provider's stored preset.
        if (mEQSetting != null) {
            mEQSetting.checkAndChoiceItemIfShowingPopup();
        }
    }

    /**
     * One Toast is reused, so quick successive calls replace its text instead of queuing separate
     * popups.
     */
    protected void Toast_showPopup(int resid) {
        if (mToast == null) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(resid);
        mToast.show();
    }

    protected void Toast_showPopup(CharSequence c) {
        if (mToast == null) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(c);
        mToast.show();
    }

    /**
     * Creates the EQ helper on first use and reuses it after that.
     */
    protected void AudioEffect_showListPopup() {
        if (mEQSetting != null) {
            mEQSetting.requestPopupList();
        } else {
            mEQSetting = new MusicEQSetting();
            mEQSetting.requestPopupList();
        }
    }

    /**
     * @see Defining the service connection
     */
    private ServiceConnection MSC = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder service) {
            Log.i(TAG, "MusicService:onServiceConnected()");
            m_Service = IMusicPlaybackService.Stub.asInterface(service);

            try {
                // If the call fails, m_SessionID keeps its previous value (0 on the first connect)
                // and setup continues.
                m_SessionID = m_Service.getAudioSessionId();
            } catch (RemoteException e) {
                // service died
            }

            // Subclass setup runs before RO update mode, which may open a progress dialog and
            // start an update straight away.
            Service_Connection();

            mDrmControl.startROUpdateMode();
        }

        public void onServiceDisconnected(ComponentName classname) {
            m_Service = null;
            Log.i(TAG, "onServiceDisconnected()");
        }
    };

    /**
     * @see Used to receive messages from the Service
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that arrive before the connection, or after onStop cleared the service,
            // are dropped.
            if (action == null || m_Service == null)
                return;

            Log.i(TAG, "mStatusListener:action=" + action);
            if (action.equals("com.almero.app.music.metachanged")) {
                try {
                    // Process SessionId
                    int sessionid = m_Service.getAudioSessionId();
                    // The session is checked before Service_MetaChanged, so subclasses handle a
                    // new session id before the new track metadata.
                    if (m_SessionID != sessionid) {
                        m_SessionID = sessionid;
                        Log.e(TAG, "=>session ID has been changed!!!");
                        Service_SessionChanged();
                    }
                } catch (RemoteException e) {
                    // service died
                }

                Service_MetaChanged();
            } else if (action.equals("com.almero.app.music.playbackcomplete")) {
                Service_PlaybackCompleted();
            } else if (action.equals("com.almero.app.music.refreshui")) {
                Service_RefreshProgressbar();
            } else if (action.equals("com.almero.app.music.drmroerror")) {
                // An RO update is only started while the activity is visible, because it shows a
                // progress dialog.
                if (!paused) {
                    mDrmControl.updateRoData();
                }
            } else if (action.equals("com.almero.app.music.playstatechanged")) {
                Service_PlaystateChanged();
            } else if (action.equals("com.almero.app.music.queuechanged")) {
                Service_QueueChanged();
            }
        }
    };

    ///////////////////////////////////////////////////////
    // MusicON  Drm 관련 LGUDrmControl
    ///////////////////////////////////////////////////////

    /**
     *   @brief MusicDrm 의 RO update 처리 및 결과에 따른 재생 제어
     */
    private LGUDrmControl mDrmControl = null;
    /*package*/ class LGUDrmControl {
        /**
         * At most one RO progress dialog is kept; showRODialog replaces it and dismissRODialog
         * hides it.
         */
        private ProgressDialog mDrmRODialog;

        private MusicDrm mMusicDrm = MusicDrm.getInstance();

        // Music Drm ++
        private MusicDrmInterface.OnDrmProcessListener mDrmProcessListener = new MusicDrmInterface.OnDrmProcessListener() {
            @Override
            public void onUpdated() {
                Log.i(TAG, "OnDrmProcessListener:onUpdated()");
                // Drm Updated 되면 플레이어만 재생..
                dismissRODialog();
                try {
                    // After a successful update, the current track is played again.
                    if (m_Service != null) m_Service.playCurrent();
                } catch (RemoteException e) {
                    // service died
                }
                Drm_onUpdated();
            }

            @Override
            public void onFailed(int msgId, boolean bLeaveApp) {
                Log.i(TAG, "OnDrmProcessListener:OnFailed()");
                // Drm Updated 안되면 다음곡 재생함.
                dismissRODialog();
                // When the failure requires leaving the app, a popup is shown that finishes the
                // activity; otherwise a toast is shown and playback moves on.
                if (bLeaveApp) {
                    // 앱 종료가 필요한 경우 팝업 후 종료
                    Log.e(TAG, "=>push to start MusicOn!!!");
                    popupDialogMusicOn(msgId);
                } else {
                    Toast_showPopup(msgId);

                    try {

                        if (m_Service != null) {
                            // One Repeated & Failed DRM
                            if (m_Service.getRepeatMode() == 1) {
                                m_Service.stop();
                            } else    m_Service.next4option(false);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                Drm_onFailed();
            }
        };
        // Music Drm --

        LGUDrmControl() {
            // Each new control sets itself as the listener on the shared MusicDrm, replacing
            // whatever listener was set before.
            mMusicDrm.setOnMusicDrmListener(mDrmProcessListener);
        }


        void reset() {
            mMusicDrm.setROUpdateMode(null, false);
        }

        void release() {
            mMusicDrm = null;
            dismissRODialog();
        }


        // Music Drm ++
        void startROUpdateMode() {
            // The activity is registered as the update host before the check, so a later
            // updateRoData has a host even when no update is needed now.
            mMusicDrm.setROUpdateMode(AbstractServiceBind.this, true);

            if (mMusicDrm.IsNeedToRoUpdate()) {
                Log.e(TAG, "you need to update RO!!!");
                showRODialog();
                mMusicDrm.updateRO();
            }
        }

        // Music Drm --
        void updateRoData() {
            // Unlike startROUpdateMode, this starts an update without asking whether one is
            // needed; it is driven by the drmroerror broadcast.
            showRODialog();
            mMusicDrm.updateRO();
        }

        void showRODialog() {
            // cancel, not dismiss, runs the old dialog's cancel listener, so a running update is
            // force-stopped before the new one starts.
            if (mDrmRODialog != null && mDrmRODialog.isShowing())
                mDrmRODialog.cancel();

            Log.i(TAG, "showRODialog()");

            String msg = getResources().getString(R.string.DrmRoAgentPassword);

            // Indeterminate and not cancelable, so the Back key does not close it by itself; the
            // key listener below handles Back instead.
            mDrmRODialog = ProgressDialog.show(m_Context, "", msg, true, false);
            mDrmRODialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.e(TAG, "Ro update Dialog is canceled!!");
                    mMusicDrm.forceToStop();
                }
            });

            // back key를 누른경우를 처리 => RO update 를 중단하고 dialog 를 닫음
            mDrmRODialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Log.i(TAG, "setOnKeyListener() KEYCODE_BACK");
                        mMusicDrm.forceToStop();
                        dismissRODialog();
                    }
                    return false; // without processing key ..
                }
            });
        }

        void dismissRODialog() {
            // dismiss does not run the cancel listener, so closing the dialog after a result does
            // not call forceToStop.
            if (mDrmRODialog != null && mDrmRODialog.isShowing())
                mDrmRODialog.dismiss();
        }


        public void popupDialogMusicOn(int msgId) {
            // No popup is shown once the activity is finishing; dismissing the popup finishes the
            // activity.
            if (!AbstractServiceBind.this.isFinishing())
                ListUtils.showSkyInformOneButtonPopupList(m_Context, getString(R.string.Information), getString(msgId), getString(R.string.Confirm), 0, new ListUtils.OnDialogInformationCallback() {

                    @Override
                    public void onDialogDismissed(DialogInterface dialog, int dialog_id) {
                        AbstractServiceBind.this.finish();
                    }
                }, null);

        }


        private void startMusicOnCharge() {
            Intent intent = new Intent("android.intent.action.LGT_OZ_APP");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("exec_mode", "NGB");
            intent.putExtra("connect_url", "http://wapstore.musicon.co.kr/musicon/wap.info.ChargeInfo.web");
            AbstractServiceBind.this.startActivity(intent);
        }


    }

    ///////////////////////////////////////////////////////////
    // Music EQ Control
    ///////////////////////////////////////////////////////////

    /*package*/ class MusicEQSetting {
        /**
         * Package, service, action, extra-key and column names shared with the separate
         * audio-effect app; they must match that app's values exactly.
         */
        public static final String AUDIOEFFECT_SERVICE_BROADCAST_NAME = "com.almero.app.musicfx.audiofx.AudioEffectManageService$Receiver";
        public static final String AUDIOEFFECT_SERVICE_NAME = "com.almero.app.musicfx.audiofx.AudioEffectManageService";
        public static final String AUDIOEFFECT_SERVICE_PACKAGE_NAME = "com.almero.app.musicfx";

        public static final String AUDIOEFFECT_ACTION_NAME_SET_PRESET = "com.almero.music.player.action.SET_PRESET";
        public static final String AUDIOEFFECT_ACTION_NAME_USER_PRESET = "com.almero.musicfx.audiofx.action.START_EQ_PANEL";

        public static final String AUDIOEFFECT_ACTION_KEY_PRESET_NUMBER = "key_preset_number";
        public static final String AUDIOEFFECT_ACTION_KEY_PACKAGE_NAME = "key_package_name";
        public static final String AUDIOEFFECT_ACTION_KEY_AUDIO_SESSIONID = "key_audio_sessionid";
        public static final String AUDIOEFFECT_ACTION_KEY_EQ_ONOFF = "key_eq_onoff";
        public static final String AUDIOEFFECT_ACTION_KEY_SET_USER_PRESET = "key_set_userpreset";


        public static final String AUDIOEFFECT_COLUMN_PACKAGE_NAME = "package_name";
        public static final String AUDIOEFFECT_COLUMN_EQ_SETTING = "eq_setting";
        public static final String AUDIOEFFECT_COLUMN_EQ_ONOFF = "eq_onoff";
        public static final String AUDIOEFFECT_COLUMN_PRESET_TOTAL_COUNT = "preset_totalcount";
        public static final String AUDIOEFFECT_COLUMN_PRESET_NAMES = "preset_names";
        /**
         * Selects the provider row for this app's package; getCurrentPreset reads only the first
         * row.
         */
        public static final String AUDIOEFFECT_DEFAULT_WHERE = "package_name = 'com.almero.app.music'";

        public static final String AUDIOEFFECT_PRESET_CONTAIN_KEY = "curPreset=";
        /**
         * This instance field can use AUDIOEFFECT_AUTHORITY, declared after it, because a static
         * final String constant is inlined at compile time.
         */
        public final Uri AUDIOEFFECT_CONTENT_URI = Uri.parse("content://" + AUDIOEFFECT_AUTHORITY + "/setting");
        public static final String AUDIOEFFECT_AUTHORITY = "com.almero.app.musicfx.db.audioeffectprovider";

        public static final String EXTRAS_DEFAULT_EQ_PRESET = "mDefaultEqPreset";

        /**
         * "1" means the equalizer is on; any other value is treated as off.
         */
        private String isEqualizerOnOff;
        private AlertDialog mEQDialog = null;

        /**
         * presetCount is the list length; menuPreset is the index checked when the popup opened,
         * which is restored on cancel; tempPreset is the last picked index; presetPreValue is the
         * preset number stored in the provider.
         */
        private int presetCount = 0;
        private int menuPreset = 0;
        private String[] presetItems;
        private int presetPreValue = 0;
        private int tempPreset;

        public void checkAndChoiceItemIfShowingPopup() {
            if (mEQDialog != null && mEQDialog.isShowing()) {
                // check
                getCurrentPreset();
                // Index 0 ("unset") is checked again as is; otherwise the check moves to the
                // stored preset's index (preset number + 1) if it differs. For example, if the
                // provider now holds 4 and index 3 is checked, index 5 is checked.
                if (tempPreset == 0) {
                    mEQDialog.getListView().setItemChecked(tempPreset, true);
                } else if (tempPreset != presetPreValue + 1) {
                    tempPreset = presetPreValue + 1;
                    mEQDialog.getListView().setItemChecked(tempPreset, true);
                    Log.i("ServiceDrmActivity", "MusicEQSetting::checkAndChoiceItemIfShowingPopup() changed preset:" + tempPreset);
                }
            }
        }

        void requestPopupList() {
            Log.i("ServiceDrmActivity", "MusicEQSetting::requestPopupList()");
            // Closes any open popup so that only one EQ list is shown at a time.
            if (mEQDialog != null && mEQDialog.isShowing()) {
                mEQDialog.dismiss();
            }

            /* Check whether MusicFX is installed or not */
            Intent checkInstalledIntent = new Intent();
            checkInstalledIntent.setPackage(AUDIOEFFECT_SERVICE_PACKAGE_NAME);
            // An intent limited to the audio-effect package that resolves to no activity means the
            // app is not installed, so the popup is not shown.
            if (getPackageManager().resolveActivity(checkInstalledIntent, 0) == null) {
                Toast_showPopup(getString(R.string.SettingNotInstalledAudioEffectApp));
                return;
            }

            // The start broadcast is sent when the service is not running, but the list is shown
            // either way; picks made while it is still down fail with a toast.
            boolean isServiceAlive = getAudioEffectServiceLive();
            if (!isServiceAlive) {
                sendAudioEffectStartServiceIntent();
            }
            showPopupList();
        }

        /**
         * Returns false, leaving the fields unchanged, when the provider returns no cursor or no
         * rows; on success it updates isEqualizerOnOff and presetPreValue from the first row.
         */
        private boolean getCurrentPreset() {

            ContentResolver resolver = getContentResolver();
            Cursor cursor = resolver.query(AUDIOEFFECT_CONTENT_URI, null, AUDIOEFFECT_DEFAULT_WHERE, null, null);

            Log.i("ServiceDrmActivity", "MusicEQSetting::showPopupList() cursor = " + cursor);
            if (cursor == null || cursor.getCount() == 0) {
                Log.e("ServiceDrmActivity", "MusicEQSetting::getCurrentPreset() Cursor is not Available: " + cursor);
                if (cursor != null) {
                    cursor.close();
                }
                return false;
            }

            cursor.moveToFirst();
            // The eq_setting column holds ';'-separated tokens; getPresetPreNumber pulls the
            // number out of them.
            String presetPreValueStr = cursor.getString(cursor.getColumnIndex(AUDIOEFFECT_COLUMN_EQ_SETTING));
            isEqualizerOnOff = cursor.getString(cursor.getColumnIndex(AUDIOEFFECT_COLUMN_EQ_ONOFF));
            presetPreValue = getPresetPreNumber(presetPreValueStr);

            Log.i("ServiceDrmActivity", "MusicEQSetting::getCurrentPreset() isEqualizerOnOff: " + isEqualizerOnOff);
            Log.i("ServiceDrmActivity", "MusicEQSetting::getCurrentPreset() presetPreValue: " + presetPreValue);
            cursor.close();

            return true;
        }

        private void showPopupList() {
            Log.i("ServiceDrmActivity", "MusicEQSetting::showPopupList()");
            boolean isAudioEffectOK = getCurrentPreset();

            if (isAudioEffectOK == false) {
                return;
            }

            // The list is shifted by one for the unset entry. For example, with the EQ on and
            // stored preset 4, index 5 is checked; with the EQ off, index 0 is checked whatever
            // the stored preset.
            if (isEqualizerOnOff.equals("1")) {
                menuPreset = presetPreValue + 1;
                tempPreset = menuPreset;
            } else {
                tempPreset = 0;
                menuPreset = 0;
            }

            // The unset entry is included, so the list has 22 items (24 on three model IDs): index
            // 0 is unset, the last index is the user preset, and the indices in between are fixed
            // presets.
            presetItems = getEqualizerText(m_Context, true);
            presetCount = presetItems.length;
            AlertDialog.Builder mMenuDialog = new AlertDialog.Builder(m_Context);
            mMenuDialog.setTitle(R.string.TitleEQSetting);

            mMenuDialog.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Confirm only closes the dialog; the choice was already applied when it was
                    // picked.
                    dialog.dismiss();
                }
            });

            mMenuDialog.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // cancel, rather than dismiss, runs the cancel listener below, which restores
                    // the preset that was set when the popup opened.
                    dialog.cancel();
                }
            });

            mMenuDialog.setSingleChoiceItems(presetItems, menuPreset, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.i("ServiceDrmActivity", "MusicEQSetting::onClick onClick: " + whichButton);
                    // Each pick is applied at once, so the user hears the preset before pressing
                    // Confirm.
                    tempPreset = whichButton;
                    if (getAudioEffectServiceLive()) {
                        setPreset(tempPreset, presetCount, true);
                    } else {
                        Toast_showPopup(R.string.popupFail);
                    }
                }
            });

            mMenuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Restores the opening selection only if something else was picked, and passes
                    // false so the user preset panel is not opened while undoing.
                    if (tempPreset != menuPreset) {
                        Log.i("ServiceDrmActivity", "MusicEQSetting:: onCancel setPreset tempPreset: " + tempPreset);
                        Log.i("ServiceDrmActivity", "MusicEQSetting:: onCancel setPreset menuPreset: " + menuPreset);
                        setPreset(menuPreset, presetCount, false);
                    }
                }
            });

            // The shown dialog is kept so that onRestart, onDestroy and the next request can reach
            // it.
            mEQDialog = mMenuDialog.show();
        }

        /**
         * Maps a list index to a preset broadcast. With count 22: index 0 turns the EQ off and
         * sends the stored preset number; indices 1 to 20 send preset index - 1 with the EQ on;
         * index 21 (count - 1) marks the user preset and sends number 20.
         */
        private void setPreset(int menuPreset, int count, boolean bShowUserSettingIfNeeded) {
            Log.i("ServiceDrmActivity", "MusicEQSetting::setPreset menuPreset: " + menuPreset + " count: " + count + " flag: " + bShowUserSettingIfNeeded);
            Intent i1;
            i1 = new Intent(AUDIOEFFECT_ACTION_NAME_SET_PRESET);
            i1.putExtra(AUDIOEFFECT_ACTION_KEY_PACKAGE_NAME, getPackageName());
            i1.putExtra(AUDIOEFFECT_ACTION_KEY_AUDIO_SESSIONID, m_SessionID);
            if (menuPreset == 0) {
                i1.putExtra(AUDIOEFFECT_ACTION_KEY_PRESET_NUMBER, presetPreValue);
                i1.putExtra(AUDIOEFFECT_ACTION_KEY_EQ_ONOFF, false);
                sendOrderedBroadcast(i1, null);
            } else if (menuPreset >= (count - 1)) {
                i1.putExtra(AUDIOEFFECT_ACTION_KEY_PRESET_NUMBER, (menuPreset - 1));
                i1.putExtra(AUDIOEFFECT_ACTION_KEY_EQ_ONOFF, true);
                i1.putExtra(AUDIOEFFECT_ACTION_KEY_SET_USER_PRESET, true);
                sendOrderedBroadcast(i1, null);

                if (bShowUserSettingIfNeeded) {
                    // send acivity
                    Intent newIntent = new Intent(AUDIOEFFECT_ACTION_NAME_USER_PRESET);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, m_SessionID);
                    newIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
                    // count - 2 equals the user entry's preset number; with count 22 that is 20,
                    // the same value sent as key_preset_number above.
                    newIntent.putExtra(EXTRAS_DEFAULT_EQ_PRESET, (count - 2));
                    startActivity(newIntent);
                }

            } else {
                i1.putExtra(AUDIOEFFECT_ACTION_KEY_PRESET_NUMBER, (menuPreset - 1));
                i1.putExtra(AUDIOEFFECT_ACTION_KEY_EQ_ONOFF, true);
                sendOrderedBroadcast(i1, null);
            }

            // Tells the subclass whether the EQ is now on: any index above 0 counts as on.
            if (menuPreset > 0) {
                MusicEQ_Set(true);
            } else {
                MusicEQ_Set(false);
            }
        }

        private boolean getAudioEffectServiceLive() {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Only the first 100 running services are scanned; the audio-effect service is found
            // by its class name.
            List<ActivityManager.RunningServiceInfo> rs = mActivityManager.getRunningServices(100);
            for (int i = 0; i < rs.size(); i++) {
                ActivityManager.RunningServiceInfo rsi = rs.get(i);
                Log.i("ServiceDrmActivity", "MusicEQSetting::Process " + rsi.process + " with component " + rsi.service.getClassName());
                if (rsi.service.getClassName().equals(AUDIOEFFECT_SERVICE_NAME)) {
                    return true;
                }
            }
            return false;
        }

        private void sendAudioEffectStartServiceIntent() {
            Log.i("ServiceDrmActivity", "MusicEQSetting:: service is not alive. send start service action");
            // An ordered broadcast with this app's session and package; the audio-effect app is
            // expected to start its service from it.
            Intent i1 = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION_OEM");
            i1.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, m_SessionID);
            i1.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
            sendOrderedBroadcast(i1, null);
        }

        /**
         * Example: "x=1;curPreset=4;y=2" splits on ';', and the token "curPreset=4" yields "4"
         * after its '=', giving 4. If no token contains the key, the whole input string is parsed.
         */
        private int getPresetPreNumber(String presetPreValueStr) {
            StringTokenizer st = new StringTokenizer(presetPreValueStr, ";");
            String token = null;
            while (st.hasMoreElements()) {
                token = st.nextToken();
                if (token.contains(AUDIOEFFECT_PRESET_CONTAIN_KEY)) {
                    int start = token.indexOf("=") + 1;
                    Log.i("ServiceDrmActivity", "MusicEQSetting::showPopupList() start = " + start);

                    presetPreValueStr = token.substring(start);

                    break;
                }
            }
            return Integer.parseInt(presetPreValueStr);
        }

        /**
         * Only closes the popup; the caller in onDestroy drops the helper reference.
         */
        private void closeDialogAndclearMusicEQInstance() {
            Log.i("ServiceDrmActivity", "MusicEQSetting::clearMusicEQInstance()");
            if (mEQDialog != null && mEQDialog.isShowing()) {
                mEQDialog.dismiss();
            }
        }

    }

    /**
     * Created on demand by AudioEffect_showListPopup.
     */
    private MusicEQSetting mEQSetting = null;

    // EqualizerText
    public String[] getEqualizerText(Context context, boolean withUnset) {

        ArrayList<String> spinItems = new ArrayList<String>();

        // With withUnset true, "unset" takes index 0, which is why the EQ code adds 1 to preset
        // numbers to get list indices.
        if (withUnset) {
            spinItems.add(context.getString(R.string.TitleUnSet));
        }

        // A830 모델은 Grunge, Urban preset 이 추가됨
        boolean equalizerNumOver = false;
        String modelID = Global.getModelID();
        // For these three model IDs, Grunge and Urban are inserted in alphabetical position,
        // shifting the numbers of the presets after each of them.
        if (modelID.equals("IM-A830S") || modelID.equals("IM-A830K") || modelID.equals("IM-A830L")) {
            equalizerNumOver = true;
        }
        Log.d(TAG, "getEqualizerText equalizerNumOver=" + equalizerNumOver);

        spinItems.add(context.getString(R.string.presetEqualizerTitleBassEnhance));
        spinItems.add(context.getString(R.string.presetEqualizerTitleMidEnhance));
        spinItems.add(context.getString(R.string.presetEqualizerTitleTrebleEnhance));
        spinItems.add(context.getString(R.string.presetEqualizerTitleAcoustic));
        spinItems.add(context.getString(R.string.presetEqualizerTitleBlues));
        spinItems.add(context.getString(R.string.presetEqualizerTitleClassical));
        spinItems.add(context.getString(R.string.presetEqualizerTitleCountry));
        spinItems.add(context.getString(R.string.presetEqualizerTitleDance));
        spinItems.add(context.getString(R.string.presetEqualizerTitleDisco));
        if (equalizerNumOver) {
            spinItems.add(context.getString(R.string.presetEqualizerTitleGrunge));
        }
        spinItems.add(context.getString(R.string.presetEqualizerTitleJazz));
        spinItems.add(context.getString(R.string.presetEqualizerTitleLive));
        spinItems.add(context.getString(R.string.presetEqualizerTitleMetal));
        spinItems.add(context.getString(R.string.presetEqualizerTitlePop));
        spinItems.add(context.getString(R.string.presetEqualizerTitleRap));
        spinItems.add(context.getString(R.string.presetEqualizerTitleReggae));
        spinItems.add(context.getString(R.string.presetEqualizerTitleRock));
        spinItems.add(context.getString(R.string.presetEqualizerTitleRockRoll));
        spinItems.add(context.getString(R.string.presetEqualizerTitleSpeechVocal));
        spinItems.add(context.getString(R.string.presetEqualizerTitleSwing));
        spinItems.add(context.getString(R.string.presetEqualizerTitleTechno));
        if (equalizerNumOver) {
            spinItems.add(context.getString(R.string.presetEqualizerTitleUrban));
        }
        // The user preset is added last, which matches setPreset's rule that the last index (count
        // - 1) is the user preset.
        spinItems.add(context.getString(R.string.TitleUserPreset));

        // The list is copied into a plain array for AlertDialog.Builder.setSingleChoiceItems.
        String[] spinItemsTemp = new String[spinItems.size()];

        for (int j = 0; j < spinItems.size(); j++) {
            spinItemsTemp[j] = spinItems.get(j);
        }
        spinItems.clear();

        return spinItemsTemp;
    }
    // EqualizerText --

}
