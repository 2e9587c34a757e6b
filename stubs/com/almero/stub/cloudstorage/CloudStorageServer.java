/*
 * Stand-in for the cloud-storage server of the com.skt.tcloud SDK, for runs and tests: a small
 * HTTP server on 127.0.0.1:18093 (the address res/raw/tcloud_protocol.xml gives the SDK) answering
 * the SDK's form POSTs in the XML its protocol classes read, for the one account it is given:
 * login/login.do, device/getDeviceList.do, tag/tagList.do, tag/tagMapList.do,
 * tag/tagMapListUpdateYN.do and multimedia/getStreamingUrl.do, looked up in the devices, tags and
 * media it holds; it also serves each medium's file at the URL the streaming answer gives. A wrong
 * id or password is refused (codes 2200, 2201), as is another member's number. Not part of the app.
 */
package com.almero.stub.cloudstorage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudStorageServer {
    public static final int PORT = 18093;

    /** One music file in the storage; modDt as yyyyMMddHHmmss, duration as m:ss. */
    public static class Media {
        final String objectId, contentsId, tagId, fileName, title, singer, album, genre, duration, modDt;
        final byte[] data;

        public Media(String objectId, String contentsId, String tagId, String fileName, String title,
                String singer, String album, String genre, String duration, String modDt, byte[] data) {
            this.objectId = objectId;
            this.contentsId = contentsId;
            this.tagId = tagId;
            this.fileName = fileName;
            this.title = title;
            this.singer = singer;
            this.album = album;
            this.genre = genre;
            this.duration = duration;
            this.modDt = modDt;
            this.data = data;
        }
    }

    private final String mLoginId, mPassword, mMemberNo;
    private final List<String[]> mDevices = new ArrayList<String[]>();
    private final List<String[]> mTags = new ArrayList<String[]>();
    private final List<Media> mMedia = new ArrayList<Media>();
    private HttpServer mServer;

    /** The account whose storage this is. */
    public CloudStorageServer(String loginId, String password, String memberNo) {
        mLoginId = loginId;
        mPassword = password;
        mMemberNo = memberNo;
    }

    /** A device of the account; type "0" is the storage itself, "2" a phone. */
    public CloudStorageServer device(String id, String type, String name) {
        mDevices.add(new String[] {id, type, name});
        return this;
    }

    /** A music tag (a cloud playlist). */
    public CloudStorageServer tag(String id, String name) {
        mTags.add(new String[] {id, name});
        return this;
    }

    public CloudStorageServer add(Media media) {
        mMedia.add(media);
        return this;
    }

    public CloudStorageServer start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(1);
        if (page.startsWith("media/")) {
            Media media = find(page.substring("media/".length()));
            send(exchange, media == null ? 404 : 200, media == null ? new byte[0] : media.data);
            return;
        }
        Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String memNo = form.get("memNo");
        StringBuilder body = new StringBuilder();
        String reply;
        if (memNo != null && !memNo.equals(mMemberNo)) {
            reply = header(7031, "not the member logged in", "") + "<body/>";
        } else if (page.equals("login/login.do")) {
            if (!mLoginId.equals(form.get("loginId"))) {
                reply = "<code>2200</code><message>no such id</message>";
            } else if (!mPassword.equals(form.get("pw"))) {
                reply = "<code>2201</code><message>wrong password</message>";
            } else {
                reply = "<code>200</code><message>OK</message><memNo>" + mMemberNo + "</memNo>";
            }
        } else if (page.equals("device/getDeviceList.do")) {
            for (String[] d : mDevices) {
                body.append("<object>").append(el("dvcClCd", d[1])).append(el("dvcId", d[0]))
                        .append(el("dvcNm", d[2])).append(el("mdn", "")).append(el("metVrsn", "1"))
                        .append(el("dvcStat", "1")).append("</object>");
            }
            reply = header(200, "OK", "") + "<body><ListObjectsResponse>" + body + "</ListObjectsResponse></body>";
        } else if (page.equals("tag/tagList.do")) {
            for (String[] t : mTags) {
                body.append("<tag>").append(el("tagId", t[0])).append(el("tagNm", t[1]))
                        .append(el("medTyCd", "1")).append(el("regDt", "")).append(el("modDt", ""))
                        .append(el("srchDt", "")).append(el("tagRegCnt", String.valueOf(inTag(t[0]).size())))
                        .append(el("tagCl", "1")).append(el("grpTagId", "")).append(el("chnlClCd", "0"))
                        .append(el("tagTnlCntsId", "")).append(el("tnlPath", "")).append("</tag>");
            }
            reply = header(200, "OK", "") + "<body><ListTagResponse>" + body + "</ListTagResponse></body>";
        } else if (page.equals("tag/tagMapList.do") || page.equals("meta/selectPlayInDeviceList.do")) {
            List<Media> media = inTag(form.get("tagId"));
            int count = number(form.get("reqCnt"), 20), pageNo = number(form.get("reqPage"), 1);
            for (int i = (pageNo - 1) * count; i < Math.min(media.size(), pageNo * count); i++) {
                body.append(row(media.get(i), form.get("dvcId")));
            }
            reply = header(200, "OK", el("rsltTotCnt", String.valueOf(media.size())) + el("reqCnt", String.valueOf(count))
                    + el("reqPage", String.valueOf(pageNo)))
                    + "<body><ListMetaDataResponse>" + body + "</ListMetaDataResponse></body>";
        } else if (page.equals("tag/tagMapListUpdateYN.do")) {
            // Y when a file changed after the client's last update (none given: any file).
            String since = form.get("lastUpdateDt") == null ? "" : form.get("lastUpdateDt");
            boolean changed = false;
            for (Media media : mMedia) changed |= media.modDt.compareTo(since) > 0;
            reply = "<code>200</code><message>OK</message><updateYN>" + (changed ? "Y" : "N") + "</updateYN>";
        } else if (page.equals("multimedia/getStreamingUrl.do")) {
            Media media = find(form.get("objectId"));
            reply = media == null ? header(6007, "file not found", "") + "<body/>"
                    : header(200, "OK", "") + "<body>" + el("url", "http://127.0.0.1:" + PORT + "/media/" + media.objectId)
                            + el("serviceType", "1") + el("seekTime", form.get("seekTime") == null ? "0" : form.get("seekTime"))
                            + "</body>";
        } else {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + reply + "</response>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private String row(Media m, String deviceId) {
        String path = "/music/" + m.fileName;
        return "<metadata>" + el("memNo", mMemberNo) + el("cntsId", m.contentsId) + el("dvcId", deviceId == null ? "" : deviceId)
                + el("dvcClCd", "0") + el("medTyCd", "1") + el("trId", m.tagId) + el("fileNm", m.fileName)
                + el("filePath", "/music") + el("orgnFilePath", path) + el("orgnFileNm", m.fileName)
                + el("orgnFileSize", String.valueOf(m.data.length)) + el("regDt", m.modDt) + el("modDt", m.modDt)
                + el("docKndCd", "") + el("title", m.title) + el("gnre", m.genre) + el("duration", m.duration)
                + el("abmNm", m.album) + el("sngr", m.singer) + el("trckNo", "") + el("titl", "") + el("loc", "")
                + el("resltn", "") + el("grdCd", "") + el("tnlYn", "N") + el("bitrate", "") + el("viewCnt", "0")
                + el("shrdCnt", "0") + el("strgObjId", m.objectId) + el("chnlClcd", "0") + el("tnlPath", "")
                + el("cntsExecYn", "Y") + el("playTime", m.duration) + "</metadata>";
    }

    private List<Media> inTag(String tagId) {
        List<Media> media = new ArrayList<Media>();
        for (Media m : mMedia) {
            if (tagId == null || tagId.isEmpty() || tagId.equals(m.tagId)) media.add(m);
        }
        return media;
    }

    private Media find(String objectId) {
        for (Media m : mMedia) {
            if (m.objectId.equals(objectId)) return m;
        }
        return null;
    }

    private static String header(int code, String message, String more) {
        return "<header>" + el("code", String.valueOf(code)) + el("message", message) + more + "</header>";
    }

    private static String el(String name, String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static int number(String value, int orElse) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return orElse;
        }
    }
}
