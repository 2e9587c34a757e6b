/*
 * Tracks which music list entries a user has checked, keeping per-category tables of selected
 * single tracks and of groups (such as playlists) together with the tracks selected inside them.
 * Callers pass a cursor plus a cursor lock; select, unselect and isSelected read the row at a
 * position, derive a media ID or group ID, and add, remove or look up the matching
 * ContentSelectInfo or GroupSelectInfo. Group children are loaded by querying the database, either
 * inline or on a worker thread that reports back through a main-looper Handler. A read/write lock
 * guards table contents, count and check-state methods summarise the tables, and static helpers
 * flatten a selection into URIs or item lists with duplicate audio IDs dropped.
 */
package com.almero.app.music.list.db;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.R;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.component.ArrayListMap;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One instance per selection type, obtained through getInstance; the constructor is private.
 */
public class SelectManager implements DefListCommon {
    
    /**
     * Gates the info-level logging in select, unselect, remove, isSelected and makeSelectionList.
     */
    static final boolean Loggable = true;

    public static final int SELECTION_TYPE_NORMAL = 0;
    /**
     * Size of the instance array in getInstance; any type at or above it is rejected there.
     */
    public static final int SELECTION_TYPE_MAX = SELECTION_TYPE_NORMAL + 1;

    /**
     * Created by the first getInstance call and then shared by every caller in the process.
     */
    private static SelectManager[] mSelectionManager = null;
    /**
     * Results of getCheckState; NOTHING means the list has no parent rows at all, while NONE means
     * rows exist but none is selected.
     */
    public static final int CHECK_STATE_NONE = 0;
    public static final int CHECK_STATE_SOME = 1;
    public static final int CHECK_STATE_ALL = 2;
    public static final int CHECK_STATE_NOTHING = 3;
    /**
     * Running count of DRM-protected items seen by getSelectedUriLists or getSelectedDataLists;
     * each of those methods reads it to pick the listener message and resets it to zero before
     * returning.
     */
    private static int mDrmContentsCount = 0;

    /**
     * Completion hook for selection work; SelectAll and SelectChild invoke it on the main thread
     * through a Handler, while the non-group branch of select calls it directly on the calling
     * thread after the tables are updated.
     */
    public interface AsyncSelectDoneListener {
        void onSelectDone();
    }
    
    /***********************************************************
     *                  SelectInfo Class
     ***********************************************************/
    public static abstract class SelectInfo {
        /**
         * Category of the rows this entry was built from; GroupSelectInfo also uses it to work out
         * the child category.
         */
        public CategoryType mCategory;

        public SelectInfo(CategoryType category) {
            mCategory = category;
        }

        /**
         * For a single track both count methods return 1; for a group they report selected
         * children against total children, with an empty table or a zero total counted as 1.
         */
        public abstract int getSelectedContentsCount();

        public abstract int getAllContentsCount();

        public abstract boolean isSelected();

        /**
         * Returns the tracks this entry stands for: itself for a single track, the child table's
         * values for a group.
         */
        public abstract Collection<ContentSelectInfo> getContentsValues();

        /**
         * Moves the cursor to position and stores one ContentSelectInfo keyed by the row's media
         * ID in string form, so selecting the same track twice replaces the earlier entry rather
         * than adding a second. Returns false, leaving the table untouched, when the position
         * cannot be reached or the row is a separator. A null cursorLock is replaced by a new
         * private object, so the block still runs but excludes no other thread.
         */
        static boolean putContentsInfo(ArrayListMap<String, ContentSelectInfo> table,
                CategoryType category,
                String groupID,
                Cursor cursor,
                int position,
                Object cursorLock) {
            if (cursorLock == null) {
                cursorLock = new Object();
            }
            synchronized (cursorLock) {
                if (cursor.moveToPosition(position) == false) {
                    return false;
                }
                // separator rows in the artist song list are not selectable
                if (category == CategoryType.CATEGORY_ARTIST_SONG
                        && cursor.getColumnIndex("seperator_type") > 0) {
                    if (CursorUtils
                            .getCursorInt(cursor, "seperator_type") == -100) {
                        return false;
                    }
                }
                // The key comes from CursorUtils.getMediaID for this category, while the path read
                // below is used only for the log line.
                final long mediaID = CursorUtils.getMediaID(category, cursor);
                String sPath;
                // UBox song rows keep their location in a DownUrl column instead of the MediaStore
                // DATA column.
                if (category.isUBoxSongCategory()) {
                    sPath = CursorUtils.getCursorString(cursor, "DownUrl");
                } else {
                    sPath = CursorUtils.getCursorString(cursor, MediaStore.Audio.Media.DATA);
                }

                table.put(String.valueOf(mediaID), new ContentSelectInfo(category, groupID, cursor));
                MLog.v(" ##### select contents mediaID:" + mediaID + " sPath:" + sPath);
                return true;
            }
        }
    }

    /***********************************************************
     *                  ContentSelectInfo Class
     ***********************************************************/
    public static class ContentSelectInfo extends SelectInfo {
        /**
         * Audio ID taken from the item info at construction.
         */
        public long audioID;
        /**
         * Item details for one track, holding either the result of cntInfo.clone() or a new
         * MusicItemInfo built from a cursor row; its lAudioID is what makeContentSelectInfoList
         * filters and deduplicates on.
         */
        public MusicItemInfo mCntInfo;
        private String groupID;

        /**
         * Builds from an existing item info, storing its clone() result rather than the caller's
         * reference; clone() below goes through here.
         */
        public ContentSelectInfo(CategoryType category, String groupID, MusicItemInfo cntInfo) {
            super(category);
            this.mCntInfo = cntInfo.clone();
            audioID = cntInfo.lAudioID;
            this.groupID = groupID;
            MLog.i("ContentSelectInfo audioID:" + audioID + " groupID:" + groupID
                    + " cntInfo:" + mCntInfo);
        }

        /**
         * Builds the item info from the cursor's current row, so the caller must have moved the
         * cursor there first; the content type comes from MusicItemInfo.chooseCntsType for the
         * category.
         */
        public ContentSelectInfo(CategoryType category, String groupID, Cursor cursor) {
            super(category);
            this.mCntInfo = new MusicItemInfo(cursor, MusicItemInfo.chooseCntsType(category));
            audioID = mCntInfo.lAudioID;
            this.groupID = groupID;
            MLog.i("ContentSelectInfo audioID:" + audioID + " groupID:" + groupID
                    + " cntInfo:" + mCntInfo);
        }

        /**
         * Never returns null: plain tracks stored with no group give an empty string.
         */
        public String getGroupID() {
            if (groupID == null) {
                return "";
            } else {
                return groupID;
            }
        }

        /**
         * A single track is always one item and always selected, so it adds exactly 1 to each sum
         * in getAllCount.
         */
        @Override
        public int getSelectedContentsCount() {
            return 1;
        }

        @Override
        public int getAllContentsCount() {
            return 1;
        }

        @Override
        public boolean isSelected() {
            return true;
        }

