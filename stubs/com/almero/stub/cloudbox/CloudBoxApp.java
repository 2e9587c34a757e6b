/*
 * Stand-in for the carrier's cloud-box app, an outside app, for runs and tests: it answers the
 * music app's session request (lg.uplusbox.intent.action.REQUEST_COMMON_SESSION_ID) with the box
 * app's session broadcast lg.uplusbox.intent.action.COMMON_SESSION_ID_CHANGED: extra_status 0 with
 * extra_session_id and extra_session_hold_time (ms) while an account is signed in here, extra_status
 * 1 when none is. No sign-in service stands behind it: the session it is given is the one the
 * cloud-box server stand-in accepts. Not part of the app: register() it in a test or a run.
 */
package com.almero.stub.cloudbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CloudBoxApp extends BroadcastReceiver {
    public static final String REQUEST_SESSION = "lg.uplusbox.intent.action.REQUEST_COMMON_SESSION_ID";
    public static final String SESSION_CHANGED = "lg.uplusbox.intent.action.COMMON_SESSION_ID_CHANGED";

    private String mSession;
    private long mHoldTime;

    /** An app with this account's session signed in (session null: none signed in). */
    public CloudBoxApp(String session, long holdTimeMillis) {
        mSession = session;
        mHoldTime = holdTimeMillis;
    }

    public CloudBoxApp register(Context context) {
        context.registerReceiver(this, new IntentFilter(REQUEST_SESSION));
        return this;
    }

    /** The account signs out: the box app tells the apps that the session is gone. */
    public void signOut(Context context) {
        mSession = null;
        context.sendBroadcast(sessionBroadcast());
    }

    @Override
    public void onReceive(Context context, Intent request) {
        context.sendBroadcast(sessionBroadcast());
    }

    private Intent sessionBroadcast() {
        Intent intent = new Intent(SESSION_CHANGED);
        if (mSession == null) {
            intent.putExtra("extra_status", 1);
        } else {
            intent.putExtra("extra_status", 0);
            intent.putExtra("extra_session_id", mSession);
            intent.putExtra("extra_session_hold_time", mHoldTime);
        }
        return intent;
    }
}
