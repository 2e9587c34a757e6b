/*
 * Keeps, for each list category type, a stack of PageInfo records holding list positions and view
 * state, and carries the whole map through a Parcel. Callers derive the key with getKey and push a
 * record when a page is expanded. They then read the top record with getRecentExpandInfo or get a
 * copy of the stack with getClonedPositionStack. The stack methods are synchronized on the
 * instance. Both levels write and read their fields in a fixed order, so each writeToParcel must
 * change together with its readFromParcel.
 */
package com.almero.app.music.fragments;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.utils.MLog;

import java.util.HashMap;
import java.util.Stack;

public class LibraryPageInfo implements Parcelable {

	public static final String ROTATION_PAGE_INFO_TAG = "VMusicRotationPageInfo";
	
	/**
	 * One saved page: a cursor position, an optional view position, a list id and category info,
	 * or a saved list view state. Which of these are set depends on the constructor used.
	 */
	static class PageInfo implements Parcelable {
		public int mCursorPosition;
		public Integer mViewPosition;
		public String mListID;
		LibraryCategoryInfo mListInfo;
		SparseArray<Parcelable> mListViewState;
		
		private PageInfo(Parcel in) {
			readFromParcel(in);
		}

		/**
		 * Keeps only the view state; the list id and info are null, and mViewPosition stays null
		 * by default.
		 */
		public PageInfo(int cursorPosition,//
				SparseArray<Parcelable> listViewState) {
			this.mCursorPosition = cursorPosition;
			this.mListID = null;
			this.mListInfo = null;
			this.mListViewState = listViewState;
		}

		public PageInfo(int cursorPosition, String listID, LibraryCategoryInfo listInfo) {
			this.mCursorPosition = cursorPosition;
			this.mViewPosition = null;
			this.mListID = listID;
			this.mListInfo = listInfo.clone();
			this.mListViewState = null;
		}

		public PageInfo(int cursorPosition, int viewPosition,//
				String listID, LibraryCategoryInfo listInfo) {
			this.mCursorPosition = cursorPosition;
			this.mViewPosition = viewPosition;
			this.mListID = listID;
			this.mListInfo = listInfo.clone();
			this.mListViewState = null;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			writeToParcel(dest);
		}

		public void writeToParcel(Parcel out) {
			out.writeInt(mCursorPosition);
			// -1 marks an unset view position
			if (mViewPosition == null)
				out.writeInt(-1);
			else
				out.writeInt(mViewPosition);
			out.writeString(mListID);
			out.writeParcelable(mListInfo, 0);
			// The SparseArray is wrapped in a Bundle so it can go through writeBundle;
			// readFromParcel unwraps it under the same "mListViewState" key.
			Bundle bundle = new Bundle();
			bundle.putSparseParcelableArray("mListViewState", mListViewState);
			out.writeBundle(bundle);
		}

		public static final Parcelable.Creator<PageInfo> CREATOR = new Creator<PageInfo>() {
			@Override
			public PageInfo[] newArray(int size) {
				return new PageInfo[size];
			}

			@Override
			public PageInfo createFromParcel(Parcel in) {
				return new PageInfo(in);
			}
		};

		public void readFromParcel(Parcel in) {
			mCursorPosition = in.readInt();
			// A stored -1 comes back as null, so a real view position of -1 reads back as unset.
			mViewPosition = in.readInt();
			if (mViewPosition == -1)
				mViewPosition = null;
			mListID = in.readString();
			mListInfo = in.readParcelable(LibraryCategoryInfo.class.getClassLoader());
			Bundle bundle = in.readBundle();
			// If no bundle was read, mListViewState keeps its default null; if reading the array
			// throws, it is set to null.
			if(bundle != null) {
				try {
					mListViewState = bundle.getSparseParcelableArray("mListViewState");
				} catch(Exception e) {
					e.printStackTrace();
					mListViewState = null;
				}
			}
		}

