package com.almero.app.music.list.activity.navi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: each item's icon and name, in ListNaviItemInfo's order.
 */
public class ListNaviDrawerAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final ArrayList<ListNaviItemInfo.NaviInfo> mNaviList;

    public ListNaviDrawerAdapter(Context context, ArrayList<ListNaviItemInfo.NaviInfo> naviList) {
        mInflater = LayoutInflater.from(context);
        mNaviList = naviList;
    }

    @Override
    public int getCount() {
        return mNaviList.size();
    }

    @Override
    public ListNaviItemInfo.NaviInfo getItem(int position) {
        return mNaviList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) ((convertView != null) ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_activated_1, parent, false));
        ListNaviItemInfo.NaviInfo naviInfo = getItem(position);
        row.setText(naviInfo.mItemName);
        // Settings has no icon (-1).
        row.setCompoundDrawablesWithIntrinsicBounds(naviInfo.mTabIconResID > 0 ? naviInfo.mTabIconResID : 0, 0, 0, 0);
        return row;
    }
}
