/*
 * Drives the bottom action bar of a list's selection mode: a row of fixed buttons plus an overflow
 * PopupMenu inflated from the menu resource passed in. Each button matches one menu item id.
 * onPrepareMenu shows a button only when its item exists in the resource, hides that item from the
 * popup, and enables or shows entries for the current checked count and option flags. Taps on
 * buttons and picks in the popup both reach Callback.onItemSelected as a MenuItem, so one handler
 * serves both. show and hide slide the whole bar in and out. onPrepareMenu should run whenever the
 * selection changes, since the constructor sets no button state.
 */
package com.almero.app.music.library.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.almero.app.music.R;

public class ActionMenuHelper implements View.OnClickListener {
    private static final String TAG = "ActionMenuHelper";

    /**
     * Length in ms of the slide animations in show and hide.
     */
    public static final int ANIMATION_DURATION = 400;

    /**
     * Bit flag for the option argument of onPrepareMenu: when set, delete and remove are disabled
     * and rename is hidden.
     */
    public static final int OPTION_FIXED_ITEM_CHECKED = 1;

    /**
     * Gets the popup's item directly, or the popup item that matches a tapped button.
     */
    public interface Callback {
        void onItemSelected(MenuItem item);
    }

    ImageButton mMenuButton;
    
    Button mPlayButton;
    Button mCartButton;
    Button mDeleteButton;
    Button mRemoveButton;
    Button mAddButton;
    Button mCancelButton;
    
    Activity mActivity;
    PopupMenu mPopupMenu;
    
    View mMainView;
    int mActionMenuID;

    Callback mCallback;

