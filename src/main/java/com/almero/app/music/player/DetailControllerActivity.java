/*
 * Shows a short-lived seek overlay that lets the user step the playback position forward or back
 * one second at a time and then hands the chosen position back to the caller. Plus/minus buttons,
 * their auto-repeat and the volume keys all call controlIncreaseState or controlDecreaseState,
 * which move mCurrentPosition by 1000 ms and keep a direction flag plus a step count. Every
 * interaction restarts a 2-second timer. When it fires, or on a background touch, the wheel key,
 * back or leaving the app, the position is committed and the exit animation finishes the activity.
 * A self-repeating 500 ms message polls the orientation and rebuilds the layout when it changes.
 */
package com.almero.app.music.player;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.player.oneplayer.circularview.CircleUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.ActivityUtils;
import com.almero.app.music.utils.Log;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class DetailControllerActivity extends AppCompatActivity
{
    /**
     * Direction of the current offset: FASTFORWARD_STATE means mControlValue seconds ahead of the
     * start position, REWIND_STATE means that many seconds behind.
     */
    private static final String TAG = "MusicDetailController";

    private RepeatingImageButton mBtnPlus = null;
    private RepeatingImageButton mBtnMinus = null;

    private RelativeLayout mBodyLayout = null;
    private RelativeLayout mBackgroundLayout = null;
    private RelativeLayout mControllerMain = null;

    private ImageView mCurrentControlStateView = null;

    private int mCurrentControlState = REWIND_STATE;
    /**
     * Size of the offset in whole seconds; it is never negative, and the direction is held in
     * mCurrentControlState.
     */
    private int mControlValue = 0;

    /**
     * Position in milliseconds as adjusted by the user; each step moves it by exactly 1000, so it
     * can go below zero before being clamped for display and result.
     */
    private long mCurrentPosition;
    private long mDuration;

    /**
     * Maximum number of rewind and fast-forward steps in seconds, recomputed from the position and
     * duration each time the layout is built.
     */
    private long mRWControlRange = 0;
    private long mFFControlRange = 0;

    private TextView mControlPositionView;
    private TextView mCurrentPositionView;

    private IMusicPlaybackService mIService = null;

    MusicUtils.ServiceToken mServiceToken = null;

    /**
     * Becomes true once any step has been taken; it is passed as the EX_DATA_IS_SET extra and
     * gates the direct seek in onUserLeaveHint.
     */
    private boolean isKeydown = false;

    /**
     * Static, so the last detected orientation outlives this instance and picks the layout and
     * animations for the next onCreate.
     */
    private static int mOrientation = 0;

    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    Animation exitAnimation;
    Animation enterAnimation;

    public static final String EX_DATA_POS =  "curPosition";
    public static final String EX_DATA_DURATION =  "duration";

    public static final String EX_DATA_IS_SET =  "isSet";

    public static final String ACTION_TRACK_END =  "track_end";
    public static final int MSG_ORIENTATION_CHANGED = 2;
    public static final int MSG_SET_AND_FINISH = 1;
    public static final int MSG_JUST_FINISH = 3;

    public static final int KEYCODE_PAN_WHEEL =  283;

    private static final int REWIND_STATE = 0;
    private static final int FASTFORWARD_STATE = 1;

    private static final int REPEAT_INTERVAL = 150;

    /**
     * Auto-repeat callbacks fire while a button is held; each one takes a step and pushes the
     * finish timer back so the overlay stays open during a long press.
     */
    private RepeatingImageButton.RepeatListener mRewListener =
            new RepeatingImageButton.RepeatListener() {
                public void onRepeat(View view, long duration, int repeatcount) {
                    controlDecreaseState();
                    setDetailControllerFinishTimer();
                }
            };

    private RepeatingImageButton.RepeatListener mFFListener =
            new RepeatingImageButton.RepeatListener() {
                public void onRepeat(View view, long duration, int repeatcount) {
                    controlIncreaseState();
                    setDetailControllerFinishTimer();
                }
            };

    /**
     * A single tap takes one step in the button's direction, and any tap restarts the finish
     * timer.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        public void onClick(View pView) {
            if(pView.equals(mBtnPlus)){
                controlIncreaseState();
            }else if(pView.equals(mBtnMinus)){
                controlDecreaseState();
            }
            setDetailControllerFinishTimer();
        }
    };

    /**
     * Closes the overlay when the track ends, without calling sendResultPosition, so no new result
     * code is set.
     */
    public BroadcastReceiver mPlayEventListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG,"mPlayEventListener : Action : " + action);
            if (action != null) {
                if (action.equals(ACTION_TRACK_END)) {
                    finishAnimation();
                }
            }
        }
    };

    /**
     * Touching the dim background outside the controller commits the position and exits; returning
     * false leaves the event unconsumed.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(TAG, "onTouch view: " + v);
            if (v.equals(mBackgroundLayout)) {
                sendResultPosition(isKeydown);
                finishAnimation();
            }
            return false;
        }
    };

    private DelayedFinishHandler mDelayedFinishHandler = new DelayedFinishHandler(this);
    private OrientationCheckHandler mOrientationHandler = new OrientationCheckHandler(this);

    private static final int FINISH_DELAY = 2000;

    /**
     * Both handlers hold the activity only weakly and route every message to
     * handleDetailController, so a queued delayed message does not keep a destroyed activity
     * alive.
     */
    static class OrientationCheckHandler extends Handler {
        private WeakReference<DetailControllerActivity> reference;
        public OrientationCheckHandler(DetailControllerActivity activity) {
            reference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            DetailControllerActivity activity = reference.get();
            if (activity != null) {
                activity.handleDetailController(msg);
            }
        }

    }
    static class DelayedFinishHandler extends Handler {
        private WeakReference<DetailControllerActivity> reference;
        public DelayedFinishHandler(DetailControllerActivity activity) {
            reference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            DetailControllerActivity activity = reference.get();
            if (activity != null) {
                activity.handleDetailController(msg);
            }
        }
    }

    /**
     * Formats a millisecond value using the short or long duration string resource, supplying five
     * fields so the resource can pick which ones to show.
     */
    public static String makeTimeString(Context context, long secs) {
        StringBuilder sFormatBuilder = new StringBuilder();
        Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
        final Object[] sTimeArgs = new Object[5];

        // the input is in milliseconds; round it to whole seconds
        long seconds = (500 + secs) / 1000;

        String durationformat = context.getString(
                seconds < 3600 ? R.string.durationformatshort : R.string.durationformatlong);

        /* Provide multiple arguments so the format can be changed easily
         * by modifying the xml.
         */
        sFormatBuilder.setLength(0);

        final Object[] timeArgs = sTimeArgs;
        timeArgs[0] = seconds / 3600;
        // Example: 61500 ms rounds to 62 s, giving args 0 hours, 1 total minute, 1 minute within
        // the hour, 62 total seconds and 2 seconds within the minute; the short format is used
        // because 62 is under 3600.
        timeArgs[1] = seconds / 60;
        timeArgs[2] = (seconds / 60) % 60;
        timeArgs[3] = seconds;
        timeArgs[4] = seconds % 60;

        return sFormatter.format(durationformat, timeArgs).toString();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityUtils.setOemFlag(this, false);
        Log.i(TAG,"onCreate: ");
        super.onCreate(savedInstanceState);


        // Layout must be built before startAnimation, which animates mBodyLayout, and before
        // binding so the views exist when later callbacks arrive.
        setContentView("onCreate");
        bindToService();
        startAnimation();

    }

    private void bindToService() {
        Log.d(TAG, "bindToService :");

        // The binder is stored once connected; until then, or after a disconnect, mIService is
        // null and onUserLeaveHint skips the seek.
        mServiceToken = MusicUtils.bindToService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected() called with: name = [" + name + "], service = [" + service + "]");
                mIService = IMusicPlaybackService.Stub.asInterface(service);
            }


            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected() called with: name = [" + name + "]");
                mIService = null;

            }
        });
    }

    private void unBindToService() {
        Log.d(TAG, "unBindToService :");
        if (mServiceToken != null)
            MusicUtils.unbindFromService(mServiceToken);
    }

    /**
     * Builds or rebuilds the whole view tree; the argument tells the first build from an
     * orientation rebuild, and only the first build reads the starting position and duration from
     * the launching intent.
     */
    private void setContentView(CharSequence from) {
        Log.d(TAG, "setContentView() from = [" + from + "]");
        // Lets the layout draw behind the system bars with stable insets.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if(from == "onCreate"){
            Intent actionI = getIntent();
            mCurrentPosition = actionI.getLongExtra(EX_DATA_POS,0);
            mDuration = actionI.getLongExtra(EX_DATA_DURATION,0);
        }

        Log.d(TAG, "setContentView() " + mCurrentPosition + " / " + mDuration);
        Log.d(TAG, "setContentView mOrientation:" + mOrientation);
        int layoutId;
        // Orientation values 1 and 3 get their own layouts; 0 and any other value use the default
        // one.
        if ( mOrientation == 0) {
            layoutId = R.layout.activity_detail_controller;
        } else if (mOrientation == 1) {
            layoutId = R.layout.activity_detail_controller_case1;
        } else if (mOrientation == 3) {
            layoutId = R.layout.activity_detail_controller_case2;
        } else {
            layoutId = R.layout.activity_detail_controller;
        }
        setContentView(layoutId);

        setAnimations();

        mBtnPlus = (RepeatingImageButton)findViewById(R.id.control_plus_btn);
        mBtnMinus = (RepeatingImageButton) findViewById(R.id.control_minus_btn);
        mCurrentControlStateView = (ImageView)findViewById(R.id.control_icon);
        mControlPositionView = (TextView)findViewById(R.id.control_value);
        mCurrentPositionView = (TextView)findViewById(R.id.current_pos);
        mBodyLayout = (RelativeLayout)findViewById(R.id.detail_controller_body_layout);
        mBackgroundLayout = (RelativeLayout)findViewById(R.id.detail_controller_background);
        mBackgroundLayout.setOnTouchListener(mOnTouchListener);
        mControllerMain = (RelativeLayout)findViewById(R.id.detail_controller_main);

        mBtnPlus.setFocusable(false);
        mBtnMinus.setFocusable(false);

        mBtnPlus.setOnClickListener(mOnClickListener);
        mBtnMinus.setOnClickListener(mOnClickListener);

        mBtnPlus.setRepeatListener(mFFListener, REPEAT_INTERVAL);
        mBtnMinus.setRepeatListener(mRewListener, REPEAT_INTERVAL);

        // On first build the offset starts at zero in fast-forward state, so the first minus step
        // flips to rewind with value 1; on a rebuild the displayed position and rewind icon are
        // restored instead.
        if(from == "onCreate") {
            mControlValue = 0;
            mCurrentControlState = FASTFORWARD_STATE;
        }else{
            setCurrentPosition(mCurrentPosition);
            if(mCurrentControlState == REWIND_STATE)
            {
                mCurrentControlStateView.setImageResource(R.drawable.music_ctrl_rw);
            }
        }

        mControlPositionView.setText(makeTimeString(this, mControlValue * 1000));

        // Ranges round the millisecond spans to seconds. Example: position 5000, duration 8000
        // gives 5 rewind steps and (3000+500)/1000 = 3 fast-forward steps.
        mRWControlRange = (mCurrentPosition + 500)/1000;
        mFFControlRange = (mDuration - mCurrentPosition + 500)/1000;

        registerReceiver(mPlayEventListener, new IntentFilter(ACTION_TRACK_END));

    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        ActivityUtils.setOemFlag(this, false);
        // Starts the orientation polling loop and the inactivity timer each time the activity
        // becomes visible.
        mOrientationHandler.sendEmptyMessage(MSG_ORIENTATION_CHANGED);
        setCurrentPosition(mCurrentPosition);
        setDetailControllerFinishTimer();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();

        // Pending finish and orientation messages are dropped before finish(), so none of them run
        // against a finishing activity.
        mDelayedFinishHandler.removeCallbacksAndMessages(null);
        mOrientationHandler.removeCallbacksAndMessages(null);
        ActivityUtils.setOemFlag(this, true);
        finish();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        mDelayedFinishHandler.removeCallbacksAndMessages(null);
        mOrientationHandler.removeCallbacksAndMessages(null);
        super.onStop();
        ActivityUtils.setOemFlag(this, true);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        unregisterReceiver(mPlayEventListener);
        if (mOrientationHandler != null){
            mOrientationHandler.removeMessages(MSG_ORIENTATION_CHANGED);
        }
        unBindToService();
        super.onDestroy();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Log.d(TAG,"onKeyLongPress : " + keyCode);

        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Volume keys are consumed here to step the position instead of changing the volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            setDetailControllerFinishTimer();
            controlIncreaseState();
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            setDetailControllerFinishTimer();
            controlDecreaseState();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
       setDetailControllerFinishTimer();
        if(keyCode == KEYCODE_PAN_WHEEL){

            sendResultPosition(isKeydown);
            finishAnimation();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        sendResultPosition(isKeydown);
        finishAnimation();
        super.onBackPressed();
    }

    /**
     * A plus step decreases the offset while in rewind, and at zero switches to fast-forward with
     * value 1; in fast-forward it grows until mFFControlRange. Example: fast-forward range 3 at
     * value 3 returns early, leaving the position and display unchanged.
     */
    private void controlIncreaseState(){
        if(mCurrentControlState == REWIND_STATE)
        {
            if (mControlValue == 0){
                mControlValue++;
                mCurrentControlState = 1;
                mCurrentControlStateView.setImageResource(R.drawable.music_ctrl_ff);
            }else{
                mControlValue--;
            }
        }
        else {
            Log.d(TAG,"+ FASTFORWARD_STATE "+ mControlValue +" || "+mFFControlRange);
            if(mControlValue >= mFFControlRange) {
                Log.d(TAG,"!!!!!");
                return;
            }
            mControlValue++;
        }

        isKeydown = true;
        mControlPositionView.setText(makeTimeString(this, mControlValue * 1000));
        // The position moves by one second on every accepted step, including the step that
        // switches direction.
        mCurrentPosition = mCurrentPosition + 1000;
        setCurrentPosition(mCurrentPosition);

        Log.d(TAG, "controlIncreaseState() mControlValue : " + mControlValue + " mCurrentPosition:" + mCurrentPosition);

    }

    /**
     * Mirror of controlIncreaseState: in rewind the offset grows until mRWControlRange, and in
     * fast-forward it shrinks, switching to rewind with value 1 at zero.
     */
    private void controlDecreaseState()
    {
        if(mCurrentControlState == REWIND_STATE)
        {
            Log.d(TAG,"+ REWIND_STATE  "+ mControlValue +" || "+mRWControlRange);
            if(mControlValue >= mRWControlRange) {
                Log.d(TAG,"?????");
                return;
            }
            mControlValue++;
        }
        else {
            if (mControlValue == 0){
                mControlValue++;
                mCurrentControlState = 0;
                mCurrentControlStateView.setImageResource(R.drawable.music_ctrl_rw);
            }else{
                mControlValue--;
            }

        }

        isKeydown = true;
        mControlPositionView.setText(makeTimeString(this, mControlValue * 1000));
        mCurrentPosition =  mCurrentPosition - 1000;
        setCurrentPosition(mCurrentPosition);
        Log.d(TAG, "controlDecreaseState() mControlValue : " + mControlValue + " mCurrentPosition:" + mCurrentPosition);

    }


    /**
     * The parameter shadows the field, so the clamp to 0 only affects the shown text and never
     * changes mCurrentPosition.
     */
    void setCurrentPosition(long mCurrentPosition) {

        if (mCurrentPosition<=0) {
            mCurrentPosition = 0;
        }
                mCurrentPositionView.setText(makeTimeString(this, mCurrentPosition));
    }


    /**
     * Dispatches messages from both handlers; MSG_ORIENTATION_CHANGED reposts itself every 500 ms,
     * so polling runs until onPause, onStop or onDestroy removes it.
     */
    public void handleDetailController(Message msg) {

        if (msg.what == MSG_SET_AND_FINISH) {
            Log.d(TAG, "msg.what == MSG_SET_AND_FINISH   isKeydown: " + isKeydown);
            sendResultPosition(isKeydown);
            finishAnimation();
        } else if (msg.what == MSG_ORIENTATION_CHANGED) {
            int orientation = CircleUtils.getOrientation(getApplicationContext());
            onOrientationChanged(orientation);
            mOrientationHandler.sendEmptyMessageDelayed(MSG_ORIENTATION_CHANGED, 500);
        }
        if (msg.what == MSG_JUST_FINISH) {
            Log.d(TAG, "msg.what == MSG_JUST_FINISH");
            finishAnimation();
        }

    }

    /**
     * Rebuilds the layout only on a real change, so the repeated polling does not recreate views
     * each time.
     */
    private void onOrientationChanged(int orientation) {

        if (mOrientation != orientation) {
            mOrientation = orientation;
            setContentView("onOrientationChanged");
        }
    }


    /**
     * Clearing the handler first keeps at most one finish message pending, so the overlay closes
     * 2000 ms after the last interaction.
     */
    private void setDetailControllerFinishTimer() {
        Log.d(TAG, "setDetailControllerFinishTimer()");
        mDelayedFinishHandler.removeCallbacksAndMessages(null);

        Message msg = mDelayedFinishHandler.obtainMessage();
        msg.what = MSG_SET_AND_FINISH;
        mDelayedFinishHandler.sendMessageDelayed(msg, FINISH_DELAY);
    }

    /**
     * The result code carries the chosen position in whole seconds. Division truncates toward
     * zero, so -400 ms gives 0; a value that is still negative is raised to 0 in the rewind
     * branch.
     */
    private void sendResultPosition(boolean isSet) {
        Log.d(TAG, "sendResultPosition() called with: isSet = [" + isSet + "]");
        if(mCurrentControlState == FASTFORWARD_STATE)
        {
            mControlValue = (int)(mCurrentPosition/1000);
        }else{
            mControlValue = (int)(mCurrentPosition/1000);
            if (mControlValue < 0) {
                mControlValue =0;
            }
        }
        Log.d(TAG, "sendResultPosition() RealSeekPosition = " + mControlValue);
        Intent intent = new Intent();
        intent.putExtra(EX_DATA_IS_SET, isSet);
        setResult(mControlValue, intent);
    }

    /**
     * When the user leaves the app after stepping, the position is sent to the playback service as
     * a direct seek in milliseconds instead of through the activity result.
     */
    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG,"onUserLeaveHint");
        super.onUserLeaveHint();
        if(isKeydown) {
            if (mCurrentControlState == FASTFORWARD_STATE) {
                mControlValue = (int) (mCurrentPosition / 1000);
            } else {
                mControlValue = (int) (mCurrentPosition / 1000);
                if (mControlValue < 0) {
                    mControlValue = 0;
                }
            }
            Log.d(TAG, "==> " + mControlValue);
            try {
                if (mIService != null) {
                    mIService.seek(mControlValue * 1000L);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finishAnimation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG,"onWindowFocusChanged: ");

    }

    /**
     * Enter and exit animations follow the same orientation mapping as the layouts, and they are
     * reloaded on every rebuild.
     */
    private void setAnimations(){

        fadeInAnimation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e(TAG, "fadeIn onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeOutAnimation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e(TAG, "fadeOut onAnimationEnd");

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if ( mOrientation == 0) {
            enterAnimation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wheelkey_enter);
            exitAnimation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wheelkey_exit);
        } else if (mOrientation == 1) {
            enterAnimation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wheelkey_enter_90);
            exitAnimation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wheelkey_exit_90);
        } else if (mOrientation == 3) {
            enterAnimation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wheelkey_enter_270);
            exitAnimation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wheelkey_exit_270);
        } else {
            enterAnimation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wheelkey_enter);
            exitAnimation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wheelkey_exit);
        }

        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e(TAG, "enter onAnimationEnd");

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // Finishing here means each path that calls finishAnimation closes the activity only
            // after the exit animation has played.
            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e(TAG, "exit onAnimationEnd");
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
    private void startAnimation(){
        // Disables the default window transition so only the enter animation on the body is seen.
        overridePendingTransition(0, 0);
        mBodyLayout.startAnimation(enterAnimation);

    }
    private void finishAnimation(){
        mBodyLayout.startAnimation(exitAnimation);
    }
}
