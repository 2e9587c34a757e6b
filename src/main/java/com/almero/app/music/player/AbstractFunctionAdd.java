/*
 * Adds an auto-stop sleep timer, an FFT spectrum hook and volume-dialog helpers on top of
 * AbstractServiceBind. onCreate builds the AutoStopAlarm, whose menu dialog maps a chosen index to
 * minutes, schedules two alarm broadcasts and stores the choice in m_Preferences. SpectrumAnalizer
 * wraps a Visualizer on m_SessionID and passes each FFT capture to the subclass through
 * Spectrum_onFftData, while Spectrum_OnOff and Spectrum_Reset act on it only when it exists.
 * onPause dismisses an open volume dialog, and onDestroy releases the visualizer and drops the
 * helpers.
 */
package com.almero.app.music.player;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.almero.app.music.R;

import java.util.Calendar;

public abstract class AbstractFunctionAdd extends AbstractServiceBind {
    private static final String TAG = "AbstractFunctionAdd";
    
    private SpectrumAnalizer mSpectrum = null;
    private AutoStopAlarm mAutostop = null;
    private VolumeDialog mVolumeDialog = null;
    
    private final boolean fUseCustomVolume = false;
    
    private final boolean fUseVisualzier = false;
    
    // =========================================
    // Basic callback method
    // =========================================
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Created after super.onCreate so the base class setup runs first, since the AutoStopAlarm
        // constructor reads m_Preferences.
        mAutostop = new AutoStopAlarm();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if( mSpectrum != null ) {
            // Releasing the Visualizer frees the audio effect bound to the session; the reference
            // is nulled so later Spectrum_ calls skip it.
            mSpectrum.release();
            mSpectrum = null;
        }
        
