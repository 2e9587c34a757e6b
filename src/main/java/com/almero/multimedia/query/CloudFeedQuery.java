/*
 * Gives cloud-style queries a FeedQuery base in which every inherited abstract method is a no-op
 * or returns null. That leaves setAdditionalParameterField as the one method a subclass must
 * write. The constructors pass their arguments straight to FeedQuery.
 */
package com.almero.multimedia.query;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class CloudFeedQuery extends FeedQuery {
	public CloudFeedQuery(Context context) {
		super(context);
	}
	
	public CloudFeedQuery(Context context, String keywrods) {
		super(context, keywrods);
	}

	public CloudFeedQuery(Context context, String keywords, String category,
			int total, int startindex) {
		super(context, keywords, category, total, startindex);
	}
	
	@Override
	public void setKeywords(String keywords) {
	}
	
	@Override
	public void setKeywords(List<String> keywordsList) {
	}
	
	@Override
	public void addKeywords(String keywords) {
	}
	
	/**
	 * Because this ignores its argument, getQueryType stays at the int default of 0 unless a
	 * subclass assigns mQueryType.
	 */
	@Override
	public void setQueryType(int queryType) {
	}
	
	/**
	 * This, makeQueryMap, makeRequestQuery, getRequestHeaderMap, parseQuery and addQuery all
	 * return null unless a subclass overrides them, so callers can receive null from any of them.
	 */
	@Override
	public String getRequestUrlByType(int queryType) {
		return null;
	}
	
	@Override
	public void setStartIndex(int startindex) {
	}
	
	@Override
	public void setCategory(String category) {
	}
	
	@Override
	public void setCategory(List<String> categoryList) {
	}
	
	@Override
	public void addCategory(String category) {
	}
	
	@Override
	public void setId(String id) {
	}
	
	@Override
	public WeakHashMap<String, Object> makeQueryMap() {
		return null;
	}
	
	@Override
	public void requestQuery(List<?> keywordsList) {
	}
	
	@Override
	public String makeRequestQuery() {
		return null;
	}
	
	@Override
	public Map<String, String> getRequestHeaderMap() {
		return null;
	}
	
	@Override
	public String parseQuery(String reqUrl, String charset) {
		return null;
	}
	
	@Override
	protected String addQuery(String queryString, String key, String value, boolean firstQuery, String charset) {
		return null;
	}
	
	public abstract void setAdditionalParameterField(String additionalParameterName, Object additionalParameterValue);
}
