/*
 * Turns media-button, headset-plug and several custom broadcast actions into commands that are
 * started on MusicPlaybackService. Before choosing a branch, onReceive takes a partial wake lock,
 * and the static handler releases it three seconds later. Media-button key down and up events are
 * not handled inline; they are posted to the handler 100 ms later. The handler keeps the last key
 * code and some flags across messages. With these, a short press sends one command on key up, and
 * a headset hook release waits 400 ms for a second click, which is sent as next. A held key starts
 * a repeating seek or playback-screen loop after 1400 ms. The wake lock, the launch flag and the
 * handler are static, so every receiver instance shares them; cancelKeyEvent or the 2500 ms end
 * check resets the hold state.
 */
package com.almero.app.music.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.player.MusicPlaybackActivity;
import com.almero.app.music.utils.Log;
import com.almero.app.music.utils.TelephonyUtils;

public class MusicButtonIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "MusicButtonIntentReceiver";

    private static final String ACTION_STATUSBAR_OPENED = "com.almero.statusbar.fully.opened";

    /**
     * Created once by setWakeLock and then reused. It is not reference-counted, so one release
     * frees it however many acquires came before.
     */
    private static PowerManager.WakeLock mWakeLock = null;

    private static final String INTENT_ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    private static final String INTENT_ACTION_AUDIO_HEADSET_PLUGED = "android.media.AUDIO_HEADSET_PLUGED";
    private static final String INTENT_ACTION_MEDIA_BUTTON = "android.intent.action.MEDIA_BUTTON";
    private static final String INTENT_ACTION_SKT_MUSIC_START = "android.intent.action.MUSIC_START";
    private static final String INTENT_ACTION_SKT_MUSIC_END = "android.intent.action.MUSIC_END";

    /**
     * Message codes for mMusicButtonIntentHandler; they only need to be distinct.
     */
    private static final int MSG_BASE  = 0;
    private static final int MSG_ACTION_DOWN_KEY_EVENT  = MSG_BASE+1;
    private static final int MSG_ACTION_UP_KEY_EVENT    = MSG_BASE+2;
    private static final int MSG_PROCESS_HEADSETHOOK    = MSG_BASE+3;
    private static final int MSG_RELEASE_WAKELOCK       = MSG_BASE+4;
    private static final int MSG_PROCESS_RPT            = MSG_BASE+5;
    private static final int MSG_CHECK_DOWN_KEY_EVENT_END = MSG_BASE+6;

    /**
     * Delays in milliseconds. For a held key, the repeat-count-1 down event reaches the handler
     * 100 ms after it arrives. The first repeat action runs 1400 ms after that, at about 1500 ms,
     * and then every 300 ms.
     */
    private static final int TIME_DELAY_PROCESS_RPT_LOOP = 300;
    private static final int TIME_DELAY_PROCESS_RPT_FIRST_TIME  = 1400;
    private static final int TIME_DELAY_REPEAT_KEYEVENT         = 100;
    /**
     * Each key down reschedules this check. The hold state is therefore reset once no down event
     * has arrived for 2500 ms, even if the up event never comes.
     */
    private static final int TIME_DELAY_RPT_KEYEVENT_END        = 2500;
    private static final int TIME_DELAY_RELEASE_WAKELOCK        = 3000;
    /**
     * A second headset hook release inside this window counts as a double click.
     */
    private static final int TIME_DELAY_HEADSETHOOK_DOUBLECLICK = 400;

    /**
     * Treated as play-pause only when ModelInfo.isWheelKey() is true; otherwise it maps to no
     * command.
     */
    private static final int KEYCODE_PAN_WHEEL = 283;

    /**
     * Makes a long press open MusicPlaybackActivity only once per hold. It is cleared by each
     * fresh key down (repeat count 0) and by cancelKeyEvent.
     */
    private static boolean mPlaybackLaunched=false;

    /**
     * Called by the handler on each 300 ms tick while a key is held. Next and fast forward send
     * fastforward on every tick, and previous and rewind send rewind. Play-pause, play and headset
     * hook instead open the playback screen once per hold, and only when isRptKeyValid allows it.
     */
    private static void processRptKeyEvent(Context context, int keycode) {
        Log.w(TAG, "processRptKeyEvent(): keyCode[" + getKeyCodeStr(keycode)  + "]");
        
        if (context != null) {
            switch (keycode) {
                // Holding next/fast forward seeks forward
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    processKeyEvent(context, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
                    break;

                // Holding previous/rewind seeks backward
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    processKeyEvent(context, KeyEvent.KEYCODE_MEDIA_REWIND);
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    if (isRptKeyValid(context)) {
                        // Without this flag, the activity would be started again on every 300 ms
                        // tick.
                        if (!mPlaybackLaunched) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(context, MusicPlaybackActivity.class);
                            context.startActivity(intent);
                            mPlaybackLaunched = true;

                            // If nothing is playing, the held key's own command is also sent, so a
                            // held play-pause starts playback. If music is already playing, the
                            // screen only opens and playback is not toggled off.
                            if (!MusicUtils.getMusicPlaying()) {
                                processKeyEvent(context, keycode);
                            }
                            Log.i(TAG, "processRptKeyEvent() startActivity(MusicPlaybackActivity.class)");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Maps the key code through getServiceCommand and starts MusicPlaybackService with the result
     * as the "command" extra. Key codes with no mapping (null) send nothing.
     */
    private static void processKeyEvent(Context context, int keycode) {
        String cmd = getServiceCommand(keycode);
        if (cmd != null) {
            Log.d(TAG, "processKeyEvent() command(" + cmd + ")");
            Intent keyIntent = new Intent(context, MusicPlaybackService.class);
            keyIntent.setAction("com.android.music.musicservicecommand");
            keyIntent.putExtra("command", cmd);
            Log.e(TAG, "startService");
            context.startService(keyIntent);
        }
    }

    /**
     * Clears the launch flag at once. The handler's key state is reset only when the queued
     * end-check message is handled, which comes after any messages already due.
     */
    public static void cancelKeyEvent() {
        mPlaybackLaunched = false;
        mMusicButtonIntentHandler.obtainMessage(MSG_CHECK_DOWN_KEY_EVENT_END).sendToTarget();
    }

    /**
     * True only when TelephonyUtils reports no call state and MusicUtils.GetClassName does not
     * return MusicPlaybackActivity. This keeps a long press from relaunching the playback screen
     * over itself.
     */
    private static boolean isRptKeyValid(Context context) {
        boolean result = false;

        if(!TelephonyUtils.isCallState(context)
                && !MusicUtils.GetClassName(context).equals(MusicPlaybackActivity.class.getName())){
            result = true;
        }

        Log.i(TAG, "isRptKeyValid() result: " + result);

        return result;
    }

    private static void releaseWakeLock() {
        if ((mWakeLock != null) && (mWakeLock.isHeld())) {
            mWakeLock.release();
        }
    }

    /**
     * A single handler for all receiver instances, so the key state it holds carries over from one
     * broadcast to the next.
     */
    public static MusicButtonIntentHandler mMusicButtonIntentHandler = new MusicButtonIntentHandler();

    /**
     * "command" is a placeholder that means no match and becomes null at the end. For example,
     * KEYCODE_PAN_WHEEL on a model where ModelInfo.isWheelKey() is false keeps "command" and
     * returns null.
     */
    protected static String getServiceCommand(int keycode) {
        String cmd = "command";

        Log.i(TAG, "getServiceCommand() " + keycode);

        switch (keycode) {
            case KeyEvent.KEYCODE_MEDIA_STOP:
                cmd = "stop";
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                cmd = "togglepause";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                cmd = "next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                cmd = "previous";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                cmd = "play";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                cmd = "pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                cmd = "fastforward";
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                cmd = "rewind";
                break;
            case KEYCODE_PAN_WHEEL:
                if(ModelInfo.isWheelKey()){
                    cmd = "togglepause";
                }
                break;
        }

        if (cmd.equalsIgnoreCase("command")) {
            cmd = null;
        }

        return cmd;
    }

    private static String getKeyEventActionStr(int action) {
        String str;

        switch (action) {
            case KeyEvent.ACTION_DOWN:
                str = "ACTION_DOWN";
                break;

            case KeyEvent.ACTION_UP:
                str = "ACTION_UP";
                break;

            case KeyEvent.ACTION_MULTIPLE:
                str = "ACTION_MULTIPLE";
                break;

            default:
                str = "UNKNOWN";
                break;
        }

        return str;
    }

    /**
     * Labels used only for logging. It follows the same mapping as getServiceCommand, including
     * the wheel-key check.
     */
    private static String getKeyCodeStr(int keycode) {
        String str;

        switch (keycode) {
            case KeyEvent.KEYCODE_MEDIA_STOP:
                str = "stop";
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                str = "headsethook";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                str = "playpause";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                str = "next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                str = "previous";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                str = "play";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                str = "pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                str = "ff";
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                str = "rew";
                break;
            case KEYCODE_PAN_WHEEL:
                if(ModelInfo.isWheelKey()){
                    str = "playpause";
                } else {
                    str = "unknown";
                }
                break;
            default:
                str = "unknown";
                break;
        }

        return str;
    }
    
    /**
     * The wake-lock steps run for every non-null action before the branch is chosen, so the
     * handler's delayed work can run with the CPU awake.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        //Do Nothing if no context or intent is identified.
        if((context != null) && (intent != null)){
           String intentAction = intent.getAction();

           Log.v(TAG, "onReceive() intentAction: " + intentAction);

           if (intentAction != null) {
               // Must come before acquireWakeLockAndRelease, which does nothing while mWakeLock is
               // null.
               setWakeLock(context);
               acquireWakeLockAndRelease();

               // For boot completed, only the wake-lock steps above run.
               if (intentAction.equalsIgnoreCase(INTENT_ACTION_BOOT_COMPLETED)) {
                   //On boot completed do nothing.
               }else if (intentAction.equalsIgnoreCase(INTENT_ACTION_AUDIO_HEADSET_PLUGED)) {
                   // A plug reported at boot time is ignored. Any other plug autoplays only if the
                   // "headset_plug_auto_play" preference, which defaults to false, is set.
                   boolean isHeadsetPlugAtBoot = intent.getBooleanExtra("hs_pluged_boottime", false);
                   Log.d(TAG, " Headset pluged at boot time : "+isHeadsetPlugAtBoot);
                   if(!isHeadsetPlugAtBoot){
                       boolean isHeadsetPluged = MusicLibraryUtils.getPreference(context, "headset_plug_auto_play", false);
                       if(isHeadsetPluged)
                            sendServiceCommand(context, "headsetplay");
                   }
               }else if (intentAction.equalsIgnoreCase(INTENT_ACTION_SKT_MUSIC_START)) {
                   // Play needs both the ModelInfo check and a true STEP1_START extra; the
                   // matching pause below needs only the ModelInfo check.
                   if(  ModelInfo.isSKTelecom() && intent.getBooleanExtra("STEP1_START", false)==true){
                        sendServiceCommand(context, "play");
                   }
               }else if (intentAction.equalsIgnoreCase(INTENT_ACTION_SKT_MUSIC_END)) {
                   if(  ModelInfo.isSKTelecom() ){
                        sendServiceCommand(context, "pause");
                   }
               }else if (intentAction.equalsIgnoreCase(INTENT_ACTION_MEDIA_BUTTON)) {
                   // During a call as reported by isPureCallState, the button is dropped and the
                   // broadcast is not aborted, so other ordered receivers still get it.
                   if(!TelephonyUtils.isPureCallState(context)){
                       KeyEvent keyevent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                       if (keyevent != null) {
                           int keycode     = keyevent.getKeyCode();
                           int keyaction   = keyevent.getAction();          //Detect whether the key is pressed.
                           int keyrptcount = keyevent.getRepeatCount();

                           Log.v(TAG, "onReceive() keyAction[" + getKeyEventActionStr(keyaction) +
                                     "] keyCode[" + getKeyCodeStr(keycode) +
                                     "] keyRptCount[" + keyrptcount + "]");
                           if(keyaction == KeyEvent.ACTION_DOWN) {   //Key is pressed.
                               // Later auto-repeats (count 2 and up) are not forwarded, because
                               // after count 1 the handler's own 300 ms loop drives the action.
                               if((keyrptcount == 0) || (keyrptcount == 1)) {  //only process repeat counts 0 & 1
                                   if(keyrptcount == 0) {
                                       // A new press resets the flag so that a fresh long press
                                       // can open the playback screen again.
                                       mPlaybackLaunched = false;
                                   }

                                   Message msg  = mMusicButtonIntentHandler.obtainMessage(MSG_ACTION_DOWN_KEY_EVENT);
                                   msg.arg1     = keycode;
                                   msg.arg2     = keyrptcount;
                                   msg.obj      = context;
                                   // Down and up events use the same 100 ms delay, so they reach
                                   // the handler in the order they arrived.
                                   mMusicButtonIntentHandler.sendMessageDelayed(msg, TIME_DELAY_REPEAT_KEYEVENT);
                               }
                               // Every down event, repeats included, pushes the end check forward,
                               // so it fires only after 2500 ms with no down events.
                               mMusicButtonIntentHandler.removeMessages(MSG_CHECK_DOWN_KEY_EVENT_END);
                               mMusicButtonIntentHandler.sendEmptyMessageDelayed(MSG_CHECK_DOWN_KEY_EVENT_END, TIME_DELAY_RPT_KEYEVENT_END);
                           } else if(keyaction == KeyEvent.ACTION_UP) { //Key is released.
                               Message msg  = mMusicButtonIntentHandler.obtainMessage(MSG_ACTION_UP_KEY_EVENT);
                               msg.arg1     = keycode;
                               msg.arg2     = keyrptcount;
                               msg.obj      = context;
                               mMusicButtonIntentHandler.sendMessageDelayed(msg, TIME_DELAY_REPEAT_KEYEVENT);
                           }

                           // Stops lower-priority receivers from also acting on the button.
                           // Aborting is only possible for ordered broadcasts.
                           if(isOrderedBroadcast()) {
                               abortBroadcast();
                           }
                       }
                   }
               } else if(intentAction.equalsIgnoreCase(ACTION_STATUSBAR_OPENED)){
                   // Close mini player on Statusbar Opened
                   Log.d( TAG, "MusicButtonIntentReceiver action:" + intentAction );
                   Intent keyIntent = new Intent(context, MusicPlaybackService.class);
                   keyIntent.setAction("com.almero.app.oneplayer.action.exit");
                   context.startService(keyIntent);
               } else if(intentAction.equalsIgnoreCase("com.almero.app.oneplayer.action")){
                   Log.i( TAG, "MusicButtonIntentReceiver action:" + intentAction );
                   Intent keyIntent = new Intent(context, MusicPlaybackService.class);
                   keyIntent.setAction("com.almero.app.oneplayer.action");
                   context.startService(keyIntent);
               } else if(intentAction.equalsIgnoreCase("com.almero.app.oneplayer.action.exit")){
                   Log.i( TAG, "MusicButtonIntentReceiver action:" + intentAction );
                   Intent keyIntent = new Intent(context, MusicPlaybackService.class);
                   keyIntent.setAction("com.almero.app.oneplayer.action.exit");
                   context.startService(keyIntent);
               }else {
                   Log.w(TAG, "onReceive() Unknown intentAction: " + intentAction);
               }
           }
        }
    }

    /**
     * Creates the shared partial wake lock on first use; later calls keep the same object.
     */
    private void setWakeLock(Context context) {
        if(mWakeLock == null){
           PowerManager powerMgr = (PowerManager)context.getSystemService (Context.POWER_SERVICE);
           mWakeLock = powerMgr.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK,MusicButtonIntentReceiver.class.getName());
           mWakeLock.setReferenceCounted(false);
        }
    }

    /**
     * Acquires only when the lock is not held, and schedules the release 3000 ms later. While the
     * lock is held, later broadcasts neither reacquire it nor push the release back, so it lasts
     * about three seconds from the first acquire.
     */
    private void acquireWakeLockAndRelease() {
        if((mWakeLock != null) && (!mWakeLock.isHeld())) {
            mWakeLock.acquire();

            mMusicButtonIntentHandler.removeMessages(MSG_RELEASE_WAKELOCK);
            mMusicButtonIntentHandler.sendEmptyMessageDelayed(MSG_RELEASE_WAKELOCK, TIME_DELAY_RELEASE_WAKELOCK);
        }
    }

    /**
     * Builds the same service intent as processKeyEvent, but takes the command string directly
     * instead of a key code.
     */
    private void sendServiceCommand(Context context, String cmd) {
        Log.d(TAG, "SendServiceCommand() command: " + cmd);
        Intent keyIntent = new Intent(context, MusicPlaybackService.class);
        keyIntent.setAction("com.android.music.musicservicecommand");
        keyIntent.putExtra("command", cmd);
        context.startService(keyIntent);
    }

    /**
     * Runs all delayed key work on one message queue. mKeycode holds the key of the last down
     * event (or the wheel key on up). mIsDownKeyEvent marks a hold, meaning repeat count 1 was
     * seen. mIsRPTProcess marks that the repeat loop has acted. The two headset flags track a
     * click that is waiting for its double-click window to close.
     */
    public static class MusicButtonIntentHandler extends Handler {
        int     mKeycode      = KeyEvent.KEYCODE_UNKNOWN;
        boolean mIsDownKeyEvent = false;

        boolean mIsPreviousHeadsetHook  = false;
        boolean mIsDoubleClickHeadsetHook = false;
        boolean mIsRPTProcess = false;

        /**
         * Resets only the hold state; the headset click flags are kept, so a click still inside
         * its 400 ms window survives the reset after key up.
         */
        public void cancelKeyEvent() {
            mKeycode = KeyEvent.KEYCODE_UNKNOWN;
            mIsDownKeyEvent = false;
            mIsRPTProcess = false;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_ACTION_DOWN_KEY_EVENT:
                     mKeycode = msg.arg1;
                     Log.i(TAG, "ACTION DOWN keycode[" + mKeycode);
                     // Only a count-1 event starts the repeat loop, with its first tick 1400 ms
                     // later.
                     if(msg.arg2 == 1) { //key repeat count 1 => key is held down
                         mIsDownKeyEvent = true;
                         Message message = obtainMessage(MSG_PROCESS_RPT, msg.obj);
                         message.arg1 = mKeycode;
                         sendMessageDelayed(message, TIME_DELAY_PROCESS_RPT_FIRST_TIME);
                     } else if(msg.arg2 == 0) { //key repeat count 0 => first press
                         mIsDownKeyEvent = false;
                     }
                     break;

                case MSG_ACTION_UP_KEY_EVENT:
                     Log.i(TAG, "ACTION UP keycode[" + mKeycode + "] isDownKeyEvent[" + mIsDownKeyEvent + "]");
                     // The wheel key is accepted on key up even without a matching key down
                     if(msg.arg1 == KEYCODE_PAN_WHEEL){
                           mKeycode = msg.arg1;
                     }

                     // A short press: no hold was recorded and the up event matches the last down.
                     // For headset hook, the first release schedules MSG_PROCESS_HEADSETHOOK in
                     // 400 ms, and a second release before then only sets the double-click flag.
                     if((mIsDownKeyEvent == false) && (mKeycode == msg.arg1)){
                        if(msg.arg1 == KeyEvent.KEYCODE_HEADSETHOOK) { //Head set hook key needs to process double click event.
                            if(mIsPreviousHeadsetHook == false) {
                                Message message = obtainMessage(MSG_PROCESS_HEADSETHOOK, msg.obj);
                                sendMessageDelayed(message, TIME_DELAY_HEADSETHOOK_DOUBLECLICK);
                                mIsPreviousHeadsetHook  = true;
                                mIsDoubleClickHeadsetHook = false;
                            } else {
                                mIsDoubleClickHeadsetHook = true;
                            }
                        } else {
                            processKeyEvent((Context)msg.obj, msg.arg1);
                        }
                     } else {
                        // A hold released before the repeat loop ran (mIsRPTProcess still false)
                        // still sends the key's own command once.
                        if(mIsDownKeyEvent && (mIsRPTProcess == false)) {
                            // Exceptional situation, Down key event occurred shortly.
                            // It happen when HEADSET HOOKkey was quickly opeared,
                            processKeyEvent((Context)msg.obj, msg.arg1);
                        }
                     }

                     // Runs after every up event. A pending MSG_PROCESS_RPT then finds
                     // mIsDownKeyEvent false and does not re-post itself, which ends the loop.
                     cancelKeyEvent();
                     break;

                case MSG_PROCESS_HEADSETHOOK:
                     // A double click sends next; a single click sends togglepause through the
                     // headset hook mapping.
                     if(mIsDoubleClickHeadsetHook == true) {
                        processKeyEvent((Context)msg.obj, KeyEvent.KEYCODE_MEDIA_NEXT);
                     } else {
                        processKeyEvent((Context)msg.obj, KeyEvent.KEYCODE_HEADSETHOOK);
                     }
                     mIsPreviousHeadsetHook  = false;
                     mIsDoubleClickHeadsetHook = false;
                     break;

                case MSG_PROCESS_RPT:
                     // The loop continues only while the same key is still held. A reset, or a
                     // down event for a different key that changes mKeycode, ends it because the
                     // message is not re-posted.
                     if((mIsDownKeyEvent == true) && (msg.arg1 == mKeycode)) {
                        mIsRPTProcess = true;
                        processRptKeyEvent((Context)msg.obj, msg.arg1);

                        Message message = obtainMessage(MSG_PROCESS_RPT, msg.obj);
                        message.arg1 = msg.arg1;
                        sendMessageDelayed(message, TIME_DELAY_PROCESS_RPT_LOOP);
                     }
                     break;

                case MSG_RELEASE_WAKELOCK:
                     releaseWakeLock();
                     break;

                // Reached 2500 ms after the last down event, or through the static cancelKeyEvent.
                case MSG_CHECK_DOWN_KEY_EVENT_END:
                     cancelKeyEvent();
                     break;
            }
        }
    }
}