        @Override
        public Collection<ContentSelectInfo> getContentsValues() {
            ArrayList<ContentSelectInfo> tmp = new ArrayList<ContentSelectInfo>();
            tmp.add(this);
            return tmp;
        }

        /**
         * Rebuilds through the item-info constructor, which stores a new clone() of mCntInfo
         * rather than sharing it.
         */
        @Override
        public ContentSelectInfo clone() {
            ContentSelectInfo cloned = new ContentSelectInfo(mCategory, groupID, mCntInfo);
            return cloned;
        }

        @Override
        public String toString() {
            return "audioID:" + audioID
                    + " | title: cntInfo:" + mCntInfo;
        }
    }

    /***********************************************************
     *                  GroupSelectInfo Class
     ***********************************************************/
    public static class GroupSelectInfo extends SelectInfo {
        /**
         * ID of the group row that the child query filters on; for playlists it is parsed as an
         * integer by getChildCategory.
         */
        public String mGroupID;
        /**
         * Selected children keyed by media ID string; emptied by clear, shrunk by remove and
         * rebuilt by selectChildAll.
         */
        public ArrayListMap<String, ContentSelectInfo> mChildTable;
        /**
         * Total number of children the group has; set from the query result by selectChildAll or
         * from the caller's count otherwise, and compared with the child table size to tell full
         * from partial selection.
         */
        public int mChildTotalSize;

        /**
         * Rejects any category for which isGroup is false with IllegalArgumentException; count is
         * the expected child total and may be 0 until selectChildAll runs.
         */
        public GroupSelectInfo(CategoryType category, String groupID, int count) {
            super(category);
            if (!category.isGroup()) {
                throw new IllegalArgumentException("Invalid Category:" + category);
            }
            mGroupID = groupID;
            mChildTable = new ArrayListMap<String, ContentSelectInfo>();
            mChildTotalSize = count;
            MLog.i("GroupSelectInfo category:" + category + " groupID:" + groupID);
        }

        /**
         * Uses the given table itself as the child table and takes its current size as the total,
         * so the group starts out fully selected.
         */
        public GroupSelectInfo(CategoryType category, String groupID,
                ArrayListMap<String, ContentSelectInfo> childTable) {
            super(category);
            if (!category.isGroup()) {
                throw new IllegalArgumentException("Invalid Category:" + category);
            }
            mGroupID = groupID;
            mChildTable = childTable;
            mChildTotalSize = childTable.size();
            MLog.i("GroupSelectInfo category:" + category + " groupID:" + groupID
                    + " add childTable(childTable Count:" + childTable.size() + ")");
        }

        /**
         * Resolves the category the group's children belong to: normally mCategory.getChild(), but
         * a playlist group with one of the built-in negative IDs maps to its own category (-4
         * recently added, -5 most played, -3 podcast, -6 favorites). The group ID is parsed only
         * for playlists, and a non-numeric ID there throws NumberFormatException.
         */
        public CategoryType getChildCategory(CategoryType category, String groupID) {
            CategoryType childCategory = mCategory.getChild();
            if (mCategory.equals(CategoryType.CATEGORY_PLAYLIST)) {
                int nPlaylistID = Integer.parseInt(groupID);
                // built-in playlists use negative IDs
                switch (nPlaylistID) {
                    case -4:
                        childCategory = CategoryType.CATEGORY_RECENTLY_ADDED;
                        break;
                    case -5:
                        childCategory = CategoryType.CATEGORY_MOSTPLAYED;
                        break;
                    case -3:
                        childCategory = CategoryType.CATEGORY_PODCAST;
                        break;
                    case -6:
                        childCategory = CategoryType.CATEGORY_FAVORITES;
                        break;

                }
                
            }
            return childCategory;

        }
        
        /**
         * Queries the child category filtered by mGroupID, then replaces the child table with one
         * entry per stored row and sets the total to the number stored. The query runs before the
         * write lock is taken, so readers are held up only while the table is rebuilt; a null lock
         * skips locking, as the synchronous paths do. Example: a query returning 7 loadable rows
         * leaves size 7 and returns 7, and a null cursor leaves an empty table and returns 0.
         */
        public int selectChildAll(Context context, ReentrantReadWriteLock lock) {
            MLog.i("selectChildAll:start:category:" + mCategory + " childTable:" + mChildTotalSize);
            final CategoryType childCategory = getChildCategory(mCategory, mGroupID);
            final Cursor cursor = DBInterfaceCommon.queryTrackList(context, childCategory,
                    new DBInterfaceHelper.MusicQueryWhereCondition(mGroupID),
                    -1);

            if (lock != null) {
                lock.writeLock().lock();
            }
            try {
                mChildTable.clear();
                for (int i = 0; cursor != null && i < cursor.getCount(); i++) {
                    SelectInfo.putContentsInfo(mChildTable, childCategory, mGroupID, cursor, i,
                            null);
                }
                if (cursor != null) {
                    cursor.close();
                }
                mChildTotalSize = mChildTable.size();
                MLog.i("selectChildAll:end:category:" + mCategory + " childTable:" + mChildTotalSize);
                MLog.i("getAllSelectedGroupSelectInfo groupID:" + mGroupID + " add childTable(childTable Count:"
                        + mChildTotalSize + ")");
            } finally {
                if (lock != null) {
                    lock.writeLock().unlock();
                }
            }
            return mChildTotalSize;
        }

        /**
         * Adds the single row at position to the child table under the optional write lock;
         * returns 1 when stored and 0 when the row was unreachable or a separator, so callers can
         * sum the results.
         */
        public int selectChild(Cursor cursor, int position, Object cursorLock, ReentrantReadWriteLock lock) {
            final CategoryType childCategory = getChildCategory(mCategory, mGroupID);
            if (lock != null) {
                lock.writeLock().lock();
            }
            try {
                if (SelectInfo.putContentsInfo(mChildTable, childCategory, mGroupID, cursor,
                        position, cursorLock)) {
                    return 1;
                } else {
                    return 0;
                }
            } finally {
                if (lock != null) {
                    lock.writeLock().unlock();
                }
            }
        }

        @Override
        public int getSelectedContentsCount() {
            // An empty but present child table counts as 1 selected, so a group whose children are
            // still loading, or whose query found none, still reads as selected; only a null table
            // gives 0.
            return (mChildTable == null) ? 0 : (mChildTable.size() == 0 ? 1 : mChildTable.size());
        }

        @Override
        public int getAllContentsCount() {
            // A zero total is reported as 1 so it pairs with the empty-table case above, giving 1
            // of 1 selected.
            return mChildTotalSize == 0 ? 1 : mChildTotalSize;
        }

        public int getChildCount() {
            return mChildTotalSize;
        }

        /**
         * Unlike isSelected, needs at least one real child entry and equality with the raw total:
         * 4 of 4 is true, 0 of 0 is false.
         */
        public boolean isChildAllSelected() {
            return (mChildTable.size() > 0 && mChildTable.size() == mChildTotalSize);
        }

