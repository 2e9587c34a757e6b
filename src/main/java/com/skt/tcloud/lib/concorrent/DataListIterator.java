/*
 * Walks a DataList with an index cursor that moves one step forward or back and stops at either
 * end instead of running past it. next and prev move the cursor first and then read the item
 * there. hasNext looks one slot past the cursor, and current reads without moving. The async
 * variants call next or prev on the calling thread and pass the item to the optional listener
 * instead of returning it.
 */
package com.skt.tcloud.lib.concorrent;

public class DataListIterator<T> implements ListIterator<T> {
	public interface IterationEventListener<T> {
		public void completeLoadData(T dta);
	}
	
	private DataList<T> dataList;
	/**
	 * Starts at 0 and is kept between 0 and count - 1 by next and prev; only start() can put it
	 * outside that range.
	 */
	private int currentPosition;
	
	private IterationEventListener<T> eventListener;
	
	public DataListIterator(DataList<T> dataList) {
		this.dataList = dataList;
		this.currentPosition = 0;
		this.eventListener = null;
	}
	
	public void setIterationEventListener(IterationEventListener<T> eventListener) {
		this.eventListener = eventListener;
	}
	
	public IterationEventListener<T> getIterationEventListener() {
		return eventListener;
	}
	
	public DataList<T> getDataList() {
		return dataList;
	}
	
	@Override
	public void start(int startPosition) {
		this.currentPosition = startPosition;
	}
	
	@Override
	public boolean hasNext() {
		// True only for a non-empty list that has a slot after the cursor; with count 3, cursor 1
		// gives 2 < 3, true, and cursor 2 gives false.
		return (!dataList.isEmpty())? ((nextPosition() < dataList.getCount())? true : false) : false;		
	}

	@Override
	public T next() {
		// The cursor moves before the read, so the first call after construction returns item 1.
		// At the last item the cursor stays put and the same item comes back again.
		return dataList.getAt(increamentPosition());
	}

	@Override
	public void remove() {
		throw new RuntimeException("Unsupport Method, can not use this method");
	}

	@Override
	public T prev() {
		return dataList.getAt(decreamentPosition());
	}
	
	@Override
	public T current() {		
		// Gives null once the cursor is at or past the end, for example on an empty list or after
		// start() with a large index.
		return (dataList.getCount() <= currentPosition)? null : dataList.getAt(currentPosition);
	}
	
	/**
	 * With no listener set this returns without calling next, so the cursor does not move.
	 */
	public void asyncNext() {
		if( eventListener != null ) {
			eventListener.completeLoadData(next());
		}
	}
	
	public void asyncPrev() {
		if( eventListener != null ) {
			eventListener.completeLoadData(prev());
		}
	}
	
	private int nextPosition() {
		return currentPosition + 1;
	}
	
	private int increamentPosition() {
		// Stops at count - 1. For an empty list that bound is -1, so the cursor is left unchanged.
		if( currentPosition < (dataList.getCount() - 1) ) {
			currentPosition++;
		}
		
		return currentPosition;
	}
	
	private int decreamentPosition() {
		if( currentPosition > 0 ) {
			currentPosition--;
		}
		
		return currentPosition;
	}
	
	protected void occureEventLoadComplete(T data) {
		if( eventListener != null ) {
			eventListener.completeLoadData(data);
		}
	}
	
	public T getAt(int index) {
		return dataList.getAt(index);
	}
	
	public int getCurrentIndex() {
		return currentPosition;
	}
}
