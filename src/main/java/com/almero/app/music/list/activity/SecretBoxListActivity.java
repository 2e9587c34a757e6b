/*
 * List screen for secret-box content that reports each lifecycle step to a shared
 * SecretBoxLifeCycleMonitor and supplies its own action-mode command bar. onCreate obtains the
 * monitor and registers with it. Every later callback passes the same per-instance tag, so the
 * monitor can tell instances apart. The command view is inflated once, reattached to its layer on
 * request, and rebuilt on a configuration change.
 */
package com.almero.app.music.list.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.music.R;
import com.almero.app.music.secretbox.SecretBoxLifeCycleMonitor;
import com.almero.app.music.secretbox.SecretBoxTransferService;
import com.almero.app.music.utils.MLog;

public class SecretBoxListActivity extends SubListActivity{
    ViewGroup mActionModeCommandBarLayer;       // ActionMode Command Bar layout
    View mActionModeCommandView;                // ActionMode Command Bar view
    LayoutInflater mInflater;
    SecretBoxLifeCycleMonitor mSafeBoxLifeCycleMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActionModeCommandBarLayer = (ViewGroup)this.findViewById(R.id.list_actionmode_command_layer);
        // Opened by the safe-box app, the lock is already passed; otherwise the lock screen is asked.
        boolean fromSecretBoxApp = getIntent().getBooleanExtra("from_safebox", false);
        mSafeBoxLifeCycleMonitor = SecretBoxLifeCycleMonitor.getInstance(fromSecretBoxApp);
        mSafeBoxLifeCycleMonitor.registerOnCreate(this, getSafeBoxTag(), fromSecretBoxApp);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The monitor sees the saved state before the superclass restores it.
        mSafeBoxLifeCycleMonitor.onRestoreInstanceState(this, getSafeBoxTag(), savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        mSafeBoxLifeCycleMonitor.onRestart(this, getSafeBoxTag());
        super.onRestart();
    }

    @Override
    protected void onStop() {
        mSafeBoxLifeCycleMonitor.registerOnStop(this, getSafeBoxTag());
        // The monitor's force-finish check runs only when the activity stops without finishing.
        if (!isFinishing()) {
            mSafeBoxLifeCycleMonitor.forceFinishWhenAllLifeCycleBG();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mSafeBoxLifeCycleMonitor.registerOnDestroy(this, getSafeBoxTag());
        super.onDestroy();
    }

    private String getSafeBoxTag() {
        // Including hashCode() makes the tag differ between instances, so two open lists register
        // separately.
        return SecretBoxLifeCycleMonitor.SAFEBOX_LIST_TAG + ":" + hashCode();
    }

    @Override
    protected void onStart() {
         // Scanning starts before super.onStart(), and only when the page's category is a secret
         // box. The monitor is notified after the superclass has started.
         if (mPageInfo.getCategoryType().isSecretBox()) {
             SecretBoxTransferService.startSafeBoxScanning(this);
         }
        super.onStart();
        mSafeBoxLifeCycleMonitor.registerOnStart(this, getSafeBoxTag());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLog.w("VMusicSecretBox.LifeCycle", "onActivityResult requestCode:" + requestCode + " result:" + resultCode);
        mSafeBoxLifeCycleMonitor.onActivityResult(this, requestCode, resultCode, data, getSafeBoxTag());
    }

    @Override
    protected int getMainLayout() {
        return R.layout.list_activity_secret;
    }

    // attaches the action mode command view to its layer and returns it
    @Override
    public View getActionModeCommandView() {
        // Detaching first lets the cached view be added again, since ViewGroup.addView throws if
        // the child still has a parent.
        mActionModeCommandBarLayer.removeAllViews();
        // Inflated only on the first call; later calls reuse the same view.
        if (mActionModeCommandView == null) {
            mActionModeCommandView = mInflater.inflate(R.layout.list_activity_actionmode_command,
                    mActionModeCommandBarLayer, false);
        }
        mActionModeCommandBarLayer.addView(mActionModeCommandView);
        return mActionModeCommandView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // rebuild the command view for the new configuration
        mActionModeCommandBarLayer.removeAllViews();
        // Inflating anew picks up resources for the new configuration. The helper is handed the
        // new view so that it no longer holds the detached one.
        mActionModeCommandView = mInflater.inflate(R.layout.list_activity_actionmode_command,
                mActionModeCommandBarLayer, false);
        mActionModeCommandBarLayer.addView(mActionModeCommandView);
        mActionModeHelper.setActionModeCommand(mActionModeCommandView);
    }
}