        /**
         * True when the adjusted selected and total counts match: 5 of 5 is selected, 3 of 5 is
         * not, and an empty table with a total of 0 or 1 reads as 1 of 1 and is selected.
         */
        @Override
        public boolean isSelected() {
            final int selectCount = getSelectedContentsCount();
            return (selectCount > 0
                    && selectCount == getAllContentsCount());
        }

        /**
         * Partial state: a positive total that is not fully selected by the rule above, e.g. 3 of
         * 5.
         */
        public boolean isChildSomeSelected() {
            return (mChildTotalSize > 0 && !isSelected());
        }

        /**
         * Maps a partial selection to a coarse fill ratio for display; fully selected groups and
         * groups with a zero total give 0.
         */
        public float getChildSelectRatio() {
            final int selectCount = getSelectedContentsCount();
            return isChildSomeSelected() && (mChildTotalSize > 0) ? calculateSelectRatio(
                    selectCount, (float) mChildTotalSize)
                    : 0.0f;
        }

        /**
         * Buckets selected/max: 1 of 10 (0.1) gives 0.2, 3 of 10 gives 0.3, 4 of 10 gives 0.5, 6
         * of 10 gives 0.6, 9 of 10 gives 0.8, and anything above 0.99, such as 199 of 200, gives
         * 1.0.
         */
        private float calculateSelectRatio(int selectedCount, float maxCount) {
            float ratio = 0.0f;
            ratio = selectedCount / maxCount;

            if (ratio >= 0.0 && ratio <= 0.15) {
                return 0.2f;
            }
            if (ratio > 0.15 && ratio <= 0.3) {
                return 0.3f;
            }
            if (ratio > 0.3 && ratio <= 0.5) {
                return 0.5f;
            }
            if (ratio > 0.5 && ratio <= 0.7) {
                return 0.6f;
            }
            if (ratio > 0.7 && ratio <= 0.99) {
                return 0.8f;
            } else
                return 1.0f;
        }

        @Override
        public Collection<ContentSelectInfo> getContentsValues() {
            return mChildTable.values();
        }
    }

    /***********************************************************
     *                  ContentsSelectCountInfo Class
     ***********************************************************/
    public static class ContentsSelectCountInfo {
        /**
         * Totals produced by getAllCount: contents and selected counts summed over entries, plus
         * how many entries are fully selected; getCheckState compares them with the list's row
         * count.
         */
        public final int mAllContentsCount;
        public final int mAllSelectedCount;
        public final int mParentSelectedCount;

        public ContentsSelectCountInfo(int allContentsCount, int allSelectedCount,
                int parentSelectedCount) {
            mAllContentsCount = allContentsCount;
            mAllSelectedCount = allSelectedCount;
            mParentSelectedCount = parentSelectedCount;
        }

        public String toString() {
            return "mAllContentsCount:" + mAllContentsCount
                    + " mAllSelectedCount:" + mAllSelectedCount
                    + " mParentSelectedCount:" + mParentSelectedCount + " ";
        }
    }

    /***********************************************************
     *                  SelectManager Class
     ***********************************************************/
    public static SelectManager getInstance(Context context, int type) {
        MLog.w("Selection Manager GetInstance Type:" + type);
        // Only the normal instance exists; it is created on first use with the application
        // context, so the manager does not keep an Activity alive.
        if (mSelectionManager == null) {
            mSelectionManager = new SelectManager[SELECTION_TYPE_MAX];
            mSelectionManager[SELECTION_TYPE_NORMAL] = new SelectManager(
                    context.getApplicationContext(), SELECTION_TYPE_NORMAL);
        }

        // The check runs after creation; since the array has a single slot, 0 is the only type
        // accepted here.
        if (type >= SELECTION_TYPE_MAX) {
            throw new IllegalArgumentException("Invalid Type:" + type);
        }
        return mSelectionManager[type];
    }

    /***********************************************************
     *          Instance Field
     ***********************************************************/
    private ConcurrentHashMap<CategoryType, ArrayListMap<String, SelectInfo>> mCategorySelectionTable = new ConcurrentHashMap<CategoryType, ArrayListMap<String, SelectInfo>>();
    /**
     * Weak so the manager does not pin the context; the async paths pass mContextRef.get() into
     * the worker constructors.
     */
    private WeakReference<Context> mContextRef;
    /**
     * Guards the contents of every category table and the child tables of the groups in them:
     * writers such as select, remove, clear and selectChildAll take the write lock, and queries
     * take the read lock.
     */
    private ReentrantReadWriteLock mSyncLock;
    /**
     * Selection type this instance was created for; used only in log lines.
     */
    private int mType;

    /***********************************************************
     *          SelectManager Constructor
     ***********************************************************/
    private SelectManager(Context context, int type) {
        mContextRef = new WeakReference<Context>(context);
        mSyncLock = new ReentrantReadWriteLock();
        mType = type;
    }

    /**
     * Looks up one entry in the table of category.getParent() without creating the table; returns
     * null when either the table or the entry is missing.
     */
    public SelectInfo getGroupSelectionTable(CategoryType category, String groupID) {
        final CategoryType groupCategory = category.getParent();
        final ArrayListMap<String, SelectInfo> tmp = mCategorySelectionTable.get(groupCategory);
        return tmp != null ? tmp.get(groupID) : null;
    }

    /**
     * Returns the table keyed by category.getParent(), creating and registering an empty one on
     * first access, so callers never get null. Every lookup by category goes through here or the
     * method above, which is why tables are found under the parent of the category passed in.
     */
    public ArrayListMap<String, SelectInfo> getGroupSelectionTable(CategoryType category) {
        final CategoryType groupCategory = category.getParent();
        ArrayListMap<String, SelectInfo> tmp = mCategorySelectionTable.get(groupCategory);
        if (tmp == null) {
            tmp = new ArrayListMap<String, SelectInfo>();
            mCategorySelectionTable.put(groupCategory, tmp);
        }
        return tmp;
    }
    
    /**
     * With no callback the whole cursor is selected on the calling thread; with a callback the
     * work moves to a new thread through SelectAll and the callback later arrives on the main
     * thread. A null cursor does nothing and the callback is never called.
     */
    public void selectall(PageInfoType pageInfo, Cursor cursor, Object cursorLock,
            AsyncSelectDoneListener callback) {
        if (cursor != null) {
            if (callback == null) {
                select(pageInfo.getCategoryType(), cursor, 0, cursor.getCount(), cursorLock, callback);
            } else {
                Thread t = new Thread(new SelectAll(mContextRef.get(), pageInfo, cursor, cursorLock, callback), "selectAll" + pageInfo.getCategoryType());
                t.setPriority(Thread.NORM_PRIORITY);
                t.start();
            }
        }
    }
    
    /**
     * Background job for selectall: works on a cursor obtained from CursorUtils.CopyCursor, closes
     * only that cursor, then posts EVENT_CALLBACK to a main-looper Handler.
     */
    public static class SelectAll implements Runnable {
        static final int EVENT_CALLBACK = 10001;
        Context mContext;
        PageInfoType mPageInfo;
        SelectManager mSelectManager;
        Cursor mCursor;
        Object mCursorLock;
        AsyncSelectDoneListener mCallback;
        Handler mHandler;

