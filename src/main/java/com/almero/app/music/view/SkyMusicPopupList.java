/*
 * Shows a dialog built from an inflated message layout. If a display time above zero is set, a
 * one-off Timer dismisses the dialog that many milliseconds after show. The touch flags are kept
 * for subclasses, which decide how a touch closes the dialog.
 */
package com.almero.app.music.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.almero.app.music.R;

import java.util.Timer;
import java.util.TimerTask;

public class SkyMusicPopupList extends AlertDialog {
    /**
     * -1 or 0 means no timer, so the popup stays until dismissed elsewhere.
     */
    private long mDuration  = -1;        // popup duration
    private Context mContext;

    private TextView mMessageTextView;
    protected boolean mCloseTouchInside = false;
    protected boolean mCloseTouchOutside = true;
    private Object mData = null;

    public SkyMusicPopupList(Context context){
        super(context);
        mContext = context;
        setLayout();
    }

    public SkyMusicPopupList(Context context, int theme){
        super(context, theme);
        mContext = context;
        setLayout();
    }
    
    @Override
    public boolean onSearchRequested() {
        // Returning false stops the search key from opening search while the popup is up.
        return false;
    }
    
    private void setLayout(){
    	View v = LayoutInflater.from(mContext).inflate(R.layout.normal_inform_popup, null);
    	mMessageTextView = (TextView)v.findViewById(R.id.normal_popup_textview);        
    	setView(v);
    }
    
    public void setMessage(String message){
    	mMessageTextView.setText(message);
    }
    public void setMessage(int message){
    	mMessageTextView.setText(message);
    }
    public void setDispTime(int millisecond){
        mDuration = millisecond;
    }
    
    public void show(){
        // The timer is scheduled from the display time current at this call, so setDispTime must
        // come before show. Each call starts a new Timer.
        startTimer(mDuration);
        super.show();
    }
    
    private void startTimer(long duration) {
        if (duration > 0) {
             Timer mTimer = new Timer();
             TimerTask closeTask = new TimerTask() {
                 public void run() {
                	 dismiss();
                 }
             };
             mTimer.schedule(closeTask, duration);
        }
    }
    
    public void setData(Object obj){
        mData = obj;
    }
    public Object getData(){
        return mData;
    }
    public void reLayout(){
    }
    public void setCanceledOnTouchInside(boolean cancel) {
        // Only recorded here; SkyMusicPopupNoButton reads it when it handles touches.
        mCloseTouchInside = cancel;
    }
    public void setCanceledOnTouchOutside(boolean cancel) {
        mCloseTouchOutside = cancel;
        // Also passed to the dialog so its own outside-touch cancel behaves the same way.
        super.setCanceledOnTouchOutside(mCloseTouchOutside);
    }
}
