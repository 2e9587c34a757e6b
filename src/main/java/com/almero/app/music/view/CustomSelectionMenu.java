/*
 * Builds drop-down title buttons backed by PopupMenus and keeps them in step with a
 * multi-selection. The first menu's title shows the selected count, and its select-all and
 * unselect-all entries are shown or hidden from a state code. Each DropDownMenu forwards its item
 * clicks here, and they are passed on to one registered listener. updateSelectionMenu also shows
 * or hides a fixed set of items in an attached ActionMode, depending on whether anything is
 * selected. setUpdateCategory limits which category may rewrite the title.
 */
package com.almero.app.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;

import com.almero.app.music.R;
import com.almero.app.music.common.Global;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;

public class CustomSelectionMenu implements OnMenuItemClickListener {

   private ArrayList<DropDownMenu> mMenus;

   private Context mContext;
   private OnMenuItemClickListener mListener;
   private ActionMode mActionMode = null;
   
   /**
    * Zero means no category filter. Any other value restricts the title and select-all refresh to
    * callers that pass that same category.
    */
   private int mUpdateCategory = 0;

   public CustomSelectionMenu(Context context) {
      mContext = context;
      mMenus = new ArrayList<DropDownMenu>();
   }

   /**
    * The new menu sends its item clicks back through onMenuItemClick here, so callers register a
    * single listener with setOnMenuItemClickListener rather than one per menu.
    */
   public DropDownMenu addDropDownMenu(Button button, int resId, OnClickListener clickListener) {
      DropDownMenu menu = new DropDownMenu(mContext, button, resId, this, clickListener);
      mMenus.add(menu);
      return menu;
   }

