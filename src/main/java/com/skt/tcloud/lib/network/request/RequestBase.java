/*
 * Base for protocol requests whose page, scheme and form parameters come from a RequestInfo. That
 * RequestInfo is looked up by type in a shared RequestManager, which is chosen by protocol
 * resource id. Callers fill in values through setParam, addContent and related calls, then start
 * the request. getUri builds the address from the server info and the page unless setUri has
 * overridden it. getContent form-encodes every parameter as UTF-8, and non-blocking results reach
 * the stored listener through onResponseByNonBlock.
 */
package com.skt.tcloud.lib.network.request;

import com.skt.tcloud.lib.MainApplication;
import com.skt.tcloud.lib.network.AbsHttpRequest;
import com.skt.tcloud.lib.util.LogUtil;
import com.skt.tcloud.lib.util.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public abstract class RequestBase extends AbsHttpRequest {
    private final static String LOG_TAG = RequestBase.class.getSimpleName();

    private final RequestInfo mRequestInfo;
    private String uri;
    /**
     * Shared by all instances and keyed by raw resource id. The first constructor fills it with
     * two managers, one for each protocol resource looked up by name.
     */
    private static Map<Integer, RequestManager> requestManagerMap;
    private RequestManager mRequestManager;
    private ResponseByNonBlockListener mResponseListener;

    /**
     * At least one RequestBase must have been constructed first, since the map is created there.
     * An id that was never registered gives null.
     */
    public static RequestManager getRequestManager(int resourceId){
        return requestManagerMap.get(resourceId);
    }

    protected RequestBase(final String type, final MethodType methodType, final int protocolResId ) {

        super(methodType);
        if(requestManagerMap == null){
            requestManagerMap = new ConcurrentHashMap<Integer, RequestManager>();
            requestManagerMap.put(Util.getResourseIdByName(MainApplication.getContext().getPackageName(), "raw", "tcloud_protocol"), new RequestManager(MainApplication.getContext(), Util.getResourseIdByName(MainApplication.getContext().getPackageName(), "raw", "tcloud_protocol")));
            requestManagerMap.put(Util.getResourseIdByName(MainApplication.getContext().getPackageName(), "raw", "tcloud_meta_protocol"), new RequestManager(MainApplication.getContext(), Util.getResourseIdByName(MainApplication.getContext().getPackageName(), "raw", "tcloud_meta_protocol")));
        }
        // protocolResId must be one of the two ids registered above; any other id gives a null
        // manager, and the next line then throws.
        this.mRequestManager = requestManagerMap.get(protocolResId);
        this.mRequestInfo = mRequestManager.searchRequestInfo(type);

        // Sets a 30 s connect and 60 s socket timeout through overridable setters. A subclass
        // whose overrides write to its own initialised fields ends up with its own initial values,
        // because field initialisers run after this constructor.
        setConnectionTimeout( 30*1000 );
        setSocketTimeout( 60*1000 );
    }

    public void requestNonBlock(ResponseByNonBlockListener responseListener){
        // The listener is stored before the request starts so that onResponseByNonBlock can reach
        // it; a later call replaces it.
        this.mResponseListener = responseListener;
        requestNonBlock();
    }

    public void requestNonBlock(ResponseByNonBlockListener responseListener, File file, boolean isConvertInputStream){
        this.mResponseListener = responseListener;
        requestNonBlock(file, isConvertInputStream);
    }

    @Override
    protected void onResponseByNonBlock(HttpResponseWrapper httpResponseWrapper) {
        if(mResponseListener != null){
            mResponseListener.onResponse(httpResponseWrapper);
        }
    }

    public void requestMultiPart(ResponseByNonBlockListener responseListener, File file, boolean isConvertInputStream){
        this.mResponseListener = responseListener;
        requestMultiPart(file, isConvertInputStream);
    }

    public interface ParamEnumBase {
        int getParamIndex( );
        String getValue( );
        int getFixedValueIndex( );
    }

    protected RequestInfo getRequestInfo( ) {
        return mRequestInfo;
    }

    protected final ArrayList<NameValuePair> getParams( ) {
        ArrayList<NameValuePair> paramMap = new ArrayList<NameValuePair>( );
        // Sends every parameter in list order, each with its current default value as the value,
        // including copies appended by addContent.
        for( int i=0; i<mRequestInfo.getParameterCount( ); i++ ) {
            paramMap.add( new BasicNameValuePair( mRequestInfo.getParameterName( i ), mRequestInfo.getParameterValue( i ) ) );
        }
        return paramMap;
    }

    public final void setParam( ParamEnumBase paramEnum ) {
        String value = paramEnum.getValue( );
        // For a fixed-value parameter, the value from the enum is ignored. The entry at
        // getFixedValueIndex in that parameter's fixed-value list is used instead.
        if( mRequestInfo.getParameter( paramEnum.getParamIndex( ) ).isFixedValue( ) ) {
            value = mRequestInfo.getParameterFixedValue( paramEnum.getParamIndex( ), paramEnum.getFixedValueIndex( ) );
        }
        mRequestInfo.setParameterValue(paramEnum.getParamIndex( ), value);
    }

    public final void setParam( int index, String value ) {
        mRequestInfo.setParameterValue( index, value );
    }

    public final void incrementContentCount( int groupParamIndex ) {
        mRequestInfo.incrementContentCount( groupParamIndex );
    }

    /**
     * Returns the index where the appended repeat group starts. For example, with 5 parameters and
     * 2 repeat parameters, the copies land at 5 and 6, and 5 is returned.
     */
    public final int addContent() {
        return mRequestInfo.addContent();

    }

    public final int addContentOne( String name ) {
        return mRequestInfo.addContentOne( name );
    }

    public int getParameterCount(){
        return mRequestInfo.getParameterCount();
    }

    public void setUri(String uri){
        this.uri = uri;
    }

    public boolean isTcloudServer(){
        return mRequestManager.getServerInfo().getDomain().equals("TCLOUD");
    }

    @Override
    protected String getUri( ) {

        final String url;
        // A URI given to setUri takes precedence and is used as it is, ignoring the https flag and
        // the page.
        if(uri != null){
            url = uri;
        } else{

            final String server;
            if(mRequestInfo.isHttps()){
                server = mRequestManager.getServerInfo().getDomainIPS();
            } else {
                server = mRequestManager.getServerInfo().getDomainIP();
            }

            // The server value and the page are joined with no separator, so exactly one of them
            // has to supply the slash between host and path.
            url = server + mRequestInfo.getPage();
        }

        return url;
    }

    @Override
    protected HttpEntity getContent( ) {
        UrlEncodedFormEntity entity=null;
        try {
            // Built fresh on each call from the current parameter values; it returns null if the
            // encoding is rejected.
            entity = new UrlEncodedFormEntity( getParams( ), "UTF-8" );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, e.getMessage());
        }
        return entity;
    }

    public interface ResponseByNonBlockListener {
        void onResponse(HttpResponseWrapper httpResponse);
    }
}
