/*
 * Shows a dialog from an inflated loading layout, with a message line that can be set by string or
 * resource id. show records when the dialog was opened.
 */
package com.almero.app.music.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.music.R;

/**
 * Loading popup with a message.
 */
public class SkyProgressDialog extends AlertDialog {

    private long                 mCheckStartTime;                    // check loop time start time
    private long                 mCheckEndTime;                      // check loop time end time
    private Context mContext;

    private TextView mMessageTextView;

	public SkyProgressDialog(Context context) {
		super(context);
		mContext = context;
		setLayout();
	}

    /** 
     * @param context       parent activity
     * @param theme         dialog theme
     */
    public SkyProgressDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        setLayout();
    }


    @Override
    public boolean onSearchRequested() {
        return false;
    }

    private void setLayout(){
    	// The layout is inflated once in the constructor, so the message setters work before show.
    	View View_loading = LayoutInflater.from(mContext).inflate(R.layout.normal_loading_popup, null);
    	mMessageTextView = (TextView)View_loading.findViewById(R.id.skypopup_loading_text);        
    	setView(View_loading);
    }
    
    
    public void setBodyMessage(String message) {
        // A null message is ignored and the current text is kept.
        if (mMessageTextView != null && message != null) {
            mMessageTextView.setText(message);
        }
    }

    public void setBodyMessage(int id) {
        if (mMessageTextView != null) {
            mMessageTextView.setText(id);
        }
    }    

    public void reLayout() {
    }    
    
    /**
     * get the positive button.
     * 
     * @return Button object, if it has created.
     */
    public Button getButton() {
        // The framework returns null when no positive button was added.
        return getButton(AlertDialog.BUTTON_POSITIVE);
    }

    public void show() {        
        // Records the open time before the dialog appears.
        mCheckStartTime = System.currentTimeMillis();
        super.show();
    }
}
