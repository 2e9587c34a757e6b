/*
 * Holds loaded items in a Vector alongside a separately set total count, so paged loading can tell
 * whether more items remain.
 */
package com.skt.tcloud.lib.concorrent;

import java.util.Vector;

public class DataList<T> {
    protected Vector<T> datas = new Vector<T>();
    protected int totalCount;

    public DataList() {
        totalCount = 0;
    }

    public int getCount() {
        return datas.size();
    }

    public T getAt(int index) {
        return datas.get(index);
    }

    public boolean isEmpty() {
        return datas.size() == 0;
    }

    public void add(T data) {
        datas.add(data);
    }

    public void add(T[] datas) {
        for (T each : datas) {
            add(each);
        }
    }

    public void clear() {
        // The total is reset together with the items, so a cleared list reports no more data.
        totalCount = 0;
        datas.clear();
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isMoreData() {
        // For example, 20 loaded of a total of 50 gives true; an empty list gives false even when
        // the total is 50.
        return !isEmpty() && totalCount > datas.size();
    }
}