        mVolumeDialog = null;
        mAutostop = null;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        if( mVolumeDialog != null ) {
            // Dismissing here keeps the dialog from staying attached to an activity that is
            // leaving the foreground.
            mVolumeDialog.dismiss();
            mVolumeDialog = null;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    
    
    // =========================================
    // Volume dialog functionality
    // =========================================
    
    private void showVolumeDialog() {
        Log.i(TAG, "showVolumeDialog()");
        
        // Each call builds a new dialog and replaces the reference that onPause later dismisses.
        mVolumeDialog   = new VolumeDialog(this);
        mVolumeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Log.i(TAG, "onDismiss()");
            }
        });
        mVolumeDialog.show();
    }
    
    // Shows the system volume panel for the music stream without changing the volume
    protected void VolumeDialog_show() {
        ((AudioManager)getSystemService(AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
    }
    
    
    
    // =========================================
    // Visualizer Analizer 
    // =========================================
    
    protected abstract void Spectrum_onFftData(byte[] FftData);
    
    /**
     * Both Spectrum_ helpers do nothing while mSpectrum is null, so callers need not check for it.
     */
    protected void Spectrum_Reset() {
        if( mSpectrum != null ) {
            mSpectrum.reset();
        }
    }
    
    protected void Spectrum_OnOff(boolean OnOff) {
        if( mSpectrum != null ) {
            mSpectrum.set(OnOff);
        }
    }
    
    class SpectrumAnalizer {
        private Visualizer mVisualizer = null;
        
        /**
         * Captures at the largest size the platform allows, asking for FFT data but not waveform
         * data, at half the maximum capture rate (Visualizer rates are in millihertz). A new
         * Visualizer starts disabled, which is when setCaptureSize is allowed.
         */
        private void wakeUp() {
            mVisualizer = new Visualizer(m_SessionID);
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            
            mVisualizer.setDataCaptureListener(mOnDataCaptureListener, Visualizer.getMaxCaptureRate() / 2, false, true);
            
            Log.d(TAG, "=>getCaptureSizeRange:"+Visualizer.getCaptureSizeRange()[1]);
            Log.d(TAG, "=>getMaxCaptureRate:"+Visualizer.getMaxCaptureRate());
        }
        
        void set(boolean bSet) {
            if( bSet ) {
                // Lazily creates the Visualizer on the first switch-on, so switching off before
                // any switch-on does nothing.
                if( mVisualizer == null ) wakeUp();
                
                if( !mVisualizer.getEnabled() ) 
                    mVisualizer.setEnabled(true);
                
            } else {
                if( mVisualizer != null && mVisualizer.getEnabled() ) 
                    mVisualizer.setEnabled(false);
            }
        }
        
        /**
         * Rebuilds the Visualizer on the current m_SessionID and restores its enabled state; when
         * no Visualizer exists yet, nothing is created.
         */
        void reset() {
            if( mVisualizer != null ) {
                boolean isOn = mVisualizer.getEnabled();
                
                release();
                wakeUp();
                
                if( isOn ) mVisualizer.setEnabled(true);
            }
        }
        
        void release() {
            if( mVisualizer != null ) {
                // The listener is detached before release so no capture callback arrives for a
                // released object.
                mVisualizer.setDataCaptureListener(null, 0, false, false);
                mVisualizer.release();
                mVisualizer = null;
            }
        }
        
        /**
         * Initialised with the instance, so it is already set when wakeUp registers it.
         */
        public Visualizer.OnDataCaptureListener mOnDataCaptureListener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] WaveFormData, int samplingRate) {
                
            }
            
            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] FftData, int samplingRate) {
                // Hands the raw FFT bytes to the subclass unchanged; the sampling rate is not
                // passed on.
                Spectrum_onFftData(FftData);
            }
        };
    }
    
    
    
    // =========================================
    // Auto stop 
    // =========================================
    
    
    protected void AutoStop_showMenuDialog() {
        mAutostop.showMenuDialog();
    }
    
    
    class AutoStopAlarm {
        private long mAutoStopTime;
        /**
         * Positions must line up with the items of R.array.select_dialog_autostop; index 0 means
         * zero minutes, which cancels the timer.
         */
        private int[] mMinutes =  new int[] {0, 10, 20, 30, 60};
        
        AutoStopAlarm() {
            mAutoStopTime = m_Preferences.getLong("AutoStopTime", 0);
        }
        
        private void setAlarm(int Minutes) {
            Log.i(TAG, "AutoStopAlarm::setAlarm("+Minutes+")");
            
            // One Intent serves both alarms; the extra "ready" tells the receiver whether it is
            // the warning or the stop.
            Intent intent = new Intent(m_Context, MusicAutoStopReceiver.class);
            
            AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
            Calendar calendar;
            PendingIntent sender;
            
            intent.putExtra("ready", true);
            // Extras do not make PendingIntents distinct, so the request codes 1 and 0 keep the
            // warning and the stop separate. With flag 0 an existing match is reused, and because
            // each code always carries the same extra, its content stays right.
            PendingIntent informer = PendingIntent.getBroadcast(m_Context, 1, intent, 0);
            
            intent.putExtra("ready", false);
            sender = PendingIntent.getBroadcast(m_Context, 0, intent, 0);
            
            if( Minutes == 0 ) {
                // Cancelling needs PendingIntents equal to the scheduled ones, which the matching
                // Intent and request codes give.
                am.cancel(informer);
                am.cancel(sender);
                
                Toast_showPopup(getString(R.string.autostop_cancel));
                
            } else {
                // notification one minute before the stop
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.MINUTE, Minutes-1);
                // Setting an alarm with the same PendingIntent replaces the earlier one, so a new
                // choice overrides the previous timer. For example, 30 minutes puts the warning at
                // now + 29 minutes.
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), informer);
                
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.MINUTE, Minutes);
                // The stop fires at now + 30 minutes for the same 30-minute choice.
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
                
                if( Minutes >= 60 ) {
                    // Integer division: 60 minutes gives 1 followed by the hour text.
                    Toast_showPopup((Minutes/60) + getString(R.string.autostop_afterhour));
                } else {
                    Toast_showPopup(Minutes + getString(R.string.autostop_aftermin));
                }
            }
        }
        
        private void setAlarmIndex(int nSelect) {
            // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException before anything is
            // saved.
            setAlarm(mMinutes[nSelect]);
            
            SharedPreferences.Editor ed = m_Preferences.edit();
            // The index, not the minutes, is stored so showMenuDialog can preselect the same row
            // next time.
            ed.putInt("AutoStop", nSelect);
            ed.putLong("AutoStopTime", mAutoStopTime);
            
            ed.apply();
        }
        
        void showMenuDialog() {
            Log.i(TAG, "AutoStopAlarm::showMenuDialog()");
            
            AlertDialog.Builder mMenuDialog = new AlertDialog.Builder(m_Context);
            mMenuDialog.setTitle(R.string.autostop_setting);
            mMenuDialog.setSingleChoiceItems(R.array.select_dialog_autostop
                    , m_Preferences.getInt("AutoStop", 0), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.i(TAG, "onClick:"+whichButton);
                    
                    // Tapping a row applies and saves it at once, with no confirm button.
                    setAlarmIndex(whichButton);
                    dialog.dismiss();
                }
            });
            
            mMenuDialog.show();
        }
    }
}
