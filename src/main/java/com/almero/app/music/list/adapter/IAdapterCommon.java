/*
 * Declares the contract shared by the list adapters, together with enums that describe their view,
 * bind, adapter and layout kinds. The cm-prefixed methods expose an adapter's cursor and its lock,
 * its PageInfoType, position conversion, counts, index bar helpers and refresh calls, so list
 * fragments can drive any adapter through one interface. Each enum overrides toString to give a
 * log tag, and for several constants that tag differs from name().
 */
package com.almero.app.music.list.adapter;

import android.database.Cursor;
import android.util.SparseArray;

import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.helper.IndexSeparatorHelper;
import com.almero.app.music.list.adapter.helper.Indexbar;

import java.util.EnumSet;

public interface IAdapterCommon {
    /**
     * These two ints equal the ordinals of NORMAL_VIEW and SEPARATER_VIEW, so fromOrdinal turns
     * either one back into the enum.
     */
    public final static int VIEWTYPE_NORMAL    = 0;
    public final static int VIEWTYPE_SEPARATER = 1;

    enum AdapterViewType {
        NORMAL_VIEW,
        SEPARATER_VIEW;

        /**
         * Lookup from ordinal to constant, filled once when the enum class initializes.
         */
        private final static SparseArray<AdapterViewType> mSparseArrayOrdinal = new SparseArray<AdapterViewType>();

        static {
            int i = 0;
            // EnumSet iterates in ordinal order, so counting i from 0 makes each key equal its
            // constant's ordinal.
            for(AdapterViewType adapterViewType : EnumSet.allOf(AdapterViewType.class)) {
                mSparseArrayOrdinal.put(i, adapterViewType);
                i++;
            }
        }

        @Override
        public String toString() {
            String text = "";
            switch(this) {
            case NORMAL_VIEW:
                text = "NORMAL_VIEW";
                break;

            case SEPARATER_VIEW:
                // The tag is spelled SEPERATOR_VIEW, so matching on toString gives a different
                // result from matching on name().
                text = "SEPERATOR_VIEW";
                break;
            }

            return text;
        }

        /**
         * Returns null for an ordinal with no constant, such as 2 or -1, because SparseArray.get
         * yields null for a missing key.
         */
        public static AdapterViewType fromOrdinal(int ordinal) {
             return mSparseArrayOrdinal.get(ordinal);
        }
    }

    enum AdapterBindType {
        NORMAL,
        INDEXED,
        GRID,
        SEPARATER_ARTIST,
        SEPARATER_SIMILARIRTY,
        EXPANDABLE_PARENT,
        EXPANDABLE_CHILD,
        EXPANDABLE_INDEXED_PARENT,
        EXPANDABLE_INDEXED_CHILD,
        EXPANDABLE_SEPARATER_ARTIST_CHILD;

        /**
         * Each tag equals name() except two: SEPARATER_ARTIST gives SEPERATOR_ARTIST, and
         * SEPARATER_SIMILARIRTY gives SEPERATOR_SIMILARIRTY_ADATPER.
         */
        @Override
        public String toString() {
            String szTag = "";

            switch(this) {
            case NORMAL:
                szTag = "NORMAL";
                break;

            case INDEXED:
                szTag = "INDEXED";
                break;

            case GRID:
                szTag = "GRID";
                break;

            case SEPARATER_ARTIST:
                szTag = "SEPERATOR_ARTIST";
                break;

            case SEPARATER_SIMILARIRTY:
                szTag = "SEPERATOR_SIMILARIRTY_ADATPER";
                break;

            case EXPANDABLE_PARENT:
                szTag = "EXPANDABLE_PARENT";
                break;

            case EXPANDABLE_CHILD:
                szTag = "EXPANDABLE_CHILD";
                break;

            case EXPANDABLE_INDEXED_PARENT:
                szTag = "EXPANDABLE_INDEXED_PARENT";
                break;

            case EXPANDABLE_INDEXED_CHILD:
                szTag = "EXPANDABLE_INDEXED_CHILD";
                break;

            case EXPANDABLE_SEPARATER_ARTIST_CHILD:
                szTag = "EXPANDABLE_SEPARATER_ARTIST_CHILD";
                break;
            }

            return szTag;
        }
    }

    /**
     * ListTabItemInfo.TabInfo maps the GRID, LIST, ALBUMDETAIL, INDEXED_LIST, SEPARATER_PLAYLIST,
     * EXPANDABLE and INDEXED_EXPANDABLE adapters to fragments and throws for the other types.
     */
    enum AdapterType {
        GRID_ADAPTER,
        LIST_ADAPTER,
        ALBUMDETAIL_ADAPTER,
        INDEXED_LIST_ADAPTER,
        SEPARATER_ARTIST_ADAPTER,
        SEPARATER_SIMILARITY_ADAPTER,
        SEPARATER_PLAYLIST_ADAPTER,
        EXPANDABLE_ADAPTER,
        INDEXED_EXPANDABLE_ADAPTER,
        REARRANGE_ADAPTER,
        LIST_SEARCH_ADAPTER,
        NONEREARRANGE_ADAPTER;

