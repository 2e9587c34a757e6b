/*
 * Holds one Data entry per type code in a LinkedHashMap, so iteration follows the order in which
 * types were first added. putDataInMap keeps the first entry for a type and logs a warning for
 * later ones, while insertOrReplaceDataInMap overwrites any existing entry. Callers that need the
 * map itself, or its keys or values, get live views of it, so changes made through them affect
 * this object.
 */
package com.almero.audiotag.data;

import com.almero.audiotag.common.LLog;

import java.util.Iterator;
import java.util.LinkedHashMap;

public abstract class AbsDataMap {
    protected LinkedHashMap<Integer, Data> mTextMap;

    public AbsDataMap() {
        mTextMap = new LinkedHashMap<Integer, Data>();
    }

    public void putDataInMap(Data dataText) {
        // Duplicates are rejected, not replaced: the first Data stored for a type wins.
        if (!mTextMap.containsKey(dataText.getType()))
            mTextMap.put(Integer.valueOf(dataText.getType()), dataText);
        else
            LLog.w("Previous data is exist. do not put data in map>> type:"+dataText.getType()+" text: "+dataText.getText());
    }

    public Data getDataInMap(int type) {
        return mTextMap.get(Integer.valueOf(type));
    }

    public void insertOrReplaceDataInMap(Data data) {
        // Replacing an existing type keeps that key's original place in the iteration order,
        // because LinkedHashMap keeps insertion order when a key is re-put.
        mTextMap.put(data.getType(), data);
    }

    public void deleteDataInMap(int type) {
        mTextMap.remove(Integer.valueOf(type));
    }

    public LinkedHashMap<Integer, Data> getTextMap() {
        return mTextMap;
    }
	
    /**
     * Returns null both when no entry exists for the type and when the stored entry's text is
     * null.
     */
    public String getText(int type) {
        Data d = mTextMap.get(type);
        if(d != null)
            return d.getText();
        else
            return null;	
    }

    protected boolean isContainsKey(int key) {
        return this.mTextMap.containsKey(key);
    }

    public Iterator<Data> getValueIterator() {
        return mTextMap.values().iterator();
    }

    public Iterator<Integer> getKeyIterator() {
        return mTextMap.keySet().iterator();
    }
}