        public SelectAll(Context context, PageInfoType pageInfo, Cursor cursor, Object cursorLock,
                AsyncSelectDoneListener listener) {
            mContext = context;
            mPageInfo = pageInfo;
            mCursor = cursor;
            mCursorLock = cursorLock;
            mCallback = listener;
            // Fetches the manager matching the page's selection type rather than receiving the
            // manager that started the job.
            mSelectManager = SelectManager.getInstance(mContext,
                    mPageInfo.getSelectionManagerType());

            // The Handler is bound to the main looper in the constructor, so onSelectDone runs on
            // the main thread whichever thread runs run().
            mHandler = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == EVENT_CALLBACK) {
                        mCallback.onSelectDone();
                    }
                }
            };
        }

        @Override
        public void run() {
            Cursor cursor = CursorUtils.CopyCursor(mCursor, mCursorLock);
            // Passes a new lock object and a null callback, taking the synchronous branch of
            // select so every group's children are loaded inside this worker before the callback
            // is posted.
            mSelectManager.select(mPageInfo.getCategoryType(), cursor, 0, cursor.getCount(), new Object(), null);
            if (cursor != null) {
                cursor.close();
            }
            // Drops any callback still queued on this Handler so at most one onSelectDone from it
            // is pending.
            mHandler.removeMessages(EVENT_CALLBACK);
            mHandler.sendEmptyMessage(EVENT_CALLBACK);
        }
    }
    /***********************************************************
     *                  Select
     ***********************************************************/
    public void select(CategoryType category, Cursor cursor, int iPosition, Object cursorLock,
            AsyncSelectDoneListener callback) {
        // Single-row form: a range of size 1 starting at iPosition.
        select(category, cursor, iPosition, 1, cursorLock, callback);
    }

    /**
     * Selects rows start to start+size-1 while holding the cursor lock, with size clamped to the
     * rows left: start 8, size 5 on 10 rows gives size 2, and start equal to the row count gives
     * size 0 and no change. Group categories add one GroupSelectInfo per row, group-child
     * categories add rows to their group's child table, and other categories store each row as a
     * ContentSelectInfo directly in the category table.
     */
    public void select(CategoryType category, Cursor cursor, int start, int size,
            Object cursorLock,
            final AsyncSelectDoneListener callback) {
        synchronized (cursorLock) {
            if (cursor != null && start <= cursor.getCount()) {
                if (start + size > cursor.getCount()) {
                    size = (cursor.getCount() - start);
                }
                if (size > 0) {
                    if (Loggable) {
                        MLog.i("SelectManager:select" + " type:" + mType + " category:" + category
                                + ":start:" + start + ":size:" + size);
                    }
                    if (category.isGroup()) {
                        for (int i = start; cursor != null && i < start + size; i++) {
                            cursor.moveToPosition(i);
                            String groupID = category.getGroupID(cursor, cursorLock);
                            GroupSelectInfo groupInfo = new GroupSelectInfo(category, groupID, 0);
                            if (callback != null) {
                                // While children load on the worker the table stays empty, and a
                                // total of 1 makes the group read as 1 of 1 selected until
                                // selectChildAll replaces both values. Each group row starts its
                                // own thread, and each thread calls callback when its group
                                // finishes.
                                groupInfo.mChildTotalSize = 1;
                                Thread t = new Thread(new SelectChild(mContextRef.get(), groupInfo,
                                        mSyncLock, callback), "Select Thread:" + category
                                        + ":" + groupID);
                                t.setPriority(Thread.MAX_PRIORITY);
                                t.start();
                            } else {
                                // Without a callback the children are queried inline, so the call
                                // costs one database query per group row.
                                groupInfo.selectChildAll(mContextRef.get(), null);
                            }
                            // The group is stored at once, before an async load has finished; an
                            // earlier entry under the same group ID is replaced.
                            mSyncLock.writeLock().lock();
                            getGroupSelectionTable(category).put(groupID, groupInfo);
                            mSyncLock.writeLock().unlock();
                        }
                    } else {
                        // Stays null for plain content rows, which ContentSelectInfo.getGroupID
                        // later reports as an empty string.
                        String groupID = null;

                        mSyncLock.writeLock().lock();
                        if (category.isGroupChild()) {
                            final CategoryType groupCategory = category.getParent();
                            // The group ID is read from the first row, so every row in this cursor
                            // is treated as belonging to that one group.
                            cursor.moveToFirst();

                            groupID = category.getGroupID(cursor, cursorLock);
                            GroupSelectInfo groupInfo = (GroupSelectInfo) getGroupSelectionTable(
                                    groupCategory).get(groupID);
                            // separator rows are not counted as children
                            int seperatorCount = 0;
                            // Only artist song lists are scanned for separator rows; they are
                            // counted so the group total covers real tracks only, e.g. 12 rows
                            // with 2 separators give a total of 10.
                            if (category == CategoryType.CATEGORY_ARTIST_SONG) {
                                for (int i = 0; i < cursor.getCount(); i++) {
                                    cursor.moveToPosition(i);
                                    if (cursor.getColumnIndex("seperator_type") > 0
                                            && CursorUtils
                                                    .getCursorInt(
                                                            cursor, "seperator_type") == -100) {
                                        seperatorCount++;
                                    }
                                }
                            }
                            // An existing group entry keeps its children and total, so selecting
                            // more rows extends it; a new entry starts empty with the total
                            // computed above.
                            if (groupInfo == null) {
                                groupInfo = new GroupSelectInfo(groupCategory, groupID,
                                        cursor.getCount() - seperatorCount);
                            }
                            for (int i = start; cursor != null && i < start + size; i++) {
                                groupInfo.selectChild(cursor, i, cursorLock, null);
                            }
                            getGroupSelectionTable(groupCategory).put(groupID, groupInfo);
                        } else {
                            // Plain content goes into the category table itself, so
                            // ContentSelectInfo entries are the top-level entries there, keyed by
                            // media ID.
                            ArrayListMap<String, ?> contentsTable = getGroupSelectionTable(category);
                            for (int i = start; cursor != null && i < start + size; i++) {
                                if (!SelectInfo.putContentsInfo(
                                        (ArrayListMap<String, ContentSelectInfo>) contentsTable,
                                        category, groupID, cursor, i, cursorLock)) {
                                    MLog.e("Select Fail !! ");
                                }
                            }
                        }
                        mSyncLock.writeLock().unlock();
                        // In this branch the callback runs synchronously on the calling thread,
                        // after the write lock is released.
                        if (callback != null) {
                            callback.onSelectDone();
                        }

                    }
                }
            }
        }
    }

    /**
     * Selects a whole group by ID without a cursor row; non-group categories are ignored. The
     * async path leaves the total at 0, so until loading ends the group counts as 1 of 1 selected.
     */
    public void selectGroup(CategoryType category, String groupID,
            final AsyncSelectDoneListener callback) {
        if (category.isGroup()) {
            GroupSelectInfo groupInfo = new GroupSelectInfo(category, groupID, 0);
            
            if (callback != null) {
                new Thread(new SelectChild(mContextRef.get(), groupInfo, mSyncLock, callback),
                        "Select Thread:" + category + ":" + groupID).start();
            } else {
                groupInfo.selectChildAll(mContextRef.get(), null);
            }
            
            mSyncLock.writeLock().lock();
            getGroupSelectionTable(category).put(groupID, groupInfo);
            mSyncLock.writeLock().unlock();
        }
    }

    /**
     * Worker that loads one group's children under the manager's write lock and then posts
     * onSelectDone to the main thread.
     */
    static class SelectChild implements Runnable {
        static final int EVENT_CALLBACK = 10001;

        Context mContext;
        GroupSelectInfo mGroupInfo;
        ReentrantReadWriteLock mSyncLock;
        AsyncSelectDoneListener mCallback;
        Handler mHandler;

        public SelectChild(Context context, GroupSelectInfo groupInfo,
                ReentrantReadWriteLock lock, AsyncSelectDoneListener callback) {
            mContext = context;
            mGroupInfo = groupInfo;
            mCallback = callback;
            mSyncLock = lock;
            mHandler = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == EVENT_CALLBACK) {
                        mCallback.onSelectDone();
                    }
                }
            };
        }

        @Override
        public void run() {
            mGroupInfo.selectChildAll(mContext, mSyncLock);
            mHandler.removeMessages(EVENT_CALLBACK);
            mHandler.sendEmptyMessage(EVENT_CALLBACK);
        }
    }

    /***********************************************************
     *                  Remove
     ***********************************************************/
    public void unselect(CategoryType category, Cursor cursor, int iPosition, Object cursorLock) {
        synchronized (cursorLock) {
            // Nothing is removed when the position cannot be reached.
            if (cursor.moveToPosition(iPosition) == true) {
                if (Loggable) {
                    MLog.i("SelectManager:unselect:" + category);
                }
                remove(category, cursor, cursorLock);
            }
        }
    }

    /**
     * Drops a group entry together with all its selected children; non-group categories are
     * ignored.
     */
    public void unselectGroup(CategoryType category, String parentID) {
        if (category.isGroup()) {
            remove(category, parentID);
        }
    }

    private void remove(CategoryType category, String parentID) {
        if (Loggable) {
            MLog.i("SelectManager:remove:" + category + " parentID:" + parentID);
        }
        mSyncLock.writeLock().lock();
        {
            getGroupSelectionTable(category).remove(parentID);
        }
        mSyncLock.writeLock().unlock();
    }

    /**
     * Removes one child by audio ID string, and drops the group itself once its last child is
     * gone, since a group with an empty child table would still count as 1 selected.
     */
    private void remove(CategoryType category, String groupID, String audioID) {
        if (Loggable) {
            MLog.i("SelectManager:remove:" + category + " groupID:" + groupID
                    + " audioID" + audioID);
        }
        mSyncLock.writeLock().lock();
        {
            GroupSelectInfo groupInfo = (GroupSelectInfo) getGroupSelectionTable(category).get(
                    groupID);
            if (groupInfo != null && groupInfo.mChildTable != null) {
                groupInfo.mChildTable.remove(audioID);
                if (groupInfo.mChildTable.size() == 0) {
                    getGroupSelectionTable(category).remove(groupID);
                }
            }
        }
        mSyncLock.writeLock().unlock();
    }

    /**
     * Chooses the removal by category kind: a group row removes its whole entry, a group-child row
     * removes one child from its group, and a plain row removes its media ID entry from the
     * category table.
     */
    private void remove(CategoryType category, Cursor cursor, Object cursroLock) {
        if (Loggable) {
            MLog.i("SelectManager:remove:" + category);
        }
        synchronized (cursroLock) {
            if (category.isGroup()) {
                String groupID = category.getGroupID(cursor, cursroLock);
                remove(category, groupID);
            } else {
                final long mediaID = CursorUtils.getMediaID(category, cursor);
                if (category.isGroupChild()) {
                    String groupID = category.getGroupID(cursor, cursroLock);
                    remove(category, groupID, String.valueOf(mediaID));
                } else {
                    remove(category, String.valueOf(mediaID));
                }
            }
        }
    }

    /***********************************************************
     *                  isSelected
     ***********************************************************/
    public boolean isSelected(CategoryType category, Cursor cursor, int position,
            Object cursroLock) {
        if (Loggable) {
            MLog.i("isSelected type:" + mType + " category:" + category);
        }
        // Returns false when the position cannot be reached.
        synchronized (cursroLock) {
            if (cursor.moveToPosition(position)) {
                return isSelected(category, cursor, cursroLock);
            }
        }

        return false;
    }

    /**
     * Derives the lookup keys from the current row the same way remove does, so a row stored by
     * select is found here under the same IDs.
     */
    private boolean isSelected(CategoryType category, Cursor cursor,
            Object cursroLock) {
        synchronized (cursroLock) {
            if (category.isGroup()) {
                String groupID = category.getGroupID(cursor, cursroLock);
                return isSelected(category, groupID, null);
            } else {
                long mediaID = CursorUtils.getMediaID(category, cursor);
                if (category.isGroupChild()) {
                    String groupID = category.getGroupID(cursor, cursroLock);
                    return isSelected(category, groupID, String.valueOf(mediaID));
                } else {
                    return isSelected(category, (String) null, String.valueOf(mediaID));
                }
            }
        }

    }

    /**
     * Groups count as selected only when fully selected by GroupSelectInfo.isSelected; group
     * children count when their audio ID is in the group's child table; plain content counts when
     * an entry exists under its audio ID, and such an entry is always selected.
     */
    public boolean isSelected(CategoryType category, String groupID, String audioID) {
        mSyncLock.readLock().lock();
        try {
            if (category.isGroup()) {
                SelectInfo parentInfo = getGroupSelectionTable(category).get(groupID);
                if (parentInfo == null) {
                    return false;
                }
                return parentInfo.isSelected();
            } else if (category.isGroupChild()) {
                GroupSelectInfo groupInfo = (GroupSelectInfo) getGroupSelectionTable(category).get(
                        groupID);
                if (groupInfo == null) {
                    return false;
                } else {
                    return groupInfo.mChildTable.containsKey(audioID);
                }
            } else {
                SelectInfo parentInfo = getGroupSelectionTable(category).get(audioID);
                if (parentInfo == null) {
                    return false;
                } else {
                    return parentInfo.isSelected();
                }
            }

        } finally {
            mSyncLock.readLock().unlock();
        }
    }

    /**
     * Reads the group ID from the current cursor row; true only for a stored group that is partly
     * selected.
     */
    public boolean isGroupSomeSelected(CategoryType category, Cursor cursor, Object cursroLock) {
        mSyncLock.readLock().lock();
        try {
            synchronized (cursroLock) {
                if (category.isGroup()) {
                    String groupID = category.getGroupID(cursor, cursroLock);
                    GroupSelectInfo groupSelectInfo = (GroupSelectInfo) getGroupSelectionTable(
                            category).get(groupID);

                    if (groupSelectInfo != null) {
                        return groupSelectInfo.isChildSomeSelected();
                    }
                }
            }

        } finally {
            mSyncLock.readLock().unlock();
        }

        return false;
    }

    /**
     * Returns the display ratio for the group at the current row, or 0 when the category is not a
     * group or the group is not stored.
     */
    public float getChildSelectedRatio(CategoryType category, Cursor cursor, Object cursroLock) {
        mSyncLock.readLock().lock();
        try {
            synchronized (cursroLock) {
                if (category.isGroup()) {
                    String groupID = category.getGroupID(cursor, cursroLock);
                    GroupSelectInfo groupSelectInfo = (GroupSelectInfo) getGroupSelectionTable(
                            category).get(groupID);

                    if (groupSelectInfo != null) {
                        return groupSelectInfo.getChildSelectRatio();
                    }
                }
            }
        } finally {
            mSyncLock.readLock().unlock();
        }

        return 0.0f;
    }

    /**
     * Returns the stored group for the current row, or null for non-group categories and unknown
     * groups.
     */
    public GroupSelectInfo getGroupSelectInfo(CategoryType category, Cursor cursor,
            Object cursroLock) {
        mSyncLock.readLock().lock();
        try {
            synchronized (cursroLock) {
                if (category.isGroup()) {
                    String groupID = category.getGroupID(cursor, cursroLock);
                    GroupSelectInfo groupSelectInfo = (GroupSelectInfo) getGroupSelectionTable(
                            category).get(groupID);
                    return groupSelectInfo;
                }
            }

        } finally {
            mSyncLock.readLock().unlock();
        }

        return null;
    }

    /***********************************************************
     *                  getSelectedChildList
     ***********************************************************/
    public Collection<SelectInfo> getSelectedGroupList(CategoryType category) {
        mSyncLock.readLock().lock();
        try {
            // Non-group categories return null; for groups the table is created on demand, so the
            // result is never null but may be empty.
            if (!category.isGroup()) {
                return null;
            }
            final ArrayListMap<String, SelectInfo> groupList = getGroupSelectionTable(category);
            return groupList.values();
        } finally {
            mSyncLock.readLock().unlock();
        }
    }

    /**
     * Passes null through so callers can tell a missing child table from an empty one.
     */
    public static Collection<ContentSelectInfo> getSelectedChildList(
            ArrayListMap<String, ContentSelectInfo> childTable) {
        if (childTable != null) {
            return childTable.values();
        } else {
            return null;
        }
    }

    /**
     * Looks up parentID in the category's table and returns a group's selected children, or a
     * one-element list for a plain content entry; null when nothing is stored under that ID.
     */
    public Collection<ContentSelectInfo> getSelectedChildList(CategoryType category,
            String parentID) {
        mSyncLock.readLock().lock();
        try {
            final SelectInfo parentInfo = getGroupSelectionTable(category).get(parentID);
            if (parentInfo == null) {
                return null;
            }
            if (parentInfo instanceof GroupSelectInfo) {
                GroupSelectInfo groupInfo = (GroupSelectInfo) parentInfo;
                return getSelectedChildList(groupInfo.mChildTable);
            }
            if (parentInfo instanceof ContentSelectInfo) {
                ArrayList<ContentSelectInfo> contentSelectInfo = new ArrayList<ContentSelectInfo>();
                ContentSelectInfo childInfo = (ContentSelectInfo) parentInfo;
                contentSelectInfo.add(childInfo);
                return contentSelectInfo;
            }
            return null;
        } finally {
            mSyncLock.readLock().unlock();
        }

    }

    /**
     * Flattens the category's entries into individual tracks, expanding groups into their children
     * and skipping repeated or non-positive audio IDs.
     */
    public Collection<SelectInfo> getSelectedAllChildList(CategoryType category) {
        mSyncLock.readLock().lock();
        try {
            final ArrayListMap<String, SelectInfo> parentTable = getGroupSelectionTable(category);
            final ArrayList<SelectInfo> contentsList = new ArrayList<SelectInfo>();
            makeContentSelectInfoList(parentTable.values(), new MakeSelectListTemplate() {
                @Override
                public void process(ContentSelectInfo contentSelectInfo) {
                    contentsList.add(contentSelectInfo);
                }
            });
            return contentsList;
        } finally {
            mSyncLock.readLock().unlock();
        }
    }

    /**
     * Returns a new list of the top-level entries, groups or single tracks, as stored, logging
     * each one.
     */
    public Collection<SelectInfo> getSelectedParentList(CategoryType category) {
        mSyncLock.readLock().lock();
        try {
            final ArrayListMap<String, SelectInfo> parentTable = getGroupSelectionTable(category);
            final ArrayList<SelectInfo> arrayList = new ArrayList<SelectInfo>();

            for (SelectInfo item : parentTable.values()) {
                if (item instanceof GroupSelectInfo) {
                    MLog.d("groupID : " + ((GroupSelectInfo) item).mGroupID);
                } else {
                    MLog.d("title : " + ((ContentSelectInfo) item).mCntInfo.szTitle);
                }
                arrayList.add(item);
            }

            return arrayList;
        } finally {
            mSyncLock.readLock().unlock();
        }
    }

    /***********************************************************
     *                  getCount
     ***********************************************************/
    public int getCheckState(CategoryType category, int parentTotalCount,
            ContentsSelectCountInfo contentsSelectCountInfo) {
        mSyncLock.readLock().lock();
        try {
            MLog.v("parentTotalCount:" + parentTotalCount + " contentsSelectCountInfo:"
                    + contentsSelectCountInfo);
            // A total of 0 or less gives NOTHING before anything else is checked. For a group list
            // of 3 rows, 3 fully selected parents with 20 of 20 contents gives ALL; 2 parents or
            // 15 of 20 gives SOME; 0 selected contents gives NONE.
            if (parentTotalCount <= 0) {
                return CHECK_STATE_NOTHING;
            } else if (category.isGroup()) {
                if (contentsSelectCountInfo.mParentSelectedCount == parentTotalCount && contentsSelectCountInfo.mAllContentsCount == contentsSelectCountInfo.mAllSelectedCount) {
                    return CHECK_STATE_ALL;
                } else if (contentsSelectCountInfo.mAllSelectedCount > 0) {
                    return CHECK_STATE_SOME;
                } else {
                    return CHECK_STATE_NONE;
                }
            } else { // is not group
                // Non-group lists compare the selected item count with the row count: 10 of 10 is
                // ALL, 4 of 10 is SOME.
                if (contentsSelectCountInfo.mAllSelectedCount == parentTotalCount) {
                    return CHECK_STATE_ALL;
                } else if (contentsSelectCountInfo.mAllSelectedCount > 0) {
                    return CHECK_STATE_SOME;
                } else {
                    return CHECK_STATE_NONE;
                }
            }
        } finally {
            mSyncLock.readLock().unlock();
        }

    }

    /**
     * Counts top-level entries that are fully selected; a single-track entry always counts.
     */
    public int getParentSelectedCount(CategoryType category) {
        mSyncLock.readLock().lock();
        try {
            int selected = 0;
            ArrayListMap<String, SelectInfo> parentList = getGroupSelectionTable(category);
            for (SelectInfo info : parentList.values()) {
                if (info.isSelected()) {
                    selected++;
                }
            }
            return selected;
        } finally {
            mSyncLock.readLock().unlock();
        }
    }

    /**
     * Sums over every entry: one group with 5 of 5 children plus one with 2 of 8 gives 13
     * contents, 7 selected and 1 fully selected parent. Groups with empty tables add 1 to each
     * sum.
     */
    public ContentsSelectCountInfo getAllCount(CategoryType category) {
        mSyncLock.readLock().lock();
        try {
            int allContentsCount = 0;
            int allSelectedCount = 0;
            int parentSelectedCount = 0;
            final ArrayListMap<String, SelectInfo> parentList = getGroupSelectionTable(category);
            if (parentList == null) {
                return new ContentsSelectCountInfo(0, 0, 0);
            }
            for (SelectInfo parentInfo : parentList.values()) {
                allContentsCount += parentInfo.getAllContentsCount();
                allSelectedCount += parentInfo.getSelectedContentsCount();
                if (parentInfo.isSelected()) {
                    parentSelectedCount++;
                }
            }
            return new ContentsSelectCountInfo(allContentsCount, allSelectedCount,
                    parentSelectedCount);
        } finally {
            mSyncLock.readLock().unlock();
        }
    }

    /**
     * Adds the raw child totals of group entries, without the floor of 1 that getAllContentsCount
     * applies, so a group still loading with a total of 0 adds nothing.
     */
    public int getAllChildCount(CategoryType category) {
        mSyncLock.readLock().lock();
        try {
            int size = 0;
            if (!category.isGroup()) {
                return size;
            }
            ArrayListMap<String, SelectInfo> parentList = getGroupSelectionTable(category);
            if (parentList == null) {
                return size;
            }
            for (SelectInfo parentInfo : parentList.values()) {
                if (parentInfo instanceof GroupSelectInfo) {
                    GroupSelectInfo groupInfo = (GroupSelectInfo) parentInfo;
                    size += groupInfo.getChildCount();
                }
            }
            return size;
        } finally {
            mSyncLock.readLock().unlock();
        }
    }

    /**
     * Counts selected tracks through each entry's selected count, so an empty group table still
     * adds 1.
     */
    public int getAllSelectedCount(CategoryType category) {
        mSyncLock.readLock().lock();
        try {
            int size = 0;
            ArrayListMap<String, SelectInfo> parentList = getGroupSelectionTable(category);
            if (parentList == null) {
                return size;
            }
            for (SelectInfo parentInfo : parentList.values()) {
                size += parentInfo.getSelectedContentsCount();
            }
            return size;
        } finally {
            mSyncLock.readLock().unlock();
        }
    }

    /***********************************************************
     *                  Clear
     ***********************************************************/
    public void clear() {
        MLog.e("Clear");

        // Child tables are emptied as well as the outer tables, so a GroupSelectInfo still held by
        // a caller also ends up with no children.
        mSyncLock.writeLock().lock();
        try {
            for (ArrayListMap<String, SelectInfo> categoryTable : mCategorySelectionTable.values()) {
                for (SelectInfo parentInfo : categoryTable.values()) {
                    if (parentInfo instanceof GroupSelectInfo) {
                        GroupSelectInfo groupInfo = (GroupSelectInfo) parentInfo;
                        groupInfo.mChildTable.clear();
                    }
                }
                categoryTable.clear();
            }
            mCategorySelectionTable.clear();
        } finally {
            mSyncLock.writeLock().unlock();
        }
    }

    /**
     * Clears one category's table; for group categories each group's child table is emptied first.
     */
    public void clear(CategoryType category) {
        MLog.d("Clear category:" + category);
        mSyncLock.writeLock().lock();
        try {
            final ArrayListMap<String, SelectInfo> categoryTable = getGroupSelectionTable(category);
            if (category.isGroup()) {
                for (SelectInfo parentInfo : categoryTable.values()) {
                    if (parentInfo instanceof GroupSelectInfo) {
                        GroupSelectInfo groupInfo = (GroupSelectInfo) parentInfo;
                        groupInfo.mChildTable.clear();
                    }
                }
            }
            getGroupSelectionTable(category).clear();
        } finally {
            mSyncLock.writeLock().unlock();
        }
    }

    /**
     * Empties the group's child table but leaves the group entry in place; non-group entries are
     * left untouched.
     */
    public void clear(CategoryType category, String groupID) {
        MLog.d("Clear category:" + category + " groupID:" + groupID);
        mSyncLock.writeLock().lock();
        try {
            final SelectInfo parentInfo = getGroupSelectionTable(category).get(groupID);
            if (parentInfo instanceof GroupSelectInfo) {
                GroupSelectInfo groupInfo = (GroupSelectInfo) parentInfo;
                groupInfo.mChildTable.clear();
            }
        } finally {
            mSyncLock.writeLock().unlock();
        }
    }

    /***********************************************************
     *                  Utility Method
     ***********************************************************/
    public synchronized static Collection<SelectInfo> makeSelectionList(Context context,
            CategoryType category, Cursor cursor, int start, int size, Object cursorLock) {
        // Builds a separate list of selections for a cursor range without touching any manager's
        // tables; being static synchronized, only one thread builds such a list at a time. Null is
        // returned for a null cursor, a start past the end, or an empty range after clamping.
        ArrayList<SelectInfo> selectedList = new ArrayList<SelectInfo>();
        
        if (cursorLock == null) {
            cursorLock = new Object();
        }
        synchronized (cursorLock) {
            if (cursor != null && start <= cursor.getCount()) {
                if (start + size > cursor.getCount()) {
                    size = (cursor.getCount() - start);
                }
                if (size <= 0) {
                    return null;
                } else {
                    if (Loggable) {
                        MLog.i("makeSelectParam start=" + start
                                + " size=" + size);
                    }
                    // Each group row queries its children inline, so the returned groups are
                    // complete but the call costs one query per row.
                    if (category.isGroup()) {
                        cursor.moveToPosition(start);
                        for (int i = start; cursor != null && i < start + size; i++) {
                            cursor.moveToPosition(i);
                            String groupID = category.getGroupID(cursor, cursorLock);
                            GroupSelectInfo groupInfo = new GroupSelectInfo(category, groupID, 0);
                            groupInfo.selectChildAll(context, null);
                            selectedList.add(groupInfo);
                        }
                    } else {
                        // built-in playlists use negative IDs as group ID
                        String groupID;
                        // Group children take their group ID from the first row of the range; the
                        // single-list categories use the same negative IDs that getChildCategory
                        // maps back to them, and the plain lists use an empty group ID. Any other
                        // category throws IllegalArgumentException.
                        if (category.isGroupChild()) {
                            cursor.moveToPosition(start);
                            groupID = category.getGroupID(cursor, cursorLock);
                        } else if (category.equals(CategoryType.CATEGORY_MOSTPLAYED)) {
                            groupID = String.valueOf(-5);
                        } else if (category.equals(CategoryType.CATEGORY_RECENTLY_ADDED)) {
                            groupID = String.valueOf(-4);
                        } else if (category.equals(CategoryType.CATEGORY_PODCAST)) {
                            groupID = String.valueOf(-3);
                        } else if (category.equals(CategoryType.CATEGORY_FAVORITES)) {
                            groupID = String.valueOf(-6);
                        } else if (category.equals(CategoryType.CATEGORY_UBOX)
                                || category.equals(CategoryType.CATEGORY_SONG)
                                || category.equals(CategoryType.CATEGORY_NOWPLAYING)
                                || category.equals(CategoryType.CATEGORY_SECRETBOX)) {
                            groupID = "";
                        } else {
                            throw new IllegalArgumentException("Illegal Category : "
                                    + category);
                        }
                        for (int i = start; cursor != null && i < start + size; i++) {
                            cursor.moveToPosition(i);
                            selectedList.add(new ContentSelectInfo(category, groupID, cursor));
                        }
                    }
                }
            } else {
                selectedList = null;
            }
        }
        return selectedList;
    }

    /**
     * Callback run once per distinct track by makeContentSelectInfoList.
     */
    public static interface MakeSelectListTemplate {
        public void process(ContentSelectInfo contentSelectInfo);
    }

    /**
     * Receives a string resource ID telling whether the selection held only DRM items or some
     * among others.
     */
    public interface CheckDrmListListener {
        public void onDrmExists(int resId);
    }
    
    /**
     * Turns the selection into MediaStore external audio content URIs, one per distinct positive
     * audio ID. With checkDrm, DRM items are counted and left out; the listener then gets the
     * only-DRM message when no URI remains and the contains-DRM message otherwise. Example: 3
     * tracks with 1 DRM item give 2 URIs and the contains-DRM message.
     */
    public static ArrayList<Uri> getSelectedUriLists(Collection<SelectInfo> selectList,
            final boolean checkDrm, final CheckDrmListListener listener) {
        final ArrayList<Uri> uris = new ArrayList<Uri>();
        final HashMap<Long, Boolean> dupCheckTable = new HashMap<Long, Boolean>();

        makeContentSelectInfoList(selectList, new MakeSelectListTemplate() {
            @Override
            public void process(ContentSelectInfo contentSelectInfo) {
                if (contentSelectInfo.mCntInfo.lAudioID > 0) {
                    if (checkDrm) {
                        if (MusicLibraryUtils.IsDrmContents(contentSelectInfo.mCntInfo.getData())) {
                            MLog.w("has DRM contents: " + contentSelectInfo.mCntInfo.getData());
                            ++mDrmContentsCount;
                        } else {
                            uris.add(ContentUris.withAppendedId(
                                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    contentSelectInfo.mCntInfo.lAudioID));
                        }
                    } else {
                        uris.add(ContentUris
                                .withAppendedId(
                                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        contentSelectInfo.mCntInfo.lAudioID));
                    }
                }
            }
        });

        if (listener != null
                && checkDrm
                && mDrmContentsCount > 0) {
            if (uris.size() == 0) {
                listener.onDrmExists(R.string.list_popup_share_only_drm);
            } else if (uris.size() > 0) {
                listener.onDrmExists(R.string.list_popup_share_contain_drm);
            }
        }
        // Resetting the shared counter keeps one call's DRM count from carrying into the next.
        mDrmContentsCount = 0;
        return uris;
    }

    /**
     * Same DRM filtering as getSelectedUriLists but returns the ContentSelectInfo entries
     * themselves, already deduplicated and limited to positive audio IDs by
     * makeContentSelectInfoList.
     */
    public static ArrayList<ContentSelectInfo> getSelectedDataLists(Collection<SelectInfo> selectList,
            final boolean checkDrm, final CheckDrmListListener listener) {
        final ArrayList<ContentSelectInfo> dataLists = new ArrayList<ContentSelectInfo>();

        makeContentSelectInfoList(selectList, new MakeSelectListTemplate() {
            @Override
            public void process(ContentSelectInfo contentSelectInfo) {
                if (checkDrm && MusicLibraryUtils.IsDrmContents(contentSelectInfo.mCntInfo.getData())) {
                    ++mDrmContentsCount;
                } else {
                    dataLists.add(contentSelectInfo);
                }
            }
        });

        if (listener != null && checkDrm && mDrmContentsCount > 0) {
            listener.onDrmExists(dataLists.size() == 0 ? R.string.list_popup_share_only_drm : R.string.list_popup_share_contain_drm);
        }
        mDrmContentsCount = 0;
        return dataLists;
    }

    /**
     * Walks top-level entries in order, expanding groups into their child tables, and calls the
     * template once per track whose item info is present and whose audio ID is positive and not
     * yet seen; a track selected both alone and inside a group is therefore reported once, at its
     * first occurrence.
     */
    public static void makeContentSelectInfoList(Collection<SelectInfo> selectList,
            MakeSelectListTemplate templete) {
        final HashMap<Long, Boolean> dupCheckTable = new HashMap<Long, Boolean>();

        for (SelectInfo parentInfo : selectList) {
            final ContentSelectInfo contentsInfo;
            if (parentInfo instanceof GroupSelectInfo) {
                GroupSelectInfo groupInfo = (GroupSelectInfo) parentInfo;
                final Collection<ContentSelectInfo> childContentsList = getSelectedChildList(groupInfo.mChildTable);
                for (ContentSelectInfo childContentsInfo : childContentsList) {
                    if (childContentsInfo.mCntInfo != null && childContentsInfo.mCntInfo.lAudioID > 0
                            && !dupCheckTable.containsKey(childContentsInfo.mCntInfo.lAudioID)) {
                        dupCheckTable.put(childContentsInfo.mCntInfo.lAudioID, true);
                        templete.process(childContentsInfo);
                    }
                }
            } else {
                contentsInfo = (ContentSelectInfo) parentInfo;
                if (contentsInfo.mCntInfo != null && contentsInfo.mCntInfo.lAudioID > 0 && !dupCheckTable.containsKey(contentsInfo.mCntInfo.lAudioID)) {
                    dupCheckTable.put(contentsInfo.mCntInfo.lAudioID, true);
                    templete.process(contentsInfo);
                }
            }
        }
    }

    /**
     * Collects the item info of each distinct track in the selection, in the order
     * makeContentSelectInfoList reports them.
     */
    public static ArrayList<MusicItemInfo> getSelectedTransferIDList(
            Collection<SelectInfo> selectList, final boolean checkDrm) {
        final HashMap<Long, Boolean> dupCheckTable = new HashMap<Long, Boolean>();
        final ArrayList<MusicItemInfo> itemList = new ArrayList<MusicItemInfo>();

        makeContentSelectInfoList(selectList, new MakeSelectListTemplate() {
            @Override
            public void process(ContentSelectInfo contentSelectInfo) {
                itemList.add(contentSelectInfo.mCntInfo);
            }
        });

        return itemList;
    }
}
