/*
 * Builds GET request URLs for a cloud music file service, where the query type (500 scan, 501 file
 * meta, 502 simple download) picks both the endpoint and the parameter set. The public setters
 * check each value and keep it in a field. makeRequestQuery then calls setQueryMap to copy the
 * fields for the current type, plus SESSION_ID, into the inherited mQueryMap, and parseQuery
 * appends every map entry to the endpoint as an encoded key=value pair. Setters must therefore run
 * before makeRequestQuery. This class only puts entries into the map and never removes them, so
 * keys from an earlier type stay in it.
 */
package com.almero.multimedia.query.vendor;

import android.content.Context;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.query.CloudFeedQuery;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class UPlusFeedQuery extends CloudFeedQuery {

	/**
	 * Sort codes accepted by setOrderContidion; any other string leaves the current order
	 * unchanged.
	 */
	private static final String ORDER_NEW			= "R";
	private static final String ORDER_NAME			= "N";

	/**
	 * LAST_DT value sent on scans when no positive timestamp was set.
	 */
	private static final long DEFAULT_LASTDT		= 0;


	private String mSessionID 				= null;
	/**
	 * Zero means START_NO or END_NO is left out of the scan query.
	 */
	private int mStartNo 					= 0;
	private int mEndNo 						= 0;


	private long mLastDT						= DEFAULT_LASTDT;
	private String mOrderCondition					= null;


	private String mFileID					= null;
	private int	mFileType					= 0;
	/**
	 * -1 keeps RANGE out of download queries; only positive values replace it.
	 */
	private int	mRange						= -1;

	public UPlusFeedQuery(Context context) {
		super(context);
	}

	/**
	 * SESSION_ID is put at once, so makeQueryMap is non-null even before a query type is chosen.
	 */
	public UPlusFeedQuery(Context context, String session_id) {
		super(context);
		mSessionID = session_id;

		setDefaultQuery();
	}

	public UPlusFeedQuery(Context context, String keywords, String category,
			int total, int startindex) {
		super(context, keywords, category, total, startindex);
	}

	private void setDefaultQuery() {
		// Put again on every parameter build, so a later setSessionID replaces the value stored by
		// the constructor.
		mQueryMap.put("SESSION_ID", (Object)mSessionID);
	}

	@Override
	public void setKeywords(String keywords) {
		// No Keyword on CloudQuery
	}

	@Override
	public void setKeywords(List<String> keywords) {
		// No Keyword on CloudQuery

	}

	@Override
	public void addKeywords(String keywords) {
	}

	@Override
	public void setQueryType(int type) {
		mQueryType = type;
	}

	@Override
	public String getRequestUrlByType(int type) {
		String ret = null;

		// These codes match the ones in setQueryMap; any other type yields a null URL.
		if( type == 500 )							// cloud scan
			ret = "https://openapi.uplusbox.co.kr/restapi/file/music";
		else if( type == 501 )					// file meta
			ret = "https://openapi.uplusbox.co.kr/restapi/file/metainfo";
		else if( type == 502 )		// simple download
			ret = "https://updd-N.upbox.co.kr/restapi/file/simpledownload";

		return ret;
	}


	public void setQueryMap() {
		if( getQueryType() == 500 )					// scan
			setMusicContentsParameters();
		else if( getQueryType() == 501 )			// file meta
			setFileMetaInfoParameters();
		else if( getQueryType() == 502 )	// simple download
			setSimpleDownloadParameters();
	}

	@Override
	public void setStartIndex(int startindex) {
			// No Start Index on CloudQuery
	}

	@Override
	public void setCategory(String category) {
			// No Category on CloudQuery
	}

	@Override
	public void setCategory(List<String> category) {
			// No Category on CloudQuery
	}

	@Override
	public void addCategory(String category) {
			// No Category on CloudQuery
	}


	@Override
	public void setId(String id) {
		if( id != null )
			mFileID = id;
	}

	@Override
	public WeakHashMap<String, Object> makeQueryMap() {
		// An empty map gives null, which makes makeRequestQuery return null instead of a bare
		// endpoint.
		if(  mQueryMap.isEmpty() )
			return null;

		return mQueryMap;
	}

	@Override
	public void requestQuery(List<?> list) {
	}

	@Override
	public String makeRequestQuery() {
		setQueryMap();

		if( makeQueryMap() != null ) {
			return parseQuery( getRequestUrlByType(getQueryType()), "UTF-8" );
		}
		else {
			return null;
		}
	}

	@Override
	public Map<String, String> getRequestHeaderMap() {
		return null;
	}

	@Override
	public String parseQuery(String url, String charset) {
		boolean bFirst = true;
		String val = url;
		String changedVal = "";

		// Parameter order follows WeakHashMap iteration, not insertion. Values of other types,
		// null included, become an empty string, so a null FILE_ID is written as "FILE_ID=".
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

			val = addQuery( val, key, changedVal, bFirst, charset);

			// The first pair gets '?' and later ones '&', e.g.
			// ".../file/music?SESSION_ID=abc&LAST_DT=0".
			if( bFirst == true )
				bFirst = false;
		}
		Util.e("MMDATAClient", "make query string = " + val);

		return val;

	}

	@Override
	protected String addQuery(String target, String key, String val, boolean bFirst, String charset) {
		String ret = target;

		// Appends only when Util.chkNullString(target) is false; otherwise the target comes back
		// as given.
		if( Util.chkNullString(ret) == false ) {
			if( bFirst == true )
				ret += "?";
			else
				ret += "&";

			try {
				// Only the value is URL-encoded (a space becomes '+'); the key is appended as is.
				// If the charset fails, the separator stays but the pair is dropped.
				ret += (key + "=" + URLEncoder.encode(val, charset));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	@Override
	public void setAdditionalParameterField(String key, Object values) {
		// Null keys or values are ignored; stored objects go through parseQuery's type checks when
		// the URL is built.
		if( key != null && values != null )
			mQueryMap.put(key, values);
	}


	/**
	 *
	 * Parameter Setting
	 *
	 */

	public void setSessionID(String s) {
		if( s != null )
			mSessionID = s;
	}

	public void setStartNo(int start) {
		// Non-positive values are ignored and the previous value is kept.
		if( start > 0 )
			mStartNo = start;
	}

	public void setEndNo(int end) {
		if( end > 0 )
			mEndNo = end;
	}

	public void setLastDT(long lastDT) {
		// Unlike the other setters, a non-positive value resets to the default rather than keeping
		// the old one.
		if( lastDT > 0 )
			mLastDT = lastDT;
		else
			mLastDT = DEFAULT_LASTDT;
	}

	public void setOrderContidion(String order) {
		if( order!=null && ( order.equals(ORDER_NAME) == true || order.equals(ORDER_NEW) == true ))
			mOrderCondition = order;
	}

	public void setFileType(int type) {
		if( type == 0 || type == 1 )
			mFileType = type;
	}

	public void setRange(int range) {
		if( range > 0 ) {
			mRange = range;
		}
	}

	/**
	 * Music Contents
	 */
	private void setMusicContentsParameters() {
		setDefaultQuery();

		// LAST_DT is always sent on scans, while START_NO, END_NO and ORDER_CONDITION are sent
		// only once set.
		mQueryMap.put("LAST_DT", mLastDT);

		if( mStartNo > 0 )
			mQueryMap.put("START_NO", mStartNo);

		if( mEndNo > 0 )
			mQueryMap.put("END_NO", mEndNo);

		if( mOrderCondition != null )
			mQueryMap.put("ORDER_CONDITION", mOrderCondition);
	}

	/**
	 * File MetaInfo
	 */
	private void setFileMetaInfoParameters() {
		setDefaultQuery();

		// FILE_ID is put even when setId was never called.
		mQueryMap.put("FILE_ID", mFileID);
	}

	/**
	 * Simple Download
	 */
	private void setSimpleDownloadParameters() {
		setDefaultQuery();

		mQueryMap.put("FILE_ID", mFileID);
		mQueryMap.put("FILE_TYPE", mFileType);

		// RANGE is sent only after a positive setRange.
		if( mRange > 0 )
			mQueryMap.put("RANGE", mRange);
	}

}
