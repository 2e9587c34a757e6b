/*
 * Offers a sleep-timer dialog whose choice schedules a wakeup broadcast to MusicAutoStopReceiver
 * and stores the chosen row under the "auto_stop" preference. showMenuDialog reads that stored row
 * to preselect it, and a tap passes the row to setAlarmIndex, which maps it through mMinutes to a
 * delay for setAlarm. The static autoStop holds the final-stop PendingIntent that the receiver
 * creates, so choosing zero can cancel that alarm here too. resetAlarm cancels pending broadcasts
 * under request codes 0 and 1 and sets the preference back to 0.
 */
package com.almero.app.music.assist;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.Log;

public class MusicAutoStopControl {
    private static final String TAG = "MusicAutoStopControl";
    /**
     * Set by MusicAutoStopReceiver when the one-minute warning fires; this class only reads it to
     * cancel that second alarm.
     */
    public static PendingIntent autoStop;
    private int[] mMinutes;
    private Context mContext;

    public MusicAutoStopControl(Context context) {
        mContext = context;
        // Minutes for each dialog row, where index 0 means off; the tapped row position indexes
        // this array, so its order follows R.array.pref_auto_stop_titles.
        mMinutes = new int[]{0, 10, 20, 30, 60};
    }

    private void setAlarm(int minutes) {
        Log.i(TAG, "AutoStopAlarm::setAlarm(" + minutes + ")");
        Intent intent = new Intent(mContext, MusicAutoStopReceiver.class);
        AlarmManager am =
                (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        intent.putExtra("ready", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one slot, so a new choice replaces the
        // pending alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Zero turns the timer off, so both the warning alarm and any stop alarm already scheduled
        // by the receiver are cancelled.
        if(minutes == 0) {
            am.cancel(pi);
            // Null until a warning has fired; AlarmManager refuses a null PendingIntent.
            if (autoStop != null) {
                am.cancel(autoStop);
            }
            MusicUtils.showToast(mContext, R.string.autostop_cancel, Toast.LENGTH_SHORT);
        } else {
            // For example, choosing 30 delivers the warning after 29 minutes, and the receiver's
            // own 60-second alarm stops playback at 30.
            Log.d(TAG, "AutoStopAlarm::setAlarm() bReady set true ");
            // fire one minute early so the receiver can warn before stopping
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + (minutes - 1) * 60 * 1000, pi);

            // Integer division shows an hour or more in whole hours, so 60 displays as 1.
            if(minutes >= 60) {
				MusicUtils.showToast(mContext, minutes / 60 + mContext.getString(R.string.autostop_afterhour));
            } else {
                MusicUtils.showToast(mContext, minutes + mContext.getString(R.string.autostop_aftermin));
            }
        }
    }

    /**
     * The row index, not the minutes, is saved so the dialog can preselect it next time.
     */
    private void setAlarmIndex(int id) {
        setAlarm(mMinutes[id]);
        MusicLibraryUtils.setPreference(mContext, "auto_stop", id);
    }

    /**
     * Clears the timer without a toast.
     */
    public void resetAlarm() {
        Log.i(TAG, "AutoStopAlarm::resetAlarm()" + mContext);
        Intent intent = new Intent(mContext, MusicAutoStopReceiver.class);
        AlarmManager am =
                (AlarmManager)(mContext.getSystemService(Context.ALARM_SERVICE));
        PendingIntent pi= PendingIntent.getBroadcast(mContext, 1, intent, 0);
        PendingIntent ap = PendingIntent.getBroadcast(mContext, 0, intent, 0);

        am.cancel(pi);
        am.cancel(ap);
        MusicLibraryUtils.setPreference(mContext,
                "auto_stop", 0);
    }

    public void showMenuDialog() {
        Log.i(TAG, "AutoStopAlarm::showMenuDialog()");
        int autostop = MusicLibraryUtils.getPreference(mContext,
                "auto_stop", 0);
        AlertDialog.Builder mMenuDialog = new AlertDialog.Builder(mContext);
        mMenuDialog.setTitle(R.string.autostop_setting);
        // The stored index becomes the checked row.
        mMenuDialog.setSingleChoiceItems(R.array.pref_auto_stop_titles, autostop, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.i(TAG, "onClick:" + whichButton);
                setAlarmIndex(whichButton);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        mMenuDialog.show();
    }
}
