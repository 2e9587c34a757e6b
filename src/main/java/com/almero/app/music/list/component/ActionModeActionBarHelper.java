/*
 * Replaces an ActionMode's title area with a custom layout and keeps a count label in it up to
 * date. The constructor reads the padding dimensions once. initActionModeActionBar finds the
 * platform action bar and context bar in the window's decor view by their android id names,
 * inflates the custom view and pads the context bar. updateTitle only has an effect after a
 * successful init, because the label stays null until then.
 */
package com.almero.app.music.list.component;

import android.app.Activity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almero.app.music.R;

public class ActionModeActionBarHelper {
    
    Activity mActivity;
    ActionMode mActionMode;
    
    TextView mSubTextView;
    
    /**
     * Pixel offsets read once from dimension resources when the helper is constructed.
     */
    private final int ACTIONBAR_PADDING_LEFTRIGHT;
    private final int ACTIONBAR_PADDING_TOP;
    
    public ActionModeActionBarHelper(Activity activity, ActionMode actionmode){
        mActivity = activity;
        mActionMode = actionmode;
        ACTIONBAR_PADDING_LEFTRIGHT = activity.getResources().getDimensionPixelOffset(R.dimen.ActionModeContextBarLeftRightPadding);
        ACTIONBAR_PADDING_TOP = activity.getResources().getDimensionPixelOffset(R.dimen.ActionModeContextBarTopPadding);
    }   
    
    /**
     * Common initialize Action MODE sub tab Layout
     */
    public void initActionModeActionBar(){
        
        ViewGroup actionBarVG = getActionbarViewGroup();
        ViewGroup actionContextBarVG = getActionContextBarViewGroup();
        
        // If either platform bar cannot be found, the custom view is not set and mSubTextView
        // stays null, so later updateTitle calls do nothing.
        if(actionBarVG == null || actionContextBarVG == null){
            return;
        }
        
        View contextBarLayer = LayoutInflater.from(mActivity).inflate(R.layout.list_activity_actionmode_actionbar_picker, null);
        
        mSubTextView = (TextView) contextBarLayer.findViewById(R.id.actionmode_picker_text_sub);
        mActionMode.setCustomView(contextBarLayer);
        
        // Top and bottom padding are set to zero, and left and right both use the same dimension.
        actionContextBarVG.setPadding(ACTIONBAR_PADDING_LEFTRIGHT, 0, ACTIONBAR_PADDING_LEFTRIGHT, 0);
    
    }
    
    public void updateTitle(int nSelectedCount){
        // Shows the bare number, so 5 selected items display "5".
        if(mSubTextView != null) mSubTextView.setText(Integer.toString(nSelectedCount));
    }
    
    private ViewGroup getActionbarViewGroup(){       
        ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        if(decorView == null){
            return null;
        }
            
        // getIdentifier resolves the framework id by name at runtime. If no matching view is
        // found, this returns null and init stops early.
        ViewGroup actionBarBack = (ViewGroup) decorView.findViewById(mActivity.getResources().getIdentifier("action_bar", "id", "android"));
        return actionBarBack;
    }
    
    private ViewGroup getActionContextBarViewGroup(){        
        ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        if(decorView == null){
            return null;
        }
            
        ViewGroup actionBarBack = (ViewGroup) decorView.findViewById(mActivity.getResources().getIdentifier("action_context_bar", "id", "android"));
        return actionBarBack;
    }
     
}