    public ActionMenuHelper(Activity activity, View rootView, int actionMenuID, Callback callback) {
        mActivity = activity;
        mMainView = rootView;
        mActionMenuID = actionMenuID;
        mCallback = callback;

        mMenuButton = (ImageButton)rootView.findViewById(R.id.list_action_mode_menu);

        mPlayButton = (Button)rootView.findViewById(R.id.list_action_mode_play);
        mCartButton = (Button)rootView.findViewById(R.id.list_action_mode_cart);
        mDeleteButton = (Button)rootView.findViewById(R.id.list_action_mode_delete);
        mRemoveButton = (Button)rootView.findViewById(R.id.list_action_mode_remove);
        mAddButton = (Button)rootView.findViewById(R.id.list_action_mode_add);
        mCancelButton = (Button)rootView.findViewById(R.id.list_action_mode_cancel);

        // The menu button stays activated while the popup is open; the dismiss listener below
        // clears it.
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuButton.setActivated(true);
                mPopupMenu.show();
            }
        });
        
        mPlayButton.setOnClickListener(this);
        mCartButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mRemoveButton.setOnClickListener(this);
        mAddButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        
        // Anchored to the menu button and aligned to its end edge.
        mPopupMenu = new PopupMenu(mActivity, mMenuButton, Gravity.END);
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(mCallback != null)
                    mCallback.onItemSelected(item);
                // Returns true even without a callback, so the click always counts as handled.
                return true;
            }
        });
        mPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                mMenuButton.setActivated(false);
            }
        });

        Menu popupMenu = mPopupMenu.getMenu();
        MenuInflater menuInflater = mActivity.getMenuInflater();
        menuInflater.inflate(mActionMenuID, popupMenu);
        
        // The category-list item is always hidden in this bar.
        if(popupMenu.findItem(R.id.menu_category_list) != null)
            popupMenu.findItem(R.id.menu_category_list).setVisible(false);

        // size() counts every inflated item, including the ones later shown as buttons and the
        // hidden category item. With play, delete and cancel only, the size is 3 and the overflow
        // button is gone for good; onPrepareMenu then leaves it alone.
        if(popupMenu.size() <= 3)
            mMenuButton.setVisibility(View.GONE);
    }
    
    public void show(boolean withAni) {
        if(mMainView != null) {
            if(withAni) {
                mMainView.setVisibility(View.VISIBLE);
                // Slides in from 144 px below its resting place to 0.
                Animation ani = new TranslateAnimation(0, 0, 144, 0);
                ani.setInterpolator(new DecelerateInterpolator(1.f));
                ani.setDuration(ANIMATION_DURATION);
                mMainView.startAnimation(ani);
            }
            else
                mMainView.setVisibility(View.VISIBLE);
        }
    }

    public void hide(boolean withAni) {
        if(mMainView != null) {
            if(withAni) {
                // The slide distance is the bar's current height, so it moves down by exactly its
                // own size.
                mMainView.setVisibility(View.GONE);
                Animation ani = new TranslateAnimation(0, 0, 0, mMainView.getHeight());
                ani.setInterpolator(new DecelerateInterpolator(1.f));
                ani.setDuration(ANIMATION_DURATION);
                mMainView.startAnimation(ani);
            }
            else
                mMainView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the buttons for items the resource defines and hides the others (all tabs share one
     * bar), then enables or shows entries for the current selection. A count of 0 disables every
     * action, and 1 also shows the single-item entries.
     */
    public void onPrepareMenu(int checkedCount, int option) {
        // The button section first: each button is shown only when the resource has the matching
        // item, and that item is hidden in the popup so the action is not offered twice.
        Menu popupMenu = mPopupMenu.getMenu();

        if(popupMenu.findItem(R.id.menu_play_tracks) != null) {
            popupMenu.findItem(R.id.menu_play_tracks).setVisible(false);
            mPlayButton.setVisibility(View.VISIBLE);
        }
        else
            mPlayButton.setVisibility(View.GONE);

        if(popupMenu.findItem(R.id.menu_cart_tracks) != null) {
            popupMenu.findItem(R.id.menu_cart_tracks).setVisible(false);
            mCartButton.setVisibility(View.VISIBLE);
        }
        else
            mCartButton.setVisibility(View.GONE);

        if(popupMenu.findItem(R.id.menu_delete_tracks) != null) {
            popupMenu.findItem(R.id.menu_delete_tracks).setVisible(false);
            mDeleteButton.setVisibility(View.VISIBLE);
        }
        else
            mDeleteButton.setVisibility(View.GONE);

        if(popupMenu.findItem(R.id.menu_remove_tracks) != null) {
            popupMenu.findItem(R.id.menu_remove_tracks).setVisible(false);
            mRemoveButton.setVisibility(View.VISIBLE);
        }
        else
            mRemoveButton.setVisibility(View.GONE);

        if(popupMenu.findItem(R.id.menu_add_tracks) != null) {
            popupMenu.findItem(R.id.menu_add_tracks).setVisible(false);
            mAddButton.setVisibility(View.VISIBLE);
        }
        else
            mAddButton.setVisibility(View.GONE);

        if(popupMenu.findItem(R.id.menu_cancel) != null) {
            popupMenu.findItem(R.id.menu_cancel).setVisible(false);
            mCancelButton.setVisibility(View.VISIBLE);
        }
        else
            mCancelButton.setVisibility(View.GONE);

        boolean selectSingle = (checkedCount == 1);

        // 항목이 한개 선택 되었을때만 보인다.
        if(popupMenu.findItem(R.id.menu_ringtone) != null)
            popupMenu.findItem(R.id.menu_ringtone).setVisible(selectSingle);

        if(popupMenu.findItem(R.id.menu_property) != null)
            popupMenu.findItem(R.id.menu_property).setVisible(selectSingle);

        if(popupMenu.findItem(R.id.menu_onlineservice) != null)
            popupMenu.findItem(R.id.menu_onlineservice).setVisible(selectSingle);

        if(popupMenu.findItem(R.id.menu_rename_playlist) != null)
            popupMenu.findItem(R.id.menu_rename_playlist).setVisible(selectSingle);
        
        // Any selection at all enables the multi-item actions. The cancel button is never
        // disabled, so selection mode can always be left.
        boolean selected = (checkedCount != 0);

        if(popupMenu.findItem(R.id.menu_play_tracks) != null)
            mPlayButton.setEnabled(selected);

        if(popupMenu.findItem(R.id.menu_cart_tracks) != null)
            mCartButton.setEnabled(selected);

        if(popupMenu.findItem(R.id.menu_delete_tracks) != null)
            mDeleteButton.setEnabled(selected);

        if(popupMenu.findItem(R.id.menu_remove_tracks) != null)
            mRemoveButton.setEnabled(selected);
        
        if(popupMenu.findItem(R.id.menu_share) != null)
            popupMenu.findItem(R.id.menu_share).setVisible(selected);

        if(popupMenu.findItem(R.id.menu_add_tracks) != null)
            mAddButton.setEnabled(selected);

        // The overflow button's enabled state is only updated while it is visible.
        if(mMenuButton.getVisibility() == View.VISIBLE)
            mMenuButton.setEnabled(selected);

        // Example: checkedCount 1 with option 1 keeps play, cart and add enabled, disables delete
        // and remove, and hides rename even though selectSingle had shown it.
        if((option & OPTION_FIXED_ITEM_CHECKED) != 0) {
            if(popupMenu.findItem(R.id.menu_delete_tracks) != null)
                mDeleteButton.setEnabled(false);

            if(popupMenu.findItem(R.id.menu_remove_tracks) != null)
                mRemoveButton.setEnabled(false);

            if(popupMenu.findItem(R.id.menu_rename_playlist) != null)
                popupMenu.findItem(R.id.menu_rename_playlist).setVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped button back to its popup item; if the resource lacks that item, menuItem
        // stays null and nothing reaches the callback.
        Menu popupMenu = mPopupMenu.getMenu();
        MenuItem menuItem = null;

        if(v == mPlayButton) {
            menuItem = popupMenu.findItem(R.id.menu_play_tracks);
        }
        else if(v == mCartButton) {
            menuItem = popupMenu.findItem(R.id.menu_cart_tracks);
        }
        else if(v == mDeleteButton) {
            menuItem = popupMenu.findItem(R.id.menu_delete_tracks);
        }
        else if(v == mRemoveButton) {
            menuItem = popupMenu.findItem(R.id.menu_remove_tracks);
        }
        else if(v == mAddButton) {
            menuItem = popupMenu.findItem(R.id.menu_add_tracks);
        }
        else if(v == mCancelButton) {
            menuItem = popupMenu.findItem(R.id.menu_cancel);
        }

        if(mCallback != null && menuItem != null)
            mCallback.onItemSelected(menuItem);
    }
}
