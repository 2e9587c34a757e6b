/*
 * Asks the user for the one runtime permission named in the launching intent, and finishes with
 * result code 100 once it is granted. onCreate reads the permission, the request code and the
 * caller kind. checkActivityMode then picks either a direct system request or a dialog that points
 * to the app's settings page, and setLayout_ActivityMode carries out that choice. A denied request
 * switches to the matching settings mode and shows the dialog. Cancel or Back in the dialog
 * finishes without calling setResult.
 */
package com.almero.app.music.common;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.utils.Log;

public class PermissionCheckActivity extends AppCompatActivity{
    private static final String TAG = "MusicPermissionCheckActivity";
    /**
     * Values of the "FromService" extra; a missing extra counts as FROM_SERVICE. Only
     * FROM_STARTER_ACTIVITY selects the APP modes.
     */
    private static final int FROM_SERVICE = 0;
    private static final int FROM_STARTER_ACTIVITY = 1;
    private static final int FROM_ACTIVITY = 2;
    /**
     * Mode values 0 to 4 double as indexes into ACTIVITY_MODE for logging. The REQUEST modes ask
     * the system directly, and the SET modes show the settings dialog.
     */
    private static final int MODE_PERMISSION_REQUEST_FOR_APP    = 0;
    private static final int MODE_PERMISSION_REQUEST_FOR_FUNC   = 1;
    private static final int MODE_PERMISSION_REQUEST_FOR_WIDGET = 2;
    private static final int MODE_PERMISSION_SET_FOR_APP        = 3;
    private static final int MODE_PERMISSION_SET_FOR_FUNC       = 4;
    private static final int MODE_PERMISSION_SET_FOR_WIDGET     = 6;

    private static final String[] ACTIVITY_MODE = {
        "MODE_PERMISSION_REQUEST_FOR_APP",
        "MODE_PERMISSION_REQUEST_FOR_FUNC",
        "MODE_PERMISSION_REQUEST_FOR_WIDGET",
        "MODE_PERMISSION_SET_FOR_APP",
        "MODE_PERMISSION_SET_FOR_FUNC",
        "MODE_PERMISSION_SET_FOR_WIDGET",
    };

    /**
     * This field is static, so every instance of this activity shares one mode, and each onCreate
     * that gets past the empty check overwrites it.
     */
    private static int  mActivityMode;
    private static Toast mToast;
    private int mFromService;
    /**
     * 997 is used when the intent carries no "RequestCode" extra. 999 tags the launch of the
     * settings page so that onActivityResult can recognise its return.
     */
    private static int PERMISSION_REQ_CODE = 997;
    private static int REQUEST_APP_SETTINGS = 999;
    private int mRequestPermissionCode;
    String mRequestPermission;
    String[] requestPermissionArr;
    
    /**
     * Kept so that onDestroy can dismiss a dialog that is still showing, which avoids leaking its
     * window when the activity goes away.
     */
    AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent actionI = getIntent();
        mRequestPermission = actionI.getStringExtra("RequestPermission");
        // An empty permission name stops setup here, before any request, mode or layout is set,
        // and the activity stays open.
        if(mRequestPermission.isEmpty()){
            Log.e(TAG, "onCreate() Error - null permission");
            return;
        }

        // The array holds exactly one element, so the system's answer carries a single entry and
        // only grantResults[0] is read.
        requestPermissionArr = new String[]{ mRequestPermission };
        mRequestPermissionCode = actionI.getIntExtra("RequestCode", PERMISSION_REQ_CODE);
        mFromService = actionI.getIntExtra("FromService", FROM_SERVICE);

        Log.d(TAG, "onCreate()  mFromService = " + mFromService + ", mRequestPermission = " + mRequestPermission);
        
        // Must run after mRequestPermission and mFromService are set, because both of them decide
        // the mode.
        mActivityMode = checkActivityMode() ;
        
        ActionBar actionbar = getSupportActionBar();
        if (null != actionbar) {
        	actionbar.setDisplayHomeAsUpEnabled(false);
        	actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setTitle(getString(R.string.app_name));
        }
        setContentView(R.layout.activity_permission_check);
 
