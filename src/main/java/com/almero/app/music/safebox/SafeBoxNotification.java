/*
 * Builds one status-bar notification for a safebox transfer, either an ongoing progress view or a
 * dismissable result view, chosen once in the constructor. Callers change the RemoteViews content
 * through the setters, which all return the Notification, and then call update() to post it.
 * update() and cancel() both post their work to a Handler on the main looper. The setters edit
 * mNotification.contentView, while update() builds a new Notification from the saved builder.
 * setProgress() reads the counts stored by setCount(), so setCount() must run first.
 */
package com.almero.app.music.safebox;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.almero.app.music.R;
import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;

public class SafeBoxNotification
{
	static final String TAG = "VMusicSafeBoxNotification";

	/**
	 * Held weakly and read only in the getRemoveView helpers, which run inside the constructor
	 * while the caller still holds the Context strongly.
	 */
	WeakReference<Context> mContextRef = null;

	Notification mNotification = null;
	/**
	 * The same ID is passed to notify() and cancel(), so a later cancel() removes what update()
	 * posted.
	 */
	int mNotificationID = -1;
	int mDirection;
	int mNotificationType;


	/**
	 * Kept after init so that update() can build a fresh Notification from it.
	 */
	NotificationCompat.Builder mBuilder;
	NotificationManager mNotifyManager;
	String mMainTxt;
	String mSubTxt;
	int mIconID;
	/**
	 * Written by setCount() and read by setProgress() to compute the percent label.
	 */
	int mCurrentCount;
	int mTotalCount;
	Handler mHandler;

	static final int DIRECTION_TO_SAFEBOX = 1;
	static final int DIRECTION_TO_LOCAL = 2;

	static final int NOTIFICATION_ONGOING = 1;
	static final int NOTIFICATION_RESULT = 2;

	public SafeBoxNotification(Context context, int notificationID, int direction, int notificationType)
	{
		mContextRef = new WeakReference<Context>(context);
		mNotificationID = notificationID;
		mDirection = direction;
		mNotificationType = notificationType;
		// The Handler is bound to the main looper, so notify and cancel run on the main thread
		// whatever thread calls update() or cancel(); both use this one Handler, so they run in
		// call order.
		mHandler = new Handler(context.getMainLooper());
		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Must come after mContextRef is set, because init reaches the helpers that dereference
		// it.
		mNotification = init(context, mDirection, mNotificationType);

	}

	private Notification init(Context context, int direction, int notificationType)
	{
		Notification notification = null;
		RemoteViews remoteViews = null;

		if ( notificationType == NOTIFICATION_ONGOING)
		{
			remoteViews = getRemoveViewOngoing();

			// cancel command for TransferService
			Intent intent = new Intent(context, TransferService.class);
			// TransferService reads the "command" extra; this PendingIntent uses request code 0
			// and no flags.
			intent.putExtra("command", 200);
					
			remoteViews.setOnClickPendingIntent(R.id.safebox_noti_btn_cancel, PendingIntent.getService(context, 0, intent, 0));


			mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContent(remoteViews);
			mBuilder.setSmallIcon(R.drawable.secretbox_notification_icon);
			mBuilder.setOngoing(true);

			notification = mBuilder.build();
			MLog.w(TAG,"OnGoing Notification");
			
		}
		else
		{
			// setPackage limits the tap broadcast to receivers in this app's own package.
			Intent intent = new Intent("com.almero.app.music.safebox.notification_cancel");
			intent.setPackage(context.getPackageName());
			PendingIntent cancelNotifyIntent = PendingIntent.getBroadcast(context, 0, intent, 0);


			remoteViews = getRemoveViewResult();


			mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContent(remoteViews);
			mBuilder.setSmallIcon(R.drawable.secretbox_notification_icon);
			mBuilder.setOngoing(false);
			mBuilder.setContentIntent(cancelNotifyIntent);
			// Auto-cancel removes the result notification when the user taps it.
			mBuilder.setAutoCancel(true);

			notification = mBuilder.build();
			
			// Clears the ongoing flag on the built Notification in addition to setOngoing(false).
			notification.flags = notification.flags & ~Notification.FLAG_ONGOING_EVENT;
			
			MLog.w(TAG,"Result Notification");
		}

		return notification;
	}
	
