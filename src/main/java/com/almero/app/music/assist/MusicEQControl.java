/*
 * Shows and applies equalizer presets for this app's audio session through a separate audio-effect
 * app, which it reaches by a content provider, ordered broadcasts and an activity intent.
 * requestPopupList is the entry point: it checks that the effect package is installed, sends a
 * start broadcast if its service is not running, then builds a single-choice dialog. The dialog's
 * state is read from the provider by getCurrentPreset into shared fields. Each tap in the list
 * applies a preset at once through setPreset, and cancelling re-applies the preset that was active
 * when the dialog opened. The listener supplies the session id and receives the on/off result.
 */
package com.almero.app.music.assist;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v7.view.ContextThemeWrapper;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MusicEQControl {
    private static final String TAG = "MusicEQControl";
    private static final boolean STONEEQ = true;
    private Context mContext = null;
    private AlertDialog mEQDialog = null;
    /**
     * Dialog titles from getEqualizerText: position 0 is "unset", the last position is the user
     * preset, and the ones between map to provider preset numbers shifted by one.
     */
    private String[] mPresetItems;
    /**
     * Raw on/off string from the provider; only "1" counts as on, and getCurrentPreset turns it to
     * "0" when the preset number is -100.
     */
    private String mIsEqualizerOnOff;
    private int mPresetCount = 0;
    /**
     * Position currently checked in the dialog, updated on every tap; compared with mMenuPreset on
     * cancel to decide whether to revert.
     */
    private int mTempPreset;
    /**
     * Position that was active when the dialog opened (0 when the equalizer is off), used as the
     * initial check and as the value restored on cancel.
     */
    private int mMenuPreset = 0;
    /**
     * Preset number parsed from the provider's eq_setting string, not a dialog position; dialog
     * position is this plus one.
     */
    private int mPresetPreValue = 0;

    /**
     * When set, choosing the user preset shows a toast instead of opening the user preset panel.
     */
    private boolean bDisableUserPresetBySafeBox = false;
    OnMusicEQListener mListener = null;
    
    /**
     * Callbacks to the hosting player: the session id gates every broadcast, and onResult reports
     * whether a non-zero position was applied.
     */
    public interface OnMusicEQListener {
        public void onShowAudioEffectActivity();
        public void onShowHifiAudioControl();
        public void onResult(boolean isEqualizerOn);
        public int onReqSessionID();
    }
    
    public MusicEQControl(Context context, OnMusicEQListener l) {
        mContext = context;
        mListener = l;
    }

    /**
     * Reads this package's row from the effect provider on every call, with nothing cached. An
     * empty or missing cursor yields false. A preset number of -100 forces the result to off even
     * when eq_onoff is "1", matching getCurrentPreset.
     */
    public boolean isEqualizerOn() {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(AUDIOEFFECT_CONTENT_URI,
                    null, AUDIOEFFECT_DEFAULT_WHERE, null, null);
        boolean ret;
        if (null == cursor || cursor.getCount() == 0) {
            Log.e(TAG, "isEqualizerOn() : query error" + cursor);
            if(null != cursor) {
                cursor.close();
            }
            ret = false;
        } else {
            cursor.moveToFirst();
            String isEqualizerOnOff 
                    = cursor.getString(cursor.getColumnIndex(AUDIOEFFECT_COLUMN_EQ_ONOFF));
            String presetPreValueStr
                = cursor.getString(cursor.getColumnIndex(AUDIOEFFECT_COLUMN_EQ_SETTING));
            int presetNumber = getPresetPreNumber(presetPreValueStr);
            if (presetNumber == -100 && isEqualizerOnOff.equals("1")) {
                isEqualizerOnOff = "0";
            }

            Log.d(TAG, "isEqualizerOn() : query presetNum" + presetNumber + ", onoff = "
                    + isEqualizerOnOff);
            if(null != cursor) {
                cursor.close();
            }
            return ((isEqualizerOnOff != null) && (isEqualizerOnOff.equals("1")) ? true : false);
        }
        
        return ret;
    }

    /**
     * Any dialog already showing is dismissed first so that only one popup exists. If the effect
     * package has no resolvable activity, only a toast is shown. The start broadcast is sent
     * without waiting for the service, so the popup is built right after from whatever the
     * provider currently holds.
     */
    public void requestPopupList() {
        Log.i(TAG, "requestPopupList()");
        if (mEQDialog != null && mEQDialog.isShowing()) {
            mEQDialog.dismiss();
        }
        
        boolean isServiceAlive = false;
        Intent checkInstalledIntent = new Intent();
        checkInstalledIntent.setPackage(AUDIOEFFECT_SERVICE_PACKAGE_NAME);
        if (mContext.getPackageManager().resolveActivity(checkInstalledIntent, 0) == null) {
            MusicUtils.showToast(mContext, R.string.SettingNotInstalledAudioEffectApp);
        } else {
            isServiceAlive = getAudioEffectServiceLive();
            if (!isServiceAlive) {
                sendAudioEffectStartServiceIntent();
            }
            showPopupList();
        }
    }

    /**
     * Re-syncs an open dialog with the provider, for example after the preset changed elsewhere. A
     * checked position 0 is re-checked as is. Otherwise the check moves to provider preset plus
     * one: with preset 4, position 5 is checked. The on/off value is not consulted here.
     */
    public void checkAndChoiceItemIfShowingPopup() {
        if (mEQDialog != null && mEQDialog.isShowing()) {
            getCurrentPreset();
            if (mTempPreset == 0) {
                mEQDialog.getListView().setItemChecked(mTempPreset, true);
            } else if (mTempPreset != mPresetPreValue + 1) {
                mTempPreset = mPresetPreValue + 1;
                mEQDialog.getListView().setItemChecked(mTempPreset, true);
                Log.i(TAG,
                        "MusicEQSetting::checkAndChoiceItemIfShowingPopup() changed preset:"
                                + mTempPreset);
            }
        }
    }
    
    public void closeDialogAndclearMusicEQInstance() {
        Log.i(TAG, "closeDialogAndclearMusicEQInstance()");
        if (mEQDialog != null && mEQDialog.isShowing()) {
            mEQDialog.dismiss();
        }
    }

    public void setUserPresetDisableBySafeBox(boolean bSet) {
            bDisableUserPresetBySafeBox = bSet;
    }
    
    /**
     * Loads eq_setting and eq_onoff into mPresetPreValue and mIsEqualizerOnOff and returns true
     * only when a row was found. On false those fields keep their previous values, so callers must
     * stop, as showPopupList does.
     */
    private boolean getCurrentPreset() {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(AUDIOEFFECT_CONTENT_URI,
                null, AUDIOEFFECT_DEFAULT_WHERE, null, null);
        boolean isAudioEffectOK = false;        
        Log.i(TAG, "MusicEQSetting::showPopupList() cursor = " + cursor);
        if (null == cursor || cursor.getCount() == 0) {
            Log.e(TAG, "MusicEQSetting::getCurrentPreset() Cursor is not Available: " + cursor);
            if (null != cursor) {
                cursor.close();
            }
            isAudioEffectOK = false;
        } else {
            cursor.moveToFirst();
            String presetPreValueStr
                    = cursor.getString(cursor.getColumnIndex(AUDIOEFFECT_COLUMN_EQ_SETTING));
            mIsEqualizerOnOff = cursor.getString(cursor
                    .getColumnIndex(AUDIOEFFECT_COLUMN_EQ_ONOFF));
            mPresetPreValue = getPresetPreNumber(presetPreValueStr);
            if (mIsEqualizerOnOff.equals("1") && mPresetPreValue == -100) {
                mIsEqualizerOnOff = "0";
            }
        
            Log.i(TAG, "MusicEQSetting::getCurrentPreset() isEqualizerOnOff: "
                    + mIsEqualizerOnOff);
            Log.i(TAG, "MusicEQSetting::getCurrentPreset() presetPreValue: "
                    + mPresetPreValue);
            if (null != cursor) {
                cursor.close();
            }
            isAudioEffectOK = true;
        }
        return isAudioEffectOK;
    }

    /**
     * Picks the initial position from the freshly loaded provider state: on with preset 2 gives
     * position 3, and off gives position 0 whatever the preset.
     */
    private void showPopupList() {
        Log.i(TAG, "MusicEQSetting::showPopupList()");
        boolean isAudioEffectOK = false;

        isAudioEffectOK = getCurrentPreset();

        if (!isAudioEffectOK) {
            return;
        }
        if (mIsEqualizerOnOff.equals("1")) {
            mMenuPreset = mPresetPreValue + 1;
            mTempPreset = mMenuPreset;
        } else {
            mTempPreset = 0;
            mMenuPreset = 0;
        }
        mPresetItems = getEqualizerText(mContext, true);
        // Used by setPreset to find the user preset position, count - 1.
        mPresetCount = mPresetItems.length;
        AlertDialog.Builder mMenuDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(mContext, 16975583));
        mMenuDialog.setTitle(R.string.TitleEQSetting);
        // Confirm keeps whatever was applied by the taps and hands off to the listener's HiFi
        // control. It does not revert.
        mMenuDialog.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (mListener != null) {
                    mListener.onShowHifiAudioControl();
                }
                arg0.dismiss();
            }
        });

        mMenuDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // cancel() also fires the OnCancelListener below, so this button undoes taps the
                // same way that back or an outside touch does.
                arg0.cancel();
            }
        });
        // Each tap is applied immediately rather than on confirm. When the service is not running,
        // nothing is sent, but mTempPreset still records the tap.
        mMenuDialog.setSingleChoiceItems(mPresetItems, mMenuPreset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                
                Log.i(TAG, "MusicEQSetting::onClick onClick: " + whichButton);
                mTempPreset = whichButton;

                if (getAudioEffectServiceLive()) {
                    setPreset(mTempPreset, mPresetCount, true);
                } else {
                    MusicUtils.showToast(mContext, R.string.popupFail);
                }
            
            }
        });
        mMenuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Restores the opening position only if a different one was tapped. false keeps
                // the user preset panel from opening again during the revert.
                if (mTempPreset != mMenuPreset) {
                    Log.i(TAG,
                            "MusicEQSetting:: onCancel setPreset tempPreset: " + mTempPreset);
                    Log.i(TAG,
                            "MusicEQSetting:: onCancel setPreset menuPreset: " + mMenuPreset);
                    setPreset(mMenuPreset, mPresetCount, false);
                }
            }
        });
        mEQDialog = mMenuDialog.show();
    }

    /**
     * Turns a dialog position into a SET_PRESET ordered broadcast. Nothing happens, and onResult
     * is not called, without a listener or with a negative session id. Position 0 resends the
     * current provider preset with the equalizer off. In the default twelve-item list (count 12),
     * position 3 sends preset 2, and position 11 sends preset 10 with the user-preset flag.
     */
    private void setPreset(int menuPreset, int count, boolean bShowUserSettingIfNeeded) {
        if (mListener != null) {
            final int sessionID = mListener.onReqSessionID();
            if(sessionID < 0) return;
            Log.i(TAG, "MusicEQSetting::setPreset menuPreset: " + menuPreset + " count: " + count + " flag: " + bShowUserSettingIfNeeded);
            Intent i = new Intent(AUDIOEFFECT_ACTION_NAME_SET_PRESET);
            i.putExtra(AUDIOEFFECT_ACTION_KEY_PACKAGE_NAME, mContext.getPackageName());
            i.putExtra(AUDIOEFFECT_ACTION_KEY_AUDIO_SESSIONID, sessionID);
            
            // item 0 is "unset", the last item is the user preset
            if (menuPreset == 0) {
                i.putExtra(AUDIOEFFECT_ACTION_KEY_PRESET_NUMBER, mPresetPreValue);
                i.putExtra(AUDIOEFFECT_ACTION_KEY_EQ_ONOFF, false);
                mContext.sendOrderedBroadcast(i, null);
            } else if (menuPreset >= count - 1) {
                i.putExtra(AUDIOEFFECT_ACTION_KEY_PRESET_NUMBER, menuPreset - 1);
                i.putExtra(AUDIOEFFECT_ACTION_KEY_EQ_ONOFF, true);
                i.putExtra(AUDIOEFFECT_ACTION_KEY_SET_USER_PRESET, true);
                mContext.sendOrderedBroadcast(i, null);

                // The panel is opened only for a direct tap, and not when reverting on cancel or
                // when blocked by the safe-box flag. It receives count - 2, the number of the last
                // fixed preset (10 for the twelve-item list).
                if (bShowUserSettingIfNeeded) {
                    if (bDisableUserPresetBySafeBox) {
                        MusicUtils.showToast(mContext, R.string.userpreset_disable_bysafebox);
                    } else {
                        Intent newIntent = new Intent(AUDIOEFFECT_ACTION_NAME_USER_PRESET);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        newIntent.putExtra("android.media.extra.AUDIO_SESSION", sessionID);
                        newIntent.putExtra("android.media.extra.PACKAGE_NAME", mContext.getPackageName());
                        newIntent.putExtra(EXTRAS_DEFAULT_EQ_PRESET, count - 2);
                        mContext.startActivity(newIntent);
                    }
                }
            } else {

                i.putExtra(AUDIOEFFECT_ACTION_KEY_PRESET_NUMBER, menuPreset - 1);
                i.putExtra(AUDIOEFFECT_ACTION_KEY_EQ_ONOFF, true);
                mContext.sendOrderedBroadcast(i, null);
            }
            
            // Position 0 means off, and any other position means on, including the user preset.
            if (menuPreset > 0) {
                mListener.onResult(true);
            } else {
                mListener.onResult(false);
            }
        }
    }
    
    /**
     * Scans at most 100 running services and matches the effect service by class name alone. The
     * process name is only logged.
     */
    private boolean getAudioEffectServiceLive() {
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(100);

        for (int i = 0; i < rs.size(); i++) {
            ActivityManager.RunningServiceInfo rsi = rs.get(i);
            Log.i(TAG, "MusicEQSetting::Process " + rsi.process + " with component "
                    + rsi.service.getClassName());
            if (rsi.service.getClassName().equals(AUDIOEFFECT_SERVICE_NAME)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Asks the effect app to open a control session for this app's audio session. It is skipped
     * without a listener or with a negative session id.
     */
    private void sendAudioEffectStartServiceIntent() {
        if (mListener != null) {
            final int sessionID = mListener.onReqSessionID();
            if(sessionID < 0) return; 
            Log.i(TAG,
                    "MusicEQSetting:: service is not alive. send start service action");
            Intent i = new Intent(
                    "android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION_OEM");
            i.putExtra(android.media.audiofx.AudioEffect.EXTRA_AUDIO_SESSION, sessionID);
            i.putExtra(android.media.audiofx.AudioEffect.EXTRA_PACKAGE_NAME, mContext.getPackageName());
            mContext.sendOrderedBroadcast(i, null);
        }
    }

    /**
     * Splits the setting on ';' and takes the text after the first '=' of the first token that
     * contains "curPreset=". "bass=1;curPreset=3" yields 3. If no token matches, the whole string
     * is parsed, and a non-numeric value throws NumberFormatException.
     */
    private int getPresetPreNumber(String presetPreValueStr) {
        StringTokenizer st = new StringTokenizer(presetPreValueStr, ";");
        while (st.hasMoreElements()) {
            String token = st.nextToken();
            if (token.contains(AUDIOEFFECT_PRESET_CONTAIN_KEY)) {
                int start = token.indexOf("=") + 1;
                Log.i(TAG, "MusicEQSetting::showPopupList() start = " + start);
                presetPreValueStr = token.substring(start);
                break;
            }
        }
        return Integer.parseInt(presetPreValueStr);
    }

    /**
     * The title list depends on the platform checks below. setPreset sends list position minus one
     * as the preset number, so the order here decides which number each title sends and must stay
     * aligned with the effect app.
     */
    private String[] getEqualizerText(Context context, boolean bshowTitle) {
        ArrayList<String> spinItems = new ArrayList<String>();

        if (bshowTitle) {
            spinItems.add(context.getString(R.string.TitleUnSet));
        }
        // This branch applies only below Lollipop. It has 20 presets, or 22 for the three listed
        // model IDs, so with unset and user the dialog has 22 or 24 items.
        if ((ModelInfo.isNXPSolution() || ModelInfo.isZalleTiaSolution())
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            boolean equalizerNumOver = false;
            String modelID = ModelInfo.getModelID();
            if (modelID.equals("IM-A830S") || modelID.equals("IM-A830K")
                    || modelID.equals("IM-A830L")) {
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
        } else if (ModelInfo.isSAPlusSolution()) {
            Log.d(TAG,"getEqualizerText() SAPlus Solution");
            spinItems.add(context.getString(R.string.presetEqualizerTitleNormal));
            spinItems.add(context.getString(R.string.presetEqualizerTitleClassical));
            spinItems.add(context.getString(R.string.presetEqualizerTitleDance));
            spinItems.add(context.getString(R.string.presetEqualizerTitleFlat));
            spinItems.add(context.getString(R.string.presetEqualizerTitleFolk));
            spinItems.add(context.getString(R.string.presetEqualizerTitleHeavyMetal));
            spinItems.add(context.getString(R.string.presetEqualizerTitleHipHop));
            spinItems.add(context.getString(R.string.presetEqualizerTitleJazz));
            spinItems.add(context.getString(R.string.presetEqualizerTitlePop));
            spinItems.add(context.getString(R.string.presetEqualizerTitleRock));
        } else {
            spinItems.add(context.getString(R.string.presetEqualizerTitleNormal));
            spinItems.add(context.getString(R.string.presetEqualizerTitleClassical));
            spinItems.add(context.getString(R.string.presetEqualizerTitleDance));
            spinItems.add(context.getString(R.string.presetEqualizerTitleFlat));
            spinItems.add(context.getString(R.string.presetEqualizerTitleFolk));
            spinItems.add(context.getString(R.string.presetEqualizerTitleHeavyMetal));
            spinItems.add(context.getString(R.string.presetEqualizerTitleHipHop));
            spinItems.add(context.getString(R.string.presetEqualizerTitleJazz));
            spinItems.add(context.getString(R.string.presetEqualizerTitlePop));
            spinItems.add(context.getString(R.string.presetEqualizerTitleRock));
        }
        // Always appended last; setPreset treats the final position as the user preset.
        spinItems.add(context.getString(R.string.TitleUserPreset));

        String[] mPresetItems = new String[spinItems.size()];
        for (int i = 0; i < spinItems.size(); i++) {
            mPresetItems[i] = spinItems.get(i);
        }
        spinItems.clear();

        return mPresetItems;
    }


    public static final String AUDIOEFFECT_AUTHORITY = "com.almero.app.musicfx.db.audioeffectprovider";

    /**
     * Row URI queried by isEqualizerOn and getCurrentPreset, always filtered with
     * AUDIOEFFECT_DEFAULT_WHERE.
     */
    public final Uri AUDIOEFFECT_CONTENT_URI = Uri
            .parse("content://" + AUDIOEFFECT_AUTHORITY + "/setting");

    public static final String AUDIOEFFECT_COLUMN_PACKAGE_NAME = "package_name";

    public static final String AUDIOEFFECT_COLUMN_EQ_ONOFF = "eq_onoff";

    public static final String AUDIOEFFECT_COLUMN_EQ_SETTING = "eq_setting";

    public static final String AUDIOEFFECT_COLUMN_PRESET_NAMES = "preset_names";

    public static final String AUDIOEFFECT_COLUMN_PRESET_TOTAL_COUNT = "preset_totalcount";        

    public static final String AUDIOEFFECT_ACTION_NAME_SET_PRESET 
            = "com.almero.music.player.action.SET_PRESET";

    public static final String AUDIOEFFECT_ACTION_NAME_USER_PRESET 
            = "com.almero.musicfx.audiofx.action.START_EQ_PANEL";

    /**
     * Marker searched inside eq_setting tokens by getPresetPreNumber.
     */
    public static final String AUDIOEFFECT_PRESET_CONTAIN_KEY = "curPreset=";

    public static final String AUDIOEFFECT_ACTION_KEY_PACKAGE_NAME = "key_package_name";

    public static final String AUDIOEFFECT_ACTION_KEY_PRESET_NUMBER = "key_preset_number";

    public static final String AUDIOEFFECT_ACTION_KEY_EQ_ONOFF = "key_eq_onoff";

    public static final String AUDIOEFFECT_ACTION_KEY_AUDIO_SESSIONID = "key_audio_sessionid";

    public static final String AUDIOEFFECT_ACTION_KEY_SET_USER_PRESET = "key_set_userpreset";

    public static final String AUDIOEFFECT_SERVICE_PACKAGE_NAME 
            = "com.almero.app.musicfx";

    public static final String AUDIOEFFECT_SERVICE_NAME
            = "com.almero.app.musicfx.audiofx.AudioEffectManageService";

    public static final String AUDIOEFFECT_SERVICE_BROADCAST_NAME
            = "com.almero.app.musicfx.audiofx.AudioEffectManageService$Receiver";

    /**
     * Selects the provider row that belongs to this music app's package.
     */
    public static final String AUDIOEFFECT_DEFAULT_WHERE 
            = AUDIOEFFECT_COLUMN_PACKAGE_NAME + " = 'com.almero.app.music'";

    /**
     * Extra key for the user preset panel, carrying count - 2 from setPreset.
     */
    public static final String EXTRAS_DEFAULT_EQ_PRESET = "mDefaultEqPreset";
}
