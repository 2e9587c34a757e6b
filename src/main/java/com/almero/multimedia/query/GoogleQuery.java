/*
 * Writes request parameters into a caller-supplied map, accepting only the values the code lists
 * and leaving the map unchanged otherwise.
 */
package com.almero.multimedia.query;

import com.almero.multimedia.common.Util;

import java.util.List;
import java.util.WeakHashMap;

public class GoogleQuery {
	private WeakHashMap<String, Object> mQueryMap;

	/**
	 * A non-null map is kept by reference and gets alt=jsonc and strict=true at once. With null,
	 * nothing is stored.
	 */
	public GoogleQuery(WeakHashMap<String, Object> queryMap) {
		if (queryMap != null) {
			this.mQueryMap = queryMap;
			setParseType("jsonc");
			mQueryMap.put("strict", true);
		}
	}

	/**
	 * Only List values are put. The return is true when the value is stored, so a String value
	 * returns false and is dropped.
	 */
	public boolean setKeyAndValue(String keyStr, Object valueStr) {
		boolean isFilteredValueArray = true;
		if (valueStr instanceof List) {
			mQueryMap.put(keyStr, valueStr);
		} else {
			isFilteredValueArray = false;
		}

		return isFilteredValueArray;
	}

	public void setDevKey(String serverkey) {
		mQueryMap.put("key", serverkey);
	}

	public void setParseType(String parseType) {
		mQueryMap.put("alt", parseType);
	}

	public void setTime(String time) { // today or this_month or this_week
		if( !Util.chkNullString(time)) {
			if (time.equals("today") || time.equals("this_month") || time.equals("this_week")) {
				mQueryMap.put("time", time);
			}
		}
	}

	/**
	 * Only relevance, rating, published and viewCount are stored under orderby. Any other value
	 * leaves an earlier entry in place.
	 */
	public void setOrderBy(String orderBy) {

		if ( !Util.chkNullString(orderBy)) {
			if (orderBy.equals("relevance") || orderBy.equals("rating") || 
					orderBy.equals("published") || orderBy.equals("viewCount")) {
				mQueryMap.put("orderby", orderBy);
			}
		}
	}

}
