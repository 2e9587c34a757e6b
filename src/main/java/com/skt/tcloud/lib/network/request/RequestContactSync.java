/*
 * Posts a SyncML body over a plain HttpURLConnection, blocks the calling thread, and returns the
 * whole response body as bytes. The target is either the sync path on the main protocol server's
 * IP and port, or an address-book server whose host and port come from Const. Any failure is
 * logged, and the bytes read so far are returned; if it fails before reading, that is an empty
 * array rather than null.
 */
package com.skt.tcloud.lib.network.request;

import com.skt.tcloud.lib.Const;
import com.skt.tcloud.lib.MainApplication;
import com.skt.tcloud.lib.util.LogUtil;
import com.skt.tcloud.lib.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class RequestContactSync {
    private static final String LOG_TAG = RequestContactSync.class.getSimpleName();
    private String mUserAgent;

    public void setUserAgent(String userAgent){
        this.mUserAgent = userAgent;
    }

    public byte[] requestBlock(byte[] xml, boolean isCloudContact) {
        return requestSyncML(xml, isCloudContact);
    }

    private byte[] requestSyncML(byte xml[], boolean isCloudContact){

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            final URI uri;
            if(isCloudContact){
                uri = new URI( "http", null, "//" + RequestBase.getRequestManager(Util.getResourseIdByName(MainApplication.getContext().getPackageName(), "raw", "tcloud_protocol")).getServerInfo().getIp() + ":" + RequestBase.getRequestManager(Util.getResourseIdByName(MainApplication.getContext().getPackageName(), "raw", "tcloud_protocol")).getServerInfo().getPort()+ "/tunnel/address/sync.do", null, null );
            } else {
                uri = new URI( "http", null, "//" + Const.getTbagCABServerAddr(MainApplication.getContext()) + ":" + Const.getTbagCABServerPort(MainApplication.getContext()) + "/cabsync/sync", null, null );
            }

            LogUtil.d(LOG_TAG, uri.toString());


            final URL url = uri.toURL( );

            // Send HTTP request
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoOutput( true );
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches( false );

            urlConn.setRequestProperty("Connection", "Keep-Alive");
            urlConn.setRequestProperty("Accept", "application/vnd.syncml+xml");
            urlConn.setRequestProperty("Accept-Charset", "UTF-8");
            urlConn.setRequestProperty("Content-Type", "application/vnd.syncml+xml");
            urlConn.setRequestProperty("User-Agent", mUserAgent);
            // Allows 60 s to connect and 120 s to wait on each read.
            urlConn.setConnectTimeout(60*1000);
            urlConn.setReadTimeout(120*1000);

            // Send data
            OutputStream out = urlConn.getOutputStream();
            // getOutputStream has already opened the connection, so the body is sent before
            // connect(), and that later call is ignored.
            out.write(xml);

            out.flush();

            urlConn.connect( );

            out.close();

            // Get the response
            InputStream in = urlConn.getInputStream( );
            int bufSize = 1024;
            byte buf[] = new byte[bufSize];
            int readCount = 0;
            // Copies in chunks of up to 1024 bytes until read returns -1. For example, a 2500-byte
            // body may arrive as reads of 1024, 1024 and 452 bytes.
            while(true){

                readCount = in.read( buf, 0, bufSize );

                if( readCount == -1 ){
                    break;
                } else {
                    bos.write( buf, 0, readCount );
                }

            }

            bos.flush( );
            in.close( );
            urlConn.disconnect( );
        } catch (URISyntaxException e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, e.getMessage());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, e.getMessage());
        } catch (ProtocolException e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, e.getMessage());
        }

        // Never null; if nothing was read, the array is empty.
        return bos.toByteArray();
    }
}
