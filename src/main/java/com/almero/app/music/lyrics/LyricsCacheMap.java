/*
 * Bounded LinkedHashMap that drops its eldest entry once an insert makes the size reach
 * maxCapacity + 1. Eldest means least recently accessed when sortByAccess is true.
 */
package com.almero.app.music.lyrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class LyricsCacheMap<K,V> extends LinkedHashMap<K,V>{
	private final int maxSize_;
	private static final long serialVersionUID= 13770L;

	public LyricsCacheMap(int maxCapacity, float loadFactor, boolean sortByAccess) {
        // With the 0.75 load factor, this capacity holds maxCapacity + 1 entries without a rehash.
        super((maxCapacity + 1) * 4 / 3 + 1, loadFactor, sortByAccess);
        maxSize_ = maxCapacity + 1;
    }

	@Override
	protected boolean removeEldestEntry(java.util.Map.Entry<K, V> eldest) {
		return size() >= maxSize_;
	}
	

}
