/*
 * Handles the auto-stop broadcasts in two stages keyed by the "ready" and "stop" extras, plus boot
 * completion. A broadcast with ready set shows a one-minute warning, flips the extras and
 * schedules the same intent 60 seconds later. It publishes that PendingIntent in
 * MusicAutoStopControl.autoStop so the control can cancel it. A broadcast with stop set shows a
 * done message, resets "auto_stop" to 0 and broadcasts a pause command. After boot only the
 * preference is reset, since alarms do not survive a reboot.
 */
package com.almero.app.music.assist;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.Log;

public class MusicAutoStopReceiver extends BroadcastReceiver {
    private static final String TAG = "MusicAutoStopReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        final boolean bReady = intent.getBooleanExtra("ready", false);
        final boolean bAutoStop = intent.getBooleanExtra("stop", false);
        String action = intent.getAction();

        Log.d(TAG, "onReceive() action = "+ action + ", bReady = " + bReady + ", bAutoStop = " + bAutoStop);

        // Alarm broadcasts here carry no action, so the action can be null.
        if(action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            MusicLibraryUtils.setPreference(context,
                    "auto_stop", 0);
        }
        else if (bReady == true && bAutoStop == false) { //1min warning
            Log.e(TAG, "onReceive() - 1 minute left before music stop");

            MusicUtils.showToast(context, R.string.autostop_after1min);
            // Reusing the incoming intent keeps its target component; with request code 0 and
            // FLAG_UPDATE_CURRENT it matches the slot setAlarm used, so that intent's extras are
            // replaced.
            intent.putExtra("stop", true);
            intent.putExtra("ready", false);

            MusicAutoStopControl.autoStop =
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (MusicAutoStopControl.autoStop != null) {
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 60000, MusicAutoStopControl.autoStop);
            }
        } else if(bAutoStop) {
            Log.d(TAG, "onReceive() - music stop now by user alarm");
            MusicUtils.showToast(context, R.string.autostop_done, Toast.LENGTH_LONG);
            // Resetting to 0 makes the next dialog preselect the off row.
            MusicLibraryUtils.setPreference(context, "auto_stop", 0);

            Intent pauseIntent = new Intent("com.almero.app.music.musicservicecommand.pause");
            context.sendBroadcast(pauseIntent);
        } else {
            Log.e(TAG,"onReceive() - why? ");
        }
    }
}
