/*
 * Tells a pager page when it becomes or stops being the selected page.
 */
package com.almero.app.music.list.fragment;

public interface IViewPagerCallback {
    void onPageSelected();
    void onPageUnSelected(); 
}
