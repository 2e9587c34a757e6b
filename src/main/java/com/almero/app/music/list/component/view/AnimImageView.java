/*
 * ImageView that restarts an AnimationDrawable set as its image. Size changes, becoming visible or
 * the screen turning on schedule a restart 500 ms later through a handler, while hiding,
 * screen-off and detaching stop the drawable. Only message code 1 is used, and animStart cancels
 * any queued one before posting, so bursts of calls collapse into a single restart.
 */
package com.almero.app.music.list.component.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class AnimImageView extends ImageView{
	static public final String TAG = "VMusicAnimationView";
	
	static final boolean mDebug = false;
	
	// Animation Handler
	AnimHandler mHandler = new AnimHandler(this);
	
	public AnimImageView(Context context) {
		super(context);
	}
	
	public AnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Holds the view through a WeakReference so a queued delayed message does not keep a discarded
	 * view alive; if the view is gone, the message is dropped.
	 */
	private static class AnimHandler extends Handler{
		WeakReference<AnimImageView> reference;
		public AnimHandler (AnimImageView view) {
			reference = new WeakReference<AnimImageView>(view);
		}
		public void handleMessage(Message msg){
			AnimImageView animView = reference.get();
			if(animView != null){
				animView.handleMessage(msg);
			}
		}
	}
	
	private void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Stopping before starting makes start() take effect even when the drawable was
			// already running.
			if (getDrawable() != null && getDrawable() instanceof AnimationDrawable) {
				AnimationDrawable d = (AnimationDrawable) getDrawable();
				d.stop();
				d.start();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		animStart();
	}
	
	/**
	 * Stops now and restarts after 500 ms; removeMessages keeps at most one restart queued.
	 */
	public void animStart(){
		animStop();
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, 500);
	}

	public void animStop(){
		if(getDrawable() != null && getDrawable() instanceof AnimationDrawable){
			AnimationDrawable d = (AnimationDrawable)getDrawable();
			d.unscheduleSelf(d);
			d.stop();
		}
	}

	@Override
	public void onScreenStateChanged(int screenState) {
		if(screenState == View.SCREEN_STATE_OFF){
			pauseAnimation();
		}
		else{
			resumeAnimation();
		}
		super.onScreenStateChanged(screenState);
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		if(visibility != View.VISIBLE){
			pauseAnimation();
		}
		else{
			resumeAnimation();
		}
		super.onVisibilityChanged(changedView, visibility);
	}
	
	/**
	 * Acts only on a running drawable, and resumeAnimation only on a stopped one, so repeated
	 * visibility or screen events do not restack work.
	 */
	private void pauseAnimation(){
		if(getDrawable() != null && getDrawable() instanceof AnimationDrawable) {
			AnimationDrawable d = (AnimationDrawable)getDrawable();
			if(d.isRunning()){
				animStop();
			}
		}
	}
	
	private void resumeAnimation(){
		if(getDrawable() != null && getDrawable() instanceof AnimationDrawable) {
			AnimationDrawable d = (AnimationDrawable)getDrawable();
			if(!d.isRunning()){
				animStart();
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		animStop();
	}	
}
