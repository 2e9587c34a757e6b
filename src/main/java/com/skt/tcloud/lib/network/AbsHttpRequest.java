/*
 * Runs one HTTP GET or POST per call through Apache HttpClient and turns the outcome, including
 * client-side failures, into an HttpResponseWrapper. Subclasses supply the URI, headers, body or
 * multipart parameters. They receive results through onResponseByBlock on the calling thread or
 * through onResponseByNonBlock via an Android Handler. Each request path rebuilds the client in
 * getClient(), which calls init() and applies headers and timeouts, then builds the method in
 * getMethod(), executes it and logs both sides. On the normal path it then shuts the client down
 * with destroy(). The cancel flag is checked only after execute returns, so cancelling suppresses
 * delivery rather than aborting the network call, and each path deregisters from RequestBreaker in
 * a finally block.
 */
package com.skt.tcloud.lib.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.skt.tcloud.lib.network.request.HttpResponseWrapper;
import com.skt.tcloud.lib.network.request.RequestBreaker;
import com.skt.tcloud.lib.network.request.RequestInfo;
import com.skt.tcloud.lib.network.request.ResultHeaderCode;
import com.skt.tcloud.lib.util.LogUtil;
import com.skt.tcloud.lib.util.StringUtil;
import com.skt.tcloud.lib.util.TcloudLogWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP protocol 처리를 담당하는 기본 클래스. 응답은 public 클래스인 HttpResponseWrapper로 반환되므로 그 안의 내용들은 확인 할 수 있다.
 */
public abstract class AbsHttpRequest {
    private static final String LOG_TAG = AbsHttpRequest.class.getSimpleName();

    /**
     * Fixed in the constructor; getMethod() builds an HttpPost when this is POST and an HttpGet
     * otherwise.
     */
    private final MethodType mMethodType;
    /**
     * Replaced by every init() call, so each request works on a new client; destroy() shuts its
     * connection manager down and sets this to null.
     */
    protected DefaultHttpClient mHttpClient;

    /**
     * Set by cancel() and read only after execute() returns or inside the response handler, so it
     * discards results rather than interrupting a request in progress.
     */
    private boolean isCancel;
    /**
     * Only decides whether a request registers itself with RequestBreaker; removal at the end of a
     * request happens either way.
     */
    private boolean isAllowCancel;
    /**
     * Milliseconds, read by getClient() for each request; the default 0 is passed straight to
     * HttpConnectionParams, where zero means no limit.
     */
    private int mSocketTimeout = 0;
    private int mConnectionTimeout = 0;

    /**
     * Written by requestNonBlock(File, boolean) and read back by its worker thread, which passes
     * it on to requestBlock(File, boolean).
     */
    protected File file;
    protected boolean isConvertInputStream;

    /**
     * Http protocol을 사용하기 위해서 기본 init과 몇가지 default 설정을 셋팅한다.
     *
     * @param methodType
     *            Http protocol type을 설정한다. {@link MethodType} 참고
     */
    public AbsHttpRequest(MethodType methodType) {
        // init() runs before the fields are set, so a client exists from construction even though
        // getClient() builds another one for each request.
        init();
        mMethodType = methodType;
        isCancel = false;
        isAllowCancel = false;
    }

