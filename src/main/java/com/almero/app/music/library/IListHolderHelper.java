/*
 * Declares the per-row helper that binds an item through updateWithInfo and then reports its
 * ItemInfo, its album ID, the FragmentInfo of a detail list to open and a ClickBehavior for taps.
 * FragmentInfo.createHolderHelper chooses the implementation by category.
 */
package com.almero.app.music.library;

import android.content.Context;

import com.almero.app.music.library.FragmentInfo.Category;

import java.util.EnumSet;

public interface IListHolderHelper {
    /**
     * Value holding a row's ID, title and optional category; the two-argument constructor leaves
     * the category null, so getGroupType may return null.
     */
    public static class ItemInfo {
        long   itemID;
        String itemTitle;
        Category itemType;

        public ItemInfo(long id, String title) {
            itemID    = id;
            itemTitle = title;
        }

        public ItemInfo(long id, String title, Category groupType) {
            itemID    = id;
            itemTitle = title;
            itemType  = groupType;
        }

        public long getID() {
            return itemID;
        }

        public String getTitle() {
            return itemTitle;
        }

        public Category getGroupType() {
            return itemType;
        }
    }
    
    /**
     * Row kinds identified by ordinal, which fromOrdinal turns back into a constant.
     */
    public static enum ViewType {
        VIEW_TYPE_NORMAL,
        VIEW_TYPE_DIVIDER_BUTTON,
        VIEW_TYPE_DIVIDER,
        ;
        
        /**
         * Linear scan over the three constants: 1 gives VIEW_TYPE_DIVIDER_BUTTON, and any ordinal
         * outside 0 to 2 falls back to VIEW_TYPE_NORMAL instead of throwing.
         */
        public static ViewType fromOrdinal(int ordinal) {
            for (ViewType V : EnumSet.allOf(ViewType.class)) {
                if (V.ordinal() == ordinal) {
                    return V;
                }
            }
            
            return ViewType.VIEW_TYPE_NORMAL;
        }
    }
    
    /**
     * How a tap on a row is handled, as reported by getClickBehavior.
     */
    public static enum ClickBehavior {
        CLICK_D0_NOTHING,
        CLICK_MOVE_DETAIL_WITH_IMAGE,
        CLICK_MOVE_DETAIL_WITH_TITLE,
        CLICK_PLAY_TRACKS,
        CLICK_PLAY_ONLY_TRACKS,
        CLICK_PLAY_CUR_ITEM,
        CLICK_PLAY_ALBUM_TRACK,
        CLICK_SEND_ITEM_INFO,
        ;
    }
    
    public void          updateWithInfo(Context c, Object obj);
    public ItemInfo      getItemInfo();
    public long          getAlbumID();
    public FragmentInfo  getDetailListInfo();
    public ClickBehavior getClickBehavior();
}
