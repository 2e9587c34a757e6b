/*
 * A background job that fills a DataList through a subclass hook and then reports to one listener.
 * The executor calls doBackgroundWork, which sets the loading flag and calls onFillDataList. It
 * then calls onComplete, which fires the listener and clears the flag, so isLoading is still true
 * inside the listener.
 */
package com.skt.tcloud.lib.concorrent;

import android.content.Context;

public abstract class DataListLoader<T, DataListType extends DataList<T>> extends ShowLoadingViewAsyncWork {
	public interface CompleteEventListener {
		<T> void completeFillDataList(T dataListLoader);
	}
	
	protected DataListType dataList;
	private CompleteEventListener completeEventListener;
	private boolean isLoading;
	
	public DataListLoader(Context context) {
		this(context, null);
	}
	
	/**
	 * dataList may be null here. DataListViewController supplies it later through setDataList,
	 * before any load runs.
	 */
	public DataListLoader(Context context, DataListType dataList) {
		super(context);
		
		this.dataList = dataList;
		this.isLoading = false;
	}
	
	public void setDataList(DataListType dataList) {
		this.dataList = dataList;
	}
	
	public DataListType getDataList() {
		return dataList;
	}
	
	public void setCompleteEventListener(CompleteEventListener completeEventListener) {
		this.completeEventListener = completeEventListener;
	}
	
	public boolean isLoading() {
		return isLoading;
	}
	
	public boolean isNotLoading() {
		return !isLoading();
	}
	
	@Override
	public void doBackgroundWork() {
		// Set before filling starts, so isLoading reports true for the whole fill.
		this.isLoading = true;
		onFillDataList(this.dataList);
	}
	
	protected abstract void onFillDataList(DataListType dataList);
	
	@Override
	public void onComplete() {
		super.onComplete();
		occurredEventCompleteLoad();
		
		this.isLoading = false;
	}
	
	protected void occurredEventCompleteLoad() {
		if( completeEventListener != null ) {
			// Passes the loader itself, so the listener gets the filled list through getDataList.
			completeEventListener.completeFillDataList(this);
		}
	}
}
