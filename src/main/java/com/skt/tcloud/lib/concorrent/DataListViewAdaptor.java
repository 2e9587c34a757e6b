/*
 * A base adapter that exposes a DataList to an Android list or grid view. It reports the list's
 * count and items by position and uses the position as the item id. Subclasses supply the row
 * views.
 */
package com.skt.tcloud.lib.concorrent;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class DataListViewAdaptor<T> extends BaseAdapter {
	private Context context;
	private DataList<T> dataList;
	
	public DataListViewAdaptor(Context context, DataList<T> dataList) {
		super();
		
		this.context = context;
		this.dataList = dataList;
	}
	
	public void setDataList(DataList<T> dataList) {
		// Switching to a different list clears the old one first, so anyone else holding it sees
		// it emptied. Passing the same list again leaves it as it is.
		if( this.dataList != null && this.dataList != dataList ) {
			this.dataList.clear();
			this.dataList = null;
		}
		
		this.dataList = dataList;
	}
	
	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return dataList.getCount();
	}

	@Override
	public T getItem(int position) {
		return dataList.getAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
