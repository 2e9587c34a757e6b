/*
 * Shows a small undimmed dialog at the top-right of the screen holding six theme buttons. Each
 * button sends its index, 0 to 5 in button order, to the playback service through
 * setWidgetThemeType and then has the owning WidgetListActivity reapply its theme resources
 * through setWidgetThemeRes. Choosing a theme leaves the dialog open; a touch that no child view
 * handles dismisses it. Without a service, button taps do nothing.
 */
package com.almero.app.music.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.almero.app.music.R;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.MLog;

public class WidgetThemeDialog extends AlertDialog implements View.OnClickListener {
	
	private Context mContext;
	/**
	 * May be null; each theme listener checks it before use.
	 */
	IMusicPlaybackService mService = null;
	/**
	 * The listeners call this without a null check, so it must be set whenever a service is given.
	 */
	WidgetListActivity mWidgetList = null;
	
	private LinearLayout mChangeThemeLayout;
	
	private ImageView mThemeTypeBTN1;
	private ImageView mThemeTypeBTN2;
	private ImageView mThemeTypeBTN3;
	private ImageView mThemeTypeBTN4;
	private ImageView mThemeTypeBTN5;
	private ImageView mThemeTypeBTN6;

	public WidgetThemeDialog(Context context, IMusicPlaybackService service, WidgetListActivity ctx) {
		super(context);
		mContext = context;
		mService = service;
		mWidgetList = ctx;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MLog.d("VMusicWidget", "onCreate()");
        super.onCreate(savedInstanceState);
        
        // dimAmount 0 leaves the screen behind undimmed, and the gravity pins the window to the
        // top-right corner.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.0f;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        getWindow().setAttributes(params);
        
        setContentView(R.layout.widget_list_theme_dialog);           

        // Giving the layout a listener makes it clickable, so taps on it are consumed there and
        // never reach onTouchEvent, which would close the dialog.
        mChangeThemeLayout = (LinearLayout) findViewById(R.id.changetheme_layout);
        mChangeThemeLayout.setOnClickListener(mCTLListener);

        mThemeTypeBTN1 = (ImageView) findViewById(R.id.themeType_btn1);
        mThemeTypeBTN1.setOnClickListener(mTBListener1);
        
        mThemeTypeBTN2 = (ImageView) findViewById(R.id.themeType_btn2);
        mThemeTypeBTN2.setOnClickListener(mTBListener2);
        
        mThemeTypeBTN3 = (ImageView) findViewById(R.id.themeType_btn3);
        mThemeTypeBTN3.setOnClickListener(mTBListener3);
        
        mThemeTypeBTN4 = (ImageView) findViewById(R.id.themeType_btn4);
        mThemeTypeBTN4.setOnClickListener(mTBListener4);
        
        mThemeTypeBTN5 = (ImageView) findViewById(R.id.themeType_btn5);
        mThemeTypeBTN5.setOnClickListener(mTBListener5);
        
        mThemeTypeBTN6 = (ImageView) findViewById(R.id.themeType_btn6);
        mThemeTypeBTN6.setOnClickListener(mTBListener6);
        
        // Runs only after all six buttons are looked up, since it touches each of them.
        setThemeBTNBG();
	}
    /**
     * All six buttons get the same background drawable.
     */
    private void setThemeBTNBG() {
    	mThemeTypeBTN1.setBackgroundResource(R.drawable.widgetplayer_btn_changetheme_color);
    	mThemeTypeBTN2.setBackgroundResource(R.drawable.widgetplayer_btn_changetheme_color);
    	mThemeTypeBTN3.setBackgroundResource(R.drawable.widgetplayer_btn_changetheme_color);
    	mThemeTypeBTN4.setBackgroundResource(R.drawable.widgetplayer_btn_changetheme_color);
    	mThemeTypeBTN5.setBackgroundResource(R.drawable.widgetplayer_btn_changetheme_color);
    	mThemeTypeBTN6.setBackgroundResource(R.drawable.widgetplayer_btn_changetheme_color);
    	
    }
	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		
		return super.onTouchEvent(event);
	}

	@Override
	public void show() {
		MLog.d("VMusicWidget", "Widget Theme Dialog Show()");
		super.show();
	}
	
    private View.OnClickListener mCTLListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};
	
	/**
	 * The six listeners differ only in the index they send. The service is updated before the
	 * activity refreshes, and if setWidgetThemeRes's preceding service call throws
	 * RemoteException, the refresh is skipped and the error only printed.
	 */
	private View.OnClickListener mTBListener1 = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
            if (mService != null) {
				try {
					MLog.d("VMusicWidget", "mCTListener");
					mService.setWidgetThemeType(0);
					// The dialog stays open after the refresh, so several themes can be tried in
					// turn.
					mWidgetList.setWidgetThemeRes();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
            
		}
	};

	private View.OnClickListener mTBListener2 = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
            if (mService != null) {
				try {
					MLog.d("VMusicWidget", "mCTListener");
					mService.setWidgetThemeType(1);
					mWidgetList.setWidgetThemeRes();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
            
		}
	};

	private View.OnClickListener mTBListener3 = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
            if (mService != null) {
				try {
					MLog.d("VMusicWidget", "mCTListener");
					mService.setWidgetThemeType(2);
					mWidgetList.setWidgetThemeRes();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
            
		}
	};
	
	private View.OnClickListener mTBListener4 = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
            if (mService != null) {
				try {
					MLog.d("VMusicWidget", "mCTListener");
					mService.setWidgetThemeType(3);
					mWidgetList.setWidgetThemeRes();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
            
		}
	};

	private View.OnClickListener mTBListener5 = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
            if (mService != null) {
				try {
					MLog.d("VMusicWidget", "mCTListener");
					mService.setWidgetThemeType(4);
					mWidgetList.setWidgetThemeRes();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
            
		}
	};

	private View.OnClickListener mTBListener6 = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
            if (mService != null) {
				try {
					MLog.d("VMusicWidget", "mCTListener");
					mService.setWidgetThemeType(5);
					mWidgetList.setWidgetThemeRes();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
            
		}
	};
}