    /**
     * Http protocol을 사용하기 위한 HttpClient를 생성한다.
     */
    public synchronized void init() {
        // Plain sockets serve http on port 80 and the default SSL socket factory serves https on
        // port 443.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        HttpParams params = new BasicHttpParams();
        // The pool allows one connection in total and one per route, so this client carries one
        // request at a time; expect-continue is off, so a POST body is sent without waiting for a
        // 100 Continue reply.
        params.setParameter("http.conn-manager.max-total", 1);
        params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(1));
        params.setParameter("http.protocol.expect-continue", false);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf8");
        // Assigning here replaces the previous client; only destroy() shuts a connection manager
        // down.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        mHttpClient = new DefaultHttpClient(cm, params);
    }

    /**
     * Http protocol사용을 중지한다.
     */
    public synchronized void destroy() {
        // The null checks turn a second call into a no-op, and the next getClient() rebuilds the
        // client, so an object can send again after destroy().
        if (mHttpClient != null && mHttpClient.getConnectionManager() != null) {
            mHttpClient.getConnectionManager().shutdown();
        }
        mHttpClient = null;
    }


    /**
     * HTTP Request의 method type
     */
    public static enum MethodType {
        POST, GET,
    }

    /**
     * 전송할 host address를 string 값으로 반환하도록 한다.
     */
    protected abstract String getUri();

    public String getUriDesc() {
        return getUri();
    };

    /**
     * An empty map means getClient() adds no header interceptor; logRequest() calls this again, so
     * an override should return the same entries each time for the log to match what was sent.
     */
    public Map<String, String> getHeader() {
        return new HashMap<String, String>();
    };

    /**
     * host address로 전송할 데이터를 HttpEntity 형태로 반환하도록 한다.
     */
    protected HttpEntity getContent() {
        // Only used for POST by getMethod(); a null entity sends the POST without a body, and the
        // multipart paths overwrite whatever entity is set from here.
        return null;
    }

    /**
     * The multipart paths call getParameterCount() on this result with no null check, so a
     * subclass that uses them must override this to return parameters.
     */
    protected RequestInfo getRequestInfo() {
        return null;
    }

    /**
     * Http protocol socket의 timeout값을 지정한다.
     */
    protected int getSocketTimeout() {
        return mSocketTimeout;
    }

    public void setSocketTimeout(int millis) {
        mSocketTimeout = millis;
    }

    /**
     * Http protocol socket connection 수립 지연 시간을 지정한다.
     */
    protected int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public void setConnectionTimeout(int millis) {
        mConnectionTimeout = millis;
    }

    /**
     * Http protocol을 중지한다.
     */
    public void cancel() {
        // Does not abort the connection; it makes the blocking path return a USER_CANCELED wrapper
        // with an empty message and makes the non-blocking paths skip posting the result.
        isCancel = true;
    }

    public void setAllowCancel(boolean isAllowCancel) {
        this.isAllowCancel = isAllowCancel;
    }

    /**
     * Runs the request on the calling thread and returns a wrapper for each handled outcome: the
     * server response, a USER_CANCELED code, or a client code for protocol, I/O or illegal-state
     * failures. Other runtime exceptions propagate after the finally block has run.
     */
    public final HttpResponseWrapper requestBlock() {
        // Paired with removeFromRequestBreaker() in the finally block, which runs on every exit.
        addToRequestBreaker();
        DefaultHttpClient httpClient = getClient();
        HttpRequestBase method = getMethod();
        HttpResponse httpResponse = null;
        HttpResponseWrapper httpResponseResult = null;
        try {
            logRequest(httpClient, method);
            // Blocks until the server answers or one of the timeouts set in getClient() expires; a
            // zero timeout never expires.
            httpResponse = httpClient.execute(method);
            // If cancel() ran while execute() was blocked, the real response is dropped and
            // onResponseByBlock is not called.
            if (isCancel == false) {
                httpResponseResult = new HttpResponseWrapper(httpResponse);
                onResponseByBlock(httpResponseResult);
            } else {
                httpResponseResult = new HttpResponseWrapper(ResultHeaderCode.CLIENT_CODE_USER_CANCELED.getCode(), "");
            }
            // Shuts the connection manager down once the wrapper is built; the catch branches skip
            // this step.
            destroy();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            LogUtil.w(LOG_TAG, e.getMessage());
            httpResponseResult = new HttpResponseWrapper(ResultHeaderCode.CLIENT_CODE_PROTOCOL_EXCEPTION.getCode(), e.getMessage());
            // A BasicHttpResponse is built with the same code and message so that logResponse() in
            // the finally block has a non-null response and prints the failure as a status line.
            httpResponse = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), ResultHeaderCode.CLIENT_CODE_PROTOCOL_EXCEPTION.getCode(), e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.w(LOG_TAG, e.getMessage());
            httpResponseResult = new HttpResponseWrapper(ResultHeaderCode.CLIENT_CODE_IO_EXCEPTION.getCode(), e.getMessage());
            httpResponse = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), ResultHeaderCode.CLIENT_CODE_IO_EXCEPTION.getCode(), e.getMessage());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LogUtil.w(LOG_TAG, e.getMessage());
            httpResponseResult = new HttpResponseWrapper(ResultHeaderCode.CLIENT_CODE_ILLEGAL_STATE_EXCEPTION.getCode(), e.getMessage());
            httpResponse = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), ResultHeaderCode.CLIENT_CODE_ILLEGAL_STATE_EXCEPTION.getCode(), e.getMessage());
        } finally {
            // logResponse() writes nothing when either value is still null, as when some other
            // runtime exception escapes before a result is built.
            logResponse(httpResponse, httpResponseResult);
            removeFromRequestBreaker();
        }
        return httpResponseResult;
    }

    /**
     * Sends the parameters from getRequestInfo() and an optional file as a multipart POST on the
     * calling thread. The instance must be POST, because the built request is cast to HttpPost,
     * and a GET instance throws ClassCastException out of this method.
     */
    public final HttpResponseWrapper requestBlock(File file, boolean isconvertInputStream) {
        addToRequestBreaker();
        DefaultHttpClient httpClient = getClient();
        HttpRequestBase method = getMethod();
        HttpResponse httpResponse = null;
        HttpResponseWrapper httpResponseResult = null;
        FileInputStream fis = null;
        try {
            // Each parameter becomes a UTF-8 text part in RequestInfo index order; any entity
            // getMethod() took from getContent() is overwritten below.
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            RequestInfo req = getRequestInfo();
            for (int i = 0; i < req.getParameterCount(); i++) {
                reqEntity.addPart(req.getParameterName(i), new StringBody(req.getParameterValue(i), Charset.forName("UTF-8")));
            }

            try {
                // With the flag, the multipart entity is set and then replaced by the raw file
                // stream when a file is given, so parameters only reach the server when file is
                // null; the declared length is available(), the number of bytes left to read in
                // the freshly opened stream.
                if (isconvertInputStream == true) {
                    ((HttpPost) method).setEntity(reqEntity);
                    if (file != null) {
                        fis = new FileInputStream(file);
                        ((HttpPost) method).setEntity(new InputStreamEntity(fis, fis.available()));
                    }
                } else {
                    // Without the flag the file is added as one more part named "file", so
                    // parameters and file travel in the same body.
                    if (file != null) {
                        reqEntity.addPart("file", new FileBody(file));
                    }
                    ((HttpPost) method).setEntity(reqEntity);
                }

                logRequest(httpClient, method);
                httpResponse = httpClient.execute(method);
            } finally {
                if(fis != null) fis.close();
            }

            // Same cancel rule as requestBlock(): a cancel during the upload discards the server
            // answer.
            if (isCancel == false) {
                httpResponseResult = new HttpResponseWrapper(httpResponse);
                onResponseByBlock(httpResponseResult);
            } else {
                httpResponseResult = new HttpResponseWrapper(ResultHeaderCode.CLIENT_CODE_USER_CANCELED.getCode(), "");
            }
            destroy();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            LogUtil.w(LOG_TAG, e.getMessage());
            httpResponseResult = new HttpResponseWrapper(ResultHeaderCode.CLIENT_CODE_PROTOCOL_EXCEPTION.getCode(), e.getMessage());
            httpResponse = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), ResultHeaderCode.CLIENT_CODE_PROTOCOL_EXCEPTION.getCode(), e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.w(LOG_TAG, e.getMessage());
            httpResponseResult = new HttpResponseWrapper(ResultHeaderCode.CLIENT_CODE_IO_EXCEPTION.getCode(), e.getMessage());
            httpResponse = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), ResultHeaderCode.CLIENT_CODE_IO_EXCEPTION.getCode(), e.getMessage());
        } finally {
            // There is no IllegalStateException catch here, so such a failure leaves
            // httpResponseResult null and logging is skipped.
            if (httpResponseResult != null) {
                logResponse(httpResponse, httpResponseResult);
            }
            removeFromRequestBreaker();
        }
        return httpResponseResult;
    }

    /**
     * requestBlock()에서 blocking 모드로 요청하여 받은 response를 현재 thread에서 처리하도록 한다.
     */
    protected void onResponseByBlock(HttpResponseWrapper response) {
    };

    /**
     * Runs on the thread that owns the handler of the non-blocking path: the main thread for
     * requestNonBlock, the caller's thread for requestMultiPart; cancelled requests do not reach
     * it.
     */
    protected abstract void onResponseByNonBlock(HttpResponseWrapper response);

    /**
     * Returns at once; the result comes back only through onResponseByNonBlock.
     */
    protected final void requestNonBlock() {
        // 응답을 받았을때 UI 처리할 handler 선언
        final Handler responseUIHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is the wrapper that the worker thread below put into the message.
                onResponseByNonBlock((HttpResponseWrapper) msg.obj);
            }
        };

        // non-blocking 모드로 request() 요청을 위한 thread 생성
        final Thread request = new Thread(new Runnable() {
            @Override
            public void run() {
                // requestBlock() also calls onResponseByBlock on this worker thread before
                // returning, so an uncancelled request fires both hooks, the block one first.
                HttpResponseWrapper httpResponseResult = requestBlock();
                // A request cancelled before this check is not posted, so onResponseByNonBlock
                // does not see its USER_CANCELED wrapper.
                if (isCancel == false) {
                    // Message.obtain() reuses a pooled Message rather than allocating one.
                    Message msg = Message.obtain();
                    msg.obj = httpResponseResult;
                    responseUIHandler.sendMessage(msg);
                }
            }
        });
        request.setName(getClass().getSimpleName() + "::requestNonBlock");
        // This worker runs at minimum priority; requestMultiPart leaves its thread at the default.
        request.setPriority(Thread.MIN_PRIORITY);
        request.start();
    }

    protected final void requestNonBlock(File file, boolean isconvertInputStream) {
        // The worker reads these fields when it runs, not the arguments, so a write to them before
        // that point changes what is sent.
        this.file = file;
        this.isConvertInputStream = isconvertInputStream;

        // 응답을 받았을때 UI 처리할 handler 선언
        final Handler responseUIHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onResponseByNonBlock((HttpResponseWrapper) msg.obj);
            }
        };

        // non-blocking 모드로 request() 요청을 위한 thread 생성
        final Thread request = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseWrapper httpResponseResult = requestBlock(AbsHttpRequest.this.file, AbsHttpRequest.this.isConvertInputStream);
                if (isCancel == false) {
                    Message msg = Message.obtain();
                    msg.obj = httpResponseResult;
                    responseUIHandler.sendMessage(msg);
                }
            }
        });
        request.setName(getClass().getSimpleName() + "::requestNonBlock");
        request.setPriority(Thread.MIN_PRIORITY);
        request.start();
    }

    /**
     * Builds its own multipart POST and hands execute() a ResponseHandler, so the server response,
     * a cancel and a caught exception all end in handleResponse(), which logs, destroys the client
     * and posts the result.
     */
    protected final void requestMultiPart(final File file, final boolean isconvertInputStream) {
        // Registered on the calling thread; the worker's finally block does the matching removal.
        addToRequestBreaker();
        // 응답을 받았을때 UI 처리할 handler 선언
        final Handler responseUIHandler = new Handler() {
            // The Handler was created without a Looper argument, so it binds to the looper of the
            // thread calling requestMultiPart and callbacks run there; Android throws when that
            // thread has no Looper.
            @Override
            public void handleMessage(Message msg) {
                onResponseByNonBlock((HttpResponseWrapper) msg.obj);
            }
        };

        // Serves both as the handler given to execute() and as the error path called directly by
        // the catch blocks below.
        final ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
            public String handleResponse(HttpResponse response) {
                HttpResponseWrapper httpResponseInfo;
                // Cancel wins over any status. The next two branches recognise responses built by
                // the catch blocks by their client status codes and keep the exception message
                // carried as the reason phrase; a server reply with one of those status codes is
                // treated the same way, and any other status is wrapped as a real response.
                if (isCancel == true) {
                    httpResponseInfo = new HttpResponseWrapper(ResultHeaderCode.CLIENT_CODE_USER_CANCELED.getCode(), "");
                } else if (response.getStatusLine().getStatusCode() == ResultHeaderCode.CLIENT_CODE_PROTOCOL_EXCEPTION.getCode()) {
                    httpResponseInfo = new HttpResponseWrapper(ResultHeaderCode.CLIENT_CODE_PROTOCOL_EXCEPTION.getCode(), response.getStatusLine().getReasonPhrase());
                } else if (response.getStatusLine().getStatusCode() == ResultHeaderCode.CLIENT_CODE_IO_EXCEPTION.getCode()) {
                    httpResponseInfo = new HttpResponseWrapper(ResultHeaderCode.CLIENT_CODE_IO_EXCEPTION.getCode(), response.getStatusLine().getReasonPhrase());
                } else {
                    httpResponseInfo = new HttpResponseWrapper(response);
                }
                destroy();
                logResponse(response, httpResponseInfo);
                if (isCancel == false) {
                    Message msg = Message.obtain();
                    msg.obj = httpResponseInfo;
                    responseUIHandler.sendMessage(msg);
                }
                // The String result of execute() is unused; delivery happens only through the
                // message above.
                return null;
            }
        };

        final Thread request = new Thread(new Runnable() {
            @Override
            public void run() {
                DefaultHttpClient httpClient = getClient();
                HttpRequestBase method = getMethod();
                try {
                    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    RequestInfo requestInfo = getRequestInfo();
                    for (int i = 0; i < requestInfo.getParameterCount(); i++) {
                        reqEntity.addPart(requestInfo.getParameterName(i), new StringBody(requestInfo.getParameterValue(i), Charset.forName("UTF-8")));
                        // Unlike requestBlock(File, boolean), each parameter name and value is
                        // also written to the debug log.
                        LogUtil.d(LOG_TAG, requestInfo.getParameterName(i) + " = " + requestInfo.getParameterValue(i));
                    }
                    // Same entity choice as requestBlock(File, boolean): with the flag, a given
                    // file replaces the multipart body with a raw stream sized by available().
                    if (isconvertInputStream == true) {
                        ((HttpPost) method).setEntity(reqEntity);
                        if (file != null) {
                            FileInputStream fis = new FileInputStream(file);
                            ((HttpPost) method).setEntity(new InputStreamEntity(fis, fis.available()));
                        }
                    } else {
                        if (file != null) {
                            reqEntity.addPart("file", new FileBody(file));
                        }
                        ((HttpPost) method).setEntity(reqEntity);
                    }
                    logRequest(httpClient, method);
                    // The two-argument execute() calls responseHandler on this worker thread once
                    // the response arrives; an exception before that falls to the catches below.
                    httpClient.execute(method, responseHandler);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    LogUtil.w(LOG_TAG, e.getMessage());
                    // handleResponse is called through the ResponseHandler interface, which
                    // declares ClientProtocolException and IOException, so Java requires these
                    // nested catches even though this implementation declares none.
                    try {
                        responseHandler.handleResponse(new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), ResultHeaderCode.CLIENT_CODE_PROTOCOL_EXCEPTION.getCode(), e.getMessage()));
                    } catch (ClientProtocolException e1) {
                        e1.printStackTrace();
                        LogUtil.w(LOG_TAG, e1.getMessage());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        LogUtil.w(LOG_TAG, e1.getMessage());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.w(LOG_TAG, e.getMessage());
                    try {
                        responseHandler.handleResponse(new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), ResultHeaderCode.CLIENT_CODE_IO_EXCEPTION.getCode(), e.getMessage()));
                    } catch (ClientProtocolException e1) {
                        e1.printStackTrace();
                        LogUtil.w(LOG_TAG, e1.getMessage());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        LogUtil.w(LOG_TAG, e1.getMessage());
                    }
                } finally {
                    // Runs whether or not a callback was made; unchecked exceptions, such as a
                    // ClassCastException for a GET instance or a NullPointerException for a null
                    // RequestInfo, still propagate and end the thread.
                    removeFromRequestBreaker();
                }
            }
        });
        request.setName(getClass().getSimpleName() + "::requestMultipart");
        request.start();
    }

    /**
     * HttpClient 생성
     */
    private DefaultHttpClient getClient() {
        // Calling init() first gives each request a new client, so the interceptor added below is
        // the only one and headers from earlier requests do not pile up.
        init();
        // The header map is read once here, and the interceptor uses this snapshot for each
        // request the client sends.
        final Map<String, String> sendHeaderMap = getHeader();
        if (sendHeaderMap.size() > 0) {
            mHttpClient.addRequestInterceptor(new HttpRequestInterceptor() {
                @Override
                public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                    for (String key : sendHeaderMap.keySet()) {
                        // setHeader overwrites a header of the same name already on the request
                        // and addHeader appends, so the map's value replaces rather than sits
                        // beside an existing header.
                        if (request.containsHeader(key)) {
                            request.setHeader(key, sendHeaderMap.get(key));
                        } else {
                            request.addHeader(key, sendHeaderMap.get(key));
                        }
                    }
                }
            });
        }

        HttpParams params = mHttpClient.getParams();
        // Timeouts are reapplied on every request, so setSocketTimeout() or setConnectionTimeout()
        // only affects requests started after the call.
        params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        HttpConnectionParams.setConnectionTimeout(params, getConnectionTimeout());
        LogUtil.d(LOG_TAG, "Socket Timeout : " + getSocketTimeout());
        HttpConnectionParams.setSoTimeout(params, getSocketTimeout());
        mHttpClient.setParams(params);

        return mHttpClient;
    }

    /**
     * 생성된 HttpClient의 method 설정
     */
    private HttpRequestBase getMethod() {
        HttpRequestBase method;
        // POST takes its body from getContent(); GET ignores getContent() and sends no body.
        if (mMethodType == MethodType.POST) {
            method = new HttpPost(getUri());
            HttpEntity entity = getContent();
            ((HttpPost) method).setEntity(entity);
        } else {
            method = new HttpGet(getUri());
        }
        return method;
    }

    /**
     * Writes the request line, the headers and, for URL-encoded forms only, the body to both
     * LogUtil and a TcloudLogWriter.
     */
    private void logRequest(DefaultHttpClient httpClient, HttpRequestBase _method) {
        // Log
        if (httpClient == null || _method == null) {
            return;
        }
        LogUtil.i(LOG_TAG, "============================== HTTP Network (start) ==============================");
        LogUtil.i(LOG_TAG, _method.getRequestLine().toString());
        final TcloudLogWriter log = new TcloudLogWriter();
        log.tag("HTTP Network (start)");
        log.log(_method.getRequestLine().toString());
        LogUtil.i(LOG_TAG, "----------------------------------------------------------------------------------");
        log.dash();

        // Header
        final Map<String, String> sendHeaderMap = getHeader();
        for (String key : sendHeaderMap.keySet()) {
            LogUtil.i(LOG_TAG, "" + key + " : " + sendHeaderMap.get(key));
            log.log(key + " : " + sendHeaderMap.get(key));
        }
        LogUtil.i(LOG_TAG, "----------------------------------------------------------------------------------");
        log.dash();

        // Data
        if (_method instanceof HttpPost) {
            final HttpPost methodForLog = (HttpPost) _method;
            // UrlEncodedFormEntity is repeatable, so reading its content twice here leaves the
            // body intact for execute(); multipart and stream bodies are not printed.
            if (methodForLog.getEntity() instanceof UrlEncodedFormEntity) {
                try {
                    LogUtil.i(LOG_TAG, StringUtil.inputStreamToString(((UrlEncodedFormEntity) methodForLog.getEntity()).getContent()));

                    InputStream is = methodForLog.getEntity().getContent();

                    log.log(is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Prints the status line, every response header and the wrapper's content; responses built by
     * the catch blocks carry no headers, so that section is empty for them.
     */
    private void logResponse(HttpResponse httpResponse, HttpResponseWrapper httpResponseResult) {
        // Log
        if (httpResponse == null || httpResponseResult == null) {
            return;
        }
        LogUtil.i(LOG_TAG, httpResponse.getStatusLine().toString());
        final TcloudLogWriter log = new TcloudLogWriter();
        // The response section reuses the start label; the end tag written at the bottom closes
        // the exchange.
        log.tag("HTTP Network (start)");
        log.log(httpResponse.getStatusLine().toString());
        LogUtil.i(LOG_TAG, "----------------------------------------------------------------------------------");
        log.dash();


        Header[] mHeaders =  httpResponse.getAllHeaders();
        for(Header header : mHeaders){
            LogUtil.i(LOG_TAG, header.getName() + " : " + header.getValue());
            log.log(header.getName() + " : " + header.getValue());
        }
        LogUtil.i(LOG_TAG, "----------------------------------------------------------------------------------");
        log.dash();

        // Data
        LogUtil.i(LOG_TAG, httpResponseResult.getContentToString());
        log.log(httpResponseResult.getContent());
        LogUtil.i(LOG_TAG, "================================ HTTP Network (end) ==============================");
        log.tag("HTTP Network (end)");
    }

    private void addToRequestBreaker() {
        // Only requests marked with setAllowCancel(true) before sending are registered.
        if (isAllowCancel) {
            RequestBreaker.INSTANCE.addRequestProtocol(this);
        }
    }

    private void removeFromRequestBreaker() {
        // Called from each path's finally block even when addToRequestBreaker() registered
        // nothing.
        RequestBreaker.INSTANCE.remove(this);
    }

}
