/*
 * Builds and posts one status-bar notification for a secret-box file transfer, drawn with a custom
 * RemoteViews layout that depends on the type: a progress type that stays ongoing, and a result
 * type that dismisses itself when tapped. The constructor prepares the builder. Callers then store
 * values with setCount, setText and setIcon, and call update(), which on the main looper rebuilds
 * the layout, builds the Notification and posts it under the fixed ID. updateProgressview only
 * moves the bar of the notification that update() last built, so it does nothing before the first
 * update() has run. cancel() removes the notification, also via the main looper.
 */
package com.almero.app.music.secretbox;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.almero.app.music.R;
import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;

public class SecretBoxNotification {
    static final String TAG = "VMusicSecretBox.Notification";

    NotificationCompat.Builder mBuilder;
    NotificationManager mNotifyManager;

    /**
     * Held weakly so this object does not keep the Context alive; it is read again each time the
     * layout is rebuilt.
     */
    WeakReference<Context> mContextRef = null;
    /**
     * Assigned only inside update()'s posted task, so it stays null until the first such task has
     * run.
     */
    Notification mNotification;

    int mNotificationID = -1;
    int mNotificationType;
    int mDirection;

    String mMainTxt, mSubTxt, mTikerTxt;
    int mIconID;
    int mTotalCount, mCurrentCount;

    /**
     * Bound to the context's main looper, so the work of update() and cancel() runs on that thread
     * in the order it was posted.
     */
    Handler mHandler;

    static final int DIRECTION_TO_SAFEBOX = 1;
    static final int DIRECTION_TO_LOCAL = 2;

    static final int NOTIFICATION_PROGRESS = 1;
    static final int NOTIFICATION_RESULT = 2;

    public SecretBoxNotification(Context context, int notificationID, int direction, int type) {
        mContextRef = new WeakReference<Context>(context);
        mNotificationID = notificationID;
        mDirection = direction;
        mNotificationType = type;
        mHandler = new Handler(context.getMainLooper());

        mNotifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        init(context, mDirection, mNotificationType);
    }

    // Initialize notification basic UI. You must call this method before set custom remote view.
    private void init(Context context, int direction, int type) {
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.secretbox_notification_icon);
        if (type == NOTIFICATION_PROGRESS) {
            mBuilder.setOngoing(true);
            MLog.w(TAG, "OnGoing Notification");
        } else {
            // Tapping a result notification broadcasts this action to receivers in this app's
            // package. Auto-cancel then removes the notification.
            Intent intent = new Intent("com.almero.app.music.safebox.notification_cancel");
            intent.setPackage(context.getPackageName());
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

            mBuilder.setContentIntent(pi);
            mBuilder.setAutoCancel(true);
            mBuilder.setOngoing(false);
            MLog.w(TAG, "Result Notification");
        }
    }

    /**
     * Creates a fresh layout on every call, so any view not set again in updateRemoteView shows
     * the layout's own default.
     */
    private RemoteViews getRemoteView(Context context, int type) {
        RemoteViews remoteView = null;
        if (type == NOTIFICATION_PROGRESS) {
            remoteView = new RemoteViews(context.getPackageName(), R.layout.safebox_progress_layout);
        } else {
            remoteView = new RemoteViews(context.getPackageName(), R.layout.safebox_result_layout);
        }
        return remoteView;
    }

    /**
     * Only stores the values; nothing on screen changes until update() is called.
     */
    public void setCount(int progress, int max) {
        mTotalCount = max;
        mCurrentCount = progress;
    }

    public void setText(String mainText, String subText, String tikerText) {
        mMainTxt = mainText;
        mSubTxt = subText;
        mTikerTxt = tikerText;
    }

    public void setIcon(int res_id) {
        mIconID = res_id;
    }

    /**
     * Runs on the caller's thread and changes only the bar of the last built notification, not the
     * percentage or count text, then reposts it under the same ID.
     */
    public void updateProgressview(int current, int max) {
        if (mNotificationType == NOTIFICATION_PROGRESS && mNotification != null) {
            mNotification.contentView.setProgressBar(R.id.safeBox_noti_progress_bar, max, current, false);
            mNotifyManager.notify(mNotificationID, mNotification);
        }
    }

    public void updateRemoteView() {
        RemoteViews remoteView;

        remoteView = getRemoteView(mContextRef.get(), mNotificationType);
        if (remoteView != null) {
            MLog.d(TAG, "update mMainTxt:" + mMainTxt + " subText:" + mSubTxt);
            if (mNotificationType == NOTIFICATION_PROGRESS) {

                // Integer percent, truncated: 3 of 8 files gives 300 / 8 = 37. setCount must have
                // stored a non-zero total before a progress update, because this divides by it.
                int percentage = (mCurrentCount * 100) / mTotalCount;
                MLog.d(TAG, "update current count:" + mCurrentCount + " total count:" + mTotalCount + " percentage:" + percentage);
                remoteView.setImageViewResource(R.id.safebox_noti_img_icon, mIconID);
                remoteView.setTextViewText(R.id.safebox_noti_progress_percent, "" + percentage + "%");
                remoteView.setTextViewText(R.id.safebox_noti_filecount, "(" + mCurrentCount + "/" + mTotalCount+ ")");
                // A null or empty text leaves the layout's default text in place.
                if (!TextUtils.isEmpty(mMainTxt)) {
                    remoteView.setTextViewText(R.id.safebox_noti_title, mMainTxt);
                }
                if (!TextUtils.isEmpty(mSubTxt)) {
                    remoteView.setTextViewText(R.id.safebox_noti_filename, mSubTxt);
                }

                // The cancel button starts SecretBoxTransferService with command 200 attached as
                // an extra.
                Intent cancleTransfer = new Intent(mContextRef.get(), SecretBoxTransferService.class);
                cancleTransfer.putExtra("command", 200);
                remoteView.setOnClickPendingIntent(R.id.safebox_noti_btn_cancel, PendingIntent.getService(mContextRef.get(), 0, cancleTransfer, 0));
            } else if (mNotificationType == NOTIFICATION_RESULT) {
                remoteView.setImageViewResource(R.id.safebox_noti_img_icon, mIconID);
                if (!TextUtils.isEmpty(mMainTxt)) {
                    remoteView.setTextViewText(R.id.safebox_noti_title, mMainTxt);
                }
                if (!TextUtils.isEmpty(mSubTxt)) {
                    remoteView.setTextViewText(R.id.safebox_noti_result, mSubTxt);
                }
            }
        }
        mBuilder.setContent(remoteView);
    }

    /**
     * Does nothing when there is no handler. The build and notify happen later on the main thread,
     * so mNotification keeps its old value until the posted task runs.
     */
    public void update() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateRemoteView();
                    mNotification = mBuilder.build();
                    mNotifyManager.notify(mNotificationID, mNotification);
                }
            });
        }
    }

    /**
     * Posted like update(), so a cancel issued right after update() takes effect only after that
     * notification has been shown.
     */
    public void cancel() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mNotifyManager.cancel(mNotificationID);
            }
        });
    }


}
