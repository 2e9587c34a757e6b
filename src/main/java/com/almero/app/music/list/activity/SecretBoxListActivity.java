package com.almero.app.music.list.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.music.R;
import com.almero.app.music.secretbox.SecretBoxTransferService;
import com.almero.app.music.utils.MLog;

public class SecretBoxListActivity extends SubListActivity{
    ViewGroup mActionModeCommandBarLayer;       // ActionMode Command Bar layout
    View mActionModeCommandView;                // ActionMode Command Bar view
    LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActionModeCommandBarLayer = (ViewGroup)this.findViewById(R.id.list_actionmode_command_layer);
    }

    /**
     * Scanning starts before super.onStart, and only for secret-box categories.
     */
    @Override
    protected void onStart() {
         if (mPageInfo.getCategoryType().isSecretBox()) {
             SecretBoxTransferService.startSafeBoxScanning(this);
         }
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLog.w("VMusicSecretBox.LifeCycle", "onActivityResult requestCode:" + requestCode + " result:" + resultCode);
    }

    @Override
    protected int getMainLayout() {
        return R.layout.list_activity_secret;
    }

    // attaches the action mode command view to its layer and returns it
    @Override
    public View getActionModeCommandView() {
        // The cached view may still be attached from an earlier call. Removing all children first
        // lets it be added again without an already-has-a-parent error.
        mActionModeCommandBarLayer.removeAllViews();
        if (mActionModeCommandView == null) {
            // Inflated once, without attaching, and reused on later calls.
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
        mActionModeCommandView = mInflater.inflate(R.layout.list_activity_actionmode_command,
                mActionModeCommandBarLayer, false);
        mActionModeCommandBarLayer.addView(mActionModeCommandView);
        mActionModeHelper.setActionModeCommand(mActionModeCommandView);
    }
}
