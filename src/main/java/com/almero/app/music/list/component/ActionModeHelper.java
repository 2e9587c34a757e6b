/*
 * Runs the list screen's selection mode. It puts a dropdown showing the selected count into the
 * action mode's custom view and shows a command bar. Action-mode callbacks and dropdown events go
 * to whatever fragment the activity reports as current, but only if that fragment implements the
 * selectable or common fragment interface. onCreateActionMode, onDestroyActionMode and
 * stopActionModeIgnoreDestroyCallback use the command bar without a null check, so
 * setActionModeCommand or startActionMode must create it first. A flag set by
 * stopActionModeIgnoreDestroyCallback makes the next destroy callback only hide the command bar.
 */
package com.almero.app.music.list.component;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.almero.app.music.R;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.activity.IListActivity;
import com.almero.app.music.list.activity.ISelectableActivity;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.list.fragment.IFragmentSelectable;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

public class ActionModeHelper implements ActionModeSelectCountMenu.SelectDropdownMenuListener, ActionMode.Callback,
    ActionModeCommandBar.ActionModeCommandButtonListener {

    protected Activity mActivity = null;
    protected IListActivity mIListActivity = null;
    protected ISelectableActivity mISelectableActivity = null;
    protected ActionMode mActionMode = null;
    protected ActionModeCommandBar mActionModeCommand = null;
    protected ActionModeSelectCountMenu.DropDownMenu mSelectionMenu;
    protected Button mSelectMenuBtn;
    protected ActionModeSelectCountMenu mCustomSelectionMenu = null;
    protected PageInfoType mPageInfo;

    /**
     * Set by stopActionModeIgnoreDestroyCallback and cleared by the next onDestroyActionMode,
     * which then returns before notifying the fragment or closing the dropdown.
     */
    boolean mIgnoreCallback = false;

    /**
     * The activity must implement both IListActivity and ISelectableActivity, or these casts throw
     * ClassCastException.
     */
    public ActionModeHelper(Activity activity, PageInfoType pageInfo) {
        mActivity = activity;
        mIListActivity = (IListActivity) mActivity;
        mISelectableActivity = (ISelectableActivity) mActivity;
        mPageInfo = pageInfo;
    }

    public ActionModeSelectCountMenu getSelectionMenuManager() {
        return mCustomSelectionMenu;
    }

    public ActionModeCommandBar getActionModeCommand() {
        return mActionModeCommand;
    }

    /**
     * The old bar's popup is dismissed before the bar is replaced, so it does not stay on screen.
     * The new bar is visible only on selectable pages.
     */
    public void setActionModeCommand(View actionModeCommandLayer) {
        if (mActionModeCommand != null) {
            mActionModeCommand.dismissPopupMenu();
        }
        mActionModeCommand = new ActionModeCommandBar(mActivity, this,
                actionModeCommandLayer, mPageInfo);
        if (mPageInfo.isSelectable()){
            mActionModeCommand.show();
        } else {
            mActionModeCommand.hide();
        }
    }

    public ActionMode getActionMode() {
        return mActionMode;
    }

    /**
     * Keeps an existing command bar but always builds a new selection-count menu, so dropdowns
     * registered earlier are dropped.
     */
    public void startActionMode(ActionMode.Callback callback, View actionModeCommandLayer) {

        MLog.d("startActionMode");
        if (mActionModeCommand == null)
            mActionModeCommand = new ActionModeCommandBar(mActivity, this, actionModeCommandLayer, mPageInfo);
        mCustomSelectionMenu = new ActionModeSelectCountMenu(mActivity, this);

        ActionBar ab = mActivity.getActionBar();
        if (ab != null) {
            ab.setDisplayShowCustomEnabled(true);
        }

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View v = inflater.inflate(R.layout.actionmode_menu_select, null);
        mSelectMenuBtn = (Button)v.findViewById(R.id.selection_menu);
        mSelectionMenu = mCustomSelectionMenu.addDropDownMenu(mSelectMenuBtn, R.menu.menu_selection);
        // The framework returns null when it cannot start the mode, and then no custom view is
        // attached.
        mActionMode = mActivity.startActionMode(callback);
        if (mActionMode != null) {
            mActionMode.setCustomView(v);
        }

        // With nothing selected, the title is set to the zero-count text with state 0, so
        // select-all shows and unselect-all is hidden.
        SelectManager selectManager = SelectManager.getInstance(mActivity,  mPageInfo.getSelectionManagerType());
        int selectCount = selectManager.getAllSelectedCount(mPageInfo.getCategoryType());
        if(selectCount == 0)
            mCustomSelectionMenu.updateSelectionMenu(mPageInfo.getCategoryType(), 0, 0);
    }

    public void stopActionMode() {
        MLog.d("SELECTABLE:stopActionMode");
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * The flag is set before finish() so the destroy callback that finish() triggers sees it. If
     * there is no action mode, the flag stays set and applies to the next destroy.
     */
    public void stopActionModeIgnoreDestroyCallback() {
        MLog.d("SELECTABLE:stopActionMode");
        mIgnoreCallback = true;
        mActionModeCommand.dismissPopupMenu();
        if (mCustomSelectionMenu != null) {
            mCustomSelectionMenu.closeMenu();
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Returning false reports the item as unhandled here.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        MLog.d("SELECTABLE:onActionItemClicked");
        return false;
    }

    /**
     * Because isOK starts true and is ORed, the result is true whatever the fragment returns, so
     * the mode is always created.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mImpotent, Menu menu) {
        boolean isOK = true;
        mActionModeCommand.show();
        Fragment fg = mIListActivity.getCurrentFragment();
        MLog.i("SELECTABLE:onCreateActionMode:" + fg);
        if (fg instanceof IFragmentSelectable) {
            IFragmentSelectable interFragment = (IFragmentSelectable)fg;
            isOK |= interFragment.onCreateActionMode(mImpotent, menu);
        }

        return isOK;
    }

    /**
     * Returns false unless the current fragment reports that it changed the menu.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mImpotent, Menu menu) {
        boolean isOK = false;
        Fragment fg = mIListActivity.getCurrentFragment();
        MLog.i("SELECTABLE:onPrepareActionMode:" + fg);
        if (fg instanceof IFragmentSelectable) {
            IFragmentSelectable interFragment = (IFragmentSelectable)fg;
            isOK |= interFragment.onPrepareActionMode(mImpotent, menu);
        }

        return isOK;
    }

    /**
     * The command bar is hidden on every destroy, including ones that the ignore flag cuts short.
     */
    @Override
    public void onDestroyActionMode(ActionMode mImpotent) {
        mActionModeCommand.hide();
        if (mIgnoreCallback) {
            mIgnoreCallback = false;
            return;
        }
        Fragment fg = mIListActivity.getCurrentFragment();
        MLog.i("SELECTABLE:onDestroyActionMode:"+ fg);
        if (fg instanceof IFragmentSelectable) {
            IFragmentSelectable interFragment = (IFragmentSelectable)fg;
            interFragment.onDestroyActionMode(mImpotent);
        }
        if (mCustomSelectionMenu != null) {
            mCustomSelectionMenu.closeMenu();
        }

    }

    /**
     * Runs just before the popup opens, so the fragment can adjust item visibility and state
     * first.
     */
    @Override
    public void onDropDownButtonSelected() {
        MLog.i("SELECTABLE:onDropDownButtonSelected ");
        Fragment fg = mIListActivity.getCurrentFragment();
        if (fg instanceof IFragmentSelectable) {
            IFragmentSelectable interFragment = (IFragmentSelectable)fg;
            interFragment.updateSelectionMenu();
        }
    }

    /**
     * Returns false when the current fragment does not implement IFragmentCommon, which leaves the
     * popup click unconsumed.
     */
    @Override
    public boolean onDropDownMenuSelected(MenuItem obj) {
        MLog.i("SELECTABLE:onDropDwonMenuSelected " + obj.getTitle());
        Fragment fg = mIListActivity.getCurrentFragment();
        boolean isOK = false;
        if (fg instanceof IFragmentCommon) {
            IFragmentCommon interFragment = (IFragmentCommon)fg;
            isOK = interFragment.processOptionsMenu(obj);
        }
        return isOK;
    }

    /**
     * This override comes from the command bar's button listener and is routed the same way as
     * dropdown items.
     */
    @Override
    public boolean processSelectMenu(int menuID, MenuItem obj) {
        MLog.i("SELECTABLE:processSelectMenu " + menuID);

        Fragment fg = mIListActivity.getCurrentFragment();
        boolean isOK = false;
        if (fg instanceof IFragmentCommon) {
            IFragmentCommon interFragment = (IFragmentCommon)fg;
            isOK = interFragment.processSelectMenu(menuID, obj);
        }
        return isOK;
    }

    /**
     * The command bar is refreshed only when the count menu reports a change. If startActionMode
     * has not built that menu, this returns false.
     */
    public boolean updateSelectionMenu(DefListCommon.CategoryType category, int nSelectedCount, int selectState) {
        MLog.i("SELECTABLE:updateSelectionMenu nSelectedCount:"+ nSelectedCount + " selectState:" + selectState);
        boolean isOK = false;
        if (mCustomSelectionMenu != null) {
            isOK = mCustomSelectionMenu.updateSelectionMenu(category, nSelectedCount, selectState);
            if (isOK) {
                mActionModeCommand.update();
            }
        }
        return isOK;
    }

    /**
     * Rebuilds the dropdown from the menu resource, which discards visibility changes made to the
     * old items. If this was the only dropdown, the replacement takes index 0 again, and the count
     * menu depends on that slot.
     */
    public void replaceSelectionMenu() {
        if(mCustomSelectionMenu != null && mSelectionMenu != null && mSelectMenuBtn != null)
        {
            mCustomSelectionMenu.removeDropDownMenu(mSelectionMenu);
            mSelectionMenu = mCustomSelectionMenu.addDropDownMenu(mSelectMenuBtn, R.menu.menu_selection);
        }
    }
}