		@Override
		public boolean equals(Object o) {
			// Because && binds tighter than ||, two records are equal when their cursor positions
			// match and their non-null infos are equal, or whenever both infos are null regardless
			// of cursor. For example, two view-state-only records at cursors 3 and 7 compare
			// equal. Stack.remove in the push and remove methods relies on this test.
			PageInfo pageInfo = ((PageInfo)o);
			return (mCursorPosition == pageInfo.mCursorPosition && //
				(mListInfo != null && mListInfo.equals(pageInfo.mListInfo)))
				|| (mListInfo==null&&pageInfo.mListInfo==null);
		}

		@Override
		public String toString() {
			return " CP:" + mCursorPosition + " VP:" + mViewPosition + //
					" mListID:"+mListID+" mListInfo:" + mListInfo + ":";
		}
	}

	private LibraryPageInfo(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * The key is a category type from getKey, and the top of each stack is the most recently
	 * pushed record.
	 */
	private HashMap<Integer, Stack<PageInfo>> mExpandedPositionMap = new HashMap<Integer, Stack<PageInfo>>();
	public LibraryPageInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out) {
		// Layout: the map size, then for each key the key, the stack size and, only when that size
		// is above zero, the records from bottom to top.
		int hashMapSize = mExpandedPositionMap.size();
		out.writeInt(hashMapSize);
		Stack<PageInfo> positionStack, cloneStack;
		PageInfo[] arrStack;
		int key, stackSize,index;

		for(Integer t : mExpandedPositionMap.keySet()) {
			key = t;
			cloneStack = mExpandedPositionMap.get(key);			
			// The copy is popped instead of the stored stack, so writing leaves the map unchanged.
			positionStack = (Stack<PageInfo>)cloneStack.clone();
			if(positionStack != null) {
				out.writeInt(key);
				stackSize = positionStack.size();
				out.writeInt(stackSize);
				if(stackSize>0){
					// Store bottom-to-top so the stack can be rebuilt by pushing in order
					index = stackSize-1;
					arrStack = new PageInfo[stackSize];
					while(!positionStack.empty())
						arrStack[index--]=positionStack.pop();
					out.writeParcelableArray(arrStack,0);
				}
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	public void readFromParcel(Parcel in) {
		int hashMapSize = in.readInt();
		Stack<PageInfo> positionStack;
		PageInfo[] arrStack;
		int key, stackSize;
		for (int i = 0; i < hashMapSize; i++) {
			key = in.readInt();
			stackSize = in.readInt();
			// A stack written with size zero has no array after it, so nothing more is read and
			// the key does not come back into the map.
			if (stackSize > 0) {
				arrStack = new PageInfo[stackSize];
				try {
					Parcelable[] parcelables = in.readParcelableArray(
										PageInfo.class.getClassLoader());
					positionStack = new Stack<PageInfo>();
					// The array runs from bottom to top, so pushing in order puts the last-written
					// record back on top. For example, a stack A,B with B on top is written as
					// {A,B} and rebuilt by pushing A and then B.
					for (Parcelable t : parcelables) {
						positionStack.push((PageInfo) t);
					}
					mExpandedPositionMap.put(key, positionStack);
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Leaves one record for the key: the stack is emptied and then info is pushed.
	 */
	public synchronized void clearAndPushExpandPosition(int key, PageInfo info) {
		MLog.d(ROTATION_PAGE_INFO_TAG,//
				"### CLEAR AND PUSH:"+//
						LibraryCategoryInfo.getCategoryString(key)+":"+info);
		removeExpandPosition(key);
		pushExpandPosition(key, info);
	}

	public synchronized void pushExpandPosition(int key, PageInfo info) {
		// Removing an equal record first means that re-pushing a page moves it to the top instead
		// of adding a duplicate.
		if (mExpandedPositionMap.containsKey(key)) {// if view already exist
			mExpandedPositionMap.get(key).remove(info);
			mExpandedPositionMap.get(key).push(info);
		} else {
			Stack<PageInfo> positionStack = new Stack<PageInfo>();
			positionStack.push(info);
			mExpandedPositionMap.put(key, positionStack);
		}
		MLog.d(ROTATION_PAGE_INFO_TAG,//
				"### PUSH:"+LibraryCategoryInfo.getCategoryString(key)+":"+info+//
						" STACK["+mExpandedPositionMap.get(key)+"]");
	}

	public synchronized void removeExpandPosition(int key) {
		if (mExpandedPositionMap.containsKey(key)) {
			MLog.d(ROTATION_PAGE_INFO_TAG,//
					"### REMOVE ALL:"+//
							LibraryCategoryInfo.getCategoryString(key)+//
							": size:"+mExpandedPositionMap.get(key).size());
			// The key stays in the map with an empty stack, so getRecentExpandInfo then returns
			// null for it.
			mExpandedPositionMap.get(key).removeAllElements();
		}
	}

	public synchronized void removeExpandPosition(int key, PageInfo info) {
		if (mExpandedPositionMap.containsKey(key)) {
			mExpandedPositionMap.get(key).remove(info);
			MLog.d(ROTATION_PAGE_INFO_TAG,//
					"### REMOVE Where info:"+//
							LibraryCategoryInfo.getCategoryString(key)+":"+info+//
							" STACK["+mExpandedPositionMap.get(key)+"]");
		}
	}

	public synchronized void removeExpandPosition(int key, int cursorPosition) {		
		if (mExpandedPositionMap.containsKey(key)) {
			PageInfo info = null;
			Stack<PageInfo> stack = mExpandedPositionMap.get(key);			
			// Scans from the bottom and removes only the first record with this cursor position;
			// when none matches, info stays null in the log.
			for(int i=0;i<stack.size();i++) {
				if(stack.get(i).mCursorPosition==cursorPosition) {
					info = stack.remove(i);
					break;
				}
			}
			MLog.d(ROTATION_PAGE_INFO_TAG,//
					"### REMOVE At Position:"+cursorPosition+" info :"+//
							LibraryCategoryInfo.getCategoryString(key)+":"+info+//
							" STACK["+mExpandedPositionMap.get(key)+"]");
		}
	}

	public synchronized PageInfo getRecentExpandInfo(int key) {
		PageInfo info = null;
		// Returns null when the key is missing or its stack is empty.
		if (mExpandedPositionMap.containsKey(key)) {
			Stack<PageInfo> stack = mExpandedPositionMap.get(key);
			if (!stack.empty()) {
				info = stack.peek();
				MLog.d(ROTATION_PAGE_INFO_TAG,//
						"### RECENT "+LibraryCategoryInfo.getCategoryString(key)+//
								": info :"+info+"]");
			}
		}
		return info;
	}

	public synchronized Stack<PageInfo> getClonedPositionStack(int key) {
		// A read for a missing key stores an empty stack, so the map grows. The returned clone is
		// a separate Stack, so changes to it leave the stored order alone, though it holds the
		// same PageInfo instances.
		if (!mExpandedPositionMap.containsKey(key)) {
			Stack<PageInfo> positionStack = new Stack<PageInfo>();
			mExpandedPositionMap.put(key, positionStack);
		}
		return ((Stack<PageInfo>) mExpandedPositionMap.get(key).clone());
	}

	/**
	 * Being static, this locks on the class, not on the instance that the other synchronized
	 * methods use.
	 */
	public synchronized static int getKey(LibraryCategoryInfo info) {
		return info.getCategoryType();
	}

	public static final Parcelable.Creator<LibraryPageInfo> CREATOR =//
			new Creator<LibraryPageInfo>() {
		@Override
		public LibraryPageInfo[] newArray(int size) {
			return new LibraryPageInfo[size];
		}

		@Override
		public LibraryPageInfo createFromParcel(Parcel in) {
			return new LibraryPageInfo(in);
		}
	};
}