   public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
      mListener = listener;
   }
   public void setActionMode(ActionMode mode) {
	      mActionMode = mode;
   }

   /**
    * Searches the menus in the order they were added and returns the first match, or null when no
    * menu has the id.
    */
   public MenuItem findMenuItem(int resId) {
      MenuItem menuItem = null;
      for (DropDownMenu m : mMenus) {
         menuItem = m.findItem(resId);
         if (menuItem != null) {
            break;
         }
      }
      return menuItem;
   }

   /**
    * Unlike findMenuItem, this applies to every menu that holds the id. With updateTitle set, each
    * such menu's button takes that item's title. Items are made checkable first, so that
    * setChecked shows.
    */
   public void setMenuItemAppliedEnabled(int resId, boolean applied, boolean enabled, boolean updateTitle) {
      for (DropDownMenu m : mMenus) {
         MenuItem menuItem = m.findItem(resId);
         if (menuItem != null) {
            menuItem.setCheckable(true);
            menuItem.setChecked(applied);
            menuItem.setEnabled(enabled);
            
            if (updateTitle) {
               m.setTitle(menuItem.getTitle());
            }
         }
      }
   }
   public void setMenuItemVisibility(int resId, boolean visible) {
	      MenuItem menuItem = findMenuItem(resId);
	      if (menuItem != null) {
	    	  menuItem.setVisible(visible);
	      }
	   }
   @Override
   public boolean onMenuItemClick(MenuItem item) {
      // Returns false when no listener is set, so the popup treats the click as unhandled.
      return (mListener != null) ? mListener.onMenuItemClick(item) : false;
   }
   
   public void closeMenu() {
       if (mMenus != null) {
           // Only the first menu that was added is closed.
           DropDownMenu mMenu =   mMenus.get(0);
           if (mMenu != null) {
               mMenu.closeMenu();
           }
       }
   }
   
   public void updateSelectionMenu(int category, int editMode, int nSelectedCount, int selectState) {
      // Locks on this, the same lock setUpdateCategory takes, so a category change cannot
      // interleave with an update.
      synchronized(this) {
          
          // The title and select-all items refresh only for the matching category or when no
          // filter is set. The ActionMode part below runs either way.
          if(mUpdateCategory == category || mUpdateCategory == 0) {
              // 타이틀 갱신
              DropDownMenu mMenu =   mMenus.get(0);
              // Picks the plural form for the count, for example the form for 1 versus the form
              // for 3, and then formats the count into it.
              String pattern = mContext.getResources().getQuantityString(R.plurals.number_of_items_selected, nSelectedCount);
              mMenu.setTitle(String.format(pattern, nSelectedCount));

              MLog.i("updateSelectionMenu text:" + String.format(pattern, nSelectedCount) + " state:" + selectState);
              // 선택 메뉴 상태 갱시
              if (selectState == 2) {
                  // State 2 leaves only unselect-all visible. State 0 leaves only select-all.
                  // State 1 shows select-all, plus unselect-all under the condition below. Any
                  // other value hides both.
                  setMenuItemVisibility(R.id.action_select_all, false);
                  setMenuItemVisibility(R.id.action_unselect_all, true);
              } else if (selectState == 1) {
                  setMenuItemVisibility(R.id.action_select_all, true);
                  // unselect all stays visible only for SKT & LG U+ in edit modes 1004 and 1012
                  if ((Global.isSKTelecom() || Global.isLGUPlus()) && (editMode == 1004
                          || editMode == 1012)) {
                      setMenuItemVisibility(R.id.action_unselect_all, true);
                  } else {
                      setMenuItemVisibility(R.id.action_unselect_all, false);
                  }
              } else if (selectState == 0) {
                  setMenuItemVisibility(R.id.action_select_all, true);
                  setMenuItemVisibility(R.id.action_unselect_all, false);
              } else {
                  setMenuItemVisibility(R.id.action_select_all, false);
                  setMenuItemVisibility(R.id.action_unselect_all, false);
              }
              // Redraws the title button so the new text appears.
              mMenu.mButton.invalidate();                 
          }

          if (mActionMode != null) {
              Menu menu = mActionMode.getMenu();
              if (menu == null) {
                  // With no ActionMode menu the method returns early, so invalidate below is
                  // skipped.
                  return;
              }
              // Ids missing from the current ActionMode menu give null and are skipped below. All
              // found items share one visibility: shown when at least one entry is selected.
              ArrayList<MenuItem> allMenuItems = new ArrayList<MenuItem>();

              allMenuItems.add(menu.findItem(R.id.action_item_delete));                     // delete
              allMenuItems.add(menu.findItem(R.id.action_item_add));                        // add
              allMenuItems.add(menu.findItem(R.id.action_item_select_share));               // share
              allMenuItems.add(menu.findItem(R.id.action_item_medialink_select_play));      // play
              allMenuItems.add(menu.findItem(R.id.action_item_move_to_safebox));          // movetosafebox
              allMenuItems.add(menu.findItem(R.id.action_item_safebox_import));          // import playlist
              allMenuItems.add(menu.findItem(R.id.action_item_safebox_export));          // export playlist
 
              for (MenuItem mi : allMenuItems) {
                  if (mi != null) {
                      mi.setVisible((nSelectedCount > 0) ? true : false);
                  }
              }
              // Makes the ActionMode prepare its menu again so the visibility changes take effect.
              mActionMode.invalidate();
          }
      }
   }
   
   public synchronized void setUpdateCategory(int CategoryId) {
       mUpdateCategory = CategoryId;
   }

   /**
    * Pairs a Button styled as a drop-down title with a PopupMenu anchored to it. Tapping the
    * button opens the popup.
    */
   public static class DropDownMenu {
      private Button mButton;
      
      Menu mMenu;
      PopupMenu mPopupMenu;
      OnClickListener mOnClickListener;

      @SuppressLint("NewApi")
      public DropDownMenu(Context ctx, Button button, int resId, OnMenuItemClickListener listener, OnClickListener clickListener) {
         mButton = button;
         // set the layout properties
         mButton.setBackgroundResource(R.drawable.ic_actionbar_dropdown_bg);
         mButton.setClickable(true);
         mButton.setFocusable(true);
         mButton.setTextColor(ctx.getResources().getColorStateList(R.color.actionbar_title_textcolor));

         // adjust padding
         mButton.setPadding(mButton.getPaddingLeft(), (int) (mButton.getPaddingTop() * 0.75), 
               mButton.getPaddingRight(), (int) (mButton.getPaddingBottom() * 0.75));

         // add a popup menu
         mPopupMenu = new PopupMenu(ctx, mButton);
         // Inflating into this menu fills the popup. findItem later looks items up here by id.
         mMenu = mPopupMenu.getMenu();
         mPopupMenu.getMenuInflater().inflate(resId, mMenu);
         mPopupMenu.setOnMenuItemClickListener(listener);

         mOnClickListener = clickListener;
         mButton.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Starts with no item counted as visible. The click callback and the popup run
                 // only if at least one item is visible, so a menu with every item hidden does
                 // nothing on tap.
                 boolean isVisible = false;
                 int nSize = mMenu.size();
                 for (int i = 0; i < nSize; i++) {
                     MenuItem item = mMenu.getItem(i);
                     MLog.d("Menu:" + i + "th " + item.toString() + " is " + (item.isVisible() ? "visible" : "invisible"));
                     if (item.isVisible()) {
                         isVisible |= true;
                     }
                 }
                 if (isVisible) {
                     // The click listener runs before show(), ahead of the popup appearing.
                     mOnClickListener.onClick(view);
                     mPopupMenu.show();
                 }
             }
         });
      }

      public MenuItem findItem(int resId) {
         return mMenu.findItem(resId);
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
}
