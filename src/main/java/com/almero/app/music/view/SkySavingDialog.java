/*
 * Shows a dialog whose layout holds a message and a centred row of 16 overlapping icons. Each icon
 * runs its own one-shot frame animation. Every animation gets a longer opening pause than the one
 * before, so the loading sequence sweeps along the row. Posted runnables start the animations once
 * the views are attached to the message queue.
 */
package com.almero.app.music.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.music.R;

/**
 * Saving popup with a row of loading animations.
 */
public class SkySavingDialog extends AlertDialog {

    private long                 mCheckStartTime;                    // check loop time start time
    private long                 mCheckEndTime;                      // check loop time end time
    private Context mContext;

    private TextView mMessageTextView;
	private ImageView[] mSavingImageView;
	private AnimationDrawable[] mSavingAnimation;
	private LinearLayout mSavingLinearLayout;
	/**
	 * Number of icons and animations. Both arrays are built with this length and indexed together.
	 */
	private static final int ANI_SHOW_NUM = 16;

	public SkySavingDialog(Context context) {
		super(context);
		mContext = context;
		setLayout();
	}

    /** 
     * @param context       parent activity
     * @param theme         dialog theme
     */
    public SkySavingDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        setLayout();
    }

    private void setLayout(){
    	View View_Loop = LayoutInflater.from(mContext).inflate(R.layout.normal_saving_popup, null);
    	
    	mMessageTextView = (TextView)View_Loop.findViewById(R.id.skypopup_saving_text);        
    	mSavingLinearLayout = (LinearLayout)View_Loop.findViewById(R.id.skypopup_saving_layout);
    	mSavingLinearLayout.setGravity(Gravity.CENTER);

        // Must run before the loop below, which reads mSavingAnimation[i] for each icon.
        createSavingAnimation();
        mSavingImageView = new ImageView[ANI_SHOW_NUM];
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.default_saving_popup_loading_icon_margin);
        // Example: inDefaultPixel(35) is 23 and inDefaultPixel(54) is 36. At density 2 these scale
        // to 46 by 72 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		getScaledDimension(inDefaultPixel(35)),
        		getScaledDimension(inDefaultPixel(54)));
        // Negative side margins make neighbouring icons overlap.
        params.setMargins(margin * -1, 0, margin * -1, 0);
        for (int i = 0; i < ANI_SHOW_NUM; i++) {
        	mSavingImageView[i] = new ImageView(mContext);
        	mSavingImageView[i].setImageDrawable(mSavingAnimation[i]);
        	mSavingImageView[i].setLayoutParams(params);
            // Each of the 16 posted Starters starts every animation, not just this icon's.
            mSavingImageView[i].post(new Starter());
            mSavingLinearLayout.addView(mSavingImageView[i]);
        }
        setView(View_Loop);
    }    
    
    
    public void setBodyMessage(String message) {
        if (mMessageTextView != null && message != null) {
            mMessageTextView.setText(message);
        }
    }

    public void setBodyMessage(int id) {
        if (mMessageTextView != null) {
            mMessageTextView.setText(id);
        }
    }
	
    private void createSavingAnimation() {
        // The null check means a second call keeps the existing animations.
        if (mSavingAnimation == null) {
        	mSavingAnimation = new AnimationDrawable[ANI_SHOW_NUM];
            for (int i = 0; i < ANI_SHOW_NUM; i++) {
            	mSavingAnimation[i] = new AnimationDrawable();
            	mSavingAnimation[i].setOneShot(true);

            	// The two opening frames hold loading_05 for 2*(i*250+250) ms, so each icon waits
            	// 500 ms longer than the previous one: 500 ms for icon 0 and 8000 ms for icon 15.
            	mSavingAnimation[i].addFrame(mContext.getResources().getDrawable(R.drawable.loading_05), (i*250)+250);
            	mSavingAnimation[i].addFrame(mContext.getResources().getDrawable(R.drawable.loading_05), (i*250)+250);
            	mSavingAnimation[i].addFrame(mContext.getResources().getDrawable(R.drawable.loading_01), 250);
            	mSavingAnimation[i].addFrame(mContext.getResources().getDrawable(R.drawable.loading_02), 500);
            	mSavingAnimation[i].addFrame(mContext.getResources().getDrawable(R.drawable.loading_03), 750);
            	mSavingAnimation[i].addFrame(mContext.getResources().getDrawable(R.drawable.loading_04), 1000);
            	// The last frame lasts 3500 ms. Being one-shot, the animation then stays on this
            	// frame. Icon 0 takes 6500 ms in total.
            	mSavingAnimation[i].addFrame(mContext.getResources().getDrawable(R.drawable.loading_05), 3500);
			}
        }
    }

    public void reLayout() {
    }    
    
    class Starter implements Runnable {
    	public void run() {
    		for (int i = 0; i < ANI_SHOW_NUM; i++) {
    			mSavingAnimation[i].start();
			}
    	}
    }

	protected int getScaledDimension(int id) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts to pixels with rounding. For example, 23 at density 1.5 gives 34.5, which
		// becomes 34.
		return (int) (id*dm.density + 0.5f);
	}

	public static int inDefaultPixel(int id) {
		// Integer division truncates. For example, 35 gives 70/3, which is 23.
		return id*2/3;
	}
	
    public void show() {        
        mCheckStartTime = System.currentTimeMillis();
        super.show();
    }
}
