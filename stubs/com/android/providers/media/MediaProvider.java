/*
 * Stand-in for Android's media provider (authority "media"), for runs and tests under Robolectric,
 * which has none; not part of the app and not in its manifest. Register it with
 * Robolectric.setupContentProvider(MediaProvider.class, "media") and fill it with scan().
 *
 * It serves the MediaStore audio tables that the app queries, over SQLite, with the column names
 * the app's projections, selections and sort orders use (including the vendor columns play_count,
 * rating, disc_number, bucket_id, bucket_display_name, the online services' song_id, orig_id,
 * last_id and copyright, and the folders and albumart paths):
 *   <volume>/audio/media[/#[/genres]]     songs (external and internal)
 *   <volume>/audio/albums[/#]             albums made from the songs
 *   <volume>/audio/artists[/#[/albums]]   artists made from the songs, an artist's albums
 *   <volume>/audio/genres[/#[/members]], <volume>/audio/genres/all/members
 *   <volume>/audio/playlists[/#[/members]]
 *   <volume>/audio/folders                one row per folder (bucket) holding songs, _data one of them
 *   <volume>/audio/albumart[/#]           album art files; openFile finds none without art
 * Other media URIs (images, video, fs_id, media_scanner, similarity) answer null, which the app's
 * callers take as "nothing there". Selections and sort orders arrive as raw SQL and run against
 * views whose column names match, as the real provider does.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaProvider extends ContentProvider {
    private static final String UNKNOWN = "<unknown>";

    /** Song columns besides _id, shared by the song table and the member views. */
    private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, date_added,"
            + " date_modified, title, title_key, artist, artist_id, artist_key, album, album_id,"
            + " album_key, duration, track, year, disc_number, is_music, is_podcast, is_ringtone,"
            + " is_alarm, is_notification, bookmark, bucket_id, bucket_display_name, play_count, rating";

    private static final String[] SCHEMA = {
        "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume_name TEXT NOT NULL,"
            + " _data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER,"
            + " date_modified INTEGER, title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER,"
            + " artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT, duration INTEGER,"
            + " track INTEGER, year INTEGER, disc_number INTEGER, is_music INTEGER DEFAULT 1,"
            + " is_podcast INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
            + " is_notification INTEGER DEFAULT 0, bookmark INTEGER, bucket_id INTEGER,"
            + " bucket_display_name TEXT, play_count INTEGER DEFAULT 0, rating INTEGER DEFAULT 0,"
            + " song_id TEXT, orig_id TEXT, last_id TEXT, copyright TEXT)",
        "CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)",
        "CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT UNIQUE)",
        "CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)",
        "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
        "CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER)",
        "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER,"
            + " date_modified INTEGER)",
        "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER,"
            + " playlist_id INTEGER, play_order INTEGER)",
        "CREATE TRIGGER audio_cleanup AFTER DELETE ON audio BEGIN"
            + " DELETE FROM audio_genres_map WHERE audio_id = old._id;"
            + " DELETE FROM audio_playlists_map WHERE audio_id = old._id; END",
        "CREATE TRIGGER genres_cleanup AFTER DELETE ON genres BEGIN"
            + " DELETE FROM audio_genres_map WHERE genre_id = old._id; END",
        "CREATE TRIGGER playlists_cleanup AFTER DELETE ON playlists BEGIN"
            + " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END",
        "CREATE VIEW album_info AS SELECT album_id AS _id, album_id, album, album_key, artist, artist_id,"
            + " (SELECT _data FROM album_art WHERE album_art.album_id = audio.album_id) AS album_art,"
            + " COUNT(*) AS numsongs, COUNT(*) AS number_of_songs, MIN(year) AS minyear,"
            + " MAX(year) AS maxyear FROM audio WHERE volume_name = 'external' GROUP BY album_id",
        "CREATE VIEW artist_info AS SELECT artist_id AS _id, artist_id, artist, artist_key,"
            + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
            + " FROM audio WHERE volume_name = 'external' GROUP BY artist_id",
        "CREATE VIEW artist_albums AS SELECT audio.artist_id AS artist_id, album_info._id AS _id,"
            + " album_info.album AS album, album_info.album_key AS album_key,"
            + " album_info.artist AS artist, album_info.album_art AS album_art,"
            + " album_info.numsongs AS numsongs, album_info.number_of_songs AS number_of_songs,"
            + " album_info.minyear AS minyear, album_info.maxyear AS maxyear,"
            + " COUNT(*) AS numsongs_by_artist FROM audio JOIN album_info"
            + " ON album_info._id = audio.album_id GROUP BY audio.artist_id, audio.album_id",
        "CREATE VIEW audio_folders AS SELECT bucket_id AS _id, bucket_id, bucket_display_name, _data"
            + " FROM audio WHERE volume_name = 'external' GROUP BY bucket_id",
        "CREATE VIEW audio_genres AS SELECT genres._id AS _id, name, audio_id"
            + " FROM genres JOIN audio_genres_map ON genres._id = genre_id",
        "CREATE VIEW audio_genres_members AS SELECT audio._id AS _id, audio_id, genre_id, "
            + AUDIO_COLUMNS + " FROM audio_genres_map JOIN audio ON audio._id = audio_id",
        "CREATE VIEW audio_playlists_members AS SELECT audio_playlists_map._id AS _id, audio_id,"
            + " playlist_id, play_order, " + AUDIO_COLUMNS
            + " FROM audio_playlists_map JOIN audio ON audio._id = audio_id",
    };

    private static final int AUDIO = 1, AUDIO_ID = 2, AUDIO_ID_GENRES = 3, ALBUMS = 4, ALBUM_ID = 5,
            ARTISTS = 6, ARTIST_ID = 7, ARTIST_ALBUMS = 8, GENRES = 9, GENRE_ID = 10,
            GENRE_MEMBERS = 11, GENRE_ALL_MEMBERS = 12, PLAYLISTS = 13, PLAYLIST_ID = 14,
            PLAYLIST_MEMBERS = 15, FOLDERS = 16, ALBUMART = 17, ALBUMART_ID = 18;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String[] paths = { "media", "media/#", "media/#/genres", "albums", "albums/#", "artists",
                "artists/#", "artists/#/albums", "genres", "genres/#", "genres/#/members",
                "genres/all/members", "playlists", "playlists/#", "playlists/#/members", "folders",
                "albumart", "albumart/#" };
        for (int i = 0; i < paths.length; i++) {
            URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/" + paths[i], i + 1);
        }
    }

    /** Kept here so that the tag reader's logger keeps its level. */
    private static final Logger TAG_LOGGER = Logger.getLogger("org.jaudiotagger");

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Where a URI reads from and writes to, and the condition its path puts on the rows. */
    private static final class Target {
        String read, write, where;
        String[] args = {};

        Target(String read, String write) {
            this.read = read;
            this.write = write;
        }

        Target where(String where, Object... args) {
            this.where = where;
            this.args = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                this.args[i] = String.valueOf(args[i]);
            }
            return this;
        }

        String selection(String selection) {
            if (where == null) return selection;
            return TextUtils.isEmpty(selection) ? where : "(" + where + ") AND (" + selection + ")";
        }

        String[] args(String[] selectionArgs) {
            if (selectionArgs == null) return args;
            String[] all = Arrays.copyOf(args, args.length + selectionArgs.length);
            System.arraycopy(selectionArgs, 0, all, args.length, selectionArgs.length);
            return all;
        }
    }

    private static Target target(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) return null;
        String volume = uri.getPathSegments().get(0);
        String id = uri.getPathSegments().size() > 3 ? uri.getPathSegments().get(3) : null;
        switch (match) {
        case AUDIO: return new Target("audio", "audio").where("volume_name = ?", volume);
        case AUDIO_ID: return new Target("audio", "audio").where("volume_name = ? AND _id = ?", volume, id);
        case AUDIO_ID_GENRES: return new Target("audio_genres", "audio_genres_map").where("audio_id = ?", id);
        // Albums, artists and folders are built only from songs on the external volume, whatever
        // volume the URI names, and the volume path segment is only checked on the media paths;
        // the real provider keeps a separate database per volume, so internal albums and artists
        // would come from internal songs there.
        case ALBUMS: return new Target("album_info", null);
        case ALBUM_ID: return new Target("album_info", null).where("_id = ?", id);
        case ARTISTS: return new Target("artist_info", null);
        case ARTIST_ID: return new Target("artist_info", null).where("_id = ?", id);
        case ARTIST_ALBUMS: return new Target("artist_albums", null).where("artist_id = ?", id);
        case GENRES: return new Target("genres", "genres");
        case GENRE_ID: return new Target("genres", "genres").where("_id = ?", id);
        case GENRE_MEMBERS: return new Target("audio_genres_members", "audio_genres_map").where("genre_id = ?", id);
        case GENRE_ALL_MEMBERS: return new Target("audio_genres_members", "audio_genres_map");
        case PLAYLISTS: return new Target("playlists", "playlists");
        case PLAYLIST_ID: return new Target("playlists", "playlists").where("_id = ?", id);
        case PLAYLIST_MEMBERS: return new Target("audio_playlists_members", "audio_playlists_map").where("playlist_id = ?", id);
        case FOLDERS: return new Target("audio_folders", null);
        case ALBUMART: return new Target("album_art", "album_art");
        default: return new Target("album_art", "album_art").where("album_id = ?", id);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Target t = target(uri);
        // Any URI outside these audio paths gives null here, images and video included, where the
        // real provider serves the image and video tables and throws for a URI it does not know.
        if (t == null) return null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(t.read);
        Cursor c = qb.query(mHelper.getReadableDatabase(), projection, t.selection(selection),
                t.args(selectionArgs), null, null, sortOrder, uri.getQueryParameter("limit"));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        if (t == null || t.write == null) return null;
        SQLiteDatabase db = mHelper.getWritableDatabase();
        values = new ContentValues(values);
        switch (URI_MATCHER.match(uri)) {
        case AUDIO:
            fillSongValues(db, uri.getPathSegments().get(0), values);
            break;
        case GENRE_MEMBERS:
            values.put("genre_id", Long.parseLong(t.args[0]));
            break;
        case PLAYLIST_MEMBERS:
            values.put("playlist_id", Long.parseLong(t.args[0]));
            break;
        }
        long rowId = db.insert(t.write, null, values);
        if (rowId < 0) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        if (t == null || t.write == null) return 0;
        if (URI_MATCHER.match(uri) == AUDIO_ID && values.containsKey("_data") && values.containsKey("duration")) {
            // A scanned song's new tags: the derived columns follow them.
            values = new ContentValues(values);
            fillSongValues(mHelper.getWritableDatabase(), uri.getPathSegments().get(0), values);
        }
        int count = mHelper.getWritableDatabase().update(t.write, values, t.selection(selection),
                t.args(selectionArgs));
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        if (t == null || t.write == null) return 0;
        int count = mHelper.getWritableDatabase().delete(t.write, t.selection(selection),
                t.args(selectionArgs));
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives no MIME type in this stub, while the real provider answers directory and
        // item types such as vnd.android.cursor.dir/audio for its media URIs.
        return null;
    }

    /** Album art: the file recorded for the album, or FileNotFoundException when it has none. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (URI_MATCHER.match(uri) != ALBUMART_ID) throw new FileNotFoundException(uri.toString());
        Cursor c = query(uri, new String[] { "_data" }, null, null, null);
        String path = null;
        try {
            if (c.moveToFirst()) path = c.getString(0);
        } finally {
            c.close();
        }
        // Only a file already recorded in album_art is opened here; the real provider, finding no
        // recorded art, tries to pull the album's embedded picture out of one of its songs before
        // it fails.
        if (path == null || !new File(path).isFile()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /** Completes a new song row from its _data as the real scanner and provider do. */
    private static void fillSongValues(SQLiteDatabase db, String volume, ContentValues values) {
        File file = new File(values.getAsString("_data"));
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        File folder = file.getParentFile();
        values.put("volume_name", volume);
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("mime_type", mimeType(extension));
        values.put("date_added", System.currentTimeMillis() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", folder.getName());
        if (TextUtils.isEmpty(values.getAsString("title"))) {
            values.put("title", dot < 0 ? name : name.substring(0, dot));
        }
        values.put("title_key", MediaStore.Audio.keyFor(values.getAsString("title")));
        for (String column : new String[] { "artist", "album" }) {
            String value = values.getAsString(column);
            if (TextUtils.isEmpty(value)) value = UNKNOWN;
            values.put(column, value);
            values.put(column + "_id", idOf(db, column + "s", column, value));
            values.put(column + "_key", MediaStore.Audio.keyFor(value));
        }
    }

    private static long idOf(SQLiteDatabase db, String table, String column, String value) {
        Cursor c = db.query(table, new String[] { "_id" }, column + " = ?", new String[] { value },
                null, null, null);
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        ContentValues row = new ContentValues();
        row.put(column, value);
        return db.insert(table, null, row);
    }

    private static String mimeType(String extension) {
        switch (extension) {
        case "mp3": return "audio/mpeg";
        case "m4a": return "audio/mp4";
        case "wav": return "audio/x-wav";
        case "wma": return "audio/x-ms-wma";
        default: return "audio/" + extension;
        }
    }

    private static final String[] AUDIO_EXTENSIONS = { "mp3", "flac", "ogg", "m4a", "wav", "wma" };

    /**
     * Scans an audio file, or a folder and its subfolders, into the provider registered for
     * "media": reads each file's tags (title, artist, album, genre, track, year, disc, duration,
     * embedded art) and inserts the song, its genre membership and its album art. A file without
     * tags gets its file name as title and "<unknown>" as artist and album. Returns each data
     * source the app's player may open for a song, the file path and the song's content URI,
     * with the song's duration in milliseconds, for Robolectric's MediaPlayer
     * (ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(key), new MediaInfo(ms, 0))).
     */
    public static Map<String, Long> scan(Context context, File fileOrFolder) {
        TAG_LOGGER.setLevel(Level.WARNING);
        Map<String, Long> durations = new LinkedHashMap<String, Long>();
        File[] files = fileOrFolder.isDirectory() ? fileOrFolder.listFiles() : new File[] { fileOrFolder };
        if (files == null) return durations;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                durations.putAll(scan(context, file));
            } else if (file.isFile() && Arrays.asList(AUDIO_EXTENSIONS).contains(extensionOf(file))) {
                scanFile(context, file, durations);
            }
        }
        return durations;
    }

    private static String extensionOf(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static Uri scanFile(Context context, File file, Map<String, Long> durations) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        long duration = 0;
        String genre = null;
        Artwork art = null;
        try {
            AudioFile audio = AudioFileIO.read(file);
            duration = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audio.getTag();
            if (tag != null) {
                values.put("title", tag.getFirst(FieldKey.TITLE));
                values.put("artist", tag.getFirst(FieldKey.ARTIST));
                values.put("album", tag.getFirst(FieldKey.ALBUM));
                values.put("track", leadingNumber(tag.getFirst(FieldKey.TRACK)));
                values.put("year", leadingNumber(tag.getFirst(FieldKey.YEAR)));
                values.put("disc_number", leadingNumber(tag.getFirst(FieldKey.DISC_NO)));
                genre = tag.getFirst(FieldKey.GENRE);
                art = tag.getFirstArtwork();
            }
        } catch (Exception e) {
            // Unreadable tags: the song is still listed, named after its file.
        }
        values.put("duration", duration);
        Uri song = songOf(resolver, file);
        if (song == null) {
            song = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (song == null) return null;
        } else {
            // A file scanned again, e.g. after its tags were edited, keeps its id.
            resolver.update(song, values, null, null);
            resolver.delete(Uri.withAppendedPath(song, "genres"), null, null);
        }
        durations.put(file.getAbsolutePath(), duration);
        durations.put(song.toString(), duration);
        long audioId = ContentUris.parseId(song);

        if (!TextUtils.isEmpty(genre)) {
            ContentValues member = new ContentValues();
            member.put("audio_id", audioId);
            resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId(resolver, genre)), member);
        }
        if (art != null && art.getBinaryData() != null) {
            saveAlbumArt(context, song, art.getBinaryData());
        }
        return song;
    }

    private static Uri songOf(ContentResolver resolver, File file) {
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
                "_data = ?", new String[] { file.getAbsolutePath() }, null);
        try {
            return c.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0)) : null;
        } finally {
            c.close();
        }
    }

    /** The media scanner's request (MediaScannerConnection.scanFile): scans one file, answers its URI. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method) || arg == null) return null;
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, scanFile(getContext(), new File(arg), new LinkedHashMap<String, Long>()));
        return out;
    }

    private static long genreId(ContentResolver resolver, String name) {
        Cursor c = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[] { "_id" },
                "name = ?", new String[] { name }, null);
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        ContentValues genre = new ContentValues();
        genre.put("name", name);
        return ContentUris.parseId(resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genre));
    }

    /** Writes the first song's embedded picture of an album to the app's cache as its album art. */
    private static void saveAlbumArt(Context context, Uri song, byte[] picture) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(song, new String[] { "album_id" }, null, null, null);
        long albumId;
        try {
            c.moveToFirst();
            albumId = c.getLong(0);
        } finally {
            c.close();
        }
        Uri albumArt = Uri.parse("content://media/external/audio/albumart");
        c = resolver.query(ContentUris.withAppendedId(albumArt, albumId), null, null, null, null);
        try {
            if (c.getCount() > 0) return;
        } finally {
            c.close();
        }
        File folder = new File(context.getCacheDir(), "albumart");
        folder.mkdirs();
        File file = new File(folder, albumId + ".img");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        } catch (IOException e) {
            return;
        }
        ContentValues row = new ContentValues();
        row.put("album_id", albumId);
        row.put("_data", file.getAbsolutePath());
        resolver.insert(albumArt, row);
    }

    private static Integer leadingNumber(String text) {
        int end = 0;
        while (text != null && end < text.length() && Character.isDigit(text.charAt(end))) end++;
        return end == 0 ? null : Integer.valueOf(text.substring(0, end));
    }
}
