/*
 * Declares what a list fragment exposes to its hosts: its page info, adapter, list view and
 * handler, whether it is the current fragment, and entry points for commands, select and options
 * menus, list queries and index scroller reset.
 */
package com.almero.app.music.list.fragment;

import android.view.MenuItem;
import android.widget.AbsListView;

import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.IAdapterCommon;

public interface IFragmentCommon extends IContextServiceWrapper {
    void invalidateFragment(boolean bCommit);
    PageInfoType getPageInfo();
    IAdapterCommon getIAdapter();
    AbsListView getListView();
    FragmentMainHandler getFragmentHandler();
    boolean isCurrentFragment();
    
    void doCommand(int cmd, Object param);  
    boolean processSelectMenu(int menuId, MenuItem item);
    boolean processOptionsMenu(MenuItem item);

    void requestQueryList(int qType); 
    void resetIndexScrollerPosition(); 
}