        setLayout_ActivityMode(mActivityMode);
    }

    @Override
    protected void onDestroy() {
    	Log.d(TAG, "onDestroy()  "); 
		if(mDialog != null && mDialog.isShowing()){
			Log.d(TAG, "onDestroy() mDialog isShowing");
			mDialog.dismiss();			
		}
		
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if( grantResults.length == 0){
            // empty result: nothing to handle
        }else {
            int checkPrecondition = grantResults[0];

            Log.d(TAG, "onRequestPermissionsResult() mRequestPermissionCode = " + mRequestPermissionCode + ", grantResults = " + grantResults[0]);
            // Results for other request codes reach only the superclass call below.
            if (requestCode == mRequestPermissionCode) {
                if (checkPrecondition == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult() PERMISSION_GRANTED");
                    // 100 is the result the caller receives for a granted permission; the return
                    // from settings uses the same value.
                    setResult(100);
                    finish();
                } else {
                    Log.d(TAG, "onRequestPermissionsResult() PERMISSION_DENIED : " + ACTIVITY_MODE[mActivityMode]);
                    // For example, a starter-activity launch with a rationale starts in mode 0. A
                    // denial moves it to mode 3, and the dialog then shows the app-wide text.
                    if (mActivityMode == MODE_PERMISSION_REQUEST_FOR_APP) {
                        mActivityMode = MODE_PERMISSION_SET_FOR_APP;
                    } else if (mActivityMode == MODE_PERMISSION_REQUEST_FOR_FUNC) {
                        mActivityMode = MODE_PERMISSION_SET_FOR_FUNC;
                    }
                    setLayout_ActivityMode(mActivityMode);
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen returns no permission state, so it is read again here. The check
        // uses the permission that was requested.
        int checkPrecondition = checkSelfPermission(mRequestPermission);
        Log.d(TAG, "onActivityResult()  mActivityMode : " + ACTIVITY_MODE[mActivityMode] + ", checkPrecondition : " + (checkPrecondition==PackageManager.PERMISSION_GRANTED?"PERMISSION_GRANTED":"PERMISSION_DENIED"));

        // Only the return from the settings page that the dialog launched is handled, and the
        // settings screen's resultCode is not used.
        if (requestCode == REQUEST_APP_SETTINGS) {
            if (checkPrecondition == PackageManager.PERMISSION_GRANTED) {
                if(mActivityMode == MODE_PERMISSION_SET_FOR_APP || mActivityMode == MODE_PERMISSION_SET_FOR_FUNC ){
                    setResult(100);
                    finish();
                }
            }else{
                Log.d(TAG, "onActivityResult() PERMISSION_DENIED : " + ACTIVITY_MODE[mActivityMode]);
                if(mActivityMode == MODE_PERMISSION_SET_FOR_APP){
                    mActivityMode = MODE_PERMISSION_SET_FOR_APP;
                }else if(mActivityMode == MODE_PERMISSION_SET_FOR_FUNC){
                    mActivityMode = MODE_PERMISSION_SET_FOR_FUNC;
                }
                // Still denied: a new dialog is built and shown, so the user goes back and forth
                // between the dialog and settings until the permission is granted or Cancel is
                // chosen.
                setLayout_ActivityMode(mActivityMode);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Starts from MODE_PERMISSION_REQUEST_FOR_FUNC, which stays for any unknown caller value. The
     * caller kind picks APP or FUNC, and shouldShowRequestPermissionRationale picks request or
     * settings. When it returns false, as the platform also does before the first request, the
     * settings dialog is chosen; for example, FROM_SERVICE with false gives mode 4.
     */
    private int checkActivityMode() {
        int activityMode = MODE_PERMISSION_REQUEST_FOR_FUNC;

        if( mFromService == FROM_ACTIVITY || mFromService == FROM_SERVICE ){
        	if (shouldShowRequestPermissionRationale(mRequestPermission)) {
        		activityMode = MODE_PERMISSION_REQUEST_FOR_FUNC;
        	}else{
        		activityMode = MODE_PERMISSION_SET_FOR_FUNC;
        	}
        }else if( mFromService == FROM_STARTER_ACTIVITY ){
            if (shouldShowRequestPermissionRationale(mRequestPermission)) {
                activityMode = MODE_PERMISSION_REQUEST_FOR_APP;
            }else{
                activityMode = MODE_PERMISSION_SET_FOR_APP;
            }
        }

        Log.d(TAG, "checkActivityMode() " + ACTIVITY_MODE[activityMode]);
        return activityMode;
    }

    private void setLayout_ActivityMode(int mode){

        Log.d(TAG, "setLayout_ActivityMode() " + ACTIVITY_MODE[mActivityMode]);

        // requestPermissions answers asynchronously through onRequestPermissionsResult, using
        // mRequestPermissionCode as the request code. The WIDGET modes match neither branch, so
        // nothing happens for them.
        if(mode == MODE_PERMISSION_REQUEST_FOR_APP || mode == MODE_PERMISSION_REQUEST_FOR_FUNC) {
            requestPermissions(requestPermissionArr, mRequestPermissionCode);
        }else if(mode == MODE_PERMISSION_SET_FOR_APP || mode == MODE_PERMISSION_SET_FOR_FUNC){
            String dialogMsg;
            // Both messages end with the same settings hint; only the first paragraph changes
            // between the app-wide wording and the function wording.
            if(mode == MODE_PERMISSION_SET_FOR_APP) {
                dialogMsg = getString(R.string.permissionAllowForApp) + "\n\n" +
                            getString(R.string.permissionAllowToSettings);
            }else{
                dialogMsg = getString(R.string.permissionAllowForFunction) + "\n\n" +
                            getString(R.string.permissionAllowToSettings);
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder   
                    .setTitle(getString(R.string.app_name))
                    .setMessage(dialogMsg)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.TitleSetting, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "Go to Settings : " + ACTIVITY_MODE[mActivityMode]);
                        	
                        	// Opens this package's details page in system settings. An AlertDialog
                        	// button closes the dialog after the click, and its return reaches
                        	// onActivityResult under REQUEST_APP_SETTINGS.
                        	Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                        	startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);                        
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        	boolean ret = false;
                        	
                            // Only Back is consumed, and it closes both the dialog and the
                            // activity. Other keys return false, so the dialog handles them as
                            // usual.
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK: 
                                	dialog.dismiss();
                                    finish();
                                    ret = true; 
                            	    break;

                                default:
                                	break;                                    	
                            }
                            
                            return ret;
                        }
                    });
        	
        	// Replaces any earlier reference, so onDestroy can dismiss only the latest dialog.
        	mDialog = alertDialogBuilder.create();

            mDialog.show();
        }
    }
}