	private RemoteViews getRemoveViewResult()
	{
		// get() is non-null here only because this runs from init during construction.
		RemoteViews remoteViews = new RemoteViews(mContextRef.get().getPackageName(), R.layout.safebox_result_layout);
		return remoteViews;
	}
	
	private RemoteViews getRemoveViewOngoing()
	{
		RemoteViews remoteViews = new RemoteViews(mContextRef.get().getPackageName(), R.layout.safebox_progress_layout);		
		return remoteViews;
	}

	public Notification setProgress(int progress, int max)
	{
		if (mNotification != null
		    && mNotification.contentView != null)
		{
			// The bar shows the given progress against max as a determinate bar.
			mNotification.contentView.setProgressBar(R.id.safeBox_noti_progress_bar, max, progress, false);
			// The percent comes from the counts, not from the arguments. With setCount(3, 8) it
			// shows 300 / 8 = 37, so "37%". If mTotalCount is still 0, the integer division throws
			// ArithmeticException.
			mNotification.contentView.setTextViewText(R.id.safebox_noti_progress_percent,
			                                          mCurrentCount * 100 / mTotalCount + "%");
		}

		return mNotification;
	}

	public Notification setCount(int current, int total)
	{
		mTotalCount = total;
		mCurrentCount = current;

		if (mNotification != null
		    && mNotification.contentView != null)
		{
			// For current 3 and total 8, the label reads "(3/8)".
			mNotification.contentView.setTextViewText(R.id.safebox_noti_filecount, "(" + current + "/" + total + ")");
		}

		return mNotification;
	}


	public Notification setText(String text1, String text2, String text3)
	{
		MLog.w(TAG,"setText:" + text1 + " subText:" + text2);

		mMainTxt = text1;
		mSubTxt = text2;

		if (mNotification != null
		    && mNotification.contentView != null)
		{
			// A null or empty string leaves the current text on the view as it is.
			if(!TextUtils.isEmpty(text1))
			{				
				mNotification.contentView.setTextViewText(R.id.safebox_noti_title, text1);
			}
			if(!TextUtils.isEmpty(text2))
			{
				MLog.w(TAG,"mNotificationType:" + mNotificationType);
				// The second string goes to the file-name view on an ongoing notification and to
				// the result view otherwise.
				if(mNotificationType == NOTIFICATION_ONGOING)
					mNotification.contentView.setTextViewText(R.id.safebox_noti_filename, text2);
				else
					mNotification.contentView.setTextViewText(R.id.safebox_noti_result, text2);
			}			
		}
		return mNotification;
	}



	public Notification setIcon(int res_id){
		// Only this overload records the resource ID; the Bitmap overload stores nothing.
		mIconID = res_id;

		if (mNotification != null
		    && mNotification.contentView != null)
		    {
				mNotification.contentView.setImageViewResource(R.id.safebox_noti_img_icon, res_id);
		    }
		return mNotification;
	}

	public Notification setIcon(Bitmap res){
		if (mNotification != null
		    && mNotification.contentView != null)
	        mNotification.contentView.setImageViewBitmap(R.id.safebox_noti_img_icon, res);
		return mNotification;
	}

	public Notification getNotification()
	{
		return mNotification;
	}


	public void update(){
		
		// The constructor always sets mHandler, so this check passes for any constructed instance.
		if (mHandler != null)
		{
			mHandler.post(
			    new Runnable(){
				    public void run()
				    {
					    mNotifyManager.notify(mNotificationID, mBuilder.build());
				    }
			    }
			    );
		}
	}

	public void cancel(){
		mHandler.post(
		    new Runnable(){
			    public void run()
			    {
				    mNotifyManager.cancel(mNotificationID);				    
			    }
		    }
		    );
	}
}
