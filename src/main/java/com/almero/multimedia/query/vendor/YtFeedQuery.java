/*
 * Builds request URLs and headers for the YouTube GData videos feed. Constructors and setters
 * write straight into mQueryMap under q, category, max-results and start-index, after
 * defaultGoogleQuery has reset that map and handed it to a GoogleQuery. makeRequestQuery turns the
 * map into a URL on a fixed endpoint through parseQuery, joining list values with '+'.
 * getRequestHeaderMap adds the key and version headers. The query type and id are ignored.
 */
package com.almero.multimedia.query.vendor;

import android.content.Context;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.query.FeedQuery;
import com.almero.multimedia.query.GoogleQuery;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class YtFeedQuery extends FeedQuery {

	private static final String YT_DEV_KEY = "YOUR_YOUTUBE_DEV_KEY";

	private GoogleQuery gQuery;

	public YtFeedQuery(Context context) {
		super(context);

		// defaultGoogleQuery clears the map, so these puts must follow it or they would be wiped.
		defaultGoogleQuery();

		/** google defaultValues()이후 - 기본쿼리값 추가 */
		mQueryMap.put("max-results", mTotal);
		mQueryMap.put("start-index", mStartIdx);
	}

	public YtFeedQuery(Context context, String keywords, String category,
			int total, int startindex) {
		super(context, keywords, category, total, startindex);

		/** google defaultValues()이후 - 설정쿼리값 추가 */
		defaultGoogleQuery();
		// Keywords and category are added only when not empty, so no empty q= or category= goes
		// out.
		if( !Util.chkNullString(mKeywords) )
			mQueryMap.put("q", mKeywords);
		if( !Util.chkNullString(mCategory) )
			mQueryMap.put("category", mCategory);
		mQueryMap.put("max-results", mTotal);
		mQueryMap.put("start-index", mStartIdx);
	}


	private void defaultGoogleQuery() {
		// The existing map is reused and cleared instead of replaced, and GoogleQuery receives
		// this same map object.
		if( mQueryMap == null )
			mQueryMap = new WeakHashMap<String, Object>();
		else
			mQueryMap.clear();

		/** 구글쿼리 기본값 설정 */
		gQuery = new GoogleQuery(mQueryMap);
	}


	@Override
	public void setQueryType(int queryType) {
	}

	@Override
	public String getRequestUrlByType(int queryType) {
		return null;
	}

	@Override
	public void setKeywords(String keywords) {
		mKeywords = keywords;
		mQueryMap.put("q", mKeywords);
	}

	@Override
	public void setCategory(String category) {
		// The text is passed through Util.replaceSpaceToOring before it is stored and put in the
		// map.
		mCategory = Util.replaceSpaceToOring(category);		// FIXME -- need to refactoring!!
		Util.i("VideoFeed", "setCategory = " + mCategory);
		mQueryMap.put("category", mCategory);
	}

	@Override
	public void setStartIndex(int startIdx) {
		mStartIdx = startIdx;
		mQueryMap.put("start-index", mStartIdx);
	}

	@Override
	public WeakHashMap<String, Object> makeQueryMap() {
		if( mQueryMap.isEmpty() )
			return null;

		return mQueryMap;
	}

	@Override
	public void requestQuery(List<?> list) {
	}

	@Override
	public void setId(String id) {
	}

	@Override
	public void setCategory(List<String> categories) {
		// The list object itself is stored, so later addCategory calls show up in the map. String
		// and list setters share the "category" key, and the last call wins.
		mCategoryList.clear();
		mCategoryList.addAll(categories);
		mQueryMap.put("category", mCategoryList);
	}

	@Override
	public void setKeywords(List<String> keywords) {
		mKeywordsList.clear();
		mKeywordsList.addAll(keywords);
		mQueryMap.put("q", mKeywordsList);
	}

	@Override
	public void addCategory(String category) {
		mCategoryList.add(category);
		mQueryMap.put("category", mCategoryList);
	}

	@Override
	public void addKeywords(String keywords) {
		mKeywordsList.add(keywords);
		mQueryMap.put("q", mKeywordsList);
	}

	@Override
	public String makeRequestQuery() {
		if( makeQueryMap() != null ) {
			return parseQuery( "http://gdata.youtube.com/feeds/api/videos", "UTF-8");
		}
		else {
			return null;
		}
	}

	@Override
	public Map<String, String> getRequestHeaderMap() {
		// Cleared on each call, so repeated calls give the same two headers.
		mHeaderMap.clear();
		mHeaderMap.put("X-GData-Key", "key=" + YT_DEV_KEY);
		mHeaderMap.put("GData-Version", "2");

		return mHeaderMap;
	}

	@Override
	public String parseQuery(String url, String charset) {
		boolean bFirst = true;
		String val = url;
		String changedVal = "";

		for( String key : mQueryMap.keySet()) {
			changedVal = "";
			Object objValue = mQueryMap.get(key);

			if( objValue instanceof String )
				changedVal = (String)objValue;
			else if( objValue instanceof Integer )
				changedVal = String.valueOf( objValue );
			else if( objValue instanceof Long )
				changedVal = String.valueOf( objValue );
			else if( objValue instanceof Boolean )
				changedVal = String.valueOf( objValue );
			else if( objValue instanceof List<?> ) {
				// An empty list skips the key entirely; bFirst is unchanged, so the next key still
				// gets '?'.
				if( ((List<?>)objValue).isEmpty() )
					continue;

				// list values are joined with '+'
				boolean isAppend = false;
				// Elements are joined with '+', e.g. ["rock","pop"] gives "rock+pop", which
				// URLEncoder then sends as "rock%2Bpop".
				for( int i=0; i<((List<?>)objValue).size(); i++) {
					if( ((List<?>)objValue).toString().length() > 0 ) {
						changedVal += ((List<?>)objValue).get(i).toString();

						if( i < ((List<?>)objValue).size() - 1 )
							changedVal += '+';

						isAppend = true;
					}
				}

				// A key is skipped when nothing was appended from its list.
				if( isAppend == false )
					continue;
			}

			val = addQuery( val, key, changedVal, bFirst, charset);

			if( bFirst == true )
				bFirst = false;
		}
		Util.e("MMDATAClient", "make query string = " + val);

		return val;

	}

	@Override
	protected String addQuery(String target, String key, String val, boolean bFirst, String charset) {
		String ret = target;

		// Same appending as the String case: '?' or '&', then key=encoded value, only when
		// Util.chkNullString(target) is false.
		if( Util.chkNullString(ret) == false ) {
			if( bFirst == true )
				ret += "?";
			else
				ret += "&";

			try {
				ret += (key + "=" + URLEncoder.encode(val, charset));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

}
