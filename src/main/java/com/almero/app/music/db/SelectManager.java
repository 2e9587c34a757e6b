/*
 * Keeps track of which music library rows a user has checked in a list, keyed per category, for a
 * normal list and a safe-box list, each with its own lazily created shared instance. The top-level
 * table maps a grouped category type to an insertion-ordered ArrayListMap of SelectInfo entries.
 * Group rows become GroupSelectInfo entries whose own child table holds one ContentSelectInfo per
 * selected song, while plain rows are stored directly as ContentSelectInfo. The select, remove and
 * query methods take an external cursor lock and move the caller's cursor, so callers must pass
 * the same lock object they use for that cursor. Collected selections are finally turned into item
 * lists or media URIs by the static export helpers at the end.
 */
package com.almero.app.music.db;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.almero.app.music.common.Global;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SelectManager {
    
	private static SelectManager mSelectionManager = null;
	private static SelectManager mSelectionManagerForSafeBox = null;
	public static final int SELECTION_TYPE_NORMAL = 0;
	public static final int SELECTION_TYPE_SAFEBOX = 1;
	
	
    public static final int CHECK_STATE_NONE = 0;
    public static final int CHECK_STATE_SOME = 1;
    public static final int CHECK_STATE_ALL = 2;
    public static final int CHECK_STATE_NOTHING = 3;

	/**
	 * Returns the instance for the given type, creating it on first use; any type other than the
	 * two constants yields null. A non-null context replaces the stored weak reference on every
	 * call, so the most recent caller's context is the one used by later select calls.
	 */
	public static SelectManager getInstance(Context context, int selection_type) {
	    MLog.w("Selection Manager GetInstance Type:" + selection_type);
		if (selection_type == SELECTION_TYPE_NORMAL) {
			if (mSelectionManager == null) {
				mSelectionManager = new SelectManager(context);
			}
			if (context != null) {
				mSelectionManager.setContext(context);
			}
			return mSelectionManager;
		}
		else if (selection_type == SELECTION_TYPE_SAFEBOX){
			if (mSelectionManagerForSafeBox == null) {
				mSelectionManagerForSafeBox = new SelectManager(context);
			}
			if (context != null) {
				mSelectionManagerForSafeBox.setContext(context);
			}
			return mSelectionManagerForSafeBox;
		}
		return null;
	}

	/**
	 * Held only weakly, so mContextRef.get() can return null once the context is gone; select
	 * passes that value straight into the group query.
	 */
	private void setContext(Context context) {
		mContextRef = new WeakReference<Context>(context);
	}

    /**
     * Pairs a Hashtable for key lookup with an ArrayList that keeps values in the order they were
     * first added or last replaced, so values() can return selections in the order the user picked
     * them.
     */
    public static class ArrayListMap<S, K> {

        /**
         * Static, so this single read-write lock guards every ArrayListMap instance of every type
         * parameter, including each group's child table.
         */
        static ReentrantReadWriteLock mSelectionLock = new ReentrantReadWriteLock();

        ArrayList<K> mArrayList = null;
        Hashtable<S, K> mHashMap = null;

        public ArrayListMap() {
            mArrayList = new ArrayList<K>();
            mHashMap = new Hashtable<S, K>();
        }

        /**
         * Replacing an existing key removes the old value from the list and appends the new one,
         * so it moves to the end: with A, B, C stored, put(A, A2) gives the order B, C, A2. Both
         * structures grow or change together, keeping their sizes equal.
         */
        public void put(S key, K value) {
            mSelectionLock.writeLock().lock();
            if (mHashMap.containsKey(key) == true) {
                K oldValue = mHashMap.put(key, value);
                mArrayList.remove(oldValue);
                mArrayList.add(value);
            }
            else {
                mHashMap.put(key, value);
                mArrayList.add(value);
            }
            mSelectionLock.writeLock().unlock();
        }

        public K get(S key) {
            mSelectionLock.readLock().lock();
            try {
                return mHashMap.get(key);
            }
            finally {
                mSelectionLock.readLock().unlock();
            }
        }

        /**
         * Only touches the list when the key existed; the list entry is removed by equality, which
         * drops the first element equal to the stored value.
         */
        public K remove(S key) {

            mSelectionLock.writeLock().lock();
            K ret = mHashMap.remove(key);
            if (ret != null) {
                mArrayList.remove(ret);
            }
            mSelectionLock.writeLock().unlock();
            return ret;
        }

        /**
         * Returns a shallow copy so callers can iterate while the selection changes; the copy
         * keeps the list order described for put. The size check runs first and throws if the map
         * and list have drifted apart.
         */
        public ArrayList<K> values() {
            mSelectionLock.writeLock().lock();
            try {
                checkSize();
                return (ArrayList<K>) mArrayList.clone();
            }
            finally {
                mSelectionLock.writeLock().unlock();
            }
        }

        /**
         * The count comes from the map, after checkSize confirms the list holds the same number of
         * entries.
         */
        public int size() {
            mSelectionLock.readLock().lock();
            try {
                checkSize();
                return mHashMap.size();
            }
            finally {
                mSelectionLock.readLock().unlock();
            }
        }

        public boolean containsKey(S key) {
            mSelectionLock.readLock().lock();
            try {
                return mHashMap.containsKey(key);
            }
            finally {
                mSelectionLock.readLock().unlock();
            }
        }

        public void clear() {
            mSelectionLock.writeLock().lock();
            try {
                mHashMap.clear();
                mArrayList.clear();
            }
            finally {
                mSelectionLock.writeLock().unlock();
            }
        }

        /**
         * Enforces the invariant that each key in the map has exactly one value in the list; a
         * mismatch ends the call with a RuntimeException rather than returning a wrong count or
         * list.
         */
        private void checkSize() {
            new Throwable().getStackTrace();
            if (mHashMap.size() != mArrayList.size()) {
                throw new RuntimeException("size is different");
            }
        }

    }

	/**
	 * Private, so instances only come from getInstance.
	 */
	private SelectManager(Context context) {
		mContextRef = new WeakReference<Context>(context);
	}

	// Selection table

	private ConcurrentHashMap<Integer, ArrayListMap<String, SelectInfo>> mCategorySelectionTable = new ConcurrentHashMap<Integer, ArrayListMap<String, SelectInfo>>();

	/**
	 * Looks up one group or item by its ID in the table for the category's parent type; returns
	 * null when that table was never created, without creating it.
	 */
	public SelectInfo getGroupSelectionTable(int category, String groupID) {

		int groupedCategory = LibraryCategoryInfo
				.getParentCategoryType(category);

		ArrayListMap<String, SelectInfo> tmp = mCategorySelectionTable
				.get(groupedCategory);

		if (tmp != null) {
			return tmp.get(groupID);
		}

		return null;

	}

	/**
	 * Unlike the lookup above, this creates and stores an empty table on first access, so callers
	 * never receive null; child categories share their parent's table because the key is the
	 * parent category type.
	 */
	public ArrayListMap<String, SelectInfo> getGroupSelectionTable(int category) {

		int groupedCategory = LibraryCategoryInfo
				.getParentCategoryType(category);

		ArrayListMap<String, SelectInfo> tmp = mCategorySelectionTable
				.get(groupedCategory);

		if (tmp == null) {
			tmp = new ArrayListMap<String, SelectInfo>();
			mCategorySelectionTable.put(groupedCategory, tmp);
		}

		return tmp;
	}

	// Context

	private WeakReference<Context> mContextRef = null;

	static final boolean Loggable = false;

	/**
	 * Adds one row at the cursor's current position to the table, keyed by the string form of its
	 * media ID, so selecting the same song twice replaces rather than duplicates it. Returns false
	 * and adds nothing when the edit mode is 1004 or 1012 and the row's _data path is DRM content;
	 * callers count only true results.
	 */
	private static boolean putContentsInfo(
			ArrayListMap<String, ContentSelectInfo> table, int category,
			int editMode, String groupID, Cursor cursor) {
		long mediaID = MusicDBInfo.getMediaID(category, cursor);

		if (LibraryCategoryInfo.isUplusBoxSongCategory(category)) {
			MusicDBInfo.getCursorString(cursor, "DownUrl");
		} else {
			String sPath = MusicDBInfo.getCursorString(cursor, "_data");

			if (editMode == 1004 || editMode == 1012) {
				if (MusicLibraryUtils.IsDrmContents(sPath)) {
					return false;
				}

			}
		}
        
		table.put(
				String.valueOf(mediaID),
				new ContentSelectInfo(category, groupID, cursor));
		return true;
	}

	/**
	 * Builds a fresh table of every child row of one group by querying the child list for that
	 * group ID, with DRM rows dropped in the edit modes that putContentsInfo checks. Throws for a
	 * non-group category; a null cursor yields an empty table. The cursor is closed here, so the
	 * table holds copied item data only.
	 */
	public static ArrayListMap<String, ContentSelectInfo> selectAllChild(
			Context context, LibraryCategoryInfo listInfo, String groupID) {

		if (listInfo.isGroupCategory() == false) {
			throw new RuntimeException(
					LibraryCategoryInfo.getCategoryString(listInfo
							.getCategoryType()) + " is not group category");
		}

		int childCategory = listInfo.getChildCategoryType();
		Cursor cursor = MusicDBManager.query(context, listInfo.child(groupID),
				true);

		ArrayListMap<String, ContentSelectInfo> table = new ArrayListMap<String, ContentSelectInfo>();

		for (int i = 0; cursor != null && i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			putContentsInfo(table, childCategory, listInfo.getEditMode(),
					groupID, cursor);
		}

		if (cursor != null) {
			cursor.close();
		}

		return table;
	}

	/**
	 * Selects rows start to start+size-1 of the cursor and returns how many songs were newly
	 * counted. The range is clamped to the cursor: with 10 rows, start 8 and size 5 become rows 8
	 * and 9; start 10 or beyond returns 0. Both this object's monitor and the caller's cursor lock
	 * are held throughout because the cursor is moved.
	 */
	public synchronized int select(LibraryCategoryInfo listInfo, Cursor cursor,
			int start, int size, Object cursorLock) {

		synchronized (cursorLock) {

			if (cursor == null) {
				return 0;
			}

			int count = cursor.getCount();

			if (start > count) {
				return 0;
			}

			if (start + size > count) {
				size = count - start;
			}

			if (size <= 0) {
				return 0;
			}

			int category = listInfo.getCategoryType();
			int parentCategory = category;

			int selectCount = 0;

			MLog.i("select category=" + listInfo.getCategoryString() + "start="
					+ start + " size=" + size);

			// For group rows, every child of each group is loaded and the group stored as fully
			// selected; the returned count adds each group's selected child count. A group the
			// edit mode refuses (getAllSelectedGroupSelectInfo returned null) is skipped.
			if (listInfo.isGroupCategory()) {
				for (int i = start; (cursor != null && i < (size + start)); i++) {
					cursor.moveToPosition(i);
					String groupID = LibraryCategoryInfo
							.getGroupIDFromCursor(category, cursor);

					GroupSelectInfo groupInfo = GroupSelectInfo
							.getAllSelectedGroupSelectInfo(
									mContextRef.get(), listInfo, groupID);

					if (groupInfo != null) {
						getGroupSelectionTable(category).put(groupID, groupInfo);
						selectCount += getGroupSelectionTable(category).get(groupID)
								.getSelectedContentsCount();
					}
				}
			} else {
				ArrayListMap<String, ?> contentsTable = null;
				boolean newGroupInfo = false;
				String groupID = null;

				// In a child list the group ID is read from the first row only, so the whole
				// cursor is treated as one group. The group entry is looked up under category but
				// created under parentCategory.
				if (listInfo.isChildCategory()) {
					parentCategory = listInfo.getParentCategoryType();
					cursor.moveToFirst();
					groupID = listInfo.getGroupIDFromChild(cursor);
					GroupSelectInfo groupInfo = (GroupSelectInfo) getGroupSelectionTable(
							category).get(groupID);

					if (groupInfo == null) {
						newGroupInfo = true;
						// The group's total excludes rows whose seperator_type column is -100 when
						// the artist separator adapter is active on the artist-song list, so a
						// list of 12 rows with 2 such rows records a total of 10 and can later
						// count as fully selected.
						int seperatorCount =0;
						
						if(Global.isArtistSeperatorAdapter() && category == LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST_SONG){
							for(int i=0;i<cursor.getCount();i++){
								cursor.moveToPosition(i);
								if(MusicDBInfo.getCursorInt(cursor, "seperator_type")==-100){
									seperatorCount++;
								}
							}
						}
						
						groupInfo = new GroupSelectInfo(parentCategory,
								groupID, cursor.getCount()-seperatorCount);
						getGroupSelectionTable(parentCategory).put(groupID,
								groupInfo);
					}

					// Songs of a child list go into the group's child table; songs of a flat list
					// go straight into the category table.
					contentsTable = groupInfo.mChildTable;
				}
				else {
					contentsTable = getGroupSelectionTable(category);
				}

				for (int i = start; (cursor != null && i < (size + start)); i++) {
					cursor.moveToPosition(i);
					if (putContentsInfo((ArrayListMap) contentsTable, category,
							listInfo.getEditMode(), groupID, cursor)) {
						selectCount++;
					}
				}

				// A group created by this call that ended up with no selectable song is dropped
				// again in share and DLNA select-play modes, so an empty group is never left
				// checked there.
				if (newGroupInfo == true && selectCount == 0
						&& (listInfo.isEditMode(LibraryCategoryInfo.MUSICLIB_EDITMODE_SHARE) || listInfo
								.isEditMode(LibraryCategoryInfo.MUSICLIB_EDITMODE_DLNA_SELECT_PLAY))) {
					getGroupSelectionTable(parentCategory).remove(groupID);
				}
			}

			return selectCount;

		}
	}

	/**
	 * Mirrors isSelected: decides from the category whether the cursor row is a group, a child
	 * song or a flat song, and removes the matching entry. The cursor must already be on the row
	 * to remove.
	 */
	public synchronized void remove(int category, Cursor cursor,
			Object cursroLock) {
		synchronized (cursroLock) {
			if (LibraryCategoryInfo.isGroupCategory(category)) {
				String groupID = LibraryCategoryInfo.getGroupIDFromCursor(
						category, cursor);
				remove(category, groupID);
			} else {
				long mediaID = MusicDBInfo.getMediaID(category, cursor);
				if (LibraryCategoryInfo.isChildCategory(category)) {
					String groupID = LibraryCategoryInfo.getGroupIDFromChild(
							category, cursor);
					remove(category, groupID, String.valueOf(mediaID));
				} else {
					remove(category, String.valueOf(mediaID));
				}
			}
		}
	}

	/**
	 * Drops a whole group, or a flat song whose key is its media ID string, together with any
	 * children it holds.
	 */
	public synchronized void remove(int category, String parentID) {
		getGroupSelectionTable(category).remove(parentID);
	}

	/**
	 * Removing the last selected child also removes the group entry, so a group never lingers with
	 * an empty child table after unselection.
	 */
	public synchronized void remove(int category, String groupID, String audioID) {
		GroupSelectInfo groupInfo = (GroupSelectInfo) getGroupSelectionTable(
				category).get(groupID);

		if (groupInfo != null && groupInfo.mChildTable != null) {
			groupInfo.mChildTable.remove(audioID);

			if (groupInfo.mChildTable.size() == 0) {
				getGroupSelectionTable(category).remove(groupID);
			}
		}
	}

    // checkbox state
    public synchronized boolean isChecked(SelectManager selectionManager, int category, Cursor cursor, Object cursroLock) {
        // Asks the given manager rather than this one, so the result depends only on the
        // selectionManager argument.
        boolean isChecked =  selectionManager.isSelected(category, cursor, cursroLock);
        return isChecked;
    }

    /**
     * Moves the cursor to position under the cursor lock before reading the row.
     */
    public synchronized boolean isSelected(int category, Cursor cursor,
            int position, Object cursroLock) {
        synchronized (cursroLock) {
            cursor.moveToPosition(position);
            return isSelected(category, cursor, cursroLock);
        }
    }

    /**
     * Reads the row at the cursor's current position: groups are looked up by group ID, child
     * songs by group ID and media ID, flat songs by media ID alone.
     */
    public synchronized boolean isSelected(int category, Cursor cursor, Object cursroLock) {
        synchronized (cursroLock) {
            boolean selected = false;
            if (LibraryCategoryInfo.isGroupCategory(category)) {
                String groupID = LibraryCategoryInfo.getGroupIDFromCursor(
                        category, cursor);
                selected = isSelected(category, groupID );
            }
            else {
                long mediaID = MusicDBInfo.getMediaID(category, cursor);
                if (LibraryCategoryInfo.isChildCategory(category)) {
                    String groupID = LibraryCategoryInfo.getGroupIDFromChild(
                            category, cursor);
                    selected = isSelected(category, groupID, String.valueOf(mediaID));
                }
                else {
                    selected = isSelected(category, String.valueOf(mediaID));
                }
            }
            return selected;
        }
    }

	/**
	 * A missing entry means not selected; a group entry counts only when every one of its children
	 * is selected, as GroupSelectInfo.isSelected defines.
	 */
	public synchronized boolean isSelected(int category, String parentID) {
		SelectInfo parentInfo = getGroupSelectionTable(category).get(parentID);
		return parentInfo == null ? false : parentInfo.isSelected();
	}

	/**
	 * Looks the song up inside its group's child table; when the group is absent the song counts
	 * as unselected.
	 */
	public synchronized boolean isSelected(int category, String groupID,
			String audioID) {
		GroupSelectInfo groupInfo = (GroupSelectInfo) getGroupSelectionTable(
				category).get(groupID);
		return groupInfo == null ? false : groupInfo.mChildTable
				.containsKey(String.valueOf(audioID));
	}

	/**
	 * True only for a group row whose group entry exists and is partly selected; flat and child
	 * categories always give false.
	 */
	public synchronized boolean isGroupSomeSelected(int category,
			Cursor cursor, Object cursroLock) {
		synchronized (cursroLock) {

			if (LibraryCategoryInfo.isGroupCategory(category)) {

				String groupID = LibraryCategoryInfo.getGroupIDFromCursor(
						category, cursor);
				GroupSelectInfo groupSelectInfo = (GroupSelectInfo) getGroupSelectionTable(
						category).get(groupID);

				if (groupSelectInfo != null) {

					return groupSelectInfo.isChildSomeSelected();
				}
			}

			return false;
		}
	}

	/**
	 * Returns the group's bucketed fill ratio for drawing a partial check mark, or 0 when the row
	 * is not a group or the group has no entry.
	 */
	public synchronized float getChildSelectedRatio(int category, Cursor cursor, Object cursroLock) {
		synchronized (cursroLock) {
			
			if (LibraryCategoryInfo.isGroupCategory(category)) {
				String groupID = LibraryCategoryInfo.getGroupIDFromCursor(category, cursor);
				GroupSelectInfo groupSelectInfo = (GroupSelectInfo) getGroupSelectionTable(category).get(groupID);
				if (groupSelectInfo != null) {
					return groupSelectInfo.getChildSelectRatio();
				}
			}
			
			return 0;
		}
	}

	public synchronized GroupSelectInfo getGroupSelectInfo(int category, Cursor cursor, Object cursroLock) {
		synchronized (cursroLock) {
			if (LibraryCategoryInfo.isGroupCategory(category)) {
				String groupID = LibraryCategoryInfo.getGroupIDFromCursor(category, cursor);
				return (GroupSelectInfo) getGroupSelectionTable(category).get(groupID);
			}
			
			return null;
		}
	}

	/**
	 * Returns a copy of the category's entries in selection order, or null when the category is
	 * not a group category.
	 */
	public synchronized Collection<SelectInfo> getSelectedGroupList(int category) {

		ArrayList<SelectInfo> list = null;

		if (LibraryCategoryInfo.isGroupCategory(category)) {
			ArrayListMap<String, SelectInfo> groupList = getGroupSelectionTable(category);
			list = groupList.values();
		}

		return list;
	}

	/**
	 * Static helper that returns an ordered copy of a child table, or null for a null table.
	 */
	public static synchronized Collection<ContentSelectInfo> getSelectedChildList(ArrayListMap<String, ContentSelectInfo> childTable) {
	    return childTable != null ? childTable.values() : null;
    }

    /**
     * A group entry yields its selected children, a flat entry yields a one-item list of itself,
     * and a missing ID yields null.
     */
    public synchronized Collection<ContentSelectInfo> getSelectedChildList(int category, String parentID) {
        
        
		SelectInfo parentInfo = getGroupSelectionTable(category).get(parentID);

		if (parentInfo!=null) {
		    if (parentInfo instanceof GroupSelectInfo) {
		        GroupSelectInfo groupInfo = (GroupSelectInfo)parentInfo;
		        return getSelectedChildList(groupInfo.mChildTable);
		    }
		    else if (parentInfo instanceof ContentSelectInfo) {
		        ArrayList<ContentSelectInfo> list = new ArrayList<ContentSelectInfo>();
		        ContentSelectInfo childInfo = (ContentSelectInfo)parentInfo;
		        list.add(childInfo);
		        return list;
		    }
		}
		return null;
    }
	// 체크된 하위 아이템만 선택된 항목으로 세팅
	public synchronized Collection<SelectInfo> getSelectedAllChildList(int category) {

		ArrayListMap<String, SelectInfo> parentTable = getGroupSelectionTable(category);
		ArrayList<SelectInfo> contentsList = new ArrayList<SelectInfo>(); 
		
		// Flattens the category: each group contributes its selected children in order and each
		// flat song contributes itself, so the result holds songs only.
		for(SelectInfo parentInfo : parentTable.values()){
			if (parentInfo!=null) {
				if (parentInfo instanceof GroupSelectInfo) {
					GroupSelectInfo groupInfo = (GroupSelectInfo)parentInfo;
					Collection<ContentSelectInfo> childContents = getSelectedChildList(groupInfo.mChildTable);
					if(childContents!=null && childContents.size()>0){
						contentsList.addAll(childContents);
					}
				}
				else if (parentInfo instanceof ContentSelectInfo) {
					ContentSelectInfo childInfo = (ContentSelectInfo)parentInfo;
					contentsList.add(childInfo); 
				}
			}
		}
		
		return contentsList;
			
	}
	
	public synchronized Collection<SelectInfo> getSelectedParentList(int category) {
        
		ArrayListMap<String, SelectInfo> parentTable = getGroupSelectionTable(category);
        ArrayList<SelectInfo> arrayList = new ArrayList<SelectInfo> ();
        // Any entry that is not a GroupSelectInfo is cast to ContentSelectInfo for logging, so the
        // table must hold only these two kinds.
        for (SelectInfo item : parentTable.values()) {
            
            if (item instanceof GroupSelectInfo) {
            	MLog.d("groupID : " + ((GroupSelectInfo)item).groupID);
            } else {
            	MLog.d("title : " + ((ContentSelectInfo)item).mCntInfo.szTitle);
            }
            arrayList.add(item);
        }
        return arrayList;
    }

	/**
	 * Maps counts to a header checkbox state; parentTotalCount is the number of rows shown in the
	 * list. Zero rows gives CHECK_STATE_NOTHING.
	 */
	public synchronized int getCheckState(int category, int parentTotalCount) {
		int allSelectedCount = getAllSelectedCount(category);
		MLog.v("parentTotalCount:" + parentTotalCount + "allSelectedCount:" + allSelectedCount);

		if (parentTotalCount == 0) {
			return CHECK_STATE_NOTHING;
		}
		
		// For groups, all must be selected and the summed child totals must equal the summed
		// selected children: three fully selected groups of 4, 5 and 6 songs give 15 and 15 and so
		// CHECK_STATE_ALL. Any selected song otherwise gives CHECK_STATE_SOME.
		if (LibraryCategoryInfo.isGroupCategory(category)) {
			int parentSelectedCount = getParentSelectedCount(category);
			int allGroupCount = getAllContentsCount(category);

			MLog.v("parentSelectedCount:" + parentSelectedCount + "allGroupCount:" + allGroupCount);

			if (parentSelectedCount == parentTotalCount && allGroupCount == allSelectedCount) {
				return CHECK_STATE_ALL;
			} else if (allSelectedCount > 0) {
				return CHECK_STATE_SOME;
			}
		} else {
			// For flat lists each entry counts as 1, so 20 of 20 rows selected gives
			// CHECK_STATE_ALL and 5 of 20 gives CHECK_STATE_SOME.
			if (allSelectedCount == parentTotalCount) {
				return CHECK_STATE_ALL;
			} else if (allSelectedCount > 0) {
				return CHECK_STATE_SOME;
			}
		}

		return CHECK_STATE_NONE;
	}

	/**
	 * Counts entries whose own isSelected holds, which for a group means fully selected.
	 */
	public synchronized int getParentSelectedCount(int category) {
		int parentSelectedCount = 0;
		ArrayListMap<String, SelectInfo> parentList = getGroupSelectionTable(category);

		for (SelectInfo info : parentList.values()) {
			if (info.isSelected()) {
				parentSelectedCount++;
			}
		}

		return parentSelectedCount;

	}

	/**
	 * Sums each entry's total, where a flat song counts 1 and a group counts its recorded child
	 * total, or 1 when that total is 0. The null check never triggers since the table is created
	 * on demand.
	 */
	public synchronized int getAllContentsCount(int category) {
		ArrayListMap<String, SelectInfo> parentList = getGroupSelectionTable(category);

		int allContentCount = 0;

		if (parentList != null) {
			for (SelectInfo parentInfo : parentList.values()) {
				allContentCount += parentInfo.getAllContentsCount();
			}

			return allContentCount;
		}

		return 0;

	}

	/**
	 * Sums each entry's selected count; a group with an empty child table still contributes 1
	 * through getSelectedContentsCount.
	 */
	public synchronized int getAllSelectedCount(int category) {
		ArrayListMap<String, SelectInfo> parentList = getGroupSelectionTable(category);

		int allSelectedCount = 0;

		if (parentList != null) {
			for (SelectInfo parentInfo : parentList.values()) {
				allSelectedCount += parentInfo.getSelectedContentsCount();
			}

			return allSelectedCount;
		}

		return 0;

	}
	
    /**
     * Selects every row of the cursor by passing its full count as the size.
     */
    public synchronized int selectall(LibraryCategoryInfo listInfo, Cursor cursor, Object cursorLock) {
        int count = cursor.getCount();
        return select(listInfo, cursor, 0, count, cursorLock);
    }

	public synchronized int select(LibraryCategoryInfo listInfo, Cursor cursor, int iPosition, Object cursorLock) {
	    return select(listInfo, cursor, iPosition, 1, cursorLock);
    }
    
    /**
     * Positions the cursor on the row before removing, under the same cursor lock the remove path
     * takes.
     */
    public synchronized void unselect(int category, Cursor cursor, int iPosition, Object cursorLock) {

        synchronized (cursorLock) {
            
            cursor.moveToPosition(iPosition);
            remove(category, cursor, cursorLock);
        }
    }
    
	/**
	 * Empties each group's child table before its category table and then drops every category
	 * table; later calls recreate empty tables on demand.
	 */
	public synchronized void clear() {

		// init ListGroup

	    for (ArrayListMap<String, SelectInfo> categoryTable : mCategorySelectionTable.values()) {

	        for (SelectInfo parentInfo : categoryTable.values()) {
				if (parentInfo instanceof GroupSelectInfo) {
				    GroupSelectInfo groupInfo = (GroupSelectInfo)parentInfo; 
					groupInfo.mChildTable.clear();
				}
			}
            categoryTable.clear();
	    }
			
		mCategorySelectionTable.clear();
	}

	/**
	 * Clears one category; group children are emptied first so GroupSelectInfo objects held
	 * elsewhere also show no children.
	 */
	public synchronized void clear(int category) {
		ArrayListMap<String, SelectInfo> categoryTable = getGroupSelectionTable(category);

		if (LibraryCategoryInfo.isGroupCategory(category)) {
			for (SelectInfo parentInfo : categoryTable.values()) {
				if (parentInfo instanceof GroupSelectInfo) {
					GroupSelectInfo groupInfo = (GroupSelectInfo) parentInfo;
					groupInfo.mChildTable.clear();
				}
			}
		}

		getGroupSelectionTable(category).clear();
	}

	/**
	 * Empties only the group's children and keeps the group entry, which then reports one selected
	 * item through getSelectedContentsCount.
	 */
	public synchronized void clear(int category, String groupID) {
		SelectInfo parentInfo = getGroupSelectionTable(category).get(groupID);
		if (parentInfo instanceof GroupSelectInfo) {
			GroupSelectInfo groupInfo = (GroupSelectInfo) parentInfo;
			groupInfo.mChildTable.clear();
		}
	}

	// Make selection list

	public synchronized static Collection<SelectInfo> makeSelectionList(
			Context context, LibraryCategoryInfo listInfo, Cursor cursor,
			int start, int size, Object cursorLock) {
		
		ArrayList<SelectInfo> selectedList = new ArrayList<SelectInfo>();

		if (cursorLock == null) {
			cursorLock = new Object();
		}

		synchronized (cursorLock) {
			if (cursor == null) {
				return selectedList;
			}

			int count = cursor.getCount();

			if (start > count) {
				return null;
			}

			if (start + size > count) {
				size = count - start;
			}

			if (size <= 0) {
				return null;
			}

			MLog.i("makeSelectParam start=" + start + " size=" + size);

			// Each group row becomes a fully selected group entry, or is skipped when the edit
			// mode refuses it.
			if (listInfo.isGroupCategory()) {
				for (int i = start; (cursor != null && i < (size + start)); i++) {
					cursor.moveToPosition(i);
					String groupID = listInfo.getGroupIDFromCursor(cursor);

					GroupSelectInfo groupInfo = GroupSelectInfo
							.getAllSelectedGroupSelectInfo(context, listInfo, groupID);

					if (groupInfo != null) {
						selectedList.add(groupInfo);
					}
				}
			} else {
				String groupID = null;
				// A child list takes its group ID from row start; the three playlist categories
				// get the fixed IDs -5, -3 and -4; other flat lists keep a null group ID.
				if (listInfo.isChildCategory()) {
					cursor.moveToPosition(start);
					groupID = listInfo.getGroupIDFromChild(cursor);
				} else if (listInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED)) {
					groupID = String.valueOf(-5);
				} else if (listInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_PODCASTS)) {
					groupID = String.valueOf(-3);
				} else if (listInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED)) {
					groupID = String.valueOf(-4);
				}

				// Unlike select, every row in range is added here, with no DRM check.
				for (int i = start; (cursor != null && i < (size + start)); i++) {

					cursor.moveToPosition(i);

					selectedList.add(new ContentSelectInfo(listInfo
							.getCategoryType(), groupID, cursor));

				}
			}

			return selectedList;
		}
	}

	// for getting Contents Info List
	
	public ArrayList<MusicItemInfo> getSelectedContentsInfoList(
			Collection<SelectInfo> selectList, boolean checkDrm) {
		ArrayList<MusicItemInfo> cntsInfoList = new ArrayList<MusicItemInfo>();

		for (SelectInfo parentInfo : selectList) {
			if (parentInfo instanceof GroupSelectInfo) {
				GroupSelectInfo groupInfo = (GroupSelectInfo) parentInfo;
				Collection<ContentSelectInfo> childContentsList = getSelectedChildList(groupInfo.mChildTable);

				for (ContentSelectInfo childContentsInfo : childContentsList) {
					if (childContentsInfo.mCntInfo != null
							&& (!checkDrm || !(MusicLibraryUtils
									.IsDrmContents(childContentsInfo.mCntInfo.szData)))
							&& childContentsInfo.mCntInfo.nAudioID > 0) {
						cntsInfoList.add((MusicItemInfo) childContentsInfo.mCntInfo);
					}
				}
			} else {
				ContentSelectInfo contentsInfo = (ContentSelectInfo) parentInfo;

				if (contentsInfo.mCntInfo != null
						&& (!checkDrm || !(MusicLibraryUtils
								.IsDrmContents( contentsInfo.mCntInfo.szData)))
						&& contentsInfo.mCntInfo.nAudioID > 0) {
					cntsInfoList.add(contentsInfo.mCntInfo);
				}
			}
		}
		return cntsInfoList;
	}

	/**
	 * Applies the same filter as the method above and builds a content URI for each item by
	 * appending its audio ID to the external audio media URI.
	 */
	public static ArrayList<Uri> getSelectedUriLists(
			Collection<SelectInfo> selectList, boolean checkDrm) {
		ArrayList<Uri> uris = new ArrayList<Uri>();

		for (SelectInfo parentInfo : selectList) {
			if (parentInfo instanceof GroupSelectInfo) {
				GroupSelectInfo groupInfo = (GroupSelectInfo) parentInfo;
				Collection<ContentSelectInfo> childContentsList = getSelectedChildList(groupInfo.mChildTable);

				for (ContentSelectInfo childContentsInfo : childContentsList) {
					if (childContentsInfo.mCntInfo != null
							&& (!checkDrm || !(MusicLibraryUtils
									.IsDrmContents( childContentsInfo.mCntInfo.szData)))
							&& childContentsInfo.mCntInfo.nAudioID > 0) {
						uris.add(ContentUris.withAppendedId(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								childContentsInfo.mCntInfo.nAudioID));
					}
				}
			} else {
				ContentSelectInfo contentsInfo = (ContentSelectInfo) parentInfo;

				if (contentsInfo.mCntInfo != null
						&& (!checkDrm || !(MusicLibraryUtils
								.IsDrmContents(contentsInfo.mCntInfo.szData)))
						&& contentsInfo.mCntInfo.nAudioID > 0) {
					uris.add(ContentUris.withAppendedId(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							contentsInfo.mCntInfo.nAudioID));
				}
			}
		}

		return uris;
	}

	/**
	 * Collects item data with only the null and positive audio ID filters; the DRM check is not
	 * applied here.
	 */
	public static ArrayList<MusicItemInfo> getSelectedTransferIDList(
			Collection<SelectInfo> selectList, boolean checkDrm) {
		ArrayList<MusicItemInfo> uris = new ArrayList<MusicItemInfo>();

		for (SelectInfo parentInfo : selectList) {
			if (parentInfo instanceof GroupSelectInfo) {
				GroupSelectInfo groupInfo = (GroupSelectInfo) parentInfo;
				Collection<ContentSelectInfo> childContentsList = getSelectedChildList(groupInfo.mChildTable);

				for (ContentSelectInfo childContentsInfo : childContentsList) {
					if (childContentsInfo.mCntInfo != null
							&& childContentsInfo.mCntInfo.nAudioID > 0) {
						uris.add(childContentsInfo.mCntInfo);
					}
				}
			} else {
				ContentSelectInfo contentsInfo = (ContentSelectInfo) parentInfo;

				if (contentsInfo.mCntInfo != null
						&& contentsInfo.mCntInfo.nAudioID > 0) {
					uris.add(contentsInfo.mCntInfo);
				}
			}
		}

		return uris;
	}

	/**
	 * Common base for a selected song and a selected group, giving each a selected state and a
	 * selected and total item count so the manager can sum them without knowing the kind.
	 */
	public static abstract class SelectInfo {

		public abstract Collection<ContentSelectInfo> getContentsValues();

		public abstract boolean isSelected();

		public abstract int getSelectedContentsCount();

		public abstract int getAllContentsCount();
		
		public int category = 0;
		
		public SelectInfo(int category){
			this.category = category;
		}
	}

	/**
	 * One selected song; selected and total counts are both always 1 and isSelected is always
	 * true, since its presence in a table is the selection.
	 */
	public static class ContentSelectInfo extends SelectInfo {
		public long audioID = 0;
		public MusicItemInfo mCntInfo = null;
		private String groupID = "";


		/**
		 * Stores a clone of the given item so later changes to the caller's object do not reach
		 * the selection.
		 */
		public ContentSelectInfo(int category, String groupID, MusicItemInfo cntInfo) {
			super(category);
			mCntInfo = cntInfo.clone();
			audioID = cntInfo.nAudioID;
			this.groupID = groupID;
		}

		/**
		 * Reads the item from the cursor's current row, so the cursor must be positioned first.
		 */
		public ContentSelectInfo(int category, String groupID, Cursor cursor) {
			 super(category);
			mCntInfo = new MusicItemInfo(cursor, MusicItemInfo.chooseCntsType(category));
			audioID = mCntInfo.nAudioID;
			this.groupID = groupID;
		}
		
		/**
		 * Never returns null, because flat lists store a null group ID.
		 */
		public String getGroupID() {
			return groupID == null ? "" : groupID;
		}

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
		public ContentSelectInfo clone() {
			ContentSelectInfo cloned = new ContentSelectInfo(category, groupID, mCntInfo);
			return cloned;
		}

		@Override
		public String toString() {
			return "audioID:" + audioID + " | title: cntInfo:" + mCntInfo;
		}
		
		@Override
		public Collection<ContentSelectInfo> getContentsValues() {
		    ArrayList<ContentSelectInfo> tmp = new ArrayList<ContentSelectInfo>();
		    tmp.add(this);
		    return tmp;
		}

	}

	/**
	 * A selected group with an ordered table of its selected children and the number of children
	 * the group holds in total.
	 */
	public static class GroupSelectInfo extends SelectInfo {
		public ArrayListMap<String, ContentSelectInfo> mChildTable = null;
		public String groupID;
		public int mChildTotalSize; // child의 전체 아이템
		
		public GroupSelectInfo(int category, String groupID, int childTotalSize) {
			super(category);
			this.groupID = groupID;
			this.mChildTable = new ArrayListMap<String, ContentSelectInfo>();
			this.mChildTotalSize = childTotalSize;
		}
		
		/**
		 * Treats the given table as the full group, so the total equals its current size and the
		 * group starts fully selected.
		 */
		public GroupSelectInfo(int category, String groupID, ArrayListMap<String, ContentSelectInfo> childTable) {
			super(category);
			this.groupID = groupID;
			this.mChildTable = childTable;
			this.mChildTotalSize = childTable.size(); 
		}

		/**
		 * Loads every child of the group as selected. In share, safe-box move, safe-box import and
		 * DLNA select-play modes an empty result returns null so the group is not checked; a
		 * non-empty result falls through to the default branch, as every other mode does.
		 */
		public static GroupSelectInfo getAllSelectedGroupSelectInfo(
				Context context, LibraryCategoryInfo listInfo, String groupID) {

			if (listInfo.isGroupCategory() == false) {
				throw new RuntimeException(
						LibraryCategoryInfo.getCategoryString(listInfo
								.getCategoryType())
								+ " is not group category");
			}

			ArrayListMap<String, ContentSelectInfo> childTable = selectAllChild(
					context, listInfo, groupID);
			
            MLog.w("listInfo:"+listInfo + " childTable:" + childTable.size());

			GroupSelectInfo info = null;
			
            switch (listInfo.getEditMode()) {
	            case LibraryCategoryInfo.MUSICLIB_EDITMODE_SHARE:
	            case LibraryCategoryInfo.MUSICLIB_EDITMODE_MOVE_TO_SAFEBOX:
	            case LibraryCategoryInfo.MUSICLIB_EDITMODE_SAFEBOX_IMPORT:
	            case LibraryCategoryInfo.MUSICLIB_EDITMODE_DLNA_SELECT_PLAY:
	               if (childTable.size() == 0) {
	                   MLog.e("Safebox or Share EditMode don't check group !! ");
	                   info = null;
	                   break;
	               }
	             default:
	                 info = new GroupSelectInfo(listInfo.getCategoryType(), groupID, childTable.size());
	                 info.mChildTable = childTable;
	                 MLog.i("getAllSelectedGroupSelectInfo groupID:" + groupID + " add childTable(childTable Count:" + info.mChildTotalSize + ")" );
	                 break;
            }
			
			return info;
		}

		/**
		 * Fully selected only when the selected count is positive and equals the total: with a
		 * total of 5 and 5 children stored it is true, with 3 stored it is false.
		 */
		@Override
		public boolean isSelected() {
			int selectCount = getSelectedContentsCount();
			return ((selectCount > 0) && (selectCount == getAllContentsCount()));
		}

		@Override
		public int getSelectedContentsCount() {
		    // An empty child table counts as 1 selected, so a group whose total is 0 reads as 1 of
		    // 1 and therefore as selected.
		    return (mChildTable == null ? 0 : (mChildTable.size() == 0 ? 1 : mChildTable.size()));
		}

		@Override
		public int getAllContentsCount() {
		    // A total of 0 is reported as 1 to match the count above and keep the totals in
		    // getCheckState comparable.
		    return mChildTotalSize == 0 ? 1 : mChildTotalSize;
		}

		public boolean isChildAllSelected() {
			return mChildTable.size() > 0 && mChildTable.size() == mChildTotalSize;
		}

		/**
		 * A group with a positive total that is not fully selected counts as partly selected, even
		 * when its child table is empty.
		 */
		public boolean isChildSomeSelected() {
			return mChildTotalSize > 0 && !isSelected();
		}

		/**
		 * Buckets the selected share into five display levels: 3 of 10 gives 0.3 and returns 0.3f,
		 * 6 of 10 gives 0.6f, 9 of 10 gives 0.8f. A fully selected group is not partly selected
		 * and gets 0.
		 */
		public float getChildSelectRatio() {
			if (isChildSomeSelected()) {
				if (mChildTotalSize > 0) {
					float ratio = ((float)getSelectedContentsCount() / mChildTotalSize);
					if (ratio >= 0.0 && ratio <=0.15) {
						return 0.2f;
					} else if (ratio > 0.15 && ratio <=0.3) {
						return 0.3f;
					} else if (ratio > 0.3 && ratio <=0.5) {
						return 0.5f;
					} else if (ratio > 0.5 && ratio <= 0.7) {
						return 0.6f;
					} else if (ratio > 0.7 && ratio <=0.99) {
						return 0.8f;
					} else {
						return 1.0f;
					}
				}
			}

			return 0;
		}
		
		@Override
		public Collection<ContentSelectInfo> getContentsValues() {
		    return mChildTable.values();
		}

	}
}
