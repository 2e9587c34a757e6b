/*
 * Holds the server settings and the request definitions read from a raw protocol XML resource, and
 * hands out copies of those definitions by page name. The resource-id constructor runs
 * RequestXmlParser over the resource and keeps the ServerInfo and RequestInfo array it produced.
 * If no serverInfo element was parsed, both fall back to empty values, so later lookups return
 * null instead of meeting a null array.
 */
package com.skt.tcloud.lib.network.request;

import android.content.Context;

import com.skt.tcloud.lib.MainApplication;

/**
 * protocol xml 파싱용 Manager Class
 */

public final class RequestManager {

    /**
     * server에 대한 정보를 가지고 있는 DTO, xml 정보를 가진 변수
     */

    public static class ServerInfo {
        /**
         * Filled by RequestXmlParser.setServerInfo from the realDomainIp, realDomainIpS, domain,
         * realip and port child elements, in that order.
         */
        private String domainIp;
        private String domainIps;
        private String domain;
        private String ip;
        private int port;

        public String getDomainIP() {
            return domainIp;
        }

        public void setDomainIP(String domainIP) {
            this.domainIp = domainIP;
        }

        public String getDomainIPS() {
            return domainIps;
        }

        public void setDomainIPS(String domainIPS) {
            this.domainIps = domainIPS;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

    }

    private ServerInfo mServerInfo;
    private RequestInfo[] mRequestInfos;

    public RequestManager(ServerInfo serverInfo, RequestInfo[] requestInfos) {
        this.mServerInfo = serverInfo;
        this.mRequestInfos = requestInfos;
    }

    public RequestManager(Context context, int resourceId) {
        RequestXmlParser parser = new RequestXmlParser();
        MainApplication.class.getClassLoader().getResourceAsStream("raw/" + "tcloud_protocol" + ".xml"); //file_path
        parser.init(context.getResources().openRawResource(resourceId));
        this.mServerInfo = parser.getServerInfo();
        this.mRequestInfos = parser.getRequestInfos();

        // Only a null ServerInfo triggers the fallback. The request array is reset together with
        // it, so the loop in searchRequestInfo always has an array to walk in that case.
        if (mServerInfo == null) {
            mServerInfo = new ServerInfo();
            mRequestInfos = new RequestInfo[0];
        }
    }

    /**
     * RequestInfos에 입력되어 있는 param값과 매치되는 RequestInfo를 찾아 리턴한다.
     *
     * @param param 찾을 page 값
     * @return 매치되는 RequestInfo의 복사본, 없으면 null
     */

    public RequestInfo searchRequestInfo(String param) {
        RequestInfo copyInfo = null;

        // Linear scan where the first entry whose page equals param wins, so a later entry with
        // the same page is never returned. A null param throws NullPointerException at the equals
        // call.
        for (RequestInfo info : mRequestInfos) {
            if (param.equals(info.getPage())) {
                copyInfo = info.copy();
                break;
            }
        }

        return copyInfo;

    }

    /**
     * Server data 값을 얻어오는 method
     */
    public ServerInfo getServerInfo() {
        return mServerInfo;
    }

}
