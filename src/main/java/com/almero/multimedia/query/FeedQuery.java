/*
 * Holds the state shared by every vendor query: context, query type, id, keywords, category, page
 * size and start index. It also holds list, query-map and header-map containers that subclasses
 * fill. Subclasses implement the abstract setters and request builders, while this class supplies
 * defaults and plain getters.
 */
package com.almero.multimedia.query;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class FeedQuery {
	protected Context mAppContext;
	/**
	 * mQueryType, mId, mArtistId and mAlbumId are set by no constructor here, so they start as 0
	 * or null until a subclass assigns them.
	 */
	protected int mQueryType;
	protected String mId;
	protected String mArtistId;
	protected String mAlbumId;
	protected String mKeywords;
	protected String mCategory;
	protected int mTotal;
	protected int mStartIdx;
	public final static int DEFAULT_TOTAL = 20;
	public final static int DEFAULT_STARTIDX = 1;
	public final static int DEFAULT_PAGENO = 1;
    
    protected List<String> mKeywordsList = new ArrayList<String>();
    protected List<String> mCategoryList = new ArrayList<String>();
    protected WeakHashMap<String, Object> mQueryMap = new WeakHashMap<String, Object>();
	protected Map<String, String> mHeaderMap = new HashMap<String, String>();
	
	public FeedQuery(Context context) {
		mAppContext = context;
		mKeywords = "";
		mCategory = "";
		mTotal = DEFAULT_TOTAL;
		mStartIdx = DEFAULT_STARTIDX;
	}
	
	/**
	 * The string argument is not stored, so keywords start empty, as with the one-argument
	 * constructor.
	 */
	public FeedQuery(Context context, String keywrods) {
		mAppContext = context;
		mKeywords = "";
		mCategory = "";
		mTotal = DEFAULT_TOTAL;
		mStartIdx = DEFAULT_STARTIDX;
	}

	public FeedQuery(Context context, String keywords, String category, int total, int startindex) {
		mAppContext = context;
		mKeywords = keywords;
		mCategory = category;
		
		// A total below 1 falls back to DEFAULT_TOTAL, so 0 gives 20 while 5 stays 5. startindex
		// is taken as given, with no lower bound.
		mTotal = total;
		if(mTotal < 1)
			mTotal = DEFAULT_TOTAL;
		
		mStartIdx = startindex;
	}

	protected abstract String addQuery(String queryString, String key, String value, boolean firstQuery, String charset);
	public abstract void setQueryType(int queryType);
	public abstract void setId(String id);
	public abstract void setKeywords(String keywords);
	public abstract void setKeywords(List<String> keywordsList);
	public abstract void addKeywords(String keywords);
	public abstract void setCategory(String category);
	public abstract void setCategory(List<String> categoryList);
	public abstract void addCategory(String category);
	public abstract void setStartIndex(int startindex);
	public abstract String makeRequestQuery();
	public abstract WeakHashMap<String, Object> makeQueryMap();
	public abstract String getRequestUrlByType(int queryType);
	public abstract Map<String, String> getRequestHeaderMap();
	public abstract void requestQuery(List<?> keywordsList);
	public abstract String parseQuery(String reqUrl, String grant_type);
	
	public int getQueryType() {
		return this.mQueryType;
	}
	
	public String getKeywords() {
		return this.mKeywords;
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller's changes alter this query's keywords.
	 * getCategoryList behaves the same way.
	 */
	public List<String> getKeywordsList(){
		return this.mKeywordsList;
	}
	
	public int getStartIndex() {
		return this.mStartIdx;
	}
	
	public Context getAppContext() {
		return this.mAppContext;
	}
	
	public String getCategory() {
		return this.mCategory;
	}
	
	public List<String> getCategoryList() {
		return this.mCategoryList;
	}
	
	public String getId() {
		return this.mId;
	}
	
	/**
	 * Both clear methods empty the maps in place, so any reference a caller already holds to a map
	 * is emptied too.
	 */
	public void clearQueryMap() {
		mQueryMap.clear();
	}
	
	public void clearHeaderMap() {
		mHeaderMap.clear();
	}
}
