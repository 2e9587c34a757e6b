/*
 * Keeps each value both in a Hashtable keyed by K and in an ArrayList in insertion order, with one
 * read-write lock shared by both so lookups can run together while changes run alone. put on an
 * existing key moves the new value to the end of the list. values and size throw a
 * RuntimeException when the two stores hold different counts.
 */
package com.almero.app.music.list.component;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ArrayListMap<K, V> {
	ReentrantReadWriteLock mSelectionLock  = new ReentrantReadWriteLock();
	boolean Loggable = true;
	ArrayList<V> mArrayList = null;
	Hashtable<K, V> mHashMap = null;
	public ArrayListMap(){
		mArrayList = new ArrayList<V>();
		mHashMap = new Hashtable<K, V>();
	}
	
	/**
	 * For an existing key, the old value is removed from the list (the first equal element) and
	 * the new one is appended.
	 */
	public void put(K key, V value){
		mSelectionLock.writeLock().lock();
		if(mHashMap.containsKey(key)){
			V oldValue = mHashMap.put(key, value);
			mArrayList.remove(oldValue);
			mArrayList.add(value);
		}else{
			mHashMap.put(key,value);
			mArrayList.add(value);
		}
		
		mSelectionLock.writeLock().unlock();
	}
	
	public V get(K key){
		mSelectionLock.readLock().lock();
		try{
			return mHashMap.get(key);
		}finally{
			mSelectionLock.readLock().unlock();
		}
	}
	
	/**
	 * Returns null when the key is absent; the list is changed only when the map held an entry.
	 */
	public V remove(K key){
		mSelectionLock.writeLock().lock();
		V ret = mHashMap.remove(key);
		if(ret != null){
			mArrayList.remove(ret);
		}
		mSelectionLock.writeLock().unlock();
		return ret;
	}
	
	/**
	 * Returns a shallow copy, so callers can iterate it after the lock is released.
	 */
	public ArrayList<V> values(){
		mSelectionLock.writeLock().lock();
		try{
			checkSize();
			return (ArrayList<V>)mArrayList.clone();
		}finally{
			mSelectionLock.writeLock().unlock();
		}
	}
	
	public int size(){
		mSelectionLock.readLock().lock();
		try{
			checkSize();
			return mHashMap.size();
		}finally{
			mSelectionLock.readLock().unlock();
		}
	}
	
	public boolean containsKey(K key){
		mSelectionLock.readLock().lock();
		try{
			return mHashMap.containsKey(key);
		}finally{
			mSelectionLock.readLock().unlock();
		}
	}
	
	public void clear(){
		mSelectionLock.writeLock().lock();
		try{
			mHashMap.clear();
			mArrayList.clear();
		}finally{
			mSelectionLock.writeLock().unlock();
		}
	}
	
	/**
	 * Example: three keys in the map but four list entries makes this throw.
	 */
	private void checkSize(){
		new Throwable().getStackTrace();
		if(mHashMap.size() != mArrayList.size()){
			throw new RuntimeException("size is different");
		}
	}
}
