/*
 * Contract for one parsed feed response: paging counts, charset and result code, plus a typed
 * FeedItem list and a generic item list that callers can replace, append to or create entries for.
 */
package com.almero.multimedia.data;

import java.util.ArrayList;

/**
 * Feed data interface
 *
 */

public interface FeedData {

    public int getCurrentPage();
    public int getTotal();
    public int getStartIdx();
    public int getItemsPerPage();
    public String getCharSet();
    public String getResCode();
    public ArrayList<FeedItem> getFeedItems();
    public Object getAlbumInfo();
    public ArrayList<?> getItems();
    public void setItemsList(ArrayList<?> item);
    public void setItem(Object item);
    public Object createItem();

}
