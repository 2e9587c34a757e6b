/*
 * Wraps a caller's list of Runnables, emptied on construction, and lets tasks be inserted,
 * counted, fetched and run by index. With a null list every call does nothing, size is 0 and fetch
 * gives null.
 */
package com.almero.app.music.common;

import java.util.ArrayList;

public class ArrayRunnable {
	
	ArrayList<Runnable> runnables = null;
	
	public ArrayRunnable(ArrayList<Runnable> arrayList) {
		runnables = arrayList;
		if(runnables != null)
			runnables.clear();
	}
	
	public void add(Runnable obj, Integer index) {
		if(runnables != null) {
			runnables.add(index, obj);
		}		
	}

	public Integer size() {
		if(runnables != null)
			return runnables.size();
		return 0;
	}

	public Runnable getRunable(Integer index) {
		if(runnables != null && index < runnables.size()) 
			return runnables.get(index);
		return null;
	}
	
	public void run(Integer index) {
		if(runnables != null && index < runnables.size()) 
			runnables.get(index).run();			
	}
}
