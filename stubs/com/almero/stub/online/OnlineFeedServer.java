/*
 * Stand-in for the two online music services (vendors 1 and 2) and the video search (vendor 0)
 * that com.almero.multimedia queries, for runs and tests: a small HTTP server on 127.0.0.1 that
 * answers the queries the client sends (chart, search, song, album, artist albums, similar artists,
 * related songs, lyrics, web lyrics, service status, video search) in the JSON shapes the vendor
 * parsers read, by looking them up in the catalogue it is given. Not part of the app.
 *
 * Point the client at it with System.setProperty("almero.multimedia.http", server.address())
 * (read by FeedParser.toThisMachine). With serviceStatus(-1 or -2, notice) every query but the
 * status query is refused (HTTP 503), and the status query carries the notice, as the app expects
 * of an ended or stopped service.
 */
package com.almero.stub.online;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OnlineFeedServer {
    public static final String REALTIME = "realtime", DAILY = "daily", WEEKLY = "weekly";

    /** One song of the catalogue; playTime in seconds. */
    public static class Song {
        final String id, title, artist, artistId, album, albumId;
        final int playTime;
        String lyrics;

        public Song(String id, String title, String artist, String artistId, String album,
                String albumId, int playTime) {
            this.id = id;
            this.title = title;
            this.artist = artist;
            this.artistId = artistId;
            this.album = album;
            this.albumId = albumId;
            this.playTime = playTime;
        }

        public Song lyrics(String text) {
            lyrics = text;
            return this;
        }

    }

    /** One video of the video search; uploaded its date, duration in seconds, playUrl its player page. */
    public static class Video {
        final String id, title, uploader, uploaded, playUrl;
        final int duration;

        public Video(String id, String title, String uploader, String uploaded, int duration, String playUrl) {
            this.id = id;
            this.title = title;
            this.uploader = uploader;
            this.uploaded = uploaded;
            this.duration = duration;
            this.playUrl = playUrl;
        }
    }

    private final List<Song> mSongs = new ArrayList<Song>();
    private final List<Video> mVideos = new ArrayList<Video>();
    private final Map<String, List<String>> mCharts = new HashMap<String, List<String>>();
    private int mStatusCode = 0;
    private String mStatusNotice = "";
    private HttpServer mServer;

    public OnlineFeedServer add(Song song) {
        mSongs.add(song);
        return this;
    }

    public OnlineFeedServer add(Video video) {
        mVideos.add(video);
        return this;
    }

    /** A chart (REALTIME, DAILY or WEEKLY): the song ids in rank order. */
    public OnlineFeedServer chart(String name, String... songIds) {
        List<String> ids = new ArrayList<String>();
        for (String id : songIds) ids.add(id);
        mCharts.put(name, ids);
        return this;
    }

    /** 0: the service runs; -1: it has ended; -2: it is stopped for maintenance. */
    public OnlineFeedServer serviceStatus(int code, String notice) {
        mStatusCode = code;
        mStatusNotice = notice;
        return this;
    }

    public OnlineFeedServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    /** host:port, the value of the client's setting. */
    public String address() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Vendor 1 encodes its query in EUC-KR, the video search in UTF-8.
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery(),
                path.endsWith(".json") ? "EUC-KR" : "UTF-8");
        int status = 200;
        String body = null;
        try {
            if (path.startsWith("/lyrics/")) {
                Song song = find(path.substring("/lyrics/".length()));
                body = song == null || song.lyrics == null ? null
                        : "<html><body><pre>" + song.lyrics + "</pre></body></html>";
            } else if (mStatusCode != 0 && !path.endsWith("/feeds/api/videos") && !isStatusQuery(path, query)) {
                status = 503;
            } else if (path.endsWith(".json")) {
                body = json(vendor1(path.substring(path.lastIndexOf('/') + 1), query));
            } else if (path.endsWith("/api_gateway.asp")) {
                body = json(vendor2(query));
            } else if (path.endsWith("/feeds/api/videos")) {
                body = json(videos(query));
            }
        } catch (JSONException e) {
            body = null;
        }
        if (status == 200 && body == null) status = 404;
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static boolean isStatusQuery(String path, Map<String, String> query) {
        return path.endsWith("info_getNotice.json") || "SERVICE_INFO".equals(query.get("api"));
    }

    private static String json(JSONObject reply) {
        return reply == null ? null : reply.toString();
    }

    // Vendor 1: one JSON file per query; STATUS "0" is success; the other values arrive
    // URL-encoded in EUC-KR, as its parser decodes them.
    private JSONObject vendor1(String name, Map<String, String> q) throws JSONException {
        int page = number(q.get("page"), 1), count = number(q.get("rcnt"), 20);
        JSONObject reply = new JSONObject().put("STATUS", "0");
        Song song;
        switch (name) {
            case "search_searchSongList.json":
                reply.put("CONTENTSNAME", "searchSongList");
                return page1(reply, search(q.get("query")), page, count, false);
            case "chartrealtime_realTimeChartList.json":
                return page1(reply, chart(REALTIME), page, count, true);
            case "chartdaliy_todayTop100List.json":
                return page1(reply, chart(DAILY), page, count, true);
            case "chartweekly_weekTop100List.json":
                return page1(reply, chart(WEEKLY), page, count, true);
            case "album_detailAlbumSongList.json":
                return page1(reply, albumSongs(q.get("albumid")), page, count, false);
            case "album_relatRecmSongList.json":
                return page1(reply, related(q.get("albumid")), 1, 20, false);
            case "artist_detailArtistAlbumList.json":
                return albums1(reply, q.get("artistid"), page, count);
            case "lyric_detailLyric.json":
                song = find(q.get("songid"));
                if (song == null || song.lyrics == null) return reply.put("STATUS", "9000");
                return reply.put("LYRICDATA", enc(song.lyrics));
            case "album_detailSongInfo.json":
                song = find(q.get("songid"));
                if (song == null) return reply.put("STATUS", "9000");
                putSong1(reply, song, "SONGID");
                return reply.put("ISSUEDATE", "");
            case "info_getSongDtlUrl.json":
                song = find(q.get("songid"));
                if (song == null || song.lyrics == null) return reply.put("STATUS", "9000");
                return reply.put("CONTENTS", new JSONArray().put(
                        new JSONObject().put("URLPATH", enc(lyricsUrl(song)))));
            case "album_detailAffiliatedArtistInfo.json":
                // The catalogue holds no similar artists.
                return reply;
            case "info_getNotice.json":
                return reply.put("CONTENTS", new JSONArray().put(new JSONObject()
                        .put("MESSAGECODE", String.valueOf(mStatusCode)).put("MESSAGE", enc(mStatusNotice))));
            default:
                return null;
        }
    }

    private JSONObject page1(JSONObject reply, List<Song> songs, int page, int count, boolean ranked)
            throws JSONException {
        JSONArray contents = new JSONArray();
        for (int i = (page - 1) * count; i < Math.min(songs.size(), page * count); i++) {
            JSONObject item = new JSONObject();
            putSong1(item, songs.get(i), "CONTENTID");
            if (ranked) item.put("CURRANK", String.valueOf(i + 1));
            contents.put(item);
        }
        // TOTALCNT counts pages of SIZE songs; PAGECNT is the page sent.
        return reply.put("PAGECNT", String.valueOf(page)).put("SIZE", String.valueOf(count))
                .put("TOTALCNT", String.valueOf((songs.size() + count - 1) / count))
                .put("CONTENTS", contents);
    }

    private void putSong1(JSONObject item, Song song, String idKey) throws JSONException {
        item.put(idKey, song.id).put("SONGNAME", enc(song.title)).put("ARTISTNAME", enc(song.artist))
                .put("ARTISTID", song.artistId).put("ALBUMNAME", enc(song.album))
                .put("ALBUMID", song.albumId).put("ALBUMIMG", enc(albumArtUrl(song.albumId)))
                .put("PLAYTIME", String.valueOf(song.playTime));
    }

    private JSONObject albums1(JSONObject reply, String artistId, int page, int count) throws JSONException {
        List<Song> firstOfAlbum = new ArrayList<Song>();
        List<String> seen = new ArrayList<String>();
        for (Song song : mSongs) {
            if (song.artistId.equals(artistId) && !seen.contains(song.albumId)) {
                seen.add(song.albumId);
                firstOfAlbum.add(song);
            }
        }
        JSONArray contents = new JSONArray();
        for (int i = (page - 1) * count; i < Math.min(firstOfAlbum.size(), page * count); i++) {
            Song song = firstOfAlbum.get(i);
            contents.put(new JSONObject().put("CONTENTID", song.albumId).put("ALBUMID", song.albumId)
                    .put("ALBUMNAME", enc(song.album)).put("REPARTISTNAME", enc(song.artist))
                    .put("ARTISTNAME", enc(song.artist)).put("ARTISTID", song.artistId)
                    .put("ALBUMIMG", enc(albumArtUrl(song.albumId))).put("ISSUEDATE", ""));
        }
        return reply.put("CONTENTSNAME", "searchAlbumList").put("PAGECNT", String.valueOf(page))
                .put("SIZE", String.valueOf(count))
                .put("TOTALCNT", String.valueOf((firstOfAlbum.size() + count - 1) / count))
                .put("CONTENTS", contents);
    }

    // Vendor 2: one gateway; api names the query, param its Base64 arguments (URL-encoded first
    // for the search); values URL-encoded in EUC-KR, the body read as EUC-KR.
    private JSONObject vendor2(Map<String, String> q) throws JSONException {
        String api = q.get("api");
        if (api == null) return null;
        Map<String, String> p = q.containsKey("param") ? gatewayParams(q.get("param")) : q;
        int page = number(p.get("pageno"), 1), count = number(p.get("pageSize"), 20);
        JSONObject reply = new JSONObject()
                .put("RESULT", new JSONObject().put("RESULT_CD", "0").put("RESULT_MSG", "OK"));
        Song song;
        switch (api) {
            case "SEARCH":
                return page2(reply, search(p.get("searchQuery")), page, count, false);
            case "REALTIME_RANKING":
                return page2(reply, chart(REALTIME), page, count, true);
            case "TODAY_RANKING":
                return page2(reply, chart(DAILY), page, count, true);
            case "WEEKMONTH_RANKING":
                return page2(reply, chart(WEEKLY), page, count, true);
            case "ALBUM_SONGLIST":
                return page2(reply, albumSongs(p.get("album_Id")), page, count, false);
            case "SONG_INFO":
            case "LYRICS":
                song = find(p.get("song_Id"));
                if (song == null) {
                    return reply.put("RESULT", new JSONObject().put("RESULT_CD", "1").put("RESULT_MSG", "NO_SONG"));
                }
                List<Song> one = new ArrayList<Song>();
                one.add(song);
                return page2(reply, one, 1, 1, false);
            case "SERVICE_INFO":
                return reply.put("SERVICE", new JSONObject()
                        .put("SERVICE_STOP_YN", mStatusCode == 0 ? "N" : "Y")
                        .put("SERVICE_STATUS", String.valueOf(mStatusCode))
                        .put("START_TIME", "").put("END_TIME", "").put("NOTICE_MSG", enc(mStatusNotice)));
            default:
                return null;
        }
    }

    private JSONObject page2(JSONObject reply, List<Song> songs, int page, int count, boolean ranked)
            throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * count; i < Math.min(songs.size(), page * count); i++) {
            Song song = songs.get(i);
            JSONObject item = new JSONObject().put("SONG_ID", song.id).put("SONG_TITLE", enc(song.title))
                    .put("ARTIST_TITLE", enc(song.artist)).put("ARTIST_ID", song.artistId)
                    .put("ABM_TITLE", enc(song.album)).put("ABM_ID", song.albumId)
                    .put("PLAY_TIME", String.valueOf(song.playTime))
                    .put("ABM_IMG_PATH", enc(albumArtUrl(song.albumId))).put("ADLT_SONG_YN", "N")
                    .put("STREAM_SVC_YN", "Y").put("DOWN_SVC_YN", "Y").put("MV_SVC_YN", "N")
                    .put("ADLT_MV_YN", "N").put("LYRICS_YN", song.lyrics == null ? "N" : "Y");
            if (song.lyrics != null) {
                item.put("LYRICS", enc(song.lyrics)).put("LYRICS_MOBILE_URL", enc(lyricsUrl(song)));
            }
            if (ranked) item.put("RANKING_ORDER", String.valueOf(i + 1));
            list.put(item);
        }
        return reply.put("PAGE_INFO", new JSONObject().put("CUR_PAGE_NO", String.valueOf(page))
                        .put("TOTAL_SONG_CNT", String.valueOf(songs.size()))
                        .put("SONG_CNT_IN_PAGE", String.valueOf(list.length())))
                .put("SONG_LIST", new JSONObject().put("SONG", list));
    }

    // Vendor 0: the video feed; start-index counts from 1.
    private JSONObject videos(Map<String, String> q) throws JSONException {
        String words = q.get("q") == null ? "" : q.get("q");
        int start = Math.max(1, number(q.get("start-index"), 1)), max = number(q.get("max-results"), 20);
        List<Video> found = new ArrayList<Video>();
        for (Video video : mVideos) {
            if (matches(video.title + " " + video.uploader, words)) found.add(video);
        }
        JSONArray items = new JSONArray();
        for (int i = start - 1; i < Math.min(found.size(), start - 1 + max); i++) {
            Video video = found.get(i);
            items.put(new JSONObject().put("id", video.id).put("title", video.title)
                    .put("uploader", video.uploader).put("uploaded", video.uploaded)
                    .put("duration", String.valueOf(video.duration))
                    .put("player", new JSONObject().put("default", video.playUrl))
                    .put("thumbnail", new JSONObject().put("sqDefault", imageUrl("video/" + video.id))));
        }
        return new JSONObject().put("data", new JSONObject().put("totalItems", String.valueOf(found.size()))
                .put("startIndex", String.valueOf(start)).put("itemsPerPage", String.valueOf(max))
                .put("items", items));
    }

    private List<Song> search(String words) {
        List<Song> found = new ArrayList<Song>();
        for (Song song : mSongs) {
            if (words != null && matches(song.title + " " + song.artist + " " + song.album, words)) found.add(song);
        }
        return found;
    }

    private List<Song> chart(String name) {
        List<Song> songs = new ArrayList<Song>();
        List<String> ids = mCharts.get(name);
        if (ids != null) {
            for (String id : ids) {
                Song song = find(id);
                if (song != null) songs.add(song);
            }
        }
        return songs;
    }

    private List<Song> albumSongs(String albumId) {
        List<Song> songs = new ArrayList<Song>();
        for (Song song : mSongs) {
            if (song.albumId.equals(albumId)) songs.add(song);
        }
        return songs;
    }

    // Songs related to an album: the same artist's songs on other albums.
    private List<Song> related(String albumId) {
        List<Song> album = albumSongs(albumId), songs = new ArrayList<Song>();
        for (Song song : mSongs) {
            if (!album.isEmpty() && song.artistId.equals(album.get(0).artistId) && !song.albumId.equals(albumId)) {
                songs.add(song);
            }
        }
        return songs;
    }

    // Every word of the query appears in the text, in any case.
    private static boolean matches(String text, String words) {
        for (String word : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.toLowerCase(Locale.ROOT).contains(word)) return false;
        }
        return true;
    }

    private Song find(String id) {
        for (Song song : mSongs) {
            if (song.id.equals(id)) return song;
        }
        return null;
    }

    private String albumArtUrl(String albumId) {
        return imageUrl("album/" + albumId);
    }

    // Art is not served: the app shows its placeholder for an answer of 404.
    private String imageUrl(String name) {
        return "http://" + address() + "/image/" + name;
    }

    private String lyricsUrl(Song song) {
        return "http://" + address() + "/lyrics/" + song.id;
    }

    private static Map<String, String> gatewayParams(String base64) {
        String text = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        if (!text.contains("=")) text = decode(text, "UTF-8");
        return params(text, null);
    }

    // The query's pairs; values decoded in the charset given (none: taken as they are).
    private static Map<String, String> params(String raw, String charset) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                map.put(pair.substring(0, eq), charset == null ? value : decode(value, charset));
            }
        }
        return map;
    }

    private static String decode(String value, String charset) {
        try {
            return URLDecoder.decode(value, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static int number(String value, int orElse) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return orElse;
        }
    }
}
