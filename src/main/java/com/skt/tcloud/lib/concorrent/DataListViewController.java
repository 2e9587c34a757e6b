/*
 * Binds a DataList, its loader, an adapter and either a ListView or a GridView. The constructor
 * gives the list to the loader, gets the adapter from the subclass and runs the init hook for the
 * view type. updateDataList works on the UI thread. It may clear the selection and the list, then
 * either starts the loader, whose completion refreshes the view, or refreshes at once. Selection
 * methods read and set the view's checked state and shift indexes past ListView header rows.
 */
package com.skt.tcloud.lib.concorrent;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;

public abstract class DataListViewController<DataType, DataListType extends DataList<DataType>, DataListLoaderType extends DataListLoader<DataType, DataListType>, Adaptor extends DataListViewAdaptor<DataType>, ListViewType extends AbsListView> {
	private static final String TAG = DataListViewController.class.getSimpleName();
	
	protected DataListType dataList;
	protected DataListLoaderType dataListLoader;
	
	protected Activity activity;
	protected Adaptor adaptor;
	protected ListViewType listView;
	
	public DataListViewController(Activity activity, ListViewType listView, DataListType dataList, DataListLoaderType dataListLoader) {
		super();
		
		this.activity = activity;
		this.dataList = dataList;
		this.dataListLoader = dataListLoader;
		// The loader must fill the same list that this controller and the adapter display.
		this.dataListLoader.setDataList(dataList);
		// Runs inside the constructor, so a subclass override runs before the subclass's own
		// fields are initialized, and listView is still null at this point.
		this.adaptor = createListViewAdaptor(dataList);
		this.listView = listView;
		
		initListView();
	}
	
	/**
	 * A plain cast, which throws ClassCastException when the view is a GridView. getGridView has
	 * the same rule the other way round.
	 */
	public ListView getListView() {
		return (ListView) listView;
	}
	
	public GridView getGridView() {
		return (GridView)listView;
	}
	
	public DataListType getDataList() {
		return dataList;
	}
	
	public DataListLoaderType getDataListLoader() {
		return dataListLoader;
	}
	
	public Adaptor getAdapter() {
		return adaptor;
	}
	
	protected abstract Adaptor createListViewAdaptor(DataListType dataList);
	
	//////////////////////////////////////////////////
	//  Select Items
	//////////////////////////////////////////////////
	public boolean isEmptyDataList() {
		return dataList.isEmpty();
	}
	
	public void setSelectMode(int selectMode) {
		getListView().setChoiceMode(selectMode);
		getListView().clearChoices();
		
		adaptor.notifyDataSetChanged();
	}
	
	public boolean isSelectMode() {
		return (getListView().getChoiceMode() != AbsListView.CHOICE_MODE_NONE) ? true : false;
	}
	
	public boolean isSelected(int index) {
		return getListView().isItemChecked(index);
	}
	
	/**
	 * Returns view positions that include the header offset. With one header and data rows 0 and 2
	 * checked, the result is [1, 3].
	 */
	public ArrayList<Integer> getSelectedItemIndexes() {
		ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
		
		for( int i = 0; i < adaptor.getCount(); i++) {
			int seletedItemIndex = getItemPosition(i);
			
			if( listView.isItemChecked(seletedItemIndex) ) {
				selectedIndexes.add(seletedItemIndex);
			}
		}
		
		return selectedIndexes;
	}
	
	/**
	 * Sets the checked state of every data row at its header-shifted position, then notifies the
	 * adapter so the rows redraw.
	 */
	public void selectAll(boolean isCheckAll) {
		for( int i = 0; i < adaptor.getCount(); i++) {
			listView.setItemChecked(getItemPosition(i), isCheckAll);
		}
		
		adaptor.notifyDataSetChanged();
	}
	
	public void clearSelectIndex() {
		// Only a ListView's choices are cleared here; a GridView keeps its checked items.
		if( listView instanceof ListView ) {
			getListView().clearChoices();
		}
		
	}
	
	//////////////////////////////////////////////////
	//  Listview items control
	//////////////////////////////////////////////////
	public void clearDataList() {
		dataList.clear();		
		updateListView();
	}
	
	/**
	 * The same as passing true for all three flags and no listener.
	 */
	public void updateDataList() {
		updateDataList(true, true, true, null);
	}
	
	public void updateDataList(final DataListLoader.CompleteEventListener completeEventListener) {
		updateDataList(true, true, true, completeEventListener);
	}
	
	public void updateDataList(boolean isShowFullScreenLoadingView, boolean isRequestDataLoad, boolean isClearDataList) {
		updateDataList(isShowFullScreenLoadingView, isRequestDataLoad, isClearDataList, null);
	}
	
	public void updateDataList(final boolean isShowFullScreenLoadingView, final boolean isRequestDataLoad, final boolean isClearDataList, final DataListLoader.CompleteEventListener completeEventListener) {				
		// The whole sequence is posted to the UI thread because it clears the list and touches the
		// adapter and view.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onPrepareUpdateDataList(dataListLoader);
				
				// Wraps the caller's listener, so the view is refreshed and
				// onCompleteUpdateDataList runs before the caller is told.
				DataListLoader.CompleteEventListener thisCompleteEventListener = new DataListLoader.CompleteEventListener() {
					@Override
					public <T> void completeFillDataList(T dataListLoader) {
						updateListView();
						onCompleteUpdateDataList();
						
						if( completeEventListener != null ) {
							completeEventListener.completeFillDataList(dataListLoader);
						}
					}					
				};
				
				// The selection is cleared before the data, so checked positions never point at
				// rows that are about to vanish.
				if( isClearDataList ) {
					clearSelectIndex();
					
					clearDataList();			
				}
				
				if( isRequestDataLoad ) {
					// Set on every load, replacing any listener an earlier call left on this
					// shared loader.
					dataListLoader.setCompleteEventListener(thisCompleteEventListener);
					dataListLoader.execute();
				} else {
					updateListView();
					onCompleteUpdateDataList();
				}
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	public void updateListView() {
		// The first refresh attaches the adapter to the view and later ones only notify it. The
		// double cast lets the generic adapter go through AdapterView's setAdapter without knowing
		// the concrete view class.
		if( listView.getAdapter() == null ) {
			((AdapterView<Adapter>) (AdapterView<?>) listView).setAdapter((Adapter) adaptor);
		} else {
			adaptor.notifyDataSetChanged();
		}
		
		// runOnUiThread runs the hook at once when already on the UI thread and posts it
		// otherwise.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onUpdateListView();
			}
		});
	}
	
	public void cancelUpdateList() {
		dataListLoader.cancel();
	}
	
	///////////////////////////////////
	//  local util functions
	///////////////////////////////////
	private void initListView() {
		if( listView instanceof ListView ) {
			onInitListView(getListView());
		} else {
			onInitGridView(getGridView());
		}
	}
	
	/**
	 * ListView positions count header rows first, so with two headers data index 0 is view
	 * position 2. A GridView has no header offset.
	 */
	protected int getItemPosition(int position) {
		if( listView instanceof ListView ) {
			return getListView().getHeaderViewsCount() + position;
		}
		return position;
	}
	
	protected void onInitListView(ListView listView) {
		
	}
	
	protected void onInitGridView(GridView gridView) {
		
	}
	
	protected void onPrepareUpdateDataList(DataListLoader<DataType, DataListType> dataListLoader) {
		
	}
	
	protected void onCompleteUpdateDataList() {
		
	}
	
	protected void onUpdateListView() {
		
	}
}
