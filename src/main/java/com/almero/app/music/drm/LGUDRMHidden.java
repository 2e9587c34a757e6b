/*
 * Handles two hidden broadcast actions. One opens the DRM server selection screen through an
 * implicit intent. The other initialises the DRM interface, cleans its rights-object storage,
 * records the outcome in a shared static flag, shows a toast and releases the interface.
 */
package com.almero.app.music.drm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.utils.MLog;

final public class LGUDRMHidden extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action != null) {
            if (action.equals("com.almero.app.music.action.DRM_HIDDEN_SERVER")) {
                MLog.d("LGTDRMHidden - ACTION_DRM_HIDDEN_SERVER");
                Intent intent_activity = new Intent("com.almero.app.music.drm.RO_SERVER");
                // A receiver's context is not an Activity, so starting an activity from it needs
                // the new-task flag.
                intent_activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent_activity);
            }
            else if (action.equals("com.almero.app.music.action.DRM_HIDDEN_INIT")) {
                MLog.d("LGTDRMHidden - ACTION_DRM_HIDDEN_INIT");
                cleanupROStroageforDRM(context);
            }
        }

    }

    private void cleanupROStroageforDRM(Context context) {

        LGUDRMInterface mDRMHandle = new LGUDRMInterface();
        // On init failure the handle is dropped, so the clean-up, the toast and DRMDestroy are all
        // skipped.
        if (mDRMHandle.DRMInit() != 0)
            mDRMHandle = null;

        if(mDRMHandle != null) {
            int ret = mDRMHandle.DRMCleanStroage();
            int msg_id = (ret == 0)?R.string.DrmRoCleanSuccess:R.string.DrmRoCleanFail;

            if (ret == 0) {
                // A zero return from the clean-up sets the shared flag to true, and any other
                // return sets it to false.
                LGUDRMInterface.ERROR_CLEANUP_RO = true;
            } else {
                LGUDRMInterface.ERROR_CLEANUP_RO = false;
            }
            MusicUtils.showToast(context, msg_id);
        }

        if (mDRMHandle != null) {
            // DRMDestroy lowers the shared instance count and releases the native handle only when
            // no other instance remains.
            mDRMHandle.DRMDestroy();
        }
    }

}
