/*
 * Sets up an ExpandableListView with a SeparaterExpandableAdapter for the two expandable adapter
 * types and falls back to the parent's list setup for any other type. It also handles group and
 * child clicks. In selectable picker mode, clicks on separator rows of the indexed adapter are
 * consumed so they do nothing. Other child clicks toggle selection through AdapterBindHelper and
 * refresh the UI when that asynchronous selection finishes. When the page is unselected, every
 * expanded group is collapsed.
 */
package com.almero.app.music.list.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.almero.app.music.R;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.adapter.SeparaterExpandableAdapter;
import com.almero.app.music.list.adapter.helper.AdapterBindHelper;
import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.list.component.view.CheckableImageView;
import com.almero.app.music.list.db.SelectCallbackParam;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

public class ExpandableListFragment extends ListFragment implements 
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {

	@Override
	void setListAdapter(View v) {
		// In the expandable cases this view is cast to both ExpandableListView and
		// Indexbar.IndexScrollType, so the layout must supply a view that is both.
		mListView = (ListView)v.findViewById(R.id.skylistview);
		switch (mPageInfo.getAdapterType()) {
		// Both expandable types get the same setup; the separator checks in the click handlers
		// apply only to the indexed type.
		case INDEXED_EXPANDABLE_ADAPTER:
			// fall through
		case EXPANDABLE_ADAPTER:
			// The child page info is looked up with an empty key and supplies the child row
			// layout; a null result would throw on the next line.
			final PageInfoType subPageInfo = mPageInfo.getChildPageInfo("");
			// The adapter gets the same mCursorLock as this fragment, so both synchronize on one
			// object when touching the cursor.
			mIAdapter = new SeparaterExpandableAdapter(getActivity(), 
					(ExpandableListView)mListView, mPageInfo, subPageInfo, 
					mPageInfo.getAdapterViewLayoutID(),
					subPageInfo.getAdapterViewLayoutID(),
					mPageInfo.getExpandableAdapterOption(),
					this, this, mCursorLock);
			((ExpandableListView)mListView).setAdapter(((SeparaterExpandableAdapter)mIAdapter));
			((ExpandableListView)mListView).setChildDivider(new ColorDrawable(getResources().getColor(R.color.list_fragment_listview_divider_color)));
			((ExpandableListView)mListView).setGroupIndicator(null);
			MusicLibraryUtils.setFastScrollIncludeChildview(mListView, true);
			((ExpandableListView)mListView).setOnGroupClickListener(this);
			((ExpandableListView)mListView).setOnChildClickListener(this);
			((ExpandableListView)mListView).setOnGroupExpandListener(this);
			((ExpandableListView)mListView).setOnGroupCollapseListener(this);
			// option bit 1: use the index bar scroller
			if ((mPageInfo.getExpandableAdapterOption() & 1)>0) {
				((Indexbar.IndexScrollType)mListView).setScrollerType(2, true);
			} else {
				((Indexbar.IndexScrollType)mListView).setScrollerType(1, false);
			}
			mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_fragment_listview_divider_color)));
			mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.ListViewDividerHeight));
			mListView.setCacheColorHint(getResources().getColor(R.color.translucent_background));
			mListView.setFadingEdgeLength(0);
			// Hooks this list into the callback register's view hierarchy change notifications.
			mCallbackRegister.registerViewHierachyChangeListener(mListView);
			break;			
		default:
			// Non-expandable adapter types keep the parent's plain list setup.
			super.setListAdapter(v);
			break;
		}
	}
	
	@Override
	public void onSelectChanged (boolean uiUpdate, SelectCallbackParam callbackParam) {
		super.onSelectChanged(uiUpdate, callbackParam);
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		MLog.i("onGroupCollapse:" + groupPosition);
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		MLog.i("onGroupExpand:" + groupPosition);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		MLog.i("onChildClick groupPosition:" + groupPosition +
				" childPosition:" + childPosition);
		boolean handled = false;
		// Outside selectable picker mode, handled stays false, so the ExpandableListView applies
		// its default child click behavior.
		if (mPageInfo.isEditMode(DefListCommon.ListModeType.SELECTABLE_PICKER)) {
			if (mPageInfo.getAdapterType() == IAdapterCommon.AdapterType.INDEXED_EXPANDABLE_ADAPTER && mIAdapter!=null) {
				// child type 1 is a separator row
				if (((SeparaterExpandableAdapter)mIAdapter).getChildType(groupPosition, childPosition)==1) {
					// Returning true swallows the click, so a separator row is never toggled.
					handled = true;
					MLog.i("onChildClick: Seperator NOT CLICKABLE!!!!" + groupPosition +
							" childPosition:" + childPosition);
				}
			}
			if (handled == false) {
				// The row layout must contain a CheckableImageView with id main_icon whose tag
				// under tag_id_adapter_select_id holds the SelectCallbackParam; otherwise the cast
				// or the lookup fails.
				CheckableImageView checkable = (CheckableImageView)v.findViewById(R.id.main_icon);
				SelectCallbackParam param = (SelectCallbackParam)checkable.getTag(
						R.id.tag_id_adapter_select_id);
				// The toggle finishes asynchronously; onSelectDone calls onSelectChanged with
				// uiUpdate true and a null param to refresh the UI.
				AdapterBindHelper.toggleSelect(mSelectManager, this, param, mCursorLock, 
						new SelectManager.AsyncSelectDoneListener() {
					
					@Override
					public void onSelectDone() {
						ExpandableListFragment.this.onSelectChanged(true, null);						
					}
				});
				// Any non-separator child click in picker mode is reported as handled at once,
				// before the toggle completes.
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, 
			int groupPosition, long id) {
		MLog.i("onGroupClick:" + groupPosition);
		boolean handled = false;
		// All three conditions must hold; otherwise returning false lets the list expand or
		// collapse the group as usual.
		if (mPageInfo.isEditMode(DefListCommon.ListModeType.SELECTABLE_PICKER) && 
				mPageInfo.getAdapterType() == IAdapterCommon.AdapterType.INDEXED_EXPANDABLE_ADAPTER &&
				mIAdapter!=null ) {
			// group type 1 is a separator row
			if (((SeparaterExpandableAdapter)mIAdapter).getGroupType(groupPosition)==1) {
				// Consuming the click keeps a separator group from expanding.
				handled = true;
				MLog.i("onGroupClick: Seperator NOT CLICKABLE!!!!" + groupPosition);
			}
		}
		return handled;
	}
	
	/**
	 * 모두 접기
	 */
	protected void collapseGroupAll(ExpandableListView listview) {
		// A null list or a null adapter leaves nothing to collapse.
		if (listview==null)
			return;
		if (listview.getExpandableListAdapter()==null)
			return;
		
		// The group count is read once before the loop. Example: with 5 groups where groups 1 and
		// 3 are expanded, only collapseGroup(1) and collapseGroup(3) are called.
		int nTotal = listview.getExpandableListAdapter().getGroupCount();
		for (int i=0;i < nTotal;i++) {
			if (listview==null)
				break;
			
			if (listview.isGroupExpanded(i)) {
				listview.collapseGroup(i);
			}
		}
	}
	
	@Override
	public void onPageUnSelected() {
		super.onPageUnSelected();
		// Collapsing here means the groups start folded the next time the page is shown.
		collapseGroupAll((ExpandableListView)mListView);
	}

}