        /**
         * Every constant has a case, and each tag equals its name().
         */
        @Override
        public String toString() {
            String szTag = "";
            switch(this) {
              case GRID_ADAPTER:
                  szTag = "GRID_ADAPTER";
                  break;

              case LIST_ADAPTER:
                  szTag = "LIST_ADAPTER";
                  break;

              case SEPARATER_PLAYLIST_ADAPTER:
                  szTag = "SEPARATER_PLAYLIST_ADAPTER";
                  break;

              case INDEXED_LIST_ADAPTER:
                  szTag = "INDEXED_LIST_ADAPTER";
                  break;

              case SEPARATER_ARTIST_ADAPTER:
                  szTag = "SEPARATER_ARTIST_ADAPTER";
                  break;

              case SEPARATER_SIMILARITY_ADAPTER:
                  szTag = "SEPARATER_SIMILARITY_ADAPTER";
                  break;

              case EXPANDABLE_ADAPTER:
                  szTag = "EXPANDABLE_ADAPTER";
                  break;

              case INDEXED_EXPANDABLE_ADAPTER:
                  szTag = "INDEXED_EXPANDABLE_ADAPTER";
                  break;

              case REARRANGE_ADAPTER:
                  szTag = "REARRANGE_ADAPTER";
                  break;

              case LIST_SEARCH_ADAPTER:
                  szTag = "LIST_SEARCH_ADAPTER";
                  break;

              case NONEREARRANGE_ADAPTER:
                  szTag = "NONEREARRANGE_ADAPTER";
                  break;

                case ALBUMDETAIL_ADAPTER:
                    szTag = "ALBUMDETAIL_ADAPTER";
                    break;
            }

            return szTag;
        }
    }

    enum AdapterViewLayoutType {
        ADAPTERVIEW_GRID_2LINE,
        ADAPTERVIEW_GRID_1LINE,
        ADAPTERVIEW_ALBUMART_2_LINE,
        ADATPERVIEW_ALBUMART_ARTIST,
        ADATPERVIEW_ICON_2_LINE,
        ADAPTERVIEW_ICON_1_LINE,
        ADAPTERVIEW_ICON_REARRANGE,

        ADAPTERVIEW_2_LINE,
        ADAPTERVIEW_1_LINE,

        ADAPTERVIEW_ALBUMART_2_LINE_EXPANDABLE,
        ADATPERVIEW_ICON_2_LINE_EXPANDABLE;

        /**
         * ADAPTERVIEW_GRID_2LINE, ADAPTERVIEW_GRID_1LINE and ADAPTERVIEW_ICON_REARRANGE have no
         * case, so they return an empty string; the two icon tags drop the underscore before LINE.
         */
        @Override
        public String toString() {
            String text = "";
            switch(this) {
            case ADAPTERVIEW_ALBUMART_2_LINE:
                text = "ADAPTERVIEW_ALBUMART_2_LINE";
                break;

            case ADATPERVIEW_ALBUMART_ARTIST:
                text = "ADATPERVIEW_ALBUMART_ARTIST";
                break;

            case ADATPERVIEW_ICON_2_LINE:
                text = "ADATPERVIEW_ICON_2LINE";
                break;

            case ADAPTERVIEW_ICON_1_LINE:
                text = "ADAPTERVIEW_ICON_1LINE";
                break;

            case ADAPTERVIEW_2_LINE:
                text = "ADAPTERVIEW_2_LINE";
                break;

            case ADAPTERVIEW_1_LINE:
                text = "ADAPTERVIEW_1_LINE";
                break;

            case ADAPTERVIEW_ALBUMART_2_LINE_EXPANDABLE:
                text = "ADAPTERVIEW_ALBUMART_2_LINE_EXPANDABLE";
                break;

            case ADATPERVIEW_ICON_2_LINE_EXPANDABLE:
                text = "ADATPERVIEW_ICON_2_LINE_EXPANDABLE";
                break;
            }

            return text;
        }
    }

    Cursor cmGetCursor();
    Object cmGetCursorLock();
    void   cmChangeCursor(Cursor cursor);
    PageInfoType cmGetPageInfo();
    void   cmSetPageInfo(PageInfoType mode);
    /**
     * Converts between two position spaces, and the mapping is defined by the implementing
     * adapter.
     */
    int    cmGetViewPosition(int position);
    int    cmGetItemPosition(int position);
    int    cmGetItemCount();
    AdapterViewType cmGetViewType(int position);

    Cursor cmGetItem(int position);

    Indexbar cmGetIndexBar();
    IndexSeparatorHelper cmGetIndexSeperaterHelper();

    void cmResetIndexbarPosition();
    void cmClearAll();
    void cmNotifyDataSetChanged();
    int cmGetCount();
}
