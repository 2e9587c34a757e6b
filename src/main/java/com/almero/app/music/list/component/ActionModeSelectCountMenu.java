/*
 * Manages popup menus that drop down from buttons, each inflated from a menu resource, with item
 * clicks and button presses sent to one shared listener. The first registered dropdown acts as the
 * selection-count menu. updateSelectionMenu writes a plural "N selected" title onto its button and
 * switches select-all and unselect-all visibility according to a state code. findMenuItem and
 * setMenuItemVisibility act on the first dropdown that holds an id, while
 * setMenuItemAppliedEnabled updates every dropdown that holds it.
 */
package com.almero.app.music.list.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.almero.app.music.R;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;

public class ActionModeSelectCountMenu {
    private Context mContext;
    private ArrayList<DropDownMenu> mMenus;
    SelectDropdownMenuListener mListener;
    /**
     * Starts at -1, a value no selection count equals.
     */
    int mOldCount = -1;

    public ActionModeSelectCountMenu(Context context, SelectDropdownMenuListener listener) {
        mContext = context;
        mMenus = new ArrayList<DropDownMenu>();
        mListener = listener;
    }

    /**
     * Appends to the end of the list. updateSelectionMenu and closeMenu use index 0, so the
     * selection menu must be added first.
     */
    public DropDownMenu addDropDownMenu(Button button, int menuId) {
        DropDownMenu dropdownMenu = new DropDownMenu(mContext, button, menuId, mListener);
        mMenus.add(dropdownMenu);
        return dropdownMenu;
    }

    public void removeDropDownMenu(DropDownMenu menu) {
        mMenus.remove(menu);
    }

    public static interface SelectDropdownMenuListener {
        public void onDropDownButtonSelected();
        public boolean onDropDownMenuSelected(MenuItem obj);
    }

    /**
     * Searches the dropdowns in list order and returns the first match, or null if none holds the
     * id.
     */
    public MenuItem findMenuItem(int id) {
        MenuItem item = null;
        for (DropDownMenu i: mMenus) {
            if ((item = i.findItem(id)) != null) {
                break;
            }
        }
        return item;
    }

    /**
     * Unlike findMenuItem, this updates every dropdown containing the id and makes the item
     * checkable before setting its check state. With updateTitle, that dropdown's button text
     * becomes the item's title.
     */
    public void setMenuItemAppliedEnabled(int id, boolean applied, boolean enabled, boolean updateTitle) {
        for (DropDownMenu i: mMenus) {
            MenuItem item = i.findItem(id);
            if (item != null) {
                item.setCheckable(true);
                item.setChecked(applied);
                item.setEnabled(enabled);
                if (updateTitle) i.setTitle(item.getTitle());
            }
        }
    }

    public void setMenuItemVisibility(int id, boolean visibility) {
        MenuItem item = findMenuItem(id);
        if (item != null) {
            item.setVisible(visibility);
        }
    }

    /**
     * Ties one button to one PopupMenu anchored on it, with the menu inflated once in the
     * constructor.
     */
    public static class DropDownMenu {
        private Button mButton;
        private PopupMenu mPopupMenu;
        private Menu mMenu;
        SelectDropdownMenuListener mListener;

        @SuppressLint("NewApi")
        public DropDownMenu(Context context, Button button, int menuId, SelectDropdownMenuListener listener) {
            mButton = button;
            mListener = listener;

            mButton.setClickable(true);
            mButton.setFocusable(true);
            mButton.setTextColor(context.getResources().getColorStateList(R.color.actionbar_title_textcolor));
            // Trims top and bottom padding to 75%, truncated by the int cast, so 16px becomes 12px
            // and 10px becomes 7px.
            mButton.setPadding(
                    mButton.getPaddingLeft(),
                    (int) (mButton.getPaddingTop() * 0.75),
                    mButton.getPaddingRight(),
                    (int) (mButton.getPaddingBottom() * 0.75));

            mPopupMenu = new PopupMenu(context, mButton);
            mMenu = mPopupMenu.getMenu();
            mPopupMenu.getMenuInflater().inflate(menuId, mMenu);
            // The listener's return value tells PopupMenu whether the click was consumed.
            mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem obj) {
                    return mListener.onDropDownMenuSelected(obj);
                }
            });
            // Opens the popup only if at least one item is visible, so if every item is hidden a
            // press does nothing. The listener runs before show() so item state can be refreshed
            // first.
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int nSize = mMenu.size();
                    boolean isSomeVisible = false;
                    for (int i=0;i<nSize;i++) {
                        MenuItem item = mMenu.getItem(i);
                        MLog.d("Menu:" + i + "th " + item.toString()+ " is " + (item.isVisible() ? "visible" : "invisible"));
                        if (item.isVisible()) {
                            isSomeVisible |= true;
                        }
                    }
                    if (isSomeVisible) {
                        mListener.onDropDownButtonSelected();
                        mPopupMenu.show();
                    }
                }
            });
        }

        public MenuItem findItem(int id) {
            return mMenu.findItem(id);
        }

        public void setTitle(CharSequence title) {
            mButton.setText(title);
        }

        public void closeMenu() {
            if (mMenu != null) {
                mMenu.close();
            }
        }
    }

    /**
     * Closes only the first dropdown. mMenus.get(0) throws on an empty list.
     */
    public void closeMenu() {
        if (mMenus != null) {
            DropDownMenu menu = mMenus.get(0);
            if (menu != null) {
                menu.closeMenu();
            }
        }
    }

    /**
     * Synchronized on this instance, so concurrent updates of the title and visibility do not
     * interleave.
     */
    public boolean updateSelectionMenu(DefListCommon.CategoryType category, int nSelectedCount, int selectState) {
        synchronized (this) {
            boolean needUpdate = false;
            DropDownMenu selectionMenu = mMenus.get(0);
            // The plural form is chosen by count, and String.format then inserts the number. For
            // example, 1 selects the singular resource and 5 selects the plural one.
            String str = mContext.getResources().getQuantityString(R.plurals.number_of_items_selected, nSelectedCount);
            selectionMenu.setTitle(String.format(str, nSelectedCount));
            MLog.i("updateSelectionMenu text:" + String.format(str, nSelectedCount) + " state:" + selectState);
            if (mOldCount != nSelectedCount) {
                needUpdate = true;
            }
            else if ( nSelectedCount < 3)
                mOldCount = nSelectedCount;
            // State 2 shows only unselect-all, states 1 and 0 show only select-all, and any other
            // value, such as -1, hides both.
            if (selectState == 2) {
                setMenuItemVisibility(R.id.action_select_all, false);
                setMenuItemVisibility(R.id.action_unselect_all, true);
            } else if (selectState == 1) {
                setMenuItemVisibility(R.id.action_select_all, true);
                setMenuItemVisibility(R.id.action_unselect_all, false);
            } else if (selectState == 0) {
                setMenuItemVisibility(R.id.action_select_all, true);
                setMenuItemVisibility(R.id.action_unselect_all, false);
            } else {
                setMenuItemVisibility(R.id.action_select_all, false);
                setMenuItemVisibility(R.id.action_unselect_all, false);
            }
            // Forces the button to redraw with the new title.
            selectionMenu.mButton.invalidate();
            return needUpdate;
        }
    }
}
