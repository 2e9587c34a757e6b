/*
 * Stand-in for the carrier cloud box's file API, for runs and tests: a small HTTPS server on
 * 127.0.0.1 answering the music list query the cloud-box client sends (GET /restapi/file/music
 * with SESSION_ID, LAST_DT and optionally START_NO, END_NO, ORDER_CONDITION) in the JSON its
 * parser reads, from the songs it is given, and serving each song's file at the DOWNLOAD_URL it
 * lists (file?ID=..., to which the app adds &SESSION_ID=...). Only the session it was given is
 * accepted (others get RT 2001, no session, and no file). Not part of the app.
 *
 * Its certificate is made at start (the JDK's keytool) for 127.0.0.1; trustOnThisMachine() makes
 * this JVM's HTTPS connections trust it, as a phone trusts the real host's (under Robolectric with
 * the JDK's TLS: @ConscryptMode(OFF), since Conscrypt's provider breaks it). Point the client at it
 * with System.setProperty("almero.multimedia.https", server.address()) (read by
 * FeedParser.toThisMachine).
 */
package com.almero.stub.cloudbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CloudBoxServer {
    private static final char[] STORE_PASSWORD = "cloudbox".toCharArray();

    /** One song in the box; regDt as yyyyMMddHHmmss, playTime in seconds, data its file. */
    public static class Song {
        final String id, fileName, title, artist, album;
        final int playTime, bitrate;
        final long regDt;
        final byte[] data;

        public Song(String id, String fileName, String title, String artist, String album,
                int playTime, int bitrate, long regDt, byte[] data) {
            this.id = id;
            this.fileName = fileName;
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.playTime = playTime;
            this.bitrate = bitrate;
            this.regDt = regDt;
            this.data = data;
        }
    }

    private final String mSession;
    private final List<Song> mSongs = new ArrayList<Song>();
    private HttpsServer mServer;
    private KeyStore mKeyStore;

    public CloudBoxServer(String session) {
        mSession = session;
    }

    public CloudBoxServer add(Song song) {
        mSongs.add(song);
        return this;
    }

    public CloudBoxServer start(int port) throws IOException, GeneralSecurityException, InterruptedException {
        mKeyStore = makeKeyStore();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(mKeyStore, STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        mServer.createContext("/restapi/file/music", this::music);
        mServer.createContext("/file", this::file);
        mServer.start();
        return this;
    }

    /** host:port, the value of the client's setting. */
    public String address() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Makes this JVM's HTTPS connections trust this server's certificate. */
    public void trustOnThisMachine() throws GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(mKeyStore);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() {
        mServer.stop(0);
    }

    private void music(HttpExchange exchange) throws IOException {
        Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
        JSONObject reply = new JSONObject();
        try {
            if (mSession == null || !mSession.equals(q.get("SESSION_ID"))) {
                reply.put("RT", "2001").put("RT_MSG", "no session");
            } else {
                List<Song> songs = new ArrayList<Song>(mSongs);
                if ("N".equals(q.get("ORDER_CONDITION"))) {
                    Collections.sort(songs, new Comparator<Song>() {
                        public int compare(Song a, Song b) {
                            return a.title.compareToIgnoreCase(b.title);
                        }
                    });
                } else if ("R".equals(q.get("ORDER_CONDITION"))) {
                    Collections.sort(songs, new Comparator<Song>() {
                        public int compare(Song a, Song b) {
                            return Long.compare(b.regDt, a.regDt);
                        }
                    });
                }
                // LAST_DT is the CURRENT_DT of the last answer: CHANGE tells whether a song came
                // in since. The whole list is sent every time; the app replaces its copy with it.
                long lastDt = number(q.get("LAST_DT"), 0);
                boolean changed = false;
                for (Song song : songs) changed |= song.regDt > lastDt;
                int from = (int) number(q.get("START_NO"), 1), to = (int) number(q.get("END_NO"), songs.size());
                JSONArray list = new JSONArray();
                for (int i = Math.max(from, 1) - 1; i < Math.min(to, songs.size()); i++) {
                    Song song = songs.get(i);
                    list.put(new JSONObject().put("ID", song.id).put("NAME", song.fileName)
                            .put("SONG_TITLE", song.title).put("ARTIST", song.artist)
                            .put("ALBUM_TITLE", song.album).put("ALBUM_IMAGE_URL", "")
                            .put("SIZE", String.valueOf(song.data.length))
                            .put("DOWNLOAD_URL", "https://" + address() + "/file?ID=" + song.id)
                            .put("REG_DT", String.valueOf(song.regDt))
                            .put("PLAYTIME", String.valueOf(song.playTime))
                            .put("BITRATE", String.valueOf(song.bitrate)));
                }
                reply.put("RT", "0").put("RT_MSG", "OK").put("FILE_TOTAL_CNT", String.valueOf(songs.size()))
                        .put("FILE_CNT", String.valueOf(list.length())).put("CHANGE", changed ? "Y" : "N")
                        .put("CURRENT_DT", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                        .put("FILE_LIST", list);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    // The app adds its session to the listed URL (&SESSION_ID=...); a file is served only with it.
    private void file(HttpExchange exchange) throws IOException {
        Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
        for (Song song : mSongs) {
            if (song.id.equals(q.get("ID")) && mSession != null && mSession.equals(q.get("SESSION_ID"))) {
                send(exchange, 200, song.data);
                return;
            }
        }
        send(exchange, 404, new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // A key pair and self-signed certificate for 127.0.0.1, made by the JDK's keytool.
    private static KeyStore makeKeyStore() throws IOException, GeneralSecurityException, InterruptedException {
        File file = File.createTempFile("cloudbox", ".p12");
        file.delete();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "cloudbox", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "7",
                    "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, STORE_PASSWORD);
            }
            return store;
        } finally {
            Files.deleteIfExists(file.toPath());
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static long number(String value, long orElse) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return orElse;
        }
    }
}
